/*
 * Reads and updates the formulas attached to program points. These are held in
 * Demo.projectExt.pptModels, keyed by program point id, and formulaToPPT maps a formula id back to
 * its point. A lookup by formula id goes through that reverse map and then searches the point's
 * formula list, while insertion creates a point's model the first time it is needed. refreshStatus
 * and clearProveWithPrecon mark a formula unproved when its type check or its recorded dependence
 * strings no longer hold. getAvailableFunctions builds the function name table for a method, and
 * substituteWithFuncDefs passes that table to SubstitutionUtils.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;

/**
 * manipulate with formulas in program points 
 *
 */
public class FormulaUtils {
	
	/**
	 * Pre-increments the shared counter in Demo.AssertCount, so a counter at 5 yields 6; the
	 * method is synchronized on the class so concurrent calls through it do not lose an increment.
	 */
	public static synchronized int generateFormId() {
		return ++Demo.AssertCount;
	}
	
	/**
	 * Records obj as a proof dependence in its encoded string form; when DependenceUtils yields
	 * null for obj, the formula is left unchanged.
	 */
	public static void addFormulaProvedBy( Formula f , Object obj ) {
		String depStr = DependenceUtils.codeingDepStr(obj);
		if ( depStr != null ){
			f.addProvedby(depStr);
		}
	}
	
	/**
	 * Returns true only when this call switches a true status to false; a formula that is already
	 * false returns false untouched. The checks run in order: a negative ppt id, then an
	 * expression that fails to type at its point, then any provedby string that no longer
	 * resolves.
	 */
	public static boolean refreshStatus( Formula f ) {
		if ( !f.getStatus() ) return false;
		int pptId = f.getPid();
		if (pptId < 0 ) {
			System.err.println("The ppt infor in the formula " + f.toString() + " is not correct!");
			f.setStatus(false);
			return true;
		}
		// Types the expression in the context of its program point, so a formula naming something
		// no longer valid there ends with a bad type and is invalidated below.
		ExprNode fexpr = f.getExprWithType();
		TypeCheck.assignTypeToExprInPPT(fexpr, pptId, null );
		
		if ( fexpr == null || TypeUtils.isBadType(fexpr.getType())) {
			f.setStatus(false);
			return true;
		}
		List<String> deps = f.getProvedby();
		// A true formula with no recorded dependences keeps its status.
		if ( deps == null || deps.size() == 0 ) return false;
		for( String depStr : deps ) {
			// One unresolvable dependence is enough: the whole provedby list is dropped, not only
			// the stale entry.
			if ( DependenceUtils.resolveDepString(depStr) == null ) {
				f.setStatus(false);
				f.clearProvedbyList();
				return true;
			}
		}
		return false;
	}
	
	public static Formula getFormula( int pid, int formulaid ) {
		// A -1 for either id skips the lookup; an unknown pid behaves like a point with no
		// formulas, and both cases return null.
		if ( pid == -1 || formulaid == -1 ) return null;
		ProgramPointModel pmodel = Demo.projectExt.pptModels.get(pid);
		List<Formula> pptForms = (pmodel == null) ? new LinkedList<>() : pmodel.getFormulas();
		for( Formula form : pptForms ) {
			if ( form.getId() == formulaid ) {
				return form;
			}
		}
		return null;
	}
	
	/**
	 * Matches by expression equality against each stored formula's getExpr, not by id;
	 * formula_expr must be non-null because equals is called on it.
	 */
	public static boolean formulaExists( int pid, ExprNode formula_expr ) {
		ProgramPointModel pmodel = Demo.projectExt.pptModels.get(pid);
		List<Formula> pptForms = (pmodel == null) ? new LinkedList<>() : pmodel.getFormulas();
		for ( Formula ori_form : pptForms ){
			final ExprNode ori_expr = ori_form.getExpr();
			if ( formula_expr.equals(ori_expr)){
				return true;
			}
		}
		return false;
	}
	
	public static Formula InsertFormula(int pid, Formula formula ) {
		// Delegates with position -1, leaving placement to ProgramPointModel.insertFormula.
		return InsertFormula( pid, formula, -1);
	}
	
	public static Formula InsertFormula(int pid, Formula formula, int pos ) {
		// Creates and registers an empty model for a program point seen for the first time. The
		// returned formula is whatever the model's insertFormula returns.
		ProgramPointModel pmodel = Demo.projectExt.pptModels.get(pid);
		if ( pmodel == null ) {
			pmodel = new ProgramPointModel(pid);
			Demo.projectExt.pptModels.put(pid, pmodel);
		}
		Formula realF = pmodel.insertFormula(formula, pos);
		return realF;
	}
	
	public static Formula findFormula( int pptid, int formId ) {
		ProgramPointModel pptModel = Demo.projectExt.pptModels.get(pptid);
		if ( pptModel != null ) {
			return pptModel.findFormulaById(formId);
		}
		return null;
	}
	
	public static Formula findFormulaByFormId( Integer formulaId ) {
		if ( formulaId == null ) return null;
		// Resolves the program point through formulaToPPT, so a formula id missing from that map
		// returns null even if some model holds it.
		Integer pid = Demo.projectExt.formulaToPPT.get(formulaId);
		if ( pid == null ) return null;
		return findFormula(pid, formulaId);
	}
	
	/**
	 * set proved type, return false if failed
	 */
	public static boolean setProvedType(Integer formulaId, int provedbyType ) {
		// sanity check
		if ( formulaId == null ) return false;
		// get the ppt ID
		Integer pid = Demo.projectExt.formulaToPPT.get(formulaId);
		if ( pid == null ) return false;
		// get the formula
		Formula form = findFormula(pid,formulaId);
		if ( form == null ) return false;
		// Reached only when the id is non-null, is mapped to a point, and its formula is found
		// there.
		form.setProvedbyType(provedbyType);
		return true;
	}
	
	public static boolean setFormulaStatus(Integer formulaId, boolean status) {
		// sanity check
		if ( formulaId == null ) return false;
		// get the ppt ID
		Integer pid = Demo.projectExt.formulaToPPT.get(formulaId);
		if ( pid == null ) return false;
		// get the formula
		Formula form = findFormula( pid, formulaId);
		if ( form == null ) return false;
		// Sets the status with setStatusWoUndo, whereas refreshStatus and clearProveWithPrecon
		// call setStatus.
		form.setStatusWoUndo( status );
		return true;
	}
	public static boolean deleteFormula(Integer formulaId, int pptId) {
		// sanity check
		if ( formulaId == null ) return false;
		// get the ppt 
		ProgramPointModel pptmodel = Demo.projectExt.pptModels.get(pptId);
		// Uses the caller's pptId directly rather than formulaToPPT, so the formula is removed
		// only if it sits in that point's model.
		if ( pptmodel == null ) return false;

		return pptmodel.deleteFormula(formulaId);
	}
	
	/**
	 * clear all invalidated formulas, conservative way
	 * @param preconId the id of the changed precondition
	 */
	public static void clearProveWithPrecon( int preconId ) {
		ProgramPointModel pptmodel = null;
		// Scans every formula at every program point, since any of them may cite the changed
		// precondition.
		for ( int pid : Demo.projectExt.pptModels.keySet()) {
			pptmodel = Demo.projectExt.pptModels.get(pid);
			for ( Formula depForm : pptmodel.getFormulas()) {
				// look for precon
				if ( depForm.getProvedby() == null || depForm.getProvedby().isEmpty() ) continue;
				for ( String provedby : depForm.getProvedby()) {
					// The whole entry must fit the pattern: "PRECON->12" matches, and the text
					// after "->" parses to 12. A digit run too long for an int makes parseInt
					// throw NumberFormatException.
					if ( Pattern.matches("PRECON\\->[0-9]+", provedby )) {
						int preId = Integer.parseInt(provedby.substring(provedby.indexOf("->")+2));
						if ( preId == preconId) {
							// a dep form, just clear val
							depForm.clearProvedbyList();
							// Resets the formula to unproved: dependences cleared, status false,
							// proved-by type 0.
							depForm.setStatus(false);
							depForm.setProvedbyType(0);
							// Stops scanning this formula's entries once it has been reset,
							// because its provedby list was just cleared.
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * walks the formulas proved by something; clears nothing at present
	 * @param postconId the id of the changed postcondition
	 */
	public static void clearProveWithPostcon( int postconId ) {
		ProgramPointModel pptmodel = null;
		for ( int pid : Demo.projectExt.pptModels.keySet()) {
			pptmodel = Demo.projectExt.pptModels.get(pid);
			for ( Formula depForm : pptmodel.getFormulas()) {
				if ( depForm.getProvedby() == null || depForm.getProvedby().isEmpty() ) continue;
				for ( String provedby : depForm.getProvedby()) {
				}
			}
		}
	}
	
	public static ExprNode substituteWithFuncDefs(ExprNode exprNode, String methodId, Set<Function> depFuncs) {
		// The table is built before the null check, so methodId must resolve in
		// getAvailableFunctions even when exprNode is null.
		List<FuncSymbol> funcTable = getAvailableFunctions(methodId);
		ExprNode substituted = null;
		if ( exprNode == null ) {
			// A null expression shows a dialog and returns null without substituting.
			JOptionPane.showMessageDialog(null, "The precondition is invalid.");
			return null;
		}
		substituted = SubstitutionUtils.substituteWithFuncs( exprNode, methodId, funcTable, depFuncs );
		return substituted;
	}
	
	/**
	 * Needs methodId to map to a declaration in methodName2Dec whose binding resolves. The table
	 * it returns holds, in order: the enclosing class's symbols, a zero-arity theClass entry,
	 * copies of the declaring class's symbols prefixed with "this.", and for each parameter
	 * declared as a SimpleType, copies of that type's symbols prefixed with the parameter name.
	 */
	public static List<FuncSymbol> getAvailableFunctions( String methodId ) {
		// first fill all classes
		String ifOrCid = ProgramPointModifyUtils.findIfOrCidByMethodId(methodId);
		List<FuncSymbol> additionalNameTable = new ArrayList<FuncSymbol>();
		ArrayList<FuncSymbol> funcSymbols = FunctionUtils.getFuncSymbols(ifOrCid);
		additionalNameTable.addAll(funcSymbols);
		// add the additional this.classFunc
		MethodDeclaration md = Demo.projectExt.methodName2Dec.get(methodId);
		// Zero-arity entry named theClass whose function string and class id are both the
		// enclosing class or interface id.
		Function theClassFs = new Function();
		theClassFs.setArity(0);
		theClassFs.setFuncName("theClass");
		theClassFs.setFunctionStr(ifOrCid);
		theClassFs.setClassOrInterfaceId(ifOrCid);
		additionalNameTable.add(theClassFs);
		// first add functions for this, i.e., this.classFunc
		ITypeBinding decTypeBinding = md.resolveBinding().getDeclaringClass();
		String decClassName = decTypeBinding.getQualifiedName();
		TypeForExprNode t = new TypeForExprNode();
		t.makeClass(decClassName, decTypeBinding);
		// Copies of each symbol are renamed so that size becomes this.size, and the shared
		// originals are left unchanged.
		ArrayList<FuncSymbol> paramFuncSymbols = FunctionUtils.getFuncSymbols(decClassName);
		if ( paramFuncSymbols != null ) {
			for ( FuncSymbol fs : paramFuncSymbols ) {
				FuncSymbol nfs = new FuncSymbol(fs);
				nfs.setFuncName("this."+fs.getFuncName());
				additionalNameTable.add(nfs);
			}
			
		}
		// Parameters are taken in declaration order, so the entries for earlier parameters come
		// first in the table.
		List<SingleVariableDeclaration> params = md.parameters();
		for ( SingleVariableDeclaration svd : params ) {
			TypeForExprNode t1 = new TypeForExprNode();
			Type type = svd.getType();
			ITypeBinding itb = null;
			String typeName = null;
			if ( type instanceof SimpleType ) {
				SimpleType st = (SimpleType)type;
				itb = st.resolveBinding();
				typeName = itb.getQualifiedName();
				t1.makeClass(typeName, itb);
			} else if ( type.isPrimitiveType()) {
				PrimitiveType ptype = (PrimitiveType)type;
				if ( ptype.getPrimitiveTypeCode().equals(PrimitiveType.INT)) {
					t1.makeint();
				}
			}
			// add paramName.funcName
			if ( type instanceof SimpleType ) {
				// Here typeName was set in the SimpleType branch above. Primitive, array and
				// parameterized parameters add no names; for example, a parameter s whose type has
				// symbol size yields s.size.
				ArrayList<FuncSymbol> paramFuncSymbols1 = FunctionUtils.getFuncSymbols(typeName);
				if ( paramFuncSymbols1 != null ) {
					for ( FuncSymbol fs : paramFuncSymbols1 ) {
						FuncSymbol nfs = new FuncSymbol(fs);
						nfs.setFuncName(svd.getName().getFullyQualifiedName()+"."+fs.getFuncName());
						additionalNameTable.add(nfs);
					}
					
				}
			}
		}
		return additionalNameTable;
	}
}
