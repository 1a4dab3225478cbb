/*
 * Singleton that resolves string resource ids through the application context and logs each lookup
 * in debug builds.
 */
package lt.solderel.android.gifty.helpers;

import android.util.Log;

import lt.solderel.android.gifty.BuildConfig;
import lt.solderel.android.gifty.GiftyApplication;

/**
 * Get strings from the application resources.
 * 
 */
public class StringsProvider {
    
	private StringsProvider() {
	}

    /** Get singleton */
    public static StringsProvider getInstance() {
        // Loader is initialized on the first call here, so the instance is created lazily and only
        // once under class-initialization rules.
        return Loader.INSTANCE;
    }


    /**
     * Reads through GiftyApplication.getInstance(), so the application must already exist; an
     * unknown id makes Android throw Resources.NotFoundException.
     */
    public String getString(int resId){
        GiftyApplication application = GiftyApplication.getInstance();
        String retvalue = application.getApplicationContext().getString(resId);
        if (BuildConfig.DEBUG_MODE) {
            Log.d("TAG", "getString() resId=" + resId + "; value=" + retvalue);
        }

        return retvalue;
    }

    private static class Loader {
        static volatile StringsProvider INSTANCE = new StringsProvider();
    }
}
