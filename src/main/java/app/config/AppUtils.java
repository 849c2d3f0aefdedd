package app.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import core.Logger;

/**
 * Reads what the host app declares about itself in its manifest.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The application's meta-data, or an empty Bundle when it declares none.
     */
    @NonNull
    public static Bundle getMetaData(@NonNull Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AP_AppUtils package not found: " + context.getPackageName());
        }
        return new Bundle();
    }

    public static boolean isIntegrationEnv(@NonNull Context context) {
        return getMetaData(context).getBoolean("com.wisdom.alliance.IsTestEnvironment", false);
    }
}
