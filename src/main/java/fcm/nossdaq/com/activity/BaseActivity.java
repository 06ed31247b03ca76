/*
 * Base for the app's activities: it routes the back key to a BackKeyClickHandler created in
 * onCreate, and it offers startPage and startPageForResult helpers that build intents with extras
 * under the EX_PARAM keys, which the getParam methods read back from the started activity's
 * intent. A subclass must call super.onCreate before back is pressed, since the handler is made
 * there. Objects bypass the intent: startPageForResult with paramObj parks the object in a static
 * field that getParamObj returns to whichever activity asks next.
 */
package fcm.nossdaq.com.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fcm.nossdaq.com.Const;

public class BaseActivity extends AppCompatActivity {
    public static final String EX_PARAM_STR = "EX_PARAM_STR";
    public static final String EX_PARAM_TIT = "EX_PARAM_TIT";
    public static final String EX_PARAM_INT = "EX_PARAM_INT";
    public static final String EX_PARAM_OBJ = "EX_PARAM_OBJ";
    /**
     * Static and shared by every activity; it keeps the last object passed, null included, until
     * another call replaces it.
     */
    private static Object m_paramObj = null;

    /**
     * Also the request code startWebActivity uses, so its result arrives in onActivityResult with
     * request code 1.
     */
    protected final int REQUEST_PICK_IMAGES = 1;
    private BackKeyClickHandler backKeyClickHandler;

    protected void startImagePicker(int maxCount) {
	}

    protected void startWebActivity(String url){
        startWebActivity(url, false);
    }

    protected void startWebActivity(String url,boolean isRoot){
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(Const.EXTRA_URL, url);
        intent.putExtra(Const.EXTRA_IS_ROOT, isRoot);
        BaseActivity.this.startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backKeyClickHandler = new BackKeyClickHandler(this);
    }

    @Override
    public void onBackPressed() {
        backKeyClickHandler.onBackPressed();
    }

    public void startPage(Class<?> clz) {
        startPage(clz, null);
    }

    /**
     * A null class does nothing. CLEAR_TOP with SINGLE_TOP means that if the target already runs
     * in the task, the activities above it close and that instance gets the intent in onNewIntent
     * instead of a new one being created. A null szParam leaves the extra absent.
     */
    public void startPage(Class<?> clz, String szParam) {
        if (clz != null) {
            Intent in = new Intent(this, clz);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (szParam != null)
                in.putExtra(EX_PARAM_STR, szParam);

            startActivity(in);
        }
    }

    public void startPage(Class<?> clz, int nParam) {
        if (clz != null) {
            Intent in = new Intent(this, clz);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            in.putExtra(EX_PARAM_INT, nParam);

            startActivity(in);
        }
    }

    public void startPage(Class<?> clz, int nParam, String szParam) {
        if (clz != null) {
            Intent in = new Intent(this, clz);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            in.putExtra(EX_PARAM_INT, nParam);

            if (szParam != null)
                in.putExtra(EX_PARAM_STR, szParam);

            startActivity(in);
        }
    }

    /**
     * The array also goes under EX_PARAM_STR, so read it with getParamArray; getParamStr returns
     * null for it.
     */
    public void startPage(Class<?> clz, int nParam, String[] arrParam) {
        if (clz != null) {
            Intent in = new Intent(this, clz);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            in.putExtra(EX_PARAM_INT, nParam);

            if (arrParam != null)
                in.putExtra(EX_PARAM_STR, arrParam);

            startActivity(in);
        }
    }

    public void startPage(Intent intent) {
        startActivity(intent);
    }

    public void startPageForResult(Class<?> clz, int requestCode, String szParam) {
        if (clz != null) {
            Intent in = new Intent(this, clz);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (szParam != null)
                in.putExtra(EX_PARAM_STR, szParam);

            startActivityForResult(in, requestCode);
        }
    }

    /**
     * The object is stored before the start, and only when clz is non-null.
     */
    public void startPageForResult(Class<?> clz, int requestCode, String szParam, Object paramObj) {
        if (clz != null) {
            Intent in = new Intent(this, clz);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (szParam != null)
                in.putExtra(EX_PARAM_STR, szParam);

            m_paramObj = paramObj;

            startActivityForResult(in, requestCode);
        }
    }

    public void startPageForResult(Class<?> clz, int requestCode) {
        if (clz != null) {
            Intent in = new Intent(this, clz);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivityForResult(in, requestCode);
        }
    }

    /**
     * Unlike the class-based overloads, this adds no flags and no extras to the given intent.
     */
    public void startPageForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public String getParamStr() {
        // Returns null when the extra is absent or holds an array.
        return getIntent().getStringExtra(EX_PARAM_STR);
    }

    public String getParamTitle() {
        return getIntent().getStringExtra(EX_PARAM_TIT);
    }

    public int getParamInt() {
        // Returns -1 when no int was passed, for example after startPage(clz) or startPage(clz,
        // szParam).
        return getIntent().getIntExtra(EX_PARAM_INT, -1);
    }

    public Object getParamObj() {
        return m_paramObj;
    }

    public String[] getParamArray() {
        return getIntent().getStringArrayExtra(EX_PARAM_STR);
    }

    public void showLoading(boolean bShow) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
