/*
 * Turns a cropped square into the link card's icon bytes, shrinking it first when it is wider than
 * the card size, and leaves them in myApp for the link-card screens.
 */
package org.renvomex.wenote.meinfo.headicon;

import android.graphics.Bitmap;

/**
 * Crops the head icon of a link card (chat link/live messages): the square is kept, as a small
 * JPEG (quality 50, the format of the card's default icon), in myApp.chathttpheadicon, which
 * the link-card screens show and send.
 */
public class ClipPictureHttpActivity extends ClipPictureActivity {

    private static final int CARD_ICON_SIDE = 120;

    @Override
    protected void onClipped(Bitmap clipped) {
        // Only wider squares go through scaled. A 100-pixel crop is encoded as it is, while a
        // 300-pixel crop is passed to scaled with 120.
        Bitmap icon = clipped.getWidth() > CARD_ICON_SIDE ? scaled(clipped, CARD_ICON_SIDE) : clipped;
        myApp.chathttpheadicon = jpeg(icon, 50);
    }
}
