/*
 * Hands out one shared SpecialFunctionService whose answers come from
 * GlobalVariables.SpecialPeri2FunctionMap, read through the field on every call. Reloading that
 * map therefore changes later answers without building a new service. Peripheral support strips
 * trailing digits before the map lookup. A node's availability gathers the pin functions the node
 * would need and asks PinoutUtil whether all of them can find a pin. A node counts as configured
 * when PerisTreeUtil finds its module, path, value and type among the special function items.
 */
package com.cyralix.venustool.special;

import com.cyralix.pinoutview.utils.PerisTreeUtil;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.SpecialPeri2FunctionStruct;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.mcubasestruct.ItemStruct;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gives the program's special function service, which answers from SpecialPeri2FunctionMap.
 */
public class SpecialFunctionServiceFactory {
    /**
     * Built once when the class loads; getService returns this same instance on every call.
     */
    private static final SpecialFunctionService SERVICE = new MapService();

    public static SpecialFunctionService getService() {
        return SERVICE;
    }

    /** The service over SpecialPeri2FunctionMap, read afresh on every call. */
    private static class MapService implements SpecialFunctionService {
        private static Map<String, Set<SpecialPeri2FunctionStruct>> map() {
            return GlobalVariables.getInstance().SpecialPeri2FunctionMap;
        }

        @Override
        public boolean supportsSeries(String series) {
            // True as soon as the map holds any entry, so the answer is false until the special
            // peripheral file has filled it.
            return !map().isEmpty();
        }

        @Override
        public boolean supportsPeripheral(String peripheral) {
            // Trailing digits are cut so numbered instances share one key, matching how
            // XmlParseUtil keys the map: USART0 and USART12 both look up USART, and I2C0 looks up
            // I2C. A null name gives false instead of failing.
            return peripheral != null && map().containsKey(peripheral.replaceAll("\\d+$", ""));
        }

        /** True when every function of the node (a combo: of its Set items) can find a pin. */
        @Override
        public boolean isControlAvailable(NodeStruct node) {
            List<String> functions = new ArrayList<String>();
            // For a combo, only items whose Action is Set, in any case, add their functions. Items
            // with other actions are skipped. Any other control type uses the node's own function
            // list.
            if (node.getType() == ConstantsUtil.ControlType.Combox.ordinal()) {
                for (ItemStruct item : node.getItems().values()) {
                    if ("Set".equalsIgnoreCase(item.getAction())) {
                        functions.addAll(item.getFunctionLst());
                    }
                }
            } else {
                functions.addAll(node.getFunctionLst());
            }
            return PinoutUtil.getInstance().checkAllFunctionhasPin(functions);
        }

        @Override
        public boolean isConfiguredNode(NodeStruct node) {
            // A node whose module cannot be found counts as not configured, and PerisTreeUtil is
            // never asked. The path is built from an empty prefix, and the type goes in as its
            // ordinal written as text, for example "1".
            ModuleStruct module = ControlConflict.getModuleByNode(node);
            return module != null && PerisTreeUtil.isSpecialFunctionItem(module.getNodeName(),
                    ControlConflict.getNodePath(node, ""), node.getValue(), String.valueOf(node.getType()));
        }
    }
}
