// Plain stand-in for the Oracle portal provider API (v2) class of this name: just enough for the APSL adapters to run.
package oracle.portal.provider.v2;

/** The portal user a portlet is rendered for, with the name given at construction. */
public class ProviderUser {
    private final String name;

    public ProviderUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
