/*
 * Supplies the bytes of one file to ImageDecoder; each openStream call opens a new buffered
 * stream, which decode needs because it reads the image twice.
 */
package com.ixdetro.picasso.view.widget;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image file from the widget cache directory.
 */
public class FileImageDecoder extends ImageDecoder {

	private final File file;

	public FileImageDecoder(File file) {
		this.file = file;
	}

	@Override
	protected InputStream openStream() throws IOException {
		return new BufferedInputStream(new FileInputStream(file));
	}
}
