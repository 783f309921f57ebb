package com.rallador.module;

/**
 * Thrown by {@link Module#enable} when something the module needs is not available; the module stays off.
 */
public final class ModuleDependencyException extends Exception {

    private static final long serialVersionUID = 1L;

    public ModuleDependencyException(String message) {
        super(message);
    }
}
