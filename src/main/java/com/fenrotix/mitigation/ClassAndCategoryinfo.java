/*
 * Lets the user pick a drying class and category for the loss whose id is in CachedInfo._lossId,
 * then writes both choices back to that loss's LOSS row. onCreate wires the buttons, fills each
 * spinner from a GenericDAO list with a "Select" entry at position 0, and then preselects each one
 * from the stored loss or from a GenericDAO fallback. Saving stores the two selected spinner
 * positions. Back navigation and the other buttons switch screens through Utils.changeActivity,
 * using state held in CachedInfo.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.fenrotix.mitigation.beans.DryCategory;
import com.fenrotix.mitigation.beans.DryClasses;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;
import java.util.Calendar;

public class ClassAndCategoryinfo extends Activity {

  private Spinner  _spnClass, _spnCat;
  private CheckBox _cbnotdry;
  private Button   _save;
  ArrayList<DryClasses> alDcl = null;
  ArrayList<DryCategory> alDcat = null;
  private boolean spinnerTouched = false;
  private boolean _saveOk = false;
  private Switch swdry;
  private ImageButton _btnTrip;
  /**
   * Loaded when the activity object is built, before onCreate runs, so CachedInfo._lossId must
   * already hold the current loss by then.
   */
  Loss _alloss = GenericDAO.getLoss(CachedInfo._lossId, "1");
  /**
   * Both loadClass and loadCategory reassign this field, so after onCreate it points at the
   * category adapter.
   */
  ArrayAdapter<CharSequence> adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.classandcategory);
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    initialize();
    loadClass();
    loadCategory();
    // The index setters run after both loaders because setSelection needs an adapter on each
    // spinner.
    setClassIndex();
    setCatgoryIndex();
  }

  private void initialize() {
    _spnClass = (Spinner) findViewById(R.id.spnclas);
    _spnCat = (Spinner) findViewById(R.id.spncat);

    _save = (Button) findViewById(R.id.Button03);
    _save.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // Position 0 is the "Select" entry, so the user must move both spinners off it before
        // anything is written.
        if(!isClassCatSelected()){
          Utils.showMessage1(ClassAndCategoryinfo.this,"provide Category and Class information");
        }else {
          // save sets _saveOk synchronously, so the flag read on the next line reflects this
          // attempt only.
          save(CachedInfo._lossId);
          if (_saveOk) {
            Utils.showMessage2(ClassAndCategoryinfo.this,"All Data saved");
          } else {
            Utils.showMessage1(ClassAndCategoryinfo.this,"Data could not be saved");
          }
        }
      }
    });

    swdry = (Switch) findViewById(R.id.switch3);

    // The switch is checked before its listener is attached, so this initial state does not
    // trigger navigation.
    swdry.setChecked(true);
    swdry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Any toggle, on or off, leaves this screen for Damageinfo without saving.
        Utils.changeActivity(ClassAndCategoryinfo.this, Damageinfo.class);
      }

    });

    final float scale = getResources().getDisplayMetrics().density;
    _btnTrip = (ImageButton) findViewById(R.id.trip);

    _btnTrip.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Utils.changeActivity(ClassAndCategoryinfo.this,TripSelectActivity.class);
      }
    });
  }

  private void setClassIndex(){
    // A blank or "0" stored class counts as unset, and the value from GenericDAO is then used
    // directly as the spinner position; otherwise a stored "3" selects position 3, the third class
    // after "Select". A non-numeric stored value makes parseInt throw NumberFormatException.
    if(isEmpty(_alloss.get_lossclass()) || "0".equals(_alloss.get_lossclass())){
      int _epos = GenericDAO.getMaxClassIdForLoss(CachedInfo._lossId);
      _spnClass.setSelection(_epos);
    }else
      _spnClass.setSelection(Integer.parseInt(_alloss.get_lossclass()));
  }

  private  void setCatgoryIndex(){
    // Same rule as setClassIndex, applied to the stored category and the category spinner.
    if(isEmpty(_alloss.get_losscategory()) || "0".equals(_alloss.get_losscategory())){
      int _epos = GenericDAO.getMaxCatgoryIdForLoss(CachedInfo._lossId);
      _spnCat.setSelection(_epos);
    }else
      _spnCat.setSelection(Integer.parseInt(_alloss.get_losscategory()));
  }

  private void loadClass() {
    alDcl = GenericDAO.getDryClasses();
    if (alDcl != null && alDcl.size() > 0) {
      // The list has one extra slot for the "Select" entry, so 4 classes give 5 entries, and entry
      // ii shows class ii-1.
      String[] classList = new String[alDcl.size() + 1];
      classList[0] = "Select";
      for (int ii = 1; ii <= alDcl.size(); ii++) {
        classList[ii] = alDcl.get(ii - 1).getClsSubName();
      }
      adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_text, classList);
    }else{
      // If the DAO returns null or an empty list, the entries come from a resource array instead.
      adapter = ArrayAdapter.createFromResource(this, R.array.class_select,R.layout.spinner_text);
    }

    _spnClass.setAdapter(adapter);
    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

    // After a touch-driven selection, move focus back to the spinner
    _spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (spinnerTouched) {
          // The focus request is posted so that it runs after the current selection handling
          // finishes.
          parent.post(new Runnable() {
            public void run() {
              _spnClass.requestFocusFromTouch();
            }
          });
          spinnerTouched = false;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    _spnClass.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN sets the flag; returning false lets the spinner still handle the touch
        // and open normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          spinnerTouched = true;
        }
        return false;
      }
    });
  }

  private void loadCategory() {
    alDcat = GenericDAO.getDryCategories();
    if (alDcat != null && alDcat.size() > 0) {
      String[] catList = new String[alDcat.size() + 1];
      catList[0] = "Select";
      for (int ii = 1; ii <= alDcat.size(); ii++) {
        // Position ii shows category ii-1, so position 0 stays the "Select" entry.
        catList[ii] = alDcat.get(ii - 1).getCatSubName();
      }
      adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_text, catList);
    }else{
      adapter = ArrayAdapter.createFromResource(this, R.array.category_select,R.layout.spinner_text);
    }
    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
    _spnCat.setAdapter(adapter);

    _spnCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  private void save(String guid) {
    ContentValues updateDetails = new ContentValues();
    Calendar calendar = Calendar.getInstance();
    updateDetails.put("DIRTY", 1);
    // Spinner positions are stored, not DAO ids, so position 2 is written as 2 whatever id that
    // entry has.
    updateDetails.put("CLS_ID_NB", _spnClass.getSelectedItemPosition());
    updateDetails.put("CAT_ID_NB", _spnCat.getSelectedItemPosition());

    // The flag is reset first so that a failed update leaves it false; any Throwable is caught and
    // only printed.
    _saveOk = false;
    try {

      // Only rows whose GUID_TX equals the given guid are updated.
      DBInitializer.getDbHelper().updateRowsWithArgs("LOSS", updateDetails,
                                                    "GUID_TX=?", guid);
      _saveOk = true;

    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is consumed and handled by moveBack; any other key is reported as unhandled.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      moveBack();
      return true;
    }
    return false;
  }

  private void moveBack() {
    // The export screen is a tab of QuickmenuTabActivity, which reopens its last tab.
    if (CachedInfo._lastActivity instanceof QuickmenuTabActivity) {
      Utils.changeActivity(this, QuickmenuTabActivity.class);
    } else if (CachedInfo._lastActivity instanceof LossListActivity) {
      Utils.changeActivity(this, LossListActivity.class);
    } else if (CachedInfo._prevWkFlowActivityStack != null) {
      if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
        // Popping removes the entry, so each back press moves one step further down the stack; a
        // null or empty stack falls back to LossListActivity.
        Activity activityObj = CachedInfo._prevWkFlowActivityStack.pop();
        if (activityObj != null) {
          Utils.changeActivity(this, activityObj.getClass());
        } else {
          Utils.changeActivity(this, LossListActivity.class);
        }
      } else {
        Utils.changeActivity(this, LossListActivity.class);
      }
    } else {
      Utils.changeActivity(this, TripSelectActivity.class);
    }
  }

  private boolean isClassCatSelected(){
    // getSelectedItemPosition returns -1 when nothing is selected, which also fails this check.
    return _spnClass.getSelectedItemPosition() > 0 && _spnCat.getSelectedItemPosition() > 0;
  }

  private boolean isEmpty(String str){
    // Only null and zero length count as empty; a string of spaces does not.
    return str == null || str.length() == 0;
  }
}
