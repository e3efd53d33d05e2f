/*
 * Reads a peripheral relation XML file with dom4j and returns a map from each top-level Peri
 * element's PeriName to a list of PerisRelateInfo, one per child of that Peri. Each child's Name,
 * Type and Item attributes fill its info object, and each element nested under the child supplies
 * Relate and Enable values plus related-node entries. A Relate value longer than three characters
 * makes the nested element's children into condition groups, each built as a separate list by the
 * list-returning helper. Otherwise the nested element's children are added straight into the info
 * object by the other helper.
 */
package com.cyralix.pinoutview.xmlparse;

import com.cyralix.venustool.baseinfo.PerisRelateInfo;
import com.cyralix.venustool.baseinfo.RelateNodeStruct;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PerisRelationXMLParse {
	private final static String TREE_NODE = "Peri";
	private final static String ATTRIBUTES_TYPE = "Type";
	private final static String ATTRIBUTES_NAME = "Name";
	private final static String ATTRIBUTES_ITEM = "Item";
	private final static String ATTRIBUTES_PERIS= "PeriName";
	private final static String ATTRIBUTES_NODE = "Node";
	private final static String ATTRIBUTES_RELATE = "Relate";
	private final static String ATTRIBUTES_ENABLE = "Enable";
	/**
	 * Returns an empty map if the file cannot be read; a duplicate PeriName replaces the earlier
	 * list, and a missing one becomes a null key.
	 */
	public static Map<String, List<PerisRelateInfo>>  parsePerisRelateXML(String filePath)
	{
		Map<String, List<PerisRelateInfo>> map = new HashMap<String, List<PerisRelateInfo>>();
		SAXReader saxReader = new SAXReader();
		Document document = null;
        try {
        	//禁止解析外部实体
        	saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	//将 Document 设置成需要解析的XML文件加载文件
			document = saxReader.read(new File(filePath));
			//取根节点
		    Element rootElm = document.getRootElement();
		    //取得树节点的所有子节点
		    List<Element> PeripheralList = rootElm.elements(TREE_NODE);
		  //遍历外设树
	        //解析XML
	        Iterator<Element> itPeris = PeripheralList.iterator();
	        while(itPeris.hasNext())
	        {	        
	        	Element elmPeri = itPeris.next();
	        	String strPeriNodeName = elmPeri.attributeValue(ATTRIBUTES_PERIS);
	        	//获得子节点列表
	        	List<Element> lstChildNode = elmPeri.elements();
	        	List<PerisRelateInfo> lstPerisRelateInfo = new ArrayList<PerisRelateInfo>();
	        	
	        	//遍历子节点
	        	Iterator<Element> itchildNode = lstChildNode.iterator();
	        	while(itchildNode.hasNext()){
	        		Element elmchildNode = itchildNode.next();
	        		
	        		PerisRelateInfo perisRelateInfo = new PerisRelateInfo();
	                  
	                //遍历子节点的所有属性
	                Iterator<Attribute> itAttribute = elmchildNode.attributeIterator();
	                // Attributes other than Name, Type and Item are ignored.
	                while(itAttribute.hasNext())
	                {
	               	    Attribute attribute = itAttribute.next();
	               	    String attributeName = attribute.getName();
	                    String value = attribute.getText();
	                    if (attributeName.equals(ATTRIBUTES_NAME))
	                    {                      	
	               		    perisRelateInfo.setNodeName(value);                    		
	                    }
	                    else if (attributeName.equals(ATTRIBUTES_TYPE))
	                    {
	               		     perisRelateInfo.setType(value);                    		
	                    }
	                    else if (attributeName.equals(ATTRIBUTES_ITEM))
	                    {
	               		     perisRelateInfo.setItem(value);                    		
	                    }
	                }
	                //获取联动信息
	                List<Element> lstRelateNodes = elmchildNode.elements();
	                Iterator<Element> itRelateNodes = lstRelateNodes.iterator();
	                //遍历联动节点
	                while(itRelateNodes.hasNext()){
	                    Element elmRelateNodes = itRelateNodes.next();
	                    String strRelate = elmRelateNodes.attributeValue(ATTRIBUTES_RELATE);
	                    String strEnable = elmRelateNodes.attributeValue(ATTRIBUTES_ENABLE);
	                    // These setters run once per nested element, so with several nested
	                    // elements the Relate and Enable of the last one are kept; Change is given
	                    // the Enable value.
	                    perisRelateInfo.setRelate(strRelate);
	                    perisRelateInfo.setEnable(strEnable);
	                    perisRelateInfo.setChange(strEnable);
	                    
	                    // Relate must be present here, or length() throws and the outer catch ends
	                    // the whole parse; for example a three-character Relate takes the else
	                    // branch, a four-character one the condition path.
	                    if(strRelate.length() > 3)
	                    {
	                    	List<Element> lstCondition = elmRelateNodes.elements();
	                    	
	                    	List<RelateNodeStruct> lstRelateNodeInfos = new ArrayList<RelateNodeStruct>();
	                    	
	                    	Iterator<Element> itCondition = lstCondition.iterator();
	                    	while(itCondition.hasNext()){
	                    		Element elmCondition = itCondition.next();
	                    		List<Element> lstRelateNode= elmCondition.elements();
	                    		// Each condition element's children become one list, so the info
	                    		// object gets one group per condition.
	                    		perisRelateInfo.addlstRelateInfos(getRelateNodeInfo(lstRelateNode));
	                    	}
	                    }
	                    else
	                    {
	                    	// Here the nested element's children are the related nodes themselves,
	                    	// with no condition level between.
	                    	List<Element> lstRelateNode = elmRelateNodes.elements();
	                    	getRelateNodeInfo(lstRelateNode, perisRelateInfo);
	                    }
	                }
	                
					lstPerisRelateInfo.add(perisRelateInfo);				
	        	}
	        	
	        	// The list is stored only after all children of this Peri are read, so an
	        	// exception partway through drops this Peri entirely.
	        	map.put(strPeriNodeName, lstPerisRelateInfo);
      	
	        }        	
        } catch (Exception e) {
			// The exception is printed only, and the caller gets whatever Peri entries were stored
			// before it.
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Turns each element into a RelateNodeStruct from its PeriName and Node attributes and its
	 * text, and adds each straight to the given info object.
	 */
	private static void getRelateNodeInfo(List<Element> lstRelateNode, PerisRelateInfo perisRelateInfo)
	{
		Iterator<Element> itRelateNode = lstRelateNode.iterator();
	 	while(itRelateNode.hasNext()){
	 			Element elmRelateNode = itRelateNode.next();
	 			// attributeValue gives null when the attribute is absent, so the struct may hold
	 			// null peripheral or node names.
	 			String strPeriName = elmRelateNode.attributeValue(ATTRIBUTES_PERIS);
	 			String strNode = elmRelateNode.attributeValue(ATTRIBUTES_NODE);
	 			String strValue = elmRelateNode.getText();
	 			RelateNodeStruct tempRelateNodeStruct = new RelateNodeStruct();
	 			tempRelateNodeStruct.setPeris(strPeriName);
	 			tempRelateNodeStruct.setNode(strNode);
	 			tempRelateNodeStruct.setValue(strValue);
	 			perisRelateInfo.addRelateNode(tempRelateNodeStruct);
	 			
	 	}
	}
	/**
	 * Builds the same structs as the overload above but collects them in a new list, letting the
	 * caller keep each condition's nodes as a separate group.
	 */
	private static List<RelateNodeStruct> getRelateNodeInfo(List<Element> lstRelateNode)
	{
		List<RelateNodeStruct> templstRelateNodeInfo = new ArrayList<RelateNodeStruct>();
		
		Iterator<Element> itRelateNode = lstRelateNode.iterator();
	 	while(itRelateNode.hasNext()){
	 			Element elmRelateNode = itRelateNode.next();
	 			String strPeriName = elmRelateNode.attributeValue(ATTRIBUTES_PERIS);
	 			String strNode = elmRelateNode.attributeValue(ATTRIBUTES_NODE);
	 			String strValue = elmRelateNode.getText();
	 			
	 			RelateNodeStruct tempRelateNodeStruct = new RelateNodeStruct();
	 			tempRelateNodeStruct.setPeris(strPeriName);
	 			tempRelateNodeStruct.setNode(strNode);
	 			tempRelateNodeStruct.setValue(strValue);
	 			
	 			templstRelateNodeInfo.add(tempRelateNodeStruct);
	 			
	 	}
	 	return templstRelateNodeInfo;
	}
}
