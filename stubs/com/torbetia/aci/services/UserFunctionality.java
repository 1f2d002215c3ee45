// Replacement for the maker's ACI client library (written for this project): users, roles and privileges on the user server.
package com.torbetia.aci.services;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.Privilege;
import com.torbetia.aci.businessobjects.Role;
import com.torbetia.aci.businessobjects.User;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.PrivilegeExistsException;
import com.torbetia.aci.exceptions.PrivilegeNotFoundException;
import com.torbetia.aci.exceptions.RoleExistsException;
import com.torbetia.aci.exceptions.RoleNotFoundException;
import com.torbetia.aci.exceptions.UserExistsException;
import com.torbetia.aci.exceptions.UserNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserFunctionality extends AciCaller {
    UserFunctionality(AciConnectionDetails userDetails) {
        super(userDetails);
    }

    /** UserRead with roles and security info: name, email, fields, roles, security info. */
    public User getUser(String username) throws UserNotFoundException, AciException {
        AciResponse data = send("UserRead", null, new ActionParameter("UserName", username),
            new ActionParameter("RoleList", true), new ActionParameter("SecurityInfo", true));
        User user = new User(data.getTagValue("autn:username", username));
        user.setEmail(data.getTagValue("autn:emailaddress"));
        user.setSecurityInfo(data.getTagValue("autn:securityinfo"));
        AciResponse fields = data.findFirstEnclosedOccurrence("autn:fields");
        for (AciResponse f = fields == null ? null : fields.child(); f != null; f = f.next()) {
            user.setUserField(f.getName(), f.getValue());
        }
        List<Role> roles = new ArrayList<Role>();
        for (String name : values(data, "autn:role")) {
            roles.add(new Role(name));
        }
        user.setRoles(roles);
        return user;
    }

    /** UserAdd with password, email and each user field as fieldNAME=value. */
    public void addUser(User user) throws UserExistsException, AciException {
        List<ActionParameter> params = new ArrayList<ActionParameter>();
        for (Map.Entry<String, String> field : user.getUserFields().entrySet()) {
            params.add(new ActionParameter("field" + field.getKey(), field.getValue()));
        }
        send("UserAdd", params, new ActionParameter("UserName", user.getUsername()),
            new ActionParameter("Password", user.getPassword()), new ActionParameter("EmailAddress", user.getEmail()));
    }

    /** RoleAdd, under the parent role when one is given. */
    public void addRole(Role role, Role parent) throws RoleNotFoundException, RoleExistsException, AciException {
        send("RoleAdd", null, new ActionParameter("RoleName", role.getRolename()),
            parent == null ? null : new ActionParameter("ParentRoleName", parent.getRolename()));
    }

    public void addUserToRole(User user, Role role) throws RoleNotFoundException, UserNotFoundException, AciException {
        send("RoleAddUserToRole", null, new ActionParameter("RoleName", role.getRolename()),
            new ActionParameter("UserName", user.getUsername()));
    }

    public List<String> getRoleList() throws AciException {
        return values(send("RoleGetRoleList", null), "autn:role");
    }

    /** Each autn:privilege's text is its name, its singlevalue attribute the single-value flag. */
    public ArrayList getPrivilegeList() throws AciException {
        ArrayList privileges = new ArrayList();
        AciResponse data = send("RoleGetPrivilegeList", null);
        for (AciResponse p = data.findFirstEnclosedOccurrence("autn:privilege"); p != null; p = p.next("autn:privilege")) {
            privileges.add(new Privilege(p.getValue(), "true".equalsIgnoreCase(p.getAttribute("singlevalue"))));
        }
        return privileges;
    }

    public void addPrivilege(Privilege privilege) throws PrivilegeExistsException, AciException {
        send("RoleAddPrivilege", null, new ActionParameter("Privilege", privilege.getName()),
            new ActionParameter("SingleValue", privilege.isSingleValue()));
    }

    /**
     * RoleSetPrivilegeForRole with the privilege's values joined by ','; absolute = replace the
     * role's values for the privilege instead of adding to them.
     */
    public void setPrivilegeValuesForRole(Privilege privilege, Role role, boolean absolute)
            throws PrivilegeNotFoundException, RoleNotFoundException, AciException {
        send("RoleSetPrivilegeForRole", null, new ActionParameter("RoleName", role.getRolename()),
            new ActionParameter("Privilege", privilege.getName()),
            new ActionParameter("Value", String.join(",", privilege.getValues())),
            new ActionParameter("Absolute", absolute));
    }
}
