// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

public class Camera {
	private float fov = 1.25f;
	private SimpleVector position = new SimpleVector(0f, 0f, 0f);

	public float getFOV() {
		return fov;
	}

	public void setFOV(float fov) {
		this.fov = fov;
	}

	public void setPosition(SimpleVector v) {
		position = new SimpleVector(v.x, v.y, v.z);
	}

	public SimpleVector getPosition() {
		return new SimpleVector(position.x, position.y, position.z);
	}

	public void lookAt(SimpleVector target) {
	}
}
