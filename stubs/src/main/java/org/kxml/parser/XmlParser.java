// Stand-in for kXML 1's org.kxml.parser.XmlParser; the parsing is handed to Android's XmlPullParser.
package org.kxml.parser;

import org.kxml.io.ParseException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.Reader;

public class XmlParser extends AbstractXmlParser {

    private final XmlPullParser parser;
    private ParseEvent next;
    /** The innermost open element, parent of the next tag. */
    private StartTag current;

    public XmlParser(Reader reader) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage(), e, e.getLineNumber(), e.getColumnNumber());
        }
    }

    /**
     * Maps the pull parser's events to kXML 1 events: an empty element gives a start and an end
     * tag, and whitespace-only text is a WHITESPACE event.
     */
    public ParseEvent peek() throws IOException {
        if (next == null) {
            try {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        current = new StartTag(current, parser.getNamespace(), parser.getName(), null,
                                parser.isEmptyElementTag(), true);
                        next = current;
                        break;
                    case XmlPullParser.END_TAG:
                        next = new Tag(16, current, parser.getNamespace(), parser.getName());
                        current = current != null ? current.parent : null;
                        break;
                    case XmlPullParser.TEXT:
                        String text = parser.getText();
                        next = new ParseEvent(text.trim().length() == 0 ? 256 : 128, text);
                        break;
                    default:
                        next = new ParseEvent(8, null);
                }
            } catch (XmlPullParserException e) {
                throw new ParseException(e.getMessage(), e, e.getLineNumber(), e.getColumnNumber());
            }
        }
        return next;
    }

    public ParseEvent read() throws IOException {
        ParseEvent result = peek();
        next = null;
        return result;
    }
}
