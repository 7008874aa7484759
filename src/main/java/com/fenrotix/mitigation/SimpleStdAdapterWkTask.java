/*
 * Renders a tree of Long-keyed nodes as list rows, each showing the node's caption with colors
 * chosen by the node's tree level. getNewChildView inflates a row layout and hands it to
 * updateView, which fills in the caption and applies the colors. Clicking a node does nothing, and
 * getItemId reports 0 for every position.
 */
package com.fenrotix.mitigation;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.treeview.AbstractTreeViewAdapter;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeNodeInfo;
import com.fenrotix.mitigation.treeview.TreeStateManager;

public class SimpleStdAdapterWkTask extends AbstractTreeViewAdapter<Long> {
	/**
	 * Fragment whose activity is passed to the base adapter; updateView uses it for color resource
	 * lookups.
	 */
	private Fragment act;

	public SimpleStdAdapterWkTask(Fragment act, TreeStateManager<Long> treeStateManager, int numberOfLevels) {
		super(act.getActivity(), treeStateManager, numberOfLevels,true);
		this.act = act;
	}

	/**
	 * Looks the id up in the tree state manager and returns the attached NodeInfo's caption, or an
	 * empty string when the node has no NodeInfo.
	 */
	private String getDescription(long id) {
		final TreeNodeInfo<Long> info = getManager().getNodeInfo(id);
		NodeInfo ndInfo = info.getNode();
		if (ndInfo != null) {
			return ndInfo.getCaption();
		} else {
			return "";
		}
	}

	@Override
	public View getNewChildView(TreeNodeInfo<Long> treeNodeInfo) {
		final LinearLayout viewLayout = (LinearLayout) getActivity()
				.getLayoutInflater().inflate(R.layout.demo_list_item, null);
		return updateView(viewLayout, treeNodeInfo);
	}

	@Override
	public View updateView(View view, TreeNodeInfo<Long> treeNodeInfo) {
		final LinearLayout viewLayout = (LinearLayout) view;
		final TextView descriptionView = (TextView) viewLayout
				.findViewById(R.id.demo_list_item_description);
		// The caption comes from the tree state manager by id, not from the NodeInfo passed in
		// here.
		descriptionView.setText(getDescription(treeNodeInfo.getId()));
		// The layout's original ColorStateList is saved once, under the description view's own id,
		// before any level recolors the view. The final else branch reads it back, so a view
		// recolored earlier for level 0 or 1 can return to its layout colors.
		if (descriptionView.getTag(R.id.demo_list_item_description) == null) {
			descriptionView.setTag(R.id.demo_list_item_description, descriptionView.getTextColors());
		}
		
		// Level 0 rows get white text on blue. Level 1 rows end with black text because the later
		// setTextColor call wins. Other levels use the layout's text color with no background.
		if(treeNodeInfo.getNode().getLevel()==0){
			descriptionView.setBackgroundColor(Color.BLUE);
			descriptionView.setTextColor(Color.WHITE);
		}else if(treeNodeInfo.getNode().getLevel()==1){
			descriptionView.setBackgroundColor(Color.TRANSPARENT);
			descriptionView.setTextColor(act.getResources().getColor(R.color.aliceblue));
			descriptionView.setTextColor(Color.BLACK);
		}else{
			descriptionView.setBackgroundColor(Color.TRANSPARENT);
			descriptionView.setTextColor((android.content.res.ColorStateList) descriptionView.getTag(R.id.demo_list_item_description));
		}		
		return viewLayout;
	}

	/**
	 * Click events are accepted and ignored.
	 */
	@Override
	public void nodeClicked(@SuppressWarnings("rawtypes") TreeNodeInfo t) {

	}

	@Override
	public long getItemId(int arg0) {
		// Returns 0 whatever the position.
		return 0;
	}
	
}
