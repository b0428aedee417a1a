/*
 * Returns one of four values chosen by kind. Kind 0 gives ServiceRegistry's shared state, kind 1
 * gives a new ServiceHandle around a ServiceClient built from the module's context and version
 * info, kind 2 gives the SdkConfig label, and any other kind gives a ServiceRegistry description
 * of the context and version name.
 */
package app.component;

import android.content.Context;

import java.util.Objects;

import runtime.ServiceClient;
import runtime.ServiceRegistry;

public final class ProviderFactory implements ValueProvider {
    public final ContextModule module;
    public final int kind;

    public ProviderFactory(ContextModule module, int kind) {
        this.kind = kind;
        this.module = module;
    }

    @Override // ads.ValueProvider
    public final Object get() {
        switch (this.kind) {
            case 0:
                return ServiceRegistry.instance.sharedState;
            case 1: {
                ContextModule module = this.module;
                return new ServiceHandle(new ServiceClient((Context) module.context, (VersionInfo) module.versionInfo));
            }
            case 2: {
                String label = SdkConfig.instance.label;
                // Kind 2 and the default branch throw NullPointerException with this fixed message
                // instead of returning null.
                Objects.requireNonNull(label, "Cannot return null from a non-@Nullable @Provides method");
                return label;
            }
            default: {
                ContextModule module = this.module;
                Objects.requireNonNull(module);
                String description = ServiceRegistry.instance.utilities.describe((Context) module.context, ((VersionInfo) module.versionInfo).versionName);
                Objects.requireNonNull(description, "Cannot return null from a non-@Nullable @Provides method");
                return description;
            }
        }
    }
}
