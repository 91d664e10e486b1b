/*
 * Hosts the photo editor: a face bitmap handed in through the static faceBitmap is shown in
 * faceImage, and picked stickers are stacked over it inside contentRoot. A horizontal menu drives
 * the flow. Item 0 saves the face and opens a reshape screen, and item 7 captures the whole canvas
 * for the eraser. The other items open StickerSelectActivity, and its result adds a sticker of the
 * matching kind. selectedSticker marks the sticker in edit mode, and its alpha follows the seek
 * bar. The download button captures contentRoot, saves it on a background thread and hands the
 * path to ShareActivity.
 */
package com.torlarex.Man.Hair.Mustache.Style.activityes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.adapters.ItemClickListener;
import com.torlarex.Man.Hair.Mustache.Style.adapters.MenuAdapter;
import com.torlarex.Man.Hair.Mustache.Style.imaging.GestureTransformer;
import com.torlarex.Man.Hair.Mustache.Style.imaging.ImageStore;
import com.torlarex.Man.Hair.Mustache.Style.view.StickerView;

import java.util.ArrayList;

public class MainActivity
        extends AppCompatActivity
        implements View.OnClickListener, ItemClickListener {

    public static int pendingFlag;
    /**
     * Static so OptionActivity can set it before starting this activity; initViews shows it and
     * then replaces it with the bitmap read back from the view, and SaveFaceTask saves whatever it
     * holds at that moment.
     */
    public static Bitmap faceBitmap;
    LottieAnimationView loadingAnimation;
    public Context context;
    RelativeLayout seekLayout;
    /**
     * Last clicked menu index; onActivityResult and SaveFaceTask read it to pick the sticker list
     * or the next editor, so onItemClick must set it before those run.
     */
    public int menuPosition = 0;
    /**
     * Index returned by StickerSelectActivity under "position", used into the sticker id list that
     * menuPosition selects.
     */
    int selectedIndex = 0;
    ImageView currentImage;
    ImageView faceImage;
    MenuAdapter menuAdapter;
    RecyclerView menuRecycler;
    RelativeLayout contentRoot;
    /**
     * Sticker in edit mode and target of the opacity seek bar; null until the first sticker is
     * added.
     */
    private StickerView selectedSticker;
    /**
     * Stickers in the order tracked here: appended when added, removed on delete, and moved to the
     * end when brought to top.
     */
    private ArrayList<View> stickerViews;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        stickerViews = new ArrayList<>();
        // Views are looked up only after setContentView has inflated the layout.
        this.initViews();
        this.setupButtons();
    }

    private void initViews() {
        contentRoot = (RelativeLayout) findViewById(R.id.mContentRootView);
        loadingAnimation = (LottieAnimationView) findViewById(R.id.lottieAnimationView);
        loadingAnimation.setVisibility(View.GONE);
        seekLayout = (RelativeLayout) findViewById(R.id.rel_seekview);
        faceImage = (ImageView) findViewById(R.id.iv_face);
        // A touch listener gets events only while its view is enabled, so the enabled flag toggled
        // by the overlay button switches the transformer's gestures on and off.
        faceImage.setOnTouchListener(new GestureTransformer(getApplicationContext()));
        faceImage.setEnabled(false);
        if (faceBitmap != null) {
            faceImage.setImageBitmap(faceBitmap);
        }
        currentImage = faceImage;
        currentImage.setRotationY(0);
        final ImageView imageView = (ImageView) findViewById(R.id.overlay_image);
        // faceImage was just disabled above, so this check always takes the else branch: the face
        // starts enabled for gestures and the overlay shows the selected icon.
        if (faceImage.isEnabled()) {

            imageView.setImageResource(R.drawable.ic_zoomm);
            faceImage.setEnabled(false);
        } else {
            imageView.setImageResource(R.drawable.ic_zoomm_sel);
            faceImage.setEnabled(true);

        }

        // Each tap flips the state: enabled becomes disabled with the plain icon, and disabled
        // becomes enabled with the selected icon.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (faceImage.isEnabled()) {

                    imageView.setImageResource(R.drawable.ic_zoomm);
                    faceImage.setEnabled(false);
                } else {

                    imageView.setImageResource(R.drawable.ic_zoomm_sel);

                    faceImage.setEnabled(true);
                }
            }
        });
        // Reads back the bitmap the view now shows; the cast needs the view's drawable to be a
        // BitmapDrawable.
        faceBitmap = this.extractBitmap(faceImage);
        // A menu setup failure is printed and ignored, so the editor still opens without a working
        // menu.
        try {
            setupMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SeekBar seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        seekBar1.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                try {
                    if (selectedSticker != null) {
                        // Alpha is progress divided by 255: progress 255 gives 1.0, 128 gives
                        // about 0.50 and 0 makes the sticker invisible.
                        selectedSticker.setAlpha((float) progress / 255.0f);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setupButtons() {
        final ImageView toolbarRightBtn = (ImageView) findViewById(R.id.tv_applay);
        final TextView toolbarTitle = (TextView) findViewById(R.id.tv_tital);
        final ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarRightBtn.setImageResource(R.drawable.ic_download);
        toolbarTitle.setText(getResources().getString(R.string.app_name));

        toolbarRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the opacity control and shows the loading animation before the capture
                // task starts; shareImage hides the animation again.
                seekLayout.setVisibility(View.GONE);
                loadingAnimation.setVisibility(View.VISIBLE);
                faceImage.setDrawingCacheEnabled(true);
                // The empty String array only fills the varargs; the task ignores its arguments.
                new SaveAndShareTask().execute(new String[0]);
            }
        });
    }

    /**
     * Must be called before MainActivity starts so initViews has a bitmap to show.
     */
    public static void setFaceBitmap(Bitmap bitmap) {
        faceBitmap = bitmap;
    }


    private Bitmap extractBitmap(ImageView imageView) {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    public void setupMenu() {
        menuRecycler = (RecyclerView) findViewById(R.id.recycler_main_menu);
        menuRecycler.setHasFixedSize(true);
        menuRecycler.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        menuRecycler.setLayoutManager(mLayoutManager);
        menuAdapter = new MenuAdapter(getApplicationContext());
        // This activity is the click listener, so taps arrive in onItemClick with the adapter
        // position.
        menuAdapter.setOnItemClickListener(this);
        menuRecycler.setAdapter(menuAdapter);
        // onItemClick later reads menu names from ImageStore.styleItems at the clicked index, so
        // these items and that list must line up.
        menuAdapter.setItems(ImageStore.getStyleItems());
        menuAdapter.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(View v, int position) {
        // The position picks the action: 0 saves the face and opens the next editor, 7 captures
        // the full canvas for the eraser, and any other position opens the sticker picker with
        // request code 120.
        menuAdapter.selectItem(position);
        this.menuPosition = position;
        seekLayout.setVisibility(View.GONE);

        if (position == 0) {

            // menuPosition was just set to 0, so SaveFaceTask.openNextEditor takes the reshape
            // branch on this path.
            new SaveFaceTask().execute(new String[0]);

        } else if (position == 7) {
            contentRoot.setDrawingCacheEnabled(true);
            new SaveAndEditTask().execute(new String[0]);
        } else {
            Intent stickerSelectIntent = new Intent(getApplicationContext(), StickerSelectActivity.class);
            Bundle bundle = new Bundle();
            // StickerType carries the menu index; positions 1 to 6 also add the menu title from
            // styleItems, while any other position sends the type alone.
            bundle.putInt("StickerType", this.menuPosition);
            switch (position) {
                case 1: {
                    bundle.putString("menuTital", ImageStore.styleItems.get(position).getMenuName());
                }
                break;
                case 2: {
                    bundle.putString("menuTital", ImageStore.styleItems.get(position).getMenuName());
                }
                break;
                case 3: {
                    bundle.putString("menuTital", ImageStore.styleItems.get(position).getMenuName());
                }
                break;
                case 4: {
                    bundle.putString("menuTital", ImageStore.styleItems.get(position).getMenuName());
                }
                break;
                case 5: {
                    bundle.putString("menuTital", ImageStore.styleItems.get(position).getMenuName());
                }
                break;
                case 6: {
                    bundle.putString("menuTital", ImageStore.styleItems.get(position).getMenuName());
                }
                break;
            }
            stickerSelectIntent.putExtras(bundle);
            startActivityForResult(stickerSelectIntent, 120);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The opacity control is hidden on every result and shown again only for tattoos.
        seekLayout.setVisibility(View.GONE);
        if (resultCode == RESULT_OK) {
            if (requestCode == 120 && data != null) {
                // A missing "position" extra falls back to 0, the first sticker of the list; for
                // example menuPosition 2 with position 3 adds getBeardIds().get(3).
                selectedIndex = data.getIntExtra("position", 0);
                if (menuPosition == 1) {
                    addSticker(ImageStore.getHairIds().get(this.selectedIndex));
                } else if (menuPosition == 2) {
                    addSticker(ImageStore.getBeardIds().get(this.selectedIndex));
                } else if (menuPosition == 3) {
                    addSticker(ImageStore.getMoustacheIds().get(this.selectedIndex));
                } else if (menuPosition == 4) {
                    // Only tattoos show the opacity slider; it acts on selectedSticker, which
                    // addSticker sets to the new tattoo.
                    seekLayout.setVisibility(View.VISIBLE);
                    addSticker(ImageStore.getTattooIds().get(this.selectedIndex));
                } else if (menuPosition == 5) {
                    addSticker(ImageStore.getGlassIds().get(this.selectedIndex));
                } else if (menuPosition == 6) {
                    addSticker(ImageStore.getCapIds().get(this.selectedIndex));
                }
            } else if (requestCode == 201) {
                // Request 201 comes from the ReshapeActivity started by SaveFaceTask; the reshaped
                // image is read from ImageStore.savedPath and replaces what faceImage shows. Other
                // request codes do nothing here.
                ImageStore imageStore = new ImageStore(getApplicationContext());
                Bitmap bitmap = imageStore.loadBitmapFromPath(ImageStore.savedPath);
                faceImage.setImageBitmap(bitmap);
            }
        }
    }

    private void addSticker(int resId) {
        // A new view is made for each pick, and its callbacks keep stickerViews, the layout and
        // the selection in step.
        final StickerView stickerView = new StickerView(this);
        stickerView.setImageResource(resId);
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onStickerDeleted() {
                // Deleting drops the sticker from both the list and the layout; selectedSticker is
                // left unchanged.
                stickerViews.remove(stickerView);
                contentRoot.removeView(stickerView);
            }

            @Override
            public void onStickerSelected(StickerView stickerView) {
                // The previous sticker leaves edit mode before the tapped one enters it.
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                selectedSticker.setInEdit(true);

            }

            @Override
            public void onStickerMovedToTop(StickerView stickerView) {
                // For a list [a, b, c], moving a gives [b, c, a]; moving c returns early because
                // it is already last.
                int index = stickerViews.indexOf(stickerView);
                if (index == stickerViews.size() - 1) {
                    return;
                }
                StickerView movedSticker = (StickerView) stickerViews.remove(index);
                stickerViews.add(stickerViews.size(), movedSticker);
            }
        });
        // Each sticker view covers the whole content area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // A later child of the layout draws above earlier ones, so the new sticker sits on top; it
        // is then appended to the list and selected.
        contentRoot.addView(stickerView, params);
        stickerViews.add(stickerView);
        selectSticker(stickerView);
    }

    private void selectSticker(StickerView stickerView) {
        // Null only before the first sticker is added.
        if (selectedSticker !=null)
        selectedSticker.setInEdit(false);
        selectedSticker = stickerView;
        selectedSticker.setInEdit(true);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Share path: onPreExecute copies contentRoot on the UI thread, the background step saves the
     * copy and keeps its path in imagePath, and onPostExecute opens ShareActivity with that path.
     */
    private class SaveAndShareTask extends AsyncTask {
        String imagePath = "";
        Bitmap drawingCache;
        protected Object doInBackground(Object[] params) {
            return this.saveAndCapture((String[]) params);
        }

        protected void onPostExecute(Object result) {
            this.shareImage((String)result);
        }

        protected void onPreExecute() {
            try {
                // The sticker leaves edit mode before the capture, so the copy shows it as it
                // looks outside editing.
                if (selectedSticker !=null)
                selectedSticker.setInEdit(false);
            } catch (Exception ignored) {
            }
            // Copied on the UI thread; the background step only writes the copy.
            contentRoot.setDrawingCacheEnabled(true);
            drawingCache = Bitmap.createBitmap(contentRoot.getDrawingCache());
            contentRoot.setDrawingCacheEnabled(false);
        }

        protected String saveAndCapture(String... args) {
            ImageStore store = new ImageStore(getApplicationContext());
            // imagePath is read by shareImage after this step returns; the returned string is only
            // a marker.
            imagePath = store.saveImage(getApplicationContext(), drawingCache);
            return "Executed";
        }

        protected void shareImage(String result) {
            loadingAnimation.setVisibility(View.GONE);
            Intent shareIntent = new Intent(getApplicationContext(), ShareActivity.class);
            // The path travels under the key "prth", which ShareActivity must read with the same
            // key.
            shareIntent.putExtra("prth", imagePath);
            startActivity(shareIntent);
            // finish closes the editor, so leaving ShareActivity does not come back here.
            finish();
        }
    }
    private class SaveFaceTask extends AsyncTask {
        protected Object doInBackground(Object[] params) {
            return this.saveFace((String[]) params);
        }

        protected void onPostExecute(Object result) {
            this.openNextEditor((String)result);
        }

        protected void onPreExecute() {
            try {
                if (selectedSticker!=null)
                selectedSticker.setInEdit(false);
            } catch (Exception e) {
            }
        }

        protected String saveFace(String... args) {
            ImageStore store = new ImageStore(getApplicationContext());
            // Saves the static faceBitmap; a reshape result handled in onActivityResult updates
            // only faceImage.
            store.saveProfileImage(getApplicationContext(), faceBitmap);
            return "Executed";
        }

        protected void openNextEditor(String result) {
            loadingAnimation.setVisibility(View.GONE);
            // Value 8 opens the eraser with no result expected; any other value opens
            // ReshapeActivity with request 201, whose result reloads the face in onActivityResult.
            if (menuPosition == 8) {
                Intent editIntent = new Intent(getApplicationContext(), ErasImageActivity.class);
                startActivity(editIntent);
            } else {
                Intent reshapeIntent = new Intent(getApplicationContext(), ReshapeActivity.class);
                startActivityForResult(reshapeIntent, 201);
            }
        }
    }
    private class SaveAndEditTask extends AsyncTask {
        Bitmap drawingCache;

        protected Object doInBackground(Object[] params) {
            return this.saveCanvas((String[]) params);
        }

        protected void onPostExecute(Object result) {
            this.openEraser((String)result);
        }

        protected String saveCanvas(String... args) {
            ImageStore store = new ImageStore(getApplicationContext());
            // The flattened canvas, face and stickers together, goes through the same
            // profile-image save that SaveFaceTask uses for the face alone.
            store.saveProfileImage(getApplicationContext(), drawingCache);
            return "Executed";
        }

        /**
         * Runs on the UI thread after saveCanvas returns, so the eraser starts only once the
         * capture has been written.
         */
        protected void openEraser(String result) {
            loadingAnimation.setVisibility(View.GONE);
            Intent editIntent = new Intent(getApplicationContext(), ErasImageActivity.class);
            startActivityForResult(editIntent, 211);
        }

        protected void onPreExecute() {
            try {
                if (selectedSticker!=null)
                selectedSticker.setInEdit(false);
            } catch (Exception e) {
            }
            // Copied on the UI thread; the background step only writes the copy.
            contentRoot.setDrawingCacheEnabled(true);
            drawingCache = Bitmap.createBitmap(contentRoot.getDrawingCache());
            contentRoot.setDrawingCacheEnabled(false);
        }
    }
}
