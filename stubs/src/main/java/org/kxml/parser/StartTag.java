// Stand-in for kXML 1's org.kxml.parser.StartTag (a start tag event; degenerated means <x/>).
package org.kxml.parser;

import java.util.Vector;

public class StartTag extends Tag {

    protected Vector attributes;
    protected boolean degenerated;

    public StartTag(StartTag parent, String namespace, String name, Vector attributes,
            boolean degenerated, boolean processNamespaces) {
        super(64, parent, namespace, name);
        this.attributes = attributes;
        this.degenerated = degenerated;
    }
}
