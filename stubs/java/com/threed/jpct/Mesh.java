// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

public class Mesh {
	final float[] box;

	Mesh(float[] box) {
		this.box = box;
	}

	/** minX, maxX, minY, maxY, minZ, maxZ */
	public float[] getBoundingBox() {
		return box.clone();
	}
}
