package com.torlatec.producer.update;

/**
 * 文件下载的回调函数
 */
public interface DownloadFileCallback {
	//下载成功
	abstract void downloadSuccess(Object obj, int position);
	
	//下载失败
	abstract void downloadError(Exception error, String message, int position);
}
