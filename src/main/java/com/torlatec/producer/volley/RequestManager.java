package com.torlatec.producer.volley;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 此类管理Volley请求队列和图片加载<br/> 
 */
public class RequestManager {
    private static ImageLoader mImageLoader;

    private static RequestQueue mRequestQueue;
    
    private static BitmapLruCache mBitmapLruCache;

    private RequestManager() {
    }
    
    /**
     * 
     * @param context 上下文
     * @param fileRoot 缓存地址
     */
    public static void init(Context context,String fileRoot) {
        mRequestQueue = Volley.newRequestQueue(context);
        //设置下图片缓存大小。
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        // One eighth of the app's memory class, in bytes, matching BitmapLruCache.sizeOf. For
        // example, a memory class of 64 gives 8388608.
        int cacheSize = 1024 * 1024 * memoryClass / 8;
        mBitmapLruCache = new BitmapLruCache(cacheSize, fileRoot);
        mImageLoader = new ImageLoader(mRequestQueue, mBitmapLruCache);//初始化图片缓存类。
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * Adds the specified request to the global queue, tagged with the given
     * tag if it is not null.
     */
    public static void addRequest(Request<?> req, Object tag) {
        // A request with a null tag stays untagged, so cancelAll cannot reach it.
        if (tag != null) {
            req.setTag(tag);
        }
        try{        
            // This turns on Volley's own response cache for every request, separate from the Json
            // table in the database.
            req.setShouldCache(true);
            mRequestQueue.add(req);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Cancels all pending requests by the specified TAG, it is important to
     * specify a TAG so that the pending/ongoing requests can be cancelled.
     */
    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
    
    public static BitmapLruCache getBitmapLruCache(){
        if(null != mBitmapLruCache){
            return mBitmapLruCache;
        }else{
            throw new IllegalStateException("BitmapLruCache not initialized");
        }
    }

}
