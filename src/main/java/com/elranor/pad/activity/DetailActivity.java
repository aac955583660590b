/*
 * Shows the detail screen for one movie. It reads a content id and launch flags from the launching
 * Intent and always attaches a video fragment. Unless the static isLocation flag is set, it also
 * attaches a details fragment and a comment fragment and loads the movie from the server with
 * DetailTask. Otherwise it plays a local file full screen through a delayed handler message. The
 * loaded MovieDetailVo is kept in movieDetailVo and read by the order, collection, feedback and
 * download actions, each of which posts a request through OperateTask. Touch and key events reach
 * the video fragment through its static isPrepare and isBig flags.
 */
package com.elranor.pad.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.elranor.pad.R;
import com.elranor.pad.domain.BannelVo;
import com.elranor.pad.domain.MovieDetailVo;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.domain.StatusCode;
import com.elranor.pad.download.DownLoadNetUtil;
import com.elranor.pad.download.DownloadInfo;
import com.elranor.pad.download.DownloadManager;
import com.elranor.pad.fragment.DetailAndCommentFragment;
import com.elranor.pad.fragment.DetailFramgment;
import com.elranor.pad.fragment.VideoFragment;
import com.elranor.pad.parser.FeedbackCommitParser;
import com.elranor.pad.parser.MovieDetailCollectParser;
import com.elranor.pad.parser.MovieDetailIsOrdertParser;
import com.elranor.pad.parser.MovieDetailOrdertParser;
import com.elranor.pad.parser.MovieDetailParser;
import com.elranor.pad.service.DownloadService;
import com.elranor.pad.util.AnimationUtil;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;
import com.elranor.pad.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.List;

/**
 * 类描述：详情界面
 */

public class DetailActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The three regions that changeToBig hides and changeToSmall shows again: the comment fragment
     * frame, the details fragment frame and the top bar; detail_top_left_frame, which holds the
     * video, stays visible.
     */
    private View detail_left_frame;
    private View detail_bottom_right_rel;
    private View detail_pad_top;
    private View detail_top_left_frame;
    /**
     * Feedback panel, opened by the SHOWERROR message and closed by hintFeedbackView together with
     * the dimmed detail_background.
     */
    private View detail_feedback_lin;
    private SharedPreferences settings;
    /**
     * Content id sent with the detail, order and collection requests; it falls back to the
     * banner's content id and is replaced by updateByLike.
     */
    private String movieExtra;
    private BannelVo bannelExtra;
    private View detai_header_back;
    private ImageView detai_header_collceton;
    private View detai_header_push;
    private View detai_header_load;
    private View detai_header_error;
    private TextView detai_header_name;
    private DetailTask detailTask;
    private DetailFramgment detailFragment;
    private DetailAndCommentFragment otherFragment;
    private VideoFragment videoFragment;
    private FragmentManager supportFragmentManager;
    /**
     * Null until DetailTask succeeds. commitAdvice, isOrderMovie, the OPERATE_IS_ORDER result and
     * download read it, so they need a loaded detail before they run.
     */
    private MovieDetailVo movieDetailVo;
    /**
     * Static, so every instance shares it, and it is overwritten from the "unlocation" extra each
     * time an instance is created; true means local playback with no server detail and no side
     * fragments.
     */
    public static boolean isLocation;
    private int screenHeight;
    private int screenWidth;
    private View detail_feedback_commit;
    private View detail_background;
    private EditText feedback_edittext;
    private EditText feedback_edittext_other;
    private View detail_feedback_back;
    private View feedback_edittext_prompt;

    /**
     * Set from the loaded detail and flipped by collectionMovie as soon as a request starts,
     * before the server replies.
     */
    private boolean favorited; // 是否已收藏

    /**
     * Operation codes for OperateTask: they choose what type NetUtil.post's result is cast to and
     * what onPostExecute does with it.
     */
    private final int OPERATE_IS_ORDER = 1; // 是否订购
    private final int OPERATE_ORDER = 2; // 订购
    private final int OPERATE_COLLECTION = 3; // 收藏
    private final int OPERATE_FEEDBACK = 4; // 意见反馈

    /**
     * Handler message codes: SHOWERROR opens the feedback panel and PLAYNATIVE starts local
     * playback; both are sent with a delay.
     */
    private static final int SHOWERROR = 10;
    private static final int PLAYNATIVE = 11;

    private View detai_header_collceton_translate;
    /**
     * Bounds of the small video area, computed in onResume and tested in onTouchEvent.
     */
    private int top_height;
    private int small_height;
    private int small_width;
    private String nativeName;
    private String nativePath;
    /**
     * Zero selects the /Movie detail endpoint and any other value the /PartyMovie one.
     */
    private int party;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The "systemId" and "groupCode" values sent with requests are
        // read from these preferences.
        settings = getBaseContext().getSharedPreferences("ElranorAndroidUserPreferences_pad", Context.MODE_PRIVATE);
        MobclickAgent.onError(this);
        // Screen size is read once here and used only in onResume to size the small video area.
        Display d = this.getWindow().getWindowManager().getDefaultDisplay();
        screenHeight = d.getHeight();
        screenWidth = d.getWidth();
        init();
    }

    /**
     * Order matters: loadViewLayout sets isLocation and the ids from the Intent, listeners need
     * the views found, and processLogic needs the fragments that initFragment created for the
     * current isLocation.
     */
    private void init() {
        loadViewLayout();
        findViewById();
        setListener();
        initFragment();
        processLogic();
    }

    private void loadViewLayout() {
        setContentView(R.layout.activity_detail);
        Intent intent = getIntent();
        isLocation = intent.getBooleanExtra("unlocation", false);
        // The "movieVo" extra is cast to String, so a caller must put the content id itself under
        // that key; the banner's id is used only when that extra is absent.
        movieExtra = (String) intent.getSerializableExtra("movieVo");
        bannelExtra = (BannelVo) intent.getSerializableExtra("BannelVo");
        if (movieExtra == null && bannelExtra != null) {
            movieExtra = bannelExtra.getContentId().toString();
        }
        // nativeName and nativePath are used only by the PLAYNATIVE message, that is, in local
        // mode.
        nativeName = intent.getStringExtra("name");
        nativePath = intent.getStringExtra("nativePath");
        party = intent.getIntExtra("party", 0);
    }

    private void findViewById() {
        detail_left_frame = findViewById(R.id.detail_left_frame);
        detail_bottom_right_rel = findViewById(R.id.detail_bottom_right_rel);
        detail_pad_top = findViewById(R.id.detail_pad_top);
        detail_top_left_frame = findViewById(R.id.detail_top_left_frame);
        detai_header_back = findViewById(R.id.detai_header_back);
        detai_header_collceton = (ImageView) findViewById(R.id.detai_header_collceton);
        detai_header_push = findViewById(R.id.detai_header_push);
        detai_header_load = findViewById(R.id.detai_header_load);
        detai_header_error = findViewById(R.id.detai_header_error);
        detai_header_name = (TextView) findViewById(R.id.detai_header_name);
        detail_feedback_lin = findViewById(R.id.detail_feedback_lin);
        feedback_edittext_prompt = findViewById(R.id.feedback_edittext_prompt);
        feedback_edittext = (EditText) findViewById(R.id.feedback_edittext);
        feedback_edittext_other = (EditText) findViewById(R.id.feedback_edittext_other);
        detail_feedback_commit = findViewById(R.id.detail_feedback_commit);
        detail_feedback_back = findViewById(R.id.detail_feedback_back);
        detail_background = findViewById(R.id.detail_background);
        detai_header_collceton_translate = findViewById(R.id.detai_header_collceton_translate);
    }

    /**
     * In local mode only the video fragment exists and otherFragment and detailFragment stay null;
     * DetailTask, the only reader of them, runs only when isLocation is false.
     */
    private void initFragment() {
        if (!isLocation) {
            otherFragment = new DetailAndCommentFragment();
            detailFragment = new DetailFramgment();
        }
        videoFragment = new VideoFragment();
    }

    private void setListener() {
        detail_feedback_commit.setOnClickListener(this);
        detail_feedback_back.setOnClickListener(this);
        detail_background.setOnClickListener(this);
        detai_header_back.setOnClickListener(this);
        detai_header_collceton.setOnClickListener(this);
        detai_header_push.setOnClickListener(this);
        detai_header_load.setOnClickListener(this);
        detai_header_error.setOnClickListener(this);
        // Any edit to the description hides the empty-text prompt that commitAdvice shows.
        feedback_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                feedback_edittext_prompt.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * All fragments go in one transaction. In local mode the side regions are hidden first, and
     * since commit is asynchronous the playback call is posted 200 ms later instead of running
     * here against a video fragment that may not be attached yet.
     */
    private void processLogic() {
        supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        if (!isLocation) {
            beginTransaction.add(R.id.detail_left_frame, otherFragment);
            beginTransaction.add(R.id.detail_bottom_right_rel, detailFragment);
        } else {
            changeToBig();
        }
        beginTransaction.add(R.id.detail_top_left_frame, videoFragment);
        beginTransaction.commit();
        if (!isLocation) {
            // DetailTask is run with no parameters; it builds its own request from movieExtra,
            // bannelExtra and party.
            detailTask = new DetailTask();
            detailTask.execute();
        } else {
            mHandler.sendEmptyMessageDelayed(PLAYNATIVE, 200);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // getHeight returns 0 for a view not yet laid out. Example: screen 1280x800 and a top bar
        // of 80 give small_height = 80 + 7 * 720 / 10 = 584 and small_width = 7 * 1280 / 10 = 896.
        top_height = detail_pad_top.getHeight();
        small_height = top_height + 7 * (screenHeight - top_height) / 10;
        small_width = 7 * screenWidth / 10;
        CommonUtil.log(VideoFragment.class, top_height + "      " + small_height + "    " + small_width);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        CommonUtil.log(DetailActivity.class, "onClick");
        switch (v.getId()) {
            case R.id.detail_feedback_back:
                hintFeedbackView();
                hintSoftKeyword();
                break;
            case R.id.detail_feedback_commit:
                commitAdvice();
                break;
            case R.id.back_logo_img:
                CommonUtil.log(DetailActivity.class, "我被点击了。。。。");
                detail_left_frame.setVisibility(View.GONE);
                detail_bottom_right_rel.setVisibility(View.GONE);
                detail_pad_top.setVisibility(View.GONE);
                break;
            case R.id.detai_header_back:
                finish();
                break;
            case R.id.detai_header_collceton:
                collectionMovie();
                break;
            case R.id.detai_header_push:
                isOrderMovie();
                break;
            // Download runs only if there is a network, external storage is mounted and
            // DownLoadNetUtil.isLoad allows the current connection; each failed check shows its
            // own toast.
            case R.id.detai_header_load:
                if (NetUtil.hasNetwork(this)) {
                    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        CommonUtil.showToast(this, "您的设备没有sd卡，不支持下载", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (DownLoadNetUtil.isLoad(this)) {
                        DownloadManager downloadManager = DownloadService.getDownloadManager(this);
                        download(downloadManager);
                    } else {
                        CommonUtil.showToast(this, "请选择可用的wifi,或者在设置移动网络下下载", Toast.LENGTH_SHORT);
                    }
                } else {
                    CommonUtil.showToast(this, "当前没有网络", Toast.LENGTH_SHORT);
                }
                break;
            // The keyboard is hidden first and the feedback panel is opened 300 ms later through
            // SHOWERROR.
            case R.id.detai_header_error:
                hintSoftKeyword();
                mHandler.sendEmptyMessageDelayed(SHOWERROR, 300);
                break;
        }
    }

    /**
     * Sends feedback about the current movie. A blank description shows the prompt and leaves the
     * panel open; otherwise the request carries feedbackType 2, operType 3, an empty title, the
     * phone field, and the contentId and oneSortType of the loaded movieDetailVo. The panel is
     * closed by OperateTask only when the reply parses.
     */
    private void commitAdvice() {
        if (!NetUtil.hasNetwork(DetailActivity.this)) {
            CommonUtil.showToast(DetailActivity.this, "当前没有网络", Toast.LENGTH_SHORT);
            return;
        }
        if (feedback_edittext.getText() == null || "".equals(feedback_edittext.getText().toString().trim())) {
            feedback_edittext_prompt.setVisibility(View.VISIBLE);
            return;
        }
        hintSoftKeyword();
        RequestVo reqVo = new RequestVo();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userSystemId", settings.getString("systemId", ""));
        map.put("feedbackType", 2 + "");
        map.put("feedbackTitle", "");
        map.put("feedbackDescription", feedback_edittext.getText().toString());
        if (feedback_edittext_other != null) {
            map.put("userPhone", feedback_edittext_other.getText().toString());
        }
        map.put("contentId", movieDetailVo.getContentId());
        map.put("oneSortType", movieDetailVo.getOneSortType());
        map.put("operType", 3 + "");
        map.put("groupCode", settings.getString("groupCode", ""));
        reqVo.requestDataMap = map;
        reqVo.context = DetailActivity.this;
        reqVo.requestUrl = "/Feedback/add";
        reqVo.jsonParser = new FeedbackCommitParser(DetailActivity.this, mHandler);
        new OperateTask(OPERATE_FEEDBACK).execute(reqVo);
    }

    /**
     * Hides the soft keyboard through the window token of the focused view; with no focused view
     * it does nothing.
     */
    private void hintSoftKeyword() {
        if (getCurrentFocus() != null) {
            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Both fields are cleared so the next opening of the panel starts empty.
     */
    private void hintFeedbackView() {
        detail_feedback_lin.setVisibility(View.INVISIBLE);
        detail_background.setVisibility(View.INVISIBLE);
        feedback_edittext.setText("");
        feedback_edittext_other.setText("");
    }

    /**
     * For DANG_JIANG_TYPE content it posts the user's systemId to /PartyUserOrder/order and a
     * success only shows a toast; for other content it asks /UserOrder/isContentIdValid and
     * OperateTask passes the returned string to orderMovie. Both parse the reply with
     * MovieDetailIsOrdertParser into a String.
     */
    private void isOrderMovie() {
        if (!NetUtil.hasNetwork(this)) {
            CommonUtil.showToast(this, "当前没有网络", Toast.LENGTH_SHORT);
            return;
        }
        if (movieExtra != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            if (movieExtra != null) {
                map.put("contentId", movieExtra);
            } else if (bannelExtra != null) {
                map.put("contentId", bannelExtra.getContentId().toString());
            }
            // The analytics event label is the movie name followed by its content id in brackets.
            MobclickAgent.onEvent(DetailActivity.this, "MovieDetail_order_clickedCount",
                    movieDetailVo.getName() + "(" + movieDetailVo.getContentId() + ")");
            RequestVo vo = new RequestVo();
            String oneSortType = movieDetailVo.getOneSortType();
            if (String.valueOf(Constant.DANG_JIANG_TYPE).equals(oneSortType)) {
                map.put("userSystemId", settings.getString("systemId", ""));
                vo.requestUrl = "/PartyUserOrder/order";
            } else {
                vo.requestUrl = "/UserOrder/isContentIdValid";
            }
            vo.context = this;
            vo.requestDataMap = map;
            vo.jsonParser = new MovieDetailIsOrdertParser();
            new OperateTask(OPERATE_IS_ORDER).execute(vo);
        }
    }

    /**
     * Leaves only the video frame visible; processLogic calls this for local playback.
     */
    public void changeToBig() {
        detail_left_frame.setVisibility(View.GONE);
        detail_bottom_right_rel.setVisibility(View.GONE);
        detail_pad_top.setVisibility(View.GONE);
    }

    /**
     * Local mode has no split layout to return to, so leaving the big video ends the screen.
     */
    public void changeToSmall() {
        if (isLocation == false) {
            detail_left_frame.setVisibility(View.VISIBLE);
            detail_bottom_right_rel.setVisibility(View.VISIBLE);
            detail_pad_top.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Passes the loaded detail to the video fragment, which takes its play data from it.
     */
    public void playMovie(MovieDetailVo result) {
        videoFragment.getPlaydata(result);
    }

    /**
     * Touches go to the player only while the video is prepared. When big, every touch feeds the
     * gesture detector and the fragment's onTouch result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (VideoFragment.isPrepare) {
            if (VideoFragment.isBig) {
                VideoFragment.mGestureDetector.onTouchEvent(event);
                if (videoFragment != null) {
                    CommonUtil.log(DetailActivity.class, "DetailActivity   onTouchEvent  isBig");
                    return videoFragment.onTouch(event);
                }
            } else if (!VideoFragment.isBig) {
                float y = event.getY();
                float x = event.getX();
                // While the video is small, only touches inside the small-video rectangle go to
                // the player gestures. The rectangle is left of small_width and between top_height
                // and small_height. All other touches fall through to the default handling.
                if (x<small_width && y>top_height && y<small_height) {
                    // With the sizes from onResume (584 and 896), a touch at (500, 300) lands here
                    // and one at (900, 300) falls through to the default handling.
                    VideoFragment.mGestureDetector.onTouchEvent(event);
                    if (videoFragment != null) {
                        CommonUtil.log(DetailActivity.class, "DetailActivity   onTouchEvent  isBig");
                        return videoFragment.onTouch(event);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, shrinks a big video in network mode and is consumed; in local
        // mode or with a small video the default handling runs, so back closes the screen.
        if (VideoFragment.isBig && !isLocation) {
            VideoFragment.isBig = false;
            videoFragment.changeToSmall();
            changeToSmall();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Loads the movie detail. state records the outcome: 1 parsed detail, 2 null reply, 3 no
     * network, -1 exception; only 1 updates the screen.
     */
    private class DetailTask extends AsyncTask<RequestVo, Integer, MovieDetailVo> {
        private CustomProgressDialog showProgressDialog;
        private int state = -1;

        @Override
        protected MovieDetailVo doInBackground(RequestVo... params) {
            RequestVo reqVo = new RequestVo();
            reqVo.context = DetailActivity.this;
            HashMap<String, String> map = new HashMap<String, String>();
            // The systemId default here is null, while the feedback and order requests use an
            // empty string.
            map.put("userSystemId", settings.getString("systemId", null));
            if (movieExtra != null) {
                map.put("contentId", movieExtra);
            } else if (bannelExtra != null) {
                map.put("contentId", bannelExtra.getContentId().toString());
            }
            if (party == 0) {
                reqVo.requestUrl = "/Movie/findMovieDetail";
            } else {
                reqVo.requestUrl = "/PartyMovie/findMovieDetail";
            }
            reqVo.jsonParser = new MovieDetailParser(DetailActivity.this, mHandler);
            reqVo.requestDataMap = map;
            // This local shadows the activity field; the field is only assigned in onPostExecute
            // on the main thread.
            MovieDetailVo movieDetailVo = null;
            try {
                if (NetUtil.hasNetwork(DetailActivity.this)) {
                    movieDetailVo = (MovieDetailVo)NetUtil.post(reqVo);
                    if (movieDetailVo == null) {
                        state = 2;
                    } else {
                        state = 1;
                    }
                } else {
                    state = 3;
                }
            } catch (Exception e) {
                state = -1;
            }
            return movieDetailVo;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog = CommonUtil.showProgressDialog(DetailActivity.this, "加载中...");
            // The dialog cannot be cancelled, so this listener is the only way out while loading.
            // With no detail yet, any key dismisses it, cancels the task and finishes; once a
            // detail exists, as in a reload from updateByLike, keys pass through.
            showProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (movieDetailVo == null) {
                        showProgressDialog.dismiss();
                        detailTask.cancel(true);
                        finish();
                        return true;
                    }

                    return false;
                }
            });
            showProgressDialog.setCancelable(false);
            showProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(MovieDetailVo result) {
            switch (state) {
                case 1:
                    showProgressDialog.dismiss();
                    // Stored first so the later actions, and the key listener of a following
                    // reload, see the new detail.
                    movieDetailVo = result;
                    detailFragment.processData(result);
                    otherFragment.loadData(movieDetailVo.getContentId(), true);
                    detai_header_name.setText(result.getName());
                    favorited = result.isFavorited();
                    if (favorited) {
                        detai_header_collceton.setImageResource(R.drawable.detail_collectioned_selecter);
                    } else {
                        detai_header_collceton.setImageResource(R.drawable.detail_collection_selecter);
                    }
                    String oneSortType = result.getOneSortType();
                    // DANG_JIANG_TYPE content swaps the push button background, matching the
                    // different request isOrderMovie sends for it.
                    if (String.valueOf(Constant.DANG_JIANG_TYPE).equals(oneSortType)) {
                        detai_header_push.setBackgroundResource(R.drawable.detail_push_selecter);
                    }
                    playMovie(result);
                    break;
                default:
                    // A failed reload closes the dialog over the detail shown. A failed first load
                    // keeps it, and its key listener leaves the screen.
                    if (movieDetailVo != null) {
                        showProgressDialog.dismiss();
                    }
                    break;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Posts one prepared request. OPERATE_IS_ORDER and OPERATE_COLLECTION expect a String from
     * NetUtil.post and OPERATE_ORDER and OPERATE_FEEDBACK a StatusCode; results go into fields
     * read in onPostExecute on the main thread, with the same state codes as DetailTask.
     */
    private class OperateTask extends AsyncTask<RequestVo, Integer, Integer> {
        private int state = -1;
        private int operate = -1;
        private String requestStr;
        private StatusCode statusCode;

        public OperateTask(int operate) {
            this.operate = operate;
        }

        @Override
        protected Integer doInBackground(RequestVo... params) {
            try {
                if (NetUtil.hasNetwork(DetailActivity.this)) {
                    switch (operate) {
                        case OPERATE_IS_ORDER:
                            requestStr = (String)NetUtil.post(params[0]);
                            if (requestStr == null) {
                                state = 2;
                            } else {
                                state = 1;
                            }
                            break;
                        case OPERATE_ORDER:
                            statusCode = (StatusCode)NetUtil.post(params[0]);
                            if (statusCode == null) {
                                state = 2;
                            } else {
                                state = 1;
                            }
                            break;
                        case OPERATE_COLLECTION:
                            requestStr = (String)NetUtil.post(params[0]);
                            if (requestStr == null) {
                                state = 2;
                            } else {
                                state = 1;
                            }
                            break;
                        case OPERATE_FEEDBACK:
                            statusCode = (StatusCode)NetUtil.post(params[0]);
                            if (statusCode == null) {
                                state = 2;
                            } else {
                                state = 1;
                            }
                            break;
                    }
                } else {
                    state = 3;
                }
            } catch (Exception e) {
                state = -1;
            }
            // onPostExecute switches on the state field; the returned value only reaches
            // super.onPostExecute.
            return state;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only state 1 gives feedback. No network, a null reply or an exception shows nothing,
            // and a collection icon already flipped by collectionMovie stays as it is.
            switch (state) {
                case 1:
                    switch (operate) {
                        case OPERATE_IS_ORDER:
                            // The same DANG_JIANG_TYPE test as in isOrderMovie tells which request
                            // was sent, so the reply is read either as a push result or as an
                            // order state.
                            String oneSortType = movieDetailVo.getOneSortType();
                            if (String.valueOf(Constant.DANG_JIANG_TYPE).equals(oneSortType)) {
                                CommonUtil.showToast(DetailActivity.this, "加入推送成功", Toast.LENGTH_SHORT);
                            } else {
                                orderMovie(requestStr);
                            }
                            break;
                        case OPERATE_COLLECTION:
                            // The toast text is the string the collection parser returned.
                            CommonUtil.showToast(DetailActivity.this, requestStr, Toast.LENGTH_SHORT);
                            break;
                        case OPERATE_ORDER:
                            if (statusCode != null && statusCode.isSuccess()) {
                                CommonUtil.showToast(DetailActivity.this, statusCode.getMsg(), Toast.LENGTH_SHORT);
                            } else {
                                CommonUtil.showToast(DetailActivity.this, statusCode.getMsg(), Toast.LENGTH_SHORT);
                            }
                            break;
                        case OPERATE_FEEDBACK:
                            if (statusCode != null && statusCode.isSuccess()) {
                                CommonUtil.showToast(DetailActivity.this, statusCode.getMsg(), Toast.LENGTH_SHORT);
                            } else {
                                CommonUtil.showToast(DetailActivity.this, statusCode.getMsg(), Toast.LENGTH_SHORT);
                            }
                            hintFeedbackView();
                            break;
                    }
                    break;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Only "0" leads to an order request, posted with movieExtra to /UserOrder/userOrder; "2"
     * shows its own dialog, while "1" and any other value, null included, show the same
     * cannot-order dialog.
     */
    public void orderMovie(String orderState) {
        if ("2".equals(orderState)) {
            new AlertDialog.Builder(this).setMessage("此节目不支持套餐，但可以继续订购（当前不能订购）").setPositiveButton("了解", null).show();
        } else if ("1".equals(orderState)) {
            new AlertDialog.Builder(this).setMessage("对不起，此节目无法订购").setPositiveButton("了解", null).show();
        } else if ("0".equals(orderState)) {
            if (movieDetailVo == null) {
                return;
            }
            RequestVo reqVo = new RequestVo();
            // The application context is set on this request, unlike the other requests, which use
            // the activity.
            reqVo.context = getApplicationContext();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userSystemId", settings.getString("systemId", ""));
            map.put("contentId", movieExtra);
            reqVo.requestUrl = "/UserOrder/userOrder";
            reqVo.jsonParser = new MovieDetailOrdertParser();
            reqVo.requestDataMap = map;
            new OperateTask(OPERATE_ORDER).execute(reqVo);
        } else {
            new AlertDialog.Builder(this).setMessage("对不起，此节目无法订购").setPositiveButton("了解", null).show();
        }
    }

    /**
     * Toggles the favorite. Removal posts the id under "contentIds" to /Favorites/del; adding
     * needs a loaded detail, plays the scale animation and sends operSource 3 and oneSortType. In
     * both branches the flag and icon are flipped right after the task starts, without waiting for
     * the reply.
     */
    private void collectionMovie() {
        if (!NetUtil.hasNetwork(DetailActivity.this)) {
            CommonUtil.showToast(DetailActivity.this, "当前没有网络", Toast.LENGTH_SHORT);
            return;
        }
        if (favorited) { // 收藏状态 移除收藏
            RequestVo reqVo = new RequestVo();
            reqVo.context = this;
            HashMap<String, String> map_c = new HashMap<String, String>();
            map_c.put("userSystemId", settings.getString("systemId", null));
            map_c.put("contentIds", movieExtra);
            reqVo.requestUrl = "/Favorites/del";
            // Each collection parser gets a new Handler created here on the main thread.
            reqVo.jsonParser = new MovieDetailCollectParser(this, new Handler());
            reqVo.requestDataMap = map_c;
            MobclickAgent.onEvent(DetailActivity.this, "MovieDetail_collect_clickedCount", "取消");
            new OperateTask(OPERATE_COLLECTION).execute(reqVo);
            favorited = !favorited;
            detai_header_collceton.setImageResource(R.drawable.detail_collection_selecter);

        } else { // 未收藏 收藏
            if (movieDetailVo == null) {
                return;
            }
            AnimationUtil.scaleOut(detai_header_collceton_translate);
            RequestVo reqVo = new RequestVo();
            reqVo.context = this;
            HashMap<String, String> map_c = new HashMap<String, String>();
            map_c.put("userSystemId", settings.getString("systemId", null));
            map_c.put("operSource", 3 + "");
            map_c.put("oneSortType", movieDetailVo.getOneSortType() + "");
            map_c.put("contentId", movieExtra);
            reqVo.requestUrl = "/Favorites/add";
            reqVo.jsonParser = new MovieDetailCollectParser(this, new Handler());
            reqVo.requestDataMap = map_c;
            MobclickAgent.onEvent(DetailActivity.this, "MovieDetail_collect_clickedCount", "收藏");
            new OperateTask(OPERATE_COLLECTION).execute(reqVo);
            favorited = !favorited;
            detai_header_collceton.setImageResource(R.drawable.detail_collectioned_selecter);
        }
    }

    // 下载start ---------------------------------------------------------------------------
    public void download(DownloadManager downloadManager) {
        String name = movieDetailVo.getName();
        String directory = getExternalCacheDir().getAbsolutePath() + "/elranor/videofile/" + name;
        List<DownloadInfo> downloadOfAll = downloadManager.getDownloadOfAll();
        if (downloadOfAll != null && !downloadOfAll.isEmpty()) {
            int size = downloadOfAll.size();
            boolean isRun = false;
            for (int i = 0; i < size; i++) {
                DownloadInfo downloadInfo = downloadOfAll.get(i);
                if (downloadInfo.getFileName().equals(name)) {
                    isRun = true;
                    break;
                }
            }
            if (isRun) {
                CommonUtil.showToast(this, "您已经加入下载队列了，请查看离线下载", Toast.LENGTH_SHORT);
                return;
            } else {
                // The "added" toast is shown before addNewDownload runs, so a DbException shows
                // the failure toast after it.
                CommonUtil.showToast(this, "添加到下载队列", Toast.LENGTH_SHORT);
            }
        } else {
            CommonUtil.showToast(this, "添加到下载队列", Toast.LENGTH_SHORT);
        }
        try {
            String url;
            // DANG_JIANG_TYPE content downloads the "phone_clear" entry of getPhVideoMap, other
            // content the "hdVideo" entry.
            if (String.valueOf(Constant.DANG_JIANG_TYPE).equals(movieDetailVo.getOneSortType())) {
                url = movieDetailVo.getPhVideoMap().get("phone_clear");
            } else {
                url = movieDetailVo.getPhVideoMap().get("hdVideo");
            }
            downloadManager.addNewDownload(url, name,
                    movieDetailVo.getPosterMap().get("155_210"), directory, true, false, null);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
            CommonUtil.showToast(this, "下载失败", Toast.LENGTH_SHORT);
        }
    }

    // 下载end -----------------------------------------------------------------------------
    public void updateByLike(MovieVo movieVo) {
        movieExtra = movieVo.getContentId();
        detailTask = new DetailTask();
        detailTask.execute();
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built, so messages
     * run on the main thread and may touch views.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOWERROR:
                    detail_feedback_lin.setVisibility(View.VISIBLE);
                    detail_background.setVisibility(View.VISIBLE);
                    detail_feedback_lin.requestFocus();
                    break;
                case PLAYNATIVE:
                    // The fragment is switched to big screen before it is given the local name and
                    // path.
                    videoFragment.showBigScreen();
                    videoFragment.getPlaydata(nativeName, nativePath);
                    break;
            }
        }
    };
}
