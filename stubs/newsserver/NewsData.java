/*
 * Stand-in replacement of the app's news server: its content, read from data.json (channels,
 * sources, article templates, config documents, release) and expanded into articles in memory.
 */
package newsserver;

import com.alnedex.datasdk.AppKeys;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class NewsData {
	static final class Art {
		String id, ch, title, summary;
		JSONObject t, src;
		int i, type, disp, link;
		long time;
	}

	final JSONObject json;
	final long t0 = System.currentTimeMillis() / 1000;
	final List<Art> arts = new ArrayList<>();
	final Map<String, Art> byId = new HashMap<>();
	final Map<String, JSONObject> sources = new LinkedHashMap<>();
	final byte[] pkg;
	final String pkgName;

	NewsData(String file) throws Exception {
		json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		JSONArray ss = json.getJSONArray("sources");
		for (int i = 0; i < ss.length(); i++) {
			JSONObject s = ss.getJSONObject(i);
			sources.put(s.getString("source"), s.put("logoUrl", img(900 + i)).put("backgroundImageUrl", img(950 + i)));
		}
		JSONArray ts = json.getJSONArray("templates");
		for (int k = 0; k < ts.length(); k++) {
			JSONObject t = ts.getJSONObject(k);
			for (int i = 0; i < t.getInt("n"); i++) {
				Art a = new Art();
				JSONArray w = t.getJSONArray("w");
				a.t = t;
				a.i = i;
				a.id = String.valueOf(t.getLong("id") + i);
				a.title = pick(w.getJSONArray(0), i) + " " + pick(w.getJSONArray(1), i) + " " + pick(w.getJSONArray(2), i);
				a.summary = t.getJSONArray("body").getString(0);
				a.ch = pick(t.getJSONArray("ch"), i);
				a.src = sources.get(pick(t.getJSONArray("src"), i));
				a.type = t.getInt("type");
				a.disp = t.getInt("display");
				a.link = t.getInt("link");
				a.time = t0 - 60L * (i * 47 + k * 13 + 5);
				arts.add(a);
				byId.put(a.id, a);
			}
		}
		arts.sort((x, y) -> Long.compare(y.time, x.time));
		JSONObject r = json.getJSONObject("release");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("release.txt"));
			z.write((r.getString("title") + "\n" + r.getString("desc") + "\n").getBytes(StandardCharsets.UTF_8));
		}
		pkg = b.toByteArray();
		pkgName = "mata-" + r.getString("version") + ".apk";
	}

	private static String pick(JSONArray a, int i) throws Exception {
		return a.getString(i % a.length());
	}

	static String img(long n) {
		return "{HOST}img/" + n + ".png?id=" + n;
	}

	static String hex(int v) {
		return String.format("0x%08x", v);
	}

	String channelName(String scn) throws Exception {
		JSONArray cs = json.getJSONArray("channels");
		for (int i = 0; i < cs.length(); i++) if (cs.getJSONObject(i).getString("scenario").equals(scn)) return cs.getJSONObject(i).getString("name");
		return null;
	}

	/** Channels having the given flag key (null: all but the video ones), in the app's list form. */
	JSONArray channels(String flag) throws Exception {
		JSONArray cs = json.getJSONArray("channels"), r = new JSONArray();
		for (int i = 0; i < cs.length(); i++) {
			JSONObject c = cs.getJSONObject(i);
			if (flag == null ? c.has("v") : !c.has(flag)) continue;
			int id = c.getInt("id");
			r.put(new JSONObject().put("name", c.getString("name")).put("id", id).put("scenario", c.getString("scenario")).put("seq", r.length())
					.put("flag", c.optInt("flag")).put("sicon", img(100 + id)).put("unsicon", img(200 + id)).put("adUnitId", "m-feed"));
		}
		return r;
	}

	private JSONArray images(Art a) throws Exception {
		JSONArray r = new JSONArray();
		int n = a.disp == 4 ? 3 : a.disp == 0x400 ? a.t.optInt("imgs", 5) : a.disp == 1 ? 0 : 1;
		for (int k = 0; k < n; k++) {
			long id = Long.parseLong(a.id) * 10 + k;
			String fmt = a.t.optString("format", "png");
			String url = img(id).replace(".png", "." + fmt);
			r.put(new JSONObject().put("img_url", url).put("surl", url).put("width", 640).put("height", 360).put("format", fmt));
		}
		return r;
	}

	private JSONObject video(Art a) throws Exception {
		JSONArray vs = a.t.getJSONArray("videos");
		return new JSONObject().put("player_type", 1).put("video_id", pick(vs, a.i)).put("title", a.title).put("url", "{HOST}page/" + a.id + ".html")
				.put("duration", 45 + a.i * 13).put("description", a.summary).put("thumbnail", new JSONObject().put("img_url", img(Long.parseLong(a.id) * 10)));
	}

	/** The list form of an article; per-user counters are added by the server. */
	JSONObject item(Art a) throws Exception {
		String page = "{HOST}page/" + a.id + ".html";
		JSONObject o = new JSONObject().put("content_id", a.id).put("content_type", hex(a.type)).put("display", hex(a.disp)).put("link_type", hex(a.link))
				.put("title", a.title).put("summary", a.summary).put("source", a.src.getString("name")).put("t_source", a.src.getString("source"))
				.put("logourl", a.src.getString("logoUrl")).put("publish_time", String.valueOf(a.time)).put("url", page).put("link", page)
				.put("origin_url", page).put("share_url", page).put("list_images", images(a)).put("scenario", a.ch).put("flag", a.i % 7 == 0 ? 1 : 0)
				.put("click_count", 100 + (a.i * 37) % 900).put("is_display_ad", 1)
				.put("cpack", Base64.getEncoder().encodeToString(new JSONObject().put("content_id", a.id).put("channel", a.ch).toString().getBytes(StandardCharsets.UTF_8)));
		if (a.disp == 0x1000) o.put("list_video", video(a));
		return o;
	}

	/** Adds the detail keys to an item of the article. */
	JSONObject detail(JSONObject o, Art a) throws Exception {
		JSONArray body = a.t.getJSONArray("body"), ps = new JSONArray(), imgs = o.getJSONArray("list_images");
		StringBuilder html = new StringBuilder();
		for (int j = 0; j < body.length(); j++) {
			// the ad-tagged paragraph carries the in-article ad placeholder (NewsDetailContent.adPlaceholderHtml)
			ps.put(new JSONObject().put("paragraph", body.getString(j) + (j == 1 ? "<div id=\"detail_center_ad\" style=\"display:none;\"></div>" : "")).put("has_ad_tag", j == 1 ? 1 : 0));
			html.append("<p>").append(body.getString(j)).append("</p>");
			if (j == 0 && o.has("list_video")) ps.put(new JSONObject().put("paragraph_video", o.getJSONObject("list_video")));
			for (int k = 0; j == 0 && k < imgs.length(); k++) {
				ps.put(new JSONObject().put("paragraph_image", imgs.getJSONObject(k)));
				html.append("<p><img src=\"").append(imgs.getJSONObject(k).getString("img_url")).append("\"/></p>");
			}
		}
		return o.put("headimage", imgs.length() > 0 ? imgs.getJSONObject(0).getString("img_url") : "").put("allow_comment", 0)
				.put("source_type", a.src.getJSONArray("sourceTypes").getString(0)).put("paragraphs", ps).put("html_paragraphs", html.toString());
	}

	String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title><link rel=\"stylesheet\" href=\"{HOST}asset/native.css\"></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}

	JSONObject comic(Art a) throws Exception {
		return new JSONObject().put("content_id", a.id).put("worksName", a.title).put("author", pick(a.t.getJSONArray("authors"), a.i))
				.put("description", a.summary).put("img", img(Long.parseLong(a.id) * 10)).put("type", pick(a.t.getJSONArray("kinds"), a.i))
				.put("link_type", hex(a.link)).put("cpack", item(a).getString("cpack"));
	}

	/** Chapter page number `page` (size per page), or null past the last chapter. */
	JSONArray chapters(Art a, int page, int size) throws Exception {
		int n = a.t.getInt("chapters") - a.i % 3;
		if (page * size >= n) return null;
		JSONArray r = new JSONArray();
		for (int c = page * size; c < Math.min(n, page * size + size); c++) {
			JSONArray imgs = new JSONArray();
			for (int k = 0; k < a.t.getInt("pages"); k++) imgs.put(img(Long.parseLong(a.id) * 100 + c * 10 + k));
			r.put(new JSONObject().put("title", "Chapter " + (c + 1)).put("chapter", String.valueOf(c + 1)).put("imgs", imgs));
		}
		return r;
	}

	/** getSwitch document; splash/icon entries get a window of "days" from today. */
	JSONObject switches(long now) throws Exception {
		JSONObject s = new JSONObject(json.getJSONObject("switch").toString());
		JSONArray l = s.getJSONArray("data");
		for (int i = 0; i < l.length(); i++) {
			JSONArray e = l.getJSONObject(i).optJSONArray("switchData");
			for (int k = 0; e != null && k < e.length(); k++) {
				JSONObject o = e.getJSONObject(k);
				if (o.has("days")) o.put("effectiveTime", now - now % 86400).put("invalidTime", now - now % 86400 + 86400L * o.getInt("days"));
			}
		}
		return s;
	}

	/** incrConfig: the sections newer than the client's version, and the newest version. */
	JSONObject incr(int ver) throws Exception {
		JSONArray l = json.getJSONArray("incr"), r = new JSONArray();
		JSONObject as = json.getJSONObject("assets");
		int max = as.getInt("ver");
		for (int i = 0; i < l.length(); i++) {
			max = Math.max(max, l.getJSONObject(i).getInt("ver"));
			if (l.getJSONObject(i).getInt("ver") > ver) r.put(l.getJSONObject(i));
		}
		if (as.getInt("ver") > ver) {
			JSONArray st = new JSONArray();
			for (Iterator<String> it = as.getJSONObject("files").keys(); it.hasNext(); ) {
				String f = it.next();
				st.put(new JSONObject().put("style", f.substring(f.lastIndexOf('.') + 1)).put("md5", md5(asset(f))).put("url", "{HOST}asset/" + f).put("fileName", f));
			}
			r.put(new JSONObject().put("configName", "H5NativeStyle").put("ver", as.getInt("ver")).put("configData", new JSONObject().put("styleList", st)));
		}
		return new JSONObject().put("ver", String.valueOf(max)).put("data", r);
	}

	byte[] asset(String name) throws Exception {
		String s = json.getJSONObject("assets").getJSONObject("files").optString(name, null);
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	static String md5(byte[] b) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
		return s.toString();
	}

	/** The login key: AppKeys.key as hex, the form StringUtils.asBin reads. */
	static byte[] key() {
		String k = AppKeys.key;
		byte[] b = new byte[k.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(k.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** XXTEA decryption matching the app's XxteaCipher.encrypt (length word appended, key zero-padded). */
	static byte[] xxteaDecrypt(byte[] data, byte[] key) throws Exception {
		if (data.length == 0 || (data.length & 3) != 0) return null;
		int[] v = new int[data.length >>> 2], k = new int[Math.max(4, (key.length + 3) >>> 2)];
		for (int i = 0; i < data.length; i++) v[i >>> 2] |= (data[i] & 255) << ((i & 3) << 3);
		for (int i = 0; i < key.length; i++) k[i >>> 2] |= (key[i] & 255) << ((i & 3) << 3);
		int n = v.length - 1;
		if (n < 1) return null;
		int rounds = 6 + 52 / (n + 1), sum = rounds * -1640531527, y = v[0], z, p;
		while (rounds-- > 0) {
			int e = sum >>> 2 & 3;
			for (p = n; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
			}
			z = v[n];
			y = v[0] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
			sum += 1640531527;
		}
		int len = v[n];
		if (len < 0 || len > n << 2) return null;
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
		return out;
	}
}
