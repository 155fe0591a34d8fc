// Stands in for the data and rules of the app's real server, which can't be had.
// The state lives in memory, seeded from stubs/server/seed.json; every answer is computed from it.
// Each endpoint method takes the request bean (last element of "parameters") and returns the "data" list.
package com.brivivel.linquan.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

final class ServerState {
	private static final int PAGE_SIZE = 10;
	private static final long CODE_LIFE = 5 * 60 * 1000L; // 验证码有效期

	private final String root;
	private final JSONObject db; // collections: cities, regions, sites, buildings, houses, users, members, topics, ...
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, sent millis}
	private final Map<String, String> lastSms = new HashMap<>();
	private final Set<String> tokens = new HashSet<>();
	private final Random random = new SecureRandom();

	ServerState(String root, File seed, File filesDir) throws IOException {
		this.root = root;
		db = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		for (String name : db.keySet())
			for (Object o : all(name))
				fixDates((JSONObject) o);
		File[] fs = filesDir.listFiles();
		if (fs != null)
			for (File f : fs)
				if (f.isFile()) files.put(f.getName(), Files.readAllBytes(f.toPath()));
	}

	// 种子里的日期写作 "yyyy-MM-dd HH:mm"，内存里一律是毫秒
	private static void fixDates(JSONObject o) {
		Object d = o.get("releaseDate");
		if (d instanceof String) {
			try {
				o.put("releaseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse((String) d).getTime());
			} catch (ParseException e) {
				throw new IllegalArgumentException("bad date in seed: " + d);
			}
		}
		JSONArray replies = o.getJSONArray("replies");
		if (replies != null)
			for (Object r : replies)
				fixDates((JSONObject) r);
	}

	// ---------------------------------------------------------------- files, tokens, sms

	byte[] file(String key) {
		return files.get(key);
	}

	void putFile(String key, byte[] bytes) {
		files.put(key, bytes);
	}

	boolean validToken(String token) {
		return tokens.contains(token);
	}

	String smsCode(String phone) {
		return lastSms.get(phone);
	}

	List<Object> uploadToken(JSONObject r) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.add(token);
		return one(obj("token", token));
	}

	// ---------------------------------------------------------------- account

	List<Object> login(JSONObject r) {
		JSONObject u = userByPhone(r.getString("telephone"));
		if (u == null || !samePassword(u, r.getString("password"))) return status(false, -1, null);
		if (!empty(r.getString("deviceToken"))) u.put("deviceToken", r.getString("deviceToken"));
		return status(true, 0, u.getInteger("userId"));
	}

	List<Object> registerCode(JSONObject r) {
		String phone = r.getString("telephone");
		if (phone == null || !phone.matches("1\\d{10}")) return status(false, -1, null);
		if (userByPhone(phone) != null) return status(false, -4, null);
		return sendCode(phone);
	}

	List<Object> resetCode(JSONObject r) {
		JSONObject u = userByPhone(r.getString("telephone"));
		if (u == null) return status(false, -1, null);
		return sendCode(u.getString("telephone"));
	}

	private List<Object> sendCode(String phone) {
		String[] c = codes.get(phone);
		if (c != null && now() - Long.parseLong(c[1]) <= CODE_LIFE) return status(false, -5, null);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new String[]{code, String.valueOf(now())});
		lastSms.put(phone, code);
		System.out.println("SMS to " + phone + ": 您的验证码" + code + "，5分钟内有效。");
		return status(true, 0, null);
	}

	private boolean takeCode(String phone, String code) {
		String[] c = codes.get(phone);
		if (c == null || code == null || !c[0].equals(code.trim()) || now() - Long.parseLong(c[1]) > CODE_LIFE) return false;
		codes.remove(phone);
		return true;
	}

	List<Object> register(JSONObject r) {
		String phone = r.getString("telephone");
		String password = r.getString("password");
		if (userByPhone(phone) != null) return status(false, -4, null);
		if (empty(password)) return status(false, -1, null);
		if (!takeCode(phone, r.getString("activeCode"))) return status(false, -3, null);
		JSONObject u = obj("userId", nextId("users", "userId"), "telephone", phone,
				"passwordMd5", password.toLowerCase(), "userName", r.getString("username"));
		all("users").add(u);
		return status(true, 0, u.getInteger("userId"));
	}

	List<Object> forgetPassword(JSONObject r) {
		JSONObject u = userByPhone(r.getString("telephone"));
		String password = r.getString("password");
		if (u == null || empty(password)) return status(false, -1, null);
		if (!takeCode(u.getString("telephone"), r.getString("verification"))) return status(false, -3, null);
		u.put("passwordMd5", password.toLowerCase());
		return status(true, 0, u.getInteger("userId"));
	}

	List<Object> modifyPassword(JSONObject r) {
		JSONObject u = me(r);
		String password = r.getString("password");
		if (u == null || empty(password) || !samePassword(u, r.getString("verification"))) return status(false, -1, null);
		u.put("passwordMd5", password.toLowerCase());
		return status(true, 0, u.getInteger("userId"));
	}

	List<Object> modifyUserName(JSONObject r) {
		JSONObject u = me(r);
		String name = r.getString("userName");
		if (u == null || empty(name)) return status(false, -1, null);
		u.put("userName", name.trim());
		return status(true, 0, u.getInteger("userId"));
	}

	List<Object> modifyUserImg(JSONObject r) {
		JSONObject u = me(r);
		String key = r.getString("userImg");
		if (u == null || empty(key)) return status(false, -1, null);
		u.put("userImg", key.startsWith(root + "files/") ? key.substring(root.length() + 6) : key);
		return status(true, 0, u.getInteger("userId"));
	}

	List<Object> userInfo(JSONObject r) {
		JSONObject u = me(r);
		if (u == null) return new ArrayList<>();
		JSONArray houses = new JSONArray();
		for (JSONObject m : where("members", m -> same(m.get("userId"), u.get("userId")))) {
			JSONObject h = first("houses", "id", m.get("houseId"));
			JSONObject b = first("buildings", "id", h.get("buildingId"));
			JSONObject s = first("sites", "id", b.get("siteId"));
			JSONObject g = first("regions", "id", s.get("regionId"));
			JSONObject c = first("cities", "id", g.get("cityId"));
			houses.add(obj("siteId", s.get("id"), "siteName", s.get("name"), "cityName", c.get("name"),
					"regionName", g.get("region"), "buildingName", b.get("building"), "houseName", h.get("house"),
					"houseId", h.get("id"), "role", m.get("role")));
		}
		return one(obj("userId", u.get("userId"), "telephone", u.get("telephone"), "userName", u.get("userName"),
				"userImg", url(u.getString("userImg")), "houseList", houses));
	}

	List<Object> houseBind(JSONObject r) {
		JSONObject u = userByPhone(r.getString("telephone"));
		JSONObject h = houseByNames(r.getInteger("siteId"), r.getString("building"), r.getString("house"));
		if (u == null || !samePassword(u, r.getString("password"))) return status(false, -1, null);
		if (h == null) return status(false, -2, u.getInteger("userId"));
		int role = r.getIntValue("role") >= 1 && r.getIntValue("role") <= 3 ? r.getIntValue("role") : 1;
		List<JSONObject> old = where("members", m -> same(m.get("userId"), u.get("userId")) && same(m.get("houseId"), h.get("id")));
		if (old.isEmpty()) all("members").add(obj("userId", u.get("userId"), "houseId", h.get("id"), "role", role));
		else old.get(0).put("role", role);
		return status(true, 0, u.getInteger("userId"));
	}

	List<Object> registerVerification(JSONObject r) {
		JSONObject h = first("houses", "id", r.get("id"));
		return h == null ? new ArrayList<>() : one(obj("verification", h.get("ownerPhone")));
	}

	List<Object> verificationCheck(JSONObject r) {
		JSONObject h = houseByNames(r.getInteger("id"), r.getString("building"), r.getString("house"));
		boolean ok = h != null && h.getString("ownerPhone").equals(r.getString("verification"));
		return status(ok, ok ? 0 : -1, null);
	}

	// ---------------------------------------------------------------- area

	List<Object> cities(JSONObject r) {
		List<JSONObject> rows = where("cities", c -> true);
		rows.sort(Comparator.comparing((JSONObject c) -> c.getString("nameSort")).thenComparing(c -> c.getIntValue("id")));
		List<Object> out = new ArrayList<>();
		for (JSONObject c : rows) out.add(obj("id", c.get("id"), "name", c.get("name"), "nameSort", c.get("nameSort")));
		return out;
	}

	List<Object> regions(JSONObject r) {
		List<Object> out = new ArrayList<>();
		for (JSONObject g : where("regions", g -> same(g.get("cityId"), r.get("id"))))
			out.add(obj("id", g.get("id"), "region", g.get("region"), "cityId", g.get("cityId")));
		return out;
	}

	List<Object> sites(JSONObject r) {
		List<Object> out = new ArrayList<>();
		for (JSONObject s : where("sites", s -> same(s.get("regionId"), r.get("id"))))
			out.add(obj("id", s.get("id"), "name", s.get("name")));
		return out;
	}

	List<Object> buildings(JSONObject r) {
		List<Object> out = new ArrayList<>();
		for (JSONObject b : where("buildings", b -> same(b.get("siteId"), r.get("id"))))
			out.add(obj("id", b.get("id"), "building", b.get("building"), "siteId", b.get("siteId")));
		return out;
	}

	List<Object> houses(JSONObject r) {
		JSONObject b = r.getIntValue("id") > 0 ? first("buildings", "id", r.get("id"))
				: buildingByName(r.getInteger("siteId"), r.getString("building"));
		List<Object> out = new ArrayList<>();
		if (b != null)
			for (JSONObject h : where("houses", h -> same(h.get("buildingId"), b.get("id"))))
				out.add(obj("id", h.get("id"), "house", h.get("house")));
		return out;
	}

	// ---------------------------------------------------------------- content (topics)

	private static boolean typeMatches(int wanted, int type) {
		if (wanted == 10) return type >= 11 && type <= 19 && type != 18; // 论坛：所有帖子类型
		if (wanted == 40) return type == 40 || type == 30;              // 新闻：含带标签的 30
		return type == wanted;
	}

	private static boolean siteMatches(JSONObject o, Integer siteId) {
		return o.getIntValue("siteId") == 0 || siteId == null || o.getIntValue("siteId") == siteId;
	}

	List<Object> topicList(JSONObject r) {
		int type = r.getIntValue("contentType");
		Integer site = r.getInteger("siteId");
		List<JSONObject> rows = where("topics", t -> t.get("ad") == null
				&& typeMatches(type, t.getIntValue("contentType")) && siteMatches(t, site));
		List<Object> out = new ArrayList<>();
		for (JSONObject t : page(rows, "contentId", page(r), PAGE_SIZE)) out.add(topicRow(t));
		return out;
	}

	List<Object> newsList(JSONObject r) {
		if (r.getInteger("contentType") == null) r.put("contentType", 40);
		return topicList(r);
	}

	List<Object> openAds(JSONObject r) {
		List<Object> out = new ArrayList<>();
		for (JSONObject t : page(where("topics", t -> "open".equals(t.get("ad"))), "contentId", 1, Integer.MAX_VALUE))
			out.add(topicRow(t));
		return out;
	}

	List<Object> headAds(JSONObject r) {
		Integer site = r.getInteger("siteId");
		List<Object> out = new ArrayList<>();
		for (JSONObject t : page(where("topics", t -> "head".equals(t.get("ad")) && siteMatches(t, site)), "contentId", 1, Integer.MAX_VALUE))
			out.add(topicRow(t));
		return out;
	}

	List<Object> userContent(JSONObject r) {
		Integer uid = r.getInteger("userId");
		List<Object> out = new ArrayList<>();
		for (JSONObject t : page(where("topics", t -> same(t.get("userId"), uid)), "contentId", page(r), PAGE_SIZE)) {
			JSONObject row = topicRow(t);
			JSONArray comments = new JSONArray();
			for (JSONObject c : page(where("comments", c -> same(c.get("contentId"), t.get("contentId"))), "commentId", 1, Integer.MAX_VALUE))
				comments.add(commentRow(c, "contentId"));
			row.put("commentList", comments);
			out.add(row);
		}
		return out;
	}

	private JSONObject topicRow(JSONObject t) {
		JSONObject author = user(t.getInteger("userId"));
		int comments = where("comments", c -> same(c.get("contentId"), t.get("contentId"))).size();
		String origin = empty(t.getString("origin")) ? name(author) : t.getString("origin");
		return obj("contentId", t.get("contentId"), "siteId", t.get("siteId"), "contentType", t.get("contentType"),
				"title", t.get("title"), "description", t.get("description") != null ? t.get("description") : describe(t.getString("txt")),
				"txt", t.get("txt"), "origin", origin, "userId", t.getIntValue("userId"), "userName", author == null ? origin : name(author),
				"titleImg", url(t.getString("titleImg")), "releaseDate", t.get("releaseDate"),
				"ups", t.getIntValue("ups"), "downs", t.getIntValue("downs"), "comments", comments);
	}

	List<Object> topicContent(JSONObject r) {
		JSONObject t = first("topics", "contentId", r.get("contentId"));
		if (t == null) return new ArrayList<>();
		JSONObject row = topicRow(t);
		JSONArray images = new JSONArray();
		for (Object o : images(t))
			images.add(obj("contentImg", url(((JSONObject) o).getString("key")), "description", ((JSONObject) o).getString("description")));
		row.put("contentImg", images);
		JSONObject author = user(t.getInteger("userId"));
		row.put("userImg", author == null ? null : url(author.getString("userImg")));
		return one(row);
	}

	private static JSONArray images(JSONObject o) {
		return o.getJSONArray("images") == null ? new JSONArray() : o.getJSONArray("images");
	}

	List<Object> topicAdd(JSONObject r) {
		JSONObject u = user(r.getInteger("userId"));
		int type = r.getIntValue("contentType");
		String txt = r.getString("txt");
		if (u == null || r.getInteger("siteId") == null || type < 11 || type > 19 || empty(txt)) return status(false, -1, null);
		JSONArray images = new JSONArray();
		for (String key : keys(r, "contentImgList")) images.add(obj("key", key, "description", ""));
		String titleImg = !empty(r.getString("titleImg")) ? r.getString("titleImg")
				: images.isEmpty() ? null : images.getJSONObject(0).getString("key");
		all("topics").add(obj("contentId", nextId("topics", "contentId"), "siteId", r.get("siteId"), "houseId", r.get("houseId"),
				"userId", u.get("userId"), "contentType", type, "title", r.getString("title") == null ? "" : r.getString("title"),
				"txt", txt, "description", describe(txt), "titleImg", titleImg, "images", images,
				"releaseDate", now(), "ups", 0, "downs", 0));
		return status(true, 0, u.getInteger("userId"));
	}

	List<Object> topicDelete(JSONObject r) {
		return deleteOwned("topics", "contentId", r, "comments");
	}

	// ---------------------------------------------------------------- comments (topics and carpools share the rules)

	List<Object> comments(String coll, String key, JSONObject r) {
		int size = r.getIntValue("pageSize") > 0 ? r.getIntValue("pageSize") : PAGE_SIZE;
		List<Object> out = new ArrayList<>();
		for (JSONObject c : page(where(coll, c -> same(c.get(key), r.get(key))), "commentId", page(r), size))
			out.add(commentRow(c, key));
		return out;
	}

	private JSONObject commentRow(JSONObject c, String key) {
		JSONObject u = user(c.getInteger("userId"));
		JSONObject replied = c.getIntValue("replyId") > 0 ? user(c.getInteger("replyId")) : null;
		return obj("commentId", c.get("commentId"), key, c.get(key), "userId", c.get("userId"), "userName", name(u),
				"userImg", u == null ? null : url(u.getString("userImg")), "replyId", c.getIntValue("replyId"),
				"replyName", replied == null ? null : name(replied), "relationship", c.getIntValue("relationship"),
				"txt", c.get("txt"), "releaseDate", c.get("releaseDate"), "ups", c.getIntValue("ups"), "downs", c.getIntValue("downs"));
	}

	List<Object> commentAdd(String coll, String key, String parentColl, JSONObject r) {
		JSONObject u = user(r.getInteger("userId"));
		JSONObject parent = first(parentColl, key, r.get(key));
		String txt = r.getString("txt");
		if (u == null || parent == null || empty(txt)) return status(false, -1, null);
		all(coll).add(obj("commentId", nextId(coll, "commentId"), key, parent.get(key), "userId", u.get("userId"),
				"replyId", r.getIntValue("replyId"), "relationship", r.getInteger("relationship") == null ? 1 : r.getIntValue("relationship"),
				"txt", txt, "releaseDate", now(), "ups", 0, "downs", 0));
		return status(true, 0, u.getInteger("userId"));
	}

	List<Object> commentDelete(String coll, JSONObject r) {
		return deleteOwned(coll, "commentId", r, null);
	}

	// ---------------------------------------------------------------- votes

	List<Object> vote(String coll, String idField, String counter, JSONObject r) {
		JSONObject o = first(coll, idField, r.get(idField));
		if (o == null) return status(false, -1, r.getInteger("userId"));
		o.put(counter, o.getIntValue(counter) + 1);
		return status(true, 0, r.getInteger("userId"));
	}

	// ---------------------------------------------------------------- property services (22 访客, 23 维修, 24 投诉, 25 表扬)

	List<Object> serviceAdd(int type, JSONObject r) {
		JSONObject u = user(r.getInteger("userId"));
		JSONObject h = first("houses", "id", r.get("houseId"));
		String txt;
		if (type == 22) {
			String visitor = r.getString("visitorName");
			txt = empty(visitor) ? null : "访客：" + visitor + "（" + (r.getIntValue("gender") == 2 ? "女" : "男")
					+ (r.getBooleanValue("car") ? "，驾车" : "") + "）" + (empty(r.getString("goal")) ? "" : r.getString("goal"));
		} else {
			String title = r.getString("title"), description = r.getString("description");
			txt = empty(title) ? description : empty(description) ? title : title + "：" + description;
			if (type == 23 && !empty(txt) && !empty(r.getString("repairTime"))) txt += "（预约 " + r.getString("repairTime") + "）";
		}
		if (u == null || h == null || empty(txt)) return status(false, -1, null);
		JSONObject rec = new JSONObject(true);
		rec.putAll(r);
		rec.putAll(obj("id", nextId("services", "id"), "contentType", type, "houseId", h.get("id"), "userId", u.get("userId"),
				"txt", txt, "images", keys(r, "contentImgList"), "releaseDate", now(), "replies", new JSONArray()));
		all("services").add(rec);
		return status(true, 0, u.getInteger("userId"));
	}

	List<Object> serviceList(JSONObject r) {
		int type = r.getIntValue("contentType");
		Integer house = r.getInteger("houseId"), uid = r.getInteger("userId");
		List<JSONObject> rows = where("services", s -> s.getIntValue("contentType") == type
				&& (house != null ? same(s.get("houseId"), house) : same(s.get("userId"), uid)));
		List<Object> out = new ArrayList<>();
		for (JSONObject s : page(rows, "id", page(r), PAGE_SIZE)) {
			JSONArray replies = new JSONArray();
			for (Object o : s.getJSONArray("replies"))
				replies.add(obj("txt", ((JSONObject) o).get("txt"), "releaseDate", ((JSONObject) o).get("releaseDate")));
			out.add(obj("id", s.get("id"), "contentType", type, "txt", s.get("txt"), "releaseDate", s.get("releaseDate"), "commentList", replies));
		}
		return out;
	}

	// ---------------------------------------------------------------- bills (1 未缴纳, 4 已缴纳)

	List<Object> chargeList(JSONObject r) {
		JSONObject h = r.getIntValue("houseId") > 0 ? first("houses", "id", r.get("houseId"))
				: houseByNames(r.getInteger("siteId"), r.getString("building"), r.getString("house"));
		int status = r.getIntValue("status");
		List<Object> out = new ArrayList<>();
		if (h == null) return out;
		List<JSONObject> rows = where("charges", c -> same(c.get("houseId"), h.get("id")) && (status == 0 || c.getIntValue("status") == status));
		rows.sort(Comparator.comparing((JSONObject c) -> -(c.getIntValue("year") * 100 + c.getIntValue("month")))
				.thenComparing(c -> -c.getIntValue("chargeId")));
		int size = r.getIntValue("pageSize") > 0 ? r.getIntValue("pageSize") : PAGE_SIZE;
		int from = Math.min(rows.size(), (page(r) - 1) * size);
		for (JSONObject c : rows.subList(from, Math.min(rows.size(), from + size))) {
			BigDecimal sum = BigDecimal.ZERO;
			for (Object item : c.getJSONArray("items")) sum = sum.add(new BigDecimal(((JSONObject) item).getString("fee")));
			out.add(chargeRow(c, c.getString("subject"), sum));
		}
		return out;
	}

	List<Object> chargeDetail(JSONObject r) {
		JSONObject c = first("charges", "chargeId", r.get("chargeId"));
		List<Object> out = new ArrayList<>();
		if (c == null || (r.getInteger("houseId") != null && !same(r.get("houseId"), c.get("houseId")))) return out;
		for (Object o : c.getJSONArray("items"))
			out.add(chargeRow(c, ((JSONObject) o).getString("name"), new BigDecimal(((JSONObject) o).getString("fee"))));
		return out;
	}

	private static JSONObject chargeRow(JSONObject c, String subject, BigDecimal fee) {
		return obj("chargeId", c.get("chargeId"), "number", c.get("number"), "status", c.get("status"), "year", c.get("year"),
				"month", c.get("month"), "subject", subject, "fee", fee.setScale(2, RoundingMode.HALF_UP).toPlainString(),
				"houseId", c.get("houseId"));
	}

	// ---------------------------------------------------------------- carpools (1 我要找人/车主, 2 我要找车/乘客)

	List<Object> carpoolList(JSONObject r) {
		Integer site = r.getInteger("siteId");
		int size = r.getIntValue("pageSize") > 0 ? r.getIntValue("pageSize") : PAGE_SIZE;
		List<Object> out = new ArrayList<>();
		for (JSONObject c : page(where("carpools", c -> siteMatches(c, site)), "carpoolingId", page(r), size))
			out.add(carpoolRow(c));
		return out;
	}

	private JSONObject carpoolRow(JSONObject c) {
		JSONArray imgs = images(c);
		return obj("carpoolingId", c.get("carpoolingId"), "siteId", c.get("siteId"), "userId", c.getIntValue("userId"),
				"userName", name(user(c.getInteger("userId"))), "carpoolMode", c.get("carpoolMode"),
				"startPoint", c.get("startPoint"), "endPoint", c.get("endPoint"), "startTime", c.get("startTime"),
				"carpoolImg", imgs.isEmpty() ? null : url(imgs.getString(0)), "releaseDate", c.get("releaseDate"),
				"comments", where("carpoolComments", m -> same(m.get("carpoolingId"), c.get("carpoolingId"))).size(),
				"ups", c.getIntValue("ups"), "downs", c.getIntValue("downs"));
	}

	List<Object> carpoolDetail(JSONObject r) {
		JSONObject c = first("carpools", "carpoolingId", r.get("carpoolingId"));
		if (c == null) return new ArrayList<>();
		JSONObject row = carpoolRow(c);
		JSONArray urls = new JSONArray();
		for (Object key : images(c)) urls.add(url((String) key));
		row.putAll(obj("imgList", urls, "carBrand", c.get("carBrand"), "carNumber", c.get("carNumber"), "carDetail", c.get("carDetail")));
		return one(row);
	}

	List<Object> carpoolAdd(JSONObject r) {
		JSONObject u = user(r.getInteger("userId"));
		if (u == null || r.getInteger("siteId") == null || empty(r.getString("startPoint")) || empty(r.getString("endPoint")))
			return status(false, -1, null);
		all("carpools").add(obj("carpoolingId", nextId("carpools", "carpoolingId"), "siteId", r.get("siteId"), "houseId", r.get("houseId"),
				"userId", u.get("userId"), "carpoolMode", r.getIntValue("carpoolMode") == 1 ? 1 : 2,
				"startPoint", r.get("startPoint"), "endPoint", r.get("endPoint"), "startTime", r.get("startTime"),
				"carBrand", r.get("carBrand"), "carNumber", r.get("carNumber"), "carDetail", empty(r.getString("carDetail")) ? null : r.get("carDetail"),
				"images", keys(r, "imgList"), "releaseDate", now(), "ups", 0, "downs", 0));
		return status(true, 0, u.getInteger("userId"));
	}

	List<Object> carpoolDelete(JSONObject r) {
		return deleteOwned("carpools", "carpoolingId", r, "carpoolComments");
	}

	// ---------------------------------------------------------------- helpers

	/** Removes the record if r.userId is its owner; with its comments in childColl (same id field). */
	private List<Object> deleteOwned(String coll, String idField, JSONObject r, String childColl) {
		JSONObject o = first(coll, idField, r.get(idField));
		Integer uid = r.getInteger("userId");
		if (o == null || user(uid) == null || !same(o.get("userId"), uid)) return status(false, -1, uid);
		all(coll).remove(o);
		if (childColl != null) all(childColl).removeIf(c -> same(((JSONObject) c).get(idField), o.get(idField)));
		return status(true, 0, uid);
	}

	private JSONArray all(String name) {
		JSONArray a = db.getJSONArray(name);
		if (a == null) db.put(name, a = new JSONArray());
		return a;
	}

	private List<JSONObject> where(String name, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : all(name))
			if (p.test((JSONObject) o)) out.add((JSONObject) o);
		return out;
	}

	private JSONObject first(String name, String field, Object value) {
		List<JSONObject> l = where(name, o -> same(o.get(field), value));
		return l.isEmpty() ? null : l.get(0);
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) return ((Number) a).longValue() == ((Number) b).longValue();
		return a != null && a.equals(b);
	}

	private int nextId(String name, String field) {
		int max = 0;
		for (Object o : all(name)) max = Math.max(max, ((JSONObject) o).getIntValue(field));
		return max + 1;
	}

	private static int page(JSONObject r) {
		return Math.max(1, r.getIntValue("pageNo"));
	}

	/** Newest first (date, then id), then the 1-based page. */
	private static List<JSONObject> page(List<JSONObject> rows, String idField, int pageNo, int size) {
		rows.sort(Comparator.comparing((JSONObject o) -> -o.getLongValue("releaseDate")).thenComparing(o -> -o.getLongValue(idField)));
		long from = Math.min(rows.size(), (long) (pageNo - 1) * size);
		return new ArrayList<>(rows.subList((int) from, (int) Math.min(rows.size(), from + size)));
	}

	private JSONObject user(Integer id) {
		return id == null ? null : first("users", "userId", id);
	}

	private JSONObject userByPhone(String phone) {
		return phone == null ? null : first("users", "telephone", phone.trim());
	}

	/** The user a userCenter request is about: by userId, else by telephone. */
	private JSONObject me(JSONObject r) {
		JSONObject u = user(r.getInteger("userId"));
		return u != null ? u : userByPhone(r.getString("telephone"));
	}

	private static boolean samePassword(JSONObject u, String md5) {
		return md5 != null && md5.trim().equalsIgnoreCase(u.getString("passwordMd5"));
	}

	/** Display name: the user name, else the masked phone. */
	private static String name(JSONObject u) {
		if (u == null) return null;
		if (!empty(u.getString("userName"))) return u.getString("userName");
		String t = u.getString("telephone");
		return t.length() == 11 ? t.substring(0, 3) + "****" + t.substring(7) : t;
	}

	private JSONObject buildingByName(Integer siteId, String building) {
		List<JSONObject> l = where("buildings", b -> same(b.get("siteId"), siteId) && b.getString("building").equals(building));
		return l.isEmpty() ? null : l.get(0);
	}

	private JSONObject houseByNames(Integer siteId, String building, String house) {
		JSONObject b = buildingByName(siteId, building);
		if (b == null) return null;
		List<JSONObject> l = where("houses", h -> same(h.get("buildingId"), b.get("id")) && h.getString("house").equals(house));
		return l.isEmpty() ? null : l.get(0);
	}

	private static List<String> keys(JSONObject r, String field) {
		List<String> out = new ArrayList<>();
		JSONArray a = r.getJSONArray(field);
		if (a != null)
			for (Object o : a)
				if (o != null && !o.toString().isEmpty()) out.add(o.toString());
		return out;
	}

	/** Image key -> full URL on this server (values that already are URLs are kept). */
	private String url(String key) {
		if (empty(key)) return null;
		return key.startsWith("http://") || key.startsWith("https://") ? key : root + "files/" + key;
	}

	private static String describe(String txt) {
		if (txt == null) return null;
		String plain = txt.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		return plain.length() > 100 ? plain.substring(0, 100) : plain;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static List<Object> one(Object o) {
		List<Object> l = new ArrayList<>();
		l.add(o);
		return l;
	}

	private static List<Object> status(boolean ok, int result, Integer userId) {
		return one(obj("status", ok, "result", result, "userId", userId));
	}
}
