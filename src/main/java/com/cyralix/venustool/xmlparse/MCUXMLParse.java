/*
 * Builds an MCUStruct from one PerisTree XML file and, along the way, replaces the Group tab model
 * and the table dictionary held in GlobalVariables. Column names and types are read first, then an
 * optional Dictionary of column specs with value and display items. After that, each Module and
 * its child elements are read into ControlStruct or NodeStruct entries, and nodes recurse into
 * their own Node children. A failure while reading is printed and stops the parse there.
 * rebuildMCUStructLinks still runs on whatever was built before the MCUStruct is returned.
 */
package com.cyralix.venustool.xmlparse;

import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.ColumnItem;
import com.cyralix.venustool.baseinfo.ColumnSpec;
import com.cyralix.venustool.baseinfo.PeriTreeDictionary;
import com.cyralix.venustool.mcubasestruct.ControlStruct;
import com.cyralix.venustool.mcubasestruct.ItemStruct;
import com.cyralix.venustool.mcubasestruct.MCUStruct;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcubasestruct.WidgetNodeStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigGroupStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewNodeStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewStruct;

import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Reads a PerisTree file: the table columns (Columns, or a Dictionary), then the modules with
 * their controls and nodes in file order. Also fills the Group tab groups and the dictionary of
 * GlobalVariables.
 */
public class MCUXMLParse {

    public static MCUStruct parseMCUXML(String filePath) {
        MCUStruct mcu = new MCUStruct();
        GlobalVariables global = GlobalVariables.getInstance();
        PeriConfigViewStruct groups = new PeriConfigViewStruct();
        // The new, empty group model is published before reading. A file that fails to open
        // therefore leaves an empty Group tab rather than the groups of the previous part.
        global.PeriConfigViewObj = groups;
        // Cleared in the same way; it is set again only when the file has a Dictionary element, so
        // a file without one leaves it null.
        global.setPeriTreeDictionary(null);
        try {
            Document document = XmlParseUtil.readDocument(filePath);
            Element root = document.getRootElement();
            // Columns from every Columns element are appended in file order into two parallel
            // lists, so index i of the name list and of the type list describe the same column.
            for (Element columns : root.elements("Columns")) {
                for (Element column : columns.elements("Column")) {
                    mcu.getGroupLst().add(column.attributeValue("Name"));
                    mcu.getGroupTypeLst().add(column.attributeValue("Type"));
                }
            }
            Element dictionaryElm = root.element("Dictionary");
            if (dictionaryElm != null) {
                PeriTreeDictionary dictionary = new PeriTreeDictionary();
                for (Element column : dictionaryElm.elements("Column")) {
                    // Type must be a number or parseInt throws, and the rest of the file is then
                    // skipped. A missing State reads as 0.
                    ColumnSpec spec = new ColumnSpec(column.attributeValue("Id"),
                            Integer.parseInt(column.attributeValue("Type")), intAttr(column, "State"));
                    for (Element item : column.elements("Item")) {
                        spec.getItems().add(new ColumnItem(item.attributeValue("Value"), item.attributeValue("Display")));
                    }
                    dictionary.getColumns().add(spec);
                }
                global.setPeriTreeDictionary(dictionary);
            }
            for (Element moduleElm : root.elements("Module")) {
                ModuleStruct module = new ModuleStruct(moduleElm.attributeValue("Name"));
                // Missing attributes take defaults: Type becomes Peripheral, Group becomes empty
                // text (no Group tab entry), and State becomes 0.
                module.setModuleType(moduleElm.attributeValue("Type", "Peripheral"));
                module.setGroup(moduleElm.attributeValue("Group", ""));
                module.setState(intAttr(moduleElm, "State"));
                String tabs = moduleElm.attributeValue("Tabs", "");
                if (!tabs.isEmpty()) {
                    // Tabs is a comma list kept exactly as written: "SPI0,I2C0" gives two tabs,
                    // and spaces around names are not trimmed.
                    module.getTabs().addAll(Arrays.asList(tabs.split(",")));
                }
                // Every child element is read, and any element not named Control is read as a
                // node. Entries are keyed by Name, so a later element with the same name replaces
                // the earlier one but keeps the earlier position in the LinkedHashMap.
                for (Element widgetElm : moduleElm.elements()) {
                    WidgetNodeStruct widget = "Control".equals(widgetElm.getName())
                            ? readWidget(new ControlStruct(widgetElm.attributeValue("Name")), widgetElm)
                            : readNode(widgetElm);
                    module.getWidgetNodes().put(widget.getNodeName(), widget);
                }
                // A module whose name repeats replaces the earlier one in the same way.
                mcu.getModules().put(module.getNodeName(), module);
                if (!module.getGroup().isEmpty()) {
                    // A group is created on first use, so groups are ordered by where their first
                    // module appears in the file.
                    groups.getPeriTypeGroupMap().computeIfAbsent(module.getGroup(), k -> new PeriConfigGroupStruct())
                            .getNodeList().put(module.getNodeName(), new PeriConfigViewNodeStruct());
                }
            }
        } catch (Exception e) {
            // The error is printed, not thrown, so the caller gets an MCUStruct even for a missing
            // or malformed file.
            e.printStackTrace();
        }
        global.rebuildMCUStructLinks(mcu);
        return mcu;
    }

    /**
     * Reads a node and then, depth first, each Node child under it. Other child elements, such as
     * Item, are left to readWidget.
     */
    private static NodeStruct readNode(Element nodeElm) {
        NodeStruct node = new NodeStruct(nodeElm.attributeValue("Name"));
        readWidget(node, nodeElm);
        // Only the exact text Y marks a parent; y, Yes or a missing attribute give false.
        node.setParent("Y".equals(nodeElm.attributeValue("Parent")));
        for (Element childElm : nodeElm.elements("Node")) {
            NodeStruct child = readNode(childElm);
            node.getChildNodes().put(child.getNodeName(), child);
        }
        return node;
    }

    private static WidgetNodeStruct readWidget(WidgetNodeStruct widget, Element elm) {
        widget.setType(intAttr(elm, "Type"));
        widget.setState(intAttr(elm, "State"));
        widget.setValue(elm.attributeValue("Value", ""));
        // Default falls back to the Value just read, so a widget with a Value but no Default
        // starts at its own value. When both are missing, both are empty text.
        widget.setDefaultValue(elm.attributeValue("Default", widget.getValue()));
        addFunctions(widget.getFunctionLst(), elm);
        // Items keep file order and are keyed by Name, so a repeated name replaces the earlier
        // item.
        for (Element itemElm : elm.elements("Item")) {
            ItemStruct item = new ItemStruct(itemElm.attributeValue("Name"));
            item.setAction(itemElm.attributeValue("Action", ""));
            item.setState(intAttr(itemElm, "State"));
            addFunctions(item.getFunctionLst(), itemElm);
            widget.getItems().put(item.getNodeName(), item);
        }
        return widget;
    }

    private static void addFunctions(List<String> functions, Element elm) {
        // Split on commas with no trimming. The empty check matters because "".split(",") would
        // add one empty entry; an empty or missing attribute adds nothing instead.
        String text = elm.attributeValue("Functions", "");
        if (!text.isEmpty()) {
            functions.addAll(Arrays.asList(text.split(",")));
        }
    }

    /**
     * A missing or empty attribute reads as 0. Any other text must be an integer, or the
     * NumberFormatException ends the whole parse through the catch in parseMCUXML.
     */
    private static int intAttr(Element elm, String name) {
        String text = elm.attributeValue(name);
        return text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
