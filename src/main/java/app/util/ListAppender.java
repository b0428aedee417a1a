package app.util;

import java.util.Collections;
import java.util.List;

public class ListAppender {
    public static void addAll(List<String> list, String... items) {
        Collections.addAll(list, items);
    }
}
