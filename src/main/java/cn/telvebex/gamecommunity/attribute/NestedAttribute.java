/*
 * Describes an attribute whose value is another Resource. It records the nested Resource class,
 * and subclasses supply get and set.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

public abstract class NestedAttribute extends Attribute {
  /**
   * The Resource subclass expected as this attribute's value, fixed at construction.
   */
  private Class<? extends Resource> type;

  public NestedAttribute(Class<? extends Resource> type) {
    this.type = type;
  }

  public Class<? extends Resource> getType() {
    return type;
  }

  public abstract Resource get(Resource resource);

  public abstract void set(Resource resource, Resource value);

}
