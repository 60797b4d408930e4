/*
 * Drives the calibration screen against a CurtainDevice listening on a loopback port. A test
 * reaches the screen as a user would: it stores the curtain, opens its editor from the main
 * screen, presses Settings, Presets or Reset, and builds the activity from the intent that was
 * started. It then waits on the device's recorded state (config mode, current parameter, levels,
 * direction, limits and presets) and on the pages of the ViewPager. Page index i belongs to
 * parameter i + 1, for example page 4 to parameter 5. waitFor pumps the main looper while the
 * device thread and the screen's background work exchange bytes.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import belrano.a3rdpartyapp.wisidea.com.belrano.AppTest;
import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmHelper;
import device.CurtainDevice;

public class ActvCalibrateTest extends AppTest {

    private CurtainDevice curtain;
    /**
     * Kept so tests can drive the screen's lifecycle, for example stopping and restarting it.
     */
    private ActivityController<ActvCalibrate> controller;
    private ActvCalibrate screen;

    /** Edit curtain, then the Settings, Presets or Reset button, as a user goes. */
    private ActvAddCurtain editScreen(int port) {
        // The only stored curtain, so it is row 0 on the main screen and its editor opens from
        // there.
        RealmHelper.getInstance().addCurtain("Kitchen", "127.0.0.1", port);
        return ActvAddCurtainTest.open(ActvAddGroupTest.editIntent(0));
    }

    private void start(int button) throws IOException {
        curtain = startDevice();
        ActvAddCurtain edit = editScreen(curtain.getPort());
        edit.findViewById(button).performClick();
        // The button only records the calibration intent; building the activity from it here gives
        // the test its controller.
        Intent it = shadowOf(edit).getNextStartedActivity();
        controller = Robolectric.buildActivity(ActvCalibrate.class, it).setup();
        screen = controller.get();
    }

    private View page(int index) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // Pages are fragments taken from the adapter, and getView returns the layout each fragment
        // has inflated.
        return ((ActvCalibrate.ViewPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private String count(int page) {
        return ((TextView) page(page).findViewById(R.id.TextViewCount)).getText().toString();
    }

    private void next() {
        // Next advances to the following page; idle() runs the work posted for the page change.
        screen.findViewById(R.id.ButtonNext).performClick();
        idle();
    }

    /** Holds the button until the curtain has moved for a while. */
    private void hold(View button, char command) throws InterruptedException {
        // The press must reach the device before the release. The wait sees the command as its
        // last received byte, and 200 ms of movement follow before the finger lifts.
        touch(button, MotionEvent.ACTION_DOWN);
        waitFor(() -> curtain.received.toString().endsWith(String.valueOf(command)));
        Thread.sleep(200);
        touch(button, MotionEvent.ACTION_UP);
    }

    /** Waits until the screen has stepped the curtain to the parameter and loaded its page. */
    private void onParameter(int param) {
        // cfgModeCurr is the screen's current parameter. The device must also be in config mode
        // and on that same parameter.
        waitFor(() -> screen.cfgModeCurr == param);
        assertTrue(curtain.configMode);
        assertEquals(param, curtain.param);
    }

    private void leaves() {
        // Leaving takes the device out of config mode first, and then the screen finishes.
        waitFor(() -> !curtain.configMode);
        waitFor(screen::isFinishing);
    }

    @Test
    public void calibrationSetsLevelsDirectionAndLimits() throws Exception {
        start(R.id.ButtonSettingsCurtain);
        // The count of page 0 shows the device's level for parameter 1, which starts at 3 here.
        waitFor(() -> curtain.configMode && "3".equals(count(0)));

        // Plus raises level 1 from 3 to 4 on the device as well as on screen.
        page(0).findViewById(R.id.ButtonPlus).performClick();
        waitFor(() -> "4".equals(count(0)));
        assertEquals(4, curtain.levels[1]);

        next();
        onParameter(2);
        waitFor(() -> "3".equals(count(1)));
        // Less lowers level 2 from 3 to 2.
        page(1).findViewById(R.id.ButtonLess).performClick();
        waitFor(() -> "2".equals(count(1)));
        assertEquals(2, curtain.levels[2]);

        next();
        // The direction page marks the direction the device answered by giving its layout the
        // accent color; here that is the clockwise one.
        int accent = screen.getResources().getColor(R.color.colorAccent);
        waitFor(() -> page(2).findViewById(R.id.LayoutClockwise).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) page(2).findViewById(R.id.LayoutClockwise).getBackground()).getColor() == accent);
        assertEquals(3, curtain.param);
        page(2).findViewById(R.id.ButtonCounterClockwise).performClick();
        // Choosing counter-clockwise stores 'h' on the device.
        waitFor(() -> curtain.direction == 'h');

        next();
        onParameter(4);
        // Holding down and then up sets the travel limits: the upper limit becomes positive while
        // the lower stays 0.
        hold(page(3).findViewById(R.id.ButtonDown), 'd');
        hold(page(3).findViewById(R.id.ButtonUp), 'u');
        waitFor(() -> curtain.upper > 0);
        assertEquals(0, curtain.lower);

        next();
        leaves();
    }

    @Test
    public void presetsAreSetAfterTheCurtainIsClosed() throws Exception {
        start(R.id.ButtonPresetsCurtain);
        // Presets first close the curtain, shown as an 'o' received, and ask the user to wait
        // without entering config mode yet.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && screen.getString(R.string.need_close).equals(dialogText(android.R.id.message)));
        assertFalse(curtain.configMode);
        assertTrue(curtain.received.toString().contains("o"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button enters config mode straight at parameter 5, whose page is index 4.
        onParameter(5);
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());

        hold(page(4).findViewById(R.id.ButtonUp), 'u');
        waitFor(() -> curtain.presets[5] > 0);
        next();
        onParameter(6);
        hold(page(5).findViewById(R.id.ButtonDown), 'd');
        waitFor(() -> curtain.presets[6] >= 0);
        // Preset 6 is set by moving down from preset 5, so it ends lower.
        assertTrue(curtain.presets[6] < curtain.presets[5]);
        next();
        onParameter(7);
        // Parameter 7 is passed over unchanged, and the next Next leaves calibration.
        next();
        leaves();
    }

    @Test
    public void resetAsksThenResetsTheCurtain() throws Exception {
        start(R.id.ButtonResetCurtain);
        // The level is changed directly on the device so that the reset has something to restore.
        curtain.levels[1] = 7;
        onParameter(8);
        page(7).findViewById(R.id.ButtonReset).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog resets the device, and level 1 returns to its starting value of 3.
        waitFor(() -> curtain.levels[1] == 3);
        next();
        leaves();
    }

    @Test
    public void twoQuickPageChangesLeaveTheCurtainOnTheLastPagesParameter() throws Exception {
        start(R.id.ButtonSettingsCurtain);
        waitFor(() -> "3".equals(count(0)));
        // The first Next is not followed by idle(), so both page changes are queued together
        // before the screen processes them.
        screen.findViewById(R.id.ButtonNext).performClick();
        next();
        onParameter(3);
        // Any delayed resend from the step to parameter 2 must not move the device back once it
        // has reached parameter 3.
        Thread.sleep(2500); // past the resend timer of each step
        assertEquals(3, curtain.param);
    }

    @Test
    public void aScreenResumedWhenTheCurtainIsGoneShowsTheDisconnectAlert() throws Exception {
        start(R.id.ButtonSettingsCurtain);
        waitFor(() -> "3".equals(count(0)));
        // The device is closed while the screen is stopped; on restart the screen finds it gone
        // and shows the connection-lost message.
        curtain.close();
        controller.pause().stop();
        idle();
        controller.restart();
        waitFor(() -> screen.getString(R.string.conection_lost).equals(dialogText(android.R.id.message)));
    }

    @Test
    public void settingsWithNothingListeningShowTheConnectivityError() throws IOException {
        // The port was just freed, so the connection fails; no calibration screen starts and the
        // editor shows the connectivity error.
        int port = nothingListening();
        ActvAddCurtain edit = editScreen(port);
        edit.findViewById(R.id.ButtonSettingsCurtain).performClick();
        idle();
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals(edit.getString(R.string.dialog_conectivity_error), dialogText(android.R.id.message));
    }
}
