/*
 * Exercises the group editor. create() stores curtains A, B and C and opens the editor for a new
 * group. Each long press on a row toggles that curtain's membership, and the create button saves
 * the name together with the selection. Members are read back from the curtain-group map as sets,
 * so their order does not matter. Edit tests store a group directly and reach the editor through
 * the settings button of row 0 on the main screen. The main list shows groups before curtains, so
 * that row is the group.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import belrano.a3rdpartyapp.wisidea.com.belrano.AppTest;
import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmHelper;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainResource;
import io.realm.Realm;

public class ActvAddGroupTest extends AppTest {

    /**
     * Ids of the curtains A, B and C stored by create(); tests compare group members against them.
     */
    private long a, b, c;

    private ActvAddGroup open(Intent it) {
        ActvAddGroup screen = Robolectric.buildActivity(ActvAddGroup.class, it).setup().get();
        idle();
        return screen;
    }

    private ActvAddGroup create() {
        a = RealmHelper.getInstance().addCurtain("A", "127.0.0.1", 5000);
        b = RealmHelper.getInstance().addCurtain("B", "127.0.0.1", 5001);
        c = RealmHelper.getInstance().addCurtain("C", "127.0.0.1", 5002);
        return open(new Intent(RuntimeEnvironment.getApplication(), ActvAddGroup.class).putExtra("action", "create"));
    }

    /** Opens the group from the main screen's edit button, as a user does. */
    static Intent editIntent(int row) {
        // setupActivity runs the main screen through resume, and idle() lets its list fill before
        // a row is read.
        ActvMainActivity main = Robolectric.setupActivity(ActvMainActivity.class);
        idle();
        ((ListView) main.findViewById(R.id.CurtainResourceList)).getChildAt(row).findViewById(R.id.CurtainSettingsBtn).performClick();
        // Returns the intent the button started without launching it, so the caller builds the
        // target screen from it.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void longPress(ActvAddGroup screen, int... rows) {
        // Idling first makes sure the list rows exist as children before they are long-pressed.
        idle();
        ListView list = screen.findViewById(R.id.ListCurtainNewGroup);
        for (int row : rows)
            list.getChildAt(row).performLongClick();
    }

    private static void save(ActvAddGroup screen, String name) {
        ((EditText) screen.findViewById(R.id.EditTextGroupName)).setText(name);
        screen.findViewById(R.id.ButtonCreateGroup).performClick();
        idle();
    }

    private static Set<Long> members(long group) {
        // A HashSet makes the comparison ignore the order of the map entries.
        return new HashSet<>(RealmHelper.getInstance().retrieveCurtainGroupMap(Realm.getDefaultInstance(), group));
    }

    private static CurtainResource lastGroup() {
        return RealmHelper.getInstance().retrieveLastGroupAdded(Realm.getDefaultInstance());
    }

    @Test
    public void newGroupKeepsTheLongPressedCurtains() {
        ActvAddGroup screen = create();
        // Rows 0 and 2 hold A and C, so the saved group must contain exactly those two curtains.
        longPress(screen, 0, 2);
        save(screen, "Front");
        assertTrue(screen.isFinishing());
        assertEquals("Front", lastGroup().getName());
        assertEquals(new HashSet<>(Arrays.asList(a, c)), members(lastGroup().getId()));
    }

    @Test
    public void aGroupWithoutNameIsRefused() {
        ActvAddGroup screen = create();
        // An empty name keeps the screen open and shows the fill-name message.
        save(screen, "");
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.dialog_fill_name), dialogText(android.R.id.message));
    }

    @Test
    public void clearSelectionDropsTheLongPressedCurtains() {
        ActvAddGroup screen = create();
        longPress(screen, 0, 1);
        // On a new group this button clears the long-pressed selection, so only C, pressed after
        // it, is saved.
        screen.findViewById(R.id.ButtonRemoveGroup).performClick();
        longPress(screen, 2);
        save(screen, "Only C");
        assertEquals(new HashSet<>(Arrays.asList(c)), members(lastGroup().getId()));
    }

    private long storedFrontGroupOfAAndB() {
        // create() is used only to store A, B and C; its screen is finished without saving a
        // group.
        create().finish();
        // The group is written straight to the store with A and B as members, bypassing the
        // editor.
        long group = RealmHelper.getInstance().addGroup("Front");
        RealmHelper.getInstance().addCurtainGroupMap(group, a);
        RealmHelper.getInstance().addCurtainGroupMap(group, b);
        return group;
    }

    @Test
    public void editingAGroupRenamesItAndChangesItsMembers() {
        long group = storedFrontGroupOfAAndB();
        // The edit screen loads the stored name and members, so a long press on a member removes
        // it and one on a non-member adds it.
        ActvAddGroup screen = open(editIntent(0));
        assertEquals("Front", ((EditText) screen.findViewById(R.id.EditTextGroupName)).getText().toString());
        longPress(screen, 1, 2); // B out, C in
        save(screen, "Back");
        assertEquals("Back", RealmHelper.getInstance().retrieveCurtainResourceById(group).getName());
        assertEquals(new HashSet<>(Arrays.asList(a, c)), members(group));
    }

    @Test
    public void anEditedGroupLeftAndResumedSavesTheMembersShown() {
        long group = storedFrontGroupOfAAndB();
        ActivityController<ActvAddGroup> edit = Robolectric.buildActivity(ActvAddGroup.class, editIntent(0)).setup();
        // The full pause, stop, restart and resume cycle must keep the loaded members: one press
        // on B then leaves only A, with no duplicated or reloaded selection.
        edit.pause().stop().restart().resume();
        longPress(edit.get(), 1); // B out
        save(edit.get(), "Front");
        assertEquals(new HashSet<>(Arrays.asList(a)), members(group));
    }

    @Test
    public void removingAGroupKeepsItsCurtains() {
        create().finish();
        long group = RealmHelper.getInstance().addGroup("Front");
        RealmHelper.getInstance().addCurtainGroupMap(group, a);
        ActvAddGroup screen = open(editIntent(0));
        // Remove on an edit screen deletes the group and finishes at once.
        screen.findViewById(R.id.ButtonRemoveGroup).performClick();
        assertTrue(screen.isFinishing());
        assertNull(RealmHelper.getInstance().retrieveCurtainResourceById(group));
        // The group's map entries go with the group, while all three curtains stay stored.
        assertTrue(members(group).isEmpty());
        assertEquals(3, RealmHelper.getInstance().retrieveCurtainResourceList().size());
    }
}
