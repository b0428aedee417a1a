package task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Work on a pool thread with its callbacks on the main thread, in the manner of AsyncTask:
 * onPreExecute, doInBackground, onProgressUpdate, then onPostExecute, or onCancelled after cancel.
 * The arrays given to executeOnExecutor and publishProgress reach the callbacks unchanged.
 */
public abstract class BackgroundTask {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;
    private Future<?> future;

    public void onPreExecute() {
    }

    public abstract Object doInBackground(Object[] params);

    public void onProgressUpdate(Object[] values) {
    }

    public void onPostExecute(Object result) {
    }

    public void onCancelled() {
    }

    public final BackgroundTask executeOnExecutor(Executor executor, Object... params) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start(executor, params);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    start(executor, params);
                }
            });
        }
        return this;
    }

    private synchronized void start(Executor executor, Object[] params) {
        if (cancelled) {
            onCancelled();
            return;
        }
        onPreExecute();
        Runnable work = new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    if (!cancelled) {
                        result = doInBackground(params);
                    }
                } finally {
                    final Object done = result;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cancelled) {
                                onCancelled();
                            } else {
                                onPostExecute(done);
                            }
                        }
                    });
                }
            }
        };
        if (executor instanceof ExecutorService) {
            future = ((ExecutorService) executor).submit(work);
        } else {
            executor.execute(work);
        }
    }

    public final void publishProgress(Object[] values) {
        if (!cancelled) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        onProgressUpdate(values);
                    }
                }
            });
        }
    }

    public final void publishProgress(String... values) {
        publishProgress((Object[]) values);
    }

    public final synchronized boolean cancel(boolean mayInterruptIfRunning) {
        boolean was = cancelled;
        cancelled = true;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
        return !was;
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
