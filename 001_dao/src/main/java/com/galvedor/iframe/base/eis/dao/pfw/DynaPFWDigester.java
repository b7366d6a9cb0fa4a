/*
 * Extends the Commons Digester so that, besides its normal rule processing, it collects the text
 * of each map-sql element keyed by the element's id attribute. The id is remembered at the start
 * tag and cleared at the end tag, and getSQLStatements exposes the collected statements.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DynaPFWDigester extends Digester {

    private HashMap oMapSQL = new HashMap();
    private String sCurrentMapSQL = null;

    public void startElement(String namespaceURI, String localName, String rawName, Attributes list) throws SAXException {

        if(localName != null && localName.equals("map-sql")) {
            if(list != null) {
                sCurrentMapSQL = list.getValue("id");
            }
        }
        super.startElement(namespaceURI, localName, rawName, list);
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

        if(localName != null && localName.equals("map-sql")) {
            sCurrentMapSQL = null;
        }
        super.endElement(namespaceURI, localName, qName);
    }

    /**
     * A parser may deliver one text block in several calls, so chunks for the same id are
     * appended; for example, "SELECT *" then " FROM T" become "SELECT * FROM T". Text is taken
     * only while map-sql itself is the current element, and empty chunks or elements without an id
     * are ignored.
     */
    public void characters(char ch[], int start, int length) throws SAXException {

        String text = new String(ch).substring(start, start+length);

        String elementName = this.getCurrentElementName();
        if(elementName != null && elementName.equals("map-sql")) {
            if(sCurrentMapSQL != null) {
                if(!text.equals("")) {
                    if(oMapSQL.containsKey(sCurrentMapSQL)) {
                        String sCollectedText = (String) oMapSQL.get(sCurrentMapSQL);
                        text = new StringBuffer().append(sCollectedText).append(text).toString();
                    }

                    oMapSQL.put(sCurrentMapSQL, text);
                }
            }
        }

        super.characters(ch, start, length);
    }

    public Map getSQLStatements() {
        return oMapSQL;
    }

}
