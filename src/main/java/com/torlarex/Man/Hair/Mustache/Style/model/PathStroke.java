/*
 * Stores one drawn stroke as its path, transform matrix and paint.
 */
package com.torlarex.Man.Hair.Mustache.Style.model;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class PathStroke {
    Path path;
    Matrix matrix;
    Paint paint;

    /**
     * Copies all three arguments, so later edits to the caller's path, matrix or paint do not
     * change the stored stroke.
     */
    public PathStroke(Path path, Matrix matrix, Paint paint) {
        this.path = new Path(path);
        this.matrix = new Matrix(matrix);
        this.paint = new Paint(paint);
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }
}
