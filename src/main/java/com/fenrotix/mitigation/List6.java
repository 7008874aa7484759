package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.fenrotix.mitigation.util.MitigationExceptionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "Alert Messages" screen of the loss home: the selected loss's exceptions from
 * MitigationExceptionUtils, one group per check, each entry shown without its "@guid" part.
 */
public class List6 extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Alert Messages");
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		HashMap<String, ArrayList<String>> exceptions = MitigationExceptionUtils.getAllExceptions();
		for (String key : exceptions.keySet()) {
			HashMap<String, String> group = new HashMap<String, String>();
			group.put("NAME", key);
			groups.add(group);
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			for (String entry : exceptions.get(key)) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("NAME", entry.split("@")[0]);
				items.add(item);
			}
			children.add(items);
		}
		ExpandableListView list = new ExpandableListView(this);
		list.setAdapter(new SimpleExpandableListAdapter(this, groups,
				android.R.layout.simple_expandable_list_item_1, new String[] { "NAME" },
				new int[] { android.R.id.text1 }, children, android.R.layout.simple_list_item_1,
				new String[] { "NAME" }, new int[] { android.R.id.text1 }));
		setContentView(list);
	}
}
