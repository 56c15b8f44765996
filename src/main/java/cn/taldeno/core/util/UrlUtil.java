package cn.taldeno.core.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class UrlUtil {

	/**
	 * True when the URL names a file to download rather than a page: its extension has a MIME
	 * type that is neither text nor image (apk, zip, pdf, doc, audio, video ...).
	 */
	public static boolean isMIMEType(String url) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		if (ext == null || ext.length() == 0) {
			return false;
		}
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
		return mime != null && !mime.startsWith("text/") && !mime.startsWith("image/");
	}
}
