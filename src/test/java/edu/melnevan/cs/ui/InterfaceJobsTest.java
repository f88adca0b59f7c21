/*
 * Tests of the Shape interface's specification tables in the interface view. Before each test the
 * sample project is opened and the view loads Shape with tab 0 selected. Each test adds an entry,
 * either straight into the model or through the template window, and finds its row by text in
 * column 1. It then selects that row and clicks Delete, expecting the row to be gone.
 */
package edu.melnevan.cs.ui;

import static edu.melnevan.cs.ui.JobGui.click;
import static edu.melnevan.cs.ui.JobGui.row;
import static edu.melnevan.cs.ui.JobGui.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.ui.view.window.WindowConstraintTemplate;
import edu.melnevan.cs.util.FunctionUtils;

/** Interface-level specification jobs of the interface view. */
public class InterfaceJobsTest {
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	static final String IF = "demo.Shape";

	@Before
	public void openShapeInterfaceView() throws Exception {
		JobGui.openSample();
		JobGui.edt(() -> {
			Demo.interfacePane.loadInterface(IF);
			Demo.interfacePane.getTabbedPane().setSelectedIndex(0);
		});
	}

	/** A declared function symbol shows in FuncSyms, before the inherited tabs; Delete removes it. */
	@Test
	public void editFunctionSymbols() throws Exception {
		assertEquals("Inherited FuncSyms", Demo.interfacePane.getTabbedPane().getTitleAt(2));
		FuncSymbol fs = FunctionUtils.getFuncSymbolFromStr("int weight(int k)");
		fs.setFuncType("attrib");
		assertTrue(FunctionUtils.insertFuncSymbol(IF, fs) > 0);
		// The function symbol was inserted into the model directly, so the view reloads its model
		// before the table is read.
		JobGui.edt(Demo.interfacePane::loadModel);
		JTable table = Demo.interfacePane.getFunctionsTable();
		int r = row(table, 1, "weight");
		// Column 1 holds the function type, a space, then the signature.
		assertEquals("attrib int weight(int k)", table.getModel().getValueAt(r, 1));

		select(table, r);
		click(Demo.interfacePane, "Delete");
		// row gives -1 once no cell in column 1 contains the text.
		assertEquals(-1, row(table, 1, "weight"));
	}

	/** The template window's confirm adds a row to Constrs; Delete on that tab removes it. */
	@Test
	public void editConstraintTemplates() throws Exception {
		JobGui.edt(() -> {
			WindowConstraintTemplate w = new WindowConstraintTemplate(IF, Demo.jf, Demo.interfacePane, 0);
			JobGui.find(w, JTextArea.class, null).setText("this.invariant()");
			// find matches a label only on buttons, so the text area above is found as the first
			// JTextArea.
			JobGui.find(w, JButton.class, "confirm").doClick();
		});
		JTable table = Demo.interfacePane.getPropertiesTable();
		int r = row(table, 1, "this.invariant()");
		assertTrue(r >= 0);

		// Setup left tab 0 showing, so tab 1 is selected before the Delete click.
		JobGui.edt(() -> Demo.interfacePane.getTabbedPane().setSelectedIndex(1));
		select(table, r);
		click(Demo.interfacePane, "Delete");
		assertEquals(-1, row(table, 1, "this.invariant()"));
	}
}
