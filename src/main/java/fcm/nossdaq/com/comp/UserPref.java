/*
 * Keeps a token string and an alarm id in one private SharedPreferences file, through static
 * helpers that share a single preferences object and a single editor.
 */
package fcm.nossdaq.com.comp;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPref {

    final static String NAME = "smartorder.nanoomstore";
    final static String KEY_TOKEN = "key.token";
    final static String KEY_ALARM = "key.alarm";
    static SharedPreferences.Editor editor;
    static SharedPreferences preferences;

    /**
     * Must run before any put or get, because both static fields stay null until then; each put
     * then writes through the shared editor and applies asynchronously.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences(NAME, context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static void putToken(String id) {
        editor.putString(KEY_TOKEN, id).apply();
    }

    public static String getToken() {
        return preferences.getString(KEY_TOKEN, "");
    }


    public static void putAlramId(int id){
        editor.putInt(KEY_ALARM, id).apply();
    }
}
