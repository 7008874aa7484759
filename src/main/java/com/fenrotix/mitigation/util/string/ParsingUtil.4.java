package com.fenrotix.mitigation.util.string;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ParsingUtil  extends DefaultHandler{

    private static String quoteIdentifier(String name) {
        return "\"" + StringUtil.toString(name).replace("\"", "\"\"") + "\"";
    }

    private String processAttributes(String tableName, Attributes attributes) {
        int len = attributes.getLength();
        StringBuilder colBuilder = new StringBuilder();
        StringBuilder valBuilder = new StringBuilder();
        colBuilder.append("INSERT OR REPLACE INTO " + quoteIdentifier(tableName) + "(");
        valBuilder.append("'");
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
            String value = StringUtil.toString(attributes.getValue(ii)).replace("%26quot;", "\"");
            String localName = attributes.getLocalName(ii);

            // Map risk contact attributes to tenant columns
            boolean isTNC = "Risk_Contact_Nm".equalsIgnoreCase(attributes.getLocalName(ii));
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
                value = value.replace("%20", " ");
            } else if ("COMMENT".equalsIgnoreCase(localName)) {
                value = value.replace("%20", " ");
            } else if ("COMMENTTEXT".equalsIgnoreCase(localName)) {
                value = value.replace("%20", " ");
            } else if ("WA_TEMPLATE_DET_ID".equalsIgnoreCase(localName)) {
                waDetId = value;
            } else if ("JOBNO".equalsIgnoreCase(localName)) {
                if ("WORKAUTHORIZATION_TEMPLATE_DETAILS".equalsIgnoreCase(tableName)) {
                    jobNo = value;
                }
            } else if ("WA_TEMPLATE_ID".equalsIgnoreCase(localName)) {
                waTempId = value;
            } else if ("EmailId".equalsIgnoreCase(localName)) {
                if ("WorkAuthSignRequestLog".equalsIgnoreCase(tableName)) {
                    value =  StringUtil.getEncodedData(value);
                }
            } else if ("ManufacturerKey".equalsIgnoreCase(localName)) {
                if ("QSManufacturerKeys".equalsIgnoreCase(tableName)) {
                     value =StringUtil.getEncodedData(value);
                }
            } else if ("VISIBLE_BY_DEF".equalsIgnoreCase(localName)) {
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
                    if ("C".equalsIgnoreCase(value))
                        value = "V";
                }
            } else if ("UPDATE_DT".equalsIgnoreCase(localName)) {
                ud = convertToDate(value);
                value = ud;
            } else if ("LOG_DET_TS".equalsIgnoreCase(localName)) {
                if(StringUtil.isEmpty(value))
                    value = cd;
                value =convertToDate(value);
                ldt = DateUtil.formatTo24Hours(DateUtil.convertToDate(value));
            } else if ("TIMESTAMP".equalsIgnoreCase(localName)) {
                if(StringUtil.isEmpty(value))
                    value = cd;
                value = convertToDate(value);
                waTimeStamp = DateUtil.formatTo24Hours(DateUtil.convertToDate(value));
            } else if ("PROPERTYNAME".equalsIgnoreCase(localName)) {
                if ("FloorObjectProperties".equalsIgnoreCase(tableName)) {
                    value = StringUtil.toString(value);
                    if ("AirmoverType".equalsIgnoreCase(value)) {
                        value = "AirMoverType";
                    }
                }
            } else if ("PROPERTYVALUE".equalsIgnoreCase(localName)) {
                if ("FloorObjectProperties".equalsIgnoreCase(tableName)) {
                    value = StringUtil.toString(value);
                    if ("DESICCANT".equalsIgnoreCase(value)) {
                        value = "DEHUMIDIFIER";
                    }
                }
            } else if ("Tag1".equalsIgnoreCase(localName)) {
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
                    value = convertToDate(value);
                }
            } else if ("DRYOUT_TS".equalsIgnoreCase(localName)) {
                value = convertToDate(value);
            }

            if ("ProjectPictureTags".equalsIgnoreCase(tableName)) {
                if ("ProgramId".equalsIgnoreCase(localName)) {
                    localName = "PROGRAMGUID";
                }
            } else if("LEVEL_NM".equalsIgnoreCase(localName)){
                // convert encoded line breaks (%26#xA;) back to new lines
                value = value.replaceAll("%26#xA;","\n");
            }
            else if ("AnnotationPointX".equalsIgnoreCase(localName)) {
                value = reformatExponentialValue(value);
            }else if ("AnnotationPointY".equalsIgnoreCase(localName)) {
                value = reformatExponentialValue(value);
            }else if ("IMG_LAT".equalsIgnoreCase(localName)) {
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
                value = decodeString(value);
            }
            else if ("PARENTID".equalsIgnoreCase(localName)) {
                if ("FLOOROBJECTPROPERTIES".equalsIgnoreCase(tableName)) {
                    fpid = value;
                }
            } else if ("GUID_TX".equalsIgnoreCase(localName)) {
                guidTx = value;
            } else if ("UNIQUEID".equalsIgnoreCase(localName)) {
                uniqueId = value;
            }
            else if ("PROPERTYNAME".equalsIgnoreCase(localName)) {
                if ("FLOOROBJECTPROPERTIES".equalsIgnoreCase(tableName)) {
                    pname = value;
                }
            } else if ("PROJECT_ID_TX".equalsIgnoreCase(localName)) {
                if ("STROKES".equalsIgnoreCase(tableName)) {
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
            if (!GenericDAO.isColumnExists(tableName, colname)) {
                if (colname.toUpperCase().equalsIgnoreCase("column")) {
                    localName = "COL";
                }
                if (colname.toUpperCase().equalsIgnoreCase("ORDER")) {
                    localName = "ORDER_NB";
                }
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
            colBuilder.append(quoteIdentifier(localName)+",");
        }


            //delete stroke table records for level before inserting
            if("STROKES".equalsIgnoreCase(tableName)){
                try {
                    DBInitializer.getDbHelper().performFun2("DELETE FROM Strokes WHERE PROJECT_ID_TX=? AND LEVEL_ID_TX=?", fid, levelid);
                } catch (Throwable e) {
                }
            }

            int dflag = -1;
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
            dflag = getDirtyFlagForManualData(waDetId, waTempId, jobNo);
        }

        // skip the record unless its dirty flag is -1 or 0
        if (dflag != -1 && dflag != 0){
            return "";
        }
        String columns = colBuilder.substring(0, colBuilder.length() - 1);
        //if the tables are eligible for flagging
        if (addDirtyFlag) {
            columns += ",DIRTY";
        }

            //Adding Creation Date date , update date , timestamp column.
            if("DRY_LOG_DETAIL".equalsIgnoreCase(tableName)||"DRY_OUTSIDE_LOG_DETAIL".equalsIgnoreCase(tableName)
                    ||"MOISTUREREADING".equalsIgnoreCase(tableName)){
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
        String value = valBuilder.substring(0,valBuilder.length()-2);
        //if the tables are eligible for flagging, this logic will be applied
        if (addDirtyFlag)
            value += "," + 0;
            if("DRY_LOG_DETAIL".equalsIgnoreCase(tableName)||"DRY_OUTSIDE_LOG_DETAIL".equalsIgnoreCase(tableName)||"MOISTUREREADING".equalsIgnoreCase(tableName)){
                if(StringUtil.isEmpty(cd)){
                    cd = StringUtil.getUTCTime1();
                    value += ",'"+cd+"'";
                }
                if(StringUtil.isEmpty(ud)){
                    value += ",'"+cd+"'";
                }else{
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
            String insertStmt = insertCol + valueCol;
        return insertStmt;
    }
}
