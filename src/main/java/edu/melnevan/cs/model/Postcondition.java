/*
 * Represents one postcondition of a method: its source text, a parsed expression that is built on
 * demand, and a proof status backed by a list of dependence strings. `getExprNode` parses the text
 * and type-checks it against a name table built from the method's binding, then caches the result.
 * `addProvedByObj` records what a proof relied on, and `refreshStatus` withdraws the status once
 * any recorded dependence no longer resolves.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.antlr.TypeNamePair;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.DependenceUtils;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FunctionUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.ProgramPointModifyUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class Postcondition {
	private String postconditionStr;
	private ExprNode expr;
	private String methodId;
	private boolean inherited;
	private int id;
	/**
	 * True once the postcondition has been proved; `provedBy` then lists the encoded dependences
	 * the proof relied on, and the list is created on the first add.
	 */
	boolean status;
	List<String>	provedBy;

	public Postcondition(String postconditionStr, boolean inh, ExprNode exprNode) {
		this.postconditionStr = postconditionStr;
		inherited = inh;
		this.expr = exprNode;
	}
	
	public String toString(){
		return postconditionStr+" for method "+methodId;
	}

	public void setMethodId(String mId) {
		methodId = mId;
	}

	/**
	 * The clone carries over the text, the inherited flag and a deep copy of the expression; the
	 * method id, id, status and `provedBy` start at their defaults.
	 */
	public Postcondition clone() {
		ExprNode exp = null;
		if (expr != null)
			exp = expr.copy();
		Postcondition cl = new Postcondition(this.postconditionStr, this.inherited, exp);
		return cl;

	}
	
	public void setExpr(ExprNode exp){
		expr = exp;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public boolean isInherited() {
		return inherited;
	}

	public void setInherited(boolean inh) {
		this.inherited = inh;
	}

	public String getPostconditionStr() {
		return postconditionStr;
	}

	public void setPostconditionStr(String postconditionStr) {
		this.postconditionStr = postconditionStr;
	}

	/**
	 * Returns the cached expression, or parses `postconditionStr` and type-checks it in the scope
	 * of the method named by `methodId`, so `setMethodId` should be called first. A null or empty
	 * string gives null. A syntax error prints a message and returns null without caching
	 * anything, so the next call tries the parse again.
	 */
	public ExprNode getExprNode() {
		if (expr != null)
			return expr;
		else {
			if (postconditionStr == null || postconditionStr.equals("")) {
				return null;
			} else {
				ExprNode exprNode = ExprNodeUtils.GetExprNodeFromString(postconditionStr);
				if (exprNode == null) {
					System.err.println("Syntax error in " + postconditionStr);
					return null;
				}
				// Besides the method's own name table, the extra names are the class's function
				// symbols, `this`, each formal parameter and `ret`.
				String ifOrCid = ProgramPointModifyUtils.findIfOrCidByMethodId(methodId);
				List<Object> additionalNameTable = new ArrayList<Object>();
				ArrayList<FuncSymbol> funcSymbols = FunctionUtils.getFuncSymbols(ifOrCid);
				additionalNameTable.addAll(funcSymbols);
				IMethodBinding mdBnd = MethodUtils.getMethodBindingFromMethodID(methodId);
				ITypeBinding decTypeBinding = mdBnd.getDeclaringClass();
				String decClassName = decTypeBinding.getQualifiedName();
				TypeForExprNode t = new TypeForExprNode();
				t.makeClass(decClassName, decTypeBinding);
				TypeNamePair tnp = new TypeNamePair("this", t); // add the 'this' in to the NameTable
				additionalNameTable.add(tnp);
				// add formalParams
				List<String> formalArgs = MethodUtils.getFormalParametersOfMethod(methodId); // add the formal parameters to the table
				ITypeBinding[] paraTps = mdBnd.getParameterTypes();
				List<TypeForExprNode> formalTypes = new ArrayList<TypeForExprNode>();
				for (ITypeBinding itb : paraTps) {
					formalTypes.add(TypeUtils.getTypeFromJDTType(itb));
				}
				// Names and parameter types are paired by position, so the i-th name from
				// `getFormalParametersOfMethod` gets the i-th type from the binding.
				for(int i=0; i<formalArgs.size();i++){
					TypeNamePair tnp1 = new TypeNamePair(formalArgs.get(i), formalTypes.get(i));
					additionalNameTable.add(tnp1);
				}
				// add return type
				ITypeBinding retTypeBnd = mdBnd.getReturnType();
				TypeForExprNode type = null;
				// For a constructor, `ret` is typed as the declaring class itself.
				if (mdBnd.isConstructor()) {
					type = TypeUtils.getTypeFromJDTType(mdBnd.getDeclaringClass());
				} else if (retTypeBnd != null) {
					type = TypeUtils.getTypeFromJDTType(retTypeBnd);
				}				if (type != null) {
					TypeNamePair tp = new TypeNamePair("ret", type);
					additionalNameTable.add(tp);
					}
				MethodDeclaration md = Demo.project.getMethodDecFromIdString(methodId);
				NameTable ntable;
				if(md!=null) {
					ntable = (NameTable)md.getProperty("nameTable");				
				}
				else{
					ntable = new NameTable();
				}

				TypeCheck.checkType(exprNode, ifOrCid, ntable, additionalNameTable);
				expr = exprNode;
				return expr;
			}
		}
	}

	public String getMethodId() {
		return methodId;
	}

	/**
	 * False whenever either expression cannot be produced; calling it may trigger parsing on both
	 * sides.
	 */
	public boolean equalsExpr(Postcondition pst) {
		ExprNode thisExp = getExprNode();
		ExprNode pstExp = pst.getExprNode();
		if (thisExp != null && pstExp != null)
			return thisExp.equals(pstExp);

		return false;
	}

	public void setStatus(boolean st) {
		status = st;
	}

	public boolean getStatus() {
		return status;
	}

	public List<String> getProvedby() {
		return provedBy;
	}

	public void setProvedby(List<String> provedbyNames) {
		provedBy = provedbyNames;
	}

	/**
	 * Adds the dependence string of the given object to the list, unless it is
	 * already present.
	 * @param obj
	 */
	public void addProvedByObj(Object obj){
		// A dependence that cannot be encoded is reported and ignored; an encoded string already
		// in the list is not added again.
		String depStr = DependenceUtils.codeingDepStr(obj);
		if(depStr==null) {
			System.err.println("Ileagal dependent object!");
			return;
		}		
		if(provedBy != null){
			for(String objStr: provedBy){
				if(objStr.equals(depStr))
					return;
			}
		}else{
			provedBy = new ArrayList<String>();
		}
		provedBy.add(depStr);
	}


	/**
	 * Example: a proved postcondition with dependences `a` and `b` gives `"a b "`, with a trailing
	 * space; an unproved one gives an empty string.
	 */
	public Object getProvedByString(){
		if(this.status == false||provedBy == null)
			return "";
		
		String str = "";
		for(String s: provedBy){
			str+=s+" ";
		}

		return str;
	}
	
	/**
	 * Only a proved postcondition is re-examined. It becomes unproved when it has no recorded
	 * dependences or when the first dependence string fails to resolve. In the second case the
	 * list is cleared as well, so a later proof starts over with a fresh list.
	 */
	public void refreshStatus(){
		if(getStatus()==false){ 
			return;
		}
		
		if (provedBy==null){
			setStatus(false);
			return;
		}
		
		boolean premiseMissed =false;
		for(String s: provedBy){
			Object o = DependenceUtils.resolveDepString(s);
			if(o==null){
				premiseMissed = true;
				break;
			}
		}
		if(premiseMissed==true){
			status = false;
			provedBy = null;
		}
		return;
	}
}
