/*
 * Maps a long field of a Resource to XML text and back. Subclasses supply get and set, and parse
 * and generate use Long.parseLong and String.valueOf.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class LongAttribute extends PrimitiveAttribute {

  public abstract long get(Resource resource);

  public abstract void set(Resource resource, long value);

  /**
   * Long.parseLong throws NumberFormatException for empty, fractional or out-of-range text such as
   * "9223372036854775808".
   */
  @Override
  public void parse(Resource resource, String text) throws XmlPullParserException, IOException {
    set(resource, Long.parseLong(text));
  }

  @Override
  public void parse(Resource resource, XmlPullParser parser) throws XmlPullParserException,
      IOException {
    set(resource, Long.parseLong(parser.nextText()));
  }

  @Override
  public void generate(Resource resource, XmlSerializer xml) throws IOException {
    // Decimal output matches what parse accepts, so the value round-trips.
    xml.text(String.valueOf(get(resource)));
  }

  @Override
  public void copy(Resource target, Resource source) {
    set(target, get(source));
  }

}
