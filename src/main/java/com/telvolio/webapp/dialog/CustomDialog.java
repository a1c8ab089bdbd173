/*
 * Builds a two-button prompt dialog from a fixed layout and sizes its window each time it is
 * shown. The constructors bind the three views once and install the click handlers. setTexts
 * changes the message and labels, so show(msg, cancelText, okText) can reuse one instance with new
 * texts. show() applies the width only after super.show(), so it is set on the window that is
 * actually showing.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvolio.kbreqrp.R;

/**
 * 提示对话框：一段消息加取消、确定两个按钮；按钮的监听为null时点击只关闭对话框
 */
public class CustomDialog extends Dialog {
    private final TextView tvMsg;
    private final TextView btnCancel;
    private final TextView btnOk;

    public CustomDialog(Context context, String msg, View.OnClickListener cancel, View.OnClickListener ok) {
        // The short form fills in 取消 and 确定 as the button labels.
        this(context, msg, "取消", "确定", cancel, ok);
    }

    public CustomDialog(Context context, String msg, String cancelText, String okText,
                        View.OnClickListener cancel, View.OnClickListener ok) {
        super(context, R.style.main_dialog);
        setContentView(R.layout.dialog_custom);
        tvMsg = findViewById(R.id.tvDialogMsg);
        btnCancel = findViewById(R.id.btnDialogCancel);
        btnOk = findViewById(R.id.btnDialogOk);
        setTexts(msg, cancelText, okText);
        btnCancel.setOnClickListener(orClose(cancel));
        btnOk.setOnClickListener(orClose(ok));
    }

    /**
     * A listener that is given replaces the default entirely, so it must call dismiss itself if
     * the dialog should close.
     */
    private View.OnClickListener orClose(View.OnClickListener listener) {
        if (listener != null) return listener;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    private void setTexts(String msg, String cancelText, String okText) {
        tvMsg.setText(msg);
        btnCancel.setText(cancelText);
        btnOk.setText(okText);
    }

    @Override
    public void show() {
        super.show();
        resetSize();
    }

    public void show(String msg, String cancelText, String okText) {
        setTexts(msg, cancelText, okText);
        show();
    }

    /**
     * 按当前屏幕宽度（横竖屏）重设对话框宽度
     */
    public void resetSize() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        boolean land = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Width is 50% of the screen width in landscape and 80% in portrait; e.g. a 1080 px wide
        // portrait screen gives 864 px. Height wraps the content.
        getWindow().setLayout((int) (dm.widthPixels * (land ? 0.5f : 0.8f)), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
