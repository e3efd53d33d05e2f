/*
 * The start: loads the part list, selects the part named on the command line (the first entry
 * without an argument) and shows the package screen in a window.
 */
package com.cyralix.pinoutview;

import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.GlobalVariables;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PinoutMain {

	/**
	 * Sets the resource path, reads the part list and selects the named part (the first entry for
	 * null). An unknown name prints the known parts and gives false.
	 */
	public static boolean selectPart(String name) throws Exception {
		GeneralPathUtil.ResourcePath = new File("resources").getAbsolutePath() + File.separator;
		SAXReader reader = new SAXReader();
		List<Element> parts = reader.read(new File(GeneralPathUtil.ResourcePath + "MCU" + File.separator + "MCUList.xml"))
				.getRootElement().elements("MCU");
		Element part = parts.isEmpty() ? null : parts.get(0);
		if (name != null) {
			part = null;
			for (Element entry : parts) {
				if (entry.attributeValue("Part").equals(name)) {
					part = entry;
				}
			}
		}
		if (part == null) {
			System.err.println("Unknown part. Known parts:");
			for (Element entry : parts) {
				System.err.println("  " + entry.attributeValue("Part"));
			}
			return false;
		}
		GlobalSelectInfo.getInstance().getMcuSeletorInfo().set(part.attributeValue("Part"), part.attributeValue("Series"),
				part.attributeValue("Group"), part.attributeValue("Package"), part.attributeValue("FwLib"),
				part.attributeValue("PerisTree"), part.attributeValue("SPPeri2Func", ""),
				Boolean.parseBoolean(part.attributeValue("CodeGen")));
		GlobalVariables.getInstance().isInitProject = true;
		return true;
	}

	public static void main(String[] args) throws Exception {
		if (!selectPart(args.length > 0 ? args[0] : null)) {
			System.exit(1);
		}
		SwingUtilities.invokeLater(() -> {
			PackageView view = new PackageView();
			JFrame frame = new JFrame(GlobalSelectInfo.getInstance().getMcuSeletorInfo().getMCUPart());
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					view.dispose();
					System.exit(0);
				}
			});
			frame.add(view.createPartControl());
			frame.setSize(1400, 850);
			frame.setVisible(true);
		});
	}
}
