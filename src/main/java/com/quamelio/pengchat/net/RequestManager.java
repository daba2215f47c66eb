/*
 * Holds one shared Volley request queue and image loader, built on the first getInstance call. The
 * queue is created lazily from the application context. The image loader fetches through that
 * queue and caches bitmaps by URL in memory. addToRequestQueue sets a fixed retry policy on each
 * request before queuing it.
 */
package com.quamelio.pengchat.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {
	
	private static RequestManager instance;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private Context context;

	private RequestManager(Context context) {
		this.context = context;
		requestQueue = getRequestQueue();

		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			// LruCache's default sizeOf counts each entry as 1, so this holds at most 20 bitmaps
			// whatever their size, evicting the least recently used.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; only the first caller's
	 * context is stored, and later contexts are ignored.
	 */
	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		if(requestQueue == null){ 
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		
		return requestQueue;
	}

	public <T> void addToRequestQueue(final Request<T> req) {
		// Timeout starts at 5000 ms with 3 retries and a 1.5 backoff; Volley adds 1.5 times the
		// timeout on each retry, so 5000, 12500, 31250, then 78125 ms. It replaces any policy set
		// on the request.
		req.setRetryPolicy(new DefaultRetryPolicy(5000,3,1.5F));
		getRequestQueue().add(req);
	}
}
