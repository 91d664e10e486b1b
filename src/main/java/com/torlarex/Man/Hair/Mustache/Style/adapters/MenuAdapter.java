/*
 * RecyclerView adapter for menu rows of MenuModel items, each showing an icon, a selected-state
 * icon and a name. The selected row is tracked two ways: the isSelected flag on each model, which
 * bindMenuItem reads to swap the icons, and an index saved under "position" in the "person" shared
 * preferences, which selectItem reads to find the row to clear. Taps are forwarded by position to
 * the listener set through setOnItemClickListener, which must be set before any row is tapped.
 */
package com.torlarex.Man.Hair.Mustache.Style.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlarex.Man.Hair.Mustache.Style.R;
import com.torlarex.Man.Hair.Mustache.Style.model.MenuModel;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter {

    private Context                     context;
    /**
     * Opened once in the constructor; the editor is reused for every selection write.
     */
    private SharedPreferences           prefs;
    private SharedPreferences.Editor    editor;
    private ArrayList<MenuModel>        items;
    private ItemClickListener           clickListener;

    public MenuAdapter(Context context) {
        this.context    = context;
        items           = new ArrayList();
        prefs           = context.getSharedPreferences("person",Context.MODE_PRIVATE);
        editor          = prefs.edit();
    }

    public void setItems(ArrayList<MenuModel> items){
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
        bindMenuItem((MenuViewHolder)holder, position);
    }

    public MenuViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View            view;
        MenuViewHolder  holder = null;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_menu_list,parent,false);
        holder = new MenuViewHolder(view);

        return holder;
    }

    /**
     * Sets both icons and the visibility every time because a recycled holder may still show
     * another row's state.
     */
    public void bindMenuItem(MenuViewHolder holder,final int position) {
        holder.icon.setImageResource(items.get(position).getMenuIcon());
        holder.selectedIcon.setImageResource(items.get(position).menuIconSelected);
        holder.nameText.setText(items.get(position).getMenuName());

        // A selected row shows selectedIcon and hides icon. INVISIBLE keeps the space of both
        // views, so the row does not shift.
        if (items.get(position).isSelected()){
            holder.icon.setVisibility(View.INVISIBLE);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }else{
            holder.icon.setVisibility(View.VISIBLE);
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(view, position);
            }
        });
    }
    
    /**
     * With more than one item, clears the flag on the row whose index is stored, then stores the
     * new index with commit, which writes synchronously; after that it flags the new row and
     * redraws all rows. Example: stored 2, six items, selectItem(4) clears item 2, stores 4 and
     * flags item 4. With one item nothing is stored and only that item's flag changes.
     */
    public void selectItem(int position){
        try {
            if (items.size() > 1){
                items.get(prefs.getInt("position", 0)).setSelected(false);
                editor.putInt("position", position);
                editor.commit();
            }
            items.get(position).setSelected(true);
            notifyDataSetChanged();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(ItemClickListener itemClicked){
        this.clickListener = itemClicked;
    }
    

    /**
     * Keeps the row's views, found once per holder, so rebinding avoids findViewById.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder{
        LinearLayout    root;
        ImageView       icon;
        ImageView       selectedIcon;
        TextView        nameText;

        public MenuViewHolder(View view) {
            super(view);

            root        = (LinearLayout) view.findViewById(R.id.lin_root);
            icon        = (ImageView)   view.findViewById(R.id.iv_menuIcon);
            selectedIcon = (ImageView)   view.findViewById(R.id.iv_menuIcon2);
            nameText    = (TextView)    view.findViewById(R.id.tv_menuName);

            view.setTag(view);
        }
    }
}
