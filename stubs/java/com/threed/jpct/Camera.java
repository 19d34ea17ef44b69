// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

public class Camera {
	public float getFOV() {
		return 1.25f;
	}

	public void setFOV(float fov) {
	}

	public void setPosition(SimpleVector v) {
	}

	public SimpleVector getPosition() {
		return new SimpleVector(0f, 0f, 0f);
	}

	public void lookAt(SimpleVector target) {
	}
}
