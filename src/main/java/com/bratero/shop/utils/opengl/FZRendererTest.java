/*
 * Renders a textured OBJ model with jPCT on a GL surface, spinning it slowly and letting touch
 * input turn it by hand. The scene is built once in onSurfaceChanged: texture names are scraped
 * from the mtl file and registered, a patched copy of the mtl is written next to the original, the
 * model is loaded from it, and then the camera and light are placed from the first part's bounding
 * box. onDrawFrame then applies pending touch rotations, auto-rotates while untouched, and draws,
 * stopping for good after too many consecutive failures. setTouchedDelta and setObjectTouched feed
 * onDrawFrame through shared fields.
 */
package com.bratero.shop.utils.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bratero.shop.activities.FZActivity;
import com.bratero.shop.helpers.FZFileHelper;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;
import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Loader;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.BitmapHelper;
import com.threed.jpct.util.MemoryHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FZRendererTest extends FZAbstractRenderer {
    private static final String LOG_TAG = FZRenderer.class.getSimpleName();

    private FZRendererListener listener;
    private FZ3DResource resource;

    private FZActivity activity;

    private List<Object3D> objects;

    /**
     * Angle, in radians, added about each part's own y axis on every frame while the object is not
     * being touched.
     */
    private float rotationSpeed = -0.008726646F;
    protected FrameBuffer frameBuffer = null;
    private World world = null;
    private RGBColor backgroundColor = new RGBColor(1, 1, 1, 0);

    /**
     * Volatile so that deltas written by setTouchedDelta on another thread are seen by
     * onDrawFrame, which uses each delta once and then resets it to zero.
     */
    private volatile float touchedDeltaX = 0;
    private volatile float touchedDeltaY = 0;
    private boolean objectTouched = false;

    private Light light = null;

    /**
     * Cleared by a failed load or by recordRenderFailure; once false, onDrawFrame returns at once
     * and nothing sets it back.
     */
    boolean renderable = true;
    int renderFailureCount = 0;
    int maxRenderFailures = 20;

    public FZRendererTest(FZRendererListener listener, FZ3DResource res) {
        this.listener = listener;
        resource = res;
    }

    @Override
    public void setTouchedDelta(float x, float y) {
        touchedDeltaX = x;
        touchedDeltaY = y;
    }

    @Override
    public void setObjectTouched(boolean value) {
        objectTouched = value;
    }


    /**
     * Takes the box as min/max pairs for x, y and z and returns the hypotenuse of the height and
     * the width plus the depth. For example, a box 2 wide, 3 high and 1 deep gives sqrt(3² +
     * (2+1)²) ≈ 4.24.
     */
    private double computeCameraDistance(float[] boundingBox) {
        double deltaX = Math.abs(boundingBox[0] - boundingBox[1]);
        double deltaY = Math.abs(boundingBox[2] - boundingBox[3]);
        double deltaZ = Math.abs(boundingBox[4] - boundingBox[5]);
        return Math.sqrt(Math.pow(deltaY, 2)
                + Math.pow(deltaX + deltaZ, 2));
    }

    /**
     * Only the first loaded part sizes and centers the framing, so the other parts are assumed to
     * lie around it.
     */
    private void positionCamera(Camera cam) {
        Object3D obj = objects.get(0);
        float[] boundingBox = obj.getMesh().getBoundingBox();
        double cameraDistance = computeCameraDistance(boundingBox);
        double deltaY = Math.abs(boundingBox[2] - boundingBox[3]);

        SimpleVector v = obj.getTransformedCenter();
        v.add(new SimpleVector(0, 0, cameraDistance));

        cam.setPosition(v);
        cam.lookAt(obj.getTransformedCenter());

        // The camera is raised after lookAt and not re-aimed, so it keeps looking straight along z
        // while sitting slightly above the center; a part 26 units tall shifts it up by 2.
        v.add(new SimpleVector(0, deltaY / 13, 0));

        cam.setPosition(v);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // A new frame buffer is made on every size change; the scene itself is only built while
        // activity is null.
        if (frameBuffer != null) {
            frameBuffer.dispose();
        }
        frameBuffer = new FrameBuffer(w, h);
        if(activity == null) {
            world = new World();

            String objFile = FZFileHelper.getObjPath(resource.getLocalFolderPath());
            String mtlFile = FZFileHelper.getMtlPath(resource.getLocalFolderPath());

            // Textures are registered under the bare file names found in the mtl file before the
            // model is loaded from it.
            HashSet<String> textures = getTextureFiles(mtlFile);
            for (String texture : textures) {
                addTexture(resource, texture);
            }
            TextureManager.getInstance().compress();

            FZTools.logTimeStamp("Bratero-JNI", "java Parsing", true);
            loadFixedMtlFile(mtlFile);
            // The model is read with the patched .tmp copy of the mtl, not the original.
            loadObject(objFile, mtlFile + ".tmp", 1f);
            // objects is null whenever loadObject fails, which turns rendering off for good.
            if(objects == null) {
                FZLogger.e(LOG_TAG, "Error loading 3D Object");
                renderable = false;
                if(listener != null) {
                    listener.hideInfo();
                    listener = null;
                }
            }
            else {
                unloadFixedMtl(mtlFile);
                FZTools.logTimeStamp("Bratero-JNI", "java Parsing", false);
                world.buildAllObjects();

                Camera cam = world.getCamera();
                FZLogger.d(LOG_TAG, "FOV is set to " + cam.getFOV());
                positionCamera(cam);

                // Ambient light keeps unlit sides visible; the point light sits just below and in
                // front of the camera position.
                world.setAmbientLight(150, 150, 150);

                light = new Light(world);
                light.setIntensity(255, 255, 255);
                SimpleVector lightPosition = cam.getPosition();
                lightPosition.add(new SimpleVector(0, -1, -1));
                light.setPosition(lightPosition);

                MemoryHelper.compact();

                // Clearing the listener after hideInfo makes sure it is told at most once.
                if (listener != null) {
                    listener.hideInfo();
                    listener = null;
                }
                // The FOV follows the aspect ratio, e.g. a 1080 by 1920 surface gives 0.5625 +
                // 0.15 = 0.7125.
                cam.setFOV((float) w / h + 0.15f);

                FZLogger.d(LOG_TAG, "GLSURFACE W=" + w + "  H=" + h);
            }
        }
    }

    /**
     * Scans the whole mtl text for names made of letters, digits, hyphens and underscores that end
     * in lowercase .jpg or .png, e.g. "map_Kd wood_01.jpg" yields "wood_01.jpg". The set drops
     * duplicates; if the file can't be read, the set is returned empty or holding whatever was
     * found before the error.
     */
    private HashSet<String> getTextureFiles(String filename) {
        String[] patterns = new String[] {"([a-zA-Z0-9\\-\\_]+\\.jpg)", "([a-zA-Z0-9\\-\\_]+\\.png)"};
        HashSet<String> filenames = new HashSet<>();
        File file = new File(filename);

        try {
            InputStream stream = new FileInputStream(file);
            String fileString = FZTools.convertStreamToString(stream);
            for(String pattern : patterns) {
                Pattern currentPattern = Pattern.compile(pattern);
                Matcher m = currentPattern.matcher(fileString);
                while (m.find()) {
                    if(!filenames.contains(m.group(1))) {
                        filenames.add(m.group(1));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filenames;
    }

    // Writes a copy of the mtl file with black diffuse colors replaced by dark grey
    private void loadFixedMtlFile(String mtlFile) {
        // Matches only an exact all-zero Kd line with single spaces and six decimals; the letters
        // may be in any case.
        String fixPattern = "[kK][dD]\\ 0\\.000000\\ 0\\.000000\\ 0\\.000000";
        String fixed = "Kd 0.100000 0.100000 0.100000";
        File file = new File(mtlFile);
        File tmp;

        try {
            tmp = new File(mtlFile + ".tmp");
            tmp.createNewFile();

            BufferedReader reader = new BufferedReader(new FileReader(file));
            BufferedWriter writer = new BufferedWriter(new FileWriter(tmp));

            String line;
            while((line = reader.readLine()) != null){
                // Each line is written back with a plain "\n" ending, whatever ending the source
                // used.
                writer.write(line.replaceAll(fixPattern, fixed) + "\n");
            }
            reader.close();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void unloadFixedMtl(String mtlFile) {
        File f = new File(mtlFile + ".tmp");
        if(f.exists()) {
            f.delete();
        }
    }

    /**
     * Convenience method to load textures from file
     *
     * @param res
     *            The 3D resource holding the texture files
     * @param textName
     *            The name of the texture (without path)
     */
    private void addTexture(FZ3DResource res, String textName) {
        FZLogger.d(LOG_TAG, "Adding texture : " + textName);
        // The folder path is joined directly to the name, so it must already end with a separator.
        String fname = res.getLocalFolderPath() + textName;
        try {
            Texture texture = new Texture(new FileInputStream(fname));
            texture.removeAlpha();

            TextureManager.getInstance().addTexture(textName, texture);

        } catch (OutOfMemoryError e) {
            FZLogger.e(LOG_TAG, "OutOfMemoryError, Could not load " + textName);

        } catch (Exception e) {
            //try to load it with the rescaled method
            Texture texture = loadRescaledTexture(fname);

            try {
                texture.removeAlpha();
                TextureManager.getInstance().addTexture(textName, texture);
            } catch (Exception e2) {
                FZLogger.e(LOG_TAG, "Could not load " + textName);
            }
        }
    }

    /**
     * Decodes a bitmap from file, increasing the sample size until it fits in memory.
     */
    private Bitmap decodeFile(String fname) {
        boolean done = false;
        int downsampleBy = 1;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        while(!done) {
            options.inSampleSize = downsampleBy++;

            try {
                bitmap = BitmapFactory.decodeFile(fname, options);
                done = true;
            } catch (OutOfMemoryError e) {}
        }
        return bitmap;
    }

    /**
     * Loads a texture from file, rescaling it to power-of-two dimensions.
     */
    private Texture loadRescaledTexture(String fname)  {
        Texture texture = null;

        try {
            FZLogger.i(LOG_TAG, "Rescaling texture");
            Bitmap bmp = decodeFile(fname);
            if (bmp != null) {
                // Both sides go through FZTools.getNearestPowerOfTwo before the bitmap is rescaled
                // into a texture.
                int width  = FZTools.getNearestPowerOfTwo(bmp.getWidth());
                int height = FZTools.getNearestPowerOfTwo(bmp.getHeight());
                texture = new Texture(BitmapHelper.rescale(bmp, width, height));
            }
        } catch (Exception | OutOfMemoryError e) {}

        // Null if decoding gave no bitmap or if any exception or out-of-memory error occurred.
        return texture;
    }

    /**
     * Loads a 3D object
     *
     * @param objFName
     *            The path of the obj-file
     * @param mtlFName
     *            The path of the mtl-file
     * @param scale
     *            The scale to apply to the loaded object
     * @return The loaded parts merged into a single Object3D
     */
    private Object3D loadObject(String objFName, String mtlFName, float scale) {
        try {
            File objF = new File(objFName);
            InputStream objStream = new FileInputStream(objF);
            File mtlF = new File(mtlFName);
            InputStream mtlStream = new FileInputStream(mtlF);

            Object3D[] model = Loader.loadOBJ(objStream, mtlStream, scale);

            // Besides adding each part to the world and to objects, all parts are merged into one
            // built and stripped object that is returned.
            Object3D merged = new Object3D(0);
            objects = new ArrayList<>();
            for (int i = 0; i < model.length; i++) {
                Object3D part = model[i];
                // Each part is centered at the origin and flipped by π about x. rotateMesh bakes
                // the flip into the vertices, and the matrix is then reset so that later rotations
                // start from identity. Culling is off so that back faces stay visible.
                part.setCenter(SimpleVector.ORIGIN);
                part.rotateX((float) -Math.PI);
                part.rotateMesh();
                part.setRotationMatrix(new Matrix());
                part.setCulling(false);
                world.addObject(part);
                objects.add(part);
                merged = Object3D.mergeObjects(merged, part);
            }
            merged.build();
            merged.strip();
            merged.setCulling(false);

            return merged;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // A failure may come after the list was made: no part of it is kept.
        objects = null;
        return null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if(!renderable) {
            return;
        }

        if (objects == null || objects.size() == 0) {
            return;
        }


        // Touch deltas rotate every part by the same negative angle: x movement turns about each
        // part's own y axis, and y movement about x.
        if(touchedDeltaX != 0) {
            for(Object3D obj : objects) {
                obj.rotateAxis(obj.getRotationMatrix().getYAxis(), -touchedDeltaX);
            }
            touchedDeltaX = 0;
        }
        if(touchedDeltaY != 0) {
            for(Object3D obj : objects) {
                obj.rotateX(-touchedDeltaY);
            }
            touchedDeltaY = 0;
        }



        // Auto-rotation pauses while setObjectTouched(true) is in effect.
        if (!objectTouched) {
            for(Object3D obj : objects) {
                obj.rotateAxis(obj.getRotationMatrix().getYAxis(), rotationSpeed);
            }
        }

        frameBuffer.clear(backgroundColor);

        try {
            world.renderScene(frameBuffer);
            world.draw(frameBuffer);
            frameBuffer.display();
            // A successful frame resets the count, so only consecutive failures lead to giving up.
            renderFailureCount = 0;
        } catch (java.lang.OutOfMemoryError e) {
            FZLogger.w(LOG_TAG, "ಥ_ಥ  OutOfMemoryError Renderer could not draw the object.");
            System.gc();
            recordRenderFailure();
        } catch (java.lang.RuntimeException e) {
            FZLogger.w(LOG_TAG, "ಥ_ಥ  Renderer could not draw the object.");
            recordRenderFailure();
        } catch (Exception e) {
            FZLogger.w(LOG_TAG, "ಥ_ಥ  Renderer could not draw the object.");
            recordRenderFailure();
        }
    }

    /**
     * Rendering is turned off on the 21st consecutive failure, once the count exceeds
     * maxRenderFailures.
     */
    private void recordRenderFailure() {
        renderFailureCount++;
        if (renderFailureCount > maxRenderFailures) {
            FZLogger.e(LOG_TAG, "ಥ_ಥ  Rendering failed too much times. Giving up.");
            renderable = false;
        }
    }

    @Override
    public void unload() {
        if(world != null) {
            world.removeAllObjects();
        }
        if(objects != null) {
            for (Object3D obj : objects) {
                obj.clearObject();
            }
        }
    }
}
