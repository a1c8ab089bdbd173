/*
 * A bare bottom sheet that only turns on closing by an outside touch; whoever shows it sets its
 * views.
 */
package com.telvolio.webapp.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;

/**
 * 分享面板（底部弹窗），内容由 ShareManage.show 填充；点外部可关闭
 */
public class ShareDialog extends BottomSheetDialog {

    public ShareDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }
}
