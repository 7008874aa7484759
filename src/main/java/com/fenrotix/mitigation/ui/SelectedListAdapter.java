/*
 * Builds one row for each loss in the My Losses list and wires every control on the row. getView
 * fills text from the Loss bean and queries local SQLite through DBInitializer and GenericDAO for
 * the photo, mold flag, export status, action item count and service-call state. A click records
 * the row position in Utils.setLossIndex and the loss guid under the "LOSSID" key, then hands off
 * to the MyLoss fragment found by the tag "My Losses", or to another activity. That key has to be
 * set before the private helpers run, because isClaimConnectJob, updateStartAndCompletionDate and
 * updateLossAssignmentField read the loss from it rather than from a parameter. The service-call
 * dialogs share the alert and alAssignTypes fields: the revert path loads the types, and the
 * assignment-type picker reads them later.
 */
package com.fenrotix.mitigation.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenrotix.mitigation.ActionItemActivity2;
import com.fenrotix.mitigation.MoldJobActivity;
import com.fenrotix.mitigation.MyLoss;
import com.fenrotix.mitigation.ProAssistActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.AssignmentTypes;
import com.fenrotix.mitigation.beans.ListSelector;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.PermissionUtils;
import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Each row shows its toolbar only while its ListSelector has _isItemSelected set, so a click
 * changes the backing array and the next getView draws the row with the toolbar.
 */
public class SelectedListAdapter extends ArrayAdapter<ListSelector> {

    /**
     * Host activity. It supplies the layout inflater, resources and fragment manager, and it is
     * where dialogs and toasts appear.
     */
    private FragmentActivity _parent;
    /**
     * The same array handed to ArrayAdapter, so a change to _isItemSelected made by a click
     * handler shows when the row is next bound.
     */
    private ListSelector[] _data;
    /**
     * Loaded when the "already service call" dialog is built and read later by
     * showAssignmentTypePopup. It stays null until that dialog has been opened once.
     */
    ArrayList<AssignmentTypes> alAssignTypes = null;
    /**
     * Holds whichever dialog is showing now. Each popup overwrites it, and its button listeners
     * dismiss through this field rather than through a local.
     */
    AlertDialog alert = null;

    /**
     * Returns "WATER" when StringUtil.isEmpty reports the job type empty, and otherwise returns
     * the value unchanged.
     */
    private String getJobType(String jobType) {
        return StringUtil.isEmpty(jobType) ? "WATER" : jobType;
    }

    public SelectedListAdapter(FragmentActivity parent, ListSelector[] objects) {
        super(parent, R.layout.customlosslist, objects);
        _parent = parent;
        _data = objects;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Loss loss = _data[position]._loss;
        // A new row is inflated on every call and convertView is not reused, so every listener and
        // visibility below is set on a fresh view each time the list rebinds.
        View v = _parent.getLayoutInflater().inflate(R.layout.customlosslist, parent, false);
        TextView txtLossNum = (TextView) v.findViewById(R.id.txtLossNum);
        TextView txtOwnerNm = (TextView) v.findViewById(R.id.txtOwnerNm);
        TextView txtOwnerAddr = (TextView) v.findViewById(R.id.txtOwnerAddr);
        ImageView imageView0 = (ImageView) v.findViewById(R.id.imageView0);
        ImageView imageView6 = (ImageView) v.findViewById(R.id.imageView6);
        Button imageViewXa = (Button) v.findViewById(R.id.imageViewXa);
        TextView txtViewAssigType = (TextView)v.findViewById(R.id.textViewAssignType);
        TextView txtViewTypeOfLoss = (TextView)v.findViewById(R.id.textViewLossSrc);
        // The Xa button only shows a long toast. It is visible only for losses that
        // GenericDAO.isXaLoss reports.
        imageViewXa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showXaPopup();
            }
        });
        imageViewXa.setVisibility(GenericDAO.isXaLoss(loss.get_guid_tx()) ? View.VISIBLE : View.GONE);
        // imageView6 is hidden first, then shown below only when isStatusChanged finds a loss
        // status of 1.
        imageView6.setVisibility(View.GONE);
        TableRow tableRowExpFailed = (TableRow) v.findViewById(R.id.tableRowExpFailed);
        TableRow tableRowExpProgress = (TableRow) v.findViewById(R.id.tableRowExpProgress);
        TableRow tableRowExpSuccess = (TableRow) v.findViewById(R.id.tableRowExpSuccess);
        TableRow tableRowExpPartial = (TableRow) v.findViewById(R.id.tableRowExpPartial);
        TableRow tableRowLossDirty = (TableRow) v.findViewById(R.id.tableRowLossDirty);
        // All four export rows start GONE so that the status branches below only need to reveal
        // one. Some branches never touch tableRowExpPartial and rely on this reset.
        tableRowExpFailed.setVisibility(View.GONE);
        tableRowExpProgress.setVisibility(View.GONE);
        tableRowExpSuccess.setVisibility(View.GONE);
        tableRowExpPartial.setVisibility(View.GONE);
        // The tag is what ViewClickHandler dispatches on: "PICTURE" opens the picture screen and
        // "ALERT" re-syncs the loss.
        imageView0.setTag("PICTURE");
        LinearLayout toolbarAction = (LinearLayout) v.findViewById(R.id.LnPanel);
        Button btnMitigation = (Button) v.findViewById(R.id.btnmitigation);
        imageView6.setVisibility(isStatusChanged(loss) ? View.VISIBLE : View.GONE);
        imageView6.setTag("ALERT");
        // getPicture always returns a bitmap or the placeholder. The null check only guards the
        // call in case no bitmap comes back.
        Bitmap bm = getPicture(loss);
        if (bm != null) {
            imageView0.setImageBitmap(bm);
        }
        // "%26" is turned back into "&" in both the name and the cause. For example,
        // "Smith%26Sons" is shown as "Smith&Sons".
        String claimTitle = loss.Name().replaceAll("%26", "&");
        if (!StringUtil.isEmpty(loss.get_loss_cause())) {
            claimTitle += "(Cause:"
                    + loss.get_loss_cause().replaceAll("%26", "&") + ")";
        }
        // With name "Smith", cause "Pipe", loss number 12 and location 34, this prints
        // "Smith(Cause:Pipe) (Loss# 12 of Location 34)". Without a cause it prints "Smith (Loss#
        // 12 of Location 34)".
        txtLossNum.setText(String.format("%s (Loss# %s of Location %s)",
                claimTitle, loss.get_loss_nm(), loss.get_franid()));
        txtOwnerAddr.setText(String.format("Address %s", Utils.decodeNote(getAddress(loss.getAddressTx(), loss.get_address_city(), loss.getAddressCounty()))));
        // getLossClaimNo gives "(Unknown)" for an empty claim number, and getInsuranceCo gives ""
        // or "of <insurer>". An example result is "Claim# (Unknown) of Acme".
        txtOwnerNm.setText(String.format("Claim# %s %s",
                getLossClaimNo(loss.getLossClaimNb()),
                getInsuranceCo(loss)));

        txtViewAssigType.setText(GenericDAO.getAssignmentTypeDisplayText(StringUtil.toString(loss.get_assignType())));
        // Falls back in order: type of loss, then job type, then the literal "WATER".
        txtViewTypeOfLoss.setText(!StringUtil.isEmpty(loss.getTypeOfLoss()) ? loss.getTypeOfLoss() :
                !StringUtil.isEmpty(loss.get_jobType()) ? loss.get_jobType() : "WATER");
        Button btnActionItmes = (Button) v.findViewById(R.id.imageView7);
        // The red icon is used when the action item count query for this loss returns a count
        // above zero, and the white icon otherwise, including when the query fails.
        if(hasActionItems(loss.get_guid_tx())) {
            btnActionItmes.setCompoundDrawablesWithIntrinsicBounds(null, this._parent.getResources().getDrawable(R.drawable.actionitemsred), null, null);
        }
        else {
            btnActionItmes.setCompoundDrawablesWithIntrinsicBounds(null, this._parent.getResources().getDrawable(R.drawable.actionitemswhite), null, null);
        }
        btnActionItmes.setVisibility(View.VISIBLE);
        btnActionItmes.setTag(loss.get_guid_tx());
        // setOnClickListener keeps only the last listener, so the identical mitigation listener
        // assigned further down is the one that runs. Both set the same selection state before
        // moving to mitigation.
        btnMitigation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks this row selected for the next rebind and publishes its position and guid.
                // MyLoss and ViewClickHandler read those values back instead of the row position.
                _data[position]._isItemSelected = true;
                Utils.setLossIndex(position);
                Utils.setKeyValue("LOSSID", loss.get_guid_tx());
                ((MyLoss) _parent.getSupportFragmentManager()
                        .findFragmentByTag("My Losses")).moveToMitigation(false);
            }
        });
        // Writes the status rows before the action items screen opens, so that screen finds a row
        // for each item. Both calls read the loss id from the "LOSSID" key just set.
        btnActionItmes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                _data[position]._isItemSelected = true;
                Utils.setLossIndex(position);
                Utils.setKeyValue("LOSSID", loss.get_guid_tx());
                //create/update item status rows (if required)
                createItemStatusRows(Utils.getKeyValue("LOSSID"));
                //open action items screen
                showActionItemsScreen(Utils.getKeyValue("LOSSID"));
            }
        });
        // The toolbar and the picture click only apply to a selected row. An unselected row also
        // gets a transparent background and a disabled picture.
        if (_data[position]._isItemSelected) {
            toolbarAction.setVisibility(View.VISIBLE);
            btnActionItmes.setVisibility(View.VISIBLE);
            imageView0.setEnabled(true);
        } else {
            v.setBackgroundColor(Color.TRANSPARENT);
            toolbarAction.setVisibility(View.GONE);
            imageView0.setEnabled(false);
        }

        setTextColor(Color.BLACK, txtLossNum);
        LinearLayout editLoss = (LinearLayout) toolbarAction
                .findViewById(R.id.editLoss);
        LinearLayout deleteLoss = (LinearLayout) toolbarAction
                .findViewById(R.id.deleteLoss);
        LinearLayout downloadLoss = (LinearLayout) toolbarAction
                .findViewById(R.id.downloadLoss);
        LinearLayout uploadLoss = (LinearLayout) toolbarAction
                .findViewById(R.id.uploadLoss);
        LinearLayout mapView = (LinearLayout) toolbarAction
                .findViewById(R.id.map);
        LinearLayout emailView = (LinearLayout) toolbarAction
                .findViewById(R.id.sendEmail);
        LinearLayout moldJob = (LinearLayout) toolbarAction
                .findViewById(R.id.moldJob);

        LinearLayout viewReport = (LinearLayout) toolbarAction
                .findViewById(R.id.viewReport);

        ImageView customReportBtn = (ImageView) toolbarAction
                .findViewById(R.id.customReport);
        // Shows the coloured report icon when Utils.getLossVersion returns 1 or more, and the grey
        // one otherwise.
        setReportButtonVisibility(customReportBtn, loss.get_guid_tx());

        ImageView customMoldButton = (ImageView) toolbarAction
                .findViewById(R.id.customMold);
        // The raw MOLD_PRESENT value is captured once at bind time and passed unchanged to the
        // mold screen as the "isMold" extra. It is "" when there is no row or the query failed.
        final String moldStatus =  setMoldIcon(customMoldButton, loss.get_guid_tx());
        moldJob.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToMoldActivity(moldStatus);
            }
        });
        // These tags are the only thing ViewClickHandler uses to tell the toolbar items apart. The
        // report tag carries "|" and the guid, but the handler only tests that it contains
        // "REPORT".
        editLoss.setTag("EDIT");
        deleteLoss.setTag("DELETE");
        downloadLoss.setTag("SYNC");
        mapView.setTag("MAP");
        uploadLoss.setTag("EXPORT");
        emailView.setTag("MAIL");
        viewReport.setTag("REPORT" + "|" + loss.get_guid_tx());

        // One handler instance serves every toolbar item, the picture and the alert icon of this
        // row.
        ViewClickHandler clickHandler = new ViewClickHandler();
        editLoss.setOnClickListener(clickHandler);
        deleteLoss.setOnClickListener(clickHandler);
        downloadLoss.setOnClickListener(clickHandler);
        mapView.setOnClickListener(clickHandler);
        uploadLoss.setOnClickListener(clickHandler);
        imageView0.setOnClickListener(clickHandler);
        emailView.setOnClickListener(clickHandler);
        imageView6.setOnClickListener(clickHandler);
        viewReport.setOnClickListener(clickHandler);

        btnMitigation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                _data[position]._isItemSelected = true;
                Utils.setLossIndex(position);
                Utils.setKeyValue("LOSSID", loss.get_guid_tx());
                ((MyLoss) _parent.getSupportFragmentManager()
                        .findFragmentByTag("My Losses")).moveToMitigation(false);
            }
        });

        TextView statusText = (TextView) toolbarAction.findViewById(R.id.textViewStat);
        statusText.setTextSize(18);
        String exportMessage = "";
        // Any failure leaves exportMessage as "", which the code below treats as having no export
        // status.
        try {
            exportMessage = StringUtil.toString(getExportStatusMessage(loss.get_guid_tx()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clean and dirty losses pick export rows the same way, except in two places. A dirty loss
        // also shows tableRowLossDirty, and when its status matches none of the cases it shows no
        // export row, where a clean loss shows the success row.
        if (!Utils.isLossDirty(loss.get_guid_tx())) {
            tableRowLossDirty.setVisibility(View.INVISIBLE);

            if (!StringUtil.isEmpty(exportMessage)) {
                statusText.setText(exportMessage);
                // The "F" test is a substring match on the upper-cased status and runs before the
                // exact "P" and "O" tests. So "f", "FP" or "PF" all show the failed row.
                if (exportMessage.toUpperCase().contains("F")) {
                    tableRowExpFailed.setVisibility(View.VISIBLE);
                    tableRowExpProgress.setVisibility(View.GONE);
                    tableRowExpSuccess.setVisibility(View.GONE);
                    tableRowExpPartial.setVisibility(View.GONE);
                    statusText.setVisibility(View.INVISIBLE);
                } else {
                    // Only an exact "P", in either case, shows the orange pending text. It
                    // replaces the raw status that was just written into statusText.
                    if ("P".equalsIgnoreCase(exportMessage)) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("Export is in progess or pending status.");
                        statusText.setTextColor(_parent.getResources().getColor(R.color.darkorange));
                        tableRowExpFailed.setVisibility(View.GONE);
                        tableRowExpProgress.setVisibility(View.VISIBLE);
                        tableRowExpSuccess.setVisibility(View.GONE);
                        tableRowExpPartial.setVisibility(View.GONE);

                    } else if("O".equalsIgnoreCase(exportMessage)) {
                        tableRowExpFailed.setVisibility(View.GONE);
                        tableRowExpProgress.setVisibility(View.GONE);
                        tableRowExpSuccess.setVisibility(View.GONE);
                        tableRowExpPartial.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.INVISIBLE);
                    }
                    else {
                        // Any other non-empty status, such as "S" or "X", shows the success row.
                        // tableRowExpPartial stays GONE from the reset at the top.
                        statusText.setVisibility(View.INVISIBLE);
                        tableRowExpFailed.setVisibility(View.GONE);
                        tableRowExpProgress.setVisibility(View.GONE);
                        tableRowExpSuccess.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With no status, the failed row is made INVISIBLE rather than GONE, so it still
                // takes up its space in the layout.
                statusText.setText("");
                statusText.setVisibility(View.INVISIBLE);
                tableRowExpFailed.setVisibility(View.INVISIBLE);
                tableRowExpProgress.setVisibility(View.GONE);
                tableRowExpSuccess.setVisibility(View.GONE);
                tableRowExpPartial.setVisibility(View.GONE);
            }

        } else {
            tableRowLossDirty.setVisibility(View.VISIBLE);
            // Same order as the clean branch, with the "F" substring test first, then exact "P"
            // and "O". An empty or unmatched status lands in the final else and hides every export
            // row.
            if (exportMessage.toUpperCase().contains("F")) {
                tableRowExpFailed.setVisibility(View.VISIBLE);
                tableRowExpProgress.setVisibility(View.GONE);
                tableRowExpSuccess.setVisibility(View.GONE);
                tableRowExpPartial.setVisibility(View.GONE);
                statusText.setVisibility(View.INVISIBLE);
            } else {
                if ("P".equalsIgnoreCase(exportMessage)) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("Export is in progess or pending status.");
                    statusText.setTextColor(_parent.getResources().getColor(R.color.darkorange));
                    tableRowExpFailed.setVisibility(View.GONE);
                    tableRowExpProgress.setVisibility(View.VISIBLE);
                    tableRowExpSuccess.setVisibility(View.GONE);
                    tableRowExpPartial.setVisibility(View.GONE);
                }else if("O".equalsIgnoreCase(exportMessage)) {
                    tableRowExpFailed.setVisibility(View.GONE);
                    tableRowExpProgress.setVisibility(View.GONE);
                    tableRowExpSuccess.setVisibility(View.GONE);
                    tableRowExpPartial.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.INVISIBLE);
                } else {
                    statusText.setVisibility(View.INVISIBLE);
                    tableRowExpFailed.setVisibility(View.GONE);
                    tableRowExpProgress.setVisibility(View.GONE);
                    tableRowExpSuccess.setVisibility(View.GONE);
                    tableRowExpPartial.setVisibility(View.GONE);
                }
            }
        }

        Button btnSxrviceCall = (Button) v.findViewById(R.id.imageViewServiceCall);
        // Read once at bind time and captured for the click handler. The popup chooses its dialog
        // from this value, even if the assignment changes before the tap.
        final String assignType = GenericDAO.getLossAssignType(loss.get_guid_tx());
        // The checked icon means the assignment type is already
        // "SERVICE_CALL_NO_DRYING_CONDUCTED", compared without regard to case.
        if("SERVICE_CALL_NO_DRYING_CONDUCTED".equalsIgnoreCase(assignType)){
            //checked icon when the job is already marked as service call only
            btnSxrviceCall.setCompoundDrawablesRelativeWithIntrinsicBounds(parent.getResources().getDrawable(R.drawable.servicecallchecked2), null, null, null);
        }
        else{
            btnSxrviceCall.setCompoundDrawablesRelativeWithIntrinsicBounds(parent.getResources().getDrawable(R.drawable.servicecallunchecked), null, null, null);
        }
        //show it only if job status is NDRY
        if(GenericDAO.getNDRYStatusCode(loss.get_guid_tx()) == 1){
            btnSxrviceCall.setVisibility(View.VISIBLE);
        }
        else {
            btnSxrviceCall.setVisibility(View.INVISIBLE);
        }
        btnSxrviceCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection and the "LOSSID" key must be set before the popup opens, because the
                // popup's Continue and revert paths read the loss from that key.
                _data[position]._isItemSelected = true;
                Utils.setLossIndex(position);
                Utils.setKeyValue("LOSSID", loss.get_guid_tx());
                showServiceCallPopup(assignType, loss.get_guid_tx());
            }
        });
        setProAssistLayout(v, loss.get_guid_tx());
        return v;
    }

    /**
     * Hides the layout unless the user holds at least one of the two permissions. When shown, a
     * click opens ProAssistActivity with the loss guid under "LOSSID".
     */
    private void setProAssistLayout(View parent, final String lossId)  {
        LinearLayout layout = (LinearLayout)parent.findViewById(R.id.openProAssist);
        if(!PermissionUtils.hasPermission("PROASSIST_APPOINTMENTS") && !PermissionUtils.hasPermission("PROASSIST_SMSINVITE")){
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // The fragment is looked up once at bind time and captured. The click uses that fragment's
        // activity as the intent context.
        final MyLoss thisFragment =  (MyLoss) _parent.getSupportFragmentManager()
                .findFragmentByTag("My Losses");

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(thisFragment.getActivity(), ProAssistActivity.class);
                intent.putExtra("LOSSID", lossId);
                thisFragment.startActivity(intent);
            }
        });
    }

    //show service call popup
    private void showServiceCallPopup(String currentAssignType, String lossGuid) {
        //job not yet marked as service call only
        if (!"SERVICE_CALL_NO_DRYING_CONDUCTED".equalsIgnoreCase(currentAssignType)) {
            // Shown when the job is not yet service-call-only. Continue writes the dates if
            // needed, opens mitigation and then stores the service-call assignment type; Cancel
            // only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(_parent);
            builder.setMessage("Please tap \"Continue\" if you want to mark the job as \n\"Service Call Only\" \n and to fill any required details before exporting the job");
            // The alert field is assigned before the listeners are attached, so each listener
            // dismisses this dialog.
            alert = builder.create();
            View docLayout = _parent.getLayoutInflater().inflate(R.layout.servicecallnotdonelayout, null);
            alert.setView(docLayout);

            Button btnContinue = (Button)docLayout.findViewById(R.id.buttonContinue);
            Button btnCancel = (Button)docLayout.findViewById(R.id.buttonCancel);

            btnContinue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //for claim connect jobs, when service call only option is selected, set the start and completion date
                    if (isClaimConnectJob()) {
                        updateStartAndCompletionDate();
                    }
                    MyLoss loss = (MyLoss) _parent.getSupportFragmentManager()
                            .findFragmentByTag("My Losses");
                    alert.dismiss();
                    // moveToMitigation(true) runs before the assignment type is written here.
                    // Whatever the mitigation screen reads at that moment still has the old type.
                    loss.moveToMitigation(true);
                    //update the loss assignment type
                    updateLossAssignmentField("SERVICE_CALL_NO_DRYING_CONDUCTED");
                }
            });

            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            alert.show();
        } else {
            // Shown when the job is already service-call-only. Continue goes to mitigation without
            // changes, and Revert Status leads to the assignment type picker.
            AlertDialog.Builder builder = new AlertDialog.Builder(_parent);
            builder.setMessage("The job is marked as \"Service Call Only\" \n\nTap \"Continue\" if you want to fill any required details before exporting the job.\n\nTap \"Revert Status\" if drying is required for this job");
            alert = builder.create();
            View docLayout = _parent.getLayoutInflater().inflate(R.layout.servicecalldone, null);
            alert.setView(docLayout);
            Button btnContinue = (Button)docLayout.findViewById(R.id.buttonContinue);
            Button btnCancel = (Button)docLayout.findViewById(R.id.buttonCancel);
            btnContinue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyLoss loss = (MyLoss) _parent.getSupportFragmentManager()
                            .findFragmentByTag("My Losses");
                    alert.dismiss();
                    loss.moveToMitigation(true);
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            Button btnRevert = (Button)docLayout.findViewById(R.id.buttonRevert);
            // The types are fetched when the dialog is built, not when Revert is tapped. The
            // picker reads this field, so this load must happen first.
            alAssignTypes = GenericDAO.getAssignmentTypes("ASIGNTYP");
            btnRevert.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty list closes the dialog with a toast asking for the master
                    // list download. The picker never runs without types.
                    if(alAssignTypes == null || alAssignTypes.size() == 0) {
                        alert.dismiss();
                        Utils.showToast(_parent, "Assignment Types not found.\nPlease download Master List from Downloads option in Home Page.");
                    }
                    else {
                        alert.dismiss();
                        showAssignmentTypePopup();
                    }
                }
            });
            alert.show();
        }
    }

    /**
     * Lists every assignment type except the service-call-only one. Tapping an entry stores its
     * code for the loss in "LOSSID" and opens mitigation. It depends on alAssignTypes having been
     * loaded by showServiceCallPopup.
     */
    private void showAssignmentTypePopup() {
        final ArrayList<AssignmentTypes> alTypes = new ArrayList<>();
        //pick up all types except "serice call only"
        for (AssignmentTypes t : alAssignTypes) {
            if(!t.get_typeCdTx().equalsIgnoreCase("SERVICE_CALL_NO_DRYING_CONDUCTED")) {
                alTypes.add(t);
            }
        }
        //build display names for the remaining types
        if (alTypes.size() > 0) {
            // types[i] is the label for alTypes.get(i), so a tapped list index maps straight back
            // to its type. For example, types A (description "Water") and B (no description, code
            // "CODE_B") give the labels ["Water", "CODE_B"], and tapping index 1 stores "CODE_B".
            String[] types = new String[alTypes.size()];
            int index = 0;
            for (AssignmentTypes t : alTypes) {
                if (!StringUtil.isEmpty(t.get_typeDesc())) {
                    types[index] = t.get_typeDesc();
                } else {
                    types[index] = t.get_typeCdTx();
                }
                index++;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(_parent);
            builder.setMessage("Tap on an Assignment Type to Revert Status and Continue.");
            alert = builder.create();

            View docLayout = _parent.getLayoutInflater().inflate(R.layout.revertstatus, null);
            alert.setView(docLayout);
            final ListView lv = (ListView) docLayout.findViewById(R.id.listView2);
            ArrayAdapter adapter = new ArrayAdapter(_parent, android.R.layout.simple_list_item_1, types);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
                    // The dialog is closed first, then the chosen code is written, then mitigation
                    // opens with that type already stored.
                    alert.dismiss();
                    alert.cancel();
                    updateLossAssignmentField(alTypes.get(index).get_typeCdTx());
                    MyLoss loss = (MyLoss) _parent.getSupportFragmentManager()
                            .findFragmentByTag("My Losses");
                    loss.moveToMitigation(true);
                }
            });
            alert.show();

            // This button gets a listener but is set GONE just below, so tapping a list item is
            // the way a type gets chosen.
            Button btnContinue = (Button) docLayout.findViewById(R.id.buttonContinue);
            btnContinue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = lv.getCheckedItemPosition();
                    updateLossAssignmentField(alTypes.get(index).get_typeCdTx());
                    MyLoss loss = (MyLoss) _parent.getSupportFragmentManager()
                            .findFragmentByTag("My Losses");
                    loss.moveToMitigation(true);
                }
            });
            btnContinue.setVisibility(View.GONE);
            Button btnCancel = (Button) docLayout.findViewById(R.id.buttonCancel);
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    alert.cancel();
                }
            });
        } else {
            // Reached when every loaded type was the service-call-only one, leaving nothing to
            // offer.
            Utils.showToast(_parent, "Assignment Types not found.");
        }
    }

    private boolean isClaimConnectJob() {
        return GenericDAO.isClaimConnectJob(Utils.getKeyValue("LOSSID"));
    }

    /**
     * Used when a job is marked service-call-only. It inserts a "SD" start date and a "CC"
     * completion date for today, each only when GenericDAO.getPadDatesOnType returns nothing for
     * that type. Dashes in the formatted date are replaced with slashes before storing.
     */
    private void updateStartAndCompletionDate() {
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        String localTime = StringUtil.getUTCTime2();
        String todaysDate = StringUtil.formatDateForLossDt(Calendar.getInstance().getTimeInMillis());
        todaysDate = todaysDate.replaceAll("-", "/");
        if (StringUtil.isEmpty(GenericDAO.getPadDatesOnType("SD"))) {
            final String guid1 = StringUtil.getGuid();
            ContentValues cv1 = new ContentValues();
            cv1.put("GUID_TX", guid1);
            cv1.put("NM", "Start Date");
            cv1.put("TSTAMP", todaysDate);
            cv1.put("TYPE", "SD");
            cv1.put("ACTIVE", "true");
            cv1.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cv1.put("CREATION_DT", localTime);
            cv1.put("PARENT_ID_NB", loss.get_guid_tx());
            // The row is written through CustomSQLHelper.insertRowToDates, with the loss from the
            // "LOSSID" key as parent and a UTC creation time fetched again at the call.
            CustomSQLHelper.insertRowToDates(todaysDate, guid1, "Start Date",
                    "SD", "true", SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(),
                    "1", Utils.getKeyValue("LOSSID"), "", "", "", "", "");
        }

        if (StringUtil.isEmpty(GenericDAO.getPadDatesOnType("CC"))) {
            final String guid2 = StringUtil.getGuid();
            ContentValues cv2 = new ContentValues();
            cv2.put("GUID_TX", guid2);
            // The name is stored with "%20" left encoded, in the same form passed to
            // insertRowToDates below.
            cv2.put("NM", "Job-Complete%20Confirmed");
            cv2.put("TSTAMP", todaysDate);
            cv2.put("TYPE", "CC");
            cv2.put("ACTIVE", "true");
            cv2.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cv2.put("CREATION_DT", localTime);
            cv2.put("PARENT_ID_NB", loss.get_guid_tx());
            CustomSQLHelper.insertRowToDates(todaysDate, guid2,
                    "Job-Complete%20Confirmed", "CC", "true",
                    SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(), "1",
                    Utils.getKeyValue("LOSSID"), "", "", "", "", "");
        }
    }

    /**
     * Sets DIRTY to 1 in the given values after obtaining the database helper. Any failure is only
     * printed.
     */
    private void createPadInfoRecord(ContentValues cvPadInfoToInsert) {
        try {
            DBInitializer.getDbHelper();
            cvPadInfoToInsert.put("DIRTY", 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the assignment code on the loss currently held under "LOSSID", not on a loss passed
     * in.
     */
    private void updateLossAssignmentField(String typecd) {
        Utils.updateLossAssignmentField(Utils.getKeyValue("LOSSID"), typecd);
    }

    //set the mold icon
    private String setMoldIcon(ImageView imgMold, String stringLossGuid) {
        final String VALUE = "1";
        final String VALUE_TRUE = "TRUE";
        String checkMoldQry = "SELECT MOLD_PRESENT FROM LOSS WHERE GUID_TX=?";
        String[] selArgMolqry = {stringLossGuid};
        Cursor c = null;
        String moldPresnetValue = "";
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(checkMoldQry, selArgMolqry);
            // Only the first row is read. Errors are swallowed and the cursor is closed after the
            // try in every case.
            if (c.moveToNext()) {
                moldPresnetValue = StringUtil.toString(c.getString(0));
            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(c);
        //if mold present, show red mold icon
        imgMold.setImageDrawable(_parent.getResources().getDrawable((VALUE.equalsIgnoreCase(moldPresnetValue) || VALUE_TRUE.equalsIgnoreCase(moldPresnetValue)) ? R.drawable.custom_mold_red : R.drawable.custom_mold));
        return moldPresnetValue;
    }
    /**
     * The action items screen receives the guid under the lower-case extra key "lossid".
     */
    public void showActionItemsScreen(String stringLossGuid) {
        Intent intent1 = new Intent(_parent, ActionItemActivity2.class);
        intent1.putExtra("lossid", stringLossGuid);
        Utils.changeActivity(_parent, intent1);
    }

    /**
     * For each row from the query built by Utils.getActionStatusInsertQrySql, this inserts an
     * action item status row. Rows whose column 4 equals the current supervisor id are skipped. A
     * failure on any row ends the loop silently and keeps the rows already inserted.
     */
    private void createItemStatusRows(String selectedLossId) {
        GenericDAO.getLoss(selectedLossId, "1");
        String qry = Utils.getActionStatusInsertQrySql(_parent);
        Cursor c = null;
        try {
            DBHelper h = DBInitializer.getDbHelper();
            SQLiteDatabase db = h.getWritableDatabase();
            String ids[] = new String[]{selectedLossId};
            c = db.rawQuery(qry, ids);
            while (c.moveToNext()) {
                if (c.getString(4).equalsIgnoreCase(SupervisorInfo.supervisor_id)) {
                    //skip this
                    continue;
                }
                String statusCode = c.getString(2);
                // A status of "C", in either case, or an empty status becomes "V", and any other
                // value is kept. For example, "c" becomes "V" and "X" stays "X".
                statusCode = "C".equalsIgnoreCase(statusCode) || StringUtil.isEmpty(statusCode) ? "V" :
                        statusCode;
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // The stored timestamp is the Date.toString form of the current time, not the UTC
                // string used for the date rows.
                Date TSTAMP = new Date(currentTime);
                CustomSQLHelper.insertRowToActionItemStatus(StringUtil.getGuid(), statusCode, c.getString(0),
                        Utils.getKeyValue("LOSSID"), "LOSS", "1", SupervisorInfo.supervisor_id, TSTAMP.toString(), SupervisorInfo.supervisor_pri_acct_cd);
            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(c);
    }

    /**
     * Returns "" when there is no insurer, and otherwise "of " plus the name with "%26lt;" and
     * "%26gt;" turned into "<" and ">". For example, "A %26lt;B%26gt;" becomes "of A <B>".
     */
    private String getInsuranceCo(Loss loss) {
        final String LT = "%26lt;";
        final String LTE = "<";
        final String GT = "%26gt;";
        final String GTE = ">";
        return StringUtil.isEmpty(loss.get_lossInsuranceNm()) ? "" : "of "
                + loss.get_lossInsuranceNm().replaceAll(LT, LTE)
                .replaceAll(GT, GTE);
    }

    /**
     * Joins street, city and county with commas, splits again and keeps only the non-empty pieces.
     * For example, "12 Main St", "" and "Dade" give "12 Main St,Dade". Commas inside a part also
     * split it, and nothing left gives "Not Available".
     */
    private String getAddress(String street, String city, String county) {
        street = StringUtil.toString(street);
        city = StringUtil.toString(city);
        county = StringUtil.toString(county);
        String addr = street + "," + city + "," + county;
        String[] addrLines = null;
        try {
            addrLines = addr.split(",");
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        if (addrLines != null && addrLines.length > 0) {
            for (String line : addrLines) {
                if (!StringUtil.isEmpty(line)) {
                    sb.append(line + ",");
                }
            }
        }
        if (sb.length() == 0) {
            return "Not Available";
        }
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        if (sb.length() == 0) {
            return "Not Available";
        }
        return sb.toString();
    }

    /**
     * Returns the first STATUS stored for the loss in LOSS_EXP_STAT, after passing it through
     * StringUtil.toString. It returns "" when there is no row or the query fails.
     */
    private String getExportStatusMessage(String lossGuid) {
        String query = "SELECT STATUS FROM LOSS_EXP_STAT WHERE LOSS_GUID_TX=?";
        SQLiteDatabase db;
        Cursor c = null;
        String field = "";
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            String args[] = new String[]{lossGuid};
            c = db.rawQuery(query, args);
            if (c.moveToNext()) {
                field = c.getString(0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        GenericDAO.closeCursor(c);
        return StringUtil.toString(field);
    }

    private void setTextColor(int color, TextView... items) {
        for (TextView t : items) {
            t.setTextColor(color);
        }
    }

    /**
     * An empty claim number is shown as "(Unknown)".
     */
    private String getLossClaimNo(String aLossClaimNb) {
        if (!StringUtil.isEmpty(aLossClaimNb)) {
            return aLossClaimNb;
        } else {
            return "(Unknown)";
        }
    }

    /**
     * Only a status of exactly 1 counts as changed. Every other value hides the alert icon.
     */
    private boolean isStatusChanged(Loss loss) {
        int status = GenericDAO.getLossStatus(loss.get_guid_tx());
        if (status == 1) {
            return true;
        }
        return false;
    }

    /**
     * An image file is decoded, fitted to 70x70 and rotated by the angle that
     * Utils.getBitmapOrientation reads for the path. If decoding gives null, the noimagefound
     * drawable is used instead. A video gets a frame from Utils.getVideoImage with the same
     * fallback, without scaling or rotation.
     */
    private Bitmap getPicture(Loss loss) {
        String filePath = GenericDAO.getFirstPicturePath(loss);
        Bitmap bm = null;
        if (!Utils.isVideoFile(filePath)) {
            if (!StringUtil.isEmpty(filePath)) {
                bm = BitmapFactory.decodeFile(filePath);
            }
            if (bm == null) {
                bm = BitmapFactory.decodeResource(_parent.getResources(),
                        R.drawable.noimagefound);
            }
            bm = ScalingUtilities.createScaledBitmap(bm, 70, 70, ScalingUtilities.ScalingLogic.FIT);
            Matrix mat = new Matrix();
            float angle = Utils.getBitmapOrientation(filePath);
            mat.postRotate(angle);
            try {
                // If the rotation fails, the scaled bitmap without rotation is kept.
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mat, true);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            try {
                bm = Utils.getVideoImage(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bm == null) {
                bm = BitmapFactory.decodeResource(_parent.getResources(),
                        R.drawable.noimagefound);
            }
        }
        return bm;
    }


    /**
     * True only when the first row of the count query has a value above zero. The loop stops after
     * one row, and a failure or an empty result gives false.
     */
    private boolean hasActionItems(String selectedLossId) {
        boolean exists = false;
        DBHelper helper = DBInitializer.getDbHelper();
        String qry = "";
        Cursor c = null;
        try {
            GenericDAO.getLoss(selectedLossId, "1");
            qry = Utils.getActionItemCountQrySql(_parent);
            String[] args = new String[]{selectedLossId};
            c = helper.getWritableDatabase().rawQuery(qry, args);
            while (c.moveToNext()) {
                int count = c.getInt(0);
                exists = count > 0;
                break;
            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(c);
        return exists;
    }

    /**
     * The "isMold" extra carries the raw MOLD_PRESENT text, not a boolean.
     */
    private void switchToMoldActivity(String moldStatus) {
        Intent intent = new Intent(_parent, MoldJobActivity.class);
        intent.putExtra("isMold", moldStatus);
        Utils.changeActivity(_parent, intent);
    }

    private void setReportButtonVisibility(ImageView btn, String lossId) {
        int version = getLossVersion(lossId);
        btn.setImageDrawable(_parent.getResources().getDrawable((version >= 1) ? R.drawable.custom_report : R.drawable.custom_report_gray));
    }

    private int getLossVersion(String lossId) {
        return Utils.getLossVersion(lossId);
    }

    private void showXaPopup() {
        Utils.showToast(_parent, "Claim was delivered from XactAnalysis", Toast.LENGTH_LONG);
    }

    /**
     * Uses MyLoss.getLossIndex and the "LOSSID" key rather than the clicked row, so it acts on the
     * loss that a row button last selected. EDIT, DELETE, SYNC and MAP are separate tests, while
     * EXPORT and MAIL form one if-else chain.
     */
    private class ViewClickHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            MyLoss loss = (MyLoss) _parent.getSupportFragmentManager()
                    .findFragmentByTag("My Losses");
            int position = loss.getLossIndex();
            if (v instanceof LinearLayout) {
                // Every LinearLayout given this handler in getView has a tag set, so getTag is not
                // null for those views.
                String tag = ((LinearLayout) v).getTag().toString();
                if ("EDIT".equalsIgnoreCase(tag)) {
                    loss.editLoss(position);
                }
                if ("DELETE".equalsIgnoreCase(tag)) {
                    loss.showConfirmPrompt(position);
                }
                if ("SYNC".equalsIgnoreCase(tag)) {
                    loss.syncLoss(Utils.getKeyValue("LOSSID"));
                }
                if ("MAP".equalsIgnoreCase(tag)) {
                    loss.showMap(position);
                }
                if ("EXPORT".equalsIgnoreCase(tag)) {
                    loss.moveToMitigation(true);
                } else if ("MAIL".equalsIgnoreCase(tag)) {
                    // Email is sent only when InetConnectionUtils reports a connection. Otherwise
                    // a toast explains why nothing happened.
                    if (InetConnectionUtils
                            .isInetConnectionAvailable(_parent)) {
                        loss.sendEmail(Utils.getKeyValue("LOSSID"));
                    } else {
                        Utils.showToastMessage(_parent,
                                "Internet connection is not available.");
                    }

                }
                String viewReport = tag;
                // A substring test, so the "REPORT|<guid>" tag matches. The guid in the tag is not
                // read, and loadReport takes no argument.
                if (viewReport.contains("REPORT")) {
                    loss.loadReport();
                }

            } else if (v instanceof ImageView) {
                String tag = ((ImageView) v).getTag().toString();
                if ("PICTURE".equalsIgnoreCase(tag)) {
                    loss.showPictureScreen();
                } else if ("ALERT".equalsIgnoreCase(tag)) {
                    loss.syncLoss(Utils.getKeyValue("LOSSID"));
                }
            } else {
                // Covers any view that is neither a LinearLayout nor an ImageView and opens
                // mitigation with false.
                loss.moveToMitigation(false);
            }
        }
    }

}
