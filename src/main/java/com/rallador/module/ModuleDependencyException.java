package com.rallador.module;

/**
 * Gegooid door {@link Module#enable} als iets wat de module nodig heeft er niet is; de module blijft uit.
 */
public final class ModuleDependencyException extends Exception {

    private static final long serialVersionUID = 1L;

    public ModuleDependencyException(String message) {
        super(message);
    }
}
