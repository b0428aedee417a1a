/*
 * Prints an exception's stack trace and returns a new, empty, raw ArrayList in place of a result.
 */
package app.ads;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class ExceptionUtil {
    @NonNull
    public static ArrayList listOrEmpty(@NonNull Exception e) {
        ArrayList list = new ArrayList();
        e.printStackTrace();
        return list;
    }
}
