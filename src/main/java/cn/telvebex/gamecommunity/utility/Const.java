/*
 * Static holder for date formats, placeholder drawable ids and mutable login fields shared across
 * the community SDK.
 */
package cn.telvebex.gamecommunity.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Shared constants and login state of the community SDK. The placeholder images are looked up by
 * name, so ResourcesUtil.init must have run before this class is first used.
 */
public class Const {

	public enum Network {
		WIFI, CMNET, CMWAP
	}

	/**
	 * SimpleDateFormat instances keep state while formatting and parsing, so use each shared one
	 * from one thread at a time.
	 */
	public static final DateFormat DATE_LONG = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Same pattern as DATE_LONG.
	 */
	public static final DateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final DateFormat DATE_SHORT = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat DATE_NORMAL_CN = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

	/**
	 * Each id is resolved once, when the class loads, and stays fixed for the life of the process.
	 */
	public static final int IMG_USER = ResourcesUtil.getDrawableId("gc_default_icon");
	public static final int IMG_GAME = ResourcesUtil.getDrawableId("gc_game_default_icon");
	public static final int IMG_MEDAL = ResourcesUtil.getDrawableId("gc_badge_icon");
	public static final int IMG_FUNC = ResourcesUtil.getDrawableId("gc_menu_default");

	/** DES-hex IMSI of the SIM in use, or null. */
	public static String sSimId;
	/** Login token bound to sSimId, or null. */
	public static String sLoginToken;
	/** Random number sent with the token SMS. */
	public static String sRandomId;
}
