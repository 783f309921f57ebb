// Stand-in for Paper's API: runs event handlers by priority and answers plugin.yml's permission defaults.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler settings) {
    }

    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods count here; Bukkit also takes the class's own non-public ones.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                // A listener class need not be public, as on a server.
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, settings));
            }
        }
        // A stable sort keeps registration order within one priority.
        handlers.sort(Comparator.comparing(handler -> handler.settings().priority()));
    }

    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.settings().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                // Handler exceptions reach the caller here; Bukkit logs them and runs the
                // remaining handlers.
                throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void declarePermission(String node, String defaultValue) {
        permissionDefaults.put(node, defaultValue);
    }

    // An undeclared node follows op, as on a server.
    public boolean permissionDefault(String node, boolean op) {
        // Values such as notop, !op, yes and no fall to op here; Bukkit reads them.
        return switch (permissionDefaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }
}
