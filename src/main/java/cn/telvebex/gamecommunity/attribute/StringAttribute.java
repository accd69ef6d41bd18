/*
 * Maps a String field of a Resource to XML text and back, with get and set supplied by subclasses.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class StringAttribute extends PrimitiveAttribute {


  public abstract String get(Resource resource);

  public abstract void set(Resource resource, String value);

  @Override
  public void parse(Resource resource, String text) throws XmlPullParserException, IOException {
    // The literal text "null" is stored as an empty string
    if ("null".equals(text))
      set(resource, "");
    else
      set(resource, text);
  }

  /**
   * Unlike the String overload, the element text is stored as read, so "null" stays "null".
   */
  @Override
  public void parse(Resource resource, XmlPullParser parser) throws XmlPullParserException,
      IOException {
    set(resource, parser.nextText());
  }

  @Override
  public void generate(Resource resource, XmlSerializer xml) throws IOException {
    // A null value writes no text. The element then reads back through nextText as "", not as
    // null.
    String text = get(resource);
    if (text != null)
      xml.text(text);
  }

  @Override
  public void copy(Resource target, Resource source) {
    set(target, get(source));
  }

}
