/*
 * Builds a tabbed screen for the current loss, whose id comes from Utils.getKeyValue("LOSSID").
 * onCreate first creates default outside logs when none exist and normalizes picture-tag
 * categories in the database. It then reads the workflow item list and maps each item's step name
 * to a WorkFlowSteps constant. createWorkFlow appends a coloured tab and a matching fragment for
 * the steps that have a screen, and records the step's index in CachedInfo; setAllTabIndex then
 * records the index again. Tabs and fragments are appended in lockstep, so a tab's position is the
 * index of its fragment, and selecting a tab swaps that fragment into the shared container.
 */
package com.fenrotix.mitigation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrotix.mitigation.beans.DryOutsideLog;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class TestTagScreen extends AppCompatActivity {

    TabLayout tabLayout;
    FrameLayout frameLayout;
    /**
     * Holds every tab in the order it is added to tabLayout. It is created in the constructor, so
     * it already exists when createWorkFlow appends to it.
     */
    ArrayList<TabLayout.Tab> alTabs;
    int COLORGREEN = Color.GREEN;
    /**
     * Holds the value IconUtils.getOrangeColor returns, not Color.RED. Every "not done" state
     * below uses this value.
     */
    int COLORRED = IconUtils.getOrangeColor();
    int COLORYELLOW = Color.YELLOW;
    /**
     * These hold the manager and the transaction that show the first fragment in onCreate. Tab
     * switches open their own transactions instead.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private Button btnDates, btnDryingEnv;
    ArrayList<WorkGroupItems> alWorkGpItems;
    private ArrayList<String> tabDisplayName;
    /**
     * Created only in onCreate, and only when workflow items load. Entry i is the fragment shown
     * for tab position i.
     */
    private ArrayList<Fragment> fragmentArrayList;
    /**
     * Outside logs read in onCreate. A null or empty result triggers creation of the default logs.
     */
    private ArrayList<DryOutsideLog> _alOutsideLog;
    Fragment fragment = null;
    Loss loss;


    public TestTagScreen() {
        alTabs = new ArrayList<>();

    }

    /**
     * A workflow item's step name must match one of these constants exactly, including case,
     * because onCreate converts it with valueOf.
     */
    public enum WorkFlowSteps {
        ASSET, WORKAUTHORIZATION, NOTES, ESTIMATE, AIRMOVER, MOISTUREMAP, CLASSNCATEGORY, SMARTITEMS, OUTSIDE, FLOORPLANNER, EQUIPMENT, EXPORTLOSS, READINGS, TIMECARD, LINEITEMS,
        PICTURE, DRYCHAMBER, CONTENTMANAGEMENT, PRICING, CUSTOMPRICING, TRACKINGITEMS, DATES, REPORT, ACTIONITEM, DRYINGENV, WATERDAMAGE, SPECIALWORKFLOW
    }

    /**
     * Creates the default "Outside" log for the given loss through Utils.saveOsLog, passing O as
     * the code argument.
     */
    private void saveOsLog(String lossId) {
        Utils.saveOsLog(lossId, "Outside", "O");
    }

    /**
     * Creates the default "Unaffected" log for the given loss, passing U as the code argument.
     */
    private void saveUnaffectedLog(String lossId) {
        Utils.saveOsLog(lossId, "Unaffected", "U");
    }

    /**
     * Normalizes CATEGORY in ProjectPictureTags and PictureGuidelineDefaults in four steps, then
     * fixes a device type value in ProjectQueries. Rows in ProjectPictureTags are limited to the
     * current loss, while PictureGuidelineDefaults is updated across all rows. Every statement
     * sits in its own try, so one failing statement still lets the rest run. Running the method
     * again leaves already-normalized rows unchanged.
     */
    private void updateProjectPictureTags() {
        DBInitializer.getDbHelper();
        DBHelper dh= DBInitializer.getDbHelper();
        // Step 1 gives a row whose category is null or empty the value of its TYPE column.
        try {
            dh.tryExecuteWithArgs("UPDATE ProjectPictureTags SET CATEGORY=TYPE WHERE  (category is null or length(category)=0)  AND PROJECTID=?", Utils.getKeyValue("LOSSID"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            dh.tryExecuteWithArgs("UPDATE PictureGuidelineDefaults SET CATEGORY=TYPE WHERE  (category is null or length(category)=0) ");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        dh= DBInitializer.getDbHelper();
        // Step 2 rewrites a category that equals its type when case is ignored, using the type's
        // spelling. For example, category "Eqp" with type "EQP" becomes "EQP".
        try {
            dh.tryExecuteWithArgs("UPDATE ProjectPictureTags SET CATEGORY=TYPE WHERE  UPPER(CATEGORY)=upper(type)  AND PROJECTID=?", Utils.getKeyValue("LOSSID"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            dh.tryExecuteWithArgs("UPDATE PictureGuidelineDefaults SET CATEGORY=TYPE WHERE  UPPER(CATEGORY)=upper(type) ");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        dh= DBInitializer.getDbHelper();
        // Step 3 turns EQP tags into "Equipment" when the category is blank or EQP in any case. A
        // row with type "eqp" and a blank category became "eqp" in step 1, and now matches
        // upper(category)='EQP' and ends as "Equipment". Categories that hold any other value are
        // left alone.
        try {
            dh.tryExecuteWithArgs("UPDATE ProjectPictureTags SET CATEGORY='Equipment' WHERE  UPPER(type)='EQP'  AND (category is null or length(category)=0 or upper(category)='EQP') AND    PROJECTID=?", Utils.getKeyValue("LOSSID"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            dh.tryExecuteWithArgs("UPDATE PictureGuidelineDefaults SET CATEGORY='Equipment' WHERE  UPPER(type)='EQP' AND (category is null or length(category)=0 or upper(category)='EQP')");
        } catch (Throwable e) {
            e.printStackTrace();
        }


        dh= DBInitializer.getDbHelper();
        try {
            // Step 4 applies the same pattern to MMPOINT tags, giving "Moisture Point".
            dh.tryExecuteWithArgs("UPDATE ProjectPictureTags SET CATEGORY='Moisture Point' WHERE  UPPER(type)='MMPOINT' AND (category is null or length(category)=0 or upper(category)='MMPOINT') AND    PROJECTID=?", Utils.getKeyValue("LOSSID"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            dh.tryExecuteWithArgs("UPDATE PictureGuidelineDefaults SET CATEGORY='Moisture Point' WHERE  UPPER(type)='MMPOINT' AND (category is null or length(category)=0 or upper(category)='MMPOINT')");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // Changes DEVICETYPE "ANDROID TABLET", in any case, to "ANDROID" across all
            // ProjectQueries rows. Unlike the statements above, a failure here is dropped without
            // being printed.
            dh.tryExecuteWithArgs("UPDATE ProjectQueries SET DEVICETYPE='ANDROID' WHERE UPPER(DEVICETYPE)='ANDROID TABLET'");
        } catch (Throwable e) {
            // ignored
        }
    }

    /**
     * Adds the tab and fragment for one workflow step and stores index in the CachedInfo field for
     * that step. Every case that adds a tab also adds exactly one fragment, which keeps tab
     * positions aligned with fragmentArrayList. ASSET, ESTIMATE, CONTENTMANAGEMENT, CLASSNCATEGORY
     * and TRACKINGITEMS only store the index. AIRMOVER, TIMECARD and PRICING match no case and
     * change nothing.
     */
    private void createWorkFlow(WorkFlowSteps step, WorkGroupItems item, int index) {
        switch (step) {
            case DATES:
                // The date colour code goes to MyView as it is, not mapped onto one of the three
                // colour fields.
                int colorDates = Utils.getDateColorCode();
                MyView myviewDates = new MyView(this, R.drawable.qmenudates, R.drawable.qmenudates, item.get_dispNm(), colorDates);
                myviewDates.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                // The tab is created, appended to alTabs, and then added to tabLayout, which keeps
                // alTabs in tab order. The same sequence repeats in every case that adds a tab.
                TabLayout.Tab dates = tabLayout.newTab();
                alTabs.add(dates);
                dates.setCustomView(myviewDates);
                tabLayout.addTab(dates);
                fragmentArrayList.add(new DatesActivity());
                CachedInfo._datesTabActivity = index;
                break;


            case ASSET:
                // Records the index only. No tab or fragment is added, so this step takes no tab
                // position.
                CachedInfo._assetTabActivity = index;
                break;

            case NOTES:
                MyView myviewNotes = null;
                // Notes show green only when doesNotesExists returns 1. Any other value, including
                // 0, shows COLORRED.
                if (IconUtils.doesNotesExists() == 1)
                    myviewNotes = new MyView(this, R.drawable.qmenunotes, R.drawable.qmenunotes, item.get_dispNm(), COLORGREEN);
                else
                    myviewNotes = new MyView(this, R.drawable.qmenunotes, R.drawable.qmenunotes, item.get_dispNm(), COLORRED);

                myviewNotes.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                TabLayout.Tab noteslayout = tabLayout.newTab();
                alTabs.add(noteslayout);
                noteslayout.setCustomView(myviewNotes);
                tabLayout.addTab(noteslayout);
                fragmentArrayList.add(new LossTabNotesActivity());
                CachedInfo._notesTabActivity = index;
                break;

            case WORKAUTHORIZATION:
                // Three states: a return of 1 gives green, 2 gives COLORRED, and any other value
                // gives yellow.
                int colorForCurrentWO = IconUtils.isAllWoTempDataSaved(this);
                MyView myview1 = null;
                if (colorForCurrentWO == 1)
                    myview1 = new MyView(this, R.drawable.qmenuworkauth, R.drawable.qmenuworkauth, item.get_dispNm(), COLORGREEN);
                else if (colorForCurrentWO == 2)
                    myview1 = new MyView(this, R.drawable.qmenuworkauth, R.drawable.qmenuworkauth, item.get_dispNm(), COLORRED);
                else
                    myview1 = new MyView(this, R.drawable.qmenuworkauth, R.drawable.qmenuworkauth, item.get_dispNm(), COLORYELLOW);

                myview1.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                TabLayout.Tab woAuth = tabLayout.newTab();
                alTabs.add(woAuth);
                woAuth.setCustomView(myview1);
                tabLayout.addTab(woAuth);
                fragmentArrayList.add(new WoTemplateActivity());
                CachedInfo._woAuthTabActivity = index;
                break;

            // Adds a WoTemplateActivity fragment just like WORKAUTHORIZATION and writes
            // _smartTabActivity, as setAllTabIndex also does for this step.
            case SMARTITEMS:
                // Uses the same status check and icon as WORKAUTHORIZATION, so both tabs show the
                // same colour when both steps are present. Here the fragment is added before the
                // tab, and the order within a case does not matter as long as both lists grow by
                // one.
                fragmentArrayList.add(new WoTemplateActivity());
                int colorSmartWO = IconUtils.isAllWoTempDataSaved(this);
                MyView myviewSmart = null;
                if (colorSmartWO == 1)
                    myviewSmart = new MyView(this, R.drawable.qmenuworkauth, R.drawable.qmenuworkauth, item.get_dispNm(), COLORGREEN);
                else if (colorSmartWO == 2)
                    myviewSmart = new MyView(this, R.drawable.qmenuworkauth, R.drawable.qmenuworkauth, item.get_dispNm(), COLORRED);
                else
                    myviewSmart = new MyView(this, R.drawable.qmenuworkauth, R.drawable.qmenuworkauth, item.get_dispNm(), COLORYELLOW);

                myviewSmart.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                TabLayout.Tab smartTab = tabLayout.newTab();
                alTabs.add(smartTab);
                smartTab.setCustomView(myviewSmart);
                tabLayout.addTab(smartTab);
                CachedInfo._smartTabActivity = index;
                break;

            case ESTIMATE:
                CachedInfo._estimateTabActivity = index;
                break;

            case CUSTOMPRICING:
                // Only a return of 1 is green. Every other value, including 2, is COLORRED.
                int colorCustomPricing = IconUtils.getCustomPricingColorCode();
                MyView customPricingView = null;
                if (colorCustomPricing == 1)
                    customPricingView = new MyView(this, R.drawable.qumenucustompr, R.drawable.qumenucustompr, item.get_dispNm(), COLORGREEN);
                else
                    customPricingView = new MyView(this, R.drawable.qumenucustompr, R.drawable.qumenucustompr, item.get_dispNm(), COLORRED);

                customPricingView.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                TabLayout.Tab custompricingTab = tabLayout.newTab();
                alTabs.add(custompricingTab);
                custompricingTab.setCustomView(customPricingView);
                tabLayout.addTab(custompricingTab);
                fragmentArrayList.add(new CustomPricingHome());
                CachedInfo._customPricingTabActivity = index;
                break;
            case FLOORPLANNER:
                // Same three-way mapping as work authorization: 1 is green, 2 is COLORRED, and
                // anything else is yellow.
                int colorFP = IconUtils.isFloorPlanCompleted();
                MyView myviewFp = null;
                if (colorFP == 1) {
                    myviewFp = new MyView(this, R.drawable.qmenufp, R.drawable.qmenufp, item.get_dispNm(), COLORGREEN);
                } else if (colorFP == 2)
                    myviewFp = new MyView(this, R.drawable.qmenufp, R.drawable.qmenufp, item.get_dispNm(), COLORRED);
                else
                    myviewFp = new MyView(this, R.drawable.qmenufp, R.drawable.qmenufp, item.get_dispNm(), COLORYELLOW);

                // This view is made focusable, as are the equipment, line item, picture, drying
                // environment and water damage views. The other tab views are not set focusable.
                myviewFp.setFocusable(true);
                myviewFp.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                fragmentArrayList.add(new DrawFloorPlanActivity2());
                TabLayout.Tab flPlnTab = tabLayout.newTab();
                alTabs.add(flPlnTab);
                flPlnTab.setCustomView(myviewFp);
                tabLayout.addTab(flPlnTab);

                CachedInfo._fPlandefTabActivity = index;
                break;

            case EXPORTLOSS:
                // -1 is passed to MyView directly as the colour, so the export tab's colour
                // depends on no status check.
                int colorExport1 = -1;
                MyView myviewExportLoss = null;
                myviewExportLoss = new MyView(this, R.drawable.qmenuexport, R.drawable.qmenuexport, item.get_dispNm(), colorExport1);
                myviewExportLoss.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                TabLayout.Tab exportlayout = tabLayout.newTab();
                alTabs.add(exportlayout);
                exportlayout.setCustomView(myviewExportLoss);
                tabLayout.addTab(exportlayout);
                fragmentArrayList.add(new ExportActivity());
                CachedInfo._exportTabActivity = index;
                break;

            case CONTENTMANAGEMENT:
                // Writes _moisturemappingTabIndex, the same field that MOISTUREMAP writes. When
                // both steps are present, whichever comes later in the item list leaves its index
                // there. No tab is added.
                CachedInfo._moisturemappingTabIndex = index;
                break;

            case EQUIPMENT:
                fragmentArrayList.add(new EquipmentsAddActivity());
                CachedInfo._equipmentTabActivity = index;
                MyView myviewEqp = null;
                // The equipment tab is green only when isEquipmentSaved returns 1.
                if (IconUtils.isEquipmentSaved() == 1)
                    myviewEqp = new MyView(this, R.drawable.qmenueqp, R.drawable.qmenueqp, item.get_dispNm(), COLORGREEN);
                else
                    myviewEqp = new MyView(this, R.drawable.qmenueqp, R.drawable.qmenueqp, item.get_dispNm(), COLORRED);

                myviewEqp.setFocusable(true);
                myviewEqp.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                TabLayout.Tab equip = tabLayout.newTab();
                alTabs.add(equip);
                equip.setCustomView(myviewEqp);
                tabLayout.addTab(equip);
                break;

            case LINEITEMS:
                fragmentArrayList.add(new WorksheetActivity());
                CachedInfo._areaItemTabActivity = index;
                int colorLineItems = IconUtils.isLineItemsSaved();
                MyView myviewLineItems = null;
                // isLineItemsSaved returning 1 gives green. Any other value gives COLORRED.
                if (colorLineItems == 1)
                    myviewLineItems = new MyView(this, R.drawable.qmenulineitems, R.drawable.qmenulineitems, item.get_dispNm(), COLORGREEN);
                else
                    myviewLineItems = new MyView(this, R.drawable.qmenulineitems, R.drawable.qmenulineitems, item.get_dispNm(), COLORRED);

                myviewLineItems.setFocusable(true);
                myviewLineItems.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                TabLayout.Tab lineitemstab = tabLayout.newTab();
                alTabs.add(lineitemstab);
                lineitemstab.setCustomView(myviewLineItems);
                tabLayout.addTab(lineitemstab);
                break;

            // Writes _outsideTabActivity here, as setAllTabIndex also does for the same step.
            case OUTSIDE:
                // OUTSIDE, READINGS and MOISTUREMAP each add their own new ReadingModule_MM
                // instance, so the three tabs never share a fragment object.
                fragmentArrayList.add(new ReadingModule_MM());
                // The outside-log check returns a boolean for the latest trip value: true gives
                // green and false gives COLORRED.
                boolean colorOutside = IconUtils.isOutlogReadingGiven(IconUtils.getLatestTripValue());
                MyView outsideview = null;
                if (colorOutside)
                    outsideview = new MyView(this, R.drawable.qmenuoutside, R.drawable.qmenuoutside, item.get_dispNm(), COLORGREEN);
                else
                    outsideview = new MyView(this, R.drawable.qmenuoutside, R.drawable.qmenuoutside, item.get_dispNm(), COLORRED);

                outsideview.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                CachedInfo._outsideTabActivity = index;
                TabLayout.Tab outSidelayout = tabLayout.newTab();
                alTabs.add(outSidelayout);
                outSidelayout.setCustomView(outsideview);
                tabLayout.addTab(outSidelayout);
                break;

            case PICTURE:
                fragmentArrayList.add(new PictureFragmentActivity());
                CachedInfo._picTabActivity = index;
                MyView myviewpic = null;
                // Green when the loss, a dry level, a dry area or a moisture point has a local
                // picture. The server check runs only when none of these does, because || stops at
                // the first true.
                if (GenericDAO.isLossHasPicture() || GenericDAO.isDryLevelHasPicture() || GenericDAO.isDryAreaHasPicture() || GenericDAO.isMoisturePointHasPicture())
                    myviewpic = new MyView(this, R.drawable.qmenupicture, R.drawable.qmenupicture, item.get_dispNm(), COLORGREEN);
                else {
                    if (IconUtils.isHasServerPic()) {
                        myviewpic = new MyView(this, R.drawable.qmenupicture, R.drawable.qmenupicture, item.get_dispNm(), COLORGREEN);
                    } else
                        myviewpic = new MyView(this, R.drawable.qmenupicture, R.drawable.qmenupicture, item.get_dispNm(), COLORRED);
                }
                myviewpic.setFocusable(true);
                myviewpic.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                TabLayout.Tab piclayOut = tabLayout.newTab();
                alTabs.add(piclayOut);
                piclayOut.setCustomView(myviewpic);
                tabLayout.addTab(piclayOut);
                break;

            case DRYCHAMBER:
                fragmentArrayList.add(new DryingChamberFragments());
                CachedInfo._dcTabActivity = index;
                // The mapping is ordered differently from work authorization: 0 is COLORRED, 1 is
                // green, and anything else is yellow.
                int colorDC = IconUtils.getDryingChamberImage();
                MyView myview = null;
                if (colorDC == 0)
                    myview = new MyView(this, R.drawable.qmenudc, R.drawable.qmenudc, item.get_dispNm(), COLORRED);
                else if (colorDC == 1)
                    myview = new MyView(this, R.drawable.qmenudc, R.drawable.qmenudc, item.get_dispNm(), COLORGREEN);
                else
                    myview = new MyView(this, R.drawable.qmenudc, R.drawable.qmenudc, item.get_dispNm(), COLORYELLOW);

                myview.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                TabLayout.Tab dcTab = tabLayout.newTab();
                alTabs.add(dcTab);
                dcTab.setCustomView(myview);
                tabLayout.addTab(dcTab);
                break;
            case READINGS:
                fragmentArrayList.add(new ReadingModule_MM());
                CachedInfo._readingsTabActivity = index;
                // Same 0/1/other mapping as the drying chamber, read for the latest trip value.
                int colorRding = IconUtils.getReadingImage(IconUtils.getLatestTripValue());
                MyView myviewRding = null;
                if (colorRding == 0)
                    myviewRding = new MyView(this, R.drawable.qmenureading, R.drawable.qmenureading, item.get_dispNm(), COLORRED);
                else if (colorRding == 1)
                    myviewRding = new MyView(this, R.drawable.qmenureading, R.drawable.qmenureading, item.get_dispNm(), COLORGREEN);
                else
                    myviewRding = new MyView(this, R.drawable.qmenureading, R.drawable.qmenureading, item.get_dispNm(), COLORYELLOW);

                myviewRding.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                TabLayout.Tab rdngTab = tabLayout.newTab();
                alTabs.add(rdngTab);
                rdngTab.setCustomView(myviewRding);
                tabLayout.addTab(rdngTab);
                break;

            case MOISTUREMAP:
                // Uses the reading icon and the 0/1/other mapping, with getMrReadingImage
                // evaluated for the latest trip.
                int colorMm = IconUtils.getMrReadingImage(IconUtils.getLatestTripValue());
                MyView myviewMm = null;
                if (colorMm == 0)
                    myviewMm = new MyView(this, R.drawable.qmenureading, R.drawable.qmenureading, item.get_dispNm(), COLORRED);
                else if (colorMm == 1)
                    myviewMm = new MyView(this, R.drawable.qmenureading, R.drawable.qmenureading, item.get_dispNm(), COLORGREEN);
                else
                    myviewMm = new MyView(this, R.drawable.qmenureading, R.drawable.qmenureading, item.get_dispNm(), COLORYELLOW);

                myviewMm.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                TabLayout.Tab mmTab = tabLayout.newTab();
                alTabs.add(mmTab);
                mmTab.setCustomView(myviewMm);
                tabLayout.addTab(mmTab);
                fragmentArrayList.add(new ReadingModule_MM());
                CachedInfo._moisturemappingTabIndex = index;
                break;

            case CLASSNCATEGORY:
                CachedInfo._catClassTabActivity = index;
                break;


            // Adds no tab; writes _trackActivity here, as setAllTabIndex also does.
            case TRACKINGITEMS:
                CachedInfo._trackActivity = index;
                break;

            case REPORT:
                fragmentArrayList.add(new ReportViewActivity());
                CachedInfo._reportTabActivity = index;
                // The icon switches with the loss version through getReportTabIcon, and -1 is
                // passed as the colour.
                int reportIcon = getReportTabIcon(Utils.getKeyValue("LOSSID"));
                MyView myviewrpt = new MyView(this, reportIcon, reportIcon, item.get_dispNm(), -1);
                myviewrpt.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                TabLayout.Tab reportlayout = tabLayout.newTab();
                alTabs.add(reportlayout);
                reportlayout.setCustomView(myviewrpt);
                tabLayout.addTab(reportlayout);
                break;

            case ACTIONITEM:
                int colorAI = Utils.getActionItemCode(this);

                MyView myviewai = new MyView(this, R.drawable.ipadactionitem2, R.drawable.ipadactionitem2, item.get_dispNm(), colorAI);
                myviewai.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                ActionItemsActivity fg = new ActionItemsActivity();
                TabLayout.Tab laterlayout = tabLayout.newTab();
                alTabs.add(laterlayout);
                laterlayout.setCustomView(myviewai);
                tabLayout.addTab(laterlayout);
                // The fragment's arguments carry the loss id and parentType LOSS. setArguments
                // runs before the fragment is placed in any transaction, as the fragment framework
                // requires.
                Bundle args = new Bundle();
                args.putString("lossid", Utils.getKeyValue("LOSSID"));
                args.putString("parentType", "LOSS");
                fg.setArguments(args);
                fragmentArrayList.add(fg);
                CachedInfo._actionItemTabActivity = index;
                break;

            case DRYINGENV:
                // The tab is created before its view, but the order is unchanged: alTabs and
                // tabLayout still receive it together below.
                TabLayout.Tab dryingenv = tabLayout.newTab();

                // The drying environment colour code is passed through unmapped, like the dates
                // and water damage codes.
                int colorDryOut = IconUtils.getDryingEnvColorCode();
                MyView myviewDryOut = new MyView(this, R.drawable.chambersize, R.drawable.chambersize, item.get_dispNm(), colorDryOut);
                myviewDryOut.setFocusable(true);
                myviewDryOut.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                alTabs.add(dryingenv);
                dryingenv.setCustomView(myviewDryOut);
                tabLayout.addTab(dryingenv);
                fragmentArrayList.add(new DryingEnvActivity());
                CachedInfo._dryingEnvActivity = index;
                break;

            case WATERDAMAGE:
                int color = IconUtils.getWaterDamageColorCode();
                MyView myviewwd = new MyView(this, R.drawable.damageinfo, R.drawable.damageinfo, item.get_dispNm(), color);
                myviewwd.setFocusable(true);
                myviewwd.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                TabLayout.Tab damageinfolayout = tabLayout.newTab();
                alTabs.add(damageinfolayout);
                damageinfolayout.setCustomView(myviewwd);
                tabLayout.addTab(damageinfolayout);

                fragmentArrayList.add(new WaterDamageFragmentActivity());
                CachedInfo._waterDamageActivity = index;
                break;

            case SPECIALWORKFLOW:
                MyView myviewswf = null;
                int icon = getReportTabIcon(Utils.getKeyValue("LOSSID"));
                // Uses a fixed label instead of the item's display name, and the same
                // version-based icon as the report tab.
                myviewswf = new MyView(this, icon, icon, "Special Work Auth", -1);
                myviewswf.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                fragmentArrayList.add(new WorkFlowTabActivity());
                CachedInfo._specialWorkAuthActivity = index;
                TabLayout.Tab wflayout = tabLayout.newTab();
                alTabs.add(wflayout);
                wflayout.setCustomView(myviewswf);
                tabLayout.addTab(wflayout);
                break;
        }
    }

    /**
     * A loss version of 1 or more selects the normal report image, and 0 or a negative version
     * selects the gray one. For example, version 0 gives reportimggray and version 3 gives
     * reportimg.
     */
    private int getReportTabIcon(String lossId) {
        return (Utils.getLossVersion(lossId) >= 1) ? R.drawable.reportimg : R.drawable.reportimggray;
    }

    /**
     * Writes the same CachedInfo index fields as createWorkFlow, switching on
     * QuickmenuTabActivity's step enum. It has no CONTENTMANAGEMENT case and touches no tab or
     * fragment, so repeating an index that createWorkFlow already stored leaves the values as they
     * were.
     */
    private void setAllTabIndex(QuickmenuTabActivity.WorkFlowSteps step, WorkGroupItems item, int index) {
        switch (step) {
            case DATES:
                CachedInfo._datesTabActivity = index;
                break;
            case ASSET:
                CachedInfo._assetTabActivity = index;
                break;

            case WORKAUTHORIZATION:
                CachedInfo._woAuthTabActivity = index;
                break;

            case NOTES:
                CachedInfo._notesTabActivity = index;
                break;

            case ESTIMATE:
                CachedInfo._estimateTabActivity = index;
                break;

            case CUSTOMPRICING:
                CachedInfo._customPricingTabActivity = index;
                break;

            case MOISTUREMAP:
                CachedInfo._moisturemappingTabIndex = index;
                break;

            case CLASSNCATEGORY:
                CachedInfo._catClassTabActivity = index;
                break;

            case SMARTITEMS:
                CachedInfo._smartTabActivity = index;
                break;

            case OUTSIDE:
                CachedInfo._outsideTabActivity = index;
                break;

            case FLOORPLANNER:
                CachedInfo._fPlandefTabActivity = index;
                break;

            case EQUIPMENT:
                CachedInfo._equipmentTabActivity = index;
                break;

            case EXPORTLOSS:
                CachedInfo._exportTabActivity = index;
                break;

            case READINGS:
                CachedInfo._readingsTabActivity = index;
                break;
            // TIMECARD is the only step whose index is stored here and not in createWorkFlow.
            case TIMECARD:
                CachedInfo._timecardActivity = index;
                break;

            case TRACKINGITEMS:
                CachedInfo._trackActivity = index;
                break;

            case LINEITEMS:
                CachedInfo._areaItemTabActivity = index;
                break;

            case PICTURE:
                CachedInfo._picTabActivity = index;
                break;

            case DRYCHAMBER:
                CachedInfo._dcTabActivity = index;
                break;

            case REPORT:
                CachedInfo._reportTabActivity = index;
                break;

            case ACTIONITEM:
                CachedInfo._actionItemTabActivity = index;
                break;

            case DRYINGENV:
                CachedInfo._dryingEnvActivity = index;
                break;

            case WATERDAMAGE:
                CachedInfo._waterDamageActivity = index;
                break;

            case SPECIALWORKFLOW:
                CachedInfo._specialWorkAuthActivity = index;
                break;
        }
    }

    /**
     * Walks alTabs and casts each tab's custom view to MyView. A tab with a different custom view
     * type would throw ClassCastException.
     */
    private void setTabHostTextFont() {
        int size = alTabs.size();
        MyView view;
        for (int i = 0; i < size; i++) {
            view = (MyView) alTabs.get(i).getCustomView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testtag);
        // getSupportActionBar returns null when the theme has no action bar, and in that case hide
        // throws NullPointerException.
        getSupportActionBar().hide();
        tabLayout = findViewById(R.id.tabLayout);
        frameLayout = findViewById(R.id.frameLayout);

        loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        _alOutsideLog = GenericDAO.getOsLogs("1");
        // Null and empty results both count as having no logs. In either case the default Outside
        // and Unaffected logs are created for the current loss.
        if (_alOutsideLog == null || _alOutsideLog.size() == 0) {
            String lossId = Utils.getKeyValue("LOSSID");
            saveOsLog(lossId);
            saveUnaffectedLog(lossId);
        }
        // Category normalization runs on every onCreate, before the workflow is loaded.
        updateProjectPictureTags();

        alWorkGpItems = null;

        // Any failure while loading the workflow is printed and leaves alWorkGpItems null, which
        // skips building tabs altogether.
        try {
            alWorkGpItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // With no items, fragmentArrayList stays null and no tabs are added, but the listener
        // below is still attached.
        if (alWorkGpItems != null && alWorkGpItems.size() > 0) {
            fragmentArrayList =
                    new ArrayList<Fragment>();
            tabDisplayName = new ArrayList<String>();
            for (WorkGroupItems item : alWorkGpItems) {
                // valueOf throws IllegalArgumentException for a step name that is not a constant
                // here. parseInt throws NumberFormatException for a non-numeric order number.
                // Neither exception is caught, so either one ends onCreate.
                WorkFlowSteps step = WorkFlowSteps.valueOf(item.get_stepNm());
                // The index is the order number minus one; for example, order "3" gives 2. Steps
                // that add no tab still take an order number, so this index can differ from the
                // tab's position in tabLayout.
                createWorkFlow(step, item, Integer.parseInt(item.get_orderNb()) - 1);
                // The same step name must also be a constant of
                // QuickmenuTabActivity.WorkFlowSteps, or this valueOf throws.
                setAllTabIndex(QuickmenuTabActivity.WorkFlowSteps.valueOf(item.get_stepNm()), item, Integer.parseInt(item.get_orderNb()) - 1);
            }


            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            // TabLayout selects the first tab added, but the listener is attached only later, so
            // that selection fires no callback. This transaction places fragment 0 by hand to
            // match it. get(0) throws IndexOutOfBoundsException if no item added a tab.
            fragmentTransaction.replace(android.R.id.tabcontent, fragmentArrayList.get(0));
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();


        }
        // A selection replaces the container's fragment with the one at the tab's position. This
        // relies on fragmentArrayList and the tabs being in the same order.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(android.R.id.tabcontent,fragmentArrayList.get(tab.getPosition()));
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Unselect and reselect do nothing, so tapping the current tab keeps its fragment as
            // it is.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }


    /**
     * Puts a fresh DryingEnvActivity into the container, not the instance held in
     * fragmentArrayList. No transition is set and the selected tab does not change, so the tab
     * strip can still highlight another step.
     */
    private void loadDryingEnvironment() {
        DryingEnvActivity fragmentDryingEnvironment = new DryingEnvActivity();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.tabcontent, fragmentDryingEnvironment);
        fragmentTransaction.commit();
    }


    /**
     * Same as loadDryingEnvironment but with a new DatesActivity. The fragment held for the dates
     * tab, if any, is not reused.
     */
    private void loadDatesFragment() {
        DatesActivity fragmentDates = new DatesActivity();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.tabcontent, fragmentDates);
        fragmentTransaction.commit();
    }

}
