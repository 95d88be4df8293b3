/*
 * Writes two PNG pictures, 10 and 20 pixels wide, records both as pictures of expense EX1, and
 * opens the enlarge screen at position 1. The shown bitmap's width tells which file was loaded.
 */
package com.dravedex.sales.Classes;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sfa1.FreshDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/** A tapped gallery picture opens full size (here from an expense's pictures). */
@RunWith(RobolectricTestRunner.class)
public class ActivityImgEnlargeTest {

    @After
    public void close() throws Exception {
        FreshDatabase.drop();
    }

    @Test
    public void showsTheTappedPictureOfTheRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File[] files = {new File(app.getFilesDir(), "a.png"), new File(app.getFilesDir(), "b.png")};
        for (int i = 0; i < files.length; i++) {
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                // Pass 0 writes a 10-pixel-wide picture and pass 1 a 20-pixel-wide one, so width
                // alone tells the files apart.
                Bitmap.createBitmap(10 + i * 10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            new DatabaseHelper(app).database.execSQL("INSERT INTO expenseimages (expenseno, imgpath) VALUES (?, ?)",
                    new Object[]{"EX1", files[i].getAbsolutePath()});
        }
        Intent intent = new Intent(app, ActivityImgEnlarge.class)
                .putExtra("position", 1).putExtra("NO", "EX1").putExtra("Activity", 1);
        ActivityImgEnlarge screen = Robolectric.buildActivity(ActivityImgEnlarge.class, intent).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgEnlarge)).getDrawable();
        // Position 1 is the second picture recorded for EX1, so a width of 20 shows the screen
        // picked that file and not the first.
        assertEquals(20, shown.getBitmap().getWidth());
    }
}
