// Replacement for the maker's ACI client library (written for this project): sends actions over HTTP and parses the XML replies.
package com.torbetia.aci;

import com.torbetia.aci.exceptions.AciException;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AciConnection {
    private AciConnectionDetails details;

    public AciConnection() {
        details = new AciConnectionDetails();
    }

    public AciConnection(String host, int port) {
        this();
        details.setHost(host);
        details.setPort(port);
    }

    public AciConnection(AciConnectionDetails details) {
        this.details = details;
    }

    public void setAciHost(String host) { details.setHost(host); }
    public void setAciPort(int port) { details.setPort(port); }
    public void setCharacterEncoding(String encoding) { details.setCharacterEncoding(encoding); }
    public void setProtocol(String protocol) { details.setProtocol(protocol); }
    public void setRetries(int retries) { details.setRetries(retries); }
    public void setTimeout(int timeout) { details.setTimeout(timeout); }

    /**
     * Sends the action and returns the parsed reply, an error reply included. Throws only when no
     * reply can be had after the connection's retries.
     */
    public AciResponse aciActionExecute(AciAction action) throws AciException {
        String encoding = details.getCharacterEncoding() != null ? details.getCharacterEncoding() : "UTF-8";
        Exception failure = null;
        for (int attempt = 0; attempt < Math.max(1, details.getRetries()); attempt++) {
            try {
                StringBuilder query = new StringBuilder();
                for (ActionParameter p : action.getParameters()) {
                    if (p.getValue() != null) {
                        query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getName(), encoding))
                            .append('=').append(URLEncoder.encode(p.getValue(), encoding));
                    }
                }
                String base = details.getProtocol() + "://" + details.getHost() + ":" + details.getPort() + "/";
                HttpURLConnection http = (HttpURLConnection) new URL(action.isPost() ? base : base + "?" + query).openConnection();
                http.setConnectTimeout(details.getTimeout());
                http.setReadTimeout(details.getTimeout());
                if (action.isPost()) {
                    http.setRequestMethod("POST");
                    http.setDoOutput(true);
                    http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
                    OutputStream out = http.getOutputStream();
                    out.write(query.toString().getBytes("ISO-8859-1"));
                    out.close();
                }
                InputStream in = http.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                return AciResponse.parse(body.toByteArray());
            } catch (Exception e) {
                failure = e;
            }
        }
        throw new AciException("No reply from " + details + ": " + failure);
    }
}
