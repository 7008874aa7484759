package com.fenrotix.mitigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

/**
 * Fragment that only inflates the dates layout and returns it, wiring no listeners.
 */
public class PriceTabActivity extends Fragment {
	private View _rootView;

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public  PriceTabActivity() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		_rootView = inflater.inflate(R.layout.dates, container, false);
		return _rootView;
	}

	/**
	 * Declared but never assigned or read in this class.
	 */
	private ImageButton _imgHome;
	private Button _btnDownload;
}
