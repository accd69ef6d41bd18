/*
 * Describes one resource type: its Java class, element name, attribute map and a factory for new
 * instances. When it is built, it copies attribute entries from each ancestor's registered
 * description. A subclass therefore starts with its inherited attributes and adds its own on top;
 * a key written later replaces an inherited entry with the same name.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.attribute.Attribute;

import java.util.HashMap;
import java.util.Set;

public abstract class ResourceClass {

    private String resourceName;

    private HashMap<String, Attribute> attributes;

    /**
     * Public because registerSubclass reads it as the key for the class registry.
     */
    public Class<? extends Resource> mObjectClass;

    public ResourceClass(Class<? extends Resource> objectClass, String resourceName) {
        this.mObjectClass = objectClass;
        this.resourceName = resourceName;
        this.attributes = new HashMap<String, Attribute>();
        // Needs every ancestor class to be registered already, or the lookup in
        // mixinParentProperties returns null.
        mixinParentProperties(objectClass);
    }

    public abstract Resource factory();

    public HashMap<String, Attribute> getAttributes() {
        return attributes;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setAttributes(HashMap<String, Attribute> attributes) {
        this.attributes = attributes;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Recursion reaches Resource first and copies on the way back, topmost ancestor first, so a
     * nearer ancestor's entry wins for a shared key. The Attribute objects are shared, not cloned.
     */
    private void mixinParentProperties(Class<?> objectClass) {
        // 增补父类的属性
        if (objectClass == Resource.class)
            return;
        Class<?> superclass = objectClass.getSuperclass();
        mixinParentProperties(superclass);
        ResourceClass superResourceClass = Resource.getKlass(superclass);
        Set<String> keys = superResourceClass.attributes.keySet();
        for (String key : keys) {
            attributes.put(key, superResourceClass.attributes.get(key));
        }
    }

}
