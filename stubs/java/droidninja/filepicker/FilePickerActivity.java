// Stand-in for the droidninja FilePicker library (not served by any registry): the picker screen. Lists the
// device's images and/or videos from the MediaStore with checkboxes (at most maxCount, grouped by folder when asked),
// offers a camera button, and returns the chosen file paths as SELECTED_PHOTOS.
package droidninja.filepicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import droidninja.filepicker.utils.ImageCaptureManager;

public class FilePickerActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final int REQUEST_READ = 1, REQUEST_CAMERA = 257;
    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;
    private Button done;
    private int maxCount;
    private ImageCaptureManager captureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent it = getIntent();
        if (it.getIntExtra(FilePickerBuilder.THEME, 0) != 0) {
            setTheme(it.getIntExtra(FilePickerBuilder.THEME, 0));
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(it.getIntExtra(FilePickerBuilder.ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        maxCount = it.getIntExtra(FilePickerBuilder.MAX_COUNT, 1);
        setTitle(it.getBooleanExtra(FilePickerBuilder.IMAGES, true) ? "选择图片" : "选择视频");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (it.getBooleanExtra(FilePickerBuilder.CAMERA, false)) {
            ImageButton camera = new ImageButton(this);
            camera.setImageResource(it.getIntExtra(FilePickerBuilder.PLACEHOLDER, android.R.drawable.ic_menu_camera));
            camera.setContentDescription("拍照");
            camera.setOnClickListener(this);
            root.addView(camera);
        }
        list = new ListView(this);
        list.setChoiceMode(maxCount == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(this);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        done = new Button(this);
        done.setOnClickListener(this);
        root.addView(done);
        setContentView(root);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ);
        }
    }

    private void load() {
        Intent it = getIntent();
        paths.clear();
        if (it.getBooleanExtra(FilePickerBuilder.IMAGES, true)) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.getBooleanExtra(FilePickerBuilder.GIFS, false));
        }
        if (it.getBooleanExtra(FilePickerBuilder.VIDEOS, false)) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        }
        boolean folders = it.getBooleanExtra(FilePickerBuilder.FOLDERS, false);
        if (folders) { // 按文件夹排在一起
            Collections.sort(paths, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return String.valueOf(new File(a).getParent()).compareTo(String.valueOf(new File(b).getParent()));
                }
            });
        }
        ArrayList<String> labels = new ArrayList<>();
        for (String p : paths) {
            File f = new File(p);
            labels.add(folders && f.getParentFile() != null ? f.getParentFile().getName() + "/" + f.getName() : f.getName());
        }
        // Each row shows only a file name, or folder/name, as text, instead of the thumbnail grid
        // the library shows.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        ArrayList<String> selected = it.getStringArrayListExtra(FilePickerBuilder.SELECTED);
        for (int i = 0; selected != null && i < paths.size(); i++) {
            if (selected.contains(paths.get(i)) && list.getCheckedItemCount() < maxCount) {
                list.setItemChecked(i, true);
            }
        }
        updateDone();
    }

    private void query(Uri uri, boolean gifs) {
        Cursor c = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (c == null) {
            return;
        }
        try {
            int data = c.getColumnIndex(MediaStore.MediaColumns.DATA), mime = c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            while (c.moveToNext()) {
                String path = c.getString(data);
                if (path != null && (gifs || mime < 0 || !"image/gif".equals(c.getString(mime)))) {
                    paths.add(path);
                }
            }
        } finally {
            c.close();
        }
    }

    private void updateDone() {
        done.setText("确定(" + list.getCheckedItemCount() + ")");
        done.setEnabled(list.getCheckedItemCount() > 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (list.isItemChecked(position) && list.getCheckedItemCount() > maxCount) {
            list.setItemChecked(position, false);
            Toast.makeText(this, "最多选择" + maxCount + "个", Toast.LENGTH_SHORT).show();
        }
        updateDone();
    }

    @Override
    public void onClick(View v) {
        if (v == done) {
            ArrayList<String> chosen = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < paths.size(); i++) {
                if (checked.get(i)) {
                    chosen.add(paths.get(i));
                }
            }
            finishWith(chosen);
            return;
        }
        captureManager = new ImageCaptureManager(this);
        try {
            Intent camera = captureManager.dispatchTakePictureIntent(this);
            if (camera != null) {
                startActivityForResult(camera, REQUEST_CAMERA);
            }
        } catch (IOException e) {
            Toast.makeText(this, "无法创建照片文件", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            ArrayList<String> photo = new ArrayList<>();
            photo.add(captureManager.galleryAddPic());
            finishWith(photo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                load();
            } else {
                finish();
            }
        }
    }

    private void finishWith(ArrayList<String> chosen) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(FilePickerBuilder.KEY_SELECTED_MEDIA, chosen));
        finish();
    }
}
