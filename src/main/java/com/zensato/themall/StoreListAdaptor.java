/*
 * Fills each store row of a list from a cursor and lets the list fast-scroll by first letter.
 * newView inflates an empty row, and bindView fills it from the cursor's current row. It sets the
 * name and categories texts, shows an offers tag looked up by the row's _id in the current mall
 * database, and fetches a logo through the shared image loader. The three section methods forward
 * to an AlphabetIndexer built over the name column of the cursor passed to the constructor, so
 * that cursor is expected to be sorted by name.
 */
package com.zensato.themall;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zensato.themall.helpers.Store;
import com.cyveto.ae.LuluLife.R;
import com.nostra13.universalimageloader.core.DecodingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoadingListener;

public class StoreListAdaptor extends CursorAdapter implements SectionIndexer {
	private final LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Sections follow the alphabet string, which begins with a space, so the space is section 0
	 * and A is section 1.
	 */
	AlphabetIndexer alphaIndexer;

	public StoreListAdaptor(Context context, Cursor c) {
		super(context, c, true);
		mInflater = LayoutInflater.from(context);
		alphaIndexer = new AlphabetIndexer(c,
				c.getColumnIndex("name"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ"); // indexer
	}

	@Override
	public void bindView(final View view, Context context, Cursor cursor) {
		TextView textView = (TextView) view.findViewById(R.id.listItemTitle);
		textView.setText(cursor
				.getString(cursor.getColumnIndex("name")));
		textView.setMaxLines(2);
		textView.setEllipsize(TextUtils.TruncateAt.END);

		textView = (TextView) view.findViewById(R.id.listItemSubtitle);
		textView.setText(cursor.getString(cursor
				.getColumnIndex("categories")));
		textView.setMaxLines(2);
		textView.setEllipsize(TextUtils.TruncateAt.END);

		final ImageView imageView = (ImageView) view
				.findViewById(R.id.listItemImage);
		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.listItemLoading);
		ImageView tag1 = (ImageView) view.findViewById(R.id.listItemTag1);
		ImageView tag2 = (ImageView) view.findViewById(R.id.listItemTag2);

		boolean hasOffers = Store.hasOffers(
				(int) cursor.getLong(cursor.getColumnIndex("_id")),
				TheMallApplication.getInstance().currentMallDb);
		// Rows are recycled, so both tag images are reset on every bind; otherwise a row could
		// keep the offers tag of a store it showed before.
		if (hasOffers) {
			tag1.setImageResource(R.drawable.tag_offers);
		} else {
			tag1.setImageDrawable(null);
		}
		tag2.setImageDrawable(null);

		String image = cursor.getString(cursor
				.getColumnIndex("image"));

		// The image column is appended to the shared media URL prefix; an empty value skips
		// loading altogether.
		String imageUrl = TheMallApplication.mediaUrl + image;

		// An empty image name shows the stub at once and hides the spinner, which a recycled row
		// may still show from an earlier load.
		if (0 == image.length()) {
			imageView.setImageResource(R.drawable.stub_image);
			progressBar.setVisibility(View.GONE);
		} else {
			// Loaded images are cached in memory and on disk, with the stub shown meanwhile; the
			// listener shows this row's spinner while loading and hides it on success or failure.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.stub_image).cacheInMemory()
					.cacheOnDisc().decodingType(DecodingType.MEMORY_SAVING)
					.build();
			imageLoader.displayImage(imageUrl, imageView, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted() {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(FailReason failReason) {
							progressBar.setVisibility(View.GONE);

						}

						@Override
						public void onLoadingComplete() {
							progressBar.setVisibility(View.GONE);
						}
					});

		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The row is not attached to parent here; the list attaches the returned view itself.
		return mInflater.inflate(R.layout.custom_list_item, parent,
				false);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return alphaIndexer.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return alphaIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return alphaIndexer.getSections();
	}

}
