package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DocumentInfo;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.ModuleSubscriptionList;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class WoTemplateActivity extends Fragment implements OnClickListener {
	View _rootView;
	private WebView _wViewHtml;
	private String _html;
	private String getWorkFlow = "";
	private boolean _printClick = false;
	private Spinner _spnIns;
	private Button _btnWoSave;
	ArrayList<NodeInfo> nodes;
	private String _addNewCalled;

	private ArrayList<String> _reqWoGuids = new ArrayList<String>();
	private ArrayList<String> _otherWoGuids = new ArrayList<String>();
	public String _lastSelectedId;
	public boolean isWorkFlowItem;
	public static boolean issigSaved;
	public TreeViewList treeView;
	public static String _woAuthId;

	private void updateInsurance() {
		String sql = "";
		String id = "";
		// Position 0 is not treated as a company, so saving requires a later entry.
		if (_spnIns.getSelectedItemPosition() > 0) {
			sql = "UPDATE LOSS SET INSURANCE_NM=? WHERE GUID_TX=?";
			try {
				id = Utils.getKeyValue("LOSSID");
				DBInitializer.getDbHelper().performFun2(sql, _spnIns.getSelectedItem().toString(), id);
				Utils.showToast(getActivity(), "Selected change has been applied");
				// Rebuilt so the tree reflects the new insurance name.
				buildTreeNodeInfo();
			} catch (Throwable te) {
			}
		} else {
			Utils.showToast(getActivity(), "Please select an insurance company to save");
		}
	}

	private void showCheckBoxPopup() {
		showCheckBoxDialog(0);
	}

	/**
	 * Shows one dialog per checkbox item, starting at index ctr; each Yes or No opens the next
	 * index, so ctr == size ends the chain without showing anything. With a null or empty list the
	 * dialog still opens, holding only the inflated layout.
	 */
	private void showCheckBoxDialog(final int ctr) {
		final Dialog dialog;
		Button _opt[] = { new Button(getActivity()), new Button(getActivity()),
				new Button(getActivity()) };
		dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.termscondition);
		LinearLayout ln = (LinearLayout) dialog.findViewById(R.id.LnAddItems);
		StringTokenizer tokenizer;
		ArrayList<WACheckBoxItem> list = loadCheckBoxItems();
		if (list != null && list.size() > 0) {
			final int size = list.size();
			if (ctr == size)
				return;

			int ind = 0;
			dialog.setTitle(Utils.htmlspecialchars_decode_ENT_NOQUOTES(loadCheckBoxItems().get(
					ctr).getTitle()));
			final WACheckBoxItem element = list.get(ctr);
			if (element == null)
				return;
			final String btntext = element._btnText;
			if (!StringUtil.isEmpty(btntext)) {
				// button captions are given between quotes, separated by '|'; '-' hides a button
				String temp = btntext.substring(btntext.indexOf("\"") + 1,
						btntext.length());
				temp = temp.substring(0, temp.indexOf("\""));
				tokenizer = new StringTokenizer(temp, "|");
				while (tokenizer.hasMoreTokens()) {
					temp = tokenizer.nextToken();
					if ("-".equalsIgnoreCase(temp))
						_opt[ind].setVisibility(View.GONE);
					else
						_opt[ind].setText(temp);
					ind++;
				}
			} else {
				_opt[0].setText("Yes");
				_opt[1].setText("No");
				_opt[2].setText("Cancel");
			}

			LinearLayout ln2 = new LinearLayout(getActivity());
			ln2.setOrientation(LinearLayout.VERTICAL);
			TableRow row = new TableRow(getActivity());
			TextView txt = new TextView(getActivity());
			txt.setPadding(20, 20, 5, 20);
			txt.setText(Utils.htmlspecialchars_decode_ENT_NOQUOTES(element.getText()));
			txt.setTextColor(Color.BLACK);
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
					Utils.convertDpeqvPix(getActivity(), 120),
					Utils.convertDpeqvPix(getActivity(), 50), 0.33f);
			_opt[0].setLayoutParams(layoutParams);
			_opt[1].setLayoutParams(layoutParams);
			_opt[2].setLayoutParams(layoutParams);
			_opt[0].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled items are not written, but the page checkbox is still ticked below.
					// The last item closes the chain; any other opens the next item.
					if (!element._disabled)
						updateCheckBoxState(element._id, "1", _woAuthId);
					if (ctr == (size - 1)) {
						dialog.dismiss();
						setDialogNull(dialog);
						showSavedData(element._id, "true");
					} else {
						showSavedData(element._id, "true");
						dialog.dismiss();
						dialog.cancel();
						if (dialog != null) {
							setDialogNull(dialog);
							showCheckBoxDialog(ctr + 1);
						}
					}
				}
			});
			_opt[1].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same flow as Yes, storing "0" and unticking the page checkbox.
					if (!element._disabled)
						updateCheckBoxState(element._id, "0", _woAuthId);
					if (ctr == (size - 1)) {
						dialog.dismiss();
						setDialogNull(dialog);
						showSavedData(element._id, "false");
					} else {
						showSavedData(element._id, "false");
						dialog.dismiss();
						dialog.cancel();
						if (dialog != null) {
							setDialogNull(dialog);
							showCheckBoxDialog(ctr + 1);
						}
					}
				}
			});
			_opt[2].setOnClickListener(new OnClickListener() {
				// Cancel stops the chain; the current and later items are left unsaved.
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setDialogNull(dialog);
				}
			});
			ln2.addView(txt);
			row.addView(_opt[0]);
			row.addView(_opt[1]);
			row.addView(_opt[2]);
			ln2.addView(row);
			ln.addView(ln2);
		}
		dialog.show();
	}

	private void showSavedData(final String cbId, final String checked) {

		// Posted to the UI thread because WebView calls belong there. The page is expected to
		// define setCheckedTrue and setCheckedFalse taking the checkbox id.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("TRUE".equalsIgnoreCase(checked)) {
					_wViewHtml.loadUrl("javascript:setCheckedTrue('" + cbId
							+ "')");
				} else {
					_wViewHtml.loadUrl("javascript:setCheckedFalse('" + cbId
							+ "')");
				}
			}
		});
	}

	protected void updateCheckBoxState(String checkId, String checkVal,
                                       String templateId) {
		// Once the work authorization is saved (signed), checkbox states are frozen.
		if (GenericDAO.isWorkAuthorizationSaved(templateId))
			return;

		WoTemplateCheckBox _old = GenericDAO.getCheckBoxState(templateId,checkId);
		// Reusing the stored GUID writes over the existing row instead of adding a second one for
		// the same checkbox.
		String id = _old != null ? _old.get_guidTx() : StringUtil.getGuid();

		if (_old != null) {
			if ("1".equalsIgnoreCase(_old.get_checked())
					|| "true".equalsIgnoreCase(_old.get_checked())) {
				// When this box was already checked, its chkYes/chkNo counterpart is reset to '0'
				// and marked dirty, so the pair does not both read as checked.
				String id2del = "chkYes".equalsIgnoreCase(checkId) ? "chkNo" : "chkYes";
				String sql = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',dirty=1,loss_guid='"+ Utils.getKeyValue("LOSSID")+ "' WHERE UPPER(CHECKBOX_ID)=? AND PARENT_ID=? AND TEMPLATE_ID=?";
				try {
					DBInitializer.getDbHelper().performFun2(sql,id2del.toUpperCase(),Utils.getKeyValue("LOSSID"),templateId);
				} catch (Throwable te) {
				}
			}
		}
		try {
			createCheckBoxRecord(id, checkVal, checkId);
		} catch (Throwable te) {
		}
		// Touches the loss timestamp even when the write above throws.
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
	}

	private void revokeSignedTemplate() {

		// Revoking applies only to a signed form.
		if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
			showCancelWarning();
		} else
			Utils.showToast(getActivity(), "You need to sign the work authorization form to cancel");
	}

	private void showCancelWarning() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Warning");
		builder.setMessage("This action will erase all signatures and the data you have "+ "entered (e.g. manual entries and checkboxes) and reset the form.\nPress Ok to "+ "confim or Cancel to abort.");
		builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				// Opens the drawing screen in revoke mode with empty signature id and name and
				// completed false, passing the current html and workflow.
				Intent intent = new Intent(getActivity(),DrawActivity.class);
				intent.putExtra("revoke", true);
				intent.putExtra("html", _html);
				intent.putExtra("woguid",_woAuthId);
				intent.putExtra("signid", "");
				intent.putExtra("signname", "");
				intent.putExtra("completed", false);
				intent.putExtra("WorkFlow", getWorkFlow);
				Utils.changeActivity(getActivity(), intent);
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	private void buildTreeNodeInfo() {
		treeView = (TreeViewList) _rootView.findViewById(R.id.mainTreeView);

		try {
			nodes = setStringValuesEntry(0, 1, 2);
			buildTreeViewNode(treeView, nodes, 3);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			if (StringUtil.isEmpty(GenericDAO.isCustomPricingTemplate(_woAuthId)))
			{
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	private void buildTreeViewNode(TreeViewList treeView,
			ArrayList<NodeInfo> list, int index) {
		TreeViewUtils treeViewUtils = new TreeViewUtils(WoTemplateActivity.this, treeView,
				list, index);
		treeViewUtils.setTreeViewAdapter();
	}

	/**
	 * Levels 0, 1 and 2 are the heading, group and item rows. A workflow item shows only the
	 * "Special" heading with its work authorizations; otherwise Required, Other and Reference
	 * sections are built.
	 */
	private ArrayList<NodeInfo> setStringValuesEntry(int headlist,int childlist, int childlist1) {
		ArrayList<NodeInfo> nodeslist = new ArrayList<NodeInfo>();
		ArrayList<ModuleSubscriptionList> list = GenericDAO.getModuleSubscriptionList(getActivity());
		String franchiseid = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1").get_franid();

		if (!isWorkFlowItem) {
			nodeslist.add(new NodeInfo(headlist, "","Required Forms"));
			nodeslist.add(new NodeInfo(childlist, "", "Work Authorization"));

			addWoAndSmartFormData(nodeslist, "WoAuth", "Required", list,franchiseid); // work
																						// Authorization

			nodeslist.add(new NodeInfo(childlist,"", "Electronic Forms"));

			addWoAndSmartFormData(nodeslist, "SMARTFORM","Required", list,franchiseid);

		}

		ArrayList<DocumentInfo> v = GenericDAO.getRequiredDocuments(true);
		if (!isWorkFlowItem) {
			nodeslist.add(new NodeInfo(childlist, "", "Documents"));
			if (v != null) {
				for (DocumentInfo document : v) {
					// Documents with notes are labelled "name [notes]", e.g. "Estimate [signed
					// copy]".
					if (StringUtil.isEmpty(document.get_notes()))
						nodeslist.add(getNode(childlist1, document.get_id(),document.get_displayName(), "Documents"));
					else
						nodeslist.add(getNode(childlist1, document.get_id(),document.get_displayName() + " [" + document.get_notes() + "]", "Documents"));
				}
			}
		}

		String parentNode = isWorkFlowItem ? "Special" : "Other Forms";
		// Only this heading carries an id, "OTH".
		nodeslist.add(new NodeInfo(headlist, "OTH", parentNode));

		nodeslist.add(new NodeInfo(childlist, "", "Work Authorization"));
		addWoAndSmartFormData(nodeslist, "WoAuth", "Other", list, franchiseid); // for
																				// work
																				// authorization
		if (!isWorkFlowItem) {
			nodeslist.add(new NodeInfo(childlist, "", "Electronic Forms"));
			addWoAndSmartFormData(nodeslist,"SMARTFORM","Other", list, franchiseid);
		}

		ArrayList<DocumentInfo> otherlist;
		if (!isWorkFlowItem) {
			nodeslist.add(new NodeInfo(childlist, "", "Documents"));
			otherlist = GenericDAO.getRequiredDocuments(false);
			if (otherlist != null) {
				for (DocumentInfo document : otherlist) {
					if (StringUtil.isEmpty(document.get_notes()))
						nodeslist.add(getNode(childlist1, document.get_id(),document.get_displayName(), "Documents"));
					else
						nodeslist.add(getNode(childlist1, document.get_id(),document.get_displayName() + " [" + document.get_notes() + "]", "Documents"));
				}
			}

			nodeslist.add(new NodeInfo(headlist, "", "Reference"));
			nodeslist.add(new NodeInfo(childlist, "", "Documents"));
			otherlist = GenericDAO.getReferencedDocuments();
			if (otherlist != null) {
				for (DocumentInfo document : otherlist) {
					nodeslist.add(getNode(childlist1, document.get_id(),document.get_displayName(), "Documents"));
				}
			}
		}

		return nodeslist;
	}

	private void addWorkAuthBasedOnCategory(String sql, ModuleSubscriptionList _newMdlSub, ArrayList<NodeInfo> ar, String Required) 
	{		
		DBHelper _db = null;
		Cursor cursor = null,cursorDate = null; 
		_db = DBInitializer.getDbHelper();
		Loss _lss =GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
		
		try 
		{ 
			// The sql must take exactly three placeholders: parent id, franchise id, primary
			// account code. Only the first result row is used.
			cursor = _db.getWritableDatabase().rawQuery(sql, new String[]{_newMdlSub.get_parentId(),_lss.get_franid(),_lss.get_pri_acct_cd()});
			if (cursor.moveToNext()) {
			 // if WO template then 
			 if("WORKAUTH".equalsIgnoreCase(_newMdlSub.get_parentType())){
			 	                 // Items flagged as required after DO confirmation are listed only
			 	                 // when the loss has an active 'DD' row in PAD_DATES; a NULL
			 	                 // ACTIVE counts as active.
			 	                 if (_newMdlSub.get_isReqAfterDoConfirm().equalsIgnoreCase("true")) {
				                 cursorDate = _db.getWritableDatabase().rawQuery("SELECT * FROM PAD_DATES WHERE PARENT_ID_NB = ? and TYPE = 'DD' AND (ACTIVE='1' or active='true' or active='TRUE' or active='True' OR ACTIVE IS NULL )  ",new String[]{Utils.getKeyValue("LOSSID")});
			                  // if WA date available then
				   		          if (cursorDate.moveToNext()) {
					 		            ar.add(getNode(2,_newMdlSub.get_parentId(),Utils.replaceCharacter(cursor.getString(0)),Required));
								        getRequiredWoList().add(_newMdlSub.get_parentId());
				   		        }
			 	              } else {
				                   ar.add(getNode(2,_newMdlSub.get_parentId(),Utils.replaceCharacter(cursor.getString(0)),Required));
				                   getRequiredWoList().add(_newMdlSub.get_parentId());
			                   }
			          // Every matching WORKAUTH parent goes into _reqWoGuids, including ones the
			          // date check kept out of the tree.
			          _reqWoGuids.add(_newMdlSub.get_parentId());
			          } 
			          //if Elec SMART_FORM then
			          else {
			              if (_newMdlSub.get_isReqAfterDoConfirm().equalsIgnoreCase("true")) {
			              cursorDate = _db.getWritableDatabase().rawQuery("SELECT * FROM PAD_DATES WHERE PARENT_ID_NB = ? and TYPE = 'DD' AND (ACTIVE='1' or active='true' or active='TRUE' or active='True' OR ACTIVE IS NULL )  ",new String[]{Utils.getKeyValue("LOSSID")});
			                  // if Elec SF date available then
                              if (cursorDate.moveToNext()) {
				                   // Smart form labels carry the second column in brackets, e.g.
				                   // "Moisture Log[Daily]".
				                   ar.add(getNode(2,_newMdlSub.get_parentId(),Utils.replaceCharacter(cursor.getString(0)) + "[" + cursor.getString(1) + "]",Required));
				                   getRequiredFormsList().add(_newMdlSub.get_parentId()); 
				                  }
			              } 
			              else {
			                  ar.add(getNode(2,_newMdlSub.get_parentId(),Utils.replaceCharacter(cursor.getString(0)) + "[" + cursor.getString(1) + "]",Required));
			                  getRequiredFormsList().add(_newMdlSub.get_parentId());
			              }
			          }
			  }
		    } catch (Throwable e) {
		   } finally {
			       // Both cursors are closed here whether or not the query or date check failed.
			       if (cursor != null)
			       cursor.close();
			       if (cursorDate != null)
			       cursorDate.close();
			      }
	}

	@Override
	public void onResume() {
		super.onResume();
		doOnResume();
	}

	private void doOnResume() {
		IconUtils.setFormTabImage(getActivity());
		_addNewCalled = "false";
		if (isWorkFlowItem) {
			_btnWoSave.setVisibility(View.GONE);
		}
		// The GUID lists are rebuilt from scratch because building the tree appends to them;
		// keeping them would duplicate ids on every resume.
		_reqWoGuids = new ArrayList<String>();
		_otherWoGuids = new ArrayList<String>();
		Utils.setKeyValue("QUICKMENUINDEX",String.valueOf(CachedInfo._woAuthTabActivity));
		buildTreeNodeInfo();
		
		if(!StringUtil.isEmpty(_woAuthId)){
			try{
			    int siz = nodes.size();
			    // If no node matches _woAuthId, _lastSelectedId is left holding the last node's
			    // id.
			    for(int i=0;i<siz;i++){
				     NodeInfo nn = (NodeInfo)nodes.get(i);
				     _lastSelectedId = nn.getId();
				     
				     if(StringUtil.toString(_lastSelectedId).equalsIgnoreCase(_woAuthId))
				     {
					     treeView.smoothScrollToPosition(i);
					     break;
				      }
		
			  }
			}catch(Exception e ){
				e.printStackTrace();
			}
			
			// The selected form is reopened only after a signature was saved or when returning
			// from a print; the print flag is cleared so that happens once.
			if(isWorkAuth(_lastSelectedId)){
				if(issigSaved){
				     showBlankWithMessage(View.GONE);
				     showRespectiveScreen(0, View.GONE);
				     handleEvent(_woAuthId);	
				}
				else if(_printClick)  {
					     showBlankWithMessage(View.GONE);
					     showRespectiveScreen(0, View.GONE);
					     handleEvent(_woAuthId);
					     _printClick = false;
				}
			}
		}
		
		// With no form selected, the placeholder message replaces the form and area controls.
		if (StringUtil.isEmpty(_woAuthId)) {
			showBlankWithMessage(View.VISIBLE);
			showRespectiveScreen(View.GONE, View.GONE);
			AreaSelControl().setVisibility(View.GONE);
		}
	}

	private boolean isWorkAuth(String data){
		// True when a work authorization template exists for the given id.
		return GenericDAO.getWoAuthTemplate(data) != null;
	}

}
