/*
 * Maps a Locale to a layout direction, 0 for left-to-right and 1 for right-to-left. From API 17
 * the platform's TextUtils answers. Below that, the locale's script code decides, with Arab or
 * Hebr giving 1, after ICU's likely-subtags expansion where that lookup works. When no script is
 * obtained, the directionality of the first character of the locale's display name in its own
 * language decides instead. Reflection failures are logged under ICUCompat and lead to a weaker
 * answer rather than an exception.
 */
package app.text;

import android.icu.util.ULocale;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public abstract class LayoutDirectionCompat {
    /**
     * A locale with empty language and country; below API 17, a locale equal to this one, like
     * null, returns 0 without any lookup.
     */
    public static final Locale EMPTY_LOCALE = new Locale("", "");

    /**
     * Returns the layout direction for a given Locale.
     *
     * @param locale the Locale for which we want the layout direction. Can be null.
     * @return the layout direction: 0 for left-to-right or 1 for right-to-left.
     */
    public static int getLayoutDirection(Locale locale) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 17) {
            return TextUtils.getLayoutDirectionFromLocale(locale);
        }
        if (locale != null && !locale.equals(EMPTY_LOCALE)) {
            String script;
            Method getScriptMethod = IcuReflection.getScriptMethod;
            // addLikelySubtags fills in a script the locale leaves blank, so getScript can return
            // one for a locale given only by its language.
            if (sdk >= 24) {
                script = ULocale.addLikelySubtags(ULocale.forLocale(locale)).getScript();
            } else if (sdk >= 21) {
                try {
                    Object o[] = {locale};
                    // The reflected method is invoked statically with the Locale and its result is
                    // cast to Locale; on an invocation or access failure, the locale's own script,
                    // possibly empty, is used instead.
                    script = ((Locale) IcuReflection.addLikelySubtagsMethod.invoke(null, o)).getScript();
                } catch (InvocationTargetException e) {
                    Log.w("ICUCompat", e);
                    script = locale.getScript();
                } catch (IllegalAccessException e) {
                    Log.w("ICUCompat", e);
                    script = locale.getScript();
                }
            } else {
                // This path works on the string form of the locale; if the subtags call is missing
                // or fails, the unexpanded string goes on to getScript.
                String localString = locale.toString();
                // Call ICU4J addLikelySubtags() using reflection
                try {
                    Method m;
                    if ((m = IcuReflection.addLikelySubtagsMethod) != null) {
                        localString = (String) m.invoke(null, localString);
                    }
                } catch (IllegalAccessException e) {
                    Log.w("ICUCompat", e);
                } catch (InvocationTargetException e) {
                    Log.w("ICUCompat", e);
                }
                // Call ICU4J getScript() using reflection
                if (localString != null) {
                    try {
                        Method m;
                        if ((m = getScriptMethod) != null) {
                            script = (String) m.invoke(null, localString);
                        } else {
                            script = null;
                        }
                    } catch (IllegalAccessException e) {
                        Log.w("ICUCompat", e);
                        script = null;
                    } catch (InvocationTargetException e) {
                        Log.w("ICUCompat", e);
                        script = null;
                    }
                } else {
                    script = null;
                }
            }
            // Only the lowest-API path can leave script null; the other paths yield an empty
            // string when no script is known, which matches neither code and gives 0.
            if (script == null) {
                final int directionality = Character.getDirectionality(locale.getDisplayName(
                        locale).charAt(0));
                if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                        || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    return 1;
                }
            } else {
                if (script.equalsIgnoreCase("Arab")
                        || script.equalsIgnoreCase("Hebr")) {
                    return 1;
                }
            }
        }
        return 0;
    }
}
