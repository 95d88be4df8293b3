/*
 * Signs in through the web service stub, which starts the product image download service. The run
 * helper runs that service, and the test checks the file written for product 101 under the app's
 * files directory. The details screen for that product is then built; its picture pager must hold
 * one page, and because that page's image loads asynchronously, the test polls for the drawable.
 */
package com.dravedex.sfa1.Product;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.dravedex.sales.R;
import com.dravedex.sfa1.Synchronization.WebServiceRule;
import com.dravedex.sfa1.Synchronization.WebServiceRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The download sync fetches the product pictures the web service holds, and the product's details show them. */
@RunWith(RobolectricTestRunner.class)
public class ProductImagesTest {
    @Rule
    public WebServiceRule service = new WebServiceRule();

    @Test
    public void aProductPictureIsDownloadedAndShown() throws Exception {
        service.start();
        WebServiceRun.signIn("anna@example.com", "anna123", "2468");
        assertNotNull(WebServiceRun.runStarted(ProductImageDownloadService.class));
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "products/p101.png");
        assertTrue(picture.length() > 0);

        ActivityProductDetails details = Robolectric.buildActivity(ActivityProductDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityProductDetails.class).putExtra("ProductID", 101)).setup().get();
        ViewPager pictures = (ViewPager) details.findViewById(R.id.vpagerProductImages);
        assertEquals(1, pictures.getAdapter().getCount());
        ImageView shown = (ImageView) pictures.findViewById(R.id.ivProductImage);
        // Up to 100 rounds of 50 ms, about 5 seconds, each idling the main looper so a loader's
        // posted result can reach the view.
        for (int i = 0; i < 100 && shown.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(shown.getDrawable());
    }
}
