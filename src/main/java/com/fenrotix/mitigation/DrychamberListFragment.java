/*
 * Lists the drying chambers of the current loss, or an empty-state message when there are none.
 * Each onStart queries the chambers for the stored LOSSID and adjusts visibility and container
 * height. It then hands the chamber container to a DryingChamberModel that is created once and
 * reused. Tapping the new-chamber text is refused when the loss is already dried out; otherwise it
 * asks the parent DryingChamberFragments to open chamber creation.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryingChamberModel;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class DrychamberListFragment extends Fragment implements
		View.OnClickListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {
	
	private LinearLayout lnTxtMsg, lnBuildDcInfoList;
	private Activity act;
	private ArrayList<String> alAreaIds;
	public ExpandableListView _expDChambers;
	private ImageButton _btnDcHome;
	private Button _btnNewDCham, _btnMoveArea, _btnRemoveAreas;
	private TextView _tvNewDc;
	DryingChamberModel _model;
	View RootView;
	OnCreateNewChamberListener mCallback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		RootView = inflater.inflate(R.layout.fragment_dchamberlist, container,
				false);
		// Clears the cached alert container so AlertContainer looks it up in the newly inflated
		// view and not in an earlier one.
		lnAlertContainer = null;
		initialize(RootView);
		attachListener();
		return RootView;
	}
	
	private void attachListener() {
		_btnMoveArea.setOnClickListener(this);
		_btnRemoveAreas.setOnClickListener(this);
		_tvNewDc.setOnClickListener(this);
	}
	
	private void initialize(View v) {
		
		ArrayList<String> aToggles = new ArrayList<String>();
		ArrayList<Object> alDryChamberArea = new ArrayList<Object>();
		lnTxtMsg = (LinearLayout) v.findViewById(R.id.LinearLayout02);
		lnBuildDcInfoList = (LinearLayout) v.findViewById(R.id.LnDChamber);
		// List height is the screen height minus the pixel value convertDpeqvPix returns for 140;
		// if that is 420 on a 1920 px screen, the list gets 1500 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				UIUtils.getDisplayMetrics(getActivity()).heightPixels
						- Utils.convertDpeqvPix(getActivity(), 140));
		lnBuildDcInfoList.setLayoutParams(params);
		_expDChambers = (ExpandableListView) v.findViewById(R.id.ExpDChamber);
		_btnNewDCham = (Button) v.findViewById(R.id.BtnDchamber);
		_btnMoveArea = (Button) v.findViewById(R.id.BtnMoveArea);
		_btnRemoveAreas=(Button)v.findViewById(R.id.BtnRemArea);
		_btnDcHome = (ImageButton) v.findViewById(R.id.BtnDcHome);
		_tvNewDc = (TextView) v.findViewById(R.id.TxtDcMsg);

		_btnNewDCham.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Utils.showToast(getActivity(), "Button clickd...");

			}
		});

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Rebuilt on every start, so a chamber created in the create form shows up on return.
		showDryingChamberList();
	}
	
	private LinearLayout lnAlertContainer;

	/**
	 * Looked up lazily once per view and then reused.
	 */
	private LinearLayout AlertContainer() {
		if (lnAlertContainer == null)
			lnAlertContainer = (LinearLayout) RootView
					.findViewById(R.id.lnAlertContainer);

		return lnAlertContainer;
	}
	
	public void showDryingChamberList() {
		ArrayList<DryChamber> _alDryChambers = GenericDAO.getDryChambers("1",Utils.getKeyValue("LOSSID"));
		// Null and empty results are handled the same way: the message shows, the move, remove and
		// alert views are hidden, and 190 is reserved instead of 140.
		if (_alDryChambers == null || _alDryChambers.size() == 0) {
			lnTxtMsg.setVisibility(View.VISIBLE);
			_btnMoveArea.setVisibility(View.GONE);
			_btnRemoveAreas.setVisibility(View.GONE);
			AlertContainer().setVisibility(View.GONE);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					UIUtils.getDisplayMetrics(getActivity()).heightPixels
					- Utils.convertDpeqvPix(getActivity(), 190));
			lnBuildDcInfoList.setLayoutParams(params);
		} else {
			lnTxtMsg.setVisibility(View.GONE);
			_btnMoveArea.setVisibility(View.VISIBLE);
			_btnRemoveAreas.setVisibility(View.VISIBLE);
			AlertContainer().setVisibility(View.VISIBLE);
			lnBuildDcInfoList.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					UIUtils.getDisplayMetrics(getActivity()).heightPixels
					- Utils.convertDpeqvPix(getActivity(), 140)));
		}
		// Model population runs after either layout, including when there are no chambers.
		buildDChamber();
	}
	
	/**
	 * Created on first call and kept for the fragment's lifetime, so it stays bound to the root
	 * view it was first given.
	 */
	DryingChamberModel DcModel() {
		if (_model == null)
			_model = new DryingChamberModel(this, this, RootView);
		return _model;
	}

	private void buildDChamber() {
		LinearLayout lnDchamber = (LinearLayout) RootView
				.findViewById(R.id.LnDChamberContainer);
		DcModel().populateDc(lnDchamber);
	}
	
	@Override
	public void onClick(View v) {
		Log.d("dcchambr", v.toString());
		if (v == _tvNewDc) {
			Activity activity = getActivity();
			// When the activity is null the dried-out check is skipped.
			if(GenericDAO.isLossDriedOut()&&activity!=null) {
				Utils.showToast(activity, "Dry out has been confirmed for loss.  To add a new drying chamber, please undo dryout for loss first.");
				return;
			}
			
			
			// Stores the drying-chamber tab index as the quick menu index before asking the parent
			// to show the create form.
			Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._dcTabActivity));
			
			((DryingChamberFragments) getParentFragment()).onCreateNewChamber();
			
		} 

	}



	/**
	 * Returning false leaves the click to the list's default handling.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {

		return false;
	}



	@Override
	public boolean onGroupClick(ExpandableListView parent, View view,
			int groupPosition, long id) {
		
		// Returning false lets the list expand or collapse the group as usual.
		return false;
	}
	
	public interface OnCreateNewChamberListener {
		void onCreateNewChamber();
	}

}
