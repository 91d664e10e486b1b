/*
 * Lets the user reshape the face image with a WarpView. Four tool buttons each choose a mode and
 * pass it to the warp view. Holding the compare strip swaps in the unwarped image, and the restore
 * button asks the warp view to refresh. onCreate sizes the canvas from the stored image file and
 * then posts the bitmap into both image views. Apply copies the warp view's drawing cache, saves
 * it through ImageStore on a background task and finishes with RESULT_OK; back finishes without
 * setting a result.
 */
package com.torlarex.Man.Hair.Mustache.Style.activityes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdView;
import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.imaging.AdManager;
import com.torlarex.Man.Hair.Mustache.Style.imaging.ImageStore;
import com.torlarex.Man.Hair.Mustache.Style.view.WarpView;

public class ReshapeActivity extends Activity implements View.OnClickListener {
    /**
     * Mode 2 is the move tool, matching the setMode(2) call and the move highlight applied in
     * onCreate, so the first screen and the warp view agree.
     */
    int currentMode = 2;
    ImageView originalImage;
    RelativeLayout canvasLayout;
    LinearLayout compareLayout;
    ImageView insideImage, outsideImage, eraseImage, moveImage;
    private WarpView warpView;
    public static int toolMode;
    LottieAnimationView loadingAnimation;

    /**
     * Parallel arrays: index i of toolImages and toolLabels belong to the same tool, in the order
     * inside, move, outside, erase, and highlightTool relies on this pairing.
     */
    private ImageView[] toolImages = new ImageView[4];
    private TextView[] toolLabels = new TextView[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reshape);

        originalImage = (ImageView) findViewById(R.id.image1);
        canvasLayout = (RelativeLayout) findViewById(R.id.lay_reltv);
        warpView = (WarpView) findViewById(R.id.signature_canvas);

        ImageStore store = new ImageStore(getApplicationContext());

        // Only this bitmap's width and height are used here; the pixels shown come from
        // MainActivity.faceBitmap in ApplyBitmapRunnable.
        Bitmap bitmap = store.loadBitmapFromPath(ImageStore.savedPath);

        // When nothing loads, the canvas keeps its layout size and neither view receives a bitmap.
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            canvasLayout.getLayoutParams().height = bitmap.getHeight();
            canvasLayout.getLayoutParams().width = bitmapWidth;
            // post runs the runnable later on the UI thread, after onCreate returns, so the bitmap
            // is set once the resized layout params have been requested.
            canvasLayout.post(new ApplyBitmapRunnable());
        }
        compareLayout = (LinearLayout) findViewById(R.id.compare);

        insideImage = (ImageView) findViewById(R.id.img_inside);
        moveImage = (ImageView) findViewById(R.id.img_move);
        outsideImage = (ImageView) findViewById(R.id.img_outside);
        eraseImage = (ImageView) findViewById(R.id.img_erase);
        loadingAnimation = findViewById(R.id.lottieAnimationView);

        ((LinearLayout) findViewById(R.id.lay_pull)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.lay_push)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.lay_erase)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.lay_move)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.btn_restore)).setOnClickListener(this);

        warpView.setMode(2);

        compareLayout.setOnTouchListener(new CompareTouchListener());
        toolImages[0] = findViewById(R.id.img_inside);
        toolImages[1] = findViewById(R.id.img_move);
        toolImages[2] = findViewById(R.id.img_outside);
        toolImages[3] = findViewById(R.id.img_erase);

        toolLabels[0] = findViewById(R.id.tv_inside);
        toolLabels[1] = findViewById(R.id.tv_move);
        toolLabels[2] = findViewById(R.id.tv_outside);
        toolLabels[3] = findViewById(R.id.tv_erase);

        // Needs the arrays filled just above. It is called with the image id because highlightTool
        // compares against toolImages ids, and the move icon is then swapped to its selected
        // drawable.
        highlightTool(R.id.img_move);
        moveImage.setImageResource(R.drawable.tool_move_off_sel);
        AdManager adManager = AdManager.getInstance();
        adManager.showRandomly(3);
        adManager.loadBanner((AdView) findViewById(R.id.adView));
        setupHeader();
    }

    @Override
    public void onClick(View view) {

        // Each tool case first resets every icon to its off drawable and then sets the chosen one,
        // so only one icon looks selected. Pull maps to mode 0, push to 1, move to 2 and erase to
        // 3, and the same value goes to both currentMode and the warp view. Restore leaves the
        // selection and mode unchanged.
        switch (view.getId()) {
            case R.id.lay_pull:
                resetToolIcons();
                insideImage.setImageResource(R.drawable.tool_pull_off_sel);
                highlightTool(R.id.img_inside);
                currentMode = 0;
                warpView.setMode(0);

                break;
            case R.id.lay_push:
                currentMode = 1;
                resetToolIcons();
                highlightTool(R.id.img_outside);
                outsideImage.setImageResource(R.drawable.tool_push_off_sel);

                warpView.setMode(1);

                break;
            case R.id.lay_erase:
                currentMode = 3;
                resetToolIcons();
                highlightTool(R.id.img_erase);
                warpView.setMode(3);
                eraseImage.setImageResource(R.drawable.tool_eraser_off_sel);
                break;
            case R.id.lay_move:
                currentMode = 2;
                resetToolIcons();
                highlightTool(R.id.img_move);
                moveImage.setImageResource(R.drawable.tool_move_off_sel);
                warpView.setMode(2);

                break;
            case R.id.btn_restore:
                warpView.refresh();
                break;
        }
    }

    /**
     * Posted from onCreate; sets the same MainActivity bitmap on the compare image and as the warp
     * source.
     */
    class ApplyBitmapRunnable implements Runnable {
        @Override
        public void run() {
            originalImage.setImageBitmap(MainActivity.faceBitmap);
            warpView.setWarpBitmap(MainActivity.faceBitmap);
        }
    }

    public void resetToolIcons() {

        insideImage.setImageResource(R.drawable.tool_pull_off);
        moveImage.setImageResource(R.drawable.tool_move_off);
        outsideImage.setImageResource(R.drawable.tool_push_off);
        eraseImage.setImageResource(R.drawable.tool_eraser_off);
    }

    public void setupHeader() {

        ImageView applyButton = (ImageView) findViewById(R.id.tv_applay);
        TextView title = (TextView) findViewById(R.id.tv_tital);
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setText("Shape");

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caching must be on before execute, because execute runs onPreExecute on this
                // thread straight away and that step reads getDrawingCache.
                loadingAnimation.setVisibility(View.VISIBLE);
                warpView.setDrawingCacheEnabled(true);
                SaveBitmapTask bitmapTask = new SaveBitmapTask();
                bitmapTask.execute(new String[0]);
            }
        });
    }

    /**
     * onPreExecute runs on the UI thread, saveBitmap in the background, then onSaveFinished on the
     * UI thread with the returned string, which is only a marker.
     */
    private class SaveBitmapTask extends AsyncTask {
        Bitmap result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copied on the UI thread; the background step only writes the copy.
            result = Bitmap.createBitmap(warpView.getDrawingCache());
            warpView.setDrawingCacheEnabled(false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because execute is given a String array; its contents are never read.
            return saveBitmap((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaveFinished((String) result);
        }

        protected String saveBitmap(final String... filename) {
            ImageStore store = new ImageStore(getApplicationContext());

            store.saveProfileImage(getApplicationContext(), result);

            return "Executed";
        }

        protected void onSaveFinished(String result) {
            loadingAnimation.setVisibility(View.GONE);
            // RESULT_OK tells the caller the reshaped image was written; the back button finishes
            // without a result, which reaches the caller as RESULT_CANCELED.
            ReshapeActivity.this.setResult(RESULT_OK);
            finish();
        }
    }

    class CompareTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Holding the strip shows the original image in place of the warp view, and releasing
            // restores the warp view; returning true keeps the touch stream, so ACTION_UP arrives
            // here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    originalImage.setVisibility(View.VISIBLE);
                    warpView.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_UP:
                    warpView.setVisibility(View.VISIBLE);
                    originalImage.setVisibility(View.INVISIBLE);
                    break;
            }
            return true;
        }
    }

    /**
     * Gives the label whose paired image has this id the selected colour and every other label the
     * unselected colour; an id matching no tool leaves all four unselected. Only label colours
     * change here, not icons.
     */
    public void highlightTool(int id) {
        Log.e("TAG", "setSelected:>> " + id);
        for (int i = 0; i < toolImages.length; i++) {
            if (toolImages[i].getId() == id) {
                toolLabels[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.menu_selected_color));
            } else {
                toolLabels[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.menu_unselected_color));
            }
        }
    }
}
