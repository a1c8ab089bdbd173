/*
 * Binds the top bar's drop-down menu entries into a RecyclerView. Each row shows the item's name,
 * plus an icon when the normal icon name resolves to a positive mipmap id. Clicks go to the
 * context passed in, which must implement OnMenuItemCallBack or the click fails with
 * ClassCastException. The list is kept by reference, so the caller must notify the adapter after
 * changing it.
 */
package com.telvolio.webapp.adapterhelper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.ResourcesUtil;

import java.util.List;

/**
 * 顶部栏下拉菜单的条目，点击交给context（MainActivity）的menuItemClick
 */
public class TopMenuAdapter extends RecyclerView.Adapter<TopMenuAdapter.Holder> {
    private final Context context;
    private final List<LayoutItem> items;

    public interface OnMenuItemCallBack {
        void menuItemClick(LayoutItem item);
    }

    public TopMenuAdapter(Context context, List<LayoutItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.top_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final LayoutItem item = items.get(position);
        holder.name.setText(item.getName());
        int icon = ResourcesUtil.getMipmapId(context, item.getIconNormal());
        // Both branches set visibility explicitly, because a recycled holder keeps the state of
        // the item it showed before.
        if (icon > 0) {
            holder.icon.setImageResource(icon);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        // The listener captures this row's item, so a rebind replaces it with the item now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnMenuItemCallBack) context).menuItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivTopMenuIcon);
            name = itemView.findViewById(R.id.tvTopMenuName);
        }
    }
}
