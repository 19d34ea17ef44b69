// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

/** Keeps its size; getPixels gives a blank frame of that size. */
public class FrameBuffer {
	private final int width, height;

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
	}

	public void display() {
	}

	public void dispose() {
	}

	public int[] getPixels() {
		return new int[width * height];
	}
}
