/*
 * Records one video from the default camera into a timestamped .mp4 under the external storage
 * folder, on a FrameLayout holding a preview SurfaceView and one toggle button. The first tap runs
 * start; the second stops the recorder, sets the result, releases both and finishes. The recorder
 * field is the state flag: release always nulls it, so onPause or a failed start leave the screen
 * ready to start again.
 */
package com.elranor.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elranor.pad.util.CommonUtil;

import java.io.File;

/**
 * 拍摄一段视频，存入外部存储/elranor/imgUpLoad/，结果码10，文件名放在extra "recodername"里
 */
public class RecorderActivity extends Activity implements View.OnClickListener {
	private SurfaceView surfaceView;
	private Button recordButton;
	private Camera camera;
	private MediaRecorder recorder;
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		surfaceView = new SurfaceView(this);
		layout.addView(surfaceView);
		recordButton = new Button(this);
		recordButton.setText("开始录制");
		recordButton.setOnClickListener(this);
		layout.addView(recordButton, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (recorder == null) {
			start();
		} else {
			try {
				recorder.stop();
				// Only the bare file name is returned, so the caller must join it with the same
				// directory to find the video.
				setResult(10, new Intent().putExtra("recodername", fileName));
			} catch (RuntimeException e) {
				// 录制时间太短，没有数据
				CommonUtil.showToast(this, "录制失败", Toast.LENGTH_SHORT);
			}
			release();
			finish();
		}
	}

	private void start() {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/elranor/imgUpLoad/");
		dir.mkdirs();
		fileName = System.currentTimeMillis() + ".mp4";
		try {
			camera = Camera.open();
			// The camera must be unlocked before MediaRecorder.setCamera can use it; release locks
			// it again before releasing it.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			// MediaRecorder needs this order: sources first, then profile, output file and
			// preview, then prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
			recorder.setOutputFile(new File(dir, fileName).getAbsolutePath());
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			recordButton.setText("停止录制");
		} catch (Exception e) {
			// Frees whatever was opened and nulls recorder, so the next tap tries start again.
			release();
			CommonUtil.showToast(this, "无法启动录像", Toast.LENGTH_SHORT);
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.lock();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		// 离开界面时放弃正在录制的视频
		release();
		recordButton.setText("开始录制");
		super.onPause();
	}
}
