package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.ExportActivity;
import com.fenrotix.mitigation.MyApplication;
import com.fenrotix.mitigation.MyView;
import com.fenrotix.mitigation.QuickmenuTabActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.TripSelectActivity;
import com.fenrotix.mitigation.beans.AtContentHolder;
import com.fenrotix.mitigation.beans.Countries;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.FloorObjectWalls;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkFlowTaskInfo;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

/**
 * Static helpers shared by every screen: the key store (KEYVALTAB), messages, navigation, loss
 * stamps and the small DB, image and text helpers the modules call.
 */
public class Utils {

	/** Labels of the water-job workflow menu, as TripSelectActivity's handler matches them. */
	public static ArrayList<String> alWkFlowOptions = new ArrayList<String>(Arrays.asList(
			"Action Items", "Dates", "Forms", "Sketch", "Affected Area", "Dry Chambers",
			"Equipment", "Readings", "Line Items", "Pictures", "Notes", "Estimate",
			"Custom Pricing", "Report", "Export", "Cancel"));
	/** Labels of the fire-job workflow menu, in TripSelectActivity's fire index order (0..7). */
	public static ArrayList<String> alFireJobWkFlow = new ArrayList<String>(Arrays.asList(
			"Dates", "Forms", "Sketch", "Line Items", "Pictures", "Notes", "Export", "Cancel"));

	/** Idle time after which the session lock prompt is due. */
	private static final long IDLE_MILLIS = 15 * 60 * 1000L;
	private static final String START_TIME_KEY = "STARTTIME";
	private static final int ALARM_REQUEST_CODE = 1234567;

	private static SQLiteDatabase db() {
		return DBInitializer.getDbHelper().getWritableDatabase();
	}

	/** First column of the first row of a bound query, or null. */
	private static String queryString(String sql, String... args) {
		Cursor c = null;
		String val = null;
		try {
			c = db().rawQuery(sql, args);
			if (c.moveToNext()) {
				val = c.getString(0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			GenericDAO.closeCursor(c);
		}
		return val;
	}

	/** First column of every row of a bound query. */
	private static ArrayList<String> queryList(String sql, String... args) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = null;
		try {
			c = db().rawQuery(sql, args);
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			GenericDAO.closeCursor(c);
		}
		return list;
	}

	private static void exec(String sql, Object... args) {
		try {
			db().execSQL(sql, args);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- key store (KEYVALTAB)

	/**
	 * Value stored under key, or null. "LOSSID" is the selected loss: CachedInfo._lossId holds it
	 * in memory and the row keeps it across restarts, so both names give one value.
	 */
	public static String getKeyValue(String key) {
		if ("LOSSID".equals(key) && CachedInfo._lossId != null) {
			return CachedInfo._lossId;
		}
		String val = queryString("SELECT VAL FROM KEYVALTAB WHERE KEY=?", key);
		if ("LOSSID".equals(key)) {
			CachedInfo._lossId = val;
		}
		return val;
	}

	public static void setKeyValue(String key, String value) {
		exec("DELETE FROM KEYVALTAB WHERE KEY=?", key);
		exec("INSERT INTO KEYVALTAB(KEY,VAL) VALUES(?,?)", key, value);
		if ("LOSSID".equals(key)) {
			CachedInfo._lossId = value;
		}
	}

	public static void deleteKeyValue(String key) {
		exec("DELETE FROM KEYVALTAB WHERE KEY=?", key);
		if ("LOSSID".equals(key)) {
			CachedInfo._lossId = null;
		}
	}

	// ---------------------------------------------------------------- messages

	public static void showToast(Activity act, String msg) {
		showToast(act, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Activity act, String msg, int duration) {
		if (act == null) {
			return;
		}
		act.runOnUiThread(() -> Toast.makeText(act, msg, duration).show());
	}

	public static void showToastMessage(Activity act, String msg) {
		showToast(act, msg, Toast.LENGTH_LONG);
	}

	public static void showSucessToastMessage(Activity act, String msg) {
		showToast(act, msg, Toast.LENGTH_LONG);
	}

	/** Toast with an icon on its left, e.g. R.drawable.toastalert. */
	public static void showMessage(Activity act, String msg, int iconRes) {
		if (act == null) {
			return;
		}
		act.runOnUiThread(() -> {
			Toast t = Toast.makeText(act, msg, Toast.LENGTH_LONG);
			TextView tv = new TextView(act);
			tv.setText(msg);
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(Color.DKGRAY);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			int pad = convertDpeqvPix(act, 8);
			tv.setPadding(pad, pad, pad, pad);
			tv.setCompoundDrawablePadding(pad);
			tv.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
			t.setView(tv);
			t.show();
		});
	}

	private static void showDialog(Activity act, String title, String msg) {
		if (act == null || act.isFinishing()) {
			return;
		}
		act.runOnUiThread(() -> new AlertDialog.Builder(act).setTitle(title).setMessage(msg)
				.setPositiveButton("Ok", null).show());
	}

	public static void showMessage1(Activity act, String msg) {
		showDialog(act, "Information", msg);
	}

	public static void showMessage2(Activity act, String msg) {
		showDialog(act, "Warning", msg);
	}

	public static void showSuccessMessage(Activity act, String msg) {
		showDialog(act, "Success", msg);
	}

	public static void showFailedMessage(Activity act, String msg) {
		showDialog(act, "Failed", msg);
	}

	public static void displayAlert(Activity act, String msg, String title) {
		if (act == null || act.isFinishing()) {
			return;
		}
		act.runOnUiThread(() -> new AlertDialog.Builder(act).setTitle(title)
				.setMessage(android.text.Html.fromHtml(msg)).setPositiveButton("Ok", null).show());
	}

	public static void showAlertSnackbar(View v, String msg, int duration) {
		showSnackbar(v, msg, duration, IconUtils.getOrangeColor());
	}

	public static void showSuccessSnackbar(View v, String msg, int duration) {
		showSnackbar(v, msg, duration, Color.rgb(0, 128, 0));
	}

	private static void showSnackbar(View v, String msg, int duration, int color) {
		if (v == null) {
			return;
		}
		Snackbar sb = Snackbar.make(v, msg, duration);
		sb.getView().setBackgroundColor(color);
		sb.show();
	}

	public static void showSpinnerError(Spinner spinner, String msg) {
		View v = spinner.getSelectedView();
		if (v instanceof TextView) {
			((TextView) v).setError(msg);
		}
	}

	// ---------------------------------------------------------------- navigation

	/**
	 * Starts cls and finishes act. The workflow's Export step (ExportActivity, a Next or Previous
	 * step's class) is the Export tab of the loss's workspace, so that tab opens.
	 */
	public static void changeActivity(Activity act, Class<?> cls) {
		changeActivity(act, stepIntent(act, cls));
	}

	public static void changeActivity(Activity act, Intent intent) {
		act.startActivity(intent);
		act.finish();
	}

	/** Opens the support chat on top of act, resuming a chat that was already started. */
	public static void loadChatPage(Activity act) {
		Intent i = new Intent(act, com.fenrotix.mitigation.SampleChatActivity.class);
		if (com.fenrotix.mitigation.SampleChatActivity.chatStarted) {
			i.setAction("zopim.action.RESUME_CHAT");
		}
		act.startActivity(i);
	}

	/** The Intent that opens cls; ExportActivity, a tab now, opens as the Export tab of the loss's workspace. */
	private static Intent stepIntent(Activity act, Class<?> cls) {
		return cls == ExportActivity.class ? new Intent(act, QuickmenuTabActivity.class).putExtra("ExportTab", true) : new Intent(act, cls);
	}

	/** Starts cls on top of act, which stays open; ExportActivity opens as above. */
	public static void changeActivity2(Activity act, Class<?> cls) {
		act.startActivity(stepIntent(act, cls));
	}

	/** Closes child and its host, which returns the user to the home screen beneath them. */
	public static void goToHomeScreen(Activity host, Activity child) {
		if (child != null) {
			child.finish();
		}
		if (host != null) {
			host.finish();
		}
	}

	public static void shutDownApp(Activity act) {
		stopAlarm(act);
		clearAllNotifications(act);
		CachedInfo._appClosed = true;
	}

	public static Class getClass(String className) {
		try {
			return Class.forName(className);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Activity class name of a workflow step, e.g. "NOTES" -> LossNotesActivity. */
	public static String getDynWofkFlowClassName(String step) {
		return TripSelectActivity.keyAndClass.get(StringUtil.toString(step).toUpperCase());
	}

	public static void setLastActivity(int tabIndex) {
		setKeyValue("QUICKMENUINDEX", String.valueOf(tabIndex));
	}

	// ---------------------------------------------------------------- units

	public static int convertDpeqvPix(Activity act, int dp) {
		return UIUtils.getConvertDpToPx(act, dp);
	}

	// ---------------------------------------------------------------- loss stamps and versions

	/** Marks the loss changed (DIRTY=1) with a fresh UPDATE_TS, so it is sent on next export. */
	public static void updateLossTimeStamp(String lossId) {
		if (StringUtil.isEmpty(lossId)) {
			return;
		}
		exec("UPDATE LOSS SET UPDATE_TS=?,DIRTY=1 WHERE GUID_TX=?", getUpdateTimeStamp(), lossId);
	}

	public static String getUpdateTimeStamp() {
		return StringUtil.getUTCTime2();
	}

	public static boolean isLossDirty(String lossId) {
		return "1".equals(queryString("SELECT DIRTY FROM LOSS WHERE GUID_TX=?", lossId));
	}

	public static int getLossVersion(String lossId) {
		String v = queryString("SELECT VERSION_ID_NB FROM LOSS WHERE GUID_TX=?", lossId);
		try {
			return v == null ? 0 : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** One more successful export: a missing version counts as 0, so the first gives 1. */
	public static void updateVerionId(String lossId) {
		exec("UPDATE LOSS SET VERSION_ID_NB=IFNULL(VERSION_ID_NB,0)+1 WHERE GUID_TX=?", lossId);
	}

	/** Pictures of the loss were sent: each picture's VERSION moves on by one. */
	public static void updateImageVersion(String lossId) {
		exec("UPDATE LOSSPIC SET VERSION=IFNULL(VERSION,0)+1 WHERE LOSS_GUID=?", lossId);
	}

	public static void setLossIndex(int index) {
		setKeyValue("LOSSINDEX", String.valueOf(index));
	}

	/** Stores the loss's row in the list My Losses shows, which is what getLossIndex's readers take. */
	public static void setLossIndex(String lossGuid) {
		ArrayList<Loss> losses = GenericDAO.getLossListForMyLossWithExpStatusCheck(false, "");
		for (int i = 0; i < losses.size(); i++)
			if (losses.get(i).get_guid_tx().equals(lossGuid)) setLossIndex(i);
	}

	/** The first row until a row is picked, so a new install's My Losses lists its downloaded losses. */
	public static int getLossIndex() {
		try {
			return Integer.parseInt(StringUtil.toString(getKeyValue("LOSSINDEX")));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- user configuration

	/** A USERCONFIGURATIONS row of the signed-in user. */
	public static void createUserConfigurationRecord(String type, String value) {
		CustomSQLHelper.insertRowToUserConfig(SupervisorInfo.supervisor_id, type, value);
	}

	public static void deleteUserConfigRecord(String type) {
		exec("DELETE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE=?", SupervisorInfo.supervisor_id, type);
	}

	// ---------------------------------------------------------------- supervisor

	/** Fills the SupervisorInfo statics from the first SUPERVISORINFO row. */
	public static void loadSupervisorInfo() {
		Cursor c = null;
		try {
			c = db().rawQuery("SELECT SUPERVISOR_NAME,SUPERVISOR_PASSWORD,SUPERVISOR_ID,SUPERVISOR_FRANCHISE,"
					+ "SUPERVISOR_PRI_ACCT_CD,SUPERVISOR_FIRST_NAME,SUPERVISOR_LAST_NAME,EMAIL,PHONE,FRAN_LIST,"
					+ "ADDRESS,LICENSEKEY,CITY,COUNTRY,IS_MFA_USER,ISENCRYPTED FROM SUPERVISORINFO", null);
			if (c.moveToNext()) {
				SupervisorInfo.supervisor_name = c.getString(0);
				SupervisorInfo.supervisor_password = "1".equals(c.getString(15))
						? StringUtil.getDecodedData1(c.getString(1)) : c.getString(1);
				SupervisorInfo.supervisor_id = c.getString(2);
				SupervisorInfo.supervisor_franchise = c.getString(3);
				SupervisorInfo.supervisor_pri_acct_cd = c.getString(4);
				SupervisorInfo.supervisor_first_name = c.getString(5);
				SupervisorInfo.supervisor_last_name = c.getString(6);
				SupervisorInfo.supervisor_email = c.getString(7);
				SupervisorInfo.supervisor_phone = c.getString(8);
				SupervisorInfo.supervisor_fran_list = c.getString(9);
				SupervisorInfo.supervisor_address = c.getString(10);
				SupervisorInfo.supervisor_lickey = c.getString(11);
				SupervisorInfo.supervisor_city = c.getString(12);
				SupervisorInfo.supervisor_country = c.getString(13);
				SupervisorInfo.isMfaEnabled = c.getString(14);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			GenericDAO.closeCursor(c);
		}
	}

	/** True when the stored supervisor password is kept encoded (ISENCRYPTED='1'). */
	public static boolean isPassWordEncrypted() {
		return "1".equals(queryString("SELECT ISENCRYPTED FROM SUPERVISORINFO LIMIT 1"));
	}

	public static String getEncodedPassword(String password) {
		return StringUtil.encodePassword(password);
	}

	// ---------------------------------------------------------------- connections

	/** The connection for url; the app's servers speak HTTPS only. Null when it cannot open. */
	public static HttpsURLConnection getUrlConnection(URL url) {
		try {
			// Android's connection sends the spaces of a URL encoded; the JDK's sends them raw, which cuts the request.
			return (HttpsURLConnection) new URL(url.toString().replace(" ", "%20")).openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---------------------------------------------------------------- alarm and idle timer

	private static PendingIntent alarmIntent(Context ctx) {
		Intent i = new Intent(ctx, MyBroadCastReceiver.class);
		return PendingIntent.getBroadcast(ctx, ALARM_REQUEST_CODE, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Hourly broadcast to MyBroadCastReceiver, which reminds once a day to download master data. */
	public static void startAlarm(Activity act) {
		AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_HOUR, alarmIntent(act));
	}

	public static void stopAlarm(Activity act) {
		if (act == null) {
			return;
		}
		AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarmIntent(act));
	}

	public static void clearAllNotifications(Activity act) {
		((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static void playSound(Context ctx) {
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(ctx, notification);
			r.play();
		} catch (Exception e) {
		}
	}

	public static void shootSound(Activity act) {
		playSound(act);
	}

	/** Restarts the idle clock. */
	public static void setStartTime() {
		setKeyValue(START_TIME_KEY, String.valueOf(System.currentTimeMillis()));
	}

	/** True when the idle time has passed since setStartTime; false while no start is stored. */
	public static boolean getTimeDiffOccurred() {
		try {
			long start = Long.parseLong(StringUtil.toString(getKeyValue(START_TIME_KEY)));
			return System.currentTimeMillis() - start > IDLE_MILLIS;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- keyboard and views

	private static void hideKeyboard(Context ctx, View v) {
		if (ctx == null || v == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void closeSoftKeyBoard(Activity act, View v) {
		hideKeyboard(act, v);
	}

	public static void closeSoftKeyBoard(Dialog dlg, View v) {
		hideKeyboard(dlg.getContext(), v);
	}

	public static void closeSoftKeyBoard(Dialog dlg) {
		if (dlg.getCurrentFocus() != null) {
			hideKeyboard(dlg.getContext(), dlg.getCurrentFocus());
		} else if (dlg.getWindow() != null) {
			hideKeyboard(dlg.getContext(), dlg.getWindow().getDecorView());
		}
	}

	public static void closeKeyBoard(Activity act, View v) {
		hideKeyboard(act, v);
	}

	public static void closeKeyBoard(Dialog dlg, View v) {
		hideKeyboard(dlg.getContext(), v);
	}

	public static void closeKeyBoard(Dialog dlg) {
		closeSoftKeyBoard(dlg);
	}

	public static void hideSoftKeyboard(Activity act) {
		View v = act.getCurrentFocus();
		hideKeyboard(act, v != null ? v : act.getWindow().getDecorView());
	}

	public static void openKeyBoard(Activity act) {
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public static void openSoftKeyBoard(Activity act) {
		openKeyBoard(act);
	}

	public static void loadUrlInWebView(WebView wv, String url) {
		if (wv != null) {
			wv.post(() -> wv.loadUrl(url));
		}
	}

	public static void loadUrlnWebView(WebView wv, String url) {
		loadUrlInWebView(wv, url);
	}

	/** Lets a long title scroll (marquee) in the screen's title view. */
	public static void scrollTitle(Activity act) {
		View v = act.findViewById(R.id.tv1);
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			tv.setSingleLine(true);
			tv.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
			tv.setMarqueeRepeatLimit(-1);
			tv.setSelected(true);
		}
	}

	public static SpinnerAdapter getSpinnerAdapter(Activity act, String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private static InputFilter[] rangeFilter(final double min, final double max) {
		return new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
						+ dest.subSequence(dend, dest.length());
				if (result.isEmpty() || "-".equals(result) || ".".equals(result)) {
					return null;
				}
				try {
					double v = Double.parseDouble(result);
					return (v >= min && v <= max) ? null : "";
				} catch (NumberFormatException e) {
					return "";
				}
			}
		} };
	}

	/** Temperature entry, degrees F. */
	public static InputFilter[] getTemperatureRange() {
		return rangeFilter(-60, 200);
	}

	/** Relative humidity entry, percent. */
	public static InputFilter[] getHumidityRange() {
		return rangeFilter(0, 100);
	}

	/** Both readings given and in range: temperature -60..200 F, RH 0..100 %. */
	public static boolean isGivenValidInput(EditText etTemp, EditText etRh) {
		try {
			double t = Double.parseDouble(etTemp.getText().toString());
			double rh = Double.parseDouble(etRh.getText().toString());
			return t >= -60 && t <= 200 && rh >= 0 && rh <= 100;
		} catch (Throwable e) {
			return false;
		}
	}

	/** A material must be chosen (position 0 is the prompt). */
	public static boolean isGivenValidAffectedInput(Activity act, Spinner spinner) {
		if (spinner == null || spinner.getSelectedItemPosition() <= 0) {
			showToast(act, "Select a material");
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------- quick menu tab colours

	/** Sets the label colour of the quick-menu tab whose label starts with label. */
	private static void setTabColor(Activity act, String label, int color) {
		if (act == null) {
			return;
		}
		Activity host = act.getParent() != null ? act.getParent() : act;
		setTabColor(host.getWindow().getDecorView(), label.toUpperCase(), color);
	}

	private static void setTabColor(View v, String label, int color) {
		if (v instanceof MyView) {
			MyView mv = (MyView) v;
			for (int i = 0; i < mv.getChildCount(); i++) {
				View c = mv.getChildAt(i);
				if (c instanceof TextView && ((TextView) c).getText().toString().toUpperCase().startsWith(label)) {
					((TextView) c).setTextColor(color);
				}
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				setTabColor(g.getChildAt(i), label, color);
			}
		}
	}

	public static void setReadingsTabImage(Activity act) {
		setTabColor(act, "Readings", IconUtils.getReadingColorCode(IconUtils.getLatestTripValue()));
	}

	public static void setDcTabImage(Activity act) {
		setTabColor(act, "Dry Chambers", IconUtils.getDcColorCode());
	}

	public static void setDateTabImage(Activity act) {
		setTabColor(act, "Dates", getDateColorCode());
	}

	public static void setEquipmentTabImage(Activity act) {
		setTabColor(act, "Equipment", IconUtils.getEquipmentColorCode());
	}

	public static void setOsLogTabImage(Activity act) {
		setTabColor(act, "Outside", IconUtils.isOutlogReadingGiven(IconUtils.getLatestTripValue())
				? Color.GREEN : IconUtils.getOrangeColor());
	}

	public static void setMrTabImage(Activity act) {
		setTabColor(act, "Moisture", IconUtils.getMrColorCode(IconUtils.getLatestTripValue()));
	}

	/** Trip icon of the psychrometric tab: green once the trip has its readings. */
	public static int getPsychrometricTabImage(int trip) {
		return isPsychrometricReadingGiven(trip) ? R.drawable.tripgreen : R.drawable.tripred;
	}

	/** Trip icon of the moisture-map tab: green, red or yellow after IconUtils.getMrReadingImage. */
	public static int setMmTabImage(int trip) {
		int v = IconUtils.getMrReadingImage(trip);
		return v == 1 ? R.drawable.tripgreen : v == 0 ? R.drawable.tripred : R.drawable.tripyellow;
	}

	public static int getDateColorCode() {
		return TripSelectActivity.getDateColorCode();
	}

	public static boolean isJobCompleted() {
		return !StringUtil.isEmpty(GenericDAO.getPadDatesOnType("CC"));
	}

	/** Colour for the action item tab of the current loss: green when none is open. */
	public static int getActionItemCode(Activity act) {
		return getActionItemCount(act, getKeyValue("LOSSID")) > 0 ? IconUtils.getOrangeColor() : Color.GREEN;
	}

	// ---------------------------------------------------------------- numbers and text

	public static String round(double value, int places) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).toPlainString();
	}

	public static String roundStringToDouble(String value, int places) {
		try {
			return round(Double.parseDouble(value), places);
		} catch (Throwable e) {
			return StringUtil.toString(value);
		}
	}

	public static String round2First2Digits(String value) {
		return roundStringToDouble(value, 2);
	}

	public static String getDecimalFormat(Activity act, double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	public static String formatToTwoDigits(Object d) {
		try {
			double dsVal = Double.parseDouble(d.toString());
			return dsVal == 0.0 ? "0" : String.format(Locale.US, "%.2f", dsVal);
		} catch (Exception e) {
			return d.toString();
		}
	}

	public static String getTempertureForDisplay(double temp) {
		return round(temp, 1);
	}

	/** 12.0 -> "12", 12.5 -> "12.5". */
	public static String trimDecimalValue(double value) {
		return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
	}

	public static int roundUpFloorAndCeiling(float value) {
		return (int) Math.ceil(value);
	}

	/** Evaluates + - * / and brackets with the usual precedence. */
	public static double evalBodmas(String exp) {
		final String s = exp.replaceAll("\\s", "");
		return new Object() {
			int pos = -1, ch;

			void next() {
				ch = (++pos < s.length()) ? s.charAt(pos) : -1;
			}

			boolean eat(int c) {
				if (ch == c) {
					next();
					return true;
				}
				return false;
			}

			double parse() {
				next();
				double x = expr();
				if (pos < s.length()) {
					throw new IllegalArgumentException("Unexpected: " + (char) ch);
				}
				return x;
			}

			double expr() {
				double x = term();
				for (;;) {
					if (eat('+')) x += term();
					else if (eat('-')) x -= term();
					else return x;
				}
			}

			double term() {
				double x = factor();
				for (;;) {
					if (eat('*')) x *= factor();
					else if (eat('/')) x /= factor();
					else return x;
				}
			}

			double factor() {
				if (eat('+')) return factor();
				if (eat('-')) return -factor();
				double x;
				int start = pos;
				if (eat('(')) {
					x = expr();
					eat(')');
				} else {
					while ((ch >= '0' && ch <= '9') || ch == '.') next();
					x = Double.parseDouble(s.substring(start, pos));
				}
				return x;
			}
		}.parse();
	}

	/** A plain decimal number ("12", "2.5"); not "2F" or "2D", which Double.parseDouble takes. */
	public static boolean isNumeric(String s) {
		try {
			new BigDecimal(s);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/** True when a feet or inch field holds no usable number (empty, not numeric or 0). */
	public static boolean isDimensionInfeetisInValid(String value) {
		try {
			return StringUtil.isEmpty(value) || Double.parseDouble(value.trim()) <= 0;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	private static int toInt(String s) {
		try {
			return StringUtil.isEmpty(s) ? 0 : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int getTotalInches(String feet, String inches) {
		return toInt(feet) * 12 + toInt(inches);
	}

	/** Carries 12 or more inches over into feet, e.g. 10' 15" becomes 11' 3". */
	public static void setFeetInchCalculation(String feet, String inches, EditText etFt, EditText etIn) {
		int total = getTotalInches(feet, inches);
		if (toInt(inches) >= 12) {
			etFt.setText(String.valueOf(total / 12));
			etIn.setText(String.valueOf(total % 12));
		}
	}

	public static void setSqFtAreaCalculation(int totSqInch, EditText etSqFt, EditText etSqIn) {
		etSqFt.setText(String.valueOf(totSqInch / 144));
		etSqIn.setText(String.valueOf(totSqInch % 144));
	}

	public static void setLnrFtAreaCalculation(int totInch, EditText etFt, EditText etIn) {
		etFt.setText(String.valueOf(totInch / 12));
		etIn.setText(String.valueOf(totInch % 12));
	}

	public static void setCuFtAreaCalculation(int totCuInch, EditText etCuFt, EditText etCuIn) {
		etCuFt.setText(String.valueOf(totCuInch / 1728));
		etCuIn.setText(String.valueOf(totCuInch % 1728));
	}

	/** "12.5" -> "12' 6\"" (fraction of a foot as whole inches). */
	public static String convertfeetinchesfromDecimalValue(String value) {
		if (StringUtil.isEmpty(value)) {
			return "";
		}
		String feet = com.fenrotix.mitigation.util.floorplan.FloorPlanUtils.getFeet(value);
		String inches = com.fenrotix.mitigation.util.floorplan.FloorPlanUtils.getInches(value, 12);
		return (StringUtil.isEmpty(feet) ? "0" : feet) + "' " + (StringUtil.isEmpty(inches) ? "0" : inches) + "\"";
	}

	/** 12.5 -> "12.6": feet, a dot, then the remainder in whole inches. */
	public static String convertDecToFeetInchesDotSeperated(float value) {
		int feet = (int) value;
		int inches = Math.min(11, Math.round((value - feet) * 12));
		return feet + "." + inches;
	}

	public static CharSequence formatHeight(String height) {
		return isNumeric(height) ? convertfeetinchesfromDecimalValue(height) : height;
	}

	public static String getEncodingValue(String value) {
		try {
			return URLEncoder.encode(StringUtil.toString(value), "UTF-8");
		} catch (Throwable e) {
			return value;
		}
	}

	public static String getDecodingValue(String value) {
		try {
			return URLDecoder.decode(StringUtil.toString(value), "UTF-8");
		} catch (Throwable e) {
			return value;
		}
	}

	/** Notes are stored URL-encoded; shows them as typed. */
	public static String decodeNote(String note) {
		return getDecodingValue(note);
	}

	/** Decodes the entities a stored name may carry (&amp; &lt; &gt; &quot; &#39;). */
	public static String replaceCharacter(String s) {
		return StringUtil.toString(s).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	/** Like htmlspecialchars_decode with ENT_NOQUOTES: quotes stay encoded. */
	public static CharSequence htmlspecialchars_decode_ENT_NOQUOTES(String s) {
		return StringUtil.toString(s).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	public static String replaceDoubleQuoteWithSingle(String s) {
		return StringUtil.toString(s).replace("\"", "'");
	}

	public static String removeBlankSpace(String s) {
		return StringUtil.toString(s).replaceAll("\\s", "");
	}

	/** Replaces characters a file name cannot hold (the path separator stays). */
	public static String replaceInvalidChar(String path) {
		return StringUtil.toString(path).replaceAll("[\\\\:*?\"<>|#%']", "_");
	}

	public static String validateFileName(String path) {
		return replaceInvalidChar(path);
	}

	public static boolean containsSpecialCharacters(String s) {
		return s != null && s.matches(".*[^A-Za-z0-9 _.,\\-].*");
	}

	/** Puts a copy of the saved file in MICAREPORTS under its display name, the name invokeDocViewer(act, mime) opens, and returns that name. */
	public static String getDisplayPathName(String fileNameWithExt, String displayName) {
		String name = new File(fileNameWithExt).getName();
		if (!StringUtil.isEmpty(displayName)) {
			int dot = fileNameWithExt.lastIndexOf('.');
			String ext = dot >= 0 ? fileNameWithExt.substring(dot) : "";
			name = displayName.toLowerCase().endsWith(ext.toLowerCase()) ? displayName : displayName + ext;
		}
		File reports = new File(Environment.getExternalStorageDirectory(), "MICAREPORTS");
		reports.mkdirs();
		try {
			copyFile(fileNameWithExt, new File(reports, name).getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return name;
	}

	/** Picture name prefix: the parent's type and id, dots removed. */
	public static String getFormattedName(String type, String id) {
		return (StringUtil.toString(type) + "_" + StringUtil.toString(id)).replace(".", "");
	}

	// ---------------------------------------------------------------- action item and rule queries

	/** Columns shared by the action item lists: 0 item id, 1 status id, 2 latest status, 3 project,
	 * 4 created on, 5 name, 6 created by, 7 device flag, 8 assignee id, 9 assignee, 10 description,
	 * 11 due date. */
	private static final String AI_COLUMNS = "SELECT A.GUID_TX,S.GUID_TX,S.STATUS_CD,A.PROJECT_ID,A.CREATION_DT,"
			+ "A.ACT_NM,A.CREATED_BY,A.IS_DEVICE,A.ASSIGN_ID,A.ASSIGN_NM,A.ACT_DESC,A.DUE_DT FROM ACTION_ITEM A "
			+ "LEFT JOIN ACTION_ITEM_STATUS S ON S.GUID_TX=(SELECT GUID_TX FROM ACTION_ITEM_STATUS "
			+ "WHERE PARENT_ID=A.GUID_TX ORDER BY CREATION_DT DESC LIMIT 1) WHERE A.ACTIVE='1' ";

	private static final String AI_OPEN = " AND IFNULL(S.STATUS_CD,'C') NOT IN ('D','I')";

	/** Binds the loss id. */
	public static String getActionItemQrySql(Activity act) {
		return AI_COLUMNS + "AND A.PROJECT_ID=? ORDER BY A.CREATION_DT";
	}

	/** Binds the supervisor id, then the loss id (empty for items of no loss); "-99" is assigned to everyone. */
	public static String getActionStatusRetrieveQrySql(Activity act) {
		return AI_COLUMNS + "AND (A.ASSIGN_ID=? OR IFNULL(A.ASSIGN_ID,'') IN ('','-99')) AND A.PROJECT_ID=? ORDER BY A.CREATION_DT";
	}

	/** Binds "GLOBAL", then the primary account code. */
	public static String getActionStatusRetrieveQrySql1(Activity act) {
		return AI_COLUMNS + "AND UPPER(A.PROJECT_TYPE)=? AND A.PRI_ACCT_CD=? ORDER BY A.CREATION_DT";
	}

	/** Binds the loss id; column 4 is the creator, whose own items need no "viewed" status. */
	public static String getActionStatusInsertQrySql(Activity act) {
		return "SELECT A.GUID_TX,S.GUID_TX,S.STATUS_CD,A.PROJECT_ID,A.CREATION_USER_ID FROM ACTION_ITEM A "
				+ "LEFT JOIN ACTION_ITEM_STATUS S ON S.GUID_TX=(SELECT GUID_TX FROM ACTION_ITEM_STATUS "
				+ "WHERE PARENT_ID=A.GUID_TX ORDER BY CREATION_DT DESC LIMIT 1) WHERE A.ACTIVE='1' AND A.PROJECT_ID=?"
				+ " AND IFNULL(S.STATUS_CD,'C')='C'";
	}

	/** Binds the loss id; counts the open items. */
	public static String getActionItemCountQrySql(Activity act) {
		return "SELECT COUNT(*) FROM (" + AI_COLUMNS + "AND A.PROJECT_ID=?" + AI_OPEN + ")";
	}

	/** Binds the primary account code, then "GLOBAL"; counts the open items. */
	public static String getActionItemCountQrySql1(Activity act) {
		return "SELECT COUNT(*) FROM (" + AI_COLUMNS + "AND A.PRI_ACCT_CD=? AND UPPER(A.PROJECT_TYPE)=?" + AI_OPEN + ")";
	}

	public static int getActionItemCount(Activity act, String lossId) {
		String n = queryString(getActionItemCountQrySql(act), StringUtil.toString(lossId));
		return n == null ? 0 : Integer.parseInt(n);
	}

	/** Status code as a word: C created, V viewed, A acknowledged, D done, I ignored. */
	public static String getActionItemCode(String status) {
		String s = StringUtil.toString(status).toUpperCase();
		switch (s) {
		case "V":
			return "Viewed";
		case "A":
			return "Acknowledged";
		case "D":
			return "Done";
		case "I":
			return "Ignored";
		default:
			return "Created";
		}
	}

	/** Binds the insurer, then the franchise: mold rules as code, message, type, type code, order. */
	public static String getMoldQrySql(Activity act) {
		return "SELECT TEXT_CODE,TEXT_MESSAGE,TYPE,TYPECODE,0 FROM CLAIM_STATUS_RULE_SETTING WHERE INSURANCE_NM=? "
				+ "AND FRANID=? AND UPPER(TEXT_CODE) LIKE 'MOLD%' AND ACTIVE=1";
	}

	private static String subscriptionQry(String parentType) {
		return "SELECT id,parent_id,parent_type,required_after_dryout_confirm,required FROM MODULESUBSCRIPTION "
				+ "WHERE UPPER(parent_type)='" + parentType + "' AND (active='1' OR UPPER(active)='TRUE')";
	}

	public static String getModuleSubscriptionWorkAuthQry(Activity act) {
		return subscriptionQry("WORKAUTH");
	}

	public static String getSmartFormQuery(Activity act) {
		return subscriptionQry("SMARTFORM");
	}

	/** Binds the loss id: required forms of formType ("WA", "SF") as id, type, DO-confirm flag, alert type. */
	/** The loss's active required forms of one type ("WA", "SF"), or of every type for "ALL". */
	public static String getRequiredFormSQL(String formType) {
		String type = StringUtil.toString(formType).toUpperCase();
		return "SELECT FormId,FormType,DOCRequired,ALERTTYPE FROM REQUIRED_FORMS WHERE ProjectId=? AND "
				+ ("ALL".equals(type) ? "" : "UPPER(FormType)='" + type.replace("'", "''") + "' AND ")
				+ "(Active='1' OR UPPER(Active)='TRUE')";
	}

	// ---------------------------------------------------------------- dates

	private static final String[] DATE_FORMATS = { "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy hh:mm a", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm",
			"yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm", "MM/dd/yyyy", "yyyy-MM-dd", "yyyy/MM/dd", "M-d-yyyy h:mm:ss a" };

	public static Date parseDate(String s) {
		if (StringUtil.isEmpty(s)) {
			return null;
		}
		for (String f : DATE_FORMATS) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.US);
				sdf.setLenient(false);
				return sdf.parse(s.trim());
			} catch (Exception e) {
			}
		}
		return null;
	}

	/** "2001-02-03" -> "02/03/2001". */
	public static String getDateFormat(String ymd) {
		Date d = parseDate(ymd);
		return d == null ? StringUtil.toString(ymd) : new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(d);
	}

	public static CharSequence parseStringValurToDate(String dt) {
		Date d = parseDate(dt);
		return d == null ? StringUtil.toString(dt) : new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(d);
	}

	/** A UTC "yyyy-MM-dd HH:mm:ss" (or other stored form) shown in local time, same pattern. */
	public static String getUtcInLocal(String utc) {
		for (String f : DATE_FORMATS) {
			try {
				SimpleDateFormat in = new SimpleDateFormat(f, Locale.US);
				in.setLenient(false);
				in.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date d = in.parse(utc.trim());
				SimpleDateFormat out = new SimpleDateFormat(f, Locale.US);
				out.setTimeZone(TimeZone.getDefault());
				return out.format(d);
			} catch (Exception e) {
			}
		}
		return utc;
	}

	public static String getDayName(int dayOfWeek) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		return new SimpleDateFormat("EEEE", Locale.US).format(c.getTime());
	}

	public static String getDayName(String date) {
		Date d = parseDate(date);
		return d == null ? "" : new SimpleDateFormat("EEEE", Locale.US).format(d);
	}

	/** Footer of the user-profile download: the current date. */
	public static String getCurrentDateForUpProf() {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date());
	}

	/** Dates must fall in the trip SLA window: no later than now, no earlier than the allowed
	 * back-dating (hours, from SLA_RULES) before now; no rule means any past time is allowed. */
	public static boolean isTimeInRange(String ts, String ruleType, String code) {
		Date d = parseDate(ts);
		if (d == null) {
			return false;
		}
		long now = System.currentTimeMillis();
		if (d.getTime() > now) {
			return false;
		}
		int hours = GenericDAO.getAllowedTripRange(ruleType, code);
		return hours <= 0 || now - d.getTime() <= hours * 3600000L;
	}

	/** The trip window of the user's TRIPRANGE setting (seconds) back from now. */
	public static boolean isTimeInRange(String ts) {
		Date d = parseDate(ts);
		if (d == null) {
			return false;
		}
		long diff = System.currentTimeMillis() - d.getTime();
		return diff >= 0 && diff <= GenericDAO.getTripRangeConfigValue() * 1000L;
	}

	/** Equipment times within the EQUIPSLA window (hours) of now; no rule allows any time. */
	public static boolean isEqpTimeInRange(String ts) {
		Date d = parseDate(ts);
		if (d == null) {
			return false;
		}
		int hours = GenericDAO.getAllowedEQPSLARange();
		return hours <= 0 || Math.abs(System.currentTimeMillis() - d.getTime()) <= hours * 3600000L;
	}

	public static boolean isDateBeforeLossDate(String date) {
		Date d = parseDate(date);
		Date lossDt = parseDate(GenericDAO.getPadDatesOnType("LD"));
		return d != null && lossDt != null && d.before(lossDt);
	}

	// ---------------------------------------------------------------- files and logs

	public static void copyFile(String source, String destination) throws IOException {
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
	}

	private static void appendToFile(String name, String msg) {
		try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), name), true)) {
			w.write(new Date() + " " + msg + "\n");
		} catch (Throwable e) {
		}
	}

	public static void writeToLogFile(String msg) {
		appendToFile("exceptionlog.txt", msg);
	}

	public static void writeImaeDownloadLog(String msg) {
		appendToFile("imagedownloadlog.txt", msg);
	}

	/** The app's picture folder on external storage. */
	public static void makeAppFolder() {
		new File(Environment.getExternalStorageDirectory(), "MICACAM").mkdirs();
	}

	public static boolean isVideoFile(String path) {
		String p = StringUtil.toString(path).toLowerCase();
		return p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".mov") || p.endsWith(".avi") || p.endsWith(".mkv");
	}

	public static boolean isImageFile(String path) {
		String p = StringUtil.toString(path).toLowerCase();
		return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif") || p.endsWith(".bmp");
	}

	public static boolean isKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static String getDeviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getDeviceOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getAppName() {
		Context ctx = MyApplication.getContext();
		return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
	}

	/** The stored install id (APP_INSTALL_ID). */
	public static String getAppId() {
		return GenericDAO.getAppInstallId();
	}

	// ---------------------------------------------------------------- documents and media

	/** Opens path with the viewer the system has for mimeType. */
	public static void invokeDocViewer(Activity act, String path, String mimeType) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(path)), mimeType);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			act.startActivity(i);
		} catch (Throwable t) {
			showToast(act, "No application found to open this document");
		}
	}

	/** Opens the report file named by CachedInfo.REPORT_FILE_NAME in the documents folder. */
	public static void invokeDocViewer(Activity act, String mimeType) {
		invokeDocViewer(act, new File(Environment.getExternalStorageDirectory(), "MICAREPORTS/"
				+ CachedInfo.REPORT_FILE_NAME).getAbsolutePath(), mimeType);
	}

	/** Plays a help video; path is its link (HelpLinks.URL_LINK), not a file. */
	public static void startVideViewer(Activity act, String path) {
		try {
			act.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(path), "video/*"));
		} catch (Throwable t) {
			showToast(act, "No application found to open this document");
		}
	}

	public static Bitmap getVideoImage(String path) {
		return ThumbnailUtils.createVideoThumbnail(new File(path).getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
	}

	public static int getExifOrientation(String path) {
		try {
			return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (Throwable e) {
			return ExifInterface.ORIENTATION_NORMAL;
		}
	}

	public static int getBitmapOrientation(String path) {
		switch (getExifOrientation(path)) {
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		default:
			return 0;
		}
	}

	/** Decodes f scaled down by powers of two until it fits width x height. */
	public static Bitmap decodeFile(File f, int width, int height) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getAbsolutePath(), o);
			int scale = 1;
			while (o.outWidth / scale / 2 >= width && o.outHeight / scale / 2 >= height) {
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
		} catch (Throwable e) {
			return null;
		}
	}

	/** Turns the camera preview to the display rotation; returns the degrees applied. */
	public static int setCameraOrientation(Activity act, int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (act.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		if (camera != null) {
			camera.setDisplayOrientation(result);
		}
		return result;
	}

	private static String toDms(double v) {
		v = Math.abs(v);
		int deg = (int) v;
		double minF = (v - deg) * 60;
		int min = (int) minF;
		int sec = (int) Math.round((minF - min) * 60 * 1000);
		return deg + "/1," + min + "/1," + sec + "/1000";
	}

	/** Writes GPS tags into the JPEG at path. */
	public static void setGeoTagInfo(String path, float lon, float lat) {
		try {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDms(lat));
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDms(lon));
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon < 0 ? "W" : "E");
			exif.saveAttributes();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** {latitude, longitude} from the JPEG's GPS tags, {0,0} without them. */
	public static float[] getLatLon(String path) {
		float[] ll = new float[2];
		try {
			new ExifInterface(path).getLatLong(ll);
		} catch (Throwable e) {
		}
		return ll;
	}

	/** {latitude, longitude} of the last known location, {0,0} without one. */
	public static double[] getCurrentLocation(Activity act) {
		double[] res = { 0, 0 };
		try {
			GPSTracker gps = new GPSTracker(act);
			if (gps.canGetLocation()) {
				res[0] = gps.getLatitude();
				res[1] = gps.getLongitude();
			}
		} catch (Throwable t) {
		}
		return res;
	}

	public static double[] getLbsCoordinates(Activity act) {
		return getCurrentLocation(act);
	}

	/** Tags the picture at path with the current location and returns {latitude, longitude}. */
	public static double[] geoTagImage(Activity act, String path) {
		double[] ll = getCurrentLocation(act);
		if (ll[0] != 0 || ll[1] != 0) {
			setGeoTagInfo(path, (float) ll[1], (float) ll[0]);
		}
		return ll;
	}

	/** Writes "key=value;..." of info (or the text itself) into the image description tag. */
	public static void setImageDescriptionExifInfo(String path, HashMap<String, String> info, String parentId, String picId) {
		StringBuilder sb = new StringBuilder();
		if (info != null) {
			for (String k : info.keySet()) {
				sb.append(k).append('=').append(StringUtil.toString(info.get(k))).append(';');
			}
		}
		setImageDescriptionExifInfo(path, sb.toString(), parentId, picId);
	}

	public static void setImageDescriptionExifInfo(String path, String info, String parentId, String picId) {
		try {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, StringUtil.toString(info));
			exif.setAttribute(ExifInterface.TAG_USER_COMMENT, StringUtil.toString(parentId) + "|" + StringUtil.toString(picId));
			exif.saveAttributes();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static String getImageDescriptionExifInfo(String path) {
		try {
			return StringUtil.toString(new ExifInterface(path).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
		} catch (Throwable e) {
			return "";
		}
	}

	/** Path of a picture row in LOSSPIC. */
	private static String getPicturePath(String picGuid) {
		return queryString("SELECT PIC_PATH FROM LOSSPIC WHERE GUID_TX=?", picGuid);
	}

	public static byte[] getCompressedImage(String picGuid) {
		String path = getPicturePath(picGuid);
		return path == null ? null
				: getCompressedImage(path, queryString("SELECT PARENT_ID_TX FROM LOSSPIC WHERE GUID_TX=?", picGuid), picGuid);
	}

	/**
	 * Upload form of a picture: videos as they are; images scaled to fit 800x600 (or 600x800),
	 * JPEG with the original orientation, location and description tags.
	 */
	public static byte[] getCompressedImage(String path, String parentId, String guid) {
		try {
			if (isVideoFile(path)) {
				return readFile(new File(path));
			}
			int orientation = getExifOrientation(path);
			Bitmap b = BitmapFactory.decodeFile(path);
			Bitmap sb = b.getWidth() < b.getHeight()
					? ScalingUtilities.createScaledBitmap(b, 600, 800, ScalingUtilities.ScalingLogic.FIT)
					: ScalingUtilities.createScaledBitmap(b, 800, 600, ScalingUtilities.ScalingLogic.FIT);
			File out = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			try (FileOutputStream fOut = new FileOutputStream(out)) {
				sb.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			}
			sb.recycle();
			float[] ll = getLatLon(path);
			if (ll[0] != 0 || ll[1] != 0) {
				setGeoTagInfo(out.getAbsolutePath(), ll[1], ll[0]);
			}
			setImageDescriptionExifInfo(out.getAbsolutePath(), getImageDescriptionExifInfo(path), parentId, guid);
			ExifInterface exif = new ExifInterface(out.getAbsolutePath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
			return readFile(out);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/** JPEG thumbnail of a picture (a video's first frame) fitting maxWidth x maxHeight; null on failure. */
	public static byte[] getThumbnailImage(String picGuid, int maxWidth, int maxHeight) {
		try {
			String path = getPicturePath(picGuid);
			Bitmap b = isVideoFile(path) ? getVideoImage(path)
					: ScalingUtilities.decodeFile(path, maxWidth, maxHeight, ScalingUtilities.ScalingLogic.FIT);
			Bitmap sb = ScalingUtilities.createScaledBitmap(b, maxWidth, maxHeight, ScalingUtilities.ScalingLogic.FIT);
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			sb.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return out.toByteArray();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] readFile(File f) throws IOException {
		byte[] data = new byte[(int) f.length()];
		try (FileInputStream in = new FileInputStream(f)) {
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
		}
		return data;
	}

	// ---------------------------------------------------------------- comments and logs

	/** A COMMENT row of the selected loss under parentId, typed parentType (e.g. "TRIPSLA"). */
	public static void createComments(String comment, String parentId, String parentType) {
		ContentValues cv = new ContentValues();
		cv.put("COMMENTID", StringUtil.getGuid());
		cv.put("PARENTID", StringUtil.toString(parentId));
		cv.put("PARENTTYPE", parentType);
		cv.put("PROJECTID", StringUtil.toString(getKeyValue("LOSSID")));
		cv.put("COMMENTTEXT", StringUtil.toString(comment));
		cv.put("TIMESTAMP", StringUtil.getUTCTime2());
		cv.put("USERNAME", StringUtil.toString(SupervisorInfo.supervisor_name));
		cv.put("USERID", StringUtil.toString(SupervisorInfo.supervisor_id));
		cv.put("ACTIVE", "1");
		cv.put("DIRTY", "1");
		try {
			DBInitializer.getDbHelper().insertRow("COMMENT", cv);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void updateComments(String comment, String commentId) {
		exec("UPDATE COMMENT SET COMMENTTEXT=?,DIRTY=1 WHERE COMMENTID=?", comment, commentId);
	}

	/** The trip SLA comment already given for the reading time ts, or null. */
	public static String getTripComments(String ts) {
		return GenericDAO.getTripComment(ts);
	}

	/** Comment type of a log code: A HVAC, I inside (wet), U unaffected, O outside. */
	public static String getLogType(String logCd) {
		String c = StringUtil.toString(logCd).toUpperCase();
		switch (c) {
		case "A":
			return "HVACLOG";
		case "I":
			return "INSIDELOG";
		case "U":
			return "UNAFFECTEDLOG";
		case "O":
			return "OUTSIDELOG";
		default:
			return "DEHULOG";
		}
	}

	/** A DRY_OUTSIDE_LOG row (logCd "O" outside, "U" unaffected) for the loss. */
	public static void saveOsLog(String lossId, String name, String logCd) {
		ContentValues cv = new ContentValues();
		cv.put("CREATION_DT", StringUtil.getCreationOrUpdateDt());
		cv.put("OUT_LOG_ID_NB", Calendar.getInstance().getTimeInMillis());
		cv.put("LOG_CD", logCd);
		cv.put("GUID_TX", StringUtil.getGuid());
		cv.put("PARENT_ID_TX", lossId);
		cv.put("ACTIVE", "1");
		try {
			DBInitializer.getDbHelper().insertRow("DRY_OUTSIDE_LOG", cv);
		} catch (Throwable t) {
		}
	}

	// ---------------------------------------------------------------- equipment

	public static boolean isDehuStopped(String logGuid) {
		com.fenrotix.mitigation.beans.FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(logGuid, "StoppedAt");
		return fop != null && !StringUtil.isEmpty(fop._propertyValue);
	}

	public static boolean isDehuStarted(String logGuid) {
		com.fenrotix.mitigation.beans.FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(logGuid, "StartedAt");
		return fop != null && !StringUtil.isEmpty(fop._propertyValue);
	}

	public static String getBarCode(String equipmentId) {
		return GenericDAO.getFloorObjectPropertyValue(equipmentId, "Barcode");
	}

	/** Stops, as of now, the equipment on the loss that carries barcode (it went back to stock). */
	public static void deactivateDehu(String barcode) {
		String now = StringUtil.getUTCTime2().replaceAll("-", "/");
		Cursor c = null;
		try {
			c = db().rawQuery("SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE PropertyName='Barcode' AND PropertyValue=?",
					new String[] { barcode });
			while (c.moveToNext()) {
				String foId = c.getString(0);
				if (GenericDAO.isPropertyNameExists("StoppedAt", foId)) {
					exec("UPDATE FLOOROBJECTPROPERTIES SET PropertyValue=?,DIRTY=1 WHERE PARENTID=? AND PropertyName='StoppedAt'", now, foId);
				} else {
					exec("INSERT INTO FLOOROBJECTPROPERTIES(UNIQUEID,PARENTID,PROPERTYNAME,PROPERTYVALUE,ACTIVE,DIRTY) VALUES(?,?,?,?,'1',1)",
							StringUtil.getGuid(), foId, "StoppedAt", now);
				}
				exec("UPDATE DRY_LOG SET ISREMOVE='1' WHERE GUID_TX=?", foId);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			GenericDAO.closeCursor(c);
		}
	}

	/** Puts the scanned asset with formattedMac in the given status (e.g. "ONSITE"). */
	public static void changeAssetStatus(Fragment f, String formattedMac, String assetStatus) {
		com.fenrotix.mitigation.beans.ScannedEquipmentContainer sec = com.fenrotix.mitigation.beans.ScannedEquipmentContainer.getInstance();
		sec.setCurrentActivity(f);
		sec.placeInEquipment(formattedMac, null, assetStatus);
	}

	/** Checks the asset with barcode in to the selected loss. */
	public static void checkInAssetsToLoss(Fragment f, String barcode) {
		changeAssetStatus(f, barcode, "ONSITE");
	}

	/** Class factor of the chamber's highest class (DEHU_CALC_FACTOR_DETAILS, CLASS), 1 without one. */
	public static float getClassFactor(String dcGuid) {
		float classFac = 1.0f;
		String maxclass = StringUtil.toString(GenericDAO.getMaxClassIdFromDryAreaUnderDc(dcGuid, "1"));
		if (!StringUtil.isEmpty(maxclass)) {
			String v = queryString("SELECT FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR='CLASS' AND FACTOR_ITEM_ID=? AND ACTIVE=1",
					String.valueOf(Integer.parseInt(maxclass)));
			if (v != null) {
				classFac = Float.parseFloat(v);
			}
		}
		return classFac;
	}

	/** Size class of a dehumidifier by its AHAM pints. */
	public static String getDehuTypeLabel(int ahamValue) {
		if (ahamValue >= 161) {
			return "XX-Large";
		} else if (ahamValue >= 121) {
			return "X-Large";
		} else if (ahamValue >= 61) {
			return "Large";
		}
		return "Medium";
	}

	private static LgrHumidity findLgr(ArrayList<LgrHumidity> list, String id) {
		if (list != null) {
			for (LgrHumidity l : list) {
				if (id != null && (id.equalsIgnoreCase(l.get_lgr_hum_id_nb()) || id.equalsIgnoreCase(l._lgr_guIdTx))) {
					return l;
				}
			}
		}
		return null;
	}

	public static String getLgrName(ArrayList<LgrHumidity> list, String id) {
		LgrHumidity l = findLgr(list, id);
		return l == null ? "" : StringUtil.toString(l.get_lgr_nm());
	}

	public static String getAhamValue(ArrayList<LgrHumidity> list, String id) {
		LgrHumidity l = findLgr(list, id);
		return l == null ? "0" : StringUtil.toString(l.get_ahm_nb());
	}

	// ---------------------------------------------------------------- chambers and areas

	/** Moves the area's equipment logs to the chamber and recomputes their grain depression. */
	public static void updateParent(DBHelper dbh, String chamberGuid, DryArea area) {
		ArrayList<String> parentIds = GenericDAO.getFoUniqueIdForArea(area.get_guid_tx());
		for (String s : parentIds) {
			dbh.tryExecuteWithArgs("UPDATE DRY_LOG SET parent_id_tx=? WHERE GUID_TX=? and UPPER(LOG_CD) in('D','S')", chamberGuid, s);
		}
		for (String id : parentIds) {
			com.fenrotix.mitigation.beans.DryLog log = GenericDAO.getDryChamberLog(id);
			if (log == null) {
				continue;
			}
			String cd = StringUtil.toString(log.get_log_cd()).toUpperCase();
			if ("D".equals(cd) || "S".equals(cd) || "C".equals(cd) || "A".equals(cd)) {
				for (com.fenrotix.mitigation.beans.DryLogDetail dd : GenericDAO.getLogDetails(log.get_guid_tx(), "1")) {
					double insideGpp = GenericDAO.getLatestInsideGPPValue(dd.get_trip(), chamberGuid);
					ContentValues cv = new ContentValues();
					cv.put("LOG_DET_GD", (float) (insideGpp - dd.get_log_det_gpp()));
					cv.put("DIRTY", 1);
					dbh.updateRow2("DRY_LOG_DETAIL", cv, "GUID_TX=?", dd.get_guid_tx());
				}
			}
		}
	}

	/** Takes the area out of every chamber but chamberGuid. */
	public static void deleteAreaFromOtherChamber(String areaId, String chamberGuid) {
		exec("DELETE FROM DRY_CHAMBER_AREA WHERE AREA_ID_TX=? AND PARENT_ID_TX<>?", areaId, chamberGuid);
	}

	public static void createNewDryChamberArea(String dcGuid, DryArea dryArea) {
		DryChamber dryChamber = GenericDAO.getDryChamber(dcGuid, "1");
		String newGuid = StringUtil.getGuid();
		String currentTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
		CustomSQLHelper.insertRowToDryChamberArea(dryArea.get_area_id_nb(), newGuid, dryArea.get_guid_tx(), dcGuid,
				dryChamber.get_chamber_id_nb(), currentTime, "1", "1", SupervisorInfo.supervisor_id, StringUtil.getUTCTime2());
		if (GenericDAO.lossCreatedOnDevice()) {
			GenericDAO.updateLossChangedStatus("1");
		}
	}

	/**
	 * Deletes a drying chamber (DCViewModel's delete): the chamber, its area links, its logs with their readings and
	 * dehumidifiers, and the dehumidifier, desiccant and scrubber floor objects of its areas are marked ACTIVE='0'.
	 */
	public static void deleteRecord(String guid) {
		exec("UPDATE FLOOROBJECT SET ACTIVE='0',DIRTY=1 WHERE TYPE='Equipment' AND PARENTID IN (SELECT AREA_ID_TX FROM DRY_CHAMBER_AREA"
				+ " WHERE PARENT_ID_TX=? AND ACTIVE='1') AND UNIQUEID IN (SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE"
				+ " UPPER(PROPERTYNAME)='EQUIPMENTTYPE' AND UPPER(PROPERTYVALUE) IN ('DEHUMIDIFIER','DESICCANT','AIRSCRUBBER'))", guid);
		exec("UPDATE DRY_CHAMBER SET ACTIVE='0',DIRTY=1 WHERE GUID_TX=?", guid);
		exec("UPDATE DEHUS SET ACTIVE='0' WHERE PARENT_ID_TX IN (SELECT GUID_TX FROM DRY_LOG WHERE PARENT_ID_TX=?)", guid);
		exec("UPDATE DRY_CHAMBER_AREA SET ACTIVE='0',DIRTY=1 WHERE PARENT_ID_TX=?", guid);
		exec("UPDATE DRY_LOG_DETAIL SET ACTIVE='0',DIRTY=1 WHERE PARENT_ID_TX IN (SELECT GUID_TX FROM DRY_LOG WHERE PARENT_ID_TX=?)", guid);
		exec("UPDATE DRY_LOG SET ACTIVE='0' WHERE PARENT_ID_TX=?", guid);
		GenericDAO.updateLossChangedStatus("1");
	}

	// ---------------------------------------------------------------- floor plan geometry

	public static float getMinX(ArrayList<FloorObjectWalls> walls) {
		float v = Float.MAX_VALUE;
		for (FloorObjectWalls w : walls) v = (float) Math.min(v, Math.min(w.get_x1(), w.get_x2()));
		return v;
	}

	public static float getMaxX(ArrayList<FloorObjectWalls> walls) {
		float v = -Float.MAX_VALUE;
		for (FloorObjectWalls w : walls) v = (float) Math.max(v, Math.max(w.get_x1(), w.get_x2()));
		return v;
	}

	public static float getMinY(ArrayList<FloorObjectWalls> walls) {
		float v = Float.MAX_VALUE;
		for (FloorObjectWalls w : walls) v = (float) Math.min(v, Math.min(w.get_y1(), w.get_y2()));
		return v;
	}

	public static float getMaxY(ArrayList<FloorObjectWalls> walls) {
		float v = -Float.MAX_VALUE;
		for (FloorObjectWalls w : walls) v = (float) Math.max(v, Math.max(w.get_y1(), w.get_y2()));
		return v;
	}

	public static void FillPolygon(Canvas canvas, ArrayList<PointF> points, int color) {
		if (points == null || points.size() < 3) {
			return;
		}
		Path path = new Path();
		path.moveTo(points.get(0).x, points.get(0).y);
		for (int i = 1; i < points.size(); i++) {
			path.lineTo(points.get(i).x, points.get(i).y);
		}
		path.close();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}

	/** Ray casting: true when p lies inside the polygon. */
	public static boolean IsPointInsideTheArea(ArrayList<PointF> poly, PointF p) {
		boolean inside = false;
		for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
			PointF a = poly.get(i), b = poly.get(j);
			if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}

	// ---------------------------------------------------------------- trips and readings

	/** Active trips of the selected loss, one per trip number, in trip order. */
	public static ArrayList<WorkFlowTaskInfo> getWorkFlowTaskInfo() {
		ArrayList<WorkFlowTaskInfo> list = new ArrayList<>();
		ArrayList<String> seen = new ArrayList<>();
		Cursor c = null;
		try {
			c = db().rawQuery("SELECT TRIP,TIMESTAMP,TRIP_TYPE,TRIPDAY,MINDATE,MAXDATE FROM TRIPINFO WHERE LOSS_GUID=? AND ACTIVE='1' ORDER BY TRIP",
					new String[] { StringUtil.toString(getKeyValue("LOSSID")) });
			while (c.moveToNext()) {
				String trip = String.valueOf(c.getInt(0));
				if (seen.contains(trip)) {
					continue;
				}
				seen.add(trip);
				WorkFlowTaskInfo t = new WorkFlowTaskInfo();
				t.setTrip(c.getInt(0));
				t.setTripDay(c.getString(1));
				t.setNew(false);
				t.setTripType(c.getString(2));
				t.setFinalTrip("F".equalsIgnoreCase(c.getString(2)));
				t.setTripDate(c.getInt(3));
				t.setMinDate(c.getString(4));
				t.setMaxDate(c.getString(5));
				list.add(t);
			}
		} catch (Throwable t) {
		} finally {
			GenericDAO.closeCursor(c);
		}
		return list;
	}

	/** The reading trip chosen on the readings screens. */
	public static int getSelectedTrip() {
		return CachedInfo.globalReadingTrip;
	}

	/** True when a chamber of the selected loss has a psychrometric reading for trip. */
	public static boolean isPsychrometricReadingGiven(int trip) {
		return queryString("SELECT 1 FROM DRY_LOG_DETAIL D INNER JOIN DRY_LOG L ON L.GUID_TX=D.PARENT_ID_TX "
				+ "INNER JOIN DRY_CHAMBER C ON C.GUID_TX=L.PARENT_ID_TX WHERE C.PARENT_ID_TX=? AND D.TRIP=? "
				+ "AND (D.ACTIVE='1' OR D.ACTIVE IS NULL) LIMIT 1", StringUtil.toString(getKeyValue("LOSSID")),
				String.valueOf(trip)) != null;
	}

	/** Readings given for the latest trip. */
	public static boolean isPsychrometricReadingGiven() {
		return isPsychrometricReadingGiven(IconUtils.getLatestTripValue());
	}

	public static String getReadingEmc(String contentId) {
		return GenericDAO.getEmcByContent(contentId);
	}

	public static String getReadingEmc(String contentId, String meterId, String key) {
		return GenericDAO.getEmcByContentAndMeter(contentId, meterId, "EMC");
	}

	public static String getReadingDs(String contentId) {
		return GenericDAO.getEmcByContent(contentId);
	}

	public static String getReadingDs(String contentId, String meterId, String key) {
		return GenericDAO.getEmcByContentAndMeter(contentId, meterId, "STANDARD_EMC");
	}

	/** True when the loss's configured workflow holds step; without one every step is there. */
	public static boolean workFlowHasStep(String step) {
		ArrayList<com.fenrotix.mitigation.beans.WorkGroupItems> items = GenericDAO.getWorkFlowBasedOnInsAndFranchise();
		if (items == null || items.isEmpty()) {
			return true;
		}
		for (com.fenrotix.mitigation.beans.WorkGroupItems i : items) {
			if (StringUtil.toString(step).equalsIgnoreCase(i.get_stepNm())) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- forms

	public static void rollBackDynamicFieldRecord(String recId) {
		exec("DELETE FROM DYNAMIC_FIELDRECORD WHERE RECORDID=?", recId);
	}

	public static void rollBackDynamicRecords(String recId) {
		exec("DELETE FROM DYNAMIC_RECORD WHERE ID=?", recId);
	}

	/** Stores a form checkbox state for the selected loss. */
	public static void createCheckBoxRecord(String checkBoxId, String checked, String formId, String templateId) {
		String lossId = getKeyValue("LOSSID");
		DBInitializer.getDbHelper().insertWithArgs("INSERT OR REPLACE INTO WATemplateCheckBoxDetail (GUID_TX,CHECKED,PARENT_ID,"
				+ "TEMPLATE_ID,CHECKBOX_ID,CREATION_USER_ID,CREATION_DT,DIRTY,LOSS_GUID) VALUES (?,?,?,?,?,?,?,?,?)",
				StringUtil.getGuid(), checked, StringUtil.toString(formId), templateId, checkBoxId,
				SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(), "1", lossId);
		updateLossTimeStamp(lossId);
	}

	public static void updateCheckBox(String woGuid, String templateTxId, String active) {
		exec("UPDATE WATemplateCheckBoxDetail SET ACTIVE=?,DIRTY=1 WHERE PARENT_ID=? AND TEMPLATE_ID=?", active, woGuid, templateTxId);
	}

	public static void updateTemplate(String woGuid, String templateTxId, String active) {
		exec("UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE SET ACTIVE=?,DIRTY=1 WHERE PROJECT_ID_TX=? AND GUID_TX=?", active, woGuid, templateTxId);
	}

	// ---------------------------------------------------------------- downloads

	public static void setPatchDownloadDate(String result) {
		exec("DELETE FROM PATCHDOWNLOADDATE");
		CustomSQLHelper.insertRowToPatchDownloaDate(StringUtil.getUTCTime2());
	}

	public static void setDownloadDate(String result) {
		CustomSQLHelper.insertRowToWoSheetDownloaDate(StringUtil.getUTCTime2());
	}

	/** Records when the data set type was last downloaded. */
	public static void setDownloadDate(String type, String date) {
		exec("INSERT OR REPLACE INTO DOWNLOADDATETRACK(TYPE,DOWNLOAD_DATE) VALUES(?,?)", type, date);
	}

	public static void updateRuleMessage(String ruleId, String message) {
		exec("UPDATE STATUS_RULE_SETTING SET TEXT_MESSAGE=? WHERE RULE_ID=?", message, ruleId);
	}

	public static void updateLossAssignmentField(String lossId, String typeCd) {
		exec("UPDATE LOSS SET ASSIGNMENTTYPE=?,DIRTY=1 WHERE GUID_TX=?", typeCd, lossId);
	}

	public static List<Countries> getCountriesList() {
		List<Countries> list = new ArrayList<>();
		Cursor c = null;
		try {
			c = db().rawQuery("SELECT CODE,COUNTRYNAME FROM Countries", null);
			while (c.moveToNext()) {
				Countries ct = new Countries();
				ct.setCountryCode(c.getString(0));
				ct.setCountryName(c.getString(1));
				list.add(ct);
			}
		} catch (Throwable t) {
		} finally {
			GenericDAO.closeCursor(c);
		}
		return list;
	}

	/** "Name(ABBR)" of the country's states, "Select" first. */
	public static ArrayList<String> getStateList(String countryCode) {
		ArrayList<String> list = new ArrayList<>();
		list.add("Select");
		Cursor c = null;
		try {
			c = db().rawQuery("SELECT DISTINCT STATE_NAME_CD,STATE_ABBR_CD FROM States WHERE COUNTRY_CODE=? ORDER BY STATE_NAME_CD",
					new String[] { StringUtil.toString(countryCode) });
			while (c.moveToNext()) {
				list.add(c.getString(0) + "(" + c.getString(1) + ")");
			}
		} catch (Throwable t) {
		} finally {
			GenericDAO.closeCursor(c);
		}
		return list;
	}

	/** The report page of the selected loss. */
	/** The report page of the current loss (LOSSID). */
	public static String getReportURL() {
		return Constants.REPORT_SERIVCE_URL + getEncodingValue(StringUtil.toString(getKeyValue("LOSSID")));
	}

	// ---------------------------------------------------------------- templates

	private static ArrayList<String> getSpanList(String html, String selector, String attr) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			String v = org.jsoup.Jsoup.parse(html).select(selector).get(0).attr(attr);
			if (!StringUtil.isEmpty(v)) {
				list.addAll(Arrays.asList(v.split(",")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Field names listed in the "fields" attribute of the element selector picks from html. */
	public static ArrayList<String> getFields(String html, String selector) {
		return getSpanList(html, selector, "fields");
	}

	/** Column headings listed in the "heading" attribute of the element selector picks from html. */
	public static ArrayList<String> getHeader(String html, String selector) {
		return getSpanList(html, selector, "heading");
	}

	/** Deletes the selected loss ("LOSSID") and everything under it from the device. */
	public static void deleteLossInfo(boolean reload) {
		com.fenrotix.mitigation.LossHomeActivity.deleteLossInfo();
	}

	// ---------------------------------------------------------------- equipment helpers

	/** The subtype part of a spinner label: the text before "[" (the "[label][AHAM#n]" suffix). */
	public static String getEqpSubType(String label) {
		return getEqpSubType(label, "[");
	}

	/** The text of label before the first delim, trimmed. */
	public static String getEqpSubType(String label, String delim) {
		if (StringUtil.isEmpty(label))
			return "";
		int i = label.indexOf(delim);
		return (i < 0 ? label : label.substring(0, i)).trim();
	}

	/** Recommended maximum air movers of the area. */
	public static String getAirMax(String areaId) {
		return "" + EquipmentUtils.getAirmoverRecommend(areaId, "AMAX");
	}

	/** Recommended minimum air movers of the area. */
	public static String getAirMin(String areaId) {
		return "" + EquipmentUtils.getAirmoverRecommend(areaId, "AMIN");
	}

	/** True when the area has affected lower-wall square feet. */
	public static boolean hasLowerWallDamage(String areaId) {
		String v = queryString("SELECT IFNULL(LOWER_WALL_AFF_SQFT_DC,0) FROM DRY_AREA WHERE GUID_TX=?", areaId);
		try {
			return v != null && Double.parseDouble(v) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Warning shown when barcode is already on another equipment of the loss; OK takes the
	 * barcode off that equipment for the new one.
	 */
	public static String getFormattedMsg(String barcode, String type, String subType, Activity act) {
		String what = StringUtil.isEmpty(subType) ? StringUtil.toString(type) : type + " (" + subType + ")";
		return "The barcode " + barcode + " is already used by another equipment in this loss. Click OK to"
				+ " remove it from that equipment and use it for this " + what + ". Click Cancel to go back.";
	}

	public static String getFormattedMsg(String barcode, String type, String subType, Fragment f) {
		return getFormattedMsg(barcode, type, subType, f.getActivity());
	}

	/** Disclaimer shown under equipment recommendations. */
	public static String getDisclaimerText(Activity act) {
		return " The recommended equipment counts are estimates computed from the damage information"
				+ " entered; the technician on site is responsible for the final placement.";
	}

	public static void showDisclaimerText(Activity act, TextView tv) {
		tv.setText("Disclaimer:" + getDisclaimerText(act));
	}

	/**
	 * Quantity of a line item in the area: the typed qty when calc is empty, else calc with its
	 * area codes (F, W, PF...) replaced by the area's figures and evaluated, to 2 decimals.
	 */
	public static String getQuantity(String areaGuid, String calc, String qty) {
		if (StringUtil.isEmpty(calc))
			return qty;
		try {
			if (!LineItemUtils.containsArithmaticOperator(calc))
				return round(GenericDAO.getAttQty(calc, areaGuid), 2);
			// longest codes first, so "APF" is not taken as "PF" or "F"
			ArrayList<String> codes = new ArrayList<String>(Arrays.asList("APF", "WCF", "PF", "PC", "WC", "AF",
					"AC", "P", "W", "F", "C", "V"));
			return round(evalBodmas(LineItemUtils.getArithmaticExpressionData2(calc, codes, areaGuid)), 2);
		} catch (Throwable t) {
			t.printStackTrace();
			return qty;
		}
	}

	// ---------------------------------------------------------------- server and prompts

	/** "Get Latest" for the selected loss ("LOSSID"). */
	public static void getFromServer(Fragment f) {
		getFromServer(f, getKeyValue("LOSSID"));
	}

	/** Downloads the latest data of the loss (its guid) from the server and stores it. */
	public static void getFromServer(Fragment f, String lossGuid) {
		Loss loss = GenericDAO.getLoss(lossGuid, "1");
		if (loss == null)
			return;
		new com.fenrotix.mitigation.ui.event.LossDownloadHandler(f, loss.get_loss_id_nb(), true).downloadLoss();
	}

	public static void getFromServer(Activity act, String lossGuid) {
		Loss loss = GenericDAO.getLoss(lossGuid, "1");
		if (loss == null)
			return;
		new com.fenrotix.mitigation.ui.event.LossDownloadHandler(act, loss.get_loss_id_nb(), (String) null).downloadLoss();
	}

	/** The report page with the selected loss as its params. */
	public static String getReportURL1() {
		return getReportURL();
	}

	/** Keeps the device's public address from a trackip.net JSON reply ({"IP":...}). */
	public static void parseTrackIpInfoJson(String json) {
		try {
			String ip = new org.json.JSONObject(json).optString("IP");
			if (!StringUtil.isEmpty(ip))
				CachedInfo.clientIpAddr = ip;
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/** Opens the dry-out date popup; the date chosen is written to et. */
	public static void showDryOutPopup(Activity act, String curDate, EditText et) {
		new com.fenrotix.mitigation.ui.DryoutSetPopup(act, curDate, et).show();
	}

	/** Asks before deleting the idx-th smart form record of formId (of areaGuid for line items). */
	public static void showSmartFormDelConfirmPrompt(final Fragment f, final int idx, final String formId,
			final String areaGuid) {
		new AlertDialog.Builder(f.getActivity()).setTitle("Warning")
				.setMessage("Are you sure that you want to delete the selected record?")
				.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface d, int which) {
						ArrayList<com.fenrotix.mitigation.beans.DynamicRecords> recs = StringUtil.isEmpty(areaGuid)
								? GenericDAO.getDyRecords(formId, "1") : GenericDAO.getDyRecords(formId, areaGuid, "1");
						if (recs == null || idx < 0 || idx >= recs.size())
							return;
						exec("UPDATE DYNAMIC_RECORD SET ACTIVE='0',DIRTY=1 WHERE ID=?", recs.get(idx).get_id());
						updateLossTimeStamp(getKeyValue("LOSSID"));
						if (f instanceof com.fenrotix.mitigation.WoTemplateActivity)
							((com.fenrotix.mitigation.WoTemplateActivity) f).showSmartForm(formId, false);
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/** Moisture goal of the chamber not met: warns, then asks to confirm dry-out. */
	public static void showConfirmPromptForMMGoalAttend(final Activity act, final Fragment f, final String dcGuid) {
		new AlertDialog.Builder(act).setTitle("Warning").setMessage(Messages.CONFIRM_DRYOUT_VIOLATE_MM)
				.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface d, int which) {
						showDryoutConfirmedPrompt(act, f, dcGuid);
					}
				}).setNegativeButton("No", null).show();
	}

	/**
	 * Asks to confirm dry-out of the chamber; Yes marks it confirmed now, stops its running
	 * equipment (empty StoppedAt) and refreshes the chamber list.
	 */
	public static void showDryoutConfirmedPrompt(final Activity act, final Fragment f, final String dcGuid) {
		new AlertDialog.Builder(act).setTitle("Warning").setMessage(Messages.CONFIRM_DRYOUT)
				.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface d, int which) {
						long now = Calendar.getInstance().getTimeInMillis();
						exec("UPDATE DRY_CHAMBER SET DRYOUTCONFIRM='1',DRYOUT_TS=?,DIRTY=1,UPDATE_DT=?,UPDATE_USER_ID=? WHERE GUID_TX=?",
								StringUtil.formatDate(now), StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id, dcGuid);
						String stop = StringUtil.formatDateSlashFormatted(new Date(now));
						String eqp = "SELECT FO.UNIQUEID FROM FLOOROBJECT FO INNER JOIN DRY_CHAMBER_AREA DCA ON DCA.AREA_ID_TX=FO.PARENTID"
								+ " WHERE UPPER(FO.TYPE)='EQUIPMENT' AND DCA.PARENT_ID_TX=? AND (IFNULL(DCA.ACTIVE,'1')='1' OR UPPER(DCA.ACTIVE)='TRUE')";
						exec("UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE=?,ACTIVE='1' WHERE PROPERTYNAME='StoppedAt'"
								+ " AND IFNULL(PROPERTYVALUE,'')='' AND PARENTID IN (" + eqp + ")", stop, dcGuid);
						exec("INSERT INTO FLOOROBJECTPROPERTIES(PARENTID,FLOORID,PROPERTYNAME,PROPERTYVALUE,ACTIVE,CREATION_DT,CREATION_USER_ID)"
								+ " SELECT FO.UNIQUEID,FO.FLOORID,'StoppedAt',?,'1',?,? FROM FLOOROBJECT FO WHERE FO.UNIQUEID IN (" + eqp + ")"
								+ " AND NOT EXISTS (SELECT 1 FROM FLOOROBJECTPROPERTIES P WHERE P.PARENTID=FO.UNIQUEID AND P.PROPERTYNAME='StoppedAt')",
								stop, StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id, dcGuid);
						GenericDAO.updateLossChangedStatus("1");
						updateLossTimeStamp(getKeyValue("LOSSID"));
						if (f instanceof com.fenrotix.mitigation.DrychamberListFragment)
							((com.fenrotix.mitigation.DrychamberListFragment) f).showDryingChamberList();
						setDcTabImage(act);
					}
				}).setNegativeButton("No", null).show();
	}

	// ---------------------------------------------------------------- pricing and line-item search

	/** Empties the custom price list tables (refilled by the next custom price list download). */
	public static void deleteExistingPriceList() {
		for (String t : new String[] { "PRICING_VENDOR_FRANCHISE", "PRICING_VENDOR", "PRICING_CATEGORY",
				"PRICING_ITEMS", "PRICELISTS", "PRL_ZIP_CODES", "PRICELIST_ITEMS", "PRICING_FRANCHISE_PRICELIST",
				"PRICING_REFERENCE", "PRICING_REFERENCE_ITEM", "FORM_MAPPING", "PRICING_REFERENCE_ITEMS" }) {
			exec("DELETE FROM " + t);
		}
	}

	/** Rebuilds ITEMSEARCHTABLE from the downloaded categories and items. */
	public static void populateLineItemSearchTable() {
		exec("DELETE FROM ITEMSEARCHTABLE");
		exec("INSERT INTO ITEMSEARCHTABLE(SEARCH_EXPR,CAT_CD,ITEM_CD,VENDOR_CODE,ITEM_DESC,ACTIVE,ITEM_UNIT)"
				+ " SELECT I.CAT_CD||' '||I.ITEM_CD||' '||IFNULL(I.ITEM_DESC,'')||' '||IFNULL(C.CAT_DESC,''),"
				+ " I.CAT_CD,I.ITEM_CD,I.VENDOR_CODE,I.ITEM_DESC,I.ACTIVE,I.ITEM_UNIT"
				+ " FROM TEMPCATEGORYITEM I LEFT JOIN TEMPCATEGORY C ON C.CAT_CD=I.CAT_CD");
	}

	/** Rebuilds CUSTOMITEMSEARCHTABLE from the custom price list items. */
	public static void populateCustomPricingSearchTable() {
		exec("DELETE FROM CUSTOMITEMSEARCHTABLE");
		exec("INSERT INTO CUSTOMITEMSEARCHTABLE(ITEM_CD,CAT_CD,ITEM_DESC,VENDOR_CODE,ITEM_UNIT,ACTIVE,CREATION_DT,CREATION_USER_ID)"
				+ " SELECT ITEM_CD,CAT_CD,ITEM_DESC,VENDOR_CODE,ITEM_UNIT,ACTIVE,?,? FROM PRICING_ITEMS",
				StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id);
	}

	// ---------------------------------------------------------------- post-download and loss preparation

	/**
	 * Fills WORK_AUTH_TYPE.HASREQCB where the download left it empty: "1" for the Texas forms,
	 * where one checked required box is enough (WorkAuthUtils.isTexasWokAuthPage), else "0".
	 */
	public static void updateReqCbField() {
		exec("UPDATE WORK_AUTH_TYPE SET HASREQCB=(CASE WHEN UPPER(WORK_NM) LIKE ? THEN '1' ELSE '0' END)"
				+ " WHERE IFNULL(HASREQCB,'')=''", "%TEXAS%");
	}

	/**
	 * Deletes the definitions (form, fields and their typed details and expressions) of every
	 * DYNAMIC_FORMS element in the downloaded smart form XML, so the download re-creates them
	 * instead of adding duplicates. Stored answers (DYNAMIC_RECORD, DYNAMIC_FIELDRECORD) stay.
	 */
	public static void deleteDynamicForms(String xml) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(
				"<DYNAMIC_FORMS\\b[^>]*?\\sID\\s*=\\s*[\"']([^\"']*)[\"']", java.util.regex.Pattern.CASE_INSENSITIVE)
				.matcher(StringUtil.toString(xml));
		String fields = "(SELECT ID FROM DYNAMIC_FIELDS WHERE FORMID=?)";
		while (m.find()) {
			String formId = m.group(1);
			for (String t : new String[] { "DYNAMIC_TEXTFIELD", "DYNAMIC_NUMERICFIELD", "DYNAMIC_DATEFIELD", "DYNAMIC_LISTFIELD" }) {
				exec("DELETE FROM " + t + " WHERE PARENTID IN " + fields, formId);
			}
			exec("DELETE FROM DYNAMIC_FIELD_EXPRESSIONS WHERE PARENTFIELDID IN " + fields, formId);
			exec("DELETE FROM DYNAMIC_FIELDS WHERE FORMID=?", formId);
			exec("DELETE FROM DYNAMIC_FORMS WHERE ID=?", formId);
		}
	}

	/** Floor columns taken from the older area columns where they are still empty or 0. */
	private static final String FLOOR_FROM_AREA = "UPDATE DRY_AREA SET"
			+ " FLOOR_SQFT=CASE WHEN IFNULL(CAST(FLOOR_SQFT AS REAL),0)=0 THEN IFNULL(AREA_SQ_FEET_DC,FLOOR_SQFT) ELSE FLOOR_SQFT END,"
			+ " FLOOR_AFF_SQFT_DC=CASE WHEN IFNULL(CAST(FLOOR_AFF_SQFT_DC AS REAL),0)=0 THEN IFNULL(AREA_AFFECTED_SQ_FEET,FLOOR_AFF_SQFT_DC) ELSE FLOOR_AFF_SQFT_DC END,"
			+ " FLOOR_AFF_SQFT_PER=CASE WHEN IFNULL(CAST(FLOOR_AFF_SQFT_PER AS REAL),0)=0 THEN IFNULL(AFF_SQ_FT_PERCENT_DC,FLOOR_AFF_SQFT_PER) ELSE FLOOR_AFF_SQFT_PER END";
	/** Empty (or 0) area totals summed from their floor, ceiling, wall and lower wall parts. */
	private static final String AREA_TOTALS = "UPDATE DRY_AREA SET"
			+ " TOT_SQFT=CASE WHEN IFNULL(CAST(TOT_SQFT AS REAL),0)=0 THEN IFNULL(CAST(FLOOR_SQFT AS REAL),0)+IFNULL(CAST(CEIL_SQFT AS REAL),0)"
			+ "+IFNULL(CAST(WALL_SQFT AS REAL),0)+IFNULL(CAST(LOWER_WALL_SQFT AS REAL),0) ELSE TOT_SQFT END,"
			+ " TOT_AFF_SQFT_DC=CASE WHEN IFNULL(CAST(TOT_AFF_SQFT_DC AS REAL),0)=0 THEN IFNULL(CAST(FLOOR_AFF_SQFT_DC AS REAL),0)"
			+ "+IFNULL(CAST(CEIL_AFF_SQFT_DC AS REAL),0)+IFNULL(CAST(WALL_AFF_SQFT_DC AS REAL),0)"
			+ "+IFNULL(CAST(LOWER_WALL_AFF_SQFT_DC AS REAL),0) ELSE TOT_AFF_SQFT_DC END";
	private static final String AREA_TOTAL_PER = "UPDATE DRY_AREA SET TOT_AFF_SQFT_PER=CAST(TOT_AFF_SQFT_DC AS REAL)/CAST(TOT_SQFT AS REAL)*100"
			+ " WHERE IFNULL(CAST(TOT_AFF_SQFT_PER AS REAL),0)=0 AND CAST(TOT_SQFT AS REAL)>0 AND";
	private static final String LOSS_AREAS = " PARENT_ID_TX IN (SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)";

	/**
	 * Areas saved before the floor columns existed keep their floor size and affected floor in the
	 * AREA_* columns: copies them into the empty FLOOR_* columns the area screens read.
	 */
	public static void updateFloorValuesWithAreaValues(String areaId) {
		exec(FLOOR_FROM_AREA + " WHERE GUID_TX=?", areaId);
	}

	/** Floor columns filled as above, then the area's empty totals filled from their parts. */
	public static void updateDryAreaFields(String areaId) {
		updateFloorValuesWithAreaValues(areaId);
		exec(AREA_TOTALS + " WHERE GUID_TX=?", areaId);
		exec(AREA_TOTAL_PER + " GUID_TX=?", areaId);
	}

	/** updateDryAreaFields for every area of the loss. */
	public static void updateAreaPropertiesForLoss(String lossId) {
		exec(FLOOR_FROM_AREA + " WHERE" + LOSS_AREAS, lossId);
		exec(AREA_TOTALS + " WHERE" + LOSS_AREAS, lossId);
		exec(AREA_TOTAL_PER + LOSS_AREAS, lossId);
	}

	public static void updateJobCategoryClassForCurrentJob(boolean overwrite) {
		GenericDAO.updateJobCategoryClassForCurrentJob(overwrite);
	}

	/** A loss without a job type is a water job (as the loss list and the workflow read it). */
	public static void updateLossTypes(String lossId) {
		exec("UPDATE LOSS SET JOB_TYPE='WATER' WHERE GUID_TX=? AND IFNULL(JOB_TYPE,'')=''", lossId);
	}

	/** TripUtils.updateTripInfo for lossId, which is made the selected loss meanwhile. */
	public static void updateTrips(String lossId) {
		String selected = getKeyValue("LOSSID");
		boolean other = !StringUtil.toString(lossId).equals(StringUtil.toString(selected));
		if (other)
			setKeyValue("LOSSID", lossId);
		try {
			TripUtils.updateTripInfo();
		} finally {
			if (other)
				setKeyValue("LOSSID", selected);
		}
	}

	/**
	 * Recomputes LOG_DET_GD of the dehu (D, S, A, C) readings of every chamber of the selected loss
	 * in every trip: the latest inside GPP of that chamber and trip minus the reading's GPP.
	 */
	public static void updateDehuGdForAllTrips() {
		ArrayList<com.fenrotix.mitigation.beans.Trip> trips = GenericDAO.getTotalTrip();
		if (trips == null)
			return;
		DBHelper dh = DBInitializer.getDbHelper();
		for (String dc : queryList("SELECT GUID_TX FROM DRY_CHAMBER WHERE PARENT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')",
				getKeyValue("LOSSID"))) {
			ArrayList<com.fenrotix.mitigation.beans.DryLog> logs = GenericDAO.getDryChamberLogs(dc, "1");
			for (com.fenrotix.mitigation.beans.Trip t : trips) {
				int trip = t.CurrentTrip();
				double inside = GenericDAO.getLatestInsideGPPValue(trip, dc);
				for (com.fenrotix.mitigation.beans.DryLog log : logs) {
					if (!Arrays.asList("D", "S", "A", "C").contains(StringUtil.toString(log.get_log_cd()).toUpperCase()))
						continue;
					for (com.fenrotix.mitigation.beans.DryLogDetail d : GenericDAO.getLogDetails(log.get_guid_tx(), "1", trip)) {
						ContentValues cv = new ContentValues();
						cv.put("LOG_DET_GD", (float) (inside - d.get_log_det_gpp()));
						try {
							dh.updateRow2("DRY_LOG_DETAIL", cv, "GUID_TX=?", d.get_guid_tx());
						} catch (Throwable e) {
						}
					}
				}
			}
		}
	}

	/** The EMC entered for one reading becomes the EMC of every active reading of the point. */
	public static void updateEmcForOtherPoints(String pointId, String emc) {
		exec("UPDATE MOISTUREREADING SET EMC=?,DIRTY=1 WHERE PARENTID=? AND IFNULL(EMC,'')<>?"
				+ " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')", emc, pointId, StringUtil.toString(emc));
	}

	// ---------------------------------------------------------------- equipment start and stop

	/**
	 * Stores date ("-" written as "/") as the StartedAt (isStart) or StoppedAt property of one
	 * equipment floor object and flags the loss changed. now marks the current time ("Stop all
	 * now"); parentIds and isDcSelected are the areas shown, which the caller refreshes.
	 */
	public static void updateEquipmentProperty(Fragment f, String eqpId, boolean now, boolean isStart, String date,
			ArrayList<String> parentIds, boolean isDcSelected) {
		String prop = isStart ? "StartedAt" : "StoppedAt";
		String value = StringUtil.toString(date).replaceAll("-", "/");
		if (GenericDAO.isPropertyNameExists(prop, eqpId)) {
			exec("UPDATE FLOOROBJECTPROPERTIES SET PropertyValue=?,DIRTY=1 WHERE PARENTID=? AND PropertyName=?", value, eqpId, prop);
		} else {
			GenericDAO.createNewRowInFloorObject(eqpId, prop, value);
		}
		GenericDAO.updateLossChangedStatus("1");
		updateLossTimeStamp(getKeyValue("LOSSID"));
	}

	/**
	 * Starts or stops at date every equipment of the given areas that is not stopped yet, then
	 * reloads the equipment tab.
	 */
	public static void updateStartDateForAll(Fragment f, String date, boolean now, boolean isStart,
			ArrayList<String> areaIds, boolean isDcSelected) {
		if (areaIds == null)
			return;
		for (String areaId : areaIds) {
			for (com.fenrotix.mitigation.beans.EquipmentInfo e : GenericDAO.getAllEquipmentsUnderArea(areaId, "")) {
				if (StringUtil.isEmpty(e._stopDt))
					updateEquipmentProperty(f, e._guId, now, isStart, date, areaIds, isDcSelected);
			}
		}
		if (f instanceof com.fenrotix.mitigation.EquipmentsAddActivity)
			((com.fenrotix.mitigation.EquipmentsAddActivity) f).showEquipments(areaIds, isDcSelected);
	}

	/** Opens the custom pricing tab of the loss screens. */
	public static void switchToCustomPricing(Activity act) {
		setLastActivity(CachedInfo._customPricingTabActivity);
		changeActivity(act, com.fenrotix.mitigation.QuickmenuTabActivity.class);
	}

	// ---------------------------------------------------------------- work authorization dynamic rows

	private static final String WA_ACTIVE = " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

	/**
	 * The template html with the dynamic rows saved for the selected loss (KEYTYPE ROW, their COL
	 * cells, each holding a TB text box or else a checkbox from WATemplateCheckBoxDetail) inserted
	 * before the </TBODY> of TBODY_TAB1, after the rows already there.
	 */
	public static String appendDynamicRowsToStore(String html, String woAuthId) {
		Loss loss = GenericDAO.getLoss(getKeyValue("LOSSID"), "1");
		String jobNo = loss.get_loss_nm();
		String upper = html.toUpperCase();
		int end = upper.indexOf("</TBODY>", upper.indexOf("<TBODY ID=\"TBODY_TAB1\""));
		if (end < 0)
			return html;
		StringBuilder rows = new StringBuilder();
		String det = "SELECT KEYCODE FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE WA_TEMPLATE_ID=? AND JOBNO=?";
		for (String rowId : queryList(det + " AND UPPER(KEYTYPE)='ROW'" + WA_ACTIVE + " ORDER BY CREATION_DT", woAuthId, jobNo)) {
			rows.append("<tr id=\"").append(rowId).append("\">");
			for (String colId : queryList(det + " AND UPPER(KEYTYPE) LIKE 'COL%' AND UPPER(KEYCODE) LIKE ?" + WA_ACTIVE,
					woAuthId, jobNo, rowId.toUpperCase() + "_COL%")) {
				String cntl = colId.toUpperCase() + "_CNTL";
				rows.append("<td id=\"").append(colId).append("\">");
				String tb = queryString(det + " AND UPPER(KEYTYPE)='TB' AND UPPER(KEYCODE)=?" + WA_ACTIVE, woAuthId, jobNo, cntl);
				if (tb != null) {
					rows.append("<input type=\"text\" id=\"").append(tb.toUpperCase()).append("\">");
				} else {
					String checked = queryString("SELECT CHECKED FROM WATemplateCheckBoxDetail WHERE TEMPLATE_ID=? AND PARENT_ID=?"
							+ " AND UPPER(CHECKBOX_ID)=?" + WA_ACTIVE, woAuthId, loss.get_guid_tx(), cntl);
					boolean on = "1".equalsIgnoreCase(checked) || "TRUE".equalsIgnoreCase(checked);
					rows.append("<input ").append(on ? "checked " : "").append("type=\"checkbox\" id=\"").append(cntl)
							.append("\" onClick=\"chkBoxHandler(this)\" >");
				}
				rows.append("</td>");
			}
			rows.append("</tr>");
		}
		return new StringBuilder(html).insert(end, rows).toString();
	}

	/**
	 * Records a row just added on the form page (html is the page, %3C/%3E encoded): the ROW, one
	 * COL per cell and a TB for each text box, which appendDynamicRowsToStore rebuilds. Checkboxes
	 * get their record when clicked.
	 */
	public static void saveLastDynamicRow(String woAuthId, String html, String rowId) {
		String page = StringUtil.toString(html).replace("%3C", "<").replace("%3E", ">").replace("%26nbsp;", "&nbsp;");
		org.jsoup.nodes.Element row = org.jsoup.Jsoup.parse(page).getElementById(rowId);
		if (row == null)
			return;
		Loss loss = GenericDAO.getLoss(getKeyValue("LOSSID"), "1");
		String storeId = GenericDAO.getStoreGuid(getKeyValue("LOSSID"), woAuthId, 1);
		saveTemplateDetail(woAuthId, loss, storeId, rowId, "ROW");
		for (org.jsoup.nodes.Element td : row.select("td[id]")) {
			if (!td.id().toUpperCase().startsWith(rowId.toUpperCase() + "_COL"))
				continue;
			saveTemplateDetail(woAuthId, loss, storeId, td.id(), "COL");
			for (org.jsoup.nodes.Element in : td.select("input[type=text][id]")) {
				saveTemplateDetail(woAuthId, loss, storeId, in.id().toUpperCase(), "TB");
			}
		}
		updateLossTimeStamp(getKeyValue("LOSSID"));
	}

	private static void saveTemplateDetail(String woAuthId, Loss loss, String storeId, String keyCode, String keyType) {
		if (GenericDAO.isControDataCreated(woAuthId, loss.get_loss_nm(), keyCode, keyType))
			return;
		ContentValues cv = new ContentValues();
		cv.put("WA_TEMPLATE_ID", woAuthId);
		cv.put("JOBNO", loss.get_loss_nm());
		cv.put("FRANID", loss.get_franid());
		cv.put("KEYCODE", keyCode);
		cv.put("VALUE", "");
		cv.put("ACTIVE", "true");
		cv.put("WA_TEMPLATE_DET_ID_NB", "" + Calendar.getInstance().getTimeInMillis());
		cv.put("CREATED_BY", SupervisorInfo.supervisor_name);
		cv.put("CREATION_DT", StringUtil.getUTCTime2());
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv.put("WO_STORE_ID_TX", storeId);
		cv.put("KEYTYPE", keyType);
		cv.put("DIRTY", 1);
		CustomSQLHelper.insertRowsToWoTemplateDetails(cv);
	}

	/**
	 * An html table of the rows of the DATASOURCES query whose KEYCODE is key: the headings as the
	 * header row and the named fields (all columns when none are named) as the cells. Each ? of
	 * the query takes the selected loss. "" when there is no such data source or the query fails.
	 */
	public static String createKeyMapHtml(String key, ArrayList<String> fields, ArrayList<String> headers) {
		String sql = queryString("SELECT QUERYTEXT FROM DATASOURCES WHERE UPPER(KEYCODE)=UPPER(?)", key);
		if (StringUtil.isEmpty(sql))
			return "";
		String[] args = new String[sql.length() - sql.replace("?", "").length()];
		Arrays.fill(args, getKeyValue("LOSSID"));
		StringBuilder sb = new StringBuilder("<table border=\"1\" style=\"border-collapse:collapse\">");
		Cursor c = null;
		try {
			c = db().rawQuery(sql, args);
			ArrayList<String> cols = fields == null || fields.isEmpty() ? new ArrayList<String>(Arrays.asList(c.getColumnNames())) : fields;
			ArrayList<String> heads = headers == null || headers.isEmpty() ? cols : headers;
			sb.append("<tr>");
			for (String h : heads)
				sb.append("<th>").append(android.text.TextUtils.htmlEncode(h.trim())).append("</th>");
			sb.append("</tr>");
			while (c.moveToNext()) {
				sb.append("<tr>");
				for (String col : cols) {
					int i = c.getColumnIndex(col.trim());
					sb.append("<td>").append(i < 0 ? "" : android.text.TextUtils.htmlEncode(StringUtil.toString(c.getString(i)))).append("</td>");
				}
				sb.append("</tr>");
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return "";
		} finally {
			GenericDAO.closeCursor(c);
		}
		return sb.append("</table>").toString();
	}

	// ---------------------------------------------------------------- instance members

	/** Version of the installed Chrome (the WebView provider), or "" without it. */
	public String getChromeVersion(Activity act) {
		try {
			return act.getPackageManager().getPackageInfo("com.android.chrome", 0).versionName;
		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * Copies each area (its DRY_AREA row and its floor objects) into the level levelGuid as a new area of the same
	 * name and sizes, not yet mapped to a sketch.
	 */
	public void copyArea(String levelGuid, ArrayList<String> areaGuids) {
		for (String guid : areaGuids) {
			Cursor c = null;
			try {
				c = db().rawQuery("SELECT * FROM DRY_AREA WHERE GUID_TX=?", new String[] { guid });
				if (!c.moveToNext())
					continue;
				ContentValues cv = new ContentValues();
				android.database.DatabaseUtils.cursorRowToContentValues(c, cv);
				String now = StringUtil.getUTCTime2();
				cv.put("GUID_TX", StringUtil.getGuid());
				cv.put("PARENT_ID_TX", levelGuid);
				cv.put("AREA_ID_NB", "0");
				cv.put("PARENT_ID_NB", "0");
				cv.put("CREATION_DT", now);
				cv.put("UPDATE_DT", now);
				cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
				cv.put("IS_MAPPED", "0");
				cv.put("MAPPED_GUID", "");
				cv.put("DIRTY", 1);
				DBInitializer.getDbHelper().insertRow("DRY_AREA", cv);
				copyFloorObject(guid, cv.getAsString("GUID_TX"), levelGuid, levelGuid);
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				GenericDAO.closeCursor(c);
			}
		}
	}

	/**
	 * Copies the floor object id as newId under parentId on the level, with its properties and wall rows, then the
	 * objects under it (a room's walls, floor, ceiling and inner walls), so a copied room is listed, mapped and
	 * offered to chambers as its source is.
	 */
	private void copyFloorObject(String id, String newId, String parentId, String levelGuid) throws Throwable {
		String[][] tables = { { "FLOOROBJECT", "UniqueId", "ParentId", "FloorId" },
				{ "FLOOROBJECTPROPERTIES", "UNIQUEID", "PARENTID", "FLOORID" }, { "FLOOROBJECTWALLS", "UNIQUEID", "PARENTID", "FLOORID" } };
		ArrayList<String> children = new ArrayList<String>();
		for (String[] t : tables) {
			Cursor c = db().rawQuery("SELECT * FROM " + t[0] + " WHERE " + (t[0].equals("FLOOROBJECT") ? t[1] : t[2]) + "=?", new String[] { id });
			try {
				while (c.moveToNext()) {
					ContentValues cv = new ContentValues();
					android.database.DatabaseUtils.cursorRowToContentValues(c, cv);
					cv.put(t[1], t[0].equals("FLOOROBJECT") ? newId : StringUtil.getGuid());
					cv.put(t[2], t[0].equals("FLOOROBJECT") ? parentId : newId);
					cv.put(t[3], levelGuid);
					cv.put("DIRTY", 1);
					DBInitializer.getDbHelper().insertRow(t[0], cv);
				}
			} finally {
				GenericDAO.closeCursor(c);
			}
		}
		Cursor c = db().rawQuery("SELECT UniqueId FROM FLOOROBJECT WHERE ParentId=? AND Type IN ('MoistureArea','PartitionWall')", new String[] { id });
		while (c.moveToNext())
			children.add(c.getString(0));
		GenericDAO.closeCursor(c);
		for (String child : children)
			copyFloorObject(child, StringUtil.getGuid(), newId, levelGuid);
	}

	/**
	 * Creates a truck (a vehicle content holder plus its TRUCK_LIST row) for the barcode and
	 * returns its guid; null when the barcode is empty or already names a truck.
	 */
	public static String createTruckToList(String barCode) {
		if (StringUtil.isEmpty(barCode)
				|| GenericDAO.isEquipmentExist(barCode, Constants.ContentTypes.CONS_CATEGOTY_VEHICLE))
			return null;
		String guid = AssetTrackingUtils.createNewEquipment(StringUtil.getGuid(), barCode,
				Constants.ContentTypes.CONS_CATEGOTY_VEHICLE, "Vehicle");
		ContentValues row = new ContentValues();
		row.put("SERIAL", barCode);
		try {
			DBInitializer.getDbHelper().insertRow("TRUCK_LIST", row);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return guid;
	}
}
