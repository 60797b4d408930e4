/*
 * Lets the user set or remove one password kept in private SharedPreferences. Setting it is
 * refused while one is stored, and removing it requires typing the stored value exactly, so
 * changing it takes a remove followed by a new define. A text watcher colours the field while
 * typing, and setEditTextStyle resets the field after each successful change. The two linked text
 * views both open the same web page in a browser.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;

public class ActvSecurity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton drawerButton;
    private TextView tvBelranoMsg;
    private TextView textViewTitle;
    private TextView textViewTip;
    private TextView textViewPasswordError;
    private EditText editTextPassword;
    private Button buttonDefinePassword;
    private Button buttonRemovePassword;
    private SharedPreferences preferencesPassword;
    private TextView tvBelranoLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.actv_security);

        //Verificação ORIENTAÇÃO DE TELA
        if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) ||
                ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        this.drawerButton = (ImageButton) findViewById(R.id.DrawerButton);

        this.textViewTitle = (TextView) findViewById(R.id.TextViewTitle);
        this.textViewTitle.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

        this.textViewTip = (TextView) findViewById(R.id.TextViewTip);
        this.textViewTip.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

        this.textViewPasswordError = (TextView) findViewById(R.id.TextViewPasswordError);
        this.textViewPasswordError.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

        this.editTextPassword = (EditText) findViewById(R.id.EditTextPassword);

        this.buttonDefinePassword = (Button) findViewById(R.id.ButtonDefinePassword);
        this.buttonDefinePassword.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

        this.buttonRemovePassword = (Button) findViewById(R.id.ButtonRemovePassword);
        this.buttonRemovePassword.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

        this.tvBelranoLink = (TextView)findViewById(R.id.tvBelranoLink);
        this.tvBelranoLink.setOnClickListener(this);
        this.tvBelranoLink.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

        this.tvBelranoMsg = (TextView) findViewById(R.id.tvBelranoMsg);
        this.tvBelranoMsg.setOnClickListener(this);
        this.tvBelranoMsg.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

        this.textViewPasswordError.setVisibility(View.INVISIBLE);

        this.drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActvSecurity.this.onBackPressed();
            }
        });

        Context context = getBaseContext();
        // Every read and write of the password uses this store, under the key named by the
        // preference_password string resource.
        this.preferencesPassword = context.getSharedPreferences(getString(R.string.preference_key), Context.MODE_PRIVATE);

        this.buttonDefinePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActvSecurity.this.validatePassword();
            }
        });

        this.buttonRemovePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a password defined earlier on this screen is already seen
                // here.
                String currentPassword = ActvSecurity.this.preferencesPassword.getString(ActvSecurity.this.getString(R.string.preference_password), null);
                String password = ActvSecurity.this.editTextPassword.getText().toString();

                // With no stored password, this click does nothing at all, not even a message.
                if (currentPassword != null) {

                    // Requires an exact, case-sensitive match with the stored value; any mismatch,
                    // including an empty field, shows the invalid-password dialog and keeps the
                    // password.
                    if (currentPassword.equals(password)) {
                        SharedPreferences.Editor editor = ActvSecurity.this.preferencesPassword.edit();
                        editor.remove(ActvSecurity.this.getString(R.string.preference_password));
                        // commit writes synchronously, so the removal is stored before the toast
                        // appears.
                        editor.commit();
                        // Style 1 clears the "****" hint, because no password is stored any more.
                        ActvSecurity.this.setEditTextStyle(1);

                        Toast.makeText(ActvSecurity.this, getResources().getString(R.string.password_removed), Toast.LENGTH_LONG).show();
                    } else {
                        AlertDialog.Builder msg = new AlertDialog.Builder(ActvSecurity.this);
                        msg.setTitle(getResources().getString(R.string.dialog_error));
                        msg.setMessage(getResources().getString(R.string.dialog_invalid_password));
                        msg.setNeutralButton(getResources().getString(R.string.dialog_ok_button), null);
                        msg.show();
                    }
                }
            }
        });

        this.editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Live feedback only, nothing is saved: lengths 4 to 12 turn the field green and
                // hide the error, anything else turns it red. For example "abc" (3) is red, "abcd"
                // (4) is green and a 13-character entry is red again.
                if (editTextPassword.getText().toString().length() >= 4 && editTextPassword.getText().toString().length() <= 12) {
                    editTextPassword.setBackground(getResources().getDrawable(R.drawable.input_style_green));
                    textViewPasswordError.setVisibility(View.INVISIBLE);
                } else {
                    editTextPassword.setBackground(getResources().getDrawable(R.drawable.input_style_red));
                    textViewPasswordError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        String senha = this.preferencesPassword.getString(getString(R.string.preference_password), null);

        if (senha != null) {
            // The masked hint signals that a password is already stored when the screen opens.
            editTextPassword.setHint("****");
        }

    }

    /**
     * Saves the typed text only when it has at least 4 characters and no password is stored yet.
     * For example "12" shows the invalid-password dialog, and "1234" with a stored password shows
     * the existing-password dialog; neither writes anything.
     */
    private void validatePassword() {

        String currentPassword = this.preferencesPassword.getString(getString(R.string.preference_password),null);
        String password = this.editTextPassword.getText().toString();

        if (password.length() >= 4) {
            if (currentPassword == null) {
                SharedPreferences.Editor editor = this.preferencesPassword.edit();
                editor.putString(getString(R.string.preference_password), password);
                editor.commit();
                // Style 0 keeps the "****" hint, showing that a password is now stored.
                ActvSecurity.this.setEditTextStyle(0);

                Toast.makeText(ActvSecurity.this, getResources().getString(R.string.password_added), Toast.LENGTH_LONG).show();
            } else {
                AlertDialog.Builder msg = new AlertDialog.Builder(ActvSecurity.this);
                msg.setTitle(getResources().getString(R.string.dialog_error));
                msg.setMessage(getResources().getString(R.string.dialog_existing_password));
                msg.setNeutralButton(getResources().getString(R.string.dialog_ok_button), null);
                msg.show();
            }

        } else {
            AlertDialog.Builder msg = new AlertDialog.Builder(ActvSecurity.this);
            msg.setTitle(getResources().getString(R.string.dialog_error));
            msg.setMessage(getResources().getString(R.string.dialog_invalid_password));
            msg.setNeutralButton(getResources().getString(R.string.dialog_ok_button), null);
            msg.show();
        }

    }

    /**
     * Type 0 follows a successful define, type 1 a removal; any other value changes nothing.
     * setText("") fires the text watcher, which sees length 0, turns the field red and shows the
     * error, so the background and visibility calls must stay after it to restore the neutral
     * look.
     */
    private void setEditTextStyle(int type) {

        switch (type) {
            case 0:
                this.editTextPassword.clearFocus();
                this.editTextPassword.setText("");
                this.editTextPassword.setHint("****");
                this.editTextPassword.setBackground(getResources().getDrawable(R.drawable.input_style));
                this.textViewPasswordError.setVisibility(View.INVISIBLE);
                break;
            case 1:
                this.editTextPassword.clearFocus();
                this.editTextPassword.setText("");
                this.editTextPassword.setHint("");
                this.editTextPassword.setBackground(getResources().getDrawable(R.drawable.input_style));
                this.textViewPasswordError.setVisibility(View.INVISIBLE);
                break;
        }

    }

    @Override
    public void onClick(View v) {

        // Both text views open the same address in whatever app handles ACTION_VIEW for it,
        // usually a browser.
        switch (v.getId()) {

            case R.id.tvBelranoLink:

                Uri url = Uri.parse("http://www.curtain-vendor.example");

                Intent i = new Intent(Intent.ACTION_VIEW, url);

                ActvSecurity.this.startActivity(i);

                break;

            case R.id.tvBelranoMsg:

                Uri url2 = Uri.parse("http://www.curtain-vendor.example");

                Intent j = new Intent(Intent.ACTION_VIEW, url2);

                ActvSecurity.this.startActivity(j);

                break;

        }

    }

}
