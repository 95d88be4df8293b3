package com.dravedex.sales;

import android.content.Intent;

import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** The main menu, opened as the login screen opens it after a login; each entry starts its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    private ActivityMainMenu menu() {
        return Robolectric.buildActivity(ActivityMainMenu.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMainMenu.class)).setup().get();
    }

    @Test
    public void eachEntryStartsItsScreen() {
        ActivityMainMenu menu = menu();
        SettingsScreensTest.open(menu, R.string.menu_settings, ActivitySettingsMain.class);
        SettingsScreensTest.open(menu, R.string.menu_web_report, com.dravedex.sfa1.Report.ActivityReport.class);
        SettingsScreensTest.open(menu, R.string.title_products, com.dravedex.sfa1.Product.ActivityProductList.class);

        Screens.click(menu, menu.getString(R.string.menu_exit));
        assertTrue(menu.isFinishing());
    }
}
