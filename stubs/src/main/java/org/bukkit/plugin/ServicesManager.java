// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
	private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<>();

	public <T> void register(Class<T> service, T provider) {
		// Replaces any earlier provider; Bukkit keeps several, ranked.
		providers.put(service, new RegisteredServiceProvider<>(provider));
	}

	/**
	 * @return the provider's registration, or null when none is registered
	 */
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) providers.get(service);
	}
}
