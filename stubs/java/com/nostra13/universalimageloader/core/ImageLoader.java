/* Stand-in for Universal Image Loader: the old API that the app calls, which no served release has. */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews in the background: from memory, from the disc cache or
 * from the network, in that order. The stub image shows while a load runs; the bitmap is set and
 * the listener called on the main thread. A view that was handed another URL meanwhile keeps it.
 */
public class ImageLoader {

	private static ImageLoader instance;

	private ImageLoaderConfiguration configuration;
	private ExecutorService executor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Nothing here ever removes an entry, so this cache grows without limit, unlike the library's
	 * memory cache, which drops bitmaps once a size limit is reached.
	 */
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Map<ImageView, String> wantedUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public static synchronized ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	public synchronized void init(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public void displayImage(final String url, final ImageView imageView, final DisplayImageOptions options,
			final ImageLoadingListener listener) {
		final int width = targetSize(imageView.getWidth(), imageView.getResources().getDisplayMetrics().widthPixels);
		final int height = targetSize(imageView.getHeight(), imageView.getResources().getDisplayMetrics().heightPixels);
		final String memoryKey = configuration.denyCacheImageMultipleSizesInMemory ? url : url + "_" + width + "x" + height;
		wantedUrls.put(imageView, url);
		listener.onLoadingStarted();
		Bitmap cached = memoryCache.get(memoryKey);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			listener.onLoadingComplete();
			return;
		}
		if (options.stubImage != 0)
			imageView.setImageResource(options.stubImage);
		executor().submit(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				FailReason failReason = FailReason.UNKNOWN;
				try {
					bitmap = decode(load(url, options.cacheOnDisc), options.decodingType, width, height);
				} catch (IOException e) {
					failReason = FailReason.IO_ERROR;
				} catch (OutOfMemoryError e) {
					failReason = FailReason.OUT_OF_MEMORY;
				}
				final Bitmap loaded = bitmap;
				final FailReason reason = failReason;
				mainHandler.post(new Runnable() {
					public void run() {
						if (loaded == null) {
							listener.onLoadingFailed(reason);
							return;
						}
						if (options.cacheInMemory)
							memoryCache.put(memoryKey, loaded);
						if (url.equals(wantedUrls.get(imageView)))
							imageView.setImageBitmap(loaded);
						listener.onLoadingComplete();
					}
				});
			}
		});
	}

	/* stops the loads that are pending or running; later loads start afresh */
	public synchronized void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	private synchronized ExecutorService executor() {
		if (executor == null)
			executor = Executors.newFixedThreadPool(3);
		return executor;
	}

	private static int targetSize(int viewSize, int screenSize) {
		return viewSize > 0 ? viewSize : screenSize;
	}

	private byte[] load(String url, boolean cacheOnDisc) throws IOException {
		File cacheDir = new File(configuration.context.getCacheDir(), "images");
		File cached = new File(cacheDir, Integer.toHexString(url.hashCode()));
		if (cacheOnDisc && cached.exists())
			return readAll(new FileInputStream(cached));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(configuration.httpConnectTimeout);
		connection.setReadTimeout(configuration.httpReadTimeout);
		try {
			byte[] data = readAll(connection.getInputStream());
			if (cacheOnDisc) {
				cacheDir.mkdirs();
				FileOutputStream output = new FileOutputStream(cached);
				output.write(data);
				output.close();
			}
			return data;
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int length;
		while ((length = input.read(buffer)) > 0)
			output.write(buffer, 0, length);
		input.close();
		return output.toByteArray();
	}

	/* MEMORY_SAVING halves the image while it stays at least as large as the target */
	private static Bitmap decode(byte[] data, DecodingType decodingType, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (decodingType == DecodingType.MEMORY_SAVING) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
				sampleSize *= 2;
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
