package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixvoro.lvyeyuanwuliugenzong.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * GlideUtil 图片加载使用单例模式
 **/

public class GlideUtil {

    /**
     * Holds the application context of the latest getInstance call, so a load never goes through,
     * or keeps alive, a screen that has since been destroyed.
     */
    private static Context mcontext;
    private static GlideUtil Instance;

    public static GlideUtil getInstance(Context context) {
        mcontext = context.getApplicationContext();
        if (Instance == null) {
            synchronized (GlideUtil.class) {
                if (Instance == null) {
                    Instance = new GlideUtil();
                }
            }
        }
        return Instance;
    }

    public <T> void withNo(T url, ImageView imageView){
        // Null or empty-string sources return early. The ImageView keeps its current image and
        // gets no placeholder.
        if(url == null){
            return;
        }
        if(url instanceof String){
            if(TextUtils.isEmpty((String)url)){
                return;
            }
        }
        // Memory and disk caches are both off, so every call loads the source again.
        Glide.with(mcontext)
                .load(url)
                .placeholder(R.drawable.icon_stub) //占位图片
                .error(R.drawable.icon_error) //出错的时候的图片
                .skipMemoryCache(true) // 不使用内存加载
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不使用磁盘加载
                .into(imageView);

    }




}
