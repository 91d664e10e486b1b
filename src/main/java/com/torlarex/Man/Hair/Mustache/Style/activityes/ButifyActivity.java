/*
 * Activity that inflates the activity_butify layout, keeps a reference to itself in context, then
 * runs init.
 */
package com.torlarex.Man.Hair.Mustache.Style.activityes;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torlarex.Man.Hair.Mustache.Style.R;

public class ButifyActivity extends AppCompatActivity {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_butify);

        context = this;

        init();
    }

    private void init() {
    }
}
