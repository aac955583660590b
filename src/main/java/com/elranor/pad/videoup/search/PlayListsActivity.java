/*
 * Lists the device's external-storage videos from the media store, newest modified first, with
 * title and file path per row. The cursor opened in onCreate backs the adapter for the activity's
 * life. It is read again on click to build the result and closed in onDestroy.
 */
package com.elranor.pad.videoup.search;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.elranor.pad.util.CommonUtil;

/**
 * 本地视频列表，选中后返回uploadfilepath、uploadimageid（媒体库id）和uploadname
 */
public class PlayListsActivity extends ListActivity {
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA },
				null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		// A missing or empty result only raises a toast; the adapter is still set, and with a null
		// cursor the list stays empty.
		if (cursor == null || cursor.getCount() == 0) {
			CommonUtil.showToast(this, "没有找到本地视频", Toast.LENGTH_SHORT);
		}
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		cursor.moveToPosition(position);
		Intent intent = new Intent();
		// Indices follow the projection order above: 0 is _ID, 1 is TITLE, 2 is DATA.
		intent.putExtra("uploadfilepath", cursor.getString(2));
		intent.putExtra("uploadimageid", cursor.getInt(0));
		intent.putExtra("uploadname", cursor.getString(1));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}
}
