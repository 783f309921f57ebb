// Stand-in for Paper's API: typed values stored by key on an entity or an item.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        // A value stored under another type gives null here; Paper throws IllegalArgumentException
        // instead.
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public void copyTo(PersistentDataContainer other, boolean replace) {
        values.forEach((key, value) -> {
            if (replace || !other.values.containsKey(key)) {
                other.values.put(key, value);
            }
        });
    }
}
