/*
 * Persists string properties in the private "global_store" preferences file, opened lazily from
 * the application context that FckD supplies on the first save or get.
 */
package fcm.nossdaq.com.util;

import android.content.Context;
import android.content.SharedPreferences;

import fcm.nossdaq.com.FckD;

/**
 * Simple Store
 */
public class SimpleStore {
    private static SharedPreferences m_Pref = null;

    private static void open(){
        if (m_Pref == null)
            m_Pref = FckD.getAppContext().getSharedPreferences("global_store", Context.MODE_PRIVATE);
    }

    public static void save(String prop, String value ){
        open();
        SharedPreferences.Editor ed = m_Pref.edit();
        ed.putString(prop, value);
        // commit blocks until the write is stored, so a value saved here can be read back at once.
        ed.commit();
    }

    public static String get(String prop){
        open();
        // A property that was never saved reads as an empty string.
        return m_Pref.getString(prop,"");
    }
}
