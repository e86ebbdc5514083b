/*
 * Sends one request through Volley and reports the result to the handler. A non-null params map
 * makes it a POST with the map as the body, otherwise it is a GET, and either way it carries an
 * authorization header from BuildHawk. On success the response is deserialized into the class
 * matched to requestCode and posted as what 3 with arg2 1. If it came through the cache path and
 * BaseSerialize accepts it, the JSON is also stored in SQLite on a background executor under the
 * same key format that DataBaseRequest reads. Failure posts what 4.
 */
package com.torlatec.producer.volley;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torlatec.producer.common.ClassMatch;
import com.torlatec.producer.db.OperateSQLiteHelper;
import com.torlatec.producer.hawk.BuildHawk;
import com.torlatec.producer.json.BaseSerialize;
import com.torlatec.producer.json.JsonHelper;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 请求数据具体实现类。请使用GetDataHelper类对外提供的Api。
 *
 */
public class HttpRequest{
    
    /**
     * Shared by all calls and overwritten by each one, so callbacks read whichever context was set
     * last.
     */
    static Context context;
    
    public static void executeRequest(Object obj,final int requestCode,final String isNetwork,final String url,final Map<String, String> map ,final Handler handler){
        if(obj instanceof Context){
            context = (Context) obj;
        }else{
            context = ((Fragment)obj).getActivity();
        }
        LogUtils.i("开始请求数据" + url);
        // An empty but non-null map still makes the request a POST.
        StringRequest request = new StringRequest(map != null ? Request.Method.POST : Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LogUtils.i("请求成功:" + response);
                        Object object = JsonHelper.DeserializeData(response, ClassMatch.findClass(requestCode));
                        Message msg = handler.obtainMessage(3);
                        msg.arg1 = requestCode;
                        msg.arg2 = 1;
                        msg.obj = object;
                        handler.sendMessage(msg);

                        // The buffer stays empty when the map is null or empty, and the plain url
                        // is then used as the database key.
                        final StringBuffer buffer = new StringBuffer();
                        if (null != map && !map.isEmpty()) {
                            buffer.append(url + "?");
                            Iterator<Map.Entry<String, String>> keys = map.entrySet().iterator();
                            for (; keys.hasNext();) {
                                Map.Entry<String, String> entry = keys.next();
                                buffer.append(entry.getKey() + "=" + entry.getValue() + "&");
                            }
                        }
                        // Requests made with isNetwork true arrive with "1" and are never written
                        // to the database.
                        if ("0".equals(isNetwork)) {
                            //如果可以缓存时，将json存入数据库中。这里采用线程池执行。
                            if(BaseSerialize.iSCache(response)){
                                final String path = url;
                                final String json = response;
                                // The SUCCESS message has already been sent, so the callback does
                                // not wait for this database write.
                                CommonHelper.with().getExecutorService().execute(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        ContentValues values = new ContentValues();
                                        values.put("url", !TextUtils.isEmpty(buffer.toString()) ? buffer.toString() : path);
                                        values.put("json", json);
                                        OperateSQLiteHelper.getInit(context).updateJson(values);
                                    }
                                });
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No obj is set, so GetDataHelper passes an empty message to onDataError.
                        Message msg = handler.obtainMessage(4);
                        msg.arg1 = requestCode;
                        handler.sendMessage(msg);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map == null ? super.getParams() : map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<String, String>();
                // The method name given to BuildHawk uses the same null-map test as the request
                // method, so the two always agree.
                headers.put("hawk-authorization",BuildHawk.getAuthorizationHeader(context, map != null ? "POST" : "GET", url));
                return headers;
            }
            
            public RetryPolicy getRetryPolicy() {
                // Volley's policy here waits 8 s on the first attempt and allows one retry, whose
                // timeout grows to 8000 + 8000 × 1.0 = 16,000 ms.
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(8 * 1000,  
                        1, 1.0f);
                return retryPolicy;
            };
        };
        // RequestManager tags the request with obj, so cancelAll with the same Context or Fragment
        // cancels it, and it also enables Volley's response cache.
        RequestManager.addRequest(request, obj);//此处采用Volley请求。
    }
    
}
