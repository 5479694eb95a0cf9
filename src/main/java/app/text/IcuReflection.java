package app.text;

import android.os.Build;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * libcore's ICU methods, looked up once: getScript(String), and addLikelySubtags taking a Locale
 * from API 21 or a String before. A method that is absent is null.
 */
public abstract class IcuReflection {
    public static final Method getScriptMethod = find("getScript", String.class);
    public static final Method addLikelySubtagsMethod =
            find("addLikelySubtags", Build.VERSION.SDK_INT >= 21 ? Locale.class : String.class);

    private static Method find(String name, Class<?> parameter) {
        try {
            return Class.forName("libcore.icu.ICU").getMethod(name, parameter);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        }
    }
}
