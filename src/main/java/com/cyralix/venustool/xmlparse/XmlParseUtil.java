package com.cyralix.venustool.xmlparse;

import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.SpecialPeri2FunctionStruct;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads the special peripheral-to-function file into GlobalVariables.SpecialPeri2FunctionMap.
 */
public class XmlParseUtil {

    /**
     * Fills SpecialPeri2FunctionMap from the Peri elements of the file, keyed by their Name (the
     * module name without its number). The map is emptied first and stays empty when the file
     * cannot be read.
     */
    public static void parseSpecialPeri2FunctionXML(String filePath) {
        GlobalVariables gv = GlobalVariables.getInstance();
        Map<String, Set<SpecialPeri2FunctionStruct>> map = gv.SpecialPeri2FunctionMap;
        map.clear();
        try {
            Document document = readDocument(filePath);
            for (Element elm : document.getRootElement().elements("Peri")) {
                SpecialPeri2FunctionStruct unit = new SpecialPeri2FunctionStruct();
                unit.setUseName(elm.attributeValue("UseName", ""));
                unit.setPinUsedType(elm.attributeValue("PinUsedType", ""));
                unit.setRelateFunc_NodeType(elm.attributeValue("NodeType", ""));
                unit.setNodeName(elm.attributeValue("NodeName", ""));
                unit.setRelatedPeriList(splitList(elm.attributeValue("Peris", "")));
                unit.setRelatedFuncList(splitList(elm.attributeValue("Functions", "")));
                map.computeIfAbsent(elm.attributeValue("Name", ""), k -> new LinkedHashSet<SpecialPeri2FunctionStruct>()).add(unit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads an XML file with external entities turned off. */
    public static Document readDocument(String filePath) throws Exception {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return reader.read(new File(filePath));
    }

    /** Comma separated text as a list; empty text gives an empty list. */
    private static List<String> splitList(String text) {
        List<String> list = new ArrayList<String>();
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }
}
