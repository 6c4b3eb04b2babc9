// Stand-in for the hosted realtime database's snapshot of one node's value.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {
    public final String[] keys;
    /** A Map node, a plain value, or null when the node is empty. */
    public final Object value;

    DataSnapshot(String[] keys, Object value) {
        this.keys = keys;
        this.value = value;
    }

    /** The node's own key; null for the root. */
    public String getKey() {
        return keys.length == 0 ? null : keys[keys.length - 1];
    }

    public Object getValue() {
        return value;
    }

    /** A Map node becomes a new instance whose setter setXxx receives each key xxx; keys without a setter are skipped. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (!(value instanceof Map)) return (T) convert(value, type);
        try {
            T object = type.getConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(entry.getKey());
                if (key.isEmpty()) continue;
                String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                        method.invoke(object, convert(entry.getValue(), method.getParameterTypes()[0]));
                        break;
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot map " + getKey() + " onto " + type.getName(), e);
        }
    }

    static Object convert(Object value, Class<?> type) {
        if (type.isInstance(value)) return value;
        if (type == String.class) return String.valueOf(value);
        String text = String.valueOf(value);
        if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
        }
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        return value;
    }
}
