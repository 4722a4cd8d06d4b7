/*
 * Application subclass that stores itself in a static field for getInstance and keeps the
 * application context. At process start it initializes the LitePal database and then installs the
 * crash handler.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import android.app.Application;
import android.content.Context;

import com.ixvoro.lvyeyuanwuliugenzong.util.CrashHandler;

import org.litepal.LitePal;

/**
 * 应用入口
 */
public class Appli_Child extends Application {

    private static Appli_Child instance;

    public Context mContext;

    /**
     * Returns null until onCreate has run.
     */
    public static Appli_Child getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
        //初始化数据库
        LitePal.initialize(this);
        //异常捕获
        CrashHandler.getInstance().init(this);
    }
}
