/*
 * Gallery adapter over image URL strings. Each getView call builds a new ImageView, picks the
 * default image and target from the URL's ending, and sizes the view as a square matching the
 * gallery's height once that height is known.
 */
package cn.taldeno.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.taldeno.core.R;

public class GalleryAdapter extends BaseCacheListAdapter<String> {
	private Gallery gallery;
	private int height = 0;

	public GalleryAdapter(Context context) {
		super(context);
	}

	public Gallery getGallery() {
		return gallery;
	}

	public int getHeight() {
		// The height is cached once it is nonzero. While the gallery is unmeasured this stays 0
		// and the height is read again on the next call.
		if (height == 0 && gallery != null) {
			height = gallery.getHeight();
		}
		return height;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String bitURL = getItem(position);
		// A new view is made on every call; convertView is not used.
		ImageView iv = new ImageView(context);
		// URLs ending in ".thumb.jpg" get the small default with target 4; all others get the big
		// default with target 1.
		if (bitURL.endsWith(".thumb.jpg")) {
			setCacheImage(iv, bitURL, R.drawable.img_default_small, 4);
		} else {
			setCacheImage(iv, bitURL, R.drawable.img_default_big, 1);
		}
		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// For example, a gallery 120 pixels high gives each image 120 by 120. While the height is
		// 0, the view wraps its content instead.
		if (getHeight() > 0) {
			iv.setLayoutParams(new Gallery.LayoutParams(getHeight(), getHeight()));
		} else {
			iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
					Gallery.LayoutParams.WRAP_CONTENT));
		}
		return iv;
	}

	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
	}

}
