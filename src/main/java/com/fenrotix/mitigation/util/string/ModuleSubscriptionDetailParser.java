/*
 * Parses an XML string of module subscription detail records with SAX and writes each as a row of
 * the ModuleSubscription_Detail table. The handler shares the outer subDetail field through its
 * setters and getters. A ModuleSubscription_Detail start tag creates a fresh record, and each of
 * the eight field tags sets a flag. The next characters() call uses that flag to set one member.
 * At the record's end tag the members are read back in column order for the insert. Parsing runs
 * through the parser's XMLReader over a character stream, after entity and DOCTYPE features are
 * set on that reader.
 */
package com.fenrotix.mitigation.util.string;

import com.fenrotix.mitigation.util.data.DBInitializer;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ModuleSubscriptionDetailParser {


 /**
  * Holds one record; each getter and setter only reads or writes its matching field, and every
  * member stays null until its tag's text arrives.
  */
 class ModuleSubDetail {

     String ID;
     String MODULESUBSCRIPTIONID;
     String REF_CODE;
     String REF_TYPE;
     String SUBSCRIPTIONTYPE;
     String ACTIVE;
     String CREATION_USER_ID;
     String CREATION_DT ;

     public String getID() {
         return ID;
     }

     public void setID(String ID) {
         this.ID = ID;
     }

     public String getMODULESUBSCRIPTIONID() {
         return MODULESUBSCRIPTIONID;
     }

     public void setMODULESUBSCRIPTIONID(String MODULESUBSCRIPTIONID) {
         this.MODULESUBSCRIPTIONID = MODULESUBSCRIPTIONID;
     }

     public String getREF_CODE() {
         return REF_CODE;
     }

     public void setREF_CODE(String REF_CODE) {
         this.REF_CODE = REF_CODE;
     }

     public String getREF_TYPE() {
         return REF_TYPE;
     }

     public void setREF_TYPE(String REF_TYPE) {
         this.REF_TYPE = REF_TYPE;
     }

     public String getSUBSCRIPTIONTYPE() {
         return SUBSCRIPTIONTYPE;
     }

     public void setSUBSCRIPTIONTYPE(String SUBSCRIPTIONTYPE) {
         this.SUBSCRIPTIONTYPE = SUBSCRIPTIONTYPE;
     }

     public String getACTIVE() {
         return ACTIVE;
     }

     public void setACTIVE(String ACTIVE) {
         this.ACTIVE = ACTIVE;
     }

     public String getCREATION_USER_ID() {
         return CREATION_USER_ID;
     }

     public void setCREATION_USER_ID(String CREATION_USER_ID) {
         this.CREATION_USER_ID = CREATION_USER_ID;
     }

     public String getCREATION_DT() {
         return CREATION_DT;
     }

     public void setCREATION_DT(String CREATION_DT) {
         this.CREATION_DT = CREATION_DT;
     }
 }
	
	/**
	 * Current record, replaced at each ModuleSubscription_Detail start tag; text from field tags
	 * is written into whichever record this holds at that moment.
	 */
	ModuleSubDetail subDetail = null;

	public void parseInfo(String xml) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			DefaultHandler handler = new DefaultHandler() {

				// Each flag is set at its tag's start and cleared only in characters() after the
				// first chunk is stored, so a member's value is the first chunk the parser
				// delivers for it.
				boolean id = false;
				boolean modulesubid = false;
				boolean refcode = false;
				boolean reftype = false;
                boolean subtype = false;
                boolean active = false;
				boolean creationuserid = false;
				boolean creationdt = false;
				
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					System.out.println("Start Element :" + qName);

					if ("ModuleSubscription_Detail".equalsIgnoreCase(qName)) {
						subDetail = new ModuleSubDetail();
					}
					
					if (qName.equalsIgnoreCase("ID")) {
						id = true;
					}

					if (qName.equalsIgnoreCase("MODULESUBSCRIPTIONID")) {
						modulesubid = true;
					}
					if (qName.equalsIgnoreCase("REF_CODE")) {
						refcode = true;
					 }
					if (qName.equalsIgnoreCase("REF_TYPE")) {
						reftype = true;
					 }
					
					if (qName.equalsIgnoreCase("SUBSCRIPTIONTYPE")) {
						subtype = true;
					 }
					if (qName.equalsIgnoreCase("ACTIVE")) {
						active = true;
					}
					if (qName.equalsIgnoreCase("CREATION_USER_ID")) {
						creationuserid = true;
					 }
					if (qName.equalsIgnoreCase("CREATION_DT")) {
						creationdt = true;
					}
					
				}

				public void endElement(String uri, String localName,
						String qName) throws SAXException {
					// No flag is reset at end tags, so after an empty field element such as an
					// empty ACTIVE, its flag stays set and the next character data, often
					// whitespace before the following tag, becomes that member's value.
					if ("ModuleSubscription_Detail".equalsIgnoreCase(qName)) {

						// INSERT OR REPLACE overwrites a row that clashes on a unique key instead
						// of failing; the eight placeholders take args in the order listed.
						String bufferItems = "INSERT OR REPLACE INTO ModuleSubscription_Detail"
								+ "(ID,MODULESUBSCRIPTIONID,REF_CODE,REF_TYPE,SUBSCRIPTIONTYPE,ACTIVE,CREATION_USER_ID,CREATION_DT)"
								+ " VALUES(?,?,?,?,?,?,?,?)";
						String[] args = new String[] { subDetail.getID(),
								subDetail.getMODULESUBSCRIPTIONID(), 
                                subDetail.getREF_CODE(),
                                subDetail.getREF_TYPE(),
								subDetail.getSUBSCRIPTIONTYPE(),
								subDetail.getACTIVE(),
								subDetail.getCREATION_USER_ID(),
								subDetail.getCREATION_DT()
								};
						try {
							// A failed insert is printed, and parsing moves on to the next record.
							DBInitializer.getDbHelper().insertWithArgs(bufferItems, args);
						} catch (Throwable err){
							System.out.println("Error in insert...");
							err.printStackTrace();
						}
					}
					System.out.println("End Element :" + qName);			
				}
		
				public void characters(char ch[], int start, int length)
						throws SAXException {
					if (id) {
						System.out.println("First Name : "
								+ new String(ch, start, length));
						subDetail.setID(new String(ch, start, length));
						id = false;
					}

					if (modulesubid) {
						System.out.println("Last Name : "
								+ new String(ch, start, length));
						subDetail.setMODULESUBSCRIPTIONID(new String(ch, start, length));
						modulesubid = false;
					}

					if(refcode){
                        subDetail.setREF_CODE(new String(ch, start, length));
                        refcode = false;
					}
					
					if (reftype) {
                        subDetail.setREF_TYPE(new String(ch, start, length));
                        reftype = false;
					}
					if(subtype){
                        subDetail.setSUBSCRIPTIONTYPE(new String(ch, start, length));
                        subtype = false;
					}
					if (active) {
                        subDetail.setACTIVE(new String(ch, start, length));
                        active = false;
					}

					if(creationuserid){
                        subDetail.setCREATION_USER_ID(new String(ch, start, length));
                        creationuserid = false;
					}
					if (creationdt) {
                        // CREATION_DT is stored after ParsingUtil.convertToDate rewrites the raw
                        // first chunk, so the column receives the converted form.
                        subDetail.setCREATION_DT(new ParsingUtil().convertToDate(new String(ch, start, length)));
                        creationdt = false;
					}

				}
			};
			byte xmldata[] = xml.getBytes();
			new ByteArrayInputStream(xmldata);
			// The features are set on the reader that does the parsing; disallow-doctype-decl
			// makes a reader that supports it reject any document with a DOCTYPE, and if a feature
			// is rejected the error is printed and parsing continues.
			XMLReader xr = parser.getXMLReader();
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xr.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}catch(Exception e1){
				e1.printStackTrace();
			}
			xr.setContentHandler(handler);
			// A StringReader hands the parser characters directly, so no byte encoding of the
			// string is involved.
			InputSource is1 = new InputSource(new StringReader(xml));
			// Any exception from the parse or the handler ends the parse and is dropped silently
			// by the outer catch, while rows already inserted remain.
			xr.parse(is1);
		} catch (Throwable err) {
		}
	}
	
}
