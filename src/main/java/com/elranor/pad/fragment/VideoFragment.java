/*
 * Plays either a detail's stream or a local file in a VideoView, remembering a request that
 * arrives before the view exists and replaying it in onCreateView. Three static fields are shared
 * with other screens: isPrepare turns true once the player is prepared, isBig tracks full screen,
 * and mGestureDetector handles double taps. A double tap either enlarges the player through
 * DetailActivity or, unless DetailActivity.isLocation is set, shrinks it, and a touch ending with
 * ACTION_UP shows the media controls. The host activity must be a DetailActivity.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.elranor.pad.R;
import com.elranor.pad.activity.DetailActivity;
import com.elranor.pad.domain.MovieDetailVo;

/**
 * 详情页的播放器。DetailActivity forwards its touches here once the video is prepared: a double
 * tap switches full screen, a tap shows the play controls.
 */
public class VideoFragment extends Fragment {
	/** 视频已准备好 */
	public static boolean isPrepare;
	/** 是否全屏 */
	public static boolean isBig;
	/** 手势，由DetailActivity传入触摸事件 */
	public static GestureDetector mGestureDetector;

	private DetailActivity activity;
	private VideoView video_view;
	private TextView video_name_text;
	private MediaController mediaController;
	// 视图创建前收到的播放请求
	private String name;
	private String path;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if this fragment is attached to any other activity.
		this.activity = (DetailActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video, container, false);
		video_view = (VideoView) view.findViewById(R.id.video_view);
		video_name_text = (TextView) view.findViewById(R.id.video_name_text);
		// Clicks on the back image go to the host activity as its OnClickListener.
		view.findViewById(R.id.back_logo_img).setOnClickListener(activity);
		mediaController = new MediaController(activity);
		// The controls are anchored to the video view and drive it directly.
		mediaController.setAnchorView(video_view);
		mediaController.setMediaPlayer(video_view);
		video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Only this listener sets isPrepare to true; each new play and each new view set
				// it back to false.
				isPrepare = true;
			}
		});
		// The statics outlive the previous detail screen, so they start over here.
		isPrepare = false;
		isBig = false;
		mGestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When already in full screen and DetailActivity.isLocation is true, a double tap
				// changes nothing.
				if (!isBig) {
					showBigScreen();
				} else if (!DetailActivity.isLocation) {
					changeToSmall();
					// This fragment and the activity are both switched to the small layout, one
					// after the other.
					activity.changeToSmall();
				}
				// The double tap is always consumed.
				return true;
			}
		});
		// Replays a request that arrived before the view was created.
		if (path != null) {
			play(name, path);
		}
		return view;
	}

	/**
	 * Plays the detail's stream: "phone_clear" for sort type 21, else "hdVideo". A reload switches
	 * to the new stream.
	 */
	public void getPlaydata(MovieDetailVo movieDetailVo) {
		// A sort type of "21" selects "phone_clear"; any other value, for example "5", selects
		// "hdVideo".
		String key = String.valueOf(21).equals(movieDetailVo.getOneSortType()) ? "phone_clear" : "hdVideo";
		play(movieDetailVo.getName(), movieDetailVo.getPhVideoMap().get(key));
	}

	/** 播放下载好的本地文件 */
	public void getPlaydata(String name, String path) {
		play(name, path);
	}

	private void play(String name, String path) {
		this.name = name;
		this.path = path;
		// Before onCreateView, video_view is null, so only the name and path are stored; a null
		// path starts nothing.
		if (video_view != null && path != null) {
			isPrepare = false;
			video_name_text.setText(name);
			video_view.setVideoPath(path);
			video_view.start();
		}
	}

	public void showBigScreen() {
		isBig = true;
		// Only the flag is set here; the activity changes the layout.
		activity.changeToBig();
	}

	public void changeToSmall() {
		isBig = false;
		// Clears the flag and hides the controls; the caller changes the activity's layout itself.
		mediaController.hide();
	}

	public boolean onTouch(MotionEvent event) {
		// Only the end of a touch shows the controls, yet every event is reported as handled.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mediaController.show();
		}
		return true;
	}
}
