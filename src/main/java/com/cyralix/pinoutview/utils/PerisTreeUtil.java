/*
 * Loads the selected MCU's peripheral data into shared global state and keeps a per-peripheral map
 * of configured nodes in step with the peripheral tree. initPeriXML parses the special-function
 * file, the MCU tree and the group relation rules, then stores the MCU object and a linked copy in
 * GlobalVariables; MapInsert reads that MCU object, so initPeriXML must run first. Tree helpers
 * convert Swing node paths to PerisTreeStruct lookups and build Swing nodes from the structs.
 * SpecialChanged_FunctionItemPins works out which functions to add or remove when peripherals
 * share a pin. MapInsert and MapDelete edit PeripheralConfigObjMap and then refresh DMA
 * configuration.
 */
package com.cyralix.pinoutview.utils;

import com.cyralix.conflict.ConflictExecute;
import com.cyralix.periconfigview.utils.DMAConfigUtil;
import com.cyralix.pinoutview.peritree.PerisTreeView;
import com.cyralix.pinoutview.xmlparse.PerisRelationXMLParse;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.FunctionPositionStruct;
import com.cyralix.venustool.baseinfo.PerisItemsStruct;
import com.cyralix.venustool.baseinfo.PerisRelateInfo;
import com.cyralix.venustool.baseinfo.PerisTreeStruct;
import com.cyralix.venustool.baseinfo.SpecialPeri2FunctionStruct;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.mcubasestruct.MCUStruct;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewTabStruct;
import com.cyralix.venustool.xmlparse.MCUXMLParse;
import com.cyralix.venustool.xmlparse.XmlParseUtil;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class PerisTreeUtil {
	/**
	 * Replaced, not merged, by each initPeriXML call with the rules parsed from the file named
	 * after the MCU group.
	 */
	public static Map<String, List<PerisRelateInfo>> PeriRelateMap = new HashMap<>();
	public static Map<String, List<FunctionPositionStruct>> FunctionRelateMap = new HashMap<>();
	/**
	 * This list and the map below are the only state Serialize writes; DeSerializeV1 reassigns
	 * both, so any caller holding the old references keeps seeing the old contents.
	 */
	public static List<String> lstDisableFunction = new ArrayList<>();
	public static Map<String, List<FunctionPositionStruct>> DisableFunctionMap = new HashMap<>();
	/**
	 * Marker compared with both getUseName and getPinUsedType; both must equal it before any add
	 * or delete lists are filled.
	 */
	public static String CommonUse = "CommonUse";
	
	
	/**
	 * Clears only the disabled-function state and the clicked peripheral; PeriRelateMap and
	 * FunctionRelateMap keep their contents.
	 */
	public static void ClearAllGlobalVars()
	{
		lstDisableFunction.clear();
		DisableFunctionMap.clear();
		PerisTreeView.ClickedPeriPheral = null;
	}
	
	public static void InitAllGlobalVars()
	{
		PerisTreeUtil.initPeriXML();
	}
	
	/**
	 * Order matters: the special-function file is parsed first, then the MCU tree, then the
	 * relation rules, and the clone is taken only after the MCU object is set.
	 */
	public static Boolean initPeriXML() {	
		// select special Peri2Function
		String SPPeri2FunctionXml = GeneralPathUtil.ResourcePath + "Info"+File.separator+"SPPeri2Function.xml";
		// A non-empty selector path is resolved under ResourcePath; an empty one selects the
		// default file under PerisRelation/SPPeri2Function.
		if(!GlobalSelectInfo.getInstance().getMcuSeletorInfo().getSPPeri2FuncFilePath().equals("")){
			//exist exception files
			SPPeri2FunctionXml = GeneralPathUtil.ResourcePath + GlobalSelectInfo.getInstance().getMcuSeletorInfo().getSPPeri2FuncFilePath();
		    // 解析部分外部设备与功能引脚之间的对应关系
			XmlParseUtil.parseSpecialPeri2FunctionXML(SPPeri2FunctionXml);
		}else{
			//there is no exception file,using default
			SPPeri2FunctionXml = GeneralPathUtil.ResourcePath + "PerisRelation"+File.separator+"SPPeri2Function"+File.separator+"SPPeri2Function.xml";
			// 解析部分外部设备与功能引脚之间的对应关系
			XmlParseUtil.parseSpecialPeri2FunctionXML(SPPeri2FunctionXml);
		}
		
		// 解析引脚外设汇总关系
		String strPerisTreePath = GlobalSelectInfo.getInstance().getMcuSeletorInfo().getPerisTreeFilePath();
		String PerisTreePath = GeneralPathUtil.ResourcePath + strPerisTreePath;
		GlobalVariables.getInstance().setMCUObj(MCUXMLParse.parseMCUXML(PerisTreePath));
		// 外设联动规则
		PeriRelateMap = PerisRelationXMLParse.parsePerisRelateXML(GeneralPathUtil.ResourcePath + "PerisRelation"
				+ File.separator + GlobalSelectInfo.getInstance().getMcuSeletorInfo().getMCUGroup() + ".xml");
		
		// Clone MCUObj
		GlobalVariables.getInstance().setMCUObjCopy((MCUStruct)GlobalVariables.getInstance().cloneFrom(GlobalVariables.getInstance().getMCUObj()));
		// The copy has its structure links rebuilt right after cloning, before anything else reads
		// it.
		GlobalVariables.getInstance().rebuildMCUStructLinks(GlobalVariables.getInstance().getMCUObjCopy());
		// Function maps are built only while both position maps are empty, so later calls reuse
		// the maps built the first time.
		if(GlobalVariables.getInstance().FunctionPosInItem.size()==0 && GlobalVariables.getInstance().FunctionPosInWidget.size()==0 )
		{
			ControlConflict ControlManagement=new ControlConflict();
			ControlManagement.functionMapInit();
		}
		
		// Always returns true; any parse failure can surface only as an exception from the calls
		// above.
		return true;
	}
		
	/*保存工程文件Serialize*/
	public static void Serialize(ObjectOutputStream  out)
	{
	  	// Writes the list before the map; DeSerializeV1 reads in the same order, so the two must
	  	// change together.
	  	try{
	    	out.writeObject(lstDisableFunction);
	    	out.writeObject(DisableFunctionMap);
		}catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}
	/*读工程文件DeSerialize*/
	public static void DeSerialize(ObjectInputStream ins,String version)
	{
		// Only version "1.1" restores data; any other string leaves the current values untouched,
		// and a null version throws NullPointerException from the string switch.
		switch(version)
		{
			case "1.1":
				DeSerializeV1(ins);
				break;
			default:
				break;
		}
	}
	
	private static void DeSerializeV1(ObjectInputStream ins)
	{
		try{
	    	// The casts are unchecked, so a stream holding other types fails with
	    	// ClassCastException here or later at use, not with IllegalStateException.
	    	lstDisableFunction = (List<String>) ins.readObject();
	    	DisableFunctionMap = (Map<String, List<FunctionPositionStruct>>) ins.readObject();
		}catch(ClassNotFoundException | IOException e){
			throw new IllegalStateException(e);
		}
	}
	
	
	
	public static Boolean UpdatePin() {
		return false;
	}
	
	public static Boolean UpdatePeriTree() {
		return false;}
	
	public static Boolean ResetFunctionItemPins(String FunctionStr) {
		return false;
	}
	
	/**
	 * Index 0 (the root) is skipped, so the path [root, GPIO, PA0] yields ["GPIO", "PA0"]; an
	 * array of length 0 or 1 yields an empty list.
	 */
	public static List<String> GetNodePathList(TreeNode[] strPath)
	{
		List<String> ret=new ArrayList<String>();
		int size=strPath.length;
		for(int i=1;i<size;i++)
		{
			ret.add(strPath[i].toString());
		}
		return ret;
	}
	
	/**
	 * Walks one child name per step; returns null at the first missing name, and also returns
	 * null, not fatherTree, when the path is empty.
	 */
	public static PerisTreeStruct GetSelectTree(PerisTreeStruct fatherTree,List<String> strTreePath)
	{
		PerisTreeStruct selectTree=null;
		for (String str:strTreePath)
		{
			selectTree=fatherTree.getChild(str);
			if(selectTree==null)
				return selectTree;
			fatherTree=selectTree;
		}
		return selectTree;
	}
	
	/**
	 * Adds Swing nodes only for non-leaf structs whose parent attribute is true, recursing into
	 * their children; leaves never appear, and a non-parent node's whole subtree is dropped.
	 */
	public static void CreateTree(DefaultMutableTreeNode root,List<PerisTreeStruct> lstTree)
	{
		for (PerisTreeStruct T:lstTree)
		{
			if(T.isLeaf())
			{
				continue;
			}
			if(T.getParentAttribute())
			{	
				DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(T.getName());
				root.add(childNode);
				CreateTree(childNode,T.getChilds());
			}
		}
	}
	
	/**
	 * Returns true only for a CommonUse special peripheral whose entry matches, after appending to
	 * AddFuncList and DelFuncList; every false return happens before either list is touched.
	 */
	public static Boolean SpecialChanged_FunctionItemPins(String ModuleName,String LabelName, String ItemName, List<String> FunctionContentList, String NodeType, List<String> AddFuncList, List<String> DelFuncList)
	{
		// check if Peri is Special from SPPeri2Function.xml
		String ModuleNameIgnoreNo = null;
		String NumberStr = "0123456789";
		// Strips one trailing digit, so "UART1" gives "UART" and "UART12" gives "UART1"; with no
		// trailing digit the lookup key stays null; an empty ModuleName throws
		// StringIndexOutOfBoundsException.
		String LastStr = ModuleName.substring(ModuleName.length()-1, ModuleName.length());
		if(NumberStr.contains(LastStr))
		{
			// remove last Num to get Module Name
			ModuleNameIgnoreNo = ModuleName.substring(0,ModuleName.length()-1);
		}
		
		// 无特殊的外设功能结构体功能
		if(GlobalVariables.getInstance().SpecialPeri2FunctionMap==null)
			return false;
		
		//if it's no special peripheral and won't complete the following steps
		if(!GlobalVariables.getInstance().SpecialPeri2FunctionMap.containsKey(ModuleNameIgnoreNo))
			return false;
		// 判定如果为特殊设备，在AddFuncList里面填写特殊设备要使用的功能，DelFuncList填写删除的功能列表
		Set<SpecialPeri2FunctionStruct> ObjSet = GlobalVariables.getInstance().SpecialPeri2FunctionMap.get(ModuleNameIgnoreNo);
		if(ObjSet == null)
		{
			return false;
		}
		// ObjStruct ends up as the last unit whose node type matched, and it is meaningful only
		// when ExistObjItem is true.
		Boolean ExistObjItem = false;
		SpecialPeri2FunctionStruct ObjStruct = new SpecialPeri2FunctionStruct();
		for(SpecialPeri2FunctionStruct unit : ObjSet)
		{
			if(!unit.getRelateFunc_NodeType().equals(NodeType))
			{
				continue;
			}
			ObjStruct = unit;
			// Type "1" matches when LabelName is in the related function list; type "2" needs the
			// unit's node name to equal LabelName and ItemName to be in that list.
			if("1".equals(NodeType))
			{
				for(String str : ObjStruct.getRelatedFuncList())
				{
					if(str.equals(LabelName))
					{
						ExistObjItem = true;
						break;
					}
				}
				if(ExistObjItem)
					break;
			}
			else if("2".equals(NodeType))
			{
				if(!ObjStruct.getNodeName().equals(LabelName))
				{
					continue;
				}
				if(ObjStruct.getRelatedFuncList().contains(ItemName))
				{
					ExistObjItem = true;
					break;
				}
			}
		}

		if(ExistObjItem){
			String RelatedObjFuncName;
			// The name checked against the related lists is ItemName for type "2" and LabelName
			// for type "1".
			if(ObjStruct.getRelateFunc_NodeType().equals("2")){ //NodeType==2
				RelatedObjFuncName=ItemName;
			}
			else
				RelatedObjFuncName=LabelName;//NodeType==1
			
			
			// Uses configured nodes when the module has an entry; otherwise it falls back to
			// PeripheralTreeMap, the pin database.
			if(GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey(ModuleName)) //PeripheralConfigObjMap has this module
			{
				Map<String, NodeStruct> ValueMap = GlobalVariables.getInstance().PeripheralConfigObjMap.get(ModuleName);
				if(ValueMap == null || ValueMap.size() <= 0)
					return false;
				else{
					
					// A use name other than CommonUse falls through to the final return false.
					if(ObjStruct.getUseName().equals(CommonUse)){
						if(! (ObjStruct.getRelatedPeriList().contains(ModuleName) && ObjStruct.getRelatedFuncList().contains(RelatedObjFuncName)))
							return false;
						//common used pin,and find the currently module and function use this pin 
						if(ObjStruct.getPinUsedType()!=null && ObjStruct.getPinUsedType().equals(CommonUse)){
							// For the pin named LabelName, functions from other related
							// peripherals go to UsedFuncList and this module's own go to
							// OwnerFuncList.
							List<String> RelatedPeriList = ObjStruct.getRelatedPeriList();
							List<String> UsedFuncList = new ArrayList<String>();
							List<String> OwnerFuncList = new ArrayList<String>();
							if(RelatedPeriList!=null)
								for (String peri : RelatedPeriList)
								{
									Map<String,NodeStruct> periValueMap = GlobalVariables.getInstance().PeripheralConfigObjMap.get(peri);
									if(periValueMap != null && periValueMap.containsKey(LabelName))
									{
										NodeStruct ObjValue =periValueMap.get(LabelName);
										if(!peri.equals(ModuleName)){
											UsedFuncList.addAll(ObjValue.getFunctionLst());									
										}else{
											OwnerFuncList.addAll(ObjValue.getFunctionLst());
										}
									}
								}
							// Other peripherals already use the pin.
							if(UsedFuncList!=null && UsedFuncList.size()>0){
										//other peris already use this pin
										//if this function don't use the pin or unused the pin
										if(OwnerFuncList.size()>0 && (ItemName.equals("") || RelatedObjFuncName.equals("Disable"))){
											//if this function used this pin and not select this function
											DelFuncList.addAll(OwnerFuncList);
											// Clearing the item (empty ItemName or "Disable")
											// deletes own functions that others do not use: Owner
											// [A,B], Used [B] gives Del [A].
											DelFuncList.removeAll(UsedFuncList);
											return true;
										}
										//use function by otherfunction ,and other function add use this function
										DelFuncList.addAll(OwnerFuncList);
										// Otherwise delete own functions that are neither
										// requested now nor used by others.
										DelFuncList.removeAll(FunctionContentList);
										DelFuncList.removeAll(UsedFuncList);
										List<String> CommonList = new ArrayList<String>(FunctionContentList);
										CommonList.retainAll(UsedFuncList); // 取两集合交集
										// When every requested function is already used by another
										// peripheral, nothing is added.
										if(CommonList !=null && CommonList.size() == FunctionContentList.size()) //if I function is same as other function
										{
											return true;
										}
										else if(CommonList.size() == 0){
											//if this function don't use other function
											CommonList = new ArrayList<String>(FunctionContentList);
											CommonList.removeAll(UsedFuncList);
											AddFuncList.addAll(CommonList);
											return true;
										}
										else
										{
											// Partial overlap: Content [A,B,C], Used [A], Owner
											// [B] gives Add [C].
											CommonList = new ArrayList<String>(FunctionContentList);
											CommonList.removeAll(UsedFuncList);
											CommonList.removeAll(OwnerFuncList);
											AddFuncList.addAll(CommonList);
											return true;
										}

							}
							else	
							{
										//first used this pin mean that other functions don't use this function
										if(OwnerFuncList.size()>0 && (ItemName.equals("") || RelatedObjFuncName.equals("Disable")))
										{
											DelFuncList.addAll(OwnerFuncList);
											return true;
										}
										else if(OwnerFuncList.size() == 0)
										{
											// Nothing is owned yet, so every requested function is
											// added.
											AddFuncList.addAll(FunctionContentList);
											return true;
										}
										else
										{
											// Add requested minus owned, delete owned minus
											// requested: Content [A,B], Owner [B,C] gives Add [A],
											// Del [C].
											List<String> CommonList = new ArrayList<String>(FunctionContentList);
											CommonList.removeAll(OwnerFuncList);
											AddFuncList.addAll(CommonList);
											
											CommonList = new ArrayList<String>(FunctionContentList);
											OwnerFuncList.removeAll(CommonList);
											DelFuncList.addAll(OwnerFuncList);
											return true;
										}
										
							}
								
						}
						else
						{
							return false;
						}	
					}
				}
			}
			else{ //PeripheralConfigObjMap has no entry for this module ,use pindatabase
				// The pin-database path checks use name, peripheral and function in one test.
				if(! (ObjStruct.getUseName().equals(CommonUse) && ObjStruct.getRelatedPeriList().contains(ModuleName) && ObjStruct.getRelatedFuncList().contains(RelatedObjFuncName)))
					return false;
				else{
					//common used pin,and find the currently module and function use this pin 
					if(ObjStruct.getPinUsedType()!=null && ObjStruct.getPinUsedType().equals(CommonUse)){

						List<String> RelatedPeriList = ObjStruct.getRelatedPeriList();
						List<String> UsedFuncList = new ArrayList<String>();

						if(RelatedPeriList!=null)
							for (String peri : RelatedPeriList)
							{
								// Only other peripherals' functions are gathered here, so this
								// path never fills DelFuncList.
								Map<String,PerisItemsStruct> periValueMap = GlobalVariables.getInstance().PeripheralTreeMap.get(peri);
								if(periValueMap != null && periValueMap.containsKey(LabelName))
								{
									PerisItemsStruct ObjValue =periValueMap.get(LabelName);
									if(!peri.equals(ModuleName)){
										UsedFuncList.addAll(ObjValue.getFuction());
									}
								}
							}
						if(UsedFuncList!=null && UsedFuncList.size()>0){
									// Same rules as the configured path without owner functions:
									// Content [A,B], Used [A] gives Add [B].
									List<String> CommonList = new ArrayList<String>(FunctionContentList);
									CommonList.retainAll(UsedFuncList); // 取两集合交集
									if(CommonList !=null && CommonList.size() == FunctionContentList.size()) //if I function is same as other function
									{
										return true;
									}
									else if(CommonList.size() == 0){
										//if this function don't use other function
										AddFuncList.addAll(FunctionContentList);
										return true;
									}
									else
									{
										CommonList = new ArrayList<String>(FunctionContentList);
										CommonList.removeAll(UsedFuncList);
										AddFuncList.addAll(CommonList);
										return true;
									}

						}
						else
						{
								// No other peripheral uses the pin, so all requested functions are
								// added.
								AddFuncList.addAll(FunctionContentList);
								return true;
						}
						
					}else{
						return false;
					}
					
				}
				
			}
		}
		
		
		return false;
	}
	
	/**
	 * Uses the same lookup as SpecialChanged_FunctionItemPins, but type "2" matches on node name
	 * alone without checking ItemName, and no maps or lists are changed.
	 */
	public static Boolean isSpecialFunctionItem(String ModuleName,String LabelName, String ItemName, String NodeType)
	{
		// check if Peri is Special from SPPeri2Function.xml
		Boolean ExistObjItem = false;
		String ModuleNameIgnoreNo = null;
		String NumberStr = "0123456789";
		String LastStr = ModuleName.substring(ModuleName.length() - 1, ModuleName.length());
		if (NumberStr.contains(LastStr)) {
			// remove last Num to get Module Name
			ModuleNameIgnoreNo = ModuleName.substring(0, ModuleName.length() - 1);
		}

		//if no special peripheral
		if (GlobalVariables.getInstance().SpecialPeri2FunctionMap == null)
			return false;

		// if it's no special peripheral and won't complete the following steps
		if (!GlobalVariables.getInstance().SpecialPeri2FunctionMap.containsKey(ModuleNameIgnoreNo))
			return false;

		Set<SpecialPeri2FunctionStruct> ObjSet = GlobalVariables.getInstance().SpecialPeri2FunctionMap.get(ModuleNameIgnoreNo);
		if (ObjSet == null) {
			return false;
		}
		SpecialPeri2FunctionStruct ObjStruct = new SpecialPeri2FunctionStruct();

		for (SpecialPeri2FunctionStruct unit : ObjSet) {
			if (!unit.getRelateFunc_NodeType().equals(NodeType))
				continue;
			ObjStruct = unit;
			if ("1".equals(NodeType)) {
				for (String str : ObjStruct.getRelatedFuncList()) {
					if (str.equals(LabelName)) {
						ExistObjItem = true;
						break;
					}
				}
			}
			else if ("2".equals(NodeType)) {
				if (ObjStruct.getNodeName().equals(LabelName)) {
					ExistObjItem = true;
					break;
				}
			}
		}
		return ExistObjItem;
	}
	
	/**
	 * Depth-first: checks each node's direct child before descending into it; the first match in
	 * list order wins, and null means no match.
	 */
	public static PerisTreeStruct ReturnPeripheralTree(List<PerisTreeStruct> PeripheralsTree, String strPeripheral)
	{
		PerisTreeStruct PeriTree = null;
		for(int i=0;i<PeripheralsTree.size();i++)
		{
			PerisTreeStruct T = PeripheralsTree.get(i);
			if(T.getChild(strPeripheral)!=null)
			{
				PeriTree = T.getChild(strPeripheral);
				return PeriTree;
			}
			if(T.isLeaf())
				continue;
			if(T.getParentAttribute())
			{
				PeriTree = ReturnPeripheralTree(T.getChilds(),strPeripheral);
				// Found deeper: a later sibling must not overwrite it
				if(PeriTree != null)
					return PeriTree;
			}
		}
		return PeriTree;
	}
	
	public static boolean PeripheralInMap(String strPeripheral)
	{
		if(GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey(strPeripheral))
			return true;
		else
			return false;
	}
	
	/**
	 * The key is the full node path when the node has a parent, otherwise its bare name; MapDelete
	 * builds the key the same way, so both must stay aligned.
	 */
	public static void MapInsert(String strPeripheral,NodeStruct node)
	{
		Map<String,NodeStruct> map = new HashMap<String,NodeStruct>();	
		String nodeName = node.getNodeName();
		if(node.getParentNode()!=null)// 获取Node的完整地址链接
		{   
			nodeName=ControlConflict.getNodePath(node, "");
		}
		
		// An existing module just gets the node put under its key, replacing any node already
		// stored under the same path.
		if(GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey(strPeripheral))
		{
			GlobalVariables.getInstance().PeripheralConfigObjMap.get(strPeripheral).put(nodeName,node);
		}
		else
		{
			// First node for a module: creates its map, then starts conflict checks for each tab
			// of a MiddleWare module or for the module itself if it is a Peripheral; other types
			// get none.
			map.put(nodeName,node);
			GlobalVariables.getInstance().PeripheralConfigObjMap.put(strPeripheral, map);
			//外设功能分类
			LinkedHashMap<String, ModuleStruct> modules_map=GlobalVariables.getInstance().getMCUObj().getModules();
			// A module unknown to the MCU object skips conflict setup and returns right after the
			// DMA refresh, so that refresh still runs only once.
			if(modules_map==null || modules_map.get(strPeripheral)==null)
			{
				//map insert---DMA
				DMAConfigUtil.UpdatePeriConfigInfo(strPeripheral);
		   		return ;
			}
			String moduleType=modules_map.get(strPeripheral).getModuleType();
			if(moduleType.equals("MiddleWare")){
				LinkedHashMap<String, PeriConfigViewTabStruct> TabList = GlobalVariables.getInstance().getMiddleWareTabList(strPeripheral);
				for(String key :TabList.keySet())
					ConflictExecute.initPeriConfigConflict(key);
			}else if(moduleType.equals("Peripheral")){
				ConflictExecute.initPeriConfigConflict(strPeripheral);
			}
			
		}
		//map insert---DMA
		DMAConfigUtil.UpdatePeriConfigInfo(strPeripheral);
	}
	
	/**
	 * Removes the node's key and drops the module entry once it is empty; the DMA refresh runs
	 * even when the module had no entry.
	 */
	public static void MapDelete(String strPeripheral,NodeStruct node)
	{
		String nodeName = node.getNodeName();
		if(node.getParentNode()!=null)
		{
			nodeName=ControlConflict.getNodePath(node, "");
		}
		if(GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey(strPeripheral))
		{
			if(GlobalVariables.getInstance().PeripheralConfigObjMap.get(strPeripheral).size()>0)
			{
				GlobalVariables.getInstance().PeripheralConfigObjMap.get(strPeripheral).remove(nodeName);
				int size = GlobalVariables.getInstance().PeripheralConfigObjMap.get(strPeripheral).size();
				if(size==0)GlobalVariables.getInstance().PeripheralConfigObjMap.remove(strPeripheral);
			}
			else
				GlobalVariables.getInstance().PeripheralConfigObjMap.remove(strPeripheral);
		}
		//map delete---DMA
		DMAConfigUtil.UpdatePeriConfigInfo(strPeripheral);
	}
}
