package cn.taldeno.im.client.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;

import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class used by TextView to parse a string that contains smileys.
 */
public class SmileyParser {
    public List<String> sIconIds;
    
    // all the smileys that can be parsed by this parser. Each String is
    // matched literally.
    private final List<String> mSmileyTexts;
    
    // map between each smiley text and the corresponding asset name
    private final HashMap<String, String> mSmileyToRes;
   
    // regex pattern that matches all the smileys in the mSmileyText list.
    private final Pattern mPattern;

    private final Context mContext;

    private static SmileyParser sInstance;
    
    private DisplayMetrics dm;

    private WeakHashMap<String, WeakReference<Drawable>> imageCache;
    
    /**
     * List contains the smiley texts.
     * List contains the asset names of the smiley images. It must match
     * the order of the smiley texts.
     */
    private SmileyParser(Context context, List<String> smileyTexts, List<String> iconIds) {
        mContext = context;
        dm = ((BaseApplication) mContext.getApplicationContext()).getMetrics();

        // Both lists are assigned before buildSmileyToRes and buildPattern read them.
        mSmileyTexts = smileyTexts;
        sIconIds = iconIds;
        mSmileyToRes = buildSmileyToRes();
        mPattern = buildPattern();
        
        imageCache = new WeakHashMap<String, WeakReference<Drawable>>();
    }
    
    /**
     * Alternation prefers earlier entries, so if ":)" comes before ":))" the longer one never
     * matches. With an empty list, "(" is replaced by ")" and compiling that throws
     * PatternSyntaxException.
     */
    private Pattern buildPattern() {
        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
    	StringBuilder builder = new StringBuilder(mSmileyTexts.size() * 3);
        builder.append('(');

        for (String smileyText : mSmileyTexts) {
        	builder.append(Pattern.quote(smileyText)).append('|');
        }

        builder.replace(builder.length() - 1, builder.length(), ")");

        return Pattern.compile(builder.toString());
    }
    
    private HashMap<String, String> buildSmileyToRes() {
        // Throws on a size mismatch. A duplicate text keeps the icon of its last occurrence.
        if (sIconIds.size() != mSmileyTexts.size()) {
        	throw new IllegalStateException("Smiley resource ID/text mismatch");
        }

        HashMap<String, String> smileyToRes = new HashMap<String, String>(mSmileyTexts.size());
        for (int i = 0; i < mSmileyTexts.size(); i++) {
        	smileyToRes.put(mSmileyTexts.get(i), getSmileyResource(i));
        }

        return smileyToRes;
    }
    
    /**
     * init must be called first. The context argument is not used.
     */
    public static SmileyParser getInstance(Context context) {
    	if (sInstance == null) {
    		throw new IllegalStateException("SmileyParser is not initial");
    	}
        return sInstance;
    }
    
    public static void init(Context context, List<String> smileyTexts, List<String> iconIds) {
    	sInstance = new SmileyParser(context, smileyTexts, iconIds);
    }
    
    public String getSmileyResource(int which) {
        return sIconIds.get(which);
    }

    public CharSequence strToSmiley(CharSequence text, float size) {
    	return strToSmiley(text, size, -1, -1);
    }
    
    /**
     * make string to drawable
     */
    public CharSequence strToSmiley(CharSequence text, float size, int maxWidth, int maxHeight) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = mPattern.matcher(text);

        CorePreferences.ERROR("imageSpanCache.size()" + imageCache.size());
        while (matcher.find()) {
            String resName = mSmileyToRes.get(matcher.group());
            
            //cache keys
            String cacheKey = new StringBuilder(String.valueOf(resName)).append("_").append(maxWidth).append("_").append(maxHeight).append("_").append(size).toString();

            // first from ImageSpan Cache
            Drawable drawable = null;
            if (imageCache.containsKey(cacheKey)) {
            	WeakReference<Drawable> cache =  imageCache.get(cacheKey);
            	drawable = cache.get();
            	// The value is weakly held and may be collected, so a cleared entry is dropped and
            	// reloaded.
            	if (drawable == null) {
            		imageCache.remove(cacheKey);
            	}
            }
            
            if (drawable == null) {
                drawable = ResourceUtil.getDrawalbeFromAsset(mContext, resName);
                int _width = (int) (drawable.getIntrinsicWidth() * size);
                int _height = (int) (drawable.getIntrinsicHeight() * size);

                // over sized
                if (maxWidth > 0 && _width > maxWidth)
                    _width = maxWidth;
                if (maxHeight > 0 && _height > maxHeight)
                    _height = maxHeight;

                drawable.setBounds(0, 0, _width, _height);
                
                //put in cache
                imageCache.put(cacheKey, new WeakReference<Drawable>(drawable));
                
            }

            // Spans with the same key share one Drawable instance.
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return builder;
    }

}
