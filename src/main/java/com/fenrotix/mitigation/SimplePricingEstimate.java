/*
 * Builds an HTML cost estimate for the current loss and shows it in a WebView each time the
 * activity resumes. Area rows from GenericDAO are priced as area times unit price, rounded to
 * cents and summed into a subtotal. Adjustments computed by CalculateAdjutmentTotal from that
 * subtotal are appended, except a tax entry, which is held aside as a percentage and applied after
 * the Sub Total row. The WebView is bound in onCreate through initialize, which the Activity
 * lifecycle runs before onResume renders into it.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.custompricing.CalculateAdjutmentTotal;
import com.fenrotix.mitigation.ui.htmlcontrols.HTMLDiv;
import com.fenrotix.mitigation.ui.htmlcontrols.HTMLSpan;
import com.fenrotix.mitigation.ui.htmlcontrols.HTMLTable;
import com.fenrotix.mitigation.ui.htmlcontrols.HTMLTableColumn;
import com.fenrotix.mitigation.ui.htmlcontrols.HTMLTableRow;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class SimplePricingEstimate extends Activity {
    private WebView _webViewEstimate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simpleestimatelist);
        UIUtils.setActivityBackground(this);
        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up area or adjustment data changed while the activity
        // was in the background.
        buildEstimateList();

    }

    /*
     * This method will build Estimate list and make web view ready with
     * html view for displaying all estimate structural details.
     */
    private void buildEstimateList() {
        renderSimplePricingEstimateInHtml();
        String htmlViewEst = renderSimplePricingEstimateInHtml();
        _webViewEstimate.loadDataWithBaseURL("fake://why/o/why/is/this/needed", "<html><body bgColor='#A9A9A9'>"
                + htmlViewEst + "</body></html",
                "text/html", "utf-8", "");
    }

    /**
     * Row order in the returned HTML is: header, the loss contact row, one row per area,
     * adjustment rows, Sub Total, an optional Tax row, then Grand Total.
     */
    private String renderSimplePricingEstimateInHtml() {

        HTMLDiv divEstimate = new HTMLDiv();

        HTMLTable table = getSimplePricingTableWithHeader();

        ArrayList<DryArea> alArea = GenericDAO.getAreaInfoForPricingEstimate();

        // Accumulates area totals first, then each non-tax adjustment amount.
        float subTotal = 0;
        String desc = "";
        // Counts area rows so the loss contact row is added only once, before the first area; it
        // is reused later as a token index.
        int idx = 0;

        if (alArea != null) {
            for (DryArea areaPricing : alArea) {
                if (idx == 0) { // first row is header row
                    desc = String.format("%s", areaPricing
                            .get_lossContactNm() + "(" + areaPricing.get_lossNm() + ")");
                    table.ChildNodes().add(StringUtil.getPricingRow(desc, String.format("%s", "")));
                }

                // For example, an area "Kitchen" on level "Main" gives "Kitchen( Main )[Cls 2 Cat
                // 1 Sqft 120 /sq.ft $1.5]".
                desc = String.format("%s[Cls %s Cat %s Sqft %s /sq.ft $%s]",
                        areaPricing.get_area_nm() + "( " + areaPricing.get_levelNm() + " )",
                        areaPricing.get_cls_id_nb(),
                        areaPricing.get_cat_id_nb(),
                        getAreaDimen(areaPricing), // affected area if present, otherwise area sqfeet.
                        areaPricing.get_area_unit_price_dc());

                float total = 0;
                // If parsing the area or price fails, total stays 0, so the row shows $0.0 and the
                // subtotal is unchanged.
                try {
                    total = getDecimalFormat(areaPricing);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // total + "" uses Float.toString, so this amount is not padded to two decimals:
                // 180 shows as "$180.0".
                table.ChildNodes().add(StringUtil.getPricingRow(desc, String.format("$%s", total + "")));
                subTotal += total;
                idx++;
            }
        }

        float taxRate = 0;
        ArrayList<String> alEqpAdjAmt = GenericDAO.getAdjustmentIdNb();
        // The map is keyed by description, and LinkedHashMap iteration keeps the calculator's
        // insertion order for the rows below.
        LinkedHashMap<String, Float> adjustments = new CalculateAdjutmentTotal(subTotal, alEqpAdjAmt, "").calculateTotal();
        float adjustAmt = 0;
        if (adjustments != null) {
            for (Map.Entry<String, Float> entry : adjustments.entrySet()) {
                desc = entry.getKey();
                adjustAmt = entry.getValue();

                // A tax entry's value is taken as a percentage rate and is not added to the
                // subtotal; if several tax keys appear, the last one wins.
                if ("Tax-Adjustment".equalsIgnoreCase(desc) || "Tax".equalsIgnoreCase(desc)) {
                    taxRate = adjustAmt;
                    continue;
                }

                subTotal += adjustAmt; // tax is not considered during sub-total calculation.

                // indexOf > 0 requires a pipe after the first character; a key starting with "|"
                // falls to the else branch and is shown whole.
                if (desc.indexOf("|") > 0) {
                    // For example, "Drying|Room A|Room B" gives rows "Drying [Room A]" and "Drying
                    // [Room B]", each showing the full amount, while the subtotal received it once
                    // at the line above.
                    StringTokenizer tokenizer = new StringTokenizer(desc, "|");
                    idx = 0;
                    while (tokenizer.hasMoreTokens()) {
                        String value = tokenizer.nextToken();
                        if (idx == 0) {
                            desc = value;
                        } else {
                            // each further token is shown next to the first one
                            String rowDesc = String.format("%s [%s]", desc, value);
                            table.ChildNodes().add(StringUtil.getPricingRow(rowDesc, String.format("$%s", String.format("%.02f", adjustAmt))));
                        }
                        idx++;
                    }
                } else {
                    desc = String.format("%s", desc);
                    table.ChildNodes().add(StringUtil.getPricingRow(desc, String.format("$%s", String.format("%.02f", adjustAmt))));
                }
            }
        }

        table.ChildNodes().add(StringUtil.getPricingTotalRow("Sub Total", String.format("$%s", getDecimalFormatInString(subTotal))));
        float totalCost = subTotal;

        if (taxRate != 0) {
            // For example, a subtotal of 200.00 with rate 8 gives a tax of 16.00 and a Grand Total
            // of 216.00.
            float taxAmount = subTotal * taxRate / 100;
            table.ChildNodes().add(StringUtil.getPricingTotalRow(String.format("Tax @ %s", getDecimalFormatInString(taxRate)), String.format("$%s", getDecimalFormatInString(taxAmount))));
            totalCost += taxAmount;
        }

        table.ChildNodes().add(StringUtil.getPricingTotalRow("Grand Total", String.format("$%s", getDecimalFormatInString(totalCost))));

        divEstimate.ChildNodes().add(table);
        return divEstimate.renderHtml();
    }

    private String getDecimalFormatInString(float amount) {
        return String.format("%.02f", amount);
    }

    private float getDecimalFormat(DryArea area) {
        // Affected area takes precedence over the room's square feet; a null or non-numeric value
        // makes parseFloat throw, which the caller catches.
        float affectedArea = Float.parseFloat(StringUtil.isEmpty(area.get_affected_area()) ? area.get_area_sq_feet_dc() : area.get_affected_area());
        float dryUnitPrice = Float.parseFloat(area.get_area_unit_price_dc());
        float totalCost = affectedArea * dryUnitPrice;
        // Rounds to cents by formatting and reparsing: 12.5 × 3.333 = 41.6625 becomes "41.66",
        // then 41.66.
        return Float.parseFloat(String.format("%.02f", totalCost));
    }

    /**
     * Text counterpart of the numeric choice in getDecimalFormat, used only in the row
     * description.
     */
    private String getAreaDimen(DryArea area) {
        if (!StringUtil.isEmpty(area.get_affected_area_tx())) {
            return area.get_affected_area_tx();
        }
        return area.get_area_sq_feet_tx();
    }

    /**
     * Header row with two bold maroon labels; the Amount column is right-aligned to match the
     * amounts beneath it.
     */
    HTMLTable getSimplePricingTableWithHeader() {
        HTMLTable table = new HTMLTable();
        HTMLTableRow tblRow = new HTMLTableRow();

        HTMLTableColumn tblCol = new HTMLTableColumn();
        HTMLSpan h2 = new HTMLSpan();
        h2.setColor("maroon");
        h2.setFontWeight("bold");
        h2.setInnerText("Description of work done");
        tblCol.ChildNodes().add(h2);
        tblRow.ChildNodes().add(tblCol);

        tblCol = new HTMLTableColumn();
        h2 = new HTMLSpan();
        h2.setColor("maroon");
        h2.setFontWeight("bold");
        h2.setInnerText("Amount");
        tblCol.setTextAlign("right");
        tblCol.ChildNodes().add(h2);
        tblRow.ChildNodes().add(tblCol);

        table.ChildNodes().add(tblRow);
        table.setBorder("0.25");
        return table;
    }

    private void initialize() {
        _webViewEstimate = (WebView) findViewById(R.id.webViewSimpleEstimate);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		/*
         * Handle the back button, returns to Home screen.
		 */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Passes the parent's parent and the parent activity; returning true consumes the
                // back key, while a failure is printed and falls through to false so the system
                // handles it.
                Utils.goToHomeScreen(super.getParent().getParent(), super.getParent());
                return true;
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
            return false;
        }
        // Keys other than back are not consumed.
        return false;
    }
}
