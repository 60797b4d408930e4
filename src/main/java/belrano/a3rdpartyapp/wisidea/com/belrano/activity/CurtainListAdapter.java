/*
 * Lists stored curtain records from a Realm query as rows, each with a type icon, the record's
 * name and an edit button. The edit button calls showCustomDialog. If a password is saved in
 * shared preferences, the dialog checks it first; then startActivityForObjectType opens the group
 * or curtain editor and passes the record's fields as intent extras. highlightItem and getView
 * share the selected and selectedView fields, so at most one row is highlighted and the highlight
 * is restored when the list redraws.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.WisiRealmListAdapter;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainResource;

public class CurtainListAdapter extends WisiRealmListAdapter<CurtainResource> {

    public CurtainListAdapter(Context context, RealmResults<CurtainResource> items) {
        super(context, items);
    }

    /**
     * Ids of highlighted records. highlightItem creates the list on the first highlight, so it is
     * null until then, and keeps it to zero or one entry.
     */
    private List<Long> selected;
    /**
     * Row view currently painted in the accent colour, or null when nothing is highlighted;
     * getView reads selected only while this is non-null.
     */
    private View selectedView;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CurtainResource res = getItem(position);

        final ViewHolder viewHolder = new ViewHolder();
        // A fresh row is inflated on every call and the passed convertView is not reused, so each
        // row starts with the layout's default background.
        convertView = inflater.inflate(R.layout.lstitem_curtain, parent, false);
        viewHolder.icon = (ImageView) convertView.findViewById(R.id.CurtainListIcon);
        viewHolder.textTitle = (TextView) convertView.findViewById(R.id.CurtainNameText);
        viewHolder.iconSetts = (ImageButton) convertView
                .findViewById(R.id.CurtainSettingsBtn);
        convertView.setTag(viewHolder);

        viewHolder.textTitle.setTypeface(FontCache.getInstance().getFont(getContext().getResources().
                getString(R.string.font_General)));
        // A curtain gets the single-item icon and every other type the group icon;
        // startActivityForObjectType instead branches on the group type.
        viewHolder.icon.setImageResource(res.getType() == CurtainResource.TYPE_CURTAIN ? R.drawable.item : R.drawable.group);
        viewHolder.iconSetts.setImageResource(R.drawable.edit);
        viewHolder.textTitle.setText(res.getName());
        viewHolder.iconSetts.setFocusable(false);

        // res is captured per row, so each edit button opens the dialog for its own record.
        viewHolder.iconSetts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog(context, res);
            }
        });

        // getId returns a primitive, so the boxed id is compared by value; the highlight is
        // restored after a redraw only when the row's id matches, and the new row becomes the one
        // that a later tap clears.
        if(selectedView != null && selected.get(0) == res.getId()) {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.colorAccent));
            selectedView = convertView;
        }
        return convertView;
    }

    private void startActivityForObjectType(Context context, CurtainResource res) {
        // Only the group type goes to the group editor, keyed by "groupid"; every other type,
        // including curtains, goes to the curtain editor, which also receives host and port.
        if(res.getType() == CurtainResource.TYPE_CURTAIN_GROUP) {
            Intent it = new Intent(context, ActvAddGroup.class);
            it.putExtra("action", "edit");
            it.putExtra("groupid", res.getId());
            it.putExtra("name", res.getName());
            context.startActivity(it);

        } else {
            Intent it = new Intent(context, ActvAddCurtain.class);
            it.putExtra("action", "edit");
            it.putExtra("id", res.getId());
            it.putExtra("name", res.getName());
            it.putExtra("host", res.getHost());
            it.putExtra("port", res.getPort());
            context.startActivity(it);
        }
    }

    /**
     * Builds a title-less password dialog. It is shown only when a password is stored; otherwise
     * the editor opens directly.
     */
    private void showCustomDialog(final Context context, final CurtainResource resource) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password);

        Button button = (Button) dialog.findViewById(R.id.ButtonReleaseAccess);
        button.setTypeface(FontCache.getInstance().getFont(context.getResources().
                getString(R.string.font_General)));
        final EditText editText = (EditText) dialog.findViewById(R.id.EditTextPassword);

        TextView textViewPasswordTip = (TextView) dialog.findViewById(R.id.TextViewPasswordTip);
        textViewPasswordTip.setText(context.getResources().getString(R.string.actv_add_curtain_password));
        textViewPasswordTip.setTypeface(FontCache.getInstance().
                getFont(context.getResources().getString(R.string.font_General)));

        final SharedPreferences preferencesPassword = context.getSharedPreferences(context.getResources().
                getString(R.string.preference_key), Context.MODE_PRIVATE);
        // Null when no password has been saved under the preference key, which the check at the
        // end treats as no protection.
        final String senha = preferencesPassword.getString(context.getResources().
                getString(R.string.preference_password), null);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A match marks the field green, dismisses the dialog and opens the editor. A
                // mismatch shows a toast, marks the field red and clears it, leaving the dialog
                // open for another try.
                if (editText.getText().toString().equals(senha)) {
                    editText.setBackground(context.getResources()
                            .getDrawable(R.drawable.input_style_green));
                    dialog.dismiss();
                    startActivityForObjectType(context, resource);
                } else {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.password_wrong), Toast.LENGTH_LONG).show();
                    editText.setBackground(context.getResources()
                            .getDrawable(R.drawable.input_style_red));
                    editText.setText("");
                }
            }
        });

        // Without a stored password the editor opens directly
        if(senha != null) {
            dialog.show();
        } else {
            startActivityForObjectType(context, resource);
        }
    }

    /**
     * Toggles a row's highlight under single-selection rules. Example: with record 5 highlighted,
     * tapping row 5 again clears it and resets selectedView; tapping row 8 instead repaints the
     * old row in the background colour, drops 5, stores 8 and paints row 8 in the accent colour.
     */
    public void highlightItem(View view, CurtainResource res) {
        if(selected != null) {
            if(selected.contains(res.getId())) {
                // The id is boxed so that List.remove(Object) removes that value rather than an
                // entry at that position.
                selected.remove(Long.valueOf(res.getId()));
                view.setBackgroundColor(getContext().getResources().getColor(R.color.colorBackground));
                selectedView = null;
            } else {
                if(selectedView != null)
                    selectedView.setBackgroundColor(getContext().getResources()
                            .getColor(R.color.colorBackground));
                // Right after a record was unhighlighted the list is empty, so an entry is dropped
                // only if one remains; this keeps at most one id.
                if(!selected.isEmpty())
                    selected.remove(0);
                selected.add(res.getId());
                selectedView = view;
                view.setBackgroundColor(getContext().getResources().getColor(R.color.colorAccent));
            }
        } else {
            // First highlight since the adapter was created: the list does not exist yet and is
            // made here.
            selected = new ArrayList<>();
            selected.add(res.getId());
            selectedView = view;
            view.setBackgroundColor(getContext().getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Holds a row's icon, title and edit button; getView attaches it to the row as its tag.
     */
    public class ViewHolder {
        public ImageView icon = null;
        public TextView textTitle = null;
        public ImageButton iconSetts = null;
    }

}
