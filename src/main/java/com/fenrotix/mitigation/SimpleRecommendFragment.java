package com.fenrotix.mitigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.ui.DehuRecoFragDlg;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

/**
 * "Simple" tab of DehuRecoFragDlg: the base dehumidifier capacity of the drying chamber holding
 * the area, from its volume alone (cubic feet / 70 gives LGR pints per day, / 60 gives desiccant
 * CFM), the same base figures DetailRecomFragment starts from.
 */
public class SimpleRecommendFragment extends Fragment {
	private String _selectedDaGuid;

	/**
	 * The fragment manager re-creates the fragment with this after a rotation or a restored
	 * process; onCreate reads the area back from the arguments.
	 */
	public SimpleRecommendFragment() {
	}

	public SimpleRecommendFragment(String daGuid, Fragment act, DehuRecoFragDlg fragment) {
		Bundle args = new Bundle();
		args.putString("daGuid", daGuid);
		setArguments(args);
	}

	/** Floor-plan form; the base figures do not depend on the tapped point. */
	public SimpleRecommendFragment(String daGuid, float x, float y, boolean drawEqpImage,
			Fragment act, DehuRecoFragDlg fragment) {
		this(daGuid, act, fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_selectedDaGuid = getArguments().getString("daGuid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tv = new TextView(getActivity());
		tv.setPadding(20, 20, 20, 20);
		String dcGuid = GenericDAO.getDryingChamberGuidByAreaId(_selectedDaGuid);
		if (StringUtil.isEmpty(dcGuid)) {
			tv.setText("Selected area does not belong to any drying chamber.");
			return tv;
		}
		double cft = GenericDAO.getTotalCftForDc(dcGuid);
		DryChamber dc = GenericDAO.getDryChamber(dcGuid, "1");
		tv.setText(StringUtil.toString(dc.get_chamber_nm()) + "\nVolume: " + (int) cft + " cu ft"
				+ "\nLGR Base PPD: " + (int) Math.ceil(cft / 70)
				+ "\nDesiccant Base CFM: " + (int) Math.ceil(cft / 60));
		return tv;
	}
}
