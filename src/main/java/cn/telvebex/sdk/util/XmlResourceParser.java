/*
 * Builds Resource object trees from an XML pull parser by mapping each tag or XML attribute name
 * onto the attribute table of a registered ResourceClass. The entry point is parse. It resolves
 * each top-level element's class by tag name and passes it to parseOpenedResource. That method
 * fills primitive fields, recurses for nested resources and collects lists through
 * parseOpenedArray. Array items go through parseResource, which resolves the class from the item's
 * own tag and uses parseOpensResource, so the item's start tag is processed as well. All methods
 * share one parser cursor.
 */
package cn.telvebex.sdk.util;

import cn.telvebex.gamebilling.resource.Charge;
import cn.telvebex.gamebilling.resource.ChargePoint;
import cn.telvebex.gamebilling.response.ChargePointListResponse;
import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.attribute.Attribute;
import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.attribute.PrimitiveAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.utility.Util;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlResourceParser {

    private static final String TAG = "XmlResourceParser";

    // 计费的根元素加入Resource的名称表
    static {
        // Runs once when the class is initialized, so these billing classes can be resolved before
        // any parse call looks up a tag.
        Resource.registerSubclass(Charge.getResourceClass());
        Resource.registerSubclass(ChargePoint.getResourceClass());
        Resource.registerSubclass(ChargePointListResponse.getResourceClass());
    }

    /**
     * Every method reads and advances this one cursor, so each must stop on its own element's end
     * tag for its caller to continue correctly.
     */
    private XmlPullParser parser;

    public XmlResourceParser(XmlPullParser parser) {
        this.parser = parser;
    }

    private ArrayList<Resource> parseArray() throws XmlPullParserException, IOException {
        return parseOpenedArray();
    }

    /**
     * Remembers the array element's tag and steps past its start tag. Each child START_TAG becomes
     * a Resource through parseResource, which consumes that child through its end tag. The loop
     * stops on the END_TAG carrying the array's own name. With a and b registered,
     * <list><a/><b/></list> gives two resources and <list/> gives an empty list.
     */
    private ArrayList<Resource> parseOpenedArray() throws XmlPullParserException, IOException {
        ArrayList<Resource> values = new ArrayList<Resource>();
        String tag = parser.getName();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    values.add(parseResource());
                    break;
                case XmlPullParser.END_TAG:
                    if (tag.equals(parser.getName())) {
                        return values;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return values;
    }

    /**
     * Creates an rc instance and fills it from the children of the element under the cursor. Apart
     * from consumerCodeList, it steps past that element's start tag first, so XML attributes on
     * that tag are not read. It returns on the first END_TAG named like the element.
     */
    private Resource parseOpenedResource(ResourceClass rc) throws XmlPullParserException, IOException {
        Resource r = rc.factory();
        String tag = parser.getName();
        int eventType;
        // consumerCodeList carries its own attributes, so its start tag is processed too
        if (tag.equals("consumerCodeList")) {
            eventType = XmlPullParser.START_TAG;
        } else {
            eventType = parser.next();
        }
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String childTag = parser.getName();
                    // XML attributes on a child tag are looked up in rc's table and applied to r,
                    // the resource being built, not to the child; names rc does not declare are
                    // ignored.
                    if (parser.getAttributeCount() > 0) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            Attribute attribute = (Attribute) rc.getAttributes().get(parser.getAttributeName(i));
                            if (attribute != null) {
                                PrimitiveAttribute primitiveAttribute = (PrimitiveAttribute) attribute;
                                primitiveAttribute.parse(r, parser.getAttributeValue(i));
                            }
                        }
                    }
                    // A child tag that rc does not declare matches no branch and is not skipped as
                    // a whole. Its own child tags reach this loop next and are matched against rc
                    // as if they were direct children.
                    Attribute attribute = (Attribute) rc.getAttributes().get(childTag);
                    if (attribute instanceof PrimitiveAttribute) {
                        PrimitiveAttribute primitiveAttribute = (PrimitiveAttribute) attribute;
                        primitiveAttribute.parse(r, parser);
                    } else if (attribute instanceof NestedAttribute) {
                        NestedAttribute nestedAttribute = (NestedAttribute) attribute;
                        // The nested class comes from the attribute's declared type, not from the
                        // tag name. An unregistered type is only logged and leaves the field
                        // unset.
                        ResourceClass nrc = Resource.getKlass(nestedAttribute.getType());
                        if (nrc != null) {
                            Resource nr = parseResource(nrc);
                            nestedAttribute.set(r, nr);
                        } else {
                            Util.log(TAG, "unknown " + nestedAttribute.getType());
                        }
                    } else if (attribute instanceof ArrayAttribute) {
                        ArrayAttribute arrayAttribute = (ArrayAttribute) attribute;
                        // parseArray treats this child as the array element and returns on its end
                        // tag, so the items never reach this loop.
                        ArrayList<Resource> array = parseArray();
                        arrayAttribute.set(r, array);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (tag.equals(parser.getName())) {
                        return r;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return r;
    }

    /**
     * Uses the same dispatch as parseOpenedResource but starts at the current event. The element's
     * own start tag therefore passes through the loop first, and its XML attributes are applied to
     * r. An attribute of an unhandled kind is logged and one extra event is skipped.
     */
    private Resource parseOpensResource(ResourceClass rc) throws XmlPullParserException, IOException {
        Resource r = rc.factory();
        String tag = parser.getName();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String childTag = parser.getName();
                    if (parser.getAttributeCount() > 0) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            Attribute attribute = (Attribute) rc.getAttributes().get(parser.getAttributeName(i));
                            if (attribute != null) {
                                PrimitiveAttribute primitiveAttribute = (PrimitiveAttribute) attribute;
                                primitiveAttribute.parse(r, parser.getAttributeValue(i));
                            }
                        }
                    }
                    Attribute attribute = (Attribute) rc.getAttributes().get(childTag);
                    if (attribute != null) {
                        if (attribute instanceof PrimitiveAttribute) {
                            PrimitiveAttribute primitiveAttribute = (PrimitiveAttribute) attribute;
                            primitiveAttribute.parse(r, parser);
                        } else if (attribute instanceof NestedAttribute) {
                            NestedAttribute nestedAttribute = (NestedAttribute) attribute;
                            ResourceClass nrc = Resource.getKlass(nestedAttribute.getType());
                            if (nrc != null) {
                                Resource nr = parseResource(nrc);
                                nestedAttribute.set(r, nr);
                            } else {
                                Util.log(TAG, "unknown " + nestedAttribute.getType());
                            }
                        } else if (attribute instanceof ArrayAttribute) {
                            ArrayAttribute arrayAttribute = (ArrayAttribute) attribute;
                            ArrayList<Resource> array = parseArray();
                            arrayAttribute.set(r, array);
                        } else {
                            Util.log(TAG, "Totally don't know what to do about this attribute");
                            parser.next();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (tag.equals(parser.getName())) {
                        return r;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return r;
    }

    /**
     * Used for array items: the class comes from the item's tag name, and an unregistered tag
     * throws and aborts the whole parse.
     */
    private Resource parseResource() throws XmlPullParserException, IOException {
        String tag = parser.getName();
        ResourceClass rc = Resource.getKlass(tag);
        if (rc == null) {
            throw new XmlPullParserException("Don't know class '" + tag + "'.");
        } else {
            return parseResourceWithStartTag(rc);
        }
    }

    private Resource parseResource(ResourceClass rc) throws XmlPullParserException, IOException {
        return parseOpenedResource(rc);

    }

    private Resource parseResourceWithStartTag(ResourceClass rc) throws XmlPullParserException, IOException {
        return parseOpensResource(rc);
    }

    /**
     * Parses each element whose start tag reaches this loop as a top-level resource. It returns
     * the last one, or null if no START_TAG is seen. For <root><x/></root> with root registered,
     * parseOpenedResource consumes through </root> and that resource is returned. An unregistered
     * top-level tag throws.
     */
    public Object parse() throws XmlPullParserException, IOException {
        Object resource = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    ResourceClass rc = Resource.getKlass(tag);
                    if (rc == null) {
                        throw new XmlPullParserException("Unknown toplevel class '" + tag + "'.");
                    } else {
                        resource = parseOpenedResource(rc);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return resource;
    }
}
