/*
 * Keeps a static list of weak references to open activities, in push order, for closing several at
 * once. pushActivity and the two bulk operations first prune references that are cleared or
 * finishing. popActivity removes one activity and finishes it. popAllActivityExceptOne finishes
 * everything except the most recent push. popAllActivity finishes everything.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 页面栈：BaseActivity 在 onCreate 时压入，用于返回、关闭其余页面和退出程序。
 * 只保存弱引用，已销毁的页面不会被留住。
 */
public class ScreenManager {

    private static ScreenManager instance;

    /**
     * Static, so the list is shared app-wide while the singleton object holds no state.
     */
    private static final List<WeakReference<Activity>> activityStack = new ArrayList<WeakReference<Activity>>();

    private ScreenManager() {
    }

    public static ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * 压入页面
     */
    public void pushActivity(Activity activity) {
        // Pruning on each push keeps dead references from piling up.
        removeGone();
        activityStack.add(new WeakReference<Activity>(activity));
    }

    /**
     * 关闭并移出指定页面
     */
    public static void popActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Iterator<WeakReference<Activity>> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
        activity.finish();
    }

    /**
     * 关闭除当前（栈顶）页面外的全部页面
     */
    public void popAllActivityExceptOne() {
        removeGone();
        if (activityStack.isEmpty()) {
            return;
        }
        // The most recently pushed live entry counts as the current page.
        WeakReference<Activity> top = activityStack.get(activityStack.size() - 1);
        for (WeakReference<Activity> ref : activityStack) {
            Activity a = ref.get();
            // References are compared by identity, so only the top entry's own reference is
            // skipped.
            if (ref != top && a != null) {
                a.finish();
            }
        }
        // The list is rebuilt to hold only the top page, and the finished pages are dropped at
        // once.
        activityStack.clear();
        activityStack.add(top);
    }

    /**
     * 关闭全部页面（退出程序）
     */
    void popAllActivity() {
        // Finishing does not touch the list during iteration; the list is cleared afterwards,
        // which avoids ConcurrentModificationException.
        for (WeakReference<Activity> ref : activityStack) {
            Activity a = ref.get();
            if (a != null) {
                a.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 去掉已回收或已在关闭中的页面
     */
    private void removeGone() {
        Iterator<WeakReference<Activity>> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            // Finishing pages are dropped too, because they will be destroyed shortly.
            if (a == null || a.isFinishing()) {
                it.remove();
            }
        }
    }
}
