/*
 * Shows the comment list and the liked-movie grid for one content item inside DetailActivity, with
 * two tab labels switching between them. loadData starts a CommentTask that posts the paging
 * fields in the background, and onPostExecute passes a successful page to disposeComment, which
 * merges it into tempList. A comment typed in the list header goes through commitComment, a second
 * CommentTask and disposeSendComment, which adds the entry locally. pageNo, totalPage, isLast,
 * isPull and hasMyComment are shared by all these paths. onActivityCreated must run before
 * loadData, because it creates tempList and the header view.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elranor.pad.R;
import com.elranor.pad.activity.DetailActivity;
import com.elranor.pad.adapter.MovieDetailCommentListAdapter;
import com.elranor.pad.adapter.UserLikeGridAdapter;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.CommentVo;
import com.elranor.pad.domain.CommentsVo;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.PageVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.domain.StatusCode;
import com.elranor.pad.parser.MovieDetailCommentParser;
import com.elranor.pad.parser.MovieDetailSayParser;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 影片详情页，评论列表和热播影片
 * 
 */
public class DetailAndCommentFragment extends Fragment implements
		OnClickListener {

	/**
	 * Set in onAttach by a cast, so the host must be a DetailActivity or attaching throws
	 * ClassCastException.
	 */
	private DetailActivity activity;

	private View loading_bottom;
	private View comment_edit_lin;
	private EditText comment_edit;

	private PullToRefreshListView pull_refresh_list;
	private GridView other_gridview;
	private TextView detail_other_text;
	private TextView detail_comment_text;

	private List<CommentVo> tempList;
	private CommentsVo commentsVo;
	private CommentVo commentVo;

	/**
	 * Supplies systemId and userId for both the comment-list request and the send request.
	 */
	private SharedPreferences settings;

	/**
	 * Set by each loadData call and read later by both request kinds, so a send targets the
	 * content last loaded.
	 */
	private String contentId;

	private MovieDetailCommentListAdapter adapter;
	// 评论分页
	public Integer pageNo = 0;
	/**
	 * Sent as the page size. The end-of-list test in disposeComment uses the literal 10, so the
	 * two values must change together.
	 */
	public Integer pageSize = 10;
	/**
	 * Sent to the server as it stands; this class only ever sets it back to 0 and never stores a
	 * value from a response.
	 */
	public Integer totalPage = 0;

	// 最后加载一次
	private boolean isLast;

	// 是否为下拉刷新
	private boolean isPull = false;

	/**
	 * Hold the text and send time of the last comment submitted, so that disposeSendComment can
	 * build the local entry once the server confirms.
	 */
	private String content_cache;
	private String time_cache;
	
	//评论列表适配器
	private  MovieDetailCommentListAdapter commentListAdapter;

	// 判断有没有当前用户的评论
	private boolean hasMyComment = false;
	
	/**
	 * False while a CommentTask is running and true once it finishes; onClick reads it to decide
	 * whether to show the loading footer.
	 */
	public  boolean loadComplete= false;

	/**
	 * Preferences are opened here, before any view or task exists, because both request kinds read
	 * them.
	 */
	@Override
	public void onAttach(Activity activityTemp) {
		this.activity = (DetailActivity) activityTemp;
		settings = activity.getSharedPreferences(
				"ElranorAndroidUserPreferences_pad", Context.MODE_PRIVATE); // 0-只能本应用访问
		super.onAttach(activity);
	}

	/**
	 * The edit row is inflated with no parent because onActivityCreated later attaches it to the
	 * list as a header.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_comment,
				container, false);
		comment_edit_lin = inflater
				.inflate(R.layout.inflate_comment_edit, null);
		
		comment_edit = (EditText) comment_edit_lin
				.findViewById(R.id.comment_edit);
		findViewById(view);
		return view;
	}

	// 通过findviewById方法找到资源id值
	private void findViewById(View view) {
		// Caches the views and wires the tab labels, pull-to-refresh, load-more and the editor's
		// send action.
		pull_refresh_list = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		loading_bottom = view.findViewById(R.id.loading_bottom);
		other_gridview = (GridView) view.findViewById(R.id.other_gridview);
		detail_other_text = (TextView) view.findViewById(R.id.detail_other_text);
		detail_comment_text = (TextView) view
				.findViewById(R.id.detail_comment_text);
		detail_other_text.setOnClickListener(this);
		detail_comment_text.setOnClickListener(this);
		loading_bottom.setOnClickListener(this);

		pull_refresh_list
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Resets paging so the next request fetches page 0. isPull makes
						// disposeComment clear tempList only when the new page arrives, so old
						// items stay in memory until then.
						pageNo = 0;
						totalPage = 0;
						isLast = false;
						// 下拉刷新
						isPull = true;
						loadData(contentId, false);
					}
				});

		pull_refresh_list
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// isLast is set once a page holds fewer than 10 items, which stops further
						// page requests when the end is reached.
						if (!isLast) {
							loadData(contentId, false);
						}
					}

				});
		// 评论输入框的发送动作
		comment_edit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the send action submits. Returning true consumes every editor action,
				// including the others.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					commitComment();
				}
				return true;
			}
		});
	}

	/**
	 * With forLove true, all paging and comment state is reset and the comment tab is selected, as
	 * for new content. With false, loading continues from the current pageNo.
	 */
	public void loadData(String contenId, boolean forLove) {
		contentId = contenId;
		if (forLove) {
			tempList.clear();
			isLast = false;
			isPull = false;
			pageNo = 0;
			totalPage = 0;
			hasMyComment = false;
			other_gridview.setVisibility(View.INVISIBLE);
			detail_comment_text.setTextColor(Color.BLUE);
			detail_other_text.setTextColor(Color.BLACK);
		}
		// Only pull-down refresh is enabled; later pages come from the last-item listener.
		pull_refresh_list.setMode(Mode.PULL_FROM_START);
		// Comment mode builds its own request in doInBackground, so execute gets no arguments.
		new CommentTask(true).execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		tempList = new ArrayList<CommentVo>();
		
		//适配评论框
		float density=ElranorApplication_Pad.getInstance().getDensity();
		// Header height is 45 dp converted to pixels; for example, density 2.0 gives (int)(2.0 *
		// 45) = 90 px.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,(int)(density * 45.0F));
		comment_edit_lin.setLayoutParams(layoutParams);
		// The header is added before disposeComment sets any adapter, as older ListView versions
		// require.
		pull_refresh_list.getRefreshableView().addHeaderView(comment_edit_lin);
		pull_refresh_list.setVisibility(View.INVISIBLE);
		
		List<MovieVo> likeList = ElranorApplication_Pad.getInstance()
				.getLikeList();
		UserLikeGridAdapter adapter = new UserLikeGridAdapter(activity,likeList, null);
		other_gridview.setAdapter(adapter);
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Adopts the response's own-user comment and removes the first page item with the same user
	 * name. That comment is put at index 0 only when the page contained the match. It then creates
	 * or refreshes the adapter, sets isLast and advances pageNo.
	 */
	private void disposeComment(CommentsVo comments) {
		if (comments != null) {
			int avatarIds[] = new int[] { R.drawable.comment_one,
					R.drawable.comment_two, R.drawable.comment_three,
					R.drawable.comment_four, R.drawable.comment_five };
			commentsVo = comments;
			commentVo = commentsVo.getCommentVo();
			if (commentVo != null) {

				CommonUtil.log(DetailAndCommentFragment.class, "commentVo"
						+ commentVo);
				// Once set, this stays true until loadData is called with forLove true.
				hasMyComment = true;
			}

			PageVo<CommentVo> pageVo = commentsVo.getPageVo();
			List<CommentVo> pageItems = null;

			// The clear happens right before the merge, so a pull refresh swaps the whole list for
			// page 0.
			if (isPull) {
				tempList.clear();
			}
			if (pageVo != null) {
				pageItems = pageVo.getPageItems();
				CommonUtil.log(DetailAndCommentFragment.class, "pageItems"
						+ pageItems);
				int len = pageItems.size();
				if (len != 0) {
					boolean has = false;
					// 去除当前登陆用户评论的评论，有的话与commentVo作对比
					for (int i = 0; i < len; i++) {
						// Matching is by user name only. The break means at most one item is
						// removed from each page.
						if (hasMyComment
								&& commentVo.getUserName().equals(
										pageItems.get(i).getUserName())) {
							pageItems.remove(i);
							has = true;
							break;
						}
					}
					tempList.addAll(pageItems);
					// 通过评论对象总有没有commentVo来判断有没有该用户的评论，有的话要插在第一位
					if (has) {
						// The inserted object is the server-supplied commentVo, not the removed
						// page item.
						tempList.add(0, commentVo);
					}
				}
			}
			CommonUtil.log(DetailAndCommentFragment.class, "tempList" + tempList);
			// pageItems has already had the user's item removed. For example, a full page of 10
			// that contained it counts as 9, so isLast is set.
			int len = pageItems == null ? 0 : pageItems.size();
			// First page with items, or first page empty: a new adapter is wrapped with no extra
			// headers or footers. Later page with items: only a refresh. Later page empty: only
			// the end-of-list toast.
			if (pageItems != null && len != 0 && pageNo == 0) {
				CommonUtil.log(DetailAndCommentFragment.class,
						"pageNo==0    tempList=" + tempList);
				commentListAdapter = new MovieDetailCommentListAdapter(activity,
						tempList);
				
				HeaderViewListAdapter adapter = new HeaderViewListAdapter(null,null,commentListAdapter);
				
				pull_refresh_list.setAdapter(adapter);
			} else if (pageItems != null && len != 0 && pageNo != 0) {
				commentListAdapter.notifyDataSetChanged();
			} else if (pageNo == 0 && len == 0) {
				commentListAdapter = new MovieDetailCommentListAdapter(activity,
						tempList);
				HeaderViewListAdapter adapter = new HeaderViewListAdapter(null,null,commentListAdapter);
				pull_refresh_list.setAdapter(adapter);
			} else if (pageItems != null && len == 0) {
				CommonUtil.showToast(activity, "已经是最后一条评论了",
						Toast.LENGTH_SHORT);
			}

			if (len < 10) {
				isLast = true;
			}
			// pageNo advances even for an empty page.
			pageNo = pageNo + 1;
			isPull = false;

		}
	}

	/**
	 * Sends the editor text as a new comment. Only an exactly empty string is rejected, so text
	 * made only of spaces is sent.
	 */
	private void commitComment() {
		String content_cache = comment_edit.getText().toString();
		if ("".equals(content_cache)) {
			CommonUtil.showToast(activity, "评论不能为空", Toast.LENGTH_SHORT);
		} else {
			HashMap<String, String> mapComment = new HashMap<String, String>();
			mapComment.put("userSystemId",
					settings.getString("systemId", ""));
			mapComment.put("contentId", contentId);
			Date date=new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			String dateString=dateFormat.format(date);
			// The send time is formatted as yyyy-MM-dd HH:mm:ss on the device at submit time, not
			// taken from the server.
			this.time_cache=dateString;
			mapComment.put("operSource", "3");
			mapComment.put("userName",
					settings.getString("userId", ""));
			mapComment.put("mobileSystem", "0");
			mapComment.put("rating", "");
			mapComment.put("comment", content_cache);
			this.content_cache = content_cache;
			RequestVo voComment = new RequestVo();
			voComment.context = activity;
			voComment.requestDataMap = mapComment;
			voComment.requestUrl = "Comment/saveAndUpdate";
			voComment.jsonParser = new MovieDetailCommentParser();
			// In send mode the task posts params[0] and keeps the parsed reply in statusCode.
			new CommentTask(false).execute(voComment);
		}
	}

	/**
	 * 评论发表后的评论展示
	 * 
	 * @param status
	 */
	public void disposeSendComment(StatusCode status) {
		// When called from CommentTask, the status is never null, because state 1 is set only for
		// a non-null reply; the null branch serves other callers.
		if (status == null) {
			CommonUtil.showToast(activity, "请求超时，请重试！", Toast.LENGTH_SHORT);
		} else if (status.isSuccess()) {
			comment_edit.setText("");
			// getCurrentFocus is checked first because hiding the keyboard needs a focused view's
			// window token.
			if (activity.getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// The user's own comment, when the list shows it, is the entry at index 0: it is
			// replaced, which keeps the list from showing the user twice.
			if (hasMyComment && !tempList.isEmpty()
					&& commentVo.getUserName().equals(tempList.get(0).getUserName())) {
				CommentVo vo = new CommentVo();
				vo.setUserName(commentVo.getUserName());
				vo.setComment(this.content_cache);
				vo.setCommentTime(this.time_cache);
				tempList.remove(0);
				tempList.add(0, vo);
			} else {
				CommentVo vo = new CommentVo();
				// commentVo is null when the server sent no own-user comment and nothing has been
				// sent yet; the entry then gets the fixed name "我".
				if(commentVo==null){
					vo.setUserName("我");
				}else{
					vo.setUserName(commentVo.getUserName());
				}
				vo.setComment(this.content_cache);
				vo.setCommentTime(this.time_cache);
				tempList.add(0, vo);
				// A later send replaces this entry instead of adding another.
				commentVo = vo;
				hasMyComment = true;
			}
			// Assumes a comment page has already been handled, because commentListAdapter is only
			// created in disposeComment.
			commentListAdapter.notifyDataSetChanged();
		} else {
			CommonUtil.showToast(activity, "操作失败", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		// The two tab labels swap the visibility of the grid and the list and their text colours.
		// A click on the loading footer falls to default and does nothing.
		switch (v.getId()) {
		case R.id.detail_other_text:
			if(loadComplete){
				loading_bottom.setVisibility(View.INVISIBLE);
			}else{
				loading_bottom.setVisibility(View.INVISIBLE);
			}
			detail_comment_text.setTextColor(Color.BLACK);
			detail_other_text.setTextColor(Color.BLUE);
			other_gridview.setVisibility(View.VISIBLE);
			pull_refresh_list.setVisibility(View.INVISIBLE);
			break;
		case R.id.detail_comment_text:
			if(loadComplete){
				loading_bottom.setVisibility(View.INVISIBLE);
			}else{
				// The comment tab shows the loading footer only while a request is still pending.
				loading_bottom.setVisibility(View.VISIBLE);
			}
			detail_comment_text.setTextColor(Color.BLUE);
			detail_other_text.setTextColor(Color.BLACK);
			other_gridview.setVisibility(View.INVISIBLE);
			pull_refresh_list.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	// 异步线程更新评论
	class CommentTask extends AsyncTask<RequestVo, Integer, CommentsVo> {
		// -1请求异常，1网络请求成功，2请求超时，3无网络
		private int state = -1;

		// 是否是请求评论
		private boolean isRequestComment = true;

		/**
		 * Filled only in send mode and passed to disposeSendComment.
		 */
		private StatusCode statusCode;

		public CommentTask(boolean isRequestComment) {
			this.isRequestComment = isRequestComment;
		}

		/**
		 * Comment mode ignores params and builds the request from the current contentId and paging
		 * fields, read on the worker thread. Only comment mode returns a non-null result. Any
		 * exception overwrites state with -1.
		 */
		@Override
		protected CommentsVo doInBackground(RequestVo... params) {
			CommentsVo commentsVo = null;
			try {
				if (isRequestComment) {
					HashMap<String, String> mapSay = new HashMap<String, String>();
					mapSay.put("userSystemId",
							settings.getString("systemId", null));
					mapSay.put("contentId", contentId);
					mapSay.put("pageNo", pageNo.toString());
					mapSay.put("pageSize", pageSize.toString());
					mapSay.put("totalPage", totalPage.toString());
					RequestVo voSay = new RequestVo();
					voSay.context = activity;
					voSay.requestDataMap = mapSay;
					voSay.requestUrl = "/Comment/findComments";
					voSay.jsonParser = new MovieDetailSayParser();

					// Without a network no request is made and state becomes 3.
					if (NetUtil.hasNetwork(activity)) {
						CommonUtil.log(DetailAndCommentFragment.class,
								"DetailAndCommentFragment   has work");
						commentsVo = (CommentsVo) NetUtil.post(voSay);
						if (commentsVo == null) {
							state = 2;
						} else {
							state = 1;
						}
					} else {
						state = 3;
					}
				} else {
					if (NetUtil.hasNetwork(activity)) {
						CommonUtil.log(DetailAndCommentFragment.class,
								"DetailAndCommentFragment   has work");
						statusCode = (StatusCode) NetUtil.post(params[0]);
						if (statusCode == null) {
							state = 2;
						} else {
							state = 1;
						}
					} else {
						state = 3;
					}
				}

			} catch (Exception e) {
				state = -1;
			}
			return commentsVo;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so loadComplete is already false when
			// onClick checks it.
			loadComplete=false;
			// Only list loads hide the list; sending a comment leaves it visible.
			if (isRequestComment) {
				loading_bottom.setVisibility(View.VISIBLE);
				pull_refresh_list.setVisibility(View.INVISIBLE);
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(CommentsVo result) {
			loadComplete=true;
			if (isRequestComment) {
				loading_bottom.setVisibility(View.INVISIBLE);
				pull_refresh_list.setVisibility(View.VISIBLE);
				// The pull indicator is stopped whatever the outcome, so a failed refresh does not
				// leave it spinning.
				pull_refresh_list.onRefreshComplete();
			}
			// A failed request (2) or an exception (-1) shows the usual failure toast.
			switch (state) {
			// Success hands the result to the handler that matches the task's mode.
			case 1:// 成功
				if (isRequestComment) {
					disposeComment(result);
				} else {
					disposeSendComment(statusCode);
				}
				break;
			case 3:
				CommonUtil.showToast(activity, "当前没有网络", Toast.LENGTH_SHORT);
				break;
			case 2:
				CommonUtil.showToast(activity, "请求超时，请重试！", Toast.LENGTH_SHORT);
				break;
			case -1:
				CommonUtil.showToast(activity, "无法连接服务器，请稍后再试", Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
			super.onPostExecute(result);
		}
	}
}
