// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

public class Mesh {
	/** minX, maxX, minY, maxY, minZ, maxZ: all 0 */
	public float[] getBoundingBox() {
		return new float[6];
	}
}
