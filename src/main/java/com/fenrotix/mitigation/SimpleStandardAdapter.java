/*
 * Adapts a Long-keyed tree list to several host screens: the Activity or Fragment passed to the
 * constructor decides how each row looks and what a click does. getNewChildView inflates a layout
 * chosen by host type and hands it to updateView. updateView fills the caption and sets the
 * selected background, and queries GenericDAO to choose a "has data" or "no data" status icon.
 * handleItemClick moves the highlight and pushes the clicked node id and follow-up screen changes
 * into the host's fields and methods. The fields _prevViewGroup and _areaToHighlight are shared by
 * binding and clicking, so the highlight survives re-binding and the next click can clear the
 * previous row.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.LineItem;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.custompricing.PriceLists;
import com.fenrotix.mitigation.treeview.AbstractTreeViewAdapter;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeNodeInfo;
import com.fenrotix.mitigation.treeview.TreeStateManager;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

/**
 * Tree ids are Long values managed by the tree state manager, while each row's domain id is the
 * String returned by getNode().getId().
 */
public class SimpleStandardAdapter extends AbstractTreeViewAdapter<Long> {

	/**
	 * Incremented in updateView each time an EquipmentsAddActivity row matching _areaToHighlight
	 * is bound; it only grows while the adapter lives.
	 */
	int eqpAreaCount=0;
	/**
	 * These row views are cached by updateView only for a QuickmenuTabActivity host, so they
	 * always point at the last row bound, not at any particular row.
	 */
	LinearLayout lnrSubView = null;
	LinearLayout lnrRootView = null;
	TextView tvSubDesc = null;
	ImageView ivInfo = null;
	private ImageView ivStatus;
	private TableRow trImageRow;
	private TableRow trSub;
	private Button btnQuote;
	LinearLayout viewLayout;

	/**
	 * Lookups in this class go through getManager() from the base class rather than this field.
	 */
	TreeStateManager<Long> _manager;
	/**
	 * Set only by the Activity constructor; the Fragment constructors set fragment instead, so the
	 * instanceof checks on _act and fragment select the behaviour.
	 */
	private Activity _act;
	private Fragment fragment;
	/**
	 * For a CustomPricingHome host this picks the dialog layout with its New Quote button and
	 * version rows over the main pricing tree.
	 */
	private boolean isDialog;
	TextView descriptionView;

	/**
	 * Id of the row to show as selected; the EquipmentsAddActivity branch of updateView compares
	 * it case-insensitively with node ids, and several click branches overwrite it with the
	 * clicked node id.
	 */
	private String _areaToHighlight;
	/**
	 * _prevViewGroup is the row view that last received the selected look, so the next click can
	 * restore treeviewbgrnd on it; tempView is the previous row handed to handleItemClickForRec in
	 * the equipment fallback path.
	 */
	private View _prevViewGroup,tempView;

	/**
	 * The selectedIds set is accepted but not kept by any constructor.
	 */
	public SimpleStandardAdapter(Activity context, Set<Long> selectedIds,
								 TreeStateManager<Long> treeStateManager, int numberOfLevels) {
		super(context, treeStateManager, numberOfLevels);
		this._manager = treeStateManager;
		this._act = context;
	}

	public SimpleStandardAdapter(Fragment context, Set<Long> selectedIds,
								 TreeStateManager<Long> treeStateManager, int numberOfLevels) {
		super(context.getActivity(), treeStateManager, numberOfLevels);
		this._manager = treeStateManager;
		this.fragment = context;
	}

	public SimpleStandardAdapter(Fragment context, Set<Long> selectedIds,
								 TreeStateManager<Long> treeStateManager, int numberOfLevels,
								 boolean isDialog) {
		super(context.getActivity(), treeStateManager, numberOfLevels);
		this._manager = treeStateManager;
		this.fragment = context;
		this.isDialog = isDialog;
	}

	/**
	 * Used where one row must start highlighted: the given id is matched against node ids when an
	 * EquipmentsAddActivity row is bound.
	 */
	public SimpleStandardAdapter(Fragment context, Set<Long> selectedIds,
								 TreeStateManager<Long> treeStateManager, int numberOfLevels,
								 String areaToHighlight) {
		super(context.getActivity(), treeStateManager, numberOfLevels);
		this.fragment = context;
		this.eqpAreaCount=0;
		this._areaToHighlight = areaToHighlight;
	}

	/**
	 * Resolves the tree id to its NodeInfo and returns the caption, or "" when the node is
	 * missing.
	 */
	private String getDescription(long id) {
		String shortDesc = "";
		TreeNodeInfo<Long> nodeInfo = getManager().getNodeInfo(id);
		NodeInfo node = nodeInfo.getNode();
		if (node != null) {
			shortDesc = node.getCaption();
		}
		return shortDesc;
	}

	/**
	 * A QuickmenuTabActivity host is detected through _act, while the other hosts are detected
	 * through fragment; CustomPricingHome gets a separate layout when shown as a dialog. The new
	 * row is passed to updateView, so new and re-bound rows go through the same binding code.
	 */
	@Override
	public View getNewChildView(TreeNodeInfo<Long> treeNodeInfo) {
		if (_act instanceof QuickmenuTabActivity) {
			viewLayout = (LinearLayout) getActivity().getLayoutInflater()
					.inflate(R.layout.demo_list_item2, null);
		} else if (fragment instanceof CustomPricingHome) {
			if (isDialog) {
				viewLayout = (LinearLayout) getActivity().getLayoutInflater()
						.inflate(R.layout.demo_list_item3, null);
			} else {
				viewLayout = (LinearLayout) getActivity().getLayoutInflater()
						.inflate(R.layout.demo_list_item, null);
			}
		} else if (fragment instanceof WoTemplateActivity) {
			viewLayout = (LinearLayout) getActivity().getLayoutInflater()
					.inflate(R.layout.wotemplate_list, null);
		} else {

			viewLayout = (LinearLayout) getActivity().getLayoutInflater()
					.inflate(R.layout.demo_list_item, null);
		}

		return updateView(viewLayout, treeNodeInfo);
	}

	/**
	 * Called both for freshly inflated rows and for recycled ones, so every branch sets visibility
	 * and colours explicitly instead of relying on the inflated defaults.
	 */
	@Override
	public LinearLayout updateView(View view, TreeNodeInfo<Long> treeNodeInfo) {
		LinearLayout viewLayout = (LinearLayout) view;
		descriptionView = (TextView) viewLayout
				.findViewById(R.id.demo_list_item_description);

		// Any exception while setting the caption or its font size is caught and ignored, so the
		// rest of the row is still bound.
		try {
			descriptionView.setText(getDescription(treeNodeInfo.getId()));
			setTextFontStyle(treeNodeInfo.getLevel(),descriptionView);
		} catch (Exception e) {
		}

		// Caches the row's views in fields for the Quickmenu branch below and hides the
		// sub-description and info icon until the node level decides otherwise.
		if (_act != null && _act instanceof QuickmenuTabActivity) {
			trImageRow = (TableRow) viewLayout.findViewById(R.id.tableRow1);
			trSub = (TableRow) viewLayout.findViewById(R.id.tableRow1);
			lnrSubView = (LinearLayout) viewLayout.findViewById(R.id.lnrSubDesc);
			lnrRootView = (LinearLayout) viewLayout.findViewById(R.id.lnrSubDesc);
			tvSubDesc = (TextView) viewLayout.findViewById(R.id.textViewSubDesc);
			lnrSubView.setVisibility(View.GONE);
			ivInfo = (ImageView) view.findViewById(R.id.imageViewInfo);
			ivInfo.setVisibility(View.GONE);
			ivStatus = (ImageView) view.findViewById(R.id.iconStatus);
		}

		// The icon, delete and edit controls start hidden on every row; later host branches turn
		// on only what they need, so a recycled row does not keep a previous node's icons.
		ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
		ivIcon.setVisibility(View.GONE);
		ImageView ivDel = (ImageView) view.findViewById(R.id.imageViewDelTrip);
		ImageView ivEditTrip = (ImageView) view.findViewById(R.id.imageViewEditTrip);
		ivEditTrip.setVisibility(View.GONE);
		ivDel.setVisibility(View.GONE);
		if (_act != null && _act instanceof QuickmenuTabActivity) {
			// Level-0 rows get delete, edit and info actions whose targets are stored as view
			// tags, so each listener reads the node id from its own view. Ids "-2" and "-1" are
			// special cases: "-2" hides the image row, while "-1" makes the actions INVISIBLE so
			// they still take up layout space.
			if (treeNodeInfo.getNode().getLevel() == 0) {
				ivStatus.setVisibility(View.GONE);
				ivDel.setVisibility(View.VISIBLE);
				ivEditTrip.setVisibility(View.VISIBLE);
				ivInfo.setVisibility(View.VISIBLE);
				ivInfo.setTag(treeNodeInfo.getNode().getId());
				trSub.setVisibility(View.VISIBLE);
				if ("-2".equalsIgnoreCase(treeNodeInfo.getNode().getId())) {
					trImageRow.setVisibility(View.GONE);
				}
				if ("-1".equalsIgnoreCase(treeNodeInfo.getNode().getId())) {
					ivIcon.setVisibility(View.GONE);
					ivDel.setVisibility(View.INVISIBLE);
					ivEditTrip.setVisibility(View.INVISIBLE);
					ivInfo.setVisibility(View.INVISIBLE);
				}

				// The tag set just above holds this row's node id, which is passed to the host's
				// help display.
				ivInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QuickmenuTabActivity qtActivity = (QuickmenuTabActivity) _act;
						qtActivity.showHelp(v.getTag().toString());
					}
				});

				ivDel.setTag(treeNodeInfo.getNode().getId());
				ivEditTrip.setTag(treeNodeInfo.getNode().getId());

				// The listener captures the local ivDel of this bind, so it reads this row's tag
				// even after the adapter binds other rows.
				ivDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QuickmenuTabActivity qtActivity = (QuickmenuTabActivity) _act;
						qtActivity.deleteTrip(ivDel.getTag().toString());
					}
				});

				ivEditTrip.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						QuickmenuTabActivity qtActivity = (QuickmenuTabActivity) _act;
						qtActivity.editTrip(ivEditTrip.getTag().toString());
					}
				});

			} else {
				// Child rows hide the action row and show the sub-description and a status image;
				// an image code of 0 means there is no image, so the status view is hidden.
				trSub.setVisibility(View.GONE);
				lnrSubView.setVisibility(View.VISIBLE);
				ivStatus.setVisibility(View.VISIBLE);
				if (treeNodeInfo.getNode().getImageCode() == 0) {
					ivStatus.setVisibility(View.GONE);
				} else {
					ivStatus.setImageResource(treeNodeInfo.getNode()
							.getImageCode());
				}
			}

			// An empty sub-caption is set to "" explicitly so a recycled view does not keep the
			// previous node's text.
			if (!StringUtil.isEmpty(treeNodeInfo.getNode().getSubCaption())) {
				tvSubDesc.setText(treeNodeInfo.getNode().getSubCaption());
			} else {
				tvSubDesc.setText("");
			}

			// Custom colours apply only when both values are non-zero. For example, bgColor set
			// but textColor 0 falls back to a transparent background (0) and black text on both
			// text views.
			int bgColor = treeNodeInfo.getNode().getBgColor();
			int textColor = treeNodeInfo.getNode().getTextColor();
			if (bgColor != 0 && textColor != 0) {
				descriptionView.setBackgroundColor(bgColor);
				descriptionView.setTextColor(textColor);
				tvSubDesc.setBackgroundColor(bgColor);
				tvSubDesc.setTextColor(textColor);
			} else {
				descriptionView.setBackgroundColor(0);
				descriptionView.setTextColor(Color.BLACK);
				tvSubDesc.setBackgroundColor(0);
				tvSubDesc.setTextColor(Color.BLACK);
			}
		} else if (fragment != null
				&& fragment instanceof WoTemplateActivity) {
			// A row is selected when its id equals the static
			// WoTemplateActivity._lastSelectedNodeId, which TemplateLoader writes after a click;
			// matching rows also become _prevViewGroup.
			ImageView imgArrow = (ImageView) viewLayout.findViewById(R.id.icon2);
			imgArrow.setVisibility(View.GONE);
			WoTemplateActivity wtActivity = (WoTemplateActivity) fragment;
			wtActivity.AreaSelControl().setVisibility(View.GONE);
			descriptionView.setTextColor(fragment.getResources().getColor(R.color.black));
			LinearLayout vg1 = (LinearLayout) view ;
			String nodeId = treeNodeInfo.getNode().getId();
			if (!StringUtil.isEmpty(nodeId)
					&& nodeId.equalsIgnoreCase(WoTemplateActivity._lastSelectedNodeId)) {
				view.setBackgroundResource(R.drawable.seltreeviewbgrnd);
				_prevViewGroup =  view;
			}else{
				view.setBackgroundResource(R.drawable.treeviewbgrnd);
			}

			// A non-null work-authorisation template marks a predefined form. Outside workflow
			// items the icon shows hasdata or nodata. The emailed and signature check then
			// overrides the image: emailed but not fully signed gives emailsig. For workflow items
			// the image is still set, but the icon stays GONE.
			WoAuthType woauth = GenericDAO.getWoAuthTemplate(nodeId);
			TextView child4 = (TextView) vg1.getChildAt(3);	
			ImageView imgReadingIcons = (ImageView) vg1.findViewById(R.id.icon);
			if (woauth != null) { // Predefined form
				if(!wtActivity.isWorkFlowItem){
					if(GenericDAO.isWorkAuthorizationSaved1(nodeId)) {
						imgReadingIcons.setVisibility(View.VISIBLE);
						imgReadingIcons.setImageResource(R.drawable.hasdata);

					} else { // No data
						imgReadingIcons.setVisibility(View.VISIBLE);
						imgReadingIcons.setImageResource(R.drawable.nodata);
					}
				}else{
					//if its a work flow item hide the icon
					imgReadingIcons.setVisibility(View.GONE);
				}

				boolean isEmailed = GenericDAO.isFormEmailed(nodeId, Utils.getKeyValue("LOSSID"));
				boolean isSignatureCompleted = GenericDAO.allSignaturesCompleted(nodeId);
				if(isEmailed && !isSignatureCompleted)
					imgReadingIcons.setImageResource(R.drawable.emailsig);
				else if(GenericDAO.isWorkAuthorizationSaved1(nodeId))
					imgReadingIcons.setImageResource(R.drawable.hasdata);
				else // No data
					imgReadingIcons.setImageResource(R.drawable.nodata);
			} else if (!StringUtil.isEmpty(GenericDAO.getDynamicFormType(nodeId))) { // Smart Form
				if (GenericDAO.isDynamicRecordExists(nodeId, "1")) {
					imgReadingIcons.setVisibility(View.VISIBLE);
					imgReadingIcons.setImageResource(R.drawable.hasdata);
				} else {
					imgReadingIcons.setVisibility(View.VISIBLE);
					imgReadingIcons.setImageResource(R.drawable.nodata);
				}
			}else{
				// Nodes that are neither form type keep the icon hidden from the default above and
				// only get black text.
				child4.setTextColor(Color.BLACK);
			}

		}

		// The AreaDamageFragment rows use the same selection rule at levels 0, 1 and 2: the id is
		// compared with the fragment's AreaId(). Only the status icon source differs per level.
		if (fragment instanceof AreaDamageFragment) {
			if (treeNodeInfo.getNode().getLevel() == 0) {
				String nodeId = treeNodeInfo.getNode().getId();
				if (!StringUtil.isEmpty(nodeId)
						&& nodeId.equalsIgnoreCase(((AreaDamageFragment) fragment).AreaId())) {
					view.setBackgroundResource(R.drawable.seltreeviewbgrnd);
					_prevViewGroup = view;
				} else {
					view.setBackgroundResource(R.drawable.treeviewbgrnd);
				}
				ivIcon.setVisibility(View.VISIBLE);
				// The loss category and class for the current LOSSID decide the level-0 icon:
				// yeswaterdata only when neither entry is "0". For example {"0","2"} gives
				// nowaterdata.
				String[] result = GenericDAO.getLossCatAndClass(Utils
						.getKeyValue("LOSSID"));
				if (!"0".equalsIgnoreCase(result[0])
						&& !"0".equalsIgnoreCase(result[1])) {
					ivIcon.setImageResource(R.drawable.yeswaterdata);
				} else {
					ivIcon.setImageResource(R.drawable.nowaterdata);
				}
			}
			// Level-1 rows show yeswaterdata when the total-affected data is complete for all
			// areas under the node.
			if (treeNodeInfo.getNode().getLevel() == 1) {
				String nodeId = treeNodeInfo.getNode().getId();
				AreaDamageFragment foFragment = ((AreaDamageFragment) fragment);
				if (!StringUtil.isEmpty(nodeId)
						&& nodeId.equalsIgnoreCase(foFragment.AreaId())) {
					view.setBackgroundResource(R.drawable.seltreeviewbgrnd);
					_prevViewGroup = view;
				} else {
					view.setBackgroundResource(R.drawable.treeviewbgrnd);
				}

				ivIcon.setVisibility(View.VISIBLE);
				if (GenericDAO.isTotalAffectedForAllAreas(treeNodeInfo
						.getNode().getId())) {
					ivIcon.setImageResource(R.drawable.yeswaterdata);
				} else {
					ivIcon.setImageResource(R.drawable.nowaterdata);
				}

			}
			// Level-2 dry areas check their own saved total-affected value; other areas use the
			// all-areas check, the same as level 1.
			if (treeNodeInfo.getNode().getLevel() == 2) {
				String nodeId = treeNodeInfo.getNode().getId();
				AreaDamageFragment foFragment = ((AreaDamageFragment) fragment);
				if (!StringUtil.isEmpty(nodeId)
						&& nodeId.equalsIgnoreCase(foFragment.AreaId())) {
					view.setBackgroundResource(R.drawable.seltreeviewbgrnd);
					_prevViewGroup = view;
				} else {
					view.setBackgroundResource(R.drawable.treeviewbgrnd);
				}

				ivIcon.setVisibility(View.VISIBLE);
				if (isDryArea(treeNodeInfo.getNode().getId())) {
					if (!GenericDAO.isTotalAffectedSaved(treeNodeInfo.getNode()
							.getId())) {
						ivIcon.setImageResource(R.drawable.nowaterdata);
					} else {
						ivIcon.setImageResource(R.drawable.yeswaterdata);
					}

				} else {
					if (GenericDAO.isTotalAffectedForAllAreas(treeNodeInfo
							.getNode().getId())) {
						ivIcon.setImageResource(R.drawable.yeswaterdata);
					} else {
						ivIcon.setImageResource(R.drawable.nowaterdata);
					}
				}

			}

		}

		// Worksheet rows are selected against the host's _selectedNodeId. The data icon appears
		// only when the node has line items, otherwise the fourth child's text is set black.
		if (fragment != null && fragment instanceof WorksheetActivity) {
			WorksheetActivity wt = (WorksheetActivity) fragment;

			String nodeId = treeNodeInfo.getNode().getId();

			if (nodeId != null
					&& nodeId.equalsIgnoreCase(wt._selectedNodeId)) {
				view.setBackgroundResource(R.drawable.seltreeviewbgrnd);
				_prevViewGroup = view;
			} else {
				view.setBackgroundResource(R.drawable.treeviewbgrnd);
			}

			LinearLayout vg1 = (LinearLayout) view;

			// Getting line items for this item
			ArrayList<LineItem> tmp = GenericDAO.getLineItems(nodeId, true);

			TextView child4 = (TextView) vg1.getChildAt(3);
			ImageView imgReadingIcons = (ImageView) vg1
					.findViewById(R.id.icon);
			if (tmp.isEmpty()) {
				child4.setTextColor(Color.BLACK);
			} else {
				imgReadingIcons.setVisibility(View.VISIBLE);
				imgReadingIcons.setImageResource(R.drawable.hasdata);
			}
		}

		// The selected picture row is the one whose id equals the host's image id; level-0 ids
		// containing "~" get a deep blue caption, and any failure in that styling step is ignored.
		if (fragment != null && fragment instanceof AllPicFragment) {
			AllPicFragment allPic = (AllPicFragment) fragment;
			String nodeId = treeNodeInfo.getNode().getId();
			if (StringUtil.toString(nodeId)
					.equalsIgnoreCase(allPic.getIImageId())) {
				view.setBackgroundResource(R.drawable.seltreeviewbgrnd);
				_prevViewGroup = view;
			} else {
				view.setBackgroundResource(R.drawable.treeviewbgrnd);
			}
			try {
				LinearLayout vgetParent = (LinearLayout) view;
				TextView child4 = (TextView) vgetParent.getChildAt(3);
				if (nodeId.contains("~")
						&& treeNodeInfo.getLevel() == 0) {
					child4.setTextColor(getActivity().getResources().getColor(
							R.color.deepblue));
				}
			} catch (Throwable t) {
			}
		}
		// In the main pricing tree, a row matching _selectedId also copies that id into
		// _selectedTreeNodeId. Its icon shows whether pricing is saved for the current template
		// and this node; lookup errors are printed and leave the icon as it was.
		if (fragment != null && fragment instanceof CustomPricingHome) {
			if (!isDialog) {
				CustomPricingHome cp = (CustomPricingHome) fragment;
				String nodeId = treeNodeInfo.getNode().getId();
				if (nodeId != null
						&& nodeId.equalsIgnoreCase(cp._selectedId)) {
					cp._selectedTreeNodeId = cp._selectedId;
					view.setBackgroundResource(R.drawable.seltreeviewbgrnd);
					_prevViewGroup = view;
				} else {
					view.setBackgroundResource(R.drawable.treeviewbgrnd);
				}

				ViewGroup vg2 = (ViewGroup) view;
				TextView child4 = (TextView) vg2.getChildAt(3);

				try {
					if (GenericDAO.isPricingSavedAgainstTemplate(
							cp._selectedTemplateId, nodeId)) {
						ImageView imgReadingIcons = (ImageView) vg2
								.findViewById(R.id.icon);
						imgReadingIcons.setVisibility(View.VISIBLE);
						imgReadingIcons.setImageResource(R.drawable.hasdata);
					} else {
						((ImageView) vg2.findViewById(R.id.icon)).setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Dialog rows: level-0 rows are templates with a bold caption and a New Quote
				// button, while deeper rows are blue, underlined and have no button.
				btnQuote = (Button) viewLayout.findViewById(R.id.buttonQuote);
				btnQuote.setText(Html.fromHtml("<b><u><font color='orange'>New Quote</font></u></b>"));

				String source;
				if (treeNodeInfo.getLevel() == 0) {
					source = "<B>"
							+ getDescription(treeNodeInfo.getId())
							+ "</b>";
					descriptionView.setText(Html.fromHtml(source));
					descriptionView.setTextColor(Color.BLACK);
					btnQuote.setVisibility(View.VISIBLE);
					ArrayList<WoAuthType> mappedWorkFlowTask = null;

					mappedWorkFlowTask = GenericDAO
							.getMappedTemplateNames(treeNodeInfo.getNode().getId());
					// Only the first mapped workflow template is checked; if that template already
					// has a new quote for this node, the button is hidden.
					if (mappedWorkFlowTask != null && mappedWorkFlowTask.size() >= 1) {
						WoAuthType woAuthType = mappedWorkFlowTask.get(0);
						boolean hasNewQuote = GenericDAO.hasNewQuote(
								treeNodeInfo.getNode().getId(),
								woAuthType._guid_tx);
						if (hasNewQuote) {
							btnQuote.setVisibility(View.GONE);
						}
					}

				} else {
					descriptionView.setTextColor(Color.BLUE);
					source = "<B><u>"
							+ getDescription(treeNodeInfo.getId())
							+ "</u></b>";
					descriptionView.setText(Html.fromHtml(source));
					btnQuote.setVisibility(View.GONE);
				}

				// Switches the host into change-order mode for this node and closes the dialog
				// before the template is shown. An existing quote goes straight to the add-items
				// layout; otherwise the available price lists are offered. When there are none, a
				// toast is shown and the host gets the same add-items setup as the quote path.
				btnQuote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomPricingHome cp = ((CustomPricingHome) fragment);
						cp.ivEmail.setVisibility(View.GONE);
						String woAuthId = treeNodeInfo.getNode().getId();
						cp._isChangeOrder = true;
						cp._selectedTemplateId = woAuthId;
						cp._selectedTemplateName = getDescription(treeNodeInfo
								.getId());
						cp.workFlowTaskDialog.dismiss();
						cp.workFlowTaskDialog = null;
						if (GenericDAO.hasQuote(woAuthId)) { // show pricesheet
							cp.buildTreeList();
							cp._tvSelectedTemplate
									.setText(cp._selectedTemplateName);
							cp._tvSelectedTemplate.setVisibility(View.VISIBLE);
							cp.tvHeader.setVisibility(View.VISIBLE);
							cp.resetTopPanel(true);
							cp._rgGrp.setVisibility(View.VISIBLE);
							cp.showLayout(1);
							cp.setButtonHighlighted(cp._btnAddItems);
							cp.setpriceListName();
							cp.setQuoteVersionMessage("New Quote");
							cp._btnAddItems.performClick();
						} else { // Show price list
							cp.buildTreeList();
							ArrayList<PriceLists> pl = GenericDAO
									.getCustomAvailablePriceLists("");
							if (pl != null)
								cp.setNewPriceList(btnQuote, pl);
							else {
								Utils.showToast(cp.getActivity(),
										"No PriceLists found.");
								cp._tvSelectedTemplate
										.setText(cp._selectedTemplateName);
								cp._tvSelectedTemplate.setVisibility(View.VISIBLE);
								cp.tvHeader.setVisibility(View.VISIBLE);
								cp.resetTopPanel(true);
								cp._rgGrp.setVisibility(View.VISIBLE);
								cp.showLayout(1);
								cp.setButtonHighlighted(cp._btnAddItems);
								cp.setpriceListName();
								cp.setQuoteVersionMessage("New Quote");
								cp._btnAddItems.performClick();
							}
						}
					}
				});
			}
		}


		// An EquipmentsAddActivity row matching _areaToHighlight is highlighted and reported to
		// the host as the scanned area on every bind, so re-binding the same row repeats the
		// setScannedArea call and the count increment.
		if (fragment != null
				&& fragment instanceof EquipmentsAddActivity) {
			String nodeId = treeNodeInfo.getNode().getId();


			if (StringUtil.toString(_areaToHighlight).equalsIgnoreCase(nodeId)) {
				view.setBackgroundResource(R.drawable.seltreeviewbgrnd);
				_prevViewGroup = view;
				eqpAreaCount++;
				ArrayList<String> areaIds = new ArrayList<String>();
				areaIds.add(treeNodeInfo.getNode().getId());
				((EquipmentsAddActivity)fragment).setScannedArea(treeNodeInfo);
			} else {
				view.setBackgroundResource(R.drawable.treeviewbgrnd);
			}

			ViewGroup vg3 = (ViewGroup) view;
			TextView child4 = (TextView) vg3.getChildAt(3);
			ImageView imgReadingIcons = (ImageView) vg3.findViewById(R.id.icon);

			// The data icon is shown when at least one piece of equipment is recorded for the
			// area.
			int eqpcount = GenericDAO.getEquipmentCountForArea(treeNodeInfo.getNode().getId());
			if (eqpcount > 0) {
				imgReadingIcons.setVisibility(View.VISIBLE);
				imgReadingIcons.setImageResource(R.drawable.hasdata);
			} else {
				child4.setTextColor(Color.BLACK);
			}

		}

		// Reading icons appear only while the host is in its reading section. A failed dry log
		// lookup is printed and leaves dlog null, which is handled like a chamber with no dry
		// room.
		if (fragment != null && fragment instanceof ReadingModule_MM) {
			ReadingModule_MM rm = ((ReadingModule_MM) fragment);

			if (rm.isReadingSec) {

				String chmId = treeNodeInfo.getNode().getId();

				DryLog dlog = null;

				try {
					dlog = GenericDAO.getDryChamberLog(chmId);
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				ViewGroup vg3 = (ViewGroup) view;

				TextView child4 = (TextView) vg3.getChildAt(3);
				ImageView imgReadingIcons = (ImageView) vg3.findViewById(R.id.icon);
				int reading_day;

				if (dlog != null) {

					// Log codes D, I, C and any other code take the same steps: the reading day is
					// taken from the first trip entry for the final trip's max date, with 0 on
					// failure, and the query uses the dry-chamber flag set to true.
					if ("D".equalsIgnoreCase(dlog.get_log_cd())
							|| "I".equalsIgnoreCase(dlog.get_log_cd())
							|| "C".equalsIgnoreCase(dlog.get_log_cd())) {

						StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());

						String maxTripDate = MitigationExceptionUtils.getMaxDateForFinalTrip();

						try {
							reading_day = MitigationExceptionUtils.getTripAndTripDay(maxTripDate)[0][0];
						} catch (Exception e) {
							e.printStackTrace();
							reading_day = 0;
						}

						// passed chamber id,trip day
						// and isDry chamber
						boolean isReadn = false;
						isReadn = GenericDAO.isReadingGiven(chmId, reading_day, true);
						if (isReadn) { // reading given
							imgReadingIcons.setVisibility(View.VISIBLE);
							imgReadingIcons.setImageResource(R.drawable.hasdata);
						} else { // No data
							child4.setTextColor(Color.BLACK);
						}

					} else {

						StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());

						String maxTripDate = MitigationExceptionUtils.getMaxDateForFinalTrip();

						try {
							reading_day = MitigationExceptionUtils.getTripAndTripDay(maxTripDate)[0][0];
						} catch (Exception e) {
							e.printStackTrace();
							reading_day = 0;
						}



						// passed chamber id,trip day and
						// isDry chamber
						boolean isReadn = false;

						isReadn = GenericDAO.isReadingGiven(chmId, reading_day, true);

						if (isReadn) { // reading given
							imgReadingIcons.setVisibility(View.VISIBLE);
							imgReadingIcons.setImageResource(R.drawable.hasdata);
						} else { // No data
							child4.setTextColor(Color.BLACK);
						}

					}

				} else { // No dry room
					StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());

					String maxTripDate = MitigationExceptionUtils.getMaxDateForFinalTrip();


					try {
						reading_day = MitigationExceptionUtils.getTripAndTripDay(maxTripDate)[0][0];
					} catch (Exception e) {
						e.printStackTrace();
						reading_day = 0;
					}
					// passed chamber id,trip day
					// and no Dry chamber(isdry=false)
					boolean isReadn = false;
					isReadn = GenericDAO.isReadingGiven(chmId, reading_day,
							false);

					if (isReadn) { // reading given

						imgReadingIcons.setVisibility(View.VISIBLE);
						imgReadingIcons.setImageResource(R.drawable.hasdata);

					} else { // No data
						child4.setTextColor(Color.BLACK);
					}

				}

			}

		}

		return viewLayout;
	}

	/**
	 * Sizes are converted from dp to pixels and applied with COMPLEX_UNIT_PX, so the text size is
	 * not scaled twice: 15dp bold for level 0, 14dp bold for level 1 and 12dp for all deeper
	 * levels. The conversion uses fragment.getActivity() for the context.
	 */
	private void setTextFontStyle(int level, TextView desc) {
		switch (level) {
			case 0:
				desc.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIUtils.getConvertDpToPx(fragment.getActivity(), 15f));
				desc.setTypeface(null, Typeface.BOLD);
				break;
			case 1:
				desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getConvertDpToPx(fragment.getActivity(), 14f));
				desc.setTypeface(null, Typeface.BOLD);
				break;

			default:
				desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getConvertDpToPx(fragment.getActivity(), 12f));
				break;
		}
	}

	/**
	 * True when GenericDAO returns a dry area record for the id with the "1" argument.
	 */
	private boolean isDryArea(String areaName) {
		return GenericDAO.getDryArea(areaName, "1") != null;
	}

	/**
	 * True when GenericDAO returns a dry level record for the id.
	 */
	private boolean isDryLevel(String levelId) {
		return GenericDAO.getDrylevel(levelId) != null;
	}

	/**
	 * Dispatches the click by host type. The id is the tree's Long key and is used to fetch the
	 * node before any branch runs.
	 */
	@Override
	public void handleItemClick(View view, Object id) {
		ViewGroup vg = (ViewGroup) view;
		Long longId = (Long) id;
		TreeNodeInfo<Long> treeNodeInfo = getManager().getNodeInfo(longId);
		// Level-1 Quickmenu nodes carry a tab index as their id; the popup closes only after the
		// tab is set, and a non-numeric id makes both steps silently skip.
		if (_act instanceof QuickmenuTabActivity) {
			QuickmenuTabActivity qtActivity = (QuickmenuTabActivity) _act;
			if (treeNodeInfo.getNode().getLevel() == 0) {
				nodeClicked1(treeNodeInfo);
			} else if (treeNodeInfo.getNode().getLevel() == 1) {
				try {
					qtActivity.setCurrentTab(Integer.parseInt(treeNodeInfo.getNode().getId()));
					qtActivity.closePopup();
				} catch (Throwable t) {
				}
			}
		} else if (fragment instanceof WoTemplateActivity) {
			// The base handling runs first; the node id is passed on and the last selection and
			// checkbox list are cleared before TemplateLoader rebuilds the form panel.
			super.handleItemClick(view, id);
			WoTemplateActivity wt = (WoTemplateActivity) fragment;
			wt.setNodeId(treeNodeInfo.getNode().getId());
			wt._lastSelectedId = "";
			wt.alCBoxItems = null;
			showTemplateData(treeNodeInfo, vg);
		} else if (fragment instanceof AreaDamageFragment) {
			// The clicked id is stored in both the adapter and the fragment before the base click,
			// which gets the previous row to reset. Level 0 shows the loss class and category,
			// level 1 shows class data, and level 2 shows the editable floor data with copy and
			// save enabled. Any Throwable in this path is swallowed.
			_areaToHighlight = treeNodeInfo.getNode().getId();
			AreaDamageFragment foFragment = (AreaDamageFragment) fragment;
			WaterDamageFragmentActivity parentFragment = (WaterDamageFragmentActivity) foFragment.getParentFragment();
			foFragment._areaId = treeNodeInfo.getNode().getId();
			try {
				super.handleItemClick(view, id, _prevViewGroup);
				if (treeNodeInfo.getLevel() == 0) {
					foFragment._btnCopy.setVisibility(View.GONE);
					foFragment.saveControl().setVisibility(View.VISIBLE);
					foFragment.showLossClassCategory(treeNodeInfo.getNode().getId());
				} else if (treeNodeInfo.getLevel() == 1) {
					foFragment._btnCopy.setVisibility(View.GONE);
					foFragment.saveControl().setVisibility(View.GONE);
					foFragment.showClassCatData(treeNodeInfo.getNode().getId());
				} else if (treeNodeInfo.getLevel() == 2) {
					try {
						foFragment.saveControl().setVisibility(View.VISIBLE);
						foFragment._btnCopy.setVisibility(View.VISIBLE);
						foFragment.updateFloorValuesWithAreaValues(treeNodeInfo.getNode().getId());
						foFragment.setDirty(false);
						foFragment.populateLayout(treeNodeInfo.getNode().getId());
						foFragment.ClassDeterminLayoutContainer().setRecommendedClass(true);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
				view.setBackgroundColor(fragment.getActivity().getResources()
						.getColor(R.color.listitemselectcolor));
				_prevViewGroup = view;
			} catch (Throwable t) {
			}
		} else if (fragment instanceof CustomPricingHome) {
			super.handleItemClick(view, id);
			// The main tree moves the highlight to this row and records its id. The host's current
			// layout index decides whether saved items (index 0) or the add-items layout (index 1)
			// is refreshed.
			if (!isDialog) {
				CustomPricingHome cp = (CustomPricingHome) fragment;
				cp.setSelectedId(treeNodeInfo.getNode().getId());
				cp.setLayoutVisibility(true);
				if (_prevViewGroup != null) {
					_prevViewGroup.setBackgroundResource(R.drawable.treeviewbgrnd);
				}
				_areaToHighlight = treeNodeInfo.getNode().getId();
				vg.setBackgroundColor(fragment.getResources().getColor(R.color.listitemselectcolor));
				_prevViewGroup = vg;
				cp._selectedId = _areaToHighlight;
				if (cp._selectedLayoutIndex == 0) {
					cp.showLayout(0, treeNodeInfo.getNode().getCaption());
					cp.setButtonHighlighted(cp._btnSavedItems);
				} else if (cp._selectedLayoutIndex == 1) {
					cp.showLayout(1);
				}
			} else if (treeNodeInfo.getNode().getLevel() == 1) {
				// node id is made of work authorization id, version number and template id
				String[] parts = treeNodeInfo.getNode().getId().split("~");
				String woAuthId = parts[0];
				String templateId = "";
				try {
					templateId = parts[2];
				} catch (Exception e) {
				}
				// A selected work authorisation opens the totals and signature view for that
				// stored version; otherwise the node starts a change order on the add-items
				// layout. Both paths close the dialog and rebuild the tree.
				if (GenericDAO.isWorkAuthorizationSelected(woAuthId)) {
					int versionNum = Integer.parseInt(parts[1]);
					CustomPricingHome cp = (CustomPricingHome) fragment;
					cp._selectedTemplateId = templateId;
					cp._selectedTemplateName = GenericDAO.getPrRefName(templateId);
					cp._tvSelectedTemplate.setText(cp._selectedTemplateName);
					cp._tvSelectedTemplate.setVisibility(View.VISIBLE);
					cp.tvHeader.setVisibility(View.VISIBLE);
					cp._isChangeOrder = false;
					cp._woAuthId = woAuthId;
					CustomPricingHome.storeVersionNum = versionNum;
					cp.showLayout(3);
					cp.setButtonHighlighted(cp._btnTotals);
					cp._woAuthId = woAuthId;
					cp.ivEmail.setVisibility(View.VISIBLE);
					cp.loadData();
					cp._rgGrp.setVisibility(View.GONE);
					cp.showSignaturePage();
					cp._tvSelectedTemplate.setVisibility(View.VISIBLE);
					cp.tvHeader.setVisibility(View.VISIBLE);
					cp.workFlowTaskDialog.dismiss();
					cp.workFlowTaskDialog = null;
					cp.ivEmail.setVisibility(View.VISIBLE);
					cp.setQuoteVersionMessage(treeNodeInfo.getNode().getCaption());
					cp._selectedTreeNodeId = "";
					cp._selectedId = "";
					cp.buildTreeList();
				} else {
					CustomPricingHome cp = (CustomPricingHome) fragment;
					cp.ivEmail.setVisibility(View.GONE);
					cp._isChangeOrder = true;
					cp._selectedTemplateId = woAuthId;
					cp._selectedTemplateName = GenericDAO.getPrRefName(woAuthId);
					cp._tvSelectedTemplate.setText(cp._selectedTemplateName);
					cp._tvSelectedTemplate.setVisibility(View.VISIBLE);
					cp.tvHeader.setVisibility(View.VISIBLE);
					cp.resetTopPanel(true);
					cp._rgGrp.setVisibility(View.VISIBLE);
					cp.showLayout(1);
					cp.setButtonHighlighted(cp._btnAddItems);
					cp.setpriceListName();
					cp.setQuoteVersionMessage(treeNodeInfo.getNode().getCaption());
					cp.workFlowTaskDialog.dismiss();
					cp.workFlowTaskDialog = null;
					cp.buildTreeList();
				}
			}
		} else if (fragment instanceof AllPicFragment) {
			// The base click, the reset of the previous row and the highlight of this row are each
			// guarded, so a failure in one still lets the picture options open; these receive the
			// node level, its id and the tree id as an int.
			try {
				try {
					super.handleItemClick(view, id, _prevViewGroup);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (_prevViewGroup != null) {
					_prevViewGroup.setBackgroundResource(R.drawable.treeviewbgrnd);
				}
				try {
					vg.setBackgroundColor(fragment.getResources().getColor(R.color.listitemselectcolor));
				} catch (Exception e) {
					e.printStackTrace();
				}
				_prevViewGroup = vg;
				AllPicFragment allPic = (AllPicFragment) fragment;
				if (allPic != null) {
					allPic.showPictureOption(treeNodeInfo.getNode().getLevel(), treeNodeInfo.getNode().getId(),
							longId.intValue());
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else if (fragment instanceof EquipmentsAddActivity) {
			((EquipmentsAddActivity) fragment).setScannedArea(treeNodeInfo);
			_areaToHighlight = treeNodeInfo.getNode().getId();
			if (_prevViewGroup == null) {
				_prevViewGroup = view;
			}
			try {
				super.handleItemClick(view, id, _prevViewGroup);
				if (treeNodeInfo.getLevel() == 0) {
					((EquipmentsAddActivity) fragment).showEquipmentUnderDc(treeNodeInfo);
				} else if (treeNodeInfo.getLevel() == 1) {
					((EquipmentsAddActivity) fragment).showEquipmentUnderDc(treeNodeInfo);
				} else {
					ArrayList<String> areaIds = new ArrayList<String>();
					areaIds.add(treeNodeInfo.getNode().getId());
					((EquipmentsAddActivity) fragment).setIndex(treeNodeInfo.getId().intValue());
					((EquipmentsAddActivity) fragment).showEquipments(areaIds, false);
				}
				_prevViewGroup = view;
			} catch (Exception e) {
				// If the normal path throws, the row is handled by handleItemClickForRec instead,
				// with tempView as the previous row. A level-0 node then loads the air mover list
				// unless its caption is "Dehumidifier"; deeper nodes show current dehumidifiers
				// and recommendations for the node.
				super.handleItemClickForRec(view, id, tempView);
				tempView = view;
				e.printStackTrace();
				if (treeNodeInfo.getLevel() == 0) {
					if (!treeNodeInfo.getNode().getCaption().equalsIgnoreCase("Dehumidifier")) {
						((EquipmentsAddActivity) fragment).setAirMoverList();
					}
				} else {
					((EquipmentsAddActivity) fragment).showCurrentlyUsedDehus(treeNodeInfo.getNode().getId());
					((EquipmentsAddActivity) fragment).showDehuRecomendationDcWise(treeNodeInfo.getNode().getId());
				}
			}
		} else if (fragment instanceof WorksheetActivity) {
			// The highlight is moved before the base click. The node id is then written to both
			// host fields, so a later bind of this row shows it as selected through
			// _selectedNodeId.
			if (_prevViewGroup != null) {
				_prevViewGroup.setBackgroundResource(R.drawable.treeviewbgrnd);
			}
			vg.setBackgroundColor(fragment.getResources().getColor(R.color.listitemselectcolor));
			_prevViewGroup = vg;
			super.handleItemClick(view, id);
			WorksheetActivity wt = (WorksheetActivity) fragment;
			wt._areaGuid = treeNodeInfo.getNode().getId();
			wt._selectedNodeId = treeNodeInfo.getNode().getId();
			wt.setChangeVisibility(View.VISIBLE, View.GONE);
			wt.handleEvent(treeNodeInfo.getNode().getCaption());
		} else if (fragment instanceof ReadingModule_MM && ((ReadingModule_MM) fragment).isReadingSec) {
			// Parent reading nodes only expand or collapse and hide the psychrometric panel.
			// Leaves are highlighted, the list is refreshed, and their checkbox is clicked only
			// when unchecked, so a tap never unchecks it.
			if (treeNodeInfo.isWithChildren()) {
				super.handleItemClick(view, id);
				((ReadingModule_MM) fragment).lnPsychroReading.setVisibility(View.GONE);
			} else {
				if (_prevViewGroup != null) {
					_prevViewGroup.setBackgroundResource(R.drawable.treeviewbgrnd);
				}
				vg.setBackgroundColor(fragment.getResources().getColor(R.color.listitemselectcolor));
				_prevViewGroup = vg;
				refresh();
				CheckBox box = (CheckBox) vg.findViewById(R.id.demo_list_checkbox);
				if (!box.isChecked()) {
					box.performClick();
				}
			}
		}
	}

	/**
	 * A new loader is created for each click, because an AsyncTask instance can be executed only
	 * once.
	 */
	private void showTemplateData(TreeNodeInfo<Long> treeNodeInfo, View vg) {
		new TemplateLoader(treeNodeInfo, vg).execute("");
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the tree's Long keys, so the list reports the node id for each position.
		return getTreeId(position);
	}

	@Override
	public void nodeClicked(TreeNodeInfo treeInfo) {
		// Only a Quickmenu host reacts: its trip time text gets the node caption, converted
		// through StringUtil.toString, and the node id.
		if(_act instanceof QuickmenuTabActivity){
			QuickmenuTabActivity act = (QuickmenuTabActivity)_act;
			act.setTripTimeText(StringUtil.toString(treeInfo.getNode().getCaption()), treeInfo.getNode().getId());
		}
	}

	public void nodeClicked1(TreeNodeInfo treeInfo) {
	}

	/**
	 * Its background step only posts a Runnable to the UI thread, because every step touches
	 * views; it returns "" and defines no post-execute step. It assumes the host fragment is a
	 * WoTemplateActivity.
	 */
	private class TemplateLoader extends
			AsyncTask<String, Integer, String> {
		private TreeNodeInfo<Long> treeNodeInfo;
		private View vg;
		private TemplateLoader(TreeNodeInfo<Long> treeNodeInfo, View vg) {
			this.treeNodeInfo = treeNodeInfo;
			this.vg = vg;
		}

		@Override
		public String doInBackground(String... params) {

			fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					final WoTemplateActivity wt = (WoTemplateActivity) fragment;
					wt.AreaSelControl().setVisibility(View.GONE);
					// Nodes deeper than level 1 are forms, and their form type chooses the screen:
					// WORKAUTH opens the authorisation screen, Documents opens the document list,
					// and any other type opens the smart form in Add mode. The static
					// _lastSelectedNodeId set here is what updateView matches to keep this row
					// highlighted after re-binding.
					if (treeNodeInfo.getLevel() > 1) {

						if ("WORKAUTH".equalsIgnoreCase(treeNodeInfo.getNode()
								.getFormType())) {

							((WoTemplateActivity) fragment)
									.showBlankWithMessage(View.GONE);
							((WoTemplateActivity) fragment)
									.showRespectiveScreen(View.VISIBLE, View.GONE);
							((WoTemplateActivity) fragment)
									.handleEvent(treeNodeInfo.getNode().getId());

							wt._lastSelectedId = treeNodeInfo.getNode().getId();
							WoTemplateActivity._lastSelectedNodeId = wt._lastSelectedId;
						} else if ("Documents".equalsIgnoreCase(treeNodeInfo
								.getNode().getFormType())) {
							// For documents _lastSelectedId is cleared, but the static id still
							// records the node so the row stays highlighted.
							wt._lastSelectedId = "";
							WoTemplateActivity._lastSelectedNodeId = treeNodeInfo.getNode().getId();
							((WoTemplateActivity) fragment)
									.showBlankWithMessage(View.VISIBLE);
							((WoTemplateActivity) fragment)
									.showRespectiveScreen(View.GONE, View.GONE);

							((WoTemplateActivity) fragment)
									.showDocuments(treeNodeInfo.getNode().getId());

						} else {

							((WoTemplateActivity) fragment)
									.showBlankWithMessage(View.GONE);
							((WoTemplateActivity) fragment)
									.showRespectiveScreen(View.GONE, View.VISIBLE);
							((WoTemplateActivity) fragment).setModeOfOperation("Add");
							wt.populateAreaSpinner();
							((WoTemplateActivity) fragment)
									.showSmartForm(treeNodeInfo.getNode().getId(), false);
							wt._lastSelectedId = treeNodeInfo.getNode().getId();
							WoTemplateActivity._lastSelectedNodeId = wt._lastSelectedId;
						}

						// The previous row gets its plain background and black caption back before
						// this row takes the selected colour and becomes the new _prevViewGroup.
						if (_prevViewGroup != null) {
							TextView tv = (TextView) _prevViewGroup
									.findViewById(R.id.demo_list_item_description);
							_prevViewGroup.setBackgroundResource(R.drawable.treeviewbgrnd);
							if (tv!=null)
							tv.setTextColor(fragment.getResources().getColor(
									R.color.black));
						}
						TextView tv2 = (TextView) vg
								.findViewById(R.id.demo_list_item_description);
						vg.setBackgroundColor(fragment.getResources()
								.getColor(R.color.listitemselectcolor));
						_prevViewGroup = vg;
					} else {
						// Levels 0 and 1 only clear the form selection and show the blank message;
						// the highlight does not move.
						wt._lastSelectedId = "";
						((WoTemplateActivity) fragment)
								.showBlankWithMessage(View.VISIBLE);
						((WoTemplateActivity) fragment)
								.showRespectiveScreen(View.GONE, View.GONE);
					}
				}
			});
			return "";
		}
	}

}
