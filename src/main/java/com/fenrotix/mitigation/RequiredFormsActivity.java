/*
 * Lists the forms required for the current loss and sends a tap on one to the screen that fills it
 * in. onCreate builds the buttons and list view, then setListData reads the module subscriptions,
 * looks up each smart form or work authorization name in the local database, and fills parallel
 * name and id lists with work authorizations first. Each id has the form "type|guid".
 * handleListClick and the row adapter split that id to pick the target screen and the completed or
 * incomplete icon. The Back key and the Prev button both leave through Utils.changeActivity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DynamicForms;
import com.fenrotix.mitigation.beans.DynamicRecords;
import com.fenrotix.mitigation.beans.ModuleSubscriptionList;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.SimpleListAdapter;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkFlowUtils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class RequiredFormsActivity extends Activity {
	private Button _ibHome, _ibNext, _ibPrev, _ibWkFlow;
	private String _stepName;
	private ListView _lvForms;
	private ArrayList<WorkGroupItems> _alWgItems;
	private Class _nextClass, _prevClass;
	private SimpleListAdapter simpleListAdap;
	/**
	 * Taken from the "fromScreen" extra; moveBack uses it to decide where Back goes.
	 */
	String fromScreen1;
    /**
     * Parallel lists: the name at an index in data belongs to the "type|guid" id at the same index
     * in ids, and the smt and wa pairs keep the same alignment per type before merging.
     */
    ArrayList<String> data = null;
    ArrayList<String> ids = null;
    ArrayList<String> smtdata = null;
    ArrayList<String> smtids = null;
    ArrayList<String> wadata = null;
    ArrayList<String> waids = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// setUpUi must run before setListData because setListData attaches its adapter to
		// _lvForms. Any throwable here finishes the activity.
		try {
			setUpUi();
			setListData();
			// The step name depends on whether the workflow map holds "WORKAUTHORIZATION" as one
			// of its values.
			if (WorkFlowUtils._wkFlowAndStep
					.containsValue("WORKAUTHORIZATION")) {
				_stepName = "WORKAUTHORIZATION";
			} else
				_stepName = "SMARTITEMS";
		} catch (Throwable e) {
			finish();
			e.printStackTrace();
		}
		// With no extras the lookup throws and is swallowed, leaving fromScreen1 null, which
		// moveBack treats like any screen other than "EXPORTLOSS".
		try{
        	fromScreen1	= getIntent().getExtras().getString("fromScreen");
        }catch(Throwable e){
        			
        }

	}

	private void setUpUi() {
		setContentView(R.layout.requiredform);
		setTitle("MICA");
		_ibHome = (Button) findViewById(R.id.Button01);
		_ibHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.changeActivity(RequiredFormsActivity.this,HomeDrawerActivity.class);
			}
		});

		_ibNext = (Button) findViewById(R.id.ButtonNxt);
		_ibNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Falls back to FpDefinitionActivity when no next class has been set.
				if (_nextClass == null) {
					Utils.changeActivity(RequiredFormsActivity.this,FpDefinitionActivity.class);
				} else
					Utils.changeActivity(RequiredFormsActivity.this,_nextClass);
			}
		});

		_ibPrev = (Button) findViewById(R.id.Button02);
		_ibPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.changeActivity(RequiredFormsActivity.this,FormSelectActivity.class);
			}
		});

		_ibWkFlow = (Button) findViewById(R.id.Button03);
		_ibWkFlow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					new WorkflowDialog(RequiredFormsActivity.this).show();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		_lvForms = (ListView) findViewById(R.id.ListView01);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed and routed through moveBack. Other keys return false, so this method
	    // does not handle them.
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:

	        moveBack();
	        return true;
	    }

	    return false;
	}

	private void setListData() {

		ArrayList<ModuleSubscriptionList> alForms = GenericDAO
				.getModuleSubscriptionList(RequiredFormsActivity.this);

		smtdata = new ArrayList<String>();
        smtids = new ArrayList<String>();
        wadata = new ArrayList<String>();
        waids = new ArrayList<String>();
        
		Iterator<ModuleSubscriptionList> itForms = alForms.iterator();
		while (itForms.hasNext()) {
			ModuleSubscriptionList formItem = itForms.next();
			// Parent types are compared case-insensitively, and subscriptions that are neither
			// SMARTFORM nor WORKAUTH are skipped.
			if ("SMARTFORM"
					.equalsIgnoreCase(formItem.get_parentType())) {
				String[] args = {formItem.get_parentId()};
				Cursor cr = null;
				DBHelper dbh = DBInitializer.getDbHelper();
				try {
					cr = dbh
							.getWritableDatabase()
							.rawQuery(
									"SELECT DF.FORMNAME FROM DYNAMIC_FORMS DF WHERE DF.ID=? ORDER BY DF.FORMNAME",
									args);
					// Only the first matching row is used. A subscription whose id has no row in
					// DYNAMIC_FORMS adds nothing.
					if (cr.moveToFirst()) {
						// When isReqAfterDoConfirm is "TRUE" in any case, the form is added only
						// if the count query returns more than zero. Any other value adds it
						// unconditionally.
						if ("TRUE".equalsIgnoreCase(formItem
								.get_isReqAfterDoConfirm())) {

							// only listed once the loss has a dry date
							String[] paramid = { CachedInfo._lossId };
							Cursor dryAreacr = null;

							try {
								dryAreacr = dbh.getWritableDatabase()
										.rawQuery(
												"SELECT COUNT(*) FROM Pad_Dates WHERE PARENT_ID_NB=? AND TYPE='DD' AND (ACTIVE IS NULL OR ACTIVE='1' OR UPPER(ACTIVE)='TRUE')",
												paramid);
							} catch (Throwable e) {
								dryAreacr = null;
							}
							if (dryAreacr.moveToNext()) {

								if (dryAreacr.getInt(0) > 0) {
									smtdata.add(cr.getString(0));
									// The "SmartForm|" prefix is what handleListClick and the
									// adapter later match, ignoring case, to treat the entry as a
									// smart form.
									smtids.add("SmartForm|"+formItem
			        						.get_parentId());
								}
							}
							if (dryAreacr != null)
								dryAreacr.close();

						} else {
							smtdata.add(cr.getString(0));
							smtids.add("SmartForm|"+formItem
	        						.get_parentId());
						}
					}

				} catch (Throwable t) {
				}
				finally {

					if (cr != null)
						cr.close();
				}
			} else if ("WORKAUTH"
					.equalsIgnoreCase(formItem.get_parentType())) {

				String[] args = { formItem.get_parentId() };
				Cursor cr = null;
				DBHelper dbh = DBInitializer.getDbHelper();
				try {
					cr = dbh
							.getWritableDatabase()
							.rawQuery(
									"SELECT DF.WORK_NM FROM WORK_AUTH_TYPE DF WHERE DF.GUID_TX=? ORDER BY DF.WORK_NM",
									args);
					// Same rules as the smart form branch, but names come from WORK_AUTH_TYPE,
					// matched on GUID_TX.
					if (cr.moveToFirst()) {
						if ("TRUE".equalsIgnoreCase(formItem
								.get_isReqAfterDoConfirm())) {
	
							// only listed once the loss has a dry date
							String[] paramid = { CachedInfo._lossId };
							Cursor dryAreacr = null;
	
							try {
								dryAreacr = dbh.getWritableDatabase()
										.rawQuery(
												"SELECT COUNT(*) FROM Pad_Dates WHERE PARENT_ID_NB=? AND TYPE='DD' AND (ACTIVE IS NULL OR ACTIVE='1' OR UPPER(ACTIVE)='TRUE')",
												paramid);
		
							} catch (Throwable e) {
								dryAreacr = null;
							}
							if (dryAreacr.moveToNext()) {
		
								if (dryAreacr.getInt(0) > 0) {
									String	wrkAuthNm = cr.getString(0)
			        						.replaceAll("%26", "&");
									wadata.add(wrkAuthNm);
									waids.add("WorkAuth|"+formItem
			        						.get_parentId());
								}
							}
							if (dryAreacr != null)
								dryAreacr.close();
		
						} else {
							String	wrkAuthNm = cr.getString(0)
	        						.replaceAll("%26", "&");
							wadata.add(wrkAuthNm);
							waids.add("WorkAuth|"+formItem
	        						.get_parentId());
						}
					}
				} catch (Throwable t) {
				}
				finally {
	
					if (cr != null)
						cr.close();
				}
			
				
			}
		}
		// Merge order puts every work authorization ahead of every smart form, each group keeping
		// its query order, and copies name and id together so the indexes stay aligned.
		data = new ArrayList<String>();
        ids = new ArrayList<String>();
	 for(int i=0; i<wadata.size(); i++){
		 data.add(wadata.get(i));
		 ids.add(waids.get(i));
	 }
	 for(int i=0; i<smtdata.size(); i++){
		 data.add(smtdata.get(i));
		 ids.add(smtids.get(i));
	 }
		// When nothing was collected, the message's Ok button returns to FormSelectActivity
		// instead of showing an empty list.
		if (data != null && data.size() > 0) {
			IconicAdapter imgAdap = new IconicAdapter();
			_lvForms.setAdapter(imgAdap);
	
			_lvForms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// The clicked position indexes both data and ids, so the id passed on matches
					// the row shown.
					handleListClick(position, ids);
				}
			});
		} else {
			showMessage("No required form(s) found");
		}
	}

	private void moveBack(){
		
		// Only a fromScreen1 of "EXPORTLOSS", in any case, returns to QuickmenuTabActivity with
		// the ExportTab extra set to true; everything else, null included, returns to
		// FormSelectActivity.
		if(!"EXPORTLOSS".equalsIgnoreCase(fromScreen1))
		Utils.changeActivity(RequiredFormsActivity.this,FormSelectActivity.class);
		else
		Utils.changeActivity(RequiredFormsActivity.this, new Intent(RequiredFormsActivity.this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
		
	}
	
	/**
	 * Bubble sort on list that swaps secList in step, so paired entries stay aligned. After pass j
	 * the largest j items are settled, so each pass scans one fewer pair, and the loop ends after
	 * a pass with no swap. Example: list ["b","a"] with secList ["x","y"] becomes ["a","b"] and
	 * ["y","x"]. compareTo is case-sensitive, so "Z" sorts before "a".
	 */
	private void sortList(ArrayList<String> list, ArrayList<String> secList) {
		if (list == null || list.size() <= 0)
			return;
		boolean swapped = true;
		int j = 0;
		String temp, tempsec;
		while (swapped) {
			swapped = false;
			j++;
			for (int i = 0; i < list.size() - j; i++) {
				if (list.get(i).compareTo(list.get(i + 1)) > 0) {
					temp = list.get(i);
					tempsec = secList.get(i);

					list.set(i, list.get(i + 1));
					list.set(i + 1, temp);

					secList.set(i, secList.get(i + 1));
					secList.set(i + 1, tempsec);

					swapped = true;
				}
			}
		}
	}

	/**
	 * Used for dead ends; pressing Ok always leaves for FormSelectActivity.
	 */
	private void showMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Utils.changeActivity(RequiredFormsActivity.this,FormSelectActivity.class);
			}
		});
		builder.show();
	}

	private void handleListClick(int position, ArrayList<String> idList) {
		
		String id = idList.get(position);
		String		arr[] = new String[2];
        int i = 0;
        String typ = null;
        String	guid = null;
        // Ids built in setListData contain one "|" separator, which puts the type in arr[0] and
        // the guid in arr[1].
        StringTokenizer st = new StringTokenizer(id,"|");
        while (st.hasMoreTokens()) 
            arr[i++] = st.nextToken();
        
        typ = arr[0];
        guid = arr[1]; 
        
		// LOSS and LOSSPROPERTIES forms open SmartFormDataCaptureActivity in Add mode and pass
		// RecId when a record already exists for this loss. LINEITEM forms first ask for a dry
		// area. Any other form type, or a guid with no smart form, does nothing.
		if ("SmartForm".equalsIgnoreCase(typ)) {
			DynamicForms smartForm = GenericDAO.getSmartForm(guid);
			if (smartForm != null) {
				if ("LOSS"
						.equalsIgnoreCase(smartForm.get_formType())) {
					DynamicRecords dynamicRecords = GenericDAO
							.getDynamicRecord(smartForm.get_id(),
									CachedInfo._lossId);
					Intent newIntent = new Intent(this,
							SmartFormDataCaptureActivity.class);
					newIntent.putExtra("FromScreen", "RequiredForm");
					newIntent.putExtra("FormId", guid);
					newIntent.putExtra("Mode", "Add");
					if (dynamicRecords != null)
						newIntent.putExtra("RecId", dynamicRecords.get_id());
					startActivity(newIntent);
					finish();
				} else if ("LOSSPROPERTIES"
						.equalsIgnoreCase(smartForm.get_formType())) {
					DynamicRecords dynamicRecords = GenericDAO
							.getDynamicRecord(smartForm.get_id(),
									CachedInfo._lossId);
					Intent newIntent = new Intent(this,
							SmartFormDataCaptureActivity.class);
					newIntent.putExtra("FromScreen", "RequiredForm");
					newIntent.putExtra("FormId", guid);
					newIntent.putExtra("Mode", "Add");
					if (dynamicRecords != null)
						newIntent.putExtra("RecId", dynamicRecords.get_id());
					startActivity(newIntent);
					finish();
				} else if ("LINEITEM"
						.equalsIgnoreCase(smartForm.get_formType())) {
					showAreaChoiceDialog(smartForm.get_id());
				}
			}
		} else {
			// WoTemplateActivity is the "Forms" tab of QuickmenuTabActivity.
			Intent woIntent = new Intent(this, QuickmenuTabActivity.class);
			// The tab index key and the static _showSavedData flag are set before startActivity so
			// they are in place when the quick menu starts.
			Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._woAuthTabActivity));
			WoTemplateActivity._showSavedData=true;
			woIntent.putExtra("woguid", guid);
			woIntent.putExtra("fromScreen", "RequiredForm");
			startActivity(woIntent);
			finish();
		}
	}

	/**
	 * Lets the user pick a dry area for a line-item form, then opens the capture screen for the
	 * record keyed by form id and area guid. Mode is Edit with RecId when that record exists,
	 * otherwise Add. With no areas, showMessage sends the user back to form selection.
	 */
	private void showAreaChoiceDialog(final String formId) {
		final ArrayList alDarea = GenericDAO.getDryAreasForLoss();
		if (alDarea != null && alDarea.size() > 0) {
			int intSize = alDarea.size();
			String str[] = new String[intSize];
			// Names are filled in the same order as alDarea, so a tapped row index i selects the
			// matching DryArea in the click handler.
			for (int j = 0; j < intSize; j++) {
				str[j] = ((DryArea) alDarea.get(j)).get_area_nm();
			}
			android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
					this);
			b.setMessage("Select Area");
			ListView lv1 = new ListView(this);
			ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
					R.layout.spinnerlayout, str);
			lv1.setAdapter(adp);
			b.setView(lv1);

			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> av, View v, int i,
						long l) {
					String parentId = ((DryArea) alDarea.get(i)).get_guid_tx();
					DynamicRecords dynamicRecords = GenericDAO.getDynamicRecord(
							formId, parentId);
					String mode = "Add";
					if (dynamicRecords != null)
						mode = "Edit";
					Intent newIntent = new Intent(RequiredFormsActivity.this,
							SmartFormDataCaptureActivity.class);
					newIntent.putExtra("FromScreen", "RequiredForm");
					newIntent.putExtra("FormId", formId);
					newIntent.putExtra("ParentId", parentId);
					newIntent.putExtra("Mode", mode);
					if (dynamicRecords != null)
						newIntent.putExtra("RecId", dynamicRecords.get_id());

					startActivity(newIntent);
					finish();
				}
			});
			b.show();
		} else
			showMessage("Area information not found");
	}

	/**
	 * Row adapter over data. Each call to getView inflates a new row1 view instead of reusing
	 * convertView, then sets the label and the status icon for that position.
	 */
	class IconicAdapter extends ArrayAdapter {

		IconicAdapter() {
			super(RequiredFormsActivity.this, R.layout.row1, data);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View row = getLayoutInflater().inflate(R.layout.row1, parent, false);
			setFormattedText((TextView) row.findViewById(R.id.label), position);
			setIcon((ImageView) row.findViewById(R.id.icon), position);

			return row;
		}

		private void setFormattedText(TextView tv, int position) {
			
			String id = ids.get(position);
			String		arr[] = new String[2];
	        int i = 0;
	        String typ = null;
	        String	guid = null;
	        StringTokenizer st = new StringTokenizer(id,"|");
	        while (st.hasMoreTokens()) 
	            arr[i++] = st.nextToken();
	        
	        typ = arr[0];
	        guid = arr[1]; 
			// The label defaults to "[Work Auth]" in green. Smart form entries get "[Smartform]"
			// in the #0191C8 color, and the result is rendered through Html.fromHtml.
			String frmTyp="[Work Auth]"; 
			String frmVal=data.get(position);
			if ("SmartForm".equalsIgnoreCase(typ))
				frmTyp = "[Smartform]";
	
			String textColor = "#0191C8";
			if (!"[Smartform]".equalsIgnoreCase(frmTyp))
				textColor = "green";
	
			String str = (frmVal + "<com.fenrotix.font color='" + textColor
					+ "'> " + frmTyp + "</com.fenrotix.font>");
			tv.setText(Html.fromHtml(str));
		}

		/**
		 * A smart form is marked by whether a record exists under the current loss, and a work
		 * authorization by GenericDAO.isWorkAuthorizationCompleted.
		 */
		private void setIcon(ImageView iv, int position) {
			String id = ids.get(position);
			String		arr[] = new String[2];
	        int i = 0;
	        String typ = null;
	        String	guid = null;
	        StringTokenizer st = new StringTokenizer(id,"|");
	        while (st.hasMoreTokens()) 
	            arr[i++] = st.nextToken();
	        
	        typ = arr[0];
	        guid = arr[1]; 

			if ("SmartForm".equalsIgnoreCase(typ)) {
			DynamicForms smartForm = GenericDAO.getSmartForm(guid);
			// If the guid has no smart form, no image is set on the icon view.
			if (smartForm != null) {
				// Completed when the form has a record under the loss, as opened from the list.
				DynamicRecords dynamicRecords = GenericDAO
						.getDynamicRecord(smartForm.get_id(), CachedInfo._lossId);
				if (dynamicRecords != null)
					iv.setImageResource(R.drawable.completed);
				else
					iv.setImageResource(R.drawable.incomplete);

			}
			} else {
			
			if (GenericDAO.isWorkAuthorizationCompleted(guid))
					iv.setImageResource(R.drawable.completed);
				else
					iv.setImageResource(R.drawable.incomplete);
			}
		}
	}
}
