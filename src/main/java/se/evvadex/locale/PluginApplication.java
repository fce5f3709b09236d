/*
 * Starts Crashlytics crash reporting as soon as the application object is created, before any
 * activity or receiver in the process runs; two static helpers turn on StrictMode defaults and
 * loader and fragment debug logging.
 */
package se.evvadex.locale;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.os.StrictMode;

import com.crashlytics.android.Crashlytics;

public final class PluginApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
        Crashlytics.start(this);
	}

	@TargetApi(9)
	private static void enableApiLevel9Debugging() {
		StrictMode.enableDefaults();
	}
	
	@TargetApi(11)
	private static void enableApiLevel11Debugging() {
		LoaderManager.enableDebugLogging(true);
		FragmentManager.enableDebugLogging(true);
	}
}
