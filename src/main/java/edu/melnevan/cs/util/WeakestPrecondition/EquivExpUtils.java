package edu.melnevan.cs.util.WeakestPrecondition;

import edu.melnevan.cs.antlr.ANewObjectAfterExprNode;
import edu.melnevan.cs.antlr.ATExprNode;
import edu.melnevan.cs.antlr.AllEleExprNode;
import edu.melnevan.cs.antlr.AndExprNode;
import edu.melnevan.cs.antlr.ArrayExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.ConditionExprNode;
import edu.melnevan.cs.antlr.DistinctExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.EUnionExprNode;
import edu.melnevan.cs.antlr.ErrorExprNode;
import edu.melnevan.cs.antlr.ExistEleExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.LambdaExprNode;
import edu.melnevan.cs.antlr.MemberFieldAccessExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.PIExprNode;
import edu.melnevan.cs.antlr.PntrExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.SIGMAExprNode;
import edu.melnevan.cs.antlr.SymTab;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.EncapsulationAnalysis;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.ExprSimplificationUtils.ExprNodeSimplification;
import edu.melnevan.cs.util.GlobalPropertyUtils;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.Expression;

/*
 * This class will handle the equivalent expression in the previous moment of a expression.
 */
public class EquivExpUtils {
	
	
	public static ExprNode getEquivExpAtPreState_SingleMemModified (
			ExprNode exp, 
			int curPPT, 
			int prevPPT,
			ExprNode addrExpr,			// the memory location that is modified 
			ExprNode nValueExpr,		// the new value of the memory location modified
			Set<Object> dependencies){
		
		// need to assign the type of the expression, as we will synthesis the type of some
		// expression from its operands. Otherwise, conditional expression will only work
		// when both cases have the same type, and somtimes we can not get the type of
		// (the expression at previous state).
		TypeCheck.assignTypeToExprInPPT(exp, curPPT, null);
		
		// The top-level call starts with no extra conditions; quantified sub-expressions add their
		// own is-in conditions as the recursion descends.
		List<ExprNode> ctList = new ArrayList<ExprNode>();
		return getEquivExpAtPreStateWithExtraCondition(exp, addrExpr, nValueExpr, prevPPT, ctList, dependencies);
	}
	
	public static ExprNode getEquivExpAtPreState_MultiMemModified(ExprNode expr,
			 List<ExprNode> memList,			// the set of memory location that are modified.
			 List<ExprNode> valueList,	// the set of values of the memory location that are modified.
			 int prePoint,
			 Set<Object> dependencies) {
		if (expr == null){
			return null;
		}
		
		ExprNode ret = expr.copy();
		// Modifications are applied from the last to the first, so each step rewrites the
		// expression into the state just before that modification; the final result refers to the
		// state before the first one.
		for (int i = memList.size() - 1; i > -1; i--) {
			ExprNode mm = memList.get(i);
			// The symbol tables are rebuilt on every pass because the previous substitution
			// produced a new tree whose scopes must be linked before bound variables can be
			// recognised.
			ret.buildSymTabRecursively(null);
			ExprNode mem = memList.get(i);
			ExprNode value = valueList.get(i);
			
			// need to assign the type of the expression, as we will synthesis the type of some
			// expression from its operands. Otherwise, conditional expression will only work
			// when both cases have the same type, and somtimes we can not get the type of
			// (the expression at previous state).
			TypeCheck.assignTypeToExprInPPT(value, prePoint, null);
			
			// A fresh, empty extra-condition list is passed for each modification, so is-in
			// conditions gathered for one modification never carry over to the next.
			ret = getEquivExpAtPreStateWithExtraCondition(ret, mem, value, prePoint, new ArrayList<ExprNode>(), dependencies);
			// A null result from any single modification makes the whole chain fail, rather than
			// returning a partially rewritten expression.
			if (ret == null){
				return null;
			}
		}
		return ret;
	}
	
	// This method will try to substitute the @mem expression in the @expr expression, i.e., to find an equivalent
	// expression in the pre-state of @expr.
	private static ExprNode getEquivExpAtPreStateWithExtraCondition 
	(ExprNode expr, 				// the expression we need to find equivalent expression in the pre-state.
	 ExprNode mem, 				// the memory location that is modified 
	 ExprNode value,			// the new value of the memory location modified
	 int prePoint, 
	 List<ExprNode> extraCond, 	// the extra constraints that can be used to simply the value of the expression.
	 Set<Object> dependencies){
		/*
		 * here, we will try to find an expression of the expresson exprLoc at previous state, based on methods in
		 * SubstitutionUtils, i.e., to use is-in conditions for quantified expressions.
		 */
		if (expr == null || mem instanceof ErrorExprNode){
			// Null means the equivalent expression could not be computed; every caller propagates
			// it upward unchanged.
			return null;
		}
		// An expression already pinned to a program point does not depend on the current memory,
		// so it is returned as it is.
		if (expr instanceof ATExprNode){
			return expr.copy();
		}
		
		// If the expression itself is made-up of constants only, then 
		// it won't be changed by the memory modifications.
		if (expr.isAllConst()){
			return expr.copy();
		}
		
		// A variable bound in an enclosing scope (e.g., of a quantified expression) is not affected by the
		// memory modification.
		if (expr instanceof BasicExprNode){
			SymTab curST = expr.getSymTab();
			while(curST != null){
				// Only the current table of each scope is searched, but the loop walks outward
				// through every enclosing scope, so a variable bound by any enclosing quantifier
				// counts.
				if (curST.lookupInCurTableOnly(expr.getText2()) != null){
					// if the variable has been defined in the scope of an sigma-expression, then, the expression is
					// equals.
					return expr.copy();
				}
				curST = curST.getNext();
			}
		}
		
		// These are the forms that read a memory location, so their value before the modification
		// is found through their address.
		if (expr instanceof BasicExprNode || expr instanceof ArrayExprNode
				|| expr instanceof MemberFieldAccessExprNode || expr instanceof PntrExprNode){
			// if the record is just a basic expression, then, just find the context that uses expr.
			return getEquivExpAtPreStateWithExtraCondition_ExprWithLeftValue(expr, mem, value, prePoint, extraCond, dependencies);
		}
		else if (expr instanceof RefExprNode){
			return getEquivExpAtPreStateWithExtraCondition_RefExprNode(expr, mem, value, prePoint, extraCond, dependencies);
		}
		else if (expr instanceof AllEleExprNode || expr instanceof ExistEleExprNode){
			return getEquivExpAtPreStateWithExtraCondition_AllExistEleExpr(expr, mem, value, prePoint, extraCond, dependencies);
		}
		else if (expr instanceof DistinctExprNode){
			return getEquivExpAtPreStateWithExtraCondition_DistinctExpr(expr, mem, value, prePoint, extraCond, dependencies);
		}
		else if (expr instanceof LambdaExprNode || expr instanceof PIExprNode || expr instanceof SIGMAExprNode){
			return getEquivExpAtPreStateWithExtraCondition_LambdaSigmaPiExpr(expr, mem, value, prePoint, extraCond, dependencies);
		}
		else if (expr instanceof MemberFunctionCallExprNode){
			return getEquivExpAtPreStateWithExtraCondition_MemberFuncCallExpr (expr, mem, value, prePoint, extraCond, dependencies);
		}
		else {
			
			// For any other operator, the root is kept and each operand and each signature
			// expression is rewritten separately.
			ExprNode ret = expr.copyRootNodeOnly();
			// first evaluate to the first operand recursively:
			List<ExprNode> opnds = expr.getOperantsNoCopy();
			if (opnds != null){
				List<ExprNode> nOpnds = new ArrayList<ExprNode>();
				for (ExprNode opnd : opnds) {
					ExprNode newOpnd = getEquivExpAtPreStateWithExtraCondition(opnd, mem, value, prePoint, extraCond, dependencies);
					if (newOpnd == null){
						return null;
					}
					else if (newOpnd.equals(ExprNodeFactory.createConst("unknown"))){
						return newOpnd.copy();
					}
					nOpnds.add(newOpnd);
				}
				ret.setOprnts(nOpnds);
			}
			
			// next, evaluate all signi expressions
			List<ExprNode> sigs = expr.getSigniNoCopy();
			if (sigs != null){
				List<ExprNode> nSigs = new ArrayList<ExprNode>();
				for (ExprNode sig : sigs){
					ExprNode newSig = getEquivExpAtPreStateWithExtraCondition(sig, mem, value, prePoint, extraCond, dependencies);
					if (newSig == null){
						return null;
					}
					else if (newSig.equals(ExprNodeFactory.createConst("unknown"))){
						return newSig.copy();
					}
					nSigs.add(newSig);
				}
				ret.setSig(nSigs);
				// The signature list is replaced only when the original had one; otherwise the
				// copied root keeps no signature.
				return ret;
			}
			else {
				return ret;
			}
		}
	}
	

	// This method handles lambda, sigma and pi expressions.
	private static ExprNode getEquivExpAtPreStateWithExtraCondition_LambdaSigmaPiExpr
	(ExprNode expr,
	 ExprNode mem, 
	 ExprNode value, 
	 int prePoint, 
	 List<ExprNode> extraCond, 
	 Set<Object> dependencies){
		// 根据上面的步骤，先求出set表达式在之前的状态set，接着在构造另外一个约束isin(x, set)，接着递归求第一个操作数的pre
		
		// evaluate the set expression at previous state
		ExprNode nSetExpr = getEquivExpAtPreStateWithExtraCondition(expr.getOpndNoCopy(1).copy(), mem, value, prePoint, extraCond, dependencies);
		// The set operand is rewritten first, because the is-in condition on the bound variable
		// has to refer to the set as it was in the previous state.
		if (nSetExpr == null){
			return null;
		}
		
		// construct an addition is-in condition
		String id = expr.getSym().getDef();			// i.e., the bound variable in the quantified expression.
		ExprNode idExpr = ExprNodeFactory.createID(id, null);
		// This condition restricts the bound variable to the previous-state set, so the simplifier
		// can use it while the body is rewritten.
		ExprNode additionalCond = ExprNodeFactory.create("isIn", idExpr, nSetExpr.copy());
		additionalCond.setType(TypeForExprNode.createBoolType());
		List<ExprNode> conditions = new ArrayList<ExprNode>();
		// The caller's conditions are copied into a new list, so the condition added here stays
		// inside this quantifier's body and does not leak to sibling sub-expressions.
		conditions.addAll(extraCond);
		conditions.add(additionalCond);
		
		// further evaluate the expression at previous state, with an additional constraint.
		ExprNode nConstraintExpr = getEquivExpAtPreStateWithExtraCondition(expr.getOpndNoCopy(0).copy(), mem, value, prePoint, conditions, dependencies);
		if (nConstraintExpr == null){
			return null;
		}
		
		// The order of the rebuilt operands is body first and set second, which matches operand 0
		// and operand 1 of the original node.
		List<ExprNode> nOpnds = new ArrayList<ExprNode>();
		nOpnds.add(nConstraintExpr);
		nOpnds.add(nSetExpr);
		
		ExprNode ret = expr.copyRootNodeOnly();
		ret.setOprnts(nOpnds);
		return ret;
	}

	private static ExprNode getEquivExpAtPreStateWithExtraCondition_MemberFuncCallExpr
	(ExprNode expr,
	 ExprNode mem, 
	 ExprNode value, 
	 int prePoint, 
	 List<ExprNode> extraCond, 
	 Set<Object> dependencies){
		
		// 1. evaluate the arguments of the member function call at the begin point of e.
		// 2. evaluate the object of the member function call at the begin point of e.
		// 3. check whether the object expression is memory scope expression, and its modified memory part does not
		//    intersect with e, if yes, let it be, otherwise, 
		// 4. the object expression is an array.
		
		// evaluate the arguments of the member function call
		List<ExprNode> argList = expr.getSigni();
		// The arguments are rewritten before the object expression, and the call fails if any
		// argument has no previous-state equivalent.
		List<ExprNode> newArgList = new ArrayList<ExprNode>();
		if (argList != null){
			for (ExprNode arg : argList){
				ExprNode argAtBegin = getEquivExpAtPreStateWithExtraCondition(arg, mem, value, prePoint, extraCond, dependencies);
				if (argAtBegin == null){
					return null;
				}
				// The rewritten argument is marked as a block so that it is treated as a single
				// unit when it is placed inside the new call.
				argAtBegin.setBlock();
				newArgList.add(argAtBegin);
			}
		}
		String funcName = ((MemberFunctionCallExprNode)expr).getFuncName();
		
		
		// evaluate the object of the member function call at the previous point.
		ExprNode objExpr = expr.getOpndNoCopy(0);
		ExprNode newObj = getEquivExpAtPreStateWithExtraCondition(objExpr, mem, value, prePoint, extraCond, dependencies);
		
		if (newObj == null){
			return null;
		}
		// If the object becomes a freshly created object, the call is evaluated against that
		// object's constraints rather than rebuilt as a member call.
		if (newObj instanceof ANewObjectAfterExprNode){
			// here, we need to evaluate the new object according the values of its attributes.
			// first, we need the previous value of the attribute.
			
			ExprNode ret = ((ANewObjectAfterExprNode)newObj).evaluateByConstraint(funcName, newArgList);
			return ret;
		}
		MemberFunctionCallExprNode mfe = ExprNodeFactory.createMemberFunctionCall(funcName, newObj, newArgList);
		// The rebuilt call keeps the original function symbol and class, so its type can be
		// synthesised from the operands on the next line.
		mfe.setFunctionSymbol(((MemberFunctionCallExprNode)expr).getFuncSym(), ((MemberFunctionCallExprNode)expr).getClsIdOfFunSym());
		// synthesis the type of the new expression before evaluating it at a specific point point.
		mfe.synthesisTypeFromOpnds();
		// The call is dispatched on the shape of the modified memory: a single reference, a lambda
		// set, a privateMem call, or a union whose left operand is a lambda.
		if (mem instanceof RefExprNode){
			// a single modified memory location.
			return getEquivOfMemberFunctionCall_BeforeSingleMemoryModified(mfe, (RefExprNode)mem, value, prePoint, extraCond, dependencies);
		}
		else if (mem instanceof LambdaExprNode){
			return getEquivOfMemberFunctionCall_BeforeLambdaMemoryModified(mfe, (LambdaExprNode)mem, value, prePoint, extraCond, dependencies);
		}
		else if (mem instanceof MemberFunctionCallExprNode && ((MemberFunctionCallExprNode)mem).getFuncName().equals("privateMem")){
			return getEquivOfMemberFunctionCall_BeforePrivateMemModified(mfe, mem, value, prePoint, extraCond, dependencies);
		}
		else if (mem instanceof EUnionExprNode && mem.getOpndNoCopy(0) instanceof LambdaExprNode){
			return getEquivOfMemberFunctionCall_BeforeEUnionLambdaModifiedMem(mfe, (EUnionExprNode)mem, value, prePoint, extraCond, dependencies);
		}
		else {
			// Any other shape of modified memory cannot be handled, so null is returned.
			System.err.println("Unexpected modified memory: " + mem.getText2());
			return null;
		}
	}

	/**
	 * This searches a conjunction of equalities of the form obj.attr() == v for the value assigned
	 * to the given attribute of the given object; it returns null when no conjunct matches.
	 */
	private static ExprNode getNewValueOfAttributeInExpr(ExprNode newValues, String attribFuncName, ExprNode ObjExpr) {
		if (newValues instanceof EQExprNode && newValues.getOperator().equals("==")){
			ExprNode leftOpnd = newValues.getOpndNoCopy(0);
			if (leftOpnd instanceof MemberFunctionCallExprNode
					&& ObjExpr.equals(((MemberFunctionCallExprNode)leftOpnd).getObjectExp())
					&& ((MemberFunctionCallExprNode)leftOpnd).getFuncName().equals(attribFuncName)){
				return newValues.getOpndNoCopy(1).copy();
			}
			// An equality that names a different object or attribute yields null, so the
			// AndExprNode branch then goes on to try the right-hand conjunct.
			return null;
		}
		else if (newValues instanceof AndExprNode){
			ExprNode leftOpnd = newValues.getOpndNoCopy(0);
			ExprNode result = getNewValueOfAttributeInExpr(leftOpnd, attribFuncName, ObjExpr);
			if (result != null){
				return result;
			}
			// The left conjunct is searched first, so when an attribute is assigned more than once
			// the leftmost equality wins.
			return getNewValueOfAttributeInExpr(newValues.getOpndNoCopy(1), attribFuncName, ObjExpr);
		}
		else {
			System.err.println("Unexpected type of expression for new values of modified private memory!");
			return null;
		}
	}

	private static ExprNode getEquivOfMemberFunctionCall_BeforePrivateMemModified
	(ExprNode expr, 
	 ExprNode mem, 
	 ExprNode value,
	 int prePoint, 
	 List<ExprNode> extraConds,
	 Set<Object> dependencies) {
		MemberFunctionCallExprNode mFCExpr = (MemberFunctionCallExprNode)expr;
		ExprNode objExpr = mFCExpr.getObjectExp();
		TypeForExprNode objType = objExpr.getType();
		if (TypeUtils.isBadType(objType)){
			System.out.println("Can not get the type of the object " + objType.toString());
			return null;
		}
		else if (!objType.isClass() && !(objType.isArray() && mFCExpr.getFuncName().equals("length"))){
			System.out.println("The type of " + objType.toString() + " is not a class/array!");
			return null;
		}
		// An array type can reach this point only through length(), and a privateMem modification
		// leaves array length unchanged.
		if (objType.isArray()){
			return expr.copy();
		}
		
		String clsId = objType.getDefName();
		// If the object expression is a globol definition expression, then, the whole expression can be returned
		if (clsId.equals(objExpr.getText2()) && GlobalPropertyUtils.isGPName(clsId)){
			return expr.copy();
		}
		
		ExprNode mObjExpr = ((MemberFunctionCallExprNode)mem).getObjectExp();
		TypeForExprNode mObjType = mObjExpr.getType();
		if (TypeUtils.isBadType(mObjType)){
			System.out.println("Can not get the type of the memory object " + mObjType.toString());
			return null;
		}
		else if (!mObjType.isClass()){
			System.out.println("The type of " + mObjType.toString() + " is not a class!");
			return null;
		}
		String mClsId = mObjType.getDefName();
		ClassModel cmd = Demo.projectExt.classModels.get(clsId);
		InterfaceModel im = Demo.projectExt.interfaceModels.get(clsId);
		// Class models are checked first; interface models are used only when no class model
		// exists, and in both cases the function must be an attribute symbol.
		if (cmd == null){
			if (im == null){
				System.out.println("Can not find the class/interface model of " + clsId);
				return null;
			}
			FuncSymbol fInfo = null;
			List<FuncSymbol> funcs = im.getFunctionSymbols();
			for (FuncSymbol f : funcs){
				if (f.getFuncName().equals(mFCExpr.getFuncName())){
					fInfo = f;
					break;
				}
			}
			if (fInfo == null
					|| !fInfo.getSymbolType().equals("attrib")){
				System.out.println("Can not find the information of the funciton " + mFCExpr.getFuncName());
				return null;
			}
		}
		else {
			Function fInfo = null;
			List<Function> funcs = cmd.getFunctions();
			for (Function f : funcs){
				if (f.getFuncName().equals(mFCExpr.getFuncName())){
					fInfo = f;
					break;
				}
			}
			if (fInfo == null
					|| !fInfo.getSymbolType().equals("attrib")){
				System.out.println("Can not find the information of the funciton " + mFCExpr.getFuncName());
				return null;
			}
		}
		
		// get the memory scope of expr
		ExprNode exprMemScps = null;
		// The value built here is not used later in this method.
		exprMemScps = ExprNodeFactory.createMemberFunctionCall("privateMem", objExpr, new ArrayList<ExprNode>());
		TypeCheck.assignTypeToExprInPPT(exprMemScps, prePoint, null, false);
		
		// it is a little complicated. considering the following situation:
		// m.f(), which is modified as m1.g(v1), what is the result of m.f(). Then, we assume that the private -memories
		// of two object is not intersected. 
		if (EncapsulationAnalysis.isFullyEncapsulatedClass(clsId) && EncapsulationAnalysis.isFullyEncapsulatedClass(mClsId)){
			// ignore the condition that f and g is the same attribute
			ExprNode newValueOfFC = getNewValueOfAttributeInExpr(value, mFCExpr.getFuncName(), mObjExpr);
			if (newValueOfFC == null){
				// When no new value is recorded for the attribute, the original call is kept only
				// if the two objects can be proved to differ; otherwise the result is unknown.
				ExprNode neqExpr = ExprNodeFactory.create("!=", objExpr.copy(), mObjExpr.copy());
				ExprNode flag = ExprNodeSimplification.simplifyAtPPT(neqExpr, prePoint, extraConds, true, dependencies);
				flag.setType(TypeForExprNode.createBoolType());
				if (flag.equals(ExprNodeFactory.trueExprNode)){
					return mFCExpr.copy();
				}
				else {
					System.out.println("Can not find the new value of " + mFCExpr.toString());
					return ExprNodeFactory.createConst("unknown");
				}
			}
			if (newValueOfFC.isConst()){
				String s = newValueOfFC.getText2();
				// The untyped constants vlist, vset and null are cast to the attribute's type, so
				// the conditional below has matching branch types.
				if (s.equals("vlist") || s.equals("vset") || s.equals("null")){
					TypeForExprNode t = mFCExpr.getType();
					newValueOfFC = ExprNodeFactory.createCastExprNode(t.copy(), newValueOfFC);
				}
			}
			// This builds the conditional (obj == modifiedObj) ? newValue : oldCall, which is then
			// simplified under the extra conditions so it may collapse to a single branch.
			ExprNode result = ExprNodeFactory.create(ExprNodeFactory.create("==", objExpr.copy(), mObjExpr.copy()), newValueOfFC, mFCExpr.copy());
			result.setType(TypeForExprNode.createBoolType());
			return ExprNodeSimplification.simplifyAtPPT(result, prePoint, extraConds, true, dependencies);
		}
		
		// Without full encapsulation nothing can be concluded, so null is returned.
		return null;
	}

	private static ExprNode getEquivOfMemberFunctionCall_BeforeLambdaMemoryModified
	(MemberFunctionCallExprNode expr, 
	 LambdaExprNode mem, 
	 ExprNode value, 
	 int prePoint, 
	 List<ExprNode> extraConds, 
	 Set<Object> dependencies) {
		TypeForExprNode objT = expr.getObjectExp().getType();
		if (!objT.isClass()){
			System.err.println("Now only object memberfunciton are treated!");
			return null;
		}
		String clsName = objT.getFullyQualifiedNameForClass();
		ClassModel cm = Demo.projectExt.classModels.get(clsName);
		// Only attribute functions are supported; a class model takes priority, and an interface
		// model is checked only when no class model exists.
		if (cm != null && !cm.isAttributeName(expr.getFuncName())){
			System.err.println("Now only attribute function/symbols are supprted!");
			return null;
		}
		if (cm == null){
			InterfaceModel im = Demo.projectExt.interfaceModels.get(clsName);
			if (im != null && !im.isAttributeName(expr.getFuncName())){
				System.err.println("Now only attribute function/symbols are supprted!");
				return null;
			}
		}
		// 1. get the kernel-memory exprrssion exprKMem 
		// 2. instantiate exprKMem using pre-state expression mem, then, get a list of arguments expressions, exprParas
		// 3. check whether mem.contains(para), if yes, then, the 
		// 4. check whether mem.funcName() has been modified
		
		// get the pattern exression of modified memory expr
		ExprNode prvMemExpr = ExprNodeFactory.createMemberFunctionCall("privateMem", expr.getObjectExp().copy(), null);
		TypeCheck.assignTypeToExprInPPT(prvMemExpr, prePoint, null, false);
		// check whether mem is not in the modified memory
		Set<Object> deps = new HashSet<Object>();
		// The dependencies of this check go into a local set and are merged only when the check
		// succeeds, so a failed attempt records no dependencies.
		ExprNode flag = MemoryUtils.checkNotInLambdaMemExpr(prvMemExpr, mem, prePoint, deps);
			
		// if the expression is unchanged, then, return the copy
		if (ExprNodeFactory.trueExprNode.equals(flag)){
			dependencies.addAll(deps);
			return expr.copy();
		}
		String paraId = mem.getSym().getText();
		// The lambda's bound variable is replaced by parameter 0, turning the lambda into a
		// pattern that is matched against this object's private memory.
		ExprNode pattern = SubstitutionUtils.substituteOneVariable(mem, paraId, ExprNodeFactory.createParameter(0));
		ExprNode[] paraExpr = ExprNodeUtils.MatchPattern(pattern, prvMemExpr, 2);
		if (paraExpr != null){
			// A match binds paraExpr[0] to the instantiating expression; the object lies in the
			// modified region only if that expression is in the lambda's set.
			ExprNode paraInSet = ExprNodeFactory.create("isIn", paraExpr[0], mem.getOpndNoCopy(1).copy());
			paraInSet.setType(TypeForExprNode.createBoolType());
			
			// check whether the genral content of the modified private memory is included in the kernel memory scope.
			Set<Object> dps = new HashSet<Object>();
			ExprNode simpExpr = ExprNodeSimplification.simplifyAtPPT(paraInSet, prePoint, extraConds, true, dps);
			if (simpExpr.equals(ExprNodeFactory.trueExprNode)){
				dependencies.addAll(dps);
				// get the new value of the modified attribute.
				ExprNode substitutedValue = SubstitutionUtils.substituteOneVariable(value, paraId, paraExpr[0]);
				ExprNode newValueOfFC = getNewValueOfAttributeInExpr(substitutedValue, expr.getFuncName(), expr.getObjectExp());
				if (newValueOfFC == null){
					return ExprNodeFactory.createConst("unknown");
				}
				if (newValueOfFC.isConst()){
					String s = newValueOfFC.getText2();
					if (s.equals("vlist") || s.equals("vset") || s.equals("null")){
						TypeForExprNode t = expr.getType();
						newValueOfFC = ExprNodeFactory.createCastExprNode(t.copy(), newValueOfFC);
					}
				}
				return newValueOfFC;
			}
		}
		// A failed pattern match, or set membership that cannot be proved, makes the value unknown
		// rather than null.
		return ExprNodeFactory.createConst("unknown");
	}

	private static ExprNode getEquivOfMemberFunctionCall_BeforeSingleMemoryModified
	(MemberFunctionCallExprNode expr, 
	 RefExprNode mem, 
	 ExprNode value, 
	 int prePoint, 
	 List<ExprNode> extraConds, 
	 Set<Object> dependencies) {
		MemberFunctionCallExprNode mFCExpr = expr;
		ExprNode objExpr = mFCExpr.getObjectExp();
		TypeForExprNode objType = objExpr.getType();
		// Because && binds tighter than ||, this rejects a bad type, or a type that is neither
		// named Class, nor an array, nor a list.
		if (TypeUtils.isBadType(objType) || !objType.getname().equals("Class")
				&& !objType.isArray()
				&& !objType.isListType()){
			System.out.println("The type of " + objExpr.toString() + " is not a class/array/list!");
			return null;
		}
		else if (objType.isArray() || objType.isListType()){
			if (expr.getFuncName().equals("length")){
				// The only call supported on an array or list is length(), and it is rebuilt on
				// the same object; every other call fails.
				return ExprNodeFactory.createMemberFunctionCall("length", objExpr, null);
			}
			return null;
		}
		String clsId = objType.getDefName();
		if (!Demo.projectExt.classModels.keySet().contains(clsId) 
				&& !Demo.projectExt.interfaceModels.keySet().contains(clsId)){
			System.out.println("The attribute " + mFCExpr.getFuncName() + " not defined in " + clsId + "!"
			+ "\n Or " + clsId + " not found!");
			return null;
		}
		
		FuncSymbol fInfo = null;
		
		if (Demo.projectExt.classModels.keySet().contains(clsId)){
			List<Function> funcs = Demo.projectExt.classModels.get(clsId).getFunctions();
			for (Function f : funcs){
				if (f.getFuncName().equals(mFCExpr.getFuncName())){
					fInfo = f;
					break;
				}
			}
		}
		else {
			List<FuncSymbol> funcs = Demo.projectExt.interfaceModels.get(clsId).getFunctionSymbols();
			for (FuncSymbol f : funcs){
				if (f.getFuncName().equals(mFCExpr.getFuncName())){
					fInfo = f;
					break;
				}
			}
		}
		if (fInfo == null){
			System.err.println("The attribute " + mFCExpr.getFuncName() + " not defined in " + clsId + "!");
			return null;
		}
		// A global-definition object that is referenced by its own class name has only its
		// arguments rewritten, and the object itself is kept.
		if (objType.isClass() && GlobalPropertyUtils.isGPName(objType.getDefName()) && objType.getDefName().equals(objExpr.getText2())){
			// evaluate the arguments of the attribute function of a global definition.
			List<ExprNode> args = expr.getSigniNoCopy();
			List<ExprNode> newArgs = new ArrayList<ExprNode>();
			for (ExprNode arg : args){
				ExprNode nArg = getEquivExpAtPreStateWithExtraCondition(arg, mem, value, prePoint, extraConds, dependencies);
				if (nArg == null){
					return null;
				}
				newArgs.add(nArg);
			}
			ExprNode ret = ExprNodeFactory.createMemberFunctionCall(mFCExpr.getFuncName(), objExpr, newArgs);
			((MemberFunctionCallExprNode)ret).setFunctionSymbol(expr.getFuncSym(), clsId);
			ret.synthesisTypeFromOpnds();
			
			/**
			 * TODO: this step may be unnecessary.
			 */
			TypeCheck.assignTypeToExprInPPT(ret, prePoint, null, false);
			
			return ret;
		}
		if (fInfo.getSymbolType().equals("attrib")){
			
			// get the memory scope of expr
			ExprNode exprMemScps = null;
			exprMemScps = ExprNodeFactory.createMemberFunctionCall("privateMem", objExpr, new ArrayList<ExprNode>());
			((MemberFunctionCallExprNode)exprMemScps).setFunctionSymbol(fInfo, clsId);
			exprMemScps.synthesisTypeFromOpnds();
			
			// An attribute call keeps its value only when the modified location is proved disjoint
			// from the object's private memory; otherwise the result is null.
			if (MemoryUtils.CheckDisjointMemExpr(mem, exprMemScps, new ArrayList<ExprNode>(), prePoint, dependencies)){
				return expr.copy();				
			}
			else {
				return null;
			}
		}
		else {
			System.out.println("Now we can only treate attribute function symbols and global-definitoin functions.");
			return null;
		}
	}

	// This method will compute the equivalent expression of distinct expressions.
	private static ExprNode getEquivExpAtPreStateWithExtraCondition_DistinctExpr
	(ExprNode expr, 
	 ExprNode mem, 
	 ExprNode value, 
	 int prePoint, 
	 List<ExprNode> extraCond, 
	 Set<Object> dependencies){
		// 1. recursively evaluating the set expression in few method calls. 
		// 2. then, adding one additional sigmaID \in S to further evaluating the inner expression
		DistinctExprNode theExp = (DistinctExprNode)expr;
		// Operands 0 to numOfIds-1 are the sets, one per bound identifier, and operand numOfIds is
		// the pattern expression.
		int numOfIds = theExp.defsForAllEleExp.size();
		List<ExprNode> opnds = new ArrayList<ExprNode>();
		List<ExprNode> origOpnds = expr.getOperantsNoCopy();
		List<ExprNode> additionalConstraints = new ArrayList<ExprNode>();
		additionalConstraints.addAll(extraCond);
		for (int i = 0; i < numOfIds; i++){
			// Each set is rewritten under the caller's conditions only; the is-in conditions
			// collected so far are not passed down.
			ExprNode newSetExpr = getEquivExpAtPreStateWithExtraCondition(origOpnds.get(i), mem, value, prePoint, extraCond, dependencies);
			if (newSetExpr == null){
				return null;
			}
			opnds.add(newSetExpr);
			
			// add an is-in condition for the reference variable.
			ExprNode refVar = ExprNodeFactory.createID(theExp.defsForAllEleExp.get(i), theExp.getOpndNoCopy(i).getType().getElementType());
			ExprNode additionalCon = ExprNodeFactory.create("isIn", refVar, newSetExpr.copy());
			additionalCon.setType(TypeForExprNode.createBoolType());
			additionalConstraints.add(additionalCon);
		}
		
		// The pattern is rewritten with extraCond rather than additionalConstraints, so the is-in
		// conditions built in the loop are never used.
		ExprNode newPatternExpr = getEquivExpAtPreStateWithExtraCondition(origOpnds.get(numOfIds), mem, value, prePoint, extraCond, dependencies);
		if (newPatternExpr == null){
			return null;
		}
		opnds.add(newPatternExpr);
		
		ExprNode ret = expr.copyRootNodeOnly();
		ret.setOprnts(opnds);
		return ret;
	}
	
	private static ExprNode getEquivExpAtPreStateWithExtraCondition_AllExistEleExpr
	(ExprNode expr, 
	 ExprNode mem, 
	 ExprNode value, 
	 int prePoint, 
	 List<ExprNode> extraCond, 
	 Set<Object> dependencies){
		ExprNode nSetExpr = getEquivExpAtPreStateWithExtraCondition(expr.getOpndNoCopy(0).copy(), mem, value, prePoint, extraCond, dependencies);
		if (nSetExpr == null){
			return null;
		}
		
		List<ExprNode> conditions = new ArrayList<ExprNode>();
		conditions.addAll(extraCond);
		// One is-in condition is added for each bound identifier, and all of them range over the
		// same rewritten set in operand 0.
		for (String id : expr.defsForAllEleExp){
			ExprNode additionalCond = ExprNodeFactory.create("isIn", ExprNodeFactory.createID(id, expr.getOpndNoCopy(0).getType().getElementType()), nSetExpr.copy());
			additionalCond.setType(TypeForExprNode.createBoolType());
			conditions.add(additionalCond);
		}
		
		ExprNode nConstraintExpr = getEquivExpAtPreStateWithExtraCondition(expr.getOpndNoCopy(1).copy(), mem, value, prePoint, conditions, dependencies);
		if (nConstraintExpr == null){
			return null;
		}
		
		List<ExprNode> nOpnds = new ArrayList<ExprNode>();
		// The rebuilt operands keep the original order, set first and body second, which is the
		// reverse of the lambda, sigma and pi order.
		nOpnds.add(nSetExpr);
		nOpnds.add(nConstraintExpr);
		
		ExprNode ret = expr.copyRootNodeOnly();
		ret.setOprnts(nOpnds);
		return ret;
	}
	
	private static ExprNode getEquivExpAtPreStateWithExtraCondition_RefExprNode
	(ExprNode expr,
	 ExprNode mem,
	 ExprNode value,
	 int prePoint,
	 List<ExprNode> extraCond,
	 Set<Object> dependencies){
		
		// in the RefExprNode, we only need to evaluate the sub-value-expression, i.e., the operand.
		ExprNode expr1 = expr.getOpndNoCopy(0).copy();
		// A reference to a dereference, &*p, is the pointer p itself, so only p is rewritten.
		if (expr1 instanceof PntrExprNode ){
			ExprNode pointerExp = expr1.getOpndNoCopy(0).copy();
			return getEquivExpAtPreStateWithExtraCondition(pointerExp, mem, value, prePoint, extraCond, dependencies);
		}
		if (expr1 instanceof MemberFieldAccessExprNode){
			ExprNode objExpr = ((MemberFieldAccessExprNode)expr1).getObjectExp().copy();
			ExprNode objExprAtPrev = getEquivExpAtPreStateWithExtraCondition(objExpr, mem, value, prePoint, extraCond, dependencies);
			if (objExprAtPrev == null){
				return null;
			}
			// The rewritten object is marked as a block so the field access built on it binds
			// correctly.
			objExprAtPrev.setBlock();
			ExprNode fieldAccessExprAtPrev = ExprNodeFactory.createFieldAccessExpr(expr1.getFieldName(), objExprAtPrev);
			ExprNode strLoc = ExprNodeFactory.create("&", fieldAccessExprAtPrev);
			return strLoc;
		}
		else if (expr1 instanceof BasicExprNode){
			// The address of a plain variable does not change when memory is modified, so the
			// reference is kept as it is.
			return expr.copy();
		}
		else if (expr1 instanceof ArrayExprNode){
			ExprNode arr = expr1.getOpndNoCopy(0).copy();
			ExprNode arrAtBegin = getEquivExpAtPreStateWithExtraCondition(arr, mem, value, prePoint, extraCond, dependencies);
			if (arrAtBegin == null){
				return null;
			}
			// Both the array base and the index are rewritten to their previous-state forms before
			// the element address is rebuilt.
			arrAtBegin.setBlock(true);
			ExprNode index = expr1.getOpndNoCopy(1).copy();
			ExprNode indexAtBegin = getEquivExpAtPreStateWithExtraCondition(index, mem, value, prePoint, extraCond, dependencies);
			if (indexAtBegin == null){
				return null;
			}
            ExprNode arrRecord = ExprNodeFactory.create("[", arrAtBegin, indexAtBegin);
            arrRecord.setBlock();
            ExprNode arrLoc = ExprNodeFactory.create("&", arrRecord);
            arrLoc.setSymTab(arrRecord.getSymTab());
            return arrLoc;
		}
		else {
			System.err.println("Unexpected type of modified memory expressions!");
			return null;
		}
	}
	
	private static ExprNode getEquivExpAtPreStateWithExtraCondition_ExprWithLeftValue
	(ExprNode expr,
	 ExprNode mem,
	 ExprNode value,
	 int prePoint,
	 List<ExprNode> extraCond, 
	 Set<Object> dependencies){
		/*
		 * If we need to use the left-value part of a memory location, and we have modified a memory entity of the
		 * form @value-expr, where @value-expr is either "array element/field member/dereference(pointer)", then, 
		 * we need to find out the value stored at the address of @expr before the modification.
		 */
		
		// Step 1: Find the right value expression of the @expr at the begine state, compute the equivalent expression of
		//	"&(expr)"
		ExprNode retLoc = null;
		ExprNode retLocAtBegin = null;
		ExprNode newValue = null;
		
		// For a dereference, the address is its pointer operand; every other form gets an explicit
		// & wrapped around it.
		if (expr instanceof PntrExprNode){
			retLoc = expr.getOpndNoCopy(0).copy();
		}
		else {
			expr.setBlock();
			retLoc = ExprNodeFactory.create("&", expr.copy());
			retLoc.synthesisTypeFromOpnds();
			retLoc.setSymTab(expr.getSymTab());
			retLoc.setBlock();
		}
		
		retLocAtBegin = getEquivExpAtPreStateWithExtraCondition(retLoc, mem, value, prePoint, extraCond, dependencies);
		if (retLocAtBegin == null){
			return null;
		}
		retLocAtBegin.setBlock();
		
		// Step 2: Comput the address location expression fo the @mem expression, i.e., "&(mem)". Then we compute the 
		//		 substitution of "addr" in the expression which is returned in Step 1.
		mem.setBlock(true);
		// The modified location is pinned to the previous point, so comparisons against it are
		// evaluated in the pre-state.
		ExprNode memAtPre = ExprNodeFactory.createAT(mem, prePoint);
		memAtPre.setType(mem.getType().copy());
		memAtPre.setSymTab(mem.getSymTab());
		memAtPre.setBlock();
		
		if (mem instanceof RefExprNode){
			ExprNode valueAtPre = value;
			// A missing new value becomes "unknown"; any other value is pinned to the previous
			// point before it is used.
			if (valueAtPre == null){
				valueAtPre = ExprNodeFactory.createConst("unknown");
			}
			else {
				valueAtPre = ExprNodeFactory.createAT(valueAtPre, prePoint);
			}
			return getValueExprAtAddress_BeforeSingleModifiedMem(retLocAtBegin, (RefExprNode)mem, 
					valueAtPre, prePoint, extraCond, dependencies);
		}
		else if (mem instanceof LambdaExprNode){
			return getValueExprAtAddress_BeforeLambdaModifiedMem(retLocAtBegin, (LambdaExprNode)mem, 
					value, prePoint, extraCond, dependencies);
		}
		else if (mem instanceof EUnionExprNode && mem.getOpndNoCopy(0) instanceof LambdaExprNode){
			return getValueExprAtAddress_BeforeEUnionLambdaModifiedMem(retLocAtBegin, (EUnionExprNode)mem, value, 
					prePoint, extraCond, dependencies);
		}
		else if (mem instanceof MemberFunctionCallExprNode 
				&& ((MemberFunctionCallExprNode)mem).getFuncName().equals("privateMem")){
			return getValueExprAtAddress_BeforePrivateMemModifiedMem(retLocAtBegin, (MemberFunctionCallExprNode)mem, 
					value, prePoint, extraCond, dependencies);
		}
		else {
			System.err.println("Untreated modified meory type: " + mem.getText2());
			return null;
		}
	}
	
	public static ExprNode getEquivAtPreState_BeforePrivateMemModified
	(ExprNode exp, 
	 String methodIDString, 
	 int pptBeforeInvocation, 
	 List<Expression> realArgs, 
	 ExprNode exprForThis, 
	 ExprNode mem, 
	 MethodModel mmodel,
	 boolean bMinusNewMem){
		
		/* In this case, the modified memory is the private memory of an object.
		 * Step 1: Substitute the modified mem to find out the modified object expression.
		 * Step 2: Then try to find the equivalent expression of the expression, i.e., use is-in-condtion to find 
		 * the new value of the attribute of the modified object expression, then use substitution to rename the formal
		 * argument of the function to find out the new values.
		 */
		
		ExprNode modifiedObj = SubstitutionUtils.substituteWithRealArgs(
				((MemberFunctionCallExprNode)mem).getObjectExp(), methodIDString, realArgs, exprForThis);
		
		if (exp instanceof ATExprNode){
			return exp.copy();
		}
		else if (exp instanceof MemberFunctionCallExprNode){
			String funcName = ((MemberFunctionCallExprNode)exp).getFuncName();
			ExprNode objExpr = ((MemberFunctionCallExprNode)exp).getObjectExp();
			if (TypeUtils.isBadType(objExpr.getType()) 
					|| !objExpr.getType().isArray() && !objExpr.getType().isClassOrInterface()){
				System.err.println("The type of the object expression of " + exp + " is either errory or not an array/class");
				return null;
			}
			else if (GlobalPropertyUtils.isGPName(objExpr.getType().getDefName())){
				List<ExprNode> args = exp.getSigniNoCopy();
				List<ExprNode> equivArgs = null;
				if (args != null){
					equivArgs = new ArrayList<ExprNode>();
					for (ExprNode arg : args){
						ExprNode equivArg = getEquivAtPreState_BeforePrivateMemModified(arg, methodIDString, 
								pptBeforeInvocation, realArgs, exprForThis, mem, mmodel, bMinusNewMem);
						if (equivArg == null){
							return null;
						}
						equivArgs.add(equivArg);
					}
				}
				ExprNode equivExpr = ExprNodeFactory.createMemberFunctionCall(funcName, objExpr, equivArgs);
				((MemberFunctionCallExprNode)equivExpr).setFunctionSymbol(((MemberFunctionCallExprNode)exp).getFuncSym(), 
						((MemberFunctionCallExprNode)exp).getClsIdOfFunSym());
				equivExpr.synthesisTypeFromOpnds();
				return equivExpr;
			}
			else {
				ExprNode equivObjExpr = 
					getEquivAtPreState_BeforePrivateMemModified(objExpr, methodIDString, 
							pptBeforeInvocation, realArgs, exprForThis, mem, mmodel, bMinusNewMem);
				if (equivObjExpr == null){
					return null;
				}
				// treat the length() function of arrays.
				if (objExpr.getType().isArray() && funcName.equals("length")
						&& (exp.getSigni() == null || exp.getSigni().size() == 0)){
					return ExprNodeFactory.createMemberFunctionCall("length", equivObjExpr, null);
				}
				String clsId = objExpr.getType().getfullname();
				boolean found = false;
				if (Demo.projectExt.classModels.containsKey(clsId)){
					ClassModel cmdl = Demo.projectExt.classModels.get(clsId);
					for (Function f : cmdl.getFunctions()){
						if (f.getSymbolType().equals(FuncSymbol.ATTRIB_SYMBOL)
								&& f.getFuncName().equals(funcName)){
							found = true;
							break;
						}
					}
				}
				else {
					InterfaceModel imdl = Demo.projectExt.interfaceModels.get(clsId);
					if (imdl != null){
						for (FuncSymbol f : imdl.getFunctionSymbols()){
							if (f.getSymbolType().equals(FuncSymbol.ATTRIB_SYMBOL)
									&& f.getFuncName().equals(funcName)){
								found = true;
								break;
							}
						}
					}
					else {
						System.err.println("Error founded: can not get the type of ...");
					}
				}
				if (!found){
					System.err.println("We can only treate attribute symbols now, the funcsymbol " + funcName + " is not an attribute!");
					return null;
				}
				else {
					// When the two objects can be told apart by their types, the attribute is
					// unaffected and is read from the rewritten object.
					if (ExprNodeUtils.DistinctExprsByType(equivObjExpr, modifiedObj)){
						ExprNode r = ExprNodeFactory.createMemberFunctionCall(funcName, equivObjExpr, null);
						((MemberFunctionCallExprNode)r).setFunctionSymbol(((MemberFunctionCallExprNode)exp).getFuncSym(), clsId);
						return r;
					}
					
					// if bMinusNewMem is true, the new value may also be looked up with the newly allocated
					// memory excluded.
					
					ExprNode newAttValue = mmodel.getNewAttributeValue(mem, funcName, bMinusNewMem);
					// When bMinusNewMem is set and the first lookup finds nothing, a second lookup
					// that excludes newly allocated memory is tried.
					if (bMinusNewMem && newAttValue == null){
						newAttValue = mmodel.getNewAttributeValue_MinusNewMem(mem, funcName);
					}
					if (newAttValue == null){
						if (mem instanceof MemberFunctionCallExprNode){
							System.out.println("We can not find the new value of " + 
									((MemberFunctionCallExprNode)mem).getObjectExp().getText2() + "." + funcName + "()");
						}
						else {
							System.out.println("We can not find the new value of ." + funcName + "() after " + mem.getText2() + " is modified.");
						}
						return null;
					}
					ExprNode realExpr = SubstitutionUtils.substituteWithRealArgs(newAttValue, methodIDString, realArgs, exprForThis);
					TypeCheck.assignTypeToExprInPPT(realExpr, pptBeforeInvocation, null);
					// check whether the objExpr and modifiedObj equlas according to related formulas.
					int result = ExprNodeUtils.CompareExprAtPPTBasedOnProvedFormulas(objExpr, modifiedObj, pptBeforeInvocation);
					if (result == 1 || objExpr.equals(modifiedObj)){
						// the object is modified, so, return the new value of the object.
						return realExpr.copy();
					}
					else if (result == -1){
						// the object is not modified, so, return the original expression
						return exp.copy();
					}
					else {
						ExprNode conditionExpr = ExprNodeFactory.create("==", objExpr.copy(), modifiedObj.copy());
						conditionExpr.setType(TypeForExprNode.createBoolType());
						ExprNode resultExpr = ExprNodeFactory.create(conditionExpr, realExpr.copy(), exp.copy());
						resultExpr.setType(TypeForExprNode.createBoolType());
						return resultExpr;
					}
				}
			}
		}
		else {
			ExprNode ret = exp.copyRootNodeOnly();
			// first evaluate to the first operand recursively:
			List<ExprNode> opnds = exp.getOperantsNoCopy();
			if (opnds != null){
				List<ExprNode> newOpnds = new ArrayList<ExprNode>();
				for (ExprNode opnd : opnds) {
					ExprNode newOpnd = getEquivAtPreState_BeforePrivateMemModified(opnd, methodIDString, pptBeforeInvocation, 
							realArgs, exprForThis, mem, mmodel, bMinusNewMem);
					if (newOpnd == null){
						return null;
					}
					newOpnds.add(newOpnd);
				}
				ret.setOprnts(newOpnds);
			}
			
			// treate all signi expressions
			List<ExprNode> args = exp.getSigniNoCopy();
			if (args != null){
				List<ExprNode> newArgs = new ArrayList<ExprNode>();
				for (ExprNode arg : args){
					ExprNode newArg = getEquivAtPreState_BeforePrivateMemModified(arg, methodIDString, pptBeforeInvocation, realArgs, exprForThis, mem, mmodel, bMinusNewMem);
					if (newArg == null){
						return null;
					}
					newArgs.add(newArg);
				}
				ret.setSig(newArgs);
				return ret;
			}
			else {
				return ret;
			}
		}
	}

	private static ExprNode getValueExprAtAddress_BeforePrivateMemModifiedMem
	(ExprNode address, 
	 MemberFunctionCallExprNode mem, 
	 ExprNode value,
	 int prePoint, 
	 List<ExprNode> extraCond,
	 Set<Object> dependencies) {
		/* Step 1: find the location expression of the @address, i.e., the variable that contains the address.
		 * Step 2: find the value of the address location variable
		 */
		
		ExprNode oldValue;
		if (address instanceof RefExprNode){
			oldValue = address.getOpndNoCopy(0).copy();
		}
		else {
			oldValue = ExprNodeFactory.create("*", address);
		}
		
		// The old contents are returned only when the address is proved disjoint from the modified
		// private memory.
		if (MemoryUtils.CheckDisjointMemExpr(address, mem, null, prePoint, dependencies)){
			return oldValue;
		}
		else {
			return null;
		}
	}
	
	private static ExprNode getValueExprAtAddress_BeforeSingleModifiedMem(
			ExprNode address, RefExprNode mem, ExprNode valueAtPre,
			int prevPPT, List<ExprNode> extraConditions,
			Set<Object> dependencies) {
		ExprNode oldValue = null;
		if (address instanceof RefExprNode){
			oldValue = address.getOpndNoCopy(0).copy();
		}
		else {
			oldValue = ExprNodeFactory.create("*", address.copy());
		}
		
		if (valueAtPre.isConst()){
	    	String s = valueAtPre.getText2();
	    	if (s.equals("vlist") || s.equals("vset") || s.equals("null")){
	    		TypeForExprNode t = oldValue.getType();
	    		if (!TypeUtils.isBadType(t)){
	    			valueAtPre = ExprNodeFactory.createCastExprNode(t, valueAtPre);
	    		}
	    	}
	    }
		
		// This builds the conditional (address == mem) ? newValue : *address and lets the
		// simplifier resolve it under the extra conditions.
		ExprNode result = ExprNodeFactory.create(ExprNodeFactory.create("==", address, mem), valueAtPre, oldValue);
		ExprNode simpResult = ExprNodeSimplification.simplifyAtPPT(result, prevPPT, extraConditions, true, dependencies);
		
		// The simplified conditional has its type synthesised from its branches; without this step
		// its type stays bottom.
		if (simpResult instanceof ConditionExprNode){
			// To assigh the type of the result expression
			// otherwise, the type of ConditionExprNode is bot.
			simpResult.synthesisTypeFromOpnds();
		}
		return simpResult;
	}

	private static ExprNode getValueExprAtAddress_BeforeLambdaModifiedMem(
			ExprNode address, LambdaExprNode mem, ExprNode value,
			int prePPT, List<ExprNode> extraConds, Set<Object> dependencies) {
		/*
		 * the old value of address is the value that:
		 * (1) if address not in kernerl-memory, then, return *address
		 * (2) if address in kernenl-memory, then, try to find the value according to is-in condition.
		 */
		Set<Object> deps = new HashSet<Object>();
		ExprNode flag = MemoryUtils.checkNotInLambdaMemExpr(address.copy(), mem, prePPT, deps);
		// Outside the lambda region, the value at the address is unchanged, so the plain
		// dereference is returned.
		if (ExprNodeFactory.createConst("true").equals(flag)){
			dependencies.addAll(deps);
			if (address instanceof RefExprNode){
				return address.getOpndNoCopy(0).copy();
			}
			else {
				return ExprNodeFactory.create("*", address.copy());
			}
		}
		String paraId = mem.getSym().getText();
		ExprNode pattern = SubstitutionUtils.substituteOneVariable(mem, paraId, ExprNodeFactory.createParameter(0));
		ExprNode[] paraExpr = ExprNodeUtils.MatchPattern(pattern, address, 2);
		if (paraExpr != null){
			ExprNode paraInSet = ExprNodeFactory.create("isIn", paraExpr[0], mem.getOpndNoCopy(1).copy());
			paraInSet.setType(TypeForExprNode.createBoolType());
			
			// check whether the genral content of the modified private memory is included in the kernel memory scope.
			Set<Object> ds = new HashSet<Object>();
			ExprNode simpExpr = ExprNodeSimplification.simplifyAtPPT(paraInSet, prePPT, extraConds, true, ds);
			if (simpExpr.equals(ExprNodeFactory.createConst("true"))){
				dependencies.addAll(ds);
				
				// get the new value of the modified attribute.
				ExprNode newValueAtAtt = SubstitutionUtils.substituteOneVariable(value, paraId, paraExpr[0]);
				
				if (newValueAtAtt.isConst()){
					String s = newValueAtAtt.getText2();
					if (s.equals("vlist") || s.equals("vset") || s.equals("null")){
						TypeForExprNode t = address.getType().getForPointer();
						if (!TypeUtils.isBadType(t)){
							newValueAtAtt = ExprNodeFactory.createCastExprNode(t, newValueAtAtt);
						}
					}
				}
				return newValueAtAtt;
			}
		}
		return ExprNodeFactory.createConst("unknown");
	}

	private static ExprNode getValueExprAtAddress_BeforeEUnionLambdaModifiedMem(
			ExprNode address,
			EUnionExprNode mem1, 
			ExprNode value, 
			int prePPT, 
			List<ExprNode> extraConds,
			Set<Object> dependencies) {
		/*
		 * retrun the value of *address at the previous state of the union of two lambda expressions.
		 *		(1) if address is not in the lambda1, then, return *address
		 * 		(2) otherwise, the value is unknown
		 */
		Set<Object> deps = new HashSet<Object>();
		LambdaExprNode lmbdExpr = (LambdaExprNode)mem1.getOpndNoCopy(0);
		// Only the left lambda of the union is checked; an address that may lie inside it gives an
		// unknown value.
		ExprNode flag = MemoryUtils.checkNotInLambdaMemExpr(address.copy(), lmbdExpr, prePPT, deps);
		if (ExprNodeFactory.trueExprNode.equals(flag)){
			dependencies.addAll(deps);
			if (address instanceof RefExprNode){
				return address.getOpndNoCopy(0).copy();
			}
			else {
				return ExprNodeFactory.create("*", address.copy());
			}
		}
		return ExprNodeFactory.createConst("unknown");
	}

	private static ExprNode getEquivOfMemberFunctionCall_BeforeEUnionLambdaModifiedMem(
			MemberFunctionCallExprNode expr,
			EUnionExprNode mem,
			ExprNode value, 
			int prePoint, 
			List<ExprNode> extraConds,
			Set<Object> dependencies) {
		/*
		 * (1) If the objeect is never modified in the lambda1 expression, then, return the expression form the corresponding
		 * 		attribute of the memory scope expresion.
		 * (2) If the object is modifed in lambda1, but unchaged in lambda2, the return the expression from value.
		 */
		Set<ExprNode> memScps = expr.getMemScopeExpr();
		if (memScps == null){
			System.out.println("Can not get the memory scope of " + expr.toString());
			return ExprNodeFactory.createConst("unknown");
		}
		boolean mayBeModified = false;
		LambdaExprNode lambExpr = (LambdaExprNode)mem.getOpndNoCopy(0);
		Set<Object> deps = new HashSet<Object>();
		// Every memory scope of the call is tested against the lambda; a single scope that cannot
		// be proved outside it marks the call as possibly modified.
		for (ExprNode scp : memScps){
			ExprNode flag = MemoryUtils.checkNotInLambdaMemExpr(scp, lambExpr, prePoint, deps);
			if (ExprNodeFactory.createConst("true").equals(flag)){
				continue;
			}
			else {
				mayBeModified = true;
			}
		}
		if (!mayBeModified){
			// The original node is returned here, not a copy, so it is shared with the caller's
			// tree.
			return expr;
		}
		ExprNode objExpr = expr.getObjectExp();
		String fName = expr.getFuncName();
		ExprNode prvMemExpr = ExprNodeFactory.createMemberFunctionCall("privateMem", objExpr.copy(), null);
		TypeCheck.assignTypeToExprInPPT(prvMemExpr, prePoint, null, false);
		ExprNode kenerlOfMMem = MemoryUtils.getKenerlMemoryExpr(mem);
		ExprNode para = ExprNodeFactory.createParameter(0);
		String id = lambExpr.getSym().getText();
		ExprNode pattern = SubstitutionUtils.substituteOneVariable(kenerlOfMMem, id, para);
		// Unlike the lambda case, the match here uses the kernel memory of the union and passes 1
		// as the last argument.
		ExprNode[] paraExpr = ExprNodeUtils.MatchPattern(pattern, prvMemExpr, 1);
		if (paraExpr != null){
			ExprNode paraInSet = ExprNodeFactory.create("isIn", paraExpr[0], lambExpr.getOpndNoCopy(1).copy());
			paraInSet.setType(TypeForExprNode.createBoolType());
			
			// check whether the genral content of the modified private memory is included in the kernel memory scope.
			Set<Object> ds = new HashSet<Object>();
			ExprNode simpExpr = ExprNodeSimplification.simplifyAtPPT(paraInSet, prePoint, extraConds, true, ds);
			if (simpExpr.equals(ExprNodeFactory.createConst("true"))){
				// get the new value of the modified attribute.
				ExprNode newValueOfAtt = getAttValue(value, objExpr, fName);
				if (newValueOfAtt == null){
					return ExprNodeFactory.createConst("unknown");
				}
				if (newValueOfAtt.isConst()){
					String s = newValueOfAtt.getText2();
					if (s.equals("vlist") || s.equals("vset") || s.equals("null")){
						TypeForExprNode t = expr.getType();
						newValueOfAtt = ExprNodeFactory.createCastExprNode(t.copy(), newValueOfAtt);
					}
				}
				return newValueOfAtt;
			}
		}
		// Null is returned when the match fails or set membership cannot be proved, whereas the
		// lambda handler returns unknown in that case.
		return null;
	}

	/**
	 * This does the same lookup as getNewValueOfAttributeInExpr, but it returns null silently for
	 * unsupported shapes, and it does not check the == operator.
	 */
	private static ExprNode getAttValue(ExprNode value, ExprNode objExpr, String fName) {
		if (value instanceof AndExprNode){
			ExprNode tmp = getAttValue(value.getOpndNoCopy(0), objExpr, fName);
			if (tmp != null){
				return tmp;
			}
			return getAttValue(value.getOpndNoCopy(1), objExpr, fName);
		}
		if (value instanceof EQExprNode){
			ExprNode left = value.getOpndNoCopy(0);
			ExprNode right = value.getOpndNoCopy(1);
			if (!(left instanceof MemberFunctionCallExprNode)){
				return null;
			}
			MemberFunctionCallExprNode mfexpr = (MemberFunctionCallExprNode)left;
			if (!mfexpr.getFuncName().equals(fName)){
				return null;
			}
			if (!mfexpr.getObjectExp().equals(objExpr)){
				return null;
			}
			return right.copy();
		}
		return null;
	}
}
