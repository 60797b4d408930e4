/*
 * Shows CurtainResource rows from Realm results with a type icon, a name in the general font and
 * an accent background for selected rows. A long press on a row adds or removes its id in the
 * selected list and recolors that row at once, while getView repaints highlights from the same
 * list whenever a row is built. The list given to the three-argument constructor is changed in
 * place, so the caller sees every change.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.WisiRealmListAdapter;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainResource;

public class NewGroupListAdapter extends WisiRealmListAdapter<CurtainResource> {


    protected Realm realm;
    /**
     * Ids of highlighted rows; stays null with the two-argument constructor until the first long
     * press creates a list of its own.
     */
    private List<Long> selected;


    public NewGroupListAdapter(Context ctx, RealmResults<CurtainResource> results) {
        super(ctx, results);
    }

    public NewGroupListAdapter(Context ctx, RealmResults<CurtainResource> results, List<Long> selected) {
        super(ctx, results);
        this.selected = selected;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        final CurtainResource res = getItem(position);
        final ViewHolder holder = new ViewHolder();
        final View view;

        // A fresh row is inflated on every call and convertView is ignored, so a row never carries
        // another item's highlight and starts with the layout's own background.
        view = inflater.inflate(R.layout.lstitem_new_group, parent, false);

        holder.typeIcon = (ImageView) view.findViewById(R.id.CurtainListIcon);
        holder.curtainName = (TextView) view.findViewById(R.id.CurtainNameText);
        view.setTag(holder);

        // A curtain gets the item icon; every other type value gets the group icon.
        holder.typeIcon.setImageResource(res.getType() == CurtainResource.TYPE_CURTAIN ? R.drawable.item : R.drawable.group);
        holder.curtainName.setText(res.getName());
        holder.curtainName.setTypeface(FontCache.getInstance().getFont(getContext().getResources().getString(R.string.font_General)));
        // A row is highlighted when its id appears anywhere in selected; repeated ids only set the
        // same color again.
        if(selected != null){
            for (int i=0; i<selected.size(); i++){
                if(selected.get(i) == res.getId()){
                    view.setBackgroundColor(getContext().getResources().getColor(R.color.colorAccent));
                }
            }
        }

        view.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                if(selected!=null){
                    if (selected.contains(res.getId())){
                        selected.remove(res.getId());
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.colorBackground));
                    }else{
                        selected.add(res.getId());
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.colorAccent));
                    }
                }else{
                    selected = new ArrayList<>();
                    selected.add(res.getId());
                    view.setBackgroundColor(getContext().getResources().getColor(R.color.colorAccent));
                }
                // false reports the long press to the view framework as not consumed.
                return false;
            }
        });



        return view;
    }



    /**
     * Only empties the list; rows already drawn keep their accent until getView builds them again.
     */
    public void clearSelection(){
        if(selected != null){
            selected.clear();
        }
    }

    private class ViewHolder {
        public ImageView typeIcon = null;
        public TextView curtainName = null;
    }

}
