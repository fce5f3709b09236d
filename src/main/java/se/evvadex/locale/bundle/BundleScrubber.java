package se.evvadex.locale.bundle;

import android.content.Intent;
import android.os.Bundle;

public final class BundleScrubber {

    /**
     * This method scrubs the intent's extras.
     *
     * @param intent The intent potentially containing a bundle.
     * @return true if the intent's extras were removed, false if the intent has no extras or the
     * extras are valid.
     * @see #scrub(Bundle)
     */
	public static boolean scrub(final Intent intent) {
		return intent == null ? false : scrub(intent.getExtras());
	}
	
    /**
     * This method scrubs a bundle by testing what happens after it is deserialized. If there are
     * deserialization errors, the only solution is to clear/nullify the bundle.
     *
     * @param bundle A {@code Bundle} possibly containing excepton-triggering elements.
     * @return true if the bundle was clear, false if the bundle has no extras or the extras are
     * valid.
     */
	public static boolean scrub(final Bundle bundle) {
		if (null != bundle) {
			try {
				bundle.containsKey(null);
			} catch (final Exception e) { // intentionally broad.
				bundle.clear();
				return true;
			}
		}
		return false;
	}
}
