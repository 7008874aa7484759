/*
 * Lists export rules, each row showing its _textMsg beside an icon chosen by its _type, with the
 * row's button always hidden. A new customexportlist row is inflated on every call.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.RuleListAdapter;

/**
 * Custom Adapter listing export rules with an icon per rule type
 */
public class ExportRuleListAdapter extends ArrayAdapter<RuleListAdapter> {
    public Activity _parent;
    public RuleListAdapter[] _ruleList;
    
    public ExportRuleListAdapter(Activity context, RuleListAdapter[] rla) {
        super(context, R.layout.customexportlist, rla);
        _parent = context;
        this._ruleList = rla;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View row = _parent.getLayoutInflater().inflate(R.layout.customexportlist, parent, false);
        TextView label = (TextView) row.findViewById(R.id.label);
        label.setText(_ruleList[position]._textMsg);

        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        
        Button rulebtn = (Button) row.findViewById(R.id.button10);
        rulebtn.setVisibility(View.GONE);
        setIcon(icon, position);
        return row;
    }

    /**
     * WARNING gives tripyellow and INFORMATION gives info8483, in any letter case. Any other type,
     * null included, gives tripred, since equalsIgnoreCase on the literal returns false for null.
     */
    private void setIcon(ImageView icon, int position) {
        String type = _ruleList[position]._type;
        if ("WARNING".equalsIgnoreCase(type))
            icon.setImageResource(R.drawable.tripyellow);
        else if ("INFORMATION".equalsIgnoreCase(type))
            icon.setImageResource(R.drawable.info8483);
        else
        	icon.setImageResource(R.drawable.tripred);
    }
}
