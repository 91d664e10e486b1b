/*
 * RecyclerView adapter that shows a list of drawable resource ids as background images and reports
 * taps by position. setItems replaces the contents, and each bound row gets a click handler that
 * forwards its position to the listener given in setOnItemClickListener, so that listener must be
 * set before any row is tapped.
 */
package com.torlarex.Man.Hair.Mustache.Style.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlarex.Man.Hair.Mustache.Style.R;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter {

    private Context                 context;
    private ArrayList<Integer>      items;
    private ItemClickListener clickListener;

    public BackgroundAdapter(Context context) {
        this.context    = context;
        items           = new ArrayList();
    }

    /**
     * Copies the given ids into the adapter's own list, so later changes to the caller's list do
     * not reach it, then redraws every row.
     */
    public void setItems(ArrayList<Integer> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBackgroundItem((BackgroundViewHolder)holder, position);
    }

    public BackgroundViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View                    view;
        BackgroundViewHolder    holder = null;

        view    = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_background,parent,false);
        holder  = new BackgroundViewHolder(view);

        return holder;
    }

    /**
     * position is captured when the row is bound; with no clickListener set, a tap throws
     * NullPointerException.
     */
    public void bindBackgroundItem(BackgroundViewHolder holder,final int position) {
        holder.backgroundImage.setImageResource(items.get(position));
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(ItemClickListener itemClicked){
        this.clickListener = itemClicked;
    }

    /**
     * Holds the row's clickable root and image so binding skips repeated findViewById lookups.
     */
    public class BackgroundViewHolder extends RecyclerView.ViewHolder{
        LinearLayout    root;
        ImageView       backgroundImage;

        public BackgroundViewHolder(View view) {
            super(view);

            root                = (LinearLayout) view.findViewById(R.id.lin_root);
            backgroundImage     = (ImageView)   view.findViewById(R.id.iv_background);

            view.setTag(view);
        }
    }
}
