/*
 * Loads bitmaps and drawables from the app's assets, reads color state lists, and looks up
 * resource ids by name in the app's own package. Both asset loaders catch any exception, print it,
 * and return null, so callers must handle a null result.
 */
package cn.taldeno.core.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * 资源操作
 */
public class ResourceUtil {

    /** 资源类型 */
    public static enum ResourceType {
        id, drawable, color, string
    }

    /**
     * assets读取位图
     *
     * @param context
     * @param resource
     * @return
     */
    public static Bitmap getBitmapFromAsset(Context context, String resource) {
        Bitmap bitmap = null;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(resource);
            // The inner finally closes the stream even when decoding throws; that exception then
            // reaches the outer catch.
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static ColorStateList getColor(Context context, int rId) {
        return context.getResources().getColorStateList(rId);
    }

    /**
     * assets读取Drawable
     *
     * @param context
     * @param resource
     * @return
     */
    public static Drawable getDrawalbeFromAsset(Context context, String resource) {
        Drawable drawable = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Marks the asset as drawn for 320 dpi, so the resulting bitmap is scaled to the
            // screen's density: a 96-pixel image becomes 144 pixels on a 480 dpi screen.
            options.inDensity = DisplayMetrics.DENSITY_XHIGH;
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(resource);
            try {
                drawable = Drawable.createFromResourceStream(context.getResources(), null, inputStream, null, options);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * 获取资源ID
     *
     * @param context
     * @param fieldName
     * @param resourceType
     * @return
     */
    public static int getResourceId(Context context, String fieldName, ResourceType resourceType) {
        // Starts from "id", so a null resourceType also looks up an id.
        String type = "id";
        if (resourceType == ResourceType.id) {
            type = "id";
        } else if (resourceType == ResourceType.drawable) {
            type = "drawable";
        } else if (resourceType == ResourceType.color) {
            type = "color";
        } else if(resourceType == ResourceType.string){
            type = "string";
        }
        // getIdentifier returns 0 when no resource matches the name, for example
        // getResourceId(context, "ic_logo", drawable) finds nothing without a drawable named
        // ic_logo.
        return context.getResources().getIdentifier(fieldName, type, context.getPackageName());
    }
}
