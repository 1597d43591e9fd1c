/*
 * Stand-in for the app's backend (the EXEAPP_ICHECK_* server), which cannot be had. Written from the
 * app's side of the protocol (shared/PROTOCOL.md and the app's callers), not from the real server.
 * State lives in memory and starts from seed.json; the files it serves are in files/ beside the seed.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
	static final String OK = "1000", LOGIN_OK = "2002", FAIL = "3001", NO_SESSION = "1001", BAD_AUTH = "1002";
	static final int BATCH = 2;
	static final String[] FONT = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111",
			"111101111001111"};
	static final String MSG_KEYS = "MSGID TITLE CONTENTTYPE CONTENT PROMOTER RESOURCEID ADDTIME EXTERDJSON NOTICEID1";
	static final String REPORT_KEYS = "THEMEID REPORTID TYPE REPORTNAME DATATYPE SHOWTYPE ISSHOWITEM ISSHOWAREA ISSHOWDATE "
			+ "VERSION AREACOUNT ITEMCOUNT ITEMS THEMENAME ISINCLUEUSER REPORTTYPE";

	final HttpServer http;
	final Path files;
	final JsonObject seed, db = new JsonObject(), users = new JsonObject(), sessions = new JsonObject(),
			groups = new JsonObject(), msgs = new JsonObject(), applies = new JsonObject();
	final JsonArray notices = new JsonArray(), samples = new JsonArray();
	final Map<String, byte[]> stored = new HashMap<String, byte[]>();
	final String started = now();
	int nextId = 1, nextToken = 1000;

	public static void main(String[] args) throws IOException {
		BackendServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/seed.json");
		System.out.println("backend stand-in on http://127.0.0.1:" + s.port() + "/");
	}

	public static BackendServer start(int port) throws IOException {
		return start(port, "stubs/server/seed.json");
	}

	public static BackendServer start(int port, String seedPath) throws IOException {
		return new BackendServer(port, Paths.get(seedPath));
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** A copy of the whole state: users, sessions, groups, msgs, applies, notices, samples. */
	public synchronized JsonObject state() {
		return db.deepCopy();
	}

	/** An uploaded file: kind task (id USER/TASKID/SAMPLEID), apply (APPLYID), msg (MSGID) or user (login). */
	public synchronized byte[] stored(String kind, String id, String name) {
		return stored.get(kind + "/" + id + "/" + name);
	}

	BackendServer(int port, Path seedPath) throws IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(seedPath), UTF_8)).getAsJsonObject();
		files = seedPath.toAbsolutePath().normalize().getParent().resolve("files");
		String[] names = {"users", "sessions", "groups", "msgs", "applies", "notices", "samples"};
		JsonElement[] parts = {users, sessions, groups, msgs, applies, notices, samples};
		for (int i = 0; i < names.length; i++)
			db.add(names[i], parts[i]);
		for (JsonObject u : each(seed.get("users")))
			users.add(s(u, "USER"), u.deepCopy());
		for (JsonObject g : each(seed.get("groups")))
			groups.add(s(g, "GROUPID"), g.deepCopy());
		for (JsonObject t : each(seed.get("tasks")))
			for (String u : strings(t.get("USERS")))
				notice("0", u, t.get("TASKID"));
		for (JsonObject m : each(seed.get("messages"))) {
			msgs.add(s(m, "MSGID"), m.deepCopy());
			for (String u : strings(m.get("TO")))
				notice("1", u, m.get("MSGID"));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	static class Reply {
		String code, type = "application/json; charset=UTF-8";
		byte[] body = new byte[0];
	}

	void serve(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getRawPath();
			String op = path.substring(path.lastIndexOf('/') + 1).replace("EXEAPP_ICHECK_", "");
			Reply r;
			synchronized (this) {
				try {
					r = route(op, query(ex.getRequestURI().getRawQuery()), body, ex);
				} catch (RuntimeException e) {
					r = code(FAIL);
				}
			}
			ex.getResponseHeaders().set("RETCODE", r.code);
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(200, r.body.length == 0 ? -1 : r.body.length);
			if (r.body.length > 0)
				ex.getResponseBody().write(r.body);
		} finally {
			ex.close();
		}
	}

	Reply route(String op, Map<String, String> q, byte[] body, HttpExchange ex) {
		String name = q.getOrDefault("USER", "");
		JsonObject u = users.getAsJsonObject(name), ss = sessions.getAsJsonObject(name);
		boolean creds = u != null && md5(q.get("CHECK") + name + q.get("TOKEN") + s(u, "PWD")).equals(q.get("AUTH"));
		boolean device = creds && s(u, "CHECK").equals(q.get("CHECK"));
		int token = toInt(q.get("TOKEN"));
		switch (op) {
		case "GETCHECK":
			if (!creds)
				return code(FAIL);
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
			Reply r = code(OK);
			r.body = png(s(u, "CHECK"));
			r.type = "image/png";
			return r;
		case "GETTOKEN":
			if (!device)
				return code(FAIL);
			sessions.add(name, obj("FLOOR", nextToken, "LIVE", false));
			nextToken += 1000;
			return json(OK, obj("TOKEN", sessions.getAsJsonObject(name).get("FLOOR").getAsString()));
		case "LOGIN":
			if (!device || ss == null || token < ss.get("FLOOR").getAsInt())
				return code(FAIL);
			ss.addProperty("LIVE", true);
			return json(LOGIN_OK, loginBody(u));
		case "AUTOLOGIN":
			if (!device || ss != null && token < ss.get("FLOOR").getAsInt())
				return code(BAD_AUTH);
			sessions.add(name, obj("FLOOR", token, "LIVE", true));
			return json(LOGIN_OK, loginBody(u));
		}
		if (u == null || ss == null || !ss.get("LIVE").getAsBoolean())
			return code(NO_SESSION);
		if (!device || token < ss.get("FLOOR").getAsInt())
			return code(BAD_AUTH);
		JsonObject in = jsonBody(body);
		String now = now();
		switch (op) {
		case "LOGINOUT":
			sessions.remove(name);
			return code(OK);
		case "GETNOTICELIST":
			if (!"POST".equals(ex.getRequestMethod()))
				return json(OK, noticeList(name, "1", "2", "8", "9"));
			List<String> have = strings(in.get("TASKIDLIST"));
			for (JsonObject t : each(seed.get("tasks")))
				if (strings(t.get("USERS")).contains(name) && !have.contains(s(t, "TASKID")) && !pending(name, "0", s(t, "TASKID")))
					notice("0", name, t.get("TASKID"));
			return json(OK, noticeList(name, "0"));
		case "GETNOTICETEXT": {
			JsonObject n = noticeOf(name, q.get("NOTICEID"));
			return n == null || !s(n, "TYPE").equals("0") ? code(FAIL) : json(OK, obj("ID", s(n, "REF")));
		}
		case "GETTASKTEXT": {
			JsonObject t = task(name, q.get("TASKID"));
			if (t == null)
				return code(FAIL);
			JsonObject o = t.deepCopy();
			o.remove("USERS");
			o.add("JSON", arr(t.get("JSON").toString()));
			return json(OK, o);
		}
		case "GETTASKREPORT":
			if (task(name, q.get("TASKID")) == null)
				return code(FAIL);
			ack(name, q.get("NOTICEID"));
			return code(OK);
		case "GETTASKRESOURCE": case "GETFLOWRESOURCE": case "GETCONTACTSRESOURCE": case "GETMSGRESOURCE": case "GETAPPLYRESOURCE": {
			byte[] b = resource(op, name, q);
			if (b == null)
				return code(FAIL);
			Reply f = code(OK);
			f.body = b;
			f.type = q.getOrDefault("RESOURCEID", "").endsWith(".png") ? "image/png" : "application/octet-stream";
			return f;
		}
		case "UPLOADTASKTEXT": {
			if (task(name, q.get("TASKID")) == null)
				return code("4001");
			JsonObject sm = sample(name, q.get("TASKID"), q.get("SAMPLEID"), null);
			if (sm == null)
				samples.add(sm = obj("USER", name, "TASKID", q.get("TASKID"), "SAMPLEID", q.get("SAMPLEID"), "SUBMITTIME", "", "FILES", new JsonArray()));
			sm.addProperty("ANSWER", s(in, "ANWSERJSON"));
			sm.add("RESOURCEID", names(in.get("RESOURCEID")));
			sm.addProperty("DONE", false);
			return code(OK);
		}
		case "UPLOADTASKRESOURCE": {
			JsonObject sm = sample(name, q.get("TASKID"), null, false);
			return sm == null ? code("4003") : store(sm, "task/" + key(sm), q.get("RESOURCEID"), body, ex);
		}
		case "UPLOADTASKREPORT": {
			JsonObject sm = sample(name, q.get("TASKID"), q.get("SAMPLEID"), null);
			if (sm == null || missing(sm))
				return code(sm == null ? FAIL : "4003");
			sm.addProperty("DONE", true);
			sm.addProperty("SUBMITTIME", now);
			return code(OK);
		}
		case "GETVERSIONLIST": {
			JsonArray l = new JsonArray();
			String type = q.getOrDefault("TYPE", "");
			if (type.equals("1"))
				for (String c : contacts(u))
					l.add(obj("ID", c, "VERSION", s(users.getAsJsonObject(c), "VERSION")));
			for (JsonObject x : each(seed.get(type.equals("0") ? "flows" : type.equals("3") ? "reports" : "")))
				l.add(obj("ID", s(x, type.equals("0") ? "TEMPLATEID" : "REPORTID"), "VERSION", s(x, "VERSION")));
			return json(OK, obj("DATA", l));
		}
		case "GETFLOWTEXT": {
			JsonObject f = find(seed.get("flows"), "TEMPLATEID", q.get("TEMPLATEID"));
			return f == null ? code(FAIL) : json(OK, obj("JSON", arr(f.get("JSON").toString()), "TEMPLATENAME", s(f, "TEMPLATENAME"),
					"STATUS", s(f, "STATUS"), "ICON", s(f, "ICON"), "ADDTIME", s(f, "ADDTIME"), "VERSION", s(f, "VERSION")));
		}
		case "FLOWAPPLYTEXTUPLOAD": {
			String id = q.getOrDefault("APPLYID", "");
			JsonObject a = applies.getAsJsonObject(id);
			if (id.isEmpty() || find(seed.get("flows"), "TEMPLATEID", q.get("TEMPLATEID")) == null || a != null && !s(a, "SPONSOR").equals(name))
				return code("4001");
			if (a != null && bool(a, "DONE"))
				return code(OK);
			if (a == null)
				applies.add(id, a = obj("APPLYID", id, "TEMPLATEID", q.get("TEMPLATEID"), "SPONSOR", name, "STATUS", "1", "HANDLER", "",
						"SOLVER", "", "SUBMITTIME", "", "DEPOSETIME", "", "DONE", false, "FILES", new JsonArray(), "SOLVEPROCESS", new JsonArray()));
			a.addProperty("ANSWER", s(in, "ANWSERJSON"));
			a.add("RESOURCEID", names(in.get("RESOURCEID")));
			return code(OK);
		}
		case "FLOWAPPLYRESOURCEUPLOAD": case "FLOWAPPLYUPLOADREPORT": {
			JsonObject a = applies.getAsJsonObject(q.getOrDefault("APPLYID", ""));
			if (a == null || !s(a, "SPONSOR").equals(name))
				return code(op.endsWith("REPORT") ? FAIL : "4003");
			if (op.endsWith("UPLOAD"))
				return bool(a, "DONE") ? code(OK) : store(a, "apply/" + s(a, "APPLYID"), q.get("RESOURCEID"), body, ex);
			if (!bool(a, "DONE")) {
				if (missing(a))
					return code("4003");
				String handler = name;
				for (String h : strings(find(seed.get("flows"), "TEMPLATEID", s(a, "TEMPLATEID")).get("HANDLERS")))
					if (!h.equals(name) && users.has(h)) {
						handler = h;
						break;
					}
				a.addProperty("DONE", true);
				a.addProperty("HANDLER", handler);
				a.addProperty("SUBMITTIME", now);
				notice("2", handler, a.get("APPLYID"));
			}
			return code(OK);
		}
		case "GETSPONSORLIST": {
			JsonArray l = new JsonArray();
			for (JsonObject a : vals(applies))
				if (bool(a, "DONE") && s(a, "SPONSOR").equals(name))
					l.add(applyRow(a, "SUBMITTIME"));
			return json(OK, obj("SPONSORLIST", l));
		}
		case "GETSUSPENDLIST": {
			JsonArray un = new JsonArray(), so = new JsonArray();
			for (JsonObject a : vals(applies)) {
				if (bool(a, "DONE") && s(a, "STATUS").equals("1") && s(a, "HANDLER").equals(name))
					un.add(applyRow(a, "SUBMITTIME"));
				if (s(a, "SOLVER").equals(name))
					so.add(applyRow(a, "DEPOSETIME"));
			}
			return json(OK, obj("UNSOLVELIST", un, "SOLVELIST", so));
		}
		case "GETAPPLYTEXT": {
			JsonObject a = applies.getAsJsonObject(q.getOrDefault("APPLYID", ""));
			if (a == null || !bool(a, "DONE") || !s(a, "SPONSOR").equals(name) && !s(a, "HANDLER").equals(name))
				return code(FAIL);
			boolean todo = s(a, "HANDLER").equals(name) && s(a, "STATUS").equals("1");
			return json(OK, obj("APPLYID", s(a, "APPLYID"), "TEMPLATEID", s(a, "TEMPLATEID"), "ADDTIME", s(a, "SUBMITTIME"),
					"STATUS", s(a, "STATUS"), "TYPE", todo ? "0" : "1", "ANSWERJSON", arr(s(a, "ANSWER")), "SOLVEPROCESS", a.get("SOLVEPROCESS").deepCopy()));
		}
		case "SOLVEAPPLY": {
			JsonObject a = applies.getAsJsonObject(q.getOrDefault("APPLYID", ""));
			String st = s(in, "STATUS");
			if (a == null || !bool(a, "DONE") || !s(a, "STATUS").equals("1") || !s(a, "HANDLER").equals(name) || !st.equals("1") && !st.equals("2"))
				return code(FAIL);
			a.getAsJsonArray("SOLVEPROCESS").add(obj("USERID", name, "NAME", s(u, "NAME"), "DEPOSETIME", now, "REMARK", s(in, "REMARK"),
					"RESOURCEID", s(in, "RESOURCEID"), "STATUS", st));
			a.addProperty("STATUS", "2");
			a.addProperty("SOLVER", name);
			a.addProperty("DEPOSETIME", now);
			notice("2", s(a, "SPONSOR"), a.get("APPLYID"));
			return code(OK);
		}
		case "GETMULTIMSGTEXT": {
			Map<String, JsonArray> byType = new LinkedHashMap<String, JsonArray>();
			for (String id : strings(in.get("DATA"))) {
				JsonObject m = msgs.getAsJsonObject(id);
				if (m != null && noticeFor(name, id) != null)
					byType.computeIfAbsent(s(m, "TYPE"), k -> new JsonArray()).add(pick(m, MSG_KEYS));
			}
			JsonArray l = new JsonArray();
			for (Map.Entry<String, JsonArray> e : byType.entrySet())
				l.add(obj("TYPE", e.getKey(), "DATA", e.getValue()));
			return json(OK, obj("MSGLIST", l));
		}
		case "UPLOADMSGTEXT": {
			String id = s(in, "MSGID");
			JsonObject m = msgs.getAsJsonObject(id);
			if (id.isEmpty() || m != null && (!s(m, "PROMOTER").equals(name) || !m.has("UTYPE")))
				return code("4001");
			if (m != null && bool(m, "SENT"))
				return code(OK);
			msgs.add(id, obj("MSGID", id, "UTYPE", s(in, "TYPE"), "TITLE", s(in, "TITLE"), "CONTENTTYPE", s(in, "CONTENTTYPE"),
					"CONTENT", s(in, "CONTENT"), "PROMOTER", name, "RESOURCEID", names(in.get("RESOURCEID")), "ADDTIME", now,
					"EXTERDJSON", ext(in.get("EXTERDJSON")), "NOTICEID1", s(in, "NOTICEID1"), "MEMBERS", names(in.get("MEMBERLIST")),
					"SENT", false, "FILES", new JsonArray()));
			return code(OK);
		}
		case "UPLOADMSGRESOURCE": case "UPLOADMSGREPORT": {
			JsonObject m = msgs.getAsJsonObject(q.getOrDefault("MSGID", ""));
			if (m == null || !s(m, "PROMOTER").equals(name) || !m.has("UTYPE"))
				return code(op.endsWith("REPORT") ? FAIL : "4003");
			if (bool(m, "SENT"))
				return code(OK);
			if (op.endsWith("RESOURCE"))
				return store(m, "msg/" + s(m, "MSGID"), q.get("RESOURCEID"), body, ex);
			if (missing(m))
				return code("4003");
			return deliver(m, q.getOrDefault("TYPE", s(m, "UTYPE")), q.getOrDefault("SENDOBJECT", s(m, "NOTICEID1"))) ? code(OK) : code(FAIL);
		}
		case "GETMSGREPORT":
			return ack(name, q.get("NOTICEID")) ? code(OK) : code(FAIL);
		case "GETNOTICELISTDOWNREPORT":
			for (String id : strings(in.get("NOTICEIDLIST")))
				ack(name, id);
			return code(OK);
		case "CREATEGROUP": {
			String id = s(in, "GROUPID");
			if (id.isEmpty() || groups.has(id))
				return code(FAIL);
			groups.add(id, obj("GROUPID", id, "GROUPNAME", s(in, "GROUPNAME"), "OWNER", name, "MEMBERS", arr(name)));
			return code(OK);
		}
		case "ADDGROUPMEMBER": {
			JsonObject g = groups.getAsJsonObject(q.getOrDefault("GROUPID", ""));
			if (g == null || !strings(g.get("MEMBERS")).contains(name))
				return code(FAIL);
			List<String> added = new ArrayList<String>();
			for (String x : strings(in.get("DATA")))
				if (users.has(x) && !strings(g.get("MEMBERS")).contains(x)) {
					g.getAsJsonArray("MEMBERS").add(x);
					added.add(x);
				}
			for (String x : added)
				for (String r : strings(g.get("MEMBERS")))
					if (!r.equals(name))
						notice("9", r, obj("USERNAME", x, "NAME", s(users.getAsJsonObject(x), "NAME"), "GROUPID", s(g, "GROUPID"),
								"ADDTIME", now, "INVITERNAME", s(u, "NAME")));
			return code(OK);
		}
		case "EXITGROUP": {
			JsonObject g = groups.getAsJsonObject(q.getOrDefault("GROUPID", ""));
			if (g == null || !name.equals(q.get("USERID")) || !g.getAsJsonArray("MEMBERS").remove(new JsonPrimitive(name)))
				return code(FAIL);
			for (String r : strings(g.get("MEMBERS")))
				notice("8", r, obj("USERNAME", name, "NAME", s(u, "NAME"), "GROUPID", s(g, "GROUPID"), "ADDTIME", now));
			if (g.getAsJsonArray("MEMBERS").size() == 0)
				groups.remove(s(g, "GROUPID"));
			return code(OK);
		}
		case "GETGROUPMEMBERLIST": {
			JsonObject g = groups.getAsJsonObject(q.getOrDefault("GROUPID", ""));
			if (g == null || !strings(g.get("MEMBERS")).contains(name))
				return code(FAIL);
			JsonArray l = new JsonArray();
			for (String x : strings(g.get("MEMBERS"))) {
				JsonObject c = users.getAsJsonObject(x);
				l.add(obj("USERID", x, "USERNAME", x, "NAME", s(c, "NAME"), "NICKNAME", s(c, "NICKNAME")));
			}
			return json(OK, obj("GROUPNAME", s(g, "GROUPNAME"), "MEMBERLIST", l));
		}
		case "GETCONTACTSTEXT": {
			JsonObject c = users.getAsJsonObject(q.getOrDefault("CONTACTNAME", ""));
			if (c == null)
				return code(FAIL);
			int diff = Integer.compare(toInt(s(c, "RANK")), toInt(s(u, "RANK")));
			JsonObject o = pick(c, "NAME NICKNAME TELEPHONE EMAIL IMAGE ROLENAME");
			o.addProperty("LEVEL", diff > 0 ? "2" : diff == 0 ? "1" : "3");
			o.addProperty("ORGNAME", s(find(seed.get("orgs"), "ORGID", s(c, "ORGID")), "ORGNAME"));
			return json(OK, o);
		}
		case "MODIFYUSERINFO": {
			boolean changed = false;
			for (String k : new String[] {"NICKNAME", "TELEPHONE", "EMAIL"})
				if (!s(in, k).isEmpty()) {
					u.addProperty(k, s(in, k));
					changed = true;
				}
			if (changed)
				bump(u);
			return code(changed ? OK : FAIL);
		}
		case "MODIFYUSERPWD": {
			String pwd = newPassword(q.getOrDefault("PASSWORD", ""), s(u, "CHECK"));
			if (pwd == null || pwd.isEmpty())
				return code(FAIL);
			u.addProperty("PWD", pwd);
			return code(OK);
		}
		case "USERICONUPLOAD": {
			if (!name.equals(q.get("USERNAME")) || base(q.get("RESOURCEID")).isEmpty())
				return code("4003");
			u.addProperty("IMAGE", base(q.get("RESOURCEID")));
			bump(u);
			return store(u, "user/" + name, q.get("RESOURCEID"), body, ex);
		}
		case "GETREPORTLIST": {
			List<String> ids = strings(in.get("REPORTIDLIST"));
			JsonArray l = new JsonArray();
			for (JsonObject r : each(seed.get("reports")))
				if (ids.contains(s(r, "REPORTID")))
					l.add(pick(r, REPORT_KEYS));
			return json(OK, obj("AREALIST", seed.get("areas").deepCopy(), "REPORTLIST", l));
		}
		case "SYNDEFINEREPORTDATA":
			return json(OK, syncDefine(in));
		case "SYNPROGRESSREPORTDATA":
			return json(OK, syncProgress(u, in));
		case "ITEMDETAIL": {
			JsonObject r = find(seed.get("reports"), "THEMEID", s(in, "ThemeId"));
			return r == null ? code(FAIL) : json(OK, obj("DATA", search(u, s(r, "TASKID"), "", "", s(in, "StartTime"), s(in, "EndTime"), s(in, "Area"))));
		}
		case "REPORTDETAIL":
			return json(OK, obj("DATA", search(u, "", s(in, "OrgID"), s(in, "Name"), s(in, "StartTime"), s(in, "EndTime"), s(in, "Area"))));
		case "QUESTIONGDETAIL":
			for (JsonObject sm : each(samples))
				if (bool(sm, "DONE") && s(sm, "TASKID").equals(s(in, "TASKID")) && s(sm, "USER").equals(s(in, "USERID"))
						&& s(sm, "SUBMITTIME").equals(s(in, "DATETIME"))) {
					JsonObject t = find(seed.get("tasks"), "TASKID", s(sm, "TASKID"));
					return json(OK, obj("QUESTIONJSON", arr(t.get("JSON").toString()), "ANWSERJSON", arr(s(sm, "ANSWER")), "HTTPHEAD", ""));
				}
			return code(FAIL);
		default:
			return code(FAIL);
		}
	}

	JsonObject loginBody(JsonObject u) {
		int contacts = 0, work = 0, report = 0;
		for (String c : contacts(u))
			contacts += toInt(s(users.getAsJsonObject(c), "VERSION"));
		for (JsonObject f : each(seed.get("flows")))
			work += toInt(s(f, "VERSION"));
		for (JsonObject r : each(seed.get("reports")))
			report += toInt(s(r, "VERSION"));
		return obj("DATA", arr(obj("CUSNO", s(u, "CUSNO"), "APPMENU", s(u, "APPMENU"), "MESSAGEVERSION", contacts,
				"WORKVERSION", work, "REPORTVERSION", report, "DATAVERSION", 1)), "ORGLIST", seed.get("orgs").deepCopy());
	}

	List<String> contacts(JsonObject u) {
		List<String> l = new ArrayList<String>();
		for (String c : strings(u.get("CONTACTS")))
			if (users.has(c))
				l.add(c);
		l.add(s(u, "USER"));
		return l;
	}

	void notice(String type, String user, JsonElement ref) {
		notices.add(obj("NOTICEID", "n" + nextId++, "USER", user, "TYPE", type, "REF", ref, "ACK", false));
	}

	JsonObject noticeOf(String user, String id) {
		for (JsonObject n : each(notices))
			if (s(n, "USER").equals(user) && s(n, "NOTICEID").equals(id))
				return n;
		return null;
	}

	JsonObject noticeFor(String user, String msgId) {
		for (JsonObject n : each(notices))
			if (s(n, "USER").equals(user) && s(n, "TYPE").equals("1") && s(n, "REF").equals(msgId))
				return n;
		return null;
	}

	boolean pending(String user, String type, String ref) {
		for (JsonObject n : each(notices))
			if (s(n, "USER").equals(user) && s(n, "TYPE").equals(type) && s(n, "REF").equals(ref) && !bool(n, "ACK"))
				return true;
		return false;
	}

	boolean ack(String user, String id) {
		JsonObject n = noticeOf(user, id);
		if (n != null)
			n.addProperty("ACK", true);
		return n != null;
	}

	JsonObject noticeList(String user, String... types) {
		JsonArray l = new JsonArray();
		for (String t : types) {
			JsonArray ids = new JsonArray(), nids = new JsonArray();
			for (JsonObject n : each(notices))
				if (s(n, "USER").equals(user) && s(n, "TYPE").equals(t) && !bool(n, "ACK")) {
					ids.add(n.get("REF").deepCopy());
					nids.add(n.get("NOTICEID"));
				}
			if (nids.size() > 0)
				l.add(obj("TYPE", t, "ID", ids, "NOTICEID", nids));
		}
		return obj("NOTICELIST", l);
	}

	JsonObject task(String user, String id) {
		JsonObject t = find(seed.get("tasks"), "TASKID", id);
		return t != null && strings(t.get("USERS")).contains(user) ? t : null;
	}

	/** The user's sample of a task: by SAMPLEID, or (id null) the last one whose DONE equals done. */
	JsonObject sample(String user, String task, String id, Boolean done) {
		JsonObject found = null;
		for (JsonObject sm : each(samples))
			if (s(sm, "USER").equals(user) && s(sm, "TASKID").equals(task)
					&& (id != null ? s(sm, "SAMPLEID").equals(id) : bool(sm, "DONE") == done))
				found = sm;
		return found;
	}

	static String key(JsonObject sm) {
		return s(sm, "USER") + "/" + s(sm, "TASKID") + "/" + s(sm, "SAMPLEID");
	}

	/** True while a file the text named in RESOURCEID has not been uploaded. */
	static boolean missing(JsonObject holder) {
		List<String> have = strings(holder.get("FILES"));
		for (String n : strings(holder.get("RESOURCEID")))
			if (!have.contains(n))
				return true;
		return false;
	}

	Reply store(JsonObject holder, String prefix, String res, byte[] body, HttpExchange ex) {
		String n = base(res);
		if (n.isEmpty())
			return code("4003");
		stored.put(prefix + "/" + n, fileBody(body, ex.getRequestHeaders().getFirst("Content-Type")));
		if (!holder.has("FILES"))
			holder.add("FILES", new JsonArray());
		if (!strings(holder.get("FILES")).contains(n))
			holder.getAsJsonArray("FILES").add(n);
		return code(OK);
	}

	byte[] resource(String op, String user, Map<String, String> q) {
		String res = base(q.get("RESOURCEID")), type = q.getOrDefault("TYPE", "");
		switch (op) {
		case "GETTASKRESOURCE":
			if (type.equals("3") || type.equals("4")) {
				for (JsonObject sm : each(samples))
					if (bool(sm, "DONE") && s(sm, "USER").equals(q.get("ADDUSER")) && s(sm, "TASKID").equals(q.get("TASKID"))
							&& s(sm, "SUBMITTIME").replaceAll("\\D", "").equals(q.get("SUBMITTIME")))
						return stored.get("task/" + key(sm) + "/" + res);
				return null;
			}
			return task(user, q.get("TASKID")) == null ? null : seedFile(res);
		case "GETFLOWRESOURCE":
			return find(seed.get("flows"), "TEMPLATEID", q.get("TEMPLATEID")) == null ? null : seedFile(res);
		case "GETCONTACTSRESOURCE":
		case "GETMSGRESOURCE": {
			boolean contact = op.equals("GETCONTACTSRESOURCE");
			String id = q.getOrDefault(contact ? "CONTACTNAME" : "MSGID", "");
			if (!(contact ? users : msgs).has(id))
				return null;
			byte[] b = stored.get((contact ? "user/" : "msg/") + id + "/" + res);
			return b != null ? b : seedFile(res);
		}
		default:
			return stored.get("apply/" + q.get("APPLYID") + "/" + res);
		}
	}

	byte[] seedFile(String name) {
		Path p = files.resolve(name);
		try {
			return !name.isEmpty() && !name.startsWith(".") && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
		} catch (IOException e) {
			return null;
		}
	}

	boolean deliver(JsonObject m, String type, String target) {
		Set<String> to = new LinkedHashSet<String>();
		String dtype = type;
		boolean known;
		if (type.equals("1")) {
			JsonObject g = groups.getAsJsonObject(target);
			if (g != null)
				to.addAll(strings(g.get("MEMBERS")));
			to.addAll(strings(m.get("MEMBERS")));
			known = !to.isEmpty();
			m.addProperty("NOTICEID1", target);
		} else if (type.equals("2")) {
			// A private group lives only on its maker's phone: each member gets a single chat from the sender.
			to.addAll(strings(m.get("MEMBERS")));
			known = !to.isEmpty();
			dtype = "0";
			m.addProperty("NOTICEID1", "");
		} else if (type.equals("4")) {
			JsonObject r = msgs.getAsJsonObject(target);
			known = r != null;
			if (known)
				to.add(s(r, "PROMOTER"));
			m.addProperty("NOTICEID1", target);
			for (JsonObject e : each(m.get("EXTERDJSON")))
				if (!e.has("GPS"))
					e.addProperty("GPS", "");
		} else {
			known = type.equals("0") && users.has(target);
			to.add(target);
			m.addProperty("NOTICEID1", "");
		}
		if (!known)
			return false;
		to.remove(s(m, "PROMOTER"));
		to.retainAll(users.keySet());
		m.addProperty("TYPE", dtype);
		m.addProperty("SENT", true);
		m.add("TO", new JsonArray());
		for (String r : to) {
			m.getAsJsonArray("TO").add(r);
			notice("1", r, m.get("MSGID"));
		}
		return true;
	}

	JsonObject applyRow(JsonObject a, String timeKey) {
		JsonObject f = find(seed.get("flows"), "TEMPLATEID", s(a, "TEMPLATEID"));
		return obj("APPLYID", s(a, "APPLYID"), "TEMPLATEID", s(a, "TEMPLATEID"), "TEMPLATENAME", s(f, "TEMPLATENAME"),
				"ICON", s(f, "ICON"), "STATUS", s(a, "STATUS"), timeKey, s(a, timeKey), "NAME", s(a, "SPONSOR"));
	}

	/** Custom report rows, one theme at a time, BATCH rows per call; the cursor is what the app sends back. */
	JsonObject syncDefine(JsonObject in) {
		boolean same = started.equals(s(in, "SYNDATETIME"));
		List<String> done = same ? strings(in.get("THEMEIDLIST")) : new ArrayList<String>();
		List<JsonObject> todo = new ArrayList<JsonObject>();
		for (JsonObject r : each(seed.get("reports")))
			if (!s(r, "TYPE").equals("1") && !done.contains(s(r, "THEMEID")))
				todo.add(r);
		JsonObject out = obj("SYNSTARTDATE", started, "SYNDATETIME", started, "ISCALL", "0", "SYNCOUNT", "0", "SYNTATOL", "0", "REPORTDATA", new JsonArray());
		if (todo.isEmpty())
			return out;
		JsonObject r = todo.get(0), up = in.has("UPLOADTHEMEID") ? in.getAsJsonObject("UPLOADTHEMEID") : new JsonObject();
		JsonArray rows = r.getAsJsonArray("ROWS"), data = new JsonArray();
		int from = same && s(up, "THEMEID").equals(s(r, "THEMEID")) ? toInt(s(up, "SYNCOUNT")) : 0;
		int to = Math.min(rows.size(), from + BATCH);
		for (int i = from; i < to; i++)
			data.add(rows.get(i).deepCopy());
		out.addProperty("ISCALL", to < rows.size() || todo.size() > 1 ? "1" : "0");
		out.addProperty("SYNCOUNT", String.valueOf(to));
		out.addProperty("SYNTATOL", String.valueOf(rows.size()));
		out.getAsJsonArray("REPORTDATA").add(obj("THEMEID", s(r, "THEMEID"), "TABLESTRUCTURE", r.get("TABLESTRUCTURE").deepCopy(),
				"CONSTRAINT", r.get("CONSTRAINT").deepCopy(), "DATA", data));
		return out;
	}

	/** Progress rows per progress report and day: COUNT1 the report's TARGET, COUNT2 the samples submitted that day. */
	JsonObject syncProgress(JsonObject u, JsonObject in) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		String stamp = started;
		for (JsonObject r : each(seed.get("reports"))) {
			if (!s(r, "TYPE").equals("1"))
				continue;
			TreeMap<String, String[]> days = new TreeMap<String, String[]>();
			days.put(now().substring(0, 10), new String[] {"0", ""});
			for (JsonObject sm : each(samples)) {
				String t = s(sm, "SUBMITTIME");
				if (!bool(sm, "DONE") || !s(sm, "TASKID").equals(s(r, "TASKID")) || !s(users.getAsJsonObject(s(sm, "USER")), "CUSNO").equals(s(u, "CUSNO")))
					continue;
				String[] d = days.computeIfAbsent(t.substring(0, 10), k -> new String[] {"0", ""});
				d[0] = String.valueOf(toInt(d[0]) + 1);
				if (t.compareTo(d[1]) > 0)
					d[1] = t;
				if (t.compareTo(stamp) > 0)
					stamp = t;
			}
			for (Map.Entry<String, String[]> d : days.entrySet())
				rows.add(obj("CUSNO", s(u, "CUSNO"), "THEMEID", s(r, "THEMEID"), "TASKID", s(r, "TASKID"), "AREAIDS", s(r, "AREAIDS"),
						"STARTDATE", d.getKey() + " 00:00:00", "ENDDATE", d.getKey() + " 23:59:59", "COUNT1", s(r, "TARGET"),
						"COUNT2", d.getValue()[0], "LASTUPDATETIME", d.getValue()[1]));
		}
		boolean same = stamp.equals(s(in, "SYNDATETIME")) && String.valueOf(rows.size()).equals(s(in, "SYNTATOL"));
		int from = same ? toInt(s(in, "SYNCOUNT")) : 0, to = Math.min(rows.size(), from + BATCH);
		JsonArray data = new JsonArray();
		for (int i = from; i < to; i++)
			data.add(rows.get(i));
		return obj("ISCALL", to < rows.size() ? "1" : "0", "SYNCOUNT", to, "SYNTATOL", rows.size(),
				"SYNSTARTDATE", rows.isEmpty() ? started : s(rows.get(0), "STARTDATE"), "SYNDATETIME", stamp, "REPORTDATA", data);
	}

	/** Submitted samples of the user's CUSNO that match the filter; empty values match everything. */
	JsonArray search(JsonObject u, String task, String org, String name, String start, String end, String area) {
		JsonArray l = new JsonArray();
		if (start.length() == 10)
			start += " 00:00:00";
		if (end.length() == 10)
			end += " 23:59:59";
		for (JsonObject sm : each(samples)) {
			JsonObject su = users.getAsJsonObject(s(sm, "USER"));
			String t = s(sm, "SUBMITTIME");
			if (bool(sm, "DONE") && s(su, "CUSNO").equals(s(u, "CUSNO")) && (task.isEmpty() || task.equals(s(sm, "TASKID")))
					&& (org.isEmpty() || org.equals(s(su, "ORGID"))) && (name.isEmpty() || s(su, "NAME").contains(name) || s(sm, "USER").contains(name))
					&& (start.isEmpty() || t.compareTo(start) >= 0) && (end.isEmpty() || t.compareTo(end) <= 0)
					&& (area.isEmpty() || (s(su, "AREA") + ".").startsWith(area + ".")))
				l.add(obj("taskId", s(sm, "TASKID"), "taskName", s(find(seed.get("tasks"), "TASKID", s(sm, "TASKID")), "TASKNAME"),
						"userId", s(sm, "USER"), "dateTime", t));
		}
		return l;
	}

	/** MODIFYUSERPWD: PASSWORD = B64(c2 + B64(c2 + pwd + cR) + cR), c2 = CHECK[0,2), cR = CHECK[2,). */
	static String newPassword(String enc, String check) {
		try {
			String c2 = check.substring(0, 2), cr = check.substring(2);
			String outer = new String(Base64.getMimeDecoder().decode(enc), UTF_8);
			if (!outer.startsWith(c2) || !outer.endsWith(cr))
				return null;
			String plain = new String(Base64.getMimeDecoder().decode(outer.substring(2, outer.length() - cr.length())), UTF_8);
			return plain.startsWith(c2) && plain.endsWith(cr) && plain.length() >= check.length()
					? plain.substring(2, plain.length() - cr.length()) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The uploaded file: the first multipart part that has a file name, else the raw body. */
	static byte[] fileBody(byte[] body, String contentType) {
		if (contentType == null || !contentType.startsWith("multipart/") || !contentType.contains("boundary="))
			return body;
		String b = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0 || !part.substring(0, h).contains("filename="))
				continue;
			String d = part.substring(h + 4);
			return (d.endsWith("\r\n") ? d.substring(0, d.length() - 2) : d).getBytes(ISO_8859_1);
		}
		return body;
	}

	/** A grayscale PNG showing the text in a 3x5 digit font (other characters as blocks). */
	static byte[] png(String text) {
		int k = 4, w = (text.length() * 4 + 3) * k, h = 9 * k;
		byte[] raw = new byte[(w + 1) * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int cx = x / k - 2, cy = y / k - 2, c = cx / 4, col = cx % 4;
				boolean ink = cx >= 0 && cy >= 0 && cy < 5 && c < text.length() && col < 3
						&& (Character.isDigit(text.charAt(c)) ? FONT[text.charAt(c) - '0'].charAt(cy * 3 + col) == '1' : true);
				raw[y * (w + 1) + 1 + x] = (byte) (ink ? 0 : 255);
			}
		try {
			ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
			DeflaterOutputStream d = new DeflaterOutputStream(z);
			d.write(raw);
			d.close();
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream ih = new DataOutputStream(ihdr);
			ih.writeInt(w);
			ih.writeInt(h);
			ih.write(new byte[] {8, 0, 0, 0, 0});
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(data);
		o.writeInt(data.length);
		o.write(type.getBytes(ISO_8859_1));
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				String v = i < 0 ? "" : kv.substring(i + 1);
				try {
					v = URLDecoder.decode(v.replace("+", "%2B"), "UTF-8");
				} catch (Exception e) {
					// left raw: not percent-encoded
				}
				m.putIfAbsent(i < 0 ? kv : kv.substring(0, i), v);
			}
		return m;
	}

	static JsonObject jsonBody(byte[] body) {
		try {
			JsonElement e = JsonParser.parseString(new String(body, UTF_8));
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	static void bump(JsonObject u) {
		u.addProperty("VERSION", String.valueOf(toInt(s(u, "VERSION")) + 1));
	}

	static Reply code(String c) {
		Reply r = new Reply();
		r.code = c;
		return r;
	}

	static Reply json(String c, JsonElement o) {
		Reply r = code(c);
		r.body = o.toString().getBytes(UTF_8);
		return r;
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String base(String path) {
		return path == null ? "" : path.substring(path.lastIndexOf('/') + 1).trim();
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static boolean bool(JsonObject o, String k) {
		return o.has(k) && o.get(k).getAsBoolean();
	}

	static List<String> strings(JsonElement e) {
		List<String> l = new ArrayList<String>();
		if (e != null && e.isJsonArray())
			for (JsonElement x : e.getAsJsonArray())
				l.add(x.getAsString());
		else if (e != null && e.isJsonPrimitive())
			l.add(e.getAsString());
		return l;
	}

	/** File or user names from an array or a ";"/","-joined string, each cut after its last "/". */
	static JsonArray names(JsonElement e) {
		JsonArray a = new JsonArray();
		for (String x : strings(e))
			for (String y : x.split("[;,]"))
				if (!base(y).isEmpty())
					a.add(base(y));
		return a;
	}

	/** EXTERDJSON as the array the app reads: an array, an object, or either as JSON text. */
	static JsonArray ext(JsonElement e) {
		if (e != null && e.isJsonPrimitive())
			try {
				e = JsonParser.parseString(e.getAsString());
			} catch (RuntimeException x) {
				e = null;
			}
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : e != null && e.isJsonObject() ? arr(e) : new JsonArray();
	}

	static List<JsonObject> each(JsonElement a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (a != null && a.isJsonArray())
			for (JsonElement e : a.getAsJsonArray())
				l.add(e.getAsJsonObject());
		return l;
	}

	static List<JsonObject> vals(JsonObject map) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (Map.Entry<String, JsonElement> e : map.entrySet())
			l.add(e.getValue().getAsJsonObject());
		return l;
	}

	static JsonObject find(JsonElement a, String k, String v) {
		for (JsonObject o : each(a))
			if (s(o, k).equals(v))
				return o;
		return null;
	}

	static JsonObject pick(JsonObject o, String keys) {
		JsonObject r = new JsonObject();
		for (String k : keys.split(" "))
			r.add(k, o.has(k) ? o.get(k).deepCopy() : new JsonPrimitive(""));
		return r;
	}

	static JsonArray arr(Object... items) {
		JsonArray a = new JsonArray();
		for (Object o : items)
			a.add(o instanceof JsonElement ? (JsonElement) o : new JsonPrimitive(String.valueOf(o)));
		return a;
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1]
					: kv[i + 1] instanceof Boolean ? new JsonPrimitive((Boolean) kv[i + 1]) : new JsonPrimitive(String.valueOf(kv[i + 1])));
		return o;
	}
}
