/*
 * An IOException that records where parsing failed and an optional underlying exception.
 */
package org.kxml.io;

import java.io.IOException;

public class ParseException extends IOException {
    protected Exception chained;
    protected int columnNumber = -1;
    protected int lineNumber = -1;

    public ParseException(String message, Exception chained, int lineNumber, int columnNumber) {
        super((message == null ? "ParseException" : message) + " @" + lineNumber + ':' + columnNumber);
        this.chained = chained;
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
    }

    public int getLineNumber() {
        return this.lineNumber;
    }

    /**
     * When a chained exception is present, its trace is printed after this one's.
     */
    public void printStackTrace() {
        super.printStackTrace();
        if (this.chained != null) {
            this.chained.printStackTrace();
        }
    }
}
