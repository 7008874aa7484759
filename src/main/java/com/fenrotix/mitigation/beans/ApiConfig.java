/*
 * Holds API connection settings and decodes them on read when the encrypted flag is "1". Setters
 * store raw values, and each getter routes its field through decryptValueIfEncrypted. getBaseUri
 * also trims a trailing slash.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class ApiConfig {
    private String _baseUri;
    private String _clientApiKey;
    private String _clientIdentifier;
    private String _applicationName;
    private String _isEncrypted;

    public String getBaseUri() {
        String baseUri = decryptValueIfEncrypted(_baseUri);

        // Removes only the last slash, so "a/b/" becomes "a/b" while "a/b//" keeps one slash.
        if(baseUri.endsWith("/")) {
            baseUri = baseUri.substring(0, baseUri.lastIndexOf("/"));
        }

        return baseUri;
    }

    public void setBaseUri(String uri) {
        _baseUri = uri;
    }

    public String getClientApiKey() {
        return decryptValueIfEncrypted(_clientApiKey);
    }

    public void setClientApiKey(String key) {
        _clientApiKey = key;
    }

    public String getClientIdentifier() {
        return decryptValueIfEncrypted(_clientIdentifier);
    }

    public void setClientIdentifier(String id) {
        _clientIdentifier = id;
    }

    public String getApplicationName() {
        return decryptValueIfEncrypted(_applicationName);
    }

    public void setApplicationName(String name) {
        _applicationName = name;
    }

    public void setIsEncrypted(String bln) {
        _isEncrypted = bln;
    }

    private String decryptValueIfEncrypted(String value) {
        // Only the exact string "1" turns decoding on; null or any other flag returns the value
        // unchanged, so setIsEncrypted must be called before getters that expect decoded values.
        return ("1".equals(_isEncrypted)) ? StringUtil.getDecodedData1(value) : value;
    }
}
