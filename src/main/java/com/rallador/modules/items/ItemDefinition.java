package com.rallador.modules.items;

import com.rallador.config.LocalizedLines;
import com.rallador.config.LocalizedText;
import com.rallador.util.WorldFilter;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;

/**
 * One catalogue item as read from the catalogue file by {@link ItemCatalog}. The area fields only
 * matter for the kinds where {@link #isAreaBreaking()} is true.
 */
public record ItemDefinition(
        String id,
        ItemKind kind,
        Material material,
        LocalizedText name,
        LocalizedLines lore,
        boolean glint,
        String permission,
        WorldFilter worlds,
        int maxBlocks,
        int radius,
        Blacklist blacklist,
        boolean consumeDurability,
        int durabilityDivisor) {

    public boolean isAreaBreaking() {
        return kind == ItemKind.TREE_AXE || kind == ItemKind.AREA_PICKAXE;
    }

    /** Material names an area sweep never breaks, matched without regard to case. */
    public record Blacklist(Set<String> names) {

        public static Blacklist of(Iterable<String> materialNames) {
            Set<String> names = new HashSet<>();
            materialNames.forEach(name -> names.add(name.trim().toUpperCase(Locale.ROOT)));
            return new Blacklist(Set.copyOf(names));
        }

        public boolean matches(String materialName) {
            return materialName != null && names.contains(materialName.trim().toUpperCase(Locale.ROOT));
        }
    }
}
