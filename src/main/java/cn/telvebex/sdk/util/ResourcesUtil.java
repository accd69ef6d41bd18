/*
 * Looks up resource IDs and values by name within the application's own package. init must run
 * first: it stores the Resources object and package name in static fields shared by every caller.
 * Before init, or after destroy, ID lookups return 0 and text lookups return "!!name!!" markers.
 * Each typed getter is a single getIdentifier call with one of the Type category names.
 */
package cn.telvebex.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 资源装载
 */
public class ResourcesUtil {
	/**
	 * Category names in the form Resources.getIdentifier expects for its type argument.
	 */
	public static final class Type {
		public static final String ANIM = "anim";
		public static final String ARRAY = "array";
		public static final String COLOR = "color";
		public static final String DIMEN = "dimen";
		public static final String DRAWABLE = "drawable";
		public static final String ID = "id";
		public static final String LAYOUT = "layout";
		public static final String MENU = "menu";
		public static final String PLURALS = "plurals";
		public static final String RAW = "raw";
		public static final String STRING = "string";
		public static final String STYLE = "style";
		public static final String XML = "xml";
	}

	/**
	 * Null before init and after destroy; every getter checks it before use.
	 */
	private static Resources resources;
	
	private static String defaultPackage;

	/**
	 * 获取动画资源的ID
	 */
	public static int getAnim(String name) {
		// getIdentifier also returns 0 when no resource of that name and type exists, so 0 means
		// either not initialised or not found.
		return resources == null ? 0 : resources.getIdentifier(name, Type.ANIM, defaultPackage);
	}

	/**
	 * 获取字符串数组资源的ID
	 */
	public static int getArray(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.ARRAY, defaultPackage);
	}

	/**
	 * 获取颜色资源的ID
	 */
	public static int getColor(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.COLOR, defaultPackage);
	}

	/**
	 * 获取尺寸资源的ID
	 */
	public static int getDimenId(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.DIMEN, defaultPackage);
	}

	/**
	 * 获取图片资源的ID
	 */
	public static int getDrawableId(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.DRAWABLE, defaultPackage);
	}

	/**
	 * 获取图片资源
	 */
	public static Drawable getDrawable(String name) {
		Drawable drawable = null;
		if (resources != null) {
			// Resolving the ID first means an unknown name gives null instead of
			// Resources.getDrawable being asked for ID 0, which throws.
			int id = getDrawableId(name);
			if (id != 0) {
				drawable = resources.getDrawable(id);
			}
		}
		return drawable;
	}

	/**
	 * 获取WIDGET资源的ID
	 */
	public static int getId(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.ID, defaultPackage);
	}

	/**
	 * 获取布局文件资源的ID
	 */
	public static int getLayout(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.LAYOUT, defaultPackage);
	}

	/**
	 * 获取菜单资源的ID
	 */
	public static int getMenu(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.MENU, defaultPackage);
	}

	/**
	 * 获取复数资源的ID
	 */
	static int getPluralsId(String name) {
		// Package-private; used by getPluralString to find the plurals entry.
		return resources == null ? 0 : resources.getIdentifier(name, Type.PLURALS, defaultPackage);
	}

	/**
	 * 获取文本的值
	 */
	public static String getPluralString(String name, int quantity, Object[] formatArgs) {
        // A missing resource gives a visible marker such as "!!days!!" instead of an exception.
        String value = "";
		if (resources == null) {
            value = "!!" + name + "!!";
		} else {
			int id = getPluralsId(name);
			// quantity selects the plural form, and formatArgs fill its placeholders.
			value = id == 0 ? value = "!!" + name + "!!" : resources.getQuantityString(id, quantity, formatArgs);
		}
		return value;
	}

	/**
	 * 获取字符串资源的ID
	 */
	public static int getString(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.STRING, defaultPackage);
	}

	/**
	 * 获取文本的值，找不到时返回"!!name!!"
	 */
	public static String getStringText(String name) {
		String string = "";
		if (resources == null) {
			string = "!!" + name + "!!";
		} else {
			int id = getString(name);
			// Checking the ID first means an unknown name gives the marker rather than
			// Resources.NotFoundException.
			string = id == 0 ? "!!" + name + "!!" : resources.getString(id);
		}
		return string;
	}

	/**
	 * 获取资源风格
	 */
	public static int getStyle(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.STYLE, defaultPackage);
	}

	/**
	 * 获取文本的值
	 */
	public static String getRString(String name) {
		String value = "";
		if (resources == null) {
			value = "!!" + name + "!!";
		} else {
			int id = getString(name);
			// Unlike getStringText, an unknown name yields an empty string here; only a missing
			// init produces the marker.
			value = id == 0 ? "" : resources.getString(id);
		}
		return value;
	}
	
	/**
	 * 回收资源
	 */
	static void destroy() {
		// After this, every lookup falls back to 0 or a marker until init runs again.
		resources = null;
		defaultPackage = null;
	}

	/**
	 * 获取XML资源的ID
	 */
	public static int getXml(String name) {
		return resources == null ? 0 : resources.getIdentifier(name, Type.XML, defaultPackage);
	}

	/**
	 * 初始化
	 */
	public static void init(Context context) {
		// All lookups use this context's package name, so resources are only found if they are in
		// that package.
		resources = context.getResources();
		defaultPackage = context.getPackageName();
	}
}
