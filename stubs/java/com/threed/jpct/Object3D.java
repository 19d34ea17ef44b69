// Stand-in for the jPCT-AE 3D engine (com.threed.jpct), which is not served by a registry: only the
// members the shop code calls, plain enough to let that code run; nothing is rendered.
package com.threed.jpct;

/** A mesh reduced to its bounding box; the transformations are not applied. */
public class Object3D {
	private Mesh mesh;
	private SimpleVector center;
	private Matrix rotation = new Matrix();

	public Object3D(int maxTriangles) {
		this(new float[6]);
	}

	Object3D(float[] box) {
		mesh = new Mesh(box);
		center = new SimpleVector((box[0] + box[1]) / 2, (box[2] + box[3]) / 2, (box[4] + box[5]) / 2);
	}

	public static Object3D mergeObjects(Object3D a, Object3D b) {
		float[] x = a.mesh.box, y = b.mesh.box;
		return new Object3D(new float[] {Math.min(x[0], y[0]), Math.max(x[1], y[1]), Math.min(x[2], y[2]), Math.max(x[3], y[3]),
				Math.min(x[4], y[4]), Math.max(x[5], y[5])});
	}

	public Mesh getMesh() {
		return mesh;
	}

	public SimpleVector getTransformedCenter() {
		return new SimpleVector(center.x, center.y, center.z);
	}

	public void setCenter(SimpleVector c) {
		center = new SimpleVector(c.x, c.y, c.z);
	}

	public void rotateX(float angle) {
	}

	public void rotateAxis(SimpleVector axis, float angle) {
	}

	public void rotateMesh() {
	}

	public void setRotationMatrix(Matrix m) {
		rotation = m;
	}

	public Matrix getRotationMatrix() {
		return rotation;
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
