/*
 * Maps a customer's numeric progress code to a step on a five-step track and to a display label.
 * The codes are public static ints that both methods read by name, so a label or step follows
 * whatever value a code currently holds. The codes run from -3 up to 20, with gaps, plus a
 * separate group from 101 to 103.
 */
package com.lanvano.assistant.constant;

import cn.taldeno.core.bean.BaseBean;

public class Status extends BaseBean{
	public static int STATUS_UN_REG = -1;  	 // 未报备
	public static int STATUS_REG = 1;  	 // 已报备
	public static int STATUS_REG_UN_CHECKED = 2;  	 // 审核未通过
	public static int STATUS_REG_CHECKED = 3;  	 // 已接收
	public static int STATUS_DATE = 4;  	 // 预约到访
	public static int STATUS_DATE_INVALITE = 5;  	 // 到期未到访
	public static int STATUS_DATE_VALITE = 6;  	 // 已到访
	public static int STATUS_PRE_BUY = 7;  	 // 申请认购
	public static int STATUS_PRE_BUY_INVALIDATE = 8;  	 // 未认购
	public static int STATUS_PRE_BUY_VALIDATE = 9;  	 // 已认购
	public static int STATUS_BUY = 10;  	 // 申请签约
	public static int STATUS_BUY_INVALIDATE = 11;  	 // 未签约
	public static int STATUS_BUY_VALIDATE = 12;  	 // 已签约
	public static int STATUS_DONE = 13;  	 // 申请结佣
	public static int STATUS_DONE_INVALIDATE = 14;  	 // 结佣未通过
	public static int STATUS_DONE_MANAGER_INFO_UPLOAD = 16;  	 // 待结佣
	public static int STATUS_DONE_MANAGER_APPLY = 17;  	 // 待复核
	public static int STATUS_DONE_OPERATION_CHECK_INVALIDATE = 18;  	 // 审核中
	public static int STATUS_DONE_OPERATION_CHECK_VALIDATE = 19;  	 // 待打款
	public static int STATUS_DONE_VALIDATE = 20;  	 // 已结佣
	public static int STATUS_INVALIDATE = -2;  	 // 无效客户
	public static int STATUS_APPLY = -3;  	 // 我的申诉
	public static int STATUS_UN_ARRANGEMENT = 101;  	 // 未分配
	public static int STATUS_ARRANGEMENT = 102;  	 // 已分配
	public static int STATUS_DATE_REG = 103;  	 // 已到访登记
	
	/**
	 * Starts at step 1 and moves up only for codes above STATUS_REG_CHECKED, bucketing them by
	 * upper bound: 4–6 give 2, 7–9 give 3, 10–12 give 4 and 13–20 give 5. Negative codes and 1–3
	 * stay at 1, and so do 101–103 because they exceed every bound. For example, 18 gives 5, while
	 * 102 gives 1.
	 */
	public static int getStep(int status){
		int step = 1;
		if(status > Status.STATUS_REG_CHECKED){
			if(status <= Status.STATUS_DATE_VALITE){
				step = 2;
			}else if(status <= Status.STATUS_PRE_BUY_VALIDATE){
				step = 3;
			}else if(status <= Status.STATUS_BUY_VALIDATE){
				step = 4;
			}else if(status <= Status.STATUS_DONE_VALIDATE){
				step = 5;
			}
		}
		return step;
	}
	/**
	 * 根据客户阶段获取对应文案
	 * 
	 * @param status
	 *            客户阶段
	 */
	public static String getStatusDesc(int status) {
		// Tests each code for equality in a fixed chain and returns the label of the first match.
		// Any unmatched code, such as 15, falls through to an empty string; for example, 19
		// returns the label for STATUS_DONE_OPERATION_CHECK_VALIDATE.
		return  (status == STATUS_UN_REG) ? "未报备"
				: (status == STATUS_REG) ? "已报备" :
					(status == STATUS_REG_CHECKED) ? "已接收" :
						(status == STATUS_REG_UN_CHECKED) ? "审核未通过":
						(status == STATUS_DATE) ? "预约到访" :
							(status == STATUS_DATE_INVALITE) ? "到期未到访" :
								(status == STATUS_DATE_VALITE) ? "已到访" :
									(status == STATUS_PRE_BUY) ? "申请认购" :
										(status == STATUS_PRE_BUY_INVALIDATE) ? "未认购" :
											(status == STATUS_PRE_BUY_VALIDATE) ? "已认购" : 
											(status == STATUS_BUY) ? "申请签约":
												(status == STATUS_BUY_INVALIDATE) ? "未签约" : 
													(status == STATUS_BUY_VALIDATE) ? "已签约" : 
														(status == STATUS_DONE) ? "申请结佣":
															(status == STATUS_DONE_INVALIDATE) ? "结佣未通过": 
																(status == STATUS_DONE_VALIDATE) ? "已结佣" 
																		: (status == STATUS_INVALIDATE) ? "无效客户"
																		: status == STATUS_APPLY ? "我的申诉" 
																		: status == STATUS_DATE_REG ? "已到访登记"
																		: STATUS_DONE_MANAGER_INFO_UPLOAD ==status?"待结佣"
																		: STATUS_DONE_MANAGER_APPLY ==status?"待复核"
																		: STATUS_DONE_OPERATION_CHECK_INVALIDATE ==status?"审核中"
																		: STATUS_DONE_OPERATION_CHECK_VALIDATE ==status?"待打款":
																					STATUS_UN_ARRANGEMENT ==status?"未分配":STATUS_ARRANGEMENT ==status?"已分配":"";
	}
}
