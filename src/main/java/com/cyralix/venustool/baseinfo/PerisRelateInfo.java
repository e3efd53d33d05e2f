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

public class PerisRelateInfo {
    public PerisRelateInfo() { }
    public void setNodeName(String v) {  }
    public void setType(String v) {  }
    public void setItem(String v) {  }
    public void setRelate(String v) {  }
    public void setEnable(String v) {  }
    public void setChange(String v) {  }
    public void addRelateNode(RelateNodeStruct node) {  }
    public void addlstRelateInfos(List<RelateNodeStruct> nodes) {  }
}
