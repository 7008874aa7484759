/*
 * Offers a dialog for choosing which price list is active for the current loss. Each price list
 * becomes one ListSelector row, and tapping a row clears every other selection, so at most one row
 * is marked. Save finds or creates the PRICING_DEFAULT_PRICELIST row for the loss and the chosen
 * list, then sets every other row of the loss inactive. It then asks the parent, which must be a
 * CustomPricingModi, to refresh its price list name and its current module view. Cancel, or any
 * view other than Save, just closes the dialog.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.CustomPricingModi;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.ListSelector;
import com.fenrotix.mitigation.beans.custompricing.PriceLists;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class ChangePriceListPopup extends Dialog implements View.OnClickListener {
   private Activity _parent;
   private ArrayList<PriceLists> _alPriceLists;
   private ListView chkListView;
   private Button _btnSave;
   CheckedListAdapter chkAdapter;
   private ListSelector[] data;
   private TextView _tvPrlName;
   private int index;
   private String _selectedPriceListId, _selectedPrlName;
   private Button _btnCancel;
		
   /**
    * The parent is later cast to CustomPricingModi on save, so any other Activity type fails at
    * that point.
    */
   public ChangePriceListPopup(Activity parent,ArrayList<PriceLists> priceListName, String selectedPrlName) {
      super(parent);
      _parent = parent;
      _selectedPrlName = selectedPrlName;
      setPriceLists(priceListName);
   }
	
   private void setPriceLists(ArrayList<PriceLists> priceListName) {
      _alPriceLists=priceListName;
   }
	
   private ArrayList<PriceLists> getpriceLists() {
      return _alPriceLists;
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.changeprlist);
      setTitle("Change PriceList");
      initialize();
      attachListener();
   }

   private void attachListener() {
      _btnSave.setOnClickListener(this);
      _btnCancel.setOnClickListener(this);
   }

   private void initialize() {
      _btnSave = (Button) findViewById(R.id.btnSave);
      _btnCancel=(Button) findViewById(R.id.btnCancel);
      chkListView = (ListView) findViewById(R.id.listPrList);
      // This stays null when no price list collection was given. onClick checks for null, so Save
      // then only shows the prompt.
      data = getListAdapterValue();
      chkAdapter = new CheckedListAdapter(_parent, data);
      chkListView.setAdapter(chkAdapter);
      chkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showLevelDetails(position);
            setPrListIndex(position);
         }
      });
      _tvPrlName = (TextView) findViewById(R.id.textView1);

      String prlName = "<b><com.fenrotix.font color='green'>Active PriceList : </com.fenrotix.font><com.fenrotix.font color='yellow'>"+_selectedPrlName +"<com.fenrotix.font></b>"; 
      _tvPrlName.setText(Html.fromHtml(prlName));
   }

   private void setPrListIndex(int index){
      this.index=index ;
   }

   protected void showLevelDetails(int position) {
      // All flags are cleared before the tapped row is set, which keeps the single-selection rule
      // that onClick relies on.
      for (int i =0 ; i < data.length; i++) {
         data[i]._isItemSelected=false;
      }
      chkAdapter.notifyDataSetChanged();
      data[position]._isItemSelected=true;
      chkAdapter.notifyDataSetChanged();
   }

   private ListSelector[] getListAdapterValue() {
      ListSelector[] _arrData =null;
      int itr=0;
      if(getpriceLists() !=null){
         _arrData =new ListSelector[getpriceLists().size()];
         for (PriceLists priceList :getpriceLists()) {
            // Each row's id is the price list id and its title is the name, and every row starts
            // unselected.
            _arrData[itr] = new ListSelector(priceList._prlId, priceList._prlName, false);
            itr++;
         }
      }
      return _arrData;
   }

   @Override
   public void onClick(View v) {
      boolean isSaved=false;

      if(v==_btnSave){
         if(data!=null){
            for (ListSelector item : data) {
               if (item._isItemSelected) {
                  isSaved=true;

                  // This looks up an existing row for this loss and price list. An empty result
                  // means a new row is inserted; otherwise the found row is reactivated.
                  String strChkId =GenericDAO.getSavedPriceGuidForChangePl(CachedInfo._lossId,item._id);

                  if(StringUtil.isEmpty(strChkId)){

                     // The values are bound by position as id (a new GUID), price list id, loss id
                     // and the active flag "1".
                     String insertParam[] = {StringUtil.getGuid(), item._id, CachedInfo._lossId, "1"};

                     // If the insert fails nothing else is changed and the dialog stays open.
                     String INSERTSELACT = "INSERT OR REPLACE INTO PRICING_DEFAULT_PRICELIST VALUES(?,?,?,?)";
                     if (!DBInitializer.getDbHelper().insertWithArgs(INSERTSELACT, insertParam)) {
                        Utils.showSuccessMessage(_parent, "PriceList could not be saved");
                        return;
                     }
                     // The new id is kept so that the deactivation query below skips the row just
                     // written.
                     strChkId = insertParam[0];

                  }else{
                     DBInitializer.getDbHelper().tryExecuteWithArgs("UPDATE PRICING_DEFAULT_PRICELIST SET ACTIVE='1' WHERE ID =? AND PRICELIST_ID = ? AND PARENT_ID_TX = ?", strChkId,item._id,CachedInfo._lossId);

                  }

                  // Deactivates every other price list row of the loss, so the chosen row is the
                  // only active one.
                  DBInitializer.getDbHelper().tryExecuteWithArgs("UPDATE PRICING_DEFAULT_PRICELIST SET ACTIVE='0' WHERE PARENT_ID_TX=? AND ID<>?", CachedInfo._lossId, strChkId);

                  Utils.showSuccessMessage(_parent, "New PriceLists saved successfully");
                  ((CustomPricingModi)_parent).setpriceListName();
                  // "Category" reloads the pricing items and "Search" reruns the search view. Any
                  // other module name gets no refresh beyond the price list name.
                  if ("Category".equalsIgnoreCase(((CustomPricingModi)_parent).getCurrentModule())) {
                     ((CustomPricingModi)_parent).refreshPricingItems();
                  }
                  else if("Search".equalsIgnoreCase(((CustomPricingModi)_parent).getCurrentModule())){
                     ((CustomPricingModi)_parent).showSearchModule(0,8);
                  }
                  dialogDispose();
                  // The loop stops at the first selected row; because showLevelDetails allows at
                  // most one, no other row is checked.
                  break;
               }
            }
         }
         // With nothing selected, the prompt is shown and the dialog stays open.
         if(!isSaved){
            Utils.showSuccessMessage(_parent, "Please select a priceList");
         }
      }
      else{
         dialogDispose();
      }
   }

   private void dialogDispose(){
      this.dismiss();
      this.cancel();
   }


}
