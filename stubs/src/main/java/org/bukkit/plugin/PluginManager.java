// Stand-in for the game server's API: registers @EventHandler methods and calls them, LOWEST to MONITOR.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public final class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
        // Only public methods are scanned and the plugin argument is ignored, unlike Bukkit, which
        // also registers non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            handlers.add(new Handler(listener, method, info));
        }
    }

    public List<Listener> getListeners() {
        return listeners;
    }

    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Handler handler : List.copyOf(handlers)) {
                if (handler.info().priority() != priority || !handler.method().getParameterTypes()[0].isInstance(event)) continue;
                if (handler.info().ignoreCancelled() && event.isCancelled()) continue;
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException e) {
                    // A handler's exception ends the whole event here, whereas Bukkit logs it and
                    // goes on to call the remaining handlers.
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
