package com.fenrotix.mitigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorksheetItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Pricing, line items, work authorizations and smart forms, on a loss held on the device. */
@RunWith(RobolectricTestRunner.class)
public class PricingJobsTest {
    static final String LOSS = "loss-p1", LEVEL = "lvl-p1", AREA = "area-p1";
    SQLiteDatabase db;

    /** Start-up (seeds the line-item categories), then one loss (of Lee Park) of FR100/PA100 with one area of 120 sf, 44 lf. */
    @Before
    public void lossWithArea() throws Exception {
        StartUpTest.launch();
        db = DBInitializer.getDbHelper().getWritableDatabase();
        db.execSQL("INSERT INTO LOSS(GUID_TX,LOSS_NM,CONTACT_NM,FRANID,PRI_ACCT_CD,ACTIVE,DEVICE_STATUS) VALUES(?,?,?,?,?,?,?)",
                new Object[] {LOSS, "Basement", "Lee Park", "FR100", "PA100", "1", "1"});
        db.execSQL("INSERT INTO DRY_LEVEL(GUID_TX,LEVEL_NM,PARENT_ID_TX,ACTIVE) VALUES(?,?,?,?)", new Object[] {LEVEL, "Main", LOSS, "1"});
        db.execSQL("INSERT INTO DRY_AREA(GUID_TX,AREA_NM,PARENT_ID_TX,CAT_ID_NB,CLS_ID_NB,AREA_SQ_FEET_DC,AREA_LN_FEET_DC,AREA_UNIT_PRICE_DC,ACTIVE)"
                + " VALUES(?,?,?,?,?,?,?,?,?)", new Object[] {AREA, "Den", LEVEL, "2", "3", "120", "44", "1.00", "1"});
        db.execSQL("INSERT INTO FLOOROBJECT(UniqueId,Name,FloorId,Active) VALUES(?,?,?,?)", new Object[] {AREA, "Den", LEVEL, "1"});
        Utils.setKeyValue("LOSSID", LOSS);
        CachedInfo._lossId = LOSS;
        SupervisorInfo.supervisor_id = "u-dana"; // set by the login
    }

    String one(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    // ------------------------------------------------------------------ line items

    @Test
    public void lineItemSearchFindsSeededItemsByWordPrefix() {
        ArrayList<WorksheetItems> found = GenericDAO.getSearchItems("dehu");
        assertNotNull(found);
        assertEquals(1, found.size());
        assertEquals("WTR", found.get(0).get_catCd());
        assertEquals("DEHU", found.get(0).get_itemCd());
        // the category's description is searchable too: "Water ..." finds every WTR item
        assertEquals(4, GenericDAO.getSearchItems("wat").size());
        assertNull(GenericDAO.getSearchItems("zzz"));
    }

    @Test
    public void quantityExpressionUsesTheAreaDimensions() {
        assertEquals("284.00", Utils.getQuantity(AREA, "2F+P", "0"));
        assertEquals("66.00", Utils.getQuantity(AREA, "1.5PF", "0"));
        assertEquals("7", Utils.getQuantity(AREA, "", "7"));
        // a broken expression keeps the typed quantity
        assertEquals("7", Utils.getQuantity(AREA, "2F+", "7"));
    }

    // ------------------------------------------------------------------ custom pricing

    @Test
    public void savedPricingItemIsStoredUnderTheLossWithItsNoteDecoded() {
        GenericDAO.savePrItems(null, AREA, "tmpl-1", "AREA", "2.50", "10", "wet %3Cpad%3E %26 carpet", "Haul debris", "");
        Cursor c = db.rawQuery("SELECT PROJECT_ID,PARENT_ID_TX,PRICING_TEMP_ID,VENDOR_CODE,ITEM_DESC,ITEM_NOTE,RATE_VALUE,QTY_VALUE,DIRTY"
                + " FROM PRICING_SAVED_ITEMS", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(LOSS, c.getString(0));
        assertEquals(AREA, c.getString(1));
        assertEquals("tmpl-1", c.getString(2));
        assertEquals("SYSTEMCODE", c.getString(3));
        assertEquals("Haul debris", c.getString(4));
        assertEquals("wet <pad> & carpet", c.getString(5));
        assertEquals("2.50", c.getString(6));
        assertEquals("10", c.getString(7));
        assertEquals(1, c.getInt(8));
        c.close();
    }

    // ------------------------------------------------------------------ default price list

    @Test
    public void savingTheDefaultPriceListRepricesTheLossAreas() throws Exception {
        // the columns a price-list download adds to the table, then one list of FR100/PA100
        for (String col : new String[] {"FRAN_PRL_ID_NB", "PRL_NM", "PRL_DESC"}) GenericDAO.alterTable("FRANCHISE_PRICELISTS", col);
        db.execSQL("INSERT INTO FRANCHISE_PRICELISTS(FRAN_PRL_ID_NB,FRANID,PRI_ACCT_CD,PRL_NM,PRL_DESC) VALUES(?,?,?,?,?)",
                new Object[] {"prl-9", "FR100", "PA100", "Std", "2024"});
        db.execSQL("INSERT INTO DRY_PRICELIST(PRL_PRICE_DC,PARENT_ID_NB,CAT_ID_NB,CLS_ID_NB) VALUES(?,?,?,?)", new Object[] {"2.75", "prl-9", "2", "3"});

        Activity tabs = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<PricingActivity> ctl = Robolectric.buildActivity(PricingActivity.class);
        Shadows.shadowOf(ctl.get()).setParent(tabs); // a tab child of PricingTabActivity
        PricingActivity a = ctl.setup().get();
        a.onClick(a.findViewById(R.id.ButtonSave));

        assertEquals("prl-9", one("SELECT FRAN_PRL_ID_NB FROM DEFAULT_PRICELIST WHERE PARENT_ID_TX=?", LOSS));
        assertEquals("2.75", one("SELECT AREA_UNIT_PRICE_DC FROM DRY_AREA WHERE GUID_TX=?", AREA));
    }

    // ------------------------------------------------------------------ work authorizations

    void signature(String relGuid) {
        db.execSQL("INSERT INTO WORK_AUTH_SIG(GUID_TX,WORK_TYPE_REL_GUID,FRANID,PRI_ACCT_CD,LOSS_GUID,ACTIVE) VALUES(?,?,?,?,?,?)",
                new Object[] {"sig-" + relGuid, relGuid, "FR100", "PA100", LOSS, "1"});
    }

    @Test
    public void workAuthorizationIsSavedWithOneSignatureAndCompletedWithAll() {
        db.execSQL("INSERT INTO WORK_AUTH_TYPE(GUID_TX,WORK_NM,FRANID,PRI_ACCT_CD,ACTIVE) VALUES(?,?,?,?,?)",
                new Object[] {"wa-9", "Work Authorization", "FR100", "PA100", "1"});
        db.execSQL("INSERT INTO WORKTYPE_SIGNTYPE_RELATIONSHIP(GUID_TX,WORK_TYPE_GUID,SIGN_TYPE_GUID,ACTIVE) VALUES('ws-a','wa-9','CUSTOMER','1')");
        db.execSQL("INSERT INTO WORKTYPE_SIGNTYPE_RELATIONSHIP(GUID_TX,WORK_TYPE_GUID,SIGN_TYPE_GUID,ACTIVE) VALUES('ws-b','wa-9','TECH','1')");
        assertFalse(GenericDAO.isWorkAuthorizationSaved("wa-9"));
        assertFalse(GenericDAO.isWorkAuthorizationCompleted("wa-9"));

        signature("ws-a");
        assertTrue(GenericDAO.isWorkAuthorizationSaved("wa-9"));
        assertFalse(GenericDAO.isWorkAuthorizationCompleted("wa-9"));

        signature("ws-b");
        assertTrue(GenericDAO.isWorkAuthorizationCompleted("wa-9"));
        // a withdrawn signature no longer counts
        db.execSQL("UPDATE WORK_AUTH_SIG SET ACTIVE='0' WHERE WORK_TYPE_REL_GUID='ws-b'");
        assertFalse(GenericDAO.isWorkAuthorizationCompleted("wa-9"));
        // and a work type with no signature types is never "completed" by signatures
        assertFalse(GenericDAO.isWorkAuthorizationCompleted("wa-none"));
    }

    // ------------------------------------------------------------------ quotes, forms

    @Test
    public void quoteListShowsEachTemplateWithItsNewQuote() {
        // columns the pricing download adds, then one template of FR100/PA100 mapped to its quote form
        for (String col : new String[] {"ID", "ACTIVE"}) GenericDAO.alterTable("PRICING_REFERENCE", col);
        db.execSQL("INSERT INTO PRICING_REFERENCE(ID,PRI_REF_NM,FRANID,PRI_ACCT_CD,ACTIVE) VALUES('tmpl-q','Water quote','FR100','PA100','1')");
        db.execSQL("INSERT INTO WORK_AUTH_TYPE(GUID_TX,WORK_NM,FRANID,PRI_ACCT_CD,ACTIVE) VALUES('wa-q','Quote form','FR100','PA100','1')");
        db.execSQL("INSERT INTO FORM_MAPPING(FORMID,PARENTID,ACTIVE) VALUES('wa-q','tmpl-q','1')");
        GenericDAO.savePrItems(null, AREA, "tmpl-q", "AREA", "2.50", "10", "", "Haul debris", "");

        CustomPricingActivity a = Robolectric.buildActivity(CustomPricingActivity.class).setup().get();
        assertEquals(2, a.nodes.size());
        assertEquals("Water quote", a.nodes.get(0).getCaption());
        assertEquals("Quote#1(New)", a.nodes.get(1).getCaption());
        assertEquals("tmpl-q~1", a.nodes.get(1).getId());
    }

    @Test
    public void simpleEstimatePricesTheAffectedArea() {
        // the floor plan writes the affected part of the area; that is what gets priced
        db.execSQL("UPDATE DRY_AREA SET AREA_AFFECTED_SQ_FEET=90,AREA_AFFECTED_SQ_FEET_TX='90',AREA_UNIT_PRICE_DC='2.50' WHERE GUID_TX=?", new Object[] {AREA});
        Activity tabs = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<SimplePricingEstimate> ctl = Robolectric.buildActivity(SimplePricingEstimate.class);
        Shadows.shadowOf(ctl.get()).setParent(tabs); // the "Estimate" tab of PricingTabActivity
        SimplePricingEstimate a = ctl.setup().get();
        String html = Shadows.shadowOf((android.webkit.WebView) a.findViewById(R.id.webViewSimpleEstimate))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Den( Main )[Cls 3 Cat 2 Sqft 90 /sq.ft $2.5]</span></td><td  style=\"text-align:right;\"><span >$225.0<"));
        assertTrue(html, html.contains("Grand Total"));
    }

    @Test
    public void worksheetAddsAManualLineItemToTheAreaButNeedsACategory() {
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        WorksheetActivity ws = new WorksheetActivity(); // the "LineItems" tab
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ws).commitNow();
        ShadowLooper.idleMainLooper();
        assertEquals(AREA, ws._areaGuid); // the loss's first area is the current one

        ws.getView().findViewById(R.id.buttonAddNew1).performClick();
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.editText2)).setText("TRIM");
        ((EditText) dlg.findViewById(R.id.editTextQty2)).setText("12");
        dlg.findViewById(R.id.buttonApply).performClick(); // no category yet
        assertEquals("Category is required", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dlg.isShowing());
        assertNull(one("SELECT ITEM_CD FROM LINE_ITEM WHERE PARENT_ID_NB=? AND ITEM_CD='TRIM'", AREA));

        ((EditText) dlg.findViewById(R.id.editText1)).setText("FNC");
        dlg.findViewById(R.id.buttonApply).performClick();
        assertFalse(dlg.isShowing());
        assertEquals("FNC|12|1", one("SELECT CAT_CD||'|'||ATT_QTY||'|'||ACTIVE FROM LINE_ITEM WHERE PARENT_ID_NB=? AND ITEM_CD='TRIM'", AREA));
    }

    @Test
    public void formsScreenSavesTheInsuranceCompanyButNotThePlaceholder() {
        db.execSQL("INSERT INTO INSURANCE_COMP_HDR(INSURANCE_COMP,ACTIVE) VALUES('Acme Mutual','1')");
        FormSelectActivity a = Robolectric.buildActivity(FormSelectActivity.class).setup().get();
        android.widget.Spinner sp = a.findViewById(R.id.SpinnerIns);
        a.findViewById(R.id.button12).performClick(); // still on "Select"
        assertNull(one("SELECT INSURANCE_NM FROM LOSS WHERE GUID_TX=?", LOSS));
        sp.setSelection(1);
        a.findViewById(R.id.button12).performClick();
        assertEquals("Acme Mutual", one("SELECT INSURANCE_NM FROM LOSS WHERE GUID_TX=?", LOSS));
    }

    // ------------------------------------------------------------------ smart forms

    static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void smartFormRecordIsCapturedForTheLoss() {
        // columns the smart-form download adds to DYNAMIC_FIELDS
        for (String col : new String[] {"VALIDATONSTRING", "ROW", "COL"}) GenericDAO.alterTable("DYNAMIC_FIELDS", col);
        db.execSQL("INSERT INTO DYNAMIC_FORMS(ID,FORMTYPE,FORMNAME,FRANID,PRIACCTCD,ACTIVE,ISEDITABLE) VALUES('df-9','SMARTFORM','Inspection','FR100','PA100','1','1')");
        db.execSQL("INSERT INTO DYNAMIC_FIELDS(ID,FORMID,CAPTION,FIELDTYPE,ISREQUIRED,ACTIVE,VISIBILITY) VALUES('fld-9','df-9','Reading','TEXT','0','1',1)");
        db.execSQL("INSERT INTO DYNAMIC_TEXTFIELD(ID,PARENTID,MAXLENGTH,TEXTTYPE,MULTILINE) VALUES('tf-9','fld-9','20','TEXT','0')");

        // a form with no records goes straight to the add screen
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SmartFormDataCaptureActivity.class).putExtra("FormId", "df-9");
        SmartFormDataCaptureActivity list = Robolectric.buildActivity(SmartFormDataCaptureActivity.class, pick).setup().get();
        Intent add = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(SmartFormFieldsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Add", add.getStringExtra("Mode"));

        SmartFormFieldsActivity form = Robolectric.buildActivity(SmartFormFieldsActivity.class, add).setup().get();
        firstEditText(form.findViewById(R.id.tableLayout1)).setText("17.5");
        form.onClick(form.findViewById(R.id.buttonSave));
        ShadowLooper.idleMainLooper();

        String rec = one("SELECT ID FROM DYNAMIC_RECORD WHERE FORMID='df-9' AND PROJECTID=? AND PARENTID=? AND ACTIVE='1'", LOSS, LOSS);
        assertNotNull(rec);
        assertEquals("17.5", one("SELECT FIELDVALUE FROM DYNAMIC_FIELDRECORD WHERE RECORDID=? AND FIELDID='fld-9'", rec));
    }
}
