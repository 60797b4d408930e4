/*
 * Caches Typefaces loaded from the app's assets, keyed by asset path: the first getFont for a path
 * calls Typeface.createFromAsset, later calls return that same object. The single instance is
 * built when the class loads, so ApplicationInfo's appContext must already be set then.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.base;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

import belrano.a3rdpartyapp.wisidea.com.belrano.ApplicationInfo;

public class FontCache {

    private static FontCache ourInstance = new FontCache();

    private AssetManager am = null;

    private HashMap<String, Typeface> fonts = null;


    private FontCache() {
        am = ApplicationInfo.getInstance().appContext.getAssets();
        fonts = new HashMap<>();
    }


    public static FontCache getInstance() {
        return ourInstance;
    }


    public Typeface getFont(String path) {
        Typeface font = fonts.get(path);
        if(font == null) {
            font = Typeface.createFromAsset(am, path);
            fonts.put(path, font);
        }
        return font;
    }

}
