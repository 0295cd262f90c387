// Stand-in for xUtils 2 BitmapUtils (the library is not served here): written from its callers.
// Loads an http(s) URL or a local file path off the main thread and sets it on the view there.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});
	/** recently shown bitmaps by uri */
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(40);

	private final Context context;
	private int loadingImage;
	private int loadFailedImage;
	/** the uri each view waits for, so a recycled list row keeps only its latest image */
	private final Map<View, String> pending = new WeakHashMap<View, String>();

	/** diskCachePath is not used: this stand-in caches in memory, not on disk */
	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public <T extends View> void display(final T container, final String uri) {
		pending.put(container, uri);
		Bitmap cached = uri == null ? null : MEMORY.get(uri);
		if (cached != null) {
			show(container, cached, 0);
			return;
		}
		show(container, null, loadingImage);
		if (uri == null || uri.length() == 0) {
			show(container, null, loadFailedImage);
			return;
		}
		EXECUTOR.execute(() -> {
			Bitmap bitmap = load(uri);
			if (bitmap != null) {
				MEMORY.put(uri, bitmap);
			}
			new Handler(Looper.getMainLooper()).post(() -> {
				if (uri.equals(pending.get(container))) {
					show(container, bitmap, loadFailedImage);
				}
			});
		});
	}

	private static Bitmap load(String uri) {
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = HttpUtils.open(uri);
				if (conn.getResponseCode() / 100 != 2) {
					conn.disconnect();
					return null;
				}
				try (InputStream in = conn.getInputStream()) {
					return BitmapFactory.decodeStream(in);
				} finally {
					conn.disconnect();
				}
			}
			return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
		} catch (Exception e) {
			return null;
		}
	}

	/** the bitmap if there is one, else the resource (0 = leave the view as it is) */
	private void show(View view, Bitmap bitmap, int resId) {
		if (bitmap == null && resId == 0) {
			return;
		}
		if (view instanceof ImageView) {
			if (bitmap != null) {
				((ImageView) view).setImageBitmap(bitmap);
			} else {
				((ImageView) view).setImageResource(resId);
			}
		} else if (bitmap != null) {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		} else {
			view.setBackgroundResource(resId);
		}
	}
}
