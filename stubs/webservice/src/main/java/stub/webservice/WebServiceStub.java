/*
 * Stand-in for the company web service, its file/image store, the S3 bucket and the report web
 * site, for runs and tests of the app on this machine. It serves https and plain http (same
 * calls on both) on the loopback address only:
 *   POST /<api>/token                       password and refresh_token grants (form body)
 *   *    /<api>/api/<version>/<resource>    the sync calls (Bearer token; see Api)
 *   GET|POST /<api>/api/<version>/files|images   stored files (PrintCPL template, Installer apk, uploads)
 *   GET  /?userId=&iv=&companyId=           sales report page; POST .../Dashboard/CallRate: call rate page
 *   GET|PUT /<bucket>/<key>                 minimal path-style S3 (objects kept with the images)
 * The https key is made on first start with keytool in the data dir (server.p12); truststore.p12
 * holds its certificate for the client (password "changeit").
 */
package stub.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Every request from both servers goes to handle, which reads the whole body and, holding the Api
 * object's lock, runs route and then calls api.save for any method but GET. Requests and the
 * back-office methods therefore run one at a time, and any exception becomes a 500 JSON error.
 * route chooses the token, api, files, report-page or S3 branch from the decoded path segments. A
 * request under api needs a Bearer uid unless Api.isPublic allows it. Product pictures and the
 * offered apk are written into the data dir only when missing.
 */
public final class WebServiceStub {
    public static final String STORE_PASSWORD = "changeit";
    private final File dir;
    private final Api api;
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService pool;

    private WebServiceStub(File dir) throws Exception {
        this.dir = dir;
        dir.mkdirs();
        api = new Api(dir);
    }

    /** Starts both servers on 127.0.0.1; a port of 0 takes a free one. */
    public static WebServiceStub start(int httpsPort, int httpPort, File dataDir) throws Exception {
        WebServiceStub s = new WebServiceStub(dataDir);
        s.seedFiles();
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(s.load(s.getKeyStore()), STORE_PASSWORD.toCharArray());
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress lo = InetAddress.getLoopbackAddress();
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "webservice-stub");
            t.setDaemon(true);
            return t;
        });
        s.https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        for (HttpServer server : new HttpServer[]{s.https, s.http}) {
            server.createContext("/", s::handle);
            server.setExecutor(s.pool);
            server.start();
        }
        return s;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
    }

    public int getHttpsPort() { return https.getAddress().getPort(); }

    public int getHttpPort() { return http.getAddress().getPort(); }

    /** PKCS12 key store of the server (made on first start). */
    public File getKeyStore() throws IOException, InterruptedException {
        File ks = new File(dir, "server.p12");
        if (!ks.exists()) {
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "webservice", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", ks.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
        }
        return ks;
    }

    /** PKCS12 trust store holding the server's certificate: javax.net.ssl.trustStore for a run. */
    public File getTrustStore() throws Exception {
        File ts = new File(dir, "truststore.p12");
        if (!ts.exists()) {
            KeyStore t = KeyStore.getInstance("PKCS12");
            t.load(null, null);
            t.setCertificateEntry("webservice", load(getKeyStore()).getCertificate("webservice"));
            try (OutputStream out = new FileOutputStream(ts)) {
                t.store(out, STORE_PASSWORD.toCharArray());
            }
        }
        return ts;
    }

    /** A client SSLContext that trusts this server. */
    public SSLContext clientSslContext() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load(getTrustStore()));
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(null, tmf.getTrustManagers(), null);
        return c;
    }

    private KeyStore load(File f) throws Exception {
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(f)) {
            k.load(in, STORE_PASSWORD.toCharArray());
        }
        return k;
    }

    // ---- back office (what a person at the company would do) ----

    /** The push messages the approvals would send, each {to, uid, module, id}; taken once. */
    public List<Map<String, String>> takePushes() throws Exception {
        synchronized (api) {
            List<Map<String, String>> out = new ArrayList<>();
            for (JSONObject p : Api.list(api.db.getJSONArray("pushes"))) {
                Map<String, String> m = new HashMap<>();
                for (String k : new String[]{"to", "uid", "module", "id"}) m.put(k, Api.str(p.opt(k)));
                out.add(m);
            }
            api.db.put("pushes", new org.json.JSONArray());
            api.save();
            return out;
        }
    }

    /** Approves returning qty of a product from the user's van to the warehouse; the approval id, or 0 if the van holds none. */
    public int approveVanReturn(String login, int productId, boolean sellable, int qty) throws Exception {
        synchronized (api) {
            int id = api.approveVanReturn(login, productId, sellable, qty);
            api.save();
            return id;
        }
    }

    /** Approves a stock adjustment that sets the counted quantity of a product on the user's van; the approval id. */
    public int adjustStock(String login, int productId, boolean sellable, int counted) throws Exception {
        synchronized (api) {
            int id = api.adjustStock(login, productId, sellable, counted);
            api.save();
            return id;
        }
    }

    /** Asks the user's device for a copy of its database (push "requestmobiledb" carrying the sales code). */
    public void requestDatabase(String login) throws Exception {
        synchronized (api) {
            int uid = api.uidOf(login);
            api.push(uid, "requestmobiledb", api.user(uid).getString("scd"));
            api.save();
        }
    }

    /** Puts another app version on offer (the update check answers from it); the seed offers 429. */
    public void offerVersion(int code, String name) throws Exception {
        synchronized (api) {
            JSONObject app = new JSONObject(api.seed.getJSONObject("app").toString());
            api.db.put("app", app.put("code", code).put("name", name).put("apk", "SmartSales-" + name + ".apk"));
            api.save();
            seedFiles();
        }
    }

    // ---- http ----

    private void handle(HttpExchange x) {
        Api.Resp r;
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            synchronized (api) {
                r = route(x, body);
                if (!x.getRequestMethod().equals("GET")) api.save();
            }
        } catch (Exception e) {
            r = Api.Resp.text(500, "application/json", "{\"status\":\"error\",\"batchid\":0,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
        try {
            x.getResponseHeaders().set("Content-Type", r.type);
            r.headers.forEach((k, v) -> x.getResponseHeaders().set(k, v));
            long len = r.data.length == 0 || x.getRequestMethod().equals("HEAD") ? -1 : r.data.length;
            x.sendResponseHeaders(r.code, len);
            if (len > 0) x.getResponseBody().write(r.data);
        } catch (IOException ignored) {
            // client went away
        } finally {
            x.close();
        }
    }

    private Api.Resp route(HttpExchange x, byte[] body) throws Exception {
        String m = x.getRequestMethod(), path = x.getRequestURI().getRawPath();
        Map<String, String> q = Api.form(x.getRequestURI().getRawQuery());
        String[] p = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8)).toArray(String[]::new);
        String text = new String(body, StandardCharsets.UTF_8);
        if (p.length == 2 && p[1].equals("token") && m.equals("POST")) return api.token(text);
        if (p.length >= 4 && p[1].equals("api")) {
            String res = String.join("/", Arrays.copyOfRange(p, 3, p.length));
            int uid = api.auth(x.getRequestHeaders().getFirst("Authorization"));
            if (uid == 0 && !Api.isPublic(m, res)) return Api.Resp.json(401, Api.error("Authorization has been denied for this request."));
            if (res.equals("files") || res.equals("images")) return files(res, m, q, x.getRequestHeaders().getFirst("Content-Type"), body);
            return api.call(m, res, q, text, uid);
        }
        if (p.length == 0 && m.equals("GET")) return api.reportPage(q);
        if (path.endsWith("/Dashboard/CallRate") && m.equals("POST")) return api.callRatePage(text);
        if (p.length >= 2) return s3(m, p, x, body);
        return Api.Resp.json(404, Api.error("Not found: " + path));
    }

    /** A file under root/segments, or null when a segment could leave it. */
    private File safe(String root, String... segments) {
        File f = new File(dir, root);
        for (String part : segments) {
            for (String s : String.valueOf(part).split("/")) {
                if (!s.matches("[A-Za-z0-9._@ -]+") || s.startsWith(".")) return null;
                f = new File(f, s);
            }
        }
        return f;
    }

    private Api.Resp files(String root, String m, Map<String, String> q, String type, byte[] body) throws Exception {
        if (m.equals("POST")) {
            String name = q.get("filename");
            byte[] data = body;
            String boundary = type != null && type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "") : null;
            if (boundary != null) {
                Object[] part = multipart(body, boundary);
                if (part == null) return Api.Resp.json(400, Api.error("No file in the request"));
                name = (String) part[0];
                data = (byte[]) part[1];
            }
            File f = safe(root, q.getOrDefault("module", "misc"), String.valueOf(name));
            if (f == null) return Api.Resp.json(400, Api.error("Bad file name " + name));
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), data);
            return Api.Resp.json(200, new JSONObject().put("status", "success").put("filename", f.getName()));
        }
        File f = safe(root, q.get("module"), q.get("filename"));
        if (f != null && f.isFile()) return new Api.Resp(200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
        if (f != null && root.equals("files") && String.valueOf(q.get("module")).startsWith("PrintCPL") && f.getName().equals("PrintCPLInvoice.txt")) {
            try (InputStream in = WebServiceStub.class.getResourceAsStream("PrintCPLInvoice.txt")) {
                return new Api.Resp(200, "text/plain; charset=utf-8", in.readAllBytes());
            }
        }
        return Api.Resp.json(404, Api.error("No such file"));
    }

    static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".txt") ? "text/plain; charset=utf-8" : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    /** {file name, bytes} of the first multipart/form-data part that carries a file name. */
    static Object[] multipart(byte[] body, String boundary) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        for (int at = raw.indexOf(delim); at >= 0; ) {
            int next = raw.indexOf(delim, at + delim.length());
            if (next < 0) break;
            String part = raw.substring(at + delim.length(), next);
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (split > 0 && name > 0 && name < split) {
                String file = part.substring(name + 10, part.indexOf('"', name + 10));
                String data = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                return new Object[]{file.substring(file.lastIndexOf('/') + 1), data.getBytes(StandardCharsets.ISO_8859_1)};
            }
            at = next;
        }
        return null;
    }

    /** Path-style S3: PUT stores the object (aws-chunked bodies decoded), GET/HEAD return it; objects live under images/<key>. */
    private Api.Resp s3(String m, String[] p, HttpExchange x, byte[] body) throws Exception {
        // The bucket segment p[0] is dropped, so every bucket name reads and writes the same
        // images folder, whereas S3 keeps each bucket's keys apart. No Authorization signature is
        // checked on this path either, while S3 verifies the signature of every signed request and
        // refuses a bad one.
        File f = safe("images", String.join("/", Arrays.copyOfRange(p, 1, p.length)));
        if (f == null) return s3Error(400, "InvalidObjectName");
        if (m.equals("PUT")) {
            String sha = x.getRequestHeaders().getFirst("x-amz-content-sha256");
            // Each chunk's chunk-signature is skipped over and never checked, whereas S3 verifies
            // every chunk signature against the seed signature and rejects a mismatch.
            byte[] data = sha != null && sha.startsWith("STREAMING-") ? unchunk(body) : body;
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), data);
            Api.Resp r = new Api.Resp(200, "application/xml", new byte[0]);
            r.headers.put("ETag", "\"" + md5(data) + "\"");
            return r;
        }
        // Only PUT, GET and HEAD are served here, so a DELETE or POST on an object gets 405
        // MethodNotAllowed, while S3 deletes the object or runs the POST operation.
        if (!m.equals("GET") && !m.equals("HEAD")) return s3Error(405, "MethodNotAllowed");
        if (!f.isFile()) return s3Error(404, "NoSuchKey");
        byte[] data = Files.readAllBytes(f.toPath());
        String range = x.getRequestHeaders().getFirst("Range");
        Api.Resp r;
        // Only the forms bytes=first-last and bytes=first- are honoured. With a 1000-byte object,
        // bytes=200- gives 206 with bytes 200-999. A suffix range such as bytes=-500, or a list of
        // ranges, fails the match and returns the whole object with 200, whereas S3 answers
        // bytes=-500 with 206 and the last 500 bytes.
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] b = range.substring(6).split("-", -1);
            int from = Integer.parseInt(b[0]), to = b[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(b[1]), data.length - 1);
            if (from > to) return s3Error(416, "InvalidRange");
            r = new Api.Resp(206, contentType(f.getName()), Arrays.copyOfRange(data, from, to + 1));
            r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        } else {
            r = new Api.Resp(200, contentType(f.getName()), data);
        }
        r.headers.put("ETag", "\"" + md5(data) + "\"");
        r.headers.put("Accept-Ranges", "bytes");
        return r;
    }

    private static Api.Resp s3Error(int code, String what) {
        return Api.Resp.text(code, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + what + "</Code><Message>" + what + "</Message></Error>");
    }

    /** Decodes an aws-chunked body: "<hex size>;chunk-signature=...\r\n<bytes>\r\n" until size 0. */
    static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < body.length) {
            int eol = i;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            String head = new String(body, i, eol - i, StandardCharsets.ISO_8859_1);
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) s.append(String.format("%02x", b));
        return s.toString();
    }

    // ---- files the company keeps: product pictures and the app version on offer ----

    private void seedFiles() throws Exception {
        for (JSONObject img : Api.list(api.seed.getJSONArray("images"))) {
            File f = safe("images", "products", img.getString("imn"));
            if (f != null && !f.exists()) {
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), png(img.getString("imn").hashCode()));
            }
        }
        JSONObject app = api.db.has("app") ? api.db.getJSONObject("app") : api.seed.getJSONObject("app");
        File apk = safe("files", "Installer", app.getString("apk"));
        if (apk != null && !apk.exists()) {
            apk.getParentFile().mkdirs();
            try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
                z.putNextEntry(new ZipEntry("version.txt"));
                z.write(("versionCode=" + app.getInt("code") + "\nversionName=" + app.getString("name") + "\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
    }

    /** A 64x64 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < 64; y++) {
                z.write(0);
                for (int px = 0; px < 64; px++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        new DataOutputStream(ihdr).write(new byte[]{0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0});
        for (Object[] c : new Object[][]{{"IHDR", ihdr.toByteArray()}, {"IDAT", raw.toByteArray()}, {"IEND", new byte[0]}}) {
            byte[] type = ((String) c[0]).getBytes(StandardCharsets.US_ASCII), data = (byte[]) c[1];
            CRC32 crc = new CRC32();
            crc.update(type);
            crc.update(data);
            d.writeInt(data.length);
            d.write(type);
            d.write(data);
            d.writeInt((int) crc.getValue());
        }
        return out.toByteArray();
    }

    /** Args: [https port] [http port] [data dir]; defaults 8443, 8080, stubs/webservice/target/data. */
    public static void main(String[] args) throws Exception {
        WebServiceStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443, args.length > 1 ? Integer.parseInt(args[1]) : 8080,
                new File(args.length > 2 ? args[2] : "stubs/webservice/target/data"));
        System.out.println("Web service stand-in on https://127.0.0.1:" + s.getHttpsPort() + " and http://127.0.0.1:" + s.getHttpPort()
                + "; trust store " + s.getTrustStore().getAbsolutePath() + " (password " + STORE_PASSWORD + ")");
        Thread.currentThread().join();
    }
}
