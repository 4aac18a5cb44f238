/*
 * Holds the backend's data in memory as public record classes and collections that callers read
 * and change directly after load has filled them from JSON files in the data folder. load reads
 * server.json first, so config (including default_settings) is set before users are built. It
 * reads users.json twice, so every user exists before friend lists become contacts in both
 * directions. It then loads service accounts, groups, emoji groups, movies, messages, places,
 * prices and news. Records with no id in their file get one from newId, one counter shared by all
 * kinds with a prefix per kind, so generated ids depend on load order; the look-ups scan the lists
 * and maps in order.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the backend stand-in knows, kept in memory. Loaded from a data folder (see the
 * README there); every later change made by the app's calls lives here until the next load.
 */
public final class State {

	// ------------------------------------------------------------------ records

	public static final class User {
		public String userid, areacode, tel, psw, nickname = "", wshao = "", xingbie = "", myaddress = "",
				qianming = "", currentcity = "", headiconid = "", builddate, wsusertongbuid = "",
				customvoiceid = "", customvoice = "", creditlevel = "0", userlevel = "1", viplevel = "0",
				vipbegindate = "", vipenddate = "", yaoqingren = "", shuoming = "";
		public byte[] headicon, headiconsmall;
		/** Device that logged in last: id, name, system version, app version, date. */
		public String deviceid = "", devicename = "", devicesystem = "", deviceappversion = "", lastlogindate = "";
		/** Payment and bank fields of the profile (wspay, zhifubao, zhifrbaoname, ...). */
		public final Map<String, String> pay = new LinkedHashMap<>();
		/** Settings (msgswitch, voiceswitch, ..., chongfuzhouqidefault). */
		public final Map<String, String> settings = new LinkedHashMap<>();
		/** Private-chat "message switch" per chat partner. */
		public final Map<String, String> gerenMessagesw = new LinkedHashMap<>();
		/** Emoji groups this user has downloaded. */
		public final Set<String> emojiGroups = new LinkedHashSet<>();
	}

	/** One row of a user's address book (userid -> lianxirenuserid). */
	public static final class Contact {
		public String userid, lianxirenuserid, tongbuid, type = "0", beizhu = "", builddate;
		public long created = System.currentTimeMillis();
	}

	public static final class Tag {
		public String tongbuid, userid, name, builddate;
		public final List<String> members = new ArrayList<>();
	}

	public static final class QunMember {
		public String userid, qunnickname = "", qunnicknamesw = "1", messagesw = "1", zhidingsw = "0",
				jiamisw = "0", miyao = "";
	}

	public static final class Qun {
		public String qunid, owner, name, gonggao = "", jinyansw = "0", jiamisw = "0", fuwuhaoid = "", builddate;
		public final Map<String, QunMember> members = new LinkedHashMap<>();
	}

	public static final class Follow {
		public String userid, messagesw = "1", zhidingsw = "0", locationsw = "0", beizhu = "";
	}

	public static final class Fuwuhao {
		public String fuwuhaoid, owner, name, dwname = "", wshao = "", gongneng = "", shangbiao = "",
				renzheng = "0", shenqingstatus = "0", dwzhuguan = "", dianhua = "", gonggao = "", keyword = "",
				huifulv = "", latitude = "", longitude = "", currentcity = "", kefuqunid = "", builddate;
		public long created = System.currentTimeMillis();
		public byte[] headicon, headiconsmall, zhuguanid1, zhuguanid2, dwcodepic, zhizhaopic;
		/** Certification data (dwcode, dwzhececode, dwfaren, ..., beizhu). */
		public final Map<String, String> rzinfo = new LinkedHashMap<>();
		/** homepage and menu1, menu10..menu39 ("name$link"). */
		public final Map<String, String> menus = new LinkedHashMap<>();
		public final List<String> kefu = new ArrayList<>();
		public final Map<String, Follow> followers = new LinkedHashMap<>();
	}

	/** A chat message as far as its attachments go. */
	public static final class Message {
		public String msgid, senderid = "", receiverid = "", receivertype = "", builddate = "";
		public byte[] blob, blobsmall;
		/** Milliseconds since the epoch after which the attachments are gone (0 = never). */
		public long expires;
	}

	public static final class EmojiGroup {
		public final Map<String, String> f = new LinkedHashMap<>();
		public byte[] headicon, headiconsmall;
		public final List<Emoji> emojis = new ArrayList<>();
		public String id() { return f.get("groupid"); }
	}

	public static final class Emoji {
		public final Map<String, String> f = new LinkedHashMap<>();
		public byte[] icon, iconsmall;
		public String groupid;
		public String id() { return f.get("emojiid"); }
	}

	public static final class Movie {
		public final Map<String, String> f = new LinkedHashMap<>();
		public byte[] headicon, headiconsmall;
		public final List<Map<String, String>> episodes = new ArrayList<>();
		public String id() { return f.get("movieid"); }
	}

	// ------------------------------------------------------------------ state

	public Path dataDir;
	public final Map<String, Object> config = Json.obj();
	public final Map<String, String> login = new LinkedHashMap<>();
	public final List<String> keywords = new ArrayList<>();
	public final Map<String, User> users = new LinkedHashMap<>();
	public final List<Contact> contacts = new ArrayList<>();
	public final Map<String, Tag> tags = new LinkedHashMap<>();
	/** The map's places (places.json): name, type, address, pname, cityname, adname, location "lng,lat". */
	public final List<Map<String, Object>> places = new ArrayList<>();
	public final Map<String, Qun> quns = new LinkedHashMap<>();
	public final Map<String, Fuwuhao> fuwuhaos = new LinkedHashMap<>();
	public final Map<String, Message> messages = new LinkedHashMap<>();
	public final List<EmojiGroup> emojiGroups = new ArrayList<>();
	public final List<Movie> movies = new ArrayList<>();
	public final List<String> liveServers = new ArrayList<>();
	/** city -> service keyword (or "truck") -> ordered servicename -> value. */
	public final Map<String, Map<String, Map<String, String>>> prices = new LinkedHashMap<>();
	/** category -> news items. */
	public final Map<String, List<Map<String, String>>> news = new LinkedHashMap<>();
	/** Accepted news keys and their remaining calls (empty map = any key, no limit). */
	public final Map<String, Integer> newsKeys = new LinkedHashMap<>();
	public final List<Map<String, String>> feedbacks = new ArrayList<>();
	public final List<Map<String, String>> complaints = new ArrayList<>();
	private long nextId = 100000;

	public synchronized String newId(String prefix) {
		return prefix + (nextId++);
	}

	/** The time of a "yyyy-MM-dd HH:mm:ss" date, or dflt if it does not read as one. */
	public static long millis(String date, long dflt) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		} catch (java.text.ParseException e) {
			return dflt;
		}
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ------------------------------------------------------------------ look-ups

	public User userByTel(String areacode, String tel) {
		for (User u : users.values()) {
			if (u.tel.equals(tel) && (areacode == null || areacode.isEmpty() || u.areacode.equals(areacode))) {
				return u;
			}
		}
		return null;
	}

	public User userByCredentials(String areacode, String tel, String psw) {
		User u = userByTel(areacode, tel);
		return u != null && u.psw.equals(psw) ? u : null;
	}

	public Contact contact(String userid, String lianxirenuserid) {
		for (Contact c : contacts) {
			if (c.userid.equals(userid) && c.lianxirenuserid.equals(lianxirenuserid)) {
				return c;
			}
		}
		return null;
	}

	public Contact addContact(String userid, String lianxirenuserid, String type, String beizhu) {
		Contact c = contact(userid, lianxirenuserid);
		if (c == null) {
			c = new Contact();
			c.userid = userid;
			c.lianxirenuserid = lianxirenuserid;
			c.tongbuid = newId("ab");
			c.builddate = now();
			contacts.add(c);
		}
		c.type = type;
		c.beizhu = beizhu;
		c.created = System.currentTimeMillis();
		return c;
	}

	public int contactCount(String userid) {
		int n = 0;
		for (Contact c : contacts) {
			if (c.userid.equals(userid) && (c.type.equals("0") || c.type.equals("3"))) {
				n++;
			}
		}
		return n;
	}

	public String cfg(String key, String dflt) {
		return Json.str(config, key, dflt);
	}

	public int cfgInt(String key, int dflt) {
		return Json.integer(config, key, dflt);
	}

	public EmojiGroup emojiGroup(String id) {
		for (EmojiGroup g : emojiGroups) {
			if (g.id().equals(id)) {
				return g;
			}
		}
		return null;
	}

	public Emoji emoji(String id) {
		for (EmojiGroup g : emojiGroups) {
			for (Emoji e : g.emojis) {
				if (e.id().equals(id)) {
					return e;
				}
			}
		}
		return null;
	}

	public Movie movie(String id) {
		for (Movie m : movies) {
			if (m.id().equals(id)) {
				return m;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ loading

	/** Reads a whole data folder; missing files leave their part empty. */
	public static State load(Path dir) throws IOException {
		State s = new State();
		s.dataDir = dir;
		s.loadServer(s.readJson("server.json"));
		for (Object o : Json.list(s.readJson("users.json"))) {
			s.loadUser(Json.map(o));
		}
		for (Object o : Json.list(s.readJson("users.json"))) {
			s.loadFriends(Json.map(o));
		}
		for (Object o : Json.list(s.readJson("fuwuhaos.json"))) {
			s.loadFuwuhao(Json.map(o));
		}
		for (Object o : Json.list(s.readJson("quns.json"))) {
			s.loadQun(Json.map(o));
		}
		for (Object o : Json.list(s.readJson("emojis.json"))) {
			s.loadEmojiGroup(Json.map(o));
		}
		for (Object o : Json.list(s.readJson("movies.json"))) {
			s.loadMovie(Json.map(o));
		}
		for (Object o : Json.list(s.readJson("messages.json"))) {
			s.loadMessage(Json.map(o));
		}
		for (Object o : Json.list(s.readJson("places.json"))) {
			s.places.add(Json.map(o));
		}
		s.loadPrices(Json.map(s.readJson("prices.json")));
		s.loadNews(Json.map(s.readJson("news.json")));
		return s;
	}

	private Object readJson(String name) throws IOException {
		Path p = dataDir.resolve(name);
		if (!Files.isRegularFile(p)) {
			return null;
		}
		try {
			return Json.parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			throw new IOException(p + ": " + e.getMessage(), e);
		}
	}

	/** The bytes of a file named relative to the data folder, null if none is named. */
	public byte[] file(String name) throws IOException {
		if (name == null || name.isEmpty()) {
			return null;
		}
		return Files.readAllBytes(dataDir.resolve(name));
	}

	private void loadServer(Object o) {
		Map<String, Object> m = Json.map(o);
		config.putAll(m);
		login.putAll(Json.strings(m.get("login")));
		StringBuilder bak = new StringBuilder(login.getOrDefault("bak", ""));
		while (bak.length() < 90) {
			bak.append('0');
		}
		login.put("bak", bak.toString());
		for (Object k : Json.list(m.get("keywords"))) {
			keywords.add(String.valueOf(k));
		}
		for (Object k : Json.list(m.get("live_servers"))) {
			liveServers.add(String.valueOf(k));
		}
	}

	private void loadUser(Map<String, Object> m) throws IOException {
		User u = new User();
		u.userid = Json.str(m, "userid", newId("u"));
		u.areacode = Json.str(m, "areacode", "86");
		u.tel = Json.str(m, "tel");
		u.psw = Json.str(m, "psw");
		u.nickname = Json.str(m, "nickname");
		u.wshao = Json.str(m, "wshao");
		u.xingbie = Json.str(m, "xingbie");
		u.myaddress = Json.str(m, "myaddress");
		u.qianming = Json.str(m, "qianming");
		u.currentcity = Json.str(m, "currentcity");
		u.userlevel = Json.str(m, "userlevel", "1");
		u.viplevel = Json.str(m, "viplevel", "0");
		u.vipbegindate = Json.str(m, "vipbegindate");
		u.vipenddate = Json.str(m, "vipenddate");
		u.yaoqingren = Json.str(m, "yaoqingren");
		u.creditlevel = Json.str(m, "creditlevel", "0");
		u.shuoming = Json.str(m, "shuoming");
		u.builddate = Json.str(m, "builddate", now());
		u.wsusertongbuid = newId("wu");
		u.headicon = file(Json.str(m, "headicon"));
		u.headiconsmall = file(Json.str(m, "headiconsmall", Json.str(m, "headicon")));
		if (u.headicon != null) {
			u.headiconid = newId("hi");
		}
		u.pay.putAll(Json.strings(m.get("pay")));
		u.settings.putAll(Json.strings(config.get("default_settings")));
		u.settings.putAll(Json.strings(m.get("settings")));
		users.put(u.userid, u);
	}

	private void loadFriends(Map<String, Object> m) {
		String userid = Json.str(m, "userid");
		if (!users.containsKey(userid)) {
			return;
		}
		for (Object f : Json.list(m.get("friends"))) {
			String other = String.valueOf(f);
			if (users.containsKey(other)) {
				addContact(userid, other, "0", "");
				if (contact(other, userid) == null) {
					addContact(other, userid, "0", "");
				}
			}
		}
	}

	private void loadFuwuhao(Map<String, Object> m) throws IOException {
		Fuwuhao f = new Fuwuhao();
		f.fuwuhaoid = Json.str(m, "fuwuhaoid", newId("f"));
		f.owner = Json.str(m, "owner");
		f.name = Json.str(m, "name");
		f.dwname = Json.str(m, "dwname");
		f.wshao = Json.str(m, "wshao");
		f.gongneng = Json.str(m, "gongneng");
		f.shangbiao = Json.str(m, "shangbiao");
		f.renzheng = Json.str(m, "renzheng", "0");
		f.dwzhuguan = Json.str(m, "dwzhuguan");
		f.dianhua = Json.str(m, "dianhua");
		f.gonggao = Json.str(m, "gonggao");
		f.keyword = Json.str(m, "keyword");
		f.huifulv = Json.str(m, "huifulv");
		f.currentcity = Json.str(m, "currentcity");
		f.latitude = Json.str(m, "latitude");
		f.longitude = Json.str(m, "longitude");
		f.builddate = Json.str(m, "builddate", now());
		f.created = millis(f.builddate, f.created);
		f.headicon = file(Json.str(m, "headicon"));
		f.headiconsmall = file(Json.str(m, "headiconsmall", Json.str(m, "headicon")));
		f.menus.putAll(Json.strings(m.get("menus")));
		for (Object k : Json.list(m.get("kefu"))) {
			f.kefu.add(String.valueOf(k));
		}
		for (Object k : Json.list(m.get("followers"))) {
			Follow fo = new Follow();
			fo.userid = String.valueOf(k);
			f.followers.put(fo.userid, fo);
		}
		fuwuhaos.put(f.fuwuhaoid, f);
	}

	private void loadQun(Map<String, Object> m) {
		Qun q = new Qun();
		q.qunid = Json.str(m, "qunid", newId("q"));
		q.owner = Json.str(m, "owner");
		q.name = Json.str(m, "name");
		q.gonggao = Json.str(m, "gonggao");
		q.builddate = Json.str(m, "builddate", now());
		List<Object> ids = new ArrayList<>(Json.list(m.get("members")));
		ids.add(0, q.owner);
		for (Object k : ids) {
			QunMember qm = new QunMember();
			qm.userid = String.valueOf(k);
			q.members.putIfAbsent(qm.userid, qm);
		}
		quns.put(q.qunid, q);
	}

	private void loadEmojiGroup(Map<String, Object> m) throws IOException {
		EmojiGroup g = new EmojiGroup();
		for (Map.Entry<String, String> e : Json.strings(m).entrySet()) {
			if (!e.getKey().equals("emojis") && !e.getKey().startsWith("headicon")) {
				g.f.put(e.getKey(), e.getValue());
			}
		}
		g.f.putIfAbsent("groupid", newId("eg"));
		g.f.putIfAbsent("builddate", now());
		g.headicon = file(Json.str(m, "headicon"));
		g.headiconsmall = file(Json.str(m, "headiconsmall", Json.str(m, "headicon")));
		for (Object o : Json.list(m.get("emojis"))) {
			Map<String, Object> em = Json.map(o);
			Emoji e = new Emoji();
			for (Map.Entry<String, String> x : Json.strings(em).entrySet()) {
				if (!x.getKey().startsWith("icon")) {
					e.f.put(x.getKey(), x.getValue());
				}
			}
			e.f.putIfAbsent("emojiid", newId("ej"));
			e.f.putIfAbsent("builddate", g.f.get("builddate"));
			e.icon = file(Json.str(em, "icon"));
			e.iconsmall = file(Json.str(em, "iconsmall", Json.str(em, "icon")));
			e.groupid = g.id();
			g.emojis.add(e);
		}
		emojiGroups.add(g);
	}

	private void loadMovie(Map<String, Object> m) throws IOException {
		Movie mv = new Movie();
		for (Map.Entry<String, String> e : Json.strings(m).entrySet()) {
			if (!e.getKey().equals("episodes") && !e.getKey().startsWith("headicon")) {
				mv.f.put(e.getKey(), e.getValue());
			}
		}
		mv.f.putIfAbsent("movieid", newId("mv"));
		mv.f.putIfAbsent("builddate", now());
		mv.headicon = file(Json.str(m, "headicon"));
		mv.headiconsmall = file(Json.str(m, "headiconsmall", Json.str(m, "headicon")));
		for (Object o : Json.list(m.get("episodes"))) {
			Map<String, String> ep = Json.strings(o);
			ep.putIfAbsent("tvshowid", newId("tv"));
			mv.episodes.add(ep);
		}
		movies.add(mv);
	}

	private void loadMessage(Map<String, Object> m) throws IOException {
		Message msg = new Message();
		msg.msgid = Json.str(m, "msgid", newId("m"));
		msg.senderid = Json.str(m, "senderid");
		msg.receiverid = Json.str(m, "receiverid");
		msg.receivertype = Json.str(m, "receivertype", "1");
		msg.builddate = Json.str(m, "builddate", now());
		msg.blob = file(Json.str(m, "blob"));
		msg.blobsmall = file(Json.str(m, "blobsmall", Json.str(m, "blob")));
		if (Boolean.TRUE.equals(m.get("expired"))) {
			msg.expires = 1;
		}
		messages.put(msg.msgid, msg);
	}

	private void loadPrices(Map<String, Object> m) {
		for (Map.Entry<String, Object> city : m.entrySet()) {
			Map<String, Map<String, String>> byKeyword = new LinkedHashMap<>();
			for (Map.Entry<String, Object> kw : Json.map(city.getValue()).entrySet()) {
				byKeyword.put(kw.getKey(), Json.strings(kw.getValue()));
			}
			prices.put(city.getKey(), byKeyword);
		}
	}

	private void loadNews(Map<String, Object> m) {
		Map<String, Object> keys = Json.map(m.get("keys"));
		for (String k : keys.keySet()) {
			newsKeys.put(k, Json.integer(keys, k, 0));
		}
		for (Map.Entry<String, Object> cat : Json.map(m.get("categories")).entrySet()) {
			List<Map<String, String>> items = new ArrayList<>();
			for (Object o : Json.list(cat.getValue())) {
				Map<String, String> item = Json.strings(o);
				item.putIfAbsent("category", cat.getKey());
				item.putIfAbsent("uniquekey", newId("n"));
				items.add(item);
			}
			news.put(cat.getKey(), items);
		}
	}
}
