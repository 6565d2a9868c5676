/*
 * Fetches this device's XML record from SERVER_URL by android id and collects every element into a
 * name-to-text map with a SAX handler. When the record names the same device, its fields are
 * copied into GoGActivity's statics. The read is synchronous, so the calling thread waits for up
 * to the ten-second timeouts.
 */
package com.lanmerix.saxXML;

import com.lanmerix.gog.GoGActivity;
import com.lanmerix.lib.ecLogUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

/**
 * Restores the items of this device: reads its record, an XML document on the maker's server, with
 * SAX into GoGActivity's fields. It always ends in ShowGetDataSuccess or DeviceNotMatch, so the
 * progress dialog closes.
 */
public class adamoSunFixIAP {

    private static final String TAG = adamoSunFixIAP.class.getSimpleName();

    public void testSaxXml(String androidId) {
        boolean found = false;
        try {
            URLConnection conn = new URL(GoGActivity.SERVER_URL + "/fixiap/" + androidId + ".xml").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A flat map keyed by element name, in which a repeated name keeps its last text.
            final HashMap<String, String> record = new HashMap<String, String>();
            InputStream in = conn.getInputStream();
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                private final StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // Text restarts at each element, so a leaf's value is only its own text, while
                    // a parent's value is whatever follows its last child.
                    text.setLength(0);
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    // characters may deliver one element's text in several chunks, so they are
                    // appended.
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    // Values are trimmed, so "<num_add> 3 </num_add>" is stored as "3".
                    record.put(qName, text.toString().trim());
                }
            });
            in.close();
            // The record must echo the id asked for; a null id or a record for another device
            // counts as no record.
            if (androidId != null && androidId.equals(record.get("android_id"))) {
                GoGActivity.SERIAL_NUM = record.get("serial_num");
                GoGActivity.GET_TYPE = record.get("type");
                // parseInt throws on a missing or non-numeric count, which sends control to the
                // catch and leaves found false.
                GoGActivity.getNum_Add = Integer.parseInt(record.get("num_add"));
                GoGActivity.getSlot_Unlock = Integer.parseInt(record.get("slot_unlock"));
                GoGActivity.getNum_Count = Integer.parseInt(record.get("num_count"));
                GoGActivity.getEmblem_Add = Integer.parseInt(record.get("emblem_add"));
                found = true;
            }
        } catch (Exception e) {
            ecLogUtil.ecLogInfo(TAG, "No record of this device: " + e);
        }
        // This runs outside the try, so an exception from either call is not caught here.
        if (found) GoGActivity.ShowGetDataSuccess();
        else GoGActivity.DeviceNotMatch();
    }
}
