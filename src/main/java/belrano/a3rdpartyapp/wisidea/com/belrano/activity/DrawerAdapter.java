/*
 * Binds a list of drawer option labels to rows, each showing an icon and the label in the general
 * font. getView reuses a recycled row's ViewHolder from its tag and chooses the icon by comparing
 * the label with the string resources of the known menu entries.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;

public class DrawerAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> options;

    public DrawerAdapter(Context context, List<String> options) {
        super(context, 0, options);
        this.options = options;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vAux = convertView;
        ViewHolder viewHolder;
        String option = options.get(position);

        // Only a new row is inflated and has its views looked up; a recycled row gets its
        // ViewHolder back from the tag.
        if (vAux == null) {
            viewHolder = new ViewHolder();
            vAux = LayoutInflater.from(context).inflate(R.layout.lstitem_drawer, parent, false);
            viewHolder.icon = (ImageView) vAux.findViewById(R.id.CurtainListIcon);
            viewHolder.textTitle = (TextView) vAux.findViewById(R.id.CurtainNameText);
            vAux.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vAux.getTag();
        }

        viewHolder.textTitle.setTypeface(FontCache.getInstance().getFont(getContext().getResources().
                getString(R.string.font_General)));

        // The icon is chosen by comparing the label with localized resource strings. A label that
        // matches none of them sets no icon, so a recycled row keeps the icon it showed before.
        if(option.equals(context.getResources().getString(R.string.drawer_item_new_group))) {
            viewHolder.icon.setImageResource(R.drawable.add_group);
        } else if (option.equals(context.getResources().getString(R.string.drawer_item_add_curtain))) {
            viewHolder.icon.setImageResource(R.drawable.add_item);
        } else if (option.equals(context.getResources().getString(R.string.drawer_item_import))) {
            viewHolder.icon.setImageResource(R.drawable.icon_import);
        } else if (option.equals(context.getResources().getString(R.string.drawer_item_export))) {
            viewHolder.icon.setImageResource(R.drawable.icon_export);
        } else if (option.equals(context.getResources().getString(R.string.drawer_item_security))) {
            viewHolder.icon.setImageResource(R.drawable.icon_security);
        }

        viewHolder.textTitle.setText(option);

        return vAux;
    }

    /**
     * Caches the row's icon and title views so that a recycled row skips the lookups.
     */
    public class ViewHolder {
        public ImageView icon = null;
        public TextView textTitle = null;
    }
}
