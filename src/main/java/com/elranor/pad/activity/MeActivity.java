/*
 * Shows the personal screen: a list of eight section titles beside a me_body container holding the
 * fragment for the chosen section. processLogic reads the firstPageVo extra, then initMe builds
 * the list and every fragment once before the account fragment is shown. Each tap replaces the
 * body with the matching fragment and remembers it in lastFragment. backEvent removes that
 * fragment when the screen is left by the header back view or the back key.
 */
package com.elranor.pad.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elranor.pad.R;
import com.elranor.pad.adapter.MeAdapter;
import com.elranor.pad.domain.FirstPageVo;
import com.elranor.pad.fragment.AboutFragment;
import com.elranor.pad.fragment.AccountFragment;
import com.elranor.pad.fragment.CollectionFragment;
import com.elranor.pad.fragment.DownLoadFragment;
import com.elranor.pad.fragment.DownloadedFragment;
import com.elranor.pad.fragment.DownloadingFragment;
import com.elranor.pad.fragment.FeedFragment;
import com.elranor.pad.fragment.OrderFragment;
import com.elranor.pad.fragment.SubscriptionFragment;
import com.elranor.pad.fragment.UpLoadOfVideoFragment;

import java.util.ArrayList;

/**
 * 
 * @Description:我个人信息界面
 */
public class MeActivity extends BaseActivity {
	/**
	 * Labels are added in initMe, and their order must match the case numbers in the item click
	 * switch; for example, index 1 is the order section.
	 */
	private ArrayList<String> meList = new ArrayList<String>() ;//个人信息列表
	/**
	 * Index of the selected row; it starts at 0 to match the account fragment shown first, and
	 * lets a tap on the current row be ignored.
	 */
	private int positionForMe = 0;
	

	private ListView	me_list ;
	private MeAdapter meAdapter ;
	private View  me_header_back ;  
	private View me_layout;
	private FirstPageVo firstPageVo;

	private AccountFragment accountFragment;
	private CollectionFragment collectionFragment;
	private AboutFragment aboutFragment;
	private OrderFragment orderFragment;
	private FragmentManager mFragmentManager;
	
	private DownLoadFragment downLoadFragment;
	private DownloadingFragment downloadingFragment;
	private DownloadedFragment downloadedFragment;
	private FeedFragment feedbackFragment;
	private UpLoadOfVideoFragment upLoadOfVideoFragment;//视频上传模块
	private SubscriptionFragment subscriptionFragment;
	/**
	 * Stays null until the user taps a row, so the account fragment shown at start is never
	 * removed by backEvent.
	 */
	private Fragment lastFragment;
	
	@Override
	protected Boolean isLoadHeaderTab() {
		return false;//不需要显示tab
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_me) ;
		// initMe hands this manager to DownLoadFragment and processLogic begins its transaction on
		// it, so it must be set before either runs.
		mFragmentManager = getSupportFragmentManager();

	}

	@Override
	protected void findViewById() {
		me_header_back = this.findViewById(R.id.me_header_back) ;
	}

	@Override
	protected void setListener() {
		me_header_back.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.me_header_back:
			// backEvent runs before finish, so the current fragment is removed as the activity
			// closes.
			backEvent();
			this.finish() ;
			break;

		default:
			break;
		}
	}

	/**
	 * Closes the screen with RESULT_OK, which the starting activity receives when it started this
	 * one for a result.
	 */
	public void logout() {
		setResult(RESULT_OK) ;
		this.finish() ;
	}
	@Override
	protected void processLogic() {
		Intent intent = this.getIntent() ;
		// May be null when the extra is absent; it is only stored and handed out through
		// getFirstPageVo.
		firstPageVo = (FirstPageVo)intent.getSerializableExtra("firstPageVo") ;//个人信息
		
		// initMe must run first, because it creates the accountFragment used by the replace below.
		initMe() ;//初始化点击属性
		/** 设置一个列表项,默认为我的资料 */
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.me_body, accountFragment);
		transaction.commit();
	}
	
	public FirstPageVo getFirstPageVo() {
		return firstPageVo;
	}
	
	
	private void initMe() {
		meList.add("账号") ;
		meList.add("订单") ;
		meList.add("收藏") ;
		meList.add("下载") ;
		meList.add("反馈") ;
		meList.add("视频上传") ;
		meList.add("订阅") ;
		meList.add("关于") ;
		
		orderFragment = new OrderFragment();
		collectionFragment = new CollectionFragment();
		accountFragment = new AccountFragment();
		aboutFragment = new AboutFragment();
		
		subscriptionFragment = new SubscriptionFragment();
		feedbackFragment = new FeedFragment();
		
		upLoadOfVideoFragment = new UpLoadOfVideoFragment();
		downloadedFragment = new DownloadedFragment();
		downloadingFragment = new DownloadingFragment();
		// DownLoadFragment receives the manager and both download sub-fragments, so those two are
		// created just before it.
		downLoadFragment = new DownLoadFragment(mFragmentManager,downloadedFragment,downloadingFragment);
		
		me_layout = this.findViewById(R.id.me_layout);
		
		me_list = (ListView) this.findViewById(R.id.me_list);
		meAdapter = new MeAdapter(this, meList,positionForMe);
		me_list.setAdapter(meAdapter);
		me_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// A tap on the already selected row does nothing. For example, tapping row 3 from
				// row 0 sets positionForMe to 3, highlights that row and puts downLoadFragment
				// into me_body.
				if(positionForMe!=position){//列表项设置的条件
					positionForMe=position;
					meAdapter.setSelected(position);

					FragmentTransaction transaction = mFragmentManager.beginTransaction();
					switch (position) {
					case 0://账号
						lastFragment = accountFragment ;
						transaction.replace(R.id.me_body, accountFragment);
						break;
					case 1://订单（交易记录）
						lastFragment = orderFragment ;
						transaction.replace(R.id.me_body, orderFragment);
						break;
					case 2://收藏夹 （视频asset）
						lastFragment = collectionFragment ;
						transaction.replace(R.id.me_body, collectionFragment);
						break;
					case 3://下载
						lastFragment = downLoadFragment ;
						transaction.replace(R.id.me_body, downLoadFragment);
						break;
					case 4://反馈
						lastFragment = feedbackFragment ;
						transaction.replace(R.id.me_body, feedbackFragment);
						break;
					case 5://视频上传
						lastFragment = upLoadOfVideoFragment ;//视频上传模块fragment
						transaction.replace(R.id.me_body, upLoadOfVideoFragment);
						break;
					case 6://订阅模块
						lastFragment = subscriptionFragment ;//订阅模块fragment
						transaction.replace(R.id.me_body, subscriptionFragment);
						break;
					case 7://关于
						lastFragment = aboutFragment ;
						transaction.replace(R.id.me_body, aboutFragment);
						break;
					}
					transaction.commit();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy() ;
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)   {
		if ( keyCode ==KeyEvent.KEYCODE_BACK) {
			backEvent();
	    }  
	    return super.onKeyDown(keyCode, event);
	}
	private void backEvent(){
		if (lastFragment!=null) {//退出清除，最后保留的信息
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				transaction.remove(lastFragment);
				// commitAllowingStateLoss is used because this runs while the activity is closing,
				// possibly after its state was saved, when a plain commit would throw.
				transaction.commitAllowingStateLoss();
		}
	}
}
