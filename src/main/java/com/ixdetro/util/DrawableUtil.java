package com.ixdetro.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.File;

/**
 * Builds drawables from image files, e.g. the pictures of a downloaded skin.
 */
public class DrawableUtil {

    /** The image at path, or null if the file is missing or cannot be decoded. */
    public static Drawable getDrawable(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return Drawable.createFromPath(path);
        } catch (OutOfMemoryError e) {
            LogUtil.e("DrawableUtil", "getDrawable", e.toString());
            return null;
        }
    }

    /**
     * A selector that shows selected while selected or pressed and normal otherwise; null if
     * either image cannot be loaded, so callers keep their built-in look.
     */
    public static StateListDrawable getDrawable(String normal, String selected) {
        Drawable normalDrawable = getDrawable(normal);
        Drawable selectedDrawable = getDrawable(selected);
        if (normalDrawable == null || selectedDrawable == null) {
            return null;
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        drawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        drawable.addState(new int[]{}, normalDrawable);
        return drawable;
    }
}
