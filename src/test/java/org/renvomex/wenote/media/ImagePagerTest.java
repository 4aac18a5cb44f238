/*
 * Opens a picture from Bob that holds a QR code, downloads the full size into the message row, and
 * reads the code from a long press, expecting Carol's profile. The code's text is handed to
 * MediaTests.qrPictureAtBobs as it stands.
 */
package org.renvomex.wenote.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.chat.imagebrower.ImagePagerActivity;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerTest {

    @Test
    public void aReceivedPictureOpensFullSizeAndItsQrCodeIsRead() throws Exception {
        Ui ui = MediaTests.qrPictureAtBobs("qrf_add_lianxiren$10003");
        assertEquals(ui.describe(), ImagePagerActivity.class, ui.current().getClass());
        // One picture in the chat, so the pager shows 1/1.
        assertTrue(ui.describe(), ui.texts().contains("1/1"));

        // The full picture comes from downloadmsgblob.php and is kept with the message.
        ui.click("downloadButton");
        ui.waitMs(1000);
        assertNotNull(ui.find("image"));
        // The download button is gone once the full picture shows.
        assertNull(ui.find("downloadButton"));
        android.database.Cursor c = MediaTests.app().database.rawQuery(
                "select msgblob from wsuserchatmsg where msgcontenttype=?", new String[]{"3"});
        // A picture message row is expected. Its blob, read below as UTF-8, is a path, and a file
        // over 0 bytes means the picture was saved.
        assertTrue(c.moveToFirst());
        // The row keeps the path of the file (FileManager) that holds the picture.
        assertTrue(new java.io.File(new String(c.getBlob(0), "UTF-8")).length() > 0);
        c.close();

        // A long press reads the QR code in the picture: Carol's code opens her profile.
        ui.longPress(ui.find("image"));
        ui.click("Scan QR Code in Image");
        assertEquals(org.renvomex.wenote.contacts.newfriends.add_DetailinfoActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Carol"));
    }
}
