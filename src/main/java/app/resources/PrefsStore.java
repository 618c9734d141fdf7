/*
 * Reads and writes string and int settings in one private SharedPreferences file, using a Context
 * kept in a static field. Each constructor call replaces that shared Context for every instance,
 * and each read or write opens the preferences file again.
 */
package app.resources;

import android.content.Context;
import android.content.SharedPreferences;

// 앱 단에서의 공통데이터 저장소 클래스 - 설정정보 저장 등에 사용
public class PrefsStore {

    private final String PREFS_NAME = "com.rabiaband.pref";
    /**
     * Static, so the most recently constructed instance decides which Context every instance uses.
     */
    static Context context = null;

    public PrefsStore(Context context) { // 컨텍스트 설정
        this.context = context;
    }

    /**
     * Returns dValue when the key is missing; a NullPointerException during the lookup also yields
     * dValue.
     */
    public String getString(String key, String dValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String value = null;
        try {
            value = prefs.getString(key, dValue);
        } catch (NullPointerException e) {
            value = dValue;
        }
        return value;
    }

    /**
     * Applies the same fallbacks as getString, for int values.
     */
    public int getInt(String key, int dValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int value = 0;
        try {
            value = prefs.getInt(key, dValue);
        } catch (NullPointerException e) {
            value = dValue;
        }
        return value;
    }

    public void putString(String key, String sValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, sValue);
        // commit writes synchronously before it returns, so the next read sees the value stored
        // here.
        editor.commit();
    }

    public void putInt(String key, int iValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, iValue);
        editor.commit();
    }

}
