/*
 * Sends HTTPS requests and turns their outcome into a String or a status code. GET and POST return
 * the body on status 200, and otherwise text starting with "Request Failed" or "Failed to
 * establish connection". The PUT upload returns the status code, or 0. Each call gets its
 * connection from Utils.getUrlConnection, keeps it in a static field while it runs and disconnects
 * it in finally. Bodies that mention a response URL or message can open ResponseWebViewActivity.
 */
package com.fenrotix.mitigation.util.http;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import com.fenrotix.mitigation.ResponseWebViewActivity;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Handles all http related tasks.
 */
public class HttpUtils {
    /**
     * Holds the last connection opened by each request kind, so abortHttpConnection can disconnect
     * the GET and POST ones. Every request method locks on the class, so requests run one at a
     * time; abortHttpConnection takes no lock, so it can disconnect a request that is running.
     */
    static volatile HttpsURLConnection getConnection, postConnection, s3UploadConnection;


    /**
     * Returns the body for status 200. Other statuses give text like "Request Failed:Response
     * Code:404, Response Message:Not Found". Any exception gives "Request Failed: due to
     * exception" and a null connection gives "Failed to establish connection", so callers see
     * failures only as text.
     */
    public static synchronized String getHttpGetResponse(String url) throws Exception {
        String responseStr = "";
        // Cleared before opening so that, until the new connection is stored, abortHttpConnection
        // finds nothing rather than the previous call's connection.
        getConnection = null;
        HttpsURLConnection httpsURLConnection =null;

        try {

            httpsURLConnection = Utils.getUrlConnection(new URL(url));
            getConnection = httpsURLConnection ;

            if (getConnection != null) {
                // A TLSv1.2 context, initialised with the default key and trust managers, replaces
                // the socket factory. If getting or initialising the context fails, the connection
                // keeps its default factory and the request still goes ahead.
                SSLContext ssl = null;
                try {

                    ssl = SSLContext.getInstance("TLSv1.2");
                } catch (Throwable et) {
                    et.printStackTrace();
                }

                if (ssl != null) {
                    try {
                        ssl.init(null, null, new java.security.SecureRandom());
                        getConnection.setSSLSocketFactory(ssl.getSocketFactory());
                    } catch (Throwable tx) {
                    }
                }

                getConnection.setRequestMethod("GET");
                // setRequestMethod must come before this call, which connects, sends the request
                // and reads the status line.
                int code = getConnection.getResponseCode();

                if (code == HttpURLConnection.HTTP_OK) {
                    String strEntity = processStream(getConnection);
                    responseStr = strEntity;

                    // The body is still returned after the web activity is started for it.
                    if (responseHasResponseUrlOrMsg(strEntity)) {
                        loadResponseWebActvity(strEntity);
                    }
                } else {
                    responseStr = "Request Failed:"
                            + "Response Code:" + getConnection.getResponseCode()
                            + ", " + "Response Message:"
                            + getConnection.getResponseMessage();
                }
            } else
                responseStr = "Failed to establish connection";
        } catch (Throwable e) {
            responseStr = "Request Failed: due to exception";
        } finally {
            // Disconnects through the shared field, which still holds this call's connection
            // because the class lock keeps other requests out.
            if (getConnection != null) {
                getConnection.disconnect();
            }
        }

        // Also covers a 200 reply with an empty body, so callers never receive an empty string.
        if (StringUtil.isEmpty(responseStr)) responseStr = "Request Failed:Empty Response From Server";

        return responseStr;
    }

    /**
     * Concatenates the body's lines with the line breaks removed: lines "a" and "b" give "ab".
     * Bytes are decoded with the platform default charset. Read errors are swallowed, so a failure
     * returns the text read so far, possibly empty.
     */
    private static synchronized String processStream(URLConnection conn) {
        StringBuilder sb = new StringBuilder();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String str;

            // read line by line
            while ((str = in.readLine()) != null) {
                sb.append(str);
            }

        } catch (Throwable e) {
        } finally {
            try {
                if (in != null) in.close();

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }// end of finally

        return sb.toString();
    }


    /**
     * postData must not be null and is encoded with the platform default charset. Unlike the
     * byte[] overloads, this one then opens ResponseWebViewActivity when the result mentions a
     * response URL or message; errors from that step are printed and ignored.
     */
    public static synchronized String getHttpPostResponse(String postUrl, String postData) throws Exception {
        String resStr = "";
        resStr = getHttpPostResponse(postUrl, postData.getBytes());
        try {
            if (responseHasResponseUrlOrMsg(resStr)) {
                loadResponseWebActvity(resStr);
            }
        } catch (Throwable et) {
            et.printStackTrace();
        }

        return resStr;
    }

    /**
     * Posts exactly like getHttpPostResponse(String, String) but never opens the response web
     * activity.
     */
    public static synchronized String getHttpPostResponseForLastCapturedImage(String postUrl,
                                                                              String postData) throws Exception {
        return getHttpPostResponse(postUrl, postData.getBytes());
    }

    /**
     * Asks ParsingUtil for the ResponseMsg value; a parse error is printed and yields an empty
     * string, which loadResponseWebActvity treats as absent.
     */
    private static synchronized String getResMsg(String moduleStr) {
        String strMsg = "";
        try {
            strMsg = ParsingUtil.parseMessageResponse(moduleStr, "ResponseMsg");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return strMsg;
    }

    /**
     * Same as getResMsg, for the ResponseUrl value.
     */
    private static synchronized String getResUrl(String moduleStr) {
        String strMsg = "";
        try {
            strMsg = ParsingUtil.parseMessageResponse(moduleStr, "ResponseUrl");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return strMsg;
    }

    /**
     * Starts the web activity with URL and MSG extras only when DBInitializer holds a context and
     * at least one of the values is non-empty; the other may be passed as an empty string.
     */
    private static synchronized void loadResponseWebActvity(String resBody) {
        String url = getResUrl(resBody);
        String msgResponse = getResMsg(resBody);

        if (DBInitializer._context != null && (!StringUtil.isEmpty(msgResponse) ||
                !StringUtil.isEmpty(url))) {
            Intent intent = new Intent(DBInitializer._context, ResponseWebViewActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("MSG", msgResponse);
            Utils.changeActivity(DBInitializer._context, intent);
        }
    }

    public static synchronized String getHttpPostResponse(String postUrl, byte[] param) throws Exception {
        return getHttpPostResponse(postUrl, param, new ArrayList<Pair<String, String>>());
    }


    /**
     * Same result rules as getHttpGetResponse, except that an exception gives "Request Failed:"
     * followed by the exception's toString, which carries its class name and message.
     */
    public static synchronized String getHttpPostResponse(String postUrl, byte[] param, List<Pair<String, String>> headers) throws Exception {
        String resStr = "";

        DataOutputStream out = null;
        postConnection = null;
        HttpsURLConnection httpsURLConnection=null;

        try {

            httpsURLConnection = Utils.getUrlConnection(new URL(postUrl));
            postConnection = httpsURLConnection ;

            if (postConnection != null) {
                // Headers are applied in list order, and setRequestProperty replaces a value
                // already set under the same name, so a repeated name keeps its last value.
                if (headers != null && !headers.isEmpty()) {
                    for (int idx = 0; idx < headers.size(); idx++) {
                        Pair<String, String> header = headers.get(idx);
                        postConnection.setRequestProperty(header.first, header.second);
                    }
                }

                SSLContext ssl = null;
                try {
                    ssl = SSLContext.getInstance("TLSv1.2");

                } catch (Throwable et) {
                    et.printStackTrace();
                }

                if (ssl != null) {
                    try {
                        ssl.init(null, null, new java.security.SecureRandom());
                        postConnection.setSSLSocketFactory(ssl.getSocketFactory());
                    } catch (Throwable tx) {
                        tx.printStackTrace();
                    }
                }


                postConnection.setRequestMethod("POST");
                // setDoOutput(true) is required before getOutputStream. The body is written and
                // closed before getResponseCode, so the whole payload is sent before the status is
                // read.
                postConnection.setDoOutput(true);
                postConnection.setDoInput(true);

                out = new DataOutputStream(postConnection.getOutputStream());
                out.write(param);
                out.flush();
                out.close();

                int code = postConnection.getResponseCode();

                if (code == HttpURLConnection.HTTP_OK) {
                    String strEntity = processStream(postConnection);
                    resStr = strEntity;
                } else {
                    resStr = "Request Failed:"
                            + "Response Code:" + postConnection.getResponseCode()
                            + ", " + "Response Message:"
                            + postConnection.getResponseMessage();
                }
            } else {
                resStr = "Failed to establish connection";
            }

        } catch (Throwable e) {
            resStr = "Request Failed:" + e.toString();
            e.printStackTrace();

        } finally {
            if (postConnection != null) {
                postConnection.disconnect();
            }
        }

        if (StringUtil.isEmpty(resStr)) resStr = "Request Failed:Empty Response From Server";

        return resStr;
    }


    /**
     * Uploads param with PUT and returns the raw status code without reading the body or setting a
     * TLS factory. 0 stands for no connection or any exception, and getResponseCode can also
     * return -1 for a reply with no valid status line.
     */
    public static synchronized int getHttpPostResponseForS3Upload(String postUrl, byte[] param, List<Pair<String, String>> headers) throws Exception {
        int responseCode = 0;

        DataOutputStream out = null;

        s3UploadConnection = null;
        HttpsURLConnection httpsURLConnection=null;

        try {

            httpsURLConnection = Utils.getUrlConnection(new URL(postUrl));
            s3UploadConnection = httpsURLConnection;

            if (s3UploadConnection != null) {
                if (headers != null && !headers.isEmpty()) {
                    for (int idx = 0; idx < headers.size(); idx++) {
                        Pair<String, String> header = headers.get(idx);
                        s3UploadConnection.setRequestProperty(header.first, header.second);
                    }
                }

                s3UploadConnection.setRequestMethod("PUT");
                s3UploadConnection.setDoOutput(true);
                s3UploadConnection.setDoInput(true);

                out = new DataOutputStream(s3UploadConnection.getOutputStream());
                out.write(param);
                out.flush();
                out.close();

                responseCode = s3UploadConnection.getResponseCode();

            } else {
                responseCode = 0;
            }

        } catch (Throwable e) {
            responseCode = 0;
        } finally {
            if (s3UploadConnection != null) {
                s3UploadConnection.disconnect();
            }
        }

        return responseCode;
    }

    /**
     * Checks whether the response received from the webservice contains &lt;status&gt;true&lt;/status&gt;
     * (case-insensitive). A null or empty response results in an exception.
     *
     * @param responseXml
     * @return
     * @throws Exception
     */
    public static synchronized boolean isValidResponseFromServer(String responseXml) throws Exception {
        if (StringUtil.isEmpty(responseXml))
            throw new Exception("Invalid message format");

        // Example: "<Response><Status>True</Status></Response>" upper-cases to contain the tag and
        // gives true, while "<status> true </status>" with spaces gives false. Upper-casing uses
        // the default locale.
        return responseXml.toUpperCase().indexOf("<STATUS>TRUE</STATUS>") >= 0;
    }

    public static synchronized void notifyHttpErrorResponse(Activity activity, String status,
                                                            String type) {
        try {

            // The toast shows whatever ParsingUtil extracts from status; parse or toast errors are
            // printed and swallowed.
            String str = ParsingUtil.parseMessageResponse(status);
            Utils.showToast(activity, str, Toast.LENGTH_LONG);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any ongoing GET or POST connections.
     */
    public static void abortHttpConnection() {
        // Each field is read once into a local because it is volatile and a request on another
        // thread may replace it between the null check and disconnect.
        HttpsURLConnection get = getConnection;
        if (get != null) {
            get.disconnect();
        }

        HttpsURLConnection post = postConnection;
        if (post != null) {
            post.disconnect();
        }

    }

    /**
     * The URL marker must include its angle brackets, while RESPONSEMSG matches as a bare word, so
     * any body containing "responsemsg" in any case counts.
     */
    private static synchronized boolean responseHasResponseUrlOrMsg(String modulStr) {
        String upper = StringUtil.toString(modulStr).toUpperCase();
        return (upper.contains("<RESPONSEURL>") || upper.contains("RESPONSEMSG"));
    }


}
