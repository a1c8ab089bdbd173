/*
 * Lists the apps that Utils.allBrowser returns and opens the stored url in the one the user picks.
 * The adapter and the click handler share the same browsers list, so the clicked position indexes
 * straight into it. When the list is empty, only a message and an OK button are shown.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.utils.Utils;

import java.util.List;

/**
 * 选择已安装的浏览器打开链接
 */
public class BrowserListDialog extends DialogFragment {
    /**
     * Read only when an item is clicked, not when the dialog is built; null starts the chosen app
     * with no data.
     */
    private String url;

    //可在 show 之后设置，点选时才读取
    public void setUrl(String url) {
        this.url = url;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> browsers = Utils.allBrowser(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.browser_list_title);
        if (browsers.isEmpty()) {
            return builder.setMessage(R.string.browser_list_none).setPositiveButton(R.string.bridge_ok, null).create();
        }
        // The same row layout is passed to ArrayAdapter and inflated again in getView. getView
        // replaces the default text-only binding with an icon and a label.
        builder.setAdapter(new ArrayAdapter<ResolveInfo>(context, R.layout.item_browser_list, browsers) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Recycled rows are reused and refilled; the icon and label are loaded from
                // PackageManager on every bind.
                View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_browser_list, parent, false);
                ResolveInfo info = getItem(position);
                ((ImageView) view.findViewById(R.id.browser_icon)).setImageDrawable(info.loadIcon(pm));
                ((TextView) view.findViewById(R.id.browser_name)).setText(info.loadLabel(pm));
                return view;
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityInfo activity = browsers.get(which).activityInfo;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (url != null) {
                    intent.setData(Uri.parse(url));
                }
                // The explicit package and class send the intent to the chosen app directly
                // instead of resolving among all matching ones.
                intent.setClassName(activity.packageName, activity.name);
                startActivity(intent);
            }
        });
        return builder.create();
    }
}
