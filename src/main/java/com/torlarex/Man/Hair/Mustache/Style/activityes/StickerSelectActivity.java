/*
 * Shows a three-column grid of sticker images for one category and returns the tapped position to
 * the caller. The launching intent supplies the category number under "StickerType" and the header
 * text under "menuTital". onCreate reads both before setupViews builds the title bar and the grid,
 * since each depends on them. Tapping an item puts its position in the result as "position" with
 * RESULT_OK and finishes; the back button finishes without a result.
 */
package com.torlarex.Man.Hair.Mustache.Style.activityes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.adapters.ItemClickListener;
import com.torlarex.Man.Hair.Mustache.Style.adapters.StickerAdapter;
import com.torlarex.Man.Hair.Mustache.Style.imaging.AdManager;
import com.torlarex.Man.Hair.Mustache.Style.imaging.ImageStore;

public class StickerSelectActivity extends AppCompatActivity implements ItemClickListener {
    Context context;
    RecyclerView recyclerView;
    StickerAdapter adapter;

    /**
     * Category number 1 to 6. It stays 0 when no extras arrive, and then the adapter is given no
     * item list.
     */
    int stickerType = 0;
    TextView titleView;
    String menuTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sticker);
        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                stickerType = extras.getInt("StickerType");
                menuTitle = extras.getString("menuTital");
            } catch (Exception e) {
            }
        }
        setupViews();
        AdManager adManager = AdManager.getInstance();
        adManager.showRandomly(3);
        adManager.loadBanner((AdView) findViewById(R.id.adView));
    }

    private void setupViews() {
        setupTitleBar();
        setupRecycler();
    }


    public void setupTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_tital);
        titleView.setText(menuTitle);

        ImageView backButton = (ImageView) findViewById(R.id.iv_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerSelectActivity.this.finish();
            }
        });
    }

    public void setupRecycler() {
        recyclerView = findViewById(R.id.recycler_select_bg);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new StickerAdapter(getApplicationContext());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Types 1 to 6 select the hair, beard, moustache, tattoo, glasses and cap ids from
        // ImageStore; any other value skips setItems, so the grid stays as the adapter was built.
        if (stickerType == 1) {
            adapter.setItems(ImageStore.getHairIds());
        } else if (stickerType == 2) {
            adapter.setItems(ImageStore.getBeardIds());
        } else if (stickerType == 3) {
            adapter.setItems(ImageStore.getMoustacheIds());
        } else if (stickerType == 4) {
            adapter.setItems(ImageStore.getTattooIds());
        } else if (stickerType == 5) {
            adapter.setItems(ImageStore.getGlassIds());
        } else if (stickerType == 6) {
            adapter.setItems(ImageStore.getCapIds());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position is the adapter index within the list chosen by stickerType, so the caller must
        // look it up in the same category list.
        Log.e("TAG", "onMenuListClick:>> " + position);
        Intent data = new Intent();
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        finish();
    }
}
