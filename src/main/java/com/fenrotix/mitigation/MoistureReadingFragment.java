/*
 * Shows moisture readings as a point header, a point list, a date header and a reading grid, all
 * laid out by a MoistureReadingReportContainer bound to the fragment's root view. Each
 * onCreateView inflates a new root and clears every cached view and the container, so the lazy
 * getters bind to the new views. onStart rebuilds the display from scratch. The Add Row button
 * appends an empty MoistureReading row, and the other button saves through the container.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.MoistureReadingReportContainer;

public class MoistureReadingFragment extends Fragment {
	MoistureReadingReportContainer _moistureReadingRepContainer;
	View _rootView;
	private LinearLayout _moisPtHeader;
	private LinearLayout _moisPtContainer;
	private LinearLayout _moisRdHeader;
	private LinearLayout _moisRdContainer;
	private Button _btnAddRow;
	private Button _btnSaveReading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_rootView = inflater.inflate(R.layout.fragment_moisturereading,
				container, false);
		// Cached views from an earlier root would point at the old layout, and the container was
		// built with the old root, so all are cleared before the getters run again.
		_moisPtHeader = null;
		_moisPtContainer = null;
		_moisRdHeader = null;
		_moisRdContainer = null;
		_btnAddRow = null;
		_btnSaveReading = null;
		_moistureReadingRepContainer = null;
		initialize(_rootView);
		attachListener();
		return _rootView;
	}

	private void attachListener() {
		addRowControl().setOnClickListener(Button_OnClick);
		saveControl().setOnClickListener(Button_OnClick);
	}

	private View rootView() {
		return _rootView;
	}

	/**
	 * The rootView argument is not read; each getter looks its view up in _rootView.
	 */
	private void initialize(View rootView) {
		moisturePointHeaderControl();
		moisturePointContainer();
		moistureReadingHeaderControl();
		moistureReadingContainer();
		addRowControl();
		saveControl();
	}

	private Button saveControl() {
		if (_btnSaveReading == null) {
			_btnSaveReading = (Button) rootView()
					.findViewById(R.id.btnSaveReading);
		}
		return _btnSaveReading;
	}

	private Button addRowControl() {
		if (_btnAddRow == null) {
			_btnAddRow = (Button) rootView().findViewById(R.id.btnAddNewRow);
		}
		return _btnAddRow;
	}

	private LinearLayout moistureReadingHeaderControl() {
		if (_moisRdHeader == null) {
			_moisRdHeader = (LinearLayout) rootView().findViewById(
					R.id.lnReadingHeader);
		}
		return _moisRdHeader;
	}

	private LinearLayout moistureReadingContainer() {
		if (_moisRdContainer == null) {
			_moisRdContainer = (LinearLayout) rootView().findViewById(
					R.id.lnReadingContainer);
		}
		return _moisRdContainer;
	}

	private LinearLayout moisturePointHeaderControl() {
		if (_moisPtHeader == null) {
			_moisPtHeader = (LinearLayout) rootView().findViewById(
					R.id.lnPointHeader);
		}
		return _moisPtHeader;
	}

	private LinearLayout moisturePointContainer() {
		if (_moisPtContainer == null) {
			_moisPtContainer = (LinearLayout) rootView().findViewById(
					R.id.lnPointContainer);
		}
		return _moisPtContainer;
	}

	@Override
	public void onStart() {
		super.onStart();
		showMoistureReading();
	}

	/**
	 * Empties both header layouts, then populates the container with an empty string and 0 and
	 * adds its readings header and date header. It then lets the container lay out the point and
	 * reading rows. Any error is printed, and the screen is left as far as it got.
	 */
	public void showMoistureReading() {
		try {
			removeAllChildViews();
			MoistureReadingRepContainer().populate("", 0);
			moisturePointHeaderControl().addView(
					MoistureReadingRepContainer().ReadingsHeader1());
			moistureReadingHeaderControl().addView(
					MoistureReadingRepContainer().DateHeader());
			MoistureReadingRepContainer().loadLayouts(
					moisturePointContainer(), moistureReadingContainer(), false);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void removeAllChildViews() {
		moisturePointHeaderControl().removeAllViews();
		moistureReadingHeaderControl().removeAllViews();
		// Empties the date header and drops the container's reference to it before the headers are
		// added again.
		MoistureReadingRepContainer().DateHeader().removeAllViews();
		MoistureReadingRepContainer()._dateHeader = null;
	}

	/**
	 * Built on first use with the hosting activity and the current root view, so it is first
	 * called from onStart, after the fragment is attached.
	 */
	public MoistureReadingReportContainer MoistureReadingRepContainer() {
		if (_moistureReadingRepContainer == null) {
			_moistureReadingRepContainer = new MoistureReadingReportContainer(
					getActivity(), rootView());
		}
		return _moistureReadingRepContainer;
	}

	protected void save() {
		MoistureReadingRepContainer().save();
	}

	/**
	 * Add Row is matched by identity; any other clicked view, here the save button, saves.
	 */
	private Button.OnClickListener Button_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == addRowControl()) {
				// A blank MoistureReading is passed to addLayout along with both the point and the
				// reading layouts.
				MoistureReading newRow = new MoistureReading();
				MoistureReadingRepContainer().addLayout(
						moisturePointContainer(), moistureReadingContainer(),
						newRow);
			} else {
				save();
			}
		}
	};
}
