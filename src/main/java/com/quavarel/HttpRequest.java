/*
 * Performs one HTTP request on its own thread and reports to native code through
 * Http.SendHttpEvent. It sends event 0 once connected, event 1 with the body on a 200 response,
 * and event 2 on any other status or exception. A non-empty data array makes the request a POST
 * with that body; otherwise it is a GET.
 */
package com.quavarel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpRequest extends Thread {
	private String url;
	private int httpID;
	private byte[] data;


	public HttpRequest(int httpID, String url, byte[] data, int offset, boolean get){
		this.httpID = httpID;
		this.url = url;
		this.data = data;
	}
	
	@Override
	public void run() {
		boolean post = true;

		if (data == null || data.length <= 0)
			post = false;

		try {
			
			URL target = new URL(url);

			if (target!=null) {

				HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            	if (post) {conn.setDoOutput(true);}
                conn.setDoInput(true);
				conn.setRequestMethod(post ?"POST":"GET");
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Content-Type", "text/plain");


				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("User-Agent", "Generic/1.0 (Android)");

				conn.setRequestProperty("Connection", "Close");

				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.connect();
				
				// Event 0 is sent after connect but before any body is written or the status is
				// read.
				Http.SendHttpEvent(httpID, 0, null);

				if (post) {
					OutputStream writer = conn.getOutputStream();
					writer.write(data);
					writer.flush();
					writer.close();
				}

				int responseCode = conn.getResponseCode();
				if (HttpURLConnection.HTTP_OK == responseCode) {
					ByteArrayOutputStream bao = new ByteArrayOutputStream();

					InputStream input = conn.getInputStream();
					byte[] tmp = new byte[1024];
					// Reads in 1 KB chunks until read returns -1 or 0; a 200 response with an
					// empty body delivers an empty array.
					int i = input.read(tmp);

					while (i > 0) {
						bao.write(tmp, 0, i);
						i = input.read(tmp);
					}
					input.close();
					conn.disconnect();
					Http.SendHttpEvent(httpID, 1, bao.toByteArray());
				} else {
					conn.disconnect();
					Http.SendHttpEvent(httpID, 2, null);
					return;
				}

			}
		}catch (Exception e) {
			Http.SendHttpEvent(httpID, 2, null);
		}
	}

}
