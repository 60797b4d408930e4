/*
 * Round-trips stored curtains and groups through the export screen's QR code and the import
 * screen's scan result. export() long-presses rows by name, answers the export question, opens the
 * QR screen from the intent it started, and decodes the bitmap shown with ZXing's QRCodeReader.
 * scan() presses the read button, checks the scanner intent, and feeds a result back carrying
 * SCAN_RESULT. The tests then compare the store's toString forms, the group maps and the set of
 * entries that can still be exported.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import belrano.a3rdpartyapp.wisidea.com.belrano.AppTest;
import belrano.a3rdpartyapp.wisidea.com.belrano.R;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmHelper;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainResource;
import io.realm.Realm;

public class ActvExportImportTest extends AppTest {

    /** Long-presses the named entries on Export, answers the export question, and reads the QR code shown. */
    private static String export(int answer, String... names) throws Exception {
        ActvExport export = Robolectric.setupActivity(ActvExport.class);
        idle();
        ListView list = export.findViewById(R.id.ListViewExport);
        for (String name : names)
            for (int i = 0; i < list.getChildCount(); i++)
                if (((CurtainResource) list.getItemAtPosition(i)).getName().equals(name))
                    list.getChildAt(i).performLongClick();
        export.findViewById(R.id.ButtonExport).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        idle();
        // The QR screen is built from the intent that export started, so it shows the code
        // produced from this selection.
        ActvQRCode qr = Robolectric.buildActivity(ActvQRCode.class, shadowOf(export).getNextStartedActivity()).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ImageViewQRCode)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied into an int array for RGBLuminanceSource.
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        // The PURE_BARCODE hint suits an image that holds nothing but the code itself.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Reads a code on Import: the scanner's answer comes back as its activity result. */
    private static ActvImport scan(int result, String contents) {
        ActvImport screen = Robolectric.setupActivity(ActvImport.class);
        screen.findViewById(R.id.ButtonReadQRCode).performClick();
        Intent scanner = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        // A null contents gives a null data intent, as when the scan is cancelled.
        shadowOf(screen).receiveResult(scanner, result, contents == null ? null : new Intent().putExtra("SCAN_RESULT", contents));
        idle();
        return screen;
    }

    private static List<CurtainResource> stored() {
        return RealmHelper.getInstance().retrieveCurtainResourceList();
    }

    @Test
    public void exportedEntriesAreImportedFromTheirQrCode() throws Exception {
        long a = RealmHelper.getInstance().addCurtain("A", "127.0.0.1", 5000);
        long b = RealmHelper.getInstance().addCurtain("B", "127.0.0.1", 5001);
        long g = RealmHelper.getInstance().addGroup("G");
        RealmHelper.getInstance().addCurtainGroupMap(g, a);
        RealmHelper.getInstance().addCurtainGroupMap(g, b);
        // G and A are selected. The decoded text is a header 1,1 followed by one entry per
        // selected item, separated by the text shown in the assertion.
        String code = export(DialogInterface.BUTTON_POSITIVE, "G", "A");
        // The group entry lists its member ids 1 and 2, even though B, with id 2, was not
        // exported.
        assertEquals("1,1\\u00A71,100,A,127.0.0.1,5000\\u00A73,191,G,1,2\\u00A7", code);

        ActvImport screen = scan(Activity.RESULT_OK, code);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.toast_configs_saved), ShadowToast.getTextOfLatestToast());
        // Three originals plus the imported A and G, which get the new ids 4 and 5.
        assertEquals(5, stored().size());
        assertEquals("4,100,A,127.0.0.1,5000", RealmHelper.getInstance().retrieveCurtainResourceById(4).toString());
        assertEquals("5,191,G", RealmHelper.getInstance().retrieveCurtainResourceById(5).toString());
        // B was not exported, so the imported group holds the imported A alone.
        assertEquals(Collections.singletonList(4L), RealmHelper.getInstance().retrieveCurtainGroupMap(Realm.getDefaultInstance(), 5));
        // All five are exportable because this export was answered with yes.
        assertEquals(5, RealmHelper.getInstance().retrieveExportableCurtainResource(Realm.getDefaultInstance()).size());
    }

    @Test
    public void entriesExportedWithNoCannotBeExportedAgain() throws Exception {
        RealmHelper.getInstance().addCurtain("A", "127.0.0.1", 5000);
        String code = export(DialogInterface.BUTTON_NEGATIVE, "A");
        // A no answer puts 0 in the header's second field.
        assertTrue(code.startsWith("1,0\\u00A7"));
        scan(Activity.RESULT_OK, code);
        assertEquals(2, stored().size());
        // The copy imported from that code is not exportable again, so only the original A counts.
        assertEquals(1, RealmHelper.getInstance().retrieveExportableCurtainResource(Realm.getDefaultInstance()).size());
    }

    @Test
    public void importSkipsMalformedEntriesAndUnknownChildren() {
        // A non-numeric id, a text port, port 65536 and a missing port each drop their entry,
        // leaving only Ok. G's children are 5, which is Ok, the unknown 9 and the malformed x.
        scan(Activity.RESULT_OK, "1,1§1,100§x,100,Bad id,h,1§2,100,Port text,h,p§3,100,Far,h,65536§4,100,No port,h"
                + "§5,100,Ok,127.0.0.1,5000§6,191,G,5,9,x§");
        assertEquals(2, stored().size());
        // The stored list shows groups first; G got id 2 after Ok got id 1.
        assertEquals("2,191,G", stored().get(0).toString());
        assertEquals("1,100,Ok,127.0.0.1,5000", stored().get(1).toString());
        // Only child 5 resolves, to Ok's new id 1; the other two children are dropped.
        assertEquals(Collections.singletonList(1L), RealmHelper.getInstance().retrieveCurtainGroupMap(Realm.getDefaultInstance(), 2));
    }

    @Test
    public void aCodeOfAnotherVersionImportsNothing() {
        // Header version 2 is refused: a different-version dialog appears, nothing is stored and
        // the screen stays open.
        ActvImport screen = scan(Activity.RESULT_OK, "2,1§1,100,A,127.0.0.1,5000§");
        assertEquals(screen.getString(R.string.dialog_different_version), dialogText(android.support.v7.appcompat.R.id.alertTitle));
        assertFalse(screen.isFinishing());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void aCancelledScanImportsNothing() {
        // A cancelled scan shows a toast and imports nothing.
        ActvImport screen = scan(Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(R.string.toast_scan_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(stored().isEmpty());
    }
}
