/*
 * Hosts one of two child forms in fragment_container, the area damage form or the loss class and
 * category form, and routes its Save button to whichever one is showing. The loss's assign type,
 * read through GenericDAO for the current LOSSID, sets the starting state of the hidden checkbox
 * and switch, and the area form is loaded both on create and on every resume. Toggling either
 * control swaps the child form and records the choice in selectedFragment, which saveData reads
 * together with whether areaFrag is null.
 */
package com.fenrotix.mitigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class WaterDamageFragmentActivity extends Fragment {
	/**
	 * Values for selectedFragment, which stays 0 until onCreateView sets one.
	 */
	private static final int AREA_FRAGMENT = 1;
	private static final int LOSS_FRAGMENT = 2;
	private ImageButton _btnHome;
	public Button _btnSave;
	private View _rootView;
	/**
	 * Set to the current child form by the load methods; loadLossCategoryFragment clears areaFrag,
	 * which is how saveData tells that the loss form is showing.
	 */
	public AreaDamageFragment areaFrag = null;
	public LossClassCategoryFragment lossFrag = null;
	private Switch swtService;
	private CheckBox cbDryingNotDone;
	private String _videoUrl;
	private ImageButton btnVideo;
	private TextView tvHeader;
	private int selectedFragment = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_rootView = inflater.inflate(R.layout.waterdamageparent, container,
				false);

		_btnHome = (ImageButton) _rootView.findViewById(R.id.BtnCatHome);
		_btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QuickmenuTabActivity) getActivity()).goToHomeScreen();
			}
		});

		btnVideo = (ImageButton) _rootView
				.findViewById(R.id.BtnVideo);
		btnVideo.setVisibility(View.GONE);
		btnVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startVideo();
			}
		});

		_btnSave = (Button) _rootView.findViewById(R.id.saveControl);
		_btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Button clicked
				saveData();
			}
		});

		tvHeader=(TextView)_rootView.findViewById(R.id.TextView09);
		
		cbDryingNotDone=(CheckBox)_rootView.findViewById(R.id.checkBox1);
		String jobType=GenericDAO.getLossAssignType(Utils.getKeyValue("LOSSID"));
		// For a service call with no drying, the checkbox starts checked and selectedFragment is
		// LOSS_FRAGMENT, yet the area form is still the one loaded.
		if("SERVICE_CALL_NO_DRYING_CONDUCTED".equalsIgnoreCase(jobType)){
			cbDryingNotDone.setVisibility(View.GONE);
			cbDryingNotDone.setChecked(true);
			selectedFragment = LOSS_FRAGMENT;
			loadAreaFragment();
		}else{
			cbDryingNotDone.setVisibility(View.GONE);
			cbDryingNotDone.setChecked(false);
			selectedFragment = AREA_FRAGMENT;
			loadAreaFragment();
		}
			
		// The listener is attached after the initial setChecked, so setting the starting state
		// does not swap the form.
		cbDryingNotDone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){


			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					selectedFragment = LOSS_FRAGMENT;
					loadLossCategoryFragment();
				}else{
					selectedFragment = AREA_FRAGMENT;
					loadAreaFragment();
				}
			}
			
		});
		
		swtService = (Switch)_rootView.findViewById(R.id.switch1);
		
		if("SERVICE_CALL_NO_DRYING_CONDUCTED".equalsIgnoreCase(jobType)){
			swtService.setVisibility(View.VISIBLE);
			swtService.setChecked(true);
			selectedFragment = LOSS_FRAGMENT;
			loadAreaFragment();
		}else{
			swtService.setVisibility(View.VISIBLE);
			swtService.setChecked(false);
			selectedFragment = AREA_FRAGMENT;
			loadAreaFragment();
		}
		
		swtService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					selectedFragment = LOSS_FRAGMENT;
					loadLossCategoryFragment();
				}else{
					selectedFragment = AREA_FRAGMENT;
					loadAreaFragment();
				}
			}
			
		});
		// The switch is hidden only after its listener is set, so it keeps its state and handler
		// while out of view.
		swtService.setVisibility(View.GONE);
		
		return _rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records this screen's index in the shared key store for the quick menu.
		Utils.setKeyValue("QUICKMENUINDEX",
				String.valueOf(CachedInfo._waterDamageActivity));

		if (StringUtil.isEmpty(_videoUrl))
			btnVideo.setVisibility(View.GONE);
		else
			btnVideo.setVisibility(View.VISIBLE);
		
		String jobType=GenericDAO.getLossAssignType(Utils.getKeyValue("LOSSID"));

		// Resets the checkbox and loads a fresh area form on every resume, replacing a loss form
		// that was shown before the pause.
		if("SERVICE_CALL_NO_DRYING_CONDUCTED".equalsIgnoreCase(jobType)){
			cbDryingNotDone.setVisibility(View.GONE);
			cbDryingNotDone.setChecked(true);
			selectedFragment = LOSS_FRAGMENT;
			loadAreaFragment();
		}else{
			cbDryingNotDone.setVisibility(View.GONE);
			cbDryingNotDone.setChecked(false);
			selectedFragment = AREA_FRAGMENT;
			loadAreaFragment();
		}
	}

	private void startVideo() {
		Utils.startVideViewer(getActivity(), _videoUrl);
	}

	private void loadAreaFragment() {
		String jobType=GenericDAO.getLossAssignType(Utils.getKeyValue("LOSSID"));
		if(!"SERVICE_CALL_NO_DRYING_CONDUCTED".equalsIgnoreCase(jobType)){
			tvHeader.setText("Water Damage Information");
		}else{
			tvHeader.setText("Water Damage Information");
		}
		areaFrag = null;
		LinearLayout layout = (LinearLayout) _rootView
				.findViewById(R.id.fragment_container);
		layout.setVisibility(View.VISIBLE);
		areaFrag = new AreaDamageFragment();
		// Replaces whatever child is in the container while lossFrag keeps its old reference;
		// commit schedules the swap rather than running it at once.
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, areaFrag);
		fragmentTransaction.commit();
	}

	private void loadLossCategoryFragment() {
		_btnSave.setVisibility(View.VISIBLE);
		tvHeader.setText("Class/Category For Loss");
		// Both references are cleared first so that saveData sees areaFrag as null while this form
		// is shown.
		areaFrag = null;
		lossFrag = null;
		LinearLayout layout = (LinearLayout) _rootView
				.findViewById(R.id.fragment_container);
		layout.setVisibility(View.VISIBLE);
		lossFrag = new LossClassCategoryFragment();
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, lossFrag);
		fragmentTransaction.commit();
	}
	
	/**
	 * Example: with the switch on, selectedFragment is LOSS_FRAGMENT and areaFrag is null, so the
	 * loss form saves itself; with LOSS_FRAGMENT set at create for a service call, areaFrag is not
	 * null and the area form's save button is clicked.
	 */
	private void saveData(){
		if(selectedFragment == AREA_FRAGMENT){
			// Clicking the area form's own save control reuses that form's handler instead of
			// saving here.
			areaFrag.saveControl().performClick();
		}else if(areaFrag == null){
			// The switch put the loss class/category form in place of the area form.
			lossFrag.saveData(true);
		}else{
			areaFrag.saveControl().performClick();
		}
	}
	
	private void updateLossStatusField(){
		String param[] = { Utils.getKeyValue("LOSSID") };
		// Only the loss id is bound; the status text is one of two fixed values chosen by the
		// switch, MITIGATION when it is off.
		String nQuery = "UPDATE LOSS SET LOSS_STAT_CD='"
				+ ((!swtService.isChecked())?"MITIGATION":"SERVICE_CALL_NO_DRYING_CONDUCTED") + "' WHERE GUID_TX=?";
		try {
			// An error from the update is caught and ignored, leaving the stored status as it was.
			DBInitializer.getDbHelper().executeWithArgs(nQuery, param);
		} catch (Throwable e) {
			
		}
	}
	
	
}
