/*
 * Hosts the drying-chamber screens and swaps them in one container through the child fragment
 * manager. A chamber list shows by default, a create form opens when a new chamber is requested or
 * an existing one is opened, and an area-add screen follows when the form moves forward. The child
 * fragments call back through the implemented listener interfaces, and their back events return to
 * a new list. On pause, each chamber of the current loss whose computed class factor differs from
 * its stored one is rewritten, along with drying indices and factors copied from the loss row.
 */
package com.fenrotix.mitigation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.List;

public class DryingChamberFragments extends Fragment implements
		DrychamberListFragment.OnCreateNewChamberListener,
		DrychamberCreateFragment.OnBackListener,
		DrychamberCreateFragment.OnForwardListener,
		DryChamberAreaAddFragment.OnBackKeyListener, View.OnClickListener {

	/**
	 * Each of these three holds the most recently created child fragment of its kind. Every screen
	 * change builds a new instance instead of reusing one.
	 */
	DrychamberListFragment dcListFrag;
	DrychamberCreateFragment dcNewFragment;
	DryChamberAreaAddFragment dAddAreaFrag;
	private View _rootView;
	public Button _btnNewDc;
	private ImageButton _imgHome;
	private ImageButton btnVideo;
	private String _videoUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The video link is fetched before initialize() so that the video button's visibility can
		// be decided there. A failed lookup is swallowed and leaves _videoUrl at its previous
		// value, which is null on first creation.
		try {
			_videoUrl = GenericDAO.getVideoLink("MOD_DRYING");
		} catch (Exception e) {
		}

		_rootView = inflater.inflate(R.layout.drychamber_fragment_container,
				container, false);
		// initialize() must run first, because setLayoutMode() and attachListener() use the
		// buttons it looks up.
		initialize();
		setLayoutMode();
		attachListener();
		return _rootView;
	}

	private void attachListener() {
		// Both buttons share onClick(View), which tells them apart by identity. The video button
		// has its own listener.
		_imgHome.setOnClickListener(this);
		_btnNewDc.setOnClickListener(this);
	}

	private void setLayoutMode() {
		showLayoutView();
	}

	/**
	 * Called on every back event and every resume, so the container always returns to a fresh list
	 * fragment and the new-chamber button reappears.
	 */
	public void showLayoutView() {
		_btnNewDc.setVisibility(View.VISIBLE);
		dcListFrag = new DrychamberListFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, dcListFrag);
		fragmentTransaction.commit();
	}

	private void initialize() {
		_imgHome = (ImageButton) _rootView.findViewById(R.id.BtnDcHome);
		_btnNewDc = (Button) _rootView.findViewById(R.id.btnNewDc);
		btnVideo = (ImageButton) _rootView.findViewById(R.id.BtnVideo);
		// Hidden first, then shown only when a video link was found.
		btnVideo.setVisibility(View.GONE);

		btnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startVideo();
			}
		});

		if (StringUtil.isEmpty(_videoUrl))
			btnVideo.setVisibility(View.GONE);
		else
			btnVideo.setVisibility(View.VISIBLE);
	}

	private void startVideo() {
		Utils.startVideViewer(getActivity(), _videoUrl);
	}

	/**
	 * Called by the list fragment and by the new-chamber button. It opens an empty create form
	 * with no arguments, unlike moveToCreateNewDc.
	 */
	@Override
	public void onCreateNewChamber() {
		_btnNewDc.setVisibility(View.GONE);
		dcNewFragment = new DrychamberCreateFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, dcNewFragment);
		fragmentTransaction.commit();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Records the drying-chamber tab as the quick-menu index before rebuilding the list.
		Utils.setKeyValue("QUICKMENUINDEX",
				String.valueOf(CachedInfo._dcTabActivity));
		// Rebuilding here replaces whichever child screen was showing, so an open create or area
		// form is not restored after the fragment resumes.
		setLayoutMode();
	}

	/**
	 * Unlike onCreateNewChamber, this passes the create form the chamber id and mode as string
	 * arguments. onNextEvent uses the same "MODE" key but stores a boolean.
	 */
	public void moveToCreateNewDc(String lclUuidString, String mode) {
		_btnNewDc.setVisibility(View.GONE);

		dcNewFragment = new DrychamberCreateFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ID", lclUuidString);
		bundle.putString("MODE", mode);
		dcNewFragment.setArguments(bundle);

		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, dcNewFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onBackEvent() {
		showLayoutView();
	}

	@Override
	public void onNextEvent(String lclUuidString, boolean update_mode) {

		_btnNewDc.setVisibility(View.GONE);

		dAddAreaFrag = new DryChamberAreaAddFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ID", lclUuidString);
		bundle.putBoolean("MODE", update_mode);
		dAddAreaFrag.setArguments(bundle);

		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, dAddAreaFrag);
		fragmentTransaction.commit();

	}

	@Override
	public void onBackKeyEvent() {
		showLayoutView();
	}

	@Override
	public void onClick(View view) {
		// Only the home and new-chamber buttons are registered with this listener, so any view
		// other than _imgHome is the new-chamber button. The home branch requires the host
		// activity to be a QuickmenuTabActivity; otherwise the cast throws.
		if (view == _imgHome) {
			((QuickmenuTabActivity) getActivity()).goToHomeScreen();
		} else {
			// While the loss is marked dried out, a new chamber is refused with a toast. The
			// refusal happens only while the fragment is attached to an activity.
			if (GenericDAO.isLossDriedOut() && getActivity() != null) {
				Utils.showToast(
						getActivity(),
						"Dry out has been confirmed for loss.  To add a new drying chamber, please undo dryout for loss first.");
				return;
			}
			onCreateNewChamber();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// One ContentValues object is shared by every chamber in the loop. Each dirty chamber
		// overwrites the same four keys, so no value from an earlier chamber carries into a later
		// update.
		ContentValues _cv = new ContentValues();
		updateDcProprties1(Utils.getKeyValue("LOSSID"), _cv);
	}

	/**
	 * For each chamber of the loss, recomputes the class factor. Only when it differs from the
	 * stored value does it write the new factor, the dirty flag, the user and the UTC time, and
	 * then copy the loss-level drying values into the row. Example: stored 1.0 and computed 1.0
	 * leaves the row untouched, while computed 2.0 triggers both updates. A failure on one chamber
	 * is swallowed and the loop moves on to the next.
	 */
	private void updateDcProprties1(String lossId, ContentValues _cv) {
		List<DryChamber> dryChambers = GenericDAO.getAllDryChamber(lossId);
		for (DryChamber dc : dryChambers) {
			try {
				DBHelper dbh = DBInitializer.getDbHelper();
				float classFactor = Utils.getClassFactor(dc.get_guid_tx());
				if (isDirty(classFactor, dc.get_guid_tx())) {
					_cv.put("CLASS_FACTOR", classFactor);
					_cv.put("DIRTY", 1);
					_cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
					_cv.put("UPDATE_DT", StringUtil.getUTCTime2());
					dbh.updateRow2("DRY_CHAMBER", _cv,
							"GUID_TX=?", dc.get_guid_tx());
					updateDryingFactors(dc.get_guid_tx());
				}
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Reloads the chamber by id and compares its stored class factor with the new one using exact
	 * float inequality. A chamber that cannot be found counts as dirty.
	 */
	private boolean isDirty(float classFactor, String dryChamberId) {
		boolean dirty = false;
		DryChamber dryChamber = GenericDAO.getDryChamber(dryChamberId, "1");
		if (dryChamber != null) {
			dirty = dryChamber.getClassFactor() != classFactor;
		} else
			dirty = true;
		return dirty;
	}

	/**
	 * Reads the current loss row's indices, factors and DTL_DEHHU_CALC value, and writes them with
	 * a recomputed class factor into the given chamber. Only the first matching loss row is used.
	 * If none matches, nothing is written.
	 */
	private void updateDryingFactors(String chamberId) {

		String lossId = Utils.getKeyValue("LOSSID");
		String[] args = new String[] { lossId };
		Cursor c = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper()
					.getWritableDatabase();
			c = db.rawQuery(
					"SELECT BOD_INDEX,BC_INDEX,HVAC_INDEX,WC_INDEX,TBE_INDEX,BOD_FACTOR,BC_FACTOR,HVAC_FACTOR,WEATHER_FACTOR,DTL_DEHHU_CALC "
							+ " FROM LOSS WHERE GUID_TX=?", args);
			ContentValues _dryChamber = new ContentValues();
			if (c.moveToNext()) {
				_dryChamber.put("BOD_INDEX", c.getString(0));
				_dryChamber.put("BC_INDEX", c.getString(1));
				_dryChamber.put("HVAC_INDEX", c.getString(2));
				_dryChamber.put("WC_INDEX", c.getString(3));
				_dryChamber.put("TBE_INDEX", c.getString(4));

				_dryChamber.put("BOD_FACTOR", c.getString(5));
				_dryChamber.put("BC_FACTOR", c.getString(6));
				_dryChamber.put("HVAC_FACTOR", c.getString(7));
				_dryChamber.put("WEATHER_FACTOR", c.getString(8));
				// CLASS_FACTOR is computed from the chamber, not taken from the LOSS query.
				_dryChamber.put("CLASS_FACTOR",
						Utils.getClassFactor(chamberId));
				_dryChamber.put("DTL_DEHHU_CALC", c.getString(9));
				updateDcProprties(chamberId, _dryChamber);
			}
		} catch (Throwable e) {
		}
		// Placed after the try so the cursor is handed to closeCursor even when the query or the
		// update threw.
		GenericDAO.closeCursor(c);
	}

	/**
	 * Updates the DRY_CHAMBER row whose GUID_TX matches. Errors are swallowed, so a failed write
	 * leaves no trace.
	 */
	private void updateDcProprties(String chamberId, ContentValues _cv) {

		try {
			DBHelper dbh = DBInitializer.getDbHelper();
			dbh.updateRow2("DRY_CHAMBER", _cv, "GUID_TX=?", chamberId);
		} catch (Throwable e) {
		}
	}
}
