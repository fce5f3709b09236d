package se.evvadex.locale.bundle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import se.evvadex.locale.Constants;

public final class PluginBundleManager {

	public static final String BUNDLE_EXTRA_INT_VERSION_CODE = "se.evvadex.locale.extra.INT_VERSION_CODE";

    public static final String BUNDLE_EXTRA_STRING_MESSAGE = "se.evvadex.locale.extra.STRING_MESSAGE";

	
	/**
     * Method to verify the content of the bundle are correct.
     * <p>
     * This method will not mutate <code>bundle</code>.
     * 
     * @param bundle bundle to verify. May be null, which will always return false.
	 * @return true if the Bundle is valid, false if the bundle is invalid.
     */
	public static boolean isBundleValid(final Bundle bundle) {
    	if (null == bundle) {
    		return false;
    	}
    	if (!bundle.containsKey(BUNDLE_EXTRA_STRING_MESSAGE))
    	{
    		return false;
    	}

    	if (!bundle.containsKey(BUNDLE_EXTRA_INT_VERSION_CODE)) {
    		return false;
    	}

    	if (2 != bundle.keySet().size())
    	{
    		return false;
    	}
    	
    	if (TextUtils.isEmpty(bundle.getString(BUNDLE_EXTRA_STRING_MESSAGE))) {
    		return false;
    	}

    	final int versionCode = bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 0);
    	final int defVersionCode = bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 1);
    	if (versionCode != defVersionCode) {
    		return false;
    	}
    	return true;
    }
    
    /**
	 * @param message message to insert into the Bundle, which will be stored in
	 *            {@link #BUNDLE_EXTRA_STRING_MESSAGE}.
	 * @return A plugin bundle.
     */
	public static Bundle generateBundle(final Context context, final String message) {
    	final Bundle result = new Bundle();
		result.putInt(BUNDLE_EXTRA_INT_VERSION_CODE, Constants.getVersionCode(context));
		result.putString(BUNDLE_EXTRA_STRING_MESSAGE, message);
    	return result;
    }
    
    private PluginBundleManager() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }
}
