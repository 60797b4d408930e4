/*
 * Steps a device through numbered configuration parameters over a CommSock connection, with one
 * pager page per parameter, and reads each parameter's current value into that page's fragment.
 * The intent's action extra picks the page range: calibrate uses pages 0 to 3, presets pages 4 to
 * 6 and reset page 7. The page listener and the two buttons keep the user inside that range.
 * onStart connects and runs SetConfigModeTask, whose onPostExecute calls setCalibrationInit to
 * reach the first parameter. Each later page change starts a ConfigParameterRunnable thread that
 * waits for the one before, steps the device with 'r' or 'f' until it reports the wanted number,
 * and then sets cfgModeCurr and calls loadCurrentValue.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.BelranoCmd;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.CommUtils;
import belrano.a3rdpartyapp.wisidea.com.belrano.base.FontCache;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.CommSock;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.Communicator;
import belrano.a3rdpartyapp.wisidea.com.belrano.comm.DisconnectListener;

public class ActvCalibrate extends FragmentActivity implements DisconnectListener {


    /**
     * The action extra is compared with equals in every listener and task, so an intent without it
     * makes those calls throw. A value other than the three below leaves the pager, buttons and
     * setCalibrationInit inert.
     */
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_ACTION_CALIBRATE = "calibrate";
    private static final String EXTRA_ACTION_PRESETS = "presets";
    private static final String EXTRA_ACTION_RESET = "reset";

    private ImageButton drawerButton;
    private TextView textViewTitle;
    private ViewPager viewPager;
    /**
     * Static, so it is shared by every instance of this activity; parameter threads show it and
     * loadCurrentValue hides it, both through runOnUiThread.
     */
    public static ProgressBar progressBar;
    private ViewPagerAdapter adapter;
    /**
     * Page index p holds FrgmCalibrate(p+1), and p+1 is the parameter number sent to the device,
     * so indices 0 to 7 cover parameters 1 to 8.
     */
    private static final int NUM_PAGES = 8;
    private Bundle bundle;
    private String action;
    private final String LTAG = getClass().getSimpleName();
    /**
     * Set only by backButtonPress; onDisconnect turns it into RESULT_OK, and otherwise reports
     * RESULT_DISCONNECT.
     */
    public boolean mannualyFinished = false;

    protected CommSock cSock;
    /**
     * Step direction for the device: 'r' moves to a lower parameter number and 'f' to a higher
     * one.
     */
    protected char cmd;
    private SetConfigModeTask configModeTask;
    private PresetsConfigModeTask presetsTask;
    /**
     * Parameter number the device was last confirmed to be on. connectSocket sets it to 0, so the
     * first page selection never matches it, and only a completed ConfigParameterRunnable callback
     * moves it to the new page.
     */
    protected int cfgModeCurr = 1;
    /**
     * In presets mode, the first page selection comes from setCalibrationInit jumping to index 4,
     * and it must not step the device; PresetsConfigModeTask steps to parameter 5 once the user
     * confirms the alert.
     */
    protected boolean first = true;

    protected boolean flagConfigParameter = false;
    protected boolean flagConfigMode = false;
    protected boolean flagTaskFinished = false;
    /**
     * Set by onStop when SetConfigModeTask had not finished, so that the next onStart finishes the
     * activity instead of reconnecting.
     */
    protected boolean flagLoadingCanceled = false;
    /**
     * Both flags are set by PresetsConfigModeTask, and afterwards showAlertForPresets skips its
     * dialog and steps straight to parameter 5.
     */
    protected boolean flagDialogClosed = false;
    protected boolean flagOkButtonPressed = false;

    private ImageButton buttonNext;
    /**
     * Progress dialog of whichever config task ran last; onStop dismisses it so that it is not
     * left attached to a stopped activity.
     */
    private ProgressDialog dialog;
    /**
     * Most recent parameter-stepping thread; each new ConfigParameterRunnable reads it as the
     * thread to join before it starts.
     */
    private Thread threadParameter;
    private boolean activityStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actv_calibrate);
        // Small and normal screens are locked to portrait, and every larger size class is locked
        // to landscape.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        drawerButton   = (ImageButton) findViewById (R.id.DrawerButton);
        viewPager      = (ViewPager) findViewById(R.id.viewPager);
        progressBar    = (ProgressBar)findViewById(R.id.progressBar);
        buttonNext     = (ImageButton)findViewById(R.id.ButtonNext);
        textViewTitle  = (TextView)findViewById(R.id.TextViewTitle);
        textViewTitle.setTypeface(FontCache.getInstance().getFont(getResources().getString(R.string.font_General)));

        progressBar.setVisibility(View.INVISIBLE);

        // The extras must hold action, host and port; connectSocket reads host and port from this
        // same bundle.
        bundle = getIntent().getExtras();
        action = bundle.getString(EXTRA_ACTION);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Snaps the pager back whenever a swipe reaches a page outside the action's range.
                // For example, in calibrate mode, dragging toward index 4 puts it back on 3;
                // presets is held between 4 and 6, and reset on 7.
                if(action.equals(EXTRA_ACTION_CALIBRATE)){
                    if(i==4){
                        viewPager.setCurrentItem(3);
                    }
                }
                else if(action.equals(EXTRA_ACTION_PRESETS)){
                        if(i==3){
                            viewPager.setCurrentItem(4);
                        }
                        else if(i==7){
                            viewPager.setCurrentItem(6);
                        }
                    }
                else if(action.equals(EXTRA_ACTION_RESET)){
                        if(i==6){
                        viewPager.setCurrentItem(7);
                    }
                }

            }

            @Override
            public void onPageSelected(final int i) {
                Log.i("XXX", "onPageSelected("+i+")");
                // Page indices are zero-based and parameters one-based, so index 2 means parameter
                // 3.
                final int pn = i + 1;
                // Nothing is sent when the device is already confirmed on this parameter.
                if (pn != cfgModeCurr) {
                    try {
                        if(action.equals(EXTRA_ACTION_CALIBRATE)){
                            // Pages 1 to 4 step the device. Example: from parameter 2, selecting
                            // index 2 gives pn 3, changeConfigParameter(3) steps forward once, and
                            // the callback sets cfgModeCurr to 3 and loads its value.
                            if(pn < 5) {
                                changeConfigParameter(pn, new Runnable() {
                                    @Override
                                    public void run() {
                                        cfgModeCurr = pn;
                                        loadCurrentValue(cfgModeCurr);
                                    }
                                });
                            }
                            // Parameter 4 is the last calibrate page, so the next button shows the
                            // OK image and finishes there.
                            if (pn >= 4)
                                buttonNext.setImageDrawable(getResources().getDrawable(R.drawable.bt_ok));
                            else
                                buttonNext.setImageDrawable(getResources().getDrawable(R.drawable.botao_avancar));

                        }else if(action.equals(EXTRA_ACTION_PRESETS)) {
                            // Only parameters 5 to 7 belong to presets, and the first selection is
                            // skipped (see first).
                            if(!first && pn >= 5 && pn <= 7) {
                                changeConfigParameter(pn, new Runnable() {
                                    @Override
                                    public void run() {
                                        cfgModeCurr = pn;
                                        loadCurrentValue(cfgModeCurr);
                                    }
                                });
                            }

                            if(pn >= 7){
                                buttonNext.setImageDrawable(getResources().getDrawable(R.drawable.bt_ok));
                            }
                            else {
                                buttonNext.setImageDrawable(getResources().getDrawable(R.drawable.botao_avancar));
                            }
                            first = false;

                        }else if(action.equals(EXTRA_ACTION_RESET)){
                            // Reset only swaps the button image here; setCalibrationInit has
                            // already stepped the device to parameter 8.
                            if(pn == 8) {
                                buttonNext.setImageDrawable(getResources().getDrawable(R.drawable.bt_ok));
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back moves one page down inside the action's range, and from the lowest page it
                // leaves through backButtonPress. In reset mode the highest page index is 7, so
                // the test below never holds and back always leaves.
                if (action.equals(EXTRA_ACTION_CALIBRATE)) {
                    if (viewPager.getCurrentItem() > 0) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                        buttonNext.setVisibility(View.VISIBLE);
                    } else
                        backButtonPress();
                }
                else if (action.equals(EXTRA_ACTION_PRESETS)){
                    if (viewPager.getCurrentItem() > 4) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                        buttonNext.setVisibility(View.VISIBLE);
                    } else
                        backButtonPress();
                }
                else if (action.equals(EXTRA_ACTION_RESET)){
                    if (viewPager.getCurrentItem() > 7) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                        buttonNext.setVisibility(View.VISIBLE);
                    } else
                        backButtonPress();
                }
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next advances within the range, and on the range's last page (3, 6 or 7) it
                // finishes through backButtonPress.
                if (action.equals(EXTRA_ACTION_CALIBRATE)) {
                    if (viewPager.getCurrentItem() < 3)
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    else if (viewPager.getCurrentItem() == 3)
                        backButtonPress();
                }
                else if (action.equals(EXTRA_ACTION_PRESETS)){
                    if (viewPager.getCurrentItem() < 6) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                    else if (viewPager.getCurrentItem() == 6){
                        backButtonPress();
                    }
                }
                else if (action.equals(EXTRA_ACTION_RESET)){
                    if (viewPager.getCurrentItem() == 7) {
                        backButtonPress();
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(LTAG, "onStart");
        activityStop = false;
        // Coming back after onStop cancelled an unfinished config task, the activity finishes
        // instead of entering configuration mode again.
        if(flagLoadingCanceled){
            configModeTask.cancel(true);
            configModeTask = null;
            finish();
        }else{
            mannualyFinished = false;
            // An AsyncTask executes only once, so each start needs a fresh task; connectSocket is
            // what executes it.
            configModeTask = new SetConfigModeTask();
            if(cSock == null) {
                connectSocket();
                Log.i(LTAG, "Entrou no IF csock == null");
            }
            else {
                if(!cSock.isConnected()) {
                    connectSocket();
                    Log.i(LTAG, "Entrou no IF csock.isConnected()");
                }
                Log.i(LTAG, "Entrou no ELSE csock != null");
            }
        }

        // Logs a stack trace for every live thread, which shows any stepping or timeout threads
        // still running.
        Map<Thread, StackTraceElement[]> threadMap = Thread.getAllStackTraces();
        Log.i("THREADS","THREADMAP: "+ threadMap.toString());
    }

    private void connectSocket() {
        try {
            // Passes this activity as the DisconnectListener, so onDisconnect handles a lost link;
            // the socket is also made Communicator's current one.
            cSock = Communicator.getInstance().connect(bundle.getString("host"), bundle.getInt("port"), this);
            Communicator.getInstance().setCurrent(cSock);
            // Resets the confirmed parameter so that the first stepping request always runs
            // against what the device reports.
            cfgModeCurr = 0;
            // Only a successful connect starts SetConfigModeTask; a throw shows the disconnect
            // alert instead.
            configModeTask.execute();
        } catch (Throwable t) {
            showAlertForDisconnect();
            t.printStackTrace();

        }
    }

    public void showAlertForDisconnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Between onStop and the next onStart, the alert is suppressed so that no dialog
                // is attached to an activity that is stopping.
                if(!activityStop){
                    AlertDialog.Builder msg = new AlertDialog.Builder(ActvCalibrate.this);
                    msg.setTitle(getString(R.string.dialog_disconected));
                    msg.setMessage(getString(R.string.conection_lost));
                    msg.setNeutralButton(getString(R.string.dialog_ok_button),  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    msg.setCancelable(false);
                    msg.show();
                }
            }
        });

    }

    @Override
    public void onStop() {
        // Set first, so that any disconnect alert posted while stopping is suppressed.
        activityStop = true;
        if(dialog!=null){
            dialog.dismiss();
        }
        // Interrupts only the latest stepping thread; it may be blocked in join or sleep, and the
        // interrupt ends it through its catch.
        if(threadParameter!= null){
            threadParameter.interrupt();
            flagConfigParameter = false;
            if(threadParameter.isInterrupted()){
                Log.i("onStop","THREADH INTERRUPTED");
            }
        }
        // An unfinished config task is cancelled and flagged, so onStart finishes the activity
        // rather than rerunning it on a half-configured device.
        if(configModeTask!=null&&!configModeTask.getStatus().equals(AsyncTask.Status.FINISHED)){
            configModeTask.cancel(true);
            flagTaskFinished=false;
            flagLoadingCanceled=true;
        }
        // Closing and nulling the socket makes the next onStart reconnect.
        if(cSock != null){
            Communicator.getInstance().close(cSock);
            cSock = null;
        }
        super.onStop();
    }

    private void enterConfigModeForPresets() {
        Log.i("ActvCalibrate", "enterConfigModeForPresets()");

        try {
            Log.i("Calibrate","ENTRANDO NO MODO DE CONFIGURAÇÃO");
            // A single toggle with no state check. It is sent after the user confirms the
            // close-curtain alert, and exitConfigMode has already left configuration mode at that
            // point.
            cSock.send(BelranoCmd.CMD_CONFIG_MODE);
            Thread.sleep(500);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void enterConfigMode() {
        Log.i("ActvCalibrate", "enterConfigMode()");

        try {
            // A CR is sent before the toggle, and the reply is read 500 ms later so that the
            // device has time to report its current parameter.
            cSock.putCR();
            cSock.send(BelranoCmd.CMD_CONFIG_MODE);
            Thread.sleep(500);
            String ch = cSock.getCurrentParam();
            // If the device already reports "x" or "}", it is taken to be in configuration mode,
            // and the second CMD_CONFIG_MODE undoes the toggle made just above. exitConfigMode
            // applies the inverse test.
            if(ch.equals("x")||ch.equals("}")){
                Log.i("ActvCalibrate", "Cortina já está em modo de configuração");
                cSock.send(BelranoCmd.CMD_CONFIG_MODE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    private void exitConfigMode() {
        Log.i("ActvCalibrate", "exitConfigMode()");

        try {
            cSock.putCR();
            cSock.send(BelranoCmd.CMD_CONFIG_MODE);
            // The reply is checked against "x" and "}" after a 500 ms wait, and a second toggle is
            // sent when it is neither.
            Thread.sleep(500);
            String ch = cSock.getCurrentParam();
            if(!ch.equals("x")&&!ch.equals("}")){
                Log.i("ActvCalibrate", "Cortina não está em modo de configuração");
                cSock.send(BelranoCmd.CMD_CONFIG_MODE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onDisconnect() {
        // Reached both after the socket closes in backButtonPress and after a real link loss;
        // mannualyFinished tells the two apart for the caller.
        setResult(mannualyFinished?RESULT_OK:RESULT_DISCONNECT);
        finish();
    }

    /**
     * Result code returned to the caller when the link drops without the user leaving through the
     * buttons.
     */
    private final int RESULT_DISCONNECT = 11;

    private void backButtonPress() {
        try {
            mannualyFinished = true;
            // Sends CMD_CONFIG_MODE before closing so the device leaves configuration mode.
            // mannualyFinished is set first so the resulting onDisconnect reports RESULT_OK.
            cSock.sendTh(BelranoCmd.CMD_CONFIG_MODE);
            cSock.close();
            onBackPressed();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void changeConfigParameter(int param, Runnable callback) {
        // Initial direction comes from the confirmed parameter; for example, param 2 with
        // cfgModeCurr 3 gives 'r'. The runnable recomputes it from each reply.
        cmd = param < cfgModeCurr ? 'r' : 'f';
        // The runnable is built before threadParameter is replaced, so its previous field captures
        // the thread of the change before.
        ConfigParameterRunnable runnable = new ConfigParameterRunnable(param, callback);
        try {
            // Each page change starts a new thread; they step the device one after the other. Only
            // the most recent one is kept in threadParameter, so onStop interrupts only that one.
            threadParameter = new Thread(runnable);
            threadParameter.setName("ThreadConfigParameter");
            threadParameter.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Moves the device from its reported parameter to param one step at a time, waiting for each
     * step to be confirmed, and then runs callback on the same background thread.
     */
    private class ConfigParameterRunnable implements Runnable {

        private int param;
        private Runnable callback;
        private String current;
        private String newParameter;
        private String realParameter;
        /**
         * The parameter number the device should report after the current single step.
         */
        private String expected = "";
        /**
         * Shared with the commandTimeout thread; the stepping loop sets it to true only after the
         * expected number is seen.
         */
        private boolean commandOk = false;
        // This thread's own direction, so a later page change cannot alter its steps, and the
        // thread of the change before, which must end before this one steps.
        private char cmd = ActvCalibrate.this.cmd;
        private Thread previous = threadParameter;

        public ConfigParameterRunnable(int param, Runnable callback) {
            this.param = param;
            this.callback = callback;
        }

        @Override
        public void run() {

            // Shown at the start of every change; loadCurrentValue hides it after the callback,
            // and an error leaves it visible.
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            try {
                // Serialises changes, so rapid page swipes step the device in the order they were
                // made.
                if (previous != null)
                    previous.join();
                current = cSock.getCurrentParam();
                newParameter = param+"";
                Log.i("xxx", "WHILE changeConfigParameter(" + param + ") current[" + current + "]");
                // Example: param 3 with current "1" sends 'f' and waits for "2", then sends 'f'
                // again and waits for "3", and the loop ends.
                while (!newParameter.equals(current)) {
                    commandOk = false;
                    try {
                        // A non-numeric reply keeps the previous direction. Integer.valueOf below
                        // then throws on that reply, and the change ends through the outer catch
                        // with the disconnect alert.
                        cmd = param < Integer.parseInt(current) ? 'r' : 'f';
                    }catch(NumberFormatException e){

                    }
                    if (cmd == 'r') {
                        int i = Integer.valueOf(current);
                        i--;
                        expected = String.valueOf(i);
                    }else if(cmd == 'f'){
                        int i = Integer.valueOf(current);
                        i++;
                        expected = String.valueOf(i);
                    }
                    Log.i("xxx", "WHILE changeConfigParameter(" + param + ") current[" + current + "] cmd[" + cmd + "] expected[" + expected + "]");
                    // The command is sent first and the resend timer armed right after; a step
                    // that gets no reply within 4 s throws and shows the disconnect alert.
                    cSock.put(cmd);
                    commandTimeout(cmd);
                    // Spins until the device reports the expected parameter. commandTimeout
                    // resends the command after 2 s when no reply has arrived; after 4 s the
                    // change fails.
                    long giveUp = System.currentTimeMillis() + 4000;
                    while (!current.equals(expected)) {
                        if (System.currentTimeMillis() > giveUp)
                            throw new IllegalStateException("No reply to [" + cmd + "]");
                        Log.i("xxx", "current != expected");
                        current = cSock.getCurrentParam();
                        Thread.sleep(50);
                    }
                    commandOk = true;
                    Log.i("xxx", "current[" + current + "] expected[" + expected + "]");
                    // A CR follows every confirmed step before the next command is sent.
                    cSock.putCR();
                }

                Log.i("xxx", "Parâmetro OK -> desejado(" + param + ") atual[" + current + "]");
                // Only a completed change updates cfgModeCurr and loads values, on this
                // background thread.
                callback.run();
            } catch (Throwable t) {
                showAlertForDisconnect();
                t.printStackTrace();
            }
        }

        /**
         * Fires once per command. commandOk is set by the stepping loop only after the expected
         * parameter is seen, so a step that is still pending after 2000 ms gets exactly one
         * resend; a later step that is pending by then is not this timer's.
         */
        private void commandTimeout(final char cmd) {
            // Captures which step this timer belongs to, so that after the stepping loop moves on
            // to a new expected value, a late timer does not resend for it.
            final String step = expected;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("xxx","Command Timeout Start");
                        Thread.sleep(2000);
                        // Uses send rather than put for the resend. Any exception, including an
                        // interrupt during the sleep, is swallowed.
                        if (!commandOk && step.equals(expected)) {
                            Log.i("xxx","Command Timeout enviando comando [" + cmd + "]");
                            cSock.send(cmd);
                        }
                    } catch (Throwable t) {

                    }
                }
            }).start();
        }

    }

    /**
     * Asks the device for the current parameter's value with 'i' and CR and reads the reply after
     * 500 ms. Replies that CommUtils.letterToNumber maps to 99 are treated as not yet valid, and
     * 'i' is resent every 500 ms with no retry limit.
     */
    private int getParamValue() {
        String ch;
        int retorno = 99;
        try {
            cSock.put('i');
            cSock.putCR();
            Thread.sleep(500);
            ch = cSock.getCurrentValue();
            while (CommUtils.letterToNumber(ch) == 99) {
                Log.i(LTAG, "param 99 - getParamValue  ch: " + ch);
                cSock.send('i');
                Thread.sleep(500);
                ch = cSock.getCurrentValue();
            }
            retorno = CommUtils.letterToNumber(ch);
        } catch (Throwable t) {
            // On any failure the socket is closed and 99 is returned, the same number the loop
            // treats as no valid value.
            cSock.close();
            t.printStackTrace();
        }
        return retorno;
    }

    /**
     * Same request and retry cycle as getParamValue, except that parameter 3's reply is checked by
     * CommUtils.retrieveValidResultForParam3 and returned as raw text; it returns "" on failure
     * after closing the socket.
     */
    private String getParam3Value() {
        String ch;
        String retorno = "";
        try {
            cSock.put('i');
            cSock.putCR();
            Thread.sleep(500);
            ch = cSock.getCurrentValue();
            while (!CommUtils.retrieveValidResultForParam3(ch)) {
                Log.i(LTAG, "param 3 invalid result - getParamValue  ch: " + ch);
                cSock.send('i');
                Thread.sleep(500);
                ch = cSock.getCurrentValue();
            }
            retorno = ch;
        } catch (Throwable t) {
            cSock.close();
            t.printStackTrace();
        }
        return retorno;
    }

    /**
     * Runs on a stepping thread, after the device is confirmed on option. Options 1 to 3 fetch a
     * value over the socket and push it into the page's fragment; 4 to 8 only hide the progress
     * bar; any other number does nothing.
     */
    public void loadCurrentValue(int option) {
        switch (option) {
            case 1:
                try {
                    // The fragment comes from the adapter's cache for the pager's current page,
                    // and the cast assumes that page matches option. If the user has already moved
                    // to another page, the cast throws, the error is logged and the progress bar
                    // stays visible.
                    FrgmCalibrate1 frag = (FrgmCalibrate1) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
                    int currentValue = getParamValue();
                    frag.setValue(currentValue);
                    Log.i("XX", "Param 1: ValorCorreto " + currentValue);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            case 2:
                try {
                    FrgmCalibrate2 frag = (FrgmCalibrate2) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
                    int currentValue = getParamValue();
                    frag.setValue(currentValue);
                    Log.i("XX", "Param 2: ValorCorreto " + currentValue);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            case 3:
                try {
                    FrgmCalibrate3 frag = (FrgmCalibrate3) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
                    frag.setValue(getParam3Value());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;

            // For pages 4 to 8 the cast serves only as a page check, because no value is read for
            // these parameters.
            case 4: try {
                FrgmCalibrate4 frag = (FrgmCalibrate4) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }
                break;

            case 5: try {
                FrgmCalibrate5 frag = (FrgmCalibrate5) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }
                break;

            case 6: try {
                FrgmCalibrate6 frag = (FrgmCalibrate6) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }
                break;

            case 7: try {
                FrgmCalibrate7 frag = (FrgmCalibrate7) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }
                break;

            case 8: try {
                FrgmCalibrate8 frag = (FrgmCalibrate8) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }
                break;
        }
    }

    /**
     * Called once configuration mode is set up. Calibrate steps to parameter 1 and shows page 0,
     * presets only shows page 4, and reset steps to parameter 8 and shows page 7.
     */
    public void setCalibrationInit() {
        if (action.equals(EXTRA_ACTION_CALIBRATE)) {
            changeConfigParameter(1, new Runnable() {
                @Override
                public void run() {
                    cfgModeCurr = 1;
                    loadCurrentValue(cfgModeCurr);
                }

            });
            viewPager.setCurrentItem(0);
        }
        else if(action.equals(EXTRA_ACTION_PRESETS)){
            // No stepping here; the page change is the skipped first selection, and
            // PresetsConfigModeTask steps to 5 after the user confirms.
            viewPager.setCurrentItem(4);
        }
        else if(action.equals(EXTRA_ACTION_RESET)){
            // Reset steps here because its page listener branch never calls changeConfigParameter.
            changeConfigParameter(8, new Runnable() {
                public void run() {
                    cfgModeCurr = 8;
                    loadCurrentValue(cfgModeCurr);
                }
            });

            viewPager.setCurrentItem(7);
        }
    }

    /**
     * Executed by connectSocket; it puts the device in the state each action needs before any
     * parameter is stepped.
     */
    private class SetConfigModeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Non-cancelable and stored in the dialog field, so onStop can dismiss it if the
            // activity stops mid-task.
            dialog = ProgressDialog.show(ActvCalibrate.this, getResources().getString(R.string.dialog_wait), getResources().getString(R.string.dialog_entering_config_mode));
            dialog.setCancelable(false);
        }

        protected Void doInBackground(Void... nothing) {
            // Presets first leaves configuration mode, waits 2 s, sends 'o', and asks the user to
            // confirm through showAlertForPresets before entering configuration mode again.
            if(action.equals(EXTRA_ACTION_PRESETS)){
                if (cSock != null) cSock.startReadThread();
                Log.i("setConfigMode","Action: presets");
               try {
                    exitConfigMode();
                    Thread.sleep(2000);
                    // The command is sent while the device is out of configuration mode; the alert
                    // that follows asks the user to confirm before continuing.
                    cSock.send('o');
                   Log.i("setConfigMode","Action: presets - Fechando Cortina...");
                    // Called from this background thread; showAlertForPresets posts only the show
                    // call to the UI thread.
                    showAlertForPresets();
                } catch (Throwable t) {
                   t.printStackTrace();
               }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }else {
                // The read thread is started before enterConfigMode, whose check needs the
                // device's reply through getCurrentParam.
                if (cSock != null) cSock.startReadThread();
                enterConfigMode();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Runs on the UI thread, so setCalibrationInit can change pager pages directly.
            dialog.dismiss();
            flagTaskFinished = true;
            setCalibrationInit();
        }
    }

    /**
     * Started when the user taps OK on the presets alert: it toggles configuration mode with a
     * wait dialog shown, then steps to parameter 5.
     */
    private class PresetsConfigModeTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute(){
            dialog = ProgressDialog.show(ActvCalibrate.this, getResources().getString(R.string.dialog_wait), getResources().getString(R.string.dialog_entering_config_mode));
            dialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread because enterConfigModeForPresets sleeps 500 ms.
            enterConfigModeForPresets();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid){
            dialog.dismiss();
            flagTaskFinished = true;
            // The device is stepped from whatever it reports up to 5, and the callback loads page
            // 5's state.
            changeConfigParameter(5, new Runnable() {
                @Override
                public void run() {
                    cfgModeCurr = 5;
                    loadCurrentValue(cfgModeCurr);
                }
            });
            // Set after the step is started, so any later showAlertForPresets on this instance,
            // such as after a stop and restart, skips the dialog.
            flagDialogClosed = true;
            flagOkButtonPressed = true;
        }
    }

    /**
     * Before PresetsConfigModeTask has run, it asks the user to confirm with a dialog whose OK
     * starts that task. After that task, it toggles configuration mode and steps to parameter 5
     * itself.
     */
    private void showAlertForPresets(){
        if(!flagDialogClosed) {
            Log.i("DIALOG", "CRIOU O DIALOG - flag = "+flagDialogClosed);
            final AlertDialog.Builder msg = new AlertDialog.Builder(this);
            msg.setTitle(getResources().getString(R.string.close_curtain));
            msg.setMessage(getResources().getString(R.string.need_close));
            msg.setNeutralButton(getResources().getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        presetsTask = new PresetsConfigModeTask();
                        presetsTask.execute();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });

            msg.setCancelable(false);
            // The builder is made on the caller's thread, which may be a background task, and only
            // show is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msg.show();
                }
            });
        }
        else if(flagDialogClosed && flagOkButtonPressed){
            try{
                cSock.send(BelranoCmd.CMD_CONFIG_MODE);
                changeConfigParameter(5, new Runnable() {
                    @Override
                    public void run() {
                        cfgModeCurr = 5;
                        loadCurrentValue(cfgModeCurr);
                    }
                });
                Log.i("xx","ELSE DO DIALOG");
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Pager adapter that creates one fragment per page and keeps it cached by position.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keeps one instance per position, so loadCurrentValue reaches the same fragment object
         * the adapter handed to the pager for that page.
         */
        private Map<Integer, Fragment> fMap = new HashMap<Integer, Fragment>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * Position p creates FrgmCalibrate(p+1). Positions outside 0 to 7 fall back to
         * FrgmCalibrate1, though getCount never yields them.
         */
        protected Fragment create(int position) {
            Fragment f = null;
            switch (position) {
                case 0:
                    Log.i("teste","Case 0");
                    f = new FrgmCalibrate1();
                    break;
                case 1:
                    Log.i("teste","Case 1");
                    f = new FrgmCalibrate2();
                    break;
                case 2:
                    Log.i("teste","Case 2");
                    f = new FrgmCalibrate3();
                    break;
                case 3:
                    Log.i("teste","Case 3");
                    f = new FrgmCalibrate4();
                    break;
                case 4:
                    Log.i("teste","Case 4");
                    f = new FrgmCalibrate5();
                    break;
                case 5:
                    Log.i("teste","Case 5");
                    f = new FrgmCalibrate6();
                    break;
                case 6:
                    Log.i("teste","Case 6");
                    f = new FrgmCalibrate7();
                    break;
                case 7:
                    Log.i("teste", "Case 7");
                    f = new FrgmCalibrate8();
                    break;
                default:
                    Log.i("teste","default");
                    f = new FrgmCalibrate1();
                    break;
            }
            return f;
        }

        @Override
        public Fragment getItem(int i) {
            // A position is created on first request and reused after that, so each page has a
            // single fragment as long as this adapter lives.
            Fragment ret = fMap.get(i);
            if (ret == null)
                fMap.put(i, ret = create(i));
            return ret;
        }

        @Override
        public int getCount() {
            // All eight pages always exist; the action's range is enforced by the page listener
            // and buttons, not by the count.
            return NUM_PAGES;
        }

    }

}
