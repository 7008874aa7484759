/*
 * Stand-in for every server the mitigation app talks to, in one program (JDK only):
 *  - the app's service (Constants.SERIVCE_URL, https://portal.example/<accesscode>/micaservice.event,
 *    and the timecard's http://sync.example/demo/service.event): ?header=<XML>&body=..&footer=..;
 *  - the presigned upload target its upload replies point at (https://s3.example/s3/<id>?sig=..);
 *  - the identity API (https://identity.example) and the stardust API (https://api.example);
 *  - www.trackip.net/ip?json (the caller's address) and the geocoding service
 *    (maps.googleapis.com/maps/api/geocode/xml, from data/addresses.xml).
 * It checks the user, password, access code and licence key it holds (stubs/server/data/users.xml),
 * hands out reference data (data/reference.xml), stores what is uploaded under target/stub-data/
 * and answers loss searches and downloads from what it holds (seeded from data/losses/).
 *
 * Run from the project root: java stubs/server/StubServer.java [port] (443 by default; plain HTTP
 * on STUB_HTTP_PORT, 80 by default, for the timecard's http URL). It makes target/stub-server.p12
 * with keytool when missing or made for other names (SAN: every name in stubs/hosts, kept in
 * target/stub-server.san) and target/stub-trust.jks (changeit)
 * for -Djavax.net.ssl.trustStore; names resolve by -Djdk.net.hosts.file=stubs/hosts. When ready it
 * writes target/stub-server.pid and target/stub-server.ready; if the port is already served it
 * exits 0.
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class StubServer {
	static final Path ROOT = Paths.get("").toAbsolutePath();
	static final Path TARGET = ROOT.resolve("target"), STATE = TARGET.resolve("stub-data");
	static final Path DATA = ROOT.resolve("stubs/server/data");
	static final String PASS = "changeit";
	static final String S3_HOST = "s3.example";
	static final Pattern GUID = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

	static List<Element> users = new ArrayList<>();
	static Element reference;
	static byte[] signKey;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		if (listening(port)) {
			System.out.println("stub server: port " + port + " already served");
			return;
		}
		Files.createDirectories(STATE);
		makeKeystore();
		users = children(parse(Files.readAllBytes(DATA.resolve("users.xml"))).getDocumentElement(), "user");
		reference = parse(Files.readAllBytes(DATA.resolve("reference.xml"))).getDocumentElement();
		seedLosses();
		signKey = secret();

		SSLContext ssl = SSLContext.getInstance("TLS");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(TARGET.resolve("stub-server.p12"))) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		ssl.init(kmf.getKeyManagers(), null, null);
		ExecutorService pool = Executors.newFixedThreadPool(8);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", StubServer::handle);
		https.setExecutor(pool);
		https.start();
		int httpPort = Integer.parseInt(System.getenv().getOrDefault("STUB_HTTP_PORT", "80"));
		if (httpPort > 0 && !listening(httpPort)) {
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
				http.createContext("/", StubServer::handle);
				http.setExecutor(pool);
				http.start();
			} catch (IOException e) {
				System.out.println("stub server: no plain HTTP on " + httpPort + ": " + e);
			}
		}
		Files.writeString(TARGET.resolve("stub-server.pid"), ProcessHandle.current().pid() + "\n");
		Files.writeString(TARGET.resolve("stub-server.ready"), port + "\n");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				Files.deleteIfExists(TARGET.resolve("stub-server.ready"));
				Files.deleteIfExists(TARGET.resolve("stub-server.pid"));
			} catch (IOException ignored) {
			}
		}));
		System.out.println("stub server: listening on " + port);
	}

	static boolean listening(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- certificate

	/** The host names of stubs/hosts, which go into the certificate's SAN. */
	static List<String> hostNames() throws IOException {
		List<String> names = new ArrayList<>();
		for (String line : Files.readAllLines(ROOT.resolve("stubs/hosts"))) {
			String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < f.length; i++) names.add(f[i]);
		}
		return names;
	}

	static void makeKeystore() throws Exception {
		Path p12 = TARGET.resolve("stub-server.p12"), crt = TARGET.resolve("stub-server.crt"),
				trust = TARGET.resolve("stub-trust.jks"), names = TARGET.resolve("stub-server.san");
		StringBuilder san = new StringBuilder("SAN=");
		for (String h : hostNames()) san.append(san.length() > 4 ? "," : "").append("DNS:").append(h);
		// made again when stubs/hosts names other hosts than the certificate's SAN
		if (Files.exists(p12) && Files.exists(trust) && Files.exists(names) && Files.readString(names).equals(san.toString())) return;
		Files.deleteIfExists(p12);
		Files.deleteIfExists(trust);
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=portal.example, O=Stub", "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", p12.toString(), "-storepass", PASS, "-keypass", PASS);
		run(keytool, "-exportcert", "-rfc", "-alias", "stub", "-keystore", p12.toString(), "-storepass", PASS,
				"-file", crt.toString());
		run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", crt.toString(), "-storetype", "JKS",
				"-keystore", trust.toString(), "-storepass", PASS);
		Files.writeString(names, san.toString());
	}

	static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) throw new IOException(String.join(" ", cmd) + ": " + out);
	}

	/** The key that signs presigned upload URLs; kept in target/ so URLs outlive a restart. */
	static byte[] secret() throws IOException {
		Path p = STATE.resolve("sign.key");
		if (!Files.exists(p)) {
			byte[] b = new byte[32];
			new java.security.SecureRandom().nextBytes(b);
			Files.write(p, b);
		}
		return Files.readAllBytes(p);
	}

	static void seedLosses() throws IOException {
		Path dir = STATE.resolve("losses");
		if (Files.isDirectory(dir)) return;
		Files.createDirectories(dir);
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(DATA.resolve("losses"), "*.xml")) {
			for (Path p : ds) Files.copy(p, dir.resolve(p.getFileName()));
		}
	}

	// ---------------------------------------------------------------- dispatch

	static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getRawPath();
			byte[] in = ex.getRequestBody().readAllBytes();
			if (path.equals("/stub/ping")) reply(ex, 200, "text/plain", "stub-ok");
			else if (host.equals(S3_HOST)) objectStore(ex, path, in);
			else if (host.equals("www.trackip.net") && path.equals("/ip")) trackIp(ex);
			else if (host.equals("maps.googleapis.com") && path.startsWith("/maps/api/geocode/xml")) geocode(ex);
			else if (path.matches("(?i)/(Authentication|IdentityProvider)/.*")) identity(ex, path);
			else if (path.startsWith("/api/stardust/")) Stardust.handle(ex, path, in);
			else if (path.endsWith("service.event")) service(ex, path, in);
			else if (path.toLowerCase().endsWith(".event")) page(ex, path);
			else reply(ex, 404, "text/plain", "no such resource: " + path);
		} catch (Throwable t) {
			t.printStackTrace();
			reply(ex, 500, "text/plain", t.toString());
		} finally {
			ex.close();
		}
	}

	static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		reply(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	/** The web pages the app opens in WebViews (forgot password, report, work-order tab, MFA). */
	static void page(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String params = query2(ex.getRequestURI().getRawQuery()).getOrDefault("params", "");
		reply(ex, 200, "text/html", "<html><body><h3>" + xml(name) + "</h3><p>Stub page of " + xml(path)
				+ (params.isEmpty() ? "" : " for " + xml(params)) + "</p></body></html>");
	}

	// ---------------------------------------------------------------- trackip.net and geocoding

	/** www.trackip.net/ip?json: the caller's address. */
	static void trackIp(HttpExchange ex) throws IOException {
		reply(ex, 200, "application/json", "{\"IP\":" + json(ex.getRemoteAddress().getAddress().getHostAddress()) + "}");
	}

	static List<String> words(String s) {
		List<String> w = new ArrayList<>();
		for (String x : s.toLowerCase().split("[^a-z0-9]+")) if (!x.isEmpty()) w.add(x);
		return w;
	}

	/** The geocoding service's XML: the coordinates of the address asked for, from data/addresses.xml. */
	static void geocode(HttpExchange ex) throws Exception {
		List<String> asked = words(query2(ex.getRequestURI().getRawQuery()).getOrDefault("address", ""));
		asked.removeIf("null"::equals); // a part the caller has no value for (MyLoss prints an empty city as "null")
		StringBuilder sb = new StringBuilder();
		for (Element a : children(parse(Files.readAllBytes(DATA.resolve("addresses.xml"))).getDocumentElement(), "address")) {
			List<String> street = words(a.getAttribute("street"));
			List<String> all = words(a.getAttribute("street") + " " + a.getAttribute("city") + " " + a.getAttribute("state") + " "
					+ a.getAttribute("zip") + " " + a.getAttribute("country"));
			if (asked.size() < street.size() || !asked.subList(0, street.size()).equals(street) || !all.containsAll(asked)) continue;
			sb.append("<result><type>street_address</type><formatted_address>").append(xml(a.getAttribute("street") + ", "
					+ a.getAttribute("city") + ", " + a.getAttribute("state") + " " + a.getAttribute("zip") + ", " + a.getAttribute("country")))
					.append("</formatted_address><geometry><location><lat>").append(xml(a.getAttribute("lat"))).append("</lat><lng>")
					.append(xml(a.getAttribute("lng"))).append("</lng></location><location_type>ROOFTOP</location_type></geometry></result>");
		}
		reply(ex, 200, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse><status>"
				+ (sb.length() > 0 ? "OK" : "ZERO_RESULTS") + "</status>" + sb + "</GeocodeResponse>");
	}

	// ---------------------------------------------------------------- the app's service

	/** One call to the app's service: its query fields, decoded, and the header's elements. */
	static class Call {
		String code, sn = "", body = "", footer = "", raw = "";
		byte[] payload = new byte[0];
		Map<String, String> h = new HashMap<>();
		Element user;
	}

	static void service(HttpExchange ex, String path, byte[] in) throws Exception {
		Call c = new Call();
		String[] seg = path.split("/");
		c.code = seg.length > 2 ? urlDecode(seg[1]) : "";
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		c.payload = in;
		String text = new String(in, StandardCharsets.UTF_8);
		if (text.startsWith("%3C") || text.startsWith("%3c")) text = urlDecode(text);
		c.raw = text;
		c.body = q.getOrDefault("body", "");
		c.footer = q.getOrDefault("footer", "");
		Matcher m = Pattern.compile("<([A-Za-z_][\\w.-]*)>([^<]*)</\\1>", Pattern.CASE_INSENSITIVE)
				.matcher(q.getOrDefault("header", ""));
		while (m.find()) c.h.putIfAbsent(m.group(1).toLowerCase(), unxml(m.group(2)).trim());
		c.sn = c.h.getOrDefault("sn", "");
		String denied = authenticate(c);
		if (denied == null && c.sn.equalsIgnoreCase("GETDOCUMENTS")) {
			log(c, "(zip)");
			reply(ex, 200, "application/zip", documents(c));
			return;
		}
		String out = denied != null ? fail(denied) : answer(c);
		log(c, out);
		reply(ex, 200, "text/xml; charset=utf-8", out);
	}

	static void log(Call c, String out) {
		System.out.println(new Date() + " " + c.sn + " user=" + c.h.get("un") + " -> "
				+ (out.length() > 120 ? out.substring(0, 120) + "..." : out));
	}

	/** Splits the raw query at its known fields, so a raw '&' inside the header stays in it. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		Matcher m = Pattern.compile("(?:^|&)(header|body|footer|null)=").matcher(raw);
		List<int[]> at = new ArrayList<>();
		List<String> names = new ArrayList<>();
		while (m.find()) {
			at.add(new int[] { m.start(), m.end() });
			names.add(m.group(1));
		}
		for (int i = 0; i < at.size(); i++) {
			int end = i + 1 < at.size() ? at.get(i + 1)[0] : raw.length();
			String v = raw.substring(at.get(i)[1], end);
			// A request that ends "&body=..&" leaves the last field's separator behind.
			if (v.endsWith("&")) v = v.substring(0, v.length() - 1);
			q.put(names.get(i), urlDecode(v.replace('+', ' ')));
		}
		return q;
	}

	/** Returns why the caller is refused, or null. The user is found by name or id; the path's access code must be the user's. */
	static String authenticate(Call c) {
		String un = c.h.getOrDefault("un", c.h.getOrDefault("username", c.h.getOrDefault("userid", "")));
		String pwd = c.h.getOrDefault("pwd", c.h.getOrDefault("password", ""));
		for (Element u : users)
			if (un.equalsIgnoreCase(u.getAttribute("name")) || un.equals(u.getAttribute("USER_ID"))) c.user = u;
		if (c.user == null || !passwordMatches(pwd, c.user.getAttribute("password")))
			return "Invalid user id or password.";
		if (!c.code.equalsIgnoreCase(c.user.getAttribute("accessCode"))) return "Invalid access code.";
		// Login always carries the licence key; other headers that carry one (LIC) are checked too.
		// The timecard's and asset tracking's headers have none.
		String lic = licence(c.h);
		if ((lic != null || c.sn.equalsIgnoreCase("VALIDSCOPEUSER")) && !c.user.getAttribute("licence").equals(lic))
			return "Invalid licence key.";
		return null;
	}

	static String licence(Map<String, String> h) {
		for (Map.Entry<String, String> e : h.entrySet())
			if (e.getKey().matches("lk|lic.*|licen[cs]e.*|.*lickey")) return e.getValue().isEmpty() ? null : e.getValue();
		return null;
	}

	/** The header's password, after one URL-decoding and XML unescaping, is the password as typed. */
	static boolean passwordMatches(String sent, String stored) {
		return sent.equals(stored);
	}

	static String ok(String content) {
		return "<Response><Status>true</Status><Message>Success</Message>" + content + "</Response>";
	}

	static String fail(String msg) {
		return "<Response><Status>false</Status><Message>" + xml(msg) + "</Message></Response>";
	}

	static String answer(Call c) throws Exception {
		String sn = c.sn.toUpperCase();
		switch (sn) {
		case "VALIDSCOPEUSER":
			return ok(userXml(c.user, true));
		case "GETFRANCHISEINFO":
			return ok(franchiseXml(c.user));
		case "GETMTGUSERINFO":
			// The profile's user fields inside <UserData>, which the Downloads tab's Update Profile unwraps
			// (the login's VALIDSCOPEUSER answer stays unwrapped), then the user's UserData row, read last.
			return ok("<UserData>" + userXml(c.user, true) + "</UserData>" + userData(c.user) + rows(service(c.sn), c));
		case "ISVALWOUSR":
			return ok("<pac>" + xml(c.user.getAttribute("PRI_ACCT_CD")) + "</pac><id>" + xml(c.user.getAttribute("USER_ID"))
					+ "</id><fcd>" + xml(c.user.getAttribute("FRANID")) + "</fcd><fn>" + xml(c.user.getAttribute("FIRST_NAME"))
					+ "</fn><ln>" + xml(c.user.getAttribute("LAST_NAME")) + "</ln>");
		case "GETMEMBERS":
			return ok(rows(service(c.sn), c) + "<ServerDate>" + new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date())
					+ "</ServerDate>");
		case "SEARCHCLAIMS":
			return ok(searchLosses(c));
		case "GETLOSS":
			return ok(timecardLosses(c));
		case "MITIGATIONLOSSES":
			return downloadLoss(c);
		case "ASSIGNEDLOSSES":
			return ok(assignedLosses(c));
		case "UPLOADPROJECTDATA":
		case "UPMTGDATA":
		case "UPMTGDATA_V2":
		case "UPDATA":
			return uploadLoss(c);
		case "UPIMAGES":
			return storeImage(c);
		case "CLOUDUPLOADRESPONSE":
			return cloudUploadResponse(c);
		case "GETCLOUDPICTURE":
			return cloudPictures(c);
		case "DLDFPIMG":
			return floorPlanImage(c);
		case "DOWNLOADLOSSUPDATEVERSION":
			return ok(lossVersions(c));
		case "UPLOADPROJECTITEM":
			return storeActionItems(c);
		case "DOWNLOADPROJECTITEM":
			return ok(actionItems(c));
		case "GETWOS":
			return ok(workOrders(c));
		case "AT_UPLOADTRACKS":
			return storeTracks(c);
		case "AT_GETCONTENTDETAIL":
			return ok(contentDetails(c));
		case "AT_SEARCHEQUIPMENTS":
			return ok(search(service(c.sn), c));
		case "MOVE_THIRDPARTY_EQUIPMENT":
			return moveThirdParty(c);
		case "GET_THIRDPARTY_EQUIPMENT_LIST":
		case "GET_THIRDPARTY_EQUIPMENT_LIST_BY_SITEID":
			return ok(thirdParty(c));
		case "EMAILWORKAUTHORIZATION":
			return mail(c);
		case "UPWORKAUTHSIGNINFO":
		case "UPLOADDATESTOXACT":
		case "PROASSISTEVENTFLOWSTATE":
		case "PROASSISTGEOPOSITION":
		case "TCACTS":
		case "DISPATCH":
			workOrderActivity(c);
			return record(c);
		case "GETREQUESTINFO":
			record(c);
			return requestInfo(c);
		case "FLYWO":
		case "TASKSTAT":
		case "NOTIFYDISPATCHED":
		case "UPDEFAULTLOSSJOB":
			return record(c);
		case "UPLOADDBFILE":
			return storeDbZip(c);
		case "GPS":
			if (!c.body.contains("<lat>0</lat>") && c.body.contains("<lat>")) record(c);
			return ok(rows(gpsPolicy(), c));
		default:
			Element s = service(c.sn);
			if (s == null) return fail("Unknown service " + c.sn);
			return ok(rows(s, c));
		}
	}

	// ---------------------------------------------------------------- login

	/** VALIDSCOPEUSER / GETMTGUSERINFO: the user's fields, permission tokens, app and API config. */
	static String userXml(Element u, boolean config) {
		StringBuilder sb = new StringBuilder();
		NamedNodeMap a = u.getAttributes();
		for (int i = 0; i < a.getLength(); i++) {
			String n = a.item(i).getNodeName();
			if (!n.equals(n.toUpperCase()) && !n.equals("IsMFARequired") && !n.equals("MaxVideoLimit")) continue;
			sb.append('<').append(n).append('>').append(xml(a.item(i).getNodeValue())).append("</").append(n).append('>');
		}
		// PermissionUtils reads each inner Tokens' first attribute as the value, the second as the key.
		sb.append("<Tokens>");
		for (Element p : children(u, "permission"))
			sb.append("<Tokens Grant=\"1\" Token=\"").append(xml(p.getTextContent().trim())).append("\"/>");
		sb.append("</Tokens>");
		Element login = children(reference, "login").get(0);
		for (Element ac : children(login, "appconfig"))
			sb.append("<AppConfig><KEY>").append(xml(ac.getAttribute("KEY"))).append("</KEY><VALUE>")
					.append(xml(ac.getAttribute("VALUE"))).append("</VALUE><LEVEL>").append(xml(ac.getAttribute("LEVEL")))
					.append("</LEVEL></AppConfig>");
		for (Element api : children(login, "apiconfig"))
			sb.append(asAttributes(api, "ApiConfig"));
		return sb.toString();
	}

	/** GETFRANCHISEINFO, read by ParsingUtil as SAX handler: UserData and APPCONFIG attributes. */
	static String franchiseXml(Element u) {
		StringBuilder sb = new StringBuilder(userData(u));
		for (Element ac : children(children(reference, "login").get(0), "appconfig"))
			sb.append(asAttributes(ac, "APPCONFIG"));
		return sb.toString();
	}

	/** The user's UserData row and a UserConfigurations row for each of the user's config elements in users.xml. */
	static String userData(Element u) {
		StringBuilder sb = new StringBuilder("<UserData");
		for (String n : new String[] { "FRANID", "PRI_ACCT_CD", "FIRST_NAME", "LAST_NAME", "ADDRESS", "CITY", "COUNTRY",
				"PHONE_N", "EMAIL_ID", "FRAN_LIST", "MaxVideoLimit" })
			sb.append(' ').append(n).append("=\"").append(xml(u.getAttribute(n))).append('"');
		sb.append("/>");
		for (Element cf : children(u, "config"))
			sb.append("<UserConfigurations USER_ID=\"").append(xml(u.getAttribute("USER_ID"))).append("\" TYPE=\"")
					.append(xml(cf.getAttribute("TYPE"))).append("\" CONFIG_VALUE=\"").append(xml(cf.getAttribute("VALUE"))).append("\"/>");
		return sb.toString();
	}

	// ---------------------------------------------------------------- reference data

	static Element service(String name) {
		for (Element s : children(reference, "service"))
			if (s.getAttribute("name").equalsIgnoreCase(name)) return s;
		return null;
	}

	/** The service's rows for the caller's franchise and primary account, in the service's format. */
	static String rows(Element s, Call c) {
		if (s == null) return "";
		String fran = c.user.getAttribute("FRANID"), filter = s.getAttribute("filter");
		Map<String, List<Element>> byTable = new LinkedHashMap<>();
		for (Element r : children(s, null)) {
			if (r.hasAttribute("FRANID") && !r.getAttribute("FRANID").equals(fran)) continue;
			if (r.hasAttribute("PRI_ACCT_CD") && !r.getAttribute("PRI_ACCT_CD").equals(c.user.getAttribute("PRI_ACCT_CD"))) continue;
			if (!filter.isEmpty() && !r.getAttribute(filter).equals(c.body.trim())) continue;
			byTable.computeIfAbsent(r.getTagName(), k -> new ArrayList<>()).add(r);
		}
		return render(byTable, s.getAttribute("format"), "same".equals(s.getAttribute("wrap")));
	}

	static String render(Map<String, List<Element>> byTable, String format, boolean wrap) {
		StringBuilder sb = new StringBuilder();
		if (format.equals("json")) {
			sb.append("<Data>[");
			int t = 0;
			for (Map.Entry<String, List<Element>> e : byTable.entrySet()) {
				sb.append(t++ > 0 ? "," : "").append("{").append(json(e.getKey())).append(":[");
				int i = 0;
				for (Element r : e.getValue()) {
					sb.append(i++ > 0 ? "," : "").append("{");
					NamedNodeMap a = r.getAttributes();
					for (int k = 0; k < a.getLength(); k++)
						sb.append(k > 0 ? "," : "").append(json(a.item(k).getNodeName())).append(":")
								.append(json(a.item(k).getNodeValue()));
					sb.append("}");
				}
				sb.append("]}");
			}
			return sb.append("]</Data>").toString();
		}
		for (Map.Entry<String, List<Element>> e : byTable.entrySet()) {
			if (wrap) sb.append('<').append(e.getKey()).append('>');
			for (Element r : e.getValue())
				sb.append(format.equals("elements") ? asElements(r, r.getTagName()) : asAttributes(r, r.getTagName()));
			if (wrap) sb.append("</").append(e.getKey()).append('>');
		}
		return sb.toString();
	}

	/**
	 * AT_SEARCHEQUIPMENTS: the service's rows, and a row for each asset the stored tracks hold that
	 * they lack, each at the holder its latest stored track names (LOCATION), matching the body's
	 * parameters: code (the category CODE, "" for all; a tracked asset's category is not known, so
	 * any code finds it), name and serial (parts of NAME and SERIAL); an empty parameter matches all.
	 */
	static String search(Element s, Call c) throws Exception {
		Map<String, List<Element>> byTable = new LinkedHashMap<>();
		Map<String, String> p = criteria(c.body);
		Map<String, Map<String, String>> tracked = trackedAssets();
		List<Element> rows = children(s, null);
		Set<String> seeded = new HashSet<>();
		for (Element r : rows) seeded.add(r.getAttribute("SERIAL"));
		for (Map<String, String> t : tracked.values()) {
			if (seeded.contains(t.get("barcode"))) continue;
			Element r = s.getOwnerDocument().createElement("AT_SEARCHEQUIP");
			r.setAttribute("SERIAL", t.get("barcode"));
			r.setAttribute("NAME", t.getOrDefault("name", ""));
			rows.add(r);
		}
		for (Element r : rows) {
			if (r.hasAttribute("FRANID") && !r.getAttribute("FRANID").equals(c.user.getAttribute("FRANID"))) continue;
			if (p.containsKey("code") && r.hasAttribute("CODE") && !r.getAttribute("CODE").equalsIgnoreCase(p.get("code"))) continue;
			if (p.containsKey("name") && !r.getAttribute("NAME").toLowerCase().contains(p.get("name").toLowerCase())) continue;
			if (p.containsKey("serial") && !r.getAttribute("SERIAL").toLowerCase().contains(p.get("serial").toLowerCase())) continue;
			Map<String, String> t = tracked.get(r.getAttribute("SERIAL"));
			if (t != null) (r = (Element) r.cloneNode(false)).setAttribute("LOCATION", t.getOrDefault("ref_barcode", ""));
			byTable.computeIfAbsent(r.getTagName(), k -> new ArrayList<>()).add(r);
		}
		return render(byTable, s.getAttribute("format"), false);
	}

	/** The latest stored track of each asset, by barcode (a track's fields keyed in lower case). */
	static Map<String, Map<String, String>> trackedAssets() throws Exception {
		Map<String, Map<String, String>> latest = new LinkedHashMap<>();
		Path dir = STATE.resolve("contentdetail");
		if (!Files.isDirectory(dir)) return latest;
		List<Path> files = new ArrayList<>();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
			ds.forEach(files::add);
		}
		files.sort(Comparator.comparing((Path f) -> f.toFile().lastModified()).thenComparing(Path::toString));
		for (Path f : files) {
			Map<String, String> t = fields(parse(Files.readAllBytes(f)).getDocumentElement());
			if (!t.getOrDefault("barcode", "").isEmpty()) latest.put(t.get("barcode"), t);
		}
		return latest;
	}

	/** Where each third-party item is: "<SiteType>|<SiteUniqueId>" by EquipmentUniqueId, seeded from the service's current locations. */
	static synchronized Properties thirdPartyLocations() throws IOException {
		Properties p = new Properties();
		Path f = STATE.resolve("thirdparty-locations.properties");
		if (Files.exists(f)) try (Reader r = Files.newBufferedReader(f)) {
			p.load(r);
		}
		else for (Element r : children(service("GET_THIRDPARTY_EQUIPMENT_LIST_BY_SITEID"), "ThirdPartyEquipmentCurrentLocations"))
			p.setProperty(r.getAttribute("EquipmentUniqueId"), r.getAttribute("SiteType") + "|" + r.getAttribute("SiteUniqueId"));
		return p;
	}

	/** MOVE_THIRDPARTY_EQUIPMENT: the posted move (JSON) puts the item at its site; the move is kept in the log too. */
	static String moveThirdParty(Call c) throws Exception {
		Object o = Json.parse(c.raw);
		Map<?, ?> m = o instanceof Map ? (Map<?, ?>) o : Map.of();
		String id = String.valueOf(m.get("equipmentUniqueId")), site = String.valueOf(m.get("siteId")), type = String.valueOf(m.get("siteType"));
		synchronized (StubServer.class) {
			Properties p = thirdPartyLocations();
			if (!p.containsKey(id) || m.get("siteId") == null || m.get("siteType") == null) return fail("Unknown equipment or site.");
			p.setProperty(id, type + "|" + site);
			try (Writer w = Files.newBufferedWriter(STATE.resolve("thirdparty-locations.properties"))) {
				p.store(w, "equipment unique id = site type|site unique id");
			}
		}
		return record(c);
	}

	/**
	 * GET_THIRDPARTY_EQUIPMENT_LIST (every item of the franchise) and ..._BY_SITEID (the items at a
	 * warehouse and those at a site the posted JSON asks for, [{siteId, siteType}]; a job's site is
	 * asked by its LinkedJobId, a move names it by the loss's LossLinkedJobs Id): the sites, the items
	 * and each item's current location as held.
	 */
	static String thirdParty(Call c) throws Exception {
		Element s = service(c.sn);
		Properties at = thirdPartyLocations();
		boolean bySite = c.sn.equalsIgnoreCase("GET_THIRDPARTY_EQUIPMENT_LIST_BY_SITEID");
		Set<String> asked = new HashSet<>();
		Object o = Json.parse(c.raw);
		if (o instanceof List) for (Object x : (List<?>) o)
			if (x instanceof Map) asked.add(((Map<?, ?>) x).get("siteType") + "|" + ((Map<?, ?>) x).get("siteId"));
		Map<String, String> jobOfLink = new HashMap<>();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(lossDir(), "*.xml")) {
			for (Path f : ds)
				for (Element j : children(parse(Files.readAllBytes(f)).getDocumentElement(), "LossLinkedJobs"))
					jobOfLink.put(j.getAttribute("Id"), j.getAttribute("LinkedJobId"));
		}
		Map<String, List<Element>> byTable = new LinkedHashMap<>();
		Set<String> listed = new HashSet<>();
		for (Element r : children(s, null)) {
			if (r.hasAttribute("FRANID") && !r.getAttribute("FRANID").equals(c.user.getAttribute("FRANID"))) continue;
			String id = r.getAttribute("EquipmentUniqueId");
			if (r.getTagName().equals("ThirdPartyEquipment")) {
				String[] loc = at.getProperty(id, "|").split("\\|", 2);
				if (bySite && !loc[0].equalsIgnoreCase("WAREHOUSE") && !asked.contains(loc[0] + "|" + jobOfLink.getOrDefault(loc[1], loc[1]))) continue;
				listed.add(id);
			} else if (r.getTagName().equals("ThirdPartyEquipmentCurrentLocations")) {
				if (!listed.contains(id) || !at.containsKey(id)) continue;
				String[] loc = at.getProperty(id).split("\\|", 2);
				r = (Element) r.cloneNode(false);
				r.setAttribute("SiteType", loc[0]);
				r.setAttribute("SiteUniqueId", loc[1]);
				r.setAttribute("Status", loc[0].equalsIgnoreCase("WAREHOUSE") ? "AVAILABLE" : "DEPLOYED");
			}
			byTable.computeIfAbsent(r.getTagName(), k -> new ArrayList<>()).add(r);
		}
		return render(byTable, s.getAttribute("format"), false);
	}

	// ---------------------------------------------------------------- losses

	static Path lossDir() {
		return STATE.resolve("losses");
	}

	/** The stored losses, each as its Loss element's fields (attributes or leaf children). */
	static List<Map<String, String>> storedLosses() throws Exception {
		List<Map<String, String>> list = new ArrayList<>();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(lossDir(), "*.xml")) {
			for (Path p : ds) {
				Element loss = lossElement(parse(Files.readAllBytes(p)));
				if (loss != null) list.add(fields(loss));
			}
		}
		list.sort(Comparator.comparing(m -> m.getOrDefault("loss_nm", "")));
		return list;
	}

	static Element lossElement(Document d) {
		NodeList all = d.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
			if (((Element) all.item(i)).getTagName().equalsIgnoreCase("Loss")) return (Element) all.item(i);
		return null;
	}

	/** Fields of an element keyed in lower case: its attributes and its leaf child elements. */
	static Map<String, String> fields(Element e) {
		Map<String, String> m = new LinkedHashMap<>();
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++) m.put(a.item(i).getNodeName().toLowerCase(), a.item(i).getNodeValue());
		for (Element ch : children(e, null))
			if (children(ch, null).isEmpty()) m.putIfAbsent(ch.getTagName().toLowerCase(), ch.getTextContent().trim());
		return m;
	}

	/** The search criteria the app sends in the body (an XML of claim, loss, owner, franchise). */
	static Map<String, String> criteria(String body) {
		Map<String, String> m = new HashMap<>();
		Matcher x = Pattern.compile("<([A-Za-z_][\\w.-]*)>([^<]*)</\\1>", Pattern.CASE_INSENSITIVE).matcher(body);
		while (x.find()) if (!x.group(2).trim().isEmpty()) m.put(x.group(1).toLowerCase(), unxml(x.group(2)).trim());
		return m;
	}

	/** Which loss field a criterion names. */
	static String lossField(String criterion) {
		String k = criterion.toLowerCase();
		if (k.contains("claim")) return "loss_claim_nb";
		if (k.equals("lossid")) return "guid_tx|loss_id_nb";
		if (k.contains("guid") || k.equals("id")) return "guid_tx";
		if (k.contains("owner") || k.contains("contact") || k.equals("onm")) return "contact_nm";
		if (k.contains("fran")) return "franid";
		if (k.contains("add")) return "address_tx";
		if (k.contains("ph")) return "phone_nb";
		if (k.equals("lossnb")) return "loss_id_nb|loss_nm";
		if (k.contains("loss") || k.equals("lnm")) return "loss_nm";
		return null;
	}

	/**
	 * Losses of the caller's franchise matching every criterion, any case: equal when MATCH is
	 * EXACT, else contained.
	 */
	static List<Map<String, String>> matching(Call c, Map<String, String> crit) throws Exception {
		List<Map<String, String>> out = new ArrayList<>();
		String fran = c.user.getAttribute("FRANID");
		boolean exact = "EXACT".equalsIgnoreCase(crit.get("match"));
		for (Map<String, String> l : storedLosses()) {
			if (!fran.equalsIgnoreCase(l.getOrDefault("franid", fran))) continue;
			boolean all = true;
			for (Map.Entry<String, String> e : crit.entrySet()) {
				String f = lossField(e.getKey());
				if (f == null) continue;
				boolean any = false;
				for (String g : f.split("\\|")) {
					String v = l.getOrDefault(g, "").toLowerCase(), want = e.getValue().toLowerCase();
					any |= exact ? v.equals(want) : v.contains(want);
				}
				if (!any) all = false;
			}
			if (all) out.add(l);
		}
		return out;
	}

	/** SEARCHCLAIMS: Table1 rows as ParsingUtil.parseLossInfo reads them. */
	static String searchLosses(Call c) throws Exception {
		Map<String, String> crit = criteria(c.body);
		if (crit.isEmpty() && !c.body.isBlank()) crit.put("loss", c.body.trim());
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> l : matching(c, crit)) {
			sb.append("<Table1>");
			String[][] map = { { "Id", "guid_tx" }, { "Loss_Id_Nb", "loss_id_nb" }, { "Loss_Nm", "loss_nm" },
					{ "Cause", "loss_cause" }, { "Contact_Nm", "contact_nm" }, { "LossDate", "loss_dt" },
					{ "ReceivedDate", "loss_dt" }, { "FranId", "franid" }, { "Address", "address_tx" },
					{ "Address_Zip_Cd", "address_zip_cd" }, { "Claim", "loss_claim_nb" },
					{ "ASSIGNMENTTYPE", "assignmenttype" }, { "TypeOfLoss", "loss_cause" } };
			for (String[] f : map)
				sb.append('<').append(f[0]).append('>').append(xml(l.getOrDefault(f[1], ""))).append("</").append(f[0]).append('>');
			sb.append("</Table1>");
		}
		return sb.toString();
	}

	/** The timecard's GETLOSS: body <INFO><lnm><onm><add><ph>, reply <losses> rows. */
	static String timecardLosses(Call c) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> l : matching(c, criteria(c.body))) {
			sb.append("<losses>");
			for (String f : new String[] { "LOSS_ID_NB", "LOSS_NM", "CONTACT_NM", "ADDRESS_TX", "ADDRESS_CITY_NM",
					"ADDRESS_STATE_NM", "ADDRESS_ZIP_CD", "PHONE_NB", "LOSS_CAUSE", "LOSS_DT", "LOSS_CLAIM_NB", "FRANID",
					"PRI_ACCT_CD" })
				sb.append('<').append(f).append('>').append(xml(l.getOrDefault(f.toLowerCase(), ""))).append("</").append(f).append('>');
			sb.append("</losses>");
		}
		return sb.toString();
	}

	static Path lossFile(String guid) {
		return lossDir().resolve(guid.toLowerCase() + ".xml");
	}

	/** The stored XML of a loss, on one line and without its XML declaration. */
	static String lossXml(String guid) throws IOException {
		Path p = lossFile(guid);
		return Files.exists(p) ? Files.readString(p).replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").replaceAll("\\s*\n\\s*", " ").trim() : null;
	}

	/** A held loss as the loss answers give it: each Contact's reference type under the name the app's download reads. */
	static String answered(String x) {
		return x.replaceAll("(?i)(<Contact\\s[^>]*)\\bCONTACT_REF_TYPE=", "$1Contact_Ref_Type=");
	}

	/** MITIGATIONLOSSES: the whole stored loss the body names (by its GUID). */
	static String downloadLoss(Call c) throws Exception {
		Matcher m = GUID.matcher(c.body);
		String guid = m.find() ? m.group() : null;
		if (guid == null) {
			List<Map<String, String>> l = matching(c, criteria(c.body));
			if (l.size() == 1) guid = l.get(0).get("guid_tx");
		}
		String x = guid == null ? null : lossXml(guid);
		if (x == null) return fail("Loss not found.");
		Map<String, String> l = fields(lossElement(parse(x.getBytes(StandardCharsets.UTF_8))));
		if (!c.user.getAttribute("FRANID").equalsIgnoreCase(l.getOrDefault("franid", c.user.getAttribute("FRANID"))))
			return fail("Loss not found.");
		return ok(answered(x));
	}

	/**
	 * GETREQUESTINFO (a workflow web tab of the loss workspace): the address of the stub page of the loss
	 * the body names and the tab the footer names, when the held loss has that WORKFLOW_TAB.
	 */
	static String requestInfo(Call c) throws Exception {
		String loss = c.body.trim(), tab = c.footer.trim(), x = GUID.matcher(loss).matches() ? lossXml(loss) : null;
		if (x == null) return fail("Loss not found.");
		Element held = parse(x.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
		for (Element t : children(held, "WORKFLOW_TAB"))
			if (t.getAttribute("TAB_CODE").equals(tab) && t.getAttribute("PROJECT_ID").equalsIgnoreCase(loss))
				return "<Response><Status>true</Status><Message>" + xml("https://portal.example/" + c.code + "/workflowtab.event?params="
						+ URLEncoder.encode(loss + "|" + tab, "UTF-8")) + "</Message></Response>";
		return fail("No tab " + tab + " for this loss.");
	}

	/** ASSIGNEDLOSSES: the caller's losses, whole, and the time of this download as ReturnMessage. */
	static String assignedLosses(Call c) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> l : storedLosses())
			if (c.user.getAttribute("USER_ID").equals(l.get("user_id_nb"))) sb.append(answered(lossXml(l.get("guid_tx"))));
		String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
		return sb + "<ReturnMessage><Message>" + now + "</Message></ReturnMessage>";
	}

	/**
	 * UPLOADPROJECTDATA and the other loss uploads: stores the loss XML (its version one higher than
	 * the one held) and returns a presigned URL for each picture it lists.
	 */
	static String uploadLoss(Call c) throws Exception {
		if (c.raw.isBlank()) return fail("Empty upload.");
		Document d = parse(c.raw.getBytes(StandardCharsets.UTF_8));
		Element loss = lossElement(d);
		if (loss == null) return uploadPictures(c, d);
		Map<String, String> f = fields(loss);
		String guid = f.get("guid_tx");
		if (guid == null || guid.isEmpty()) return fail("The Loss has no GUID_TX.");
		int version = 0;
		String old = lossXml(guid);
		Document held = d;
		if (old != null) {
			held = parse(old.getBytes(StandardCharsets.UTF_8));
			Map<String, String> of = fields(lossElement(held));
			if (!c.user.getAttribute("FRANID").equalsIgnoreCase(of.getOrDefault("franid", c.user.getAttribute("FRANID"))))
				return fail("The loss belongs to another franchise.");
			version = toInt(of.get("version_id_nb"));
			merge(held, d);
		}
		loss = lossElement(held);
		version = Math.max(version, toInt(f.get("version_id_nb"))) + 1;
		setField(loss, "VERSION_ID_NB", String.valueOf(version));
		if (f.get("franid") == null) setField(loss, "FRANID", c.user.getAttribute("FRANID"));
		if (f.get("user_id_nb") == null) setField(loss, "USER_ID_NB", c.user.getAttribute("USER_ID"));
		Files.writeString(lossFile(guid), serialize(held));
		StringBuilder sb = new StringBuilder("<VERSION_ID_NB>" + version + "</VERSION_ID_NB>");
		Properties owners = owners();
		presignPictures(sb, d, guid, owners);
		saveOwners(owners);
		return ok(sb.toString());
	}

	static boolean isPicture(Element e) {
		return e.getTagName().equalsIgnoreCase("CameraImage") || e.getTagName().equalsIgnoreCase("LOSSPIC");
	}

	/** Records each picture row of the upload as the loss's and appends a presigned URL for each one not yet stored. */
	static void presignPictures(StringBuilder sb, Document d, String guid, Properties owners) throws Exception {
		NodeList all = d.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (!isPicture(e)) continue;
			Map<String, String> pf = fields(e);
			String id = pf.getOrDefault("guid_tx", pf.getOrDefault("guid", pf.get("id")));
			if (id == null || id.isEmpty()) continue;
			owners.setProperty(id.toLowerCase(), guid.toLowerCase());
			if (Files.exists(object(id))) continue;
			sb.append("<PreSignedUrl><ID>").append(xml(id)).append("</ID><SignedURL>").append(xml(presign(id)))
					.append("</SignedURL><ThumbnailSignedURL>").append(xml(presign(id + "_thumb")))
					.append("</ThumbnailSignedURL><ThumbnailMaxHeightPixels>85</ThumbnailMaxHeightPixels>")
					.append("<ThumbnailMaxWidthPixels>120</ThumbnailMaxWidthPixels></PreSignedUrl>");
		}
	}

	/**
	 * An upload of picture rows alone (LOSSPIC/CameraImage, no Loss): each row goes into the held loss
	 * its LOSS_GUID names, which must exist; answered as a loss upload, with the held version (not raised).
	 * An upload with neither is answered as stored.
	 */
	static String uploadPictures(Call c, Document d) throws Exception {
		Map<String, Document> parts = new LinkedHashMap<>();
		NodeList all = d.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (!isPicture(e)) continue;
			String lg = fields(e).getOrDefault("loss_guid", "").toLowerCase();
			String old = lg.isEmpty() ? null : lossXml(lg);
			if (old == null) return fail("Loss not found.");
			Map<String, String> of = fields(lossElement(parse(old.getBytes(StandardCharsets.UTF_8))));
			if (!c.user.getAttribute("FRANID").equalsIgnoreCase(of.getOrDefault("franid", c.user.getAttribute("FRANID"))))
				return fail("The loss belongs to another franchise.");
			Document part = parts.get(lg);
			if (part == null) parts.put(lg, part = parse("<PredictADryDataModel/>".getBytes(StandardCharsets.UTF_8)));
			part.getDocumentElement().appendChild(part.importNode(e, true));
		}
		// No Loss and no pictures (the export of a track holder, AssetsServiceHandler): nothing to store.
		if (parts.isEmpty()) return ok("");
		StringBuilder sb = new StringBuilder();
		Properties owners = owners();
		for (Map.Entry<String, Document> p : parts.entrySet()) {
			Document held = parse(lossXml(p.getKey()).getBytes(StandardCharsets.UTF_8));
			merge(held, p.getValue());
			Files.writeString(lossFile(p.getKey()), serialize(held));
			sb.append("<VERSION_ID_NB>").append(toInt(fields(lossElement(held)).get("version_id_nb"))).append("</VERSION_ID_NB>");
			presignPictures(sb, p.getValue(), p.getKey(), owners);
		}
		saveOwners(owners);
		return ok(sb.toString());
	}

	/**
	 * Puts each row of the upload (an element with a GUID_TX) into the held loss, replacing the row of
	 * the same table and GUID_TX; a row the upload repeats replaces its earlier copy.
	 */
	static void merge(Document held, Document upload) {
		Map<String, Element> rows = new HashMap<>();
		NodeList all = held.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			String g = fields(e).get("guid_tx");
			if (g != null && e != held.getDocumentElement()) rows.put(e.getTagName().toUpperCase() + "|" + g.toLowerCase(), e);
		}
		NodeList up = upload.getElementsByTagName("*");
		for (int i = 0; i < up.getLength(); i++) {
			Element e = (Element) up.item(i);
			String g = fields(e).get("guid_tx");
			if (g == null || e == upload.getDocumentElement()) continue;
			Element copy = (Element) held.importNode(e, true);
			String key = e.getTagName().toUpperCase() + "|" + g.toLowerCase();
			Element was = rows.get(key);
			if (was != null) was.getParentNode().replaceChild(copy, was);
			else held.getDocumentElement().appendChild(copy);
			rows.put(key, copy);
		}
	}

	static void setField(Element e, String name, String value) {
		for (Element ch : children(e, null))
			if (ch.getTagName().equalsIgnoreCase(name) && children(ch, null).isEmpty()) {
				ch.setTextContent(value);
				return;
			}
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++)
			if (a.item(i).getNodeName().equalsIgnoreCase(name)) name = a.item(i).getNodeName();
		e.setAttribute(name, value);
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(String.valueOf(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** DOWNLOADLOSSUPDATEVERSION: the version held for every loss GUID the body names. */
	static String lossVersions(Call c) throws Exception {
		StringBuilder sb = new StringBuilder();
		Set<String> seen = new HashSet<>();
		Matcher m = GUID.matcher(c.raw + " " + c.body + " " + c.footer);
		while (m.find()) {
			String g = m.group().toLowerCase();
			if (!seen.add(g) || lossXml(g) == null) continue;
			Map<String, String> l = fields(lossElement(parse(lossXml(g).getBytes(StandardCharsets.UTF_8))));
			sb.append("<LOSS_UPDATE_VERSION><GUID_TX>").append(xml(l.get("guid_tx"))).append("</GUID_TX><VERSION_ID_NB>")
					.append(toInt(l.get("version_id_nb"))).append("</VERSION_ID_NB><STATUS>")
					.append("1".equals(l.get("active")) || l.get("active") == null ? "TRUE" : "FALSE")
					.append("</STATUS></LOSS_UPDATE_VERSION>");
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- pictures and objects

	static Path object(String id) {
		return STATE.resolve("objects").resolve(id.replaceAll("[^A-Za-z0-9._-]", "_").toLowerCase());
	}

	static String sign(String id) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
		return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(id.toLowerCase().getBytes(StandardCharsets.UTF_8)));
	}

	static String presign(String id) throws Exception {
		return "https://" + S3_HOST + "/s3/" + URLEncoder.encode(id, "UTF-8") + "?sig=" + sign(id);
	}

	/** Picture → loss, for GETCLOUDPICTURE. */
	static Properties owners() throws IOException {
		Properties p = new Properties();
		Path f = STATE.resolve("pictures.properties");
		if (Files.exists(f)) try (Reader r = Files.newBufferedReader(f)) {
			p.load(r);
		}
		return p;
	}

	static synchronized void saveOwners(Properties p) throws IOException {
		try (Writer w = Files.newBufferedWriter(STATE.resolve("pictures.properties"))) {
			p.store(w, "picture id = loss guid");
		}
	}

	/** The presigned target: PUT stores the bytes when the signature fits, GET returns them. */
	static void objectStore(HttpExchange ex, String path, byte[] in) throws Exception {
		String id = urlDecode(path.replaceFirst("^/s3/", ""));
		String sig = query2(ex.getRequestURI().getRawQuery()).getOrDefault("sig", "");
		if (!sig.equals(sign(id))) {
			reply(ex, 403, "application/xml", "<Error><Code>SignatureDoesNotMatch</Code></Error>");
			return;
		}
		Path p = object(id);
		if (ex.getRequestMethod().equals("PUT")) {
			Files.createDirectories(p.getParent());
			Files.write(p, in);
			reply(ex, 200, "text/plain", new byte[0]);
		} else if (Files.exists(p)) reply(ex, 200, "application/octet-stream", Files.readAllBytes(p));
		else reply(ex, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>");
	}

	/** UPIMAGES: the raw picture in the body, its id in the footer's <ImageId>. */
	static String storeImage(Call c) throws IOException {
		String id = criteria(c.footer).get("imageid");
		if (id == null || c.payload.length == 0) return fail("No image.");
		Files.createDirectories(object(id).getParent());
		Files.write(object(id), c.payload);
		return ok("");
	}

	/** CLOUDUPLOADRESPONSE: true when the picture the body names has reached the object store. */
	static String cloudUploadResponse(Call c) {
		String id = criteria(c.raw).get("id");
		if (id == null || !Files.exists(object(id))) return fail("Upload of " + id + " not found.");
		return ok("");
	}

	/** GETCLOUDPICTURE: Table1 rows (ID, URL, MEDIATYPE) for the stored pictures of the loss asked for. */
	static String cloudPictures(Call c) throws Exception {
		Map<String, String> crit = criteria(c.raw);
		String loss = crit.getOrDefault("projectid", crit.getOrDefault("parentid", "")).toLowerCase();
		Set<String> wanted = new HashSet<>();
		for (String id : crit.getOrDefault("requestids", "").split("[,;\\s]+")) if (!id.isEmpty()) wanted.add(id.toLowerCase());
		StringBuilder sb = new StringBuilder();
		Map<String, Map<String, String>> types = new HashMap<>();
		for (Map.Entry<Object, Object> e : owners().entrySet()) {
			String id = (String) e.getKey();
			if (!loss.isEmpty() && !loss.equals(e.getValue())) continue;
			if (!wanted.isEmpty() && !wanted.contains(id)) continue;
			if (!Files.exists(object(id))) continue;
			String type = types.computeIfAbsent((String) e.getValue(), StubServer::mediaTypes).getOrDefault(id, "0");
			sb.append("<Table1><ID>").append(xml(id)).append("</ID><URL>").append(xml(presign(id)))
					.append("</URL><MEDIATYPE>").append(xml(type)).append("</MEDIATYPE></Table1>");
		}
		return ok(sb.toString());
	}

	/** The MEDIA_TYPE of each picture row (by id, lower case) of the held loss; none given is a photo (0). */
	static Map<String, String> mediaTypes(String guid) {
		Map<String, String> m = new HashMap<>();
		try {
			String x = lossXml(guid);
			if (x == null) return m;
			NodeList all = parse(x.getBytes(StandardCharsets.UTF_8)).getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				if (!isPicture(e)) continue;
				Map<String, String> pf = fields(e);
				String id = pf.getOrDefault("guid_tx", pf.getOrDefault("guid", pf.get("id")));
				String type = pf.getOrDefault("media_type", pf.getOrDefault("mediatype", ""));
				if (id != null && !type.isEmpty()) m.put(id.toLowerCase(), type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}

	/** DLDFPIMG: the stored floor-plan image of the level in the body, Base64 in ReturnMessage. */
	static String floorPlanImage(Call c) throws IOException {
		Path p = object(c.body.trim());
		if (c.body.isBlank() || !Files.exists(p)) return fail("No floor plan for this level.");
		return ok("<ReturnMessage><Message>" + Base64.getEncoder().encodeToString(Files.readAllBytes(p))
				+ "</Message></ReturnMessage>");
	}

	// ---------------------------------------------------------------- action items, assets, documents

	static String projectOf(Call c) {
		Matcher m = GUID.matcher(c.raw + " " + c.body + " " + c.footer);
		return m.find() ? m.group().toLowerCase() : "";
	}

	/** UPLOADPROJECTITEM: keeps each ACTION_ITEM / ACTION_ITEM_STATUS row by its GUID_TX. */
	static String storeActionItems(Call c) throws Exception {
		Document d = parse(c.raw.getBytes(StandardCharsets.UTF_8));
		Path dir = STATE.resolve("actionitems");
		Files.createDirectories(dir);
		int n = 0;
		NodeList all = d.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			String t = e.getTagName().toUpperCase();
			if (!t.equals("ACTION_ITEM") && !t.equals("ACTION_ITEM_STATUS")) continue;
			Map<String, String> f = fields(e);
			if (f.get("guid_tx") == null) continue;
			Files.writeString(dir.resolve(t + "_" + f.get("guid_tx").toLowerCase() + ".xml"), asElements(e, t));
			n++;
		}
		return n == 0 ? fail("No action items in the upload.") : ok("");
	}

	/** DOWNLOADPROJECTITEM: the stored action items (and statuses) of the loss the request names. */
	static String actionItems(Call c) throws Exception {
		String loss = projectOf(c);
		StringBuilder sb = new StringBuilder();
		Path dir = STATE.resolve("actionitems");
		if (!Files.isDirectory(dir)) return "";
		Set<String> items = new HashSet<>();
		List<Path> files = new ArrayList<>();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
			ds.forEach(files::add);
		}
		Collections.sort(files);
		for (Path p : files) {
			if (!p.getFileName().toString().startsWith("ACTION_ITEM_")) continue;
			String x = Files.readString(p);
			Map<String, String> f = fields(parse(x.getBytes(StandardCharsets.UTF_8)).getDocumentElement());
			if (loss.isEmpty() || loss.equalsIgnoreCase(f.get("project_id"))) {
				sb.append(x);
				items.add(f.getOrDefault("guid_tx", "").toLowerCase());
			}
		}
		for (Path p : files) {
			if (!p.getFileName().toString().startsWith("ACTION_ITEM_STATUS_")) continue;
			String x = Files.readString(p);
			Map<String, String> f = fields(parse(x.getBytes(StandardCharsets.UTF_8)).getDocumentElement());
			for (String v : f.values()) if (items.contains(v.toLowerCase())) {
				sb.append(x);
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * AT_UPLOADTRACKS: the content-holder rows in the body, kept by GUID for AT_GETCONTENTDETAIL; a row replaces the
	 * earlier tracks of its asset (same barcode), so the asset is held only where it went last.
	 */
	static synchronized String storeTracks(Call c) throws Exception {
		String x = c.body.trim().startsWith("<") ? c.body : c.raw;
		Document d = parse(x.getBytes(StandardCharsets.UTF_8));
		Path dir = STATE.resolve("contentdetail");
		Files.createDirectories(dir);
		NodeList all = d.getElementsByTagName("*");
		int n = 0;
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (!e.getTagName().equalsIgnoreCase("AT_CONTENT_HOLDER_DETAILS")) continue;
			Map<String, String> f = fields(e);
			if (f.containsKey("barcode")) try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
				for (Path p : ds) if (f.get("barcode").equals(fields(parse(Files.readAllBytes(p)).getDocumentElement()).get("barcode"))) Files.delete(p);
			}
			String key = f.getOrDefault("guid_tx", f.getOrDefault("barcode", String.valueOf(System.nanoTime())));
			Files.writeString(dir.resolve(key.replaceAll("[^A-Za-z0-9._-]", "_") + ".xml"), asElements(e, "CONTENTDETAIL"));
			n++;
		}
		return n == 0 ? fail("No AT_CONTENT_HOLDER_DETAILS in the body.") : ok("");
	}

	static String contentDetails(Call c) throws IOException {
		Path dir = STATE.resolve("contentdetail");
		StringBuilder sb = new StringBuilder();
		String holder = c.h.getOrDefault("lossname", c.h.getOrDefault("parentid", ""));
		if (Files.isDirectory(dir)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
			for (Path p : ds) {
				String row = Files.readString(p);
				// the header's LossName is the holder's barcode, its PARENTID (the find dialog's) a truck's barcode or a
				// loss's GUID; none asks for every holder
				if (holder.isEmpty() || row.contains("<REF_BARCODE>" + xml(holder) + "</REF_BARCODE>")
						|| row.contains("<PARENT_GUID_TX>" + xml(holder) + "</PARENT_GUID_TX>")) sb.append(row);
			}
		}
		return sb.toString();
	}

	/** GPS: reference.xml's policy, with what the portal changed in it since (target/stub-data/gps-policy.properties, attribute = value). */
	static synchronized Element gpsPolicy() throws IOException {
		Element s = (Element) service("GPS").cloneNode(true);
		Path f = STATE.resolve("gps-policy.properties");
		Properties p = new Properties();
		if (Files.exists(f)) try (Reader r = Files.newBufferedReader(f)) {
			p.load(r);
		}
		for (String k : p.stringPropertyNames()) children(s, "Policy").get(0).setAttribute(k, p.getProperty(k));
		return s;
	}

	/** The timecard's work orders, state per user: "<USER_ID>|<wid>" = Assigned, Accepted, Rejected, Completed or Forwarded. */
	static synchronized Properties workOrderStates() throws IOException {
		Properties p = new Properties();
		Path f = STATE.resolve("workorders.properties");
		if (Files.exists(f)) try (Reader r = Files.newBufferedReader(f)) {
			p.load(r);
		}
		return p;
	}

	/**
	 * TCACTS (each woactivity's wid, uid, actname) and DISPATCH (a forward: the wo goes to each member
	 * named, and leaves the caller) change the state of a work order for a user.
	 */
	static synchronized void workOrderActivity(Call c) throws IOException {
		Properties p = workOrderStates();
		Matcher a = Pattern.compile("<woactivity>(.*?)</woactivity>", Pattern.DOTALL).matcher(c.body);
		while (a.find()) {
			Map<String, String> f = criteria(a.group(1));
			if (f.containsKey("wid") && f.containsKey("uid") && f.containsKey("actname"))
				p.setProperty(f.get("uid") + "|" + f.get("wid"), f.get("actname"));
		}
		Matcher wo = Pattern.compile("<wo>\\s*<wid>([^<]+)</wid>").matcher(c.body);
		if (c.sn.equalsIgnoreCase("DISPATCH") && wo.find()) {
			String wid = unxml(wo.group(1)).trim();
			p.setProperty(c.user.getAttribute("USER_ID") + "|" + wid, "Forwarded");
			Matcher m = Pattern.compile("<member>\\s*<id>([^<]+)</id>").matcher(c.body);
			while (m.find()) p.setProperty(unxml(m.group(1)).trim() + "|" + wid, "Assigned");
		}
		try (Writer w = Files.newBufferedWriter(STATE.resolve("workorders.properties"))) {
			p.store(w, "user id|work order id = state");
		}
	}

	/**
	 * GETWOS: the rows (woinfo, meminfo, dinfo, wotasks) of the work orders the caller holds: those
	 * whose crew (meminfo) names the caller and those forwarded to the caller (with a crew row of the
	 * caller), less the ones the caller rejected, completed or forwarded.
	 */
	static String workOrders(Call c) throws IOException {
		String me = c.user.getAttribute("USER_ID");
		Properties p = workOrderStates();
		Set<String> held = new HashSet<>(), forwarded = new HashSet<>();
		List<Element> rows = children(service("GETWOS"), null);
		for (Element r : rows)
			if (r.getTagName().equals("meminfo") && r.getAttribute("mid").equals(me)) held.add(r.getAttribute("wid"));
		for (Element r : rows) {
			String wid = r.getAttribute("wid");
			if (r.getTagName().equals("woinfo") && "Assigned".equals(p.getProperty(me + "|" + wid)) && !held.contains(wid)) {
				held.add(wid);
				forwarded.add(wid);
			}
		}
		held.removeIf(wid -> Set.of("Rejected", "Completed", "Forwarded").contains(p.getProperty(me + "|" + wid, "")));
		StringBuilder sb = new StringBuilder();
		for (Element r : rows)
			if (held.contains(r.getAttribute("wid"))) sb.append(asElements(r, r.getTagName()));
		for (String wid : forwarded)
			sb.append("<meminfo><wid>").append(xml(wid)).append("</wid><mid>").append(xml(me)).append("</mid><mnm>")
					.append(xml(c.user.getAttribute("FIRST_NAME") + " " + c.user.getAttribute("LAST_NAME")))
					.append("</mnm><fcd>").append(xml(c.user.getAttribute("FRANID"))).append("</fcd><mtyp>USER</mtyp></meminfo>");
		return sb.toString();
	}

	/**
	 * GETDOCUMENTS: a ZIP of the caller's franchise documents, those the header's DOCIDS names (all when
	 * it names none), each entry <FILE_ID>.<ext> from data/documents/, and documentinfo.xml listing them
	 * (the GETDOCUMENTLIST rows).
	 */
	static byte[] documents(Call c) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringBuilder info = new StringBuilder("<Documents>");
		List<String> asked = Arrays.asList(c.h.getOrDefault("docids", "").split("\\s*,\\s*"));
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Element r : children(service("GETDOCUMENTLIST"), null)) {
				if (!r.getAttribute("FRANID").equals(c.user.getAttribute("FRANID"))) continue;
				if (!asked.equals(List.of("")) && !asked.contains(r.getAttribute("FILE_ID"))) continue;
				String name = r.getAttribute("FILE_NM"), ext = name.substring(name.lastIndexOf('.') + 1);
				Path f = DATA.resolve("documents").resolve(r.getAttribute("FILE_ID") + "." + ext);
				if (!Files.exists(f)) continue;
				zip.putNextEntry(new ZipEntry(r.getAttribute("FILE_ID") + "." + ext));
				zip.write(Files.readAllBytes(f));
				zip.closeEntry();
				// The app's documentinfo.xml reader takes DOCUMENTINFO elements with these child tags.
				info.append("<DOCUMENTINFO><ID>").append(r.getAttribute("FILE_ID")).append("</ID><DISPNM>").append(name)
						.append("</DISPNM><PARENTTYPE>").append(r.getAttribute("PARENTTYPE")).append("</PARENTTYPE><FRANID>")
						.append(r.getAttribute("FRANID")).append("</FRANID><PRI_ACCT_CD>").append(c.user.getAttribute("PRI_ACCT_CD"))
						.append("</PRI_ACCT_CD><INSURANCE_COMP>").append(r.getAttribute("INSURANCE_COMP")).append("</INSURANCE_COMP><ACTIVE>").append(r.getAttribute("ACTIVE")).append("</ACTIVE></DOCUMENTINFO>");
			}
			zip.putNextEntry(new ZipEntry("documentinfo.xml"));
			zip.write(info.append("</Documents>").toString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	/** Services whose content only needs keeping: appended to target/stub-data/<SN>.log. */
	static String record(Call c) throws IOException {
		String line = new Date() + "\t" + c.h.get("un") + "\tbody=" + c.body + "\tfooter=" + c.footer
				+ (c.raw.isEmpty() ? "" : "\tpost=" + c.raw) + "\n";
		Files.writeString(STATE.resolve(c.sn.toUpperCase() + ".log"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return ok("");
	}

	/**
	 * EMAILWORKAUTHORIZATION: stores the mail with its header's addressees, subject, loss and template. The app
	 * form-encodes the subject (MailServiceHandler) inside the encoded header.
	 */
	static String mail(Call c) throws IOException {
		c.h.computeIfPresent("subject", (k, v) -> urlDecode(v.replace('+', ' ')));
		StringBuilder line = new StringBuilder().append(new Date()).append('\t').append(c.h.get("un"));
		for (String k : new String[] { "to", "cc", "bcc", "subject", "parentid", "parenttype", "templateid" })
			line.append('\t').append(k).append('=').append(c.h.getOrDefault(k, ""));
		line.append("\tbody=").append(c.body).append("\tfooter=").append(c.footer).append('\n');
		Files.writeString(STATE.resolve("EMAILWORKAUTHORIZATION.log"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return ok("");
	}

	/** UPLOADDBFILE: keeps the posted zip's bytes in dbfiles/; the log line names that file. */
	static String storeDbZip(Call c) throws IOException {
		Path dir = Files.createDirectories(STATE.resolve("dbfiles"));
		c.raw = System.nanoTime() + ".zip";
		Files.write(dir.resolve(c.raw), c.payload);
		return record(c);
	}

	// ---------------------------------------------------------------- identity API

	/** Whether key is the API key the login reply hands out. */
	static boolean apiKey(String key) {
		for (Element api : children(children(reference, "login").get(0), "apiconfig"))
			if (key.equals(api.getAttribute("ClientApiKey"))) return true;
		return false;
	}

	/**
	 * The identity API, by path on any host (the APICONFIG base api.example, and identity.example
	 * that ApiClient names); LinkedUser needs the SSO ID token of a linked user.
	 */
	static void identity(HttpExchange ex, String path) throws Exception {
		Map<String, String> q = query2(ex.getRequestURI().getRawQuery());
		String p = path.toLowerCase();
		if (p.endsWith("/identityprovider/federatedidentityprovider")) {
			String mail = q.getOrDefault("LoginEmailAddress", "");
			String domain = mail.contains("@") ? mail.substring(mail.indexOf('@') + 1) : "";
			reply(ex, 200, "application/json", "{\"azureB2CDomainHint\":" + json(domain) + "}");
		} else if (p.endsWith("/authentication/linkagestatus")) {
			String name = q.getOrDefault("UserName", "");
			boolean linked = false;
			for (Element u : users)
				if (u.getAttribute("name").equalsIgnoreCase(name) || u.getAttribute("EMAIL_ID").equalsIgnoreCase(name))
					linked = "true".equals(u.getAttribute("ssoLinked"));
			reply(ex, 200, "application/json", String.valueOf(linked));
		} else if (p.endsWith("/authentication/linkeduser")) {
			String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
			Element u = tokenUser(auth.replaceFirst("(?i)^bearer\\s+", ""));
			if (u == null || !"true".equals(u.getAttribute("ssoLinked"))) {
				reply(ex, 401, "application/json", "{\"message\":\"No linked user for this token\"}");
				return;
			}
			String token = Base64.getUrlEncoder().withoutPadding().encodeToString(
					(u.getAttribute("USER_ID") + ":" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
			reply(ex, 200, "application/json", "{\"authenticationToken\":" + json(token) + ",\"user\":{\"id\":"
					+ json(u.getAttribute("USER_ID")) + ",\"userName\":" + json(u.getAttribute("name")) + ",\"firstName\":"
					+ json(u.getAttribute("FIRST_NAME")) + ",\"lastName\":" + json(u.getAttribute("LAST_NAME")) + ",\"email\":"
					+ json(u.getAttribute("EMAIL_ID")) + ",\"phone\":" + json(u.getAttribute("PHONE_N"))
					+ ",\"primaryLocationId\":" + json(u.getAttribute("FRANID")) + ",\"secondaryLocationId\":"
					+ json(u.getAttribute("PRI_ACCT_CD")) + ",\"locationList\":" + json(u.getAttribute("FRAN_LIST"))
					+ ",\"token\":" + json(token) + "}}");
		} else reply(ex, 404, "application/json", "{\"message\":\"not found\"}");
	}

	/** The user an SSO ID token (a JWT) names by its email, preferred_username or sub claim. */
	static Element tokenUser(String jwt) {
		String[] parts = jwt.split("\\.");
		if (parts.length < 2) return null;
		String claims;
		try {
			claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		Object o = Json.parse(claims);
		if (!(o instanceof Map)) return null;
		Map<?, ?> m = (Map<?, ?>) o;
		for (String k : new String[] { "email", "emails", "preferred_username", "sub", "name" }) {
			Object v = m.get(k);
			if (v instanceof List && !((List<?>) v).isEmpty()) v = ((List<?>) v).get(0);
			for (Element u : users)
				if (v != null && (v.toString().equalsIgnoreCase(u.getAttribute("EMAIL_ID"))
						|| v.toString().equalsIgnoreCase(u.getAttribute("name")))) return u;
		}
		return null;
	}

	// ---------------------------------------------------------------- stardust API

	/** The stardust REST API under /api/stardust/v1; the caller's X-API-Key must be the one the login gave. */
	static class Stardust {
		static final Map<String, Map<String, Object>> projects = new ConcurrentHashMap<>();
		static final List<Map<String, Object>> invites = new CopyOnWriteArrayList<>();
		static final Map<String, Map<String, Object>> flows = new ConcurrentHashMap<>();

		static void handle(HttpExchange ex, String path, byte[] in) throws Exception {
			String key = String.valueOf(ex.getRequestHeaders().getFirst("X-API-Key"));
			if (!apiKey(key)) {
				reply(ex, 401, "application/json", "{\"message\":\"invalid API key\"}");
				return;
			}
			Object body = in.length == 0 ? null : Json.parse(new String(in, StandardCharsets.UTF_8));
			String m = ex.getRequestMethod();
			String[] seg = path.replaceFirst("^/api/stardust/v1/", "").split("/");
			List<String> s = new ArrayList<>();
			for (String x : seg) s.add(urlDecode(x));
			String rest = String.join("/", s.subList(Math.min(2, s.size()), s.size()));
			String out = null;
			if (rest.equals("invites/send") && m.equals("POST")) {
				Map<String, Object> inv = new LinkedHashMap<>((Map<String, Object>) body);
				inv.put("id", UUID.randomUUID().toString());
				inv.put("dateSentUtc", utc());
				Map<String, Object> rec = new LinkedHashMap<>();
				rec.put("participant", inv.get("recipient"));
				rec.put("deliveryStatus", "Delivered");
				inv.put("recipients", new ArrayList<>(List.of(rec)));
				invites.add(inv);
				out = Json.write(inv);
			} else if (rest.equals("invites/participant") && m.equals("DELETE")) {
				List<Object> removed = new ArrayList<>();
				Object path2 = body instanceof Map ? ((Map<?, ?>) body).get("resourcePath") : null;
				for (Map<String, Object> inv : invites)
					if (Objects.equals(inv.get("resourcePath"), path2)) {
						invites.remove(inv);
						removed.addAll((List<?>) inv.get("recipients"));
					}
				out = Json.write(removed);
			} else if (rest.startsWith("invites/resources/")) {
				List<String> r = s.subList(4, s.size());
				boolean recipients = !r.isEmpty() && r.get(r.size() - 1).equals("recipients");
				if (recipients) r = r.subList(0, r.size() - 1);
				String type = r.size() >= 2 ? r.get(r.size() - 2) : "", id = r.isEmpty() ? "" : r.get(r.size() - 1);
				List<Object> found = new ArrayList<>();
				for (Map<String, Object> inv : invites)
					if (String.valueOf(inv.get("resourcePath")).endsWith(type + "/" + id))
						if (recipients) found.addAll((List<?>) inv.get("recipients"));
						else found.add(inv);
				out = Json.write(found);
			} else if (rest.startsWith("projects") && m.equals("POST")) {
				Map<String, Object> p = new LinkedHashMap<>((Map<String, Object>) body);
				p.putIfAbsent("id", UUID.randomUUID().toString());
				projects.put(String.valueOf(p.get("id")), p);
				out = Json.write(p);
			} else if (rest.startsWith("projects/") && m.equals("GET")) {
				Map<String, Object> p = projects.get(s.get(s.size() - 1));
				if (p != null) out = Json.write(p);
			} else if (rest.equals("eventflows/invoke") && m.equals("POST")) {
				// One flow per resource path ("{app}/{type}/{id}"); asking for the state it is in is 400.
				Map<String, Object> req = (Map<String, Object>) body;
				List<?> paths = req.get("resourcePaths") instanceof List ? (List<?>) req.get("resourcePaths") : List.of();
				for (Object rp : paths) {
					Map<String, Object> was = flows.get(String.valueOf(rp));
					if (was != null && Objects.equals(was.get("currentState"), req.get("newState"))) {
						reply(ex, 400, "application/json", "{\"message\":\"already in state " + req.get("newState") + "\"}");
						return;
					}
				}
				Map<String, Object> f = new LinkedHashMap<>();
				f.put("currentState", req.get("newState"));
				f.put("dateInitiatedUtc", utc());
				f.put("eventFlowIdentifier", UUID.randomUUID().toString());
				f.put("portalIdentifier", s.get(1));
				f.put("projectIdentifier", paths.isEmpty() ? "" : String.valueOf(paths.get(0)));
				for (Object rp : paths) flows.put(String.valueOf(rp), f);
				out = Json.write(f);
			} else if (rest.startsWith("eventflows/resources/") && rest.endsWith("/state")) {
				String res = s.get(s.size() - 3) + "/" + s.get(s.size() - 2);
				for (Map.Entry<String, Map<String, Object>> e : flows.entrySet())
					if (e.getKey().endsWith(res)) out = Json.write(Map.of("currentState", e.getValue().get("currentState")));
			} else if (rest.startsWith("photos")) {
				out = "[]";
			}
			if (out == null) reply(ex, 404, "application/json", "{\"message\":\"not found: " + rest + "\"}");
			else reply(ex, 200, "application/json", out);
		}

		static String utc() {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.format(new Date());
		}
	}

	// ---------------------------------------------------------------- helpers

	static Document parse(byte[] b) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(b));
	}

	static String serialize(Document d) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(d), new StreamResult(w));
		return w.toString();
	}

	/** Child elements of e, all or those named tag. */
	static List<Element> children(Element e, String tag) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) l.add((Element) n);
		return l;
	}

	static String asAttributes(Element r, String name) {
		StringBuilder sb = new StringBuilder("<").append(name);
		NamedNodeMap a = r.getAttributes();
		for (int i = 0; i < a.getLength(); i++)
			sb.append(' ').append(a.item(i).getNodeName()).append("=\"").append(xml(a.item(i).getNodeValue())).append('"');
		return sb.append("/>").toString();
	}

	static String asElements(Element r, String name) {
		StringBuilder sb = new StringBuilder("<").append(name).append('>');
		for (Map.Entry<String, String> e : fieldsKeepCase(r).entrySet())
			sb.append('<').append(e.getKey()).append('>').append(xml(e.getValue())).append("</").append(e.getKey()).append('>');
		return sb.append("</").append(name).append('>').toString();
	}

	static Map<String, String> fieldsKeepCase(Element e) {
		Map<String, String> m = new LinkedHashMap<>();
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++) m.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
		for (Element ch : children(e, null)) if (children(ch, null).isEmpty()) m.putIfAbsent(ch.getTagName(), ch.getTextContent());
		return m;
	}

	static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String unxml(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	static String json(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
			else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
			else sb.append(ch);
		}
		return sb.append('"').toString();
	}

	/** Percent-decoding that leaves a stray '%' and '+' as they are (a query's '+' is made a space first). */
	static String urlDecode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
				out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
				i += 2;
			} else out.write(b[i]);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	static int hex(byte c) {
		return Character.digit((char) c, 16);
	}

	/** A plain query (name=value&...), decoded. */
	static Map<String, String> query2(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(urlDecode(kv.substring(0, i)), urlDecode(kv.substring(i + 1).replace('+', ' ')));
		}
		return q;
	}

	/** A small JSON reader and writer (objects as LinkedHashMap, arrays as List). */
	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		static Object parse(String s) {
			try {
				Json j = new Json(s);
				return j.value();
			} catch (RuntimeException e) {
				return null;
			}
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					ws();
					String k = (String) value();
					ws();
					i++; // ':'
					m.put(k, value());
					ws();
					if (s.charAt(i++) == '}') return m;
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(value());
					ws();
					if (s.charAt(i++) == ']') return l;
				}
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (s.charAt(i) != '"') {
					char ch = s.charAt(i++);
					if (ch == '\\') {
						char e = s.charAt(i++);
						if (e == 'u') {
							sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
							i += 4;
						} else sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
					} else sb.append(ch);
				}
				i++;
				return sb.toString();
			}
			int st = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
			String t = s.substring(st, i);
			if (t.equals("null")) return null;
			if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
			return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
		}

		static String write(Object o) {
			if (o == null) return "null";
			if (o instanceof String) return json((String) o);
			if (o instanceof Number || o instanceof Boolean) return o.toString();
			StringBuilder sb = new StringBuilder();
			if (o instanceof Map) {
				sb.append('{');
				int n = 0;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
					sb.append(n++ > 0 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
				return sb.append('}').toString();
			}
			sb.append('[');
			int n = 0;
			for (Object x : (Collection<?>) o) sb.append(n++ > 0 ? "," : "").append(write(x));
			return sb.append(']').toString();
		}
	}
}
