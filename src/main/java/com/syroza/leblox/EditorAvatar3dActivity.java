/*
 * Runs the avatar face editor. It hosts a Unity player that renders the avatar described by the
 * parceled LBXBloxUModel, next to a six-page ViewPager: the first five pages pick eyes, eyebrows,
 * nose, mouth and ears, and the last page saves. While the activity is resumed, string messages
 * from the app's buses reach getMessage: "LevelLoaded" copies the feature archives from assets and
 * builds the avatar, and "LBXBloxUAvatarChanged" reloads only the feature on the current page.
 * Saving runs a fixed chain: onSave captures a 290x290 image, the first "BloxCaptureComplete"
 * captures a 640x640 one, the second requests the blox data, and "BloxData-" stores the blox
 * locally and opens EditorAvatarComplete.
 */
package com.syroza.leblox;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Permet de faire s'afficher un modèle d'avatar et de mettre à jour
 * la liste des sélections d'objet du skin qui lui est associé en fonction
 * des catégories d'objet choisies
 */
public class EditorAvatar3dActivity extends FragmentActivity implements EditorAvatarFeaturesSave.OnFragmentInteractionListener {

    /**
     * Owned by this activity; the lifecycle callbacks below forward pause, resume, focus,
     * configuration and quit calls to it.
     */
    private UnityPlayer mUnityPlayer;
    /**
     * Wraps mUnityPlayer; every command to the Unity scene (level, avatar parts, colors, camera,
     * captures) goes through it.
     */
    private UnityManager mUnityManager;

    /**
     * The avatar description read from the "model" intent extra. It supplies sex, weight, chin,
     * each feature's archive names and the color lists, and it is also handed to each selection
     * page.
     */
    private LBXBloxUModel model;

    /**
     * Index of the page shown in the ViewPager, kept current by FeaturesSelectionAdapter;
     * onAvatarChange uses it to decide which single feature to reload.
     */
    private int selectedFeature;

    // Features choices container index
    private static final int FEATURE_EYE = 0;
    /**
     * These values are ViewPager page positions shared by FeaturesAdapter.getItem and
     * onAvatarChange, so changing one moves both the page and the feature that a change on that
     * page reloads.
     */
    private static final int FEATURE_EYEBROW = 1;
    private static final int FEATURE_NOSE = 2;
    private static final int FEATURE_MOUTH = 3;
    private static final int FEATURE_EAR = 4;
    /**
     * Position 5 is the save page; onAvatarChange ignores it through its default branch.
     */
    private static final int FEATURE_SAVE = 5;
    /**
     * Page count returned by FeaturesAdapter.getCount; getItem returns null for any position
     * outside 0 to 5, so this must equal the number of handled positions.
     */
    private static final int FEATURE_NUM_SCREEN = 6;

    /**
     * The blox being built. It is created in onCreate as a new avatar blox and named in onSave. On
     * "BloxData-" it receives its data, printability, partner, background and images, and is then
     * stored through BloxManager.
     */
    private BloxModel blox;

    /**
     * Set to THUMB_CAPTURE_COMPLETE in onCreate and onSave, and to CAPTURE_COMPLETE after the first
     * "BloxCaptureComplete", so the first capture completion requests the large capture and the
     * second asks for the blox data.
     */
    private captureStep currentCaptureStep;

    /**
     * Two-state marker for the capture chain; see currentCaptureStep.
     */
    protected enum captureStep {
        THUMB_CAPTURE_COMPLETE,
        CAPTURE_COMPLETE
    }

    /**
     * Holds the Unity view; its measured size becomes the Unity viewport in onBloxLoaded.
     */
    private FrameLayout unityView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialisation Page
        setContentView(R.layout.activity_editor_avatar);

        // Preparing the blox and the capture step here means a save starts from the thumbnail step
        // even when no earlier save has run.
        blox = new BloxModel();
        blox.setIsNew(true);
        blox.setType(BloxModel.BloxType.BLOX_TYPE_AVATAR);
        currentCaptureStep = captureStep.THUMB_CAPTURE_COMPLETE;

        // Titre de la page
        TextView stepTitle = (TextView) findViewById(R.id.step_title);
        stepTitle.setText(getResources().getString(R.string.avatar_body_title).toUpperCase());
        stepTitle.setTypeface(Utils.getMiso(this));

        // On récupère le modèle de l'avatar
        model = getIntent().getParcelableExtra("model");

        // On initialise les pages de sélections
        ViewPager viewPager = (ViewPager) findViewById(R.id.features_container);
        // The adapter builds each page from model, so model must already be read at this point.
        viewPager.setAdapter(new FeaturesAdapter(getSupportFragmentManager(), this));
        viewPager.setOnPageChangeListener(new FeaturesSelectionAdapter());
        // Starts on the eyes page, matching the ViewPager's initial position 0.
        selectedFeature = FEATURE_EYE;

        // Defines Unity view
        FrameLayout parent = (FrameLayout) findViewById(R.id.preview_container);
        LayoutInflater inflater = getLayoutInflater();
        View unityPreview = inflater.inflate(R.layout.editor_avatar_3d_preview, null);
        parent.addView(unityPreview);

        // The current avatar Unity action
        mUnityPlayer = new UnityPlayer(this);

        // Uses the "gles_mode" value from the player's settings, or 1 when it is absent.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode, false);

        mUnityManager = new UnityManager(mUnityPlayer);
        // Editor sensitivity comes from the app preferences, 5 by default.
        mUnityManager.setEditorSensivity(LBXApplication.getInstance().getPreferences().getInt("sensitivity", 5));

        unityView = (FrameLayout) findViewById(R.id.unity_view);
        unityView.addView(mUnityPlayer);
        // Nothing is sent to the avatar here; building waits for the "LevelLoaded" message handled
        // in getMessage, which can only be received once onResume has registered this activity on
        // both buses.
        mUnityManager.loadLevel(UnityManager.LBUnityLevel.LBUnityLevelAvatarEditor);

        mUnityPlayer.requestFocus();

        // Tutoriel
        findViewById(R.id.btn_tuto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(EditorAvatar3dActivity.this,EditorAvatarTuto2.class);
                startActivity(i);
            }
        });
    }

    //
    // Notifications from UnityPlayer / Otto
    //

    @Subscribe
    public void getMessage(String message) {
        // Lorsque le niveau est chargé
        if (message.equalsIgnoreCase("LevelLoaded")) {
            onLevelLoaded();
        }
        // Lorsque le blox est terminé de charger
        else if (message.equalsIgnoreCase("BloxLoaded")) {
            onBloxLoaded();
        }
        // Lorsque l'avatar est modifié
        else if (message.equalsIgnoreCase("LBXBloxUAvatarChanged")) {
            onAvatarChange();
        }
        // Lorsque l'acquisition du screenshot du blox est terminé
        else if (message.equalsIgnoreCase("BloxCaptureComplete")) {
            // Quand le premier screen est terminé, on réalise le second
            if (currentCaptureStep == captureStep.THUMB_CAPTURE_COMPLETE) {
                // Advancing the step before requesting the second capture sends the next
                // completion to the else branch; a new onSave sets it back to the thumbnail step.
                currentCaptureStep = captureStep.CAPTURE_COMPLETE;
                // The large image is requested at 640x640 under the file name capture640x700.png,
                // and the "BloxData-" branch reads it back under that same name.
                mUnityManager.captureScreenshotWidth(640, 640, "capture640x700.png", true);
            }
            // Sinon on importe les données du blox
            else {
                // The reply arrives as a "BloxData-" message.
                mUnityManager.getCurrentBloxData();
            }

        }

        // Retour des données xml du blox
        else if (message.startsWith("BloxData-")) {

            // Drops the 9-character "BloxData-" prefix, so "BloxData-abc" leaves "abc".
            String data = message.substring(9);

            blox.setData(data);

            // On teste si le blox est imprimable
            boolean isPrintable = model.getAvatarClothes().getIsPrintable()  && model.getAvatarHaircut().getIsPrintable();
            // The blox is printable only when both clothes and haircut are printable.
            blox.setPrintable(isPrintable);

            // On teste si le blox est synchronisé à un partner
            int partnerId = 0;
            // A clothes partner wins over a haircut partner. With clothes 0 and haircut 3 the
            // result is 3; with neither set it stays 0.
            if (model.getAvatarClothes().getPartnerId() != 0) {
                partnerId = model.getAvatarClothes().getPartnerId();
            }
            else if (model.getAvatarHaircut().getPartnerId() != 0) {
                partnerId = model.getAvatarHaircut().getPartnerId();
            }
            blox.setPartnerID(partnerId);

            // Partner 1 forces background 8; any other partner keeps the blox's current background
            // ID.
            int backgroundId = partnerId == 1 ? 8 : blox.getBackgroundID();
            blox.setBackgroundID(backgroundId);

            // On traite le retour de capture d'image
            File cacheDir = getExternalCacheDir();

            // Any exception in this block is printed and skipped, and the blox is still saved
            // without the missing images. Examples are a null cache dir, or a capture file that
            // decodeFile cannot read, which returns null so compress throws. A failure on the
            // first file also skips the thumbnail.
            try {
                String path = cacheDir.getAbsolutePath();
                // replace changes every occurrence of "cache" in the path; for example ".../cache"
                // becomes ".../tmp", the folder the capture files are read from.
                path = path.replace("cache", "tmp");
                path += "/leblox/capture/capture640x700.png";

                // Decoding and re-encoding as PNG turns the capture into a byte array for the
                // blox; PNG is lossless, so the quality value 100 has no effect.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] picture = bos.toByteArray();

                // On ajoute l'image 640x700
                blox.setPictureData(picture);

                path = cacheDir.getAbsolutePath();
                path = path.replace("cache", "tmp");
                // This is the file written by the capture that onSave starts.
                path += "/leblox/capture/capture290x290.png";

                bitmap = BitmapFactory.decodeFile(path);
                bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                picture = bos.toByteArray();

                // On ajoute l'image 290x290
                blox.setThumbData(picture);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // On ajoute le Blox en local
            BloxManager.getInstance(this).addLocalBlox(blox);
            blox.setIsNew(false);

            // The loader and the next activity are handled through a Handler on the main looper,
            // so they run on the UI thread whatever thread delivered this message.
            Handler mainHandler = new Handler(this.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // On masque le loader de l'application
                    RelativeLayout loaderView = (RelativeLayout) EditorAvatar3dActivity.this.findViewById(R.id.loader_view);
                    LBXApplication.hideLoader(loaderView);

                    Intent i = new Intent(EditorAvatar3dActivity.this, EditorAvatarComplete.class);
                    startActivity(i);
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    /**
     * Builds the avatar in Unity once the level is ready. It first copies the base shape archive
     * and each feature archive from assets to external files, then creates the avatar, applies
     * sex, size, chin and every feature with its colors, and calls initAvatar last.
     */
    private void onLevelLoaded() {

        // On créé le nom du filename
        String shapeFilename = "";

        // Selon le sex, le nom de fichier est sensiblement modifié
        shapeFilename += model.getAvatarSex() == AvatarFeaturesManager.LBXAvatarSex.AvatarSexMan ? "man_" : "woman_";

        // Selon la weight, le nom de fichier est sensiblement modifié
        shapeFilename += model.getAvatarWeight() == AvatarFeaturesManager.LBXAvatarWeight.AvatarWeightSmall ? "small_":"big_";

        // Selon le menton, le nom de fichier est sensiblement modifié
        shapeFilename += model.getAvatarChin() == AvatarFeaturesManager.LBXAvatarChin.AvatarChinLight ? "chin_light" :
                model.getAvatarChin() == AvatarFeaturesManager.LBXAvatarChin.AvatarChinNormal ? "chin_normal" : "chin_bold";

        // Any sex other than man gives "woman_", any weight other than small gives "big_", and any
        // chin other than light or normal gives "chin_bold"; a man with small weight and normal
        // chin gives "man_small_chin_normal.zip".
        shapeFilename += ".zip";

        // The asset is read from "avatarFeatures/shapes/", but the copy gets only the bare file
        // name.
        String path = "avatarFeatures/shapes/" + shapeFilename;

        // On copie les archives des caractéristiques
        copyZipFiles(path, shapeFilename);

        // Feature assets are opened by getFilename() and written under getSingleFilename(), so the
        // copy's name can differ from the asset path.
        path = "avatarFeatures/" + model.getAvatarClothes().getFilename() + ".zip";
        copyZipFiles(path, model.getAvatarClothes().getSingleFilename() + ".zip");

        path = "avatarFeatures/" + model.getAvatarHaircut().getFilename() + ".zip";
        copyZipFiles(path, model.getAvatarHaircut().getSingleFilename() + ".zip");

        path = "avatarFeatures/" + model.getAvatarEyebrow().getFilename() + ".zip";
        copyZipFiles(path, model.getAvatarEyebrow().getSingleFilename() + ".zip");

        path = "avatarFeatures/" + model.getAvatarEye().getFilename() + ".zip";
        copyZipFiles(path, model.getAvatarEye().getSingleFilename() + ".zip");

        path = "avatarFeatures/" + model.getAvatarNose().getFilename() + ".zip";
        copyZipFiles(path, model.getAvatarNose().getSingleFilename() + ".zip");

        path = "avatarFeatures/" + model.getAvatarEar().getFilename() + ".zip";
        copyZipFiles(path, model.getAvatarEar().getSingleFilename() + ".zip");

        path = "avatarFeatures/" + model.getAvatarMouth().getFilename() + ".zip";
        copyZipFiles(path, model.getAvatarMouth().getSingleFilename() + ".zip");

        // Runs only after every copy call has returned; a failed copy is only logged, so the
        // avatar is still created.
        mUnityManager.createAvatar();

        // Defines charactère sex
        mUnityManager.setAvatarGender(model.getAvatarSex());

        mUnityManager.setAvatarSize(model.getAvatarWeight());

        // Defines charactère chin
        mUnityManager.setAvatarChin(model.getAvatarChin());

        // Defines charactère shape
        mUnityManager.setAvatarColors(model.getShapeColors(), AvatarFeaturesManager.LBXFeatureType.FeatureTypeShape);

        // Defines charactère haircut
        mUnityManager.setAvatarFeature(model.getAvatarHaircut());
        mUnityManager.setAvatarColors(model.getHaircutColors(), AvatarFeaturesManager.LBXFeatureType.FeatureTypeHaircut);

        // Defines charactère clothes
        mUnityManager.setAvatarFeature(model.getAvatarClothes());
        mUnityManager.setAvatarColors(model.getClothesColors(), AvatarFeaturesManager.LBXFeatureType.FeatureTypeClothes);

        // Defines charactère eyebrows
        mUnityManager.setAvatarFeature(model.getAvatarEyebrow());

        // Each facial feature's color list is the first shape color followed by that feature's own
        // colors; shape [s1, s2] and eyebrows [b1] give [s1, b1]. An empty shape color list makes
        // get(0) throw.
        ArrayList<Integer> featureColors = new ArrayList<>();
        featureColors.add(model.getShapeColors().get(0));
        featureColors.addAll(model.getEyebrowsColors());

        mUnityManager.setAvatarColors(featureColors, AvatarFeaturesManager.LBXFeatureType.FeatureTypeEyebrow);

        mUnityManager.setAvatarFeature(model.getAvatarEye());

        featureColors = new ArrayList<>();
        featureColors.add(model.getShapeColors().get(0));
        featureColors.addAll(model.getEyeColors());

        mUnityManager.setAvatarColors(featureColors, AvatarFeaturesManager.LBXFeatureType.FeatureTypeEye);

        mUnityManager.setAvatarFeature(model.getAvatarNose());

        featureColors = new ArrayList<>();
        featureColors.add(model.getShapeColors().get(0));
        featureColors.addAll(model.getNoseColors());

        mUnityManager.setAvatarColors(featureColors, AvatarFeaturesManager.LBXFeatureType.FeatureTypeNose);

        // Defines charactère ear
        mUnityManager.setAvatarFeature(model.getAvatarEar());

        featureColors = new ArrayList<>();
        featureColors.add(model.getShapeColors().get(0));
        featureColors.addAll(model.getEarColors());

        mUnityManager.setAvatarColors(featureColors, AvatarFeaturesManager.LBXFeatureType.FeatureTypeEar);

        // Defines charactère mouth
        mUnityManager.setAvatarFeature(model.getAvatarMouth());

        featureColors = new ArrayList<>();
        featureColors.add(model.getShapeColors().get(0));
        featureColors.addAll(model.getMouthColors());

        mUnityManager.setAvatarColors(featureColors, AvatarFeaturesManager.LBXFeatureType.FeatureTypeMouth);
        // Called once every part and color has been set.
        mUnityManager.initAvatar();
    }

    /**
     * Called on "BloxLoaded"; passes the Unity container's current pixel size as the viewport.
     */
    private void onBloxLoaded() {
        // On repositionne la surface de rendu
        mUnityManager.setViewPort(unityView.getWidth(), unityView.getHeight());
    }

    /**
     * Empty body, so the back key does not leave the editor.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * quit runs before unregistering. An exception from unregistering, which Otto throws for an
     * object that is not registered (as after onPause), is printed and ignored.
     */
    @Override protected void onDestroy ()
    {
        // Ensure Unity is properly shutdown
        mUnityPlayer.quit();

        try {
            LBXApplication.notificationsCenter.unregister(this);
            LBXApplication.externalInterface.getCurrentBus().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();

        // Unregistering here and registering in onResume limits message delivery to the resumed
        // state; this activity does not receive messages posted while it is paused.
        try {
            LBXApplication.notificationsCenter.unregister(this);
            LBXApplication.externalInterface.getCurrentBus().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();

        try {
            LBXApplication.notificationsCenter.register(this);
            LBXApplication.externalInterface.getCurrentBus().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public void onConfigurationChanged(android.content.res.Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    /**
     * Reloads only the feature on the current page: it copies that feature's archive again, sets
     * it, and resends its colors built as in onLevelLoaded. Other features keep their state.
     */
    private void onAvatarChange() {

        // Selon la caractéristique sélectionnée
        switch (selectedFeature) {

            case FEATURE_EAR:
                String path = "avatarFeatures/" + model.getAvatarEar().getFilename() + ".zip";
                copyZipFiles(path, model.getAvatarEar().getSingleFilename() + ".zip");

                mUnityManager.setAvatarFeature(model.getAvatarEar());
                ArrayList<Integer> featureColors = new ArrayList<>();
                featureColors.add(model.getShapeColors().get(0));
                featureColors.addAll(model.getEarColors());

                mUnityManager.setAvatarColors(featureColors, AvatarFeaturesManager.LBXFeatureType.FeatureTypeEar);

                break;
            case FEATURE_MOUTH:
                path = "avatarFeatures/" + model.getAvatarMouth().getFilename() + ".zip";
                copyZipFiles(path, model.getAvatarMouth().getSingleFilename() + ".zip");

                mUnityManager.setAvatarFeature(model.getAvatarMouth());
                featureColors = new ArrayList<>();
                featureColors.add(model.getShapeColors().get(0));
                featureColors.addAll(model.getMouthColors());
                mUnityManager.setAvatarColors(featureColors, AvatarFeaturesManager.LBXFeatureType.FeatureTypeMouth);

                break;
            case FEATURE_NOSE:
                path = "avatarFeatures/" + model.getAvatarNose().getFilename() + ".zip";
                copyZipFiles(path, model.getAvatarNose().getSingleFilename() + ".zip");

                mUnityManager.setAvatarFeature(model.getAvatarNose());
                featureColors = new ArrayList<>();
                featureColors.add(model.getShapeColors().get(0));
                featureColors.addAll(model.getNoseColors());
                mUnityManager.setAvatarColors(featureColors, AvatarFeaturesManager.LBXFeatureType.FeatureTypeNose);

                break;
            case FEATURE_EYEBROW:
                path = "avatarFeatures/" + model.getAvatarEyebrow().getFilename() + ".zip";
                copyZipFiles(path, model.getAvatarEyebrow().getSingleFilename() + ".zip");

                mUnityManager.setAvatarFeature(model.getAvatarEyebrow());
                featureColors = new ArrayList<>();
                featureColors.add(model.getShapeColors().get(0));
                featureColors.addAll(model.getEyebrowsColors());
                mUnityManager.setAvatarColors(featureColors, AvatarFeaturesManager.LBXFeatureType.FeatureTypeEyebrow);

                break;
            case FEATURE_EYE:
                path = "avatarFeatures/" + model.getAvatarEye().getFilename() + ".zip";
                copyZipFiles(path, model.getAvatarEye().getSingleFilename() + ".zip");

                mUnityManager.setAvatarFeature(model.getAvatarEye());
                featureColors = new ArrayList<>();
                featureColors.add(model.getShapeColors().get(0));
                featureColors.addAll(model.getEyeColors());
                mUnityManager.setAvatarColors(featureColors, AvatarFeaturesManager.LBXFeatureType.FeatureTypeEye);

                break;
            // FEATURE_SAVE and any other position do nothing.
            default:
                break;
        }
    }

    /**
     * Copies one asset to getExternalFilesDir(null) under the given name, replacing any existing
     * file. An IOException, such as a missing asset, is logged with the file name and the method
     * returns normally.
     */
    private void copyZipFiles(String path, String file) {
        AssetManager assetManager = getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(path);

            File outFile = new File(getExternalFilesDir(null), file);
            out = new FileOutputStream(outFile);
            copyFile(in, out);
        } catch(IOException e) {
            Log.e("tag", "Failed to copy asset file: " + file, e);
        }
        finally {
            // Each stream is closed separately, so a failed close on one does not skip the other.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1, writing only the count read, so a
        // short last chunk is written exactly.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Lorsque l'on sauvegarde l'avatar
     */
    @Override
    public void onSave(String name) {

        // On bloque l'interface utilisateur
        RelativeLayout loaderView = (RelativeLayout) this.findViewById(R.id.loader_view);
        LBXApplication.showLoader(loaderView);

        // On créé le blox et on sauvegarde le screenshot
        blox.setName(name);
        // Without this reset, a second save would find CAPTURE_COMPLETE on its first completion
        // and request the blox data without the large capture.
        currentCaptureStep = captureStep.THUMB_CAPTURE_COMPLETE;

        mUnityManager.resetCameraWidth(290, 290);
        mUnityManager.setCameraMode(UnityManager.LBUnityCameraMode.LBUnityCameraModePersp);
        mUnityManager.captureScreenshotWidth(290, 290, "capture290x290.png", true);
    }

    //
    // Features selection Adapter
    //

    private class FeaturesSelectionAdapter extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Keeps selectedFeature equal to the visible page position.
            selectedFeature = position;
        }
    }

    /**
     * Maps page positions to fragments. Positions 0 to 4 get a selection fragment for model with
     * the matching feature type, position 5 gets the save fragment, and any other position gets
     * null.
     */
    private class FeaturesAdapter extends FragmentStatePagerAdapter {

        private LayoutInflater mInflater;

        public FeaturesAdapter(FragmentManager mng, Context c) {
            super(mng);
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public Fragment getItem(int index) {

            Fragment f = null;

            switch (index) {
                case FEATURE_EYE:
                    f = EditorAvatarFeaturesSelectionsFragment.newInstance(model, AvatarFeaturesManager.LBXFeatureType.FeatureTypeEye);
                    break;
                case FEATURE_EYEBROW:
                    f = EditorAvatarFeaturesSelectionsFragment.newInstance(model, AvatarFeaturesManager.LBXFeatureType.FeatureTypeEyebrow);
                    break;
                case FEATURE_NOSE:
                    f = EditorAvatarFeaturesSelectionsFragment.newInstance(model, AvatarFeaturesManager.LBXFeatureType.FeatureTypeNose);
                    break;
                case FEATURE_MOUTH:
                    f = EditorAvatarFeaturesSelectionsFragment.newInstance(model, AvatarFeaturesManager.LBXFeatureType.FeatureTypeMouth);
                    break;
                case FEATURE_EAR:
                    f = EditorAvatarFeaturesSelectionsFragment.newInstance(model, AvatarFeaturesManager.LBXFeatureType.FeatureTypeEar);
                    break;
                case FEATURE_SAVE:
                    f = EditorAvatarFeaturesSave.newInstance();
                    break;
                default:
                    break;
            }

            return f;
        }

        @Override
        public int getCount() {
            // Fixes the page count at six.
            return FEATURE_NUM_SCREEN;
        }
    }

}
