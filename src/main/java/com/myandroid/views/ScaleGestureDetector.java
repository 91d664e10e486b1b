package com.myandroid.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger detector that reports the focus, the span vector between the first two pointers and
 * the span's change. The gesture begins when a second pointer goes down and ends when any pointer
 * goes up.
 */
public class ScaleGestureDetector {

    public interface OnScaleGestureListener {
        /**
         * Returning true makes the current span the one that the next scale factor is measured
         * from. Returning false keeps the span from the gesture's start.
         */
        boolean onScale(View view, ScaleGestureDetector detector);

        /**
         * Returning false ignores the rest of the gesture.
         */
        boolean onScaleBegin(View view, ScaleGestureDetector detector);
    }

    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return true;
        }
    }

    private final OnScaleGestureListener listener;
    private final Vector2D currentSpanVector = new Vector2D();
    private boolean inProgress;
    private float focusX;
    private float focusY;
    private float currentSpan;
    private float previousSpan;

    public ScaleGestureDetector(OnScaleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                readPointers(event);
                previousSpan = currentSpan;
                inProgress = listener.onScaleBegin(view, this);
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() > 1) {
                    readPointers(event);
                    if (listener.onScale(view, this)) {
                        previousSpan = currentSpan;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                break;
        }
        return true;
    }

    private void readPointers(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        focusX = (x0 + x1) / 2.0f;
        focusY = (y0 + y1) / 2.0f;
        currentSpanVector.set(x1 - x0, y1 - y0);
        currentSpan = currentSpanVector.length();
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public Vector2D getCurrentSpanVector() {
        return currentSpanVector;
    }

    /**
     * The current span over the previous one, e.g. fingers moved from 100 px to 150 px apart give
     * 1.5.
     */
    public float getScaleFactor() {
        return currentSpan / previousSpan;
    }
}
