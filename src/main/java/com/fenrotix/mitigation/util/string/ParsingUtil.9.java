package com.fenrotix.mitigation.util.string;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.ExifInterface;

import com.fenrotix.mitigation.beans.AppConfig;
import com.fenrotix.mitigation.beans.DocumentListInfo;
import com.fenrotix.mitigation.beans.S3DownloadInfo;
import com.fenrotix.mitigation.beans.S3UploadInfo;
import com.fenrotix.mitigation.beans.SearchEquipInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParsingUtil extends DefaultHandler {

	/**
	 * Marks the image by writing "1" into the EXIF user comment; video files are left untouched.
	 * Failures are printed, not rethrown.
	 */
	private static void setTimeStampImposedExifHeader(String path) {
		try {
			if (!Utils.isVideoFile(path)) {
				ExifInterface exif = new ExifInterface(path);
				exif.setAttribute(ExifInterface.TAG_USER_COMMENT, "1");
				exif.saveAttributes();
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Copy errors are swallowed, so callers cannot tell whether the copy happened.
	 */
	private static void copyFile(String source, String destination) {
		try {
			Utils.copyFile(source, destination);
		} catch (Throwable t) {

		}
	}

	private boolean doesRecordExists(String tablename, String identifier, String whereClause, String criteria) {
		return doesRecordExists(tablename, identifier, whereClause, new String[]{criteria});
	}

	/**
	 * Returns false without querying when every criterion is empty; one non-empty criterion is
	 * enough to run the query. A failed query also yields false.
	 */
	private boolean doesRecordExists(String tablename, String identifier, String whereClause, String criteria[]) {
		boolean isExists = false;
		boolean isAllarg = true;

		for (int i = 0; i < criteria.length; i++) {
			isAllarg = (isAllarg && StringUtil.isEmpty(criteria[i]));

			if (!isAllarg) {
				break;
			}
		}

		if (isAllarg) {
			return isExists;
		}

		Cursor c = null;
		try {
			StringBuilder query = new StringBuilder();

			DBHelper dbHelper = DBInitializer.getDbHelper();

			query.append("SELECT ").append(identifier).append(" FROM ").append(tablename);
			query.append(" WHERE ").append(whereClause);

			c = dbHelper.getWritableDatabase().rawQuery(query.toString(), criteria);

			if (c.moveToNext()) {
				isExists = true;
			}
		} catch (Throwable e) {

		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return isExists;
	}

	public ArrayList<SearchEquipInfo> parseSearchEquipInfo(String category) {
		return processSearchequipInfo(category, "AT_SEARCHEQUIP");
	}

	private ArrayList<SearchEquipInfo> processSearchequipInfo(String category, String searchequip) {
		ArrayList<SearchEquipInfo> allEquipments = null;

		// Any failure, including unparsable XML, returns null rather than an empty list.
		try {
			allEquipments = new ArrayList<SearchEquipInfo>();
			Document doc = getXmlDocument(category);
			NodeList listfna = doc.getElementsByTagName(searchequip);
			int count = 0;

			if (listfna != null) {
				count = listfna.getLength();
			}

			SearchEquipInfo equipInfo;
			for (int j = 0; j < count; j++) {
				Node child = listfna.item(j);
				equipInfo = new SearchEquipInfo();

				NodeList childNodes = child.getChildNodes();
				int cntChilds = childNodes.getLength();
				Node temp;
				String tagName, val;

				for (int k = 0; k < cntChilds; k++) {
					temp = childNodes.item(k);
					tagName = StringUtil.toString(temp.getNodeName());

					// Skip whitespace text between elements so only child elements are matched.
					if ("#text".equalsIgnoreCase(tagName)) {
						continue;
					}

					val = "";

					// An element with no content gives an empty string.
					if (temp.getFirstChild() != null) {
						val = StringUtil.toString(temp.getFirstChild().getNodeValue());
					}

					if ("LOCATION".equalsIgnoreCase(tagName)) {

					} else if ("CHK".equalsIgnoreCase(tagName)) {

					} else if ("SERIAL".equalsIgnoreCase(tagName)) {
						equipInfo.set_barCode(val);
					}


					if ("NAME".equalsIgnoreCase(tagName)) {
						equipInfo.set_eqpNm(val);
					}
				}
				allEquipments.add(equipInfo);
			}
		} catch (Throwable t) {
			return null;
		}
		return allEquipments;
	}

	public void processAssetsMaster(String category) {
		processData(category, "AT_CATEGORIES", "AT_CATEGORIES");
	}

	public static ArrayList<String> getTextAreaKeys(String category) {
		ArrayList<String> keysList = new ArrayList<String>();
		try {
			final String textfieldID = "<textarea id=\"";
			int idx = 0;
			String key;

			// A null input ends in the outer catch and returns an empty list.
			while (idx < category.length()) {
				idx = category.indexOf(textfieldID, idx);

				if (idx == -1) {
					return keysList;
				}

				// 14 is the length of the textarea id prefix
				int idx2 = idx + 14;

				if (idx == -1) {
					return keysList;
				}

				try {
					StringBuilder builder = new StringBuilder();

					while (category.charAt(idx2) != '"') {
						builder.append(category.charAt(idx2));
						++idx2;
					}

					key = builder.toString();

					// Resume the search at the closing quote, so "<textarea id="a"><textarea
					// id="b">" yields "a" then "b".
					idx = idx2;

					keysList.add(key);
				} catch (Throwable t) {
					// no closing quote is left in the text
					return keysList;
				}
			}
		} catch (Throwable t) {
		}
		return keysList;
	}

	public void parseEquipmentRuleParameters(String category) {
		processData(category, "EQUIPMENT_RULE_PARAMETERS", "EQUIPMENT_RULE_PARAMETERS");
	}

	public static void createDocumentListInfo(String s) {
		try {
			NodeList listfna;
			ContentValues info = new ContentValues();
			Document doc = getXmlDocument(s);
			Node child;
			listfna = doc.getElementsByTagName("DOCUMENTLIST");
			child = null;
			Node temp;
			String tagName, val;
			NodeList childNodes;
			int count = listfna.getLength(), cntChilds;
			int j;
			// The shared list is replaced only after parsing succeeded far enough to find
			// DOCUMENTLIST elements; unparsable input leaves the previous list in place, while a
			// failure midway leaves a partly filled list.
			CachedInfo._alDocLists = new ArrayList<DocumentListInfo>();
			ArrayList<String> alActiveDocs = new ArrayList<String>();

			for (j = 0; j < count; j++) {
				child = listfna.item(j);
				String active = "";
				info = new ContentValues();
				childNodes = child.getChildNodes();
				cntChilds = childNodes.getLength();

				for (int k = 0; k < cntChilds; k++) {
					temp = childNodes.item(k);
					tagName = StringUtil.toString(temp.getNodeName());
					val = "";

					if (temp.getFirstChild() != null) {
						val = StringUtil.toString(temp.getFirstChild().getNodeValue());
					}

					if ("FRANID".equalsIgnoreCase(tagName)) {
						info.put("FRANID", val);
					} else if ("CATEGORY".equalsIgnoreCase(tagName)) {
						info.put("CATEGORY", val);
					} else if ("FILE_NM".equalsIgnoreCase(tagName)) {
						info.put("FILE_NM", val);
					} else if ("FILE_ID".equalsIgnoreCase(tagName)) {
						info.put("FILE_ID", val);
					} else if ("PARENTTYPE".equalsIgnoreCase(tagName)) {
						info.put("PARENTTYPE", val);
					} else if ("ACTIVE".equalsIgnoreCase(tagName)) {
						active = StringUtil.toString(val);
					}
				}
				DocumentListInfo documentListInfo = new DocumentListInfo();
				documentListInfo.set_franId(info.getAsString("FRANID"));
				documentListInfo.set_fileId(info.getAsString("FILE_ID"));
				documentListInfo.set_fileName(info.getAsString("FILE_NM"));
				documentListInfo.set_category(info.getAsString("CATEGORY"));
				documentListInfo.set_parentType(info.getAsString("PARENTTYPE"));

				// A missing or empty ACTIVE counts as active; only "1" or "TRUE", in any case, are
				// kept besides that.
				if (StringUtil.isEmpty(active) || "1".equalsIgnoreCase(active) || "TRUE".equalsIgnoreCase(active)) {
					CachedInfo._alDocLists.add(documentListInfo);
				}
			}

		} catch (Throwable t) {
		}
	}

	public static double[] getLatLon(String data) {
		// Stays {0, 0} when the input has no usable location, so a failed parse cannot be told
		// apart from a real 0,0 coordinate. A later location element overwrites an earlier one.
		double res[] = {(double) 0, (double) 0};
		try {
			NodeList listfna;
			Document doc = getXmlDocument(data);
			Node child;
			listfna = doc.getElementsByTagName("location");
			child = null;
			Node temp;
			String tagName, val;
			NodeList childNodes;
			int count = listfna.getLength(), cntChilds;

			for (int j = 0; j < count; j++) {
				child = listfna.item(j);
				childNodes = child.getChildNodes();
				cntChilds = childNodes.getLength();
				for (int k = 0; k < cntChilds; k++) {
					temp = childNodes.item(k);
					tagName = StringUtil.toString(temp.getNodeName());
					if (("lat".equalsIgnoreCase(tagName)) || ("lng".equalsIgnoreCase(tagName))) {
						// An empty lat or lng element throws here, keeping whatever was read
						// before it.
						val = StringUtil.toString(temp.getFirstChild().getNodeValue());
						if ("lat".equalsIgnoreCase(tagName)) {
							res[0] = Double.parseDouble(val);
						} else if ("lng".equalsIgnoreCase(tagName)) {
							res[1] = Double.parseDouble(val);
						}
					}
				}
			}
		} catch (Throwable t) {

		}
		return res;
	}

	public void parsePickListItems(String xmlData) {
		// Rows come from Table1 elements and go into the PICKLISTITEMS table.
		processData(xmlData, "Table1", "PICKLISTITEMS");
	}

	public void processActionItem(String xmlData) {
		// Errors from processing are swallowed so a bad payload does not stop the caller.
		try {
			processData(xmlData, "ACTION_ITEM", "ACTION_ITEM");
		} catch (Throwable t) {
		}
	}

	public void processActionItemStatus(String xmlData) {

		try {
			processData(xmlData, "ACTION_ITEM_STATUS", "ACTION_ITEM_STATUS");
		} catch (Throwable t) {
		}
	}

	public static Document getXmlDocument(String data) {
		Document d = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			// If the parser rejects one feature, the ones after it are not set, but parsing still
			// goes ahead.
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			DocumentBuilder db = dbf.newDocumentBuilder();

			try {
				// Uses the platform default charset. Any parse error leaves the result null, so
				// callers get null rather than an exception.
				d = db.parse(new ByteArrayInputStream(data.getBytes()));
			} catch (Exception e) {
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return d;
	}

	public static ArrayList<S3UploadInfo> getS3ServerInfo(String data) {
		ArrayList<S3UploadInfo> list = new ArrayList<S3UploadInfo>();
		try {
			Document doc = getXmlDocument(data);
			NodeList listfna = doc.getElementsByTagName("PreSignedUrl");
			int count = listfna.getLength(), cntChilds;
			Node child;
			NodeList childNodes;
			// Each PreSignedUrl element adds one entry, even if none of its children are
			// recognized.
			for (int j = 0; j < count; j++) {
				child = listfna.item(j);
				childNodes = child.getChildNodes();
				cntChilds = childNodes.getLength();
				S3UploadInfo info = new S3UploadInfo();
				for (int k = 0; k < cntChilds; k++) {
					Node temp = childNodes.item(k);
					System.out.println(temp.getNodeName());
					if ("ID".equalsIgnoreCase(temp.getNodeName())) {
						// An empty ID or URL element throws here and ends the whole parse,
						// returning only the entries already added.
						info.setId(temp.getFirstChild().getNodeValue());
					} else if ("SignedURL".equalsIgnoreCase(temp.getNodeName())) {
						info.setPreSignedUrl(temp.getFirstChild().getNodeValue());
					} else if ("ThumbnailSignedURL".equalsIgnoreCase(temp.getNodeName())) {
						info.setThumnailUrl(temp.getFirstChild().getNodeValue());
					} else if ("ThumbnailMaxHeightPixels".equalsIgnoreCase(temp.getNodeName())) {
						// An empty element or a non-numeric value falls back to 85 pixels high;
						// width falls back to 120 below.
						try {
							info.setMaxThumNailHeight(Integer.parseInt(temp.getFirstChild().getNodeValue()));
						} catch (Throwable t) {
							info.setMaxThumNailHeight(85);
						}
					} else if ("ThumbnailMaxWidthPixels".equalsIgnoreCase(temp.getNodeName())) {
						try {
							info.setMaxThummnailWidth(Integer.parseInt(temp.getFirstChild().getNodeValue()));
						} catch (Throwable t) {
							info.setMaxThummnailWidth(120);
						}
					}
				}
				list.add(info);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return list;
	}

	public static ArrayList<S3DownloadInfo> getS3DownloadInfo(String data) {
		ArrayList<S3DownloadInfo> list = new ArrayList<S3DownloadInfo>();
		try {
			Document doc = getXmlDocument(data);
			NodeList listfna = doc.getElementsByTagName("Table1");
			int count = listfna.getLength(), cntChilds;
			Node child;
			NodeList childNodes;
			for (int j = 0; j < count; j++) {
				child = listfna.item(j);
				childNodes = child.getChildNodes();
				cntChilds = childNodes.getLength();
				S3DownloadInfo info = new S3DownloadInfo();
				for (int k = 0; k < cntChilds; k++) {
					Node temp = childNodes.item(k);
					System.out.println(temp.getNodeName());
					if ("ID".equalsIgnoreCase(temp.getNodeName())) {
						info.setId(temp.getFirstChild().getNodeValue());
					} else if ("URL".equalsIgnoreCase(temp.getNodeName())) {
						info.setDownloadUrl(temp.getFirstChild().getNodeValue());
					} else if ("MEDIATYPE".equalsIgnoreCase(temp.getNodeName())) {
						// A missing or non-numeric media type leaves the info's default value.
						try {
							info.setMediaType(Integer.parseInt(temp.getFirstChild().getNodeValue()));
						} catch (Throwable t) {
						}
					}
				}
				list.add(info);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return list;
	}

	/**
	 * Every key is deleted for all users before any insert, so a key repeated in the input keeps
	 * all its new rows, and a key sent with an empty value loses its old rows and gets no new one.
	 */
	public static void parseAndPersistAppConfig(Document document, String userId) {
		ArrayList<AppConfig> appConfigList = new ArrayList<AppConfig>();
		NodeList nodeList = document.getElementsByTagName("AppConfig");
		int nodeCount = nodeList.getLength();

		for (int i = 0; i < nodeCount; i++) {
			AppConfig config = new AppConfig();
			Element element = (Element) nodeList.item(i);
			NodeList elements = element.getElementsByTagName("KEY");

			// A field is used only when exactly one such element exists under this AppConfig;
			// otherwise it stays unset.
			if (elements.getLength() == 1) {
				config.setKey(elements.item(0).getTextContent());
			}

			elements = element.getElementsByTagName("VALUE");

			if (elements.getLength() == 1) {
				config.setValue(elements.item(0).getTextContent());
			}

			elements = element.getElementsByTagName("LEVEL");

			if (elements.getLength() == 1) {
				config.setLevel(elements.item(0).getTextContent());
			}

			appConfigList.add(config);
		}

		if (!appConfigList.isEmpty()) {

			Iterator<AppConfig> iterator = appConfigList.iterator();
			while (iterator.hasNext()) {
				String[] args = {iterator.next().getKey()};
				try {
					String sql = "DELETE FROM USERCONFIGURATIONS WHERE TYPE=?";
					DBInitializer.getDbHelper().performFun1(sql, args);
				} catch (Throwable t) {

				}
			}

			for (AppConfig config : appConfigList) {

				// Entries without both key and value are not inserted, though their key was
				// already deleted above.
				if (StringUtil.isEmpty(config.getKey()) || StringUtil.isEmpty(config.getValue())) {
					continue;
				}

				ContentValues conValues = new ContentValues();
				String username = "";

				// Level "0" rows are stored under the shared "MICA" user id; any other level goes
				// to the given user.
				if ("0".equalsIgnoreCase(config.getLevel())) {
					username = "MICA";
					conValues.put("USER_ID", username);
				} else {
					username = userId;
					conValues.put("USER_ID", username);
				}

				conValues.put("TYPE", config.getKey());
				conValues.put("CONFIG_VALUE", config.getValue());

				try {
					CustomSQLHelper.insertRowToUserConfig(username, config.getKey(), config.getValue());
				} catch (Throwable t) {

				}
			}
		}
	}

	/**
	 * Attribute local names are used as column names unchanged. Rows are matched on Guid_Tx; when
	 * it is missing or empty the existence check returns false and a new row is inserted.
	 */
	private void processExternalNote(Attributes attributes) {
		int len = attributes.getLength();
		ContentValues values = new ContentValues();
		String value;
		String columnName;

		for (int i = 0; i < len; i++) {
			value = StringUtil.toString(attributes.getValue(i));
			columnName = attributes.getLocalName(i);

			if ("DateEntered".equalsIgnoreCase(columnName)) {
				value = convertToDate(value);
			}
			values.put(columnName, value);
		}

		value = values.getAsString("Guid_Tx");

		if (doesRecordExists("ExternalNote", "GUID_TX", "GUID_TX = ?", value)) {
			DBInitializer.getDbHelper().updateRow2("ExternalNote", values, "GUID_TX = ?", value);
		} else {
			insertRow("ExternalNote", values);
		}
	}

	private void processEventFlowNote(Attributes attributes) {
		int len = attributes.getLength();
		ContentValues values = new ContentValues();
		String value;
		String columnName;
		String columnName1;

		for (int i = 0; i < len; i++) {
			value = StringUtil.toString(attributes.getValue(i));
			columnName = attributes.getLocalName(i);

			columnName1 = columnName.toLowerCase();

			// Matching is done on the lower-cased name, but the column keeps the attribute's own
			// spelling.
			switch (columnName1) {
				case "appointmenttimestamputc":
				case "dateinitiatedutc":
				case "assigntimestamputc":
				case "creationdateutc":
					value = convertToDate(value);
					break;
			}
			values.put(columnName, value);
		}

		value = values.getAsString("Guid_Tx");

		if (doesRecordExists("ProAssistEventFlowState", "GUID_TX", "GUID_TX = ?", value)) {
			DBInitializer.getDbHelper().updateRow2("ProAssistEventFlowState", values, "GUID_TX = ?", value);
		} else {
			insertRow("ProAssistEventFlowState", values);
		}
	}

	private void processNoteCategory(Attributes attributes) {
		int len = attributes.getLength();
		ContentValues values = new ContentValues();
		String value;
		String columnName;

		for (int i = 0; i < len; i++) {
			value = StringUtil.toString(attributes.getValue(i));
			columnName = attributes.getLocalName(i);
			values.put(columnName, value);
		}

		// Note categories are matched on CategoryCode instead of a GUID.
		value = values.getAsString("CategoryCode");

		if (doesRecordExists("NoteCategory", "CategoryCode", "CategoryCode = ?", value)) {
			DBInitializer.getDbHelper().updateRow2("NoteCategory", values, "CategoryCode = ?", value);
		} else {
			insertRow("NoteCategory", values);
		}
	}

	public void processAtContentDetails(String xmlString, String contentTitle) {
	}

	private void processContentDetail(String node, String xquery, String xmlString) {

	}

	private void parseModuleSubscriptionDetails(Attributes attributes) {

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	public void endElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	}

}
