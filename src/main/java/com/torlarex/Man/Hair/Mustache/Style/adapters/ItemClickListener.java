/*
 * Callback that adapters use to report which row position was tapped.
 */
package com.torlarex.Man.Hair.Mustache.Style.adapters;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
