/*
 * Serves a request from the SQLite cache and then schedules the network request on the same
 * handler. The cache key is the url plus a query string built from params, and the stored JSON is
 * turned into the class that ClassMatch maps to requestCode. The what codes 3, 1 and 4 correspond
 * to GetDataHelper's SUCCESS, NETWORK and ERROR. A cache hit therefore reaches the callback first
 * with arg2 0, and the network result follows.
 */
package com.torlatec.producer.volley;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.torlatec.producer.common.ClassMatch;
import com.torlatec.producer.db.OperateSQLiteHelper;
import com.torlatec.producer.json.JsonHelper;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.LogUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * 从本地缓存获取数据的具体实现类。
 *
 */
public class DataBaseRequest {

    /**
     * 
     * @param requestCode 标识号
     * @param url 请求路径
     * @param params 请求参数
     * @param handler handler对象
     */
    public static void getDBData(Object obj,int requestCode,String url,Map<String, String> params,Handler handler){
        // obj must be a Context or a Fragment, because any other type fails the Fragment cast.
        Context context;
        if(obj instanceof Context){
            context = (Context) obj;
        }else{
            context = ((Fragment)obj).getActivity();
        }
        StringBuffer filename = null;   
        // The key has the form url?k=v& with a trailing &, in map iteration order. For params
        // {id=5} and url U the key is "U?id=5&". HttpRequest stores responses under the same
        // format, so the two builders must stay identical.
        if(null != params && !params.isEmpty()){
            filename = new StringBuffer();
            filename.append(url+"?");
            Iterator<Map.Entry<String, String>> keys = params.entrySet().iterator();
            for(;keys.hasNext();){
                Map.Entry<String, String> entry = keys.next();
                filename.append(entry.getKey()+"="+entry.getValue()+"&");
            }
        }
        Cursor cursor =  OperateSQLiteHelper.getInit(context).queryData("Json", "url", new String[]{filename != null ? filename.toString() : url});
        if(null != cursor&&cursor.getCount()>0){
            Object object;
            cursor.moveToFirst();
            String json = cursor.getString(cursor.getColumnIndex("json"));
            LogUtils.i("本地缓存："+json);
            object = JsonHelper.DeserializeData(json, ClassMatch.findClass(requestCode));
            Message message = handler.obtainMessage(3);
            message.arg1 = requestCode;
            // arg2 0 marks the result as coming from the cache, while HttpRequest sends 1 for
            // network results.
            message.arg2 = 0;
            message.obj = object;
            handler.sendMessage(message);
            cursor.close();
        } else if (null != cursor) {
            cursor.close();
        }
        if(CommonHelper.with().checkNetState(context)){
            Message msg = handler.obtainMessage(1);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // "0" tells HttpRequest that this request came through the cache path, so its response
            // may be written back to the database.
            bundle.putString("isNetwork", "0");
            msg.setData(bundle);
            msg.arg1 = requestCode;
            msg.obj = params;
            handler.sendMessageDelayed(msg, 500);//网络延迟，先提示从缓存中获取数据，此处延迟500毫秒再获取网络数据，给一个提示反应过程。
        }else{
            // With no network, only an error carrying a user-facing message is sent, and no
            // network request is scheduled.
            Message message = handler.obtainMessage(4);
            message.arg1 = requestCode;
            message.obj ="网络连接不可用，请检查网络设置";
            handler.sendMessage(message);
        }
    }
}
