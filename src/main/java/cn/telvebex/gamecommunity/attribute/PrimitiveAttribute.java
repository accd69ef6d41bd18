/*
 * Abstract contract for single-valued fields. Subclasses parse a value into a resource from text
 * or from a pull parser, write it to a serializer, and copy it between resources.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A field held as the text of one element (or one XML attribute of an array item).
 */
public abstract class PrimitiveAttribute extends Attribute {

  public abstract void parse(Resource resource, String text) throws XmlPullParserException, IOException;

  public abstract void parse(Resource resource, XmlPullParser parser) throws XmlPullParserException,
      IOException;

  public abstract void generate(Resource resource, XmlSerializer xml) throws IOException;

  /**
   * The target comes first: the value is read from source and written into target.
   */
  public abstract void copy(Resource target, Resource source);
}
