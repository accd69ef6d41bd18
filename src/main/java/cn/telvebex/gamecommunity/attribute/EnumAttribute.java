/*
 * Base for attributes holding an enum value of type T, with get and set supplied by subclasses.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

public abstract class EnumAttribute<T extends Enum<T>> extends PrimitiveAttribute {
  /**
   * The enum class passed to the constructor.
   */
  Class<T> mEnumClass;

  public EnumAttribute(Class<T> enumClass) {
    mEnumClass = enumClass;
  }

  public abstract T get(Resource resource);

  public abstract void set(Resource resource, T value);

  @Override
  public void copy(Resource target, Resource source) {
    set(target, get(source));
  }

}
