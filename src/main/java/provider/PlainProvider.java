/*
 * Asks the delegate on the first get and returns that value from then on.
 */
package provider;

import javax.inject.Provider;

/** Asks its delegate once and keeps the value. */
public class PlainProvider<T> implements Provider<T> {
    private Provider<T> delegate;
    private T value;

    public PlainProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized T get() {
        // The delegate is dropped only after a call that returns, so a null value is kept as well.
        // If the delegate throws, it stays, and the next get asks it again.
        if (delegate != null) {
            value = delegate.get();
            delegate = null;
        }
        return value;
    }
}
