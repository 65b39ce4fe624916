/*
 * Keeps one instance per class. The first get for a class builds it through its no-argument
 * constructor and stores it, and later calls return the same object. Because get is synchronized,
 * calls on one locator never build two instances of the same class.
 */
package setup;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance of each service class, created on first request.
 */
public final class ServiceLocator {
    private static ServiceLocator instance;

    private final Map<Class<?>, Object> services = new HashMap<>();

    public static ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    /** The service needs a public no-argument constructor. */
    public synchronized Object get(Class<?> type) {
        Object service = this.services.get(type);
        if (service == null) {
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // Any reflection failure, including a constructor that is missing, not accessible
                // or throws, becomes an IllegalArgumentException. Nothing is cached, so a later
                // call tries again.
                throw new IllegalArgumentException("cannot create " + type, e);
            }
            this.services.put(type, service);
        }
        return service;
    }
}
