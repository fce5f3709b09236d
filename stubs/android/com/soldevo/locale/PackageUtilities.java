/*
 * Small working replacement for the host's helper com.soldevo.locale.PackageUtilities, which no
 * package registry serves under that name. It finds an installed host app for this plug-in.
 */
package com.soldevo.locale;

import android.content.pm.PackageManager;

public final class PackageUtilities {

    /** The host packages whose intents and store page this plug-in uses. */
    private static final String[] HOST_PACKAGES = { "com.soldevo.locale", "net.dinglisch.android.taskerm" };

    /**
     * @return the package name of an installed host, the given one first when there is one, or
     * null when none is installed.
     */
    public static String getCompatiblePackage(PackageManager manager, String packageHint) {
        if (packageHint != null && isInstalled(manager, packageHint)) {
            return packageHint;
        }
        for (String name : HOST_PACKAGES) {
            if (isInstalled(manager, name)) {
                return name;
            }
        }
        return null;
    }

    private static boolean isInstalled(PackageManager manager, String name) {
        try {
            manager.getPackageInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private PackageUtilities() {
    }
}
