/*
 * Runs a calibration screen with a clockwise and a counterclockwise button, each of which queries
 * the current CommSock connection for a one-letter direction value, may send one more command, and
 * then highlights the chosen direction's layout. onClick does the socket work on the calling
 * thread, including a half-second sleep, and then calls setValue. setValue starts a background
 * thread that waits for the started flag, which onStart sets, and then switches to the UI thread
 * to recolor the two LinearLayouts. The value "a" highlights the clockwise layout and "h" the
 * counterclockwise one.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.CommSock;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.Communicator;

public class FrgmCalibrate3 extends Fragment implements View.OnClickListener {
	
    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private final String LTAG = getClass().getSimpleName();
    private Button buttonClockwise;
    private LinearLayout clockwise;
    private Button buttonCounterClockwise;
    private LinearLayout counterClockwise;
    private TextView textViewVelocity;
    
    /**
     * Written on the UI thread in onStart and polled by setValue's worker thread; volatile
     * guarantees the polling loop sees the change.
     */
    private volatile boolean started = false;
    
    private int safeCounter = 0;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment machinery attaches the returned
		// view itself.
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.frgm_calibrate3, container, false);
		
	    buttonClockwise = (Button) vg.findViewById(R.id.ButtonClockwise);
	    buttonClockwise.setOnClickListener(this);
	    
	    buttonCounterClockwise = (Button) vg.findViewById(R.id.ButtonCounterClockwise);
	    buttonCounterClockwise.setOnClickListener(this);
	    
	    textViewVelocity = (TextView) vg.findViewById(R.id.TextViewVelocity);
	    textViewVelocity.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));
	    
	    clockwise = (LinearLayout) vg.findViewById(R.id.LayoutClockwise);
	    
	    counterClockwise = (LinearLayout) vg.findViewById(R.id.LayoutCounterClockwise);
		
		return vg;
	}
	
	public void onStart ()  {
		super.onStart();
		Log.i(LTAG, "onStart()");
		started = true;
	}
	
	@Override
	public void onClick(View v) {
		
		// A null or non-String tag becomes "UNKNOWN", because a switch on a null String would
		// throw a NullPointerException.
		String tag = v.getTag() instanceof String ? (String) v.getTag() : "UNKNOWN";

		switch (tag) {
			case "clockwise":
				Toast.makeText(getContext(), getResources().getString(R.string.clockwise), Toast.LENGTH_LONG).show();
				try {
					CommSock cSock = Communicator.getInstance().getCurrent();
					// ask the device for its current direction, then flip it if needed
					cSock.put('i');
					cSock.putCR();
					
					// Waits 500 ms so the reply can arrive before getCurrentValue is read; because
					// onClick runs on the UI thread, the screen is blocked for that time.
					Thread.sleep(500);
					String ch = cSock.getCurrentValue();
					Log.i(LTAG, "Sentido de movimento: "+ch);
					
					// The extra 'u' command is sent only when the reported value is "h", the code
					// that setValue treats as counterclockwise; any other reply sends nothing
					// more.
					if (ch.equals("h")) {
						cSock.put('u');
						cSock.putCR();						
					}
					
					// The highlight is requested whether or not 'u' was sent, but any Throwable
					// above, such as a null reply failing in equals, skips it.
					setValue("a");					
				} catch (Throwable t) {
					t.printStackTrace();
				}
				break;
			case "counterclockwise":
				Toast.makeText(getContext(), getResources().getString(R.string.counterclockwise), Toast.LENGTH_LONG).show();
				try {
					CommSock cSock = Communicator.getInstance().getCurrent();
					cSock.put('i');
					cSock.putCR();
					
					Thread.sleep(500);
					String ch = cSock.getCurrentValue();
					Log.i(LTAG, "Sentido de movimento: "+ch);
					
					// Mirrors the clockwise case: 'u' is sent only if the reply is "a", and then
					// "h" is highlighted.
					if (ch.equals("a")) {
						cSock.put('u');
						cSock.putCR();						
					}
					
					setValue("h");
				} catch (Throwable t) {
					t.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true only for "a" and "h", and false for null or any other string.
	 */
	private boolean isValidValue (String value) {
		if (value == null) return false;
		
		switch (value) {
			case "a":
				return true;
			case "h":
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Returns immediately and the recolor happens later. For example, if it is called before
	 * onStart, the worker checks the flag every 10 ms until started is true.
	 */
	public void setValue(final String value) {
		Log.i(LTAG, "Setando "+value);
		
		new Thread(new Runnable(){
			public void run() {
				
				Log.i(LTAG, "Aguardando..");
				while (! started) {
					try { Thread.sleep(10); } catch (InterruptedException ie) { } 
				}
						
				Log.i(LTAG, "OK: "+value);
				// Views may only be changed on the main thread, so the recolor is posted there
				// from the worker.
				getActivity().runOnUiThread(new Runnable() {
				     public void run() {
				    		// Any value other than "h" or "a" leaves both backgrounds unchanged.
				    		switch (value) {
								case "h":
									Log.i(LTAG, "Setando Anti-Horario");
									clockwise.setBackgroundColor(getResources().getColor(R.color.colorBackground));
									counterClockwise.setBackgroundColor(getContext().getResources().getColor(R.color.colorAccent));
									
									break;
								case "a":
									Log.i(LTAG, "Setando Horario");
									clockwise.setBackgroundColor(getResources().getColor(R.color.colorAccent));
									counterClockwise.setBackgroundColor(getContext().getResources().getColor(R.color.colorBackground));
									break;

				    		}				    	 
				     }
				});
			}
		}).start();
	}
	
}
