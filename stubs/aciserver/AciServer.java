// Stand-in for the search, user and distribution (DiSH) servers the code talks to over ACI (replacement written for this project): one HTTP server on 127.0.0.1 answering from in-memory state and documents.txt.
package aciserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AciServer implements HttpHandler {

    /** An error reply: errorid ACTION-code. */
    static final class AciError extends RuntimeException {
        final int code;

        AciError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Request parameters by lower-cased name; names keeps the names as sent. */
    static final class Params extends LinkedHashMap<String, String> {
        final Map<String, String> names = new LinkedHashMap<String, String>();
    }

    private static final class User {
        String name;
        String password = "";
        String email = "";
        String fullName = "";
        int uid;
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final Map<String, Map<String, String>> security = new LinkedHashMap<String, Map<String, String>>();
        final List<String> roles = new ArrayList<String>();
        final Map<String, String> agents = new LinkedHashMap<String, String>();
    }

    private static final class Role {
        String name;
        final List<String> parents = new ArrayList<String>();
        final Map<String, List<String>> positive = new LinkedHashMap<String, List<String>>();
        final Map<String, List<String>> negative = new LinkedHashMap<String, List<String>>();
    }

    private static final class Privilege {
        String name;
        boolean single;
    }

    private static final String DEFAULT_DOCUMENTS = "stubs/aciserver/documents.txt";

    private final HttpServer server;
    private final Documents documents;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Role> roles = new LinkedHashMap<String, Role>();
    private final Map<String, Privilege> privileges = new LinkedHashMap<String, Privilege>();
    private int nextUid = 1;

    private AciServer(int port, String documentsFile) throws IOException {
        documents = new Documents(documentsFile != null ? documentsFile : DEFAULT_DOCUMENTS);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
    }

    /** Starts a fresh instance; port 0 = any free port, documentsFile null = the default file. */
    public static AciServer start(int port, String documentsFile) throws IOException {
        AciServer s = new AciServer(port, documentsFile);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        AciServer s = start(port, args.length > 1 ? args[1] : DEFAULT_DOCUMENTS);
        System.out.println("ACI server stand-in listening on 127.0.0.1:" + s.getPort());
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String action = "";
        String reply;
        try {
            Params p = params(ex);
            action = p.containsKey("action") ? p.get("action") : "";
            Xml x = new Xml();
            synchronized (this) {
                perform(action.toLowerCase(Locale.ROOT), p, x);
            }
            reply = envelope(action, "SUCCESS", x.toString());
        } catch (AciError e) {
            reply = envelope(action, "ERROR", error(action, e.code, e.getMessage()));
        } catch (RuntimeException e) {
            reply = envelope(action, "ERROR", error(action, 1, e.toString()));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String envelope(String action, String status, String data) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><autnresponse xmlns:autn=\"http://schemas.torbetia.com/aci/\"><action>"
            + Xml.escape(action.toUpperCase(Locale.ROOT)) + "</action><response>" + status + "</response><responsedata>"
            + data + "</responsedata></autnresponse>";
    }

    private static String error(String action, int code, String description) {
        return new Xml().open("error").el("errorid", action.toUpperCase(Locale.ROOT) + "-" + code)
            .el("errordescription", description).close("error").toString();
    }

    /** Parameters from the path (/action=...), the query string and a POST body. */
    private static Params params(HttpExchange ex) throws IOException {
        Charset cs = StandardCharsets.UTF_8;
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        int at = ct == null ? -1 : ct.toLowerCase(Locale.ROOT).indexOf("charset=");
        if (at >= 0) {
            cs = Charset.forName(ct.substring(at + 8).split(";")[0].trim().replace("\"", ""));
        }
        Params p = new Params();
        String path = ex.getRequestURI().getRawPath();
        if (path != null && path.length() > 1) {
            form(path.substring(1), cs, p);
        }
        if (ex.getRequestURI().getRawQuery() != null) {
            form(ex.getRequestURI().getRawQuery(), cs, p);
        }
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                body.write(buf, 0, n);
            }
            form(new String(body.toByteArray(), cs), cs, p);
        }
        return p;
    }

    private static void form(String raw, Charset cs, Params p) throws UnsupportedEncodingException {
        for (String pair : raw.split("&")) {
            if (pair.length() > 0) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs.name());
                p.put(name.toLowerCase(Locale.ROOT), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs.name()));
                p.names.put(name.toLowerCase(Locale.ROOT), name);
            }
        }
    }

    // ---- parameter helpers ----

    private static String req(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.trim().length() == 0) {
            throw new AciError(1, "Missing parameter " + name);
        }
        return v.trim();
    }

    static int intParam(Map<String, String> p, String name, int def) {
        String v = p.get(name);
        try {
            return v == null || v.trim().length() == 0 ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new AciError(1, "Bad number for " + name + ": " + v);
        }
    }

    static boolean boolParam(Map<String, String> p, String name, boolean def) {
        String v = p.get(name);
        return v == null ? def : v.trim().equalsIgnoreCase("true") || v.trim().equals("1");
    }

    private static String key(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    /** Whether c holds v, ignoring case and surrounding blanks of c's items. */
    static boolean containsIgnoreCase(Collection<String> c, String v) {
        for (String s : c) {
            if (s.trim().equalsIgnoreCase(v)) {
                return true;
            }
        }
        return false;
    }

    private static void removeIgnoreCase(Collection<String> c, String v) {
        for (java.util.Iterator<String> it = c.iterator(); it.hasNext();) {
            if (it.next().equalsIgnoreCase(v)) {
                it.remove();
            }
        }
    }

    private static List<String> values(String v) {
        List<String> out = new ArrayList<String>();
        for (String s : (v == null ? "" : v).split(",")) {
            if (s.trim().length() > 0 && !containsIgnoreCase(out, s.trim())) {
                out.add(s.trim());
            }
        }
        return out;
    }

    // ---- state look-ups ----

    private User user(Map<String, String> p) {
        String name = req(p, "username");
        User u = users.get(key(name));
        if (u == null) {
            throw new AciError(4, "User not found: " + name);
        }
        return u;
    }

    private Role role(String name) {
        Role r = name == null ? null : roles.get(key(name.trim()));
        if (r == null) {
            throw new AciError(3, "Role not found: " + name);
        }
        return r;
    }

    private Privilege privilege(String name) {
        Privilege pr = name == null ? null : privileges.get(key(name.trim()));
        if (pr == null) {
            throw new AciError(5, "Privilege not found: " + name);
        }
        return pr;
    }

    private List<Role> children(Role r) {
        List<Role> out = new ArrayList<Role>();
        for (Role c : roles.values()) {
            if (containsIgnoreCase(c.parents, r.name)) {
                out.add(c);
            }
        }
        return out;
    }

    private Set<Role> ancestors(Role r, Set<Role> into) {
        for (String name : r.parents) {
            Role parent = roles.get(key(name));
            if (parent != null && into.add(parent)) {
                ancestors(parent, into);
            }
        }
        return into;
    }

    private Set<Role> descendants(Role r, Set<Role> into) {
        for (Role c : children(r)) {
            if (into.add(c)) {
                descendants(c, into);
            }
        }
        return into;
    }

    private Set<Role> rolesOf(User u, boolean recurse) {
        Set<Role> out = new LinkedHashSet<Role>();
        for (String name : u.roles) {
            Role r = roles.get(key(name));
            if (r != null) {
                out.add(r);
                if (recurse) {
                    ancestors(r, out);
                }
            }
        }
        return out;
    }

    /** Positive values of the roles less their negative values. */
    private static List<String> privilegeValues(Collection<Role> rs, Privilege pr) {
        List<String> pos = new ArrayList<String>();
        List<String> neg = new ArrayList<String>();
        for (Role r : rs) {
            for (String v : r.positive.containsKey(key(pr.name)) ? r.positive.get(key(pr.name)) : new ArrayList<String>()) {
                if (!containsIgnoreCase(pos, v)) {
                    pos.add(v);
                }
            }
            if (r.negative.containsKey(key(pr.name))) {
                neg.addAll(r.negative.get(key(pr.name)));
            }
        }
        for (String v : neg) {
            removeIgnoreCase(pos, v);
        }
        return pos;
    }

    private static Set<Role> with(Role r, Set<Role> others) {
        Set<Role> out = new LinkedHashSet<Role>();
        out.add(r);
        out.addAll(others);
        return out;
    }

    private String securityInfo(User u) {
        StringBuilder sb = new StringBuilder(u.name).append(':');
        for (Role r : rolesOf(u, true)) {
            sb.append(sb.charAt(sb.length() - 1) == ':' ? "" : ",").append(r.name);
        }
        // The SecurityInfo made here is plain Base64 of the user name and the names of all roles
        // reached through parents, so its contents read back directly; a real ACI user server
        // returns an encrypted string instead.
        return Base64.getEncoder().encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A SecurityInfo made for a known user whose roles have changed since no longer matches the
     * user's: it has expired (-1). Any other value is accepted and ignored.
     */
    private void checkSecurityInfo(Params p) {
        String sent = p.containsKey("securityinfo") ? p.get("securityinfo").trim() : "";
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(sent), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return;
        }
        User u = decoded.indexOf(':') > 0 ? users.get(key(decoded.substring(0, decoded.indexOf(':')))) : null;
        if (u != null && !securityInfo(u).equals(sent)) {
            throw new AciError(1, "SecurityInfo expired for " + u.name);
        }
    }

    // ---- dispatch ----

    private void perform(String a, Params p, Xml x) {
        switch (a) {
            case "userread": userRead(p, x); break;
            case "useradd": userAdd(p, x); break;
            case "useredit": userEdit(p, x); break;
            case "userdelete": users.remove(key(user(p).name)); break;
            case "usercopy": userCopy(p, x); break;
            case "userreaduserlist": userList(p, null, x); break;
            case "userreadagentlist": agentList(p, x); break;
            case "agentadd": agentAdd(p, x); break;
            case "agentgetresults": checkSecurityInfo(p); agentResults(p, x); break;
            case "security": security(p, x); break;
            case "profileclear": x.el("autn:username", user(p).name).el("autn:profileid", req(p, "profileid")); break;
            case "roleadd": roleAdd(p); break;
            case "roledelete": roleDelete(p); break;
            case "roleaddroletorole": roleAddRoleToRole(p); break;
            case "roleremoverolefromrole": roleRemoveRoleFromRole(p); break;
            case "roleisroleinrole":
                x.el("autn:isroleinrole", ancestors(role(req(p, "rolename")), new LinkedHashSet<Role>()).contains(role(req(p, "parentrolename"))));
                break;
            case "rolegetchildrolelist": childRoles(p, x); break;
            case "rolegetparentrolelist": parentRoles(p, x); break;
            case "rolegetrolelist": roleList(roles.values(), x); break;
            case "rolegetuserlist": userList(p, role(req(p, "rolename")), x); break;
            case "roleaddusertorole": roleAddUser(p); break;
            case "roleremoveuserfromrole": roleRemoveUser(p); break;
            case "roleaddprivilege": privilegeAdd(p); break;
            case "roledeleteprivilege": privilegeDelete(p); break;
            case "rolegetprivilegelist": privilegeList(x); break;
            case "rolesetprivilegeforrole": privilegeSet(p); break;
            case "roleremoveprivilegefromrole": privilegeRemove(p); break;
            case "rolegetroleprivilegevaluelist": rolePrivilegeValues(p, x); break;
            case "rolegetuserprivilegevaluelist": valueList(privilegeValues(rolesOf(user(p), true), privilege(req(p, "privilege"))), x); break;
            case "roleprivilegegetrolelist": privilegeRoles(p, x); break;
            case "getstatus": documents.status(x); break;
            case "languagesettings": documents.languages(x); break;
            case "query": checkSecurityInfo(p); documents.reply(p, documents.textHits(p, p.get("text")), x); break;
            case "suggest": checkSecurityInfo(p); documents.reply(p, documents.suggestHits(p), x); break;
            case "getquerytagvalues": documents.tagValues(p, x); break;
            case "getchildren": dish(req(p, "childname"), "autn:child", x); break;
            case "getinterface": dish(req(p, "interfacename"), "autn:interface", x); break;
            // Always refused, whatever the request, where a real server's LicenseInfo action
            // returns its licence details.
            case "licenseinfo": throw new AciError(7, "The licence is refused");
            default: throw new AciError(8, "Unknown action: " + a);
        }
    }

    private void dish(String name, String element, Xml x) {
        x.open(element).el("autn:name", name).el("autn:host", "127.0.0.1").el("autn:port", getPort()).close(element);
    }

    // ---- users ----

    /** Password "*" (or none) reads without checking; any other password must match (else -6). */
    private void userRead(Params p, Xml x) {
        User u = user(p);
        String pw = p.get("password");
        if (pw != null && !pw.equals("*") && !pw.equals(u.password)) {
            throw new AciError(6, "Authentication failed for " + u.name);
        }
        x.el("autn:uid", u.uid).el("autn:username", u.name).el("autn:fullname", u.fullName).el("autn:emailaddress", u.email);
        x.open("autn:fields");
        for (Map.Entry<String, String> f : u.fields.entrySet()) {
            x.el(Xml.name(f.getKey()), f.getValue());
        }
        x.close("autn:fields");
        if (boolParam(p, "rolelist", false)) {
            roleList(rolesOf(u, boolParam(p, "recurse", false)), x);
        }
        String asked = p.get("privilege");
        if (asked != null && asked.trim().length() > 0) {
            Xml inner = new Xml();
            int count = 0;
            String value = p.get("value");
            for (Privilege pr : privileges.values()) {
                if (asked.trim().equals("*") || asked.trim().equalsIgnoreCase(pr.name)) {
                    List<String> vals = privilegeValues(rolesOf(u, true), pr);
                    if (value != null && !value.trim().equals("*") && value.trim().length() > 0) {
                        vals = containsIgnoreCase(vals, value.trim()) ? values(value.trim()) : new ArrayList<String>();
                    }
                    if (!vals.isEmpty()) {
                        count++;
                        inner.open("autn:privilege").el("autn:name", pr.name);
                        for (String v : vals) {
                            inner.el("autn:value", v);
                        }
                        inner.close("autn:privilege");
                    }
                }
            }
            x.el("autn:numprivileges", count).raw(inner.toString());
        }
        if (boolParam(p, "securityfields", false)) {
            // The count comes first, followed by one element per security type holding its fields.
            x.open("autn:security").el("autn:numsecuritytypes", u.security.size());
            for (Map.Entry<String, Map<String, String>> type : u.security.entrySet()) {
                x.open(Xml.name(type.getKey()));
                for (Map.Entry<String, String> f : type.getValue().entrySet()) {
                    x.el(Xml.name(f.getKey()), f.getValue());
                }
                x.close(Xml.name(type.getKey()));
            }
            x.close("autn:security");
        }
        if (boolParam(p, "securityinfo", false)) {
            x.el("autn:securityinfo", securityInfo(u));
        }
    }

    private void userAdd(Params p, Xml x) {
        String name = req(p, "username");
        if (users.containsKey(key(name))) {
            throw new AciError(2, "User already exists: " + name);
        }
        User u = new User();
        u.name = name;
        u.uid = nextUid++;
        u.password = p.containsKey("password") ? p.get("password") : "";
        applyEdits(u, p);
        users.put(key(name), u);
        x.el("autn:username", u.name);
    }

    /** NewPassword needs ResetPassword=true or the right Password (else -6). */
    private void userEdit(Params p, Xml x) {
        User u = user(p);
        String newPassword = p.get("newpassword");
        if (newPassword != null) {
            if (!boolParam(p, "resetpassword", false) && !u.password.equals(p.get("password"))) {
                throw new AciError(6, "Wrong password for " + u.name);
            }
            u.password = newPassword;
        }
        applyEdits(u, p);
        x.el("autn:username", u.name);
        if (newPassword != null) {
            x.el("autn:passwordchanged", "true");
        }
    }

    /** fieldNAME=v (empty v removes), Security<Type><Field>=v, EmailAddress, FullName. */
    private void applyEdits(User u, Params p) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            if (k.startsWith("field") && k.length() > 5) {
                if (v.length() == 0) {
                    u.fields.remove(k.substring(5));
                } else {
                    u.fields.put(k.substring(5), v);
                }
            } else if (k.startsWith("security") && k.length() > 8 && !k.equals("securityinfo") && !k.equals("securityfields")) {
                String[] tf = splitSecurity(p.names.get(k).substring(8), u);
                Map<String, String> fields = u.security.get(tf[0]);
                if (fields == null) {
                    fields = new LinkedHashMap<String, String>();
                    u.security.put(tf[0], fields);
                }
                for (String f : fields.keySet()) {
                    tf[1] = f.equalsIgnoreCase(tf[1]) ? f : tf[1];
                }
                if (v.length() == 0) {
                    fields.remove(tf[1]);
                } else {
                    fields.put(tf[1], v);
                }
            } else if (k.equals("emailaddress")) {
                u.email = v;
            } else if (k.equals("fullname")) {
                u.fullName = v;
            }
        }
    }

    /**
     * Splits "NTdomain" into type and field: a type some user already has (longest first), else the
     * leading capitals (NTdomain, NTDomain → NT; one capital: the first word, NotesPassword → Notes).
     */
    private String[] splitSecurity(String s, User u) {
        String best = null;
        for (User other : users.values()) {
            for (String t : other.security.keySet()) {
                if (s.length() > t.length() && s.regionMatches(true, 0, t, 0, t.length()) && (best == null || t.length() > best.length())) {
                    best = t;
                }
            }
        }
        for (String t : u.security.keySet()) {
            if (s.length() > t.length() && s.regionMatches(true, 0, t, 0, t.length()) && (best == null || t.length() > best.length())) {
                best = t;
            }
        }
        int cut;
        if (best != null) {
            cut = best.length();
        } else {
            int caps = 0;
            while (caps < s.length() && Character.isUpperCase(s.charAt(caps))) {
                caps++;
            }
            cut = caps;
            if (caps == 1) {
                while (cut < s.length() && Character.isLowerCase(s.charAt(cut))) {
                    cut++;
                }
            } else if (caps > 2 && caps < s.length()) {
                cut = caps - 1;
            }
        }
        if (cut <= 0 || cut >= s.length()) {
            throw new AciError(1, "Cannot tell security type and field apart in Security" + s);
        }
        return new String[] {best != null ? best : s.substring(0, cut), s.substring(cut)};
    }

    /** Copies fields, roles and security fields (not password, e-mail or agents). */
    private void userCopy(Params p, Xml x) {
        User src = user(p);
        String dest = req(p, "destinationusername");
        if (users.containsKey(key(dest)) && !boolParam(p, "overwrite", false)) {
            throw new AciError(2, "User already exists: " + dest);
        }
        User u = new User();
        u.name = dest;
        u.uid = nextUid++;
        u.fields.putAll(src.fields);
        u.roles.addAll(src.roles);
        for (Map.Entry<String, Map<String, String>> t : src.security.entrySet()) {
            u.security.put(t.getKey(), new LinkedHashMap<String, String>(t.getValue()));
        }
        users.remove(key(dest));
        users.put(key(dest), u);
        x.el("autn:username", u.name);
    }

    /** UserReadUserList (startmatch) or RoleGetUserList (role, Recurse, match); start is 0-based, maxusers a count. */
    private void userList(Params p, Role role, Xml x) {
        Set<Role> wanted = role == null ? null : boolParam(p, "recurse", false) ? with(role, descendants(role, new LinkedHashSet<Role>())) : with(role, new LinkedHashSet<Role>());
        String startMatch = p.get("startmatch");
        String match = p.get("match");
        List<String> names = new ArrayList<String>();
        for (User u : users.values()) {
            if (wanted != null && Collections.disjoint(wanted, rolesOf(u, false))) {
                continue;
            }
            if (startMatch != null && !u.name.toLowerCase(Locale.ROOT).startsWith(key(startMatch))) {
                continue;
            }
            if (match != null && !u.name.toLowerCase(Locale.ROOT).contains(key(match))) {
                continue;
            }
            names.add(u.name);
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        int start = Math.max(0, intParam(p, "start", 0));
        int end = Math.min(names.size(), p.containsKey("maxusers") ? start + Math.max(0, intParam(p, "maxusers", 0)) : names.size());
        List<String> page = start < end ? names.subList(start, end) : new ArrayList<String>();
        x.el("autn:numusers", page.size());
        for (String n : page) {
            x.el("autn:user", n);
        }
    }

    private void agentList(Params p, Xml x) {
        User u = user(p);
        x.el("autn:numagents", u.agents.size());
        for (String name : u.agents.keySet()) {
            x.open("autn:agent").el("autn:agentname", name).close("autn:agent");
        }
    }

    private void agentAdd(Params p, Xml x) {
        User u = user(p);
        String name = req(p, "agentname");
        if (u.agents.containsKey(name)) {
            throw new AciError(2, "Agent already exists: " + name);
        }
        u.agents.put(name, p.containsKey("text") ? p.get("text") : "*");
        x.el("autn:agentname", name);
    }

    private void agentResults(Params p, Xml x) {
        User u = user(p);
        String name = req(p, "agentname");
        if (!u.agents.containsKey(name)) {
            throw new AciError(9, "Agent not found: " + name);
        }
        documents.reply(p, documents.textHits(p, u.agents.get(name)), x);
    }

    /** The log-in check: autn:authenticate is true when the password (none = empty) matches. */
    private void security(Params p, Xml x) {
        User u = user(p);
        String pw = p.containsKey("password") ? p.get("password") : "";
        x.el("autn:authenticate", u.password.equals(pw)).el("autn:username", u.name);
    }

    // ---- roles ----

    private void roleList(Collection<Role> list, Xml x) {
        x.el("autn:numroles", list.size());
        for (Role r : list) {
            x.el("autn:role", r.name);
        }
    }

    private void roleAdd(Params p) {
        String name = req(p, "rolename");
        if (roles.containsKey(key(name))) {
            throw new AciError(2, "Role already exists: " + name);
        }
        Role r = new Role();
        r.name = name;
        String parent = p.get("parentrolename");
        if (parent != null && parent.trim().length() > 0) {
            r.parents.add(role(parent).name);
        }
        roles.put(key(name), r);
    }

    private void roleDelete(Params p) {
        Role r = role(req(p, "rolename"));
        roles.remove(key(r.name));
        for (Role other : roles.values()) {
            removeIgnoreCase(other.parents, r.name);
        }
        for (User u : users.values()) {
            removeIgnoreCase(u.roles, r.name);
        }
    }

    private void roleAddRoleToRole(Params p) {
        Role child = role(req(p, "rolename"));
        Role parent = role(req(p, "parentrolename"));
        if (child == parent || ancestors(parent, new LinkedHashSet<Role>()).contains(child)) {
            throw new AciError(1, "Role " + parent.name + " is already below " + child.name);
        }
        if (containsIgnoreCase(child.parents, parent.name)) {
            throw new AciError(2, "Role " + child.name + " is already in " + parent.name);
        }
        child.parents.add(parent.name);
    }

    private void roleRemoveRoleFromRole(Params p) {
        Role child = role(req(p, "rolename"));
        Role parent = role(req(p, "parentrolename"));
        if (!containsIgnoreCase(child.parents, parent.name)) {
            throw new AciError(9, "Role " + child.name + " is not in " + parent.name);
        }
        removeIgnoreCase(child.parents, parent.name);
    }

    /** Flat list (Recurse = all descendants), or with tree=1 nested autn:role elements under the role's autn:rolename. */
    private void childRoles(Params p, Xml x) {
        Role r = role(req(p, "rolename"));
        boolean recurse = boolParam(p, "recurse", false);
        String tree = p.get("tree");
        if (tree != null && !tree.equals("0") && !tree.equalsIgnoreCase("false")) {
            x.el("autn:rolename", r.name);
            int count = tree(r, recurse, with(r, new LinkedHashSet<Role>()), x);
            x.el("autn:numroles", count);
        } else {
            roleList(recurse ? descendants(r, new LinkedHashSet<Role>()) : children(r), x);
        }
    }

    private int tree(Role r, boolean recurse, Set<Role> path, Xml x) {
        int count = 0;
        for (Role c : children(r)) {
            if (!path.contains(c)) {
                count++;
                x.open("autn:role").el("autn:rolename", c.name);
                if (recurse) {
                    Set<Role> deeper = new LinkedHashSet<Role>(path);
                    deeper.add(c);
                    count += tree(c, true, deeper, x);
                }
                x.close("autn:role");
            }
        }
        return count;
    }

    private void parentRoles(Params p, Xml x) {
        Role r = role(req(p, "rolename"));
        Set<Role> parents = new LinkedHashSet<Role>();
        if (boolParam(p, "recurse", false)) {
            ancestors(r, parents);
        } else {
            for (String name : r.parents) {
                parents.add(role(name));
            }
        }
        roleList(parents, x);
    }

    private void roleAddUser(Params p) {
        Role r = role(req(p, "rolename"));
        User u = user(p);
        if (containsIgnoreCase(u.roles, r.name)) {
            throw new AciError(2, "User " + u.name + " is already in role " + r.name);
        }
        u.roles.add(r.name);
    }

    private void roleRemoveUser(Params p) {
        Role r = role(req(p, "rolename"));
        User u = user(p);
        if (!containsIgnoreCase(u.roles, r.name)) {
            throw new AciError(9, "User " + u.name + " is not in role " + r.name);
        }
        removeIgnoreCase(u.roles, r.name);
    }

    // ---- privileges ----

    private void privilegeAdd(Params p) {
        String name = req(p, "privilege");
        if (privileges.containsKey(key(name))) {
            throw new AciError(2, "Privilege already exists: " + name);
        }
        Privilege pr = new Privilege();
        pr.name = name;
        pr.single = boolParam(p, "singlevalue", false);
        privileges.put(key(name), pr);
    }

    private void privilegeDelete(Params p) {
        Privilege pr = privilege(req(p, "privilege"));
        privileges.remove(key(pr.name));
        for (Role r : roles.values()) {
            r.positive.remove(key(pr.name));
            r.negative.remove(key(pr.name));
        }
    }

    private void privilegeList(Xml x) {
        x.el("autn:numprivileges", privileges.size());
        for (Privilege pr : privileges.values()) {
            x.raw("<autn:privilege singlevalue=\"" + pr.single + "\">" + Xml.escape(pr.name) + "</autn:privilege>");
        }
    }

    /** Value = comma list added to the role's values (Absolute=true replaces them; Positive=false sets denied values); a single-value privilege keeps the last. */
    private void privilegeSet(Params p) {
        Role r = role(req(p, "rolename"));
        Privilege pr = privilege(req(p, "privilege"));
        Map<String, List<String>> target = boolParam(p, "positive", true) ? r.positive : r.negative;
        List<String> vals = boolParam(p, "absolute", false) || !target.containsKey(key(pr.name))
            ? new ArrayList<String>() : target.get(key(pr.name));
        for (String v : values(p.get("value"))) {
            if (pr.single) {
                vals.clear();
            }
            if (!containsIgnoreCase(vals, v)) {
                vals.add(v);
            }
        }
        target.put(key(pr.name), vals);
    }

    /** Removes the listed values (none or "*": all) of a privilege from a role; -9 when none was there. */
    private void privilegeRemove(Params p) {
        Role r = role(req(p, "rolename"));
        Privilege pr = privilege(req(p, "privilege"));
        Map<String, List<String>> target = boolParam(p, "positive", true) ? r.positive : r.negative;
        List<String> vals = target.get(key(pr.name));
        int before = vals == null ? 0 : vals.size();
        List<String> remove = values(p.get("value"));
        if (vals != null && (remove.isEmpty() || remove.contains("*"))) {
            vals.clear();
        }
        for (String v : remove) {
            if (vals != null) {
                removeIgnoreCase(vals, v);
            }
        }
        if (vals == null || vals.size() == before) {
            throw new AciError(9, "Role " + r.name + " has no such value of " + pr.name);
        }
    }

    private static void valueList(List<String> vals, Xml x) {
        x.el("autn:numvalues", vals.size());
        for (String v : vals) {
            x.el("autn:value", v);
        }
    }

    private void rolePrivilegeValues(Params p, Xml x) {
        Role r = role(req(p, "rolename"));
        Privilege pr = privilege(req(p, "privilege"));
        Set<Role> rs = boolParam(p, "recurse", false) ? with(r, ancestors(r, new LinkedHashSet<Role>())) : with(r, new LinkedHashSet<Role>());
        valueList(privilegeValues(rs, pr), x);
    }

    /** Roles holding the value (none or "*": any value) of the privilege, inherited ones too with Recurse. */
    private void privilegeRoles(Params p, Xml x) {
        Privilege pr = privilege(req(p, "privilege"));
        String value = p.get("value");
        boolean recurse = boolParam(p, "recurse", false);
        List<Role> out = new ArrayList<Role>();
        for (Role r : roles.values()) {
            List<String> vals = privilegeValues(recurse ? with(r, ancestors(r, new LinkedHashSet<Role>())) : with(r, new LinkedHashSet<Role>()), pr);
            if (value == null || value.trim().length() == 0 || value.trim().equals("*") ? !vals.isEmpty() : containsIgnoreCase(vals, value.trim())) {
                out.add(r);
            }
        }
        roleList(out, x);
    }
}
