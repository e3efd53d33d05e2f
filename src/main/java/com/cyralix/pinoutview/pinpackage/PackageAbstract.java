/*
 * Draws the chip package as a panel of pin buttons that can be dragged, zoomed and rotated, and
 * turns a click on a pin into a change to the shared pin table. A click opens a popup built from
 * the pin's function list, and choosing an entry runs PinFunctionManualChanged. That method
 * releases the old assignment and its peripheral-tree links, then calls PinFunctionChanged to
 * write the new function, take the function away from any other pin that held it, and refresh the
 * pins that depend on it. The pin data lives in the GlobalVariables and PinoutUtil singletons,
 * which this class both reads and changes. PinPanels must hold a panel for a pin before any state
 * update touches that pin. The search combo, batch update and reset entry points all run through
 * the same change path.
 */
package com.cyralix.pinoutview.pinpackage;

import com.cyralix.conflict.ConflictExecute;
import com.cyralix.conflict.NVICConflictExecute;
import com.cyralix.conflict.util.ConflictUtil;
import com.cyralix.pinoutview.peripheral.PeripheralStrategyRegistry;
import com.cyralix.pinoutview.peritree.PerisTreeView;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.baseinfo.PinFunctionStruct;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.mcubasestruct.ItemStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcubasestruct.WidgetNodeStruct;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingWorker;
import javax.swing.event.MouseInputListener;

/**
 * Keeps the package panel, one pin panel per pin index, the view geometry and the current search
 * term. UpdatePackagePanel is empty here, so PackageOper only changes the fields and repaints
 * unless that method is overridden.
 */
public class PackageAbstract {

    public JPanel jPanelPackage;
    public JButton[] buttons;
    /**
     * Indexed by the same pin index as the global pin table. InitButton fills a slot, and the
     * state updates index the array directly, so a pin's slot must be filled before that pin is
     * updated.
     */
    public PinPanel[] PinPanels;

    /**
     * Frame size that PackageOper case 2 uses to fit the package into the window. It stays 0 until
     * something outside this class sets it.
     */
    public int PackageFrameWidth=0,PackageFrameHeight=0;
    public int PackageInitWidth=800;          //初始Package尺寸
    /**
     * Fixed step in pixels; PackageOper adds or subtracts it before applying the 1.1 or 0.9
     * factor.
     */
    public int PackageChangeWidth=80;        //Package大小放缩尺寸
    /**
     * Current zoomed width. It starts at PackageInitWidth and is changed only by PackageOper.
     */
    public int PackageViewWidth=0;
    /**
     * Rotation step count. PackageOper keeps it between -3 and 3 and wraps it to 0 when it reaches
     * -4 or 4.
     */
    public int RotateNum=0;
    /**
     * Center of the package within the panel. It is recomputed from the screen size at init, from
     * the frame size on fit, and from the panel position when a drag is released.
     */
    public int CenterX=400,CenterY=300;

    public boolean isTSSOP=false;
    /**
     * Cleared while PinFunctionManualChanged reassigns the other pins of an equivalent remap
     * group, so those nested calls do not start their own remap pass.
     */
    public boolean switchPin=true;
    /**
     * Last item chosen in the search combo. The "NULL" sentinel, and also an empty string, mean
     * that nothing is highlighted.
     */
    public String FormFuncSearch="NULL";

    //初始化主panel
    public void InitPackagePanel() {
        // The initial size comes from the screen. For example, a 1920x1080 screen gives
        // PackageInitWidth 768, CenterX 384 and CenterY 270.
        Toolkit toolkit = Toolkit.getDefaultToolkit();            // 获取工具包
        Dimension dimension = toolkit.getScreenSize();
        PackageInitWidth=dimension.width*2/5;
        CenterX=PackageInitWidth/2;
        CenterY=dimension.height/4;
        RotateNum = 0;
        // A fresh panel starts with the package position under program control, not at a spot the
        // user dragged or zoomed to.
        PinoutUtil.getInstance().userPackageLocationManu = false;
        jPanelPackage = new JPanel();                        //创建JPanel
        jPanelPackage.setBackground(Color.WHITE);   //白色背景
        // Null layout, because each pin panel places itself with explicit bounds in its Init call.
        jPanelPackage.setLayout(null);
        // One Drag instance is registered for both press and motion events, so the press point
        // stored in mousePressed is the one that mouseDragged and mouseReleased measure from.
        Drag drag = new Drag();
        jPanelPackage.addMouseListener(drag);
        jPanelPackage.addMouseMotionListener(drag);
        setPackageViewWidth(PackageInitWidth);

        // Puts a "NULL" key into the function map so the search list has an empty choice.
        // showSearchButton returns before indexing when the term is "NULL", so the -1 index is
        // never used on PinPanels.
        List<Integer> pinIndexList = new ArrayList<Integer>();
        pinIndexList.add(-1);
        GlobalVariables.getInstance().PinFunctionMap.put("NULL", pinIndexList);
    }
    //更新主panel
    public void UpdatePackagePanel() {}
    //初始化按钮
    public void InitButton(int Index, boolean insertLabel, int direction, int x, int y, int width, int Height) {
        // bga_pin selects the BGA-style panel, and any other value selects the plain panel, which
        // is told whether the package is TSSOP. The pin info is read from the global table by the
        // same index used for the panel slot.
        GD32PinPad GD32PinPadObj = GlobalVariables.getInstance().GetPinInfo(Index);

        if(direction==PinoutUtil.bga_pin){
            //设置按钮尺寸、定位和图标
            PinPanels[Index] = new BGAPinPanel();
            PinPanels[Index].setPinName(GD32PinPadObj.getPinName());
            if (!GD32PinPadObj.getDisplayName().equals("")) {
                //修改button名称
                PinPanels[Index].setPinName(GD32PinPadObj.getDisplayName());
            }
        } else {
            PinPanels[Index] = new PinPanel(isTSSOP);
        }
        // The name is set after Init, and the display name is set last when it is not empty, so it
        // overrides the raw pin name on every panel type.
        PinPanels[Index].Init(Index, direction, x, y, width, Height);
        //设置按钮名称
        PinPanels[Index].setPinName(GD32PinPadObj.getPinName());
        if (!GD32PinPadObj.getDisplayName().equals("")) {
            //修改button名称
            PinPanels[Index].setPinName(GD32PinPadObj.getDisplayName());
        }
        // Menu wiring reads PinPanels[Index], so the panel has to be stored in the slot before
        // this call.
        InitButtonMenuAction(Index);
        jPanelPackage.add(PinPanels[Index]);
    	//管脚名称和按钮索引
        PinoutUtil.getInstance().buttonIndexByName.put(GD32PinPadObj.getPinName(), Index);

    }

    /**
     * 初始化管脚搜索功能
     * @param searchPanel
     */
    public void InitPinSearch(CustomPinSearchPanel searchPanel) {
    	// The candidate list holds every function name followed by every pin name. If a name is
    	// both a function and a pin name, the search resolves it as a function first.
    	List<String> PinSearchList = new ArrayList<String>();
    	//Pin function
    	PinSearchList.addAll(GlobalVariables.getInstance().PinFunctionMap.keySet());
    	//Pin name
    	PinSearchList.addAll(PinoutUtil.getInstance().PinNameMap.keySet());
        List<Object> functionList = Arrays.asList(PinSearchList.toArray());
        searchPanel.updateFunction(functionList);
        // When a new item is selected, the previous search pins are redrawn from their stored
        // state, which clears their highlight. The new item is then stored and its pins are
        // highlighted. Deselection events are ignored.
        searchPanel.getComboBox().addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// The previous term is skipped when it is "NULL" or empty, because nothing was
					// highlighted for it.
					if(!FormFuncSearch.equals("NULL")&&!FormFuncSearch.equals("")) {
		        		if(GlobalVariables.getInstance().PinFunctionMap.containsKey(FormFuncSearch)){
		        			//寻找Pin function
		        			List<Integer>  PinIndexs = GlobalVariables.getInstance().PinFunctionMap.get(FormFuncSearch);
		        			for(int i=0; i<PinIndexs.size(); i++) {
		        				UpdateButtonState(PinIndexs.get(i));
		        			}
		        		}else if(PinoutUtil.getInstance().PinNameMap.containsKey(FormFuncSearch)){
	    					//寻找Pin name
	        				List<Integer> PinIndexs = PinoutUtil.getInstance().PinNameMap.get(FormFuncSearch);
	        				for(int i=0; i<PinIndexs.size(); i++) {
	        					UpdateButtonState(PinIndexs.get(i));
	        				}
	        			}
		        	}
		        	// The term is taken from the combo, not from the event item, and is stored
		        	// before showSearchButton reads it.
		        	String ItemName = searchPanel.getComboBox().getSelectedItem().toString();
		        	FormFuncSearch=ItemName;
		        	showSearchButton();
				}	
			}
        	
        });
    }
    
    //上一个搜索的管脚恢复，然后选中的管脚高亮
    private void showSearchButton(){
    	// Returns when the term is in neither map, so a term without pins leaves every button as
    	// it is.
    	if(!GlobalVariables.getInstance().PinFunctionMap.containsKey(FormFuncSearch)&&!PinoutUtil.getInstance().PinNameMap.containsKey(FormFuncSearch)) {
			return;
		}
    	// The "NULL" sentinel maps to index -1, so this check is needed to keep that index away
    	// from PinPanels.
    	if(FormFuncSearch.equals("NULL")||FormFuncSearch.equals("")) {
			return;
		}
    	List<Integer> PinIndexs = new ArrayList<Integer>();
		if(GlobalVariables.getInstance().PinFunctionMap.containsKey(FormFuncSearch)) {
			PinIndexs = GlobalVariables.getInstance().PinFunctionMap.get(FormFuncSearch);
		}else if(PinoutUtil.getInstance().PinNameMap.containsKey(FormFuncSearch)) {
			PinIndexs = PinoutUtil.getInstance().PinNameMap.get(FormFuncSearch);
		}
		//高亮PinIndex管脚
		for(int i=0; i<PinIndexs.size(); i++) {
			// The highlight is drawn on top of the pin's current state. PackageOper calls this
			// method again after redrawing, because redrawing would otherwise hide the highlight.
			PinPanels[PinIndexs.get(i)].setSearchPinState();
		}
    	
    }

    //设置Package缩放大小
    private void setPackageViewWidth(int width) {
        PackageViewWidth = width;
    }
    
    //配置按钮菜单选项
    public void InitButtonMenuAction(int Index) {
    	// Builds the pin's button state and its popup menu. The function list and the disabled
    	// list are computed once here and captured by the listener. refreshPinMenuAction removes
    	// the old listeners and calls this method again whenever a pin's data changes, so the menu
    	// always matches the last refresh.
    	GD32PinPad GD32PinPadObj=GlobalVariables.getInstance().GetPinInfo(Index);
    	if (GD32PinPadObj==null) {
			return ;
		}
    	JButton button=PinPanels[Index].getPinButton();
    	button.setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180)));
    	
        String PinNumber=GD32PinPadObj.getPinNumberStr();
        String PinName=GD32PinPadObj.getPinName();
        button.setName(PinName);
        //更新button状态
        UpdateButtonState(Index); 
        // Pins of type 1 are drawn but get no menu, and they are not added to the function and
        // pin-name search maps below.
        if(GD32PinPadObj.getPinType()==1) {
        	return;
        }
        List<PinFunctionStruct> PinFunctionList = new ArrayList<PinFunctionStruct>();
        List<String> disableFunctionList = new ArrayList<String>();
        
		// The list is copied, so the shared-pin pruning below never changes the pad's own function
		// list.
		PinFunctionList.addAll(GD32PinPadObj.getPinFunctionList());
		//有垫脚变成共用管脚,第一个下拉框数据中去除第二个下拉框选定信号
		if(GlobalVariables.getInstance().GetPinInfoByPinName(PinName+"_C")!=null) {
			GD32PinPadObj.setSharedPin(true);
			GD32PinPadObj.setReUsedSharedPin(PinName+"_C");
    	}
		//是共用管脚
		if(GD32PinPadObj.isSharedPin()) {
			String mcuGroup = GlobalSelectInfo.getInstance().getMcuSeletorInfo().getMCUGroup();
			// For this MCU group the shared-pin menu follows analog/digital rules in
			// initSharedPinMenuH77x, not the prune-and-merge steps below.
			if(mcuGroup!=null&&mcuGroup.equalsIgnoreCase("GD32H77x")){
    			initSharedPinMenuH77x(GD32PinPadObj, PinFunctionList, disableFunctionList);
			}else{
				GD32PinPad sharePinPadObj = null;
				// For a second pin, the partner's functions are removed from this pin's list and
				// then added again, except those containing "ADC". They end up listed, and they
				// stay disabled only while the partner is in use, because the disabled list is
				// cleared when the partner's used type is 0.
				if(!GD32PinPadObj.getReSharedPin().equals("")) {
					//第二个管脚。
					sharePinPadObj = GlobalVariables.getInstance().GetPinInfoByPinName(GD32PinPadObj.getReSharedPin());
					if(sharePinPadObj!=null) {
						//第一个下拉框数据中去除第二个下拉框选定信号
						for(PinFunctionStruct pinFuncObj : sharePinPadObj.getPinFunctionList()) {
							disableFunctionList.add(pinFuncObj.getPinFunctionName());
		        		}
						// The loop walks backward so that removing an element by index does not
						// skip its neighbour.
						for(int j=PinFunctionList.size()-1; j>=0; j--) {
							if(disableFunctionList.contains(PinFunctionList.get(j).getPinFunctionName())){
								PinFunctionList.remove(j);            			
	            		}
						}
						//如果被使用，第二个管脚数据添加到第一个下拉框数据中
						if(sharePinPadObj.getPinUsedType()==0) {
			    			disableFunctionList.clear(); 		
			    		}
						for(PinFunctionStruct pinFuncObj : sharePinPadObj.getPinFunctionList()) {
							if(pinFuncObj.getPinFunctionName().contains("ADC")) {
								continue;
							}
							PinFunctionList.add(pinFuncObj);
		        		}
					}				
				}
	
				// For a re-used partner that is in use, every function now in the list is
				// disabled, but only if one of the partner's comma-separated used functions is
				// among them. For example, a partner using "A,B" while this list has B disables
				// the whole menu; otherwise the disabled list is emptied.
				if(!GD32PinPadObj.getReUsedSharedPin().equals("")) {
					//有垫脚变共用的选项
					sharePinPadObj = GlobalVariables.getInstance().GetPinInfoByPinName(GD32PinPadObj.getReUsedSharedPin());
		    		if(sharePinPadObj.getPinUsedType()!=0) {
		    			for(PinFunctionStruct pinFuncObj : PinFunctionList) {
		    				disableFunctionList.add(pinFuncObj.getPinFunctionName()); 		
		            		}
		    			boolean containsUsedFunction = false;
		    			//垫脚使用的used function
		        		String[] functionList = sharePinPadObj.getPinUsedFunctionStr().split(",");
		        		for(int i=0; i<functionList.length; i++) {
		        			//当前选中的pin中包含这个已经使用了的function。则置超灰显
		        			 if(disableFunctionList.contains(functionList[i])) {
		        				 containsUsedFunction=true;
		        			 }
		        		}
		        		//没有被使用
		        		if(!containsUsedFunction) {
		        			disableFunctionList.clear();
		        		}
		    		}
				}
			}

		}
        //更新所有pin的function
    	PinoutUtil.getInstance().UpdatePinFunctionMap(GD32PinPadObj.getPinFunctionList(), Index);
    	//pin name
		PinoutUtil.getInstance().UpdatePinNameMap(PinName, Index);
    	//button add ActionListener
        button.addActionListener(new ActionListener() {
        	// The popup is rebuilt on each click from the captured lists. The pin's live state is
        	// read from the global table at click time, so the colouring reflects the current
        	// assignment.
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		// Pins of type 1 and pins flagged as disabled ignore clicks, even though they
        		// still have a listener.
        		if(GlobalVariables.getInstance().GetPinInfo(Index).getPinType()==1||GlobalVariables.getInstance().GetPinInfo(Index).isDisablePin()) {
            		return;
            	}
        		JPopupMenu jPopupMenuOne = new JPopupMenu();
        		// A disabled header shows "(number)-name" so the user can see which pin the menu
        		// belongs to.
        		JMenuItem item=new JMenuItem("("+PinNumber+")-"+PinName);
        		item.setBackground(Color.white);
        		item.setEnabled(false);
        		jPopupMenuOne.add(item);
        		jPopupMenuOne.addSeparator();
        		//根据按钮自身大小设置菜单上文字的大小
                int wordsize = (button.getWidth() > button.getHeight()) ? button.getWidth() : button.getHeight();
                Font font = new Font("", Font.BOLD, wordsize / 4);
                //清除Reset按钮交互事件
                JMenuItem itemReset=new JMenuItem("Reset State");
                itemReset.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Reset does nothing on a pin whose used type is 0. Otherwise it releases
						// the pin and rebuilds the menus of the pin and its shared partner.
						if(GlobalVariables.getInstance().GetPinInfo(Index).getPinUsedType()==0) {
							return; 		
                		}
						PinFunctionManualChanged(Index, "Reset", "");
	            	    //更新共用管脚
	            	    UpdateReSharePinButton(Index);
					}            		
                }); 	       		
                itemReset.setFont(font);
                jPopupMenuOne.add(itemReset);
        		for(int j=0;j < PinFunctionList.size(); j++){	
        			//function名称
    				String functionName= PinFunctionList.get(j).getPinFunctionName();
    				//function对应外设
    				String PeriName = PinFunctionList.get(j).getPinFunctionPeri();
    				JMenuItem menuItem=new JMenuItem(functionName);
    				menuItem.setOpaque(true);
    				menuItem.setName(functionName);
    				// An entry is greyed out if the shared-pin logic disabled it or if the pad
    				// lists it among its own disabled functions.
    				if(disableFunctionList.contains(functionName)||GD32PinPadObj.getPinDisableFunction().contains(functionName)) {
    					menuItem.setEnabled(false);
    				}
            		//菜单单击事件
            		menuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// In model 1 (the analog branch), clicking a function the pin already
							// holds sends it through the manual change path and refreshes the
							// menus. If the pin does not hold it, the normal path further down
							// runs.
							if(GlobalVariables.getInstance().GetPinInfo(Index).getGPIOModel()==1) {
		        				if(GlobalVariables.getInstance().GetPinInfo(Index).checkFunctionUsedInGD32PinPad(functionName)) {
		        					PinFunctionManualChanged(Index, functionName, PeriName);
		        					//更新共用管脚
		            	    	    UpdateReSharePinButton(Index);
		            	    		return;
		        				}
	        				
	        				}else {
	        					String usedFunctionStr = GlobalVariables.getInstance().GetPinInfo(Index).getPinUsedFunctionStr();
	        					// In other models, when the used-function string holds two
	        					// comma-separated functions and includes this one, the pin is
	        					// switched to model 2 before and after the change. This is needed
	        					// because the change path may reset the model in between.
	        					if(usedFunctionStr.contains(functionName)&&usedFunctionStr.contains(",")) {
	        						//Testmode模式,已使用两个面板的function,再次选中已使用的function,改变管脚function
	        						GlobalVariables.getInstance().GetPinInfo(Index).setGPIOModel(2);
	        						PinFunctionManualChanged(Index, functionName, PeriName);
	        						//更新共用管脚
	        						UpdateReSharePinButton(Index);
	        						GlobalVariables.getInstance().GetPinInfo(Index).setGPIOModel(2);
	        						return;
	        					}
	        				}
	        				//选中当前function,直接跳出
	        				if(functionName.equals(GlobalVariables.getInstance().GetPinInfo(Index).getPinUsedFunctionStr())){
		        				return;				
	            	    	}

	        				PinFunctionManualChanged(Index, functionName, PeriName);
	        				//更新共用管脚
	            	    	UpdateReSharePinButton(Index);

						}              		
            		});

            		
    				
    				// In models 1 and 2, a held function is coloured by its child pad's used type:
    				// 1 gives the manual colour and anything else the auto colour. If the child
    				// pad is missing, continue skips adding the entry to the menu at all.
    				if(GlobalVariables.getInstance().GetPinInfo(Index).getGPIOModel()==1||GlobalVariables.getInstance().GetPinInfo(Index).getGPIOModel()==2) {
        				List<String> analogPins = GlobalVariables.getInstance().GetPinInfo(Index).getAnalogModeFunctionInPin();
        				//GD32PinPad当前Function被选中,该GD32PinPad找对应analogInPinPad
        				if(GlobalVariables.getInstance().GetPinInfo(Index).checkFunctionUsedInGD32PinPad(functionName)) {
        					GD32PinPad child = GlobalVariables.getInstance().GetPinInfo(Index).getChildGD32PinPadByFunction(functionName, "");
        					if(child==null) {
        						continue;
        					}
        					if(child.getPinUsedType() == 1) {
        						menuItem.setBackground(PinoutUtil.Color_MANU_SELECTED);
            				}else {
            					menuItem.setBackground(PinoutUtil.Color_AUTO_SELECTED);
            				}
        				}else if(analogPins.contains(functionName)&&GlobalVariables.getInstance().GetPinInfo(Index).getGPIOModel()==1&&!GlobalVariables.getInstance().UseInMutiPeriPins.contains(functionName)) {
        					menuItem.setBackground(PinoutUtil.Color_ANALOG_MODE_PIN);
        					menuItem.setText("+ "+functionName);
        				}
        				
        				
    				}else if(GlobalVariables.getInstance().GetPinInfo(Index).getGPIOModel()==0) {
	        			//GD32PinPad当前Function被选中
    					if(GlobalVariables.getInstance().GetPinInfo(Index).checkFunctionUsedInGD32PinPad(functionName)) {
	        				if(GlobalVariables.getInstance().GetPinInfo(Index).getPinUsedType() == 1) {
	        					menuItem.setBackground(PinoutUtil.Color_MANU_SELECTED);
	            			}else {
	            				menuItem.setBackground(PinoutUtil.Color_AUTO_SELECTED);
	            			}
	        				
	        			}
    				} 
    				
    						
    				menuItem.setFont(font);
    				jPopupMenuOne.add(menuItem);
    			}
        		// The popup opens 20 pixels right of and below the button's corner.
        		jPopupMenuOne.show(button, 20, 20);

           	} 
    	});
       	
    }
    
   
    /**
     * After a change, rebuilds the menu of this pin and of its shared partner, because each pin's
     * disabled list depends on the other pin's usage. When both partner names are set, the re-used
     * partner is the one refreshed.
     */
    public void UpdateReSharePinButton(int Index) {
    	//根据数据，更新当前button
		refreshPinMenuAction(Index);
	    if(GlobalVariables.getInstance().GetPinInfo(Index).isSharedPin()) {
	    	GD32PinPad sharePinPadObj = null;
	    	if(!GlobalVariables.getInstance().GetPinInfo(Index).getReSharedPin().equals("")) {
					sharePinPadObj = GlobalVariables.getInstance().GetPinInfoByPinName(GlobalVariables.getInstance().GetPinInfo(Index).getReSharedPin());
			}
	    	if(!GlobalVariables.getInstance().GetPinInfo(Index).getReUsedSharedPin().equals("")) {
				sharePinPadObj = GlobalVariables.getInstance().GetPinInfoByPinName(GlobalVariables.getInstance().GetPinInfo(Index).getReUsedSharedPin());
			}
	    	//是共用管脚
	    	if(sharePinPadObj!=null) { 
				//第二个管脚
				refreshPinMenuAction(sharePinPadObj.getPinIndex());
			}
		}	
	}
    
    //更新菜单上function示例
    private void refreshPinMenuAction(int pinIndex) {
    	// Out-of-range indexes and empty slots are ignored, so a partner index that has no panel
    	// is harmless.
    	if(pinIndex<0||pinIndex>=PinPanels.length||PinPanels[pinIndex]==null) {
    		return;
    	}
    	JButton pinButton = PinPanels[pinIndex].getPinButton();
        if(pinButton==null) {
        	return;
        }
        //移除所有的actionListener
        ActionListener[] actionListeners = pinButton.getActionListeners();
        for (ActionListener listener : actionListeners) {
        	pinButton.removeActionListener(listener);
        }
        //配置按钮菜单选项
        InitButtonMenuAction(pinIndex);
    }
    
    
    /**
     * Conflict execution decides which other pins depend on this one. It signals this through
     * isRelationPinUpdate and pinUpdateList, which this method consumes and then clears.
     */
    private void UpdateRelationPinButton(int Index) {
    	//更新关联管脚配置
    	ConflictExecute.ConflictExecuteByPin(Index);
    	//更新关联管脚
    	if(GlobalVariables.getInstance().isRelationPinUpdate) {
    		for (int pinIndex : ConflictUtil.getInstance().pinUpdateList) {
	            UpdateButtonState(pinIndex);
	        }
    		// RefreshPin falls into PackageOper's default branch, so the view is only redrawn, with
    		// the search highlight restored, and its geometry stays the same.
    		PinoutUtil.getInstance().packageAbstract.PackageOper(PinoutUtil.RefreshPin);
    		GlobalVariables.getInstance().isRelationPinUpdate=false;
    	}
    }
    private void UpdateButtonState(int Index) {
    	GD32PinPad GD32PinPadObj=GlobalVariables.getInstance().GetPinInfo(Index);
    	// The panel's look comes only from the pad in the global table, so the table must be
    	// updated before this call.
    	PinPanels[Index].setPinState(GD32PinPadObj);
    	PinPanels[Index].updateUI();
    }
    /**
     * Function 为 reset时，reset；
     * Function 为 GPIO时，添加一般GPIO Function属性值
     * Function 为其他时，修改为对应当前管脚function
     * @param Index
     * @param Function
     */
    private void PinFunctionManualChanged(int Index, String Function, String PeriName) {
    	// Entry point for user choices from the menu. It clears the search highlights, releases
    	// the pin's previous use depending on its model, lets a function the pin already holds be
    	// turned off through the peripheral tree, and otherwise assigns the function through
    	// PinFunctionChanged. When remap is on, it finally reassigns the rest of the equivalent
    	// remap group.
    	GlobalVariables.getInstance().isDirtyFlag=true;
		// A manual change clears every highlighted pin and empties the list before the pin's own
		// state is touched.
		for(String pinNameStr : PinoutUtil.getInstance().highlightedPinList) {
			int pinIndex=GlobalVariables.getInstance().getGd32mcuObj().GetPinIndexByPinName(pinNameStr);
			if(pinIndex!=-1) {
				PinPanels[pinIndex].removeHighlightedState();
			}
		}
		PinoutUtil.getInstance().highlightedPinList.clear();
    	GD32PinPad GD32PinPadObj=GlobalVariables.getInstance().GetPinInfo(Index);
    	String PinName = GD32PinPadObj.getPinName();
    	PinoutUtil.getInstance().updateManuPinList(Index, Function, 1);
    	//先释放原有使用的函数
    	if(GD32PinPadObj.getGPIOModel()==0) {
    		//管脚对应的外设控件disable
        	pinToPeriTreeControlDisable(PinName);
        	// The old function string is read before the reset, which clears it, so the EXTI check
        	// below still sees the old value.
        	String formerFunctionStr = GD32PinPadObj.getPinUsedFunctionStr();
        	setPinFunctionIsReset(GD32PinPadObj, true);
    		if(formerFunctionStr.indexOf("EXTI")!=-1) {
    			//管脚从有关联的EXTI改成其他，NVIC EXTI更新
    			NVICConflictExecute.NVICConflictExecuteByPin(formerFunctionStr);
    		}    		

    		// For Reset in model 0 the release above is the whole job, so the method only
    		// refreshes the tree and the related pins.
    		if(Function.equals("Reset")) {
    			//更新外设树节点
    			PinToPeriTreeNodeEnableUpdate();
    			//更新关联管脚配置
    			UpdateRelationPinButton(Index);    			
    			return;
    		}
    	}
    	// In model 2, a function that is not one of the pin's two test-mode functions releases the
    	// pin before it is assigned. A test-mode function keeps the existing pair.
    	if(GD32PinPadObj.getGPIOModel()==2) {

    		//Testmode模式,已使用两个面板的function,先重复第一个面板的function,改变管脚function
    		if(GlobalVariables.MultipleFunctionPinList.containsKey(GD32PinPadObj.getPinName())) {
    			List<String> testModePins = GlobalVariables.MultipleFunctionPinList.get(GD32PinPadObj.getPinName());
    			if(!testModePins.contains(Function)) {
    				//管脚对应的外设控件disable
    	    		pinToPeriTreeControlDisable(PinName);
    	    		//管脚释放使用
    	        	setPinFunctionIsReset(GD32PinPadObj, true);
    	        	if(Function.equals("Reset")) {
    	        		//更新外设树节点
    	    			PinToPeriTreeNodeEnableUpdate();
    	    			//更新关联管脚配置
    	    			UpdateRelationPinButton(Index);  
    	    			return;
    	    		}
    			}
    		}
    	}
    	// When the function is already held, the peripheral tree is not changed again in
    	// prePinFunctionChanged, because the code below turns it off through the tree.
    	boolean isChangePeriTree=true;
    	if(GD32PinPadObj.checkFunctionUsedInGD32PinPad(Function)) {
    		isChangePeriTree=false;
    		//管脚对应的外设控件disable
        	boolean isTreeDeselected=pinFunctionToPeriTreeControlDisable(PinName,Function,PeriName); 
        	if(isTreeDeselected) {
        		//更新外设树节点
    			PinToPeriTreeNodeEnableUpdate();
    			return;
        	}

    	}
    	 //管脚是否结束Function切换
    	boolean isFinish=prePinFunctionChanged(Index, Function, isChangePeriTree?1:0, PeriName);
    	// The method also stops when the function was already held, even if no tree node matched,
    	// because the pin has no further assignment to make.
    	if(isFinish||isChangePeriTree==false) {

    		PinToPeriTreeNodeEnableUpdate();
    		return;
    	}
    	
    	// The alternate-function value comes from the MCU data for this pin and function pair, and
    	// it is written together with the function.
    	String RemapValue=GlobalVariables.getInstance().getGd32mcuObj().GetGPIOAFValue(PinName, Function);
    	boolean state = false;
    	List<Object> objectList = new ArrayList<Object>();
    	// A function that no pin uses yet and that maps to one unique tree node is applied through
    	// the tree. The pin info is written first with used type 1, so the tree change sees the
    	// pin already assigned.
    	if(GlobalVariables.getInstance().getGd32mcuObj().GetPinIndexByUsedFunc(Function)==-1) {
    		int result = PinoutUtil.getInstance().funcIsRelateUniquePeriTreeNode(Function,objectList);
        	if(result!=-1) {
        		//更新当前管脚信息AF_Value用于配置初始化
            	GlobalVariables.getInstance().UpdatePinInfo(Index, Function, RemapValue, 1, PeriName); 	
            	// Repainting the tree is suppressed while the tree changes, and turned on again
            	// after the assignment, so the tree repaints only once.
            	PinoutUtil.getInstance().pinRepaintPeriTree=false;
        		state = PinoutUtil.getInstance().uniqueFuncToChangePeriTree(result, objectList);
        		
    			//更新当前管脚信息AF_Value
        		if(state) {
        			// When the tree accepts the change, the pin is rewritten with used type 3,
        			// keeping the peripheral the tree settled on.
        			GlobalVariables.getInstance().UpdatePinInfo(Index, Function, RemapValue, 3, GlobalVariables.getInstance().GetPinInfo(Index).getPinUsedPeri());
        		}

        	}
    	}
    	//function未使用时
    	if(!state) {
    		// The normal assignment runs only when the tree did not already apply the function.
    		PinFunctionChanged(Index, Function, RemapValue, 1, PeriName);
    	}
    	//更新pin对应的树节点上的属性
    	PinoutUtil.getInstance().pinRepaintPeriTree=true;
		PinToPeriTreeNodeEnableUpdate();
		//Remap模式下，重新配置同一等效remap组中的其他管脚
		if(GlobalVariables.getInstance().getGd32mcuObj().getisRemap()){
			// Nested calls made from the loop below see switchPin false and return here, so a
			// group reassignment cannot start another group reassignment.
			if(!switchPin) return;
			// A null result means the remap option of this peripheral is not equivalent to the
			// current one, so no other pins change.
			List<GD32PinPad> remapResetPinPad = GlobalVariables.getInstance().getGd32mcuObj().getResetPinInEqualRemapGroup(PeriName , Function, Index);
			//此外设的remap选项和当前外设不等效
			if(remapResetPinPad == null){
				return ;
			}
			switchPin=false;
			for(GD32PinPad pinPadObj : remapResetPinPad) {
				PinFunctionManualChanged(pinPadObj.getPinIndex(), pinPadObj.getPinUsedFunctionStr(), pinPadObj.getPinUsedPeri());
				// After each nested change the pin's original info is written back. This keeps its
				// used type and alternate-function value as they were before the nested call.
				GlobalVariables.getInstance().UpdatePinInfo(pinPadObj.getPinIndex(), pinPadObj.getPinUsedFunctionStr(), pinPadObj.getRemapAF_Value(), pinPadObj.getPinUsedType(), pinPadObj.getPinUsedPeri()); 
			}
			switchPin=true;
		}

    }
    /**
     * 更新单个管脚的使用状态
     * Function 为 reset时，reset；
     * Function 为 GPIO时，添加一般GPIO Function属性值
     * Function 为其他时，修改为对应当前管脚function
     * @param Index
     * @param Function
     */
    private void PinFunctionChanged(int Index, String Function, String AF_Value, int UsedType, String UsedPeri) {
    	// Writes one pin's new state. It goes in order: warnings, the paired test-mode functions,
    	// the analog preprocessing, re-selection of a held function, the analog add, reset,
    	// special multi-pin peripherals, taking the function from another pin, and finally a plain
    	// assignment. Every path that changes state ends with UpdateRelationPinButton. The first
    	// matching case returns, so the order decides the result.
    	GlobalVariables.getInstance().isDirtyFlag=true;
    	// An index of -1 comes from failed lookups and changes nothing except the dirty flag,
    	// which is already set.
    	if(Index==-1) {
    		return ;
    	}
    	GD32PinPad GD32PinPadObj=GlobalVariables.getInstance().GetPinInfo(Index);
    	String PinName = GD32PinPadObj.getPinName();
    	if (!GlobalVariables.getInstance().isCubeRoverTest // if is not run from CubeRover test case
    			&& !GlobalVariables.getInstance().getCloseMessageState()) {
    		// For one series and pin pair, assigning a function that is not Reset, not BOOT and
    		// not used type 0 shows an option-byte warning on a background worker. The assignment
    		// itself continues without waiting for it.
    		if (GlobalSelectInfo.getInstance().getMcuSeletorInfo().getSeries().contains("GD32G553") && PinName.equals("PB8")) { // if is G553 & select PB8
	    		if (!Function.equals("Reset")&&!Function.contains("BOOT")&&UsedType!=0) { // if is not reset & not BOOT
		    		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
		                @Override
		                protected Void doInBackground() throws Exception {
		                	//配置G553系列时，当管脚选中PB8，且PB8用作非BOOT0引脚时，需要配置FMC_OBCTL寄存器的nSWBT0位
		                	JOptionPane.showMessageDialog(null, "Warning: When configuring PB8 for a function not BOOT0, you need to configure the FMC_OBCTL register's nSWBT0 bit.", "Option Bytes Configuration Required", JOptionPane.WARNING_MESSAGE);
		                    return null;
		                }
		    		};
		    		worker.execute();
	    		}
	    	}
    		if (GlobalSelectInfo.getInstance().getMcuSeletorInfo().getSeries().contains("GD32C2") && PinName.equals("PA14")) { // if is C2 & select PA14
	    		if (!Function.equals("Reset")&&!Function.contains("BOOT")&&UsedType!=0) { // if is not reset & not BOOT
		    		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
		                @Override
		                protected Void doInBackground() throws Exception {
		                	//当管脚选中PA14，且PA14用作非BOOT0引脚时，需要配置FMC_OBCTL寄存器的SWBT0位
		                	JOptionPane.showMessageDialog(null, "Warning: When configuring PA14 for function not BOOT0, you need to configure the FMC_OBCTL register's SWBT0 bit.", "Option Bytes Configuration Required", JOptionPane.WARNING_MESSAGE);
		                    return null;
		                }
		    		};
		    		worker.execute();
	    		}
	    	}
    	}
    	
    	//已使用两个面板的function
		//先重复第一个面板的function
    	if(GlobalVariables.getInstance().MultipleFunctionPinList.containsKey(GD32PinPadObj.getPinName())) {
    			// A pin listed with two test-mode functions can hold both at once. Adding the
    			// second, removing one it holds, or adding one of the pair while it holds the
    			// other sets model 2 and returns before the normal path.
    			List<String> testModePins = GlobalVariables.getInstance().MultipleFunctionPinList.get(GD32PinPadObj.getPinName());
    			if(GD32PinPadObj.getPinUsedType()==0) {
    				if(testModePins.contains(Function)) {
    					GD32PinPadObj.setGPIOModel(2);
    					//管脚添加Analog模式
    	    			addAnalogFunctionInPin(Index, Function, UsedType, UsedPeri);
    	    			//GD32PinPad GD32PinPadObj更新；
    	    			GD32PinPadObj.setGPIOModel(2);
    	    			UpdateRelationPinButton(Index); 
    	    			return;
    				}
    			}else {
    				//已经使用过的function，数据恢复
    				if(GD32PinPadObj.checkFunctionUsedInGD32PinPad(Function)) {
    					// When the pin already holds the function, re-applying it removes that
    					// function's child pad.
    					GD32PinPadObj.setGPIOModel(2);
    					//管脚删除Analog模式
    					deleteAnalogFunctionInPin(Index, Function, UsedPeri);
    					//GD32PinPad GD32PinPadObj更新；
    	    			GD32PinPadObj.setGPIOModel(2);
    	    			UpdateRelationPinButton(Index); 
    	    			return;
    				}
					//两个功能都没使用过
					if(testModePins.contains(Function)) {
						// The second function of the pair is added only if the pin currently holds
						// the first one.
						if(testModePins.contains(GD32PinPadObj.getPinUsedFunctionStr())) {
							GD32PinPadObj.setGPIOModel(2);
	    	    			//管脚添加Analog模式
	    	    			addAnalogFunctionInPin(Index, Function, UsedType, UsedPeri);
	    	    			//GD32PinPad GD32PinPadObj更新；
	    	    			GD32PinPadObj.setGPIOModel(2);
	    	    			UpdateRelationPinButton(Index); 
	    	    			return;
						}
					}
    			}
    			

    			
    	}
    	//管脚切换模式预处理
    	boolean isFinish = prePinFunctionChanged(Index, Function, UsedType, UsedPeri);
    	
    	// When the preprocessing finished the change (used type 0, or an analog child removed),
    	// only the related pins still need refreshing.
    	if(isFinish) {
    		UpdateRelationPinButton(Index);    		
    		return;
    	}
    	
    	
    	
    	// The old function and used type are read before anything is overwritten. They decide the
    	// re-selection case and the EXTI update.
    	String formerFunctionStr=GD32PinPadObj.getPinUsedFunctionStr();
	    int formerUseType = GD32PinPadObj.getPinUsedType();
	    //新注入function已被使用，与被占有的步值相同，实现两个pin同时使用相同function
	    if((formerUseType!=0&&UsedType!=0)&&GD32PinPadObj.checkFunctionUsedInGD32PinPad(Function)) {
	    	//Analog模式和未选中当前function,改变管脚function。
	    	if(GD32PinPadObj.getGPIOModel()==1) {
	    		//GD32PinPad当前function查找对应Child GD32PinPad
	    		GD32PinPad child = GlobalVariables.getInstance().GetPinInfo(Index).getChildGD32PinPadByFunction(Function, UsedPeri);
	    		// In model 1, an in-use pin that has no child pad for this function gets one added
	    		// and keeps its current functions.
	    		if(child==null) {
	    			//添加Analog模式
	    			addAnalogFunctionInPin(Index, Function, UsedType, UsedPeri);
	    			//更新button状态
	    	    	UpdateRelationPinButton(Index); 
	    			return;
	    		}
	    	}
    		//清除原始GPIO使用管脚信息
        	PinoutUtil.getInstance().UpdateGPIOPinInfo(Index, false);
		    //第二次选中 更新当前管脚信息AF_Value
        	GlobalVariables.getInstance().UpdatePinInfo(Index, Function, AF_Value, UsedType, UsedPeri); //更新当前管脚信息AF_Value
        	// The GPIO index is restored only for used types other than 0, so a reset pin stays
        	// out of it.
        	if(UsedType != 0)
        		//更新GPIO使用管脚
        	    PinoutUtil.getInstance().UpdateGPIOPinInfo(Index, true);//更新数据      
        	//更新button状态
        	UpdateButtonState(Index);
        	//更新关联管脚配置
        	UpdateRelationPinButton(Index); 
        	return;
	    }
    	//当前引脚已经GD32PinPad添加Analog模式
	    if(GD32PinPadObj.getGPIOModel()==1&&UsedType != 0) {
	    	//添加Analog模式,UsedType!=0说明是重置的时候不要添加
			addAnalogFunctionInPin(Index, Function, UsedType, UsedPeri);
			//更新button状态
        	UpdateRelationPinButton(Index); 
			return;
    	}
	    
    	// A used type of 0 always means a reset, whatever function name is passed in. ResetPinList
    	// depends on this.
    	if(UsedType == 0)
    		Function="Reset";
    	if(Function.equals("Reset")) {
    		//更新当前管脚信息
    		GlobalVariables.getInstance().UpdatePinInfo(Index, "", "", 0, "");
    		//更新GPIO信息
    		PinoutUtil.getInstance().UpdateGPIOPinInfo(Index, false);
    		//更新button状态
        	UpdateButtonState(Index);

    		// Leaving an EXTI function has to update the NVIC EXTI setup for the old function
    		// string.
    		if(formerFunctionStr.indexOf("EXTI")!=-1) {
    			//管脚从有关联的EXTI改成其他，NVIC EXTI更新
    			NVICConflictExecute.NVICConflictExecuteByPin(formerFunctionStr);
    		}    		
    		//更新关联管脚配置
    		UpdateRelationPinButton(Index);
    		return;
    	}
    	//动态切换GPIO的情况
		if(PeripheralStrategyRegistry.isSpecialPeripheral(UsedPeri)) {
			// For special peripherals, a multi-pin function is assigned without the exclusivity
			// scan below, so more than one pin may hold it.
			if(PeripheralStrategyRegistry.isMultiPinFunction(UsedPeri, Function)){
				GlobalVariables.getInstance().UpdatePinInfo(Index, Function, AF_Value, UsedType, UsedPeri);
		    	UpdateButtonState(Index);
				PinoutUtil.getInstance().UpdateGPIOPinInfo(Index, true);
				if(Function.indexOf("EXTI")!=-1) {
	    			//管脚从有关联的EXTI改成其他，NVIC EXTI更新
	    			NVICConflictExecute.NVICConflictExecuteByPin(formerFunctionStr);
	    		}    		
	    		//更新关联管脚配置
	    		UpdateRelationPinButton(Index); 
				return;
			}
		}
    	
    	// A non-GPIO function is exclusive. The first other pin that uses exactly this function
    	// string gives it up, and GPIO_ functions skip the scan.
    	if(Function.indexOf("GPIO_")==-1) {
    		List<Integer> ResetPinIndexList = new ArrayList<Integer>();
    		//function为非GPIO类
    		int formerPinIndex = -1;
    		//第一次选中function gd mcu所有管脚对比 查询以前选中过该function的管脚
	        for(int k=0;k<GlobalVariables.getInstance().GetPinPackageNum();k++) {
	        	//查询以前选中过该function的管脚
	        	 if(Function.equals(GlobalVariables.getInstance().GetPinInfo(k).getPinUsedFunctionStr())&&k!=Index){
	        		 // Only the first holder is taken, because the loop breaks on the first match.
	        		 formerPinIndex = k;
	        		 ResetPinIndexList.add(formerPinIndex);
	        		 break;
                 }

	        }
	        if(formerPinIndex!=-1) {
				int OldUsedType = GlobalVariables.getInstance().GetPinInfo(formerPinIndex).getPinUsedType();
				// The new pin keeps the old holder's peripheral, not UsedPeri. Its used type is
				// raised to 3 when the old holder had 2 or 3 and the request is 1; for example,
				// old 2 and new 1 give 3.
				int NewUsedType = UsedType;
				//要修改成Signal,原来是Signal+垫脚；需要添加垫脚类型
				if(UsedType ==1&&(OldUsedType == 2||OldUsedType==3)) {
					NewUsedType=3;
				}
    			//第二次选中,更新第一个管脚信息
	    		PinoutUtil.getInstance().UpdateGPIOPinInfo(formerPinIndex, false);
	    		//更新当前管脚信息
	    		GlobalVariables.getInstance().UpdatePinInfo(formerPinIndex, Function, "", 0, GlobalVariables.getInstance().GetPinInfo(formerPinIndex).getPinUsedPeri()); //更新当前管脚信息AF_Value
	        	//新function引脚数据更新
	    		GlobalVariables.getInstance().UpdatePinInfo(Index, Function, AF_Value, NewUsedType, GlobalVariables.getInstance().GetPinInfo(formerPinIndex).getPinUsedPeri()); //更新当前管脚信息
	        	//管脚function置换
	    		SwitchFuncInOtherPin(ResetPinIndexList);
    			//更新button的状态;
    	    	UpdateButtonState(Index);
    	    	//更新GPIO信息
    	    	PinoutUtil.getInstance().UpdateGPIOPinInfo(Index, true);
    			//更新关联管脚
				if(Function.indexOf("EXTI")!=-1) {
	    			//管脚从有关联的EXTI改成其他，NVIC EXTI更新
	    			NVICConflictExecute.NVICConflictExecuteByPin(formerFunctionStr);
	    		}   
                // SwitchFuncInOtherPin has already cleared the old holder and moved its tree links
                // to this pin, so only the related pins are left to refresh.
                UpdateRelationPinButton(Index);
			    return;
	        }
	        
    	}
    	
    	
        //管脚不存在其他pin使用情形
    	//当前pin更新当前管脚信息
    	GlobalVariables.getInstance().UpdatePinInfo(Index, Function, AF_Value, UsedType, UsedPeri);
    	//button的状态更新;
    	UpdateButtonState(Index);
    	//更新GPIO信息
    	PinoutUtil.getInstance().UpdateGPIOPinInfo(Index, true);
    	// The EXTI check is made on the new function, but the NVIC update is given the old
    	// function string.
    	if(Function.indexOf("EXTI")!=-1) {
			//管脚从有关联的EXTI改成其他，NVIC EXTI更新
			NVICConflictExecute.NVICConflictExecuteByPin(formerFunctionStr);
		}    	
    	//更新关联管脚
    	UpdateRelationPinButton(Index); 
    	
    	
    }
    /**
     *  管脚使用情形转换预判
     * @param Index
     * @param Function
     * @param UsedType
     * @param UsedPeri
     * @return
     */
    private boolean prePinFunctionChanged(int Index, String Function, int UsedType, String UsedPeri) {
    	// Handles the analog and test-mode cases before an assignment. It returns true when the
    	// caller should stop. That happens when a test-mode or analog child was removed, or when
    	// the used type is 0, which also resets the pin.
    	GD32PinPad GD32PinPadObj=GlobalVariables.getInstance().GetPinInfo(Index);
    	//是否重置管脚使用
    	boolean resetPin = false;
    	//添加Analog模式  
    	boolean isAddAnalogFunction = false;
    	//管脚function切换逻辑结束
    	boolean isFinish = false;
    	//GD Testmode模式(已使用两个面板的function,已添加Analog模式function,在去除Pin function)
    	if(GD32PinPadObj.getGPIOModel()==2&&GD32PinPadObj.checkFunctionUsedInGD32PinPad(Function)&&UsedType==0) {
    		//删除Analog模式(重置)
    		deleteAnalogFunctionInPin(Index, Function, UsedPeri);
    		//管脚function切换逻辑结束
    		isFinish=true;
    		// In model 2, a reset of a function the pin holds removes only that child pad and
    		// leaves the other function in place.
    		return isFinish;
    	}
		//Analog模式
    	if(GlobalVariables.getInstance().isAnalogMode) {
			//删除引脚所有Analog模式的function
    		if(GlobalVariables.getInstance().UseInMutiPeriPins.contains(GD32PinPadObj.getPinUsedFunctionStr())&&!Function.equals(GD32PinPadObj.getPinUsedFunctionStr())) {
    			//删除引脚所有Analog模式的Child
    			removeAllAnalogFunctionInPin(Index);
    		}
    		//改变选中的function是那个Analog模式
			if(GlobalVariables.getInstance().checkFunctionIsAnalogMode(Function)) {
				//管脚未使用,添加Analog模式
				if(GD32PinPadObj.getPinUsedType()==0) {
					//添加Analog模式
					isAddAnalogFunction = true;
				}else {
					//判断pin的Function 模式标识
					if(GD32PinPadObj.getGPIOModel()==1) {
						//已使用两个面板的function,已添加Analog模式function,在去除Pin function
						if(GD32PinPadObj.checkFunctionUsedInGD32PinPad(Function)&&UsedType==0) {
							//删除Analog模式(重置)
							deleteAnalogFunctionInPin(Index, Function, UsedPeri);
							//管脚function切换逻辑结束
							isFinish=true;
							return isFinish;
						}
						//判断是非多选点
						if(GlobalVariables.getInstance().UseInMutiPeriPins.contains(Function)&&!GD32PinPadObj.checkFunctionUsedInGD32PinPad(Function)) {
							//删除引脚所有Analog模式的Child
			    			removeAllAnalogFunctionInPin(Index);
							//添加Analog模式
							isAddAnalogFunction = true;	
						}
						} else if(GD32PinPadObj.getGPIOModel()==0) {
							//添加Analog模式
							isAddAnalogFunction = true;	
							//重置管脚使用
							resetPin = true;
						}
				}
			}else {
				// Choosing a non-analog function on a model 1 pin removes all of its analog
				// children first.
				if(GD32PinPadObj.getGPIOModel()==1) {
					//删除引脚所有Analog模式的function
	    			removeAllAnalogFunctionInPin(Index);
				}
			}
    		
    	}
    	// A used type of 0 always resets the pin and ends the change, even when the analog branch
    	// above found nothing to do.
    	if(UsedType==0) {
			//重置管脚使用
			resetPin = true;
    		//管脚function切换逻辑结束
			isFinish=true;
    	}
    	//重置管脚使用
    	if(resetPin) {
			//更新pin当前使用类型
			GD32PinPadObj.putPinUsedType(0);
			//重置管脚使用状态
			setPinFunctionIsReset(GD32PinPadObj, PinoutUtil.getInstance().pinUpdatePeriTree);
    	}
    	//添加Analog模式  
    	if(isAddAnalogFunction) {
			//GD32PinPad GD32PinPadObj更新；
			GD32PinPadObj.setGPIOModel(1);
    	}
    	
    	// The model is set to 1 only after any reset, because a reset could otherwise overwrite
    	// the model set here.
    	return isFinish;
    }
	/**
	 * 重置管脚使用
	 * @param GD32PinPadObj
	 * @param isChangePeriTree
	 */
    private void setPinFunctionIsReset(GD32PinPad GD32PinPadObj, boolean isChangePeriTree) {
		//更新GPIO信息
		PinoutUtil.getInstance().UpdateGPIOPinInfo(GD32PinPadObj.getPinIndex(), false);
		//基础信息重置
		GlobalVariables.getInstance().UpdatePinInfo(GD32PinPadObj.getPinIndex(), "", "", 0, "");
		//更新button状态
		UpdateButtonState(GD32PinPadObj.getPinIndex());
    	//管脚对应的外设控件disable
		if(isChangePeriTree) {
			// The GPIO info, the pin info and the button are always cleared. The tree links are
			// released only when asked, so a caller that changes the tree itself can keep them.
			pinToPeriTreeControlDisable(GD32PinPadObj.getPinName());
		}
	}
    /**
     * 添加子GD32PinPad数据，并更新button数据
     * @param Index
     * @param Function
     * @param UsedType
     * @param PeriName
     */
    private void addAnalogFunctionInPin(int Index,String Function, int UsedType,String PeriName) {
    	// The GPIO index entry is removed before the update and added again after it, so it
    	// follows the new function. Both branches write the same pin info, and an unused pin is
    	// switched to model 1 first.
    	GD32PinPad GD32PinPadObj=GlobalVariables.getInstance().GetPinInfo(Index);
    	String PinName = GD32PinPadObj.getPinName();
		String RemapValue=GlobalVariables.getInstance().getGd32mcuObj().GetGPIOAFValue(PinName, Function);
		//清除原始GPIO使用管脚信息
    	PinoutUtil.getInstance().UpdateGPIOPinInfo(GD32PinPadObj, false);
		//管脚未使用,添加Analog模式
		if(GD32PinPadObj.getPinUsedType()==0) {
			//GD32PinPad GD32PinPadObj更新；
			GD32PinPadObj.setGPIOModel(1);
			GlobalVariables.getInstance().UpdatePinInfo(Index, Function, RemapValue, UsedType, PeriName);	
		}else {
			GlobalVariables.getInstance().UpdatePinInfo(Index, Function, RemapValue, UsedType, PeriName);
		}
    	//更新GPIO信息
    	PinoutUtil.getInstance().UpdateGPIOPinInfo(GD32PinPadObj, true);
    	UpdateButtonState(Index);

    }
    
    /**
     * 删除子GD32PinPad数据,并更新button数据
     * @param Index
     * @param Function
     */
    private void deleteAnalogFunctionInPin(int Index,String Function,String PeriName) {
    	GD32PinPad GD32PinPadObj=GlobalVariables.getInstance().GetPinInfo(Index);
		//清除原始GPIO使用管脚信息
    	PinoutUtil.getInstance().UpdateGPIOPinInfo(GD32PinPadObj, false);
		// Without a child pad for this function and peripheral the method returns early. The pin
		// then stays out of the GPIO index until a later update restores it.
		GD32PinPad child = GD32PinPadObj.getChildGD32PinPadByFunction(Function, PeriName);
		if(child==null) {
			return;
		}
		GD32PinPadObj.removeChildGD32PinPadByFunction(Function, PeriName);
		// After a child is removed, the parent pad recomputes its own info from the children that
		// remain.
		GD32PinPadObj.updateGD32PinPadInfo();
    	//更新GPIO信息
    	PinoutUtil.getInstance().UpdateGPIOPinInfo(GD32PinPadObj, true);
    	//删除pin引脚function,对应外设树的节点置灰
    	pinFunctionToPeriTreeControlDisable(GD32PinPadObj.getPinName(),Function,PeriName);
    	//更新button状态
    	UpdateButtonState(Index);
	}
    
    /**
     * 删除所有子GD32PinPad，并更新button数据
     */
    private void removeAllAnalogFunctionInPin(int Index){
    	GD32PinPad GD32PinPadObj=GlobalVariables.getInstance().GetPinInfo(Index);
    	String PinName = GD32PinPadObj.getPinName();
		//清除原始GPIO使用管脚信息
    	PinoutUtil.getInstance().UpdateGPIOPinInfo(GD32PinPadObj, false);
    	List<GD32PinPad> ChildGD32PinPads = GD32PinPadObj.getChildGD32PinPads();
    	// The children are removed from the end of the list, by their used function, with an empty
    	// peripheral name.
    	for(int i=ChildGD32PinPads.size()-1;i>=0;i--) {
    		GD32PinPad child = ChildGD32PinPads.get(i);
    		GD32PinPadObj.removeChildGD32PinPadByFunction(child.getPinUsedFunctionStr(),"");
    	}
    	GD32PinPadObj.updateGD32PinPadInfo();
    	//管脚逃逸一个function，该管脚对应外设的所有button置灰
		pinToPeriTreeControlDisable(PinName);
    	//更新button状态
    	UpdateButtonState(Index);
    }
    
    //一般function切换处理，找到换转进来的管脚
    public void SwitchFuncInOtherPin(List<Integer> ResetPinIndexList) {
    	// Each listed pin has just lost its function to another pin. Its tree links are moved to
    	// the pin that now uses the function, and then it is cleared.
    	for(int i=0; i<ResetPinIndexList.size(); i++) {
    		int Index = ResetPinIndexList.get(i);
    		String OldPinName = GlobalVariables.getInstance().GetPinInfo(Index).getPinName();
    		String Function = GlobalVariables.getInstance().GetPinInfo(Index).getPinUsedFunctionStr();
    		String NewPinName = GlobalVariables.getInstance().getGd32mcuObj().GetPinNameByUsedFunc(Function);
    		// If no pin uses the function, the method stops and the remaining entries in the list
    		// are not handled.
    		if(NewPinName.equals("")) {
    			return;
    		}
    		PinoutUtil.getInstance().pinPeritreeRelateMapUpdate(OldPinName,NewPinName);
   
 		    //function引脚数据更新
    		GlobalVariables.getInstance().UpdatePinInfo(Index, "", "", 0, ""); 
    		//更新button状态
	    	UpdateButtonState(Index);
	    	//更新关联管脚配置
			UpdateRelationPinButton(Index);
    	}
    }
    
    
    
    /**上一次选中pin管脚对应的所有树节点置灰*/
    private boolean pinToPeriTreeControlDisable(String PinName) {
    	// Every tree node linked to the pin is unlinked and turned off. A checkbox is set to
    	// false, and other widgets are set to the first item key in their item map.
    	if(PinoutUtil.getInstance().pinPeritreeRelateMap.containsKey(PinName)) {
    		//管脚对应树节点置灰
        	List<NodeStruct> nodeList = PinoutUtil.getInstance().pinPeritreeRelateMap.get(PinName);
        	for(int i=nodeList.size()-1; i>=0; i--) {
        		NodeStruct nodeObj = nodeList.get(i);
        		PinoutUtil.getInstance().pinPeritreeRelateMapDelete(PinName,nodeObj);
        		if(nodeObj.getType()==ConstantsUtil.ControlType.CheckBox.ordinal()) {
        			PerisTreeView.pinSelecteToCheckboxChanged(nodeObj,"false");	
    			}else {
    				WidgetNodeStruct widgetObj = (WidgetNodeStruct)nodeObj;
        			LinkedHashMap<String, ItemStruct> mapItem = widgetObj.getItems();
        			// The loop breaks after the first key, so only the widget's first item is
        			// applied.
        			for(String itemStr : mapItem.keySet()) {
        				PerisTreeView.pinSelecteToComboxChanged(nodeObj,itemStr);
        				break;
        			}
    			}
        		
        	}
        	// Returns true whenever the pin had an entry in the relation map, even an empty one.
        	return true;
    	}
    	return false;

    }
    
    /**
     * Turns off only the linked nodes whose module name contains PeriName and whose function list
     * includes Function. For a checkbox this is its own list; for other widgets it is the list of
     * the selected item. An empty PeriName matches every module, because contains("") is always
     * true.
     */
    private boolean pinFunctionToPeriTreeControlDisable(String PinName,String Function,String PeriName) {
    	boolean isChangePeriTree = false;
    	if(PinoutUtil.getInstance().pinPeritreeRelateMap.containsKey(PinName)) {
    		//管脚对应树节点置灰
        	List<NodeStruct> nodeList = PinoutUtil.getInstance().pinPeritreeRelateMap.get(PinName);
        	for(int i=nodeList.size()-1; i>=0; i--) {
        		NodeStruct nodeObj = nodeList.get(i);
        		String periName = ControlConflict.getModuleByNode(nodeObj).getNodeName();
        		if(periName.contains(PeriName)) {
        			List<String> usedFuncList = new ArrayList<>();
            		if(nodeObj.getType()==ConstantsUtil.ControlType.CheckBox.ordinal()) {
            			usedFuncList=nodeObj.getFunctionLst();
        			}else {
        				LinkedHashMap<String, ItemStruct> mapItem = nodeObj.getItems();
            			if(mapItem.containsKey(nodeObj.getValue())) {
            				ItemStruct itemObj = mapItem.get(nodeObj.getValue());
            				usedFuncList=itemObj.getFunctionLst();
            			}
        			}
            		//function置灰
            		if(usedFuncList.contains(Function)) {
            			isChangePeriTree=true;
            			if(nodeObj.getType()==ConstantsUtil.ControlType.CheckBox.ordinal()) {
                			PerisTreeView.pinSelecteToCheckboxChanged(nodeObj,"false");	
            			}else {
            				// Widgets that are not checkboxes are set to the "Disable" item rather
            				// than to their first item, unlike pinToPeriTreeControlDisable.
            				PerisTreeView.pinSelecteToComboxChanged(nodeObj,"Disable");
            			}
            		}
        		}
        		
        		
        	}
        	// Returns true only if at least one node was changed, and callers use this to decide
        	// whether the tree took over the deselection.
        	return isChangePeriTree;
    	}
    	return isChangePeriTree;
    }
    
    //function重置
    public void ResetPinList(List<GD32PinPad> ResetPinList) {
    	
    	for(int i=0; i<ResetPinList.size(); i++) {
    		int Index = ResetPinList.get(i).getPinIndex();
    		// Passing used type 0 sends every pin down PinFunctionChanged's reset path, whatever
    		// its current function.
    		PinFunctionChanged(Index, ResetPinList.get(i).getPinUsedFunctionStr(), "", 0, ResetPinList.get(i).getPinUsedPeri());
    	}
    	
    }
    //function重置
    public void ResetPinandButtonStatus(int Index) {
    	PinFunctionChanged(Index, "Reset", "", 0, "");
    }
    
    
  //批量更新管脚function
    public void UpdatePinList(List<GD32PinPad> pUpdatePinList){    	
    	for(int i=0; i<pUpdatePinList.size(); i++) {
    		int Index = pUpdatePinList.get(i).getPinIndex();
    		// An index of 0 or less falls back to the button index recorded under the pin name by
    		// InitButton.
    		if(Index<=0) {
    			Index = PinoutUtil.getInstance().buttonIndexByName.get(pUpdatePinList.get(i).getPinName());
    		}
    		if(Index!=-1) {
    			GD32PinPad GD32PinPadObj = pUpdatePinList.get(i);
    			// Each pad's stored function, alternate-function value, used type and peripheral
    			// are applied as a full assignment, including taking the function from other pins.
    			PinFunctionChanged(Index, GD32PinPadObj.getPinUsedFunctionStr(), GD32PinPadObj.getRemapAF_Value(), GD32PinPadObj.getPinUsedType(), GD32PinPadObj.getPinUsedPeri());
    		}
    	}    	
    }

	/**
     * 更新状态
     */
    private void PinToPeriTreeNodeEnableUpdate() {
    	// Skipped while pinRepaintPeriTree is false, so a change in progress repaints the tree
    	// only once, at the end.
    	if(PinoutUtil.getInstance().pinRepaintPeriTree) {
    		PerisTreeView.tableUIRepaint();
    	}
	}
    
    /**
     * 更新显示所有非占用和选中置灰管脚
     * @param mode
     */
    public void updateAllUnusedPintoUsed(String mode) {
    	// A mode other than "Reset" is a function name. Every pin that offers it and has used type
    	// 0 or 4 is assigned it and then marked 4. With "Reset", the pins marked 4 go back to 1
    	// and are then reset. For example, pins 3 and 7 offering the function and both unused end
    	// up assigned it with used type 4.
    	for(int i=0; i<GlobalVariables.getInstance().getGd32mcuObj().MCUPackage; i++) {
    		GD32PinPad pinPadObj = GlobalVariables.getInstance().GetPinInfo(i);
    		if(pinPadObj != null) {
    			int useType = pinPadObj.getPinUsedType();
    			if(mode.equals("Reset")) {
    				//初始化管状态 实现管脚reset 需要过滤非黄色选中管脚
    				if(useType == 4) {
    					//useType恢复成1
    					GlobalVariables.getInstance().GetPinInfo(i).putPinUsedType(1);
        				//管脚对应的外设控件disable
    					PinFunctionManualChanged(i, mode, "");
	    			}
    			}else {
    				//过滤包含该function的管脚
    				if(pinPadObj.checkFunctionExistInGD32PinPad(mode)) {
    					if(useType==0||useType == 4) {

    						PinFunctionManualChanged(i, mode, "GPIO");
    		    			//上次选中管脚使用状态
    						GlobalVariables.getInstance().GetPinInfo(i).putPinUsedType(4);
    					}
    				}
    			}
    		}

    	}
    	// Only assigning a function needs the full redraw here, because the reset path already
    	// refreshes each pin it touches.
    	if(!mode.equals("Reset")) {
    		//管脚按钮更新
    		PackageOper(PinoutUtil.RefreshPin);
    	}
    }
    
    //使Package放大缩小,旋转
    public void PackageOper(int Type) {
    	// Types 0 and 1 zoom, 2 fits the package to the frame, and 3 and 4 rotate. Any other type
    	// only redraws and restores the search highlight.
    	switch (Type) {
		case PinoutUtil.Magnify:
            // For example, a width of 800 grows to 880 and then to 968.
            PackageViewWidth += PackageChangeWidth;
            PackageViewWidth=(int)(PackageViewWidth*1.1);
        	PinoutUtil.getInstance().userPackageLocationManu = true;
			break;
		case PinoutUtil.Shrink:
    		//最小值
            if (PackageViewWidth > 100) {
                PackageViewWidth -= PackageChangeWidth;
                PackageViewWidth=(int)(PackageViewWidth*0.9);
            	PinoutUtil.getInstance().userPackageLocationManu = true;
            }
			break;
		case PinoutUtil.Common:
            //调整图形为窗口大小
            if(PackageFrameWidth>PackageFrameHeight) {
            	PackageInitWidth=PackageFrameHeight;
            }else {
            	PackageInitWidth=PackageFrameWidth;
            }
            String	PackageType = GlobalSelectInfo.getInstance().getMcuSeletorInfo().getPackageType();
            if(PackageType.contains("BGA")||PackageType.contains("WLCSP")||PackageType.contains("FCCSP")) {
            	PackageInitWidth=PackageInitWidth*5/6;
            }else if(PackageType.equals("LQFP100")||PackageType.equals("LQFP128")||PackageType.equals("LQFP144")||PackageType.equals("LQFP176")) {
            	PackageInitWidth+=PackageInitWidth*3/5;
            }else {
            	PackageInitWidth+=PackageInitWidth/4;
            }
            PackageViewWidth=PackageInitWidth;
            CenterX=PackageFrameWidth / 2;
            CenterY=PackageFrameHeight / 2-40;
            RotateNum = 0;
        	PinoutUtil.getInstance().userPackageLocationManu = false;

			break;
		case PinoutUtil.LeftRotate:
			// Rotation wraps, so four steps in either direction return to 0.
			RotateNum--;
            if (RotateNum==-4){
                RotateNum=0;
            }
			break;
		case PinoutUtil.RightRotate:
			RotateNum++;
            if (RotateNum==4){
                RotateNum=0;
            }
			break;

		default:
			break;
		}

    	//重绘制管脚按钮的位置,或重置管脚按钮
        UpdatePackagePanel();
        //恢复上一个搜索的管脚  重置button组件会引起JButton的disable覆盖搜索的选中背景，加灰色
        showSearchButton();
        // updateUI is called before repaint so the redrawn pin panels pick up their look again.
        jPanelPackage.updateUI();
        jPanelPackage.repaint();
    }
    
    
    //自定义一个内部类用于拖动轮廓动作监听
    class Drag implements MouseInputListener{
    	/**
    	 * The press point and the current point are in the panel's own coordinates. Each drag
    	 * event moves the panel by the difference.
    	 */
    	public int PackageX = 0;
    	public int PackageY = 0;
    	public int xinit=0;
        public int yinit=0;
        public int xnew=0;
        public int ynew=0;
        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        /**
         * The press point is stored so that the following drag and release events measure their
         * offset from it.
         */
        public void mousePressed(MouseEvent e) {
            //当前坐标
            xinit = e.getX();
            yinit = e.getY();
        }

        public void mouseReleased(MouseEvent e) {
            //移动后坐标
            xnew=e.getX();
            ynew=e.getY();

            // For example, pressing at (10,10) and releasing at (60,30) with the panel at (100,50)
            // moves it to (150,70).
            PackageX=xnew-xinit+jPanelPackage.getX();
            PackageY=ynew-yinit+jPanelPackage.getY();
            // The package center is updated only on release, not while dragging, and it is taken
            // as the middle of the moved panel.
            CenterX=PackageX+jPanelPackage.getWidth()/2;
            CenterY=PackageY + jPanelPackage.getHeight()/2;
            jPanelPackage.setBounds(PackageX,PackageY,jPanelPackage.getWidth(),jPanelPackage.getHeight());
        	PinoutUtil.getInstance().userPackageLocationManu = true;

        }

        public void mouseDragged(MouseEvent e) {
        	xnew=e.getX();
            ynew=e.getY();
            PackageX=xnew-xinit+jPanelPackage.getX();
            PackageY=ynew-yinit+jPanelPackage.getY();
            jPanelPackage.setBounds(PackageX,PackageY,jPanelPackage.getWidth(),jPanelPackage.getHeight());
        	PinoutUtil.getInstance().userPackageLocationManu = true;

        }

        public void mouseMoved(MouseEvent e) {
        }
    }
    
    /**
     * Disables entries in a shared pin's menu for this MCU group. First it applies this pin's own
     * ADC versus GPIO_Analog rule, then it checks the partner: a dedicated analog signal on the
     * partner disables this pin's dedicated analog signals, and a digital or GPIO_Analog use on
     * the partner disables this pin's digital and GPIO_Analog entries.
     */
    private void initSharedPinMenuH77x(GD32PinPad currentPin, List<PinFunctionStruct> pinFunctionList,
			List<String> disableFunctionList) {
		applySinglePinADCAndGPIOAnalogConstraint(currentPin, pinFunctionList, disableFunctionList);

		GD32PinPad counterPin = null;
		// A second-pin partner takes precedence over a re-used partner when both names are set.
		if(!currentPin.getReSharedPin().equals("")) {
			counterPin = GlobalVariables.getInstance().GetPinInfoByPinName(currentPin.getReSharedPin());
		}else if(!currentPin.getReUsedSharedPin().equals("")) {
			counterPin = GlobalVariables.getInstance().GetPinInfoByPinName(currentPin.getReUsedSharedPin());
		}

		if(counterPin == null) {
			return;
		}

		// An unused partner imposes no limits, so only the pin's own rule above applies.
		if(counterPin.getPinUsedType() == 0) {
			return;
		}

		boolean counterHasDedicatedAnalog = isDedicatedAnalogSignalFunction(counterPin.getPinUsedFunctionStr());
		boolean counterInDigitalPath = isFunctionForbiddenWhenCounterPinIsDigital(counterPin.getPinUsedFunctionStr());
		for(PinFunctionStruct funcObj : pinFunctionList) {
			String functionName = funcObj.getPinFunctionName();
			if(counterHasDedicatedAnalog && isDedicatedAnalogSignalFunction(functionName)
					&& !disableFunctionList.contains(functionName)) {
				disableFunctionList.add(functionName);
			}
			if(counterInDigitalPath && isFunctionForbiddenWhenCounterPinIsDigital(functionName)
					&& !disableFunctionList.contains(functionName)) {
				disableFunctionList.add(functionName);
			}
		}
	}

	/**
	 * A pin using an ADC signal disables its GPIO_Analog entries, and a pin using GPIO_Analog
	 * disables its ADC entries. A null or unused pin is not limited.
	 */
	private void applySinglePinADCAndGPIOAnalogConstraint(GD32PinPad currentPin,
			List<PinFunctionStruct> pinFunctionList, List<String> disableFunctionList) {
		if(currentPin == null || currentPin.getPinUsedType() == 0) {
			return;
		}

		String usedFunction = currentPin.getPinUsedFunctionStr();
		boolean currentUsesADC = hasDedicatedADCSignalFunction(usedFunction);
		boolean currentUsesGPIOAnalog = hasGPIOAnalogFunction(usedFunction);
		if(!currentUsesADC && !currentUsesGPIOAnalog) {
			return;
		}

		for(PinFunctionStruct funcObj : pinFunctionList) {
			String functionName = funcObj.getPinFunctionName();
			if(currentUsesADC && hasGPIOAnalogFunction(functionName)
					&& !disableFunctionList.contains(functionName)) {
				disableFunctionList.add(functionName);
			}
			if(currentUsesGPIOAnalog && hasDedicatedADCSignalFunction(functionName)
					&& !disableFunctionList.contains(functionName)) {
				disableFunctionList.add(functionName);
			}
		}
	}

	/**
	 * Splits the comma-joined string and returns true when any entry other than GPIO_Analog is an
	 * analog-mode function. For example, "GPIO_Analog" alone gives false.
	 */
	private boolean isDedicatedAnalogSignalFunction(String functionName) {
		if(functionName == null || functionName.isEmpty()) {
			return false;
		}

		for(String func : functionName.split(",")) {
			func = func.trim();
			if(func.isEmpty()) {
				continue;
			}
			if(isGPIOAnalogFunction(func)) {
				continue;
			}
			if(GlobalVariables.getInstance().checkFunctionIsAnalogMode(func)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when any entry is GPIO_Analog or is not an analog-mode function. For example, a
	 * string holding one analog-mode signal and "GPIO_Analog" gives true.
	 */
	private boolean isFunctionForbiddenWhenCounterPinIsDigital(String functionName) {
		if(functionName == null || functionName.isEmpty()) {
			return false;
		}

		for(String func : functionName.split(",")) {
			func = func.trim();
			if(func.isEmpty()) {
				continue;
			}
			if(isGPIOAnalogFunction(func)) {
				return true;
			}
			if(!GlobalVariables.getInstance().checkFunctionIsAnalogMode(func)) {
				return true;
			}
		}
		return false;
	}

	private boolean isGPIOAnalogFunction(String functionName) {
		// The comparison is exact and case-sensitive, so callers trim entries first.
		return "GPIO_Analog".equals(functionName);
	}

	/**
	 * True when any comma-separated entry, once trimmed, is exactly GPIO_Analog.
	 */
	private boolean hasGPIOAnalogFunction(String functionName) {
		if(functionName == null || functionName.isEmpty()) {
			return false;
		}

		for(String func : functionName.split(",")) {
			if(isGPIOAnalogFunction(func.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The ADC check ignores case and GPIO_Analog entries. For example, "adc0_in1" gives true, and
	 * "GPIO_Analog" alone gives false.
	 */
	private boolean hasDedicatedADCSignalFunction(String functionName) {
		if(functionName == null || functionName.isEmpty()) {
			return false;
		}

		for(String func : functionName.split(",")) {
			func = func.trim();
			if(func.isEmpty()) {
				continue;
			}
			if(isGPIOAnalogFunction(func)) {
				continue;
			}
			if(func.toUpperCase().contains("ADC")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes button listeners and pin panels, then clears the package panel and nulls the fields.
	 * Methods that index PinPanels or use jPanelPackage must not be called afterwards.
	 */
	public void dispose() {
        if (PinPanels != null) {
            for (int i = 0; i < PinPanels.length; i++) {
                if (PinPanels[i] != null) {
                    JButton button = PinPanels[i].getPinButton();
                    if (button != null) {
                        ActionListener[] actionListeners = button.getActionListeners();
                        for (ActionListener listener : actionListeners) {
                            button.removeActionListener(listener);
                        }
                        button = null;
                    }
                    if (jPanelPackage != null) {
                        jPanelPackage.remove(PinPanels[i]);
                    }
                    PinPanels[i] = null;
                }
            }
            PinPanels = null;
        }

        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] != null) {
                    ActionListener[] actionListeners = buttons[i].getActionListeners();
                    for (ActionListener listener : actionListeners) {
                        buttons[i].removeActionListener(listener);
                    }
                    buttons[i] = null;
                }
            }
            buttons = null;
        }

        if (jPanelPackage != null) {
            // Listeners are stored by MouseListener, so the Drag instance is found among those.
            MouseListener[] mouseListeners = jPanelPackage.getMouseListeners();
            for (MouseListener listener : mouseListeners) {
                if (listener instanceof MouseInputListener) {
                    jPanelPackage.removeMouseListener(listener);
                    jPanelPackage.removeMouseMotionListener((MouseInputListener) listener);
                }
            }

            jPanelPackage.removeAll();
            jPanelPackage = null;
        }
        
        // FormFuncSearch is nulled, so the search listener and showSearchButton cannot run after
        // dispose without first resetting it.
        FormFuncSearch = null;
    }
}
