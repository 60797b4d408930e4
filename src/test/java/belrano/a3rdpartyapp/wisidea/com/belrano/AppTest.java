package belrano.a3rdpartyapp.wisidea.com.belrano;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmControl;
import device.CurtainDevice;

/**
 * Runs the app from its manifest; starts curtain stand-ins on loopback ports where a job talks to
 * a curtain.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private final List<CurtainDevice> devices = new ArrayList<>();

    protected CurtainDevice startDevice() throws IOException {
        final CurtainDevice device = new CurtainDevice(0);
        new Thread(device::serve).start();
        devices.add(device);
        return device;
    }

    /** Runs the main looper, where background threads post their results, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A loopback port that nothing listens on. */
    protected static int nothingListening() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            return closed.getLocalPort();
        }
    }

    /** Dispatches one touch event, then recycles it as the framework does. */
    protected static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The text of a view in the dialog shown last. */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @After
    public void stopDevicesAndDatabase() throws Exception {
        for (CurtainDevice device : devices)
            device.close();
        // The next test's application opens its own files directory.
        Field initialized = RealmControl.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.set(RealmControl.getInstance(), false);
    }
}
