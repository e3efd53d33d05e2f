/*
 * Builds the package screen as a horizontal split, with the peripheral tree on the left and the
 * pinout view on the right inside a scroll pane. Two listeners keep the views in step with layout
 * changes. Resizing the scroll pane passes its new size to the pinout singleton. Moving the
 * divider re-fits the register tree of a multi-node peripheral to the width left over.
 * UpdatePeriTreePanel repaints both views, and dispose releases both singletons.
 */
package com.cyralix.pinoutview;

import com.cyralix.pinoutview.peritree.PerisTreeView;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class PackageView {
	
	public JComponent createPartControl()
	{
		JComponent panel = new JPanel();
		panel.setLayout(new BorderLayout());
		final JSplitPane SplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		SplitPane.setOneTouchExpandable(false);
		
		// The pinout singleton supplies the right pane, and the same instance later receives
		// resize updates and dispose.
		Component RightComp = PinoutView.getInstance().createPartControl();
		
		Component LeftComp = PerisTreeView.createPartControl();
		// The tree view may return no component; the split then has only a right pane, but the
		// listeners below are still attached.
		if(LeftComp != null)
		{
			LeftComp.setPreferredSize(new Dimension(600,600));
			SplitPane.setLeftComponent(LeftComp);
		}

		RightComp.setPreferredSize(new Dimension(600,600));
		JScrollPane scrollPaneR = new JScrollPane(RightComp);
		SplitPane.setRightComponent(scrollPaneR);
		// 600 matches the left pane's preferred width, so at first the whole tree is shown.
		SplitPane.setDividerLocation(600);
		
		scrollPaneR.addComponentListener(new ComponentAdapter() {
		    @Override
		    public void componentResized(ComponentEvent e) {
		        // Sizes of zero, which can occur before layout, are not passed on to the pinout
		        // view.
		        if (scrollPaneR.getWidth() > 0 && scrollPaneR.getHeight() > 0) {
		        	PinoutView.getInstance().updatePackageShow(scrollPaneR.getWidth(),scrollPaneR.getHeight());
		        }
		    }
		});
		
		SplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				JTree  RegisterPanelTree = null;
				// Only the tree's currently clicked peripheral is re-fitted; with nothing clicked,
				// divider moves do nothing here.
				String ClickedPeriPheral = PerisTreeView.ClickedPeriPheral;
				
				if(ClickedPeriPheral != null)
				{
					Map<String, ModuleStruct> tableInfoMap = GlobalVariables.getInstance().getMCUObj().getModules();
					ModuleStruct tempModuleStruct = tableInfoMap.get(ClickedPeriPheral);
					if(tempModuleStruct.getMultiNodeFlag() == true)
					{
						RegisterPanelTree = PerisTreeView.RegisterPanelTree;
						if(RegisterPanelTree != null)
						{
							DefaultMutableTreeNode root = (DefaultMutableTreeNode) RegisterPanelTree.getModel().getRoot(); // 获取树形结构的根节点  
							// The width given is this divider minus the tree view's own inner
							// divider minus a margin of 80; for example, 600 - 200 - 80 = 320.
							AbstractJTreeNode.traverseTree(root,SplitPane.getDividerLocation() - PerisTreeView.SplitPane.getDividerLocation() - 80);
							// updateUI is called after the traversal so the tree re-lays out with
							// the new width.
							RegisterPanelTree.updateUI();
						}
					}
				}
			} 
		});
		
		panel.add(SplitPane, BorderLayout.CENTER);
		return panel;
	}
	
	/**
	 * Repaints the peripheral table first, then the pinout package drawing.
	 */
	public void  UpdatePeriTreePanel()
	{
		PerisTreeView.tableUIRepaint();
		PinoutView.updatePackageUI();
	}

	/**
	 * Each singleton is disposed only when it exists, so calling this before createPartControl
	 * does not dereference null.
	 */
	public void dispose() {
		PerisTreeView  instance = PerisTreeView.getInstance();
		if(instance != null)
		{
			instance.dispose();
		}

		
		PinoutView PinoutViewIns = PinoutView.getInstance();
		if(PinoutViewIns != null)
		{
			PinoutViewIns.dispose();
		}

	}
}
