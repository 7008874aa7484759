package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class ExtraHeaderAttributes {
    private String _attributeName;
    private String _attributeValue;

    public ExtraHeaderAttributes(String attributeName, String attributeValue) {
        _attributeName = attributeName;
        _attributeValue = attributeValue;
    }

    /**
     * Each call encodes a local copy of the stored value, so repeated calls give the same
     * result. The output looks like %3CName%3Evalue%3C/Name%3E.
     */
    public String toXmlString() {
        String value = _attributeValue.replaceAll("%26", "&amp;");
        value = value.replaceAll("#", "-");
        value = StringUtil.forXML(value);
        value = StringUtil.getEncodedUserName(value);
        return "%3C" + _attributeName + "%3E" + StringUtil.toString(value) + "%3C/" + _attributeName + "%3E";
    }
}
