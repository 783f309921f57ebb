// Stand-in for Paper's API: a lookup of keyed values by key.
package org.bukkit;

public interface Registry<T extends Keyed> {

    T get(NamespacedKey key);
}
