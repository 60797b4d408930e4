/*
 * Drives the add and edit curtain screen under Robolectric: it opens the screen with an intent,
 * types name, host and port, presses add, then checks the stored curtain or the dialog message
 * shown. A new curtain is opened with an "action" extra of "create". An edit reuses the intent
 * that the main screen starts for its first row, so the fields come prefilled from the store. The
 * expected id 1 in the first test relies on the store being empty when a test starts.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import belrano.a3rdpartyapp.wisidea.com.belrano.AppTest;
import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmHelper;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainResource;

public class ActvAddCurtainTest extends AppTest {

    static ActvAddCurtain open(Intent it) {
        // setup() takes the activity through create, start and resume; idle() then runs the work
        // posted to the main looper, so the screen is fully loaded before it is used.
        ActvAddCurtain screen = Robolectric.buildActivity(ActvAddCurtain.class, it).setup().get();
        idle();
        return screen;
    }

    static ActvAddCurtain create() {
        return open(new Intent(RuntimeEnvironment.getApplication(), ActvAddCurtain.class).putExtra("action", "create"));
    }

    static void fill(ActvAddCurtain screen, String name, String host, String port) {
        ((EditText) screen.findViewById(R.id.EditTextCurtainName)).setText(name);
        ((EditText) screen.findViewById(R.id.EditTextCurtainHost)).setText(host);
        ((EditText) screen.findViewById(R.id.EditTextCurtainPort)).setText(port);
        // The add button is pressed after all three fields are set; idle() lets any dialog or
        // finish that the press posts take effect before the assertions.
        screen.findViewById(R.id.ButtonAddCurtain).performClick();
        idle();
    }

    @Test
    public void addedCurtainIsStored() {
        ActvAddCurtain screen = create();
        fill(screen, "Kitchen", "127.0.0.1", "5000");
        assertTrue(screen.isFinishing());
        CurtainResource stored = RealmHelper.getInstance().retrieveCurtainResourceList().get(0);
        // toString joins id, a type field, name, host and port with commas; the first curtain in
        // an empty store gets id 1.
        assertEquals("1,100,Kitchen,127.0.0.1,5000", stored.toString());
    }

    @Test
    public void anEmptyFieldOrAPortOutOfRangeIsRefused() {
        ActvAddCurtain screen = create();
        fill(screen, "Kitchen", "", "5000");
        assertEquals(screen.getString(R.string.dialog_fill_all_inputs), dialogText(android.R.id.message));
        // Port 0 is refused, and 65536 is one above the largest TCP port of 65535.
        fill(screen, "Kitchen", "127.0.0.1", "0");
        assertEquals(screen.getString(R.string.dialog_invalid_port), dialogText(android.R.id.message));
        fill(screen, "Kitchen", "127.0.0.1", "65536");
        assertEquals(screen.getString(R.string.dialog_invalid_port), dialogText(android.R.id.message));
        // 99999999999 is beyond the int range, yet the screen must still answer with the
        // invalid-port message and not fail.
        fill(screen, "Kitchen", "127.0.0.1", "99999999999");
        assertEquals(screen.getString(R.string.dialog_invalid_port), dialogText(android.R.id.message));
        // None of the four refused attempts closes the screen or stores anything.
        assertFalse(screen.isFinishing());
        assertTrue(RealmHelper.getInstance().retrieveCurtainResourceList().isEmpty());
    }

    @Test
    public void editingACurtainUpdatesItAndRemoveDeletesIt() {
        // addCurtain returns the id of the new curtain, which is used below to read it back.
        long id = RealmHelper.getInstance().addCurtain("Kitchen", "127.0.0.1", 5000);
        // With one stored curtain, row 0 of the main list is this curtain, so the intent opens its
        // editor.
        Intent edit = ActvAddGroupTest.editIntent(0);
        ActvAddCurtain screen = open(edit);
        assertEquals("5000", ((EditText) screen.findViewById(R.id.EditTextCurtainPort)).getText().toString());
        fill(screen, "Hall", "localhost", "5001");
        assertTrue(screen.isFinishing());
        // The edit keeps the same id and replaces name, host and port; the size check shows no
        // second curtain was added.
        assertEquals(id + ",100,Hall,localhost,5001", RealmHelper.getInstance().retrieveCurtainResourceById(id).toString());
        assertEquals(1, RealmHelper.getInstance().retrieveCurtainResourceList().size());

        screen = open(edit);
        // Remove finishes the screen at once, with no confirmation step, and deletes the curtain.
        screen.findViewById(R.id.ButtonRemoveCurtain).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(RealmHelper.getInstance().retrieveCurtainResourceList().isEmpty());
    }

    @Test
    public void theVendorLinkOpensABrowser() {
        ActvAddCurtain screen = create();
        screen.findViewById(R.id.tvBelranoLink).performClick();
        // The link starts a view intent with an http URI instead of switching screens inside the
        // app.
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http", browse.getData().getScheme());
    }
}
