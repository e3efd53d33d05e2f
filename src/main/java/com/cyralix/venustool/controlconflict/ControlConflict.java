package com.cyralix.venustool.controlconflict;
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

public class ControlConflict {
    public ControlConflict() { }
    public void functionMapInit() {  }
    public static ModuleStruct getModuleByNode(NodeStruct node) { return null; }
    public static ModuleStruct getModuleByControl(ControlStruct control) { return null; }
    public static ModuleStruct getModuleByItem(ItemStruct item) { return null; }
    public static String getNodePath(NodeStruct node, String path) { return null; }
    public static String getFullPath(NodeStruct node, String path) { return null; }
    public static Object getPeriTreeNode(String periName, String nodePath, String itemName, String kind) { return null; }
    public static List<String> getNodeAvailableItems(NodeStruct node) { return null; }
    public static String getNodeDefaultItem(NodeStruct node) { return null; }
}
