package com.rallador.module;

import com.rallador.RallaDorPlugin;

/**
 * Een onderdeel dat als geheel aan en uit kan. {@link ModuleManager} stuurt de levenscyclus ervan.
 */
public interface Module {

    /** De id in de {@code modules}-schakelaars van config.yml en in de statusuitvoer. */
    String id();

    /** Start de module; een ontbrekende afhankelijkheid laat haar uit. */
    void enable(RallaDorPlugin plugin) throws ModuleDependencyException;

    /** Leest de bestanden van de module opnieuw in; alleen op een ingeschakelde module. */
    void reload();

    /** Stopt wat de module gestart heeft. */
    void disable();
}
