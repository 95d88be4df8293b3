/*
 * Runs one end-to-end pass against a started web service stub: it signs in, writes one visit dated
 * today into the local database, runs the upload service, then opens two report screens from the
 * main menu. The call-note report's WebView is polled until HTML arrives, and that HTML must hold
 * a row running from the first of this month to today with a visit count of 1. The sales report's
 * WebView must load a URL on the stub's HTTPS port, and the test fetches that page itself to check
 * its heading.
 */
package com.dravedex.sfa1.Report;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.dravedex.sales.ActivityMainMenu;
import com.dravedex.sales.R;
import com.dravedex.sales.Screens;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.Synchronization.SynchronizeDataIntentService;
import com.dravedex.sfa1.Synchronization.WebServiceRule;
import com.dravedex.sfa1.Synchronization.WebServiceRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import stub.webservice.WebServiceStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report pages from the main menu: the web service's call-rate page counts the visits the app uploaded. */
@RunWith(RobolectricTestRunner.class)
public class CallRateReportTest {
    @Rule
    public WebServiceRule service = new WebServiceRule();
    private WebServiceStub stub;

    @Test
    public void theReportPagesComeFromTheWebServiceAndCountTheUploadedVisits() throws Exception {
        stub = service.start();
        WebServiceRun.signIn("anna@example.com", "anna123", "2468");
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).database;
        // A visit today, inside the period the report asks for (this month up to today), then the upload.
        LocalDate today = LocalDate.now();
        // The visit takes its route id and customer id from the first route row the sign-in
        // stored, so this insert writes nothing unless that sync left at least one route.
        db.execSQL("INSERT INTO visits (startdte, enddte, routeid, custid, userid)"
                + " SELECT ?, ?, _id, custid, 11 FROM route LIMIT 1", new Object[]{today + " 09:00:00", today + " 09:30:00"});
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(),
                SynchronizeDataIntentService.class).putExtra("singleTask", "upload"));
        // Runs the started upload so the server holds the visit before the report asks for it.
        WebServiceRun.runStarted(SynchronizeDataIntentService.class);

        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        Screens.click(menu, menu.getString(R.string.menu_callnote_report));
        ActivityCallNoteReport report = Robolectric.buildActivity(ActivityCallNoteReport.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf((WebView) report.findViewById(R.id.webview));
        // The report page arrives asynchronously, so this waits up to 200 rounds of 50 ms, about
        // 10 s, and idles the main looper each round so posted work reaches the WebView. If
        // nothing arrives, reading .data below throws.
        for (int i = 0; i < 200 && web.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        String page = web.getLastLoadDataWithBaseURL().data;
        // The cells are the period start (day 1 of this month), the period end (today), a number
        // the test leaves open, and the visit count, which must be exactly 1. (?s) lets .* span
        // line breaks in the HTML.
        assertTrue(page, page.matches("(?s).*<td>" + today.withDayOfMonth(1) + "</td><td>" + today + "</td><td>\\d+</td><td>1</td>.*"));
        // The sales report page comes from the web service address too, port included.
        Screens.click(menu, menu.getString(R.string.menu_web_report));
        ActivityReport sales = Robolectric.buildActivity(ActivityReport.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) sales.findViewById(R.id.webview)).getLastLoadedUrl();
        // The address must be the stub's host and HTTPS port, followed directly by the query
        // string.
        assertTrue(url, url.startsWith("https://127.0.0.1:" + stub.getHttpsPort() + "?userId="));
        // The shadow only records the URL and does not fetch it, so the page body is read over the
        // connection here.
        page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Sales report: Anna Lee"));
    }
}
