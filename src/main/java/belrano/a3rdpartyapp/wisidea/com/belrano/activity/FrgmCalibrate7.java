/*
 * Runs a hold-to-move calibration screen with up and down buttons and four labels in the shared
 * general font. Each touch on a button is passed to operate, which writes 'u' or 'd' to the
 * current CommSock on press and a carriage return on release or cancel. Either button can be used
 * at any time, with no order required between them.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class FrgmCalibrate7 extends Fragment implements View.OnTouchListener {
    
	private Button buttonUp;    
    private Button buttonDown;    
    private TextView textViewVelocity;
    private TextView textViewTip2;
    private TextView textViewUp;
    private TextView textViewDown;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.frgm_calibrate7, container, false);
		
	    buttonUp = (Button) vg.findViewById(R.id.ButtonUp);
	    buttonUp.setOnTouchListener(this);
		
	    buttonDown = (Button) vg.findViewById(R.id.ButtonDown);
	    buttonDown.setOnTouchListener(this);
	    
	    textViewVelocity = (TextView) vg.findViewById(R.id.TextViewVelocity);
	    textViewVelocity.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
	    
	    textViewTip2 = (TextView) vg.findViewById(R.id.TextViewTip2);
	    textViewTip2.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
		
	    textViewUp = (TextView) vg.findViewById(R.id.TextViewUp);
	    textViewUp.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
	    
	    textViewDown = (TextView) vg.findViewById(R.id.TextViewDown);
	    textViewDown.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));	    
	    
		return vg;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent e) {

		// A null or non-String tag becomes "UNKNOWN" and falls to the default case, so switching
		// on the String is always safe.
		String tag = v.getTag() instanceof String ? (String) v.getTag() : "UNKNOWN";
		
		
		
		switch (tag) {
			case "up":
				operate(tag, e.getAction());
				break;
			case "down":
				operate(tag, e.getAction());
				break;
			default:
				break;
		}

		// Consumes all touch events, so the buttons never run their own click handling.
		return true;
	}	
	
	/**
	 * Sends a single character when the press begins and CR when it ends, so the command lasts as
	 * long as the finger stays down; ACTION_MOVE and other actions send nothing.
	 */
	private void operate (String tag, int motionEvent) {
		
		switch (motionEvent) {
			case MotionEvent.ACTION_DOWN:
				try {
					CommSock cSock = Communicator.getInstance().getCurrent();
					if (tag.equals("up")) {
						// Only the "up" tag sends 'u'; every other tag reaching here sends 'd'.
						cSock.put('u');
					} else {
						cSock.put('d');
					}
				} catch (Throwable t) {
					// Any Throwable from getting the connection or writing to it is printed and
					// ignored.
					t.printStackTrace();
				}
				break;
			// ACTION_CANCEL ends the press like ACTION_UP, so the CR is still sent when the system
			// interrupts the gesture.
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
