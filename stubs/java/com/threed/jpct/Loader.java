// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

import java.io.InputStream;

/** Gives one empty object per model; the files are not read. */
public class Loader {
	public static Object3D[] loadOBJ(InputStream obj, InputStream mtl, float scale) {
		return new Object3D[] {new Object3D(0)};
	}
}
