/*
 * Thread factory whose kind, fixed at construction, picks how threads are named. Kinds 0 and 1
 * create a plain Thread named by a stored string, and kind 2 takes a thread from the default
 * factory and renames it.
 */
package app.component;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ThreadNamer implements ThreadFactory {
    public final Object target;
    public final int kind;

    public ThreadNamer(int kind) {
        this.kind = kind;
        if (kind == 1) {
            this.target = "Loader:ExtractorMediaPeriod";
        } else if (kind != 2) {
            this.target = "ExoPlayer:Loader:ProgressiveMediaPeriod";
        } else {
            this.target = Executors.defaultThreadFactory();
        }
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        int kind = this.kind;
        if (kind == 0) {
            return new Thread(runnable, (String) this.target);
        }
        if (kind != 1) {
            Thread newThread = ((ThreadFactory) this.target).newThread(runnable);
            newThread.setName("ScionFrontendApi");
            return newThread;
        }
        return new Thread(runnable, (String) this.target);
    }
}
