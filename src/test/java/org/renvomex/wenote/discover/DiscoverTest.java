package org.renvomex.wenote.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.utils.scanqr.activity.CaptureActivity;
import org.renvomex.wenote.MainActivity;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.audios.AudiosActivity;
import org.renvomex.wenote.audios.PlayingActivity;
import org.renvomex.wenote.audios.XmTrackActivity;
import org.renvomex.wenote.chat.chathttp.HttpActivity;
import org.renvomex.wenote.contacts.fuwuhao.m_fuwuhaoActivity;
import org.renvomex.wenote.movies.DonateMovActivity;
import org.renvomex.wenote.movies.MoviesActivity;
import org.renvomex.wenote.movies.MoviesClearCacheActivity;
import org.renvomex.wenote.movies.moviesdetail.MoviesDetailActivity;
import org.renvomex.wenote.movies.wstvshowdetail.WsTvshowDetailActivity;
import org.renvomex.wenote.news.NewsActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import billing.Billing;

/** The Discover tab: its rows, movies and TV shows, news, audio and the QR scan. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @After
    public void unpaid() {
        Billing.answerPaidForTest(false);
    }

    /** Logs in from the sample data and opens Discover. */
    private static Ui discover(String tel, String psw) throws Exception {
        BackendServer.start();
        BackendServer.reset();
        Ui ui = Ui.loggedIn(tel, psw);
        ui.click("Discover");
        return ui;
    }

    private static void open(Ui ui, String row, Class<?> expected) throws Exception {
        ui.click(row);
        assertEquals(ui.describe(), expected, ui.current().getClass());
    }

    /** Drags a pull-to-refresh view down (from the top) or up (at the end) by 400 px. */
    private static void pull(Ui ui, View v, boolean downwards) throws Exception {
        float x = v.getWidth() / 2f;
        float y = downwards ? v.getHeight() * 0.2f : v.getHeight() * 0.8f;
        float dy = downwards ? 40 : -40;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * dy, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, x, y + 10 * dy, 0));
        ui.settle();
    }

    @Test
    public void eachDiscoverRowOpensItsScreen() throws Exception {
        Ui ui = discover("13800000001", "alice123");
        open(ui, "Search", org.renvomex.wenote.contacts.fuwuhao.search_fuwuhaoActivity.class);
        ui.back();
        open(ui, "Services Nearby", org.renvomex.wenote.contacts.fuwuhao.near_serviceActivity.class);
        ui.back();
        open(ui, "Workouts", org.renvomex.wenote.motion.MotionActivity.class);
        ui.back();
        // News, movies and audio follow the four fixed rows, each shown by its switch.
        open(ui, "News", NewsActivity.class);
        ui.back();
        open(ui, "Movies", MoviesActivity.class);
        ui.back();
        open(ui, "Audio", AudiosActivity.class);
        ui.back();
        open(ui, "Scan", CaptureActivity.class);
        ui.back();
        assertEquals(MainActivity.class, ui.current().getClass());
    }

    @Test
    public void moviesAndTvShowsAreListedSearchedAndTheVipCheckRefusesAFreeUser() throws Exception {
        Ui ui = discover("13800000002", "bob123");
        // A VIP episode: no flow of the app makes one.
        BackendServer.state().movie("50003").f.put("viplevel", "1");
        open(ui, "Movies", MoviesActivity.class);
        assertTrue(ui.describe(), ui.texts().contains("The River"));
        assertTrue(ui.describe(), ui.texts().contains("Garden Days"));

        // Search on the movies page.
        ui.type("et_search", "River");
        ui.action("et_search", "search");
        ui.waitMs(800);
        assertTrue(ui.describe(), ui.texts().contains("The River"));
        assertFalse(ui.describe(), ui.texts().contains("Garden Days"));
        ui.type("et_search", "");
        ui.action("et_search", "search");
        ui.waitMs(800);

        // A free movie plays from the path the server gives, and a donation goes unpaid.
        open(ui, "The River", MoviesDetailActivity.class);
        ui.click("downloadButton");
        ui.waitMs(800);
        assertEquals(ui.describe(), "org.renvomex.wenote.chat.chathttp.PlayMediaActivity", ui.current().getClass().getName());
        assertTrue(ui.current().getIntent().getStringExtra("mUrl").endsWith("river.mp4"));
        // The stand-in serves the file: the player opens it and plays (its button shows pause).
        ui.waitMs(300);
        assertTrue(ui.describe(), ui.texts().contains("\u275A\u275A"));
        ui.back();
        open(ui, "donate_Button", DonateMovActivity.class);
        ui.click("donate_Button");
        assertTrue(ui.describe(), ui.texts().contains("Not paid: the payment service did not take the payment"));
        ui.back();
        ui.back();

        // A VIP episode is refused to Bob; a free one plays.
        open(ui, "Garden Days", WsTvshowDetailActivity.class);
        ui.waitMs(800);
        assertTrue(ui.describe(), ui.texts().contains("VIP"));
        assertNull(ui.describe(), ui.find("donate_Button"));
        ui.click("Episode 2");
        ui.waitMs(500);
        assertEquals(WsTvshowDetailActivity.class, ui.current().getClass());
        assertNotNull(ui.describe(), ui.find("This video is for VIP members only. Upgrade to VIP to watch it."));
        ui.click("OK");
        ui.click("Episode 1");
        ui.waitMs(800);
        assertEquals(ui.describe(), "org.renvomex.wenote.chat.chathttp.PlayMediaActivity", ui.current().getClass().getName());
        assertTrue(ui.current().getIntent().getStringExtra("mUrl").endsWith("garden01.mp4"));
        ui.back();
        ui.back();

        // The TV shows page lists the "more" entries.
        ui.tap(ui.find("segment_control"), 0.75f, 0.5f);
        ui.waitMs(800);
        assertTrue(ui.describe(), ui.texts().contains("Night Market"));
        // A VIP movie is refused to Bob as well.
        open(ui, "Night Market", MoviesDetailActivity.class);
        assertNull(ui.describe(), ui.find("donate_Button"));
        ui.click("downloadButton");
        ui.waitMs(500);
        assertEquals(MoviesDetailActivity.class, ui.current().getClass());
        assertNotNull(ui.describe(), ui.find("This video is for VIP members only. Upgrade to VIP to watch it."));
        ui.click("OK");
        ui.back();

        // The cached movie pictures are cleared from the title bar's button.
        assertEquals(3, Ui.count("wsmovies", null));
        ui.tap(((org.renvomex.wenote.CustomTitleBar) ui.find("id_ctb_expression")).mRightImageView);
        assertEquals(ui.describe(), MoviesClearCacheActivity.class, ui.current().getClass());
        ui.click("delethuancun_Button");
        assertEquals(0, Ui.count("wsmovies", null));
        assertFalse(ui.find("delethuancun_Button").isEnabled());
    }

    @Test
    public void moviesComeTwentyAPageAndTheBannerOpensItsMovie() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        // 21 more movies on the server: no flow of the app adds one.
        backend.State.Movie river = BackendServer.state().movies.get(0);
        for (int i = 1; i <= 21; i++) {
            backend.State.Movie m = new backend.State.Movie();
            m.f.putAll(river.f);
            m.f.put("movieid", "" + (59000 + i));
            m.f.put("moviename", "Film " + i);
            m.f.put("type", "1");
            m.f.put("orderid", "" + (100 + i));
            m.headicon = river.headicon;
            m.headiconsmall = river.headiconsmall;
            BackendServer.state().movies.add(m);
        }
        Ui ui = Ui.loggedIn("13800000002", "bob123");
        ui.click("Discover");
        open(ui, "Movies", MoviesActivity.class);
        View ptr = ui.find("PullRefresh_list_expression");
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) ptr).getRefreshableView();
        int before = list.getAdapter().getCount();
        list.setSelection(before - 1);
        ui.current().getWindow().getDecorView().requestLayout();
        ui.settle();
        pull(ui, ptr, false);
        ui.waitMs(800);
        // 23 movies in the first list: 20, then 3.
        assertEquals(before + 3, list.getAdapter().getCount());
        list.setSelection(0);
        ui.current().getWindow().getDecorView().requestLayout();
        ui.settle();

        // The banner shows the movies of type 2: The River.
        ui.tap(ui.shown("banner_pager"));
        assertEquals(ui.describe(), MoviesDetailActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("The River"));
    }

    @Test
    public void aVipMemberPlaysAVipEpisode() throws Exception {
        // No sample user is a member.
        org.renvomex.wenote.contacts.GroupSettingsTest.vip("10001");
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        ui.click("Discover");
        open(ui, "Movies", MoviesActivity.class);
        open(ui, "Garden Days", WsTvshowDetailActivity.class);
        ui.waitMs(800);
        ui.click("Episode 2");
        ui.waitMs(800);
        assertEquals(ui.describe(), "org.renvomex.wenote.chat.chathttp.PlayMediaActivity", ui.current().getClass().getName());
        assertTrue(ui.current().getIntent().getStringExtra("mUrl").endsWith("garden02.mp4"));
    }

    @Test
    public void newsTabsOpenArticlesAndAnExhaustedKeyGivesWayToTheNext() throws Exception {
        Ui ui = discover("13800000001", "alice123");
        // The first key has no calls left (no flow of the app uses up a key): the list turns to the next key.
        Map<String, Integer> keys = BackendServer.state().newsKeys;
        keys.put("YOUR_JUHE_KEY_01", 0);
        keys.put("YOUR_JUHE_KEY_02", 100);
        open(ui, "News", NewsActivity.class);
        ui.waitMs(1000);
        assertTrue(ui.describe(), ui.texts().contains("头条 sample story 1"));
        assertEquals(0, (int) keys.get("YOUR_JUHE_KEY_01"));
        assertEquals(99, (int) keys.get("YOUR_JUHE_KEY_02"));

        ui.click("社会");
        ui.waitMs(1000);
        assertTrue(ui.describe(), ui.texts().contains("社会 sample story 1"));

        open(ui, "社会 sample story 2", HttpActivity.class);
        ui.back();

        // With every key used up (no flow uses them up), the list says so instead of asking again.
        for (int i = 1; i <= 52; i++) {
            keys.put(String.format("YOUR_JUHE_KEY_%02d", i), 0);
        }
        ui.click("国内");
        for (int i = 0; i < 120 && !"Network error. Please try again later.".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ui.waitMs(250);
        }
        assertFalse(ui.describe(), ui.texts().contains("国内 sample story 1"));
        assertEquals("Network error. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsPullUpAddsTheNextPage() throws Exception {
        Ui ui = discover("13800000001", "alice123");
        // 35 stories in 头条 (no flow of the app adds one): 30 a page.
        java.util.List<Map<String, String>> top = BackendServer.state().news.get("top");
        for (int i = 4; i <= 35; i++) {
            Map<String, String> story = new java.util.HashMap<>(top.get(0));
            story.put("uniquekey", "nk7" + (9000 + i));
            story.put("title", "头条 sample story " + i);
            top.add(story);
        }
        open(ui, "News", NewsActivity.class);
        ui.waitMs(1000);
        View news = ui.find("list_news");
        android.widget.ListView list = toEnd(ui, news);
        int before = list.getAdapter().getCount();
        pull(ui, news, false);
        ui.waitMs(1000);
        assertEquals(before + 5, list.getAdapter().getCount());
    }

    /** The list inside a pull-to-refresh view, scrolled to its end as a fling would. */
    private static android.widget.ListView toEnd(Ui ui, View ptr) throws Exception {
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) ptr).getRefreshableView();
        list.setSelection(list.getAdapter().getCount() - 1);
        ui.settle();
        ptr.getRootView().measure(View.MeasureSpec.makeMeasureSpec(ptr.getRootView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ptr.getRootView().getHeight(), View.MeasureSpec.EXACTLY));
        ptr.getRootView().layout(0, 0, ptr.getRootView().getWidth(), ptr.getRootView().getHeight());
        return list;
    }

    @Test
    public void audioGoesFromCategoriesToTagsAlbumsTracksAndThePlayer() throws Exception {
        // The sample data shows the audio row.
        Ui ui = discover("13800000003", "carol123");
        open(ui, "Audio", AudiosActivity.class);
        ui.waitMs(800);
        // The music category's tags are the tabs; the first tag's albums come 20 a page.
        assertTrue(ui.describe(), ui.texts().contains("流行"));
        assertTrue(ui.describe(), ui.texts().contains("民谣"));
        ui.click("民谣");
        ui.waitMs(800);
        assertTrue(ui.describe(), ui.texts().contains("民谣精选 第1辑"));
        ui.click("流行");
        ui.waitMs(800);
        View albums = ui.find("list_music_xm_albums");
        android.widget.ListView list = toEnd(ui, albums);
        int before = list.getAdapter().getCount();
        pull(ui, albums, false);
        ui.waitMs(800);
        toEnd(ui, albums);
        assertEquals(before + 3, list.getAdapter().getCount());

        open(ui, "流行精选 第1辑", XmTrackActivity.class);
        ui.waitMs(800);
        View tracks = ui.find("list_music_xm_xmtracks");
        list = toEnd(ui, tracks);
        before = list.getAdapter().getCount();
        pull(ui, tracks, false);
        ui.waitMs(800);
        toEnd(ui, tracks);
        assertEquals(before + 5, list.getAdapter().getCount());
        open(ui, "流行精选 第1辑 · 第25期", PlayingActivity.class);
        assertTrue(ui.describe(), ui.texts().contains("流行精选 第1辑 · 第25期"));
        ui.click("playing_prev");
        assertTrue(ui.describe(), ui.texts().contains("流行精选 第1辑 · 第24期"));
        // The track's file comes from the stand-in; once prepared it plays, and Play pauses and resumes it.
        assertTrue(ui.describe(), ui.texts().contains("Pause"));
        ui.click("playing_play");
        assertTrue(ui.describe(), ui.texts().contains("Play"));
        ui.click("playing_play");
        assertTrue(ui.describe(), ui.texts().contains("Pause"));
        ui.waitMs(1500);
        assertTrue(ui.describe(), ui.texts().contains("Play"));
    }

    /** Discover → Scan, and the album (another app) hands back a picture with a QR code of the text. */
    private static void scan(Ui ui, String text) throws Exception {
        open(ui, "Scan", CaptureActivity.class);
        ui.picture("qr.png", text);
        ui.click("Album");
        ui.answer("qr.png");
        ui.waitMs(800);
    }

    @Test
    public void aServiceAccountsCodeOpensItsPage() throws Exception {
        Ui ui = discover("13800000003", "carol123");
        scan(ui, "qrf_add_userfwh$20001");
        assertEquals(ui.describe(), m_fuwuhaoActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Taxi Bob"));
    }

    @Test
    public void aGroupsCodeJoinsTheGroupWhileItHolds() throws Exception {
        Ui ui = discover("13800000003", "carol123");
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The code's validity (qr_youxiaoqi) is 300 s: one made ten minutes ago has expired.
        scan(ui, "qrf_add_userqun$" + f.format(new java.util.Date(System.currentTimeMillis() - 600_000)) + "$30001$10001");
        assertNotNull(ui.describe(), ui.find("This group QR code has expired. Ask for a new one."));
        assertFalse(BackendServer.state().quns.get("30001").members.containsKey("10003"));
        ui.click("OK");
        ui.back();
        scan(ui, "qrf_add_userqun$" + f.format(new java.util.Date()) + "$30001$10001");
        assertNotNull(ui.describe(), ui.find("You have joined the group."));
        assertTrue(BackendServer.state().quns.get("30001").members.containsKey("10003"));
    }
}
