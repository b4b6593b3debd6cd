/*
 * Static helpers that wrap Glide so a caller can start an image load from an Activity, either
 * Fragment type, a FragmentActivity or a plain Context in one call. Each view helper builds a
 * single Glide request, optionally adds a placeholder, disk-cache strategy, fixed size,
 * GlideTransform shape or GIF decoding, and sends the result into an ImageView. Exceptions thrown
 * while that request is built or started are printed and passed to CrashlyticsUtil.logException
 * rather than reaching the caller. The getBitmap helpers instead wait for a decoded bitmap of a
 * given size, and the last three methods clear Glide's caches or feed a caller-supplied target.
 */
package com.ixdetro.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.ixdetro.picasso.glide.CustomHeaderUrlModelLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.ij.tuwwu.R;

import java.util.concurrent.ExecutionException;

public class GlideUtil {
    /**
     * Glide.with(activity) scopes the request to the activity's lifecycle. The shared
     * loading_1ratio1 drawable shows while the URL loads. Only exceptions raised while building or
     * starting the request land in this catch; a download that fails later is handled inside Glide
     * and never reaches it.
     */
    public static void loadImage(Activity activity, String url, ImageView view) {
        try {
            Glide.with(activity)
                    .load(url)
                    .placeholder(R.drawable.loading_1ratio1)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Loads a drawable resource id instead of a URL, and sets no placeholder.
     */
    public static void loadImage(Context activity, int resId, ImageView view) {
        try {
            Glide.with(activity)
                    .load(resId)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Same request as the Activity version, but scoped to a framework Fragment's lifecycle.
     */
    public static void loadImage(Fragment fragment, String url, ImageView view) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .placeholder(R.drawable.loading_1ratio1)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Support-library Fragment counterpart; the fully qualified type keeps it apart from the
     * framework Fragment overload above.
     */
    public static void loadImage(android.support.v4.app.Fragment fragment, String url, ImageView view) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .placeholder(R.drawable.loading_1ratio1)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * A FragmentActivity is also an Activity, and Java picks the most specific overload, so a
     * FragmentActivity argument resolves here rather than to the Activity version.
     */
    public static void loadImage(FragmentActivity fragmentActivity, String url, ImageView view) {
        try {
            Glide.with(fragmentActivity)
                    .load(url)
                    .placeholder(R.drawable.loading_1ratio1)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Used when the argument is only known as a Context; Glide inspects the Context's runtime type
     * to decide which lifecycle, if any, the request follows.
     */
    public static void loadImage(Context activity, String url, ImageView view) {
        try {
            Glide.with(activity)
                    .load(url)
                    .placeholder(R.drawable.loading_1ratio1)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * A new StringSignature built from the current millisecond time gives each call its own cache
     * key. A cached entry from an earlier call therefore never matches, and the URL is fetched
     * again; only two calls in the same millisecond would share a key.
     */
    public static void loadImageNoCache(Context activity, String url, ImageView view) {
        try {
            Glide.with(activity)
                    .load(url)
                    .placeholder(R.drawable.loading_1ratio1)
                    .signature(new StringSignature(System.currentTimeMillis()+""))
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Same as the first loadImage, except the caller chooses the placeholder resource. The next
     * four overloads differ only in the lifecycle owner handed to Glide.with.
     */
    public static void loadImage(Activity activity, String url, ImageView view, int defaultRid) {
        try {
            Glide.with(activity)
                    .load(url)
                    .placeholder(defaultRid)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Framework Fragment lifecycle with a caller-chosen placeholder.
     */
    public static void loadImage(Fragment fragment, String url, ImageView view, int defaultRid) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .placeholder(defaultRid)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Support Fragment lifecycle with a caller-chosen placeholder.
     */
    public static void loadImage(android.support.v4.app.Fragment fragment, String url, ImageView view, int defaultRid) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .placeholder(defaultRid)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Chosen over the Activity overload for FragmentActivity arguments, with a caller-chosen
     * placeholder.
     */
    public static void loadImage(FragmentActivity fragmentActivity, String url, ImageView view, int defaultRid) {
        try {
            Glide.with(fragmentActivity)
                    .load(url)
                    .placeholder(defaultRid)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Plain Context with a caller-chosen placeholder; Glide works out the scope from the runtime
     * type.
     */
    public static void loadImage(Context activity, String url, ImageView view, int defaultRid) {
        try {
            Glide.with(activity)
                    .load(url)
                    .placeholder(defaultRid)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Fetches the URL through CustomHeaderUrlModelLoader wrapped around Glide's
     * HttpUrlGlideUrlLoader instead of the default model loader. A fresh loader pair is built on
     * every call.
     */
    public static void loadImage360(Context context,String url, ImageView view) {
        try {
            Glide.with(context)
                    .using(new CustomHeaderUrlModelLoader(new HttpUrlGlideUrlLoader()))
                    .load(url)
                    .placeholder(R.drawable.loading_1ratio1)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Same loader chain as loadImage360, but no placeholder drawable is set.
     */
    public static void loadImage360Noplaceholder(Context context,String url, ImageView view) {
        try {
            Glide.with(context)
                    .using(new CustomHeaderUrlModelLoader(new HttpUrlGlideUrlLoader()))
                    .load(url)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * DiskCacheStrategy.ALL writes both the original downloaded data and the transformed result to
     * disk, so a later load of the same URL at a different size can decode from disk instead of
     * the network. No placeholder is set.
     */
    public static void loadImageCacheAll(Activity activity, String url, ImageView view) {
        try {
            Glide.with(activity)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Framework Fragment scope with the ALL disk-cache strategy.
     */
    public static void loadImageCacheAll(Fragment fragment, String url, ImageView view) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Support Fragment scope with the ALL disk-cache strategy.
     */
    public static void loadImageCacheAll(android.support.v4.app.Fragment fragment, String url, ImageView view) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * FragmentActivity scope with the ALL disk-cache strategy.
     */
    public static void loadImageCacheAll(FragmentActivity fragmentActivity, String url, ImageView view) {
        try {
            Glide.with(fragmentActivity)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Context scope with the ALL disk-cache strategy.
     */
    public static void loadImageCacheAll(Context activity, String url, ImageView view) {
        try {
            Glide.with(activity)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * override(w, h) makes Glide produce a w by h pixel result instead of using the ImageView's
     * measured size. The result is cached on disk together with the source under the ALL strategy.
     */
    public static void loadImageResize(Activity activity, String url, ImageView view, int w, int h) {
        try {
            Glide.with(activity)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(w, h)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Framework Fragment scope, fixed w by h result, placeholder and full disk caching.
     */
    public static void loadImageResize(Fragment fragment, String url, ImageView view, int w, int h) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(w, h)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Support Fragment scope, fixed w by h result, placeholder and full disk caching.
     */
    public static void loadImageResize(android.support.v4.app.Fragment fragment, String url, ImageView view, int w, int h) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(w, h)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * FragmentActivity scope, fixed w by h result, placeholder and full disk caching.
     */
    public static void loadImageResize(FragmentActivity fragmentActivity, String url, ImageView view, int w, int h) {
        try {
            Glide.with(fragmentActivity)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(w, h)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Context scope, fixed w by h result, placeholder and full disk caching.
     */
    public static void loadImageResize(Context activity, String url, ImageView view, int w, int h) {
        try {
            Glide.with(activity)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(w, h)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * shape is handed to GlideTransform, so GlideTransform.CIRCLE or ROUND picks the drawing; any
     * other value leaves the centre-cropped image unshaped. ROUND uses the transform's default
     * radius of 5. The transform crops to the width and height Glide passes in for the view.
     */
    public static void loadImageShape(Activity activity, String url, ImageView view, int shape) {
        try {
            Glide.with(activity)
                    .load(url)
                    .transform(new GlideTransform(activity, shape))
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * The framework Fragment needs API 11. fragment.getActivity() is read when the request is
     * built, and it becomes the Context that GlideTransform keeps for its dip2px conversion.
     */
    @TargetApi(11)
    public static void loadImageShape(Fragment fragment, String url, ImageView view, int shape) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .transform(new GlideTransform(fragment.getActivity(), shape))
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Support Fragment version; its host activity likewise supplies the transform's Context.
     */
    public static void loadImageShape(android.support.v4.app.Fragment fragment, String url, ImageView view, int shape) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .transform(new GlideTransform(fragment.getActivity(), shape))
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * The FragmentActivity itself serves both as the lifecycle owner and as the transform's
     * Context.
     */
    public static void loadImageShape(FragmentActivity fragmentActivity, String url, ImageView view, int shape) {
        try {
            Glide.with(fragmentActivity)
                    .load(url)
                    .transform(new GlideTransform(fragmentActivity, shape))
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * The given Context is used both to scope the request and as the transform's Context.
     */
    public static void loadImageShape(Context activity, String url, ImageView view, int shape) {
        try {
            Glide.with(activity)
                    .load(url)
                    .transform(new GlideTransform(activity, shape))
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * radius is the ROUND corner size stored in GlideTransform and converted through
     * DeviceUtil.dip2px when drawn; CIRCLE ignores it.
     */
    public static void loadImageShape(Activity activity, String url, ImageView view, int shape,int radius) {
        try {
            Glide.with(activity)
                    .load(url)
                    .transform(new GlideTransform(activity, shape,radius))
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * API 11 framework Fragment version with an explicit corner radius; the host activity is the
     * transform's Context.
     */
    @TargetApi(11)
    public static void loadImageShape(Fragment fragment, String url, ImageView view, int shape,int radius) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .transform(new GlideTransform(fragment.getActivity(), shape,radius))
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Support Fragment version with an explicit corner radius.
     */
    public static void loadImageShape(android.support.v4.app.Fragment fragment, String url, ImageView view, int shape, int radius) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .transform(new GlideTransform(fragment.getActivity(), shape,radius))
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * FragmentActivity version with an explicit corner radius.
     */
    public static void loadImageShape(FragmentActivity fragmentActivity, String url, ImageView view, int shape,int radius) {
        try {
            Glide.with(fragmentActivity)
                    .load(url)
                    .transform(new GlideTransform(fragmentActivity, shape,radius))
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Only this overload calls centerCrop() ahead of the GlideTransform; the others pass the
     * GlideTransform alone.
     */
    public static void loadImageShape(Context activity, String url, ImageView view, int shape,int radius) {
        try {
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .transform(new GlideTransform(activity, shape,radius))
                    .placeholder(R.drawable.loading_1ratio1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * asGif() makes the request decode the data as an animated GIF; data that is not a GIF fails
     * the load instead of falling back to a still image.
     */
    public static void loadImageAsGif(Activity activity, String url, ImageView view) {
        try {
            Glide.with(activity)
                    .load(url)
                    .asGif()
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * GIF decoding scoped to a framework Fragment.
     */
    public static void loadImageAsGif(Fragment fragment, String url, ImageView view) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .asGif()
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * GIF decoding scoped to a support Fragment.
     */
    public static void loadImageAsGif(android.support.v4.app.Fragment fragment, String url, ImageView view) {
        try {
            Glide.with(fragment)
                    .load(url)
                    .asGif()
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * GIF decoding scoped to a FragmentActivity.
     */
    public static void loadImageAsGif(FragmentActivity fragmentActivity, String url, ImageView view) {
        try {
            Glide.with(fragmentActivity)
                    .load(url)
                    .asGif()
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * GIF decoding scoped to the runtime type of the given Context.
     */
    public static void loadImageAsGif(Context activity, String url, ImageView view) {
        try {
            Glide.with(activity)
                    .load(url)
                    .asGif()
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * into(w, h) returns a FutureTarget, and get() blocks the calling thread until a w by h bitmap
     * is decoded; Glide rejects this wait on the main thread. Interruption or a failed load is
     * printed and leaves b null, so callers must handle a null return.
     */
    public static Bitmap getBitmap(Activity activity, String url, int w, int h) {
        Bitmap b = null;
        try {
            b = Glide.with(activity)
                    .load(url)
                    .asBitmap()
                    .into(w, h)
                    .get();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
        return b;
    }

    /**
     * Blocking w by h fetch scoped to a framework Fragment; returns null on interruption or load
     * failure.
     */
    public static Bitmap getBitmap(Fragment fragment, String url, int w, int h) {
        Bitmap b = null;
        try {
            b = Glide.with(fragment)
                    .load(url)
                    .asBitmap()
                    .into(w, h)
                    .get();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
        return b;
    }

    /**
     * Blocking w by h fetch scoped to a support Fragment; returns null on interruption or load
     * failure.
     */
    public static Bitmap getBitmap(android.support.v4.app.Fragment fragment, String url, int w, int h) {
        Bitmap b = null;
        try {
            b = Glide.with(fragment)
                    .load(url)
                    .asBitmap()
                    .into(w, h)
                    .get();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
        return b;
    }

    /**
     * Blocking w by h fetch scoped to a FragmentActivity; returns null on interruption or load
     * failure.
     */
    public static Bitmap getBitmap(FragmentActivity fragmentActivity, String url, int w, int h) {
        Bitmap b = null;
        try {
            b = Glide.with(fragmentActivity)
                    .load(url)
                    .asBitmap()
                    .into(w, h)
                    .get();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
        return b;
    }

    /**
     * Blocking w by h fetch for any Context; returns null on interruption or load failure.
     */
    public static Bitmap getBitmap(Context activity, String url, int w, int h) {
        Bitmap b = null;
        try {
            b = Glide.with(activity)
                    .load(url)
                    .asBitmap()
                    .into(w, h)
                    .get();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
        return b;
    }

    /**
     * Deletes everything in Glide's disk cache; Glide requires this call to run off the main
     * thread.
     */
    public static void clearCache(Context mContext){
        Glide.get(mContext).clearDiskCache();
    }

    /**
     * Empties Glide's in-memory caches; Glide requires this call on the main thread.
     */
    public static void clearCacheMemory(Context mContext){
        Glide.get(mContext).clearMemory();
    }

    /**
     * Delivers the decoded bitmap to the caller's SimpleTarget, which supplies the size and
     * receives the result. Unlike the other helpers, nothing is caught here, so exceptions raised
     * while building the request reach the caller.
     */
    public static void loadImageViewTarget(final Context mContext, String url, final SimpleTarget<Bitmap> target){
        Glide.with(mContext).load(url).asBitmap().into(target);
    }
}
