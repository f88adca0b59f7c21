/*
 * Represents a call to a named function whose arguments are held in signi rather than in operants.
 * A resolved FuncSymbol and the name of its class must be attached through SetFunctionSymbol
 * before SMT2 output or type synthesis can succeed; without them, SMT2 output returns an error
 * string and type synthesis returns the error type. Type synthesis checks the arity and then
 * matches formal against real argument types, binding generic names in one map that instantiates
 * the return type. Both copy methods carry the symbol and its class across to the new node.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FunctionCallExprNode extends ExprNode {

	String funName;
	/**
	 * Only member calls yield a memory scope; getMemScopeExpr returns null for any other call.
	 */
	boolean isMemberFunc;
	/**
	 * Set together with clsOfFunctionSymbol by SetFunctionSymbol; both are needed by expr2Z3, and
	 * fs alone by synthesisTypeFromOpnds.
	 */
	FuncSymbol fs;
	String clsOfFunctionSymbol;

	public void SetFunctionSymbol(FuncSymbol f, String clsOfFs) {
		fs = f;
		clsOfFunctionSymbol = clsOfFs;
	}

	 public FuncSymbol  getFunctionSymbol () {
		return fs;
	}
	
	public String getFSclsId() {
		return clsOfFunctionSymbol;
	}
	/**
	 * Builds a prefix application named class.function whose first argument is the class name for
	 * a static symbol and this otherwise, followed by each argument's SMT2 text; e.g. a static f
	 * of class C called with x and 1 gives "(C.f C x 1)".
	 */
	@Override
	public String expr2Z3() {
		if (fs == null || clsOfFunctionSymbol == null) {
			System.err.println("The function symbol information is not avaiable!");
			return "WRONG SMT2 STRING";
		}
		String ret = "(" + clsOfFunctionSymbol + "." + funName ;
		String type = fs.getSymbolType();
		if (type.equals("static")) {
			ret = ret + " "  + clsOfFunctionSymbol;
		} else {
			ret = ret + " this"; 
		}
		if (signi != null) {
			for (ExprNode arg : signi) {
				String argStr = arg.expr2Z3();
				ret = ret + " " + argStr;
			}
		}
		ret = ret + ")";
		return ret;
	}

	/**
	 * The parameter list is stored as given; a null list stands for a call with no arguments.
	 */
	FunctionCallExprNode(String fName, boolean isMemb, List<ExprNode> parameters) {
		funName = fName;
		isMemberFunc = isMemb;
		signi = parameters;
	}

	public String getFuncName() {

		return funName;
	}

	public void setParathesis() {
		// No thing to do!
	}

	public String getText2() {
		String ret = funName + "(";
		// Puts ", " only between arguments, so f with a and b renders as "f(a, b)" and a call with
		// no arguments as "f()".
		boolean theFirstTime = true;
		if (signi != null) {
			for (ExprNode e : signi) {
				if (!theFirstTime) {
					ret = ret + ", ";
				}
				theFirstTime = false;
				ret = ret + e.getText2();
			}
		}
		ret = ret + ")";
		return ret;
	}

	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		if (!isMemberFunc) {
			System.err
					.println("A function call member function is an abbreviation for this.f() or theClass.f()");
			return null;
		}
		// Collects every argument's memory scope and adds a new member call with the same name and
		// argument nodes; if any argument's scope is null, the whole result is null.
		Set<ExprNode> ret = new HashSet<ExprNode>();
		List<ExprNode> realPara = new ArrayList<ExprNode>();
		for (ExprNode arg : this.getSigni()) {
			Set<ExprNode> argMSC = arg.getMemScopeExpr();
			if (argMSC == null) {
				return null;
			}
			ret.addAll(argMSC);
			realPara.add(arg);
		}
		ExprNode mScpFunExp = ExprNodeFactory.createFunctionCallExprNode(
				funName, true, realPara);
		ret.add(mScpFunExp);
		return ret;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		FuncSymbol theFun = this.fs;
		if (theFun == null) {
			TypeCheck
					.addErrorMsg("The function symbol " + funName + " not found!\r\n");
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		// A null argument list is treated as a zero-argument call in the else branch below.
		List<ExprNode> realParas = this.getSigniNoCopy();
		int index = 0;
		if (realParas != null) {
			if (realParas.size() != theFun.getArity()) {
				TypeCheck
						.addErrorMsg("The number of real arguments is different from that of formal arguments\r\n");
				this.type = TypeForExprNode.createErrorType();
				return this.type;
			}
			// Generic bindings found while matching earlier arguments stay in this map for later
			// arguments and for the return type.
			Map<String, TypeForExprNode> matchResult = new HashMap<String, TypeForExprNode>();
			for (ExprNode para : realParas) {
				if (TypeForExprNode.MatchPattern(
						(TypeForExprNode) theFun.getParameterTypes().get(index), para.getType(),
						matchResult)) {
					index++;
				} else {
					// index counts from 0, so a mismatch in the first argument is reported as the
					// 0th.
					TypeCheck.addErrorMsg("Wrong type of the " + index
							+ "th real arguments\r\n");
					this.type = TypeForExprNode.createErrorType();
					return this.type;
				}
			}
			// The return type is copied before generic instantiation, so the instantiated type
			// belongs to this node alone.
			TypeForExprNode tmp = theFun.getReturnType().copy();
			this.type = TypeUtils.instiantiateGenericTypes(tmp, matchResult);
			return this.type;
		} else {
			if (theFun.getArity() != 0) {
				TypeCheck
						.addErrorMsg("The number of real arguments is different from that of formal arguments\r\n");
				this.type = TypeForExprNode.createErrorType();
				return this.type;
			}
			// With no arguments there are no bindings, so the symbol's return type is used without
			// copying or instantiation.
			this.type = theFun.getReturnType();
			return this.type;
		}
	}

	@Override
	public ExprNode copy() {
		// Each argument is copied into a fresh list, so the new node does not share argument
		// subtrees with this one.
		List<ExprNode> realParas = null;
		if (signi != null) {
			realParas = new ArrayList<ExprNode>();
			for (ExprNode para : signi) {
				realParas.add(para.copy());
			}
		} else {
			realParas = null;
		}
		FunctionCallExprNode ret = new FunctionCallExprNode(this.funName,
				this.isMemberFunc, realParas);
		ret.copyFieldsAndOperants(this);
		ret.SetFunctionSymbol(this.fs, this.clsOfFunctionSymbol);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		// Passing null leaves the copy with no arguments; name, member flag, symbol and class are
		// kept.
		FunctionCallExprNode ret = new FunctionCallExprNode(this.funName,
				this.isMemberFunc, null);
		ret.copyFields(this);
		ret.funName = this.funName;
		ret.SetFunctionSymbol(this.fs, this.clsOfFunctionSymbol);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
	}

	public FuncSymbol getFuncSym() {
		return fs;
	}
}
