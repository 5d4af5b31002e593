// Stand-in for the game server's event registry: each event goes to the handlers that take it, lower priority first.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(EventHandler mark, Listener listener, Method method) { }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler mark = method.getAnnotation(EventHandler.class);
            if (mark != null) handlers.add(new Handler(mark, listener, method));
        }
        handlers.sort(Comparator.comparing(handler -> handler.mark().priority()));
    }

    public void callEvent(Object event) throws ReflectiveOperationException {
        for (Handler handler : handlers) {
            // A handler that throws ends the call here, unlike Bukkit, which logs the error and
            // goes on to the next handler.
            if (handler.method().getParameterTypes()[0].isInstance(event)) handler.method().invoke(handler.listener(), event);
        }
    }
}
