package cn.taldeno.core.bean;

/**
 * A version of the app: the installed one (from the PackageManager) or the newest one the server
 * offers (versionCode, versionName, versionNote, apkFileUrl).
 */
public class VersionInfo {
	public int versionCode;
	public String versionName;
	public String versionNote;
	public String apkFileUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionNote() {
		return versionNote;
	}

	public String getApkFileUrl() {
		return apkFileUrl;
	}
}
