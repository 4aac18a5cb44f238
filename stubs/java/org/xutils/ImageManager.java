/*
 * Stand-in for org.xutils:xutils (not served by any registry here): loads a picture (http(s)
 * URL, file:// URI or file path) off the main thread, keeps recent ones in a memory cache, and
 * sets it on the ImageView on the main thread, unless the view was bound to another URL since.
 */
package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageManager {

	private static ImageManager instance;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Map<ImageView, String> bound = new WeakHashMap<ImageView, String>();
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	/** Shows the picture at url in view (nothing for an empty url). */
	public void bind(final ImageView view, final String url) {
		if (view == null) {
			return;
		}
		synchronized (bound) {
			bound.put(view, url);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				main.post(new Runnable() {
					@Override
					public void run() {
						String now;
						synchronized (bound) {
							now = bound.get(view);
						}
						if (url.equals(now)) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setInstanceFollowRedirects(true);
				if (conn.getResponseCode() / 100 != 2) {
					return null;
				}
				in = new BufferedInputStream(conn.getInputStream());
			} else {
				String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
				in = new BufferedInputStream(new FileInputStream(path));
			}
			return BitmapFactory.decodeStream(in);
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
