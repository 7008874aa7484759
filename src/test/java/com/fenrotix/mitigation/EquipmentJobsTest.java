package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void airMoversAreAddedToTheAreaWithTheirStartDate() throws Exception {
        ReadingsJobsTest.selectedLoss();
        String area = ReadingsJobsTest.newRoom("Kitchen");
        EquipmentAddActivity4 a = areaScreen(area);
        addTo(a, "AirMover");
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        ((EditText) d.findViewById(R.id.EditTextAmCount)).setText("2");
        String start = ((EditText) d.findViewById(R.id.EditTextStDate)).getText().toString();
        d.findViewById(R.id.Button01).performClick();
        System.out.println("DBG fo=" + LossJobsTest.count("SELECT * FROM FLOOROBJECT") + " dlg=" + ShadowDialog.getLatestDialog() + " max=" + LossJobsTest.one("SELECT AREA_ACT_AIR_MOV_NB FROM DRY_AREA WHERE GUID_TX=?", area) + " start=" + start);
        assertEquals(2, airMovers(area));
        assertEquals(2, LossJobsTest.count("SELECT * FROM FLOOROBJECTPROPERTIES WHERE PropertyName='StartedAt' AND PropertyValue=?", start));
    }
}
