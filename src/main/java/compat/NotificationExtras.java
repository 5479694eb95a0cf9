/*
 * Returns a Notification's extras Bundle on any API level. From API 19 it reads the public field,
 * on API 16 to 18 it reads the declared "extras" field by reflection, and below 16 it returns
 * null. The reflected Field is cached in ExtrasReflection under that class's lock. A failure flag
 * stored there makes every later call return null without trying again.
 */
package compat;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;

abstract public class NotificationExtras {
    public static Bundle getExtras(Notification notification) {
        if (Build.VERSION.SDK_INT >= 19) {
            return notification.extras;
        }
        Bundle bundle = null;
        if (Build.VERSION.SDK_INT >= 16) {
            Object object = ExtrasReflection.lock;
            // The cached field and the failure flag are read and written only while holding this
            // shared lock.
            synchronized (object) {
                if (ExtrasReflection.reflectionFailed) {
                    // bundle is still null here, so the call returns null once reflection has
                    // failed.
                    return bundle;
                }
                try {
                    if (ExtrasReflection.extrasField == null) {
                        Class<Bundle> cls = Bundle.class;
                        Field field = Notification.class.getDeclaredField("extras");
                        // The type check guards the Bundle cast below and marks reflection as
                        // failed when it does not match.
                        if (!cls.isAssignableFrom(field.getType())) {
                            Log.e("NotificationCompat", "Notification.extras field is not of type Bundle");
                            ExtrasReflection.reflectionFailed = true;
                            return null;
                        }
                        field.setAccessible(true);
                        ExtrasReflection.extrasField = field;
                    }
                    Bundle bundle2 = (Bundle) ExtrasReflection.extrasField.get(notification);
                    // A missing Bundle is created and written back into the notification, so the
                    // caller gets one that stays attached to it.
                    if (bundle2 == null) {
                        bundle2 = new Bundle();
                        ExtrasReflection.extrasField.set(notification, bundle2);
                    }
                    return bundle2;

                } catch (IllegalAccessException | NoSuchFieldException illegalAccessException) {
                    Log.e("NotificationCompat", "Unable to access notification extras", illegalAccessException);
                    ExtrasReflection.reflectionFailed = true;
                    return null;
                }
            }
        }
        return null;
    }

}
