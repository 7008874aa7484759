/*
 * Shows the custom pricing templates of the cached loss as a two-level tree, with Back and Home
 * buttons. onCreate loads the templates first. When none exist it only shows a toast and the tree
 * stays unfilled. Otherwise setStringValueEntries turns each template into a top node followed by
 * one child per signed quote and, when one exists, a child for a new quote. The node list is
 * handed to TreeViewUtils, which attaches the adapter to the tree. The hardware Back key and the
 * Back button both return to TripSelectActivity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.custompricing.Pricing_Reference;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class CustomPricingActivity extends Activity implements View.OnClickListener {

    private Button back;
    private Button cancle;
    private Button home;
    private TreeViewList tree;
    private Class _prevClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custompricingpopup);
        tree = (TreeViewList) findViewById(R.id.treeViewPic);
        // Templates must be loaded before showTemplateSelection, which reads prRef through
        // buildTreeNode.
        this.prRef = getPricingTemplate(CachedInfo._lossId);
        if (prRef != null && prRef.size() > 0) {
             showTemplateSelection();
        } else {
            Utils.showToast(this, "Pricing templates not found");
        }
        try {
            initialize();
        } catch (Throwable t) {

            t.printStackTrace();
        }
    }

    // changes for back button
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.changeActivity(this, TripSelectActivity.class);
            // Returning true consumes the Back key so the platform's default handling does not
            // also run; other keys are left unhandled.
            return true;
        }
        return false;
    }

    private void initialize() {
        home = (Button) findViewById(R.id.ButtonHome);
        back = (Button) findViewById(R.id.ButtonBack);
        // custompricingpopup.xml, shared with the Custom Pricing tab's quote list, starts these gone.
        for (Button b : new Button[]{home, back}) b.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.changeActivity(CustomPricingActivity.this, TripSelectActivity.class);
            }
        });

        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.changeActivity(CustomPricingActivity.this, HomeDrawerActivity.class);
            }
        });
    }

    private void showTemplateSelection() {
        if (Ll == null) {
            Ll = new LinearLayout(this);
        }
        UIUtils.getDisplayMetrics(this);
        buildTreeNode();
    }

    /**
     * Node list last built for the tree; setStringValueEntries replaces it with a new list on each
     * call.
     */
    ArrayList<NodeInfo> nodes;

    private void buildTreeNode() {
        /**
         * Below method is responsible for building tree view list
         */
        nodes = setStringValueEntries(prRef);
        buildTreeViewNode(tree, nodes, 2);

    }

    private void buildTreeViewNode(TreeViewList treeViewList, ArrayList<NodeInfo> nodes, int parentId) {
        TreeViewUtils tu = new TreeViewUtils(this, treeViewList, nodes, parentId);
        tu.setTreeViewAdapterForQuickMenu();
    }

    /**
     * Builds a node for each pricing template, followed by its signed and new quotes.
     */
    private ArrayList<NodeInfo> setStringValueEntries(ArrayList<Pricing_Reference> prRef) {
        nodes = new ArrayList<NodeInfo>();
        NodeInfo n;
        NodeInfo n2;
        int icount = 0;
        ArrayList<WoAuthType> al;
        for (Pricing_Reference pr : prRef) {
            // The quote counter restarts at 0 for each template, so quote numbers are counted per
            // template.
            icount = 0;
            n = new NodeInfo(0, pr.get_id(),
                    pr.get_prIRef_Nm());
            nodes.add(n);
            // Only the first mapped entry's GUID is used to count and label quotes; a template
            // with no mapping gets a top node and no children.
            al = GenericDAO.getMappedTemplateNames(pr.get_id());
            if (al != null && al.size() >= 1) {
                WoAuthType wt = al.get(0);
                int storeSize = GenericDAO.getStoreCount(wt.get_guid_tx());
                // Signed quotes are numbered from 1, and each child id joins the mapped GUID, the
                // quote number and the template id with ~. With a store count of 2 this gives
                // g~1~p and g~2~p.
                while (icount < storeSize) {
                    String storeDt = "";
                    try {
                        storeDt = GenericDAO.getStoreCreationDtInLocalTime(wt.get_guid_tx(), icount + 1);
                    } catch (Exception e) {

                    }
                    StringUtil.isEmpty(storeDt);
                    icount++;
                    n2 = new NodeInfo(1, wt.get_guid_tx() + "~" + icount + "~" + pr.get_id(),
                            "Quote#" + icount + "(Signed)");
                    nodes.add(n2);
                }
                if(GenericDAO.hasNewQuote(pr.get_id(),wt.get_guid_tx())) {
                    // The pre-increment makes the new quote's id and label share the number after
                    // the last signed quote. With two signed quotes it becomes p~3, labelled
                    // Quote#3(New). This id has no GUID part, so it holds two fields instead of
                    // three.
                    n2 = new NodeInfo(1, pr.get_id() + "~" + ++icount,
                            "Quote#" + icount + "(New)");
                    nodes.add(n2);
                }
            }
        }

        return nodes;
    }


    ArrayList<Pricing_Reference> prRef;
    private LinearLayout Ll = null;
    TableRow trMsg = null;
    TextView tvMsg1 = null;

    ArrayList<Pricing_Reference> getPricingTemplate(String lossId) {
        return GenericDAO.getCustomPricingReference(lossId);
    }

    @Override
    public void onClick(View v) {

    }
}
