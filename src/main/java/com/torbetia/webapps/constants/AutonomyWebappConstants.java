/*
 * Holds string constants shared by the web applications: package-prefixed identifiers, names of
 * configuration sections, the keys read within those sections, and two literal values, a default
 * role name and an encryption type name. Only the names are defined here; nothing in this class
 * reads or stores any value.
 */
package com.torbetia.webapps.constants;

public class AutonomyWebappConstants
{
    /**
     * The first five constants carry the com.torbetia.webapps prefix, which sets them apart from
     * the short unprefixed section and key names below.
     */
    public static final String DISH_CONNECTION_DETAILS        = "com.torbetia.webapps.DISH_CONNECTION_DETAILS";

    public static final String IDOL_SERVICE                   = "com.torbetia.webapps.IDOL_SERVICE";

    public static final String DEFAULT_ROLE                   = "com.torbetia.webapps.DEFAULT_ROLE";

    public static final String LICENSED_FUNCTIONALITY         = "com.torbetia.webapps.LICENSED_FUNCTIONALTY";

    public static final String REFERENCE_ENCODING             = "com.torbetia.webapps.REFERENCE_ENCODING";

    /**
     * The constant names mark their kind: INIT_PARAM for an init parameter name, CONFIG_SECTION
     * for a section name, and CONFIG_KEY for a key looked up inside a section.
     */
    public static final String INIT_PARAM_IDOL_CONFIG_FILE    = "IDOLConfigFile";

    public static final String CONFIG_SECTION_DISH_SETTINGS   = "DiSHSettings";

    public static final String CONFIG_SECTION_USER            = "User";

    public static final String CONFIG_SECTION_QUERY           = "Query";

    public static final String CONFIG_SECTION_CATEGORY        = "Category";

    public static final String CONFIG_SECTION_ENCRYPTION      = "Encryption";

    public static final String CONFIG_SECTION_SUGGEST         = "Suggest";

    public static final String CONFIG_SECTION_TAG_NAMES       = "ContentTags";

    public static final String CONFIG_SECTION_ENCODING        = "Encoding";

    public static final String CONFIG_KEY_HOST                = "Host";

    public static final String CONFIG_KEY_PORT                = "Port";

    public static final String CONFIG_KEY_TIMEOUT             = "Timeout";

    public static final String CONFIG_KEY_RETRIES             = "Retries";

    public static final String CONFIG_KEY_PROTOCOL            = "Protocol";

    public static final String CONFIG_KEY_CHARACTER_ENCODING  = "CharacterEncoding";

    public static final String CONFIG_KEY_CHILD_NAME          = "Childname";

    public static final String CONFIG_KEY_USE_ENCRYPTION      = "UseEncryption";

    public static final String CONFIG_KEY_COMMS_ENCRYPTION_TYPE  = "CommsEncryptionType";

    public static final String CONFIG_KEY_COMMS_ENCRYPTION_TEA_KEYS  = "CommsEncryptionTEAKeys";
    
    public static final String CONFIG_KEY_SUGGEST_BY_DOC_REFERENCES = "SuggestByDocReferences";

    public static final String CONFIG_KEY_TAGS_DOCUMENT_CONTENT = "DocumentContentTag";
    
    public static final String CONFIG_KEY_REFERENCE_ENCODING = "ReferenceEncoding";

    /**
     * This is the key under which a role name is set, whereas DEFAULT_ROLE_NAME below is the
     * literal role name everyone.
     */
    public static final String CONFIG_KEY_DEFAULT_ROLE        = "DefaultRolename";

    public static final String DEFAULT_ROLE_NAME              = "everyone";

    /**
     * Like DEFAULT_ROLE_NAME, this is a literal value rather than a section or key name.
     */
    public static final String ENCRYPTION_TYPE_TEA            = "TEA";
}
