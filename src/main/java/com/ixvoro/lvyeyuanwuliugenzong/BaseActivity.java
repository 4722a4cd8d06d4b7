/*
 * Base page for the app's activities: on creation it hides the title bar, locks portrait, hides
 * the soft keyboard, records itself in the static myActivity and pushes itself onto
 * ScreenManager's stack. The static helpers (view lookups, page starts, intent extras) all act on
 * myActivity, which onCreate, onResume and onActivityResult reset to the page that just became
 * current. Page starts that take an ActivityResultCallback store it in a static SparseArray under
 * a request code, and onActivityResult on the returning page takes it out and calls onSuccess or
 * onError. Font scaling is pinned to 1.0 through getResources, and HTTP tasks keyed by this page
 * are removed in onDestroy.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.ixvoro.lvyeyuanwuliugenzong.util.ScreenManager;
import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;

import java.util.Map;

public class BaseActivity extends MyPermissionsActivity implements HttpCycleContext {
    /**
     * Shared by every static helper below, so they act on whichever page last ran onCreate,
     * onResume or onActivityResult, not necessarily the page that calls them.
     */
    public static Activity myActivity;
    /**
     * Callbacks waiting for a result, keyed by request code; being static, it lets the page that
     * receives onActivityResult find a callback registered by launchIntent, and each entry is
     * removed once its result arrives.
     */
    private static SparseArray<ActivityResultCallback> array_resultCallback = new SparseArray<ActivityResultCallback>();

    /**
     * 发起http请求的任务Key值
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    /**
     * 把当前页面添加到系统维护的Activity集合列表中，并记录当前页面的引用，方便其他类使用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any subclass calls setContentView, since a window feature has to be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//设置页面到达时软键盘是隐藏的

        // 添加Activity到堆栈
        myActivity = this;
        ScreenManager.getScreenManager().pushActivity(myActivity);
    }

    /**
     * 重载各页面的resume()方法，目的是设置软键盘的显示状态，及更新Activity的引用到当前页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The page coming back to the front becomes the target of the static helpers again, for
        // example after a child page closes.
        myActivity = this;
        setKeyboardhiding();
    }

    /**
     * 设置各页面的软键盘状态是隐藏的
     */
    public void setKeyboardhiding() {
        try {
            // ALWAYS_HIDDEN keeps the keyboard down each time the page resumes, not only on first
            // arrival as set in onCreate; a failure is only logged.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重载各页面的destroy()方法，目的是取消HttpFinal框架的网络请求
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //取消网络请求
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }

    /**
     * 重载getResources()方法，使字体大小固定，不随系统字体缩放设置而改变
     */
    @Override
    public Resources getResources() {
        Resources resources = null;
        try {
            resources = super.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            // Worked example: with a system font scale of 1.3 and density 3.0, 1sp would be 3.9
            // px; after this block fontScale is 1.0 and scaledDensity is 3.0, so 14sp text renders
            // the same size as 14dp.
            if (resources != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // From API 17 the resources come from a context built with the edited
                    // configuration; older versions apply it to the existing resources with
                    // updateConfiguration.
                    Context configurationContext = createConfigurationContext(configuration);
                    resources = configurationContext.getResources();
                    displayMetrics.scaledDensity = displayMetrics.density * configuration.fontScale;
                } else {
                    resources.updateConfiguration(configuration, displayMetrics);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns the plain resources, so text follows the system scale rather
            // than the call failing.
            resources = super.getResources();
        }
        return resources;
    }

    /**
     * 获取当前Activity发起网络请求的任务Key值
     */
    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    /**
     * 描述：后退
     */
    public static void goback(View v) {
        ScreenManager.getScreenManager();
        // The View argument is not used; the page in myActivity is handed to
        // ScreenManager.popActivity.
        ScreenManager.popActivity(myActivity);
    }

    /**
     * Starts cs from myActivity with no extras.
     */
    public static void setInt(Class<?> cs) {
        // These intent helpers build each Intent from myActivity, so the new page is launched by
        // whichever page is current.
        Intent intent = new Intent(myActivity, cs);
        myActivity.startActivity(intent);
    }
    public static String getInt(String a){
        // Reads a string extra from the current page's own Intent; an absent key gives null.
        return myActivity.getIntent().getStringExtra(a);
    }

    public static void setIntFos(Class<?> cs, int a) {
        Intent intent = new Intent(myActivity, cs);
        // The caller chooses the request code, but nothing goes into array_resultCallback, so the
        // result reaches only code that handles requestCode a itself.
        myActivity.startActivityForResult(intent, a);
    }


    public static void setIntPut(Class<?> cs, Map<String, String> map) {
        Intent intent = new Intent(myActivity, cs);
        // Each map entry becomes a string extra; an empty map starts the page with no extras.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        myActivity.startActivity(intent);
    }

    public static void setIntPutfou(Class<?> cs, Map<String, String> map, int a) {
        Intent intent = new Intent(myActivity, cs);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        myActivity.startActivityForResult(intent, a);
    }

    /**
     * Each of these getters looks the ID up in myActivity's layout, so the ID must belong to the
     * current page; an ID not found gives null, and one of another view type throws
     * ClassCastException on the cast.
     */
    public static EditText getEt(int id) {
        return (EditText) myActivity.findViewById(id);
    }

    public static String getEtText(EditText et) {
        // et must not be null; surrounding whitespace is trimmed, so input of only spaces reads as
        // "".
        return et.getText().toString().trim();
    }

    public static TextView getTe(int id) {
        return (TextView) myActivity.findViewById(id);
    }

    public static ImageButton getImgbtn(int id) {
        return (ImageButton) myActivity.findViewById(id);
    }

    public static CheckBox getBox(int id) {
        return (CheckBox) myActivity.findViewById(id);
    }

    public static Button getBtn(int id) {
        return (Button) myActivity.findViewById(id);
    }

    public static ImageView getImgview(int id) {
        return (ImageView) myActivity.findViewById(id);
    }

    public static View getVi(int id) {
        return myActivity.findViewById(id);
    }

    public static Spinner getSpin(int id) {
        return (Spinner) myActivity.findViewById(id);
    }

    public static ScrollView getScr(int id) {
        return (ScrollView) myActivity.findViewById(id);
    }

    public static WebView getWeb(int id) {
        return (WebView) myActivity.findViewById(id);
    }

    public static LinearLayout getLine(int id) {
        return (LinearLayout) myActivity.findViewById(id);
    }

    public static RelativeLayout getRela(int id) {
        return (RelativeLayout) myActivity.findViewById(id);
    }

    public static ListView getListview(int id) {
        return (ListView) myActivity.findViewById(id);
    }



    public <T extends View> String getViewText(T targetView) {
        String str = "";
        // EditText and Button both extend TextView and every branch reads the same trimmed text;
        // any view that is not a TextView yields "", which the isViewEmptyToastHint methods then
        // treat as empty.
        if (targetView instanceof EditText) {
            str = ((EditText) targetView).getText().toString().trim();
        } else if (targetView instanceof Button) {
            str = ((Button) targetView).getText().toString().trim();
        } else if (targetView instanceof TextView) {
            str = ((TextView) targetView).getText().toString().trim();
        }
        return str;
    }

    /**
     * 如果某个文本框没有输入内容，则toast提醒对应的hint
     *
     * @param targetView EditText
     * @param <T>
     * @return
     */
    public <T extends View> boolean isViewEmptyToastHint(T targetView, String strToast) {
        // Returns true for empty text whether or not a toast appears. An EditText's hint, if it has
        // one, replaces strToast, and an empty message shows no toast.
        if (TextUtils.isEmpty(getViewText(targetView))) {
            if (targetView instanceof EditText && ((EditText) targetView).getHint() != null) {
                strToast = ((EditText) targetView).getHint().toString();
            }
            if (!TextUtils.isEmpty(strToast)) {
                ShowDialog.showToast(myActivity, strToast);
            }
            return true;
        }
        return false;
    }

    /**
     * 如果某个文本框没有输入内容，则toast提醒对应的hint
     * 可多个
     *
     * @param <T>
     * @return
     */
    public <T extends View> boolean isViewEmptyToastHint(T... targetView) {
        // Stops at the first empty view, so at most one toast appears, and only when that view is
        // an EditText with a hint. An empty argument list returns false.
        for (T obj : targetView) {
            if (TextUtils.isEmpty(getViewText(obj))) {
                String strToast = "";
                if (obj instanceof EditText && ((EditText) obj).getHint() != null) {
                    strToast = ((EditText) obj).getHint().toString();
                    ShowDialog.showToast(myActivity, strToast);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 根据key值获取上一个页面传递过来的字符串型值
     *
     * @param key
     * @return
     */
    public String getIntentBundleString(String key) {
        if (getIntent().getExtras() == null) {
            return "";
        }
        // An absent key and an empty string both give "", so callers never receive null here.
        return (TextUtils.isEmpty(getIntent().getExtras().getString(key))) ? "" : getIntent().getExtras().getString(key);
    }

    /**
     * 根据key值获取上一个页面传递过来的int型值
     *
     * @param key
     * @return
     */
    public int getIntentBundleInt(String key) {
        if (getIntent().getExtras() == null) {
            return 0;
        } else {
            // A missing key, or a value stored under another type, yields the default 0 from
            // Bundle.getInt.
            return getIntent().getExtras().getInt(key, 0);
        }
    }

    /**
     * 根据key值获取上一个页面传递过来的int型值
     *
     * @param key
     * @param defValue int defValue为默认值
     * @return
     */
    public int getIntentBundleInt(String key, int defValue) {
        if (getIntent().getExtras() == null) {
            return defValue;
        } else {
            return getIntent().getExtras().getInt(key, defValue);
        }
    }

    /**
     * 根据key值获取上一个页面传递过来的boolean型值
     *
     * @param key
     * @return
     */
    public boolean getIntentBundleBoolean(String key) {
        if (getIntent().getExtras() == null) {
            return false;
        } else {
            // A missing key, or a value stored under another type, yields the default false from
            // Bundle.getBoolean.
            return getIntent().getExtras().getBoolean(key, false);
        }
    }

    /**
     * 根据key值获取上一个页面传递过来的boolean型值
     *
     * @param key
     * @param defValue boolean defValue为默认值
     * @return
     */
    public boolean getIntentBundleBoolean(String key, boolean defValue) {
        if (getIntent().getExtras() == null) {
            return defValue;
        } else {
            return getIntent().getExtras().getBoolean(key, defValue);
        }
    }

    /**
     * onSuccess receives the returned Intent, which may be null, when the started page ends with
     * RESULT_OK; onError runs for any other result code, such as RESULT_CANCELED after the back
     * key.
     */
    public interface ActivityResultCallback {
        void onSuccess(Intent data);

        void onError();
    }

    /**
     * 跳转页面并获取返回的结果
     * @param cls
     * @param bundle
     * @param isFinish
     * @param callback
     */
    public static void startActivityForResult(Class<?> cls, Bundle bundle, boolean isFinish, ActivityResultCallback callback) {
        // With a callback, isFinish is ignored and the current page stays open to receive the
        // result; bundle may be null.
        Intent intent = new Intent(myActivity, cls);
        launchIntent(intent, bundle, isFinish, callback);
    }

    /**
     * 跳转有参数的页面
     * @param cls
     * @param bundle
     * @param isFinish
     */
    public static void startActivityForResult(Class<?> cls, Bundle bundle, boolean isFinish) {
        Intent intent = new Intent(myActivity, cls);
        launchIntent(intent, bundle, isFinish, null);
    }

    /**
     * 跳转无参数的页面
     * @param cls
     * @param isFinish
     */
    public static void startActivityForResult(Class<?> cls, boolean isFinish) {
        Intent intent = new Intent(myActivity, cls);
        launchIntent(intent, null, isFinish, null);
    }

    /**
     * The current page is never finished here, and the Intent's extras stay as the caller set
     * them.
     */
    public static void startIntentForResult(Intent intent, ActivityResultCallback callback) {
        launchIntent(intent, null, false, callback);
    }

    /**
     * With a callback, the page is started for a result under a code derived from that callback;
     * without one it is a plain start. When isFinish is true and no callback waits for a result,
     * myActivity is finished right after the launch.
     */
    private static void launchIntent(Intent intent, Bundle bundle, boolean isFinish, ActivityResultCallback callback) {
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        if (null != callback) {
            // Masking keeps the code within 0 to 65535; for example a hashCode of 0x12345678 gives
            // 0x5678, which is 22136.
            int requestCode = callback.hashCode() & 0XFFFF;
            array_resultCallback.append(requestCode, callback);
            myActivity.startActivityForResult(intent, requestCode);
        } else {
            myActivity.startActivity(intent);
        }
        if (isFinish && null == callback) {
            myActivity.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset first, so a callback that starts a page or looks up views does so from this page.
        myActivity = this;
        ActivityResultCallback callback = array_resultCallback.get(requestCode);
        // Removed before dispatch so each stored callback is called at most once.
        array_resultCallback.remove(requestCode);

        if (null != callback) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(data);
            } else {
                callback.onError();
            }
        }
    }
}
