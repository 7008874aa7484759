/*
 * Replays an existing kdom tree as a stream of pull-parser events. Each Position holds one element
 * being walked, its next child index and its start tag. It links to the enclosing Position, so the
 * Positions form a stack. peek() builds the next event and caches it in next. read() returns the
 * cached event and clears it, so repeated peeks return the same event.
 */
package org.kxml.kdom;

import org.kxml.parser.AbstractXmlParser;
import org.kxml.parser.ParseEvent;
import org.kxml.parser.StartTag;
import org.kxml.parser.Tag;

public class TreeParser extends AbstractXmlParser {
    class Position {

        int index;
        org.kxml.kdom.Node node;
        Position previous;
        StartTag start;

        /**
         * Has no start tag, and index 0 goes straight to the children, so no enclosing tags are
         * emitted around them.
         */
        Position(org.kxml.kdom.Node node) {
            index = -1;
            this.node = node;
            index = 0;
        }

        /**
         * Index -1 makes the first peek emit this element's start tag. Its parent tag is the
         * enclosing Position's start tag.
         */
        Position(Element e, Position previous) {
            index = -1;
            node = e;
            this.previous = previous;
            start = new StartTag(previous != null ? previous.start : null, e.getNamespace(), e.getName(), e.getAttributes(), e.getChildCount() == 0, false);
            start.setPrefixMap(e.getPrefixMap());
        }
    }


    ParseEvent next;
    Position current;

    public TreeParser(org.kxml.kdom.Node node) {
        current = new Position(node);
    }

    public TreeParser(Element e, boolean skipRoot) {
        current = new Position(e, null);
        // Clearing the start tag means only the root's children are emitted, with neither its
        // start tag nor its end tag.
        if (skipRoot) {
            current.index = 0;
            current.start = null;
        }
    }

    public ParseEvent peek() {
        if (next == null) {
            int i = current.index++;
            org.kxml.kdom.Node n = current.node;
            if (i < 0)
                next = current.start;
            else
            if (i >= n.getChildCount()) {
                // The end tag is emitted only once, at index equal to the child count. Later
                // indices, and nodes without a start tag, yield a type 8 event.
                if (current.start != null && i <= n.getChildCount()) {
                    // closing tag for the current element, then step back to its parent
                    next = new Tag(16, current.start, current.start.getNamespace(), current.start.getName());
                    // The root Position has no parent, so it stays current and the next peek
                    // reaches the type 8 branch.
                    if (current.previous != null)
                        current = current.previous;
                } else {
                    next = new ParseEvent(8, null);
                }
            } else {
                int type = n.getType(i);
                if (type != 4)
                    next = new ParseEvent(type, (String)n.getChild(i));
                else {
                    // descend into the child element
                    current = new Position(n.getElement(i), current);
                    // next is still null here, so the new Position, at index -1, returns the
                    // child's start tag.
                    next = peek();
                }
            }
        }
        return next;
    }

    public ParseEvent read() {
        if (next == null)
            peek();
        ParseEvent result = next;
        next = null;
        return result;
    }

}
