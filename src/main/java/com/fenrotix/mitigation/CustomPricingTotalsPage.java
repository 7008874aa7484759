/*
 * Shows a work-authorization template in a WebView, with a radio group that switches between a
 * read-only pricing-totals view and an interactive signature view. For the signature view, _html
 * is assembled from stored template text through a chain of token replacements: **name** becomes a
 * signature link, ##key## a manual-data link, ££…££ a loss or pricing value and @@…@@ a signature
 * date. JavaScript helpers are then injected, saved signature strokes are rendered as images, and
 * the page is loaded. The page calls back through the "jb" bridge with control values packed as
 * "id|value^" strings, which are saved to database tables or forwarded in intent extras to
 * DrawActivity or ManualDataActivity. After each load, WVCLT pushes the stored values back into
 * the controls through javascript: URLs.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.beans.SketchDetails;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WaPredecessor;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkAuthUtils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.EntityDecoder;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CustomPricingTotalsPage extends Activity {

	/**
	 * Static, so its value is shared by every instance and survives between launches. When true,
	 * the stored-template load and the signature-image pass in showTemplateData are skipped.
	 */
	public static boolean _isChangeOrder;
	/**
	 * Work-order template id taken from the WOID extra; it keys nearly every GenericDAO query and
	 * database write in this class.
	 */
	private String _woId;
	/**
	 * The back button returns here when this is set, otherwise to CustomPricingActivity.
	 */
	private Class _prevClass;
	/**
	 * Shared by configPaint and replaceImageInHtml; replaceImageInHtml overrides some of the
	 * settings configPaint makes.
	 */
	private Paint mPaint = new Paint();
	ArrayList<SignatureType> alSignatures;
	private String _templateId;
	/**
	 * Holds the most recently rendered signature bitmap and is replaced for each signature drawn.
	 */
	private Bitmap _bitMap;
	private ArrayList<String> _tempFileNames = new ArrayList<String>();
	/**
	 * Working page markup. Almost every step of the signature view reads it and replaces it, so
	 * the order of those steps decides the final page.
	 */
	private String _html;
	/**
	 * Read from the STOREVERSION extra; it stays 0 when the extras bundle is missing.
	 */
	private int storeVersion;
	/**
	 * Rebuilt from database checkbox state by setMarkedCheckBoxCount before each required-checkbox
	 * check.
	 */
	private ArrayList<String> _selectedIds;
	/**
	 * Built once by loadCheckBoxItems and then reused, so later changes to _html are not reflected
	 * in it.
	 */
	ArrayList<WACheckBoxItem> alCBoxItems;
	private ArrayList<String> alCols;
	/**
	 * Box in pixels that each rendered signature is scaled to fit, keeping its aspect ratio.
	 */
	private int _sigWidth = 150, _sigHeight = 60;
	private int storeVersionNum;
	/**
	 * Reset and refilled on every createCheckBoxItemsForDialog call with the ids of items flagged
	 * as required.
	 */
	private ArrayList<String> _requiredIds;
	/**
	 * Snapshot of _html taken just before fillManualDataInfo rewrites the ##key## tokens;
	 * showManualLink passes it to ManualDataActivity.
	 */
	private String _tempHtml;

	/**
	 * Maps signature name to signature guid. Entries are only ever added, so names seen on earlier
	 * loads stay; a repeated name keeps the guid put last.
	 */
	private HashMap<String, String> _hmSgnIdAndName = new HashMap<String, String>();
	/**
	 * This list and the four below each hold one "id|value" entry per page control. They are
	 * parsed from the bridge strings and replaced on every bridge call.
	 */
	ArrayList<String> _textAreaData = new ArrayList<String>();
	/**
	 * Filled by the bridge's setData with trimmed values.
	 */
	HashMap<String, String> _hmTextAreaKeyValues = new HashMap<String, String>();
	ArrayList<String> _textBoxData = new ArrayList<String>();
	ArrayList<String> _divData = new ArrayList<String>();
	private ArrayList<String> _radioButtonData = new ArrayList<String>();
	private ArrayList<String> _dropDownData = new ArrayList<String>();

	RadioGroup rgrp;
	Button _btnback;
	WebView _wViewHtml;
	Button _btnWoSave;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Each extra is read in its own try so a missing bundle leaves the defaults: null strings,
		// storeVersion 0, and _isChangeOrder unchanged from its last static value.
		try {
			_templateId = getIntent().getExtras().getString("TEMPLATEID");
		} catch (Exception e) {
		}
		try {
			_woId = getIntent().getExtras().getString("WOID");
		} catch (Exception e) {
		}
		try {
			storeVersion = getIntent().getExtras().getInt("STOREVERSION");
		} catch (Exception e) {
		}
		try {
			_isChangeOrder = getIntent().getExtras().getBoolean("CHANGEORDER");
		} catch (Exception e) {
		}
		setContentView(R.layout.custompricingtotal);
		rgrp = (RadioGroup) findViewById(R.id.radioGroup1);
		_wViewHtml = (WebView) this.findViewById(R.id.psywebview);
		// RadioButtonTotal loads the totals page; any other checked id loads the signature page.
		rgrp
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int checkedId) {
						if (checkedId == R.id.RadioButtonTotal)
							showTotalPage();
						else
							showSignaturePage();
					}

				});
		_btnWoSave = (Button) findViewById(R.id.button11);
		_btnback = (Button) findViewById(R.id.button24);
		// The back button navigates to _prevClass when it is set, otherwise to
		// CustomPricingActivity.
		_btnback.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				if (_prevClass == null) {
					Utils.changeActivity(CustomPricingTotalsPage.this,
							CustomPricingActivity.class);
				} else {

					Utils.changeActivity(CustomPricingTotalsPage.this,
							_prevClass);
				}
			}
		});

		// Checking this button fires the listener registered above, so the signature page is the
		// first one loaded. It has to stay after the listener and _btnWoSave are set up, because
		// initializeWebView touches _btnWoSave.
		RadioButton btn = (RadioButton) findViewById(R.id.RadioButtonSignature);
		btn.setChecked(true);

	}

	/**
	 * Builds the totals page from the formatted saved price list for _templateId. When no work
	 * order id was passed in, a red notice is prepended.
	 */
	private void showTotalPage() {

		String _morehtml = "";
		if (StringUtil.isEmpty(_woId))
			_morehtml = "<B><com.fenrotix.font color='red'>Selected template does not have any associated document to be signed.</com.fenrotix.font> </B> <br><br>";

		String html = _morehtml
				+ StringUtil.getFormmatedSavedPriceList1(_templateId, false,
						false, _woId);
		_wViewHtml.clearCache(true);
		_wViewHtml.clearHistory();
		@SuppressWarnings("deprecation")
		WebSettings vs = _wViewHtml.getSettings();
		// JavaScript is enabled, and form-data and password saving are turned off, before the
		// markup is loaded under the fixed base URL.
		vs.setJavaScriptEnabled(true);
		vs.setSaveFormData(false);
		vs.setSavePassword(false);
		_wViewHtml.clearFormData();
		_wViewHtml.loadDataWithBaseURL("fake://why/o/why/is/this/needed", html,
				"text/html", "utf-8", "");
	}

	private void showSignaturePage() {
		_wViewHtml.clearCache(true);
		_wViewHtml.clearHistory();
		initializeWebView();
	}

	/**
	 * Loads the signatures into _hmSgnIdAndName and sets the save button's visibility from the
	 * version-1 store record. It then hands off to showTemplateData; failures in either half are
	 * printed and the other half still runs.
	 */
	private void initializeWebView() {
		try {

			alSignatures = GenericDAO.getWoAuthSignatures(_woId);

			if (alSignatures != null && alSignatures.size() > 0) {
				int size = alSignatures.size();
				for (int i = 0; i < size; i++) {
					SignatureType t = alSignatures.get(i);
					_hmSgnIdAndName.put(t.get_signName(), t.get_guidText());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			String st_guid = GenericDAO.getStoreGuid(CachedInfo._lossId, _woId,
					1);
			// With a store row present: if the authorization is not completed, that row is
			// deactivated (ACTIVE='0'); if it is completed, the save button is hidden. With no
			// store row, the save button is shown.
			if (!StringUtil.isEmpty(st_guid)) {
				if (!GenericDAO.isWorkAuthorizationCompleted(_woId)) {
					String q3 = "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE SET ACTIVE='0' WHERE GUID_TX=?";

					try {
						DBHelper dbHelper = DBInitializer.getDbHelper();

						dbHelper.tryExecuteWithArgs(q3, st_guid);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				} else {

					_btnWoSave.setVisibility(View.GONE);
				}
			} else {

				_btnWoSave.setVisibility(View.VISIBLE);
			}

			showTemplateData();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Builds and loads the interactive signature page. The steps run in a fixed order: base
	 * markup, signature links, head guard, script injection, checkbox rewrite, signature images,
	 * manual data, checkbox defaults, then WebView setup.
	 */
	private void showTemplateData() {

		// Starts from the stored version-1 markup with some %26-escaped entities decoded.
		// loadDefaultTemplateData overwrites _html unless it returns early on an empty
		// description, so this value survives only in that case.
		if (!_isChangeOrder) {
			String templateData = GenericDAO.getTemplateStoreDataByVersion(
					_woId, CachedInfo._lossId, "1", 1);
			if (!StringUtil.isEmpty(templateData)) {
				_html = templateData.replace("%26gt;", ">")
						.replace("%26lt;", "<").replace("%26nbsp;", "&")
						.replace("%26pound;", "£").replace("%26quot;", "\"");
			}

		}

		loadDefaultTemplateData(_woId);

		// Wraps each **name** token in a link that calls showLink(name). Unsigned and not emailed
		// gives a highlighted mark; unsigned but emailed gives a coloured span; signed gives a
		// plain link. signName goes into the regex as-is, and the \\*\\* in the replacement writes
		// a literal "**name**" back inside the anchor.
		if (!_hmSgnIdAndName.isEmpty()) {

			Iterator<String> itr = _hmSgnIdAndName.keySet().iterator();
			while (itr.hasNext()) {
				String signName = itr.next().toString();
				String signGuid = _hmSgnIdAndName.get(signName);

				if (!WorkAuthUtils.isElectronicConsentForm(_woId)) {
					if (!GenericDAO.isSignatureSigned(signGuid, _woId)) {
						if (!GenericDAO.isSignatureEmailed(signGuid, _woId,
								CachedInfo._lossId)) {
							_html = _html
									.replaceAll(
											"\\*\\*" + signName + "\\*\\*",
											"<mark><font color='blue'><a href='#' onClick=\"return showLink('"
													+ signName + "')\">\\*\\*"
													+ signName
													+ "\\*\\*</a></font></mark>");

						} else {
							_html = _html
									.replaceAll(
											"\\*\\*" + signName + "\\*\\*",
											"<span style='background-color: #FA6849'><font color='blue'><a href='#' onClick=\"return showLink('"
													+ signName + "')\">\\*\\*"
													+ signName
													+ "\\*\\*</a></font></span>");
						}
					} else {
						_html = _html.replaceAll("\\*\\*" + signName + "\\*\\*",
								"<a href='#' onClick=\"return showLink('"
										+ signName + "')\">\\*\\*" + signName
										+ "\\*\\*</a>");
					}
				} else {

					// On electronic consent forms the links are added only while the template is
					// unlocked. Once it is locked, the **name** tokens stay as plain text and
					// cannot be clicked.
					if (!WorkAuthUtils.isTemplateLocked()) {
						if (!GenericDAO.isSignatureSigned(signGuid, _woId)) {
							if (!GenericDAO.isSignatureEmailed(signGuid, _woId,
									CachedInfo._lossId)) {
								_html = _html
										.replaceAll(
												"\\*\\*" + signName + "\\*\\*",
												"<mark><font color='blue'><a href='#' onClick=\"return showLink('"
														+ signName
														+ "')\">\\*\\*"
														+ signName
														+ "\\*\\*</a></font></mark>");

							} else {
								_html = _html
										.replaceAll(
												"\\*\\*" + signName + "\\*\\*",
												"<span style='background-color: #FA6849'><font color='blue'><a href='#' onClick=\"return showLink('"
														+ signName
														+ "')\">\\*\\*"
														+ signName
														+ "\\*\\*</a></font></span>");
							}
						} else {
							_html = _html.replaceAll("\\*\\*" + signName + "\\*\\*",
									"<a href='#' onClick=\"return showLink('"
											+ signName + "')\">\\*\\*" + signName
											+ "\\*\\*</a>");
						}
					}
				}
			}
		}

		try {
			// Adds an empty head when the text "head" appears nowhere, in any case, so that
			// appendJsFunctions finds a </HEAD> to anchor on.
			if (_html != null && _html.toLowerCase().indexOf("head") < 0) {
				_html = "<head></head>" + _html;
			}

			_html = _html.replaceAll("%26", "&amp;");

			// The JavaScript has to be in place before the page loads, and createCheckBoxItems
			// rewrites <input> tags using WACheckBoxItem.toString().
			appendJsFunctions();
			createCheckBoxItems();

			if (!_isChangeOrder)
				fillSignatureInfo(_woId);
			boolean formComplete = GenericDAO
					.isWorkAuthorizationCompleted(_woId);
			// A not-yet-completed form turns its ##key## tokens into editable links. A completed
			// form replaces them with the stored values instead.
			if (!formComplete) {
				if (WorkAuthUtils.isTexasWokAuthPage(_woId)) {
					Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
					String jobno = StringUtil
							.toString(loss.get_loss_nm());
					if (!StringUtil.isEmpty(jobno)) {
						createIdentificationRecord(loss);
					}
				}

				fillManualDataInfo(_woId);
			} else {

				hideManualDataInfo(_woId);

			}
			// markAsChecked saves default-checked boxes; when it saved any, the inputs are
			// rewritten again so they reflect the new state.
			boolean isChecked = markAsChecked();
			if (isChecked) {
				createCheckBoxItems();
			}

			ArrayList<WACheckBoxItem> alItems = createCheckBoxItemsForDialog();
			if (alItems.size() > 0) {
				GenericDAO.isWorkAuthorizationCompleted(_woId);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

		// WCCLT shows alert() as a native dialog, WVCLT restores saved values after the load, and
		// "jb" is the bridge object that the injected functions call.
		_wViewHtml.clearCache(true);
		_wViewHtml.clearHistory();
		_wViewHtml.setWebChromeClient(new WCCLT());
		_wViewHtml.setWebViewClient(new WVCLT());
		WebSettings vs = _wViewHtml.getSettings();
		vs.setJavaScriptEnabled(true);
		vs.setSaveFormData(false);
		vs.setSavePassword(false);
		_wViewHtml.clearFormData();

		_wViewHtml.addJavascriptInterface((new JavascriptBridge()), "jb");

		_wViewHtml.loadDataWithBaseURL("fake://why/o/why/is/this/needed", _html,
				"text/html", "utf-8", "");

		// Writes the final markup to wotemp.html on external storage; any failure is ignored.
		try {
			String file = Environment.getExternalStorageDirectory()
					+ "/wotemp.html";
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(_html.getBytes());
			fos.flush();
			fos.close();
		} catch (Throwable t) {

		}
	}

	private void loadDefaultTemplateData(String womasId) {

		// Retrieving template name and its description for the replacements
		// below.
		WoAuthType authType = GenericDAO.getWoAuthTemplate(womasId);
		// The template description is the starting markup. The hexadecimal character references in
		// it are decoded into HTML first.
		String description = EntityDecoder.hexaCharToHtml(authType
				.get_wo_template_descr());
		// In both branches, a non-change-order completed form takes the stored markup for
		// storeVersion instead. Only the no-template branch also strips "display: none;", which
		// reveals hidden blocks, and expands dynamic properties early.
		if (!StringUtil.isEmpty(_templateId)) {
			if (!_isChangeOrder
					&& GenericDAO.isWorkAuthorizationCompleted(womasId)) {
				description = GenericDAO.getTemplateStoreDataByVersion(_woId,
						CachedInfo._lossId, "1", storeVersion)
						.replace("%26gt;", ">").replace("%26lt;", "<")
						.replace("%26amp;", "&").replace("%26quot;", "\"")
						.replace("%26pound;", "£");
			}
		} else {
			if (!_isChangeOrder
					&& GenericDAO.isWorkAuthorizationCompleted(womasId)) {
				description = GenericDAO.getTemplateStoreDataByVersion(_woId,
						CachedInfo._lossId, "1", storeVersion)
						.replace("%26gt;", ">").replace("%26lt;", "<")
						.replace("%26amp;", "&").replace("%26quot;", "\"")
						.replace("%26pound;", "£");
				description = description.replaceAll("display: none;", "");
				try {
					description = WorkAuthUtils
							.replaceDynamicProperties(description);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}

		description = description.replace("%26#xA;", "");
		description = description.replace("%26nbsp;", " ");
		description = description.replace("%20", " ");

		// An empty result shows a toast and returns, leaving _html as the caller set it.
		if (StringUtil.isEmpty(description)) {
			Utils.showToast(this, "Template description not found",
					Toast.LENGTH_LONG);
			return;
		}

		String script = authType.get_woTemplateScript();
		if (!StringUtil.isEmpty(script)) {

			script = EntityDecoder.hexaCharToHtml(script);
			String desc = description.toUpperCase();

			// Wraps the template script in script tags when no lowercase "<script>" is found. A
			// tag written with attributes does not match, so such a script gets wrapped again.
			if (script.toLowerCase().indexOf("<script>") < 0) {
				script = "<Script language=\"javascript\">" + script;
				script = script + "</Script>";
			}

			// The offset comes from the upper-cased copy but slices the original, which assumes
			// upper-casing keeps the length. The script lands immediately before the <HEAD> tag.
			int index = desc.indexOf("<HEAD>");

			if (index >= 0) {
				String part1 = description.substring(0, index);
				// adding script tag info in HEAD tag
				description = part1 + script + description.substring(index);
			}

		}

		String postAppliedPricingHtml = "";
		description = WorkAuthUtils.replaceLossProperties(description);

		// With a template id, the custom-pricing placeholder is replaced with the saved price
		// list, in both its entity-escaped and literal £ forms.
		if (!StringUtil.isEmpty(_templateId)) {
			postAppliedPricingHtml = getSavedPriceList();
			description = replace(description,
					"&pound;&pound;Custom Pricing&pound;&pound;",
					postAppliedPricingHtml);
			description = replace(description,
					"££Custom Pricing££", postAppliedPricingHtml);

		}
		description = WorkAuthUtils
				.fillFranchiseInfo(description);

		description = WorkAuthUtils.setOwnerAddressInfo(description);

		description = WorkAuthUtils
				.setOwnerPhone(description);

		description = WorkAuthUtils.fillInsuranceCompanyInfo(description);

		Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");

		// Adjuster name is blanked; FranId and PAC come from the current loss, again in both
		// spellings.
		description = replace(description, "&pound;&pound;Adjuster Name&pound;&pound;", "");
		
		
		description = replace(description, "££FranId££", loss.get_franid());
		description = replace(description, "&pound;&pound;FranId&pound;&pound;", loss.get_franid());
		
		
		description = replace(description, "££PAC££", loss.get_pri_acct_cd());
		description = replace(description, "&pound;&pound;PAC&pound;&pound;", loss.get_pri_acct_cd());
		
		
		try {
			description = WorkAuthUtils.replaceDynamicProperties(description);
		} catch (Exception e) {

			e.printStackTrace();
		}

		boolean isChecked = GenericDAO.isWorkAuthorizationCompleted(womasId);

		String finalHtml = description;
		// Keymap spans are expanded only while the authorization is not completed.
		if (!isChecked) {

			description = replaceKeyMaps(description);
			finalHtml = description;

		}

		// This _html is what showTemplateData decorates next, and the same markup is also loaded
		// right away.
		_html = finalHtml;

		_wViewHtml.clearCache(true);
		_wViewHtml.clearHistory();
		_wViewHtml
				.loadDataWithBaseURL("fake://why/o/why/is/this/needed",
						finalHtml, "text/html", "utf-8", "");
		if (WorkAuthUtils.isElectronicConsentForm(_woId))
			isChecked = WorkAuthUtils.isTemplateLocked();
		else
			isChecked = (GenericDAO.isWorkAuthorizationCompleted(_woId));

	}

	/**
	 * The third flag is true unless this is a change order.
	 */
	private String getSavedPriceList() {
		return StringUtil.getFormmatedSavedPriceList1(_templateId, false,
				!_isChangeOrder, _woId);
	}

	/**
	 * Delegates to EntityDecoder.replace and returns the input unchanged if that throws.
	 */
	private String replace(final String find, final String key,
			final String replace) {
		String replaceStr = find;
		try {
			replaceStr = EntityDecoder.replace(find, key, replace);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return replaceStr;
	}

	// Appending js related functionality
	private void appendJsFunctions() {
		// make sure we have the tag mentioned within
		String html = _html.toUpperCase();
		// Inserts the helper functions just before the first </SCRIPT> when there is one, so they
		// join an existing script block. Otherwise a new script block goes before </HEAD>. With
		// neither tag, indexOf gives -1 and substring throws; showTemplateData's head guard and
		// catch cover that case.
		int index = html.indexOf("</SCRIPT>");
		if (index >= 0) {
			String part1 = _html.substring(0, index);
			String part2 = _html.substring(index);

			// The store* functions pack controls as "id|value^". For example, text boxes a=1 and
			// b=2 give "a|1^b|2^". Radios give "id|1^" when checked and "id|0^" when not. Only
			// divs carrying data-vis are reported, as "id|0" when hidden and "id|1" otherwise.
			// showLink, saveWoData and showManualLink gather all five strings for the bridge, and
			// setValue, disableControls and setChecked* are what WVCLT drives after load.
			part1 = part1
					+ getZoomInPageFunction()
					+ " "
					+ getZoomOutPageFunction()
					+ " function chkBoxHandler(x){jb.updateCheckBox(x.id,x.checked)}"
					+ "function showLink(x){"
					+ "var divdata=storeDivData();"
					+ "var txtareadata=storeTextAreaData();"
					+ "var data=storeTextBox();"
					+ "var radiodata=storeRadioButtonData();"
					+ "var dropdowndata=storeDropDownValue();"
					+ "jb.showLink(x,data,radiodata,dropdowndata,txtareadata,divdata);return false;}"
					+ "function saveWoData(){"
					+ "var divdata=storeDivData();"
					+ "var txtareadata=storeTextAreaData();"
					+ "var data=storeTextBox();"
					+ "var radiodata=storeRadioButtonData();"
					+ "var dropdowndata=storeDropDownValue();"
					+ "jb.saveWoData(data,radiodata,dropdowndata,txtareadata,divdata);return false;}"
					+ "function showManualLink(x){"
					+ "var divdata=storeDivData();"
					+ "var txtareadata=storeTextAreaData();"
					+ "var data=storeTextBox();"
					+ "var radiodata=storeRadioButtonData();"
					+ "var dropdowndata=storeDropDownValue();"
					+ "jb.showManualLink(x,data,radiodata,dropdowndata,txtareadata,divdata);return false;}"
					+ "function setData(x){"
					+ ""
					+ "c=document.getElementById(x).value;"
					+ "jb.setData(x,c);return false;} "
					+ ""
					+ "function storeTextAreaData(){"
					+ "var c=document.getElementsByTagName('textarea');"
					+ "var txtareadata='';"
					+ "for(var i=0;i<c.length;i++){"
					+ "var id=c[i].id;"
					+ "var value=c[i].value;"
					+ "txtareadata=txtareadata+id+'|'+value+'^';"
					+ "}return txtareadata;"
					+ "} "
					+ "function storeTextBox(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='text'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} "
					+ "function storeCBoxData(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='checkbox'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} "
					+ "function storeRadioButtonData(){"
					+ "var cells = document.getElementsByTagName('input');"
					+ "var data='';var value='';var prevname='';"
					+ "for (var i = 0; i < cells.length; i++) {"
					+ "if(cells[i].type=='radio'){"
					+ "var name=cells[i].name;"
					+ "var radios=document.getElementsByName(name);"
					+ "for(var x=0;x<radios.length;x++){"
					+ "if(radios[x].checked){"
					+ "var id=radios[x].id;"
					+ "data=data+id+'|1^'"
					+ "}else{"
					+ "var id=radios[x].id;"
					+ "data=data+id+'|0^'"
					+ "}"
					+ "}"
					+ "return data;"
					+ "break;"
					+ "}"
					+ "}"
					+ "}"
					+ "function storeDropDownValue(){"
					+ "var data='';"
					+ "var c=document.getElementsByTagName('select');"
					+ "for(var x=0;x<c.length;x++){"
					+ "var id=c[x].id;"
					+ "var value=document.getElementById(id).value;"
					+ "data=data+id+'|'+value+'^';"
					+ "}return data;"
					+ "} "
					+ "function setValue(id,value){var t=document.getElementById(id).value=value;} function enableControls(x){document.getElementById(x).disabled=false;} function disableControls(x){document.getElementById(x).disabled=true;} function setCheckedTrue(x){document.getElementById(x).checked=true;} function setCheckedFalse(x){document.getElementById(x).checked=false;}"
					+ " function storeDivData(){var data='';var t=document.getElementsByTagName('div');for(var x=0;x<t.length;x++){var divid=document.getElementById(t[x].id);if(divid!=null){var b=divid.getAttribute('data-vis');if(b!=null){var myvar = divid.style.display; if(myvar=='none'){data=data+divid.id+'|'+'0';}else{data=data+divid.id+'|'+'1';}data=data+'^';}}} return data;} ";
			_html = part1 + part2;
		} else {
			index = html.indexOf("</HEAD>");

			String part1 = _html.substring(0, index);
			String part2 = _html.substring(index);

			part1 = part1
					+ " <Script language=javascript>"
					+ getZoomInPageFunction()
					+ " "
					+ getZoomOutPageFunction()
					+ " function chkBoxHandler(x){jb.updateCheckBox(x.id,x.checked)}"
					+ "function showLink(x){"
					+ "var divdata=storeDivData();"
					+ "var txtareadata=storeTextAreaData();"
					+ "var data=storeTextBox();"
					+ "var radiodata=storeRadioButtonData();"
					+ "var dropdowndata=storeDropDownValue();"
					+ "jb.showLink(x,data,radiodata,dropdowndata,txtareadata,divdata);return false;}"
					+ "function saveWoData(){"
					+ "var divdata=storeDivData();"
					+ "var txtareadata=storeTextAreaData();"
					+ "var data=storeTextBox();"
					+ "var radiodata=storeRadioButtonData();"
					+ "var dropdowndata=storeDropDownValue();"
					+ "jb.saveWoData(data,radiodata,dropdowndata,txtareadata,divdata);return false;}"
					+ "function showManualLink(x){"
					+ "var divdata=storeDivData();"
					+ "var txtareadata=storeTextAreaData();"
					+ "var data=storeTextBox();"
					+ "var radiodata=storeRadioButtonData();"
					+ "var dropdowndata=storeDropDownValue();"
					+ "jb.showManualLink(x,data,radiodata,dropdowndata,txtareadata,divdata);return false;}"
					+ "function setData(x){"
					+ ""
					+ "c=document.getElementById(x).value;"
					+ "jb.setData(x,c);return false;} "
					+ "function storeTextAreaData(){"
					+ "var c=document.getElementsByTagName('textarea');"
					+ "var txtareadata='';"
					+ "for(var i=0;i<c.length;i++){"
					+ "var id=c[i].id;"
					+ "var value=c[i].value;"
					+ "txtareadata=txtareadata+id+'|'+value+'^';"
					+ "}return txtareadata;"
					+ "} "
					+ "function storeTextBox(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='text'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} "
					+ "function storeCBoxData(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='checkbox'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} "
					+ "function storeRadioButtonData(){"
					+ "var cells = document.getElementsByTagName('input');"
					+ "var data='';var value='';var prevname='';"
					+ "for (var i = 0; i < cells.length; i++) {"
					+ "if(cells[i].type=='radio'){"
					+ "var name=cells[i].name;"
					+ "var radios=document.getElementsByName(name);"
					+ "for(var x=0;x<radios.length;x++){"
					+ "if(radios[x].checked){"
					+ "var id=radios[x].id;"
					+ "data=data+id+'|1^'"
					+ "}else{"
					+ "var id=radios[x].id;"
					+ "data=data+id+'|0^'"
					+ "}"
					+ "}"
					+ "return data;"
					+ "break;"
					+ "}"
					+ "}"
					+ "}"
					+ "function storeDropDownValue(){"
					+ "var data='';"
					+ "var c=document.getElementsByTagName('select');"
					+ "for(var x=0;x<c.length;x++){"
					+ "var id=c[x].id;"
					+ "var value=document.getElementById(id).value;"
					+ "data=data+id+'|'+value+'^';"
					+ "}return data;"
					+ "} "
					+ "function setValue(id,value){var t=document.getElementById(id).value=value;} function enableControls(x){document.getElementById(x).disabled=false;} function disableControls(x){document.getElementById(x).disabled=true;}  function setCheckedTrue(x){document.getElementById(x).checked=true;} function setCheckedFalse(x){document.getElementById(x).checked=false;}"
					+ " function storeDivData(){var data='';var t=document.getElementsByTagName('div');for(var x=0;x<t.length;x++){var divid=document.getElementById(t[x].id);if(divid!=null){var b=divid.getAttribute('data-vis');if(b!=null){var myvar = divid.style.display; if(myvar=='none'){data=data+divid.id+'|'+'0';}else{data=data+divid.id+'|'+'1';}data=data+'^';}}}return data;}"
					+ " </Script>";
			_html = part1 + part2;
		}

	}

	/**
	 * Finds each "<INPUT " tag on an upper-cased copy, takes the same span from _html, and
	 * replaces every occurrence of that original snippet with the WACheckBoxItem rendering.
	 * Pattern.quote makes the snippet match literally.
	 */
	private void createCheckBoxItems() {
		try {
			String html = _html.trim().toUpperCase();
			int start = 0;
			int end = -1;
			int firstTagIndex = -1;
			ArrayList<WACheckBoxItem> alCBox = new ArrayList<WACheckBoxItem>();
			do {
				firstTagIndex = html.indexOf("<INPUT ", start);
				if (firstTagIndex >= 0) {
					end = html.indexOf(">", firstTagIndex);
					// move ahead to get index of "</INPUT>
					if (end >= 0) {
						String afterTag = html.substring(end + 1);
						String tempStr = StringUtil.trimLeft(afterTag);
						if (tempStr.indexOf("</INPUT>") == 0) {
							// Extends end across a trailing </INPUT>. For example, afterTag "
							// </INPUT>x" has length 11 and trims to 9, so end grows by 11+8-9=10:
							// two spaces plus eight characters, landing on the closer's '>'.
							end += afterTag.length() + 8 - tempStr.length();
						}
						// get the actual html text
						String actualHTML = _html.substring(firstTagIndex,
								end + 1);
						// The loss is fetched again for each input found, to stamp its guid on the
						// item.
						Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");

						alCBox.add(new WACheckBoxItem(_woId, loss.get_guid_tx(),
								false, actualHTML));
						// The next search starts from the end of this tag; a tag with no closing
						// '>' ends the scan.
						start = end;
					} else {
						firstTagIndex = -1;
					}
				}
			} while (firstTagIndex >= 0);

			for (WACheckBoxItem itm : alCBox) {
				String pattern = Pattern.quote(itm.ActualHTML());
				_html = _html.replaceAll(pattern, itm.toString());
			}

		} catch (Throwable e) {
			e.printStackTrace();

		}

	}

	/**
	 * Works like fillSignatureInfo, but checks every store id of the latest store count rather
	 * than the single id for storeVersion. It shares one counter, so each image gets its own temp
	 * file.
	 */
	public void fillSignatureInfo2(String womasId) {
		int count = 1;

		ArrayList<String> alTemplateNames = GenericDAO
				.getWoTypeRelGuids(womasId);

		for (String woTypeRel : alTemplateNames) {

			storeVersionNum = GenericDAO.getStoreCount(_woId);
			ArrayList<String> alStoreGuids = GenericDAO.getStoreIds(_woId,
					storeVersionNum);
			if (alStoreGuids != null && alStoreGuids.size() > 0) {
				for (String storeId : alStoreGuids) {

					String cpGuid = GenericDAO.isSignatureExistsForCp(
							woTypeRel, storeId, storeVersionNum);

					if (!StringUtil.isEmpty(cpGuid)) {

						String sig_dt = GenericDAO.getSignatureDate(woTypeRel);
						String guid_tx = GenericDAO.getSignatureTypeGuid(woTypeRel);
						if (!StringUtil.isEmpty(guid_tx)) {
							SignatureType sig = GenericDAO.getSignatureType(guid_tx);

							String signName = sig.get_signName();
							String sig_date_value = sig.get_sig_date_value();
							if (!StringUtil.isEmpty(signName)) {
								guid_tx = GenericDAO.getSketchNameGuid(cpGuid)
										.get_guid_tx();
								ArrayList<SketchDetails> skDetails = GenericDAO
										.getSketchDetails(guid_tx);
								if (skDetails != null && skDetails.size() > 0) {
									replaceImageInHtml(signName, skDetails,
											count, sig_dt, sig_date_value);
									count++;
								}
							}
						}

					}

				}
			}

		}

	}

	/**
	 * For each signature relation with a saved signature for this store version, loads the stroke
	 * data and hands it to replaceImageInHtml. count rises only when strokes exist, giving
	 * temp1.jpg, temp2.jpg and so on.
	 */
	public void fillSignatureInfo(String womasId) {

		int count = 1;

		ArrayList<String> alTemplateNames = GenericDAO
				.getWoTypeRelGuids(womasId);

		for (String woTypeRel : alTemplateNames) {
			String cpGuid = GenericDAO.isSignatureExistsForCp(woTypeRel,
					GenericDAO.getStoreId(_woId, storeVersion), storeVersion);

			if (!StringUtil.isEmpty(cpGuid)) {
				String sig_dt = GenericDAO.getSignatureDate(woTypeRel);
				String guid_tx = GenericDAO.getSignatureTypeGuid(woTypeRel);

				if (!StringUtil.isEmpty(guid_tx)) {
					SignatureType sig = GenericDAO.getSignatureType(guid_tx);

					String signName = sig.get_signName();
					String sig_date_value = sig.get_sig_date_value();
					if (!StringUtil.isEmpty(signName)) {
						guid_tx = GenericDAO.getSketchNameGuid(cpGuid)
								.get_guid_tx();
						ArrayList<SketchDetails> skDetails = GenericDAO
								.getSketchDetails(guid_tx);
						if (skDetails != null && skDetails.size() > 0) {
							replaceImageInHtml(signName, skDetails, count,
									sig_dt, sig_date_value);
							count++;
						}
					}
				}

			}

		}
	}

	private void replaceImageInHtml(String sigID,
			ArrayList<SketchDetails> skDetails, int count, String sig_dt,
			String sig_date_value) {
		Path path = null;
		configPaint();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		path = new Path();
		int size = skDetails.size();
		int x = 0, y = 0;
		int pxx, pyy, pxx2, pyy2;
		float mX = 0, mY = 0;
		SketchDetails skd = null;
		int maxX = 0, maxY = 0;

		for (int ii = 0; ii < size; ii++) {
			skd = skDetails.get(ii);
			float[] p = convertToFloat(skd.get_points());
			// points are stored as x,y pairs
			x = 0;
			y = 1;

			// move to the first point of the stroke
			mX = p[x];
			mY = p[y];
			path.moveTo(mX, mY);
			x = x + 2;
			y = y + 2;
			pxx = (int) mX;
			pyy = (int) mY;

			if (pxx > maxX) {
				maxX = pxx;
			}
			if (pyy > maxY) {
				maxY = pyy;
			}

			while (y < p.length) {

				mX = p[x];
				mY = p[y];

				path.lineTo(mX, mY);
				pxx2 = (int) mX;
				pyy2 = (int) mY;

				if (pxx2 > maxX) {
					maxX = pxx2;
				}
				if (pyy2 > maxY) {
					maxY = pyy2;
				}

				if (pxx2 < pxx) {
					pxx = pxx2;
				}

				if (pyy2 < pyy) {
					pyy = pyy2;
				}

				x += 2;
				y += 2;
			}

		}

		// The bitmap runs from the origin to the largest x and y, so the strokes keep their stored
		// positions. Stroke width 8 replaces configPaint's 3, while anti-aliasing and dithering
		// are kept.
		_bitMap = Bitmap.createBitmap((maxX), (maxY), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(_bitMap);
		mPaint.setColor(Color.BLACK);
		this.mPaint.setStyle(Paint.Style.STROKE);
		this.mPaint.setStrokeJoin(Paint.Join.ROUND);
		this.mPaint.setStrokeCap(Paint.Cap.ROUND);
		this.mPaint.setStrokeWidth(8);
		canvas.drawPath(path, mPaint);

		// Scaled to fit the 150x60 box before saving.
		_bitMap = ScalingUtilities.createScaledBitmap(_bitMap, _sigWidth,
				_sigHeight, ScalingUtilities.ScalingLogic.FIT);
		try {
			FileOutputStream fos = new FileOutputStream(
					Environment.getExternalStorageDirectory() + "/temp" + count
							+ ".jpg");
			// The bytes are PNG even though the file name ends in .jpg.
			boolean bb = _bitMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			System.out.println(bb);
			fos.flush();
			fos.close();
			String src = "file://" + Environment.getExternalStorageDirectory()
					+ "/temp" + count + ".jpg";
			_tempFileNames.add(src);

			// Matches the inner anchor made in showTemplateData, in any of its three styles, and
			// leaves any mark or span wrapper in place. The sign name is used unescaped in the
			// pattern.
			_html = _html
					.replaceAll(
							"<a href='#' onClick=\"return showLink\\('"
									+ sigID + "'\\)\">\\*\\*" + sigID
									+ "\\*\\*</a>",
							"<img src='"
									+ src
									+ " 'width='((_dimX-(_dimX/4))-(_dimX/4))' height='(_dimY-(_dimY/2)'  align='top'>");

			_html = _html.replaceAll("<a href='#' onClick=\"return showLink\\('"
					+ sigID + "'\\)\">\\*\\*" + sigID + "\\*\\*</a>",
					"<img src='" + src + " 'width='50' height='70'  align='top'>");
			_html = _html.replaceAll("<a href='#' onClick=\"return showLink\\('"
					+ sigID + "'\\)\">\\*\\*" + sigID + "\\*\\*</a>",
					"<img src='" + src + "'>");
			// Every '-' becomes '/' and every 'T' a space so that parseStringDate can read it; the
			// date-only form then replaces @@sig_date_value@@ wherever it appears.
			sig_dt = sig_dt.replaceAll("-", "/");
			sig_dt = sig_dt.replaceAll("T", " ");
			Date date = StringUtil.parseStringDate(sig_dt);
			sig_dt = StringUtil.formatDateForDateOnly(date);
			_html = _html.replaceAll("@@" + sig_date_value + "@@", sig_dt);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the loss name under KEYCODE "identification number" for this template, as an
	 * XML-escaped value with %26 turned into &amp;. An existing row for the same template, job
	 * number and key is updated instead of duplicated.
	 */
	private void createIdentificationRecord(Loss loss) {

		DBHelper dbHelper = DBInitializer.getDbHelper();
		ContentValues cv = new ContentValues();

		try {
			String value = loss.get_loss_nm().replaceAll("%26", "&amp;");
			value = StringUtil.forXML(value);

			Calendar cal = Calendar.getInstance();
			long dt = cal.getTimeInMillis();
			String createDate = StringUtil.getUTCTime2();
			String q = "identification number";
			cv.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
			cv.put("WA_TEMPLATE_ID", _woId);
			cv.put("JOBNO", loss.get_loss_nm());
			cv.put("FRANID", SupervisorInfo.supervisor_franchise);
			cv.put("KEYCODE", q);
			cv.put("VALUE", value);// value for key
			cv.put("ACTIVE", "true");
			cv.put("WA_TEMPLATE_DET_ID_NB", "");
			cv.put("CREATED_BY", SupervisorInfo.supervisor_name);
			cv.put("CREATION_DT", createDate);
			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			// This second put overrides the empty WA_TEMPLATE_DET_ID_NB above with the current
			// time in milliseconds.
			cv.put("WA_TEMPLATE_DET_ID_NB", dt + "");
			if (!GenericDAO.isManualDataCreated(_woId, loss.get_loss_nm(), q)) {
				dbHelper.insertRow("WORKAUTHORIZATION_TEMPLATE_DETAILS", cv);
			} else {
				updateRow(_woId, loss.get_loss_nm(), q, value);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Sets VALUE on rows matching template id, job number and key code; any failure is ignored.
	 */
	private void updateRow(String _woId, String jobno, String key,
			String keyValue) {
		String query = "UPDATE WORKAUTHORIZATION_TEMPLATE_DETAILS SET VALUE=?"
				+ " WHERE WA_TEMPLATE_ID=? AND JOBNO=?"
				+ " AND " + "KEYCODE=?";
		String[] arrWhereArgs = { keyValue, _woId, jobno, key };
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			dbHelper.tryExecuteWithArgs(query, arrWhereArgs);

		} catch (Throwable t) {

		}

	}

	/**
	 * Used when the form is completed. Each ##key## becomes its stored text-box value, or
	 * disappears when none was saved.
	 */
	private void hideManualDataInfo(String womasId) {
		ArrayList<String> alCols = ParsingUtil.GetManualDataList(_html);
		if (alCols == null || alCols.size() == 0) {
			return;
		}
		for (String key : alCols) {
			String keyValue = GenericDAO.getManualDataUsingKey(_woId, key, "TB");

			if (!StringUtil.isEmpty(keyValue)) {
				// escape '$' so it is taken literally by replaceAll
				if (keyValue.contains("$")) {
					StringBuilder sb = new StringBuilder();
					int size = keyValue.length();
					char ch;
					for (int i = 0; i < size; i++) {
						ch = keyValue.charAt(i);
						if (ch == '$')
							sb.append("\\");
						sb.append(ch);
					}
					keyValue = sb.toString();
				}
				keyValue = Utils.getDecodingValue(keyValue);

				_html = _html.replaceAll("\\#\\#" + key + "\\#\\#", keyValue);
			} else {
				_html = _html.replaceAll("\\#\\#" + key + "\\#\\#", "");
			}
		}

	}

	/**
	 * Saves a CHECKED "1" record for each item that is marked checked but has no saved row yet. It
	 * returns true when it saved at least one, and false when there are no items or the form is
	 * completed.
	 */
	private boolean markAsChecked() {
		boolean marked = false;

		ArrayList<WACheckBoxItem> alCB = createCheckBoxItemsForDialog();

		if (alCB != null && alCB.size() > 0) {
			boolean completed = GenericDAO
					.isWorkAuthorizationCompleted(_woId);
			if (completed)
				return false;

			for (WACheckBoxItem cbox : alCB) {
				String id = cbox._id;
				boolean fApplicable = GenericDAO.isCheckBoxSaved(id, _woId);
				if (!fApplicable) {
					if (cbox._checked) {
						// need to save in table
						try {
							String guid = StringUtil.getGuid();
							createCheckBoxRecord(guid, "1", id);
							marked = true;

						} catch (Throwable t) {

						}
					}
				}
			}

		}
		return marked;
	}

	/**
	 * Writes with INSERT OR REPLACE, so passing an existing GUID_TX lets a row be rewritten.
	 * PARENT_ID and LOSS_GUID both receive the loss id, and DIRTY is "1". Errors are ignored.
	 */
	private void createCheckBoxRecord(String woGuid, String checked,
			String checkBoxID) {
		String insertQuery = "INSERT OR REPLACE INTO WATemplateCheckBoxDetail (GUID_TX,CHECKED,PARENT_ID,TEMPLATE_ID,CHECKBOX_ID,CREATION_USER_ID,CREATION_DT,DIRTY,LOSS_GUID)"
				+ " VALUES"
				+ " (?,?,?,?,?,?,?,?,?)";
		String d = StringUtil.getUTCTime2();

		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			String[] params = { woGuid, checked, CachedInfo._lossId, _woId,
					checkBoxID, SupervisorInfo.supervisor_id, d, "1",
					CachedInfo._lossId };
			dbHelper.insertWithArgs(insertQuery, params);
			Utils.updateLossTimeStamp(CachedInfo._lossId);
		} catch (Throwable e) {

		}

	}

	/**
	 * Scans <SPAN tags that carry TYPE and TITLE attributes; each one wraps an <INPUT up to its
	 * </SPAN>. Every match becomes a WACheckBoxItem with a title, label and button text, and
	 * required ones go into _requiredIds. Any exception returns null.
	 */
	private ArrayList<WACheckBoxItem> createCheckBoxItemsForDialog() {
		try {

			String html = _html.trim().toUpperCase();
			int start = 0;
			int end = -1;
			int firstTagIndex = -1;
			_requiredIds = new ArrayList<String>();
			ArrayList<WACheckBoxItem> alCBox = new ArrayList<WACheckBoxItem>();
			do {
				firstTagIndex = html.indexOf("<SPAN", start);
				if (firstTagIndex >= 0) {
					String btnTextStr = "";
					end = html.indexOf(">", firstTagIndex);

					int tempSt = -1;
					if (end >= 0) {
						String tmp = html.substring(firstTagIndex, end + 1);
						tempSt = tmp.indexOf("BTNTEXT=");
						if (tempSt >= 0) {
							// Takes everything from BTNTEXT= to the end of the tag. For example,
							// <SPAN BTNTEXT="OK" TYPE="C"> gives BTNTEXT="OK" TYPE="C".
							btnTextStr = tmp.substring(tempSt, tmp
									.indexOf(">"));
						}

						System.out.println(btnTextStr);
						tempSt = tmp.indexOf("TYPE");
						String typeStr = "";
						if (tempSt >= 0) {
							// Each attribute value is the first quoted text after its name, taken
							// in upper case. For example, TITLE="REQ" gives REQ.
							tempSt = tmp.indexOf("\"", tempSt) + 1;
							typeStr = tmp.substring(tempSt, tmp.indexOf("\"",
									tempSt));

							tempSt = tmp.indexOf("TITLE");
							String titleStr = "";
							if (tempSt >= 0) {
								tempSt = tmp.indexOf("\"", tempSt) + 1;
								titleStr = tmp.substring(tempSt, tmp.indexOf("\"",
										tempSt));

								int tempIndex = -1;
								tempIndex = html.indexOf("<INPUT", firstTagIndex);
								String actualHTML = "";
								String labelStr = "";
								if (tempIndex >= 0) {
									end = html.indexOf("</SPAN>", tempIndex);
									if (end >= 0) {
										String afterTag = html.substring(end + 1);
										String tempStr = StringUtil.trimLeft(afterTag);
										if (tempStr.indexOf("</INPUT>") == 0) {
											end += afterTag.length() + 8
													- tempStr.length();
										}
										// get the actual html text
										actualHTML = StringUtil.trimLeft(_html)
												.substring(tempIndex, end);

										// compute label for checkbox
										if (!actualHTML.contains("<a href"))
											labelStr = actualHTML.substring(actualHTML
													.lastIndexOf(">") + 1, actualHTML
													.length());
										else
											labelStr = actualHTML.substring(actualHTML
													.indexOf("/>") + 2, actualHTML
													.length());
										labelStr = StringUtil.trimLeft(labelStr);

										if (labelStr.contains("&NBSP;")
												|| labelStr.contains("&nbsp;")) {
											labelStr = labelStr.replaceAll(
													"&nbsp;", " ").trim();
										}
										if (actualHTML.contains("<a href"))
											labelStr = this
													.replaceTextForManualData(labelStr);

										Loss loss = GenericDAO.getLoss(
												CachedInfo._lossId, "1");

										WACheckBoxItem item = new WACheckBoxItem(_woId,
												loss.get_guid_tx(), false, actualHTML,
												titleStr, labelStr, btnTextStr);
										if (item._isRequired)
											_requiredIds.add(item._id);
										alCBox.add(item);

									}
								}
							}
						}
						// Moves the scan past what was consumed. A missing </SPAN> sets start to
						// -1, which ends the loop.
						start = end;
					}
				}
			} while (firstTagIndex >= 0 && start >= 0);
			return alCBox;

		} catch (Throwable e) {
			e.printStackTrace();

		}

		return null;

	}

	/**
	 * Turns a label holding link markup into plain text: the text before the first '<' plus either
	 * the saved value for a ##key## or the link's inner text. For example, "Pay <a
	 * href='#'>deposit</a>" gives "Pay  deposit". A label without '<' throws, and the caller's
	 * catch turns that into a null result.
	 */
	private String replaceTextForManualData(String labelStr) {
		String firstpart = labelStr.substring(0, labelStr.indexOf("<"));
		int tempIndex = -1;

		tempIndex = labelStr.indexOf("##");

		String lastLabel = "";
		if (tempIndex > 0) {
			int prevIndex = labelStr.lastIndexOf("##");
			if (prevIndex > tempIndex) {
				String strTemp = StringUtil.trimLeft(labelStr);
				// The caller already trimmed the left side, so the indexes found on labelStr still
				// fit strTemp.
				labelStr = strTemp.substring(tempIndex + 2, prevIndex);

				lastLabel = GenericDAO.getManualDataUsingKey(_woId, labelStr,
						"TB");
				if (!StringUtil.isEmpty(lastLabel))
					return firstpart + " " + lastLabel;
				// With no saved value, the ##key## token is kept so it can still be edited.
				return firstpart + "##" + labelStr + "##";
			}
		} else {
			int prevIndex = labelStr.indexOf(">");
			if (prevIndex > 0) {
				tempIndex = labelStr.lastIndexOf("<");
				if (tempIndex > prevIndex) {
					String strTemp = StringUtil.trimLeft(labelStr);
					labelStr = strTemp.substring(prevIndex + 1, tempIndex);
					if (!StringUtil.isEmpty(labelStr))
						return firstpart + " " + labelStr;
				}
			}
		}

		return firstpart + " ";
	}

	/**
	 * Used when the form is not completed. Each ##key## that has a saved value becomes a link
	 * showing that value, and keys without values become links showing the raw token. Once the
	 * form is emailed and the visibility code is 0, the links are inert (return false) instead of
	 * calling showManualLink.
	 */
	public void fillManualDataInfo(String womasId) {
		String key = "";
		String value = "";
		HashMap<String, String> hmKeyValueStore = GenericDAO
				.getDataForManualDataColumn(_woId);
		int visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woId);
		boolean isfinalized = GenericDAO.isFormEmailed(womasId,
				CachedInfo._lossId);

		Iterator<String> itr = hmKeyValueStore.keySet().iterator();
		// The snapshot has to be taken before any replacement, because ManualDataActivity receives
		// the markup with its tokens still intact.
		_tempHtml = _html;
		while (itr.hasNext()) {
			key = itr.next().toString();
			value = hmKeyValueStore.get(key);
			if (!StringUtil.isEmpty(value)) {
				try {

					int idx = _html.indexOf("##" + key);

					if (idx >= 0) {
						// escape '$' so it is taken literally by replaceAll
						if (value.contains("$")) {
							StringBuilder sb = new StringBuilder();
							int size = value.length();
							char ch;
							for (int i = 0; i < size; i++) {
								ch = value.charAt(i);
								if (ch == '$')
									sb.append("\\");
								sb.append(ch);
							}
							value = sb.toString();
						}

						value = Utils.getDecodingValue(value);

						if (isfinalized && visibilityCode == 0) {

							_html = _html
									.replaceAll("##"
											+ key
											+ "##",
											"<a href='#' onClick=\"return false;\">"
													+ value + "</a>");
						} else {

							_html = _html.replaceAll("##" + key + "##",
									"<a href='#' onClick=\"return showManualLink('"
											+ key + "')\">" + value + "</a>");
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}

		// now show the remaining (##) keys as links
		int idx = _tempHtml.indexOf("##");
		if (idx >= 0) {
			boolean completed = GenericDAO
					.isWorkAuthorizationCompleted(_woId);
			ArrayList<String> alCols = ParsingUtil.GetManualDataList(_html);
			for (String strKey : alCols) {
				if (isfinalized && visibilityCode == 0)
					_html = _html
							.replaceAll("\\#\\#" + strKey + "\\#\\#",
									"<a href='#' onClick=\"return false;\">\\#\\#"
											+ strKey + "\\#\\#</a>");
				else
					_html = _html
							.replaceAll("\\#\\#" + strKey + "\\#\\#",
									"<a href='#' onClick=\"return showManualLink('"
											+ strKey + "')\">\\#\\#" + strKey
											+ "\\#\\#</a>");
			}

		}

	}

	/**
	 * Replaces each span that names a data source (data-source or datasource) with markup built by
	 * Utils.createKeyMapHtml from the custom-pricing fields and headings. On failure, the markup
	 * as rewritten so far is returned.
	 */
	private String replaceKeyMaps(String html) {
		try {
			// first find if we have any component like keymap present in
			// html
			Document doc = Jsoup.parse(html);
			Elements els = doc.getElementsByTag("span");
			for (Element el : els) {
				String keyName = el.attr("data-source");
				if (StringUtil.isEmpty(keyName))
					keyName = el.attr("datasource");
				if (!StringUtil.isEmpty(keyName)) {

					ArrayList<String> alFields = getFields(html);
					ArrayList<String> alHeadings = getHeader(html);
					String keyMapHtml = Utils.createKeyMapHtml(keyName,
							alFields, alHeadings);
					if (!StringUtil.isEmpty(keyMapHtml)) {
						StringBuilder sb = new StringBuilder(html);
						String temp = "data-source=\"" + keyName + "\"";
						// Finds the raw attribute text and walks back to its '<', collecting the
						// opening tag in reverse. For <span data-source="k">x</span>, this yields
						// <span data-source="k">, and the whole element through the next </SPAN>
						// in any case is then replaced.
						int index = html.indexOf(temp);// get _index of this
						index += temp.length();
						// walk back to the start of the opening tag
						StringBuilder sbTag = new StringBuilder();
						while (index > 0) {
							char ch = html.charAt(index);
							sbTag.append(ch);
							if (ch == '<')
								break;
							index--;
						}
						sbTag.reverse();
						int beginIndex = html.indexOf(sbTag.toString());
						String endTag = "</SPAN>";
						int endIndex = html.toUpperCase().indexOf(endTag,
								beginIndex);
						endIndex += endTag.length();
						sb.replace(beginIndex, endIndex, keyMapHtml);
						html = sb.toString();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return html;
	}

	private void configPaint() {

		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3);

	}

	/**
	 * Turns "x,y$x,y" stroke text into a flat array. For example, "10,20$30,40" becomes
	 * "10,20,30,40," and then [10,20,30,40] once the last comma is cut. Empty input makes
	 * substring(0,-1) throw.
	 */
	private float[] convertToFloat(String str) {
		StringTokenizer st = new StringTokenizer(str, "$");
		StringBuilder sb = new StringBuilder();
		while (st.hasMoreTokens())
			sb.append(st.nextToken()).append(",");
		str = sb.toString();
		str = str.substring(0, str.length() - 1);
		st = new StringTokenizer(str, ",");
		float[] values = new float[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			values[i] = Float.parseFloat(st.nextToken());
			i++;
		}
		return values;
	}

	/**
	 * Each control kind is saved under its own key type: VIS, TA, TB and, for drop-downs, DPD.
	 */
	private boolean saveDivData(String unInitialized) {
		return saveControlData(_divData, "VIS", unInitialized);
	}

	private boolean saveTextAreaInfo(String unInitialized) {
		return saveControlData(_textAreaData, "TA", unInitialized);
	}

	private boolean saveTextBoxInfo(String unInitialized) {
		return saveControlData(_textBoxData, "TB", unInitialized);
	}

	/**
	 * Saves "key|value" entries for one key type; nothing is saved once the authorization is
	 * completed. Entries with an empty value are skipped, so clearing a field never writes. The
	 * return is true when any entry was processed.
	 */
	private boolean saveControlData(ArrayList<String> data, String keyType,
			String unInitializedMethod) {
		boolean hasDateSaved = false;
		final boolean isWorkAuthCompleted = GenericDAO
				.isWorkAuthorizationCompleted(_woId);
		if (isWorkAuthCompleted)
			return false;

		final Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
		String key = "";
		String value = "";

		StringTokenizer st;
		for (String string : data) {
			st = new StringTokenizer(string, "|");
			int index = 0;
			key = "";
			value = "";

			// When the value holds extra '|' separators, only the last piece is kept. For example,
			// "k|a|b" stores key k with value b.
			while (st.hasMoreTokens()) {
				if (index == 0) {
					key = st.nextToken();
				} else
					value = st.nextToken();
				index++;
			}
			if (StringUtil.isEmpty(value))
				continue;
			try {
				if (!StringUtil.isEmpty(value)) {
					value = StringUtil.forXML(Utils.getEncodingValue(value));
					value = value.replace("\n", "&#xA;");
					value = value.replace("\r", "&#xD;");
					value = value.replace("\r\n", "&#xD;&#xA;");
				}
			} catch (Throwable t) {

			}

			// A new row carries the store guid, key type and DIRTY 1. An existing row is matched
			// on template, job number and key code, and only its value, type and dirty flag are
			// updated.
			if (!GenericDAO.isControDataCreated(_woId, loss.get_loss_nm(), key,
					keyType)) {
				String storeId = GenericDAO.getStoreGuid(CachedInfo._lossId,
						_woId, storeVersion);

				ContentValues cv = new ContentValues();
				cv.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
				cv.put("WA_TEMPLATE_ID", _woId);
				cv.put("JOBNO", loss.get_loss_nm());
				cv.put("FRANID", loss.get_franid());
				cv.put("KEYCODE", key);
				try {
					if (!StringUtil.isEmpty(value)) {
						value = StringUtil.forXML(Utils.getEncodingValue(value));
						value = value.replace("\n", "&#xA;");
						value = value.replace("\r", "&#xD;");
						value = value.replace("\r\n", "&#xD;&#xA;");
					}
				} catch (Throwable t) {

				}
				cv.put("VALUE", value);
				cv.put("ACTIVE", "true");
				Calendar cal = Calendar.getInstance();
				long dt = cal.getTimeInMillis();
				cv.put("WA_TEMPLATE_DET_ID_NB", dt + "");
				cv.put("CREATED_BY", SupervisorInfo.supervisor_name);

				cv.put("CREATION_DT", StringUtil.getUTCTime2());
				cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				cv.put("WO_STORE_ID_TX", storeId);
				cv.put("KEYTYPE", keyType);
				cv.put("DIRTY", 1);
				try {
					DBInitializer.getDbHelper().insertRow(
							"WORKAUTHORIZATION_TEMPLATE_DETAILS", cv);
				} catch (Throwable t) {

				}
			} else {
				ContentValues cv = new ContentValues();
				cv.put("KEYCODE", key);
				cv.put("KEYTYPE", keyType);
				cv.put("DIRTY", 1);
				try {
					if (!StringUtil.isEmpty(value)) {
						value = value.replaceAll("%26", "&amp;");
						value = StringUtil.forXML(value);
					}
				} catch (Throwable t) {

				}
				cv.put("VALUE", value);
				try {
					DBHelper dbHelper = DBInitializer.getDbHelper();
					dbHelper.updateRowsWithArgs(
							"WORKAUTHORIZATION_TEMPLATE_DETAILS", cv,
							"WA_TEMPLATE_ID=? AND JOBNO=? and keycode=?",
							new String[] { _woId, loss.get_loss_nm(), key });
				} catch (Throwable t) {
				}
			}

			hasDateSaved = true;

		}
		return hasDateSaved;
	}

	/**
	 * Writes each radio "id|1" or "id|0" into the checkbox table. The existing row's guid is
	 * reused so INSERT OR REPLACE overwrites that row instead of adding one. "0" is not empty, so
	 * unchecked buttons are saved too.
	 */
	private boolean saveRadioButtonInfo(String unInitializedMethod) {

		boolean hasDateSaved = false;
		final boolean isWorkAuthCompleted = GenericDAO
				.isWorkAuthorizationCompleted(_woId);
		if (isWorkAuthCompleted)
			return false;

		for (String string : _radioButtonData) {

			StringTokenizer st = new StringTokenizer(string, "|");
			String key = "";
			String value = "";
			int index = 0;

			while (st.hasMoreTokens()) {
				if (index == 0) {
					key = st.nextToken();
				} else
					value = st.nextToken();
				index++;
			}
			if (StringUtil.isEmpty(value))
				continue;

			try {
				if (!StringUtil.isEmpty(value)) {
					value = StringUtil.forXML(Utils.getEncodingValue(value));
					value = value.replace("\n", "&#xA;");
					value = value.replace("\r", "&#xD;");
					value = value.replace("\r\n", "&#xD;&#xA;");
				}
			} catch (Throwable t) {

			}
			WoTemplateCheckBox wot = GenericDAO.getCheckBoxState(_woId, key);
			String guid_tx = wot != null ? wot.get_guidTx() : StringUtil.getGuid();

			try {
				createCheckBoxRecord(guid_tx, value, key);
				hasDateSaved = true;
			} catch (Throwable t) {
				hasDateSaved = false;
			}

		}

		return hasDateSaved;
	}

	private boolean saveDropDownData(String unInitializedMethod) {
		return saveControlData(_dropDownData, "DPD", unInitializedMethod);

	}

	// Opens the signature screen with the current form data
	private void showSignatureScreen(Intent activity, String cpGuid, String name) {

		// Carries the current markup, ids, signature guid and name, and all five control lists, so
		// DrawActivity receives the values the user typed but has not saved.
		activity.putExtra("storeVersionNum", storeVersion);
		GenericDAO.getMappedTemplateNames(_templateId);
		activity.putExtra("html", _html);
		activity.putExtra("prTemplateId", _templateId);
		activity.putExtra("woguid", _woId);
		activity.putExtra("signid", cpGuid);
		activity.putExtra("signname", name);
		activity.putExtra("completed", false);
		activity.putExtra("changeorder", _isChangeOrder);
		activity.putExtra("prevscreen", "cp");
		activity.putExtra("storeVersionNum", storeVersion);
		activity.putStringArrayListExtra("textArea", _textAreaData);
		activity.putStringArrayListExtra("textBox", _textBoxData);
		activity.putStringArrayListExtra("radioData", _radioButtonData);
		activity.putStringArrayListExtra("dropDown", _dropDownData);
		activity.putStringArrayListExtra("divData", _divData);

		ArrayList<String> aleFields = getFields(_html);
		ArrayList<String> aleHeader = getHeader(_html);

		activity.putStringArrayListExtra("fields", aleFields);
		activity.putStringArrayListExtra("header", aleHeader);
		// Ordinary forms open the signature screen directly and close this one; electronic consent
		// forms first require the user to agree in a dialog.
		if (!WorkAuthUtils.isElectronicConsentForm(_woId)) {
			startActivity(activity);
			finish();
		} else {
			showElectronicConsentPopup(activity);
		}
	}

	/**
	 * Yes starts the prepared intent and finishes this activity; No only dismisses the dialog.
	 */
	private void showElectronicConsentPopup(final Intent activity) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("Confirm");
		alertBuilder
				.setMessage("I hereby agree to all of the above and that the Email address "
						+ "that I have provided above is true and correct. Once documents have been completed and signed,"
						+ " I can also view, download or print the complete, signed documents being provided"
						+ " to the Email address listed above.");
		alertBuilder
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(activity);
						finish();
					}
				});
		alertBuilder.setNegativeButton("No", null);
		alertBuilder.show();
	}

	/**
	 * When a predecessor form is not completed, its message is shown. Message type "H" blocks
	 * signing, and any other type only warns. No predecessor means signing may go ahead.
	 */
	private boolean isPredecessorFormSigned() {
		WaPredecessor wap = GenericDAO.getWaPredecessor(_woId);

		if (wap != null) {
			// check if predecessor form is completed or not
			if (!GenericDAO.isWorkAuthorizationCompleted(wap.get_predWaId())) {
				Utils.showToast(this, wap.get_msg());
				if ("H".equalsIgnoreCase(wap.get_msgType()))
					return false;
			}
		}
		return true;
	}

	/**
	 * Refreshes the checked ids from the database. With no required ids it returns true. On pages
	 * where isTexasWokAuthPage is true, one checked required box is enough; elsewhere every
	 * required box must be checked. For example, required [A,B] with [A] checked gives true on the
	 * former and false otherwise.
	 */
	private boolean isRequiredCheckboxesChecked() {
		boolean fChecked = false;
		setMarkedCheckBoxCount();
		if (_requiredIds == null || _requiredIds.size() == 0)
			return true;

		// means list contains some ids
		if (WorkAuthUtils.isTexasWokAuthPage(_woId)) {
			for (String requiredId : _requiredIds) {
				for (String checkedId : _selectedIds) {
					if (requiredId.equalsIgnoreCase(checkedId))
						return true;
				}
			}
		} else {
			for (String requiredId : _requiredIds) {
				fChecked = false;
				for (String checkedId : _selectedIds) {
					if (requiredId.equalsIgnoreCase(checkedId)) {
						fChecked = true;
						break;
					} else
						fChecked = false;
				}
				if (!fChecked)
					return fChecked;
			}
		}

		return fChecked;
	}

	/**
	 * Checked state comes from saved rows, not from the live page.
	 */
	private void setMarkedCheckBoxCount() {

		_selectedIds = new ArrayList<String>();

		ArrayList<WACheckBoxItem> alItems = loadCheckBoxItems();
		if (alItems != null && alItems.size() > 0) {
			for (WACheckBoxItem checkBox : alItems) {
				if (isCheckBoxChecked(checkBox.ID())) {
					_selectedIds.add(checkBox.ID());
				}
			}
		}
	}

	private ArrayList<WACheckBoxItem> loadCheckBoxItems() {
		if (alCBoxItems == null)
			alCBoxItems = createCheckBoxItemsForDialog();
		return alCBoxItems;
	}

	/**
	 * A saved value of "true" or "1", in any case, counts as checked; a missing row counts as
	 * unchecked.
	 */
	private boolean isCheckBoxChecked(String checkBoxID) {
		boolean isChecked = false;
		String strChecked = "";
		WoTemplateCheckBox chkBox = GenericDAO.getCheckBoxState(_woId,
				checkBoxID);
		if (chkBox != null)
			strChecked = StringUtil.toString(chkBox.get_checked());
		if ("true".equalsIgnoreCase(strChecked)
				|| "1".equalsIgnoreCase(strChecked))
			isChecked = true;
		return isChecked;
	}

	/**
	 * Warns before signing when manual-data fields exist. OK opens DrawActivity with the same
	 * extras as showSignatureScreen but keeps this activity open, and Cancel does nothing.
	 */
	private void showSignatureConfirmPrompt(final String html, final String id,
			final String cpGuid, final String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Messages.SIG_CLICK_WITHOUT_ENTERINGVAL);
		builder.setTitle("Warning");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					Intent actvity = new Intent(CustomPricingTotalsPage.this,
							DrawActivity.class);
					actvity.putExtra("storeVersionNum", storeVersion);
					actvity.putExtra("html", _html);
					actvity.putExtra("prTemplateId", _templateId);
					actvity.putExtra("woguid", id);
					actvity.putExtra("signid", cpGuid);
					actvity.putExtra("signname", name);
					actvity.putExtra("completed", false);
					actvity.putExtra("changeorder", _isChangeOrder);
					actvity.putExtra("prevscreen", "cp");
					actvity.putExtra("storeVersionNum", storeVersion);
					actvity.putStringArrayListExtra("textArea", _textAreaData);
					actvity.putStringArrayListExtra("textBox", _textBoxData);
					actvity.putStringArrayListExtra("radioData",
							_radioButtonData);
					actvity.putStringArrayListExtra("dropDown", _dropDownData);
					actvity.putStringArrayListExtra("divData", _divData);

					ArrayList<String> aleFields = getFields(_html);
					ArrayList<String> aleHeader = getHeader(_html);

					actvity.putStringArrayListExtra("fields", aleFields);
					actvity.putStringArrayListExtra("header", aleHeader);

					startActivity(actvity);
					break;

				default:
					break;
				}
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * Yes locks the template and reloads the signature view on the UI thread. Because consent-form
	 * links are only added while unlocked, the signature tokens then stop being clickable.
	 */
	private void showNextDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder
				.setMessage("Are you sure you want to continue without signing electronically? "
						+ "All documentation will have to be signed physically from this point on.");
		alertBuilder
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						lockTemplate();
						CustomPricingTotalsPage.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								initializeWebView();
							}
						});
					}
				});
		alertBuilder.setNegativeButton("No", null);
		alertBuilder.show();
	}

	private void lockTemplate() {
		WorkAuthUtils.lockTemplate();
	}

	private static String toJsStringContent(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '_'
					|| c == '-' || c == '.' || c == ',')
				sb.append(c);
			else
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
		}
		return sb.toString();
	}

	/**
	 * Maps each select's id to its data-script attribute; jsoup returns an empty string when the
	 * attribute is missing, and a repeated id keeps the later script.
	 */
	private HashMap<String, String> getDataScriptNames() {

		HashMap<String, String> alSelelectIds = new HashMap<String, String>();

		Document doc = Jsoup.parse(_html);
		Elements els = doc.getElementsByTag("select");
		for (Element el : els) {
			String scriptName = el.attr("data-script");
			alSelelectIds.put(el.attr("id"), scriptName);

		}
		return alSelelectIds;

	}

	private ArrayList<String> getTextAreaKeys() {
		ArrayList<String> alSelelectIds = new ArrayList<String>();

		Document doc = Jsoup.parse(_html);
		Elements els = doc.getElementsByTag("textarea");
		for (Element el : els) {

			alSelelectIds.add(el.attr("id").toString());

		}
		return alSelelectIds;

	}

	/**
	 * Only inputs whose type is "text", in any case, are collected; getRadioButtonKeys below does
	 * the same for "radio".
	 */
	private ArrayList<String> getTextBoxKeys() {

		ArrayList<String> alSelelectIds = new ArrayList<String>();

		Document doc = Jsoup.parse(_html);
		Elements els = doc.getElementsByTag("input");
		for (Element el : els) {
			String type = el.attr("type");
			if ("text".equalsIgnoreCase(type))
				alSelelectIds.add(el.attr("id").toString());

		}
		return alSelelectIds;

	}

	private ArrayList<String> getRadioButtonKeys() {
		ArrayList<String> alSelelectIds = new ArrayList<String>();

		Document doc = Jsoup.parse(_html);
		Elements els = doc.getElementsByTag("input");
		for (Element el : els) {
			String type = el.attr("type");
			if ("radio".equalsIgnoreCase(type))
				alSelelectIds.add(el.attr("id").toString());
		}
		return alSelelectIds;
	}

	/**
	 * Back always returns to CustomPricingActivity, whatever _prevClass holds.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.changeActivity(this, CustomPricingActivity.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Exposed to page scripts as "jb". Android runs these methods on a WebView background thread
	 * rather than the UI thread.
	 */
	final class JavascriptBridge {

		/**
		 * Saves a checkbox change coming from chkBoxHandler, where isChecked is the text "true" or
		 * "false". On a completed form a toast is shown instead.
		 */
		@JavascriptInterface
		public void updateCheckBox(String id, String isChecked) {
			if (!GenericDAO.isWorkAuthorizationCompleted(_woId)) {
				String woUpdateDate = StringUtil.getUTCTime2();
				if (!GenericDAO.isWorkAuthorizationCompleted(_woId))
					storeDataInCheckBoxTable(id, isChecked, woUpdateDate);
			} else
				Utils.showToast(CustomPricingTotalsPage.this,
						"Changes not applied, because form is already signed.",
						Toast.LENGTH_LONG);

		}

		/**
		 * Parses the five "^"-separated strings into the control lists, then applies the
		 * predecessor and required-checkbox checks. If manual-data tokens remain, it warns first;
		 * otherwise it opens DrawActivity for the signature directly.
		 */
		@JavascriptInterface
		public void showLink(final String strSignID,
				final String textBoxValue, final String strRadioData,
				final String dropDownData, final String textAreaValue,
				final String strDivDataVisibility) {

			_textBoxData = new ArrayList<String>();
			_textAreaData = new ArrayList<String>();
			_radioButtonData = new ArrayList<String>();
			_dropDownData = new ArrayList<String>();
			_divData = new ArrayList<String>();

			// Gives null when the name is not in the map.
			String cpGuid = _hmSgnIdAndName.get(strSignID);

			alCols = ParsingUtil.GetManualDataList(_html);
			final int size = GenericDAO.getManualDataCount(_woId);

			StringTokenizer st;
			if (!StringUtil.isEmpty(textBoxValue)) {
				st = new StringTokenizer(textBoxValue, "^");

				while (st.hasMoreTokens()) {

					String data = st.nextToken();
					_textBoxData.add(data);
				}

			}
			if (!StringUtil.isEmpty(strDivDataVisibility)) {
				st = new StringTokenizer(strDivDataVisibility, "^");

				while (st.hasMoreTokens()) {

					String data = st.nextToken();
					_divData.add(data);
				}

			}
			if (!StringUtil.isEmpty(strRadioData)) {

				st = new StringTokenizer(strRadioData, "^");

				while (st.hasMoreTokens()) {

					String data = st.nextToken();
					_radioButtonData.add(data);
				}

			}

			if (!StringUtil.isEmpty(textAreaValue)) {
				st = new StringTokenizer(textAreaValue, "^");

				while (st.hasMoreTokens()) {

					String data = st.nextToken();
					_textAreaData.add(data);
				}
			}
			if (!StringUtil.isEmpty(dropDownData)) {
				st = new StringTokenizer(dropDownData, "^");

				while (st.hasMoreTokens()) {

					String data = st.nextToken();
					_dropDownData.add(data);
				}
			}
			if (!isPredecessorFormSigned())
				return;

			// Yes only closes the dialog. No is offered only on consent forms, where it leads to
			// the lock-and-continue prompt.
			if (!isRequiredCheckboxesChecked()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CustomPricingTotalsPage.this);
				builder.setMessage("You need to check required checkbox(es) in order to sign this template.  Do you want to go back and check the checkboxes?");
				builder.setPositiveButton("Yes", null);
				if (WorkAuthUtils.isElectronicConsentForm(_woId)) {
					builder.setNegativeButton("No",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									showNextDialog();
								}
							});
				}
				builder.show();

				return;
			}

			if (alCols != null && alCols.size() > 0)
				showSignatureConfirmPrompt(_html, _woId, cpGuid, strSignID);
			else {
				Intent actvity = new Intent(CustomPricingTotalsPage.this,
						DrawActivity.class);
				showSignatureScreen(actvity, cpGuid, strSignID);
			}

		}

		/**
		 * Parses the page values and saves text areas, text boxes, radios, drop-downs and div
		 * visibility, in that order, on the UI thread. Each save does nothing once the
		 * authorization is completed.
		 */
		@JavascriptInterface
		public void saveWoData(final String textBoxValue,
				final String radioButtonData, final String dropDownData,
				final String textAreaData, final String divVisibilityData) {

			Log.d("template", "showlinkcalled");

			CustomPricingTotalsPage.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					_textBoxData = new ArrayList<String>();
					_textAreaData = new ArrayList<String>();
					_radioButtonData = new ArrayList<String>();
					_dropDownData = new ArrayList<String>();
					_divData = new ArrayList<String>();

					alCols = ParsingUtil.GetManualDataList(_html);
					final int size = GenericDAO.getManualDataCount(_woId);

					StringTokenizer st;
					if (!StringUtil.isEmpty(textBoxValue)) {
						st = new StringTokenizer(textBoxValue, "^");

						while (st.hasMoreTokens()) {

							String data = st.nextToken();
							_textBoxData.add(data);
						}

					}
					if (!StringUtil.isEmpty(divVisibilityData)) {
						st = new StringTokenizer(divVisibilityData, "^");
						while (st.hasMoreTokens()) {
							String data = st.nextToken();
							_divData.add(data);
						}
					}
					if (!StringUtil.isEmpty(radioButtonData)) {

						st = new StringTokenizer(radioButtonData, "^");

						while (st.hasMoreTokens()) {

							String data = st.nextToken();
							_radioButtonData.add(data);
						}

					}

					if (!StringUtil.isEmpty(textAreaData)) {
						st = new StringTokenizer(textAreaData, "^");

						while (st.hasMoreTokens()) {

							String data = st.nextToken();
							_textAreaData.add(data);
						}
					}
					if (!StringUtil.isEmpty(dropDownData)) {
						st = new StringTokenizer(dropDownData, "^");

						while (st.hasMoreTokens()) {

							String data = st.nextToken();
							_dropDownData.add(data);
						}
					}
					try {
						saveTextAreaInfo("true");
						saveTextBoxInfo("true");

						saveRadioButtonInfo("true");
						saveDropDownData("true");
						saveDivData("true");
					} catch (Throwable t) {

						t.printStackTrace();
					}
				}
			});

		}

		/**
		 * Refuses to edit when the form is completed, or when it was emailed and the visibility
		 * code is 0. Otherwise it opens ManualDataActivity with the clicked key, the current
		 * control values and the pre-link _tempHtml snapshot.
		 */
		@JavascriptInterface
		public void showManualLink(final String key,
				final String textBoxValue, final String radioButtonData,
				final String dropDownData, final String textAreaData,
				final String divVisibilityData) {

			boolean formComplete = GenericDAO
					.isFormEmailed(_woId, CachedInfo._lossId);
			int visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woId);

			if (GenericDAO.isWorkAuthorizationCompleted(_woId)) {
				Utils.showToast(CustomPricingTotalsPage.this,
						"Work authorization is completed", Toast.LENGTH_LONG);
				return;
			} else {
				if (formComplete && visibilityCode == 0) {
					Utils.showToast(
							CustomPricingTotalsPage.this,
							"Data can't be modified as form has been sent for email signatures.",
							Toast.LENGTH_LONG);
					return;
				}
			}

			_textBoxData = new ArrayList<String>();
			_textAreaData = new ArrayList<String>();
			_radioButtonData = new ArrayList<String>();
			_dropDownData = new ArrayList<String>();
			_divData = new ArrayList<String>();
			StringTokenizer st;
			if (!StringUtil.isEmpty(textBoxValue)) {
				st = new StringTokenizer(textBoxValue, "^");

				while (st.hasMoreTokens()) {

					String data = st.nextToken();
					_textBoxData.add(data);
				}

			}
			if (!StringUtil.isEmpty(divVisibilityData)) {
				st = new StringTokenizer(divVisibilityData, "^");

				while (st.hasMoreTokens()) {

					String data = st.nextToken();
					_divData.add(data);
				}

			}

			if (!StringUtil.isEmpty(radioButtonData)) {
				st = new StringTokenizer(radioButtonData, "^");

				while (st.hasMoreTokens()) {

					String data = st.nextToken();
					_radioButtonData.add(data);
				}

			}

			if (!StringUtil.isEmpty(textAreaData)) {
				st = new StringTokenizer(textAreaData, "^");

				while (st.hasMoreTokens()) {

					String data = st.nextToken();
					_textAreaData.add(data);
				}
			}
			if (!StringUtil.isEmpty(dropDownData)) {
				st = new StringTokenizer(dropDownData, "^");

				while (st.hasMoreTokens()) {

					String data = st.nextToken();
					_dropDownData.add(data);
				}
			}
			Intent actvity = new Intent(CustomPricingTotalsPage.this,
					ManualDataActivity.class);
			actvity.putExtra("storeVersionNum", storeVersion);
			actvity.putExtra("key", key);
			actvity.putExtra("woguid", _woId);
			actvity.putExtra("prTemplateId", _templateId);
			actvity.putExtra("completed",
					GenericDAO.isWorkAuthorizationCompleted(_woId));
			actvity.putExtra("html", _tempHtml);
			actvity.putStringArrayListExtra("textArea", _textAreaData);
			actvity.putStringArrayListExtra("textBox", _textBoxData);
			actvity.putStringArrayListExtra("radioData", _radioButtonData);
			actvity.putStringArrayListExtra("dropDown", _dropDownData);
			actvity.putStringArrayListExtra("divData", _divData);

			startActivity(actvity);

		}

		/**
		 * Trims the value and stores it under the control id; a null value throws.
		 */
		@JavascriptInterface
		public void setData(String key, String value) {
			value = value.trim();
			_hmTextAreaKeyValues.put(key, value);
		}

	}

	/**
	 * Inserts or updates the checkbox row, then, for a checked value ("1" or "true"), clears its
	 * partner. Checking chkYes unchecks CHKNO, and checking any other id unchecks CHKYES, matched
	 * case-insensitively through UPPER(CHECKBOX_ID).
	 */
	private void storeDataInCheckBoxTable(String chkId, String value,
			String wo_upt_dt) {

		WoTemplateCheckBox wotcb = GenericDAO.getCheckBoxState(_woId, chkId);

		String unchkid = "chkNo";
		if (wotcb == null) {
			ContentValues cv = new ContentValues();
			String st_guid = GenericDAO.getStoreGuid(CachedInfo._lossId,
					_woId, storeVersion);
			cv.put("GUID_TX", StringUtil.getGuid());
			cv.put("CHECKBOX_ID", chkId);
			cv.put("TEMPLATE_ID", _woId);
			cv.put("PARENT_ID", CachedInfo._lossId);
			cv.put("PARENT_TYPE", "LOSS");
			cv.put("CHECKED", value);

			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("CREATION_DT", wo_upt_dt);
			cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("UPDATE_DT", wo_upt_dt);
			cv.put("ACTIVE", "1");
			cv.put("WO_STORE_ID_TX", st_guid);
			cv.put("DIRTY", 1);
			cv.put("LOSS_GUID", CachedInfo._lossId);
			try {
				DBHelper dbHelper = DBInitializer.getDbHelper();
				dbHelper.insertRow("WATemplateCheckBoxDetail", cv);
			} catch (Throwable t) {

			}

			DBHelper dbHelper = DBInitializer.getDbHelper();

			if ("1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)) {
				if (!"chkYes".equalsIgnoreCase(chkId)) {
					unchkid = "chkYes";
				}
				unchkid = unchkid.toUpperCase();
				String[] whereArgs = new String[] { unchkid, CachedInfo._lossId,
						_woId };
				String uncheckSql = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',WO_STORE_ID_TX='"
						+ st_guid
						+ "'"
						+ ",dirty=1,loss_guid='"
						+ CachedInfo._lossId
						+ "' WHERE UPPER(CHECKBOX_ID)=? AND PARENT_ID=? AND TEMPLATE_ID=?";

				try {
					dbHelper.tryExecuteWithArgs(uncheckSql, whereArgs);
				} catch (Throwable t) {

				}
			}

		} else {
			String whereCondition = "PARENT_ID=?" + " AND "
					+ "TEMPLATE_ID=?" + " AND " + "CHECKBOX_ID=?";

			DBHelper dbHelper = DBInitializer.getDbHelper();
			String st_guid = GenericDAO.getStoreGuid(CachedInfo._lossId,
					_woId, storeVersion);
			// The six arguments must follow the six '?' in order: CHECKED, WO_STORE_ID_TX,
			// loss_guid, PARENT_ID, TEMPLATE_ID, CHECKBOX_ID.
			String[] whereArgs = new String[] { value, st_guid,
					CachedInfo._lossId, CachedInfo._lossId, _woId, chkId };
			String updateSql = "UPDATE WATemplateCheckBoxDetail SET CHECKED=?"
					+ ",WO_STORE_ID_TX=?,dirty=1,loss_guid=?"
					+ " WHERE "
					+ whereCondition;
			try {
				dbHelper.tryExecuteWithArgs(updateSql, whereArgs);
			} catch (Throwable th) {
				th.printStackTrace();
			}

			if ("1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)) {
				if (!"chkYes".equalsIgnoreCase(chkId)) {
					unchkid = "chkYes";
				}
				unchkid = unchkid.toUpperCase();
				String[] whs = new String[] { unchkid, CachedInfo._lossId,
						_woId };
				String drywallUpdateSql = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',WO_STORE_ID_TX='"
						+ st_guid
						+ "'"
						+ ",dirty=1,loss_guid='"
						+ CachedInfo._lossId
						+ "' WHERE UPPER(CHECKBOX_ID)=? AND PARENT_ID=? AND TEMPLATE_ID=?";

				try {
					dbHelper.tryExecuteWithArgs(drywallUpdateSql, whs);
				} catch (Throwable t) {

				}
			}

		}

	}

	/**
	 * Generated function raises each element's inline font size by 5px, treating an unset size as
	 * 20, so 20 becomes 25px; the zoom-out version lowers it by 5 instead.
	 */
	private String getZoomInPageFunction() {
		String zoomInPage = "function zoomInPage() {"
				+ "var stylesheets, i, all, element, pix;"
				+ "all = document.getElementsByTagName('*');"
				+ "for (i = 0; i < all.length; i++) {" + ""
				+ "var pix = all[i].style.fontSize;"
				+ "if (pix == '')" + ""
				+ "pix = '20';" + "else pix = all[i].style.fontSize;" + ""
				+ "pix = pix.replace(\"px\", \"\");" + ""
				+ "pix = parseInt(pix);" + ""
				+ "pix += 5;" + ""
				+ "all[i].style.fontSize = pix + \"px\";" + "}}";

		return zoomInPage;

	}

	private String getZoomOutPageFunction() {
		String zoomOutPage = "function zoomOutPage() {"
				+ "var stylesheets, i, all, element, pix;"
				+ "all = document.getElementsByTagName('*');"
				+ "for (i = 0; i < all.length; i++) {" + ""
				+ "var pix = all[i].style.fontSize;"
				+ "if (pix == '')" + ""
				+ "pix = '20';" + "else pix = all[i].style.fontSize;" + ""
				+ "pix = pix.replace(\"px\", \"\");" + ""
				+ "pix = parseInt(pix);" + ""
				+ "pix -= 5;" + ""
				+ "all[i].style.fontSize = pix + \"px\";" + "}}";

		return zoomOutPage;

	}

	/**
	 * Reads the comma-separated "fields" attribute of the first span with id custompricing; empty
	 * pieces are dropped, so "a,,b" gives [a,b]. Without such a span, get(0) throws and an empty
	 * list is returned.
	 */
	private ArrayList<String> getFields(String html) {

		ArrayList<String> aleFields = new ArrayList<String>();

		try {
			Document doc = Jsoup.parse(html.toString());
			Elements eles = doc.select("span[id=custompricing]");
			Element el = eles.get(0);
			String fields = el.attr("fields");
			if (!StringUtil.isEmpty(fields)) {
				StringTokenizer st = new StringTokenizer(fields, ",");
				while (st.hasMoreTokens()) {
					aleFields.add(st.nextToken());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aleFields;
	}

	/**
	 * Same lookup as getFields, for the "heading" attribute.
	 */
	private ArrayList<String> getHeader(String html) {

		ArrayList<String> aleHeading = new ArrayList<String>();

		try {
			Document doc = Jsoup.parse(html.toString());
			Elements eles = doc.select("span[id=custompricing]");
			Element el = eles.get(0);
			String header = el.attr("heading");
			if (!StringUtil.isEmpty(header)) {
				StringTokenizer st = new StringTokenizer(header, ",");
				while (st.hasMoreTokens()) {
					aleHeading.add(st.nextToken());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aleHeading;
	}

	/**
	 * After each load, pushes saved values back into the page through javascript: URLs. Control
	 * ids are read from _html, so it must still match what was loaded. Controls are disabled when
	 * the form is completed, and text boxes also when the form was emailed with visibility code 0.
	 */
	class WVCLT extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, final String url) {
			try {
				System.out.println("page load finished");
				final HashMap alMap = getDataScriptNames();
				if (alMap != null && !alMap.isEmpty()) {
					final Iterator itr = alMap.keySet().iterator();
					CustomPricingTotalsPage.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							while (itr.hasNext()) {
								String key = (String) itr.next();
								String script = (String) alMap.get(key);

								String val = GenericDAO.getManualDataUsingKey(
										_woId, key, "DPD");
								// Restores the saved drop-down value, then runs that select's
								// data-script, if it has one, so that dependent controls update.
								_wViewHtml.loadUrl("javascript:setValue('"
										+ toJsStringContent(key) + "'" + "," + "'"
										+ toJsStringContent(val) + "'"
										+ ")");
								if (!StringUtil.isEmpty(script))
									_wViewHtml
											.loadUrl("javascript:" + script);

								if (GenericDAO
										.isWorkAuthorizationCompleted(_woId)) {
									_wViewHtml.loadUrl("javascript:disableControls('"
											+ toJsStringContent(key) + "')");
								}

							}
						}
					});

				}

				final ArrayList<String> taKeys = getTextAreaKeys();
				if (taKeys != null && taKeys.size() > 0) {
					CustomPricingTotalsPage.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							for (String key : taKeys) {

								String val = GenericDAO.getManualDataUsingKey(
										_woId, key, "TA");
								val = Utils.getDecodingValue(val);

								// Undoes the storage encoding: %20, the &amp;-wrapped angle
								// brackets and quotes, and the character references for line
								// breaks.
								val = val.replace("%20", " ");
								val = val.replaceAll("&amp;lt;", "<");
								val = val.replaceAll("&amp;gt;", ">");
								val = val.replaceAll("&amp;quot;", "\"");
								val = val.replaceAll("&#xD;&#xA;", "\r\n");
								val = val.replaceAll("&xD;", "\r");
								val = val.replaceAll("&amp;#xA;", "\n");
								val = val.replaceAll("&#xA;", "\n");

								_wViewHtml.loadUrl("javascript:setValue('"
										+ toJsStringContent(key) + "'," + "'"
										+ toJsStringContent(val) + "'" + ")");
								if (GenericDAO
										.isWorkAuthorizationCompleted(_woId)) {
									_wViewHtml.loadUrl("javascript:disableControls('"
											+ toJsStringContent(key) + "')");
								}

							}

						}
					});

				}

				final ArrayList<String> tbKeys = getTextBoxKeys();
				if (tbKeys != null && tbKeys.size() > 0) {
					CustomPricingTotalsPage.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							for (String key : tbKeys) {
								String val = GenericDAO.getManualDataUsingKey(
										_woId, key, "TB");

								// Text boxes are decoded in a different order from text areas: %26
								// first, then plain and &amp;-wrapped entities, then the
								// line-break references.
								val = val.replaceAll("%20", " ");
								val = val.replaceAll("%20", " ");
								val = val.replaceAll("%26", "&");
								val = val.replaceAll("&lt;", "<");
								val = val.replaceAll("&gt;", ">");
								val = val.replaceAll("&#xD;&#xA;", "\r\n");
								val = val.replaceAll("&#xD;", "\r");
								val = val.replaceAll("&#xA;", "\n");

								val = val.replaceAll("&quot;", "\"");
								val = val.replaceAll("&amp;quot;", "\"");
								val = val.replaceAll("&amp;lt;", "<");
								val = val.replaceAll("&amp;gt;", ">");

								_wViewHtml.loadUrl("javascript:setValue('"
										+ toJsStringContent(key) + "'" + "," + "'"
										+ toJsStringContent(val) + "'"
										+ ")");

								boolean formComplete = GenericDAO
										.isWorkAuthorizationCompleted(_woId);
								boolean isfinalized = GenericDAO
										.isFormEmailed(_woId, CachedInfo._lossId);
								int visibilityCode = GenericDAO
										.getWoTypeCtlVisibilityCode(_woId);
								if ((formComplete || isfinalized)
										&& visibilityCode == 0)
									_wViewHtml.loadUrl("javascript:disableControls('"
											+ toJsStringContent(key) + "')");

							}

						}
					});

				}

				final ArrayList<String> cbKeys = getRadioButtonKeys();
				if (cbKeys != null && cbKeys.size() > 0) {
					CustomPricingTotalsPage.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							for (String key : cbKeys) {

								// Radio state comes from the checkbox table; a button with no
								// saved row keeps the page default.
								WoTemplateCheckBox wot = GenericDAO
										.getCheckBoxState(_woId, key);

								if (wot != null) {
									String val = StringUtil.toString(wot
											.get_checked());
									if ("1".equalsIgnoreCase(val)
											|| "true".equalsIgnoreCase(val))
										_wViewHtml
												.loadUrl("javascript:setCheckedTrue('"
														+ toJsStringContent(key) + "')");
									else
										_wViewHtml
												.loadUrl("javascript:setCheckedFalse('"
														+ toJsStringContent(key) + "')");

									if (GenericDAO
											.isWorkAuthorizationCompleted(_woId)) {

										_wViewHtml.loadUrl("javascript:disableControls('"
												+ toJsStringContent(key) + "')");
									}
								}

							}

						}
					});

				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows a page's alert() as a native dialog. The dialog cannot be cancelled, so OK is the only
	 * way out and always confirms the result; returning true tells the WebView the alert was
	 * handled.
	 */
	class WCCLT extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(CustomPricingTotalsPage.this).setTitle("Alert")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setCancelable(false).create().show();

			return true;
		}
	}

}
