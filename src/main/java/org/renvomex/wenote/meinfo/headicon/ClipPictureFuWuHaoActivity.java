/*
 * Runs after a crop. It puts the cropped square and the result of scaled on the service account
 * held in myApp, then writes both as JPEG blobs into that account's wsfuwuhao row, so later reads
 * of the row see the new icon.
 */
package org.renvomex.wenote.meinfo.headicon;

import android.content.ContentValues;
import android.graphics.Bitmap;

/**
 * Crops the head icon of the user's service account (myApp.userfuwuhao): the square and a
 * 45x45 copy become its headicon and headiconsmall, in memory and in its wsfuwuhao row (JPEG),
 * where the account screen reads the small icon.
 */
public class ClipPictureFuWuHaoActivity extends ClipPictureActivity {

    @Override
    protected void onClipped(Bitmap clipped) {
        // Without a loaded service account there is nowhere to put the picture, so the crop is
        // dropped without notice.
        if (myApp.userfuwuhao == null || myApp.userfuwuhao.fuwuhao == null) {
            return;
        }
        Bitmap small = scaled(clipped, SMALL_SIDE);
        myApp.userfuwuhao.fuwuhao.headicon = clipped;
        myApp.userfuwuhao.fuwuhao.headiconsmall = small;
        // The in-memory fields are set even when there is no database or id; only the row update
        // is skipped then. The where clause matches on fuwuhaoid alone.
        if (myApp.database != null && myApp.userfuwuhao.fuwuhao.fuwuhaoid != null) {
            ContentValues values = new ContentValues();
            values.put("headicon", jpeg(clipped, 50));
            values.put("headiconsmall", jpeg(small, 50));
            myApp.database.update("wsfuwuhao", values, "fuwuhaoid=?",
                    new String[] { myApp.userfuwuhao.fuwuhao.fuwuhaoid });
        }
    }
}
