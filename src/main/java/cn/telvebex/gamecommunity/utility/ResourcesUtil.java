/*
 * Looks up Android resource IDs and values by name in the app's own package, using two static
 * fields shared by all methods. init must run first with a Context so that its Resources and
 * package name are stored. Until then, or after destroy, ID lookups return 0, getDrawable returns
 * null and the string helpers return the name wrapped in "!!". Each lookup passes the name, a type
 * from the nested Type constants and the stored package to Resources.getIdentifier.
 */
package cn.telvebex.gamecommunity.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesUtil {

	private static Resources resources;// 应用的资源
	private static String defaultPackage;// 默认包名

	/**
	 * Type names passed to getIdentifier as its defType argument.
	 */
	public static final class Type {
		public static final String ANIM = "anim";
		public static final String ARRAY = "array";
		public final static String COLOR = "color";
		public final static String DRAWABLE = "drawable";
		public final static String ID = "id";
		public final static String LAYOUT = "layout";
		public final static String MENU = "menu";
		public final static String STRING = "string";
		public final static String STYLE = "style";
		public static final String PLURALS = "plurals";
		public static final String DIMEN = "dimen";
	}

	/**
	 * Formats a plurals entry for the given quantity; a missing name shows as a placeholder, so
	 * "items" gives "!!items!!", instead of throwing.
	 */
	public static String getQuantityString(String name, int quantity,
			Object[] formatArgs) {
		if (resources == null) {
			return "!!" + name + "!!";
		}
		int id = getPluralsId(name);
		return (id == 0) ? "!!" + name + "!!" : resources.getQuantityString(id,
				quantity, formatArgs);
	}

	public static int getAnim(String name) {
		if (resources == null) {
			return 0;
		}
		return resources.getIdentifier(name, Type.ANIM, defaultPackage);
	}

	public static int getArray(String name) {
		if (resources == null) {
			return 0;
		}
		return resources.getIdentifier(name, Type.ARRAY, defaultPackage);
	}

	public static int getColor(String name) {
		if (resources == null) {
			return 0;
		}
		return resources.getIdentifier(name, Type.COLOR, defaultPackage);
	}

	public static int getDimenId(String name) {
		return (resources == null) ? 0 : resources.getIdentifier(name, Type.DIMEN,
				defaultPackage);
	}

	public static int getDrawableId(String name) {
		return (resources == null) ? 0 : resources.getIdentifier(name, Type.DRAWABLE,
				defaultPackage);
	}

	/**
	 * Looks up the ID twice, once to test it against 0 and once to load the drawable; an unknown
	 * name gives null.
	 */
	public static Drawable getDrawable(String name) {
		return (resources == null) ? null : (getDrawableId(name) != 0) ? resources
				.getDrawable(getDrawableId(name)) : null;
	}

	public static int getId(String name) {
		return (resources == null) ? 0 : resources
				.getIdentifier(name, Type.ID, defaultPackage);
	}

	public static int getLayout(String name) {
		return (resources == null) ? 0 : resources.getIdentifier(name,
			Type.LAYOUT, defaultPackage);
	}

	public static int getMenu(String name) {
		return (resources == null) ? 0 : resources.getIdentifier(name, Type.MENU,
				defaultPackage);
	}

	public static int getStyle(String name) {
		return (resources == null) ? 0 : resources.getIdentifier(name, Type.STYLE,
				defaultPackage);
	}

	/**
	 * getQuantityString relies on this returning 0 for names it cannot find.
	 */
	static int getPluralsId(String name) {
		return (resources == null) ? 0 : resources.getIdentifier(name,
				Type.PLURALS, defaultPackage);
	}

	public static int getString(String name) {
		return (resources == null) ? 0 : resources.getIdentifier(name,
				Type.STRING, defaultPackage);
	}

	public static String getStringValue(String name) {
		if (resources == null) {
			return "!!" + name + "!!";
		}
		int id = getString(name);
		return (id == 0) ? "!!" + name + "!!" : resources.getString(id);
	}

	/**
	 * Clears the shared state, so later lookups fall back to 0 or placeholders until init runs
	 * again.
	 */
	static void destroy() {
		resources = null;
		defaultPackage = null;
	}

	/**
	 * Must run before any lookup; a later call replaces both fields.
	 */
	public static void init(Context context) {
		resources = context.getResources();
		defaultPackage = context.getPackageName();
	}
}
