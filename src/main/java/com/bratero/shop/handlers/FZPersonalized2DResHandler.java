package com.bratero.shop.handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bratero.shop.helpers.FZBitmapHelper;
import com.bratero.shop.helpers.FZComponentHelper;
import com.bratero.shop.helpers.FZDownloadFileAsync;
import com.bratero.shop.helpers.FZFileHelper;
import com.bratero.shop.model.FZComponentComputed;
import com.bratero.shop.model.FZDetail;
import com.bratero.shop.model.FZException;
import com.bratero.shop.model.FZProduct;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.views.FZPreviewImage;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This class create the preview of a specified product with its options
 * resize bitmap and create a final image ready to be display
 * to be displayed FZPreviewImage
 */
public class FZPersonalized2DResHandler implements FZDownloadFileAsync.FZDownloadFileAsyncListener
{
	private final String LOG_TAG = FZPersonalized2DResHandler.class.getSimpleName();

	private Context mContext;

    /**
     * product (and its options)
     */
    private FZProduct product;
    private FZComponentComputed componentComputed;
    private FZDetail majorOption;

    /**
     * Listener used to communicate personalized 2D resource availability
     * through FZPreviewImage
     */
    private FZPreviewImage previewListener;

	public FZPersonalized2DResHandler(Context context)
	{
        //set the context
		mContext = context;
	}

    /**
     * Set the product component computed after associate all the options
     * @param componentComputed
     */
    public void setComponentComputed(FZComponentComputed componentComputed)
    {
        this.componentComputed = componentComputed;
    }

    /**
     * Set original product
     * @param product
     */
	public void setProduct(FZProduct product)
    {
        this.product = product;
    }

    /**
     * Set specific Major option associated to product
     * @param majorOption
     */
    public void setMajorOption(FZDetail majorOption) 
	{
        this.majorOption = majorOption;
    }

    /**
     * Set the FZPreviewImage used as a listener to display this personalized
     * resource
     * @param previewListener
     */
	public void setListener(FZPreviewImage previewListener)
    {
        this.previewListener = previewListener;
    }

    /**
     * Create a personalized preview based on original product image or specified option image
     * Look if the final resource exists and if not download the original and customize
     * it for display
     */
	public void create2DPersonalizedPreview()
	{
        // When both product and computed component are set, the major option is replaced by the
        // detail the computed component names, overriding setMajorOption. Later steps dereference
        // product, so setProduct must come first.
        if (product != null && componentComputed!=null)
        {
            majorOption = product.getComponent().getMajorOption().getDetailById(componentComputed.getMajorOptionDetail());
        }

        //Get the Path of final output personalized image to display
        final String personalizedResPath = get2DPersonnalizedPreviewPath(product, majorOption, componentComputed);

        //if we already have the final created resource
        if (FZFileHelper.fileExists(personalizedResPath))
        {
            //return directly the path
            if (previewListener != null)
                previewListener.on2DResCreated(personalizedResPath);
        } else
        {
            //otherwise look for the original base resource
            final String rawPreviewPath = getDefaultPreviewPath();

            //if we have the original raw image
            if (FZFileHelper.fileExists(rawPreviewPath))
            {
                //we can edit this raw image with personalized
                //modifications, needs our async Task
                PersonalizedPreviewTask taskRunning = new PersonalizedPreviewTask();
                //execute task and return path to constructed personalized preview
                taskRunning.execute(rawPreviewPath);
            } else
            {
                //download remotely the preview, our listener has to call the async Task
                //for us
                downloadDefaultPreview();
            }
        }
	}

    /**
     * Downlaod remotly the original resource image based on path
     */
    private void downloadDefaultPreview()
	{
        //create download task
        FZDownloadFileAsync downloadtask = new FZDownloadFileAsync();

        //set our download listener (to cast the customization Async Task)
        downloadtask.setListener(this);

        //if we have successfully create the root directory to store our raw resource
        if (FZFileHelper.createDirectory(getPreviewFolderPath()))
        {
            //download remotly on task ended
            downloadtask.execute(
                    //get web url path
                    get2DDefaultPreviewUrl(product, majorOption, componentComputed),
                    //get device path
                    getDefaultPreviewPath());
        } else if (previewListener != null)
        {
            // A directory failure is reported only through the listener. Nothing is downloaded and
            // no task runs.
            previewListener.on2DResCreationError("Unable to create directory: " + getPreviewFolderPath());
        }
	}

    /**
     * When file downloaded we can call our customization Task
     * @param filepath
     */
    @Override
    public void onFileDownloaded(String filepath)
	{
        //execute personalized resource creation Task
        PersonalizedPreviewTask taskRunning = new PersonalizedPreviewTask();
        //execute
        taskRunning.execute(filepath);
    }

    /**
     * Download failures end here and the customization task is not started.
     */
    @Override
    public void onError(FZException ex)
    {
        FZLogger.e(LOG_TAG, "onError while downloading preview: " + ex.getMessage());

        if (previewListener != null)
            previewListener.on2DResCreationError("Error on download: " + ex.getMessage());
    }

    /**
     * Resize bitmap by width and heigth
     *
     * @param newWidth
     * @param newHeigth
     * @return
     */
	private Bitmap getResizedBitmap(int newWidth, int newHeigth) 
	{
        // Returns null when the cache folder cannot be created.
        Bitmap returnBitmap = null;

        // The resized copy is cached on disk under a key built from the resource name and the
        // requested size, so later calls with the same size read it back.
        if(!FZFileHelper.fileExists(getResizedFilePath(newWidth, newHeigth)))
        {
            //all the directories in path.
            if (FZFileHelper.createDirectory(getResizedFolderPath(newWidth,
                    newHeigth)))
            {
				// Scaled from the product's own preview file, not from the downloaded thumbnail.
				returnBitmap = FZBitmapHelper
						.getScaledBitmapFromFile(mContext,
								product.getResource().getPreviewPath(), newWidth, newHeigth);
				returnBitmap = FZBitmapHelper.scaleBitmapToFit(returnBitmap,
						newWidth, newHeigth);

				// A failed save is only logged. The in-memory bitmap is still returned, and the
				// next call scales again.
				try 
				{
					FZFileHelper.saveBitmap(returnBitmap,
							getResizedFilePath(newWidth, newHeigth));
				} catch (IOException e) 
				{
					FZLogger.e(LOG_TAG, "Cannot save resized bitmap !");
				}
			}
        } else
        {
            returnBitmap = FZBitmapHelper.getBitmapFromFile(mContext,
                    getResizedFilePath(newWidth,
							newHeigth));
		}

		return returnBitmap;
	}

    /**
     * Get sized product folder path based on its hash
     *
     * @return
     */
	private String getResizedFolderPath(int newWidth, int newHeigth)
    {
		// Folder and file share the same hash, so the file sits at root/hash/hash plus the preview
		// extension.
		return FZFileHelper.getFolderPath() +
                getResizedFileHash(newWidth, newHeigth) +
                "/";
	}

    /**
     * Get Path to sized product file path based on its hash
     *
     * @param rowWidth
     * @param rowHeigth
     * @return
     */
	private String getResizedFilePath(int rowWidth, int rowHeigth) 
	{
		return getResizedFolderPath(rowWidth, rowHeigth)
                + getResizedFileHash(rowWidth, rowHeigth)
                + FZFileHelper.getExtension(product.getResource()
                        .getPreviewPath());
	}

    /**
     * Get the hash of size product file
     *
     * @param rowWidth
     * @param rowHeigth
     * @return
     */
	private String getResizedFileHash(int rowWidth, int rowHeigth) 
	{
		return FZFileHelper.md5(product.getResource().getName()
				+ rowWidth + "x" + rowHeigth);
	}

    /**
     * Get the path of original 2D default preview image for product and its
     * major option if not null
     * @return
     */
    private String getDefaultPreviewPath()
    {
        final String pathToPreview = get2DDefaultPreviewUrl(product, majorOption, componentComputed);
        // Local copy of the default preview: the root folder, then the URL's object folder, then
        // the URL's file name. It must stay under getPreviewFolderPath so that the directory
        // created before downloading holds it.
        return FZFileHelper.getFolderPath() + FZFileHelper.getObjectFolder(pathToPreview) + "/" + FZFileHelper.getFilename(pathToPreview);
    }

    /**
     * Get preview folder path
     * @return
     */
	private String getPreviewFolderPath()
	{
        // Same folder as getDefaultPreviewPath, without the trailing separator.
        String defaultPreviewURL = get2DDefaultPreviewUrl(product, majorOption, componentComputed);
		return FZFileHelper.getFolderPath()
                + FZFileHelper.getObjectFolder(defaultPreviewURL);
	}

    /**
     * Get the path to final 2D personalized resource
     * @param productSelected
     * @param mOption
     * @return
     */
    public static String get2DPersonnalizedPreviewPath(FZProduct productSelected, FZDetail mOption, FZComponentComputed cc)
    {
        String folderPath = get2DPersonnalizedPreviewFolder(productSelected, mOption, cc);
        String pathToPreview = get2DPersonalizedFileName(productSelected, mOption, cc);
        // The extension comes from the default preview URL, so the output file takes the source
        // image's extension.
        String fileExtension = FZFileHelper.getExtension(get2DDefaultPreviewUrl(productSelected, mOption, cc));

        return folderPath + "/" + pathToPreview + fileExtension;
    }

    /**
     * Get the path of 2D personalised preview folder based on productSelected
     * and its major option mOption
     * @param productSelected
     * @param mOption
     * @return
     */
    public static String get2DPersonnalizedPreviewFolder(FZProduct productSelected, FZDetail mOption, FZComponentComputed cc)
    {
        String rootLocation = FZFileHelper.getFolderPath();
        String fileNameOption = get2DPersonalizedFileName(productSelected, mOption, cc);
        // Derived from the same hash as the file name, so folder and name always agree for the
        // same inputs.
        return rootLocation + FZFileHelper.getObjectFolder(fileNameOption);
    }

    /**
     * Get the 2D personalized file name (unique key based on productSelected, mOption and
     * personalized res path)
     * @param productSelected
     * @param mOption
     * @return
     */
    public static String get2DPersonalizedFileName(FZProduct productSelected, FZDetail mOption, FZComponentComputed cc)
    {
        final String pathToPreview = get2DDefaultPreviewUrl(productSelected, mOption, cc);
        // The key covers the component label, at most one localized label, the product preview
        // path and the default preview URL. Changing any of these yields a new cached file instead
        // of reusing an old one.
        String labelOption = productSelected.getComponent().getLabelString();
        // The computed component's label wins over the major option's. Each counts only when it
        // also has a thumbnail URL.
        if (cc!=null && cc.getThumbnailUrl()!=null && cc.getLocalizedLabel()!=null)
            labelOption += cc.getLocalizedLabel();
        else if (mOption!=null && mOption.getThumbnailUrl()!=null && mOption.getLocalizedLabel()!=null)
            labelOption += mOption.getLocalizedLabel();
        labelOption += productSelected.getResource().getPreviewPath();
        return FZFileHelper.md5(labelOption + pathToPreview);
    }

    /**
     * Get path to 2D default preview based on productSelected and its optional mOption component
     * if not null
     * @param productSelected
     * @param mOption
     * @return
     */
    public static String get2DDefaultPreviewUrl(FZProduct productSelected, FZDetail mOption, FZComponentComputed cc)
    {
        // Priority is the computed component, then the major option, then the component's own
        // thumbnail. A non-null cc whose lookup yields null falls back to the component thumbnail
        // and skips mOption.
        String pathToPreview = null;

        if (cc!=null)
        {
            pathToPreview = FZComponentHelper.getComponentComputedThumbnailUrl(productSelected.getComponent(),cc);
        } else if (mOption!=null)
        {
            pathToPreview = FZComponentHelper.getMajorOptionThumbnailUrl(productSelected.getComponent(), mOption);
        }

        if (pathToPreview==null)
            pathToPreview = productSelected.getComponent().getThumbnailUrl();

        return pathToPreview;
    }

    /**
     * Asynchronous Task (outside UI Thread) that create the 2D personalisation of product with
     * option
     */
    private class PersonalizedPreviewTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Set in doInBackground and read in onPostExecute.
         */
        String errorMessage = null;
        String resultPath = null;

        /**
         * Runs off the UI thread and reads the handler's fields when it runs, so setters called
         * meanwhile change what it builds. Returns true on error and false on success.
         */
        @Override
        protected Boolean doInBackground(String... paths)
        {
            // To get the background. Here is the path of the background photo
            Bitmap background = FZBitmapHelper.getBitmapFromFile(mContext,paths[0]);

            // To get the main bitmap to display
            Bitmap mainBitmap = null;
            //create overlayBitmap
            List<Integer> originalSize = null;
            List<Integer> displayedZone = null;
            List<Integer> customZone = null;

            //IF THE 2D DEFAULT COMPONENT COMPUTED PATH IS AVAILABLE
            if (componentComputed!=null && componentComputed.getThumbnailUrl()!=null && componentComputed.getOriginalSize()!=null && componentComputed.getDisplayedZone()!=null && componentComputed.getCustomZone()!=null)
            {
                // Zones come from a single source. The computed component is tried first and
                // supplies all three lists together.
                originalSize = componentComputed.getOriginalSize();
                displayedZone = componentComputed.getDisplayedZone();
                customZone = componentComputed.getCustomZone();
            }

            //IF THE 2D DEFAULT MAJOR OPTION DETAIL PATH IS AVAILABLE
            if (majorOption!=null && majorOption.getThumbnailUrl()!=null)
            {
                // The three lists are always set together, so this means no computed-component
                // zones were taken.
                if (originalSize==null && displayedZone==null && customZone==null && majorOption.getOriginalSize()!=null && majorOption.getDisplayedZone()!=null && majorOption.getCustomZone()!=null)
                {
                    originalSize = majorOption.getOriginalSize();
                    displayedZone = majorOption.getDisplayedZone();
                    customZone = majorOption.getCustomZone();
                }
            }

            //IF THE 2D DEFAULT COMPONENT PATH IS AVAILABLE
            if (originalSize==null && displayedZone==null && customZone==null)
            {
                // Fallback to the component. Its lists may still be null, which skips the overlay.
                originalSize = product.getComponent().getOriginalSize();
                displayedZone = product.getComponent().getDisplayedZone();
                customZone = product.getComponent().getCustomZone();
            }

            // Each list needs at least four entries. originalSize entries 2 and 3 set the resized
            // size, displayedZone entries 0 to 3 the crop, customZone entries 2 and 3 the fitted
            // size, and customZone entries 0 and 1 the position on the background. Without zones
            // the background is saved unchanged.
            if (originalSize!=null && displayedZone!=null && customZone!=null)
            {
                mainBitmap = getResizedBitmap(originalSize.get(2), originalSize.get(3));
                mainBitmap = FZBitmapHelper.cropBitmap(mainBitmap, displayedZone.get(0), displayedZone.get(1), displayedZone.get(2), displayedZone.get(3));
                mainBitmap = FZBitmapHelper.scaleBitmapToFit(mainBitmap, customZone.get(2), customZone.get(3));
                background = FZBitmapHelper.overlayBitmaps(background, mainBitmap, customZone.get(0), customZone.get(1));
            }

            // A null background ends the task as an error, and nothing is written.
            if(background == null)
            {
                // The message is only needed when a listener will receive it.
                if (previewListener != null)
                    errorMessage = "Failed to create file: " + get2DPersonalizedFileName(product, majorOption, componentComputed);

                return true;
            }

            try
            {
                if (FZFileHelper.createDirectory(get2DPersonnalizedPreviewFolder(product, majorOption, componentComputed)))
                {
                    File previewFile = new File(get2DPersonnalizedPreviewPath(product, majorOption, componentComputed));
                    // An existing file is kept, not overwritten.
                    if (!previewFile.exists())
                    {
                        //save the bitmap to local storage
                        FZFileHelper.saveBitmap(background, get2DPersonnalizedPreviewPath(product, majorOption, componentComputed));
                    }

                    this.resultPath = get2DPersonnalizedPreviewPath(product, majorOption, componentComputed);
                    return false;
                } else
                {
                    errorMessage = "Failed to create directory: " + getPreviewFolderPath();
                    return true;
                }
            } catch (IOException ex)
            {
                if (previewListener != null)
                    errorMessage = "Unable to save preview for personalized 2d: " + ex.getMessage();

                return true;
            }
        }

        /**
         * Runs on the UI thread. The outcome is dropped when no listener is set.
         */
        protected void onPostExecute(Boolean error)
        {
            super.onPostExecute(error);

            if (previewListener != null)
            {
                // true means failure, as returned by doInBackground.
                if (!error)
                    previewListener.on2DResCreated(this.resultPath);
                else if (error)
                {
                    FZLogger.e("FZPreviewImage", "an error occured: " + this.errorMessage);
                    previewListener.on2DResCreationError(this.errorMessage);
                }
            }
        }
    }

    /**
     * Listener for product personalisation quick preview
     */
    public interface FZPersonalized2DResHandlerListener
    {
        /**
         * Called when Personalized 2d resource is available
         * @param resPath
         */
        public void on2DResCreated(String resPath);

        /**
         * Called on personalized 2D resource creation error
         * @param error
         */
        public void on2DResCreationError(String error);
    }
}
