// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

/** An object without geometry; the transformations are not applied. */
public class Object3D {
	private final Mesh mesh = new Mesh();

	public Object3D(int maxTriangles) {
	}

	public static Object3D mergeObjects(Object3D a, Object3D b) {
		return new Object3D(0);
	}

	public Mesh getMesh() {
		return mesh;
	}

	public SimpleVector getTransformedCenter() {
		return new SimpleVector(0f, 0f, 0f);
	}

	public void setCenter(SimpleVector c) {
	}

	public void rotateX(float angle) {
	}

	public void rotateAxis(SimpleVector axis, float angle) {
	}

	public void rotateMesh() {
	}

	public void setRotationMatrix(Matrix m) {
	}

	public Matrix getRotationMatrix() {
		return new Matrix();
	}

	public void setCulling(boolean culling) {
	}

	public void build() {
	}

	public void strip() {
	}

	public void clearObject() {
	}
}
