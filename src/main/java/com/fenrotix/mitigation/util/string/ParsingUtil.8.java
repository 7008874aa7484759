package com.fenrotix.mitigation.util.string;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import com.fenrotix.mitigation.beans.DownloadPicInfo;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.TempDownloadPicInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.ImageFileUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class ParsingUtil extends DefaultHandler {

  private Loss _lossInfo;
  private DBHelper _dh;

  /**
   * Returns "" when the tag is missing or has no text. Failures building the document still
   * propagate.
   */
  public static String parseMessageResponse(String xml, String tag) throws Exception {
    String msg = "";
    Document doc = getXmlDocument(xml);
    try {
      msg = StringUtil.toString(doc.getElementsByTagName(tag).item(0).getFirstChild().getNodeValue());
    } catch (Exception e) {
    }
    return msg;
  }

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
        _lossInfo = new Loss();
        NodeList dtls = node.getChildNodes();
        for (int j = 0, dt_siz = dtls.getLength(); j < dt_siz; j++) {
          Node ctt_node = dtls.item(j);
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
        query_stmt.append("INSERT OR REPLACE INTO " + tableName + " (");
        StringBuilder value_stmts = new StringBuilder();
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
        _queryStmts.add(insertStmt.substring(0, insertStmt.length() - 1));
        _queryArgs.add(value_args.toArray());
        if (_dh == null) {
          _dh = DBInitializer.getDbHelper();
        }
      }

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
        _dh.getWritableDatabase().execSQL(stmt, _queryArgs.get(k));
      }
      _dh.getWritableDatabase().setTransactionSuccessful();
    } catch (Throwable t) {
      t.printStackTrace();
    } finally {
      _dh.getWritableDatabase().endTransaction();
    }
  }

  /**
   * Same all-or-nothing transaction as above, but each statement goes through performFun1 without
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
        _dh.performFun1(stmt);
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
      Date dt = DateUtil.convertToDate(timeStamp);
      timeStamp = DateUtil.formatTo24Hours(dt);
    } catch (Throwable e) {

    }
    return timeStamp;
  }

  public void processDehuMaster(String xml) {
    processData(xml, "DEHUMASTER", "DEHUMASTER");
  }

  /**
   * Across all ReturnMessage elements, the last "message" child wins. Returns "" if there is none.
   */
  public static String processErrorResponse1(String xml) {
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
            tg_val = StringUtil.toString(ctt_node.getFirstChild().getNodeValue());
            // Recreated for every child with content. A GUID with no match still returns a
            // non-null, empty object if any child had content, and null only if none did.
            dpi = new DownloadPicInfo();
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
    return dpi;
  }

  /**
   * Builds one LOSSPIC row per temp picture found in the xml, all in one transaction. Each row
   * also copies the server file to a local path and deletes the source.
   */
  public static void updatePictureNote3(String xml, String lossId, ArrayList<TempDownloadPicInfo> tempPicList) {
    SQLiteDatabase db = null;
    try {
      db = DBInitializer.getDbHelper().getWritableDatabase();
      String query = "INSERT OR REPLACE INTO LOSSPIC(GUID_TX,PARENT_ID_TX,PARENT_TYPE,NOTE,TAG,IMG_LAT,IMG_LON,CREATION_USER_ID,UPDATE_USER_ID,CREATION_DT,TIMESTAMP,UPDATE_DT,ACTIVE,ISUPLOADED,ISDATESAVED,PIC_PATH,LOSS_GUID,MEDIA_TYPE)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      SQLiteStatement stmt = db.compileStatement(query);
      db.beginTransaction();
      ArrayList<String> duesPicVector = new ArrayList<String>();
      for (TempDownloadPicInfo tdpi : tempPicList) {
        String imageGuid = tdpi.getImageGuid();
        String imageServerPath = tdpi.getImagePath();
        // Reparses the whole xml for every picture.
        DownloadPicInfo dpi = getDownloadPicInfo(xml, imageGuid);
        if (dpi != null) {
          stmt.clearBindings();
          stmt.bindString(1, imageGuid); // image_guid
          stmt.bindString(2, StringUtil.toString(dpi.getPARENTID()));
          stmt.bindString(3, StringUtil.toString(dpi.getPARENTTYPE()));
          stmt.bindString(4, StringUtil.toString(dpi.getNOTE()));
          stmt.bindString(5, StringUtil.toString(dpi.getTAG()));
          stmt.bindDouble(6, dpi.getIMG_LAT());
          stmt.bindDouble(7, dpi.getIMG_LON());
          stmt.bindString(8, StringUtil.toString(dpi.getCREATION_USER_ID()));
          stmt.bindString(9, StringUtil.toString(dpi.getUPDATE_USER_ID()));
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
          if (!StringUtil.isEmpty(dpi.getUPDATE_DT())) {
            stmt.bindString(12, StringUtil.toString((new ParsingUtil()).convertToDate(dpi.getUPDATE_DT())));
          } else {
            stmt.bindString(12, StringUtil.toString(""));
          }
          stmt.bindString(13, "1"); // active
          stmt.bindString(14, "1"); // isuploaded
          stmt.bindString(15, "1");// isdatesaved
          String originalFileNm = dpi.getDISP_NM();
          String localFullPath = "";
          // Fetched per picture, because the loss name is part of the local path.
          com.fenrotix.mitigation.beans.Loss l = GenericDAO.getLoss(lossId, "1");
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
          stmt.bindString(17, lossId);
          stmt.bindString(18, dpi.getMediaType());

          /* MAKE SURE WE DELETE THOSE IMAGES FILE WHICH ARE COPIED */
          File dfile = new File(imageServerPath);
          // File copy and delete are not undone if the transaction later rolls back.
          if (dfile.exists()) {
            dfile.delete();
          }
          /* END CODE MAKE SURE WE DELETE THOSE FILE WHICH ARE COPIED */
          DBInitializer.getDbHelper();
          stmt.execute();
        }
      }
      db.setTransactionSuccessful();
    } catch (Throwable t) {
      t.printStackTrace();
    } finally {
      try {
        db.endTransaction();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }
}
