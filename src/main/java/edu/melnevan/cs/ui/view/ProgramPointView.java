/*
 * Shows one program point at a time from a loaded list, with that point's formulas in a read-only
 * table and buttons and a popup menu for proof, weakest-precondition and transfer operations on
 * the selected formulas. loadProgramPoints sets the list and the index range. Previous and Next
 * move the current index, and both then run the same sequence: refreshProgramPoint sets
 * programPointId and the buttons that depend on the point, labelRefresh and loadModel redraw the
 * labels and the table, the toggles re-enable navigation, and highlight marks source ranges. The
 * operation listeners all receive this view and the shared formulasTable, and per-point data is
 * read from the static state in Demo.project and Demo.projectExt.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPoint;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.FileOpenListener;
import edu.melnevan.cs.util.ProgramPointUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;

public class ProgramPointView extends JPanel implements ModelSync{

	
	/**
	 * Set by loadModel to the number of formulas of the shown point, or 0 when that point has no
	 * model.
	 */
	private int curPointFormulaCount =0;
	private JTableWithPreferredColumnWidths formulasTable;

	
	private List<ProgramPoint> ppts;
	/**
	 * begin, end and current index into ppts; loadProgramPoints sets begin to 0, end to size-1 (so
	 * -1 for an empty list) and current to 0, and the Previous and Next buttons keep current
	 * within begin..end.
	 */
	int begin;
	int end;
	int current;
	
	private JButton btnPrevious;
	private JButton btnNext;

	private JLabel pptLabel;
	
	private JLabel pptHintLabel;
	

	private JButton btnTransfer;
	
	private JButton btnDeduce;
	private JButton btnBridgeDeduce;
	private JButton btnDelete;
	private JButton btnInstantiate;
	private JButton btnHideShow;
	private JButton btnContTransfer;
	private JButton btnInstantiateGP;
	private JButton btnSpontaneous;
	private JButton btnAtProve;
	private JButton btnBBPrecon;
	private JButton btnZ3prove;
	private JButton btnSelectPremises;
	private JButton btnEquivAtBegin;
	private JButton btnLoopinvariantGenWithPost;
	private JButton btnWPCalculator;
	private JButton btnWPForLoop;
	private JButton btnNodeSet;
	private JButton btnMemoryValue;
	/**
	 * Stays -1 until a point is shown; loadModel and saveModel do nothing while it is negative.
	 */
	private int programPointId = -1;

	
	public ProgramPointView() {
		
		setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		add(panel, BorderLayout.NORTH);
		
		
		// The table is created before the popup menu and the buttons because their listeners are
		// given formulasTable when they are built; creating it later would hand them null.
		formulasTable = new JTableWithPreferredColumnWidths();
		
		pptLabel = new JLabel("Current Program point: " + programPointId);
		panel.add(pptLabel);
		
		pptHintLabel = new JLabel("Hint");
		panel.add(pptHintLabel);
		
		popupMenuFormula = createPPTViewPopupMenu();
		
		
		btnPrevious = new JButton("Previous");
		btnPrevious.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

				// The check keeps a click on a disabled button from moving the index past the
				// start of the list.
				if (btnPrevious.isEnabled()) {
					// The button is only enabled while current > begin (see togglePrevious), so
					// this should hold whenever the click gets here.
					assert (current > begin);
					current--;
					// refreshProgramPoint must run first: labelRefresh and loadModel read the
					// programPointId it sets from the new index.
					refreshProgramPoint();
					labelRefresh();
					loadModel();
					// The toggles run after the index changes, so stepping onto the first or last
					// point disables the matching button.
					togglePrevious();
					toggleNext();
					highlight();
				}

			}
		});
		panel.add(btnPrevious);

		btnNext = new JButton("Next");
		btnNext.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (btnNext.isEnabled()) {
					// Mirrors the Previous handler; toggleNext keeps the button enabled only while
					// current < end.
					assert (current < end);
					current++;
					refreshProgramPoint();
					labelRefresh();
					loadModel();
					togglePrevious();
					toggleNext();
					highlight();
				}
			}
		});
		panel.add(btnNext);
		
		
		JTabbedPane tabbedOpPane = new JTabbedPane(JTabbedPane.TOP);
		add(tabbedOpPane, BorderLayout.SOUTH);
		
		JPanel basicOpPanel =new JPanel();
		// Four rows by two columns; each of the basic and WPC tabs receives six buttons, and the
		// transfer tab three.
		basicOpPanel.setLayout(new GridLayout(4,2));
		tabbedOpPane.addTab("Basic Operations", null, basicOpPanel, null);
		
		
		JPanel wpcOpPanel =new JPanel();
		wpcOpPanel.setLayout(new GridLayout(4,2));
		tabbedOpPane.addTab("WPC Operations", null, wpcOpPanel, null);
		
		
		JPanel transferOpPanel = new JPanel();
		transferOpPanel.setLayout(new GridLayout(4,2));
		tabbedOpPane.addTab("Transfer Operations", null, transferOpPanel, null);
		
		
		btnDelete = new JButton("Delete Formula");
		btnDelete.setToolTipText("\u5220\u9664\u88ab\u9009\u4e2d\u7684\u516c\u5f0f");
		btnDelete.addActionListener(new DeleteFormulaListener(formulasTable, this,programPointId));
		basicOpPanel.add(btnDelete);
		
		btnDeduce = new JButton("Deduce Prove");
		btnDeduce.setToolTipText("\u4ee5\u5f53\u524d\u7a0b\u5e8f\u70b9\u4e0a\u7684\u67d0\u4e9b\u516c\u5f0f\u4f5c\u4e3a\u524d\u63d0\uff0c\u4f7f\u7528Z3\u8fdb\u884c\u903b\u8f91\u63a8\u7406");
		btnDeduce.addMouseListener(new DeduceProveMouseListener(this,formulasTable));
		basicOpPanel.add(btnDeduce);
		
		btnBridgeDeduce = new JButton("Bridge Prove");
		btnBridgeDeduce.setToolTipText("\u8981\u8bc1\u660eexpr1 == expr2@pid, \u5728\u5f53\u524d\u7a0b\u5e8f\u70b9\u4e0a\u5bfb\u627eexpr1==expr3@pid\uff0c\u7136\u540e\u5728\u7a0b\u5e8f\u70b9pid\u4e0a\u8bc1\u660eexpr2==expr3\u6210\u7acb\uff0c\u56e0\u6b64\u4e5f\u5c31\u8bc1\u660e\u4e86expr1 == expr2@pid\u6210\u7acb");
		btnBridgeDeduce.addMouseListener(new BridgeDeduceProveMouseListener(this,formulasTable));
		basicOpPanel.add(btnBridgeDeduce);
		
		btnInstantiate = new JButton ("Instantiate Pre/Post condition of Invocation");
		btnInstantiate.setToolTipText("\u6839\u636e\u88ab\u8c03\u7528method\u7684\u524d\u540e\u7f6e\u6761\u4ef6\uff0c\u5b9e\u4f8b\u5316\u5f53\u524d\u7684\u4f8b\u7a0b\u8c03\u7528\u7684\u524d\u540e\u7f6e\u6761\u4ef6\u3002");
		btnInstantiate.addActionListener(new InstantiatePrePostForMethodInvocActionListener(this,formulasTable));
		// Starts enabled; refreshProgramPoint later enables or disables it for each point shown.
		btnInstantiate.setEnabled(true);
		basicOpPanel.add(btnInstantiate);
		
		btnAtProve = new JButton ("@Prove");
		btnAtProve.setToolTipText("\u5728\u7a0b\u5e8f\u70b9ppt\u4e0a\uff0c\u5982\u679cexp\u6210\u7acb\u5219\u53ef\u4ee5\u8bc1\u660eexp@ppt\u4e5f\u6210\u7acb");
		btnAtProve.addActionListener(new AtProveListener(this,formulasTable));
		basicOpPanel.add(btnAtProve);
		
		btnWPCalculator = new JButton ("WPC:Single Step");
		btnWPCalculator.setToolTipText("\u8ba1\u7b97\u9009\u4e2d\u516c\u5f0f\u5728\u524d\u9a71\u7a0b\u5e8f\u70b9\u4e0a\u7684\u524d\u7f6e\u6761\u4ef6");
		btnWPCalculator.addActionListener(new WPCSingleStepActionListener(this,formulasTable));
		wpcOpPanel.add(btnWPCalculator);
		
		btnBBPrecon = new JButton ("WPC:one statement");
		btnBBPrecon.setToolTipText("\u8ba1\u7b97\u9009\u4e2d\u516c\u5f0f\u5728\u4e00\u4e2a\u8bed\u53e5\u4e4b\u524d\u7684\u524d\u7f6e\u6761\u4ef6");
		btnBBPrecon.addActionListener(new WPCStatementActionListener(this,formulasTable));
		wpcOpPanel.add(btnBBPrecon);
		

		btnNodeSet = new JButton ("Go to method declaration");
		btnNodeSet.setToolTipText("\u8f6c\u5230\u5b9a\u4e49Method\u7684\u6587\u4ef6\u4f4d\u7f6e");
		btnNodeSet.addActionListener(new GoToMethodDecListener(this));
		basicOpPanel.add(btnNodeSet);
		
		btnSelectPremises = new JButton ("WPC: to beginning");
		btnSelectPremises.setToolTipText("\u8ba1\u7b97\u9009\u4e2d\u7684\u516c\u5f0f\u5728method\u5165\u53e3\u5904\u7684\u524d\u7f6e\u6761\u4ef6");
		btnSelectPremises.addActionListener(new WPCStartActionListener(this,formulasTable));
		wpcOpPanel.add(btnSelectPremises);
		
		btnEquivAtBegin = new JButton ("Equivalent expression at beginning");
		btnEquivAtBegin.setToolTipText("\u8f93\u5165\u4e00\u4e2a\u8868\u8fbe\u5f0fexp\uff0c\u8ba1\u7b97\u8be5\u8868\u8fbe\u5f0f\u5728method\u5165\u53e3\u5904\u7684\u7b49\u4ef7\u8868\u8fbe\u5f0fexp'\uff0c\u5e76\u4ee5\u516c\u5f0fexp == exp' @ entrance\u7684\u5b58\u50a8\u4e0b\u6765");
		btnEquivAtBegin.addActionListener(new WPCGetEquivAtBeginListener(this));
		wpcOpPanel.add(btnEquivAtBegin);
		
		
		btnWPForLoop = new JButton ("WPC: prepare for Loop");
		btnWPForLoop.setToolTipText("\u5bf9\u5faa\u73af\u8fdb\u884c\u9884\u5904\u7406\uff0c\u4ee5\u4fbf\u8ba1\u7b97\u524d\u7f6e\u6761\u4ef6");
		btnWPForLoop.addActionListener(new Z3ProveListener(this));
		wpcOpPanel.add(btnWPForLoop);
		
		btnMemoryValue = new JButton ("Modified Mem : value");
		btnMemoryValue.setToolTipText("\u8f93\u5165\u88ab\u4fee\u6539\u7684\u5185\u5b58\u96c6\u5408\u548c\u5bf9\u5e94\u7684\u65b0\u503c");
		btnMemoryValue.addActionListener(new ModifiedMemoryAndNewValueAction(this));
		wpcOpPanel.add(btnMemoryValue);
		
		// ---------------------------------------------------- T R A N S F E R   R E L A T E D ------------------------------------------------------------
		btnTransfer = new JButton("Transfer");
		btnTransfer.setToolTipText("\u516c\u5f0f\u4f20\u64ad\u5230\u540e\u7ee7\u7a0b\u5e8f\u70b9\uff0c\u53ef\u80fd\u5728\u672c\u7a0b\u5e8f\u70b9\u751f\u6210\u5fc5\u8981\u7684\u6761\u4ef6");
		btnTransfer.addActionListener(new TransferActionListener(this,formulasTable));
		transferOpPanel.add(btnTransfer);
	
		btnTransfer = new JButton("Transfer across treated statement");
		btnTransfer.setToolTipText("\u516c\u5f0f\u4f20\u64ad\u5230\u540e\u7ee7\u7a0b\u5e8f\u70b9\uff0c\u53ef\u80fd\u5728\u672c\u7a0b\u5e8f\u70b9\u751f\u6210\u5fc5\u8981\u7684\u6761\u4ef6");
		btnTransfer.addActionListener(new TransferAcrossTreatedStatementActionListener(this,formulasTable));
		transferOpPanel.add(btnTransfer);	
	
		
		// After this third assignment the btnTransfer field refers to this button, so
		// enableTransfer and disableTransfer change this one and not the two added above.
		btnTransfer = new JButton("Continuously Transfer ");
		btnTransfer.setToolTipText("\u53ea\u8981\u5de5\u5177\u80fd\u591f\u8bc1\u660eMemory Scope\u4e0d\u4f1a\u88ab\u4fee\u6539\uff0c\u5c06\u516c\u5f0f\u5c3d\u91cf\u5411\u540e\u4f20\u64ad\u3002");
		btnTransfer.addActionListener(new CountinouslyTransferActionListener(this,formulasTable));
		transferOpPanel.add(btnTransfer);
		
		
		// ---------------------------------------------------- ASSERTS RELATED ------------------------------------------------------------
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		add(tabbedPane, BorderLayout.CENTER);
		
		JPanel assertions = new JPanel();
		tabbedPane.addTab("Assertions", null, assertions, null);
		assertions.setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollPane = new JScrollPane();
		assertions.add(scrollPane);
		
		formulasTable.addMouseListener(new FormulaTabMouseListener(ProgramPointView.this,formulasTable));
		
		// Until a point is loaded the table holds three empty seven-column rows, the same shape
		// loadModel falls back to when a point has no model.
		formulasTable.setModel(new FormulaTableModel(
			new Object[][] {
				new Object[]{null,null,null,null,null,null, null},
				new Object[7],
				new Object[7],
			},
			new String[] {
				"ID", "Formula","P By","P Tp", "Type", "Grp","Prvd"	
			}
		));
		
		scrollPane.setViewportView(formulasTable);
	}

	
	/**
	 * Assigned in the constructor through createPPTViewPopupMenu and shown by
	 * showFormuTabPopUpMenu.
	 */
	private JPopupMenu popupMenuFormula ;
	
	
	/**
	 * Builds the popup menu for the formula table.
	 */
	
	private JPopupMenu createPPTViewPopupMenu(){
		// Each menu item gets its own listener instance, bound like the matching button to this
		// view and formulasTable, so the constructor must call this only after formulasTable
		// exists.
		JPopupMenu menu = new JPopupMenu();
		
		//definition of the menu item
		JMenuItem menuDelete = new JMenuItem("Delete Formula");
		menuDelete.setToolTipText("\u5220\u9664\u9009\u4e2d\u7684\u516c\u5f0f");
		menuDelete.addActionListener(new DeleteFormulaListener(formulasTable, this,programPointId ));
		menu.add(menuDelete);
		
		JMenuItem menuTransfer = new JMenuItem("Transfer");
		menuTransfer.setToolTipText("\u5c06\u9009\u4e2d\u516c\u5f0f\u4f20\u64ad\u5230\u540e\u7eed\u7a0b\u5e8f\u70b9");
		menuTransfer.addActionListener(new TransferActionListener(this,formulasTable));
		menu.add(menuTransfer);
		
		JMenuItem menuDeduce = new JMenuItem("Deduce Prove");
		menuDeduce.setToolTipText("\u4ee5\u5f53\u524d\u7a0b\u5e8f\u70b9\u4e0a\u7684\u516c\u5f0f\u4f5c\u4e3a\u524d\u63d0\uff0c\u8fdb\u884c\u903b\u8f91\u63a8\u5bfc\u6765\u8bc1\u660e\u5f53\u524d\u9009\u4e2d\u7684\u516c\u5f0f");
		menuDeduce.addMouseListener(new DeduceProveMouseListener(this,formulasTable));
		menu.add(menuDeduce);
		
	
		JMenuItem menuAtProve = new JMenuItem("@Prove");
		menuAtProve.setToolTipText("\u901a\u8fc7\u5f53\u524d\u7a0b\u5e8f\u70b9\u4e0a\u7684\u516c\u5f0fexp\u6765\u8bc1\u660e\u516c\u5f0fexp@ppt");
		menuAtProve.addActionListener(new AtProveListener(this,formulasTable));
		menu.add(menuAtProve);
		
		JMenuItem menuWPCalculator = new JMenuItem ("WPC:Single Step");
		menuWPCalculator.setToolTipText("\u8ba1\u7b97\u9009\u4e2d\u516c\u5f0f\u5728\u524d\u9a71\u7a0b\u5e8f\u70b9\u4e0a\u7684\u524d\u7f6e\u6761\u4ef6");
		menuWPCalculator.addActionListener(new WPCSingleStepActionListener(this,formulasTable));
		menu.add(menuWPCalculator);
		
		JMenuItem menuBBPrecon = new JMenuItem ("WPC:one statement");
		menuBBPrecon.setToolTipText("\u8ba1\u7b97\u9009\u4e2d\u516c\u5f0f\u5728\u4e00\u4e2a\u8bed\u53e5\u4e4b\u524d\u7684\u524d\u7f6e\u6761\u4ef6");
		menuBBPrecon.addActionListener(new WPCStatementActionListener(this,formulasTable));
		menu.add(menuBBPrecon);
		
		JMenuItem menuSelectPremises = new JMenuItem("WPC: to beginning");
		menuSelectPremises.setToolTipText("\u8ba1\u7b97\u9009\u4e2d\u7684\u516c\u5f0f\u5728method\u5165\u53e3\u5904\u7684\u524d\u7f6e\u6761\u4ef6");
		menuSelectPremises.addActionListener(new WPCStartActionListener(this,formulasTable));
		menu.add(menuSelectPremises);

		
		
		
		return menu;
	}
	
	
	
	
	
	/**
	 * Requires a non-empty ppts and current within begin..end, since it reads the point at current
	 * without a bounds check.
	 */
	private void refreshProgramPoint(){
		 programPointId = ppts.get(current).getPid();
		 
		 //if it is invocation or array creation temp var,  Instantiate pre/post condition is allowed.
		 if (Demo.projectExt.pptToMinvoc.keySet().contains(programPointId))  {
			 // A point is eligible when its id is a key in either the method-invocation map or the
			 // array-creation map.
			 enableInstantiate();
		 } else if (Demo.projectExt.pptToArrayCreation.keySet().contains(programPointId))
		 { 
			 enableInstantiate();
		 } else {
			 disableInstantiate();
		 }
		 
		 //The memory-value input is only allowed at a program point right after a statement.
		 if (!Demo.project.isPPTAfterOneStatement(programPointId)){
			 disableMemoryValue();
		 } else
		 {
			 enableMemoryValue();
		 }
		 
		 
	}
	private void labelRefresh() {
		// The label shows the id cached by refreshProgramPoint, not one read from ppts.
		pptLabel.setText("Current Program point: " + '\n' + programPointId);
		
		String hintStr = Demo.project.getHintForPPT(programPointId);
		pptHintLabel.setText(hintStr);
		
	}
	
	
	/**
	 * Redraws the labels and the table for the point already shown, leaving the index and the
	 * button states as they are.
	 */
	public void refresh() {
		labelRefresh();
		loadModel();
	}
	
	/**
	 * For three points this gives begin 0, end 2, current 0: the first point is shown, Previous is
	 * disabled and Next enabled. For an empty list end is -1, nothing is loaded and programPointId
	 * keeps its old value, and since 0 <= 0 and 0 >= -1 both navigation buttons end up disabled.
	 */
	public void loadProgramPoints(List<ProgramPoint> ppts) {
		this.ppts = ppts;
		begin = 0;
		end = ppts.size() - 1;
		current = 0;
		// The toggles below run even for an empty list so that both buttons are still disabled.
		if (end>=0) {	
			refreshProgramPoint();
			labelRefresh();
			loadModel();
			highlight();
		}
		togglePrevious();
		toggleNext();
	}

	public int getProgramPointId() {
		return programPointId;
	}

	@Override
	public void loadModel() {
		if (programPointId >= 0) {
			loadModel(programPointId);
		}
	}

	@Override
	public void saveModel() {
		if (programPointId >= 0) {
			saveModel(programPointId);
		}
	}
	
	/**
	 * Builds one row per formula plus one trailing empty row; showFormuTabPopUpMenu relies on that
	 * last row being blank and shows no menu for it.
	 */
	public void loadModel(int id) {
		final ProgramPointModel pptModel = Demo.projectExt.pptModels.get(id);
		if (pptModel != null) {
			final List<Formula> formulas = pptModel.getFormulas();
			int size = formulas.size();
			
			curPointFormulaCount = size;
			
			Object[][] objects = new Object[size + 1][7];
			
			for (int i = 0; i < size; i += 1) {
				Formula formula = formulas.get(i);
				
				if (formula.getId()==-1) {
					// An id of -1 is shown as an empty cell rather than as -1.
					objects[i][0] = null;
				} else 
				{
					// Boxed as Integer to match the Integer class that FormulaTableModel declares
					// for the ID column.
					objects[i][0] = (Integer)formula.getId();
				}

				objects[i][1] = formula.getFormula();
				
				// Joins the proved-by entries with ", ", so entries 3 and 7 give "3, 7"; a null or
				// empty list gives "".
				String provedBy="";
					//makeup string for provedby
				if (formula.getProvedby()==null || formula.getProvedby().size()==0){
					provedBy +="";
				} else {
					provedBy +=formula.getProvedby().get(0);							
					for (int sz=1;sz<formula.getProvedby().size();sz++)	{
						provedBy +=", ";
						provedBy +=formula.getProvedby().get(sz);									
					};
				}					
				
				objects[i][2] = provedBy;

				//make up the string for the proved-by type
				if (formula.getStatus()==false) {
					objects[i][3] = "";
				}else {
					objects[i][3]= Formula.PROVEDBYTYPE[formula.getProvedbyType()];
				}
				
				// getType and getGroupby are used as indexes, so they must lie within FORMULATYPE
				// and GROUPBY.
				objects[i][4] = Formula.FORMULATYPE[formula.getType()];
				objects[i][5] = Formula.GROUPBY[formula.getGroupby()];
				if (formula.getStatus()==false)
				objects[i][6] = "unproved";
				else 
					objects[i][6] = "proved";
			}
			
			// A new model replaces the old one on every load instead of the rows being updated in
			// place.
			formulasTable.setModel(new FormulaTableModel(objects,
					new String[] { "ID", "Formula","P By","P Tp", "Type", "Grp","Prvd" }));
			
		} else {
			// No model is stored for this id, so three empty rows are shown and the count is reset
			// to 0.
			curPointFormulaCount = 0;
			Object[][] objects = new Object[][] { new Object[7], new Object[7], new Object[7] };
			formulasTable.setModel(new FormulaTableModel(objects,
					new String[] { "ID", "Formula","P By","P Tp", "Type","Grp","Prvd" }));
		}
		adjustColumnsWidth(); //TODO: Adjust column width does not work.
	}
	

	public void saveModel(int id) {
		
	}
	
	
	public JButton getBtnPrevious() {
		return btnPrevious;
	}

	public JButton getBtnNext() {
		return btnNext;
	}
	
	private void togglePrevious() {
		// Also disables the button for an empty list, where begin and current are both 0.
		if (current <= begin) {
			btnPrevious.setEnabled(false);
		} else {
			btnPrevious.setEnabled(true);
		}
	}
	
	private void toggleNext() {
		// For an empty list end is -1, so current 0 already counts as past the end.
		if (current >= end) {
			btnNext.setEnabled(false);
		} else {
			btnNext.setEnabled(true);
		}
	}
	
	
	
	/**
	 * The current point's whole range is highlighted first; predecessor and successor segments are
	 * then added in yellow and green with highlightnoclear. A segment that does not overlap the
	 * current range is marked whole. If it overlaps, only one character is marked so the current
	 * range stays visible: for current 10..20, a predecessor 5..30 containing it marks 4..5, a
	 * predecessor 5..12 marks 11..12, a successor 5..30 marks 30..31 and a successor 15..25 marks
	 * 15..16.
	 */
	private void highlight() {
		if (ppts.size() == 0) {
			return;
		}
		ProgramPoint currentPPT = ppts.get(current);
		FileOpenListener.highlight(Demo.jta,  currentPPT.getStart(), currentPPT.getEnd());

		
		int curStart = currentPPT.getStart();
		int curEnd = currentPPT.getEnd();
				
		// Either lookup may return null, in which case that side is skipped.
		ArrayList<Integer> preds = ProgramPointUtils.getPredProgramPoints(currentPPT.getPid());
		ArrayList<Integer> succs = ProgramPointUtils.getSuccProgramPoints(currentPPT.getPid());

		
		if(preds != null) {
			for(Integer preId : preds) {
				ArrayList<Integer> seg = Demo.project.getFocusSeg(preId);
				// Points without a two-element [start, end] focus segment are skipped rather than
				// highlighted.
				if (seg == null || seg.size() != 2) {
					continue;
				}
				int prevStart=seg.get(0);
				int prevEnd=seg.get(1);
				
				// pre BBL and cur BBL is overlap
				if (prevStart<=curEnd && prevEnd>=curStart ){
					
					if (prevStart <=curStart && prevEnd>=curEnd){
						//one BBL include the other
						FileOpenListener.highlightnoclear(Demo.jta, prevStart-1, prevStart,Color.yellow);
					} else{
						FileOpenListener.highlightnoclear(Demo.jta, prevEnd-1, prevEnd,Color.yellow);
					} 
				} 
				
				else
				FileOpenListener.highlightnoclear(Demo.jta, prevStart, prevEnd, Color.yellow);
			}
		}		
		
		if(succs != null) {
			for(Integer succId : succs) {
				ArrayList<Integer> seg = Demo.project.getFocusSeg(succId);
				if (seg == null || seg.size() != 2) {
					continue;
				}
				
				int succStart=seg.get(0);
				int succEnd=seg.get(1);
				
				// succ BBL and cur BBL is overlap
				if (succStart<=curEnd && succEnd>=curStart ){
					
					if (succStart <=curStart && succEnd>=curEnd){
						//one BBL include the other
						FileOpenListener.highlightnoclear(Demo.jta, succEnd, succEnd+1,Color.green);
					} else{
						FileOpenListener.highlightnoclear(Demo.jta, succStart, succStart+1,Color.green);
					} 
				} 
				
				else
				FileOpenListener.highlightnoclear(Demo.jta, seg.get(0), seg.get(1), Color.green);
			}
		}
		

	}
	
	
	/**
	 * Returns the current program point, or null if there is none.
	 */
	public ProgramPoint getCurrentPPT() {
		// ppts must have been set by loadProgramPoints before this is called; the size check
		// covers only an empty list.
		if (ppts.size() == 0) {
			return null; 
		}
		ProgramPoint currentPPT = ppts.get(current);
		return currentPPT;

	}
	
	void adjustColumnsWidth(){
		
	}

	
	public void disableDeduce(){
		btnDeduce.setEnabled(false);

	}
	
	public void enableDeduce(){
		btnDeduce.setEnabled(true);
		
	}
	
	public void disableTransfer(){
		btnTransfer.setEnabled(false);
		
	}
	
	public void enableTransfer(){
		btnTransfer.setEnabled(true);
		
	}

	public void disableDelete(){
		btnDelete.setEnabled(false);
		
	}
	
	private void disableMemoryValue() {
		btnMemoryValue.setEnabled(false);
		
	}

	private void enableMemoryValue() {
		btnMemoryValue.setEnabled(true);
		
	}

	public void enableDelete(){
		btnDelete.setEnabled(true);
		
	}
	
	public void disableInstantiate(){
		btnInstantiate.setEnabled(false);
	}
	
	public void enableInstantiate(){
		btnInstantiate.setEnabled(true);	
	}
	
	public void showFormuTabPopUpMenu(MouseEvent e ){
		// With zero or one selected row, the row under the pointer becomes the selection before
		// the menu shows; with several rows selected, the menu shows without touching the
		// selection, so a multi-row choice is kept for the operation.
		int[] rowsSelected = formulasTable.getSelectedRows();
		if (rowsSelected.length<=1){
			int row = formulasTable.rowAtPoint (e.getPoint());
			// A click below or outside the rows gives -1 and does nothing.
			if (row==-1) return;
			formulasTable.setRowSelectionInterval(row, row);	
			// The last row is the blank row loadModel appends, so it can be selected but gets no
			// menu.
			if (row>=formulasTable.getRowCount()-1 ) return;
			popupMenuFormula.show(e.getComponent(),e.getX(), e.getY());
		} else {
			popupMenuFormula.show(e.getComponent(),e.getX(), e.getY());
		}
	}
	
	/**
	 * Makes the table read-only: formulas change only through the operation listeners followed by
	 * a reload.
	 */
	private final class FormulaTableModel extends DefaultTableModel {

		
		/**
		 * One class per column, seven in all, matching the seven column names; JTable uses them to
		 * pick renderers, so the ID column is drawn as a number.
		 */
		Class[] columnTypes = new Class[] {
			Integer.class,String.class, String.class,String.class,String.class,String.class, String.class
		};
		private FormulaTableModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
		}
		public Class getColumnClass(int columnIndex) {
			return columnTypes[columnIndex];
		}
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}

}
