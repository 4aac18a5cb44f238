/*
 * Sends pictures and videos from the device into a chat through the picker screens, and starts a
 * video file as a live card. Files are made with Ui.picture and Ui.video and found in the picker
 * grid by the Photo tag on each cell. They are then previewed and sent. Results are checked by the
 * current activity, the notices, the number of sent image views and the wsuserchatmsg rows of each
 * content type. Storage access is granted in every test before the picker opens.
 */
package org.renvomex.wenote.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mellarix.pickphotoview.PickLiveVideoPreviewActivity;
import com.mellarix.pickphotoview.PickVideoActivity;
import com.mellarix.pickphotoview.PickVideoPreviewActivity;
import com.mellarix.pickphotoview.model.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.chat.videofilepusher.VideoFilePusherActivity;
import org.renvomex.wenote.chat.chathttp.PlayVideoFilePushMediaActivity;
import org.renvomex.wenote.CustomTitleBar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = org.renvomex.wenote.Start.Services.class)
public class PickerTest {

    /** The grid picture of the media item at path. */
    private static View cell(Ui ui, String path) {
        // Walks the view tree for iv_grid cells whose pick_image_path tag is a Photo with exactly
        // this path and returns the first one. If the grid does not show the file, get(0) throws
        // IndexOutOfBoundsException and the test fails there.
        return Ui.collect(ui.root(), v -> v.getId() == R.id.iv_grid && v.getTag(R.id.pick_image_path) instanceof Photo
                && ((Photo) v.getTag(R.id.pick_image_path)).getPath().equals(path)).get(0);
    }

    @Test
    public void aPictureAndAVideoPickedFromTheDeviceArriveInTheChatAndAVideoOver15MiBIsRefused() throws Exception {
        Ui ui = MediaTests.chatWithBob();
        ui.grant("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE");
        File qr = ui.picture("qr.png", "https://www.example.com/hello");
        File small = ui.video("small.mp4", 1, 3);
        // Given in MiB, the size is 15 + 1/1048576, that is 15 MiB and one byte, so the check sits
        // right at the limit.
        File big = ui.video("big.mp4", 15 + 1.0 / (1024 * 1024), 9);

        ui.click("chat_more_button");
        ui.click("chat_more_picture");
        ui.waitMs(1000);
        // The picture entry of the chat opens PickVideoActivity, whose grid lists the picture and
        // both videos.
        assertEquals(PickVideoActivity.class, ui.current().getClass());

        // A video above 15 MiB is refused in its preview; the picker stays.
        ui.tap(cell(ui, big.getPath()));
        assertEquals(PickVideoPreviewActivity.class, ui.current().getClass());
        ui.click("tv_pick_photo");
        assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(R.string.imagepicker_videotoobig)));
        ui.click(ui.current().getString(R.string.sure));
        // After the refusal the picker is still current, so the next cell can be tapped without
        // opening the picker again.
        assertEquals(PickVideoActivity.class, ui.current().getClass());

        // The picture: previewed, ticked there and sent.
        ui.tap(cell(ui, qr.getPath()));
        assertEquals(com.mellarix.pickphotoview.PickPhotoPreviewActivity.class, ui.current().getClass());
        ui.click("pick_preview_select");
        ui.click("tv_pick_photo");
        ui.waitMs(500);
        assertEquals(ChatActivity.class, ui.current().getClass());
        // A picture is stored with msgcontenttype 3.
        assertEquals(1, Ui.count("wsuserchatmsg", "msgcontenttype=?", "3"));
        assertEquals(1, Ui.collect(ui.root(), v -> v.getId() == R.id.sender_msgimage).size());

        // The smaller video: previewed and sent.
        ui.click("chat_more_button");
        ui.click("chat_more_picture");
        ui.waitMs(1000);
        ui.tap(cell(ui, small.getPath()));
        assertEquals(PickVideoPreviewActivity.class, ui.current().getClass());
        ui.click("tv_pick_photo");
        ui.waitMs(500);
        assertEquals(ChatActivity.class, ui.current().getClass());
        // A video is stored with msgcontenttype 5, and the sender_msgimage count rises to 2, so
        // the video's message also shows in a sender_msgimage view.
        assertEquals(1, Ui.count("wsuserchatmsg", "msgcontenttype=?", "5"));
        assertEquals(2, Ui.collect(ui.root(), v -> v.getId() == R.id.sender_msgimage).size());
    }

    /** A photo taken with the camera from the picker is sent, though the camera hands back no address. */
    @Test
    public void aPhotoTakenWithTheCameraInThePickerArrivesInTheChat() throws Exception {
        Ui ui = MediaTests.chatWithBob();
        ui.grant("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE");
        // shot.jpg is made before the camera is asked, so answer can hand it back as the camera's
        // result.
        ui.picture("shot.jpg", null);
        ui.click("chat_more_button");
        ui.click("chat_more_picture");
        ui.waitMs(1000);
        ui.click(ui.current().getString(R.string.pick_camera));
        ui.answer("shot.jpg");
        ui.waitMs(500);
        assertEquals(ChatActivity.class, ui.current().getClass());
        assertEquals(1, Ui.count("wsuserchatmsg", "msgcontenttype=?", "3"));
        assertEquals(1, Ui.collect(ui.root(), v -> v.getId() == R.id.sender_msgimage).size());
    }

    @Test
    public void aVideoFileGoesLiveThroughItsCard() throws Exception {
        Ui ui = MediaTests.chatWithBob();
        ui.grant("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE");
        // The same size the picker path refuses above.
        File big = ui.video("big.mp4", 15 + 1.0 / (1024 * 1024), 9);
        ui.click("chat_more_button");
        ui.click("chat_more_video");
        ui.waitMs(1000);
        // A live video has no size limit.
        ui.tap(cell(ui, big.getPath()));
        // Reached through chat_more_video, the over-limit file opens PickLiveVideoPreviewActivity
        // and goes on instead of being refused.
        assertEquals(PickLiveVideoPreviewActivity.class, ui.current().getClass());
        ui.click("tv_pick_photo");
        ui.waitMs(500);
        LinkCardTest.edit(ui, "Title", "My film");
        ui.click("Send");
        ui.waitMs(1500);
        assertEquals(VideoFilePusherActivity.class, ui.current().getClass());
        ui.waitMs(500);
        // The live start's text starts with the title and a $ and ends in ".livemp4"; its content
        // type is not checked here.
        assertEquals(1, Ui.count("wsuserchatmsg", "msgtext like ?", "My film$%.livemp4"));

        // Minimised, the live goes on in a floating window once drawing over other apps is
        // allowed; the window brings the live back.
        VideoFilePusherActivity live = (VideoFilePusherActivity) ui.current();
        // Without the overlay grant the first tap only brings up a dialog. After sure and the
        // SYSTEM_ALERT_WINDOW grant, the second tap shrinks the live into the small_size_preview
        // window.
        ui.tap(((CustomTitleBar) ui.find("id_ctb_detail")).mRightImageView);
        ui.click(ui.current().getString(R.string.sure));
        ui.grant("SYSTEM_ALERT_WINDOW");
        ui.tap(((CustomTitleBar) ui.find("id_ctb_detail")).mRightImageView);
        ui.click("small_size_preview");
        // The window brings back the same VideoFilePusherActivity instance, and the window is gone
        // afterwards.
        assertEquals(live, ui.current());
        assertEquals(null, ui.find("small_size_preview"));

        // Leaving ends the live: the stop card follows the start card.
        ui.back();
        ui.waitMs(500);
        assertEquals(ChatActivity.class, ui.current().getClass());
        assertEquals(1, Ui.count("wsuserchatmsg", "msgtext like ?", "My film$%.stop"));

        // The start card plays what the live pushed in the player.
        ui.tap(ui.shown("senderview"));
        ui.waitMs(600);
        assertEquals(PlayVideoFilePushMediaActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("My film"));
        // Checks playback on the player's mediaPlayer directly, not by what the screen shows.
        assertTrue(((PlayVideoFilePushMediaActivity) ui.current()).mn_videoplayer.mediaPlayer.isPlaying());
    }
}
