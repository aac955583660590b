/*
 * Shows the subscription category screen inside MeActivity. The data comes from the activity's
 * FirstPageVo, and the screen's behaviour is handed to a SubscriptionLogic built over the inflated
 * view.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elranor.pad.R;
import com.elranor.pad.activity.MeActivity;
import com.elranor.pad.domain.FirstPageVo;
import com.elranor.pad.logic.SubscriptionLogic;
import com.elranor.pad.util.CommonUtil;

/**
 * 订阅类别
 */
public class SubscriptionFragment extends Fragment {

	/** 活动标签 */
	private MeActivity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CommonUtil.log(SubscriptionFragment.class, "SubscriptionFragment    onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subscription_update, container, false);
		//一级分类和用户订阅数据
		FirstPageVo vo = activity.getFirstPageVo();
		// With no FirstPageVo available, the inflated layout is returned without any subscription
		// logic attached.
		if(vo != null){
			/** 订阅页面 */
			new SubscriptionLogic(
					view,
					activity,
					vo.getMinUserSubCount(),
					vo.getMaxUserSubCount(),
					vo.getOneSortVos(),
					vo.getUserSubVo());
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a MeActivity, or a ClassCastException is thrown; the
		// reference is stored here because onCreateView, which runs later, reads it.
		this.activity = (MeActivity)activity;
		super.onAttach(activity);
	}
}
