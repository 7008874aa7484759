/*
 * Shows the home screen's six-entry grid menu plus settings and logout buttons, and sends each tap
 * to the hosting HomeDrawerActivity or to a new activity. A grid tap looks up the label at the
 * tapped position in the static items array, and handleEvent matches that text against known
 * labels, ignoring case. The settings button opens the host's navigation drawer, and logout calls
 * the host's deleteCredentials. The fragment casts its activity to HomeDrawerActivity, so it must
 * be attached to one or the cast in onCreateView throws.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.Utils;

public class HomeOptionsFragment extends Fragment {
	/**
	 * Grid labels in display order. The adapter shows them by index, setIcon picks icons by the
	 * same index, and handleEvent dispatches on the text, so reordering or renaming an entry means
	 * changing all three together.
	 */
	static String[] items = { "My Loss", "Search Loss", "Assigned Losses",
			"Documents", "Help", "Exit" };

	private GridView _lvOptions;

	public Button _btnLogout;
	public Button _btnSettings;

	private HomeDrawerActivity homeDrawerActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_planet, container, false);
		// Kept for the button listeners below; the cast throws ClassCastException if the fragment
		// is hosted by any other activity.
		homeDrawerActivity = (HomeDrawerActivity)getActivity();

		_lvOptions = (GridView) v.findViewById(R.id.listView1);
		IconicAdapter ia = new IconicAdapter(getActivity());
		_lvOptions.setAdapter(ia);
		_lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes items directly because the adapter was built on that same
				// array, so row i always shows items[i].
				handleEvent(items[position]);
			}
		});

		_btnSettings = (Button) v.findViewById(R.id.btnSettings);
		_btnSettings.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				homeDrawerActivity.mDrawerLayout.openDrawer(homeDrawerActivity.lnrListParent);
			}
		});

		_btnLogout = (Button) v.findViewById(R.id.btnLogout);
		_btnLogout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				homeDrawerActivity.deleteCredentials();
			}
		});

		return v;
	}

	private void handleEvent(String item) {
		// Labels are compared ignoring case, so the strings here need only match the items entries
		// up to case.
		if ("My Loss".equalsIgnoreCase(item)) {
			Utils.changeActivity(getActivity(), LossListActivity.class);
		} else if ("Update Profile".equalsIgnoreCase(item)) {
		} else if ("Search Loss".equalsIgnoreCase(item)) {
			((HomeDrawerActivity) getActivity()).getLoss();
		} else if ("Create New Loss".equalsIgnoreCase(item)) {
			try {
				Intent goNext = new Intent(getActivity(),
						TabsFragmentActivity.class).putExtra("tab", "Create Loss");
				goNext.putExtra("activityType", 0);
				startActivity(goNext);
				getActivity().finish();
			} catch (Throwable t) {
				Utils.showMessage1(getActivity(),
						"Error loading new loss activity::" + t.toString());
				t.printStackTrace();
			}
		}

		else if ("Assigned Losses".equalsIgnoreCase(item)) {
			// Without a network connection an error is shown and the download is never started.
			if (!InetConnectionUtils.isInetConnectionAvailable(getActivity())) {
				InetConnectionUtils.showInetConnectionError(getActivity());
				return;
			}

			// Any failure while starting the download is shown to the user as a message with the
			// throwable's text and logged, instead of crashing the menu.
			try {
				LossDownloadHandler hndl = new LossDownloadHandler(
						getActivity(), true);
				hndl.downloadLoss();
			} catch (Throwable t) {
				Utils.showMessage1(getActivity(),
						"Error downloading assigned losses::" + t.toString());
				t.printStackTrace();
			}
		} else if ("Downloads".equalsIgnoreCase(item)) {
			Utils.changeActivity(getActivity(), new Intent(getActivity(), TabsFragmentActivity.class).putExtra("tab", "Downloads"));
		} else if ("Contacts".equalsIgnoreCase(item)) {
			Utils.changeActivity(getActivity(), new Intent(getActivity(), TabsFragmentActivity.class).putExtra("tab", "Contacts"));
		} else if ("About".equalsIgnoreCase(item)) {
			((HomeDrawerActivity) getActivity()).aboutUsDialog();
		} else if ("Exit".equalsIgnoreCase(item)) {
			// While LossExportService reports an export in progress, the host shows its exit
			// confirmation instead of the normal confirm prompt.
			if (LossExportService._isExporting == false) {
				((HomeDrawerActivity) getActivity()).showConfirmPrompt(false);
			} else {
				((HomeDrawerActivity) getActivity()).showExitConfirmation();
			}
		} else if ("Help".equalsIgnoreCase(item)) {
			((HomeDrawerActivity) getActivity()).showHelp();

		} else if ("Smart Forms".equalsIgnoreCase(item)) {
			((HomeDrawerActivity) getActivity()).showSmartForm();
		} else if ("Settings".equalsIgnoreCase(item)) {
			Utils.changeActivity(((HomeDrawerActivity) getActivity()),
					SettingsActivity.class);
		} else if ("Documents".equalsIgnoreCase(item)) {
			// Opens the document list with DOCTYPE set to USERDOC, then finishes the host, which
			// removes the home screen from the back stack.
			HomeDrawerActivity homeDrdrawerActivity = ((HomeDrawerActivity) getActivity());
			Intent i = new Intent(homeDrdrawerActivity,
					FranchiseDocumentListActivity.class);
			i.putExtra("DOCTYPE", "USERDOC");
			startActivity(i);
			homeDrdrawerActivity.finish();
		} else if ("Export Log".equalsIgnoreCase(item)) {
			((HomeDrawerActivity) getActivity()).showExportLog();
		}

		else if ("Action Items".equalsIgnoreCase(item)) {
			
			HomeDrawerActivity homeDrdrawerActivity = ((HomeDrawerActivity) getActivity());
			homeDrdrawerActivity.createItemStatusRows("");
			
			homeDrdrawerActivity.showActionItemsScreen("");
			
		}
	}

	/**
	 * Inflates a fresh row for each position, with a black label from items and an icon chosen by
	 * position.
	 */
	class IconicAdapter extends ArrayAdapter {
		private Activity act;

		IconicAdapter(Activity act) {
			super(act, R.layout.row, items);
			this.act = act;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = act.getLayoutInflater();
			View row = inflater.inflate(R.layout.row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(items[position]);
			label.setTextColor(Color.BLACK);

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			setIcon(icon, position);
			return (row);
		}

		private void setIcon(ImageView icon, int position) {

			// Cases 0 to 5 follow the items order, from My Loss through Exit; any other position
			// leaves the layout's default image.
			switch (position) {
			case 0:
				icon.setImageResource(R.drawable.portfolio);
				break;
			case 1:
				icon.setImageResource(R.drawable.loupe);
				break;

			case 2:
				icon.setImageResource(R.drawable.clouddownload);
				break;

			case 3:
				icon.setImageResource(R.drawable.docs);
				break;

			case 4:
				icon.setImageResource(R.drawable.help1);
				break;

			case 5:
				icon.setImageResource(R.drawable.exit1);
				break;
			}

		}
	}

}
