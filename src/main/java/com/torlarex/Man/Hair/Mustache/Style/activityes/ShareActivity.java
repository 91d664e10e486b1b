package com.torlarex.Man.Hair.Mustache.Style.activityes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.imaging.ImageStore;

import java.io.File;

/**
 * Shows the picture saved at the "prth" path and shares that file through a chooser.
 */
public class ShareActivity extends AppCompatActivity {
    String imagePath;
    ImageView shareImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        imagePath = getIntent().getStringExtra("prth");
        shareImage = (ImageView) findViewById(R.id.iv_share_image);
        // A missing path or an unreadable file leaves the image empty.
        if (imagePath != null) {
            shareImage.setImageBitmap(new ImageStore(getApplicationContext()).loadBitmapFromPath(imagePath));
        }

        ((TextView) findViewById(R.id.tv_tital)).setText("Share");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage();
            }
        });
    }

    /**
     * The file goes out as a content URI from the same FileProvider authority that OptionActivity
     * uses, so the receiving app can read it.
     */
    public void shareImage() {
        try {
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(imagePath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
