/*
 * Supplies fixed coroutine service iterators in place of ServiceLoader discovery, each holding one
 * Android provider. Every call builds a fresh one-element iterator, and any construction failure
 * is rethrown as ServiceConfigurationError, as a ServiceLoader would report it.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import kotlinx.coroutines.android.AndroidDispatcherFactory;

/**
 * Substituted {@link java.util.ServiceLoader}s
 */
public final class CoroutineServices {
    public CoroutineServices() {
    }

    public static Iterator exceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable e) {
            // Catching Throwable also converts errors from the provider constructor; the message
            // is null when the cause has none.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    /**
     * Yields exactly one factory, so dispatcher selection among factories only ever sees this one.
     */
    public static Iterator mainDispatcherFactories() {
        try {
            return Arrays.asList(
                    new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
