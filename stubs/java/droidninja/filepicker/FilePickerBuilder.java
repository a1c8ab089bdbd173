// Stand-in for the droidninja FilePicker library (not served by any registry): collects the picker's options and
// opens FilePickerActivity, whose chosen paths come back as SELECTED_PHOTOS with request 233.
package droidninja.filepicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import droidninja.filepicker.utils.Orientation;

public class FilePickerBuilder {
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    public static final int REQUEST_CODE_PHOTO = 233;
    static final String MAX_COUNT = "max_count", SELECTED = "selected", THEME = "theme", VIDEOS = "videos",
            IMAGES = "images", CAMERA = "camera", GIFS = "gifs", FOLDERS = "folders", PLACEHOLDER = "placeholder",
            ORIENTATION = "orientation";
    /**
     * In this stub the options ride to FilePickerActivity as intent extras, while the library's
     * builder keeps them in its PickerManager singleton, so a picker reading PickerManager would
     * not see what this builder sets.
     */
    private final Bundle options = new Bundle();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        options.putInt(MAX_COUNT, maxCount);
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> selected) {
        options.putStringArrayList(SELECTED, selected);
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        options.putInt(THEME, theme);
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        options.putBoolean(VIDEOS, enable);
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        options.putBoolean(IMAGES, enable);
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        options.putBoolean(CAMERA, enable);
        return this;
    }

    public FilePickerBuilder showGifs(boolean show) {
        options.putBoolean(GIFS, show);
        return this;
    }

    public FilePickerBuilder showFolderView(boolean show) {
        options.putBoolean(FOLDERS, show);
        return this;
    }

    public FilePickerBuilder setCameraPlaceholder(int drawable) {
        options.putInt(PLACEHOLDER, drawable);
        return this;
    }

    public FilePickerBuilder withOrientation(Orientation orientation) {
        options.putInt(ORIENTATION, orientation.value);
        return this;
    }

    public void pickPhoto(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), FilePickerActivity.class).putExtras(options);
        fragment.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }
}
