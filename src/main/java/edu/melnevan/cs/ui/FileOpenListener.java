/*
 * Lets the user pick a Java source file, loads its text and parsed compilation unit into static
 * fields on Demo, and shows each file in its own read-only text-area tab. actionPerformed drives
 * the dialog path: file chooser, remembered lastPath in user preferences, parse, then
 * insertContent and showProblems. parseFile is the entry point from the project tree and from
 * clicks on imports: it reuses an open tab found through Demo.projectExt.file2tab or opens a new
 * one. Each text area's caret listener looks things up by Demo.filePath, not by the tab it belongs
 * to, so Demo.filePath must name the shown file before the caret moves.
 */
package edu.melnevan.cs.ui;

import edu.melnevan.cs.library.LibUtility;
import edu.melnevan.cs.model.Information;
import edu.melnevan.cs.model.ProgramPoint;
import edu.melnevan.cs.ui.view.EmptyOperationPanel;
import edu.melnevan.cs.util.FileManager;
import edu.melnevan.cs.util.JavaParser;
import edu.melnevan.cs.util.ProgramPointUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;

public class FileOpenListener implements ActionListener {

	/**
	 * choose one file 
	 */
	public JFileChooser fileChooserDialog = null;
	/**
	 * Owner of the open dialog; it stays null with the no-argument constructor.
	 */
	public JFrame parent = null;

	public FileOpenListener() {
		iniJFileChooser();
	}

	public FileOpenListener(Demo demo) {
		iniJFileChooser();
		// The demo argument is not read; the owner frame comes from the static Demo.jf.
		parent = Demo.jf;
	}

	/**
	 * initial the fild chooser dialog
	 */
	private void iniJFileChooser() {
		// Same preferences node that actionPerformed writes lastPath into, so a new listener
		// starts the chooser from the last opened file; an empty value means nothing was stored
		// and the default directory is used.
		Preferences pref = Preferences
				.userRoot()
				.node("/edu/melnevan/astparser");
		String lastPath = pref.get("lastPath", "");

		if (!lastPath.equals("")) {
			fileChooserDialog = new JFileChooser(lastPath);
		} else {
			fileChooserDialog = new JFileChooser();
		}

	}

	public void actionPerformed(ActionEvent event) {
		// The chooser instance is reused across actions, so mode, title, filter and an emptied
		// selected file are reset before every showing.
		fileChooserDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooserDialog.setDialogTitle("open a java source file");
		fileChooserDialog.setSelectedFile(new File(""));
		fileChooserDialog.setFileFilter(new JavaFileFilter());

		int index = fileChooserDialog.showOpenDialog(parent);
		if (index == JFileChooser.APPROVE_OPTION) {
			File file = fileChooserDialog.getSelectedFile();
			String fname = fileChooserDialog.getName(fileChooserDialog
					.getSelectedFile());

			Demo.fileName = fname;
			try {
				// The file is rebuilt from the chooser's current directory, Demo.fileDelima and
				// the display name, and existence is checked on that rebuilt path.
				file = new File(fileChooserDialog.getCurrentDirectory()
						.getAbsolutePath()
						+ Demo.fileDelima + fname);
				if (!file.exists()) {
					System.out.println("File not exists!");
					return;
				}

				Preferences pref = Preferences
						.userRoot()
						.node("/edu/melnevan/astparser");
				// Stores the full file path, which iniJFileChooser reads back on the next
				// construction.
				pref.put("lastPath", file.getPath());

				try {
					Demo.fileContent = FileManager.file2String(file, "utf-8");
					// A null unit stops here before any tab exists, and a unit with no type
					// declarations is rejected the same way; only a unit with at least one type
					// gets a tab, then getCUInfo, then the problem report.
					Demo.fileCU = JavaParser.getCU(file);
					if (Demo.fileCU == null) {
						JOptionPane.showMessageDialog(null, "an empty file");
						return;
					}

					if (Demo.fileCU.types().size() == 0) {
						JOptionPane.showMessageDialog(null,
								"an illegal java file");
						return;
					} else {
						insertContent(file.getName(), Demo.fileContent, file
								.getAbsolutePath());
						JavaParser.getCUInfo(Demo.fileCU);
						showProblems();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Switch to the tab of the specified file, opening it in a new tab if it is not open yet
	 */
	public static void parseFile(File file, int pos) {
		// A pos of zero or less leaves the caret where it is, so callers pass -1 to only switch or
		// open; a positive pos moves the caret, which fires that area's caret listener.
		try {
			if (!file.exists()) {
				System.out.println("File not exists!");
				return;
			}
			Iterator iterator = Demo.projectExt.file2tab.keySet().iterator();
			while(iterator.hasNext()) 
			{
				String str = (String)iterator.next();
				if(str.trim().equals(file.getAbsolutePath().trim()))
				{
					// Demo.jta is repointed to the selected file's area so later highlight calls
					// act on the visible tab.
					Demo.tabPane.setSelectedIndex(Demo.projectExt.file2tab.get(file.getAbsolutePath()));
					Demo.tabPane.setVisible(true);
					Demo.jta = Demo.projectExt.file2Jta.get(file.getAbsolutePath());
					if(pos > 0)
					{
						Demo.jta.setCaretPosition(pos);
					}
					return;
				}
			}
			try {
				// insertContent sets Demo.jta to the new area, so the caret move below lands in
				// the freshly opened file.
				Demo.fileContent = FileManager.file2String(file, "utf-8");
				insertContent(file.getName(), Demo.fileContent, file
						.getAbsolutePath());
				if(pos > 0)
				{
					Demo.jta.setCaretPosition(pos);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * insert file content into a new tab
	 * @param fileName
	 * tab title
	 * @param fileContent
	 * file content
	 * @param filePath
	 * absolute file path
	 */
	private static void insertContent(String fileName, String fileContent,
			String filePath) {
	
		
		// Captured once at creation; the caret listener compares the caret against it to tell a
		// position inside the text from the very end.
		final int length = fileContent.length();
		final JTextArea jta=new JTextArea();
	    Demo.jta = jta;
		// Registered by absolute path so parseFile can find this area again instead of opening a
		// second tab.
		Demo.projectExt.file2Jta.put(filePath, jta);
		jta.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				
				jta.setCursor(new Cursor(Cursor.TEXT_CURSOR));
			}
			public void mouseExited(MouseEvent e)
			{
				jta.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
		
		jta.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e) {
				JTextArea p = (JTextArea) e.getComponent();
				// The caret is shown only while the area has focus, which keeps a single visible
				// caret across tabs.
				p.getCaret().setVisible(false);
				
			}
			@Override
			public void focusGained(FocusEvent e) {
				JTextArea p = (JTextArea) e.getComponent();
				p.getCaret().setVisible(true);
			}
		});
		
		// click at the jta
		jta.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				try {
					int cur = jta.getCaretPosition();
					Demo.curPosInFile = cur;
					boolean opnViewModified = false;
					
					// Guarded because at position 0 there is no preceding character and
					// getText(-1, 1) would throw.
					if (cur > 0)
						Demo.preChar = jta.getText(cur - 1, 1);
					
					CompilationUnit curCU = Demo.projectExt.projectUnits.get(Demo.filePath);
					if(curCU != null)
					{
						List<ImportDeclaration> imps = curCU.imports();
						if(imps != null)
						{
							for (ImportDeclaration impd: imps)
							{
								// An import covers the half-open range start to start plus length;
								// an import at 10 of length 20 matches carets 10 through 29 but
								// not 30.
								if(impd.getStartPosition() <= cur && impd.getStartPosition() + impd.getLength() > cur)
								{
									String imptName = impd.getName().getFullyQualifiedName();
									// Library imports show type info; other imports map to a
									// project file, for example a.b.C becomes the project path
									// plus a/b/C.java. Either way the method returns, so no panel
									// below is updated for a click on an import.
									if(LibUtility.isLibraryType(imptName))
									{
										LibUtility.DisplayTypeInfo(imptName, null);
									}
									else	
									{
										String projectPath = Demo.project.getProjectAbsPath();
										String filePath = imptName.replace(".", File.separator);
										String fileFullPath = projectPath + File.separator + filePath + ".java";
										File file = new File(fileFullPath);
										if(!file.isDirectory() && file.exists())
										{
											// Demo.filePath is switched before parseFile so caret
											// events in the newly shown file resolve against that
											// file.
											Demo.filePath = fileFullPath;
											parseFile(file, -1);
										}
									}
									return;
								}
							}
						}
					}
	
					
					// Every program point at the caret gets its content, then predecessor and
					// successor connections; preds are passed as (pred, ppt) and succs as (ppt,
					// succ), so each connection string reads from source to target.
					ArrayList<Integer> rlist = Demo.project.getProgramPoint(
							Demo.filePath, cur);	
					StringBuffer sb = new StringBuffer();
					sb.append("caret: " + cur + " fileLength:" + length + "\n");

					List<Information> informationList = Demo.project
							.getInfo(Demo.filePath, cur);
					
					((EmptyOperationPanel) Demo.nOperationPane).getTabbedPane().removeAll();
					for (Integer ppt: rlist)
						{		
						sb.append("The Program Point: " + ppt + "\n" +
								"content: " 
								+ Demo.project.getFocusString(ppt) + "\n\n");
						ArrayList<Integer> preds = ProgramPointUtils.getPredProgramPoints(ppt);
						ArrayList<Integer> succs = ProgramPointUtils.getSuccProgramPoints(ppt);
						sb.append("preds:\n ");
						if(preds != null)
						{
							Iterator<Integer> piter = preds.iterator();
							while (piter.hasNext()) {
								Integer pppt = (Integer) (piter.next());
								sb.append(ProgramPointUtils.getConnectionInfoString(Demo.project, Demo.filePath, pppt, ppt));
							}	
						}
						sb.append("\n");
						sb.append("  succs:\n");
						if(succs != null)
						{
							Iterator<Integer> siter = succs.iterator();
							while (siter.hasNext()) {
								Integer pppt = (Integer) (siter.next());
								sb.append(ProgramPointUtils.getConnectionInfoString(Demo.project, Demo.filePath, ppt, pppt));
							}	
						}
						sb.append("\n\n");
					}
					sb.append("End of pred/succ infors\n");
				
					Demo.pptInfo.setText(sb.toString());
					for (Information information : informationList) {
						String info = information.getDetail();
						sb.append("Infomation about embedded ppts: " + info
								+ "\n");
						
						EmptyOperationPanel operationPane = (EmptyOperationPanel) Demo.operationPane;
						if(information != null)
						{
							// The information type picks the pane: interface, class or method.
							// Each branch first saves the current model so its edits persist, then
							// adds the pane as a tab, loads the detail and makes it the current
							// model.
							String type = information.getType();
							if("interface".equals(type)) {
							if(Demo.currentModel != null){
								Demo.currentModel.saveModel();;	
							}
								opnViewModified = true;
								((EmptyOperationPanel) Demo.nOperationPane).getTabbedPane().add(Demo.interfacePane, "Interface");
								Demo.interfacePane.setVisible(true);	
								Demo.InfoAndOperatoinWindow.setContentPane(Demo.nOperationPane);
								
								Demo.interfacePane.loadInterface(information.getDetail());
								Demo.currentModel = Demo.interfacePane;
								
							} else if("class".equals(type)) {
								if(Demo.currentModel != null){
									Demo.currentModel.saveModel();;	
								}
								((EmptyOperationPanel) Demo.nOperationPane).getTabbedPane().add(Demo.classPane, "Class");
								opnViewModified = true;
								Demo.InfoAndOperatoinWindow.setContentPane(Demo.nOperationPane);
								Demo.classPane.setVisible(true);					
								Demo.classPane.loadClass(information.getDetail());
								Demo.currentModel = Demo.classPane;
								Demo.classPane.SwitchToClassView();
							} else if("method".equals(type)) {
								if(Demo.currentModel != null){
									Demo.currentModel.saveModel();;	
								}
								opnViewModified = true;
								((EmptyOperationPanel) Demo.nOperationPane).getTabbedPane().add(Demo.methodPane, "Method");
								Demo.InfoAndOperatoinWindow.setContentPane(Demo.nOperationPane);
								Demo.methodPane.setVisible(true);
								Demo.methodPane.loadMethod(information.getDetail());
								Demo.currentModel = Demo.methodPane;
								Demo.methodPane.SwitchToOrdinaryView();
							
							}
							
						}
					}
					
					//if program points selected, then show ppt panel
					if(cur < length){
						((EmptyOperationPanel) Demo.operationPane).getTabbedPane().removeAll();
						// Only when the caret is before the end of the text is the model saved and
						// the program points at the caret loaded into pptPane; at the end nothing
						// is added here.
						if(Demo.currentModel != null){
							Demo.currentModel.saveModel();;	
						}
						int caretPos = jta.getCaretPosition();
						List<ProgramPoint> ppts = ProgramPointUtils.getProgramPoints(caretPos);
						if(ppts.size() > 0){
							Demo.pptPane.loadProgramPoints(ppts);
							Demo.currentModel = Demo.pptPane;
							((EmptyOperationPanel) Demo.nOperationPane).getTabbedPane().add(Demo.pptPane, "PPT");
							Demo.InfoAndOperatoinWindow.setContentPane(Demo.nOperationPane);
							opnViewModified = true;
						}
					}
					// The window is shown only if some pane was added during this caret event,
					// otherwise it is hidden.
					if(opnViewModified)
					{
						Demo.InfoAndOperatoinWindow.setVisible(true);
					}
					else 
					{
						Demo.InfoAndOperatoinWindow.setVisible(false);
					}
					} catch (Exception e1) {
						e1.printStackTrace();
				}
			}
		});
		
		// The text is loaded while editable and the area is then locked, so the user can move the
		// caret but not change the file.
		jta.setEditable(true);
		jta.setText(fileContent);
		jta.setEditable(false);
	
		JScrollPane jscrollPaneForJTA = new JScrollPane(jta);
		jscrollPaneForJTA.setMinimumSize(new Dimension(300,600));
		Demo.tabPane.add(fileName, jscrollPaneForJTA);
		// The new tab is always appended last, and its index is recorded both ways; these maps
		// hold only while tabs keep their order.
		Demo.tabPane.setSelectedIndex(Demo.tabPane.getTabCount() - 1);
		Demo.projectExt.file2tab.put(filePath,
				Demo.tabPane.getTabCount() - 1);
		Demo.projectExt.tab2file.put(Demo.tabPane.getTabCount() - 1,
				filePath);
		// Restores the divider and shows the right-hand split once a file is on screen.
		Demo.jSplitPane.setDividerLocation(Demo.divideLocation);
		Demo.rightSplitPane.setVisible(true);
		
		return;
		
	}


	/**
	 * show all problems in the file
	 */
	private static void showProblems() {
		// Nothing is shown when parsing reported no problems; otherwise each message with its
		// source line, prefixed by Error only for errors, is printed and gathered into one warning
		// dialog.
		if (Demo.fileCU.getProblems().length > 0) {
			StringBuffer errors = new StringBuffer();
			errors
					.append("The following problems occur when parsing the java source file,\n make sure that the environment directory is correct!\n");

			for (int i = 0; i < Demo.fileCU.getProblems().length; ++i) {
				IProblem problem = Demo.fileCU.getProblems()[i];

				StringBuffer buffer1 = new StringBuffer();

				buffer1.append(problem.getMessage());
				buffer1.append(" line: ");
				buffer1.append(problem.getSourceLineNumber());

				String msg = buffer1.toString();

				if (problem.isError()) {
					msg = "Error:\n" + msg;
				}

				System.out.println(msg);

				errors.append(msg + "\n");
			}
			showInfoMessage(errors.toString());
			return;
		}
	}

	// set the start position, end position of highlight
	public static void highlight(JTextArea jta, int start, int end) {
		Highlighter highlighter = jta.getHighlighter();
		// Clears every earlier highlight first, so only the range from start to end stays marked;
		// an invalid range is printed rather than thrown.
		highlighter.removeAllHighlights();
		jta.setEditable(true);
		try {
			highlighter.addHighlight(start, end,
					DefaultHighlighter.DefaultPainter);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		jta.setEditable(false);
	}

	
	// show information window
		public static void showInfoMessage(String show) {
			// An empty message shows nothing; otherwise a warning dialog with a single OK button
			// opens and setVisible blocks until it is closed, since createDialog builds a modal
			// dialog.
			if (show.length() == 0)
				return;
			Object[] options = { "OK" };
			JOptionPane optionPane = new JOptionPane(show,
					JOptionPane.WARNING_MESSAGE,
					JOptionPane.YES_NO_OPTION, null, options, options[0]);
			JDialog dialog = optionPane.createDialog(null, "Information");
			dialog.setVisible(true);
		}
		
	// set the start position, end position of highlight
	public static void highlightnoclear(JTextArea jta, Integer start, Integer end,
		Color c) {
		// Unlike highlight, earlier highlights are kept and the range is added in colour c; start
		// and end are unboxed, so a null throws.
		DefaultHighlighter.DefaultHighlightPainter colorhilight = new DefaultHighlighter.DefaultHighlightPainter(
				c);
		Highlighter highlighter = jta.getHighlighter();
		jta.setEditable(true);
		try {
			highlighter
					.addHighlight(start, end, colorhilight);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		jta.setEditable(false);
	}
}
