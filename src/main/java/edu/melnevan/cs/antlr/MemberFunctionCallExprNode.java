/*
 * Represents a member call `obj.fun(args)` in an expression tree, with the object expression as
 * operand 0 and the actual arguments kept in `signi`. Type synthesis looks up the function symbol
 * by name in the object's class or interface. It binds generic parameters from the object's type
 * and from matching actual types, then returns the instantiated return type. `expr2Z3` yields a
 * declared constant or an application `(Cls.fun obj args)`, and only when both `fs` and
 * `clsOfFunctionSymbol` are set. `getMemScopeExpr` gathers memory-scope expressions from the
 * operands and adds either a bound found in the class or interface constraints or the memory-scope
 * call itself.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.smtSover.Z3.Z3Utils;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FunctionUtils;
import edu.melnevan.cs.util.GlobalPropertyUtils;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemberFunctionCallExprNode extends ExprNode {
	/**
	 * Name of the called member; the constructor also stores it as the node text.
	 */
	String funName;
	/**
	 * Class id recorded together with `fs` by `setFunctionSymbol`; `expr2Z3` refuses to translate
	 * while it is null.
	 */
	String clsOfFunctionSymbol;
	/**
	 * Resolved function symbol, filled in lazily by type synthesis when null, and shared by
	 * reference with copies.
	 */
	FuncSymbol fs;

	@Override
	public String expr2Z3() {

		if (fs != null && clsOfFunctionSymbol != null) {

			// A call with function-typed arguments is not translated structurally but replaced by
			// a constant declared earlier; if none is found a marker string is returned rather
			// than an exception thrown.
			if (fs.hasFuncTypeArgs()) {
				String constName = Z3Utils.getConstNameForHOFuncApp(this);
				if (constName == null) {
					System.out.println("Can not find the declared const for the expression " + this.toString());
					return "Wrong SMT STRING";
				}

				return constName;
			}

			String ret = "";

			ExprNode objExpr = getOpndNoCopy(0);

			TypeForExprNode objT = objExpr.getType();
			String clsID = objT.getDefName();

			// The prefix uses the definition name of the object's type, not `clsOfFunctionSymbol`,
			// so with object `s` of type `Stack`, function `push` and argument `x` the result is
			// `(Stack.push s x)`.
			ret = "(" + clsID + "." + this.funName;

			String type = fs.getSymbolType();
			// Static and non-static symbols both pass the object expression as the first SMT
			// argument.
			if (type.equals("static")) {

				ret += " " + objExpr.expr2Z3();
			} else {

				ret += " " + objExpr.expr2Z3();
			}

			for (ExprNode arg : signi) {
				String argStr = arg.expr2Z3();
				ret += " " + argStr;
			}
			ret += ")";

			return ret;

		} else {
			System.err.println("The function symbol information is not available!");
			return "WRONG SMT2 STRING";

		}

	}

	@Override
	public void setParathesis() {
		// Only operand 0 is bracketed, because the arguments live in `signi`, which is not touched
		// here; an object with lower priority, such as a minus at 7, is printed as `(a-b).f()`.
		operants.get(0).setParathesis();
		if (operants.get(0).getPriority() < getPriority())
			operants.get(0).setBlock(true);
		else
			operants.get(0).setBlock(false);
	}

	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	public MemberFunctionCallExprNode() {

	}

	/**
	 *
	 * @param objExpr
	 *            representive the part of object expression before '.' in
	 *            obj.fun(args) in the text format, must not be null
	 */
	MemberFunctionCallExprNode(String fName, ExprNode objExpr, List<ExprNode> realArgs) {
		// Replacing a null argument list with an empty one lets `getMemScopeExpr` iterate `signi`
		// without a null check.
		operants.add(objExpr);
		this.funName = fName;
		this.text = funName;
		this.signi = realArgs;
		if (realArgs == null)
			this.signi = new ArrayList<ExprNode>();

	}

	public String getFuncName() {
		return this.funName;
	}

	public ExprNode getObjectExp() {
		return this.operants.get(0);
	}

	@Override
	public String getText2() {
		String ret = "";
		// Builds text such as `s.push(x, y)`, with a comma only between arguments.
		ret += this.getObjectExp().getText2() + "." + this.funName + "(";
		boolean theFirstTime = true;
		if (signi != null)
			for (ExprNode e : signi) {
				if (!theFirstTime) {
					ret += ", ";
				}
				theFirstTime = false;
				ret += e.getText2();
			}

		ret += ")";

		return ret;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {

		String funcName = getFuncName();

		TypeForExprNode objType = this.getObjectExp().getType();

		if (TypeUtils.isBadType(objType)) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}

		if (!objType.isClassOrInterface()) {
			TypeCheck.addErrorMsg("The object type should be a class or interface: " + this.toString() + "\r\n");
			this.type = TypeForExprNode.createErrorType();
			return this.type;

		}

		// Maps the object type's formal type parameters to its actual type arguments, e.g. formal
		// `T` of `List<Int>` gives `{T -> Int}`; this relies on the argument list being at least
		// as long as the parameter list.
		Hashtable<String, TypeForExprNode> args = new Hashtable<String, TypeForExprNode>();

		List<TypeForExprNode> realArgs = objType.getArguments();
		List<String> fParas = objType.getFormalParameter();
		if (fParas != null) {
			for (int i = 0; i < fParas.size(); i++) {
				args.put(fParas.get(i), realArgs.get(i));
			}
		}

		// The lookup is by name within the class or interface, and the symbol found is cached for
		// `expr2Z3` and for copies.
		if (fs == null) {
			fs = FunctionUtils.getFuncSymbolByNameInClsOrIntf(objType.getFullyQualifiedNameForClass(), funcName);
		}

		List<ExprNode> params = this.signi;

		// A null `signi` counts as zero arguments; a missing symbol or wrong arity records a
		// message in `TypeCheck` and yields the error type.
		if (fs == null || fs.getArity() != (params == null ? 0 : params.size())) {

			if (fs != null) {
				TypeCheck.addErrorMsg("Incorrect number of real parameters for " + fs.getFuncName() + "\r\n");

			} else {
				TypeCheck.addErrorMsg("Can not find the function (symbol) for " + funcName + " in the class/interface "
						+ objType.getFullyQualifiedNameForClass());
			}

			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}

		// Collects bindings for type variables of the function's own signature, filled in by
		// `MatchPattern` as each actual type is matched.
		Map<String, TypeForExprNode> args2 = new Hashtable<String, TypeForExprNode>();

		List<TypeForExprNode> formalParamType = fs.getParameterTypes();
		for (int ind = 0; ind < fs.getArity(); ind++) {
			TypeForExprNode ptype = params.get(ind).getType();
			TypeForExprNode ftype = formalParamType.get(ind);

			if (args != null) {
				// The class bindings are applied first, so a formal `T` from `List<Int>` becomes
				// `Int` before it is matched against the actual type.
				ftype = TypeUtils.instiantiateGenericTypes(ftype, args);
			}

			// A bad actual type or a failed match yields the error type without adding a message
			// here.
			if (TypeUtils.isBadType(ptype)) {
				this.type = TypeForExprNode.createErrorType();
				return this.type;

			}

			if (!TypeForExprNode.MatchPattern(ftype, ptype, args2)) {

				this.type = TypeForExprNode.createErrorType();
				return this.type;

			}
		}

		// The return type is copied before instantiation so that `this.type` is not the symbol's
		// own type object.
		this.type = fs.getReturnType().copy();
		if (args != null)
			this.type = TypeUtils.instiantiateGenericTypes(this.type, args);

		// Example: a signature `E first(Set<E>)` called with a `Set<Int>` argument gives `{E ->
		// Int}`, so the result type is `Int`.
		if (args2.keySet().size() > 0)
			this.type = TypeUtils.instiantiateGenericTypes(this.type, args2);

		return this.type;

	}

	@Override
	public ExprNode copy() {
		MemberFunctionCallExprNode ret = new MemberFunctionCallExprNode();
		ret.copyFieldsAndOperants(this);
		ret.funName = this.funName;
		// The copy points to the same `FuncSymbol` object rather than a duplicate.
		ret.fs = this.fs;
		ret.clsOfFunctionSymbol = this.clsOfFunctionSymbol;
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		MemberFunctionCallExprNode ret = new MemberFunctionCallExprNode();
		ret.copyFields(this);
		ret.funName = this.funName;
		ret.fs = this.fs;
		ret.clsOfFunctionSymbol = this.clsOfFunctionSymbol;
		return ret;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {

		Set<ExprNode> ret = new HashSet<ExprNode>();

		Set<ExprNode> objMSC = this.getObjectExp().getMemScopeExpr();

		if (objMSC == null)
			return null;

		ret.addAll(objMSC);

		List<ExprNode> realPara = new ArrayList<ExprNode>();
		for (ExprNode arg : this.getSigniNoCopy()) {

			Set<ExprNode> enMSC = arg.getMemScopeExpr();
			if (enMSC == null)
				return null;

			ret.addAll(enMSC);

			realPara.add(arg);

		}

		ExprNode objExpr = this.getObjectExp();

		TypeForExprNode objType = objExpr.getType();
		if (TypeUtils.isBadType(objType)) {
			System.out.println("Can not find the type of the object expression " + objExpr.toString());
			return null;
		}

		// Array `length` adds no memory scope beyond that of the object and its arguments.
		if (objType.isArray() && funName.equals("length")) {
			return ret;
		}

		String clsId = objExpr.getType().getFullyQualifiedNameForClass();

		FuncSymbol f = FunctionUtils.getFuncSymbolByNameInClsOrIntf(clsId, funName);

		if (f == null) {
			System.out.println("Can not find the function " + funName);

			return null;
		}

		// Attribute symbols are represented by a `privateMem(obj, args)` call instead of a bound
		// lookup.
		if (f.getSymbolType().equals("attrib")) {
			ExprNode prvMemExprNode = ExprNodeFactory.createMemberFunctionCall("privateMem", objExpr, realPara);
			ret.add(prvMemExprNode);
			return ret;
		}

		if (GlobalPropertyUtils.isGPName(clsId)) {
			return ret;
		}

		ret.addAll(objExpr.getMemScopeExpr());

		List<String> paraNames = f.getParameterNames();

		List<TypeForExprNode> paraTypes = f.getParameterTypes();

		// Builds the template call over the formal parameter names and `this`, so that it can be
		// matched against constraints written with formals.
		List<ExprNode> parasInTemp = new ArrayList<ExprNode>();
		for (int i = 0; i < paraNames.size(); i++) {
			String pName = paraNames.get(i);
			TypeForExprNode t = paraTypes.get(i);
			parasInTemp.add(ExprNodeFactory.createID(pName, t.copy()));
		}
		ExprNode mScpFunExp = ExprNodeFactory.createMemoryScopeMemberFunctionCall(this.funName,
				ExprNodeFactory.createID("this", objType), parasInTemp);

		// Forms the pattern `memScopeCall <= ?0`, where parameter 0 is the slot `MatchPattern`
		// captures into `matchResult[0]`.
		ExprNode corePattern = ExprNodeFactory.create("<=", mScpFunExp.copy(), ExprNodeFactory.createParameter(0));

		// wrap the pattern in one forall quantifier per parameter
		ExprNode curPattern = corePattern;
		for (int i = 0; i < paraNames.size(); i++) {
			String pName = paraNames.get(i);
			TypeForExprNode t = paraTypes.get(i);
			Symbol sb = new Symbol(pName, t);
			SymTab st = new SymTab();
			st.insert(sb);
			curPattern = ExprNodeFactory.createQuan(curPattern, st, "forall");

		}

		ExprNode[] matchResult = null;

		// The class model is searched first, and the interface templates only when no class model
		// exists for the id; the first matching constraint wins.
		ClassModel cm = Demo.projectExt.classModels.get(clsId);
		if (cm != null) {
			List<Constraint> cnsts = cm.getConstraints();
			for (Constraint c : cnsts) {
				ExprNode cExpr = c.getExprNode();
				matchResult = ExprNodeUtils.MatchPattern(curPattern, cExpr, 1);
				if (matchResult != null)
					break;
			}

		} else {
			InterfaceModel im = Demo.projectExt.interfaceModels.get(clsId);
			if (im != null) {
				List<ConstraintTemplate> cnsts = im.getConstraints();
				for (ConstraintTemplate c : cnsts) {
					ExprNode cExpr = c.getExprNode();
					matchResult = ExprNodeUtils.MatchPattern(curPattern, cExpr, 1);
					if (matchResult != null)
						break;

				}
			}
		}

		if (matchResult == null) {
			// With no matching bound, the memory-scope call is added as built, still over `this`
			// and the formal names.
			ret.add(mScpFunExp);
			return ret;
		} else {
			ExprNode resultExpr = matchResult[0];

			// The captured bound is written in terms of "this" and formal parameters; these are
			// replaced in one step by copies of the actual object and arguments, so the tree nodes
			// are not shared and an actual is not substituted again.
			List<String> formalNames = new ArrayList<String>(paraNames);
			formalNames.add(0, "this");
			List<ExprNode> actuals = new ArrayList<ExprNode>();
			actuals.add(this.getObjectExp());
			// Relies on `signi` having at least as many entries as formal parameters, which type
			// synthesis ensures by checking the arity.
			for (int i = 0; i < paraNames.size(); i++)
				actuals.add(this.getSigniNoCopy().get(i));
			resultExpr = SubstitutionUtils.substituteExprsInOneStep(resultExpr, formalNames, actuals);

			ret.add(resultExpr);
			return ret;
		}

	}

	@Override
	public void refresh(List<ExprNode> exprlist) {

	}

	/**
	 * Must be called before `expr2Z3` for a real translation, because type synthesis sets `fs` but
	 * never `clsOfFunctionSymbol`.
	 */
	public void setFunctionSymbol(FuncSymbol funcSym, String clsId) {
		this.fs = funcSym;
		this.clsOfFunctionSymbol = clsId;

	}

	public FuncSymbol getFuncSym() {
		return this.fs;
	}

	public String getClsIdOfFunSym() {
		return this.clsOfFunctionSymbol;
	}
}
