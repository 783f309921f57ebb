// Stand-in for Paper's API: a namespace:key pair.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (!valid(namespace, key)) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    /**
     * Unlike Bukkit, an empty string gives null instead of throwing, and an empty namespace as in
     * ":stone" gives null instead of minecraft.
     */
    public static NamespacedKey fromString(String string) {
        int colon = string.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : string.substring(0, colon);
        String key = string.substring(colon + 1);
        return valid(namespace, key) ? new NamespacedKey(namespace, key) : null;
    }

    private static boolean valid(String namespace, String key) {
        return namespace.matches("[a-z0-9._-]+") && key.matches("[a-z0-9/._-]+");
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
