/*
 * Same stepping screen as the first calibration fragment, with its own layout and progress bar. A
 * plus or less tap starts a CalibrateParameterTwoTask. The task sends the step and query commands
 * over the connection that is current at tap time, waits, and reads the device's reply. The reply
 * is converted to a number that becomes both contador and the displayed text. setValue presets the
 * counter from any thread once the fragment has started.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.CommUtils;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.CommSock;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.Communicator;

public class FrgmCalibrate2 extends Fragment implements View.OnClickListener {

    private final String LTAG = getClass().getSimpleName();

    private Button buttonPlus;
    private Button buttonLess;

    private TextView textViewCount;
    private TextView textViewVelocity;
    private TextView textViewMinMax;
    private ProgressBar progressBarCalibrate2;

    private CalibrateParameterTwoTask task;

    private CommSock cSock;

    private String lastValue;
    /**
     * Displayed counter; taps start a task only while it stays within 0 to 7.
     */
    private int contador = 0;

    private String buttonTag;

    private int safeCounter = 0;

    /**
     * Volatile so the flag written by onStart on the main thread is seen by the polling thread in
     * setValue.
     */
    private volatile boolean started = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frgm_calibrate2, container, false);

        buttonPlus = (Button) rootView.findViewById(R.id.ButtonPlus);
        buttonPlus.setOnClickListener(this);

        buttonLess = (Button) rootView.findViewById(R.id.ButtonLess);
        buttonLess.setOnClickListener(this);

        textViewCount = (TextView) rootView.findViewById(R.id.TextViewCount);

        progressBarCalibrate2 = (ProgressBar) rootView.findViewById(R.id.progressBarCalibrate2);

        textViewVelocity = (TextView) rootView.findViewById(R.id.TextViewVelocity);
        textViewVelocity.setTypeface(FontCache.getInstance().getFont(getResources().
                getString(R.string.font_General)));

        textViewMinMax = (TextView) rootView.findViewById(R.id.TextViewMinMax);
        textViewMinMax.setTypeface(FontCache.getInstance().getFont(getResources().
                getString(R.string.font_General)));

        progressBarCalibrate2.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onClick(View v) {
        String tag = "UNKNOWN";
        if(v.getTag() instanceof String)
            tag = (String) v.getTag();
        buttonTag = tag;
        // Looked up again on every tap, so a connection change between taps is picked up.
        cSock = Communicator.getInstance().getCurrent();

        // A view whose tag is not a String falls through as "UNKNOWN" and triggers no command.
        switch (tag) {
            case "plus":
                if(contador < 7) {
                    task = new CalibrateParameterTwoTask();
                    task.execute(tag);
                }
                break;

            case "less":
                // Example: at 0 a less tap does nothing; at 3 it starts a task, and the device's
                // reply decides the new value.
                if(contador > 0) {
                    task = new CalibrateParameterTwoTask();
                    task.execute(tag);
                }
                break;
        }
    }

    private boolean retrieveValidResult(String res){
        switch (res){
            case "a":
            case "b":
            case "c":
            case "d":
            case "e":
            case "f":
            case "g":
            case "z":
                return true;

            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            default:
                return false;
        }
    }

    /**
     * Presets the counter. A separate thread sleeps in 10 ms steps until started is true, then
     * applies the text, counter and last value on the UI thread.
     */
    public void setValue(final int value) {
        Log.i(LTAG, "Setando " + value);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(LTAG, "Aguardando..");

                // Wait until the fragment has been started before touching its views
                while(!started) {
                    try{
                        Thread.sleep(10);
                    } catch (InterruptedException e){}
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(LTAG, "OK: " + value);
                        textViewCount.setText(String.valueOf(value));
                        contador = value;
                        lastValue = String.valueOf(value);
                    }
                });
            }
        }).start();

    }

    /**
     * One step per instance: UI lock-up in onPreExecute, device I/O in doInBackground, result
     * display and unlock in onPostExecute.
     */
    private class CalibrateParameterTwoTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Show progress and lock the buttons while the command runs
            progressBarCalibrate2.setVisibility(View.VISIBLE);

            // Keeping both buttons disabled until the result arrives prevents overlapping commands
            // on the connection.
            buttonPlus.setEnabled(false);
            buttonLess.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... tag) {
            String valueAfterCmd;

            try {

                switch (tag[0]) {
                    case "plus":
                        cSock.put('u');
                        break;
                    case "less":
                        cSock.put('d');
                        break;
                }
                // Every command is terminated by a carriage return, and the 'i' query after the
                // step makes the next reply carry the updated value.
                cSock.putCR();
                cSock.put('i');
                cSock.putCR();

                // Waits 500 ms for the device to respond before reading the latest value it sent.
                Thread.sleep(500);
                valueAfterCmd = cSock.getCurrentValue();
                Log.i("Calibrate 2", "valueAfterCmd: " + valueAfterCmd);
                lastValue = valueAfterCmd;

            } catch (Throwable t) {
                t.printStackTrace();
                // Any throwable, an interrupted sleep included, turns the result into the string
                // "erro".
                valueAfterCmd = "erro";
            }

            return valueAfterCmd;
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // Converts the device's letter reply into the counter value that the bounds checks
                // in onClick use.
                contador = CommUtils.letterToNumber(res);

                Log.i("Calibrate 1", "Res2: " + res);

                textViewCount.setText(String.valueOf(contador));

                progressBarCalibrate2.setVisibility(View.INVISIBLE);

                buttonPlus.setEnabled(true);
                buttonLess.setEnabled(true);

            } catch (Throwable t){
                t.printStackTrace();
            }
        }
    }
}
