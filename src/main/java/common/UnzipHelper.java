/*
 * Shared between the thread that runs UnzipRunnable and whoever watches it; the fields are
 * volatile so each side sees the other's writes.
 */
package common;

/** One unzip of a file into a folder, with its progress in bytes and whether it has ended. */
public class UnzipHelper {
    public final String zipFile;
    public final String destDir;
    public volatile boolean isDone;
    /** Set by the caller to stop the extraction; failed is set however it did not finish. */
    public volatile boolean cancelled;
    public volatile boolean failed;
    public final Progress progress = new Progress();

    public UnzipHelper(String zipFile, String destDir) {
        this.zipFile = zipFile;
        this.destDir = destDir;
    }

    public static class Progress {
        public volatile float current;
        /**
         * Starts at 1, and UnzipRunnable keeps it at 1 or more, so current divided by total never
         * divides by zero.
         */
        public volatile float total = 1;
    }
}
