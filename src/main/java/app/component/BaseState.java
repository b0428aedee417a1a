/*
 * Abstract state base that passes null to LinkedBase and defines DEFAULT_STATE as zero.
 */
package app.component;

public abstract class BaseState extends LinkedBase implements StateType {
    public static final int DEFAULT_STATE = 0;

    protected BaseState() {
        super(null);
    }
}
