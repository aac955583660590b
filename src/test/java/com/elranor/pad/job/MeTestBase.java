/*
 * Opens MeActivity directly for the account test (S1001), with the home page read from the server
 * by the app's own HomeParser through NetUtil.post. A menu item is then clicked and the main
 * looper drained. The class also stalls the server by holding all its worker threads with
 * unfinished requests; each test's @After closes those sockets. Other helpers list the upload
 * service as running and find a shown list row by its text.
 */
package com.elranor.pad.job;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elranor.pad.R;
import com.elranor.pad.activity.MeActivity;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.FirstPageVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.parser.HomeParser;
import com.elranor.pad.service.VideoUpService;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;

/** The Me screen as HomeActivity opens it for the logged-in account test, with the home page's FirstPageVo. */
public abstract class MeTestBase extends MeBase {

	/**
	 * Sockets opened by hang and closed by release after every test.
	 */
	private final List<Socket> hung = new ArrayList<Socket>();

	/** Holds all 4 of the replacement's threads with unfinished requests: later requests wait unanswered. */
	protected void hang() throws Exception {
		for (int i = 0; i < 4; i++) {
			hung.add(new Socket("127.0.0.1", server.port()));
			// Sends a request line with no blank line after it, so each server thread keeps
			// waiting for the rest of the request.
			hung.get(i).getOutputStream().write("GET /api/x HTTP/1.1\r\n".getBytes());
		}
		// A short pause so the server has taken all four connections before the test goes on.
		Thread.sleep(100);
	}

	@After
	public void release() throws IOException {
		for (Socket s : hung) {
			s.close();
		}
		hung.clear();
	}

	/** The home page of S1001, read from the replacement by the app's HomeParser. */
	protected FirstPageVo home() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = Constant.HOME_APP;
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userSystemId", "S1001");
		// The Handler is bound to the calling thread's looper, the main looper in these tests.
		vo.jsonParser = new HomeParser(app, new Handler());
		// NetUtil.post returns the parsed object, cast to FirstPageVo because HomeParser is the
		// parser.
		return (FirstPageVo) NetUtil.post(vo);
	}

	/** Me with entry item of its list tapped (3 下载, 4 反馈, 5 视频上传, 6 订阅, 7 关于). */
	protected MeActivity me(int item, FirstPageVo page) {
		saveAccount("test", "123456", "S1001");
		((ElranorApplication_Pad) app).setDeviceSign(1);
		MeActivity me = launch(MeActivity.class, new Intent(app, MeActivity.class).putExtra("firstPageVo", page));
		((ListView) me.findViewById(R.id.me_list)).performItemClick(null, item, item);
		// Draining the main looper lets the fragment change from the click take place before the
		// activity is returned.
		idle();
		return me;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected MeActivity me(int item) {
		return me(item, home());
	}

	/** The system lists the upload service as running. */
	protected void uploading() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		// A running service entry naming VideoUpService, so the app's check for a running upload
		// sees it.
		running.service = new ComponentName(app, VideoUpService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
	}

	/** The row of the list that shows the text, or null. */
	protected static View row(View list, String text) {
		// Only the list's children on screen are searched, so a row scrolled away gives null.
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			if (shownText(((ViewGroup) list).getChildAt(i)).contains(text)) {
				return ((ViewGroup) list).getChildAt(i);
			}
		}
		return null;
	}
}
