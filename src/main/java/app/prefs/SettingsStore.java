/*
 * Reads the sound flag once at construction from a private preferences file named by a string
 * resource, defaulting to on, and hands out editors for that same file.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsavo.bridgeTheWall.R;

public class SettingsStore {
    public boolean isSoundOn = true;
    public Context context;

    public SettingsStore(Context c) {
        this.context = c;
        isSoundOn = context.getSharedPreferences(
                context.getString(R.string.saved_pref),
                Context.MODE_PRIVATE).getBoolean("isObjectSoundOn", true);
    }

    /**
     * Each call returns a new editor; its changes persist only after commit or apply, and
     * isSoundOn is not refreshed from them.
     */
    public final SharedPreferences.Editor getEditor() {
        return context.getSharedPreferences(
                context.getString(R.string.saved_pref),
                Context.MODE_PRIVATE).edit();
    }

}
