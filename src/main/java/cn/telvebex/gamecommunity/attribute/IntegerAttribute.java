/*
 * Maps an int field of a Resource to XML text and back. Subclasses supply get and set, and parse
 * and generate use Integer.parseInt and String.valueOf.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class IntegerAttribute extends PrimitiveAttribute {


  public abstract int get(Resource resource);

  public abstract void set(Resource resource, int value);

  /**
   * Integer.parseInt throws NumberFormatException for "", for "3.5", and for values beyond int
   * range such as "2147483648". Nothing is stored in those cases.
   */
  @Override
  public void parse(Resource resource, String text) throws XmlPullParserException, IOException {
    set(resource, Integer.parseInt(text));
  }

  @Override
  public void parse(Resource resource, XmlPullParser parser) throws XmlPullParserException,
      IOException {
    set(resource, Integer.parseInt(parser.nextText()));
  }

  @Override
  public void generate(Resource resource, XmlSerializer xml) throws IOException {
    // Writes plain decimal, for example -42 as "-42", which parse reads back unchanged.
    xml.text(String.valueOf(get(resource)));
  }

  @Override
  public void copy(Resource target, Resource source) {
    set(target, get(source));
  }

}
