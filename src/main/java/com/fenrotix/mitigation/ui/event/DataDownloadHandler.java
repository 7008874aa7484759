/*
 * Downloads reference data for the current supervisor from one service URL. It runs as an
 * AsyncTask that makes a fixed series of GET requests and stores each response in local SQLite
 * tables through parsing and DAO helpers. onPreExecute creates the progress dialog, doInBackground
 * retitles it for each step, and onPostExecute dismisses it, so the dialog must exist before the
 * background work starts. Each request URL is the service URL plus a header/body/footer query
 * built by the getQueryString family. A key press on the dialog sets _connectionAborted, which the
 * loop checks before each step.
 */
package com.fenrotix.mitigation.ui.event;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fenrotix.mitigation.DownloadNotificationActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.PermissionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.EntityDecoder;
import com.fenrotix.mitigation.util.string.JSonParsingUtil;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 *  common data download handler for all downloads
 */
public class DataDownloadHandler extends AsyncTask<String, Integer, String> {
	/**
	 * Created lazily by getJsonObject, so every JSON step of one task shares this one parser
	 * instance.
	 */
	private JSonParsingUtil js;
	/**
	 * Rebuilt from Constants.SERIVCE_URL before each request, because every step appends its own
	 * query string to the base URL.
	 */
	private String _url;
	/**
	 * Created in onPreExecute; doInBackground changes its title and onPostExecute or the key
	 * listener dismisses it.
	 */
	private ProgressScreenDialog _dialog;
	/**
	 * Set only by the dialog key listener and read by doInBackground at the start of each loop
	 * step and before the assigned-loss download; a running request is stopped through
	 * HttpUtils.abortHttpConnection instead.
	 */
	private boolean _connectionAborted;
	private Activity _act;
	/**
	 * False unless the two-argument constructor is given true; it decides whether doInBackground
	 * adds the assigned-loss download after the loop.
	 */
	private boolean _downloadAssgnedLoss;

	/**
	 * Values 0 to 17 double as the loop index in doInBackground and as keys for getQueryString and
	 * getHeader. Indexes 3, 12 and 16 have no case in the loop's switch, so those passes only
	 * reset _url. ALL_EQUIPMENTS and CUSTOM_PRLIST are requested inside the EQUIPMENTS and
	 * PRICELIST steps.
	 */
	private static final int WORKAUTH = 0;
	private static final int WALLMATERIALS = 1;
	private static final int PRICELIST = 2;
	private static final int DEHU = 3;
	private static final int LOSSADJUSTMENT = 4;
	private static final int INSCOMPANY = 5;
	private static final int WORKSHEET = 6;
	private static final int TYPELIST = 7;
	private static final int FRANLIST = 8;
	private static final int NTSMACRO = 9;
	private static final int EQUIPMENTS = 10;
	private static final int SMARTFORMS = 11;
	private static final int ALL_EQUIPMENTS = 12;
	private static final int RULES = 13;
	private static final int MACROS = 14;
	private static final int ALL_ASSETS = 15;
	private static final int CUSTOM_PRLIST = 16;
	/**
	 * These large values lie outside the loop range, so they serve only as query and header keys
	 * for sub-requests made inside other steps.
	 */
	private static final int SHAPE=5556;
	private static final int PICKLISTITEMS= 5557;
	private static final int WORKFLOW= 17;
	private static final int PICTAGS = 18;
	private static final int ASSIGNED_LOSS = 19;
	private static final int LINEITEMCATEGORY = 5558;

	/**
	 * Leaves _downloadAssgnedLoss at its default of false, so no assigned-loss download follows
	 * the loop.
	 */
	public DataDownloadHandler(Activity act) {
		this._url = Constants.SERIVCE_URL;
		this._connectionAborted = false;
		this._act = act;
	}

	public DataDownloadHandler(Activity act,boolean enable) {
		this._url = Constants.SERIVCE_URL;
		this._connectionAborted = false;
		this._act = act;
		this._downloadAssgnedLoss=enable;
	}

	/**
	 * Builds a dialog that cannot be dismissed by touch or by being cancelable. Pressing any key
	 * is therefore the only way the user can stop the download from the dialog.
	 */
	@SuppressWarnings("deprecation")
    public void onPreExecute() {
		_dialog = new ProgressScreenDialog(_act, "Downloading..");
		_dialog.setCancelable(false);
		_dialog.setCanceledOnTouchOutside(false);

		// onKey fires for key-down and key-up events of any key, so the first event aborts the
		// whole download.
		_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				try {
					// This is set before the HTTP abort, so the loop sees the flag when the
					// aborted request returns and stops at the next step.
					_connectionAborted = true;
					HttpUtils.abortHttpConnection();
					try {
						Toast.makeText(_act, "Download aborted...",
								Toast.LENGTH_LONG).show();
					} catch (Exception ee) {
						ee.printStackTrace();
					}
					// Once cancel(true) is called, AsyncTask calls onCancelled rather than
					// onPostExecute, so the dialog is dismissed here instead.
					cancel(true);
					_dialog.dismiss();
					_dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
					if (dialog != null) {
						try {
							_dialog.dismiss();
							_dialog.cancel();
						} catch (Exception ee) {
						}
					}
				}
				// Returning true consumes every key event, including back, so the dialog never
				// handles keys on its own.
				return true;
			}
		});
		_dialog.show();
	}

	/**
	 * Runs the steps in the numeric order of the step constants. Each step catches its own
	 * Throwable, so one failed step does not stop later ones. Only an abort ends the loop early.
	 * The urls argument is not read. The method always returns an empty string.
	 */
	public String doInBackground(String... urls) {
		String res = "";
		// Shared by the WORKAUTH and asset-master steps; other steps create their own ParsingUtil.
		ParsingUtil pu = new ParsingUtil();
		String queryParam = null;
		// The bound 18 covers step values 0 through 17, ending with WORKFLOW.
		for (int i = 0; i < 18; i++) {
			if (_connectionAborted) {
				break;
			}
			// Resetting here keeps a query from an earlier step from being appended twice.
			_url = Constants.SERIVCE_URL;
			switch (i) {
			case WORKAUTH:
				try {
					_dialog.setTitleMessage("Work Authorization Forms");
					_url = _url + "?" + getQueryString(WORKAUTH);
					res = HttpUtils.getHttpGetResponse(_url);
					// The response carries percent-encoded angle brackets and ampersands. They are
					// turned back into markup before EntityDecoder converts characters and the XML
					// parser reads the text.
					res = res.replaceAll("%3C", "<");
					res = res.replaceAll("%3E", ">");
					res = res.replaceAll("%26", "&");
					res = EntityDecoder.encodeCharsToHexaChars(res);
					pu.parseWoAuthData(res);
				} catch (Throwable ex) {
					ex.printStackTrace();
					// This break leaves the switch from inside the catch, so
					// Utils.updateReqCbField runs only after the work-authorization data parsed
					// without error.
					break;
				}
				try {
					Utils.updateReqCbField();
				} catch (Throwable ex) {
				}
				break;
			case WALLMATERIALS:
				try {
					_url = _url + "?" + getQueryString(WALLMATERIALS);
					_dialog.setTitleMessage("Wall materials");
					res = HttpUtils.getHttpGetResponse(_url);
					JSonParsingUtil json = getJsonObject();
					json.parseJsonData(_act, res);
					_url = Constants.SERIVCE_URL;
					// The String overload of getQueryString uses "MASTERLIST" as the header
					// method, the encoded franchise as the body and "bb" as the footer.
					_url = _url + "?" + getQueryString("MASTERLIST");
					res = HttpUtils.getHttpGetResponse(_url);
					// The QS equipment tables are cleared only when a non-empty response passes
					// the server validity check, so a failed request keeps the old rows.
					if (!StringUtil.isEmpty(res)) {
						if (HttpUtils.isValidResponseFromServer(res)) {
							try {
								DBInitializer.getDbHelper().executeWithArgs(
										"DELETE FROM QSEquipmentModel");
								DBInitializer.getDbHelper().executeWithArgs(
										"DELETE FROM QSEquipmentTypeMapping");
							} catch (Throwable ex) {
							}
							try {
								byte b[] = res.getBytes();
								ByteArrayInputStream bais = new ByteArrayInputStream(
										b);
								SAXParserFactory spf = SAXParserFactory
										.newInstance();
								SAXParser sp = spf.newSAXParser();
								XMLReader xr = sp.getXMLReader();
								// Failures to set these parser features are only printed, and
								// parsing continues with the parser as already created.
								try {
									spf.setFeature(
											"http://xml.org/sax/features/external-general-entities",
											false);
									xr.setFeature(
											"http://xml.org/sax/features/external-general-entities",
											false);
									spf.setFeature(
											"http://apache.org/xml/features/disallow-doctype-decl",
											true);

								} catch (Exception e) {
									e.printStackTrace();
								}
								// ParsingUtil is the SAX content handler; it receives the parse
								// events and writes what it reads, so parsing here has no separate
								// result.
								ParsingUtil parseUtil = new ParsingUtil();
								xr.setContentHandler(parseUtil);
								xr.parse(new InputSource(new StringReader(res)));
								bais.close();
							} catch (Throwable ex) {
								ex.printStackTrace();
							}
						}
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}

				// for qs equipment master data
				try {
					_url = Constants.SERIVCE_URL;
					_url = _url + "?" + getQueryString("GETEQSMASTERDATA");

					res = HttpUtils.getHttpGetResponse(_url);

					if (!StringUtil.isEmpty(res)) {
						if (HttpUtils.isValidResponseFromServer(res)) {
							// Unlike the MASTERLIST response above, this one also clears
							// QSManufacturerKeys before parsing.
							try {
								DBInitializer.getDbHelper().executeWithArgs(
										"DELETE FROM QSEquipmentModel");
								DBInitializer.getDbHelper().executeWithArgs(
										"DELETE FROM QSEquipmentTypeMapping");
								DBInitializer.getDbHelper().executeWithArgs(
										"DELETE FROM QSManufacturerKeys");
							} catch (Throwable ex) {

							}
							try {
								byte b[] = res.getBytes();
								ByteArrayInputStream bais = new ByteArrayInputStream(
										b);
								SAXParserFactory spf = SAXParserFactory
										.newInstance();
								SAXParser sp = spf.newSAXParser();
								XMLReader xr = sp.getXMLReader();
								try {
									spf.setFeature(
											"http://xml.org/sax/features/external-general-entities",
											false);
									xr.setFeature(
											"http://xml.org/sax/features/external-general-entities",
											false);
									spf.setFeature(
											"http://apache.org/xml/features/disallow-doctype-decl",
											true);

								} catch (Exception e) {
									e.printStackTrace();
								}
								ParsingUtil parseUtil = new ParsingUtil();
								xr.setContentHandler(parseUtil);
								xr.parse(new InputSource(new StringReader(res)));
								bais.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// The count is taken after the SAX parse. When the parse stored no QS
							// equipment rows, the same response is processed again through
							// processProcessQsEqpData.
							int dataCount = GenericDAO.getQsEqpCount();

							if (dataCount == 0) {
								new ParsingUtil().processProcessQsEqpData(res);
							}
						}
					}

				} catch (Throwable ex) {
				}
				break;
			case NTSMACRO: // get all note macro data
				try {
					_dialog.setTitleMessage("Note macro");
					_url = _url + "?" + getQueryString(NTSMACRO);
					res = HttpUtils.getHttpGetResponse(_url);
					// The response is passed with the names "NOTE_MACRO" and "NOTEMACRO"; the
					// request uses an empty body and the "bb" footer.
					new ParsingUtil().processData(res, "NOTE_MACRO", "NOTEMACRO");

				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				break;
			case MACROS:
				// This delete runs before the request is made, so the rule items table is emptied
				// even if the download or parse then fails.
				try {
					DBInitializer.getDbHelper().executeWithArgs(
							"DELETE FROM ruleitems");
				} catch (Throwable ex) {
				}
				try {
					_dialog.setTitleMessage("Macro Items");
					_url = _url + "?" + getQueryString(MACROS);
					res = HttpUtils.getHttpGetResponse(_url);
					getJsonObject().parseJsonData(_act, res);
				} catch (Exception aExe) {
					aExe.printStackTrace();
				}
				break;
			case FRANLIST:
				try {
					_dialog.setTitleMessage("Franchise");
					_url = _url + "?" + getQueryString(FRANLIST);
					res = HttpUtils.getHttpGetResponse(_url);
					byte b[] = res.getBytes();
					ByteArrayInputStream bais = new ByteArrayInputStream(b);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					// Franchise, forms, workflow and assigned-loss XML are all parsed with a
					// namespace-aware factory, unlike the QS equipment parses in the WALLMATERIALS
					// step.
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					try {
						spf.setFeature(
								"http://xml.org/sax/features/external-general-entities",
								false);
						xr.setFeature(
								"http://xml.org/sax/features/external-general-entities",
								false);
						spf.setFeature(
								"http://apache.org/xml/features/disallow-doctype-decl",
								true);

					} catch (Exception e) {
						e.printStackTrace();
					}
					ParsingUtil parseUtil = new ParsingUtil();
					xr.setContentHandler(parseUtil);
					xr.parse(new InputSource(new StringReader(res)));
					bais.close();

				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				break;
			case WORKSHEET:
				_dialog.setTitleMessage("Worksheets");
				_url = _url + "?" + getQueryString(WORKSHEET);
				_dialog.setTitleMessage("Worksheets");
				try {
					res = HttpUtils.getHttpGetResponse(_url);
					res = EntityDecoder.encodeCharsToHexaChars(res);
					getJsonObject().parseJsonData(_act, res);
					// The download date is taken from the worksheet response after it has been
					// parsed.
					Utils.setDownloadDate(res);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}

				_url = Constants.SERIVCE_URL;
				// This line-item category request sends a fixed encoded body and an empty footer
				// (see getQueryString). It shares this step's try structure but has its own try,
				// so it still runs when the worksheet download fails.
				_url = _url + "?" + getQueryString(LINEITEMCATEGORY);
				_dialog.setTitleMessage("Category");

				try {
					res = HttpUtils.getHttpGetResponse(_url);
					if (!StringUtil.isEmpty(res)) {

						if (HttpUtils.isValidResponseFromServer(res)) {
							ParsingUtil parsingUtil = new ParsingUtil();
							// One response feeds two loads, items first and categories second. The
							// search table is rebuilt only after both have run.
							parsingUtil.processData(res, "Items",
									"TEMPCATEGORYITEM");
							parsingUtil.processData(res, "Category",
									"TEMPCATEGORY");
							try {
								Utils.populateLineItemSearchTable();
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
					ex.toString();
				}
				break;
			case TYPELIST:
				_url = Constants.SERIVCE_URL;
				_dialog.setTitleMessage("Type list");
				_url = _url + "?" + getQueryString(TYPELIST);
				try {
					_dialog.setTitleMessage("Type list");
					res = HttpUtils.getHttpGetResponse(_url);
					new ParsingUtil().parseTypeList(res);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}

				// The shape, picture tag and pick list requests each have their own try, so a
				// failure in one does not skip the others.
				try {
					_url = Constants.SERIVCE_URL;
					_url = _url + "?" + getQueryString(SHAPE);
					res = HttpUtils.getHttpGetResponse(_url);
					if (!StringUtil.isEmpty(res)) {
						if (HttpUtils.isValidResponseFromServer(res)) {
							new ParsingUtil().parseShapeList(res);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				_url = Constants.SERIVCE_URL;
				// The picture tag query uses the DOWNLOADPICTAGS header, an empty body and a
				// "json" footer, and the response goes to the shared JSON parser.
				_url = _url + "?" + getQueryStringForPictureTags();
				try {
					res = HttpUtils.getHttpGetResponse(_url);
					if (!StringUtil.isEmpty(res)) {
						if (HttpUtils.isValidResponseFromServer(res)) {
							getJsonObject().parseJsonData(_act, res);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				_url = Constants.SERIVCE_URL;
				// The pick list query body is "ASIGNTYP". Its footer is the last stored "PICKLIST"
				// download date, and that date is refreshed from this response after parsing.
				_url = _url + "?" + getQueryString(PICKLISTITEMS);
				try {
					res = HttpUtils.getHttpGetResponse(_url);
					if (!StringUtil.isEmpty(res)) {
						if (HttpUtils.isValidResponseFromServer(res)) {
							new ParsingUtil().parsePickListItems(res);
							try {
								Utils.setDownloadDate(res, "PICKLIST");
							} catch (Throwable ex) {
								ex.printStackTrace();
							}
						}
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				break;
			case LOSSADJUSTMENT:
				try {
					_dialog.setTitleMessage("Loss Adjustment");
					_url = _url + "?" + getQueryString(LOSSADJUSTMENT);
					_dialog.setTitleMessage("Loss Adjustments");
					res = HttpUtils.getHttpGetResponse(_url);
					getJsonObject().parseJsonData(_act, res);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				break;

			case INSCOMPANY:
				try {
					_dialog.setTitleMessage("Insurance Company");
					_url = _url + "?" + getQueryString(INSCOMPANY);
					res = HttpUtils.getHttpGetResponse(_url);
					getJsonObject().parseJsonData(_act, res);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				break;
			case EQUIPMENTS:
				try {
					_url = _url + "?" + getQueryString(EQUIPMENTS);
					_dialog.setTitleMessage("Equipment");
					res = HttpUtils.getHttpGetResponse(_url);
					if (!StringUtil.isEmpty(res)) {
						// delete previous analytical equipment
						if (HttpUtils.isValidResponseFromServer(res)) {

							try {
								DBInitializer.getDbHelper().executeWithArgs(
										"DELETE FROM EQUIP_ITEMS");
							} catch (Throwable t) {
							}
							// EQUIP_ITEMS is emptied just before the JSON parse, and only for a
							// valid response.
							getJsonObject().parseJsonData(_act, res);
						}

					}

					// Equipment, all equipment and asset master requests share one try, so an
					// exception in an earlier request skips the later ones in this step.
					_url = Constants.SERIVCE_URL;
					_url = _url + "?" + getQueryString(ALL_EQUIPMENTS);
					res = HttpUtils.getHttpGetResponse(_url);
					if (!StringUtil.isEmpty(res) && HttpUtils.isValidResponseFromServer(res)) {
						// Like EQUIP_ITEMS above, these two tables are emptied only once a valid
						// response has arrived.
						try {
							DBInitializer.getDbHelper().executeWithArgs(
									"DELETE FROM EquipmentMaster");
							DBInitializer.getDbHelper().executeWithArgs(
									"DELETE FROM AT_CATEGORIES");
						} catch (Throwable t) {
						}
						getJsonObject().parseJsonData(_act, res);
					}
					_url = Constants.SERIVCE_URL;
					// The asset master is requested with the same query as the ALL_ASSETS step.
					_url = _url + "?" + getQueryString(ALL_ASSETS);
					res = HttpUtils.getHttpGetResponse(_url);
					if (!StringUtil.isEmpty(res)) {
						if (HttpUtils.isValidResponseFromServer(res)) {
							// Same decoding as the WORKAUTH response: percent-encoded <, > and &
							// are restored before the character conversion and
							// processAssetsMaster.
							res = res.replaceAll("%3C", "<");
							res = res.replaceAll("%3E", ">");
							res = res.replaceAll("%26", "&");
							res = EntityDecoder.encodeCharsToHexaChars(res);
							pu.processAssetsMaster(res);
						}
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
					ex.toString();
				}
				break;

			case ALL_ASSETS:
				try {
					// The ALL_ASSETS query sends body "EQP" and, falling to the default footer
					// branch, footer "bb".
					_url = _url + "?" + getQueryString(ALL_ASSETS);
					res = HttpUtils.getHttpGetResponse(_url);
					res = res.replaceAll("%3C", "<");
					res = res.replaceAll("%3E", ">");
					res = res.replaceAll("%26", "&");
					res = EntityDecoder.encodeCharsToHexaChars(res);
					pu.processAssetsMaster(res);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;

			case SMARTFORMS:
				try {
					_dialog.setTitleMessage("Forms");
					// The forms query body is "MITIGATION" with footer "bb"; the XML is parsed
					// through the ParsingUtil content handler.
					_url = _url + "?" + getQueryString(SMARTFORMS);
					res = HttpUtils.getHttpGetResponse(_url);
					byte b[] = res.getBytes();
					ByteArrayInputStream bais = new ByteArrayInputStream(b);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					try {
						spf.setFeature(
								"http://xml.org/sax/features/external-general-entities",
								false);
						xr.setFeature(
								"http://xml.org/sax/features/external-general-entities",
								false);
						spf.setFeature(
								"http://apache.org/xml/features/disallow-doctype-decl",
								true);

					} catch (Exception e) {
						e.printStackTrace();
					}
					ParsingUtil parseUtil = new ParsingUtil();
					xr.setContentHandler(parseUtil);
					xr.parse(new InputSource(new StringReader(res)));
					bais.close();

				} catch (Throwable ex) {
					ex.printStackTrace();
					ex.toString();
				}
				break;
			case WORKFLOW:
				try {
					// The four workflow tables are emptied only after the response has been fetched
					// and its workflow tags removed, so a failed request keeps the previous rows.
					queryParam = getQueryStringForUpdateProf();
					_url = _url + "?" + queryParam;
					// Every space in the finished URL, including any inside the date footer,
					// becomes "%26".
					_url = _url.replace(" ", "%26");
					_dialog.setTitleMessage("Workflow");
					res = HttpUtils.getHttpGetResponse(_url);
					try {
						// The supervisor document and the app config document are both built from
						// the same response. Their processing has its own catch, so a failure here
						// still lets the tag stripping and workflow load below run.
						Document document = ParsingUtil.parseSupervisorData(res);
						Document doc = ParsingUtil.parseAppConfigData(res);
						PermissionUtils.tryParseAndPersistPermissionTokens(document, _act);
						if (doc != null) {
							ParsingUtil.parseAndPersistAppConfig(doc, SupervisorInfo.supervisor_id);
						}
						// API settings are saved from the supervisor document after the permission
						// tokens have been stored.
						saveApiConfigurations(document);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
					// Removes one wrapper tag pair for each workflow table before SAX parsing.
					// Each delete length matches its tag: "<WF_STEP>" is 9 characters, so a match
					// at index 40 removes positions 40 through 48. Closing WF_STEP is found with
					// lastIndexOf and the others with indexOf. If a tag is absent, indexOf returns
					// -1 and delete throws, which skips the table deletion and the parse.
					StringBuilder data = new StringBuilder();
					data.append(res);
					int index = data.indexOf("<WF_STEP>");
					data.delete(index, index + 9);
					index = data.lastIndexOf("</WF_STEP>");
					data.delete(index, index + 10);
					index = data.indexOf("<WF_ASSIGN>");
					data.delete(index, index + 11);
					index = data.indexOf("</WF_ASSIGN>");
					data.delete(index, index + 12);
					index = data.indexOf("<WF_GROUP_ITEMS>");
					data.delete(index, index + 16);
					index = data.indexOf("</WF_GROUP_ITEMS>");
					data.delete(index, index + 17);
					res= data.toString();
					// Placed after the tag stripping so the four workflow tables are emptied only
					// when the response contained every expected tag.
					deleteExistingProfile();
					byte b[] = res.getBytes();
					ByteArrayInputStream bais = new ByteArrayInputStream(b);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();

					try {
						spf.setFeature(
								"http://xml.org/sax/features/external-general-entities",
								false);
						xr.setFeature(
								"http://xml.org/sax/features/external-general-entities",
								false);
						spf.setFeature(
								"http://apache.org/xml/features/disallow-doctype-decl",
								true);

					} catch (Exception e) {
						e.printStackTrace();
					}
					ParsingUtil parseUtil = new ParsingUtil();
					xr.setContentHandler(parseUtil);
					xr.parse(new InputSource(new StringReader(res)));
					bais.close();
				} catch (Throwable ex) {
					ex.printStackTrace();
				}

				// Runs whether the workflow download succeeded or not, and removes configuration
				// rows whose TYPE or CONFIG_VALUE is null or empty.
				try {
					DBInitializer.getDbHelper().executeWithArgs(
							"DELETE FROM USERCONFIGURATIONS WHERE TYPE IS NULL OR CONFIG_VALUE IS NULL OR LENGTH(TYPE)=0 OR LENGTH(CONFIG_VALUE)=0");
				} catch (Throwable ex) {
				}
				break;

			case PRICELIST:
				try {
					_url = Constants.SERIVCE_URL;
					_url = _url + "?" + getQueryString(PRICELIST);
					_dialog.setTitleMessage("Price list");
					res = HttpUtils.getHttpGetResponse(_url);
					try {
						if (!StringUtil.isEmpty(res)) {
							if (HttpUtils.isValidResponseFromServer(res)) {
								getJsonObject().parseJsonData(_act, res);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Runs after the standard price list JSON has been handled, even if that
					// response was empty or invalid, and before the custom price list is
					// requested.
					Utils.deleteExistingPriceList();
					_url = Constants.SERIVCE_URL;
					// The custom price list query sends the encoded franchise as its body with
					// footer "bb". The pricing reference is updated only after a valid custom list
					// has been processed.
					_url = _url + "?" + getQueryString(CUSTOM_PRLIST);
					_dialog.setTitleMessage("Custom Pricelist");
					res = HttpUtils.getHttpGetResponse(_url);
					if (!StringUtil.isEmpty(res)) {
						if (HttpUtils.isValidResponseFromServer(res)) {
							new ParsingUtil().processCustomPriceList(res);
							GenericDAO.updatePricingReference();
						}
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				break;

			case RULES:
				try {
					_dialog.setTitleMessage("Rules");
					_url = _url + "?" + getQueryString(RULES);
					res = HttpUtils.getHttpGetResponse(_url);
					ParsingUtil p = new ParsingUtil();
					// All seven parsers read the same response in this order. An exception in any
					// of them skips the rest of the step, because the outer catch ignores it.
					p.parseRuleExpressions(res);
					p.parseGeneralRuleSettings(res);
					p.parseGeneralStatusRuleParams(res);
					p.parseRuleParameters(res);
					p.parseModuleSubscription(res);
					p.parseModuleSubscriptionDetails(res);
					p.parseEquipmentRuleParameters(res);
					// After parsing, the message text of these two fixed rule ids is overwritten
					// with local strings.
					Utils.updateRuleMessage("5DDEFAEC-7266-4C40-B736-6EF6F8C91738",
							"Inside(Wet) reading missing.");
					Utils.updateRuleMessage("B174E450-3FF8-4866-ABCE-7D102882DFCA",
							"Moisture content reading missing.");

					try {
						// When a LOSSID key is stored, GenericDAO.getRuleList is called and its
						// return value is not used here.
						String lossId = Utils.getKeyValue("LOSSID");
						if (!StringUtil.isEmpty(lossId)) {
							GenericDAO.getRuleList();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Throwable ex) {
				}
				break;

			case PICTAGS: {
				_dialog.setTitleMessage("Picture Tags");
				_url = _url + "?" + getQueryStringForPictureTags();
				try {
					res = HttpUtils.getHttpGetResponse(_url);
					getJsonObject().parseJsonData(_act, res);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			break;
			}
		}

		// Runs after the loop only when the two-argument constructor was given true and the
		// download was not aborted.
		if (_downloadAssgnedLoss && !_connectionAborted) {
			_dialog.setTitleMessage("Assigned Loss(es)");
			_url = Constants.SERIVCE_URL;
			// The body is the stored assigned-loss download date with spaces, colons and slashes
			// percent-encoded; the footer is "bb".
			_url = _url + "?" + getQueryString(ASSIGNED_LOSS);

			try {
				res = HttpUtils.getHttpGetResponse(_url);
				byte b[] = res.getBytes();
				ByteArrayInputStream bais = new ByteArrayInputStream(b);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				try {
					spf.setFeature(
							"http://xml.org/sax/features/external-general-entities",
							false);
					xr.setFeature(
							"http://xml.org/sax/features/external-general-entities",
							false);
					spf.setFeature(
							"http://apache.org/xml/features/disallow-doctype-decl",
							true);

				} catch (Exception e) {
					e.printStackTrace();
				}
				ParsingUtil parseUtil = new ParsingUtil();
				xr.setContentHandler(parseUtil);
				xr.parse(new InputSource(new StringReader(res)));
				bais.close();
				// The stored download date is updated only after the assigned-loss XML parsed
				// without an exception.
				updateAssignLossDownloadDate(res);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * Replaces the single APICONFIG row with the BaseUri, ClientApiKey, ClientIdentifier and
	 * ApplicationName values from the supervisor document. Each value is passed through
	 * StringUtil.getEncodedData and the row is flagged IS_ENCRYPTED "1". The row is written by the
	 * compiled INSERT statement. The delete runs before the insert, so a failure while inserting
	 * leaves the table empty. Any Throwable is printed and not rethrown.
	 */
	private static void saveApiConfigurations(Document document) {
		DBHelper helper;
		ContentValues content;
		try {
			String baseUri = ParsingUtil.getNodeValue2(document, "BaseUri");
			String clientApiKey = ParsingUtil.getNodeValue2(document, "ClientApiKey");
			String clientIdentifier = ParsingUtil.getNodeValue2(document, "ClientIdentifier");
			String applicationName = ParsingUtil.getNodeValue2(document, "ApplicationName");

			helper = DBInitializer.getDbHelper();
			content = new ContentValues();
			helper.executeWithArgs("DELETE FROM APICONFIG");
			content.put("BASE_URI", StringUtil.getEncodedData(baseUri));
			content.put("CLIENT_API_KEY", StringUtil.getEncodedData(clientApiKey));
			content.put("CLIENT_IDENTIFIER", StringUtil.getEncodedData(clientIdentifier));
			content.put("APPLICATION_NAME", StringUtil.getEncodedData(applicationName));
			content.put("IS_ENCRYPTED", "1");

			SQLiteStatement stm = DBInitializer.getDbHelper().db.compileStatement("INSERT INTO APICONFIG(BASE_URI,CLIENT_API_KEY,CLIENT_IDENTIFIER,APPLICATION_NAME,IS_ENCRYPTED) VALUES(?,?,?,?,?)");
			try {
				stm.clearBindings();
				stm.bindString(1, StringUtil.getEncodedData(baseUri));
				stm.bindString(2, StringUtil.getEncodedData(clientApiKey));
				stm.bindString(3, StringUtil.getEncodedData(clientIdentifier));
				stm.bindString(4, StringUtil.getEncodedData(applicationName));
				stm.bindString(5, "1");
				stm.executeInsert();
			} finally {
				// Closing in finally releases the compiled statement even when binding or
				// inserting throws.
				stm.close();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called only when the task was not cancelled. Only a DownloadNotificationActivity host is
	 * finished; other activities stay open.
	 */
	@Override
	public void onPostExecute(String result) {
		try {
			_dialog.dismiss();
			if (_act instanceof DownloadNotificationActivity) {
				_act.finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Builds the header/body/footer query for a numeric step key. The header comes from getHeader,
	 * the body from the switch, and the footer is picked after the switch. For example, WORKSHEET
	 * gives "header=<h>&body=<worksheet xml>&footer=json".
	 */
	private String getQueryString(int downloadInfo) {

		// Row 0 is the header, row 1 the body and row 2 the footer; getQueryStringForGetRequest
		// joins them in that order.
		String[][] params = new String[3][2];
		params[0][0] = "header";

		params[0][1] = getHeader(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, downloadInfo);
		params[1][0] = "body";
		switch (downloadInfo) {
		case WORKAUTH: {
			params[1][1] = StringUtil.getWorkauthorizationDownloadXml();
			break;
		}

		case WALLMATERIALS: {
			params[1][1] = StringUtil.getDryMoistureContentDownladXml();
			break;
		}

		case DEHU: {
			params[1][1] = StringUtil.getDehuDownloadXml();
			break;
		}

		case TYPELIST: {
			params[1][1] = "";
			break;
		}

		case FRANLIST: {
			params[1][1] = "";
			break;
		}

		case NTSMACRO: {
			params[1][1] = "";
			break;
		}

		case SHAPE: {
			params[1][1] = StringUtil
					.forXML(SupervisorInfo.supervisor_franchise);
			break;
		}

		case PICKLISTITEMS: {
			params[1][1] = "ASIGNTYP";
			break;
		}
		case PRICELIST: {
			params[1][1] = StringUtil.getPriceListDownloadXml();
			break;
		}
		case LOSSADJUSTMENT: {
			params[1][1] = StringUtil.getLossAdjustmentDownloadXml();
			break;
		}
		case WORKSHEET: {
			params[1][1] = StringUtil.getWorksheetDownloadXml();
			break;
		}
		case EQUIPMENTS: {
			params[1][1] = StringUtil.getDehuDownloadXml();
			break;
		}
		case SMARTFORMS: {
			params[1][1] = "MITIGATION";
			break;
		}
		case ALL_EQUIPMENTS: {
			params[1][1] = StringUtil.getDehuDownloadXml();
			break;
		}
		case RULES: {
			params[1][1] = "";
			break;
		}
		case MACROS: {
			params[1][1] = StringUtil.getMacroDownloadXml();
			break;
		}
		// INSCOMPANY and PICTAGS leave the body null, and StringBuffer.append writes a null String
		// as the text "null".
		case INSCOMPANY: {
			break;
		}
		case LINEITEMCATEGORY: {
			params[1][1]="01%2F01%2F2014%2010%3A46%3A27%20AM";
			break;
		}
		case ALL_ASSETS: {
			params[1][1] = "EQP";
			break;
		}
		case CUSTOM_PRLIST: {
			params[1][1] = StringUtil
					.forXML(SupervisorInfo.supervisor_franchise);
			break;
		}
		case PICTAGS: {
			break;
		}
		case ASSIGNED_LOSS: {
			String d = StringUtil
					.toString(GenericDAO.getAssignedLossDownloadDate());
			// Each space becomes %20, each colon %3A and each slash %2F; an empty stored date is
			// sent as is.
			if (!StringUtil.isEmpty(d)) {
				d = d.replaceAll(" ", "%20").replaceAll(":", "%3A")
						.replaceAll("/", "%2F");
			}
			params[1][1] = d;
			params[2][1] = "";
			break;
		}

		}// end of switch

		// Footer choice: RULES sends the encoded franchise, PICKLISTITEMS the last pick list
		// download date, LINEITEMCATEGORY an empty value, the listed JSON steps "json", and every
		// other key "bb".
		if (downloadInfo == RULES) {
			params[2][0] = "footer";
			params[2][1] = StringUtil
					.forXML(SupervisorInfo.supervisor_franchise);
		} else if (downloadInfo == PICKLISTITEMS) {
			params[2][0] = "footer";
			params[2][1] = StringUtil.getLastDownloadDate("PICKLIST");
		} else if (downloadInfo == LINEITEMCATEGORY) {
			params[2][0] = "footer";
			params[2][1] = "";
		} else if (downloadInfo == WORKSHEET || downloadInfo == EQUIPMENTS
				|| downloadInfo == WALLMATERIALS || downloadInfo == PRICELIST
				|| downloadInfo == LOSSADJUSTMENT || downloadInfo == INSCOMPANY
				|| downloadInfo == MACROS || downloadInfo == ALL_EQUIPMENTS) {
			params[2][0] = "footer";
			params[2][1] = "json";
		} else {
			params[2][0] = "footer";
			params[2][1] = "bb";
		}

		return getQueryStringForGetRequest(params);
	}

	/**
	 * Joins each row as name=value with "&" and then drops the trailing separator. Values are not
	 * URL-encoded here. For example, header=H, body=B and footer=bb give
	 * "header=H&body=B&footer=bb". An empty array would make the substring end -1 and throw.
	 */
	private String getQueryStringForGetRequest(String[][] params) {
		StringBuffer sb = new StringBuffer();
		for (String[] param : params) {
			sb.append(param[0]).append("=").append(param[1]).append("&");
		}
		String newStr = sb.toString();
		return newStr.substring(0, newStr.length() - 1);
	}

	/**
	 * Maps a step key to the service method name. Keys without a case, such as WORKFLOW or
	 * PICTAGS, keep an empty method name.
	 */
	private String getHeader(String userId, String password, int downloadInfo) {
		String method = "";
		switch (downloadInfo) {
		case WORKAUTH: {
			method = "GETWORKAUTHORIZATION";
			break;
		}

		case WALLMATERIALS: {
			method = "GETMOISTURECONTENT";
			break;
		}

		case DEHU: {
			method = "GETLGRHUMIDITY";
			break;
		}

		case TYPELIST: {
			method = "GetTypeList";
			break;
		}
		case CUSTOM_PRLIST: {
			method = "DOWNLOADCUSTOMPRICELIST";
			break;
		}

		case FRANLIST: {
			method = "GETFRANCHISEINFO";
			break;
		}

		case NTSMACRO: {
			method = "GETNOTEMACRO";
			break;
		}
		case SMARTFORMS: {
			method = "DOWNLOADFORMS";
			break;
		}
		case ALL_EQUIPMENTS: {
			method = "AT_GETEQUIPMENTS";
			break;
		}
		case EQUIPMENTS: {
			method = "GETALLEQUIPMENTS";
			break;
		}
		case RULES: {
			method = "DOWNLOADSTATUSRULE";
			break;
		}

		case PRICELIST:
			method = "GETPRICELIST";
			break;

		case LOSSADJUSTMENT:
			method = "GETLOSSADJUSTMENTLIST";
			break;
		case WORKSHEET:
			method = "DV_WORKSHEETS";
			break;
		case INSCOMPANY:
			method = "INSURANCECOS";
			break;
		case MACROS:
			method = "MACROSBYCODE";
			break;
		case LINEITEMCATEGORY:
			method = "MASTERDATA";
			break;
		case ALL_ASSETS:
			method = "AT_GETCATEGORIES";
			break;
		case ASSIGNED_LOSS:
			method = "ASSIGNEDLOSSES";
			break;
		case SHAPE:
			method = "DOWNLOADSHAPES";
			break;
		case PICKLISTITEMS:
			method = "PLSIT";
			break;

		}
		// the header is built from the supervisor name, not the passed user id
		return StringUtil.getUrlHeader(_act, SupervisorInfo.supervisor_name,
				SupervisorInfo.supervisor_password, method,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise), "",
				SupervisorInfo.supervisor_lickey);
	}

	/**
	 * Lazy creation means a JSON step creates the parser only when it first needs it, and later
	 * steps of the same task reuse it.
	 */
	private JSonParsingUtil getJsonObject() {
		if (js == null) {
			js = new JSonParsingUtil();
		}
		return js;
	}

	/**
	 * Each table delete has its own try, so a failure on one table does not stop the others from
	 * being cleared.
	 */
	private void deleteExistingProfile() {
		try {
			DBInitializer.getDbHelper().executeWithArgs("DELETE FROM WF_STEP");
		} catch (Throwable ex) {
		}
		try {
			DBInitializer.getDbHelper().executeWithArgs("DELETE FROM WF_STEP_NEW");
		} catch (Throwable ex) {
		}
		try {
			DBInitializer.getDbHelper().executeWithArgs("DELETE FROM WF_ASSIGN");
		} catch (Throwable ex) {
		}
		try {
			DBInitializer.getDbHelper()
					.executeWithArgs("DELETE FROM WF_GROUP_ITEMS");
		} catch (Throwable ex) {
		}
	}

	/**
	 * Builds the workflow query. The header carries method GETMTGUSERINFO, the body is "bb" and
	 * the footer is the current date from Utils.getCurrentDateForUpProf.
	 */
	private String getQueryStringForUpdateProf() {
		String[][] params = new String[3][2];
		params[0][0] = "header";
		params[0][1] = getHeaderForUpProf(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password);
		params[1][0] = "body";
		params[1][1] = "bb";
		params[2][0] = "footer";
		params[2][1] = Utils.getCurrentDateForUpProf();
		return getQueryStringForGetRequest(params);
	}

	/**
	 * Unlike getHeader(int), this passes the supervisor id it receives into the header instead of
	 * the supervisor name.
	 */
	private String getHeaderForUpProf(String userId, String password) {
		String ret = StringUtil.getUrlHeader(_act, userId, password,
				"GETMTGUSERINFO",
				StringUtil.forXML(SupervisorInfo.supervisor_franchise), "",
				SupervisorInfo.supervisor_lickey);
		return ret;
	}

	/**
	 * Any parse or storage error is swallowed, so a failure here leaves the stored download date
	 * unchanged.
	 */
	private void updateAssignLossDownloadDate(String data) {
		try {
			Document doc = ParsingUtil.getXmlDocument(data);
			processMessageData(doc.getElementsByTagName("ReturnMessage"));
		} catch (Throwable th) {

		}
	}

	/**
	 * For each ReturnMessage element, the text of a Message child, with "T" replaced, becomes the
	 * loss download date for the current supervisor. When no date is stored yet, a row is inserted
	 * from val, which holds the converted Message date, or the text of the last element child read
	 * when there is no Message child. Otherwise the existing row
	 * for this user is updated from contentValues.
	 */
	private void processMessageData(NodeList returnMessage) {
		try {
			ContentValues contentValues = new ContentValues();
			// val is declared outside both loops, so a ReturnMessage without element children
			// keeps the value from the previous element.
			String nodeName = "", val = "";
			int returnMessageLength = returnMessage.getLength();
			for (int i = 0; i < returnMessageLength; i++) {
				Node node1 = returnMessage.item(i);
				// A fresh ContentValues for each ReturnMessage means an update uses only the
				// Message value found in that element.
				contentValues = new ContentValues();
				NodeList nodeList = node1.getChildNodes();
				int l = nodeList.getLength();
				for (int j = 0; j < l; j++) {
					Node node = nodeList.item(j);
					nodeName = StringUtil.toString(node.getNodeName());
					// Whitespace text nodes between elements are skipped; only element children
					// are read.
					if (!"#text".equalsIgnoreCase(nodeName)) {
						val = node.getFirstChild() != null ? StringUtil
								.toString(node.getFirstChild()
										.getNodeValue()) : "";
						if ("Message".equalsIgnoreCase(nodeName)) {
							val = convertToDate(val);
							contentValues.put("CONFIG_VALUE", val);
							contentValues.put("USER_ID",
									SupervisorInfo.supervisor_id);
							contentValues.put("TYPE", "LOSSDOWNLOADDATE");
							// Stops scanning the current ReturnMessage at its first Message child;
							// the outer loop then continues with the next element.
							break;
						}

					}
				}

				DBHelper database = DBInitializer.getDbHelper();

				// The stored date is checked again for each ReturnMessage, so whether a given
				// element inserts or updates depends on what is stored at that moment.
				if (StringUtil.isEmpty(GenericDAO
						.getAssignedLossDownloadDate())) {
					CustomSQLHelper.insertRowToUserConfig(
							SupervisorInfo.supervisor_id,
							"LOSSDOWNLOADDATE", val);
				} else {
					database.updateRow2("USERCONFIGURATIONS", contentValues,
							"USER_ID=? AND TYPE='LOSSDOWNLOADDATE'",
							SupervisorInfo.supervisor_id);
				}
			}
		} catch (Throwable th) {

		}
	}

	/**
	 * Replaces every "T", not only the first; for example "aTbT" becomes "a b ".
	 */
	private String convertToDate(String date) {
		date = date.replaceAll("T", " ");
		return date;
	}

	/**
	 * Builds the picture tag query: header with method DOWNLOADPICTAGS, an empty body and a "json"
	 * footer.
	 */
	private String getQueryStringForPictureTags() {
		String[][] params = new String[3][2];
		params[0][0] = "header";
		params[0][1] = getHeaderForPicTags(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password);
		params[1][0] = "body";
		params[1][1] = "";
		params[2][0] = "footer";
		params[2][1] = "json";
		return getQueryStringForGetRequest(params);
	}

	/**
	 * Like getHeaderForUpProf, this passes the given user id into the header, with the encoded
	 * franchise and the licence key.
	 */
	private String getHeaderForPicTags(String userId, String password) {
		String ret = StringUtil.getUrlHeader(_act, userId, password,
				"DOWNLOADPICTAGS",
				StringUtil.forXML(SupervisorInfo.supervisor_franchise), "",
				SupervisorInfo.supervisor_lickey);
		return ret;
	}

	/**
	 * The header method is the given name, and the body is always the encoded franchise. The footer
	 * is "bb".
	 */
	private String getQueryString(String downloadInfo) {

		String params[][] = new String[3][2];
		params[0][0] = "header";

		params[0][1] = getHeader(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, downloadInfo);

		params[1][0] = "body";

		params[1][1] = StringUtil.forXML(SupervisorInfo.supervisor_franchise);
		params[2][0] = "footer";
		params[2][1] = "bb";

		return getQueryStringForGetRequest(params);
	}

	/**
	 * Sends the given string directly as the method name, with the passed user id, the encoded
	 * franchise and the licence key.
	 */
	private String getHeader(String userId, String password, String downloadInfo) {
		String method = downloadInfo;
		return StringUtil.getUrlHeader(_act, userId, password, method,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise), "",
				SupervisorInfo.supervisor_lickey);
	}
}
