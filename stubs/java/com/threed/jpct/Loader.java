// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads the vertices of an OBJ file into one object with their bounding box. */
public class Loader {
	public static Object3D[] loadOBJ(InputStream obj, InputStream mtl, float scale) {
		float[] box = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
		int count = 0;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(obj))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] p = line.trim().split("\\s+");
				if (p.length >= 4 && p[0].equals("v")) {
					for (int i = 0; i < 3; i++) {
						float v = Float.parseFloat(p[i + 1]) * scale;
						box[2 * i] = Math.min(box[2 * i], v);
						box[2 * i + 1] = Math.max(box[2 * i + 1], v);
					}
					count++;
				}
			}
			mtl.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (count == 0) {
			throw new RuntimeException("No vertex in the OBJ file");
		}
		return new Object3D[] {new Object3D(box)};
	}
}
