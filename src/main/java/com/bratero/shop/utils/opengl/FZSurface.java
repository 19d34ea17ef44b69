/*
 * GL surface with an ES 2 context and an 8-bit RGBA, 16-bit depth config, made translucent and
 * drawn on top so the renderer's transparent background shows what lies behind. Surface callbacks
 * reach GLSurfaceView only after setRenderer has been called.
 */
package com.bratero.shop.utils.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class FZSurface extends GLSurfaceView {
    private boolean initialized = false;

    public FZSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        initialized = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(initialized) {
            super.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if(initialized) {
            super.surfaceChanged(holder, format, w, h);
        }
    }
}
