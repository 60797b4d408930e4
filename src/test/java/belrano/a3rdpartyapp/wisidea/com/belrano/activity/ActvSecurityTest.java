/*
 * Robolectric tests that a password set on ActvSecurity guards curtain editing and export. press
 * types into the screen's password field and clicks a button, setPassword does that on a throwaway
 * ActvSecurity, and answer fills in whichever password dialog was shown last. Each action is
 * followed by idle() before an assertion reads the resulting toast or dialog text. A password set
 * on one activity instance is expected to hold in ActvMainActivity and ActvExport, so it must be
 * kept beyond the activity that set it.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import belrano.a3rdpartyapp.wisidea.com.belrano.AppTest;
import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmHelper;

public class ActvSecurityTest extends AppTest {

    /**
     * The text is set before the click, because the button's handler reads the field when it runs.
     */
    private static void press(ActvSecurity screen, String password, int button) {
        ((EditText) screen.findViewById(R.id.EditTextPassword)).setText(password);
        screen.findViewById(button).performClick();
        idle();
    }

    /**
     * Package-visible so other tests can preset a password; the ActvSecurity it creates is
     * discarded, so only stored state carries the password on.
     */
    static void setPassword(String password) {
        press(Robolectric.setupActivity(ActvSecurity.class), password, R.id.ButtonDefinePassword);
    }

    /** Types into the password dialog shown last and confirms. */
    private static void answer(String password) {
        // Relies on the password prompt being the most recently shown dialog; any other dialog
        // shown after it would be filled in instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.EditTextPassword)).setText(password);
        dialog.findViewById(R.id.ButtonReleaseAccess).performClick();
        idle();
    }

    @Test
    public void aPasswordIsSetOnceAndRemovedOnlyWithItself() {
        ActvSecurity screen = Robolectric.setupActivity(ActvSecurity.class);
        // Three characters are refused and four accepted, which places the shortest accepted
        // password at four characters.
        press(screen, "abc", R.id.ButtonDefinePassword);
        assertEquals(screen.getString(R.string.dialog_invalid_password), dialogText(android.R.id.message));
        press(screen, "abcd", R.id.ButtonDefinePassword);
        assertEquals(screen.getString(R.string.password_added), ShadowToast.getTextOfLatestToast());
        // While a password exists, defining another is refused, whatever text is typed.
        press(screen, "wxyz", R.id.ButtonDefinePassword);
        assertEquals(screen.getString(R.string.dialog_existing_password), dialogText(android.R.id.message));
        // Removal compares the typed text with the stored password; "wxyz" does not match "abcd",
        // so nothing is removed.
        press(screen, "wxyz", R.id.ButtonRemovePassword);
        assertEquals(screen.getString(R.string.dialog_invalid_password), dialogText(android.R.id.message));
        press(screen, "abcd", R.id.ButtonRemovePassword);
        assertEquals(screen.getString(R.string.password_removed), ShadowToast.getTextOfLatestToast());
        // After the removal the screen again accepts a new password, so it no longer counts one as
        // set.
        press(screen, "wxyz", R.id.ButtonDefinePassword);
        assertEquals(screen.getString(R.string.password_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editingNeedsThePassword() {
        // One curtain gives the list a row at index 0 to tap.
        RealmHelper.getInstance().addCurtain("Kitchen", "127.0.0.1", 5000);
        setPassword("abcd");
        ActvMainActivity main = Robolectric.setupActivity(ActvMainActivity.class);
        // Lets pending work run before the list's first row is read.
        idle();
        ((ListView) main.findViewById(R.id.CurtainResourceList)).getChildAt(0).findViewById(R.id.CurtainSettingsBtn).performClick();
        // With a password set, tapping settings opens a prompt instead of starting an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        answer("wrong");
        assertEquals(main.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        answer("abcd");
        // Only the right password lets the tap go on to start ActvAddCurtain.
        assertEquals(ActvAddCurtain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportNeedsThePassword() {
        setPassword("abcd");
        ActvExport export = Robolectric.setupActivity(ActvExport.class);
        // Export also asks for the password before it does anything.
        export.findViewById(R.id.ButtonExport).performClick();
        idle();
        answer("wrong");
        assertEquals(export.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
        answer("abcd");
        // Once the password is accepted, export goes on to ask which resource to use.
        assertEquals(export.getString(R.string.dialog_select_resource), dialogText(android.R.id.message));
    }
}
