/*
 * Builds a GroupImage from MediaStore on a background thread. getImages starts the thread, and
 * scan runs query once for pictures and once for videos into two parallel lists. The items are
 * then ordered newest first across both lists and filed under the all-photo key and under their
 * folder's name. The result goes to PickPreferences before the listener runs on the main thread,
 * so pickSuccess can read it.
 */
package com.mellarix.pickphotoview.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mellarix.pickphotoview.R;
import com.mellarix.pickphotoview.model.GroupImage;
import com.mellarix.pickphotoview.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Scans the device's pictures and videos (MediaStore) on a worker thread, groups them by their
 * directory, keeps the result in PickPreferences and then tells the listener on the main thread.
 */
public class PickVideoHelper {

    /**
     * Used for the content resolver, the all-photo string and posting back to the main thread; the
     * worker holds it until the scan ends.
     */
    private final Activity activity;
    private final PickPhotoListener listener;

    public PickVideoHelper(Activity activity, PickPhotoListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void getImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    // Any exception from the scan, including a failing query, turns into
                    // pickFailed, and the previous scan result stays in place.
                    GroupImage groupImage = scan();
                    PickPreferences.getInstance(activity).saveImageList(groupImage);
                    ok = true;
                } catch (Exception e) {
                    ok = false;
                }
                // A final copy, because the anonymous class can only read final locals.
                final boolean success = ok;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.pickSuccess();
                        } else {
                            listener.pickFailed();
                        }
                    }
                });
            }
        }).start();
    }

    private GroupImage scan() {
        final List<Photo> all = new ArrayList<>();
        // dates[i] is the modified time of all[i]; query always appends to both together, which
        // the index sort depends on.
        final List<Long> dates = new ArrayList<>();
        ContentResolver resolver = activity.getContentResolver();
        query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, all, dates);
        query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, all, dates);

        // Newest first over pictures and videos together.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) order.add(i);
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // Sorts indices by date, larger first; Collections.sort is stable, so items with
                // equal times keep query order, pictures before videos.
                return Long.compare(dates.get(b), dates.get(a));
            }
        });

        GroupImage groupImage = new GroupImage();
        List<Photo> sorted = new ArrayList<>();
        // Put first, so in the insertion-ordered map the all-photo group comes before every
        // folder; folders follow in the order of their newest item.
        groupImage.mGroupMap.put(activity.getString(R.string.pick_all_photo), sorted);
        for (Integer i : order) {
            Photo photo = all.get(i);
            sorted.add(photo);
            File parent = new File(photo.getPath()).getParentFile();
            // Groups by folder name only, so folders with the same name in different places share
            // one group; a path with no parent goes under an empty name.
            String dirName = parent == null ? "" : parent.getName();
            List<Photo> group = groupImage.mGroupMap.get(dirName);
            if (group == null) {
                group = new ArrayList<>();
                groupImage.mGroupMap.put(dirName, group);
            }
            group.add(photo);
        }
        return groupImage;
    }

    private void query(ContentResolver resolver, Uri uri, boolean video, List<Photo> out, List<Long> dates) {
        String[] projection = video
                ? new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED};
        Cursor cursor = resolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose path is null or whose file is gone are skipped, and so get no date
                // either.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                String mime = cursor.getString(1);
                if (mime == null) {
                    // A missing type becomes a generic type of the right kind, which keeps the
                    // grid's video filter working.
                    mime = video ? "video/*" : "image/*";
                }
                long size = cursor.getLong(2);
                long date = cursor.getLong(3);
                // Column 4 exists only in the video projection; pictures get duration 0.
                long duration = video ? cursor.getLong(4) : 0;
                out.add(new Photo(path, mime, size, duration));
                dates.add(date);
            }
        } finally {
            // Closed in finally, so a failing read still releases the cursor.
            cursor.close();
        }
    }
}
