/*
 * Opens the host app's store page in a view intent and closes itself at once, without showing any
 * layout. If the viewer fails to start, the error is logged and the screen still finishes.
 */
package se.evvadex.locale.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.soldevo.locale.PackageUtilities;

public final class InfoActivity extends Activity {
	
	private static final String APP_STORE_URI = "https://play.google.com/store/apps/details?id=net.dinglisch.android.taskerm";

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Crashlytics.start(this);
        
        PackageUtilities.getCompatiblePackage(getPackageManager(), null);
        
        try
        {
        	// CLEAR_TOP is added to the view intent before launch.
        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(APP_STORE_URI))
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        	startActivity(intent);
        }
        catch (final Exception e)
        {
            Log.e("plugin.example", "Error launching Activity", e);
        }
        
        // Reached on success and on failure alike.
        finish();
    }
}
