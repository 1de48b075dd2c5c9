package helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class PackageInfoHelper {

    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }

    public static long fileLength(File file) {
        return file.length();
    }
}
