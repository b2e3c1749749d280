// Stand-in for the Bukkit server API, not the real thing: only what the plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * One @EventHandler method of one listener object.
 */
public class RegisteredListener {
    private final Listener listener;
    private final Method method;
    private final Plugin plugin;
    private final EventPriority priority;

    public RegisteredListener(Listener listener, Method method, Plugin plugin, EventPriority priority) {
        this.listener = listener;
        this.method = method;
        this.plugin = plugin;
        this.priority = priority;
    }

    public Listener getListener() {
        return listener;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public EventPriority getPriority() {
        return priority;
    }

    /**
     * Calls the handler if the event is of its parameter type; the handler's own exception is
     * rethrown as the cause of an InvocationTargetException.
     */
    public void callEvent(Event event) throws InvocationTargetException {
        if (!method.getParameterTypes()[0].isInstance(event)) {
            return;
        }
        try {
            method.invoke(listener, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
