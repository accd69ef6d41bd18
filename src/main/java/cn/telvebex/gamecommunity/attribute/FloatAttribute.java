/*
 * Reads a float field of a Resource from the pull parser's element text, with get and set supplied
 * by subclasses.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class FloatAttribute extends PrimitiveAttribute {

  public abstract float get(Resource resource);

  public abstract void set(Resource resource, float value);

  /**
   * Float.parseFloat throws NumberFormatException on empty or non-numeric text. Values outside the
   * float range become infinity.
   */
  @Override
  public void parse(Resource resource, XmlPullParser parser) throws XmlPullParserException,
      IOException {
    set(resource, Float.parseFloat(parser.nextText()));
  }

  @Override
  public void copy(Resource target, Resource source) {
    set(target, get(source));
  }

}
