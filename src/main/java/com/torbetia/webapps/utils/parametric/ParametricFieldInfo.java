package com.torbetia.webapps.utils.parametric;

import com.torbetia.utilities.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes one parametric field: its IDOL name, its display name, its known values and the
 * selected value.
 */
public class ParametricFieldInfo implements Serializable {

    // the field name as returned by IDOL
    private String _idolFieldName = "";
    // the human friendly name, if any
    private String _displayName = "";
    // the list of values as they occur in IDOL
    private List _idolValues = new ArrayList();

    // the currently selected value for this field
    private String _selectedIDOLValue = "";

    // the way in which the field values are mapped to nice names
    private FieldValueMapper _valueMapper = null;

    public ParametricFieldInfo(String idolFieldName, String displayName) {
        setIDOLFieldName(idolFieldName);
        setDisplayName(displayName);
    }

    // Use raw field name as display name
    public ParametricFieldInfo(String idolFieldName) {
        setIDOLFieldName(idolFieldName);
        setDisplayName(idolFieldName);
    }

    /**
     * Null or empty names are ignored, so the previous name is kept (initially empty).
     */
    public void setIDOLFieldName(String fieldName) {
        if (StringUtils.strValid(fieldName))
            _idolFieldName = fieldName;
    }

    public String getIDOLFieldName() {
        return _idolFieldName;
    }

    public void setDisplayName(String displayName) {
        if (StringUtils.strValid(displayName))
            _displayName = displayName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    /**
     * The given list is kept itself, not copied; null is ignored.
     */
    public void setIDOLValues(List values) {
        if (values != null)
            _idolValues = values;
    }

    public List getIDOLValues() {
        return _idolValues;
    }

    /**
     * Replaces any earlier mapper; passing null makes getValueDisplayNames return the raw values.
     */
    public void addFieldValueMapper(FieldValueMapper mapping) {
        _valueMapper = mapping;
    }

    public FieldValueMapper getFieldValueMapper() {
        return _valueMapper;
    }

    // Use field value mappings to get nice names for the field values as a List.
    public List getValueDisplayNames() {
        // Without a mapper the stored list itself is returned, so changes made by callers change
        // this field's values.
        if (_valueMapper == null)
            return _idolValues;
        else
            return _valueMapper.mapToDisplayNames(_idolValues);
    }

    /**
     * Null leaves the selection unchanged; an empty string is accepted.
     */
    public void setSelectedValue(String val) {
        if (val != null)
            _selectedIDOLValue = val;
    }

    public String getSelectedValue() {
        return _selectedIDOLValue;
    }
}
