package be.evrorio.i3snap_android.helpers;

import android.graphics.Bitmap;

import com.pixplicity.easyprefs.library.Prefs;

public class HelperLocal {
    public static void savePrimaryColorToSharedPref(String key, Bitmap image) {
        // Stores the "#RRGGBB" palette colour, or that of R.color.primary, under key.
        Prefs.putString(key, Helper_General.getPaletteFromBitmap(image));
    }

    public static String getPrimaryColorFromSharedPref(String key) {
        // Null when nothing has been saved under key.
        return Prefs.getString(key, null);
    }
}
