package com.rallador.modules.items;

/**
 * What a catalogue item does; the behaviour lives with the services that act on each kind.
 */
public enum ItemKind {
    TREE_AXE,
    AREA_PICKAXE,
    SELECTOR_WAND,
    STACK_NAMETAG,
    MOB_CAGE,
    STACK_SEPARATOR
}
