/*
 * Stand-in for the app's server-side state: the customer database, wristbands, friendships, SMS codes,
 * kept (offline) messages and the push provider's per-client queues. Each SOAP operation that the app's
 * WebService calls is answered here from that state (call()). Seeded from seed.txt (see load()).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class Store {
	/** Keys of the "JSON+time" customer object the sign-in screens read. */
	static final String[] LOGIN_KEYS = {"PN", "CUSTEMER_ACCOUNT", "CUSTOMER_NAME", "MOBILE", "ID_NUMBER", "BIRTHDAY", "SEX",
			"ADDRESS", "PICTURE_NAME", "CP1", "RELATION_1", "CPTEL1", "CP2", "RELATION_2", "CPTEL2", "MCARD_NO"};
	static final String[] INFO_KEYS = {"PN", "CUSTEMER_ACCOUNT", "CUSTOMER_NAME", "SEX", "BIRTHDAY", "MCARD_NO", "E_MAIL",
			"MOBILE", "PHONE", "ID_NUMBER", "HEIGHT", "WAISTLINE", "WEIGHT", "ADDRESS", "PICTURE_NAME", "BALANCE", "BLOOD_TYPE",
			"NATIONALITY"};
	/** Every stored customer key; internal ones (PASSWORD, PROJECT_SN, CLIENT, QUESTION_*, ANSWER_*) are never listed whole. */
	static final String[] ALL_KEYS = {"PN", "CUSTEMER_ACCOUNT", "CUSTOMER_NAME", "MOBILE", "ID_NUMBER", "BIRTHDAY", "SEX",
			"ADDRESS", "PICTURE_NAME", "CP1", "RELATION_1", "CPTEL1", "CP2", "RELATION_2", "CPTEL2", "MCARD_NO", "E_MAIL", "PHONE",
			"HEIGHT", "WAISTLINE", "WEIGHT", "BLOOD_TYPE", "NATIONALITY", "BALANCE", "PASSWORD", "PROJECT_SN", "CLIENT",
			"QUESTION_1", "ANSWER_1", "QUESTION_2", "ANSWER_2"};

	static class Band { String no, project, state, soldTo, family; Integer owner; }
	static class Rel { int sn, pn, follow, status = 1; String permissions = ""; }
	static class Code { String kind, mobile, code; long at; boolean used; }

	final List<String> projects = new ArrayList<>();
	final List<Map<String, String>> customers = new ArrayList<>();
	final Map<String, Band> bands = new LinkedHashMap<>();
	final List<Rel> rels = new ArrayList<>();
	final List<Code> codes = new ArrayList<>();
	final Map<String, String> lastSms = new HashMap<>();
	final Map<String, List<String>> offline = new HashMap<>();   // account -> kept message texts
	final Map<String, List<String>> queues = new HashMap<>();    // push client id -> payloads
	final List<Map<String, String>> schedules = new ArrayList<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>();           // /files/<name>
	final Map<String, byte[]> heads = new ConcurrentHashMap<>();           // /head/<pn>/<name>.jpg, key "<pn>/<name>.jpg"
	String masterSecret = "", splashName = "", apkName = "", versionName = "";
	int splashTime, versionCode, nextPn = 1, nextSn = 1;
	String base = "http://127.0.0.1:8765";
	final SecureRandom random = new SecureRandom();

	/** Reads the seed: one record a line, "kind word key=value ...", '#' starts a comment. */
	void load(Path seed) throws Exception {
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] t = line.split("\\s+");
			Map<String, String> kv = new LinkedHashMap<>();
			for (int i = 1; i < t.length; i++) {
				int eq = t[i].indexOf('=');
				if (eq > 0) kv.put(t[i].substring(0, eq), t[i].substring(eq + 1));
			}
			switch (t[0]) {
			case "project": projects.add(t[1]); break;
			case "master_secret": masterSecret = t[1]; break;
			case "splash": splashName = kv.get("name"); splashTime = Integer.parseInt(kv.get("time")); break;
			case "version": setVersion(Integer.parseInt(kv.get("code")), kv.get("name")); break;
			case "customer": {
				Map<String, String> c = newCustomer();
				c.putAll(kv);
				c.put("BIRTHDAY", birthday(c.get("BIRTHDAY")));
				customers.add(c);
				nextPn = Math.max(nextPn, Integer.parseInt(c.get("PN")) + 1);
				break;
			}
			case "band": {
				Band b = new Band();
				b.no = t[1]; b.project = kv.get("project"); b.state = kv.get("state");
				b.soldTo = kv.getOrDefault("sold", ""); b.family = kv.getOrDefault("family", "");
				bands.put(b.no, b);
				if (kv.containsKey("owner")) bind(b, cust(kv.get("owner")));
				break;
			}
			case "friend": befriend(Integer.parseInt(t[1]), Integer.parseInt(t[2])); break;
			default: throw new IllegalArgumentException("seed: " + line);
			}
		}
	}

	void setVersion(int code, String name) { versionCode = code; versionName = name; apkName = "egean-" + name + ".apk"; }

	Map<String, String> newCustomer() {
		Map<String, String> c = new LinkedHashMap<>();
		for (String k : ALL_KEYS) c.put(k, "");
		c.put("BALANCE", "0");
		c.put("PROJECT_SN", projects.isEmpty() ? "" : projects.get(0));
		return c;
	}

	// ---------------------------------------------------------------- lookups
	Map<String, String> cust(String pn) { return by("PN", pn == null ? "" : pn.trim()); }

	Map<String, String> by(String key, String value) {
		if (value == null || value.isEmpty()) return null;
		for (Map<String, String> c : customers) if (value.equals(c.get(key))) return c;
		return null;
	}

	static int pn(Map<String, String> c) { return Integer.parseInt(c.get("PN")); }

	Rel rel(int pn, int follow) {
		for (Rel r : rels) if (r.pn == pn && r.follow == follow) return r;
		return null;
	}

	void befriend(int a, int b) {
		for (int[] d : new int[][] {{a, b}, {b, a}}) {
			if (rel(d[0], d[1]) != null) continue;
			Rel r = new Rel();
			r.sn = nextSn++; r.pn = d[0]; r.follow = d[1];
			rels.add(r);
		}
	}

	void bind(Band b, Map<String, String> c) {
		b.owner = pn(c);
		c.put("MCARD_NO", b.no);
	}

	/** Records clientId as the account's push client; a client id belongs to one account at a time. */
	void setClient(Map<String, String> c, String clientId) {
		if (clientId == null || clientId.isEmpty()) return;
		for (Map<String, String> o : customers) if (clientId.equals(o.get("CLIENT"))) o.put("CLIENT", "");
		c.put("CLIENT", clientId);
	}

	String project(String p) { return p != null && projects.contains(p) ? p : projects.isEmpty() ? "" : projects.get(0); }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	/** Birthdays are kept the way the app reads them back: "yyyy/M/d H:mm:ss". */
	static String birthday(String v) {
		if (v == null) return "";
		String[] d = v.trim().split("[^0-9]+");
		if (d.length < 3 || d[0].isEmpty()) return v.trim();
		return Integer.parseInt(d[0]) + "/" + Integer.parseInt(d[1]) + "/" + Integer.parseInt(d[2]) + " 0:00:00";
	}

	String loginJson(Map<String, String> c) { return "[" + Json.pick(c, LOGIN_KEYS) + "]" + now(); }

	/** A new 6-digit code for mobile, or "3" when one of this kind was issued for it less than a minute ago. */
	String issue(String kind, String mobile) {
		long t = System.currentTimeMillis();
		for (Code c : codes) if (c.kind.equals(kind) && c.mobile.equals(mobile) && t - c.at < 60_000) return "3";
		Code c = new Code();
		c.kind = kind; c.mobile = mobile; c.at = t;
		c.code = String.format("%06d", random.nextInt(1_000_000));
		codes.add(c);
		lastSms.put(mobile, c.code);
		return c.code;
	}

	// ---------------------------------------------------------------- push
	void queue(String clientId, String payload) { queues.computeIfAbsent(clientId, k -> new ArrayList<>()).add(payload); }

	/** An operator or band message: to the account's push client, or kept until its next SelectPushOffLine_Bind. */
	synchronized void deliver(String account, String json) {
		Map<String, String> c = by("CUSTEMER_ACCOUNT", account);
		if (c != null && !c.get("CLIENT").isEmpty()) queue(c.get("CLIENT"), json);
		else offline.computeIfAbsent(account, k -> new ArrayList<>()).add(json);
	}

	synchronized String register() {
		String id = UUID.randomUUID().toString().replace("-", "");
		queues.put(id, new ArrayList<>());
		return id;
	}

	synchronized List<String> fetch(String clientId) {
		List<String> q = queues.get(clientId);
		if (q == null) return new ArrayList<>();
		List<String> out = new ArrayList<>(q);
		q.clear();
		return out;
	}

	// ---------------------------------------------------------------- SOAP operations
	/** Answers one operation from state; null for an operation this stand-in does not serve. */
	synchronized String call(String op, Map<String, String> p) {
		switch (op) {
		case "GetTicket": return UUID.randomUUID().toString();
		case "GetImgInfo": return Json.obj("ImgName", splashName, "ImgAddress", base + "/files/",
				"ImgUrl", base + "/files/" + splashName, "ImgTime", splashTime);
		case "CustomerSwConfig": return Json.obj("VersionCode", versionCode, "VersionName", versionName,
				"ApkUrl", base + "/apk/" + apkName);
		case "LoginByIDCode": return issue("login", p.get("mobile"));
		case "addForRegistration_410":
			return by("MOBILE", p.get("mobile")) != null ? "1" : issue("register", p.get("mobile"));
		case "addForFogetPwd_410":
			return by("MOBILE", p.get("mobile")) == null ? "1" : issue("password", p.get("mobile"));
		case "ModINFO_CAPTCHA_RECORD":
			for (Code c : codes) if (!c.used && c.code.equals(p.get("captcha"))) { c.used = true; return "0"; }
			return "2";
		case "registrationAccount_422": {
			if (by("MOBILE", p.get("mobile")) != null) return "6";
			Map<String, String> c = newCustomer();
			c.put("PN", "" + nextPn++);
			c.put("CUSTEMER_ACCOUNT", p.get("mobile"));
			c.put("MOBILE", p.get("mobile"));
			c.put("PROJECT_SN", project(p.get("projectsn")));
			customers.add(c);
			return "0";
		}
		case "registrationCustomer": {
			String acc = p.get("account"), mobile = p.get("mobile"), mail = p.get("email");
			// codes as RegisterActivity shows them: 3 account exists, 4 account format, 6 mobile registered, 7 e-mail used
			if (acc.isEmpty()) return "4";
			if (by("CUSTEMER_ACCOUNT", acc) != null) return "3";
			if (by("MOBILE", mobile) != null) return "6";
			if (by("E_MAIL", mail) != null) return "7";
			Map<String, String> c = newCustomer();
			c.put("PN", "" + nextPn++);
			c.put("CUSTEMER_ACCOUNT", acc);
			c.put("CUSTOMER_NAME", p.get("customerName"));
			c.put("PASSWORD", p.get("password"));
			c.put("MOBILE", mobile);
			c.put("E_MAIL", mail);
			c.put("PROJECT_SN", project(p.get("projectsn")));
			customers.add(c);
			// the band sold to this phone (found by GetMcardByMobile before) is bound to the new account
			for (Band b : bands.values())
				if (b.owner == null && b.soldTo.equals(mobile) && b.project.equals(c.get("PROJECT_SN"))) { bind(b, c); break; }
			return "0," + c.get("PN");
		}
		case "UserLoginByQR": {
			String id = p.get("mcardNoOrMobile");
			Map<String, String> c = by("MOBILE", id);
			if (c == null) c = by("MCARD_NO", id);
			if (c == null) return "0";
			setClient(c, p.get("ClientId"));
			return loginJson(c);
		}
		case "UserLoginByBindQR": {
			Band b = bands.get(p.get("bindNo"));
			if (b == null) return "-1";
			if (b.state.equals("disabled")) return "3";
			if (b.state.equals("locked")) return "5";
			if (b.owner == null) return "1";
			Map<String, String> c = cust("" + b.owner);
			setClient(c, p.get("clientId"));
			return loginJson(c);
		}
		case "CustomerLogin": {
			// the account field takes an account or a mobile (LoginAcitvity keeps what was typed as MOBILE, the reply's account as the account)
			Map<String, String> c = by("CUSTEMER_ACCOUNT", p.get("account"));
			if (c == null) c = by("MOBILE", p.get("account"));
			if (c == null || c.get("PASSWORD").isEmpty() || !c.get("PASSWORD").equals(p.get("password"))) return "0";
			setClient(c, p.get("ClientId"));
			return c.get("PN") + "," + c.get("CUSTEMER_ACCOUNT") + "," + c.get("PROJECT_SN") + "," + now();
		}
		case "GetMcardByMobile": {
			List<String> out = new ArrayList<>();
			for (Band b : bands.values())
				if (!b.soldTo.isEmpty() && b.soldTo.equals(p.get("mobile"))) out.add(Json.obj("MCARD_NO", b.no, "PROJECT_SN", b.project));
			return out.isEmpty() ? "2" : "[" + String.join(",", out) + "]";
		}
		case "findMobileByCustAccount_410": {
			Map<String, String> c = by("CUSTEMER_ACCOUNT", p.get("account"));
			return c == null ? "6" : c.get("CUSTEMER_ACCOUNT") + "," + c.get("MOBILE");
		}
		case "findQuestionByAcc_410": {
			Map<String, String> c = by("CUSTEMER_ACCOUNT", p.get("customerAccount"));
			if (c == null) return "6";
			if (c.get("QUESTION_1").isEmpty()) return "1";
			return Json.obj("QUESTION_1", c.get("QUESTION_1"), "ANSWER_1", c.get("ANSWER_1"));
		}
		case "AddSECRET_QUESTION1": case "ModSECRET_QUESTION1": {
			Map<String, String> j = Json.parse(p.get("strJson"));
			Map<String, String> c = cust(j.get("PN"));
			if (c == null) return "1";
			for (String k : new String[] {"QUESTION_1", "ANSWER_1", "QUESTION_2", "ANSWER_2"}) c.put(k, j.getOrDefault(k, ""));
			return "0";
		}
		case "UpdateCustomerAccount1": case "UpdateCustomerAccountByMobile": {
			Map<String, String> c = op.equals("UpdateCustomerAccount1") ? by("CUSTEMER_ACCOUNT", p.get("account")) : by("MOBILE", p.get("mobile"));
			if (c == null) return "9";
			c.put("PASSWORD", p.get("newPwd"));
			return "0";
		}
		case "IsOnline": {
			Map<String, String> c = by("CUSTEMER_ACCOUNT", p.get("account"));
			return c != null && !c.get("CLIENT").isEmpty() && c.get("CLIENT").equals(p.get("clintid")) ? "true" : "false";
		}
		case "getUserStatus": {
			Map<String, String> c = by("CUSTEMER_ACCOUNT", p.get("UserAccount"));
			return c != null && !c.get("CLIENT").isEmpty() ? "Online," + c.get("CLIENT") : "Offline";
		}
		case "OffLineMes":
			offline.computeIfAbsent(p.get("toAccount"), k -> new ArrayList<>()).add(p.get("msg"));
			return "0";
		case "SelectPushOffLine_Bind": {
			Map<String, String> c = by("CUSTEMER_ACCOUNT", p.get("UserAccount"));
			List<String> kept = offline.get(p.get("UserAccount"));
			if (c == null || c.get("CLIENT").isEmpty() || kept == null || kept.isEmpty()) return "1";
			queue(c.get("CLIENT"), "[" + String.join(",", kept) + "]");
			kept.clear();
			return "0";
		}
		case "GetUserInfo": {
			Map<String, String> c = cust(p.get("pn"));
			return c == null ? "0" : "[" + Json.pick(c, INFO_KEYS) + "]";
		}
		case "modCustByPn_410": case "modCustByPn_416": {
			Map<String, String> c = cust(p.get("pn"));
			if (c == null) return "1";
			String[][] map = op.endsWith("410")
					? new String[][] {{"idNumber", "ID_NUMBER"}, {"email", "E_MAIL"}, {"customerName", "CUSTOMER_NAME"}, {"sex", "SEX"},
						{"nationality", "NATIONALITY"}, {"birthday", "BIRTHDAY"}, {"height", "HEIGHT"}, {"weight", "WEIGHT"},
						{"waistline", "WAISTLINE"}, {"bloodType", "BLOOD_TYPE"}, {"address", "ADDRESS"}, {"phone", "PHONE"},
						{"cp1", "CP1"}, {"relation1", "RELATION_1"}, {"cptel1", "CPTEL1"}, {"cp2", "CP2"}, {"relation2", "RELATION_2"},
						{"cptel2", "CPTEL2"}}
					: new String[][] {{"idNumber", "ID_NUMBER"}, {"customerName", "CUSTOMER_NAME"}, {"sex", "SEX"},
						{"birthday", "BIRTHDAY"}, {"cptel1", "CPTEL1"}};
			for (String[] m : map) c.put(m[1], m[1].equals("BIRTHDAY") ? birthday(p.get(m[0])) : p.get(m[0]));
			return "0";
		}
		case "modEmailByPn_410": case "modMobileByPn_410": {
			boolean mail = op.startsWith("modEmail");
			String key = mail ? "E_MAIL" : "MOBILE", v = p.get(mail ? "email" : "mobile");
			Map<String, String> c = cust(p.get("pn")), other = by(key, v);
			if (c == null) return "1";
			if (other != null && other != c) return mail ? "3" : "2";
			c.put(key, v);
			return "0";
		}
		case "Img": {
			Map<String, String> c = cust(p.get("pn"));
			if (c == null) return "1";
			// unique: the app caches avatars by name alone (two customers may upload in the same millisecond)
			String name = "head" + UUID.randomUUID().toString().replace("-", "");
			heads.put(c.get("PN") + "/" + name + ".jpg", Base64.getMimeDecoder().decode(p.get("byteImg")));
			c.put("PICTURE_NAME", name);
			return name;
		}
		case "GetGoodFriendByPn": {
			List<String> out = new ArrayList<>();
			Map<String, String> c = cust(p.get("pn"));
			if (c != null) for (Rel r : rels) {
				if (r.pn != pn(c)) continue;
				Map<String, String> f = new LinkedHashMap<>(cust("" + r.follow));
				f.put("FOLLOW_PN", "" + r.follow);
				f.put("SN", "" + r.sn);
				f.put("FOLLOW_STATUS", "" + r.status);
				out.add(Json.pick(f, "FOLLOW_PN", "SN", "CUSTEMER_ACCOUNT", "CUSTOMER_NAME", "PICTURE_NAME", "MOBILE", "SEX", "ADDRESS", "FOLLOW_STATUS"));
			}
			return out.isEmpty() ? "0" : "[" + String.join(",", out) + "]";
		}
		case "SelectCustByMobileOrAcc": {
			List<String> out = new ArrayList<>();
			String q = p.get("queryStr");
			for (Map<String, String> c : customers)
				if (!q.isEmpty() && (q.equals(c.get("MOBILE")) || q.equals(c.get("CUSTEMER_ACCOUNT"))))
					out.add(Json.pick(c, "PN", "CUSTOMER_NAME", "CUSTEMER_ACCOUNT", "MOBILE", "PICTURE_NAME"));
			return out.isEmpty() ? "0" : "[" + String.join(",", out) + "]";
		}
		case "AddCustomerRelation410": {
			Map<String, String> a = cust(p.get("pn")), b = cust(p.get("followpn"));
			if (a == null || b == null) return "1";
			if (rel(pn(a), pn(b)) != null) return "2";
			befriend(pn(a), pn(b));
			return "0";
		}
		case "DelCustRelation410": {
			int a = Integer.parseInt(p.get("pn").trim()), b = Integer.parseInt(p.get("followPn").trim());
			rels.removeIf(r -> (r.pn == a && r.follow == b) || (r.pn == b && r.follow == a));
			return "0";
		}
		case "modFollowPermissionsBySn_411":
			for (Rel r : rels) if (("" + r.sn).equals(p.get("sn").trim())) { r.permissions = p.get("followPermissions"); return "0"; }
			return "1";
		case "SweepImei": {
			Band b = bands.get(p.get("ImeiOrMcard"));
			Map<String, String> c = cust(p.get("pn"));
			if (b == null || c == null) return "-1";
			if (b.owner == null) return "1";
			if (b.owner == pn(c)) return "10";
			if (rel(pn(c), b.owner) != null) return "3";
			befriend(pn(c), b.owner);
			return b.owner + "," + cust("" + b.owner).get("CUSTEMER_ACCOUNT");
		}
		case "LinkCustomerForBind": {
			Band b = bands.get(p.get("mcardNo"));
			Map<String, String> c = cust(p.get("pn"));
			if (b == null) return "1";
			if (c == null) return "9";
			if (b.state.equals("disabled")) return "8";
			if (b.state.equals("locked")) return "10";
			if (b.owner != null && b.owner != pn(c)) return "7";
			if (!b.project.equals(c.get("PROJECT_SN"))) return "6";
			if (b.owner != null) return "0";
			Band old = bands.get(c.get("MCARD_NO"));
			if (old != null) {
				if (!"1".equals(p.get("mark").trim())) return "11";
				old.owner = null;
			}
			bind(b, c);
			return "0";
		}
		case "SelectStateByBindNo": {
			Band b = bands.get(p.get("bindNo"));
			if (b == null) return "-1";
			if (b.state.equals("disabled")) return "3";
			if (b.state.equals("locked")) return "5";
			return b.owner == null ? "1" : "2";
		}
		case "InvitationCode":
			for (Band b : bands.values()) if (!b.family.isEmpty() && b.family.equals(p.get("InvitationCode"))) return b.no;
			return "-1";
		case "customerSchedule_Add411": {
			Map<String, String> j = Json.parse(p.get("strJson"));
			if (cust(j.get("PN")) == null) return "1";
			schedules.add(j);
			return "0";
		}
		default: return null;
		}
	}
}
