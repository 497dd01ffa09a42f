package app.graphics;

import android.graphics.Matrix;

public class MatrixUtil {
	
	/**
	 * Convert Android 3x3 matrix to OpenGL ES 4x4 matrix: 
	 */
	
	public static float[] getMatrixValues(final Matrix matrix, final float[] mat3) {
		// mat3 must hold at least nine floats and is overwritten.
		matrix.getValues(mat3); 
		return MatrixUtil.toGlMatrix(mat3); 
	}
	
	/**
	 * Only the affine part is kept; perspective entries mat3[6..8] are dropped.
	 */
	public static float[] toGlMatrix(final float[] mat3) {

		// Column-major 4x4 matrix; the last column holds the translation
		final float[] glMat4 = { 
				mat3[0], mat3[3], 0, 0,
				mat3[1], mat3[4], 0, 0,
				0f,      0f,      1f, 0,
				mat3[2], mat3[5], 0, 1f
		}; 

		return glMat4;
	}

}
