/*
 * Search screen: activity_search supplies a back control and a search_body container, the back
 * control finishes the activity, and processLogic adds a SearchFragment into search_body.
 */
package com.elranor.pad.activity;

import android.view.View;

import com.elranor.pad.R;
import com.elranor.pad.fragment.SearchFragment;

/**
 * 搜索界面：搜索头（返回、search_header_edit）加上SearchFragment
 */
public class SearchActivity extends BaseActivity {
	private View search_header_back;

	@Override
	protected Boolean isLoadHeaderTab() {
		return false;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_search);
	}

	@Override
	protected void findViewById() {
		search_header_back = this.findViewById(R.id.search_header_back);
	}

	@Override
	protected void setListener() {
		// Passing this means the base class implements View.OnClickListener; only
		// search_header_back is handled in onClickEvent.
		search_header_back.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {
		if (v.getId() == R.id.search_header_back) {
			finish();
		}
	}

	@Override
	protected void processLogic() {
		// Added in code after setContentView: SearchFragment looks search_header_edit up on this
		// activity while it creates its view.
		getSupportFragmentManager().beginTransaction().add(R.id.search_body, new SearchFragment()).commit();
	}
}
