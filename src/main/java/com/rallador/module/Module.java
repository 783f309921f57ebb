package com.rallador.module;

import com.rallador.RallaDorPlugin;

/**
 * A feature that can be switched on and off as a whole. {@link ModuleManager} drives its life cycle.
 */
public interface Module {

    /** The id used in config.yml's {@code modules} switches and in status output. */
    String id();

    /** Starts the module; a missing dependency leaves it off. */
    void enable(RallaDorPlugin plugin) throws ModuleDependencyException;

    /** Rereads the module's files; only called on an enabled module. */
    void reload();

    /** Stops what the module started. */
    void disable();
}
