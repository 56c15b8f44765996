/*
 * Adds strikethrough rendering to Html parsing for "strike" and "s" tags. An opening tag leaves a
 * zero-width marker span at the current end of the output, and a closing tag finds the latest such
 * marker, removes it and spans the text written since. Opening and closing calls must therefore
 * arrive in tag order.
 */
package cn.taldeno.core.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * 添加对<strike>或者<s>标签的支持,自定义的Html TagHandler
 */
public class MyHtmlTagHandler implements Html.TagHandler {

    private Object getLast(Editable text, Class kind) {

        Object[] objs = text.getSpans(0, text.length(), kind);

        if (objs.length == 0) {
            return null;
        } else {
            // Walks the spans backwards and accepts only SPAN_MARK_MARK ones, so a closing tag
            // pairs with the most recently opened marker rather than with an already finished
            // strikethrough span.
            for (int i = objs.length; i > 0; i--) {
                if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
                    return objs[i - 1];
                }
            }
            return null;
        }
    }

    private void processStrike(boolean opening, Editable output) {
        int len = output.length();

        if (opening) {
            output.setSpan(new StrikethroughSpan(), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object obj = getLast(output, StrikethroughSpan.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            //若<strike>标签内有内容则设置SPAN，没有则不设置
            if (where != len) {
                output.setSpan(new StrikethroughSpan(), where, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {
        // "strike" is matched in any letter case, while "s" is matched only in lowercase.
        if (tag.equalsIgnoreCase("strike") || tag.equals("s")) {
            processStrike(opening, output);
        }
    }
}
