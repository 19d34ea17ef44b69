// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {
	private final List<Object3D> objects = new ArrayList<Object3D>();
	private final Camera camera = new Camera();

	public int addObject(Object3D obj) {
		objects.add(obj);
		return objects.size() - 1;
	}

	public void removeAllObjects() {
		objects.clear();
	}

	public void buildAllObjects() {
		for (Object3D obj : objects) {
			obj.build();
		}
	}

	public Camera getCamera() {
		return camera;
	}

	public void setAmbientLight(int r, int g, int b) {
	}

	public void renderScene(FrameBuffer buffer) {
	}

	public void draw(FrameBuffer buffer) {
	}
}
