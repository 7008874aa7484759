/*
 * Parses an XML string of category records with SAX and writes each record as a row of the
 * TEMPCATEGORY table. The anonymous handler shares the outer category field. A Category start tag
 * replaces that field with a fresh record. The CAT_CD, CAT_DESC, VENDOR_CODE and UPDATE_DT tags
 * set flags, and the next characters() call uses them to fill that record. The Category end tag
 * inserts the record. Field tags are expected inside a Category element, since their text is
 * written to whatever record is current.
 */
package com.fenrotix.mitigation.util.string;

import com.fenrotix.mitigation.util.data.DBInitializer;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryParser {

	/**
	 * Mutable holder for one record; each member stays null until its tag's text arrives, and a
	 * new instance is made for every Category start tag.
	 */
	class Category {

		String CAT_CD;
		String CAT_DESC;
		String UPDATE_DT;
		String VENDOR_CODE;
	}
	
	Category category  = null;

	public void parseInfo(String xml) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// Turning off external general and parameter entities keeps the parser from
				// pulling in other resources named by the document; if the factory rejects a
				// feature, the error is printed and parsing goes on with its defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			SAXParser parser = factory.newSAXParser();
			DefaultHandler handler = new DefaultHandler() {

				// Each flag is set by its start tag and cleared by any end tag. All but catdesc are
				// also cleared by the first characters() call after it, so only the text right after
				// that tag is stored; catdesc gathers every chunk, so the whole description is kept.
				boolean catcd = false;
				boolean catdesc = false;
				boolean vendorcode = false;
				boolean updatedt = false;

				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					System.out.println("Start Element :" + qName);

					if ("Category".equalsIgnoreCase(qName)) {
						category = new Category();
					}
					
					if (qName.equalsIgnoreCase("CAT_CD")) {
						catcd = true;
					}

					if (qName.equalsIgnoreCase("CAT_DESC")) {
						catdesc = true;
					}
					if (qName.equalsIgnoreCase("VENDOR_CODE")) {
						vendorcode = true;
					 }

					if (qName.equalsIgnoreCase("UPDATE_DT")) {
						updatedt = true;
					}
				}

				public void endElement(String uri, String localName,
						String qName) throws SAXException {
					// Clearing every flag on each end tag keeps an empty field, such as an empty
					// CAT_CD element, from capturing the whitespace or text that follows it.
					catcd = catdesc = vendorcode = updatedt = false;
					if ("Category".equalsIgnoreCase(qName)) {
						
						StringBuilder buffer = new StringBuilder();
		                // INSERT OR REPLACE overwrites an existing row that clashes on a unique
		                // key instead of failing, so a category sent again updates its row.
		                buffer.append("INSERT OR REPLACE INTO TEMPCATEGORY(");
		                buffer.append("CAT_CD,CAT_DESC,VENDOR_CODE,UPDATE_DT)");
		                buffer.append(" VALUES(?,?,?,?)");
		                buffer.toString();
		                
		                String[] args = new  String[] {
		                		category.CAT_CD,
		                		category.CAT_DESC,
		                		category.VENDOR_CODE,
		                		category.UPDATE_DT
		                };
		                
		                try{
		                    // A failed insert is printed, and parsing continues with the next
		                    // Category element.
		                    DBInitializer.getDbHelper().insertWithArgs(buffer.toString(), args);
		                }catch(Throwable ex){
		                		System.out.println("Error in insert...");
		                		ex.printStackTrace();
		                } 
					}
					System.out.println("End Element :" + qName);			
				}
		
				public void characters(char ch[], int start, int length)
						throws SAXException {
					if (catcd) {
						System.out.println("First Name : "
								+ new String(ch, start, length));
						category.CAT_CD = new String(ch, start, length);
						catcd = false;
					}

					if (catdesc) {
						System.out.println("Last Name : "
								+ new String(ch, start, length));
						// CAT_DESC starts null on a fresh record, so the first chunk gets an empty
						// prefix; for example, chunks "Fresh " and "fruit" end as "Fresh fruit".
						category.CAT_DESC = (category.CAT_DESC == null ? "" : category.CAT_DESC)
								+ new String(ch, start, length);
					}

					if(vendorcode){
						category.VENDOR_CODE = new String(ch,start,length);
						vendorcode = false;
					}

					if (updatedt) {
						 // The raw first chunk passes through ParsingUtil.convertToDate, and the
						 // converted value is what gets inserted.
						 category.UPDATE_DT = new ParsingUtil().convertToDate(new String(ch, start, length));
						updatedt = false;
					}
				}
			};

			// getBytes encodes the string with the platform default charset before the parser
			// reads it back as bytes.
			byte xmldata[] = xml.getBytes();
			// Any exception from the parse or the handler ends the parse and is dropped silently
			// by the outer catch, while rows already inserted stay in place.
			parser.parse(new ByteArrayInputStream(xmldata), handler);
		} catch (Throwable err) {
		}
	}
	
}
