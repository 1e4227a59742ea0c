package compat;

import java.lang.reflect.Method;

// Reflected methods kept once found: the three-argument form and its two-argument fallback.
public final class ReflectCache {
    /**
     * Both null until assigned; try threeArgMethod first, then twoArgMethod.
     */
    public static Method threeArgMethod;
    public static Method twoArgMethod;
}
