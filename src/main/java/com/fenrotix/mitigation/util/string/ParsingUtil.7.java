package com.fenrotix.mitigation.util.string;

import android.content.ContentValues;
import android.util.Log;

import com.fenrotix.mitigation.beans.AppConfig;
import com.fenrotix.mitigation.beans.DrawingAttributes;
import com.fenrotix.mitigation.beans.StrokePointColor;
import com.fenrotix.mitigation.beans.StylusPoint;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBHelper;
import java.util.ArrayList;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ParsingUtil extends DefaultHandler {
    private DBHelper _dh;
    private ArrayList<String> _alSqlStrings;

    /**
     * Each delete has its own try so that a failure on one table does not stop the rest. The
     * tables key the project by differently named columns, and each one is bound to the same
     * lossGuid. No transaction wraps the deletes, so a partial delete is possible.
     */
    private void deleteExistingLossDetails(DBHelper dbHelper, String lossGuid) {
        try {
            dbHelper.performFun2("DELETE FROM TRIPINFO WHERE LOSS_GUID=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.performFun2("DELETE FROM CLAIM_STATUS_RULE_SETTING WHERE LOSSID=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.performFun2("DELETE FROM SLA_Rules WHERE ProjectId=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.performFun2("DELETE FROM REQUIRED_FORMS WHERE PROJECTID=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.performFun2("DELETE FROM ProjectWorkflowItems WHERE PROJECTID=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.performFun2("DELETE FROM ProjectPictureTags WHERE ProjectId=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.performFun2("DELETE FROM ProgramCompliance WHERE ProjectId=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.performFun2("DELETE FROM ProjectQueries WHERE PROJECTID=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.performFun2("DELETE FROM WORKFLOW_TAB WHERE PROJECT_ID=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.performFun2("DELETE FROM WorkAuthSignRequestLog WHERE LossId=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.performFun2("DELETE FROM SIGNINFOEXPORTLOG  WHERE LossId=?", lossGuid);
        } catch (Throwable e) {
        }
    }

    /**
     * Each of these helpers appends the statement built by processAttributes for its table to
     * _alSqlStrings, in call order.
     */
    private void processMoistureMappingPts(Attributes attributes) {
        _alSqlStrings.add(processAttributes("MoistureMappingPoints", attributes));
    }

    private void processMoistureReading(Attributes attributes) {
        _alSqlStrings.add(processAttributes("MOISTUREREADING", attributes));
    }

    private void processPadDates(Attributes attributes) {
        _alSqlStrings.add(processAttributes("PAD_DATES", attributes));
    }

    private void processPhone(Attributes attributes) {
        _alSqlStrings.add(processAttributes("PHONE", attributes));
    }

    private void processPrimaryAcctTeams(Attributes attributes) {
        _alSqlStrings.add(processAttributes("PRIMARY_ACCOUNT_TEAMS", attributes));
    }

    private void processPropertyMaster(Attributes attributes) {
        _alSqlStrings.add(processAttributes("PROPERTY_MASTER", attributes));
    }

    private void processPropertyDetail(Attributes attributes) {
        _alSqlStrings.add(processAttributes("PROPERTY_DETAIL", attributes));
    }

    private void processPropertyRecord(Attributes attributes) {
        _alSqlStrings.add(processAttributes("PROPERTY_RECORD", attributes));
    }

    private void processPropertyRecordValues(Attributes attributes) {
        _alSqlStrings.add(processAttributes("PROPERTY_RECORD_VALUES", attributes));
    }

    private void processActionItemStatus(Attributes attributes) {
        _alSqlStrings.add(processAttributes("ACTION_ITEM_STATUS", attributes));
    }

    private void processActionItem(Attributes attributes) {
        _alSqlStrings.add(processAttributes("ACTION_ITEM", attributes));
    }

    private void processPropertyAssociate(Attributes attributes) {
        _alSqlStrings.add(processAttributes("PROPERTY_ASSOCIATE", attributes));
    }

    private void processAffiliates(Attributes attributes) {
        _alSqlStrings.add(processAttributes("AFFILIATES", attributes));
    }

    private void processSketchDetails(Attributes attributes) {
        _alSqlStrings.add(processAttributes("SKETCHDETAILS", attributes));
    }

    private void processSketchName(Attributes attributes) {
        _alSqlStrings.add(processAttributes("SKETCHNAME", attributes));
    }

    private void processTrackingItems(Attributes attributes) {
        _alSqlStrings.add(processAttributes("TRACKINGITEMDETAILS", attributes));
    }

    private void processWorkAuthSig(Attributes attributes) {
        _alSqlStrings.add(processAttributes("WORK_AUTH_SIG", attributes));
    }


    private void processMeterReadings(Attributes attributes) {
        _alSqlStrings.add(processAttributes("Dehu_OdometerReadings", attributes));
    }

    private void processTextBox(Attributes attributes) {
        _alSqlStrings.add(processAttributes("WATemplateTextBoxDetail", attributes));
    }

    private void processCheckBox(Attributes attributes) {
        _alSqlStrings.add(processAttributes("WATemplateCheckBoxDetail", attributes));
    }

    public void parseTypeList(String response) {
        processData(response, "TYPE_LIST", "TYPE_LIST");
    }

    public void parseShapeList(String response) {
        // The same response is parsed once per element type. Two of the three second arguments
        // differ in case from the element name.
        processData(response, "FloorObject", "FLOOROBJECT");
        processData(response, "FloorObjectProperties", "FloorObjectProperties");
        processData(response, "FloorObjectWalls", "FLOOROBJECTWALLS");
    }

    public void parseRuleExpressions(String response) {
        processData(response, "STATUS_RULE_SETTING", "STATUS_RULE_SETTING");
    }

    public void parseTable7(String response) {
        processData(response, "DATASOURCES", "DATASOURCES");
    }

    public void parseGeneralRuleSettings(String response) {
        processData(response, "GENERAL_RULE_SETTING", "GENERAL_RULE_SETTING");
    }

    public void parseGeneralStatusRuleParams(String response) {
        processData(response, "GENERAL_STATUS_RULE_PARAMETERS",
                "GENERAL_STATUS_RULE_PARAMETERS");
    }

    public void parseRuleParameters(String response) {
        processData(response, "RULE_PARAMTERS", "RULE_PARAMTERS");
    }

    public void parseModuleSubscription(String response) {
        processData(response, "ModuleSubscription", "ModuleSubscription");
    }

    public void parseModuleSubscriptionDetails(String response) {
        processData(response, "ModuleSubscription_Detail",
                "ModuleSubscription_Detail");
    }

    /**
     * Fills the caller's lists by appending, never clearing them. The stylusPointCollection
     * argument is replaced by a fresh list for each StylusPointCollection found, so the caller's
     * own list stays unfilled and the points reach the caller only through al.
     */
    public void parseStylusPoints(String response,
                                  ArrayList<StylusPoint> stylusPointCollection,
                                  ArrayList<ArrayList<StylusPoint>> al,
                                  ArrayList<StrokePointColor> alStrokeG,
                                  ArrayList<DrawingAttributes> alDrawA) {
        try {
            Document doc = getXmlDocument(response);
            NodeList nlStroke = doc.getElementsByTagName("Stroke");
            final int nSize = nlStroke.getLength();

            for (int i = 0; i < nSize; i++) {
                Node nodeStroke = nlStroke.item(i);
                NodeList nodeStrokeChild = nodeStroke.getChildNodes();
                final int nStrokeChildSize = nodeStrokeChild.getLength();
                for (int j = 0; j < nStrokeChildSize; j++) {
                    Node nodeStrokeSub = nodeStrokeChild.item(j);

                    // Both names are checked because getLocalName() is null when the parser is not
                    // namespace-aware, and getNodeName() carries a prefix when it is.
                    // equalsIgnoreCase(null) is false, and whitespace text nodes ("#text") match
                    // neither name, so they are skipped.
                    if ("StylusPointCollection".equalsIgnoreCase(nodeStrokeSub
                            .getLocalName())
                            || "StylusPointCollection"
                            .equalsIgnoreCase(nodeStrokeSub.getNodeName())) {
                        stylusPointCollection = new ArrayList<StylusPoint>();

                        NodeList nodeStylusPointCollectionSub = nodeStrokeSub
                                .getChildNodes();
                        final int nStylusPointCollectionSize = nodeStylusPointCollectionSub
                                .getLength();
                        // A StylusPoint is created for every child, but only ones named
                        // StylusPoint are kept. An X or Y attribute that is absent leaves that
                        // coordinate at the StylusPoint default.
                        for (int k = 0; k < nStylusPointCollectionSize; k++) {
                            StylusPoint stylusPoint = new StylusPoint();
                            Node nodeStylusPointCollection = nodeStylusPointCollectionSub
                                    .item(k);
                            if ("StylusPoint"
                                    .equalsIgnoreCase(nodeStylusPointCollection
                                            .getLocalName())
                                    || "StylusPoint"
                                    .equalsIgnoreCase(nodeStylusPointCollection
                                            .getNodeName())) {
                                NamedNodeMap stylusPointSub = nodeStylusPointCollection
                                        .getAttributes();
                                int nStylusPointCollectionSubSize = stylusPointSub
                                        .getLength();
                                for (int l = 0; l < nStylusPointCollectionSubSize; l++) {
                                    Attr a = (Attr) stylusPointSub.item(l);
                                    if ("X".equalsIgnoreCase(a.getName())) {
                                        stylusPoint.setX(Float.parseFloat(a
                                                .getValue()));
                                    } else if ("Y".equalsIgnoreCase(a.getName())) {
                                        stylusPoint.setY(Float.parseFloat(a
                                                .getValue()));
                                    }
                                }
                                stylusPointCollection.add(stylusPoint);
                            }
                        }

                        // One entry per StylusPointCollection, in document order. Strokes with no
                        // collection add nothing here, so al, alDrawA and alStrokeG line up by
                        // index only when every stroke has exactly one of each element.
                        al.add(stylusPointCollection);
                    }

                    if ("DrawingAttributes".equalsIgnoreCase(nodeStrokeSub
                            .getLocalName())
                            || "DrawingAttributes".equalsIgnoreCase(nodeStrokeSub
                            .getNodeName())) {
                        NodeList cNodes = nodeStrokeSub.getChildNodes();
                        NamedNodeMap nodeMap = nodeStrokeSub.getAttributes();
                        DrawingAttributes da = new DrawingAttributes();
                        int nnlength = nodeMap.getLength();
                        for (int m = 0; m < nnlength; m++) {
                            Attr a = (Attr) nodeMap.item(m);
                            if ("Width".equalsIgnoreCase(a.getName())) {
                                // Width must be an integer string; "2.5" throws and stops parsing
                                // of all later strokes.
                                da._width = Integer.parseInt(a.getValue());
                            }
                        }
                        alDrawA.add(da);

                        int cLength = cNodes.getLength();
                        for (int n = 0; n < cLength; n++) {
                            // A color channel that is absent keeps the StrokePointColor default;
                            // only B, G, R and A are read.
                            StrokePointColor spc = new StrokePointColor();
                            Node node = cNodes.item(n);
                            if ("Color".equalsIgnoreCase(node.getLocalName())
                                    || "Color".equalsIgnoreCase(node
                                    .getNodeName())) {
                                NamedNodeMap cnodeMap = node.getAttributes();
                                int cnLength = cnodeMap.getLength();
                                for (int o = 0; o < cnLength; o++) {
                                    Attr attr = (Attr) cnodeMap.item(o);
                                    if ("B".equalsIgnoreCase(attr.getName()))
                                        spc.set_blue(Integer.parseInt(attr
                                                .getValue()));
                                    else if ("G"
                                            .equalsIgnoreCase(attr.getName()))
                                        spc.set_green(Integer.parseInt(attr
                                                .getValue()));
                                    else if ("R".equalsIgnoreCase(attr.getName()))
                                        spc.set_red(Integer.parseInt(attr
                                                .getValue()));
                                    else if ("A".equalsIgnoreCase(attr.getName()))
                                        spc.set_alpha(Integer.parseInt(attr
                                                .getValue()));
                                }

                                // Colors from every stroke go into one flat list with no stroke
                                // boundary, so a DrawingAttributes with two Color children shifts
                                // every later index by one.
                                alStrokeG.add(spc);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first KEY, VALUE and LEVEL elements. Any of them missing stops the remaining
     * reads silently. The document is returned either way, and it may be null.
     */
    public static Document parseAppConfigData(String url) {
        AppConfig appConfig = new AppConfig();
        Document doc = getXmlDocument(url);
        if (doc != null) {
            try {
                appConfig.setKey(doc.getElementsByTagName("KEY").item(0)
                        .getFirstChild().getNodeValue());
                appConfig.setValue(doc.getElementsByTagName("VALUE").item(0)
                        .getFirstChild().getNodeValue());
                appConfig.setLevel(doc.getElementsByTagName("LEVEL").item(0)
                        .getFirstChild().getNodeValue());
            } catch (Throwable tt) {
            }
        }
        return doc;
    }

    /**
     * Writes into static SupervisorInfo fields, one tag at a time. A missing or empty tag throws
     * inside its own try, so that field keeps the value from any earlier call rather than being
     * cleared. If doc is null every field is left unchanged and null is returned.
     */
    public static Document parseSupervisorData(String url) throws Exception {
        Document doc = getXmlDocument(url);
        try {
            SupervisorInfo.supervisor_pri_acct_cd = doc.getElementsByTagName("PRI_ACCT_CD").item(0).getFirstChild()
                    .getNodeValue();
        } catch (Throwable t) {
        }
        try {
            SupervisorInfo.supervisor_id = doc.getElementsByTagName("USER_ID").item(0).getFirstChild()
                    .getNodeValue();
        } catch (Throwable t) {
        }
        try {
            SupervisorInfo.supervisor_franchise = doc
                    .getElementsByTagName("FRANID").item(0).getFirstChild()
                    .getNodeValue();
        } catch (Throwable t) {
        }

        try {
            SupervisorInfo.supervisor_first_name = doc
                    .getElementsByTagName("FIRST_NAME").item(0)
                    .getFirstChild().getNodeValue();
        } catch (Throwable t) {
        }

        try {
            SupervisorInfo.supervisor_last_name = doc
                    .getElementsByTagName("LAST_NAME").item(0).getFirstChild()
                    .getNodeValue();
        } catch (Throwable t) {
        }

        try {
            SupervisorInfo.supervisor_address = StringUtil.toString(doc
                    .getElementsByTagName("ADDRESS").item(0).getFirstChild()
                    .getNodeValue());
        } catch (Throwable t) {
        }

        try {
            SupervisorInfo.supervisor_city = StringUtil.toString(doc.getElementsByTagName("CITY").item(0)
                    .getFirstChild().getNodeValue());
        } catch (Throwable t) {
        }

        try {
            SupervisorInfo.supervisor_country = StringUtil.toString(doc.getElementsByTagName("COUNTRY").item(0)
                    .getFirstChild().getNodeValue());
        } catch (Throwable t) {
        }

        try {
            SupervisorInfo.supervisor_phone = StringUtil.toString(doc.getElementsByTagName("PHONE_N").item(0)
                    .getFirstChild().getNodeValue());
        } catch (Throwable t) {
        }

        try {
            SupervisorInfo.supervisor_email = StringUtil.toString(doc.getElementsByTagName("EMAIL_ID").item(0)
                    .getFirstChild().getNodeValue());
        } catch (Throwable t) {
        }

        try {
            SupervisorInfo.supervisor_fran_list = StringUtil.toString(doc.getElementsByTagName("FRAN_LIST").item(0)
                    .getFirstChild().getNodeValue());
        } catch (Throwable t) {
        }

        try {
            String mfaEnabled = StringUtil.toString(doc.getElementsByTagName("IsMFARequired").item(0)
                    .getFirstChild().getNodeValue());
            // "1" or "true" in any case becomes "1", and any other value present becomes "0". If
            // the tag is absent, the earlier value stays.
            if ("1".equalsIgnoreCase(mfaEnabled) || "TRUE".equalsIgnoreCase(mfaEnabled)) {
                SupervisorInfo.isMfaEnabled = "1";
            } else SupervisorInfo.isMfaEnabled = "0";
        } catch (Throwable t) {
        }
        return doc;
    }

    public void parseWoAuthData(String response) {
        processData(response, "WORK_AUTH_TYPE", "WORK_AUTH_TYPE");
        processData(response, "WORKTYPE_SIGNTYPE_RELATIONSHIP",
                "WORKTYPE_SIGNTYPE_RELATIONSHIP");
        // The element name and the second argument differ here (SIGNATURE_TYPE and SIGNTYPE); keep
        // them as they are.
        processData(response, "SIGNATURE_TYPE", "SIGNTYPE");

        // Only this last call is guarded. A runtime failure in any of the three calls above
        // propagates out and skips WAPREDECESSOR.
        try {
            processData(response, "WAPREDECESSOR", "WAPredecessor");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseLgrHumidity(String response) {
        String elem, value;
        try {
            Document doc = getXmlDocument(response);
            NodeList nlList = doc.getElementsByTagName("LGR_HUMIDITY");
            Node node;
            int nLength = 0;
            if (nlList != null) {
                nLength = nlList.getLength();
                new ArrayList<ContentValues>();
            }

            for (int i = 0; i < nLength; i++) {
                NodeList nl = nlList.item(i).getChildNodes();
                int length = nl.getLength();

                for (int j = 0; j < length; j++) {
                    node = nl.item(j);
                    elem = StringUtil.toString(node.getNodeName());
                    value = StringUtil.toString(node.getNodeName());
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public void processProcessQsEqpData(String Response) {
        // A failure in one call skips the calls after it; the error is printed, not rethrown.
        try {
            processData(Response, "QSEquipmentModel", "QSEquipmentModel");
            processData(Response, "QSEquipmentTypeMapping",
                    "QSEquipmentTypeMapping");
            processData(Response, "QSManufacturerKeys", "QSManufacturerKeys");
        } catch (Throwable generic) {
            generic.printStackTrace();
        }
    }

    public void processCustomPriceList(String response) {
        // One catch covers all calls, so an exception stops every later table in this list. Keep
        // the order if later tables depend on earlier ones.
        try {
            processData(response, "PRICING_VENDOR_FRANCHISE",
                    "PRICING_VENDOR_FRANCHISE");
            processData(response, "PRICING_VENDOR", "PRICING_VENDOR");
            processData(response, "PRICING_CATEGORY", "PRICING_CATEGORY");
            processData(response, "PRICING_ITEMS", "PRICING_ITEMS");
            processData(response, "PRICELISTS", "PRICELISTS");
            processData(response, "PRL_ZIP_CODES", "PRL_ZIP_CODES");
            processData(response, "PRICELIST_ITEMS", "PRICELIST_ITEMS");
            processData(response, "PRICING_FRANCHISE_PRICELIST",
                    "PRICING_FRANCHISE_PRICELIST");
            processData(response, "PRICING_REFERENCE", "PRICING_REFERENCE");
            processData(response, "PRICING_REFERENCE_ITEM",
                    "PRICING_REFERENCE_ITEM");
            processData(response, "FORM_MAPPING", "FORM_MAPPING");
            processData(response, "PRICING_REFERENCE_ITEMS",
                    "PRICING_REFERENCE_ITEMS");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed insert is logged and the row dropped; the caller is not told.
     */
    private void insertRow(String tableName, ContentValues cValues) {
        try {
            _dh.insertRow(tableName, cValues);
        } catch (Throwable e) {
            Log.i("AA", "Insertion failed");
        }
    }

    /**
     * Delimiters pair up left to right, and only text between an opening and a closing "##" is
     * kept. Example: "a##X##b##Y##" gives [X, Y]; "a" and "b" are skipped. A trailing unmatched
     * "##" is ignored, blank or whitespace-only labels are dropped, and null input returns an
     * empty list.
     */
    public static ArrayList<String> GetManualDataList(String rawDataName) {
        ArrayList<String> schemaList = new ArrayList<String>();
        int nStartIndex = 0, nStopIndex;
        try {
            // If rawDataName is null, length() throws here and the outer catch returns the empty
            // list.
            while (nStartIndex < rawDataName.length()) {
                nStartIndex = rawDataName.indexOf("##", nStartIndex);
                if (nStartIndex == -1)
                    break;
                nStartIndex += 2;
                nStopIndex = rawDataName.indexOf("##", nStartIndex);
                if (nStopIndex == -1)
                    break;
                try {
                    String labName = rawDataName
                            .substring(nStartIndex, nStopIndex);
                    if (labName != null && !labName.trim().equals(""))
                        schemaList.add(labName);
                } catch (Throwable e) {

                }
                // Resume after the closing delimiter, so it can't also be read as the next opening
                // one.
                nStartIndex = nStopIndex + 2;
            }
        } catch (Throwable ii) {

        }
        return schemaList;
    }

    /**
     * Same pairing rule as GetManualDataList with "**" as the delimiter: "**A** **B**" gives [A,
     * B].
     */
    public static ArrayList<String> getSignatureKeys(String rawDataName) {
        ArrayList<String> schemaList = new ArrayList<String>();
        int nStartIndex = 0, nStopIndex;
        try {
            while (nStartIndex < rawDataName.length()) {
                nStartIndex = rawDataName.indexOf("**", nStartIndex);
                if (nStartIndex == -1)
                    break;
                nStartIndex += 2;
                nStopIndex = rawDataName.indexOf("**", nStartIndex);
                if (nStopIndex == -1)
                    break;
                try {
                    String labName = rawDataName
                            .substring(nStartIndex, nStopIndex);
                    if (labName != null && !labName.trim().equals(""))
                        schemaList.add(labName);
                } catch (Throwable e) {

                }
                nStartIndex = nStopIndex + 2;
            }
        } catch (Throwable ii) {

        }
        return schemaList;
    }


    /**
     * Same pairing rule with "@@" as the delimiter.
     */
    public static ArrayList<String> getDateKeys(String rawDataName) {
        ArrayList<String> schemaList = new ArrayList<String>();
        int nStartIndex = 0, nStopIndex;
        try {
            while (nStartIndex < rawDataName.length()) {
                nStartIndex = rawDataName.indexOf("@@", nStartIndex);
                if (nStartIndex == -1)
                    break;
                nStartIndex += 2;
                nStopIndex = rawDataName.indexOf("@@", nStartIndex);
                if (nStopIndex == -1)
                    break;
                try {
                    String labName = rawDataName
                            .substring(nStartIndex, nStopIndex);
                    if (labName != null && !labName.trim().equals(""))
                        schemaList.add(labName);
                } catch (Throwable e) {

                }
                nStartIndex = nStopIndex + 2;
            }
        } catch (Throwable ii) {

        }
        return schemaList;
    }

    public static ArrayList<String> getDynamicPropertyKeys(String rawDataName) {
        ArrayList<String> schemaList = new ArrayList<String>();
        int nStartIndex = 0, nStopIndex;
        try {
            while (nStartIndex < rawDataName.length()) {
                // The delimiter is the entity text "&pound;&pound;", 7 + 7 = 14 characters, which
                // is why both the skip and the advance use 14, not 2.
                nStartIndex = rawDataName.indexOf("&pound;&pound;",
                        nStartIndex);
                if (nStartIndex == -1)
                    break;
                nStartIndex += 14;
                nStopIndex = rawDataName.indexOf("&pound;&pound;",
                        nStartIndex);
                if (nStopIndex == -1)
                    break;
                try {
                    String labName = rawDataName
                            .substring(nStartIndex, nStopIndex);
                    if (labName != null && !labName.trim().equals(""))
                        schemaList.add(labName);
                } catch (Throwable e) {

                }
                nStartIndex = nStopIndex + 14;
            }
        } catch (Throwable ii) {

        }
        return schemaList;
    }

    public static ArrayList<String> getDynamicPropertyKeys1(String rawDataName) {
        ArrayList<String> schemaList = new ArrayList<String>();
        int nStartIndex = 0, nStopIndex;
        try {
            while (nStartIndex < rawDataName.length()) {
                // Same pairing as getDynamicPropertyKeys, but for the literal pound-sign character
                // written twice (2 chars) instead of its entity text.
                nStartIndex = rawDataName.indexOf("\u00A3\u00A3", nStartIndex);
                if (nStartIndex == -1)
                    break;
                nStartIndex += 2;
                nStopIndex = rawDataName.indexOf("\u00A3\u00A3", nStartIndex);
                if (nStopIndex == -1)
                    break;
                try {
                    String labName = rawDataName
                            .substring(nStartIndex, nStopIndex);
                    if (labName != null && !labName.trim().equals(""))
                        schemaList.add(labName);
                } catch (Throwable e) {

                }
                nStartIndex = nStopIndex + 2;
            }
        } catch (Throwable ii) {

        }
        return schemaList;
    }

    private void processSegments(Attributes attributes) {
        _alSqlStrings.add(processAttributes("SEGMENTS", attributes));
    }

    /**
     * The two failure texts differ. "Failed due to " means a Message element was found but was
     * empty. "Failed due to ::" means the document or the element could not be read. Both append
     * the raw response.
     */
    public static String parseMessageResponse(String Response) throws Exception {
        String message;
        Document doc = getXmlDocument(Response);
        try {
            message = StringUtil.toString(doc.getElementsByTagName("Message").item(0).
                    getFirstChild().getNodeValue());
            if (StringUtil.isEmpty(message))
                message = "Failed due to " + Response;
        } catch (Exception te) {
            message = "Failed due to ::" + Response;
        }

        return message;
    }
}
