/*
 * Stand-in for the company web service: the data side. Tokens, device ids, master data from
 * seed.json, every upload stored and served back by its download (keys renamed as the app reads
 * them), batch ids and mid acks, van and warehouse stock, document running numbers, approvals and
 * the pushes they would send, the app update offer and the report pages. State lives in
 * <data dir>/db.json. Only the org.json API common to Android and org.json:json is used.
 */
package stub.webservice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the app from two spec tables: call dispatches on method and resource, and DOWN and UP
 * name the arrays each resource returns or accepts. An upload stores each posted row under
 * store/array, stamped with a server id, uploader, device, batch and tick, fills linked ids from
 * earlier rows and can echo the client ids back. A download runs seed rows (full downloads only),
 * stored rows newer than the given date, or computed lists through map. Replenishment uploads and
 * the back-office methods open approvals that approval reads back; a PUT confirms or rejects
 * adjustments and returns, and the inventory upload marks replenishments received. Changes stay in
 * db until save.
 */
class Api {
    /** Answer of one call: HTTP status, content type and body. */
    static final class Resp {
        final int code; final String type; final byte[] data; final Map<String, String> headers = new HashMap<>();
        Resp(int code, String type, byte[] data) { this.code = code; this.type = type; this.data = data; }
        static Resp json(int code, Object o) { return text(code, "application/json; charset=utf-8", o.toString()); }
        static Resp text(int code, String type, String s) { return new Resp(code, type, s.getBytes(StandardCharsets.UTF_8)); }
    }

    /*
     * Downloads: "array|source|fields". Source "-" is the seed array of that name (full downloads
     * only), "coll" the rows uploaded to that collection, "-+coll" both, "*name" a computed list.
     * Field "key[:t][=src]": t is s (string, default), i (int), b (boolean) or n (int as text);
     * src names the stored key it comes from ("#" server id, "@t" stamp, "@u" uploader); a row
     * without src takes the key itself. "~" stands for the four audit fields.
     */
    static final Map<String, String[]> DOWN = new LinkedHashMap<>();
    /** Uploads: "array[>ackKey[:idKey]][;_field=key@coll[.matchKey[.valueKey]],...]". */
    static final Map<String, String[]> UP = new LinkedHashMap<>();
    static {
        String ids = "kai,ci1,ci2,ci3,aid,";
        DOWN.put("users", new String[]{
            "userdetails|*user|uid:i,cid:i,cnm,fnm,lnm,ino,bdt,ct1,ct2,rdt,jtl,dep,dbi,scd,vid,did:i,mfc,egf,mgr",
            "userdistributors|-|did:i,lnm,snm,ad1,ad2,ad3,tel,ext,mbl,fax,eml,tno,udt,rdj:i,scrt,scs,scr,tcrt,tcs,tcr,mpt",
            "uservaninventories|*van|vii:i=#,imi:i=mvi,vid:i,uid:i,pid:i,sab,foc,qin=qti,qot=qto,obl=oqt,nbl=bqt,rai=rpi,rtai=wri,rid=cri,iid=ini,rno=crn,ino,sai=aid,rmk,rst,mdt",
            "userwarehouses|*wh|wid:i,pid:i,qty:i,lnm,snm",
            "userassets|-|aid:i,ati:i,bcd,dsc,brd,mdl,did:i,rmk,udt",
            "userdocumenttypes|-|dti:i,pfx,nod,rmk,udt,uby"});
        DOWN.put("docrunningnum", new String[]{"userdocumentnumbers|*docno|pfx,scd,rno,dti,udt,dyr"});
        DOWN.put("products", new String[]{
            "products|-|pid:i,psn,pln,pref,pref2,bid:i,bn,tid:i,tn,sid:i,sgn,gid:i,gn,vid:i,vn,brid:i,brn,ptid:i,ptn,psid:i,ps,tax:b,pro:b,stat:b,~",
            "images|-|iid:i,pid:i,imn,def:b,~",
            "puoms|-|puid:n,pid:n,uid:n,ulnm,usnm,bcd,isldu,lduid:n,lduq:n,dh,dw,dl,dgw,dnw,dwu,~",
            "prices|-|ppgid:n,puid:n,pgid:n,effdt,expdt,dur:n,lpr,~,act:b",
            "bases|-|pbid:n,snm,lnm,~", "segments|-|psid:n,pbid:n,snm,lnm,~",
            "groups|-|pgid:n,psid:n,pbid:n,snm,lnm,~", "variants|-|pvid:n,pgid:n,psid:n,pbid:n,snm,lnm,~",
            "brands|-|pbrid:n,snm,lnm,~", "packsizes|-|ppsid:n,snm,lnm,~", "packtypes|-|pptid:n,snm,lnm,~",
            "pricegroups|-|prgid:n,snm,lnm,~,act:b", "uoms|-|uid:n,snm,lnm,~"});
        DOWN.put("customers", new String[]{
            "customers|*cust|cid:i,dtid:i,rno,cod,nm,altnm,ad1,ad2,ad3,pcd,sid:i,snm,aid:i,anm,did,dnm,sdid,sdnm,pvid,pvnm,kid:i,knm,ch1id:i,ch2id:i,ch3id:i,crno,pgid:i,pgnm,glat,glng,ptid:i,ctm,clm,ccr,blk:b,tax:b,tex,tno,dcr,prid,ccid,ccnm,rmk,~,act,aul",
            "channels|-|chid:i,prid:i,snm,lnm,~",
            "contacts|-|cid:i,ctid:i,cnm,pri:b,tel,ext,mbl,fax,eml,bdt,rmk,~",
            "altaddress|-|cid:i,aid:i,ad1,ad2,ad3,pos,sta:i,typ:i",
            "assets|-+customers/customerassets|cid:i,vid:i,aid:i=_aid,bcd=abd,asid:i=asi,rmk,rsn,cdt=dte,uid:i,img=aim,lat,lng,num",
            "stocktake|customers/stocktakes|sid:i=#,cid:i,vid:i,pid:i,lq1:i,lq2:i,lq3:i,dte,uid:i",
            "customerimages|-+customers/customerimg|cii:i=#,cid:i,def,cim=inm,cdt=@t,cby=@u,udt=@t,uby=@u"});
        DOWN.put("routes", new String[]{
            "routes|*route|cid:i,uid:i,rid:i,sdt,wno:i",
            "visits|routes/visits|vid:i=#,sdt,edt,rid:i,cid:i,rsn,uid:i,lat,lng",
            "misscalls|routes/misscalls|cid:i,mci:i=#,dte,rid:i,uid:i,rsn,rmk,lat,lng,img=mci",
            "visitnotes|routes/visitnotes|vnid:i=#,cid:i,rid:i,vid:i=_vid,uid:i,fup,obj=cob,not,nvs,dte=cdt,nid:i",
            "routescustomer|*rcust|rcid:i,rid:i,cid:i,obj,vdt",
            "visitnotemasterproducts|-|pid:i,pnm,cdt,cby,udt,uby,act"});
        String doc = "sub,dsc,cds,tax,itx,ntx,rdg,gtl,rmk,ddt";
        DOWN.put("salesorders", new String[]{
            "so|salesorders/salesorders|sno=ino,vid:i,sdt=idt,cid:i,adid,dcr,dsd,tmi,dti,pmi,ttw,txr,uid:i," + doc + ",ctm:i=crt,ino=_no,tbt,mdt,scrt,scr,tcrt,tcr,pqm:i",
            "sodetails|salesorders/salesorderdetails|soi:i=#,sno=ino,pid:i,qty:i,foc:b,mfc:b,upc,sub,dsc,cds,tax,ltl,mdt,scr,tcr",
            "sopromoconditions|salesorders/promoconditions|pri:i,cid:i,sno=ino,pid:i,qty:i,uid:i,amt",
            "sopromoincentives|salesorders/promoincentives|pri:i,iid:i,sno=ino,pid:i,qty:i,uid:i,amt,pct"});
        DOWN.put("invoices", new String[]{
            "invoices|invoices/invoices|ino,idt,cid:i,vid:i,uid:i,dcr,txr,ttw,tmi,dti," + doc + ",cno,tbt,mdt,scrt,scr,tcrt,tcr,pqm:i",
            "invoicedetails|invoices/invoicedetails|idi:i=#,ino,pid:i,qty:i,foc:b,mfc:b,upc,sub,dsc,cds,tax,ltl,mdt,scr,tcr",
            "invpromoconditions|invoices/promoconditions|pri:i,cid:i,ino,pid:i,qty:i,uid:i,amt",
            "invpromoincentives|invoices/promoincentives|pri:i,iid:i,ino,pid:i,qty:i,uid:i,amt,pct"});
        String img = "crdt=mdt,crby=@u,updt=@t,upby=@u";
        DOWN.put("collections", new String[]{
            "collectionheaders|collections/collectionheaders|cno,cdt,amt,vid:i,cid:i,uid:i,scrt,tcrt,pqm:i",
            "collectioninvoices|collections/collectioninvoices|cii:i=#,cni:i=_cni,cid:i,cno,ino,ini:i=_ini,vid:i",
            "collectionpayments|collections/collectionpayments|cpi:i=#,cni:i=_cni,cno,vid:i,cid:i,ics,ibk,bid,cqn,cqd,amt,rmk,ptp,anm=acn,atp,ano,edt,cne=eml,rfe,can,cbi,crn",
            "creditnotes|returns/returns|cni:i=#,cno=rno,cdt=rdt,cid:i,gtl=amt,udt=@t",
            "chequeimages|collections/chequeimages|cno,imn," + img,
            "bankimages|collections/bankimages|bno,imn," + img});
        DOWN.put("returns", new String[]{
            "returns|returns/returns|rno,rdt,cnd,cid:i,uid:i,ino,idt,vid,dsc,cdr,cds,tax,txr,itx,ntx,sub,rdg,gtl=amt,rmk,rea=rsn,cno,tbt,scrt,scr,tcrt,tcr,pqm:i",
            "returndetails|returns/returndetails|rdi:i=#,rno,ino,pid:i,qty,foc,mfc,upr=upc,sub,dsc,cds,tax,ltl=amt,cnd,edt=exp,scr,tcr"});
        DOWN.put("replenishments", new String[]{
            "replenishments|replenishments/replenishments|rno,rdt,vid:i,uid:i,did:n=_doc,rmk,ano=_ano",
            "replenishmentdetails|replenishments/replenishmentdetails|rdi:i=#,rno,pid:i,qty,aqt:n=_aqt,rmk"});
        DOWN.put("expenses", new String[]{
            "expenses|expenses/expenses|eid:i=#,uid:i,eti:i,ttl,eno,lat,lng,val,qty,rmk," + img,
            "expenseimages|expenses/expenseimages|eno,imn," + img});
        DOWN.put("surveys", new String[]{
            "surveys|surveys/surveys|sid:i=#,uid:i,did:i,dnm,prc,prm,sri:i,rmk,ttl,sno," + img,
            "surveyimages|surveys/surveyimages|sno,imn,crdt=@t,crby=@u,updt=@t,upby=@u",
            "surveynew|-|sid:i,sdt,edt,ttl,des,did:i", "surveyquestions|-|sid:i,qid:i",
            "questions|-|qid:i,ttl,qtyp:i,did:i,req", "questiontypes|-|qtyp:i,des",
            "questionitems|-|qlid:i,qid:i,itm", "surveyassignments|-|said:i,sid:i,kid,cid1,cid2,cid3,arid,cid"});
        DOWN.put("promotions", new String[]{
            "promoheaders|-|pid:i,ttl,dsc,sdt,edt,por:i,did:i,isp,atv",
            "promoassignments|-|pai:i,pid:i," + ids + "cid,gid,oti",
            "promoconditions|-|pci:i,pid:i,cti:i,amt,qty:i,uid:i,mam,mqt,stp",
            "promoconditionproducts|-|pcp:i,pci:i,gid,vid,pid,exc,mst,mqt",
            "promoincentives|-|pii:i,pid:i,iti:i,amt,qty,uid,pct,oup,stp",
            "promoincentiveproducts|-|pip:i,pii:i,gid,vid,pid"});
        DOWN.put("messages", new String[]{"messages|-|mid:i,ttl,ctn,did:i,sdt,edt,udt",
            "messageapplies|-|mai:i,msi:i," + ids + "did,cid,gid,oti,udt"});
        DOWN.put("mustsells", new String[]{"mustsells|-|msi:i,mnm,did:i,sdt,edt,udt",
            "mustsellproducts|-|mpi:i,msi:i,pid:i,qty", "mustsellapplies|-|mai:i,msi:i," + ids + "did,cid,gid,oti,udt"});
        DOWN.put("references", new String[]{
            "countries|-|cid:i,lnm,snm,udt", "states|-|sid:i,cid:i,lnm,snm,udt", "areas|-|aid:i,lnm,snm,udt",
            "reasons|-|rid:i,rti:i,dsc,lnm,snm,udt", "assetstates|-|asi:i,dsc,udt", "assettypes|-|ati:i,dsc,udt",
            "banks|-|bid:i,lnm,snm,udt", "keyaccounts|-|kai:i,lnm,snm,udt", "documentstatuses|-|dsi:i,dsc,udt",
            "expensetypes|-|eti:i,tid:i,lnm,snm,act", "districts|-|did:i,sid:i,lnm,snm,enm",
            "subdistricts|-|sdid:i,did:i,lnm,snm,enm", "stockrotation|-|rid:i,rst", "deliverytypes|-|dti:i,dtp,act",
            "paymentmodes|-|pmi:i,pmd,act", "natureofvisits|-|nvid:i,des,dte,act"});
        DOWN.put("settings", new String[]{"appsettings|-|sid:i,cde,val,dsc,sys,udt"});
        DOWN.put("reports", new String[]{"saleshistories|*hist|hdi:i,cid,pid:i,uid:i,tdt,trf,qty,fqt,val"});

        UP.put("routes", new String[]{"visits>visitid", "misscalls>miscallid",
            "visitnotes>visitnoteid;_vid=vid@routes/visits.mid", "visitnotesproducts>visitnoteproductid"});
        UP.put("replenishments", new String[]{"replenishments>replenishments", "replenishmentdetails>details"});
        UP.put("replenishments/inventoryreplenishment", new String[]{"vaninventories"});
        UP.put("invoices", new String[]{"invoices>invoices", "invoicedetails>details", "promoconditions>conditions", "promoincentives>incentives"});
        UP.put("salesorders", new String[]{"salesorders>salesorders", "salesorderdetails>salesorderdetails", "promoconditions>conditions", "promoincentives>incentives"});
        UP.put("collections", new String[]{"collectionheaders>headers", "collectionpayments>payments;_cni=cno@collections/collectionheaders",
            "collectioninvoices>invoices;_cni=cno@collections/collectionheaders,_ini=ino@invoices/invoices", "chequeimages>cheques", "bankimages>banks"});
        UP.put("returns", new String[]{"returns>returns", "returndetails>details"});
        UP.put("expenses", new String[]{"expenses>expenses", "expenseimages>images"});
        UP.put("surveys", new String[]{"surveys>surveys", "surveyimages>images", "surveyvalue>surveyvalues", "surveyvaluedetails>surveyvaluedetails"});
        UP.put("customers", new String[]{"customerassets>custassets;_aid=abd@-userassets.bcd.aid", "customergps", "stocktakes>stocktakeid", "customerimg"});
        UP.put("users", new String[]{"vaninventories>vaninventories"});
        UP.put("docrunningnum", new String[]{"runningnumbers"});
        UP.put("logs", new String[]{"synclogs>synclogs:sid", "errorlogs>errorlogs:eid", "syncstatuslogs>syncstatuslogs:sid"});
        UP.put("mobiledblog", new String[]{"syncmobiledatabaselogs"});
    }

    final JSONObject seed;
    final JSONObject db;
    private final File dbFile;
    private final SecureRandom random = new SecureRandom();

    Api(File dir) throws Exception {
        try (InputStream in = Api.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        dbFile = new File(dir, "db.json");
        db = dbFile.exists() ? new JSONObject(new String(Files.readAllBytes(dbFile.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
        for (String k : new String[]{"seq", "tokens", "refresh", "devices", "rows", "docno", "wh", "fcm", "unsync"}) {
            if (!db.has(k)) db.put(k, new JSONObject());
        }
        if (!db.has("pushes")) db.put("pushes", new JSONArray());
    }

    void save() throws IOException {
        File tmp = new File(dbFile.getPath() + ".tmp");
        Files.write(tmp.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), dbFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---- small helpers ----

    static JSONObject error(String message) throws Exception {
        return new JSONObject().put("status", "error").put("batchid", 0).put("message", message);
    }

    static String fmt(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    static long since(String date) {
        if (date == null || date.trim().isEmpty()) return -1;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(date.trim()).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    /** A strictly increasing stamp, so a row stored after a download is newer than its date. */
    long tick() throws Exception {
        long t = Math.max(System.currentTimeMillis(), db.optLong("clock") + 1);
        db.put("clock", t);
        return t;
    }

    int next(String name) throws Exception {
        JSONObject seq = db.getJSONObject("seq");
        int n = Math.max(seq.optInt(name, 999), 999) + 1;
        seq.put(name, n);
        return n;
    }

    static int toInt(Object v) {
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        try {
            return (int) Double.parseDouble(String.valueOf(v).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static Object conv(Object v, char type) {
        if (v == JSONObject.NULL) v = null;
        switch (type) {
            case 'i': return toInt(v);
            case 'n': return String.valueOf(toInt(v));
            case 'b': return v instanceof Boolean ? v : v != null && (toInt(v) != 0 || "true".equalsIgnoreCase(String.valueOf(v)));
            default:
                if (v == null) return "";
                if (v instanceof Number && ((Number) v).doubleValue() == ((Number) v).longValue()) return String.valueOf(((Number) v).longValue());
                return String.valueOf(v);
        }
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    static String str(Object v) {
        return (String) conv(v, 's');
    }

    JSONArray coll(String name) throws Exception {
        JSONObject rows = db.getJSONObject("rows");
        if (!rows.has(name)) rows.put(name, new JSONArray());
        return rows.getJSONArray(name);
    }

    /** Rows a user uploaded to a collection (uid 0: everybody's). */
    List<JSONObject> stored(String name, int uid) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : list(coll(name))) if (uid == 0 || r.optInt("_u") == uid) l.add(r);
        return l;
    }

    JSONObject find(List<JSONObject> rows, String key, Object value) throws Exception {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (str(rows.get(i).opt(key)).equals(str(value))) return rows.get(i);
        }
        return null;
    }

    JSONObject user(int uid) throws Exception {
        return find(list(seed.getJSONArray("users")), "uid", uid);
    }

    JSONObject map(JSONObject row, String fields) throws Exception {
        JSONObject o = new JSONObject();
        for (String f : fields.replace("~", "crdt=@t,crby=@u,updt=@t,upby=@u").split(",")) {
            String key = f, src = null;
            char type = 's';
            int eq = f.indexOf('=');
            if (eq > 0) { src = f.substring(eq + 1); key = f.substring(0, eq); }
            int c = key.indexOf(':');
            if (c > 0) { type = key.charAt(c + 1); key = key.substring(0, c); }
            Object v = null;
            if ("#".equals(src)) v = row.opt("_id");
            else if ("@t".equals(src)) v = row.has("_t") ? fmt(row.getLong("_t")) : null;
            else if (src != null) v = row.opt(src.equals("@u") ? "_u" : src);
            if (v == null) v = row.opt(key);
            o.put(key, conv(v, type));
        }
        return o;
    }

    // ---- authentication ----

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** POST /<api>/token: password and refresh_token grants, answered the way an OAuth server does. */
    Resp token(String body) throws Exception {
        Map<String, String> p = form(body);
        JSONObject client = seed.getJSONObject("client");
        if (!client.getString("id").equals(p.get("client_id")) || !client.getString("secret").equals(p.get("client_secret"))) {
            return Resp.json(400, new JSONObject().put("error", "invalid_client").put("error_description", "Client credentials are invalid."));
        }
        JSONObject u = null;
        String refresh = p.get("refresh_token");
        if ("password".equals(p.get("grant_type"))) {
            for (JSONObject x : list(seed.getJSONArray("users"))) {
                if (x.getString("login").equalsIgnoreCase(String.valueOf(p.get("username"))) && x.getString("password").equals(p.get("password"))) u = x;
            }
            if (u == null) return Resp.json(400, new JSONObject().put("error", "invalid_grant").put("error_description", "The user name or password is incorrect."));
            refresh = newToken();
            db.getJSONObject("refresh").put(refresh, u.getInt("uid"));
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            if (refresh == null || !db.getJSONObject("refresh").has(refresh)) {
                return Resp.json(400, new JSONObject().put("error", "invalid_grant").put("error_description", "The refresh grant is unknown."));
            }
            u = user(db.getJSONObject("refresh").getInt(refresh));
        } else {
            return Resp.json(400, new JSONObject().put("error", "unsupported_grant_type"));
        }
        String access = newToken();
        db.getJSONObject("tokens").put(access, new JSONObject().put("uid", u.getInt("uid")).put("exp", System.currentTimeMillis() + 86_400_000L));
        return Resp.json(200, new JSONObject().put("access_token", access).put("token_type", "bearer").put("expires_in", 86399)
                .put("refresh_token", refresh).put("userName", u.getString("login")));
    }

    /** The user id of a valid "Bearer <token>" header, else 0. */
    int auth(String header) throws Exception {
        if (header == null || !header.startsWith("Bearer ")) return 0;
        JSONObject t = db.getJSONObject("tokens").optJSONObject(header.substring(7).trim());
        return t != null && t.getLong("exp") > System.currentTimeMillis() ? t.getInt("uid") : 0;
    }

    // ---- the api/<version>/<resource> calls ----

    static boolean isPublic(String method, String res) {
        return res.startsWith("mobileupdater") || res.equals("settings/getmobileswitchuserpassword")
                || (method.equals("GET") && (res.equals("files") || res.equals("images")));
    }

    Resp call(String method, String res, Map<String, String> q, String body, int uid) throws Exception {
        if (method.equals("GET")) {
            if (res.equals("mobileupdater")) return Resp.json(200, update(toInt(q.get("versioncode"))));
            if (res.equals("settings/getmobileswitchuserpassword")) {
                JSONArray a = new JSONArray();
                for (JSONObject r : list(seed.getJSONArray("switchuserpassword"))) a.put(map(r, "sid:i,cde,val,dsc,sys,udt"));
                return Resp.json(200, new JSONObject().put("appsettings", a));
            }
            if (res.endsWith("/approved")) return Resp.json(200, approval(res, toInt(q.get("id")), uid));
            if (DOWN.containsKey(res)) return Resp.json(200, download(res, uid, q.get("date")));
        } else if (method.equals("PUT")) {
            if (res.equals("mobileupdater/updateunsyncdatabit")) {
                if (user(toInt(q.get("id"))) == null) return Resp.json(400, error("Unknown user " + q.get("id")));
                db.getJSONObject("unsync").put(String.valueOf(toInt(q.get("id"))), fmt(tick()));
                return Resp.json(200, new JSONObject().put("status", "success"));
            }
            if (res.equals("users/approved") || res.equals("returns/approved")) {
                JSONObject a = approvalRow(res.startsWith("users") ? "adjustment" : "return", toInt(q.get("id")), uid);
                if (a == null) return Resp.text(200, "text/plain", "0");
                JSONObject check = new JSONObject(body.isEmpty() ? "{}" : body);
                a.put("state", "success".equals(check.optString("status")) ? "confirmed" : "rejected").put("check", check);
                return Resp.text(200, "text/plain", String.valueOf(a.getInt("_id")));
            }
        } else if (method.equals("POST")) {
            JSONObject in = new JSONObject(body.isEmpty() ? "{}" : body);
            if (res.equals("users/device")) {
                JSONObject devices = db.getJSONObject("devices");
                String key = in.optString("did") + "|" + in.optString("srl");
                if (!devices.has(key)) devices.put(key, new JSONObject(in.toString()).put("id", next("device")).put("uid", uid));
                return Resp.text(200, "text/plain", String.valueOf(devices.getJSONObject(key).getInt("id")));
            }
            if (res.equals("GCMTokens")) {
                db.getJSONObject("fcm").put(String.valueOf(uid), in.optString("iid"));
                return Resp.json(200, new JSONObject().put("status", "success"));
            }
            if (UP.containsKey(res)) return Resp.json(200, upload(res, uid, in));
        }
        return Resp.json(404, error("No such call: " + method + " " + res));
    }

    JSONObject update(int versionCode) throws Exception {
        JSONObject app = db.has("app") ? db.getJSONObject("app") : seed.getJSONObject("app");
        return new JSONObject().put("date", fmt(System.currentTimeMillis())).put("nvr", app.getInt("code") > versionCode)
                .put("apn", app.getString("apk")).put("cde", app.getInt("code")).put("nme", app.getString("name"))
                .put("fce", app.getString("forced")).put("rdt", app.getString("released")).put("ucd", app.getInt("updatecode"));
    }

    JSONObject download(String path, int uid, String date) throws Exception {
        long since = since(date);
        JSONObject out = new JSONObject().put("date", fmt(tick()));
        for (String spec : DOWN.get(path)) {
            String[] s = spec.split("\\|");
            List<JSONObject> rows = new ArrayList<>();
            if (s[1].startsWith("*")) rows = computed(s[1].substring(1), uid, since);
            else {
                if (s[1].startsWith("-") && since < 0) rows.addAll(list(seed.optJSONArray(s[0])));
                String c = s[1].replaceFirst("^-\\+?", "");
                if (!c.isEmpty()) for (JSONObject r : stored(c, uid)) if (r.optLong("_t") > since) rows.add(r);
            }
            JSONArray a = new JSONArray();
            for (JSONObject r : rows) a.put(map(r, s[2]));
            out.put(s[0], a);
        }
        return out;
    }

    JSONObject upload(String path, int uid, JSONObject in) throws Exception {
        int batch = next("batch");
        long t = tick();
        String store = path.equals("replenishments/inventoryreplenishment") ? "users" : path;
        JSONObject out = new JSONObject().put("status", "success").put("batchid", batch).put("statusid", 7);
        for (String spec : UP.get(path)) {
            String[] parts = spec.split(";");
            String[] ack = parts[0].split(">");
            String name = ack[0], idKey = "mid";
            if (ack.length > 1 && ack[1].contains(":")) { idKey = ack[1].split(":")[1]; ack[1] = ack[1].split(":")[0]; }
            JSONArray acks = new JSONArray();
            for (JSONObject o : list(in.optJSONArray(name))) {
                JSONObject row = copy(o).put("_id", next(store + "/" + name)).put("_u", uid).put("_d", in.opt("did")).put("_b", batch).put("_t", t);
                if (parts.length > 1) link(row, parts[1], uid);
                if (store.equals("salesorders") && name.equals("salesorders")) row.put("_no", String.format("SO%06d", row.getInt("_id")));
                if (name.equals("replenishments")) row.put("_doc", "11");
                coll(store + "/" + name).put(row);
                Object id = o.opt(idKey);
                acks.put(new JSONObject().put(idKey, str(id).matches("-?\\d+") ? (Object) toInt(id) : id));
            }
            if (ack.length > 1) out.put(ack[1], acks);
        }
        if (path.equals("replenishments")) {
            for (JSONObject h : stored("replenishments/replenishments", uid)) if (h.getInt("_b") == batch) approveReplenishment(h, uid, batch);
        } else if (path.equals("replenishments/inventoryreplenishment")) {
            receiveReplenishment(toInt(in.opt("replenishapproveid")), uid);
        } else if (path.equals("docrunningnum")) {
            JSONObject docno = db.getJSONObject("docno");
            for (JSONObject r : list(in.optJSONArray("runningnumbers"))) {
                String key = str(r.opt("scd")) + "|" + toInt(r.opt("dti")) + "|" + toInt(r.opt("dyr"));
                JSONObject old = docno.optJSONObject(key);
                if (old == null || toInt(old.opt("rno")) < toInt(r.opt("rno"))) docno.put(key, copy(r).put("_t", t));
            }
        }
        return out;
    }

    /** "_f=key@coll[.matchKey[.valueKey]]": copies a server id (or value) found by a shared key. */
    void link(JSONObject row, String specs, int uid) throws Exception {
        for (String spec : specs.split(",")) {
            String[] a = spec.split("[=@]");
            String[] t = a[2].split("\\.");
            List<JSONObject> rows = t[0].startsWith("-") ? list(seed.getJSONArray(t[0].substring(1))) : stored(t[0], uid);
            JSONObject hit = row.has(a[1]) ? find(rows, t.length > 1 ? t[1] : a[1], row.get(a[1])) : null;
            if (hit != null) row.put(a[0], hit.opt(t.length > 2 ? t[2] : "_id"));
        }
    }

    List<JSONObject> computed(String name, int uid, long since) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONObject u = user(uid);
        switch (name) {
            case "user":
                if (u != null) out.add(u);
                break;
            case "van":
                for (JSONObject r : van(uid)) if (r.optLong("_t") > since) out.add(r);
                break;
            case "wh":
                for (JSONObject w : list(seed.getJSONArray("userwarehouses"))) out.add(copy(w).put("qty", warehouse(w.getInt("pid"))));
                break;
            case "docno":
                for (java.util.Iterator<String> k = db.getJSONObject("docno").keys(); k.hasNext(); ) {
                    JSONObject r = db.getJSONObject("docno").getJSONObject(k.next());
                    if (u != null && str(r.opt("scd")).equals(u.getString("scd"))) {
                        JSONObject type = find(list(seed.getJSONArray("userdocumenttypes")), "dti", r.opt("dti"));
                        out.add(copy(r).put("pfx", type == null ? "" : type.getString("pfx")).put("udt", fmt(r.getLong("_t"))));
                    }
                }
                break;
            case "cust":
                for (JSONObject c : list(seed.getJSONArray("customers"))) {
                    JSONObject gps = find(stored("customers/customergps", 0), "cid", c.get("cid"));
                    if (gps != null) c = copy(c).put("glat", gps.opt("lat")).put("glng", gps.opt("lng")).put("_t", gps.getLong("_t")).put("_u", gps.opt("uid"));
                    if (c.optLong("_t", since < 0 ? 0 : -1) > since) out.add(c);
                }
                break;
            case "route":
            case "rcust":
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, -7);
                out = plan(uid, day, 21, name.equals("rcust"));
                break;
            case "hist":
                for (JSONObject d : stored("invoices/invoicedetails", uid)) {
                    JSONObject h = find(stored("invoices/invoices", uid), "ino", d.opt("ino"));
                    if (h == null || d.getLong("_t") <= since) continue;
                    boolean foc = (Boolean) conv(d.opt("foc"), 'b');
                    out.add(new JSONObject().put("hdi", d.getInt("_id")).put("cid", h.opt("cid")).put("pid", d.opt("pid")).put("uid", uid)
                            .put("tdt", h.opt("idt")).put("trf", d.opt("ino")).put("qty", foc ? "0" : str(d.opt("qty")))
                            .put("fqt", foc ? str(d.opt("qty")) : "0").put("val", d.opt("ltl")));
                }
                break;
        }
        return out;
    }

    /**
     * The route plan of a user laid out over days from "from" on: one route row per planned
     * customer and day (ISO weekday digits in "days"), or (customers) one row per plan entry with
     * its next visit date.
     */
    List<JSONObject> plan(int uid, Calendar from, int days, boolean customers) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String today = f.format(new Date());
        List<JSONObject> entries = list(seed.getJSONArray("routeplan"));
        for (int e = 0; e < entries.size(); e++) {
            JSONObject p = entries.get(e);
            if (p.getInt("uid") != uid) continue;
            Calendar day = (Calendar) from.clone();
            for (int i = 0; i < days; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                int iso = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
                if (!p.getString("days").contains(String.valueOf(iso))) continue;
                String d = f.format(day.getTime());
                if (!customers) out.add(new JSONObject().put("cid", p.get("cid")).put("uid", uid).put("rid", p.get("rid")).put("sdt", d)
                        .put("wno", day.get(Calendar.WEEK_OF_YEAR)));
                else if (d.compareTo(today) >= 0) {
                    out.add(new JSONObject().put("rcid", e + 1).put("rid", p.get("rid")).put("cid", p.get("cid")).put("obj", p.get("obj")).put("vdt", d));
                    break;
                }
            }
        }
        return out;
    }

    // ---- stock ----

    /** Van movements of the user's vehicle: opening stock, then every uploaded movement, with the server's running balance. */
    List<JSONObject> van(int uid) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject u = user(uid);
        if (u == null) return rows;
        int vid = toInt(u.opt("vid"));
        for (JSONObject s : list(seed.getJSONArray("vanstock"))) {
            if (s.getInt("vid") == vid) rows.add(new JSONObject().put("_id", s.get("vii")).put("mvi", 1).put("vid", vid).put("uid", uid).put("pid", s.get("pid"))
                    .put("sab", s.get("sab")).put("foc", "0").put("qti", s.get("qty")).put("qto", 0).put("rmk", "OPENING STOCK").put("mdt", "2024-01-01 00:00:00"));
        }
        for (JSONObject r : stored("users/vaninventories", 0)) if (toInt(r.opt("vid")) == vid) rows.add(copy(r));
        Map<String, Integer> bal = new HashMap<>();
        for (JSONObject r : rows) {
            String key = toInt(r.opt("pid")) + "|" + toInt(r.opt("sab"));
            int old = bal.getOrDefault(key, 0), now = old + toInt(r.opt("qti")) - toInt(r.opt("qto"));
            bal.put(key, now);
            r.put("oqt", old).put("bqt", now).put("rst", "1");
        }
        return rows;
    }

    int vanBalance(int uid, int productId, boolean sellable) throws Exception {
        int b = 0;
        for (JSONObject r : van(uid)) if (toInt(r.opt("pid")) == productId && toInt(r.opt("sab")) == (sellable ? 1 : 0)) b = r.getInt("bqt");
        return b;
    }

    int warehouse(int productId) throws Exception {
        JSONObject wh = db.getJSONObject("wh");
        if (!wh.has(String.valueOf(productId))) {
            JSONObject w = find(list(seed.getJSONArray("userwarehouses")), "pid", productId);
            wh.put(String.valueOf(productId), w == null ? 0 : w.getInt("qty"));
        }
        return wh.getInt(String.valueOf(productId));
    }

    // ---- approvals ----

    JSONObject approvalRow(String kind, int id, int uid) throws Exception {
        for (JSONObject a : list(coll("approvals"))) {
            if (a.getInt("_id") == id && a.getString("kind").equals(kind) && (uid == 0 || a.getInt("uid") == uid)) return a;
        }
        return null;
    }

    void push(int uid, String module, String id) throws Exception {
        db.getJSONArray("pushes").put(new JSONObject().put("to", db.getJSONObject("fcm").optString(String.valueOf(uid)))
                .put("uid", uid).put("module", module).put("id", id));
    }

    private JSONObject newApproval(String kind, String prefix, int uid, JSONArray details) throws Exception {
        int id = next("approval");
        JSONObject u = user(uid);
        JSONObject a = new JSONObject().put("_id", id).put("kind", kind).put("rno", String.format("%s%06d", prefix, id)).put("uid", uid)
                .put("vid", toInt(u.opt("vid"))).put("details", details).put("state", "sent").put("_t", tick());
        coll("approvals").put(a);
        push(uid, kind, String.valueOf(id));
        return a;
    }

    /** Approves each requested line up to what the warehouse holds, in the unit requested. */
    void approveReplenishment(JSONObject header, int uid, int batch) throws Exception {
        JSONArray details = new JSONArray();
        for (JSONObject d : stored("replenishments/replenishmentdetails", uid)) {
            if (d.getInt("_b") != batch || !str(d.opt("rno")).equals(str(header.opt("rno")))) continue;
            JSONObject puom = find(list(seed.getJSONArray("puoms")), "puid", d.opt("pid"));
            int ldu = puom == null ? 1 : Math.max(1, toInt(puom.opt("lduq"))), product = puom == null ? 0 : toInt(puom.opt("pid"));
            int qty = Math.max(0, Math.min(toInt(d.opt("qty")), warehouse(product) / ldu));
            db.getJSONObject("wh").put(String.valueOf(product), warehouse(product) - qty * ldu);
            details.put(new JSONObject().put("pui", toInt(d.opt("pid"))).put("qty", String.valueOf(qty)));
        }
        newApproval("replenishment", "RA", uid, details).put("rrn", str(header.opt("rno")));
    }

    /** The van took the approved stock in: the request shows approved, with its approval number. */
    void receiveReplenishment(int id, int uid) throws Exception {
        JSONObject a = approvalRow("replenishment", id, uid);
        if (a == null) return;
        a.put("state", "received");
        long t = tick();
        for (JSONObject h : stored("replenishments/replenishments", uid)) {
            if (str(h.opt("rno")).equals(a.getString("rrn"))) h.put("_doc", "4").put("_ano", a.getString("rno")).put("_t", t);
        }
        for (JSONObject d : stored("replenishments/replenishmentdetails", uid)) {
            JSONObject line = str(d.opt("rno")).equals(a.getString("rrn")) ? find(list(a.getJSONArray("details")), "pui", d.opt("pid")) : null;
            if (line != null) d.put("_aqt", line.get("qty")).put("_t", t);
        }
    }

    /** Back office: return qty of a product from the user's van to the warehouse (capped at the van balance). */
    int approveVanReturn(String login, int productId, boolean sellable, int qty) throws Exception {
        int uid = uidOf(login);
        int q = Math.min(qty, vanBalance(uid, productId, sellable));
        if (q <= 0) return 0;
        JSONArray d = new JSONArray().put(new JSONObject().put("pid", productId).put("qty", String.valueOf(q)).put("rse", sellable ? "1" : "0"));
        return newApproval("return", "VR", uid, d).getInt("_id");
    }

    /** Back office: set the counted quantity of a product on the user's van, as a change against the server's balance. */
    int adjustStock(String login, int productId, boolean sellable, int counted) throws Exception {
        int uid = uidOf(login);
        int old = vanBalance(uid, productId, sellable);
        JSONArray d = new JSONArray().put(new JSONObject().put("pid", productId).put("oqt", String.valueOf(old))
                .put("vqt", String.valueOf(counted - old)).put("rse", sellable ? "1" : "0"));
        return newApproval("adjustment", "SA", uid, d).getInt("_id");
    }

    int uidOf(String login) throws Exception {
        for (JSONObject u : list(seed.getJSONArray("users"))) if (u.getString("login").equalsIgnoreCase(login)) return u.getInt("uid");
        throw new IllegalArgumentException("No user " + login);
    }

    JSONObject approval(String res, int id, int uid) throws Exception {
        String kind = res.startsWith("users") ? "adjustment" : res.startsWith("returns") ? "return" : "replenishment";
        JSONObject a = approvalRow(kind, id, uid);
        JSONArray head = new JSONArray(), lines = a == null ? new JSONArray() : a.getJSONArray("details");
        if (a != null) {
            head.put(new JSONObject().put(kind.equals("adjustment") ? "sai" : "rai", id).put(kind.equals("adjustment") ? "sno" : "rno", a.getString("rno"))
                    .put("vid", a.getInt("vid")).put("uid", a.getInt("uid")));
            if (a.has("rrn")) head.getJSONObject(0).put("rrn", a.getString("rrn"));
        }
        if (kind.equals("adjustment")) return new JSONObject().put("stockadjustment", head).put("stockadjustmentdetails", lines);
        if (kind.equals("return")) return new JSONObject().put("vanreturnapprove", head).put("vanreturnapprovedetails", lines);
        return new JSONObject().put("repapprove", head).put("repapprovedetails", lines);
    }

    // ---- report pages ----

    static String esc(Object o) {
        return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String page(String title, StringBuilder body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    String customerName(Object cid) throws Exception {
        JSONObject c = find(list(seed.getJSONArray("customers")), "cid", cid);
        return c == null ? str(cid) : c.getString("nm");
    }

    /** GET /?userId=&iv=&companyId=: the salesman id comes AES-encrypted with the report key. */
    Resp reportPage(Map<String, String> q) throws Exception {
        int uid;
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getString("reportkey").getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(unb64(q.get("iv"))));
            uid = toInt(new String(c.doFinal(unb64(q.get("userId"))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return Resp.text(400, "text/html; charset=utf-8", page("Report", new StringBuilder("<p>The report link is not valid.</p>")));
        }
        JSONObject u = user(uid);
        StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>Document</th><th>Count</th><th>Total</th></tr>");
        String[][] kinds = {{"Invoices", "invoices/invoices", "gtl"}, {"Sales orders", "salesorders/salesorders", "gtl"},
                {"Collections", "collections/collectionheaders", "amt"}, {"Returns", "returns/returns", "amt"}, {"Visits", "routes/visits", ""}};
        for (String[] k : kinds) {
            double sum = 0;
            for (JSONObject r : stored(k[1], uid)) sum += toDouble(r.opt(k[2]));
            b.append("<tr><td>").append(k[0]).append("</td><td>").append(stored(k[1], uid).size()).append("</td><td>")
                    .append(k[2].isEmpty() ? "" : String.format("%.2f", sum)).append("</td></tr>");
        }
        b.append("</table><h3>Invoices</h3><table border=\"1\"><tr><th>No.</th><th>Date</th><th>Customer</th><th>Total</th></tr>");
        for (JSONObject r : stored("invoices/invoices", uid)) {
            b.append("<tr><td>").append(esc(r.opt("ino"))).append("</td><td>").append(esc(r.opt("idt"))).append("</td><td>")
                    .append(esc(customerName(r.opt("cid")))).append("</td><td>").append(esc(r.opt("gtl"))).append("</td></tr>");
        }
        String who = u == null ? "salesman " + uid : u.getString("fnm") + " " + u.getString("lnm");
        return Resp.text(200, "text/html; charset=utf-8", page("Sales report: " + who + " (company " + str(q.get("companyId")) + ")", b.append("</table>")));
    }

    static byte[] unb64(String s) {
        return Base64.getMimeDecoder().decode(String.valueOf(s).replace('_', '/').replace('-', '+').replaceAll("\\s", ""));
    }

    static double toDouble(Object v) {
        try {
            return Double.parseDouble(str(v));
        } catch (Exception e) {
            return 0;
        }
    }

    /** POST .../Dashboard/CallRate with {json: "{'callrate':[{'uid','sdt','edt'}]}"}: planned calls against visits and missed calls. */
    Resp callRatePage(String body) throws Exception {
        JSONObject req = new JSONObject(new JSONObject(body).getString("json"));
        StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>Salesman</th><th>From</th><th>To</th><th>Planned</th><th>Visited</th><th>Missed</th><th>Call rate</th></tr>");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        for (JSONObject r : list(req.getJSONArray("callrate"))) {
            int uid = toInt(r.opt("uid"));
            String from = str(r.opt("sdt")), to = str(r.opt("edt"));
            Calendar start = Calendar.getInstance();
            start.setTime(f.parse(from));
            int days = (int) ((f.parse(to).getTime() - start.getTimeInMillis()) / 86_400_000L) + 1;
            int planned = plan(uid, start, Math.max(days, 0), false).size(), visited = 0, missed = 0;
            for (JSONObject v : stored("routes/visits", uid)) if (inRange(v.opt("sdt"), from, to)) visited++;
            for (JSONObject m : stored("routes/misscalls", uid)) if (inRange(m.opt("dte"), from, to)) missed++;
            JSONObject u = user(uid);
            b.append("<tr><td>").append(esc(u == null ? uid : u.getString("fnm") + " " + u.getString("lnm"))).append("</td><td>").append(esc(from))
                    .append("</td><td>").append(esc(to)).append("</td><td>").append(planned).append("</td><td>").append(visited).append("</td><td>")
                    .append(missed).append("</td><td>").append(planned == 0 ? "-" : String.format("%.0f%%", 100.0 * visited / planned)).append("</td></tr>");
        }
        return Resp.text(200, "text/html; charset=utf-8", page("Call rate", b.append("</table>")));
    }

    static boolean inRange(Object date, String from, String to) {
        String d = str(date);
        d = d.length() > 10 ? d.substring(0, 10) : d;
        return d.compareTo(from) >= 0 && d.compareTo(to) <= 0;
    }
}
