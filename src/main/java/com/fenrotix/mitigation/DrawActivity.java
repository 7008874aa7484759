/*
 * Captures a hand-drawn signature on a touch canvas and records each stroke as a "$"-separated
 * list of "x,y" points. On save it writes the signature to SQLite together with the form field
 * values and a filled-in copy of the work authorization template. onCreate reads the template ids,
 * signature type and form field lists from the intent extras. The save button reads a GPS position
 * and calls saveFinalBitmap, which picks one of three saves: normal, change order, or revoke. A
 * normal or change order save stores the field values, builds a template store row, then inserts a
 * WORK_AUTH_SIG row, a SKETCHNAME row and one SKETCHDETAILS row per stroke. A revoke deactivates
 * the existing stores and their data, attaches a fresh copy of the signature to each store, and
 * may hand pending log rows to NotifyServer before the screen closes.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.beans.WorkAuthSigLog;
import com.fenrotix.mitigation.util.Base64;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.GPSTracker;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkAuthUtils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.EntityDecoder;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Activity that captures a signature drawn with touch events as quadratic
 * splines and stores it together with the work authorization template data.
 */
public class DrawActivity extends GraphicsActivity {
	/**
	 * Set to true only on the revoke path, when signature log rows exist and NotifyServer has been
	 * started. While true, saveFinalBitmap does not finish the screen itself;
	 * NotifyServer.onPostExecute does it once the request completes.
	 */
	boolean hasLogData = false;
	/**
	 * Comes from the "signname" extra. It is drawn as the watermark before the first touch and
	 * named in the already-emailed prompt.
	 */
	private String _signName;
	private MyView _view;
	/**
	 * Stroke paint for the signature path. configPaint sets it up and onDraw uses it.
	 */
	private Paint mPaint = new Paint();
	private MaskFilter mEmboss;
	/**
	 * Touch input is handled only while this is true; onTouchEvent returns false otherwise.
	 */
	private boolean _drawPaint = true;
	private static final int SAVE_MENU_ID = Menu.FIRST;
	/**
	 * Template id from the "woguid" extra. It is the key for almost every DAO lookup and for the
	 * WHERE clauses of the updates.
	 */
	private String _woGuId;
	/**
	 * Signature type GUID from the "signid" extra. It is bound as SIN_TYPE_GUID and used to look
	 * up the sketch name.
	 */
	private String _signId;
	/**
	 * When non-empty, createTemplateStore passes the template through appendDynamicRowsToStore
	 * before filling placeholders. onCreate clears it for a revoke.
	 */
	private String _htmlData;
	/**
	 * One Path holds every stroke. touch_start only moves the pen to a new start point, so onDraw
	 * redraws all strokes drawn so far from this single object.
	 */
	private Path mPath;
	/**
	 * Point string of the stroke currently being drawn. touch_start replaces it on each touch
	 * down, and touch_up hands it to al.
	 */
	private StringBuilder sb;
	private Paint tPaint;
	/**
	 * Receives mPath on every touch up, so every entry refers to the same Path object.
	 */
	private ArrayList<Path> _paths = new ArrayList<Path>();
	/**
	 * One StringBuilder per finished stroke, in drawing order. Each entry's index is stored as
	 * SEGMENT_ID_NB by saveSketchDetails.
	 */
	private ArrayList<StringBuilder> al = new ArrayList<StringBuilder>();
	/**
	 * The text box, text area, radio and drop-down lists, and _divData below, hold "key|value"
	 * strings from the intent. The save methods split them with a StringTokenizer.
	 */
	private ArrayList<String> _textBoxData;
	private ArrayList<String> _textAreaData;
	private ArrayList<String> _radioButtonData;
	private LinearLayout _lnrLayout;
	private int _height;
	private int _width;
	/**
	 * Display metrics taken in onCreate. onDraw and onTouchEvent read them to place the marked
	 * signing area.
	 */
	DisplayMetrics dm;
	/**
	 * Pricing template id from the extras. When it is empty, getSavedPriceList falls back to the
	 * template's own pricing template.
	 */
	private String _prTemplateId;
	private ArrayList<String> _dropDownData;
	private ArrayList<String> _divData;
	/**
	 * Relation GUID between this signature type and the template. saveWoAuthSig binds it as
	 * WORK_TYPE_REL_GUID.
	 */
	private String _woRelationGuid;
	/**
	 * Selects createNewTemplateStore over createTemplateStore, and also changes the flag passed to
	 * the price list formatter.
	 */
	private boolean _changeOrder;
	private ArrayList<String> alFields;
	private ArrayList<String> alHeaders;
	private Button _btnSigSave, _btnSigBack;
	/**
	 * Revoke mode from the "revoke" extra. It shows the signatory row, changes the sketch name and
	 * parent type, and, without change order, sends saveFinalBitmap down the deactivate-and-copy
	 * path.
	 */
	private boolean _isRevoke;
	private TableRow _trSignatory;
	private EditText _etSignatory;
	/**
	 * Version number used to find the template store row. If the extras Bundle exists but lacks
	 * the key, Bundle.getInt yields 0 and replaces this default of 1.
	 */
	private int storeVersionNum = 1;

	/**
	 * Both orientations reload the screen size the same way. onDraw overwrites _width and _height
	 * from dm on every frame anyway.
	 */
	@Override
	public void onConfigurationChanged(@SuppressWarnings("NullableProblems") Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			DisplayMetrics metrics = UIUtils.getDisplayMetrics(this);
			_width = metrics.widthPixels;
			_height = metrics.heightPixels;
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DisplayMetrics metrics = UIUtils.getDisplayMetrics(this);
			_width = metrics.widthPixels;
			_height = metrics.heightPixels;
		}
	}

	/**
	 * Each optional extra is read in its own try block, so a missing Bundle or key leaves that
	 * field null or at its default and the rest still load.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here and cleared in onDestroy, so the flag reflects whether this screen is alive.
		CachedInfo._cameraLaunched = true;
		try {
			_htmlData = this.getIntent().getExtras().getString("HTMLSOURCE");
		} catch (Exception e) {
		}
		if (!StringUtil.isEmpty(_htmlData)) {
		}

		try {
			_prTemplateId = getIntent().getExtras().getString("prTemplateId");
		} catch (Exception e) {
		}

		try {
			storeVersionNum = getIntent().getExtras().getInt("storeVersionNum");
		} catch (Exception ex) {
		}

		try {
			_isRevoke = getIntent().getExtras().getBoolean("revoke");
		} catch (Throwable th) {
		}
		// A revoke discards the HTML source, so later store building takes the branch without
		// dynamic rows.
		if (_isRevoke) {
			_htmlData = "";
		}

		try {
			_changeOrder = getIntent().getExtras().getBoolean("changeorder");
		} catch (Throwable th) {
			th.printStackTrace();
		}

		try {
			_textAreaData = getIntent().getStringArrayListExtra("textArea");
		} catch (Throwable ex) {
		}

		try {
			_textBoxData = getIntent().getStringArrayListExtra("textBox");
		} catch (Throwable ex) {
		}

		try {
			_radioButtonData = getIntent().getStringArrayListExtra("radioData");
		} catch (Throwable ex) {
		}

		try {
			_dropDownData = getIntent().getStringArrayListExtra("dropDown");
		} catch (Throwable ex) {
		}

		try {
			_divData = getIntent().getStringArrayListExtra("divData");
		} catch (Throwable th) {
		}

		try {
			alFields = getIntent().getStringArrayListExtra("fields");
		} catch (Throwable ex) {
		}

		try {
			alHeaders = getIntent().getStringArrayListExtra("header");
		} catch (Throwable ex) {
		}

		// From here the extras are read without a guard, so the activity needs a non-null extras
		// Bundle. Two of these reads discard their result.
		getIntent().getExtras().getString("html");
		_woGuId = getIntent().getExtras().getString("woguid");
		_signId = getIntent().getExtras().getString("signid");
		_signName = getIntent().getExtras().getString("signname");
		getIntent().getExtras().getBoolean("completed");

		// Looked up once here from the two ids above. Every WORK_AUTH_SIG insert from this screen
		// binds this value.
		_woRelationGuid = GenericDAO.getWoTypeGuid(_signId, _woGuId);

		//noinspection ResultOfMethodCallIgnored
		getIntent().getExtras().getString("WorkFlow");
		dm = UIUtils.getDisplayMetrics(this);
		_width = dm.widthPixels;
		_height = dm.heightPixels;

		// The stroke paint must be configured before the view can draw.
		configPaint();

		// The drawing view is created in code and added to the "mylist" container of the inflated
		// layout.
		_view = new MyView(this);

		setContentView(R.layout.sigdraw);

		_lnrLayout = (LinearLayout) findViewById(R.id.mylist);
		_lnrLayout.addView(_view);

		_btnSigSave = (Button) findViewById(R.id.ButtonSigSave);
		_btnSigBack = (Button) findViewById(R.id.ButtonSigback);

		// Each coordinate defaults to "0" and keeps that value if its location call throws. Both
		// branches then save the signature and raise the saved flag shared with
		// WoTemplateActivity.
		_btnSigSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GPSTracker gpsTracker = new GPSTracker(DrawActivity.this);
				String lati = "0";
				String longi = "0";
				if (gpsTracker.canGetLocation()) {
					try {
						lati = String.valueOf(gpsTracker.getLocation().getLatitude());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						longi = String.valueOf(gpsTracker.getLocation().getLongitude());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					saveFinalBitmap(lati, longi);
					setSignatureSaved(true);
				} else {
					try {
						lati = String.valueOf(gpsTracker.getLocation().getLatitude());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						longi = String.valueOf(gpsTracker.getLocation().getLongitude());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					saveFinalBitmap(lati, longi);
					setSignatureSaved(true);
				}
			}
		});

		// Back clears the shared saved flag before finishing, so the caller sees that no signature
		// was taken.
		_btnSigBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSignatureSaved(false);
				goBack();
			}
		});

		_trSignatory = (TableRow) findViewById(R.id.tableRowSignatory);
		_etSignatory = (EditText) findViewById(R.id.editTextSignatory);
		// The signatory name field appears only for a revoke. saveSketchName stores its text in
		// the SIGNATORY column.
		if (_isRevoke) {
			_trSignatory.setVisibility(View.VISIBLE);
		} else {
			_trSignatory.setVisibility(View.GONE);
		}
		tPaint = new Paint();
		tPaint.setColor(Color.BLACK);
		tPaint.setTextSize(30);

		// If this signature was already emailed for signing and this is not a revoke, the user
		// must confirm. Choosing "No" finishes the screen, while "Yes" just closes the dialog and
		// leaves the canvas open.
		boolean isEmailed = GenericDAO.isSignatureEmailed(_signId, _woGuId, Utils.getKeyValue("LOSSID"));
		if (isEmailed && !_isRevoke)
			showMailSendConformPopup();
	}

	private void showMailSendConformPopup() {
		AlertDialog.Builder dg = new AlertDialog.Builder(this);
		dg.setMessage(_signName + " has been already emailed for signing.  Are you sure to capture the signature in device?");
		dg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dg.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goBack();
			}
		});
		dg.show();
	}

	/**
	 * "Yes" saves with both coordinates set to "0" and raises the saved flag. "No" only dismisses
	 * the dialog.
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder dg = new AlertDialog.Builder(this);
		dg.setMessage("Failed to retrieve your the current location!!\n " + "Please make sure location services are enabled.\n"
				+ "Capture signature without location?");
		dg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveFinalBitmap("0", "0");
				setSignatureSaved(true);
			}
		});
		dg.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dg.show();
	}

	/**
	 * Writes a static field of WoTemplateActivity, so the value outlives this activity.
	 */
	private void setSignatureSaved(boolean issigSaved) {
		WoTemplateActivity.issigSaved = issigSaved;
	}

	/**
	 * Black, anti-aliased, 1 px stroke with round joins and caps, drawn as an outline rather than
	 * filled.
	 */
	private void configPaint() {
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Adds a Save item with numeric and alpha shortcuts. Selecting it is consumed in
		// onOptionsItemSelected without further action.
		menu.add(0, SAVE_MENU_ID, 0, "Save").setShortcut('5', 'z');
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The paint's transfer mode and alpha are reset on every menu selection, before the item
		// is checked.
		mPaint.setXfermode(null);
		mPaint.setAlpha(0xFF);

		switch (item.getItemId()) {

			case SAVE_MENU_ID:
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the drawn signature. latitude and longitude are strings and default to "0" when no
	 * position was read. The signature is stored before the screen finishes, unless a server
	 * notification is pending.
	 */
	private void saveFinalBitmap(String latitude, String longitude) {

		// With no finished stroke, for example if the finger never lifted, the in-progress point
		// string becomes the only segment. If nothing was drawn at all, a toast is shown and
		// nothing is written.
		if (al.size() == 0) {
			if (sb == null || sb.toString().length() == 0) {
				Utils.showToast(DrawActivity.this, "Signature not entered");
				return;
			}
			al.add(sb);
		}
		int noOfSegments = al.size();
		if (noOfSegments == 0) {
			Utils.showToast(DrawActivity.this, "Signature not entered");
			return;
		}

		// This GUID links the new WORK_AUTH_SIG row to its SKETCHNAME row through PARENT_GUID.
		String signatureGuid = StringUtil.getGuid();
		if (!_isRevoke) {
			// All five field saves share one try block. If one throws, for example on a null list
			// from the intent, the saves after it are skipped but the signature save continues.
			try {
				saveTextAreaInfo();
				saveTextBoxInfo();
				saveRadioButtonInfo();
				saveDropDownData();
				saveDivData();
			} catch (Throwable th) {
				th.printStackTrace();
			}
			String templateStoreTxId;
			// A normal save reuses or refreshes the versioned store. A change order always inserts
			// a new store row with the next version TAG.
			if (!_changeOrder) {
				templateStoreTxId = createTemplateStore();
			} else {
				templateStoreTxId = createNewTemplateStore();
			}

			// The rows are written in dependency order. The signature references the store id, the
			// sketch name references the signature GUID, and each detail row references the sketch
			// name GUID.
			saveWoAuthSig(signatureGuid, templateStoreTxId);
			String parentGuid = saveSketchName(signatureGuid, latitude, longitude);

			// Segments are numbered by their position in al. For example, three strokes give
			// SEGMENT_ID_NB values 0, 1 and 2.
			for (int i = 0; i < noOfSegments; i++) {
				saveSketchDetails(parentGuid, al.get(i).toString(), i);
			}

			// When the work authorization is already saved, the store and its check boxes for this
			// store id are switched to active.
			if (GenericDAO.isWorkAuthorizationSaved(_woGuId)) {
				updateTemplate(templateStoreTxId, "1"); // activate it.
				updateCheckBox(templateStoreTxId, "1");
			}
		} else {
			// A revoke combined with a change order follows the same steps as a change order save,
			// always on a new store.
			if (_changeOrder) {
				try {
					saveTextAreaInfo();
					saveTextBoxInfo();
					saveRadioButtonInfo();
					saveDropDownData();
					saveDivData();
				} catch (Throwable th) {
					th.printStackTrace();
				}
				String templateStoreTxId = createNewTemplateStore();
				saveWoAuthSig(signatureGuid, templateStoreTxId);
				String parentGuid = saveSketchName(signatureGuid, latitude, longitude);
				for (int i = 0; i < noOfSegments; i++) {
					saveSketchDetails(parentGuid, al.get(i).toString(), i);
				}
				if (GenericDAO.isWorkAuthorizationSaved(_woGuId)) {
					updateTemplate(templateStoreTxId, "1"); // activate it.
					updateCheckBox(templateStoreTxId, "1");
				}
			} else {
				GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
				hasLogData = false;
				// Every store of this loss and template is set inactive. Each one then has its
				// details, signatures, sketches and check boxes deactivated and receives a new
				// signature and sketch carrying the same strokes.
				ArrayList<String> storeIds = deactivateStore();

				if (storeIds != null && storeIds.size() > 0) {
					for (String s : storeIds) {
						deactivateManualData(s);
						deactivateSignature(s);
						deactivateCheckBox(s);
						// Create new signature & new sketch.
						String sigGuid = StringUtil.getGuid();
						saveWoAuthSig(sigGuid, s);
						String sketchGuid = saveSketchName(sigGuid, latitude, longitude);
						for (int i = 0; i < noOfSegments; i++) {
							saveSketchDetails(sketchGuid, al.get(i).toString(), i);
						}
					}
				}
				// Check there is any signature needed for server notification.
				try {
					// Pending signature log rows are sent by NotifyServer. Closing the screen is
					// left to that task.
					ArrayList<WorkAuthSigLog> logs = GenericDAO.getSignaureLogData(_woGuId, Utils.getKeyValue("LOSSID"));
					if (logs != null && logs.size() > 0) {
						hasLogData = true;
						NotifyServer no = new NotifyServer(logs);
						no.execute("");
					}
				} catch (Throwable ex) {
				}
			}
		}
		// Reached on every path that did not return early, so the loss timestamp is bumped after
		// any save.
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
		if (!hasLogData) {
			goBack();
		}
	}

	/**
	 * Replaces each span carrying a data-source or datasource attribute with HTML built by
	 * Utils.createKeyMapHtml. The spans are found with Jsoup, but the splice is done on the raw
	 * text. Any exception is printed, and the text holds the replacements made before it.
	 */
	private String replaceKeyMaps(String text) {
		try {
			Document doc = Jsoup.parse(text);
			Elements eles = doc.getElementsByTag("span");
			String dataSourceId;
			String spanId;
			for (Element span : eles) {
				dataSourceId = span.attr("data-source");
				if (StringUtil.isEmpty(dataSourceId))
					dataSourceId = span.attr("datasource");
				spanId = span.attr("id");
				if (!StringUtil.isEmpty(dataSourceId)) {
					String html = Utils.createKeyMapHtml(dataSourceId, Utils.getFields(text, "span[id=" + spanId + "]"), Utils.getHeader(text, "span[id="
							+ spanId + "]"));
					if (!StringUtil.isEmpty(html)) {
						StringBuilder sb = new StringBuilder(text);
						String findText = "data-source=\"" + dataSourceId + "\"";
						// The attribute is searched with double quotes in the raw text, first as
						// data-source and then as datasource.
						if (text.indexOf(findText) < 0)
							findText = "datasource=\"" + dataSourceId + "\"";
						// The walk starts at the character just after the attribute's closing
						// quote. For text a<span id="k" data-source="D">x</span>, it collects from
						// '>' back to '<'. Reversed, that gives <span id="k" data-source="D">.
						int index = text.indexOf(findText) + findText.length();
						// Walk back to the opening '<' of the span tag.
						StringBuilder temp = new StringBuilder();
						char cha;
						while (index > 0) {
							cha = text.charAt(index);
							temp.append(cha);
							if (cha == '<') {
								break;
							}
							index--;
						}
						temp = temp.reverse();
						// The span runs from the first occurrence of the recovered opening tag to
						// the first "</SPAN>" after it, matched case-insensitively. That whole
						// range, closing tag included, is replaced by the generated HTML.
						int start = text.indexOf(temp.toString());
						String upperText = text.toUpperCase();
						int end = upperText.indexOf("</SPAN>", start) + "</SPAN>".length();
						sb.replace(start, end, html);
						text = sb.toString();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return text;
	}

	/**
	 * Builds or refreshes the template store for storeVersionNum and returns its GUID. With no
	 * stored data, it renders the template and inserts a new row with TAG set to the store count
	 * plus one. With stored data and visibility code 1, it re-renders in place with TAG 1.
	 * Otherwise it re-renders only if the work authorization is neither saved nor emailed. The
	 * result is "" only when the insert branch had no template text.
	 */
	private String createTemplateStore() {
		WoAuthType template;
		String id = "";

		// Visibility code 1 leaves the ##key## manual placeholders unfilled in the insert branch.
		// In the refresh branch for code 1, they are filled anyway.
		int visCtrl = GenericDAO.getWoTypeCtlVisibilityCode(_woGuId);
		template = GenericDAO.getWoAuthTemplate(_woGuId);
		String data = GenericDAO.getTemplateStoreDataByVersion(_woGuId, Utils.getKeyValue("LOSSID"), "1", storeVersionNum);

		if (StringUtil.isEmpty(data)) {
			String newData;
			if (!StringUtil.isEmpty(_htmlData)) {
				newData = appendDynamicRowsToStore(template.get_wo_template_descr());
			} else {
				newData = template.get_wo_template_descr();
			}

			if (!StringUtil.isEmpty(newData)) {
				// Hex character references are converted back to HTML. Then the percent-encoded
				// line feed entity is removed and the non-breaking space entity becomes a plain
				// space.
				newData = EntityDecoder.hexaCharToHtml(newData);
				newData = newData.replace("%26#xA;", "");
				newData = newData.replace("%26nbsp;", " ");
				if (visCtrl != 1) {
					newData = hideManualDataInfo(newData, _woGuId);
				}
				newData = replaceKeyMaps(newData);

				String pricingTemplate = GenericDAO.isCustomPricingTemplate(_woGuId);

				// Loss, franchise, owner and insurance placeholders are filled first. The FranId
				// and PAC placeholders then follow, in both their literal pound-sign form and
				// their &pound; entity form.
				newData = WorkAuthUtils.replaceLossProperties(newData);
				newData = WorkAuthUtils.fillFranchiseInfo(newData);
				newData = WorkAuthUtils.setOwnerAddressInfo(newData);
				newData = WorkAuthUtils.setOwnerPhone(newData);
				newData = WorkAuthUtils.fillInsuranceCompanyInfo(newData);
				Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
				newData = replace(newData, "&pound;&pound;Adjuster Name&pound;&pound;", "");
				newData = replace(newData, "££FranId££", loss.get_franid());
				newData = replace(newData, "&pound;&pound;FranId&pound;&pound;", loss.get_franid());
				newData = replace(newData, "££PAC££", loss.get_pri_acct_cd());
				newData = replace(newData, "&pound;&pound;PAC&pound;&pound;", loss.get_pri_acct_cd());
				// For a custom pricing template, data is overwritten with the formatted price
				// list, which replaces the Custom Pricing placeholder in both forms.
				if (!StringUtil.isEmpty(pricingTemplate)) {
					if (alFields != null && alFields.size() > 0) {
						data = getSavedPriceList();
					} else {
						data = getSavedPriceList();
					}

					newData = replace(newData, "&pound;&pound;Custom Pricing&pound;&pound;", data);
					newData = replace(newData, "££Custom Pricing££", data);
				}

				try{
					// Inline "display: none;" styles are removed so hidden parts become visible. A
					// failure here is printed and the text from the steps before is kept.
					newData = newData.replaceAll("display: none;", "");
					newData = WorkAuthUtils.replaceDynamicProperties(newData);
				}catch(Exception e){
					e.printStackTrace();
				}

				// The markup is stored in percent-encoded entity form. '>' and '<' are replaced
				// before '&', and since "%26" contains no '&', the new forms are not escaped
				// again. For example, <b>A&B</b> becomes %26lt;b%26gt;A%26amp;B%26lt;/b%26gt;.
				newData = newData.replace(">", "%26gt;");
				newData = newData.replace("<", "%26lt;");
				newData = newData.replace("&", "%26amp;");
				newData = newData.replace("\"", "%26quot;");
				newData = newData.replace("£", "%26pound;");

				ContentValues values = new ContentValues();
				id = StringUtil.getGuid();
				values.put("GUID_TX", id);
				values.put("PROJECT_ID_TX", Utils.getKeyValue("LOSSID"));
				values.put("TEMPLATE_ID_TX", _woGuId);
				values.put("TEMPLATE_DESC", newData);
				values.put("ACTIVE", "1");
				values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				values.put("TIMESTAMP", StringUtil.getUTCTime2());
				values.put("CREATION_DT", StringUtil.getUTCTime2());
				// The TAG of a first store is one more than the existing store count for this
				// template.
				values.put("TAG", GenericDAO.getStoreCount(_woGuId) + 1);
				values.put("DIRTY", 1);
				try {
					CustomSQLHelper.insertRowsToStoreTab(values);
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		} else {

			// This branch updates the existing row under the same GUID, so the id returned does
			// not change.
			if (visCtrl == 1) {
				// Store exists and changes are allowed: refresh it in place.
				id = GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"), _woGuId, storeVersionNum);
				String newData;
				if (!StringUtil.isEmpty(_htmlData)) {
					newData = appendDynamicRowsToStore(template.get_wo_template_descr());
				} else {
					newData = template.get_wo_template_descr();
				}

				if (!StringUtil.isEmpty(newData)) {
					newData = EntityDecoder.hexaCharToHtml(newData);
					newData = newData.replace("%26#xA;", "");
					newData = newData.replace("%26nbsp;", " ");
					newData = hideManualDataInfo(newData, _woGuId);
					newData = replaceKeyMaps(newData);

					String pricingTemplate = GenericDAO.isCustomPricingTemplate(_woGuId);

					newData = WorkAuthUtils.replaceLossProperties(newData);
					newData = WorkAuthUtils.fillFranchiseInfo(newData);
					newData = WorkAuthUtils.setOwnerAddressInfo(newData);
					newData = WorkAuthUtils.setOwnerPhone(newData);
					newData = WorkAuthUtils.fillInsuranceCompanyInfo(newData);
					Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
					newData = replace(newData, "&pound;&pound;Adjuster Name&pound;&pound;", "");
					newData = replace(newData, "££FranId££", loss.get_franid());
					newData = replace(newData, "&pound;&pound;FranId&pound;&pound;", loss.get_franid());
					newData = replace(newData, "££PAC££", loss.get_pri_acct_cd());
					newData = replace(newData, "&pound;&pound;PAC&pound;&pound;", loss.get_pri_acct_cd());
					if (!StringUtil.isEmpty(pricingTemplate)) {
						if (alFields != null && alFields.size() > 0) {
							data = getSavedPriceList();
						} else {
							data = getSavedPriceList();
						}

						newData = replace(newData, "&pound;&pound;Custom Pricing&pound;&pound;", data);
						newData = replace(newData, "££Custom Pricing££", data);
					}

					try{
						newData = newData.replaceAll("display: none;", "");
						newData = WorkAuthUtils.replaceDynamicProperties(newData);
					}catch(Exception e){
						e.printStackTrace();
					}

					newData = newData.replace(">", "%26gt;");
					newData = newData.replace("<", "%26lt;");
					newData = newData.replace("&", "%26amp;");
					newData = newData.replace("\"", "%26quot;");
					newData = newData.replace("£", "%26pound;");

					ContentValues values = new ContentValues();
					values.put("GUID_TX", id);
					values.put("PROJECT_ID_TX", Utils.getKeyValue("LOSSID"));
					values.put("TEMPLATE_ID_TX", _woGuId);
					values.put("TEMPLATE_DESC", newData);
					values.put("ACTIVE", "1");
					values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
					values.put("TIMESTAMP", StringUtil.getUTCTime2());
					values.put("CREATION_DT", StringUtil.getUTCTime2());
					values.put("TAG", 1);
					values.put("DIRTY", 1);
					try {
						DBInitializer.getDbHelper().updateRow2("WORKAUTHORIZATION_SAVETEMPLATE_STORE", values, "GUID_TX=?", id);
					} catch (Throwable th) {
						th.printStackTrace();
					}
				}
			} else {
				// The existing GUID is returned even when the row is left unchanged because the
				// form was already saved or emailed.
				id = GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"), _woGuId, storeVersionNum);
				boolean isFormEmailed = GenericDAO.isFormEmailed(_woGuId, Utils.getKeyValue("LOSSID"));

				if (!GenericDAO.isWorkAuthorizationSaved(_woGuId) && !isFormEmailed) {

					String newData;
					if (!StringUtil.isEmpty(_htmlData)) {
						newData = appendDynamicRowsToStore(template.get_wo_template_descr());
					} else {
						newData = template.get_wo_template_descr();
					}

					if (!StringUtil.isEmpty(newData)) {
						newData = EntityDecoder.hexaCharToHtml(newData);

						newData = newData.replace("%26#xA;", "");
						newData = newData.replace("%26nbsp;", " ");

						if (visCtrl != 1) {
							newData = hideManualDataInfo(newData, _woGuId);
						}

						newData = replaceKeyMaps(newData);

						String pricingTemplate = GenericDAO.isCustomPricingTemplate(_woGuId);
						newData = WorkAuthUtils.replaceLossProperties(newData);
						newData = WorkAuthUtils.fillFranchiseInfo(newData);
						newData = WorkAuthUtils.setOwnerAddressInfo(newData);
						newData = WorkAuthUtils.setOwnerPhone(newData);
						newData = WorkAuthUtils.fillInsuranceCompanyInfo(newData);
						Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
						newData = replace(newData, "&pound;&pound;Adjuster Name&pound;&pound;", "");
						newData = replace(newData, "££FranId££", loss.get_franid());
						newData = replace(newData, "&pound;&pound;FranId&pound;&pound;", loss.get_franid());
						newData = replace(newData, "££PAC££", loss.get_pri_acct_cd());
						newData = replace(newData, "&pound;&pound;PAC&pound;&pound;", loss.get_pri_acct_cd());
						if (!StringUtil.isEmpty(pricingTemplate)) {
							if (alFields != null && alFields.size() > 0) {
								data = getSavedPriceList();
							} else {
								data = getSavedPriceList();
							}

							newData = replace(newData, "&pound;&pound;Custom Pricing&pound;&pound;", data);
							newData = replace(newData, "££Custom Pricing££", data);
						}

						try{
							newData = newData.replaceAll("display: none;", "");
							newData = WorkAuthUtils.replaceDynamicProperties(newData);
						}catch(Exception e){
							e.printStackTrace();
						}

						newData = newData.replace(">", "%26gt;");
						newData = newData.replace("<", "%26lt;");
						newData = newData.replace("&", "%26amp;");
						newData = newData.replace("\"", "%26quot;");
						newData = newData.replace("£", "%26pound;");

						ContentValues values = new ContentValues();
						values.put("GUID_TX", id);
						values.put("PROJECT_ID_TX", Utils.getKeyValue("LOSSID"));
						values.put("TEMPLATE_ID_TX", _woGuId);
						values.put("TEMPLATE_DESC", newData);
						values.put("ACTIVE", "1");
						values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
						values.put("TIMESTAMP", StringUtil.getUTCTime2());
						values.put("CREATION_DT", StringUtil.getUTCTime2());
						values.put("TAG", 1);
						values.put("DIRTY", 1);
						try {
							DBInitializer.getDbHelper().updateRow2("WORKAUTHORIZATION_SAVETEMPLATE_STORE", values, "GUID_TX=?", id);
						} catch (Throwable th) {
							th.printStackTrace();
						}

					}
				}
			}
		}
		return id;
	}

	/**
	 * Fills every ##key## placeholder that ParsingUtil finds with the text box value saved for
	 * that key, or with an empty string when no value is saved. "%2B" in a value becomes '+'. For
	 * example, key NAME replaces ##NAME## everywhere.
	 */
	public static String hideManualDataInfo(String newData, String woId) {
		ArrayList<String> manualDataList = ParsingUtil.GetManualDataList(newData);
		if (manualDataList != null && manualDataList.size() != 0) {
			for (String str : manualDataList) {
				String value = GenericDAO.getManualDataUsingKey(woId, str, "TB");
				value = value.replaceAll("%2B", "+");
				// Backslashes are doubled, and '$' is escaped below, because replaceAll treats
				// both specially in the replacement. For example, $5\x becomes \$5\\x and is
				// inserted as $5\x.
				value = value.replace("\\", "\\\\");
				if (!StringUtil.isEmpty(value)) {
					if (value.contains("$")) {
						// Escape '$' so it is taken literally by replaceAll.
						char c;
						StringBuilder s = new StringBuilder();
						int length = value.length();
						for (int i = 0; i < length; i++) {
							c = value.charAt(i);
							if (c == '$')
								s.append("\\");
							s.append(c);
						}
						value = s.toString();
					}

					newData = newData.replaceAll("\\#\\#" + str + "\\#\\#", value);
				} else {
					newData = newData.replaceAll("\\#\\#" + str + "\\#\\#", "");
				}
			}
		}
		return newData;
	}

	/**
	 * Wraps EntityDecoder.replace. If it fails, the error is printed and the text comes back
	 * unchanged, so one bad placeholder does not stop the rest.
	 */
	private String replace(String text, String key, String value) {
		try {
			text = EntityDecoder.replace(text, key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Sets ACTIVE to 0 on every store row of this loss and template and marks each one dirty.
	 * Update failures are ignored. Returns the GUID list as looked up, which may be null or empty.
	 */
	private ArrayList<String> deactivateStore() {
		ArrayList<String> list = GenericDAO.getAllStoreGuids(Utils.getKeyValue("LOSSID"), _woGuId);
		if (list != null && list.size() > 0) {
			for (String s : list) {
				ContentValues values = new ContentValues();
				values.put("ACTIVE", "0");
				values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
				values.put("UPDATE_DT", StringUtil.getUTCTime2());
				values.put("DIRTY", 1);
				try {
					DBInitializer.getDbHelper().updateRow2("WORKAUTHORIZATION_SAVETEMPLATE_STORE", values, "GUID_TX=?", s);
				} catch (Throwable th) {
				}
			}
		}
		return list;
	}

	/**
	 * Deactivates the saved field rows of one store. They are matched by template, job number (the
	 * loss name) and store GUID.
	 */
	private void deactivateManualData(String templateGuid) {
		ContentValues values = new ContentValues();
		values.put("ACTIVE", "0");
		values.put("DIRTY", 1);
		String wa_template_id = _woGuId;
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

		String jobNo = loss.get_loss_nm();
		String woStoreIdTx = templateGuid;
		String whereargs[] = { wa_template_id, jobNo, woStoreIdTx };
		try {
			DBInitializer.getDbHelper().updateRow2("WORKAUTHORIZATION_TEMPLATE_DETAILS", values, "WA_TEMPLATE_ID=? AND JOBNO=? AND WO_STORE_ID_TX=?",
					whereargs);
		} catch (Exception ex) {
		}
	}

	/**
	 * The signatures must first be bound to this store and set inactive, because
	 * deactivateSketches selects only inactive signatures that point at the store.
	 */
	private void deactivateSignature(String templateTxId) {
		updateSignature(templateTxId, "0");
		deactivateSketches(templateTxId);
	}

	/**
	 * PARENT_ID of a check box row holds the loss id, so the rows are matched by template, loss
	 * and store.
	 */
	private void deactivateCheckBox(String templateTxId) {
		ContentValues values = new ContentValues();

		values.put("ACTIVE", "0");
		values.put("DIRTY", 1);
		values.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
		String whArgs[] = { _woGuId, Utils.getKeyValue("LOSSID"), templateTxId };

		try {
			DBInitializer.getDbHelper().updateRow2("WATemplateCheckBoxDetail", values, "TEMPLATE_ID=? AND PARENT_ID=? AND WO_STORE_ID_TX=?", whArgs);
		} catch (Exception ex) {
		}
	}

	/**
	 * Deactivates the sketches of the inactive signatures bound to the given
	 * template store.
	 */
	private void deactivateSketches(String templateTxId) {
		// For each matching signature, the sketch details are deactivated through a subquery on
		// SKETCHNAME, then the sketch names themselves. Errors stop the loop silently, and the
		// cursor is closed afterwards in every case.
		String[] args = { templateTxId, Utils.getKeyValue("LOSSID") };

		Cursor c = null;
		try {
			c = DBInitializer
					.getDbHelper()
					.getWritableDatabase()
					.rawQuery("SELECT GUID_TX FROM WORK_AUTH_SIG WHERE WOSIG_STORE_ID_TX=? and LOSS_GUID=? AND ( ACTIVE='0' OR UPPER(ACTIVE)='FALSE')",
							args);
			String activeSignId;
			while (c.moveToNext()) {
				activeSignId = c.getString(0);
				String[] signIdArgs = { activeSignId };
				DBInitializer
						.getDbHelper()
						.tryExecuteWithArgs(
								"UPDATE SKETCHDETAILS SET ACTIVE='0',DIRTY=1 WHERE PARENT_GUID IN(SELECT GUID_TX FROM SKETCHNAME WHERE PARENT_GUID=?)",
								signIdArgs);
				DBInitializer.getDbHelper().tryExecuteWithArgs("UPDATE SKETCHNAME SET ACTIVE='0',DIRTY=1 WHERE PARENT_GUID=?", signIdArgs);
			}
		} catch (Throwable th) {
		}
		GenericDAO.closeCursor(c);
	}

	private void updateCheckBox(String templateTxId, String active) {
		Utils.updateCheckBox(_woGuId, templateTxId, active);
	}

	private void updateTemplate(String templateTxId, String active) {
		Utils.updateTemplate(_woGuId, templateTxId, active);
	}

	/**
	 * Rebinds every signature row of every signature type on this template and loss to the given
	 * store and sets its ACTIVE value. The match is by relation and signature type, not by the
	 * previous store.
	 */
	private void updateSignature(String templateTxId, String active) {
		ContentValues values = new ContentValues();
		values.put("WOSIG_STORE_ID_TX", templateTxId);
		values.put("ACTIVE", active);
		values.put("DIRTY", 1);
		for (SignatureType type : GenericDAO.getWoAuthSignatures(_woGuId)) {
			String workTypeRelGuid = GenericDAO.getWoTypeGuid(type.get_guidText(), _woGuId);
			String sinTypeGuid = type.get_guidText();
			String[] args = { workTypeRelGuid, sinTypeGuid, Utils.getKeyValue("LOSSID") };
			try {
				DBInitializer.getDbHelper().updateRow2("WORK_AUTH_SIG", values, "WORK_TYPE_REL_GUID=? and SIN_TYPE_GUID=? and LOSS_GUID=?", args);
			} catch (Exception ex) {
			}
		}
	}

	private void goBack() {
		int customPricingTemplateComeBackPoint = CustomPricingHome.storeVersionNum;
		finish();
	}

	/**
	 * Inserts one WORK_AUTH_SIG row. The ContentValues mirror the bound columns, but the statement
	 * binds the values directly, all as strings. The id number is a millisecond timestamp. Because
	 * only a finally guards the insert, an insert failure propagates to saveFinalBitmap.
	 */
	private void saveWoAuthSig(String signatureGuid, String woSigStoreIdTx) {
		ContentValues values = new ContentValues();
		values.put("WORK_AUTH_SIG_ID_NB", Calendar.getInstance().getTimeInMillis());
		values.put("WORK_TYPE_REL_GUID", _woRelationGuid);
		values.put("SIN_TYPE_GUID", _signId);
		String time = StringUtil.getUTCTime2();
		values.put("CREATION_DT", time);
		values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		values.put("GUID_TX", signatureGuid);
		values.put("ACTIVE_NEW_IN", "1");
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		values.put("FRANID", loss.get_franid());
		values.put("PRI_ACCT_CD", SupervisorInfo.supervisor_pri_acct_cd);
		values.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
		values.put("ACTIVE", "1");
		values.put("WOSIG_STORE_ID_TX", woSigStoreIdTx);
		values.put("DIRTY", 1);
		SQLiteStatement query = DBInitializer.getDbHelper().db
				.compileStatement("INSERT INTO WORK_AUTH_SIG(WORK_AUTH_SIG_ID_NB,WORK_TYPE_REL_GUID,SIN_TYPE_GUID,CREATION_DT,CREATION_USER_ID,GUID_TX,ACTIVE_NEW_IN,FRANID,PRI_ACCT_CD,LOSS_GUID,ACTIVE,WOSIG_STORE_ID_TX,DIRTY) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
		try {
			query.clearBindings();
			// bindString throws IllegalArgumentException on a null value. A null signature id,
			// franchise id or account code therefore aborts the save.
			query.bindString(1, String.valueOf(Calendar.getInstance().getTimeInMillis()));
			query.bindString(2, _woRelationGuid);
			query.bindString(3, _signId);
			query.bindString(4, time);
			query.bindString(5, SupervisorInfo.supervisor_id);
			query.bindString(6, signatureGuid);
			query.bindString(7, "1");
			query.bindString(8, loss.get_franid());
			query.bindString(9, SupervisorInfo.supervisor_pri_acct_cd);
			query.bindString(10, Utils.getKeyValue("LOSSID"));
			query.bindString(11, "1");
			query.bindString(12, woSigStoreIdTx);
			query.bindString(13, "1");
			query.executeInsert();
		} finally {
			query.close();
		}
		// The loss is marked as changed after the insert. A failure of this step is ignored.
		try {
			DBInitializer.getDbHelper();
			GenericDAO.updateLossChangedStatus("1");
		} catch (Throwable th) {
		}
	}

	/**
	 * Inserts the SKETCHNAME row described by values. Returns parentGuid, which callers pass as
	 * the new sketch GUID, or null if compiling, binding or inserting fails.
	 */
	private String saveSketchNameInfo(String parentGuid, ContentValues values) {
		try {
			SQLiteStatement query = DBInitializer.getDbHelper().db
					.compileStatement("INSERT INTO SKETCHNAME(SKETCH_ID_NB,PARENT_GUID,PARENT_TYPE,SKETCH_NM,CREATION_DT,CREATION_USER_ID,GUID_TX,LOSS_GUID,ACTIVE,LOSS_ID_NB,IMG_LAT,IMG_LON,SIGNATORY) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
			try {
				query.clearBindings();
				query.bindString(1, values.getAsString("SKETCH_ID_NB"));
				query.bindString(2, values.getAsString("PARENT_GUID"));
				query.bindString(3, values.getAsString("PARENT_TYPE"));
				query.bindString(4, values.getAsString("SKETCH_NM"));
				query.bindString(5, values.getAsString("CREATION_DT"));
				query.bindString(6, values.getAsString("CREATION_USER_ID"));
				query.bindString(7, values.getAsString("GUID_TX"));
				query.bindString(8, values.getAsString("LOSS_GUID"));
				query.bindString(9, values.getAsString("ACTIVE"));
				query.bindString(10, values.getAsString("LOSS_ID_NB"));
				query.bindString(11, values.getAsString("IMG_LAT"));
				query.bindString(12, values.getAsString("IMG_LON"));
				query.bindString(13, values.getAsString("SIGNATORY"));
				query.executeInsert();
			} finally {
				query.close();
			}
		} catch (Throwable th) {
			th.printStackTrace();
			return null;
		}
		return parentGuid;
	}

	/**
	 * Creates the SKETCHNAME row under a signature and returns its GUID. It returns null if the
	 * insert failed; each saveSketchDetails call then fails on the null parent and shows its own
	 * toast.
	 */
	private String saveSketchName(String signatureGuid, String latitude, String longitude) {
		String guid = "";

		guid = StringUtil.getGuid();
		ContentValues values = new ContentValues();
		values.put("SKETCH_ID_NB", Calendar.getInstance().getTimeInMillis());
		values.put("PARENT_GUID", signatureGuid);
		// A normal signature takes its sketch name from the signature type. A revoke uses the
		// parent type CANCELLED-WORKAUTH and the template name with the franchise and a suffix.
		// For example, Auth and North give Auth[North]-Rejected. An empty template name gives an
		// empty sketch name.
		if (!_isRevoke) {
			values.put("PARENT_TYPE", "WORKAUTH");
			SignatureType sigType = GenericDAO.getSignatureType(_signId);
			values.put("SKETCH_NM", sigType.get_signName());
		} else {
			if (_isRevoke)
				values.put("PARENT_TYPE", "CANCELLED-WORKAUTH");
			else
				values.put("PARENT_TYPE", "CHANGEORDER");

			WoAuthType template = GenericDAO.getWoAuthTemplate(_woGuId);
			String sketchName = "";

			if (template != null) {
				sketchName = template._wo_name;
				if (!StringUtil.isEmpty(sketchName)) {
					String franchise = SupervisorInfo.supervisor_franchise;
					String s = "";
					if (_isRevoke) {
						s = sketchName + "[" + franchise + "]" + "-Rejected";
					} else if (_changeOrder)
						s = sketchName + "[" + franchise + "]" + "-ChangeOrder";
					sketchName = s;
					values.put("SKETCH_NM", sketchName);
				} else {
					values.put("SKETCH_NM", "");
				}
			} else
				values.put("SKETCH_NM", "");
		}
		// The creation date here comes from StringUtil.formatDate on the current time, unlike the
		// other rows, which use getUTCTime2.
		values.put("CREATION_DT", StringUtil.formatDate(Calendar.getInstance().getTimeInMillis()));
		values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		values.put("GUID_TX", guid);
		values.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
		values.put("ACTIVE", "1");
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		String lossNbId = loss.get_loss_id_nb();
		values.put("LOSS_ID_NB", lossNbId);
		values.put("IMG_LAT", latitude);
		values.put("IMG_LON", longitude);
		values.put("DIRTY", 1);
		if (_isRevoke) {
			values.put("SIGNATORY", StringUtil.toString(_etSignatory.getText().toString()));
		} else {
			values.put("SIGNATORY", "");
		}
		try {
			guid = saveSketchNameInfo(guid, values);
			GenericDAO.updateLossChangedStatus("1");
		} catch (Throwable th) {
		}
		return guid;
	}

	/**
	 * Inserts one stroke as a SKETCHDETAILS row, with its point string, its segment number and the
	 * fixed color "0,0,0". A failure shows a toast, and the caller moves on to the next segment.
	 */
	private void saveSketchDetails(String sketchTxId, String data, int segId) {

		String guid = StringUtil.getGuid();
		ContentValues values = new ContentValues();
		values.put("PARENT_GUID", sketchTxId);
		values.put("SEGMENT_ID_NB", "" + segId);
		values.put("POINTS", data);
		values.put("COLOR", "0,0,0");
		values.put("GUID_TX", guid);
		values.put("ACTIVE", "1");
		values.put("DIRTY", 1);
		values.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
		try {
			SQLiteStatement query = DBInitializer.getDbHelper().db
					.compileStatement("INSERT INTO SKETCHDETAILS(PARENT_GUID,SEGMENT_ID_NB,POINTS,COLOR,GUID_TX,ACTIVE,DIRTY,LOSS_GUID) VALUES(?,?,?,?,?,?,?,?)");
			try {
				query.clearBindings();
				query.bindString(1, sketchTxId);
				query.bindString(2, "" + segId);
				query.bindString(3, data);
				query.bindString(4, "0,0,0");
				query.bindString(5, guid);
				query.bindString(6, "1");
				query.bindString(7, "1");
				query.bindString(8, Utils.getKeyValue("LOSSID"));
				query.executeInsert();
			} finally {
				query.close();
			}
			GenericDAO.updateLossChangedStatus("1");
		} catch (Throwable _ex) {
			_ex.printStackTrace();
			Utils.showToast(DrawActivity.this, "Failed to save signature segment");
		}
	}

	/**
	 * Back finishes the screen but leaves the shared saved flag as it was, unlike the on-screen
	 * back button. Other keys return false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return false;
	}

	/**
	 * Saves text box values as TB rows. Each entry is split on '|': the first token is the key,
	 * and the last later token wins as the value. StringTokenizer skips empty tokens, so "|v"
	 * yields key v with an empty value. Unlike the other savers, empty values are still written.
	 */
	private void saveTextBoxInfo() {
		StringTokenizer st;
		String key, value;
		int tokenIndex;
		String _eTag;

		int visCtrl = GenericDAO.getWoTypeCtlVisibilityCode(_woGuId);
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		for (String data : _textBoxData) {
			st = new StringTokenizer(data, "|");
			tokenIndex = 0;
			key = "";
			value = "";
			while (st.hasMoreTokens()) {
				if (tokenIndex == 0) {
					key = st.nextToken();
				} else {
					value = st.nextToken();
				}
				tokenIndex++;
			}

			ContentValues values = new ContentValues();
			// A new row is inserted when no TB row exists yet for this template, job number and
			// key. Otherwise the existing row's value is updated.
			if (!GenericDAO.isControDataCreated(_woGuId, loss.get_loss_nm(), key, "TB")) {
				String storeGuid = GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"), _woGuId, storeVersionNum);
				_eTag = StringUtil.getGuid();
				values.put("WA_TEMPLATE_DET_ID", _eTag);
				values.put("WA_TEMPLATE_ID", _woGuId);
				values.put("JOBNO", loss.get_loss_nm());
				values.put("FRANID", loss.get_franid());
				// With visibility code 1, keys ending in CNTL (in any case) are stored
				// upper-cased. This applies only when the row is first inserted.
				if (visCtrl == 1
						&& key.toUpperCase().endsWith("CNTL")) {
					key = key.toUpperCase();
				}
				values.put("KEYCODE", key);

				try {
					if (!StringUtil.isEmpty(value)) {
						// "%26" becomes "&amp;" before StringUtil.forXML runs. A failure leaves
						// the value as it was at that point.
						value = value.replaceAll("%26", "&amp;");
						value = StringUtil.forXML(value);
					}
				} catch (Throwable th) {
				}
				values.put("VALUE", value);
				values.put("ACTIVE", "true");
				values.put("WA_TEMPLATE_DET_ID_NB", "" + Calendar.getInstance().getTimeInMillis());
				values.put("CREATED_BY", SupervisorInfo.supervisor_name);
				values.put("CREATION_DT", StringUtil.getUTCTime2());
				values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				values.put("WO_STORE_ID_TX", storeGuid);
				values.put("KEYTYPE", "TB");
				values.put("DIRTY", 1);
				try {
					CustomSQLHelper.insertRowsToWoTemplateDetails(values);
				} catch (Throwable th) {
				}
			} else {
				values = new ContentValues();
				values.put("KEYCODE", key);
				values.put("KEYTYPE", "TB");
				values.put("DIRTY", 1);
				try {
					if (!StringUtil.isEmpty(value)) {
						value = value.replaceAll("%26", "&amp;");
						value = StringUtil.forXML(value);
					}
				} catch (Throwable th) {
				}
				values.put("VALUE", value);
				String whereArgs[] = { _woGuId, loss.get_loss_nm(), key };
				try {
					DBInitializer.getDbHelper().updateRow2("WORKAUTHORIZATION_TEMPLATE_DETAILS", values, "WA_TEMPLATE_ID=? AND JOBNO=? and keycode=?",
							whereArgs);
				} catch (Throwable th) {
				}
			}
		}
		saveRowsAndCols("");
	}

	/**
	 * Stores each non-empty radio value as a check box row. INSERT OR REPLACE reuses an existing
	 * row's GUID, so the row is replaced rather than added again. Nothing is written once the work
	 * authorization is saved. Returns whether the last row written succeeded.
	 */
	private boolean saveRadioButtonInfo() {
		boolean isRadioButtonSaved = false;
		if (GenericDAO.isWorkAuthorizationSaved(_woGuId)) {
			return false;
		}
		StringTokenizer st;
		String key;
		int tokenIndex;
		String value;
		String cacheid;
		for (String data : _radioButtonData) {
			st = new StringTokenizer(data, "|");
			tokenIndex = 0;
			key = "";
			value = "";
			while (st.hasMoreTokens()) {
				if (tokenIndex == 0) {
					key = st.nextToken();
				} else {
					value = st.nextToken();
				}
				tokenIndex++;
			}
			if (StringUtil.isEmpty(value)) {
				continue;
			}
			try {
				if (!StringUtil.isEmpty(value)) {
					// The value is encoded and made XML-safe. Newlines and carriage returns then
					// become XML character references, so multi-line values survive in one
					// attribute.
					value = Utils.getEncodingValue(value);
					value = StringUtil.forXML(value);
					value = value.replace("\n", "&#xA;");
					value = value.replace("\r", "&#xD;");
					value = value.replace("\r\n", "&#xD;&#xA;");
				}
			} catch (Throwable th) {
			}
			WoTemplateCheckBox check = GenericDAO.getCheckBoxState(_woGuId, key);
			if (check != null) {
				cacheid = check.get_guidTx();
			} else {
				cacheid = StringUtil.getGuid();
			}
			try {
				// The radio value goes into CHECKED, the loss id into both PARENT_ID and
				// loss_guid, and dirty is "1".
				String[] whArgs = { cacheid, value, Utils.getKeyValue("LOSSID"), _woGuId, key, SupervisorInfo.supervisor_id,
						StringUtil.getUTCTime2(), "1", Utils.getKeyValue("LOSSID") };
				DBInitializer
						.getDbHelper()
						.insertWithArgs(
								"INSERT OR REPLACE INTO WATemplateCheckBoxDetail (GUID_TX,CHECKED,PARENT_ID,TEMPLATE_ID,CHECKBOX_ID,CREATION_USER_ID,CREATION_DT,dirty,loss_guid) VALUES (?,?,?,?,?,?,?,?,?)",
								whArgs);
				isRadioButtonSaved = true;
			} catch (Throwable th) {
				// A failed row resets the result for the rows saved before it.
				isRadioButtonSaved = false;
			}
		}
		return isRadioButtonSaved;
	}

	/**
	 * Saves div visibility values as VIS rows, inserting or updating by template, job number and
	 * key. Entries with empty values are skipped.
	 */
	private void saveDivData() {
		StringTokenizer st;
		String key, value;
		int tokenIndex;
		String _eTag;

		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		for (String data : _divData) {
			st = new StringTokenizer(data, "|");
			tokenIndex = 0;
			key = "";
			value = "";
			while (st.hasMoreTokens()) {
				if (tokenIndex == 0) {
					key = st.nextToken();
				} else {
					value = st.nextToken();
				}
				tokenIndex++;
			}

			if (StringUtil.isEmpty(value)) {
				continue;
			}

			ContentValues values = new ContentValues();
			if (!GenericDAO.isControDataCreated(_woGuId, loss.get_loss_nm(), key, "VIS")) {
				String storeGuid = GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"), _woGuId, storeVersionNum);
				_eTag = StringUtil.getGuid();
				values.put("WA_TEMPLATE_DET_ID", _eTag);
				values.put("WA_TEMPLATE_ID", _woGuId);
				values.put("JOBNO", loss.get_loss_nm());
				values.put("FRANID", loss.get_franid());
				values.put("KEYCODE", key);
				values.put("DIRTY", 1);
				try {
					if (!StringUtil.isEmpty(value)) {
						value = Utils.getEncodingValue(value);
						value = StringUtil.forXML(value);
					}
				} catch (Throwable th) {
				}
				values.put("VALUE", value);
				values.put("ACTIVE", "true");
				values.put("WA_TEMPLATE_DET_ID_NB", "" + Calendar.getInstance().getTimeInMillis());
				values.put("CREATED_BY", SupervisorInfo.supervisor_name);
				values.put("CREATION_DT", StringUtil.getUTCTime2());
				values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				values.put("WO_STORE_ID_TX", storeGuid);
				values.put("KEYTYPE", "VIS");
				try {
					CustomSQLHelper.insertRowsToWoTemplateDetails(values);
				} catch (Throwable th) {
				}
			} else {
				values.put("KEYCODE", key);
				values.put("KEYTYPE", "VIS");
				values.put("DIRTY", 1);
				try {
					if (!StringUtil.isEmpty(value)) {
						value = Utils.getEncodingValue(value);
						value = StringUtil.forXML(value);
					}
				} catch (Throwable th) {
				}
				values.put("VALUE", value);
				String whereArgs[] = { _woGuId, loss.get_loss_nm(), key };
				try {
					DBInitializer
							.getDbHelper()
							.updateRow2("WORKAUTHORIZATION_TEMPLATE_DETAILS", values, "WA_TEMPLATE_ID=? AND JOBNO=? and keycode=?", whereArgs);
				} catch (Throwable th) {
				}
			}
		}
	}

	/**
	 * Saves drop-down selections as DPD rows, inserting or updating by template, job number and
	 * key. Entries with empty values are skipped.
	 */
	private void saveDropDownData() {
		StringTokenizer st;
		String key, value;
		int tokenIndex;
		String _eTag;

		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		for (String data : _dropDownData) {
			st = new StringTokenizer(data, "|");
			tokenIndex = 0;
			key = "";
			value = "";
			while (st.hasMoreTokens()) {
				if (tokenIndex == 0) {
					key = st.nextToken();
				} else {
					value = st.nextToken();
				}
				tokenIndex++;
			}

			if (StringUtil.isEmpty(value)) {
				continue;
			}

			ContentValues values = new ContentValues();
			if (!GenericDAO.isControDataCreated(_woGuId, loss.get_loss_nm(), key, "DPD")) {
				String storeGuid = GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"), _woGuId, storeVersionNum);
				_eTag = StringUtil.getGuid();
				values.put("WA_TEMPLATE_DET_ID", _eTag);
				values.put("WA_TEMPLATE_ID", _woGuId);
				values.put("JOBNO", loss.get_loss_nm());
				values.put("FRANID", loss.get_franid());
				values.put("KEYCODE", key);
				values.put("DIRTY", 1);
				try {
					if (!StringUtil.isEmpty(value)) {
						value = Utils.getEncodingValue(value);
						value = StringUtil.forXML(value);
					}
				} catch (Throwable th) {
				}
				values.put("VALUE", value);
				values.put("ACTIVE", "true");
				values.put("WA_TEMPLATE_DET_ID_NB", "" + Calendar.getInstance().getTimeInMillis());
				values.put("CREATED_BY", SupervisorInfo.supervisor_name);
				values.put("CREATION_DT", StringUtil.getUTCTime2());
				values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				values.put("WO_STORE_ID_TX", storeGuid);
				values.put("KEYTYPE", "DPD");
				try {
					CustomSQLHelper.insertRowsToWoTemplateDetails(values);
				} catch (Throwable th) {
				}
			} else {
				values.put("KEYCODE", key);
				values.put("KEYTYPE", "DPD");
				values.put("DIRTY", 1);
				try {
					if (!StringUtil.isEmpty(value)) {
						value = Utils.getEncodingValue(value);
						value = StringUtil.forXML(value);
					}
				} catch (Throwable th) {
				}
				values.put("VALUE", value);
				String whereArgs[] = { _woGuId, loss.get_loss_nm(), key };
				try {
					DBInitializer
							.getDbHelper()
							.updateRow2("WORKAUTHORIZATION_TEMPLATE_DETAILS", values, "WA_TEMPLATE_ID=? AND JOBNO=? and keycode=?", whereArgs);
				} catch (Throwable th) {
				}
			}
		}
	}

	/**
	 * Saves text area values as TA rows, inserting or updating by template, job number and key.
	 * Line breaks become XML character references. Entries with empty values are skipped.
	 */
	private void saveTextAreaInfo() {
		StringTokenizer st;
		String key, value;
		String _eTag;

		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		for (String data : _textAreaData) {
			st = new StringTokenizer(data, "|");
			int tokenIndex = 0;
			key = "";
			value = "";
			while (st.hasMoreTokens()) {
				if (tokenIndex == 0) {
					key = st.nextToken();
				} else {
					value = st.nextToken();
				}
				tokenIndex++;
			}
			if (StringUtil.isEmpty(value)) {
				continue;
			}
			if (!GenericDAO.isControDataCreated(_woGuId, loss.get_loss_nm(), key, "TA")) {
				String storeGuid = GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"), _woGuId, storeVersionNum);
				ContentValues values = new ContentValues();
				_eTag = StringUtil.getGuid();
				values.put("WA_TEMPLATE_DET_ID", _eTag);
				values.put("WA_TEMPLATE_ID", _woGuId);
				values.put("JOBNO", loss.get_loss_nm());
				values.put("FRANID", loss.get_franid());
				values.put("KEYCODE", key);
				values.put("DIRTY", 1);
				try {
					if (!StringUtil.isEmpty(value)) {
						value = Utils.getEncodingValue(value);
						value = StringUtil.forXML(value);
						value = value.replace("\n", "&#xA;");
						value = value.replace("\r", "&#xD;");
						value = value.replace("\r\n", "&#xD;&#xA;");
					}
				} catch (Throwable th) {
				}
				values.put("VALUE", value);
				values.put("ACTIVE", "true");
				values.put("WA_TEMPLATE_DET_ID_NB", "" + Calendar.getInstance().getTimeInMillis());
				values.put("CREATED_BY", SupervisorInfo.supervisor_name);
				values.put("CREATION_DT", StringUtil.getUTCTime2());
				values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				values.put("WO_STORE_ID_TX", storeGuid);
				values.put("KEYTYPE", "TA");
				values.put("DIRTY", 1);
				try {
					CustomSQLHelper.insertRowsToWoTemplateDetails(values);
				} catch (Throwable th) {
				}
			} else {
				ContentValues values = new ContentValues();
				values.put("KEYCODE", key);
				values.put("KEYTYPE", "TA");
				values.put("DIRTY", 1);
				try {
					if (!StringUtil.isEmpty(value)) {
						value = Utils.getEncodingValue(value);
						value = StringUtil.forXML(value);
						value = value.replace("\n", "&#xA;");
						value = value.replace("\r", "&#xD;");
						value = value.replace("\r\n", "&#xD;&#xA;");
					}
				} catch (Throwable th) {
				}
				values.put("VALUE", value);
				String whereArgs[] = { _woGuId, loss.get_loss_nm(), key };

				try {
					DBInitializer.getDbHelper().updateRow2("WORKAUTHORIZATION_TEMPLATE_DETAILS", values, "WA_TEMPLATE_ID=? AND JOBNO=? and keycode=?",
							whereArgs);
				} catch (Throwable th) {
				}

			}
		}
	}

	/**
	 * The drawing surface. It turns touch events into strokes on the activity's shared mPath and
	 * fills sb and al, which saveFinalBitmap later reads.
	 */
	private class MyView extends View {

		private Paint pt = new Paint();

		/**
		 * The watermark is drawn until the first touch down. After that, only the path is drawn.
		 */
		boolean _drawFirstTime = true;

		private MyView(Context c) {
			super(c);

			// The constructor replaces the activity's shared path, so a new view starts from a
			// blank signature.
			mPath = new Path();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// A translucent grey rectangle marks where drawing is accepted. In landscape it spans
			// x from a quarter of the width to three quarters minus 50, and y from 0 to half the
			// height minus 50; for 1920x1080 that is x 480 to 1390 and y 0 to 490. In portrait it
			// is the top third, for example 0 to 640 on a 1920 px tall screen.
			pt.setColor(Color.argb(100, 200, 196, 196));
			canvas.drawColor(Color.WHITE);
			_width = dm.widthPixels;
			_height = dm.heightPixels;
			if (dm.widthPixels > dm.heightPixels) {
				canvas.drawRect(_width / 4, 0, _width - _width / 4 - 50, _height - _height / 2 - 50, pt);
			} else {
				canvas.drawRect(0, 0, dm.widthPixels, dm.heightPixels / 3, pt);
			}
			if (_drawFirstTime) {
				drawWaterMarkText(canvas);
			} else {
				canvas.drawPath(mPath, mPaint);
			}
		}

		/**
		 * Draws the signer's name in translucent italic text inside the marked area. In landscape
		 * it sits at a third of the width and a quarter of the height; in portrait it sits at the
		 * left edge, halfway down the top third. All values come from integer division.
		 */
		private void drawWaterMarkText(Canvas canvas) {
			Paint textPt = new Paint();
			textPt.setARGB(130, 230, 230, 0);
			Typeface tf = Typeface.defaultFromStyle(Typeface.ITALIC);
			textPt.setTypeface(tf);
			textPt.setStrokeWidth(100);
			textPt.setTextSize(30);
			textPt.setMaskFilter(mEmboss);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				canvas.drawText(_signName, _width / 3, (_height - _height / 2) / 2, textPt);
			} else {
				canvas.drawText(_signName, 0, _height / 3 / 2, textPt);
			}
		}

		/**
		 * A move is recorded only if it travels at least 4 px on either axis. From (10,10), a move
		 * to (12,13) is ignored, while a move to (15,10) is recorded.
		 */
		private static final float TOUCH_TOLERANCE = 4;
		private float mX, mY;

		private void touch_start(float x, float y) {
			if (_drawFirstTime) {
				_drawFirstTime = false;
			}
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			sb = new StringBuilder();
			sb.append(x).append(",").append(y).append("$");
		}

		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// keep record of the points
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				sb.append(mX).append(",").append(mY).append("$");
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {
			// The stroke is closed with a line to the last recorded point, and that point is
			// appended once more. A tap at (5,5) therefore stores "5.0,5.0$5.0,5.0$".
			mPath.lineTo(mX, mY);
			_paths.add(mPath);
			sb.append(mX).append(",").append(mY).append("$");
			al.add(sb);
		}

		/**
		 * Touches outside the marked area are rejected, except ACTION_UP, which always passes so a
		 * started stroke is closed. Rejecting an ACTION_DOWN means Android sends no more events of
		 * that gesture to this view. A move outside the area is dropped while the stroke
		 * continues.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int stop = 0;

			if (_drawPaint) {

				float x = event.getX();
				float y = event.getY();
				// In landscape, touches left of a quarter of the width, right of three quarters,
				// or below half the height are outside, and they are rejected without a toast.
				// Unlike the drawn rectangle, these bounds do not subtract 50.
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (x < _width / 4 || x > _width - _width / 4 || y > _height - _height / 2)
						stop = 1;
					else
						stop = 2;
					if (stop == 1 && event.getAction() != MotionEvent.ACTION_UP) {
						return false;
					}
				} else {
					// In portrait, a touch below the top third shows a long toast and is rejected.
					if (y > dm.heightPixels / 3 && event.getAction() != MotionEvent.ACTION_UP) {
						Utils.showToast(DrawActivity.this, "Draw must be with in the marked area", Toast.LENGTH_LONG);
						return false;
					}
				}
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touch_start(x, y);
						invalidate();
						break;
					case MotionEvent.ACTION_MOVE:
						touch_move(x, y);
						invalidate();
						break;
					case MotionEvent.ACTION_UP:
						touch_up();
						invalidate();
						break;
				}
				return true;
			}
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CachedInfo._cameraLaunched = false;
	}

	/**
	 * Uses the pricing template id from the intent, or the template's custom pricing template if
	 * that is empty. The third argument to the formatter is true except for change orders.
	 */
	private String getSavedPriceList() {
		String templateId = _prTemplateId;
		templateId = StringUtil.toString(templateId);
		if (StringUtil.isEmpty(templateId)) {
			templateId = GenericDAO.isCustomPricingTemplate(_woGuId);
		}
		return StringUtil.getFormmatedSavedPriceList1(templateId, false, !_changeOrder, _woGuId);
	}

	/**
	 * Always inserts a new store row with a fresh GUID and TAG set to the last store version plus
	 * one, and returns that GUID. The manual placeholders are always filled. The template must be
	 * non-null. An empty template description writes nothing and returns "".
	 */
	private String createNewTemplateStore() {
		WoAuthType template;
		String id = "";

		template = GenericDAO.getWoAuthTemplate(_woGuId);

		if (!StringUtil.isEmpty(template.get_wo_template_descr())) {

			String newData = template.get_wo_template_descr();
			newData = EntityDecoder.hexaCharToHtml(newData);
			newData = newData.replace("%26#xA;", "");
			newData = newData.replace("%26nbsp;", " ");
			newData = hideManualDataInfo(newData, _woGuId);
			newData = replaceKeyMaps(newData);
			String pricingTemplate = GenericDAO.isCustomPricingTemplate(_woGuId);

			newData = WorkAuthUtils.replaceLossProperties(newData);
			newData = WorkAuthUtils.fillFranchiseInfo(newData);
			newData = WorkAuthUtils.setOwnerAddressInfo(newData);
			newData = WorkAuthUtils.setOwnerPhone(newData);
			newData = WorkAuthUtils.fillInsuranceCompanyInfo(newData);
			Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
			newData = replace(newData, "&pound;&pound;Adjuster Name&pound;&pound;", "");
			newData = replace(newData, "££FranId££", loss.get_franid());
			newData = replace(newData, "&pound;&pound;FranId&pound;&pound;", loss.get_franid());
			newData = replace(newData, "££PAC££", loss.get_pri_acct_cd());
			newData = replace(newData, "&pound;&pound;PAC&pound;&pound;", loss.get_pri_acct_cd());
			String classicData = "";
			if (!StringUtil.isEmpty(pricingTemplate)) {
				String data = null;
				if (alFields != null && alFields.size() > 0) {
					data = getSavedPriceList();
				} else {
					data = getSavedPriceList();
				}

				newData = replace(newData, "&pound;&pound;Custom Pricing&pound;&pound;", data);
				newData = replace(newData, "££Custom Pricing££", data);
				// The classic copy is taken only for a pricing template, before hidden styles are
				// removed, and with three fixed cell background colors stripped. Without a pricing
				// template it stays empty.
				classicData = replaceColorFormatting(newData);
			}

			try{
				newData = newData.replaceAll("display: none;", "");
				newData = WorkAuthUtils.replaceDynamicProperties(newData);
			}catch(Exception e){
				e.printStackTrace();
			}

			// The blue highlight wrapper is removed from the main copy only, before both copies
			// are escaped the same way.
			newData = newData.replace("<mark><font color='blue'>", "");
			newData = newData.replace("</font></mark>", "");
			newData = newData.replace(">", "%26gt;");
			newData = newData.replace("<", "%26lt;");
			newData = newData.replace("&", "%26amp;");
			newData = newData.replace("\"", "%26quot;");
			newData = newData.replace("£", "%26pound;");
			classicData = classicData.replace(">", "%26gt;");
			classicData = classicData.replace("<", "%26lt;");
			classicData = classicData.replace("&", "%26amp;");
			classicData = classicData.replace("\"", "%26quot;");
			classicData = classicData.replace("£", "%26pound;");

			ContentValues values = new ContentValues();
			id = StringUtil.getGuid();
			values.put("GUID_TX", id);
			values.put("PROJECT_ID_TX", Utils.getKeyValue("LOSSID"));
			values.put("TEMPLATE_ID_TX", _woGuId);
			values.put("TEMPLATE_DESC", newData);
			values.put("ACTIVE", "1");
			values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			values.put("TIMESTAMP", StringUtil.getUTCTime2());
			values.put("CREATION_DT", StringUtil.getUTCTime2());
			// The version TAG continues from the highest existing version, not from the count used
			// by createTemplateStore.
			values.put("TAG", GenericDAO.getLastStoreVersion(_woGuId) + 1);
			values.put("TEMPLATE_CLASSIC_DESC", classicData);
			values.put("DIRTY", 1);
			try {
				CustomSQLHelper.insertRowsToStoreTab(values);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		return id;
	}

	/**
	 * Only these three exact opening tags, with single-quoted colors, are reduced to a plain <td>.
	 * Other spellings are left as they are.
	 */
	private String replaceColorFormatting(String newData) {
		newData = newData.replace("<td bgcolor='#FA0A1D'>", "<td>");
		newData = newData.replace("<td bgcolor='#F88017'>", "<td>");
		newData = newData.replace("<td bgcolor='#a2d9ce'>", "<td>");
		return newData;
	}

	private String appendDynamicRowsToStore(String htmlTemplate) {
		String finalData;
		finalData = Utils.appendDynamicRowsToStore(htmlTemplate, _woGuId);
		return finalData;
	}

	private void saveRowsAndCols(String storeGuid) {
	}

	// Sends the signature log info to the server in the background.
	class NotifyServer extends AsyncTask<String, Integer, String> {
		/**
		 * NotifyServer runs the HTTP GET in the background, then finishes the activity. The footer
		 * XML is saved to SIGNINFOEXPORTLOG when the response contains FALSE or the request
		 * throws. This service name is placed in the URL header.
		 */
		static final String SRV_NAME = "UPWORKAUTHSIGNINFO";

		/**
		 * The log records handed over by saveFinalBitmap when the task was created.
		 */
		ArrayList<WorkAuthSigLog> alLog;

		NotifyServer(ArrayList<WorkAuthSigLog> logs) {
			alLog = logs;
		}

		public void onPostExecute(String result) {
			goBack();
		}

		protected String doInBackground(String... params) {
			StringBuilder url = new StringBuilder();
			url.append(Constants.SERIVCE_URL).append("?header=").append(
					StringUtil.getUrlHeaderNoEmail(DrawActivity.this, SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, SRV_NAME,
							StringUtil.forXML(SupervisorInfo.supervisor_franchise), SupervisorInfo.supervisor_pri_acct_cd,
							SupervisorInfo.supervisor_lickey, "false"));
			String bodyResp = "";
			// The footer is built from the rejected signature logs in the database, then
			// URL-encoded and appended as the footer parameter.
			String ft = getFooterXml();
			url.append("&footer=").append(ft);
			StringUtil su = new StringUtil();
			su.getBodyForWoEmail(Utils.getKeyValue("LOSSID"));

			try {
				bodyResp = HttpUtils.getHttpGetResponse(url.toString());
				// Any response containing "false" in any case, anywhere in the text, counts as a
				// failure.
				if (StringUtil.toString(bodyResp).toUpperCase().contains("FALSE")) {
					createLog(ft);
				}
			} catch (Exception e) {
				createLog(ft);
				e.printStackTrace();
			} finally {
				try {
					String[] whArs = { Utils.getKeyValue("LOSSID"), _woGuId };
					// The request log rows for this loss and template are deleted whatever the
					// outcome. A failed send is kept in SIGNINFOEXPORTLOG instead.
					DBInitializer.getDbHelper().tryExecuteWithArgs("DELETE FROM WorkAuthSignRequestLog WHERE LossId=? and TemplateId=?", whArs);
				} catch (Throwable th) {
				}
			}
			return bodyResp;
		}

		/**
		 * Inserts the footer XML with the loss id and a freshly generated GUID. Any failure is
		 * ignored.
		 */
		private void createLog(String xmlData) {
			ContentValues values = new ContentValues();
			values.put("LOSS_ID", Utils.getKeyValue("LOSSID"));
			values.put("XML_DATA", xmlData);
			values.put("GUID_tX", StringUtil.getGuid());
			try {
				SQLiteStatement query = DBInitializer.getDbHelper().db.compileStatement("INSERT INTO SIGNINFOEXPORTLOG(LOSS_ID,XML_DATA,GUID_tX) VALUES(?,?,?)");
				query.clearBindings();
				query.bindString(1, Utils.getKeyValue("LOSSID"));
				query.bindString(2, xmlData);
				query.bindString(3, StringUtil.getGuid());
				query.executeInsert();
			} catch (Throwable th) {

			}
		}

		/**
		 * Produces <ServiceDataModels> containing one empty SignInfo element per rejected log.
		 * Each carries the group id, loss id, template id, Active="false", the decoded email id
		 * and the Base64 uploader note, and the whole document is URL-encoded.
		 */
		private String getFooterXml() {
			// Build a SignInfo element for each rejected signature log record.
			StringBuilder logEle = new StringBuilder();
			logEle.append("<").append("ServiceDataModels").append(">");
			ArrayList<WorkAuthSigLog> logs = GenericDAO.getSigLigForSigReject(Utils.getKeyValue("LOSSID"), _woGuId);
			for (WorkAuthSigLog log : logs) {
				logEle.append("<").append("SignInfo");
				logEle.append(" Id=\"").append(log.getGroupId()).append("\" ");
				logEle.append(" LossId=\"").append(Utils.getKeyValue("LOSSID")).append("\" ");
				logEle.append(" TemplateId=\"").append(_woGuId).append("\" ");
				logEle.append(" Active=\"").append("false").append("\" ");
				logEle.append(" EmailId=\"").append(StringUtil.getDecodedData1(StringUtil.toString(log.getEmailId()))).append("\" ");
				logEle.append(" UploaderNote=\"").append(Base64.encodeToString(StringUtil.toString(log.getUploaderNote()).getBytes(), 0)).append("\"");
				logEle.append(">");
				logEle.append("</").append("SignInfo").append(">");
			}
			logEle.append("</").append("ServiceDataModels").append(">");
			return URLEncoder.encode(logEle.toString());
		}

		/**
		 * Like getFooterXml but built from alLog. The signature list is read by template and loss,
		 * not per record, so every SignInfo is followed by the same SignInfoDetail elements.
		 */
		private String getFooterXml2() {
			// Build a SignInfo element for each pending log record.
			StringBuilder logEle = new StringBuilder();
			logEle.append("<").append("ServiceDataModels").append(">");
			for (WorkAuthSigLog log : alLog) {
				logEle.append("<").append("SignInfo");
				logEle.append(" LossId=\"").append(log.getLossId()).append("\" ");
				logEle.append(" TemplateId=\"").append(log.getTemplateId()).append("\" ");
				logEle.append(" Active=\"").append("false").append("\" ");
				logEle.append(" EmailId=\"").append(StringUtil.getDecodedData1(StringUtil.toString(log.getEmailId()))).append("\" ");
				logEle.append(" UploaderNote=\"").append(Base64.encodeToString(StringUtil.toString(log.getUploaderNote()).getBytes(), 0))
						.append("\"");
				logEle.append(">");
				logEle.append("</").append("SignInfo").append(">");
				// Signatures
				ArrayList<WorkAuthSigLog> sigsList = GenericDAO.getLogSignatures(_woGuId, Utils.getKeyValue("LOSSID"));
				for (WorkAuthSigLog sigLog : sigsList) {
					logEle.append("<").append("SignInfoDetail");
					logEle.append(" SignatureId=\"").append(sigLog.getSignatureId()).append("\" ");
					logEle.append(">");
					logEle.append("</").append("SignInfoDetail").append(">");
				}
			}
			logEle.append("</").append("ServiceDataModels").append(">");
			return URLEncoder.encode(logEle.toString());
		}
	}
}
