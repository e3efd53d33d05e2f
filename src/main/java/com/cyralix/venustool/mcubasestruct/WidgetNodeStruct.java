package com.cyralix.venustool.mcubasestruct;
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

public class WidgetNodeStruct implements Serializable {
    public String getNodeName() { return null; }
    public String getNodeType() { return null; }
    public String getValue() { return null; }
    public List<String> getFunctionLst() { return null; }
    public LinkedHashMap<String, ItemStruct> getItems() { return null; }
}
