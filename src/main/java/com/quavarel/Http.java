/*
 * Starts native-requested HTTP calls on worker threads and delivers each result to native code.
 * Results are queued on OpenGLManager and tagged with the request id.
 */
package com.quavarel;

public class Http {

	public static void init() {

	}

	//通过URL地址向WEB 发送请求
	public static void SendDataByUrl(int httpID, String url, byte[] data, int offset, boolean get){
		HttpRequest request = new HttpRequest(httpID, url, data, offset, get);
		request.start();
	}
	
	//将返回的数据投递到GL线程
	public static void SendHttpEvent(final int httpID, final int evnetID, final byte[] response) {
		OpenGLManager.GetInstance().queueEvent(new Runnable() {
			public void run() {
				HttpEvent(httpID, evnetID, response);
			}
		});
	}
	
	//调用c函数
	public static native void HttpEvent(int httpID,int eventID,byte[] result);
}
