/*
 * Shows each ListSelector's _title in a listequip row with its icon hidden.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.ListSelector;

@SuppressWarnings("unused")
public class Eqplistselector extends ArrayAdapter<ListSelector> {

    private Activity _parent;
    private ListSelector[] _data;

    public Eqplistselector(Activity context, ListSelector[] data) {
        // The array is kept in _data, which getView indexes by position.
        super(context, R.layout.listequip, data);
        _parent = context;
        _data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflator = _parent.getLayoutInflater();
        // convertView is not reused, so every call inflates a fresh row.
        View view = inflator.inflate(R.layout.listequip, parent, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        ImageView editImage = (ImageView) view.findViewById(R.id.imglistedit);
        TextView label = (TextView) view.findViewById(R.id.label);
        imageView.setVisibility(View.GONE);
        ListSelector ti = _data[position];
        // A null entry leaves the label's layout text.
        if (ti != null)
            label.setText(ti._title);

        return view;
    }
}
