package org.renvomex.wenote.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.chat.chathttp.HttpActivity;
import org.renvomex.wenote.chat.imagebrower.ImagePagerActivity;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerTest {

    /** Bob's picture reaches Alice as the push channel delivers it: thumbnail only. */
    private static void receivePicture(String msgid, byte[] blob) throws Exception {
        BackendServer.putMessage(msgid, "10002", "10001", "1", blob, blob);
        JSONObject data = new JSONObject();
        data.put("wsucmsgid", msgid);
        data.put("senderid", "10002");
        data.put("sendertype", "1");
        data.put("receiverid", "10001");
        data.put("receivertype", "1");
        data.put("msgcontenttype", "3");
        data.put("msgtext", "jpeg");
        data.put("builddate", "" + System.currentTimeMillis());
        data.put("bak0", "" + blob.length);
        data.put("msgblobsmall", Base64.encodeToString(blob, Base64.NO_WRAP));
        JSONObject aps = new JSONObject();
        aps.put("msgtype", "");
        aps.put("dataID", new JSONObject().put("ws_data", data));
        Intent push = new Intent("RemotePushMessage");
        push.setPackage(MediaTests.app().getPackageName());
        push.putExtra("payload", new JSONObject().put("aps", aps).toString());
        MediaTests.app().sendBroadcast(push);
    }

    @Test
    public void aReceivedPictureOpensFullSizeAndItsQrCodeIsRead() throws Exception {
        Ui ui = MediaTests.chatWithBob();
        byte[] qr = Files.readAllBytes(PickerTest.qrPicture("https://www.example.com/hello").toPath());
        receivePicture("60010", qr);
        ui.waitMs(500);
        MediaTests.touch(MediaTests.byId(ui.root(), R.id.receiver_msgimage).get(0));
        ui.waitMs(600);
        assertEquals(ImagePagerActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("1/1"));

        // The full picture comes from downloadmsgblob.php and is kept with the message.
        ui.click("downloadButton");
        ui.waitMs(1000);
        assertNotNull(ui.find("image"));
        assertNull(ui.find("downloadButton"));
        android.database.Cursor c = MediaTests.app().database.rawQuery(
                "select msgblob from wsuserchatmsg where wsucmsgid=?", new String[]{"60010"});
        assertTrue(c.moveToFirst());
        // The row keeps the path of the file (FileManager) that holds the picture.
        assertEquals(qr.length, new java.io.File(new String(c.getBlob(0), "UTF-8")).length());
        c.close();

        // A long press on the picture offers to read the QR code in it; its link opens.
        android.view.View image = ui.find("image");
        long t = android.os.SystemClock.uptimeMillis();
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        ui.waitMs(800);
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 800, android.view.MotionEvent.ACTION_UP, 20, 20, 0));
        ui.settle();
        ui.click(ui.current().getString(R.string.shibieqrcodeinmage));
        assertEquals(HttpActivity.class, ui.current().getClass());
    }
}
