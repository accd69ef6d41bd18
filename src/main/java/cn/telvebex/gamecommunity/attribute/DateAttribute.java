/*
 * Maps a Date field of a Resource to XML text and back. Subclasses supply get and set, and this
 * class uses one shared "yyyy-MM-dd HH:mm:ss" formatter in UTC.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class DateAttribute extends PrimitiveAttribute {
  /**
   * One static formatter is used by every DateAttribute subclass for both parsing and formatting.
   */
  static DateFormat sDateParser = makeDateParser();

  static DateFormat makeDateParser() {
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // Fixing UTC makes the text independent of the device's default time zone.
    df.setTimeZone(TimeZone.getTimeZone("UTC"));
    return df;
  }

  public abstract Date get(Resource resource);

  public abstract void set(Resource resource, Date value);

  @Override
  public void parse(Resource resource, String text) throws XmlPullParserException, IOException {
    // Text that does not fit the pattern stores null instead of throwing.
    try {
      set(resource, sDateParser.parse(text));
    } catch (ParseException e) {
      set(resource, null);
    }
  }

  @Override
  public void parse(Resource resource, XmlPullParser parser) throws XmlPullParserException,
      IOException {
    try {
      set(resource, sDateParser.parse(parser.nextText()));
    } catch (ParseException e) {
      set(resource, null);
    }
  }

  @Override
  public void generate(Resource resource, XmlSerializer xml) throws IOException {
    Date d = get(resource);
    // A null date writes no text. The empty element then reads back through nextText as "", which
    // fails to parse and becomes null again.
    if (d != null) {
      xml.text(sDateParser.format(d));
    }
  }

  @Override
  public void copy(Resource target, Resource source) {
    set(target, get(source));
  }

}
