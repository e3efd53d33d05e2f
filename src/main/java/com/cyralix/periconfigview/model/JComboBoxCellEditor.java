package com.cyralix.periconfigview.model;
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

public class JComboBoxCellEditor extends AbstractCellEditor implements TableCellEditor {
    public JComboBoxCellEditor() { }
    public void setItem(List<String> items, int row) {  }
    public void setItem(List<String> items, LinkedHashMap<String, Integer> itemStates, int row) {  }
    public void SetEvent(MyEvent event) {  }
    public int getSelectedIndex() { return 0; }
    @Override public Object getCellEditorValue() { return null; }
    @Override public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) { return null; }
}
