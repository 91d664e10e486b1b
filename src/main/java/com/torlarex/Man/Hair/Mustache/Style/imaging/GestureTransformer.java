/*
 * Touch listener that lets the user drag, pinch-scale and rotate a view by changing its pivot,
 * translation, scale and rotation properties. Each event first goes to the two-finger detector,
 * whose ScaleListener builds a TransformState and hands it to applyTransform. The event then goes
 * to a tap detector. If neither stops it and translation is enabled, single-pointer moves shift
 * the view through translateView. Pointer tracking (the active id and the down position) lives on
 * the instance, while the first-touch translation goes into static fields shared by every
 * instance.
 */
package com.torlarex.Man.Hair.Mustache.Style.imaging;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.myandroid.views.ScaleGestureDetector;
import com.myandroid.views.Vector2D;

public class GestureTransformer implements View.OnTouchListener {
    /**
     * Holds the translation the view had when a listener first received a touch. Because the field
     * is static, the latest capture by any instance overwrites it.
     */
    public static float lastTranslationX = 0.0f;
    public static float lastTranslationY = 0.0f;
    public float maxScale;
    public float minScale;
    public boolean rotateEnabled;
    public boolean scaleEnabled;
    public boolean translateEnabled;
    Rect viewRect;
    /**
     * Id of the pointer driving one-finger drags, where -1 means no pointer is tracked.
     */
    private int activePointerId;
    private final Context context;
    public boolean firstTouch;
    int[] location;
    private Listener listener;
    /**
     * Down position in the view's own coordinates, and a move's offset from it is the drag delta.
     */
    private float lastTouchX;
    private float lastTouchY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    public interface Listener {
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Focus point and span vector captured when the gesture begins, which onScale measures
         * translation and rotation against.
         */
        private float lastFocusX;
        private float lastFocusY;
        private Vector2D lastVector;

        private ScaleListener() {
            this.lastVector = new Vector2D();
        }

        @Override
        public boolean onScaleBegin(View v, ScaleGestureDetector detector) {
            this.lastFocusX = detector.getFocusX();
            this.lastFocusY = detector.getFocusY();
            this.lastVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View v, ScaleGestureDetector detector) {
            TransformState state = new TransformState();
            // Disabled components fall back to neutral values (scale 1, rotation and translation
            // 0). This way applyTransform still runs and keeps clamping the scale.
            state.scale = GestureTransformer.this.scaleEnabled ? detector.getScaleFactor() : 1.0f;
            state.rotation = GestureTransformer.this.rotateEnabled ? Vector2D.getAngle(this.lastVector, detector.getCurrentSpanVector()) : 0.0f;
            if (GestureTransformer.this.translateEnabled) {
                state.translateX = detector.getFocusX() - this.lastFocusX;
            } else {
                state.translateX = 0.0f;
            }
            if (GestureTransformer.this.translateEnabled) {
                state.translateY = detector.getFocusY() - this.lastFocusY;
            } else {
                state.translateY = 0.0f;
            }
            // Pivot is the focus at gesture start, so scaling and rotation happen around that
            // point.
            state.pivotX = this.lastFocusX;
            state.pivotY = this.lastFocusY;
            state.minScale = GestureTransformer.this.minScale;
            state.maxScale = GestureTransformer.this.maxScale;
            GestureTransformer.applyTransform(v, state);
            return false;
        }
    }

    /**
     * Per-event bundle of transform deltas plus the scale limits, built by ScaleListener and
     * consumed once by applyTransform.
     */
    private static class TransformState {
        public float maxScale;
        public float minScale;
        public float pivotX;
        public float pivotY;
        public float rotation;
        public float scale;
        public float translateX;
        public float translateY;

        private TransformState() {
        }
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (GestureTransformer.this.listener != null) {
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (GestureTransformer.this.listener != null) {
            }
        }
    }

    public GestureTransformer(Context context) {
        this.rotateEnabled = true;
        this.translateEnabled = true;
        this.scaleEnabled = true;
        // Defaults: every transform kind is on, scale is limited to 0.2 to 10, and no pointer is
        // active.
        this.minScale = 0.2f;
        this.maxScale = 10.0f;
        this.lastTouchX = 0.0f;
        this.lastTouchY = 0.0f;
        this.activePointerId = -1;
        this.location = new int[2];
        this.viewRect = new Rect();
        this.firstTouch = true;
        this.context = context;
        // This scale detector receives the view along with each event and passes it on to the
        // ScaleListener callbacks.
        this.scaleDetector = new ScaleGestureDetector(new ScaleListener());
        this.tapDetector = new GestureDetector(context, new TapListener());
    }

    private static void applyTransform(View view, TransformState state) {
        // The pivot moves first so that setPivot's compensation works from the current matrix. The
        // scale is then clamped: for example, a current 9 times factor 1.5 is 13.5, which is
        // stored as 10.
        setPivot(view, state.pivotX, state.pivotY);
        translateView(view, state.translateX, state.translateY);
        float newScale = view.getScaleX() * state.scale;
        float finalScale = Math.max(state.minScale, Math.min(state.maxScale, newScale));
        Log.d("TAG", "move: " + finalScale);
        view.setScaleX(finalScale);
        view.setScaleY(finalScale);
        // Adds the rotation delta to the current rotation and wraps the sum by one turn.
        view.setRotation(normalizeAngle(view.getRotation() + state.rotation));
    }

    // Maps the delta through the view's matrix so it follows the current rotation and scale.
    private static void translateView(View view, float dx, float dy) {
        float[] vector = new float[]{dx, dy};
        Log.d("TAG", "adjustTranslation: " + vector[0] + "   " + vector[1]);
        // mapVectors applies the matrix's scale and rotation but not its translation, so the
        // result is a pure offset in parent coordinates.
        view.getMatrix().mapVectors(vector);
        view.setTranslationX(view.getTranslationX() + vector[0]);
        view.setTranslationY(view.getTranslationY() + vector[1]);
    }

    // Moves the pivot while compensating the translation so the view does not jump.
    private static void setPivot(View view, float x, float y) {
        if (view.getPivotX() != x || view.getPivotY() != y) {
            // Maps the view's local origin to parent coordinates before and after the pivot
            // change, and the shift between the two is undone through translation.
            float[] prevPoint = new float[]{0.0f, 0.0f};
            view.getMatrix().mapPoints(prevPoint);
            view.setPivotX(x);
            view.setPivotY(y);
            float[] currPoint = new float[]{0.0f, 0.0f};
            view.getMatrix().mapPoints(currPoint);
            float dx = currPoint[0] - prevPoint[0];
            float dy = currPoint[1] - prevPoint[1];
            view.setTranslationX(view.getTranslationX() - dx);
            view.setTranslationY(view.getTranslationY() - dy);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Captures the starting translation only once per listener instance.
        if (this.firstTouch) {
            lastTranslationX = view.getTranslationX();
            lastTranslationY = view.getTranslationY();
            this.firstTouch = false;
        }
        // Both detectors see every event. When the tap detector reports true, handling ends before
        // the drag logic.
        this.scaleDetector.onTouchEvent(view, event);
        if (this.tapDetector.onTouchEvent(event)) {
            return true;
        }
        // With translation off, the event is still consumed, so the view keeps receiving the
        // stream for scaling and rotation.
        if (!this.translateEnabled) {
            return true;
        }
        float x;
        float y;
        int pointerIndex;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first pointer starts a drag, and its position becomes the reference for
                // later moves.
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
                this.activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
                this.activePointerId = -1;
                Log.d("TAG", "onTouch: ");
                break;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates are local to the view, so as the view follows the finger, the
                // finger stays near the down point. The delta from that fixed point is the offset
                // still to apply, which is why lastTouch is not updated on moves.
                int activeIndex = event.findPointerIndex(this.activePointerId);
                if (activeIndex != -1) {
                    x = event.getX(activeIndex);
                    y = event.getY(activeIndex);
                    // Drags pause while a pinch is in progress so one-finger movement is not added
                    // on top of the two-finger transform.
                    if (!this.scaleDetector.isInProgress()) {
                        translateView(view, x - this.lastTouchX, y - this.lastTouchY);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.activePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // A secondary pointer went up: if it was the active one, hand over to the other pointer.
                int newPointerIndex = event.getActionIndex();
                if (event.getPointerId(newPointerIndex) == this.activePointerId) {
                    // Only indexes 0 and 1 are considered, and the other of the first two pointers
                    // takes over. Its position becomes the new reference so the next move does not
                    // jump. Example: with ids 0 and 1 down, id 0 lifting at index 0 makes index 1
                    // active.
                    if (newPointerIndex == 0) {
                        pointerIndex = 1;
                    } else {
                        pointerIndex = 0;
                    }
                    this.lastTouchX = event.getX(pointerIndex);
                    this.lastTouchY = event.getY(pointerIndex);
                    this.activePointerId = event.getPointerId(pointerIndex);
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Adds or subtracts a single 360: 200 becomes -160 and -200 becomes 160.
     */
    private static float normalizeAngle(float degrees) {
        if (degrees > 180.0f) {
            return degrees - 360.0f;
        }
        if (degrees < -180.0f) {
            return degrees + 360.0f;
        }
        return degrees;
    }
}
