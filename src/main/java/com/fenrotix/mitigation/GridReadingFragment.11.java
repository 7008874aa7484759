package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.FileUtils;
import com.fenrotix.mitigation.util.IKeyboardListener;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.Calendar;

/**
 * Fragment for grid readings: sizes the scroll and trip-control views, lets a moisture point be
 * torn out or restored, and attaches picked pictures to the selected point.
 */
public class GridReadingFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, Runnable,
		IKeyboardListener, IPopupFragment, TextWatcher

{
	public Activity parent;

	private String _selectedMMPointId;
	View RootView;
	// for tablets
	private double tabletSize = -1;
	private LinearLayout _lnTripControlLayout;
	private EditText _etCalTime;
	HorizontalScrollView _hMoisScroll;
	HorizontalScrollView _hPsyScroll;

	String[] _macroItems;


	/**
	 * The psychrometric scroll width is reset on every call, while the trip-control lookup and its
	 * layout params are set only once.
	 */
	private LinearLayout TripControlLayout() {
		setPsyHorizontalScrollLayout();

		if (_lnTripControlLayout == null) {
			_lnTripControlLayout = (LinearLayout) RootView
					.findViewById(R.id.lnTripControl);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					getScreenWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);

			params.setMargins(UIUtils.getConvertDpToPx(parent, 20), 0, UIUtils.getConvertDpToPx(parent, 20), 0);
			_lnTripControlLayout.setLayoutParams(params);
		}

		return _lnTripControlLayout;
	}

	private void setHorizontalScrollLayout(){
		if (_hMoisScroll == null) {
			_hMoisScroll = (HorizontalScrollView) RootView.findViewById(R.id.hMoisScroll);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				getScreenWidth() - UIUtils.getConvertDpToPx(getActivity(), 160),
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		_hMoisScroll.setLayoutParams(params);
	}

	private void setPsyHorizontalScrollLayout(){
		if (_hPsyScroll == null) {
			_hPsyScroll = (HorizontalScrollView) RootView.findViewById(R.id.hPsyScroll);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				getScreenWidth() - UIUtils.getConvertDpToPx(getActivity(), 160),
				LinearLayout.LayoutParams.MATCH_PARENT);
		_hPsyScroll.setLayoutParams(params);
	}
	/**
	 * tabletSize starts at -1, so unless it is set to 9 or more the phone branch applies and only
	 * 40dp is taken off.
	 */
	private int getScreenWidth(){
		int width = MetricsControl().widthPixels;
		if(tabletSize >= 9){ // tablets
			if (MetricsControl().widthPixels > MetricsControl().heightPixels) { // tablet landscape mode
				// In landscape a tablet uses two thirds of the width plus 100dp, e.g. 1920px wide
				// gives 1280px plus the 100dp in pixels.
				width = (width * 2) / 3 + UIUtils.getConvertDpToPx(getActivity(), 100);
			} else {
				width -= UIUtils.getConvertDpToPx(parent, 50);
			}
		} else { // other as smart phones
			width -= UIUtils.getConvertDpToPx(getActivity(), 40);
		}

		return width;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		_etCalTime.setError(null);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onKeyPressed(String key) {

	}

	class TestClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// The dialog cannot be cancelled, so OK is the only way out and result.confirm() is
			// always reached.
			new AlertDialog.Builder(parent).setTitle("Alert").setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
			}).setCancelable(false).create().show();
			// Returning true means this dialog handles the page's alert, and the result must be
			// answered here.
			return true;
		}
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(parent).setTitle("Sure to delete the selected point.").setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
			}).create().show();
			return true;
		}
	}

	private void showTagPopup(final String mptUniqueId) {
		String msgPrefix = "Do you want to tear out the moisture point?\n\n";
		String msgSuffix = "WARNING:If teared out, the point will not be considered for further calculation.";
		// The state is read when the dialog is built, and Ok flips exactly that state: a removed
		// point is restored, a present one is torn out.
		final boolean isTagRemoved = isTagRemoved(mptUniqueId);
		if (isTagRemoved) {
			msgPrefix = "This point is teared out.\n\n";
			msgSuffix = "Do you want to undo tear out?";
		}
		String message = msgPrefix + msgSuffix;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		alertDialogBuilder.setTitle("Warning");

		alertDialogBuilder.setMessage(message);

		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateTagRemoved(mptUniqueId, isTagRemoved);
					}
				});

		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alertDialogBuilder.show();
	}

	private boolean isTagRemoved(String mptUniqueId) {
		return GenericDAO.isTagRemoved(mptUniqueId);
	}

	private void updateTagRemoved(String mptUniqueId, boolean isTagRemoved) {
		String value = "true";

		String query = null;

		if (isTagRemoved) {
			value = "false";
		}

		// REMOVED holds the text 'true' or 'false', and dirty=1 is set in the same statement.
		query = "UPDATE MoistureMappingPoints SET REMOVED='" + value + "'";
		query += ",dirty=1 WHERE UNIQUEID=?";

		try {
			DBInitializer.getDbHelper().performFun2(query, mptUniqueId);
			Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
			showInputGridReadings(); // draw table again
		} catch (Throwable th) {
		}

		// The update user and time are written in a second statement, which runs whether or not
		// the first one succeeded.
		try {
			ContentValues values = new ContentValues();
			values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			values.put("UPDATE_DT", StringUtil.getUTCTime2());
			DBInitializer.getDbHelper().updateRow2("MoistureMappingPoints", values, "UNIQUEID=?", mptUniqueId);
		} catch (Throwable th) {
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 1) {
				Uri uri = data.getData();
				String path = "";
				// Any other scheme is resolved through FileUtils; an empty result means nothing is
				// saved.
				if (!uri.toString().startsWith("file:")) {
					path = getPath(uri);
				} else {
					path = uri.toString();
					path = path.substring(7, path.length());
				}

				if (!StringUtil.isEmpty(path)) {
					savePictureInTable(path);
				}

			} else {
				// Results for any request code other than 1 are only logged.
				String intentText = data.toString();
				Log.d("a", intentText);

			}
		}
	}

	private String getPath(Uri uri) {
		return FileUtils.getPath(getActivity(), uri);
	}

	private void savePictureInTable(String path) {
		ContentValues values = new ContentValues();
		values.put("PARENT_ID_TX", _selectedMMPointId);
		values.put("PARENT_TYPE", "MMPOINT");
		values.put("GUID_TX", StringUtil.getGuid());
		values.put("TIMESTAMP", Calendar.getInstance().getTimeInMillis());
		values.put("PIC_PATH", path);
		values.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
		values.put("ISUPLOADED", "0");
		values.put("ISSKETCHPAD", "0");
		values.put("VERSION", 0);
		values.put("CLOUD_UPLOAD_STATUS", 0);
		values.put("ACTIVE", "1");

		// coords[0] is the latitude and coords[1] the longitude, and both are copied into
		// sketchCoords for the media insert.
		float[] coords = getLatLon(path);

		values.put("IMG_LAT", coords[0]);
		values.put("IMG_LON", coords[1]);
		values.put("ISDATESAVED", "1");
		String note = getNoteMessage(_selectedMMPointId);
		values.put("NOTE", note);

		double[] sketchCoords = {coords[0], coords[1]};
		try {
			int cloudUploadStatus = 0;
			int isSketchPad = 1;
			CustomSQLHelper.insertRecordToMedia(path, sketchCoords, isSketchPad, _selectedMMPointId, "MMPOINT", "", note,
					cloudUploadStatus);
		} catch (Throwable e) {

		}
	}

	private float[] getLatLon(String path) {
		return Utils.getLatLon(path);
	}

	class WVCLT extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading any URL the page navigates to.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// initPort runs each time a page finishes loading.
			initPort();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}
	}

	class MacroButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ImageView btnMacro = (ImageView) v;
			// Each macro button must carry its remarks EditText as its view tag, or this cast
			// fails.
			EditText etRemarks = (EditText) btnMacro.getTag();
			UIUtils.openNoteMacro(GridReadingFragment.this, etRemarks, _macroItems);
		}
	}

	private void updateMoistureReadingComments(String mptId, String comments) {
	}

	private void updatePsyLogComments(String pid, String comments) {
	}

}
