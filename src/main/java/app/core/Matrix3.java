package app.core;

/**
 * Holds a 3x3 matrix as nine floats in row-major order, so index 4 is row 1, column 1.
 */
public class Matrix3 {

	public float[] values = new float[9];


	/**
	 * Copies up to nine entries; an array longer than nine throws ArrayIndexOutOfBoundsException.
	 */
	public Matrix3(float[] values) {
		super();
		int l = values.length;
		for (int i = 0; i < l; i++)
			this.values[i] = values[i];
	}

	/**
	 * Inverts only scale and translation. For example, scale 2 with shift 10 gives 0.5 and -5. A
	 * zero scale yields Infinity or NaN.
	 */
	public Matrix3 invert() {
		float[] invOut = copyValues(); // get the matrix values

		// get values of this matrix
		final float m00 = invOut[0];
		final float m11 = invOut[4];

		// first row
		invOut[0] = 1 / m00;
		invOut[1] = 0;
		invOut[2] = -values[2] / values[0];

		// second row
		invOut[3] = 0;
		invOut[4] = 1 / m11;
		invOut[5] = -values[5] / values[4];

		// third row
		invOut[6] = 0;
		invOut[7] = 0;
		invOut[8] = 1;
		return new Matrix3(invOut);

	}

	public float[] copyValues () {
		float[] tmp = new float[9];
		System.arraycopy(this.values, 0, tmp, 0, 9);
		return tmp;
	}
}
