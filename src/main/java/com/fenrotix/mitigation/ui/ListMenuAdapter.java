/*
 * Menu list whose rows pair the string at each position with the drawable resource id at the same
 * position, shown in black text on a newly inflated row each time.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.mitigation.R;

/**
 * Custom Adapter for a menu list with an icon per row
 */
public class ListMenuAdapter extends ArrayAdapter {
    private String[] _items;
    private int[] _icons;
    private Activity _act;

    public ListMenuAdapter(Activity act, String[] str, int[] img) {
        // The row count comes from the string array, so the icon array needs at least as many
        // entries, or setIcon throws ArrayIndexOutOfBoundsException.
        super(act, R.layout.row, str);
        _items = str;
        _icons = img;
        _act = act;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = _act.getLayoutInflater().inflate(R.layout.row, parent, false);
        TextView label = (TextView) row.findViewById(R.id.label);
        label.setText(_items[position]);
        label.setTextColor(Color.BLACK);
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        setIcon(icon, position);

        return row;
    }

    private void setIcon(ImageView icon, int position) {
        icon.setImageResource(_icons[position]);
    }
}
