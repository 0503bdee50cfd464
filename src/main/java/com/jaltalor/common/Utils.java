/*
 * Static helpers around one stored Application. init stores it, getApp returns it, and
 * getAppVersionName and getPackageName read the field directly, so init must run before any of
 * them. The other helpers stand alone: date formatting, end of the current day, JSON parsing with
 * Gson, dp and sp to pixel conversion, bitmap scaling, rotated drawing, and degree and radian
 * conversion. Small callback interfaces and an empty lifecycle-callback base class are also nested
 * here.
 */
package com.jaltalor.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public final class Utils {
    /**
     * Null until init receives a non-null application.
     */
    private static Application sApp;

    private Utils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Init utils.
     * <p>Init it in the class of Application.</p>
     *
     * @param app application
     */
    public static void init(Application app) {
        // A null argument is logged and ignored, and any earlier value is kept.
        if (app == null) {
            Log.e("Utils", "app is null.");
            return;
        }
        if (sApp == null) {
            sApp = app;
            return;
        }
        if (sApp.equals(app)) {
            return;
        }
        // A later call with a different Application replaces the stored one.
        sApp = app;
    }

    /**
     * Return the context of Application object.
     * Throws if init has not been called.
     *
     * @return the context of Application object
     */
    public static Application getApp() {
        if (sApp != null) return sApp;
        Objects.requireNonNull(sApp, "reflect failed.");
        return sApp;
    }

    /** 日期转换为年月日的字符串 */
    public static String formatDateStr(Date date) {
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static long getTodayEndSec() {
        Calendar targetCalendar = Calendar.getInstance();
        long tsNowMs = targetCalendar.getTimeInMillis();
        // Goes back from now to local midnight by subtracting the elapsed hours, minutes and
        // seconds, then adds 86399; e.g. at 13:20:05 it subtracts 48005 and lands on 23:59:59
        // today, in epoch seconds.
        return tsNowMs / 1000 - targetCalendar.get(Calendar.HOUR_OF_DAY)*3600
                - targetCalendar.get(Calendar.MINUTE)*60
                - targetCalendar.get(Calendar.SECOND) + 86400 - 1;
    }

    public static Object json2Object(String json, Class valueType) {
        // Null or empty input gives null without calling Gson.
        if (json == null || json.length() == 0)
            return null;
        Gson gson;
        GsonBuilder builder = new GsonBuilder();
        // JSON keys such as user_name fill Java fields such as userName.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);// 指定从驼峰命名法转下划线
        gson = builder.create();
        return gson.fromJson(json, valueType);
    }

    public static Object json2Object2(String json, Class valueType) {
        if (json == null || json.length() == 0)
            return null;
        Gson gson;
        GsonBuilder builder = new GsonBuilder();
        // Default naming, so JSON keys must match the Java field names exactly.
        gson = builder.create();
        return gson.fromJson(json, valueType);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font size setting.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获取缩放图片
     */
    public static Bitmap getBitmap(Bitmap bm, int width, int height) {
        int oldWidth = bm.getWidth();
        int oldHeight = bm.getHeight();
        Matrix matrix = new Matrix();
        // Draws bm onto a new bitmap of the same size and config; the scaled result is built from
        // this copy, not from bm.
        Bitmap resizeBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
        Canvas canvas = new Canvas(resizeBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bm, new Matrix(), paint);

        float widthScale = (float) width / oldWidth;
        float heightScale = (float) height / oldHeight;
        // The smaller ratio keeps the aspect ratio and fits inside the target; e.g. 400×200 into
        // 100×100 gives min(0.25, 0.5) = 0.25, so the result is 100×50.
        float scaleNum = Math.min(widthScale, heightScale);
        matrix.postScale(scaleNum, scaleNum);
        Bitmap newBm = Bitmap.createBitmap(resizeBitmap, 0, 0, oldWidth, oldHeight, matrix, true);
        // The copy is recycled only when createBitmap returned a different bitmap and bm is not
        // recycled; bm itself is never recycled here.
        if (!resizeBitmap.equals(newBm) && !bm.isRecycled()) {
            resizeBitmap.recycle();
        }
        return newBm;
    }

    public static Bitmap readBitmapById(Context context, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inInputShareable = true;
        options.inPurgeable = true;
        // Decodes the raw resource at full size as ARGB_8888, then getBitmap scales it to fit
        // width×height; a failure to close the stream is only printed.
        InputStream stream = context.getResources().openRawResource(resId);
        Bitmap bm = BitmapFactory.decodeStream(stream, null, options);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getBitmap(bm, width, height);
    }

    /**
     * 旋转方式绘制bitmap
     *
     * @param degrees 旋转角度
     */
    public static void drawRotateBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float degrees, float x, float y) {
        Matrix matrix = new Matrix();
        int originX = bitmap.getWidth() / 2;
        int originY = bitmap.getHeight() / 2;
        // Rotates about the bitmap's centre: the centre is moved to the origin, rotated, then
        // moved back so the unrotated top-left sits at (x, y); e.g. a 100×50 bitmap drawn at (10,
        // 20) keeps its centre at (60, 45).
        matrix.postTranslate(-originX, -originY);
        matrix.postRotate(degrees);
        matrix.postTranslate(x + originX, y + originY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public static String getAppVersionName() {
        // Stays "" if the package lookup throws.
        String versionName = "";
        PackageManager packageManager = sApp.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(sApp.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getPackageName() {
        return sApp.getPackageName();
    }

    /**
     * 角度转弧度
     */
    public static double change(double angle) {
        // e.g. 90 gives π/2.
        return angle * Math.PI / 180;
    }

    /**
     * 弧度转角度
     */
    public static double changeAngle(double radian) {
        // e.g. π gives 180.
        return radian * 180 / Math.PI;
    }

    /**
     * 程序状态改变的监听接口
     */
    public interface OnAppStatusChangedListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }

    /**
     * activity回调．Activity生命周期的监听
     */
    public static class ActivityLifecycleCallbacks {

        /**
         * Every method is empty, so a subclass overrides only the events it needs.
         */
        public void onActivityCreated(Activity activity) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * 回调无参数
     */
    public interface Supplier<T> {
        T get();
    }

    /**
     * 回调有一个参数
     */
    public interface Consumer<T> {
        void accept(T t);
    }

    public interface Func1<Ret, Par> {
        /**
         * The return type comes first among the type parameters, then the parameter type.
         */
        Ret call(Par p);
    }
}
