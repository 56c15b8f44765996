package cn.taldeno.core.view.pulltorefresh.internal;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The load-more footer of a list: init builds it (inside this constructor), show toggles it,
 * reset shows "loading", onLoadError shows "retry".
 */
public abstract class AbstractMoreLayout extends FrameLayout {

	public AbstractMoreLayout(Context context) {
		super(context);
		init(context);
	}

	public abstract void init(Context context);

	public abstract void onLoadError();

	public abstract void reset();

	public abstract void show(boolean show);
}
