/* Stand-in for Universal Image Loader: the old API that the app calls, which no served release has. */
package com.nostra13.universalimageloader.core;

public enum FailReason {
	IO_ERROR, OUT_OF_MEMORY, UNKNOWN
}
