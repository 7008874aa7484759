package com.torvatia.stardust.android.client.model;

/**
 * Stardust API model named by JsonUtil or the API classes; the app reads none of its members.
 */
public class MapBoxFeature {
}
