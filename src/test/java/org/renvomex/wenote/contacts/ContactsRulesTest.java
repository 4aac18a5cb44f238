package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.contacts.fuwuhao.FuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.SortUserFuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.fuwuhao_keywordActivity;
import org.renvomex.wenote.contacts.fuwuhao.fuwuhao_menuActivity;
import org.renvomex.wenote.contacts.fuwuhao.fuwuhao_renameActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsRulesTest {

    private static SortModel named(String name, String letter) {
        SortModel m = new SortModel();
        m.nickname = name;
        m.sortLetters = letter;
        return m;
    }

    /** Names sort by the first letter of their pinyin, "#" last; the letter bar finds each section. */
    @Test
    public void pinyinOrderAndLetterSections() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("zhangwei", parser.getSelling("张伟"));
        assertEquals("aming", parser.getSelling("阿明"));
        assertEquals("Bob", parser.getSelling("Bob"));

        List<SortModel> list = new ArrayList<>(Arrays.asList(named("9lives", "#"), named("张伟", "Z"),
                named("Bob", "B"), named("阿明", "A"), named("Carol", "C")));
        Collections.sort(list, new PinyinComparator());
        List<String> order = new ArrayList<>();
        for (SortModel m : list) {
            order.add(m.nickname);
        }
        assertEquals(Arrays.asList("阿明", "Bob", "Carol", "张伟", "9lives"), order);

        ContactsSortAdapter adapter = new ContactsSortAdapter(RuntimeEnvironment.getApplication(), list);
        assertEquals(1, adapter.getPositionForSection('B'));
        assertEquals(3, adapter.getPositionForSection('Z'));
        assertEquals(4, adapter.getPositionForSection('#'));
        assertEquals(-1, adapter.getPositionForSection('Q'));
    }

    /** An account's keywords are cut at the login's limit: 3 when not certified, 10 when certified. */
    @Test
    public void keywordCountFollowsCertification() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000002", "bob123");
        App app = (App) ui.current().getApplication();
        for (String renzheng : new String[] {"0", "1"}) {
            SortUserFuWuHao mine = new SortUserFuWuHao();
            mine.fuwuhao = new FuWuHao();
            mine.fuwuhao.renzheng = renzheng;
            mine.fuwuhao.keyword = "taxi";
            app.userfuwuhao = mine;
            ui.open(new Intent(ui.current(), fuwuhao_keywordActivity.class));
            ui.type("user_qianming", "taxi cab airport night");
            String kept = ((TextView) ui.current().findViewById(R.id.user_qianming)).getText().toString();
            String label = ((TextView) ui.current().findViewById(R.id.mlabel)).getText().toString();
            if (renzheng.equals("0")) {
                assertEquals("taxi cab airport", kept);
                assertEquals("Keywords used: 3", label);
            } else {
                assertEquals("taxi cab airport night", kept);
                assertEquals("Keywords used: 4", label);
            }
            ui.back();
        }
    }

    /** A menu entry is kept as name$link: the screen splits it, a new name keeps the link, and the server gets it back joined. */
    @Test
    public void menuNameAndLinkRoundTrip() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000002", "bob123");
        App app = (App) ui.current().getApplication();
        SortUserFuWuHao mine = new SortUserFuWuHao();
        mine.userid = "10002";
        mine.fuwuhaoid = "20001";
        mine.fuwuhao = new FuWuHao();
        mine.fuwuhao.fuwuhaoid = "20001";
        mine.fuwuhao.fuwuhaoowner = "10002";
        for (java.lang.reflect.Field f : FuWuHao.class.getFields()) {
            if (f.getName().startsWith("menu") && f.getType() == String.class) {
                f.set(mine.fuwuhao, ""); // an unset menu, as the account's table holds it
            }
        }
        mine.fuwuhao.homepage = "http://taxi.example/";
        mine.fuwuhao.menu1 = "Book$http://taxi.example/book";
        app.userfuwuhao = mine;
        ui.open(new Intent(ui.current(), fuwuhao_menuActivity.class));
        assertTrue(ui.describe(), ui.texts().containsAll(Arrays.asList("Book", "http://taxi.example/book")));

        ui.click("Book");
        ui.type("user_name", "Order");
        ui.back();
        assertEquals("Order$http://taxi.example/book", mine.fuwuhao.menu1);
        ((CustomTitleBar) ui.current().findViewById(R.id.id_ctb_biaoqian)).mRightTextView.performClick();
        ui.waitMs(500);
        assertEquals("Order$http://taxi.example/book", BackendServer.state().fuwuhaos.get("20001").menus.get("menu1"));
        assertEquals("http://taxi.example/", BackendServer.state().fuwuhaos.get("20001").menus.get("homepage"));
    }

    /** A new account name is refused when taken, too short or holding a forbidden word; a good one is saved. */
    @Test
    public void accountNameChecks() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000002", "bob123");
        App app = (App) ui.current().getApplication();
        SortUserFuWuHao mine = new SortUserFuWuHao();
        mine.userid = "10002";
        mine.fuwuhaoid = "20001";
        mine.fuwuhao = new FuWuHao();
        mine.fuwuhao.fuwuhaoid = "20001";
        mine.fuwuhao.fuwuhaoowner = "10002";
        mine.fuwuhao.fuwuhaoname = "Taxi Bob";
        app.userfuwuhao = mine;
        ui.open(new Intent(ui.current(), fuwuhao_renameActivity.class));
        String[][] refused = {
                {"Taxi Bob", "This service account name is already taken."},
                {"T", "The name is too short. Minimum length: 2"},
                {"Taxi admin", "The name contains a word that is not allowed: admin"}};
        for (String[] r : refused) {
            ui.type("fuwuhaoname", r[0]);
            ((EditText) ui.find("fuwuhaoname")).onEditorAction(EditorInfo.IME_ACTION_DONE);
            ui.waitMs(500);
            assertTrue(ui.describe(), ui.texts().contains(r[1]));
            ui.click("OK");
        }
        assertEquals("Taxi Bob", BackendServer.state().fuwuhaos.get("20001").name);

        ui.type("fuwuhaoname", "Cab Bob");
        ((EditText) ui.find("fuwuhaoname")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        ui.waitMs(500);
        ui.click("OK");
        ui.waitMs(500);
        assertEquals("Cab Bob", BackendServer.state().fuwuhaos.get("20001").name);
    }
}
