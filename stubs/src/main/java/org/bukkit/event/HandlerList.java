// Stand-in for Bukkit's org.bukkit.event.HandlerList: every registered event handler, called in
// priority order with the events they take.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class HandlerList {
	private static final class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final EventPriority priority;

		Handler(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.priority = method.getAnnotation(EventHandler.class).priority();
		}
	}

	private static final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	/** Registers each public @EventHandler method of the listener that takes one event. */
	public static void register(Listener listener, Plugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1
					&& Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
				handlers.add(new Handler(plugin, listener, m));
			}
		}
	}

	public static void call(Event event) {
		List<Handler> sorted = new ArrayList<Handler>(handlers);
		sorted.sort(Comparator.comparing((Handler h) -> h.priority));
		for (Handler h : sorted) {
			if (!h.method.getParameterTypes()[0].isInstance(event)) {
				continue;
			}
			try {
				h.method.invoke(h.listener, event);
			} catch (InvocationTargetException | IllegalAccessException e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
						+ " to " + h.plugin.getName(), cause);
			}
		}
	}

	public static void unregisterAll(Listener listener) {
		handlers.removeIf(h -> h.listener == listener);
	}

	public static void unregisterAll(Plugin plugin) {
		handlers.removeIf(h -> h.plugin == plugin);
	}
}
