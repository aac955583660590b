package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * The backend replacement's state (seeded from backend-data.json) and its answer to each path of
 * notes/endpoints.md, in the reply shape the app's parser for that path reads.
 */
class Api {
	private static final String[] STATES = {"Wait", "Pause", "Finish", "Cancle", "Wrong"};
	private final String host;
	private final JSONObject data, areas;
	private final JSONArray people;
	private final List<JSONObject> users, sorts, banners, comments, feedbacks;
	private final List<JSONObject> movies = new ArrayList<JSONObject>(), orders = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> byId = new HashMap<String, JSONObject>(), byName = new HashMap<String, JSONObject>();
	private final Map<String, String> secondNames = new HashMap<String, String>();
	private final Map<String, List<String>> favorites = new HashMap<String, List<String>>();
	private final Map<String, JSONObject> uploads = new HashMap<String, JSONObject>();
	private final Map<String, TreeMap<Integer, byte[]>> chunks = new HashMap<String, TreeMap<Integer, byte[]>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int nextId = 1;

	Api(JSONObject d) {
		data = d;
		host = d.getString("host");
		areas = d.getJSONObject("areas");
		people = d.getJSONArray("people");
		users = list(d, "users");
		sorts = list(d, "sorts");
		for (JSONObject s : sorts) {
			for (Object o : s.getJSONArray("second")) {
				secondNames.put(((JSONArray) o).getString(0), ((JSONArray) o).getString(1));
			}
		}
		for (JSONObject m : list(d, "movies")) {
			JSONObject s = sort(m.getString("sortId"));
			JSONObject g = gen(s, sorts.indexOf(s), 0);
			g.putAll(m);
			add(g, s);
		}
		for (int k = 0; k < sorts.size(); k++) {
			for (int i = 0; i < sorts.get(k).getIntValue("count"); i++) {
				add(gen(sorts.get(k), k, i), sorts.get(k));
			}
		}
		JSONObject checks = d.getJSONObject("orderChecks");
		for (String n : checks.keySet()) {
			byName.get(n).put("orderCheck", checks.get(n));
		}
		banners = list(d, "banners");
		for (JSONObject b : banners) {
			b.put("contentId", byName.get(b.remove("movie")).getString("contentId"));
		}
		JSONObject fav = d.getJSONObject("favorites");
		for (String u : fav.keySet()) {
			for (Object n : fav.getJSONArray(u)) {
				favs(u).add(byName.get(n).getString("contentId"));
			}
		}
		comments = list(d, "comments");
		for (JSONObject c : comments) {
			c.put("contentId", byName.get(c.remove("movie")).getString("contentId"));
		}
		sort(comments, "commentTime", true);
		for (JSONObject o : list(d, "orders")) {
			order(o.getString("userSystemId"), byName.get(o.getString("movie")), o.getString("orderStatus"), o.getString("downStatus"));
			if (o.containsKey("episode")) { // the episode of a series the terminal is receiving
				orders.get(orders.size() - 1 - byName.get(o.getString("movie")).getIntValue("eps") + o.getIntValue("episode")).put("downStatus", "2");
			}
		}
		feedbacks = list(d, "feedbacks");
		for (JSONObject f : feedbacks) {
			f.put("id", String.valueOf(nextId++));
			f.put("contentId", f.containsKey("movie") ? byName.get(f.remove("movie")).getString("contentId") : "");
		}
		sort(feedbacks, "feedbackTime", true);
	}

	/** Answers one request; null when the path is none of the backend's. */
	Object call(String path, Map<String, List<String>> p, byte[] body, byte[] file) throws Exception {
		boolean party = path.startsWith("Party") && !path.equals("PartyUserOrder/order");
		if (party) {
			path = path.substring(5);
		}
		JSONObject u = user(p);
		String cid = s(p, "contentId");
		JSONObject m = cid == null ? null : byId.get(cid);
		if (path.startsWith("UserOrder/find") && path.endsWith("Accepts")) {
			int st = Arrays.asList(STATES).indexOf(path.substring(14, path.length() - 7));
			return orderPage(u, p, top(u, String.valueOf(st)));
		}
		if (path.startsWith("UserOrder/") && path.endsWith("Accepts")) {
			return operate(path.substring(10).replace("Sub", "").replace("Accepts", ""), p.get("ids"));
		}
		if (path.startsWith("img/")) {
			return image(path);
		}
		if (path.startsWith("media/")) {
			byte[] b = new byte[6144];
			new Random(path.hashCode()).nextBytes(b);
			return b;
		}
		switch (path) {
		case "ClientVersion/findByClientType":
			for (JSONObject v : list(data, "clientVersions")) {
				if (v.getString("clientType").equals(s(p, "clientType"))) {
					return json(v);
				}
			}
			return "{}";
		case "User/login":
			u = find(users, "userId", s(p, "userId"));
			if (u == null || !u.getString("password").equals(s(p, "password"))) {
				return fail("401", "用户名或密码错误");
			}
			return ok(pick(u, "userId", "password", "userSystemId", "groupCode", "chargeType", "deviceSign"));
		case "OneSort/findOneSorts":
			return json(sortVos(null));
		case "FirstPage/findFirstPageVo":
			return firstPage(u);
		case "HotSearch/findHotSearchs":
			JSONArray words = new JSONArray();
			for (Object w : data.getJSONArray("hotWords")) {
				words.add(new JSONObject().fluentPut("keyword", w));
			}
			return json(words);
		case "Category/findCategory":
			JSONObject second = new JSONObject(), area = new JSONObject();
			for (JSONObject s : sorts) {
				JSONArray a = new JSONArray(), b = new JSONArray();
				for (Object o : s.getJSONArray("second")) {
					a.add(new JSONObject().fluentPut("sortId", ((JSONArray) o).get(0)).fluentPut("sortName", ((JSONArray) o).get(1)));
				}
				for (Object o : s.getJSONArray("areas")) {
					b.add(new JSONObject().fluentPut("areaId", o).fluentPut("name", areas.get(o)));
				}
				second.put(s.getString("sortId"), a);
				area.put(s.getString("sortId"), b);
			}
			return ok(new JSONObject().fluentPut("secondSortMap", second).fluentPut("itemAreaMap", area));
		case "Movie/findBySearchCond":
			return search(p);
		case "Movie/findByKeyWord":
			List<JSONObject> hits = new ArrayList<JSONObject>();
			String kw = s(p, "keyWord");
			for (JSONObject x : movies) {
				if (kw != null && !kw.trim().isEmpty() && party == (x.getIntValue("oneSortType") == 21)
						&& (x.getString("name") + "," + x.getString("leadingRole") + "," + x.getString("director")).contains(kw.trim())) {
					hits.add(x);
				}
			}
			sort(hits, "startTime", true);
			return ok(page(vos(hits), p, "startTime"));
		case "RankDownload/findRankDownMovies":
		case "RankWatch/findRankWatchMovies":
			List<JSONObject> rank = inSort(s(p, "oneSortId"));
			sort(rank, path.startsWith("RankDownload") ? "down" : "watch", true);
			return ok(vos(rank.subList(0, Math.min(30, rank.size()))));
		case "Movie/findMovieDetail":
			return m == null ? fail("404", "节目不存在") : ok(detail(m, u));
		case "Comment/findComments":
			return comments(cid, u, p);
		case "Comment/saveAndUpdate":
			return saveComment(m, u, p);
		case "Feedback/add":
		case "Feedback/add/withimg":
			return addFeedback(u, p, file);
		case "Feedback/findFeedbacks":
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject f : feedbacks) {
				if (u != null && u.getString("userSystemId").equals(f.getString("userSystemId"))) {
					mine.add(f);
				}
			}
			return ok(page(mine, p, "feedbackTime"));
		case "Feedback/del":
			int removed = 0;
			for (String id : ids(p.get("ids"))) {
				JSONObject f = find(feedbacks, "id", id);
				if (f != null && (u == null || u.getString("userSystemId").equals(f.getString("userSystemId")))) {
					feedbacks.remove(f);
					removed++;
				}
			}
			return removed > 0 ? ok("删除成功") : fail("500", "删除失败，请重试！");
		case "Favorites/add":
			if (u == null || m == null) {
				return fail("500", "收藏失败");
			}
			List<String> fl = favs(u.getString("userSystemId"));
			if (fl.contains(cid)) {
				return ok("已收藏");
			}
			fl.add(0, cid);
			return ok("收藏成功");
		case "Favorites/del":
			if (u == null) {
				return fail("500", "取消收藏失败");
			}
			favs(u.getString("userSystemId")).removeAll(ids(p.get("contentIds")));
			return ok("取消收藏成功");
		case "Favorites/findUserFavoritesMovies":
			List<JSONObject> fm = new ArrayList<JSONObject>();
			if (u != null) {
				for (String id : favs(u.getString("userSystemId"))) {
					fm.add(byId.get(id));
				}
			}
			return ok(page(vos(fm), p, "startTime"));
		case "UserOrder/isContentIdValid":
			return m == null || m.getIntValue("oneSortType") == 21 ? "1" : String.valueOf(m.getOrDefault("orderCheck", "0"));
		case "UserOrder/userOrder":
		case "PartyUserOrder/order":
			boolean dj = path.startsWith("Party");
			if (u == null || m == null) {
				return dj ? fail("500", "加入推送失败") : status(false, "订购失败");
			}
			for (JSONObject o : orders) {
				if (o.get("userSystemId").equals(u.get("userSystemId")) && o.get("contentId").equals(cid) && "01".contains(o.getString("orderStatus"))) {
					return dj ? ok("已在推送列表中") : status(false, "已在推送列表中");
				}
			}
			order(u.getString("userSystemId"), m, "0", "1");
			return dj ? ok("加入推送成功") : status(true, "订购成功");
		case "UserOrder/findSubUserOrders":
			List<JSONObject> subs = new ArrayList<JSONObject>();
			String sub = s(p, "subContentId"), st = s(p, "orderStatus");
			for (JSONObject o : orders) {
				if (u != null && o.get("userSystemId").equals(u.get("userSystemId")) && o.get("parent") != null
						&& sub != null && o.getString("contentId").startsWith(sub) && (st == null || st.equals(o.get("orderStatus")))) {
					subs.add(o);
				}
			}
			return orderPage(u, p, subs);
		case "UserOrder/ajustDownOrder":
			List<JSONObject> moved = new ArrayList<JSONObject>();
			List<Integer> slots = new ArrayList<Integer>();
			for (String id : ids(p.get("newIds"))) {
				JSONObject o = find(orders, "id", id);
				if (o != null && u != null && o.get("userSystemId").equals(u.get("userSystemId")) && !moved.contains(o)) {
					moved.add(o);
					slots.add(orders.indexOf(o));
				}
			}
			Collections.sort(slots);
			for (int i = 0; i < moved.size(); i++) {
				orders.set(slots.get(i), moved.get(i));
			}
			return orderStatus(u, !moved.isEmpty(), moved.isEmpty() ? "调整失败" : "调整成功");
		case "UserSub/mod":
			List<String> ids = p.get("sortIds") == null ? new ArrayList<String>() : p.get("sortIds");
			int min = data.getIntValue("minUserSubCount"), max = data.getIntValue("maxUserSubCount");
			for (String id : ids) {
				if (sort(id) == null) {
					return fail("400", "分类不存在");
				}
			}
			if (u == null || ids.size() < min || ids.size() > max) {
				return fail("400", u == null ? "订阅失败" : ids.size() < min ? "至少要订阅" + min + "条！" : "最多只能订阅" + max + "条！");
			}
			u.put("subs", new JSONArray(new ArrayList<Object>(ids)));
			return ok("订阅成功");
		case "PushPause/findBySystemId":
			if (u == null) {
				return fail("500", new JSONObject().fluentPut("errorMsg", "用户不存在"));
			}
			boolean paused = paused(u);
			return ok(new JSONObject().fluentPut("status", paused ? 1 : 0)
					.fluentPut("hour", paused ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(u.getLongValue("pauseUntil"))) : ""));
		case "PushPause/change2PauseAccept":
			int hour = num(s(p, "hour"), 0);
			if (u == null || hour < 1 || hour > 6) {
				return fail("500", new JSONObject().fluentPut("errorMsg", u == null ? "用户不存在" : "暂停时间无效"));
			}
			u.put("pauseUntil", System.currentTimeMillis() + hour * 3600000L);
			return ok("暂停接收" + hour + "小时");
		case "PushPause/change2ContinueAccept":
			if (u == null) {
				return fail("500", new JSONObject().fluentPut("errorMsg", "用户不存在"));
			}
			u.remove("pauseUntil");
			return ok("已恢复接收");
		case "DeviceInfo/findBySystemId":
			if (u == null) {
				return fail("500", new JSONObject().fluentPut("errorMsg", "用户不存在"));
			}
			return ok(device(u));
		case "VideoUpload/videoUpload":
			return upload(p, body);
		}
		return files.get(path);
	}

	private String firstPage(JSONObject u) {
		if (u == null) {
			return fail("500", "用户不存在");
		}
		JSONArray subs = u.getJSONArray("subs");
		JSONObject map = new JSONObject();
		List<JSONObject> like = new ArrayList<JSONObject>();
		for (Object id : subs) {
			List<JSONObject> l = inSort((String) id);
			like.addAll(l);
			sort(l, "startTime", true);
			map.put((String) id, vos(l.subList(0, Math.min(10, l.size()))));
		}
		like.removeIf(x -> favs(u.getString("userSystemId")).contains(x.getString("contentId")));
		sort(like, "watch", true);
		JSONObject r = new JSONObject();
		r.put("oneSortVos", sortVos(subs));
		r.put("userSubVo", new JSONObject().fluentPut("oneSortIds", subs));
		r.put("minUserSubCount", data.get("minUserSubCount"));
		r.put("maxUserSubCount", data.get("maxUserSubCount"));
		r.put("bannelVos", banners);
		r.put("userLikeMovieVos", vos(like.subList(0, Math.min(10, like.size()))));
		r.put("userSubMovieVoMap", map);
		return ok(r);
	}

	private String search(Map<String, List<String>> p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		int from = num(s(p, "startDateProduce"), 0), to = num(s(p, "endDateProduce"), 9999);
		for (JSONObject m : movies) {
			if (any(s(p, "oneSortId"), m.get("sortId")) && any(s(p, "secondSortId"), m.get("second")) && any(s(p, "areaId"), m.get("area"))
					&& any(s(p, "definitionId"), m.getString("def")) && m.getIntValue("year") >= from && m.getIntValue("year") <= to) {
				l.add(m);
			}
		}
		boolean desc = !"asc".equalsIgnoreCase(s(p, "order"));
		sort(l, "startTime", desc);
		if ("dateProduce".equals(s(p, "orderBy"))) {
			sort(l, "year", desc);
		}
		return ok(page(vos(l), p, "startTime"));
	}

	private JSONObject detail(JSONObject m, JSONObject u) {
		JSONObject d = pick(m, "contentId", "name", "leadingRole", "director", "playTime", "introduce");
		d.put("favorited", u != null && favs(u.getString("userSystemId")).contains(m.getString("contentId")));
		d.put("oneSortType", m.getString("oneSortType"));
		d.put("ownerType", secondNames.get(m.getString("second")));
		d.put("dateProduce", m.getString("year"));
		d.put("allColl", "集数：" + Math.max(1, m.getIntValue("eps")) + "集");
		String v = host + "media/" + m.getString("contentId") + (m.getIntValue("eps") > 0 ? "01" : "");
		d.put("phVideoMap", new JSONObject().fluentPut("hdVideo", v + ".mp4").fluentPut("phone_clear", v + "_m.mp4"));
		d.put("posterMap", posters(m));
		return d;
	}

	private String comments(String cid, JSONObject u, Map<String, List<String>> p) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONObject mine = null;
		int sum = 0, n = 0;
		for (JSONObject c : comments) {
			if (c.getString("contentId").equals(cid)) {
				l.add(pick(c, "userName", "comment", "commentTime", "rating"));
				if (c.get("rating") != null) {
					sum += c.getIntValue("rating");
					n++;
				}
				if (u != null && u.get("userSystemId").equals(c.get("userSystemId"))) {
					mine = l.get(l.size() - 1);
				}
			}
		}
		JSONObject r = new JSONObject();
		r.put("avgRating", n == 0 ? 0 : Math.round((float) sum / n));
		r.put("userCount", l.size());
		r.put("commentVo", mine);
		r.put("pageVo", page(l, p, "commentTime"));
		return json(r);
	}

	private String saveComment(JSONObject m, JSONObject u, Map<String, List<String>> p) {
		String text = s(p, "comment");
		if (m == null || u == null || text == null || text.trim().isEmpty()) {
			return status(false, m == null ? "节目不存在" : u == null ? "请先登录" : "评论不能为空");
		}
		JSONObject c = null;
		for (JSONObject x : comments) {
			if (x.get("contentId").equals(m.get("contentId")) && x.get("userSystemId").equals(u.get("userSystemId"))) {
				c = x;
			}
		}
		if (c == null) {
			c = new JSONObject().fluentPut("contentId", m.get("contentId")).fluentPut("userSystemId", u.get("userSystemId"));
		}
		comments.remove(c);
		comments.add(0, c);
		c.put("userName", s(p, "userName") == null ? u.get("userId") : s(p, "userName"));
		c.put("comment", text);
		c.put("commentTime", now());
		if (num(s(p, "rating"), 0) > 0) {
			c.put("rating", num(s(p, "rating"), 0));
		}
		return status(true, "评论成功");
	}

	private String addFeedback(JSONObject u, Map<String, List<String>> p, byte[] file) {
		String text = s(p, "feedbackDescription");
		if (u == null || text == null || text.trim().isEmpty()) {
			return fail("400", u == null ? "反馈失败" : "请输入要反馈的问题");
		}
		JSONObject f = new JSONObject();
		f.put("id", String.valueOf(nextId++));
		f.put("userSystemId", u.get("userSystemId"));
		for (String k : new String[] {"feedbackTitle", "feedbackDescription", "userPhone", "contentId", "oneSortType"}) {
			f.put(k, s(p, k) == null ? "" : s(p, k));
		}
		f.put("feedbackType", num(s(p, "feedbackType"), 2));
		f.put("feedbackTime", now());
		f.put("resolutionState", 0);
		if (file != null && file.length > 0) {
			files.put("Feedback/img/" + f.get("id") + ".jpg", file);
			f.put("imageUrl", host + "Feedback/img/" + f.get("id") + ".jpg");
		}
		feedbacks.add(0, f);
		return ok("反馈成功");
	}

	/**
	 * The upload protocol (UploadTask, its client, is not written yet): one URL,
	 * VideoUpload/videoUpload, two kinds of POST.
	 * - Header: a form POST of name, md5 (hex MD5 of the file), format, totalSize, chunkSize,
	 *   chunkCount and userSystemId. The reply is the header as VideoUpHeaderParser reads it
	 *   (userSystemId, name, md5, format, totalSize, chunkCout, chunkSize) with chunkIds, the ":"-joined
	 *   ids of the chunks the server already holds ("" for none), so a client resumes by sending the
	 *   others. For a file the server already holds whole, chunkIds lists every chunk and "uploaded"
	 *   is true.
	 * - Chunk: a POST to the same URL with the query parameters md5 and chunkId (0-based) and the
	 *   chunk's raw bytes as the body. The reply is a StatusCode as UpLoadStatusParser reads it:
	 *   {"success":true,"msg":"ok"}, or "上传完成" once the last chunk makes the file whole (its
	 *   size and MD5 are checked), or {"success":true,"msg":"已上传"} (already uploaded) for a file
	 *   the server already holds; success false with the reason otherwise. A whole file is then
	 *   served at the header's "url".
	 */
	private String upload(Map<String, List<String>> p, byte[] body) throws Exception {
		String md5 = s(p, "md5");
		JSONObject h = md5 == null ? null : uploads.get(md5);
		if (s(p, "chunkId") == null) {
			if (md5 == null || num(s(p, "chunkCount"), 0) < 1) {
				return status(false, "参数错误");
			}
			if (h == null) {
				h = new JSONObject();
				for (String k : new String[] {"userSystemId", "name", "md5", "format"}) {
					h.put(k, s(p, k));
				}
				h.put("totalSize", Long.parseLong(s(p, "totalSize")));
				h.put("chunkSize", num(s(p, "chunkSize"), 0));
				h.put("chunkCout", num(s(p, "chunkCount"), 0));
				h.put("uploaded", false);
				uploads.put(md5, h);
				chunks.put(md5, new TreeMap<Integer, byte[]>());
			}
			StringBuilder held = new StringBuilder();
			for (Integer i : chunks.get(md5).keySet()) {
				held.append(held.length() == 0 ? "" : ":").append(i);
			}
			h.put("chunkIds", held.toString());
			return json(h);
		}
		int id = num(s(p, "chunkId"), -1);
		if (h == null) {
			return status(false, "请先上传文件头");
		}
		if (h.getBooleanValue("uploaded")) {
			return status(true, "已上传");
		}
		if (id < 0 || id >= h.getIntValue("chunkCout")) {
			return status(false, "块号无效");
		}
		TreeMap<Integer, byte[]> held = chunks.get(md5);
		held.put(id, body);
		if (held.size() < h.getIntValue("chunkCout")) {
			return status(true, "ok");
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] b : held.values()) {
			all.write(b);
		}
		String sum = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(all.toByteArray())));
		if (all.size() != h.getLongValue("totalSize") || !sum.equalsIgnoreCase(md5)) {
			held.clear();
			return status(false, "文件校验失败，请重新上传");
		}
		String path = "upload/" + md5 + "." + h.getString("format");
		files.put(path, all.toByteArray());
		h.put("uploaded", true);
		h.put("url", host + path);
		return status(true, "上传完成");
	}

	private String operate(String op, List<String> idList) {
		JSONObject owner = null;
		int changed = 0;
		for (String id : ids(idList)) {
			JSONObject o = find(orders, "id", id);
			if (o == null) {
				continue;
			}
			owner = find(users, "userSystemId", o.getString("userSystemId"));
			List<JSONObject> group = new ArrayList<JSONObject>();
			group.add(o);
			for (JSONObject c : orders) {
				if (o.get("id").equals(c.get("parent"))) {
					group.add(c);
				}
			}
			for (JSONObject x : group) {
				String st = x.getString("orderStatus");
				String to = op.equals("pause") ? ("0".equals(st) ? "1" : null)
						: op.equals("continue") ? ("134".contains(st) ? "0" : null) : ("014".contains(st) ? "3" : null);
				if (to != null) {
					x.put("orderStatus", to);
					if (!"0".equals(to) && "2".equals(x.get("downStatus"))) {
						x.put("downStatus", "1");
					}
					changed++;
				}
			}
		}
		return orderStatus(owner, changed > 0, changed > 0 ? "操作成功" : "操作失败");
	}

	/** The top-level orders (single films and series rows) of a user that are, or hold an episode, in state st. */
	private List<JSONObject> top(JSONObject u, String st) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			if (u != null && o.get("parent") == null && o.get("userSystemId").equals(u.get("userSystemId"))) {
				boolean in = st.equals(o.get("orderStatus"));
				for (JSONObject c : orders) {
					in |= o.get("id").equals(c.get("parent")) && st.equals(c.get("orderStatus"));
				}
				if (in) {
					l.add(pick(o, "id", "contentId", "name", "downStatus").fluentPut("orderStatus", st));
				}
			}
		}
		return l;
	}

	private String orderPage(JSONObject u, Map<String, List<String>> p, List<JSONObject> l) {
		List<JSONObject> vos = new ArrayList<JSONObject>();
		for (JSONObject o : l) {
			vos.add(pick(o, "id", "contentId", "name", "downStatus", "orderStatus"));
		}
		JSONObject page = page(vos, p, "orderTime");
		return u != null && u.getIntValue("deviceSign") == 6 ? ok(page) : json(page);
	}

	private String orderStatus(JSONObject u, boolean success, String msg) {
		if (u != null && u.getIntValue("deviceSign") == 6) {
			return success ? ok(msg) : fail("500", msg);
		}
		return status(success, msg);
	}

	private void order(String user, JSONObject m, String st, String down) {
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(nextId++));
		o.put("userSystemId", user);
		o.put("contentId", m.getString("contentId"));
		o.put("name", m.getString("name"));
		o.put("orderStatus", st);
		o.put("downStatus", down);
		orders.add(o);
		for (int e = 1; e <= m.getIntValue("eps"); e++) {
			JSONObject c = o.clone();
			c.put("id", String.valueOf(nextId++));
			c.put("contentId", m.getString("contentId") + String.format("%02d", e));
			c.put("name", m.getString("name") + " 第" + e + "集");
			c.put("downStatus", e == 1 ? down : "2".equals(down) ? "1" : down);
			c.put("parent", o.get("id"));
			orders.add(c);
		}
	}

	private JSONObject device(JSONObject u) {
		JSONObject t = u.getJSONObject("terminal");
		JSONObject d = pick(t, "downSpeed", "downFileByte", "downFilePoint");
		d.put("chargeType", u.get("chargeType"));
		d.put("usefee", u.get("usefee"));
		JSONObject cur = null;
		for (JSONObject o : orders) {
			if (cur == null && o.get("userSystemId").equals(u.get("userSystemId")) && "0".equals(o.get("orderStatus")) && "2".equals(o.get("downStatus"))
					&& !orders.stream().anyMatch(c -> o.get("id").equals(c.get("parent")))) {
				cur = o;
			}
		}
		int state = t.getIntValue("state");
		if (state != 3 && state != 5) {
			state = paused(u) ? 2 : cur != null ? 1 : 4;
		}
		d.put("state", state);
		d.put("downFileName", cur == null ? "" : cur.getString("name"));
		if (cur == null || state != 1) {
			d.put("downSpeed", "0");
		}
		return d;
	}

	private boolean paused(JSONObject u) {
		return u.getLongValue("pauseUntil") > System.currentTimeMillis();
	}

	private byte[] image(String path) throws Exception {
		boolean banner = path.contains("banner");
		BufferedImage img = new BufferedImage(banner ? 640 : 155, banner ? 240 : 210, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// --- the catalogue ---

	private JSONObject gen(JSONObject s, int k, int i) {
		JSONArray names = s.getJSONArray("names"), second = s.getJSONArray("second"), ar = s.getJSONArray("areas");
		JSONObject m = new JSONObject();
		String name = names.getString(i % names.size()) + (i < names.size() ? "" : String.valueOf(i / names.size() + 1));
		m.put("name", name);
		m.put("sortId", s.getString("sortId"));
		m.put("second", second.getJSONArray(i % second.size()).getString(0));
		m.put("area", ar.isEmpty() ? "" : ar.getString(i % ar.size()));
		m.put("year", 2000 + (i * 7 + k) % 15);
		m.put("def", i % 3);
		m.put("down", (i * 37 + k * 11) % 1000 + 10);
		m.put("watch", (i * 53 + k * 17) % 3000 + 20);
		m.put("startTime", LocalDate.of(2014, 1, 1).plusDays(i * 5 + k) + " 20:00:00");
		m.put("leadingRole", people.getString(i % people.size()) + "," + people.getString((i + 4) % people.size()));
		m.put("director", people.getString((i + 7) % people.size()));
		m.put("playTime", s.containsKey("playTime") ? s.getString("playTime") : "100分钟");
		m.put("introduce", name + "，" + s.getString("sortName") + "节目。");
		m.put("eps", 0);
		return m;
	}

	/** Gives the movie its contentId: 15 characters, the definition digit, and "00" unless it is a series. */
	private void add(JSONObject m, JSONObject s) {
		boolean series = m.getIntValue("eps") > 0;
		String id = String.format("%s%014d%d%s", series ? "S" : "M", movies.size() + 1, m.getIntValue("def"), series ? "" : "00");
		m.put("contentId", id);
		m.put("oneSortType", s.getIntValue("type"));
		movies.add(m);
		byId.put(id, m);
		byName.put(m.getString("name"), m);
	}

	private JSONArray sortVos(JSONArray subs) {
		JSONArray a = new JSONArray();
		for (JSONObject s : sorts) {
			a.add(pick(s, "sortId", "sortName", "type").fluentPut("subStatus", subs != null && subs.contains(s.get("sortId")) ? 1 : 0));
		}
		return a;
	}

	private List<JSONObject> inSort(String id) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : movies) {
			if (m.getString("sortId").equals(id)) {
				l.add(m);
			}
		}
		return l;
	}

	private List<JSONObject> vos(List<JSONObject> l) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject m : l) {
			JSONObject v = pick(m, "contentId", "name", "oneSortType", "leadingRole", "playTime");
			v.put("allColl", String.valueOf(Math.max(1, m.getIntValue("eps"))));
			v.put("posterMap", posters(m));
			r.add(v);
		}
		return r;
	}

	private JSONObject posters(JSONObject m) {
		String url = host + "img/poster/" + m.getString("contentId") + ".png";
		return new JSONObject().fluentPut("155_210", url).fluentPut("thumbnail1", url);
	}

	private JSONObject sort(String id) {
		return find(sorts, "sortId", id);
	}

	// --- helpers ---

	private JSONObject user(Map<String, List<String>> p) {
		return find(users, "userSystemId", s(p, "userSystemId") != null ? s(p, "userSystemId") : s(p, "systemId"));
	}

	private List<String> favs(String user) {
		if (!favorites.containsKey(user)) {
			favorites.put(user, new ArrayList<String>());
		}
		return favorites.get(user);
	}

	/** The page object every paged parser reads; pageNo is 0-based and echoed, like orderBy and order. */
	private static JSONObject page(List<JSONObject> all, Map<String, List<String>> p, String orderBy) {
		int no = Math.max(0, num(s(p, "pageNo"), 0)), size = Math.max(1, num(s(p, "pageSize"), 10));
		JSONObject r = new JSONObject();
		r.put("pageNo", no);
		r.put("pageSize", size);
		r.put("totalPage", (all.size() + size - 1) / size);
		r.put("totalResult", all.size());
		r.put("orderBy", s(p, "orderBy") == null ? orderBy : s(p, "orderBy"));
		r.put("order", s(p, "order") == null ? "desc" : s(p, "order"));
		r.put("pageItems", new ArrayList<JSONObject>(all.subList(Math.min(all.size(), no * size), Math.min(all.size(), no * size + size))));
		return r;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void sort(List<JSONObject> l, final String key, boolean desc) {
		Comparator<JSONObject> c = (a, b) -> ((Comparable) a.get(key)).compareTo(b.get(key));
		l.sort(desc ? c.reversed() : c);
	}

	private static List<JSONObject> list(JSONObject d, String key) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Object o : d.getJSONArray(key)) {
			l.add((JSONObject) o);
		}
		return l;
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l) {
			if (o.getString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject pick(JSONObject o, String... keys) {
		JSONObject r = new JSONObject();
		for (String k : keys) {
			if (o.containsKey(k)) {
				r.put(k, o.get(k));
			}
		}
		return r;
	}

	/** Ids sent repeated (ids=3&ids=7) or joined with "-" or ",". */
	private static List<String> ids(List<String> raw) {
		List<String> l = new ArrayList<String>();
		for (String r : raw == null ? new ArrayList<String>() : raw) {
			for (String id : r.split("[-,]")) {
				if (!id.trim().isEmpty()) {
					l.add(id.trim());
				}
			}
		}
		return l;
	}

	private static boolean any(String filter, Object value) {
		return filter == null || filter.trim().isEmpty() || filter.equals(value);
	}

	static String s(Map<String, List<String>> p, String key) {
		return p.get(key) == null ? null : p.get(key).get(0);
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String json(Object o) {
		return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
	}

	/** The envelope: status "200" with data; the failures carry data null and the error. */
	private static String ok(Object data) {
		return json(new JSONObject().fluentPut("status", "200").fluentPut("data", data).fluentPut("error", null));
	}

	private static String fail(String status, Object error) {
		return json(new JSONObject().fluentPut("status", status).fluentPut("data", null).fluentPut("error", error));
	}

	/** The raw StatusCode. */
	private static String status(boolean success, String msg) {
		return json(new JSONObject().fluentPut("success", success).fluentPut("msg", msg));
	}
}
