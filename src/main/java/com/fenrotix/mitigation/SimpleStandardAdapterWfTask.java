/*
 * Renders and handles clicks for the rows of a tree view whose nodes are keyed by Long ids, and
 * changes what it shows and does by testing the concrete type of the host activity. updateView
 * first hides the row's optional widgets, then applies the branch for the host: highlight when the
 * node id matches that host's selected id, a status icon from GenericDAO lookups, and text colors.
 * handleItemClick resolves the clicked node through the tree state manager, usually runs the base
 * adapter's click handling, and then pushes the node id into the host activity. _prevViewGroup is
 * shared by both paths: whichever row was last highlighted is reset to the plain background before
 * a new one is highlighted. Template selection is handed to TemplateLoader, which posts its view
 * work to the UI thread.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.LineItem;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.treeview.AbstractTreeViewAdapter;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeNodeInfo;
import com.fenrotix.mitigation.treeview.TreeStateManager;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

/**
 * Tree adapter over Long node ids; it keeps the host activity so every rendering and click
 * decision can branch on its type.
 */
public class SimpleStandardAdapterWfTask extends
		AbstractTreeViewAdapter<Long> {

	/**
	 * Row that last received the selected look, either in updateView when it matched the host's
	 * selected id or in a click handler; click handlers reset its background before highlighting a
	 * new row.
	 */
	private View _prevViewGroup;
	/**
	 * Row handed to handleItemClickForRec when the equipment click path throws; it is replaced by
	 * the clicked view afterwards.
	 */
	private View _tempView;
	LinearLayout lnrSubView = null;
	LinearLayout lnrRootView = null;
	TextView tvSubDesc = null;

	/**
	 * Node id that the equipment branch of updateView compares case-insensitively to decide which
	 * row to highlight; set by the second constructor and by clicks in the pricing and equipment
	 * branches.
	 */
	private String _areaToHighlight;

	/**
	 * Host activity; its instanceof tests choose the branch taken in updateView, handleItemClick
	 * and nodeClicked.
	 */
	private Activity _act;

	/**
	 * Passes the state manager and level count to the base adapter and keeps the activity for the
	 * type dispatch; no area is preset for highlighting.
	 */
	public SimpleStandardAdapterWfTask(Activity activity,
			Set<Long> collapsedGroup,
			TreeStateManager<Long> treeStateManager,
			int numberOfLevels) {
		super(activity, treeStateManager, numberOfLevels);
		this._act = activity;
	}

	/**
	 * Same as the other constructor, but also records the area id whose row should be highlighted
	 * and resets the highlight counter.
	 */
	public SimpleStandardAdapterWfTask(Activity activity,
			Set<Long> collapsedGroup,
			TreeStateManager<Long> treeStateManager,
			int numberOfLevels, String areaToHighlight) {
		super(activity, treeStateManager, numberOfLevels);
		this._act = activity;
		eqpAreaCount = 0;
		this._areaToHighlight = areaToHighlight;
	}

	/**
	 * Looks the tree id up in the state manager and returns the node's caption, or an empty string
	 * when the entry carries no node.
	 */
	private String getDescription(long id) {
		NodeInfo info = getManager().getNodeInfo(id).getNode();
		if (info != null)
			return info.getCaption();
		return "";
	}

	/**
	 * Inflates a fresh row with no parent and fills it through updateView, so new rows get the
	 * same setup as rows passed straight to updateView.
	 */
	@Override
	public View getNewChildView(TreeNodeInfo<Long> treeNode) {
		LinearLayout viewLayout = (LinearLayout) getActivity()
				.getLayoutInflater().inflate(R.layout.demo_list_item2, null);
		return updateView(viewLayout, treeNode);
	}

	@Override
	public LinearLayout updateView(View viewLayout, TreeNodeInfo<Long> treeNode) {
		LinearLayout lnr = (LinearLayout) viewLayout;
		TextView descriptionView = (TextView) lnr
				.findViewById(R.id.demo_list_item_description);
		LinearLayout lnrSubDesc = (LinearLayout) lnr
				.findViewById(R.id.lnrSubDesc);
		LinearLayout lnrSubDesc1 = (LinearLayout) lnr
				.findViewById(R.id.lnrSubDesc);
		TextView tvSubDesc = (TextView) lnr.findViewById(R.id.textViewSubDesc);
		// The sub-description, status icon and the three action buttons all start hidden so that
		// each host branch only reveals what applies to this node.
		lnrSubDesc.setVisibility(View.GONE);
		descriptionView.setText(getDescription(treeNode.getId()));
		// Font size and weight come from the node's depth; see setTextFontStyle.
		setTextFontStyle(treeNode.getLevel(), descriptionView);

		ImageView iv = (ImageView) viewLayout.findViewById(R.id.icon);
		iv.setVisibility(View.GONE);

		final ImageView imageViewDelTrip = (ImageView) viewLayout
				.findViewById(R.id.imageViewDelTrip);
		final ImageView imageViewEditTrip = (ImageView) viewLayout
				.findViewById(R.id.imageViewEditTrip);
		final ImageView imageViewInfo = (ImageView) viewLayout
				.findViewById(R.id.imageViewInfo);
		imageViewInfo.setVisibility(View.GONE);
		imageViewEditTrip.setVisibility(View.GONE);
		imageViewDelTrip.setVisibility(View.GONE);

		// Quick-menu host: level 0 rows get the info and delete buttons, while the edit button is
		// INVISIBLE rather than GONE and so still takes up its space; deeper rows show the
		// sub-description instead.
		if (_act instanceof QuickmenuTabActivity) {
			if (treeNode.getNode().getLevel() == 0) {
				imageViewDelTrip.setVisibility(View.VISIBLE);
				imageViewEditTrip.setVisibility(View.INVISIBLE);
				imageViewInfo.setVisibility(View.VISIBLE);
				// The node id travels in each button's tag, and the listeners read the tag back at
				// click time and pass it to the activity.
				imageViewInfo.setTag(treeNode.getNode().getId());

				// A node with id "-1" keeps the info button but has delete and edit made
				// invisible.
				if ("-1".equalsIgnoreCase(treeNode.getNode().getId())) {
					iv.setVisibility(View.GONE);
					imageViewDelTrip.setVisibility(View.INVISIBLE);
					imageViewEditTrip.setVisibility(View.INVISIBLE);
				}

				imageViewInfo.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						((QuickmenuTabActivity) _act).showHelp(imageViewInfo
								.getTag().toString());
					}
				});
				imageViewDelTrip.setTag(treeNode.getNode().getId());
				imageViewEditTrip.setTag(treeNode.getNode().getId());

				imageViewDelTrip.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						((QuickmenuTabActivity) _act)
								.deleteTrip(imageViewDelTrip.getTag()
										.toString());
					}
				});
				imageViewEditTrip.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						((QuickmenuTabActivity) _act)
								.editTrip(imageViewEditTrip.getTag()
										.toString());
					}
				});
			} else
				lnrSubDesc.setVisibility(View.VISIBLE);

			// An empty sub-caption sets empty text, so the view never keeps text from an earlier
			// node.
			if (!StringUtil.isEmpty(treeNode.getNode().getSubCaption()))
				tvSubDesc.setText(treeNode.getNode().getSubCaption());
			else
				tvSubDesc.setText("");

			int bgColor = treeNode.getNode().getBgColor();
			int fontColor = treeNode.getNode().getTextColor();
			// If either color is 0 the node's colors are ignored and the row falls back to a
			// transparent background with black text; for example a background of 0xFFFFFF00 with
			// text color 0 still yields black text on transparent.
			if (bgColor == 0 || fontColor == 0) {
				descriptionView.setBackgroundColor(0);
				descriptionView.setTextColor(Color.BLACK);
				tvSubDesc.setBackgroundColor(0);
				tvSubDesc.setTextColor(Color.BLACK);
			} else {
				descriptionView.setBackgroundColor(bgColor);
				descriptionView.setTextColor(fontColor);
				tvSubDesc.setBackgroundColor(bgColor);
				tvSubDesc.setTextColor(fontColor);
			}

		} else if (_act instanceof WoTemplateActivity) {
			((WoTemplateActivity) _act).AreaSelControl()
					.setVisibility(View.GONE);
			// Template host: the area selector is hidden and the text reset to black, then the row
			// is highlighted with white text when its id equals the static _lastSelectedNodeId
			// that TemplateLoader sets after a template click.
			descriptionView.setTextColor(_act.getResources().getColor(
					R.color.black));
			ViewGroup parentTable = (ViewGroup) viewLayout;
			String nodeId = treeNode.getNode().getId();

			// An empty id cannot be the selected node, so it gets the plain background.
			if (StringUtil.isEmpty(nodeId)) {
				viewLayout.setBackgroundResource(R.drawable.treeviewbgrnd);
			} else
			if (nodeId
					.equalsIgnoreCase(WoTemplateActivity._lastSelectedNodeId)) {
				viewLayout
						.setBackgroundResource(R.drawable.seltreeviewbgrnd);
				// Remembered so the next template click can reset this row's background and text
				// color.
				_prevViewGroup = viewLayout;
				descriptionView.setTextColor(_act.getResources().getColor(
						R.color.white));
			} else {
				viewLayout.setBackgroundResource(R.drawable.treeviewbgrnd);
			}

			// Status icon: a node with a work-authorization template shows hasdata or nodata by
			// whether that authorization is saved; otherwise a node with a dynamic form type shows
			// hasdata or nodata by whether a record exists; a node with neither keeps the icon
			// hidden and only gets black text.
			WoAuthType authBean = GenericDAO.getWoAuthTemplate(nodeId);
			// The fourth child of the row layout is cast to a TextView, so this depends on the
			// view order inside demo_list_item2.
			TextView txtView = (TextView) parentTable.getChildAt(3);
			ImageView imgView = (ImageView) parentTable
					.findViewById(R.id.icon);
			if (authBean != null) {
				boolean isSaved = GenericDAO
						.isWorkAuthorizationSaved(nodeId);// check if work auth
				// is saved for
				// the selected wt
				// id.
				if (isSaved) {
					imgView.setVisibility(View.VISIBLE);
					imgView.setImageResource(R.drawable.hasdata);
				} else {
					imgView.setVisibility(View.VISIBLE);
					imgView.setImageResource(R.drawable.nodata);
				}

			} else {
				String dynFormType = GenericDAO
						.getDynamicFormType(nodeId);// if a dynamic form exists
				// against the selected node,
				// then look if there exists
				// form saved.
				boolean isSaved;
				if (!StringUtil.isEmpty(dynFormType)) {
					isSaved = GenericDAO.isDynamicRecordExists(nodeId,
							"1");
					if (isSaved) {
						imgView.setVisibility(View.VISIBLE);
						imgView.setImageResource(R.drawable.hasdata);
					} else {
						imgView.setVisibility(View.VISIBLE);
						imgView.setImageResource(R.drawable.nodata);
					}

				} else {// no dynamic form template exists.
					txtView.setTextColor(Color.BLACK);
				}
			}
		}

		// Class and category host: level 1 rows always show an icon, nowaterdata or yeswaterdata
		// depending on whether total affected values are saved for the node.
		if (_act instanceof ClassCatHelperActivity) {
			if (treeNode.getNode().getLevel() == 1) {
				iv.setVisibility(View.VISIBLE);
				if (!GenericDAO
						.isTotalAffectedSaved((treeNode.getNode().getId()))) {
					iv.setImageResource(R.drawable.nowaterdata);
				} else
					iv.setImageResource(R.drawable.yeswaterdata);
			}

			// The selected row is the one whose id matches the activity's AreaId(); an empty id
			// always gets the plain background.
			String nodeId = treeNode.getNode().getId();
			if (StringUtil.isEmpty(nodeId)
					|| !nodeId.equalsIgnoreCase(((ClassCatHelperActivity) _act).AreaId())) {
				viewLayout.setBackgroundResource(R.drawable.treeviewbgrnd);
			} else {
				viewLayout
						.setBackgroundResource(R.drawable.seltreeviewbgrnd);
				_prevViewGroup = viewLayout;
			}
			ViewGroup parentTable = (ViewGroup) viewLayout;
		}

		// -----------------------worksheet activity--------//

		if (_act instanceof WorksheetActivity) {
			// Worksheet host: the highlight follows the activity's _selectedNodeId, which
			// handleItemClick sets, so the clicked row stays highlighted when rows are redrawn.
			String nodeId = treeNode.getNode().getId();
			WorksheetActivity parentAct = (WorksheetActivity) _act;
			if (nodeId != null
					&& nodeId.equalsIgnoreCase(parentAct._selectedNodeId)) {
				viewLayout
						.setBackgroundResource(R.drawable.seltreeviewbgrnd);
				_prevViewGroup = viewLayout;
			} else {
				viewLayout.setBackgroundResource(R.drawable.treeviewbgrnd);
			}

			ViewGroup parentTable = (ViewGroup) viewLayout;
			ArrayList<LineItem> alLineItems = GenericDAO
					.getLineItems(nodeId, true);
			TextView txtView = (TextView) parentTable.getChildAt(3);
			ImageView imgView = (ImageView) parentTable
					.findViewById(R.id.icon);
			// Any line item for the node shows the hasdata icon; an empty list leaves the icon
			// hidden and makes the text black.
			if (alLineItems.isEmpty()) {
				txtView.setTextColor(Color.BLACK);
			} else {
				imgView.setVisibility(View.VISIBLE);
				imgView.setImageResource(R.drawable.hasdata);
			}

		}

		// Pricing host: the row matching _selectedId also copies that id into _selectedTreeNodeId,
		// so the activity records the selected tree node when its row is drawn.
		if (_act instanceof CustomPricingHome) {
			String nodeId = treeNode.getNode().getId();
			CustomPricingHome parentAct = (CustomPricingHome) _act;
			if (nodeId != null && nodeId.equalsIgnoreCase(parentAct._selectedId)) {
				parentAct._selectedTreeNodeId= parentAct._selectedId;
				viewLayout
						.setBackgroundResource(R.drawable.seltreeviewbgrnd);
				_prevViewGroup = viewLayout;
			} else {
				viewLayout.setBackgroundResource(R.drawable.treeviewbgrnd);
			}

			ViewGroup parentTable = (ViewGroup) viewLayout;

			TextView txtView = (TextView) parentTable.getChildAt(3);

			// If the saved-pricing lookup throws, the trace is printed and the row keeps a hidden
			// icon and its current text color.
			try {
				boolean pricingSaved = GenericDAO
						.isPricingSavedAgainstTemplate(
								parentAct._selectedTemplateId, nodeId);
				if (pricingSaved) {

					ImageView imgView = (ImageView) parentTable
							.findViewById(R.id.icon);
					imgView.setVisibility(View.VISIBLE);
					imgView.setImageResource(R.drawable.hasdata);
				} else {
					txtView.setTextColor(Color.BLACK);

				}

			} catch (Exception e) {

				e.printStackTrace();

			}

		}
		// Equipment host: the row whose id matches _areaToHighlight is highlighted, the counter
		// goes up and the activity is told that area was scanned; this runs each time that row is
		// drawn, so the counter grows once per draw.
		if (_act instanceof EquipmentsAddActivity) {
			String nodeId = treeNode.getNode().getId();
			if (StringUtil.toString(_areaToHighlight).equalsIgnoreCase(nodeId)) {
				viewLayout
						.setBackgroundResource(R.drawable.seltreeviewbgrnd);
				_prevViewGroup = viewLayout;
				eqpAreaCount++;

				ArrayList<String> tempList = new ArrayList<String>();

				tempList.add(treeNode.getNode().getId());
				((EquipmentsAddActivity) _act).setScannedArea(treeNode);
			} else {
				viewLayout.setBackgroundResource(R.drawable.treeviewbgrnd);
			}

			ViewGroup parentTable = (ViewGroup) viewLayout;
			TextView txtView = (TextView) parentTable.getChildAt(3);
			ImageView imgView = (ImageView) parentTable
					.findViewById(R.id.icon);
			// A positive equipment count for the area shows the hasdata icon; zero leaves the icon
			// hidden and makes the text black.
			int countEqpmt = GenericDAO
					.getEquipmentCountForArea(treeNode.getNode().getId());
			if (countEqpmt > 0) {
				imgView.setVisibility(View.VISIBLE);
				imgView.setImageResource(R.drawable.hasdata);
			} else
				txtView.setTextColor(Color.BLACK);
		}

		// Reading host: status icons are only set while the activity is in its reading section.
		if (_act instanceof ReadingModule_MM) {
			String nodeId = treeNode.getNode().getId();
			if (((ReadingModule_MM) _act).isReadingSec) {
				String id = treeNode.getNode().getId();

				ReadingModule_MM parentAct = (ReadingModule_MM) _act;
				// If the dry chamber log cannot be loaded, the trace is printed and the node takes
				// the no-log path below.
				DryLog dryLog = null;
				try {
					dryLog = GenericDAO.getDryChamberLog(id);
				} catch (Exception e) {
					e.printStackTrace();
				}

				ViewGroup parentTable = (ViewGroup) viewLayout;
				TextView txtView = (TextView) parentTable.getChildAt(3);
				ImageView imgView = (ImageView) parentTable
						.findViewById(R.id.icon);
				if (dryLog != null) {
					if ("D".equalsIgnoreCase(dryLog.get_log_cd())
							|| "I".equalsIgnoreCase(dryLog.get_log_cd())
							|| "C".equalsIgnoreCase(dryLog.get_log_cd())) {
						boolean finalIsActive = true;

						String currentDate = StringUtil
								.formatDate(Calendar.getInstance()
										.getTimeInMillis());
						String currentDateAndTime = MitigationExceptionUtils
								.getMaxDateForFinalTrip();

						// The trip id is the first cell of the first row returned for the latest
						// final-trip date; if that lookup throws it stays 0 and readings are
						// checked against trip 0.
						int currentTripId = 0;
						try {
							currentTripId = MitigationExceptionUtils
									.getTripAndTripDay(currentDateAndTime)[0][0];
						} catch (Exception e) {
							e.printStackTrace();
						}

						boolean isSaved = GenericDAO.isReadingGiven(id,
								currentTripId, finalIsActive);
						if (isSaved) {
							imgView.setVisibility(View.VISIBLE);
							imgView.setImageResource(R.drawable.hasdata);
						} else
							txtView.setTextColor(Color.BLACK);

					} else {// active case.
						boolean finalIsActive = true;

						String currentDate = StringUtil
								.formatDate(Calendar.getInstance()
										.getTimeInMillis());
						String currentDateAndTime = MitigationExceptionUtils
								.getMaxDateForFinalTrip();

						int currentTripId = 0;
						try {
							currentTripId = MitigationExceptionUtils
									.getTripAndTripDay(currentDateAndTime)[0][0];
						} catch (Exception e) {
							e.printStackTrace();
						}

						boolean isSaved = GenericDAO.isReadingGiven(id,
								currentTripId, finalIsActive);
						if (isSaved) {
							imgView.setVisibility(View.VISIBLE);
							imgView.setImageResource(R.drawable.hasdata);
						} else
							txtView.setTextColor(Color.BLACK);
					}

				} else {
					// No dry chamber log exists for this node, so readings are checked with the
					// active flag false.
					boolean finalIsActive = false;
					String currentDate = StringUtil
							.formatDate(Calendar.getInstance()
									.getTimeInMillis());
					String currentDateAndTime = MitigationExceptionUtils
							.getMaxDateForFinalTrip();
					int currentTripId = 0;
					try {
						currentTripId = MitigationExceptionUtils
								.getTripAndTripDay(currentDateAndTime)[0][0];
					} catch (Exception e) {
						e.printStackTrace();
					}

					boolean isSaved = GenericDAO.isReadingGiven(id,
							currentTripId, finalIsActive);
					if (isSaved) {
						imgView.setVisibility(View.VISIBLE);
						imgView.setImageResource(R.drawable.hasdata);
					} else
						txtView.setTextColor(Color.BLACK);
				}
			}

		}

		return lnr;
	}

	/**
	 * Level 0 gets 15dp bold, level 1 14dp bold and any deeper level 12dp; each size is converted
	 * to pixels first, which is why the pixel unit is passed to setTextSize.
	 */
	private void setTextFontStyle(int level, TextView descriptionView) {
		switch (level) {
		case 0:
			descriptionView
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							UIUtils.getConvertDpToPx(_act,
									15.0F));
			descriptionView.setTypeface(null, Typeface.BOLD);
			break;
		case 1:
			descriptionView
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							UIUtils.getConvertDpToPx(_act,
									14.0F));
			descriptionView.setTypeface(null, Typeface.BOLD);
			break;
		default:
			descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					UIUtils.getConvertDpToPx(_act, 12.0F));
			break;
		}

	}

	/**
	 * Hands the area id to Utils, which copies area values onto floor values before the helper
	 * activity redraws its layout.
	 */
	private void updateFloorValuesWithAreaValues(String areaId) {

		Utils.updateFloorValuesWithAreaValues(areaId);

	}

	/**
	 * Counts how many times the equipment branch of updateView drew the highlighted area row;
	 * reset by the second constructor.
	 */
	int eqpAreaCount = 0;

	/**
	 * The clicked id must be a Long, since it is cast before the node is looked up; the host type
	 * then decides the branch, and most branches run the base click handling before or after
	 * moving the highlight.
	 */
	@Override
	public void handleItemClick(View view, Object id) {

		ViewGroup group = (ViewGroup) view;
		Long longId = (Long) id;
		TreeNodeInfo<Long> info = getManager().getNodeInfo(longId);

		if (_act instanceof QuickmenuTabActivity) {
			QuickmenuTabActivity quickMenuActivity = ((QuickmenuTabActivity) _act);
			if (info.getNode().getLevel() == 0) {

			} else {

				// Only level 1 rows switch the quick-menu tab, using the node id; level 0 and
				// deeper rows change nothing here.
				if (info.getNode().getLevel() == 1) {

					quickMenuActivity.setSelectedTab(info.getNode().getId());

				}
				else if (info.getNode().getLevel() == 1
						&& info.getNode()
								.getId()
								.equalsIgnoreCase(
										CachedInfo._actionItemTabActivity + "")) {

					quickMenuActivity.setSelectedTab(info.getNode().getId());
				}

			}
		}

		else if (_act instanceof WoTemplateActivity) {

			// Template host: after the base handling the activity gets the new node id and loses
			// its last selected id and checkbox items, then TemplateLoader updates the screens and
			// the highlight.
			super.handleItemClick(view, id);

			WoTemplateActivity woTemplateActivity = ((WoTemplateActivity) _act);
			woTemplateActivity.setId(info.getNode().getId());
			woTemplateActivity._lastSelectedId = "";
			woTemplateActivity.alCBoxItems = null;

			showTemplateData(info, group);
		}

		else if (_act instanceof ClassCatHelperActivity) {

			super.handleItemClick(view, id);

			ClassCatHelperActivity helperAct = ((ClassCatHelperActivity) _act);
			// Level 0 rows only get the base handling; deeper rows refresh floor values from the
			// area, rebuild the helper layout and move the highlight.
			if (info.getLevel() > 0)
			{
				if (_act instanceof ClassCatHelperActivity) {

					updateFloorValuesWithAreaValues(info.getNode().getId());
					((ClassCatHelperActivity) _act)
							.populateLayout(info.getNode().getId());

				}

				if (_prevViewGroup != null) {
					_prevViewGroup.setBackgroundResource(R.drawable.treeviewbgrnd);
				}
				// The clicked row gets the select color directly, while the previously highlighted
				// row goes back to the plain drawable.
				group.setBackgroundColor(_act.getResources().getColor(
						R.color.listitemselectcolor));
				_prevViewGroup = group;
			}
		}

		else if (_act instanceof CustomPricingHome) {

			// Pricing host: the node id becomes both the activity's selected id and
			// _areaToHighlight; layout index 0 shows saved items titled with the caption and
			// highlights that button, index 1 shows layout 1, and any other index changes no
			// layout.
			super.handleItemClick(view, id);

			CustomPricingHome pricingHome = ((CustomPricingHome) _act);
			pricingHome.setSelectedId(info.getNode().getId());
			pricingHome.setLayoutVisibility(true);
			int level = info.getLevel();
			if (_prevViewGroup != null) {
				_prevViewGroup
						.setBackgroundResource(R.drawable.treeviewbgrnd);
			}
			_areaToHighlight = info.getNode().getId();
			group.setBackgroundColor(_act.getResources().getColor(
					R.color.listitemselectcolor));
			_prevViewGroup = group;
			CustomPricingHome parentAct = (CustomPricingHome) _act;
			parentAct._selectedId=_areaToHighlight;
			if (parentAct._selectedLayoutIndex == 0) {

				// show saved items
				((CustomPricingHome) _act).showLayout(0, info.getNode()
						.getCaption());
				((CustomPricingHome) _act)
						.setButtonHighlighted(((CustomPricingHome) _act)._btnSavedItems);
			} 
			else if(parentAct._selectedLayoutIndex == 1)
			{
				((CustomPricingHome) _act)
				.showLayout(1);

			}

		}

		else if (_act instanceof EquipmentsAddActivity) {
			// Equipment host: the scanned area and highlight id are set before the base handling;
			// levels 0 and 1 show the equipment under the node, and deeper levels set the index to
			// the tree id and list equipment for a one-element list holding just this node id.
			String nodeId = info.getNode().getId();
			((EquipmentsAddActivity) _act).setScannedArea(info);
			_areaToHighlight = info.getNode().getId();
			try {
				super.handleItemClick(view, id, _prevViewGroup);

				if (info.getLevel() == 0) {

					((EquipmentsAddActivity) _act).showEquipmentUnderDc(info);
				} else if (info.getLevel() == 1) {

					((EquipmentsAddActivity) _act).showEquipmentUnderDc(info);

				} else {
					ArrayList<String> tempList = new ArrayList<String>();
					tempList.add(info.getNode().getId());

					((EquipmentsAddActivity) _act).setIndex(info.getId()
							.intValue());
					((EquipmentsAddActivity) _act).showEquipments(tempList,
							false);
				}

				// The clicked row becomes the previous row only when the whole block above
				// completed without throwing.
				_prevViewGroup = view;

			}

			catch (Exception e) {
				// If anything above throws, the row is handled through the base
				// handleItemClickForRec path instead; a level 0 row loads the air mover list
				// unless its caption is Dehumidifier, and deeper rows show the dehumidifiers in
				// use and the recommendation for the node.
				super.handleItemClickForRec(view, id, _tempView);
				_tempView = view;
				e.printStackTrace();
				if (info.getLevel() == 0) {
					if (!info.getNode().getCaption()
							.equalsIgnoreCase("Dehumidifier")) {

						((EquipmentsAddActivity) _act).setAirMoverList();

					}
				} else {
					((EquipmentsAddActivity) _act)
							.showCurrentlyUsedDehus(info.getNode().getId());
					((EquipmentsAddActivity) _act)
							.showDehuRecomendationDcWise(info.getNode().getId());
				}
			}

		}

		else if (_act instanceof WorksheetActivity) {
			// Worksheet host: the highlight moves before the base handling, then the node id
			// becomes both the area guid and _selectedNodeId, which updateView uses to
			// re-highlight the row.
			if (_prevViewGroup != null) {
				_prevViewGroup.setBackgroundResource(R.drawable.treeviewbgrnd);

			}
			String nodeId = info.getNode().getId();
			group.setBackgroundColor(_act.getResources().getColor(
					R.color.listitemselectcolor));
			_prevViewGroup = group;

			super.handleItemClick(view, id);
			((WorksheetActivity) _act)._areaGuid = info.getNode().getId();
			((WorksheetActivity) _act)._selectedNodeId = info.getNode()
					.getId();
			((WorksheetActivity) _act).setChangeVisibility(View.VISIBLE,
					View.GONE);
			((WorksheetActivity) _act).handleEvent(info.getNode().getCaption());

		}
		else if (_act instanceof ReadingModule_MM) {

			// Reading host, reading section only: rows with children get the base handling and
			// hide the psychrometric reading panel; leaf rows are highlighted, the list is
			// refreshed and the row's checkbox is clicked if unchecked, so a leaf click can tick
			// but never untick it.
			String nodeId = info.getNode().getId();
			if (((ReadingModule_MM) _act).isReadingSec) {
				if (info.isWithChildren()) {
					super.handleItemClick(view, id);
					((ReadingModule_MM) _act).lnPsychroReading
							.setVisibility(View.GONE);

				} else {
					nodeId = info.getNode().getId();
					if (_prevViewGroup != null) {
						_prevViewGroup
								.setBackgroundResource(R.drawable.treeviewbgrnd);
					}
					group.setBackgroundColor(_act.getResources().getColor(
							R.color.listitemselectcolor));
					_prevViewGroup = group;

					refresh();

					CheckBox cb = (CheckBox) group
							.findViewById(R.id.demo_list_checkbox);
					if (!cb.isChecked()) 
					cb.performClick();

				}
			}

		}
	}

	/**
	 * Starts the loader with an empty argument, which the loader ignores.
	 */
	private void showTemplateData(TreeNodeInfo<Long> info, View groupView) {
		new TemplateLoader(info, groupView).execute("");
	}

	/**
	 * Applies a template selection; doInBackground posts all of its work to the UI thread, because
	 * Android views may only be changed there, and returns an empty string at once.
	 */
	private class TemplateLoader extends AsyncTask<String, Integer, String> {

		private TreeNodeInfo<Long> info;
		private View groupView;

		private TemplateLoader(TreeNodeInfo<Long> info, View groupView) {
			this.info = info;
			this.groupView = groupView;
		}

		@Override
		public String doInBackground(String... value) {

			_act.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					WoTemplateActivity woTemplateActivity=((WoTemplateActivity) _act);

					woTemplateActivity.AreaSelControl().setVisibility(
							View.GONE);

					// Only rows deeper than level 1 open a form; the form type picks the screen,
					// so "WORKAUTH" opens the authorization screen, "Documents" the documents
					// view, and any other value, null included, a smart form in Add mode.
					if (info.getLevel() > 1) {
						boolean isSmartForm = false;
						boolean isWorkAuthorization = false;
						boolean isDocuments = false;
						String nodeId = info.getNode().getId();

						if ("WORKAUTH".equalsIgnoreCase(info.getNode()
								.getFormType())) {
							isWorkAuthorization = true;
						} else if ("Documents".equalsIgnoreCase(info.getNode()
								.getFormType())) {
							isDocuments = true;
						} else
							isSmartForm = true;

						if (isSmartForm) {
							woTemplateActivity.showBlankWithMessage(
									View.GONE);
							woTemplateActivity.showRespectiveScreen(
									View.GONE, View.VISIBLE);
							((WoTemplateActivity) _act)
									.setModeOfOperation("Add");
							((WoTemplateActivity) _act).showSmartForm(
									info.getNode().getId(), false);

							// The smart form and authorization cases store the node id in both the
							// instance and the static selection fields; the static one is what
							// updateView compares to highlight the row.
							woTemplateActivity._lastSelectedId = info
									.getNode().getId();
							WoTemplateActivity._lastSelectedNodeId = info
									.getNode().getId();
						} else if (isWorkAuthorization) {

							woTemplateActivity.showBlankWithMessage(
									View.GONE);
							woTemplateActivity
									.showRespectiveScreen(View.VISIBLE,
											View.GONE);// show
							// auth.
							// screen
							((WoTemplateActivity) _act).handleEvent(info
									.getNode().getId());

							woTemplateActivity._lastSelectedId = info
									.getNode().getId();
							WoTemplateActivity._lastSelectedNodeId = info
									.getNode().getId();

						}

						else if (isDocuments) {

							// Documents clear _lastSelectedId and become _lastSelectedNodeId, so
							// updateView highlights the Documents row.
							woTemplateActivity._lastSelectedId = "";
							WoTemplateActivity._lastSelectedNodeId = info
									.getNode().getId();
							((WoTemplateActivity) _act).showBlankWithMessage(View.VISIBLE);

							((WoTemplateActivity) _act)
									.showRespectiveScreen(View.GONE,
											View.GONE);
							((WoTemplateActivity) _act
									).showDocuments(info
									.getNode().getId());

						}

						// The previous row goes back to the plain background with black text, and
						// the clicked row gets the select color with white text, matching how
						// updateView draws the selected template row.
						if (_prevViewGroup != null) {
							TextView prevChildTxtView = (TextView) _prevViewGroup
									.findViewById(R.id.demo_list_item_description);
							_prevViewGroup
									.setBackgroundResource(R.drawable.treeviewbgrnd);
							if (prevChildTxtView != null)
								prevChildTxtView.setTextColor(_act
										.getResources().getColor(R.color.black));
						}

						TextView prevChildTxtView = (TextView) groupView
								.findViewById(R.id.demo_list_item_description);
						if (prevChildTxtView != null)
							prevChildTxtView.setTextColor(_act.getResources()
									.getColor(R.color.white));

						groupView.setBackgroundColor(_act.getResources()
								.getColor(R.color.listitemselectcolor));
						_prevViewGroup = groupView;
					} // end of group selection..of template.
					else {
						// Level 0 and 1 rows clear the last selected id and show the blank message
						// with both screens hidden; _lastSelectedNodeId is left as it was, so the
						// earlier highlight returns when rows are redrawn.
						woTemplateActivity._lastSelectedId = "";
						((WoTemplateActivity) _act).showBlankWithMessage(View.VISIBLE);
						((WoTemplateActivity) _act)
								.showRespectiveScreen(View.GONE, View.GONE);
					}

				}
			});
			return "";
		}
	}

	/**
	 * Returns the tree node id for the list position rather than the position itself.
	 */
	@Override
	public long getItemId(int position) {
		return getTreeId(position);
	}

	/**
	 * Only the quick-menu host reacts, setting its trip time text from the node caption and id;
	 * other hosts ignore this callback.
	 */
	@Override
	public void nodeClicked(TreeNodeInfo info) {

		if (_act instanceof QuickmenuTabActivity)
			((QuickmenuTabActivity) _act).setTripTimeText(
					StringUtil.toString(info.getNode().getCaption()),
					info.getNode().getId());
	}

}
