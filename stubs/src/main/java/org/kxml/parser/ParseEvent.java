// Stand-in for kXML 1's org.kxml.parser.ParseEvent (one event: type as in org.kxml.Xml, and its text).
package org.kxml.parser;

public class ParseEvent {

    protected int type;
    protected String text;

    /** kXML 1 types: 8 END_DOCUMENT, 16 END_TAG, 64 START_TAG, 128 TEXT, 256 WHITESPACE. */
    public ParseEvent(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    /** The text of a text event; null for tags and the end of the document. */
    public String getText() {
        return text;
    }

    /** Only tags have a name. */
    public String getName() {
        return null;
    }
}
