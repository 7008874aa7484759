/*
 * Top-level object Gson serializes: platform type, site id and the event list.
 */
package com.fenrotix.mitigation.useriq;

import java.util.List;

public class Root {

    public String platform_type;
    public String site_id;
    public List<Event> events;
}
