/*
 * Shows, in its own window, the memory that the statement before one program point modifies, with
 * each location's new value, in a three-column table the user can edit. It can also turn the
 * edited rows back into expressions. The constructor gets the modified locations from the spec and
 * their new values from a full-iteration loop analysis, and InitMemoryValuePanel lays them out. It
 * wires four buttons to listeners that receive this window. A reference location takes one row
 * keyed "theValue". A location reached through a member function call takes one row per attribute
 * of the object's class or interface, with the location text on the first row only.
 * getModifiedMemory and getModifiedMemoryValue read that layout back, treating a blank location
 * cell as a continuation of the location above.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.LambdaExprNode;
import edu.melnevan.cs.antlr.MakeSetExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.MethodInfoAnalysis;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.StatementUtils;
import edu.melnevan.cs.util.TypeUtils;
import edu.melnevan.cs.util.WeakestPrecondition.LoopStatementUtils;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import org.eclipse.jdt.core.dom.Statement;

class WindowMemoryValue extends JFrame {

	private JLabel titleLabel;
	private JButton btnConfirm;
	private JButton btnCancel;
	private JButton btnAdd;
	private JButton btnDelete;
	JTable memValueTable = new JTable();
	
	private Integer programPointId; //ProgramPoint Id
	private ProgramPointView pptv;
	
	/**
	 * While forceConcentrate has it disabled, this owner frame takes no input; closeWindow enables
	 * it again.
	 */
	private JFrame myOwner;
	
	public ProgramPointView getProgramPointView() {
		return pptv;
	}
	
	/**
	 * The frame is only hidden, so its table and fields stay available to any caller that still
	 * holds it.
	 */
	public void closeWindow() {
		myOwner.setEnabled(true);
		this.setVisible(false);
	}
	public void forceConcentrate() {
		myOwner.setEnabled(false);
	}
	
	public WindowMemoryValue(JFrame owner, ProgramPointView ppView) {
		//setting local parameters
		pptv				= ppView;
		programPointId		= pptv.getProgramPointId();
		myOwner				= owner;
		
		//set listener
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing from the title bar goes through closeWindow too, so the owner is never
				// left disabled.
				closeWindow();
			}
		});
		
		//set visual components
		this.setLayout(new BorderLayout());
		
		// The span covered is from the program point just before that statement up to this one,
		// which is the range the modified-memory formula is asked for.
		Statement stBefore = Demo.project.getStBeforePPT(programPointId);
		int pptBeforeStatement = Demo.project.getPPTBeforeStatement(stBefore);
		Set<Object> dependencies = new HashSet<Object>();
		
		List<ExprNode> modifiedMemory = StatementUtils.
				getRhoDisjointModifiedMemoryFormulaFromSpec(pptBeforeStatement, programPointId, null);
		List<ExprNode> newValues = null;
		// When there is no modified memory, newValues stays null.
		if (modifiedMemory != null)
			newValues = LoopStatementUtils.
				getNewValueOfModiMemList_ByFullIterations_FromSpec(stBefore, modifiedMemory, dependencies);
		// The table pairs each location with the value at the same index in newValues.
		assert modifiedMemory.size() == newValues.size(); // same size
		
		JScrollPane centerPanel = InitMemoryValuePanel(modifiedMemory, newValues);
		this.add(centerPanel, BorderLayout.CENTER);
		//Initialize NorthPanel
		titleLabel = new JLabel("Modified Memory & New Values");
		JPanel northPanel = new JPanel();
		northPanel.add(titleLabel);
		this.add(northPanel, BorderLayout.NORTH);
		
		//Initialize SouthPanel: four buttons 
		JPanel southPanel = new JPanel();
		btnConfirm = new JButton("Confirm");
		btnConfirm.addActionListener(new EditMemoryNewValueActionListener(this));
		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new CancelMemoryNewValueActionListener(this));
		btnAdd = new JButton("Add");
		btnAdd.addActionListener(new AddMemoryNewValueActionListener(this));
		btnDelete = new JButton("Delete");
		btnDelete.addActionListener(new DeleteMemoryValueActionListener(this));
		southPanel.add(btnConfirm);
		southPanel.add(btnCancel);
		southPanel.add(btnAdd);
		southPanel.add(btnDelete);
		this.add(southPanel, BorderLayout.SOUTH);
		
		//Dealing with the title
		this.setTitle("Modified Memory & New Values");
		this.setSize(800, 500);
		this.setVisible(true);
		//Set Window at the center of the screen
		this.setLocationRelativeTo(null);
	}

	/**
	 * Fills memValueTable and wraps it in a scroll pane; with no modified memory the table gets
	 * one empty placeholder row.
	 */
	private JScrollPane InitMemoryValuePanel(List<ExprNode> modifiedMemory, List<ExprNode> newValues) {
		String[] columnTitle = {"Modified Memory", "Key", "New Value"};
		Object[][] rowData = new Object[1][3];
		MemValueTableModel mvModel = new MemValueTableModel(rowData, columnTitle);
		
		if (modifiedMemory != null && !modifiedMemory.isEmpty()) {
			List<String> mmemStrs 	= new ArrayList<String>();
			List<String> keyStrs	= new ArrayList<String>();
			List<String> valStrs	= new ArrayList<String>();
			for (int ind = 0; ind < modifiedMemory.size(); ++ind) {
				ExprNode nMemInd = modifiedMemory.get(ind);
				ExprNode nCoreMemInd = nMemInd;
				// Unwraps lambdas to reach the location itself, e.g. Lambda(MakeSet(Ref x))
				// becomes MakeSet(Ref x) and then, by the next test, Ref x.
				while (nCoreMemInd instanceof LambdaExprNode)
					nCoreMemInd = nCoreMemInd.getOpndNoCopy(0); // Lambda ==> op 0
				if (nCoreMemInd instanceof MakeSetExprNode &&
					nCoreMemInd.getOpndNoCopy(0) instanceof RefExprNode) // TODO Hard Coding
					nCoreMemInd = nCoreMemInd.getOpndNoCopy(0);
				ExprNode nValueInd;
				// Without computed values, each location shows the identifier "unknown".
				if (newValues != null)
					nValueInd = newValues.get(ind);
				else
					nValueInd = ExprNodeFactory.createID("unknown", null);
				// Pairs whose operand 0 is a member call naming an attribute and whose operand 1
				// is its value, as getExprFromAttPair expects.
				List<ExprNode> attPairs = MethodInfoAnalysis.getAttributeValueList(nValueInd);
				// A plain reference holds a single value, so it gets a single row.
				if (nCoreMemInd instanceof RefExprNode) {
					mmemStrs.add(nMemInd.toString());
					keyStrs.add("theValue");
					valStrs.add(nValueInd.toString());
				}
				else if (nCoreMemInd instanceof MemberFunctionCallExprNode) {
					// The object's static type name picks the class or interface model whose
					// attributes become the row keys; locations of any other kind add no rows.
					ExprNode obj = nCoreMemInd.getOpndNoCopy(0);
					TypeForExprNode t = obj.getType();
					String clsName = t.getDefName();
					if (Demo.projectExt.classModels.containsKey(clsName)) {
						ClassModel cm = Demo.projectExt.classModels.get(clsName);
						List<Function> funcs = cm.getFunctions();
						boolean firstAtt = true;
						for (Function f : funcs) {
							// Only members whose symbol type is "attrib" count as attributes.
							if (!f.getSymbolType().equals("attrib"))
								continue;
							String fName = f.getFuncName();
							ExprNode vExpr = getExprFromAttPair(attPairs, fName);
							// Only the first attribute row carries the location text; e.g. object
							// o with attributes a and b gives ("loc","a",va) and ("","b",vb),
							// which the readers group back under "loc".
							if (firstAtt) {
								mmemStrs.add(nMemInd.toString());
								firstAtt = false;
							}
							else
								mmemStrs.add("");
							keyStrs.add(fName);
							// An attribute with no matching pair in the value shows "unknown".
							if (vExpr == null)
								valStrs.add("unknown");
							else
								valStrs.add(vExpr.toString());
						}
					}
					else if (Demo.projectExt.interfaceModels.containsKey(clsName)) { // TODO not cope with extension of interfaces YET
						InterfaceModel im = Demo.projectExt.interfaceModels.get(clsName);
						List<FuncSymbol> funcs = im.getFunctionSymbols();
						boolean firstAtt = true;
						for (FuncSymbol f : funcs) {
							if (!f.getSymbolType().equals("attrib"))
								continue;
							String fName = f.getFuncName();
							ExprNode vExpr = getExprFromAttPair(attPairs, fName);
							if (firstAtt) {
								mmemStrs.add(nMemInd.toString());
								firstAtt = false;
							}
							else
								mmemStrs.add("");
							keyStrs.add(fName);
							if (vExpr == null)
								valStrs.add("unknown");
							else
								valStrs.add(vExpr.toString());
						}
					}
				}
				// The array holds all rows gathered so far plus one trailing row of nulls, which
				// the readers stop at. Two gathered rows give a 3-row array.
				int size = mmemStrs.size();
				rowData		= new Object[size + 1][3];
				for (int i = 0; i < size; ++i) {
					rowData[i][0] = mmemStrs.get(i);
					rowData[i][1] = keyStrs.get(i);
					rowData[i][2] = valStrs.get(i);
				}
				// The model is rebuilt after each location, so after the last pass it holds every
				// row.
				memValueTable.setModel(new MemValueTableModel(rowData, columnTitle )); // Model can be replaced
				adjustTableColumnWidth(3);
				memValueTable.repaint();
			}
		}
		else {
			memValueTable.setModel(mvModel); // Model can be replaced
			adjustTableColumnWidth(3);
		}
		
		
		//create the scroll pane holding the table
		JScrollPane scpane = new JScrollPane();
		scpane.add(memValueTable);
		// Setting the viewport view is what makes the table the scrolled content.
		scpane.setViewportView(memValueTable);
		return scpane;
	}
	
	/**
	 * Single-row selection, all columns resizable, preferred widths 200, 120 and 460 (780 in all)
	 * to fit the 800-pixel-wide window.
	 */
	private void adjustTableColumnWidth(int width) {

		memValueTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
		TableColumnModel cmodel = memValueTable.getColumnModel(); 
		memValueTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS); 	
		cmodel.getColumn(0).setResizable(true); 
		cmodel.getColumn(1).setResizable(true); 
		cmodel.getColumn(2).setResizable(true); 
		
		cmodel.getColumn(0).setPreferredWidth(200); 
		cmodel.getColumn(1).setPreferredWidth(120); 
		cmodel.getColumn(2).setPreferredWidth(460);
		
		memValueTable.setColumnModel(cmodel);
		
	}

	/**
	 * Returns operand 1 of the first pair whose operand 0 member call is named fName, or null when
	 * the list is null or nothing matches. Operand 0 of every pair is cast to
	 * MemberFunctionCallExprNode.
	 */
	private ExprNode getExprFromAttPair(List<ExprNode> attPairs, String fName) {
		if (attPairs == null)
			return null;
		for (ExprNode pair : attPairs) {
			MemberFunctionCallExprNode fCall = (MemberFunctionCallExprNode) pair.getOpndNoCopy(0);
			String key = fCall.getFuncName();
			if (fName.equals(key)) 
				return pair.getOpndNoCopy(1);
		}
		return null;
	}

	/**
	 * Parses each location cell into an expression, in row order, and stops at the first null
	 * cell. Blank cells are skipped, so each location appears once. Returns null as soon as one
	 * location fails to parse.
	 */
	public List<ExprNode> getModifiedMemory() {
		List<ExprNode> result = new ArrayList<ExprNode>();
		List<String> modiMemories = new ArrayList<String>();
		MemValueTableModel mvTableModel = (MemValueTableModel) memValueTable.getModel();
		int rowCnt = mvTableModel.getRowCount();
		int iClmMem = mvTableModel.findColumn("Modified Memory");
		int iClmKey = mvTableModel.findColumn("Key");
		int iClmVal = mvTableModel.findColumn("New Value");
		
		for (int i = 0; i < rowCnt; ++i) {
			String memStr = (String) mvTableModel.getValueAt(i, iClmMem);
			if (memStr == null)
				break;
			if (memStr.equals("")) // TODO let it collect the modiMem
				continue;
			ExprNode mmem = ExprNodeUtils.GetExprNodeFromString(memStr);
			if (mmem == null) {
	            System.out.println("The string is not a valid expression " + memStr);
	            return null;
			}
			
			// Types are resolved in the context of this window's program point.
			TypeCheck.assignTypeToExprInPPT(mmem, programPointId, null); // mmem can be too complicated to be a valid one 
			result.add(mmem);
		}
		return result;
	}
	
	/**
	 * Builds one value expression per location, in table order. A reference gives its parsed
	 * value, or "unknown" if the value does not parse. A member-call location gives an && chain of
	 * attribute == value equalities, e.g. rows ("o.f()","a","1"), ("","b","2") give a-of-object ==
	 * 1 && b-of-object == 2.
	 */
	public List<ExprNode> getModifiedMemoryValue(List<ExprNode> modiMems) {
		List<ExprNode> ret					= new ArrayList<ExprNode>();
		MemValueTableModel mvTableModel 	= (MemValueTableModel) memValueTable.getModel();
		int rowCnt = mvTableModel.getRowCount();
		int iClmMem = mvTableModel.findColumn("Modified Memory");
		int iClmKey = mvTableModel.findColumn("Key");
		int iClmVal = mvTableModel.findColumn("New Value");
		
		String prevMemStr		= null;
		ExprNode result			= null;
		for (int i = 0; i < rowCnt; ++i) {
			String memStr = (String) mvTableModel.getValueAt(i, iClmMem);
			if (memStr == null)
				break;
			// A blank cell keeps adding to the location above it.
			if (memStr.equals(""))
				memStr = prevMemStr;
			else {
				// A new location first emits the chain built for the previous one.
				if (result != null)
					ret.add(result);
				result = null;
				prevMemStr = memStr;
			}
			// Rows whose location does not parse or type are skipped.
			ExprNode memExpr = ExprNodeUtils.GetExprNodeFromString(memStr);
			if (memExpr == null) 
				continue;
			TypeCheck.assignTypeToExprInPPT(memExpr, programPointId, null); // mmem can be too complicated to be a valid one 
			if (TypeUtils.isBadType(memExpr.getType()) || memExpr == null)
				continue;
			String	 keyStr = (String) mvTableModel.getValueAt(i, iClmKey);
			String valStr = (String) mvTableModel.getValueAt(i, iClmVal);
			
			ExprNode coreMem = memExpr;
			while (coreMem instanceof LambdaExprNode)
				coreMem = coreMem.getOpndNoCopy(0); 
			if (coreMem instanceof MakeSetExprNode)
				coreMem = coreMem.getOpndNoCopy(0);
			if (coreMem instanceof RefExprNode) {
				// Reference rows count only with key "theValue" or an empty key; other keys give
				// no value.
				if (keyStr.equals("theValue") || keyStr.equals("")) {
					ExprNode value = ExprNodeUtils.GetExprNodeFromString(valStr);
					if (value == null)
						value = ExprNodeFactory.createID("unknown", null); 
					ret.add(value);
					// A reference has no pending chain, so nothing more is emitted for it at the
					// next location.
					result = null;
				}
			}
			else if (coreMem instanceof MemberFunctionCallExprNode) {
				ExprNode objExpr = coreMem.getOpndNoCopy(0);
				ExprNode value = ExprNodeUtils.GetExprNodeFromString(valStr);
				
				TypeForExprNode t = objExpr.getType();
				String clsName = t.getDefName();
				boolean isAtt = false;
				// Keys that are not attributes of the object's class or interface model are
				// dropped, so a user-typed unknown key adds nothing.
				if (Demo.projectExt.classModels.containsKey(clsName)) {
					isAtt = Demo.projectExt.classModels.get(clsName).isAttributeName(keyStr);
				}
				else if (Demo.projectExt.interfaceModels.containsKey(clsName)) {
					isAtt = Demo.projectExt.interfaceModels.get(clsName).isAttributeName(keyStr);
				}
				if (!isAtt)
					continue;				
				
				// The first attribute starts the chain; each later one is joined with &&.
				if (result == null)
					result = ExprNodeFactory.create("==", ExprNodeFactory.createMemberFunctionCall(keyStr, objExpr.copy(), null), value);
				else 
					result = ExprNodeFactory.create("&&", result, 
							ExprNodeFactory.create("==", ExprNodeFactory.createMemberFunctionCall(keyStr, objExpr.copy(), null), value));
			}
		}
		// The last location's chain has no following location to flush it, so it is emitted here.
		if (result != null)
			ret.add(result);
		result = null;
		return ret;
	}
	
}
