/*
 * Shows the picture guidelines for the cached loss, filtered by program and tag type and grouped
 * into titled sections. onCreate loads the loss name and program list, and init wires the views
 * and fills the program spinner. Choosing a program fills the type spinner through
 * populateSpinner. Choosing a type, or toggling the radio group, calls loadlist, which loads
 * guidelines from GenericDAO, sets their icons in getModifiedGuideLines and binds them through
 * IconicAdapter1 wrapped in a SimpleSectionAdapter. The listeners share _selectedProgramId,
 * selectedType and showAll, so each reload uses the latest choice from both spinners and the radio
 * group.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.AreaforPicture;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.PictureTags;
import com.fenrotix.mitigation.beans.Pictureguideline;
import com.fenrotix.mitigation.beans.PictureguidelineDefault;
import com.fenrotix.mitigation.beans.VAlidationQuery;
import com.fenrotix.mitigation.ui.Sectionizer;
import com.fenrotix.mitigation.ui.SimpleSectionAdapter;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PictureGuideActivity extends Activity {

	private ListView lstView;

	private TextView tv1;
	private ImageButton _btnback;
	private ImageView info;
	private ImageView _ivTrip;
	private Spinner _spntype;
	private Spinner _spnname;

	TableRow trdefault, trlegend;
	private TextView vall;
	private RadioGroup rgrp;

	
	private TextView tvheader;
	TableLayout[] tlArr;
	String meg;
	ArrayList<DryLevel> _alvl = null;
	ArrayList<AreaforPicture> temppic = new ArrayList<AreaforPicture>();
	ArrayList<VAlidationQuery> tempvaq = new ArrayList<VAlidationQuery>();
	ArrayList<Pictureguideline> pgl1 = new ArrayList<Pictureguideline>();
	
	String _ptojectId;
	private String _selectedProgramId;
	/**
	 * True while the "All" radio is checked; it decides whether guidelines with no validation
	 * result stay in the list.
	 */
	boolean showAll = true;

	/**
	 * Raw tag type codes; adapterData holds their display labels at the same indexes, so a spinner
	 * position maps straight back to a code.
	 */
	String[] typeData = null;
	String[] adapterData = null;
	/**
	 * Holds the raw type code, never the label, and stays "" until a type is picked.
	 */
	String selectedType="";
	
	String[] pronameData = null;
	
	String[] dtv = null, mtv = null, typ = null, vq = null, progIds = null;
	
	ArrayList<PictureTags> programList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pictureg);
		tvheader = (TextView)findViewById(R.id.textView64);		
		String lossName = StringUtil.toString(GenericDAO
				.getLoss(CachedInfo._lossId, "1").get_loss_nm());
		tvheader.setText("Picture GuideLines( Loss# "+lossName+")");
		programList = GenericDAO
				.getProgramList(CachedInfo._lossId);
		// "ALL" is the program id used whenever no specific program id is available;
		// populateSpinner falls back to it too.
		_selectedProgramId="ALL";
		init();

	}
	
	

	private void init() {
		_ptojectId = CachedInfo._lossId;

		_ivTrip = (ImageView) findViewById(R.id.bckpic);
		_ivTrip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.changeActivity(PictureGuideActivity.this,
						TripSelectActivity.class);
			}
		});

		trlegend = (TableRow) findViewById(R.id.trshowall);
		rgrp = (RadioGroup) findViewById(R.id.radioGroup1);
	    // A radio change reloads with the current type; before any type is picked that is "",
	    // which loadlist treats as a single tag.
	    rgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup grp, int checkedId) {
				if (checkedId == R.id.radioAll) {
					showAll = true;				   
				} else {
					showAll = false;
					
				}
				loadlist(selectedType, showAll);
			}
		});
	    
	    vall=(TextView)findViewById(R.id.infopic);
		vall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent alrt = new Intent(PictureGuideActivity.this,
						PicCategorySelectActivity.class);
				Bundle bun = new Bundle();
				bun.putString("FROM", "PICGUIDE");
				bun.putString("GUIDE", "GUIDE");
				alrt.putExtras(bun);
				startActivity(alrt);
				// The activity finishes after launching the category screen, so it is not left
				// underneath it.
				finish();

			}
		});

		_btnback = (ImageButton) findViewById(R.id.back);
		_btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				moveBack();
			}
		});

		lstView = (ListView) findViewById(R.id.lstvwpic);

		_spntype = (Spinner) findViewById(R.id.type);
		_spnname = (Spinner) findViewById(R.id.name);

		trdefault = (TableRow) findViewById(R.id.trdefault);
		// 8 is View.GONE; loadlist shows this row only when no guidelines are found.
		trdefault.setVisibility(8);
		// Setting the program adapter makes the spinner report its first selection, which starts
		// the program, type and list chain.
		populatepronameSpinner();

	}

	/**
	 * index is a position in the program spinner, which matches programList because pronameData is
	 * built in list order.
	 */
	private void populateSpinner(int index) {
		PictureTags selectedProgram = programList.get(index);
		_selectedProgramId = selectedProgram.getProgramId();		
		if(StringUtil.isEmpty(_selectedProgramId)) _selectedProgramId= "ALL";
		typeData = GenericDAO.getPictureTagTypes(_ptojectId, true,_selectedProgramId);		
		if (typeData != null && (typeData.length > 0)) {
			adapterData = new String[typeData.length];
			for (int i = 0; i < typeData.length; i++) {
				// Known codes get readable labels and anything else is upper-cased, e.g. "EQP"
				// becomes "EQUIPMENT" and "walls" becomes "WALLS".
				if ("DRYAREA".equalsIgnoreCase(typeData[i]))
					adapterData[i] = "ROOM";
				else if ("EQP".equalsIgnoreCase(typeData[i]))
					adapterData[i] = "EQUIPMENT";
				else if ("MMPOINT".equalsIgnoreCase(typeData[i]))
					adapterData[i] = "MOISTURE POINT";
				else if ("WORKAUTH".equalsIgnoreCase(typeData[i]))
					adapterData[i] = "WORK AUTHORIZATION";
				else if ("SMARTFORM".equalsIgnoreCase(typeData[i]))
					adapterData[i] = "SMARTFORM";
				else if ("ACTIONITEM".equalsIgnoreCase(typeData[i]))
					adapterData[i] = "ACTIONITEM";
				else
					adapterData[i] = typeData[i].toUpperCase();
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_text, adapterData);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			_spntype.setAdapter(adapter);
			_spntype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Reads the code from typeData rather than the label; the "All (Category)"
					// entry becomes "ALL", which loadlist expands to every tag type.
					selectedType = typeData[position];
					if ("All (Category)".equalsIgnoreCase(selectedType))
						selectedType = "ALL";
					loadlist(selectedType, showAll);

				}

				

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		} else {
			_spntype.setAdapter(null);
		}
	}

	private void populatepronameSpinner() {
		// pronameData holds program names in programList order, so spinner positions index
		// programList directly.
		if(programList != null && programList.size() > 0){
			pronameData = new String[programList.size()];
		}
		int i = 0;
		for(PictureTags pTag : programList){
			pronameData[i] = pTag.getProgramName();
			i++;
		}		
		if (pronameData != null && (pronameData.length > 0)) {

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_text, pronameData);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			_spnname.setAdapter(adapter);
			_spnname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					// populateSpinner then re-reads the id from the same entry and replaces an
					// empty id with "ALL".
					_selectedProgramId = programList.get(position).getProgramId();
					populateSpinner(position);		
				}

				

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		} 
	}

	
	/**
	 * Builds a new PictureguidelineDefault for each entry by copying the listed fields; both
	 * branches of the show flag copy the same set.
	 */
	private ArrayList<PictureguidelineDefault> getModifiedGuideLinesdefault(
			ArrayList<PictureguidelineDefault> tmpList, boolean show) {
		ArrayList<PictureguidelineDefault> result = new ArrayList<PictureguidelineDefault>();
		if (show) {

			for (PictureguidelineDefault pg : tmpList) {
				PictureguidelineDefault pgl = new PictureguidelineDefault();
				pgl.setValidQ(pg.getValidQ());
				pgl.setEntityQ(pg.getEntityQ());
				pgl.setProgramid(pg.getProgramid());
				pgl.setId(pg.getId());
				pgl.setMasswg(pg.getMasswg());
				pgl.setDisplayname(pg.getDisplayname());

				pgl.setCode(pg.getCode());
				pgl.setType(pg.getType());
				pgl.setCategory(pg.getCategory());
				pgl.setFranid(pg.getFranid());
				pgl.setPrimaryAcct(pg.getPrimaryAcct());
				pgl.setProgramName(pg.getProgramName());
				result.add(pgl);
			}
		} else {
			for (PictureguidelineDefault pg : tmpList) {
				PictureguidelineDefault pgl = new PictureguidelineDefault();
				pgl.setValidQ(pg.getValidQ());
				pgl.setEntityQ(pg.getEntityQ());
				pgl.setProgramid(pg.getProgramid());
				pgl.setId(pg.getId());
				pgl.setMasswg(pg.getMasswg());
				pgl.setDisplayname(pg.getDisplayname());
				pgl.setCode(pg.getCode());
				pgl.setType(pg.getType());
				pgl.setCategory(pg.getCategory());
				pgl.setFranid(pg.getFranid());
				pgl.setPrimaryAcct(pg.getPrimaryAcct());
				pgl.setProgramName(pg.getProgramName());
				result.add(pgl);
			}

		}
		return result;
	}

	/**
	 * Copies each guideline and asks GenericDAO for a validation result by loss, code, type and
	 * program. With show set, every entry is kept: no result hides the icon, result id 1 gives the
	 * red action icon and any other id gives the green one. Without show, entries with no result
	 * are dropped, id 1 keeps the red icon, and other ids are kept but blanked so getView hides
	 * them.
	 */
	private ArrayList<Pictureguideline> getModifiedGuideLines(
			ArrayList<Pictureguideline> tmpList, boolean show) {
		ArrayList<Pictureguideline> result = new ArrayList<Pictureguideline>();
		if (show) {

			for (Pictureguideline pg : tmpList) {

				Pictureguideline pgl = new Pictureguideline();
				pgl.setCode(pg.getCode());
				pgl.setType(pg.getType());
				pgl.setMasswg(pg.getMasswg());
				pgl.setEntityQ(pg.getEntityQ());
				pgl.setDisplayname(pg.getDisplayname());
				pgl.setProjectid(pg.getProjectid());

				pgl.setCategory(pg.getCategory());
				pgl.setDisplayType(pg.getDisplayType());
				pgl.setProgramId(pg.getProgramId());
				pgl.setProgramName(pg.getProgramName());
			
				GenericDAO.getprojectid();
				if (StringUtil.isEmpty(_selectedProgramId))_selectedProgramId= "ALL";
				// In this branch each row is checked against its own program id; the other branch
				// uses the selected program instead.
				VAlidationQuery vaq2 = GenericDAO.getGenericwValidatonQry2(
						CachedInfo._lossId, pg.getCode(), pg.getType(),
						pg.getProgramId());

				if (vaq2 == null) {
					// 4 is View.INVISIBLE, so the icon is hidden but still takes its space in the
					// row.
					pgl.setVisibilityCode(4);
				} else {
					pgl.setVisibilityCode(View.VISIBLE);
					if(vaq2.get_id()==1){
						pgl.setIconCode(R.drawable.actionred);	
					}else{
						pgl.setIconCode(R.drawable.tripgreen);	
					}
					
					
				}
				result.add(pgl);
			}

		} else {
			for (Pictureguideline pg : tmpList) {

				Pictureguideline pgl = new Pictureguideline();
				pgl.setCode(pg.getCode());
				pgl.setType(pg.getType());
				pgl.setMasswg(pg.getMasswg());
				pgl.setEntityQ(pg.getEntityQ());
				pgl.setDisplayname(pg.getDisplayname());
				pgl.setProjectid(pg.getProjectid());
				pgl.setCategory(pg.getCategory());
				pgl.setDisplayType(pg.getDisplayType());
				pgl.setProgramId(pg.getProgramId());
				pgl.setProgramName(pg.getProgramName());
				GenericDAO.getprojectid();
				if (StringUtil.isEmpty(_selectedProgramId))_selectedProgramId= "ALL";
				VAlidationQuery vaq2 = GenericDAO.getGenericwValidatonQry2(
						CachedInfo._lossId, pg.getCode(), pg.getType(),
						_selectedProgramId);

				if (vaq2 != null) {
					pgl.setVisibilityCode(View.VISIBLE);
					if (vaq2.get_id() == 1) {
						pgl.setIconCode(R.drawable.actionred);
					} else {
						pgl.setIconCode(R.drawable.tripgreen);
						// getView hides the row's layout when the display name is empty, so these
						// entries take no visible row.
						pgl.setDisplayname("");
						pgl.setMasswg("");
						pgl.setVisibilityCode(View.GONE);
					}
					result.add(pgl);
				}
			}
		}
		return result;
	}

	/**
	 * tag "ALL" is expanded to every tag type for the project and selected program; any other
	 * value is loaded as a single tag.
	 */
	private void loadlist(String tag,boolean showval) {
		String tagType[] = null;
		ArrayList<Pictureguideline> tmpList = null;
		GenericDAO.getprojectid();
		if ("ALL".equalsIgnoreCase(tag)) {
			tagType=GenericDAO.getPictureTagTypes(_ptojectId, true,_selectedProgramId);

			tmpList = GenericDAO.loadPictureGuidLines(tagType, _selectedProgramId,_ptojectId);

		} else {
			tagType = new String[] { tag };
			tmpList = GenericDAO.loadPictureGuidLines(tagType, _selectedProgramId,_ptojectId);
		}
		ArrayList<Pictureguideline> pgl = getModifiedGuideLines(tmpList,
				showval);
		if (pgl != null && pgl.size() > 0) {

			// dtv only serves as a non-empty flag for the check below, and its size comes from the
			// unfiltered tmpList.
			dtv = new String[tmpList.size()];
		} else {
			dtv = null;
		}

		if (dtv != null && (dtv.length > 0)) {

			IconicAdapter1 adapter = new IconicAdapter1(this,
					R.layout.guidelinerow, pgl);
			// The sectionizer gives each row a title, and SimpleSectionAdapter inserts header rows
			// using section_header with the title in R.id.title.
			DistanceSectionizer s = new DistanceSectionizer();
			SimpleSectionAdapter<Pictureguideline> simpleSectionAdapter = new SimpleSectionAdapter<Pictureguideline>(
					this, adapter, R.layout.section_header, R.id.title, s);
			lstView.setAdapter(simpleSectionAdapter);
			trdefault.setVisibility(8);
		} else {
			lstView.setAdapter(null);
			// 0 is View.VISIBLE; the default row replaces the empty list.
			trdefault.setVisibility(0);

		}
	}

	/**
	 * Caches a row's two text views in the view tag, so recycled rows skip findViewById for them.
	 */
	static class Holder {
		public TextView tvguidelineHeader;
		public TextView tvguidelineSubHeader;

	}

	/**
	 * Binds guideline rows from the list passed to the constructor, which is kept in displayname
	 * for lookups by position.
	 */
	class IconicAdapter1 extends ArrayAdapter<Pictureguideline> {
		private List<Pictureguideline> displayname;
		boolean showAll;

		public IconicAdapter1(Context context, int textViewResourceId,
				List<Pictureguideline> objects1) {
			super(context, textViewResourceId, objects1);
			this.displayname = objects1;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = View.inflate(PictureGuideActivity.this,
						R.layout.guidelinerow, null);
				holder = new Holder();
				holder.tvguidelineHeader = (TextView) convertView
						.findViewById(R.id.text1);
				holder.tvguidelineSubHeader = (TextView) convertView
						.findViewById(R.id.text2);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final Pictureguideline pgl = this.displayname.get(position);
			String picnameid = pgl.getCode();
			// The picture count is queried on each bind and appended in brackets, e.g. "Kitchen
			// [3]"; Html.fromHtml lets the display name carry markup.
			int noofrows = GenericDAO.getGuidelinePictureCountonTag(picnameid);
			String displayVal = pgl.getDisplayname() + "  [" + noofrows + "]";
			holder.tvguidelineHeader.setText(Html.fromHtml(displayVal));
			holder.tvguidelineSubHeader.setText(pgl.getMasswg());

			LinearLayout partLayout = (LinearLayout) convertView
					.findViewById(R.id.guide);

			// Rows blanked in getModifiedGuideLines have an empty display name and collapse here;
			// because rows are recycled, both branches must set visibility.
			if (StringUtil.isEmpty(pgl.getDisplayname()))
				partLayout.setVisibility(View.GONE);
			else
				partLayout.setVisibility(View.VISIBLE);

			ImageView ivers = (ImageView) convertView.findViewById(R.id.icon);
			ImageView partroom = (ImageView) convertView
					.findViewById(R.id.imageView42);
			partroom.setImageResource(R.drawable.chevron);
			partroom.setVisibility(View.GONE);
			// The visibility and icon set in getModifiedGuideLines are applied here; without show,
			// a kept row's icon is GONE or red.
			ivers.setVisibility(this.displayname.get(position)
					.getVisibilityCode());
			ivers.setImageResource(this.displayname.get(position)
					.getIconCode());

			// A tap passes the guideline's fields as extras to GuidelineArea and finishes this
			// screen.
			partLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent startScreen = new Intent(PictureGuideActivity.this,
							GuidelineArea.class);
					Bundle b = new Bundle();
					GenericDAO.getprojectid();
					b.putString("LOSSID", CachedInfo._lossId);
					b.putString("DISPLAY", pgl.getDisplayname());
					b.putString("MSG", pgl.getMasswg());
					b.putString("TYPE", pgl.getType());
					b.putString("CODE", pgl.getCode());
					b.putString("ENTITY", pgl.getEntityQ());
					b.putString("PROGRAMID", pgl.getProgramId());
					b.putString("PROGRAMNAME", pgl.getProgramName());

					startScreen.putExtras(b);
					startActivity(startScreen);
					finish();

				}
			});

			return convertView;

		}
	}

	/**
	 * Titles a section from the category: DRYAREA becomes "ROOM" and any other non-empty category
	 * is used as is. With no category the type decides instead: DRYAREA gives "ROOM", EQP gives
	 * "EQUIPMENT", MMPOINT gives "MOISTURE POINT", and other types are used unchanged.
	 */
	class DistanceSectionizer implements Sectionizer<Pictureguideline> {

		public DistanceSectionizer() {

		}

		@Override
		public String getSectionTitleForItem(Pictureguideline pitm) {
			String display = "";
			display = (StringUtil.isEmpty(pitm.getCategory())) ? "ROOM"
					: !("DRYAREA".equalsIgnoreCase(pitm.getCategory())) ? pitm
							.getCategory() : "ROOM";
			// This overrides the "ROOM" default from the line above whenever the category is
			// empty.
			if (StringUtil.isEmpty(pitm.getCategory())) {
				display = (!"DRYAREA".equalsIgnoreCase(pitm.getType())) ? ("EQP"
						.equalsIgnoreCase(pitm.getType()) ? "EQUIPMENT"
						: "MMPOINT".equalsIgnoreCase(pitm.getType()) ? "MOISTURE POINT"
								: pitm.getType())
						: "ROOM";
			}

			return display;
		}
	}

	/* handle hardware back button */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it follows moveBack's routing; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns to the export tab if its host was the last activity. Otherwise it returns to trip
	 * selection.
	 */
	private void moveBack(){
		// The export tab is chosen by checking the type of CachedInfo._lastActivity, and the
		// ExportTab extra asks the tab host to open it.
		if(CachedInfo._lastActivity instanceof QuickmenuTabActivity) Utils.changeActivity(PictureGuideActivity.this, new Intent(PictureGuideActivity.this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
		else
			Utils.changeActivity(PictureGuideActivity.this, TripSelectActivity.class);	
	}

	private boolean iconchk2(String lossid, String type, String code) {
		_alvl = GenericDAO
				.getDryLevels(CachedInfo._lossId,
						"1");

		if (_alvl != null && _alvl.size() > 0) {
			for (DryLevel dml : _alvl) {
				AreaforPicture temp = new AreaforPicture();
				for (AreaforPicture area : GenericDAO
						.areaforPicture(dml.get_guid_tx())) {
					temppic.add(area);
				}
			}
			String[] value = new String[temppic.size()];

			for (AreaforPicture drl : temppic) {
			}

		}

		return true;
	}	
}
