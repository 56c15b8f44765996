/*
 * Puts images into ImageView, ImageViewTouch and TextView targets through an AsyncImageLoader.
 * Most methods pass a URL or local file to the loader with an ImageViewLoadListener whose
 * callbacks draw a usable bitmap and, in most of them, restore a placeholder resource when the
 * bitmap is null or recycled. All four setCacheImage overloads, setCacheImageWithImageOper and
 * setTouchImage load only when asyncImageLoader.getApplication().isEnableImg() is true. The one
 * piece of shared state is a static WeakHashMap read by getResourceBitMap, which setTouchImage
 * uses to get its placeholder as a Bitmap. setCacheTextImage instead takes the bitmap straight
 * from loadImageFromUrl and attaches it to a side or the background of a TextView.
 */
package cn.taldeno.core.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.touch.ImageViewTouch;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class CacheImageUtil {
    
    /**
     * Transform applied in setCacheImageWithImageOper to a downloaded bitmap before display; if it
     * returns null or a recycled bitmap, nothing is drawn.
     */
    public interface ImageOperate {
        Bitmap operate(Bitmap bitmap);
    }
    
    /**
     * Selects where setCacheTextImage attaches the bitmap: the view background, or one of the four
     * compound drawable slots.
     */
    public enum TextImagePosition {
        background, left, top, right, bottom;
    }
    
    /**
     * Read by getResourceBitMap, keyed by the drawable ID as decimal text; values are weak
     * references, so an entry can remain after its bitmap has been collected.
     */
    private static WeakHashMap<String, WeakReference<Bitmap>> resourceImageCache = new WeakHashMap<String, WeakReference<Bitmap>>();
    
    /**
     * 
     * @param resources
     *            资源
     * @param drawable
     *            drawable ID
     * @return Bitmap
     */
    public static Bitmap getResourceBitMap(Resources resources, int drawable) {
        Bitmap bitmap = null;
        // Builds the key from the int ID, so ID 42 looks up the key "42".
        String cacheKey = drawable + "";
        if (resourceImageCache.containsKey(cacheKey)) {
            // The weak reference may already have been cleared by garbage collection, so get() can
            // return null here.
            bitmap = resourceImageCache.get(cacheKey).get();
            // A cleared or recycled bitmap must not be returned, so the entry is dropped and the
            // method falls through to decode a new copy.
            if (bitmap == null || bitmap.isRecycled()) {
                resourceImageCache.remove(cacheKey);
            } else {
                return bitmap;
            }
        }
        
        // retry decoding once after freeing memory on OutOfMemoryError
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                // The first decode that returns without OutOfMemoryError ends the loop through
                // break.
                bitmap = BitmapFactory.decodeResource(resources, drawable);
                break;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Logs the error and requests a collection so the second attempt has a chance to
                // find memory.
                System.gc();
            }
        }
        
        // If both attempts throw, bitmap still holds what the cache check left in it: null, or the
        // recycled bitmap that was just evicted.
        return bitmap;
    }
    
    /**
     * Uses the view's tag as a record of the URL it shows: when the tag already equals imageUrl,
     * the call returns without touching the view or starting a load.
     */
    public static void setCacheImage(final ImageView imageView, String imageUrl, final int resId, final int defaultColor, AsyncImageLoader asyncImageLoader) {
        // An empty or null URL clears the tag, so a later call with a real URL is not skipped by
        // the tag check, and shows the placeholder centered.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setTag(null);
            imageView.setImageResource(resId);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            return;
        }
        
        // The cast expects the tag to be null or a String; any other tag type throws
        // ClassCastException.
        String imageTab = (String) imageView.getTag();
        if (imageTab == null || !imageUrl.equals(imageTab)) {
            // With images turned off by the application setting, only the centered placeholder is
            // shown.
            if (asyncImageLoader.getApplication().isEnableImg()) {
                asyncImageLoader.loadDrawable(imageView, imageUrl, new ImageViewLoadListener() {
                    
                    @Override
                    public void imageLoading() {
                        // The placeholder stays CENTER while loading; only a loaded bitmap is
                        // switched to FIT_XY.
                        imageView.setImageResource(resId);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                    }
                    
                    // A failed load changes nothing here, so the view keeps whatever the loading
                    // callback last put in it.
                    @Override
                    public void imageLoadedFailure() {
                        
                    }
                    
                    @Override
                    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                        // A null or recycled bitmap from the loader is never drawn; the
                        // placeholder is restored instead.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            ImageUtil.showImage(imageView, bitmap, 0);
                        } else {
                            imageView.setImageResource(resId);
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                        }
                    }
                }, defaultColor);
            } else {
                imageView.setImageResource(resId);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }
        }
    }
    
    /**
     * Unlike the tag-checking overloads, this one always resets the view to the placeholder and
     * starts a new load, and both placeholder and image use FIT_XY.
     */
    public static void setCacheImage(final ImageView imageView, String imagePathk, final int resId, final int defaultColor, AsyncImageLoader asyncImageLoader, final int width) {
        
        imageView.setImageResource(resId);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The placeholder has already been applied above, so an empty path leaves it showing.
        if (TextUtils.isEmpty(imagePathk)) {
            return;
        }
        if (asyncImageLoader.getApplication().isEnableImg()) {
            asyncImageLoader.loadDrawable(imageView, imagePathk, new ImageViewLoadListener() {
                
                @Override
                public void imageLoading() {
                    imageView.setImageResource(resId);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                
                @Override
                public void imageLoadedFailure() {
                    
                }
                
                @Override
                public void imageLoaded(Bitmap bitmap, String imagePathIn) {
                    
                    if (bitmap == null || bitmap.isRecycled()) {
                        imageView.setImageResource(resId);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        
                        ImageUtil.showImage(imageView, bitmap, 0);
                        
                    }
                }
            }, defaultColor);
        } else {
            // When images are disabled the placeholder ends up CENTER, overriding the FIT_XY set
            // at the top.
            imageView.setImageResource(resId);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }
        
    }
    
    /**
     * Loads an image into the view and applies the given scale type once it is loaded.
     * 
     * @param imageView
     *            target view
     * @param imageUrl
     *            image URL
     * @param resId
     *            placeholder image resource ID
     * @param scaleType
     *            scale type for the loaded image
     */
    public static void setCacheImage(final ImageView imageView, String imageUrl, final int resId, final int defaultColor, AsyncImageLoader asyncImageLoader, final ImageView.ScaleType scaleType) {
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setTag(null);
            imageView.setImageResource(resId);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            return;
        }
        
        String imageTab = (String) imageView.getTag();
        // Same tag check as the first overload: an unchanged URL skips the load entirely.
        if (imageTab == null || !imageUrl.equals(imageTab)) {
            if (asyncImageLoader.getApplication().isEnableImg()) {
                asyncImageLoader.loadDrawable(imageView, imageUrl, new ImageViewLoadListener() {
                    
                    @Override
                    public void imageLoading() {
                        imageView.setImageResource(resId);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                    }
                    
                    @Override
                    public void imageLoadedFailure() {
                        
                    }
                    
                    @Override
                    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // Only the loaded bitmap takes the caller's scaleType; placeholders
                            // always stay CENTER.
                            imageView.setScaleType(scaleType);
                            ImageUtil.showImage(imageView, bitmap, 0);
                        } else {
                            imageView.setImageResource(resId);
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                        }
                    }
                }, defaultColor);
            } else {
                imageView.setImageResource(resId);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }
        }
    }
    
    /**
     * Shows no placeholder and reports the outcome through imgLoadedObj instead: imageLoadedFail
     * for an empty URL, disabled images, loader failure or an unusable bitmap, imageLoadedSuccess
     * only once a bitmap has been drawn.
     */
    public static void setCacheImage(final ImageView imageView, String imageUrl, final int defaultColor, AsyncImageLoader asyncImageLoader, final ImageLoadedCallback imgLoadedObj) {
        
        if (TextUtils.isEmpty(imageUrl)) {
            imgLoadedObj.imageLoadedFail();
            return;
        }
        
        if (asyncImageLoader.getApplication().isEnableImg()) {
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            if (width < 0 || height < 0) {
            }
            
            asyncImageLoader.loadDrawable(imageView, imageUrl, new ImageViewLoadListener() {
                
                @Override
                public void imageLoading() {
                    
                }
                
                @Override
                public void imageLoadedFailure() {
                    imgLoadedObj.imageLoadedFail();
                }
                
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        ImageUtil.showImage(imageView, bitmap, 0);
                        // Success is signalled after showImage has been called, so the callback
                        // runs with the view already given the bitmap.
                        imgLoadedObj.imageLoadedSuccess();
                    } else {
                        imgLoadedObj.imageLoadedFail();
                    }
                }
            }, defaultColor);
        } else {
            imgLoadedObj.imageLoadedFail();
        }
    }
    
    /**
     * Loads from a file path through loadDrawableByLocalFile and, unlike the URL variants, does
     * not check isEnableImg, so it loads even when images are turned off.
     */
    public static void setCacheImageFromLocalFile(final ImageView imageView, String file, final int resId, final int defaultColor, AsyncImageLoader asyncImageLoader) {
        // The placeholder goes in first, so an empty path or a failed load leaves it visible.
        imageView.setImageResource(resId);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        if (TextUtils.isEmpty(file)) {
            return;
        }
        
        asyncImageLoader.loadDrawableByLocalFile(imageView, file, new ImageViewLoadListener() {
            
            @Override
            public void imageLoading() {
                imageView.setImageResource(resId);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }
            
            @Override
            public void imageLoadedFailure() {
                
            }
            
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageUtil.showImage(imageView, bitmap, 0);
                } else {
                    imageView.setImageResource(resId);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                }
            }
        }, defaultColor);
    }
    
    /**
     * The placeholder is applied before anything else, so every early exit leaves it in place.
     */
    public static void setCacheImageWithImageOper(final ImageView imageView, String imageUrl, final ImageOperate imageOperate, final Resources resources, final int resId, final int defaultColor, AsyncImageLoader asyncImageLoader) {
        
        imageView.setImageResource(resId);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (asyncImageLoader.getApplication().isEnableImg()) {
            asyncImageLoader.loadDrawable(imageView, imageUrl, new ImageViewLoadListener() {
                
                @Override
                public void imageLoading() {
                    imageView.setImageResource(resId);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                }
                
                @Override
                public void imageLoadedFailure() {
                    
                }
                
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrlTmp) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // The operate result replaces the loaded bitmap; if that result is null or
                        // recycled, nothing further is drawn and the placeholder from the loading
                        // callback stays.
                        bitmap = imageOperate.operate(bitmap);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            ImageUtil.showImage(imageView, bitmap, 0);
                        }
                    } else {
                        imageView.setImageResource(resId);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                    }
                }
            }, defaultColor);
        } else {
            imageView.setImageResource(resId);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }
    
    /**
     * Sets no placeholder and skips the isEnableImg check; the view keeps its current content
     * unless a usable bitmap arrives, and an empty URL or a failure leaves it untouched.
     */
    public static void setCacheImageWithoutDef(final ImageView imageView, String imageUrl, final int defaultColor, AsyncImageLoader asyncImageLoader) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        
        asyncImageLoader.loadDrawable(imageView, imageUrl, new ImageViewLoadListener() {
            
            @Override
            public void imageLoading() {
                
            }
            
            @Override
            public void imageLoadedFailure() {
                
            }
            
            @Override
            public void imageLoaded(Bitmap bitmap, String imagePath) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageUtil.showImage(imageView, bitmap, 0);
                }
            }
        }, defaultColor);
    }
    
    public static void setCacheTextImage(TextView textView, TextImagePosition imagePosition, String imageUrl, AsyncImageLoader asyncImageLoader) {
        
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        
        // The bitmap comes back from this call directly rather than through a listener, so it is
        // applied before the method returns; a null or recycled result leaves the TextView
        // unchanged.
        Bitmap bitmap = asyncImageLoader.loadImageFromUrl(imageUrl, 0, 0, -1);
        if (bitmap != null && !bitmap.isRecycled()) {
            // Built without Resources, so the drawable uses the default density and its intrinsic
            // size may differ from one made with the view's Resources.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            switch (imagePosition) {
            case background:
                // The background case leaves the compound drawables as they are.
                textView.setBackgroundDrawable(bitmapDrawable);
                break;
            
            case left:
                // setCompoundDrawablesWithIntrinsicBounds sets all four slots at once, so placing
                // the image on one side clears any drawables on the other three.
                textView.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                break;
            
            case top:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, bitmapDrawable, null, null);
                break;
            
            case right:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, bitmapDrawable, null);
                break;
            
            case bottom:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bitmapDrawable);
                break;
            
            // Every current TextImagePosition value has its own case, so this branch is never
            // taken with those values.
            default:
                break;
            }
            
        }
    }
    
    /**
     * 为可旋转的图片加载资源
     * */
    public static void setTouchImage(final ImageViewTouch imageView, String imageUrl, final Resources resource, final int resId, final int defaultColor, AsyncImageLoader asyncImageLoader) {
        if (TextUtils.isEmpty(imageUrl)) {
            // The placeholder is decoded through getResourceBitMap, so a still-live cached copy is
            // reused, and the bitmap can be null if both decode attempts ran out of memory.
            imageView.setImageBitmapResetBase(getResourceBitMap(resource, resId), true);
        } else {
            if (asyncImageLoader.getApplication().isEnableImg()) {
                int width = imageView.getWidth();
                int height = imageView.getHeight();
                if (width < 0 || height < 0) {
                }
                // This variant sets no tag and does not compare URLs, so every call with a
                // non-empty URL starts a new load while images are enabled.
                asyncImageLoader.loadDrawable(imageView, imageUrl, new ImageViewLoadListener() {
                    
                    @Override
                    public void imageLoading() {
                        // Each loading callback fetches the placeholder again through
                        // getResourceBitMap rather than holding one reference for the whole load.
                        imageView.setImageBitmapResetBase(getResourceBitMap(resource, resId), true);
                    }
                    
                    @Override
                    public void imageLoadedFailure() {
                    }
                    
                    @Override
                    public void imageLoaded(Bitmap bitmap, String imagePath) {
                        // Exceptions thrown while setting the bitmap are caught and logged, so
                        // they are not thrown out of the load callback.
                        try {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                imageView.setImageBitmapResetBase(bitmap, true);
                            } else {
                                // A null or recycled result falls back to the resource
                                // placeholder, as in the other overloads.
                                imageView.setImageBitmapResetBase(getResourceBitMap(resource, resId), true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, defaultColor);
            } else {
                // With images disabled only the resource placeholder is shown, decoded through the
                // same cache as the other branches.
                imageView.setImageBitmapResetBase(getResourceBitMap(resource, resId), true);
            }
        }
    }
    
}
