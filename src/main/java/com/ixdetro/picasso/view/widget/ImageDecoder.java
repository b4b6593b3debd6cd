package com.ixdetro.picasso.view.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdetro.picasso.model.bean.ImageSize;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image scaled down toward a target size, so the widget's RemoteViews do not carry a
 * full-size bitmap. Subclasses supply the image bytes as a stream; it is opened twice, once for the
 * bounds and once for the pixels.
 */
public abstract class ImageDecoder {

	public enum ImageScaleType {
		/** Sample size is the largest power of 2 that keeps both sides at or above the target. */
		IN_SAMPLE_POWER_OF_2
	}

	protected abstract InputStream openStream() throws IOException;

	/**
	 * Returns null when the data is not a decodable image.
	 */
	public Bitmap decode(ImageSize targetSize, ImageScaleType scaleType) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream in = openStream();
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			in.close();
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, targetSize, scaleType);
		in = openStream();
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	static int computeSampleSize(int width, int height, ImageSize targetSize, ImageScaleType scaleType) {
		int scale = 1;
		if (width <= 0 || height <= 0 || targetSize.getWidth() <= 0 || targetSize.getHeight() <= 0) {
			return scale;
		}
		// e.g. 1080x640 toward 450x450: 540x320 would drop below 450, so the scale stays 1.
		while (width / (scale * 2) >= targetSize.getWidth()
				&& height / (scale * 2) >= targetSize.getHeight()) {
			scale *= 2;
		}
		return scale;
	}
}
