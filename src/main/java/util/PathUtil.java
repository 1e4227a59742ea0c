package util;

import java.io.File;

public final class PathUtil {
    /**
     * Puts one separator between folder and name: "a" and "b" give "a/b".
     */
    public static String join(String folder, String name) {
        return new File(folder, name).getPath();
    }
}
