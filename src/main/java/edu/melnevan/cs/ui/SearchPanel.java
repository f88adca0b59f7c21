/*
 * Provides a search box that looks up a name in the Java source open in the editor and reports
 * where it is declared. Pressing the button reads the name and takes the caret position and
 * current file path from Demo. It then finds that file's compilation unit and asks
 * VariableNameUtils for the innermost name table around the caret, then for the matching
 * declaration. generateResultString turns the found VariableInfo into text for the result area.
 * Callers obtain that area through getResultArea, since this panel lays out only the field and the
 * button.
 */
package edu.melnevan.cs.ui;

import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.VariableNameUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

public class SearchPanel extends JPanel{
	

	private static final long serialVersionUID = -4606249461006119578L;
	/**
	 * Text shown in the result area when the search returns no declaration.
	 */
	public static final String NOT_FOUND = "没有找到";
	private JTextField nameField;
	private JButton searchButton;
	private JTextArea resultArea;
	
	/**
	 * Inputs and output of the latest search, overwritten on every button press; result stays null
	 * after a search that found nothing.
	 */
	private String searchString = null;
	private int caret = 0;
	private String fileName = null;
	private VariableInfo result;
	
	public SearchPanel(){
		nameField = new JTextField();
		searchButton = new JButton("Search");
		resultArea = new JTextArea();
		resultArea.setEditable(false);
		// Placeholder shown until the first search completes.
		resultArea.setText("当前没有搜索结果");
		
		this.setLayout(new FlowLayout());
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.add(nameField, BorderLayout.NORTH);
		leftPanel.add(searchButton, BorderLayout.SOUTH);
		this.add(leftPanel);
		
		
		
		searchButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				searchString = nameField.getText();
				
				// An empty field stops the handler with a dialog, so nothing below runs with an
				// empty name.
				if(searchString == null||searchString.length()==0){
					JOptionPane.showMessageDialog(null, "Cannot Search an empty name");
					return;
				}
				// The caret offset picks the scope: the lookup starts from the innermost name
				// table containing that offset, so the same name can resolve differently depending
				// on where the cursor sits.
				caret = Demo.jta.getCaretPosition();
				fileName = Demo.filePath;
				// Units are keyed by the path in Demo.filePath; a file not among the loaded
				// project units gives a null unit, and the handler then logs and returns, leaving
				// the previous result text in place.
				CompilationUnit cu = Demo.projectExt.projectUnits.get(fileName);
				NameTable curNameTable = VariableNameUtils.getInnerMostNameTable(cu, caret);
				if(cu==null){
					System.err.println("No Compilation unit found.");
					return;
				}
				
				// A null return shows NOT_FOUND; otherwise the formatted declaration replaces the
				// area's text.
				result = VariableNameUtils.search(searchString, cu, curNameTable, null);
				if(result == null){
					resultArea.setText(NOT_FOUND);
				}else{
					resultArea.setText(generateResultString(result));
				}
			}
		});
	}

	
	
	/**
	 * Formats a declaration as type and name, then a line with the declaring node's start offset,
	 * then a line naming the file. For example, a local int count = 0; starting at offset 120
	 * yields int count, then at position: 120, then in file: and the path. Node kinds not handled
	 * below, or a fragment whose parent is none of the three checked kinds, produce only the file
	 * line. Each branch also traces to standard error.
	 */
	private static String generateResultString(VariableInfo vi) {
		ASTNode node = vi.getAst();
		String ret = "";
		if(node instanceof VariableDeclarationFragment){
			System.err.println("return type: VariableDeclarationFragment");
			// For a variable fragment the type lives on the parent declaration, and the reported
			// position is the parent's start, so with int a, b; both a and b report the offset of
			// int.
			ASTNode parent = node.getParent();
			if(node != null){
				
				if((Object)parent instanceof VariableDeclarationExpression){
					System.err.println("Parent type: VariableDeclarationExpression");
					VariableDeclarationExpression vde = (VariableDeclarationExpression)(Object)parent;
					String type = vde.getType().toString();
					ret+=type;
					ret+=" ";
					String name = ((VariableDeclarationFragment)node).getName().getFullyQualifiedName();
					ret += name;
					ret += "\nat position: ";
					ret +=vde.getStartPosition();
					ret+="\n";
					
				}else if((Object)parent instanceof VariableDeclarationStatement){
					System.err.println("Parent type: VariableDeclarationStatement");
					VariableDeclarationStatement vds = (VariableDeclarationStatement)(Object)parent;
					String type = vds.getType().toString();
					ret+=type;
					ret+=" ";
					String name = ((VariableDeclarationFragment)node).getName().getFullyQualifiedName();
					ret += name;
					ret += "\nat position: ";
					ret +=vds.getStartPosition();
					ret+="\n";
					
				}
				else if((Object)parent instanceof FieldDeclaration){
					System.err.println("Parent type: FieldDeclaration");
					FieldDeclaration fd = (FieldDeclaration)(Object)parent;
					String type = fd.getType().toString();
					ret+=type;
					ret+=" ";
					String name = ((VariableDeclarationFragment)node).getName().getFullyQualifiedName();
					ret += name;
					ret += "\nat position: ";
					ret +=fd.getStartPosition();
					ret+="\n";
				}
			}
			
		}else if(node instanceof SingleVariableDeclaration){
			System.err.println("return type: SingleVariableDeclaration");
			SingleVariableDeclaration svd = (SingleVariableDeclaration)node;
			String type = svd.getType().toString();
			ret+=type;
			ret+=" ";
			String name = ((SingleVariableDeclaration)node).getName().getFullyQualifiedName();
			ret += name;
			ret += "\nat position: ";
			ret +=svd.getStartPosition();
			ret += "\n";
			
		}else if(node instanceof MethodDeclaration){
			System.err.println("return type: MethodDeclaration");
			MethodDeclaration md = (MethodDeclaration)node;
			// Constructors have no return type, so for them the text starts with the space before
			// the name.
			if(md.getReturnType2()!=null){
				String type = md.getReturnType2().toString();
				ret+=type;
			}
			ret+=" ";
			String name = md.getName().getFullyQualifiedName();
			ret+=name;
			ret+="(";
			boolean first = true;
			// Parameters are written as type and name separated by commas, giving for example int
			// compare(Object a, Object b).
			for(Object ob:md.parameters()){
				if(!first){
					ret+=", ";
				}
				first = false;
				SingleVariableDeclaration svd = (SingleVariableDeclaration)ob;
				String param = svd.getType().toString()+" "+svd.getName().getFullyQualifiedName();
				ret+=param;
			}
			ret+=")";
			ret+="\nat position: ";
			ret += md.getStartPosition();
			ret+="\n";
			
		}else if(node instanceof TypeDeclaration){
			System.err.println("return type: TypeDeclaration");
			TypeDeclaration td = (TypeDeclaration)node;
			// Classes and interfaces differ only in the leading keyword; enums and annotation
			// types are not TypeDeclaration nodes and end up with the file line alone.
			if(td.isInterface() ==false){
				System.err.println("ClassDeclaration");
				ret += "class ";
				ret +=td.getName().getFullyQualifiedName();
				ret += "\nat position: ";
				ret +=td.getStartPosition();
				ret += "\n";
				
			}else{
				System.err.println("InterfaceDeclaration");
				ret += "interface ";
				ret +=td.getName().getFullyQualifiedName();
				ret += "\nat position: ";
				ret +=td.getStartPosition();
				ret += "\n";
				
			}
		}
		// The file line is appended in every case and has no trailing newline.
		ret +="in file: " + vi.getFilePath();
		
		System.err.println(ret);
		
		return ret;
	}

	public JTextArea getResultArea(){
		return this.resultArea;
	}
}
