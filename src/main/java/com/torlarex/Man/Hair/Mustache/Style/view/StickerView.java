/*
 * Draws one bitmap through a Matrix and edits that matrix from touches. onDraw centres the bitmap
 * once the view has a size and, in edit, adds a frame and two corner circles built from corners().
 * An ACTION_DOWN chooses between delete, corner scaling, dragging and letting the touch through.
 * Later moves post translate, scale and rotate steps about the sticker's centre, and the last*
 * fields carry each gesture from one event to the next. The same matrix serves both drawing and
 * hit-testing.
 */
package com.torlarex.Man.Hair.Mustache.Style.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker drawn through a matrix inside a view that covers the whole content area. In edit it
 * also draws a frame with a delete corner (top left) and a scale-and-rotate corner (bottom right).
 */
public class StickerView extends View {

    /**
     * onStickerSelected and then onStickerMovedToTop fire on a down inside the sticker, before
     * bringToFront; onStickerDeleted fires on a down in the delete circle.
     */
    public interface StickerOperationListener {
        void onStickerDeleted();

        void onStickerSelected(StickerView stickerView);

        void onStickerMovedToTop(StickerView stickerView);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_CORNER = 2;
    private static final int MODE_TWO_FINGERS = 3;

    /**
     * Null until setImageResource; while null, nothing is drawn and touches pass through to the
     * views beneath.
     */
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * setImageResource clears it, so the next draw re-centres the new image and drops any earlier
     * scale or turn.
     */
    private boolean placed;
    private boolean inEdit;
    private int touchMode = MODE_NONE;
    private float lastX, lastY;
    private float lastSpan, lastAngle;
    /**
     * 16 dp in pixels, used both as the drawn circle radius and as the hit distance; at density 2
     * it is 32 px.
     */
    private final float cornerRadius;
    private final Paint framePaint;
    private final Paint deletePaint;
    private final Paint scalePaint;
    private StickerOperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        cornerRadius = 16 * getResources().getDisplayMetrics().density;
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        deletePaint.setColor(Color.RED);
        scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scalePaint.setColor(Color.GREEN);
    }

    public void setImageResource(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The bitmap's corners in view coordinates: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        // Index 0 is the top-left x and index 4 the bottom-right x; mapPoints overwrites the pairs
        // in place with screen positions that follow any turn.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // setTranslate replaces the whole matrix, so the flag keeps it to one run instead of
        // undoing the user's moves on every redraw. A 100 by 50 bitmap in a 300 by 200 view goes
        // to (100, 75).
        if (!placed && getWidth() > 0) {
            // Centred in the view once its size is known.
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2.0f, (getHeight() - bitmap.getHeight()) / 2.0f);
            placed = true;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // The modulo wraps the last edge from bottom left back to top left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(c[0], c[1], cornerRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], cornerRadius, scalePaint);
        }
    }

    private boolean nearCorner(float[] c, float x, float y, int index) {
        return Math.hypot(x - c[index], y - c[index + 1]) <= cornerRadius;
    }

    /**
     * Inverting the matrix tests a scaled or turned sticker against its plain bitmap rectangle,
     * edges included.
     */
    private boolean onSticker(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float[] c = corners();
        // Midpoint of the diagonal, which is the bitmap's centre under any affine matrix; scaling
        // and turning pivot on it.
        float centerX = (c[0] + c[4]) / 2;
        float centerY = (c[1] + c[5]) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Tested first, so when both circles overlap on a small sticker the delete wins.
                if (inEdit && nearCorner(c, x, y, 0)) {
                    operationListener.onStickerDeleted();
                    return true;
                }
                if (inEdit && nearCorner(c, x, y, 4)) {
                    touchMode = MODE_CORNER;
                } else if (onSticker(x, y)) {
                    touchMode = MODE_DRAG;
                    operationListener.onStickerSelected(this);
                    operationListener.onStickerMovedToTop(this);
                    bringToFront();
                } else {
                    // Lets the sticker or the face beneath take the touch.
                    return false;
                }
                lastX = x;
                lastY = y;
                break;
            // Reached only if the first down was consumed; the baseline taken from pointers 0 and
            // 1 replaces any drag or corner mode.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                lastAngle = angle(event);
                touchMode = MODE_TWO_FINGERS;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == MODE_CORNER) {
                    // The corner's distance and angle around the centre give the scale and turn.
                    float scale = (float) (Math.hypot(x - centerX, y - centerY) / Math.hypot(lastX - centerX, lastY - centerY));
                    // Example: the finger going from (100, 0) to (0, 150) relative to the centre
                    // gives scale 150/100 = 1.5 and a turn of 90 degrees, clockwise on screen
                    // because y points down.
                    float turn = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX) - Math.atan2(lastY - centerY, lastX - centerX));
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate(turn, centerX, centerY);
                } else if (touchMode == MODE_TWO_FINGERS && event.getPointerCount() > 1) {
                    float span = span(event);
                    float angle = angle(event);
                    matrix.postScale(span / lastSpan, span / lastSpan, centerX, centerY);
                    // Fingers spreading from 20 to 40 px apart give factor 2; an angle crossing
                    // from 179 to -179 turns -358 degrees, the same rotation as +2.
                    matrix.postRotate(angle - lastAngle, centerX, centerY);
                    // New baselines, so each move applies only its own step.
                    lastSpan = span;
                    lastAngle = angle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = MODE_NONE;
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
