package com.cyralix.venustool.baseinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One relation rule: its target (node path and optional item), how its conditions combine
 * (AND, OR, or GROUP with condition groups) and whether a met condition enables the target.
 */
public class PerisRelateInfo {
    private String nodeName;
    private String type;
    private String item;
    private String relate;
    private String enable;
    private String change;
    private List<RelateNodeStruct> relateNodes = new ArrayList<RelateNodeStruct>();
    private List<List<RelateNodeStruct>> conditionGroups = new ArrayList<List<RelateNodeStruct>>();

    public PerisRelateInfo() { }

    public String getNodeName() { return nodeName; }
    public void setNodeName(String v) { this.nodeName = v; }
    public void setType(String v) { this.type = v; }
    public String getItem() { return item; }
    public void setItem(String v) { this.item = v; }
    public String getRelate() { return relate; }
    public void setRelate(String v) { this.relate = v; }
    public String getEnable() { return enable; }
    public void setEnable(String v) { this.enable = v; }
    public void setChange(String v) { this.change = v; }
    public List<RelateNodeStruct> getRelateNodes() { return relateNodes; }
    public void addRelateNode(RelateNodeStruct node) { relateNodes.add(node); }
    public List<List<RelateNodeStruct>> getConditionGroups() { return conditionGroups; }
    public void addlstRelateInfos(List<RelateNodeStruct> nodes) { conditionGroups.add(nodes); }
}
