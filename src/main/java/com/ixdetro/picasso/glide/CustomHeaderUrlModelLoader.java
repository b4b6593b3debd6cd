/*
 * Lets Glide load images from plain string URLs while attaching one fixed set of HTTP headers to
 * every request made through this loader. Each fetch wraps the string and the stored headers in a
 * GlideUrl. It then hands that to the wrapped GlideUrl loader, which does the actual stream
 * loading.
 */
package com.ixdetro.picasso.glide;

import android.text.TextUtils;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class CustomHeaderUrlModelLoader implements StreamModelLoader<String> {

    private final ModelLoader<GlideUrl, InputStream> glideUrlLoader;
    /**
     * Set once by a constructor and reused for every GlideUrl this loader builds.
     */
    private Headers headers;

    public CustomHeaderUrlModelLoader(ModelLoader<GlideUrl, InputStream> glideUrlLoader) {
        this.glideUrlLoader = glideUrlLoader;
        // Defaults to Glide's empty header set, so requests go out with no extra headers.
        headers = Headers.NONE;
    }

    public CustomHeaderUrlModelLoader(ModelLoader<GlideUrl, InputStream> glideUrlLoader, Headers headers) {
        this.glideUrlLoader = glideUrlLoader;
        this.headers = headers;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        // A null or empty string yields a null fetcher instead of a GlideUrl; otherwise width and
        // height pass through unchanged.
        return TextUtils.isEmpty(model) ? null : glideUrlLoader.getResourceFetcher(new GlideUrl(model, headers),
                width, height);
    }
}
