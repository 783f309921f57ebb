// Stand-in for Paper's API: hands out registries by their key.
package io.papermc.paper.registry;

import org.bukkit.Keyed;
import org.bukkit.Registry;

public final class RegistryAccess {

    private static final RegistryAccess ACCESS = new RegistryAccess();

    public static RegistryAccess registryAccess() {
        return ACCESS;
    }

    public <T extends Keyed> Registry<T> getRegistry(RegistryKey<T> registryKey) {
        return key -> registryKey.entries().stream().filter(entry -> entry.getKey().equals(key)).findFirst().orElse(null);
    }
}
