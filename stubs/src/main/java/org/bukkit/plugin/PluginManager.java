// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads, enables and disables plug-ins and passes events to their listeners.
 */
public class PluginManager {
	private record Handler(JavaPlugin plugin, Listener listener, Method method, EventPriority priority) {
	}

	private final Server server;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final List<Handler> handlers = new ArrayList<>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public JavaPlugin loadPlugin(File file) throws Exception {
		JavaPlugin plugin = JavaPlugin.load(server, file);
		plugins.add(plugin);
		return plugin;
	}

	public List<JavaPlugin> getPlugins() {
		return plugins;
	}

	public void enablePlugin(JavaPlugin plugin) {
		plugin.setEnabled(true);
	}

	/**
	 * Runs onDisable, then removes the plug-in's listeners and tasks.
	 */
	public void disablePlugin(JavaPlugin plugin) {
		if (!plugin.isEnabled())
			return;
		plugin.setEnabled(false);
		handlers.removeIf(h -> h.plugin == plugin);
		server.cancelTasks(plugin);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Only the class's own methods are scanned and a disabled plug-in is accepted; Bukkit also
		// scans inherited public methods and refuses it.
		for (Method method : listener.getClass().getDeclaredMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation == null || method.getParameterCount() != 1)
				continue;
			method.setAccessible(true);
			handlers.add(new Handler(plugin, listener, method, annotation.priority()));
		}
	}

	/**
	 * Calls each handler whose parameter fits the event, by priority; a handler that throws is
	 * logged and the others still run.
	 */
	public void callEvent(Event event) {
		List<Handler> fitting = new ArrayList<>();
		for (Handler h : handlers)
			if (h.method.getParameterTypes()[0].isInstance(event))
				fitting.add(h);
		fitting.sort(Comparator.comparing(Handler::priority));
		for (Handler h : fitting) {
			try {
				h.method.invoke(h.listener, event);
			} catch (InvocationTargetException | IllegalAccessException e) {
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				server.getConsoleSender().sendMessage("Could not pass " + event.getClass().getSimpleName() + " to "
						+ h.plugin.getName() + ": " + cause);
				cause.printStackTrace();
			}
		}
	}
}
