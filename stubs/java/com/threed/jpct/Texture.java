// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

import android.graphics.Bitmap;

import java.io.InputStream;

public class Texture {
	public Texture(InputStream in) {
	}

	public Texture(Bitmap bitmap) {
	}

	public void removeAlpha() {
	}
}
