/*
 * Shows the user's feedback list in a pull-to-refresh list and lets the user tick and delete
 * entries or submit new feedback with an optional picture. Paging uses pageNum, isPull and isLast:
 * pulling down reloads page 0 and replaces the list, and pulling up appends the next page until a
 * short page marks the end. toAdapterPageItems is the same list the adapter draws, so every change
 * to it is followed by notifyDataSetChanged. Submitting and deleting run in OperateTask off the UI
 * thread, with a blocking progress dialog, and the result is handled back in onPostExecute.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elranor.pad.R;
import com.elranor.pad.adapter.FeedbackListAdapter;
import com.elranor.pad.domain.FeedbackVo;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.PageVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.domain.StatusCode;
import com.elranor.pad.logic.RequestDataByPull;
import com.elranor.pad.parser.FeedbackAllParser;
import com.elranor.pad.parser.FeedbackCommitParser;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.HttpUtils;
import com.elranor.pad.util.NetUtil;
import com.elranor.pad.view.CustomProgressDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 我的反馈的Fragment：反馈列表（分页、删除）和提交新反馈（可带图片） */
public class FeedFragment extends Fragment implements View.OnClickListener, RequestDataByPull.RequestDataCallBack<FeedbackVo> {

	/**
	 * Request code for the image picker, checked again in onActivityResult.
	 */
	private static final int CODE_PIC = 1;
	/**
	 * Sent as pageSize and also used to decide whether a returned page was the last one.
	 */
	private static final int PAGE_SIZE = 20;
	/** 图片最大字节数 */
	private static final int MAX_PIC = 1024 * 1024;

	private FragmentActivity activity;
	private SharedPreferences settings;
	private PullToRefreshListView feed_refresh_list;
	private EditText feed_edit;
	private ImageView feed_pic;
	private View feed_adjust;
	private View feed_cancel_delete_frame;
	private FeedbackListAdapter feedbackListAdapter;
	// 用于保存需要展示的所有反馈
	private ArrayList<FeedbackVo> toAdapterPageItems = new ArrayList<FeedbackVo>();
	/**
	 * Index of the next page to request, incremented each time a request is built.
	 */
	private int pageNum = 0;
	/**
	 * True means the next result replaces the list (refresh); false means it is appended (load
	 * more).
	 */
	private boolean isPull;
	/**
	 * Set after each page arrives; while true, pulling up sends no request.
	 */
	private boolean isLast;
	/** 选中的图片，没有为null */
	private byte[] picData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feed, container, false);
		activity = getActivity();
		feed_refresh_list = (PullToRefreshListView) view.findViewById(R.id.feed_refresh_list);
		feed_edit = (EditText) view.findViewById(R.id.feed_edit);
		feed_pic = (ImageView) view.findViewById(R.id.feed_pic);
		feed_adjust = view.findViewById(R.id.feed_adjust);
		feed_cancel_delete_frame = view.findViewById(R.id.feed_cancel_delete_frame);
		feed_pic.setOnClickListener(this);
		feed_adjust.setOnClickListener(this);
		view.findViewById(R.id.feed_commit).setOnClickListener(this);
		view.findViewById(R.id.feed_delete).setOnClickListener(this);
		view.findViewById(R.id.feed_cancel).setOnClickListener(this);
		feed_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down always reloads from page 0 and replaces the list.
				processLogic();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isLast) {
					CommonUtil.showToast(activity, Constant.IS_LAST, Toast.LENGTH_SHORT);
					// No request runs here, so the refresh indicator has to be ended by hand.
					feed_refresh_list.onRefreshComplete();
				} else {
					isPull = false;
					processLogicByPull();
				}
			}
		});
		// The adapter holds this same list object, so clear, addAll and removeAll on it change
		// what is shown once notifyDataSetChanged is called.
		feedbackListAdapter = new FeedbackListAdapter(activity, toAdapterPageItems);
		feed_refresh_list.setAdapter(feedbackListAdapter);
		// picData is a fragment field that outlives the view, so a recreated view shows the
		// picture that was already chosen.
		setPic(picData);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// settings must be loaded before the first request, because processLogicByPull and onClick
		// read systemId and groupCode from it.
		settings = activity.getSharedPreferences("ElranorAndroidUserPreferences_pad", Context.MODE_PRIVATE);
		processLogic();
	}

	public void processLogic() {
		// Marks the request as a refresh before building it, so page 0 is requested and the old
		// items are cleared.
		isPull = true;
		processLogicByPull();
	}

	/** 下拉刷新请求第0页，上拉加载请求下一页 */
	private void processLogicByPull() {
		if (isPull) {
			pageNum = 0;
		}
		RequestVo reqVo = new RequestVo();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userSystemId", settings.getString("systemId", ""));
		// The page number is sent and then incremented; a refresh sends pageNo 0 and leaves
		// pageNum at 1, and the next pull-up sends 1.
		map.put("pageNo", String.valueOf(pageNum++));
		map.put("pageSize", String.valueOf(PAGE_SIZE));
		reqVo.requestDataMap = map;
		reqVo.context = activity;
		reqVo.requestUrl = Constant.FEEDBACK_ALL_APP;
		reqVo.jsonParser = new FeedbackAllParser(activity, new Handler());
		// This fragment is passed as the callback, so the parsed page arrives in
		// disposeData(PageVo).
		new RequestDataByPull<FeedbackVo>(activity, feed_refresh_list, null, this).RequestData(reqVo);
	}

	@Override
	public void disposeData(PageVo<FeedbackVo> pageVo) {
		// With no page, the list keeps its current items; the toast is skipped while the activity
		// is finishing.
		if (pageVo == null) {
			if (!activity.isFinishing()) {
				CommonUtil.showToast(activity, Constant.RESPOND_TIMEOUT, Toast.LENGTH_SHORT);
			}
			return;
		}
		List<FeedbackVo> pageItems = pageVo.getPageItems();
		if (isPull) {
			toAdapterPageItems.clear();
		}
		// With PAGE_SIZE 20, a page of 20 leaves isLast false and allows another pull-up, while 7
		// items mark the end.
		toAdapterPageItems.addAll(pageItems);
		// 不足一页视为最后一页
		isLast = pageItems.size() < PAGE_SIZE;
		feedbackListAdapter.notifyDataSetChanged();
	}

	@Override
	public void disposeData(List<MovieVo> movieVos) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_pic:
			// With no picture chosen, tapping opens the picker; otherwise it asks to confirm
			// removing the current picture.
			if (picData == null) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// The chosen image comes back in onActivityResult under CODE_PIC.
				startActivityForResult(intent, CODE_PIC);
			} else {
				new AlertDialog.Builder(activity).setTitle(Constant.PROMPT).setMessage(Constant.IS_DELECT_PIC)
						.setPositiveButton(Constant.SURE, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setPic(null);
							}
						}).setNegativeButton(Constant.CANCEL, null).show();
			}
			break;
		case R.id.feed_commit:
			commit();
			break;
		case R.id.feed_adjust:
			// Delete mode needs at least one item, and it turns pulling off so that paging cannot
			// change the list while items are ticked.
			if (toAdapterPageItems.isEmpty()) {
				CommonUtil.showToast(activity, "您还没有反馈", Toast.LENGTH_SHORT);
			} else {
				feed_adjust.setVisibility(View.GONE);
				feed_cancel_delete_frame.setVisibility(View.VISIBLE);
				feedbackListAdapter.setDelete(true);
				feed_refresh_list.setMode(PullToRefreshBase.Mode.DISABLED);
				feedbackListAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.feed_cancel:
			hintDeleteView();
			break;
		case R.id.feed_delete:
			ArrayList<FeedbackVo> deletePageItems = feedbackListAdapter.getDeletePageItems();
			if (deletePageItems.isEmpty()) {
				CommonUtil.showToast(activity, "请先选择反馈", Toast.LENGTH_SHORT);
			} else {
				// One ids parameter per ticked feedback, e.g. ?userSystemId=u&ids=a&ids=b.
				StringBuffer sb = new StringBuffer(Constant.FEEDBACK_DELETE);
				// Parameters go in the URL itself; requestDataMap is left unset for this request.
				sb.append("?userSystemId=" + settings.getString("systemId", ""));
				for (FeedbackVo feedbackVo : deletePageItems) {
					sb.append("&ids=" + feedbackVo.getId());
				}
				RequestVo reqVo = new RequestVo();
				reqVo.context = activity;
				reqVo.requestUrl = sb.toString();
				reqVo.jsonParser = new FeedbackCommitParser(activity, new Handler());
				// A delete task never sends a picture.
				new OperateTask(true).execute(reqVo);
			}
			break;
		}
	}

	private void hintDeleteView() {
		// Leaves delete mode: clears the ticked items, turns pulling in both directions back on
		// and restores the edit button.
		feedbackListAdapter.SetDeletePageItems(null);
		feedbackListAdapter.setDelete(false);
		feed_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		feedbackListAdapter.notifyDataSetChanged();
		feed_adjust.setVisibility(View.VISIBLE);
		feed_cancel_delete_frame.setVisibility(View.GONE);
	}

	/** 提交反馈：没有图片发到 /Feedback/add，有图片发到 Feedback/add/withimg */
	private void commit() {
		String text = feed_edit.getText().toString();
		// Whitespace-only text is refused, but the untrimmed text is what gets sent.
		if ("".equals(text.trim())) {
			CommonUtil.showToast(activity, Constant.INPUT_FEEDBACK_POSITION, Toast.LENGTH_SHORT);
			return;
		}
		RequestVo reqVo = new RequestVo();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userSystemId", settings.getString("systemId", ""));
		// Fixed request values that this class sends unchanged.
		map.put("feedbackType", 1 + "");
		map.put("feedbackTitle", "");
		map.put("feedbackDescription", text);
		map.put("operType", 3 + "");
		map.put("groupCode", settings.getString("groupCode", ""));
		reqVo.requestDataMap = map;
		reqVo.context = activity;
		// The URL and OperateTask's picture are both taken from picData in this same call, so the
		// URL always matches whether a picture is sent.
		reqVo.requestUrl = picData == null ? Constant.FEEDBACK_COMMIT_APP : Constant.FEEDBACK_COMMIT_APP_WITH;
		reqVo.jsonParser = new FeedbackCommitParser(activity, new Handler());
		new OperateTask(false).execute(reqVo);
	}

	private void setPic(byte[] data) {
		picData = data;
		// With no picture, the standard gallery icon acts as the pick button.
		if (data == null) {
			feed_pic.setImageResource(android.R.drawable.ic_menu_gallery);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The preview decodes at a quarter of the width and height, so 2000x1600 shows as
			// 500x400; the full bytes stay in picData for upload.
			options.inSampleSize = 4;
			feed_pic.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty pick leaves the current picture unchanged.
		if (requestCode == CODE_PIC && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			try {
				// The whole image is read into memory before its size is checked.
				byte[] bytes = HttpUtils.readAll(activity.getContentResolver().openInputStream(data.getData()));
				// MAX_PIC is 1,048,576 bytes; a file of exactly that size is accepted, and one
				// byte more is rejected.
				if (bytes.length > MAX_PIC) {
					CommonUtil.showToast(activity, Constant.PIC_IS_OVERLARGE, Toast.LENGTH_SHORT);
				} else {
					setPic(bytes);
				}
			} catch (Exception e) {
				CommonUtil.showToast(activity, Constant.CHECK_SD, Toast.LENGTH_SHORT);
			}
		}
		// Passed to super for every request code, including ones handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** multipart/form-data：文本字段加名为file的图片 */
	private static String postWithPic(RequestVo reqVo, byte[] pic) throws Exception {
		// The boundary comes from the current time in milliseconds and must not appear inside any
		// part.
		String boundary = "----elranor" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(reqVo.requestUrl).openConnection();
		// Connecting and reading each time out after 15 seconds.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		StringBuilder sb = new StringBuilder();
		// Each map entry becomes one text part, encoded as UTF-8 when written.
		for (Map.Entry<String, String> entry : reqVo.requestDataMap.entrySet()) {
			sb.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
		}
		// The header of the file part; the raw picture bytes follow it directly.
		sb.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"feedback.jpg\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		OutputStream out = conn.getOutputStream();
		// The order is fixed: text parts and file header, then picture bytes, then the closing
		// boundary ending in two dashes.
		out.write(sb.toString().getBytes("UTF-8"));
		out.write(pic);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		try {
			// HttpURLConnection throws on an error status, and doInBackground turns that into a
			// server error; otherwise the whole body goes to the parser as text.
			return new String(HttpUtils.readAll(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** 提交（isDelete为false）或删除反馈。200 得到回复，-1 没有网络，404 出现异常 */
	class OperateTask extends AsyncTask<RequestVo, Void, Integer> {

		/**
		 * Chooses between delete and submit in both the dialog text and the handling of the
		 * result.
		 */
		private boolean isDelete;
		private byte[] pic;
		/**
		 * Written in doInBackground and read in onPostExecute; it stays null when the parser
		 * produced nothing.
		 */
		private StatusCode statusCode;
		private CustomProgressDialog showProgressDialog;

		OperateTask(boolean isDelete) {
			this.isDelete = isDelete;
			// A copy of the picData reference at creation, so clearing the picture later does not
			// change what this task sends.
			this.pic = isDelete ? null : picData;
		}

		@Override
		protected Integer doInBackground(RequestVo... params) {
			try {
				// Without a network, no request is made.
				if (!NetUtil.hasNetwork(activity)) {
					return Constant.NETERRORFORDATA;
				}
				if (pic == null) {
					// The cast assumes the request's parser returns a StatusCode; any other type
					// throws and counts as a server error.
					statusCode = (StatusCode) NetUtil.post(params[0], 15000);
				} else {
					// The picture path parses the multipart response with the same parser that the
					// plain post uses.
					statusCode = (StatusCode) params[0].jsonParser.parseJSON(postWithPic(params[0], pic));
				}
				return Constant.SUCCESSFORDATA;
			} catch (Exception e) {
				return Constant.SERVERERRORFORDATA;
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, and the dialog cannot be cancelled, so the
			// user cannot act while it runs.
			showProgressDialog = CommonUtil.showProgressDialog(activity, isDelete ? Constant.APP_LOADING_STRING : Constant.APP_SUBMIT_STRING);
			showProgressDialog.setCancelable(false);
			showProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismissed first, whatever the outcome.
			showProgressDialog.dismiss();
			if (result == Constant.NETERRORFORDATA) {
				CommonUtil.showInfoDialogNoNetwork(activity, null, null);
			} else if (result == Constant.SERVERERRORFORDATA) {
				CommonUtil.showToast(activity, Constant.SERVERERRORSTRING, Toast.LENGTH_LONG);
			} else if (isDelete) {
				if (statusCode != null && statusCode.isSuccess()) {
					// removeAll must run before hintDeleteView clears the ticked list.
					toAdapterPageItems.removeAll(feedbackListAdapter.getDeletePageItems());
					hintDeleteView();
				} else {
					// On failure the delete mode and the ticks stay, so the user can try again.
					CommonUtil.showToast(activity, Constant.DELECT_FAULT, Toast.LENGTH_SHORT);
				}
			} else if (statusCode != null && statusCode.isSuccess()) {
				CommonUtil.showToast(activity, Constant.FEEDBACK_SUCCESS, Toast.LENGTH_SHORT);
				// After a successful submit, the text and picture are cleared and the list reloads
				// from page 0 to show the new entry.
				feed_edit.setText("");
				setPic(null);
				processLogic();
			} else {
				CommonUtil.showToast(activity, Constant.FEEDBACK_FAULT, Toast.LENGTH_SHORT);
			}
		}
	}
}
