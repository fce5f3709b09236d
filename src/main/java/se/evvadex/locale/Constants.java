package se.evvadex.locale;

import android.content.Context;

public final class Constants {

    public static final String LOG_TAG = "3hou.se";

    public static final boolean IS_LOGGABLE = false;

    public static final boolean IS_PARAMETER_CHECKING_ENABLED = IS_LOGGABLE;
    public static final boolean IS_CORRECT_THREAD_CHECKING_ENABLED = IS_LOGGABLE;
	
	/**
	 * 
	 * @param context {@link Context}.
	 * @return The context's version code.
	 */
	public static int getVersionCode(final Context context) {
		int versionCode = 1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (final UnsupportedOperationException e) {
			/*
			 * Keep the default version code.
			 */
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}

		return versionCode;
	}

    /**
     * Private constructor prevents instantiation.
     *
     * @throws UnsupportedOperationException because this class cannot be instantiated.
     */
	private Constants() {
		throw new UnsupportedOperationException("This class is non-instantiable");
	}
}
