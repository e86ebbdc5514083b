/*
 * Keeps one process-wide map from url to a soft reference to a bitmap. BitmapLruCache puts evicted
 * bitmaps here and takes them out on a hit, and the garbage collector may clear any of them.
 */
package com.torlatec.producer.volley;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SoftReferencecache {

    private Map<String,SoftReference<Bitmap>> softMap;
    
    public static SoftReferencecache referenceCache;
    
    public SoftReferencecache(){
        softMap = new HashMap<String, SoftReference<Bitmap>>();
    }
    
    /**
     * Creates the shared instance on first use and returns it after that.
     */
    public static SoftReferencecache getInit(){
        if(null == referenceCache){
            referenceCache = new SoftReferencecache();
        }
        return referenceCache;
    }

    public void putBitmap(String url,Bitmap bitmap){
        SoftReference<Bitmap> reference = new SoftReference<Bitmap>(bitmap);
        softMap.put(url, reference);
    }
    
    public Bitmap getBitmap(String url){
        SoftReference<Bitmap> reference = softMap.get(url);
        if(null != reference){
            // get returns null once the garbage collector has cleared the bitmap, so callers see
            // null both for a missing url and for a cleared one.
            return reference.get();
        }else{
            return null;
        }
    }
    
    public void removeBitmap(String url){
        softMap.remove(url);
    }
}
