// Stand-in for the search server's document store (replacement written for this project): reads documents.txt and answers Query, Suggest, GetQueryTagValues, LanguageSettings and GetStatus.
package aciserver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Documents {

    static final class Doc {
        int id;
        String reference = "";
        String title = "";
        String database = "";
        String text = "";
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final Map<String, Integer> words = new HashMap<String, Integer>();
    }

    static final class Hit {
        final Doc doc;
        final int weight;

        Hit(Doc doc, int weight) {
            this.doc = doc;
            this.weight = weight;
        }
    }

    private static final Set<String> STOP_WORDS = new HashSet<String>(Arrays.asList(
        "that", "this", "with", "from", "have", "were", "their", "there", "which", "about", "into",
        "than", "then", "they", "them", "been", "also", "more", "most", "some", "such", "over",
        "what", "when", "will", "would", "could", "should", "other", "these", "those", "after",
        "before", "while", "where", "each", "many", "only", "very", "just", "does", "dans", "pour",
        "avec", "sont", "plus", "leur", "leurs", "cette", "elle", "elles", "nous", "vous", "ont",
        "mais", "comme", "entre", "sans", "sous", "depuis", "three", "four", "five", "hundred", "thousand",
        "year", "years", "week", "says", "said", "again"));

    final List<Doc> docs = new ArrayList<Doc>();
    final List<String> clusters = new ArrayList<String>();

    /** Reads blocks of "key: value" lines separated by blank lines; '#' lines are comments. */
    Documents(String file) throws IOException {
        Doc doc = null;
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (t.startsWith("#")) {
                continue;
            }
            if (t.length() == 0) {
                doc = null;
                continue;
            }
            int colon = t.indexOf(':');
            if (colon <= 0) {
                throw new IOException(file + ": line without 'key: value': " + line);
            }
            if (doc == null) {
                doc = new Doc();
                doc.id = docs.size() + 1;
                docs.add(doc);
            }
            String key = t.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = t.substring(colon + 1).trim();
            if (key.equals("reference")) {
                doc.reference = value;
            } else if (key.equals("title")) {
                doc.title = value;
            } else if (key.equals("database")) {
                doc.database = value;
            } else if (key.equals("text")) {
                doc.text = value;
            } else if (key.equals("date")) {
                doc.fields.put("DREDATE", String.valueOf(LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toEpochSecond()));
            } else {
                doc.fields.put(key.toUpperCase(Locale.ROOT), value);
            }
        }
        for (Doc d : docs) {
            for (String w : tokens(d.title + " " + d.text, true)) {
                Integer n = d.words.get(w);
                d.words.put(w, n == null ? 1 : n + 1);
            }
            String c = d.fields.get("CLUSTER");
            if (c != null && !clusters.contains(c)) {
                clusters.add(c);
            }
        }
    }

    /** Splits on anything that is not a letter or digit. */
    static List<String> tokens(String s, boolean lower) {
        List<String> out = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i <= s.length(); i++) {
            char c = i < s.length() ? s.charAt(i) : ' ';
            if (Character.isLetterOrDigit(c)) {
                cur.append(c);
            } else if (cur.length() > 0) {
                out.add(lower ? cur.toString().toLowerCase(Locale.ROOT) : cur.toString());
                cur.setLength(0);
            }
        }
        return out;
    }

    private static List<String> list(String s) {
        List<String> out = new ArrayList<String>();
        if (s != null) {
            for (String part : s.split("[,+\\s]+")) {
                if (part.length() > 0) {
                    out.add(part);
                }
            }
        }
        return out;
    }

    // ---- selection ----

    /** FieldText (MATCH{v1,v2}:F1:F2 joined by AND), MatchID and DatabaseMatch restrictions. */
    private List<Doc> restrict(Map<String, String> p) {
        List<Doc> out = new ArrayList<Doc>();
        List<String> ids = list(p.get("matchid"));
        List<String> dbs = list(p.get("databasematch"));
        List<String[]> matches = new ArrayList<String[]>();
        String ft = p.get("fieldtext");
        if (ft != null && ft.trim().length() > 0) {
            // FieldText here understands only MATCH{...}:FIELD specifiers joined by AND, and a
            // part not in that form raises error 1, unlike the real server's FieldText, which also
            // has other specifiers such as EQUAL and RANGE.
            for (String part : ft.trim().split("\\s+AND\\s+|\\+AND\\+")) {
                part = part.trim();
                int close = part.indexOf('}');
                if (!part.toUpperCase(Locale.ROOT).startsWith("MATCH{") || close < 0 || close + 1 >= part.length() || part.charAt(close + 1) != ':') {
                    throw new AciServer.AciError(1, "Unsupported FieldText: " + part);
                }
                matches.add(new String[] {part.substring(6, close), part.substring(close + 2)});
            }
        }
        for (Doc d : docs) {
            if (!ids.isEmpty() && !ids.contains(String.valueOf(d.id))) {
                continue;
            }
            if (!dbs.isEmpty() && !AciServer.containsIgnoreCase(dbs, d.database)) {
                continue;
            }
            boolean ok = true;
            for (String[] m : matches) {
                boolean any = false;
                for (String field : m[1].split(":")) {
                    // a field named at any depth, */FIELD, is the document's FIELD
                    String v = d.fields.get(field.trim().replaceFirst("^\\*/", "").toUpperCase(Locale.ROOT));
                    if (v != null && AciServer.containsIgnoreCase(matchValues(m[0]), v)) {
                        any = true;
                    }
                }
                ok &= any;
            }
            if (ok) {
                out.add(d);
            }
        }
        return out;
    }

    /** The values of MATCH{v1,v2}, each URL-decoded (Jane+Smith is Jane Smith). */
    private static List<String> matchValues(String s) {
        List<String> out = new ArrayList<String>();
        for (String v : s.split(",")) {
            try {
                out.add(URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /**
     * Text "*" (or none) matches all with weight 100; otherwise words are grouped by the AND
     * operator, each group needs one of its words in the title or text.
     */
    List<Hit> textHits(Map<String, String> p, String text) {
        List<List<String>> groups = new ArrayList<List<String>>();
        List<String> group = new ArrayList<String>();
        groups.add(group);
        for (String tok : tokens(text == null ? "" : text, false)) {
            if (tok.equals("AND")) {
                group = new ArrayList<String>();
                groups.add(group);
            } else if (!tok.equals("OR") && !tok.equals("NOT")) {
                group.add(tok.toLowerCase(Locale.ROOT));
            }
        }
        int total = 0;
        for (List<String> g : groups) {
            total += g.size();
        }
        List<Hit> hits = new ArrayList<Hit>();
        for (Doc d : restrict(p)) {
            if (total == 0) {
                hits.add(new Hit(d, 100));
                continue;
            }
            int matched = 0;
            int occ = 0;
            boolean ok = true;
            for (List<String> g : groups) {
                boolean any = g.isEmpty();
                for (String w : g) {
                    Integer n = d.words.get(w);
                    if (n != null) {
                        matched++;
                        occ += n;
                        any = true;
                    }
                }
                ok &= any;
            }
            if (ok && matched > 0) {
                // Weights come from this fixed formula rather than the real server's relevance
                // scoring: 40, plus 50 times the share of query words found, plus at most 9 for
                // occurrences, so 2 of 3 words found 5 times in all gives 40 + 33 + 5 = 78.
                hits.add(new Hit(d, 40 + 50 * matched / total + Math.min(9, occ)));
            }
        }
        return hits;
    }

    /** Documents sharing the most significant words with the given ones (which are excluded). */
    List<Hit> suggestHits(Map<String, String> p) {
        List<String> ids = list(p.get("id"));
        List<String> refs = p.get("reference") == null ? new ArrayList<String>() : Arrays.asList(p.get("reference").split(","));
        Set<Doc> given = new HashSet<Doc>();
        Set<String> vocabulary = new HashSet<String>();
        for (Doc d : docs) {
            if (ids.contains(String.valueOf(d.id)) || AciServer.containsIgnoreCase(refs, d.reference)) {
                given.add(d);
                for (String w : d.words.keySet()) {
                    if (significant(w)) {
                        vocabulary.add(w);
                    }
                }
            }
        }
        if (given.isEmpty()) {
            throw new AciServer.AciError(9, "No such documents: " + p.get("id") + " " + p.get("reference"));
        }
        List<Hit> hits = new ArrayList<Hit>();
        for (Doc d : restrict(p)) {
            int shared = 0;
            for (String w : d.words.keySet()) {
                if (vocabulary.contains(w)) {
                    shared++;
                }
            }
            if (!given.contains(d) && shared > 0) {
                // Suggest weights are likewise a fixed formula here: 30 plus 70 times the share of
                // the given documents' significant words that this document also has.
                hits.add(new Hit(d, 30 + 70 * shared / vocabulary.size()));
            }
        }
        return hits;
    }

    private static boolean significant(String w) {
        return w.length() >= 4 && !STOP_WORDS.contains(w) && !Character.isDigit(w.charAt(0));
    }

    private int clusterOf(Doc d) {
        return clusters.indexOf(d.fields.get("CLUSTER"));
    }

    private static long date(Doc d) {
        String s = d.fields.get("DREDATE");
        return s == null ? 0 : Long.parseLong(s);
    }

    // ---- replies ----

    /** The Query reply for the given hits: MinScore, Sort, Start/MaxResults, Print, Cluster, Summary, QuerySummary. */
    void reply(Map<String, String> p, List<Hit> all, Xml x) {
        int minScore = AciServer.intParam(p, "minscore", 0);
        final String sort = p.containsKey("sort") ? p.get("sort").toLowerCase(Locale.ROOT) : "relevance";
        List<Hit> hits = new ArrayList<Hit>();
        for (Hit h : all) {
            if (h.weight >= minScore) {
                hits.add(h);
            }
        }
        Collections.sort(hits, (a, b) -> {
            int c = 0;
            if (sort.equals("cluster")) {
                c = Integer.compare(clusterOf(a.doc), clusterOf(b.doc));
            } else if (sort.equals("date")) {
                c = Long.compare(date(b.doc), date(a.doc));
            }
            if (c == 0) {
                c = Integer.compare(b.weight, a.weight);
            }
            return c != 0 ? c : Integer.compare(a.doc.id, b.doc.id);
        });
        int start = Math.max(1, AciServer.intParam(p, "start", 1));
        int max = Math.min(hits.size(), AciServer.intParam(p, "maxresults", 10));
        List<Hit> page = start <= max ? hits.subList(start - 1, max) : new ArrayList<Hit>();
        String print = p.containsKey("print") ? p.get("print").toLowerCase(Locale.ROOT) : "all";
        boolean printHits = !print.equals("noresults");
        boolean cluster = AciServer.boolParam(p, "cluster", false);
        String summary = p.get("summary");
        boolean summarise = summary != null && !summary.equalsIgnoreCase("off");
        int sentences = AciServer.intParam(p, "sentences", 3);

        x.el("autn:numhits", printHits ? page.size() : 0);
        x.el("autn:totalhits", hits.size());
        for (int i = 0; printHits && i < page.size(); i++) {
            Hit h = page.get(i);
            Doc d = h.doc;
            x.open("autn:hit");
            x.el("autn:reference", d.reference);
            x.el("autn:id", d.id);
            x.el("autn:section", 0);
            x.el("autn:weight", h.weight);
            x.el("autn:database", d.database);
            x.el("autn:title", d.title);
            if (cluster) {
                x.el("autn:cluster", clusterOf(d));
                x.el("autn:clustertitle", d.fields.get("CLUSTER"));
            }
            if (summarise) {
                StringBuilder sb = new StringBuilder();
                // Any Summary value other than off gives just the first Sentences sentences of the
                // text, split after '.', '!' or '?', whereas the real server chooses summary
                // sentences according to the summary type requested.
                String[] parts = d.text.split("(?<=[.!?])\\s+");
                for (int s = 0; s < parts.length && s < sentences; s++) {
                    sb.append(s > 0 ? " " : "").append(parts[s]);
                }
                x.el("autn:summary", sb.toString());
            }
            if (!print.equals("none")) {
                x.open("autn:content").open("DOCUMENT");
                x.el("DREREFERENCE", d.reference);
                x.el("DRETITLE", d.title);
                for (Map.Entry<String, String> f : d.fields.entrySet()) {
                    x.el(f.getKey(), f.getValue());
                }
                x.el("DRECONTENT", d.text);
                x.close("DOCUMENT").close("autn:content");
            }
            x.close("autn:hit");
        }
        if (AciServer.boolParam(p, "querysummary", false)) {
            querySummary(page, x);
        }
    }

    /** Terms of the page's documents ordered by document count; terms sharing their first document share a cluster. */
    private void querySummary(List<Hit> page, Xml x) {
        final Map<String, List<Integer>> ids = new LinkedHashMap<String, List<Integer>>();
        final Map<String, Integer> occs = new HashMap<String, Integer>();
        for (Hit h : page) {
            for (Map.Entry<String, Integer> w : h.doc.words.entrySet()) {
                if (significant(w.getKey())) {
                    if (!ids.containsKey(w.getKey())) {
                        ids.put(w.getKey(), new ArrayList<Integer>());
                        occs.put(w.getKey(), 0);
                    }
                    ids.get(w.getKey()).add(h.doc.id);
                    occs.put(w.getKey(), occs.get(w.getKey()) + w.getValue());
                }
            }
        }
        List<String> terms = new ArrayList<String>(ids.keySet());
        Collections.sort(terms, (a, b) -> {
            int c = Integer.compare(ids.get(b).size(), ids.get(a).size());
            if (c == 0) {
                c = Integer.compare(occs.get(b), occs.get(a));
            }
            return c != 0 ? c : a.compareTo(b);
        });
        List<Integer> firstDocs = new ArrayList<Integer>();
        x.open("autn:qs");
        for (String t : terms.subList(0, Math.min(20, terms.size()))) {
            List<Integer> l = ids.get(t);
            if (!firstDocs.contains(l.get(0))) {
                firstDocs.add(l.get(0));
            }
            StringBuilder sb = new StringBuilder();
            for (Integer id : l) {
                sb.append(sb.length() > 0 ? "," : "").append(id);
            }
            x.raw("<autn:element ids=\"" + sb + "\" docs=\"" + l.size() + "\" pdocs=\"" + l.size() + "\" poccs=\"" + occs.get(t)
                + "\" cluster=\"" + firstDocs.indexOf(l.get(0)) + "\">" + Xml.escape(t) + "</autn:element>");
        }
        x.close("autn:qs");
    }

    /** GetQueryTagValues: value counts of each FieldName over the documents the query parameters select. */
    void tagValues(Map<String, String> p, Xml x) {
        String names = p.get("fieldname");
        if (names == null || names.trim().length() == 0) {
            throw new AciServer.AciError(1, "Missing FieldName");
        }
        List<Hit> hits = textHits(p, p.get("text"));
        for (String name : names.split(",")) {
            name = name.trim().toUpperCase(Locale.ROOT);
            final Map<String, Integer> counts = new HashMap<String, Integer>();
            for (Hit h : hits) {
                String v = h.doc.fields.get(name);
                if (v != null) {
                    counts.put(v, counts.containsKey(v) ? counts.get(v) + 1 : 1);
                }
            }
            List<String> values = new ArrayList<String>(counts.keySet());
            Collections.sort(values, (a, b) -> {
                int c = Integer.compare(counts.get(b), counts.get(a));
                return c != 0 ? c : a.compareTo(b);
            });
            x.open("autn:field");
            x.el("autn:name", name);
            x.el("autn:numvalues", values.size());
            for (String v : values) {
                x.raw("<autn:value count=\"" + counts.get(v) + "\">" + Xml.escape(v) + "</autn:value>");
            }
            x.close("autn:field");
        }
    }

    void languages(Xml x) {
        Set<String> langs = new LinkedHashSet<String>();
        for (Doc d : docs) {
            if (d.fields.containsKey("LANGUAGE")) {
                langs.add(d.fields.get("LANGUAGE"));
            }
        }
        x.el("autn:numlanguages", langs.size());
        for (String l : langs) {
            x.el("autn:language", l);
        }
    }

    /** GetStatus: the databases of the documents, nested as build/databases/database. */
    void status(Xml x) {
        Set<String> dbs = new LinkedHashSet<String>();
        for (Doc d : docs) {
            dbs.add(d.database);
        }
        x.open("build").open("databases");
        x.el("num_databases", dbs.size());
        for (String db : dbs) {
            x.open("database").el("name", db).el("internal", "false").close("database");
        }
        x.close("databases").close("build");
    }
}
