/*
 * Builds list rows for adapters hosted directly by an Activity rather than a fragment. Each call
 * inflates a new row, sets the label, hides the secondary icon, shows or hides the main icon from
 * the constructor flag, and tints selected rows with the listitemselectcolor resource.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SelectableListAdapterForActivity extends ArrayAdapter
{
  private Activity _context;
  private StateListItem[] _sil;
  private String mSelId;
  private String _type;
  private Dialog _dlg = null;
  private boolean _showImage;
  private String[] _prTemplaeteGuids;
  private boolean[] _isChecked;

  /**
   * Nothing in this class changes this from 0, so every selected row gets the resource colour.
   */
  private int _rowHighlightColor = 0;
  private int _showPointIcon = 0;
  int mCurrSelected = -1;
  private static String _areaType = null;

  public SelectableListAdapterForActivity(Context cont, Dialog dlg,
      StateListItem[] sil, boolean showImg)
  {
    super(cont, R.layout.row, sil);
    // The context must be an Activity, or this cast throws; the Activity supplies the inflater and
    // the resources used in getView.
    this._context = (Activity) cont;
    this._sil = sil;
    this._dlg = dlg;
    this._showImage = showImg;

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // No convertView reuse: every row is inflated anew.
    LayoutInflater inflater = _context.getLayoutInflater();
    View rowView = inflater.inflate(R.layout.row, parent, false);
    // Selection state comes from the adapter's item, and the label from _sil; both are the array
    // given to the constructor.
    StateListItem cds = (StateListItem) this.getItem(position);

    TextView txtTitle = (TextView) rowView.findViewById(R.id.label);
    txtTitle.setText(_sil[position].toString());

    ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
    ImageView icon1 = (ImageView) rowView.findViewById(R.id.icon1);
    icon1.setVisibility(View.GONE);
    if (_showImage)
    {
      icon.setVisibility(View.VISIBLE);
    }
    else
    {
      icon.setVisibility(View.GONE);
    }

    if (cds.isItemSelected)
    {
      if (_rowHighlightColor == 0)
      {
        rowView.setBackgroundColor(_context.getResources().getColor(
            R.color.listitemselectcolor));
      }

    }
    else
    {
      // Transparent background for unselected rows.
      rowView.setBackgroundColor(0);
    }
    return rowView;
  }

  private void setPrTemplateImage(int position, ImageView icon)
  {
    icon.setImageResource(_isChecked[position] ? R.drawable.prtemplatesaved : R.drawable.pretemplatenotsaved);
  }


}
