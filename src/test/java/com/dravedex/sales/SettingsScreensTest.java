/*
 * Opens the settings screen directly and uses open() to follow a labelled button into a
 * sub-screen. It then checks what that sub-screen saves by reading it back through a new
 * DatabaseHelper. The Bluetooth tests set up the shadow adapter (enabled state, a paired device)
 * before the printer screen is built, because the screen reads the adapter when it opens. open()
 * is also used by the main-menu and notification tests.
 */
package com.dravedex.sales;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings menu (opened as the login screen's options menu opens it) and its two screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * The settings screens and the read-back DatabaseHelper are built on this context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    /** Clicks the button with the given label and starts the screen it asks for. */
    static <T extends Activity> T open(Activity from, int label, Class<T> expected) {
        // Unlike MainMenuTest.entry, this also builds and resumes the started screen from the
        // captured Intent.
        Screens.click(from, from.getString(label));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the captured Intent keeps any extras the caller set.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private void confirmDialog(Activity screen) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    private ActivitySettingsMain settings() {
        return Robolectric.buildActivity(ActivitySettingsMain.class, new Intent(app, ActivitySettingsMain.class)).setup().get();
    }

    @Test
    public void webServiceSettingsAreStoredWhereTheSyncReadsThem() {
        ActivitySettingsWebService screen = open(settings(), R.string.settings_webservice, ActivitySettingsWebService.class);
        ((EditText) screen.findViewById(R.id.etWebService)).setText("https://127.0.0.1/");
        ((EditText) screen.findViewById(R.id.etHttpPort)).setText("8080");
        ((EditText) screen.findViewById(R.id.etHttpsPort)).setText("8443");
        // Saving opens a confirmation dialog; confirmDialog accepts it and checks the screen
        // closes.
        Screens.click(screen, screen.getString(R.string.settings_save));
        confirmDialog(screen);

        // A new helper on the application context reads back what the screen stored.
        DatabaseHelper db = new DatabaseHelper(app);
        assertEquals("https://127.0.0.1/", db.getWebServiceUrl());
        // The ports are typed as text but read back as ints.
        assertEquals(8080, db.getHttpSetting());
        assertEquals(8443, db.getHttpsSetting());
    }

    @Test
    public void aTappedPairedPrinterBecomesTheReceiptPrinter() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice printer = bt.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("RP4");
        // The printer must be paired before the screen opens, so its list has exactly one row.
        shadowOf(bt).setBondedDevices(Collections.singleton(printer));

        ActivitySettingsPrinter screen = open(settings(), R.string.settings_printer, ActivitySettingsPrinter.class);
        ListView list = (ListView) screen.findViewById(R.id.lvBTPrinters);
        // Tapping row 0, the only paired device, makes it the receipt printer.
        shadowOf(list).performItemClick(0);

        // The saved form is the name, " | ", then the address; the screen shows the same string as
        // the default printer.
        assertEquals("RP4 | 00:11:22:33:44:55", new DatabaseHelper(app).getBtPrinter());
        assertEquals("RP4 | 00:11:22:33:44:55", ((TextView) screen.findViewById(R.id.txtDefaultBTPrinter)).getText().toString());
    }

    @Test
    public void withBluetoothOffThePrinterSettingsSayItAndClose() {
        // With Bluetooth off, the screen shows the not-enabled message in a dialog, and confirming
        // it closes the screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivitySettingsPrinter screen = open(settings(), R.string.settings_printer, ActivitySettingsPrinter.class);
        assertEquals(app.getString(R.string.bt_not_enabled),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirmDialog(screen);
    }
}
