package com.cyralix.venustool.baseinfo.jtreenode;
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

public abstract class AbstractJTreeNode extends DefaultMutableTreeNode {
    public static void traverseTree(DefaultMutableTreeNode root, int width) {  }
    public static void applyTopLevelBold(AbstractJTreeNode root) {  }
    public void setName(String name) {  }
    public void setVisible(boolean visible) {  }
    public void setEnable(boolean enable) {  }
    public void dispose() {  }
}
