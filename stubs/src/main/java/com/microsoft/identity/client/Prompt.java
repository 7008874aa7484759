// Stand-in for MSAL's com.microsoft.identity.client.Prompt (what the sign-in page asks for).
package com.microsoft.identity.client;

public enum Prompt {
    LOGIN
}
