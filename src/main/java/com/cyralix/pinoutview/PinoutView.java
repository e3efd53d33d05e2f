/*
 * Builds the Swing pinout view for the selected MCU: a header strip with part info, zoom and
 * rotate buttons, pin search and a function menu, then the package drawing in the center and a
 * colour legend at the bottom. createPartControl picks a PackageAbstract subclass from the letters
 * of the package type and stores it in PinoutUtil. Wheel zoom, the toolbar buttons, resizing,
 * refreshes and the unused-pin setup all work through that shared package object. The view is a
 * lazily created singleton: createPartControl must run before updatePackageShow or the menu
 * actions, and dispose tears down listeners and panels and clears the instance so the next
 * getInstance builds a new one.
 */
package com.cyralix.pinoutview;

import com.cyralix.conflict.ConflictExecute;
import com.cyralix.pinoutview.peritree.PerisTreeView;
import com.cyralix.pinoutview.pinpackage.CustomPinSearchPanel;
import com.cyralix.pinoutview.pinpackage.PackageAbstract;
import com.cyralix.pinoutview.pinpackage.PackageBGA;
import com.cyralix.pinoutview.pinpackage.PackageLQFP;
import com.cyralix.pinoutview.pinpackage.PackageQFN;
import com.cyralix.pinoutview.pinpackage.PackageTSSOP;
import com.cyralix.pinoutview.utils.Messages;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.gpio.GPIOInfoUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileNameExtensionFilter;

public class PinoutView {

	/**
	 * The single shared view; getInstance creates it on first use and dispose sets it back to
	 * null.
	 */
	private static PinoutView instance;
	static String PackageType;
	static int PackageCount = 0;
	private JPanel pinoutPanel;
	private JPanel pinPanel;
	private JPanel funPanel;
	private CustomPinSearchPanel searchPanel;
	/**
	 * Buttons whose action listeners dispose strips off; createPartControl adds only the
	 * function-suite button here.
	 */
	private List<JButton> buttons = new ArrayList<>();
	/**
	 * Kept in a field so dispose can detach the exact listener that createPartControl added to
	 * pinPanel.
	 */
	private MouseWheelListener mouseWheelListener;
	private List<ActionListener> actionListeners = new ArrayList<>();
	private PinoutView() {
	}

	/**
	 * Double-checked locking: the outer test skips the lock once the view exists, and the inner
	 * test stops two threads that both saw null from each building a view.
	 */
	public static PinoutView getInstance() {
		if (instance == null) {
			synchronized (PinoutView.class) {
				if (instance == null) {
					instance = new PinoutView();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the full pinoutPanel when a part is selected, or the bare pinPanel when none is.
	 */
	public JComponent createPartControl() {

		pinoutPanel = new JPanel(false);
		pinoutPanel.setBackground(Color.white);
		pinoutPanel.setLayout(new BorderLayout());

		pinPanel = new JPanel();
		pinPanel.setBackground(Color.WHITE);
		
		// With a null layout the package panel added later keeps whatever bounds it sets itself,
		// instead of being stretched by a layout manager.
		pinPanel.setLayout(null);

		// With no part selected there is nothing to draw: the empty white pinPanel is returned,
		// pinoutPanel stays empty, and no package object is created in PinoutUtil.
		if (GlobalSelectInfo.getInstance().getMcuSeletorInfo().getMCUPart() == null) {
			return pinPanel;
		}

		// 根据数据生成Package界面
		String PartNumber = GlobalSelectInfo.getInstance().getMcuSeletorInfo().getMCUPart();
		String PackageType = GlobalSelectInfo.getInstance().getMcuSeletorInfo().getPackageType();

		GlobalVariables.getInstance().UpdateSeriesPath();
		// The MCU object is loaded only once per project because the flag is cleared right after.
		// Rebuilding the view later reuses the loaded data. UpdateSeriesPath runs first because
		// SeriesPath is passed in here.
		if (GlobalVariables.getInstance().isInitProject) {
			GlobalVariables.getInstance().getGd32mcuObj().InitMcuObj(GlobalVariables.getInstance().SeriesPath,
					PartNumber, PackageType);
			GlobalVariables.getInstance().isInitProject = false;

		}

		// Only letters are kept, so pin counts drop out: "LQFP64" becomes "LQFP" and "QFN48"
		// becomes "QFN". Any name not listed falls back to the base PackageAbstract.
		String packageName = PackageType.replaceAll("[^a-zA-Z]", "");
		switch (packageName) {
		case "BGA":
		case "WLCSP":
			PinoutUtil.getInstance().packageAbstract = new PackageBGA();
			break;
		case "QFN":
		case "LGA":
			PinoutUtil.getInstance().packageAbstract = new PackageQFN();
			break;
		case "LQFP":
			PinoutUtil.getInstance().packageAbstract = new PackageLQFP();
			break;
		case "TSSOP":
		case "SOP":
			PinoutUtil.getInstance().packageAbstract = new PackageTSSOP();
			break;
		default:
			PinoutUtil.getInstance().packageAbstract = new PackageAbstract();
			break;
		}

		// The package panel is initialised and filled before InitPinSearch and before
		// jPanelPackage is added to pinPanel below, since both use this object.
		PinoutUtil.getInstance().packageAbstract.InitPackagePanel();
		PinoutUtil.getInstance().packageAbstract.UpdatePackagePanel();

		funPanel = new JPanel();
		funPanel.setLayout(new BorderLayout());
		int preWidth = 500;
		int preHeight = 50;
		funPanel.setPreferredSize(new Dimension(preWidth, preHeight));
		funPanel.setBackground(Color.white);
		funPanel.setBorder(BorderFactory.createTitledBorder(""));

		// the left side of the Package
		JPanel leftPanel = new JPanel();
		leftPanel.setBackground(Color.white);
		leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 12));

		// Reset the label of the selector part
		String MCUpartInfo = PartNumber + "<br>" + PackageType + "_"
				+ GlobalSelectInfo.getInstance().getMcuSeletorInfo().getFwlibType();

		// The HTML <br> puts the part number on one line and package_fwlib on the next. For
		// example, part P with package LQFP64 and library type F shows "P" above "LQFP64_F".
		JLabel seletorLabel = new JLabel("<html>" + MCUpartInfo + "</html>");
		seletorLabel.setFont(new Font("Arial", Font.BOLD, 12));
		seletorLabel.setForeground(PinoutUtil.getInstance().Color_Foreground);
		leftPanel.add(seletorLabel);
		funPanel.add(leftPanel, BorderLayout.WEST);

		// the middle of the Package
		JPanel centerPanel = new JPanel();
		centerPanel.setBackground(Color.white);
		centerPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));
		// The five operation buttons are bound to the package object passed here.
		InitPackageOperButton(centerPanel, PinoutUtil.getInstance().packageAbstract);
		funPanel.add(centerPanel, BorderLayout.CENTER);

		// the right side of the Package
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 12));
		rightPanel.setBackground(Color.white);
		JLabel label = new JLabel(Messages.UI_SEARCH_LABEL);
		// For a zh default locale the label uses the font named by the escaped string, and any
		// other language uses Arial. showSetUnusedPinsDialog makes the same choice.
		String fontName = Locale.getDefault().getLanguage().equals("zh") ? "\u5fae\u8f6f\u96c5\u9ed1" : "Arial";
		label.setFont(new Font(fontName, Font.BOLD, 15));
		label.setForeground(PinoutUtil.getInstance().Color_Foreground);
		rightPanel.add(label);
		searchPanel = new CustomPinSearchPanel();
		searchPanel.setPreferredSize(new Dimension(120, 30));
		rightPanel.add(searchPanel);

		funPanel.add(rightPanel, BorderLayout.EAST);
		// Called only after the search panel exists, since the package object receives this very
		// instance.
		PinoutUtil.getInstance().packageAbstract.InitPinSearch(searchPanel);

		pinoutPanel.add(funPanel, BorderLayout.NORTH);
		JButton pinoutButton = new JButton(Messages.UI_FUNCTION_SUITE_LABEL);
		pinoutButton.setFont(new Font(fontName, Font.BOLD, 15));
		pinoutButton.setPreferredSize(new Dimension(150, 30));
		pinoutButton.setBackground(Color.white);
		pinoutButton.setForeground(PinoutUtil.getInstance().Color_Foreground);
		// 使用ActionListener给pinoutButton添加监听事件
		addFunctionSuiteItem(pinoutButton);
		// Recorded so dispose can remove the listeners that addFunctionSuiteItem attached.
		buttons.add(pinoutButton);
		rightPanel.add(pinoutButton);

		// Only a rotation of exactly one notch per event is handled: +1 (wheel toward the user)
		// shrinks and -1 magnifies, while larger values from fast scrolling are ignored.
		// packageAbstract is looked up on each event rather than captured.
		mouseWheelListener = new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// wheel down shrinks, wheel up magnifies
				if (e.getWheelRotation() == 1) {
					PinoutUtil.getInstance().packageAbstract.PackageOper(PinoutUtil.Shrink);
				} else if (e.getWheelRotation() == -1) {
					PinoutUtil.getInstance().packageAbstract.PackageOper(PinoutUtil.Magnify);
				}
			}
		};
		pinPanel.addMouseWheelListener(mouseWheelListener);
		pinPanel.add(PinoutUtil.getInstance().packageAbstract.jPanelPackage);

		// These empty white side panels only pad the area around the centered package.
		JPanel panelEAST = new JPanel();
		panelEAST.setBackground(Color.white);
		pinoutPanel.add(panelEAST, BorderLayout.EAST);

		JPanel panelWEST = new JPanel();
		panelWEST.setBackground(Color.white);
		pinoutPanel.add(panelWEST, BorderLayout.WEST);

		pinoutPanel.add(pinPanel, BorderLayout.CENTER);

		JPanel panelSOUTH = new JPanel();
		panelSOUTH.setBackground(Color.white);
		// the south of the Package
		pinoutPanel.add(panelSOUTH, BorderLayout.SOUTH);
		AddTipsInfo(panelSOUTH);
		return pinoutPanel;
	}

	/**
	 * Builds a collapsible legend with one 10x10 coloured swatch, tooltip and caption per pin
	 * state, plus two icon buttons that hide or show it. It replaces the layout of jpanel with
	 * BorderLayout and puts the legend at its south edge.
	 */
	protected static void AddTipsInfo(JPanel jpanel) {
		final JPanel tipInfoPanel = new JPanel(new BorderLayout());

		tipInfoPanel.setBackground((Color.white));
		final JPanel tipContentPanel = new JPanel();
		tipContentPanel.setBackground((Color.white));

		// tip的常显按钮
		final JPanel buttonLabelPanel = new JPanel();
		buttonLabelPanel.setBackground((Color.white));

		tipInfoPanel.add(tipContentPanel, BorderLayout.EAST);
		tipContentPanel.add(buttonLabelPanel);

		// The three lists are parallel, so entry i of each belongs to the same legend item and
		// they must keep the same length and order. The loop runs over buttonTipsTexts.size(), and
		// a shorter list would throw IndexOutOfBoundsException.
		List<String> buttonTipsTexts = new ArrayList<>();
		buttonTipsTexts.add(Messages.LEGEND_AUTO_SELECT_TOOLTIP);
		buttonTipsTexts.add(Messages.LEGEND_MANU_SELECT_TOOLTIP);
		buttonTipsTexts.add(Messages.LEGEND_POWER_PIN_TOOLTIP);
		buttonTipsTexts.add(Messages.LEGEND_ANALOG_MODE_TOOLTIP);
		buttonTipsTexts.add(Messages.LEGEND_BATCH_AUTO_TOOLTIP);

		List<Color> colorList = new ArrayList<Color>();
		colorList.add(PinoutUtil.getInstance().Color_AUTO_SELECTED);
		colorList.add(PinoutUtil.getInstance().Color_MANU_SELECTED);
		colorList.add(PinoutUtil.getInstance().Color_POWER_PIN);
		colorList.add(PinoutUtil.getInstance().Color_ANALOG_MODE_PIN);
		colorList.add(PinoutUtil.getInstance().Color_UNUSED_AUTO_USED);

		List<String> labelTexts = new ArrayList<>();
		labelTexts.add(Messages.LEGEND_AUTO_SELECT);
		labelTexts.add(Messages.LEGEND_MANU_SELECT);
		labelTexts.add(Messages.LEGEND_POWER_PIN);
		labelTexts.add(Messages.LEGEND_ANALOG_MODE);
		labelTexts.add(Messages.LEGEND_BATCH_AUTO);

		for (int i = 0; i < buttonTipsTexts.size(); i++) {
			// 创建并添加按钮和标签
			JButton colorButton = new JButton();
			colorButton.setBackground(colorList.get(i));
			colorButton.setPreferredSize(new Dimension(10, 10));
			colorButton.setToolTipText(buttonTipsTexts.get(i));
			buttonLabelPanel.add(colorButton);

			JLabel legendLabel = new JLabel();
			legendLabel.setPreferredSize(new Dimension(80, 15));
			legendLabel.setText(labelTexts.get(i));
			buttonLabelPanel.add(legendLabel);
		}
		
		// 图标按钮tips常显与否的路由和panel
		String Path = GeneralPathUtil.ResourcePath;
		final JButton buttonOpenTips = new JButton();
		buttonOpenTips.setText(Messages.BUTTON_OPEN);
		buttonOpenTips.setBackground(Color.white);
		buttonOpenTips.setPreferredSize(new Dimension(30, 15));
		// The icon is scaled to the button's preferred size, 30x15 here, so the image fills the
		// button. The open button starts hidden because the legend starts shown.
		ImageIcon icon = new ImageIcon(
				Path + "icons" + File.separator + "PackageOper" + File.separator + "OpenTip.png");
		Image image = icon.getImage();
		int width = buttonOpenTips.getPreferredSize().width;
		int height = buttonOpenTips.getPreferredSize().height;
		Image temp = image.getScaledInstance(width, height, Image.SCALE_DEFAULT);
		icon.setImage(temp);
		buttonOpenTips.setIcon(icon);
		buttonOpenTips.setBorderPainted(false);
		buttonOpenTips.setVisible(false);

		final JButton buttonCloseTips = new JButton();
		buttonCloseTips.setText(Messages.BUTTON_CLOSE);
		buttonCloseTips.setBackground(Color.white);
		buttonCloseTips.setPreferredSize(new Dimension(30, 14));
		ImageIcon closeIcon = new ImageIcon(
				Path + "icons" + File.separator + "PackageOper" + File.separator + "CloseTip.png");
		Image closeImage = closeIcon.getImage();
		int closeWidth = buttonCloseTips.getPreferredSize().width;
		int closeHeight = buttonCloseTips.getPreferredSize().height;
		Image closeTemp = closeImage.getScaledInstance(closeWidth, closeHeight, Image.SCALE_DEFAULT);
		closeIcon.setImage(closeTemp);
		buttonCloseTips.setIcon(closeIcon);
		buttonCloseTips.setBorderPainted(false);

		tipContentPanel.add(buttonOpenTips);
		tipContentPanel.add(buttonCloseTips);
		// The two listeners toggle in opposite directions, so exactly one of the two buttons is
		// visible at a time and the legend shows only while the close button does.
		buttonOpenTips.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonLabelPanel.setVisible(true);
				buttonCloseTips.setVisible(true);
				buttonOpenTips.setVisible(false);
			}
		});
		buttonCloseTips.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				buttonLabelPanel.setVisible(false);
				buttonCloseTips.setVisible(false);
				buttonOpenTips.setVisible(true);
			}
		});

		jpanel.setLayout(new BorderLayout());
		jpanel.add(tipInfoPanel, BorderLayout.SOUTH);
	}

	// 初始化Package operation button
	protected static void InitPackageOperButton(JPanel jpanel, PackageAbstract PackageObj) {

		// Five 50x50 icon buttons sit 5 px apart in one centered row, in the order magnify,
		// shrink, common, left rotate, right rotate.
		final int buttonSize = 50;
		final int buttonGap = 5;

		final JPanel OperPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, buttonGap, 0));
		OperPanel.setBackground((Color.white));
		AddOperButton(OperPanel, PackageObj, "Magnify.png", PinoutUtil.Magnify, buttonSize,Messages.TOOLTIP_MAGNIFY);
		AddOperButton(OperPanel, PackageObj, "Shrink.png", PinoutUtil.Shrink, buttonSize,Messages.TOOLTIP_SHRINK);
		AddOperButton(OperPanel, PackageObj, "Common.png", PinoutUtil.Common, buttonSize,Messages.TOOLTIP_COMMON);
		AddOperButton(OperPanel, PackageObj, "leftRotate.png", PinoutUtil.LeftRotate, buttonSize,Messages.TOOLTIP_LEFT_ROTATE);
		AddOperButton(OperPanel, PackageObj, "rightRotate.png", PinoutUtil.RightRotate, buttonSize,Messages.TOOLTIP_RIGHT_ROTATE);
		jpanel.add(OperPanel);
	}

	// Create buttons and set their picture, Size and event
	private static void AddOperButton(JPanel OperPanel, PackageAbstract PackageObj, String PicturePath, int OperType,
			int buttonSize,String tooltip) {
		// Each button captures PackageObj and OperType when it is created, so a click acts on the
		// package object passed in here even if PinoutUtil later holds another one. The image
		// comes from icons/PackageOper under the resource path and is scaled to buttonSize square.
		String Path = GeneralPathUtil.ResourcePath;
		final JButton button = new JButton();
		button.setPreferredSize(new Dimension(buttonSize, buttonSize));
		button.setBackground((Color.white));
		ImageIcon icon = new ImageIcon(
				Path + "icons" + File.separator + "PackageOper" + File.separator + PicturePath);
		Image image = icon.getImage();
		Image temp = image.getScaledInstance(buttonSize, buttonSize, Image.SCALE_DEFAULT);
		icon.setImage(temp);
		button.setIcon(icon);
		button.setBorderPainted(false);
		button.setToolTipText(tooltip);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PackageObj.PackageOper(OperType);
			}
		});
		OperPanel.add(button);
	}

	// Update the package frame size and redraw the package view
	public void updatePackageShow(int width, int height) {

		// The new size is stored even when the user has placed the package by hand. In that case
		// the method returns before the Common rescale, so the manual placement is left alone.
		PinoutUtil.getInstance().packageAbstract.PackageFrameWidth = width;
		PinoutUtil.getInstance().packageAbstract.PackageFrameHeight = height;
		if (PinoutUtil.getInstance().userPackageLocationManu) {
			return;
		}

		// common scale
		PinoutUtil.getInstance().packageAbstract.PackageOper(PinoutUtil.Common);
		// Pin conflicts are recomputed after the rescale. A pending relation-pin update then
		// triggers one extra refresh, and the flag is cleared so it runs only once.
		ConflictExecute.initPINConflict();
		if (GlobalVariables.getInstance().isRelationPinUpdate) {
			PinoutUtil.getInstance().packageAbstract.PackageOper(PinoutUtil.RefreshPin);
			GlobalVariables.getInstance().isRelationPinUpdate = false;
		} 

	}

	/**
	 * Static so the menu handlers can call it without the instance. It uses whichever package
	 * object PinoutUtil currently holds.
	 */
	public static void updatePackageUI() {
		// refresh the package view
		PinoutUtil.getInstance().packageAbstract.PackageOper(PinoutUtil.RefreshPin);
	}

	// 添加菜单项的方法
	private static void addFunctionSuiteItem(JButton pinoutButton) {
		// Builds the popup behind the function-suite button with four items: CSV export, two check
		// items mirrored to GlobalVariables flags, and the unused-pin dialog.
		final JPopupMenu popupMenu = new JPopupMenu();

		final JMenuItem item_ExportPinoutFunction = new JMenuItem(Messages.MENU_EXPORT_PINOUT);
		final JCheckBoxMenuItem item_AllowAutoChangePinPlace = new JCheckBoxMenuItem(
				Messages.MENU_ALLOW_AUTO_CHANGE_PIN);
		final JCheckBoxMenuItem item_ShowUserLabel = new JCheckBoxMenuItem(Messages.MENU_SHOW_USER_LABEL);
		final JMenuItem item_SetUnusedPins = new JMenuItem(Messages.MENU_SET_UNUSED_PINS);
		item_ExportPinoutFunction.setBackground((Color.white));
		item_AllowAutoChangePinPlace.setBackground((Color.white));
		item_ShowUserLabel.setBackground((Color.white));
		item_SetUnusedPins.setBackground((Color.white));
		// Check items start from the current global flags, so the menu reflects settings made
		// before the view was built.
		item_AllowAutoChangePinPlace.setSelected(GlobalVariables.getInstance().isAllowChangePinPlace);
		item_ShowUserLabel.setSelected(GlobalVariables.getInstance().isShowUserLabel);
		item_ExportPinoutFunction.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The wait cursor is set on the package panel and reset in the finally block. That
				// block also runs on the early return when the user declines to overwrite.
				PinoutUtil.getInstance().packageAbstract.jPanelPackage.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				try {
					JFileChooser fileChooser = new JFileChooser();
					fileChooser.setDialogTitle(Messages.DIALOG_EXPORT_PINOUT_TITLE);
					FileNameExtensionFilter filter = new FileNameExtensionFilter(Messages.DIALOG_EXPORT_PINOUT_FILTER, "csv");
					fileChooser.setFileFilter(filter);
					// The suggested name is the part number plus "_PINOUT.csv", so part P gives
					// "P_PINOUT.csv".
					fileChooser.setSelectedFile(new File(GlobalSelectInfo.getInstance().getMcuSeletorInfo().getMCUPart() + "_PINOUT.csv"));

					int userSelection = fileChooser.showSaveDialog(null);
					if (userSelection == JFileChooser.APPROVE_OPTION) {
						File fileToSave = fileChooser.getSelectedFile();

						// 确保文件有.csv扩展名
						if (!fileToSave.getAbsolutePath().toLowerCase().endsWith(".csv")) {
							// The check ignores case: "pins" becomes "pins.csv", while "PINS.CSV"
							// is kept as it is.
							fileToSave = new File(fileToSave.getAbsolutePath() + ".csv");
						}

						// 检查文件是否已存在
						if (fileToSave.exists()) {
							// The options are OK and No in that order, so OK returns index 0,
							// which equals YES_OPTION. No returns 1 and closing the dialog returns
							// -1, and both cancel the export without touching the file.
							int overwriteChoice = JOptionPane.showOptionDialog(null,
									MessageFormat.format(Messages.DIALOG_EXPORT_PINOUT_OVERWRITE, fileToSave.getAbsolutePath()),
									Messages.DIALOG_EXPORT_PINOUT_OVERWRITE_TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
									new Object[] { Messages.BUTTON_OK, Messages.BUTTON_NO },
									Messages.BUTTON_OK);

							if (overwriteChoice != JOptionPane.YES_OPTION) {
								return;
							}
						}

						// If FileWriter cannot open the file, the exception reaches the outer
						// catch and is shown as an export error. Once the file is open, the inner
						// finally closes it even if a write fails.
						FileWriter csvWriter = new FileWriter(fileToSave);
						try {
						
							// 写入CSV头
							csvWriter.append("Pin Number,Pin Name,Type,Function,User Label\n");
						
							// 遍历GD32PinPad列表并写入数据
							List<GD32PinPad> pins = GlobalVariables.getInstance().getGd32mcuObj().GD32PinPads;
							// One CSV row is written per pad, in the order of GD32PinPads.
							for (GD32PinPad pin : pins) {

								String userLabel = "";
								// The user label is looked up per pin. Its column index must be
								// above zero, then every config map is scanned for a row keyed by
								// this pin's name. If several rows match, the last one with enough
								// columns wins, and a row shorter than index+1 leaves the label
								// empty.
								int index = GPIOInfoUtil.getConfigColIndex("UserLabel");
								if (index > 0) {
									for (String key : GPIOInfoUtil.GPIOConfigInfoMap.keySet()) {
										Map<String, Vector<String>> GPIOTableDataMap = GPIOInfoUtil.GPIOConfigInfoMap.get(key);
										for (String PinName : GPIOTableDataMap.keySet()) {
											if (PinName.equals(pin.getPinName())) {
												Vector<String> vector = GPIOTableDataMap.get(PinName);
												if (vector.size() > index) {
													userLabel = vector.get(index);
												}
											}
										}
									}
								}
								// 安全地处理Function字段，避免字段中的逗号影响CSV解析
								String functionStr = pin.getPinUsedFunctionStr();
								// Commas would split the cell, so "USART0_TX,TIMER0_CH1" is written as
								// "USART0_TX/TIMER0_CH1". The pin name and user label are written the
								// same way.
								if (functionStr.contains(",")) {
									// 用/而不是逗号连接
									functionStr = functionStr.replace(",", "/");
								}
								// Pin number and type are written as returned, while the name and
								// user label get the same comma-to-slash change as the function.
								csvWriter.append(pin.getPinNumberStr())
										.append(",")
										.append(pin.getPinName().replace(",", "/"))
										.append(",")
										.append(pin.getPinTypeStr())
										.append(",")
										.append(functionStr)
										.append(",")
										.append(userLabel.replace(",", "/"))
										.append("\n");
							}
						
							csvWriter.flush();
						} finally {
							csvWriter.close();
						}

						// 添加成功提示和选项
						Object[] options = {
								Messages.BUTTON_OK,
								Messages.BUTTON_OPEN_FOLDER};

						// showOptionDialog returns the index of the chosen option: 0 for OK, 1 for
						// open folder, or -1 if the dialog is closed. Only 1 leads to any further
						// action.
						int choice = JOptionPane.showOptionDialog(null,
								MessageFormat.format(Messages.DIALOG_EXPORT_PINOUT_SUCCESS, fileToSave.getAbsolutePath()),
								Messages.DIALOG_EXPORT_PINOUT_SUCCESS_TITLE,
								JOptionPane.YES_NO_CANCEL_OPTION,
								JOptionPane.INFORMATION_MESSAGE,
								null,
								options,
								options[0]);

						// 如果用户选择打开文件夹
						if (choice == 1) {
							// A failure to open the folder gets its own message, so it is not
							// reported as a failed export once the file has been written.
							try {
								Desktop desktop = Desktop.getDesktop();
								desktop.open(fileToSave.getParentFile());
							} catch (Exception ex) {
								JOptionPane.showMessageDialog(null,
										MessageFormat.format(Messages.DIALOG_OPEN_FOLDER_ERROR, ex.getMessage()),
										"Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				} catch (Exception ex) {
					// Any exception from the chooser, the overwrite check or the writing ends here
					// and is shown with its message. The finally block still restores the cursor.
					JOptionPane.showMessageDialog(null,
							MessageFormat.format(Messages.DIALOG_EXPORT_PINOUT_ERROR, ex.getMessage()),
							Messages.DIALOG_EXPORT_PINOUT_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
				}finally{
					PinoutUtil.getInstance().packageAbstract.jPanelPackage.setCursor(Cursor.getDefaultCursor());
				}
			}
		});

		item_AllowAutoChangePinPlace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Sync the global flag with the checkbox state
				JCheckBoxMenuItem checkBoxItem = (JCheckBoxMenuItem) e.getSource();
				boolean isSelected = checkBoxItem.isSelected();
				// The flag is written back only on a real change, so PerisTreeView is rebuilt only
				// when the flag actually flips.
				if (isSelected != GlobalVariables.getInstance().isAllowChangePinPlace) {
					GlobalVariables.getInstance().isAllowChangePinPlace = isSelected;
					// The open register panel greys its items by this flag, so it is rebuilt.
					PerisTreeView.tableUIRepaint();
				}
			}
		});

		item_ShowUserLabel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Sync the global flag with the checkbox state
				JCheckBoxMenuItem checkBoxItem = (JCheckBoxMenuItem) e.getSource();
				boolean isSelected = checkBoxItem.isSelected();
				// A change triggers RefreshPin through updatePackageUI, so the drawing picks up
				// the new setting.
				if (isSelected != GlobalVariables.getInstance().isShowUserLabel) {
					GlobalVariables.getInstance().isShowUserLabel = isSelected;
					updatePackageUI();
				}
			}
		});
		
		item_SetUnusedPins.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showSetUnusedPinsDialog();
			}
		});

		popupMenu.add(item_ExportPinoutFunction);
		popupMenu.add(item_AllowAutoChangePinPlace);
		popupMenu.add(item_ShowUserLabel);
		popupMenu.add(item_SetUnusedPins);
		// 添加一个监听器来打开菜单
		pinoutButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The menu opens at the button's lower-left corner, directly below it.
				popupMenu.show(pinoutButton, 0, pinoutButton.getHeight());
			}
		});
	}

	private static void showSetUnusedPinsDialog() {
		// A modal dialog with no owner frame, fixed at 350x180 and centered on the screen. The
		// setVisible call at the end blocks until OK or Cancel disposes it or the window is
		// closed.
		JDialog dialog = new JDialog((Frame) null, Messages.DIALOG_SET_UNUSED_PINS_TITLE, true);
		dialog.setSize(350, 180);
		dialog.setLocationRelativeTo(null);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setResizable(false);
		dialog.setAlwaysOnTop(true);

		// 主面板
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(Color.white);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		// 内容面板
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		contentPanel.setBackground(Color.white);
		GridBagConstraints gbc = new GridBagConstraints();
		
		// 标签
		String fontName = Locale.getDefault().getLanguage().equals("zh") ? "\u5fae\u8f6f\u96c5\u9ed1" : "Arial";
		JLabel label = new JLabel(Messages.DIALOG_SET_UNUSED_PINS_LABEL);
		label.setFont(new Font(fontName, Font.BOLD, 15));
		// One GridBagConstraints is reused because GridBagLayout copies the values on each add. So
		// the fill and insets set for the combo box do not change the label added before it.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 5, 10);
		contentPanel.add(label, gbc);
		
		// 下拉框
		String[] options = {"Reset", "GPIO_Input", "GPIO_Output", "GPIO_Analog"};
		// The selected string is passed unchanged to updateAllUnusedPintoUsed, so these four texts
		// are the values that method receives. "Reset" is selected by default.
		JComboBox<String> comboBox = new JComboBox<>(options);
		comboBox.setPreferredSize(new Dimension(120, 25));
		comboBox.setBackground(Color.white);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 0, 5, 5);
		contentPanel.add(comboBox, gbc);

		// 按钮面板
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBackground(Color.white);
		
		// 确定按钮
		JButton okButton = new JButton(Messages.BUTTON_OK);
		okButton.setPreferredSize(new Dimension(80, 30));
		okButton.setBackground(Color.white);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String selectedOption = (String) comboBox.getSelectedItem();
				// Only OK applies the choice. Cancel and the window close button dispose the
				// dialog without changing any pin.
				PinoutUtil.getInstance().packageAbstract.updateAllUnusedPintoUsed(selectedOption);
				dialog.dispose();
			}
		});
		
		// 取消按钮
		JButton cancelButton = new JButton(Messages.BUTTON_CANCEL);
		cancelButton.setPreferredSize(new Dimension(80, 30));
		cancelButton.setBackground(Color.white);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});

		// Cancel is added before OK, so in the right-aligned row OK ends up rightmost.
		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);

		// 组装界面
		mainPanel.add(contentPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		dialog.add(mainPanel);
		dialog.setVisible(true);
	}

	/**
	 * Tears down what createPartControl built: listeners first, then panel contents, then the
	 * singleton reference. The next getInstance returns a fresh view, and createPartControl must
	 * be called on it again.
	 */
	public void dispose() {
	    // 清理所有监听器
	    if (mouseWheelListener != null && pinPanel != null) {
	        pinPanel.removeMouseWheelListener(mouseWheelListener);
	        mouseWheelListener = null;
	    }
	    
	    // 清理所有按钮监听器
	    if (buttons != null) {
	        for (JButton button : buttons) {
	            if (button != null) {
	                // 移除所有ActionListener
	                for (java.awt.event.ActionListener listener : button.getActionListeners()) {
	                    button.removeActionListener(listener);
	                }
	            }
	        }
	        buttons.clear();
	    }
	    
	    // 清理所有ActionListener列表
	    if (actionListeners != null) {
	        actionListeners.clear();
	    }
	    
	    // 清理所有UI组件
	    if (searchPanel != null) {
	        searchPanel.removeAll();
	        searchPanel = null;
	    }
	    
	    // 清理PackageAbstract相关组件
	    if (PinoutUtil.getInstance().packageAbstract != null && PinoutUtil.getInstance().packageAbstract.jPanelPackage != null) {
	    	// Only the package panel's children are removed; the package object itself stays in
	    	// PinoutUtil.
	    	PinoutUtil.getInstance().packageAbstract.jPanelPackage.removeAll();
	    }
	    
	    // 清理面板组件
	    if (funPanel != null) {
	        funPanel.removeAll();
	        funPanel = null;
	    }
	    
	    if (pinPanel != null) {
	        pinPanel.removeAll();
	        pinPanel = null;
	    }
	    
	    if (pinoutPanel != null) {
	        pinoutPanel.removeAll();
	        pinoutPanel = null;
	    }
	    
	    // 清理单例实例
	    synchronized (PinoutView.class) {
	        // Cleared under the same class lock that getInstance uses, so the reset cannot
	        // interleave with a concurrent creation.
	        instance = null;
	    }
	}
}
