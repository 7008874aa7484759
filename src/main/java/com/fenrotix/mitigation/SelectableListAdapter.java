/*
 * Builds the rows of a list of StateListItem values for lists shown inside fragments. Each row
 * gets a background from its selection flag and icons chosen by the concrete type of the hosting
 * fragment. The constructors differ only in which optional settings they store: a selected id, a
 * point-icon flag, image visibility, a dialog, a highlight colour, or a per-row saved-flag array.
 * getView reads those fields on every call. For notes hosts it asks NotesManager whether a row's
 * category has notes, falling back to a fixed default category list when none come back. Any
 * NotesManager error is printed and counted as "no notes".
 */
package com.fenrotix.mitigation;

import android.app.Dialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.NotesManager;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class SelectableListAdapter extends ArrayAdapter
{
  private Fragment _context;
  private StateListItem[] _sil;
  private String mSelId = null;
  private static String _areaType = null;
  private String _type;
  /**
   * When non-null, getView skips the saved/unsaved icon lookup for WoTemplateActivity hosts.
   */
  private Dialog _dlg = null;
  private boolean _showImage;
  /**
   * Set only by the LossTabNotesActivity constructor; getView tests it to reach the notes-icon
   * branch.
   */
  private LossTabNotesActivity _fragment;
  private String[] _prTemplaeteGuids;
  /**
   * Indexed by row position in setPrTemplateImage, so it must be at least as long as the item
   * array when the host is CustomPricingHome.
   */
  private boolean[] _isChecked;

  /**
   * 0 makes selected rows use the listitemselectcolor resource; any other value is used as the
   * colour itself.
   */
  private int _rowHighlightColor = 0;
  /**
   * A value of 1 shows the secondary icon for ReadingModule_MM and GridReadingFragment hosts; any
   * other value hides it.
   */
  private int _showPointIcon = 0;

  public SelectableListAdapter(Fragment fact, StateListItem[] sil,
      String selectedId)
  {
    super(fact.getActivity(), R.layout.row, sil);
    this._context = fact;
    this._sil = sil;
    this.mSelId = selectedId;

  }

  /**
   * This constructor always shows the main icon, whatever the host.
   */
  public SelectableListAdapter(Fragment fact, StateListItem[] sil,
      String selectedId, int pointIcon)
  {
    super(fact.getActivity(), R.layout.row, sil);
    this._context = fact;
    this._sil = sil;
    this.mSelId = selectedId;
    this._showPointIcon = pointIcon;
    this._showImage = true;

  }

  /**
   * The string argument goes into _type here, so mSelId stays null and the selected-id tick logic
   * in getView does nothing for this instance.
   */
  public SelectableListAdapter(Fragment fact, StateListItem[] sil,
      String selectedId, boolean showImage)
  {
    super(fact.getActivity(), R.layout.row, sil);
    this._context = fact;
    this._sil = sil;
    this._type = selectedId;
    this._showImage = showImage;

  }

  public SelectableListAdapter(Fragment fact, StateListItem[] sil,
      boolean showImage)
  {
    super(fact.getActivity(), R.layout.row, sil);
    this._context = fact;
    this._sil = sil;
    this._showImage = showImage;
  }

  /**
   * Stores the fragment twice; the copy in _fragment is what sends getView to the notes branch.
   */
  public SelectableListAdapter(LossTabNotesActivity fact, StateListItem[] sil,
      boolean showImage)
  {
    super(fact.getActivity(), R.layout.row, sil);
    this._context = fact;
    this._fragment = fact;
    this._sil = sil;
    this._showImage = showImage;
  }

  public SelectableListAdapter(Fragment fact, Dialog dlg, StateListItem[] sil,
      boolean showImg)
  {
    super(fact.getActivity(), R.layout.row, sil);
    this._context = fact;
    this._sil = sil;
    this._dlg = dlg;
    this._showImage = showImg;
  }

  /**
   * Delegates to the three-argument constructor, then sets the colour; _areaType is static, so
   * this write is seen by every instance.
   */
  public SelectableListAdapter(Fragment fact, StateListItem[] sil,
      boolean showImg, int color)
  {
    this(fact, sil, showImg);
    this._rowHighlightColor = color;
    this._areaType = "Area";
  }

  /**
   * Both arrays are kept as given; isPrTemplateSaved[i] later picks the icon for row i.
   */
  public SelectableListAdapter(Fragment fact, StateListItem[] _silno,
      String[] guids, boolean[] isPrTemplateSaved, boolean showImg)
  {
    this(fact, _silno, showImg);
    this._prTemplaeteGuids = guids;
    this._isChecked = isPrTemplateSaved;

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // convertView is not reused, so every call inflates a fresh row and no earlier icon or
    // background state carries over.
    LayoutInflater inflater = _context.getLayoutInflater();
    View rowView = inflater.inflate(R.layout.row, parent, false);
    // The item is read through the adapter, while the label and ids below read _sil directly; both
    // come from the same array passed to super.
    StateListItem cds = (StateListItem) this.getItem(position);

    TextView txtTitle = (TextView) rowView.findViewById(R.id.label);
    txtTitle.setText(_sil[position].toString());

    ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
    icon.setVisibility(_showImage ? View.VISIBLE : View.GONE);
    ImageView icon1 = (ImageView) rowView.findViewById(R.id.icon1);
    icon1.setVisibility(View.GONE);

    if (cds.isItemSelected)
    {
      // When a highlight colour was given, selected rows use it as their background.
      if (_rowHighlightColor == 0)
      {
        rowView.setBackgroundColor(_context.getResources().getColor(
            R.color.listitemselectcolor));
      }
      else
      {
        rowView.setBackgroundColor(_rowHighlightColor);
      }

    }
    else
    {
      // Colour 0 is fully transparent, so unselected rows show whatever is behind the list.
      rowView.setBackgroundColor(0);
    }

    // Only the first host type that matches applies; hosts matching none of these keep just the
    // label, background and _showImage visibility.
    if (_context instanceof WoTemplateActivity)
    {
      if (_dlg == null)
      {
        // A database lookup runs for each row on every getView call.
        boolean isWorktypeExists = GenericDAO
            .isWorkAuthorizationSaved(_sil[position].itemId);
        if (isWorktypeExists)
        {
          icon.setImageResource(R.drawable.checked);
        }
        else
        {
          icon.setImageResource(R.drawable.cross);
        }
      }
    }
    else if (_context instanceof ReadingModule_MM)
    {
      if (_showPointIcon == 1) {
        icon1.setVisibility(View.VISIBLE);
      } else {
      icon1.setVisibility(View.GONE);
      }
      // With no selected id, the main icon keeps the visibility set from _showImage. Otherwise
      // only the row whose id matches (ignoring case) shows the tick; other rows go INVISIBLE,
      // which keeps their space so labels stay aligned.
      if (StringUtil.isEmpty(mSelId))
        {
      }
      else
      {
        if (mSelId.equalsIgnoreCase(_sil[position].itemId))
        {
          icon.setVisibility(View.VISIBLE);
          icon.setImageResource(R.drawable.right);
        }
        else
        {

          icon.setVisibility(View.INVISIBLE);
        }
      }
      // The data image is set even when icon1 is hidden by _showPointIcon.
      if (GenericDAO.isAreaHasPoint2(_sil[position].itemId))
      {
        icon1.setImageResource(R.drawable.datacorrect);
      }
      else
      {
        icon1.setImageResource(R.drawable.datamissing);
      }
    }
    else if (_context instanceof GridReadingFragment)
    {
      if (_showPointIcon == 1) {
        icon1.setVisibility(View.VISIBLE);
      }else {
        icon1.setVisibility(View.GONE);
      }
      if (StringUtil.isEmpty(mSelId))
        {
      }
      else
      {
        if (mSelId.equalsIgnoreCase(_sil[position].itemId))
        {
          icon.setVisibility(View.VISIBLE);
          icon.setImageResource(R.drawable.right);
        }
        else
        {

          icon.setVisibility(View.INVISIBLE);
        }
      }
      if (GenericDAO.isAreaHasPoint2(_sil[position].itemId))
      {
        icon1.setImageResource(R.drawable.datacorrect);
      }
      else
      {
        icon1.setImageResource(R.drawable.datamissing);
      }
    }
    else if (_context instanceof DrawFloorPlanActivity2)
    {
      icon.setImageResource(R.drawable.level);
    }

    else if (_fragment instanceof LossTabNotesActivity)
    {
      icon.setImageResource(isNotesCollectionEmpty(position) ? R.drawable.cross : R.drawable.checked);
    }

    else if (_context instanceof EquipmentsAddActivity)
    {
      icon.setImageResource(R.drawable.area);
    }
     else if (_context instanceof CustomPricingHome)
    {
      setPrTemplateImage(position, icon);
    }
    else if (_context instanceof ExportActivity)
    {
      icon1.setVisibility(View.GONE);
    }

    return rowView;
  }

  /**
   * Needs the guids constructor to have supplied _isChecked; otherwise indexing it fails.
   */
  private void setPrTemplateImage(int position, ImageView icon)
  {
    icon.setImageResource(_isChecked[position] ? R.drawable.prtemplatesaved : R.drawable.pretemplatenotsaved);
  }

  /**
   * Returns true when the row's category has no notes. A row whose id equals the all_notes string
   * (ignoring case) checks every category; any other id is looked up as an external category or a
   * Mica category, depending on isExternalNoteCategory.
   */
  private boolean isNotesCollectionEmpty(int position){
      boolean result;
      String category = _sil[position].itemId;
      if (_context.getString(R.string.all_notes).equalsIgnoreCase(category)) {
          result = !doesNotesExistsForAnyCategory();
      }else{
          try {
              if(NotesManager.isExternalNoteCategory(category)){
                  result = NotesManager.getExternalNotesByCategory(category).isEmpty();
              }else{
                  result = NotesManager.getMicaNotesByCategory(category).isEmpty();
              }
          } catch (Throwable throwable) {
              throwable.printStackTrace();
              result=true;
          }
      }
      return result;
  }

    /**
     * Returns true when at least one Mica or external note exists in any category id. For example,
     * if NotesManager returns no categories, the five default ids CN, DN, MN, ND and NN are
     * queried instead.
     */
    private boolean doesNotesExistsForAnyCategory() {
        boolean result;
        ArrayList<Pair<String, String>> categories;
        try {
            categories = NotesManager.getNotesCategories();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            categories = new ArrayList<Pair<String, String>>();
        }
        if (categories.isEmpty()) {
            categories = extractDefaultNotesCategories();
        }
        String[] categoryIds = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            categoryIds[i] = categories.get(i).first;
        }
        try {
            result = NotesManager.getMicaNotesByCategories(categoryIds).isEmpty();
            // External notes are queried only when no Mica notes were found.
            if (result) {
                result = NotesManager.getExternalNotesByCategories(categoryIds).isEmpty();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // true here means "empty", so the method returns false after an error.
            result=true;
        }
        return !result;
    }

    /**
     * Fallback used when NotesManager returns no categories or throws; the caller reads only the
     * first element of each pair, the id.
     */
    private ArrayList<Pair<String,String>> extractDefaultNotesCategories() {
        ArrayList<Pair<String,String>> result = new ArrayList<Pair<String, String>>();
        result.add(new Pair<String, String>("CN","Certification of Dry Condition"));
        result.add(new Pair<String, String>("DN","Description of Loss"));
        result.add(new Pair<String, String>("MN","Description of mitigation work done"));
        result.add(new Pair<String, String>("ND","Demolition Note"));
        result.add(new Pair<String, String>("NN","Notes on monitoring"));
        return result;
    }
}
