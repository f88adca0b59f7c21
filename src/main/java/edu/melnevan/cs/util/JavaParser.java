/*
 * Parses Java files into Eclipse JDT CompilationUnits, resolving bindings against the directory
 * and library path held in Demo's static fields. It can also report a unit's types, fields and
 * methods as text, and find the AST nodes that end just before a given character offset. getCU
 * reads and parses a file on each call, while getCUWithNameTable only looks up a unit already
 * stored in Demo.projectExt.projectUnits. The offset search descends from type declarations to
 * body declarations, then to method statements, if branches and chains of method invocations. At
 * each level it compares the offset with a node's start, its end and the next sibling's start,
 * where a next start of 0 marks the last sibling.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.ui.Demo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * JDT's DOM hands back raw Lists from types(), parameters() and statements(), so the casts below
 * would otherwise warn.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JavaParser {
	/**
	 * create CompilationUnit from the file with the given name
	 * 
	 * @param fileName path of the java file
	 * @return the parsed CompilationUnit, or null
	 * @throws IOException
	 */
	public static CompilationUnit getCU(String fileName) throws IOException {
		// The path is only wrapped in a File; reading, the empty-file check and the environment
		// check all happen in the File overload.
		File file = new File(fileName);
		return getCU(file);
	}
	
	// No parsing happens here; the unit must already be in Demo.projectExt.projectUnits under
	// exactly the string file.getPath() returns, so a relative and an absolute path to the same
	// file are different keys.
	public static CompilationUnit getCUWithNameTable(File file) {
		System.err.println("file path: " + file.getPath());
		// On a missing key the null is returned to the caller after the stderr notice.
		CompilationUnit cu = Demo.projectExt.projectUnits.get(file.getPath());
		if (cu == null) {
			System.err.println("No cu");
		}
		return cu;
	}
	
	/**
	 * create CompilationUnit from file
	 * 
	 * @param file the java file
	 * @return the parsed CompilationUnit, or null
	 * @throws IOException
	 */
	public static CompilationUnit getCU(File file) throws IOException {
		// Read java source
		String javaSource = FileManager.file2String(file, "utf8");
		// An unreadable or empty file yields null before any parser is built, so callers must
		// handle null as well as IOException.
		if (javaSource == null || javaSource.length() == 0)
			return null;

		// Parse AST
		ASTParser parser = null;

		// The parser is always null at this point, so every call builds and configures a fresh
		// JLS4 parser with Java 1.7 compliance.
		if (parser == null) {
			parser = ASTParser.newParser(AST.JLS4);
			@SuppressWarnings("unchecked")
			Map<String, String> options = JavaCore.getOptions();
			JavaCore.setComplianceOptions("1.7", options);
			parser.setCompilerOptions(options);
			parser.setWorkingCopyOwner(null);
			// Resolving bindings needs both the unit name and the environment set below before
			// createAST; without them getCUInfo would report null field bindings.
			parser.setResolveBindings(true);
			parser.setKind(ASTParser.K_COMPILATION_UNIT);
		}
		parser.setSource(javaSource.toCharArray());

		// 解析该cu之前先设置环境
		parser.setUnitName(file.getAbsolutePath());
		// Without Demo.fileDir the method shows a modal warning that blocks until dismissed and
		// then returns null without parsing.
		if (Demo.fileDir == null) {
			Object[] ok = { "OK" };
			final JOptionPane optionPane = new JOptionPane("Please choose the environment directory for this java file first!",
					JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, ok, ok[0]);
			final JDialog dialog = optionPane.createDialog(null, "Warning");
			dialog.setVisible(true);
			return null;
		}
		// Demo.fileDir is the only source root and Demo.libPath is the classpath; the null
		// encodings use the default, and true adds the running VM's boot classpath.
		String[] sourceFilePaths = { Demo.fileDir };// 当前这个cu所属的file dir
		parser.setEnvironment(Demo.libPath, sourceFilePaths, null, true);

		parser.setEnvironment(Demo.libPath, sourceFilePaths, null, true);
		// The result can be cast to CompilationUnit because the kind was set to
		// K_COMPILATION_UNIT; null means no progress monitor.
		CompilationUnit cu = (CompilationUnit) parser.createAST(null);

		return cu;
	}	
	/**
	 * 获得row，col在叶子节点中的绝对位置
	 * @param row
	 * @param col
	 * @param cu
	 * @return the absolute position
	 */
	public static int getPosition(int row, int col, CompilationUnit cu) {
		// JDT takes a 1-based line and a 0-based column and returns -1 when they fall outside the
		// unit.
		return cu.getPosition(row, col);
	}
	
	// Builds a text report of the package, each top-level class or interface, its fields with
	// their resolved qualified type names, and its methods with parameters and either a
	// constructor note or the return type.
	public static String getCUInfo(CompilationUnit cu) {
		// 收集类、接口的定义
		StringBuffer s = new StringBuffer();
		PackageDeclaration pack = cu.getPackage();
		if(pack != null) {
			s.append("---------Package---------\n");
			s.append(pack.getName() + "\n");
		}
		
		// The total counts every top-level type, but enums and annotation types are skipped by the
		// loop, so fewer sections may follow.
		s.append("total: " + cu.types().size() + " types\n\n");
		for (int itype = 0; itype < cu.types().size(); itype++) {
			// 类、接口的定义
			if (!(cu.types().get(itype) instanceof TypeDeclaration))
				continue;
			TypeDeclaration type = (TypeDeclaration) cu.types().get(itype);
			
			s.append("---------Type " + type.getName() + " ---------\n");
	
			List<BodyDeclaration> bodyList = type.bodyDeclarations();
			for (int i = 0; i < bodyList.size(); i++) {
				BodyDeclaration body = bodyList.get(i);
				String bodyName = body.getParent().toString();
			}
			FieldDeclaration[] fields = type.getFields();
			if (fields.length > 0)
				s.append("Fields binding info:\n");
			for (int ifield = 0; ifield < fields.length; ifield++) {
				// The binding is null when the field's type could not be resolved against the
				// configured environment.
				ITypeBinding binding = fields[ifield].getType().resolveBinding();
				if (binding == null) {
					s.append("field declaration binding = null\n");
				} else {
					String bindingInfo = binding.getQualifiedName();

					s.append("field:\t\t" + fields[ifield].toString() + "bindingInfo:\t" + bindingInfo + "\n");
				}
			}
			
			// 当前类、接口中的方法的定义
			MethodDeclaration[] methods = type.getMethods();
	
			if (methods.length > 0)
				s.append("\nMethods info:\n");
			
			for (int iMethod = 0; iMethod < methods.length; iMethod++) {
				MethodDeclaration method = methods[iMethod];
				
				s.append("Method Name:\t\t" + method.getName() + "\n");
	
				List params = method.parameters();
				for (int iparam = 0; iparam < params.size(); iparam++) {
					// 取出每个参数的信息
					SingleVariableDeclaration param = (SingleVariableDeclaration) method.parameters().get(iparam);
					s.append("Param Name:\t\t" + param.getName() + "\tParam Type:\t\t" + param.getType().toString() + "\n");
				}
				// Constructors have no return type, so getReturnType2 is only read for ordinary
				// methods.
				if (method.isConstructor()) {
					s.append("Is a constructor.\n\n");
				} else {
					s.append("Return type:\t\t" + method.getReturnType2() + "\n\n");
				}
	
				Block body = method.getBody();
				if (body != null) {
					List statements = body.statements();
					Iterator iter = statements.iterator();
					while (iter.hasNext()) {
						Statement stmt = (Statement) iter.next();
						if (stmt instanceof IfStatement) {
							IfStatement ifstmt = (IfStatement) stmt;
							Statement ifthen = ifstmt.getThenStatement();
							Statement ifelse = ifstmt.getElseStatement();
						}
					}
				}
	
			}
	
		}
		return s.toString();
	}
	
	// Finds the top-level type whose range holds the offset and tries each body declaration in
	// order, passing the next declaration's start, or 0 for the last one. The first non-empty list
	// is printed with numbered separators and returned. If nothing matches, the list from the last
	// attempt comes back, which is empty.
	public static ArrayList<ASTNode> getStatementsBeforeTheProgramPoint(CompilationUnit cu, int programPoint) {
		ArrayList<ASTNode> stlist = new ArrayList<ASTNode>();
		
		for (int itype = 0; itype < cu.types().size(); itype++) {
			// 类、接口的定义
			if (!(cu.types().get(itype) instanceof TypeDeclaration))
				continue;
			TypeDeclaration type = (TypeDeclaration) cu.types().get(itype);
			
			int startPoint = type.getStartPosition();
			int endPoint = type.getStartPosition() + type.getLength();
			int nextStartPoint = 0;
			if (itype + 1 < cu.types().size()) {
				nextStartPoint = ((ASTNode) cu.types().get(itype + 1)).getStartPosition();
			}
			// The end is exclusive: a type starting at 0 with length 200 covers offsets 0 to 199.
			if(startPoint <= programPoint && programPoint < endPoint) {
				List<BodyDeclaration> bodyList = type.bodyDeclarations();
				for (int i = 0; i < bodyList.size(); i++) {
					if(i + 1 < bodyList.size()) {
						stlist = getStatementsBeforeTheProgramPoint(bodyList.get(i), programPoint, bodyList.get(i + 1).getStartPosition());
					} else {
						stlist = getStatementsBeforeTheProgramPoint(bodyList.get(i), programPoint, 0);
					}
					// Each iteration replaces stlist, so only a declaration that actually matched
					// can stop the loop.
					if(stlist.size() > 0) {
						StringBuffer s = new StringBuffer();
						for(int j = 0; j < stlist.size(); j++) {
							s.append(j);
							s.append("~~~~~~~~~~~~~~\n");
							s.append(stlist.get(j).toString());
						}
						System.out.println(s.toString());
						return stlist;
					}
				}	
			}
		}
		return stlist;
	}
	// Covers three cases. If the offset lies inside a method, the search descends into it; an
	// offset inside a non-method declaration gives an empty list. If the offset lies between this
	// declaration's end and the next start, the declaration itself is returned. If this is the
	// last declaration and the offset lies past it, the declaration and its ancestors are
	// returned. For example, with a body at 100 and length 50 and the next one at 160, offset 155
	// gives the body itself, and offset 170 gives an empty list so the caller tries the next body.
	public static ArrayList<ASTNode> getStatementsBeforeTheProgramPoint(BodyDeclaration body, int programPoint, int nextStartPoint) {
		ArrayList<ASTNode> stlist = new ArrayList<ASTNode>();
		
		int startPoint = body.getStartPosition();
		int endPoint = body.getStartPosition() + body.getLength();
		
		if(startPoint <= programPoint){
			if(programPoint < endPoint) {
				if(body instanceof MethodDeclaration) {
					return getStatementsBeforeTheProgramPointForMethod((MethodDeclaration)body, programPoint);
				}	
			} else if(endPoint <= programPoint && programPoint < nextStartPoint) {
				stlist.add(body);
				return stlist;
			} else if(nextStartPoint == 0) {
				// the last body
				stlist.add(body);
				
				// The walk stops at the first TypeDeclaration ancestor without adding it.
				ASTNode parent = body.getParent();
				while(parent != null && parent.getNodeType() != ASTNode.TYPE_DECLARATION) {
					stlist.add(parent);
					parent = parent.getParent();
				}
								
				return stlist;
			}
		}
		
		return stlist;
	}
	//要去方法之内找语句
	public static ArrayList<ASTNode> getStatementsBeforeTheProgramPointForMethod(MethodDeclaration method, int programPoint) {
		// Does the same three-way test on the method's top-level statements. It uses a strict
		// start comparison, so an offset equal to a statement's first character does not select
		// that statement.
		ArrayList<ASTNode> stlist = new ArrayList<ASTNode>();
		Block body = method.getBody();
		if(body == null) {
			// abstract or interface method without a body
			return stlist;
		}
		List statements = body.statements();
		for(int i = 0; i < statements.size(); i++) {
			Statement st = (Statement)statements.get(i);
			
			int endPoint = st.getStartPosition() + st.getLength();
			int nextStartPoint = 0;
			if(i + 1 < statements.size()) {
				nextStartPoint = ((Statement)statements.get(i + 1)).getStartPosition();
			}
			if(st.getStartPosition() < programPoint){
				if(programPoint < endPoint) {
					// There is no return here; later statements start after this one ends and so
					// after the offset, so they fail the start test and this result survives the
					// loop.
					stlist = getStatements(st, programPoint, nextStartPoint);	       	
				} else if(endPoint <= programPoint && programPoint < nextStartPoint) {
					// if the statement is before the program ponit, and the next statement is after the program point, then we 
					// retrieve this statement
					stlist.add(st);

					return stlist;
				} else if(nextStartPoint == 0) {
					// the last statement
					stlist.add(st);				 
					
					ASTNode parent = st.getParent();
					while(parent != null && parent.getNodeType() != ASTNode.TYPE_DECLARATION) {
						// method body, for/while/do/if body
						stlist.add(parent);
						parent = parent.getParent();
					}   
					
					return stlist;
				}
			}
		}
		
		return stlist;
	}
	// An if statement is searched branch by branch, then-branch first. Any other statement gets
	// the inside, between and last-statement tests, and an offset inside a method-call statement
	// descends into its receiver chain.
	public static ArrayList<ASTNode> getStatements(Statement st, int programPoint, int nextStartPoint) {
		ArrayList<ASTNode> stlist = new ArrayList<ASTNode>();
		if(st instanceof IfStatement) {
	    	IfStatement ifst = (IfStatement)st;
	    	Statement thenst = ifst.getThenStatement();
	    	Statement elsest = ifst.getElseStatement();
	    	// Inside a block branch the last statement gets a next start of 0, so an offset past
	    	// it is handled by the last-statement case.
	    	if(thenst instanceof Block) {
	    		List list = ((Block)thenst).statements();
	    		for(int i = 0; i < list.size(); i++) {
	    			int nextPos = 0;
	    			if(i + 1 < list.size()) {
	    				nextPos = ((Statement)list.get(i + 1)).getStartPosition();
	    			}
	    			stlist = getStatements((Statement)list.get(i), programPoint, nextPos);
	    			if(stlist.size() > 0) {
	    				return stlist;
	    			}
	    		}
	    	} else {
	    		// For a single-statement then-branch the boundary is the else branch's start, so
	    		// an offset in the gap before else selects the then statement.
	    		stlist = getStatements(thenst, programPoint, elsest != null ? elsest.getStartPosition() : nextStartPoint);
	    		if(stlist.size() > 0) {
    				return stlist;
    			}
	    	}
	    	
	    	if(elsest != null) {
		    	if(elsest instanceof Block) {
		    		List list = ((Block)elsest).statements();
		    		for(int i = 0; i < list.size(); i++) {
		    			int nextPos = 0;
		    			if(i + 1 < list.size()) {
		    				nextPos = ((Statement)list.get(i + 1)).getStartPosition();
		    			}
		    			System.out.println();
		    			stlist = getStatements((Statement)list.get(i), programPoint, nextPos);
		    			if(stlist.size() > 0) {
		    				return stlist;
		    			}
		    		}
		    	} else {
		    		stlist = getStatements(elsest, programPoint, nextStartPoint);
		    		if(stlist.size() > 0) {
	    				return stlist;
	    			}
		    	}
	    	}			       	
		} else {
			int startPoint = st.getStartPosition();   
			int endPoint = st.getStartPosition() + st.getLength();
	
			// Unlike the method-level search, an offset equal to the statement's start counts
			// here.
			if(startPoint <= programPoint){
				if(programPoint < endPoint) {
					if(st instanceof ExpressionStatement) {
						ExpressionStatement expressStmt = (ExpressionStatement)st;
						Expression exp = expressStmt.getExpression();
						if(exp instanceof MethodInvocation) {
							return getStatements(exp, programPoint);
						} 
					}
				} else if(endPoint <= programPoint && programPoint < nextStartPoint) {
					stlist.add(st);
					// the statement is before the program ponit, and the next statement is after the program point
					return stlist;
				} else if(nextStartPoint == 0) {
					// the last statement
					stlist.add(st);				 
					
					ASTNode parent = st.getParent();
					ASTNode child = st;					
					// Ancestors are added only while each node is the last child of its parent, as
					// judged by ASTNodeUtils.isLastChild, so the chain stops at the first
					// enclosing node with more content after it.
					while(parent != null && parent.getNodeType() != ASTNode.TYPE_DECLARATION && ASTNodeUtils.isLastChild(parent, child)) {
						stlist.add(parent);
						child = parent;
						parent = parent.getParent();
					}
					return stlist;
				}
			}
		}
		return stlist;
	}
	// Walks the receivers of a chained call and returns the receiver whose last character sits at
	// the offset. For "list.get(0).size()" starting at 10, the receiver "list.get(0)" ends at 20,
	// so offset 20 gives it. Offset 13 is smaller, so the search recurses and finds "list", which
	// ends at 13.
	public static ArrayList<ASTNode> getStatements(Expression exp, int programPoint) {
		ArrayList<ASTNode> stlist = new ArrayList<ASTNode>();
		if(exp instanceof MethodInvocation) {
			MethodInvocation mi = (MethodInvocation)exp;
			Expression miExp = mi.getExpression();
			if(miExp == null) {
				// invocation without an explicit receiver
				return stlist;
			}
			// A call with no receiver returned empty above, so miExp is non-null here.
			if(programPoint == miExp.getStartPosition() + miExp.getLength() - 1) {
				stlist.add(miExp);
				System.out.println("invocation str:" + mi.toString());
				return stlist;
			} else if(programPoint < miExp.getStartPosition() + miExp.getLength() - 1) {
				// Only a receiver that is itself a call can be searched further; an offset before
				// a plain receiver, or past the receiver's end, gives an empty list.
				if(miExp instanceof MethodInvocation) {
					return getStatements(miExp, programPoint);
				}
			}
		}
		return stlist;
	}
}
