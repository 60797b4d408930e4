/*
 * Lists the curtains and groups that may be exported and turns the chosen ones into a QR code that
 * ActvImport can read back. A long press toggles an item in the selection. The export button may
 * first ask for the stored password, then asks whether the imported copies should themselves be
 * exportable. The selection and the child ids of each chosen group are written into one text,
 * escaped, drawn as a 300 by 300 QR bitmap and handed to ActvQRCode. The Realm used for the list
 * and the child lookups is opened in onStart and closed in onStop, so those lookups only work
 * while the activity is started.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmHelper;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainResource;

/**
 * Responsible to export resources (curtains and groups) using QRCODE
 */
public class ActvExport extends AppCompatActivity implements AdapterView.OnItemLongClickListener, View.OnClickListener {

    protected ImageButton drawerButton;
    protected Button buttonExport;
    protected ListView listViewExport;

    protected Realm realm;

    /**
     * Holds the chosen resources with curtains kept at the front and groups at the back; it is
     * rebuilt empty on every onStart, so the selection does not survive a stop.
     */
    protected LinkedList<CurtainResource> resourcesSelecteds;
    //Map from each selected group id to the ids of its child curtains
    protected Map<Long, List<Long>> childs;

    private TextView tvBelranoMsg;

    private TextView tvBelranoLink;

    private TextView textViewTip;

    private TextView textViewTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Small and normal screens are fixed to portrait, and every larger size class is fixed to
        // landscape.
        setContentView(R.layout.actv_export);

        // definindo tipo de orientaçao de acordo com o tipo de dispositivo
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_SMALL ||
                (getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        listViewExport = (ListView) findViewById(R.id.ListViewExport);
        buttonExport = (Button) findViewById(R.id.ButtonExport);
        buttonExport.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
        drawerButton = (ImageButton) findViewById(R.id.DrawerButton);
        textViewTitle = (TextView) findViewById(R.id.TextViewTitle);
        textViewTitle.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
        textViewTip = (TextView) findViewById(R.id.TextViewTip);
        textViewTip.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

        // textview que irá representar o link para o site
        tvBelranoLink = (TextView) findViewById(R.id.tvBelranoLink);
        // definindo evento ao clicar para que seja redirecionado para a página do site
        tvBelranoLink.setOnClickListener(this);
        tvBelranoLink.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

        // textview que irá representar a mensagem para o site
        tvBelranoMsg = (TextView) findViewById(R.id.tvBelranoMsg);
        // definindo evento ao clicar para que seja redirecionado para a página do site
        tvBelranoMsg.setOnClickListener(this);
        tvBelranoMsg.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

        //Whenever long clicking on one item of the list
        listViewExport.setOnItemLongClickListener(this);
        // Created once here, not in onStart, so group entries from earlier exports stay in the map
        // until they are overwritten.
        childs = new HashMap<>();
        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog();
            }
        });
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opened here and closed in onStop, so the adapter and every export step can only use it
        // between those two calls.
        realm = Realm.getDefaultInstance();
        resourcesSelecteds = new LinkedList<>();
        //Retrieve exportables CurtainResources from database
        listViewExport.setAdapter(new NewGroupListAdapter(this, RealmHelper.getInstance().retrieveExportableCurtainResource(realm)));
    }

    @Override
    protected void onStop() {
        // The adapter is detached before the Realm it was filled from is closed.
        listViewExport.setAdapter(null);
        realm.close();
        super.onStop();
    }

    //Create a QRCode Using a buildin function on zxing library
    private void generateQrCode(String str) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            Map<EncodeHintType, Object> hintMap = new EnumMap<>(EncodeHintType.class);
            // ISO-8859-1 is enough because formatContent escapes the text first, which leaves it
            // in plain ASCII.
            hintMap.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
            // A zero margin drops the quiet zone around the code, so the 300 pixel square is
            // filled by modules alone.
            hintMap.put(EncodeHintType.MARGIN, 0);
            BitMatrix bitMatrix = multiFormatWriter.encode(str, BarcodeFormat.QR_CODE, 300, 300, hintMap);

            BarcodeEncoder encoder = new BarcodeEncoder();
            Bitmap bitmap = encoder.createBitmap(bitMatrix);

            Intent it = new Intent(this, ActvQRCode.class);
            // The bitmap travels to ActvQRCode as a Parcelable extra, so its size adds to the
            // intent's payload.
            it.putExtra("qrcode", bitmap);
            startActivity(it);

        } catch (WriterException e) {
            // WriterException is thrown, for example, when the text is too long to fit in a QR
            // code; the user then only sees a toast and no screen opens.
            Toast.makeText(this, getResources().getString(R.string.toast_qrcode_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    //Generate the content that will be converted into QRCode
    //Version one is split like this:
    // string is split by "§", the first part is the header
    // header part must be split by ","
    // 1 - Version (current is Version 1)
    // 2 - Whether should be imported as exportable
    //Curtain is read back as: ID,100,NAME,HOST,PORT
    //Group is followed by the exported ids of its child curtains

    //Retrive the childs of groups.
    private void getChildsFromGroups() {
        // Must run before formatContent, because that method reads a child list from childs for
        // every selected group.
        for (int i = 0; i < resourcesSelecteds.size(); i++) {
            // Only groups get a child list, and formatContent expects an entry for each of them.
            if (resourcesSelecteds.get(i).getType() == CurtainResource.TYPE_CURTAIN_GROUP) {
                childs.put(resourcesSelecteds.get(i).getId(), RealmHelper.getInstance().retrieveCurtainGroupMap(realm, resourcesSelecteds.get(i).getId()));
            }
        }
    }

    //FORMAT CONTENT ACCORDING TO DOCUMENTATION
    private String formatContent(int option) {
        StringBuilder content = new StringBuilder();
        // Writes the header as version then flag, for example "1,1§" when option is 1. With a
        // curtain A and a group G whose children are 5 and 7 selected, the text becomes "1,1§" + A
        // + "§" + G + ",5,7§".
        content.append("1");
        content.append(",");
        // Any option other than 0 or 1 leaves the header with no flag and no § separator.
        if(option == 1)
            content.append("1§");
        else if(option == 0)
            content.append("0§");

        for (int i = 0; i < resourcesSelecteds.size(); i++) {
            content.append(resourcesSelecteds.get(i).toString());
            if (resourcesSelecteds.get(i).getType() == CurtainResource.TYPE_CURTAIN_GROUP) {
                ArrayList<Long> childsOfGroup = new ArrayList<>();
                childsOfGroup.addAll(childs.get(resourcesSelecteds.get(i).getId()));
                for (int index = 0; index < childsOfGroup.size(); index++) {
                    content.append(',');
                    content.append(childsOfGroup.get(index));
                }
            }
            Log.i("formatContent", "Content: " + content.toString());
            // Every entry, the last one included, ends with §, so the text always ends with a
            // separator.
            content.append('§');
        }
        // escapeJava turns characters outside printable ASCII, among them the § separators, into
        // backslash-u escapes. ActvImport reverses this with unescapeJava before it splits the
        // text.
        String ret = StringEscapeUtils.escapeJava(content.toString());
        Log.i("ActExport", ret);
        return ret;
    }

    private boolean validateExport() {
        boolean valid = true;

        // An empty selection is the only case that is rejected; it shows an error dialog, and no
        // QR code is made.
        if (resourcesSelecteds.isEmpty()) {
            valid = false;
            AlertDialog.Builder msg = new AlertDialog.Builder(this);
            msg.setTitle(getResources().getString(R.string.dialog_error));
            msg.setMessage(getResources().getString(R.string.dialog_select_resource));
            msg.setNeutralButton(getResources().getString(R.string.dialog_ok_button), null);
            msg.show();
        }

        return valid;
    }

    //Use long press to set the resources that will be exported
    //It how the exportation is done atualy
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        CurtainResource resource = (CurtainResource) listViewExport.getAdapter().getItem(position);
        Log.i("ActvExport","Resource: " + resource.getName());
        // Membership is decided by the resource's equals, so a second long press on the same row
        // removes it again.
        if (resourcesSelecteds.contains(resource)) {
            resourcesSelecteds.remove(resource);
        } else {
            // Curtains go to the front and groups to the back so that every curtain is written
            // before any group. ActvImport adds curtains first and maps their old ids to new ones,
            // and it only links a group child whose id it has already seen in that map.
            if (resource.getType() == CurtainResource.TYPE_CURTAIN_GROUP) {
                resourcesSelecteds.addLast(resource);
            } else {
                resourcesSelecteds.addFirst(resource);
            }
        }
        // Returns false, so the long click is not reported as consumed.
        return false;
    }

    //On Export Button Click
    private void export() {
        // Child lists are gathered before validation, so they are fetched even when the selection
        // is empty.
        getChildsFromGroups();
        if (validateExport()) {
            AlertDialog.Builder msg = new AlertDialog.Builder(this);
            msg.setTitle(getResources().getString(R.string.dialog_warning));
            msg.setMessage(getResources().getString(R.string.dialog_allow_export));
            msg.setPositiveButton(getResources().getString(R.string.dialog_yes_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes writes flag 1, which ActvImport reads as making the imported resources
                    // exportable again.
                    generateQrCode(formatContent(1));
                }
            });

            msg.setNegativeButton(getResources().getString(R.string.dialog_no_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No writes flag 0, so the imported resources are stored as not exportable.
                    generateQrCode(formatContent(0));
                }
            });
            msg.show();
        }
    }

    /**
     * Show Custom Password Dialog
     */
    private void showCustomDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password);
        final Button button = (Button) dialog.findViewById(R.id.ButtonReleaseAccess);
        button.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
        final EditText editText = (EditText) dialog.findViewById(R.id.EditTextPassword);
        final TextView textView = (TextView) dialog.findViewById(R.id.TextViewPasswordTip);
        textView.setText(getResources().getString(R.string.actv_export_password));
        textView.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
        final Context context = getBaseContext();
        final SharedPreferences preferencesPassword = context.getSharedPreferences(getString(R.string.preference_key), Context.MODE_PRIVATE);
        // A null value means no password has been set, and then the dialog below is skipped.
        final String senha = preferencesPassword.getString(getString(R.string.preference_password), null);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact match continues; the dialog is dismissed before export opens its
                // own confirmation dialog.
                if (editText.getText().toString().equals(senha)) {
                    editText.setBackground(getResources().getDrawable(R.drawable.input_style_green));
                    dialog.dismiss();
                    export();
                } else {
                    Toast.makeText(ActvExport.this, getResources().getString(R.string.password_wrong), Toast.LENGTH_LONG).show();
                    editText.setBackground(getResources().getDrawable(R.drawable.input_style_red));
                    // On a mismatch the field is cleared and marked red, and the dialog stays open
                    // for another try.
                    editText.setText("");
                }
            }
        });

        // With no saved password, export starts at once and the password dialog is never shown.
        if (senha!=null)
            dialog.show();
        else
            export();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the link and the message view open the vendor site in a browser through
            // ACTION_VIEW.
            case R.id.tvBelranoLink:
            case R.id.tvBelranoMsg:
                Intent url = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example"));
                startActivity(url);
                break;
            default:
                break;
        }
    }
}
