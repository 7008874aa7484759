/*
 * Builds the JSON body for a single ScreenEnter analytics event. It fills a Root and one Event
 * from the given screen and feature ids and from the static SupervisorInfo fields. It then
 * attaches four custom-variable pairs and serializes the result with Gson.
 */
package com.fenrotix.mitigation.useriq;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static String getUserIqPayLoad(String screenid, String featureid) {
        //site_id is sent both in the root and in each event
        Root root = new Root();
        root.platform_type = "mobile";
        root.site_id = "YOUR_USERIQ_SITE_ID";
        List<Event> evList = new ArrayList<Event>();
        Event e = new Event();
        e.screenId = screenid;
        e.featureId = featureid;
        e.res = "1280x800";
        e.site_id = "YOUR_USERIQ_SITE_ID";
        e.type = "ScreenEnter";
        e.uid = SupervisorInfo.supervisor_id;
        // Long.parseLong throws if StringUtil.getUTCMillis returns null or anything other than
        // digits, and then no payload is built.
        e.event_ts = Long.parseLong(StringUtil.getUTCMillis());
        Cvars cvars = new Cvars();
        cvars._1 = new ArrayList<String>();
        cvars._2 = new ArrayList<String>();
        cvars._3 = new ArrayList<String>();
        cvars._4 = new ArrayList<String>();

        // Each custom variable is a two-element list of name then value, and these lists replace
        // the empty ones created above; account_id and account_name both carry the franchise
        // value.
        ArrayList<String> _1 = new ArrayList<String>();
        _1.add("user_id");
        _1.add(SupervisorInfo.supervisor_id);
        cvars._1 = _1;

        ArrayList<String> _2 = new ArrayList<String>();
        _2.add("user_name");
        _2.add(SupervisorInfo.supervisor_name);
        cvars._2 = _2;

        ArrayList<String> _3 = new ArrayList<String>();
        _3.add("account_id");
        _3.add(SupervisorInfo.supervisor_franchise);
        cvars._3 = _3;


        ArrayList<String> _4 = new ArrayList<String>();
        _4.add("account_name");
        _4.add(SupervisorInfo.supervisor_franchise);
        cvars._4 = _4;

        e.cvars = cvars;
        evList.add(e);
        root.events = evList;
        return new Gson().toJson(root, Root.class);
    }
}
