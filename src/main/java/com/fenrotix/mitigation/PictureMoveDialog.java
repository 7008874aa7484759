/*
 * Shows a dialog listing every picture group of the current loss as a leveled tree, so a picture
 * identified by picGuid can be moved to another node. setStringValueEntry walks the loss, its
 * equipment, dry levels, sketches, areas and moisture points through GenericDAO and returns a flat
 * list of NodeInfo with levels 0 to 3. buildTreeViewNode then hands that list, the host fragment,
 * the picture guid and the parent type to TreeViewUtils, which builds the adapter. The Cancel
 * button only dismisses the dialog.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.IDryItem;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.PictureInfo;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class PictureMoveDialog extends Dialog {
	private TreeViewList _treeViewPicture;
	private Button _btnCancel;
	private String _parentType;
	/**
	 * LEVEL_NUMBER is passed as the tree depth; areanode and pointnode are the level values used
	 * for level 2 and level 3 entries.
	 */
	int LEVEL_NUMBER = 4;
	int areanode = 2;
	int pointnode = 3;
	ArrayList<NodeInfo> nodes;
	PictureFragmentActivity _parent;
	String _picGuid;

	public PictureMoveDialog(Fragment act, String picGuid, String parentType) {
		super(act.getActivity());
		// The parent fragment must be a PictureFragmentActivity or this cast throws; it is later
		// passed to TreeViewUtils.
		_parent = (PictureFragmentActivity) act.getParentFragment();
		_picGuid = picGuid;
		_parentType = parentType;
	}

	/** Activity host (PictureModule): no PictureFragmentActivity, so the tree is not built. */
	public PictureMoveDialog(Activity act, String picGuid, String parentType) {
		super(act);
		_picGuid = picGuid;
		_parentType = parentType;
	}

	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dlg_picmove);
		setTitle("Tap on a node to move");
		_treeViewPicture = (TreeViewList) findViewById(R.id.treeViewPicMove);
		// Any error while loading or building is printed and swallowed, so the dialog still opens
		// with a working Cancel button.
		try {
			nodes = setStringValueEntry();
			buildTreeViewNode(_treeViewPicture, nodes, LEVEL_NUMBER);
		} catch (Throwable e2) {
			e2.printStackTrace();
		}
		_btnCancel = (Button) findViewById(R.id.btnCancel);
		_btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void buildTreeViewNode(TreeViewList treeView,
			ArrayList<NodeInfo> NodesInfo, int numberofLevel) {
		TreeViewUtils treeViewUtils = new TreeViewUtils(_parent, treeView,
				NodesInfo, numberofLevel);
		treeViewUtils.setTreeViewAdapterMM(_picGuid,_parentType);
	}

	private ArrayList<NodeInfo> setStringValueEntry() {
		// The list is flat, and each node's parent is implied by insertion order and level, so a
		// node must be added right after the node it belongs under.
		ArrayList<NodeInfo> nodelist = new ArrayList<NodeInfo>();
		/*
		 * Display External Picture tag
		 */
		PictureInfo extNode = GenericDAO.getPictureInfo("LOSS",
				Utils.getKeyValue("LOSSID"), false);
		boolean displaySketch = GenericDAO.isDisplaySketch();

		// Without a LOSS picture record the list stays empty and the tree shows nothing.
		if (extNode != null) {
			NodeInfo ntemp = getNode(0, extNode);
			nodelist.add(ntemp);
			/*
			 * Loss level picture tag...
			 */
			ArrayList<PictureInfo> lossLabelNodes = GenericDAO
					.getEquipmentPictureInfo(extNode.get_guIdTx());
			for (PictureInfo node : lossLabelNodes) {
				if (node != null) {
					nodelist.add(getNode(1, node));
				}
			}

			/*
			 * Dry level
			 */
			ArrayList<DryLevel> files = GenericDAO.getDryLevels(
					extNode.get_guIdTx(), "1");

			for (DryLevel dryLevel : files) {
				
					// Dry level entries are looked up with the sketch setting, while area and
					// point lookups always pass false.
					PictureInfo np = GenericDAO.getPictureInfo(
							"DRY_LEVEL", dryLevel.get_guid_tx(), displaySketch);
					if (np != null)
						nodelist.add(getNode(1, np));

				/*
				 * Display sketch Picture
				 */
				if (GenericDAO.isDisplaySketch()) {
					PictureInfo skPicInfo = GenericDAO.getSketchPictureInfo(dryLevel
							.get_guid_tx());
					if (skPicInfo != null) {
						NodeInfo node = getNode(1, skPicInfo);
						nodelist.add(node);
					}
				}
				
				/*
				 * Level Point equipment
				 */
				ArrayList<PictureInfo> lossLevelNodes = GenericDAO
						.getEquipmentPictureInfo(dryLevel.get_guid_tx());
				// Equipment on a dry level is placed at level 2, beside that level's areas.
				for (PictureInfo node : lossLevelNodes) {
					if (node != null)
						nodelist.add(getNode(areanode, node));
				}

				/*
				 * Area loop
				 */
				ArrayList<DryArea> areas = GenericDAO.getDryAreasForMM(dryLevel
						.get_guid_tx());

				for (DryArea area : areas) {
					PictureInfo areap = GenericDAO.getPictureInfo(
							"DRY_AREA", area.get_guid_tx(), false);
					if (areap != null)
						nodelist.add(getNode(areanode, areap));
					String lossAreaId = area.get_guid_tx();
					/*
					 * Area point equipments
					 */
					ArrayList<PictureInfo> equipNodes = GenericDAO
							.getEquipmentPictureInfo(area.get_guid_tx());
					// Equipment on an area sits at level 3, under the area node added just above.
					for (PictureInfo node : equipNodes) {
						if (node != null)
							nodelist.add(getNode(pointnode, node));
					}

					/*
					 * Moisture Areas..
					 */
					ArrayList<FloorObject> lossDetAreas = GenericDAO
							.getMoistureAreas(lossAreaId);

					for (FloorObject areaVal : lossDetAreas) {

						ArrayList<MoistureMappingPoints> lossAreaPoints = GenericDAO
								.getMoistureMapPoints(areaVal.get_uniqueId(), "1");
						// Each point's picture name is prefixed with its moisture area before the
						// node is made, giving "AreaName->PointName".
						for (MoistureMappingPoints temp : lossAreaPoints) {
							/*
							 * Get all associated picture...
							 */
							PictureInfo node = GenericDAO.getPictureInfo(
									"MoistureMappingPoints", temp._uniqueId, false);
							if (node != null) {
								String pointName = node.get_name();
								String nodeName = areaVal.get_name() + "->"
										+ pointName;
								node.set_name(nodeName);
								nodelist.add(getNode(pointnode, node));
							}
						}
					}
				}

			}
		}
		return nodelist;
	}

	NodeInfo getNode(int lvl, String pId,String pname) {
		return new NodeInfo(lvl, pId,pname);
	}

	/**
	 * Level 0 is always labelled "External" whatever the item's name; other levels use the name,
	 * so a "Kitchen" item with a count of 3 becomes "Kitchen [Picture Count : 3]".
	 */
	NodeInfo getNode(int lvl, IDryItem item) {
		String text="";

		if (lvl == 0) {// external.
			text = "External [Picture Count : "+item.Count()+"]";
			return getNode(lvl, item.Id(),text);
		}

		text = item.Name()+" [Picture Count : "+item.Count()+"]";
		return getNode(lvl, item.Id(),text);
	}
}
