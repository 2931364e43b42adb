// The project's own shim, filed under the okhttp3 package (OkHttp has no such class): reads a stored string.
package okhttp3;

import com.talvafen.commons.managers.BALSharedPreferencesManager;

public final class case_ {
    private case_() {
    }

    public static String a(BALSharedPreferencesManager.Companion preferences, String key, String def) {
        return preferences.getString(key, def);
    }
}
