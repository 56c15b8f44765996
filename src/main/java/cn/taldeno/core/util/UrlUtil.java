package cn.taldeno.core.util;

import android.net.Uri;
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

	/**
	 * True when the URL is on the host of the page a screen was opened with. Only such links open
	 * inside the screen, whose page can reach the app's script bridge; others go to the browser.
	 */
	public static boolean isSameHost(String url, String pageUrl) {
		String host = Uri.parse(url).getHost();
		return host != null && pageUrl != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
	}
}
