/*
 * Hosts one child fragment at a time in fragment_container, either the all-pictures list or the
 * picture guidelines, switched by a radio group or two header buttons. The static logFrag and
 * guidFrag fields track the current child, so onResume can rebuild the list's tree and
 * onActivityResult can forward results to it. When no picture tag exists for the LOSSID key value,
 * the switching controls are hidden and only the all-pictures child shows.
 */
package com.fenrotix.mitigation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

public class PictureFragmentActivity extends Fragment {
	private android.view.View rootView;
	/**
	 * Points to the live all-pictures child. It is reset to null whenever the guidelines are
	 * loaded, and code here checks it before every use.
	 */
	public static AllPicFragment logFrag;
	private ImageView _imgHome;
	RadioGroup rgrp = null;
	/**
	 * loadAllPictureFragment never resets this field, so it can still be set while the
	 * all-pictures child is showing.
	 */
	public static PicguideLineFragment guidFrag;
	private Button btnAllPic, btnGuideLine;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.picturefragment, container, false);
		logFrag = null;
		loadAllPictureFragment();

		rgrp = (RadioGroup) rootView.findViewById(R.id.radioGroup1);

		rgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				guidFrag = null;
				logFrag = null;
				// radio0 shows the guidelines and any other checked id shows all pictures; both
				// static handles are cleared first.
				if (checkedId == R.id.radio0) {
					loadGuidlineFragment();
				} else
					loadAllPictureFragment();
			}
		});

		btnAllPic = (Button) rootView.findViewById(R.id.button2);
		btnGuideLine = (Button) rootView.findViewById(R.id.button1);

		// INVISIBLE hides the radio group and buttons but keeps their space in the layout.
		if (!GenericDAO.pictureTagExists(Utils
				.getKeyValue("LOSSID"))) {
			rgrp.setVisibility(View.INVISIBLE);
			btnAllPic.setVisibility(View.INVISIBLE);
			btnGuideLine.setVisibility(View.INVISIBLE);
		}

		_imgHome = (ImageView) rootView.findViewById(R.id.imageView1);
		_imgHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QuickmenuTabActivity) getActivity()).goToHomeScreen();
			}
		});

		// The initial highlight matches the all-pictures child loaded above.
		changeButtonState(btnAllPic);

		// onclick listeners
		btnAllPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeButtonState(btnAllPic);
				loadAllPictureFragment();
			}
		});

		btnGuideLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeButtonState(btnGuideLine);
				loadGuidlineFragment();
			}
		});
		return rootView;
	}

	private void shutDownExecutorService() {
		if (logFrag != null)
			logFrag.shutDownExecutorService();
	}

	/**
	 * Resets both buttons to the unfocused drawable and black text, then marks only the given
	 * button, so exactly one stays highlighted.
	 */
	public void changeButtonState(Button btn) {

		/*
		 * Disable other Buttons items .....
		 */
		btnAllPic.setBackgroundResource(R.drawable.headerbtn);
		btnAllPic.setTextColor(Color.BLACK);

		btnGuideLine.setBackgroundResource(R.drawable.headerbtn);
		btnGuideLine.setTextColor(Color.BLACK);

		/*
		 * Select items....
		 */
		btn.setBackgroundResource(R.drawable.headerbtnonfocus);
		btn.setTextColor(Color.WHITE);
	}

	public void loadAllPictureFragment() {
		((LinearLayout) rootView.findViewById(R.id.fragment_container))
				.setVisibility(View.VISIBLE);
		// Resets the static _id on AllPicFragment before the new instance is created.
		AllPicFragment._id = "";
		logFrag = new AllPicFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// replace removes whichever child was in the container, so only one child is attached.
		fragmentTransaction.replace(R.id.fragment_container, logFrag);
		fragmentTransaction.commit();
	}

	private void loadGuidlineFragment() {
		guidFrag = null;
		logFrag = null;
		((LinearLayout) rootView.findViewById(R.id.fragment_container))
				.setVisibility(View.VISIBLE);
		guidFrag = new PicguideLineFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, guidFrag);
		fragmentTransaction.commit();
	}

	public void onResume() {
		super.onResume();
		// Records this tab's index under QUICKMENUINDEX and, if the all-pictures child is current,
		// asks it to rebuild its tree.
		Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._picTabActivity));
		if (logFrag != null)
			logFrag.buildTreeNodeInfo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// logFrag is checked first, so when both handles are set after a button switch, results go
		// to the all-pictures child.
		if (logFrag != null) {
			logFrag.onActivityResult(requestCode, resultCode, data);
		} else if (guidFrag != null) {
			guidFrag.onActivityResult(requestCode, resultCode, data);
		}
	}
}
