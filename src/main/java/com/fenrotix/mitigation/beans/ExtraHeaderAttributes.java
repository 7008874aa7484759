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
     * Each call overwrites the stored value with its encoded form, so a second call encodes it
     * again. The output looks like %3CName%3Evalue%3C/Name%3E.
     */
    public String toXmlString() {
        _attributeValue = _attributeValue.replaceAll("%26", "&amp;");
        _attributeValue = _attributeValue.replaceAll("#", "-");
        _attributeValue = StringUtil.forXML(_attributeValue);
        _attributeValue = StringUtil.getEncodedUserName(_attributeValue);
        return "%3C" + _attributeName + "%3E" + StringUtil.toString(_attributeValue) + "%3C/" + _attributeName + "%3E";
    }
}
