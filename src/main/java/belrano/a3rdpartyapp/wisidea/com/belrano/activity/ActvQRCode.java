/*
 * Shows a QR code bitmap passed in the "qrcode" extra, scaled to a fixed square, with a button
 * that leaves the screen the same way the back key does.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;

public class ActvQRCode extends AppCompatActivity {

    private static final String EXTRA_QRCODE = "qrcode";

    protected ImageView imageViewQRCode;
    protected ImageButton drawerButton;
    private TextView textViewTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actv_qrcode);

        //Verificação ORIENTAÇÃO DE TELA
        if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) ||
                ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        this.imageViewQRCode = (ImageView) findViewById(R.id.ImageViewQRCode);
        this.drawerButton = (ImageButton) findViewById(R.id.DrawerButton);
        this.textViewTitle = (TextView) findViewById(R.id.TextViewTitle);
        this.textViewTitle.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

        Bitmap bitmap = getIntent().getParcelableExtra(EXTRA_QRCODE);
        // Scaling to 1080 by 1080 ignores the source aspect ratio. With filter set to false,
        // pixels are sampled without smoothing, so the code's square modules keep hard edges.
        bitmap = Bitmap.createScaledBitmap(bitmap, 1080, 1080, false);

        this.imageViewQRCode.setImageBitmap(bitmap);

        this.drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActvQRCode.this.onBackPressed();
            }
        });
    }

}
