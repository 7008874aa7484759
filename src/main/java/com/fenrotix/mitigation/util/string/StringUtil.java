package com.fenrotix.mitigation.util.string;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;

import com.fenrotix.mitigation.beans.ExtraHeaderAttributes;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.custompricing.PricingSavedItems;
import com.fenrotix.mitigation.ui.htmlcontrols.HTMLSpan;
import com.fenrotix.mitigation.ui.htmlcontrols.HTMLTableColumn;
import com.fenrotix.mitigation.ui.htmlcontrols.HTMLTableRow;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * String, date and request helpers.
 *
 * Requests to Constants.SERIVCE_URL are GET or POST "?header=H[&body=B][&footer=F]". H is the
 * URL-header XML below, written with %3C and %3E for < and >; every value in it is XML-escaped
 * (forXML) and then has &, #, +, space and non-ASCII characters percent-encoded, so one
 * URL-decoding of the query parameter gives well-formed XML:
 *
 * <SERVICEHEADER><SN>command</SN><UN>user id or name</UN><PWD>password</PWD><TZ>time-zone id</TZ>
 * <UTO>UTC offset in minutes</UTO><VN>7.3.1.4</VN><DID>device id</DID><AV>7.3.1.4</AV>
 * <SRC>ANDROID</SRC><PROJECTTYPE>MITIGATION</PROJECTTYPE><FranId>franchise</FranId>
 * <PAC>primary account</PAC><LIC>licence key</LIC> [variant elements]
 * <DEVICEMODEL>..</DEVICEMODEL><OSVERSION>..</OSVERSION></SERVICEHEADER>
 *
 * Variant elements: SENDEMAIL (the NoEmail forms), PARENTID and PARENTTYPE (picture, document,
 * XA upload, equipment-under-loss and email forms), DOCIDS (documents), REFTYPE (equipment under
 * loss), TO, CC, BCC, SUBJECT, TEMPLATEID (email). The password arrives as typed, or already
 * URL-encoded by encodePassword/Utils.getEncodedPassword; "%" is never re-encoded, so both read
 * back as the password after one URL-decoding and XML parsing.
 *
 * POST bodies of data uploads are plain XML: <PredictADryDataModel> holding one element per
 * table row, named after the table, with one attribute per column (TABLE COL="value" .../>).
 * Download bodies (body=) are URL-encoded <DOWNLOAD><TYPE/><FranId/><PAC/><LASTDATE/></DOWNLOAD>;
 * loss searches <LOSSSEARCH> with LOSSID, or CLAIMNB, LOSSNB, OWNERNM, FranId and MATCH
 * (EXACT or LIKE).
 */
public class StringUtil {

	private static final String APP_VERSION = "7.3.1.4";

	private static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Key of the at-rest encoding of personal data and tokens (getEncodedData): a random AES key made
	 * on first use and kept, Base64-encoded, in the app's private preferences (not in the database,
	 * which the support upload sends). Loaded once, so one process always uses one key.
	 */
	private static byte[] _dataKey;

	/** Columns that tie a row to its loss or to a parent row already exported. */
	private static final String[] LINK_COLUMNS = { "LOSS_GUID", "LOSS_GUID_TX", "LOSSID", "LOSS_ID",
			"PROJECT_ID", "PROJECT_ID_TX", "PROJECTID", "PARENT_ID_TX", "PARENT_ID", "PARENTID",
			"PARENT_GUID_TX", "PARENT_ID_NB", "REF_GUID_TX" };

	/** Loss tables in export order, parents before children. LOSSPIC is handled on its own. */
	private static final String[] LOSS_TABLES = { "LOSSCONTACT", "CONTACT", "ADDRESS", "PHONE", "PAD_DATES", "PAD_INFORMATION",
			"TRIPTABLE", "TRIPINFO", "DRY_LEVEL", "DRY_AREA", "FLOOROBJECT", "FLOOROBJECTPROPERTIES",
			"FLOOROBJECTWALLS", "DRY_CHAMBER", "DRY_CHAMBER_AREA", "DRY_LOG", "DRY_LOG_DETAIL", "DEHUS",
			"DEHU_ODOMETERREADINGS", "DRY_OUTSIDE_LOG", "DRY_OUTSIDE_LOG_DETAIL", "MOISTUREMAPPINGPOINTS",
			"MOISTUREREADING", "COMMENT", "COMPLIANCENOTES", "WORKAUTHORIZATION_SAVETEMPLATE_STORE",
			"WORK_AUTH_SIG", "WATEMPLATECHECKBOXDETAIL", "PRICING_DEFAULT_PRICELIST", "PRICING_SAVED_ITEMS",
			"LOSS_CUSTOM_ADJUSTMENT", "SAVEDLOSSADJUST", "DYNAMIC_RECORD", "DYNAMIC_FIELDRECORD",
			"ANNOTATIONS", "STROKES", "ACTION_ITEM", "ACTION_ITEM_STATUS", "AT_CONTENT_HOLDER_DETAILS" };

	/** Columns of LOSS, CONTACT, ADDRESS and PHONE that the app stores encoded. */
	private static final List<String> PERSONAL_COLUMNS = java.util.Arrays.asList("CONTACT_NM", "CONTACT_F_NM", "CONTACT_M_NM",
			"CONTACT_L_NM", "CONTACT_FIRST_NM", "CONTACT_MIDDLE_NM", "CONTACT_LAST_NM", "CONTACT_EMAIL_TX", "LOSS_CLAIM_NB",
			"ADDRESS_TX", "PHONE_NB", "TENANT_FULL_NAME", "TENANT_FIRST_NAME", "TENANT_MIDDLE_NAME", "TENANT_LAST_NAME", "TENANT_EMAIL");

	private static final String[] WO_EMAIL_TABLES = { "WORKAUTHORIZATION_SAVETEMPLATE_STORE",
			"WORK_AUTH_SIG", "WATEMPLATECHECKBOXDETAIL", "PRICING_SAVED_ITEMS" };

	// ------------------------------------------------------------------ plain strings

	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/** Null gives "", anything else its toString(). */
	public static String toString(Object value) {
		return value == null ? "" : value.toString();
	}

	public static String getGuid() {
		return StringUtils.getGuid();
	}

	/**
	 * XML-escapes &, <, >, " and '. An & that already starts an entity (&amp;, &#x3C; ...) is kept,
	 * so escaping twice changes nothing. Null gives "".
	 */
	public static String forXML(String value) {
		if (value == null)
			return "";
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append(isEntityAt(value, i) ? "&" : "&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** True when an entity such as &amp;, &#60; or &#x3C; starts at index i. */
	private static boolean isEntityAt(String value, int i) {
		int semi = value.indexOf(';', i + 1);
		if (semi < 0 || semi - i > 12 || semi == i + 1)
			return false;
		String body = value.substring(i + 1, semi);
		return body.matches("#[0-9]+|#[xX][0-9A-Fa-f]+|[A-Za-z][A-Za-z0-9]*");
	}

	public static String trimLeft(String value) {
		value = toString(value);
		int i = 0;
		while (i < value.length() && Character.isWhitespace(value.charAt(i)))
			i++;
		return value.substring(i);
	}

	/** Removes every space: "Wall 1" gives "Wall1". */
	public static String removeMidSpaces(String value) {
		return toString(value).replace(" ", "");
	}

	public static boolean containsSpace(String value) {
		return toString(value).contains(" ");
	}

	/** Note text is stored with %20 and %26 for space and &; this gives the readable text. */
	public static String cleanText(String value) {
		return toString(value).replace("%20", " ").replace("%26", "&").trim();
	}

	/** Server text may carry &amp; or %26 for &, and %20 for a space. */
	public static String formatText(String value) {
		return toString(value).replace("&amp;", "&").replace("%26", "&").replace("%20", " ").trim();
	}

	/** True when the text holds a character that breaks the XML or URL it is sent in. */
	public static boolean containSpecialCharacters(String value) {
		return toString(value).matches("(?s).*[<>&%\"\\\\;|^~{}\\[\\]].*");
	}

	/**
	 * For contact names and addresses from the server: %26quot; and %26 are turned back into " and
	 * &, then the value is encoded for storage (getEncodedData).
	 */
	public static String replaceSpecialCharsAndEncode(String value) {
		return getEncodedData(toString(value).replace("%26quot;", "\"").replace("%26", "&"));
	}

	public static boolean isValidFloatVal(String value) {
		try {
			Float.parseFloat(toString(value).trim());
			return !isEmpty(value);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isValidDoubleVal(String value) {
		try {
			Double.parseDouble(toString(value).trim());
			return !isEmpty(value);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isEmailValid(String email) {
		return toString(email).trim().matches("[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	}

	/** Extension (with or without the dot) to a MIME type; unknown ones give the wildcard type. */
	public static String getMimeType(String extension) {
		String ext = toString(extension).trim().toLowerCase(Locale.US);
		if (ext.lastIndexOf('.') >= 0)
			ext = ext.substring(ext.lastIndexOf('.') + 1);
		switch (ext) {
		case "pdf": return "application/pdf";
		case "doc": return "application/msword";
		case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		case "xls": return "application/vnd.ms-excel";
		case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		case "ppt": return "application/vnd.ms-powerpoint";
		case "pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		case "txt": return "text/plain";
		case "csv": return "text/csv";
		case "htm":
		case "html": return "text/html";
		case "xml": return "text/xml";
		case "rtf": return "application/rtf";
		case "zip": return "application/zip";
		case "jpg":
		case "jpeg": return "image/jpeg";
		case "png": return "image/png";
		case "gif": return "image/gif";
		case "bmp": return "image/bmp";
		case "tif":
		case "tiff": return "image/tiff";
		case "mp4": return "video/mp4";
		case "3gp": return "video/3gpp";
		case "mp3": return "audio/mpeg";
		default: return "*/*";
		}
	}

	public static String getTripExistsMessage(String time) {
		return "A trip already exists at " + toString(time)
				+ ". Choose a time that does not fall in an existing trip.";
	}

	// ------------------------------------------------------------------ dates

	private static String format(Date date, String pattern, TimeZone zone) {
		if (date == null)
			return "";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		if (zone != null)
			sdf.setTimeZone(zone);
		return sdf.format(date);
	}

	private static TimeZone utc() {
		return TimeZone.getTimeZone("UTC");
	}

	/** The current time in UTC as yyyy-MM-dd HH:mm:ss, the form dates are stored in. */
	public static String getUTCTime2() {
		return format(new Date(), DB_DATE_FORMAT, utc());
	}

	/** The given (device-local) moment in UTC as yyyy-MM-dd HH:mm:ss. Null gives "". */
	public static String getUTCTime2(Date date) {
		return format(date, DB_DATE_FORMAT, utc());
	}

	public static String getUTCTime2(Date date, String pattern) {
		return format(date, pattern, utc());
	}

	/** Same form as getUTCTime2(). */
	public static String getUTCTime() {
		return getUTCTime2();
	}

	/** Same form as getUTCTime2(). */
	public static String getUTCTime1() {
		return getUTCTime2();
	}

	public static String getCreationOrUpdateDt() {
		return getUTCTime2();
	}

	/** Epoch milliseconds of now, as text. */
	public static String getUTCMillis() {
		return String.valueOf(StringUtils.getCurrentMillis());
	}

	/** Local time as yyyy/MM/dd HH:mm:ss; callers swap "/" for "-" to store it. */
	public static String formatDate(long millis) {
		return formatDate(new Date(millis));
	}

	public static String formatDate(Date date) {
		return format(date, "yyyy/MM/dd HH:mm:ss", null);
	}

	/** Epoch milliseconds as text, or a date text DateUtil can read. Unreadable text gives "". */
	public static String formatDate(String value) {
		try {
			return formatDate(Long.parseLong(toString(value).trim()));
		} catch (NumberFormatException e) {
			return formatDate(DateUtil.convertToDate(value));
		}
	}

	public static String formatDateSlashFormatted(Date date) {
		return format(date, "MM/dd/yyyy hh:mm a", null);
	}

	public static String formatDateHyphenFormatted(Date date) {
		return format(date, "MM-dd-yyyy hh:mm a", null);
	}

	public static String formatDateWithoutYears(Date date) {
		return format(date, "MM/dd hh:mm a", null);
	}

	public static String formatDateInDoDigitYears(Date date) {
		return format(date, "MM/dd/yy hh:mm a", null);
	}

	/** Local time as yyyy-MM-dd HH:mm:ss (encodeTime makes it ISO for a URL). */
	public static String formatDateInYears(Date date) {
		return format(date, DB_DATE_FORMAT, null);
	}

	public static String formatDateForOnSite(Date date) {
		return format(date, DB_DATE_FORMAT, null);
	}

	public static String formatDateForLossDt(long millis) {
		return format(new Date(millis), "MM/dd/yyyy", null);
	}

	public static String formatDateForDateOnly(Date date) {
		return format(date, "MM/dd/yyyy", null);
	}

	public static String formatInYYYYMMDD(Date date) {
		return format(date, "yyyy-MM-dd", null);
	}

	/** Any date text DateUtil knows; null when it reads none. */
	public static Date parseStringDate(String value) {
		return DateUtil.convertToDate(value);
	}

	/** Any date text DateUtil knows, rewritten as yyyy-MM-dd HH:mm:ss (what getMillis reads). */
	public static String convertDateFormat(String value) {
		Date d = DateUtil.convertToDate(value);
		if (d == null)
			throw new IllegalArgumentException("Unreadable date: " + value);
		return format(d, DB_DATE_FORMAT, null);
	}

	/** Epoch milliseconds of a local yyyy-MM-dd HH:mm:ss text; other text throws. */
	public static long getMillis(String value) {
		try {
			return new SimpleDateFormat(DB_DATE_FORMAT, Locale.US).parse(value).getTime();
		} catch (Exception e) {
			throw new IllegalArgumentException("Unreadable date: " + value, e);
		}
	}

	/** PAD_DATES TSTAMP as ISO yyyy-MM-ddTHH:mm:ss for the upload XML; unreadable text is kept. */
	public static String getFormattedPdateTs(String ts) {
		Date d = DateUtil.convertToDate(ts);
		return d == null ? toString(ts) : format(d, "yyyy-MM-dd'T'HH:mm:ss", null);
	}

	/** Start of a look-back window: 0 one week, 1 two weeks, 2 one month, 3 two months ago. */
	public static Date getDate(int selectedIdx) {
		Calendar calendar = Calendar.getInstance();
		switch (selectedIdx) {
		case 0:
			calendar.add(Calendar.DATE, -7);
			break;
		case 1:
			calendar.add(Calendar.DATE, -14);
			break;
		case 2:
			calendar.add(Calendar.MONTH, -1);
			break;
		case 3:
			calendar.add(Calendar.MONTH, -2);
			break;
		}
		return new Date(calendar.getTimeInMillis());
	}

	public static String getCurrentDate() {
		return DateUtil.getCurrentDate();
	}

	/** A date-time for a URL: the space becomes "T" and each ":" "%3A". */
	public static String encodeTime(String time) {
		return toString(time).replace(" ", "T").replace(":", "%3A");
	}

	public static String getLastDownloadDate(String type) {
		return GenericDAO.getLastDownloadDate(type);
	}

	// ------------------------------------------------------------------ at-rest encoding

	/** This install's data key (_dataKey), made and stored on first use. */
	private static synchronized byte[] dataKey() {
		if (_dataKey == null) {
			android.content.SharedPreferences prefs = com.fenrotix.mitigation.MyApplication.getContext()
					.getSharedPreferences("com.fenrotix.mitigation.DATA_KEY_PREFS", Context.MODE_PRIVATE);
			String stored = prefs.getString("DATA_KEY", null);
			if (stored == null) {
				byte[] key = new byte[32];
				new java.security.SecureRandom().nextBytes(key);
				stored = android.util.Base64.encodeToString(key, android.util.Base64.NO_WRAP);
				prefs.edit().putString("DATA_KEY", stored).commit();
			}
			_dataKey = android.util.Base64.decode(stored, android.util.Base64.NO_WRAP);
		}
		return _dataKey;
	}

	/**
	 * Encodes personal data and tokens for storage: AES (ECB, PKCS5 padding) of the UTF-8 text
	 * with this install's data key (dataKey), then Base64 without line breaks. Null or empty stays
	 * as it is. The form stays deterministic, with no random IV: equal values must stay equal
	 * text, as stored e-mails are compared by DISTINCT (GenericDAO.getSigLigForSigReject).
	 */
	public static String getEncodedData(String value) {
		if (value == null || value.length() == 0)
			return value;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(dataKey(), "AES"));
			return android.util.Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)),
					android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reverses getEncodedData. Text that is not in that form is returned unchanged. */
	public static String getDecodedData1(String value) {
		return decode(value, dataKey());
	}

	/**
	 * Decodes with another key, e.g. a QR payload with its manufacturer's key. A key that is not
	 * 16, 24 or 32 bytes long is used through its SHA-256 digest.
	 */
	public static String getDecodedData1(String value, String key) {
		byte[] k = toString(key).getBytes(StandardCharsets.UTF_8);
		if (k.length != 16 && k.length != 24 && k.length != 32) {
			try {
				k = MessageDigest.getInstance("SHA-256").digest(k);
			} catch (Exception e) {
				return value;
			}
		}
		return decode(value, k);
	}

	private static String decode(String value, byte[] key) {
		if (isEmpty(value))
			return value;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return new String(cipher.doFinal(android.util.Base64.decode(value, android.util.Base64.NO_WRAP)),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			return value;
		}
	}

	// ------------------------------------------------------------------ URL headers

	/**
	 * XML-escaped (forXML, which leaves existing entities alone), then URL-encoded (UTF-8, a space
	 * as %20), so the value survives one URL-decoding of the query and the XML parse.
	 */
	public static String getEncodedUserName(String name) {
		return urlEncode(forXML(name));
	}

	private static String urlEncode(String value) {
		try {
			return URLEncoder.encode(toString(value), "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			return toString(value);
		}
	}

	public static String encodePassword(String password) {
		return getEncodedUserName(password);
	}

	/** A stable device id (ANDROID_ID); "" without a context. */
	public static String getImei(Context act) {
		if (act == null)
			return "";
		try {
			return toString(Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Throwable t) {
			return "";
		}
	}

	public static void addProjectType(StringBuilder sb) {
		sb.append("%3CPROJECTTYPE%3EMITIGATION%3C/PROJECTTYPE%3E");
	}

	public static void addExtraHeaderElements(StringBuilder sb) {
		sb.append(new ExtraHeaderAttributes("DEVICEMODEL", toString(Build.MODEL)).toXmlString());
		sb.append(new ExtraHeaderAttributes("OSVERSION", toString(Build.VERSION.RELEASE)).toXmlString());
	}

	/** XML-escapes a header value and percent-encodes what would break the query string. */
	private static String headerValue(String value) {
		String v = forXML(value);
		StringBuilder sb = new StringBuilder(v.length() + 16);
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '&')
				sb.append("%26");
			else if (c == '#')
				sb.append("%23");
			else if (c == '+')
				sb.append("%2B");
			else if (c == ' ')
				sb.append("%20");
			else if (c > 127) {
				int end = Character.isHighSurrogate(c) && i + 1 < v.length() && Character.isLowSurrogate(v.charAt(i + 1)) ? i + 2 : i + 1;
				sb.append(urlEncode(v.substring(i, end)));
				i = end - 1;
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static void element(StringBuilder sb, String name, String value) {
		sb.append("%3C").append(name).append("%3E").append(headerValue(value)).append("%3C/").append(name)
				.append("%3E");
	}

	private static StringBuilder headerStart(Context act, String uid, String pass, String cmd, String fran,
			String acct, String lic) {
		StringBuilder sb = new StringBuilder();
		sb.append("%3CSERVICEHEADER%3E");
		element(sb, "SN", cmd);
		element(sb, "UN", uid);
		element(sb, "PWD", toString(pass).trim());
		TimeZone tz = TimeZone.getDefault();
		element(sb, "TZ", tz.getID());
		element(sb, "UTO", String.valueOf(tz.getOffset(System.currentTimeMillis()) / 60000));
		element(sb, "VN", APP_VERSION);
		element(sb, "DID", getImei(act));
		element(sb, "AV", APP_VERSION);
		element(sb, "SRC", "ANDROID");
		addProjectType(sb);
		// The franchise usually arrives through forXML already; forXML leaves entities alone.
		element(sb, "FranId", fran);
		element(sb, "PAC", acct);
		element(sb, "LIC", lic);
		return sb;
	}

	private static String headerEnd(StringBuilder sb) {
		addExtraHeaderElements(sb);
		sb.append("%3C/SERVICEHEADER%3E");
		return sb.toString();
	}

	public static String getUrlHeader(Context act, String uid, String pass, String cmd, String fran, String acct,
			String lic) {
		return headerEnd(headerStart(act, uid, pass, cmd, fran, acct, lic));
	}

	public static String getUrlHeader(String uid, String pass, String cmd, String fran, String acct, String lic) {
		return getUrlHeader(null, uid, pass, cmd, fran, acct, lic);
	}

	/** The caller passes the id through forXML and the password through encodePassword. */
	public static String getLoginUrlHeader(Activity act, String uid, String pass, String cmd, String fran,
			String acct, String lic) {
		return getUrlHeader(act, uid, pass, cmd, fran, acct, lic);
	}

	public static String getUrlHeaderNoEmail(Context ctx, String uid, String pass, String cmd, String fran,
			String acct, String lic, String sendEmail) {
		StringBuilder sb = headerStart(ctx, uid, pass, cmd, fran, acct,
				lic);
		element(sb, "SENDEMAIL", sendEmail);
		return headerEnd(sb);
	}

	public static String getLossUrlHeaderNoEmail(String uid, String pass, String cmd, String fran, String acct,
			String lic, String sendEmail) {
		return getUrlHeaderNoEmail(null, uid, pass, cmd, fran, acct, lic, sendEmail);
	}

	public static String getPictureUrlHeader(Activity act, String uid, String pass, String cmd, String fran,
			String acct, String lic, String parentId, String parentType) {
		StringBuilder sb = headerStart(act, uid, pass, cmd, fran, acct, lic);
		element(sb, "PARENTID", parentId);
		element(sb, "PARENTTYPE", parentType);
		return headerEnd(sb);
	}

	public static String getPictureUrlHeaderV2(Activity act, String uid, String pass, String cmd, String fran,
			String acct, String lic, String parentId, String parentType) {
		return getPictureUrlHeader(act, uid, pass, cmd, fran, acct, lic, parentId, parentType);
	}

	/** docIds: the selected document ids as the caller joined them. */
	public static String getDocumentUrlHeader(Activity act, String uid, String pass, String cmd, String fran,
			String acct, String lic, String parentId, String parentType, String docIds) {
		StringBuilder sb = headerStart(act, uid, pass, cmd, fran, acct, lic);
		element(sb, "PARENTID", parentId);
		element(sb, "PARENTTYPE", parentType);
		element(sb, "DOCIDS", docIds);
		return headerEnd(sb);
	}

	public static String getEmailUrlHeader(Activity act, String uid, String pass, String cmd, String fran,
			String acct, String lic, String to, String cc, String bcc, String subject, String parentId,
			String parentType, String templateId) {
		StringBuilder sb = headerStart(act, uid, pass, cmd, fran, acct, lic);
		element(sb, "TO", to);
		element(sb, "CC", cc);
		element(sb, "BCC", bcc);
		element(sb, "SUBJECT", subject);
		element(sb, "PARENTID", parentId);
		element(sb, "PARENTTYPE", parentType);
		element(sb, "TEMPLATEID", templateId);
		return headerEnd(sb);
	}

	public static String getUrlHeaderForXaUpload(Activity act, String uid, String pass, String cmd, String fran,
			String acct, String lic, String lossId) {
		StringBuilder sb = headerStart(act, uid, pass, cmd, fran, acct, lic);
		element(sb, "PARENTID", lossId);
		element(sb, "PARENTTYPE", "LOSS");
		return headerEnd(sb);
	}

	public static String getUrlHeaderForEqUnderLoss(Activity act, String uid, String pass, String cmd, String fran,
			String acct, String lic, String lossId, String refType) {
		StringBuilder sb = headerStart(act, uid, pass, cmd, fran, acct, lic);
		element(sb, "PARENTID", lossId);
		element(sb, "PARENTTYPE", "LOSS");
		element(sb, "REFTYPE", refType);
		return headerEnd(sb);
	}

	// ------------------------------------------------------------------ download and search bodies

	private static String downloadXml(String type, String lastDate) {
		StringBuilder sb = new StringBuilder("%3CDOWNLOAD%3E");
		element(sb, "TYPE", type);
		element(sb, "FranId", SupervisorInfo.supervisor_franchise);
		element(sb, "PAC", SupervisorInfo.supervisor_pri_acct_cd);
		element(sb, "LASTDATE", encodeTime(lastDate));
		return sb.append("%3C/DOWNLOAD%3E").toString();
	}

	public static String getWorksheetDownloadXml() {
		return downloadXml("WORKSHEET", GenericDAO.getWorksheetDownloadDate());
	}

	public static String getPatchDownloadXml() {
		return downloadXml("PATCH", GenericDAO.getPatchDownloadDate());
	}

	public static String getDehuDownloadXml() {
		return downloadXml("DEHU", getLastDownloadDate("DEHU"));
	}

	public static String getDryMoistureContentDownladXml() {
		return downloadXml("MOISTURECONTENT", getLastDownloadDate("MOISTURECONTENT"));
	}

	public static String getLossAdjustmentDownloadXml() {
		return downloadXml("LOSSADJUSTMENT", getLastDownloadDate("LOSSADJUSTMENT"));
	}

	public static String getPriceListDownloadXml() {
		return downloadXml("PRICELIST", getLastDownloadDate("PRICELIST"));
	}

	public static String getMacroDownloadXml() {
		return downloadXml("MACRO", getLastDownloadDate("MACRO"));
	}

	public static String getWorkauthorizationDownloadXml() {
		return downloadXml("WORKAUTHORIZATION", getLastDownloadDate("WORKAUTHORIZATION"));
	}

	public static String getLossSearchXml(String lossId) {
		StringBuilder sb = new StringBuilder("%3CLOSSSEARCH%3E");
		element(sb, "LOSSID", lossId);
		return sb.append("%3C/LOSSSEARCH%3E").toString();
	}

	private static String lossSearchXml(String claimNb, String lossNb, String owner, String fran, String match) {
		StringBuilder sb = new StringBuilder("%3CLOSSSEARCH%3E");
		element(sb, "CLAIMNB", claimNb);
		element(sb, "LOSSNB", lossNb);
		element(sb, "OWNERNM", owner);
		element(sb, "FranId", fran);
		element(sb, "MATCH", match);
		return sb.append("%3C/LOSSSEARCH%3E").toString();
	}

	/** Exact match on each given field. */
	public static String getLossSearchXml(String claimNb, String lossNb, String owner, String fran) {
		return lossSearchXml(claimNb, lossNb, owner, fran, "EXACT");
	}

	/** Each given field matches as a part ("like") search. */
	public static String getLossSearchXmlLe(String claimNb, String lossNb, String owner, String fran) {
		return lossSearchXml(claimNb, lossNb, owner, fran, "LIKE");
	}

	// ------------------------------------------------------------------ upload XML

	/** Opens a queued EXPORT_TAB message: which row of which table, under which parent. */
	public static String getExportXmlHeaderPart(String parentTable, String parentKey, String table, String key,
			String parentRef, String parentIdNb, String parentNb, String idNb) {
		StringBuilder sb = new StringBuilder("<PredictADryDataModel><EXPORT");
		sb.append(" PARENT_TABLE=\"").append(forXML(parentTable)).append('"');
		sb.append(" PARENT_KEY=\"").append(forXML(parentKey)).append('"');
		sb.append(" TABLE=\"").append(forXML(table)).append('"');
		sb.append(" KEY=\"").append(forXML(key)).append('"');
		sb.append(" PARENT_REF=\"").append(forXML(parentRef)).append('"');
		sb.append(" PARENT_ID_NB=\"").append(forXML(parentIdNb)).append('"');
		sb.append(" PARENT_NB=\"").append(forXML(parentNb)).append('"');
		sb.append(" ID_NB=\"").append(forXML(idNb)).append("\">");
		sb.append('<').append(toString(table).toUpperCase(Locale.US));
		return sb.toString();
	}

	/** Adds each entry as an attribute of the element opened by getExportXmlHeaderPart. */
	public static void appendToStringBuffer(HashMap<String, String> values, StringBuilder sb) {
		for (Map.Entry<String, String> e : values.entrySet()) {
			sb.append(' ').append(e.getKey()).append("=\"").append(forXML(e.getValue())).append('"');
		}
	}

	public static String getExportXmlFooterPart() {
		return "/></EXPORT></PredictADryDataModel>";
	}

	public static void addTripTableData(StringBuilder sb, Loss loss) {
		if (loss != null)
			appendRows(sb, "TRIPTABLE", linkedRows("TRIPTABLE", single(loss.get_guid_tx())));
	}

	public static void addTripInfoTableData(StringBuilder sb, Loss loss) {
		if (loss != null)
			appendRows(sb, "TRIPINFO", linkedRows("TRIPINFO", single(loss.get_guid_tx())));
	}

	/** ACTION_ITEM rows of the loss (only actionId when given) and their statuses; "" if none. */
	public static String createActionItemExportXml(String lossId) {
		return createActionItemExportXml(lossId, null);
	}

	public static String createActionItemExportXml(String lossId, String actionId) {
		Set<String> ids = single(lossId);
		List<Map<String, String>> items = linkedRows("ACTION_ITEM", ids);
		if (!isEmpty(actionId)) {
			List<Map<String, String>> one = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : items) {
				if (actionId.equalsIgnoreCase(row.get("GUID_TX")))
					one.add(row);
			}
			items = one;
		}
		if (items.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder("<PredictADryDataModel>");
		appendRows(sb, "ACTION_ITEM", items);
		Set<String> itemIds = new HashSet<String>();
		collectIds(items, itemIds);
		appendRows(sb, "ACTION_ITEM_STATUS", linkedRows("ACTION_ITEM_STATUS", itemIds));
		return sb.append("</PredictADryDataModel>").toString();
	}

	// ------------------------------------------------------------------ pricing HTML

	public static HTMLTableRow getPricingRow(String desc, String amount) {
		return pricingRow(desc, amount, false);
	}

	public static HTMLTableRow getPricingTotalRow(String desc, String amount) {
		return pricingRow(desc, amount, true);
	}

	private static HTMLTableRow pricingRow(String desc, String amount, boolean bold) {
		HTMLTableRow row = new HTMLTableRow();
		HTMLTableColumn col = new HTMLTableColumn();
		HTMLSpan span = new HTMLSpan();
		span.setInnerText(desc);
		if (bold)
			span.setFontWeight("bold");
		col.ChildNodes().add(span);
		row.ChildNodes().add(col);
		col = new HTMLTableColumn();
		col.setTextAlign("right");
		span = new HTMLSpan();
		span.setInnerText(amount);
		if (bold)
			span.setFontWeight("bold");
		col.ChildNodes().add(span);
		row.ChildNodes().add(col);
		return row;
	}

	private static String itemField(PricingSavedItems item, String field) {
		String f = toString(field).trim().toUpperCase(Locale.US);
		if (f.contains("DESC"))
			return toString(item.get_itemDesc());
		if (f.contains("QTY") || f.contains("QUANTITY"))
			return String.format(Locale.US, "%.2f", item.get_qtyValue());
		if (f.contains("RATE") || f.contains("PRICE"))
			return String.format(Locale.US, "%.2f", item.get_rateValue());
		if (f.contains("UNIT"))
			return toString(item.get_unitValue());
		if (f.contains("AMOUNT") || f.contains("TOTAL"))
			return String.format(Locale.US, "%.2f", item.get_qtyValue() * item.get_rateValue());
		if (f.contains("NOTE"))
			return toString(item.get_itemNote());
		if (f.contains("CAT"))
			return toString(item.get_catCd());
		if (f.contains("ITEM") || f.contains("CODE"))
			return toString(item.get_itemCd());
		return "";
	}

	private static String priceTable(List<PricingSavedItems> items, List<String> fields, List<String> headers,
			boolean withTotal) {
		StringBuilder sb = new StringBuilder("<table border='1' cellpadding='3' style='border-collapse:collapse'>");
		sb.append("<tr>");
		for (int i = 0; i < fields.size(); i++) {
			String caption = headers != null && i < headers.size() ? headers.get(i) : fields.get(i);
			sb.append("<th>").append(forXML(caption)).append("</th>");
		}
		sb.append("</tr>");
		float total = 0;
		for (PricingSavedItems item : items) {
			total += item.get_qtyValue() * item.get_rateValue();
			sb.append("<tr>");
			for (String f : fields)
				sb.append("<td>").append(forXML(itemField(item, f))).append("</td>");
			sb.append("</tr>");
		}
		if (withTotal) {
			sb.append("<tr><td colspan='").append(Math.max(1, fields.size() - 1)).append("'><b>Total</b></td><td align='right'><b>$")
					.append(String.format(Locale.US, "%.2f", total)).append("</b></td></tr>");
		}
		return sb.append("</table>").toString();
	}

	private static final List<String> DEFAULT_FIELDS = java.util.Arrays.asList("ITEM_DESC", "QTY_VALUE",
			"UNIT_VALUE", "RATE_VALUE", "AMOUNT");

	private static final List<String> DEFAULT_HEADERS = java.util.Arrays.asList("Description", "Qty", "Unit",
			"Rate", "Amount");

	/** The saved pricing items (GenericDAO.getPricingSavedItems(templateId, priTempSearch)) as HTML. */
	public static String getSavedPriceList(String templateId, boolean priTempSearch) {
		return priceTable(GenericDAO.getPricingSavedItems(templateId, priTempSearch), DEFAULT_FIELDS,
				DEFAULT_HEADERS, true);
	}

	/** As getSavedPriceList, with the columns (fields) and captions (headers) of the page. */
	public static String getSavedPriceList(String templateId, boolean priTempSearch, ArrayList<String> fields,
			ArrayList<String> headers, boolean withTotal) {
		return priceTable(GenericDAO.getPricingSavedItems(templateId, priTempSearch), fields, headers, withTotal);
	}

	public static String getSavedPriceList1(String templateId, boolean priTempSearch, boolean withTotal) {
		return priceTable(GenericDAO.getPricingSavedItems(templateId, priTempSearch), DEFAULT_FIELDS,
				DEFAULT_HEADERS, withTotal);
	}

	/**
	 * allItems false (a change order) lists only the items created or updated after the last
	 * stored copy of work authorization woId (GenericDAO.getMaxStoreCreationDate). Only the active
	 * items of the template are listed.
	 */
	public static String getFormmatedSavedPriceList1(String templateId, boolean priTempSearch, boolean allItems,
			String woId) {
		ArrayList<PricingSavedItems> items = GenericDAO.getPricingSavedItems(templateId, true);
		String since = allItems ? "" : GenericDAO.getMaxStoreCreationDate(woId);
		if (!isEmpty(since)) {
			ArrayList<PricingSavedItems> changed = new ArrayList<PricingSavedItems>();
			for (PricingSavedItems item : items) {
				if (toString(item.get_creationDt()).compareTo(since) > 0
						|| toString(item.get_updateDt()).compareTo(since) > 0)
					changed.add(item);
			}
			items = changed;
		}
		return priceTable(items, DEFAULT_FIELDS, DEFAULT_HEADERS, true);
	}

	// ------------------------------------------------------------------ table rows as XML

	private static Set<String> single(String id) {
		Set<String> ids = new HashSet<String>();
		if (!isEmpty(id))
			ids.add(id);
		return ids;
	}

	private static SQLiteDatabase db() {
		return DBInitializer.getDbHelper().getWritableDatabase();
	}

	private static List<Map<String, String>> rows(String sql, String... args) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor c = null;
		try {
			c = db().rawQuery(sql, args);
			while (c.moveToNext()) {
				Map<String, String> row = new java.util.LinkedHashMap<String, String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					String v;
					if (c.getType(i) == Cursor.FIELD_TYPE_NULL)
						v = null;
					else if (c.getType(i) == Cursor.FIELD_TYPE_BLOB)
						v = android.util.Base64.encodeToString(c.getBlob(i), android.util.Base64.NO_WRAP);
					else
						v = c.getString(i);
					row.put(c.getColumnName(i).toUpperCase(Locale.US), v);
				}
				list.add(row);
			}
		} catch (Throwable t) {
			// A table missing on this device contributes no rows.
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/** Rows of table whose loss or parent column holds one of ids. */
	private static List<Map<String, String>> linkedRows(String table, Set<String> ids) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		if (ids.isEmpty())
			return out;
		for (Map<String, String> row : rows("SELECT * FROM " + table)) {
			for (String col : LINK_COLUMNS) {
				String v = row.get(col);
				if (v != null && ids.contains(v)) {
					out.add(row);
					break;
				}
			}
		}
		return out;
	}

	/** Adds each row's GUID-like id (GUID_TX, UNIQUEID, ID) to ids. */
	private static void collectIds(List<Map<String, String>> rows, Set<String> ids) {
		for (Map<String, String> row : rows) {
			for (String col : new String[] { "GUID_TX", "UNIQUEID", "ID" }) {
				String v = row.get(col);
				// Short values are counters, not GUIDs, and would match unrelated rows.
				if (v != null && v.length() > 8)
					ids.add(v);
			}
		}
	}

	/**
	 * Personal fields go out plain (decoded where the row is stored encoded, ISENCRYPTED "1") and
	 * ISENCRYPTED is left out: the download encodes what the service sends and sets it itself.
	 */
	private static void appendRows(StringBuilder sb, String table, List<Map<String, String>> rows) {
		for (Map<String, String> row : rows) {
			sb.append('<').append(table);
			boolean encoded = "1".equals(row.get("ISENCRYPTED"));
			for (Map.Entry<String, String> e : row.entrySet()) {
				String v = encoded && PERSONAL_COLUMNS.contains(e.getKey()) ? getDecodedData1(e.getValue()) : e.getValue();
				if (v != null && !"ISENCRYPTED".equals(e.getKey()))
					sb.append(' ').append(e.getKey()).append("=\"").append(forXML(v)).append('"');
			}
			sb.append("/>");
		}
	}

	private static List<Map<String, String>> lossRow(String lossGuid) {
		return rows("SELECT * FROM LOSS WHERE GUID_TX=?", toString(lossGuid));
	}

	/** The loss row, then each table of tables linked to it or to rows already taken. */
	private static StringBuilder lossModel(String lossGuid, String[] tables) {
		StringBuilder sb = new StringBuilder("<PredictADryDataModel>");
		appendRows(sb, "LOSS", lossRow(lossGuid));
		Set<String> ids = single(lossGuid);
		for (String t : tables) {
			List<Map<String, String>> r = linkedRows(t, ids);
			appendRows(sb, t, r);
			collectIds(r, ids);
		}
		return sb;
	}

	/** Pictures of the loss; only those in picIds when given. */
	private static List<Map<String, String>> lossPics(String lossGuid, java.util.Collection<String> picIds) {
		List<Map<String, String>> all = rows("SELECT * FROM LOSSPIC WHERE LOSS_GUID=?", toString(lossGuid));
		if (picIds == null)
			return all;
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : all) {
			if (picIds.contains(row.get("GUID_TX")) || picIds.contains(row.get("PARENT_ID_TX")))
				out.add(row);
		}
		return out;
	}

	// ------------------------------------------------------------------ instance: upload records

	/** The whole loss; withoutPictures leaves the LOSSPIC rows out. */
	public String createLossExportRecord(String lossGuid, boolean withoutPictures) {
		StringBuilder sb = lossModel(lossGuid, LOSS_TABLES);
		if (!withoutPictures)
			appendRows(sb, "LOSSPIC", lossPics(lossGuid, null));
		return sb.append("</PredictADryDataModel>").toString();
	}

	/** The loss row and the one picture picGuid. */
	public String createLossExportRecord(String picGuid, String lossGuid) {
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(picGuid);
		return createLossExportRecord(ids, lossGuid);
	}

	/** The loss row and the pictures picGuids. */
	public String createLossExportRecord(ArrayList<String> picGuids, String lossGuid) {
		StringBuilder sb = new StringBuilder("<PredictADryDataModel>");
		appendRows(sb, "LOSS", lossRow(lossGuid));
		appendRows(sb, "LOSSPIC", lossPics(lossGuid, picGuids));
		return sb.append("</PredictADryDataModel>").toString();
	}

	/** The loss row and the pictures whose id or parent id is in ids. */
	public String createLossExportRecordForBgUpload(ArrayList<String> ids, String lossGuid) {
		return createLossExportRecord(ids, lossGuid);
	}

	public String createLossExportRecordForEmail(String lossGuid, boolean withoutPictures) {
		return createLossExportRecord(lossGuid, withoutPictures);
	}

	/** The loss row and its notes (PAD_INFORMATION). */
	public String creteLossExportRecordForNotes(String lossGuid) {
		return lossModel(lossGuid, new String[] { "PAD_INFORMATION" }).append("</PredictADryDataModel>").toString();
	}

	/** The loss row and the assets checked into it. */
	public String createLossExportRecordForAsset(String lossGuid) {
		return lossModel(lossGuid, new String[] { "AT_CONTENT_HOLDER_DETAILS" }).append("</PredictADryDataModel>")
				.toString();
	}

	/** The LOSS rows named lossName (the timecard's default loss for a job). */
	public String createLossExportRecordForDefaultWo(String lossName) {
		StringBuilder sb = new StringBuilder("<PredictADryDataModel>");
		appendRows(sb, "LOSS", rows("SELECT * FROM LOSS WHERE LOSS_NM=?", toString(lossName)));
		return sb.append("</PredictADryDataModel>").toString();
	}

	/** The loss row and its stored work authorizations, signatures and priced items. */
	public String getBodyForWoEmail(String lossGuid) {
		return lossModel(lossGuid, WO_EMAIL_TABLES).append("</PredictADryDataModel>").toString();
	}

	/** LOSS rows (GUID_TX, VERSION_ID_NB) of GenericDAO.getLossForSync. */
	public String getLossSyncXml() {
		StringBuilder sb = new StringBuilder("<PredictADryDataModel>");
		for (Loss l : GenericDAO.getLossForSync()) {
			sb.append("<LOSS GUID_TX=\"").append(forXML(l.get_guid_tx())).append("\" VERSION_ID_NB=\"")
					.append(l.get_versionNum()).append("\"/>");
		}
		return sb.append("</PredictADryDataModel>").toString();
	}

	public void addLossInfo(StringBuilder sb, Loss loss) {
		if (loss != null)
			appendRows(sb, "LOSS", lossRow(loss.get_guid_tx()));
	}

	/** Active pictures of the loss not yet uploaded; returns how many were added. */
	public int addNotUploadedLossPics(StringBuilder sb, String lossGuid) {
		List<Map<String, String>> pics = rows("SELECT * FROM LOSSPIC WHERE LOSS_GUID=? AND IFNULL(ISUPLOADED,'0')<>'1'"
				+ " AND (ACTIVE='1' OR ACTIVE IS NULL)", toString(lossGuid));
		appendRows(sb, "LOSSPIC", pics);
		return pics.size();
	}

	public void addLossPics(StringBuilder sb, String picGuid, String parentId) {
		appendRows(sb, "LOSSPIC", rows("SELECT * FROM LOSSPIC WHERE GUID_TX=?", toString(picGuid)));
	}

	/** The picture's row alone, posted before its image. */
	public String buildCameraImageTag(String picGuid, String parentId) {
		StringBuilder sb = new StringBuilder("<PredictADryDataModel>");
		addLossPics(sb, picGuid, parentId);
		return sb.append("</PredictADryDataModel>").toString();
	}

	// ------------------------------------------------------------------ instance: export status

	private static DBHelper helper(DBHelper dh) {
		return dh != null ? dh : DBInitializer.getDbHelper();
	}

	public void deletePreviousStatusRecord(DBHelper dh, String lossGuid) {
		try {
			helper(dh).executeWithArgs("DELETE FROM LOSS_EXP_STAT WHERE LOSS_GUID_TX=?", toString(lossGuid));
		} catch (Throwable t) {
		}
	}

	/** Clears only the "O" (some pictures failed) record, once every picture is up. */
	public void deletePreviousStatusRecord1(DBHelper dh, String lossGuid) {
		try {
			helper(dh).executeWithArgs("DELETE FROM LOSS_EXP_STAT WHERE LOSS_GUID_TX=? AND STATUS='O'", toString(lossGuid));
		} catch (Throwable t) {
		}
	}

	/** Replaces the loss's export status: "F" failed, "O" some pictures failed. */
	public void populateLossStatusTable(String status, String message, String lossGuid) {
		deletePreviousStatusRecord(null, lossGuid);
		try {
			DBInitializer.getDbHelper().executeWithArgs(QueryBuilder._lossExpStatusInsertQuery, toString(lossGuid),
					toString(status), toString(message));
		} catch (Throwable t) {
		}
	}

	// ------------------------------------------------------------------ instance: picture info

	/** What is written into a picture's EXIF description. */
	public HashMap<String, String> getFormmatedPicInfo(String parentId, String picGuid, String lossGuid) {
		HashMap<String, String> info = new java.util.LinkedHashMap<String, String>();
		Loss loss = null;
		try {
			loss = GenericDAO.getLoss(lossGuid, "1");
		} catch (Throwable t) {
		}
		info.put("LossId", toString(lossGuid));
		info.put("LossName", loss == null ? "" : toString(loss.get_loss_nm()));
		info.put("FranId", loss == null ? "" : toString(loss.get_franid()));
		info.put("ParentId", toString(parentId));
		info.put("PictureId", toString(picGuid));
		info.put("TakenBy", toString(SupervisorInfo.supervisor_name));
		info.put("TakenOn", getUTCTime2());
		return info;
	}

	/** getFormmatedPicInfo with the parent type, as "Key: value" lines. */
	public String getFormmatedPicInfo1(String parentType, String picGuid, String lossGuid, String parentId) {
		StringBuilder sb = new StringBuilder();
		HashMap<String, String> info = getFormmatedPicInfo(parentId, picGuid, lossGuid);
		info.put("ParentType", toString(parentType));
		for (Map.Entry<String, String> e : info.entrySet()) {
			sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
		}
		return sb.toString().trim();
	}
}
