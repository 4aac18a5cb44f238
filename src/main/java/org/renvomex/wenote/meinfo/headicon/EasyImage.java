/*
 * Keeps all of its state in one private preferences file. That file holds the Configuration
 * settings and, between openChooser and handleActivityResult, the path and content URI of the file
 * prepared for the camera. A result is classified against that stored URI: a result without data,
 * or whose data equals it, is a capture, and any other URI is a picked picture. The camera keys
 * are cleared once a picture is handed over or lastlyTakenButCanceledPhoto is called, so a later
 * chooser starts clean. All steps are static, so the request code must not clash with another
 * request of the calling activity.
 */
package org.renvomex.wenote.meinfo.headicon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Picks a picture from the gallery, the documents or the camera through the system's intents.
 * openChooser starts one chooser with the gallery (or documents) and, if a camera app exists, a
 * camera capture into a new file of the configured folder. The caller passes its
 * onActivityResult to handleActivityResult, which gives the picture as a File of the app's own
 * storage to the callbacks (a gallery or document picture is copied there first).
 * The camera gets its target file through a FileProvider with the authority
 * "<package>.utils.fileprovider" (res/xml/utils_easyimage_paths.xml); without that provider
 * the camera's small preview bitmap is saved instead.
 * configuration(context) sets the folder name and whether photos go to the app's external files
 * directory (otherwise its cache); clearConfiguration forgets all that.
 */
public class EasyImage {

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source);

        void onImagePicked(File imageFile, ImageSource source);

        void onCanceled(ImageSource source);
    }

    /**
     * handleActivityResult ignores every other code, so the calling activity can pass all of its
     * results through it.
     */
    private static final int REQ_SOURCE_CHOOSER = 7458;
    private static final String PREFS = "org.renvomex.easyimage";
    private static final String KEY_FOLDER = "folder_name";
    private static final String KEY_APP_EXTERNAL = "app_external";
    private static final String KEY_COPY_PUBLIC = "copy_public";
    /**
     * Path and URI of the file prepared for the latest camera intent. They live in preferences,
     * not in fields, so they survive the activity being recreated while the camera app runs.
     */
    private static final String KEY_LAST_CAMERA_FILE = "last_camera_file";
    private static final String KEY_LAST_CAMERA_URI = "last_camera_uri";
    private static final String DEFAULT_FOLDER = "EasyImage";

    /** The settings of the picker, kept in the app's preferences. */
    public static class Configuration {
        private final Context context;

        private Configuration(Context context) {
            // The application context is kept so that a Configuration held past its activity does
            // not keep that activity alive.
            this.context = context.getApplicationContext();
        }

        public Configuration setImagesFolderName(String folderName) {
            prefs(context).edit().putString(KEY_FOLDER, folderName).commit();
            return this;
        }

        public Configuration saveInAppExternalFilesDir() {
            prefs(context).edit().putBoolean(KEY_APP_EXTERNAL, true).commit();
            return this;
        }

        /** Kept for the callers; a picked picture is always copied into the pictures folder. */
        public Configuration setCopyExistingPicturesToPublicLocation(boolean copy) {
            prefs(context).edit().putBoolean(KEY_COPY_PUBLIC, copy).commit();
            return this;
        }
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    public static void clearConfiguration(Context context) {
        // Removes every key of the file, the pending camera path and URI as well as the settings,
        // so the folder and location fall back to their defaults.
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The folder pictures are kept in (made if missing). */
    private static File picturesDir(Context context) {
        SharedPreferences p = prefs(context);
        String folder = p.getString(KEY_FOLDER, DEFAULT_FOLDER);
        File base = null;
        if (p.getBoolean(KEY_APP_EXTERNAL, false)) {
            base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        // Falls back to the cache directory both when the external option is off and when
        // getExternalFilesDir returns null, for example when shared storage is unavailable.
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, folder);
        // The folder is made on every lookup, so a folder deleted between picks is recreated.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File newImageFile(Context context) {
        // A random UUID name gives each capture or copy its own file. Earlier pictures are not
        // overwritten, and nothing here deletes them.
        return new File(picturesDir(context), UUID.randomUUID().toString() + ".jpg");
    }

    /**
     * Starts the chooser. showGallery picks the gallery app (ACTION_PICK); false offers the
     * documents (ACTION_GET_CONTENT) instead.
     */
    public static void openChooser(Activity activity, String chooserTitle, boolean showGallery) {
        Intent pick;
        if (showGallery) {
            // ACTION_PICK on the external images URI goes to a gallery app. GET_CONTENT with
            // CATEGORY_OPENABLE lists only sources whose result can be opened as a stream, which
            // copy needs.
            pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
        }
        pick.setType("image/*");

        Intent chooser = Intent.createChooser(pick, chooserTitle);
        Intent camera = cameraIntent(activity);
        if (camera != null) {
            // The camera is an extra entry of the same chooser, so both kinds of choice report
            // back under one request code and must be told apart afterwards.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { camera });
        }
        activity.startActivityForResult(chooser, REQ_SOURCE_CHOOSER);
    }

    /** A capture intent writing into a new file, or null when there is no camera app. */
    private static Intent cameraIntent(Context context) {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager pm = context.getPackageManager();
        // Without an app that handles capture, no file or preference is prepared and the chooser
        // shows only the pick sources.
        if (camera.resolveActivity(pm) == null) {
            return null;
        }
        File file = newImageFile(context);
        SharedPreferences.Editor editor = prefs(context).edit();
        // The URI of an earlier capture is removed first, so a failed provider lookup below cannot
        // leave a stale URI that would match this result.
        editor.remove(KEY_LAST_CAMERA_URI);
        editor.putString(KEY_LAST_CAMERA_FILE, file.getAbsolutePath());
        try {
            // Throws IllegalArgumentException when the provider's paths do not cover the file's
            // folder, for example a base directory not listed there.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".utils.fileprovider", file);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // handleActivityResult compares the result data against this string to treat that
            // result as a capture.
            editor.putString(KEY_LAST_CAMERA_URI, uri.toString());
        } catch (IllegalArgumentException e) {
            // No provider for that folder: the camera returns its preview bitmap in the result.
        }
        // commit writes before returning, so the path and URI are stored before the camera app
        // takes over and this activity may be destroyed.
        editor.commit();
        return camera;
    }

    /**
     * Hands the result of openChooser to callbacks; results of other requests are ignored.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            Callbacks callbacks) {
        if (requestCode != REQ_SOURCE_CHOOSER) {
            return;
        }
        // The rule: no URI, or a URI equal to the stored capture URI, means camera; any other URI
        // is copied as a pick. DOCUMENTS is never reported, so a documents pick is labelled
        // GALLERY.
        Uri picked = data != null ? data.getData() : null;
        String lastCameraUri = prefs(activity).getString(KEY_LAST_CAMERA_URI, null);
        boolean fromCamera = picked == null
                || (lastCameraUri != null && lastCameraUri.equals(picked.toString()));
        ImageSource source = fromCamera ? ImageSource.CAMERA : ImageSource.GALLERY;

        if (resultCode != Activity.RESULT_OK) {
            // A cancel is labelled CAMERA only when a capture file was prepared. The stored keys
            // stay, so lastlyTakenButCanceledPhoto can still find that file.
            callbacks.onCanceled(fromCamera && lastCameraFile(activity) != null ? ImageSource.CAMERA : ImageSource.GALLERY);
            return;
        }
        try {
            File result;
            if (fromCamera) {
                result = cameraResult(activity, data);
            } else {
                result = newImageFile(activity);
                copy(activity, picked, result);
            }
            // A missing or empty file counts as failure, for example a camera that returns OK with
            // no written target and no bitmap, or an empty source stream.
            if (result == null || !result.exists() || result.length() == 0) {
                callbacks.onImagePickerError(new IOException("no picture was returned"), source);
                return;
            }
            // The keys are cleared only after success, so the next result is not mistaken for this
            // capture; on error they remain.
            prefs(activity).edit().remove(KEY_LAST_CAMERA_FILE).remove(KEY_LAST_CAMERA_URI).commit();
            callbacks.onImagePicked(result, source);
        } catch (Exception e) {
            // Any exception from the copy or the bitmap write ends here, and a partly written copy
            // is left in the folder.
            callbacks.onImagePickerError(e, source);
        }
    }

    private static File cameraResult(Context context, Intent data) throws IOException {
        String path = prefs(context).getString(KEY_LAST_CAMERA_FILE, null);
        // With no stored path, such as after clearConfiguration, a fresh name is used. That name
        // only helps when the bitmap extra is present.
        File file = path != null ? new File(path) : newImageFile(context);
        // A non-empty target means the camera wrote the full-size photo there, which is taken
        // ahead of the small bitmap.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        // Without a target file the camera gives a small bitmap in the "data" extra.
        Object extra = data != null && data.getExtras() != null ? data.getExtras().get("data") : null;
        if (extra instanceof Bitmap) {
            OutputStream out = new FileOutputStream(file);
            try {
                ((Bitmap) extra).compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
            return file;
        }
        // null makes handleActivityResult report an error.
        return null;
    }

    private static File lastCameraFile(Context context) {
        String path = prefs(context).getString(KEY_LAST_CAMERA_FILE, null);
        return path == null ? null : new File(path);
    }

    /**
     * The file prepared for the last camera capture that was not handed to a callback, or null.
     * The caller may delete it.
     */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        File file = lastCameraFile(context);
        // The keys are cleared even when the file is gone, so the same capture is reported only
        // once.
        prefs(context).edit().remove(KEY_LAST_CAMERA_FILE).remove(KEY_LAST_CAMERA_URI).commit();
        if (file != null && file.exists()) {
            return file;
        }
        return null;
    }

    private static void copy(Context context, Uri from, File to) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(from);
        // A null stream becomes an IOException, so the caller reports an error instead of failing
        // on null.
        if (in == null) {
            throw new IOException("cannot open " + from);
        }
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB blocks until the stream ends.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
