package com.quamelio.pengchat.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.d.f;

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
			// Holds at most 20 bitmaps by entry count, not by byte size.
			private final f<String, Bitmap> cache = new f<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.a(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.a(url, bitmap);
			}
		});
	}

	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		if(requestQueue == null){ 
			// Uses the application context so the queue does not keep an Activity alive.
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		
		return requestQueue;
	}

	public <T> void addToRequestQueue(final Request<T> req) {
		// Timeout starts at 5000 ms with 3 retries and a 1.5 backoff, roughly 5000, 7500, 11250,
		// then 16875 ms; it replaces any policy set on the request.
		req.setRetryPolicy(new DefaultRetryPolicy(5000,3,1.5F));
		getRequestQueue().add(req);
	}
}
