/*
 * Static fields with no synchronisation, which any class reads and writes. Their values last only
 * as long as the process.
 */
package app.ads;

/** Values the screens share while the app runs. */
public class AppFlags {
    /** True until the ads SDK has been initialised once. */
    public static boolean adInitPending = true;
    /** The route DB's build time on the server (epoch ms), from Remote Config. */
    public static long serverDbTime;
    /** Download from the other mirror. */
    public static boolean useAlternateMirror;
    /** Where the downloaded zip is kept, the zip itself, where it unpacks, and the route DB. */
    public static String dbDirPath;
    /**
     * These paths stay null until assigned.
     */
    public static String dbZipFilePath;
    public static String dbUnzipPath;
    public static String newInfoDbPath;
}
