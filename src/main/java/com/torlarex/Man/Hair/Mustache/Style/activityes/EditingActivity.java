/*
 * onCreate wires the toolbar and then the image views. setupImage loads the saved photo, attaches
 * a GestureTransformer touch listener to it, and fills the horizontal background strip from
 * ImageStore.getBackgroundIds(). Tapping a strip row reports its index through onItemClick, which
 * reads the same list to pick the background resource. Tapping apply snapshots contentRoot on the
 * UI thread in SaveImageTask, writes it through ImageStore off the UI thread, then hands the
 * resulting path to ShareActivity and closes this screen.
 */
package com.torlarex.Man.Hair.Mustache.Style.activityes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.adapters.BackgroundAdapter;
import com.torlarex.Man.Hair.Mustache.Style.adapters.ItemClickListener;
import com.torlarex.Man.Hair.Mustache.Style.imaging.GestureTransformer;
import com.torlarex.Man.Hair.Mustache.Style.imaging.ImageStore;

import java.util.ArrayList;

/**
 * Editing screen. It shows the image at ImageStore.savedPath over a chosen background, saves the
 * combined content view, then opens ShareActivity.
 */
public class EditingActivity extends AppCompatActivity implements ItemClickListener {
    LottieAnimationView             loadingAnimation;
    RelativeLayout                  contentRoot;
    ImageView                       backgroundImage;
    ImageView                       photoImage;
    RecyclerView                    bottomMenu;

    BackgroundAdapter               menuAdapter;
    Context                         context;
    /**
     * The loaded photo, held here so it can be recycled before a replacement is loaded.
     */
    Bitmap                          bitmap;
    ImageView                       applyButton;
    private ArrayList<View>         views;
    /**
     * Set from the position extra of a result with request code 120; stays 0 until such a result
     * arrives.
     */
    public int                      selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        context = this;
        views   = new ArrayList<>();

        // setupToolbar only registers listeners; loadingAnimation, which the apply listener uses,
        // is assigned in setupImage right after, before any tap can arrive.
        setupToolbar();
        setupImage();
    }

    private void setupImage() {
        loadingAnimation    = (LottieAnimationView) findViewById(R.id.lottieAnimationView);
        contentRoot         = (RelativeLayout)  findViewById(R.id.mContentRootView);
        photoImage          = (ImageView)       findViewById(R.id.iv_police_img);
        backgroundImage     = (ImageView)       findViewById(R.id.iv_background);

        // Recycles any earlier photo bitmap so its pixel memory is freed before a new one replaces
        // it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        // Reads from the static ImageStore.savedPath, so that path must be set before this screen
        // is started.
        bitmap = new ImageStore(getApplicationContext()).loadBitmapFromPath(ImageStore.savedPath);
        photoImage.setImageBitmap(bitmap);

        photoImage.setOnTouchListener(new GestureTransformer(getApplicationContext()));

        setupBottomMenu();
    }

    public void setupToolbar() {
        applyButton     = (ImageView) findViewById(R.id.tv_applay);
        TextView title  = (TextView) findViewById(R.id.tv_tital);
        ImageView close = (ImageView) findViewById(R.id.iv_back);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        title.setText("Editing");

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingAnimation.setVisibility(View.VISIBLE);
                // An empty String array is passed so the raw AsyncTask hands doInBackground a
                // String[], which the cast there accepts.
                new SaveImageTask().execute(new String[0]);
                // Disabled so further taps cannot start a second save while this one runs.
                applyButton.setEnabled(false);
            }
        });
    }

    public void setupBottomMenu() {
        bottomMenu = (RecyclerView) findViewById(R.id.recycler_bottom_menu);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        bottomMenu.setLayoutManager(manager);
        menuAdapter = new BackgroundAdapter(getApplicationContext());
        menuAdapter.setOnItemClickListener(this);
        bottomMenu.setAdapter(menuAdapter);
        // Both this list and onItemClick read ImageStore.getBackgroundIds(), so a row index maps
        // to the same resource in each.
        menuAdapter.setItems(ImageStore.getBackgroundIds());
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 120 that carries data is used; a missing extra yields
        // position 0.
        if (resultCode == RESULT_OK && requestCode == 120 && data != null) {
            int position = data.getIntExtra("position", 0);
            selectedPosition =position;
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        // position indexes the same list that setupBottomMenu gave the adapter.
        backgroundImage.setImageResource(ImageStore.getBackgroundIds().get(position));
    }

    /**
     * Inner class so it can reach the activity's views; its own bitmap field holds the snapshot,
     * separate from the activity's photo bitmap.
     */
    private class SaveImageTask extends AsyncTask {
        String savedPath = "";
        Bitmap bitmap;
        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs off the UI thread; its return value is what onPostExecute receives.
            return saveImage((String[]) objects);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copied on the UI thread; the background step only writes the copy.
            contentRoot.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(contentRoot.getDrawingCache());
            // Turned off only after copying, because this discards the cache bitmap read above.
            contentRoot.setDrawingCacheEnabled(false);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread, where the view changes in launchShare are allowed.
            launchShare((String) o);
        }

        protected String saveImage(String... args) {
            // Keeps the written file's path in savedPath; the returned string is only a marker
            // passed on to onPostExecute.
            savedPath = new ImageStore(getApplicationContext()).saveImage(getApplicationContext(), bitmap);

            return "Executed";
        }

        protected void launchShare(String response) {
            loadingAnimation.setVisibility(View.GONE);
            Intent shareIntent = new Intent(getApplicationContext(), ShareActivity.class);
            // The saved path travels under the extra key "prth".
            shareIntent.putExtra("prth", savedPath);
            startActivity(shareIntent);
            // Closing the editor means going back from ShareActivity skips this screen.
            finish();
        }
    }
}
