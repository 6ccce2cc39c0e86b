/* Stand-in for Bukkit's ServicesManager: one provider for each service class. */
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();

    /**
     * Replaces any earlier provider, unlike Bukkit, which keeps all of them ranked by priority.
     */
    public <T> void register(Class<T> service, T provider) {
        providers.put(service, provider);
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        T provider = service.cast(providers.get(service));
        return provider == null ? null : new RegisteredServiceProvider<>(provider);
    }
}
