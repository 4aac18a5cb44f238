package org.renvomex.wenote.chat;

import static org.renvomex.wenote.chat.ChatTestSupport.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.renvomex.wenote.Ui;

@RunWith(RobolectricTestRunner.class)
public class ScratchDrawTest {
    static int nonWhite(View v) {
        if (v.getWidth() == 0 || v.getHeight() == 0) return -1;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        v.draw(new Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x += 2) for (int y = 0; y < b.getHeight(); y += 2) if (b.getPixel(x, y) != 0xFFFFFFFF) n++;
        return n;
    }
    static void walk(View v, String ind) {
        System.out.println("DRAW" + ind + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " ink=" + nonWhite(v) + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup && ind.length() < 10) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void draw() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        push(ui, "d1", BOB, ALICE, "1", "", "", "Hi from Bob", System.currentTimeMillis());
        ui.click("Chats");
        ui.click("Hi from Bob");
        walk(chatList(ui), "");
    }
}
