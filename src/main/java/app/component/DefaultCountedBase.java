/*
 * Abstract CountedBase whose parent constructor always receives zero.
 */
package app.component;

public abstract class DefaultCountedBase extends CountedBase {
    public DefaultCountedBase() {
        super(0);
    }
}
