package com.elranor.pad.logic;

import com.elranor.pad.domain.RequestVo;

/**
 * Every URL comes in a pair: PartyUserOrder when isPush is true, UserOrder otherwise.
 */
public class OperateOrderUrl {

	/**
	 * 暂停订单的请求url
	 * 
	 * @param isPush
	 *            是否为派对订单
	 * @return 请求url
	 */
	public static String getUrlByOrderPause(boolean isPush) {
		if (isPush) {
			return "/PartyUserOrder/pauseAccepts";
		} else {
			return "/UserOrder/pauseAccepts";
		}
	}
	
	/**
	 * 取消订单的请求url
	 * 
	 * @param isPush
	 *            是否为派对订单
	 * @return 请求url
	 */
	public static String getUrlByOrderDelete(boolean isPush) {
		if (isPush) {
			return "/PartyUserOrder/cancleAccepts";
		} else {
			return "/UserOrder/cancleAccepts";
		}
	}

	/**
	 * 完成订单的请求url
	 * 
	 * @param isPush
	 *            是否为派对订单
	 * @return 请求url
	 */
	public static String getUrlByOrderComplete(boolean isPush) {
		if (isPush) {
			return "/PartyUserOrder/ajustDownOrder";
		} else {
			return "/UserOrder/ajustDownOrder";
		}
	}

	/**
	 * 继续订单的请求url
	 * 
	 * @param isPush
	 *            是否为派对订单
	 * @return 请求url
	 */
	public static String getUrlByOrderRestart(boolean isPush) {
		if (isPush) {
			return "/PartyUserOrder/continueAccepts";
		} else {
			return "/UserOrder/continueAccepts";
		}
	}

	/**
	 * 根据订单状态，选择对应的请求url
	 * 
	 * @param status
	 *            订单状态 0：未接单 1：暂停中 2：已完成 3：已取消 4：异常信号源
	 * @param reqVo
	 *            请求对象
	 * @return 对应的请求url，未知状态时为null
	 */
	public static String getRequestUrl(Boolean isPush, int status, RequestVo reqVo) {

		// isPush is unboxed here, so null throws NullPointerException.
		if (isPush) {
			switch (status) {
			case 0:
				return "/PartyUserOrder/findWaitAccepts";

			case 1:
				return "/PartyUserOrder/findPauseAccepts";

			case 2:
				return "/PartyUserOrder/findFinishAccepts";

			case 3:
				return "/PartyUserOrder/findCancleAccepts";

			case 4:
				return "/PartyUserOrder/findWrongAccepts";
			}
		} else {
			switch (status) {
			case 0:
				return "/UserOrder/findWaitAccepts";

			case 1:
				return "/UserOrder/findPauseAccepts";

			case 2:
				return "/UserOrder/findFinishAccepts";

			case 3:
				return "/UserOrder/findCancleAccepts";

			case 4:
				return "/UserOrder/findWrongAccepts";
			}
		}
		// Any status outside 0 to 4 gives null, and callers must check for it.
		return null;

	}
}
