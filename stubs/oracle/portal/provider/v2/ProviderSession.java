// Plain stand-in for the Oracle portal provider API (v2) class of this name: just enough for the APSL adapters to run.
package oracle.portal.provider.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/** A provider session: attributes kept in a map. */
public class ProviderSession {
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Enumeration getAttributeNames() {
        return Collections.enumeration(new ArrayList<String>(attributes.keySet()));
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
