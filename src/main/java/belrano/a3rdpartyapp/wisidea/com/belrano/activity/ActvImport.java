package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmHelper;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainResource;

/**
 * Activity Responsible to send a intent to a qrcode reader to import curtain resources
 */
public class ActvImport extends AppCompatActivity implements View.OnClickListener {

    protected ImageButton drawerButton;
    protected Button buttonReadQRCode;
    protected TextView textViewResult;
    protected TextView textViewTip;
    protected TextView textViewTitle;

    protected Realm realm;

    private TextView tvBelranoLink;

    private TextView tvBelranoMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actv_import);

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

        drawerButton = (ImageButton) findViewById(R.id.DrawerButton);
        buttonReadQRCode = (Button) findViewById(R.id.ButtonReadQRCode);
        buttonReadQRCode.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
        textViewResult = (TextView) findViewById(R.id.TextViewResult);
        textViewResult.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
        textViewTip = (TextView) findViewById(R.id.TextViewTip);
        textViewTip.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
        textViewTitle = (TextView) findViewById(R.id.TextViewTitle);
        textViewTitle.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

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

        buttonReadQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readQRCode();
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
        // Opened per start and closed in onStop, matching the lifecycle used by the export screen.
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onStop() {
        realm.close();
        super.onStop();
    }

    //Send an intent to Barcode reader application and wait for the result
    private void readQRCode() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setPrompt(getResources().getString(R.string.scan_prompt));
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(false);
        integrator.initiateScan();
    }

    //Check result string to convert it into Realm Elements
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This returns null for results that did not come from the scanner, which are then passed
        // on to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(result != null) {
            if (result.getContents() == null) {
                //Should this scan be canceled
                Toast.makeText(this, getResources().getString(R.string.toast_scan_canceled), Toast.LENGTH_LONG).show();
            } else {
                //Scan done, convert string into Realm Elements, and save into database
                if(stringToCurtainResource(StringEscapeUtils.unescapeJava(result.getContents()))){
                    //Everything done, show this message and finish this activity
                    Toast.makeText(this, getResources().getString(R.string.toast_configs_saved), Toast.LENGTH_LONG).show();
                    //Close activity when configs are saved
                    finish();
                }
            }
        }else
            super.onActivityResult(requestCode, resultCode, data);
    }

    //Convert received string into string list, and start insert all that resources to
    //Database
    private boolean stringToCurtainResource(String resultString){
        boolean ret = false;
        String resources[] = resultString.split("§");
        String header[] = resources[0].split(",");
        //Specific verification here (version separated)
        switch (header[0]){
            case "1":
                // A version-1 header without the export flag is treated as an incompatible
                // version, and nothing is imported.
                if (header.length < 2) {
                    showVersionMessage();
                    break;
                }
                parseVersion_1(header, resources);
                ret = true;
            break;
            default:
                //Else version is not compatible, try to update app
                    showVersionMessage();
                break;
        }
        return ret;
    }

    //Parsing string using version 1 parse style...
    private void parseVersion_1(String[] header, String[] resources) {
        //Use this map to add curtains inside group correctly (each curtain that were added
        // get its new ID, this old ID will be a reference to the group insertion process)
        Map<Long, Long> map = new HashMap<>();

        //Check header[1] that corresponds to the information of resource to be exportable
        //Remember 0 to FALSE, 1 to TRUE
        boolean export;
        // Only the exact string "0" means not exportable. Any other value, including an empty
        // string, means exportable.
        if(header[1].equals("0"))
            export = false;
        else
            export = true;

        // Index 0 is the header. A trailing "§" leaves no empty final element, because split drops
        // trailing empty strings.
        for (int i = 1; i < resources.length; i++) {
            String str[] = resources[i].split(",");
            //Entries without id, type and name are skipped
            if (str.length < 3)
                continue;
            //THE ID THAT WAS EXPORTED
            // Curtains and Groups id will be exported, so then IMPORTATION process
            // PROCESS must identify which resources were added and create the groups to
            // attach themselves into their parents
            int str_index = 0;
            long id;
            int type;
            try {
                id = Long.parseLong(str[str_index++]);
                //THE CODE(TYPE) OF RESOURCE
                type = Integer.parseInt(str[str_index++]);
            } catch (NumberFormatException e) {
                continue;
            }
            //THE NAME OF RESOURCE
            String name = str[str_index++];

            //If as curtain..
            if(type == CurtainResource.TYPE_CURTAIN) {
                // A curtain needs id, type, name, host and port. Any fields beyond these are
                // ignored.
                if (str.length < 5)
                    continue;
                String host = str[str_index++];
                int port;
                try {
                    port = Integer.parseInt(str[str_index++]);
                } catch (NumberFormatException e) {
                    continue;
                }
                // The port must fit the TCP range of 0 to 65535. An entry outside that range is
                // skipped without being stored.
                if (port < 0 || port > 65535)
                    continue;
                long addId = RealmHelper.getInstance().addCurtain(name, host, port, export);
                map.put(id, addId);
            }
            //If its a Group import variant
            else{
                long addId = RealmHelper.getInstance().addGroup(name, export);

                while(str_index < str.length) {
                    Long child;
                    try {
                        // The index advances before parsing, so a malformed child id is skipped
                        // without causing an endless loop.
                        child = map.get(Long.parseLong(str[str_index++]));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    // A child id that refers to no curtain imported earlier in this code is
                    // dropped, so the group is still created but has fewer members.
                    if (child != null) {
                        RealmHelper.getInstance().addCurtainGroupMap(addId, child);
                    }
                }
            }
        }
    }

    private void showVersionMessage() {
        AlertDialog.Builder msg = new AlertDialog.Builder(this);
        msg.setTitle(getResources().getString(R.string.dialog_different_version));
        msg.setMessage(getResources().getString(R.string.dialog_message_different_version));
        msg.setNeutralButton(getResources().getString(R.string.dialog_ok_button), null);
        msg.show();    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
