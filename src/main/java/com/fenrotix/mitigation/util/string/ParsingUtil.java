package com.fenrotix.mitigation.util.string;

import android.content.ContentValues;
import android.util.Log;
import android.util.Pair;
import com.fenrotix.mitigation.beans.DynamicForms;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DataUtil;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// SAX handler that routes downloaded XML elements to their processing methods.
public class ParsingUtil extends DefaultHandler {
	public static final int SEARCH_BY_LOSSGUID = 2;
	private int downloadOption;
	private boolean _assignedLoss = false;
	private Loss _lossInfo;
	private ArrayList<String> _alSqlStrings;
	private DBHelper _dh;
	private String _tenantCounty;
	private int _searchMode;
	private String _lossId;

	private DynamicForms _dynamicForms;

	public ParsingUtil() {
		_dh = DBInitializer.getDbHelper();
		Log.i("AA", _dh.db.isOpen()+"");
	}

	public ParsingUtil(int opt) {
		_searchMode = opt;
		_dh = DBInitializer.getDbHelper();
		Log.i("AA", _dh.db.isOpen()+"");
	}

	public ParsingUtil(int mode, int down_opt, String lossid) {
		_searchMode = mode;
		_dh = DBInitializer.getDbHelper();
		Log.i("AA", _dh.db.isOpen()+"");
		this.downloadOption = down_opt;
		_lossId = lossid;
	}

	public ParsingUtil(boolean assignedLoss) {
		this();
		_assignedLoss = assignedLoss;
		_searchMode = SEARCH_BY_LOSSGUID;
	}

	@Override
	public void startDocument() throws SAXException {
		_alSqlStrings = new ArrayList<String>();
		if (CachedInfo._vLosses == null) {
			CachedInfo._vLosses = new ArrayList<>();
		}

		// For download option 1 with a loss id, clear the existing loss data first.
		if (downloadOption == 1
			  &&	 !StringUtil.isEmpty(_lossId)) {
			Utils.setKeyValue("LOSSID", _lossId);
			Utils.deleteLossInfo(true);
		}
	}

	@Override
	public void startElement(String uri, String localName,
							 String qualifiedName, Attributes attributes) throws SAXException {
		if ("Loss".equalsIgnoreCase(localName)) {
			_lossInfo = new Loss();
			if (_searchMode == SEARCH_BY_LOSSGUID)
				_alSqlStrings.add(processAttributes("LOSS", attributes));
			else
				processLoss(attributes);
			return;
		} 
	
		else if("WA_SAVETEMPLATE_STORE".equalsIgnoreCase(localName)){
			processWaTemplateStore(attributes);
		}else if("WORKAUTHORIZATION_TEMPLATE_DETAILS".equalsIgnoreCase(localName)){
			processWoTemplateDetails(attributes);
		}
		else if ("Dry_Level".equalsIgnoreCase(localName)) {
			processDryLevel(attributes);
		} 
		
		else if ("ProjectPictureTags".equalsIgnoreCase(localName)) {
			processProjectPictureTags(attributes);
		}
		else if ("ProjectWorkflowItems".equalsIgnoreCase(localName)) {
			processProjectWfItems(attributes);
		}
        else if ("ProjectQueries".equalsIgnoreCase(localName)) {
		    processProjecQueries(attributes);
	    }
		else if ("LossLinkedJobs".equalsIgnoreCase(localName)) {
			processLossLinkedJobs(attributes);
		}
		else if ("ProgramCompliance".equalsIgnoreCase(localName)) {
			processProjectCompliance(attributes);
		}
		else if ("ComplianceNotes".equalsIgnoreCase(localName)) {
			processComplianceNotes(attributes);
		}
		else if ("Dry_Area".equalsIgnoreCase(localName)) {
			processDryArea(attributes);
		} else if ("Dry_Chamber".equalsIgnoreCase(localName)) {
			processDryChamber(attributes);
		}else if("REQUIRED_FORMS".equalsIgnoreCase(localName)){
			processRequiredForms(attributes);
		}else if("CLAIM_STATUS_RULE_SETTING".equalsIgnoreCase(localName)){
				processClaimStatusRule(attributes);
		}else if("WORKFLOW_TAB".equalsIgnoreCase(localName)){
				processWorkFlowTab(attributes);
		}else if("SLA_Rules".equalsIgnoreCase(localName)){
				processSlaRules(attributes);
		}
		else if ("PROJECT_PROPERTY".equalsIgnoreCase(localName)){
			try{
				processProjectProperty(attributes);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else if ("Dry_Chamber_Area".equalsIgnoreCase(localName)) {
			processDryChamberArea(attributes);
		}
		else if ("Dry_Log".equalsIgnoreCase(localName)) {
			processDryLog(attributes);
		} else if ("Dry_Log_Detail".equalsIgnoreCase(localName)) {
			processDryLogDetail(attributes);
		} else if ("FloorObject".equalsIgnoreCase(localName)) {
			processFloorObject(attributes);
		} else if ("FloorObjectProperties".equalsIgnoreCase(localName)) {
			processFloorObjectProperties(attributes);
		} else if ("Dry_Outside_Log".equalsIgnoreCase(localName)) {
			processDryOutsideLog(attributes);
		} else if ("Dry_Outside_Log_Detail".equalsIgnoreCase(localName)) {
			processDryOutsideLogDetail(attributes);
		} else if ("Line_Item".equalsIgnoreCase(localName)) {
			processLineItem(attributes);
		} else if ("Work_Auth_Sig".equalsIgnoreCase(localName)) {
			processWorkAuthSig(attributes);
		} else if ("SketchName".equalsIgnoreCase(localName)) {
			processSketchName(attributes);
		} else if ("SketchDetail".equalsIgnoreCase(localName)) {
			processSketchDetails(attributes);
		} else if ("FloorObjectWalls".equalsIgnoreCase(localName)) {
			processFloorObjectWalls(attributes);
		} else if("WorkAuthSignRequestLog".equalsIgnoreCase(localName)){
				processWorkAuthSignRequestLog(attributes);
		} else if ("MoistureMappingPoints".equalsIgnoreCase(localName)) {
			processMoistureMappingPts(attributes);
		} else if ("MoistureReading".equalsIgnoreCase(localName)) {
			processMoistureReading(attributes);
		} else if ("Pad_Dates".equalsIgnoreCase(localName)) {
			processPadDates(attributes);
		} else if ("Contact".equalsIgnoreCase(localName)) {
			String assocSql = processLossContactAttributes(attributes);
			if (!StringUtil.isEmpty(assocSql))
				_alSqlStrings.add(assocSql);
			_alSqlStrings.add(processContactAttributes("CONTACT", attributes));
		} else if ("Address".equalsIgnoreCase(localName)) {
			_alSqlStrings.add(processAddressAttributes("ADDRESS", attributes));
		} else if ("Phone".equalsIgnoreCase(localName)) {
			_alSqlStrings.add(processPhoneAttributes("PHONE", attributes));
		} else if ("Primary_Account_Teams".equalsIgnoreCase(localName)) {
			processPrimaryAcctTeams(attributes);
		} else if ("PROPERTY_MASTER".equalsIgnoreCase(localName)) {
			processPropertyMaster(attributes);
		} else if ("PROPERTY_DETAIL".equalsIgnoreCase(localName)) {
			processPropertyDetail(attributes);
		} else if ("PROPERTY_RECORD".equalsIgnoreCase(localName)) {
			processPropertyRecord(attributes);
		} else if ("PROPERTY_RECORD_VALUES".equalsIgnoreCase(localName)) {
			processPropertyRecordValues(attributes);
		} else if ("PROPERTY_ASSOCIATE".equalsIgnoreCase(localName)) {
			processPropertyAssociate(attributes);
		} else if ("AFFILIATES".equalsIgnoreCase(localName)) {
			processAffiliates(attributes);
		} else if ("LOSS_SOURCE".equalsIgnoreCase(localName)) {
			_alSqlStrings.add(processAttributes("LOSS_SOURCE", attributes));
		} else if ("JOBTYPE".equalsIgnoreCase(localName)) {
			_alSqlStrings.add(processAttributes("JOBTYPE", attributes));
		} else if ("REFERRAL_SOURCE_TYPES".equalsIgnoreCase(localName)) {
			_alSqlStrings.add(processAttributes("REFERRAL_SOURCE_TYPES",
					attributes));
		} else if ("Dehus".equalsIgnoreCase(localName)) {
			processDehus(attributes);
		} else if ("NoteMacro".equalsIgnoreCase(localName)) {
			processNoteMacros(attributes);
		} else if ("NOTE_MACRO".equalsIgnoreCase(localName)) {
			processNoteMacros(attributes);
		} else if ("Comment".equalsIgnoreCase(localName)) {
			processComment(attributes);
		} else if ("TrackingItemDetails".equalsIgnoreCase(localName)) {
			processTrackingItems(attributes);
		} else if ("Segments".equalsIgnoreCase(localName)) {
			processSegments(attributes);
		} else if ("Pad_Information".equalsIgnoreCase(localName)) {
			_alSqlStrings.add(processAttributes("Pad_Information", attributes));
		} else if ("TripTable".equalsIgnoreCase(localName)) {
			processTripTable(attributes);
		}else if("TRIPINFO".equalsIgnoreCase(localName)){
			
		}else if ("ACTION_ITEM_STATUS".equalsIgnoreCase(localName)) {
				processActionItemStatus(attributes);
		}else if ("ACTION_ITEM".equalsIgnoreCase(localName)){
				processActionItem(attributes);
		}else if ("DYNAMIC_FORMS".equalsIgnoreCase(localName)) {
				_dynamicForms = new DynamicForms();
				_alSqlStrings.add(processAttributes("DYNAMIC_FORMS", attributes));
		} else if ("DYNAMIC_FIELDS".equalsIgnoreCase(localName)) {
						processFields(attributes);
		} else if ("DYNAMIC_FIELD_EXPRESSIONS".equalsIgnoreCase(localName)){
						processFieldDesc(attributes);
		}else if ("DYNAMIC_TEXTFIELD".equalsIgnoreCase(localName)) {
						processDynamicTextField(attributes);
		}else if ("DYNAMIC_NUMERICFIELD".equalsIgnoreCase(localName)) {
						processDynamicNumericField(attributes);
		}else if ("DYNAMIC_DATEFIELD".equalsIgnoreCase(localName)) {
						processDynamicDateField(attributes);
		} else if ("DYNAMIC_LISTFIELD".equalsIgnoreCase(localName)) {
						processDynamicListField(attributes);
		}else if ("DYNAMIC_RECORD".equalsIgnoreCase(localName)) {
						processDynamicRecord(attributes);
		}else if ("DYNAMIC_FIELDRECORD".equalsIgnoreCase(localName)) {
						processDynamicFieldRecord(attributes);
		}else if ("DYNAMIC_FIELD_EXPRESSION_ARGS".equalsIgnoreCase(localName)){
						processDynamicFieldArgs(attributes);
		}else if("Annotations".equalsIgnoreCase(localName)) {
			processAnnotations(attributes);
		}else if("Strokes".equalsIgnoreCase(localName)) {
		    processStrokes(attributes);
		}
		else if ("ModuleSubscription".equalsIgnoreCase(localName)){
				parseModuleSubscription(attributes);
		}else if("ModuleSubscription_Detail".equalsIgnoreCase(localName)){
				parseModuleSubscriptionDetails(attributes);
			
		}else if("WF_STEP".equalsIgnoreCase(localName)){
			_alSqlStrings.add(processAttributes("WF_STEP", attributes));
	
		}else if("APPCONFIG".equalsIgnoreCase(localName)){
				processAttributesForAppConfig("USERCONFIGURATIONS", attributes);
				
		}else if("UserConfigurations".equalsIgnoreCase(localName)){
				processUserConfigurations("USERCONFIGURATIONS", attributes);
				
		}else if("WF_ASSIGN".equalsIgnoreCase(localName)){
			_alSqlStrings.add(processAttributes("WF_ASSIGN", attributes));
		
		}else if("WF_GROUP_ITEMS".equalsIgnoreCase(localName)){
			_alSqlStrings.add(processAttributes("WF_GROUP_ITEMS", attributes));
		
		}else if("TRIP_WORKFLOW_ITEMS".equalsIgnoreCase(localName)){
			_alSqlStrings.add(processAttributes("TRIP_WORKFLOW_ITEMS", attributes));
		}else if("UserData".equalsIgnoreCase(localName)){
			processUserData(attributes);
			
		}else if("Dehu_OdometerReadings".equalsIgnoreCase(localName)){
			processMeterReadings(attributes);
			
		}else if("WATemplateCheckBoxDetail".equalsIgnoreCase(localName)){
						processCheckBox(attributes);
						
		}else if("WATemplateTextBoxDetail".equalsIgnoreCase(localName)){
			processTextBox(attributes);
				
		}else if("CameraImage".equalsIgnoreCase(localName)){
			processCameraImage("LOSSPIC", attributes);
		}
		else if ("PRICING_SAVED_ITEMS".equalsIgnoreCase(localName)) {
			_alSqlStrings.add(
					processAttributes("PRICING_SAVED_ITEMS", attributes));
		}
		else if ("LOSS_CUSTOM_ADJUSTMENT".equalsIgnoreCase(localName)) {
			_alSqlStrings.add(
					processAttributes("LOSS_CUSTOM_ADJUSTMENT", attributes));
		}
		else if ("LOSS_ADJUSTMENT_DETAILS".equalsIgnoreCase(localName)) {
			_alSqlStrings.add(
					processAttributes("LOSS_ADJUSTMENT_DETAILS", attributes));
		}
		else if ("LOSS_ADJUSTMENT".equalsIgnoreCase(localName)) {
			_alSqlStrings.add(
					processAttributes("LOSS_ADJUSTMENT", attributes));
		}
		else if ("PRICING_DEFAULT_PRICELIST".equalsIgnoreCase(localName)) {
			_alSqlStrings.add(
					processAttributesForPrDefPl("PRICING_DEFAULT_PRICELIST",
							attributes));
		} else if ("MOISTURE_METERS".equalsIgnoreCase(localName)) {
			String mtrInsQry = processAttributes("MOISTURE_METERS", attributes);
			try{
				DBInitializer.getDbHelper().performFun1(mtrInsQry);
			}catch(Throwable th){
				th.printStackTrace(); 
			}
		}else if("MOISTURE_CONTENT".equalsIgnoreCase(localName)){
			_alSqlStrings.add(processAttributes("MOISTURE_CONTENT", attributes));
			
		}else if("DRY_MOISTURE_CONTENT".equalsIgnoreCase(localName)){
			_alSqlStrings.add(processAttributes("DRY_MOISTURE_CONTENT", attributes));
		}
		else if("QSEquipmentModel".equalsIgnoreCase(localName))
		{
			_alSqlStrings.add(processAttributes("QSEquipmentModel", attributes));
		}
		else if("QSEquipmentTypeMapping".equalsIgnoreCase(localName))
		{
			_alSqlStrings.add(processAttributes("QSEquipmentTypeMapping", attributes));
		}
		else if("QSManufacturerKeys".equalsIgnoreCase(localName))
		{
			_alSqlStrings.add(processAttributes("QSManufacturerKeys", attributes));
		}
		else if("PictureGuidelineDefaults".equalsIgnoreCase(localName))
		{
			_alSqlStrings.add(processAttributes("PictureGuidelineDefaults", attributes));
		}
		else if("ThirdPartyEquipmentSites".equalsIgnoreCase(localName))
		{
			// Nothing is stored for this element.
		}
		else if("ExternalNote".equalsIgnoreCase(localName))
		{
			processExternalNote(attributes);
		}
		else if("ProAssistEventFlowState".equalsIgnoreCase(localName))
		{
			processEventFlowNote(attributes);
		}else if("NoteCategory".equalsIgnoreCase(localName)){
			processNoteCategory(attributes);
		}
        else if("ExternalAlbumHierarchy".equalsIgnoreCase(localName))
        {
            processExternalAlbumHierarchy(attributes);
        }
        else if("ExternalPhotoCollection".equalsIgnoreCase(localName))
        {
            processExternalPhotoCollection(attributes);
        }
	}

    private void processExternalAlbumHierarchy(Attributes attributes) {
        String tableName = "ExternalAlbumHierarchy";
        String[] keyColumns = new String[] { "ProjectId", "AlbumId", "AlbumSource" };
        String keyValue = null;
        String[] keyArgs = null;

        int count = attributes.getLength();
        String attrValue = null;
        String attrName = null;

        ContentValues values = new ContentValues();

        for (int i = 0; i < count; i++) {
            attrValue = StringUtil.toString(attributes.getValue(i));
            attrName = attributes.getLocalName(i);

            if (attrName.equalsIgnoreCase("CreationDate")) {
                attrValue = DateUtil.convertUTCToLocalTime(attrValue, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            }
            values.put(attrName, attrValue);
        }

        Pair<String, String[]> pairWhere = DataUtil.extractWhereClause(values,
                keyColumns);

        keyValue = pairWhere.first;
        keyArgs = pairWhere.second;

        if (doesRecordExists(tableName, keyColumns[0], keyValue, keyArgs)) {
            DBInitializer.getDbHelper().updateRow2(tableName, values,
                    keyValue, keyArgs);
        } else {
            insertRow(tableName, values);
        }
    }

    private void processExternalPhotoCollection(Attributes attributes) {
        String tableName = "ExternalPhotoCollection";
        String[] keyColumns = new String[] { "ProjectId", "AlbumId", "PhotoId" };
        String keyValue = null;
        String[] keyArgs = null;

        int count = attributes.getLength();
        String attrValue = null;
        String attrName = null;

        ContentValues values = new ContentValues();

        for (int i = 0; i < count; i++) {
            attrValue = StringUtil.toString(attributes.getValue(i));
            attrName = attributes.getLocalName(i);

            switch(attrName.toLowerCase()){
                case "fileurl":
                case "thumbnailurl":
                    attrValue = StringUtil.formatText(attrValue);
                    break;
                case "dateuploaded":
                case "fileurlexpirationtime":
                case "thumbnailurlexpirationtime":
                    attrValue = DateUtil.convertUTCToLocalTime(attrValue, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    break;
            }

            values.put(attrName, attrValue);
        }

        Pair<String, String[]> pairWhere = DataUtil.extractWhereClause(values,
                keyColumns);

        keyValue = pairWhere.first;
        keyArgs = pairWhere.second;

        if (doesRecordExists(tableName, keyColumns[0], keyValue, keyArgs)) {
            DBInitializer.getDbHelper().updateRow2(tableName, values,
                    keyValue, keyArgs);
        } else {
            insertRow(tableName, values);
        }
    }

    public static String getNodeValue2(Document doc, String attrName){
        String attrValue = null;

        NodeList nl = doc.getElementsByTagName("ApiConfig");

        if((nl != null) && (nl.getLength() > 0)){
            Node node = nl.item(1);
            attrValue = node.getAttributes().getNamedItem(attrName).getNodeValue();
        }

        return attrValue;
    }


	public static String getNodeValue(Document doc, String nodeName){
		NodeList nl = doc.getElementsByTagName(nodeName);
		return ((nl.getLength() > 0) && nl.item(0).hasChildNodes() ? nl.item(0).getFirstChild().getNodeValue() : null);
				
	}
	
	private void processWaTemplateStore(Attributes attributes){
		_alSqlStrings.add(processAttributes("WORKAUTHORIZATION_SAVETEMPLATE_STORE", attributes));
	}

	private void processWoTemplateDetails(Attributes attributes){
		_alSqlStrings.add(processAttributes("WORKAUTHORIZATION_TEMPLATE_DETAILS",attributes));
	}
	
	private void parseModuleSubscription(Attributes attributes){
				_alSqlStrings.add(processAttributes("ModuleSubscription",attributes));
				
	}
	
	private void processStrokes(Attributes attributes){
		_alSqlStrings.add(processAttributes("Strokes",attributes));
	}
	
	private void processAnnotations(Attributes attributes){
		_alSqlStrings.add(processAttributes("Annotations", attributes));
	}
	
}
