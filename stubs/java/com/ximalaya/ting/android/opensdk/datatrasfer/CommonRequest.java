/*
 * Stand-in for the Ximalaya open SDK (a vendor jar no registry serves here; its audio service
 * cannot be reached): answers categories, tags, albums and tracks from a small catalogue, the
 * class-path resource com/ximalaya/ting/android/opensdk/catalogue.json, shipped beside this
 * source. Requests run off the main thread; the IDataCallBack is called on the main thread.
 * Params read as the service reads them:
 *   getTags:      category_id, type
 *   getAlbumList: category_id, tag_name (optional), calc_dimension (1 hot, 2 newest, 3 most
 *                 played), page (from 1), count (default 20)
 *   getTracks:    album_id, sort (asc/desc by order), page, count
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CommonRequest {

	/** Where the catalogue is read from on the class path. */
	public static final String CATALOGUE = "com/ximalaya/ting/android/opensdk/catalogue.json";

	/** Error codes passed to IDataCallBack.onError. */
	public static final int ERROR_PARAM = 1001;
	public static final int ERROR_NOT_FOUND = 1002;
	public static final int ERROR_CATALOGUE = 1003;

	private static final int DEFAULT_COUNT = 20;

	private static CommonRequest instance;
	private static JSONObject catalogue;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static ExecutorService worker;

	private String appKey;
	private String packId;
	private String appSecret;
	private boolean useHttps;
	private Context context;

	private CommonRequest() {
	}

	public static synchronized CommonRequest getInstanse() {
		if (instance == null) {
			instance = new CommonRequest();
		}
		return instance;
	}

	/** Drops the singleton and the loaded catalogue. */
	public static synchronized void release() {
		instance = null;
		catalogue = null;
		if (worker != null) {
			worker.shutdown();
			worker = null;
		}
	}

	public void setAppkey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setPackid(String packId) {
		this.packId = packId;
	}

	public String getPackId() {
		return packId;
	}

	public void init(Context context, String appSecret) {
		this.context = context == null ? null : context.getApplicationContext();
		// The key, pack id, secret and https flag are only stored; no request is signed or sent,
		// unlike the SDK, which uses them for its calls to the service.
		this.appSecret = appSecret;
	}

	public void setUseHttps(boolean useHttps) {
		this.useHttps = useHttps;
	}

	public boolean isUseHttps() {
		return useHttps;
	}

	public static void getCategories(final Map<String, String> params, final IDataCallBack<CategoryList> callback) {
		run(callback, new Query<CategoryList>() {
			@Override
			public CategoryList answer(JSONObject cat) throws JSONException {
				List<Category> list = new ArrayList<Category>();
				JSONArray arr = cat.optJSONArray("categories");
				for (int i = 0; arr != null && i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					Category c = new Category();
					c.setId(o.getLong("id"));
					c.setCategoryName(o.optString("category_name"));
					c.setCoverUrlSmall(o.optString("cover_url_small"));
					list.add(c);
				}
				CategoryList result = new CategoryList();
				result.setCategories(list);
				return result;
			}
		});
	}

	public static void getTags(final Map<String, String> params, final IDataCallBack<TagList> callback) {
		run(callback, new Query<TagList>() {
			@Override
			public TagList answer(JSONObject cat) throws JSONException, QueryException {
				long categoryId = longParam(params, "category_id", -1);
				if (categoryId < 0) {
					throw new QueryException(ERROR_PARAM, "category_id is required");
				}
				int type = (int) longParam(params, "type", 0);
				List<Tag> list = new ArrayList<Tag>();
				JSONArray arr = cat.optJSONArray("tags");
				for (int i = 0; arr != null && i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					if (o.optLong("category_id", -2) == categoryId && o.optInt("type", 0) == type) {
						Tag t = new Tag();
						t.setTagName(o.optString("tag_name"));
						t.setKind(type == 0 ? "album" : "track");
						list.add(t);
					}
				}
				TagList result = new TagList();
				result.setTagList(list);
				return result;
			}
		});
	}

	public static void getAlbumList(final Map<String, String> params, final IDataCallBack<AlbumList> callback) {
		run(callback, new Query<AlbumList>() {
			@Override
			public AlbumList answer(JSONObject cat) throws JSONException, QueryException {
				long categoryId = longParam(params, "category_id", -1);
				if (categoryId < 0) {
					throw new QueryException(ERROR_PARAM, "category_id is required");
				}
				String tagName = params == null ? null : params.get("tag_name");
				int dimension = (int) longParam(params, "calc_dimension", 1);
				JSONArray tracks = cat.optJSONArray("tracks");
				List<Album> all = new ArrayList<Album>();
				JSONArray arr = cat.optJSONArray("albums");
				for (int i = 0; arr != null && i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					if (o.optLong("category_id", -2) != categoryId) {
						continue;
					}
					if (tagName != null && tagName.length() > 0 && !hasTag(o.optJSONArray("tags"), tagName)) {
						continue;
					}
					all.add(album(o, tracks));
				}
				if (dimension == 2) {
					Collections.sort(all, new Comparator<Album>() {
						@Override
						public int compare(Album a, Album b) {
							return Long.compare(b.getUpdatedAt(), a.getUpdatedAt());
						}
					});
				} else {
					Collections.sort(all, new Comparator<Album>() {
						@Override
						public int compare(Album a, Album b) {
							return Long.compare(b.getPlayCount(), a.getPlayCount());
						}
					});
				}
				int count = count(params);
				int page = page(params);
				AlbumList result = new AlbumList();
				result.setCategoryId((int) categoryId);
				result.setTagName(tagName);
				result.setCurrentPage(page);
				result.setTotalCount(all.size());
				result.setTotalPage((all.size() + count - 1) / count);
				result.setAlbums(slice(all, page, count));
				return result;
			}
		});
	}

	public static void getTracks(final Map<String, String> params, final IDataCallBack<TrackList> callback) {
		run(callback, new Query<TrackList>() {
			@Override
			public TrackList answer(JSONObject cat) throws JSONException, QueryException {
				long albumId = longParam(params, "album_id", -1);
				if (albumId < 0) {
					throw new QueryException(ERROR_PARAM, "album_id is required");
				}
				JSONObject albumJson = null;
				JSONArray albums = cat.optJSONArray("albums");
				for (int i = 0; albums != null && i < albums.length(); i++) {
					if (albums.getJSONObject(i).optLong("id", -2) == albumId) {
						albumJson = albums.getJSONObject(i);
						break;
					}
				}
				if (albumJson == null) {
					throw new QueryException(ERROR_NOT_FOUND, "no album " + albumId);
				}
				Announcer announcer = announcer(albumJson.optJSONObject("announcer"));
				List<Track> all = new ArrayList<Track>();
				JSONArray arr = cat.optJSONArray("tracks");
				for (int i = 0; arr != null && i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					if (o.optLong("album_id", -2) != albumId) {
						continue;
					}
					Track t = new Track();
					t.setDataId(o.getLong("id"));
					t.setAlbumId(albumId);
					t.setOrderNum(o.optInt("order_num"));
					t.setTrackTitle(o.optString("track_title"));
					t.setTrackIntro(o.optString("track_intro"));
					t.setCoverUrlSmall(o.optString("cover_url_small", albumJson.optString("cover_url_small")));
					t.setCoverUrlMiddle(o.optString("cover_url_middle", albumJson.optString("cover_url_middle")));
					t.setDuration(o.optInt("duration"));
					t.setPlayCount(o.optLong("play_count"));
					t.setPlayUrl32(o.optString("play_url_32"));
					t.setPlayUrl64(o.optString("play_url_64", o.optString("play_url_32")));
					t.setAnnouncer(announcer);
					all.add(t);
				}
				final boolean desc = params != null && "desc".equalsIgnoreCase(params.get("sort"));
				Collections.sort(all, new Comparator<Track>() {
					@Override
					public int compare(Track a, Track b) {
						int c = Integer.compare(a.getOrderNum(), b.getOrderNum());
						return desc ? -c : c;
					}
				});
				int count = count(params);
				int page = page(params);
				TrackList result = new TrackList();
				result.setAlbumId(albumId);
				result.setAlbumTitle(albumJson.optString("album_title"));
				result.setCurrentPage(page);
				result.setTotalCount(all.size());
				result.setTotalPage((all.size() + count - 1) / count);
				result.setTracks(slice(all, page, count));
				return result;
			}
		});
	}

	// ---- internals ----

	private interface Query<T> {
		T answer(JSONObject catalogue) throws JSONException, QueryException;
	}

	private static final class QueryException extends Exception {
		final int code;

		QueryException(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static synchronized ExecutorService worker() {
		if (worker == null) {
			worker = Executors.newSingleThreadExecutor();
		}
		return worker;
	}

	private static <T> void run(final IDataCallBack<T> callback, final Query<T> query) {
		worker().execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				int code = 0;
				String message = null;
				try {
					result = query.answer(catalogue());
				} catch (QueryException e) {
					code = e.code;
					message = e.getMessage();
				} catch (JSONException | IOException | RuntimeException e) {
					code = ERROR_CATALOGUE;
					message = "catalogue: " + e.getMessage();
				}
				final T answer = result;
				final int errorCode = code;
				final String errorMessage = message;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (callback == null) {
							return;
						}
						if (errorMessage == null) {
							callback.onSuccess(answer);
						} else {
							callback.onError(errorCode, errorMessage);
						}
					}
				});
			}
		});
	}

	private static synchronized JSONObject catalogue() throws IOException, JSONException {
		if (catalogue == null) {
			ClassLoader loader = CommonRequest.class.getClassLoader();
			InputStream in = loader == null ? null : loader.getResourceAsStream(CATALOGUE);
			if (in == null) {
				throw new IOException(CATALOGUE + " not found on the class path");
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				catalogue = new JSONObject(out.toString("UTF-8"));
			} finally {
				in.close();
			}
		}
		return catalogue;
	}

	private static long longParam(Map<String, String> params, String key, long def) throws QueryException {
		String v = params == null ? null : params.get(key);
		if (v == null || v.trim().length() == 0) {
			return def;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			throw new QueryException(ERROR_PARAM, key + " is not a number: " + v);
		}
	}

	private static int page(Map<String, String> params) throws QueryException {
		return (int) Math.max(1, longParam(params, "page", 1));
	}

	private static int count(Map<String, String> params) throws QueryException {
		long c = longParam(params, "count", DEFAULT_COUNT);
		return (int) (c < 1 ? DEFAULT_COUNT : Math.min(c, 200));
	}

	private static <T> List<T> slice(List<T> all, int page, int count) {
		int from = (page - 1) * count;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + count)));
	}

	private static boolean hasTag(JSONArray tags, String tagName) {
		for (int i = 0; tags != null && i < tags.length(); i++) {
			if (tagName.equals(tags.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static Announcer announcer(JSONObject o) {
		Announcer a = new Announcer();
		if (o != null) {
			a.setAnnouncerId(o.optLong("id"));
			a.setNickname(o.optString("nickname"));
			a.setAvatarUrl(o.optString("avatar_url"));
		}
		return a;
	}

	private static Album album(JSONObject o, JSONArray tracks) throws JSONException {
		Album a = new Album();
		a.setId(o.getLong("id"));
		a.setAlbumTitle(o.optString("album_title"));
		a.setAlbumIntro(o.optString("album_intro"));
		JSONArray tags = o.optJSONArray("tags");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; tags != null && i < tags.length(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(tags.optString(i));
		}
		a.setAlbumTags(sb.toString());
		a.setCoverUrlSmall(o.optString("cover_url_small"));
		a.setCoverUrlMiddle(o.optString("cover_url_middle"));
		a.setCoverUrlLarge(o.optString("cover_url_large", o.optString("cover_url_middle")));
		a.setPlayCount(o.optLong("play_count"));
		a.setUpdatedAt(o.optLong("updated_at"));
		a.setAnnouncer(announcer(o.optJSONObject("announcer")));
		long n = 0;
		for (int i = 0; tracks != null && i < tracks.length(); i++) {
			if (tracks.getJSONObject(i).optLong("album_id", -2) == a.getId()) {
				n++;
			}
		}
		a.setIncludeTrackCount(n);
		return a;
	}
}
