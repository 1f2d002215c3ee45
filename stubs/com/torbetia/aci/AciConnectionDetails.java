// Replacement for the maker's ACI client library (written for this project): where and how to reach an ACI server.
package com.torbetia.aci;

public class AciConnectionDetails {
    private String host;
    private int port = -1;
    private String serverName;
    private String protocol = "http";
    private int retries = 1;
    private int timeout = 10000;
    private String characterEncoding = "UTF-8";

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public int getRetries() { return retries; }
    public void setRetries(int retries) { this.retries = retries; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public String getCharacterEncoding() { return characterEncoding; }
    public void setCharacterEncoding(String characterEncoding) { this.characterEncoding = characterEncoding; }

    public String toString() {
        return (serverName != null ? serverName + " " : "") + protocol + "://" + host + ":" + port;
    }
}
