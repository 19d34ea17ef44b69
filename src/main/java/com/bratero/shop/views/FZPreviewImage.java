/*
 * Shows a product preview image, with a progress bar in its place until an image is ready.
 * setProduct chooses the source. A 3D resource loads its preview path through Picasso. A 2D
 * resource whose component product type is 12 asks the personalized handler to build an image, and
 * the handler reports back through on2DResCreated or on2DResCreationError. No resource with
 * component type 11 loads a component thumbnail URL. setComponentComputed and setMajorOption only
 * store values and forward them to the handler, so they must be called before setProduct to take
 * effect.
 */
package com.bratero.shop.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bratero.shop.dao.FZUrlHelper;
import com.bratero.shop.handlers.FZPersonalized2DResHandler;
import com.bratero.shop.helpers.FZBitmapHelper;
import com.bratero.shop.helpers.FZComponentHelper;
import com.bratero.shop.model.FZ2DResource;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.model.FZComponentComputed;
import com.bratero.shop.model.FZDetail;
import com.bratero.shop.model.FZProduct;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;
import com.squareup.picasso.Picasso;

import java.io.File;

public class FZPreviewImage extends FrameLayout implements
        FZPersonalized2DResHandler.FZPersonalized2DResHandlerListener
{
    private ImageView imageView;

    private FZProduct product;

    private FZComponentComputed componentComputed;
    private FZDetail majorOption;

    /**
     * The handler is created in init with this view as its listener, so its results arrive in the
     * two callbacks below.
     */
    private FZPersonalized2DResHandler personalizedHandler;

    private ProgressBar progressBar;
    private final String LOG_TAG = FZPreviewImage.class.getSimpleName();
    private FZPreviewImageListener listener;
    /**
     * Holds the URL or file path last handed out for display. A refresh that matches no branch
     * leaves the previous value in place.
     */
    private String currentPreviewPath;

    public FZProduct getProduct()
    {
        return product;
    }

    public FZPreviewImage(Context context)
    {
        super(context);
        init();
    }

    public FZPreviewImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public FZPreviewImage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public FZPreviewImage(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the layout into this frame and starts in the loading state, with the progress bar
     * shown and the image hidden.
     */
    private void init()
    {
        personalizedHandler = new FZPersonalized2DResHandler(getContext());
        personalizedHandler.setListener(this);

        inflate(getContext(), FZTools.getLayout("fz_preview_image"), this);
        progressBar = (ProgressBar) findViewById(FZTools.getId("fz_image_progressbar"));
        this.imageView = (ImageView) findViewById(FZTools
                .getId("fz_preview_imageview"));
        setImageVisible(false);
    }

    public void setListener(FZPreviewImageListener listener)
    {
        this.listener = listener;
    }

    /**
     * A null bitmap switches to the progress bar. A non-null one leaves visibility unchanged, so
     * the image may stay hidden.
     */
    public void setBitmap(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            setImageVisible(false);
        }
        imageView.setImageBitmap(bitmap);
    }

    public String getCurrentPreviewPath()
    {
        return currentPreviewPath;
    }

    public ImageView getImageView()
    {
        return imageView;
    }

    public FZDetail getMajorOption()
    {
        return majorOption;
    }

    public FZComponentComputed getComponentComputed()
    {
        return componentComputed;
    }

    public void setComponentComputed(FZComponentComputed componentComputed)
    {
        this.componentComputed = componentComputed;
        personalizedHandler.setComponentComputed(componentComputed);
    }

    public void setMajorOption(FZDetail majorOption)
    {
        this.majorOption = majorOption;
        personalizedHandler.setMajorOption(majorOption);
    }

    /**
     * refreshPreview calls product.getResource() directly, so a null product throws.
     */
    public void setProduct(FZProduct product)
    {
        this.product = product;
        personalizedHandler.setProduct(product);
        refreshPreview();
    }

    /**
     * If no branch matches, for example a 2D resource with another product type, the progress bar
     * stays visible and the listener never gets a displayed or error call.
     */
    private void refreshPreview()
    {
        if (listener != null) {
            listener.onPreviewLoading();
        }

        setImageVisible(false);

        if (product.getResource() != null) {
            if (product.getResource() instanceof FZ3DResource) {
                loadResourcePreview();
            } else if (product.getResource() instanceof FZ2DResource
                    && product.getComponent() != null
                    && product.getComponent().getProductType() == 12
               ) {
                create2DPreview();
            }
        } else if (product.getResource() == null
                && product.getComponent() != null
                && product.getComponent().getProductType() == 11
               ) {
            loadComponentThumbnail();
        }
    }

    /**
     * onPreviewDisplayed fires as soon as the Picasso request is queued, not when the image has
     * finished loading.
     */
    private void loadResourcePreview()
    {
        setImageVisible(true);
        String previewPath = product.getResource().getPreviewPath();
        currentPreviewPath = previewPath;
        // Anything FZUrlHelper does not treat as a URL is loaded as a local file path.
        if (FZUrlHelper.isUrl(previewPath))
        {
            Picasso.with(getContext()).load(previewPath).into(imageView);
        }
        else
        {
            Picasso.with(getContext())
                    .load(new File(product.getResource().getPreviewPath()))
                    .into(imageView);
        }
        if (listener != null)
        {
            listener.onPreviewDisplayed();
        }
    }

    /**
     * The thumbnail comes from the first available source: the computed component, then the major
     * option, then the component's own thumbnail URL.
     */
    private void loadComponentThumbnail()
    {
        setImageVisible(true);

        String url = null;
        if (componentComputed != null)
        {
            url = FZComponentHelper.getComponentComputedThumbnailUrl(
                    product.getComponent(), componentComputed);
        }
        else if (majorOption != null)
        {
            url = FZComponentHelper.getMajorOptionThumbnailUrl(
                    product.getComponent(), majorOption);
        }

        // This also covers a helper that returned null, not only the case where neither value was
        // set.
        if (url == null)
        {
            url = product.getComponent().getThumbnailUrl();
        }
        Picasso.with(getContext()).load(url).into(imageView);
        currentPreviewPath = url;
        if (listener != null)
        {
            listener.onPreviewDisplayed();
        }
    }

    /**
     * Nothing is shown here; the image appears only when the handler calls back.
     */
    private void create2DPreview()
    {
        personalizedHandler.create2DPersonalizedPreview();
    }

    @Override
    public void on2DResCreated(String destPath)
    {
        setImageVisible(true);
        currentPreviewPath = destPath;
        // The bitmap is decoded from the file at destPath and set on the image view.
        imageView.setImageBitmap(FZBitmapHelper.getBitmapFromFile(getContext(), destPath));
        if (listener != null)
        {
            listener.onPreviewDisplayed();
        }
    }

    /**
     * Clears the image but still marks it visible, so the progress bar is hidden and an empty view
     * is shown instead of a spinner.
     */
    @Override
    public void on2DResCreationError(String message)
    {
        FZLogger.e(LOG_TAG, "on2DResCreationError() " + message);

        if (message != null)
        {
            FZLogger.e(LOG_TAG, message);
        }

        imageView.setImageBitmap(null);
        setImageVisible(true);
        if (listener != null)
        {
            listener.onPreviewError();
        }
    }

    /**
     * Exactly one of the image and the progress bar is visible; the other is INVISIBLE, so the
     * layout size does not change.
     */
    private void setImageVisible(boolean visible)
    {
        if (visible)
        {
            imageView.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
        }
        else
        {
            imageView.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Each refresh sends onPreviewLoading, followed by onPreviewDisplayed or onPreviewError when
     * one of the loading paths runs.
     */
    public interface FZPreviewImageListener {
        public void onPreviewLoading();

        public void onPreviewDisplayed();

        public void onPreviewError();
    }
}
