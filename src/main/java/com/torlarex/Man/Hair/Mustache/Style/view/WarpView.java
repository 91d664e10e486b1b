/*
 * Shows a bitmap stretched over a square mesh of vertices and lets touches reshape that mesh with
 * one of four brushes: pull toward the finger, push away from it, drag along the finger's average
 * motion, or restore toward the starting grid. setWarpBitmap must be called first. It copies the
 * picture and, through initPaints and initMeshPoints, lays out meshPoints and a matching
 * originalPoints copy. warpedPoints is the same array as meshPoints, so brush edits show up in the
 * next drawBitmapMesh. onDraw scales and centres the bitmap to the view and stores that scale and
 * offset, which onTouchEvent uses to map touches back into bitmap pixels, while push and pull
 * animate a green circle marking the brush area.
 */
package com.torlarex.Man.Hair.Mustache.Style.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.torlarex.Man.Hair.Mustache.Style.activityes.OptionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertex data is a flat array of x,y pairs stored row by row, so on the square grid the
 * constructors build, vertex (col, row) starts at row * rowStride + col * 2.
 */
public class WarpView extends View {

    private Paint clearPaint;
    private Paint gridPaint;
    private int vertexCount;
    private int meshSize;
    private int gridWidth;
    private int gridHeight;
    /**
     * Floats per mesh row, (gridWidth + 1) points times 2 coordinates when gridHeight equals
     * gridWidth; 100 cells give 202.
     */
    private int rowStride;
    /**
     * Current vertex positions in bitmap pixels, passed straight to drawBitmapMesh.
     */
    private float[] meshPoints;
    /**
     * Undeformed positions, written by initMeshPoints and read only by restorePoints.
     */
    private float[] originalPoints;
    /**
     * Null until initMeshPoints runs, and every brush returns early while it is null.
     */
    private float[] warpedPoints;
    private Bitmap sourceBitmap;
    private Matrix matrix;
    private int touchGridX, touchGridY;
    /**
     * Brush selector read by onTouchEvent: 0 pull, 1 push, 2 drag, 3 restore; any other value only
     * redraws.
     */
    private int mode;
    /**
     * Points of the current gesture, at most 10, used for drag velocity.
     */
    private List<PointF> touchHistory;
    private Bitmap warpBitmap;
    /**
     * Written by each on-screen drawWarp and inverted by onTouchEvent, so touches map correctly
     * only after a first draw.
     */
    private float offsetX, offsetY;
    private float scale;
    RectF bounds;

    private Paint circlePaint;
    float touchX;
    float touchY;
    /**
     * Circle radius in bitmap pixels, because the circle is drawn on a canvas that drawWarp has
     * already scaled.
     */
    int radius;
    /**
     * Divisor in initMeshPoints; it equals gridWidth, so the last column lands exactly on the
     * bitmap's right edge.
     */
    float cellSize = 0;
    float lastDelta = 0;

    public boolean showGrid;

    /**
     * Each constructor builds a square grid of contentWidth / 6 cells per side in drag mode: 600
     * gives 100 cells and 101 × 101 vertices, all left at zero until a bitmap arrives.
     */
    public WarpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupMesh(OptionActivity.contentWidth / 6, OptionActivity.contentWidth / 6, false, 2);
    }

    public WarpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMesh(OptionActivity.contentWidth / 6, OptionActivity.contentWidth / 6, false, 2);
    }

    public WarpView(Context context) {
        super(context);
        setupMesh(OptionActivity.contentWidth / 6, OptionActivity.contentWidth / 6, false, 2);
    }

    /**
     * Replaces all mesh state and sizes the arrays. With wrap true, sourceBitmap must already be
     * set, because initMeshPoints reads its size.
     */
    public void setupMesh(int gridSizeX, int gridSizeY, boolean wrap,
                          int mode) {
        this.cellSize = gridSizeX;
        meshPoints = null;
        originalPoints = null;
        warpedPoints = null;
        touchHistory = null;
        matrix = null;
        bounds = null;

        this.gridWidth = gridSizeX;
        this.gridHeight = gridSizeY;
        this.rowStride = gridWidth + 1 + (gridHeight + 1);
        this.meshSize = gridSizeX;
        this.vertexCount = (gridWidth + 1) * (gridHeight + 1);
        this.mode = mode;
        this.showGrid = false;


        meshPoints = new float[vertexCount * 2];
        originalPoints = new float[vertexCount * 2];

        matrix = new Matrix();
        offsetX = 0;
        offsetY = 0;

        bounds = new RectF();
        touchHistory = new ArrayList<PointF>();
        touchGridX = -9999;
        if (wrap) {
            initMeshPoints();
        }
    }

    /**
     * Copies the picture into a mutable ARGB_8888 bitmap, then rebuilds the paints and resets the
     * mesh to the undeformed grid. A null argument is ignored and the previous picture stays.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void setWarpBitmap(Bitmap warpBitmap) {
        if (warpBitmap != null) {
            sourceBitmap = warpBitmap
                    .copy(android.graphics.Bitmap.Config.ARGB_8888, true);
            // drawWarp(canvas, true) draws the warped picture into this bitmap of the same size.
            this.warpBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            warpBitmap.setHasAlpha(true);
            initPaints();
        }
    }

    public Bitmap getWarpBitmap() {
        return warpBitmap;
    }


    /**
     * Creates the three paints and then resets every vertex, so any call here throws away the
     * current warp.
     */
    private void initPaints() {
        setFocusable(true);
        gridPaint = new Paint();
        gridPaint.setColor(Color.BLACK);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        circlePaint = new Paint();
        circlePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.GREEN);
        circlePaint.setAntiAlias(true);
        initMeshPoints();

    }

    /**
     * Spreads vertices evenly over the bitmap: with a 600 × 800 bitmap and 100 cells, vertex (50,
     * 25) sits at (300, 200). Both loops run to gridWidth, which fills the arrays because the
     * constructors pass equal width and height.
     */
    private void initMeshPoints() {
        float bitmapWidth = sourceBitmap.getWidth();
        float bitmapHeight = sourceBitmap.getHeight();

        int index = 0;
        for (int y = 0; y <= gridWidth; y++) {
            float fy = bitmapHeight * y / (cellSize);
            for (int x = 0; x <= gridWidth; x++) {
                float fx = bitmapWidth * x / (cellSize);
                setPoint(meshPoints, index, fx, fy);
                setPoint(originalPoints, index, fx, fy);
                index += 1;
                // From here on, writes through warpedPoints are writes to meshPoints.
                warpedPoints = meshPoints;
            }
        }
    }

    /**
     * Undoes every deformation by recomputing the grid, then redraws; a bitmap must be set first,
     * since initMeshPoints reads its size.
     */
    public void refresh() {
        initPaints();
        invalidate();
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Point n occupies floats 2n and 2n + 1.
     */
    private static void setPoint(float[] dst, int index, float x, float y) {
        index *= 2;
        dst[index + 0] = x;
        dst[index + 1] = y;
    }

    /**
     * Does nothing until setWarpBitmap has run, because clearPaint is only created there.
     */
    public void drawWarp(Canvas canvas, boolean savebitmap) {
        if (sourceBitmap == null || sourceBitmap.isRecycled()
                || clearPaint == null) {
            return;
        }

        if (savebitmap) {
            // For saving, the mesh is drawn unscaled, in bitmap pixels, into the mutable warpBitmap
            // that setWarpBitmap made.
            Canvas bitmapCanvas = new Canvas(warpBitmap);
            bitmapCanvas.drawBitmapMesh(sourceBitmap, gridWidth, gridWidth,
                    meshPoints, 0, null, 0, null);
        } else {
            // Scale the bitmap to the view and center it.
            int A_WIDTH = this.getWidth();
            int A_HEIGHT = this.getHeight();
            int B_WIDTH = sourceBitmap.getWidth();
            int B_HEIGHT = sourceBitmap.getHeight();
            // Fits the longer view side to the longer bitmap side. A 1080 × 1920 view and a 600 ×
            // 800 bitmap give scale 2.4 and offsets (-180, 0), so the picture can overflow the
            // view on the other axis.
            scale = (float) Math.max(A_WIDTH, A_HEIGHT)
                    / Math.max(B_WIDTH, B_HEIGHT);
            offsetX = (A_WIDTH - (B_WIDTH * scale)) / 2;
            offsetY = (A_HEIGHT - (B_HEIGHT * scale)) / 2;

            Log.d("skia", "mdx = " + offsetX + "mdy = " + offsetY);
            Matrix tempMat = new Matrix();
            tempMat.postScale(scale, scale);
            tempMat.postTranslate(offsetX, offsetY);
            // The concatenated matrix stays on the canvas, so the grid drawn here and the circle
            // drawn later by onDraw also use bitmap coordinates.
            canvas.concat(tempMat);

            canvas.drawBitmapMesh(sourceBitmap, gridWidth, gridWidth,
                    meshPoints, 0, null, 0, null);

            Matrix inverse = new Matrix(tempMat);
            inverse.invert(inverse);
            if (showGrid) {
                // Grid lines are drawn for rows of gridWidth + 1 points, rowStride floats each.
                int index = 0;
                for (int i = 1; index < meshPoints.length - 2; i++, index += 2) {

                    // Skips every i that is a multiple of gridWidth + 1, the last point of a row,
                    // so no segment joins one row's end to the next row's start.
                    if (i % (gridWidth + 1) != 0)
                        canvas.drawLine(meshPoints[index + 0],
                                meshPoints[index + 1], meshPoints[index + 2],
                                meshPoints[index + 3], gridPaint);
                }
                index = 0;
                // index + rowStride is the same column one row down, and the bound keeps that
                // neighbour inside the array.
                for (int i = 1; index < meshPoints.length - (rowStride + 1); i++, index += 2) {
                    if (i % (gridWidth + 1) != 0) {
                        canvas.drawLine(meshPoints[index + 0],
                                meshPoints[index + 1], meshPoints[index + rowStride],
                                meshPoints[index + rowStride + 1], gridPaint);
                    }
                }

                canvas.drawPoints(meshPoints, gridPaint);
            }
        }



    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawWarp(canvas, false);
        // While the circle shows, invalidating here redraws every frame until a listener hides it.
        if (circleVisible) {
            canvas.drawCircle(touchX, touchY, radius, circlePaint);
            invalidate();
        }

    }

    public boolean circleVisible = false;

    /**
     * Grows the radius from 0 to contentWidth / 12 over 500 ms. That equals the brushes' influence
     * radius gridWidth / 2, so the circle ends at the edge of the affected area, centred on touchX
     * and touchY set just before the call.
     */
    public void animateIn(float x, float y, Paint paint) {
        ValueAnimator va = ValueAnimator.ofInt(0, OptionActivity.contentWidth / 6 / 2);
        int mDuration = 500; //in millis
        va.setDuration(mDuration);
        va.addUpdateListener(new GrowUpdateListener());
        va.addListener(new GrowListener());
        va.start();
    }

    /**
     * The same circle in reverse, shrinking from the influence radius to 0.
     */
    public void animateOut(float x, float y, Paint paint) {
        ValueAnimator va = ValueAnimator.ofInt(OptionActivity.contentWidth / 6 / 2, 0);
        int mDuration = 500; //in millis
        va.setDuration(mDuration);
        va.addUpdateListener(new ShrinkUpdateListener());
        va.addListener(new ShrinkListener());
        va.start();
    }

    /**
     * Moves each interior vertex toward (fx, fy) by 5% of its offset times a falloff that is 1 at
     * the touch and 0 at gridWidth / 2. With radius 50, a vertex 25 px away moves 0.5 × 0.05 × 25
     * = 0.625 px per event.
     */
    private void pullPoints(float fx, float fy) {
        if (warpedPoints == null) {
            return;
        }

        float[] points = warpedPoints;
        // Starting at rowStride and stopping before rowStride * gridWidth skips the first and last
        // rows. The modulo test skips column 0 and the last column's x at gridWidth + gridHeight,
        // which is 2 × gridWidth on a square grid, so border vertices stay pinned to the bitmap
        // edges.
        for (int index = rowStride; index < rowStride * gridWidth; index += 2) {
            if (index % rowStride == 0
                    || index % rowStride == gridWidth + gridHeight) {
                continue;
            }

            float x = points[index + 0];
            float y = points[index + 1];
            float dx = fx - x;
            float dy = fy - y;
            float dd = dx * dx + dy * dy;
            double d = Math.sqrt(dd);

            float influenceRadius = (gridWidth / 2);
            float pct = (float) (1.0 - (d / influenceRadius));
            // Vertices beyond the influence radius would get a negative factor; clamping leaves
            // them still.
            if (pct < 0) {
                pct = 0;
            }

            pct *= 0.05f;
            warpedPoints[index + 0] = x + dx * pct;
            warpedPoints[index + 1] = y + dy * pct;
            lastDelta = dx * pct;
        }
    }

    /**
     * Mirror of pullPoints: subtracting the same damped step moves vertices away from the touch.
     */
    private void pushPoints(float fx, float fy) {
        if (warpedPoints == null) {
            return;
        }

        float[] points = warpedPoints;
        for (int index = rowStride; index < rowStride * gridWidth; index += 2) {
            if (index % rowStride == 0
                    || index % rowStride == gridWidth + gridHeight) {
                continue;
            }

            float x = points[index + 0];
            float y = points[index + 1];
            float dx = fx - x;
            float dy = fy - y;
            float dd = dx * dx + dy * dy;
            double d = Math.sqrt(dd);

            float influenceRadius = (gridWidth / 2);
            float pct = (float) (1.0 - (d / influenceRadius));
            if (pct < 0) {
                pct = 0;
            }

            pct *= 0.05f;
            warpedPoints[index + 0] = x - (lastDelta = dx * pct);
            warpedPoints[index + 1] = y - dy * pct;
        }
    }

    /**
     * Pulls vertices back toward originalPoints by the falloff alone, without the 5% damping. A
     * vertex under the finger is fully restored, and one 10 px away with radius 50 closes 80% of
     * its gap.
     */
    private void restorePoints(float fx, float fy) {
        if (warpedPoints == null) {
            return;
        }

        float[] points = warpedPoints;

        for (int index = rowStride; index < rowStride * gridWidth; index += 2) {
            if (index % rowStride == 0
                    || index % rowStride == gridWidth + gridHeight) {
                continue;
            }

            float hereX = points[index + 0];
            float hereY = points[index + 1];
            float restoreX = originalPoints[index + 0] - hereX;
            float restoreY = originalPoints[index + 1] - hereY;
            float dx = fx - hereX;
            float dy = fy - hereY;
            float dd = dx * dx + dy * dy;
            double d = Math.sqrt(dd);

            float influenceRadius = (gridWidth / 2);
            float pct = (float) (1.0 - (d / influenceRadius));
            if (pct < 0) {
                pct = 0;
            }

            warpedPoints[index + 0] = hereX + restoreX * pct;
            warpedPoints[index + 1] = hereY + restoreY * pct;
        }
    }

    /**
     * Shifts nearby vertices along the finger's recent motion, scaled by a half-strength falloff.
     */
    private void dragPoints(float fx, float fy) {
        if (warpedPoints == null) {
            return;
        }

        // Keep a history of previous touch events to compute an average
        // velocity. Just taking the difference between our current point
        // and the last is too noisy.
        PointF ourPoint = new PointF(fx, fy);
        touchHistory.add(ourPoint);
        if (touchHistory.size() > 10) {
            touchHistory.remove(0);
        }
        // The first event of a gesture only records its point, since there is no step to average
        // yet.
        if (touchHistory.size() < 2) {
            return;
        }

        // Compute average velocity.
        float dx = 0, dy = 0;
        PointF prev = touchHistory.get(0);
        // The summed steps reduce to the last point minus the first, divided by the number of
        // stored points: x at 0, 4, 8 gives dx = 8 / 3 ≈ 2.67.
        for (int i = 1; i < touchHistory.size(); ++i) {
            PointF cur = touchHistory.get(i);
            dx += cur.x - prev.x;
            dy += cur.y - prev.y;
            prev = cur;
        }
        dx /= touchHistory.size();
        dy /= touchHistory.size();

        float[] points = warpedPoints;
        for (int index = rowStride; index < rowStride * gridWidth; index += 2) {
            if (index % rowStride == 0
                    || index % rowStride == gridWidth + gridHeight) {
                continue;
            }

            float x = points[index + 0];
            float y = points[index + 1];
            float distX = fx - x;
            float distY = fy - y;
            float dd = distX * distX + distY * distY;
            double d = Math.sqrt(dd);

            float influenceRadius = (gridWidth / 2);
            float strength = (float) (1.0 - (d / influenceRadius));
            if (strength < 0) {
                strength = 0;
            }

            strength *= 0.5f;
            warpedPoints[index + 0] = x + dx * strength;
            warpedPoints[index + 1] = y + dy * strength;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Starting a gesture clears the history, so drag velocity never mixes in the previous
        // stroke.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchHistory.clear();
        }
        float fx = event.getX();
        float fy = event.getY();
        float[] newpoint = new float[2];
        // Undoes drawWarp's scale and centring to get bitmap pixels: with scale 2.4 and offset
        // -180, a touch at x 540 maps to (540 + 180) / 2.4 = 300.
        newpoint[0] = fx / scale - offsetX / scale;
        newpoint[1] = fy / scale - offsetY / scale;
        // matrix is only ever the identity created in setupMesh, so this leaves the point
        // unchanged.
        matrix.mapPoints(newpoint);

        touchGridY = (int) newpoint[1];
        touchGridX = (int) newpoint[0];

        touchX = newpoint[0];
        touchY = newpoint[1];


        // Every delivered event (down, move, up) applies one brush step, and push and pull restart
        // the circle animation each time.
        if (mode == 1) {
            animateIn(touchX, touchY, circlePaint);
            pushPoints(newpoint[0], newpoint[1]);
        }
        if (mode == 0) {
            animateOut(touchX, touchY, circlePaint);
            pullPoints(newpoint[0], newpoint[1]);
        }
        if (mode == 2) {
            dragPoints(newpoint[0], newpoint[1]);
            circleVisible = false;
        }

        if (mode == 3) {
            restorePoints(newpoint[0], newpoint[1]);
            circleVisible = false;
        }
        invalidate();
        // Returning true keeps the gesture's move and up events coming to this view.
        return true;
    }

    /**
     * Shows the circle while the grow animation runs and hides it on end, cancel or repeat.
     */
    class GrowListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationEnd(Animator animation) {
            circleVisible = false;
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            circleVisible = false;
            invalidate();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            circleVisible = true;
            invalidate();
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
            circleVisible = false;
            invalidate();
        }

    }

    /**
     * Copies each animated integer into radius and requests a redraw, so the circle resizes every
     * frame.
     */
    class GrowUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            radius = (Integer) animation.getAnimatedValue();
            circleVisible = true;
            invalidate();
        }

    }

    /**
     * Same show-and-hide handling as GrowListener, for the shrinking circle.
     */
    class ShrinkListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationEnd(Animator animation) {
            circleVisible = false;
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            circleVisible = false;
            invalidate();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            circleVisible = true;
            invalidate();
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
            circleVisible = false;
            invalidate();
        }

    }

    /**
     * Feeds the shrinking radius into the circle on each frame.
     */
    class ShrinkUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            radius = (Integer) animation.getAnimatedValue();
            circleVisible = true;
            invalidate();

        }

    }

}
