/*
 * Reads text lines from the Bluetooth socket stored in CachedInfo while CachedInfo._connected
 * stays true, and passes each one to a BTEventListener. Lines longer than two characters are cut
 * down to the span between their outer letters or digits, then trimmed; shorter ones pass
 * unchanged. Built with an Activity, it delivers on that activity's UI thread; built with a
 * Dialog, it calls the listener on the reading thread. setEventListener must be called before run.
 */
package com.fenrotix.mitigation.util.btutils;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.fenrotix.mitigation.util.CachedInfo;

public class BTStreamProcessor implements Runnable {
    private BTEventListener _listener;
    /**
     * Non-null only when the Activity constructor is used, and chooses which thread calls the
     * listener.
     */
    private Activity _act;
    private Dialog dlg;

    public BTStreamProcessor(Dialog dlg) {
        this.dlg = dlg;
    }

    public BTStreamProcessor(Activity ctx) {
        _act = ctx;
    }

    public void setEventListener(BTEventListener lst) {
        _listener = lst;
    }

    @Override
    public void run() {
        processStream();
    }

    private void processStream() {
        try {
            // Checked once per line. InputStream.read blocks, so clearing the flag takes effect
            // after the next line arrives or the read fails.
            while (CachedInfo._connected) {

                // Opened lazily from CachedInfo._socket and cached. BTConnectorActivity.run resets
                // both to null, so a new connection gets its own streams.
                if (CachedInfo._istream == null) {
                    CachedInfo._istream = CachedInfo._socket.getInputStream();
                }

                if (CachedInfo._ostream == null) {
                    CachedInfo._ostream = CachedInfo._socket.getOutputStream();
                }

                CachedInfo._ostream.write("".getBytes());

                // read one line from the device
                StringBuilder sbr = new StringBuilder();
                int ch = 0;
                // Each byte becomes one char, and either CR or LF ends the line. For example,
                // "AB\r\n" gives "AB" and then an empty line for the LF.
                while ((ch = CachedInfo._istream.read()) != -1) {
                    if (ch == '\n' || ch == '\r') {
                        break;
                    }
                    sbr.append((char) ch);
                }

                final String str = sbr.toString();

                // Empty and one- or two-character lines, such as the empty line after a CR, reach
                // the listener untouched.
                if (str == null || str.length() <= 2) {
                    if (_act != null) {
                        _act.runOnUiThread(new Runnable() {
                            public void run() {
                                _listener.submitAction(str);
                            }
                        });
                    } else {
                        _listener.submitAction(str);
                    }

                } else {
                    // For example, "::42.7 C;" loses the suffix ";" to give "::42.7 C", then the
                    // prefix "::" to give "42.7 C".
                    final String showData = removePrefixCharacters(
                            removeSuffixCharacters(str)).trim();
                    if (_act != null) {
                        _act.runOnUiThread(new Runnable() {
                            public void run() {
                                _listener.submitAction(showData);
                            }
                        });
                    } else {
                        _listener.submitAction(showData);
                    }
                }
            }
        } catch (Throwable th) {
            // Any failure, such as a closed socket, ends the loop and the thread; it is only
            // logged.
            Log.e("Error", th.toString());
        }
    }

    /**
     * Keeps everything up to the last ASCII letter or digit; for example, "42;;" gives "42". With
     * none at all, i ends at -1 and the result is "".
     */
    private String removeSuffixCharacters(String str) {
        int len = str.length();
        int i = len;
        for (; --i >= 0; ) {
            char ch = str.charAt(i);
            if (Character.isDigit(ch) || (ch >= 'a' && ch <= 'z')
                    || (ch >= 'A' && ch <= 'Z')) {
                break;
            }
        }
        str = str.substring(0, i + 1);
        return str;
    }

    /**
     * Scanning starts at index 1. If that character is a letter or digit the string is returned as
     * is; otherwise everything before the first letter or digit is dropped, character 0 included.
     */
    private String removePrefixCharacters(String str) {
        int len = str.length();
        int i = 1;
        for (; i < len; i++) {
            char ch = str.charAt(i);
            if (Character.isDigit(ch) || (ch >= 'a' && ch <= 'z')
                    || (ch >= 'A' && ch <= 'Z')) {
                break;
            }
        }
        if (i == 1) {
            return str;
        }
        str = str.substring(i, str.length());
        return str;
    }
}
