/*
 * Builds a tree of peripheral nodes from an XML file and, along the way, fills a caller-supplied
 * map from each function name to the places that use it. parsePeripheralXML reads the file and
 * hands the top-level "Peripheral" elements to PraseNode, which walks them recursively. Nodes
 * marked Parent="Y" and nodes with Type "2" are descended into; other typed nodes and untyped item
 * nodes become leaves. Leaves with a Function attribute yield a FunctionPositionStruct that
 * FunctionProcess files under each function name when the action is SET. Two static fields carry
 * the current peripheral and node names down the recursion, and GetMultipleTreePath stores paths
 * in the shared GlobalVariables map.
 */
package com.cyralix.pinoutview.xmlparse;

import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.FunctionPositionStruct;
import com.cyralix.venustool.baseinfo.PerisTreeStruct;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PerisTreeXMLParse {
    private static final String TREE_TOPNODE    = "Peripherals";
    private static final String TREE_NODE       = "Peripheral";
    private static final String ATTRIBUTES_TYPE     = "Type";
    private static final String ATTRIBUTES_FUNC     = "Function";
    private static final String ATTRIBUTES_ACTION   = "Action";

    private static final String ATTRIBUTES_NODE     = "NodeName";
    private static final String ATTRIBUTES_PARENT   = "Parent";

    /**
     * Set while descending and never restored on return, so a leaf sees the most recently entered
     * expandable node (or Type "2" node, for G_NodeName) in document order; being static, both
     * also carry over between calls to parsePeripheralXML.
     */
    private static String G_PerisName = "";
    private static String G_NodeName = "";

    /**
     * The root is returned even when reading or parsing throws; the exception is only printed, so
     * the caller gets whatever tree and FunctionMap entries were built before the failure.
     */
    public static PerisTreeStruct parsePeripheralXML(String filePath, Map<String, List<FunctionPositionStruct>> FunctionMap){
        PerisTreeStruct treePeripherals = new PerisTreeStruct(TREE_TOPNODE);

        SAXReader saxReader = new SAXReader();
        try{
            Document document = saxReader.read(new File(filePath));
            Element rootElm = document.getRootElement();
            // Only direct children of the document root named "Peripheral" are parsed; other
            // top-level elements are ignored.
            List<Element> PeripheralList = rootElm.elements(TREE_NODE);
            PraseNode(null,treePeripherals, PeripheralList, FunctionMap);
        } catch (Exception e){
            e.printStackTrace();
        }

        return treePeripherals;
    }

    private static void PraseNode(PerisTreeStruct parentNode, PerisTreeStruct currentNode,
                                  List<Element> lstNode, Map<String, List<FunctionPositionStruct>> FunctionMap) {
        Iterator<Element> it = lstNode.iterator();

        while(it.hasNext()) {
            Element elm = it.next();
            String mNodeName = elm.attributeValue(ATTRIBUTES_NODE);
            // 该节点是否为可展开节点
            boolean isParentNode = GetExpandEnable(elm);

            // Attributes absent from the element are left out of the map, so later containsKey
            // checks tell a missing Type or Function from a present one.
            List<String> lstAttributes = Arrays.asList(ATTRIBUTES_TYPE, ATTRIBUTES_FUNC, ATTRIBUTES_ACTION);
            Map<String, String> map = GetInfoMap(elm, lstAttributes);

            // 该节点的子节点
            PerisTreeStruct childNode = new PerisTreeStruct(mNodeName);
            childNode.setParentAttribute(isParentNode);
            childNode.setInfo(map);
            currentNode.addChildNode(childNode);
            // Runs once per child but stores the same value each time; it is the only place a
            // parent link is set, so a node gets one only after being passed in as currentNode
            // with at least one child element, and the top call gives the root a null parent.
            currentNode.setParentNode(parentNode);

            if (isParentNode) {                         // 可展开节点：递归解析其子节点
                G_PerisName = mNodeName;
                List<Element> lstChildNode = elm.elements();
                PraseNode(currentNode, childNode, lstChildNode, FunctionMap);
            } else {                                    // 末子节点或叶子节点
                // Records a path only when the parent itself has a parent, i.e. the leaf sits at
                // least two levels below the list given at the top (a top-level leaf has no parent).
                if (parentNode != null && parentNode.getParentNode() != null && parentNode.getParentNode().getName() != TREE_TOPNODE && !currentNode.getParentAttribute()) {
                    GetMultipleTreePath(parentNode);    // 父节点非最顶层节点，记录其路径
                }

                if (map.containsKey(ATTRIBUTES_TYPE)) {
                    String strType = map.get(ATTRIBUTES_TYPE);
                    // Type "2" nodes act as containers: their name becomes G_NodeName for the item
                    // elements beneath them.
                    if (strType.equals("2")) {          // Type=2，末子节点
                        G_NodeName = mNodeName;
                        List<Element> lstChildNode = elm.elements();
                        PraseNode(currentNode, childNode, lstChildNode, FunctionMap);   // 递归解析其子节点
                    } else if (map.containsKey(ATTRIBUTES_FUNC)) {          // 其他Type, 叶子节点
                        FunctionPositionStruct functionPos = new FunctionPositionStruct();
                        functionPos.setPeris(G_PerisName);
                        functionPos.setNode(mNodeName);
                        // A missing or empty Action defaults to SET, so such a typed leaf is
                        // registered in FunctionMap; item nodes get no such default.
                        if (childNode.getAction().isEmpty() || childNode.getAction().equals(""))
                            childNode.setAction("SET");
                        FunctionProcess(childNode, functionPos, FunctionMap);
                    }
                } else {                                // 无"Type"属性，item节点
                    childNode.setItemFlag(true);
                    String itemText = elm.getText();
                    String Strtemp = itemText;
                    if (itemText != null) {
                        childNode.setData(itemText);
                        // The text must keep something after "Disable" and spaces are stripped, so
                        // an item reading " Disable " records no function position, though its
                        // full text is still stored as data.
                        Strtemp = Strtemp.replace("Disable", "");
                        Strtemp = Strtemp.replace(" ", "");
                        if (map.containsKey(ATTRIBUTES_FUNC) && Strtemp.length() > 0) {
                            FunctionPositionStruct functionPos = new FunctionPositionStruct();
                            functionPos.setPeris(G_PerisName);
                            functionPos.setNode(G_NodeName);
                            functionPos.setItem(itemText);
                            FunctionProcess(childNode, functionPos, FunctionMap);
                        }
                    }
                }
            }
        }
    }

    // 获取节点是否为父节点
    private static boolean GetExpandEnable(Element elm) {
        boolean isExpandable = false;
        String strAttributes = elm.attributeValue(ATTRIBUTES_PARENT);
        // Only the exact, case-sensitive value "Y" makes a node expandable; a missing attribute or
        // "y" gives false.
        if (strAttributes != null && strAttributes.equals("Y")) {
            isExpandable = true;
        }
        return isExpandable;
    }

    // 获取节点指定属性
    private static Map<String, String> GetInfoMap(Element elm, List<String> lstAttributes) {
        Map<String, String> map = new HashMap<>();
        for (String strAttribute:lstAttributes) {
            String strAttributesValue = elm.attributeValue(strAttribute);
            if (strAttributesValue != null) {
                map.put(strAttribute, strAttributesValue);
            }
        }
        return map;
    }

    // 多父母节点：记录节点到根（不含根）的路径名称
    private static void GetMultipleTreePath(PerisTreeStruct node) {
        String LeafNodeName = node.getName();
        // The first path recorded for a name wins; later nodes with the same name, even under
        // other parents, are not stored.
        if (GlobalVariables.getInstance().PeripheralMultipleTreeMap.containsKey(LeafNodeName)) {
            return;
        }

        List<String> lstPath = new ArrayList<>();
        // Stops at the node whose parent is null, normally the root, so the root name is left out;
        // called on N in root > P > N it collects [N, P], and reversal gives [P, N].
        while(node.getParentNode() != null) {
            lstPath.add(node.getName());
            node = node.getParentNode();
        }
        Collections.reverse(lstPath);

        GlobalVariables.getInstance().PeripheralMultipleTreeMap.put(LeafNodeName, lstPath);
    }

    private static void FunctionProcess(PerisTreeStruct node, FunctionPositionStruct functionPos, Map<String, List<FunctionPositionStruct>> FunctionMap) {
        List<String> lstFunction = node.getFunction();
        functionPos.setFunction(lstFunction);
        // The action is compared ignoring case; the same position object is added to every listed
        // function's entry, so all those lists share it.
        if (node.getAction().toUpperCase().equals("SET")) {
            for (String strFunction:lstFunction) {
                if(FunctionMap.containsKey(strFunction)) {
                    // A function name appearing twice in lstFunction adds the same position twice
                    // to its list.
                    FunctionMap.get(strFunction).add(functionPos);
                } else {
                    List<FunctionPositionStruct> lstValue = new ArrayList<>();
                    lstValue.add(functionPos);
                    FunctionMap.put(strFunction, lstValue);
                }
            }
        }
    }
}
