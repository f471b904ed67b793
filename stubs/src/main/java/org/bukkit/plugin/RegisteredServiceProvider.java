// Stand-in for Bukkit's org.bukkit.plugin.RegisteredServiceProvider: a service's registered provider.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
	private final T provider;

	public RegisteredServiceProvider(T provider) {
		this.provider = provider;
	}

	public T getProvider() {
		return provider;
	}
}
