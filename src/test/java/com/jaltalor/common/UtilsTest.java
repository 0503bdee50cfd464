/*
 * Checks the Utils helpers. It covers JSON parsing, where json2Object maps snake_case keys onto
 * camelCase fields and json2Object2 needs exact names, date formatting, end-of-today seconds and
 * degree/radian conversion. It also covers dp and sp rounding at xhdpi, bitmap scaling and
 * rotation with native graphics, and the app's version and package name.
 */
package com.jaltalor.common;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jaltalor.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

import ad.mi.R;

/**
 * Native graphics mode makes pixel reads reflect real drawing, which the rotation check depends
 * on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest extends AppTestBase {
    public static class User {
        String userId;
    }

    @Test
    public void json2ObjectReadsSnakeCaseAndJson2Object2ReadsExactNames() {
        assertEquals("u1", ((User) Utils.json2Object("{\"user_id\":\"u1\"}", User.class)).userId);
        assertNull(((User) Utils.json2Object("{\"userId\":\"u1\"}", User.class)).userId);
        assertEquals("u2", ((User) Utils.json2Object2("{\"userId\":\"u2\"}", User.class)).userId);
        assertNull(((User) Utils.json2Object2("{\"user_id\":\"u2\"}", User.class)).userId);
        // An empty JSON string gives null rather than an empty object.
        assertNull(Utils.json2Object("", User.class));
    }

    @Test
    public void datesAndAngles() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.FEBRUARY, 29, 23, 59, 59);
        assertEquals("2024-02-29", Utils.formatDateStr(c.getTime()));

        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        // Only whole seconds are compared: Calendar.getInstance keeps the current milliseconds,
        // and dividing by 1000 drops them.
        assertEquals(end.getTimeInMillis() / 1000, Utils.getTodayEndSec());

        assertEquals(Math.PI, Utils.change(180), 1e-12);
        assertEquals(90, Utils.changeAngle(Math.PI / 2), 1e-12);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpAndSpRoundToWholePixels() {
        // At xhdpi the density is 2: 10.3 dp gives 20.6 and rounds to 21, while 10.2 sp gives 20.4
        // and rounds to 20 at a font scale of 1.
        assertEquals(21, Utils.dip2px(Utils.getApp(), 10.3f));
        assertEquals(20, Utils.sp2px(Utils.getApp(), 10.2f));
    }

    @Test
    public void bitmapsScaleKeepingTheirShapeAndRotateAboutTheirCentre() {
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // A 200 by 100 bitmap fitted into 100 by 100 is scaled by 0.5 on both sides, giving 100 by
        // 50.
        Bitmap scaled = Utils.getBitmap(wide, 100, 100);
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());

        // Fitted into 48 by 24, the drawable comes out 24 by 24, so the tighter bound limits both
        // sides.
        Bitmap age = Utils.readBitmapById(Utils.getApp(), R.drawable.age, 48, 24);
        assertEquals(24, age.getWidth());
        assertEquals(24, age.getHeight());

        Bitmap halves = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        halves.setPixel(1, 0, Color.BLUE);
        halves.setPixel(1, 1, Color.BLUE);
        Bitmap out = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Red left column, blue right column; after a 180 degree turn drawn with arguments 2 and
        // 1, row 1 must read blue at x 2 and red at x 3, so the halves swap.
        Utils.drawRotateBitmap(new Canvas(out), new Paint(), halves, 180, 2, 1);
        assertEquals(Color.BLUE, out.getPixel(2, 1));
        assertEquals(Color.RED, out.getPixel(3, 1));
    }

    @Test
    public void appVersionAndPackage() {
        assertEquals("1.0", Utils.getAppVersionName());
        // The package name comes from the application and differs from the R class's package,
        // ad.mi.
        assertEquals("com.zn.heliescape.mi", Utils.getPackageName());
    }
}
