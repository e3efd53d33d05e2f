package com.cyralix.conflict;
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

public class ConflictExecute {
    public static void ConflictExecuteByPin(int pinIndex) {  }
    public static void initPINConflict() {  }
    public static void initPeriConfigConflict(String moduleName) {  }
    public static void initPeriTreeConflict(String moduleName) {  }
    public static void initTipsConflictByClickedPeriPheral(String moduleName) {  }
    public static void ConflictExecuteByPeriTree(String moduleName, String nodePath, String value, boolean flag) {  }
    public static void ConflictExecuteByCoreAssignment(String moduleName, String controlName, String value) {  }
}
