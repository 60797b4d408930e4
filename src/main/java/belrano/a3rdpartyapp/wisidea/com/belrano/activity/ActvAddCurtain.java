/*
 * Screen for creating or editing one curtain entry (name, host and port). In edit mode it also
 * launches ActvCalibrate for calibrate, presets or reset. onCreate binds the views, reads the
 * intent extras and lets verifyActionForUI shape the screen for the chosen action. Saving goes
 * through addOrUpdateCurtain to RealmHelper, and the calibrate-style buttons first probe the
 * device through Communicator. The fields id, host and port keep the values from the extras and
 * are never updated from the text boxes, so connections always use the stored host and port.
 */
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.CommSock;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.Communicator;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.DisconnectListener;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmHelper;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainResource;

public class ActvAddCurtain extends AppCompatActivity
    implements
        View.OnClickListener,
		DisconnectListener {



	private final String LTAG = getClass().getSimpleName();

	/**
	 * Extra keys and action values that the launching intent must use. The action must be "create"
	 * or "edit"; for edit, the id, name, host and port extras describe the stored curtain.
	 */
	private static final String EXTRA_ACTION = "action";
	private static final String EXTRA_ACTION_CREATE = "create";
	private static final String EXTRA_ACTION_EDIT = "edit";
	private static final String EXTRA_ID = "id";
	private static final String EXTRA_NAME = "name";
	private static final String EXTRA_HOST = "host";
	private static final String EXTRA_PORT = "port";


	/**
	 * Request code for ActvCalibrate, and the result code that onActivityResult treats as a
	 * dropped link.
	 */
	private final int REQUEST_CALIBRATE = 10;
	private final int RESULT_DISCONNECT = 11;

	

	/**
	 * Copies of the intent extras. When an extra is absent, Bundle returns 0 for id and port and
	 * null for name and host.
	 */
	private String action;
	private long id;
	private String name;
	private String host;
	private int port;

	private TextView tvBelranoLink;
	private TextView tvBelranoMsg;
	protected CurtainResource curtainResource;
	protected EditText editTextCurtainName;
	protected EditText editTextCurtainHost;
	protected EditText editTextCurtainPort;
	protected Button buttonAddCurtain;
	protected Realm realm;
	protected TextView textViewTitle;
	protected Button buttonRemoveCurtain;
	protected ImageButton drawerButton;
	protected Button buttonSettingsCurtain;
	protected Button buttonPresetsCurtain;
	protected Button buttonResetCurtain;
	private LinearLayout relativeBelranoLink;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.actv_add_curtain);
		// Small and normal screens are locked to portrait and larger ones to landscape;
		// SCREENLAYOUT_SIZE_MASK isolates the size bits of screenLayout.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL
				|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}


		//link
		this.relativeBelranoLink = (LinearLayout) findViewById(R.id.relativeBelranoLink);
		this.tvBelranoLink = (TextView) findViewById(R.id.tvBelranoLink);
		this.tvBelranoLink.setOnClickListener(this);
		this.tvBelranoLink.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
		this.tvBelranoMsg = (TextView) findViewById(R.id.tvBelranoMsg);
		this.tvBelranoMsg.setOnClickListener(this);
		this.tvBelranoMsg.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

		this.drawerButton = (ImageButton) findViewById(R.id.DrawerButton);
		this.editTextCurtainName = (EditText) findViewById(R.id.EditTextCurtainName);
		this.editTextCurtainName.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
		this.editTextCurtainHost = (EditText) findViewById(R.id.EditTextCurtainHost);
		this.editTextCurtainHost.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
		this.editTextCurtainPort = (EditText) findViewById(R.id.EditTextCurtainPort);
		this.editTextCurtainPort.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
		this.buttonAddCurtain = (Button) findViewById(R.id.ButtonAddCurtain);
		this.buttonAddCurtain.setOnClickListener(this);
		this.buttonAddCurtain.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
		this.buttonRemoveCurtain = (Button) findViewById(R.id.ButtonRemoveCurtain);
		this.buttonRemoveCurtain.setOnClickListener(this);
		this.buttonRemoveCurtain.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
		this.buttonSettingsCurtain = (Button) findViewById(R.id.ButtonSettingsCurtain);
		this.buttonSettingsCurtain.setOnClickListener(this);
		this.buttonSettingsCurtain.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
		this.buttonPresetsCurtain = (Button) findViewById(R.id.ButtonPresetsCurtain);
		this.buttonPresetsCurtain.setOnClickListener(this);
		this.buttonPresetsCurtain.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
		this.buttonResetCurtain = (Button) findViewById(R.id.ButtonResetCurtain);
		this.buttonResetCurtain.setOnClickListener(this);
		this.buttonResetCurtain.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
		this.textViewTitle = (TextView) findViewById(R.id.TextViewTitle);
		this.textViewTitle.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

		

		// getExtras must be non-null and must carry an action, because verifyActionForUI calls
		// equals on it. Any action other than create or edit leaves the default layout unchanged.
		Bundle bundle = getIntent().getExtras();
		this.action = bundle.getString(EXTRA_ACTION);
		this.id = bundle.getLong(EXTRA_ID);
		this.name = bundle.getString(EXTRA_NAME);
		this.host = bundle.getString(EXTRA_HOST);
		this.port = bundle.getInt(EXTRA_PORT);

		verifyActionForUI();


		
    	// Replaces the listener registered earlier for this button, because a View keeps only one
    	// OnClickListener. The add button therefore calls addOrUpdateCurtain directly instead of
    	// going through onClick.
    	this.buttonAddCurtain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				addOrUpdateCurtain();

			}
		});
    	
    	this.drawerButton.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			onBackPressed();
    		}
    	});
    				
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opened in onStart and closed in onStop, so each visible period holds exactly one Realm
		// reference.
		realm = Realm.getDefaultInstance();
	}

	@Override
	protected void onStop() {

		realm.close();
		
		super.onStop();
	}


	private void clearFields(){
		this.editTextCurtainHost.setText("");
		this.editTextCurtainName.setText("");
		this.editTextCurtainPort.setText("");
	}

	/**
	 * Create hides remove, settings, presets and reset, since no stored curtain exists yet. Edit
	 * hides the link row, relabels the main button as save and prefills the inputs from the
	 * extras.
	 */
	private void verifyActionForUI() {
		if (this.action.equals(EXTRA_ACTION_CREATE)) {
			this.buttonRemoveCurtain.setVisibility(View.INVISIBLE);
			this.buttonSettingsCurtain.setVisibility(View.INVISIBLE);
			this.buttonPresetsCurtain.setVisibility(View.INVISIBLE);
			this.buttonResetCurtain.setVisibility(View.INVISIBLE);
			this.textViewTitle.setText(getResources().getString(R.string.title_activity_actv_add_curtain));
		} else if (this.action.equals(EXTRA_ACTION_EDIT)) {
			this.relativeBelranoLink.setVisibility(View.INVISIBLE);
			this.buttonAddCurtain.setText(R.string.button_save_curtain);
			this.textViewTitle.setText(getResources().getString(R.string.title_activity_actv_edit_curtain));
			fillEditText();
		}
	}

	private void fillEditText() {
		this.editTextCurtainName.setText(this.name);
		this.editTextCurtainHost.setText(this.host);
		this.editTextCurtainPort.setText(String.valueOf(this.port));
	}

	/**
	 * Validates the form and saves it. All three inputs must be non-empty, and the port must lie
	 * in 1..65535: 0 or 70000 shows the invalid-port dialog, while 502 passes. Create calls
	 * RealmHelper.addCurtain; edit builds a fresh CurtainResource with the stored id and the
	 * curtain type and passes it to updateCurtainResource. On success it shows a toast, clears the
	 * form and finishes.
	 */
	private void addOrUpdateCurtain() {
		String name = editTextCurtainName.getText().toString();
		String host = editTextCurtainHost.getText().toString();
		String port = editTextCurtainPort.getText().toString();
		if (!name.isEmpty() && !host.isEmpty() && !port.isEmpty()) {
			// Text that is not a decimal int, such as "80a" or anything above 2147483647, counts
			// as port 0 and gets the invalid-port dialog.
			int efetivePort;
			try {
				efetivePort = Integer.parseInt(port);
			} catch (NumberFormatException e) {
				efetivePort = 0;
			}
			if (efetivePort <= 65535 && efetivePort > 0) {
				if (this.action.equals(EXTRA_ACTION_CREATE)) {
					RealmHelper.getInstance().addCurtain(name, host, efetivePort);

					Toast.makeText(this, R.string.toast_curtain_added, Toast.LENGTH_LONG).show();
					clearFields();
					finish();
				} else if (this.action.equals(EXTRA_ACTION_EDIT)) {
					// The locals name, host and port shadow the fields, so the record gets the
					// typed values while this.id keeps the identity from the extras.
					curtainResource = new CurtainResource();
					curtainResource.setId(this.id).setType(CurtainResource.TYPE_CURTAIN).setName(name).setHost(host).setPort(efetivePort);
					RealmHelper.getInstance().updateCurtainResource(curtainResource);
					Toast.makeText(this, R.string.toast_curtain_edited, Toast.LENGTH_LONG).show();
					clearFields();
					finish();
				}
			} else {
				AlertDialog.Builder msg = new AlertDialog.Builder(this);
				msg.setTitle(R.string.dialog_error);
				msg.setMessage(R.string.dialog_invalid_port);
				msg.setNeutralButton(R.string.dialog_ok_button, null);
				msg.show();
			}

		} else {
			AlertDialog.Builder msg = new AlertDialog.Builder(this);
			msg.setTitle(R.string.dialog_error);
			msg.setMessage(R.string.dialog_fill_all_inputs);
			msg.setNeutralButton(R.string.dialog_ok_button, null);
			msg.show();
		}
	}

	/**
	 * Handles clicks for views registered with this listener, first by String tag and then by view
	 * id. Both switches run for every click.
	 */
	@Override
	public void onClick(View v) {

		final String TAG_BTN_ADDCURTAIN = "btnAddCurtain";
		final String TAG_BTN_REMOVECURTAIN = "btnRemoveCurtain";
		final String TAG_BTN_SETTINGS = "btnCalibrate";
		final String TAG_BTN_PRESETS = "btnPresets";
		final String TAG_BTN_RESETCURTAIN = "btnResetCurtain";


		// The tag falls back to UNKNOWN for views without a String tag, because a switch on a null
		// String throws NullPointerException. UNKNOWN matches no case.
		String tag = "UNKNOWN";
		if(v.getTag() instanceof String)
            tag = (String)v.getTag();
		switch (tag)
		{
			case TAG_BTN_ADDCURTAIN:
				addOrUpdateCurtain();
				break;

			// The settings, presets and reset tags each probe connectivity, then open
			// ActvCalibrate with "calibrate", "presets" or "reset" as its action.
			case TAG_BTN_SETTINGS:
				verifyConecivity("calibrate");
				break;

			case TAG_BTN_PRESETS:
				verifyConecivity("presets");
				break;

			case TAG_BTN_RESETCURTAIN:
				verifyConecivity("reset");
				break;

			// Removes the curtain with the id from the extras; this button is hidden in create
			// mode.
			case TAG_BTN_REMOVECURTAIN:
				RealmHelper.getInstance().removeCurtain(id);
				Toast.makeText(this, getResources().getString(R.string.toast_curtain_removed), Toast.LENGTH_LONG).show();
				finish();
				break;

		}

		switch (v.getId()) {

			// Both tvBelrano text views open the fixed web address in whatever app handles
			// ACTION_VIEW.
			case R.id.tvBelranoMsg:
			case R.id.tvBelranoLink:
				Intent url = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.curtain-vendor.example"));
				startActivity(url);
				break;
		}
	}

	/**
	 * Starts ActvCalibrate for a result, passing the host and port from the extras and the chosen
	 * action.
	 */
	private void goToActvCalibrate(String settingsAction) {
		Intent it = new Intent(this, ActvCalibrate.class);
		it.putExtra(EXTRA_HOST, host);
		it.putExtra(EXTRA_PORT, port);
		it.putExtra(EXTRA_ACTION, settingsAction);
		startActivityForResult(it, REQUEST_CALIBRATE);
	}

	/**
	 * Only a REQUEST_CALIBRATE result with code 11 reacts, by showing the disconnect alert. Any
	 * other request or result code, including a cancel, is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CALIBRATE:
				switch (resultCode){
					case RESULT_DISCONNECT:
						showAlertForDisconnect();
						break;
				}
				break;
		}
	}


	/**
	 * Probes the device before navigating. It connects to host and port with this activity as
	 * DisconnectListener, makes that socket Communicator's current one, closes it, waits one
	 * second and only then opens ActvCalibrate. Any Throwable from these steps shows the
	 * connectivity error dialog and skips navigation. All of it runs on the thread that delivered
	 * the click.
	 */
	private void verifyConecivity(String settingsAction) {
		try {
			CommSock cSock = Communicator.getInstance().connect(host, port, this);
			Communicator.getInstance().setCurrent(cSock);
			cSock.close();

			Thread.sleep(1000);
			goToActvCalibrate(settingsAction);
		} catch (Throwable e) {
			AlertDialog.Builder msg = new AlertDialog.Builder(this);
			msg.setTitle(getResources().getString(R.string.dialog_error));
			msg.setMessage(getResources().getString(R.string.dialog_conectivity_error));
			msg.setNeutralButton(getResources().getString(R.string.dialog_ok_button), null);
			msg.show();
			e.printStackTrace();
		}
	}

	/**
	 * Disconnect notifications from the probe socket arrive here but trigger nothing.
	 */
	@Override
	public void onDisconnect() {

	}
	private void showAlertForDisconnect() {
		AlertDialog.Builder msg = new AlertDialog.Builder(this);
		msg.setTitle(getString(R.string.dialog_disconected));
		msg.setMessage(getString(R.string.conection_lost));
		msg.setNeutralButton(getString(R.string.dialog_ok_button), null);
		msg.setCancelable(false);
		msg.show();
	}
}
