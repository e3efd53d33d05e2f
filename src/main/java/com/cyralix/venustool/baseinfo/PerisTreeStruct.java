package com.cyralix.venustool.baseinfo;
import java.util.*;
import java.io.*;
import java.awt.*;
import java.util.List;
import java.awt.event.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.tree.*;
import com.cyralix.venustool.*;
import com.cyralix.venustool.baseinfo.*;
import com.cyralix.venustool.baseinfo.jtreenode.*;
import com.cyralix.venustool.mcubasestruct.*;
import com.cyralix.venustool.gd32mcu.*;
import com.cyralix.venustool.periconfigbasestruct.*;
import com.cyralix.periconfigview.model.*;

public class PerisTreeStruct {
    public PerisTreeStruct(String name) { }
    public String getName() { return null; }
    public PerisTreeStruct getChild(String name) { return null; }
    public List<PerisTreeStruct> getChilds() { return null; }
    public void addChildNode(PerisTreeStruct child) {  }
    public PerisTreeStruct getParentNode() { return null; }
    public void setParentNode(PerisTreeStruct parent) {  }
    public boolean getParentAttribute() { return false; }
    public void setParentAttribute(boolean isParent) {  }
    public boolean isLeaf() { return false; }
    public void setInfo(Map<String, String> info) {  }
    public String getAction() { return null; }
    public void setAction(String action) {  }
    public List<String> getFunction() { return null; }
    public void setData(String data) {  }
    public void setItemFlag(boolean itemFlag) {  }
}
