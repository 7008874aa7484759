/*
 * Tree-view adapter for fragments that shows node captions with the icon hidden. Clicks on parent
 * nodes go to the base class. Clicks on leaf nodes tint the row with customlistcolor, reset the
 * previous row to the default drawable and tick the row's checkbox once. The instance keeps only
 * the last highlighted row as state.
 */
package com.fenrotix.mitigation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.treeview.AbstractTreeViewAdapter;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeNodeInfo;
import com.fenrotix.mitigation.treeview.TreeStateManager;

public class SimpleStandardMoisAdapter extends
    AbstractTreeViewAdapter<Long>

{
  /**
   * Last leaf row tinted by a click; on the next leaf click it is reset to the treeviewbgrnd
   * drawable.
   */
  private View _prevViewGroup;
  /**
   * Supplies the activity to the base class and the resources for the highlight colour.
   */
  private Fragment mParent;
  
  @Override
  public void nodeClicked(TreeNodeInfo info) {
	     
  }
  public SimpleStandardMoisAdapter(Fragment parent, 
      TreeStateManager<Long> treeStateManager, int numberOfLevels) {
    super(parent.getActivity(), treeStateManager, numberOfLevels);
    mParent = parent;
  }
  
  @Override
  public long getItemId(int position) {
	  // Maps a list position to the tree node id via the base class.
	  return getTreeId(position);
  }
  
  private String getDescription(long id) {
    // Returns an empty caption when the node info carries no node.
    NodeInfo ni = getManager().getNodeInfo(id).getNode();
    if (ni != null)
      return ni.getCaption();
    else
      return "";
  }

  @Override
  public View getNewChildView(TreeNodeInfo<Long> treeNodeInfo) {
    // Inflated with no parent; updateView sets the caption and hides the icon.
    LinearLayout viewLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.demo_list_item, null);
    return updateView(viewLayout, treeNodeInfo);
  }

  @Override
  public View updateView(View view, TreeNodeInfo<Long> treeNodeInfo) {
	    LinearLayout vL = (LinearLayout) view;
	    TextView descr = (TextView) vL.findViewById(R.id.demo_list_item_description);
	    descr.setText(getDescription(treeNodeInfo.getId()));
	    ImageView ltimg =(ImageView)view.findViewById(R.id.icon);
	    // Binding sets no highlight, so only handleItemClick tints a row.
	    ltimg.setVisibility(View.GONE);
	    return vL;
 }
  
  @Override
  public void handleItemClick(View view, Object obj) {
	ViewGroup vg = (ViewGroup) view;
	final Long id = (Long) (obj);
	TreeNodeInfo nodeInfo = getManager().getNodeInfo(id);
	
	// Parent nodes go only to the base class, which leaves the previous highlight as it is.
	if (nodeInfo.isWithChildren()){
		  super.handleItemClick(view, obj);
		  return;
	  }else {
		  	  if(_prevViewGroup!=null)
			      _prevViewGroup.setBackgroundResource(R.drawable.treeviewbgrnd);

	          vg.setBackgroundColor(mParent.getResources().getColor(R.color.customlistcolor));
			  _prevViewGroup = vg;
	          
	          CheckBox cb = (CheckBox) vg.findViewById(R.id.demo_list_checkbox);
	          
	          // Only an unchecked box is clicked, so repeated clicks leave it ticked; performClick
	          // also runs the checkbox's own listener.
	          if (!cb.isChecked()) {
	                   (cb).performClick();
	          }
	          
	  }
 }

}
