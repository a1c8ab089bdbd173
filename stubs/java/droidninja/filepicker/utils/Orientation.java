// Stand-in for the droidninja FilePicker library (not served by any registry): the picker screen's orientation.
package droidninja.filepicker.utils;

import android.content.pm.ActivityInfo;

public enum Orientation {
    /**
     * Only UNSPECIFIED exists in this stub, while the library also offers PORTRAIT_ONLY and
     * LANDSCAPE_ONLY.
     */
    UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    public final int value;

    Orientation(int value) {
        this.value = value;
    }
}
