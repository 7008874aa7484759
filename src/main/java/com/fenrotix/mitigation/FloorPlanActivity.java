/*
 * Displays one level's floor-plan image in a WebView with zoom buttons. All setup happens in
 * onResume, which reads the level guid from the intent extras and passes it to showImage.
 * showImage checks with GenericDAO whether a plan exists and whether the image file is present.
 * isImageFileExisting returns false, so both branches start a FloorPlanDownloadHandler. That
 * handler builds a GET query, fetches it off the UI thread behind a progress dialog, and closes
 * the dialog when done. Level toggle buttons keep one level selected at a time through
 * onCheckedChanged and uncheckOthers.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;
import android.widget.ZoomControls;

import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Base64;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class FloorPlanActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	private ZoomControls _zoomControl;
	private WebView _wView;
	private String _imagePath;
	private ToggleButton[] _tbLvlNames;
	private ArrayList<DryLevel> _alLevels = null;
	private String _levelGuid;
	private Button _btnHome;
	private Button _btnRefresh;
	/**
	 * Static, so it is shared by every instance and kept when the activity is recreated. It starts
	 * at 100 and moves in steps of 50, never below 50.
	 */
	private static int zoomPercent = 100;
	private LinearLayout _tl;
	private DisplayMetrics dm;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The layout is inflated on every resume, so every view and listener below is looked up
		// and attached again each time.
		setContentView(R.layout.floorplan);

		_tl = (LinearLayout) findViewById(R.id.TableLayout0111);
		_wView = (WebView) findViewById(R.id.psywebview);
		_wView.setVisibility(View.VISIBLE);
		_zoomControl = (ZoomControls) findViewById(R.id.ZoomControls01);
		_zoomControl.setVisibility(View.VISIBLE);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		_btnHome = (Button) findViewById(R.id.BtnFpHome);
		_btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		_btnRefresh = (Button) findViewById(R.id.buttonRefresh);
		_btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
		_tl.removeAllViews();
		_zoomControl.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zoom in has no upper bound: 100 becomes 150, then 200, and so on.
				zoomPercent = zoomPercent + 50;
				showImageInWebView(zoomPercent);
			}
		});

		_zoomControl.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zoom out only applies if the result stays at least 50: 100 becomes 50, then a
				// further press at 50 does nothing.
				if (zoomPercent - 50 >= 50) {
					zoomPercent = zoomPercent - 50;
					showImageInWebView(zoomPercent);
				}
			}
		});
		// If there are no extras, getExtras() returns null and the call throws. The empty catch
		// swallows that, and nothing is shown.
		try {
			getIntent().getExtras().getInt("LvIndex");
			 _levelGuid = getIntent().getExtras().getString("levelGuid");
			 
			handleEvent(_levelGuid);
		} catch (Throwable t) {
		}
	}

	/**
	 * Used by the toggle handler. _alLevels must be filled and index must be in range.
	 */
	private void handleEvent(int index) {
		String levelGuid = _alLevels.get(index).get_guid_tx();
		showImage(levelGuid);
	}

	private void handleEvent(String levelGuid) {
		showImage(levelGuid);
	}

	private void showImage(String levelGuid) {
		boolean planexists = GenericDAO.isPlanExists(levelGuid);
		if(planexists){
			boolean isImgFileExisting=isImageFileExisting(levelGuid);
			if(isImgFileExisting){
				_wView.setVisibility(View.VISIBLE);
				// The image is expected at the external storage root as the level guid plus
				// ".jpg".
				String fpPlanHomePath = Environment.getExternalStorageDirectory()+"/";
				String imageFile=fpPlanHomePath+levelGuid+".jpg";
				_imagePath ="file://"+imageFile;
				// Always draws at 100% without resetting the static zoomPercent, so the next zoom
				// press steps from the old value.
				showImageInWebView(100);
			}else{
				new FloorPlanDownloadHandler(FloorPlanActivity.this).getFloorPlan(levelGuid);
			}
		}else{
			new FloorPlanDownloadHandler(FloorPlanActivity.this).getFloorPlan(levelGuid);
		}
	}

	private boolean isImageFileExisting(String levelGuid) {
		return false;
	}

	private void refresh() {
	}

	private void showImageInWebView(int zoomPercent) {
		_wView.clearCache(true);
		_wView.clearHistory();
		// The same percent sets both height and width; 150 asks for 150% of the page in each
		// direction.
		final String imageHtml = "<html><body><img src='" + _imagePath
				+ "' height='"+zoomPercent+"%' width='"+zoomPercent+"%'></body></html>";
		_wView.loadDataWithBaseURL(
				"fake://why/o/why/is/this/needed", imageHtml, "text/html",
				"utf-8", "");
	}

	/**
	 * Checking a toggle makes it unclickable so a tap cannot uncheck it, loads that level, then
	 * unchecks and re-enables the rest. Unchecking when there is only one level keeps it
	 * unclickable. _tbLvlNames needs at least _alLevels.size() entries.
	 */
	public void onCheckedChanged(CompoundButton btn, boolean checked) {
		int size = _alLevels.size();
		for (int i = 0; i < size; i++) {
			if (btn == _tbLvlNames[i]) {
				if (checked == true) {
					btn.setClickable(false);
					_tbLvlNames[i].setSelected(true);
					handleEvent(i);
					uncheckOthers(i, size);
					break;
				} else if (checked == false) {
					if (size == 1)
						btn.setClickable(false);
				}
			}
		}
	}

	private void uncheckOthers(int index, int leng) {
		for (int i = 0; i < leng; i++) {
			if (i != index) {
				_tbLvlNames[i].setChecked(false);
				_tbLvlNames[i].setClickable(true);
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private class FloorPlanDownloadHandler extends
			AsyncTask<String, Integer, String> {
		private ProgressScreenDialog _dialog;
		private Activity _act;
		/**
		 * getFloorPlan appends the query to this base URL. An AsyncTask can execute only once, so
		 * showImage creates a new handler for each request.
		 */
		private String _url = Constants.SERIVCE_URL;
		private String _levelGuid;

		private FloorPlanDownloadHandler(Activity act) {
			_act = act;
		}

		private void getFloorPlan(String levelGuid) {
			_levelGuid = levelGuid;
			// Three name/value pairs, in the order they appear in the query string.
			String[][] dataset = new String[3][2];
			dataset[0][0] = "header";
			dataset[0][1] = getHeader(SupervisorInfo.supervisor_id,
					SupervisorInfo.supervisor_password, "");
			dataset[1][0] = "body";
			dataset[1][1] = levelGuid;
			dataset[2][0] = "footer";
			dataset[2][1] = "bb";
			// The values go in as they are, with no URL encoding. Example:
			// header=H&body=G&footer=bb.
			_url = _url + "?" + getQueryStringForGetRequest(dataset);
			execute(_url);
		}

		public String doInBackground(String... params) {
			String responseText = null;
			try {
				// Any failure is printed, and null is returned to onPostExecute.
				responseText = HttpUtils.getHttpGetResponse(params[0]);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return responseText;
		}

		public void onPreExecute() {
			_dialog = new ProgressScreenDialog(_act,
					"Please Wait...");
			_dialog.show();
		}

		public void onPostExecute(String response) {
			// Runs on the UI thread and closes the dialog opened in onPreExecute.
			_dialog.dismiss();
		}

		private byte[] decodeBase64String(String response) {
			return Base64.decode(response, 0);
		}

		private String getHeader(String userId, String password, String doc_guid) {
			// Passes a fixed operation string and empty fields to StringUtil.getUrlHeader along
			// with the credentials.
			return StringUtil.getUrlHeader(_act, userId, password,
					"DLDFPIMG", "", "", doc_guid);
		}

		private String getQueryStringForGetRequest(String[][] dataset) {
			StringBuffer sb = new StringBuffer();
			for (String[] temp : dataset) {
				sb.append(temp[0]);
				sb.append("=");
				sb.append(temp[1]);
				sb.append("&");
			}
			String qr = sb.toString();
			// Drops the trailing "&". An empty dataset would make this substring(0, -1) and throw.
			qr = qr.substring(0, qr.length() - 1);
			return qr;
		}
	}

	/**
	 * Back finishes the activity. Other keys return false without calling super, so the activity
	 * reports them as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return false;
		}
	}
}
