package camera;

import java.lang.reflect.Method;

// A method to call on a target by reflection when the camera is let go; unset unless a caller sets it.
public final class ReflectionHelper {
    public static Object target;
    public static Method method;

    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
