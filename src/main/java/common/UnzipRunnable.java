/*
 * Works against one UnzipHelper. It first sums the entry sizes into progress.total, then writes
 * each entry under the canonical destination folder, adding bytes to progress.current and checking
 * cancelled between reads.
 */
package common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Extracts every entry of the helper's zip into its folder; isDone is set however it ends, failed when it did not finish. */
public class UnzipRunnable implements Runnable {
    private final UnzipHelper helper;

    public UnzipRunnable(UnzipHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try (ZipFile zip = new ZipFile(helper.zipFile)) {
            File dest = new File(helper.destDir).getCanonicalFile();
            long total = 0;
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                // getSize returns -1 when the size is unknown, and such an entry counts as 0; an
                // empty zip gives a total of 1.
                total += Math.max(0, e.getSize());
            }
            helper.progress.total = Math.max(1, total);
            byte[] buf = new byte[8192];
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                // Canonical paths resolve ".." parts, and an entry that resolves outside dest ends
                // the whole run as a failure.
                File out = new File(dest, e.getName()).getCanonicalFile();
                if (!out.toPath().startsWith(dest.toPath())) {
                    throw new IOException("Entry outside the folder: " + e.getName());
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry may come before the entry for its folder, so parent folders are
                // created for every file.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(e); OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        // Checked after each buffer read, so a cancel takes effect within 8192
                        // bytes of the current file.
                        if (helper.cancelled) {
                            throw new IOException("Cancelled");
                        }
                        os.write(buf, 0, n);
                        helper.progress.current += n;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Cancellation, an out-of-folder entry and read or write errors all end here and set
            // failed.
            helper.failed = true;
        } finally {
            // Set in finally, so watchers see isDone after a failure too; checking failed tells
            // the two outcomes apart.
            helper.isDone = true;
        }
    }
}
