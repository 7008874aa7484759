package com.fenrotix.mitigation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrotix.mitigation.beans.PsychrometricReadingContainer;

/**
 * The psychrometric tab of MitigationReadingActivity: the readings laid out by a
 * PsychrometricReadingContainer, rebuilt each time the fragment starts.
 */
public class PsychrometricReadingFragment extends Fragment {
	private LinearLayout _rootView;
	private PsychrometricReadingContainer _psyReadingContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_rootView = new LinearLayout(getActivity());
		_rootView.setOrientation(LinearLayout.VERTICAL);
		_psyReadingContainer = new PsychrometricReadingContainer(getActivity(), _rootView);
		return _rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			_rootView.removeAllViews();
			_psyReadingContainer.populateLayouts();
			if (_psyReadingContainer.Header() != null) {
				_rootView.addView(_psyReadingContainer.Header());
			}
			_psyReadingContainer.loadLayouts(_rootView, false);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
