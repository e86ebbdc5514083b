/*
 * Keeps bitmaps in a byte-sized memory LRU, with two fallbacks. Evicted entries move to the shared
 * soft-reference cache, and BitmapUtils provides a file store. getBitmap tries memory, then the
 * soft cache, then BitmapUtils, and a bitmap found only in the file store is put back into memory
 * and the file store.
 */
package com.torlatec.producer.volley;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.torlatec.producer.util.BitmapUtils;

import java.io.File;

/**
 * 
 * 图片缓存类。内存缓存和文件缓存始终保持一致，如果从内存中
 * 没有读取到锁需要的图片，则从本地缓存中获取。
 *
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache{

    /**
     * The cache directory is created in the constructor if it is missing.
     */
    private File file;
    
    private SoftReferencecache referenceCache = SoftReferencecache.getInit();
    
    /**
     * 
     * @param maxSize 图片缓存大小
     * @param fileRoot 图片缓存地址
     */
    public BitmapLruCache(int maxSize, String fileRoot) {
        super(maxSize);
        file = new File(fileRoot);
        if(!file.exists()){
            file.mkdirs();
        }
    }
    
    public File getFile(){
        return file;
    }

    /**
     * A 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 40,000 toward maxSize. maxSize
     * is therefore a byte count.
     */
    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // 计算bitmap的实际大小。内存以字节为单位。
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
    
    /**
     * Entries evicted for space go to the soft cache. Entries replaced by put or removed directly
     * are recycled if they are not recycled already.
     */
    @Override
    protected void entryRemoved(boolean evicted, String key,
            Bitmap oldValue, Bitmap newValue) {
        if (evicted) {
            referenceCache.putBitmap(key, oldValue);
        } else {
            if (oldValue != null && !oldValue.isRecycled()) {
                oldValue.recycle();
            }
        }
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bm = get(url);
        if(null == bm||bm.isRecycled()){
            bm = referenceCache.getBitmap(url);
            if(null != bm&&!bm.isRecycled()){
                // A soft-cache hit is taken out of the soft map and returned, but it is not put
                // back into the memory LRU here.
                referenceCache.removeBitmap(url);
            }else{                
                bm = BitmapUtils.getBitmap(url);
                if(null != bm){
                    putBitmap(url, bm);
                }
            }
        }
        return bm;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url,bitmap);//存入内存缓存中
        BitmapUtils.putBitmap(url, bitmap);//存入本地缓存中
    }
}
