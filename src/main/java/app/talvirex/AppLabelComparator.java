/*
 * Sorts PackageInfo objects by the application label that the package manager reports for each, so
 * a list of packages can be ordered by its visible names.
 */
package app.talvirex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanrivio.orxy.Settings;

import java.util.Comparator;

public class AppLabelComparator implements Comparator {
    public final PackageManager packageManager;

    public AppLabelComparator(Settings settings, PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        PackageInfo packageInfo1 = (PackageInfo) arg0;
        PackageInfo packageInfo2 = (PackageInfo) arg1;
        // Labels are looked up again on every comparison. The String comparison is case-sensitive,
        // so "Zoo" sorts before "apple".
        CharSequence applicationLabel1 = packageManager.getApplicationLabel(packageInfo1.applicationInfo);
        CharSequence applicationLabel2 = packageManager.getApplicationLabel(packageInfo2.applicationInfo);
        return applicationLabel1.toString().compareTo(applicationLabel2.toString());
    }
}
