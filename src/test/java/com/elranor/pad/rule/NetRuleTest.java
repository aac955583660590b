/*
 * Checks NetUtil's shared request rules: how a request path is joined to APP_HOST, what each post
 * and get variant does on a garbled reply or an unreachable server, and how parsers deal with a
 * status other than "200". vo() fills a RequestVo with the context, the URL, a parser and a map
 * built from alternating key and value arguments. answer() posts with a timeout and then idles the
 * main looper, so the toasts the parsers post to the main handler are shown before they are read.
 */
package com.elranor.pad.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import org.junit.Test;

import android.os.Handler;
import android.os.Looper;

import com.elranor.pad.AppTestBase;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.domain.UserVo;
import com.elranor.pad.parser.AccountParser;
import com.elranor.pad.parser.AccountStopParser;
import com.elranor.pad.parser.BaseParser;
import com.elranor.pad.parser.LoginParser;
import com.elranor.pad.util.NetUtil;

public class NetRuleTest extends AppTestBase {
	private final Handler main = new Handler(Looper.getMainLooper());

	private RequestVo vo(String url, BaseParser<?> parser, String... pairs) {
		RequestVo vo = new RequestVo();
		vo.context = app;
		vo.requestUrl = url;
		vo.jsonParser = parser;
		vo.requestDataMap = new HashMap<String, String>();
		// Arguments pair up as key, value, key, value; an odd count makes pairs[i + 1] run past
		// the end.
		for (int i = 0; i < pairs.length; i += 2) {
			vo.requestDataMap.put(pairs[i], pairs[i + 1]);
		}
		return vo;
	}

	private RequestVo login(String url, String password) {
		return vo(url, new LoginParser(app, main), "userId", "test", "password", password);
	}

	/** A path with or without its leading slash joins APP_HOST; a full address on another host is used as it is. */
	@Test
	public void joinsEveryFormOfAddress() throws Exception {
		for (String url : new String[] {"/User/login", "User/login", "http://api.service.example/app/User/login"}) {
			// The URL is the assertion message, so a failure names the form that broke; all three
			// must log in as S1001.
			assertEquals(url, "S1001", ((UserVo) NetUtil.post(login(url, "123456"), 2000)).getUserSystemId());
		}
	}

	/** A garbled reply or an unreachable server: post with a timeout throws, the others give null. */
	@Test
	public void failuresThrowOrGiveNull() throws Exception {
		for (int round = 0; round < 2; round++) {
			// Round 0 asks for a file that is not JSON; round 1 asks for the real login path after
			// the server is stopped.
			RequestVo vo = round == 0 ? login("media/garbage.bin", "123456") : login("/User/login", "123456");
			if (round == 1) {
				server.stop();
			}
			// Only post with a timeout throws; the other three variants give null for the same
			// request.
			assertThrows(Exception.class, () -> NetUtil.post(vo, 2000));
			assertNull(NetUtil.post(vo));
			assertNull(NetUtil.get(vo));
			assertNull(NetUtil.get(vo, 2000));
		}
	}

	private Object answer(RequestVo vo) throws Exception {
		Object parsed = NetUtil.post(vo, 2000);
		// Parsers post their toasts to the main handler, so the looper must run before lastToast
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return parsed;
	}

	/** A status other than "200" gives null (the stop/start parsers "error") and toasts the error: as it is, or its errorMsg for the account parsers. */
	@Test
	public void failedStatusToastsTheError() throws Exception {
		assertNull(answer(login("/User/login", "654321")));
		assertEquals("用户名或密码错误", lastToast());
		assertNull(answer(vo("/DeviceInfo/findBySystemId", new AccountParser(app, main), "userSystemId", "S9999")));
		assertEquals("用户不存在", lastToast());
		// AccountStopParser returns the string "error" instead of null, and still toasts the
		// server's message.
		assertEquals("error", answer(vo("/PushPause/change2PauseAccept", new AccountStopParser(app, main),
				"systemId", "S1001", "hour", "9", "operType", "3")));
		assertEquals("暂停时间无效", lastToast());
	}
}
