/*
 * Rewrites ExprNode expression trees by replacing variables, matching sub-expressions or calls to
 * defined functions with other expressions, and returns rebuilt nodes. Every method follows the
 * same recursion: handle the current node, otherwise copy it and rebuild its operand list
 * (getOperantsNoCopy) and its signature list (getSigni) from recursively processed children.
 * substituteWithRealArgs binds "this" and a method's formal parameters to real arguments through
 * substituteExprsInOneStep, which the substituteWithFuncs overloads also use to inline function
 * definitions taken from a symbol table. In the function-inlining and new-object methods a null
 * return means failure, and each recursive caller passes it straight up.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ANewObjectAfterExprNode;
import edu.melnevan.cs.antlr.ATExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.FunctionCallExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.WeakestPrecondition.MyPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Has only static methods and no fields, so no state is kept between calls.
 */
public class SubstitutionUtils {
	
	/**
	 * substitute "this" with exprForThis and the formal parameters of the method with the real arguments
	 */
	public static ExprNode substituteWithRealArgs(ExprNode origExpr, String methodIDString, List<Expression> rargs, ExprNode exprForThis) {
		List<String> fparameters = new ArrayList<String>();
		List<ExprNode> exprArgs = new ArrayList<ExprNode>();
		
		// "this" goes first in both lists so names and replacements stay aligned by index, as
		// substituteExprsInOneStep pairs varIds.get(i) with newExprs.get(i); for formals a, b and
		// arguments x+1, y the lists are ["this","a","b"] and [exprForThis, x+1, y].
		fparameters.add("this");
		exprArgs.add(exprForThis);
		fparameters.addAll(MethodUtils.getFormalParametersOfMethod(methodIDString));
		for(int i=0; i<rargs.size(); i++) {
			// Each Java argument is converted using the program point after it that Demo.project
			// records; argument order must match formal parameter order.
			ExprNode realarg = ExprNodeUtils.constructAntlrExprNode(rargs.get(i), Demo.project.getPPTAfterExp(rargs.get(i)));
			exprArgs.add(realarg);
		}
		// The replacement is simultaneous: replacement expressions are not searched again, so
		// binding a to b and b to a swaps them instead of producing a, a.
		ExprNode resultExpr = substituteExprsInOneStep(origExpr, fparameters, exprArgs);
		return resultExpr;		
	}

	/**
	 * Pairs are applied one after another to the previous result, so later pairs see earlier
	 * replacements: [(a,b),(b,c)] turns a into c.
	 */
	public static ExprNode substitute(ExprNode origExp,
			ArrayList<MyPair<ExprNode, ExprNode>> list) {
		// Copying first means an empty list still returns a new node, not origExp itself.
		ExprNode ret = (ExprNode) origExp.copy();
		for(MyPair<ExprNode, ExprNode> pair : list) {
			ret = substitute(ret, pair);
		}
		return ret;
	}

	/**
	 * substitute all sub-expression that equals to oldExp, with newExp
	 * the root node will also be substituted
	 * @param origExp: the original expresison
	 * @param oldExp : the expression to be substituted
	 * @param newExp : the expression that will replace the oldExp
	 * @return: the target expression 
	 */
	public static ExprNode substitute(ExprNode origExp, ExprNode oldExp, ExprNode newExp) {
		// The root is compared before descending, so a matching subtree is replaced whole and the
		// inserted copy of newExp is never searched, even if it contains oldExp.
		if(origExp.equals(oldExp))
			return (ExprNode) newExp.copy();
		ExprNode ret = (ExprNode) origExp.copy();
		ArrayList<ExprNode> list = new ArrayList<ExprNode>();
		List<ExprNode> opnds = origExp.getOperantsNoCopy();
		if(opnds != null) {
			for(ExprNode sub : opnds) {
				ExprNode tmp = substitute(sub, oldExp, newExp);
				tmp.setBlock();
				list.add(tmp);
			}
			// The operand list is replaced only when the original has one; a null list is left as
			// copied.
			ret.setOprnts(list);
		}
		list = new ArrayList<ExprNode>();
		List<ExprNode> sigs = origExp.getSigniNoCopy();
		if (sigs != null) {
			for(ExprNode arg : sigs) {
				ExprNode tmp = substitute(arg, oldExp, newExp);
				tmp.setBlock();
				list.add(tmp);
			}
			ret.setSigni(list);
			return ret;
		}
		return ret;
	}
	

	/**
	 * Like substitute, but subtrees under an ATExprNode are left untouched, and a RefExprNode is
	 * unwrapped, processed through its first operand, then wrapped again with "&".
	 */
	public static ExprNode substituteRValue(ExprNode origExp, ExprNode oldExp, ExprNode newExp) {
		if(origExp.equals(oldExp))
			return (ExprNode) newExp.copy();
		// Only a whole ATExprNode equal to oldExp is replaced, since the equality check above runs
		// first.
		if(origExp instanceof ATExprNode) {
			return (ExprNode) origExp.copy();
		}
		ExprNode ret = null;
		if(origExp instanceof RefExprNode) {
			ret = origExp.getOpndNoCopy(0).copy();
		}
		else {
			ret = (ExprNode) origExp.copy();
		}
		ArrayList<ExprNode> list = new ArrayList<ExprNode>();
		List<ExprNode> opnds = ret.getOperantsNoCopy();
		if(opnds != null) {
			for(ExprNode sub : opnds) {
				ExprNode tmp = substituteRValue(sub.copy(), oldExp, newExp);
				tmp.setBlock();
				list.add(tmp);
			}
		}
		// Unlike substitute, the operand list is set even when the node had none, so it receives
		// an empty list.
		ret.setOprnts(list);
		List<ExprNode> argList = new ArrayList<ExprNode>();
		List<ExprNode> args = ret.getSigniNoCopy();
		if(args != null) {
			for(ExprNode arg : args) {
				ExprNode tmp = substituteRValue(arg.copy(), oldExp, newExp);
				tmp.setBlock();
				argList.add(tmp);
			}
			ret.setSigni(argList);
		}
		// The rebuilt node is wrapped in a new "&" node from ExprNodeFactory, not in a copy of the
		// original RefExprNode.
		if(origExp instanceof RefExprNode) {
			ret = ExprNodeFactory.create("&", ret);
		}
		return ret;
	}
	
	public static ExprNode substitute(ExprNode origExp, MyPair<ExprNode, ExprNode> pair) {
		return substitute(origExp, pair.getFirst(), pair.getSecond());
	}
	
	/**
	 * Only BasicExprNode leaves are replaced, by matching getText2 against varIds; the first
	 * matching index wins, and newExprs must have an entry at every index that can match.
	 */
	public static ExprNode substituteExprsInOneStep(ExprNode origExpr, List<String> varIds, List<ExprNode> newExprs) {
		if(origExpr instanceof BasicExprNode ) {
			for(int i=0; i<varIds.size(); i++) {
				if(origExpr.getText2().equals(varIds.get(i))) {
					return newExprs.get(i).copy();
				}
			}
			return origExpr.copy();
		}
		// Non-leaf nodes must have a non-null operand list, since it is iterated without a check;
		// a null signature becomes an empty one.
		ExprNode ret = origExpr.copyRootNodeOnly();
		ArrayList<ExprNode> list = new ArrayList<ExprNode>();
		for(ExprNode sub : origExpr.getOperantsNoCopy()) {
			ExprNode tmp = substituteExprsInOneStep(sub, varIds, newExprs);
			tmp.setBlock();
			list.add(tmp);
		}
		ArrayList<ExprNode> newSigni = new ArrayList<ExprNode>();
		if(origExpr.getSigni() != null) {
			for(ExprNode sub : origExpr.getSigni()) {
				ExprNode tmp = substituteExprsInOneStep(sub, varIds, newExprs);
				tmp.setBlock();
				newSigni.add(tmp);
			}
		}
		ret.setOprnts(list);
		ret.setSigni(newSigni);
		return ret;
	}
	
	/**
	 * Single-name form of substituteExprsInOneStep that also leaves ATExprNode subtrees unchanged.
	 */
	public static ExprNode substituteOneVariable(ExprNode origExpr, String varId, ExprNode newExpr) {
		if(origExpr instanceof BasicExprNode ) {
			if(origExpr instanceof BasicExprNode &&
					origExpr.getText2().equals(varId)) {
				return newExpr.copy();
			}
			return origExpr.copy();
		}
		if(origExpr instanceof ATExprNode) {
			return origExpr.copy();
		}
		ExprNode ret = origExpr.copyRootNodeOnly();
		ArrayList<ExprNode> list = new ArrayList<ExprNode>();
		for(ExprNode sub : origExpr.getOperantsNoCopy()) {
			ExprNode tmp = substituteOneVariable(sub, varId, newExpr);
			tmp.setBlock();
			list.add(tmp);
		}
		ArrayList<ExprNode> newSigni = new ArrayList<ExprNode>();
		if(origExpr.getSigni() != null) {
			for(ExprNode sub : origExpr.getSigni()) {
				ExprNode tmp = substituteOneVariable(sub, varId, newExpr);
				tmp.setBlock();
				newSigni.add(tmp);
			}
		}
		ret.setOprnts(list);
		ret.setSigni(newSigni);
		return ret;
	}
	


	/**
	 * Inlines calls to functions in funcTable: a member call qualifies only when its object is the
	 * leaf "this" or "theClass", while any plain function call qualifies. The first table entry
	 * with the same name is used; arity is not compared. Arguments are expanded first, then bound
	 * to the parameter names by position, and calls inside the inlined definition stay as they
	 * are.
	 */
	public static ExprNode substituteWithFuncs(ExprNode exprNode, List<FuncSymbol> funcTable, Set<FuncSymbol>usedFuncs) {
		if(exprNode instanceof MemberFunctionCallExprNode ) {
			ExprNode objExprNode = ((MemberFunctionCallExprNode) exprNode).getObjectExp();
			if(objExprNode instanceof BasicExprNode &&
					(objExprNode.getText2().equals("this") || objExprNode.getText2().equals("theClass")) ) {
				for(FuncSymbol fs : funcTable) {
					if(!((MemberFunctionCallExprNode) exprNode).getFuncName().equals(fs.getFuncName())) continue;
					// A matching name that is not a Function or has no definition prints to stderr
					// and returns null, which aborts the whole expansion.
					if(!(fs instanceof Function)) {
						System.err.println(fs.getFuncName()+" is a undefined function symbols, can not be expanded");
						return null;
					}
					NameTable argTable = new NameTable();
					for (int i=0; i< fs.getArity();i++) {
						VariableInfo vi = new VariableInfo();
						vi.setName(fs.getParameterNames().get(i));
						vi.setType(fs.getParameterTypes().get(i));
						argTable.addContent(vi);
					}

					ExprNode funDefExpr = ((Function) fs).getDefExprNode();
					if(funDefExpr == null) {
						System.err.println(fs.getFuncName()+" is not defined yet!");
						return null;
					}
					// The function is recorded before its arguments are expanded, so it stays in
					// usedFuncs even if an argument later fails.
					usedFuncs.add(fs);
					List<ExprNode> subParameters = new ArrayList<ExprNode>();
					if(exprNode.getSigni() != null) {
						for(ExprNode arg : exprNode.getSigni()) {
							ExprNode sarg = substituteWithFuncs(arg, funcTable, usedFuncs);
							if(sarg == null) {
								return null;
							}
							subParameters.add(sarg);
						}
					}
					List<String> varIds = fs.getParameterNames();
					ExprNode substitutedExpr = substituteExprsInOneStep(funDefExpr, varIds, subParameters);
					// The inlined body gets a copy of the call site's symbol table, not one from
					// the definition.
					substitutedExpr.setSymTab(exprNode.getSymTab().copy());
					return substitutedExpr;
				}
			}
		}
		if(exprNode instanceof FunctionCallExprNode) {
			for(FuncSymbol fs : funcTable) {
				if(!((FunctionCallExprNode) exprNode).getFuncName().equals(fs.getFuncName())) continue;
				if(!(fs instanceof Function)) {
					System.err.println(fs.getFuncName()+" is a undefined function symbols, can not be expanded");
					return null;
				}

				ExprNode funDefExpr = ((Function) fs).getDefExprNode();
				if(funDefExpr == null) {
					System.err.println(fs.getFuncName()+" is not defined yet!");
					return null;
				}

				NameTable argTable = new NameTable();
				for (int i=0; i< fs.getArity();i++) {
					VariableInfo vi = new VariableInfo();
					vi.setName(fs.getParameterNames().get(i));
					vi.setType(fs.getParameterTypes().get(i));
					argTable.addContent(vi);
				}
				
				List<ExprNode> subParameters = new ArrayList<ExprNode>();
				if(exprNode.getSigni() != null) {
					for(ExprNode arg : exprNode.getSigni()) {
						ExprNode sarg = substituteWithFuncs(arg, funcTable, usedFuncs);
						if(sarg == null) {
							return null;
						}
						subParameters.add(sarg);
					}
				}
				List<String> varIds = fs.getParameterNames();
				usedFuncs.add(fs);
				ExprNode substitutedExpr = substituteExprsInOneStep(funDefExpr, varIds, subParameters);
				substitutedExpr.setSymTab(exprNode.getSymTab().copy());
				return substitutedExpr;
			}
		}
		// Any other node, or a call with no matching table entry, is rebuilt from a root-only copy
		// with every operand and signature entry expanded.
		ExprNode sExpr = exprNode.copyRootNodeOnly();
		List<ExprNode> oprands = new ArrayList<ExprNode>();
		for(ExprNode exp : exprNode.getOperantsNoCopy()) {
			ExprNode tmp = substituteWithFuncs(exp, funcTable, usedFuncs);
			if(tmp == null) return null;
			oprands.add(tmp);
		}
		sExpr.setOprnts(oprands);
		if(exprNode.getSigni() != null) {
			List<ExprNode> args = new ArrayList<ExprNode>();
			for(ExprNode rarg : exprNode.getSigni()) {
				ExprNode tmp = substituteWithFuncs(rarg, funcTable, usedFuncs);
				if(tmp == null) {
					return null;
				}
				args.add(tmp);
			}
			sExpr.setSig(args);
			return sExpr;
		}
		return sExpr;
	}

	/**
	 * Variant that inlines only member calls whose first operand is the leaf "this"; plain
	 * function calls are only descended into, and no symbol table is set on the result.
	 */
	public static ExprNode substituteWithFuncs(ExprNode exprNode, String mtdId, List<FuncSymbol> funcTable, Set<Function>depFuncs) {
		if(exprNode instanceof MemberFunctionCallExprNode) {
			ExprNode objExprNode = exprNode.getOpndNoCopy(0);
			if(objExprNode instanceof BasicExprNode &&
					objExprNode.getText2().equals("this")) {
				for(FuncSymbol fs : funcTable) {
					if(!((MemberFunctionCallExprNode) exprNode).getFuncName().equals(fs.getFuncName())) continue;
					// Entries that are not Functions or lack a definition are skipped, so the
					// search goes on to later entries with the same name, and with none left the
					// node falls through to the generic rebuild.
					if(!(fs instanceof Function)) continue;
					if(((Function) fs).getDefExprNode() == null) continue;
					
					MethodDeclaration mtd = Demo.project.getMethodDecFromIdString(mtdId);
					NameTable mtdTable = (NameTable) mtd.getProperty("nameTable");
					NameTable argTable = new NameTable();
					for (int i=0; i< fs.getArity();i++) {
						VariableInfo vi = new VariableInfo();
						vi.setName(fs.getParameterNames().get(i));
						vi.setType(fs.getParameterTypes().get(i));
						argTable.addContent(vi);
					}
					argTable.setParent(mtdTable);
					String label = "function" + fs.getId();
					depFuncs.add((Function) fs);
					ExprNode funDefExpr = ((Function) fs).getDefExprNode();
					List<ExprNode> subParameters = new ArrayList<ExprNode>();
					if(exprNode.getSigni() != null) {
						for(ExprNode arg : exprNode.getSigni()) {
							ExprNode sarg = substituteWithFuncs(arg, mtdId, funcTable, depFuncs);
							if(sarg == null) {
								return null;
							}
							subParameters.add(sarg);
						}
					}
					List<String> varIds = fs.getParameterNames();
					ExprNode substitutedExpr = substituteExprsInOneStep(funDefExpr, varIds, subParameters);
					return substitutedExpr;
				}
			}
		}
		ExprNode sExpr = exprNode.copyRootNodeOnly();
		List<ExprNode> oprands = new ArrayList<ExprNode>();
		for(ExprNode exp : exprNode.getOperantsNoCopy()) {
			ExprNode tmp = substituteWithFuncs(exp, mtdId, funcTable, depFuncs);
			if(tmp == null) return null;
			oprands.add(tmp);
		}
		sExpr.setOprnts(oprands);
		if(exprNode.getSigniNoCopy() != null) {
			List<ExprNode> args = new ArrayList<ExprNode>();
			for(ExprNode rarg : exprNode.getSigni()) {
				ExprNode tmp = substituteWithFuncs(rarg, mtdId, funcTable, depFuncs);
				if(tmp == null) {
					return null;
				}
				args.add(tmp);
			}
			sExpr.setSig(args);
			return sExpr;
		}
		return sExpr;
	}

	/**
	 * Leaves named varId become copies of resultExpr, and a member call on varId is replaced by
	 * what resultExpr.evaluateByConstraint returns, which may be null.
	 */
	public static ExprNode substituteOneVariableWithANewObjectExpr(ExprNode origExpr, String varId, ANewObjectAfterExprNode resultExpr) {
		if(origExpr instanceof BasicExprNode ) {
			if(origExpr instanceof BasicExprNode &&
					origExpr.getText2().equals(varId)) {
				return resultExpr.copy();
			}
			return origExpr.copy();
		}
		if(origExpr instanceof ATExprNode) {
			return origExpr.copy();
		}
		// This check runs before the general recursion, so the call's object is not replaced by
		// resultExpr first.
		if(origExpr instanceof MemberFunctionCallExprNode &&
				((MemberFunctionCallExprNode) origExpr).getObjectExp().
				equals(ExprNodeFactory.createID(varId, null))) {
			String funcName = ((MemberFunctionCallExprNode) origExpr).getFuncName();
			List<ExprNode> args = ((MemberFunctionCallExprNode) origExpr).getSigniNoCopy();
			// The call's own arguments are passed as they are, without substituting varId inside
			// them.
			ExprNode result = resultExpr.evaluateByConstraint(funcName, args);
			return result;
		}
		ExprNode ret = origExpr.copyRootNodeOnly();
		ArrayList<ExprNode> list = new ArrayList<ExprNode>();
		for(ExprNode sub : origExpr.getOperantsNoCopy()) {
			ExprNode tmp = substituteOneVariableWithANewObjectExpr(sub, varId, resultExpr);
			// The null from evaluateByConstraint is passed up for operands and signature entries.
			if(tmp == null)
				return null;
			tmp.setBlock();
			list.add(tmp);
		}
		ArrayList<ExprNode> newSigni = new ArrayList<ExprNode>();
		if(origExpr.getSigni() != null) {
			for(ExprNode sub : origExpr.getSigni()) {
				ExprNode tmp = substituteOneVariableWithANewObjectExpr(sub, varId, resultExpr);
				if(tmp == null)
					return null;
				tmp.setBlock();
				newSigni.add(tmp);
			}
		}
		ret.setOprnts(list);
		ret.setSigni(newSigni);
		return ret;
	}

	/**
	 * Like substituteOneVariableWithANewObjectExpr, but matches a whole sub-expression equal to
	 * oldExpr instead of a name; leaves that are not equal are kept.
	 */
	public static ExprNode substituteWithANewObjectExpr(ExprNode origExpr, ExprNode oldExpr, ANewObjectAfterExprNode resultExpr) {
		if(origExpr.equals(oldExpr))
			return (ExprNode) resultExpr.copy();
		if(origExpr instanceof BasicExprNode ) {
			return origExpr.copy();
		}
		if(origExpr instanceof ATExprNode) {
			return origExpr.copy();
		}
		if(origExpr instanceof MemberFunctionCallExprNode &&
				((MemberFunctionCallExprNode) origExpr).getObjectExp().
				equals(oldExpr)) {
			String funcName = ((MemberFunctionCallExprNode) origExpr).getFuncName();
			List<ExprNode> args = ((MemberFunctionCallExprNode) origExpr).getSigniNoCopy();
			ExprNode result = resultExpr.evaluateByConstraint(funcName, args);
			if(result == null)
				return null;
			// A constant result with text "vlist", "vset" or "null" is wrapped in a cast to a copy
			// of the replaced call's type, so the constant keeps that call's type.
			if(result.isConst()) {
				String s = result.getText2();
				if(s.equals("vlist") || s.equals("vset")||s.equals("null")) {
					TypeForExprNode t = origExpr.getType();
					result = (ExprNode) ExprNodeFactory.createCastExprNode(t.copy(), result);
				}
			}
			return result;
		}
		ExprNode ret = origExpr.copyRootNodeOnly();
		ArrayList<ExprNode> list = new ArrayList<ExprNode>();
		for(ExprNode sub : origExpr.getOperantsNoCopy()) {
			ExprNode tmp = substituteWithANewObjectExpr(sub, oldExpr, resultExpr);
			if(tmp == null)
				return null;
			tmp.setBlock();
			list.add(tmp);
		}
		ArrayList<ExprNode> newSigni = new ArrayList<ExprNode>();
		if(origExpr.getSigni() != null) {
			for(ExprNode sub : origExpr.getSigni()) {
				ExprNode tmp = substituteWithANewObjectExpr(sub, oldExpr, resultExpr);
				if(tmp == null)
					return null;
				tmp.setBlock();
				newSigni.add(tmp);
			}
		}
		ret.setOprnts(list);
		ret.setSigni(newSigni);
		return ret;
	}
}
