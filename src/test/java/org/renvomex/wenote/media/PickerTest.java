package org.renvomex.wenote.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mellarix.pickphotoview.PickLiveVideoPreviewActivity;
import com.mellarix.pickphotoview.PickVideoActivity;
import com.mellarix.pickphotoview.PickVideoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.chat.chathttp.HttpActivity;
import org.renvomex.wenote.chat.imagebrower.ImagePagerActivity;
import org.renvomex.wenote.chat.videofilepusher.VideoFilePusherActivity;
import org.renvomex.wenote.chat.chathttp.PlayVideoFilePushMediaActivity;
import org.renvomex.wenote.CustomTitleBar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = org.renvomex.wenote.Start.Services.class)
public class PickerTest {

    /** The device's media store: the pictures and videos this test puts there. */
    public static class Media extends ContentProvider {
        static final MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED});
        static final MatrixCursor videos = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION});
        static java.util.List<Object[]> imageRows = new java.util.ArrayList<>();
        static java.util.List<Object[]> videoRows = new java.util.ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            boolean video = uri.toString().contains("video");
            MatrixCursor c = new MatrixCursor(video ? videos.getColumnNames() : images.getColumnNames());
            for (Object[] row : video ? videoRows : imageRows) {
                c.addRow(row);
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static File dir() {
        File d = new File(MediaTests.app().getFilesDir(), "DCIM");
        d.mkdirs();
        return d;
    }

    /** A QR code picture of the text, as a PNG file. */
    static File qrPicture(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File f = new File(dir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static File video(String name, long size) throws Exception {
        File f = new File(dir(), name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
        return f;
    }

    static void putMedia(File qr, File small, File big) {
        Media.imageRows.clear();
        Media.videoRows.clear();
        long now = System.currentTimeMillis() / 1000;
        Media.imageRows.add(new Object[]{qr.getPath(), "image/png", qr.length(), now});
        Media.videoRows.add(new Object[]{small.getPath(), "video/mp4", small.length(), now - 10, 3000L});
        Media.videoRows.add(new Object[]{big.getPath(), "video/mp4", big.length(), now - 20, 9000L});
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media",
                Robolectric.setupContentProvider(Media.class));
    }

    /** The grid cell (its select box or its picture) of the media item at path. */
    private static View cell(Ui ui, String path, int id) {
        for (View v : MediaTests.byId(ui.root(), id)) {
            Object tag = v.getTag(R.id.pick_image_path);
            if (tag instanceof com.mellarix.pickphotoview.model.Photo
                    && ((com.mellarix.pickphotoview.model.Photo) tag).getPath().equals(path)) {
                return v;
            }
        }
        throw new IllegalStateException("no cell " + path + " in " + ui.describe());
    }

    @Test
    public void aPictureAndAVideoPickedFromTheDeviceArriveInTheChatAndAVideoOver15MiBIsRefused() throws Exception {
        Ui ui = MediaTests.chatWithBob();
        org.robolectric.Shadows.shadowOf(MediaTests.app()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File qr = qrPicture("https://www.example.com/hello");
        File small = video("small.mp4", 1024 * 1024);
        File big = video("big.mp4", 15L * 1024 * 1024 + 1);
        putMedia(qr, small, big);

        ui.click("chat_more_button");
        ui.click("chat_more_picture");
        ui.waitMs(1000);
        assertEquals(PickVideoActivity.class, ui.current().getClass());

        // A video above 15 MiB is refused in its preview; the picker stays.
        ui.tap(cell(ui, big.getPath(), R.id.iv_grid));
        assertEquals(PickVideoPreviewActivity.class, ui.current().getClass());
        ui.click("tv_pick_photo");
        assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(R.string.imagepicker_videotoobig)));
        ui.click(ui.current().getString(R.string.sure));
        assertEquals(PickVideoActivity.class, ui.current().getClass());

        // The picture: previewed, ticked there and sent.
        ui.tap(cell(ui, qr.getPath(), R.id.iv_grid));
        assertEquals(com.mellarix.pickphotoview.PickPhotoPreviewActivity.class, ui.current().getClass());
        ui.click("pick_preview_select");
        ui.click("tv_pick_photo");
        ui.waitMs(500);
        assertEquals(ChatActivity.class, ui.current().getClass());
        assertEquals(1, MediaTests.count("wsuserchatmsg", "msgcontenttype=?", "3"));
        assertEquals(1, MediaTests.byId(ui.root(), R.id.sender_msgimage).size());

        // The smaller video: previewed and sent.
        ui.click("chat_more_button");
        ui.click("chat_more_picture");
        ui.waitMs(1000);
        ui.tap(cell(ui, small.getPath(), R.id.iv_grid));
        assertEquals(PickVideoPreviewActivity.class, ui.current().getClass());
        ui.click("tv_pick_photo");
        ui.waitMs(500);
        assertEquals(ChatActivity.class, ui.current().getClass());
        assertEquals(1, MediaTests.count("wsuserchatmsg", "msgcontenttype=?", "5"));
        assertEquals(2, MediaTests.byId(ui.root(), R.id.sender_msgimage).size());

    }

    @Test
    public void aSentPictureOpensAtBobsFromTheDownloadedBlob() throws Exception {
        Ui ui = MediaTests.chatWithBob();
        org.robolectric.Shadows.shadowOf(MediaTests.app()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File qr = qrPicture("https://www.example.com/hello");
        putMedia(qr, video("small.mp4", 1000), video("big.mp4", 2000));
        ui.click("chat_more_button");
        ui.click("chat_more_picture");
        ui.waitMs(1000);
        ui.tap(cell(ui, qr.getPath(), R.id.iv_grid));
        ui.click("pick_preview_select");
        ui.click("tv_pick_photo");
        ui.waitMs(500);

        org.renvomex.wenote.chat.ChatDeliveryTest.logInAs(ui, "13800000002", "bob123");
        ui.click("[Picture]");
        MediaTests.touch(MediaTests.byId(ui.root(), R.id.receiver_msgimage).get(0));
        ui.waitMs(600);
        assertEquals(ui.describe(), ImagePagerActivity.class, ui.current().getClass());
        ui.click("downloadButton");
        ui.waitMs(1000);
        assertNotNull(ui.describe(), ui.find("image"));
        assertEquals(null, ui.find("downloadButton"));
    }

    @Test
    public void aVideoFileGoesLiveThroughItsCard() throws Exception {
        Ui ui = MediaTests.chatWithBob();
        org.robolectric.Shadows.shadowOf(MediaTests.app()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File big = video("big.mp4", 15L * 1024 * 1024 + 1);
        putMedia(qrPicture("x"), video("small.mp4", 1000), big);
        ui.click("chat_more_button");
        ui.click("chat_more_video");
        ui.waitMs(1000);
        // A live video has no size limit.
        ui.tap(cell(ui, big.getPath(), R.id.iv_grid));
        assertEquals(PickLiveVideoPreviewActivity.class, ui.current().getClass());
        ui.click("tv_pick_photo");
        ui.waitMs(500);
        LinkCardTest.edit(ui, "Title", "My film");
        ui.click("Send");
        ui.waitMs(1500);
        assertEquals(VideoFilePusherActivity.class, ui.current().getClass());
        ui.waitMs(500);
        assertEquals(1, MediaTests.count("wsuserchatmsg", "msgtext like ?", "My film$%.livemp4"));

        // Minimised, the live goes on in a floating window once drawing over other apps is
        // allowed; the window brings the live back.
        VideoFilePusherActivity live = (VideoFilePusherActivity) ui.current();
        ui.tap(((CustomTitleBar) ui.find("id_ctb_detail")).mRightImageView);
        ui.click(ui.current().getString(R.string.sure));
        ui.grant("SYSTEM_ALERT_WINDOW");
        ui.tap(((CustomTitleBar) ui.find("id_ctb_detail")).mRightImageView);
        assertTrue(MediaTests.<Boolean>field(live, "is_mini_status"));
        ui.click("small_size_preview");
        assertEquals(live, ui.current());
        assertTrue(!MediaTests.<Boolean>field(live, "is_mini_status"));
        assertEquals(null, ui.find("small_size_preview"));

        // Leaving ends the live: the stop card follows the start card.
        ui.back();
        ui.waitMs(500);
        assertEquals(ChatActivity.class, ui.current().getClass());
        assertEquals(1, MediaTests.count("wsuserchatmsg", "msgtext like ?", "My film$%.stop"));

        // The start card plays what the live pushed in the player.
        MediaTests.touch(MediaTests.byId(ui.root(), R.id.senderview).get(0));
        ui.waitMs(600);
        assertEquals(PlayVideoFilePushMediaActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("My film"));
        assertTrue(((PlayVideoFilePushMediaActivity) ui.current()).mn_videoplayer.mediaPlayer.getCurrentPosition() > 0);
    }
}
