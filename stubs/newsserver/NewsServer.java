/*
 * Stand-in replacement of the app's news server (AppConfig.SMART_HOST, PUSH_HOST and the Malacca ad
 * hosts), on the JDK's com.sun.net.httpserver. It answers every path the app builds (gate/...,
 * gateweb/...) from its data file (NewsData) and from what clients send; all state is in memory.
 * Start: NewsServer.start(port) (0 = free port) or `java newsserver.NewsServer <port>`.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class NewsServer {
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final NewsData d;
	private final Map<String, Set<String>> sent = new HashMap<>(), hidden = new HashMap<>(), likes = new HashMap<>(),
			clikes = new HashMap<>(), follows = new HashMap<>();
	private final Map<String, LinkedHashMap<String, Long>> favs = new HashMap<>();
	private final Map<String, Map<String, Integer>> votes = new HashMap<>();
	private final Map<String, JSONArray> userCh = new HashMap<>(), interestAns = new HashMap<>(), support = new HashMap<>();
	private final Map<String, JSONObject> users = new HashMap<>(), tokens = new HashMap<>(), pushTokens = new HashMap<>();
	private final Map<String, String> ids = new HashMap<>(); // device id -> uid; "ch|"+owner -> channel list version
	private final Map<Long, String> authors = new HashMap<>(); // comment id -> device uid that wrote it
	private final Map<String, List<String>> outbox = new HashMap<>(); // push token -> pushes (GCM messages) sent to it
	private final List<JSONObject> comments = new ArrayList<>(), reports = new ArrayList<>(), negatives = new ArrayList<>();
	private long seq = 1000;
	private int events;
	private final Map<String, Integer> adSpaces = new HashMap<>();

	private NewsServer(int port) throws Exception {
		d = new NewsData(System.getProperty("newsserver.data", "stubs/newsserver/data.json"));
		JSONArray cs = d.json.getJSONArray("comments");
		for (int i = 0; i < cs.length(); i++) {
			JSONObject c = cs.getJSONObject(i);
			long parent = c.has("re") ? comments.get(c.getInt("re")).getLong("commId") : 0;
			comments.add(comment(c.getString("on"), parent, null, c.getString("by"), "", c.getString("text"), d.t0 * 1000 - (i + 1) * 3600_000L).put("_like", c.getInt("like")));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static NewsServer start(int port) throws Exception {
		return new NewsServer(port);
	}

	/** The pushes sent to a device's bound push token since the last call (the GCM messages to hand to the app). */
	public synchronized List<String> pushes(String uid) {
		JSONObject t = pushTokens.get(uid);
		List<String> l = t == null ? null : outbox.remove(t.optString("token"));
		return l == null ? new ArrayList<>() : l;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Whether an event of that name has been reported, for tests. */
	public synchronized boolean reported(String event) {
		return reports.toString().contains("\\\"" + event + "\\\""); // the name inside the JSON text of a "data" parameter
	}

	/** Sizes of the stored state, for tests: events, comments, favourites, votes, feedback, negatives, ads ("ads:<ad unit>" for one ad unit), users, likes, pushTokens, follows. */
	public synchronized int count(String what) {
		switch (what) {
			case "events": return events;
			case "comments": return comments.size();
			case "favourites": return favs.values().stream().mapToInt(Map::size).sum();
			case "votes": return votes.values().stream().mapToInt(Map::size).sum();
			case "feedback": return support.values().stream().mapToInt(JSONArray::length).sum();
			case "negatives": return negatives.size();
			case "ads": return adSpaces.values().stream().mapToInt(Integer::intValue).sum();
			case "users": return tokens.size();
			case "pushTokens": return pushTokens.size();
			case "follows": return follows.values().stream().mapToInt(Set::size).sum();
			case "likes": return likes.values().stream().mapToInt(Set::size).sum();
			default:
				if (what.startsWith("ads:")) return adSpaces.getOrDefault(what.substring(4), 0);
				throw new IllegalArgumentException(what);
		}
	}

	/** What users saved, for tests: "channels" (channel lists) or "interests" (chosen keywords). */
	public synchronized String saved(String what) {
		return String.valueOf(("channels".equals(what) ? userCh : interestAns).values());
	}

	public static void main(String[] a) throws Exception {
		NewsServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
		System.out.println("news server on http://127.0.0.1:" + s.port() + "/");
	}

	private void handle(HttpExchange x) {
		try {
			String path = x.getRequestURI().getPath().replaceFirst("^/+", "");
			String host = "http://" + x.getRequestHeaders().getFirst("Host") + "/";
			Map<String, String> p = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), p);
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (body.startsWith("{")) {
				JSONObject j = new JSONObject(body);
				for (Iterator<String> it = j.keys(); it.hasNext(); ) {
					String k = it.next();
					p.put(k, String.valueOf(j.get(k)));
				}
			} else {
				form(body, p);
			}
			int dot = path.lastIndexOf('.');
			if (path.startsWith("img/")) {
				int w = Math.max(1, Math.min(800, num(p.get("width"), 320))), h = Math.max(1, Math.min(800, num(p.get("height"), 180)));
				String ext = path.substring(dot + 1);
				send(x, 200, "image/" + ext, image(Long.parseLong(path.substring(4, dot)), w, h, ext));
				return;
			}
			byte[] file = path.equals("pkg/" + d.pkgName) ? d.pkg
					: path.startsWith("asset/") ? d.asset(path.substring(6)) : null;
			if (file != null) {
				send(x, 200, "application/octet-stream", file);
				return;
			}
			String out;
			synchronized (this) {
				out = path.startsWith("page/") ? page(path.substring(5, Math.max(5, dot)), p) : String.valueOf(api(path, p));
			}
			if (out == null || out.equals("null")) {
				send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(x, 200, path.startsWith("page/") ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
						out.replace("{HOST}", host).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			x.close();
		}
	}

	private static void send(HttpExchange x, int status, String type, byte[] b) throws Exception {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length);
		x.getResponseBody().write(b);
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] image(long n, int w, int h, String fmt) throws Exception {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) im.getRaster().getDataBuffer()).getData(), java.awt.Color.HSBtoRGB((n * 0.137f) % 1f, 0.45f, 0.85f));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "gif".equals(fmt) ? "gif" : "png", o);
		return o.toByteArray();
	}

	// ---- helpers ----

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys) {
			String v = p.get(k);
			if (v != null && !v.isEmpty()) return v;
		}
		return null;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static double deg(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static int mask(String s) {
		try {
			return (int) Long.parseLong(s.trim().replaceFirst("^0[xX]", ""), 16);
		} catch (Exception e) {
			return 0;
		}
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("code", 200);
	}

	private static JSONObject err(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private LinkedHashMap<String, Long> fav(String own) {
		return favs.computeIfAbsent(own, k -> new LinkedHashMap<>());
	}

	private static <T> Set<T> set(Map<String, Set<T>> m, String k) {
		return m.computeIfAbsent(k, x -> new LinkedHashSet<>());
	}

	/** A JSON array sent under any name, as JSON text or Base64 of it. */
	private static JSONArray arr(Map<String, String> p, String... keys) {
		Collection<String> vals = keys.length > 0 ? new ArrayList<>() : p.values();
		for (String k : keys) if (p.get(k) != null) vals.add(p.get(k));
		for (String v : vals) {
			for (String s : new String[]{v, b64(v)}) {
				if (s != null && s.trim().startsWith("[")) {
					try {
						return new JSONArray(s.trim());
					} catch (Exception ignored) {
					}
				}
			}
		}
		return null;
	}

	private static String b64(String v) {
		try {
			return new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether an article matches the type masks a request sends and is not hidden from the asker. */
	private boolean fits(NewsData.Art x, Map<String, String> p, String own) {
		int ct = mask(p.get("content_type")), ds = mask(p.get("display")), lt = mask(p.get("link_type"));
		return (ct == 0 || (x.type & ct) != 0) && (ds == 0 || (x.disp & ds) != 0) && (lt == 0 || (x.link & lt) != 0) && !set(hidden, own).contains(x.id);
	}

	/** Who asks: the logged-in user of the token, else the device uid. */
	private String own(Map<String, String> p) throws Exception {
		JSONObject u = user(p);
		return u != null ? "u" + u.getString("userid") : "d" + p.getOrDefault("uid", "");
	}

	private JSONObject user(Map<String, String> p) throws Exception {
		String t = first(p, "ltk", "tk");
		return t == null ? null : tokens.get(t);
	}

	/** The content a request names, under whichever parameter carries its id. */
	private NewsData.Art art(Map<String, String> p) throws Exception {
		for (String k : new String[]{"content_id", "contentId", "newsId", "id"}) {
			NewsData.Art a = d.byId.get(p.get(k));
			if (a != null) return a;
		}
		for (String v : p.values()) if (d.byId.containsKey(v)) return d.byId.get(v);
		return null;
	}

	private static String upack(String scn, long n) throws Exception {
		return Base64.getEncoder().encodeToString(new JSONObject().put("scenario", scn).put("seq", n).toString().getBytes(StandardCharsets.UTF_8));
	}

	private int likeCount(NewsData.Art a) throws Exception {
		return (int) (Long.parseLong(a.id) % 37) + set(likes, a.id).size();
	}

	private JSONObject item(NewsData.Art a, String own) throws Exception {
		JSONObject o = d.item(a);
		int cc = 0;
		for (JSONObject c : comments) if (c.getString("contentId").equals(a.id)) cc++;
		o.put("like_count", likeCount(a)).put("is_liked", set(likes, a.id).contains(own) ? 1 : 0).put("comment_count", cc)
				.put("server_time", System.currentTimeMillis() / 1000);
		JSONObject s = a.src;
		return o.put("subscription_info", new JSONObject().put("can_be_subscribed", 1)
				.put("is_subscribed", set(follows, own).contains(s.getString("source")) ? 1 : 0)
				.put("logo_url", s.getString("logoUrl")).put("description", s.getString("description"))
				.put("follower_count", followers(s)));
	}

	private JSONArray items(List<NewsData.Art> l, String own) throws Exception {
		JSONArray r = new JSONArray();
		for (NewsData.Art a : l) r.put(item(a, own));
		return r;
	}

	private int followers(JSONObject s) throws Exception {
		int n = s.getInt("followers");
		for (Set<String> f : follows.values()) if (f.contains(s.getString("source"))) n++;
		return n;
	}

	private JSONObject source(JSONObject s, String own) throws Exception {
		JSONObject o = new JSONObject(s.toString());
		o.remove("followers");
		return o.put("status", 1).put("isSubscribed", set(follows, own).contains(s.getString("source"))).put("followersCount", followers(s));
	}

	private JSONObject comment(String cid, long parent, JSONObject u, String name, String addr, String text, long ms) throws Exception {
		return new JSONObject().put("commId", ++seq).put("contentId", cid).put("contentType", "1").put("parent", parent)
				.put("userId", u == null ? "" : u.getString("userid")).put("userName", name).put("userSimpleName", name.substring(0, 1))
				.put("userAddress", addr).put("userPhoto", u == null ? NewsData.img(600 + name.length()) : u.optString("headpic"))
				.put("commContent", text).put("commInsertTime", ms).put("commUpdTime", ms).put("commStatus", 1).put("commDislike", 0).put("_like", 0);
	}

	private JSONObject cm(JSONObject c, String own, boolean subs) throws Exception {
		JSONObject o = new JSONObject(c.toString());
		Set<String> l = set(clikes, c.getString("commId"));
		o.put("commLike", c.getInt("_like") + l.size()).put("isUserPointLikeComment", l.contains(own)).remove("_like");
		if (subs) o.put("subCommentList", comments(c.getLong("commId"), null, own));
		return o;
	}

	/** Comments under a parent (0 = top level) of a content (null = any), newest first. */
	private JSONArray comments(long parent, String cid, String own) throws Exception {
		JSONArray r = new JSONArray();
		for (int i = comments.size() - 1; i >= 0; i--) {
			JSONObject c = comments.get(i);
			if (c.getLong("parent") == parent && (cid == null || c.getString("contentId").equals(cid))) r.put(cm(c, own, parent == 0));
		}
		return r;
	}

	private static JSONArray page(JSONArray a, int page, int size) throws Exception {
		JSONArray r = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * size; i < a.length() && r.length() < size; i++) r.put(a.get(i));
		return r;
	}

	// ---- endpoints ----

	private JSONObject api(String path, Map<String, String> p) throws Exception {
		String own = own(p);
		long now = System.currentTimeMillis() / 1000;
		NewsData.Art a;
		switch (path) {
			case "gate/getuid": {
				String dev = first(p, "aid", "imei");
				String uid = dev == null ? null : ids.get(dev);
				if (uid == null) {
					uid = "0101" + new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + String.format("%016d", ++seq);
					if (dev != null) ids.put(dev, uid);
				}
				return ok().put("uid", uid);
			}
			case "gate/report": {
				JSONArray ev = arr(p, "data");
				reports.add(new JSONObject(p));
				events += ev == null ? 0 : ev.length();
				return ok();
			}
			case "gate/getad":
			case "gate/getofflinead":
				adSpaces.merge(p.getOrDefault("adspace_id", ""), 1, Integer::sum);
				return new JSONObject().put("code", 0).put("ads", new JSONArray());
			case "nlp_server/rest/nlp/getArticlCategories":
				if ((a = art(p)) == null) return err(404, "no such content");
				return ok().put("contentId", a.id).put("categories", new JSONArray().put(d.channelName(a.ch)));
			case "gate/info/list": {
				String scn = p.getOrDefault("scenario", "0x010100");
				int count = Math.max(1, Math.min(30, num(p.get("count"), 10))), op = num(p.get("operation"), 2);
				List<NewsData.Art> pool = new ArrayList<>();
				boolean channel = d.channelName(scn) != null && !"0x010100".equals(scn);
				for (NewsData.Art x : d.arts) {
					boolean in = "0x010180".equals(scn) ? set(follows, own).contains(x.src.getString("source")) : !channel || x.ch.equals(scn);
					if (in && fits(x, p, own)) pool.add(x);
				}
				Set<String> got = set(sent, own + "|" + scn);
				boolean reset = op == 1;
				if (reset) got.clear();
				List<NewsData.Art> out = new ArrayList<>();
				for (int pass = 0; pass < 2 && out.isEmpty() && !pool.isEmpty(); pass++) {
					if (pass == 1) {
						got.clear();
						reset = true;
					}
					for (NewsData.Art x : pool) if (out.size() < count && !got.contains(x.id)) out.add(x);
				}
				for (NewsData.Art x : out) got.add(x.id);
				JSONArray rows = items(out, own);
				for (int i = 0; "2".equals(p.get("mode")) && i < out.size(); i++) d.detail(rows.getJSONObject(i), out.get(i)); // mode 2 (Wi-Fi, batch download): rows carry their detail
				JSONObject r = ok().put("data", rows).put("server_time", now).put("reset", reset ? 1 : 0).put("upack", upack(scn, ++seq));
				if ("0x0713ff".equals(scn)) r.put("t_expire_c", 600);
				return r;
			}
			case "gate/info/detail":
				if ((a = art(p)) == null) return err(404, "no such content");
				return d.detail(item(a, own).put("code", 200), a).put("favorite", fav(own).containsKey(a.id) ? 1 : 0)
						.put("upack", upack(a.ch, ++seq));
			case "gate/info/relevant": {
				if ((a = art(p)) == null) return err(404, "no such content");
				List<NewsData.Art> out = new ArrayList<>();
				for (int same = 1; same >= 0; same--) // same channel first
					for (NewsData.Art x : d.arts) if (x != a && x.ch.equals(a.ch) == (same == 1) && out.size() < 6 && fits(x, p, own)) out.add(x);
				return ok().put("data", items(out, own)).put("upack", upack("0x050cff", ++seq)).put("server_time", now);
			}
			case "gateweb/info/search": {
				String text = p.getOrDefault("text", "").toLowerCase().trim();
				long at = num(p.get("search_time"), 0) > 0 ? Long.parseLong(p.get("search_time")) : now;
				List<NewsData.Art> hits = new ArrayList<>();
				for (NewsData.Art x : d.arts) {
					String hay = (x.title + " " + x.summary + " " + x.src.getString("name")).toLowerCase();
					boolean all = !text.isEmpty() && x.time <= at && fits(x, p, own);
					for (String w : text.split("\\s+")) all &= hay.contains(w);
					if (all) hits.add(x);
				}
				JSONArray r = page(items(hits, own), num(p.get("page"), 1), 10);
				if (r.length() == 0) return new JSONObject().put("code", 102).put("msg", "no more results").put("search_time", String.valueOf(at));
				return ok().put("data", r).put("search_time", String.valueOf(at));
			}
			case "gateweb/user/info/thumb": {
				if ((a = art(p)) == null) return err(404, "no such content");
				if ("2".equals(p.get("op"))) set(likes, a.id).remove(own);
				else set(likes, a.id).add(own);
				return ok().put("like_count", likeCount(a));
			}
			case "gateweb/profile/getAllChannel":
			case "gateweb/profile/getAllVideoChannel":
				return ok().put("ch_ver", d.json.getString("chVer")).put("data", d.channels(path.endsWith("VideoChannel") ? "v" : null));
			case "gateweb/profile/getUserChannel": {
				JSONArray l = userCh.get(own);
				return ok().put("ch_ver", l == null ? d.json.getString("chVer") : ids.get("ch|" + own))
						.put("data", l == null ? d.channels("def") : l);
			}
			case "gateweb/profile/updateChannel": {
				JSONArray l = arr(p);
				if (l == null) return err(400, "no channel list");
				userCh.put(own, l);
				ids.put("ch|" + own, String.valueOf(++seq));
				return ok();
			}
			case "gateweb/profile/interestconfig": {
				JSONObject in = d.json.getJSONObject("interests");
				return ok().put("ver", in.getString("ver")).put("isSubmit", interestAns.containsKey(own) ? 1 : 0).put("data", in.getJSONArray("data"));
			}
			case "gateweb/usercenter/interest": {
				JSONArray l = arr(p);
				if (l == null) return err(400, "no interests");
				interestAns.put(own, l);
				return ok();
			}
			case "gateweb/usercenter/noInterest": {
				JSONArray l = arr(p, "feedbackInfo");
				if (l == null) return err(400, "no feedbackInfo");
				for (int i = 0; i < l.length(); i++) {
					JSONObject f = l.getJSONObject(i);
					set(hidden, own).add(f.optString("contentId"));
					negatives.add(f.put("owner", own).put("time", now));
				}
				return ok();
			}
			case "gateweb/comment/queryHotComment": {
				JSONArray all = comments(0, p.getOrDefault("contentId", ""), own), hot = new JSONArray();
				List<JSONObject> l = new ArrayList<>();
				for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("commLike") > 0) l.add(all.getJSONObject(i));
				l.sort((u, v) -> v.optInt("commLike") - u.optInt("commLike"));
				for (JSONObject c : l.subList(0, Math.min(3, l.size()))) hot.put(c);
				return ok().put("commentList", hot);
			}
			case "gateweb/comment/queryCommentByPage": {
				JSONArray all = comments(0, p.getOrDefault("contentId", ""), own);
				return ok().put("totalCnt", all.length()).put("commentList", page(all, num(p.get("currPage"), 1), num(p.get("sizePerPage"), 10)));
			}
			case "gateweb/comment/queryChildCommentByPage": {
				long parent = num(p.get("commId"), -1);
				JSONArray all = comments(parent, null, own);
				return ok().put("totalCnt", all.length()).put("commentList", page(all, num(p.get("currPage"), 1), num(p.get("sizePerPage"), 10)));
			}
			case "gateweb/comment/addComment": {
				String text = p.get("commContent");
				if ((a = art(p)) == null) return err(404, "no such content");
				if (text == null || text.trim().isEmpty() || "null".equals(text)) return err(400, "empty comment");
				JSONObject u = user(p);
				String uid = p.getOrDefault("uid", "");
				String name = u != null ? u.getString("username") : "Guest " + uid.substring(Math.max(0, uid.length() - 4));
				JSONObject c = comment(a.id, num(p.get("commParentId"), 0), u, name, "", text, now * 1000);
				comments.add(c);
				authors.put(c.getLong("commId"), uid);
				replyPush(c);
				return ok().put("msg", "Comment posted").put("data", new JSONObject().put("commId", c.getLong("commId")).put("userName", name)
						.put("userSimpleName", c.getString("userSimpleName")).put("userAddress", c.getString("userAddress")));
			}
			case "gateweb/comment/batchUpdComment": {
				JSONArray l = arr(p, "updComments");
				if (l == null) return err(400, "no updComments");
				for (int i = 0; i < l.length(); i++) {
					JSONObject u = l.getJSONObject(i);
					if ("1".equals(u.optString("optType"))) set(clikes, u.optString("commId")).add(own);
					else set(clikes, u.optString("commId")).remove(own);
				}
				return ok();
			}
			case "gateweb/comment/articleBallotStatistics": {
				String cid = p.getOrDefault("contentId", "");
				JSONArray bs = d.json.getJSONArray("ballots"), r = new JSONArray();
				Map<String, Integer> v = votes.getOrDefault(cid, Collections.emptyMap());
				for (int i = 0; i < bs.length(); i++) {
					JSONObject b = new JSONObject(bs.getJSONObject(i).toString());
					int n = 0;
					for (int id : v.values()) if (id == b.getInt("abId")) n++;
					r.put(b.put("abProductId", "mata").put("absCount", n).put("abIcon", String.valueOf(i)));
				}
				return ok().put("data", new JSONObject().put("ballots", r));
			}
			case "gateweb/comment/articlePoll": {
				int id = num(p.get("abId"), 0);
				if (id <= 0 || !p.containsKey("contentId")) return err(400, "no abId");
				votes.computeIfAbsent(p.get("contentId"), k -> new HashMap<>()).put(own, id);
				return ok();
			}
			case "gateweb/usercenter/collect":
				if ((a = art(p)) == null) return err(404, "no such content");
				fav(own).putIfAbsent(a.id, ++seq);
				return ok();
			case "gateweb/usercenter/cancelCollect":
				if ((a = art(p)) == null) return err(404, "no such content");
				fav(own).remove(a.id);
				return ok();
			case "gateweb/usercenter/cancelCollectBatch": {
				JSONArray l = arr(p, "contentIds");
				if (l == null) return err(400, "no contentIds");
				for (int i = 0; i < l.length(); i++) fav(own).remove(l.getString(i));
				return ok();
			}
			case "gateweb/usercenter/getCollectList": {
				long cursor = "1".equals(p.get("pageNum")) ? Long.MAX_VALUE : num(p.get("last_collect_id"), Integer.MAX_VALUE);
				List<Map.Entry<String, Long>> l = new ArrayList<>(fav(own).entrySet());
				Collections.reverse(l);
				List<NewsData.Art> out = new ArrayList<>();
				long last = 0;
				for (Map.Entry<String, Long> e : l) {
					if (e.getValue() < cursor && out.size() < num(p.get("count"), 10)) {
						out.add(d.byId.get(e.getKey()));
						last = e.getValue();
					}
				}
				return ok().put("data", items(out, own)).put("last_collect_id", out.isEmpty() ? "" : String.valueOf(last));
			}
			case "gateweb/usercenter/subscribeList": {
				JSONArray r = new JSONArray();
				for (String s : set(follows, own)) r.put(source(d.sources.get(s), own));
				return ok().put("data", page(r, num(p.get("currPage"), 1), num(p.get("count"), 10)));
			}
			case "gateweb/info/querySubSourceInfo": {
				JSONObject s = d.sources.get(p.getOrDefault("source", ""));
				return s == null ? err(404, "no such source") : ok().put("data", source(s, own));
			}
			case "gateweb/info/querySubSourceContentList": {
				String src = p.getOrDefault("source", "");
				if (!d.sources.containsKey(src)) return err(404, "no such source");
				long before = num(p.get("lastPublishTime"), 0) > 0 ? Long.parseLong(p.get("lastPublishTime")) : Long.MAX_VALUE;
				List<NewsData.Art> out = new ArrayList<>();
				for (NewsData.Art x : d.arts) if (x.src.getString("source").equals(src) && x.time < before && out.size() < num(p.get("count"), 10)) out.add(x);
				return ok().put("data", new JSONObject().put("data", items(out, own)).put("upack", upack("0x010180", ++seq)).put("server_time", now)
						.put("reset", "1".equals(p.get("operation")) ? 1 : 0));
			}
			case "gateweb/usercenter/subscribe": {
				JSONObject s = d.sources.get(p.getOrDefault("source", ""));
				if (s == null) return err(404, "no such source");
				if ("2".equals(p.get("handle"))) set(follows, own).remove(s.getString("source"));
				else set(follows, own).add(s.getString("source"));
				return ok().put("followersCount", followers(s));
			}
			case "gateweb/info/getCartoonDetail":
				if ((a = art(p)) == null || a.type != 0x4000) return err(404, "no such comic");
				return ok().put("data", d.comic(a).put("upack", upack(a.ch, ++seq)));
			case "gateweb/info/getCartoonChapterList": {
				if ((a = art(p)) == null || a.type != 0x4000) return err(404, "no such comic");
				JSONArray ch = d.chapters(a, num(p.get("pivot"), 0), 5);
				return ch == null ? ok() : ok().put("data", ch);
			}
			case "gateweb/usercenter/login": {
				String type = p.getOrDefault("opentype", ""), oid = p.get("openid");
				if (oid == null || oid.isEmpty()) return err(400, "no openid");
				String blob = p.get("1".equals(type) ? "fbUser" : "2".equals(type) ? "gUser" : "tUser");
				JSONObject prof = new JSONObject();
				try {
					if (blob != null) prof = new JSONObject(new String(NewsData.xxteaDecrypt(Base64.getDecoder().decode(blob), NewsData.key()), StandardCharsets.UTF_8));
				} catch (Exception e) {
					return err(401, "bad profile");
				}
				JSONObject u = users.get(type + ":" + oid);
				if (u == null) users.put(type + ":" + oid, u = new JSONObject().put("userid", String.valueOf(70000 + users.size())));
				u.put("opentype", type).put("openid", oid).put("profile", prof)
						.put("username", p.getOrDefault("username", u.optString("username"))).put("headpic", p.getOrDefault("headpic", u.optString("headpic")));
				String ltk = UUID.randomUUID().toString().replace("-", "");
				tokens.put(ltk, u);
				return ok().put("ltk", ltk).put("userid", u.getString("userid")).put("username", URLEncoder.encode(u.getString("username"), "UTF-8"))
						.put("headpic", URLEncoder.encode(u.getString("headpic"), "UTF-8")).put("xzyjurl", "{HOST}page/invite.html?u=" + u.getString("userid"))
						.put("phone", "").put("thirdLoginType", type);
			}
			case "gateweb/usercenter/logout":
				tokens.remove(String.valueOf(first(p, "ltk", "tk")));
				return ok();
			case "gateweb/usercenter/updateUserInfo": {
				JSONObject u = user(p);
				if (u == null) return err(401, "not logged in");
				u.put("username", p.getOrDefault("nick", u.getString("username")));
				return ok();
			}
			case "gateweb/profile/adconfig":
				return new JSONObject(d.json.getJSONObject("adconfig").toString()).put("code", 200);
			case "gateweb/profile/getSwitch":
				return d.switches(now).put("code", 200).put("msg", "ok");
			case "gateweb/profile/incrConfig":
				return d.incr(num(p.get("ver"), 0)).put("code", 200);
			case "gateweb/profile/upgrade": {
				JSONObject r = d.json.getJSONObject("release");
				int cur = num(p.get("vercode"), 0);
				JSONObject o = ok().put("target_version", r.getString("version")).put("target_vercode", r.getInt("code")).put("title", r.getString("title"))
						.put("desc", r.getString("desc")).put("thru_store", r.getInt("thru_store"));
				if (cur >= r.getInt("code")) return o.put("action", 0);
				return o.put("action", r.getInt("action")).put("url", "{HOST}pkg/" + d.pkgName).put("md5", NewsData.md5(d.pkg)).put("size", String.valueOf(d.pkg.length));
			}
			case "gateweb/profile/weather": {
				JSONArray ws = d.json.getJSONArray("weather");
				double lat = deg(p.get("latitude")), lon = deg(p.get("longitude"));
				JSONObject best = ws.getJSONObject(0);
				for (int i = 1; i < ws.length() && (lat != 0 || lon != 0); i++) {
					JSONObject w = ws.getJSONObject(i);
					if (Math.hypot(w.getDouble("lat") - lat, w.getDouble("lon") - lon) < Math.hypot(best.getDouble("lat") - lat, best.getDouble("lon") - lon)) best = w;
				}
				JSONObject w = new JSONObject(best.toString());
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				f.setTimeZone(TimeZone.getTimeZone("GMT" + String.format("%+d", w.getInt("offset"))));
				w.put("date", f.format(new Date())).put("icon", NewsData.img(700 + w.getInt("code"))).put("iconWhite", NewsData.img(750 + w.getInt("code")))
						.put("link", "{HOST}page/weather.html?city=" + URLEncoder.encode(w.getString("city"), "UTF-8")).put("poweredby", "newsserver")
						.put("description", w.getString("text") + ", " + w.getString("low") + "-" + w.getString("high"));
				return ok().put("weather", new JSONArray().put(w));
			}
			case "gateweb/usercenter/feedback": {
				String msg = p.getOrDefault("message", "").trim();
				if (msg.isEmpty() || msg.length() > 1000) return err(400, "bad message");
				JSONArray l = support.computeIfAbsent(own, k -> new JSONArray());
				boolean firstSend = l.length() == 0;
				l.put(new JSONObject().put("id", ++seq).put("message", msg).put("sendtime", now).put("type", 1).put("email", p.getOrDefault("email", "")));
				String auto = firstSend && "1".equals(p.get("respType")) ? d.json.getString("autoReply") : "";
				if (!auto.isEmpty()) l.put(new JSONObject().put("id", ++seq).put("message", auto).put("sendtime", now).put("type", 2));
				return ok().put("autoresp_msg", auto);
			}
			case "gateweb/usercenter/feedbackList":
				return ok().put("data", support.getOrDefault(own, new JSONArray()));
			case "gateweb/push/offlinePush": {
				JSONObject push = d.json.getJSONObject("push");
				Set<String> got = new HashSet<>(Arrays.asList(p.getOrDefault("content_ids", "").split(",")));
				JSONArray r = new JSONArray(), list = push.getJSONArray("ids");
				for (int i = 0; i < list.length(); i++) {
					if ((a = d.byId.get(list.getString(i))) == null || got.contains(a.id)) continue;
					JSONObject it = d.item(a);
					r.put(new JSONObject().put("content_id", a.id).put("scenario", "0x0308ff").put("scenario_target", a.ch).put("content_type", it.get("content_type"))
							.put("link_type", it.get("link_type")).put("upack", upack("0x0308ff", ++seq)).put("cpack", it.get("cpack")).put("server_time", now)
							.put("push_title", a.src.getString("name")).put("push_desc", a.title).put("title", a.title).put("publisher", a.src.getString("name"))
							.put("link", it.get("url")).put("offline_time", now + push.getInt("ttl")).put("push_time", now).put("loading_list_page", 0)
							.put("image", it.getJSONArray("list_images").optJSONObject(0)).put("notification_style", new JSONObject().put("priority", 1).put("layout", 1).put("bg_color", "#FFFFFF")));
				}
				return ok().put("request_interval", push.getInt("interval")).put("token_status", pushTokens.containsKey(p.getOrDefault("uid", "")) ? 1 : 0).put("data", r);
			}
			case "gateweb/push/bindtoken":
				if (first(p, "token") == null) return err(400, "no token");
				pushTokens.put(p.getOrDefault("uid", ""), new JSONObject().put("token", p.get("token")).put("newSwitch", p.get("newSwitch")).put("mesgSwitch", p.get("mesgSwitch")));
				return ok();
			default:
				return null;
		}
	}

	/** A reply to a comment whose device has a push token: push 501 (the comment, its reply and the article) to that token. */
	private void replyPush(JSONObject r) throws Exception {
		JSONObject c = null, t = pushTokens.get(authors.get(r.getLong("parent")));
		for (JSONObject x : comments) if (x.getLong("commId") == r.getLong("parent")) c = x;
		if (c == null || t == null) return;
		NewsData.Art a = d.byId.get(c.getString("contentId"));
		JSONObject it = d.item(a), data = new JSONObject()
				.put("content", new JSONObject().put("contentId", a.id).put("display", it.get("display")).put("link", it.get("link")).put("link_type", it.get("link_type")).put("title", a.title))
				.put("comment", new JSONObject(c.toString()).put("uid", authors.get(c.getLong("commId"))).put("replyComment", new JSONObject(r.toString()).put("uid", authors.get(r.getLong("commId")))))
				.put("report", new JSONObject().put("cpack", it.get("cpack")).put("upack", upack("0x0501ff", ++seq)));
		outbox.computeIfAbsent(t.getString("token"), k -> new ArrayList<>()).add(new JSONObject().put("cmd", 501).put("ver", 1).put("data", data.toString()).toString());
	}

	private String page(String name, Map<String, String> p) throws Exception {
		NewsData.Art a = d.byId.get(name);
		if (a != null) return d.html(a.title, d.detail(d.item(a), a).getString("html_paragraphs"));
		if ("weather".equals(name)) {
			JSONArray ws = d.json.getJSONArray("weather");
			for (int i = 0; i < ws.length(); i++) {
				JSONObject w = ws.getJSONObject(i);
				if (w.getString("city").equals(p.get("city"))) return d.html(w.getString("city"), "<p>" + w.getString("text") + ", " + w.getString("temp") + "&deg;</p>");
			}
		}
		if ("invite".equals(name)) {
			for (JSONObject u : users.values()) if (u.getString("userid").equals(p.get("u"))) return d.html("Mata", "<p>" + u.getString("username") + " invites you to read the news on Mata.</p>");
		}
		return null;
	}
}
