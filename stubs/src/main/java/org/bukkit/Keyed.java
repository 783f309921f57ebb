// Stand-in for Paper's API: a thing with a namespaced key.
package org.bukkit;

public interface Keyed {

    NamespacedKey getKey();
}
