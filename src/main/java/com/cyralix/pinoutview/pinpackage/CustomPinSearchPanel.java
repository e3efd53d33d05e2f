/*
 * Provides an editable combo box whose typed text narrows a list of pin function names by
 * case-insensitive substring match. updateFunction fills both the stored function list and the
 * model. Each edit to the editor's text document calls filterItems, which rebuilds the model from
 * that stored list and reopens the popup. The editor is an inner class that reads the enclosing
 * panel's model, list and combo box, so it can only be created through a panel instance.
 */
package com.cyralix.pinoutview.pinpackage;

import com.cyralix.pinoutview.utils.PinoutUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class CustomPinSearchPanel extends JPanel {

	private static final long serialVersionUID = 1L;
    /**
     * Each panel has its own combo box, model and function list, which its editor filters.
     */
    JComboBox<String> comboBox;
    CustomComboBoxModel<String> comboBoxModel ;
    List<String> functionList = new ArrayList<String>();
	
    public CustomPinSearchPanel() {
    	// With a null layout, children are placed only by the absolute bounds set below.
    	this.setLayout(null);
        comboBoxModel = new CustomComboBoxModel<>();
        comboBox = new JComboBox<String>(comboBoxModel);
        comboBox.setBounds(5, 2, 110, 25);
        comboBox.setEditable(true);
        comboBox.setBackground(Color.white);

        Border border = BorderFactory.createLineBorder(PinoutUtil.Color_Foreground);
        comboBox.setBorder(border);
        
        comboBox.setForeground(PinoutUtil.Color_Foreground);
        // Installing this editor is what connects typing in the box to filterItems.
        CustomComboBoxEditor editor = new CustomComboBoxEditor();
        comboBox.setEditor(editor);

        this.setBackground(Color.white);

        this.add(comboBox);
    }

    /**
     * Only functionList is cleared, so the model keeps earlier names; its addElement skips any
     * name it already holds, so repeated calls add no duplicates. Each element is cast to String,
     * and a non-String element throws ClassCastException.
     */
    public void updateFunction(List<Object> functions) {
    	functionList.clear();
        for(Object str : functions) {
        	comboBoxModel.addElement((String)str);
        	functionList.add((String)str);
        }
    }
    
	public JComboBox<String> getComboBox(){
		return this.comboBox;
	} 
	
    private static class CustomComboBoxModel<E> extends DefaultComboBoxModel<E> {
		private static final long serialVersionUID = 1L;
		/**
		 * Entries are kept in this list instead of the parent's storage, while the selected item
		 * is still held by the parent.
		 */
		private List<E> items = new ArrayList<>();
		
        @Override
        public void addElement(E item) {
            // Membership is checked with equals, which scans the whole list on every add.
            if (!items.contains(item)) {
                items.add(item);
            }
        }
        
        @Override
        public void removeAllElements() {
            items.clear();
        }
        
        @Override
        public E getElementAt(int index) {
            return items.get(index);
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
    
    class CustomComboBoxEditor extends BasicComboBoxEditor {
    	/**
    	 * Field initializers run after super(), so the inherited text field already exists when it
    	 * is read here.
    	 */
    	JTextField editorComponent = super.editor;

        public CustomComboBoxEditor() {
            super();
            editor.setForeground(PinoutUtil.Color_Foreground);
            // All three callbacks refilter using the editor's full current text.
            editorComponent.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    filterItems(editorComponent.getText());
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    filterItems(editorComponent.getText());
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    filterItems(editorComponent.getText());
                }
            });
        }

        final void filterItems(String text) {
        	// Non-empty text is set as the selection before the model is emptied. Empty text
        	// leaves the model as it is, and re-adding every name then depends on addElement
        	// skipping names already present.
        	if(!text.equals("")) {
        		comboBoxModel.setSelectedItem(text);
        		comboBoxModel.removeAllElements();
        	}
        	
            List<String> items =new ArrayList<String>();
            for(int i=0; i< functionList.size(); i++) {
            	String item = functionList.get(i);
                // For example, typing "gp" against GPIO1, UART_TX and GPIO2 keeps GPIO1 and GPIO2.
                if (item.toLowerCase().contains(text.toLowerCase())) {
                	items.add(item);
                }
            }

            for (String str : items) {
            	comboBoxModel.addElement(str);
            }
            
            if(text.equals("")) {
            	comboBoxModel.setSelectedItem(text);
            }
            // Hiding and then showing the popup makes it redisplay the rebuilt items.
            comboBox.hidePopup();
            comboBox.showPopup();
        }
    }
}
