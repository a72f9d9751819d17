// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.plugin;

/**
 * Holds only the provider, with no plugin or priority.
 */
public class RegisteredServiceProvider<T> {
	private final T provider;

	public RegisteredServiceProvider(T provider) {
		this.provider = provider;
	}

	public T getProvider() {
		return provider;
	}
}
