package cn.taldeno.core;

import android.os.Bundle;
import android.widget.FrameLayout;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.application.BaseApplicationWithMapService;
import cn.taldeno.core.bean.VersionInfo;
import cn.taldeno.core.http.HttpAPIAdapter;

/** The framework's application with nothing of the app on top, for the framework's tests. */
public class TestApp extends BaseApplicationWithMapService<HttpAPIAdapter> {

	/** A plain screen on the framework's base. */
	public static class Screen extends BaseCommonActivity {
		@Override
		protected void preparedCreate(Bundle savedInstanceState) {
			setContentView(new FrameLayout(this));
		}

		@Override
		protected void initView() {
		}

		@Override
		protected void initData() {
		}
	}

	/** The screen a process restart leads to. */
	public static class Home extends Screen {
	}

	@Override
	protected HttpAPIAdapter instanceApi() {
		return new HttpAPIAdapter(this) {
			@Override
			public VersionInfo getAppNewVersion() {
				return null;
			}
		};
	}

	@Override
	public String getCityName() {
		return "南京";
	}

	@Override
	public Class getRestartClass() {
		return Home.class;
	}

	@Override
	protected void onAppCreate() {
	}

	@Override
	protected void onAppDestory() {
	}

	@Override
	public void onAppCancel() {
	}
}
