/*
 * Builds a two-level tree of pricing references and their quote versions for the current loss.
 * onCreate loads the references for CachedInfo._lossId and turns each into a level-0 node. Level-1
 * nodes follow for each signed store version of the first mapped template, plus one optional
 * "(New)" version. The flat node list is then handed to TreeViewUtils with the value 2 to be
 * rendered.
 */
package com.fenrotix.mitigation.custompricing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.custompricing.Pricing_Reference;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class CustomPricingQuoteSelect extends Activity {
	private TreeViewList tree;
	ArrayList<Pricing_Reference> prRef ;
	ArrayList<NodeInfo> nodes;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.custompricingpopup);
	    ImageButton addNew = (ImageButton)findViewById(R.id.buttonRecordNew);
	    tree = (TreeViewList) findViewById(R.id.treeViewPic);
	    prRef = getPricingTemplate(CachedInfo._lossId);
	    buildTreeNodeForPopup();
	}

	ArrayList<Pricing_Reference> getPricingTemplate(String lossId) {
		return GenericDAO.getCustomPricingReference(lossId);
	}

	private void buildTreeNodeForPopup() {
		nodes = setStringValueEntriesForPopup(prRef);
		buildTreeViewNodeForPopup(tree, nodes, 2);
	} 
	
	private void buildTreeViewNodeForPopup(TreeViewList tree, ArrayList<NodeInfo> nodes, int frgValue) {
     	TreeViewUtils treeview = new TreeViewUtils(CustomPricingQuoteSelect.this ,
			   tree, nodes, frgValue);
	   // assigning the adapter
		 treeview.setTreeViewAdapterForQuickMenu();
	}
	
	private ArrayList<NodeInfo> setStringValueEntriesForPopup(ArrayList<Pricing_Reference> prRef ) {
		NodeInfo nodeValue = null;
		// This reassigns the nodes field, so each call replaces the previous list instead of
		// adding to it.
		nodes = new ArrayList<NodeInfo>();
		for (Pricing_Reference loneProp : prRef) {
				nodeValue = new NodeInfo(0,
						loneProp.get_id(), loneProp.get_prIRef_Nm());
				nodes.add(nodeValue);

				// For RefTemplate Name
				ArrayList<WoAuthType> templateMapped = GenericDAO.getMappedTemplateNames(loneProp.get_id());
				int vers = 1;
				// Only the first mapped template is used. With no mapping, the reference shows as
				// a level-0 node with no children.
				if(templateMapped != null && templateMapped.size()>=1) {
					WoAuthType custPr = templateMapped.get(0);
				    int storeId = GenericDAO.getStoreCount(custPr.get_guid_tx());
					// Example: reference R, template GUID G and a store count of 2 give children
					// with ids "G~1~R" and "G~2~R", and vers becomes 3. If hasNewQuote is true, a
					// child with id "R~3" is added, labelled "Quote Version#3(New)". Note that
					// new-version ids have two parts, while signed ones have three.
					for (int i = 0; i < storeId; i++) {
						String storeDate = "";
						// If the date lookup fails, storeDate stays empty and the label has no
						// "Signed(...)" suffix.
						try{
							storeDate = GenericDAO.getStoreCreationDtInLocalTime(custPr.get_guid_tx(), (i+1));
						}catch(Exception e){
							
						}
						if(!StringUtil.isEmpty(storeDate)){storeDate= "Signed("+ storeDate + ")";}
						nodeValue = new NodeInfo(1,
								custPr.get_guid_tx()+ "~" + (i+1)+"~"+ loneProp.get_id(), "Quote Version#"+ (i+1)+ " "+ storeDate);
						nodes.add(nodeValue);
						vers = (i+2);
					}
                   //check if there is need to show new quote in the list.
					if(GenericDAO.hasNewQuote(loneProp.get_id() , custPr.get_guid_tx())){
						nodeValue = new NodeInfo(1,
								loneProp.get_id()+ "~" + vers, "Quote Version#"+ vers+ "(New)");
						nodes.add(nodeValue);
					}
				}
				
				// End of RefTemplate Name
		}
		return nodes;
	}
}
