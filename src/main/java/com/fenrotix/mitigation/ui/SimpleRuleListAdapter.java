/*
 * Adapts an array of rule results to list rows, showing each one's message with an icon chosen by
 * its type.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.mitigation.ExportActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.RuleListAdapter;

public class SimpleRuleListAdapter extends ArrayAdapter<RuleListAdapter> {

    public Activity _parent;
    public RuleListAdapter[] _ruleList;

    public SimpleRuleListAdapter(Activity context, RuleListAdapter[] rlList) {
        super(context, R.layout.customlist, rlList);
        this._parent = context;
        this._ruleList = rlList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = _parent.getLayoutInflater();
        // A QuickmenuTabActivity host gets the export row layout, and any other host gets
        // customlist, the layout also given to the base adapter. Either way, a fresh row is
        // inflated on each call.
        if (_parent instanceof com.fenrotix.mitigation.QuickmenuTabActivity)
            convertView = inflater.inflate(R.layout.customexportlist, parent, false);
        else
            convertView = inflater.inflate(R.layout.customlist, parent, false);

        TextView label = (TextView) convertView.findViewById(R.id.label);
        label.setText(_ruleList[position]._textMsg);

        setIcon((ImageView) convertView.findViewById(R.id.icon), position);
        return convertView;
    }

    private void setIcon(ImageView img, int pos) {
        String type = _ruleList[pos]._type;
        // Types are compared ignoring case, so "warning" also gets datamissing; a null or any
        // other type falls through to dataalert.
        if ("WARNING".equalsIgnoreCase(type))
            img.setImageResource(R.drawable.datamissing);
        else if ("INFORMATION".equalsIgnoreCase(type))
            img.setImageResource(R.drawable.datacorrect);
        else
            img.setImageResource(R.drawable.dataalert);


    }
}
