/*
 * Hosts two reading screens in one container, swapping the moisture fragment and the psychrometric
 * fragment when their buttons are clicked. The home button and the back key both leave for the
 * home screen. Views and fragments are created lazily by getter methods and cached in fields, so
 * each screen reuses one fragment instance while this activity object lives. A fresh start shows
 * the moisture fragment; after recreation the fragment restored by the fragment manager stays.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenrotix.mitigation.util.Utils;

public class MitigationReadingActivity extends Activity {
	private MoistureReadingFragment _moistureFragmentControl;
	private PsychrometricReadingFragment _psyFragmentControl;
	private LinearLayout _fragmentContainer;
	private Button _moistureControl;
	private Button _psychroControl;
	private ImageButton _homeControl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readings_fragment_container);
		initialize();
		// The moisture fragment is shown first on a fresh create; a recreated activity keeps its restored fragment.
		if (savedInstanceState == null) {
			setLayoutMode();
		}
		attachListener();
	}

	/**
	 * The home button shares the click handler, which sends any view that is not one of the two
	 * reading buttons home.
	 */
	private void attachListener() {
		psychroControl().setOnClickListener(Button_OnClick);
		moistureControl().setOnClickListener(Button_OnClick);
		homeButtonControl().setOnClickListener(Button_OnClick);
	}

	/**
	 * Calls each lazy getter once after setContentView so the views are cached before listeners
	 * are attached.
	 */
	private void initialize() {
		psychroControl();
		moistureControl();
		homeButtonControl();
		fragmentContainerControl();
	}

	private LinearLayout fragmentContainerControl() {
		if (_fragmentContainer == null) {
			_fragmentContainer = (LinearLayout) findViewById(R.id.fragment_container);
		}
		return _fragmentContainer;
	}

	private ImageButton homeButtonControl() {
		if (_homeControl == null) {
			_homeControl = (ImageButton) findViewById(R.id.imgBtnHome);
		}
		return _homeControl;
	}

	private Button moistureControl() {
		if (_moistureControl == null) {
			_moistureControl = (Button) findViewById(R.id.btnMoistureReading);
		}
		return _moistureControl;
	}

	private Button psychroControl() {
		if (_psychroControl == null) {
			_psychroControl = (Button) findViewById(R.id.btnPsychro);
		}
		return _psychroControl;
	}

	private void setLayoutMode() {
		showLayoutView(moistureFragmentControl());
	}

	/**
	 * Replaces whatever fragment is in fragment_container; the commit runs asynchronously and
	 * nothing is added to the back stack, so Back is left to onKeyDown.
	 */
	public void showLayoutView(Fragment fragment) {
		FragmentManager fManager = getFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		ft.replace(R.id.fragment_container, fragment);
		ft.commit();
	}

	private MoistureReadingFragment moistureFragmentControl() {
		if (_moistureFragmentControl == null) {
			_moistureFragmentControl = new MoistureReadingFragment();
		}
		return _moistureFragmentControl;
	}

	private PsychrometricReadingFragment psychroFragmentControl() {
		if (_psyFragmentControl == null) {
			_psyFragmentControl = new PsychrometricReadingFragment();
		}
		return _psyFragmentControl;
	}

	/**
	 * Back is consumed and goes home through the parent activity; other keys return false and are
	 * not handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean used = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.goToHomeScreen(MitigationReadingActivity.this.getParent(),
					MitigationReadingActivity.this);
			used = true;
		}
		return used;
	}

	/**
	 * Buttons are told apart by identity against the cached views, so the getters must return the
	 * same objects that received this listener.
	 */
	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == psychroControl()) {
				showLayoutView(psychroFragmentControl());
			} else if (v == moistureControl()) {
				showLayoutView(moistureFragmentControl());
			} else {
				Utils.goToHomeScreen(MitigationReadingActivity.this.getParent(),
						MitigationReadingActivity.this);
			}
		}
	};
}
