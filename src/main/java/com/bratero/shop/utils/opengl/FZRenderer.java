package com.bratero.shop.utils.opengl;

import com.bratero.shop.activities.FZ3DActivity;
import com.bratero.shop.model.FZ3DResource;
import com.threed.jpct.FrameBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of FZ3DActivity: FZRendererTest's scene, with its loading state reported and each
 * drawn frame kept for the screenshot.
 */
public class FZRenderer extends FZRendererTest {

	/**
	 * Loading state: up to 100 a progress, above 100 loaded
	 */
	public interface onRenderListener {
		void onLoadingState(int state);
	}

	private onRenderListener renderListener;
	private int loadingState = -1;
	private volatile int[] pixels;

	/**
	 * @param master an earlier instance of the screen, not used by this renderer
	 */
	public FZRenderer(FZ3DActivity activity, FZ3DResource resource, FZ3DActivity master) {
		super(activity, resource);
	}

	/**
	 * Registers the listener of the loading state; it receives the state reached so far at once
	 */
	public void onLoadingState(onRenderListener listener) {
		renderListener = listener;
		if (loadingState >= 0) {
			listener.onLoadingState(loadingState);
		}
	}

	private void setLoadingState(int state) {
		loadingState = state;
		if (renderListener != null) {
			renderListener.onLoadingState(state);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		setLoadingState(0);
		super.onSurfaceChanged(gl, w, h);
		setLoadingState(101);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
		// The frame is kept until stopCapture, then the next drawn frame is kept.
		if (pixels == null && frameBuffer != null) {
			pixels = frameBuffer.getPixels();
		}
	}

	public FrameBuffer get_frameBuffer() {
		return frameBuffer;
	}

	/**
	 * Pixels of the last kept frame, null until a frame was drawn
	 */
	public int[] getPixels() {
		return pixels;
	}

	public void stopCapture() {
		pixels = null;
	}
}
