/*
 * Pairs two int bounds, each defaulting to 0, with a String message.
 */
package com.fenrotix.mitigation.beans;

public class DehuRecomendationInfo {
    public int _startRange;
    public int _endRange;
    public String _message;
}
