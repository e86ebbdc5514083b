/*
 * Receives request results: a typed data object on success, or a message on error, each tagged
 * with the request code.
 */
package com.torlatec.producer.interfaces;

public interface DataCallBack {

	public void onDataSuccess(int requestCode, int type, Object data);

	public void onDataError(int requestCode, String msg);
}
