/*
 * When applied, writes a FlagCount holding the stored flag and count into a settings builder.
 * Since apply only reads the fields, one instance can be applied to several builders.
 */
package app.component;

public final class FlagCountSetter implements SettingsUpdate {
    public final boolean flag;
    public final int count;

    public FlagCountSetter(boolean flag, int count) {
        this.flag = flag;
        this.count = count;
    }

    @Override
    public final void apply(SettingsBuilder builder) {
        boolean flag = this.flag;
        int count = this.count;
        int initState = SettingsUpdates.initState;
        MessageBuilder flagCountBuilder = FlagCount.newBuilder();
        // The flag is written only when it differs from the fresh builder's current value. Before
        // each write, a builder whose isBuilt is set gets copyOnWrite and has isBuilt cleared, and
        // this guard repeats for the count and for the settings builder.
        if (((FlagCount) flagCountBuilder.instance).getFlag() != flag) {
            if (flagCountBuilder.isBuilt) {
                flagCountBuilder.copyOnWrite();
                flagCountBuilder.isBuilt = false;
            }
            FlagCount.setFlag((FlagCount) flagCountBuilder.instance, flag);
        }
        if (flagCountBuilder.isBuilt) {
            flagCountBuilder.copyOnWrite();
            flagCountBuilder.isBuilt = false;
        }
        FlagCount.setCount((FlagCount) flagCountBuilder.instance, count);
        FlagCount flagCount = (FlagCount) flagCountBuilder.build();
        if (builder.isBuilt) {
            builder.copyOnWrite();
            builder.isBuilt = false;
        }
        SettingsMessage.setFlagCount(builder.instance, flagCount);
    }
}
