/*
 * Abstract BaseAdapter that serves rows straight from RealmResults: count and items are read from
 * the results on each call, and subclasses supply getView using the inflater and general font that
 * init prepares. The context is kept in a field because BaseAdapter holds none.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import io.realm.RealmObject;
import io.realm.RealmResults;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;

public abstract class WisiRealmListAdapter<T extends RealmObject> extends BaseAdapter {


    protected Context context;
    protected RealmResults<T> list = null;
    protected Typeface fontMain = null;
    protected LayoutInflater inflater = null;


    public WisiRealmListAdapter(Context ctx, RealmResults<T> results) {
        context = ctx;
        list = results;
        init();
    }


    protected Context getContext() {
        return context;
    }


    protected void init() {
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fontMain = FontCache.getInstance().getFont(getContext().getString(R.string.font_General));
    }


    public RealmResults<T> getList() {
        return list;
    }


    @Override
    public int getCount() {
        return list.size();
    }


    /**
     * The position doubles as the id, so ids follow row order and shift whenever the results
     * change.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }


    @Override
    public T getItem(int position) {
        return list.get(position);
    }


}
