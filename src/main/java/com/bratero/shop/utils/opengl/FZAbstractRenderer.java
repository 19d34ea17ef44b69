package com.bratero.shop.utils.opengl;

import android.opengl.GLSurfaceView;

/**
 * A renderer of the 3D product screen, turned by the user's touches.
 */
public abstract class FZAbstractRenderer implements GLSurfaceView.Renderer {

	/**
	 * Rotation to apply on the next frame, in radians around Y (x) and X (y)
	 */
	public abstract void setTouchedDelta(float x, float y);

	/**
	 * While the object is touched it does not spin on its own
	 */
	public abstract void setObjectTouched(boolean value);

	/**
	 * Frees the scene
	 */
	public abstract void unload();
}
