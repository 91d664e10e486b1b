package com.myandroid.views;

import android.graphics.PointF;

/**
 * A 2-D vector in view coordinates, where y points down.
 */
public class Vector2D extends PointF {

    public Vector2D() {
        super();
    }

    /**
     * Signed angle in degrees, -180 to 180, that turns from onto to. Positive is clockwise on
     * screen, the same sense as View.setRotation.
     */
    public static float getAngle(Vector2D from, Vector2D to) {
        double cross = from.x * to.y - from.y * to.x;
        double dot = from.x * to.x + from.y * to.y;
        return (float) Math.toDegrees(Math.atan2(cross, dot));
    }
}
