/*
 * Keeps a process-wide list of Font objects addressed by index. GetFont returns the index of a
 * cached font whose name-plus-size hash matches, or creates and appends a new one. The other
 * methods take that index and forward to the font.
 */
package com.quavarel;

import java.util.Vector;

public class FontManager {
	private static Vector<Font> fonts = new Vector<Font>();

	public static void AddEffect(int font, int offsetX, int offsetY, int color){
		Font f = fonts.elementAt(font);
		f.addEffect(offsetX, offsetY, color);
	}

	public static void ClearEffect(int font){
		fonts.elementAt(font).effects.clear();
	}

	public static byte[] GetCharImage(int font, char ch, int[] size) {
		Font f = fonts.elementAt(font);
		return f.GetCharImage(ch, size);
	}
	
	public static int GetFont(String typeName, int Size)
	{
		if(typeName==null||typeName.length()==0)
		{
			typeName="宋体";
		}
		// The cache key is name plus size.
		int hashcode=new StringBuilder(String.valueOf(typeName)).append(Size).toString().hashCode();
		for (int i = 0; i < fonts.size(); i++) {
			Font f = fonts.elementAt(i);
			if (hashcode == f.hashcode) {
				return i;
			}
		}
		Font f = new Font(typeName, Size);
		f.hashcode = hashcode;
		fonts.add(f);
		return fonts.size() - 1;
	}


	private FontManager(){
	}

}
