/*
 * Runs a ZXing camera scanner inside a dialog and collects barcodes that match stored equipment.
 * The camera runs only between onStart and onStop, so it is released whenever the dialog stops.
 * Each decoded barcode is checked through GenericDAO; a match not already in the shared list is
 * appended to that list and the parent dialog is told, while an unknown barcode only shows a
 * toast.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.google.zxing.Result;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerDialog extends Dialog implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    DashInventoryDialog parentDialog;
    /**
     * The caller's list, changed in place, so the parent sees every addition.
     */
    ArrayList<String> scannedBarcodes;
    private Context context;

    /**
     * The context must be an Activity, since onCreate casts it.
     */
    public ScannerDialog(Context context, DashInventoryDialog parentDialog, ArrayList<String> scannedBarcodes) {
        super(context);
        this.parentDialog = parentDialog;
        this.scannedBarcodes = scannedBarcodes;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(context);   // Programmatically initialize the scanner view
        setContentView(mScannerView);

        Utils.convertDpeqvPix((Activity) context, 400);
        Utils.convertDpeqvPix((Activity) context, 400);
        mScannerView.setResultHandler(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mScannerView.startCamera();
    }

    @Override
    protected void onStop() {
        mScannerView.stopCamera();
        super.onStop();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Add a known, not yet scanned barcode and send the list to the parent dialog
        ArrayList<?> equipmentList = (ArrayList<?>) GenericDAO.getTpEquipmentListForScan("ALL", rawResult.getText());
        if (!equipmentList.isEmpty()) {
            // Duplicates are dropped, so rescanning the same barcode leaves the list and the
            // parent unchanged.
            if (!scannedBarcodes.contains(rawResult.getText())) {
                scannedBarcodes.add(rawResult.getText());
                parentDialog.notifyScannedListChanged(scannedBarcodes);
            }
        } else {
            Toast.makeText(context, "No records found for the scanned barcode", Toast.LENGTH_SHORT).show(); // Show message
        }
        mScannerView.resumeCameraPreview(this); // Resume camera preview to scan again
    }
}
