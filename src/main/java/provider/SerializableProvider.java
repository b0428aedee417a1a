/*
 * Wraps a Provider so the first get() asks the delegate and every later call returns that same
 * value. Double-checked locking on the volatile flag means concurrent first calls ask only once.
 */
package provider;

import java.io.Serializable;

import javax.inject.Provider;

/** Asks its delegate once and keeps the value; serializable with it. */
public class SerializableProvider<T> implements Provider<T>, Serializable {
    private final Provider<T> delegate;
    /**
     * Transient, so a deserialized copy starts unready and asks the delegate again; the delegate
     * field itself is written, so it must be Serializable.
     */
    private transient volatile boolean ready;
    private transient T value;

    public SerializableProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T get() {
        if (!ready) {
            synchronized (this) {
                if (!ready) {
                    value = delegate.get();
                    ready = true;
                }
            }
        }
        return value;
    }
}
