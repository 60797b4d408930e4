/*
 * Adapts a list of CurtainResource objects into list rows, each showing an icon and the resource's
 * name. getView reuses recycled rows through a ViewHolder stored in the row's tag, so findViewById
 * runs only when a new row is inflated.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainResource;

public class ImportAdapter extends ArrayAdapter<CurtainResource> {

	private ArrayList<CurtainResource> resources;	
	private Context context;
	
	public ImportAdapter(Context context, ArrayList<CurtainResource> objects) {
		// Passes resource id 0 because getView is overridden and inflates its own layout; the
		// super class keeps the list that getItem reads.
		super(context, 0, objects);
		this.resources = objects;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CurtainResource res = getItem(position);
		
		ViewHolder holder = null;
		// A new row is inflated and its holder is attached as the tag; a recycled row recovers the
		// holder from that tag, which assumes every convertView here came from this adapter.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with attachToRoot false because the list view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.lstitem_new_group, parent,false);
			holder.icon = (ImageView) convertView.findViewById(R.id.CurtainListIcon);
			holder.textTitle = (TextView) convertView.findViewById(R.id.CurtainNameText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// a curtain is a single item, anything else a group
		int iconRes = (res.getType() == CurtainResource.TYPE_CURTAIN) ? R.drawable.item : R.drawable.group;		
		holder.icon.setImageResource(iconRes);
		holder.textTitle.setText(res.getName());
		
		return convertView;
	}
	
    
    /**
     * Caches one row's icon and title views so rebinding a recycled row needs no view lookups.
     */
    public class ViewHolder {
    	
    	public ImageView icon = null;
    	public TextView textTitle = null;

    }	
	
}
