package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import belrano.a3rdpartyapp.wisidea.com.belrano.AppTest;
import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmHelper;
import device.CurtainDevice;

public class ActvMainActivityTest extends AppTest {

    private ActvMainActivity start() {
        ActvMainActivity main = Robolectric.setupActivity(ActvMainActivity.class);
        // idle() lets the list fill before tests read its rows.
        idle();
        return main;
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.CurtainNameText)).getText().toString();
    }

    @Test
    public void mainScreenListsGroupsThenCurtains() {
        RealmHelper.getInstance().addCurtain("Kitchen", "127.0.0.1", 5000);
        RealmHelper.getInstance().addCurtain("Bedroom", "127.0.0.1", 5001);
        RealmHelper.getInstance().addGroup("Upstairs");
        ListView list = start().findViewById(R.id.CurtainResourceList);
        // The group comes first; the two curtains then appear as Bedroom before Kitchen, not in
        // the order they were added.
        assertEquals(3, list.getChildCount());
        assertEquals("Upstairs", name(list, 0));
        assertEquals("Bedroom", name(list, 1));
        assertEquals("Kitchen", name(list, 2));
    }

    @Test
    public void sideMenuOpensAndEachEntryOpensItsScreen() {
        ActvMainActivity main = start();
        View menu = main.findViewById(R.id.RelativeMenu);
        // While closed, the menu is translated left, off screen.
        float closed = menu.getTranslationX();
        assertTrue(closed < 0);
        click(main.getWindow().getDecorView(), R.id.DrawerButton);
        // Advancing the looper clock by a second lets the slide animation finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, menu.getTranslationX(), 0.01);
        click(main.getWindow().getDecorView(), R.id.DrawerButtonClose);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(closed, menu.getTranslationX(), 0.01);

        ListView entries = main.findViewById(R.id.lvMenu);
        // Menu entries, top to bottom, and the screen each one starts.
        Class<?>[] screens = { ActvAddGroup.class, ActvAddCurtain.class, ActvImport.class, ActvExport.class, ActvSecurity.class };
        for (int i = 0; i < screens.length; i++) {
            shadowOf(entries).performItemClick(i);
            // Each call takes the next started intent, so every click is checked against its own
            // screen.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void positionCommandsReachTheCurtainAndEveryMemberOfAGroup() throws IOException {
        CurtainDevice one = startDevice();
        CurtainDevice two = startDevice();
        RealmHelper.getInstance().addCurtain("One", "127.0.0.1", one.getPort());
        long twoId = RealmHelper.getInstance().addCurtain("Two", "127.0.0.1", two.getPort());
        long group = RealmHelper.getInstance().addGroup("Both");
        // Curtain id 1 is One, the first curtain stored in the empty store.
        RealmHelper.getInstance().addCurtainGroupMap(group, 1);
        RealmHelper.getInstance().addCurtainGroupMap(group, twoId);
        ActvMainActivity main = start();
        ListView list = main.findViewById(R.id.CurtainResourceList);
        View root = main.getWindow().getDecorView();

        shadowOf(list).performItemClick(1); // One
        // Open, close, 25, 50 and 75 each send one letter followed by a carriage return: c, o, 3,
        // 2 and 1.
        int[] buttons = { R.id.ButtonCurtainOpen, R.id.ButtonCurtainClose, R.id.ButtonCurtain25, R.id.ButtonCurtain50, R.id.ButtonCurtain75 };
        String expected = "";
        for (int i = 0; i < buttons.length; i++) {
            click(root, buttons[i]);
            // The device's received log keeps growing, so the expected text grows by one command
            // per button.
            expected += "co321".charAt(i) + "\r";
            final String sent = expected;
            waitFor(() -> one.received.toString().equals(sent));
        }
        // The last command, 75, leaves the device at position 75.
        assertEquals(75, one.position);

        shadowOf(list).performItemClick(0); // Both
        for (int i = 0; i < buttons.length; i++) {
            click(root, buttons[i]);
            // Each group click adds two bytes on each member; One already holds 10 bytes from the
            // single-curtain clicks.
            final int sent = 2 * (i + 1);
            waitFor(() -> one.received.length() >= 10 + sent && two.received.length() >= sent);
        }
        // Past those first 10 bytes, both members received the same command sequence.
        assertEquals(one.received.substring(10), two.received.toString());
        assertEquals(75, two.position);
        // Each curtain's command goes through its own link: none is reported unreachable.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void holdingUpOrDownMovesTheCurtainUntilRelease() throws Exception {
        CurtainDevice curtain = startDevice();
        RealmHelper.getInstance().addCurtain("One", "127.0.0.1", curtain.getPort());
        ActvMainActivity main = start();
        shadowOf((ListView) main.findViewById(R.id.CurtainResourceList)).performItemClick(0);
        View up = main.findViewById(R.id.ButtonCurtainUp);

        // The press sends 'u' and keeps the curtain moving until the release sends a carriage
        // return.
        touch(up, MotionEvent.ACTION_DOWN);
        waitFor(() -> curtain.received.toString().equals("u"));
        Thread.sleep(300);
        touch(up, MotionEvent.ACTION_UP);
        waitFor(() -> curtain.received.toString().equals("u\r"));
        assertTrue(curtain.position > 0);

        // A quick tap: the release still follows the press and stops the curtain.
        View down = main.findViewById(R.id.ButtonCurtainDown);
        // Even an immediate release is sent after the press: 'd' and then the carriage return.
        touch(down, MotionEvent.ACTION_DOWN);
        touch(down, MotionEvent.ACTION_UP);
        waitFor(() -> curtain.received.toString().equals("u\rd\r"));
    }

    @Test
    public void holdingUpOnAGroupMovesEveryMember() throws Exception {
        CurtainDevice one = startDevice();
        CurtainDevice two = startDevice();
        long group = RealmHelper.getInstance().addGroup("Both");
        RealmHelper.getInstance().addCurtainGroupMap(group, RealmHelper.getInstance().addCurtain("One", "127.0.0.1", one.getPort()));
        RealmHelper.getInstance().addCurtainGroupMap(group, RealmHelper.getInstance().addCurtain("Two", "127.0.0.1", two.getPort()));
        ActvMainActivity main = start();
        shadowOf((ListView) main.findViewById(R.id.CurtainResourceList)).performItemClick(0);
        View up = main.findViewById(R.id.ButtonCurtainUp);

        // The press reaches both members before either release is sent.
        touch(up, MotionEvent.ACTION_DOWN);
        waitFor(() -> one.received.toString().equals("u") && two.received.toString().equals("u"));
        touch(up, MotionEvent.ACTION_UP);
        waitFor(() -> one.received.toString().equals("u\r") && two.received.toString().equals("u\r"));
    }

    @Test
    public void aCurtainWithNothingListeningIsNamedInTheErrorDialog() throws IOException {
        // The port was just freed, so the command fails, and the dialog's title names the curtain
        // Hall.
        int port = nothingListening();
        RealmHelper.getInstance().addCurtain("Hall", "127.0.0.1", port);
        ActvMainActivity main = start();
        shadowOf((ListView) main.findViewById(R.id.CurtainResourceList)).performItemClick(0);
        click(main.getWindow().getDecorView(), R.id.ButtonCurtainOpen);
        waitFor(() -> "Hall".equals(dialogText(android.support.v7.appcompat.R.id.alertTitle)));
        assertEquals(main.getString(R.string.dialog_conectivity_error), dialogText(android.R.id.message));
    }
}
