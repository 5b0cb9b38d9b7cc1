/* Stand-in for Universal Image Loader: the old API that the app calls, which no served release has. */
package com.nostra13.universalimageloader.core;

import android.content.Context;

public final class ImageLoaderConfiguration {
	final Context context;
	final int httpReadTimeout;
	final int httpConnectTimeout;
	final boolean denyCacheImageMultipleSizesInMemory;

	private ImageLoaderConfiguration(Builder builder) {
		context = builder.context;
		httpReadTimeout = builder.httpReadTimeout;
		httpConnectTimeout = builder.httpConnectTimeout;
		denyCacheImageMultipleSizesInMemory = builder.denyCacheImageMultipleSizesInMemory;
	}

	public static class Builder {
		private final Context context;
		private int httpReadTimeout = 20000;
		private int httpConnectTimeout = 5000;
		private boolean denyCacheImageMultipleSizesInMemory = false;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder httpReadTimeout(int millis) {
			httpReadTimeout = millis;
			return this;
		}

		public Builder httpConnectTimeout(int millis) {
			httpConnectTimeout = millis;
			return this;
		}

		/* one bitmap a URL in memory, whatever the size of the views it is shown in */
		public Builder denyCacheImageMultipleSizesInMemory() {
			denyCacheImageMultipleSizesInMemory = true;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
