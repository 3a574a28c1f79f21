package com.zentario.jibestreamandroidlibrary.utils;

import android.graphics.Matrix;

import com.zentario.jibestreamandroidlibrary.math.Transform;

public class MatrixUtils {
    protected static final String TAG = "MatrixUtils";

    public static final Matrix IDENTITY = new Matrix();

    /**
     * Scratch buffer shared by every getter. Each call overwrites it, so copy a value out before
     * the next call.
     */
    public static float[] matrixArray = new float[9];

    /**
     * Obtains the X translation value from the specified Matrix.
     *
     * @param matrix Any Matrix which has a valid translation X value.
     * @return The X translation value contained within the Matrix.
     */
    public static float getTransX(Matrix matrix) {
        if (matrix == null) {
            // A null matrix gives NaN, which no real offset equals, not even 0.
            return Float.NaN;
        }

        matrix.getValues(matrixArray);
        return matrixArray[Matrix.MTRANS_X];
    }

    /**
     * Obtains the Y translation value from the specified Matrix.
     *
     * @param matrix Any Matrix which has a valid translation Y value.
     * @return The Y translation value contained within the Matrix.
     */
    public static float getTransY(Matrix matrix) {
        if (matrix == null) {
            return Float.NaN;
        }

        matrix.getValues(matrixArray);
        return matrixArray[Matrix.MTRANS_Y];
    }

    /**
     * Obtains the rotation value (in degrees) from the specified Matrix.
     *
     * @param matrix Any Matrix which has a valid rotation value.
     * @return The rotation value (in degrees) contained within the Matrix.
     */
    public static float getRotDgrs(Matrix matrix) {
        if (matrix == null) {
            return Float.NaN;
        }

        float rads = getRotRads(matrix);
        return (float) Math.toDegrees(rads);
    }

    /**
     * Obtains the rotation value (in radians) from the specified Matrix.
     *
     * @param matrix Any Matrix which has a valid rotation value.
     * @return The rotation value (in radians) contained within the Matrix.
     */
    public static float getRotRads(Matrix matrix) {
        if (matrix == null) {
            return Float.NaN;
        }

        matrix.getValues(matrixArray);
        // For rotation θ after scale sx, the first column holds (sx·cosθ, sx·sinθ), so atan2
        // yields θ in the range -π to π. For example, a 90° rotation gives skewY 1 and scaleX 0,
        // and atan2 returns π/2.
        return (float) Math.atan2(matrixArray[Matrix.MSKEW_Y], matrixArray[Matrix.MSCALE_X]);
    }

    /**
     * Obtains the scale X value from the specified Matrix.
     *
     * @param matrix Any Matrix which has a valid scale X value.
     * @return The scale X value contained within the Matrix.
     */
    public static float getScaleX(Matrix matrix) {
        if (matrix == null) {
            return Float.NaN;
        }

        matrix.getValues(matrixArray);
        // The first column (sx·cosθ, sx·sinθ) has length sx, so the result is never negative. For
        // example, scale 2 rotated 90° gives (0, 2), which has length 2.
        return (float) Math.sqrt(Math.pow(matrixArray[Matrix.MSCALE_X], 2) + Math.pow(matrixArray[Matrix.MSKEW_Y], 2));
    }

    /**
     * Obtains the scale Y value from the specified Matrix.
     *
     * @param matrix Any Matrix which has a valid scale Y value.
     * @return The scale Y value contained within the Matrix.
     */
    public static float getScaleY(Matrix matrix) {
        if (matrix == null) {
            return Float.NaN;
        }

        matrix.getValues(matrixArray);
        // Works like getScaleX but uses the second column (-sy·sinθ, sy·cosθ).
        return (float) Math.sqrt(Math.pow(matrixArray[Matrix.MSKEW_X], 2) + Math.pow(matrixArray[Matrix.MSCALE_Y], 2));
    }

    /**
     * Obtains the transform values present within the specified Matrix.
     *
     * @param matrix Any Matrix which has a valid transform values to decompose.
     * @return <code>Transform</code> reference whose translation, rotation,
     * and scale values match those of the specified Matrix.
     */
    public static Transform getTransform(Matrix matrix) {
        // A null matrix gives null rather than a Transform full of NaNs.
        if (matrix == null) {
            return null;
        }

        Transform transform = new Transform();
        transform.setTranslationX(getTransX(matrix));
        transform.setTranslationY(getTransY(matrix));
        // Rotation is stored in degrees, as returned by getRotDgrs.
        transform.setRotation(getRotDgrs(matrix));
        transform.setScaleX(getScaleX(matrix));
        transform.setScaleY(getScaleY(matrix));

        return transform;
    }
}
