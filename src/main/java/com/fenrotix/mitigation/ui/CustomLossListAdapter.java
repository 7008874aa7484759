/*
 * Builds one row for each loss in the loss list screen and wires that row's buttons to the actions
 * for that loss. Each row reads its state from the local SQLite store when it is drawn: status
 * flags, export status, the XA marker and the action item count. Most click handlers first store
 * the tapped loss's guid in CachedInfo._lossId, and later helpers read it from there, so that
 * assignment must come before any navigation. Other dialogs switch a loss into or out of the
 * SERVICE_CALL_NO_DRYING_CONDUCTED assignment type. The map action geocodes the address on a
 * background task, trying the device Geocoder first and then an HTTP geocoding request.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.AddressActivity;
import com.fenrotix.mitigation.CreateActionItems;
import com.fenrotix.mitigation.LossHomeActivity;
import com.fenrotix.mitigation.LossListActivity;
import com.fenrotix.mitigation.PicCategorySelectActivity;
import com.fenrotix.mitigation.ProAssistActivity;
import com.fenrotix.mitigation.QuickmenuTabActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.TabsFragmentActivity;
import com.fenrotix.mitigation.TripSelectActivity;
import com.fenrotix.mitigation.ViewActionItem;
import com.fenrotix.mitigation.WorkflowOriginator;
import com.fenrotix.mitigation.beans.AssignmentTypes;
import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.Phone;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkAuthSig;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.PermissionUtils;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkFlowUtils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * List adapter over Loss beans for LossListActivity. The constructor casts the Activity to
 * LossListActivity, so it only works with that screen. Rows share the expanded-panel state held in
 * prevEditPanel.
 */
public class CustomLossListAdapter extends ArrayAdapter<Loss> {

	/**
	 * Assignment types last loaded by chkAssignTypedownloaded and offered when a service-call
	 * status is reverted.
	 */
	ArrayList<AssignmentTypes> _alAssignmentTypes;
	/**
	 * Button panel that is currently expanded. A tap on another row's header hides it first, so a
	 * tap leaves only one panel open.
	 */
	TableRow prevEditPanel;
	/**
	 * Read once, when the adapter is constructed, for whichever loss CachedInfo._lossId names at
	 * that moment. clsIndex and catIndex return these values for position 0.
	 */
	int classIndex = GenericDAO.getMaxClassIdForLoss(CachedInfo._lossId);
	int catIndex = GenericDAO.getMaxCatgoryIdForLoss(CachedInfo._lossId);
	LossListActivity lossList;
	private Activity _parent;

	private ArrayList<Loss> _allossInfo;
	private View prevGroup = null;
	/**
	 * Overwritten on every getView call. Listeners that read these fields get the values of the
	 * row bound most recently, not the values of the row that was tapped.
	 */
	int lossclassindex,losscatindex;
	/**
	 * Keeps the list that was passed in, so rows are fetched from the same list the ArrayAdapter
	 * holds.
	 */
	public CustomLossListAdapter(Activity a, ArrayList<Loss> _allossInfo) {
		super(a, R.layout.lossdisplaylistrow, _allossInfo);
		this._parent = a;
		lossList = (LossListActivity) a;
		this._allossInfo = _allossInfo;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Loss _loss = _allossInfo.get(position);
		String lossGuid = _loss.get_guid_tx();
		LayoutInflater inflater2 = _parent.getLayoutInflater();
		View row2 = inflater2.inflate(R.layout.lossdisplaylistrow, parent,false);

		TextView _custName = (TextView) row2
				.findViewById(R.id.text12);
		TextView _frenchiseID = (TextView) row2
				.findViewById(R.id.text2);
		TextView _lossName = (TextView) row2
				.findViewById(R.id.text3);
		TextView _lossCause = (TextView) row2
				.findViewById(R.id.text4);
		TextView lossDate = (TextView) row2
				.findViewById(R.id.txtLossDt);
        ImageView imgPhone=(ImageView) row2.findViewById(R.id.imgphone);
        ImageView imgEmail=(ImageView)row2.findViewById(R.id.imgemail);
        LinearLayout llErrorpart=(LinearLayout)row2.findViewById(R.id.error);
        TextView tvBar=(TextView)row2.findViewById(R.id.textView35);
        // Integer.parseInt throws NumberFormatException if the stored class or category is null or
        // not numeric, and binding fails for that row.
        lossclassindex=Integer.parseInt(_loss.get_lossclass());
        losscatindex=Integer.parseInt(_loss.get_losscategory());

        // The error strip shows only when GenericDAO.getLossStatus returns exactly 1. Tapping it
        // downloads the loss again, as set up further down.
        if(isStatusChanged(_loss)){
			llErrorpart.setVisibility(View.VISIBLE);

        } else {
			llErrorpart.setVisibility(View.GONE);

        }
        final TableRow rlBtPanel=(TableRow)row2.findViewById(R.id.lnb);
        // The panel starts hidden. The check at the end of this method reopens it for the loss
        // that is currently selected.
        rlBtPanel.setVisibility(View.GONE);
		final LinearLayout lnbt2=(LinearLayout)row2.findViewById(R.id.lnb2);
		if(position==0){
			prevGroup=lnbt2;
		}
		
		ImageView imgXa=(ImageView)row2.findViewById(R.id.imageView32);

		TableRow trservice=(TableRow)row2.findViewById(R.id.trservice);
		trservice.setVisibility(View.VISIBLE);
		final Button _btservice=(Button)row2.findViewById(R.id.btservice);
		final Button _btserviceret=(Button)row2.findViewById(R.id.btservicereturn);
		// Exactly one of the two service-call buttons is visible. The return button shows when the
		// loss's status code equals SERVICE_CALL_NO_DRYING_CONDUCTED, ignoring case. Otherwise the
		// mark button shows.
		if("SERVICE_CALL_NO_DRYING_CONDUCTED".equalsIgnoreCase(GenericDAO.getLossStatusCode(lossGuid))){
			_btserviceret.setVisibility(View.VISIBLE);
		  	_btservice.setVisibility(View.GONE);
		}else{
			_btserviceret.setVisibility(View.GONE);
			_btservice.setVisibility(View.VISIBLE);
		}
		
		_btservice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// losscatindex and lossclassindex are fields, so they are read when the click
				// happens and hold the last bound row's values.
				popupalert(lossGuid,_btservice,_btserviceret,losscatindex,lossclassindex);
				// Runs right after the dialog is shown, before the user answers it, because show()
				// does not block.
				CachedInfo._lastActivity=CustomLossListAdapter.this._parent;
			}
		});
		
		_btserviceret.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupalert2(lossGuid,_btservice,_btserviceret);
			}
		});
		
		if(GenericDAO.isXaLoss(lossGuid)){
			imgXa.setVisibility(View.VISIBLE);
		}else{
			imgXa.setVisibility(View.GONE);
		}
		
        // A header tap hides whichever panel was open and shows this row's panel.
        lnbt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				if(prevEditPanel!=null){
					prevEditPanel.setVisibility(View.GONE);
				}
			
				rlBtPanel.setVisibility(View.VISIBLE);
				prevEditPanel=rlBtPanel;
			}
		});

		TextView statText = (TextView) row2.findViewById(R.id.tvStat);

		// Names store an ampersand as its percent-encoded form %26. Each occurrence is turned back
		// into & for display.
		_custName.setText(StringUtil.toString(_loss.getContactName())
				.replaceAll("%26", "&"));
		_frenchiseID.setText(StringUtil.toString(_loss.get_franid()));
		_lossName.setText(StringUtil.toString(_loss.get_loss_nm()));
		_lossCause.setText(StringUtil.toString(_loss.get_loss_cause()));
		lossDate.setText(StringUtil.toString(_loss.get_loss_dt()));
		
        // The date text is filled in but kept hidden.
        lossDate.setVisibility(View.GONE);

		// export status bar
		String loss_status = getExportStatusMessage(_loss.get_guid_tx());
		String _guidTx = CachedInfo._lossId;
		// Priority order: a loss with unsaved local changes (dirty) shows the dirty bar whatever
		// its export status is. A loss with no export record gets an empty message. Otherwise the
		// stored status code decides the message.
		if(Utils.isLossDirty(lossGuid)){
			tvBar.setVisibility(View.VISIBLE);
			tvBar.setBackgroundResource(R.drawable.lossdirty);
		}else if (StringUtil.isEmpty(loss_status)) {
			statText.setText("");
			tvBar.setVisibility(View.VISIBLE);
			tvBar.setBackgroundColor(0xFF00FF00);
		} else{
			tvBar.setVisibility(View.VISIBLE);
			
			// Any status that contains F in any case counts as a failure, so "f" becomes "F" and
			// matches. P and S must match the whole value. Any other value shows the bar but
			// leaves the text as the layout set it.
			if (loss_status.toUpperCase().contains("F")) {
				SpannableString content = new SpannableString("Export Failed");
				final ArrayList<LossPictures> alPics=GenericDAO.getLossPicsForPicModule1("true",lossGuid);
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				statText.setText(content);
				statText.setTextColor(Color.RED);
				statText.setClickable(true);
				tvBar.setBackgroundColor(0xFFFF0000);
				// The underlined failure text opens the message stored for this loss in
				// LOSS_EXP_STAT.
				statText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						showResultPopup(lossGuid);
					}
				});
				
			}else if ("P".equalsIgnoreCase(loss_status)) {
				statText.setText("Export is in progess or pending status.");
				statText.setTextColor(Color.YELLOW);
				tvBar.setBackgroundColor(0xFFFFFF00);
			} else if ("S".equalsIgnoreCase(loss_status)) {
				statText.setText("Export Successful.");
				statText.setTextColor(Color.GREEN);
				tvBar.setBackgroundColor(0xFF00FF00);
			}
			
		}
		
		// phone icon click
        imgPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first property-owner contact's phones are used. If the loss has no
				// property owner contact, the tap does nothing and shows no toast.
				ArrayList<Contact> alpo=GenericDAO.getContacts(lossGuid,ContactType.PropertyOwner);
				if(alpo!=null && alpo.size()!=0){
					ArrayList<Phone> ph=GenericDAO.getPhoneListHaveNumber(alpo.get(0).get_guid_tx(),lossGuid);
					if(ph!=null && ph.size()!=0){
						showPhoneList(lossGuid,ph);
					}else{
						Utils.showToast(_parent, "There are no phone numbers available", Toast.LENGTH_LONG);
					}
				}
			}
		});
        imgEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat page needs a network connection. Without one, the standard connection
				// error is shown. Any failure while loading is printed and the tap is otherwise
				// ignored.
				if(!InetConnectionUtils.isInetConnectionAvailable(_parent)){
					InetConnectionUtils.showInetConnectionError(_parent);
				}else{
					try{
						Utils.loadChatPage(_parent);
					}catch(Throwable t){
						t.printStackTrace();
					}
				}
			}
		});
        llErrorpart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the selected loss before the download, as the rest of the screen expects.
				CachedInfo._lossId = lossGuid;
				getFromServer(lossGuid);
			}
		});

		LinearLayout _lnbt = (LinearLayout) row2.findViewById(R.id.start);

		_lnbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening a loss runs local data fixups, then refreshes cached trip and reading
				// state, then moves to trip selection and finishes the list. Each fixup swallows
				// its own errors so that later steps still run.
				CachedInfo._lossId = _allossInfo.get(position).get_guid_tx();
				updateSignatureStoreInfo();
				try{
					{
						DBHelper _dbHelper2 = DBInitializer.getDbHelper();
						String picPt = "DRYLEVEL";
						String picPt2 = "DRY_LEVEL";
						// Renames the DRY_LEVEL parent type to DRYLEVEL, and in the next block
						// DRY_AREA to DRYAREA. These updates apply to LOSSPIC rows of every loss,
						// not only this one.
						try {
							String sql = "UPDATE LOSSPIC SET PARENT_TYPE='" + picPt
									+ "' WHERE PARENT_TYPE='" + picPt2 + "'";

							_dbHelper2.executeWithArgs(sql);
						} catch (Throwable _t) {

						}
					}
					{
						DBHelper _dbHelper2 = DBInitializer.getDbHelper();
						String picPt = "DRYAREA";
						String picPt2 = "DRY_AREA";
						try {
							String sql = "UPDATE LOSSPIC SET PARENT_TYPE='" + picPt
									+ "' WHERE PARENT_TYPE='" + picPt2 + "'";

							_dbHelper2.executeWithArgs(sql);
						} catch (Throwable _t) {

						}
					}

					//update the category value if not found
					{
						DBHelper _dbHelper2 = DBInitializer.getDbHelper();
						try {
							// Copies TYPE into a null or empty CATEGORY. For ProjectPictureTags
							// this is limited to this loss. For PictureGuidelineDefaults it covers
							// the whole table.
							String sql = "UPDATE ProjectPictureTags SET CATEGORY=TYPE WHERE "
									+ " (category is null or length(category)=0) "
									+ " AND PROJECTID=?";

							_dbHelper2.tryExecuteWithArgs(sql,CachedInfo._lossId);
						} catch (Throwable t) {
							t.printStackTrace();
						}
						try{							
							String sq2 = "UPDATE PictureGuidelineDefaults SET CATEGORY=TYPE WHERE "
									+ " (category is null or length(category)=0) ";							
							_dbHelper2.tryExecuteWithArgs(sq2);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
					
					// category name with differences in cases like SecondaryDemo with Secondarydemo
					{
						DBHelper _dbHelper2 = DBInitializer.getDbHelper();
						try {
							// Makes CATEGORY use TYPE's exact casing when the two differ only by
							// case. For example, category "Secondarydemo" with type
							// "SecondaryDemo" becomes "SecondaryDemo".
							String sql = "UPDATE ProjectPictureTags SET CATEGORY=TYPE WHERE "
									+ " UPPER(CATEGORY)=upper(type) "
									+ " AND PROJECTID=?";

							_dbHelper2.tryExecuteWithArgs(sql,CachedInfo._lossId);
						} catch (Throwable t) {
							t.printStackTrace();
						}
						try{							
							String sq2 = "UPDATE PictureGuidelineDefaults SET CATEGORY=TYPE WHERE "
									+ " UPPER(CATEGORY)=upper(type) ";							
							_dbHelper2.tryExecuteWithArgs(sq2);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}						
					
					//Update Category for EQP
					{
						DBHelper _dbHelper2 = DBInitializer.getDbHelper();
						try {
							// A type of EQP, in any case, gets the display category Equipment when
							// its category is empty or is itself EQP. A category that was set to
							// something else is left alone.
							String sql = "UPDATE ProjectPictureTags SET CATEGORY='Equipment' WHERE "
									+ " UPPER(type)='EQP' "
									+ " AND (category is null or length(category)=0 or upper(category)='EQP')"
									+ " AND    PROJECTID=?";

							_dbHelper2.tryExecuteWithArgs(sql,CachedInfo._lossId);
						} catch (Throwable t) {
							t.printStackTrace();
						}
						try{							
							String sq2 = "UPDATE PictureGuidelineDefaults SET CATEGORY='Equipment' WHERE "
									+ " UPPER(type)='EQP'"
									+ " AND (category is null or length(category)=0 or upper(category)='EQP')";							
							_dbHelper2.tryExecuteWithArgs(sq2);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}	
					
					//Update Category for MMPOINT
					{
						DBHelper _dbHelper2 = DBInitializer.getDbHelper();
						try {
							// Same rule for type MMPOINT, which maps to the category Moisture
							// Point.
							String sql = "UPDATE ProjectPictureTags SET CATEGORY='Moisture Point' WHERE "
									+ " UPPER(type)='MMPOINT'"
									+ " AND (category is null or length(category)=0 or upper(category)='MMPOINT')"
									+ " AND    PROJECTID=?";

							_dbHelper2.tryExecuteWithArgs(sql,CachedInfo._lossId);
						} catch (Throwable t) {
							t.printStackTrace();
						}
						try{							
							String sq2 = "UPDATE PictureGuidelineDefaults SET CATEGORY='Moisture Point' WHERE "
									+ " UPPER(type)='MMPOINT'" 
									+ " AND (category is null or length(category)=0 or upper(category)='MMPOINT')";							
							_dbHelper2.tryExecuteWithArgs(sq2);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
					
				}catch(Throwable t){
					
				}
				// Fills the supervisor's primary account code into every TEMPCATEGORY row that has
				// none. This update is not limited to the current loss.
				DBHelper _dbHelper2 = DBInitializer.getDbHelper();
				String pri_acct_cd=SupervisorInfo.supervisor_pri_acct_cd;
				String sq2 = "UPDATE TEMPCATEGORY SET PRI_ACCT_CD=?"+" where PRI_ACCT_CD is NULL";							
				try {
					_dbHelper2.tryExecuteWithArgs(sq2, pri_acct_cd);
				} catch (Throwable t) {
					
				}

				// After the fixups come these steps in order: template tags, area properties, trip
				// and reading data. Then the cached reading date and trip are cleared and the trip
				// screen's selection is reset, so trip selection starts from scratch for this
				// loss.
				updateTagValue();
				Utils.updateAreaPropertiesForLoss(CachedInfo._lossId);
				//update trip info
				TripUtils.updateTripInfo();
				TripUtils.updateReadingData();
				CachedInfo.globalReadingDate = "";
                CachedInfo.globalReadingTrip = 0;
				TripSelectActivity.selectedPosition = -1;
				//update insurance contact
				lossList.updateInsuranceContact();
				//init the rule list
				GenericDAO.getRuleList();
				
				//create floor object if required
				lossList.createFloorObjectIfRequired();
				
				//create faces for inner walls
				lossList.createFacesForInnerWalls();
				
				// The display name gets the same %26 to & decoding as the row text.
				CachedInfo._lossName = StringUtil.toString(_allossInfo.get(position)
								.getContactName());
				CachedInfo._lossName = StringUtil.toString(CachedInfo._lossName).replaceAll("%26", "&");
				CachedInfo._lossId = _allossInfo.get(position).get_guid_tx();
                // The workflow map is built after _lossId is set for this loss.
                WorkFlowUtils.createWorkFlowMap();
				Intent _bpIntent = new Intent(_parent, TripSelectActivity.class);
				_bpIntent.putExtra("FROMSCREEN","LOSSLIST");
				// Job category and class are recomputed before the list closes. Because finish()
				// runs, Back does not return to this list.
				Utils.updateJobCategoryClassForCurrentJob(false);
				_parent.startActivity(_bpIntent);
				_parent.finish();
			}
		});

		LinearLayout _lndel = (LinearLayout) row2.findViewById(R.id.deleteLoss);
		_lndel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// showConfirmPrompt loads the loss named by _lossId, so the id must be set first.
				CachedInfo._lossId = _allossInfo.get(position).get_guid_tx();
				showConfirmPrompt();
			}
		});
		LinearLayout _lnedit = (LinearLayout) row2.findViewById(R.id.editLoss);
		_lnedit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CachedInfo._lossId = _allossInfo.get(position).get_guid_tx();
				// Editing opens the Create Loss tab with isEditLoss set and the loss guid passed
				// as an extra.
				Intent intent = new Intent(lossList, TabsFragmentActivity.class).putExtra("tab", "Create Loss");
				CachedInfo.isEditLoss = true;
				intent.putExtra("lossGuid", CachedInfo._lossId);
				lossList.startActivity(intent);
				lossList.finish();
			}
		});
		LinearLayout _lndet = (LinearLayout) row2.findViewById(R.id.details);
		_lndet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CachedInfo._lossId = _allossInfo.get(position).get_guid_tx();

				Utils.changeActivity(lossList, AddressActivity.class);
			}
		});
		
		LinearLayout _lndown = (LinearLayout) row2.findViewById(R.id.downloadLoss);
		_lndown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CachedInfo._lossId = _allossInfo.get(position).get_guid_tx();
				// Downloading needs a connection. Without one, the error is shown and nothing is
				// fetched.
				if(!InetConnectionUtils.isInetConnectionAvailable(lossList)){
					InetConnectionUtils.showInetConnectionError(lossList);
					return;
				}
				getFromServer();
			}
		});

		LinearLayout _lnmap = (LinearLayout) row2.findViewById(R.id.map);
		_lnmap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CachedInfo._lossId = _allossInfo.get(position).get_guid_tx();
				if (InetConnectionUtils.isInetConnectionAvailable(lossList)) {
					// Geocoding runs in MapLoader so the network lookup stays off the UI thread.
					new MapLoader().execute("");
				} else {
					Utils.showToast(lossList, "Internet connection is required for selected action");
				}
			}
		});
		
        ImageView ivActionItems = (ImageView) row2.findViewById(R.id.imageView22);
        // The icon is greyed out when the count query returns 0 or fails. It stays clickable
        // either way.
        if (hasActionItems(lossGuid)) {
            setUnlocked(ivActionItems);
        } else {
            setLocked(ivActionItems);
        }
        ivActionItems.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CachedInfo._lossId = _allossInfo.get(position).get_guid_tx();
                showActionItemChoices();

            }
        });

		setProAssistLayout(row2, lossGuid);

        // Reopens the panel for the currently selected loss and records it as the open panel, so
        // the next header tap can hide it.
        if (!StringUtil.isEmpty(CachedInfo._lossId) && CachedInfo._lossId.equalsIgnoreCase(_loss.get_guid_tx())) {
            // keep the button panel open for the currently selected loss
            rlBtPanel.setVisibility(View.VISIBLE);
            prevEditPanel = rlBtPanel;
        }

		return row2;
	}


	/**
	 * Shown only when the user holds a ProAssist permission.
	 */
	private void setProAssistLayout(View row, String lossId) {

		LinearLayout proAssist = (LinearLayout) row.findViewById(R.id.openProAssist);
		if (PermissionUtils.hasPermission("PROASSIST_APPOINTMENTS") ||
				PermissionUtils.hasPermission("PROASSIST_SMSINVITE")) {
			proAssist.setVisibility(View.VISIBLE);
			// Closes the list, then opens ProAssist for this loss with LossList as its origin.
			proAssist.setOnClickListener(v -> {
				lossList.finish();
				Intent intent = new Intent(lossList, ProAssistActivity.class);
				intent.putExtra("LOSSID",lossId);
				intent.putExtra("OriginatedFrom",WorkflowOriginator.LossList);
				lossList.startActivity(intent);
			});
		} else {
			proAssist.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets TAG to 1 on the current loss's work-authorization template rows that are active and
	 * untagged. A null ACTIVE counts as '1', and 'true' in any case counts as active. A TAG that
	 * is null, empty or 0 counts as untagged. For example, ACTIVE='TRUE' with TAG=0 becomes TAG=1,
	 * while ACTIVE='0' is left unchanged.
	 */
	private void updateTagValue() {
		
		String sql = "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE"
				+ " SET TAG=1" + " WHERE "
				+ "PROJECT_ID_TX=?";

		String sq2=sql+" AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";		
		
		String query;
		query=sq2+" AND (TAG IS NULL OR LENGTH(TAG)=0 OR TAG=0)";
		DBHelper _dbHelper2 = DBInitializer.getDbHelper();

		try {
			_dbHelper2.tryExecuteWithArgs(query, CachedInfo._lossId);
		} catch (Throwable _t) {
			_t.printStackTrace();
		}

	}

	/**
	 * For each signature returned by getSignatureListToUpdate that has no store id, looks up the
	 * store id from its work authorization and writes it into WORK_AUTH_SIG. Each row is updated
	 * on its own, and a failed update skips only that row.
	 */
	private void updateSignatureStoreInfo(){
		ArrayList<WorkAuthSig> alSgs=GenericDAO.getSignatureListToUpdate();
		if(alSgs==null || alSgs.size()<=0)return;
		for(WorkAuthSig sgs:alSgs){
			if(StringUtil.isEmpty(sgs.get_storeId())){
				String storeId=GenericDAO.getStoreId(sgs.get_workAuthId(),1);
				ContentValues cv=new ContentValues();
				cv.put("wosig_store_id_tx", storeId);
				try{
					DBHelper dh=DBInitializer.getDbHelper();
					dh.updateRowsWithArgs("WORK_AUTH_SIG",cv,"GUID_TX=?",sgs.get_guid_tx());
				}catch(Throwable t){
				  //Silent
				}
			}
		}		
	}
	
    /**
     * Runs the action-item count query with lossId as its only argument. Returns true only when
     * the first column of the first row is above 0. Any exception leaves the result false. The
     * cursor is closed on both paths.
     */
    private boolean hasActionItems(String lossId){
        DBHelper db = DBInitializer.getDbHelper();
        boolean found = false;
        Cursor cursor = null;
        try{
            String query = Utils.getActionItemCountQrySql(lossList);
            cursor = db.getWritableDatabase().rawQuery(query, new String[]{lossId});
            if ((cursor.moveToNext() && cursor.getInt(0) > 0)) found = true;
        }catch(Throwable t){

        }
        GenericDAO.closeCursor(cursor);
        return found;
    }

    /**
     * Saturation 0 turns the icon grey, and alpha 128 of 255 makes it about half transparent.
     */
    public static void setLocked(ImageView iv){
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iv.setColorFilter(filter);
        iv.setAlpha(128);
    }

    public static void setUnlocked(ImageView iv){
        iv.setColorFilter(null); // Original color.
        iv.setAlpha(255); // Original transparency.
    }

    /**
     * Uses CachedInfo._lossId, so callers set it before calling.
     */
    private void getFromServer() {
		Utils.getFromServer(lossList, CachedInfo._lossId);
	}
	  
    /**
     * Builds an HTML warning that shows the loss contact name in upper case. OK deletes the loss
     * data and rebuilds the list. Cancel does nothing.
     */
    private void showConfirmPrompt() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(lossList);
		alertDialogBuilder.setMessage(Html.fromHtml("This will delete loss for "
						+ "<B>"
						+ "<font color='#f08080'>"
						+ StringUtil.toString(
								GenericDAO.getLoss(CachedInfo._lossId, "1")
										.getContactName()).replaceAll("%26", "&")
								.toUpperCase()
						+ "</font>"
						+ "</b> and all related data from "
						+ "<B><font color='yellow'>THIS DEVICE</font></b>.<br><br>"
						+ " Do you wish to continue?"));
		alertDialogBuilder.setTitle("Warning!!");
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int buttonID) {
						if (buttonID == DialogInterface.BUTTON_POSITIVE) {
							LossHomeActivity.deleteLossInfo();
							lossList.buildList();
						}
					}
		});
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int buttonID) {
						//Do Nothing
					}
		});
		final AlertDialog ad = alertDialogBuilder.create();
		// The window exists only after create(), so the animation and bottom placement are set
		// between create() and show().
		ad.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
		ad.getWindow().setGravity(Gravity.BOTTOM);
		ad.show();
	}
	  
    /**
     * Downloads the given loss using _parent as the context, without reading CachedInfo._lossId.
     */
    private void getFromServer(String lossGUID) {
		Utils.getFromServer(_parent, lossGUID);
	}

    /**
     * Opens picture category selection from the loss screen and closes the current activity.
     */
    private void showPictureCategoryAct() {
		Intent intent = new Intent(_parent, PicCategorySelectActivity.class);
		intent.putExtra("MyLossScreen", true);
		_parent.startActivity(intent);
		_parent.finish();
	}
	  
    /**
     * Writes the loss's export record to a text file named contact_lossname.txt in external
     * storage. It then opens an email chooser with support details in the body, and attaches the
     * file if it exists. The message/rfc822 type limits the chooser to apps that send email. Any
     * failure is printed and no chooser opens.
     */
    private void sendEmail(String lossGuid) {
		StringUtil util = new StringUtil();
		String line = util.createLossExportRecordForEmail(lossGuid, true);

		String messageBody = "";

		Loss _loss = GenericDAO.getLoss(lossGuid, "1");
		String fileName = _loss.getContactName() + "_" + _loss.get_loss_nm()
				+ ".txt";
		try {
			String filePathName = Environment.getExternalStorageDirectory()
					+ "/" + fileName;
			FileOutputStream os = new FileOutputStream(filePathName);
			os.write(line.getBytes());
			os.flush();
			os.close();

			String subject = _loss.getContactName() + "_" + _loss.get_loss_nm(), userName = SupervisorInfo.supervisor_name
					+ "\n";
			String primaryAccount = SupervisorInfo.supervisor_pri_acct_cd + "\n";
			String deviceType = "Android Phone";
			String franchise = SupervisorInfo.supervisor_franchise + "\n";
			messageBody = "Support Team,"
					+ "\nLoss data datails..."
					+ "\n1>User Name :"
					+ userName
					+ "2>Primary Account :"
					+ primaryAccount
					+ "3>Device Type : "
					+ deviceType
					+ "\n4>Franchise : "
					+ franchise
					+ "5>Application Version :16.0.8";

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String[] TO = { "support@helpdesk.example" };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);

			File f = new File(filePathName);
			if (f.exists())
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
						Uri.fromFile(f));

			emailIntent.setType("message/rfc822");
			_parent.startActivity(Intent.createChooser(emailIntent,
					"Choose an Email client :"));
		} catch (Throwable _t) {
			_t.printStackTrace();
		}
	}
	  
    /**
     * Shows a progress dialog on the UI thread, runs showInMap2 in the background, and dismisses
     * the dialog when that finishes.
     */
    class MapLoader extends AsyncTask<String, Integer, String> {
		ProgressScreenDialog pdlg;

		@Override
		public void onPreExecute() {
			pdlg = new ProgressScreenDialog(lossList, "Geocoding address");
			pdlg.show();
		}

		@Override
			protected String doInBackground(String... params) {
			showInMap2();
			return null;
		}

		@Override
			public void onPostExecute(String msg) {
			pdlg.dismiss();
		}
	}

    /**
     * The dialog width is the screen width minus 50 pixels. Tapping a number tries ACTION_CALL and
     * falls back to the dialer when a SecurityException is thrown. The dialog closes after a tap.
     */
    protected void showPhoneList(final String lossGuid,final ArrayList<Phone> phn) {
		final Dialog opDlg = new Dialog(_parent);
		opDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		opDlg.setContentView(R.layout.contact_dlg_list);
		DisplayMetrics metrics = UIUtils.getDisplayMetrics(_parent);
		ListView lvOpOptions = (ListView) opDlg
				.findViewById(R.id.lvOptionMenu);
		ImageView imgC=(ImageView)opDlg.findViewById(R.id.imgClose);
		if (metrics != null) {
			new WindowManager.LayoutParams();
			opDlg.getWindow().setLayout(metrics.widthPixels-50,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		imgC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				setnull(opDlg);
			}
		});
		if(phn!=null && phn.size()>0){
			lvOpOptions.setAdapter(new CustomPhoneListAdapter(_parent,phn));
			lvOpOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view,int which, long id) {
					String phone=phn.get(which).get_phone_nb();
					try {
						_parent.startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"
								+ phone)));
					} catch (SecurityException e) {
						_parent.startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"
								+ phone)));
					}
					setnull(opDlg);
				}
			});
		}		
		opDlg.show();
	}

	/**
	 * Dismisses and then cancels the dialog.
	 */
	private void setnull(Dialog opDlg){
		opDlg.dismiss();
		opDlg.cancel();
	}
	
    /**
     * Inner list adapter showing each phone's type and number. Null values show through
     * StringUtil.toString.
     */
    class CustomPhoneListAdapter extends ArrayAdapter<Phone>{
		private ArrayList<Phone> _alPhone;
		
		public CustomPhoneListAdapter(Context context,ArrayList<Phone> alphone) {			
			super(context, R.layout.customphlistviewlayout, alphone);
			_alPhone=alphone;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater2 = _parent.getLayoutInflater();
			View row2 = inflater2.inflate(R.layout.customphlistviewlayout,
					parent, false);
			TextView txtType = (TextView) row2.findViewById(R.id.txtPhType);
			TextView txtNo = (TextView) row2.findViewById(R.id.txtPhNo);
			Phone p=_alPhone.get(position);
			ImageView call=(ImageView)row2.findViewById(R.id.imageView1);	
			// PHONE rows hold no parent type; the list holds the property owner's phones only.
			String phType=StringUtil.toString(p.get_phone_type());
			txtType.setText(phType);
			txtNo.setText(StringUtil.toString(p.get_phone_nb()));
			return row2;
		}
		
	}
    
    /**
     * Reads the message column of the first LOSS_EXP_STAT row for the loss. If there is no row, or
     * the read fails, the message is empty and no dialog is shown.
     */
    private void showResultPopup(String lossGuid) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append("message").append(" FROM ")
				.append("LOSS_EXP_STAT").append(" WHERE ")
				.append("LOSS_GUID_TX").append("=?");

		Cursor cs = null;
		String message = "";
		try {
			DBHelper _dbHelper = DBInitializer.getDbHelper();
			SQLiteDatabase _db = _dbHelper.getWritableDatabase();
			cs = _db.rawQuery(sql.toString(), new String[] { lossGuid });
			if (cs.moveToNext()) {
				message = cs.getString(0);
			}
		} catch (Throwable _t) {
			_t.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cs);
		}
		if (!StringUtil.isEmpty(message)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					_parent);
			alertDialogBuilder.setTitle("Information");
			alertDialogBuilder.setMessage(message);
			alertDialogBuilder.setPositiveButton("Ok", null);
			alertDialogBuilder.show();
		}
	}
	
    /**
     * Returns the STATUS of the first LOSS_EXP_STAT row for the loss, or an empty string when
     * there is no row or the query fails. getView treats an empty value as "no export yet".
     */
    private String getExportStatusMessage(String lossGuid) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append("STATUS").append(" FROM ")
				.append("LOSS_EXP_STAT").append(" WHERE ")
				.append("LOSS_GUID_TX").append("=?");

		Cursor cs = null;
		String statusTx = "";
		try {
			DBHelper _dbHelper = DBInitializer.getDbHelper();
			SQLiteDatabase _db = _dbHelper.getWritableDatabase();
			cs = _db.rawQuery(sql.toString(), new String[] { lossGuid });
			if (cs.moveToNext()) {
				statusTx = cs.getString(0);
			}
		} catch (Throwable _t) {
			_t.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cs);
		}
		return statusTx;
	}
	
    private boolean isStatusChanged(Loss thisLoss) {
		int y = GenericDAO.getLossStatus(thisLoss.get_guid_tx());
		return y == 1;
	}
	
    /**
     * The address is built as street,city,zip with newlines in the street replaced by spaces. For
     * example, "1 Main St\nUnit 2", city "Town" and zip "00000" give "1 Main St Unit
     * 2,Town,00000". A Geocoder hit opens a geo: URI at zoom 16 with the address as its label. No
     * Geocoder, no result or an IOException falls back to showInMap1.
     */
    private void showInMap2() {
		try {			
			if(Geocoder.isPresent()){
				Geocoder coder = new Geocoder(lossList);
				Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
				String address = StringUtil.toString(loss.getAddressTx()).replaceAll("\n", " ")+","+StringUtil.toString(loss.get_address_city())+
						","+StringUtil.toString(loss.get_address_zip_cd());
				// At most one result is requested, and only the first is used.
				List<Address> geocodeResults = coder.getFromLocationName(address, 1);
				if(geocodeResults!=null && geocodeResults.size()>0){
					double lat = geocodeResults.get(0).getLatitude();
					double lon = geocodeResults.get(0).getLongitude();
					String uriBegin = "geo:" + lat + "," + lon;
					String query = lat + "," + lon + "(" + address + ")";
					String encodedQuery = Uri.encode(query);
					String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
					Uri uri = Uri.parse(uriString);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
					lossList.startActivity(intent);	
				}else{
					showInMap1(address);
				}
			}else{
				showInMap1("");
			}
		} catch (IOException e) {			
			showInMap1("");
		}catch(final Throwable t){
			t.printStackTrace();
			// This runs on the background thread, so the toast is posted to the UI thread.
			lossList.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(lossList, "Failed to geocode address2::"+t.toString());
				}
			});
		}
	}
	
    /**
     * Geocodes through the Google geocoding web service's XML response. An empty address is
     * rebuilt from the stored loss. Success is detected by an OK status element in the upper-cased
     * response, and the coordinates then come from ParsingUtil.getLatLon. Any other response, or
     * any exception, shows a toast on the UI thread.
     */
    private void showInMap1(String address) {
		try {
			if (StringUtil.isEmpty(address)) {
				Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
				address = StringUtil.toString(loss.getAddressTx()).replaceAll(
						"\n", " ")
						+ ","
						+ StringUtil.toString(loss.get_address_city())
						+ ","
						+ StringUtil.toString(loss.get_address_zip_cd());
			}
			final String response = HttpUtils.getHttpGetResponse("https://maps.googleapis.com/maps/api/geocode/xml?"
											+ "address=" + Uri.encode(address) + "&sensor=true");
			System.out.println(response);
			if (response.toUpperCase().indexOf("<STATUS>OK</STATUS>") >= 0) {
				double r[] = getLatLon(response);
				String uriBegin = "geo:" + r[0] + "," + r[1];
				String query = r[0] + "," + r[1] + "(" + address + ")";
				String encodedQuery = Uri.encode(query);
				String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
				Uri uri = Uri.parse(uriString);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,uri);
				lossList.startActivity(intent);
			} else {
				lossList.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ParsingUtil.getResponseCode(response);
						Utils.showToast(lossList, "Failed to geocode address1, Response code::"+response);
					}
				});
			}
		} catch (final Throwable _t) {
			_t.printStackTrace();
			lossList.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(lossList, "Failed to geocode address3::"+_t.toString());
				}
			});
		}
	}
	
    /**
     * Returns latitude at index 0 and longitude at index 1, as showInMap1 reads them.
     */
    private double[] getLatLon(String xmlResponse) {
		return ParsingUtil.getLatLon(xmlResponse);
	}

    /**
     * View creates the status rows first and then opens the viewer. Add New opens the creator.
     * Both close the list.
     */
    private void showActionItemChoices() {
        String[] options = {"View", "Add New"};
        AlertDialog.Builder b = new AlertDialog.Builder(lossList);
        b.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case 0:
                        createItemStatusRows(CachedInfo._lossId);
                        viewActionItems();
                        lossList.finish();
                        break;
                    case 1:
                        createActionItems();
                        lossList.finish();
                        break;
                }
            }
        });
        b.show();
    }

    /**
     * Opens action item creation with LOSS as the parent type, then closes the list.
     */
    private void createActionItems() {
        Intent i = new Intent(lossList, CreateActionItems.class);
        i.putExtra("parentType", "LOSS");
        lossList.startActivity(i);
        lossList.finish();
    }

    /**
     * Opens the action item viewer for the cached loss.
     */
    private void viewActionItems() {
        Intent i = new Intent(lossList, ViewActionItem.class);
        i.putExtra("parentType", "LOSS");
        i.putExtra("lossid", CachedInfo._lossId);
        lossList.startActivity(i);
        lossList.finish();
    }

    /**
     * Runs the SQL from getActionStatusInsertQrySql as a query bound to the loss guid. For each
     * returned row it inserts an ACTION_ITEM_STATUS row, using column 0 as the parent id and
     * column 2 as the status. Status C or an empty status becomes V, so C becomes V while O stays
     * O. A failed insert skips only that row, and any other failure ends the loop.
     */
    private void createItemStatusRows(String lossGuid) {
        GenericDAO.getLoss(lossGuid, "1");

        String query = Utils.getActionStatusInsertQrySql(lossList);
        Cursor cursor = null;
        try {
            DBHelper db = DBInitializer.getDbHelper();
            cursor = db.getWritableDatabase().rawQuery(query, new String[]{lossGuid});
            while (cursor.moveToNext()) {
                // A row whose column 4 equals the current supervisor id gets no status row. A
                // null column 4 never matches, so that row still gets a status row.
                if (cursor.getString(4) != null && cursor.getString(4).equalsIgnoreCase(SupervisorInfo.supervisor_id)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("GUID_TX", StringUtil.getGuid());
                String statusCode = cursor.getString(2);
                if ("C".equalsIgnoreCase(statusCode) || StringUtil.isEmpty(statusCode)) {
                    statusCode = "V";
                }
                values.put("STATUS_CD", statusCode);
                values.put("PARENT_ID", cursor.getString(0));
                values.put("PROJECT_ID", CachedInfo._lossId);
                values.put("ACTIVE", "1");
                values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
                long longDate = Calendar.getInstance().getTimeInMillis();
                Date date1 = new Date(longDate);
                // The creation date is taken from StringUtil.getUTCTime2.
                values.put("CREATION_DT", StringUtil.getUTCTime2());
                values.put("PROJECT_TYPE", "LOSS");
                values.put("PRI_ACCT_CD", SupervisorInfo.supervisor_pri_acct_cd);
                try{
                    db.insertRow("ACTION_ITEM_STATUS", values);
                }catch(Throwable t){
                }
            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(cursor);
    }

    /**
     * Position 0 returns the max class id read at construction. Any later position returns the
     * class of the row bound most recently. For example, clsIndex(0) gives classIndex and
     * clsIndex(3) gives lossclassindex.
     */
    public String clsIndex(int position){
    	if(position>=1){
    		return String.valueOf(lossclassindex);
    	}else{
    		return String.valueOf(classIndex);
    	}   	
    }
    /**
     * Same choice as clsIndex, for category.
     */
    private String catIndex(int position){
    	if(position>=1){
    		return String.valueOf(losscatindex);
    	}else{
    		return String.valueOf(catIndex);
    	}
    }
    
    /**
     * Marks the loss as a service call with no drying: sets the assignment type, sets DIRTY=1 and
     * stamps UPDATE_TS. It then recomputes category and class for the current job, which the
     * caller has already set to this loss.
     */
    private void updateloss(String lossGuid,int cat,int clss){
   	 ContentValues cv=new ContentValues();
	  	String timeStamp=Utils.getUpdateTimeStamp();
		 cv.put("UPDATE_TS",timeStamp);
		 cv.put("DIRTY",1);
		 cv.put("ASSIGNMENTTYPE","SERVICE_CALL_NO_DRYING_CONDUCTED");
	  DBHelper dh=DBInitializer.getDbHelper();
	  	try{
	  		dh.updateRowsWithArgs("LOSS", cv, "GUID_TX=?", lossGuid);
	  	}catch(Throwable t){
	  		t.printStackTrace();
	  	}			
	  Utils.updateJobCategoryClassForCurrentJob(false);  	 
   }
    
    /**
     * Reverts the loss to the chosen assignment type code, with the same dirty flag, timestamp and
     * recompute as updateloss.
     */
    private void updatereturnloss(String lossGuid,String typeCdTx){
    	 ContentValues cv=new ContentValues();
		  	String timeStamp=Utils.getUpdateTimeStamp();
			 cv.put("UPDATE_TS",timeStamp);
			 cv.put("DIRTY",1);
			 cv.put("ASSIGNMENTTYPE",typeCdTx);
		  DBHelper dh=DBInitializer.getDbHelper();
			try{
				dh.updateRowsWithArgs("LOSS", cv, "GUID_TX=?", lossGuid);
			  	}catch(Throwable t){
			  		t.printStackTrace();
			  	}			
		  Utils.updateJobCategoryClassForCurrentJob(false);  	
    }
    /**
     * Shows the mark button unless the loss's status is "dry not done", in which case it shows the
     * return button.
     */
    private void checklossstatus(String lossGuid,Button _btservice,Button _btserviceret){
    	if(!GenericDAO.statusisdrynotdone(lossGuid)){
    		_btservice.setVisibility(View.VISIBLE);
    		_btserviceret.setVisibility(View.GONE);
    	}else{
    		_btservice.setVisibility(View.GONE);
    		_btserviceret.setVisibility(View.VISIBLE);
    	}
    }    
    
    /**
     * Continue caches the loss, marks it as a service call, swaps the buttons and opens the Export
     * tab of the quick menu. Cancel changes nothing.
     */
    private void popupalert(final String lossGuid,
			final Button _btservice, final Button _btserviceret,final int cat,final int clss) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(lossList);
		alertDialogBuilder.setMessage(Html.fromHtml(""
						+ "Please tap 'Continue' if you want to mark the job as \n"
						+" 'Service Call Only' and to fill in any required details \n"
						+" before exporting the job "));
		alertDialogBuilder.setTitle("Warning!!");
		alertDialogBuilder.setPositiveButton("Continue",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int buttonID) {
						if (buttonID == DialogInterface.BUTTON_POSITIVE) {
							CachedInfo._lossId=lossGuid;
							updateloss(lossGuid,cat,clss);
							_btservice.setVisibility(View.GONE);
				    		_btserviceret.setVisibility(View.VISIBLE);
				    		CachedInfo._lastActivity=lossList;
				    		Utils.changeActivity(lossList, new Intent(lossList, QuickmenuTabActivity.class).putExtra("ExportTab", true));				    		
				    	}
					}
		});
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int buttonID) {
						//Do Nothing
					}
		});
		final AlertDialog ad = alertDialogBuilder.create();
		ad.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
		ad.getWindow().setGravity(Gravity.BOTTOM);
		ad.show();
	}
    
    /**
     * Continue goes to the Export tab without changing data. Revert status loads the assignment
     * types to choose from.
     */
    private void popupalert2(final String lossGuid,
			final Button _btservice, final Button _btserviceret) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(lossList);
		alertDialogBuilder.setTitle("Warning!!");
		alertDialogBuilder.setMessage(""
						+ "This job is already marked as 'Service Call Only'. \n"
						+" Tap 'Continue' if you want to fill in any required details before"
						+" exporting the job. \n Tap 'Revert Status' if drying is required for this job");
		
		alertDialogBuilder.setPositiveButton("Continue",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int buttonID) {
						//return to export act
						CachedInfo._lossId=lossGuid;
			    		CachedInfo._lastActivity=lossList;
			    		Utils.changeActivity(lossList, new Intent(lossList, QuickmenuTabActivity.class).putExtra("ExportTab", true));
					}
		});
		
		alertDialogBuilder.setNegativeButton("Revert status",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int buttonID) {
						//update loss to normal
						chkAssignTypedownloaded(lossGuid,_btservice,_btserviceret);
					}
		});
		final AlertDialog ad = alertDialogBuilder.create();
		ad.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
  		ad.getWindow().setGravity(Gravity.BOTTOM);
		ad.show();
	}
    
    /**
     * Each label is the type's description, or its code when the description is empty. For
     * example, an empty description with code CODE_A shows "CODE_A". The item index matches
     * asstype, so the tapped type's code is what gets saved.
     */
    private void changeAssignType(final String lossGuid, final ArrayList<AssignmentTypes> asstype,
			final Button _btservice, final Button _btserviceret) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(lossList);
		alertDialogBuilder.setTitle("Tap on an Assignment Type to Revert Status and Continue...");
		String[] items=new String[asstype.size()];
		for (int i = 0; i < asstype.size(); i++) {
			if(!StringUtil.isEmpty(asstype.get(i).get_typeDesc())){
				items[i]=asstype.get(i).get_typeDesc();
			}else{
				items[i]=asstype.get(i).get_typeCdTx();
			}
		}
		alertDialogBuilder.setItems(items,new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//udpate status and assignment type
				CachedInfo._lossId=lossGuid;
				// which is the index into items, which was filled in the same order as asstype.
				updatereturnloss(lossGuid,asstype.get(which).get_typeCdTx());
				_btservice.setVisibility(View.VISIBLE);
		    	_btserviceret.setVisibility(View.GONE);
		    	//return 2 export act
		    	CachedInfo._lastActivity=lossList;
	    		Utils.changeActivity(lossList, new Intent(lossList, QuickmenuTabActivity.class).putExtra("ExportTab", true));
			}
		});
		
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int buttonID) {
						//Do Nothing
					}
		});		
		final AlertDialog ad = alertDialogBuilder.create();
		ad.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
		ad.getWindow().setGravity(Gravity.BOTTOM);
		ad.show();
	}
	
	/**
	 * Loads assignment types for ASIGNTYP using SERVICE_CALL_NO_DRYING_CONDUCTED as the second
	 * argument. If none are stored locally, it asks the user to download them instead of offering
	 * a choice.
	 */
	private void chkAssignTypedownloaded(final String lossGuid,final Button _btservice,final Button _btserviceret){
		_alAssignmentTypes=GenericDAO.getAssignmentTypes("ASIGNTYP","SERVICE_CALL_NO_DRYING_CONDUCTED");
		if(_alAssignmentTypes!=null && _alAssignmentTypes.size()>0){
			changeAssignType(lossGuid,_alAssignmentTypes, _btservice, _btserviceret);
		}else{
			downloadAssign();
		}
	}
	 
	/**
	 * Ok opens the Downloads tab and records this list as the last activity. Cancel does nothing.
	 */
	private void downloadAssign() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(lossList);
		alertDialogBuilder.setTitle("Warning!!");
		alertDialogBuilder.setMessage("Data not found!! \n Please, download now from server");
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int buttonID) {
						//Download
						CachedInfo._lastActivity=lossList;
						Utils.changeActivity(lossList, new Intent(lossList, TabsFragmentActivity.class).putExtra("tab", "Downloads"));
					}
		});
		
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int buttonID) {
						//Do Nothing
					}
		});
		final AlertDialog ad = alertDialogBuilder.create();
		ad.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
  		ad.getWindow().setGravity(Gravity.BOTTOM);
		ad.show();
	}
}
