/*
 * Public-field data holder for one analytics event, written to JSON by Gson with the field names
 * as keys.
 */
package com.fenrotix.mitigation.useriq;

public class Event {

    public String  type;
    public String  featureId;
    public String  uid;
    public String  site_id;
    public String  res;                                 //screen resolution;
    public String  screenId;
    public long    event_ts;
    public Cvars   cvars;
}
