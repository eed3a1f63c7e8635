// Stand-in for the app's backend API (the api.*.example hosts the app's URLs name): a small working
// replacement. POST form or multipart fields in, {"code": C, "msg": M} out; state in memory, seeded
// from the classpath resource /backend/seed.json. Only the URL path counts ("//" = "/").
// Run: java -cp <gson.jar>:stubs/resources stubs/java/backend/ApiServer.java [port]   (default 8123)
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

	// ---- state (field names as in seed.json) ----
	static class User {
		int id, coin, star;
		String platform, uid, auth, uname, avatar = "", snumber, lastCheckin = "";
		Set<Integer> opened = new HashSet<>(), lives = new HashSet<>(), read = new HashSet<>();
	}
	static class Section { int id, status, coin; String title, img, video; }
	static class Course { int id; List<Section> sections = new ArrayList<>(); }
	static class Msg { int id, type; long created; String avatar, uname, content; }
	static class Live { int id, coin; String img, title, desc, created, video; }
	static class Comment {
		int cid, user_id, pcount;
		String username, avatar, content, created;
		Set<Integer> likedBy = new HashSet<>();
	}
	static class Post {
		int id, pcount;
		String img, content, created;
		Set<Integer> likedBy = new HashSet<>();
		List<Comment> comments = new ArrayList<>();
	}
	static class Topic {
		int id, user_id, views, pcount;
		String username, avatar, title, content, created;
		List<Comment> comments = new ArrayList<>();
	}
	static class CoinPack { int id, num; String origin_price, price; }
	static class Order {
		String out_trade_no, subject, body, total_fee;
		int userId, coins;
		List<Integer> sections = new ArrayList<>();
		boolean paid, credited;
	}
	static class Seed {
		int pageSize = 10, newUserCoin, checkinBonus, coinPerYuan = 10;
		double oneKeyDiscount = 1;
		List<User> users = new ArrayList<>();
		List<Course> courses = new ArrayList<>();
		List<Msg> messages = new ArrayList<>();
		List<Live> lives = new ArrayList<>();
		List<Post> posts = new ArrayList<>();
		List<Topic> topics = new ArrayList<>();
		List<CoinPack> coinPacks = new ArrayList<>();
	}

	/** A refused request: answered as {"code": code, "msg": text}. */
	static class Refused extends RuntimeException {
		final int code;
		Refused(int code, String msg) { super(msg); this.code = code; }
	}

	static final Set<String> PATHS = Set.of("nce3user/login", "nce3user/info", "nce3user/checkin",
			"nce3/slist", "nce3/open", "nce3/sinfo", "nce3/mlist", "nce3/minfo",
			"nce3live/list", "nce3live/my", "nce3live/info",
			"nce3feed/list", "nce3feed/info", "nce3feed/praise", "nce3feed/comment",
			"nce3topic/list", "nce3topic/info", "nce3topic/comment", "nce3topic/praise",
			"nce3coin/info1", "nce3pay/getorder", "nce3pay/checkorder");
	static final String ONE_KEY = "99";
	static final Set<ApiServer> RUNNING = new CopyOnWriteArraySet<>();
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	final Seed db;
	final Map<String, Order> orders = new HashMap<>();
	int seq; // last id handed out (comments, orders)
	HttpServer server;

	ApiServer() {
		try (InputStreamReader r = new InputStreamReader(
				Objects.requireNonNull(ApiServer.class.getResourceAsStream("/backend/seed.json"), "/backend/seed.json"), UTF_8)) {
			db = GSON.fromJson(r, Seed.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Post p : db.posts) for (Comment c : p.comments) seq = Math.max(seq, c.cid);
		for (Topic t : db.topics) for (Comment c : t.comments) seq = Math.max(seq, c.cid);
	}

	// ---- life cycle ----
	public static ApiServer start(int port) {
		ApiServer s = new ApiServer();
		try {
			s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.server.createContext("/", s::handle);
		s.server.start();
		RUNNING.add(s);
		return s;
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() {
		RUNNING.remove(this);
		server.stop(0);
	}

	/** The payment service (AliPay stand-in) reports order outTradeNo paid. False when no running server holds it. */
	public static boolean markPaid(String outTradeNo) {
		for (ApiServer s : RUNNING) {
			synchronized (s) {
				Order o = s.orders.get(outTradeNo);
				if (o != null) {
					o.paid = true;
					return true;
				}
			}
		}
		return false;
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
		System.out.println("http://127.0.0.1:" + s.port());
	}

	// ---- HTTP ----
	void handle(HttpExchange ex) throws IOException {
		try {
			String raw = ex.getRequestURI().toString(); // raw: getPath() would read "//nce3/x" as a host
			int q = raw.indexOf('?');
			String query = q < 0 ? null : raw.substring(q + 1);
			String path = (q < 0 ? raw : raw.substring(0, q)).replaceFirst("^[a-zA-Z]+://[^/]*", "")
					.replaceAll("/+", "/").replaceAll("^/|/$", "");
			if (!PATHS.contains(path)) {
				send(ex, 404, "text/plain; charset=utf-8", "not found: /" + path);
				return;
			}
			Map<String, String> f = fields(ex, query);
			Map<String, Object> answer = new LinkedHashMap<>();
			synchronized (this) {
				try {
					answer.put("code", 200);
					answer.put("msg", route(path, f));
				} catch (Refused r) {
					answer.put("code", r.code);
					answer.put("msg", r.getMessage());
				}
			}
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	/** Query fields, then the body's: application/x-www-form-urlencoded or multipart/form-data. */
	static Map<String, String> fields(HttpExchange ex, String query) throws IOException {
		Map<String, String> f = new HashMap<>();
		if (query != null) form(query, f);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (!m.find()) return f;
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + m.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
				if (!n.find()) continue;
				String v = part.substring(h + 4);
				if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
				f.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
			}
		} else {
			form(new String(body, UTF_8), f);
		}
		return f;
	}

	static void form(String s, Map<String, String> f) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			f.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
		}
	}

	// ---- the API ----
	Object route(String path, Map<String, String> f) {
		if (path.equals("nce3user/login")) return login(f);
		User u = me(f);
		switch (path) {
			case "nce3user/info": return userInfo(u);
			case "nce3user/checkin": return checkin(u);
			case "nce3/slist": return sectionList(u, f);
			case "nce3/open": return open(u, f);
			case "nce3/sinfo": return sectionInfo(u, f);
			case "nce3/mlist": return messageList(u, f);
			case "nce3/minfo": return messageInfo(u, f);
			case "nce3live/list": return page(db.lives, f).stream().map(l -> map("id", l.id, "img", l.img, "coin", l.coin, "title", l.title, "created", l.created)).collect(Collectors.toList());
			case "nce3live/my": return page(db.lives.stream().filter(l -> u.lives.contains(l.id)).collect(Collectors.toList()), f)
					.stream().map(l -> map("id", l.id, "img", l.img, "title", l.title, "created", l.created)).collect(Collectors.toList());
			case "nce3live/info": return liveInfo(f);
			case "nce3feed/list": return page(db.posts, f).stream().map(this::postFields).collect(Collectors.toList());
			case "nce3feed/info": return postInfo(f);
			case "nce3feed/praise": return praisePost(u, f);
			case "nce3feed/comment": return commentPost(u, f);
			case "nce3topic/list": return page(db.topics, f).stream().map(this::topicListFields).collect(Collectors.toList());
			case "nce3topic/info": return topicInfo(f);
			case "nce3topic/comment": return commentTopic(u, f);
			case "nce3topic/praise": return praiseTopicComment(u, f);
			case "nce3coin/info1": return coinInfo(u);
			case "nce3pay/getorder": return getOrder(u, f);
			case "nce3pay/checkorder": return checkOrder(u, f);
			default: throw new IllegalStateException(path);
		}
	}

	// users
	Object login(Map<String, String> f) {
		String platform = need(f, "platform"), uid = need(f, "uid");
		User u = db.users.stream().filter(x -> platform.equals(x.platform) && uid.equals(x.uid)).findFirst().orElse(null);
		if (u == null) {
			u = new User();
			u.id = db.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
			u.platform = platform;
			u.uid = uid;
			u.auth = UUID.randomUUID().toString().replace("-", "");
			u.coin = db.newUserCoin;
			u.snumber = String.valueOf(10000 + u.id);
			u.uname = platform.toUpperCase(Locale.ROOT) + "用户" + u.snumber;
			db.users.add(u);
		}
		return map("auth", u.auth, "uname", u.uname, "avatar", u.avatar);
	}

	User me(Map<String, String> f) {
		String auth = f.get("auth");
		if (auth == null || auth.isEmpty()) throw new Refused(401, "请先登录");
		return db.users.stream().filter(u -> auth.equals(u.auth)).findFirst()
				.orElseThrow(() -> new Refused(401, "登录已失效，请重新登录"));
	}

	Map<String, Object> userInfo(User u) {
		return map("uname", u.uname, "avatar", u.avatar, "coin", u.coin, "star", String.valueOf(u.star),
				"snumber", u.snumber, "checked", today().equals(u.lastCheckin) ? "1" : "0");
	}

	Object checkin(User u) {
		if (today().equals(u.lastCheckin)) throw new Refused(400, "今天已经签到过了");
		u.lastCheckin = today();
		u.coin += 2 + db.checkinBonus; // the daily coins the app announces, then the bonus
		Map<String, Object> m = userInfo(u);
		m.put("bonus", String.valueOf(db.checkinBonus));
		return m;
	}

	// course sections
	int status(User u, Section s) { return s.status == 1 && u.opened.contains(s.id) ? 2 : s.status; }

	Section section(Map<String, String> f) {
		int id = num(f, "section_id");
		return db.courses.stream().flatMap(c -> c.sections.stream()).filter(s -> s.id == id).findFirst()
				.orElseThrow(() -> new Refused(404, "没有这个单元"));
	}

	Object sectionList(User u, Map<String, String> f) {
		int id = num(f, "course_id");
		Course c = db.courses.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Refused(404, "没有这个课程"));
		return c.sections.stream().map(s -> map("id", s.id, "title", s.title, "img", s.img, "status", status(u, s), "coin", s.coin))
				.collect(Collectors.toList());
	}

	Object open(User u, Map<String, String> f) {
		Section s = section(f);
		int st = status(u, s);
		if (st == 0) throw new Refused(403, "本单元还没有开放");
		if (st == 1) {
			if (u.coin < s.coin) throw new Refused(400, "金币不足，开启本单元需要" + s.coin + "金币");
			u.coin -= s.coin;
			u.opened.add(s.id);
		}
		return map("section_id", s.id, "status", 2, "coin", u.coin);
	}

	Object sectionInfo(User u, Map<String, String> f) {
		Section s = section(f);
		if (status(u, s) != 2) throw new Refused(403, "请先开启本单元");
		return map("id", s.id, "title", s.title, "video", s.video);
	}

	// messages
	Map<String, Object> messageFields(User u, Msg m) {
		return map("id", m.id, "type", m.type, "avatar", m.avatar, "uname", m.uname, "content", m.content,
				"created", m.created, "status", u.read.contains(m.id) ? 1 : 0);
	}

	Object messageList(User u, Map<String, String> f) {
		int start = f.containsKey("start_id") ? num(f, "start_id") : 0, limit = f.containsKey("limit") ? num(f, "limit") : 0;
		return db.messages.stream().filter(m -> start == 0 || m.id < start)
				.sorted(Comparator.comparingInt((Msg m) -> m.id).reversed())
				.limit(limit > 0 ? limit : Long.MAX_VALUE).map(m -> messageFields(u, m)).collect(Collectors.toList());
	}

	Object messageInfo(User u, Map<String, String> f) {
		int id = num(f, "id");
		Msg m = db.messages.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Refused(404, "没有这条消息"));
		u.read.add(m.id);
		return messageFields(u, m);
	}

	// live lessons
	Object liveInfo(Map<String, String> f) {
		int id = num(f, "id");
		Live l = db.lives.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Refused(404, "没有这节直播课"));
		return map("id", l.id, "img", l.img, "coin", l.coin, "title", l.title, "desc", l.desc, "created", l.created, "video", l.video);
	}

	// feed
	Map<String, Object> postFields(Post p) {
		return map("id", p.id, "img", p.img, "content", p.content, "created", p.created, "pcount", p.pcount, "ccount", p.comments.size());
	}

	Post post(Map<String, String> f) {
		int id = num(f, "fid");
		return db.posts.stream().filter(p -> p.id == id).findFirst().orElseThrow(() -> new Refused(404, "没有这条动态"));
	}

	/** Page p of the comments, newest first; no "comments" key past the last page. */
	void putComments(Map<String, Object> m, List<Comment> all, Map<String, String> f, boolean withPcount) {
		List<Comment> newestFirst = new ArrayList<>(all);
		Collections.reverse(newestFirst);
		List<Map<String, Object>> page = page(newestFirst, f).stream().map(c -> {
			Map<String, Object> x = map("cid", c.cid, "user_id", c.user_id, "username", c.username, "avatar", c.avatar,
					"content", c.content, "created", c.created);
			if (withPcount) x.put("pcount", c.pcount);
			return x;
		}).collect(Collectors.toList());
		if (!page.isEmpty()) m.put("comments", page);
	}

	Object postInfo(Map<String, String> f) {
		Post p = post(f);
		Map<String, Object> m = postFields(p);
		putComments(m, p.comments, f, false);
		return m;
	}

	Object praisePost(User u, Map<String, String> f) {
		Post p = post(f);
		if (!p.likedBy.add(u.id)) throw new Refused(400, "已经赞过了");
		p.pcount++;
		return map("pcount", p.pcount);
	}

	Comment newComment(User u, String content) {
		if (content.trim().isEmpty()) throw new Refused(400, "评论内容不能为空");
		Comment c = new Comment();
		c.cid = ++seq;
		c.user_id = u.id;
		c.username = u.uname;
		c.avatar = u.avatar;
		c.content = content;
		c.created = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		return c;
	}

	Object commentPost(User u, Map<String, String> f) {
		Post p = post(f);
		String content = need(f, "content"), to = f.get("cid");
		if (to != null && !to.isEmpty()) {
			int cid = num(f, "cid");
			Comment target = p.comments.stream().filter(c -> c.cid == cid).findFirst().orElseThrow(() -> new Refused(404, "没有这条评论"));
			content = "回复 " + target.username + "：" + content;
		}
		Comment c = newComment(u, content);
		p.comments.add(c);
		return map("cid", c.cid, "ccount", p.comments.size());
	}

	// topics
	Map<String, Object> topicFields(Topic t) {
		return map("id", t.id, "user_id", t.user_id, "username", t.username, "avatar", t.avatar, "title", t.title,
				"content", t.content, "reply", t.comments.size(), "views", t.views, "pcount", t.pcount, "created", t.created);
	}

	// the list shows the content as plain text; nce3topic/info keeps its HTML for the WebView
	Map<String, Object> topicListFields(Topic t) {
		Map<String, Object> m = topicFields(t);
		m.put("content", t.content.replaceAll("<[^>]*>", ""));
		return m;
	}

	Topic topic(Map<String, String> f) {
		int id = num(f, "tid");
		return db.topics.stream().filter(t -> t.id == id).findFirst().orElseThrow(() -> new Refused(404, "没有这个话题"));
	}

	Object topicInfo(Map<String, String> f) {
		Topic t = topic(f);
		t.views++;
		Map<String, Object> m = topicFields(t);
		putComments(m, t.comments, f, true);
		return m;
	}

	Object commentTopic(User u, Map<String, String> f) {
		Topic t = topic(f);
		Comment c = newComment(u, need(f, "content"));
		t.comments.add(c);
		return map("cid", c.cid, "reply", t.comments.size());
	}

	Object praiseTopicComment(User u, Map<String, String> f) {
		int cid = num(f, "cid");
		Comment c = db.topics.stream().flatMap(t -> t.comments.stream()).filter(x -> x.cid == cid).findFirst()
				.orElseThrow(() -> new Refused(404, "没有这条评论"));
		if (!c.likedBy.add(u.id)) throw new Refused(400, "已经赞过了");
		c.pcount++;
		return map("pcount", c.pcount);
	}

	// coins and orders
	/** The user's payable sections not yet opened: what the one-key offer opens. */
	List<Section> unopened(User u) {
		return db.courses.stream().flatMap(c -> c.sections.stream()).filter(s -> status(u, s) == 1).collect(Collectors.toList());
	}

	Object coinInfo(User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		List<Section> rest = unopened(u);
		if (!rest.isEmpty()) {
			int coins = rest.stream().mapToInt(s -> s.coin).sum();
			double op = (double) coins / db.coinPerYuan, p = op * db.oneKeyDiscount;
			m.put("binfo", map("op", money(op), "coin", coins - (int) Math.round(p * db.coinPerYuan), "p", money(p), "s", rest.size()));
		}
		m.put("coin", db.coinPacks);
		return m;
	}

	Object getOrder(User u, Map<String, String> f) {
		String cid = need(f, "cid");
		Order o = new Order();
		o.userId = u.id;
		if (cid.equals(ONE_KEY)) {
			List<Section> rest = unopened(u);
			if (rest.isEmpty()) throw new Refused(400, "没有需要开通的单元");
			rest.forEach(s -> o.sections.add(s.id));
			o.total_fee = money(rest.stream().mapToInt(s -> s.coin).sum() * db.oneKeyDiscount / db.coinPerYuan);
			o.subject = "一键开通";
			o.body = "一次性开通剩余" + rest.size() + "个单元";
		} else {
			int id = num(f, "cid");
			CoinPack pack = db.coinPacks.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Refused(404, "没有这个充值套餐"));
			o.coins = pack.num;
			o.total_fee = pack.price;
			o.subject = pack.num + "金币";
			o.body = "充值" + pack.num + "金币";
		}
		o.out_trade_no = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%05d", ++seq);
		orders.put(o.out_trade_no, o);
		return map("out_trade_no", o.out_trade_no, "subject", o.subject, "body", o.body, "total_fee", o.total_fee);
	}

	Object checkOrder(User u, Map<String, String> f) {
		Order o = orders.get(need(f, "bill_id"));
		if (o == null) throw new Refused(404, "没有这个订单");
		if (o.userId != u.id) throw new Refused(403, "这不是你的订单");
		if (!o.paid) throw new Refused(400, "订单还没有支付");
		if (!o.credited) { // credited once, however often the order is checked
			o.credited = true;
			u.coin += o.coins;
			u.opened.addAll(o.sections);
		}
		return map("out_trade_no", o.out_trade_no, "coin", u.coin);
	}

	// ---- helpers ----
	<T> List<T> page(List<T> all, Map<String, String> f) {
		int p = Math.max(1, f.containsKey("p") ? num(f, "p") : 1);
		int from = Math.min(all.size(), (p - 1) * db.pageSize);
		return all.subList(from, Math.min(all.size(), from + db.pageSize));
	}

	static String need(Map<String, String> f, String name) {
		String v = f.get(name);
		if (v == null || v.isEmpty()) throw new Refused(400, "缺少参数 " + name);
		return v;
	}

	static int num(Map<String, String> f, String name) {
		try {
			return Integer.parseInt(need(f, name).trim());
		} catch (NumberFormatException e) {
			throw new Refused(400, "参数 " + name + " 不是数字");
		}
	}

	static String today() { return LocalDate.now().toString(); }

	static String money(double yuan) { return String.format(Locale.ROOT, "%.2f", yuan); }

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
