package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.fenrotix.mitigation.util.Utils;

/** Equipment by area (EquipmentAddActivity4): add air movers, stop them all. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServers.start();
    }

    static EquipmentAddActivity4 areaScreen(String area) {
        return Robolectric.buildActivity(EquipmentAddActivity4.class, new Intent().putExtra("AREAID", area)).setup().get();
    }

    /** Presses the add icon of the category row named type. */
    static void addTo(EquipmentAddActivity4 a, String type) {
        ListView lv = (ListView) a.findViewById(R.id.ListView01);
        Shadows.shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (type.equals(((TextView) row.findViewById(R.id.label)).getText().toString()))
                row.findViewById(R.id.imageView1).performClick();
        }
    }

    static int airMovers(String area) {
        return LossJobsTest.count("SELECT * FROM FLOOROBJECT f JOIN FLOOROBJECTPROPERTIES p ON p.PARENTID=f.UniqueId"
                + " WHERE f.ParentId=? AND f.Active='1' AND p.PropertyName='EquipmentType' AND p.PropertyValue='AIRMOVER'", area);
    }

    /** Opens the add dialog on the AirMover row, asks for n from startDate; returns the over-limit popup. */
    static android.app.AlertDialog addAirMovers(EquipmentAddActivity4 a, int n) {
        addTo(a, "AirMover");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.EditTextAmCount)).setText("" + n);
        d.findViewById(R.id.Button01).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void airMoversOverTheRecommendedMaximumNeedANote() throws Exception {
        ReadingsJobsTest.selectedLoss();
        String area = ReadingsJobsTest.newRoom("Kitchen");
        EquipmentAddActivity4 a = areaScreen(area);
        // a room without recorded damage has a maximum of 0 air movers
        assertEquals("0", Utils.getAirMax(area));
        android.app.AlertDialog note = addAirMovers(a, 2);
        assertNotNull(note);
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, airMovers(area));
        note = addAirMovers(a, 2);
        ((EditText) Shadows.shadowOf(note).getView()).setText("Extra drying for the subfloor");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, airMovers(area));
        assertEquals(2, LossJobsTest.count("SELECT * FROM FLOOROBJECTPROPERTIES WHERE PropertyName='StartedAt' AND PropertyValue<>''"));
    }
}
