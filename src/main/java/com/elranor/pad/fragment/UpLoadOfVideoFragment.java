/*
 * Builds the pad screen for choosing a video, naming it, handing it to VideoUpService for upload
 * and then following the upload's progress. A video arrives in onActivityResult from
 * RecorderActivity or PlayListsActivity and is kept in videoFile. The commit button checks the
 * name and the network before inputTitleDialog starts the service. While the service runs, a
 * Handler reads the progress and max held on the ElranorApplication_Pad instance once a second,
 * and two broadcast receivers stop that polling on completion or failure. A resume record in
 * SharedPreferences drives a banner that restarts an earlier upload. onAttach must run before
 * onCreateView, because the view setup uses the activity and preferences it stores.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elranor.pad.R;
import com.elranor.pad.activity.MeActivity;
import com.elranor.pad.activity.RecorderActivity;
import com.elranor.pad.adapter.AccountPauseAdapter;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.service.VideoUpService;
import com.elranor.pad.util.AnimationUtil;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.videoup.search.PlayListsActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UpLoadOfVideoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Broadcast actions this fragment listens for: action reports the end of an upload with an
	 * uploadsuccess flag, and actionFail reports a failure.
	 */
	private static final String action = "com.elranor.videoupload";
	private static final String actionFail = "com.elranor.videoupload.fail";
	private MeActivity activity;
	private Button upload_button;
	private ImageView about_headerPic_back;
	private ProgressBar uploadbar;
	private ImageView upload_video_img;
	/**
	 * Request codes for RecorderActivity and PlayListsActivity results; CODE_LOCAL is also reused
	 * as a Handler message code for the delayed success handling.
	 */
	private static final int CODE_VIDEO = 100;
	private static final int CODE_LOCAL = 101;
	/**
	 * The chosen video; it stays null until onActivityResult or the resume button sets it, and
	 * inputTitleDialog refuses to start without it.
	 */
	private File videoFile;
	private RelativeLayout upload_last;
	private TextView last_upload_name;
	private Button last_upload_button_continue;
	private Button last_upload_button_cancel;
	private SharedPreferences settings;
	private CancelReceive cancelReceive;
	private FailReceive failReceive;
	private ElranorApplication_Pad instance;
	private int screenHeight;
	/**
	 * Holds the background-upload checkbox state from closeUploadActivity; it starts true to match
	 * the box shown checked, and false makes the OK button stop the service.
	 */
	private boolean upState = true;
	/**
	 * MediaStore id of a video picked through PlayListsActivity, -1 when none was given; it is
	 * sent to the service as lastuploadid.
	 */
	private int mediaId;
	private RelativeLayout upload_video_img_rel;
	private EditText upload_video_edit_name;
	private TextView upload_video_text;
	private Button control_upload_video_search;
	private Button control_upload_video_record;
	private Button control_upload_video_cancel;
	private View mControlViewDefinition;

	private RelativeLayout more_selset_videoup_bg;

	private RelativeLayout seekbar_videoup_bg;

	private TextView uploadbar_text;

	private LinearLayout upload_linearlayout_bg;

	private TextView uploadbar_text_title;

	private TextView upload_video_commit;

	@Override
	public void onAttach(Activity activity) {

		this.activity = (MeActivity) activity;
		// The same file holds the resume record keys lastuploadid,
		// lastuploadpath and lastuploadname.
		settings = activity.getSharedPreferences(
				"ElranorAndroidUserPreferences_pad", Context.MODE_PRIVATE);
		super.onAttach(activity);
	}

	/**
	 * Starts an upload after guards checked in this order: no upload service already running, a
	 * video chosen, a non-empty file, a non-empty name. A failed guard shows a toast and returns
	 * with nothing changed.
	 */
	private void inputTitleDialog() {
		String inputName = upload_video_edit_name.getText().toString().trim();
		if (getService()) {
			CommonUtil.showToast(activity, "目前已有视频正在上传，请等待！", Toast.LENGTH_LONG);
			return;
		}
		File fileDst = videoFile;
		if (fileDst == null) {
			CommonUtil.showToast(activity, "您还没选择要上传的视频", Toast.LENGTH_SHORT);
			return;
		}

		if (fileDst.length() == 0) {
			CommonUtil.showToast(activity, "您的视频不完整，请从新选择", Toast.LENGTH_SHORT);
			return;
		}
		if("".equals(inputName)){
			CommonUtil.showToast(activity, "请输入视频名称", Toast.LENGTH_SHORT);
			return;
		}
		// The service gets the name, absolute path and media id as extras; this is the only place
		// in the class that starts it.
		Intent intent = new Intent();
		intent.setClass(activity, VideoUpService.class);
		intent.putExtra("inputName", inputName);
		intent.putExtra("filepath", fileDst.getAbsolutePath());
		intent.putExtra("lastuploadid", mediaId);
		activity.startService(intent);
		uploadbar_text_title.setText("正在上传视频：" + inputName);
		upload_video_commit.setVisibility(View.INVISIBLE);
		instance.setUpLoadName(inputName);
		 // Progress restarts at 0 and max at -1; the polling handler treats -1 as a total not yet
		 // known and leaves the bar untouched until a real max appears.
		 instance.setProgress(0);
			instance.setMax(-1);
			upload_last.setVisibility(View.GONE);
			// The resume record is overwritten as soon as the upload starts: id -1 and empty path
			// and name replace the earlier values.
			SharedPreferences.Editor edit = settings.edit();
			edit.putInt("lastuploadid", -1);
			edit.putString(
					"lastuploadpath", "");
			edit.putString(
					"lastuploadname", "");
			edit.commit();
		AnimationUtil.translateToBottom(upload_linearlayout_bg, seekbar_videoup_bg);

		// Message 100 starts the once-a-second polling loop in handler.
		uploadbar.setMax(instance.getMax());
		uploadbar_text.setText("当前进度:0%");
		 uploadbar.setProgress(0);
		 handler.sendEmptyMessage(100);

	}

	@Override
	public void onDestroy() {
		// Undoes both receiver registrations from processLogic and drops pending poll messages, so
		// the handler stops updating views once the fragment is gone.
		activity.unregisterReceiver(cancelReceive);
		activity.unregisterReceiver(failReceive);
		handler.removeMessages(100);
		super.onDestroy();

	}

	/**
	 * Leaves the screen; when the upload service is running it first asks whether to keep
	 * uploading in the background.
	 */
	private void closeUploadActivity() {
		if (getService()) {
			String[] choices = { "是否后台上传" };
			boolean[] chsBool = { true, false };

			AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setIcon(
					android.R.drawable.btn_star_big_on).setTitle("关闭上传");

			// The checkbox listener only records its state in upState; the OK button acts on it.
			dialog.setMultiChoiceItems(choices, chsBool,

			new DialogInterface.OnMultiChoiceClickListener() { // 第二个参数设置默认选中
						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {

							if (isChecked) {
								upState = true;
							} else {
								upState = false;
							}

						}

					});

			dialog.setPositiveButton("确定",

			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// An unchecked box stops the service before leaving; with the box checked the
					// service keeps running after finish.
					if (!upState) {
						Intent intent = new Intent(activity,
								VideoUpService.class);
						activity.stopService(intent);
					}
					dialog.dismiss();
					activity.finish();
					activity.overridePendingTransition(R.anim.activity_right_in,
							R.anim.activity_right_out);

				}

			})

			.setNegativeButton("取消",

			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}

			});

			dialog.show();

		}

		else {
			activity.finish();
			activity.overridePendingTransition(R.anim.activity_right_in,
					R.anim.activity_right_out);
		}

	}

	@Override
	public void onClick(View v) {

		// All clickable views share this listener; ids with no case fall to default and do
		// nothing.
		switch (v.getId()) {
		case R.id.about_headerPic_back:

			closeUploadActivity();

			break;

		case R.id.upload_video_commit:
			// The keyboard is hidden only when a view has focus, because hideSoftInputFromWindow
			// needs that view's window token.
			if (activity.getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(
						activity.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			String name = upload_video_edit_name.getText().toString().trim();
			if ("".equals(name)) {

				CommonUtil.showToast(activity, "请先输入视频名称", Toast.LENGTH_SHORT);
				return;

			}
			// stringFilter allows only letters, digits, underscores and CJK ideographs, so names
			// with spaces or punctuation are refused here.
			Boolean verity = stringFilter(name);
			if (!verity) {
				CommonUtil.showToast(activity, "视频名称不能包含符号", Toast.LENGTH_SHORT);
				return;
			}
			// On Wi-Fi the upload starts at once. A mobile connection that is not 2G asks for
			// confirmation first, and 2G or no connection only shows a toast. Because isWifi is
			// tested first, is3G is reached only when the device is off Wi-Fi.
			if (isWifi(activity)) {

				inputTitleDialog();
			} else if (is3G(activity)) {

				CommonUtil.showInfoDialog(activity,
                        "确定用3G网络上传视频吗?", "上传提示", "确定", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                inputTitleDialog();
                                dialog.dismiss();
                            }
                        });
			} else if (is2G(activity)) {
				CommonUtil.showToast(activity, "上传视频要求链接wifi或者3G网络,2G网络暂不支持！", Toast.LENGTH_LONG);
			} else {
				CommonUtil.showToast(activity, "上传视频要求链接wifi或者3G网络！", Toast.LENGTH_LONG);
			}
			break;

		case R.id.last_upload_button_continue:

			// Resume takes the stored path and name straight to inputTitleDialog, without the
			// stringFilter and network checks done for the commit button. inputTitleDialog still
			// rejects an empty name and a missing or zero-length file, since File.length gives 0
			// for a file that does not exist.
			String lastUploadPath = settings.getString(
					"lastuploadpath", "");

			String lastUploadName = settings.getString(
					"lastuploadname", "");
			File fileDst = new File(lastUploadPath);
			videoFile = fileDst;
			upload_video_edit_name.setText(lastUploadName);
			upload_video_edit_name.setSelection(lastUploadName.length());
			// inputTitleDialog clears the saved path and name once the upload starts; a refused
			// upload keeps them.
			inputTitleDialog();
			break;
		case R.id.last_upload_button_cancel:
			// Hides the resume banner and clears the stored path and name; lastuploadid keeps its
			// value.
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("lastuploadpath", "");
			edit.putString("lastuploadname", "");
			edit.commit();
			upload_last.setVisibility(View.GONE);
			break;
		case R.id.upload_video_img:
			CommonUtil.log(UpLoadOfVideoFragment.class,
					"upload_video_img  onClick");

			// Item positions map to which: 0 opens PlayListsActivity with CODE_LOCAL, 1 opens
			// RecorderActivity with CODE_VIDEO, and 2 only dismisses. Starting them from the
			// fragment sends the results back to this fragment's onActivityResult.
			final String[] commentStr = { "本地查找", "拍摄一段", "取消" };
			AccountPauseAdapter adapter_comm = new AccountPauseAdapter(
					getActivity(), commentStr, null, null);
			new AlertDialog.Builder(getActivity()).setTitle("选择视频")
					.setAdapter(adapter_comm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 2) {
										dialog.dismiss();
									} else if (which == 1) {
										Intent videoCaptureIntent = new Intent(
												getActivity(),
												RecorderActivity.class);
										startActivityForResult(
												videoCaptureIntent, CODE_VIDEO);
									}

									else if (which == 0) {
										Intent intent = new Intent();
										intent.setClass(activity,
												PlayListsActivity.class);
										startActivityForResult(intent,
												CODE_LOCAL);
									}
								}
							}).show();

			break;

		default:
			break;
		}

	}

	/**
	 * Binds every view field, so it must run before setListener and processLogic, which use them.
	 * The three control buttons come from a separately inflated control_upload_video layout, not
	 * from the fragment's own view.
	 */
	public void findViewById(View view) {

		upload_button = (Button) view.findViewById(R.id.upload_button);
		more_selset_videoup_bg = (RelativeLayout) view
				.findViewById(R.id.more_selset_videoup_bg);
		upload_video_edit_name = (EditText) view
				.findViewById(R.id.upload_video_edit_name);
		about_headerPic_back = (ImageView) view
				.findViewById(R.id.about_headerPic_back);
		uploadbar = (ProgressBar) view.findViewById(R.id.uploadbar);
		upload_video_img = (ImageView) view.findViewById(R.id.upload_video_img);
		upload_video_img_rel = (RelativeLayout) view
				.findViewById(R.id.upload_video_img_rel);
		upload_last = (RelativeLayout) view.findViewById(R.id.upload_last);
		last_upload_name = (TextView) view.findViewById(R.id.last_upload_name);
		last_upload_button_continue = (Button) view
				.findViewById(R.id.last_upload_button_continue);
		last_upload_button_cancel = (Button) view
				.findViewById(R.id.last_upload_button_cancel);
		upload_video_text = (TextView) view.findViewById(R.id.upload_video_text);
		seekbar_videoup_bg = (RelativeLayout) view
				.findViewById(R.id.seekbar_videoup_bg);
		uploadbar_text = (TextView) view.findViewById(R.id.uploadbar_text);
		upload_linearlayout_bg = (LinearLayout) view
				.findViewById(R.id.upload_linearlayout_bg);
		uploadbar_text_title = (TextView) view
				.findViewById(R.id.uploadbar_text_title);

		mControlViewDefinition = activity.getLayoutInflater().inflate(
                R.layout.control_upload_video, null);

		control_upload_video_search = (Button) mControlViewDefinition
				.findViewById(R.id.control_upload_video_search);

		control_upload_video_record = (Button) mControlViewDefinition
				.findViewById(R.id.control_upload_video_record);

		control_upload_video_cancel = (Button) mControlViewDefinition
				.findViewById(R.id.control_upload_video_cancel);

		upload_video_commit = (TextView) view
				.findViewById(R.id.upload_video_commit);
		 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: views are bound first, then listeners are set, then processLogic reads
		// state and may start polling.
		View view = inflater
				.inflate(R.layout.fragment_uploadvideo, container, false);
		findViewById(view);
		setListener();
		processLogic();
		return view;
	}

	/**
	 * Registers the two receivers that onDestroy removes and shows the resume banner if needed.
	 * When the upload service is already running, it restores the progress panel with the name
	 * from the application object and restarts polling.
	 */
	protected void processLogic() {
		instance = ElranorApplication_Pad.getInstance();
		cancelReceive = new CancelReceive();
		IntentFilter filter = new IntentFilter(action);
		activity.registerReceiver(cancelReceive, filter);
		failReceive = new FailReceive();
		IntentFilter filterFail = new IntentFilter(actionFail);
		activity.registerReceiver(failReceive, filterFail);

		getScreenSize();
		goonUploadPrompt();
		if (getService()) {
			String upLoadName = instance.getUpLoadName();
			if (upLoadName != null) {
				uploadbar_text_title.setText("正在上传视频：" + upLoadName);
			}
			seekbar_videoup_bg.setVisibility(View.VISIBLE);
			upload_video_commit.setVisibility(View.INVISIBLE);
			upload_linearlayout_bg.setVisibility(View.GONE);
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * Shows the resume banner only when a file exists at the stored path; otherwise the banner
	 * keeps its current visibility.
	 */
	private void goonUploadPrompt() {
		String lastUploadPath = settings.getString(
				"lastuploadpath", "");

		String lastUploadName = settings.getString(
				"lastuploadname", "");

		File file = new File(lastUploadPath);
		if (file.exists()) {
			upload_last.setVisibility(View.VISIBLE);
			last_upload_name.setText("视频名称：" + lastUploadName);

		}
	}

	/**
	 * This fragment is the listener for every view, so each click goes through onClick.
	 */
	protected void setListener() {
		upload_video_img.setOnClickListener(this);

		upload_button.setOnClickListener(this);
		control_upload_video_record.setOnClickListener(this);
		control_upload_video_search.setOnClickListener(this);
		control_upload_video_cancel.setOnClickListener(this);
		more_selset_videoup_bg.setOnClickListener(this);
		last_upload_button_continue.setOnClickListener(this);
		last_upload_button_cancel.setOnClickListener(this);
		seekbar_videoup_bg.setOnClickListener(this);
		upload_video_commit.setOnClickListener(this);
		upload_video_edit_name.setOnClickListener(this);
		about_headerPic_back.setOnClickListener(this);
	}

	/**
	 * screenHeight holds the default display's height in pixels.
	 */
	private void getScreenSize() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();

	}

	/**
	 * Handles the end-of-upload broadcast. Views are touched only while isAdded is true, so a
	 * broadcast that arrives after detach is ignored.
	 */
	class CancelReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actions = intent.getAction();
			if (action.equals(actions)) {
				if (isAdded()) {
					boolean success = intent.getBooleanExtra("uploadsuccess",
							false);
					// On success the progress panel stays up and message CODE_LOCAL is sent after
					// 800 ms; the handler then restores the commit button and shows a toast.
					if (success) {
						// "上传成功"
						handler.sendEmptyMessageDelayed(101, 800);

					} else {
						AnimationUtil.translateToBottom(seekbar_videoup_bg,
								upload_linearlayout_bg);
						upload_video_commit.setVisibility(View.VISIBLE);
						// "上传未完成"
					}
					// Both outcomes reset the bar and stop the once-a-second polling.
					uploadbar.setProgress(0);

					handler.removeMessages(100);
				}
			}

		}
	}

	/**
	 * Handles the failure broadcast like an unsuccessful end, then re-reads the resume record so
	 * the banner shows if its path now names an existing file.
	 */
	class FailReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actions = intent.getAction();
			if (actionFail.equals(actions)) {
				if (isAdded()) {

					uploadbar.setProgress(0);
					handler.removeMessages(100);
					upload_video_commit.setVisibility(View.VISIBLE);
					AnimationUtil.translateToBottom(seekbar_videoup_bg,
							upload_linearlayout_bg);
					goonUploadPrompt();
				}
			}

		}
	}

	/**
	 * Bound to the looper of the thread that creates the fragment. Message 100 polls the shared
	 * progress, and CODE_LOCAL finishes a successful upload.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int progress;
			int max;
			switch (msg.what) {

			case 100:
				max = instance.getMax();
				progress = instance.getProgress();
				// The percentage uses integer division: progress 30 of max 120 gives 30*100/120 =
				// 25, shown as 25%. While max is still -1, the bar and its text stay as they are.
				if (-1 != max) {
					uploadbar.setMax(max);
					uploadbar_text.setText("当前进度:" + progress * 100 / max + "%");
					uploadbar.setProgress(progress);
				}
				// Polling stops once progress equals max, and the form slides back into view;
				// otherwise the message re-posts itself every 1000 ms. With max still -1 and
				// progress 0, the loop keeps going.
				if (max == progress) {
					upload_video_commit.setVisibility(View.VISIBLE);
					AnimationUtil.translateToBottom(seekbar_videoup_bg,
							upload_linearlayout_bg);
					handler.removeMessages(100);
				} else {
					handler.sendEmptyMessageDelayed(100, 1000);
				}

				break;
			case CODE_LOCAL:
				upload_video_commit.setVisibility(View.VISIBLE);
				AnimationUtil.translateToBottom(seekbar_videoup_bg,
						upload_linearlayout_bg);
				CommonUtil.showToast(activity, "您已经上传过该视频", Toast.LENGTH_LONG);
				break;
			}
		}
	};

	int mMaxLenth = 50;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A recorded video is looked up by name in an imgUpLoad folder under elranor on external
		// storage, and the folder is created if it is missing.
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/elranor/imgUpLoad/";
		String fileName = System.currentTimeMillis() + ".mp4";
		if (requestCode == CODE_VIDEO) {

			// Only a result code of 10 with a non-null recodername extra is taken as a recording;
			// any other result leaves the selection unchanged.
			if (resultCode == 10) {

				String recodername = data.getStringExtra("recodername");
				CommonUtil.log(UpLoadOfVideoFragment.class, "recodername===" + recodername);
				if (recodername != null) {

					Bitmap videoIcon;

					File fileRecorder = new File(filePath);
					if (!fileRecorder.exists()) {
						fileRecorder.mkdirs();
					}

					File fileRecorder1 = new File(filePath, recodername);
					if (!fileRecorder1.exists()) {
						CommonUtil.showToast(getActivity(), "视频文件不存在", Toast.LENGTH_SHORT);
					} else {
						videoFile = fileRecorder1;
						// The thumbnail is made from the file itself; when none can be made, the
						// image area is shown with its text label instead.
						videoIcon = ThumbnailUtils.createVideoThumbnail(
								filePath + recodername, MediaStore.Images.Thumbnails.MINI_KIND);
						if (videoIcon != null) {
							upload_video_img_rel.setVisibility(View.VISIBLE);
							BitmapDrawable drawable = new BitmapDrawable(
									videoIcon);
							upload_video_img.setBackgroundDrawable(drawable);
							upload_video_text.setVisibility(View.GONE);
						} else {
							upload_video_img_rel.setVisibility(View.VISIBLE);
							upload_video_img.setVisibility(View.VISIBLE);
							upload_video_text.setVisibility(View.VISIBLE);
						}
					}
				}

			}
		}

		else if (requestCode == CODE_LOCAL) {
			// A null Intent leaves the previous selection as it is.
			if (data == null) {
			} else {

				String stringExtra = data.getStringExtra("uploadfilepath");
				File fileDst = new File(stringExtra);
				if (!fileDst.exists()) {
					CommonUtil.showToast(activity, "视频文件不存在", Toast.LENGTH_SHORT);
				} else {
					upload_button.setText("更换视频");
					videoFile = fileDst;

					// A missing uploadimageid gives -1; then no MediaStore thumbnail is requested
					// and the text placeholder is shown.
					mediaId = data.getIntExtra("uploadimageid", -1);
					String uploadName = data.getStringExtra("uploadname");

					if (mediaId != -1) {

						Bitmap videoIcon = MediaStore.Video.Thumbnails.getThumbnail(
								activity.getContentResolver(), mediaId,
								MediaStore.Video.Thumbnails.MICRO_KIND, null);

						if (videoIcon != null) {
							upload_video_img_rel.setVisibility(View.VISIBLE);
							BitmapDrawable drawable = new BitmapDrawable(
									videoIcon);
							upload_video_img.setBackgroundDrawable(drawable);
							upload_video_text.setVisibility(View.GONE);
						} else {
							upload_video_img_rel.setVisibility(View.VISIBLE);
							upload_video_img.setVisibility(View.VISIBLE);
							upload_video_text.setVisibility(View.VISIBLE);
						}
					} else {
						upload_video_img_rel.setVisibility(View.VISIBLE);
						upload_video_img.setVisibility(View.VISIBLE);
						upload_video_text.setVisibility(View.VISIBLE);
					}

				}
			}
		}

	}

	/**
	 * True for an active mobile-type connection whose subtype is none of the three that is2G
	 * checks, so any other mobile generation counts.
	 */
	public static boolean is3G(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		// Type 0 is a mobile connection of any generation; 2G is left to is2G.
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE && !is2G(context))

			return true;

		return false;

	}

	/**
	 * True only when the active network is Wi-Fi; false when there is no active network.
	 */
	public static boolean isWifi(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)

			return true;

		return false;

	}

	/**
	 * Checks only the subtype of the active network, which must be EDGE, GPRS or CDMA; the network
	 * type is not checked.
	 */
	public static boolean is2G(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null
				&& (activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
						|| activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS || activeNetInfo
						.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA))

			return true;

		return false;

	}

	/**
	 * Asks ActivityManager for up to 70 running services and looks for VideoUpService by its fully
	 * qualified class name.
	 */
	private boolean getService() {

		// 根据传递过来的类名判断服务是否开启
		// 参数设置最大个数，获取正在运行的服务列表
		List<ActivityManager.RunningServiceInfo> mServiceList = ((ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(70);

		return isServiceRunning(mServiceList,
				"com.elranor.pad.service.VideoUpService");
	}

	private boolean isServiceRunning(
			List<ActivityManager.RunningServiceInfo> serviceList, String className) {
		boolean isStart = false;
		// Linear scan that stops at the first matching class name; an empty list gives false.
		for (int i = 0; i < serviceList.size(); i++) {
			if (className
					.equals(serviceList.get(i).service.getClassName()) == true) {
				isStart = true;
				break;
			}
		}
		return isStart;
	}

	public static Boolean stringFilter(String str) throws PatternSyntaxException {
		// The lookaheads forbid an underscore at the start or the end, and + rejects an empty
		// string. For example, "my_video" matches, "_clip" and "clip_" fail, and "a-b" fails on
		// the hyphen.
		String regEx = "^(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]+$";
		Pattern p = Pattern
				.compile(regEx);
		Matcher m = p.matcher(str);
		return m.matches();

	}

	/**
	 * Maps the EXIF orientation tag of the file at path to 0, 90, 180 or 270 degrees. Any other
	 * orientation value, including flips, gives 0, and so does an IOException while reading.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			CommonUtil.log(UpLoadOfVideoFragment.class, "path " + path);
			CommonUtil.log(UpLoadOfVideoFragment.class, "exifInterface " + exifInterface);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			CommonUtil.log(UpLoadOfVideoFragment.class, "orientation " + orientation);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
