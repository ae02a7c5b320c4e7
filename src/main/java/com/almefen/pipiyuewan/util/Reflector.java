/*
 * Reads a (possibly private) field of an object by name, searching its class and superclasses:
 * Reflector.with(obj).field("name").get().
 */
package com.almefen.pipiyuewan.util;

import java.lang.reflect.Field;

public class Reflector {
    private final Object target;
    private Field field;

    private Reflector(Object target) {
        this.target = target;
    }

    public static Reflector with(Object target) {
        return new Reflector(target);
    }

    /**
     * Walks from the runtime class up through its superclasses, so a parent's private field is
     * found; when names are shadowed, the most derived declaration wins, and interfaces are never
     * searched.
     */
    public Reflector field(String name) throws NoSuchFieldException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(name);
                field.setAccessible(true);
                return this;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Valid only after field() has succeeded; before that, field is null.
     */
    public Object get() throws IllegalAccessException {
        return field.get(target);
    }
}
