/*
 * Loads assets onto a truck whose guid and barcode come from the launching intent. An asset code
 * can be typed and confirmed with OK, or it can arrive from a camera scan result or through
 * submitAction, the listener callback registered with the shared Bluetooth stream processor. Typed
 * codes and codes passed to submitAction go through doOkClick, which skips codes already stored
 * under the parent guid, records a check-in for new ones and redraws the list. The list shows
 * barcodes stored under the parent guid, and Refresh asks a service handler to fetch the truck's
 * content details.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.event.AssetsServiceHandler;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.FlashlightManager;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Iterator;

public class AddAssetsToTruckActivity extends Activity implements View.OnClickListener, BTEventListener {
    private Button _btnOk, _btnBack, _btnRefresh;
    private EditText _etAssetCode;
    private AlertDialog _adlg;
    private ListView _lvAssets;
    private TextView _tvMsg;
    private CheckBox _cbUseCamera;
    /**
     * Guid of the truck container; it is the parent for each check-in and the key used to list
     * loaded assets.
     */
    private String _parentGuid;
    private String _refBarcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras holding "guid" and "barcode"; without extras
        // getExtras() returns null and this line throws.
        _parentGuid = getIntent().getExtras().getString("guid");
        _refBarcode = getIntent().getExtras().getString("barcode");
        setTitle(getString(R.string.asset_tracker_load_to_truck) + _refBarcode);
        setContentView(R.layout.addassetstotruck);
        initialize();
        _tvMsg.setText(getString(R.string.truck_display_name) + ":" + _refBarcode);
        resetList();
        // Bluetooth wiring happens only when a socket is cached. The processor is created and
        // started on its own thread only if none exists in CachedInfo, then this activity is set
        // as its listener.
        if (CachedInfo._socket != null) {
            if (CachedInfo._btProcessor == null) {
                CachedInfo._btProcessor = new BTStreamProcessor(this);
                new Thread(CachedInfo._btProcessor).start();
            }
            CachedInfo._btProcessor.setEventListener(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware Back key goes to the same screen as the Back button and is consumed; other
        // keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Utils.changeActivity(this, LoadToTruckActivity.class);
            return true;
        }
        return false;
    }

    private void initialize() {
        _etAssetCode = (EditText) findViewById(R.id.EditText01);
        _btnOk = (Button) findViewById(R.id.Button01);
        _btnBack = (Button) findViewById(R.id.Button03);
        _btnRefresh = (Button) findViewById(R.id.Button04);
        _lvAssets = (ListView) findViewById(R.id.ListView01);
        _btnOk.setOnClickListener(this);
        _btnRefresh.setOnClickListener(this);
        _btnBack.setOnClickListener(this);
        _tvMsg = (TextView) findViewById(R.id.TextView01);
        _cbUseCamera = (CheckBox) findViewById(R.id.CheckBox01);
        // Camera scanning cannot be toggled while a Bluetooth connection is flagged as connected.
        if (CachedInfo._connected)
            _cbUseCamera.setEnabled(false);
        else
            _cbUseCamera.setEnabled(true);

        _cbUseCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // The flag is static in CachedInfo, so the choice outlives this screen and is what
                // the touch listener below checks.
                CachedInfo._useCameraScanner = isChecked;
                if (isChecked) {
                    if (FlashlightManager.isFlashlightSupported())
                        FlashlightManager.enableFlashlight();
                } else {
                    FlashlightManager.disableFlashlight();
                }
            }
        });

        _etAssetCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // With camera scanning on, a press on the code field starts a barcode scan instead
                // of focusing for typing. Returning true consumes the touch, and clearing _adlg
                // lets onActivityResult accept the result.
                if (event.getAction() == MotionEvent.ACTION_DOWN && CachedInfo._useCameraScanner) {
                    new IntentIntegrator(AddAssetsToTruckActivity.this).initiateScan(); _adlg = null;
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // A scan result is used only while _adlg is null; a null or empty result, as from a
        // cancelled scan, is ignored.
        if (_adlg == null && result != null) {
            String contents = result.getContents();
            if (contents != null) {
                if (contents.length() > 0)
                    submitAction(contents);
            }
        }
    }

    private void handleEvent(Button obj) {
        if (obj == _btnBack) {
            Utils.changeActivity(this, LoadToTruckActivity.class);
        } else if (obj == _btnOk) {
            doOkClick();
        } else if (obj == _btnRefresh) {
            downloadAssets();
        }
    }

    /**
     * Checks whether the asset was already added to the truck.
     * If not, adds it to the truck with the current timestamp.
     */
    private void doOkClick() {
        if (StringUtil.isEmpty(_etAssetCode.getText().toString()))
            return;
        // A true result means the code is already stored under this parent guid, so no second
        // check-in is made.
        boolean isAlreadyAdded = AssetTrackingUtils.getAssetByParentGuid(_etAssetCode
                .getText().toString(), _parentGuid);
        if (!isAlreadyAdded) {
            checkAssetIntoTruck();
            resetList();
        } else {
            Utils.showToast(AddAssetsToTruckActivity.this,
                    "Asset has been already added to truck", Toast.LENGTH_LONG);
        }
        // The field is cleared in both branches so the next scan or entry starts empty.
        _etAssetCode.setText("");
    }

    @Override
    public void onClick(View view) {
        handleEvent((Button) view);
    }

    /**
     * Reads the asset code from the text field, so it must run before doOkClick clears it; each
     * call gets a fresh guid and the current UTC time.
     */
    private void checkAssetIntoTruck() {
        AssetTrackingUtils authils = new AssetTrackingUtils(this);
        String phdGuid = StringUtil.getGuid();
        String checkinTime = StringUtil.getUTCTime();
        authils.checkAssetIntoContainer(phdGuid, _parentGuid, "DEHU", _refBarcode, "1", "1",
                SupervisorInfo.supervisor_pri_acct_cd, StringUtil.forXML(SupervisorInfo.supervisor_franchise),
                SupervisorInfo.supervisor_id, "TRUCK", _etAssetCode.getText().toString(), "ONTRPT",
                checkinTime, "CNT", "TRUCK");
    }

    public void resetList() {
        ArrayList<AtContentHolderDetails> ls = GenericDAO.getAssetsByParentGuid(_parentGuid);
        // An empty or null result returns early and leaves any earlier adapter in place, so the
        // list is never emptied here.
        if (ls == null || ls.size() == 0)
            return;
        String[] arr = new String[ls.size()];
        AtContentHolderDetails bean = null;
        int i = 0;
        // i advances in the loop header together with the iterator, so three beans fill arr[0],
        // arr[1] and arr[2] in list order.
        for (Iterator<AtContentHolderDetails> itr = ls.iterator(); itr.hasNext(); i++) {
            bean = itr.next();
            arr[i] = bean.get_barcode();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter(this,
                android.R.layout.simple_expandable_list_item_1, arr);
        _lvAssets.setAdapter(adapter);
    }

    private void downloadAssets() {
        // Requests the truck's content details for this barcode and parent guid; this method does
        // not redraw the list.
        new AssetsServiceHandler(AddAssetsToTruckActivity.this, "AT_GETCONTENTDETAIL", _refBarcode, _parentGuid).processRequest();
    }

    @Override
    public void submitAction(String barcode) {
        _etAssetCode.setText(barcode);
        doOkClick();
    }

}
