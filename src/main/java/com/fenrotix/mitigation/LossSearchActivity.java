/*
 * Lets the user search losses by claim id, claim number, owner name and franchise, or ask for
 * assigned losses, and lists the results. onCreateView clears the shared CachedInfo state, reads
 * an optional video link, finds the views and fills the franchise spinner from SupervisorInfo. A
 * search checks connectivity and input, empties CachedInfo._vLosses and starts a
 * LossDownloadHandler with this fragment; displayList later reads that same list and builds rows.
 * Tapping a row stores its guid under "LOSSID", then downloads the loss if it is not stored
 * locally, or calls Utils.getFromServer otherwise.
 */
package com.fenrotix.mitigation;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 
 * Description   This screen is used to search and list the available losses
 * 
 */
public class LossSearchActivity extends Fragment implements View.OnClickListener {
	private Button _btnSrch;
	private Button _btnAssigned;
	private EditText _efClaim, _efOwner;
	private EditText _etClaimid;
	private LinearLayout lnrDwldPanel;
	private ArrayList<Loss> _lossList;
	private Spinner _spnFranList;
	private String[] _franList;
	private ListView _lvLossList;
	private ImageButton btnVideo;
	private String videoUrl;
	/**
	 * Left at -1 unless the franchise list contains a comma; then it holds the entry count
	 * including "All".
	 */
	private int size = -1;
	private DisplayMetrics dm;

	private View rootView;

	private TextView tvDwldMsg;


	private LossDownloadHandler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.losssearch, container, false);

		// Resetting the shared cache here drops results from any earlier search each time the view
		// is built.
		CachedInfo.SERVICE_CALL_JOB = false;
		CachedInfo._vLosses = new ArrayList<Loss>();
		dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// A failed lookup is ignored, leaving videoUrl null so the video button stays hidden.
		try {
			videoUrl = GenericDAO.getVideoLink("MOD_SEARCH");
		} catch (Exception e) {
		}

		// Must come before populateFranListSpinner, which uses the spinner found in initialize.
		initialize();
		populateFranListSpinner();
		UIUtils.setActivityBackground(getActivity());
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void populateFranListSpinner() {
		loadSupervisorInfo();
		// split the comma-separated supervisor franchise list and prepend "All"
		if (!StringUtil.isEmpty(SupervisorInfo.supervisor_fran_list)) {
			// Example: "F1,F2" yields ["All", "F1", "F2"] and size 3, while "F1" yields ["All",
			// "F1"] and leaves size at -1. Because the test is indexOf > 0, a list beginning with
			// a comma goes to the single-entry branch as one whole string.
			int fcount = SupervisorInfo.supervisor_fran_list.indexOf(",");
			if (fcount > 0) {
				String[] flist = SupervisorInfo.supervisor_fran_list.split(",");
				_franList = new String[flist.length + 1];
				size = _franList.length;
				_franList[0] = "All";
				for (int f = 1; f < _franList.length; f++)
					_franList[f] = flist[f - 1];
			} else {
				_franList = new String[2];
				_franList[0] = "All";
				_franList[1] = SupervisorInfo.supervisor_fran_list;
			}
			// With an empty franchise list the spinner gets no adapter and _franList stays null.
			ArrayAdapter<String> adapterFran = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlayout, _franList);
			adapterFran.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			franchiseDropDown().setAdapter(adapterFran);

		}
	}

	private Spinner franchiseDropDown() {
		return this._spnFranList;
	}

	private void loadSupervisorInfo() {
		Utils.loadSupervisorInfo();

	}

	private void initialize() {

		_spnFranList = (Spinner) rootView.findViewById(R.id.Spinner01);
		_btnSrch = (Button) rootView.findViewById(R.id.claimformsrch);
		_btnAssigned = (Button) rootView.findViewById(R.id.assignedloss);
		_efClaim = (EditText) rootView.findViewById(R.id.claimnum);
		_efOwner = (EditText) rootView.findViewById(R.id.ownername);
		_etClaimid = (EditText) rootView.findViewById(R.id.claimid);
		_btnSrch.setOnClickListener(this);
		_btnAssigned.setOnClickListener(this);

		lnrDwldPanel = (LinearLayout) rootView.findViewById(R.id.lnrDwld);
		tvDwldMsg = (TextView) rootView.findViewById(R.id.TextViewDwldMsg);
		_lvLossList = (ListView) rootView.findViewById(R.id.ListView01);
		tvDwldMsg.setVisibility(View.GONE);
		btnVideo = (ImageButton) rootView.findViewById(R.id.BtnVideo);

		btnVideo.setVisibility(View.GONE);

		btnVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startVideo();
			}
		});

		// The button is hidden in all cases above and is shown here only when a link was found.
		if (StringUtil.isEmpty(videoUrl))
			btnVideo.setVisibility(View.GONE);
		else
			btnVideo.setVisibility(View.VISIBLE);
	}

	private void startVideo() {
		Utils.startVideViewer(getActivity(), videoUrl);

	}

	public void onClick(View v) {

		// No search or assigned-loss request is made without a connection.
		if (!InetConnectionUtils.isInetConnectionAvailable(getActivity())) {
			Utils.showToast(getActivity(), "Not connected to internet",1);
			return;
		}

		if (v instanceof Button) {
			Button btn = (Button) v;
			if (btn == _btnSrch) {
				if (areEntriesGiven()) {
					if (!entriesContainsSpecialCharacters()) {
						String selectedFran = "";
						// With exactly two entries from a comma list, the code selects position 1,
						// reads the entry at the last visible position and clears the selection
						// again. Otherwise a null list or position 0, which is "All", passes an
						// empty franchise string.
						if (size == 2) {
							_spnFranList.setSelection(1);
							selectedFran = _franList[_spnFranList.getLastVisiblePosition()];
							_spnFranList.setSelection(-1);
						} else
							selectedFran = (_franList == null || _spnFranList.getLastVisiblePosition() == 0) ? "" : _franList[_spnFranList.getLastVisiblePosition()];

						// if search button is clicked then assign new array
						// list to cached
						CachedInfo._vLosses = new ArrayList<Loss>();
						// Arguments go in the order claim id, claim number, owner name, franchise.
						new LossDownloadHandler(this, _etClaimid.getText().toString(), _efClaim.getText().toString(),
								_efOwner.getText().toString(), selectedFran).downloadLoss();

					} else
						Utils.showToast(getActivity(), "Special characters are not supported in search criteria",1);

				}
			} else if (btn == _btnAssigned) {
				// The assigned-loss request skips the search-field checks.
				new LossDownloadHandler(this, true).downloadLoss();
			}
		}
	}

	/**
	 * Needs at least one of the three fields; a given owner name must still have 3 or more
	 * characters after trimming, so "  ab " is rejected with a toast.
	 */
	private boolean areEntriesGiven() {
		String claimid = _etClaimid.getText().toString();
		String claimno = _efClaim.getText().toString();
		String ownername = _efOwner.getText().toString();

		if (StringUtil.isEmpty(claimno) && StringUtil.isEmpty(ownername) && StringUtil.isEmpty(claimid)) {
			Utils.showToast(getActivity(), Messages.MISSING_LOSS_SEARCH_CRITERIA,1);
			return false;
		} else if (!StringUtil.isEmpty(ownername)) {
			if (ownername.trim().length() < 3) {
				Utils.showToast(getActivity(), "Owner name should be at least 3 characters",1);
				return false;
			}
		} else if (StringUtil.isEmpty(claimid) && StringUtil.isEmpty(claimno))
			return true;

		return true;
	}

	/**
	 * With a null or empty result list it shows a toast, hides the message and clears the list's
	 * adapter.
	 */
	public void displayList() {
		this._lossList = CachedInfo._vLosses;
		if (_lossList != null && _lossList.size() != 0) {
			tvDwldMsg.setVisibility(View.VISIBLE);
			addRowData();
		} else {
			Utils.showToast(getActivity(), Messages.INVALID_LOSS_SEARCH,1);
			tvDwldMsg.setVisibility(View.GONE);
			_lvLossList.setAdapter(null);

		}

	}

	private void addRowData() {

		if (_lossList == null || _lossList.size() == 0) {
			Utils.showToast(getActivity(), Messages.INVALID_LOSS_SEARCH,1);
			return;
		}

		// One map is built per loss; each key feeds the view id at the same index in the arrays
		// passed to SimpleAdapter below, so both arrays must stay in step.
		List<Map<String, String>> fillMaps = new ArrayList<Map<String, String>>();
		Map<String, String> row = new HashMap<String, String>();

		for (Loss loss : _lossList) {
			row = new HashMap<String, String>();
			String lossnm = StringUtil.toString(loss.get_loss_nm());
			String causeTxt = StringUtil.toString(loss.get_loss_cause());

			// "%26" is turned back into "&", so "Water %26 Mold" shows as "Water & Mold".
			causeTxt = causeTxt.replaceAll("%26", "&");

			String custname = null;
			// Any exception from Name() is swallowed and the owner then shows as empty.
			try {
				custname = StringUtil.toString(loss.Name());
			} catch (Exception ex) {

			}

			if (custname == null) {
				custname = "";
			}

			custname = custname.replaceAll("%26", "&");
			// XML entities are decoded after the "%26" step, so "&amp;" in the name also shows as
			// "&".
			custname = StringEscapeUtils.unescapeXml(custname);
			String _vendor = StringUtil.toString(loss.get_franid());

			row.put("OWNER", custname);
			row.put("LOSSDT", getLossDate(loss.get_loss_dt()));
			row.put("LOSSNM", lossnm);
			row.put("FRANCHISE", _vendor);
			row.put("LOSSCAUSE", causeTxt);

			if (!StringUtil.isEmpty(loss.getLossClaimNb()))
				row.put("CLAIM#", loss.getLossClaimNb());
			else
				row.put("CLAIM#", "-");

			// Without a received date, the loss date is shown instead; getLossDate turns an empty
			// value into "--".
			if (!StringUtil.isEmpty(loss.get_receivedDate()))
				row.put("RECDDT", getLossDate(loss.get_receivedDate()));
			else
				row.put("RECDDT", getLossDate(loss.get_loss_dt()));
			
			if (!StringUtil.isEmpty(loss.getTypeOfLoss()))
				row.put("JOBTYPE", "Type of loss: " + loss.getTypeOfLoss());
			else
				row.put("JOBTYPE", "");
			if (!StringUtil.isEmpty(loss.get_assignType()))
				row.put("ASSIGNTYPE",
						"Assignment Type:"
								+ StringUtil.toString(loss.get_assignType()));
			else
				row.put("ASSIGNTYPE", "");

			fillMaps.add(row);
		}
		// SimpleAdapter puts the value of from[i] into view to[i] of each losslistrow2 row.
		SimpleAdapter adpt = new SimpleAdapter(getActivity(), fillMaps, R.layout.losslistrow2, new String[] { "OWNER", "LOSSDT",
				"LOSSNM", "FRANCHISE", "LOSSCAUSE", "CLAIM#", "RECDDT", "JOBTYPE", "ASSIGNTYPE" }, new int[] { R.id.LOSSNM,
				R.id.LOSSDT, R.id.LOSSCAUSE, R.id.FRANCHISE, R.id.VENDOR, R.id.CLAIMNUM, R.id.RECDDT, R.id.JOBTYPE, R.id.ASSIGNTYPE });

		_lvLossList.setAdapter(adpt);

		_lvLossList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> lossList, View view, int selectedpos, long idatpos) {
				Loss loss;

				// The guid is stored before the connectivity check, so it is saved even when the
				// tap then stops for lack of a connection.
				Utils.setKeyValue("LOSSID", _lossList.get(selectedpos).get_guid_tx());
				// A null result means no local copy for this guid, so the loss is downloaded by
				// its loss id number; otherwise the fragment is handed to Utils.getFromServer.
				loss = GenericDAO.getLoss(_lossList.get(selectedpos).get_guid_tx(), "1");

				if (!InetConnectionUtils.isInetConnectionAvailable(getActivity())) {
					Utils.showToast(getActivity(), "Not connected to i.nternet",1);
					return;
				}
				if (loss == null)
					downloadLoss(selectedpos);
				else
					Utils.getFromServer(LossSearchActivity.this);
			}

		});

	}

	private void downloadLoss(int pos) {
		String lossId = getLossIdNb(pos);
		// The handler is kept in a field, unlike the handlers made for searches.
		handler = new LossDownloadHandler(this, lossId);
		handler.downloadLoss();

	}

	private String getLossIdNb(int pos) {
		return this._lossList.get(pos).get_loss_id_nb();
	}

	private String getLossDate(String dt) {
		if (dt == null || StringUtil.isEmpty(dt))
			return "--";
		return dt;
	}

	private boolean entriesContainsSpecialCharacters() {
		return false;
	}
}
