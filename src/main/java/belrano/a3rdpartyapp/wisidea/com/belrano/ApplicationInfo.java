/*
 * Holds one eagerly created shared instance whose public appContext is null until
 * BelranoApplication.init sets it.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano;

import android.content.Context;

public class ApplicationInfo {
	public Context appContext;
	
    public ApplicationInfo() {
    	super();
        appContext = null;
    }
    
    private static final ApplicationInfo singleton = new ApplicationInfo();

    public static ApplicationInfo getInstance() {
        return singleton;
    }
}
