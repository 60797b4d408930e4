/*
 * ArrayAdapter base that gives subclasses a LayoutInflater and the general font from FontCache,
 * both built by init in every constructor. valueList keeps only the list passed to the List
 * constructor and stays null with the other two.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.base;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;

public class WisiArrayAdapter<T> extends ArrayAdapter<T> {


    protected Typeface fontMain = null;
    protected LayoutInflater inflater = null;
    protected List<T> valueList = null;


    public WisiArrayAdapter(Context context, @LayoutRes int resource)
    {
        super(context, resource);
        init();
    }

    public WisiArrayAdapter(Context context, @LayoutRes int resource, List<T> items)
    {
        super(context, resource, items);
        init();
        valueList = items;
    }

    public WisiArrayAdapter(Context context, @LayoutRes int resource, T[] items)
    {
        super(context, resource, items);
        init();
    }

    /**
     * Called from the constructors, so a subclass override runs before the subclass's own field
     * initializers.
     */
    protected void init()
    {
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fontMain = FontCache.getInstance().getFont(getContext().getString(R.string.font_General));
    }


}
