package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.State.Contact;
import backend.State.Emoji;
import backend.State.EmojiGroup;
import backend.State.Follow;
import backend.State.Fuwuhao;
import backend.State.Message;
import backend.State.Movie;
import backend.State.Qun;
import backend.State.QunMember;
import backend.State.Tag;
import backend.State.User;

/**
 * The work behind each /wenotes/*.php endpoint of the backend stand-in. Each method takes the
 * request parameters and returns the JSON object the app reads (keys as the app spells them).
 * Callers hold the BackendServer lock, so the state is changed by one request at a time.
 */
final class Handlers {

	static final int PAGE = 20;

	static final String[] PAY_KEYS = {"wspay", "wspayname", "ebay", "ebayname", "paypal", "paypalname",
			"zhifubao", "zhifrbaoname", "weixinzhifu", "weixinzhifuname", "qqnum", "bankname", "subbank",
			"zhanghao", "zhanghaoname"};

	static final String[] SETTING_KEYS = {"msgswitch", "voiceswitch", "vibrationswitch", "dontdisturbstart",
			"dontdisturbend", "pengyouquangengxinswitch", "addfriendyanzhengswitch", "tixingfangshidefault",
			"tiqianliangdefault", "tixingcishudefault", "tixingjiangedefault", "chongfuzhouqidefault"};

	static final String[] SETTING_DEFAULTS = {"1", "1", "1", "0", "0", "1", "0", "1", "0", "0", "0", "0-0-0"};

	/** Operator keys of the login reply (server.json "login"); "" when the operator gave none. */
	static final String[] LOGIN_KEYS = {"Videocall_RelayManager_Host", "WS_SYS_NO_RZ_KW_NUM", "WS_SYS_RZ_KW_NUM",
			"smsmessage1_zh", "smsmessage2_zh", "smsmessage1_en", "smsmessage2_en", "webpageaddress",
			"iphonedownloadaddress", "iphonepingfenaddress", "iphonepingfenaddress_70", "add_downloadaddress",
			"sysnoticesw", "noticecontent", "appleshsw", "googleshsw", "huaweishsw", "xiaomishsw", "opposhsw",
			"vivoshsw", "meizushsw", "samsungshsw", "lianxiangshsw", "zhongxingshsw", "meitushsw", "sllshsw",
			"htcshsw", "other1shsw", "other2shsw", "other3shsw", "applestr", "androidstr", "bak"};

	private final State s;
	private Map<String, String> p;

	Handlers(State s) {
		this.s = s;
	}

	// ------------------------------------------------------------------ helpers

	private String p(String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static Map<String, Object> status(String key, String value) {
		Map<String, Object> r = Json.obj();
		r.put(key, value);
		return r;
	}

	private static Map<String, Object> ok() {
		return status("returnstatus", "YES");
	}

	private static Map<String, Object> no() {
		return status("returnstatus", "NO");
	}

	private static String b64(byte[] b) {
		return b == null ? "" : Base64.getEncoder().encodeToString(b);
	}

	/** Base64 of the image, or "null" when there is none. */
	private static String b64OrNull(byte[] b) {
		return b == null ? "null" : Base64.getEncoder().encodeToString(b);
	}

	private static String nz(String v) {
		return v == null || v.isEmpty() ? "null" : v;
	}

	private List<String> ids(String numKey, String prefix) {
		List<String> out = new ArrayList<>();
		int n = parseInt(p(numKey), 0);
		for (int i = 0; i < n; i++) {
			String id = p(prefix + i);
			if (!id.isEmpty() && !out.contains(id)) {
				out.add(id);
			}
		}
		return out;
	}

	private static int parseInt(String v, int dflt) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private int page() {
		return Math.max(1, parseInt(p("pageno"), 1));
	}

	private static <T> List<T> slice(List<T> all, int page) {
		int from = (page - 1) * PAGE;
		if (from >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	private static boolean contains(String hay, String needle) {
		return hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
	}

	/** The first forbidden word found in text, or null. */
	private String keywordIn(String text) {
		for (String k : s.keywords) {
			if (!k.isEmpty() && contains(text, k)) {
				return k;
			}
		}
		return null;
	}

	/** The user's VIP level while the membership lasts (to the end of vipenddate, "yyyy-MM-dd"), else 0. */
	private int level(User u) {
		if (u == null || u.vipenddate.compareTo(State.now().substring(0, 10)) < 0) {
			return 0;
		}
		return parseInt(u.viplevel, 0);
	}

	/** The limit on "what" (server.json "limits") for a VIP level; the highest level given applies above it. */
	private int limit(String what, int level) {
		Map<String, Object> byLevel = Json.map(Json.map(s.config.get("limits")).get(what));
		int best = Integer.MAX_VALUE;
		int bestLevel = -1;
		for (String k : byLevel.keySet()) {
			int l = parseInt(k, -1);
			if (l >= 0 && l <= level && l > bestLevel) {
				bestLevel = l;
				best = Json.integer(byLevel, k, Integer.MAX_VALUE);
			}
		}
		return best;
	}

	/** The reply for a hit limit: the lowest higher VIP level with a larger limit, "0" if none. */
	private Map<String, Object> maxReply(String status, String what, int level) {
		Map<String, Object> r = status("returnstatus", status);
		int current = limit(what, level);
		String tuijian = "0";
		for (int l = level + 1; l <= 20; l++) {
			if (limit(what, l) > current) {
				tuijian = Integer.toString(l);
				break;
			}
		}
		r.put("tuijian_viplevel", tuijian);
		return r;
	}

	private int yaoqingrennum(User u) {
		int n = 0;
		for (User o : s.users.values()) {
			if (!o.yaoqingren.isEmpty() && o.yaoqingren.equals(u.tel)) {
				n++;
			}
		}
		return n;
	}

	private boolean wshaoTaken(String wshao, Object except) {
		for (User u : s.users.values()) {
			if (u != except && u.wshao.equalsIgnoreCase(wshao)) {
				return true;
			}
		}
		for (Fuwuhao f : s.fuwuhaos.values()) {
			if (f != except && f.wshao.equalsIgnoreCase(wshao)) {
				return true;
			}
		}
		return false;
	}

	private boolean fuwuhaonameTaken(String name, Fuwuhao except) {
		for (Fuwuhao f : s.fuwuhaos.values()) {
			if (f != except && f.name.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> fuwuhaoNoExist(String id) {
		Map<String, Object> r = status("returnstatus", "FUWUHAO_NO_EXIST");
		r.put("fuwuhaoid", id);
		return r;
	}

	private static Map<String, Object> qunNoExist(String id) {
		Map<String, Object> r = status("returnstatus", "QUN_NO_EXIST");
		r.put("wsuserqunqunid", id);
		return r;
	}

	private void putWsuser(Map<String, Object> r, User u) {
		r.put("wsuser_userid", u.userid);
		r.put("wsuser_wsusertongbuid", nz(u.wsusertongbuid));
		r.put("wsuser_customvoiceid", nz(u.customvoiceid));
		r.put("wsuser_customvoice", nz(u.customvoice));
		r.put("wsuser_headiconid", nz(u.headiconid));
		r.put("wsuser_headicon", b64OrNull(u.headicon));
		r.put("wsuser_builddate", u.builddate);
		r.put("wsuser_headiconsmall", b64OrNull(u.headiconsmall));
		r.put("wsuser_creditlevel", u.creditlevel);
		r.put("wsuser_wshao", nz(u.wshao));
		r.put("wsuser_currentcity", nz(u.currentcity));
		r.put("wsuser_nickname", nz(u.nickname));
		r.put("wsuser_xingbie", nz(u.xingbie));
		r.put("wsuser_userlevel", u.userlevel);
		r.put("wsuser_areacode", u.areacode);
		r.put("wsuser_mobilephone", u.tel);
	}

	private String setting(User u, String key) {
		for (int i = 0; i < SETTING_KEYS.length; i++) {
			if (SETTING_KEYS[i].equals(key)) {
				return u.settings.getOrDefault(key, SETTING_DEFAULTS[i]);
			}
		}
		return u.settings.getOrDefault(key, "");
	}

	// ------------------------------------------------------------------ dispatch

	Map<String, Object> handle(String name, Map<String, String> params) {
		this.p = params;
		switch (name) {
			case "teluserlogin": return teluserlogin();
			case "saveuserinfo": return saveuserinfo();
			case "checkifincludekeyword": return checkifincludekeyword();
			case "checkwshao": return checkwshao("wshao");
			case "savewshao": return savewshao();
			case "tuijianren": return tuijianren();
			case "searchfriend": return searchfriend();
			case "checktelnum": return checktelnum();
			case "addlianxiren": return addlianxiren();
			case "acceptlianxiren": return acceptlianxiren();
			case "deletelianxiren": return deletelianxiren();
			case "savelianxirentype": return savelianxirentype();
			case "saveuserbeizhu": return saveuserbeizhu();
			case "savebiaoqian": return savebiaoqian(false);
			case "updatebiaoqian": return savebiaoqian(true);
			case "deletebiaoqian": return deletebiaoqian();
			case "downloaduserheadicon": return downloaduserheadicon();
			case "downloadaddressbooks": return downloadaddressbooks();
			case "downloadbiaoqian": return downloadbiaoqian();
			case "downloadwsuser": return downloadwsuser();
			case "submitcomplaint": return store(s.complaints);
			case "updategerenmessagesw": return updategerenmessagesw();
			case "saveuserqun": return saveuserqun();
			case "updateuserqunattribute": return updateuserqunattribute();
			case "updatequnattribute": return updatequnattribute();
			case "updateuserqunmember": return updateuserqunmember();
			case "getqrtime": return getqrtime();
			case "downloaduserqun": return downloaduserqun();
			case "searchfwh": return searchfwh(false);
			case "searchfwhex": return searchfwh(true);
			case "checkfwh": return checkfwh();
			case "downloaduserfuwuhao": return downloaduserfuwuhao();
			case "guanzhufwh": return guanzhufwh();
			case "noguanzhufwh": return noguanzhufwh();
			case "saveuserfuwuhao": return saveuserfuwuhao();
			case "deletefuwuhao": return deletefuwuhao();
			case "updateuserfwhattribute": return updateuserfwhattribute();
			case "updatefwhattribute": return updatefwhattribute();
			case "downloadfuwuhaoheadicon": return fwhpic("headicon");
			case "downloadfwhzhuguanid1": return fwhpic("zhuguanid1");
			case "downloadfwhzhuguanid2": return fwhpic("zhuguanid2");
			case "downloadfwhdwcodepic": return fwhpic("dwcodepic");
			case "downloadfwhzhizhaopic": return fwhpic("zhizhaopic");
			case "updatefwhrzinfo": return updatefwhrzinfo();
			case "updatefwhtype": return updatefwhtype();
			case "updatefuwuhaokefu": return updatefuwuhaokefu();
			case "checkfuwuhaoqun": return checkfuwuhaoqun();
			case "updatefwhmenu": return updatefwhmenu();
			case "checkfuwuhaoname": return checkfuwuhaoname();
			case "savefuwuhaoname": return savefuwuhaoname();
			case "checkfuwuhaowshao": return checkwshao("wshao");
			case "savefuwuhaowshao": return savefuwuhaowshao();
			case "getservicefeeprice": return servicefees(p("keyword"));
			case "getservicefeetruck": return servicefees("truck");
			case "downloadmsgblobsmall": return msgblob("msgblobsmall");
			case "downloadmsgblob": return msgblob("msgblob");
			case "saveuserchatmsg": return fromSender() ? saveuserchatmsg() : no();
			case "revokeuserchatmsg": return fromSender() ? revokeuserchatmsg() : no();
			case "downloadlivefwq": return downloadlivefwq();
			case "searchemojigroup": return searchemojigroup();
			case "searchemojigroupmore": return searchemojigroup();
			case "downloadmojigroup": return downloadmojigroup();
			case "searchemoji": return searchemoji();
			case "downloadmoji": return downloadmoji();
			case "deleteuseremojigroup": return deleteuseremojigroup();
			case "searchmovies": return searchmovies();
			case "searchmoviesmore": return searchmovies();
			case "downloadmovies": return downloadmovies();
			case "downloadmoviespath": return downloadmoviespath();
			case "searchtvshow": return searchtvshow();
			case "downloadtvshowpath": return downloadtvshowpath();
			case "saveusercoupon": return saveusercoupon();
			case "submitfeedback": return store(s.feedbacks);
			case "savesettingvalue": return savesettingvalue();
			default: return null;
		}
	}

	// ------------------------------------------------------------------ login / account

	private Map<String, Object> teluserlogin() {
		User u = s.userByCredentials(p("areacode"), p("tel"), p("psw"));
		String other3 = s.login.getOrDefault("other3shsw", "0");
		if (u == null) {
			Map<String, Object> r = status("loginstatus", "NO");
			r.put("other3shsw", other3);
			return r;
		}
		String device = p("userdeviceid");
		boolean otherDevice = !u.deviceid.isEmpty() && !u.deviceid.equals(device);
		Map<String, Object> r;
		if (otherDevice && "YES".equals(p("check_same_device"))) {
			// The account was last used on another device: tell this one, and it becomes the
			// account's device, so the old one is the one turned away next time.
			r = status("loginstatus", "NOT_SAME_DEVICE");
			r.put("other3shsw", other3);
			r.put("old_userdeviceid", u.deviceid);
			r.put("old_device_name", u.devicename);
			r.put("old_device_systemversion", u.devicesystem);
			r.put("old_appversion", u.deviceappversion);
			r.put("old_lastlogindate", u.lastlogindate);
			remember(u, device);
			return r;
		}
		remember(u, device);
		r = status("loginstatus", "YES");
		r.put("userdeviceid", u.userid);
		r.put("yaoqingren", u.yaoqingren.isEmpty() ? null : u.yaoqingren);
		r.put("userlevel", u.userlevel);
		r.put("viplevel", Integer.toString(level(u)));
		r.put("vipbegindate", u.vipbegindate);
		r.put("vipenddate", u.vipenddate);
		r.put("yaoqingrennum", Integer.toString(yaoqingrennum(u)));
		for (String k : PAY_KEYS) {
			r.put(k, u.pay.getOrDefault(k, "null"));
		}
		for (String k : SETTING_KEYS) {
			r.put(k, setting(u, k));
		}
		r.put("dbdir1", s.cfg("dbdir1", "server.example"));
		r.put("dbdir2", s.cfg("dbdir2", "null"));
		r.put("dbdir3", s.cfg("dbdir3", "null"));
		r.put("headiconid", nz(u.headiconid));
		r.put("nickname", u.nickname);
		r.put("wshao", u.wshao);
		r.put("myaddress", u.myaddress);
		r.put("xingbie", u.xingbie);
		r.put("qianming", u.qianming);
		r.put("shuoming", nz(u.shuoming));
		for (String k : LOGIN_KEYS) {
			r.put(k, s.login.getOrDefault(k, k.endsWith("shsw") ? "0" : ""));
		}
		for (Map.Entry<String, String> e : s.login.entrySet()) {
			r.putIfAbsent(e.getKey(), e.getValue());
		}
		r.put("headicon", "YES".equals(p("isneeddownloadheadicon")) ? b64(u.headicon) : "");
		return r;
	}

	/** The user who logged in last, on the one device the stand-in serves. */
	private User loggedIn;

	private void remember(User u, String device) {
		loggedIn = u;
		u.deviceid = device;
		u.devicename = p("device_name");
		u.devicesystem = p("device_systemversion");
		u.deviceappversion = p("appversion");
		u.lastlogindate = State.now();
	}

	private User auth() {
		return s.userByCredentials(p("areaCode"), p("tel"), p("psw"));
	}

	private Map<String, Object> saveuserinfo() {
		User u = auth();
		if (u == null) {
			return no();
		}
		u.nickname = p("nickname");
		u.myaddress = p("myaddress");
		u.xingbie = p("xingbie");
		u.qianming = p("qianming");
		if (!p("headicon").isEmpty()) {
			u.headicon = Base64.getMimeDecoder().decode(p("headicon"));
			u.headiconsmall = Base64.getMimeDecoder().decode(p("headiconsmall"));
			u.headiconid = s.newId("hi");
		}
		for (String k : new String[] {"zhifubao", "zhifrbaoname", "weixinzhifu", "weixinzhifuname"}) {
			if (p.containsKey(k)) {
				u.pay.put(k, p(k));
			}
		}
		return ok();
	}

	private Map<String, Object> checkifincludekeyword() {
		Map<String, Object> r = Json.obj();
		for (String field : new String[] {"nickname", "qianming"}) {
			String k = keywordIn(p(field));
			r.put(field + "_include_keyword", k != null ? "YES" : "NO");
			r.put(field + "_wshao_keyword", k != null ? k : "");
		}
		return r;
	}

	/** checkwshao and checkfuwuhaowshao: one name space for users' and service accounts' IDs. */
	private Map<String, Object> checkwshao(String key) {
		String w = p(key);
		int min = s.cfgInt("wshao_min_length", 6);
		String k = keywordIn(w);
		Map<String, Object> r = Json.obj();
		r.put("wshao_already_exist", wshaoTaken(w, null) ? "YES" : "NO");
		r.put("wshao_min_length", w.length() >= min ? "YES" : "NO");
		r.put("wshao_min_length_value", Integer.toString(min));
		r.put("wshao_include_keyword", k != null ? "YES" : "NO");
		r.put("wshao_keyword", k != null ? k : "");
		return r;
	}

	private String wshaoProblem(String w, Object owner) {
		if (wshaoTaken(w, owner)) {
			return "wshao_already_exist";
		}
		if (w.length() < s.cfgInt("wshao_min_length", 6) || keywordIn(w) != null) {
			return "NO";
		}
		return null;
	}

	private Map<String, Object> savewshao() {
		User u = auth();
		if (u == null) {
			return no();
		}
		String w = p("wshao");
		String problem = wshaoProblem(w, u);
		if (problem != null) {
			return status("returnstatus", problem);
		}
		u.wshao = w;
		return ok();
	}

	private Map<String, Object> tuijianren() {
		User me = s.users.get(p("userid"));
		if (me == null) {
			return no();
		}
		String tel = p("tjrtelnum").trim();
		User tjr = s.userByTel(null, tel);
		String st;
		if (tjr == null) {
			st = "1"; // no member has this number
		} else if (tjr == me) {
			st = "2"; // one's own number
		} else if (!me.yaoqingren.isEmpty()) {
			st = "3"; // a referrer is already registered
		} else if (tjr.yaoqingren.equals(me.tel)) {
			st = "4"; // the referrer was referred by this user
		} else {
			me.yaoqingren = tjr.tel;
			st = "0";
		}
		return status("tjr_status", st);
	}

	// ------------------------------------------------------------------ contacts

	private Map<String, Object> searchfriend() {
		String term = p("searchTerm").trim();
		if (term.startsWith("+")) {
			term = term.substring(1);
		}
		List<Object> rows = new ArrayList<>();
		if (!term.isEmpty()) {
			List<User> hits = new ArrayList<>();
			for (User u : s.users.values()) {
				if (u.tel.equals(term) || (u.areacode + u.tel).equals(term) || contains(u.wshao, term)
						|| contains(u.nickname, term) || u.userid.equals(term)) {
					hits.add(u);
				}
			}
			for (User u : slice(hits, page())) {
				Map<String, Object> row = Json.obj();
				putWsuser(row, u);
				rows.add(row);
			}
		}
		Map<String, Object> r = ok();
		if (!rows.isEmpty() || page() > 1) {
			r.put("arr_wsfriends", rows);
		}
		return r;
	}

	private Map<String, Object> checktelnum() {
		User u = s.userByTel(p("areaCode"), p("tel"));
		Map<String, Object> r = Json.obj();
		r.put("telnum_already_exist", u != null ? "YES" : "NO");
		r.put("addfriendyanzhengswitch", u != null ? setting(u, "addfriendyanzhengswitch") : "0");
		return r;
	}

	private Map<String, Object> addlianxiren() {
		User me = s.users.get(p("userid"));
		User him = s.userByTel(p("areaCode"), p("tel"));
		if (me == null || him == null || me == him) {
			return no();
		}
		Contact mine = s.contact(me.userid, him.userid);
		if (mine == null || !(mine.type.equals("0") || mine.type.equals("3"))) {
			if (s.contactCount(me.userid) >= limit("lianxiren", level(me))) {
				return maxReply("lianxirenmax", "lianxiren", level(me));
			}
			boolean hisRequestWaiting = mine != null && mine.type.equals("2");
			if (hisRequestWaiting || !"1".equals(setting(him, "addfriendyanzhengswitch"))) {
				mine = s.addContact(me.userid, him.userid, "0", mine != null && !hisRequestWaiting ? mine.beizhu : "");
				Contact his = s.contact(him.userid, me.userid);
				if (his == null || !his.type.equals("3")) {
					s.addContact(him.userid, me.userid, "0", his != null && his.type.equals("0") ? his.beizhu : "");
				}
			} else {
				// He asks for verification: my request waits (1) on his side as a received one (2).
				mine = s.addContact(me.userid, him.userid, "1", "");
				Contact his = s.contact(him.userid, me.userid);
				if (his == null || !(his.type.equals("0") || his.type.equals("3"))) {
					s.addContact(him.userid, me.userid, "2", p("beizhu"));
				}
			}
		}
		Map<String, Object> r = ok();
		r.put("wsaddressbooks_userid", mine.userid);
		r.put("wsaddressbooks_lianxirenuserid", mine.lianxirenuserid);
		r.put("wsaddressbooks_wsaddressbookstongbuid", mine.tongbuid);
		r.put("wsaddressbooks_lianxirentype", mine.type);
		r.put("wsaddressbooks_beizhu", mine.beizhu);
		putWsuser(r, him);
		return r;
	}

	private Map<String, Object> acceptlianxiren() {
		User me = s.users.get(p("userid"));
		User him = s.users.get(p("lianxiren_userid"));
		if (him == null) {
			him = s.userByTel(p("areaCode"), p("tel"));
		}
		Contact request = me == null || him == null ? null : s.contact(me.userid, him.userid);
		long maxAge = s.cfgInt("friend_request_days", 7) * 86400000L;
		boolean waiting = request != null && request.type.equals("2")
				&& System.currentTimeMillis() - request.created <= maxAge;
		if (!waiting) {
			Map<String, Object> r = no();
			r.put("isrequest_expired", "YES");
			r.put("telnum_already_exist", him != null ? "YES" : "NO");
			r.put("addfriendyanzhengswitch", him != null ? setting(him, "addfriendyanzhengswitch") : "0");
			return r;
		}
		if (s.contactCount(me.userid) >= limit("lianxiren", level(me))) {
			return maxReply("lianxirenmax", "lianxiren", level(me));
		}
		s.addContact(me.userid, him.userid, "0", "");
		Contact his = s.contact(him.userid, me.userid);
		if (his == null || !his.type.equals("3")) {
			s.addContact(him.userid, me.userid, "0", his != null && his.type.equals("0") ? his.beizhu : "");
		}
		Map<String, Object> r = ok();
		r.put("isrequest_expired", "NO");
		r.put("accept_lianxiren_success", "YES");
		return r;
	}

	private Map<String, Object> deletelianxiren() {
		String me = p("userid");
		String him = p("lianxirenuserid");
		if (!s.users.containsKey(me)) {
			return no();
		}
		s.contacts.removeIf(c -> c.userid.equals(me) && c.lianxirenuserid.equals(him));
		for (Tag t : s.tags.values()) {
			if (t.userid.equals(me)) {
				t.members.remove(him);
			}
		}
		return ok();
	}

	private Map<String, Object> savelianxirentype() {
		Contact c = s.contact(p("userid"), p("lianxirenuserid"));
		String type = p("lianxirentype");
		if (c == null || !(type.equals("0") || type.equals("3"))) {
			return no();
		}
		c.type = type;
		return ok();
	}

	private Map<String, Object> saveuserbeizhu() {
		Contact c = s.contact(p("userid"), p("lianxirenuserid"));
		if (c == null) {
			return no();
		}
		c.beizhu = p("beizhu");
		return ok();
	}

	private Map<String, Object> savebiaoqian(boolean update) {
		User u = s.users.get(p("userid"));
		String name = p("biaoqian").trim();
		if (u == null || name.isEmpty()) {
			return no();
		}
		Tag tag = null;
		if (update) {
			tag = s.tags.get(p("wsaddressbooksbiaoqiantongbuid"));
			if (tag == null || !tag.userid.equals(u.userid)) {
				return no();
			}
		}
		int own = 0;
		for (Tag t : s.tags.values()) {
			if (t.userid.equals(u.userid)) {
				own++;
				if (t != tag && t.name.equals(name)) {
					return status("returnstatus", "BIAOQIAN_ALREADY_EXIST");
				}
			}
		}
		if (!update && own >= limit("biaoqiannum", level(u))) {
			return maxReply("biaoqiannummax", "biaoqiannum", level(u));
		}
		List<String> members = ids("num", "ids");
		if (members.size() > limit("biaoqianmember", level(u))) {
			return maxReply("biaoqianmembermax", "biaoqianmember", level(u));
		}
		if (tag == null) {
			tag = new Tag();
			tag.tongbuid = s.newId("bq");
			tag.userid = u.userid;
			s.tags.put(tag.tongbuid, tag);
		}
		tag.name = name;
		tag.builddate = State.now();
		tag.members.clear();
		tag.members.addAll(members);
		Map<String, Object> r = ok();
		r.put("biaoqian", tag.name);
		r.put("wsaddressbooksbiaoqiantongbuid", tag.tongbuid);
		r.put("builddate", tag.builddate);
		return r;
	}

	private Map<String, Object> deletebiaoqian() {
		String id = p("wsaddressbooksbiaoqiantongbuid");
		Tag t = s.tags.get(id);
		if (t != null && !t.userid.equals(p("userid"))) {
			return no();
		}
		s.tags.remove(id);
		Map<String, Object> r = ok();
		r.put("wsaddressbooksbiaoqiantongbuid", id);
		return r;
	}

	/** The user's address book: his own profile, and each contact or request with the other's profile. */
	private Map<String, Object> downloadaddressbooks() {
		User me = s.users.get(p("userid"));
		if (me == null) {
			return no();
		}
		Map<String, Object> r = ok();
		putWsuser(r, me);
		List<Object> rows = new ArrayList<>();
		for (Contact c : s.contacts) {
			User him = s.users.get(c.lianxirenuserid);
			if (c.userid.equals(me.userid) && him != null) {
				Map<String, Object> row = Json.obj();
				row.put("wsaddressbooks_userid", c.userid);
				row.put("wsaddressbooks_lianxirenuserid", c.lianxirenuserid);
				row.put("wsaddressbooks_wsaddressbookstongbuid", c.tongbuid);
				row.put("wsaddressbooks_lianxirentype", c.type);
				row.put("wsaddressbooks_beizhu", c.beizhu);
				putWsuser(row, him);
				rows.add(row);
			}
		}
		r.put("arr_wsaddressbooks", rows);
		return r;
	}

	/** The user's tags with their members. */
	private Map<String, Object> downloadbiaoqian() {
		String me = p("userid");
		if (!s.users.containsKey(me)) {
			return no();
		}
		List<Object> rows = new ArrayList<>();
		for (Tag t : s.tags.values()) {
			if (t.userid.equals(me)) {
				Map<String, Object> row = Json.obj();
				row.put("wsaddressbooksbiaoqian_userid", t.userid);
				row.put("wsaddressbooksbiaoqian_wsaddressbooksbiaoqiantongbuid", t.tongbuid);
				row.put("wsaddressbooksbiaoqian_biaoqiandir1", t.name);
				row.put("wsaddressbooksbiaoqian_builddate", t.builddate);
				row.put("arr_lianxirenuserid", new ArrayList<Object>(t.members));
				rows.add(row);
			}
		}
		Map<String, Object> r = ok();
		r.put("arr_wsbiaoqians", rows);
		return r;
	}

	/** The profiles of the users asked for (num, ids0..). */
	private Map<String, Object> downloadwsuser() {
		List<Object> rows = new ArrayList<>();
		for (String id : ids("num", "ids")) {
			User u = s.users.get(id);
			if (u != null) {
				Map<String, Object> row = Json.obj();
				putWsuser(row, u);
				rows.add(row);
			}
		}
		Map<String, Object> r = ok();
		r.put("arr_wsusers", rows);
		return r;
	}

	private Map<String, Object> downloaduserheadicon() {
		User u = s.users.get(p("userid"));
		if (u == null) {
			return status("returntatus", "NO");
		}
		Map<String, Object> r = status("returntatus", "YES");
		r.put("headicon", b64(u.headicon));
		return r;
	}

	/** submitcomplaint and submitfeedback: the whole request is kept. */
	private Map<String, Object> store(List<Map<String, String>> into) {
		Map<String, String> copy = new java.util.LinkedHashMap<>(p);
		copy.put("submitdate", State.now());
		into.add(copy);
		return ok();
	}

	private Map<String, Object> updategerenmessagesw() {
		User u = s.users.get(p("userid"));
		if (u == null) {
			return no();
		}
		u.gerenMessagesw.put(p("lianxirenuserid"), p("messagesw"));
		return ok();
	}

	// ------------------------------------------------------------------ groups

	private Map<String, Object> saveuserqun() {
		User owner = s.users.get(p("userid"));
		String fuwuhaoid = p("fuwuhaoid");
		Fuwuhao f = fuwuhaoid.isEmpty() ? null : s.fuwuhaos.get(fuwuhaoid);
		if (owner == null || (!fuwuhaoid.isEmpty() && f == null)) {
			return no();
		}
		int own = 0;
		for (Qun q : s.quns.values()) {
			if (q.owner.equals(owner.userid) && q.fuwuhaoid.isEmpty()) {
				own++;
			}
		}
		if (f == null && own >= limit("qunnum", level(owner))) {
			return maxReply("qunnummax", "qunnum", level(owner));
		}
		List<String> members = ids("num", "ids");
		members.remove(owner.userid);
		members.add(0, owner.userid);
		if (members.size() > limit("qunmember", level(owner))) {
			return maxReply("qunmembermax", "qunmember", level(owner));
		}
		Qun q = new Qun();
		q.qunid = s.newId("q");
		q.owner = owner.userid;
		q.name = p("userqun_name");
		q.fuwuhaoid = fuwuhaoid;
		q.builddate = State.now();
		for (String id : members) {
			QunMember m = new QunMember();
			m.userid = id;
			q.members.put(id, m);
		}
		s.quns.put(q.qunid, q);
		if (f != null) {
			f.kefuqunid = q.qunid;
		}
		Map<String, Object> r = ok();
		r.put("qunid", q.qunid);
		return r;
	}

	private Map<String, Object> updateuserqunattribute() {
		String qunid = p("qunid");
		Qun q = s.quns.get(qunid);
		User u = s.users.get(p("userid"));
		QunMember m = q == null || u == null ? null : q.members.get(u.userid);
		if (m == null) {
			return qunNoExist(qunid);
		}
		int minYaoqingren = s.cfgInt("jiami_min_yaoqingren", 3);
		int jiamiLevel = s.cfgInt("jiami_viplevel", 1);
		boolean jiamiOk = level(u) >= jiamiLevel || yaoqingrennum(u) >= minYaoqingren;
		m.qunnickname = p("qunnickname");
		m.qunnicknamesw = p("qunnicknamesw");
		m.messagesw = p("messagesw");
		m.zhidingsw = p("zhidingsw");
		m.jiamisw = jiamiOk ? p("jiamisw") : "0";
		m.miyao = p("miyao");
		Map<String, Object> r = ok();
		r.put("qunid", q.qunid);
		r.put("qunnickname", m.qunnickname);
		r.put("qunnicknamesw", m.qunnicknamesw);
		r.put("messagesw", m.messagesw);
		r.put("zhidingsw", m.zhidingsw);
		r.put("jiamisw", m.jiamisw);
		r.put("miyao", m.miyao);
		r.put("jiamisw_isenable", jiamiOk || !"1".equals(p("jiamisw")) ? "1" : "0");
		r.put("min_yaoqingren", Integer.toString(minYaoqingren));
		r.put("tuijian_viplevel", Integer.toString(jiamiLevel));
		return r;
	}

	private Map<String, Object> updatequnattribute() {
		String qunid = p("qunid");
		Qun q = s.quns.get(qunid);
		if (q == null) {
			return qunNoExist(qunid);
		}
		if (!q.owner.equals(p("userid"))) {
			return no();
		}
		if (!p("qunname").trim().isEmpty()) {
			q.name = p("qunname");
		}
		q.gonggao = p("qungonggao");
		q.jinyansw = p("jinyansw");
		q.jiamisw = p("jiamisw");
		return ok();
	}

	private Map<String, Object> updateuserqunmember() {
		String qunid = p("wsuserqunqunid");
		Qun q = s.quns.get(qunid);
		if (q == null) {
			return qunNoExist(qunid);
		}
		String me = p("userid");
		Fuwuhao f = q.fuwuhaoid.isEmpty() ? null : s.fuwuhaos.get(q.fuwuhaoid);
		boolean isOwner = q.owner.equals(me) || (f != null && f.owner.equals(me));
		List<String> add = ids("userids_add_num", "idsadd");
		List<String> del = ids("userids_del_num", "idsdel");
		// One who scanned the group's code adds only himself.
		boolean joining = add.size() == 1 && add.get(0).equals(me) && del.isEmpty();
		if (!isOwner && !joining && !q.members.containsKey(me)) {
			return qunNoExist(qunid);
		}
		if (!isOwner && !joining && (!add.isEmpty() || !(del.isEmpty() || (del.size() == 1 && del.get(0).equals(me))))) {
			return no();
		}
		int after = q.members.size();
		for (String id : add) {
			if (!q.members.containsKey(id) && s.users.containsKey(id)) {
				after++;
			}
		}
		for (String id : del) {
			if (q.members.containsKey(id)) {
				after--;
			}
		}
		User owner = s.users.get(q.owner);
		if (after > q.members.size() && after > limit("qunmember", level(owner))) {
			return maxReply("qunmembermax", "qunmember", level(owner));
		}
		for (String id : add) {
			if (!q.members.containsKey(id) && s.users.containsKey(id)) {
				QunMember m = new QunMember();
				m.userid = id;
				q.members.put(id, m);
			}
		}
		for (String id : del) {
			q.members.remove(id);
		}
		if (q.members.isEmpty()) {
			s.quns.remove(q.qunid);
			if (f != null && q.qunid.equals(f.kefuqunid)) {
				f.kefuqunid = "";
			}
		} else if (!q.members.containsKey(q.owner)) {
			q.owner = q.members.keySet().iterator().next();
		}
		return ok();
	}

	/** The groups the user is a member of: his own settings, the group and its members with their profiles. */
	private Map<String, Object> downloaduserqun() {
		String me = p("userid");
		if (!s.users.containsKey(me)) {
			return no();
		}
		List<Object> rows = new ArrayList<>();
		for (Qun q : s.quns.values()) {
			QunMember mine = q.members.get(me);
			if (mine == null) {
				continue;
			}
			Map<String, Object> row = Json.obj();
			row.put("wsuserqun_userid", me);
			row.put("wsuserqun_qunid", q.qunid);
			row.put("wsuserqun_qunnickname", mine.qunnickname);
			row.put("wsuserqun_qunnicknamesw", mine.qunnicknamesw);
			row.put("wsuserqun_messagesw", mine.messagesw);
			row.put("wsuserqun_zhidingsw", mine.zhidingsw);
			row.put("wsuserqun_jiamisw", mine.jiamisw);
			row.put("wsuserqun_miyao", mine.miyao);
			row.put("wsqun_qunid", q.qunid);
			row.put("wsqun_qunname", q.name);
			row.put("wsqun_qunzhu", q.owner);
			row.put("wsqun_qungonggao", q.gonggao);
			row.put("wsqun_jinyansw", q.jinyansw);
			row.put("wsqun_jiamisw", q.jiamisw);
			row.put("wsqun_builddate", q.builddate);
			putMembers(row, "wsqunmember", "qunid", q.qunid, q.members.keySet(), q.builddate);
			rows.add(row);
		}
		Map<String, Object> r = ok();
		r.put("arr_wsuserquns", rows);
		return r;
	}

	private Map<String, Object> getqrtime() {
		Map<String, Object> r = ok();
		r.put("builddate", State.now());
		r.put("youxiaoqi", Integer.toString(s.cfgInt("qr_youxiaoqi", 300)));
		return r;
	}

	// ------------------------------------------------------------------ service accounts

	private Map<String, Object> searchfwh(boolean withKeyword) {
		String term = p("searchTerm").trim();
		List<Fuwuhao> hits = new ArrayList<>();
		if (!term.isEmpty()) {
			for (Fuwuhao f : s.fuwuhaos.values()) {
				boolean kw = false;
				for (String k : f.keyword.split(" ")) {
					kw |= !k.isEmpty() && contains(k, term);
				}
				if (kw || contains(f.name, term) || f.wshao.equalsIgnoreCase(term) || contains(f.dwname, term)
						|| contains(f.gongneng, term) || f.fuwuhaoid.equals(term)) {
					hits.add(f);
				}
			}
		}
		List<Object> rows = new ArrayList<>();
		for (Fuwuhao f : slice(hits, page())) {
			Map<String, Object> row = Json.obj();
			row.put("wsfuwuhao_fuwuhaoid", f.fuwuhaoid);
			row.put("wsfuwuhao_fuwuhaoname", f.name);
			row.put("wsfuwuhao_fuwuhaoowner", f.owner);
			row.put("wsfuwuhao_headiconsmall", b64OrNull(f.headiconsmall));
			row.put("wsfuwuhao_wshao", nz(f.wshao));
			row.put("wsfuwuhao_gongneng", nz(f.gongneng));
			row.put("wsfuwuhao_shangbiao", nz(f.shangbiao));
			row.put("wsfuwuhao_renzheng", f.renzheng);
			row.put("wsfuwuhao_dwname", nz(f.dwname));
			row.put("wsfuwuhao_dwzhuguan", nz(f.dwzhuguan));
			if (withKeyword) {
				row.put("wsfuwuhao_keyword", nz(f.keyword));
			}
			rows.add(row);
		}
		Map<String, Object> r = ok();
		if (!rows.isEmpty() || page() > 1) {
			r.put("arr_wsfuwuhaos", rows);
		}
		return r;
	}

	private Map<String, Object> checkfwh() {
		String id = p("fuwuhaoid");
		return s.fuwuhaos.containsKey(id) ? ok() : fuwuhaoNoExist(id);
	}

	/**
	 * The service accounts the user follows or owns: his settings, the account (certification
	 * details only to its owner) and its support staff with their profiles.
	 */
	private Map<String, Object> downloaduserfuwuhao() {
		String me = p("userid");
		if (!s.users.containsKey(me)) {
			return no();
		}
		List<Object> rows = new ArrayList<>();
		for (Fuwuhao f : s.fuwuhaos.values()) {
			Follow fo = f.followers.get(me);
			if (fo == null && !f.owner.equals(me)) {
				continue;
			}
			if (fo == null) {
				fo = new Follow();
				fo.userid = me;
			}
			Map<String, Object> row = Json.obj();
			row.put("wsuserfuwuhao_userid", me);
			row.put("wsuserfuwuhao_fuwuhaoid", f.fuwuhaoid);
			row.put("wsuserfuwuhao_messagesw", fo.messagesw);
			row.put("wsuserfuwuhao_zhidingsw", fo.zhidingsw);
			row.put("wsuserfuwuhao_locationsw", fo.locationsw);
			row.put("wsuserfuwuhao_beizhu", fo.beizhu);
			row.put("wsuserfuwuhao_builddate", f.builddate);
			row.put("wsfuwuhao_fuwuhaoid", f.fuwuhaoid);
			row.put("wsfuwuhao_fuwuhaoname", f.name);
			row.put("wsfuwuhao_fuwuhaoowner", f.owner);
			row.put("wsfuwuhao_fuwuhaogonggao", f.gonggao);
			row.put("wsfuwuhao_headicon", b64OrNull(f.headicon));
			row.put("wsfuwuhao_headiconsmall", b64OrNull(f.headiconsmall));
			row.put("wsfuwuhao_creditlevel", "0");
			row.put("wsfuwuhao_wshao", f.wshao);
			row.put("wsfuwuhao_builddate", f.builddate);
			row.put("wsfuwuhao_gongneng", f.gongneng);
			row.put("wsfuwuhao_renzheng", f.renzheng);
			row.put("wsfuwuhao_shangbiao", f.shangbiao);
			row.put("wsfuwuhao_dianhua", f.dianhua);
			row.put("wsfuwuhao_keyword", f.keyword);
			row.put("wsfuwuhao_dwname", f.dwname);
			row.put("wsfuwuhao_dwzhuguan", f.dwzhuguan);
			if (f.owner.equals(me)) {
				for (String k : RZ_KEYS) {
					row.put("wsfuwuhao_" + k, f.rzinfo.getOrDefault(k, ""));
				}
				row.put("wsfuwuhao_zhuguanid1", b64OrNull(f.zhuguanid1));
				row.put("wsfuwuhao_zhuguanid2", b64OrNull(f.zhuguanid2));
				row.put("wsfuwuhao_dwcodepic", b64OrNull(f.dwcodepic));
				row.put("wsfuwuhao_zhizhaopic", b64OrNull(f.zhizhaopic));
			}
			row.put("wsfuwuhao_shenqingstatus", f.shenqingstatus);
			row.put("wsfuwuhao_membernum", Integer.toString(f.followers.size()));
			row.put("wsfuwuhao_kefunum", Integer.toString(f.kefu.size()));
			row.put("wsfuwuhao_huifulv", f.huifulv);
			for (Map.Entry<String, String> e : f.menus.entrySet()) {
				row.put("wsfuwuhao_" + e.getKey(), e.getValue());
			}
			row.put("wsfuwuhao_longitude", f.longitude);
			row.put("wsfuwuhao_latitude", f.latitude);
			row.put("wsfuwuhao_currentcity", f.currentcity);
			row.put("wsfuwuhao_kefuqunid", f.kefuqunid);
			putMembers(row, "wsfuwuhaokefu", "fuwuhaoid", f.fuwuhaoid, f.kefu, f.builddate);
			rows.add(row);
		}
		Map<String, Object> r = ok();
		r.put("arr_wsuserfuwuhaos", rows);
		return r;
	}

	/** A group's members or an account's support staff (table wsqunmember / wsfuwuhaokefu) with their profiles, as arr_<table>s. */
	private void putMembers(Map<String, Object> row, String table, String key, String id, Iterable<String> userids, String builddate) {
		List<Object> members = new ArrayList<>();
		for (String userid : userids) {
			User u = s.users.get(userid);
			if (u != null) {
				Map<String, Object> m = Json.obj();
				m.put(table + "_" + key, id);
				m.put(table + "_userid", userid);
				m.put(table + "_membertype", "0");
				m.put(table + "_builddate", builddate);
				putWsuser(m, u);
				members.add(m);
			}
		}
		row.put("arr_" + table + "s", members);
	}

	private Map<String, Object> guanzhufwh() {
		String id = p("fuwuhaoid");
		Fuwuhao f = s.fuwuhaos.get(id);
		if (f == null) {
			return fuwuhaoNoExist(id);
		}
		String userid = p("userid");
		if (!s.users.containsKey(userid)) {
			return no();
		}
		if (f.followers.containsKey(userid)) {
			return status("returnstatus", "alreadyexist");
		}
		Follow fo = new Follow();
		fo.userid = userid;
		f.followers.put(userid, fo);
		return ok();
	}

	private Map<String, Object> noguanzhufwh() {
		String id = p("fuwuhaoid");
		Fuwuhao f = s.fuwuhaos.get(id);
		if (f == null) {
			return fuwuhaoNoExist(id);
		}
		f.followers.remove(p("userid"));
		Map<String, Object> r = ok();
		r.put("fuwuhaoid", id);
		return r;
	}

	private Map<String, Object> saveuserfuwuhao() {
		User u = s.users.get(p("userid"));
		String name = p("userfuwuhao_name").trim();
		if (u == null || name.isEmpty()) {
			return no();
		}
		if (fuwuhaonameTaken(name, null)) {
			Map<String, Object> r = status("returnstatus", "fuwuhaoname");
			r.put("fuwuhaoname", name);
			return r;
		}
		int own = 0;
		for (Fuwuhao f : s.fuwuhaos.values()) {
			if (f.owner.equals(u.userid)) {
				own++;
			}
		}
		if (own >= limit("fuwuhaonum", level(u))) {
			return maxReply("fuwuhaonummax", "fuwuhaonum", level(u));
		}
		List<String> kefu = ids("num", "ids");
		if (kefu.size() > limit("fuwuhaokefu", level(u))) {
			return maxReply("fuwuhaokefumax", "fuwuhaokefu", level(u));
		}
		Fuwuhao f = new Fuwuhao();
		f.fuwuhaoid = s.newId("f");
		f.owner = u.userid;
		f.name = name;
		f.dwname = p("userfuwuhao_dwname");
		f.builddate = State.now();
		f.kefu.addAll(kefu);
		Follow fo = new Follow();
		fo.userid = u.userid;
		f.followers.put(u.userid, fo);
		s.fuwuhaos.put(f.fuwuhaoid, f);
		Map<String, Object> r = ok();
		r.put("userid", u.userid);
		r.put("fuwuhaoid", f.fuwuhaoid);
		return r;
	}

	private Map<String, Object> deletefuwuhao() {
		String id = p("fuwuhaoid");
		Fuwuhao f = s.fuwuhaos.get(id);
		if (f == null) {
			return fuwuhaoNoExist(id);
		}
		if (!f.owner.equals(p("fuwuhaoowner"))) {
			return no();
		}
		Map<String, Object> days = Json.map(s.config.get("fuwuhao_delete_days"));
		int minDays = level(s.users.get(f.owner)) == 0 ? Json.integer(days, "0", 7) : Json.integer(days, "vip", 0);
		long already = (System.currentTimeMillis() - f.created) / 1000;
		if (f.renzheng.equals("1") || already < minDays * 86400L) {
			Map<String, Object> r = status("returnstatus", "CANNOT_DEL_FUWUHAO");
			r.put("fuwuhaoid", id);
			r.put("value3", Integer.toString(minDays));
			r.put("alreadytime", Long.toString(Math.min(already, Integer.MAX_VALUE)));
			r.put("renzheng", f.renzheng);
			return r;
		}
		s.fuwuhaos.remove(id);
		if (!f.kefuqunid.isEmpty()) {
			s.quns.remove(f.kefuqunid);
		}
		Map<String, Object> r = ok();
		r.put("fuwuhaoid", id);
		return r;
	}

	private Map<String, Object> updateuserfwhattribute() {
		String id = p("fuwuhaoid");
		Fuwuhao f = s.fuwuhaos.get(id);
		if (f == null) {
			return fuwuhaoNoExist(id);
		}
		String userid = p("userid");
		if (!s.users.containsKey(userid)) {
			return no();
		}
		Follow fo = f.followers.get(userid);
		if (fo == null) {
			fo = new Follow();
			fo.userid = userid;
			f.followers.put(userid, fo);
		}
		fo.messagesw = p("messagesw");
		fo.zhidingsw = p("zhidingsw");
		fo.locationsw = p("locationsw");
		fo.beizhu = p("beizhu");
		return ok();
	}

	/** The service account, if it exists and userid (or fuwuhaoowner) owns it. */
	private Fuwuhao owned(String ownerKey) {
		Fuwuhao f = s.fuwuhaos.get(p("fuwuhaoid"));
		return f != null && f.owner.equals(p(ownerKey)) ? f : null;
	}

	private Map<String, Object> updatefwhattribute() {
		String id = p("fuwuhaoid");
		if (!s.fuwuhaos.containsKey(id)) {
			return fuwuhaoNoExist(id);
		}
		Fuwuhao f = owned("userid");
		if (f == null) {
			return no();
		}
		f.gonggao = p("fuwuhaogonggao");
		f.gongneng = p("gongneng");
		f.shangbiao = p("shangbiao");
		f.dianhua = p("dianhua");
		f.keyword = p("keyword").trim().replaceAll("\\s+", " ");
		f.huifulv = p("huifulv");
		f.latitude = p("latitude");
		f.longitude = p("longitude");
		f.currentcity = p("currentcity");
		f.headicon = picture("headicon", f.headicon);
		f.headiconsmall = picture("headiconsmall", f.headiconsmall);
		return ok();
	}

	/** A picture the request sends (base64), else the one kept. */
	private byte[] picture(String key, byte[] kept) {
		return p(key).isEmpty() ? kept : Base64.getMimeDecoder().decode(p(key));
	}

	private Map<String, Object> fwhpic(String which) {
		String key = "returntatus"; // sic: the app reads this spelling for these pictures
		Fuwuhao f = s.fuwuhaos.get(p("fuwuhaoid"));
		if (f == null) {
			return status(key, "FUWUHAO_NO_EXIST");
		}
		byte[] pic;
		switch (which) {
			case "headicon": pic = f.headicon; break;
			case "zhuguanid1": pic = f.zhuguanid1; break;
			case "zhuguanid2": pic = f.zhuguanid2; break;
			case "dwcodepic": pic = f.dwcodepic; break;
			default: pic = f.zhizhaopic; break;
		}
		if (!which.equals("headicon") && !f.owner.equals(p("userid"))) {
			return status(key, "NO"); // certification papers are shown to their owner only
		}
		Map<String, Object> r = status(key, "YES");
		r.put(which, b64(pic));
		return r;
	}

	private static final String[] RZ_KEYS = {"dwcode", "dwzhececode", "dwfaren", "jingyingfanwei", "kaihuname",
			"kaihubank", "bankaccount", "dwtelephone", "dwemail", "beizhu"};

	private Map<String, Object> updatefwhrzinfo() {
		String id = p("fuwuhaoid");
		if (!s.fuwuhaos.containsKey(id)) {
			return fuwuhaoNoExist(id);
		}
		Fuwuhao f = owned("userid");
		if (f == null) {
			return no();
		}
		f.dwname = p("dwname");
		f.dwzhuguan = p("dwzhuguan");
		for (String k : RZ_KEYS) {
			f.rzinfo.put(k, p(k));
		}
		f.zhuguanid1 = picture("zhuguanid1", f.zhuguanid1);
		f.zhuguanid2 = picture("zhuguanid2", f.zhuguanid2);
		f.dwcodepic = picture("dwcodepic", f.dwcodepic);
		f.zhizhaopic = picture("zhizhaopic", f.zhizhaopic);
		// the submit applies (shenqingstatus "1"); a draft save keeps the status
		f.shenqingstatus = p.getOrDefault("shenqingstatus", f.shenqingstatus);
		return ok();
	}

	private Map<String, Object> updatefwhtype() {
		String id = p("fuwuhaoid");
		if (!s.fuwuhaos.containsKey(id)) {
			return fuwuhaoNoExist(id);
		}
		Fuwuhao f = owned("userid");
		if (f == null) {
			return no();
		}
		f.dwname = p("dwname");
		for (String k : new String[] {"dwcode", "kaihuname", "kaihubank", "bankaccount"}) {
			f.rzinfo.put(k, p(k));
		}
		f.renzheng = p.getOrDefault("renzheng", "0");
		f.shenqingstatus = p.getOrDefault("shenqingstatus", "0");
		return ok();
	}

	private Map<String, Object> updatefuwuhaokefu() {
		String id = p("fuwuhaoid");
		if (!s.fuwuhaos.containsKey(id)) {
			return fuwuhaoNoExist(id);
		}
		Fuwuhao f = owned("fuwuhaoowner");
		if (f == null) {
			return no();
		}
		List<String> kefu = new ArrayList<>(f.kefu);
		for (String k : ids("userids_add_num", "idsadd")) {
			if (!kefu.contains(k) && s.users.containsKey(k)) {
				kefu.add(k);
			}
		}
		kefu.removeAll(ids("userids_del_num", "idsdel"));
		User owner = s.users.get(f.owner);
		if (kefu.size() > f.kefu.size() && kefu.size() > limit("fuwuhaokefu", level(owner))) {
			return maxReply("fuwuhaokefumax", "fuwuhaokefu", level(owner));
		}
		f.kefu.clear();
		f.kefu.addAll(kefu);
		return ok();
	}

	private Map<String, Object> checkfuwuhaoqun() {
		Fuwuhao f = s.fuwuhaos.get(p("fuwuhaoid"));
		Map<String, Object> r = Json.obj();
		if (f != null && !f.kefuqunid.isEmpty() && s.quns.containsKey(f.kefuqunid)) {
			r.put("kefuqunid_already_exist", "YES");
			r.put("kefuqunid", f.kefuqunid);
		} else {
			r.put("kefuqunid_already_exist", "NO");
			r.put("kefuqunid", "");
		}
		return r;
	}

	private Map<String, Object> updatefwhmenu() {
		String id = p("fuwuhaoid");
		if (!s.fuwuhaos.containsKey(id)) {
			return fuwuhaoNoExist(id);
		}
		Fuwuhao f = owned("userid");
		if (f == null) {
			return no();
		}
		f.menus.put("homepage", p("homepage"));
		for (int g = 1; g <= 3; g++) {
			f.menus.put("menu" + g, p("menu" + g));
			for (int i = 0; i <= 9; i++) {
				f.menus.put("menu" + g + i, p("menu" + g + i));
			}
		}
		return ok();
	}

	private Map<String, Object> checkfuwuhaoname() {
		String name = p("fuwuhaoname");
		int min = s.cfgInt("fuwuhaoname_min_length", 2);
		String k = keywordIn(name);
		Map<String, Object> r = Json.obj();
		r.put("fuwuhaoname_already_exist", fuwuhaonameTaken(name, null) ? "YES" : "NO");
		r.put("fuwuhaoname_min_length", name.trim().length() >= min ? "YES" : "NO");
		r.put("fuwuhaoname_min_length_value", Integer.toString(min));
		r.put("fuwuhaoname_include_keyword", k != null ? "YES" : "NO");
		r.put("fuwuhaoname_keyword", k != null ? k : "");
		return r;
	}

	private Map<String, Object> savefuwuhaoname() {
		String id = p("fuwuhaoid");
		Fuwuhao f = s.fuwuhaos.get(id);
		if (f == null) {
			return fuwuhaoNoExist(id);
		}
		String name = p("fuwuhaoname");
		if (fuwuhaonameTaken(name, f)) {
			return status("returnstatus", "fuwuhaoname_already_exist");
		}
		if (name.trim().length() < s.cfgInt("fuwuhaoname_min_length", 2) || keywordIn(name) != null) {
			return no();
		}
		f.name = name;
		return ok();
	}

	private Map<String, Object> savefuwuhaowshao() {
		String id = p("fuwuhaoid");
		Fuwuhao f = s.fuwuhaos.get(id);
		if (f == null) {
			return fuwuhaoNoExist(id);
		}
		String w = p("wshao");
		String problem = wshaoProblem(w, f);
		if (problem != null) {
			return status("returnstatus", problem);
		}
		f.wshao = w;
		return ok();
	}

	/** getservicefeeprice / getservicefeetruck: the city's prices, else the "default" city's. */
	private Map<String, Object> servicefees(String keyword) {
		Map<String, Map<String, String>> city = s.prices.get(p("city"));
		if (city == null || !city.containsKey(keyword)) {
			city = s.prices.get("default");
		}
		Map<String, String> fees = city == null ? null : city.get(keyword);
		List<Object> rows = new ArrayList<>();
		if (fees != null) {
			for (Map.Entry<String, String> e : fees.entrySet()) {
				Map<String, Object> row = Json.obj();
				row.put("servicename", e.getKey());
				row.put("servicefee", e.getValue());
				rows.add(row);
			}
		}
		Map<String, Object> r = ok();
		r.put("arr_wsservicefees", rows);
		return r;
	}

	// ------------------------------------------------------------------ chat blobs, live

	private static final String[] UI_KEYS = {"uImsgtext", "uIbak3", "uIwsucmsgid", "uIreceiverid", "uIbuilddate",
			"uIsenderid", "uIreceivertype", "uImsgcontenttype", "uImsgexpire"};

	private Map<String, Object> msgblob(String key) {
		Message m = s.messages.get(p("wsucmsgid"));
		long keep = s.cfgInt("blob_keep_days", 0) * 86400000L;
		byte[] data = null;
		if (m != null && (m.expires == 0 || m.expires > System.currentTimeMillis())) {
			data = key.equals("msgblob") ? m.blob : m.blobsmall;
			if (keep > 0 && m.expires == 0) {
				m.expires = System.currentTimeMillis() + keep;
			}
		}
		Map<String, Object> r = ok();
		for (String k : UI_KEYS) {
			r.put(k, p(k));
		}
		r.put(key, b64OrNull(data));
		return r;
	}

	/** The wsuserchatmsg columns a sent message carries (the blobs go as Base64 beside them). */
	private static final String[] MSG_KEYS = {"wsucmsgid", "senderid", "sendertype", "senderqunid", "senderfuwuhaoid",
			"receiverid", "receivertype", "receiverqunid", "receiverfuwuhaoid", "msgtype", "msgsource", "msgcontenttype",
			"msgexpire", "builddate", "receivernum", "msgtext", "msgsdid", "msgrcid", "msgbuilddate", "msgid", "msgstype",
			"msgrtype", "bak0", "bak1", "bak2", "bak3"};

	/**
	 * A message sent in a chat: its attachments are kept for downloadmsgblob(small), and the
	 * message goes through the push service to each receiver, addressed by the receiver's user id.
	 * An id marked "nosend" (not yet delivered) gets its final id, which the reply gives back.
	 */
	private Map<String, Object> saveuserchatmsg() {
		String sender = p("senderid");
		String id = p("wsucmsgid").replace("nosend", "");
		if (id.isEmpty()) {
			id = s.newId("m");
		}
		Message m = new Message();
		m.msgid = id;
		m.senderid = sender;
		m.receiverid = p("receiverid");
		m.receivertype = p("receivertype");
		m.builddate = p("builddate");
		m.blob = p("msgblob").isEmpty() ? null : Base64.getMimeDecoder().decode(p("msgblob"));
		m.blobsmall = p("msgblobsmall").isEmpty() ? null : Base64.getMimeDecoder().decode(p("msgblobsmall"));
		s.messages.put(id, m);
		Map<String, Object> data = Json.obj();
		for (String k : MSG_KEYS) {
			data.put(k, p(k));
		}
		data.put("wsucmsgid", id);
		data.put("msgblobsmall", b64(m.blobsmall));
		push(sender, p("msgcontenttype"), data);
		Map<String, Object> r = ok();
		r.put("wsucmsgid", id);
		return r;
	}

	/** A message its sender takes back: its attachments go, and its receivers are told to drop it. */
	private Map<String, Object> revokeuserchatmsg() {
		String sender = p("senderid");
		s.messages.remove(p("wsucmsgid"));
		Map<String, Object> data = Json.obj();
		data.put("wsucmsgid", p("wsucmsgid"));
		data.put("senderid", sender);
		push(sender, "revoke", data);
		return ok();
	}

	/** The message's sender is a user and the one asking. */
	private boolean fromSender() {
		return s.users.containsKey(p("senderid")) && p("senderid").equals(p("userid"));
	}

	/** The data message (aps, with ws_data) to each receiver of the message in the request. */
	private void push(String sender, String msgtype, Map<String, Object> data) {
		Map<String, Object> aps = Json.obj();
		aps.put("content-available", "1");
		aps.put("alert", s.users.get(sender).nickname);
		aps.put("badge", "1");
		aps.put("sound", "default");
		aps.put("msgtype", msgtype);
		aps.put("dataID", Json.obj());
		Json.map(aps.get("dataID")).put("ws_data", data);
		Map<String, Object> payload = Json.obj();
		payload.put("aps", aps);
		for (String r : receivers(sender)) {
			Push.send(r, Json.write(payload));
		}
	}

	/**
	 * Who gets a message: the friend; a group's members; for a service account, its owner and
	 * support staff, and the client a reply is addressed to. Never the sender.
	 */
	private List<String> receivers(String sender) {
		List<String> out = new ArrayList<>();
		String type = p("receivertype");
		if (type.equals("2")) {
			Qun q = s.quns.get(p("receiverqunid"));
			if (q != null) {
				out.addAll(q.members.keySet());
			}
		} else if (type.equals("3")) {
			Fuwuhao f = s.fuwuhaos.get(p("receiverfuwuhaoid"));
			if (f != null) {
				out.add(f.owner);
				out.addAll(f.kefu);
			}
		}
		if (!type.equals("2") && s.users.containsKey(p("receiverid"))) {
			out.add(p("receiverid"));
		}
		out.removeIf(sender::equals);
		return new ArrayList<>(new java.util.LinkedHashSet<>(out));
	}

	private int liveNext;

	private Map<String, Object> downloadlivefwq() {
		if (s.liveServers.isEmpty()) {
			return no();
		}
		Map<String, Object> r = ok();
		r.put("moviepath", s.liveServers.get(liveNext++ % s.liveServers.size()));
		return r;
	}

	// ------------------------------------------------------------------ emoji

	/** List "1" holds types 1 and 2 (2 = also in the banner); list "3" holds types 3 and 5 (5 = banner). */
	private static boolean inList(String listType, String type) {
		if (listType.equals("3")) {
			return type.equals("3") || type.equals("5");
		}
		return type.equals("1") || type.equals("2");
	}

	private static final Comparator<Map<String, String>> BY_ORDER =
			Comparator.comparingInt(m -> parseInt(m.getOrDefault("orderid", "0"), 0));

	private Map<String, Object> emojiGroupRow(EmojiGroup g) {
		Map<String, Object> row = Json.obj();
		for (String k : new String[] {"groupid", "groupname", "type", "builddate"}) {
			row.put("wsejg_" + k, g.f.getOrDefault(k, ""));
		}
		row.put("wsejg_orderid", g.f.getOrDefault("orderid", "0"));
		row.put("wsejg_count", Integer.toString(g.emojis.size()));
		for (String k : new String[] {"groupinfo", "groupdetailInfo"}) {
			row.put("wsejg_" + k, g.f.getOrDefault(k, ""));
		}
		row.put("wsejg_headicon", b64OrNull(g.headicon));
		row.put("wsejg_headiconsmall", b64OrNull(g.headiconsmall));
		for (String k : new String[] {"authname", "authid", "authurl", "bannerid", "bannerurl"}) {
			row.put("wsejg_" + k, g.f.getOrDefault(k, ""));
		}
		row.put("wsejg_donatenum", g.f.getOrDefault("donatenum", "0"));
		for (String k : new String[] {"bak0", "bak1", "bak2", "bak3"}) {
			row.put("wsejg_" + k, g.f.getOrDefault(k, ""));
		}
		return row;
	}

	private Map<String, Object> emojiRow(Emoji e) {
		Map<String, Object> row = Json.obj();
		for (String k : new String[] {"emojiid", "emojiname"}) {
			row.put("wsej_" + k, e.f.getOrDefault(k, ""));
		}
		row.put("wsej_type", e.f.getOrDefault("type", "1"));
		row.put("wsej_builddate", e.f.getOrDefault("builddate", ""));
		row.put("wsej_orderid", e.f.getOrDefault("orderid", "0"));
		row.put("wsej_emojiicon", b64OrNull(e.icon));
		row.put("wsej_emojiiconsmall", b64OrNull(e.iconsmall));
		row.put("wsej_picsize", Integer.toString(e.icon == null ? 0 : e.icon.length));
		row.put("wsej_picsizesmall", Integer.toString(e.iconsmall == null ? 0 : e.iconsmall.length));
		row.put("wsej_bak0", e.f.getOrDefault("bak0", ""));
		row.put("wsej_bak1", e.f.getOrDefault("bak1", ""));
		return row;
	}

	private Map<String, Object> searchemojigroup() {
		String term = p("searchTerm").trim();
		List<EmojiGroup> hits = new ArrayList<>();
		for (EmojiGroup g : s.emojiGroups) {
			if (inList(p("type"), g.f.getOrDefault("type", "1")) && (term.isEmpty()
					|| contains(g.f.get("groupname"), term) || contains(g.f.get("groupinfo"), term))) {
				hits.add(g);
			}
		}
		hits.sort((a, b) -> BY_ORDER.compare(a.f, b.f));
		List<Object> rows = new ArrayList<>();
		for (EmojiGroup g : slice(hits, page())) {
			rows.add(emojiGroupRow(g));
		}
		Map<String, Object> r = ok();
		r.put("arr_wsemojigroups", rows);
		return r;
	}

	/** A group downloaded: the app names no user, so it is recorded for the user who logged in last (on the one device served). */
	private Map<String, Object> downloadmojigroup() {
		EmojiGroup g = s.emojiGroup(p("groupid"));
		if (g == null) {
			return no();
		}
		if (loggedIn != null) {
			loggedIn.emojiGroups.add(p("groupid"));
		}
		Map<String, Object> r = ok();
		List<Object> rows = new ArrayList<>();
		rows.add(emojiGroupRow(g));
		r.put("arr_wsemojigroups", rows);
		return r;
	}

	private Map<String, Object> searchemoji() {
		EmojiGroup g = s.emojiGroup(p("groupid"));
		if (g == null) {
			return no();
		}
		List<Emoji> all = new ArrayList<>(g.emojis);
		all.sort((a, b) -> BY_ORDER.compare(a.f, b.f));
		List<Object> rows = new ArrayList<>();
		for (Emoji e : all) {
			rows.add(emojiRow(e));
		}
		Map<String, Object> r = ok();
		r.put("arr_wsemojis", rows);
		return r;
	}

	private Map<String, Object> downloadmoji() {
		Emoji e = s.emoji(p("emojiid"));
		if (e == null) {
			return no();
		}
		Map<String, Object> r = ok();
		List<Object> rows = new ArrayList<>();
		rows.add(emojiRow(e));
		r.put("arr_wsemojis", rows);
		return r;
	}

	private Map<String, Object> deleteuseremojigroup() {
		User u = s.users.get(p("userid"));
		if (u == null) {
			return no();
		}
		u.emojiGroups.remove(p("groupid"));
		Map<String, Object> r = ok();
		r.put("groupid", p("groupid"));
		return r;
	}

	// ------------------------------------------------------------------ movies

	private static final String[] MOVIE_TEXT = {"movieinfo", "moviedetailInfo"};
	private static final String[] MOVIE_TAIL = {"authname", "authid", "authurl", "bannerid", "bannerurl",
			"donatenum", "viplevel", "daoyan", "yanyuan", "moviedate", "movietype", "filename", "moviearea",
			"playcount", "moviescore", "bak1", "bak2", "bak3"};

	private Map<String, Object> movieRow(Movie m) {
		Map<String, Object> row = Json.obj();
		for (String k : new String[] {"movieid", "moviename", "type", "builddate"}) {
			row.put("wsejg_" + k, m.f.getOrDefault(k, ""));
		}
		row.put("wsejg_orderid", m.f.getOrDefault("orderid", "0"));
		row.put("wsejg_count", m.f.getOrDefault("count", Integer.toString(m.episodes.size())));
		for (String k : MOVIE_TEXT) {
			row.put("wsejg_" + k, m.f.getOrDefault(k, ""));
		}
		row.put("wsejg_headicon", b64OrNull(m.headicon));
		row.put("wsejg_headiconsmall", b64OrNull(m.headiconsmall));
		for (String k : MOVIE_TAIL) {
			String dflt = k.equals("viplevel") || k.equals("donatenum") || k.equals("playcount") ? "0"
					: k.equals("bak2") ? (m.episodes.isEmpty() ? "0" : "1") : "";
			row.put("wsejg_" + k, m.f.getOrDefault(k, dflt));
		}
		return row;
	}

	private Map<String, Object> searchmovies() {
		String term = p("searchTerm").trim();
		List<Movie> hits = new ArrayList<>();
		for (Movie m : s.movies) {
			if (inList(p("type"), m.f.getOrDefault("type", "1")) && (term.isEmpty()
					|| contains(m.f.get("moviename"), term) || contains(m.f.get("yanyuan"), term)
					|| contains(m.f.get("daoyan"), term) || contains(m.f.get("movietype"), term))) {
				hits.add(m);
			}
		}
		hits.sort((a, b) -> BY_ORDER.compare(a.f, b.f));
		List<Object> rows = new ArrayList<>();
		for (Movie m : slice(hits, page())) {
			rows.add(movieRow(m));
		}
		Map<String, Object> r = ok();
		r.put("arr_wsemojigroups", rows);
		return r;
	}

	private Map<String, Object> downloadmovies() {
		Movie m = s.movie(p("movieid"));
		if (m == null) {
			return no();
		}
		Map<String, Object> r = ok();
		List<Object> rows = new ArrayList<>();
		rows.add(movieRow(m));
		r.put("arr_wsemojigroups", rows);
		return r;
	}

	private String mediaUrl(String filename) {
		if (filename.startsWith("http") || filename.startsWith("rtsp")) {
			return filename;
		}
		return s.cfg("media_base", "http://server.example/wenotes/media/") + filename;
	}

	private Map<String, Object> downloadmoviespath() {
		Movie m = s.movie(p("movieid"));
		if (m == null) {
			return no();
		}
		m.f.put("playcount", Integer.toString(parseInt(m.f.getOrDefault("playcount", "0"), 0) + 1));
		Map<String, Object> r = ok();
		r.put("moviepath", mediaUrl(m.f.getOrDefault("filename", p("filename"))));
		r.put("moviename", m.f.getOrDefault("moviename", p("moviename")));
		return r;
	}

	private Map<String, Object> searchtvshow() {
		Movie m = s.movie(p("movieid"));
		if (m == null) {
			return no();
		}
		List<Map<String, String>> eps = new ArrayList<>(m.episodes);
		eps.sort(BY_ORDER);
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> ep : eps) {
			Map<String, Object> row = Json.obj();
			row.put("wsej_tvshowid", ep.get("tvshowid"));
			row.put("wsej_tvshowname", ep.getOrDefault("tvshowname", ""));
			row.put("wsej_orderid", ep.getOrDefault("orderid", "0"));
			row.put("wsej_filename", ep.getOrDefault("filename", ""));
			row.put("wsej_visible", ep.getOrDefault("visible", "1"));
			row.put("wsej_viplevel", ep.getOrDefault("viplevel", "0"));
			row.put("wsej_bak1", ep.getOrDefault("bak1", ""));
			row.put("wsej_bak2", ep.getOrDefault("bak2", ""));
			row.put("wsej_bak3", ep.getOrDefault("bak3", ""));
			rows.add(row);
		}
		Map<String, Object> r = ok();
		r.put("arr_wsemojis", rows);
		return r;
	}

	private Map<String, Object> downloadtvshowpath() {
		String id = p("tvshowid");
		for (Movie m : s.movies) {
			for (Map<String, String> ep : m.episodes) {
				if (ep.get("tvshowid").equals(id)) {
					Map<String, Object> r = ok();
					r.put("moviepath", mediaUrl(ep.getOrDefault("filename", p("filename"))));
					r.put("moviename", ep.getOrDefault("tvshowname", p("tvshowname")));
					return r;
				}
			}
		}
		return no();
	}

	// ------------------------------------------------------------------ coupons, settings

	private Map<String, Object> saveusercoupon() {
		User u = s.userByTel(p("areaCode"), p("tel"));
		if (u == null) {
			return no();
		}
		u.shuoming = p("shuoming");
		return ok();
	}

	private Map<String, Object> savesettingvalue() {
		User u = auth();
		if (u == null) {
			return no();
		}
		for (String k : SETTING_KEYS) {
			if (p.containsKey(k)) {
				u.settings.put(k, p(k));
			}
		}
		return ok();
	}

	// ------------------------------------------------------------------ news (v.juhe.cn)

	Map<String, Object> news(Map<String, String> params) {
		this.p = params;
		Map<String, Object> r = Json.obj();
		String key = p("key");
		if (!s.newsKeys.isEmpty()) {
			Integer left = s.newsKeys.get(key);
			if (left == null) {
				r.put("reason", "错误的请求KEY");
				r.put("result", null);
				r.put("error_code", 10001);
				return r;
			}
			if (left <= 0) {
				r.put("reason", "超过每日可允许请求次数!");
				r.put("result", null);
				r.put("error_code", 10012);
				return r;
			}
			s.newsKeys.put(key, left - 1);
		}
		List<Map<String, String>> items = s.news.get(p("type").isEmpty() ? "top" : p("type"));
		List<Object> data = new ArrayList<>();
		if (items != null) {
			// Juhe gives 30 items a page (page_size's default) and the page asked for by "page".
			int from = Math.min(items.size(), (Math.max(1, parseInt(p("page"), 1)) - 1) * 30);
			for (Map<String, String> it : items.subList(from, Math.min(items.size(), from + 30))) {
				Map<String, Object> row = Json.obj();
				for (String k : new String[] {"uniquekey", "title", "date", "category", "author_name", "url"}) {
					row.put(k, it.getOrDefault(k, ""));
				}
				for (String k : new String[] {"thumbnail_pic_s", "thumbnail_pic_s02", "thumbnail_pic_s03"}) {
					if (it.containsKey(k)) {
						row.put(k, it.get(k));
					}
				}
				data.add(row);
			}
		}
		Map<String, Object> result = Json.obj();
		result.put("stat", "1");
		result.put("data", data);
		r.put("reason", "成功的返回");
		r.put("result", result);
		r.put("error_code", 0);
		return r;
	}

	// ------------------------------------------------------------------ service-account page

	String fwhzhutirz(Map<String, String> params) {
		this.p = params;
		Fuwuhao f = s.fuwuhaos.get(p("fuwuhaoid"));
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>");
		if (f == null) {
			return h.append("-</title></head><body><p>This service account no longer exists.</p></body></html>")
					.toString();
		}
		h.append(esc(f.name)).append("</title></head><body><h2>").append(esc(f.name)).append("</h2><table>");
		row(h, "ID", f.wshao);
		row(h, "Owner", f.dwname.equals("WS_GEREN_FUWUHAO") || f.dwname.isEmpty() ? "personal" : f.dwname);
		row(h, "Certified", f.renzheng.equals("1") ? "yes"
				: f.shenqingstatus.equals("1") ? "application under review" : "no");
		row(h, "Responsible", f.dwzhuguan);
		row(h, "Function", f.gongneng);
		row(h, "Trademark", f.shangbiao);
		row(h, "Telephone", f.dianhua);
		row(h, "City", f.currentcity);
		row(h, "Since", f.builddate);
		return h.append("</table></body></html>").toString();
	}

	private static void row(StringBuilder h, String label, String value) {
		if (value != null && !value.isEmpty()) {
			h.append("<tr><th align=\"left\">").append(label).append("</th><td>").append(esc(value))
					.append("</td></tr>");
		}
	}

	static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
