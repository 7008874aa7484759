// Stand-in for kXML 1's org.kxml.parser.AbstractXmlParser (base of its event-stream parsers).
package org.kxml.parser;

import java.io.IOException;

public abstract class AbstractXmlParser {

    /** Returns the next event without consuming it. */
    public abstract ParseEvent peek() throws IOException;

    /** Returns the next event and moves past it. */
    public abstract ParseEvent read() throws IOException;
}
