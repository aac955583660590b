/*
 * Shows a fixed page by inflating a single layout, and logs each lifecycle callback it overrides
 * through CommonUtil.log before handing it on to the framework.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elranor.pad.R;
import com.elranor.pad.util.CommonUtil;

/** 关于我们的类   */
public class AboutFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CommonUtil.log(AboutFragment.class,"AboutFragment    onCreate");
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		CommonUtil.log(AboutFragment.class,"AboutFragment    onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CommonUtil.log(AboutFragment.class,"AboutFragment    onCreateView");
		// The view is inflated with attachToRoot false because the fragment manager adds the
		// returned view to the container itself; attaching it here as well would give it a parent
		// twice.
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		CommonUtil.log(AboutFragment.class,"AboutFragment    onAttach");
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		CommonUtil.log(AboutFragment.class,"AboutFragment    onResume");
		super.onResume();
	}
}
