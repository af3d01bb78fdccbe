package newsserver;

import static org.junit.Assert.*;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.AppKeys;
import com.alnedex.datasdk.network.XxteaCipher;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The replacement server's own rules, over HTTP. */
public class NewsServerTest {
    private static NewsServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = NewsServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static Set<String> ids(JSONArray a) throws Exception {
        Set<String> s = new HashSet<>();
        for (int i = 0; i < a.length(); i++) s.add(a.getJSONObject(i).getString("content_id"));
        return s;
    }

    @Test
    public void feedPagesMoveOnWithoutResending() throws Exception {
        JSONObject first = post("gate/info/list", "uid=u1&scenario=0x010100&count=5&operation=1");
        JSONObject second = post("gate/info/list", "uid=u1&scenario=0x010100&count=5&operation=2");
        Set<String> a = ids(first.getJSONArray("data")), b = ids(second.getJSONArray("data"));
        assertEquals(5, a.size());
        assertEquals(5, b.size());
        b.retainAll(a);
        assertTrue(b.isEmpty());
    }

    @Test
    public void storedCommentComesBackAndEmptyIsRefused() throws Exception {
        String id = post("gate/info/list", "uid=u2&count=1&operation=1").getJSONArray("data").getJSONObject(0).getString("content_id");
        assertEquals(200, post("gateweb/comment/addComment", "uid=u2&contentId=" + id + "&commContent=hello+there").getInt("code"));
        assertNotEquals(200, post("gateweb/comment/addComment", "uid=u2&contentId=" + id + "&commContent=").getInt("code"));
        JSONArray page = post("gateweb/comment/queryCommentByPage", "uid=u2&contentId=" + id + "&currPage=1&sizePerPage=50").getJSONArray("commentList");
        assertTrue(page.toString().contains("hello there"));
    }

    @Test
    public void favouriteIsListedThenCancelled() throws Exception {
        String id = post("gate/info/list", "uid=u3&count=1&operation=1").getJSONArray("data").getJSONObject(0).getString("content_id");
        post("gateweb/usercenter/collect", "uid=u3&contentId=" + id);
        assertEquals(Set.of(id), ids(post("gateweb/usercenter/getCollectList", "uid=u3&pageNum=1&count=10").getJSONArray("data")));
        post("gateweb/usercenter/cancelCollectBatch", "uid=u3&contentIds=" + URLEncoder.encode("[\"" + id + "\"]", "UTF-8"));
        assertEquals(0, post("gateweb/usercenter/getCollectList", "uid=u3&pageNum=1&count=10").getJSONArray("data").length());
    }

    @Test
    public void loginProfileDecryptsWithTheSharedKey() throws Exception {
        byte[] blob = XxteaCipher.encrypt("{\"name\":\"Ann\"}".getBytes(StandardCharsets.UTF_8), StringUtils.asBin(AppKeys.key));
        String form = "opentype=1&openid=42&username=Ann&fbUser=" + URLEncoder.encode(Base64.getEncoder().encodeToString(blob), "UTF-8");
        JSONObject ok = post("gateweb/usercenter/login", form);
        assertEquals(200, ok.getInt("code"));
        assertFalse(ok.getString("ltk").isEmpty());
        assertEquals(401, post("gateweb/usercenter/login", "opentype=1&openid=42&fbUser=AAAAAAAA").getInt("code"));
    }
}
