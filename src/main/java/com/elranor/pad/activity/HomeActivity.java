/*
 * Runs the tablet home screen. A horizontal strip of eight entries drives the right pane: home,
 * the first five categories from the application, "更多" (a popup grid of the remaining categories)
 * and ranking. The right pane holds the main, page and ranking fragments and switches between them
 * with hide and show. currentId, onesortId, positionForBottom and positionForMore carry the
 * selection between taps. The me button opens MeActivity, and a RESULT_OK coming back from it logs
 * out. A background task caches hot search keywords in preferences.
 */
package com.elranor.pad.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elranor.pad.R;
import com.elranor.pad.adapter.MeAdapter;
import com.elranor.pad.adapter.OnesortForMainBottomAdapter;
import com.elranor.pad.adapter.RankingHeadAdapter;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.FirstPageVo;
import com.elranor.pad.domain.Keyword;
import com.elranor.pad.domain.OneSortVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.fragment.AboutFragment;
import com.elranor.pad.fragment.AccountFragment;
import com.elranor.pad.fragment.CollectionFragment;
import com.elranor.pad.fragment.DownLoadFragment;
import com.elranor.pad.fragment.DownloadedFragment;
import com.elranor.pad.fragment.DownloadingFragment;
import com.elranor.pad.fragment.MainFragment;
import com.elranor.pad.fragment.OrderFragment;
import com.elranor.pad.fragment.PageFragment;
import com.elranor.pad.fragment.RankingFragment;
import com.elranor.pad.fragment.SearchFragment;
import com.elranor.pad.fragment.SubscriptionFragment;
import com.elranor.pad.parser.KeywordParser;
import com.elranor.pad.util.AnimationUtil;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;
import com.elranor.pad.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends BaseActivity {
	private ImageView search_button;
	private ImageView me_button;
	private PopupWindow pop;
	private TextView main_top_text;
	private TextView bottom_0;
	private TextView bottom_1;
	private TextView bottom_2;
	private TextView bottom_3;
	private TextView bottom_4;
	private TextView bottom_5;
	private TextView bottom_6;
	private TextView bottom_7;
	private View main_layout;
	private View me_layout;
	private View me_header_back;
	private PageFragment pageFragment;
	private OrderFragment orderFragment;
	private CollectionFragment collectionFragment;
	private SearchFragment searchFragment;
	private AccountFragment accountFragment;
	private AboutFragment aboutFragment;
	private SubscriptionFragment subscriptionFragment;
	private DownloadingFragment downloadingFragment;
	private DownloadedFragment downloadedFragment;
	private DownLoadFragment downLoadFragment;
	private Fragment lastFragment;
	private RankingFragment rankingFragment;
	private MainFragment mainFragment;
	private ListView me_list;
	private MeAdapter meAdapter;
	private ArrayList<String> meList = new ArrayList<String>();
	private FirstPageVo firstPageVo;
	private FragmentManager mFragmentManager;
	/**
	 * Sort id of the last strip entry acted on. Repeat taps on the same entry are ignored, except
	 * for "更多", which can always reopen its popup.
	 */
	private String currentId = "";
	/**
	 * Sort id whose data is loaded in pageFragment, so showing the same category again does not
	 * reload it.
	 */
	private String onesortId = "";
	private ArrayList<OneSortVo> oneSortVos;
	private ArrayList<OneSortVo> oneSortVosForMain;
	/**
	 * Index, within the popup list, of the category picked from "更多". It is -1 when the selection
	 * came from the strip, and it is handed to RankingHeadAdapter for highlighting.
	 */
	private int positionForMore = -1;
	private HorizontalListView onesort_classcify;
	private OnesortForMainBottomAdapter adapterForMain;
	/**
	 * Last tapped strip position, restored as the highlight when goMain(true) returns from the me
	 * pane.
	 */
	private int positionForBottom = 0;
	private boolean isFirstToMe = true;
	/**
	 * What codes for handler. FIRSTTOME fills me_body with the account fragment, and TOMAIN fades
	 * main_layout back in.
	 */
	private static final int FIRSTTOME = 1;
	private static final int TOMAIN = 2;
	/**
	 * Selected row of the me list. It starts at 0, the account row.
	 */
	private int positionForMe = 0;

	@Override
	protected void loadViewLayout() {
		CommonUtil.log(HomeActivity.class, "HomeActivity    loadViewLayout");
		setContentView(R.layout.main_activity);
	}

	public void setFirstPageVo(FirstPageVo firstPageVo) {
		this.firstPageVo = firstPageVo;
	}

	/**
	 * 寻找控件
	 */
	@Override
	protected void findViewById() {
		search_button = (ImageView) findViewById(R.id.search_button);
		me_button = (ImageView) findViewById(R.id.me_button);
		main_top_text = (TextView) findViewById(R.id.main_top_text);
		bottom_1 = (TextView) findViewById(R.id.bottom_1);
		bottom_2 = (TextView) findViewById(R.id.bottom_2);
		bottom_3 = (TextView) findViewById(R.id.bottom_3);
		bottom_4 = (TextView) findViewById(R.id.bottom_4);
		bottom_5 = (TextView) findViewById(R.id.bottom_5);
		bottom_6 = (TextView) findViewById(R.id.bottom_6);
		bottom_7 = (TextView) findViewById(R.id.bottom_7);
		bottom_0 = (TextView) findViewById(R.id.bottom_0);
		// Used as the anchor for the "更多" popup.
		main_pad_bottom = findViewById(R.id.main_pad_bottom);
		main_layout = findViewById(R.id.main_layout);
		me_header_back = findViewById(R.id.me_header_back);
		onesort_classcify = (HorizontalListView) findViewById(R.id.onesort_classcify);
		// Only creates the instances. processLogic adds them to the fragment manager later, once
		// setListener has run.
		initFragment();
	}

	/**
	 * 初始化设置
	 */
	private void initMe() {
		meList.add("账号");
		meList.add("推送");
		meList.add("收藏");
		meList.add("下载");
		meList.add("订阅");
		meList.add("关于");
		orderFragment = new OrderFragment();
		collectionFragment = new CollectionFragment();
		accountFragment = new AccountFragment();
		aboutFragment = new AboutFragment();
		subscriptionFragment = new SubscriptionFragment();
		downloadedFragment = new DownloadedFragment();
		downloadingFragment = new DownloadingFragment();
		me_layout = findViewById(R.id.me_layout);
		me_list = (ListView) findViewById(R.id.me_list);
		meAdapter = new MeAdapter(this, meList, positionForMe);
		me_list.setAdapter(meAdapter);
		me_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a change of row does any work. lastFragment records what now fills me_body,
				// so goMain can remove it.
				if (positionForMe != position) {
					positionForMe = position;
					meAdapter.setSelected(position);
					FragmentTransaction beginTransaction = mFragmentManager
							.beginTransaction();
					switch (position) {
					case 0:
						lastFragment = accountFragment;
						beginTransaction.replace(R.id.me_body, accountFragment);
						break;
					case 1:
						lastFragment = orderFragment;
						beginTransaction.replace(R.id.me_body, orderFragment);
						break;
					case 2:
						lastFragment = collectionFragment;
						beginTransaction.replace(R.id.me_body,
								collectionFragment);
						break;
					case 3:
						lastFragment = downLoadFragment;
						beginTransaction.replace(R.id.me_body, downLoadFragment);
						break;
					case 4:
						lastFragment = subscriptionFragment;
						beginTransaction.replace(R.id.me_body,
								subscriptionFragment);
						break;
					case 5:
						lastFragment = aboutFragment;
						beginTransaction.replace(R.id.me_body, aboutFragment);
						break;
					}
					beginTransaction.commit();
				}

			}
		});
	}

	private void initFragment() {
		pageFragment = new PageFragment();
		mainFragment = new MainFragment();
		rankingFragment = new RankingFragment();
	}

	/**
	 * 设置相应
	 */
	@Override
	protected void setListener() {
		me_header_back.setOnClickListener(this);
		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.log(HomeActivity.class, "screen_button  onclick");
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SearchActivity.class);
				startActivity(intent);
			}
		});
		me_button.setOnClickListener(this);
		bottom_7.setOnClickListener(this);
		bottom_6.setOnClickListener(this);
		bottom_5.setOnClickListener(this);
		bottom_4.setOnClickListener(this);
		bottom_3.setOnClickListener(this);
		bottom_2.setOnClickListener(this);
		bottom_1.setOnClickListener(this);
		bottom_0.setOnClickListener(this);
		onesort_classcify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Recorded even for ignored repeat taps, so going back restores the most recent
				// strip position.
				positionForBottom = position;
				if (!currentId.equals(oneSortVosForMain.get(position)
						.getSortId())
						|| "更多".equals(currentId)) {
					currentId = oneSortVosForMain.get(position).getSortId();
					// "更多" only opens the popup. It keeps the highlight, layout and the page's filter
					// bar as they are.
					if (!"更多".equals(currentId)) {
						// Clears the popup highlight, because the selection now comes from the
						// strip itself.
						positionForMore = -1;
						adapterForMain.setSelected(position);
						adapterForMain.notifyDataSetChanged();
						goMain(false);
						// Categories of Constant.DANG_JIANG_TYPE get hintSelect on the page
						// fragment, and all others get showSelect.
						if (Constant.DANG_JIANG_TYPE == oneSortVosForMain.get(position)
								.getType()) {
							pageFragment.hintSelect();
						} else {
							pageFragment.showSelect();
						}
					}
					FragmentTransaction beginTransaction = mFragmentManager
							.beginTransaction();
					// Position mapping: 0 is home, 6 opens the popup, 7 is ranking, and 1 to 5 map
					// to oneSortVos.get(position - 1). For example, position 3 loads
					// oneSortVos.get(2).
					if (position == 0) {
						showHome();
						main_top_text.setText("首页");
					} else if (position == 6) {
						oneSortMoreClick(beginTransaction);
					} else if (position == 7) {
						main_top_text.setText("排行");
						beginTransaction.hide(mainFragment);
						beginTransaction.hide(pageFragment);
						beginTransaction.show(rankingFragment);
						beginTransaction.commit();
						// Ranking data is requested again every time the ranking entry is chosen.
						rankingFragment.LoadData();
					} else {
						OneSortVo oneSortVo = oneSortVos.get(position - 1);
						onesortOnClick(oneSortVo, beginTransaction);
					}
				}

			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	protected void onClickEvent(View view) {
		// Request code 0 links this launch to the logout handling in onActivityResult.
		switch (view.getId()) {
		case R.id.me_button:
			Intent intent = new Intent(getApplicationContext(), MeActivity.class);
			intent.putExtra("firstPageVo", firstPageVo);
			startActivityForResult(intent, 0);
			break;
		case R.id.me_header_back:// 返回
			goMain(true);
			break;
		}
	}

	/**
	 * 注销 重新登录
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				logout();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void logout() {
		// Blanks the stored credentials and the keyword cache and resets chargeType to 0. The
		// changes are written synchronously before LoginActivity starts, and finish() removes this
		// screen so it cannot be returned to.
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("systemId", "");
		edit.putString("search_keyword", "");
		edit.putString("userId", "");
		edit.putString("password", "");
		edit.putString("groupCode", "");
		edit.putInt("chargeType", 0);
		edit.commit();
		Intent loginIntent = new Intent(getApplicationContext(),
				LoginActivity.class);
		startActivity(loginIntent);
		finish();
	}

	/**
	 * 返回主界面
	 */
	private void goMain(boolean isback) {
		// When coming back (isback true), the strip highlight is restored to positionForBottom. If
		// main_layout is hidden, the fragment in me_body is removed and TOMAIN is posted 50 later
		// to fade main_layout back in. If main_layout is already visible, only the highlight
		// changes.
		if (isback) {
			adapterForMain.setSelected(positionForBottom);
			adapterForMain.notifyDataSetChanged();
		}
		if (main_layout.getVisibility() != View.VISIBLE) {
			FragmentTransaction beginTransaction = mFragmentManager
					.beginTransaction();
			if (lastFragment != null) {
				beginTransaction.remove(lastFragment);
			}
			beginTransaction.commit();
			handler.sendEmptyMessageDelayed(TOMAIN, 50);
		}
	}

	/**
	 * 处理更多菜单
	 */
	private void oneSortMoreClick(final FragmentTransaction beginTransaction) {
		if (pop != null) {
			pop.update();
		}
		int size = oneSortVos.size();
		final ArrayList<OneSortVo> list = new ArrayList<OneSortVo>();
		// The first five categories are already on the strip, so the popup lists only index 5
		// onward.
		for (int i = 5; i < size; i++) {
			OneSortVo oneSortVo = oneSortVos.get(i);
			list.add(oneSortVo);
		}
		size = list.size();
		float density = ElranorApplication_Pad.getInstance().getDensity();
		int popHeight = 0;
		// Rows are size / 5 rounded up, each 70 density-scaled units high. For example, 7 extra
		// categories at density 1.5 give 2 rows and 70 × 1.5 × 2 = 210 px. An empty list gives
		// height 0.
		if (size % 5 == 0) {
			popHeight = (int) (70 * density * (size / 5));
		} else {
			popHeight = (int) (70 * density * (size / 5 + 1));
		}
		GridView gridView = new GridView(HomeActivity.this);
		gridView.setCacheColorHint(0);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setNumColumns(5);
		// A third of the screen wide and focusable, so the popup takes input focus while open.
		pop = new PopupWindow(gridView, width / 3, popHeight, true);
		pop.setBackgroundDrawable(new ColorDrawable(0xee343434));
		// Shifted right by half the screen width and moved up by its own height plus 80 scaled
		// units so it sits above the strip. For example, popHeight 210 at density 1.5 gives a y
		// offset of -330.
		pop.showAsDropDown(
				main_pad_bottom,
				1 * width / 2,
				-(popHeight + (int) (80 * density)));
		final RankingHeadAdapter adapter_head = new RankingHeadAdapter(
				HomeActivity.this, list, positionForMore);
		gridView.setAdapter(adapter_head);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking from the popup keeps the strip highlight on "更多" (position 6), loads the
				// chosen category through onesortOnClick and closes the popup.
				positionForMore = position;
				adapter_head.notifyDataSetChanged();
				goMain(false);
				OneSortVo oneSortVo = list.get(position);
				int type = oneSortVo.getType();
				if (Constant.DANG_JIANG_TYPE == type) {
					pageFragment.hintSelect();
				} else {
					pageFragment.showSelect();
				}
				adapterForMain.setSelected(6);
				adapterForMain.notifyDataSetChanged();
				onesortOnClick(oneSortVo, beginTransaction);
				pop.dismiss();
			}
		});
	}

	/**
	 * 处理业务逻辑
	 */
	@Override
	protected void processLogic() {
		CommonUtil.log(HomeActivity.class, "HomeActivity    processLogic");
		// Starts the keyword fetch before the fragments are set up. Ranking and page are added to
		// the right pane now, and main is added lazily by showHome.
		new LoadKeywordTask(HomeActivity.this).execute();
		mFragmentManager = this.getSupportFragmentManager();
		FragmentTransaction beginTransaction = mFragmentManager
				.beginTransaction();
		beginTransaction.add(R.id.main_pad_right, rankingFragment);
		beginTransaction.add(R.id.main_pad_right, pageFragment);
		beginTransaction.commit();
		oneSortVos = ElranorApplication_Pad.getInstance().getOneSortVos();
		oneSortVosForMain = new ArrayList<OneSortVo>();
		// Builds eight strip entries. i = 1 to 5 take oneSortVos.get(0) to get(4), so at least
		// five categories are needed. Home, "更多" and ranking are placeholders whose ids equal
		// their labels, which lets currentId be compared with "更多".
		for (int i = 0; i < 8; i++) {
			if (i == 0) {
				OneSortVo vo = new OneSortVo("首页", "首页", 1, 1,
						null, 1);
				oneSortVosForMain.add(vo);
			} else if (i == 6) {
				OneSortVo vo = new OneSortVo("更多", "更多", 1, 1,
						null, 1);
				oneSortVosForMain.add(vo);
			} else if (i == 7) {
				OneSortVo vo = new OneSortVo("排行", "排行", 1, 1,
						null, 1);
				oneSortVosForMain.add(vo);
			} else {
				OneSortVo vo = oneSortVos.get(i - 1);
				oneSortVosForMain.add(vo);
			}
		}
		adapterForMain = new OnesortForMainBottomAdapter(
				HomeActivity.this, oneSortVosForMain, 0);
		onesort_classcify.setAdapter(adapterForMain);
		// Labels bottom_1 to bottom_5 with the first five category names. The other bottom views
		// keep their layout text.
		for (int i = 0; i < 5; i++) {
			OneSortVo oneSortVo = oneSortVos.get(i);
			switch (i) {
			case 0:
				bottom_1.setText(oneSortVo.getSortName());
				break;
			case 1:
				bottom_2.setText(oneSortVo.getSortName());
				break;
			case 2:
				bottom_3.setText(oneSortVo.getSortName());
				break;
			case 3:
				bottom_4.setText(oneSortVo.getSortName());
				break;
			case 4:
				bottom_5.setText(oneSortVo.getSortName());
				break;
			}
		}
		showHome();
	}

	/**
	 * 加载分类页面
	 */
	public void onesortOnClick(OneSortVo oneSortVo,
			FragmentTransaction beginTransaction) {
		// Ignores the transaction passed in and commits its own, so a caller's uncommitted
		// transaction has no effect here.
		main_top_text.setText(oneSortVo.getSortName());
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.hide(mainFragment);
		transaction.show(pageFragment);
		transaction.hide(rankingFragment);
		transaction.commit();
		if (!onesortId.equals(oneSortVo.getSortId())) {
			onesortId = oneSortVo.getSortId();
			pageFragment.LoadPageData(oneSortVo);
		}
	}

	private void showHome() {
		FragmentTransaction beginTransaction = mFragmentManager
				.beginTransaction();
		beginTransaction.hide(pageFragment);
		beginTransaction.hide(rankingFragment);
		// A fragment can be added only once, since adding it again throws. The first call adds
		// mainFragment, and later calls just show it.
		if (mainFragment.isAdded()) {
			beginTransaction.show(mainFragment);
		} else {
			beginTransaction.add(R.id.main_pad_right, mainFragment);
		}
		beginTransaction.commit();
	}

	@Override
	protected Boolean isLoadHeaderTab() {
		return true;
	}

	private View main_pad_bottom;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is consumed. A dialog is shown instead of finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 手机键盘返回键
			CommonUtil.showInfoDialogApp(HomeActivity.this);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Created on the UI thread, so the delayed fade and fragment swaps run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOMAIN:
				AnimationUtil.alphaIn(main_layout, me_layout, 100);
				break;
			case FIRSTTOME:
				FragmentTransaction beginTransaction = mFragmentManager
						.beginTransaction();
				beginTransaction.replace(R.id.me_body, accountFragment);
				beginTransaction.commit();
				break;
			}
		};
	};

	private void removeFragment(FragmentTransaction beginTransaction) {
		if (collectionFragment != null) {
			beginTransaction.remove(collectionFragment);
			beginTransaction.commit();
			collectionFragment = null;
		}
		if (orderFragment != null) {
			beginTransaction.remove(orderFragment);
			beginTransaction.commit();
			orderFragment = null;
		}
		if (searchFragment != null) {
			beginTransaction.remove(searchFragment);
			beginTransaction.commit();
			searchFragment = null;
		}
	}

	/**
	 * 加载搜索关键词
	 */
	class LoadKeywordTask extends AsyncTask<Void, Void, List<Keyword>> {
		private Context context;

		public LoadKeywordTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected List<Keyword> doInBackground(Void... arg0) {
			// Stays null when offline or when the request throws. onPostExecute treats null as
			// failure.
			List<Keyword> listKeyword = null;
			try {
				if (NetUtil.hasNetwork(context)) {
					RequestVo reqVo = new RequestVo();
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					// An unset groupCode is sent as an empty string.
					paramsMap.put("groupCode", settings.getString("groupCode", ""));
					reqVo.context = this.context;
					reqVo.requestUrl = "/HotSearch/findHotSearchs";
					reqVo.jsonParser = new KeywordParser();
					reqVo.requestDataMap = paramsMap;
					listKeyword = (List<Keyword>) NetUtil
							.post(reqVo, 15000);
				}
			} catch (Exception e) {
			}
			return listKeyword;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<Keyword> result) {
			if (result != null) {
				// Keywords are joined with a trailing "~". For example, "a" and "b" give "a~b~",
				// and an empty list stores "".
				StringBuffer sb = new StringBuffer();
				int size = result.size();
				for (int i = 0; i < size; i++) {
					sb.append(result.get(i).getKeyword());
					sb.append("~");
				}
				SharedPreferences.Editor edit = settings.edit();
				edit.putString("search_keyword", sb.toString());
				edit.commit();
			} else {
				// 有网络时提示请求失败
				if (NetUtil.hasNetwork(context)) {
					CommonUtil.showToast(context, "请求超时，请重试！", Toast.LENGTH_SHORT);
				}
			}
			super.onPostExecute(result);
		}
	}
}
