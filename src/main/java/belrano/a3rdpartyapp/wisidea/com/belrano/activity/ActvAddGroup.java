/*
 * Screen for creating or editing a group and choosing its member curtains by long-pressing list
 * rows. onCreate reads the action, group id and name extras. onStart opens Realm, loads the
 * group's existing child ids into childs, builds the list adapter and, in edit mode, preselects
 * those children. Long presses toggle rows in curtainsSelecteds, and deselecting an existing child
 * also records its id in deletedChilds. Saving either creates the group and maps the selection, or
 * rewrites the group, removes deleted children and maps the selection.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmHelper;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainResource;

public class ActvAddGroup extends AppCompatActivity
        implements
        AdapterView.OnItemLongClickListener,
        View.OnClickListener {


    /**
     * Extra keys and action values. The action must be "create" or "edit", and an absent groupid
     * reads as 0.
     */
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_ACTION_CREATE = "create";
    private static final String EXTRA_ACTION_EDIT = "edit";
    private static final String EXTRA_GROUPID = "groupid";
    private static final String EXTRA_NAME = "name";

    private String action;
    private long groupId;
    private String name;

    private TextView tvBelranoLink;
    private TextView tvBelranoMsg;

    private CurtainResource curtainResource;
    private EditText editTextGroupName;
    private Button buttonCreateGroup;
    protected Realm realm;
    private TextView textViewTitle;
    private Button buttonRemoveGroup;
    protected ListView listCurtainNewGroup;
    private ImageButton drawerButton;
    private NewGroupListAdapter newGroupListAdapter;
    /**
     * curtainsSelecteds is the current selection passed to addCurtainGroupMap. deletedChilds
     * collects previously mapped ids the user deselected. childs holds the ids already mapped to
     * the group.
     */
    private ArrayList<CurtainResource> curtainsSelecteds;
    private ArrayList<Long> deletedChilds;
    private List<Long> childs;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_add_group);
        // Small and normal screens are locked to portrait and larger ones to landscape.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL
                || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        this.listCurtainNewGroup = (ListView) findViewById(R.id.ListCurtainNewGroup);
        this.drawerButton = (ImageButton) findViewById(R.id.DrawerButton);

        this.buttonCreateGroup = (Button) findViewById(R.id.ButtonCreateGroup);
        this.buttonCreateGroup.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
        this.buttonRemoveGroup = (Button) findViewById(R.id.ButtonRemoveGroup);
        this.buttonRemoveGroup.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
        this.textViewTitle = (TextView) findViewById(R.id.TextViewTitle);
        this.textViewTitle.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
        this.editTextGroupName = (EditText) findViewById(R.id.EditTextGroupName);
        this.editTextGroupName.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));


        this.tvBelranoLink = (TextView) findViewById(R.id.tvBelranoLink);
        this.tvBelranoLink.setOnClickListener(this);
        this.tvBelranoLink.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
        this.tvBelranoMsg = (TextView) findViewById(R.id.tvBelranoMsg);
        this.tvBelranoMsg.setOnClickListener(this);
        this.tvBelranoMsg.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

        this.listCurtainNewGroup.setOnItemLongClickListener(this);
        this.curtainsSelecteds = new ArrayList<>();
        this.deletedChilds = new ArrayList<>();
        this.childs = new ArrayList<>();

        // getExtras must be non-null and must carry an action, because verifyActionForUI and later
        // methods call equals on it.
        Bundle bundle = getIntent().getExtras();
        this.action = bundle.getString(EXTRA_ACTION);
        this.groupId = bundle.getLong(EXTRA_GROUPID);
        this.name = bundle.getString(EXTRA_NAME);

        verifyActionForUI();

        this.drawerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.buttonCreateGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addOrUpdateGroup();
            }
        });

        // The right-hand button clears the selection in create mode and deletes the group in edit
        // mode.
        this.buttonRemoveGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verifyActionForRightButtonClick();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This Realm backs the adapter's data and the create path's lookup of the new group, so it
        // must stay open until onStop.
        this.realm = Realm.getDefaultInstance();
        // retrieveCurtainGroupMap is queried twice: once to fill childs for later comparisons, and
        // once for the adapter. A restart begins again from the stored members that the new
        // adapter shows.
        this.childs.clear();
        this.curtainsSelecteds.clear();
        this.childs.addAll(RealmHelper.getInstance().retrieveCurtainGroupMap(this.realm, groupId));
        this.newGroupListAdapter= new NewGroupListAdapter(this,
                RealmHelper.getInstance().retrieveCurtainResourceTypeCurtain(this.realm),
                RealmHelper.getInstance().retrieveCurtainGroupMap(this.realm, groupId));

        this.listCurtainNewGroup.setAdapter(newGroupListAdapter);

        // Must run after setAdapter, because it walks the adapter's items to preselect existing
        // children.
        verifyActionForListView();
        Log.i("AddGroup", "Childs: " + this.childs.toString());
        Log.i("AddGroup", "Childs Size: " + this.childs.size());

    }

    @Override
    protected void onStop() {
        // The adapter is detached before the Realm closes, so the list never reads Realm-backed
        // items after close; Realm rejects such reads with IllegalStateException.
        this.listCurtainNewGroup.setAdapter(null);
        this.realm.close();
        super.onStop();
    }

    /**
     * Toggles the long-pressed curtain. If it is already selected it is removed, and
     * checkDeletedCurtain records its id when it was an existing child; otherwise it is added.
     * Membership uses contains, so it depends on CurtainResource equality. Returning false leaves
     * the long press unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        CurtainResource res = (CurtainResource) listCurtainNewGroup.getAdapter().getItem(position);
        Log.i("ActvMain", "ID: " + res.getId());
        long idRes = res.getId();

        if (curtainsSelecteds.contains(res)) {
            checkDeletedCurtain(idRes);
            this.curtainsSelecteds.remove(res);
        } else
            this.curtainsSelecteds.add(res);


        return false;
    }


    /**
     * Create relabels the right button as clear selection, with accent background and azul text.
     * Edit sets the save label and prefills the group name. Any other action changes nothing.
     */
    private void verifyActionForUI() {
        if (this.action.equals(EXTRA_ACTION_CREATE)) {
            this.textViewTitle.setText(getResources().getString(R.string.title_activity_new_group));
            this.buttonRemoveGroup.setText(R.string.button_clear_selection);
            this.buttonRemoveGroup.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            this.buttonRemoveGroup.setTextColor(getResources().getColor(R.color.azul));
        } else if (this.action.equals(EXTRA_ACTION_EDIT)) {
            this.textViewTitle.setText(getResources().getString(R.string.title_activity_edit_group));
            this.buttonCreateGroup.setText(getResources().getString(R.string.button_save_group));
            this.editTextGroupName.setText(name);
        }
    }

    /**
     * In edit mode, adds each adapter item whose id is in childs to curtainsSelecteds so existing
     * members start selected. For example, childs [4, 7] selects the rows for curtains 4 and 7.
     */
    private void verifyActionForListView() {
        if (action.equals(EXTRA_ACTION_EDIT)) {
            for (int i = 0; i < this.listCurtainNewGroup.getAdapter().getCount(); i++) {
                CurtainResource res = (CurtainResource) listCurtainNewGroup.getAdapter().getItem(i);
                if(childs.contains(res.getId())){
                    this.curtainsSelecteds.add(res);
                }
            }
        }


    }

    private void verifyActionForRightButtonClick(){
        if (this.action.equals(EXTRA_ACTION_CREATE)) {
            clearSelection();
        } else if (this.action.equals(EXTRA_ACTION_EDIT)) {
            RealmHelper.getInstance().removeGroup(groupId);
            Toast.makeText(this, getResources().getString(R.string.toast_group_removed), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * An empty name shows an error dialog and saves nothing. Create adds the group, then fetches
     * it back with retrieveLastGroupAdded to learn its id, so it relies on that call returning the
     * group just added. The selection, possibly empty, is then mapped to that id.
     */
    private void addOrUpdateGroup() {
        String groupName = this.editTextGroupName.getText().toString();
        if (!groupName.isEmpty()) {
            if (this.action.equals(EXTRA_ACTION_CREATE)) {
                RealmHelper.getInstance().addGroup(groupName);
                CurtainResource group = RealmHelper.getInstance().retrieveLastGroupAdded(this.realm);
                RealmHelper.getInstance().addCurtainGroupMap(group.getId(), this.curtainsSelecteds);
                Toast.makeText(this, getResources().getString(R.string.dialog_group_created), Toast.LENGTH_LONG).show();
                finish();
            } else if (this.action.equals(EXTRA_ACTION_EDIT)) {
                updateGroup(groupName);
            }
        } else {
            AlertDialog.Builder msg = new AlertDialog.Builder(this);
            msg.setTitle(getResources().getString(R.string.dialog_error));
            msg.setMessage(getResources().getString(R.string.dialog_fill_name));
            msg.setNeutralButton(getResources().getString(R.string.dialog_ok_button), null);
            msg.show();
        }
    }

    /**
     * Rewrites the group as a fresh CurtainResource with groupId, the group type and the new
     * name. It then applies removals before additions: updateGroupMap gets deletedChilds, and
     * addCurtainGroupMap gets the whole current selection, including children that were already
     * mapped. Each step runs only when its list is non-empty.
     */
    private void updateGroup(String groupName){

        curtainResource = new CurtainResource();
        curtainResource.setId(groupId).setType(CurtainResource.TYPE_CURTAIN_GROUP).setName(groupName);
        RealmHelper.getInstance().updateCurtainResource(curtainResource);
        if(deletedChilds.size() > 0) {
            RealmHelper.getInstance().updateGroupMap(groupId, deletedChilds);
            Log.i("AddGroup", "updateGroup IF deletedChilds");
        }
        if(curtainsSelecteds.size() > 0){
            RealmHelper.getInstance().addCurtainGroupMap(groupId, curtainsSelecteds);
            Log.i("AddGroup", "updateGroup IF curtainsSelectds");
        }
        Toast.makeText(this, getResources().getString(R.string.dialog_group_saved), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Adds idRes to deletedChilds once for each matching entry in childs, so an id that was never
     * mapped adds nothing. The Long from childs is unboxed for ==, so values are compared: Long 7
     * == 7L is true.
     */
    private void checkDeletedCurtain(long idRes){
        Log.i("AddGroup", "checkDeletedCurtain");
        Log.i("AddGroup", "childs: " + this.childs.toString());
        Log.i("AddGroup", "childs size: " + this.childs.size());
        for (int i = 0; i < childs.size(); i++) {
            if(childs.get(i) == idRes) //childs é uma lista de retrieveCurtainGroupMap!!!!
                this.deletedChilds.add(idRes);
        }
    }

    /**
     * Empties the selection in this activity and in the adapter, then detaches and reattaches the
     * adapter so the ListView rebuilds its rows. deletedChilds is left unchanged.
     */
    private void clearSelection(){
        this.curtainsSelecteds.clear();
        this.newGroupListAdapter.clearSelection();
        this.listCurtainNewGroup.setAdapter(null);
        this.listCurtainNewGroup.setAdapter(newGroupListAdapter);
    }


    /**
     * Only the two tvBelrano text views use this listener; both open the fixed web address through
     * ACTION_VIEW.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvBelranoMsg:
            case R.id.tvBelranoLink:
                Intent url = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.curtain-vendor.example"));
                startActivity(url);
                break;
        }
    }
}
