/*
 * Shows the picture guidelines for the current loss, grouped by display type and marked as met or
 * not met, and lets the user add or open pictures for each guideline. onCreateView loads the
 * program list once and fills the program spinner. Picking a program fills the tag-type spinner
 * through populateSpinner, and picking a type or switching the radio group calls loadlist, which
 * rebuilds every row. Each row can expand to thumbnails, launch the camera or gallery, or open a
 * WorkflowDialog. A gallery pick returns in onActivityResult, which copies and records the image
 * and then reloads the list or reopens the dialog, using the shared fields _lastType,
 * _lastShowAllOption, wd and tvViewClick.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DatesInfo;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.PictureTags;
import com.fenrotix.mitigation.beans.Pictureguideline;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.VAlidationQuery;
import com.fenrotix.mitigation.camera.CustomCameraActivity;
import com.fenrotix.mitigation.ui.WorkflowDialog;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.FileUtils;
import com.fenrotix.mitigation.util.ImageFileUtils;
import com.fenrotix.mitigation.util.ImageUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PicguideLineFragment extends Fragment {
	/**
	 * parentType is fixed to "LOSS" and parentId is read from key LOSSID in onCreate;
	 * savePictureInTable uses both as the owner of a picked image.
	 */
	public String parentType;
	public String parentId;
	/**
	 * Set by the gallery click to the first '~' field of the gallery icon's tag, which is the
	 * guideline code, and written as the TAG of the saved media record.
	 */
	public String _tag;
	/**
	 * Copied from parentId in onCreateView; every guideline, count, validation and picture lookup
	 * is keyed by it.
	 */
	private String _projectId;
	private View RootView;
	private ListView lstView;
	private Spinner spnTagTypes, spnProgamList;
	private RadioButton rbShowAll,rbShowWithError;
	private RadioGroup rgrpShowOptions;
	private TableRow trLegendRow;
	/**
	 * Parallel arrays rebuilt by loadlist, one slot per loaded guideline, so index i in each array
	 * describes the same guideline m.get(i).
	 */
	String[] displayNames = null, massWgNames = null,pictureTypes = null, displayType = null, guideCodes = null, categories = null,entitQry = null,progIds = null;
	private String[] colorCodes=null,progNames=null;
	/**
	 * The "View ..." link of the last opened dialog, kept so onActivityResult can reopen that
	 * dialog with performClick after a gallery import.
	 */
	private TextView tvViewClick;
	/**
	 * The arguments of the last loadlist call, reused to redraw the same list after a gallery
	 * import.
	 */
	private boolean _lastShowAllOption;
	private String _lastType;
	/**
	 * Mirrors the radio group: true lists every guideline, false hides the ones whose validation
	 * passed.
	 */
	private boolean showAll = true;
	/**
	 * Dialog opened by showPicturePopup; camera and gallery clicks set it to null, onResume shows
	 * it again while it is non-null, and onActivityResult uses it to choose between reloading the
	 * list and reopening the dialog.
	 */
	public WorkflowDialog wd;
	/**
	 * Program id used for the type, guideline and validation queries; it becomes "ALL" when the
	 * chosen program has an empty id.
	 */
	private String selectedProgramId;
	ArrayList<PictureTags> programList;
	
	/**
	 * position is the loop counter of loadlist; totalRowCount and hiddenRowCount are reset on each
	 * load, and hideRow raises hiddenRowCount once per hidden row.
	 */
	int position = 0,lastIndex = 0, totalRowCount=0,hiddenRowCount=0;
	/**
	 * typeData holds the raw tag-type codes and adapterData the spinner labels at the same
	 * indices, so a spinner position can index typeData directly.
	 */
	String[] typeData = null,adapterData = null;
	
	public Uri galleryImageURI;
	/**
	 * Most recently inflated group header; rows after it in the same group receive it so a failing
	 * row can show the header again.
	 */
	View headerView=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The loss id must be read here because onCreateView copies parentId into _projectId.
		super.onCreate(savedInstanceState);
		parentId = Utils.getKeyValue("LOSSID");
		parentType= "LOSS";
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Rebuilds the program spinner from the programList that was loaded in onCreateView, which
		// always runs before onResume.
		populateProgramListSpinner();
		
		// Restores the bold blue highlight on whichever option is checked, since the highlight is
		// set only by code.
		if(rgrpShowOptions.getCheckedRadioButtonId()==R.id.radioShowAllGuideLines){
			changeRadioButtonColorState(rbShowAll,rbShowWithError);
		}else{
			changeRadioButtonColorState(rbShowWithError,rbShowAll);	
		}
		
		// Shows again a dialog that was open when the fragment paused; the camera and gallery
		// paths clear wd first, so they do not reopen it here.
		if(wd!=null){
			wd.show();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		// Views are bound before populateProgramListSpinner runs because it writes into
		// spnProgamList.
		View view = inflater.inflate(R.layout.picguide, container, false);
		RootView = view;
		_projectId = parentId;
		lstView = (ListView) view.findViewById(R.id.lstvwpic11);
		spnTagTypes = (Spinner) RootView.findViewById(R.id.spinner1);
		spnProgamList= (Spinner) RootView.findViewById(R.id.spinnerProg);	
		rgrpShowOptions = (RadioGroup) RootView.findViewById(R.id.radioGroup1);
		rbShowAll = (RadioButton) RootView.findViewById(R.id.radioShowAllGuideLines);
		rbShowWithError = (RadioButton) RootView.findViewById(R.id.radioShowNotMetGuideLines);
		trLegendRow=(TableRow) RootView.findViewById(R.id.tableRowLegend);		
		programList=GenericDAO.getProgramList(Utils.getKeyValue("LOSSID"));
		populateProgramListSpinner();
		addSpinnerEventListener();
		addRadioGRoupEventListener();
		return view;
	}

	/**
	 * Builds one spinner label per program, in programList order, so the selected index is also an
	 * index into programList.
	 */
	private void populateProgramListSpinner() {
		String[] progNames=null;		
		progNames=new String[programList.size()];
		int i=0;
		for(PictureTags tag:programList){
			progNames[i]=tag.getProgramName();
			i++;
		}
		// With no programs the spinner gets no adapter, populateSpinner never runs and typeData
		// stays null, which the radio listener checks for.
		if(progNames.length>0){
			final ArrayAdapter adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item, progNames);
			adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			spnProgamList.setAdapter(adapter);
			spnProgamList.setOnItemSelectedListener(
					new OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> adapterView,
								View view, int index, long l) {					
							// Each program selection rebuilds the type spinner for that program.
							populateSpinner(index);
						}
						public void onNothingSelected(AdapterView<?> adapterView) {}
			});
		}
	}

	/**
	 * Marks the chosen option with bold blue text and resets the other option to normal black.
	 */
	private void changeRadioButtonColorState(RadioButton visibleRb,RadioButton invisibleRb){
		visibleRb.setTextColor(Color.BLUE);
		visibleRb.setTypeface(null, Typeface.BOLD);
		invisibleRb.setTextColor(Color.BLACK);
		invisibleRb.setTypeface(null, Typeface.NORMAL);
	}
	
	/**
	 * Redraws the list for the type selected in the spinner whenever the show-all or show-not-met
	 * option changes.
	 */
	private void addRadioGRoupEventListener() {
		rgrpShowOptions.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup radioGroup,int checkedId) {
						if(checkedId==R.id.radioShowAllGuideLines){
							showAll=true;
							// typeData is null until a program has been selected, so before that
							// only the highlight changes.
							if(typeData!=null){
								// The spinner position indexes typeData because adapterData was
								// built in the same order.
								String type = typeData[spnTagTypes.getSelectedItemPosition()];
								loadlist(type, showAll);
							}
							changeRadioButtonColorState(rbShowAll,rbShowWithError);
						}else{
							showAll=false;
							if(typeData!=null){
								String type = typeData[spnTagTypes.getSelectedItemPosition()];
								loadlist(type, showAll);
							}
							changeRadioButtonColorState(rbShowWithError,rbShowAll);
						}
					}
		});
	}

	
	/**
	 * Picking a tag type reloads the guideline rows for that raw type code with the current show
	 * option.
	 */
	private void addSpinnerEventListener() {
		spnTagTypes.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapterView,View view, int index, long l) {
						lastIndex = index;
						String type = typeData[index];
						loadlist(type, showAll);
					}
					public void onNothingSelected(AdapterView<?> adapterView) {}
		});
	}
	
	private void populateSpinner(int index) {
		// An empty program id is treated as "ALL", which loadlist uses to show program names and
		// the colour legend.
		if(StringUtil.isEmpty(selectedProgramId=programList.get(index).getProgramId())){
			selectedProgramId="ALL";
		}	
		
		typeData = GenericDAO.getPictureTagTypes(_projectId,true,selectedProgramId);
		adapterData = new String[typeData.length];
		
		if(typeData != null && typeData.length > 0){
			// Turns raw codes into spinner labels, for example "DRYAREA" becomes "ROOM" and "eqp"
			// becomes "EQUIPMENT", while other codes are only upper-cased; typeData keeps the raw
			// codes for queries.
			for(int i=0;i<typeData.length;i++){
				adapterData[i] = typeData[i].toUpperCase();	
				if("DRYAREA".equalsIgnoreCase(typeData[i]))
					adapterData[i]="ROOM";
				else if("EQP".equalsIgnoreCase(typeData[i]))
					adapterData[i]="EQUIPMENT";
				else if("MMPOINT".equalsIgnoreCase(typeData[i]))
					adapterData[i]="MOISTURE POINT";
				else if("WORKAUTH".equalsIgnoreCase(typeData[i]))
					adapterData[i]="WORK AUTHORIZATION";
				else if("SMARTFORM".equalsIgnoreCase(typeData[i]))
					adapterData[i]="SMARTFORM";
				else if("ACTIONITEM".equalsIgnoreCase(typeData[i]))
					adapterData[i]="ACTIONITEM";
				else if("DRYLEVEL".equalsIgnoreCase(typeData[i]))
					adapterData[i]="LEVEL";
			}
		}
				
		// With types found, the type spinner, radio group and its label are shown; with none, the
		// rows are cleared and the controls hidden.
		if(typeData != null && typeData.length > 0){
			ArrayAdapter adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item, adapterData);
			adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			spnTagTypes.setAdapter(adapter);
			rgrpShowOptions.setVisibility(View.VISIBLE);
			((TextView)RootView.findViewById(R.id.textView2)).setVisibility(View.VISIBLE);
		}else{
			spnTagTypes.setAdapter(null);
			((LinearLayout)RootView.findViewById(R.id.lstvwpic12)).removeAllViews();
			rgrpShowOptions.setVisibility(View.INVISIBLE);
			((TextView)RootView.findViewById(R.id.textView2)).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rebuilds all guideline rows for one type and show option: it loads the guidelines, copies
	 * their fields into the parallel arrays, then inflates one row each, adding a header wherever
	 * the display type changes.
	 */
	private void loadlist(final String type,final boolean showAllOption) {
		totalRowCount=0;
		hiddenRowCount=0;
		final LinearLayout lstGuide = (LinearLayout) RootView.findViewById(R.id.lstvwpic12);
		lstGuide.removeAllViews();
		
		// Remembered so onActivityResult can redraw exactly this list.
		_lastType = type;
		_lastShowAllOption = showAllOption;
		
		// The type "ALL" expands to every tag type of the selected program; any other value is
		// queried alone.
		String[] types = "ALL".equalsIgnoreCase(type)?GenericDAO.getPictureTagTypes(_projectId,true,selectedProgramId):new String[]{type};

		ArrayList<Pictureguideline> m = GenericDAO.loadPictureGuidLines(types,selectedProgramId,_projectId);
		
		// The colour legend for program names is shown only when all programs are listed.
		if("ALL".equalsIgnoreCase(selectedProgramId))
			trLegendRow.setVisibility(View.VISIBLE);
		else
			trLegendRow.setVisibility(View.GONE);
		
		if (m != null && m.size() > 0) {
			displayNames = new String[m.size()];
			massWgNames = new String[m.size()];
			pictureTypes = new String[m.size()];
			guideCodes = new String[m.size()];
			categories = new String[m.size()];
			entitQry = new String[m.size()];
			displayType = new String[m.size()];
			progIds = new String[m.size()];
			colorCodes = new String[m.size()];
			progNames = new String[m.size()];
			
			// Fields are copied only when non-empty, so a missing value leaves that slot null.
			for (int i = 0; i < displayNames.length; i++) {
				if (!StringUtil.isEmpty(m.get(i).getDisplayname()))
					displayNames[i] = m.get(i).getDisplayname();
				if (!StringUtil.isEmpty(m.get(i).getMasswg()))
					massWgNames[i] = m.get(i).getMasswg();
				if (!StringUtil.isEmpty(m.get(i).getType()))
					pictureTypes[i] = m.get(i).getType();
				if (!StringUtil.isEmpty(m.get(i).getCode()))
					guideCodes[i] = m.get(i).getCode();
				if (!StringUtil.isEmpty(m.get(i).getCategory()))
					categories[i] = m.get(i).getCategory();
				if (!StringUtil.isEmpty(m.get(i).getEntityQ()))
					entitQry[i] = m.get(i).getEntityQ();
				if (!StringUtil.isEmpty(m.get(i).getDisplayType()))
					displayType[i] = m.get(i).getDisplayType();
				else {
					// A guideline without a display type gets empty strings for both its type and
					// entity query, so such rows share one group and the popup receives an empty
					// query.
					displayType[i] = "";
					entitQry[i]="";
				}
				if (!StringUtil.isEmpty(m.get(i).getProgramId()))
					progIds[i] = m.get(i).getProgramId();
				if (!StringUtil.isEmpty(m.get(i).getProgramCode()))
					colorCodes[i] = m.get(i).getProgramCode();
				
				progNames[i] = m.get(i).getProgramName();
			}

			if (displayNames != null && displayNames.length > 0) {
				String tempDispType = "";
				totalRowCount=displayNames.length;
				
				// Example: display types [DRYAREA, DRYAREA, EQP] give a ROOM header before row 0
				// and an EQUIPMENT header before row 2, because tempDispType carries the previous
				// row's type.
				for (position = 0; position < totalRowCount; position++) {
					View vwGuideLine = getActivity().getLayoutInflater().inflate(R.layout.picguidelinerows, null);
					
					if (!tempDispType.equalsIgnoreCase(displayType[position])) {
						TextView tvHeader;
						headerView = getActivity().getLayoutInflater().inflate(R.layout.picguidelineheader,null);
						tvHeader = (TextView) headerView.findViewById(R.id.textView1);
						
						if ("DRYAREA".equalsIgnoreCase(displayType[position]))
							tvHeader.setText("ROOM");
						else if ("EQP".equalsIgnoreCase(displayType[position]))
							tvHeader.setText("EQUIPMENT");
						else if ("MMPOINT".equalsIgnoreCase(displayType[position]))
							tvHeader.setText("MOISTURE POINT");
						else
							tvHeader.setText(displayType[position]);
						
						lstGuide.addView(headerView);
						// The header is stored as the row's tag so hideRow can hide it too;
						// setIconColor must run before the tag is replaced with the '~' string
						// further down.
						vwGuideLine.setTag(headerView);
					}
					tempDispType = displayType[position];
					lstGuide.addView(vwGuideLine);
					LinearLayout lnrMain = (LinearLayout) vwGuideLine.findViewById(R.id.guide);
					LinearLayout lnrError = (LinearLayout) vwGuideLine.findViewById(R.id.LnrError);
	
					lnrError.setVisibility(View.GONE);
					TextView tvLine1 = (TextView) vwGuideLine.findViewById(R.id.text1);
					TextView tvLine2 = (TextView) vwGuideLine.findViewById(R.id.text2);
					final ImageView icon = (ImageView) vwGuideLine.findViewById(R.id.icon);
					TextView textError = (TextView) vwGuideLine.findViewById(R.id.textError);
					final TextView tvClick = (TextView) vwGuideLine.findViewById(R.id.textClick);
					final TextView tvProgName= (TextView) vwGuideLine.findViewById(R.id.textProgname);
					
					// Program names show only in "ALL" mode and only for code "D" (navy blue) or
					// "P" (dark orange); other codes keep the label hidden.
					if(!"ALL".equalsIgnoreCase(selectedProgramId)){
						tvProgName.setVisibility(View.GONE);
					}else{
						tvProgName.setVisibility(View.GONE);
						if("D".equalsIgnoreCase(colorCodes[position])){						
							tvProgName.setVisibility(View.VISIBLE);
							tvProgName.setTextColor(getActivity().getResources().getColor(R.color.navyblue));
						}else if("P".equalsIgnoreCase(colorCodes[position])){
							tvProgName.setVisibility(View.VISIBLE);
							tvProgName.setTextColor(getActivity().getResources().getColor(R.color.darkorange));
						}
						tvProgName.setText("["+m.get(position).getProgramName()+"]");
					}
					
					icon.setVisibility(View.INVISIBLE);
					String code = guideCodes[position];
					String guideType = pictureTypes[position];
					// The latest header, possibly inflated for an earlier row in the same group,
					// so a failing row can make visible a header that a passing row hid.
					View v = headerView;
					String progId= progIds[position];
					// Validates the guideline, colours its second text line, and may hide the row
					// when only unmet guidelines are wanted.
					setIconColor(icon, tvLine2, code,lnrError, textError,guideType,showAllOption,vwGuideLine,v,progId);
					icon.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// setIconColor leaves an empty tag on passing rows, so only failing
							// rows open the alert with their message.
							if (!StringUtil.isEmpty(icon.getTag().toString()))
								showAlert(icon);
						}
					});
	
					ImageView ivCam = (ImageView) vwGuideLine.findViewById(R.id.imageView1);
					ImageView ivGallery = (ImageView) vwGuideLine.findViewById(R.id.imageViewGal);
					// Camera and gallery icons stay usable only for guidelines of type LOSS.
					if (!"LOSS".equalsIgnoreCase(pictureTypes[position])){
						ivCam.setVisibility(View.INVISIBLE);
						ivGallery.setVisibility(View.INVISIBLE);
					}
					
					int imgCount = GenericDAO.getImageCount(_projectId,pictureTypes[position], guideCodes[position]);
					// The title shows the stored image count, for example "Front view (3)".
					tvLine1.setText(displayNames[position]+ " ("+imgCount+")");
					tvLine2.setText(massWgNames[position]);
					
					if ("DRYAREA".equalsIgnoreCase(pictureTypes[position])) {
						tvClick.setText("View Area(s)");
						tvClick.setVisibility(View.VISIBLE);
						tvClick.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
						tvClick.setTextColor(getActivity().getResources().getColor(android.R.color.holo_blue_dark));
					}else if ("EQP".equalsIgnoreCase(pictureTypes[position])) {
						tvClick.setText("View Equipment");
						tvClick.setVisibility(View.VISIBLE);
						tvClick.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
						tvClick.setTextColor(getActivity().getResources().getColor(android.R.color.holo_blue_dark));
					}else if ("MMPOINT".equalsIgnoreCase(pictureTypes[position])) {
						tvClick.setText("View Moisuture Point(s)");
						tvClick.setVisibility(View.VISIBLE);
						tvClick.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
						tvClick.setTextColor(getActivity().getResources().getColor(android.R.color.holo_blue_dark));
					}else if ("DRYLEVEL".equalsIgnoreCase(pictureTypes[position])) {
						tvClick.setText("View Level(s)");
						tvClick.setVisibility(View.VISIBLE);
						tvClick.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
						tvClick.setTextColor(getActivity().getResources().getColor(android.R.color.holo_blue_dark));
					}
					
					tvLine2.setTag(pictureTypes[position]+ "~"+ guideCodes[position] + "~"+ displayNames[position] + "~"+ massWgNames[position]);
					// Seven '~'-joined fields that showPicturePopup splits back by position: type,
					// code, name, massWg name, program id, program name, entity query.
					tvClick.setTag(pictureTypes[position]+ "~"+ guideCodes[position] + "~"+ displayNames[position] + "~"+ massWgNames[position]+ "~"+ progIds[position] + "~"+ progNames[position] + "~"+ entitQry[position]);
					
					vwGuideLine.setTag(pictureTypes[position]+ "~"+ guideCodes[position] + "~"+ displayNames[position] + "~"+ massWgNames[position]);
					
					final ImageView ivExpand = (ImageView) vwGuideLine.findViewById(R.id.imageView2);
					final ImageView ivCollapse = (ImageView) vwGuideLine.findViewById(R.id.imageView3);
					final LinearLayout lnrPicRow = (LinearLayout) vwGuideLine.findViewById(R.id.picRow);
					lnrPicRow.setVisibility(View.GONE);
					final LinearLayout lnrPicView = (LinearLayout) vwGuideLine.findViewById(R.id.picView);
					
					// The expand icon passes the guideline code to loadBitmaps as its guid
					// argument.
					ivExpand.setTag(pictureTypes[position] + "~"+ guideCodes[position]);
					ivExpand.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							String[] str = ivExpand.getTag().toString().split("~");
							String type = str[0];
							String guideCode = str[1];
							lnrPicRow.setVisibility(View.VISIBLE);
							ivExpand.setVisibility(View.GONE);
							ivCollapse.setVisibility(View.VISIBLE);
							// Thumbnails are built only when the row is expanded.
							loadBitmaps(_projectId,type, guideCode, lnrPicView);
						}
					});
	
					ivCollapse.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Collapsing drops the thumbnails, so the next expand reloads them
							// from the database.
							lnrPicView.removeAllViews();
							lnrPicRow.setVisibility(View.GONE);
							ivCollapse.setVisibility(View.GONE);
							ivExpand.setVisibility(View.VISIBLE);
						}
					});
	
					// Camera and gallery tags are "code~display name"; startCamera forwards them
					// as TAG and TAGDISPLAY.
					ivCam.setTag(guideCodes[position] + "~"+ displayNames[position]);
					ivGallery.setTag(guideCodes[position] + "~"	+ displayNames[position]);
					ivCam.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Clearing wd makes onResume skip re-showing a dialog and makes
							// onActivityResult reload the list instead.
							wd=null;
							startCamera(ivCam.getTag().toString());
						}
					});
	
					ivGallery.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							wd=null;
							String[] str = ivGallery.getTag().toString()
									.split("~");
							String dialogType = str[0];
							String guideCode = str[1];
							_tag = dialogType;
							loadGallery();
						}
					});
	
					final String typeStr = pictureTypes[position];
					// The popup link is wired only for types other than LOSS, WORKAUTH, SMARTFORM
					// and ACTIONITEM.
					if (!"LOSS".equalsIgnoreCase(typeStr)
							&& !"WORKAUTH".equalsIgnoreCase(typeStr)
							&& !"SMARTFORM".equalsIgnoreCase(typeStr)
							&& !"ACTIONITEM".equalsIgnoreCase(typeStr)) {
						tvClick.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								showPicturePopup(tvClick.getTag().toString());
								// Stored after the dialog opens so a later gallery import can
								// reopen the same dialog.
								tvViewClick = tvClick;
							}
						});
					}
				}

				// When every row was hidden, for example 4 loaded and 4 hidden as met, the list is
				// replaced by one "Guideline(s) not found" header.
				if(totalRowCount>0 && hiddenRowCount>0){
					if(totalRowCount==hiddenRowCount){
						lstGuide.removeAllViews();
						headerView = getActivity().getLayoutInflater().inflate(R.layout.picguidelineheader,null);
						TextView tvHeader = (TextView) headerView.findViewById(R.id.textView1);
						tvHeader.setText("Guideline(s) not found");
						lstGuide.addView(headerView);
					}
				}
			}
		} else {
			lstView.setAdapter(null);
			lstGuide.removeAllViews();
			headerView = getActivity().getLayoutInflater().inflate(R.layout.picguidelineheader,null);
			TextView tvHeader = (TextView) headerView.findViewById(R.id.textView1);
			tvHeader.setText("Guideline(s) not found");
			lstGuide.addView(headerView);
		}
	}

	/**
	 * Splits a row's link tag into its fields and opens a WorkflowDialog for that guideline at
	 * full width and screen height minus 150 dp.
	 */
	private void showPicturePopup(String tag) {
		String[] str = tag.split("~");
		String type = str[0];
		String guideCode = str[1];
		String displayName = str[2];
		String massWg = str[3];
		String progId=str[4];
		String progName=str[5];
		String entQry="";
		// The entity query is the seventh field; if the tag has only six fields entQry stays
		// empty.
		try{
			entQry=str[6];
		}catch(Exception e){
			e.printStackTrace();
		}
		
		DisplayMetrics dm = UIUtils.getDisplayMetrics(getActivity());
		wd = new WorkflowDialog(this, _projectId, displayName, massWg, type,guideCode,entQry, progId, progName);
		wd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dm.heightPixels - Utils.convertDpeqvPix(getActivity(), 150));
		wd.show();
	}

	/**
	 * Shows the failing row's validation message, taken from the icon tag, in bold red with a
	 * single Ok button.
	 */
	private void showAlert(final ImageView icon) {
		AlertDialog.Builder builderDialog = new AlertDialog.Builder(
				getActivity());
		builderDialog.setMessage(Html.fromHtml("<b><font color='red'>"
				+ icon.getTag().toString() + "</font></b>"));
		builderDialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
					}
				});
		builderDialog.show();
	}

	/**
	 * Hides a row and the header stored in its tag, and counts it so loadlist can detect a fully
	 * hidden list; a later failing row in the group shows the header again.
	 */
	private void hideRow(final View vwGuideLine){
		View header=(View) vwGuideLine.getTag();
		vwGuideLine.setVisibility(View.GONE);
		
		hiddenRowCount++;
		
		if(header!=null){
			// hide the group header as well
			header.setVisibility(View.GONE);
		}
	}
	
	private void setIconColor(ImageView icon, TextView tvLine1, String code,
			LinearLayout lnrError, TextView textError, String type,boolean showAllOption,View vwGuide,View header,String progId) {
		// Reset so a passing guideline leaves no message for the icon click to show.
		icon.setTag("");
		icon.setVisibility(View.INVISIBLE);
		// The validation query is looked up by project, guideline code, type and program.
		VAlidationQuery vQry = GenericDAO.getGenericwValidatonQry2(_projectId, StringUtil.toString(code), StringUtil.toString(type),progId);
		icon.setVisibility(View.INVISIBLE);
		if (vQry != null) {
			// An id of 0 means the guideline is met: check icon, progress colour, no error line,
			// and hidden when only unmet guidelines are shown.
			if (vQry.get_id() == 0) {
				icon.setImageResource(R.drawable.actiondone);
				icon.setVisibility(View.VISIBLE);
				tvLine1.setTextColor(getActivity().getResources().getColor(
						R.color.pano_progress_indication));
				lnrError.setVisibility(View.GONE);
				if(!showAllOption)
					hideRow(vwGuide);
			} else {
				// A non-zero id means the guideline is not met: the header is shown, and the
				// message goes both into the error line and into the icon tag for showAlert.
				lnrError.setVisibility(View.VISIBLE);
				if(header!=null)
					header.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.exclamation);
				lnrError.setVisibility(View.VISIBLE);
				textError.setText(vQry.get_meg());
				icon.setTag(vQry.get_meg());
				tvLine1.setTextColor(getActivity().getResources().getColor(
						R.color.badColor));
				textError.setTextColor(getActivity().getResources().getColor(
						R.color.badColor));
			}
			icon.setVisibility(View.VISIBLE);
		} else {
			// No validation query is handled like a met guideline, except the check icon stays
			// invisible.
			icon.setVisibility(View.INVISIBLE);
			icon.setImageResource(R.drawable.actiondone);
			tvLine1.setTextColor(getActivity().getResources().getColor(R.color.pano_progress_indication));
			lnrError.setVisibility(View.GONE);
			if(!showAllOption)
				hideRow(vwGuide);
		}
	}

	private float[] getLatLon(final String path) {
		return Utils.getLatLon(path);
	}

	private String getPath(final Uri uri) {
		return FileUtils.getPath(getActivity(), uri);
	}

	/**
	 * Builds the destination path of an imported image from the parent type, loss name and loss id
	 * with a .jpg ending.
	 */
	private String buildFileName() {
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		return ImageFileUtils.createvFilePath(parentType, loss.get_loss_nm(),
				"IMAGE", ".jpg", Utils.getKeyValue("LOSSID"));
	}

	/**
	 * Copies the picked file byte for byte to a new path and writes a description into its EXIF
	 * using guid; any failure is swallowed, so the caller checks that the returned path exists.
	 */
	private String copyFile1(final String src, final String guid,
			final String extension) {
		String retVal = "";
		retVal = buildFileName();
		retVal = Utils.replaceInvalidChar(retVal);
		try {

			File file = new File(src);
			// The whole file is read into one array sized by its length.
			byte[] b = new byte[(int) file.length()];
			FileInputStream fileInputStream = new FileInputStream(file);
			fileInputStream.read(b);
			FileOutputStream fileOutputStream = new FileOutputStream(retVal);
			fileOutputStream.write(b);
			fileOutputStream.flush();
			fileOutputStream.close();
			fileInputStream.close();
			StringUtil s = new StringUtil();
			String smsg = s.getFormmatedPicInfo1(parentType, guid,
					Utils.getKeyValue("LOSSID"), parentId);
			Utils.setImageDescriptionExifInfo(retVal, smsg, parentId, guid);

		} catch (Exception ignored) {
		}

		return retVal;
	}

	/**
	 * Records an imported image under the current parent; parentId and parentType must both be
	 * non-empty, otherwise a toast is shown and nothing is stored, and latLons must hold at least
	 * two values.
	 */
	private void savePictureInTable(final String imagePath, final String guid,final float[] latLons,final String imposeTime,final String imageTime) {
		final ContentValues val = new ContentValues();
		String utcTs = "";
		if (!StringUtil.isEmpty(parentId)) {
			if (!StringUtil.isEmpty(parentType)) {
				val.put("PARENT_ID_TX", parentId);
				val.put("PARENT_TYPE", parentType);
				val.put("GUID_TX", guid);
				
				// With an EXIF time the value is parsed, reformatted to 24-hour time, parsed again
				// and turned into a UTC string; without one the current UTC time is used.
				if(!StringUtil.isEmpty(imageTime)){
					utcTs = StringUtil.getUTCTime2(DateUtil.convertToDate(DateUtil.formatTo24Hours(DateUtil.convertToDate(imageTime))));
				}else{
					utcTs = StringUtil.getUTCTime2();
				}
				
				val.put("TIMESTAMP", DateUtil.convertToDate(utcTs).getTime());
				val.put("PIC_PATH", imagePath);
				val.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
				val.put("ISUPLOADED", "0");
				val.put("ISSKETCHPAD", "0");
				val.put("ACTIVE", "1");
				val.put("VERSION", 0);
				val.put("CLOUD_UPLOAD_STATUS", 0);
				val.put("IMG_LAT", latLons[0]);
				val.put("IMG_LON", latLons[1]);
				val.put("ISDATESAVED", imposeTime);
				val.put("NOTE", "External");
				val.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
				
				val.put("CREATION_DT", utcTs);
				val.put("MEDIA_TYPE",0);
				val.put("TAG",_tag);
				
				double[] latlngs = new double[2];
				latlngs[0] = latLons[0];
				latlngs[1] = latLons[1];
				
				try{
					// The media record is written with the coordinates widened to doubles; any
					// error from the insert is swallowed.
					CustomSQLHelper.insertRecordToMedia(imagePath, latlngs, 0, parentId, parentType, _tag, "External", 0);
				}catch(Throwable tr){}
				
			} else {
				Utils.showToast(getActivity(),"Failed to save image as parent node information is not available.");
				return;
			}
		} else {
			Utils.showToast(getActivity(),"Failed to save image as parent node information is not available.");
			return;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		float[] imgLatlng = null;
		String originalPath = "",imgTime="";
		Activity activity = getActivity();
		if (resultCode == activity.RESULT_OK && requestCode == 1) {
			galleryImageURI = data.getData();
			
			if (galleryImageURI.toString().startsWith("file:")) {
				String path = galleryImageURI.toString();
				originalPath = path.substring(7, path.length());
			} else {
				originalPath = getPath(galleryImageURI);
			}

			if (!StringUtil.isEmpty(originalPath)) {
				File fileItem = new File(originalPath);

				if (fileItem.exists() && fileItem.canRead()) {
					
					String guid = StringUtil.getGuid();
					String imagePath = copyFile1(originalPath, guid, "jpg");
					File destFile = new File(imagePath);
					
					if (destFile.exists()) {
						// Passed as ISDATESAVED; it stays "1" on every path here.
						String imposeTime="1";
						try{
							ExifInterface exif = new ExifInterface(originalPath);
							String val = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
							try{
								ExifInterface imgexif = new ExifInterface(originalPath); 
								String datetime = imgexif.getAttribute(ExifInterface.TAG_DATETIME); 
								imgTime=datetime;
							}catch(Throwable t){
							}
							
							// Date details are embedded into the copy only when the source's EXIF
							// user comment is not "1"; the copy is decoded, rotated, stamped and
							// overwritten.
							if(!"1".equalsIgnoreCase(val)){
								List<DatesInfo> list = ImageFileUtils.extractDateDetailsFromSelectedImage(originalPath);
								if(!list.isEmpty()){
									Bitmap bm = BitmapFactory.decodeFile(imagePath);
									Bitmap bmp = ImageUtils.embedDateDetailsOnImage(getActivity().getApplicationContext(), imagePath,list,ImageUtils.rotateBitmap(bm, imagePath));
									if(bmp!=null){
										ImageFileUtils.overwriteImage(destFile, bmp);
									}	
								}
							}
						}catch (Throwable tr) {
						}		

						// Coordinates come from the source file.
						imgLatlng = getLatLon(originalPath);
						savePictureInTable(imagePath, guid, imgLatlng,imposeTime,imgTime);
					
						final StringUtil s = new StringUtil();
						try {
							final String smsg = s.getFormmatedPicInfo1(parentType,guid, Utils.getKeyValue("LOSSID"),parentId);
							// Writes the description again after the copy may have been
							// overwritten by the date stamping.
							Utils.setImageDescriptionExifInfo(imagePath, smsg,parentId, guid);
				         } catch (Exception e) { 
				         }
					}

					// With no dialog open the last list is redrawn; otherwise the dialog is
					// cancelled and its link clicked to open a fresh one that includes the new
					// picture.
					if(wd==null){
						loadlist(_lastType,_lastShowAllOption);
					}else{
						wd.cancel();
						tvViewClick.performClick();
					}
				} else {
					Utils.showToast(getActivity(),"Selected file does not exist or does not have read permission.");
				}
			} else {
				// Even when no path can be resolved the view is refreshed the same way before the
				// error toast.
				if(wd==null){
					loadlist(_lastType,_lastShowAllOption);
				}else{
					wd.cancel();
					tvViewClick.performClick();
				}
				Utils.showToast(getActivity(),"Failed to retrieve file path.  Please select a node and try again.");
			}
		}
	}

	/**
	 * Opens a chooser for any image type with request code 1, which onActivityResult expects.
	 */
	public void loadGallery() {
		try {
			Intent galleryIntent = new Intent();
			galleryIntent.setType("image/*");
			galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(galleryIntent,
					"Click Picture To Export"), 1);
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}

	/**
	 * Sets the extras the camera screen reads: the loss as parent, "External" for notes and file
	 * name, and the guideline code and display name.
	 */
	private void setIntentParamsForCameraAndGallery(Intent intent,String dialogType,String dialogDisplay){
		intent.putExtra("ParentId", Utils.getKeyValue("LOSSID"));
		intent.putExtra("ParentType", "LOSS");
		intent.putExtra("lastNotes", "External");
		intent.putExtra("fileName", "External");
		intent.putExtra("TAG", dialogType);
		intent.putExtra("TAGDISPLAY", dialogDisplay);
	}
	
	
	private void startCamera(final String string) {
		// The limit -1 keeps trailing empty fields, so a tag like "CODE~" still yields two
		// entries.
		String[] str = string.split("~", -1);
		String dialogType = str[0];
		String guideDisplay = str[1];
		Intent intent = new Intent(getActivity(),CustomCameraActivity.class);
		setIntentParamsForCameraAndGallery(intent, dialogType, guideDisplay);
		// The camera is started without a result request, so its pictures do not pass through
		// onActivityResult.
		Utils.changeActivity(getActivity(), intent);
	}

	/**
	 * Fills a row's picture strip with 70 dp thumbnails of the stored pictures for this project,
	 * type and guideline code, or with one "no image" placeholder when there are none.
	 */
	private void loadBitmaps(final String projectId, final String pictureType,
			final String guid, final LinearLayout lnrPics) {
		final ArrayList<LossPictures> bitmapsList = GenericDAO
				.getLossPictures(projectId, pictureType, guid);

		if (bitmapsList == null || bitmapsList.isEmpty()) {
			Bitmap bm = ThumbnailUtils.extractThumbnail(BitmapFactory
					.decodeResource(getActivity().getResources(),
							R.drawable.noimagefound), Utils
					.convertDpeqvPix(getActivity(), 70), Utils
					.convertDpeqvPix(getActivity(), 70));
			LinearLayout lnr = (LinearLayout) getActivity()
					.getLayoutInflater().inflate(R.layout.eqppicpicrow, null);
			ImageView iv = (ImageView) lnr.findViewById(R.id.imageView11);
			iv.setImageBitmap(bm);
			TableRow tr = (TableRow) lnr.findViewById(R.id.tableRowCPanel);
			tr.setVisibility(View.GONE);
			lnrPics.addView(lnr);
		} else {
			for (LossPictures bmap : bitmapsList) {
				// A record without a path gets the "not downloaded" placeholder with its control
				// row hidden.
				if (!StringUtil.isEmpty(bmap.get_picPath())) {
					if(!Utils.isVideoFile(bmap.get_picPath())){

						final Bitmap bmp = ThumbnailUtils.extractThumbnail(
								BitmapFactory.decodeFile(bmap.get_picPath()),
							Utils.convertDpeqvPix(getActivity(), 70), Utils
									.convertDpeqvPix(getActivity(), 70));

						LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(Utils
								.convertDpeqvPix(getActivity(), 70), Utils
								.convertDpeqvPix(getActivity(), 70));
						int i = Utils.convertDpeqvPix(getActivity(), 10); 
						ll.setMargins(i, i, i, i);
						final LinearLayout lnr = (LinearLayout) getActivity()
								.getLayoutInflater().inflate(
										R.layout.eqppicpicrow, null);
						final ImageView iv = (ImageView) lnr
								.findViewById(R.id.imageView11);
						iv.setImageBitmap(bmp);
						lnrPics.addView(lnr);
						// Image thumbnails carry the picture guid, and both the image and its edit
						// icon open the editor by that guid.
						iv.setTag(bmap.get_guid());
						iv.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								editSelectedPicture(iv.getTag().toString(),
										pictureType);
							}
						});

						ImageView ivEdit = (ImageView) lnr.findViewById(R.id.imgPicEdit);
						ivEdit.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.editareas));
						ivEdit.setTag(bmap.get_guid());

						ivEdit.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								editSelectedPicture(ivEdit.getTag().toString(),pictureType);
							}
						});

				}else{
					
					// Videos show a frame image whose tag is the file path, so tapping it plays
					// the file as video/mp4.
					final Bitmap bmp=Utils.getVideoImage(bmap.get_picPath());
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(Utils
							.convertDpeqvPix(getActivity(), 70), Utils
							.convertDpeqvPix(getActivity(), 70));
					int i = Utils.convertDpeqvPix(getActivity(), 10); 
					ll.setMargins(i, i, i, i);
					final LinearLayout lnr = (LinearLayout) getActivity()
							.getLayoutInflater().inflate(R.layout.eqppicpicrow, null);
					final ImageView iv = (ImageView) lnr.findViewById(R.id.imageView11);
					iv.setImageBitmap(bmp);
					iv.setTag(bmap.get_picPath());
					iv.setOnClickListener(new OnClickListener() { 
						public void onClick(View v) {
							Uri imgUri = Uri.fromFile(new File(iv.getTag().toString()));
							Intent myIntent = new Intent(Intent.ACTION_VIEW);
							myIntent.setDataAndType(imgUri, "video/mp4");
							myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Utils.changeActivity(getActivity(), myIntent);
						}
					});

					ImageView ivEdit = (ImageView) lnr.findViewById(R.id.imgPicEdit);
					ivEdit.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.playvideosmall));
					lnrPics.addView(lnr);
					// The video's second icon carries the guid and goes through
					// editSelectedPicture, which plays videos too.
					ivEdit.setTag(bmap.get_guid());

					ivEdit.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							editSelectedPicture(ivEdit.getTag().toString(),pictureType);
						}
					});
			
				}
				} else {
					final Bitmap bm = ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeResource(getActivity()
									.getResources(),
									R.drawable.picnotdownnloaded), Utils
									.convertDpeqvPix(getActivity(), 70), Utils
									.convertDpeqvPix(getActivity(), 70));
					LinearLayout lnr = (LinearLayout) getActivity()
							.getLayoutInflater().inflate(
									R.layout.eqppicpicrow, null);
					ImageView iv = (ImageView) lnr.findViewById(R.id.imageView11);
					iv.setImageBitmap(bm);
					TableRow tr = (TableRow) lnr
							.findViewById(R.id.tableRowCPanel);
					tr.setVisibility(View.GONE);
					lnrPics.addView(lnr);
				}
			}
		}
	}

	/**
	 * Looks up an active picture (ACTIVE null, '1' or 'TRUE') by guid and opens the annotation
	 * screen for images or an external player for videos.
	 */
	private void editSelectedPicture(final String guid, final String tagType) {
		LossPictures selectedPic = GenericDAO
				.getPicturePath(
						"SELECT PIC_PATH,NOTE,TAG FROM LOSSPIC WHERE GUID_TX=? AND " +
						"(IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE)='TRUE') ", guid);
		String imgPath = "", notes = "",tag="";
		if (selectedPic != null) {
			imgPath = selectedPic.get_picPath();
			notes = selectedPic.get_notes();
			tag=selectedPic.get_tag();
		}
		
		// A missing record or empty path only shows a message.
		if (StringUtil.isEmpty(imgPath)) {
			Utils.showSuccessMessage(getActivity(),"Selected picture path not found!");
		} else {
			if(!Utils.isVideoFile(imgPath)){
				final Intent intent = new Intent(getActivity(),ImageAnnotateActivity.class);
				// Static flag of the annotation screen, reset before each launch.
				ImageAnnotateActivity._zoomIn=false;
				float[] latLong = Utils.getLatLon(imgPath);
				// Coordinates from the image file are passed as strings, or "0" for both when none
				// are found.
				if (latLong != null && latLong.length > 0) {
					intent.putExtra("latitude", String.valueOf(latLong[0]));
					intent.putExtra("longitude", String.valueOf(latLong[1]));
				} else {
					intent.putExtra("latitude", "0");
					intent.putExtra("longitude", "0");
				}
				intent.putExtra("ImagePath",imgPath);
				intent.putExtra("Edit", "true");
				
				int bitmapOrientation = Utils.getBitmapOrientation(imgPath);
				intent.putExtra("orientation", bitmapOrientation);
				
				// Checked only for images; without a guid and tag type the editor is not opened.
				if (StringUtil.isEmpty(guid) || StringUtil.isEmpty(tagType)) {
					Utils.showToast(getActivity(),"Failed to proceed as parent node information is not available.\n " +
									"Please select a node and try again.");
					return;
				}
				
				intent.putExtra("Id", guid);
				intent.putExtra("Type", tagType);
				intent.putExtra("lossPicNotes", notes);
				intent.putExtra("imposeTime", false); 
				intent.putExtra("TAG", tag);
				intent.putExtra("IMAGE_GUID", guid);
			
				Utils.changeActivity(getActivity(), intent);
			}else{
				try{
					Uri imgUri = Uri.fromFile(new File(imgPath));
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setDataAndType(imgUri, "video/mp4");
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(myIntent);
				}catch(Throwable tr){}
			}
		}
	}
}
