/*
 * Shows an array of strings as rows of the simplelist layout, inflating a new row per position
 * with black label text.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SimpleListAdapter extends ArrayAdapter<String>
{
  private Activity _parent;
  private String[] _data;

  public SimpleListAdapter(Activity parent, String[] data)
  {
    // The simplelist layout must contain a TextView with id label, which getView fills.
    super(parent, R.layout.simplelist, data);
    this._parent = parent;
    this._data = data;

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    LayoutInflater inflater = _parent.getLayoutInflater();
    View rowView = inflater.inflate(R.layout.simplelist, parent, false);

    TextView textView = (TextView) rowView.findViewById(R.id.label);
    // The label comes from the constructor's array, so that array and the adapter's contents must
    // match by position.
    textView.setText(_data[position]);
    // Black is forced regardless of the theme's text colour.
    textView.setTextColor(Color.BLACK);


    return rowView;
  }

}
