package compat;

import java.lang.reflect.Field;

/**
 * State of NotificationExtras' reflective access to Notification.extras before API 19.
 */
public abstract class ExtrasReflection {
    public static final Object lock = new Object();
    public static boolean reflectionFailed;
    public static Field extrasField;
}
