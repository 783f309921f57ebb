package com.rallador.command;

import java.util.Map;

/**
 * Gooi dit tijdens {@link AbstractCommand#run} om de gebruiker een zachte,
 * door .yml-gedreven foutmelding te tonen in plaats van een stacktrace. Draagt
 * een vertaalsleutel en optionele placeholders.
 */
public final class CommandException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String messageKey;
    /**
     * Transient: a deserialized instance holds null here, not an empty map.
     */
    private final transient Map<String, String> placeholders;

    public CommandException(String messageKey) {
        this(messageKey, Map.of());
    }

    public CommandException(String messageKey, Map<String, String> placeholders) {
        // The key doubles as the exception message, so logs show which translation was meant.
        super(messageKey);
        this.messageKey = messageKey;
        this.placeholders = placeholders == null ? Map.of() : placeholders;
    }

    public String messageKey() {
        return messageKey;
    }

    public Map<String, String> placeholders() {
        return placeholders;
    }
}
