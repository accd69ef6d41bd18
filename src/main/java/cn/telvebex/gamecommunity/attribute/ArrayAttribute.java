/*
 * Abstract attribute for list-valued fields: it records the Resource subclass of the elements, and
 * subclasses read the list from a resource or replace it.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

/**
 * A list of resources of one class, each an item element inside the attribute's element.
 */
public abstract class ArrayAttribute extends Attribute {
  private Class<? extends Resource> elementType;

  public ArrayAttribute(Class<? extends Resource> elementType) {
    this.elementType = elementType;
  }

  public Class<? extends Resource> elementType() {
    return elementType;
  }

  public abstract List<? extends Resource> get(Resource resource);

  public abstract void set(Resource resource, List<?> list);
}
