/*
 * Lets the user pick a dry area of the current loss from an expandable list of dry levels, then
 * opens the line-item option screen for it. onCreate fills the level names and per-level area
 * lists from GenericDAO, and returns to the equipment view if either is empty. Otherwise it binds
 * the adapter, resolves the previous and next workflow classes from the first LINEITEMS step, and
 * builds a separate tree of loss, level and area nodes. A click first stores the area id; the
 * one-argument switchToNextActivity then reads it back and publishes it to CachedInfo._areaGuid.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.IDryItem;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.CustomExpandableListAdapter;
import com.fenrotix.mitigation.ui.ScannedEquipmentArea;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class ScanNodeSelectActivity extends Activity {
	ExpandableListView _expListLevel;
	private ArrayList<String> _groupLevels;
	private ArrayList<ArrayList<DryArea>> _children;
	private ArrayList<DryLevel> alLevel;
	CustomExpandableListAdapter cusExpandAdapter;
	private String _areaId;
	public String _areaGuid;
	private ArrayList<WorkGroupItems> _alWgItems;
	private Class _nextClass;
	private Class _prevClass;
	
	private View.OnClickListener Image_OnClick = new View.OnClickListener(){
        public void onClick(View v) {
        }
      };	
	
	
	  @Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.scannodeselect);
			
			initialize();
			 children().clear();
			 
			 populateDataArrays();
			
			// When either check fails, the equipment view is opened and the rest of setup is
			// skipped, so no adapter, workflow classes or tree are set.
			if (_groupLevels == null || _groupLevels.size() == 0) {
			
				Utils.showSuccessMessage(this, "Dry Level(s) not found");
				goBack();
			}  else if(children()==null || children().size()==0) {
				          Utils.showSuccessMessage(this, "Dry area(s) not found");
                           goBack();
			}else  {
			cusExpandAdapter = new CustomExpandableListAdapter(this,_groupLevels, children());
			_expListLevel.setAdapter(cusExpandAdapter);
		        expandGroups();
			_expListLevel.setOnChildClickListener(Child_OnClick);
			setTitle("Scan Equipment::"+CachedInfo._lossName);
			//get the first work flow step
			_alWgItems=GenericDAO.getWorkFlowBasedOnInsAndFranchise("LINEITEMS");
			if(_alWgItems!=null && _alWgItems.size()>0){
				// The first workflow item's order number is a string parsed here, and the previous
				// and next steps are looked up relative to it. Each step becomes a class only when
				// it is non-empty, so at either end of the flow the matching field stays null.
				int stepNum=Integer.parseInt(_alWgItems.get(0)._orderNb);
				WorkflowDialog wd=new WorkflowDialog(this);
			    String prevStep=NewLossActivity.getPreviousStep(stepNum);
			    String nxtStep=NewLossActivity.getNextStep(stepNum);
			    //set the next activityClass
			    if(!StringUtil.isEmpty(nxtStep)){
			    	String clsName=Utils.getDynWofkFlowClassName(nxtStep);
			        _nextClass=Utils.getClass(clsName);
				}
				//set the prev activity class
				if(!StringUtil.isEmpty(prevStep)){
					String clsName=Utils.getDynWofkFlowClassName(prevStep);
					_prevClass=Utils.getClass(clsName);
				}
			}
			buildTreeNodeInfo();
		  }	
		
	}  
	
	/**
	 * Builds a tree with three depths, matching the levels 0, 1 and 2 that setStringValueEntry
	 * assigns. Any failure is only printed, and the screen stays open.
	 */
	void buildTreeNodeInfo()
	{
		int lossnode=0;
		int level=1;
		int LEVEL_NUMBER=3;		
		
		treeView =(TreeViewList)findViewById(R.id.mainTreeView);
		try
		{
			ArrayList<NodeInfo> nodes = setStringValueEntry(lossnode,level);
			buildTreeViewNode(treeView, nodes, LEVEL_NUMBER);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	private void expandGroups() {

		try {
			int size = _groupLevels.size();
			for (int k = 0; k < size; k++) {
				_expListLevel.expandGroup(k);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    private ExpandableListView.OnChildClickListener Child_OnClick = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The id must be stored first, because switchToNextActivity(String) passes on
			// getAreaId() rather than its argument.
			String areaId=children().get(groupPosition).get(childPosition)._guid_tx;
			setAreaId(areaId);
			switchToNextActivity(areaId);
		   return true;
		}};

    
	
	private void populateDataArrays() {

		// Only levels reported as having areas are fetched. Each level name becomes a group label,
		// and each level's areas (fetched with the flag "1") become its child list when not empty.
		ArrayList<DryLevel> alDryLevel = GenericDAO.getDryLevelsHasAreas();
		if (alDryLevel != null) {
			_groupLevels = new ArrayList<String>();
			for (DryLevel dryLevel : alDryLevel) {
				_groupLevels.add(dryLevel._level_nm);
				// get the area id's the area data becomes the children of the
				// levels
				ArrayList<DryArea> alDryArea = GenericDAO.getDryAreas(
						dryLevel._guid_tx, "1");
				if(alDryArea!=null && alDryArea.size()>0){
				    children().add(alDryArea);
				}
			}

		}

	}
	
  /**
   * Another path that shows the ScannedEquipmentArea dialog for one area instead of navigating. It
   * records the area in _areaGuid and tells the dialog whether the area is added to its chamber;
   * this is false when no chamber record exists.
   */
  public void switchToNextActivity(String areaId,String parentType){
  	_areaGuid=areaId;
  	//find area is already associate to chamber
  	boolean areaAssociate=false;
  	DryChamberArea dca=GenericDAO.getDryChamberAreaByAreaId(areaId);
  	if(dca!=null){
  		areaAssociate=GenericDAO.isAreaAddedToChamber(areaId,dca._parent_id_tx);
  	}
   ArrayList<String> alAreaIds=new ArrayList<String>();
   alAreaIds.add(areaId);
   ScannedEquipmentArea dialog=new ScannedEquipmentArea(this,alAreaIds,areaAssociate,parentType);
 				dialog.show();	
 	
	}
  
  
	protected void switchToNextActivity(String areaId){
		// The next screen gets the id both as the areaId extra and through CachedInfo._areaGuid,
		// and this screen is finished.
		Intent intent=new Intent(this,ShowLineItemOption.class);
		intent.putExtra("areaId",getAreaId());
		CachedInfo._areaGuid=getAreaId();
		startActivity(intent);
		finish();	
	}
	
	
	private String getAreaId(){
		return this._areaId;
	}
	
	protected void setAreaId(String areaId){
		this._areaId=areaId;
	}
	
  private void initialize(){
    _expListLevel=(ExpandableListView)findViewById(R.id.explevel);

  }
  
	private ArrayList<ArrayList<DryArea>> children() {
		if (_children == null) {
			_children = new ArrayList<ArrayList<DryArea>>();
		}
		return _children;

	}
	
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent ke) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      goBack();
      return true;
    }
    return super.onKeyDown(keyCode, ke);
  }

  private void goBack() {
	   Utils.changeActivity(this, EquipmentViewActivity3.class);

   }
  
	private TreeViewList treeView;
	
	/**
	 * Builds a flat, depth-tagged node list: the loss at level 0, then each dry level with at
	 * least one area at level 1, followed by its areas at level 2. For example, level L1 with
	 * areas A and B and level L2 with none gives [loss, L1, A, B]. With no levels the list is
	 * empty and has no loss node.
	 */
	private ArrayList<NodeInfo> setStringValueEntry(int lossNode,int level)
	{
		ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
		
		ArrayList<DryArea> areainfo = new ArrayList<DryArea>();
		
    		alLevel = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
    	if(alLevel!=null && alLevel.size()>0)
		{		  
    		Loss ls = GenericDAO.getLoss(CachedInfo._lossId, "1");
			NodeInfo lossNodeInfo = getNode(lossNode,ls);
			nodes.add(lossNodeInfo);
		
			for(DryLevel dl : alLevel)
			{
				areainfo = GenericDAO.getDryAreas(dl._guid_tx, "1");
				if(areainfo!=null && areainfo.size()>0)
				{
				    NodeInfo levelNode = getNode(1,dl);
					nodes.add(levelNode);
					
					for(DryArea dr : areainfo)
					{
						NodeInfo areaNodeInfo = getNode(2,dr);
						nodes.add(areaNodeInfo);
					}
				}
			}			
	    }
		
		return nodes;
	}
		
	/**
	 * Helper function to create a node.
	 * @param lvl Level of the node.
	 * @param id String Id of the node.
	 * @param caption String Caption of the node.
	 * @return a NodeInfo.
	 */
	private NodeInfo getNode(int lvl, String id, String caption)
	{
		int level = lvl;	
		NodeInfo node = new NodeInfo(level, id, caption);
		return node;
	}
	
	private NodeInfo getNode(int lvl,IDryItem item)
	{
		NodeInfo node;
		
		// The loss node ignores the passed item and fetches the loss again, using the cached loss
		// id as its id and the contact name as its caption.
		if(lvl==0){
			Loss ls = GenericDAO.getLoss(CachedInfo._lossId, "1");
			 node=getNode(lvl,CachedInfo._lossId, ls.getContactName());
		}else{
		     node=getNode(lvl,item.Id(),item.Name());
		}
		
		return node;
	}
	
	private void buildTreeViewNode(TreeViewList treeView,ArrayList<NodeInfo> nodes, int LEVELS_NUMBER)
	{
		new TreeViewUtils(ScanNodeSelectActivity.this, treeView, nodes, LEVELS_NUMBER).setTreeViewAdapter("");
	}

}
