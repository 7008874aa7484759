/*
 * A dialog the user cannot cancel by tapping outside it. It lists the losses stored as updated,
 * lets the user tick single losses or all of them, and downloads the ticked ones. The data array
 * and the flag byte array run in parallel, with one slot per loss, and getListAdapterValue builds
 * both during onCreate, so every click handler depends on onCreate having run. Download, Cancel
 * and the no-connection notice each close the dialog. When the host is an
 * UpdatedLossSelectActivity, Cancel, the notice and an empty selection also finish that activity.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.UpdatedLossSelectActivity;
import com.fenrotix.mitigation.beans.ListSelector;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.ui.event.SelectedLossDownloadHandler;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class DocumetListPopup extends Dialog implements View.OnClickListener {
	private Button _btnDownload;
	private Button _btnCancel;
	private Activity _act;
	private ListSelector[] data;
	/**
	 * flag[i] is 1 when data[i] is ticked and 0 otherwise. It is kept in step with
	 * data[i]._isItemSelected.
	 */
	private byte flag[];
	private ListView chkListView;
	CheckedListAdapter chkAdapter;
	private CheckBox _cbSelAll;

	public DocumetListPopup(Activity act) {
		super(act);
		_act = act;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docsdownloadpopup);
		setTitle("Download Loss");
		initialize();
		attachListener();
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	private void attachListener() {
		_btnDownload.setOnClickListener(this);
		_btnCancel.setOnClickListener(this);
	}

	private void initialize() {
		_btnDownload = (Button) findViewById(R.id.btnDownload);
		_btnCancel = (Button) findViewById(R.id.btnCancel);
		// chkboxlist..
		chkListView = (ListView) findViewById(R.id.listDocsList);
		data = getListAdapterValue();
		chkAdapter = new CheckedListAdapter(_act, data);
		chkListView.setAdapter(chkAdapter);
		chkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getFlagStatus returns the opposite of the current flag, so each tap toggles the
				// row: flag 0 yields true and sets it to 1, and flag 1 yields false and sets it to
				// 0.
				boolean isChecked = getFlagStatus(position);
				data[position]._isItemSelected = isChecked;
				if (isChecked)
					flag[position] = 1;
				else
					flag[position] = 0;
				chkAdapter.notifyDataSetChanged();
			}
		});

		_cbSelAll = (CheckBox) findViewById(R.id.checkBox1);
		_cbSelAll
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The select-all box overwrites every row's state. Rows changed by hand
						// afterwards do not update this box.
						selectAll(isChecked);
					}
				});
		TextView tvMsg = (TextView) findViewById(R.id.textViewMsg);
		String msg = "Updated loss(es). Press Download to download now, "
				+ "Cancel to download later.";
		tvMsg.setText(msg);
	}

	private void selectAll(boolean isChecked) {
		for (int i = 0; i < data.length; i++) {
			data[i]._isItemSelected = isChecked;
			if (isChecked)
				flag[i] = 1;
			else
				flag[i] = 0;
		}
		chkAdapter.notifyDataSetChanged();
	}

	private ListSelector[] getListAdapterValue() {
		ArrayList<Loss> lossList = GenericDAO.getUpdatedLosses();
		ListSelector vals[] = new ListSelector[lossList.size()];
		// The flag array is allocated here with the same length as the returned items, which keeps
		// the two index-aligned. An empty loss list gives two empty arrays.
		flag = new byte[lossList.size()];
		int i = 0;
		for (Loss loss : lossList) {
			// Each item keeps the loss guid as its id and shows the name followed by the loss name
			// in brackets. Every item starts unticked.
			vals[i] = new ListSelector(loss.get_guid_tx(), loss.Name()
					+ "[" + loss.get_loss_nm() + "]", false);
			flag[i] = 0;
			i++;
		}
		return vals;
	}

	private boolean getFlagStatus(int pos) {
		if (flag[pos] == 1)
			return false;
		else
			return true;
	}

	@Override
	public void onClick(View v) {
		if (v == _btnDownload) {
			// The dialog is closed before the connection check, so both the download and the
			// notice run after it is gone.
			cancel();
			if(InetConnectionUtils.isInetConnectionAvailable(_act)){
				downloadDocuments();	
			}else{
				showMessage();
			}
		} else {
			if(_act instanceof UpdatedLossSelectActivity){
				_act.finish();
			}
			cancel();
		}
	}
	
	private void showMessage(){
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(_act);
    	alertDialog.setTitle("Information");
		alertDialog.setMessage("Internet connection is not available");
		alertDialog.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,final int id) {
				if(_act instanceof UpdatedLossSelectActivity){
					_act.finish();
				}
				cancel();
			}
		});
		alertDialog.show();
	}

	public void downloadDocuments() {
		// With no losses listed, the method returns at once and the host activity stays open.
		if (data == null || data.length <= 0)
			return;
		boolean allowdownload = false;
		for (ListSelector val : data) {
			if (val._isItemSelected) {
				allowdownload = true;
				break;
			}
		}

		if (allowdownload) {
			ArrayList<String> selectedLossIds = new ArrayList<String>();
			ArrayList<String> selectedLossNames=new ArrayList<String>();
			for (ListSelector val : data) {
				if (val._isItemSelected) {
					selectedLossIds.add(val.getId());
					// Each ticked loss is looked up again by its guid to get its id number. The
					// list called selectedLossNames holds these numbers in the same order as
					// selectedLossIds.
					selectedLossNames.add(GenericDAO.getLoss(val._id, "1").get_loss_id_nb());
				}
			}
			SelectedLossDownloadHandler lossDownloadTask = new SelectedLossDownloadHandler(
					_act, selectedLossNames, selectedLossIds);
			lossDownloadTask.execute("");
		} else {
			// Pressing Download with nothing ticked shows a toast, then closes the dialog and, for
			// that host type, the activity as well.
			Utils.showToast(_act, "Select a loss to download");
			if(_act instanceof UpdatedLossSelectActivity){
				_act.finish();
			}
			cancel();
		}
	}
}
