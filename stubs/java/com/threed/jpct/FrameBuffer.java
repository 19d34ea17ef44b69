// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

/** Keeps its size and clear colour; getPixels gives a frame of that colour. */
public class FrameBuffer {
	private final int width, height;
	private int color;

	public FrameBuffer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void clear(RGBColor c) {
		color = c.argb;
	}

	public void display() {
	}

	public void dispose() {
	}

	public int[] getPixels() {
		int[] pixels = new int[width * height];
		java.util.Arrays.fill(pixels, color);
		return pixels;
	}
}
