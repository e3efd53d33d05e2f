/*
 * Keeps the pin-view state for one chip package in a lazily created singleton: which
 * peripheral-tree nodes each pin name is tied to, the functions chosen by hand, index maps from
 * function and pin name to pad indexes, and the pins currently highlighted. LoadAllGlobalVars
 * rebuilds this state from the pads held in GlobalVariables. UpdatePinList and ResetPinList apply
 * changes coming from a tree node, adjust the relation map and highlights, and then hand the pad
 * list to packageAbstract for drawing. UpdateGPIOPinInfo queues pads on PerisConfigUtil's add or
 * delete lists and then calls GPIOConfigUtil.UpdatePeriConfigInfo. The object-stream Serialize and
 * DeSerialize save and restore just the relation map and the manual list, in that order.
 */
package com.cyralix.pinoutview.utils;

import com.cyralix.conflict.ConflictExecute;
import com.cyralix.periconfigview.utils.GPIOConfigUtil;
import com.cyralix.periconfigview.utils.PerisConfigUtil;
import com.cyralix.pinoutview.peritree.PerisTreeView;
import com.cyralix.pinoutview.pinpackage.PackageAbstract;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.baseinfo.PinFunctionStruct;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.mcubasestruct.ItemStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcubasestruct.WidgetNodeStruct;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PinoutUtil {
	public static final Color Color_DEFAULT = new Color(220, 220, 220);
	public static final Color Color_POWER_PIN = new Color(176, 226, 255);
	public static final Color Color_AUTO_SELECTED = new Color(128, 255, 128);
	public static final Color Color_MANU_SELECTED = new Color(255, 255, 128);
	public static final Color Color_Search_PIN = new Color(255, 128, 255);
	public static final Color Color_Config = new Color(128, 128, 255);
	public static final Color Color_ANALOG_MODE_PIN = new Color(255, 226, 255);
	public static final Color Color_UNUSED_AUTO_USED = new Color(128, 255, 220);
	public static final Color Color_Foreground = new Color(0, 104, 179);

	public static final int left_pin = 0;
	public static final int top_pin = 1;
	public static final int right_pin = 2;
	public static final int bottom_pin = 3;
	public static final int bga_pin = 4;

	public static final int Magnify = 0;
	public static final int Shrink = 1;
	public static final int Common = 2;
	public static final int LeftRotate = 3;
	public static final int RightRotate = 4;
	public static final int RefreshPin = 5;

	public boolean pinRepaintPeriTree = true;
	public boolean pinUpdatePeriTree = true;
	public boolean userPackageLocationManu = false;
	
	public static final String isCheckBox = "Checkbox";
	public static final String isComBox = "Combox";
	
	private static PinoutUtil instance;
	
	public PackageAbstract packageAbstract;

	/**
	 * Pin name to the tree nodes that use that pin; the insert and delete helpers keep at most one
	 * copy of a node per pin and drop a key once its list is empty.
	 */
	public Map<String, List<NodeStruct>> pinPeritreeRelateMap;
	/**
	 * Function name to every pad index offering it, kept sorted by name; filled by
	 * UpdatePinFunctionMap and read by checkAllFunctionhasPin.
	 */
	public TreeMap<String, List<Integer>> PinFunctionMap;
	/**
	 * Pin name to pad indexes; a name seen on several pads collects several indexes.
	 */
	public TreeMap<String, List<Integer>> PinNameMap;
	/**
	 * Holds function strings, not pin names, for pads whose used type is 1.
	 */
	public List<String> MANUPinList;
	public Map<String, Integer> buttonIndexByName;
	/**
	 * Pin names highlighted by the last UpdatePinList; both UpdatePinList and ResetPinList first
	 * un-highlight these and empty the list.
	 */
	public List<String> highlightedPinList;

	/**
	 * True only while UpdatePinList runs.
	 */
	public boolean isHighlightedPin = false;



	/**
	 * Double-checked creation locked on the class, the same lock clearInstance takes as a static
	 * synchronized method, so creating and clearing never run inside the lock at once.
	 */
	public static PinoutUtil getInstance() {
		if (instance == null) {
			synchronized (PinoutUtil.class) {
				if (instance == null) {
					instance = new PinoutUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * After this the next getInstance builds a new object with empty collections.
	 */
	public static synchronized void clearInstance() {
        if (instance != null) {
            instance.releaseResources();
            instance = null;
        }
    }

    private void releaseResources() {
		if(packageAbstract != null) {
			packageAbstract.dispose();
			this.packageAbstract = null;
		}
		// Empties the collections as well, so code still holding the old instance sees no stale
		// pins.
		ClearAllGlobalVars();
    }

	/**
	 * Every collection starts empty, so methods never meet a null field unless DeSerialize
	 * replaces one with what the stream held.
	 */
	private PinoutUtil() {
		pinPeritreeRelateMap = new HashMap<>();
		PinFunctionMap = new TreeMap<String, List<Integer>>();
		PinNameMap = new TreeMap<String, List<Integer>>();
		MANUPinList = new ArrayList<>();
		buttonIndexByName = new HashMap<>();
		highlightedPinList = new ArrayList<String>();
	}

	/**
	 * Clears just the user-chosen pair that Serialize writes; the function, name and button maps
	 * built from the package are kept.
	 */
	public void ClearUserConfigVars() {
		pinPeritreeRelateMap.clear();
		MANUPinList.clear();
	}

	public void ClearAllGlobalVars() {
		pinPeritreeRelateMap.clear();
		MANUPinList.clear();
		PinFunctionMap.clear();
		PinNameMap.clear();
		buttonIndexByName.clear();
		highlightedPinList.clear();
		
	}

	/**
	 * The map is written before the list, and DeSerializeV1 reads them back in that same order; an
	 * IOException is rethrown unchecked.
	 */
	public void Serialize(ObjectOutputStream out) {
		try {
			out.writeObject(pinPeritreeRelateMap);
			out.writeObject(MANUPinList);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Only version "1.1" is read; any other version string leaves the state as it is.
	 */
	public void DeSerialize(ObjectInputStream ins, String version) {
		switch (version) {
		case "1.1":
			DeSerializeV1(ins);
			break;
		}
	}

	/**
	 * Walks the first MCUPackage pads. A pad of used type 1 adds its function to the manual list
	 * and is queued as GPIO. A pad with GPIOModel 1 ties each child of used type above 1 to the
	 * tree and is queued through the pad overload. Other pads are tied to the tree themselves when
	 * their type is above 1. Entries are appended without clearing first, so calling this twice
	 * without a clear lists the manual functions twice.
	 */
	public void LoadAllGlobalVars() {
		
		for (int i = 0; i < GlobalVariables.getInstance().getGd32mcuObj().MCUPackage; i++) {
			GD32PinPad pinPadObj = GlobalVariables.getInstance().getGd32mcuObj().GD32PinPads.get(i);
			// Pads of used type 0 are skipped entirely, including the conflict check.
			if(pinPadObj.getPinUsedType() != 0) {
				if (pinPadObj.getPinUsedType() == 1) {
					MANUPinList.add(pinPadObj.getPinUsedFunctionStr());
					UpdateGPIOPinInfo(pinPadObj.getPinIndex(), true);		
				}else if(pinPadObj.getGPIOModel() == 1) {
					for(GD32PinPad child : pinPadObj.getChildGD32PinPads()) {
						if(child.getPinUsedType() > 1)
							updatePinPeritreeRelateMap(child);
					}
					UpdateGPIOPinInfo(pinPadObj, true);
				}else {
					if (pinPadObj.getPinUsedType() > 1)
						updatePinPeritreeRelateMap(pinPadObj);
					UpdateGPIOPinInfo(pinPadObj.getPinIndex(), true);
				}
				// Runs for every used pad, whichever branch handled it.
				ConflictExecute.ConflictExecuteByPin(pinPadObj.getPinIndex());
			}
		}

	}

	/**
	 * Looks up the node map of the pad's used peripheral and returns if there is none. For a
	 * checkbox node it takes the node's own function list. For any other node it takes the list of
	 * the item whose key equals the node's current value. The pin is tied to the node when that
	 * list holds the function either plainly or as function#[pin]; for function TX on pin P1 that
	 * is "TX" or "TX#[P1]".
	 */
	private void updatePinPeritreeRelateMap(GD32PinPad pinPadObj) {
		String pinName = pinPadObj.getPinName();
		String usedFunc = pinPadObj.getPinUsedFunctionStr();
		String usedPeri = pinPadObj.getPinUsedPeri();
		if(!GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey(usedPeri)) {
			return;
		}
		Map<String, NodeStruct> mapNodeInfo = GlobalVariables.getInstance().PeripheralConfigObjMap.get(usedPeri);
		for (String strNode : mapNodeInfo.keySet()) {
			NodeStruct nodeStruct = mapNodeInfo.get(strNode);
			// Stays empty when no item key matches the node's value, so such a node is never tied
			// to the pin.
			List<String> usedFuncList = new ArrayList<>();
			if(nodeStruct.getType() != ConstantsUtil.ControlType.CheckBox.ordinal()) {
				LinkedHashMap<String, ItemStruct> mapItem = nodeStruct.getItems();
				for (String itemStr : mapItem.keySet()) {
					if(!itemStr.equals(nodeStruct.getValue())) 
						continue;
					usedFuncList = mapItem.get(itemStr).getFunctionLst();
					break;
				}
			}else {
				usedFuncList = nodeStruct.getFunctionLst();
			}
			if(usedFuncList.contains(usedFunc) || usedFuncList.contains(usedFunc + "#[" + pinName + "]"))
				pinPeritreeRelateMapInsert(pinName, nodeStruct);
		}	
	}

	public String Serialize() {
		String output = "";
		return output;
	}

	public void DeSerialize(String input, String version) {
		switch (version) {
		case "1.0":
			break;
		}
	}

	private void DeSerializeV1(String input) {

	}

	/**
	 * Replaces both fields with the stream's objects; the casts check only the raw Map and List
	 * types, and a read failure is rethrown as IllegalStateException.
	 */
	private void DeSerializeV1(ObjectInputStream ins) {

		try {
			pinPeritreeRelateMap = ((Map<String, List<NodeStruct>>) ins.readObject());
			MANUPinList = ((List<String>) ins.readObject());
		} catch (ClassNotFoundException | IOException e) {
			throw new IllegalStateException(e);
		}

	}

	/**
	 * Does nothing without code-generation support or for a negative index, such as -1 from a
	 * failed name lookup. For a GPIOModel 1 pad, each child of used type 1 queues its own clone of
	 * the parent marked peripheral GPIO and type 1, so two such children queue two copies. Every
	 * other child queues a clone of itself, and pads of any other model are queued directly.
	 */
	public void UpdateGPIOPinInfo(int Index,boolean isAdd) {
		
		if(!GlobalVariables.getInstance().isSupportCodeGen()) return;
		
		if(Index < 0) return;
		
		if(GlobalVariables.getInstance().GetPinInfo(Index).getGPIOModel() == 1){
			for(GD32PinPad child : GlobalVariables.getInstance().GetPinInfo(Index).getChildGD32PinPads()) {
				GD32PinPad GD32PinPadCopy = null;
				if(child.getPinUsedType() == 1) {
					GD32PinPadCopy = (GD32PinPad) GlobalVariables.getInstance().cloneFrom(GlobalVariables.getInstance().GetPinInfo(Index));
					GD32PinPadCopy.putPinUsedPeri("GPIO");
					GD32PinPadCopy.putPinUsedType(1);
				}else {
					GD32PinPadCopy = (GD32PinPad) GlobalVariables.getInstance().cloneFrom(child);
				}
				if(isAdd)
					PerisConfigUtil.AddPinList.add(GD32PinPadCopy);
				else
					PerisConfigUtil.DeletePinList.add(GD32PinPadCopy);
			}
			
		}else {
			if(isAdd)
				PerisConfigUtil.AddPinList.add(GlobalVariables.getInstance().GetPinInfo(Index));
			else
				PerisConfigUtil.DeletePinList.add(GlobalVariables.getInstance().GetPinInfo(Index));
		}
		// Runs after queuing so the GPIO configuration picks up the new add or delete entries.
		GPIOConfigUtil.UpdatePeriConfigInfo();
		
	}
	
	/**
	 * For a GPIOModel 1 pad, children of used type above 1 are cloned and queued, and children of
	 * type 1 only set a flag. A single parent copy marked GPIO is then queued however many such
	 * children there are, unlike the index overload. A model 2 pad is cloned whole. A pad of any
	 * other model queues nothing, yet UpdatePeriConfigInfo still runs.
	 */
	public void UpdateGPIOPinInfo(GD32PinPad GD32PinPadObj,boolean isAdd) {
		
		if(!GlobalVariables.getInstance().isSupportCodeGen()) return;
		
		boolean isGPIOPin = false;
		if(GD32PinPadObj.getGPIOModel() == 1){
			
			for(GD32PinPad child : GD32PinPadObj.getChildGD32PinPads()) {
				if(child.getPinUsedType() == 1) {
					isGPIOPin = true;
				}else if(child.getPinUsedType() > 1) {
					GD32PinPad GD32PinPadCopy = (GD32PinPad) GlobalVariables.getInstance().cloneFrom(child);
					if(isAdd)
						PerisConfigUtil.AddPinList.add(GD32PinPadCopy);
					else
						PerisConfigUtil.DeletePinList.add(GD32PinPadCopy);
				}
			}
		}else if(GD32PinPadObj.getGPIOModel() == 2) {
			GD32PinPad GD32PinPadCopy = (GD32PinPad) GlobalVariables.getInstance().cloneFrom(GD32PinPadObj);
			if(isAdd)
				PerisConfigUtil.AddPinList.add(GD32PinPadCopy);
			else
				PerisConfigUtil.DeletePinList.add(GD32PinPadCopy);
		}
		
		if(isGPIOPin) {
			GD32PinPad GD32PinPadCopy = (GD32PinPad) GlobalVariables.getInstance().cloneFrom(GD32PinPadObj);
			GD32PinPadCopy.putPinUsedPeri("GPIO");
			GD32PinPadCopy.putPinUsedType(1);
			if(isAdd)
				PerisConfigUtil.AddPinList.add(GD32PinPadCopy);			
			else
				PerisConfigUtil.DeletePinList.add(GD32PinPadCopy);
		}
		GPIOConfigUtil.UpdatePeriConfigInfo();
	}
	
	/**
	 * Modifies the caller's list in place before passing it to packageAbstract.
	 */
	public void ResetPinList(List<GD32PinPad> ResetPinList, NodeStruct node) {
		
		for (String pinNameStr : highlightedPinList) {
			
			int pinIndex = GlobalVariables.getInstance().getGd32mcuObj().GetPinIndexByPinName(pinNameStr);
			
			if(pinIndex != -1) {
				packageAbstract.PinPanels[pinIndex].removeHighlightedState();
			}
		}
		highlightedPinList.clear();
		
		List<String> deletePinList = new ArrayList<>();
		List<NodeStruct> nodes;
		if (!ResetPinList.isEmpty()) {
			// Walks backward so remove(i) never shifts entries not yet visited. Duplicates are
			// keyed on pin name plus function string, so for a repeated pair the entry nearest the
			// end survives.
			for (int i = ResetPinList.size() - 1; i>=0; i--) {
				GD32PinPad GD32PinPadObj = ResetPinList.get(i);
				String pinName = GD32PinPadObj.getPinName();
				String functionStr = GD32PinPadObj.getPinUsedFunctionStr();

				if(deletePinList.contains(pinName+functionStr)) {
					ResetPinList.remove(i);
					continue;
				}
				else
					deletePinList.add(pinName+functionStr);
				if(pinPeritreeRelateMap.containsKey(pinName))
				{
					nodes = pinPeritreeRelateMap.get(pinName);
					// Nodes are matched by full tree path rather than by reference, so a different
					// node object at the same path is also removed.
					for (int j=nodes.size()-1; j>=0; j--) {
						NodeStruct nodeObj = nodes.get(j);
						{
							String nodePath = ControlConflict.getFullPath(nodeObj, "");
							String newPath = ControlConflict.getFullPath(node, "");

							if (nodePath.equals(newPath)) {
								nodes.remove(nodeObj);
								if (nodes.size() == 0) {
									pinPeritreeRelateMap.remove(pinName);
								}
							}
						}
					}
					if (nodes.size() != 0)
						pinPeritreeRelateMap.put(pinName, nodes);
				}

				// The pad's model is read from GlobalVariables by index, not from the list entry.
				// A pad of model neither 1 nor 2 that is still tied to other nodes is dropped from
				// the list, so packageAbstract does not reset it.
				if((GlobalVariables.getInstance().GetPinInfo(GD32PinPadObj.getPinIndex()).getGPIOModel() != 1)
						&& (GlobalVariables.getInstance().GetPinInfo(GD32PinPadObj.getPinIndex()).getGPIOModel() != 2)){
					if(pinPeritreeRelateMap.containsKey(pinName))
					  ResetPinList.remove(i);
				}
			}
		}
		// Drawing is skipped when no package view is set.
		if (packageAbstract != null)
			packageAbstract.ResetPinList(ResetPinList);
	}

	/**
	 * Unlike ResetPinList, this uses packageAbstract without a null check whenever pins were
	 * highlighted or the list is non-empty.
	 */
	public void UpdatePinList(
			List<GD32PinPad> pUpdatePinList,
			List<String> functionContentList,
			NodeStruct node) {

		isHighlightedPin = true;
		
		for (String pinNameStr : highlightedPinList) {
			
			int Index = GlobalVariables.getInstance().getGd32mcuObj().GetPinIndexByPinName(pinNameStr);
			
			if(Index != -1) {
				packageAbstract.PinPanels[Index].removeHighlightedState();
			}
		}
		highlightedPinList.clear();
		
		// With a null list, only the empty function or a comma-separated function counts as new
		// below.
		if(functionContentList ==null) {
			functionContentList = new ArrayList<>();
			functionContentList.add("");
		}
		if (!pUpdatePinList.isEmpty()) {
			List<String> funcList = new ArrayList<String>();
			// funcList is shared across these calls, so each function is migrated at most once per
			// update and recursion cannot loop.
			for (int i = 0; i < pUpdatePinList.size(); i++) {
				// check the pin whether is auto selected,if so,choose a new pin to be selected auto for this function
				migrateAutoSeletedPins(i, functionContentList, pUpdatePinList, funcList);
			}
			
			for (int i = 0; i < pUpdatePinList.size(); i++) {
				String Function = pUpdatePinList.get(i).getPinUsedFunctionStr();
				String pinName = pUpdatePinList.get(i).getPinName();
				boolean isNewUpdate = false; 
				if(Function.contains(",")) //several function
					isNewUpdate = true;
				else if(functionContentList.contains(Function)) 
					isNewUpdate = true;

				// A pad of used type 0 ties nothing, so the node is unlinked from that pin;
				// otherwise the pin is linked and highlighted.
				if(isNewUpdate) {
					if(pUpdatePinList.get(i).getPinUsedType() != 0) {
						pinPeritreeRelateMapInsert(pinName, node);
						highlightedPinList.add(pinName);
					}
					else {
						pinPeritreeRelateMapDelete(pinName, node);
					}
				}
			}
			packageAbstract.UpdatePinList(pUpdatePinList);

		}

		isHighlightedPin = false;
	}


	/**
	 * Functions the node just chose, functions already handled and unused pads are skipped.
	 * Otherwise the function moves from the pin GetPinNameByUsedFunc now reports to this pad's
	 * pin. If the target pin already holds another function that is also in the update list, that
	 * entry is migrated first. For example, if F moves from P1 to P2 while P2's G moves to P3, G
	 * is handled before F.
	 */
	public void migrateAutoSeletedPins(int index, List<String> functionContentList, List<GD32PinPad> pUpdatePinList, List<String> funcList)
	{
		
		GD32PinPad GD32PinPadObj = pUpdatePinList.get(index);
		String Function = GD32PinPadObj.getPinUsedFunctionStr();
		if(functionContentList.contains(Function) || funcList.contains(Function))
			return;

		if(GD32PinPadObj.getPinUsedType() == 0){
			return;
		}
		// Added before the recursive call so a cycle of pins returns instead of recursing again.
		funcList.add(Function);
		
		String OldPinName = GlobalVariables.getInstance().getGd32mcuObj().GetPinNameByUsedFunc(Function);
		String NewPinName = GD32PinPadObj.getPinName();
		int Index = GlobalVariables.getInstance().getGd32mcuObj().GetPinIndexByPinName(NewPinName);
		if(Index != -1) {
			if(GlobalVariables.getInstance().GetPinInfo(Index).getPinUsedType() != 0) {
				String func = GlobalVariables.getInstance().GetPinInfo(Index).getPinUsedFunctionStr();
				Index = GlobalVariables.getInstance().getGd32mcuObj().FuncContainInUpdatePinList(func, pUpdatePinList);
				if(Index != -1)
					migrateAutoSeletedPins(Index, functionContentList, pUpdatePinList, funcList);
			}
		}
		
		// The old pin is reset on screen only if it is not itself in the update list, since
		// otherwise its new state is drawn later.
		if (GlobalVariables.getInstance().getGd32mcuObj().PinContainInUpdatePinList(OldPinName,
				pUpdatePinList) == -1)
			packageAbstract.ResetPinandButtonStatus(
					GlobalVariables.getInstance().getGd32mcuObj().GetPinIndexByPinName(OldPinName));

		int oldIndex = GlobalVariables.getInstance().getGd32mcuObj().GetPinIndexByPinName(OldPinName);
		// Queues the old pin for deletion from the GPIO configuration.
		UpdateGPIOPinInfo(oldIndex, false);
		
		pinPeritreeRelateMapUpdate(OldPinName, NewPinName);	
		
	}

	/**
	 * A node already on the pin's list is not added again, because contains compares with equals.
	 */
	public void pinPeritreeRelateMapInsert(String pinName, NodeStruct node) {
		List<NodeStruct> nodeList = new ArrayList<>();
		if (pinPeritreeRelateMap.containsKey(pinName))
			nodeList = pinPeritreeRelateMap.get(pinName);
		if (!nodeList.contains(node))
			nodeList.add(node);
		pinPeritreeRelateMap.put(pinName, nodeList);
	}

	public void pinPeritreeRelateMapDelete(String pinName, NodeStruct node) {
		if (pinPeritreeRelateMap.containsKey(pinName)) {
			List<NodeStruct> nodeList = pinPeritreeRelateMap.get(pinName);
			if (nodeList.contains(node))
				nodeList.remove(node);
			if (nodeList.size() == 0)
				pinPeritreeRelateMap.remove(pinName);
			else
				pinPeritreeRelateMap.put(pinName, nodeList);
		}
	}

	/**
	 * Moves the old pin's node list to the new name; any list already under the new name is
	 * replaced, not merged.
	 */
	public void pinPeritreeRelateMapUpdate(String OldPinName, String NewPinName) {

		if (OldPinName.equals(NewPinName))
			return;
		
		if (pinPeritreeRelateMap.containsKey(OldPinName)) {
			List<NodeStruct> nodeList = pinPeritreeRelateMap.get(OldPinName);
			pinPeritreeRelateMap.remove(OldPinName);
			pinPeritreeRelateMap.put(NewPinName, nodeList);
		}
	}

	/**
	 * Each call appends PinIndex under every function, so repeating a call for one pin repeats the
	 * index.
	 */
	public void UpdatePinFunctionMap(List<PinFunctionStruct> PinFunctionList, int PinIndex) {
		for (int j = 0; j < PinFunctionList.size(); j++) {
			String functionName = PinFunctionList.get(j).getPinFunctionName();
			if (!PinFunctionMap.containsKey(functionName)) {
				List<Integer> tmp = new ArrayList<>();
				tmp.add(PinIndex);
				PinFunctionMap.put(functionName, tmp);
			} else {
				PinFunctionMap.get(functionName).add(PinIndex);
			}
		}
	}

	public void UpdatePinNameMap(String pinName, int PinIndex) {
		if(!PinNameMap.containsKey(pinName)) {
			List<Integer> tmp = new ArrayList<>();
			tmp.add(PinIndex);
			PinNameMap.put(pinName, tmp);
		}else {
			PinNameMap.get(pinName).add(PinIndex);
		}
	}

	/**
	 * The pad's stored type and function are read as the former state, so this must run before the
	 * pad is updated. A former type of 1 or 3 removes the old function, and a new type of 1 adds
	 * the function once, except "Reset".
	 */
	public void updateManuPinList(int Index, String Function, int UsedType) {
		GD32PinPad GD32PinPadObj = GlobalVariables.getInstance().GetPinInfo(Index);
		int formerUseType = GD32PinPadObj.getPinUsedType();
		
		if (formerUseType == 1
				|| formerUseType == 3) {
			String formerFunctionStr = GD32PinPadObj.getPinUsedFunctionStr();
			if(MANUPinList.contains(formerFunctionStr))
				MANUPinList.remove(formerFunctionStr);
		}

		if (UsedType == 1 
				&& !Function.equals("Reset")) {
			if(!MANUPinList.contains(Function))
				MANUPinList.add(Function);
		}
			
	}

	/**
	 * Gathers the function lists of every combo item and checkbox widget containing functionName.
	 * It drops any list contained in another and takes the last remaining list whose functions all
	 * appear in MANUPinList. The owner of that exact list object is then put in objectList,
	 * checking items before widgets, and the return is the Combox or CheckBox ordinal, or -1.
	 */
	public int funcIsRelateUniquePeriTreeNode(String functionName,
			List<Object> objectList) {
		List<List<String>> functionList = new ArrayList<>();
		List<List<String>> deleteList = new ArrayList<>();

		if (GlobalVariables.getInstance().FunctionPosInItem.containsKey(functionName)) {
			List<ItemStruct> itemStructs = GlobalVariables.getInstance().FunctionPosInItem.get(functionName);
			for (ItemStruct itemObj : itemStructs) {
				List<String> lstFunction = itemObj.getFunctionLst();
				functionList.add(lstFunction);
			}
		}
		if (GlobalVariables.getInstance().FunctionPosInWidget.containsKey(functionName)) {
			List<WidgetNodeStruct> nodeStructs = GlobalVariables.getInstance().FunctionPosInWidget.get(functionName);
			for (WidgetNodeStruct nodeObj : nodeStructs) {
				List<String> lstFunction = nodeObj.getFunctionLst();
				functionList.add(lstFunction);
			}
		}

		for (int i = 0; i < functionList.size(); i++) {
			for (int j = i + 1; j < functionList.size(); j++) {
				int result = isSubset(functionList.get(i), functionList.get(j));
				if (result == 0) {
					deleteList.add(functionList.get(j));
				} else if (result == 1) {
					deleteList.add(functionList.get(i));
				}
			}
		}

		// removeAll compares by equals, so two equal lists both vanish once either is marked.
		functionList.removeAll(deleteList);

		int index = -1;
		
		for (int i = 0; i < functionList.size(); i++) {
			if (MANUPinList.containsAll(functionList.get(i)))
				index = i;
		}

		if (index == -1)
			return -1;

		List<ItemStruct> itemStructs;
		List<WidgetNodeStruct> nodeStructs;

		if (GlobalVariables.getInstance().FunctionPosInItem.containsKey(functionName)) {
			itemStructs = GlobalVariables.getInstance().FunctionPosInItem.get(functionName);
			for (ItemStruct itemObj : itemStructs) {
				List<String> lstFunction = itemObj.getFunctionLst();
				if (functionList.get(index) == lstFunction) {
					objectList.add(itemObj);
					return ConstantsUtil.ControlType.Combox.ordinal();
				}
			}
		}
		
		if (GlobalVariables.getInstance().FunctionPosInWidget.containsKey(functionName)) {
			nodeStructs = GlobalVariables.getInstance().FunctionPosInWidget.get(functionName);
			for (WidgetNodeStruct nodeObj : nodeStructs) {
				List<String> lstFunction = nodeObj.getFunctionLst();
				if (functionList.get(index) == lstFunction) {
					objectList.add(nodeObj);
					return ConstantsUtil.ControlType.CheckBox.ordinal();
				}
			}
		}

		return -1;
	}
	
	/**
	 * Expects objectList's first element from funcIsRelateUniquePeriTreeNode. The matching Control
	 * node is changed only when the low two bits of its state are clear. A combo change also needs
	 * the item among the node's available items. Any other control type returns true without
	 * changes.
	 */
	public boolean uniqueFuncToChangePeriTree(Integer controlType,List<Object> objectList) {
		
		String periName = "";
		String nodeName = "";
		String itemName = "";
		
		if(controlType == ConstantsUtil.ControlType.CheckBox.ordinal()) {
			NodeStruct nodeObj = (NodeStruct)objectList.get(0);
			periName = ControlConflict.getModuleByNode(nodeObj).getNodeName();
			nodeName = ControlConflict.getNodePath(nodeObj, nodeName);
			itemName = "true";
			
			NodeStruct relateNodeObj = (NodeStruct) ControlConflict.getPeriTreeNode(periName, nodeName, "", "Control");
			int state = relateNodeObj.getState();
			state = state & 0x3;
			if(state != 0 )
				return false;
			else 
				PerisTreeView.pinSelecteToCheckboxChanged(relateNodeObj,itemName);
			
		}else if(controlType == ConstantsUtil.ControlType.Combox.ordinal()) {
			ItemStruct itemObj = (ItemStruct)objectList.get(0);
			periName = ControlConflict.getModuleByItem(itemObj).getNodeName();
			NodeStruct nodeObj = (NodeStruct)itemObj.getParentNode();
			nodeName = ControlConflict.getNodePath(nodeObj, nodeName);
			itemName = itemObj.getNodeName();
			
			NodeStruct relateNodeObj = (NodeStruct) ControlConflict.getPeriTreeNode(periName, nodeName, "", "Control");
			
			int state = relateNodeObj.getState();
			state = state & 0x3;
			if(state != 0 )
				return false;
			else {
				List<String> availableItems =  ControlConflict.getNodeAvailableItems(relateNodeObj);
				if(!availableItems.contains(itemName))
					return false;
				PerisTreeView.pinSelecteToComboxChanged(relateNodeObj,itemName);
			}
		}	
		return true;
	}

	/**
	 * Returns 0 when list2's entries all appear in list1 and list1 is not shorter, 1 when list1 is
	 * shorter and wholly inside list2, otherwise -1. For [A,B,C] against [A,B], differ is 1 and
	 * [C] remains, so the result is 0. For [A] against [A,B], differ is -1 and nothing remains, so
	 * the result is 1.
	 */
	public int isSubset(List<String> list1, List<String> list2) {

		List<String> copy1 = new ArrayList<>();
		copy1.addAll(list1);
		List<String> copy2 = new ArrayList<>();
		copy2.addAll(list2);

		int differ = copy1.size() - copy2.size();
		copy1.removeAll(copy2);

		if (differ >= 0 && differ == copy1.size())
			return 0;
		else if (differ < 0 && copy1.size() == 0)
			return 1;
		return -1;
	}

	/**
	 * True when every function has an entry in PinFunctionMap; an empty list gives true.
	 */
	public boolean checkAllFunctionhasPin(List<String> lstFunction) {
		String function;
		for (int i = 0; i < lstFunction.size(); i++) {
			function = lstFunction.get(i);
			if (!PinFunctionMap.containsKey(function)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the live field, so changes through it alter PinFunctionMap.
	 */
	public TreeMap<String, List<Integer>> getTreeMap() {
		return PinFunctionMap;
	}
}
