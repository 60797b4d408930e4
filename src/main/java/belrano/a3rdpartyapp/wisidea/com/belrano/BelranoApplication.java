/*
 * Application subclass that runs once per process start. onCreate registers Crashlytics with
 * Fabric, then init stores the application context in the ApplicationInfo singleton and
 * initialises RealmControl. onTerminate closes RealmControl before the framework's own teardown.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmControl;

public class BelranoApplication extends Application {

	private final String LTAG = getClass().getSimpleName();
	
	@Override
	public void onCreate() {
	    super.onCreate();

	    Fabric.with(this, new Crashlytics());
	    
	    Log.i(LTAG, "onCreate()");
	    
	    init();
	  }
	
	protected void init(){

		ApplicationInfo.getInstance().appContext = getApplicationContext();
        RealmControl.getInstance().init();
		
		insertFakeData();
	}


	@Override
	public void onTerminate() {
		RealmControl.getInstance().close();
		super.onTerminate();
	}
  

	
	private void insertFakeData() {
	}
}
