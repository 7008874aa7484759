/*
 * Turns XML replies from the server into local database rows and shared static state, using a DOM
 * parser for small or list-shaped replies and the kXML pull parser for streams of repeated
 * records. The pull-parser methods share one loop shape: an outer loop starts a fresh bean, an
 * inner loop copies the text that follows each field element into it, and a type-16 event carrying
 * the record's name stores the bean and restarts the outer loop, until a type-8 event returns.
 * Supervisor details, the GPS policy and cached work order names live in static fields of other
 * classes, so values set by parseSupervisorData feed the crew and queue records built later.
 * Messages for the server are built as header/body/footer query strings, inserted into
 * OUTGOINGQUEUE and handed to OutgoingQueueProcessor at once.
 */
package com.fenrotix.mica.timecard.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.fenrotix.mica.timecard.beans.CrewInfo;
import com.fenrotix.mica.timecard.beans.DispatchInfo;
import com.fenrotix.mica.timecard.beans.GpsPolicy;
import com.fenrotix.mica.timecard.beans.JobInfo;
import com.fenrotix.mica.timecard.beans.LossInfo;
import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.beans.TaskInfo;
import com.fenrotix.mica.timecard.beans.WorkOrderCrew;
import com.fenrotix.mica.timecard.beans.WorkOrderInfo;
import com.fenrotix.mica.timecard.beans.WorkOrderMaster;
import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Every method is static and works only on the XML string and arguments passed in, so callers
 * never create an instance.
 */
@SuppressWarnings("deprecation")
public class ParsingUtil extends DefaultHandler {

	/**
	 * Parses the whole reply with DOM and copies five text values into SupervisorInfo's static
	 * fields. A parse error propagates to the caller, but each field lookup has its own try, so a
	 * missing or empty element skips only that field and leaves its earlier value in place.
	 */
	public static void parseSupervisorData(Activity act, String xmlData,
			String uname, String password) throws Exception {

		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(new ByteArrayInputStream(xmlData.getBytes()));

		try {
			// item(0) takes the first element with that tag anywhere in the document; when there
			// is none, or the element has no child, the chain throws and the catch below absorbs
			// it.
			SupervisorInfo.supervisor_pri_acct_cd = doc
					.getElementsByTagName("pac").item(0).getFirstChild()
					.getNodeValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			SupervisorInfo.supervisor_id = doc.getElementsByTagName("id")
					.item(0).getFirstChild().getNodeValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			SupervisorInfo.supervisor_fran = doc.getElementsByTagName("fcd")
					.item(0).getFirstChild().getNodeValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			SupervisorInfo.supervisor_fname = doc.getElementsByTagName("fn")
					.item(0).getFirstChild().getNodeValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			SupervisorInfo.supervisor_lname = doc.getElementsByTagName("ln")
					.item(0).getFirstChild().getNodeValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Streams woinfo records and stores each work order that is not yet known locally; woIds, when
	 * given, is an extra skip list checked before the database. Any exception, including one from
	 * the DAO, ends the parse, and records stored before it stay stored.
	 */
	public static void processWoMasterData(Activity act, String xmlData,
			ArrayList<String> woIds) {
		ByteArrayInputStream bin = null;
		try {
			bin = new ByteArrayInputStream(xmlData.getBytes());
			XmlParser parser = new XmlParser(new InputStreamReader(bin));
			ParseEvent pevt = null;
			WorkOrderMaster woMaster = null;
			while (true) {
				// A fresh bean per record keeps values from one woinfo out of the next; a field
				// absent from a record keeps the bean's default.
				woMaster = new WorkOrderMaster();
				while (true) {
					pevt = parser.read();
					// An event of type 8 is the only normal way out of both loops; otherwise they
					// run until an exception.
					if (pevt.getType() == 8) {
						return;
					}
					// The record is stored when this event arrives, so every field element of a
					// record has to come before it in the stream.
					if (pevt.getType() == 16
							&& pevt.getName().equalsIgnoreCase("woinfo")) {

						// With no list, only the database decides whether the record is new; in
						// both branches the name goes into CachedInfo.woNames only for work orders
						// written here.
						if (woIds == null) {
							if (!GenericDAO.isWorkorderExists(woMaster.woId)) {
								CachedInfo.woNames.add(woMaster.woName);
								GenericDAO.createWoMasterData(act,
										woMaster.lossName, woMaster.jobName,
										woMaster.woId, "N", woMaster.ownerName,
										woMaster.address, woMaster.city,
										woMaster.phoneNum, woMaster.woName,
										woMaster.tradeCatName,
										woMaster.woNotes, woMaster.drivingNotes,
										woMaster.lbrAmt, woMaster.mtlAmt, "",
										"", woMaster.state);
							}
						} else {
							// With a list, an id in woIds is skipped without touching the
							// database, and an id not in it still needs the database check to
							// pass.
							if (!woIds.contains(woMaster.woId)) {
								if (!GenericDAO
										.isWorkorderExists(woMaster.woId)) {
									GenericDAO
											.createWoMasterData(act,
													woMaster.lossName,
													woMaster.jobName,
													woMaster.woId,
													"N",
													woMaster.ownerName,
													woMaster.address,
													woMaster.city,
													woMaster.phoneNum,
													woMaster.woName,
													woMaster.tradeCatName,
													woMaster.woNotes,
													woMaster.drivingNotes,
													woMaster.lbrAmt,
													woMaster.mtlAmt, "", "", woMaster.state);
									CachedInfo.woNames.add(woMaster.woName);
								}

							}
						}

						// Leaving the inner loop sends control to the outer loop, which starts a
						// new bean for the next record.
						break;
					}
					// For a type-64 event the next event read is taken as the element's text; the
					// continue then skips that text event so it is never tested as a tag.
					if (pevt.getType() == 64) {
						if ("lnm".equalsIgnoreCase(pevt.getName())) {
							woMaster.lossName = StringUtil.toString(parser
									.read().getText());
							continue;
						}
						if ("jnm".equalsIgnoreCase(pevt.getName())) {
							woMaster.jobName = StringUtil.toString(parser
									.read().getText());
							continue;
						}

						if ("wid".equalsIgnoreCase(pevt.getName())) {
							woMaster.woId = StringUtil.toString(parser.read()
									.getText());
							continue;
						}

						// The status text is read only to consume it; every stored work order gets
						// the literal N, which is also what createWoMasterData receives.
						if ("wsts".equalsIgnoreCase(pevt.getName())) {
							parser.read();
							woMaster.woStatus = "N";
							continue;
						}

						if ("cnm".equalsIgnoreCase(pevt.getName())) {
							woMaster.ownerName = StringUtil.toString(parser
									.read().getText());
							continue;
						}

						// A value that StringUtil.isEmpty reports as empty is stored as N/A, and
						// the same rule applies to city and state below.
						if ("addr".equalsIgnoreCase(pevt.getName())) {
							String addr = StringUtil.toString(parser.read()
									.getText());
							if (!StringUtil.isEmpty(addr)) {
								woMaster.address = addr;
							} else {
								woMaster.address = "N/A";
							}

							continue;
						}
						if ("city".equalsIgnoreCase(pevt.getName())) {
							String city = StringUtil.toString(parser.read()
									.getText());
							if (!StringUtil.isEmpty(city)) {
								woMaster.city = city;
							} else {
								woMaster.city = "N/A";
							}
							continue;
						}
						if ("state".equalsIgnoreCase(pevt.getName())) {
							String state = StringUtil.toString(parser.read()
									.getText());
							if (!StringUtil.isEmpty(state)) {
								woMaster.state = state;
							} else {
								woMaster.state = "N/A";
							}
							continue;
						}
						// Only the literal text null, in any letter case, becomes N/A; an empty
						// phone number is kept as read.
						if ("pn".equalsIgnoreCase(pevt.getName())) {
							woMaster.phoneNum = StringUtil.toString(parser
									.read().getText());
							if (woMaster.phoneNum.equalsIgnoreCase("null")) {
								woMaster.phoneNum = "N/A";
							}

							continue;
						}
						if ("wnm".equalsIgnoreCase(pevt.getName())) {
							woMaster.woName = StringUtil.toString(parser.read()
									.getText());
							continue;
						}
						// An empty trade category leaves the bean's default in place instead of
						// overwriting it.
						if ("tcnm".equalsIgnoreCase(pevt.getName())) {
							String tcat = StringUtil.toString(parser.read()
									.getText());
							if (!StringUtil.isEmpty(tcat)) {
								woMaster.tradeCatName = tcat;
							}
							continue;
						}
						if ("wnts".equalsIgnoreCase(pevt.getName())) {
							woMaster.woNotes = StringUtil.toString(parser
									.read().getText());
							continue;
						}
						if ("drvnts".equalsIgnoreCase(pevt.getName())) {
							woMaster.drivingNotes = StringUtil.toString(parser
									.read().getText());
							continue;
						}
						if ("wolam".equalsIgnoreCase(pevt.getName())) {
							woMaster.lbrAmt = StringUtil.toString(parser.read()
									.getText());
							continue;
						}
						if ("womam".equalsIgnoreCase(pevt.getName())) {
							woMaster.mtlAmt = StringUtil.toString(parser.read()
									.getText());
							continue;
						}
					}
				}

			}
		} catch (Throwable e) {
			// The error is printed and swallowed, so callers cannot tell a full parse from one
			// that stopped partway.
			e.printStackTrace();
		}

	}

	/**
	 * Streams meminfo records, linking each member to its work order when that order is new, and
	 * adding the member to the crew table if absent. Errors propagate to the caller, and records
	 * handled before an error stay stored.
	 */
	public static void parseWoCrewData(Activity act, String xmlData,
			ArrayList<String> existingWos) throws Exception {
		ByteArrayInputStream bin = null;
		bin = new ByteArrayInputStream(xmlData.getBytes());
		XmlParser parser = new XmlParser(new InputStreamReader(bin));
		ParseEvent pevt = null;
		WorkOrderCrew woCrew = null;

		while (true) {
			woCrew = new WorkOrderCrew();
			while (true) {
				pevt = parser.read();
				// The byte stream is closed only on this normal exit.
				if (pevt.getType() == 8) {
					if (bin != null) {
						bin.close();
					}
					return;
				}

				if (pevt.getType() == 16
						&& pevt.getName().equalsIgnoreCase("meminfo")) {

					// The crew link is written only for work orders missing from the database and,
					// when a list is given, also missing from existingWos.
					if (existingWos == null) {
						if (!GenericDAO.isWorkorderExists(woCrew.woId)) {
							GenericDAO.createWoCrewData(act, woCrew.woId,
									woCrew.userId, woCrew.userType, "Accepted",
									woCrew.userName, woCrew.franchise);
						}
					} else {
						if (!existingWos.contains(woCrew.woId)) {
							if (!GenericDAO.isWorkorderExists(woCrew.woId)) {
								GenericDAO.createWoCrewData(act, woCrew.woId,
										woCrew.userId, woCrew.userType,
										"Accepted", woCrew.userName,
										woCrew.franchise);
							}
						}
					}

					// This lookup is independent of the work order checks above, so a member met
					// on an already known work order is still added to the crew table, with status
					// true.
					if (GenericDAO.getCrewMember(woCrew.userName,
							woCrew.userType) == null) {
						GenericDAO.createCrewInfoData(act, woCrew.userName,
								woCrew.userId, woCrew.userType,
								woCrew.franchise, "true");
					}

					break;
				}

				if (pevt.getType() == 64) {
					if ("wid".equalsIgnoreCase(pevt.getName())) {
						woCrew.woId = StringUtil.toString(parser.read()
								.getText());
						continue;
					}

					if ("mid".equalsIgnoreCase(pevt.getName())) {
						woCrew.userId = StringUtil.toString(parser.read()
								.getText());
						continue;
					}

					if ("mnm".equalsIgnoreCase(pevt.getName())) {
						woCrew.userName = StringUtil.toString(parser.read()
								.getText());
						continue;
					}

					if ("fcd".equalsIgnoreCase(pevt.getName())) {
						woCrew.franchise = StringUtil.toString(parser.read()
								.getText());
						continue;
					}

					if ("mtyp".equalsIgnoreCase(pevt.getName())) {
						// Member type is upper-cased before storage and lookup, so user and USER
						// resolve to the same crew entry.
						woCrew.userType = StringUtil
								.toString(parser.read().getText()).toUpperCase();
						continue;
					}

				}

			}

		}

	}

	/**
	 * Streams dinfo records and, for each, queues a reply telling the server whether the
	 * dispatched work order was already present on the device.
	 */
	public static void parseWoDispatchData(Activity act, String xmlData,
			ArrayList<String> existingWos) throws Exception {
		ByteArrayInputStream bin = null;
		bin = new ByteArrayInputStream(xmlData.getBytes());
		XmlParser parser = new XmlParser(new InputStreamReader(bin));
		ParseEvent pevt = null;
		DispatchInfo dinfo = null;

		while (true) {
			dinfo = new DispatchInfo();
			while (true) {
				pevt = parser.read();
				if (pevt.getType() == 8) {
					if (bin != null) {
						bin.close();
					}
					return;
				}

				if (pevt.getType() == 16
						&& pevt.getName().equalsIgnoreCase("dinfo")) {

					// Without a list the database decides which notice is sent.
					if (existingWos == null) {
						if (GenericDAO.isWorkorderExists(dinfo.woId)) {
							storeInOutgoingQueue(dinfo.dispatchId, true);
						} else {
							storeInOutgoingQueue(dinfo.dispatchId, false);
						}
					} else {
						// With a list, the first dispatch of an unseen id adds it to the caller's
						// list, so later dispatches for that id report it as existing; two dinfo
						// records with wid 7 and an empty list give Received then Already
						// existing.
						if (existingWos.contains(dinfo.woId)) {
							storeInOutgoingQueue(dinfo.dispatchId, true);
						} else {
							existingWos.add(dinfo.woId);
							storeInOutgoingQueue(dinfo.dispatchId, false);
						}
					}
					break;
				}

				if (pevt.getType() == 64) {
					if ("wid".equalsIgnoreCase(pevt.getName())) {
						dinfo.woId = StringUtil
								.toString(parser.read().getText());
						continue;
					}

					if ("dpid".equalsIgnoreCase(pevt.getName())) {
						dinfo.dispatchId = StringUtil.toString(parser.read()
								.getText());
						continue;
					}

				}

			}

		}

	}

	/**
	 * Streams wotasks records and stores each task for a work order not already present, following
	 * the same loop shape as the other pull parsers.
	 */
	public static void parseWoTaskData(Activity act, String xmlData,
			ArrayList<String> existingWos) throws Exception {
		ByteArrayInputStream bin = null;
		bin = new ByteArrayInputStream(xmlData.getBytes());
		XmlParser parser = new XmlParser(new InputStreamReader(bin));
		ParseEvent pevt = null;
		TaskInfo taskInfo = null;

		while (true) {
			taskInfo = new TaskInfo();
			while (true) {
				pevt = parser.read();
				if (pevt.getType() == 8) {
					if (bin != null) {
						bin.close();
					}
					return;
				}

				if (pevt.getType() == 16
						&& pevt.getName().equalsIgnoreCase("wotasks")) {
					// Each stored task starts with completion status I.
					taskInfo.task_completion_status = "I";
					// Without a list, tasks are stored only for work orders missing from the
					// database; with a list, only the list is checked and the database is not
					// consulted.
					if (existingWos == null) {
						if (!GenericDAO.isWorkorderExists(taskInfo.workId)) {
							GenericDAO.createTaskRecord(taskInfo);
						}
					} else {
						if (!existingWos.contains(taskInfo.workId)) {
							GenericDAO.createTaskRecord(taskInfo);
						}
					}
					break;
				}

				if (pevt.getType() == 64) {
					if ("wid".equalsIgnoreCase(pevt.getName())) {
						taskInfo.workId = StringUtil.toString(parser.read()
								.getText());
						continue;
					}

					if ("tid".equalsIgnoreCase(pevt.getName())) {
						taskInfo.taskId = StringUtil.toString(parser.read()
								.getText());
						continue;
					}

					if ("tnm".equalsIgnoreCase(pevt.getName())) {
						taskInfo.taskName = StringUtil.toString(parser.read()
								.getText());
						continue;
					}

					if ("tanm".equalsIgnoreCase(pevt.getName())) {
						taskInfo.taskArea = StringUtil.toString(parser.read()
								.getText());
						continue;
					}

					if ("tdesc".equalsIgnoreCase(pevt.getName())) {
						taskInfo.taskDesc = StringUtil.toString(parser.read()
								.getText());
						continue;
					}

					if ("wocnm".equalsIgnoreCase(pevt.getName())) {
						taskInfo.workCategory = StringUtil.toString(parser
								.read().getText());
						continue;
					}

					if ("tqty".equalsIgnoreCase(pevt.getName())) {
						taskInfo.taskQty = StringUtil.toString(parser.read()
								.getText());
						continue;
					}

					if ("tuom".equalsIgnoreCase(pevt.getName())) {
						taskInfo.taskOvm = StringUtil.toString(parser.read()
								.getText());

						continue;
					}

				}

			}

		}

	}

	/**
	 * Builds a NOTIFYDISPATCHED request for one dispatch id, stores it under a new GUID and starts
	 * sending at once. Credentials come from SupervisorInfo.supervisor_name and
	 * supervisor_password, which no method in this class sets, so they have to be filled before
	 * dispatches are parsed.
	 */
	private static void storeInOutgoingQueue(String dispatchId, boolean isExists) {
		// Rows are name/value pairs in the order header, body, footer, which is also their order
		// in the query string.
		String[][] paramValues = new String[3][2];
		String uid = SupervisorInfo.supervisor_name;
		String pwd = SupervisorInfo.supervisor_password;

		paramValues[0][0] = "header";
		paramValues[0][1] = getHeader(uid, pwd, "");
		paramValues[1][0] = "body";
		paramValues[1][1] = dispatchId;
		paramValues[2][0] = "footer";
		// Spaces in the footer are written as %20 by hand and the supervisor name is appended as
		// is; for supervisor sup1 a new work order gives Received%20by%20sup1.
		if (isExists) {
			paramValues[2][1] = "Already%20existing%20"
					+ SupervisorInfo.supervisor_name;
		} else {
			paramValues[2][1] = "Received%20by%20"
					+ SupervisorInfo.supervisor_name;
		}

		String xml = getQueryStringForGetRequest(paramValues);
		String guid = StringUtils.getGuid();
		DBHelper dh = DBInitializer.getDbHelper();

		// Any failure while inserting or sending is swallowed, so the caller cannot tell whether
		// the notice was queued.
		try {
			ContentValues cv = new ContentValues();
			cv.put("XMLDATA", xml);
			cv.put("GUID", guid);
			cv.put("TIMESTAMP", StringUtils.getCurrentMillis());
			dh.insertRow("OUTGOINGQUEUE", cv);
			// Start process to send this request.
			OutgoingQueueProcessor oqProcessor = new OutgoingQueueProcessor();
			oqProcessor.processOutgoingMessage();
		} catch (Throwable t) {

		}

	}

	/**
	 * Wraps StringUtils.getHeaderXml with the NOTIFYDISPATCHED message name; the licence key
	 * argument is not passed on.
	 */
	private static String getHeader(String uid, String pass, String licKey) {

		String url = StringUtils.getHeaderXml("NOTIFYDISPATCHED", uid, pass);
		return url;
	}

	/**
	 * Same as getHeader but with the FLYWO message name, used for work orders created on the
	 * device.
	 */
	private static String getHeaderForFlyWo(String uid, String pass,
			String licKey) {
		String url = StringUtils.getHeaderXml("FLYWO", uid, pass);
		return url;
	}

	/**
	 * Joins each pair as name=value separated by &, then drops the trailing &;
	 * {{header,H},{body,B},{footer,F}} gives header=H&body=B&footer=F. Values are not encoded
	 * here, so an & or = inside one passes through unchanged, and an empty array would make the
	 * substring call throw.
	 */
	private static String getQueryStringForGetRequest(String[][] paramNameValues) {
		StringBuffer sb = new StringBuffer();
		for (String[] s : paramNameValues) {
			sb.append(s[0]);
			sb.append("=");
			sb.append(s[1]);
			sb.append("&");
		}

		String qryStr = sb.toString();
		qryStr = qryStr.substring(0, qryStr.length() - 1);
		return qryStr;
	}

	/**
	 * Reads every WOMembers element with DOM and stores each member whose user name is not yet in
	 * the crew table, then records the reply's ServerDate. All errors are printed and swallowed.
	 */
	public static void parseCrewInfoData(Activity act, String xmlData,
			ArrayList<String> memberIds) {

		try {
			Document doc = null;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			// A parse failure returns before any member or date is written.
			try {
				doc = db.parse(new ByteArrayInputStream(xmlData.getBytes()));

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			NodeList nl = doc.getElementsByTagName("WOMembers");
			int len = nl.getLength();
			for (int x = 0; x < len; x++) {
				CrewInfo ci = new CrewInfo();

				Node nd = nl.item(x);

				// Child nodes include whitespace text nodes; their DOM name #text matches no tag,
				// so they fall through the checks below.
				NodeList chldnodes = nd.getChildNodes();
				int len1 = chldnodes.getLength();
				for (int ktr = 0; ktr < len1; ktr++) {
					Node nd1 = chldnodes.item(ktr);
					String nm = StringUtil.toString(nd1.getNodeName());
					String val = "";
					// An element with no child keeps val as the empty string rather than null.
					if (nd1.getFirstChild() != null) {
						val = StringUtil.toString(nd1.getFirstChild()
								.getNodeValue());
					}

					if ("mn".equalsIgnoreCase(nm)) {
						ci.userName = val;

					} else if ("id".equalsIgnoreCase(nm)) {
						ci.userId = val;

					} else if ("type".equalsIgnoreCase(nm)) {
						ci.userType = val;

					} else if ("active".equalsIgnoreCase(nm)) {
						ci.status = val;

					}

				}
				// Members are matched by user name only; franchise is never read from this reply,
				// so the bean's default is what gets stored.
				if (!GenericDAO.isMemberExists(ci.userName)) {
					GenericDAO.createCrewInfoData(act, ci.userName, ci.userId,
							ci.userType, ci.franchise, ci.status);
				}
			}

			// The same XML is parsed a second time for the date, and this runs only when the
			// member loop finishes without throwing.
			parseRolodexDownloadDate(act, xmlData);

		}

		catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Stores the first ServerDate value as the download date, inserting a row when none exists and
	 * updating it otherwise. A parse error goes to the caller; a missing or empty ServerDate is
	 * printed and leaves the stored date unchanged.
	 */
	private static void parseRolodexDownloadDate(Activity act, String xmlData)
			throws Exception {

		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		DocumentBuilder db = dbf.newDocumentBuilder();

		doc = db.parse(new ByteArrayInputStream(xmlData.getBytes()));

		try {
			String date = doc.getElementsByTagName("ServerDate").item(0)
					.getFirstChild().getNodeValue();

			if (StringUtil.isEmpty(GenericDAO.getDownloadDate())) {
				GenericDAO.createDownloadDate(date);
			} else {
				GenericDAO.updateDownloadDate(date);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Copies eight policy values into GpsPolicy's static fields and then writes them to the
	 * database.
	 */
	public static void parseGpsPolicyData(Activity act, String xmlData)
			throws Exception {

		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		DocumentBuilder db = dbf.newDocumentBuilder();

		doc = db.parse(new ByteArrayInputStream(xmlData.getBytes()));
		// The stored policy is fetched before any static field changes, so the insert-or-update
		// choice below depends on the table, not on earlier parses.
		GpsPolicy gp = GenericDAO.getGpsPolicy();

		// Each field has its own try, so a missing element keeps that static field's earlier
		// value, and that earlier value is what gets saved below.
		try {
			GpsPolicy.pid = doc.getElementsByTagName("PId").item(0)
					.getFirstChild().getNodeValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			GpsPolicy.freq = doc.getElementsByTagName("freq").item(0)
					.getFirstChild().getNodeValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			GpsPolicy.disabled = doc.getElementsByTagName("disabled").item(0)
					.getFirstChild().getNodeValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			GpsPolicy.days = doc.getElementsByTagName("days").item(0)
					.getFirstChild().getNodeValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			GpsPolicy.s_time = doc.getElementsByTagName("sttm").item(0)
					.getFirstChild().getNodeValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			GpsPolicy.end_time = doc.getElementsByTagName("endtm").item(0)
					.getFirstChild().getNodeValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			GpsPolicy.sync = doc.getElementsByTagName("sync").item(0)
					.getFirstChild().getNodeValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			GpsPolicy.send = doc.getElementsByTagName("send").item(0)
					.getFirstChild().getNodeValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// With no stored policy a row is created; otherwise the existing one is overwritten with
		// all eight values.
		if (gp == null) {
			GenericDAO.createGpsPolicyData(act, GpsPolicy.pid, GpsPolicy.freq,
					GpsPolicy.disabled, GpsPolicy.days, GpsPolicy.s_time,
					GpsPolicy.end_time, GpsPolicy.sync, GpsPolicy.send);
		} else {
			GenericDAO
					.updateGpsPolicy(act, GpsPolicy.pid, GpsPolicy.freq,
							GpsPolicy.disabled, GpsPolicy.days,
							GpsPolicy.s_time, GpsPolicy.end_time,
							GpsPolicy.sync, GpsPolicy.send);
		}

	}

	/**
	 * Parses work order types and, for each type not yet stored locally,
	 * stores it and creates a work order for it.
	 */
	public static void parseWoTypeData(Activity act, String xmlData)
			throws Exception {
		ByteArrayInputStream bin = null;
		bin = new ByteArrayInputStream(xmlData.getBytes());

		XmlParser parser = new XmlParser(new InputStreamReader(bin));
		ParseEvent pevt = null;

		// The three values are reset at the start of each record, so a wotypes record without nm
		// is checked and stored under the empty name.
		String woName = "";
		String woType = "";
		String status = "";

		while (true) {

			woName = "";
			woType = "";
			status = "";

			while (true) {
				pevt = parser.read();
				if (pevt.getType() == 8) {
					if (bin != null) {
						bin.close();
					}
					return;
				}

				if (pevt.getType() == 16
						&& pevt.getName().equalsIgnoreCase("wotypes")) {
					// Types are matched by name only; a new type also triggers createWoMaster,
					// which adds a work order, a crew link and a queued FLYWO message for it.
					if (!GenericDAO.isWorkOrderTypeExists(woName)) {
						GenericDAO.createWoTypesInfo(woName, woType, status);
						createWoMaster(act, woName);
					}
					break;
				}

				if (pevt.getType() == 64) {
					String name = pevt.getName();

					if (name.equalsIgnoreCase("nm")) {
						// Unlike the other pull parsers, text here is taken raw, without
						// StringUtil.toString.
						woName = parser.read().getText();
						continue;
					}

					// Notes are read only to consume their text and are not kept.
					if (name.equalsIgnoreCase("nts")) {
						parser.read().getText();
						continue;
					}

					if (name.equalsIgnoreCase("nts")) {
						parser.read().getText();
						continue;
					}

					if (pevt.getName().equalsIgnoreCase("tp")) {
						woType = parser.read().getText();
						continue;
					}

					if (pevt.getName().equalsIgnoreCase("st")) {
						status = parser.read().getText();
						continue;
					}
				}
			}
		}
	}

	/**
	 * Creates a temporary fly work order and queues it for upload.
	 * 
	 * @return the generated work order id, or an empty string on failure
	 */
	private static String createWoMaster(Activity act, String woName)
			throws Exception {
		// Errors are printed and not rethrown; wid is set only after the master row is written, so
		// a failure before that returns the empty string, while a later failure still returns the
		// id.
		String wid = "";
		try {
			WorkOrderMaster wom = new WorkOrderMaster();
			// The id is @ followed by a new GUID; dropping the first character below recovers the
			// GUID, so @abc gives abc, which becomes the queue row's key.
			wom.woId = "@" + StringUtils.getGuid();
			wom.woName = woName;
			wom.address = "";

			wom.city = "";
			wom.drivingNotes = "";
			wom.jobName = "";
			wom.lbrAmt = "";
			wom.lossName = "";
			wom.mtlAmt = "";
			wom.ownerFirstName = "";
			wom.ownerLastName = "";
			wom.ownerName = "";
			wom.phoneNum = "";
			wom.state = "";
			wom.tradeCatName = "";
			wom.woNotes = "";
			wom.woStatus = "";

			// Only the id and name carry values; every other column, status included, gets an
			// empty string, unlike the N given to work orders from the server.
			GenericDAO.createWoMasterData(act, "", "", wom.woId, "", "", "",
					"", "", wom.woName, "", "", "", "", "", "", "", "");

			String guid = wom.woId.substring(1, wom.woId.length());
			wid = wom.woId;
			// The supervisor is added as a crew member if missing and linked to the new work
			// order, and only then is the FLYWO message queued and sent.
			createCrewMasterRecord(act);
			createWorkorderCrewRecord(act, wom.woId);
			createOutgoingQueueRecord(act, wom.woId, wom.woName, guid);
			OutgoingQueueProcessor oq = new OutgoingQueueProcessor();
			oq.processOutgoingMessage();

		} catch (Throwable t) {
			t.printStackTrace();
		}
		return wid;
	}

	/**
	 * Builds the supervisor's crew entry from SupervisorInfo, so parseSupervisorData has to have
	 * run for names, id and franchise to be set. The name is first and last joined by one space,
	 * and the entry is added only when that name is not stored yet.
	 */
	private static void createCrewMasterRecord(Activity act) {
		CrewInfo crwInfo = new CrewInfo();
		crwInfo.userName = SupervisorInfo.supervisor_fname + " "
				+ SupervisorInfo.supervisor_lname;
		crwInfo.userId = SupervisorInfo.supervisor_id;
		crwInfo.userType = "USER";
		crwInfo.status = "true";

		if (!GenericDAO.isMemberExists(crwInfo.userName)) {

			GenericDAO.createCrewInfoData(act, crwInfo.userName, crwInfo.userId,
					crwInfo.userType, SupervisorInfo.supervisor_fran,
					crwInfo.status);
		}

	}

	/**
	 * Links the supervisor to the given work order as a USER with status Accepted; no existence
	 * check is made here.
	 */
	private static void createWorkorderCrewRecord(Activity act, String woId) {
		WorkOrderCrew woCrew = new WorkOrderCrew();
		woCrew.woId = woId;
		woCrew.userId = SupervisorInfo.supervisor_id;
		woCrew.userType = "USER";
		woCrew.userStatus = "Accepted";
		woCrew.userName = SupervisorInfo.supervisor_fname + " "
				+ SupervisorInfo.supervisor_lname;

		GenericDAO.createWoCrewData(act, woCrew.woId, woCrew.userId,
				woCrew.userType, woCrew.userStatus, woCrew.userName,
				SupervisorInfo.supervisor_fran);

	}

	/**
	 * Builds a FLYWO request whose body comes from StringUtils.getXmlForFlyWoMessage and whose
	 * footer is the fixed text bb. The row is keyed by the new work order's GUID, and any failure
	 * while storing or sending is swallowed.
	 */
	private static void createOutgoingQueueRecord(Activity activity,
			String woId, String woName, String guid) {
		String[][] paramValues = new String[3][2];

		String uid = SupervisorInfo.supervisor_name;
		String pwd = SupervisorInfo.supervisor_password;

		paramValues[0][0] = "header";
		paramValues[0][1] = getHeaderForFlyWo(uid, pwd, "");
		paramValues[1][0] = "body";
		paramValues[1][1] = StringUtils.getXmlForFlyWoMessage(woId, woName,
				guid);
		paramValues[2][0] = "footer";
		paramValues[2][1] = "bb";

		String xml = getQueryStringForGetRequest(paramValues);
		DBHelper dh = DBInitializer.getDbHelper();

		try {
			ContentValues cv = new ContentValues();
			cv.put("XMLDATA", xml);
			cv.put("GUID", guid);
			cv.put("TIMESTAMP", StringUtils.getCurrentMillis());
			dh.insertRow("OUTGOINGQUEUE", cv);
			// Start process to send this request.
			OutgoingQueueProcessor oqProcessor = new OutgoingQueueProcessor();
			oqProcessor.processOutgoingMessage();
		} catch (Throwable t) {

		}

	}

	/**
	 * Returns one JobInfo per Jobs element, filled from its children by case-insensitive name;
	 * unknown children are ignored.
	 */
	public static ArrayList<JobInfo> parseDispatchJobs(Activity act,
			String xmlData) {

		ArrayList<JobInfo> _jobInfoData = new ArrayList<JobInfo>();

		try {
			Document doc = null;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			try {

				// On a parse failure doc stays null, the lookup below throws, and the outer catch
				// leads to an empty list being returned.
				doc = db.parse(new ByteArrayInputStream(xmlData.getBytes()));

			} catch (Exception e) {
				e.printStackTrace();

			}

			NodeList n1 = doc.getElementsByTagName("Jobs");
			int len = n1.getLength();
			for (int x = 0; x < len; x++) {
				JobInfo jinf = new JobInfo();
				Node nd = n1.item(x);

				NodeList childNodes = nd.getChildNodes();
				int len1 = childNodes.getLength();
				for (int ktr = 0; ktr < len1; ktr++) {
					Node nd1 = childNodes.item(ktr);

					String nm = StringUtil.toString(nd1.getNodeName());
					String val = "";
					if (nd1.getFirstChild() != null) {
						val = StringUtil.toString(nd1.getFirstChild()
								.getNodeValue());
					}

					if ("JOB_ID_NB".equalsIgnoreCase(nm)) {
						jinf._jobIdNb = val;

					} else if ("LOSS_ID_NB".equalsIgnoreCase(nm)) {
						jinf._lossIdNb = val;

					} else if ("JOB_NM".equalsIgnoreCase(nm)) {
						jinf._jobNm = val;

					} else if ("JOB_STATUS".equalsIgnoreCase(nm)) {
						jinf._jobStatus = val;

					} else if ("JOB_NOTE".equalsIgnoreCase(nm)) {
						jinf._jobNote = val;

					}

				}

				// Every Jobs element yields a bean even when none of its children match, so the
				// list length equals the element count.
				_jobInfoData.add(jinf);

			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

		return _jobInfoData;
	}

	/**
	 * Same shape as parseDispatchJobs for WorkOrder elements, mapping seven children; a failure
	 * partway returns the orders already added.
	 */
	public static ArrayList<WorkOrderInfo> parseDispatchWoOrders(Activity act,
			String xmlData) {
		ArrayList<WorkOrderInfo> _woInfoData = new ArrayList<WorkOrderInfo>();

		try {
			Document doc = null;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			try {

				doc = db.parse(new ByteArrayInputStream(xmlData.getBytes()));

			} catch (Exception e) {
				e.printStackTrace();

			}

			NodeList n1 = doc.getElementsByTagName("WorkOrder");
			int len = n1.getLength();
			for (int x = 0; x < len; x++) {
				WorkOrderInfo winf = new WorkOrderInfo();
				Node nd = n1.item(x);

				NodeList childNodes = nd.getChildNodes();
				int len1 = childNodes.getLength();
				for (int ktr = 0; ktr < len1; ktr++) {
					Node nd1 = childNodes.item(ktr);

					String nm = StringUtil.toString(nd1.getNodeName());
					String val = "";
					if (nd1.getFirstChild() != null) {
						val = StringUtil.toString(nd1.getFirstChild()
								.getNodeValue());
					}

					if ("WORKORDER_ID_NB".equalsIgnoreCase(nm)) {
						winf._woIdNb = val;

					} else if ("JOB_ID_NB".equalsIgnoreCase(nm)) {
						winf._joIdNb = val;

					} else if ("WORKORDER_NM".equalsIgnoreCase(nm)) {
						winf._woNm = val;

					} else if ("TRADECATEGORY_NM".equalsIgnoreCase(nm)) {
						winf._tCatNm = val;

					} else if ("WORKORDER_LBR_BDGT_AMT".equalsIgnoreCase(nm)) {
						winf._woLbr = val;

					} else if ("WORKORDER_MATL_BDGT_AMT".equalsIgnoreCase(nm)) {
						winf._woMat = val;

					} else if ("WO_DRVD_TX".equalsIgnoreCase(nm)) {
						winf._woDrv = val;

					}

				}

				_woInfoData.add(winf);

			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

		return _woInfoData;
	}

	/**
	 * Unlike the other DOM readers, errors are rethrown: a parse error reaches the caller as is,
	 * and any other Throwable is wrapped in an Exception, so callers get either the full list or
	 * an exception.
	 */
	public static ArrayList<LossInfo> parseLossSearchData(Activity act,
			String xmlData) throws Exception {
		ArrayList<LossInfo> _lossInform = new ArrayList<LossInfo>();

		try {
			Document doc = null;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			try {
				doc = db.parse(new ByteArrayInputStream(xmlData.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

			NodeList nl = doc.getElementsByTagName("losses");
			int len = nl.getLength();
			for (int x = 0; x < len; x++) {
				LossInfo _lossInfo = new LossInfo();

				Node nd = nl.item(x);
				NodeList chldnodes = nd.getChildNodes();

				int len1 = chldnodes.getLength();
				for (int ktr = 0; ktr < len1; ktr++) {
					Node nd1 = chldnodes.item(ktr);
					String nm1 = StringUtil.toString(nd1.getNodeName());
					String val = "";
					if (nd1.getFirstChild() != null) {
						val = StringUtil.toString(nd1.getFirstChild()
								.getNodeValue());
					}

					if ("LOSS_ID_NB".equalsIgnoreCase(nm1)) {
						_lossInfo._loosIdNb = val;
					} else if ("LOSS_CAUSE".equalsIgnoreCase(nm1)) {
						_lossInfo._lossCause = val;
					} else if ("LOSS_DT".equalsIgnoreCase(nm1)) {
						_lossInfo._lossDt = val;
					} else if ("LOSS_CLAIM_NB".equalsIgnoreCase(nm1)) {
						_lossInfo._lossClaim = val;
					} else if ("FRANID".equalsIgnoreCase(nm1)) {
						_lossInfo._lossFran = val;
					} else if ("PRI_ACCT_CD".equalsIgnoreCase(nm1)) {
						_lossInfo._lossPriActcd = val;
					} else if ("LOSS_NM".equalsIgnoreCase(nm1)) {
						_lossInfo._lossNm = val;
					} else if ("CONTACT_NM".equalsIgnoreCase(nm1)) {
						_lossInfo._lossCnt = val;
					} else if ("CONTACT_EMAIL_TX".equalsIgnoreCase(nm1)) {
						_lossInfo._lossCntEmail = val;
					} else if ("ADDRESS_TX".equalsIgnoreCase(nm1)) {
						_lossInfo._lossAdd = val;
					} else if ("ADDRESS_CITY".equalsIgnoreCase(nm1)) {
						_lossInfo._lossAddCity = val;
					} else if ("ADDRESS_STATE".equalsIgnoreCase(nm1)) {
						_lossInfo._lossAddState = val;
					} else if ("ADDRESS_ZIP".equalsIgnoreCase(nm1)) {
						_lossInfo._lossAddZip = val;
					} else if ("ADDRESS_COUNTRY".equalsIgnoreCase(nm1)) {
						_lossInfo._lossAddCountry = val;
					} else if ("ADDRESS_TYPE".equalsIgnoreCase(nm1)) {
						_lossInfo._lossAddType = val;
					} else if ("PHONE_NB".equalsIgnoreCase(nm1)) {
						_lossInfo._lossPhone = val;
					} else if ("PHONE_EXT".equalsIgnoreCase(nm1)) {
						_lossInfo._lossPhExt = val;
					} else if ("PHONE_TYPE".equalsIgnoreCase(nm1)) {
						_lossInfo._lossPhType = val;
					}
				}

				_lossInform.add(_lossInfo);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			throw (t instanceof Exception) ? (Exception) t : new Exception(t);
		}

		return _lossInform;

	}

	/**
	 * Reads WorkOrder elements and writes each one's id, name and trade category into local work
	 * order rows whose LOSSNAME equals lossName, then puts the id into crew rows and queued
	 * messages for that loss.
	 */
	public static void updateDefaultWo(Activity act, String xmlData,
			String lossName) {
		ArrayList<WorkOrderInfo> _woInfoData = new ArrayList<WorkOrderInfo>();

		try {
			Document doc = null;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			try {

				// On a parse failure doc stays null, the lookup below throws, and the list stays
				// empty, so no local rows are touched.
				doc = db.parse(new ByteArrayInputStream(xmlData.getBytes()));

			} catch (Exception e) {
				e.printStackTrace();

			}

			NodeList n1 = doc.getElementsByTagName("WorkOrder");
			int len = n1.getLength();
			for (int x = 0; x < len; x++) {
				WorkOrderInfo winf = new WorkOrderInfo();
				Node nd = n1.item(x);

				NodeList childNodes = nd.getChildNodes();
				int len1 = childNodes.getLength();
				for (int ktr = 0; ktr < len1; ktr++) {
					Node nd1 = childNodes.item(ktr);

					String nm = StringUtil.toString(nd1.getNodeName());
					String val = "";
					if (nd1.getFirstChild() != null) {
						val = StringUtil.toString(nd1.getFirstChild()
								.getNodeValue());
					}

					if ("WORKORDER_ID_NB".equalsIgnoreCase(nm)) {
						winf._woIdNb = val;

					} else if ("JOB_ID_NB".equalsIgnoreCase(nm)) {
						winf._joIdNb = val;

					} else if ("WORKORDER_NM".equalsIgnoreCase(nm)) {
						winf._woNm = val;

					} else if ("TRADECATEGORY_NM".equalsIgnoreCase(nm)) {
						winf._tCatNm = val;

					}

				}

				_woInfoData.add(winf);

			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

		// UPDATE LOCAL RECORDS
		for (WorkOrderInfo wi : _woInfoData) {
			ContentValues cv = new ContentValues();
			cv.put("WONAME", wi._woNm);
			cv.put("TRADECATNAME", wi._tCatNm);
			cv.put("WOID", wi._woIdNb);
			DBHelper dh;
			try {
				dh = DBInitializer.getDbHelper();
				// lossName is escaped so a quote in it cannot end the SQL literal early; Lake's
				// Edge becomes Lake''s Edge.
				dh.updateRow("WORKORDERMASTER", cv, "LOSSNAME='"
						+ escapeSql(lossName) + "'");

				ContentValues cv1 = new ContentValues();
				cv1.put("WOID", wi._woIdNb);

				// The crew update sets only WOID, filtered by the same loss name.
				dh.updateRow("WORKORDERCREW", cv1, "LOSSNAME='"
						+ escapeSql(lossName) + "'");

				// Lets update every message in OUTGOINGQUEUE
				updateOutgoingQueue(wi._woIdNb, lossName);

			} catch (Throwable e) {

			}

		}

	}

	/**
	 * Rewrites queued messages for one loss in timestamp order, replacing every occurrence of the
	 * text -99 in each message with woId, so wid=-99 with woId 1234 becomes wid=1234. The first
	 * column is read as the XML and the second as the GUID, so this depends on that column order
	 * in OUTGOINGQUEUE.
	 */
	private static void updateOutgoingQueue(String woId, String lossName) {

		DBHelper dh = DBInitializer.getDbHelper();
		Cursor c = null;
		try {
			c = dh.executeSQL("SELECT * FROM OUTGOINGQUEUE WHERE LOSSNAME='"
					+ escapeSql(lossName) + "' ORDER BY TIMESTAMP");
			while (c.moveToNext()) {
				String xml = c.getString(0);
				String guid = c.getString(1);
				// Lets replace -99 with actual woid
				xml = xml.replace("-99", woId);
				// The new XML and the GUID are escaped before being spliced into the statement,
				// since the XML can contain quotes.
				dh.executeDDL("update OUTGOINGQUEUE set XMLDATA='"
						+ escapeSql(xml) + "' where GUID='" + escapeSql(guid)
						+ "'");

			}

		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// The cursor is closed even when the query or an update throws.
			if (c != null) {
				c.close();
			}
		}
	}

	// Doubles single quotes so the value can sit inside an SQL string literal.
	private static String escapeSql(String value) {
		// Null is returned unchanged instead of throwing.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}
}
