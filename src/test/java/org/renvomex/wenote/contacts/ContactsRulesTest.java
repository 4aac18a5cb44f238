package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.contacts.fuwuhao.FuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.SortUserFuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.fuwuhao_keywordActivity;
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
}
