/*
 * Runs a reset screen whose button opens a yes/no confirmation dialog. Only the yes answer writes
 * to the current CommSock, using a single send('u') call instead of the put and putCR pair used by
 * the press-and-hold screens. The no answer has a null listener, so it only dismisses the dialog.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.CommSock;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.Communicator;

public class FrgmCalibrate8 extends Fragment implements View.OnClickListener {
    
    private Button buttonReset;
    private TextView textViewReset;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.frgm_calibrate8, container, false);
		
	    buttonReset = (Button) vg.findViewById(R.id.ButtonReset);
	    buttonReset.setOnClickListener(this);
	    // The button's own text also gets the general font, not only the label.
	    buttonReset.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
	    
	    textViewReset = (TextView) vg.findViewById(R.id.TextViewReset);
	    textViewReset.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
	    
		return vg;
	}

	
	@Override
	public void onClick(View v) {
		
		// Every click this listener receives opens the dialog whatever the view; only buttonReset
		// registers it.
		AlertDialog.Builder msg = new AlertDialog.Builder(getContext());
		msg.setTitle(getResources().getString(R.string.frgm_calibrate_8_tip));
		msg.setMessage(getResources().getString(R.string.dialog_reset_message));
		msg.setPositiveButton(getResources().getString(R.string.dialog_yes_button), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No try/catch surrounds these calls, so a Throwable from getCurrent or send
				// propagates out of the dialog callback.
				CommSock cSock = Communicator.getInstance().getCurrent();
				cSock.send('u');
				
			}
		});
		msg.setNegativeButton(getResources().getString(R.string.dialog_no_button), null);
		msg.show();	
	}
	
}
