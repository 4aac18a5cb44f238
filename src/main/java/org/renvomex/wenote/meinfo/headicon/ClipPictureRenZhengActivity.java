/*
 * Stores a cropped certification photo on the service account. The value of myApp.rzpictype picks
 * both the field to set and the wsfuwuhao column to write. The field is set in memory first. The
 * row update follows only when a database and an account id exist, at JPEG quality 80, higher than
 * the 50 the head icons use.
 */
package org.renvomex.wenote.meinfo.headicon;

import android.content.ContentValues;
import android.graphics.Bitmap;

/**
 * Crops a certification photo of the user's service account. myApp.rzpictype says which one:
 * 1 zhuguanid1 (ID card front), 2 zhuguanid2 (ID card back), 3 dwcodepic (organisation code),
 * 4 zhizhaopic (business licence). The square goes into that field of myApp.userfuwuhao.fuwuhao
 * and (JPEG) into the same column of its wsfuwuhao row, which the certification screen reads.
 */
public class ClipPictureRenZhengActivity extends ClipPictureActivity {

    @Override
    protected void onClipped(Bitmap clipped) {
        if (myApp.userfuwuhao == null || myApp.userfuwuhao.fuwuhao == null) {
            return;
        }
        String column;
        // Each case pairs a field with the column of the same name, so a new photo kind needs a
        // case here that keeps the two in step.
        switch (myApp.rzpictype) {
            case 1:
                column = "zhuguanid1";
                myApp.userfuwuhao.fuwuhao.zhuguanid1 = clipped;
                break;
            case 2:
                column = "zhuguanid2";
                myApp.userfuwuhao.fuwuhao.zhuguanid2 = clipped;
                break;
            case 3:
                column = "dwcodepic";
                myApp.userfuwuhao.fuwuhao.dwcodepic = clipped;
                break;
            case 4:
                column = "zhizhaopic";
                myApp.userfuwuhao.fuwuhao.zhizhaopic = clipped;
                break;
            // Any other value, such as 0 or 5, names no known photo kind, so nothing is stored in
            // memory or in the table.
            default:
                return;
        }
        if (myApp.database != null && myApp.userfuwuhao.fuwuhao.fuwuhaoid != null) {
            ContentValues values = new ContentValues();
            // Only the chosen column is written; the other photos in the row keep their stored
            // values.
            values.put(column, jpeg(clipped, 80));
            myApp.database.update("wsfuwuhao", values, "fuwuhaoid=?",
                    new String[] { myApp.userfuwuhao.fuwuhao.fuwuhaoid });
        }
    }
}
