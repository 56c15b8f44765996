/*
 * Renders one list row per House for a single customer: a five-stage progress track, a
 * status-dependent action button, an upload button, and the house's operation log inline.
 * Status.getStep maps the house status to a stage from 1 to 5, which decides how many stage icons
 * are filled and which stage label shows the status description. The action button either opens an
 * activity carrying the customer and house as extras, or runs UpdateCustomerHouseStatusTask, which
 * posts a new status through the application API and broadcasts two refresh actions on success.
 * The customer field is read only inside click handlers, so setCustomer has to be called before
 * rows are clicked.
 */
package com.lanvano.assistant.ui.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.TextUtil;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.Status;
import com.lanvano.assistant.model.Client;
import com.lanvano.assistant.model.House;
import com.lanvano.assistant.model.OpLogInfo;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.ui.custom.ApplyActivity;
import com.lanvano.assistant.ui.custom.CustomerDateActivity;
import com.lanvano.assistant.ui.custom.CustomerDetailActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Each row binds one House; the shared customer field supplies the client side of every action.
 */
public class CustomIntentionHouseAdapter extends BaseCacheListAdapter<House> {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Client whose houses are listed. It is passed as the "customer" extra and supplies the client
	 * id for status updates. Every row's click handlers read it at click time, so a later
	 * setCustomer call affects rows already drawn.
	 */
	private Client customer;

	public Client getCustomer() {
		return customer;
	}

	public void setCustomer(Client customer) {
		this.customer = customer;
	}

	/**
	 * The context is kept for inflating rows, starting activities, sending broadcasts and running
	 * tasks. setUpload also casts it to CustomerDetailActivity.
	 */
	public CustomIntentionHouseAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewgroup) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, so the layout's root size attributes are not
			// applied against the list.
			contentView = inflater.inflate(R.layout.intention_house_item, null);
			holder.h_name = (TextView) contentView.findViewById(R.id.h_name);

			holder.icon_status_1 = (ImageView) contentView
					.findViewById(R.id.icon_status_1);
			holder.icon_status_2 = (ImageView) contentView
					.findViewById(R.id.icon_status_2);
			holder.icon_status_3 = (ImageView) contentView
					.findViewById(R.id.icon_status_3);
			holder.icon_status_4 = (ImageView) contentView
					.findViewById(R.id.icon_status_4);
			holder.icon_status_5 = (ImageView) contentView
					.findViewById(R.id.icon_status_5);

			holder.tv_status_1 = (TextView) contentView
					.findViewById(R.id.tv_status_1);
			holder.tv_status_2 = (TextView) contentView
					.findViewById(R.id.tv_status_2);
			holder.tv_status_3 = (TextView) contentView
					.findViewById(R.id.tv_status_3);
			holder.tv_status_4 = (TextView) contentView
					.findViewById(R.id.tv_status_4);
			holder.tv_status_5 = (TextView) contentView
					.findViewById(R.id.tv_status_5);
			holder.tv_protecttips = (TextView) contentView
					.findViewById(R.id.tv_protecttips);

			holder.layout_status_3_container = contentView
					.findViewById(R.id.layout_status_3_container);

			holder.bt_op = (Button) contentView.findViewById(R.id.bt_op);

			holder.op_list = (LinearLayout) contentView
					.findViewById(R.id.op_list);

			// Each inflated row owns its own OpListAdapter, stored in the holder, so the log
			// entries follow the recycled view and not the position.
			holder.opListAdapter = new OpListAdapter(context);

			holder.layout_getmore = contentView.findViewById(R.id.layout_getmore);

			holder.iv_more = (ImageView) contentView.findViewById(R.id.iv_more);
			
			holder.bt_upload = (Button) contentView.findViewById(R.id.bt_upload);
			
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		final House house = getItem(position);

		// The tips view is hidden explicitly when the text is empty. Without this, a recycled row
		// would keep another house's tips.
		if (!StringUtils.isEmpty(house.getProtecttips())) {
			holder.tv_protecttips.setVisibility(View.VISIBLE);
			holder.tv_protecttips.setText(house.getProtecttips());
		} else {
			holder.tv_protecttips.setVisibility(View.GONE);
		}

		TextUtil.setNullText(house.getName(), holder.h_name);

		final int status = house.getStatus();
		int step = Status.getStep(status);
		// Every step follows the same pattern: icons up to the current stage use "reach" and the
		// rest use "unreach". All five labels are reset to their defaults, and then the current
		// stage's label is replaced by Status.getStatusDesc. For example, step 3 fills icons 1 to
		// 3, leaves 4 and 5 unreached, and shows the description in tv_status_3.
		if (step == 1) {

			holder.icon_status_1.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_2
					.setImageResource(R.drawable.icon_status_unreach);
			holder.icon_status_3
					.setImageResource(R.drawable.icon_status_unreach);
			holder.icon_status_4
					.setImageResource(R.drawable.icon_status_unreach);
			holder.icon_status_5
					.setImageResource(R.drawable.icon_status_unreach);

			// All five labels are reset before the current one is overwritten, so a recycled row
			// does not keep a description on a different stage.
			holder.tv_status_1.setText(R.string.text_status_1);
			holder.tv_status_2.setText(R.string.text_status_2);
			holder.tv_status_3.setText(R.string.text_status_3);
			holder.tv_status_4.setText(R.string.text_status_4);
			holder.tv_status_5.setText(R.string.text_status_5);

			holder.tv_status_1.setText(Status.getStatusDesc(status));

			// STATUS_REG_CHECKED and the final else branch both open CustomerDateActivity with the
			// same extras. Only STATUS_REG_UN_CHECKED takes a different path.
			if (status == Status.STATUS_REG_CHECKED) {
				holder.bt_op.setVisibility(View.VISIBLE);
				holder.bt_op.setText("预约到访");
				holder.bt_op.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, CustomerDateActivity.class);
						i.putExtra("customer", customer);
						i.putExtra("house", house);
						context.startActivity(i);
					}
				});
			} else if (status == Status.STATUS_REG_UN_CHECKED) {// 错误的意向登记
				// 可以申诉
				if (house.getApplystatus() == 0) {
					// The appeal button appears only when getApplystatus() is 0. Any other value
					// hides the button and replaces this stage's label with fixed text. The same
					// rule repeats for the rejected status of every later stage.
					holder.bt_op.setVisibility(View.VISIBLE);
					holder.bt_op.setText("申诉");
					holder.bt_op.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							toApply(house);
						}
					});
				} else {
					holder.bt_op.setVisibility(View.GONE);
					holder.tv_status_1.setText("申诉处理中");
				}
			} else {
				holder.bt_op.setVisibility(View.VISIBLE);
				holder.bt_op.setText("预约到访");
				holder.bt_op.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, CustomerDateActivity.class);
						i.putExtra("customer", customer);
						i.putExtra("house", house);
						context.startActivity(i);
					}
				});
			}
		} else if (step == 2) {
			holder.icon_status_1
					.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_2
					.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_3
					.setImageResource(R.drawable.icon_status_unreach);
			holder.icon_status_4
					.setImageResource(R.drawable.icon_status_unreach);
			holder.icon_status_5
					.setImageResource(R.drawable.icon_status_unreach);
			holder.tv_status_1.setText(R.string.text_status_1);
			holder.tv_status_2.setText(R.string.text_status_2);
			holder.tv_status_3.setText(R.string.text_status_3);
			holder.tv_status_4.setText(R.string.text_status_4);
			holder.tv_status_5.setText(R.string.text_status_5);
			holder.tv_status_2.setText(Status.getStatusDesc(status));

			// Only STATUS_DATE_VALITE gets a button that advances the house to STATUS_PRE_BUY.
			if (status == Status.STATUS_DATE_VALITE) {
				holder.bt_op.setVisibility(View.VISIBLE);
				holder.bt_op.setText("申请认购");
				holder.bt_op.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Requests STATUS_PRE_BUY for this house (pid) and this customer. The
						// visit time and visit type arguments are fixed at 1L and 0 here, as they
						// are for the stage 3 and 4 requests.
						new UpdateCustomerHouseStatusTask(context,
								R.string.text_loading_apply, house.getPid(),
								customer.getC_id(), Status.STATUS_PRE_BUY, 1L,
								0).execute();
					}
				});
			} else if (status == Status.STATUS_DATE_INVALITE) {
				if (house.getApplystatus() == 0) {
					holder.bt_op.setVisibility(View.VISIBLE);
					holder.bt_op.setText("申诉");
					holder.bt_op.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							toApply(house);
						}
					});
				} else {
					holder.bt_op.setVisibility(View.GONE);
					holder.tv_status_2.setText("申诉处理中");
				}
			} else {
				// For other step 2 statuses, the second icon is downgraded from full. It shows the
				// half icon with fixed label text when getVisittime() is positive, and the quarter
				// icon otherwise, and no action is offered.
				if (house.getVisittime() > 0) {
					holder.icon_status_2
							.setImageResource(R.drawable.icon_status_reach_half);
					holder.tv_status_2.setText("已登记");
				} else {
					holder.icon_status_2
							.setImageResource(R.drawable.icon_status_reach_quarter);
				}
				holder.bt_op.setVisibility(View.GONE);
			}
		} else if (step == 3) {

			holder.icon_status_1
					.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_2
					.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_3
					.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_4
					.setImageResource(R.drawable.icon_status_unreach);
			holder.icon_status_5
					.setImageResource(R.drawable.icon_status_unreach);
			holder.tv_status_1.setText(R.string.text_status_1);
			holder.tv_status_2.setText(R.string.text_status_2);
			holder.tv_status_3.setText(R.string.text_status_3);
			holder.tv_status_4.setText(R.string.text_status_4);
			holder.tv_status_5.setText(R.string.text_status_5);
			holder.tv_status_3.setText(Status.getStatusDesc(status));

			// Stage 3 mirrors stage 2: the valid status asks for STATUS_BUY, the invalid one
			// allows an appeal, and anything else hides the button.
			if (status == Status.STATUS_PRE_BUY_VALIDATE) {
				holder.bt_op.setVisibility(View.VISIBLE);
				holder.bt_op.setText("申请签约");
				holder.bt_op.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new UpdateCustomerHouseStatusTask(context,
								R.string.text_loading_apply, house.getPid(),
								customer.getC_id(), Status.STATUS_BUY, 1L, 0)
								.execute();
					}
				});
			} else if (status == Status.STATUS_PRE_BUY_INVALIDATE) {
				if (house.getApplystatus() == 0) {
					holder.bt_op.setVisibility(View.VISIBLE);
					holder.bt_op.setText("申诉");
					holder.bt_op.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							toApply(house);
						}
					});
				} else {
					holder.bt_op.setVisibility(View.GONE);
					holder.tv_status_3.setText("申诉处理中");
				}
			} else {
				holder.bt_op.setVisibility(View.GONE);
			}
		} else if (step == 4) {
			holder.icon_status_1
					.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_2
					.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_3
					.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_4
					.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_5
					.setImageResource(R.drawable.icon_status_unreach);
			holder.tv_status_1.setText(R.string.text_status_1);
			holder.tv_status_2.setText(R.string.text_status_2);
			holder.tv_status_3.setText(R.string.text_status_3);
			holder.tv_status_4.setText(R.string.text_status_4);
			holder.tv_status_5.setText(R.string.text_status_5);
			holder.tv_status_4.setText(Status.getStatusDesc(status));

			// In stage 4, the valid status requests STATUS_DONE through the same task.
			if (status == Status.STATUS_BUY_VALIDATE) {
				holder.bt_op.setVisibility(View.VISIBLE);
				holder.bt_op.setText("申请结佣");
				holder.bt_op.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new UpdateCustomerHouseStatusTask(context,
								R.string.text_loading_apply, house.getPid(),
								customer.getC_id(), Status.STATUS_DONE, 1L, 0)
								.execute();
					}
				});
			} else if (status == Status.STATUS_BUY_INVALIDATE) {
				if (house.getApplystatus() == 0) {
					holder.bt_op.setVisibility(View.VISIBLE);
					holder.bt_op.setText("申诉");
					holder.bt_op.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							toApply(house);
						}
					});
				} else {
					holder.bt_op.setVisibility(View.GONE);
					holder.tv_status_4.setText("申诉处理中");
				}
			} else {
				holder.bt_op.setVisibility(View.GONE);
			}
		} else if (step == 5) {
			holder.icon_status_1
					.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_2
					.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_3
					.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_4
					.setImageResource(R.drawable.icon_status_reach);
			holder.icon_status_5
					.setImageResource(R.drawable.icon_status_reach);
			holder.tv_status_1.setText(R.string.text_status_1);
			holder.tv_status_2.setText(R.string.text_status_2);
			holder.tv_status_3.setText(R.string.text_status_3);
			holder.tv_status_4.setText(R.string.text_status_4);
			holder.tv_status_5.setText(R.string.text_status_5);
			holder.tv_status_5.setText(Status.getStatusDesc(status));

			// The checks run in order: the rejected status first, then ascending thresholds that
			// reduce the fifth icon. Below STATUS_DONE_MANAGER_APPLY it shows unreach. From that
			// threshold up to below STATUS_DONE_OPERATION_CHECK_VALIDATE it shows a quarter. From
			// there up to below STATUS_DONE_VALIDATE it shows half. At or above
			// STATUS_DONE_VALIDATE it keeps the full icon set above. No stage 5 status shows the
			// action button except an appeal.
			if (status == Status.STATUS_DONE_INVALIDATE) {
				if (house.getApplystatus() == 0) {
					holder.bt_op.setVisibility(View.VISIBLE);
					holder.bt_op.setText("申诉");
					holder.bt_op.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							toApply(house);
						}
					});
				} else {
					holder.bt_op.setVisibility(View.GONE);
					holder.tv_status_5.setText("申诉处理中");
				}
			} else if (status < Status.STATUS_DONE_MANAGER_APPLY) {
				holder.icon_status_5
						.setImageResource(R.drawable.icon_status_unreach);
				holder.bt_op.setVisibility(View.GONE);
			} else if (status < Status.STATUS_DONE_OPERATION_CHECK_VALIDATE) {
				holder.icon_status_5
						.setImageResource(R.drawable.icon_status_reach_quarter);
				holder.bt_op.setVisibility(View.GONE);
			} else if (status < Status.STATUS_DONE_VALIDATE) {
				holder.icon_status_5
						.setImageResource(R.drawable.icon_status_reach_half);
				holder.bt_op.setVisibility(View.GONE);
			} else {
				holder.bt_op.setVisibility(View.GONE);
			}
		}

		// The log list and upload handler are bound for every row after the status block, whatever
		// the step.
		fillOplistView(house, holder);
		
		setUpload(house, holder);
		
		return contentView;
	}
	
	/**
	 * Opens ApplyActivity with the same "customer" and "house" extras used for the visit booking
	 * screen.
	 */
	private void toApply(House house) {
		Intent i = new Intent(context, ApplyActivity.class);
		i.putExtra("customer", customer);
		i.putExtra("house", house);
		context.startActivity(i);
	}

	/**
	 * Caches the views found once per inflated row so recycled rows skip findViewById. It also
	 * holds the row's own log adapter.
	 */
	class ViewHolder {
		TextView h_name, h_state, h_date, h_person_name, h_365_person_name;
		TextView tv_protecttips;
		Button h_set_yanqi, h_set_state;
		ImageView h_del;
		
		OpListAdapter opListAdapter;
		LinearLayout op_list;
		
		ImageView icon_status_1;
		TextView tv_status_1;
		ImageView icon_status_2;
		TextView tv_status_2;
		ImageView icon_status_3;
		TextView tv_status_3;
		ImageView icon_status_4;
		TextView tv_status_4;
		ImageView icon_status_5;
		TextView tv_status_5;

		View layout_status_3_container;
		
		Button bt_op;
		
		View layout_getmore;
		
		ImageView iv_more;
		
		Button bt_upload;
	}
	
	
	/**
	 * Sends a status change for one house and customer. The two overrides separate the API call
	 * from handling its result, and messageRid is the loading text resource given to FYAsyncTask.
	 */
	class UpdateCustomerHouseStatusTask extends FYAsyncTask<CommonResultInfo> {

		String cid;
		String hid;
		int status;
		long applyvisittime;
		int applyvisittype;

		public UpdateCustomerHouseStatusTask(Context context, int messageRid,
				String hid, String cid, int status, long applyvisittime,
				int applyvisittype) {
			super(context, messageRid);
			this.hid = hid;
			this.cid = cid;
			this.status = status;
			this.applyvisittime = applyvisittime;
			this.applyvisittype = applyvisittype;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			// A result code of 1 counts as success and triggers two refresh broadcasts so
			// listening screens reload. The server message is shown as a toast whether or not it
			// succeeded, and a null result shows the generic request error instead.
			if (r != null) {
				if (1 == r.getResult()) {
					Intent intent = new Intent(
							"com.fangya.action.refresh_customer.sell");
					context.sendBroadcast(intent);

					intent = new Intent(
							"com.fangya.action.refresh_customer_DETAIL.sell");
					context.sendBroadcast(intent);
				}
				ActivityUtil.showToast(context, r.getMsg());

			} else {
				ActivityUtil.showToast(context,
						R.string.text_http_request_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// mApplication is cast to FyApplication to reach its API object. The stored fields are
			// sent unchanged.
			return ((FyApplication) mApplication).getApi()
					.updateCustomerHouseStatus(hid, cid, status,
							applyvisittime, applyvisittype);
		}
	}
	
	/**
	 * The click casts the adapter's context to CustomerDetailActivity. Built with any other
	 * context, the upload click throws ClassCastException. It passes only the house pid.
	 */
	private void setUpload(final House house, ViewHolder holder) {
		holder.bt_upload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((CustomerDetailActivity)context).uploadDateList(house.getPid());
			}
		});
	}
	
	/**
	 * With zero or one log entry, the whole log is shown and the expand toggle is hidden. With two
	 * or more, the row starts collapsed to the first entry, so each rebind of a recycled row
	 * resets it to collapsed.
	 */
	private void fillOplistView(final House house, final ViewHolder viewHoder) {
		if(house.getOplog().size() <= 1) {
			viewHoder.opListAdapter.clear();
			viewHoder.opListAdapter.addAll(house.getOplog());
			viewHoder.layout_getmore.setVisibility(View.GONE);
			setListView(viewHoder.op_list, viewHoder.opListAdapter);
		} else {
			setOneData(house, viewHoder);
		}
	}
	
	/**
	 * Reattaches a collapse action after expanding. It alternates with the listener set in
	 * setOneData, so each click on the toggle switches between the two states.
	 */
	private void setMoreData(final House house, final ViewHolder viewHoder) {
		viewHoder.layout_getmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOneData(house, viewHoder);
			}
		});
	}
	
	/**
	 * Collapsed state: a down arrow, only the first log entry, and a visible toggle. The toggle's
	 * click fills the adapter with every entry, turns the arrow up, redraws, and then swaps the
	 * listener through setMoreData so the next click collapses again.
	 */
	private void setOneData(final House house, final ViewHolder viewHoder) {
		
		viewHoder.iv_more.setImageResource(R.drawable.ic_arrow_down);
		
		viewHoder.opListAdapter.clear();
		// Safe only because fillOplistView calls this with two or more entries, and the expanded
		// state's listener calls it again for the same house.
		viewHoder.opListAdapter.addItem((OpLogInfo)house.getOplog().get(0));
		viewHoder.layout_getmore.setVisibility(View.VISIBLE);
		viewHoder.layout_getmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewHoder.opListAdapter.clear();
				viewHoder.opListAdapter.addAll(house.getOplog());
				viewHoder.iv_more.setImageResource(R.drawable.ic_arrow_up);
				setListView(viewHoder.op_list, viewHoder.opListAdapter);
				setMoreData(house, viewHoder);
			}
		});
		setListView(viewHoder.op_list, viewHoder.opListAdapter);
		
	}
	
	
	/**
	 * Writes every adapter row into the LinearLayout as a plain child view and does not use list
	 * recycling. removeAllViews runs first, so repeated calls replace the entries rather than
	 * append duplicates. A null convertView makes the adapter create a fresh view for each entry
	 * on every redraw.
	 */
	private void setListView(LinearLayout list, BaseCacheListAdapter adapter) {
		list.removeAllViews();
		for(int i = 0; i < adapter.getList().size(); i++) {
			View view = adapter.getView(i, null, null);
			list.addView(view, new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
		}
	}
}
