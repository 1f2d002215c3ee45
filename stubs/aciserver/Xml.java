// Stand-in helper for the ACI server stand-in (replacement written for this project): builds the XML text of a reply.
package aciserver;

final class Xml {
    private final StringBuilder sb = new StringBuilder();

    static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; s != null && i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                out.append("&amp;");
            } else if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '"') {
                out.append("&quot;");
            } else if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** An element name made of the given text: characters not allowed in XML names become '_'. */
    static String name(String s) {
        String n = s.replaceAll("[^A-Za-z0-9_.\\-]", "_");
        return n.length() == 0 || !Character.isLetter(n.charAt(0)) ? "_" + n : n;
    }

    Xml open(String name) {
        sb.append('<').append(name).append('>');
        return this;
    }

    Xml close(String name) {
        sb.append("</").append(name).append('>');
        return this;
    }

    Xml el(String name, Object value) {
        sb.append('<').append(name).append('>').append(value == null ? "" : escape(String.valueOf(value))).append("</").append(name).append('>');
        return this;
    }

    Xml raw(String s) {
        sb.append(s);
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
