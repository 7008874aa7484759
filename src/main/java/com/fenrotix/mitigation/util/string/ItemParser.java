/*
 * Parses an XML string of item records with SAX and stores each as a row of the TEMPCATEGORYITEM
 * table. The handler shares the outer item field. An Items start tag replaces it with a fresh
 * record, each field tag's text fills the matching member, and the Items end tag inserts the
 * record with all ten members bound in column order. Text is captured twice: characters() stores
 * the first chunk, and the end tag stores the full text from the buffer. The end-tag value wins
 * whenever it is non-empty.
 */
package com.fenrotix.mitigation.util.string;

import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ItemParser {

	/**
	 * One record per Items element; members whose tags are absent stay null and are passed as null
	 * arguments to the insert.
	 */
	class Items {

		String CAT_CD;
		String ITEM_CD;
		String ITEM_DESC;
		String ITEM_UNIT;
		String VENDOR_CODE;
		String ACTIVE;
		String ATT_GRP_ID_NB;
		String UPDATE_DT;
		String ITEM_ACTIVITY;
		String ITEM_UNIT_PRICE;
	}
	
	Items item  = null;
	DBHelper dbHelper=DBInitializer.getDbHelper();
	public void parseInfo(String xml) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// External general and parameter entities are turned off; if the factory rejects
				// either feature, the error is printed and parsing proceeds with the defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			SAXParser parser = factory.newSAXParser();
			DefaultHandler handler = new DefaultHandler() {

				// Each flag is raised by its start tag and lowered by the next characters() call
				// or by the end tag; the field's full text is stored when its end tag is reached.
				boolean catcd = false;
				boolean itemcd = false;
				boolean itemdesc = false;
                boolean itemunit = false;
                boolean vendorcode = false;
                boolean active = false;
                boolean attgrpid = false;
				boolean updatedt = false;
                boolean itemactivity = false;
                boolean unitprice=false;
				// Collects all character data since the latest start tag, so a value the parser
				// delivers in several chunks can be read whole at the end tag.
				StringBuilder text = new StringBuilder();

				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					System.out.println("Start Element :" + qName);
					// Resetting on every start tag, not only on field tags, keeps an earlier
					// sibling's text and the whitespace before this tag out of the buffer.
					text.setLength(0);

					if ("Items".equalsIgnoreCase(qName)) {
						item = new Items();
					}
					
					if (qName.equalsIgnoreCase("CAT_CD")) {
						catcd = true;
					}

					if (qName.equalsIgnoreCase("ITEM_CD")) {
						itemcd = true;
					}
					if (qName.equalsIgnoreCase("ITEM_DESC")) {
						itemdesc = true;
					 }
					if (qName.equalsIgnoreCase("ITEM_UNIT")) {
						itemunit = true;
					 }
					
					if (qName.equalsIgnoreCase("VENDOR_CODE")) {
						vendorcode = true;
					 }
					if (qName.equalsIgnoreCase("ACTIVE")) {
						active = true;
					}
					if (qName.equalsIgnoreCase("ATT_GRP_ID_NB")) {
						attgrpid = true;
					 }
					if (qName.equalsIgnoreCase("UPDATE_DT")) {
						updatedt = true;
					}
					if (qName.equalsIgnoreCase("ITEM_ACTIVITY")) {
						itemactivity = true;
					 }
					if (qName.equalsIgnoreCase("ITEM_UNIT_PRICE")) {
						unitprice = true;
					 }
					
				}

				public void endElement(String uri, String localName,
						String qName) throws SAXException {
					// If ITEM_DESC arrives as chunks "Steel " and "bolt", characters() has already
					// stored "Steel " and the assignment below replaces it with "Steel bolt". An
					// empty element gives an empty string here, so the member keeps its earlier
					// value, which is null on a fresh record.
					String s = text.toString();
					if (s.length() > 0) {
						if (qName.equalsIgnoreCase("CAT_CD")) item.CAT_CD = s;
						if (qName.equalsIgnoreCase("ITEM_CD")) item.ITEM_CD = s;
						if (qName.equalsIgnoreCase("ITEM_DESC")) item.ITEM_DESC = s;
						if (qName.equalsIgnoreCase("ITEM_UNIT")) item.ITEM_UNIT = s;
						if (qName.equalsIgnoreCase("VENDOR_CODE")) item.VENDOR_CODE = s;
						if (qName.equalsIgnoreCase("ACTIVE")) item.ACTIVE = s;
						if (qName.equalsIgnoreCase("ATT_GRP_ID_NB")) item.ATT_GRP_ID_NB = s;
						// UPDATE_DT goes through ParsingUtil.convertToDate here as well, so the
						// converted full text replaces the converted first chunk.
						if (qName.equalsIgnoreCase("UPDATE_DT")) item.UPDATE_DT = new ParsingUtil().convertToDate(s);
						if (qName.equalsIgnoreCase("ITEM_ACTIVITY")) item.ITEM_ACTIVITY = s;
						if (qName.equalsIgnoreCase("ITEM_UNIT_PRICE")) item.ITEM_UNIT_PRICE = s;
					}
					// Clearing all flags after each end tag stops a field with no text from
					// capturing the whitespace or text that follows it.
					catcd = itemcd = itemdesc = itemunit = vendorcode = active = attgrpid = updatedt = itemactivity = unitprice = false;
					// At this end tag the buffer still holds the last child's text plus trailing
					// whitespace, but no field name matches Items, so nothing above was
					// reassigned.
					if ("Items".equalsIgnoreCase(qName)) {
						// INSERT OR REPLACE overwrites a row that clashes on a unique key, so a
						// resent item updates in place; the ten placeholders take args in the
						// order listed.
						String bufferItems = "INSERT OR REPLACE INTO TEMPCATEGORYITEM"
								+ "(CAT_CD,ITEM_CD,ITEM_DESC,ITEM_UNIT,VENDOR_CODE,ACTIVE,ATT_GRP_ID_NB,UPDATE_DT"
								+ ",ITEM_ACTIVITY,ITEM_UNIT_PRICE)"
								+ " VALUES(?,?,?,?,?,?,?,?,?,?)";
						String[] args = new String[] { item.CAT_CD,
								item.ITEM_CD, 
								item.ITEM_DESC,
								item.ITEM_UNIT,
								item.VENDOR_CODE,
								item.ACTIVE,
								item.ATT_GRP_ID_NB,
								item.UPDATE_DT,
								item.ITEM_ACTIVITY,
								item.ITEM_UNIT_PRICE
							};
						try {
							// A failed insert is printed, and parsing goes on to the next Items
							// element.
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
					// Appending before the flag checks sends every chunk to the buffer, including
					// chunks that arrive after a flag has been cleared.
					text.append(ch, start, length);
					// Each branch keeps only the first chunk of its field and then clears the
					// flag; the end tag later replaces that value with the full text.
					if (catcd) {
						System.out.println("First Name : "
								+ new String(ch, start, length));
						item.CAT_CD = new String(ch, start, length);
						catcd = false;
					}

					if (itemcd) {
						System.out.println("Last Name : "
								+ new String(ch, start, length));
						item.ITEM_CD = new String(ch, start, length);
						itemcd = false;
					}

					if(itemdesc){
						System.out.println("Last Name : "
								+ new String(ch, start, length));
						item.ITEM_DESC = new String(ch,start,length);
						itemdesc = false;
					}
					
					if (itemunit) {
						System.out.println("Last Name : "
								+ new String(ch, start, length));
						item.ITEM_UNIT = new String(ch, start, length);
						itemunit = false;
					}
					if(active){
						System.out.println("Last Name : "
								+ new String(ch, start, length));
						item.ACTIVE = new String(ch,start,length);
						active = false;
					}
					if (attgrpid) {
						System.out.println("Last Name : "
								+ new String(ch, start, length));
						item.ATT_GRP_ID_NB = new String(ch, start, length);
						attgrpid = false;
					}
					if (itemactivity) {
						System.out.println("Last Name : "
								+ new String(ch, start, length));
						item.ITEM_ACTIVITY= new String(ch, start, length);
						itemactivity = false;
					}
					if(unitprice){
						System.out.println("Last Name : "
								+ new String(ch, start, length));
						item.ITEM_UNIT_PRICE = new String(ch,start,length);
						unitprice = false;
					}
					if(vendorcode){
						item.VENDOR_CODE = new String(ch,start,length);
						vendorcode = false;
					}
					if (updatedt) {
						item.UPDATE_DT = new ParsingUtil().convertToDate(new String(ch, start, length));
						updatedt = false;
					}
				}
			};
			// getBytes encodes the string with the platform default charset before the parser
			// reads it back as bytes.
			byte xmldata[] = xml.getBytes();
			// Any exception from the parse or the handler ends the parse and is dropped silently
			// by the outer catch, while rows already inserted remain.
			parser.parse(new ByteArrayInputStream(xmldata), handler);
		} catch (Throwable err) {
		}
	}
}
