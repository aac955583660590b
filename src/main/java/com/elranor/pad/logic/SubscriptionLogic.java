/*
 * Builds an editable, drag-sortable list of categories for a subscription screen. The user's
 * subscribed categories come first, in the order saved in preferences or sent by the server, and
 * the rest follow. Tapping a row toggles its subscription within the min/max bounds, dragging
 * reorders rows, and removing drops rows. The complete button gathers the subscribed items in
 * their current row order and compares them with the snapshot taken at construction. It then
 * either saves the order locally or sends it to the server through HomeOrderTask and saves it once
 * a result comes back. All three lists share the same OneSortVo objects, whose subStatus (1
 * subscribed, 0 not) is kept in step with the check marks.
 */
package com.elranor.pad.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.elranor.pad.R;
import com.elranor.pad.activity.HomeActivity;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.OneSortVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.domain.UserSubVo;
import com.elranor.pad.parser.SubscriptionParser;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.NetUtil;
import com.elranor.pad.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionLogic implements View.OnClickListener {

	private boolean isChange = false;
	private boolean isReorder = false;
	/**
	 * Moves the dragged item within the adapter and moves DragSortListView's check state with it,
	 * so the check marks stay on the same items; a drop onto its own position does nothing.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				OneSortVo item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
				my_drag_list.moveCheckState(from, to);
			}
		}
	};
	/**
	 * Only the adapter and the list's check state are updated here; oneSortVoUser is left as it
	 * is.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			OneSortVo item = adapter.getItem(which);
			adapter.remove(item);
			my_drag_list.removeCheckState(which);
		}
	};
	private SharedPreferences settings;
	/**
	 * Live set of subscribed items, changed by row taps and rebuilt in row order on complete.
	 */
	private ArrayList<OneSortVo> oneSortVoUser;
	/**
	 * Snapshot of the subscribed items in their order at construction, compared against on
	 * complete.
	 */
	private ArrayList<OneSortVo> oneSortVoTemp;
	/**
	 * Every row shown in the list: subscribed items first, then all others.
	 */
	private ArrayList<OneSortVo> oneSortShow;

	private MyAdapter adapter;

	private DragSortListView my_drag_list;
	private Activity activity;
	private Button subscription_cancel;

	private Button subscription_complete;
	private View pad_background;
	/** 用户订阅信息 */
	private UserSubVo userSubVo;
	/** 用户订阅最多条数、最少条数 */
	private int minUserSubCount = 2;
	/**
	 * These defaults are replaced by the constructor arguments.
	 */
	private int maxUserSubCount = 6;
	public interface SubscriptionCallBack {
		/** 订阅状态 编辑完成之后 改变 */
		public void changeBySubscription();
	}
	public SubscriptionLogic(View view, Activity activity,
			int minUserSubCount, int maxUserSubCount,
			List<OneSortVo> oneSortVos, UserSubVo userSubVo) {
		this.activity = activity;
		this.maxUserSubCount = maxUserSubCount;
		this.minUserSubCount = minUserSubCount;
		this.userSubVo = userSubVo;
		settings = activity.getSharedPreferences("ElranorAndroidUserPreferences_pad", Context.MODE_PRIVATE);

		subscription_cancel = (Button) view
				.findViewById(R.id.subscription_cancel);// 取消编辑
		subscription_complete = (Button) view
				.findViewById(R.id.subscription_complete);// 完成修改
		my_drag_list = (DragSortListView) view.findViewById(R.id.my_drag_list);// 订阅列表
		// Stored order, or the server's order when the stored one is empty or has an id the server
		// lacks.
		List<String> userSortIdList = getSort();
		ArrayList<OneSortVo> oneSortVosList = new ArrayList<OneSortVo>();
		// Works on a copy so the matching loop below can remove entries without changing the
		// caller's list.
		for (int i = 0; i < oneSortVos.size(); i++) {
			final OneSortVo elementAt = oneSortVos.get(i);
			oneSortVosList.add(elementAt);
		}
		ArrayList<OneSortVo> oneSortVoUser = new ArrayList<OneSortVo>();
		ArrayList<OneSortVo> oneSortShow = new ArrayList<OneSortVo>();
		ArrayList<OneSortVo> oneSortVoTemp = new ArrayList<OneSortVo>();
		if (oneSortVosList != null) {
			// For each stored id, in order, finds the first category with that id, adds it to all
			// three lists and removes it from the pool; im is decremented so j stays in range. For
			// example, ids "3","1" with categories [1,2,3] give show [3,1] so far and user [3,1].
			// Ids with no matching category are skipped.
			for (int i = 0, L = userSortIdList.size(), im = oneSortVosList
					.size(); i < L; i++) {
				for (int j = 0; j < im; j++) {
					OneSortVo temp = oneSortVosList.get(j);
					if (userSortIdList.get(i).equals(temp.getSortId())) {
						oneSortShow.add(temp);
						oneSortVoUser.add(temp);
						oneSortVoTemp.add(temp);
						oneSortVosList.remove(j);
						im--;
						break;
					}
				}
			}
		}
		this.oneSortVoUser = oneSortVoUser;
		this.oneSortVoTemp = oneSortVoTemp;
		// Appends the unsubscribed remainder, giving show [3,1,2] in the example.
		for (int i = 0, L = oneSortVosList.size(); i < L; i++) {
			final OneSortVo elementAt = oneSortVosList.get(i);
			oneSortShow.add(elementAt);
		}
		this.oneSortShow = oneSortShow;
		adapter = new MyAdapter();
		// Set before the adapter so the rows animate in on first layout.
		refreshAnimation(my_drag_list);
		my_drag_list.setAdapter(adapter);
		my_drag_list.setDropListener(onDrop);
		my_drag_list.setRemoveListener(onRemove);
		setListener();
	}
	/** 获取状态 编辑完成之后 改变 */
	public boolean isChange() {
		return isChange;
	}
	/** 获取状态 编辑完成之后 改变 */
	public boolean isReorder() {
		return isReorder;
	}
	private HomeOrderTask homeOrderTask;

	/**
	 * Each child fades from 0 to 1 and slides down from one own-height above over 120 ms; the 0.5
	 * delay staggers each child's start by 60 ms.
	 */
	public void refreshAnimation(ViewGroup view) {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(120);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(120);
		set.addAnimation(animation);
		// 指定图片从上边飞入效果
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		view.setLayoutAnimation(controller);
	}

	private List<String> getSort() {
		String sortIds = settings.getString("usersubsortIds", "");
		// Ids are stored joined with '-', the format written by storeUserSort.
		String[] sortIdsArr = sortIds.split("-");
		List<String> userSortIdList = new ArrayList<String>();
		for (String sortId : sortIdsArr) {
			userSortIdList.add(sortId);
		}
		if (userSortIdList.isEmpty()) {
			CommonUtil.log(HomeActivity.class, "oneSortIds" + "  is isEmpty");
			userSortIdList = userSubVo.getOneSortIds();// 服务器数据
		} else {
			List<String> oneSortIdsByServer = userSubVo.getOneSortIds();// 服务器数据
			// Stored "5-2" with server [2,5,7] keeps [5,2]; with server [2,7] the server list
			// replaces it.
			if (!oneSortIdsByServer.containsAll(userSortIdList)) {
				userSortIdList = userSubVo.getOneSortIds();// 服务器数据
			}
		}
		return userSortIdList;
	}
	/** 设置监听 */
	private void setListener() {
		subscription_complete.setOnClickListener(this);
		subscription_cancel.setOnClickListener(this);
	}
	/**
	 * Rebuilds the snapshot from the adapter's rows whose subStatus is 1, in row order.
	 */
	private void getOriginalSubscriptionList() {
		oneSortVoTemp.clear();
		int c = adapter.getCount();
		for (int i = 0; i < c; i++) {
			OneSortVo oneSortVo = adapter.getItem(i);
			if (oneSortVo.getSubStatus() == 1) {
				oneSortVoTemp.add(oneSortVo);
			}
		}
	}

	/**
	 * Adapter class.
	 */
	class MyAdapter extends ArrayAdapter<OneSortVo> {
		private LayoutInflater layoutInflater;
		public MyAdapter() {
			super(SubscriptionLogic.this.activity, R.layout.list_item_checkable,
					R.id.text, oneSortShow);
			layoutInflater = SubscriptionLogic.this.activity.getLayoutInflater();
		}
		/**
		 * @return The current list of items in the adapter.
		 */
		public ArrayList<OneSortVo> getList() {
			return oneSortShow;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.list_item_checkable, parent, false);
			}
			final CheckedTextView text = (CheckedTextView) view.findViewById(R.id.text);
			text.setText(oneSortShow.get(position).getSortName());
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.log(SubscriptionLogic.class, "minUserSubCount=" + minUserSubCount + "--" + maxUserSubCount);
					if (text.isChecked()) {
						// Unchecking is refused once the set is at the minimum. For example, with
						// min 2 and two subscribed, a tap shows a toast and nothing changes.
						if (oneSortVoUser.size() <= minUserSubCount) {
							CommonUtil.showToast(activity, "至少要订阅"
									+ minUserSubCount + "条！", Toast.LENGTH_SHORT);
						} else {
							oneSortShow.get(position).setSubStatus(0);
							oneSortVoUser.remove(oneSortShow.get(position));
							text.setChecked(false);
						}
					} else {
						// Checking is refused once the set has reached the maximum.
						if (oneSortVoUser.size() >= maxUserSubCount) {
							CommonUtil.showToast(activity, "最多只能订阅"
									+ maxUserSubCount + "条！", Toast.LENGTH_SHORT);
						} else {
							text.setChecked(true);
							oneSortShow.get(position).setSubStatus(1);
							oneSortVoUser.add(oneSortShow.get(position));
						}
					}
				}
			});
			// Sets subStatus and the check mark from membership in oneSortVoUser, so the set
			// decides the state rather than the recycled view.
			for (int i = 0, L = oneSortVoUser.size(); i < L; i++) {
				if (oneSortVoUser.contains(oneSortShow.get(position))) {
					oneSortShow.get(position).setSubStatus(1);
					text.setChecked(true);
				} else {
					oneSortShow.get(position).setSubStatus(0);
					text.setChecked(false);
				}
			}
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subscription_complete:
			ElranorApplication_Pad application_Pad = ElranorApplication_Pad.getInstance();
			ArrayList<OneSortVo> list = new ArrayList<OneSortVo>();
			// Copies the rows in their current, possibly dragged, order.
			for (int i = 0, L = adapter.getCount(); i < L; i++) {
				list.add(adapter.getItem(i));
			}
			// These are aliases, not copies: clearing oneSortNew also empties oneSortVoUser, so
			// both sizes are read before the clear.
			ArrayList<OneSortVo> oneSortNew = oneSortVoUser;
			ArrayList<OneSortVo> oneSortOld = oneSortVoTemp;
			int size = oneSortNew.size();
			int size2 = oneSortOld.size();
			oneSortNew.clear();
			if (list != null) {
				int i = 0, L = list.size();
				for (; i < L; i++) {
					// Refills the subscribed set in row order, using subStatus.
					if (list.get(i).getSubStatus() == 1) {
						oneSortNew.add(list.get(i));
					}
				}
			}
			CommonUtil.log(SubscriptionLogic.class, "订阅提交节目记录" + oneSortNew);
			// 判断订阅的节目是否有变化
			if (size2 == size) {
				for (int i = 0; i < size2; i++) {
					if (!oneSortOld.get(i).getSortId().equals(oneSortNew.get(i).getSortId())) {
						// 排序改变
						this.isChange = true;
						 application_Pad.setUpdateHomeByS(true);
						break;
					}
				}
				CommonUtil.log(SubscriptionLogic.class, "节目是否更改=" + isChange);
				// 节目未增减时，判断是否只移动了位置
				if (isChange) {
					if (oneSortOld.containsAll(oneSortNew)) {
						// 排序改变
						this.isReorder = true;
						 application_Pad.setUpdateHome(true);// 首页普通节目fragment更新
					}
				}
				CommonUtil.log(SubscriptionLogic.class, "节目顺序更改=" + isReorder);
			} else {
				// 数量改变
				this.isChange = true;
				 application_Pad.setUpdateHomeByS(true);
			}
			// If nothing changed, or only the order changed, the order is saved locally; any
			// change of membership goes to the server first.
			if (!isChange || isReorder) {
				CommonUtil.showToast(activity, "订阅成功", Toast.LENGTH_SHORT);
				storeUserSort();
			} else{
			// 服务器提交
			RequestVo requestVo = new RequestVo();
			requestVo.context = activity;
			String urlRequest = "/UserSub/mod";
			// Repeats sortIds once per item, e.g. ids 3 and 1 give
			// "/UserSub/mod?userSystemId=<id>&sortIds=3&sortIds=1".
			urlRequest += "?userSystemId=" + settings.getString("systemId", "");
			oneSortNew = this.oneSortVoUser;
			for (int i = 0, L = oneSortNew.size(); i < L; i++) {
				urlRequest += "&sortIds=" + oneSortNew.get(i).getSortId();
			}
			requestVo.requestUrl = urlRequest;
			requestVo.jsonParser = new SubscriptionParser(activity, new Handler());
			homeOrderTask = new HomeOrderTask();
			homeOrderTask.execute(requestVo);// 提交服务器修改
			}
			break;
		default:
			break;
		}
	}

	class HomeOrderTask extends AsyncTask<RequestVo, Integer, Object> {
		private CustomProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			pDialog = CommonUtil.showProgressDialog(activity, "数据加载中...");
			// Closing the dialog cancels the request; the dismiss in onPostExecute also runs this
			// listener on the finished task.
			pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					homeOrderTask.cancel(true);
				}
			});
			pDialog.show();
		}
		@Override
		protected Object doInBackground(RequestVo... params) {
			if (NetUtil.hasNetwork(activity)) {
				// Returns null without network, which onPostExecute reports as failure.
				return NetUtil.get(params[0]);
			} else {
				return null;
			}
		}
		@Override
		protected void onPostExecute(Object result) {
			pDialog.dismiss();
			if (result == null) {
				CommonUtil.showToast(activity, "订阅失败", Toast.LENGTH_SHORT);
			} else {
				// Any non-null result counts as success: its text is shown and the order is saved.
				CommonUtil.showToast(activity, result.toString(), Toast.LENGTH_SHORT);
				storeUserSort();
			}
		}
	}

	/**
	 * Joins the ids of items with subStatus 1 using '-', e.g. [3,1] gives "3-1", the string
	 * getSort splits on the next construction; commit writes synchronously.
	 */
	private void storeUserSort() {
		ArrayList<OneSortVo> oneSortNew;
		String sortIds = "";
		oneSortNew = this.oneSortVoUser;
		for (int i = 0, L = oneSortNew.size(); i < L; i++) {
			CommonUtil.log(SubscriptionLogic.class, "订阅节目状态："
					+ oneSortNew.get(i).getSubStatus());
			if (oneSortNew.get(i).getSubStatus() == 1) {
				if ("".equals(sortIds)) {
					sortIds += oneSortNew.get(i).getSortId();
				} else {
					sortIds += "-" + oneSortNew.get(i).getSortId();
				}
			}
		}
		// 存储订阅
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("usersubsortIds", sortIds);
		editor.commit();
		CommonUtil.log(SubscriptionLogic.class, "订阅节目存储列表："
				+ sortIds);
	}
}
