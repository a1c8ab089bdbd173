/*
 * Bottom sheet with four buttons. Each option click closes the sheet and reports an index to the
 * listener given to show(). The cancel button calls cancel(), so it reaches the same
 * OnCancelListener as the back key or a tap outside.
 */
package com.telvolio.webapp.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.telvolio.kbreqrp.R;

/**
 * 页面选择文件时的选择框: 图片(0)、视频(1)、拍照(2); 不选而关闭(返回键、点外面、取消)交给 OnCancelListener.
 */
public class FileUploadDialog extends BottomSheetDialog implements View.OnClickListener {

    public interface UploadDialogListener {
        void onUploadClick(int position);
    }

    private UploadDialogListener listener;

    public FileUploadDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_file_upload);
        findViewById(R.id.upload_photo).setOnClickListener(this);
        findViewById(R.id.upload_video).setOnClickListener(this);
        findViewById(R.id.upload_camera).setOnClickListener(this);
        findViewById(R.id.upload_cancel).setOnClickListener(this);
    }

    public void show(UploadDialogListener listener) {
        this.listener = listener;
        // A listener that also implements OnCancelListener receives cancels; otherwise any cancel
        // listener left from an earlier show is cleared.
        setOnCancelListener(listener instanceof OnCancelListener ? (OnCancelListener) listener : null);
        show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.upload_cancel) {
            cancel();
            return;
        }
        // dismiss() rather than cancel(), so choosing an option never fires the cancel listener.
        dismiss();
        if (listener != null) {
            // Any id that is neither photo nor video maps to 2, and here that can only be the
            // camera button.
            listener.onUploadClick(id == R.id.upload_photo ? 0 : id == R.id.upload_video ? 1 : 2);
        }
    }
}
