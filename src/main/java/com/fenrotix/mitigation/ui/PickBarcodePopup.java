/*
 * Presents equipment barcodes as a single-choice list and acts on the one picked when Ok is
 * pressed. The constructor only stores its inputs; onCreate sets the layout, then builds one
 * unselected ListSelector per equipment in list order, so a position in data and in the equipment
 * list name the same item. With qrEqp set, Ok adds the pick to the scanned container and updates
 * the area's counts and totals; otherwise it saves or pulls the equipment for the dry area and
 * checks it in, depending on statusCode. Any other button closes the dialog.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.EquipmentMaster;
import com.fenrotix.mitigation.beans.ListSelector;
import com.fenrotix.mitigation.beans.QSEquipmentModel;
import com.fenrotix.mitigation.beans.ScannedEquipmentContainer;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class PickBarcodePopup extends Dialog {
    /**
     * One selector per equipment, index-aligned with _master.
     */
    private ListSelector[] data;
    private ArrayList<EquipmentMaster> _master;
    private EquipmentMaster _selEquipment;
    private CheckedListAdapter2 chkAdapter;
    private ListView _lvBarcodeList;
    private Button _btnSave;
    private Button _btnCancel;
    private Activity activity;
    private  DryArea dryArea;
    private ScannedEquipmentArea scanArea;
    private ScannedEquipmentContainer scContainer;
    private boolean qrEqp=false;
    /**
     * "ONSITE" makes save() store the equipment in the dry area; any other value pulls it.
     */
    String statusCode="";

    public PickBarcodePopup(Activity act, ScannedEquipmentArea scanArea,ScannedEquipmentContainer sc,
                            ArrayList<EquipmentMaster> eqList,DryArea dryArea,boolean qrEqp,String statusCode) {
        super(act);
        activity=act;
        this.scanArea = scanArea;
        this.scContainer = sc;
        _master = eqList;
        this.dryArea=dryArea;
        this.qrEqp=qrEqp;
        this.statusCode=statusCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_pickbarcode);
        setTitle("Select an equipment");
        // initialize() must follow setContentView, because its view lookups read the inflated
        // layout.
        initialize();
        attachListener();
    }

    private void initialize(){
        saveControl();
        dismissControl();
        barcodeListControl();

        data = getListAdapterValue();
        chkAdapter = new CheckedListAdapter2(activity,data);
        barcodeListControl().setOnItemClickListener(ListView_OnClick);
        barcodeListControl().setAdapter(chkAdapter);
    }

    /**
     * Looks the view up once and caches it; the two button getters follow the same pattern.
     */
    private ListView barcodeListControl(){
        if(_lvBarcodeList == null){
            _lvBarcodeList =(ListView) findViewById(R.id.lvBarcode);
        }
        return _lvBarcodeList;
    }

    private Button dismissControl(){
        if(_btnCancel == null){
            _btnCancel = (Button)findViewById(R.id.btnCancel);
        }
        return _btnCancel;
    }

    private Button saveControl(){
        if(_btnSave == null){
            _btnSave = (Button)findViewById(R.id.btnSave);
        }
        // The label is set to "Ok" on every call, so the layout's own text for this button is
        // replaced.
        _btnSave.setText("Ok");
        return _btnSave;
    }

    /**
     * Returns null when the equipment list is null; each selector shows the barcode with _franId
     * and starts unselected.
     */
    private ListSelector[] getListAdapterValue(){
        ListSelector[] arrST = null;

        if(equipList() != null){
            arrST = new ListSelector[equipList().size()] ;
            int i = 0;
            for(EquipmentMaster st : equipList()){
                arrST[i] = new ListSelector(st.barCode(),st._franId,false);
                i = i + 1;
            }
        }
        return arrST;
    }

    private ArrayList<EquipmentMaster> equipList(){
        return _master;
    }

    /**
     * Clears every selection and then marks only the tapped row, so at most one item is selected
     * at a time.
     */
    protected void showLevelDetails(int selIndex) {
        if (data != null && data.length > 0) {
            for (ListSelector listSelector : data) {
                listSelector.setItemSelected(false);
            }
            chkAdapter.notifyDataSetChanged();
            data[selIndex].setItemSelected(true);
            chkAdapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener  ListView_OnClick =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showLevelDetails(position);
        }
    };

    private View.OnClickListener  Button_OnClick=new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With qrEqp set, Ok adds the selected equipment to the container.
            if (v == saveControl()) {
               if(!qrEqp) {
                   save();
               } else {
                   showQsEqp();
               }

            }else{
                dialogDispose();
            }
        }
    };

    private void attachListener(){
        saveControl().setOnClickListener(Button_OnClick);
        dismissControl().setOnClickListener(Button_OnClick);
    }

    /**
     * cancel() also runs any cancel listener set on the dialog.
     */
    private void dialogDispose(){
        dismiss();
        cancel();
    }

    protected void showQsEqp() {
        boolean isSelected = false;
        int selIndex = 0;
        // Walks data with a running index, so a selected row maps to the equipment at the same
        // position in the list.
        for (ListSelector listSelector : data) {
            if (listSelector.isItemSel()) {
                _selEquipment = equipList().get(selIndex);
                String type = GenericDAO.getMitigationType(_selEquipment.barCode());

                // The container's list is created on first use so the first pick has somewhere to
                // go.
                if (scContainer.alEqpMaster == null) {
                    scContainer.alEqpMaster = new ArrayList<>();
                }

                // A barcode already in the list is replaced in place and the counts are left
                // alone, so picking the same unit twice does not count it twice.
                if(scContainer.isEqpmAddedToList(_selEquipment.barCode())) {
                    int size = scContainer.alEqpMaster.size();
                    for(int i=0; i< size; i++){
                        if(scContainer.alEqpMaster.get(i).barCode().equalsIgnoreCase(_selEquipment.barCode())){
                            scContainer.alEqpMaster.set(i, _selEquipment);
                            break;
                        }
                    }
                }else{
                    scContainer.alEqpMaster.add(_selEquipment);
                    // A new air mover adds one to the air mover count; a dehumidifier or desiccant
                    // adds one to the dehu count and, when its model is found, adds the model's
                    // AHAM and SCFM to the totals, e.g. models rated 70 and 110 give a total AHAM
                    // of 180.
                    if("AIRMOVER".equalsIgnoreCase(type)){
                        scanArea.setAmCount(scanArea.getAmCount()+1);
                    }else if("DEHUMIDIFIER".equalsIgnoreCase(type)){
                        scanArea.setDehuCount(scanArea.getDehuCount()+1);
                        QSEquipmentModel model=GenericDAO.getQsModelInfo(_selEquipment.getManuId(),_selEquipment.getModelNum());
                        if(model!=null) {
                            double aham=model.getAham();
                            double cfm=model.getScfm();
                            scanArea.setTotalAham(scanArea.getTotalAham() + aham);
                            scanArea.setTotalCfm(scanArea.getTotalCfm() + cfm);
                        }
                    }else if("DESICCANT".equalsIgnoreCase(type)){
                        scanArea.setDehuCount(scanArea.getDehuCount()+1);
                        QSEquipmentModel model=GenericDAO.getQsModelInfo(_selEquipment.getManuId(),_selEquipment.getModelNum());
                        if(model!=null) {
                            double aham=model.getAham();
                            double cfm=model.getScfm();
                            scanArea.setTotalAham(scanArea.getTotalAham() + aham);
                            scanArea.setTotalCfm(scanArea.getTotalCfm() + cfm);
                        }
                    }
                }

                 // The rows and both recommendations are rebuilt from the full list after the
                 // pick, then the dialog closes.
                 scanArea.addRowData(scContainer.alEqpMaster);
                 scanArea.showAmRecommendation();
                 scanArea.showDehuRecommendaion();
                 dialogDispose();
                 isSelected = true;
            }
            selIndex++;
        }

        if (!isSelected) {
            Utils.showToastMessage(activity, "Select an equipment ");
        }
    }

    protected void save() {

        boolean isSelected = false;
        int selIndex = 0;

        for (ListSelector listSelector : data) {
            if (listSelector.isItemSel()) {
                _selEquipment = equipList().get(selIndex);
                // ONSITE stores the equipment in the dry area when one is given and checks it in
                // as ONSITE; any other status pulls it from the dry area and checks it in as
                // ONSITEPO. The check-in runs even without a dry area.
                if(statusCode.equalsIgnoreCase("ONSITE")){
                    if(dryArea!=null) {
                        scContainer.saveEquipments(dryArea, _selEquipment);

                    }
                    scContainer.checkInAssets(_selEquipment,"ONSITE");

                }else{
                    if(dryArea!=null) {
                        scContainer.pullEquipment(_selEquipment.barCode(), dryArea);
                    }
                    scContainer.checkInAssets(_selEquipment,"ONSITEPO");
                }
                dialogDispose();
                isSelected = true;
            }
            selIndex++;
        }

        if (!isSelected) {
            Utils.showToastMessage(activity, "Select an equipment to save!");
        }
    }
}
