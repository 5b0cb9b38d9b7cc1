/* Stand-in for Universal Image Loader: the old API that the app calls, which no served release has. */
package com.nostra13.universalimageloader.core;

/* EXACT decodes the image whole; MEMORY_SAVING samples it down to the size of its view */
public enum DecodingType {
	EXACT, MEMORY_SAVING
}
