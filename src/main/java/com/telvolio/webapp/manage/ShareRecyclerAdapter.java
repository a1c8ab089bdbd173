/*
 * RecyclerView adapter that shows each PlatformBean as an icon and a name. A tap on a cell calls
 * ShareManage.share with that cell's platform. The list is kept by reference, so changes to it
 * appear only after the adapter is notified.
 */
package com.telvolio.webapp.manage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.modes.PlatformBean;

import java.util.List;

/**
 * 分享面板的平台格子：图标和名称，点击分享到该平台
 */
public class ShareRecyclerAdapter extends RecyclerView.Adapter<ShareRecyclerAdapter.Holder> {
    private final Context context;
    private final List<PlatformBean> list;
    private final ShareManage shareManage;

    public ShareRecyclerAdapter(Context context, List<PlatformBean> list, ShareManage shareManage) {
        this.context = context;
        this.list = list;
        this.shareManage = shareManage;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_share_platform, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // A new click listener is set on every bind and captures this position's bean, so a
        // recycled cell shares to the platform it now shows.
        final PlatformBean bean = list.get(position);
        holder.icon.setImageResource(bean.getIcon());
        holder.name.setText(bean.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareManage.share(bean.getMedia());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the two views once per inflated cell, so each bind only sets their values.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.mIvShareIcon);
            name = itemView.findViewById(R.id.mTvShareName);
        }
    }
}
