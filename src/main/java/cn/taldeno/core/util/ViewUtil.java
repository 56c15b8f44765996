/*
 * Static helpers for Android views: converting between dip and pixels, sizing ListView and
 * GridView to their content, measuring a detached view, keeping padding across a background
 * change, hiding WebView zoom buttons through reflection, and driving paged loading for
 * pull-to-refresh lists, grids and expandable lists. The paging helpers work in pairs around a
 * shared RefreshInfo. An onPreLoading... call before a request either resets page (refresh) or
 * increments it (load more). The matching on...DataComplete call afterwards replaces or appends
 * adapter contents, shows the footer only when at least getAvgpage() items came back, and ends the
 * refresh state. A null list is handled as a failed load, with a toast unless resId is 0.
 */
package cn.taldeno.core.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import cn.taldeno.core.R;
import cn.taldeno.core.adapter.BaseExpandableListAdapter;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.view.ListFooterView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshExpandableListView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshGridView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.List;

public class ViewUtil {
	public interface InvalidateFooterValue {
		boolean invalidateFooterValue(RefreshInfo info, List datas);
	}

	/**
	 * Adds 0.5 before the int cast so positive results round to nearest, e.g. density 1.5 and 5
	 * dip gives 7.5 + 0.5 = 8 px.
	 */
	public static int dip2pix(DisplayMetrics dm, float dip) {
		return (int) (dm.density * dip + 0.5f);
	}

	public static void setButtonPressed(Button v, boolean pressed) {
	}

	/**
	 * Pressing requests focus, marks the button pressed and lets it take focus in touch mode;
	 * releasing turns off focusability, the pressed state and touch-mode focus.
	 */
	public static void setButtonPressed(ImageButton v, boolean pressed) {
		if (pressed) {
			v.requestFocus();
			v.setPressed(true);
			v.setFocusableInTouchMode(true);
		} else {
			v.setFocusable(false);
			v.setPressed(false);
			v.setFocusableInTouchMode(false);
		}
	}

	/**
	 * 跟据GridView 的列数计算行数
	 * 
	 * @param gridView
	 * @return 行数
	 */
	@SuppressWarnings({ "unchecked" })
	public static int setGridViewHeightBasedOnChildren(GridView gridView) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return 0;
		}
		// Column divisor defaults to 1, so if reflection fails the item count itself is returned
		// as the row count.
		int rows = 1;
		@SuppressWarnings("rawtypes")
		Class gv = gridView.getClass();
		// GridView 的列
		java.lang.reflect.Field field;
		try {
			// getDeclaredField looks only at the runtime class, so on a GridView subclass the
			// field is not found, the exception is caught, and the divisor stays 1.
			field = gv.getDeclaredField("mRequestedNumColumns");
			field.setAccessible(true);
			rows = (Integer) field.get(gridView);
			field = gv.getDeclaredField("mRequestedHorizontalSpacing");
			field.setAccessible(true);
			((Integer) field.get(gridView)).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Ceiling division of items by columns: 10 items in 3 columns gives 10 % 3 = 1 > 0, so 10
		// / 3 + 1 = 4 rows; 9 items give exactly 3.
		if (listAdapter.getCount() % rows > 0) {
			rows = listAdapter.getCount() / rows + 1;
		} else {
			rows = listAdapter.getCount() / rows;
		}
		return rows;
	}

	/**
	 * 跟据Childs 的高度动态改变ListView 的高度
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing null as convertView makes the adapter build a fresh view for each position,
			// so each height is measured on its own.
			View listViewItem = listAdapter.getView(i, null, listView);
			// 再不对listViewItem进行measure之前,
			// 这个listViewItem的高度是默认的, 不是你看到的高度, item的内容高度可以不同,
			// 需要测量以获取或者象征性的改变
			listViewItem.measure(0, 0);
			// measure(0, 0) uses UNSPECIFIED specs of size 0, so each item reports its natural
			// content height.
			totalHeight += listViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider sits between each pair of items: 3 items of 40 px with 2 px dividers give
		// 120 + 2 * 2 = 124 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// Assigning the params again makes the ListView request a new layout with the computed
		// height.
		listView.setLayoutParams(params);
	}

	/**
	 * Inverse of dip2pix with the same rounding: 45 px at density 3 gives 15 + 0.5, which becomes
	 * 15 dip.
	 */
	public static int pix2dip(DisplayMetrics dm, float pix) {
		return (int) (pix / dm.density + 0.5f);
	}

	/**
	 * For a plain ListView with a ListFooterView, a refresh resets page to 0 (the pull-to-refresh
	 * variants use 1) and shows the footer with progress and the loading text; load-more only
	 * increments page and shows progress.
	 */
	public static void onPreLoadingListData(RefreshInfo refreshInfo, ListView lv, ListFooterView footerView) {
		if (refreshInfo.refresh) {
			refreshInfo.page = 0;
			footerView.setPBVisible();
			footerView.setVisibility(View.VISIBLE);
			footerView.setTextView(R.string.loading);
		} else {
			refreshInfo.page++;
			footerView.setPBVisible();
		}
	}

	/**
	 * A refresh restarts at page 1 and shows the pull header; load-more advances the page and
	 * flags the list as loading more.
	 */
	public static void onPreLoadingListData(RefreshInfo refreshInfo, PullToRefreshListView lv, BaseListAdapter adapter) {
		if (refreshInfo.refresh) {
			refreshInfo.page = 1;
			lv.showRefreshView();
		} else {
			refreshInfo.page++;
			lv.setMoreLoading(true);
		}
	}

	/**
	 * Same as the list variant, but load-more sets no loading flag on the grid.
	 */
	public static void onPreLoadingGridData(RefreshInfo refreshInfo, PullToRefreshGridView lv, BaseListAdapter adapter) {
		if (refreshInfo.refresh) {
			refreshInfo.page = 1;
			lv.showRefreshView();
		} else {
			refreshInfo.page++;
		}
	}

	public static void onPreLoadingExpandableListData(RefreshInfo refreshInfo, PullToRefreshExpandableListView elv) {
		if (refreshInfo.refresh) {
			refreshInfo.page = 1;
			elv.showRefreshView();
		} else {
			refreshInfo.page++;
		}
	}

	/**
	 * Uses the default load-error message as resId and force false.
	 */
	public static void onListDataComplete(Context context, List datas, RefreshInfo refreshInfo, BaseListAdapter adapter,
			PullToRefreshListView lv) {
		onListDataComplete(context, datas, refreshInfo, adapter, lv, R.string.msg_load_error);
	}

	public static void onListDataComplete(Context context, List datas, RefreshInfo refreshInfo, BaseListAdapter adapter,
			PullToRefreshListView lv, int resId) {
		onListDataComplete(context, datas, refreshInfo, adapter, lv, resId, false);
	}

	/**
	 * force changes behaviour only when datas is null during a refresh: the adapter is then
	 * cleared instead of keeping the previous items.
	 */
	public static void onListDataComplete(Context context, List datas, RefreshInfo refreshInfo, BaseListAdapter adapter,
			PullToRefreshListView lv, int resId, boolean force) {
		if (!force && null != datas && datas.size() < 1) {
		}
		// A null list is a failed load: the footer is hidden, and the old items stay unless forced
		// out.
		if (null == datas) {
			lv.hideFooterLoadingView();
			if (refreshInfo.refresh) {
				if (force)
					adapter.clear();
				adapter.notifyDataSetChanged();
				if (resId != 0)
					Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
				// The refresh header is given the current time in seconds, formatted by TimeUtil.
				lv.onRefreshComplete(TimeUtil.toDateAndTime(System.currentTimeMillis() / 1000));
			} else {
				lv.onRefreshComplete(true);
				if (resId != 0) {
					Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// A full page suggests more data: with getAvgpage() of 20, 20 items keep the footer
			// shown and 12 hide it.
			if (datas.size() >= refreshInfo.getAvgpage()) {
				lv.showFooterLoadingView();
			} else if (datas.size() < refreshInfo.getAvgpage()) {
				lv.hideFooterLoadingView();
			}
			// Refresh replaces the contents, while load-more appends to the existing items.
			if (refreshInfo.refresh) {
				adapter.clear();
			}
			adapter.addAll(datas);
			adapter.notifyDataSetChanged();
			if (refreshInfo.refresh) {
				lv.onRefreshComplete(TimeUtil.toDateAndTime(System.currentTimeMillis() / 1000));
			} else {
				// Load-more completion takes the boolean form rather than a timestamp.
				lv.onRefreshComplete(true);
			}
		}
	}

	public static void onGridDataComplete(Context context, List datas, RefreshInfo refreshInfo, BaseListAdapter adapter,
			PullToRefreshGridView lv) {
		onGridDataComplete(context, datas, refreshInfo, adapter, lv, R.string.msg_load_error);
	}

	public static void onGridDataComplete(Context context, List datas, RefreshInfo refreshInfo, BaseListAdapter adapter,
			PullToRefreshGridView lv, int resId) {
		onGridDataComplete(context, datas, refreshInfo, adapter, lv, resId, false);
	}

	/**
	 * Mirrors the ListView version, but toggles the footer through setFooterViewVisible and ends
	 * load-more with the no-argument onRefreshComplete.
	 */
	public static void onGridDataComplete(Context context, List datas, RefreshInfo refreshInfo, BaseListAdapter adapter,
			PullToRefreshGridView lv, int resId, boolean force) {
		if (!force && null != datas && datas.size() < 1) {
		}
		if (null == datas) {
			lv.setFooterViewVisible(View.GONE);
			if (refreshInfo.refresh) {
				if (force)
					adapter.clear();
				adapter.notifyDataSetChanged();
				if (resId != 0)
					Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
				lv.onRefreshComplete(TimeUtil.toDateAndTime(System.currentTimeMillis() / 1000));
			} else {
				lv.onRefreshComplete();
				if (resId != 0) {
					Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (datas.size() >= refreshInfo.getAvgpage()) {
				lv.setFooterViewVisible(View.VISIBLE);
			} else if (datas.size() < refreshInfo.getAvgpage()) {
				lv.setFooterViewVisible(View.GONE);
			}
			if (refreshInfo.refresh) {
				adapter.clear();
			}
			adapter.addAll(datas);
			adapter.notifyDataSetChanged();
			if (refreshInfo.refresh) {
				lv.onRefreshComplete(TimeUtil.toDateAndTime(System.currentTimeMillis() / 1000));
			} else {
				lv.onRefreshComplete();
			}
		}
	}

	/**
	 * Passes force false straight to the full overload instead of going through the resId
	 * overload.
	 */
	public static void onExpandableListDataComplete(Context context, List datas, RefreshInfo refreshInfo, BaseExpandableListAdapter adapter,
			PullToRefreshExpandableListView elv) {
		onExpandableListDataComplete(context, datas, refreshInfo, adapter, elv, R.string.msg_load_error, false);
	}

	public static void onExpandableListDataComplete(Context context, List datas, RefreshInfo refreshInfo, BaseExpandableListAdapter adapter,
			PullToRefreshExpandableListView elv, int resId) {
		onExpandableListDataComplete(context, datas, refreshInfo, adapter, elv, resId, false);
	}

	public static void onExpandableListDataComplete(Context context, List datas, RefreshInfo refreshInfo, BaseExpandableListAdapter adapter,
			PullToRefreshExpandableListView elv, int resId, boolean force) {
		if (!force && null != datas && datas.size() < 1) {
		}
		if (null == datas) {
			elv.setFooterViewVisible(View.GONE);
			if (refreshInfo.refresh) {
				if (force)
					adapter.clear();
				adapter.notifyDataSetChanged();
				if (resId != 0)
					Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
				elv.onRefreshComplete(TimeUtil.toDateAndTime(System.currentTimeMillis() / 1000));
			} else {
				elv.onRefreshComplete();
				if (resId != 0) {
					Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (datas.size() >= refreshInfo.getAvgpage()) {
				elv.setFooterViewVisible(View.VISIBLE);
			} else if (datas.size() < refreshInfo.getAvgpage()) {
				elv.setFooterViewVisible(View.GONE);
			}
			if (refreshInfo.refresh) {
				adapter.clear();
			}
			// Returned items are added as groups of the expandable adapter.
			adapter.addAllGroup(datas);
			adapter.notifyDataSetChanged();
			if (refreshInfo.refresh) {
				elv.onRefreshComplete(TimeUtil.toDateAndTime(System.currentTimeMillis() / 1000));
			} else {
				elv.onRefreshComplete();
			}
		}
	}

	public static void measureView(View child) {
		final ViewGroup.LayoutParams params = child.getLayoutParams();
		// A view without layout params is measured as MATCH_PARENT wide and WRAP_CONTENT tall.
		ViewGroup.LayoutParams lp = params != null ? params : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// With parent spec 0 and no padding, a fixed lp.width becomes EXACTLY that width, while
		// MATCH_PARENT or WRAP_CONTENT becomes UNSPECIFIED.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		// Only a positive fixed height is exact; 0, MATCH_PARENT and WRAP_CONTENT all leave the
		// height unspecified, so the view takes its natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Instance method, unlike the rest: returns the view's hit rectangle in parent coordinates,
	 * stretched 200 pixels further down.
	 */
	public Rect getHitRect(View view) {
		Rect rect = new Rect();
		view.getHitRect(rect);
		rect.bottom += 200;
		return rect;
	}

	public static void setViewBackground(View view, int srcId) {
		// 在设置背景图之前，保存padding，然后再重新设置padding
		int b = view.getPaddingBottom();
		int l = view.getPaddingLeft();
		int r = view.getPaddingRight();
		int t = view.getPaddingTop();
		// A background drawable that carries its own padding, such as a nine-patch, replaces the
		// view's padding, hence the restore after it.
		view.setBackgroundResource(srcId);
		view.setPadding(l, t, r, b);
	}

	/**
	 * Replaces the private zoom controller of a WebView with a new one whose zoom controls are
	 * GONE, so the built-in zoom buttons never appear. The field is looked up on WebView.class, so
	 * WebView subclasses work too. A non-WebView argument makes field.set throw
	 * IllegalArgumentException, and a platform without the field throws NoSuchFieldException; both
	 * are only printed and leave the view unchanged.
	 */
	public static void setZoomControlGone(View view) {
		try {
			Field field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
}
