/*
 * Lets the user erase and restore parts of a saved photo, then saves the result and hands off to
 * EditingActivity. The activity loads the bitmap from ImageStore, places an EraserView in the
 * drawing container and wires the toolbar buttons and two seek bars to it. EraserView keeps an
 * off-screen mask bitmap drawn through imageMatrix: erase strokes clear mask pixels, repair
 * strokes paint the base bitmap back, and zoom mode turns touches into pan, pinch-scale and
 * rotate. Finished strokes go into the activity's undo list, and undo or redo rebuilds the mask by
 * replaying that list over the base bitmap.
 */
package com.torlarex.Man.Hair.Mustache.Style.activityes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.imaging.AdManager;
import com.torlarex.Man.Hair.Mustache.Style.imaging.ImageStore;
import com.torlarex.Man.Hair.Mustache.Style.model.PathStroke;

import java.util.ArrayList;

/**
 * Owns the toolbar state and both stroke histories; the inner EraserView reads and writes those
 * histories through its activity reference.
 */
public class ErasImageActivity extends AppCompatActivity {
    private Bitmap sourceBitmap;
    /**
     * Holds the most recently created instance, set in onCreate and cleared in onDestroy.
     */
    public static Activity instance;
    /**
     * Shown while the apply step saves the capture, and hidden again just before EditingActivity
     * starts.
     */
    LottieAnimationView lottieView;
    /**
     * Its drawing cache is what Apply copies and saves, so the saved image is whatever this layout
     * shows at that moment.
     */
    RelativeLayout captureLayout;
    RelativeLayout drawingContainer;
    EraserView eraserView;
    private LinearLayout eraseButton;
    private LinearLayout redoButton;
    private LinearLayout repairButton;
    private LinearLayout undoButton;
    private LinearLayout zoomButton;
    private ImageView eraseIcon;
    private TextView eraseLabel;
    private ImageView redoIcon;
    private TextView redoLabel;
    private ImageView repairIcon;
    private TextView repairLabel;
    private ImageView undoIcon;
    private TextView undoLabel;
    private ImageView zoomIcon;
    private TextView zoomLabel;
    private SeekBar sizeSeekBar;
    private SeekBar opacitySeekBar;
    /**
     * Used as a stack whose last element is the newest finished stroke; redrawPaths replays it in
     * order, oldest first, onto a fresh copy of the base bitmap.
     */
    ArrayList<PathStroke> undoHistory = new ArrayList<>();
    /**
     * Receives strokes popped by undo; it is emptied whenever a new erase or repair stroke begins,
     * so redo only works directly after undo.
     */
    ArrayList<PathStroke> redoHistory = new ArrayList<>();

    /**
     * The order matters: bindViews must run before setupToolListeners, because bindViews sets the
     * seek bars' starting progress before any listener exists, so those values never reach the
     * EraserView through the listeners.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_eraser);
        instance = this;
        bindViews();
        setupToolListeners();
        setupApplyButton();
        AdManager.getInstance().showRandomly(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Back simply finishes the activity; Apply starts the save-and-continue sequence.
     */
    public void setupApplyButton() {
        ImageView applyButton = (ImageView) findViewById(R.id.tv_applay);
        TextView title = (TextView) findViewById(R.id.tv_tital);
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErasImageActivity.this.finish();
            }
        });
        title.setText("Eraser");
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to zoom mode stops onDraw from drawing the cursor circle and thumb
                // image over the picture before the layout is captured.
                ErasImageActivity.this.eraserView.setZoomMode();
                ErasImageActivity.this.lottieView.setVisibility(View.VISIBLE);
                captureLayout.setDrawingCacheEnabled(true);
                new SaveImageTask().execute(new String[0]);
            }
        });
    }

    /**
     * Every tool button follows the same pattern: clear all highlights, highlight itself, change
     * the EraserView mode, then recompute inverseMatrix if the view is now in a drawing mode. The
     * inverse maps view touch coordinates into mask-bitmap coordinates, and it must be refreshed
     * because zoom-mode gestures change imageMatrix.
     */
    private void setupToolListeners() {
        this.eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                eraseIcon.setImageResource(R.drawable.icm_erasers_sel);
                eraseLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_amber));
                eraserView.setEraseMode();
                // Skipped in zoom mode and when no mask was created, in which case there is
                // nothing to draw strokes onto.
                if (eraserView.isErasing() && !(eraserView.maskBitmap == null)) {
                    eraserView.imageMatrix.invert(eraserView.inverseMatrix);
                }
            }
        });
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                undoIcon.setImageResource(R.drawable.tool_restore_off_sel);
                undoLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_amber));
                // Undo keeps the view in whatever drawing mode it was already in; only the
                // highlighted button changes.
                eraserView.undo();

                if (eraserView.isErasing() && !(eraserView.maskBitmap == null)) {
                    eraserView.imageMatrix.invert(eraserView.inverseMatrix);
                }
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                redoIcon.setImageResource(R.drawable.icm_redo_sel);
                redoLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_amber));
                eraserView.redo();
                if (eraserView.isErasing() && !(eraserView.maskBitmap == null)) {
                    eraserView.imageMatrix.invert(eraserView.inverseMatrix);
                }
            }
        });
        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                repairIcon.setImageResource(R.drawable.icm_repair_sel);
                repairLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_amber));
                eraserView.setRepairMode();
                if (eraserView.isErasing() && !(eraserView.maskBitmap == null)) {
                    eraserView.imageMatrix.invert(eraserView.inverseMatrix);
                }
            }
        });
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToolIcons();
                zoomIcon.setImageResource(R.drawable.tool_push_off_sel);
                zoomLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_amber));
                eraserView.setZoomMode();
                if (eraserView.isErasing() && !(eraserView.maskBitmap == null)) {
                    eraserView.imageMatrix.invert(eraserView.inverseMatrix);
                }
            }
        });
        this.sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only values above 25 change the brush. For example, progress 60 sets stroke
                // width 60 and brushRadius 30, while dragging back to 20 leaves the brush at its
                // last size above 25.
                if (progress > 25) {
                    eraserView.erasePaint.setStrokeWidth((float) progress);
                    eraserView.brushRadius = (1.0f * ((float) progress)) / 2.0f;
                }
                eraserView.invalidate();
            }
        });
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sets how far above the finger the stroke point and cursor sit: progress 70 gives
                // 140 pixels, which matches the EraserView default.
                eraserView.cursorOffset = progress * 2;
                eraserView.invalidate();
            }
        });
    }


    /**
     * Builds the view hierarchy and the EraserView; if anything inside the try fails, the
     * exception is swallowed and the screen is left without an eraser view.
     */
    private void bindViews() {
        sourceBitmap = new ImageStore(getApplicationContext()).loadBitmapFromPath(ImageStore.savedPath);

        this.lottieView = (LottieAnimationView) findViewById(R.id.lottieAnimationView);
        captureLayout = (RelativeLayout) findViewById(R.id.rl_capture);
        this.eraseButton = (LinearLayout) findViewById(R.id.imgErase);
        this.redoButton = (LinearLayout) findViewById(R.id.redo);
        this.undoButton = (LinearLayout) findViewById(R.id.undo);
        this.repairButton = (LinearLayout) findViewById(R.id.imgRepair);
        this.zoomButton = (LinearLayout) findViewById(R.id.imgZoom);
        this.eraseIcon = (ImageView) findViewById(R.id.image_erase);
        this.redoIcon = (ImageView) findViewById(R.id.image_redo);
        this.undoIcon = (ImageView) findViewById(R.id.image_undo);
        this.repairIcon = (ImageView) findViewById(R.id.image_repair);
        this.zoomIcon = (ImageView) findViewById(R.id.image_zoom);
        this.eraseLabel = (TextView) findViewById(R.id.txt_erase);
        this.redoLabel = (TextView) findViewById(R.id.txt_redo);
        this.undoLabel = (TextView) findViewById(R.id.txt_undo);
        this.repairLabel = (TextView) findViewById(R.id.txt_repair);
        this.zoomLabel = (TextView) findViewById(R.id.txt_zoom);
        this.sizeSeekBar = (SeekBar) findViewById(R.id.seek1);
        this.opacitySeekBar = (SeekBar) findViewById(R.id.seek2);
        // These calls happen before setupToolListeners, so they only position the thumbs and do
        // not change the brush or offset.
        this.sizeSeekBar.setProgress(25);
        this.opacitySeekBar.setProgress(70);
        drawingContainer = (RelativeLayout) findViewById(R.id.ln1);
        try {
            eraserView = new EraserView(this,getApplicationContext(), sourceBitmap);
            drawingContainer.addView(eraserView);
            resetToolIcons();
            zoomIcon.setImageResource(R.drawable.tool_push_off_sel);
            zoomLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_amber));
            eraserView.setZoomMode();
            // At this point the view has not been laid out, so viewWidth and viewHeight are still
            // 0; onSizeChanged calls setBitmap again once the real size is known.
            eraserView.setBitmap(sourceBitmap);
        } catch (Exception e) {
        }
    }


    /**
     * Puts all five tools back to their unselected icon and label colour; each click handler then
     * highlights only its own tool.
     */
    public void resetToolIcons() {
        Log.d("TAG", "setColor: "+eraseIcon);
        this.eraseIcon.setImageResource(R.drawable.icm_erasers);
        this.repairIcon.setImageResource(R.drawable.icm_repair);
        this.redoIcon.setImageResource(R.drawable.icm_redo);
        this.undoIcon.setImageResource(R.drawable.tool_restore_off);
        this.zoomIcon.setImageResource(R.drawable.tool_push_off);
        this.eraseLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_amber2));
        this.undoLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_amber2));
        this.redoLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_amber2));
        this.zoomLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_amber2));
        this.repairLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_amber2));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 212 is the request code used when starting EditingActivity. The returned "prth" extra is
        // passed on to this activity's caller.
        if (resultCode == RESULT_OK && requestCode == 212 && data != null) {
            String imagePath = data.getStringExtra("prth");
            Intent intent = new Intent();
            intent.putExtra("prth", imagePath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Runs in three steps: the capture is copied in onPreExecute, saved in doInBackground, and
     * onPostExecute waits one second before opening EditingActivity.
     */
    private class SaveImageTask extends AsyncTask {
        Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            // Copied on the UI thread; the background step only writes the copy.
            bitmap = Bitmap.createBitmap(captureLayout.getDrawingCache());
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveDrawing((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {

            openEditingAfterDelay((String) result);
        }


        /**
         * The file-name argument is ignored; ImageStore decides where the image is written, and
         * the returned string serves only as the non-null result handed to onPostExecute.
         */
        protected String saveDrawing(String... fileName) {
            new ImageStore(getApplicationContext()).saveProfileImage(getApplicationContext(), bitmap);
            return "Executed";
        }

        /**
         * The path argument is not used; after 1000 ms the loading animation is hidden and
         * EditingActivity starts with request code 212, which onActivityResult checks.
         */
        protected void openEditingAfterDelay(String currentPhotoPath) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lottieView.setVisibility(View.GONE);
                    startActivityForResult(new Intent(getApplicationContext(), EditingActivity.class), 212);
                }
            }, 1000);
        }
    }

    /**
     * Draws the mask bitmap through imageMatrix and, while a drawing mode is on, a cursor offset
     * above the finger. In drawing modes touches build strokePath in view coordinates, which
     * onDraw paints onto the mask through inverseMatrix; in zoom mode touches change imageMatrix
     * instead.
     */
    public class EraserView extends View {
        private int viewWidth;
        private int viewHeight;
        private Bitmap sourceBitmap;
        private Bitmap baseBitmap;
        /**
         * Off-screen copy of the base bitmap at its own pixel size; every erase and repair stroke
         * changes this bitmap and never the base bitmap.
         */
        public Bitmap maskBitmap;
        private Shader shader;
        private Bitmap thumbBitmap;
        /**
         * Maps mask-bitmap pixels to view coordinates; inverseMatrix must be kept as its inverse
         * for strokes to land under the cursor.
         */
        public Matrix imageMatrix;
        /**
         * Snapshot of imageMatrix taken when a gesture starts; every move rebuilds imageMatrix
         * from it, so transforms do not pile up from one event to the next.
         */
        public Matrix savedMatrix;
        private Matrix thumbMatrix;
        public Context context;
        Paint erasePaint;
        Paint cursorPaint;
        Path strokePath;
        /**
         * Draws into maskBitmap; strokes are drawn on it with inverseMatrix, and redrawPaths gives
         * it the matrix stored with each stroke.
         */
        Canvas canvas;
        Matrix inverseMatrix;
        boolean erasing;
        /**
         * 1 after a one-finger down in zoom mode, 2 after a second finger lands at least 10 pixels
         * away; only 2 enables pinch scaling.
         */
        int touchMode;
        PointF startPoint;
        PointF midPoint;
        float initialSpan;
        /**
         * Stays null until the first second-finger touch in zoom mode, after which it is never
         * cleared; while it is non-null a two-finger move also rotates.
         */
        float[] touchCoords;
        float initialAngle;
        float currentAngle;
        /**
         * Vertical distance, in pixels, between the finger and the point where strokes are drawn
         * and the cursor is shown.
         */
        int cursorOffset;
        float brushRadius;
        float cursorScale;
        float touchX;
        float touchY;
        float drawX;
        float drawY;
        private float lastX;
        private float lastY;
        final ErasImageActivity activity;

        public boolean isErasing() {
            return this.erasing;
        }

        public void setZoomMode() {
            setToggle(false);
        }

        /**
         * Draws the original pixels back: the shader samples the base bitmap, and with its local
         * matrix set to imageMatrix and the stroke drawn through inverseMatrix, the two cancel so
         * base pixels line up with the same mask pixels. A null xfermode and opaque white colour
         * make the stroke paint normally instead of clearing.
         */
        public void setRepairMode() {
            setToggle(true);
            this.shader = new BitmapShader(this.baseBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.shader.setLocalMatrix(new Matrix(this.imageMatrix));
            this.erasePaint.setShader(this.shader);
            this.erasePaint.setColor(Color.WHITE);
            this.erasePaint.setXfermode(null);
        }

        /**
         * Moves the newest stroke to the redo list and rebuilds the mask. For example, with three
         * strokes recorded, undo leaves two to replay and one waiting for redo; on an empty list
         * nothing happens.
         */
        public void undo() {
            if (!activity.undoHistory.isEmpty()) {
                activity.redoHistory.add(activity.undoHistory.remove(activity.undoHistory.size() - 1));
                redrawPaths();
                invalidate();
            }
        }

        public void redo() {
            if (!activity.redoHistory.isEmpty()) {
                activity.undoHistory.add(activity.redoHistory.remove(activity.redoHistory.size() - 1));
                redrawPaths();
                invalidate();
            }
        }

        public void setToggle(boolean erasing) {
            this.erasing = erasing;
            invalidate();
        }

        /**
         * The CLEAR mode makes the stroke set mask pixels to fully transparent, whatever the paint
         * colour is.
         */
        public void setEraseMode() {
            setToggle(true);
            this.erasePaint.setColor(Color.TRANSPARENT);
            this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.erasePaint.setShader(null);
        }

        /**
         * The identity matrix is set first so the clear and the base bitmap cover the whole mask
         * 1:1; each stroke then uses the matrix and paint stored with it rather than the current
         * ones.
         */
        public void redrawPaths() {
            this.canvas.setMatrix(new Matrix());
            this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            this.canvas.drawBitmap(this.baseBitmap, 0.0f, 0.0f, null);
            for (PathStroke stroke : activity.undoHistory) {
                this.canvas.setMatrix(stroke.getMatrix());
                this.canvas.drawPath(stroke.getPath(), stroke.getPaint());
            }
        }

        /**
         * Starts in a drawing mode with a 25-pixel brush radius (stroke width 50) and a 140-pixel
         * cursor offset; the touch position starts at (50, 100) so a cursor can be drawn before
         * the first touch.
         */
        public EraserView(final ErasImageActivity activity, Context context, Bitmap bitmap) {
            super(context);
            this.activity=activity;

            this.erasing = true;
            this.context = context;
            this.imageMatrix = new Matrix();
            this.savedMatrix = new Matrix();
            this.touchMode = 0;
            this.startPoint = new PointF();
            this.midPoint = new PointF();
            this.initialSpan = 1.0f;
            this.touchCoords = null;
            this.initialAngle = 0.0f;
            this.currentAngle = 0.0f;
            this.cursorOffset = 140;
            this.brushRadius = 25.0f;
            this.sourceBitmap = bitmap;
            this.cursorScale = 0.0f;
            this.touchX = 50.0f;
            this.touchY = 100.0f;
            this.erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.erasePaint.setStyle(Paint.Style.STROKE);
            this.erasePaint.setColor(ContextCompat.getColor(ErasImageActivity.this.getApplicationContext(), R.color.color_eraser1));
            this.erasePaint.setDither(true);
            this.erasePaint.setStrokeJoin(Paint.Join.ROUND);
            this.erasePaint.setStrokeWidth(this.brushRadius * 2.0f);
            this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.cursorPaint.setStyle(Paint.Style.FILL);
            this.cursorPaint.setStrokeWidth(5.0f);
            this.cursorPaint.setColor(ContextCompat.getColor(ErasImageActivity.this.getApplicationContext(), R.color.color_eraser1));
            this.strokePath = new Path();
            this.thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eraser_thumb);
            this.thumbMatrix = new Matrix();
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            this.viewWidth = width;
            this.viewHeight = height;
            setBitmap(this.sourceBitmap);

        }

        /**
         * Fits the image to the view with the larger of the two scale ratios. For example, view
         * 1080x1500 and bitmap 540x1000 give 2.0 and 1.5, so 2.0 is used and the image overflows
         * vertically. A null bitmap throws inside the try, the exception is swallowed, and the
         * histories are still cleared.
         */
        private void setBitmap(Bitmap bitmap) {
            try {
                this.baseBitmap = bitmap;
                this.maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                float scaleX=viewWidth*1.0f/(bitmap.getWidth()*1.0f);
                float scaleXY= viewHeight*1.0f/(bitmap.getHeight()*1.0f);
                // Use the larger of the two scale factors so the image fills the view
                if (!(scaleX > scaleXY)) {
                    scaleX = scaleXY;
                }
                this.imageMatrix.setScale(scaleX, scaleX);
                this.canvas = new Canvas(this.maskBitmap);
                this.inverseMatrix = new Matrix();
                this.imageMatrix.invert(this.inverseMatrix);
                this.canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                this.shader.setLocalMatrix(new Matrix(this.imageMatrix));
            } catch (Exception e) {
            }
            this.activity.undoHistory.clear();
            this.activity.redoHistory.clear();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas viewCanvas) {
            super.onDraw(viewCanvas);
            if (this.maskBitmap != null) {
                viewCanvas.drawBitmap(this.maskBitmap, this.imageMatrix, null);
                if (this.erasing) {
                    this.drawX = this.touchX;
                    this.drawY = this.touchY - ((float) this.cursorOffset);
                    // Scales the thumb so its width equals the brush diameter. For example, radius
                    // 25 and a 100-pixel-wide thumb give 0.5, and the thumb is moved to (drawX -
                    // 25, drawY - 25).
                    this.cursorScale = (this.brushRadius * 2.0f) / (((float) this.thumbBitmap.getWidth()) * 1.0f);
                    this.thumbMatrix.setScale(this.cursorScale, this.cursorScale);
                    this.thumbMatrix.postTranslate(this.drawX - this.brushRadius, this.drawY - this.brushRadius);
                    viewCanvas.drawCircle(this.drawX, this.drawY, this.brushRadius, this.cursorPaint);
                    viewCanvas.drawBitmap(this.thumbBitmap, this.thumbMatrix, null);
                    // The finger marker radius comes from integer division: a 1080-pixel-wide view
                    // gives 27.
                    viewCanvas.drawCircle(this.touchX, this.touchY, (float) (this.viewWidth / 40), this.cursorPaint);
                    this.canvas.setMatrix(this.inverseMatrix);
                    this.canvas.drawPath(this.strokePath, this.erasePaint);
                    return;
                }
                return;
            }
            // Only reached when no mask exists; the "No image" text is drawn with the erase paint,
            // so its look depends on the current mode.
            this.erasePaint.setTextSize(50.0f);
            viewCanvas.drawText("No image", (float) (this.viewWidth / 4), (float) (this.viewHeight / 2), this.erasePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            this.touchX = event.getX();
            this.touchY = event.getY();
            float eventX = this.touchX;
            float eventY = this.touchY - ((float) this.cursorOffset);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    if (this.erasing) {
                        finishStroke();
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.erasing) {
                        continueStroke(eventX, eventY);
                        break;
                    } else if (!(this.touchMode == 1 || this.touchMode != 2)) {
                        float span = computeSpan(event);
                        Log.d("TAG", "onTouchEvent: "+span);
                        if (span > 10.0f) {
                            this.imageMatrix.set(this.savedMatrix);
                            float scale = span / this.initialSpan;
                            this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        }
                        if (this.touchCoords != null) {
                            this.currentAngle = computeAngle(event);
                            this.imageMatrix.postRotate(this.currentAngle - this.initialAngle, (float) (getMeasuredWidth() / 2), (float) (getMeasuredHeight() / 2));
                            break;
                        }
                    }
                    // One-finger pan, also reached by a pinch before any rotation has been set up;
                    // the offset is measured from the down point, e.g. down at (100, 100) and now
                    // at (130, 90) translates by (30, -10).
                    this.imageMatrix.set(this.savedMatrix);
                    this.imageMatrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (!this.erasing) {
                        this.savedMatrix.set(this.imageMatrix);
                        this.startPoint.set(event.getX(), event.getY());
                        this.touchMode = 1;
                        break;
                    } else {
                        // Starting a new stroke clears the redo list, so undone strokes cannot be
                        // brought back after new work.
                        if (!this.activity.redoHistory.isEmpty()) {
                            this.activity.redoHistory.clear();
                        }
                        startStroke(eventX, eventY);
                        break;
                    }
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A span of 10 pixels or less does not enter pinch mode, but the start angle
                    // is still recorded.
                    if (!this.erasing) {
                        this.initialSpan = computeSpan(event);
                        if (this.initialSpan > 10.0f) {
                            this.savedMatrix.set(this.imageMatrix);
                            computeMidpoint(this.midPoint, event);
                            this.touchMode = 2;
                        }
                        this.touchCoords = new float[4];
                        this.touchCoords[0] = event.getX(0);
                        this.touchCoords[1] = event.getX(1);
                        this.touchCoords[2] = event.getY(0);
                        this.touchCoords[3] = event.getY(1);
                        this.initialAngle = computeAngle(event);
                        break;
                    }
                    break;
            }
            invalidate();
            return true;
        }

        private void startStroke(float x, float y) {
            this.strokePath.reset();
            this.strokePath.moveTo(x, y);
            this.lastX = x;
            this.lastY = y;
        }

        /**
         * Movements under 4 pixels on both axes are ignored. Otherwise the curve uses the last
         * point as its control point and ends at the midpoint, e.g. last (10, 10) and new (20, 14)
         * curve to (15, 12).
         */
        private void continueStroke(float x, float y) {
            float dx = Math.abs(x - this.lastX);
            float dy = Math.abs(y - this.lastY);
            if (dx >= 4.0f || dy >= 4.0f) {
                this.strokePath.quadTo(this.lastX, this.lastY, (this.lastX + x) / 2.0f, (this.lastY + y) / 2.0f);
                this.lastX = x;
                this.lastY = y;
            }
        }

        /**
         * The closing line reaches the last recorded point, which the curves only approach through
         * midpoints. The stroke is stored with the current inverseMatrix and paint so redrawPaths
         * can replay it in the same place and mode.
         */
        private void finishStroke() {
            this.strokePath.lineTo(this.lastX, this.lastY);
            ErasImageActivity.this.undoHistory.add(new PathStroke(this.strokePath, this.inverseMatrix, this.erasePaint));
            this.strokePath.reset();
        }

         float lastAngle;

        /**
         * Gives the angle, in degrees, of the line from pointer 1 to pointer 0; pointers at (0, 0)
         * and (100, 100) give atan2(-100, -100), which is -135. If reading the second pointer
         * throws, the previous angle is returned.
         */
        private float computeAngle(MotionEvent event) {
            try {
                Log.d("TAG", "computeAngle: "+(float) Math.toDegrees(Math.atan2((double) (event.getY(0) - event.getY(1)), (double) (event.getX(0) - event.getX(1)))));
                lastAngle=(float) Math.toDegrees(Math.atan2((double) (event.getY(0) - event.getY(1)), (double) (event.getX(0) - event.getX(1))));
                return (float) Math.toDegrees(Math.atan2((double) (event.getY(0) - event.getY(1)), (double) (event.getX(0) - event.getX(1))));
            } catch (Exception e) {
                return lastAngle;
            }
        }

         float lastSpan;

        @SuppressLint("FloatMath")
        private float computeSpan(MotionEvent event) {

            try {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                Log.d("TAG", "computeSpan: "+Math.sqrt((double) ((x * x) + (y * y))));
                lastSpan=(float) Math.sqrt((double) ((x * x) + (y * y)));
                return (float) Math.sqrt((double) ((x * x) + (y * y)));
            }catch (Exception e){
                return lastSpan;}
        }

        /**
         * Averages the two pointer positions into the given point, e.g. (100, 200) and (300, 400)
         * give (200, 300).
         */
        private void computeMidpoint(PointF point, MotionEvent event) {
            point.set(event.getX(0) + event.getX(1), event.getY(0) + event.getY(1));
            point.set(point.x / 2.0f, point.y / 2.0f);
        }
    }
}
