/* Stand-in for Universal Image Loader: the old API that the app calls, which no served release has. */
package com.nostra13.universalimageloader.core;

public final class DisplayImageOptions {
	final int stubImage;
	final boolean cacheInMemory;
	final boolean cacheOnDisc;
	final DecodingType decodingType;

	private DisplayImageOptions(Builder builder) {
		stubImage = builder.stubImage;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisc = builder.cacheOnDisc;
		decodingType = builder.decodingType;
	}

	public static class Builder {
		private int stubImage = 0;
		private boolean cacheInMemory = false;
		private boolean cacheOnDisc = false;
		private DecodingType decodingType = DecodingType.EXACT;

		public Builder showStubImage(int stubImageRes) {
			stubImage = stubImageRes;
			return this;
		}

		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		public Builder cacheOnDisc() {
			cacheOnDisc = true;
			return this;
		}

		public Builder decodingType(DecodingType type) {
			decodingType = type;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
