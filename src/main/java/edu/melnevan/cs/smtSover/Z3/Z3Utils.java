/*
 * Translates parsed predicate expression trees into SMT-LIB 2 command strings for the Z3 solver,
 * and finds the Z3 executable. Most methods walk a tree the same way: they handle the current
 * node, then recurse into its operands (getOperantsNoCopy) and its argument list (getSigniNoCopy),
 * merging the results. Several walkers return null as soon as any subtree fails, so one bad node
 * voids the whole result. Two pieces of static state are shared across calls: the counter behind
 * fresh AT and lambda names, and the map from higher-order function applications to constant
 * names, which initConstsInfoForHOFuncApps resets. The sort and subtype commands read the project
 * model held in Demo.project.
 */
package edu.melnevan.cs.smtSover.Z3;

import edu.melnevan.cs.antlr.ATExprNode;
import edu.melnevan.cs.antlr.AValueSatExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.FunctionCallExprNode;
import edu.melnevan.cs.antlr.LambdaExprNode;
import edu.melnevan.cs.antlr.MemberFieldAccessExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.QuanExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.SymTab;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.antlr.TypeNamePair;
import edu.melnevan.cs.library.LibUtility;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.FunctionUtils;
import edu.melnevan.cs.util.GlobalPropertyUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class Z3Utils {
	/**
	 * Shared by all three fresh-name generators, so AT, lambda and lambda-set names never reuse a
	 * number. It is incremented before use, so the first name ends in 1; for example, an AT name
	 * request followed by a lambda name request yields ATExprName1 and then LambdaFunc2.
	 */
	static int curNameNum = 0;

	private static String getNewATName() {
		curNameNum ++ ;
		return "ATExprName" + curNameNum;
	}
	
	private static String getNewLambdaSetFuncName() {
		curNameNum ++ ;
		return "LambdaSetFunc" + curNameNum;
	}
	
	private static String getNewLambdaFunName() {
		curNameNum ++ ;
		return "LambdaFunc" + curNameNum;
	}
	
	/**
	 * Find the BasicExptNodes that is used for reference denotation, i.e., ref(psId).
	 * For example, psId is a set in Java program, and in the predicate, we reference its address 
	 * by ref(psId). Then the expression ref(psId) will be treated as a constant in SMT-Solver, as 
	 * the pointer address of a set psId is meaningless.
	 * @param expr
	 * @return The id names in RefExprNodes, e.g., psId in "ref(psId)".
	 */
	public static Set<String> treateRefExprNode(ExprNode expr) {
		// A ref over a plain identifier contributes its name and ends that branch. A ref over any
		// other operand falls through, so the search continues inside that operand.
		Set<String> ret = new HashSet<String>();
		if (expr instanceof RefExprNode) {
			ExprNode opnd = expr.getOperantsNoCopy().get(0);
			// Now only support RefExprNode for a BasicExprNode
			if (opnd instanceof BasicExprNode) {
				ret.add(((BasicExprNode)opnd).getIDName());
				// No need to innert the operand ID.
				return ret;
			}

		}
		// Non-ref nodes, and refs whose operand is not a BasicExprNode, are searched in both
		// operands and arguments, and the names are merged, so duplicates collapse.
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		if (opnds != null) 
			for (ExprNode opnd : opnds) {
				Set<String> opndRet = treateRefExprNode(opnd);
				ret.addAll(opndRet);
			}

		List<ExprNode> args = expr.getSigniNoCopy();
		if (args != null) {
			for (ExprNode arg : args) {
				Set<String> argRet = treateRefExprNode(arg);
				ret.addAll(argRet);
			}
		}
		return ret;

		

	}
	
	/**
	 * Find lambda expressions, and for each lambda expression, set the fresh set function name and
	 * addressMember name. Ruturn the definitions of set function, the constraint associated with this 
	 * set function. 
	 * @param expr
	 * @return null if there exists non-simple lambda expressions.
	 */
	public static List<String> treateLambdaExpressions(ExprNode expr) {

		List<String> ret;

		// The lambda node is named before its declarations are read, because
		// getDecStringForLambdaExprNode uses the names just set. The list it returns then also
		// receives the declarations from nested lambdas.
		if (expr instanceof LambdaExprNode) {
			if (!((LambdaExprNode)expr).isSimple()) {
				return null;
			}
			String lambdaFuncName = getNewLambdaFunName(); // in Java, every lambda is anonymous.
			String lambdaFuncSetName = getNewLambdaSetFuncName();
			((LambdaExprNode) expr).setLambdaFuncName(lambdaFuncName, lambdaFuncSetName);
			ret = ((LambdaExprNode)expr).getDecStringForLambdaExprNode();
		} else {
			ret = new ArrayList<String>();
		}
		// A single non-simple lambda anywhere in the tree makes the whole call return null, even
		// if other lambdas were already named.
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		if (opnds != null) 
			for (ExprNode opnd : opnds) {
				List<String> opndRet = treateLambdaExpressions(opnd);
				if (opndRet == null) {
					return null;
				}
				ret.addAll(opndRet);
			}

		List<ExprNode> args = expr.getSigniNoCopy();
		if (args != null) {
			for (ExprNode arg : args) {
				List<String> argRet = treateLambdaExpressions(arg);
				if (argRet == null) {
					return null;
				}
				ret.addAll(argRet);
			}
		}
		return ret;
	}
	
	/**
	 * Declares subType over the CLASSES sort, so the datatype string from
	 * getClassesDefineSortString must be sent to the solver first, and every name used here must
	 * be one of its constructors.
	 */
	public static List<String> getSMT2CmdsForSubClassRelatiions() {
		List<String> ret = new ArrayList<String>();
		ret.add("(declare-fun subType (CLASSES CLASSES) Bool)");
		Set<String> interfs = Demo.project.getAllInterfaceNames();
		for (String ifName : interfs) {
			List <String> impClasses = Demo.project.getSubnamesOfInterface(ifName);
			if (impClasses != null) {
				for (String impCls : impClasses) {
					ret.add("(assert (subType " + impCls + " " + ifName + "))");
				}
			}
		}
		
		Set<String> clsNames = Demo.project.getAllClassNames();
		for (String cls : clsNames) {
			List<String> subClasses = Demo.project.getSubClassNames(cls);
			if (subClasses != null) {
				for (String subCls : subClasses) {
					ret.add("(assert (subType " + subCls + " " + cls +"))");
				}
			}
		}
		
		// Transitivity and reflexivity are added after the direct edges, so every type counts as a
		// subtype of itself and indirect inheritance needs no explicit facts.
		ret.add("(assert (forall ((x CLASSES) (y CLASSES) (z CLASSES))  (=> (and (subType x y) (subType y z)) (subType x z))))");
		ret.add("(assert (forall ((x CLASSES)) (subType x x) ))");
		return ret;
	}
	
	public static boolean checkExistenceOfZ3Solver() {
		// The static default location is used only when no path is stored under the preference
		// key. A non-empty stored path replaces Z3Solver.Z3Loc before the existence check.
		File f = new File(Z3Solver.Z3Loc);
		Preferences pref =  Preferences.userRoot().node("Z3Solver.Z3Loc");
        String lastPath = pref.get("Z3Solver.Z3Loc", "");
        if(!lastPath.equals("")) {
            f = new File(lastPath);
            Z3Solver.Z3Loc =lastPath;
        }
		// The chooser is shown only when the resolved file is missing. Returning true means
		// Z3Solver.Z3Loc now names an existing file.
		if(!f.exists()){
			JFileChooser jf =  new JFileChooser("choose z3");
	        jf.setDialogTitle("Please Choose Your z3.exe");
	        int result = jf.showOpenDialog(null); 
	        jf.setVisible(true);
	        File selectedFile = null;
	        if(result == JFileChooser.APPROVE_OPTION) {
	            selectedFile=jf.getSelectedFile();
	            if(!selectedFile.exists()){
	            	JOptionPane.showMessageDialog(null, "Formula can not be proved without SMT-Solver", "AutoProve", JOptionPane.PLAIN_MESSAGE);
	            	System.out.println("No! You did not select the right file.");
	            	return false;
	            }
	            else {
	            	System.out.println("Yes! You have selected the right file.");
	            }
	            // A chosen file that exists is stored both in the static field and in user
	            // preferences, so later runs find it without asking again.
	            Z3Solver.Z3Loc = selectedFile.getPath();
	            Preferences prefin =  Preferences.userRoot().node("Z3Solver.Z3Loc");
	            prefin.put("Z3Solver.Z3Loc", Z3Solver.Z3Loc);
	        } else if (result == JFileChooser.CANCEL_OPTION) {
	            System.out.println("Cancel button is pushed.");
	            JOptionPane.showMessageDialog(null, "Formula can not be proved without SMT-Solver", "AutoProve", JOptionPane.PLAIN_MESSAGE);
	            System.out.println("No! You did not select the right file.");
            	return false;
	          } else if (result == JFileChooser.ERROR_OPTION) {
	                System.err.println("Error when select file.");
	                JOptionPane.showMessageDialog(null, "Formula can not be proved without SMT-Solver", "AutoProve", JOptionPane.PLAIN_MESSAGE);
	            	System.out.println("No! You did not select the right file.");
	            	return false;
	          }
			
		}
		return true;
	}

	//(declare-datatypes () ((CLASSES A B C)))
	public static String getClassesDefineSortString() {
		// Builds one enumeration sort of project classes, interfaces and used library and
		// global-property type names. For example, the names {A, B} give "(declare-datatypes ()
		// ((CLASSES A B)))".
		String ret = "(declare-datatypes () ((CLASSES";
		Set<String> allCls = Demo.project.getAllClassNames();
		Set<String> allInterfaces = Demo.project.getAllInterfaceNames();
		// Merging everything into one set means a name appearing in several sources becomes a
		// single constructor. The order of constructors follows HashSet iteration, not source
		// order.
		Set<String> allClsInts = new HashSet<String>();
		allClsInts.addAll(allCls);
		allClsInts.addAll(allInterfaces);
		
		allClsInts.addAll(LibUtility.getUsedLibraryTypeNames());
		
		allClsInts.addAll(GlobalPropertyUtils.getGlobalPropertyLibTypeNames());
		
		for (String st : allClsInts) {
			ret += " " + st;
		}
		ret += ")))";
		return ret;
	}
	/**
	 * get list types used in the expressions
	 * @param expr
	 * @return
	 * -1 denotes there exists int type
	 * -2 denotes there exists class type element
	 * -4 denotes there exists pointer type element
	 * 
	 */
	public static int getListTypesInExpressions(ExprNode expr) {
		// The result is a bit mask, not a count: 1 for int elements, 2 for class elements, 4 for
		// pointer elements. For example, a tree holding a list of ints and a list of class objects
		// returns 1|2 = 3.
		int ret = 0;
		TypeForExprNode tForExpr = expr.getType();
		// A node with no type stops the walk there, so its operands and arguments add no bits.
		if (tForExpr == null) {
			return 0;
		}
		if (tForExpr != null && tForExpr.isListType()) {
			TypeForExprNode eleType = tForExpr.getForList();
			if (eleType != null) {
				// Boolean lists and lists with unknown element types only print a message and add
				// no bit.
				if (eleType.isInt()) {
					ret = ret | 1;
				} else if (eleType.isClass()) {
					ret = ret | 2;
				} else if (eleType.isPointer()) {
					ret = ret | 4;
				} else if (eleType.isBool()) {
					System.err.println("List of boolean found!");
				}
			} else {
				System.err.println("The element type of List can not be treated!");
			}
		}
		List<ExprNode> oprands = expr.getOperantsNoCopy();
		if (oprands != null) {
			for (ExprNode opnd : oprands) {
				int opndRet = getListTypesInExpressions(opnd);
				ret = ret | opndRet;
			}
		}
		List<ExprNode> args = expr.getSigniNoCopy();
		if (args != null) {
			for (ExprNode arg : args) {
				int argRet = getListTypesInExpressions(arg);
				ret = ret | argRet;
			}
		}
		return ret;
	}
	/**
	 * get set types used in the expressions
	 * @param expr
	 * @return
	 * -1 denotes there exists int type
	 * -2 denotes there exists class type element
	 * -4 denotes there exists pointer type element
	 * 
	 */
	public static int getSetTypesInExpressions(ExprNode expr) {
		// Works like getListTypesInExpressions but for set types, with the same masks: 1 for int,
		// 2 for class and 4 for pointer elements, combined with OR across the tree.
		int ret = 0;
		TypeForExprNode tForExpr = expr.getType();
		if (tForExpr == null) {
			return 0;
		}
		if (tForExpr != null && tForExpr.isSetType()) {
			TypeForExprNode eleType = tForExpr.getForSet();
			if (eleType != null) {
				if (eleType.isInt()) {
					ret = ret | 1;
				} else if (eleType.isClass()) {
					ret = ret | 2;
				} else if (eleType.isPointer()) {
					ret = ret | 4;
				} else if (eleType.isBool()) {
					System.err.println("Set of boolean found!");
				}
			} else {
				System.err.println("The element type of set can not be treated!");
			}
		}
		List<ExprNode> oprands = expr.getOperantsNoCopy();
		if (oprands != null) {
			for (ExprNode opnd : oprands) {
				int opndRet = getSetTypesInExpressions(opnd);
				ret = ret | opndRet;
			}
		}
		List<ExprNode> args = expr.getSigniNoCopy();
		if (args != null) {
			for (ExprNode arg : args) {
				int argRet = getSetTypesInExpressions(arg);
				ret = ret | argRet;
			}
		}
		return ret;
	}
	
	/**
	 * atNames is owned by the caller and reused across calls, so equal AT expressions in different
	 * formulas get the same SMT name.
	 */
	public static void setNamesForATExprNodes(ExprNode expr, Map<ExprNode,String> atNames) {
		if (expr instanceof ATExprNode) {
			boolean found = false;
			// Keys are compared with equals rather than looked up, so a structurally equal node
			// already in the map makes this node reuse that name.
			for (ExprNode e : atNames.keySet()) {
				if (e.equals(expr)) {
					String name = atNames.get(e);
					((ATExprNode) expr).setNameOfSMT2(name);
					found = true;
				}
			}
			// A node with no match gets a fresh name from the shared counter, and it is recorded
			// in the map before the walk goes into its children.
			if (! found) {
				String newName = getNewATName();
				atNames.put(expr, newName);
				((ATExprNode) expr).setNameOfSMT2(newName);
			}
		}
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		if (opnds != null) {
			for (ExprNode opnd : opnds) {
				setNamesForATExprNodes(opnd, atNames);
			}
		}
		List<ExprNode> args = expr.getSigniNoCopy();
		if (args != null) {
			for (ExprNode arg : args) {
				setNamesForATExprNodes(arg, atNames);
			}
		}
	}
	/**
	 * Return the set of referred function symbol, including the inner function 
	 * symbol in a lambda expression. 
	 * @param expr
	 * @return
	 */
	public static Set<FuncSymbol> getReferredFunctionSymbols(ExprNode expr) {
		// Collects the symbols of both free function calls and member function calls. Lambda
		// bodies are reached through the same operand and argument walk.
		Set<FuncSymbol> ret = new HashSet<FuncSymbol>();
		if (expr instanceof FunctionCallExprNode) {
			FuncSymbol fs = ((FunctionCallExprNode)expr).getFuncSym();
			ret.add(fs);
		} else if (expr instanceof MemberFunctionCallExprNode) {
			FuncSymbol fs = ((MemberFunctionCallExprNode)expr).getFuncSym();
			ret.add(fs);
		}
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		for (ExprNode opnd : opnds) {
			Set<FuncSymbol> refByOpnd = getReferredFunctionSymbols(opnd);
			if (refByOpnd == null) {
				return null;
			}
			else {
				ret.addAll(refByOpnd);
			}
		}
		List<ExprNode> signi = expr.getSigniNoCopy();
		if (signi != null) {
			for (ExprNode arg : signi) {
				Set<FuncSymbol> refByArg = getReferredFunctionSymbols(arg);
				if (refByArg == null) {
					return null;
				}
				ret.addAll(refByArg);
			}
		}
		return ret;
	}
	
	public static Set<String> getReferredClasses(ExprNode expr) {
		
		// A node without a type makes the whole result null, and callers see that as a
		// type-checking failure.
		TypeForExprNode t = expr.getType();
		if (t == null) {
			return null; // Type checking error.
		}
		Set<String> ret = new HashSet<String>();
		if (t.isClass()) {
			ret.add(t.getDefName());
		}
		// Besides class-typed nodes, a plain function call adds the id of the class that owns its
		// function symbol.
		if (expr instanceof FunctionCallExprNode) {
			String fsClsId = ((FunctionCallExprNode)expr).getFSclsId();
			ret.add(fsClsId);
		} 
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		for (ExprNode opnd : opnds) {
			Set<String> refByOpnd = getReferredClasses(opnd);
			if (refByOpnd == null) {
				return null;
			}
			else {
				ret.addAll(refByOpnd);
			}
		}
		List<ExprNode> signi = expr.getSigniNoCopy();
		if (signi != null) {
			for (ExprNode arg : signi) {
				Set<String> refByArg = getReferredClasses(arg);
				if (refByArg == null) {
					return null;
				}
				ret.addAll(refByArg);
			}
		}
		return ret;
	}
	public static String getDefFromFunctoinSymbol(FuncSymbol fs, String ifOrCId) {
		// The first parameter is the receiver: CLASSES for class-level symbols, Object otherwise.
		// For example, a class symbol size taking an Int and returning an Int, with id A, gives
		// "(declare-fun A.size(CLASSES Int) Int)".
		String ret = "(declare-fun " + ifOrCId + "." + fs.getFuncName() + "(";
		List<TypeForExprNode> argTypes = fs.getParameterTypes();
		TypeForExprNode t;
		if (fs.getSymbolType().equals(FuncSymbol.CLASS_SYMBOL)) {
			ret += "CLASSES";
		} else {
			ret += "Object";
		}
		for (TypeForExprNode t1: argTypes) {
			ret += " " + getSMTDefStringForType(t1);
		}
		ret += ")";
		t = fs.getReturnType();
		ret +=  " " + getSMTDefStringForType(t);
		ret += ")";
		return ret;
	}
	
	
	/**
	 * Returns declaration strings rather than symbols, so repeated calls to the same function
	 * collapse into one declaration in the set. It returns null when a field access has a bad
	 * result type.
	 */
	public static Set<String> getUsedFuncSymbolsInSMT2DEC(ExprNode expr, String theClassId) {
		Set<String> ret = new HashSet<String>();
		if (expr instanceof MemberFunctionCallExprNode) {
			// expression:  newPrevq.isEmpty()
			// TODO: Suuport the upper expressions should be re-written by using the inherit function information.
			// So "super." should be treated as in this situation.
			ExprNode objExpr = ((MemberFunctionCallExprNode)expr).getObjectExp();
			// The receiver's static type picks the function table, and every symbol in that table
			// with the called name is declared, so all overloads sharing the name are included.
			TypeForExprNode objType = objExpr.getType();
			String ifOrCId = objType.getDefName();
			List<FuncSymbol> fTable = FunctionUtils.getFuncSymbols(ifOrCId);
			for (FuncSymbol f: fTable) {
				if (f.getFuncName().equals(((MemberFunctionCallExprNode)expr).getFuncName())) {
					ret.add(getDefFromFunctoinSymbol(f, ifOrCId));
				}
			}
		} else if (expr instanceof MemberFieldAccessExprNode) {
			// TODO: consider signatures
			ExprNode objExpr = ((MemberFieldAccessExprNode)expr).getObjectExp();
			TypeForExprNode t = objExpr.getType();
			String ifOrCId = t.getDefName();
			// Field accessors are named by joining the type id and the field name with no
			// separator. For example, an Int field size on type A gives "(declare-fun Asize
			// (Object) Int)".
			String funDecStr = "(declare-fun " + ifOrCId 
					+ ((MemberFieldAccessExprNode)expr).getFieldName();
			funDecStr += " (Object) ";
			
			TypeForExprNode resultType = expr.getType();
			
			if (TypeUtils.isBadType(resultType)) {
				System.err.println("The expression " + expr.getText2() + "has wrong type!");
				return null;
			} else {
				 funDecStr += getSMTDefStringForType(resultType) + ")";
			}
			ret.add(funDecStr);
		} else if (expr instanceof FunctionCallExprNode) {
			//The class or interface having the function call.
			List<FuncSymbol> fTable = FunctionUtils.getFuncSymbols(theClassId);
			for (FuncSymbol f: fTable) {
				if (f.getFuncName().equals(((FunctionCallExprNode)expr).getFuncName())) {
					ret.add(getDefFromFunctoinSymbol(f, theClassId));
				}
			}
			
			
			
		} 
		List<ExprNode> operants = expr.getOperantsNoCopy();
		if (operants != null) {
			for (ExprNode opnd : operants) {
				Set<String> s = getUsedFuncSymbolsInSMT2DEC(opnd, theClassId);
				if (s == null) {
					return null;
				}
				ret.addAll(s);
			}
		}	
		// The argument list is read through getSigni rather than getSigniNoCopy, unlike the
		// operand walk above.
		List<ExprNode> signi = expr.getSigni();
		if (signi != null) {
			for (ExprNode sig : signi) {
				Set<String> s = getUsedFuncSymbolsInSMT2DEC(sig, theClassId);
				if (s == null) {
					return null;
				}
				ret.addAll(s);
			}
		}
			
		return ret;
	}
	/**
	 * return referred free variables in an expression, here free variables refer to
	 * names that are not bound by logic quantifications
	 * @return <name, Type> pair in a set, null if there is error, for example, multi
	 *  type for a ID.
	 */
	public static Set<TypeNamePair> getReferredVariables(ExprNode expr, Set<String> innerVars) {
		// innerVars holds the names bound by enclosing quantifiers. Those names and constants are
		// skipped, so only free identifiers are reported.
		Set<TypeNamePair> ret = new HashSet<TypeNamePair>();
		
				
		if (expr instanceof BasicExprNode) {
			// The class ID and function ID should be excluded from the Basic expression, and they should be 
			// treated as the leaf node of Member expression. We have already make these parts as FieldAccessExp/FuncCall
			// expression.
			if (expr.isConst()) {
				return ret; // do not handle the constants.
			}
			String IDName = ((BasicExprNode)expr).getIDName();
			
			if (innerVars.contains(IDName)) {
				return ret; // Do nothing for bind names.
			}
			SymTab st = expr.getSymTab();
			
			// Any name the node's symbol table resolves, such as a class or function id, is not
			// treated as a free variable.
			if (st != null && st.lookup(((BasicExprNode)expr).getIDName()) != null) {
				return ret;  // Both class ID and function ID can be treated in this way.
			}
			
			// A free name with a bad type makes the whole walk return null.
			if (TypeUtils.isBadType(expr.getType())) {
				return null; // Bad type!
			}
			// Detect multi-type for the same name, which is strictly forbidden in the AutoProve Tool.
			for (TypeNamePair tnp: ret) {
				if (tnp.getName().equals(IDName)) {
					if (expr.getType().equals(tnp.getType())) {
						return ret;
					} else {
						System.err.println("Multi type for name "+ IDName + " Something is wrong with the program!");
						return null;
					}
				}
			}
			
			// The type is copied into the pair, so later changes to the node's type do not alter
			// the reported pair.
			TypeNamePair p = new TypeNamePair(IDName, expr.getType().copy());
			ret.add(p);
			return ret;
		} 
		List<ExprNode> operants = expr.getOperantsNoCopy();
		if (operants != null) {
			for (ExprNode opnd : operants) {
				Set<TypeNamePair> s = getReferredVariables(opnd, innerVars);
				if (s == null) {
					return null;
				}
				ret.addAll(s);
			}
		}	
		List<ExprNode> signi = expr.getSigniNoCopy();
		if (signi != null) {
			for (ExprNode sig : signi) {
				Set<TypeNamePair> s = getReferredVariables(sig, innerVars);
				if (s == null) {
					return null;
				}
				ret.addAll(s);
			}
		}
			
		return ret;
	}
	// TODO: Add all kinds of types.
	public static String getSMTDefStringForType(TypeForExprNode t) {
		String ret = null; 
		// Checks run in order: the primitive sorts, then the pointer name, then sets and lists by
		// element type, then arrays, then class and pattern types, and finally the type's full
		// name as a fallback. A null type gives the literal "NULLType".
		if (t == null) {
			return "NULLType";
		}
		if (t.isInt()) {
			return "Int";
		} else if (t.isDouble()) {
			// TODO: Currently, our support to floating numbers are incomplete.
			return "Real";
		} else if (t.isBool()) {
			return "Bool";
		} else if (t != null && t.getname().equals("ptr")) {
			return "Pointer";
		} else if (t.isSetType()) {
			TypeForExprNode eleT = t.getForSet();
			if (eleT.isInt()) {
				return "IntSet";
			} else if (eleT.isPtr()) {
				return "PointerSet";
			} else if (eleT.isClass() || eleT.isPatternParameterType()) {
				return "ObjectSet";
			}  else {
				// Pricision change! What about the sets of Bool?
				System.err.println("Unsupported set type!");
				return "ObjectSet";
			} 
		} else if (t.isListType()) {
			TypeForExprNode eleT = t.getForList();
			if (eleT.isInt()) {
				return "IntList";
			} else if (eleT.isPtr()) {
				return "PointerList";
			} else if (eleT.isClass() || eleT.isPatternParameterType()) {
				return "ObjectList";
			}  else {
				// Pricision change! What about the lists of Bool?
				System.err.println("Unsupported list type!");
				return "ObjectList";
				
			} 
		} else if (t != null && t.getname().equals("Array")) {
			String vd = "";
			// We do not distinguish the class, function, and other id. It should be
			// guaranteed by the caller that we do not request the array of class types, 
			// function type, 
			TypeForExprNode tt = t;
			String tn = tt.getname();
			String tail = "";
			// Each array level wraps one Int-indexed Array. For example, an array of arrays of int
			// loops twice, leaving "(Array Int (Array Int " and the tail "))", then appends Int to
			// give "(Array Int (Array Int Int))".
			while (tn.equals("Array")) {
				vd += "(Array Int ";
				tail += ")"; 
				tt = tt.getForArray();
				tn = tt.getname();
			}
			vd += getSMTDefStringForType(tt) + tail;
			ret = vd;
			return ret;
		} else if (t.isClass() || t.isPatternParameterType()) {
			ret = "Object";
		} else {
			ret = t.getfullname();
		}
		return ret;
	}
	/**
	 * Maps an element sort string that getSMTDefStringForType produced to its set sort, for
	 * example "Pointer" to "PointerSet". Any other input, such as "Bool", returns null.
	 */
	public static  String getSetTypeSMT2StringFromEleString(String smt2ParaType) {
		if (smt2ParaType.equals("Int")) {
			return "IntSet";
		} else if (smt2ParaType.equals("Object")) {
			return "ObjectSet";
		} else if (smt2ParaType.equals("Pointer")) {
			return "PointerSet";
		} else {
			System.err.println("Unexpected type in getSetTypeSMT2StringFromEleString");
			return null;
		}
	}
	// return the filed address. For example, in following expression
	//( mem.allA ==( = newPrevq mem.prevq) 
	// && ( ref(mem.prevq) 0 ) 
	// && ( ref(newPrevq) 1 ) 
	// && ( ref(mem.allA) 2 ))
	// the values of the corresponding set are 0, 1, 2.
	public static Set<String> getReferredFldAddrs(ExprNode expr) {
		Set<String> ret = new HashSet<String>();
		
		// Only refs whose operand is a field access count, and the field name alone is recorded.
		// For example, ref(mem.prevq) adds "prevq", without the object part.
		if (expr instanceof RefExprNode && expr.getOpndNoCopy(0) instanceof MemberFieldAccessExprNode) {
			ret.add(expr.getOpndNoCopy(0).getFieldName());
		} 
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		for (ExprNode opnd : opnds) {
			Set<String> refByOpnd = getReferredFldAddrs(opnd);
			if (refByOpnd == null) {
				return null;
			}
			else {
				ret.addAll(refByOpnd);
			}
		}
		List<ExprNode> signi = expr.getSigniNoCopy();
		if (signi != null) {
			for (ExprNode arg : signi) {
				Set<String> refByArg = getReferredFldAddrs(arg);
				if (refByArg == null) {
					return null;
				}
				ret.addAll(refByArg);
			}
		}
		return ret;
	}
	
	/**
	 * Keyed by the expression node, so two applications get the same constant only if ExprNode
	 * equality treats them as equal.
	 */
	static Map<ExprNode,String> HOFuncAppToString = new HashMap<ExprNode,String>();
	/**
	 * The next constant suffix. The numbering starts at 0, giving HOFuncAppConst0.
	 */
	static int hoFuncAppConstCount = 0;
	
	/**
	 * Call this before encoding a new formula, so constant numbering restarts and names from
	 * earlier formulas are not reused.
	 */
	public static void initConstsInfoForHOFuncApps() {
		HOFuncAppToString = new HashMap<ExprNode,String>();
		hoFuncAppConstCount = 0;
	}
	
	// Set the Constant name for the Higher order function applications
	//  for the expression in SMT-Solver
	public static void setConstNameForHOFuncApp(ExprNode exp) {
		// A repeated expression keeps its first constant, and the counter moves only when a new
		// name is made.
		String s = HOFuncAppToString.get(exp);
		if (s == null) {
			String cst = "HOFuncAppConst" + hoFuncAppConstCount;
			hoFuncAppConstCount++;
			HOFuncAppToString.put(exp, cst);
			System.out.println("The ho-function application express " + exp.toString() + " has the const " + cst );
		} else {
			System.out.println("Already the ho-function application express " + exp.toString() + " has the const " + s );
		}
	}
	
	public static String getConstNameForHOFuncApp(ExprNode mfcExpr) {
		return HOFuncAppToString.get(mfcExpr);
	}
	
	// Now consider higher order functions systematically.
	// classA.isZero
	// classA.add
	public static void genConstDecForHOFuncApps(ExprNode expr, List<String> decsAndAsserts) {
		// Only member calls with a resolved symbol that takes function-typed arguments are
		// handled. Each is replaced by a constant of the function's return sort.
		if (expr instanceof MemberFunctionCallExprNode && ((MemberFunctionCallExprNode)expr).getFuncSym() != null) {
			FuncSymbol fs = ((MemberFunctionCallExprNode)expr).getFuncSym();
			if (fs.hasFuncTypeArgs()) {
				String conName = getConstNameForHOFuncApp(expr);
				// The declaration and axioms are emitted only the first time an equal expression
				// is seen, because later visits find a name already set.
				if (conName == null) {
					setConstNameForHOFuncApp(expr);
					conName = getConstNameForHOFuncApp(expr);
					decsAndAsserts.add("(declare-const " + conName + " " 
									+ getSMTDefStringForType(fs.getReturnType()) + ")");
					// Further, add the related axioms
					String clsIntfId = ((MemberFunctionCallExprNode)expr).getClsIdOfFunSym();
					ClassModel cm = Demo.projectExt.classModels.get(clsIntfId);
					InterfaceModel im = Demo.projectExt.interfaceModels.get(clsIntfId);
					// A class model with the function's class id takes precedence; the interface
					// model is consulted only when no class model exists for that id.
					if (cm != null) {
						List<Constraint> cstrs = cm.getConstraints();
						for (Constraint cstr: cstrs) {
							ExprNode exp = cstr.getExprNode();
							if (exp instanceof QuanExprNode) {
								// Find the constraint.
								if (((QuanExprNode)exp).isConstraintForHOFunc(fs)) {
									List<ExprNode> realArgs = new ArrayList<ExprNode>();
									List<ExprNode> sigs = expr.getSigniNoCopy();
									if (sigs != null) {
										for (ExprNode arg : sigs) {
											realArgs.add(arg.copy());
										}
									}
									ExprNode propExpr = ((QuanExprNode)exp).instantiateHOFuncProperty(
											fs, 
											ExprNodeFactory.createID(conName, fs.getReturnType().copy()), 
											realArgs);
									String propSmt2Str = "(assert " + propExpr.expr2Z3() + ")";
									decsAndAsserts.add(propSmt2Str);
								}
							}
						}
					} else if (im != null) {
						List<ConstraintTemplate> cstrs = im.getConstraints();
						for (ConstraintTemplate cstr: cstrs) {
							ExprNode exp = cstr.getExprNode();
							if (exp instanceof QuanExprNode) {
								// Find the constraint.
								if (((QuanExprNode)exp).isConstraintForHOFunc(fs)) {
									List<ExprNode> realArgs = new ArrayList<ExprNode>();
									List<ExprNode> sigs = expr.getSigniNoCopy();
									if (sigs != null) {
										for (ExprNode arg : sigs) {
											realArgs.add(arg.copy());
										}
									}
									ExprNode propExpr = ((QuanExprNode)exp).instantiateHOFuncProperty(
											fs, 
											ExprNodeFactory.createID(conName, fs.getReturnType().copy()), 
											realArgs);
									String propSmt2Str = "(assert " + propExpr.expr2Z3() + ")";
									decsAndAsserts.add(propSmt2Str);
								}
							}
						}
					}
				}
			}
		}
		// The walk continues into children even after a match, so nested higher-order applications
		// also get constants.
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		if (opnds != null) {
			for (ExprNode opnd : opnds) {
				genConstDecForHOFuncApps(opnd, decsAndAsserts);
			}
		}
		List<ExprNode> sigs = expr.getSigniNoCopy();
		if (sigs != null) {
			for (ExprNode sig : sigs) {
				genConstDecForHOFuncApps(sig,decsAndAsserts);
			}
		}
	}
	
	public static List<String> treateAValueExprNodesInAssertsions(ExprNode expr) {
		// Each value node adds a declaration of its named value followed by an assertion of its
		// constraint (operand 0). For example, a value a of type int with constraint P(a) gives
		// "(declare-const a Int)" and then the assertion. The declaration comes first because
		// SMT-LIB needs a name declared before use.
		List<String> ret = new ArrayList<String>();
		if (expr instanceof AValueSatExprNode) {
			// The declarations of a AValueSatExpression in SMT2-LIB
			// (declare-const a Int)
			// (casrt (P a))
			String valueName = ((AValueSatExprNode)expr).getValueName();
			TypeForExprNode valueType = ((AValueSatExprNode)expr).getValueType();
			ExprNode constraint = expr.getOpndNoCopy(0);
			ret.add("(declare-const " + valueName + " " + getSMTDefStringForType(valueType) + ")");
			ret.add("(assert " + constraint.expr2Z3() + ")");
		} 
		// The constraint operand is walked too, so value nodes nested inside a constraint add
		// their own declarations after the outer pair.
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		if (opnds != null) 
			for (ExprNode opnd : opnds) {
				List<String> opndRet = treateAValueExprNodesInAssertsions(opnd);
				if (opndRet == null) {
					return null;
				}
				ret.addAll(opndRet);
			}

		List<ExprNode> args = expr.getSigniNoCopy();
		if (args != null) {
			for (ExprNode arg : args) {
				List<String> argRet = treateAValueExprNodesInAssertsions(arg);
				if (argRet == null) {
					return null;
				}
				ret.addAll(argRet);
			}
		}
		return ret;
	}
	
}
