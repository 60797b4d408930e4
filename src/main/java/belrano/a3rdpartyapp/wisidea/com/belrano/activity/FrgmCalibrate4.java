/*
 * Runs a hold-to-move calibration screen. A press on the up or down button writes 'u' or 'd' to
 * the current CommSock, and a release or cancel writes a carriage return. The up button is gated:
 * until the down button has received at least one touch event, touching up only shows a warning
 * dialog. That dialog appears at most once per fragment instance.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.CommSock;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.Communicator;

public class FrgmCalibrate4 extends Fragment implements View.OnTouchListener {
    
	private Button buttonUp;    
    private Button buttonDown;    
    private TextView textViewPosition;
    private TextView textViewUp;
    private TextView textViewDown;
    /**
     * Becomes true on the first touch event of any kind on the down button and is never reset.
     */
    private boolean flagDown = false;
    /**
     * Keeps the warning dialog from reappearing on later touches of up before down has been used.
     */
    private boolean flagAlert = false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.frgm_calibrate4, container, false);
		
	    buttonUp = (Button) vg.findViewById(R.id.ButtonUp);
	    buttonUp.setOnTouchListener(this);
		
	    buttonDown = (Button) vg.findViewById(R.id.ButtonDown);
	    buttonDown.setOnTouchListener(this);
	    
	    textViewPosition = (TextView) vg.findViewById(R.id.TextViewPosition);
	    textViewPosition.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
	    
	    textViewUp = (TextView) vg.findViewById(R.id.TextViewUp);
	    textViewUp.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
	    
	    textViewDown = (TextView) vg.findViewById(R.id.TextViewDown);
	    textViewDown.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));	    
	    
		return vg;
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		
		// A null or non-String tag becomes "UNKNOWN" so the String switch cannot throw.
		String tag = v.getTag() instanceof String ? (String) v.getTag() : "UNKNOWN"; 		
		Log.i("Calibrate 4", "Evento["+e+"] Botão["+tag+"]");
		
		switch (tag) {
			case "up":
				// For example, before down is touched, ACTION_DOWN on up shows the dialog; the
				// ACTION_UP of that same press then does nothing, so no carriage return is sent.
				if (!flagDown) {
					
					if (! flagAlert) {
						AlertDialog.Builder msg = new AlertDialog.Builder(getContext());
						msg.setTitle(getResources().getString(R.string.dialog_warning));
						msg.setMessage(getResources().getString(R.string.need_set_min_height));
						msg.setNegativeButton(getResources().getString(R.string.dialog_ok_button), null);
						msg.show();
						flagAlert = true;
					}
					
				} else {
					operate(tag, e.getAction());
				}
				break;
			case "down":
				operate(tag, e.getAction());
				// Set after operate, so the first down press is itself transmitted.
				flagDown  = true;
				break;
			default:
				break;
		}

		// Consumes every event, including those with unknown tags, so the buttons' own touch
		// handling never runs.
		return true;
	}

	public void setValue(final String value) {
	}
	
	/**
	 * A press writes one character and a release writes CR, so motion lasts as long as the finger
	 * is held; other actions such as ACTION_MOVE are ignored, and failures are printed and
	 * swallowed.
	 */
	private void operate (String tag, int motionEvent) {
		
		switch (motionEvent) {
			case MotionEvent.ACTION_DOWN:
				try {
					CommSock cSock = Communicator.getInstance().getCurrent();
					if (tag.equals("up")) {
						cSock.put('u');
					} else {
						cSock.put('d');
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				break;
			// CANCEL is handled like UP, so a gesture taken over by a parent view still ends the
			// command with CR.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				try {
					CommSock cSock = Communicator.getInstance().getCurrent();
					cSock.putCR();
				} catch (Throwable t) {
					t.printStackTrace();
				}					
				break;
			default:
				break;
		}
	}
}
