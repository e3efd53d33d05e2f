package com.cyralix.venustool.baseinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the special peripheral-to-function file: peripherals (such as ADC0 and ADC1) that
 * share pins for the listed functions, matched by node type ("1" check box, "2" combo node name).
 */
public class SpecialPeri2FunctionStruct {
    private String nodeName = "";
    private String useName = "";
    private String pinUsedType = "";
    private String nodeType = "";
    private List<String> relatedFuncList = new ArrayList<String>();
    private List<String> relatedPeriList = new ArrayList<String>();

    public SpecialPeri2FunctionStruct() { }

    public String getNodeName() { return nodeName; }
    public void setNodeName(String nodeName) { this.nodeName = nodeName; }
    public String getUseName() { return useName; }
    public void setUseName(String useName) { this.useName = useName; }
    public String getPinUsedType() { return pinUsedType; }
    public void setPinUsedType(String pinUsedType) { this.pinUsedType = pinUsedType; }
    public String getRelateFunc_NodeType() { return nodeType; }
    public void setRelateFunc_NodeType(String nodeType) { this.nodeType = nodeType; }
    public List<String> getRelatedFuncList() { return relatedFuncList; }
    public void setRelatedFuncList(List<String> functions) { this.relatedFuncList = functions; }
    public List<String> getRelatedPeriList() { return relatedPeriList; }
    public void setRelatedPeriList(List<String> peris) { this.relatedPeriList = peris; }
}
