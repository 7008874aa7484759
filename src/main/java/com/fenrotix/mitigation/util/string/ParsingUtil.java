/*
 * Turns downloaded XML into rows of the local SQLite database and parses other server replies into
 * beans and cached lists. As a SAX handler it works in three steps: startDocument creates the
 * statement list, startElement routes each element by its local name to a process method, and
 * endDocument runs the queued statements in one transaction. Most process methods call
 * processAttributes, which builds an INSERT OR REPLACE string from the element's attributes,
 * converts values by column name, and adds missing columns. It skips a row whose stored DIRTY flag
 * marks unsent local changes. Some elements are instead upserted at once through ContentValues.
 * The DOM-based methods (processData, the parse* and get* helpers) take a whole response string
 * from getXmlDocument and write rows with bound arguments, fill static caches such as CachedInfo
 * and SupervisorInfo, or return lists and values.
 */
package com.fenrotix.mitigation.util.string;

import android.content.ContentValues;
import android.util.Log;
import android.util.Pair;
import com.fenrotix.mitigation.beans.DynamicForms;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DataUtil;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.Constants;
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
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.GenericDAO;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.AppConfig;
import org.apache.commons.lang3.StringEscapeUtils;
import android.database.sqlite.SQLiteDatabase;
import java.math.BigDecimal;
import com.fenrotix.mitigation.beans.DrawingAttributes;
import com.fenrotix.mitigation.beans.StrokePointColor;
import com.fenrotix.mitigation.beans.StylusPoint;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import android.database.sqlite.SQLiteStatement;
import com.fenrotix.mitigation.beans.DownloadPicInfo;
import com.fenrotix.mitigation.beans.TempDownloadPicInfo;
import com.fenrotix.mitigation.util.ImageFileUtils;
import java.io.File;
import java.util.Date;
import android.media.ExifInterface;
import com.fenrotix.mitigation.beans.DocumentListInfo;
import com.fenrotix.mitigation.beans.S3DownloadInfo;
import com.fenrotix.mitigation.beans.S3UploadInfo;
import com.fenrotix.mitigation.beans.SearchEquipInfo;
import java.io.ByteArrayInputStream;
import java.util.Iterator;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

// SAX handler that routes downloaded XML elements to their processing methods.
public class ParsingUtil extends DefaultHandler {
	/**
	 * Mode in which startElement queues a Loss element as a LOSS insert through processAttributes.
	 * Under any other _searchMode the element goes to processLoss, which caches the bean instead.
	 */
	public static final int SEARCH_BY_LOSSGUID = 2;
	/**
	 * Set only by the three-argument constructor and 0 otherwise. Value 1 together with a loss id
	 * clears that loss in startDocument. Value 2 makes processCameraImage insert even when the
	 * image already exists. Value 3 makes every dirty-flag lookup return -1, so downloaded rows
	 * overwrite local ones.
	 */
	private int downloadOption;
	/**
	 * When true, the GUID of each parsed loss is also written under the LOSSID key with
	 * Utils.setKeyValue, both in processLoss and in processAttributes for the LOSS table.
	 */
	private boolean _assignedLoss = false;
	/**
	 * Bean being filled for the current loss. startElement replaces it at each Loss element and
	 * parseLossInfo at each Table1 row; the caching paths append it to CachedInfo._vLosses.
	 */
	private Loss _lossInfo;
	/**
	 * Statements gathered during one SAX parse, executed in order by endDocument. An empty entry
	 * is skipped by doBulkInsert, which is how processAttributes drops a row whose local copy is
	 * dirty.
	 */
	private ArrayList<String> _alSqlStrings;
	/**
	 * Shared database helper, set by every constructor. Both doBulkInsert methods and processData
	 * fetch it again if it is null.
	 */
	private DBHelper _dh;
	/**
	 * Taken from Risk_Address_County in processLoss and written as Address_County on later Risk
	 * Location address rows. It therefore only has an effect when the Loss element comes before
	 * the Address elements in the same document.
	 */
	private String _tenantCounty;
	/**
	 * Compared with SEARCH_BY_LOSSGUID both in startElement and in processLoss. It is 0 for the
	 * no-argument constructor.
	 */
	private int _searchMode;
	/**
	 * Loss id used only by startDocument, together with downloadOption 1.
	 */
	private String _lossId;

	/**
	 * Replaced at each DYNAMIC_FORMS element. processDynamicsForms writes into it, so it must
	 * already be set when that method runs.
	 */
	private DynamicForms _dynamicForms;

	/**
	 * Takes the shared helper from DBInitializer and logs whether its database is open. The log
	 * line dereferences the helper, so a null helper throws here.
	 */
	public ParsingUtil() {
		_dh = DBInitializer.getDbHelper();
		Log.i("AA", _dh.db.isOpen()+"");
	}

	/**
	 * opt becomes the search mode, and downloadOption stays 0, so dirty flags are honoured and
	 * existing images are updated.
	 */
	public ParsingUtil(int opt) {
		_searchMode = opt;
		_dh = DBInitializer.getDbHelper();
		Log.i("AA", _dh.db.isOpen()+"");
	}

	/**
	 * The only constructor that sets downloadOption and the loss id that startDocument may clear.
	 */
	public ParsingUtil(int mode, int down_opt, String lossid) {
		_searchMode = mode;
		_dh = DBInitializer.getDbHelper();
		Log.i("AA", _dh.db.isOpen()+"");
		this.downloadOption = down_opt;
		_lossId = lossid;
	}

	/**
	 * Chains to the default constructor and then forces search-by-GUID mode, so Loss elements are
	 * queued as LOSS inserts rather than cached.
	 */
	public ParsingUtil(boolean assignedLoss) {
		this();
		_assignedLoss = assignedLoss;
		_searchMode = SEARCH_BY_LOSSGUID;
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh list for each parse. Statements from an earlier document on the same handler
		// were already run by its endDocument.
		_alSqlStrings = new ArrayList<String>();
		// Makes sure the shared cache exists before processLoss appends a bean to it.
		if (CachedInfo._vLosses == null) {
			CachedInfo._vLosses = new ArrayList<>();
		}

		// For download option 1 with a loss id, clear the existing loss data first.
		if (downloadOption == 1
			  &&	 !StringUtil.isEmpty(_lossId)) {
			// The id is stored under LOSSID before the delete call, which takes no id argument of
			// its own.
			Utils.setKeyValue("LOSSID", _lossId);
			Utils.deleteLossInfo(true);
		}
	}

	/**
	 * Matches the local name ignoring case and ignores any element it does not know. Child
	 * elements arrive in separate calls, so each handler sees only one element's attributes. With
	 * a parser that does not report namespaces, SAX may pass an empty localName, and then no
	 * branch matches.
	 */
	@Override
	public void startElement(String uri, String localName,
							 String qualifiedName, Attributes attributes) throws SAXException {
		if ("Loss".equalsIgnoreCase(localName)) {
			// A new bean for every Loss element, filled only when the element takes the
			// processLoss path.
			_lossInfo = new Loss();
			// The GUID mode queues the loss like any other table, including the dirty check on
			// LOSS and the LOSSID key for assigned losses.
			if (_searchMode == SEARCH_BY_LOSSGUID)
				_alSqlStrings.add(processAttributes("LOSS", attributes));
			else
				processLoss(attributes);
			// Ends the call here; the later branches form one else-if chain in any case.
			return;
		} 
	
		else if("WA_SAVETEMPLATE_STORE".equalsIgnoreCase(localName)){
			// The element name differs from its table: rows go to
			// WORKAUTHORIZATION_SAVETEMPLATE_STORE, which is dirty-tracked by GUID_TX.
			processWaTemplateStore(attributes);
		}else if("WORKAUTHORIZATION_TEMPLATE_DETAILS".equalsIgnoreCase(localName)){
			// Dirty-tracked on the three-part key WA_TEMPLATE_DET_ID, WA_TEMPLATE_ID and JOBNO
			// through getDirtyFlagForManualData.
			processWoTemplateDetails(attributes);
		}
		else if ("Dry_Level".equalsIgnoreCase(localName)) {
			processDryLevel(attributes);
		} 
		
		else if ("ProjectPictureTags".equalsIgnoreCase(localName)) {
			// For this table, processAttributes renames ProgramId to PROGRAMGUID and skips the
			// numeric and date conversions of its second column chain.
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
			// DRY_AREA, DRY_CHAMBER and most of the drying tables below are dirty-tracked by
			// GUID_TX, so a locally edited row keeps its values.
			processDryArea(attributes);
		} else if ("Dry_Chamber".equalsIgnoreCase(localName)) {
			processDryChamber(attributes);
		}else if("REQUIRED_FORMS".equalsIgnoreCase(localName)){
			// The rows for these project tables were deleted for the loss by
			// deleteExistingLossDetails when the Loss went through processLoss in GUID mode, so
			// the inserts rebuild them.
			processRequiredForms(attributes);
		}else if("CLAIM_STATUS_RULE_SETTING".equalsIgnoreCase(localName)){
				processClaimStatusRule(attributes);
		}else if("WORKFLOW_TAB".equalsIgnoreCase(localName)){
				processWorkFlowTab(attributes);
		}else if("SLA_Rules".equalsIgnoreCase(localName)){
				processSlaRules(attributes);
		}
		else if ("PROJECT_PROPERTY".equalsIgnoreCase(localName)){
			// Only this branch guards its handler. A runtime exception from the others leaves
			// startElement and stops the SAX parse, so endDocument and its bulk insert do not run.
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
			// A contact whose Contact_Ref_Type is LOSS gives two statements: the LOSSCONTACT link
			// row first, then the CONTACT row. Any other contact gives only the CONTACT row,
			// because the link builder returns null.
			String assocSql = processLossContactAttributes(attributes);
			if (!StringUtil.isEmpty(assocSql))
				_alSqlStrings.add(assocSql);
			// Name and email columns are encoded, and the row is marked with ISENCRYPTED 1.
			_alSqlStrings.add(processContactAttributes("CONTACT", attributes));
		} else if ("Address".equalsIgnoreCase(localName)) {
			// Uses _tenantCounty from an earlier Loss element to add a county to Risk Location
			// addresses.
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
			// Lookup tables such as these go through the generic builder without a dirty check.
			_alSqlStrings.add(processAttributes("LOSS_SOURCE", attributes));
		} else if ("JOBTYPE".equalsIgnoreCase(localName)) {
			_alSqlStrings.add(processAttributes("JOBTYPE", attributes));
		} else if ("REFERRAL_SOURCE_TYPES".equalsIgnoreCase(localName)) {
			_alSqlStrings.add(processAttributes("REFERRAL_SOURCE_TYPES",
					attributes));
		} else if ("Dehus".equalsIgnoreCase(localName)) {
			processDehus(attributes);
		} else if ("NoteMacro".equalsIgnoreCase(localName)) {
			// Both NoteMacro and NOTE_MACRO elements are stored in the same NOTEMACRO table.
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
			// Trip rows are written at once instead of queued, so they are in place even if the
			// end-of-document batch rolls back.
			processTripTable(attributes);
		}else if("TRIPINFO".equalsIgnoreCase(localName)){
			
		}else if ("ACTION_ITEM_STATUS".equalsIgnoreCase(localName)) {
				processActionItemStatus(attributes);
		}else if ("ACTION_ITEM".equalsIgnoreCase(localName)){
				processActionItem(attributes);
		}else if ("DYNAMIC_FORMS".equalsIgnoreCase(localName)) {
				// The bean is replaced before the row is queued, so it starts empty for this form.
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
			// Annotations and Strokes keep their element names as table names. For Strokes,
			// processAttributes first deletes the stored strokes of the same project level.
			processAnnotations(attributes);
		}else if("Strokes".equalsIgnoreCase(localName)) {
		    processStrokes(attributes);
		}
		else if ("ModuleSubscription".equalsIgnoreCase(localName)){
				// The Attributes overload queues a row; the String overload of the same name
				// writes a whole response through processData.
				parseModuleSubscription(attributes);
		}else if("ModuleSubscription_Detail".equalsIgnoreCase(localName)){
				parseModuleSubscriptionDetails(attributes);
			
		}else if("WF_STEP".equalsIgnoreCase(localName)){
			_alSqlStrings.add(processAttributes("WF_STEP", attributes));
	
		}else if("APPCONFIG".equalsIgnoreCase(localName)){
				// Written at once, after a delete that runs for every APPCONFIG element whatever
				// its key.
				processAttributesForAppConfig("USERCONFIGURATIONS", attributes);
				
		}else if("UserConfigurations".equalsIgnoreCase(localName)){
				// Upserted at once by USER_ID and TYPE, not queued.
				processUserConfigurations("USERCONFIGURATIONS", attributes);
				
		}else if("WF_ASSIGN".equalsIgnoreCase(localName)){
			_alSqlStrings.add(processAttributes("WF_ASSIGN", attributes));
		
		}else if("WF_GROUP_ITEMS".equalsIgnoreCase(localName)){
			_alSqlStrings.add(processAttributes("WF_GROUP_ITEMS", attributes));
		
		}else if("TRIP_WORKFLOW_ITEMS".equalsIgnoreCase(localName)){
			_alSqlStrings.add(processAttributes("TRIP_WORKFLOW_ITEMS", attributes));
		}else if("UserData".equalsIgnoreCase(localName)){
			// Updates the current supervisor's row at once and reloads the cached supervisor info.
			processUserData(attributes);
			
		}else if("Dehu_OdometerReadings".equalsIgnoreCase(localName)){
			// Dehu_OdometerReadings rows are dirty-tracked by GUID_TX; the START and END readings
			// are normalised from exponent notation.
			processMeterReadings(attributes);
			
		}else if("WATemplateCheckBoxDetail".equalsIgnoreCase(localName)){
						processCheckBox(attributes);
						
		}else if("WATemplateTextBoxDetail".equalsIgnoreCase(localName)){
			processTextBox(attributes);
				
		}else if("CameraImage".equalsIgnoreCase(localName)){
			// Media rows are upserted at once into LOSSPIC or created through CustomSQLHelper,
			// outside the end-of-document transaction.
			processCameraImage("LOSSPIC", attributes);
		}
		else if ("PRICING_SAVED_ITEMS".equalsIgnoreCase(localName)) {
			// PRICING_SAVED_ITEMS is dirty-tracked by ID; the three adjustment tables below are
			// not.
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
			// The builder also clears ACTIVE on sibling rows at once, before this insert runs at
			// endDocument.
			_alSqlStrings.add(
					processAttributesForPrDefPl("PRICING_DEFAULT_PRICELIST",
							attributes));
		} else if ("MOISTURE_METERS".equalsIgnoreCase(localName)) {
			// Runs at once, outside the end-of-document transaction. A failure is printed and
			// parsing goes on.
			String mtrInsQry = processAttributes("MOISTURE_METERS", attributes);
			try{
				DBInitializer.getDbHelper().executeWithArgs(mtrInsQry);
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
			// ManufacturerKey values of this family are encoded in processAttributes only for the
			// QSManufacturerKeys table.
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
			// The note and the two kinds below are upserted at once through ContentValues instead
			// of the string builder.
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
            // Albums and photos are upserted at once, matched on the composite keys set in their
            // methods.
            processExternalAlbumHierarchy(attributes);
        }
        else if("ExternalPhotoCollection".equalsIgnoreCase(localName))
        {
            processExternalPhotoCollection(attributes);
        }
	}

    /**
     * Upserts one album row at once. Each attribute becomes a column under its own name, and
     * ProjectId, AlbumId and AlbumSource together form the match.
     */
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

            // Only CreationDate is moved from UTC to local time; the pattern is passed to DateUtil
            // for that conversion.
            if (attrName.equalsIgnoreCase("CreationDate")) {
                attrValue = DateUtil.convertUTCToLocalTime(attrValue, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            }
            // ContentValues keys are case-sensitive, so the key column attributes must use the
            // exact spelling in keyColumns to be found by extractWhereClause.
            values.put(attrName, attrValue);
        }

        // Builds a where clause and its arguments from the key columns' values. keyColumns[0] is
        // only the column selected by the existence query.
        Pair<String, String[]> pairWhere = DataUtil.extractWhereClause(values,
                keyColumns);

        keyValue = pairWhere.first;
        keyArgs = pairWhere.second;

        // Updates when a row matches and inserts otherwise. doesRecordExists returns false when
        // every key value is empty, so such rows are always inserted.
        if (doesRecordExists(tableName, keyColumns[0], keyValue, keyArgs)) {
            DBInitializer.getDbHelper().updateRow2(tableName, values,
                    keyValue, keyArgs);
        } else {
            insertRow(tableName, values);
        }
    }

    /**
     * Upserts one photo row at once, matched on ProjectId, AlbumId and PhotoId, and converting URL
     * and date attributes first.
     */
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

            // Switching on the lower-cased name ignores case, while the column keeps the
            // attribute's own spelling.
            switch(attrName.toLowerCase()){
                case "fileurl":
                case "thumbnailurl":
                    // Both URL attributes go through StringUtil.formatText before storage.
                    attrValue = StringUtil.formatText(attrValue);
                    break;
                case "dateuploaded":
                case "fileurlexpirationtime":
                case "thumbnailurlexpirationtime":
                    // The upload time and both URL expiry times are moved from UTC to local time.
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

    /**
     * Reads an attribute of the first ApiConfig element, or null when there is none. A missing
     * attribute makes getNamedItem return null, and the chained call then throws; a null doc also
     * throws.
     */
    public static String getNodeValue2(Document doc, String attrName){
        String attrValue = null;

        NodeList nl = doc.getElementsByTagName("ApiConfig");

        if((nl != null) && (nl.getLength() > 0)){
            Node node = nl.item(0);
            attrValue = node.getAttributes().getNamedItem(attrName).getNodeValue();
        }

        return attrValue;
    }


	/**
	 * Text of the first element named nodeName, or null when there is none or it has no children.
	 * Only the first child node is read.
	 */
	public static String getNodeValue(Document doc, String nodeName){
		NodeList nl = doc.getElementsByTagName(nodeName);
		return ((nl.getLength() > 0) && nl.item(0).hasChildNodes() ? nl.item(0).getFirstChild().getNodeValue() : null);
				
	}
	
	/**
	 * The element name and the table name differ; the table is dirty-tracked by GUID_TX.
	 */
	private void processWaTemplateStore(Attributes attributes){
		_alSqlStrings.add(processAttributes("WORKAUTHORIZATION_SAVETEMPLATE_STORE", attributes));
	}

	private void processWoTemplateDetails(Attributes attributes){
		_alSqlStrings.add(processAttributes("WORKAUTHORIZATION_TEMPLATE_DETAILS",attributes));
	}
	
	/**
	 * Attributes overload used by startElement; the public String overload of the same name writes
	 * a whole response through processData.
	 */
	private void parseModuleSubscription(Attributes attributes){
				_alSqlStrings.add(processAttributes("ModuleSubscription",attributes));
				
	}
	
	private void processStrokes(Attributes attributes){
		_alSqlStrings.add(processAttributes("Strokes",attributes));
	}
	
	private void processAnnotations(Attributes attributes){
		_alSqlStrings.add(processAttributes("Annotations", attributes));
	}
	


	/**
	 * Builds a DYNAMIC_FORMS row and copies the known fields into _dynamicForms. _dynamicForms
	 * must already exist, so a DYNAMIC_FORMS element has to come first.
	 */
	private void processDynamicsForms(Attributes attributes) {
		int len = attributes.getLength();
		ContentValues cv = new ContentValues();
		// ISMULTIPLE defaults to 0 unless the element carries its own value, which replaces it in
		// the loop.
		cv.put("ISMULTIPLE", "0");
		for (int i = 0; i < len; i++) {
			String value = StringUtil.toString(attributes.getValue(i));

			// Each name matches on either the local or the qualified name, ignoring case, so it
			// works whether or not the parser reports namespaces.
			if ("ID".equalsIgnoreCase(attributes.getLocalName(i)) || "ID".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("ID", value);
				_dynamicForms.set_id(value);

			} else if ("FORMTYPE".equalsIgnoreCase(attributes.getLocalName(i)) || "FORMTYPE".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("FORMTYPE", value);
				_dynamicForms.set_formType(value);

			} else if ("FORMDESCRIPTION".equalsIgnoreCase(attributes.getLocalName(i)) || "FORMDESCRIPTION".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("FORMDESCRIPTION", value);
				_dynamicForms.set_desc(value);

			} else if ("MODULE".equalsIgnoreCase(attributes.getLocalName(i)) || "MODULE".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("MODULE", value);
				_dynamicForms.set_module(value);
			} else if ("FORMNAME".equalsIgnoreCase(attributes.getLocalName(i)) || "FORMNAME".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("FORMNAME", value);
				_dynamicForms.set_formName(value);
			}

			else if ("FRANID".equalsIgnoreCase(attributes.getLocalName(i)) || "FRANID".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("FRANID", value);
				_dynamicForms.set_franId(value);
			}

			else if ("PRIACCTCD".equalsIgnoreCase(attributes.getLocalName(i)) || "PRIACCTCD".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("PRIACCTCD", value);
				_dynamicForms.set_priActcd(value);
			}

			else if ("ACTIVE".equalsIgnoreCase(attributes.getLocalName(i)) || "ACTIVE".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("ACTIVE", value);
				_dynamicForms.set_active(value);
			}

			else if ("CREATION_DT".equalsIgnoreCase(attributes.getLocalName(i)) || "CREATION_DT".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("CREATION_DT", value);
				_dynamicForms.set_creationdt(value);
			}

			else if ("CREATION_USER_ID".equalsIgnoreCase(attributes.getLocalName(i)) || "CREATION_USER_ID".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("CREATION_USER_ID", value);
				_dynamicForms.set_creationuser(value);
			}

			else if ("ISEDITABLE".equalsIgnoreCase(attributes.getLocalName(i)) || "ISEDITABLE".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("ISEDITABLE", value);
				_dynamicForms.set_isEditable(value);
			}

			else if ("ISDEFAULT".equalsIgnoreCase(attributes.getLocalName(i)) || "ISDEFAULT".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("ISDEFAULT", value);
				_dynamicForms.set_isEditable(value);
			}

			else if ("ISMULTIPLE".equalsIgnoreCase(attributes.getLocalName(i)) || "ISMULTIPLE".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("ISMULTIPLE", value);
				_dynamicForms.set_isEditable(value);
			} else {

				// unknown attribute: make sure a matching column exists before storing it
				if (!GenericDAO.isColumnExists("DYNAMIC_FORMS", attributes.getLocalName(i).toUpperCase())) {
					GenericDAO.alterTable("DYNAMIC_FORMS", attributes.getLocalName(i).toUpperCase());
				}

				// Unknown attributes are stored under their upper-cased local name after the
				// column check above.
				cv.put(attributes.getLocalName(i).toUpperCase(), value);
			}

		}

		// The row is only updated, and only when a form type is already stored for this ID. An ID
		// that is not yet known writes nothing.
		String f_type = GenericDAO.getDynamicFormType(cv.getAsString("ID"));
		if (!StringUtil.isEmpty(f_type)) {
			DBInitializer.getDbHelper().updateRow2("DYNAMIC_FORMS", cv, "ID=?", cv.getAsString("ID"));
		}
	}

	/**
	 * Expression rows keep the element's own name as their table; the same holds for the dynamic
	 * field tables below.
	 */
	private void processFieldDesc(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_FIELD_EXPRESSIONS", attributes));
	}

	private void processFields(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_FIELDS", attributes));
	}

	private void processDynamicTextField(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_TEXTFIELD", attributes));
	}

	private void processDynamicNumericField(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_NUMERICFIELD", attributes));
	}

	private void processDynamicDateField(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_DATEFIELD", attributes));
	}

	private void processDynamicListField(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_LISTFIELD", attributes));
	}

	/**
	 * DYNAMIC_RECORD and DYNAMIC_FIELDRECORD are dirty-tracked by ID, so locally edited records
	 * are not overwritten.
	 */
	private void processDynamicRecord(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_RECORD", attributes));
	}

	private void processDynamicFieldRecord(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_FIELDRECORD", attributes));

	}

	private void processDynamicFieldArgs(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_FIELD_EXPRESSION_ARGS", attributes));

	}

	/**
	 * Writes one TripTable row at once instead of queueing it. Dates are normalised, and a stored
	 * row with the same GUID is replaced unless it is dirty.
	 */
	private void processTripTable(Attributes attributes) {

		int len = attributes.getLength();
		ContentValues cv = new ContentValues();
		String guid = "";
		for (int i = 0; i < len; i++) {
			String value = StringUtil.toString(attributes.getValue(i));
			// Column names are upper-cased here, so the keys put into cv are upper-case as well.
			String col = StringUtil.toString(attributes.getLocalName(i)).toUpperCase();

			if ("MAXDATE".equalsIgnoreCase(col)) {
				// convertToDate swaps T for a space, DateUtil parses that text, and the result is
				// rendered again in 24-hour form; MINDATE, CREATION_DT and UPDATE_DT get the same
				// treatment.
				value = DateUtil.formatTo24Hours(DateUtil.convertToDate(convertToDate(value)));
			} else if ("MINDATE".equalsIgnoreCase(col)) {
				value = DateUtil.formatTo24Hours(DateUtil.convertToDate(convertToDate(value)));
			}

			else if ("CREATION_DT".equalsIgnoreCase(col)) {
				value = DateUtil.formatTo24Hours(DateUtil.convertToDate(convertToDate(value)));
			}

			else if ("UPDATE_DT".equalsIgnoreCase(col)) {
				value = DateUtil.formatTo24Hours(DateUtil.convertToDate(convertToDate(value)));
			}

			else if ("GUID_TX".equalsIgnoreCase(col) && !StringUtil.isEmpty(value)) {
				guid = value;
			}

			cv.put(col, value);
		}

		// Defaults Active to 1 when the element had none. Because names were upper-cased above,
		// only the ACTIVE key can already be present.
		if (!cv.containsKey("Active") && !cv.containsKey("ACTIVE")) {
			cv.put("Active", 1);
		}

		// -1 means no stored row or a failed lookup, and 0 means not dirty; either lets the row be
		// replaced.
		int status = getDirtyFlag("TRIPTABLE", "GUID_TX", guid);
		if (status == -1 || status == 0) {
			// The old row is deleted first and the new one inserted after, as two separate calls.
			DBInitializer.getDbHelper().tryExecuteWithArgs("DELETE FROM TripTable WHERE GUID_TX=?", guid);
			CustomSQLHelper.insertRowsToTripTable(cv);
		}

	}

	/**
	 * Builds PAD_INFORMATION values and updates the stored row, matched on Guid_Tx, when it exists
	 * and is not dirty.
	 */
	private void processPadInformation(Attributes attributes) {
		int len = attributes.getLength();
		ContentValues cv = new ContentValues();

		String value;
		String col;
		Integer isDirty = 0;

		for (int i = 0; i < len; i++) {
			value = StringUtil.toString(attributes.getValue(i));

			col = attributes.getLocalName(i);

			// Both dates only get T replaced by a space.
			if ("CREATION_DT".equalsIgnoreCase(col)) {
				value = convertToDate(value);
			} else if ("UPDATE_DT".equalsIgnoreCase(col)) {
				value = convertToDate(value);
			}

			// Adds any missing column under its upper-cased name before the value is stored.
			if (!GenericDAO.isColumnExists("PAD_INFORMATION", col.toUpperCase())) {
				GenericDAO.alterTable("PAD_INFORMATION", col.toUpperCase());
			}

			cv.put(col, value);

		}
		// The Guid_Tx key must match the attribute's spelling exactly, since ContentValues keys
		// are case-sensitive.
		boolean flag = doesRecordExists("PAD_INFORMATION", "GUID_TX", "GUID_TX=?", cv.getAsString("Guid_Tx"));
		if (flag) {
			int status = getDirtyFlag("PAD_INFORMATION", "GUID_TX", cv.getAsString("Guid_Tx"));

			if (status == -1 || status == 0) {
				cv.put("DIRTY", isDirty);
				DBInitializer.getDbHelper().updateRow2("PAD_INFORMATION", cv, "GUID_TX=?", cv.getAsString("Guid_Tx"));
			}
		} else {

			cv.put("DIRTY", isDirty);

		}

	}

	/**
	 * Runs every queued statement in one transaction. If any fails, all rows queued during this
	 * document roll back, while rows written at once during the parse stay.
	 */
	@Override
	public void endDocument() throws SAXException {
		doBulkInsert(_alSqlStrings);
	}

	/**
	 * Builds the default price list insert. When the new row is active (TRUE, 1 or empty), it
	 * first clears ACTIVE on every stored row with the same PARENT_ID_TX, so only the new row is
	 * active once the queued insert runs.
	 */
	private String processAttributesForPrDefPl(String tablename, Attributes attributes) {
		int len = attributes.getLength();
		StringBuilder colNms = new StringBuilder();
		StringBuilder values = new StringBuilder();
		String isActive = "";
		String parentId = "";

		colNms.append("INSERT OR REPLACE INTO " + tablename + "(");
		// Values are joined as quoted literals, each followed by ','. For a and b the text grows
		// to 'a','b',' and the two-character trim below leaves 'a','b'.
		values.append("'");
		for (int i = 0; i < len; i++) {
			String value = StringUtil.toString(attributes.getValue(i));
			String col = attributes.getLocalName(i);

			if ("CREATION_DT".equalsIgnoreCase(col)) {
				value = convertToDate(value);
			}

			else if ("UPDATE_DT".equalsIgnoreCase(col)) {
				value = convertToDate(value);
			}

			else if ("DRYOUT_TS".equalsIgnoreCase(col)) {
				value = convertToDate(value);
			}

			else if ("AnnotationPointX".equalsIgnoreCase(col)) {
				value = reformatExponentialValue(value);
			}

			else if ("AnnotationPointY".equalsIgnoreCase(col)) {
				value = reformatExponentialValue(value);
			}

			else if ("DATA_XML".equalsIgnoreCase(col)) {
				value = decodeString(value);
			} else if ("PARENTID".equalsIgnoreCase(col) && "FLOOROBJECTPROPERTIES".equalsIgnoreCase(tablename)) {
			} else if ("PROPERTYNAME".equalsIgnoreCase(col) && "FLOOROBJECTPROPERTIES".equalsIgnoreCase(tablename)) {
			}

			else if ("PROJECT_ID_TX".equalsIgnoreCase(col) && "STROKES".equalsIgnoreCase(tablename)) {
			} else if ("LEVEL_ID_TX".equalsIgnoreCase(col) && "STROKES".equalsIgnoreCase(tablename)) {
			} else if ("PARENT_ID_TX".equalsIgnoreCase(col)) {
				parentId = value;
			} else if ("ACTIVE".equalsIgnoreCase(col)) {
				isActive = value;
			}

			// A missing column named column is renamed COL. The new name is used for both the
			// ALTER and the insert column list.
			if (!GenericDAO.isColumnExists(tablename, col.toUpperCase())) {
				if (col.toUpperCase().equalsIgnoreCase("column"))
					col = "COL";
				GenericDAO.alterTable(tablename, col.toUpperCase());
			}
			// Each value sits inside a single-quoted literal, so single quotes are turned into
			// double quotes.
			value = value.replace("'", "\"");
			values.append(value + "','");
			colNms.append(col + ",");
		}

		// Drops the trailing comma of the column list and opens the values part.
		String inserstColms = colNms.substring(0, (colNms.length() - 1)) + ") values(";
		// Drops the last two characters ,' and closes the values list.
		String inserValues = values.substring(0, (values.length() - 2)) + ")";

		String sql = inserstColms + inserValues;

		// An empty ACTIVE counts as active, so a row without that attribute also clears its
		// siblings.
		if ("TRUE".equalsIgnoreCase(isActive) || "1".equalsIgnoreCase(isActive) || StringUtil.isEmpty(isActive)) {
			try {

				// Runs now, before the insert, which stays queued until endDocument; errors are
				// ignored.
				DBInitializer.getDbHelper().tryExecuteWithArgs("UPDATE PRICING_DEFAULT_PRICELIST SET ACTIVE='0' WHERE PARENT_ID_TX=?", parentId);
			} catch (Throwable e) {
			}
		}

		return sql;
	}

	/**
	 * Runs each TableMaintainance element's TBL_MAINT_QRY_TX as SQL when its DEVICE_TYPE is IPAD
	 * or ANDROID; other device types are skipped. Each statement runs on its own, so earlier ones
	 * stay applied when a later one fails, and every error is swallowed.
	 */
	public static void execueUpdatePatchStatement(String xmlData) {
		try {
			Document doc = getXmlDocument(xmlData);
			String updatePatchTag = "TableMaintainance";
			NodeList nodes = doc.getElementsByTagName(updatePatchTag);
			int len = nodes.getLength();

			for (int i = 0; i < len; i++) {
				Node currNode = nodes.item(i);
				NodeList children = currNode.getChildNodes();
				int innerLen = children.getLength();
				String tblMaintanQry = "";
				String deviceType = "";
				for (int k = 0; k < innerLen; k++) {
					Node ifc = children.item(k);
					String nodeName = StringUtil.toString(ifc.getNodeName());
					String value = "";
					// Only the first child node's text is read; an element with no children gives
					// an empty value.
					if (ifc.getFirstChild() != null) {
						value = StringUtil.toString(ifc.getFirstChild().getNodeValue());
					}
					if ("TBL_MAINT_QRY_TX".equalsIgnoreCase(nodeName)) {
						tblMaintanQry = value;
					}

					if ("DEVICE_TYPE".equalsIgnoreCase(nodeName)) {

						// Both accepted device types are folded into one marker checked below.
						if ("IPAD".equalsIgnoreCase(value) || "ANDROID".equalsIgnoreCase(value)) {
							deviceType = "IPAD";
						}
					}

				}

				DBHelper dbHelper = DBInitializer.getDbHelper();
				try {
					// only statements meant for mobile devices are executed
					if ("IPAD".equalsIgnoreCase(deviceType)) {
						// Quotes the zero in "<> 0" comparisons, so they compare against the text
						// '0'. The pattern has no regex metacharacters, so replaceAll matches it
						// literally.
						tblMaintanQry = tblMaintanQry.replaceAll("<> 0", "<> '0'");
						dbHelper.executeWithArgs(tblMaintanQry);

					}
				} catch (Throwable e) {
				}
			}

		} catch (Throwable e) {
		}
	}

	/**
	 * Updates DOCUMENTS rows from DOCUMENTINFO elements, matched by ID, copying only the ten
	 * listed tags. Rows are only updated, never inserted, and the first failure ends the loop
	 * silently.
	 */
	public static void updateFranchiseDocumentInfo(String xmlData) {
		try {
			ContentValues cv = new ContentValues();
			Document doc = getXmlDocument(xmlData);
			String updatePatchTag = "DOCUMENTINFO";
			NodeList nodes = doc.getElementsByTagName(updatePatchTag);
			int len = nodes.getLength();

			for (int i = 0; i < len; i++) {
				Node currNode = nodes.item(i);
				// Fresh values for each element, so fields from one document do not carry over to
				// the next.
				cv = new ContentValues();
				NodeList children = currNode.getChildNodes();

				int innerLen = children.getLength();

				for (int k = 0; k < innerLen; k++) {
					Node ifc = children.item(k);
					String nodeName = StringUtil.toString(ifc.getNodeName());
					String value = "";
					if (ifc.getFirstChild() != null) {
						value = StringUtil.toString(ifc.getFirstChild().getNodeValue());
					}

					if ("ID".equalsIgnoreCase(nodeName)) {
						cv.put("ID", value);
					} else if ("NOTE".equalsIgnoreCase(nodeName)) {
						cv.put("NOTE", value);
					} else if ("DISPNM".equalsIgnoreCase(nodeName)) {
						cv.put("DISPNM", value);
					} else if ("PARENTID".equalsIgnoreCase(nodeName)) {
						cv.put("PARENTID", value);
					} else if ("PARENTTYPE".equalsIgnoreCase(nodeName)) {
						cv.put("PARENTTYPE", value);
					} else if ("INSURANCE_COMP".equalsIgnoreCase(nodeName)) {
						cv.put("INSURANCE_COMP", value);
					} else if ("ISREQUIRED".equalsIgnoreCase(nodeName)) {
						cv.put("ISREQUIRED", value);
					} else if ("FRANID".equalsIgnoreCase(nodeName)) {
						cv.put("FRANID", value);
					} else if ("PRI_ACCT_CD".equalsIgnoreCase(nodeName)) {
						cv.put("PRI_ACCT_CD", value);
					} else if ("ACTIVE".equalsIgnoreCase(nodeName)) {
						cv.put("ACTIVE", value);
					}

				}

				DBHelper dbHelper = DBInitializer.getDbHelper();
				// With no ID child, the update binds null as its argument, so no row is expected
				// to match.
				dbHelper.updateRow2("DOCUMENTS", cv, "ID=?", cv.getAsString("ID"));
			}
		} catch (Throwable e) {
		}
	}

	/** A loss document list has the same DOCUMENTINFO form as the franchise one. */
	public static void updateDocumentInfo(String xmlData) {
		updateFranchiseDocumentInfo(xmlData);
	}

	/**
	 * Writes the supervisor's profile into SUPERVISORINFO for the current
	 * SupervisorInfo.supervisor_id, then reloads the cached supervisor info. Absent attributes are
	 * written as empty strings and overwrite stored values.
	 */
	private void processUserData(Attributes attributes) {
		int len = attributes.getLength();
		String fran_id = "";
		String fname = "";
		String lname = "";
		String city = "";
		String country = "";
		String phone = "";
		String email = "";
		String priAcCd = "";
		String fran_list = "";
		String address = "";
		String maxVideoLimit = "";
		// Each name is tested separately rather than in an else-if chain, so a repeated
		// attribute's later value wins.
		for (int i = 0; i < len; i++) {
			String value = StringUtil.toString(attributes.getValue(i));
			String col = attributes.getLocalName(i);

			if ("PRI_ACCT_CD".equalsIgnoreCase(col)) {
				priAcCd = value;
			}

			if ("FRANID".equalsIgnoreCase(col)) {
				fran_id = value;
			}

			if ("FIRST_NAME".equalsIgnoreCase(col)) {
				fname = value;
			}

			if ("LAST_NAME".equalsIgnoreCase(col)) {
				lname = value;
			}

			if ("ADDRESS".equalsIgnoreCase(col)) {
				address = value;
			}

			if ("CITY".equalsIgnoreCase(col)) {
				city = value;
			}

			if ("COUNTRY".equalsIgnoreCase(col)) {
				country = value;
			}

			if ("PHONE_N".equalsIgnoreCase(col)) {
				phone = value;
			}

			if ("EMAIL_ID".equalsIgnoreCase(col)) {
				email = value;

			}

			if ("FRAN_LIST".equalsIgnoreCase(col)) {
				fran_list = value;
			}

			if ("MaxVideoLimit".equalsIgnoreCase(col)) {
				maxVideoLimit = value;
			}

		}
		ContentValues cv = new ContentValues();
		cv.put("SUPERVISOR_FRANCHISE", fran_id);
		cv.put("SUPERVISOR_PRI_ACCT_CD", priAcCd);
		cv.put("SUPERVISOR_FIRST_NAME", fname);
		cv.put("SUPERVISOR_LAST_NAME", lname);
		cv.put("CITY", city);
		cv.put("COUNTRY", country);
		cv.put("PHONE", phone);
		cv.put("EMAIL", email);
		cv.put("FRAN_LIST", fran_list);
		cv.put("ADDRESS", address);
		cv.put("MaxVideoLimit", maxVideoLimit);

		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			// Update only: if no row with that id exists, nothing changes. A failure here also
			// skips the reload.
			dbHelper.updateRow2("SUPERVISORINFO", cv, "SUPERVISOR_ID=?", SupervisorInfo.supervisor_id);

			Utils.loadSupervisorInfo();
		} catch (Throwable e) {
		}
	}

    /**
     * Process a downloaded media record and add or update it
     */
    private void processCameraImage(String tableNameModify,
                                    Attributes attributes) {
        // Reads the known attributes of one CameraImage element, then updates the existing LOSSPIC
        // row or creates a new media record.
        int len = attributes.getLength();
        String guidTx = "";
        String active = "";

        String CategoryName = "";
        String imgLat = "", imgLon = "";
        String notes = "";
        String Parent_Guid = "";
        String Parent_Type = "";
        String tag = "";
        String creationUserId = "";
        String creationDate = "";
        String LossGuid = "";
        for (int index = 0; index < len; index++) {
            String valueType = StringUtil.toString(attributes
                    .getValue(index));

            // The name is upper-cased but compared ignoring case, so any spelling matches.
            String curVal = StringUtil.toString(attributes.getLocalName(index))
                    .toUpperCase();
            if ("Parent_Guid".equalsIgnoreCase(curVal)) {
                Parent_Guid = valueType;
            }
            if ("Parent_Type".equalsIgnoreCase(curVal)) {
                Parent_Type = valueType;
            }
            if ("Guid_Tx".equalsIgnoreCase(curVal)) {
                guidTx = valueType;
            }
            if ("TAG".equalsIgnoreCase(curVal)) {
                tag = valueType;
            }
            if ("Loss_Guid".equalsIgnoreCase(curVal)) {
                LossGuid = valueType;
            }
            if ("Active".equalsIgnoreCase(curVal)) {
                active = valueType;
            }
            if ("Creation_User_Id".equalsIgnoreCase(curVal)) {
                creationUserId = valueType;
            }
            if ("Creation_Dt".equalsIgnoreCase(curVal)) {
                if (!StringUtil.isEmpty(valueType)) {
                    // Replaces every T, as convertToDate does, turning an ISO timestamp into
                    // space-separated form.
                    creationDate = valueType.replace("T", " ");
                } else {
                    creationDate = valueType;
                }

            }
            notes = "NOTE".equalsIgnoreCase(curVal) ? valueType : notes;
            // Coordinates are normalised from exponent notation; for example 1.2E1 gives 12.0.
            imgLat = "IMG_LAT".equalsIgnoreCase(curVal) ? reformatExponentialToDoubleValue(valueType)
                    : imgLat;
            imgLon = "IMG_LON".equalsIgnoreCase(curVal) ? reformatExponentialToDoubleValue(valueType)
                    : imgLon;

        }

        ContentValues values = new ContentValues();
        values.put("PARENT_ID_TX", Parent_Guid);
        values.put("PARENT_TYPE", Parent_Type);
        values.put("GUID_TX", guidTx);
        values.put("TAG", tag);
        values.put("Loss_Guid", LossGuid);
        values.put("ACTIVE", active);
        values.put("CREATION_USER_ID", creationUserId);
        values.put("CREATION_DT", creationDate);
        values.put("NOTE", notes);
        values.put("IMG_LAT", imgLat);
        values.put("IMG_LON", imgLon);
        if ("SKETCH".equalsIgnoreCase(Parent_Type)) {
            values.put("ISSKETCHPAD", "1"); // Media downloaded is of type
            // sketch, set its flag as
            // sketch
        } else {
            values.put("ISSKETCHPAD", "");
        }


        DBHelper dbHelper = DBInitializer.getDbHelper();

        // An existing image is updated in place unless downloadOption is 2, which always takes the
        // insert path.
        if (imageExists(guidTx) && downloadOption != 2) {
            // record already exists, update this
            try {
                // Update failures are printed and the element is otherwise dropped.
                dbHelper.updateRow2(tableNameModify, values, "GUID_TX=?", guidTx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The new record is created with its sketch flag, coordinates and creation
                // details; failures are printed.
                CustomSQLHelper.insertRecordToMediaForDownload(guidTx, "", imgLat, imgLon, 1, Parent_Guid, Parent_Type, tag, CategoryName, 1, LossGuid, values.getAsString("ISSKETCHPAD"), creationDate, creationUserId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * True when LOSSPIC has a row with this GUID. Any query failure counts as absent, which sends
     * processCameraImage to the insert path.
     */
    private boolean imageExists(String guid) {
        Cursor cur = null;
        boolean retVal = false;
        try {
            String sql = "Select * from losspic where guid_Tx=?";
            String[] params = new String[]{guid};
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
            if (cur.moveToNext()) {
                retVal = true;
            }
        } catch (Throwable e) {
            retVal = false;
        } finally {
            GenericDAO.closeCursor(cur);
        }

        return retVal;
    }

    /**
     * Builds the LOSSCONTACT link row for contacts whose Contact_Ref_Type is LOSS, copying only
     * GUID_TX, PARENT_ID_TX and CONTACT_TYPE. Any other type returns null, which startElement
     * skips.
     */
    private String processLossContactAttributes(Attributes attr) {

        String type = attr.getValue("Contact_Ref_Type");
        if (!"LOSS".equalsIgnoreCase(type)) {
            return null;
        }

        StringBuilder column = new StringBuilder();
        StringBuilder values = new StringBuilder();
        int len;
        column.append("INSERT OR REPLACE INTO LOSSCONTACT (");
        values.append("'");
        len = attr.getLength();
        for (int index = 0; index < len; index++) {
            String colName = attr.getLocalName(index);
            // If none of the three attributes is present, the trims below work on too-short
            // builders and throw, which ends the SAX parse.
            if ("GUID_TX".equalsIgnoreCase(colName)
                    || "PARENT_ID_TX".equalsIgnoreCase(colName)
                    || "CONTACT_TYPE".equalsIgnoreCase(colName)) {
                String attrVal = StringUtil.toString(attr.getValue(index));
                // %26quot; is a URL-encoded &quot; and becomes a double quote; single quotes then
                // become double quotes so the value fits its literal.
                String str = attrVal.replace("%26quot;", "\"");
                str = str.replace("'", "\"");
                values.append(str).append("','");
                column.append(quoteIdentifier(colName)).append(",");
            }
        }
        // Drops the trailing comma; the values part drops its trailing ,' the same way.
        String part1 = column.substring(0, column.length() - 1);
        part1 += ") values(";
        String part2 = values.substring(0, values.length() - 2) + ")";
        return part1 + part2;
    }

    /**
     * Builds an INSERT OR REPLACE for a contact row with the name and email columns encoded and an
     * ISENCRYPTED column of 1 appended.
     */
    private String processContactAttributes(String table, Attributes attr) {
        StringBuilder column = new StringBuilder();
        StringBuilder values = new StringBuilder();
        int len;
        column.append("INSERT OR REPLACE INTO " + table + "(");
        values.append("'");
        len = attr.getLength();
        for (int index = 0; index < len; index++) {
            String attrVal = StringUtil.toString(attr.getValue(index));
            String str = attrVal.replace("%26quot;", "\"");
            String colName = attr.getLocalName(index);
            // Missing columns are added under the attribute's own name, without upper-casing.
            if (!GenericDAO.isColumnExists(table, colName)) {
                GenericDAO.alterTable(table, colName);
            }
            // Email is encoded only when non-empty, while the three name columns are encoded even
            // when empty.
            if ("CONTACT_EMAIL_TX".equalsIgnoreCase(colName)) {
                if (!StringUtil.isEmpty(str)) {
                    str = StringUtil.getEncodedData(str);
                }
            } else if ("CONTACT_FIRST_NM".equalsIgnoreCase(colName) || "CONTACT_MIDDLE_NM".equalsIgnoreCase(colName) || "CONTACT_LAST_NM".equalsIgnoreCase(colName)) {
                str = StringUtil.getEncodedData(str);
            }

            str = str.replace("'", "\"");
            column.append(quoteIdentifier(colName)).append(",");
            values.append(str).append("','");
        }
        // The suffix 1'). is chosen so the two-character trim below still leaves the closing
        // quote. For columns A and B with values x and y, the result is INSERT OR REPLACE INTO
        // CONTACT("A","B",ISENCRYPTED) values('x','y','1').
        values.append("1').");
        // ISENCRYPTED is appended last, matching the 1 added to the values.
        column.append("ISENCRYPTED").append(",");
        String part1 = column.substring(0, column.length() - 1);
        part1 += ") values(";
        String part2 = values.substring(0, values.length() - 2) + ")";
        return part1 + part2;
    }

    /**
     * Builds an address row with ADDRESS_TX encoded and ISENCRYPTED 1 appended. For a Risk
     * Location address with a known tenant county, an Address_County column is inserted just
     * before Address_Type.
     */
    private String processAddressAttributes(String table, Attributes attr) {
        StringBuilder columnsBuilder = new StringBuilder();
        StringBuilder valuesBuilder = new StringBuilder();

        columnsBuilder.append(String.format("INSERT OR REPLACE INTO %s (", table));
        valuesBuilder.append("'");
        int len = attr.getLength();
        for (int index = 0; index < len; index++) {
            String attrVal = StringUtil.toString(attr.getValue(index));
            String str = attrVal.replace("%26quot;", "\"");
            String colName = attr.getLocalName(index);
            if (!GenericDAO.isColumnExists(table, colName)) {
                GenericDAO.alterTable(table, colName);
            }
            // The county is added in addition to Address_Type, whose own column and value are
            // still appended below.
            if ("Address_Type".equalsIgnoreCase(colName) && "Risk Location".equalsIgnoreCase(str) && !StringUtil.isEmpty(_tenantCounty)) {
                columnsBuilder.append(String.format("%s,", "Address_County"));
                valuesBuilder.append(String.format("%s','", _tenantCounty.replace("'", "\"")));
            } else if ("ADDRESS_TX".equalsIgnoreCase(colName)) {
                // Only the street text is encoded; in the Risk Location branch the else-if means
                // ADDRESS_TX is never the current name anyway.
                str = StringUtil.getEncodedData(str);
            }
            str = str.replace("'", "\"");
            columnsBuilder.append(String.format("%s,", quoteIdentifier(colName)));
            valuesBuilder.append(String.format("%s','", str));
        }
        columnsBuilder.append(String.format("%s,", "ISENCRYPTED"));
        // Here ISENCRYPTED's value is added like every other value, and the same two-character
        // trim leaves '1' as the last literal.
        valuesBuilder.append("1").append("','");

        String part1 = columnsBuilder.substring(0, columnsBuilder.length() - 1);
        part1 += ") values(";
        String part2 = valuesBuilder.substring(0, valuesBuilder.length() - 2) + ")";
        return part1 + part2;
    }

    /**
     * Same layout as processContactAttributes, with only PHONE_NB encoded.
     */
    private String processPhoneAttributes(String table, Attributes attr) {
        StringBuilder column = new StringBuilder();
        StringBuilder values = new StringBuilder();
        int len;
        column.append("INSERT OR REPLACE INTO " + table + "(");
        values.append("'");
        len = attr.getLength();
        for (int index = 0; index < len; index++) {
            String attrVal = StringUtil.toString(attr.getValue(index));
            String str = attrVal.replace("%26quot;", "\"");
            String colName = attr.getLocalName(index);
            if (!GenericDAO.isColumnExists(table, colName)) {
                GenericDAO.alterTable(table, colName);
            }
            if ("PHONE_NB".equalsIgnoreCase(colName)) {
                str = StringUtil.getEncodedData(str);
            }
            str = str.replace("'", "\"");
            column.append(quoteIdentifier(colName)).append(",");
            values.append(str).append("','");
        }
        // Same suffix as in processContactAttributes, so the trim leaves '1' as the last literal.
        values.append("1').");
        column.append("ISENCRYPTED").append(",");
        String part1 = column.substring(0, column.length() - 1);
        part1 += ") values(";
        String part2 = values.substring(0, values.length() - 2) + ")";
        return part1 + part2;
    }

    /**
     * Deletes the stored MaxVideoLimit rows and rows with no TYPE for every user, then stores one
     * config row built from KEY, VALUE and LEVEL. The delete runs for every APPCONFIG element,
     * whatever its key.
     */
    private void processAttributesForAppConfig(String tableNameModify,
                                               Attributes attributes) {
        int len = attributes.getLength();
        ContentValues values = null;
        try {
            String sql = "DELETE FROM USERCONFIGURATIONS WHERE TYPE=? OR TYPE IS NULL";
            String[] params = new String[]{"MaxVideoLimit"};

            DBInitializer.getDbHelper().executeWithArgs(sql, params);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Collects only KEY, VALUE and LEVEL; other attributes are ignored.
        AppConfig appConfig = new AppConfig();
        for (int index = 0; index < len; index++) {
            String curVal = attributes.getLocalName(index);
            if ("KEY".equalsIgnoreCase(curVal)) {
                appConfig.setKey(StringUtil.toString(attributes.getValue(index)));
                continue;
            }

            if ("VALUE".equalsIgnoreCase(curVal)) {
                appConfig.setValue(StringUtil.toString(attributes.getValue(index)));
                continue;
            }

            if ("LEVEL".equalsIgnoreCase(curVal)) {
                appConfig.setLevel(StringUtil.toString(attributes.getValue(index)));
            }
        }
        values = new ContentValues();
        // Level 0 is stored under the shared MICA user id, and every other level under the current
        // supervisor id.
        if ("0".equalsIgnoreCase(appConfig.getLevel())) {
            values.put("USER_ID", "MICA");
        } else {
            values.put("USER_ID", SupervisorInfo.supervisor_id);
        }
        values.put("TYPE", appConfig.getKey());
        values.put("CONFIG_VALUE", appConfig.getValue());
        try {
            DBInitializer.getDbHelper();
            // Insert failures are printed; the delete above has already run.
            CustomSQLHelper.insertRowToUserConfig(values.getAsString("USER_ID"), appConfig.getKey(), appConfig.getValue());
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    /**
     * Upserts a USERCONFIGURATIONS row keyed by USER_ID and TYPE. Attribute names become column
     * names unchanged, so the keys must be spelled USER_ID, TYPE and CONFIG_VALUE exactly to be
     * found.
     */
    private void processUserConfigurations(String tableNameModify,
                                           Attributes attributes) {
        int len = attributes.getLength();
        ContentValues values = new ContentValues();

        for (int index = 0; index < len; index++) {
            String valueType = StringUtil.toString(attributes
                    .getValue(index));
            values.put(attributes.getLocalName(index), valueType);
        }

        // An element with no attributes writes nothing.
        if (values.size() == 0) {
            return;
        }

        String[] params = new String[]{values.getAsString("USER_ID"), values.getAsString("TYPE")};

        // When both key values are empty, doesRecordExists returns false and the insert path runs.
        if (doesRecordExists(tableNameModify, "TYPE", "USER_ID = ? AND TYPE = ? ", params)) {
            DBInitializer.getDbHelper().updateRow2(
                    tableNameModify, values, "USER_ID = ? AND TYPE = ? ",
                    params);
        } else {
            // New rows get only the three key fields; any other attribute is written only on the
            // update path.
            CustomSQLHelper.insertRowToUserConfig(values.getAsString("USER_ID"), values.getAsString("TYPE"),
                    values.getAsString("CONFIG_VALUE"));
        }
    }

    /**
     * Turns one element's attributes into an INSERT OR REPLACE string for tableName. Each value is
     * converted by column name, the column is renamed or created if needed, and the values become
     * single-quoted literals. For tables tracked by a DIRTY column, it returns an empty string,
     * which doBulkInsert skips, when the stored row has unsent changes.
     */
    private String processAttributes(String tableName, Attributes attributes) {
        int len = attributes.getLength();
        StringBuilder colBuilder = new StringBuilder();
        StringBuilder valBuilder = new StringBuilder();
        // The table name is quoted as an identifier, while values are spliced in as text literals.
        colBuilder.append("INSERT OR REPLACE INTO " + quoteIdentifier(tableName) + "(");
        valBuilder.append("'");
        // Key values captured during the loop, used by the dirty-flag lookups, the strokes delete,
        // and the default timestamps added after the loop.
        String fpid = "";
        String fid = "";
        String levelid = "";
        String pname = "";
        String id = "";
        String guidTx = "";
        String uniqueId ="";
        String waTempId = "";
        String jobNo = "";
        String cd = "";
        String ud = "";
        String ldt = "";
        String waTimeStamp = "";
        String waDetId = "";
        for (int ii = 0; ii < len; ii++) {
            // %26quot; becomes a double quote before any other handling.
            String value = StringUtil.toString(attributes.getValue(ii)).replace("%26quot;", "\"");
            String localName = attributes.getLocalName(ii);

            // Map risk contact attributes to tenant columns
            boolean isTNC = "Risk_Contact_Nm".equalsIgnoreCase(attributes.getLocalName(ii));
            // The risk contact renames are tried first, so those columns never reach the rest of
            // this chain.
            if (isTNC || "Risk_Contact_Nm".equalsIgnoreCase(attributes.getQName(ii))) {
                localName = "TENANT_FULL_NAME";
            } else if ("Risk_CONTACT_F_NM".equalsIgnoreCase(attributes.getLocalName(ii)) || "Risk_CONTACT_F_NM".equalsIgnoreCase(attributes.getQName(ii))) {
                localName = "TENANT_FIRST_NAME";
            } else if ("Risk_CONTACT_M_NM".equalsIgnoreCase(attributes.getLocalName(ii)) || "Risk_CONTACT_M_NM".equalsIgnoreCase(attributes.getQName(ii))) {
                localName = "TENANT_MIDDLE_NAME";
            } else if ("Risk_CONTACT_L_NM".equalsIgnoreCase(attributes.getLocalName(ii)) || "Risk_CONTACT_L_NM".equalsIgnoreCase(attributes.getQName(ii))) {
                localName = "TENANT_LAST_NAME";
            } else if ("Risk_Contact_Email_Tx".equalsIgnoreCase(attributes.getLocalName(ii)) || "Risk_Contact_Email_Tx".equalsIgnoreCase(attributes.getQName(ii))) {
                localName = "TENANT_EMAIL";
            } else if ("CREATION_DT".equalsIgnoreCase(localName)) {
                cd = convertToDate(value);
                value = cd;
            } else if ("ID".equalsIgnoreCase(localName)) {
                id = value;
            } else if ("GD_TXT".equalsIgnoreCase(localName)) {
                // %20 becomes a space for these three text columns.
                value = value.replace("%20", " ");
            } else if ("COMMENT".equalsIgnoreCase(localName)) {
                value = value.replace("%20", " ");
            } else if ("COMMENTTEXT".equalsIgnoreCase(localName)) {
                value = value.replace("%20", " ");
            } else if ("WA_TEMPLATE_DET_ID".equalsIgnoreCase(localName)) {
                waDetId = value;
            } else if ("JOBNO".equalsIgnoreCase(localName)) {
                // jobNo is captured only for the template details table, where it is part of the
                // dirty-flag key.
                if ("WORKAUTHORIZATION_TEMPLATE_DETAILS".equalsIgnoreCase(tableName)) {
                    jobNo = value;
                }
            } else if ("WA_TEMPLATE_ID".equalsIgnoreCase(localName)) {
                waTempId = value;
            } else if ("EmailId".equalsIgnoreCase(localName)) {
                if ("WorkAuthSignRequestLog".equalsIgnoreCase(tableName)) {
                    // Email is encoded only in the signature request log table.
                    value =  StringUtil.getEncodedData(value);
                }
            } else if ("ManufacturerKey".equalsIgnoreCase(localName)) {
                if ("QSManufacturerKeys".equalsIgnoreCase(tableName)) {
                     value =StringUtil.getEncodedData(value);
                }
            } else if ("VISIBLE_BY_DEF".equalsIgnoreCase(localName)) {
                // In this table TRUE becomes 1 and FALSE 0; any other value, such as 1, passes
                // through unchanged. ACTIVE and REQUIRED below follow the same rule.
                if ("TRIP_WORKFLOW_ITEMS".equalsIgnoreCase(tableName)) {
                    if (!"FALSE".equalsIgnoreCase(value)) {
                        if ("TRUE".equalsIgnoreCase(value))
                            value = "1";
                    } else {
                        value = "0";
                    }
                }
            } else if ("ACTIVE".equalsIgnoreCase(localName)) {
                if ("TRIP_WORKFLOW_ITEMS".equalsIgnoreCase(tableName)) {
                    if (!"FALSE".equalsIgnoreCase(value)) {
                        if ("TRUE".equalsIgnoreCase(value))
                            value = "1";
                    } else {
                        value = "0";
                    }
                }
            } else if ("ACT_NM".equalsIgnoreCase(localName)|| "ACT_DESC".equalsIgnoreCase(localName)) {
                // unescape special characters received in xml format.
                if ("ACTION_ITEM".equalsIgnoreCase(tableName)) {
                    // %26 becomes & first, so an encoded entity such as %26amp; unescapes to &.
                    value = StringEscapeUtils.unescapeXml(value.replace("%26", "&"));
                }
            } else if ("REQUIRED".equalsIgnoreCase(localName)) {
                if ("TRIP_WORKFLOW_ITEMS".equalsIgnoreCase(tableName)) {
                    if (!"FALSE".equalsIgnoreCase(value)) {
                        if ("TRUE".equalsIgnoreCase(value))
                            value = "1";
                    } else {
                        value = "0";
                    }
                }
            } else if ("STATUS_CD".equalsIgnoreCase(localName)) {
                if ("ACTION_ITEM_STATUS".equalsIgnoreCase(tableName)) {
                    // A status code of C is stored as V in this table.
                    if ("C".equalsIgnoreCase(value))
                        value = "V";
                }
            } else if ("UPDATE_DT".equalsIgnoreCase(localName)) {
                ud = convertToDate(value);
                value = ud;
            } else if ("LOG_DET_TS".equalsIgnoreCase(localName)) {
                // An empty value falls back to the creation date, but only when CREATION_DT came
                // earlier in the element; otherwise it stays empty.
                if(StringUtil.isEmpty(value))
                    value = cd;
                value =convertToDate(value);
                // ldt only marks that a log timestamp was given; its emptiness decides below
                // whether LOG_DET_TS is added.
                ldt = DateUtil.formatTo24Hours(DateUtil.convertToDate(value));
            } else if ("TIMESTAMP".equalsIgnoreCase(localName)) {
                if(StringUtil.isEmpty(value))
                    value = cd;
                value = convertToDate(value);
                // waTimeStamp likewise only marks that TIMESTAMP was given.
                waTimeStamp = DateUtil.formatTo24Hours(DateUtil.convertToDate(value));
            } else if ("PROPERTYNAME".equalsIgnoreCase(localName)) {
                if ("FloorObjectProperties".equalsIgnoreCase(tableName)) {
                    value = StringUtil.toString(value);
                    // Any case of AirmoverType is stored as AirMoverType in this table.
                    if ("AirmoverType".equalsIgnoreCase(value)) {
                        value = "AirMoverType";
                    }
                }
            } else if ("PROPERTYVALUE".equalsIgnoreCase(localName)) {
                if ("FloorObjectProperties".equalsIgnoreCase(tableName)) {
                    value = StringUtil.toString(value);
                    if ("DESICCANT".equalsIgnoreCase(value)) {
                        // In this table, DESICCANT values are stored as DEHUMIDIFIER.
                        value = "DEHUMIDIFIER";
                    }
                }
            } else if ("Tag1".equalsIgnoreCase(localName)) {
                // For ComplianceNotes the tag columns are renamed: Tag1 to ItemId, TagType and
                // Tag1Type both to ItemType, and Tag2 to TRIPID.
                if ("ComplianceNotes".equalsIgnoreCase(tableName)) {
                    localName = "ItemId";
                }
            } else if ("TagType".equalsIgnoreCase(localName)) {
                if ("ComplianceNotes".equalsIgnoreCase(tableName)) {
                    localName = "ItemType";
                }
            } else if ("Tag1Type".equalsIgnoreCase(localName)) {
                if ("ComplianceNotes".equalsIgnoreCase(tableName)) {
                    localName = "ItemType";
                }
            } else if ("Tag2".equalsIgnoreCase(localName)) {
                if ("ComplianceNotes".equalsIgnoreCase(tableName)) {
                    localName = "TRIPID";
                }
            } else if ("DUE_DT".equalsIgnoreCase(localName)) {
                if (!StringUtil.isEmpty(value)) {
                    // An empty due date is left as it is.
                    value = convertToDate(value);
                }
            } else if ("DRYOUT_TS".equalsIgnoreCase(localName)) {
                value = convertToDate(value);
            }

            // A second chain, independent of the first, so a column handled above can be
            // transformed again here. For ProjectPictureTags the table test is the first branch,
            // so none of the later branches in this chain run for that table, whatever the column.
            if ("ProjectPictureTags".equalsIgnoreCase(tableName)) {
                if ("ProgramId".equalsIgnoreCase(localName)) {
                    localName = "PROGRAMGUID";
                }
            } else if("LEVEL_NM".equalsIgnoreCase(localName)){
                // convert encoded line breaks (%26#xA;) back to new lines
                value = value.replaceAll("%26#xA;","\n");
            }
            else if ("AnnotationPointX".equalsIgnoreCase(localName)) {
                // Truncated to an integer, so 12.9 gives 12.
                value = reformatExponentialValue(value);
            }else if ("AnnotationPointY".equalsIgnoreCase(localName)) {
                value = reformatExponentialValue(value);
            }else if ("IMG_LAT".equalsIgnoreCase(localName)) {
                // Normalised to plain double text, so 1.5E2 gives 150.0.
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if ("IMG_LON".equalsIgnoreCase(localName)) {
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }
            else if("Area_Length_Dc".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("Area_Width_Dc".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("Area_Height_Dc".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("Area_Unit_Price_Dc".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("Area_Sq_Feet_Dc".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("Area_Ln_Feet_Dc".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("Area_Cb_Feet_Dc".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("AREA_AFFECTED_SQ_FEET".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("AREA_AFFECTED_LN_FEET".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("X1".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("X2".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("Y1".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("Y2".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }
            else if("START_DEHU_READING".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("END_DEHU_READING".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }
            else if("AFF_LN_FT_PERCENT_DC".equalsIgnoreCase(localName)){
                // Percentages are rounded to whole numbers with .5 going down, so 33.5 gives 33
                // and 33.6 gives 34.
                value = ParsingUtil.reformatExponentialToDoubleValueForPercDc(value);
            }else if("AFF_SQ_FT_PERCENT_DC".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValueForPercDc(value);
            }else if("WALL_AFF_SQFT_DC".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("WALL_AFF_SQFT_PER".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValueForPercDc(value);
            }else if("FLOOR_AFF_SQFT_DC".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("FLOOR_AFF_SQFT_PER".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValueForPercDc(value);
            }else if("CEIL_AFF_SQFT_DC".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("CEIL_AFF_SQFT_PER".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValueForPercDc(value);
            }else if("TOT_AFF_SQFT_DC".equalsIgnoreCase(localName)){
                if(!StringUtil.isEmpty(value)){
                    value = ParsingUtil.reformatExponentialToDoubleValue(value);
                }
            }else if("TOT_AFF_SQFT_PER".equalsIgnoreCase(localName)){
                if(!StringUtil.isEmpty(value)){
                    value = ParsingUtil.reformatExponentialToDoubleValueForPercDc(value);
                }
            }else if("WALL_SQFT".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("FLOOR_SQFT".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("CEIL_SQFT".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("TOT_SQFT".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("WALL_AFF_SQFT_DC".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("WALL_AFF_SQFT_PER".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValueForPercDc(value);
            }else if("LOWER_WALL_SQFT".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("LOWER_WALL_AFF_SQFT_DC".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("LOWER_WALL_AFF_SQFT_PER".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValueForPercDc(value);
            }else if("AREA_AFF_CBFT_DC".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("AREA_AFF_CBFT_PER".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValueForPercDc(value);
            }else if("BOD_FACTOR".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("BC_FACTOR".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("HVAC_FACTOR".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("WEATHER_FACTOR".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("CLASS_FACTOR".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("WALL_AFF_SQFT_DC".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }else if("WALL_AFF_SQFT_PER".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValueForPercDc(value);
            }else if("WALL_SQFT_DC".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }
            else if("LOWER_WALL_SQFT_DC".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }
            else if("LOW_RANGE".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }
            else if("HIGH_RANGE".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }
            else if("Voltage".equalsIgnoreCase(localName)){
                // The meter electrical and airflow values get the same double conversion as the
                // area measures.
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }
            else if("Amperage".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }
            else if("SCFM".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }
            else if("AHAM".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValue(value);
            }
            else if("LOWER_WALL_AFF_SQFT_PER".equalsIgnoreCase(localName)){
                value = ParsingUtil.reformatExponentialToDoubleValueForPercDc(value);
            }
            else if("DATA_XML".equalsIgnoreCase(localName)){
                // Entity text in the XML payload is turned back into < > and ".
                value = decodeString(value);
            }
            else if ("PARENTID".equalsIgnoreCase(localName)) {
                if ("FLOOROBJECTPROPERTIES".equalsIgnoreCase(tableName)) {
                    // Captured for the two-column FloorObjectProperties dirty lookup.
                    fpid = value;
                }
            } else if ("GUID_TX".equalsIgnoreCase(localName)) {
                // guidTx is the key for most of the dirty lookups below.
                guidTx = value;
                // An assigned loss's GUID becomes the stored LOSSID, which the download's end looks the loss up by.
                if (_assignedLoss && "LOSS".equalsIgnoreCase(tableName))
                    Utils.setKeyValue("LOSSID", value);
            } else if ("UNIQUEID".equalsIgnoreCase(localName)) {
                // UNIQUEID is the key for the moisture and floor-object tables.
                uniqueId = value;
            }
            else if ("PROPERTYNAME".equalsIgnoreCase(localName)) {
                if ("FLOOROBJECTPROPERTIES".equalsIgnoreCase(tableName)) {
                    // The property name is the second half of the FloorObjectProperties key.
                    pname = value;
                }
            } else if ("PROJECT_ID_TX".equalsIgnoreCase(localName)) {
                if ("STROKES".equalsIgnoreCase(tableName)) {
                    // Project and level ids select which stored strokes are deleted before this
                    // row is queued.
                    fid = value;
                }
            } else if ("LEVEL_ID_TX".equalsIgnoreCase(localName)) {
                if ("STROKES".equalsIgnoreCase(tableName)) {
                    levelid = value;
                }
            }
            else if ("ProjectId".equalsIgnoreCase(localName)) {

            }else if ("LevelId".equalsIgnoreCase(localName)) {

            }
            // Address value must be replaced with new line data
            else if ("ADDRESS_TX".equalsIgnoreCase(localName)) {
                value = value.replace("%26#xA;","\n");
            }else if ("SIG_ABSORB".equalsIgnoreCase(localName)) {
                // TRUE and FALSE become 1 and 0; other values pass through unchanged.
                // FLOOR_WET_ONLY below follows the same rule.
                if ("TRUE".equalsIgnoreCase(value)) {
                    value = "1";
                }else if("FALSE".equalsIgnoreCase(value)){
                    value = "0";
                }
            }else if ("FLOOR_WET_ONLY".equalsIgnoreCase(localName)) {
                if ("TRUE".equalsIgnoreCase(value)) {
                    value = "1";
                }else if("FALSE".equalsIgnoreCase(value)){
                    value = "0";
                }
            }

            // Column check: rename reserved names and add missing columns
            String colname = localName.toUpperCase();
            // The check uses the upper-cased name. A missing column named column or ORDER is
            // renamed COL or ORDER_NB, and that new name is used for both the ALTER and the
            // insert.
            if (!GenericDAO.isColumnExists(tableName, colname)) {
                if (colname.toUpperCase().equalsIgnoreCase("column")) {
                    localName = "COL";
                }
                if (colname.toUpperCase().equalsIgnoreCase("ORDER")) {
                    localName = "ORDER_NB";
                }
                // A failed ALTER is printed, and the column is still used in the insert.
                try {
                    if (!GenericDAO.isColumnExists(tableName, localName.toUpperCase())) {
                        GenericDAO.alterTable(tableName, localName.toUpperCase());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //appending '' for every value.
           valBuilder.append(value.replace("'", "\"")+"','");
            // The column is quoted with the spelling it has after the renames above.
            colBuilder.append(quoteIdentifier(localName)+",");
        }


            //delete stroke table records for level before inserting
            if("STROKES".equalsIgnoreCase(tableName)){
                try {
                    // Runs at once while the insert only runs at endDocument. So the deletes of
                    // all Strokes elements for one level happen before any of their inserts, and
                    // every one of those inserts survives.
                    DBInitializer.getDbHelper().tryExecuteWithArgs("DELETE FROM Strokes WHERE PROJECT_ID_TX=? AND LEVEL_ID_TX=?", fid, levelid);
                } catch (Throwable e) {
                }
            }

            // -1 stands for no stored row, a failed lookup, downloadOption 3, or a table that is
            // not tracked; each lets the row be written.
            int dflag = -1;
            // Set for every table in the chain below; those rows get DIRTY 0 appended to the
            // insert.
            boolean addDirtyFlag = false;
        if ("DRY_LEVEL".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("DRY_LEVEL", "GUID_TX", guidTx);
        } else if ("WORK_AUTH_SIG".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("WORK_AUTH_SIG", "GUID_TX", guidTx);
        } else if ("SKETCHNAME".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("SKETCHNAME", "GUID_TX", guidTx);
        } else if ("SKETCHDETAILS".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("SKETCHDETAILS", "GUID_TX", guidTx);
        } else if ("WORKAUTHORIZATION_SAVETEMPLATE_STORE".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("WORKAUTHORIZATION_SAVETEMPLATE_STORE", "GUID_TX", guidTx);
        } else if ("DRY_AREA".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("DRY_AREA", "GUID_TX", guidTx);
        } else if ("DRY_LOG_DETAIL".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("DRY_LOG_DETAIL", "GUID_TX", guidTx);
            }  else if ("DRY_OUTSIDE_LOG_DETAIL".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("DRY_OUTSIDE_LOG_DETAIL", "GUID_TX", guidTx);
        }  else if ("MOISTUREREADING".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("MOISTUREREADING", "UNIQUEID", uniqueId);
        }  else if ("MoistureMappingPoints".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("MoistureMappingPoints", "UNIQUEID", uniqueId);
        }  else if ("FLOOROBJECTWALLS".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("FLOOROBJECTWALLS", "UNIQUEID", uniqueId);
        }  else if ("FLOOROBJECT".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("FLOOROBJECT", "UNIQUEID", uniqueId);
        }  else if ("FloorObjectProperties".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            // Matched on parent and property name; during this lookup, stored WIDTH and HEIGHT
            // rows for the parent are deleted.
            dflag = getDirtyFlag("FloorObjectProperties","PARENTID",fpid,"PROPERTYNAME",pname);
        }  else if ("DRY_CHAMBER_AREA".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("DRY_CHAMBER_AREA", "GUID_TX", guidTx);
        } else if ("DRY_CHAMBER".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("DRY_CHAMBER", "GUID_TX", guidTx);
        } else if ("LINE_ITEM".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("LINE_ITEM", "GUID_TX", guidTx);
        } else if ("PAD_DATES".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("PAD_DATES", "GUID_TX", guidTx);
        } else if ("PAD_INFORMATION".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("PAD_INFORMATION", "GUID_TX", guidTx);
        } else if ("DYNAMIC_RECORD".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("DYNAMIC_RECORD", "ID", id);
        } else if ("DYNAMIC_FIELDRECORD".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("DYNAMIC_FIELDRECORD", "ID", id);
        } else if("Dehu_OdometerReadings".equalsIgnoreCase(tableName)){
            addDirtyFlag = true;
            dflag = getDirtyFlag("Dehu_OdometerReadings","GUID_TX",guidTx);
        }else if ("PRICING_SAVED_ITEMS".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("PRICING_SAVED_ITEMS", "ID", id);
        } else if ("WATEMPLATECHECKBOXDETAIL".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            dflag = getDirtyFlag("WATEMPLATECHECKBOXDETAIL", "GUID_TX", guidTx);
        } else if ("WORKAUTHORIZATION_TEMPLATE_DETAILS".equalsIgnoreCase(tableName)) {
            addDirtyFlag = true;
            // This table has no single key column, so the lookup uses template detail id, template
            // id and job number.
            dflag = getDirtyFlagForManualData(waDetId, waTempId, jobNo);
        }

        // skip the record unless its dirty flag is -1 or 0
        if (dflag != -1 && dflag != 0){
            // The empty string is skipped by doBulkInsert, so a dirty local row keeps its values.
            return "";
        }
        // Drops the trailing comma from the column list.
        String columns = colBuilder.substring(0, colBuilder.length() - 1);
        //if the tables are eligible for flagging
        if (addDirtyFlag) {
            // A downloaded row matches the server, so it is stored as clean.
            columns += ",DIRTY";
        }

            //Adding Creation Date date , update date , timestamp column.
            if("DRY_LOG_DETAIL".equalsIgnoreCase(tableName)||"DRY_OUTSIDE_LOG_DETAIL".equalsIgnoreCase(tableName)
                    ||"MOISTUREREADING".equalsIgnoreCase(tableName)){
                // Missing dates are filled: CREATION_DT and UPDATE_DT, plus LOG_DET_TS for the two
                // log detail tables or TIMESTAMP for moisture readings. The columns added here are
                // matched one to one by the values added below.
                if(StringUtil.isEmpty(cd)){
                    columns +=",CREATION_DT";
                }
                if(StringUtil.isEmpty(ud)){
                    columns +=",UPDATE_DT";
                }
                if("DRY_LOG_DETAIL".equalsIgnoreCase(tableName)||"DRY_OUTSIDE_LOG_DETAIL".equalsIgnoreCase(tableName)){
                    if(StringUtil.isEmpty(ldt)){
                        columns +=",LOG_DET_TS";
                    }
                }else{
                    if(StringUtil.isEmpty(waTimeStamp)){
                        columns +=",TIMESTAMP";
                    }
                }
            }

        String insertCol = columns+") values(";
        // Drops the trailing ,' so the last literal stays closed; 'x','y',' becomes 'x','y'.
        String value = valBuilder.substring(0,valBuilder.length()-2);
        //if the tables are eligible for flagging, this logic will be applied
        if (addDirtyFlag)
            value += "," + 0;
            // Values are added in the same order as the columns were added above.
            if("DRY_LOG_DETAIL".equalsIgnoreCase(tableName)||"DRY_OUTSIDE_LOG_DETAIL".equalsIgnoreCase(tableName)||"MOISTUREREADING".equalsIgnoreCase(tableName)){
                if(StringUtil.isEmpty(cd)){
                    // With no creation date, the current UTC time is used and reused for the
                    // defaults that follow.
                    cd = StringUtil.getUTCTime1();
                    value += ",'"+cd+"'";
                }
                if(StringUtil.isEmpty(ud)){
                    value += ",'"+cd+"'";
                }else{
                    // When UPDATE_DT was given, its value fills the remaining timestamp. For
                    // example, with no CREATION_DT but an UPDATE_DT of u, CREATION_DT gets the
                    // current time and LOG_DET_TS gets u.
                    cd = ud;
                }
                if("DRY_LOG_DETAIL".equalsIgnoreCase(tableName)||"DRY_OUTSIDE_LOG_DETAIL".equalsIgnoreCase(tableName)){
                    if(StringUtil.isEmpty(ldt)){
                        value += ",'"+cd+"'";
                    }
                }else{
                    if(StringUtil.isEmpty(waTimeStamp)){
                        value +=",'"+cd+"'";
                    }
                }
            }
            String valueCol = value + ")";
            // For DRY_AREA with attributes A=x and B=y and no stored row, this gives INSERT OR
            // REPLACE INTO "DRY_AREA"("A","B",DIRTY) values('x','y',0).
            String insertStmt = insertCol + valueCol;
        return insertStmt;
    }

	/**
	 * Looks up DIRTY by the three-part key and takes the first matching row. Returns -1 when
	 * downloadOption is 3, when no row matches, or when the query throws.
	 */
	private int getDirtyFlagForManualData(String wa_template_det_id,
			String wa_tempate_id, String jobNo) {
		int flag = -1;
		if (this.downloadOption == 3) {
			return flag;
		}
		// The three values are bound in the order of the WHERE clause.
		String args[] = {wa_template_det_id, wa_tempate_id, jobNo};
		String sql = "SELECT DIRTY FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE WA_TEMPLATE_DET_ID=? AND WA_TEMPLATE_ID=? AND JOBNO=?";
		Cursor cursor = null;
		try {
			SQLiteDatabase database = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = database.rawQuery(sql, args);
			// Only the first matching row is read.
			if (cursor.moveToNext()) {
				flag = cursor.getInt(0);
			}
		} catch (Throwable throwable) {
		}
		// Runs on every path. The cursor is still null if rawQuery threw.
		GenericDAO.closeCursor(cursor);
		return flag;
	}

	/**
	 * Returns -1 for option 3, no match or any failure. Table and column are quoted identifiers,
	 * and only the id is bound.
	 */
	private int getDirtyFlag(String tableName, String colName, String id) {

		int flag = -1;
		if (downloadOption == 3)
			return flag;

		String args[] = { id };
		// Identifiers are quoted, and the id is bound as an argument. An empty id only matches
		// rows whose key is empty.
		String sql = "SELECT DIRTY FROM " + quoteIdentifier(tableName)
				+ " WHERE " + quoteIdentifier(colName) + "=?";
		Cursor cursor = null;

		try {
			SQLiteDatabase database = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = database.rawQuery(sql, args);
			if (cursor.moveToNext()) {
				// Return the Dirty Flag.
				flag = cursor.getInt(0);
			}
		} catch (Throwable e) {
		}
		GenericDAO.closeCursor(cursor);
		return flag;

	}

	/**
	 * Dirty lookup for tables keyed by two columns, as FloorObjectProperties is by PARENTID and
	 * PROPERTYNAME. propid carries the property name that is matched against propName.
	 */
	private int getDirtyFlag(String tableName, String colName, String id,
			String propName, String propid) {

		int flag = -1;
		// Option 3 returns -1 before the deletes as well, so nothing is removed in that mode.
		if (downloadOption == 3)
			return flag;

		// Before the lookup, WIDTH and HEIGHT property rows whose PARENTID equals id are
		// deleted, so the SELECT below cannot return a flag for them. A failed delete is only
		// logged and the lookup still runs.
		if ("FloorObjectProperties".equalsIgnoreCase(tableName)
				&& "WIDTH".equalsIgnoreCase(propid)) {
			DBHelper db = DBInitializer.getDbHelper();
			String sql = "DELETE FROM FloorObjectProperties WHERE PARENTID=? AND UPPER(PROPERTYNAME)='WIDTH'";
			try {
				db.tryExecuteWithArgs(sql, id);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if ("FloorObjectProperties".equalsIgnoreCase(tableName)
				&& "HEIGHT".equalsIgnoreCase(propid)) {
			DBHelper db = DBInitializer.getDbHelper();
			String sql = "DELETE FROM FloorObjectProperties WHERE PARENTID=? AND UPPER(PROPERTYNAME)='HEIGHT'";

			try {
				db.tryExecuteWithArgs(sql, id);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// id and propid are bound to colName and propName in that order.
		String args[] = { id, propid };
		String sql = "SELECT DIRTY FROM " + quoteIdentifier(tableName)
				+ " WHERE " + quoteIdentifier(colName) + "=? and "
				+ quoteIdentifier(propName) + "=?";
		Cursor cursor = null;
		try {
			SQLiteDatabase database = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = database.rawQuery(sql, args);
			if (cursor.moveToNext()) {
				// Return the Dirty Flag.
				flag = cursor.getInt(0);
			}
		} catch (Throwable e) {
		}
		GenericDAO.closeCursor(cursor);
		return flag;
	}

	/**
	 * Doubles embedded quotes, so a"b becomes "a""b". A null name becomes an empty quoted
	 * identifier.
	 */
	private static String quoteIdentifier(String name) {
		if (name == null) {
			return "\"\"";
		}
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * replaceAll takes a regex, but these patterns have no metacharacters. The %26 forms are the
	 * same entities with '&' URL-encoded. A null input throws.
	 */
	private String decodeString(String dataString) {
		// The plain entities are replaced first, then their URL-encoded forms; &amp; and other
		// entities stay as they are.
		dataString = dataString.replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">").replaceAll("&quot;", "\"");
		dataString = dataString.replaceAll("%26lt;", "<")
				.replaceAll("%26gt;", ">").replaceAll("%26quot;", "\"");
		return dataString;
	}

	/**
	 * Rounds with .5 going down: 2.5 gives 2 and 2.6 gives 3. Empty input is returned as is, and
	 * unparsable input gives "0".
	 */
	public static String reformatExponentialToDoubleValueForPercDc(String aVal) {
		double d;
		String val = "";
		if (StringUtil.isEmpty(aVal)) {
			return aVal;
		}
		try {
			// BigDecimal accepts exponent notation, so 2.5E1 gives 25.0.
			d = new BigDecimal(aVal).doubleValue();
			// For 25.0 the text is "25.0" and the fraction ".0" is at most 0.5, so floor gives 25.
			String dblVal = String.valueOf(d);
			// A value too large for a double prints "Infinity", which has no '.'. The substring
			// then throws and the result becomes "0".
			dblVal = dblVal.substring(dblVal.indexOf("."), dblVal.length());
			// Only the fraction is tested, so -2.7 gives ".7" and is rounded up with ceil to -2.
			if (Float.parseFloat(dblVal) > 0.5) {
				val = val + (int) Math.ceil(d);
			} else {
				val = val + (int) Math.floor(d);
			}
		} catch (Exception e) {
			// Unparsable input becomes "0", and the stack trace is printed.
			val = "0";
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Normalises exponent notation: "1E3" gives "1000.0".
	 */
	public static String reformatExponentialToDoubleValue(String aVal) {
		String val = "";
		if (StringUtil.isEmpty(aVal)) {
			return aVal;
		}
		try {
			// The text is Double.toString, so 0.1 gives 0.1 but very small values print in
			// exponent form again: 0.0001 gives 1.0E-4.
			val = val + new BigDecimal(aVal).doubleValue();
		} catch (Exception e) {
			val = "0";
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * intValue truncates toward zero, so "1.9E2" gives 190 and "2.7" gives 2. Values beyond int
	 * range wrap.
	 */
	public static String reformatExponentialValue(String aVal) {
		String val = "";
		if (StringUtil.isEmpty(aVal)) {
			return aVal;
		}
		try {
			// Unparsable input gives "0", as in the other two reformatters.
			val = val + new BigDecimal(aVal).intValue();
		} catch (Exception e) {
			val = "0";
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Each process method appends one statement in the order the elements arrive, and
	 * _alSqlStrings must already exist.
	 */
	private void processComment(Attributes atts) {
		// Comment text columns have %20 turned into spaces in processAttributes.
		_alSqlStrings.add(processAttributes("COMMENT", atts));
	}

	private void processContact(Attributes atts) {
		_alSqlStrings.add(processAttributes("CONTACT", atts));
	}

	private void processDehus(Attributes atts) {
		_alSqlStrings.add(processAttributes("DEHUS", atts));
	}

	/**
	 * Shared by the NoteMacro and NOTE_MACRO elements.
	 */
	private void processNoteMacros(Attributes atts) {
		_alSqlStrings.add(processAttributes("NOTEMACRO", atts));
	}

	/**
	 * Dirty-tracked by GUID_TX, as are DRY_CHAMBER, DRY_CHAMBER_AREA and DRY_LEVEL.
	 */
	private void processDryArea(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_AREA", atts));
	}

	private void processDryChamber(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_CHAMBER", atts));
	}

	private void processClaimStatusRule(Attributes atts) {
		_alSqlStrings.add(processAttributes("CLAIM_STATUS_RULE_SETTING", atts));
	}

	private void processWorkFlowTab(Attributes atts) {
		_alSqlStrings.add(processAttributes("WORKFLOW_TAB", atts));
	}

	private void processSlaRules(Attributes atts) {
		_alSqlStrings.add(processAttributes("SLA_Rules", atts));
	}

	private void processRequiredForms(Attributes atts) {
		_alSqlStrings.add(processAttributes("REQUIRED_FORMS", atts));
	}

	private void processProjectProperty(Attributes atts) {
		// Called inside its own try in startElement, so a failure here does not stop the parse.
		_alSqlStrings.add(processAttributes("PROJECT_PROPERTY", atts));
	}

	private void processDryChamberArea(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_CHAMBER_AREA", atts));
	}

	private void processDryLevel(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_LEVEL", atts));
	}

	private void processProjectPictureTags(Attributes atts) {
		_alSqlStrings.add(processAttributes("ProjectPictureTags", atts));
	}

	private void processProjectWfItems(Attributes atts) {
		_alSqlStrings.add(processAttributes("ProjectWorkflowItems", atts));
	}

	private void processProjecQueries(Attributes atts) {
		_alSqlStrings.add(processAttributes("ProjectQueries", atts));
	}

	private void processLossLinkedJobs(Attributes atts) {
		_alSqlStrings.add(processAttributes("LossLinkedJobs", atts));
	}

	private void processProjectCompliance(Attributes atts) {
		_alSqlStrings.add(processAttributes("ProgramCompliance", atts));
	}

	private void processComplianceNotes(Attributes atts) {
		// The Tag columns of this table are renamed in processAttributes.
		_alSqlStrings.add(processAttributes("ComplianceNotes", atts));
	}

	private void processDryLog(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_LOG", atts));
	}

	private void processDryLogDetail(Attributes atts) {
		// Log detail rows are dirty-tracked and get missing CREATION_DT, UPDATE_DT and LOG_DET_TS
		// filled in.
		_alSqlStrings.add(processAttributes("DRY_LOG_DETAIL", atts));
	}

	private void processDryOutsideLog(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_OUTSIDE_LOG", atts));
	}

	private void processDryOutsideLogDetail(Attributes atts) {
		_alSqlStrings.add(processAttributes("DRY_OUTSIDE_LOG_DETAIL", atts));
	}

	private void processFloorObject(Attributes atts) {
		// Floor objects, walls and moisture points are dirty-tracked by UNIQUEID.
		_alSqlStrings.add(processAttributes("FLOOROBJECT", atts));
	}

	private void processFloorObjectProperties(Attributes atts) {
		// Dirty-tracked by PARENTID and PROPERTYNAME; the lookup first removes stored WIDTH and
		// HEIGHT rows of the same parent.
		_alSqlStrings.add(processAttributes("FloorObjectProperties", atts));
	}

	private void processFloorObjectWalls(Attributes atts) {
		_alSqlStrings.add(processAttributes("FLOOROBJECTWALLS", atts));
	}

	private void processWorkAuthSignRequestLog(Attributes atts) {
		_alSqlStrings.add(processAttributes("WorkAuthSignRequestLog", atts));
	}

	private void processLineItem(Attributes atts) {
		// Line items are dirty-tracked by GUID_TX.
		_alSqlStrings.add(processAttributes("LINE_ITEM", atts));
	}

    /**
     * Processes XML node of Loss and its Locations.
     *
     * @param attrs list of attributes.
     */
    private void processLoss(Attributes attrs) {
        // Builds one LOSS row from a single element's attributes, then either writes it or caches
        // the bean depending on _searchMode.
        ContentValues cv = new ContentValues();
        String attrValue;
        // If an attribute name repeats, the later value replaces the earlier one in cv.
        int len = attrs.getLength();
        for (int i = 0; i < len; i++) {
            attrValue = StringUtil.toString(attrs.getValue(i));
            // Each name is checked against both the local and the qualified name, ignoring case,
            // so a match works whether or not the parser reports namespaces.
            if ("Loss_Id_Nb".equalsIgnoreCase(attrs.getLocalName(i)) || "Loss_Id_Nb".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("LOSS_ID_NB", attrValue);
                _lossInfo.set_loss_id_nb(attrValue);
            } else if ("LOSS_CAUSE".equalsIgnoreCase(attrs.getLocalName(i)) || "LOSS_CAUSE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("LOSS_CAUSE", attrValue);
                _lossInfo.set_loss_cause(attrValue);
            } else if ("LOSS_DT".equalsIgnoreCase(attrs.getLocalName(i)) || "LOSS_DT".equalsIgnoreCase(attrs.getQName(i))) {
                // The converted date, not the raw text, goes to both the row and the bean, so the
                // two agree.
                String loss_dt=convertToDate(attrValue);
                cv.put("LOSS_DT", loss_dt);
                _lossInfo.set_loss_dt(loss_dt);
            } else if ("Loss_Claim_Nb".equalsIgnoreCase(attrs.getLocalName(i)) || "Loss_Claim_Nb".equalsIgnoreCase(attrs.getQName(i))) {
                // The database copy is encoded but the bean keeps the plain value. The same split
                // applies to contact name, email, address and phone below.
                cv.put("LOSS_CLAIM_NB", StringUtil.getEncodedData(attrValue));
                _lossInfo.setLossClaimNb(attrValue);
            } else if ("FRANID".equalsIgnoreCase(attrs.getLocalName(i)) || "FRANID".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("FRANID", attrValue);
                _lossInfo.set_franid(attrValue);
            } else if ("PRI_ACCT_CD".equalsIgnoreCase(attrs.getLocalName(i)) || "PRI_ACCT_CD".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("PRI_ACCT_CD", attrValue);
                // This writes the same bean field as FRANID, so when both attributes are present
                // the one that comes later in the element wins.
                _lossInfo.set_franid(attrValue);
            } else if ("Loss_Nm".equalsIgnoreCase(attrs.getLocalName(i)) || "Loss_Nm".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("LOSS_NM", attrValue);
                _lossInfo.set_loss_nm(attrValue);
            } else if ("Contact_Nm".equalsIgnoreCase(attrs.getLocalName(i)) || "Contact_Nm".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CONTACT_NM", StringUtil.replaceSpecialCharsAndEncode(attrValue));
                _lossInfo.setName(attrValue);
            } else if ("Contact_Email_Tx".equalsIgnoreCase(attrs.getLocalName(i)) || "Contact_Email_Tx".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CONTACT_EMAIL_TX", StringUtil.getEncodedData(attrValue));
                _lossInfo.setEmailTx(attrValue);
            } else if ("Address_Tx".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_Tx".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ADDRESS_TX", StringUtil.replaceSpecialCharsAndEncode(attrValue));
                _lossInfo.setAddressTx(attrValue);
            } else if ("Address_City_Nm".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_City_Nm".equalsIgnoreCase(attrs.getQName(i))) {
                // The city is written under two column names with the same value.
                cv.put("ADDRESS_CITY", attrValue);
                cv.put("ADDRESS_CITY_NM", attrValue);
                _lossInfo.set_address_city(attrValue);
            } else if ("Address_State_Nm".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_State_Nm".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ADDRESS_STATE_NM", attrValue);
                _lossInfo.set_address_state_nm(attrValue);
            } else if ("Address_Zip_Cd".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_Zip_Cd".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ADDRESS_ZIP_CD", attrValue);
                _lossInfo.set_address_zip_cd(attrValue);
            } else if ("Address_Country_Nm".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_Country_Nm".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ADDRESS_COUNTRY_NM", attrValue);
                _lossInfo.set_address_country_nm(attrValue);
            } else if ("Address_Type".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_Type".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ADDRESS_TYPE", attrValue);
                _lossInfo.set_address_type(attrValue);
            } else if ("Phone_Nb".equalsIgnoreCase(attrs.getLocalName(i)) || "Phone_Nb".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("PHONE_NB", StringUtil.getEncodedData(attrValue));
                _lossInfo.setPhoneNb(attrValue);
            } else if ("Phone_Ext".equalsIgnoreCase(attrs.getLocalName(i)) || "Phone_Ext".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("PHONE_EXT", attrValue);
                _lossInfo.set_phone_ext(attrValue);
            } else if ("Phone_Type".equalsIgnoreCase(attrs.getLocalName(i)) || "Phone_Type".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("PHONE_TYPE", attrValue);
                _lossInfo.setPhoneNb(attrValue);
            } else if ("GUID_TX".equalsIgnoreCase(attrs.getLocalName(i)) || "GUID_TX".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("GUID_TX", attrValue);
                _lossInfo.set_guid_tx(attrValue);
                // The GUID becomes the stored LOSSID only for an assigned loss; otherwise it lives
                // only in the row and the bean.
                if (_assignedLoss)
                    Utils.setKeyValue("LOSSID", attrValue);
            } else if ("Locations".equalsIgnoreCase(attrs.getLocalName(i)) || "Locations".equalsIgnoreCase(attrs.getQName(i))) {
                // From Locations on, the values go to the row only; the bean is not given them.
                cv.put("LOCATIONS", attrValue);
            }
            else if ("USER_ID_NB".equalsIgnoreCase(attrs.getLocalName(i)) || "USER_ID_NB".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("USER_ID_NB", attrValue);

            } else if ("LOSS_STAT_CD".equalsIgnoreCase(attrs.getLocalName(i)) || "LOSS_STAT_CD".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("LOSS_STAT_CD", attrValue);
            } else if ("REFERRAL_SOURCE_TYPE".equalsIgnoreCase(attrs.getLocalName(i)) || "REFERRAL_SOURCE_TYPE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("REFERRAL_SOURCE_TYPE", attrValue);
            } else if ("REFERRAL_SOURCE_DTL".equalsIgnoreCase(attrs.getLocalName(i)) || "REFERRAL_SOURCE_DTL".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("REFERRAL_SOURCE_DTL", attrValue);
            } else if ("ACTIVE".equalsIgnoreCase(attrs.getLocalName(i)) || "ACTIVE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ACTIVE", attrValue);
            } else if ("SETTING".equalsIgnoreCase(attrs.getLocalName(i)) || "SETTING".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("SETTING", attrValue);
            } else if ("CLAIMTYPE".equalsIgnoreCase(attrs.getLocalName(i)) || "CLAIMTYPE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CLAIMTYPE", attrValue);
            } else if ("ASSIGNMENTTYPE".equalsIgnoreCase(attrs.getLocalName(i)) || "ASSIGNMENTTYPE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ASSIGNMENTTYPE", attrValue);
            } else if ("INSURANCE_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "INSURANCE_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("INSURANCE_NM", attrValue);
            } else if ("IMAGE_COUNT".equalsIgnoreCase(attrs.getLocalName(i)) || "IMAGE_COUNT".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("IMAGE_COUNT", attrValue);
            } else if ("PROPERTY_ASSOCIATE".equalsIgnoreCase(attrs.getLocalName(i)) || "PROPERTY_ASSOCIATE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("PROPERTY_ASSOCIATE", attrValue);
            } else if ("VERSION_ID_NB".equalsIgnoreCase(attrs.getLocalName(i)) || "VERSION_ID_NB".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("VERSION_ID_NB", attrValue);
            } else if ("CONTACT_F_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "CONTACT_F_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CONTACT_F_NM", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("CONTACT_M_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "CONTACT_M_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CONTACT_M_NM", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("CONTACT_L_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "CONTACT_L_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CONTACT_L_NM", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("THIRDPARTY_TYPE".equalsIgnoreCase(attrs.getLocalName(i)) || "THIRDPARTY_TYPE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("THIRDPARTY_TYPE", attrValue);
            } else if ("JOB_TYPE".equalsIgnoreCase(attrs.getLocalName(i)) || "JOB_TYPE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("JOB_TYPE", attrValue);
            } else if ("SOURCE_OF_LOSS".equalsIgnoreCase(attrs.getLocalName(i)) || "SOURCE_OF_LOSS".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("SOURCE_OF_LOSS", attrValue);
            } else if ("MOLD_PRESENT".equalsIgnoreCase(attrs.getLocalName(i)) || "MOLD_PRESENT".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("MOLD_PRESENT", attrValue);
            } else if ("CREATION_USER_ID".equalsIgnoreCase(attrs.getLocalName(i)) || "CREATION_USER_ID".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CREATION_USER_ID", attrValue);
            } else if ("UPDATE_USER_ID".equalsIgnoreCase(attrs.getLocalName(i)) || "UPDATE_USER_ID".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("UPDATE_USER_ID", attrValue);
            } else if ("CREATION_DT".equalsIgnoreCase(attrs.getLocalName(i)) || "CREATION_DT".equalsIgnoreCase(attrs.getQName(i))) {
                // Creation and update dates go through the same conversion as LOSS_DT.
                String loss_dt=convertToDate(attrValue);
                cv.put("CREATION_DT", loss_dt);
            } else if ("UPDATE_DT".equalsIgnoreCase(attrs.getLocalName(i)) || "UPDATE_DT".equalsIgnoreCase(attrs.getQName(i))) {
                String loss_dt=convertToDate(attrValue);
                cv.put("UPDATE_DT", loss_dt);
            } else if ("BOD_FACTOR".equalsIgnoreCase(attrs.getLocalName(i)) || "BOD_FACTOR".equalsIgnoreCase(attrs.getQName(i))) {
                // The four factor values are reformatted from exponential notation before being
                // stored.
                cv.put("BOD_FACTOR", reformatExponentialToDoubleValue(attrValue));
            } else if ("BC_FACTOR".equalsIgnoreCase(attrs.getLocalName(i)) || "BC_FACTOR".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("BC_FACTOR", reformatExponentialToDoubleValue(attrValue));
            } else if ("HVAC_FACTOR".equalsIgnoreCase(attrs.getLocalName(i)) || "HVAC_FACTOR".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("HVAC_FACTOR", reformatExponentialToDoubleValue(attrValue));
            } else if ("WEATHER_FACTOR".equalsIgnoreCase(attrs.getLocalName(i)) || "WEATHER_FACTOR".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("WEATHER_FACTOR", reformatExponentialToDoubleValue(attrValue));
            } else if ("DTL_DEHHU_CALC".equalsIgnoreCase(attrs.getLocalName(i)) || "DTL_DEHHU_CALC".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("DTL_DEHHU_CALC", attrValue);
            } else if ("BOD_INDEX".equalsIgnoreCase(attrs.getLocalName(i)) || "BOD_INDEX".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("BOD_INDEX", attrValue);
            } else if ("BC_INDEX".equalsIgnoreCase(attrs.getLocalName(i)) || "BC_INDEX".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("BC_INDEX", attrValue);
            } else if ("HVAC_INDEX".equalsIgnoreCase(attrs.getLocalName(i)) || "HVAC_INDEX".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("HVAC_INDEX", attrValue);
            } else if ("WC_INDEX".equalsIgnoreCase(attrs.getLocalName(i)) || "WC_INDEX".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("WC_INDEX", attrValue);
            } else if ("TBE_INDEX".equalsIgnoreCase(attrs.getLocalName(i)) || "TBE_INDEX".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TBE_INDEX", attrValue);
            } else if ("AFFILIATION_CD".equalsIgnoreCase(attrs.getLocalName(i)) || "AFFILIATION_CD".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("AFFILIATION_CD", attrValue);
            } else if ("VDO_COUNT".equalsIgnoreCase(attrs.getLocalName(i)) || "VDO_COUNT".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("VDO_COUNT", attrValue);
            }
            else if ("Address_County".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_County".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ADDRESS_COUNTY", attrValue);
            } else if ("CAT_ID_NB".equalsIgnoreCase(attrs.getLocalName(i)) || "CAT_ID_NB".equalsIgnoreCase(attrs.getQName(i))) {
                // The value has already been through StringUtil.toString above, so this second
                // pass is applied to a converted value.
                cv.put("CAT_ID_NB", StringUtil.toString(attrValue));
            } else if ("CLS_ID_NB".equalsIgnoreCase(attrs.getLocalName(i)) || "CLS_ID_NB".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CLS_ID_NB", StringUtil.toString(attrValue));
            } else if ("Risk_Contact_Nm".equalsIgnoreCase(attrs.getLocalName(i)) || "Risk_Contact_Nm".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TENANT_FULL_NAME", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("Risk_CONTACT_F_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "Risk_CONTACT_F_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TENANT_FIRST_NAME", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("Risk_CONTACT_M_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "Risk_CONTACT_M_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TENANT_MIDDLE_NAME", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("Risk_CONTACT_L_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "Risk_CONTACT_L_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TENANT_LAST_NAME", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("Risk_Contact_Email_Tx".equalsIgnoreCase(attrs.getLocalName(i)) || "Risk_Contact_Email_Tx".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TENANT_EMAIL", StringUtil.getEncodedData(attrValue));
            } else if ("Risk_Address_County".equalsIgnoreCase(attrs.getLocalName(i)) || "Risk_Address_County".equalsIgnoreCase(attrs.getQName(i))) {
                // This county is kept in a field instead of the row, so it is not part of the LOSS
                // values written here.
                _tenantCounty = attrValue;
            }
            else if ("TypeOfLoss".equalsIgnoreCase(attrs.getLocalName(i)) || "TypeOfLoss".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TypeOfLoss", StringUtil.toString(attrValue));
            }

        }
        // These three flags are reset to "0" for every parsed loss, whatever the element
        // contained.
        cv.put("DEVICE_STATUS", "0");
        cv.put("IS_CHANGED", "0");
        cv.put("STATUS", "0");

        if (_searchMode == SEARCH_BY_LOSSGUID) {
            DBHelper help = DBInitializer.getDbHelper();
            // ContentValues returns null here when the element had no GUID_TX attribute.
            String guid = cv.getAsString("GUID_TX");
            // The loss details for this GUID are deleted before the dirty check, so they are
            // removed even when the LOSS row itself is left untouched.
            deleteExistingLossDetails(help, guid);
            // These two values are only added on the database path, so cached beans never carry
            // them.
            cv.put("UPDATE_TS", Utils.getUpdateTimeStamp());
            cv.put("ISENCRYPTED", "1");
            // A GUID that is not yet in LOSS gets DIRTY 0 on its values.
            if (!doesRecordExists("LOSS", "GUID_TX", "GUID_TX=?", guid)) {
                cv.put("DIRTY", Integer.valueOf(0));
            } else {
                // A flag of -1 is treated the same as 0. Any other value means the local row has
                // pending changes and must not be overwritten.
                int dirValue = getDirtyFlag("LOSS", "GUID_TX", guid);
                if (dirValue == -1 || dirValue == 0) help.updateRow2("LOSS", cv, "GUID_TX=?", guid);  // updates record if it is not dirty.
                else {
                    ContentValues cv1 = new ContentValues();
                    cv1.put("STATUS", "0");
                    help.updateRow2("LOSS", cv1, "GUID_TX=?", guid); // only resets the status of an already dirty record
                }
            }
        } else {
            // On this path nothing is written to the database; the bean is only appended to the
            // shared cached list.
            CachedInfo._vLosses.add(_lossInfo);
        }

    }

    /**
     * Each delete has its own try so that a failure on one table does not stop the rest. The
     * tables key the project by differently named columns, and each one is bound to the same
     * lossGuid. No transaction wraps the deletes, so a partial delete is possible.
     */
    private void deleteExistingLossDetails(DBHelper dbHelper, String lossGuid) {
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM TRIPINFO WHERE LOSS_GUID=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM CLAIM_STATUS_RULE_SETTING WHERE LOSSID=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM SLA_Rules WHERE ProjectId=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM REQUIRED_FORMS WHERE PROJECTID=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM ProjectWorkflowItems WHERE PROJECTID=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM ProjectPictureTags WHERE ProjectId=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM ProgramCompliance WHERE ProjectId=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM ProjectQueries WHERE PROJECTID=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM WORKFLOW_TAB WHERE PROJECT_ID=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM WorkAuthSignRequestLog WHERE LossId=?", lossGuid);
        } catch (Throwable e) {
        }
        try {
            dbHelper.tryExecuteWithArgs("DELETE FROM SIGNINFOEXPORTLOG  WHERE LossId=?", lossGuid);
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
        // Readings are dirty-tracked by UNIQUEID and get missing CREATION_DT, UPDATE_DT and
        // TIMESTAMP filled in.
        _alSqlStrings.add(processAttributes("MOISTUREREADING", attributes));
    }

    private void processPadDates(Attributes attributes) {
        // Dirty-tracked by GUID_TX.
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
        // SketchDetails and SketchName rows are dirty-tracked by GUID_TX.
        _alSqlStrings.add(processAttributes("SKETCHDETAILS", attributes));
    }

    private void processSketchName(Attributes attributes) {
        _alSqlStrings.add(processAttributes("SKETCHNAME", attributes));
    }

    private void processTrackingItems(Attributes attributes) {
        _alSqlStrings.add(processAttributes("TRACKINGITEMDETAILS", attributes));
    }

    private void processWorkAuthSig(Attributes attributes) {
        // Signature rows are dirty-tracked by GUID_TX.
        _alSqlStrings.add(processAttributes("WORK_AUTH_SIG", attributes));
    }


    private void processMeterReadings(Attributes attributes) {
        _alSqlStrings.add(processAttributes("Dehu_OdometerReadings", attributes));
    }

    private void processTextBox(Attributes attributes) {
        _alSqlStrings.add(processAttributes("WATemplateTextBoxDetail", attributes));
    }

    private void processCheckBox(Attributes attributes) {
        // Dirty-tracked by GUID_TX under its upper-cased name.
        _alSqlStrings.add(processAttributes("WATemplateCheckBoxDetail", attributes));
    }

    /**
     * Writes each TYPE_LIST element of a DOM response as a row of the table with the same name;
     * the other one-line parse methods below work the same way for their tags.
     */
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
        // DATASOURCES is the only tag for which processData prints its failures.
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

    /**
     * Writes a whole response at once, unlike the Attributes overload that startElement uses.
     */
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
            // A null document throws on the next line and is caught at the end, leaving the lists
            // untouched.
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
                                        // A non-numeric X or Y throws and ends the whole parse,
                                        // with the lists only partly filled.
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
                        // Added before its colors are read, one for each DrawingAttributes
                        // element.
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
        // The values are read into a local bean, and only the document is returned.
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
        // getXmlDocument returns null on bad input instead of throwing, so each try below catches
        // its own failure.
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
        // Uses the helper stored on this instance.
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
                // Finds the next opening delimiter from the current position.
                nStartIndex = rawDataName.indexOf("##", nStartIndex);
                if (nStartIndex == -1)
                    break;
                // Skips the two delimiter characters, so the label starts right after them.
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

    /**
     * Same pairing rule as GetManualDataList, with the entity text &pound;&pound; as the
     * delimiter. Null input returns an empty list.
     */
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
                // Moves past the two-character closing delimiter.
                nStartIndex = nStopIndex + 2;
            }
        } catch (Throwable ii) {

        }
        return schemaList;
    }

    private void processSegments(Attributes attributes) {
        // Queued into SEGMENTS.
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

  /**
   * Returns "" when the tag is missing or has no text. Failures building the document still
   * propagate.
   */
  public static String parseMessageResponse(String xml, String tag) throws Exception {
    String msg = "";
    Document doc = getXmlDocument(xml);
    try {
      // A null document, a missing tag or a childless element all end in the catch and leave msg
      // empty.
      msg = StringUtil.toString(doc.getElementsByTagName(tag).item(0).getFirstChild().getNodeValue());
    } catch (Exception e) {
    }
    return msg;
  }

  /** The Message text of an error reply, "" when it has none. */
  public static String parseErrorResponse(String xml) throws Exception {
    // Only the tag name is fixed here; every case is handled by parseMessageResponse(xml, tag).
    return parseMessageResponse(xml, "Message");
  }

  /**
   * The code in a failure text of HttpUtils ("Request Failed:Response Code:404, ..."), or -1.
   */
  public static int getResponseCode(String response) {
    try {
      // For "Request Failed:Response Code:404, ..." this keeps "404, ...", and the text before the
      // comma, trimmed, parses to 404.
      String s = response.substring(response.indexOf("Response Code:") + "Response Code:".length());
      // No comma after the code makes indexOf return -1 and substring throw, so -1 is returned.
      return Integer.parseInt(s.substring(0, s.indexOf(',')).trim());
    } catch (Throwable t) {
      return -1;
    }
  }

  /**
   * Returns the text of the first Message element. An absent or childless Message, or a null
   * document, gives the failure text instead.
   */
  public static String parseSuccessResponse(String xml) throws Exception {
    String msg = "";
    Document doc = getXmlDocument(xml);
    try {
      msg = StringUtil.toString(doc.getElementsByTagName("Message").item(0).getFirstChild().getNodeValue());
    } catch (Exception e) {
      // The fallback message embeds the whole raw response.
      msg = "Failed due to " + xml;
    }
    return msg;
  }

  /**
   * Appends one new Loss per Table1 element to CachedInfo._vLosses without clearing it. Losses
   * added before a failure stay in the list.
   */
  public void parseLossInfo(String xml) {
    try {
      Document dom = getXmlDocument(xml);
      NodeList nl = dom.getElementsByTagName("Table1");
      for (int i = 0, size = nl.getLength(); i < size; i++) {
        Node node = nl.item(i);
        // Reassigned for each row, so after the call _lossInfo refers to the last loss added.
        _lossInfo = new Loss();
        NodeList dtls = node.getChildNodes();
        for (int j = 0, dt_siz = dtls.getLength(); j < dt_siz; j++) {
          Node ctt_node = dtls.item(j);
          // Whitespace text nodes are named #text and match no branch, so they are skipped.
          String tg_nm = StringUtil.toString(ctt_node.getNodeName());
          String tg_val = "";
          if (ctt_node.getFirstChild() != null) {
            tg_val = StringUtil.toString(ctt_node.getFirstChild().getNodeValue());
          }

          if ("Loss_Id_Nb".equalsIgnoreCase(tg_nm)) {
            _lossInfo.set_loss_id_nb(tg_val);
          } else if ("Cause".equalsIgnoreCase(tg_nm)) {
            _lossInfo.set_loss_cause(tg_val);
          } else if ("Contact_Nm".equalsIgnoreCase(tg_nm)) {
            _lossInfo.setName(tg_val);
          } else if ("Id".equalsIgnoreCase(tg_nm)) {
            _lossInfo.set_guid_tx(tg_val);
          } else if ("Loss_Nm".equalsIgnoreCase(tg_nm)) {
            _lossInfo.set_loss_nm(tg_val);
          } else if ("LossDate".equalsIgnoreCase(tg_nm)) {
            // The 'T' is swapped for a space first so DateUtil can parse the value, which is then
            // re-rendered in 12-hour form.
            tg_val = DateUtil.formatTo12Hours(DateUtil.convertToDate(convertToDate(tg_val)));
            _lossInfo.set_loss_dt(tg_val);
          } else if ("ReceivedDate".equalsIgnoreCase(tg_nm)) {
            tg_val = DateUtil.formatTo12Hours(DateUtil.convertToDate(convertToDate(tg_val)));
            _lossInfo.set_receivedDate(tg_val);
          } else if ("FranId".equalsIgnoreCase(tg_nm)) {
            _lossInfo.set_franid(tg_val);
          } else if ("Address".equalsIgnoreCase(tg_nm)) {
            // Address and Address_tx share one field, so whichever comes later wins.
            _lossInfo.setAddressTx(tg_val);
          } else if ("Address_tx".equalsIgnoreCase(tg_nm)) {
            _lossInfo.setAddressTx(tg_val);
          } else if ("Address_Zip_Cd".equalsIgnoreCase(tg_nm)) {
            _lossInfo.set_address_zip_cd(tg_val);
          } else if ("Claim".equalsIgnoreCase(tg_nm)) {
            _lossInfo.setLossClaimNb(tg_val);
          } else if ("ASSIGNMENTTYPE".equalsIgnoreCase(tg_nm)) {
            _lossInfo.set_assignType(tg_val);
          } else if ("TypeOfLoss".equalsIgnoreCase(tg_nm)) {
            _lossInfo.setTypeOfLoss(tg_val);
          }
        }
        // Every parsed loss is marked as not encrypted.
        _lossInfo.setIsEncrypted("0");
        CachedInfo._vLosses.add(_lossInfo);
      }
    } catch (Throwable e) {

    }
  }

  /**
   * Turns each parentTag element into one INSERT OR REPLACE row in tableName. Columns are named
   * after the child elements, and every row is run in a single transaction at the end.
   */
  public void processData(String xml, String parentTag, String tableName) {
    try {
      ArrayList<String> _queryStmts = null;
      ArrayList<Object[]> _queryArgs = null;
      // A null document throws on the next line and is caught below.
      Document dom = getXmlDocument(xml);
      NodeList ftable_tag = dom.getElementsByTagName(parentTag);
      int size = 0;
      if (ftable_tag != null) {
        size = ftable_tag.getLength();
        _queryStmts = new ArrayList<String>();
        _queryArgs = new ArrayList<Object[]>();
      }

      for (int i = 0; i < size; i++) {
        StringBuilder query_stmt = new StringBuilder();
        // The table name is spliced in as given, while column names are quoted below.
        query_stmt.append("INSERT OR REPLACE INTO " + tableName + " (");
        StringBuilder value_stmts = new StringBuilder();
        // Values are bound as arguments of the ? placeholders instead of being spliced into the
        // SQL.
        ArrayList<Object> value_args = new ArrayList<Object>();
        Node datatype_tag = ftable_tag.item(i);
        NodeList dts = datatype_tag.getChildNodes();
        for (int j = 0, dts_size = dts.getLength(); j < dts_size; j++) {
          Node dt_node = dts.item(j);
          String tg_nm = StringUtil.toString(dt_node.getNodeName());
          // Whitespace text nodes between elements are not columns.
          if (!"#text".equalsIgnoreCase(tg_nm)) {
            String tg_val = "";
            if (dt_node.getFirstChild() != null) {
              tg_val = StringUtil.toString(dt_node.getFirstChild().getNodeValue());
            }
            // These dates only get 'T' replaced by a space. They are not reparsed.
            if ("UPDATE_DT".equalsIgnoreCase(tg_nm) || "DUE_DT".equalsIgnoreCase(tg_nm) || "CREATION_DT".equalsIgnoreCase(tg_nm)) {
              tg_val = convertToDate(tg_val);
            } else if ("TIMESTAMPUTC".equalsIgnoreCase(tg_nm)) {
              // Reparsed and rendered in 24-hour form; a value that will not parse is kept
              // unchanged.
              tg_val = formatTo24HoursFormat(tg_val);
            }
            if ("QueryText".equalsIgnoreCase(tg_nm)) {
              // Only these two entities are reversed, so any other entity text stays as is.
              tg_val = tg_val.replace("&gt;", ">");
              tg_val = tg_val.replace("&lt;", "<");
            } else if ("LOW_RANGE".equalsIgnoreCase(tg_nm)) {
              tg_val = reformatExponentialToDoubleValue(tg_val);
            } else if ("HIGH_RANGE".equalsIgnoreCase(tg_nm)) {
              tg_val = reformatExponentialToDoubleValue(tg_val);
            } else if ("Voltage".equalsIgnoreCase(tg_nm)) {
              tg_val = reformatExponentialToDoubleValue(tg_val);
            } else if ("Amperage".equalsIgnoreCase(tg_nm)) {
              tg_val = reformatExponentialToDoubleValue(tg_val);
            } else if ("SCFM".equalsIgnoreCase(tg_nm)) {
              tg_val = reformatExponentialToDoubleValue(tg_val);
            } else if ("AHAM".equalsIgnoreCase(tg_nm)) {
              tg_val = reformatExponentialToDoubleValue(tg_val);
            } else if ("ManufacturerKey".equalsIgnoreCase(tg_nm)) {
              tg_val = StringUtil.getEncodedData(tg_val);
            }

            // Adds any column the table lacks, so an unknown element does not fail the insert.
            if (!GenericDAO.isColumnExists(tableName, tg_nm.toUpperCase())) {
              // The column is created under its upper-cased name, while the insert below quotes
              // the element's own spelling.
              GenericDAO.alterTable(tableName, tg_nm.toUpperCase());
            }
            // Column names are double-quoted, with embedded quotes doubled, so odd element names
            // stay valid identifiers.
            query_stmt.append("\"").append(tg_nm.replace("\"", "\"\"")).append("\",");
            if (StringUtil.isEmpty(tg_val)) {
              tg_val = StringUtil.toString(tg_val);
            }

            if ("ACTION_ITEM_STATUS".equalsIgnoreCase(tableName)) {
              "GUID_TX".equalsIgnoreCase(tg_nm);
            }
            // %26 is decoded before the XML unescape, so "%26amp;" ends up as "&".
            if ("ACTION_ITEM".equalsIgnoreCase(tableName) && ("ACT_NM".equalsIgnoreCase(tg_nm) || "ACT_DESC".equalsIgnoreCase(tg_nm))) {
              tg_val = tg_val.replace("%26", "&");
              tg_val = StringEscapeUtils.unescapeXml(tg_val);
            }
            // QueryText is bound verbatim; every other value has its single quotes turned into
            // double quotes.
            if ("QUERYTEXT".equalsIgnoreCase(tg_nm)) {
              // QueryText keeps its single quotes; binding keeps the SQL intact either way.
              value_args.add(tg_val);
            } else {
              value_args.add(tg_val.replace("'", "\""));
            }
            value_stmts.append("?");
            value_stmts.append(",");
          }
        }

        // Splices in before the trailing comma, then drops the comma. For columns A and B: "INSERT
        // OR REPLACE INTO T ("A","B") values(" plus "?,?)". A row with no element children throws
        // here, which abandons the whole call before any insert runs.
        query_stmt.replace(query_stmt.length() - 1, query_stmt.length() - 1, ") values(");
        String query_stmt_str = query_stmt.substring(0, query_stmt.length() - 1);
        query_stmt = new StringBuilder(query_stmt_str);
        value_stmts.replace(value_stmts.length() - 1, value_stmts.length() - 1, ")");
        String insertStmt = query_stmt.toString() + value_stmts.toString();
        // Drops the last character, which is the closing ) duplicated by the splice above, leaving
        // one closing parenthesis.
        _queryStmts.add(insertStmt.substring(0, insertStmt.length() - 1));
        _queryArgs.add(value_args.toArray());
        if (_dh == null) {
          _dh = DBInitializer.getDbHelper();
        }
      }

      // All rows of this call go through one transaction. With no matching elements, an empty
      // batch is opened and committed.
      doBulkInsert(_queryStmts, _queryArgs);
      return;
    } catch (Throwable e) {
      // Failures are printed only for DATASOURCES; for every other tag they pass silently.
      if ("DATASOURCES".equalsIgnoreCase(parentTag))
        e.printStackTrace();
      return;
    }

  }

  /**
   * Statements and args are paired by index. Any failure skips setTransactionSuccessful, so every
   * statement in the batch is rolled back, and the error is not rethrown.
   */
  private void doBulkInsert(ArrayList<String> _queryStmts, ArrayList<Object[]> _queryArgs) {
    try {
      if (_dh == null) {
        _dh = DBInitializer.getDbHelper();
      }
      _dh.getWritableDatabase().beginTransaction();
      for (int k = 0; k < _queryStmts.size(); k++) {
        String stmt = _queryStmts.get(k);
        if (StringUtil.isEmpty(stmt)) {
          continue;
        }
        // Each statement is run with its own argument array, bound in order to its ? placeholders;
        // an empty statement is skipped before this point.
        _dh.getWritableDatabase().execSQL(stmt, _queryArgs.get(k));
      }
      _dh.getWritableDatabase().setTransactionSuccessful();
    } catch (Throwable t) {
      t.printStackTrace();
    } finally {
      // Always ends the transaction, committing only if setTransactionSuccessful was reached.
      _dh.getWritableDatabase().endTransaction();
    }
  }

  /**
   * Same all-or-nothing transaction as above, but each statement goes through executeWithArgs without
   * args.
   */
  public void doBulkInsert(ArrayList<String> _queryStmts) {
    try {
      if (_dh == null) {
        _dh = DBInitializer.getDbHelper();
      }
      _dh.getWritableDatabase().beginTransaction();
      for (String stmt : _queryStmts) {
        if (StringUtil.isEmpty(stmt)) {
          continue;
        }
        // Runs each statement without arguments, so the values must already be inline, as
        // processAttributes writes them.
        _dh.executeWithArgs(stmt);
      }
      _dh.getWritableDatabase().setTransactionSuccessful();
    } catch (Throwable t) {
      t.printStackTrace();
    } finally {
      _dh.getWritableDatabase().endTransaction();
    }

  }

  /**
   * Replaces every "T" in the string, not only the date/time separator. A null input is printed
   * and returned as null.
   */
  public String convertToDate(String eventDate) {
    try {
      // replaceAll treats the T as a regex, which matches only the letter itself.
      eventDate = eventDate.replaceAll("T", " ");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return eventDate;
  }

  /**
   * If parsing fails, the input comes back unchanged.
   */
  private String formatTo24HoursFormat(String timeStamp) {
    try {
      // DateUtil parses the timestamp, which formatTo24Hours then renders in 24-hour form.
      Date dt = DateUtil.convertToDate(timeStamp);
      timeStamp = DateUtil.formatTo24Hours(dt);
    } catch (Throwable e) {

    }
    return timeStamp;
  }

  public void processDehuMaster(String xml) {
    // Dehumidifier master rows are written through processData with bound values.
    processData(xml, "DEHUMASTER", "DEHUMASTER");
  }

  /**
   * Across all ReturnMessage elements, the last "message" child wins. Returns "" if there is none.
   */
  public static String processErrorResponse1(String xml) {
    String retMsg = ("");
    try {
      Document dom = getXmlDocument(xml);
      // Each ReturnMessage is scanned, so with several of them the last message wins.
      NodeList nl = dom.getElementsByTagName("ReturnMessage");
      for (int i = 0, size = nl.getLength(); i < size; i++) {
        Node node = nl.item(i);
        NodeList dts = node.getChildNodes();
        for (int j = 0, dt_siz = dts.getLength(); j < dt_siz; j++) {
          Node ctt_node = dts.item(j);
          String tg_nm = StringUtil.toString(ctt_node.getNodeName());
          if ("#text".equalsIgnoreCase(tg_nm)) {
            continue;
          }
          String tg_val = "";
          if (ctt_node.getFirstChild() != null) {
            tg_val = StringUtil.toString(ctt_node.getFirstChild().getNodeValue());
          }
          if ("message".equalsIgnoreCase(tg_nm)) {
            retMsg = tg_val;
          }
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return retMsg;
  }

  /**
   * Same lookup as processErrorResponse1, but errors are not printed.
   */
  public static String processFpData(String xml) {
    String retMsg = ("");
    try {
      Document dom = getXmlDocument(xml);
      NodeList nl = dom.getElementsByTagName("ReturnMessage");
      for (int i = 0, size = nl.getLength(); i < size; i++) {
        Node node = nl.item(i);
        NodeList dts = node.getChildNodes();
        for (int j = 0, dt_siz = dts.getLength(); j < dt_siz; j++) {
          Node ctt_node = dts.item(j);
          String tg_nm = StringUtil.toString(ctt_node.getNodeName());
          if ("#text".equalsIgnoreCase(tg_nm)) {
            continue;
          }
          String tg_val = "";
          if (ctt_node.getFirstChild() != null) {
            tg_val = StringUtil.toString(ctt_node.getFirstChild().getNodeValue());
          }
          if ("message".equalsIgnoreCase(tg_nm)) {
            retMsg = tg_val;
          }
        }
      }
    } catch (Throwable e) {

    }
    return retMsg;
  }

  /**
   * Writes CONTENTDETAIL rows without deleting anything first; processAtContentDetails deletes the
   * holder's rows before the same call.
   */
  public void processContentDetailInfo(String xml) {
    processContentDetail(xml, "CONTENTDETAIL", "AT_CONTENT_HOLDER_DETAILS");
  }

  /**
   * Returns the width and height of the first StrokeCollection, or {0,0} when it is absent. A bad
   * width is ignored. A bad height ends the loop, keeping whatever was set before it.
   */
  public float[] getScreenXandY(String xml) {
    float[] xy = {0, 0};
    try {
      Document dom = getXmlDocument(xml);
      // With no StrokeCollection the node is null and the next line throws; the catch returns
      // {0,0}.
      Node strokeCollectionNode = dom.getElementsByTagName("StrokeCollection").item(0);
      NamedNodeMap nnm = strokeCollectionNode.getAttributes();
      for (int i = 0; i < nnm.getLength(); i++) {
        Attr attr = (Attr) nnm.item(i);
        if ("width".equalsIgnoreCase(attr.getName())) {
          try {
            xy[0] = Float.parseFloat(attr.getValue());
          } catch (Exception e) {
          }
        } else if ("height".equalsIgnoreCase(attr.getName())) {
          // A bad height throws out to the outer catch, so any width already read is kept.
          xy[1] = Float.parseFloat(attr.getValue());
        }
      }
    } catch (Throwable e) {
      return xy;
    }
    return xy;
  }

  /**
   * Only children after a matching ID within the same PICTUREINFO are read, so ID must come before
   * the fields.
   */
  private static DownloadPicInfo getDownloadPicInfo(String xml, String imageGuid) {
    DownloadPicInfo dpi = null;
    try {
      Document dom = getXmlDocument(xml);
      NodeList nl = dom.getElementsByTagName("PICTUREINFO");
      for (int i = 0, size = nl.getLength(); i < size; i++) {
        Node node = nl.item(i);
        NodeList dtls = node.getChildNodes();
        for (int j = 0, dt_siz = dtls.getLength(); j < dt_siz; j++) {

          Node ctt_node = dtls.item(j);
          String tg_nm = StringUtil.toString(ctt_node.getNodeName());
          String tg_val = "";
          if (ctt_node.getFirstChild() != null) {
            // Only children with content are checked, so a childless ID element never matches.
            tg_val = StringUtil.toString(ctt_node.getFirstChild().getNodeValue());
            // Recreated for every child with content. A GUID with no match returns null.
            dpi = new DownloadPicInfo();
            // imageGuid must be non-null; the match ignores case.
            if ("ID".equalsIgnoreCase(tg_nm) && imageGuid.equalsIgnoreCase(tg_val)) {
              // Shares j with the outer loop and returns afterwards, so the search stops at the
              // first match.
              for (j = j + 1; j < dt_siz; j++) {
                ctt_node = dtls.item(j);
                tg_nm = ctt_node.getNodeName();
                tg_val = "";
                try {
                  // A childless element leaves tg_val as "".
                  tg_val = ctt_node.getFirstChild().getNodeValue();
                } catch (Exception e) {
                  e.printStackTrace();
                }

                if ("DISPNM".equalsIgnoreCase(tg_nm)) {
                  dpi.setDISP_NM(tg_val);
                }
                if ("PARENTID".equalsIgnoreCase(tg_nm)) {
                  dpi.setPARENTID(tg_val);
                }
                if ("PARENTTYPE".equalsIgnoreCase(tg_nm)) {
                  dpi.setPARENTTYPE(tg_val);
                }
                if ("CREATION_USER_ID".equalsIgnoreCase(tg_nm)) {
                  dpi.setCREATION_USER_ID(tg_val);
                }
                if ("UPDATE_USER_ID".equalsIgnoreCase(tg_nm)) {
                  dpi.setUPDATE_USER_ID(tg_val);
                }
                if ("IMG_LAT".equalsIgnoreCase(tg_nm)) {
                  try {
                    dpi.setIMG_LAT(Double.parseDouble(tg_val));
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
                if ("IMG_LON".equalsIgnoreCase(tg_nm)) {
                  try {
                    dpi.setIMG_LON(Double.parseDouble(tg_val));
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }

                if ("NOTE".equalsIgnoreCase(tg_nm)) {
                  dpi.setNOTE(tg_val);
                }

                if ("TAG".equalsIgnoreCase(tg_nm)) {
                  dpi.setTAG(tg_val);
                }
                if ("CREATION_DT".equalsIgnoreCase(tg_nm)) {
                  dpi.setCREATION_DT(tg_val);
                }

                if ("UPDATE_DT".equalsIgnoreCase(tg_nm)) {
                  dpi.setUPDATE_DT(tg_val);
                }
                if ("MEDIA_TYPE".equalsIgnoreCase(tg_nm) || "MEDIATYPE".equalsIgnoreCase(tg_nm)) {
                  dpi.setMediaType(tg_val);
                }
              }
              return dpi;
            }
          }

        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    // Returned when no PICTUREINFO has a matching ID or the parse fails.
    return null;
  }

  /**
   * Builds one LOSSPIC row per temp picture found in the xml, all in one transaction. Each row
   * also copies the server file to a local path and deletes the source.
   */
  public static void updatePictureNote3(String xml, String lossId, ArrayList<TempDownloadPicInfo> tempPicList) {
    SQLiteDatabase db = null;
    SQLiteStatement stmt = null;
    try {
      db = DBInitializer.getDbHelper().getWritableDatabase();
      // The 18 placeholders are bound by position 1 to 18 below.
      String query = "INSERT OR REPLACE INTO LOSSPIC(GUID_TX,PARENT_ID_TX,PARENT_TYPE,NOTE,TAG,IMG_LAT,IMG_LON,CREATION_USER_ID,UPDATE_USER_ID,CREATION_DT,TIMESTAMP,UPDATE_DT,ACTIVE,ISUPLOADED,ISDATESAVED,PIC_PATH,LOSS_GUID,MEDIA_TYPE)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      stmt = db.compileStatement(query);
      // The statement is compiled before the transaction and reused for every picture after
      // clearBindings.
      db.beginTransaction();
      ArrayList<String> duesPicVector = new ArrayList<String>();
      for (TempDownloadPicInfo tdpi : tempPicList) {
        String imageGuid = tdpi.getImageGuid();
        String imageServerPath = tdpi.getImagePath();
        // Reparses the whole xml for every picture.
        DownloadPicInfo dpi = getDownloadPicInfo(xml, imageGuid);
        // A picture with no matching PICTUREINFO is skipped: it gets no row, and its file is left
        // where it is.
        if (dpi != null) {
          stmt.clearBindings();
          stmt.bindString(1, imageGuid); // image_guid
          stmt.bindString(2, StringUtil.toString(dpi.getPARENTID()));
          stmt.bindString(3, StringUtil.toString(dpi.getPARENTTYPE()));
          stmt.bindString(4, StringUtil.toString(dpi.getNOTE()));
          stmt.bindString(5, StringUtil.toString(dpi.getTAG()));
          // A coordinate missing from the reply binds whatever the bean holds when IMG_LAT or
          // IMG_LON was never set.
          stmt.bindDouble(6, dpi.getIMG_LAT());
          stmt.bindDouble(7, dpi.getIMG_LON());
          stmt.bindString(8, StringUtil.toString(dpi.getCREATION_USER_ID()));
          stmt.bindString(9, StringUtil.toString(dpi.getUPDATE_USER_ID()));
          // Creating a ParsingUtil here just for convertToDate also fetches the helper and logs,
          // as every constructor does.
          if (!StringUtil.isEmpty(dpi.getCREATION_DT())) {
            String tmp_dt = (new ParsingUtil()).convertToDate(dpi.getCREATION_DT());
            stmt.bindString(10, StringUtil.toString(tmp_dt));
            Date dt = null;
            try {
              dt = DateUtil.convertToDate(tmp_dt);
            } catch (Exception e) {
              e.printStackTrace();
            }
            if (dt != null) {
              // TIMESTAMP is CREATION_DT in epoch milliseconds, or "0" when the date is missing or
              // unparseable.
              stmt.bindString(11, StringUtil.toString(Long.valueOf(dt.getTime())));
            } else {
              stmt.bindString(11, StringUtil.toString(Integer.valueOf(0)));
            }
          } else {
            stmt.bindString(10, StringUtil.toString(""));
            stmt.bindString(11, StringUtil.toString(Integer.valueOf(0)));
          }
          // UPDATE_DT only gets T replaced by a space; no epoch value is derived from it.
          if (!StringUtil.isEmpty(dpi.getUPDATE_DT())) {
            stmt.bindString(12, StringUtil.toString((new ParsingUtil()).convertToDate(dpi.getUPDATE_DT())));
          } else {
            stmt.bindString(12, StringUtil.toString(""));
          }
          // Every downloaded picture is stored as active, uploaded and date-saved.
          stmt.bindString(13, "1"); // active
          stmt.bindString(14, "1"); // isuploaded
          stmt.bindString(15, "1");// isdatesaved
          String originalFileNm = dpi.getDISP_NM();
          String localFullPath = "";
          // Fetched per picture, because the loss name is part of the local path.
          com.fenrotix.mitigation.beans.Loss l = GenericDAO.getLoss(lossId, "1");
          // Videos keep their own file extension, while images get .jpg.
          if (Utils.isVideoFile(imageServerPath)) {
            // Keeps the dot. For example, "clip.mp4" gives ".mp4". Images are always stored as
            // ".jpg".
            String imgExtension = imageServerPath.substring(imageServerPath.lastIndexOf("."), imageServerPath.length());
            localFullPath = ImageFileUtils.createvFilePath(StringUtil.toString(dpi.getPARENTTYPE()), l.get_loss_nm(), "VIDEO", imgExtension,
                dpi.getPARENTID());
          } else {
            localFullPath = ImageFileUtils.createvFilePath(StringUtil.toString(dpi.getPARENTTYPE()), l.get_loss_nm(), "IMAGE", ".jpg",
                dpi.getPARENTID());
          }
          // The copy must exist before the EXIF timestamp is written. A failed EXIF write is
          // ignored.
          copyFile(imageServerPath, localFullPath);
          try {
            setTimeStampImposedExifHeader(localFullPath); // imposing timestamp on image exif header
          } catch (Throwable t) {
          }
          stmt.bindString(16, localFullPath);
          // lossId is stored as LOSS_GUID and was also used above to look up the loss name for the
          // path.
          stmt.bindString(17, lossId);
          stmt.bindString(18, StringUtil.toString(dpi.getMediaType()));

          /* MAKE SURE WE DELETE THOSE IMAGES FILE WHICH ARE COPIED */
          File dfile = new File(imageServerPath);
          // File copy and delete are not undone if the transaction later rolls back.
          if (dfile.exists()) {
            dfile.delete();
          }
          /* END CODE MAKE SURE WE DELETE THOSE FILE WHICH ARE COPIED */
          DBInitializer.getDbHelper();
          // The row is written only after the file has been copied and the source removed.
          stmt.execute();
        }
      }
      // Commits only when every picture went through; a throw skips this and rolls back every row
      // of the batch.
      db.setTransactionSuccessful();
    } catch (Throwable t) {
      t.printStackTrace();
    } finally {
      try {
        // Kept in its own try because db is null if getting the database failed, and
        // endTransaction throws if beginTransaction was never reached.
        db.endTransaction();
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (stmt != null) {
        stmt.close();
      }
    }

  }

  /** Writes the NOTE of each PICTUREINFO (ID, NOTE) to the stored picture with that id. */
  public static void updatePictureNote(String xml) {
    try {
      NodeList nl = getXmlDocument(xml).getElementsByTagName("PICTUREINFO");
      for (int i = 0; i < nl.getLength(); i++) {
        String id = null, note = null;
        NodeList dtls = nl.item(i).getChildNodes();
        for (int j = 0; j < dtls.getLength(); j++) {
          Node n = dtls.item(j);
          // An element with no children gives an empty value.
          String val = n.getFirstChild() == null ? "" : StringUtil.toString(n.getFirstChild().getNodeValue());
          if ("ID".equalsIgnoreCase(n.getNodeName())) id = val;
          else if ("NOTE".equalsIgnoreCase(n.getNodeName())) note = val;
        }
        // Both ID and NOTE must be present; an empty NOTE element still counts and clears the
        // stored note.
        if (id != null && note != null) {
          ContentValues cv = new ContentValues();
          cv.put("NOTE", note);
          DBInitializer.getDbHelper().updateRow2("LOSSPIC", cv, "GUID_TX=?", id);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

	/**
	 * Marks the image by writing "1" into the EXIF user comment; video files are left untouched.
	 * Failures are printed, not rethrown.
	 */
	private static void setTimeStampImposedExifHeader(String path) {
		try {
			// Videos are skipped, since ExifInterface works on image files.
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
			// Delegates to Utils.copyFile.
			Utils.copyFile(source, destination);
		} catch (Throwable t) {

		}
	}

	private boolean doesRecordExists(String tablename, String identifier, String whereClause, String criteria) {
		// Wraps the single value into the argument array of the general overload.
		return doesRecordExists(tablename, identifier, whereClause, new String[]{criteria});
	}

	/**
	 * Returns false without querying when every criterion is empty; one non-empty criterion is
	 * enough to run the query. A failed query also yields false.
	 */
	private boolean doesRecordExists(String tablename, String identifier, String whereClause, String criteria[]) {
		boolean isExists = false;
		boolean isAllarg = true;

		// isAllarg stays true only while every criterion seen so far is empty; the first non-empty
		// one ends the scan.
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

			// Table, identifier and where clause are spliced in as text; only criteria are bound.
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

	/**
	 * The argument is parsed as XML, and each AT_SEARCHEQUIP element becomes one SearchEquipInfo.
	 */
	public ArrayList<SearchEquipInfo> parseSearchEquipInfo(String category) {
		return processSearchequipInfo(category, "AT_SEARCHEQUIP");
	}

	/**
	 * Stores the vehicles of an AT_SEARCHEQUIPMENTS reply as truck content holders, one per
	 * serial; a truck already stored keeps its row.
	 */
	public void parseTruckInfo(String xml) {
		ArrayList<SearchEquipInfo> trucks = parseSearchEquipInfo(xml);
		// null comes back from processSearchequipInfo on any failure; an empty list simply skips
		// the loop.
		if (trucks == null)
			return;
		for (SearchEquipInfo t : trucks) {
			// Existence is checked by BARCODE. An empty serial makes doesRecordExists return
			// false, so such a truck is created on every call.
			if (!doesRecordExists("AT_CONTENT_HOLDER", "GUID_TX", "BARCODE=?", t.get_barCode()))
				AssetTrackingUtils.createNewEquipment(StringUtil.getGuid(), t.get_barCode(),
						Constants.ContentTypes.CONS_CATEGOTY_VEHICLE, t.get_eqpNm());
		}
	}

	private ArrayList<SearchEquipInfo> processSearchequipInfo(String category, String searchequip) {
		ArrayList<SearchEquipInfo> allEquipments = null;

		// Any failure, including unparsable XML, returns null rather than an empty list.
		try {
			// Created inside the try, so the catch below returns null rather than this list.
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
						// SERIAL becomes the bar code; LOCATION and CHK are read but not stored.
						equipInfo.set_barCode(val);
					}


					if ("NAME".equalsIgnoreCase(tagName)) {
						equipInfo.set_eqpNm(val);
					}
				}
				// Added even when none of its children were recognised.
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

	/**
	 * Returns, in order, the id of each <textarea id="..." tag in the text; for example <textarea
	 * id="notes"> gives notes.
	 */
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

					// Copies characters up to the next double quote; if no quote remains, charAt
					// throws.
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

	/**
	 * Rebuilds CachedInfo._alDocLists from the DOCUMENTLIST elements, keeping only active
	 * documents; nothing is written to the database.
	 */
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
				// Fresh values for each element, so fields do not carry over between documents.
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
				// getAsString gives null for any tag the element lacked.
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

	/**
	 * Reads the lat and lng children of every location element as decimal numbers into {lat, lng}.
	 */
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
							// A non-numeric value throws, ending the loop with what was read
							// before.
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

	/**
	 * Status rows are written the same way as action items, and errors are swallowed too.
	 */
	public void processActionItemStatus(String xmlData) {

		try {
			processData(xmlData, "ACTION_ITEM_STATUS", "ACTION_ITEM_STATUS");
		} catch (Throwable t) {
		}
	}

	/**
	 * Parses a string into a DOM document, or returns null when the data is null or cannot be
	 * parsed. The factory is not made namespace-aware, so elements have a null getLocalName() and
	 * callers compare node names.
	 */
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

			// A builder that cannot be created is printed, and null is returned.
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
					// Each child's name, text nodes included, is printed to standard output.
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
				// Added even if the element had no recognised children.
				list.add(info);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return list;
	}

	/**
	 * Same layout as getS3ServerInfo for Table1 rows: an ID or URL element with no text throws and
	 * ends the parse with the entries added so far.
	 */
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
		// document must be non-null; a null one throws here, uncaught.
		NodeList nodeList = document.getElementsByTagName("AppConfig");
		int nodeCount = nodeList.getLength();

		for (int i = 0; i < nodeCount; i++) {
			AppConfig config = new AppConfig();
			Element element = (Element) nodeList.item(i);
			// getElementsByTagName searches all descendants, not only direct children, so a nested
			// KEY also counts toward the single-element rule.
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

		// All deletes run before any insert, so the new rows of one key are not removed by a later
		// delete of the same key.
		if (!appConfigList.isEmpty()) {

			Iterator<AppConfig> iterator = appConfigList.iterator();
			while (iterator.hasNext()) {
				String[] args = {iterator.next().getKey()};
				try {
					String sql = "DELETE FROM USERCONFIGURATIONS WHERE TYPE=?";
					// Each delete's failure is ignored, and the inserts still run.
					DBInitializer.getDbHelper().executeWithArgs(sql, args);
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
		// Upserts an ExternalNote row at once, converting only DateEntered.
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

		// The key must be spelled Guid_Tx exactly, since ContentValues keys are case-sensitive.
		value = values.getAsString("Guid_Tx");

		if (doesRecordExists("ExternalNote", "GUID_TX", "GUID_TX = ?", value)) {
			DBInitializer.getDbHelper().updateRow2("ExternalNote", values, "GUID_TX = ?", value);
		} else {
			insertRow("ExternalNote", values);
		}
	}

	/**
	 * Upserts a ProAssistEventFlowState row by Guid_Tx. The four UTC date columns get T replaced
	 * by a space, and every other attribute is stored unchanged.
	 */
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

		// Same exact-spelling rule for Guid_Tx as in processExternalNote.
		value = values.getAsString("Guid_Tx");

		if (doesRecordExists("ProAssistEventFlowState", "GUID_TX", "GUID_TX = ?", value)) {
			DBInitializer.getDbHelper().updateRow2("ProAssistEventFlowState", values, "GUID_TX = ?", value);
		} else {
			insertRow("ProAssistEventFlowState", values);
		}
	}

	/**
	 * Upserts a NoteCategory row with every attribute stored under its own name and value.
	 */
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

	/** The holder's contents as the server lists them: its local rows give way to the reply's CONTENTDETAIL rows. */
	public void processAtContentDetails(String xmlString, String contentTitle) {
		// The delete runs before the reply is parsed, so an unparsable reply leaves the holder
		// with no detail rows.
		AssetTrackingUtils.deleteRecord(contentTitle);
		processContentDetail(xmlString, "CONTENTDETAIL", "AT_CONTENT_HOLDER_DETAILS");
	}

	/** Called as (xml, element name, table): each element becomes a row of the table. */
	private void processContentDetail(String node, String xquery, String xmlString) {
		// Argument order is xml, element name, table, as processData expects.
		processData(node, xquery, xmlString);
	}

	private void parseModuleSubscriptionDetails(Attributes attributes) {

	}

	/**
	 * Element text is ignored; in this handler only attributes carry data.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	/**
	 * It takes an extra Attributes parameter, so it is an overload and not the SAX endElement
	 * callback, which stays the one inherited from DefaultHandler.
	 */
	public void endElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	}
}
