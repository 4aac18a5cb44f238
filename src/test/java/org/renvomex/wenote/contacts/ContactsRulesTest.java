/*
 * Checks contact-side rules: pinyin sorting with letter sections, and three service account
 * settings that round-trip through the backend. Those settings are keyword limits by
 * certification, menu entries and name checks. The sorting test needs no login and works on
 * SortModel objects made by named. The other tests log in as Bob, change settings through the
 * screens and read BackendServer.state() to see what the server kept. Some of them first change
 * that state to act as the operator.
 */
package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.Ui;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsRulesTest {

    /**
     * Builds a SortModel holding just a nickname and its section letter.
     */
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
        // getSelling turns Chinese characters into lowercase pinyin without spaces and leaves
        // Latin text unchanged.
        assertEquals("zhangwei", parser.getSelling("张伟"));
        assertEquals("aming", parser.getSelling("阿明"));
        assertEquals("Bob", parser.getSelling("Bob"));

        List<SortModel> list = new ArrayList<>(Arrays.asList(named("9lives", "#"), named("张伟", "Z"),
                named("Bob", "B"), named("阿明", "A"), named("Carol", "C")));
        // Sorting follows the section letter with # after every letter, giving A, B, C, Z, then #.
        Collections.sort(list, new PinyinComparator());
        List<String> order = new ArrayList<>();
        for (SortModel m : list) {
            order.add(m.nickname);
        }
        assertEquals(Arrays.asList("阿明", "Bob", "Carol", "张伟", "9lives"), order);

        ContactsSortAdapter adapter = new ContactsSortAdapter(RuntimeEnvironment.getApplication(), list);
        // getPositionForSection gives the first index of a letter's section: B at 1, Z at 3, # at
        // 4, and -1 for Q, which has no names.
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
        // The first pass runs uncertified, and the second runs certified after the operator step
        // at the end of the first pass.
        for (String renzheng : new String[] {"0", "1"}) {
            ServiceAccountsTest.openTaxiBob(ui);
            ui.click("Keywords");
            // Four words are typed, and the field keeps only as many as the limit allows.
            ui.type("user_qianming", "taxi cab airport night");
            String kept = ui.text("user_qianming");
            String label = ui.text("mlabel");
            if (renzheng.equals("0")) {
                // Uncertified, "night" is cut, leaving three words and a count of 3.
                assertEquals("taxi cab airport", kept);
                assertEquals("Keywords used: 3", label);
            } else {
                assertEquals("taxi cab airport night", kept);
                assertEquals("Keywords used: 4", label);
            }
            ui.back();
            // The operator certifies the account (no step of the app does); the saved settings come back with it.
            BackendServer.state().fuwuhaos.get("20001").renzheng = "1";
            ui.click("Save");
            // The wait lets the save and its reply finish before the next pass opens the account.
            ui.waitMs(1000);
        }
    }

    /** A menu entry is kept as name$link: the screen splits it, a new name keeps the link, and the server gets it back joined. */
    @Test
    public void menuNameAndLinkRoundTrip() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000002", "bob123");
        ServiceAccountsTest.openTaxiBob(ui);
        ui.click("Menu");
        // The stored entry shows as two texts, its name and its link.
        assertTrue(ui.describe(), ui.texts().containsAll(Arrays.asList("Prices", "http://wenote.example/taxibob/prices.html")));

        ui.click("Prices");
        // Only the name is edited; the link field is left alone.
        ui.type("user_name", "Fares");
        ui.back();
        ui.click("Save");
        ui.waitMs(500);
        // The server gets the name and link joined with $ again, and the homepage entry stays as
        // it was.
        assertEquals("Fares$http://wenote.example/taxibob/prices.html", BackendServer.state().fuwuhaos.get("20001").menus.get("menu1"));
        assertEquals("http://wenote.example/taxibob.html", BackendServer.state().fuwuhaos.get("20001").menus.get("homepage"));
    }

    /** A new account name is refused when taken, too short or holding a forbidden word; a good one is saved. */
    @Test
    public void accountNameChecks() throws Exception {
        // start and then reset so that the backend runs and holds the fixed accounts before the
        // name is changed.
        BackendServer.start();
        BackendServer.reset();
        // The operator asks for a new name with "Please rename" in it (no step of the app names an account so).
        BackendServer.state().fuwuhaos.get("20001").name = "Taxi Bob Please rename";
        Ui ui = Ui.loggedIn("13800000002", "bob123");
        ui.click("Contacts");
        ui.click("Service Accounts");
        ui.waitMs(500);
        ui.click("Taxi Bob Please rename");
        // Got it dismisses the rename notice, and the account is clicked again to reach the name
        // field.
        ui.click("Got it");
        ui.click("Taxi Bob Please rename");
        String[][] refused = {
                {"Taxi Bob Please rename", "This service account name is already taken."},
                {"T", "The name is too short. Minimum length: 2"},
                {"Taxi admin", "The name contains a word that is not allowed: admin"}};
        // Each refused name is typed, submitted with done and must show its message, which OK
        // closes.
        for (String[] r : refused) {
            ui.type("fuwuhaoname", r[0]);
            ui.action("fuwuhaoname", "done");
            ui.waitMs(500);
            assertTrue(ui.describe(), ui.texts().contains(r[1]));
            ui.click("OK");
        }
        // No refused name reaches the server.
        assertEquals("Taxi Bob Please rename", BackendServer.state().fuwuhaos.get("20001").name);

        // A name that is free, long enough and without forbidden words is saved once confirmed.
        ui.type("fuwuhaoname", "Cab Bob");
        ui.action("fuwuhaoname", "done");
        ui.waitMs(500);
        ui.click("OK");
        ui.waitMs(500);
        assertEquals("Cab Bob", BackendServer.state().fuwuhaos.get("20001").name);
    }
}
