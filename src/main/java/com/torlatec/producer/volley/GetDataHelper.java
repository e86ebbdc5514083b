/*
 * Starts a request from any thread that has a Looper and delivers its outcome to a DataCallBack.
 * Each call creates its own helper and handler and posts a first message, NETWORK or DATABASE,
 * depending on isNetwork. DATABASE goes to DataBaseRequest, which posts a cached SUCCESS and later
 * NETWORK. NETWORK goes to HttpRequest, which posts SUCCESS or ERROR. Because every step passes
 * through the same handler, the callbacks run on the caller's thread, and a cached request can
 * produce two SUCCESS calls.
 */
package com.torlatec.producer.volley;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.CommonHelper;

import java.util.Map;

/**
 * 此类用于从网络或数据库获取数据<br/>
 * 
 */
public class GetDataHelper {

    /**
     * The values 1 to 4 are also written as literals in DataBaseRequest and HttpRequest, so
     * changing one here breaks the message routing.
     */
    private static final int NETWORK = 1;

    private static final int DATABASE = 2;

    private static final int SUCCESS = 3;

    private static final int ERROR = 4;

    /**
     * Each getData call has its own helper, so every result is delivered to the callback that
     * asked for it.
     */
    private DataCallBack callBack;
    
    /**
     * A Context or Fragment, passed to both request classes and used by HttpRequest as the Volley
     * request tag.
     */
    private Object obj;
    
    private Context context;

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that calls getData.
     * The callbacks run on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case DATABASE:
                DataBaseRequest.getDBData(obj,msg.arg1, msg.getData().getString(
                        "url"),(Map<String, String>) msg.obj, handler);
                break;
            case NETWORK:
                Bundle data = msg.getData();
                // The network state is checked again here, because on the cache path this message
                // arrives 500 ms after the earlier check.
                if(CommonHelper.with().checkNetState(context)){
                    HttpRequest.executeRequest(obj, msg.arg1,data.getString("isNetwork"),data
                            .getString("url"), (Map<String, String>) msg.obj, handler);
                }else{
                    Message message = handler.obtainMessage(ERROR);
                    message.arg1 = msg.arg1;
                    // Sets arg2 to 1 but leaves obj null, so the callback receives an empty
                    // message.
                    message.arg2 = 1;
                    handler.sendMessage(message);  
                }
                break;
            case SUCCESS:
                // arg2 is 0 for a cached result and 1 for a network result.
                callBack.onDataSuccess(msg.arg1, msg.arg2, msg.obj);
                break;
            case ERROR:
                // A null obj, as sent by HttpRequest's error listener, becomes an empty string.
                callBack.onDataError(msg.arg1, msg.obj == null ? "" : msg.obj.toString());
                break;

            default:
                break;
            }
        };
    };

    /**
     * @param object 上下文对象或Fragment
     * @param requestCode
     *             请求接口的id号，目的是解析时能匹配对应的bean对象
     * @param isNetwork
     *             true直接从网络获取数据，false先读取本地缓存再从网络获取
     * @param url
     *             请求接口的路径
     * @param params
     *             请求接口的参数，若无需要直接传null
     * @param callBack
     *             数据返回的的一个接口回调
     */
    public static void getData(Object object, int requestCode, boolean isNetwork, String url,
            Map<String, String> params, DataCallBack callBack) {
        GetDataHelper helper = new GetDataHelper();
        helper.callBack = callBack;
        helper.obj = object;
        if(object instanceof Context){
            helper.context = (Context) object;
        }else{
            helper.context = ((Fragment)object).getActivity();
        }
        Message message = null;
        Bundle bundle = new Bundle();
        if (isNetwork) {
            bundle.putString("isNetwork", "1");
            message = helper.handler.obtainMessage(NETWORK);
        } else {
            bundle.putString("isNetwork", "0");
            message = helper.handler.obtainMessage(DATABASE);
        }
        // Only one trailing slash is removed before the ver parameter is added, so "h/a/" becomes
        // "h/a?ver=..." and "h/a?x=1" becomes "h/a&x=1&ver=...". url must not be null.
        if(url.endsWith("/")){
            url = url.substring(0, url.length() - 1);
        }
        if (url.contains("?")) {
            url = url + "&ver=1.4.1";
        } else {
            url = url + "?ver=1.4.1";

        }
        bundle.putString("url", url);
        message.setData(bundle);
        message.arg1 = requestCode;
        message.obj = params;
        // The first step is queued rather than run directly, so getData returns before any
        // database or network work starts.
        helper.handler.sendMessage(message);
    }

    /**
     * 请求某项接口。适用于无请求参数部分接口
     * 
     * @param requestCode
     *             请求接口的id号，目的是解析时能匹配对应的bean对象
     * @param isNetwork
     *             true直接从网络获取数据，false先读取本地缓存再从网络获取
     * @param url
     *             请求接口的路径
     * @param callBack
     *             数据返回的的一个接口回调
     */
    public static void getData(Object obj, int requestCode, boolean isNetwork, String url,
            DataCallBack callBack) {
        // With null params, HttpRequest later sends a GET, because it chooses POST only for a
        // non-null map.
        getData(obj, requestCode, isNetwork, url, null, callBack);
    }
}
