/*
 * Provides pixel sizes and file paths through a process-wide singleton over the application
 * context. getPhotoFile creates the camera target and remembers its path, getUri turns that file
 * into a Uri another app may write to, and getFilePath reads the remembered path back later.
 * generateEditImageFile is static and needs no instance.
 */
package com.mellarix.pickphotoview.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen sizes and the files the picker writes: the camera's photo (in DCIM/Camera) and the output
 * file of the image editor.
 */
public class PickUtils {

    private static PickUtils instance;

    private final Context context;
    private String filePath;

    private PickUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PickUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PickUtils(context);
        }
        return instance;
    }

    public int dp2px(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 2 dp at density 2.75 is 5.5 + 0.5 = 6 px.
        return (int) (dp * scale + 0.5f);
    }

    public int getWidthPixels() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Full display width in px, which the grid uses as its own width.
        return metrics.widthPixels;
    }

    /**
     * A new file name in the camera folder, e.g. DCIM/Camera/IMG_20190101_120000.jpg. The path is
     * kept so getFilePath() can give it back when the camera returns no data.
     */
    public File getPhotoFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Creates the folder on first use so the camera can write into it.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        // Overwritten on each call, so getFilePath always gives the most recent camera file.
        filePath = file.getAbsolutePath();
        return file;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * From Android 7 a file Uri may not leave the app, so the file goes through the app's
     * FileProvider ("<package>.provider", where the camera folder is named "pick_camera"); without
     * such a provider the plain file Uri is used.
     */
    public Uri getUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            } catch (Exception e) {
                return Uri.fromFile(file);
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Path for the image editor's output, in the app's pictures folder.
     */
    public static String generateEditImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Without external storage the directory is null, and the internal files folder is used
        // instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = "edit_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name).getAbsolutePath();
    }
}
