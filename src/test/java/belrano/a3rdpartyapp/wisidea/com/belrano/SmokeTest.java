package belrano.a3rdpartyapp.wisidea.com.belrano;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import belrano.a3rdpartyapp.wisidea.com.belrano.activity.ActvMainActivity;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmHelper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        RealmHelper.getInstance().addCurtain("Kitchen", "127.0.0.1", 5000);
        ActvMainActivity a = Robolectric.setupActivity(ActvMainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView l = a.findViewById(R.id.CurtainResourceList);
        assertEquals(1, l.getAdapter().getCount());
    }
}
