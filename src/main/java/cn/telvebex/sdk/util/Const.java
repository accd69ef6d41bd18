package cn.telvebex.sdk.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * SDK常量：网络类型与日期格式
 */
public class Const {

	/** 网络类型 */
	public enum Network {
		NONE, WIFI, CMWAP, CMNET
	}

	/** 服务器的时间格式，与DateAttribute相同 */
	public static final DateFormat DATE_LONG = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final DateFormat DATE_SHORT = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat DATE_NORMAL_CN = new SimpleDateFormat("yyyy年MM月dd日");
}
