/*
 * Checks for a newer app version through VersionUpgradeHelper in the background and, on the main
 * thread, shows the update dialog, a no-update notice or a network toast. With isAuto true there
 * is no loading dialog and most outcomes stay silent; only a found update, missing version info or
 * a parse error are shown.
 */
package cn.taldeno.core.task;

import android.content.Context;

import cn.taldeno.core.R;
import cn.taldeno.core.helper.VersionUpgradeHelper;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.DeviceUtil;

public class UpgradeTask extends CommonAsyncTask<Integer> {

	/**
	 * Result codes returned by onDoInBackgroup and compared in onAfterDoInBackgroup.
	 */
	private int NET_ERROR = 0;
	private int NEED_UPDATE = 1;
	private int NO_NEED_UPDATE = 2;
	VersionUpgradeHelper verUpgrade;
	boolean isAuto;

	public UpgradeTask(Context context, boolean isAuto) {
		super(context);
		this.isAuto = isAuto;
		if (!isAuto) {
			setLoadingresid(R.string.version_infoing);
		}
		verUpgrade = new VersionUpgradeHelper(context);
	}

	@Override
	public void onAfterDoInBackgroup(Integer result) {

		// When the helper holds no version info, the network-error toast shows even in auto mode.
		if (verUpgrade.getNewVersion() != null) {

			if (result == NET_ERROR) {
				if (!isAuto) {
					ActivityUtil.showToast(context, R.string.net_error);
				}
			} else if (result == NEED_UPDATE) {

				verUpgrade.showUpdateDialog();

			} else if (!isAuto) {
				verUpgrade.notNewVersionShow();
			}
		} else {
			ActivityUtil.showToast(context, R.string.net_error);
		}

	}

	@Override
	public Integer onDoInBackgroup() {
		// Connectivity is checked first, so needUpdate is only called when a network is present.
		if (!DeviceUtil.isNetConnect(context)) {
			return NET_ERROR;
		} else {
			boolean hasUpdate = verUpgrade.needUpdate();
			if (hasUpdate) {
				return NEED_UPDATE;
			} else {
				return NO_NEED_UPDATE;
			}
		}
	}

	@Override
	protected void onHttpRequestError() {
		if (!isAuto) {
			ActivityUtil.showToast(context, R.string.net_error);
		}
	}

	@Override
	protected void onNetworkUnavailable() {
		if (!isAuto) {
			super.onNetworkUnavailable();
		}
	}

	@Override
	protected void onParseError() {
		// Unlike the other two hooks, the parse-error toast also shows in auto mode.
		super.onParseError();
	}

}
