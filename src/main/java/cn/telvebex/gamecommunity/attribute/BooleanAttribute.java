/*
 * Maps one boolean field of a Resource to XML text and back. Subclasses supply get and set, and
 * this class converts with Boolean.parseBoolean and String.valueOf, so a generated value reads
 * back as the same boolean.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class BooleanAttribute extends PrimitiveAttribute {

  public abstract boolean get(Resource resource);

  public abstract void set(Resource resource, boolean value);

  /**
   * Boolean.parseBoolean returns true only for "true" in any case. Any other text gives false and
   * never throws, for example "1", "yes" or null.
   */
  @Override
  public void parse(Resource resource, String value) throws XmlPullParserException, IOException {
    set(resource, Boolean.parseBoolean(value));
  }

  @Override
  public void parse(Resource resource, XmlPullParser parser) throws XmlPullParserException,
      IOException {
    set(resource, Boolean.parseBoolean(parser.nextText()));
  }

  @Override
  public void generate(Resource resource, XmlSerializer xml) throws IOException {
    // Writes "true" or "false", which parse maps back exactly.
    xml.text(String.valueOf(get(resource)));
  }

  @Override
  public void copy(Resource target, Resource source) {
    set(target, get(source));
  }

}
