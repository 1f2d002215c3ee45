/*
 * Builds a User from the [User] section of a user definition config file. The constructor reads
 * that section once. parse requires SZUSERNAME, then copies every other key in the section:
 * password and email go to their setters, SZFULLNAME becomes the "Fullname" field, and any other
 * key becomes a user field under its own name.
 */
package com.torbetia.portal4.listeners;

import com.torbetia.aci.businessobjects.User;
import com.torbetia.config.ConfigFile;
import com.torbetia.config.ConfigSection;
import com.torbetia.utilities.StringUtils;

class ConfigToUserParser {
    private static final String USER_SECTION = "User";
    
    private static final String PARAM_USERNAME = "SZUSERNAME";
    private static final String PARAM_FULLNAME = "SZFULLNAME";
    private static final String PARAM_PASSWORD = "SZPASSWORD";
    private static final String PARAM_EMAIL = "SZEMAILADDRESS";
    
    private static final String FIELD_NAME_FULLNAME = "Fullname";
    
    /**
     * Null when the constructor got a null file, and then parse throws ParsingException.
     */
    private ConfigSection userCfgSection;

    public ConfigToUserParser(ConfigFile _configFile) {
        if (_configFile != null) {
            userCfgSection = _configFile.readSection(USER_SECTION);
        }
    }
    
    public User parse() throws ParsingException {
        User user=null;

        if (userCfgSection != null) {
            String sUserName = readParamValue(PARAM_USERNAME);
            if (!StringUtils.strValid(sUserName)) {
                throw new ParsingException("No username (SZUSERNAME) specified in user definition file.");
            }
            user = new User(sUserName);
            String[] userCfgKeys = userCfgSection.getKeyNames();
            if (userCfgKeys != null) {
                for (int i=0; i<userCfgKeys.length; i++) {
                    String thisKey = userCfgKeys[i];
                    String thisVal = readParamValue(thisKey);
                    // Keys are matched case-insensitively, so "szUserName" is skipped too, because
                    // the constructor already took the username, and "szPassword" goes to
                    // setPassword.
                    if (!(thisKey.equalsIgnoreCase(PARAM_USERNAME))) {
                        if (thisKey.equalsIgnoreCase(PARAM_PASSWORD)) {
                            user.setPassword(thisVal);
                        }
                        else if (thisKey.equalsIgnoreCase(PARAM_EMAIL)) {
                            user.setEmail(thisVal);
                        }
                        else if (thisKey.equalsIgnoreCase(PARAM_FULLNAME)) {
                            //manually add Fullname
                            user.setUserField(FIELD_NAME_FULLNAME, thisVal);
                        }
                        else {
                            // An unrecognised key keeps its own spelling as the field name, so
                            // Department=Sales becomes the field Department with the value Sales.
                            user.setUserField(thisKey, thisVal);
                        }
                    }
                }
            }
        }
        else {
            throw new ParsingException("No [" + USER_SECTION + "] section specified in user definition file.");
        }
        return user;
    }
    
    public String readUserName() {
        return userCfgSection.readString(PARAM_USERNAME, "");
    }

    private String readParamValue(String sName) {
        // An absent key gives "" rather than null.
        return userCfgSection.readString(sName, "");
    }

}
