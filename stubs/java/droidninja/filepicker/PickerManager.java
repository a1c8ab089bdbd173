// Stand-in for the droidninja FilePicker library (not served by any registry): holds the FileProvider authority
// through which camera files are handed out.
package droidninja.filepicker;

import android.content.Context;

public class PickerManager {
    private static final PickerManager INSTANCE = new PickerManager();
    private String providerAuthorities;

    public static PickerManager getInstance() {
        return INSTANCE;
    }

    public void setProviderAuthorities(String providerAuthorities) {
        this.providerAuthorities = providerAuthorities;
    }

    /** The authority set, or the package's ".droidninja.filepicker.provider" before one is set. */
    public String getProviderAuthorities(Context context) {
        return providerAuthorities != null ? providerAuthorities : context.getPackageName() + ".droidninja.filepicker.provider";
    }
}
