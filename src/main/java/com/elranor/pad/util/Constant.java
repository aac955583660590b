/*
 * Holds constants shared across the app. They include the API host and endpoint paths, prompt
 * texts shown to users, numeric result codes, tab indices and preference keys, plus a few static
 * fields that change at runtime. Callers join most of the relative paths below with APP_HOST
 * themselves. VideoUpService uses PREFS_NAME and the systemId key to find the stored system id.
 */
package com.elranor.pad.util;

public class Constant {
	/**
	 * This base ends in a slash. The three fields built from it are already full URLs, unlike the
	 * relative paths further down.
	 */
	public static final String APP_HOST = "http://api.upload-service.example/api/";
	public static final String FEEDBACK_DELETE = APP_HOST+"Feedback/del";
	public static final String APP_LOADING_STRING ="加载中...";
	public static final String PROMPT = "提示";
	public static final String CHECK_SD = "请检查您的SD卡";
	public static final String CAPTURE_COMMYSIGN = "/CommySign/sign";
	public static final String FEEDBACK_COMMIT_APP_WITH = APP_HOST+"Feedback/add/withimg";
	public static final String APP_SUBMIT_STRING = "提交中...";
	public static final String SUBSCRIPTION_SUCCESS = "订阅成功";
	public static final String HOMEFRESHBYSUB = "请先拖动刷新数据！";
	public static final String SERVERERROR = "请求异常，请重试！";
	public static final String RESPOND_TIMEOUT_AND_PULL = "请求超时,拖动刷新！";
	public static final String RESPOND_TIMEOUT = "请求超时，请重试！";
	public static final String INPUT_FEEDBACK_POSITION = "请输入要反馈的问题";
	public static final String PIC_IS_OVERLARGE = "图片过大，请确保剪裁了图片";
	public static final String DELECT_FAULT = "删除失败，请重试！";
	public static final String CANCEL = "取消";
	public static final String IS_DELECT_PIC = "您要移除图片吗？";
	public static final String COLLECT_MOVIE="/Favorites/add";
	public static final String COLLECT_CANCEL="/Favorites/del";
	public static final String COLLECT_REMOVE_MOVIE =APP_HOST+"Favorites/del";
	public static final String OPERATE_SUCCESS= "操作成功";
	public static final String IS_LAST = "已经是最后一页了";
	/**
	 * Same text as IS_LAST.
	 */
	public static final String IS_LAST_MEDIA_ITEM = "已经是最后一页了";
	public static final String OPERATE_FAILT="操作失败";
	public static final String SORRY_NO_CONTENT ="抱歉，没有您搜索的节目！";
	public static final String COMMENT_NO_CAN_NULL = "评论不能为空";
	public static final String FEEDBACK_SUCCESS = "反馈成功";
	public static final String FEEDBACK_FAULT = "反馈失败";
	public static final String SURE = "确定";
	public static final String NETERRORFORASTRING = "请检查您当前的网络...";
	public static final String COMMIT_SUCCESS = "提交成功";
	public static final String SERVERERRORSTRING = "无法连接服务器，请稍后再试";
	public static final String SETTINGCLEAR = "请等待，正在清理...";
	public static final String SETTINGFINISH = "清理完成";
	/**
	 * These values overlap with SUCCESS_RESULT and NETERROR_RESULT (1 and 2), so FAILED and
	 * SUCCESS_RESULT cannot be told apart in one switch.
	 */
	public static final int NET_FAILED=2;
	public static final int FAILED=1; 
	public static final String NO_COLLECTION="您还没有收藏节目";
	public static final String search_keyword ="search_keyword";
	public static final String chargeType ="chargeType";
	public static final String groupCode ="groupCode";
	public static final String unlocation = "unlocation";
	/**
	 * 节目订阅
	 */
	public static final int DANG_JIANG_TYPE=21;//党建节目
	
	/**
	 * 请求异常常量
	 */
	
	public static final int TIME_OUT = 3;
	/**
	 * TIME_OUT, NETERROR_RESULT and SUCCESS_RESULT (3, 2, 1) form a separate set from the data
	 * codes below.
	 */
	public static final int NETERROR_RESULT = 2;
	public static final int SUCCESS_RESULT = 1;
	public static final int NETERRORFORDATA = -1;
	/**
	 * The values 200 and 404 match the HTTP status codes for success and not found.
	 */
	public static final int SUCCESSFORDATA = 200;
	public static final int SERVERERRORFORDATA =404;
	/**
	 * These five tab indices run from 1 to 5. Because HOME equals SUCCESS_RESULT and FAILED, the
	 * kind of a value is known only from where it is used.
	 */
	public static final int HOME= 1;
	public static final int SHOP= 2;
	public static final int RANKING= 3;
	public static final int ACCOUNT= 4;
	public static final int MORE= 5;
	/**
	 * logout, OUT_TIME and NETERRORFORDATA all equal -1.
	 */
	public static final int logout =-1;
	public static final int OUT_TIME = -1;
	/**
	 * Name of the preferences file, which VideoUpService opens with MODE_PRIVATE. Renaming it
	 * leaves values saved under the old name unread.
	 */
	public static final String PREFS_NAME="ElranorAndroidUserPreferences_pad";
	/**
	 * Key under which the system id is stored; VideoUpService reads it with an empty-string
	 * default.
	 */
	public static final String systemId="systemId";
	public static final String userId="userId";
	public static final String password="password";
	public static final String VERSIONDIR = "/elranor/version/";
	public static final String FRESH = "刷新";
	
	private static String SDPATH;

	/**
	 * Not final, so any code can change it, and the new value holds for the whole process.
	 */
	public static boolean exit = true;
	
	/**
	 * Written out in full instead of being built from APP_HOST, so changing APP_HOST does not move
	 * it.
	 */
	public static final String UPLOAD_VIDEO_URL ="http://api.upload-service.example/api/VideoUpload/videoUpload";
	/**
	 * 登录
	 */
	public static final String LOGIN_APP = "/User/login";
	
	
	/**
	 * 开机广告图
	 */
	public static final String  POSTERAPP= "LaunchPoster/findLaunchPoster";
	
	/**
	 * 主页
	 */
	public static final int homeRequestCode = 0;
	/**
	 * Like the other paths below, this value is relative. Some start with a slash and some do not,
	 * so each value is used exactly as written.
	 */
	public static final String HOME_APP = "FirstPage/findFirstPageVo";
	
	//主页更多
	public static final String HOME_MORE_APP = "Movie/findByOneSortId";
	
	//订阅Home_order_app
	public static final String HOME_ORDER_APP = "/UserSub/mod";
	/**
	 * 节目详情
	 */
	//推送节目
	public static final String MOVIEDETAIL_PUSH = "/PartyUserOrder/order";

	public static final String MOVIEDETAIL_APP = "/Movie/findMovieDetail";
	
	/**
	 * Each _DJ constant is the PartyMovie or PartyUserOrder counterpart of the UserOrder or Movie
	 * path beside it.
	 */
	public static final String MOVIEDETAIL_APP_DJ = "/PartyMovie/findMovieDetail";
	// 文章评论保存与修改接口
	public static final String MOVIEDETAIL_UP_APP = "Comment/saveAndUpdate";

	// 文章评论查询接口
	public static final String MOVIEDETAIL_SAY_APP = "/Comment/findComments";
	
	//社区
	public static final String NOTICEINFO_APP = "NoticeInfo/findNoticeInfos";
	
	//上下架订阅
	public static final String SHOP_SELECT = "Category/findCategory";
	public static final String SHOP_ONESORT = "OneSort/findOneSorts";
	public static final String SHOP_SEARCH_COND ="Movie/findBySearchCond";
	public static final String SHOP_SEARCH_COND_DJ = "/PartyMovie/findBySearchCond";

	
	public static final String SUBSCRIPTION_APP = "UserSub/findByUserSystemId";
	/**
	 * 排行
	 */
	//排行接口（下载）
	public static final String RANKING_LOAD = "/RankDownload/findRankDownMovies";
	//排行接口（观看）
	public static final String RANKING_WATCH = "RankWatch/findRankWatchMovies";
	//不在订阅服务内
	public static final String MOVIEDETAIL_ISORDER_APP = "/UserOrder/isContentIdValid";
	
	
	public static final String GUSS_LAKE ="猜你喜欢";
	/**
	 * 我的栏目
	 */
	//订阅接口（订单）
	public static final String ORDER_MOVIE_APP = "/UserOrder/userOrder";
	/**
	 * Same value as MOVIEDETAIL_PUSH.
	 */
	public static final String ORDER_MOVIE_APP_DJ = "/PartyUserOrder/order";
	// 我的订阅(订单完成）
	public static final String ORDER_FINISH_APP = "/UserOrder/findFinishAccepts";
	public static final String ORDER_FINISH_APP_DJ = "/PartyUserOrder/findFinishAccepts";

	// 重新排序
	public static final String ORDER_ADJUST_FINISH_APP = "/UserOrder/ajustDownOrder";
	public static final String ORDER_ADJUST_FINISH_APP_DJ ="/PartyUserOrder/ajustDownOrder";

	// 我的订阅(订单错误）
	public static final String ORDER_ERROR_APP = "/UserOrder/findWrongAccepts";
	public static final String ORDER_ERROR_APP_DJ ="/PartyUserOrder/findWrongAccepts";

	// 我的订阅(已暂停）
	public static final String ORDER_POUSE_APP = "/UserOrder/findPauseAccepts";
	public static final String ORDER_POUSE_APP_DJ = "/PartyUserOrder/findPauseAccepts";


	// 我的订阅(等待接收）
	public static final String ORDER_WATE_APP = "/UserOrder/findWaitAccepts";
	public static final String ORDER_WATE_APP_DJ = "/PartyUserOrder/findWaitAccepts";


	// 我的订阅(已取消）
	public static final String ORDER_CANCEL_APP = "/UserOrder/findCancleAccepts";
	public static final String ORDER_CANCEL_APP_DJ ="/PartyUserOrder/findCancleAccepts";


	// 订阅删除
	public static final String ORDER_ADJUST_DELETE_APP = "/UserOrder/cancleAccepts";
	public static final String ORDER_ADJUST_DELETE_APP_DJ ="/PartyUserOrder/cancleAccepts";

	/**
	 * 更多
	 */
	// 版本升级
	public static final String MORE_VERSION_UPDATE = "/ClientVersion/findByClientType";
	// 账户设置
	public static final String ACCOUNT_APP = "/DeviceInfo/findBySystemId";
	// 验证暂停时间
	public static final String ACCOUNT_PAUSE_APP = "/PushPause/findBySystemId";
	public static final String ACCOUNT_STOP_APP = "/PushPause/change2PauseAccept";
	public static final String ACCOUNT_START_APP = "/PushPause/change2ContinueAccept";

	// 意见反馈
	public static final String FEEDBACK_COMMIT_APP = "/Feedback/add";
	public static final String FEEDBACK_ALL_APP = "Feedback/findFeedbacks";

	/**
	 * 主页面订阅删除
	 */
	public static final String ORDER_ADJUST_DELETESUB_APP = "/UserOrder/cancleSubAccepts";
	// 主页面订阅暂停
	public static final String ORDER_ADJUST_PAUSESUB_APP = "/UserOrder/pauseSubAccepts";
	// 主页面订阅恢复
	public static final String ORDER_ADJUST_RESTARTSUB_APP = "/UserOrder/continueSubAccepts";
	// 订阅暂停
	public static final String ORDER_ADJUST_PAUSE_APP = "/UserOrder/pauseAccepts";
	public static final String ORDER_ADJUST_PAUSE_APP_DJ ="/PartyUserOrder/pauseAccepts";
	// 订阅恢复
	public static final String ORDER_ADJUST_RESTART_APP = "/UserOrder/continueAccepts";
	public static final String ORDER_ADJUST_RESTART_APP_DJ = "/PartyUserOrder/continueAccepts";

	// 收藏接口
	public static final String COLLECTION_ALL = "/Favorites/findUserFavoritesMovies";
	// 热词接口
	public static final String SEARCH_KEYWORD_APP = "/HotSearch/findHotSearchs";

	/**
	 * search
	 */
	// 搜索接口
	public static final String SEARCH_APP = "/Movie/findByKeyWord";
	public static final String SEARCH_APP_DJ ="/PartyMovie/findByKeyWord";

	/**
	 * Mutable static state for the process. selectedNum is null until something assigns it, while
	 * defaultIndex starts at 1 and selectedHome at 0.
	 */
	public static String selectedNum;
	public static int defaultIndex =1;
	public static int selectedHome =0;
}
