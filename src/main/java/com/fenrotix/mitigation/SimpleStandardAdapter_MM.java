/*
 * Tree-view adapter for fragments whose rows show node captions and whose click handling depends
 * on the host type. For ReadingModule_MM it highlights the chosen row, records level-1 ids as the
 * fragment's selected area and ticks leaf checkboxes. For EquipmentsAddActivity it passes the
 * click to the base class and tints the row. For PictureFragmentActivity it moves the picture
 * whose GUID is in _areaToHighlight under the clicked node, renaming the file and updating its
 * LOSSPIC row. _prevViewGroup holds the last highlighted row so its background can be reset.
 * _areaToHighlight and _lastTreeNodeId are static and shared by all instances.
 */
package com.fenrotix.mitigation;

import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.treeview.AbstractTreeViewAdapter;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeNodeInfo;
import com.fenrotix.mitigation.treeview.TreeStateManager;
import com.fenrotix.mitigation.util.ImageFileUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.util.Set;

public class SimpleStandardAdapter_MM extends
    AbstractTreeViewAdapter<Long> {

  private Fragment _act;
  /**
   * Row that last got the selected background; reset to the default before another row is
   * highlighted.
   */
  private View _prevViewGroup;
  private View _mprevViewGroup;
  /**
   * Static; for picture hosts it holds the GUID of the picture being reassigned, and any
   * constructor given a string overwrites it for all instances.
   */
  public static String _areaToHighlight = null;
  /**
   * Static id of the last level-1 node chosen by a reading host.
   */
  public static  String _lastTreeNodeId = "";
  int eqpAreaCount = 0;

  @Override
  public void nodeClicked(TreeNodeInfo info) {

  }


  public SimpleStandardAdapter_MM(Fragment fact, Set<Long> selectedIds,
      TreeStateManager<Long> treeStateManager, int numberOfLevels) {
    super(fact.getActivity(), treeStateManager, numberOfLevels);
    this._act = fact;
    this.eqpAreaCount=0;
  }

  public SimpleStandardAdapter_MM(Fragment fact, Set<Long> selectedIds,
      TreeStateManager<Long> treeStateManager, int numberOfLevels,String a) {
    super(fact.getActivity(), treeStateManager, numberOfLevels);
    this._act = fact;
    this.eqpAreaCount=0;
    this._areaToHighlight = a;
  }

  public SimpleStandardAdapter_MM(Fragment fact, Set<Long> selectedIds,
	      TreeStateManager<Long> treeStateManager, int numberOfLevels,String a,String h) {
	    super(fact.getActivity(), treeStateManager, numberOfLevels);
	    this._act = fact;
	    this.eqpAreaCount=0;
	    this._areaToHighlight = a;
	  }

  int ctr=0;
  int pos=0;
  /**
   * Returns an empty caption when the node info carries no node.
   */
  private String getDescription(long id) {
    NodeInfo ni = getManager().getNodeInfo(id).getNode();

    if (ni != null)
      return ni.getCaption();
    else
      return "";
  }

  @Override
  public View getNewChildView(TreeNodeInfo<Long> treeNodeInfo) {
    // Inflated with no parent; updateView fills in the caption and host-specific state.
    LinearLayout viewLayout = (LinearLayout) getActivity().getLayoutInflater()
        .inflate(R.layout.demo_list_item, null);
    return updateView(viewLayout, treeNodeInfo);
  }

  @Override
  public LinearLayout updateView(View view,
      TreeNodeInfo<Long> treeNodeInfo) {
    LinearLayout vL = (LinearLayout) view;

    TextView descr = (TextView) vL
        .findViewById(R.id.demo_list_item_description);
    descr.setText(getDescription(treeNodeInfo.getId()));
    ImageView ltimg = (ImageView) view.findViewById(R.id.icon);
    ltimg.setVisibility(View.GONE);

    // For reading hosts, a row is drawn selected only when its node id equals the fragment's
    // _selectedAreaId, so a rebind after refresh restores the highlight from that field.
    if(_act instanceof ReadingModule_MM){

    	String sCode = treeNodeInfo.getNode().getId();
    	 ReadingModule_MM frag1=(ReadingModule_MM)_act;

    	if(StringUtil.isEmpty(sCode) || !(sCode.equalsIgnoreCase(frag1._selectedAreaId ))){
    	  		 view.setBackgroundResource(R.drawable.treeviewbgrnd);
    	     }else   {
    	      view.setBackgroundResource(R.drawable.seltreeviewbgrnd);
    	          this._prevViewGroup=view;
    	          // A matching level-1 row also records its id in the static _lastTreeNodeId and
    	          // writes it back to the fragment.
    	          if(treeNodeInfo.getLevel() == 1 ){
    	    	  _lastTreeNodeId =treeNodeInfo.getNode().getId();
    	    	  ((ReadingModule_MM)_act)._selectedAreaId = _lastTreeNodeId;
    	     }
    	}
    }

    // Picture hosts hide the edit and delete icons on every row.
    if(_act instanceof PictureFragmentActivity){
    	ImageView estedit= (ImageView) view.findViewById(R.id.imageViewEditTrip);
	    ImageView estdel= (ImageView) view.findViewById(R.id.imageViewDelTrip);
	    estedit.setVisibility(View.GONE);
	    estdel.setVisibility(View.GONE);
    }

    return vL;
  }

  @Override
  public void handleItemClick(View view, Object obj) {
	  ViewGroup vg = (ViewGroup) view;
	    final Long id = (Long) (obj);

	    TreeNodeInfo nodeInfo = getManager().getNodeInfo(id);

	     if(_act instanceof ReadingModule_MM){
	    	// In reading-section mode, parent nodes go to the base class, which expands or
	    	// collapses them, and the reading panel is hidden. Leaf nodes are highlighted and have
	    	// their checkbox ticked.
	    	if(((ReadingModule_MM)_act).isReadingSec){


	    		if (nodeInfo.isWithChildren()){
	    			  super.handleItemClick(view, obj);
	    			  ReadingModule_MM recm =((ReadingModule_MM)_act);
	    			  recm.lnPsychroReading.setVisibility(View.GONE);
	    		  }else {
	    			  String sCode= nodeInfo.getNode().getId();
	    			  if(_prevViewGroup!=null){
	    				  _prevViewGroup.setBackgroundResource(R.drawable.treeviewbgrnd);
	    			  }

	    			  if(_mprevViewGroup!=null){
	    				  _mprevViewGroup.setBackgroundResource(R.drawable.treeviewbgrnd);
	    			  }
	    			  vg.setBackgroundResource(R.drawable.seltreeviewbgrnd);
	    			_prevViewGroup = vg;

	    			CheckBox cb = (CheckBox) vg.findViewById(R.id.demo_list_checkbox);

	    		        // performClick runs only when the box is unchecked, so clicking a leaf
	    		        // again never unticks it; the click also runs the checkbox's own listener.
	    		        if (!cb.isChecked()) {
	    		             (cb).performClick();
	    		        }

	    		  }
	    	}else{
	    String sCode= nodeInfo.getNode().getId();
	    String scaption = nodeInfo.getNode().getCaption();
	        // Outside reading-section mode, any node can be highlighted, but only level-1 nodes
	        // change the selected area.
	        if(nodeInfo.getLevel() == 1 ){

		     _lastTreeNodeId =nodeInfo.getNode().getId();
		           ((ReadingModule_MM)_act)._selectedAreaId = _lastTreeNodeId;
		         }

	    	  if(_prevViewGroup!=null)
			      _prevViewGroup.setBackgroundResource(R.drawable.treeviewbgrnd);


	           vg.setBackgroundResource(R.drawable.seltreeviewbgrnd);
			   _prevViewGroup = vg;
	    	// refresh rebinds the rows, and updateView then draws the highlight again from
	    	// _selectedAreaId.
	    	refresh();
	    	}

	      }
	      else if(_act instanceof EquipmentsAddActivity ){
	    	  try{
	          // The base class gets the previous row as well; anything thrown is printed, and the
	          // highlight steps after the throw are skipped.
	          super.handleItemClick(view, obj, _prevViewGroup);
	    	  if(_prevViewGroup!=null)
			      _prevViewGroup.setBackgroundResource(R.drawable.treeviewbgrnd);


	           vg.setBackgroundColor(_act.getResources().getColor(R.color.listitemselectcolor));
			   _prevViewGroup = vg;

	       }catch(Throwable te){
	    	   te.printStackTrace();
	       }


	      }else if(_act instanceof PictureFragmentActivity){

	    	  PictureFragmentActivity frag = (PictureFragmentActivity)_act;
	    	  // Picture flow: load the picture row by GUID, work out the clicked node's parent
	    	  // type, build a new path for it, and move the file there.
	    	  LossPictures lp = GenericDAO.getPictureInfo(_areaToHighlight);
	    	  String fileType= StringUtil.toString(lp.get_tag());
	    	  String picParType = getParentType(nodeInfo.getNode().getLevel(),nodeInfo.getNode().getId());
	    	  String fileName = buildFileName(fileType,picParType,nodeInfo.getNode().getId(),lp.get_picPath());

	    	  File srcfile=new File(lp.get_picPath());
	    	  // Apostrophes in the built path become underscores before the file is moved.
	    	  fileName = fileName.replaceAll("'", "_");
	    	  if(!srcfile.renameTo(new File(fileName))){
	    		  // The file stays where it is, so the row keeps pointing at it.
	    		  fileName = lp.get_picPath();
	    	  }

	    	   String tableName= "LOSSPIC";
	    			 String colToChange = "ISUPLOADED";
	    			 int chg=0;
	    			 // Path, parent id and parent type are passed through sqlEscapeString, and the
	    			 // GUID is bound as the single argument. ISUPLOADED is set to '0', TAG is
	    			 // cleared and CLOUD_UPLOAD_STATUS to 0, so the picture counts as not uploaded
	    			 // under its new parent.
	    			 String sql="UPDATE " + tableName +" SET PIC_PATH="+ DatabaseUtils.sqlEscapeString(fileName) +","+ colToChange+"='"+chg + "',TAG=''," +
	    			 		"PARENT_ID_TX = "+ DatabaseUtils.sqlEscapeString(nodeInfo.getNode().getId()) +", "+"PARENT_TYPE ="+
	    			  DatabaseUtils.sqlEscapeString(picParType)+",CLOUD_UPLOAD_STATUS=0"+
	                 " WHERE GUID_TX=? ";

	    		 try{
	    			 if(DBInitializer.getDbHelper().tryExecuteWithArgs(sql, _areaToHighlight))
	    			      {
	    			      // The loss timestamp is updated only when tryExecuteWithArgs reports success.
	    			      Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
	    			      }

	    			 // Closes the progress dialog on the static logFrag, rebuilds its tree and
	    			 // shows options for the clicked node; errors here are printed, while errors
	    			 // in the enclosing try are ignored.
	    			 try {
	    			   PictureFragmentActivity.logFrag.pd.dismiss();
	    				 PictureFragmentActivity.logFrag.buildTreeNodeInfo();
	    			        PictureFragmentActivity.logFrag.showPictureOption(nodeInfo.getLevel(), nodeInfo.getNode().getId());
	    	           } catch(Exception e){
	    	            e.printStackTrace();
	    	           }
	              }catch(Throwable te){}
	      }

   }

    /**
     * Level 0 is always LOSS. Deeper ids are tried as dry level, then dry area, then floor object,
     * falling back to MMPOINT; with sketch display on, an id ending in "@" is SKETCH before any
     * lookup. Example: level 2, not a dry level but a dry area gives DRYAREA.
     */
    private String getParentType(int level,String id){
	      String ptype="";
	      if(level==0) ptype="LOSS";
	      else {
	           if(!GenericDAO.isDisplaySketch()){
		            if(GenericDAO.getDryLevel(id)!=null) ptype="DRYLEVEL";
	                else if(GenericDAO.getDryArea(id,"1")!=null) ptype="DRYAREA";
			        else if(GenericDAO.getFloorObject(id)!=null) ptype="EQP";
			        else ptype="MMPOINT";

		   }else{
	            if(id.endsWith("@")) ptype="SKETCH";
		        else if(GenericDAO.getDryLevel(id)!=null) ptype="DRYLEVEL";
     	        else if(GenericDAO.getDryArea(id,"1")!=null) ptype="DRYAREA";
     	        else if(GenericDAO.getFloorObject(id)!=null) ptype="EQP";
     	        else ptype="MMPOINT";

	           }
	      }

	      return ptype;
    }

    @Override
	public long getItemId(int position) {
		// Maps a list position to the tree node id via the base class.
		return getTreeId(position);
	}

    /**
     * The ft argument is overwritten: VIDEO when picPath is a video file, otherwise IMAGE. The
     * extension is chosen the same way (.mp4 or .jpg), and the path is built from the parent type,
     * the name of the loss stored under key LOSSID, the type and the parent id.
     */
    private String buildFileName(String ft,String plevel,String parentid,String picPath){
    	ft="IMAGE";
    	String fPath=null;

    	if(Utils.isVideoFile(picPath)){
    		ft="VIDEO";
    	}

    	Loss lObj = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");

		if(Utils.isVideoFile(picPath)){
    		fPath=ImageFileUtils.createvFilePath(plevel,lObj.get_loss_nm(),ft,".mp4",parentid);
    	}else
			fPath=ImageFileUtils.createvFilePath(plevel,lObj.get_loss_nm(),ft,".jpg",parentid);


    	return fPath;
    }

  }
