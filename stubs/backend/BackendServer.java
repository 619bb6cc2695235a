/*
 * Stand-in for the app's backend, which can't be had here: the JSON API under
 * http://www.app.example/, the file host http://cdn-host.example/ and the Qiniu upload (the Qiniu
 * stand-in in stubs/com/qiniu posts to http://upload.qiniu.example/). A plain JDK HTTP server that
 * the app reaches as the JVM's HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=port()), so
 * requests arrive with absolute URLs and are answered by host and path. Users, SMS codes, tokens,
 * works and feedback live in memory; files live under dataDir/files by key. The catalogue is
 * catalogue.json beside this file; its clips, thumbnails and headwear PNGs are made with ffmpeg.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer implements HttpHandler {
	private static final int PAGE = 20;
	// headwear PNG: HAIR x HAIR pixels, a transparent face hole of FACE_W across centred at (HAIR/2, FACE_Y)
	private static final int HAIR = 120, FACE_Y = 70, FACE_W = 64;

	static class Catalogue { List<Map<String, String>> types; List<Clip> clips; }
	static class Clip { String id, name, subtitle; List<String> types; int seconds, fps, width, height, tone; List<Role> roles; }
	// face: x, y, width, height of the face box in the first frame, then its step per frame in x and y
	static class Role { String name, lrc, hair; int[] face; }
	static class User { int id, sex; String phone, password, nickname, img, signature = ""; }
	static class Work { int id; User user; String name, key, time; }

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final File dataDir, files;
	private final Catalogue cat;
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Set<String> uploadTokens = new HashSet<>();
	private final List<Work> works = new ArrayList<>();
	private final List<String> feedback = new ArrayList<>();
	private final Random random = new Random();
	private int nextId = 1;
	private HttpServer server;
	private ExecutorService pool;

	private BackendServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		files = new File(dataDir, "files");
		files.mkdirs();
		InputStream in = BackendServer.class.getResourceAsStream("catalogue.json");
		if (in == null) {
			in = new FileInputStream("stubs/backend/catalogue.json");
		}
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			cat = gson.fromJson(r, Catalogue.class);
		}
		for (Clip c : cat.clips) {
			makeClip(c);
		}
	}

	public static BackendServer start(File dataDir) throws IOException {
		BackendServer s = new BackendServer(dataDir);
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.server.createContext("/", s);
		s.pool = Executors.newCachedThreadPool();
		s.server.setExecutor(s.pool);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(new File(args.length > 0 ? args[0] : "target/backend-data"));
		System.out.println("backend stand-in listening on 127.0.0.1 port " + s.port());
	}

	// ---- media -------------------------------------------------------------------------------

	private static boolean ff(List<String> args) throws IOException {
		List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error", "-y"));
		cmd.addAll(args);
		try {
			return new ProcessBuilder(cmd).inheritIO().start().waitFor() == 0;
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private static List<String> args(String... a) {
		return new ArrayList<>(List.of(a));
	}

	/** clip<id> (MP4), clip<id>.jpg (thumbnail), clip<id>_<n>.png (role icon), hair<id>_<n> (headwear PNG). */
	private void makeClip(Clip c) throws IOException {
		File mp4 = new File(files, "clip" + c.id);
		if (!mp4.exists()) {
			List<String> a = args("-f", "lavfi", "-i", "testsrc=size=" + c.width + "x" + c.height + ":rate=" + c.fps
					+ ":duration=" + c.seconds, "-f", "lavfi", "-i", "sine=frequency=" + c.tone + ":duration=" + c.seconds);
			String graph = "", last = "0:v";
			for (int i = 0; i < c.roles.size(); i++) {
				int[] f = c.roles.get(i).face;
				a.addAll(List.of("-f", "lavfi", "-i", "color=c=0xF0C8A0:s=" + f[2] + "x" + f[3] + ":r=" + c.fps));
				graph += (i > 0 ? ";" : "") + "[" + last + "][" + (i + 2) + ":v]overlay=x='" + f[0] + "+(" + f[4]
						+ ")*n':y='" + f[1] + "+(" + f[5] + ")*n':shortest=1[v" + i + "]";
				last = "v" + i;
			}
			a.addAll(List.of("-filter_complex", graph, "-map", "[" + last + "]", "-map", "1:a", "-c:v", "libx264",
					"-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", "-movflags", "+faststart", "-f", "mp4", mp4.getPath()));
			if (!ff(a)) {
				mp4.delete();
				throw new IOException("ffmpeg could not make " + mp4);
			}
		}
		File thumb = new File(files, "clip" + c.id + ".jpg");
		if (!thumb.exists()) {
			ff(args("-i", mp4.getPath(), "-frames:v", "1", thumb.getPath()));
		}
		for (int i = 0; i < c.roles.size(); i++) {
			Role r = c.roles.get(i);
			File icon = new File(files, "clip" + c.id + "_" + (i + 1) + ".png");
			if (!icon.exists()) {
				ff(args("-i", mp4.getPath(), "-frames:v", "1", "-vf",
						"crop=" + r.face[2] + ":" + r.face[3] + ":" + r.face[0] + ":" + r.face[1], icon.getPath()));
			}
			File hair = new File(files, "hair" + c.id + "_" + (i + 1));
			if (!hair.exists()) {
				int rgb = Integer.decode(r.hair);
				ff(args("-f", "lavfi", "-i", "color=c=black:s=" + HAIR + "x" + HAIR, "-vf", "format=rgba,geq=r="
						+ (rgb >> 16 & 255) + ":g=" + (rgb >> 8 & 255) + ":b=" + (rgb & 255) + ":a='if(lt(hypot(X-"
						+ HAIR / 2 + "\\,Y-" + FACE_Y + ")\\," + FACE_W / 2 + ")\\,0\\,255)'", "-frames:v", "1",
						"-f", "image2", "-c:v", "png", hair.getPath()));
			}
		}
	}

	/** A Qiniu-style "?vframe/png/offset/S/w/W/h/H" snapshot of a stored video. */
	private File vframe(File video, String query) throws IOException {
		File png = new File(dataDir, "frames/" + video.getName() + "_" + Integer.toHexString(query.hashCode()) + ".png");
		synchronized (dataDir) {
			if (png.exists()) {
				return png;
			}
			png.getParentFile().mkdirs();
			String[] p = query.split("/");
			Map<String, String> o = new HashMap<>();
			// Qiniu's vframe reads the image format from the segment right after "vframe/" and
			// returns that type. Here pairs are read only from index 2, so that segment is
			// ignored, and the snapshot is always a PNG made by ffmpeg.
			for (int i = 2; i + 1 < p.length; i += 2) {
				o.put(p[i], p[i + 1]);
			}
			String scale = "scale=" + o.getOrDefault("w", "-1") + ":" + o.getOrDefault("h", "-1");
			ff(args("-ss", o.getOrDefault("offset", "0"), "-i", video.getPath(), "-frames:v", "1", "-vf", scale, png.getPath()));
			if (!png.exists()) {
				ff(args("-i", video.getPath(), "-frames:v", "1", "-vf", scale, png.getPath()));
			}
		}
		return png;
	}

	// ---- HTTP --------------------------------------------------------------------------------

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
			String path = uri.getPath();
			if (host.equals("cdn-host.example")) {
				File f = new File(files, path.substring(1));
				if (path.length() < 2 || path.indexOf('/', 1) >= 0 || !f.isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes());
					return;
				}
				String q = uri.getRawQuery();
				if (q != null && q.startsWith("vframe/")) {
					f = vframe(f, q);
				}
				String type = URLConnection.guessContentTypeFromName(f.getName());
				ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
				ex.sendResponseHeaders(200, f.length() > 0 ? f.length() : -1);
				try (OutputStream os = ex.getResponseBody()) {
					Files.copy(f.toPath(), os);
				}
			} else if (host.equals("upload.qiniu.example")) {
				upload(ex, form(uri.getRawQuery()));
			} else if (host.equals("www.app.example") && path.startsWith("/welcome/user_agreement")) {
				send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>用户协议</title></head>"
						+ "<body><h1>用户协议</h1><p>使用本应用即表示您同意本协议。</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("www.app.example")) {
				Map<String, String> p = form(uri.getRawQuery());
				p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				String token = ex.getRequestHeaders().getFirst("Warmauthorization");
				Object answer;
				synchronized (this) {
					try {
						answer = api(path, p, token == null ? "" : token);
					} catch (RuntimeException e) {
						answer = fail("参数错误");
					}
				}
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 502, "text/plain", ("no such host here: " + host).getBytes());
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
		ex.getResponseBody().write(body);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	/** POST http://upload.qiniu.example/?key=KEY with "Authorization: UpToken TOKEN"; the body is the file. */
	private void upload(HttpExchange ex, Map<String, String> q) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String key = q.get("key");
		boolean known;
		synchronized (this) {
			// Qiniu refuses an upload token once the deadline in its policy has passed. This check
			// only looks the token up in uploadTokens, so a token issued here keeps working until
			// the server stops.
			known = auth != null && uploadTokens.contains(auth.replaceFirst("^UpToken ", ""));
		}
		if (!known || key == null || key.isEmpty() || key.contains("/")) {
			send(ex, 403, "application/json", gson.toJson(map("error", known ? "bad key" : "invalid token")).getBytes());
			return;
		}
		File tmp = new File(files, key + ".part");
		Files.copy(ex.getRequestBody(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.move(tmp.toPath(), new File(files, key).toPath(), StandardCopyOption.REPLACE_EXISTING);
		send(ex, 200, "application/json", gson.toJson(map("key", key)).getBytes(StandardCharsets.UTF_8));
	}

	// ---- API ---------------------------------------------------------------------------------

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(String info, Object data) {
		Map<String, Object> m = map("status", 1, "info", info);
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	private static Map<String, Object> fail(String info) {
		return map("status", 0, "info", info);
	}

	private static <T> List<T> page(List<T> all, String p) {
		int from = (Math.max(1, p == null ? 1 : Integer.parseInt(p)) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	private Map<String, Object> sendCode(String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		System.out.println("[backend] SMS to " + phone + ": 验证码 " + code);
		return ok("验证码已发送", null);
	}

	private boolean codeOk(Map<String, String> p) {
		String code = codes.get(p.get("username"));
		return code != null && code.equals(p.get("code"));
	}

	private Map<String, Object> login(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		return map("userid", u.id, "token", token, "nickname", u.nickname, "img", u.img, "sex", u.sex, "signature", u.signature);
	}

	private Clip clip(String id) {
		for (Clip c : cat.clips) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	private Map<String, Object> listItem(Clip c) {
		return map("mid", c.id, "movie_name", c.name, "qiniu_key", "clip" + c.id, "movie_img", "clip" + c.id + ".jpg",
				"movie_subtitle", c.subtitle, "is_available", "1");
	}

	private Map<String, Object> detail(Clip c) {
		int frames = c.seconds * c.fps;
		List<Object> roles = new ArrayList<>();
		for (int i = 0; i < c.roles.size(); i++) {
			Role r = c.roles.get(i);
			List<Object> faces = new ArrayList<>();
			for (int n = 0; n < frames; n++) {
				int x = r.face[0] + r.face[4] * n, y = r.face[1] + r.face[5] * n, w = r.face[2], h = r.face[3];
				faces.add(map("frame_id", "" + (n + 1), "rotation", "0", "point_data_p1_x", "" + x, "point_data_p1_y", "" + y,
						"point_data_p2_x", "" + (x + w), "point_data_p2_y", "" + y, "point_data_p3_x", "" + (x + w),
						"point_data_p3_y", "" + (y + h), "point_data_p4_x", "" + x, "point_data_p4_y", "" + (y + h)));
			}
			roles.add(map("player_icon", "clip" + c.id + "_" + (i + 1) + ".png", "actor_name", r.name, "movie_lrc", r.lrc,
					"headware", "hair" + c.id + "_" + (i + 1), "facecenterpointx", "" + HAIR / 2, "facecenterpointy", "" + FACE_Y,
					"facewidth", "" + FACE_W, "is_detected", "1".repeat(frames), "detect_frame", faces));
		}
		return map("id", c.id, "movie_name", c.name, "qiniu_key", "clip" + c.id, "audio_key", "", "movie_img",
				"clip" + c.id + ".jpg", "screensize_width", "" + c.width, "screensize_height", "" + c.height,
				"fps", "" + c.fps, "all_frame_length", "" + frames, "actor_data", roles);
	}

	private Work publish(User me, String name, String key) {
		Work w = new Work();
		w.id = nextId++;
		w.user = me;
		w.name = name;
		w.key = key;
		w.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		works.add(w);
		return w;
	}

	private Object api(String path, Map<String, String> p, String token) {
		User u = users.get(p.get("username"));
		List<Object> list = new ArrayList<>();
		switch (path) {
		case "/api/user/send_code":
			return users.containsKey(p.get("mobile")) ? fail("该手机号已注册") : sendCode(p.get("mobile"));
		case "/api/user/send_code_pwd":
			return users.containsKey(p.get("mobile")) ? sendCode(p.get("mobile")) : fail("该手机号未注册");
		case "/api/user/check_send_code":
			return codeOk(p) ? ok("验证成功", null) : fail("验证码错误");
		case "/api/user/register":
			if (u != null) {
				return fail("该手机号已注册");
			}
			if (!codeOk(p)) {
				return fail("验证码错误");
			}
			u = new User();
			u.id = nextId++;
			u.phone = p.get("username");
			u.password = p.get("password");
			u.nickname = p.get("nickname").isEmpty() ? u.phone : p.get("nickname");
			u.img = p.get("userimg");
			u.sex = Integer.parseInt(p.get("sex"));
			users.put(u.phone, u);
			codes.remove(u.phone);
			return ok("注册成功", login(u));
		case "/api/user/reset_pwd":
			if (u == null) {
				return fail("该手机号未注册");
			}
			if (!codeOk(p)) {
				return fail("验证码错误");
			}
			if (!p.get("password").equals(p.get("passwords"))) {
				return fail("两次输入的密码不一致");
			}
			u.password = p.get("password");
			codes.remove(u.phone);
			return ok("密码已重置", login(u));
		case "/api/user/login":
			if (u == null || !u.password.equals(p.get("password"))) {
				return fail("用户名或密码错误");
			}
			return ok("登录成功", login(u));
		case "/api/user/check_token":
			u = tokens.get(p.get("token"));
			return u != null && p.get("user_id").equals("" + u.id) ? ok("登录有效", null) : fail("登录已失效,请重新登录");
		case "/api/user/feedback":
			if (p.get("content").isEmpty()) {
				return fail("反馈内容不能为空");
			}
			feedback.add(p.get("content"));
			return ok("感谢您的反馈", null);
		case "/api/qiniu/create_token":
			String policy = gson.toJson(map("scope", "app-files", "deadline", System.currentTimeMillis() / 1000 + 3600));
			// A Qiniu upload token is the access key, an HMAC-SHA1 signature of the encoded
			// policy, and the policy. Here the middle part is a random number and nothing is
			// signed, so the token is only valid because upload() finds it in uploadTokens.
			String up = "standin-ak:" + Long.toHexString(random.nextLong()) + ":"
					+ Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
			uploadTokens.add(up);
			return ok("ok", map("qiniu_token", up));
		case "/api/video/type_list":
			return ok("ok", map("type_list", cat.types));
		case "/api/video/lt":
		case "/api/video/lt_remen":
			String type = path.endsWith("remen") ? "13" : p.get("type");
			for (Clip c : cat.clips) {
				if (c.types.contains(type)) {
					list.add(listItem(c));
				}
			}
			return ok("ok", map("list", page(list, p.get("p"))));
		case "/api/video/vlist":
			for (Clip c : cat.clips) {
				list.add(detail(c));
			}
			return ok("ok", map("list", page(list, p.get("p"))));
		case "/api/video/detail":
			Clip c = clip(p.get("id"));
			return c == null ? fail("影片不存在") : ok("ok", map("list", detail(c)));
		}
		User me = tokens.get(token);
		if (me == null) {
			return fail(List.of("/api/user/logout", "/api/user/upt_nickname", "/api/user/upt_sex", "/api/user/upt_signature",
					"/api/user/upt_headimg", "/api/mood/release_mood", "/api/mood/release_owntxmovie", "/api/mood/mood_list",
					"/api/mood/del_content").contains(path) ? "登录已失效,请重新登录" : "接口不存在");
		}
		switch (path) {
		case "/api/user/logout":
			tokens.remove(token);
			return ok("已退出登录", null);
		case "/api/user/upt_nickname":
			if (p.get("nickname").isEmpty()) {
				return fail("昵称不能为空");
			}
			me.nickname = p.get("nickname");
			return ok("昵称修改成功", null);
		case "/api/user/upt_sex":
			if (!List.of("0", "1", "2").contains(p.get("sex"))) {
				return fail("性别不正确");
			}
			me.sex = Integer.parseInt(p.get("sex"));
			return ok("性别修改成功", null);
		case "/api/user/upt_signature":
			me.signature = p.get("signature");
			return ok("签名修改成功", null);
		case "/api/user/upt_headimg":
			if (!new File(files, p.get("img")).isFile() || p.get("img").contains("/")) {
				return fail("图片不存在");
			}
			me.img = p.get("img");
			return ok("头像修改成功", null);
		case "/api/mood/release_mood":
		case "/api/mood/release_owntxmovie":
			String key = p.get("qiniu_key");
			if (key.contains("/") || !new File(files, key).isFile()) {
				return fail("视频未上传");
			}
			if (path.endsWith("mood")) {
				Clip clip = clip(p.get("movie_info_id"));
				return clip == null ? fail("影片不存在") : ok("发布成功", map("mood_id", "" + publish(me, clip.name, key).id));
			}
			return ok("发布成功", map("owntxmovie_id", "" + publish(me, "特效影片", key).id));
		case "/api/mood/mood_list":
			for (Work w : works) {
				if (w.user == me) {
					list.add(map("mood_id", "" + w.id, "created_time", w.time, "movie_name", w.name, "qiniu_key", w.key));
				}
			}
			Collections.reverse(list);
			return ok("ok", map("tag_list", page(list, p.get("p"))));
		case "/api/mood/del_content":
			List<Work> gone = new ArrayList<>();
			for (String id : gson.fromJson(p.get("mood_id"), String[].class)) {
				Work found = null;
				for (Work w : works) {
					if (("" + w.id).equals(id) && w.user == me) {
						found = w;
					}
				}
				if (found == null) {
					return fail("作品不存在或不属于您");
				}
				gone.add(found);
			}
			if (gone.isEmpty()) {
				return fail("请选择要删除的作品");
			}
			works.removeAll(gone);
			return ok("删除成功", null);
		}
		return fail("接口不存在");
	}
}
