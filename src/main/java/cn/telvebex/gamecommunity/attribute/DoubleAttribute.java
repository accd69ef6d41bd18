/*
 * Reads a double field of a Resource from the pull parser's element text, with get and set
 * supplied by subclasses.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class DoubleAttribute extends PrimitiveAttribute {

  public abstract double get(Resource resource);

  public abstract void set(Resource resource, double value);

  /**
   * Double.parseDouble throws NumberFormatException on empty or non-numeric text, for example ""
   * or "abc". The error reaches the caller instead of storing a default.
   */
  @Override
  public void parse(Resource resource, XmlPullParser parser) throws XmlPullParserException,
      IOException {
    set(resource, Double.parseDouble(parser.nextText()));
  }

  @Override
  public void copy(Resource target, Resource source) {
    set(target, get(source));
  }

}
