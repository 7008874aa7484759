/*
 * Downloads reference data for a field app from one service URL and stores it in the local
 * database. A click on the download button checks connectivity and selection, then starts this
 * AsyncTask. doInBackground walks the fragment's flagArr by index; for each index flagged 1 it
 * builds a header/body/footer GET query through getQueryString, fetches it with HttpUtils and
 * passes a valid response to JSON, SAX or ParsingUtil routines that write tables. onPreExecute
 * shows a progress dialog whose key listener aborts the run, and onPostExecute turns the last
 * result into a message dialog whose OK button switches to the first tab. _url, _dialog,
 * _connectionAborted and the static _isDownloading are shared between the UI thread and the
 * worker.
 */
package com.fenrotix.mitigation.ui.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.DownloadActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.TabsFragmentActivity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.PermissionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.EntityDecoder;
import com.fenrotix.mitigation.util.string.JSonParsingUtil;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DownloadEventHandler extends AsyncTask<String, Integer, String>
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Base URL plus the query of the section now being fetched; doInBackground resets it to
	 * Constants.SERIVCE_URL before each index because every section appends "?" and its own query.
	 */
	private String _url = Constants.SERIVCE_URL;
	private ProgressScreenDialog _dialog;
	/**
	 * The owning fragment; the code casts it to DownloadActivity for flags and check boxes and
	 * uses its activity for dialogs, toasts and headers.
	 */
	private Fragment _context;
	/**
	 * Created on first use by getJsonObject, after which every JSON section of this handler reuses
	 * the same parser.
	 */
	private JSonParsingUtil js;
	/**
	 * Set by the dialog's key listener on the UI thread and checked at the top of each loop pass,
	 * so an abort stops the loop before the next index starts.
	 */
	private boolean _connectionAborted = false;
	/**
	 * Static, so other classes can check it. It is true while the loop runs and is cleared on
	 * abort, on the loop's break and in onPostExecute.
	 */
	public static boolean _isDownloading;

	public DownloadEventHandler(Fragment context) {
		_context = context;
	}

	/**
	 * Forwards the select-all box's new state to every item check box on the download screen.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		((DownloadActivity) _context).setAllCheckBoxState(isChecked);
	}

	/**
	 * Handles both buttons. The database helper is closed before either branch, and a failure to
	 * close is only printed.
	 */
	@Override
	public void onClick(View v) {

		try {
			DBInitializer.getDbHelper().close();
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		DownloadActivity download = (DownloadActivity) _context;
		// Only the download button starts a download; any other view given to this listener clears
		// the selection instead.
		if (v == download._btnDownload) {

			if (!InetConnectionUtils.isInetConnectionAvailable(_context.getActivity())) {
				Utils.showToast(_context.getActivity(), "Not connected to internet.");
				return;
			}

			// checkedConfirm reports whether any item is selected; with none, the task is not
			// started.
			if (!download.checkedConfirm()) {
				Utils.showToast(_context.getActivity(), "None selected", Toast.LENGTH_LONG);
				return;
			}

			// An AsyncTask instance runs only once, so a second click on the same handler makes
			// execute throw IllegalStateException, which this catch prints.
			try {
				processDownloadRequest();
			} catch (Throwable t) {
				t.printStackTrace();
			}

		} else {
			// Deselects every item, unchecks select-all and clears the stored check box state, in
			// that order.
			download.selectAll(false);
			download._chkSelAll.setChecked(false);
			download.setAllCheckBoxState(false);
		}
	}

	/**
	 * Starts the task on the AsyncTask executor. doInBackground builds each section's URL from
	 * Constants.SERIVCE_URL and does not read the passed value.
	 */
	private void processDownloadRequest() {
		execute(_url);
	}

	@Override
	protected String doInBackground(String... url) {
		// Each flagged section overwrites result with its response or, in most catches, with the
		// exception text. The value left after the last flagged section is returned. With no flags
		// set, "" reaches onPostExecute, which shows "Response is empty or null".
		String result = "";
		ParsingUtil parserUtil = new ParsingUtil();
		DownloadActivity activity = (DownloadActivity) _context;
		// Indexes 0 to 16 have sections; any higher index falls to default and does nothing.
		int len = activity.flagArr.length;
		_isDownloading = true;
		for (int i = 0; i < len; i++) {
			// Abort is checked only between sections, so a section already running finishes or
			// fails on the aborted connection first.
			if (_connectionAborted) {
				_isDownloading = false;
				break;
			}
			_url = Constants.SERIVCE_URL;
			switch (i) {
			// Work Authorization Forms. The response has %3C, %3E and %26 turned back into <, >
			// and & before EntityDecoder and the parse, so "%3Ca%3E" becomes "<a>".
			case 0:
				if (activity.flagArr[i] == 1) {
					try {
						_dialog.setTitleMessage("Work Authorization Forms");
						_url = _url + "?" + getQueryString(R.id.ToggleButtonWOTemplate);
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							result = result.replaceAll("%3C", "<").replaceAll("%3E", ">").replaceAll("%26", "&");
							result = EntityDecoder.encodeCharsToHexaChars(result);
							parserUtil.parseWoAuthData(result);
							try {
								// Kept in its own try so that a failure here does not replace
								// result with an error after the forms were parsed.
								Utils.updateReqCbField();
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					} catch (Throwable exp) {
						// The exception text becomes result, and onPostExecute passes it on unless
						// a later flagged section overwrites it.
						exp.printStackTrace();
						result = exp.toString();
					}
				}
				break;

			// Wall materials: the query is built before the dialog title is set, then a valid
			// response goes to the shared JSON parser.
			case 1:
				if (activity.flagArr[i] == 1) {
					try {
						_url = _url + "?" + getQueryString(R.id.ToggleButtonWallMat);
						_dialog.setTitleMessage("Wall materials");
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							getJsonObject().parseJsonData(_context.getActivity(), result);
						}
					} catch (Throwable ex) {
						ex.printStackTrace();
						result = ex.toString();
					}
				}
				break;

			// Price list: the JSON list is parsed first. deleteExistingPriceList then runs whether
			// or not that response was valid, and the custom price list is requested under key
			// 5555.
			case 2:
				if (activity.flagArr[i] == 1) {
					try {
						_url = _url + "?" + getQueryString(R.id.ToggleButtonPriceList);
						_dialog.setTitleMessage("Price list");
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							getJsonObject().parseJsonData(_context.getActivity(), result);
						}
						/*
						 * Delete the existing price list, then download the
						 * custom price list
						 */
						deleteExistingPriceList();
						_url = Constants.SERIVCE_URL;
						_url = _url + "?" + getQueryString(5555);
						_dialog.setTitleMessage("Custom Pricelist");
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							// The custom list is parsed by a new ParsingUtil, and only after that
							// parse does updatePricingReference run.
							new ParsingUtil().processCustomPriceList(result);
							GenericDAO.updatePricingReference();
						}
					} catch (Throwable exp) {
						exp.printStackTrace();
						result = exp.toString();
					}

				}
				break;

			// Equipment with GETALLEQUIPMENTS. This catch takes Exception only and leaves result
			// unchanged, so an earlier section's result still decides the final message.
			case 3:
				if (activity.flagArr[i] == 1) {
					_url = Constants.SERIVCE_URL;
					_url = _url + "?" + getQueryString(R.id.CbEquipments);
					_dialog.setTitleMessage("Equipment");
					try {
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							getJsonObject().parseJsonData(_context.getActivity(), result);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Three requests in one try: equipment, then key 1, then the asset categories. An
			// exception in any of them skips the ones after it.
			case 4:
				if (activity.flagArr[i] == 1) {
					try {

						_url = Constants.SERIVCE_URL;
						_url = _url + "?" + getQueryString(R.id.CbEquipments);
						_dialog.setTitleMessage("Equipment");
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							try {
								// EQUIP_ITEMS is cleared only after a valid equipment response
								// arrives, just before the new items are parsed in.
								DBInitializer.getDbHelper().executeWithArgs("DELETE FROM EQUIP_ITEMS");
							} catch (Throwable tt) {
								tt.printStackTrace();
							}
							getJsonObject().parseJsonData(_context.getActivity(), result);
						}
						_url = Constants.SERIVCE_URL;
						// Key 1 selects header AT_GETEQUIPMENTS, the dehumidifier body and footer
						// "json".
						_url = _url + "?" + getQueryString(1);

						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							try {
								// These two tables are cleared only once a valid response has
								// arrived, like EQUIP_ITEMS above.
								DBInitializer.getDbHelper().executeWithArgs("DELETE FROM EquipmentMaster");
								DBInitializer.getDbHelper().executeWithArgs("DELETE FROM AT_CATEGORIES");
							} catch (Throwable ss) {
								ss.printStackTrace();
							}
							getJsonObject().parseJsonData(_context.getActivity(), result);
						}
						_url = Constants.SERIVCE_URL;
						// CbAssetMaster selects header AT_GETCATEGORIES, body "EQP" and footer
						// "bb". Its XML goes through the same percent and entity handling as the
						// work authorization forms.
						_url = _url + "?" + getQueryString(R.id.CbAssetMaster);
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							result = result.replaceAll("%3C", "<").replaceAll("%3E", ">").replaceAll("%26", "&");
							result = EntityDecoder.encodeCharsToHexaChars(result);
							parserUtil.processAssetsMaster(result);
						}
					} catch (Throwable ex) {
						ex.printStackTrace();
						result = ex.toString();
					}
				}
				break;

			case 5:
				if (activity.flagArr[i] == 1) {
					try {
						// Loss adjustments: same GET, validate, JSON parse sequence as wall
						// materials.
						_url = _url + "?" + getQueryString(R.id.ToggleButtonLossAdjustments);
						_dialog.setTitleMessage("Loss Adjustments");
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							getJsonObject().parseJsonData(_context.getActivity(), result);
						}
					} catch (Throwable exp) {
						exp.printStackTrace();
						result = exp.toString();
					}
				}
				break;

			// Insurance companies: every "%" is removed from the response before the JSON parse,
			// and a failure sets result without printing.
			case 6:
				if (activity.flagArr[i] == 1) {
					try {
						_url = _url + "?" + getQueryString(R.id.ToggleButtonInsCompany);
						_dialog.setTitleMessage("Insurance Companies");
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							result = result.replaceAll("%", "");
							getJsonObject().parseJsonData(_context.getActivity(), result);
						}
					} catch (Throwable exp) {
						result = exp.toString();
					}
				}
				break;

			// Worksheets and categories are in separate try blocks, so the category request still
			// runs when the worksheet step fails.
			case 7:
				if (activity.flagArr[i] == 1) {
					_url = _url + "?" + getQueryString(R.id.ToggleButtonWorksheet);
					_dialog.setTitleMessage("Worksheets");
					try {
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							getJsonObject().parseJsonData(_context.getActivity(), result);
							// Utils.setDownloadDate is passed the worksheet response only after it
							// has been parsed.
							Utils.setDownloadDate(result);
						}
					} catch (Throwable exp) {
						exp.printStackTrace();
						result = exp.toString();
					}

					_url = Constants.SERIVCE_URL;
					// Key 5558 builds a MASTERDATA request with a fixed body literal and an empty
					// footer.
					_url = _url + "?" + getQueryString(5558);
					_dialog.setTitleMessage("Category");
					try {
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							ParsingUtil categoryUtil = new ParsingUtil();
							// The same response is processed twice, once for "Items" into
							// TEMPCATEGORYITEM and once for "Category" into TEMPCATEGORY, before
							// the line item search table is rebuilt.
							categoryUtil.processData(result, "Items", "TEMPCATEGORYITEM");
							categoryUtil.processData(result, "Category", "TEMPCATEGORY");
							Utils.populateLineItemSearchTable();
						}
					} catch (Throwable exp) {
						exp.printStackTrace();
						result = exp.toString();
					}

				}
				break;

			// Type list, shapes, master list, QS equipment data, picture tags and pick list, in
			// that order. The last four have their own try blocks so that one failure does not
			// skip the rest.
			case 8:
				if (activity.flagArr[i] == 1) {
					try {

						_dialog.setTitleMessage("Type list");
						// Type list (GetTypeList, empty body); a parse failure is caught and
						// printed, so the shape request still goes out.
						_url = _url + "?" + getQueryString(R.id.ToggleMasterType);
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							ParsingUtil parsingUtil = new ParsingUtil();
							try {
								parsingUtil.parseTypeList(result);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						_url = Constants.SERIVCE_URL;
						// Key 5556 asks for DOWNLOADSHAPES, with the franchise as body.
						_url = _url + "?" + getQueryString(5556);
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							ParsingUtil parsingUtil = new ParsingUtil();
							try {
								parsingUtil.parseShapeList(result);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}

						/* master list */
						try {
							_url = Constants.SERIVCE_URL;
							// The String overload of getQueryString puts "MASTERLIST" straight
							// into the header as the request key.
							_url = _url + "?" + getQueryString("MASTERLIST");
							result = HttpUtils.getHttpGetResponse(_url);
							if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
								try {
									DBInitializer.getDbHelper().executeWithArgs("DELETE FROM QSEquipmentModel");
									DBInitializer.getDbHelper().executeWithArgs("DELETE FROM QSEquipmentTypeMapping");
								} catch (Throwable ex) {
									ex.printStackTrace();
								}
								byte[] b = result.getBytes();
								InputStream is = new ByteArrayInputStream(b);
								SAXParserFactory f = SAXParserFactory.newInstance();
								// ParsingUtil acts as the SAX content handler, and parsing the
								// response string drives its callbacks. If setting one of the
								// features throws, the rest of that small block is skipped and
								// parsing still runs.
								f.setNamespaceAware(true);
								SAXParser sp = f.newSAXParser();
								XMLReader xpr = sp.getXMLReader();
								try {
									f.setFeature("http://xml.org/sax/features/external-general-entities", false);
									xpr.setFeature("http://xml.org/sax/features/external-general-entities", false);
									f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								ParsingUtil xmlHandler = new ParsingUtil();
								xpr.setContentHandler(xmlHandler);
								xpr.parse(new InputSource(new StringReader(result)));
								is.close();
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}

						/* QS equipment master data */
						try {
							_url = Constants.SERIVCE_URL;
							// Clears the two tables the MASTERLIST step cleared, plus
							// QSManufacturerKeys, before its own SAX parse.
							_url = _url + "?" + getQueryString("GETEQSMASTERDATA");
							result = HttpUtils.getHttpGetResponse(_url);
							if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
								try {
									DBInitializer.getDbHelper().executeWithArgs("DELETE FROM QSEquipmentModel");
									DBInitializer.getDbHelper().executeWithArgs("DELETE FROM QSEquipmentTypeMapping");
									DBInitializer.getDbHelper().executeWithArgs("DELETE FROM QSManufacturerKeys");

								} catch (Throwable ex) {
									ex.printStackTrace();
								}
								byte[] b = result.getBytes();
								InputStream is = new ByteArrayInputStream(b);
								SAXParserFactory f = SAXParserFactory.newInstance();
								f.setNamespaceAware(true);
								SAXParser sp;
								sp = f.newSAXParser();
								XMLReader xpr = sp.getXMLReader();
								try {
									f.setFeature("http://xml.org/sax/features/external-general-entities", false);
									xpr.setFeature("http://xml.org/sax/features/external-general-entities", false);
									f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								ParsingUtil xmlHandler = new ParsingUtil();
								xpr.setContentHandler(xmlHandler);
								xpr.parse(new InputSource(new StringReader(result)));
								is.close();
							}

						} catch (Throwable e) {
							e.printStackTrace();
						}

						/* picture tags */
						_url = Constants.SERIVCE_URL;
						// Picture tags use their own header builder (DOWNLOADPICTAGS) with an
						// empty body and a "json" footer.
						_url = _url + "?" + getQueryStringForPictureTags();
						try {
							result = HttpUtils.getHttpGetResponse(_url);
							if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
								getJsonObject().parseJsonData(_context.getActivity(), result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						/* pick list items */
						_url = Constants.SERIVCE_URL;
						// Key 5557 sends the stored PICKLIST download date as the footer. After a
						// parse, Utils.setDownloadDate is called with this response under the same
						// key.
						_url = _url + "?" + getQueryString(5557);
						try {
							result = HttpUtils.getHttpGetResponse(_url);
							if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
								ParsingUtil pp = new ParsingUtil();
								pp.parsePickListItems(result);
								try {
									Utils.setDownloadDate(result, "PICKLIST");
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Throwable e) {
							e.printStackTrace();
						}

					} catch (Throwable exp) {
						exp.printStackTrace();
						result = exp.toString();
					}
				}
				break;

			// Franchise info: empty body and footer "bb", parsed by SAX from a character stream.
			case 9:
				if (activity.flagArr[i] == 1) {
					try {
						_dialog.setTitleMessage("Franchise");
						_url = _url + "?" + getQueryString(R.id.CbFran);

						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {

							SAXParserFactory saxPF = SAXParserFactory.newInstance();
							saxPF.setNamespaceAware(true);
							SAXParser saxP = saxPF.newSAXParser();
							XMLReader xmlR = saxP.getXMLReader();
							try {
								saxPF.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
								saxPF.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							ParsingUtil xmlHandler = new ParsingUtil();
							xmlR.setContentHandler(xmlHandler);
							InputSource inStream = new InputSource();
							inStream.setCharacterStream(new StringReader(result));
							xmlR.parse(inStream);
						}

					} catch (Throwable ex) {
						ex.printStackTrace();
						result = ex.toString();
					}
				}
				break;

			// Note macros: the response's NOTE_MACRO elements are processed into the NOTEMACRO
			// table.
			case 10:
				if (activity.flagArr[i] == 1) {

					try {
						_dialog.setTitleMessage("Note Macro");
						_url = _url + "?" + getQueryString(R.id.CbNoteMacro);

						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							ParsingUtil noteUtil = new ParsingUtil();
							noteUtil.processData(result, "NOTE_MACRO", "NOTEMACRO");

						}

					} catch (Throwable e) {
						e.printStackTrace();
						result = e.toString();
					}
				}
				break;

			// Smart forms: the dialog title is set only once a valid response has arrived, and the
			// XML goes through the SAX handler.
			case 11:
				if (activity.flagArr[i] == 1) {

					try {
						_url = _url + "?" + getQueryString(R.id.CbSmartForm);
						result = HttpUtils.getHttpGetResponse(_url);

						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {

							_dialog.setTitleMessage("Smart Form");
							byte[] b = result.getBytes();
							InputStream is = new ByteArrayInputStream(b);
							SAXParserFactory f = SAXParserFactory.newInstance();
							f.setNamespaceAware(true);
							SAXParser sp = f.newSAXParser();
							XMLReader xpr = sp.getXMLReader();

							try {
								f.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xpr.setFeature("http://xml.org/sax/features/external-general-entities", false);
								f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							ParsingUtil xmlHandler = new ParsingUtil();
							xpr.setContentHandler(xmlHandler);
							xpr.parse(new InputSource(new StringReader(result)));

							is.close();

						}

					} catch (Throwable e) {
						e.printStackTrace();
						result = e.toString();
					}
				}
				break;

			// Rules: module subscriptions and status rules are deleted only after a valid
			// response. Eight parse passes then read the same response, and this catch leaves
			// result unchanged.
			case 12:
				if (activity.flagArr[i] == 1) {

					try {
						_dialog.setTitleMessage("Rules");
						// CbRules is the only key whose footer is the franchise, escaped by
						// StringUtil.forXML.
						_url = _url + "?" + getQueryString(R.id.CbRules);

						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							GenericDAO.deleteModuleSubscription();
							GenericDAO.deleteStatusRules();
							ParsingUtil pUtil = new ParsingUtil();
							pUtil.parseRuleExpressions(result);
							pUtil.parseGeneralRuleSettings(result);
							pUtil.parseGeneralStatusRuleParams(result);
							pUtil.parseRuleParameters(result);
							pUtil.parseModuleSubscription(result);
							pUtil.parseModuleSubscriptionDetails(result);
							pUtil.parseEquipmentRuleParameters(result);
							pUtil.parseTable7(result);

							// Override the messages of these rule subscriptions
							Utils.updateRuleMessage("5DDEFAEC-7266-4C40-B736-6EF6F8C91738",
							        "Inside(Wet) reading missing.");
							Utils.updateRuleMessage("B174E450-3FF8-4866-ABCE-7D102882DFCA",
							        "Moisture content reading missing.");

							StringUtil.isEmpty(Utils.getKeyValue("LOSSID"));
						}

					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				}
				break;
			// ruleitems is emptied before the request is sent, independent of what the server
			// returns.
			case 13:
				if (activity.flagArr[i] == 1) {
					try {
						_dialog.setTitleMessage("Macro Items");
						try {
							DBInitializer.getDbHelper().executeWithArgs("DELETE FROM ruleitems");
						} catch (Throwable mm) {
							mm.printStackTrace();
						}
						_url = _url + "?" + getQueryString(R.id.CheckBoxMacroItems);
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							getJsonObject().parseJsonData(_context.getActivity(), result);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			// Assets master, then QS equipment master data. Both sit under the same flag, but a
			// failure in the first does not stop the second.
			case 14:
				if (activity.flagArr[i] == 1) {
					try {
						_dialog.setTitleMessage("Assets Master");
						_url = _url + "?" + getQueryString(R.id.CbAssetMaster);
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							result = result.replaceAll("%3C", "<").replaceAll("%3E", ">").replaceAll("%26", "&");
							result = EntityDecoder.encodeCharsToHexaChars(result);
							parserUtil.processAssetsMaster(result);
						}
					} catch (Throwable ex) {
						ex.printStackTrace();
						result = ex.toString();
					}
				}
				if (activity.flagArr[i] == 1) {
					/* QS equipment master data */
					try {
						_url = Constants.SERIVCE_URL;
						_url = _url + "?" + getQueryString("GETEQSMASTERDATA");
						result = HttpUtils.getHttpGetResponse(_url);
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							try {
								DBInitializer.getDbHelper().executeWithArgs("DELETE FROM QSEquipmentModel");
								DBInitializer.getDbHelper().executeWithArgs("DELETE FROM QSEquipmentTypeMapping");
								DBInitializer.getDbHelper().executeWithArgs("DELETE FROM QSManufacturerKeys");

							} catch (Throwable ex) {
								ex.printStackTrace();
							}
							try {
								byte[] b = result.getBytes();
								InputStream is = new ByteArrayInputStream(b);
								SAXParserFactory f = SAXParserFactory.newInstance();
								f.setNamespaceAware(true);
								SAXParser sp;
								sp = f.newSAXParser();
								XMLReader xpr = sp.getXMLReader();
								try {
									f.setFeature("http://xml.org/sax/features/external-general-entities", false);
									xpr.setFeature("http://xml.org/sax/features/external-general-entities", false);
									f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								ParsingUtil xmlHandler = new ParsingUtil();
								xpr.setContentHandler(xmlHandler);
								xpr.parse(new InputSource(new StringReader(result)));
								is.close();
							} catch (Exception e) {
								e.printStackTrace();
							}

							/*
							 * Process the QS equipment data if none is stored
							 * yet
							 */
							if (GenericDAO.getQsEqpCount() == 0) {
								new ParsingUtil().processProcessQsEqpData(result);
							}

						}

					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				break;

			// The Update Profile request runs only when flagged, but the USERCONFIGURATIONS
			// cleanup after it runs whenever the loop reaches this index.
			case 15:

				if (activity.flagArr[i] == 1) {

					try {
						_url = Constants.SERIVCE_URL;
						_url = _url + "?" + getQueryStringForUpdateProf();
						// Every space in the built URL becomes "%26", so "a b" turns into "a%26b".
						_url = _url.replace(" ", "%26");
						_dialog.setTitleMessage("Update Profile");
						result = HttpUtils.getHttpGetResponse(_url);
						// The workflow tables are emptied only once a valid profile has arrived.
						if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
							deleteExistingProfile();
						}
						// storeProfile is called even when the response was empty or invalid; its
						// own catches absorb what it cannot parse.
						storeProfile(result, _context.getActivity());
					} catch (Throwable exp) {
						exp.printStackTrace();
					}
				}

				/* remove user configurations without type or value */
				try {
					// Removes configuration rows whose TYPE or CONFIG_VALUE is null or zero
					// length; failures are ignored.
					DBInitializer.getDbHelper().executeWithArgs(
					        "DELETE FROM USERCONFIGURATIONS WHERE TYPE IS NULL OR CONFIG_VALUE IS NULL OR LENGTH(TYPE)=0 OR LENGTH(CONFIG_VALUE)=0");
				} catch (Throwable t) {
				}
				break;

			// Update Patch: the header uses the getUrlHeader overload without an activity and the
			// "TBLMNT" key, and the patch XML goes in the body.
			case 16:
				if (activity.flagArr[i] == 1) {
					try {
						_dialog.setTitleMessage("Update Patch");
						_url = Constants.SERIVCE_URL;
						String header = StringUtil.getUrlHeader(SupervisorInfo.supervisor_id,
						        SupervisorInfo.supervisor_password, "TBLMNT",
						        StringUtil.forXML(SupervisorInfo.supervisor_franchise),
						        SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_lickey);
						_url = _url + "?header=" + header;
						String downloadPatchXml = StringUtil.getPatchDownloadXml();
						_url = _url + "&body=" + downloadPatchXml;
						result = HttpUtils.getHttpGetResponse(_url);
						processResult(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Stores an Update Profile answer (GETMTGUSERINFO): the supervisor data, permissions, app and API config,
	 * then the workflow tables by the SAX parse. The Downloads tab's and My Losses' Update Profile both call it.
	 */
	static void storeProfile(String result, Activity act) {
		// Parse the response for supervisor data, permissions
		// and configuration
		try {
			// Both documents are parsed from the same response. A failure anywhere in this block
			// skips the remaining persistence steps, but the workflow parse below still runs.
			Document doc = ParsingUtil.parseSupervisorData(result);

			Document docConfig = ParsingUtil.parseAppConfigData(result);

			PermissionUtils.tryParseAndPersistPermissionTokens(doc, act);
			if (docConfig != null) {
				ParsingUtil.parseAndPersistAppConfig(docConfig, SupervisorInfo.supervisor_id);
			}
			saveApiConfigurations(doc);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Removes one occurrence of each wrapper tag: the first opening tag, the last closing tag
		// for UserData and WF_STEP, and the first closing tag for WF_ASSIGN and WF_GROUP_ITEMS. If
		// a tag is missing, indexOf gives -1, delete throws, and the SAX stage is skipped.
		try {
			// Strip the wrapper tags before SAX parsing
			StringBuilder sb = new StringBuilder(result);
			int i_1 = sb.indexOf("<UserData>");
			sb.delete(i_1, i_1 + "<UserData>".length());
			i_1 = sb.lastIndexOf("</UserData>");
			sb.delete(i_1, i_1 + "</UserData>".length());
			i_1 = sb.indexOf("<WF_STEP>");
			sb.delete(i_1, i_1 + "<WF_STEP>".length());
			i_1 = sb.lastIndexOf("</WF_STEP>");
			sb.delete(i_1, i_1 + "</WF_STEP>".length());

			i_1 = sb.indexOf("<WF_ASSIGN>");
			sb.delete(i_1, i_1 + "<WF_ASSIGN>".length());
			i_1 = sb.indexOf("</WF_ASSIGN>");
			sb.delete(i_1, i_1 + "</WF_ASSIGN>".length());

			i_1 = sb.indexOf("<WF_GROUP_ITEMS>");
			sb.delete(i_1, i_1 + "<WF_GROUP_ITEMS>".length());

			i_1 = sb.indexOf("</WF_GROUP_ITEMS>");
			sb.delete(i_1, i_1 + "</WF_GROUP_ITEMS>".length());
			result = sb.toString();
			byte[] b = result.getBytes();
			InputStream is = new ByteArrayInputStream(b);
			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setNamespaceAware(true);
			SAXParser sp;
			sp = f.newSAXParser();
			XMLReader xpr = sp.getXMLReader();
			try {
				f.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xpr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The SAX parse runs over the stripped string, with a new ParsingUtil as the content
			// handler.
			ParsingUtil xmlHandler = new ParsingUtil();
			xpr.setContentHandler(xmlHandler);
			xpr.parse(new InputSource(new StringReader(result)));
			is.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// Save to APICONFIG table
	private static void saveApiConfigurations(Document supervisorDoc) {
		// Reads four node values from the supervisor document, empties APICONFIG, then inserts one
		// row of values passed through getEncodedData, with IS_ENCRYPTED set to "1".
		try {
			String baseUri = ParsingUtil.getNodeValue2(supervisorDoc, "BaseUri");
			String clientApiKey = ParsingUtil.getNodeValue2(supervisorDoc, "ClientApiKey");
			String clientIdentifier = ParsingUtil.getNodeValue2(supervisorDoc, "ClientIdentifier");
			String applicationName = ParsingUtil.getNodeValue2(supervisorDoc, "ApplicationName");

			DBInitializer.getDbHelper().executeWithArgs("DELETE FROM APICONFIG");
			ContentValues initVal = new ContentValues();

			initVal.put("BASE_URI", StringUtil.getEncodedData(baseUri));
			initVal.put("CLIENT_API_KEY", StringUtil.getEncodedData(clientApiKey));
			initVal.put("CLIENT_IDENTIFIER", StringUtil.getEncodedData(clientIdentifier));
			initVal.put("APPLICATION_NAME", StringUtil.getEncodedData(applicationName));
			initVal.put("IS_ENCRYPTED", "1");
			SQLiteStatement stmtRate = DBInitializer.getDbHelper().db.compileStatement(
			        "INSERT INTO APICONFIG(BASE_URI,CLIENT_API_KEY,CLIENT_IDENTIFIER,APPLICATION_NAME,IS_ENCRYPTED) VALUES(?,?,?,?,?)");
			// The compiled statement is closed in finally, so it is released even when a bind or
			// the insert throws.
			try {
				stmtRate.clearBindings();
				stmtRate.bindString(1, StringUtil.getEncodedData(baseUri));
				stmtRate.bindString(2, StringUtil.getEncodedData(clientApiKey));
				stmtRate.bindString(3, StringUtil.getEncodedData(clientIdentifier));
				stmtRate.bindString(4, StringUtil.getEncodedData(applicationName));
				stmtRate.bindString(5, "1");
				stmtRate.executeInsert();
			} finally {
				stmtRate.close();
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Empty results are ignored. Otherwise the patch statement runs first and the patch download
	 * date is set only if it did not throw.
	 */
	private void processResult(String result) {
		if (!StringUtil.isEmpty(result)) {
			try {
				ParsingUtil.execueUpdatePatchStatement(result);
				Utils.setPatchDownloadDate(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The dialog cannot be cancelled by back or an outside touch, so its key listener is the only
	 * way to end it early.
	 */
	@Override
	protected void onPreExecute() {
		if (_context != null)
			_dialog = new ProgressScreenDialog(_context.getActivity(), "Downloading..");
		else if (_context != null)
			_dialog = new ProgressScreenDialog(_context.getActivity(), "Downloading..");

		_dialog.setCancelable(false);

		_dialog.setCanceledOnTouchOutside(false);
		_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Runs for each key event the dialog receives. cancel(true) interrupts the worker,
				// and AsyncTask then calls onCancelled rather than onPostExecute, so the dialog is
				// dismissed here.
				try {
					_isDownloading = false;
					_connectionAborted = true;
					HttpUtils.abortHttpConnection();
					cancel(true);
					_dialog.dismiss();
					_dialog.cancel();
					showMessage("Download aborted", false);
				} catch (Throwable tr) {
					tr.printStackTrace();
					try {
						if (dialog != null) {
							_dialog.dismiss();
							_dialog.cancel();
						}
					} catch (Exception mm) {
					}

				}
				// Returning true consumes the key so the dialog does not handle it further.
				return true;
			}
		});
		_dialog.show();
	}

	/**
	 * Runs on the UI thread after the loop and judges only the final result: a valid server
	 * response means success, anything else goes to showMessage as error text.
	 */
	@Override
	protected void onPostExecute(String result) {
		_isDownloading = false;
		_dialog.dismiss();
		boolean success = false;
		try {
			if (!StringUtil.isEmpty(result) && HttpUtils.isValidResponseFromServer(result)) {
				success = true;
				showMessage(result, success);
			} else {
				showMessage(StringUtil.toString(result), success);
			}
		} catch (Throwable tr) {
		}
	}

	/**
	 * Builds "header=<GETMTGUSERINFO header>&body=bb&footer=<current date>".
	 */
	private String getQueryStringForUpdateProf() {
		String[][] paramArr = new String[3][2];
		paramArr[0][0] = "header";
		paramArr[0][1] = getHeaderForUpProf(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password);

		paramArr[1][0] = "body";
		paramArr[1][1] = "bb";

		paramArr[2][0] = "footer";
		paramArr[2][1] = Utils.getCurrentDateForUpProf();

		return getQueryStringForGetRequest(paramArr);
	}

	/**
	 * Header for the profile request, using the GETMTGUSERINFO key, the XML-escaped franchise and
	 * the licence key.
	 */
	private String getHeaderForUpProf(String userId, String pwd) {
		return StringUtil.getUrlHeader(_context.getActivity(), userId, pwd, "GETMTGUSERINFO",
		        StringUtil.forXML(SupervisorInfo.supervisor_franchise), "", SupervisorInfo.supervisor_lickey);
	}

	// Delete existing workflow data before the profile update
	private void deleteExistingProfile() {
		// Each table is deleted in its own try, so a failure on one does not keep the others from
		// being emptied.
		try {
			DBInitializer.getDbHelper().executeWithArgs("DELETE FROM WF_STEP");
		} catch (Throwable tr) {
		}
		try {
			DBInitializer.getDbHelper().executeWithArgs("DELETE FROM WF_STEP_NEW");
		} catch (Throwable tr) {
		}
		try {
			DBInitializer.getDbHelper().executeWithArgs("DELETE FROM WF_ASSIGN");
		} catch (Throwable tr) {
		}
		try {
			DBInitializer.getDbHelper().executeWithArgs("DELETE FROM WF_GROUP_ITEMS");
		} catch (Throwable tr) {
		}
	}

	/**
	 * Success shows a fixed text and empty input shows "Response is empty or null". Other text
	 * goes through parseMessageResponse, except the abort text; if that parse throws, the raw text
	 * is shown.
	 */
	private void showMessage(String result, boolean success) {
		if (success) {
			showDialog("Download successful", success);
		} else {
			if (StringUtil.isEmpty(result)) {
				showDialog("Response is empty or null", success);
			} else {
				try {
					if (!"Download aborted".equalsIgnoreCase(result))
						result = ParsingUtil.parseMessageResponse(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showDialog(result, success);
			}
		}
	}

	/**
	 * Picks the icon and title from success, and the OK button sends the user back to the first
	 * tab.
	 */
	private void showDialog(String msg, boolean success) {
		AlertDialog.Builder alert = new AlertDialog.Builder(_context.getActivity());
		if (success) {
			alert.setTitle("Information");
			alert.setIcon(R.drawable.successmsg);
		} else {
			alert.setIcon(R.drawable.alert1);
			alert.setTitle("Error");
		}
		alert.setMessage(msg);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				returnToCaller();
			}
		});
		alert.show();
	}

	/**
	 * Assumes the fragment's activity is a TabsFragmentActivity, then selects tab 0.
	 */
	private void returnToCaller() {
		TabsFragmentActivity _context2 = (TabsFragmentActivity) _context.getActivity();
		_context2.mTabHost.setCurrentTab(0);
	}

	/**
	 * Maps a view id or numeric key to header, body and footer. An id with no body case, such as
	 * ToggleButtonInsCompany, leaves the body null, and StringBuffer then writes "body=null".
	 */
	private String getQueryString(int eventId) {
		String[][] paramArr = new String[3][2];
		paramArr[0][0] = "header";
		paramArr[0][1] = getHeader(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, eventId);

		paramArr[1][0] = "body";
		switch (eventId) {
		case R.id.CbFran:
			paramArr[1][1] = "";
			break;
		case R.id.ToggleButtonDehumidifiers:
			paramArr[1][1] = StringUtil.getDehuDownloadXml();
			break;
		case R.id.CbEquipments:
			paramArr[1][1] = StringUtil.getDehuDownloadXml();
			break;
		case 5555:
			paramArr[1][1] = StringUtil.forXML(SupervisorInfo.supervisor_franchise);
			break;
		case R.id.TpEquipment:
			paramArr[1][1] = StringUtil.getDehuDownloadXml();
			break;
		case 1:
			paramArr[1][1] = StringUtil.getDehuDownloadXml();
			break;
		case R.id.ToggleButtonWOTemplate:
			paramArr[1][1] = StringUtil.getWorkauthorizationDownloadXml();
			break;
		case R.id.ToggleButtonWallMat:
			paramArr[1][1] = StringUtil.getDryMoistureContentDownladXml();
			break;
		case R.id.ToggleButtonPriceList:
			paramArr[1][1] = StringUtil.getPriceListDownloadXml();
			break;
		case R.id.ToggleButtonLossAdjustments:
			paramArr[1][1] = StringUtil.getLossAdjustmentDownloadXml();
			break;
		case R.id.ToggleButtonWorksheet:
			paramArr[1][1] = StringUtil.getWorksheetDownloadXml();
			break;
		case R.id.CbNoteMacro:
			paramArr[1][1] = "";
			break;
		case R.id.CbRules:
			paramArr[1][1] = "";
			break;
		case 5556:
			paramArr[1][1] = StringUtil.forXML(SupervisorInfo.supervisor_franchise);
			break;

		case R.id.CbAssetMaster:
			paramArr[1][1] = "EQP";
			break;
		case 5557:
			paramArr[1][1] = "ASIGNTYP";
			break;

		case R.id.CheckBoxMacroItems:
			paramArr[1][1] = StringUtil.getMacroDownloadXml();
			break;
		case R.id.CbSmartForm:
			paramArr[1][1] = "MITIGATION";
			break;

		case R.id.ToggleMasterType:
			paramArr[1][1] = "";
			break;

		case 5558:
			// A fixed literal used as the body of the 5558 request.
			paramArr[1][1] = "01%2F01%2F2014%2010%3A46%3A27%20AM";
			break;

		}

		// Footer choice: the franchise for rules, "json" for the JSON sections, empty for 5558,
		// the stored PICKLIST date for 5557, and "bb" otherwise.
		if (eventId == R.id.CbRules) {
			paramArr[2][0] = "footer";
			paramArr[2][1] = StringUtil.forXML(SupervisorInfo.supervisor_franchise);
		} else if (eventId == R.id.ToggleButtonWorksheet || eventId == R.id.CbEquipments || eventId == R.id.ToggleButtonWallMat
		        || eventId == R.id.ToggleButtonPriceList || eventId == R.id.ToggleButtonLossAdjustments
		        || eventId == R.id.ToggleButtonInsCompany || eventId == R.id.CheckBoxMacroItems || eventId == 1) {
			paramArr[2][0] = "footer";
			paramArr[2][1] = "json";
		} else if (eventId == 5558) {
			paramArr[2][0] = "footer";
			paramArr[2][1] = "";

		}

		else if (eventId == 5557) {
			paramArr[2][0] = "footer";
			paramArr[2][1] = StringUtil.getLastDownloadDate("PICKLIST");

		} else {
			paramArr[2][0] = "footer";
			paramArr[2][1] = "bb";
		}

		return getQueryStringForGetRequest(paramArr);
	}

	/**
	 * Query for requests keyed by name: that name in the header, the franchise as body and footer
	 * "bb".
	 */
	private String getQueryString(String masterkey) {
		String[][] paramArr = new String[3][2];
		paramArr[0][0] = "header";
		paramArr[0][1] = getHeader(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, masterkey);

		paramArr[1][0] = "body";
		paramArr[1][1] = StringUtil.forXML(SupervisorInfo.supervisor_franchise);
		paramArr[2][0] = "footer";
		paramArr[2][1] = "bb";

		return getQueryStringForGetRequest(paramArr);
	}

	/**
	 * Joins pairs as name=value with "&" and drops the trailing "&", without URL-encoding. For
	 * example, {header,H},{body,""},{footer,bb} gives "header=H&body=&footer=bb".
	 */
	private String getQueryStringForGetRequest(String[][] paramArr) {
		StringBuffer strBuf = new StringBuffer();
		for (String[] valArr : paramArr) {
			strBuf.append(valArr[0]).append("=").append(valArr[1]).append("&");
		}
		String queryStr = strBuf.toString();
		queryStr = queryStr.substring(0, queryStr.length() - 1);
		return queryStr;
	}

	/**
	 * Header builder for string request keys, with the same franchise and licence arguments as the
	 * id-based one.
	 */
	private String getHeader(String userId, String pwd, String masterKey) {
		return StringUtil.getUrlHeader(_context.getActivity(), userId, pwd, masterKey,
		        StringUtil.forXML(SupervisorInfo.supervisor_franchise), "", SupervisorInfo.supervisor_lickey);
	}

	/**
	 * Maps an id or numeric key to its request name; an unmapped id leaves the name as "".
	 */
	private String getHeader(String userId, String pwd, int eventId) {
		String eventName = "";
		switch (eventId) {
		case R.id.ToggleButtonDehumidifiers:
			eventName = "GETLGRHUMIDITY";
			break;
		case R.id.CbEquipments:
			eventName = "GETALLEQUIPMENTS";
			break;
		case 5555:
			eventName = "DOWNLOADCUSTOMPRICELIST";
			break;
		case R.id.TpEquipment:
			eventName = "GET_THIRDPARTY_EQUIPMENT_LIST";
			break;
		case 1:
			eventName = "AT_GETEQUIPMENTS";
			break;
		case R.id.ToggleButtonWOTemplate:
			eventName = "GETWORKAUTHORIZATION";
			break;
		case R.id.ToggleButtonWallMat:
			eventName = "GETMOISTURECONTENT";
			break;
		case R.id.ToggleButtonPriceList:
			eventName = "GETPRICELIST";
			break;
		case R.id.ToggleButtonLossAdjustments:
			eventName = "GETLOSSADJUSTMENTLIST";
			break;
		case R.id.ToggleButtonWorksheet:
			eventName = "DV_WORKSHEETS";
			break;
		case R.id.CbNoteMacro:
			eventName = "GETNOTEMACRO";
			break;
		case R.id.CbRules:
			eventName = "DOWNLOADSTATUSRULE";
			break;
		case 5556:
			eventName = "DOWNLOADSHAPES";
			break;
		case R.id.CbFran:
			eventName = "GETFRANCHISEINFO";
			break;
		case R.id.CbAssetMaster:
			eventName = "AT_GETCATEGORIES";
			break;
		case 5557:
			eventName = "PLSIT";
			break;
		case R.id.CheckBoxMacroItems:
			eventName = "MACROSBYCODE";
			break;
		case R.id.CbSmartForm:
			eventName = "DOWNLOADFORMS";
			break;
		case R.id.ToggleButtonInsCompany:
			eventName = "INSURANCECOS";
			break;
		case R.id.ToggleMasterType:
			eventName = "GetTypeList";
			break;
		case 5558:
			eventName = "MASTERDATA";
			break;

		}
		return StringUtil.getUrlHeader(_context.getActivity(), userId, pwd, eventName,
		        StringUtil.forXML(SupervisorInfo.supervisor_franchise), "", SupervisorInfo.supervisor_lickey);
	}

	/**
	 * Creates the parser on first call and keeps it in the field; only the worker thread calls
	 * this.
	 */
	private JSonParsingUtil getJsonObject() {
		JSonParsingUtil js = this.js;
		if (js == null) {
			js = new JSonParsingUtil();
			this.js = js;
		}
		return js;
	}

	/**
	 * Builds "header=<DOWNLOADPICTAGS header>&body=&footer=json".
	 */
	private String getQueryStringForPictureTags() {

		String[][] paramArr = new String[3][2];
		paramArr[0][0] = "header";
		paramArr[0][1] = getHeaderForPicTags(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password);

		paramArr[1][0] = "body";
		paramArr[1][1] = "";

		paramArr[2][0] = "footer";
		paramArr[2][1] = "json";
		return getQueryStringForGetRequest(paramArr);
	}

	private String getHeaderForPicTags(String string, String string2) {
		return StringUtil.getUrlHeader(_context.getActivity(), string, string2, "DOWNLOADPICTAGS",
		        StringUtil.forXML(SupervisorInfo.supervisor_franchise), "", SupervisorInfo.supervisor_lickey);
	}

	/**
	 * Delegates to Utils, which clears the stored price list before the custom list is fetched.
	 */
	private void deleteExistingPriceList() {
		Utils.deleteExistingPriceList();
	}
}
