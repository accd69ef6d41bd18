/*
 * Polls a push server in the background and turns its replies into status-bar notifications. A
 * Timer fires every five minutes, first after 1 ms, and only posts message 1 to a Handler on a
 * dedicated HandlerThread, so the network call runs on that thread. fetchPush builds the query
 * with buildPushUrl, POSTs the part after the '?' as the form body and reads the whole reply. It
 * then hands the reply to parse, which gets display text from buildNotificationText and posts it
 * with showNotification. The channel, user id and password are static fields, filled on the first
 * poll that finds them empty.
 */
package service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.quavarel.Stoneage.GameActivity;
import com.quavarel.Stoneage.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class MyService extends Service {

	HttpURLConnection http;
	String url = System.getProperty("push.url", "http://push.example:8000/stoneageapi/GetPush");// the system property push.url points it at another push server
	private boolean isDead;
	/**
	 * 5*60*1000 = 300000 ms, so polls are five minutes apart.
	 */
	private final int POLL_INTERVAL_MS = 5*60*1000;
	private Timer timer;
	// 轮询在这个线程上访问网络，不占用主线程
	private final HandlerThread pollThread = new HandlerThread("push-poll");
	{
		// Started in an instance initializer so its looper exists before mHandler's field
		// initializer calls getLooper(), since initializers run in declaration order.
		pollThread.start();
	}
	/**
	 * Static, so values loaded once stay for later service instances in the same process; an empty
	 * string means not loaded yet.
	 */
	public static String userId = "";
	public static String password = "";
	public static String chanId = "";
	/**
	 * Raised after each notification, so each push gets its own notification id and PendingIntent
	 * request code and does not replace the previous one.
	 */
	private int notifyID = 0;
	//读取推送数据的方法
	public static native void readPropelling(String str);
	//设置接收到的推送ID的的方法
	public static native void setPushId(String str);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new PollTask(),1, POLL_INTERVAL_MS);//线程，延时，毫秒
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further PollTask runs, and quitting the thread ends the
		// looper that mHandler posts to.
		timer.cancel();
		pollThread.quit();
		isDead = true;
	}
	private class PollTask extends TimerTask{
		@Override
		public void run() {
			//发送消息通知轮询线程去访问
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}
	private Handler mHandler = new Handler(pollThread.getLooper()){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				pollPush();
				break;
			}
		};
	};
	public void pollPush(){
		fetchPush();
	}
	public void fetchPush(){
		try {
			String sendUrl = buildPushUrl(url);//对请求数据的处理
			Log.e("sendUrl", url);
			URL requestUrl = new URL(url);
			http = (HttpURLConnection) requestUrl.openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setUseCaches(false);
			http.setInstanceFollowRedirects(true);
			http.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			http.connect();
			// the request's arguments, the password among them, go in the form body, not in the URL
			OutputStream out = http.getOutputStream();
			// sendUrl starts with url followed by '?', so skipping url.length()+1 characters
			// leaves only the query, e.g. "game_id=sa2_single&chan_id=...".
			out.write(sendUrl.substring(url.length() + 1).getBytes("UTF-8"));
			out.close();
			// Replies other than 200 are skipped without reading a body.
			if (HttpURLConnection.HTTP_OK == http.getResponseCode()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				InputStream in = http.getInputStream();
				int result;
				// Reads one byte at a time until -1, the end of the stream, so the whole reply is
				// in memory before parsing.
				while ((result = in.read()) != -1) {
					bos.write(result);
				}
				byte[] data = bos.toByteArray();
				if (data != null) {
					//解析服务器端传来的推送数据
					parse(data);//Json数据解析，json转换成字符串处理
				}
				bos.close();
				in.close();
			}
			http.disconnect();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//确保http请求有玩家ID,密码及渠道ID存在
	public String buildPushUrl(String url) {
		StringBuffer buffer = new StringBuffer(url);
		// Parameters go in a fixed order: game_id, chan_id, phone_type, client_version, user_id,
		// user_passwd.
		buffer.append("?game_id=").append("sa2_single");
		buffer.append("&chan_id=");
		//init chanId
		if (chanId.equals("")) {//从AndroidManifest.xml中读取渠道id
			// Without the activity, chanId stays empty, is sent empty, and the lookup is tried
			// again on the next poll.
			if (null != GameActivity.app) {
				chanId = GameActivity.app.getMetaData("UMENG_CHANNEL");
			}else {
				Log.e("GameActivity.app=null", "nullnullnull");
			}
		}
		buffer.append(chanId).append("&phone_type=").append("android");
		buffer.append("&client_version=").append("1.0.1");
		//检查玩家ID是否存在
		buffer.append("&user_id=");
		
		//init userId and password
		if (userId.equals("") || password.equals("")) {
			// Both values are read again when either is empty. The reads must follow the order the
			// settings file was written in. A failure keeps any value already assigned.
			try {
				if (null != GameActivity.app) {
					DataInputStream dis = GameActivity.app.getSaveFile("setting");
					if (null != dis) {
						// Skips the settings saved before the user's id and password (scale, speed, bgm, pass).
						dis.readFloat();
						dis.readFloat();
						dis.readBoolean();
						dis.readBoolean();
						userId = dis.readUTF();
						password = dis.readUTF();
					}
				}else {
					Log.e("GameActivity.app=null", "nullnullnull");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		buffer.append(userId).append("&user_passwd=").append(password);
		return buffer.toString();
	}
	
	//从Json数据里面读取服务器传过来的数据title和content
	public void parse(byte[] data){
		String jsonData = null;
		try {
			jsonData = new String(data,"UTF-8");
			
			// Only replies that start exactly with {"aps" are treated as pushes; anything else is
			// just logged.
			if (jsonData.startsWith("{\"aps\"")) {
				String title = buildNotificationText(jsonData);//Json解析
				// A null title means the first element had no loc-args array, so nothing is shown.
				if (null != title && jsonData.startsWith("{") && jsonData.endsWith("}")) {
					showNotification(title, jsonData);
				}
			}
			Log.e("receivedJsonData:", jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//提取有效信息：只读取第一个元素的alert中的loc-args
	public String buildNotificationText(String json){
		String result = null;
		StringBuffer text = new StringBuffer();
		ObjectMapper objMapper = new ObjectMapper();
		try {
			JsonNode root = objMapper.readValue(json, JsonNode.class);
			// Iterates the root's field values, so the value of the first field is the one used.
			Iterator<JsonNode> elements = root.getElements();
			if (elements.hasNext()) {
				JsonNode node = elements.next();
				if (null != node) {
					JsonNode alert = node.get("alert");
					JsonNode locArgs = alert.get("loc-args");//location-args
					if (locArgs != null && locArgs.isArray()) {
						Iterator<JsonNode> itr = locArgs.getElements();//提取loc-args内容
						// Formats up to three loc-args as "[a]b c": ["Tom","sent","a gift"] gives
						// "[Tom]sent a gift", and missing entries become empty strings.
						text.append("[");
						text.append(itr.hasNext() ? itr.next().getTextValue() : "");
						text.append("]");
						text.append(itr.hasNext() ? itr.next().getTextValue() : "");
						text.append(" ");
						text.append(itr.hasNext() ? itr.next().getTextValue() : "");
						result = text.toString();
					}
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//显示通知
	public void showNotification(String text,String json){
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		//指定通知的图标、标题、通知时间
		Notification notification = new Notification(R.drawable.ic_launcher, "提示", System.currentTimeMillis());
		// Auto-cancel removes the notification when tapped, and DEFAULT_ALL adds the default
		// sound, vibration and lights.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		Intent intent = new Intent(this, GameActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("jsonData", json);//将接收到的推送内容放进数据意的“jsonData"键值对里面
		// FLAG_UPDATE_CURRENT together with a distinct request code lets each notification deliver
		// its own jsonData extra to GameActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, getText(R.string.app_name), text, contentIntent);
		mNotificationManager.notify(notifyID, notification);
		notifyID ++;
	}

}
