/*
 * Simplifies ExprNode expression trees. SimplifyExpressionByExpr folds constants and tries to
 * prove a boolean true or false from extra preconditions and the formulas of program point PPT. It
 * can rebuild operands and arguments first, then dispatches by node kind to a rule method, and
 * many rules call it again on what they build. The extraPreconditions list is shared state: the
 * operand rebuilders push a context fact (a guard, its negation, or membership of bound names in a
 * set) before simplifying a dependent operand and pop it afterwards, so each call must leave the
 * list as it found it. The static idCnt counter supplies fresh names when bound identifiers are
 * renamed, and helpers near the end locate, substitute and rewrite != conditions inside
 * expressions.
 */
package edu.melnevan.cs.util.ExprSimplificationUtils;

import edu.melnevan.cs.antlr.ANewObjectAfterExprNode;
import edu.melnevan.cs.antlr.ATExprNode;
import edu.melnevan.cs.antlr.AddExprNode;
import edu.melnevan.cs.antlr.AllEleExprNode;
import edu.melnevan.cs.antlr.AndExprNode;
import edu.melnevan.cs.antlr.ArrayExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.CastExprNode;
import edu.melnevan.cs.antlr.ConditionExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.EUnionExprNode;
import edu.melnevan.cs.antlr.ExistEleExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.GrExprNode;
import edu.melnevan.cs.antlr.ImplyExprNode;
import edu.melnevan.cs.antlr.IntvExprNode;
import edu.melnevan.cs.antlr.IsInExprNode;
import edu.melnevan.cs.antlr.LambdaExprNode;
import edu.melnevan.cs.antlr.LambdaFuncExprNode;
import edu.melnevan.cs.antlr.MakeSetExprNode;
import edu.melnevan.cs.antlr.MemberFieldAccessExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.MiExprNode;
import edu.melnevan.cs.antlr.MinusExprNode;
import edu.melnevan.cs.antlr.MultiExprNode;
import edu.melnevan.cs.antlr.NotExprNode;
import edu.melnevan.cs.antlr.OrExprNode;
import edu.melnevan.cs.antlr.PntrExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.SIGMAExprNode;
import edu.melnevan.cs.antlr.SymTab;
import edu.melnevan.cs.antlr.Symbol;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.EncapsulationAnalysis;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.TypeUtils;
import edu.melnevan.cs.util.WeakestPrecondition.MemoryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SimplifyByExpr {
	/**
	 * Shared across all calls and never reset in this class; getNewId reads and bumps it, so names
	 * it hands out stay distinct unless other code changes this public field.
	 */
	public static int idCnt = 0;
	/**
	 * Builds the name from the current count and then increments it: with idCnt at 3 the call
	 * returns SimpNewId3 and leaves idCnt at 4.
	 */
	private static String getNewId(){
		String ret = "SimpNewId"+idCnt;
		idCnt++;
		return ret;
	}
	/**
	 * Renames, in place, every identifier leaf whose text equals lmdId to newLmdId, visiting
	 * signature arguments and then operands. Unlike the overload below it respects scope: st is
	 * the table the name was bound in, and the walk stops at any node that belongs to another
	 * table that defines lmdId itself. Nodes reached must carry a symbol table, since it is
	 * dereferenced whenever it differs from st.
	 */
	public static void replaceId(ExprNode exp, SymTab st,
			String lmdId, String newLmdId){
		if(exp==null) return;
		// A node in a different scope that redefines lmdId in its own table starts a new binding,
		// so occurrences below it refer to that inner definition and are left untouched.
		if(exp.getSymTab()!=st && exp.getSymTab().lookupInCurTableOnly(lmdId)!=null){
			return;
		}
		// Only signature-free BasicExprNode leaves are renamed, by exact text match; a
		// BasicExprNode with a signature falls through so that its arguments are searched.
		if(exp instanceof BasicExprNode && exp.getSigniNoCopy()==null){
			if(exp.getText2().equals(lmdId))
				exp.setText(newLmdId);
			return;
			
		}else if(exp.getSigniNoCopy()!=null){
			for(ExprNode arg: exp.getSigniNoCopy())
				replaceId(arg,st,lmdId,newLmdId);
		}
		// Operands are visited after signature arguments; a node with neither simply ends the
		// walk.
		if(exp.getOperantsNoCopy()!=null){
			for(ExprNode subExp:exp.getOperantsNoCopy())
				replaceId(subExp,st,lmdId,newLmdId);
			return;
		}
	}
	/**
	 * Same in-place rename as the overload above but without any scope check, so an inner binder
	 * with the same name is renamed too. SimplifyNotRefExpIsInSetExp uses it on a copied lambda
	 * body, and updateSet uses it to put an interval bound's text where a variable stood.
	 */
	public static void replaceId(ExprNode exp,
			String lmdId, String newLmdId){
		if(exp==null) return;
		
			if(exp instanceof BasicExprNode && exp.getSigniNoCopy()==null){
				if(exp.getText2().equals(lmdId))
					exp.setText(newLmdId);
				return;			
			}else if(exp.getSigniNoCopy()!=null){
				for(ExprNode arg: exp.getSigniNoCopy())
					replaceId(arg,lmdId,newLmdId);
			}
			if(exp.getOperantsNoCopy()!=null){
			
				for(ExprNode subExp:exp.getOperantsNoCopy())
					replaceId(subExp,lmdId,newLmdId);
				return;
			}
	}
	
	/**
	 * Main entry point. PPT selects the program point whose formulas may serve as known facts.
	 * extraPreconditions holds further facts assumed true, and the operand rebuilders extend it
	 * temporarily and then restore it. bSimplifyOpndsAndArgs chooses whether children are
	 * simplified before the node itself. bUseProvedFormOnly and dependencies are only passed on to
	 * ImpliedByExtraConditionsAndFormulas and to the rule methods. The result may be a fresh node,
	 * exp itself, or a subnode shared with exp, so callers that mutate it should copy it first.
	 */
	public static ExprNode SimplifyExpressionByExpr(ExprNode exp, int PPT, List<ExprNode> extraPreconditions, boolean bSimplifyOpndsAndArgs, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		if(exp == null)
			return null;
		
		// Constant folding comes first: when every leaf is constant and evaluateConst gives a
		// value, that value replaces the whole tree, so 2 + 3 comes back as 5. A null from
		// evaluateConst lets the tree go on to the rules below.
		if(exp.isAllConst()){
			ExprNode val = exp.evaluateConst();
			if(val != null) return val;
		}
		
		{
			// A boolean is decided from context before any rewriting. It becomes true when
			// extraPreconditions plus the formulas of program point PPT imply it, and false when
			// they imply its negation. If PPT has no model, forms stays null and is passed on as
			// such.
			TypeForExprNode t = exp.getType();
			if(t!=null && t.isBool()){
				ProgramPointModel pptm = Demo.projectExt.pptModels.get(PPT);
				List<Formula> forms = null;
				if(pptm != null)
					forms = pptm.getFormulas();
				
				if(ExprNodeSimplification.ImpliedByExtraConditionsAndFormulas(exp, extraPreconditions, forms, bUseProvedFormOnly, dependencies))
					return ExprNodeFactory.createConst("true");
				if(ExprNodeSimplification.ImpliedByExtraConditionsAndFormulas(ExprNodeFactory.create("not",exp), extraPreconditions, forms, bUseProvedFormOnly, dependencies))
					return ExprNodeFactory.createConst("false");
			}
		}
		
		// Basic and AT nodes get no further treatment; a copy is returned so the caller can change
		// it without touching exp.
		if(exp instanceof ATExprNode)
			return exp.copy();
		else if(exp instanceof BasicExprNode)
			return exp.copy();
		
		// When children are not rebuilt, ret is exp itself, so the kind-specific rules below may
		// hand back exp or one of its operands.
		ExprNode ret = exp;
		if(bSimplifyOpndsAndArgs) {
			ret = SimplifyOnlyOpndsAndArgs(exp, PPT, extraPreconditions, bUseProvedFormOnly, dependencies);
		}
		if(ret == null) System.err.println("A non-null exprnode is simplified into null by SimplifyOnlyOpndsAndArgs");
			// And, Or, equality and membership nodes go straight to their own rules; every other
			// kind first passes through ExprSimplificationByPatterns.Simplify.
			if(ret instanceof AndExprNode) {
				ret = SimplifyAndExp(ret,PPT,extraPreconditions, bUseProvedFormOnly, dependencies);
			}else if(ret instanceof OrExprNode) {
				ret = SimplifyOrExp(ret,PPT,extraPreconditions, bUseProvedFormOnly, dependencies);
			}else if(ret instanceof EQExprNode) {
				ret = SimplifyEQExprNode(ret,PPT,extraPreconditions, bUseProvedFormOnly, dependencies);
			}else if(ret instanceof IsInExprNode) {
				ret = SimplifyIsInExprNode(ret,PPT,extraPreconditions, bUseProvedFormOnly, dependencies);
			}
		
			else {
				ExprNode patternSimpResult = ExprSimplificationByPatterns.Simplify(ret);
				// If the pattern pass changed the tree, the result is simplified again from the
				// start, children included, and the kind-specific rules below are skipped this
				// round. The recursion therefore ends only once the pattern pass returns a tree
				// equal to its input or another rule settles the node.
				if(!patternSimpResult.equals(ret)) {
					ret = SimplifyExpressionByExpr(patternSimpResult,PPT,extraPreconditions, true, bUseProvedFormOnly, dependencies);
				} else if(ret instanceof  MultiExprNode) {
					ret = SimplifyMultiExprNode(ret, PPT, extraPreconditions, bUseProvedFormOnly, dependencies) ;
				}else if(ret instanceof ImplyExprNode) {
					ret = SimplifyImplyExprNode(ret, PPT, extraPreconditions, bUseProvedFormOnly, dependencies) ;
				}else if(ret instanceof MemberFunctionCallExprNode) {
					ret = SimplifyMemberFunctionCallExprNode((MemberFunctionCallExprNode)ret,PPT,extraPreconditions, bUseProvedFormOnly, dependencies);
				}else if(ret instanceof ArrayExprNode) {
					ret = SimplifyArrayExprNode((ArrayExprNode)ret,PPT,extraPreconditions, bUseProvedFormOnly, dependencies);
				}else if(ret instanceof SIGMAExprNode) {
					ret = SimplifySigmaExprNode((SIGMAExprNode)ret,PPT,extraPreconditions, bUseProvedFormOnly, dependencies);
				}else if(ret instanceof GrExprNode) {
					ret = SimplifyGrExprNode((GrExprNode) ret,PPT,extraPreconditions, bUseProvedFormOnly, dependencies);
				}else if(ret instanceof AddExprNode||ret instanceof MinusExprNode) {
					ret = SimplifyAddMinusExprNode(ret, PPT, extraPreconditions, bUseProvedFormOnly, dependencies) ;
				}
					else if( ret instanceof PntrExprNode&& exp.getOpndNoCopy(0) instanceof RefExprNode) {
						ret = SimplifyExpressionByExpr(exp.getOpndNoCopy(0).getOpndNoCopy(0),PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
					}else if(ret instanceof ConditionExprNode) {
						ret = SimplifyConditionExprNode(ret,PPT,extraPreconditions, bUseProvedFormOnly, dependencies);
					}else if(ret instanceof AllEleExprNode) {
						ret = SimplifyAllEleExprNode(ret,PPT,extraPreconditions, bUseProvedFormOnly, dependencies);
					} else if(ret instanceof ExistEleExprNode) {
						ret = SimplifyExistEleExprNode(ret,PPT,extraPreconditions, bUseProvedFormOnly, dependencies);
					} else if(ret instanceof NotExprNode) {
						ret = SimplifyNotExprNode(ret,PPT, extraPreconditions, bUseProvedFormOnly, dependencies);
					} else if(ret instanceof  IntvExprNode){
						ret = SimplifyIntvExprNode(ret, PPT, extraPreconditions, bUseProvedFormOnly, dependencies) ;
					}
			}		
		// Folding and the context check run again after rewriting, because a rule may have
		// produced a constant tree, or a new boolean that the context can now decide.
		if(ret.isAllConst()){
			ExprNode val = ret.evaluateConst();
			if(val != null)
				return val;
		}
		
		
		if(ret.getType()!=null && ret.getType().isBool()){
			ProgramPointModel pptm = Demo.projectExt.pptModels.get(PPT);
			List<Formula> forms = null;
			if(pptm != null)
				forms = pptm.getFormulas();
			
			if(ExprNodeSimplification.ImpliedByExtraConditionsAndFormulas(ret, extraPreconditions, forms, bUseProvedFormOnly, dependencies))
				return ExprNodeFactory.createConst("true");
			if(ExprNodeSimplification.ImpliedByExtraConditionsAndFormulas(ExprNodeFactory.create("not",ret), extraPreconditions, forms, bUseProvedFormOnly, dependencies))
				return ExprNodeFactory.createConst("false");
		}
		return ret;
	}
	/**
	 * Flattens a tree of binary +, binary - and unary minus (MiExprNode) into the terms that are
	 * added and those that are subtracted. Signs are tracked by swapping the two lists: the right
	 * side of a minus and the operand of a unary minus go into the opposite list. For a - (b - c)
	 * + -d this gives positive [a, c] and negative [b, d]. Any other node is a single positive
	 * term.
	 */
	private static void getTermListsOfAddMinusExprNode(ExprNode expr, List<ExprNode> posTerm,
			List<ExprNode> negTerm) {		
		if(expr instanceof AddExprNode) {
			getTermListsOfAddMinusExprNode(expr.getOpndNoCopy(0),posTerm,negTerm);
			getTermListsOfAddMinusExprNode(expr.getOpndNoCopy(1),posTerm,negTerm);			
		} else if(expr instanceof MinusExprNode) {
			getTermListsOfAddMinusExprNode(expr.getOpndNoCopy(0),posTerm,negTerm);
			getTermListsOfAddMinusExprNode(expr.getOpndNoCopy(1),negTerm,posTerm);			
		} else if(expr instanceof MiExprNode) {
			getTermListsOfAddMinusExprNode(expr.getOpndNoCopy(0),negTerm,posTerm);			
		}else {
			posTerm.add(expr);			
		}
	}
	/**
	 * Normalizes a sum. It flattens the tree into signed terms, adds every integer literal into
	 * value, cancels equal terms that appear with both signs, and rebuilds the result as positives
	 * minus negatives with the constant last. Trace: ((x + 3) - x - 5) + y gives positive [x, 3,
	 * y] and negative [x, 5]. value becomes 3 - 5 = -2, x cancels, and the result is y - 2.
	 */
	private static ExprNode SimplifyAddMinusExprNode(ExprNode expr, int pPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		//handling const value		
		List<ExprNode> posTermList = new ArrayList<ExprNode>();
		List<ExprNode> negTermList = new ArrayList<ExprNode>();
		getTermListsOfAddMinusExprNode(expr,posTermList,negTermList);
		int cnt1 = posTermList.size();
		int cnt2 = negTermList.size();
		/*elimiate the const value */
		int value = 0;
		// Literal terms are removed from the list and summed. The index advances only when nothing
		// was removed, since a removal shifts the next term into the same slot. A constant whose
		// text is not a decimal int makes parseInt throw and stays as an ordinary term. The sum
		// uses int arithmetic, so totals outside the int range wrap around.
		for(int index = 0; index < cnt1;) { // remove const value from positive list and caculate their value
			ExprNode term = posTermList.get(index);
			if(term.isConst()) {
				int val = 0;
				try {
					val = Integer.parseInt(term.getText2());
					value = value + val;				
					posTermList.remove(index);
					cnt1--;
				}catch(Exception e) {					
					index++;
				}
			} else index++;
		}
		// Same pass for subtracted literals, which lower value; x - 4 - 1 leaves negative [] and
		// value -5.
		for(int index = 0; index < cnt2;) { // remove const value from negative list and caculate their value
			ExprNode term = negTermList.get(index);
			if(term.isConst()) {
				int val = 0;
				try{
					val = Integer.parseInt(term.getText2());
					value = value - val;				
					negTermList.remove(index);
					cnt2--;
				}catch(Exception e) {					
					index++;
				}
			} else index ++;
		}
		/*elimiate the terms that are in both positive and negative list */
		cnt1 = posTermList.size();
		cnt2 = negTermList.size();
		// Each subtracted term is matched against the first equal added term, and both are
		// removed. i stays put after a match because the next negative term moves into position i.
		// Matching is one for one, so positive [a, a] with negative [a] leaves positive [a].
		for(int i = 0; i < cnt2;) {
			ExprNode negTerm = negTermList.get(i);
			boolean success = false ;
			for(int j = 0; j < cnt1; j++) {
				ExprNode posTerm = posTermList.get(j);
				if(negTerm.equals(posTerm)) {
					negTermList.remove(i);
					posTermList.remove(j);
					success = true;
					cnt1--;
					cnt2 --;
					break;
				}
			}
			if(!success)
				i ++;
		}
		/* generate value */
		ExprNode constExpr;
		// A negative constant is built as unary minus over a positive literal, so -2 becomes -(2).
		// constExpr is used only when no added term survives; otherwise value is appended below.
		if(value>=0)
			constExpr = ExprNodeFactory.createInt(value+"");
		else {
			constExpr = ExprNodeFactory.create("-", ExprNodeFactory.createInt(-value+""));
		}
		
		/* generate posSum Expr */
		ExprNode posSum = null; 
		for(ExprNode e : posTermList) {
			if(posSum != null)
				posSum = ExprNodeFactory.create("+", posSum, e);				
			else posSum = e;
		}
		
		/* generate negSum Expr */
		ExprNode negSum = null; 
		for(ExprNode e : negTermList) {
			if(negSum != null)
				negSum = ExprNodeFactory.create("+", negSum, e);
			else negSum = e;
		}
		ExprNode sumExpr;
		// When only subtracted terms survive, the constant is always written out, even when zero.
		// Positive [4] with negative [a, b] gives 4 - (a + b), and negative [a] alone gives 0 - a.
		if(posSum == null && negSum == null) return constExpr;
		if(posSum == null) {
			sumExpr = ExprNodeFactory.create("-", constExpr, negSum);
			return sumExpr;
		}
		if(negSum == null) {
			sumExpr = posSum;
		}else {
			sumExpr = ExprNodeFactory.create("-", posSum, negSum);
		}		
		// With added terms present, the constant is attached only when non-zero, as + value or -
		// |value|, so no negative literal appears. posSum and negSum nest to the left in the
		// original term order, for example (a + b) - c + 2.
		if(value > 0)
			sumExpr = ExprNodeFactory.create("+", sumExpr, ExprNodeFactory.createInt(value+""));
		else if(value < 0) 
			sumExpr = ExprNodeFactory.create("-", sumExpr, ExprNodeFactory.createInt(-value+""));
		return sumExpr;
	}
	/**
	 * Indexing an interval by i yields its lower bound plus i, so (intv 3 9)[2] becomes 3 + 2,
	 * which the caller's final constant pass can fold. Other arrays are returned unchanged.
	 */
	private static ExprNode SimplifyArrayExprNode(ArrayExprNode expr, int pPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		if(expr.getOpndNoCopy(0) instanceof IntvExprNode ) {
			ExprNode lBnd = expr.getOpndNoCopy(0).getOpndNoCopy(0);
			return ExprNodeFactory.create("+", lBnd.copy(), expr.getOpndNoCopy(1).copy());
		}else return expr;
	}
	/**
	 * Decides intervals whose bounds are constants that evaluate to int text. A lower bound above
	 * the upper gives vlist cast to a list of int, and equal bounds give the one-element set of
	 * that value: intv(4, 2) becomes the cast vlist and intv(5, 5) becomes {5}. Anything else,
	 * including intv(1, 3) or a bound that does not parse, is returned as is.
	 */
	private static ExprNode SimplifyIntvExprNode(ExprNode expr, int pPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		ExprNode lBnd = expr.getOpndNoCopy(0);
		ExprNode rBnd = expr.getOpndNoCopy(1);
		if(lBnd.isConst() && rBnd.isConst() ) {
			ExprNode lValue = lBnd.evaluateConst();
			ExprNode rValue = rBnd.evaluateConst();
			if (lValue == null || rValue == null) return expr;
			Integer lInt,rInt;
			try {
				lInt = Integer.parseInt(lValue.getText2());
				rInt = Integer.parseInt(rValue.getText2());
			}catch (NumberFormatException e) {
				return expr;
			}
			// Type synthesis on the cast lets later checks see the list-of-int type; the forall
			// and exists rules peel this cast off before looking for vlist.
			if (lInt>rInt) {
				ExprNode r = ExprNodeFactory.createCastExprNode(TypeForExprNode.createListType(TypeForExprNode.createIntType()), ExprNodeFactory.createConst("vlist"));
				r.synthesisTypeFromOpnds();
				return r;
			}
			else if(lInt.intValue() == rInt.intValue()) {
				return ExprNodeFactory.createMakeSetExprNode(ExprNodeFactory.createInt(lInt+""));
			}
		
		}
		return expr;
	}
	
	/**
	 * Every member function call is handed to SimplifyPredefinedFunctions with the same context.
	 */
	private static ExprNode SimplifyMemberFunctionCallExprNode(MemberFunctionCallExprNode expr, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		return SimplifyPredefinedFunctions.SimplifyPredefinedFunctionApplications(expr, PPT, extraPreconditions, bUseProvedFormOnly, dependencies);
	}

	/**
	 * Reduces a sigma whose element expression is an integer constant. 0 gives 0, 1 gives the
	 * length of the container, and any other constant k gives k times that length, so sigma(3, s)
	 * becomes 3 * length(s). The length call goes through the predefined-function rules first, so
	 * it may simplify further. A constant element must have a non-null type here.
	 */
	private static ExprNode SimplifySigmaExprNode(SIGMAExprNode exp, int pPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		ExprNode setExpr = exp.getSetExpr();
		ExprNode eleExpr = exp.getEleExpr();
		/**
		 * sigma(1,s)==size(s);
		 * sigma(0,s)==0
		 */
		if (eleExpr.isConst() && eleExpr.getType().isInt()) {
			// The tests compare literal text, so only the exact strings 0 and 1 take the short
			// cuts.
			if (eleExpr.getText2().equals("0"))
				return ExprNodeFactory.createInt("0");
			MemberFunctionCallExprNode containerSizeExpr =
					ExprNodeFactory.createMemberFunctionCall("length", setExpr.copy(), null);
			ExprNode simplifiedContainerSizeExpr = SimplifyMemberFunctionCallExprNode(containerSizeExpr, pPT, extraPreconditions,
					bUseProvedFormOnly, dependencies);
			if (eleExpr.getText2().equals("1"))
				return	simplifiedContainerSizeExpr;
			else
				return ExprNodeFactory.create("*", eleExpr.copy(), simplifiedContainerSizeExpr);
		}
		return exp;
	}
	/**
	 * Rebuilds a node from simplified children. Binders and guarded forms go to dedicated routines
	 * that add context facts while a dependent child is simplified. For every other node, each
	 * signature argument and operand is simplified on its own under the unchanged context. Each
	 * result is marked with setBlock and attached to a root-only copy, so exp itself is not
	 * changed.
	 */
	private static ExprNode SimplifyOnlyOpndsAndArgs(ExprNode exp, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies ) {
		if(exp instanceof AllEleExprNode || exp instanceof ExistEleExprNode)
			return SimplifyOpndsAndArgsForAllExistEleExprNode(exp, PPT, extraPreconditions, bUseProvedFormOnly, dependencies);
		else if(exp instanceof LambdaExprNode|| exp instanceof SIGMAExprNode)
			return SimplifyOpndsAndArgsForLambdaSIGMAExprNode(exp, PPT, extraPreconditions, bUseProvedFormOnly, dependencies);
		else if(exp instanceof ConditionExprNode)
			return SimplifyOpndsAndArgsForConditionExprNode(exp, PPT, extraPreconditions, bUseProvedFormOnly, dependencies);
		else if(exp instanceof AndExprNode)
			return SimplifyOpndsAndArgsForAndExprNode(exp, PPT, extraPreconditions, bUseProvedFormOnly, dependencies);
		else if(exp instanceof OrExprNode)
			return SimplifyOpndsAndArgsForOrExprNode(exp, PPT, extraPreconditions, bUseProvedFormOnly, dependencies);
		else if(exp instanceof ImplyExprNode)
			return SimplifyOpndsAndArgsForImplyExprNode(exp, PPT, extraPreconditions, bUseProvedFormOnly, dependencies);
		
		ExprNode ret = exp.copyRootNodeOnly();
		if(exp.getSigni()!=null){
			List<ExprNode> newSigs = new ArrayList<ExprNode>();
			for(ExprNode sub: exp.getSigniNoCopy()){
				ExprNode argument = SimplifyExpressionByExpr(sub, PPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
				argument.setBlock();
				newSigs.add(argument);
			}
			ret.setSig(newSigs);
		}
		if(exp.getOperantsNoCopy()!=null){
			List<ExprNode> newOprnts = new ArrayList<ExprNode>();
			for(ExprNode sub: exp.getOperantsNoCopy()){
				ExprNode opnd = SimplifyExpressionByExpr(sub, PPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
				opnd.setBlock();
				newOprnts.add(opnd);
			}
			ret.setOprnts(newOprnts);
			return ret;
		}
		return ret;
	}
	/**
	 * For forall and exists, operand 0 is the set and operand 1 the body. The set is simplified
	 * first. Then, for each bound name in defsForAllEleExp, the fact name isIn set, with the name
	 * typed by the set's element type, is pushed while the body is simplified. For forall x, y in
	 * s, the body sees x isIn s and y isIn s. The simplified set must have a type with an element
	 * type.
	 */
	private static ExprNode SimplifyOpndsAndArgsForAllExistEleExprNode(ExprNode exp, int pPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		ExprNode ret = exp.copyRootNodeOnly();
		List<String> defs = exp.defsForAllEleExp;
		
			ExprNode newOpnd0 =  SimplifyExpressionByExpr(exp.getOpndNoCopy(0), pPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
			TypeForExprNode eletype = newOpnd0.getType().getElementType();
			for(String id : defs) {
				ExprNode isInCondition = ExprNodeFactory.create("isIn",
						ExprNodeFactory.createID(id,eletype),newOpnd0.copy());
				extraPreconditions.add(isInCondition);
			}
			ExprNode newOpnd1 =  (			ExprNode) SimplifyExpressionByExpr(exp.getOpndNoCopy(1), pPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
			// Pops as many facts as were pushed; this restores the list only because every nested
			// call leaves its length as it found it.
			for(String id:defs) {
				extraPreconditions.remove(extraPreconditions.size()-1);
			}
			List<ExprNode> opnds = new ArrayList<ExprNode>();
			opnds.add(newOpnd0);
			opnds.add(newOpnd1);
			ret.setOprnts(opnds);
		return ret;
	}
	/**
	 * Lambda and sigma nodes keep the body in operand 0 and the set in operand 1. The set is
	 * simplified first, and the bound symbol is then assumed to lie in it while the body is
	 * simplified. The new operand list keeps the original order, body then set.
	 */
	private static ExprNode SimplifyOpndsAndArgsForLambdaSIGMAExprNode(ExprNode exp, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies ) {
		ExprNode ret = exp.copyRootNodeOnly();
		 ExprNode newOpnd1 =  (			ExprNode) SimplifyExpressionByExpr(exp.getOpndNoCopy(1), PPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
		Symbol sb = exp.getSym() ;
		String id = sb.getDef();
		TypeForExprNode t = sb.getType();
		ExprNode isInSetCondition = ExprNodeFactory.create("isIn",
															ExprNodeFactory.createID(id, t),newOpnd1.copy());
		
		// The fact refers to the simplified set rather than the original, matching what the
		// rebuilt node will contain.
		extraPreconditions.add(isInSetCondition);
		 ExprNode newOpnd0 =  (ExprNode) SimplifyExpressionByExpr(exp.getOpndNoCopy(0), PPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
		
		extraPreconditions.remove(extraPreconditions.size()-1);
		List<ExprNode> opnds = new ArrayList<ExprNode>();
		opnds.add(newOpnd0);
		opnds.add(newOpnd1);
		ret.setOprnts(opnds);
		return ret;
	}
	
	/**
	 * For c ? t : e, the condition is simplified under the outer context, the then branch with c
	 * assumed and the else branch with not c assumed, each fact removed right after. The facts use
	 * a copy of the original condition, not its simplified form.
	 */
	private static ExprNode SimplifyOpndsAndArgsForConditionExprNode(ExprNode exp, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies ) {
		ExprNode ret = exp.copyRootNodeOnly();
		ExprNode newOpnd0 =  (ExprNode) SimplifyExpressionByExpr(exp.getOpndNoCopy(0), PPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
		extraPreconditions.add(exp.getOpndNoCopy(0).copy());
		ExprNode newOpnd1 =  (ExprNode) SimplifyExpressionByExpr(exp.getOpndNoCopy(1), PPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
		extraPreconditions.remove(extraPreconditions.size()-1);
		
		extraPreconditions.add(ExprNodeFactory.create("not",exp.getOpndNoCopy(0).copy()));
		ExprNode newOpnd2 =  (ExprNode) SimplifyExpressionByExpr(exp.getOpndNoCopy(2), PPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
		extraPreconditions.remove(extraPreconditions.size()-1);
		List<ExprNode> opnds = new ArrayList<ExprNode>();
		opnds.add(newOpnd0);
		opnds.add(newOpnd1);
		opnds.add(newOpnd2);
		ret.setOprnts(opnds);
		return ret;
	}
	/**
	 * For a || b, the right side only matters when a is false, so b is simplified with not a
	 * assumed. In a || !a, for instance, that fact implies !a, which becomes true, and
	 * SimplifyOrExp then returns true.
	 */
	private static ExprNode SimplifyOpndsAndArgsForOrExprNode(ExprNode exp, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies ) {
		ExprNode ret = exp.copyRootNodeOnly();
		ExprNode newOpnd0 = (ExprNode) SimplifyExpressionByExpr(exp.getOpndNoCopy(0), PPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
		ExprNode negOpnd0 = ExprNodeFactory.create("not",exp.getOpndNoCopy(0).copy());
		extraPreconditions.add(negOpnd0);
		ExprNode newOpnd1 =  (ExprNode) SimplifyExpressionByExpr(exp.getOpndNoCopy(1), PPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
		extraPreconditions.remove(extraPreconditions.size()-1);
		List<ExprNode> opnds = new ArrayList<ExprNode>();
		opnds.add(newOpnd0);
		opnds.add(newOpnd1);
		ret.setOprnts(opnds);
		return ret;
	}
	/**
	 * For a && b, the right side only matters when a holds, so b is simplified with a assumed. In
	 * x > 0 && x > 0 the second conjunct becomes true, and SimplifyAndExp then returns the first.
	 */
	private static ExprNode SimplifyOpndsAndArgsForAndExprNode(ExprNode exp, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies ) {
		ExprNode ret = exp.copyRootNodeOnly();
		ExprNode newOpnd0 =  (ExprNode) SimplifyExpressionByExpr(exp.getOpndNoCopy(0), PPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
		extraPreconditions.add(exp.getOpndNoCopy(0).copy());
		ExprNode newOpnd1 =  (ExprNode) SimplifyExpressionByExpr(exp.getOpndNoCopy(1), PPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
		extraPreconditions.remove(extraPreconditions.size()-1);
		List<ExprNode> opnds = new ArrayList<ExprNode>();
		opnds.add(newOpnd0);
		opnds.add(newOpnd1);
		ret.setOprnts(opnds);
		return ret;
	}
	/**
	 * For a ==> b, the consequent is simplified with a assumed. So a ==> a turns its consequent
	 * into true, and SimplifyImplyExprNode then yields true.
	 */
	private static ExprNode SimplifyOpndsAndArgsForImplyExprNode(ExprNode exp, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies ) {
		ExprNode ret = exp.copyRootNodeOnly();
		ExprNode newOpnd0 =  (ExprNode) SimplifyExpressionByExpr(exp.getOpndNoCopy(0), PPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
		extraPreconditions.add(exp.getOpndNoCopy(0).copy());
		
		ExprNode newOpnd1 =  (ExprNode) SimplifyExpressionByExpr(exp.getOpndNoCopy(1), PPT, extraPreconditions, true, bUseProvedFormOnly, dependencies);
		
		extraPreconditions.remove(extraPreconditions.size()-1);
		List<ExprNode> opnds = new ArrayList<ExprNode>();
		opnds.add(newOpnd0);
		opnds.add(newOpnd1);
		ret.setOprnts(opnds);
		
		return ret;
	}
	/**
	 * Handles negation of e isIn S. A one-element set {v} turns it into e != v, the constant vset
	 * makes it true, and a reference element is passed to SimplifyNotRefExpIsInSetExp for the
	 * other set shapes. A negated true or false constant is then flipped; anything else is
	 * returned unchanged.
	 */
	private static ExprNode SimplifyNotExprNode(ExprNode ret, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		if(ret instanceof NotExprNode && ret.getOpndNoCopy(0) instanceof IsInExprNode) {
			ExprNode setExp = ret.getOpndNoCopy(0).getOpndNoCopy(1);
			ExprNode eleExp = ret.getOpndNoCopy(0).getOpndNoCopy(0);
			// Only the first operand of the set literal is used, so this rule treats it as a
			// singleton.
			if(setExp instanceof MakeSetExprNode) {
				ExprNode r = ExprNodeFactory.create("!=",eleExp, setExp.getOpndNoCopy(0));
				r.setType(TypeForExprNode.createBoolType());
				r.setBlock();
				return SimplifyExpressionByExpr(r, PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
			}else if(setExp instanceof BasicExprNode&&setExp.getText2().equals("vset")){
				return ExprNodeFactory.createConst("true");
			}else if(eleExp  instanceof RefExprNode){
				return SimplifyNotRefExpIsInSetExp(ret, PPT, extraPreconditions, bUseProvedFormOnly, dependencies);
			}
		}
		// Constant operands are compared with equals against freshly created constants, the idiom
		// used throughout this class.
		if(ret.getOpndNoCopy(0).equals(ExprNodeFactory.createConst("true"))) {
			return ExprNodeFactory.createConst("false");
		}
		if(ret.getOpndNoCopy(0).equals(ExprNodeFactory.createConst("false"))) {
			return ExprNodeFactory.createConst("true");
		}
		
		return ret;
	}
	/**
	 * A forall over the empty set or list is true, as is one whose body is true. Casts and
	 * AT wrappers around the set are removed before the emptiness test.
	 */
	private static ExprNode SimplifyAllEleExprNode(ExprNode expr, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		ExprNode theSetExpr = expr.getOpndNoCopy(0).copy();
		ExprNode theConExpr = expr.getOpndNoCopy(1).copy();
		if(theConExpr.equals(ExprNodeFactory.createConst("true"))) return theConExpr;
		ExprNode cur = theSetExpr;
		// Unwraps any nesting of casts and AT nodes, so the cast vlist that SimplifyIntvExprNode
		// makes for an empty interval is still recognized.
		while(cur instanceof ATExprNode || cur instanceof CastExprNode) {
			cur = cur.getOpndNoCopy(0);
		}
		if(cur.equals(ExprNodeFactory.createConst("vset")) || cur.equals(ExprNodeFactory.createConst("vlist"))) {
			return ExprNodeFactory.createConst("true");
		}
		return expr;
	}
	/**
	 * The existential counterpart: it is false over an empty set or list, or with a false body.
	 */
	private static ExprNode SimplifyExistEleExprNode(ExprNode expr, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		ExprNode theSetExpr = expr.getOpndNoCopy(0).copy();
		ExprNode theConExpr = expr.getOpndNoCopy(1).copy();
		// Mirror image of the forall rule: a false body is returned as the false result, and vset
		// or vlist under any casts makes the exists false.
		if(theConExpr.equals(ExprNodeFactory.createConst("false"))) return theConExpr;
		ExprNode cur = theSetExpr;
		while(cur instanceof ATExprNode || cur instanceof CastExprNode) {
			cur = cur.getOpndNoCopy(0);
		}
		if(cur.equals(ExprNodeFactory.createConst("vset")) || cur.equals(ExprNodeFactory.createConst("vlist"))) {
			return ExprNodeFactory.createConst("false");
		}
		return expr;
	}

	/**
	 * Simplifies c ? t : e. Branches true and false return c, branches false and true return not
	 * c, equal branches return that branch, and a constant condition picks its branch. Order
	 * matters: true ? y : y is caught by the equal-branch rule and returns a copy of y, while a
	 * constant condition returns the branch node itself.
	 */
	private static ExprNode SimplifyConditionExprNode(ExprNode exp, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		ExprNode con = exp.getOpndNoCopy(0);
		ExprNode tB = exp.getOpndNoCopy(1);
		ExprNode eB = exp.getOpndNoCopy(2);
		if(tB.equals(ExprNodeFactory.createConst("true")) &&
				eB.equals(ExprNodeFactory.createConst("false"))){
			return con.copy();
		}
		if(tB.equals(ExprNodeFactory.createConst("false")) &&
				eB.equals(ExprNodeFactory.createConst("true"))){
			return ExprNodeFactory.create("not",con.copy());
		}
	if(tB.equals(eB)){
		return tB.copy();
	}
	if (con.equals(ExprNodeFactory.createConst("true")))
		return tB;
	if (con.equals(ExprNodeFactory.createConst("false")))
		return eB;
	return exp;
	
	}
	/**
	 * True only for ADTList.Length and ADTSet.size, the two functions this class treats as never
	 * negative when deciding k <= f(...). && binds tighter than || here, so each class name is
	 * paired with its own function name.
	 */
	private static boolean isNonNegativePredefinedFunc(FuncSymbol fs) {
		String typeId = fs.getClassOrInterfaceId();
		String funName = fs.getFuncName();
		if(typeId.equals("ADTList") && funName.equals("Length") ||
				typeId.equals("ADTSet") && funName.equals("size"))
			return true;
		return false;
	}

	/**
	 * Rules for ordering comparisons. {x} <= S becomes x isIn S. For integers, k <= f(...) and
	 * f(...) >= k, with f one of the non-negative functions and k a constant at most 0, become
	 * true: 0 <= size(s) is true, while 1 <= size(s) is left as is. Also, left <=
	 * theSmallestIntSat(lambda v. body) is true when v >= left appears as a conjunct of body.
	 */
	private static ExprNode SimplifyGrExprNode(GrExprNode exp, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		// The set case is tested first because it does not depend on operand 1 being an int.
		if(exp.getOperator().equals("<=") && exp.getOperantsNoCopy().get(0) instanceof MakeSetExprNode) {
			return SimplifyMakeSetSubSet(exp,PPT,extraPreconditions, bUseProvedFormOnly, dependencies);
		}
		else if (exp.getOperator().equals("<=") && exp.getOpndNoCopy(1).getType().isInt()){
			/* Length />=0
			 * size />=0
			 */
			if(exp.getOpndNoCopy(1) instanceof MemberFunctionCallExprNode &&
					isNonNegativePredefinedFunc(((MemberFunctionCallExprNode) exp.getOpndNoCopy(1)).getFuncSym())&&
					exp.getOpndNoCopy(0).isConst()) {
				// A constant whose text is not a decimal int makes parseInt throw, and exp is
				// returned without trying the rule that follows.
				try{
					Integer intValue = Integer.parseInt(exp.getOpndNoCopy(0).getText2());
					if(intValue!=null) {
						if(intValue<=0)
							return ExprNodeFactory.createConst("true");
					}
				} catch (Exception e) {
					return exp;
				}
			}
			// The lambda's first parameter, rebuilt as an identifier with its name and type, is
			// used to form v >= left. If that is one of the conjuncts of the lambda body, every
			// value satisfying the body is at least left. So 3 <= theSmallestIntSat(lambda v. v >=
			// 3 && p(v)) becomes true.
			if(exp.getOpndNoCopy(1) instanceof MemberFunctionCallExprNode &&
					((MemberFunctionCallExprNode) exp.getOpndNoCopy(1)).getFuncSym().
					getClassOrInterfaceId().equals("HOFun") &&
					((MemberFunctionCallExprNode) exp.getOpndNoCopy(1)).getFuncSym().
					getFuncName().equals("theSmallestIntSat") ) {
				ExprNode leftExpr = exp.getOpndNoCopy(0);
				ExprNode lambdaRightExpr = exp.getOpndNoCopy(1).getArgNoCopy(0);
				if (lambdaRightExpr instanceof LambdaFuncExprNode) {
					ExprNode con = lambdaRightExpr.getOpndNoCopy(0);
					Symbol sb = (Symbol) ((LambdaFuncExprNode) lambdaRightExpr).getLambdaFuncArgs().get(0);
					ExprNode id = ExprNodeFactory.createID(sb.getText(),sb.getType());
					ExprNode geExprNode = ExprNodeFactory.create(">=", id, leftExpr.copy());
					if (ExprNodeSimplification.eqToSubExprOfAndExprNode(geExprNode,con)) {
						return ExprNodeFactory.createConst("true");
					}
				}
			}
		} else if (exp.getOperator().equals(">=") &&
				exp.getOpndNoCopy(1).getType().isInt()) {
			// Same non-negativity rule with the operands swapped: size(s) >= 0 or Length(l) >= -1
			// becomes true.
			if (exp.getOpndNoCopy(0) instanceof MemberFunctionCallExprNode &&
					isNonNegativePredefinedFunc(((MemberFunctionCallExprNode) exp.getOpndNoCopy(0)).getFuncSym())&&
					exp.getOpndNoCopy(1).isConst()) {
				try{
					Integer intValue = Integer.parseInt(exp.getOpndNoCopy(1).getText2());
					if (intValue!=null) {
						if (intValue<=0)
							return ExprNodeFactory.createConst("true");
					} else
						return exp;
				} catch (Exception e) {
					return exp;
				}
			} 
		}
		return exp;
	}
	/**
	 * Simplifies a ==> b in this order. A true consequent gives true, a true premise gives b
	 * simplified without rebuilding its children, a false consequent gives not a, and a false
	 * premise gives true. Because of this order, true ==> true is settled by the first rule.
	 */
	private static ExprNode SimplifyImplyExprNode(ExprNode exp, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		if(exp instanceof ImplyExprNode && ExprNodeFactory.createConst("true").equals(exp.getOpndNoCopy(1))) {
			return ExprNodeFactory.createConst("true");
		}
		else if(exp instanceof ImplyExprNode && ExprNodeFactory.createConst("true").equals(exp.getOpndNoCopy(0))) {
			return SimplifyExpressionByExpr(exp.getOpndNoCopy(1),PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
		}
		else if(exp instanceof ImplyExprNode&& ExprNodeFactory.createConst("false").equals(exp.getOpndNoCopy(1))) {
			// The premise is wrapped without a copy, so the result shares that subtree with exp.
			return ExprNodeFactory.create("not",exp.getOpndNoCopy(0));
		}
		else if(exp instanceof ImplyExprNode&& ExprNodeFactory.createConst("false").equals(exp.getOpndNoCopy(0))) {
			return ExprNodeFactory.createConst("true");
		}
		return exp;
	}
	/**
	 * Patterns matched with ExprNodeUtils.MatchPattern, where createParameter nodes are the slots.
	 * These two put vset on either side of *, and a match makes SimplifyMultiExprNode return vset.
	 */
	static ExprNode patVSetJoint1 = ExprNodeFactory.create("*",
			ExprNodeFactory.createParameter(0),
			ExprNodeFactory.createConst("vset"));
	static ExprNode patVSetJoint2 = ExprNodeFactory.create("*",
			ExprNodeFactory.createConst("vset"),
			ExprNodeFactory.createParameter(0));
	/**
	 * Uses parameter 0 in both positions; when it matches a set-typed product,
	 * SimplifyMultiExprNode returns the first operand.
	 */
	static ExprNode patJointOfSameSet = ExprNodeFactory.create("*",
			ExprNodeFactory.createParameter(0),
			ExprNodeFactory.createParameter(0));
			
	/**
	 * Simplifies a product. The vset rules come first, then s * s on set types, then the integer
	 * rules: a literal 0 on either side gives 0, and a literal 1 gives a copy of the other side,
	 * so 1 * (a + b) becomes a + b. The s * s rule returns operand 0 itself, shared with exp.
	 */
	private static ExprNode SimplifyMultiExprNode(ExprNode exp, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		if(ExprNodeUtils.MatchPattern(patVSetJoint1, exp, 2) != null ||
				ExprNodeUtils.MatchPattern(patVSetJoint2, exp, 2) != null)
			return ExprNodeFactory.createConst("vset");
		
		if(ExprNodeUtils.MatchPattern(patJointOfSameSet, exp, 2) != null
				&& exp.getType().isSetType() )
			return exp.getOpndNoCopy(0);	//s*s==s;
			
		
		ExprNode left = exp.getOpndNoCopy(0);
		ExprNode right = exp.getOpndNoCopy(1);
		if(left.equals(ExprNodeFactory.createInt("0")) ||
				right.equals(ExprNodeFactory.createInt("0"))) {
			return ExprNodeFactory.createInt("0");
		}
		if(left.equals(ExprNodeFactory.createInt("1"))) 
			return right.copy();
		if(right.equals(ExprNodeFactory.createInt("1")))
			return left.copy();
		return exp;
	}
	/**
	 * Membership patterns for an element in a one-element set, in a + of two sets, and in a * of
	 * two sets; the matched slots come back in parameter order, element first.
	 */
	static ExprNode patIsInMakeSetExpr = ExprNodeFactory.create("isIn",
			 ExprNodeFactory.createParameter(0),
			 ExprNodeFactory.createMakeSetExprNode(
					 ExprNodeFactory.createParameter(1)));
	static ExprNode patIsInSetAddExpr = ExprNodeFactory.create("isIn",
			 ExprNodeFactory.createParameter(0),
			 ExprNodeFactory.create("+",	 
					 ExprNodeFactory.createParameter(1),
					 ExprNodeFactory.createParameter(2)));
	static ExprNode patIsInSetMultiExpr = ExprNodeFactory.create("isIn",
			 ExprNodeFactory.createParameter(0),
			 ExprNodeFactory.create("*",	 
					 ExprNodeFactory.createParameter(1),
					 ExprNodeFactory.createParameter(2)));
	/**
	 * Rewrites membership. If both operands have usable types but the isIn node's own type is bad,
	 * the test is taken as true. Otherwise e isIn {v} becomes e == v, e isIn (A + B) becomes (e
	 * isIn A) || (e isIn B), and e isIn (A * B) becomes (e isIn A) && (e isIn B), each part
	 * simplified before they are combined. Last, a reference tested against a private-memory
	 * expression may become false.
	 */
	private static ExprNode SimplifyIsInExprNode(ExprNode exp, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		TypeForExprNode t0 = exp.getOpndNoCopy(0).getType();
		TypeForExprNode t1 = exp.getOpndNoCopy(1).getType();
		TypeForExprNode t = exp.getType();
		if(!TypeUtils.isBadType(t0) && ! TypeUtils.isBadType(t1) &&
				TypeUtils.isBadType(t))
			return ExprNodeFactory.createConst("true");
		ExprNode result[] = ExprNodeUtils.MatchPattern(patIsInMakeSetExpr, exp, 2);
		if(result != null) {			
			ExprNode eqExpr = ExprNodeFactory.create("==", result[0], result[1]);
			eqExpr.setType(TypeForExprNode.createBoolType());
			return SimplifyExpressionByExpr(eqExpr,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
		}
		result = ExprNodeUtils.MatchPattern(patIsInSetAddExpr, exp, 3);
		if(result != null) {			
			// The element is copied for the first membership test and reused as is in the second,
			// so the two new tests do not share one subtree.
			ExprNode opnd1= SimplifyExpressionByExpr(ExprNodeFactory.
					create("isIn", result[0].copy(), result[1]), PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
			opnd1.setType(TypeForExprNode.createBoolType());
			ExprNode opnd2= SimplifyExpressionByExpr(ExprNodeFactory.
					create("isIn", result[0], result[2]), PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
			opnd2.setType(TypeForExprNode.createBoolType());
			ExprNode orExpr = ExprNodeFactory.create("||", opnd1, opnd2);
			orExpr.setType(TypeForExprNode.createBoolType());
			
			return SimplifyExpressionByExpr(orExpr,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
		}
		result = ExprNodeUtils.MatchPattern(patIsInSetMultiExpr, exp, 3);
		if(result != null) {			
			ExprNode opnd1= SimplifyExpressionByExpr(ExprNodeFactory.
					create("isIn", result[0].copy(), result[1]), PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
			ExprNode opnd2= SimplifyExpressionByExpr(ExprNodeFactory.
					create("isIn", result[0], result[2]), PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
			opnd1.setType(TypeForExprNode.createBoolType());
			opnd2.setType(TypeForExprNode.createBoolType());
			ExprNode andExpr = ExprNodeFactory.create("&&", opnd1, opnd2);
			andExpr.setType(TypeForExprNode.createBoolType());
			
			return SimplifyExpressionByExpr(andExpr,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
		}
		/*
		 * ref isIn pm;
		 */
		if(exp instanceof IsInExprNode) {
			// When the right side is a private-memory expression of some object and the left side
			// is a reference, the object's type decides. A bad type keeps exp, and a class that
			// EncapsulationAnalysis reports as fully encapsulated makes the membership false.
			if(MemoryUtils.isPrivateMemExpr(exp.getOpndNoCopy(1)) && 
					exp.getOpndNoCopy(0) instanceof RefExprNode) {
				ExprNode objExpr = exp.getOpndNoCopy(1).getOpndNoCopy(0);
				TypeForExprNode objType = objExpr.getType();
				if(TypeUtils.isBadType(objType)) return exp;	
				if(EncapsulationAnalysis.isFullyEncapsulatedClass(objType.getDefName())) 	{
					return ExprNodeFactory.createConst("false");
				}
			}
		}
		return exp;
	}
	/**
	 * Handles privateMem(a) * privateMem(b) == vset. When both object types are fully
	 * encapsulated, the equation is replaced by a != b over copies. It returns null when a type is
	 * missing or either class is not fully encapsulated, and SimplifyEQExprNode then goes on with
	 * its other rules.
	 */
	public static ExprNode SimplifyPrivateMemDisjointExpression(ExprNode objExpr1, ExprNode objExpr2) {
		TypeForExprNode t1 = objExpr1.getType();
		TypeForExprNode t2 = objExpr2.getType();
		if(t1==null||t2==null) return null;
		if( EncapsulationAnalysis.isFullyEncapsulatedClass(t1.getDefName()) &&
				EncapsulationAnalysis.isFullyEncapsulatedClass(t2.getDefName())	) {	
			ExprNode neqExpr = ExprNodeFactory.create("!=", objExpr1.copy(), objExpr2.copy());
			neqExpr.setType(TypeForExprNode.createBoolType());
			return neqExpr;
		}else return null;
			
	}
	/**
	 * Decided by objExpr's type alone; makeSetExpr is not consulted. Returns true only when that
	 * type is present and fully encapsulated.
	 */
	public static boolean refAndPrivateMemisDisjoint(ExprNode makeSetExpr, ExprNode objExpr) {
		TypeForExprNode t1 = objExpr.getType();
		if(t1==null) return false;	
		if(!EncapsulationAnalysis.isFullyEncapsulatedClass(t1.getDefName())) return false;
		return true;
	}
	/**
	 * {x} <= S is rewritten as x isIn S over copies, and the new test is simplified so that it
	 * reaches the membership rules.
	 */
	private static ExprNode SimplifyMakeSetSubSet(ExprNode ret,
			int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
			ExprNode left = ret.getOperantsNoCopy().get(0).getOperantsNoCopy().get(0).copy();
			ExprNode right = ret.getOperantsNoCopy().get(1).copy();
			ExprNode isInExpr = ExprNodeFactory.create("isIn",left, right);
			isInExpr.setType(TypeForExprNode.createBoolType());
			
			return SimplifyExpressionByExpr(isInExpr,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
		}
		
	/**
	 * False on either side wins before the true identities, so true && false gives false. A
	 * surviving operand is returned as is, not copied.
	 */
	private static ExprNode SimplifyAndExp(ExprNode ret,
			int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		ExprNode left = ret.getOpndNoCopy(0);
		ExprNode right = ret.getOpndNoCopy(1);
		if(left.equals(ExprNodeFactory.createConst("false")))
			return ExprNodeFactory.createConst("false");
		if(right.equals(ExprNodeFactory.createConst("false")))
			return ExprNodeFactory.createConst("false");
		if(left.equals(ExprNodeFactory.createConst("true")))
			return right;
		if(right.equals(ExprNodeFactory.createConst("true")))
			return left;
		return ret;
	}

	/**
	 * Same rules for ||, with true winning first. They inspect a copy, so a returned operand comes
	 * from that copy, while exp itself comes back when no rule applies.
	 */
	protected static ExprNode SimplifyOrExp(ExprNode exp, int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies ) {
		ExprNode ret = exp.copy();
		ExprNode left = ret.getOpndNoCopy(0);
		ExprNode right = ret.getOpndNoCopy(1);
		if(left.equals(ExprNodeFactory.createConst("true")))
			return ExprNodeFactory.createConst("true");
		if(right.equals(ExprNodeFactory.createConst("true")))
			return ExprNodeFactory.createConst("true");
		if(left.equals(ExprNodeFactory.createConst("false")))
			return right;
		if(right.equals(ExprNodeFactory.createConst("false")))
			return left;
		return exp;
	}
	
	/**
	 * Handles not(&x isIn S) by the shape of S. A lambda set, body over a domain, becomes forall v
	 * in domain: &x is not that body. A union of a lambda set becomes forall v in its domain:
	 * not(&x isIn body). A conditional set becomes a conditional of negated tests, S1 + S2 becomes
	 * not in S1 and not in S2, and any other set falls back to negating the simplified membership.
	 */
	private static ExprNode SimplifyNotRefExpIsInSetExp(ExprNode exp,
			int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		ExprNode ret = exp.copy();
		ExprNode setExp = ret.getOpndNoCopy(0).getOpndNoCopy(1);
		ExprNode eleExp = ret.getOpndNoCopy(0).getOpndNoCopy(0);
		if(setExp instanceof LambdaExprNode) {
			// The body is copied so that the renaming below does not alter exp.
			ExprNode lmdExp = setExp.getOpndNoCopy(0).copy();//A lambda expression is used here
			// A body whose operator is itself lambda is a nested set, so the element must not be a
			// member of it; otherwise the body is a single element and the test is an inequality.
			if (lmdExp.getOperator().equals("lambda")) {//lambda (x,y) .. is in lambda(x,y) ..
				ExprNode lmdsetExp = setExp.getOpndNoCopy(1);
				String lmdId =  setExp.getSym().getText();
				String newLmdId = lmdId;
					// The bound name is replaced by a fresh SimpNewId name in the copied body,
					// using the unscoped rename, and that fresh name becomes the binder of the new
					// forall.
					newLmdId = getNewId();
					replaceId(lmdExp, lmdId, newLmdId);
				ExprNode notisInExp = null;
				if(lmdExp.getOperator() !=null&& lmdExp.getOperator().equals("lambda")) {
					ExprNode isInExprBeforeSimp = ExprNodeFactory.create("isIn",eleExp,lmdExp);
					isInExprBeforeSimp.setType(TypeForExprNode.createBoolType());
					ExprNode inExp = SimplifyExpressionByExpr(isInExprBeforeSimp, PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
					inExp.setBlock();
					{
						notisInExp = ExprNodeFactory.create("not",inExp);
						notisInExp.setBlock();
						notisInExp = SimplifyExpressionByExpr(notisInExp, PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);}
				}else {
					ExprNode neqExp =  ExprNodeFactory.create("!=", eleExp, lmdExp);
					neqExp.setType(TypeForExprNode.createBoolType());
					neqExp.setBlock();
					notisInExp = SimplifyExpressionByExpr(neqExp, PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
				}
				
				List<String> idlst = new ArrayList<String>();
				idlst.add(newLmdId);
				{{{lmdsetExp = SimplifyExpressionByExpr(lmdsetExp, PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
				
				// The forall binds the fresh name over the simplified domain with the negated test
				// as its body. The whole statement is then simplified once more, so the empty-set
				// and constant-body rules can apply.
				ExprNode r = ExprNodeFactory.createAllEleSet(idlst,lmdsetExp,notisInExp);
				r.setType(TypeForExprNode.createBoolType());
				r.setBlock();	
				return SimplifyExpressionByExpr(r,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
			
			}}}}else { 
				// Single-element body: not(&p isIn lambda v. &a[v] over D) becomes forall
				// SimpNewId0 in D: &p != &a[SimpNewId0], and the final simplification call is left
				// to reduce the comparison.
				ExprNode lmdsetExp = setExp.getOpndNoCopy(1);
				String lmdId =  setExp.getSym().getText();
				String newLmdId = lmdId;
					newLmdId = getNewId();
					replaceId(lmdExp,lmdId, newLmdId);
				ExprNode nxExp = ExprNodeFactory.create("!=", eleExp, lmdExp);
				nxExp.setBlock();
				List<String> idlst = new ArrayList<String>();
				idlst.add(newLmdId);
				ExprNode r = ExprNodeFactory.createAllEleSet(idlst,lmdsetExp,nxExp);
				r.setBlock();
				return SimplifyExpressionByExpr(r,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
				
			}
		} else if(setExp instanceof EUnionExprNode &&
				setExp.getOpndNoCopy(0) instanceof LambdaExprNode ){
			ExprNode lmdExp = setExp.getOpndNoCopy(0).getOpndNoCopy(0);
			ExprNode lmdsetExp = setExp.getOpndNoCopy(0).getOpndNoCopy(1);
			String lmdId =  setExp.getOpndNoCopy(0).getSym().getText();
			SymTab st = lmdExp.getSymTab();
			String newLmdId = lmdId;
			// Here the bound name is renamed only when it is already visible from the copy's
			// symbol table. The scoped rename runs with the body's table, so inner redefinitions
			// keep their own name.
			if(ret.getSymTab().lookup(lmdId)!=null) {
				newLmdId = getNewId();
				replaceId(lmdExp, st, lmdId, newLmdId);
			}
			ExprNode isInExprBeforeSimp = ExprNodeFactory.create("isIn",eleExp,lmdExp);
			isInExprBeforeSimp.setType(TypeForExprNode.createBoolType());
			ExprNode inExp = SimplifyExpressionByExpr(isInExprBeforeSimp, PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
			inExp.setBlock();
			ExprNode notisInExp = SimplifyExpressionByExpr(ExprNodeFactory.create("not",inExp),PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
			notisInExp.setBlock();
			notisInExp = SimplifyExpressionByExpr(notisInExp, PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
			lmdsetExp  =  SimplifyExpressionByExpr(lmdsetExp,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
			List<String> idlst = new ArrayList<String>();
			idlst.add(newLmdId);
			ExprNode r = ExprNodeFactory.createAllEleSet(idlst, lmdsetExp,notisInExp
				);
			r.setType(TypeForExprNode.createBoolType());
			r.setBlock();
			return SimplifyExpressionByExpr(r,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
		}else if(setExp instanceof ConditionExprNode) {
			ExprNode con =  setExp.getOpndNoCopy(0);
			ExprNode tB =  setExp.getOpndNoCopy(1);
			ExprNode eB = 	setExp.getOpndNoCopy(2);
			ExprNode isInExpr = ExprNodeFactory.create("isIn",eleExp.copy(),tB);
			isInExpr.setType(TypeForExprNode.createBoolType());
			tB = SimplifyExpressionByExpr(isInExpr,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
			tB.setBlock();
			tB = SimplifyExpressionByExpr(ExprNodeFactory.create("not", tB),PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
			tB.setBlock();
			isInExpr = ExprNodeFactory.create("isIn",eleExp.copy(),eB);
			isInExpr.setType(TypeForExprNode.createBoolType());
			eB = SimplifyExpressionByExpr(ExprNodeFactory.create("isIn",eleExp.copy(),eB), PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
			eB.setBlock();
			eB = SimplifyExpressionByExpr(ExprNodeFactory.create("not", eB), PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
			eB.setBlock();
			
			// The result is c ? not(e isIn A) : not(e isIn B), built from the original condition
			// and the two simplified negations.
			ExprNode rt=	ExprNodeFactory.create(con,  tB, eB );
			rt.setType(TypeForExprNode.createBoolType());
			rt.setBlock();
			return SimplifyExpressionByExpr(rt, PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
		}else if(setExp instanceof AddExprNode) {
			ExprNode set1 = setExp.getOpndNoCopy(0);
			ExprNode set2 = setExp.getOpndNoCopy(1);
			ExprNode isInTmp = ExprNodeFactory.create("isIn",eleExp,set1);
			isInTmp.setType(TypeForExprNode.createBoolType());
			ExprNode isInSet1 = SimplifyExpressionByExpr(isInTmp,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
			isInSet1.setBlock();
			isInTmp = ExprNodeFactory.create("isIn",eleExp,set2);
			isInTmp.setType(TypeForExprNode.createBoolType());
			ExprNode isInSet2 = SimplifyExpressionByExpr(isInTmp,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);		
			isInSet2.setBlock();
			ExprNode notInSet1 = ExprNodeFactory.create("not",isInSet1);
			notInSet1.setBlock();
			ExprNode notInSet2 = ExprNodeFactory.create("not",isInSet2);
			notInSet2.setBlock();
			ExprNode simpNotInSet1 = SimplifyExpressionByExpr(notInSet1,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
			ExprNode simpNotInSet2 = SimplifyExpressionByExpr(notInSet2,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
			ExprNode andExp = ExprNodeFactory.create("&&", simpNotInSet1, simpNotInSet2);
			andExp.setType(TypeForExprNode.createBoolType());
			andExp.setBlock();
			return SimplifyExpressionByExpr(andExp,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
		} else {
		ExprNode simpOpnd = SimplifyExpressionByExpr(ret.getOpndNoCopy(0),PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies);
		if(simpOpnd.equals(ExprNodeFactory.createConst("true")))
			return ExprNodeFactory.createConst("false");
		if(simpOpnd.equals(ExprNodeFactory.createConst("false")))
			return ExprNodeFactory.createConst("true");
		else
			return ExprNodeFactory.create("not",simpOpnd);
			}
	}
	/**
	 * {a} * {b} == vset, with vset on either side; SimplifyEQExprNode turns a match into a != b.
	 */
	static ExprNode patConjunEqVSet1 = ExprNodeFactory.create("==",
			ExprNodeFactory.create("*", 
				ExprNodeFactory.createMakeSetExprNode(
						ExprNodeFactory.createParameter(0)),
				ExprNodeFactory.createMakeSetExprNode(
						ExprNodeFactory.createParameter(1))),
			ExprNodeFactory.createConst("vset"));
	static ExprNode patConjunEqVSet2 = ExprNodeFactory.create("==",
			ExprNodeFactory.createConst("vset"), 
			ExprNodeFactory.create("*", 
					ExprNodeFactory.createMakeSetExprNode(
							ExprNodeFactory.createParameter(0)),
					ExprNodeFactory.createMakeSetExprNode(
							ExprNodeFactory.createParameter(1))));
	/**
	 * pat1 and pat2 match {r} * privateMem(o) == vset with the product in either order; both put r
	 * in slot 0 and o in slot 1.
	 */
	static ExprNode pat1 = ExprNodeFactory.create("==",
			ExprNodeFactory.create("*", 
				ExprNodeFactory.createMakeSetExprNode(
						ExprNodeFactory.createParameter(0)),
				ExprNodeFactory.createMemberFunctionCall("privateMem", 
						ExprNodeFactory.createParameter(1),new ArrayList<>())),
			ExprNodeFactory.createConst("vset"));
	static ExprNode pat2 = ExprNodeFactory.create("==",
			ExprNodeFactory.create("*", 
				ExprNodeFactory.createMemberFunctionCall("privateMem", 
						ExprNodeFactory.createParameter(1),new ArrayList<>()), 
				ExprNodeFactory.createMakeSetExprNode(
						ExprNodeFactory.createParameter(0))),
			ExprNodeFactory.createConst("vset"));
	/**
	 * Matches privateMem(a) * privateMem(b) == vset, which is handed to
	 * SimplifyPrivateMemDisjointExpression.
	 */
	static ExprNode patPMDisjointPM = ExprNodeFactory.create("==",
			ExprNodeFactory.create("*", 
				ExprNodeFactory.createMemberFunctionCall("privateMem", 
						ExprNodeFactory.createParameter(0),new ArrayList<>()), 
				ExprNodeFactory.createMemberFunctionCall("privateMem", 
						ExprNodeFactory.createParameter(1),new ArrayList<>())),
			ExprNodeFactory.createConst("vset"));
	/**
	 * Simplifies equality nodes, whose operator is either == or !=. The first rule that applies
	 * decides the result. Rules in order: set equations from the patterns above; a new object
	 * compared with null (!= true, == false); identical operands (x == x true, x != x false); a
	 * reference on the left; operands ExprNodeUtils.DistinctExprsByType reports as distinct; a
	 * conditional on the right.
	 */
	private static ExprNode SimplifyEQExprNode(ExprNode exp, int PPT,List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies){
		ExprNode ret = exp;
		ExprNode[] result = ExprNodeUtils.MatchPattern(patConjunEqVSet1, exp, 2);
		if(result == null)
			result = ExprNodeUtils.MatchPattern(patConjunEqVSet2, exp, 2);
		if( result != null ) {
			ExprNode neqExpr = ExprNodeFactory.create("!=",
					result[0], result[1]);
			neqExpr.setType(TypeForExprNode.createBoolType());
			return	SimplifyExpressionByExpr(neqExpr, PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
	}
		result = ExprNodeUtils.MatchPattern(pat1, exp, 2);
		if(result == null)
			result = ExprNodeUtils.MatchPattern(pat2, exp, 2);
		if(result!= null ) {
			// A pat1 or pat2 match ends the search: true when refAndPrivateMemisDisjoint accepts
			// the object's type, otherwise the node unchanged.
			if(refAndPrivateMemisDisjoint(result[0],result[1]))
				return ExprNodeFactory.createConst("true");			
			return ret;
		}
		result = ExprNodeUtils.MatchPattern(patPMDisjointPM, exp, 2);
		if(result != null ) {
			ExprNode simpRet = SimplifyPrivateMemDisjointExpression(result[0],result[1]);
			if(simpRet!=null) return simpRet;
		}
		if(ret instanceof EQExprNode &&
				ExprNodeFactory.createConst("null").equals(ret.getOpndNoCopy(1))&&
				ret.getOpndNoCopy(0) instanceof ANewObjectAfterExprNode) {
			if (ret.getOperator().equals("!="))
				return ExprNodeFactory.createConst("true");
			else
				return ExprNodeFactory.createConst("false");
		} 
		if(ret instanceof EQExprNode &&
			ExprNodeFactory.createConst("null").equals(ret.getOpndNoCopy(0))&&
			ret.getOpndNoCopy(1) instanceof ANewObjectAfterExprNode) {
			if (ret.getOperator().equals("!="))
				return ExprNodeFactory.createConst("true");
			else
				return ExprNodeFactory.createConst("false");
		} 
		
		if(ret instanceof EQExprNode  &&
				ret.getOperator().equals("!=") &&
				ret.getOperantsNoCopy().get(0).equals(ret.getOpndNoCopy(1))) {
			return ExprNodeFactory.createConst("false");
		}
		if(ret instanceof EQExprNode  &&
				ret.getOperator().equals("==") &&
				ret.getOperantsNoCopy().get(0).equals(ret.getOpndNoCopy(1))) {
			return ExprNodeFactory.createConst("true");
		}
		
		// A reference on the left is handled entirely by SimplifyRefExpEQrightExp; the rules that
		// follow apply only to other left operands.
		if(ret instanceof EQExprNode && exp.getOpndNoCopy(0) instanceof RefExprNode) {	
			return SimplifyRefExpEQrightExp(ret,PPT,extraPreconditions, bUseProvedFormOnly, dependencies);
		} else {
			ExprNode left = ret.getOpndNoCopy(0);
			ExprNode rightExp = ret.getOpndNoCopy(1);
			if(ret instanceof EQExprNode && ExprNodeUtils.DistinctExprsByType(left,rightExp)) {
				if(ret.getOperator().equals("!="))
					return ExprNodeFactory.createConst("true");
				else
					return ExprNodeFactory.createConst("false");
				
			}
			// For l op (c ? t : e), each branch is compared with l separately under the outer
			// context. Only when both comparisons simplify to the same node, for instance both
			// false, is that node the result, since it then holds whatever c is. Otherwise the
			// node is returned unchanged.
			if(rightExp instanceof ConditionExprNode) {
				ExprNode con = rightExp.getOpndNoCopy(0);
				ExprNode tB = rightExp.getOpndNoCopy(1);
				ExprNode eB = 	rightExp.getOpndNoCopy(2);
				List<ExprNode> cons = new ArrayList<ExprNode>();
				cons.addAll(extraPreconditions);
				cons.add(con);
				ExprNode leftToBranch = ExprNodeFactory.create(ret.getOperator(),left.copy(),tB.copy());
				leftToBranch.setType(TypeForExprNode.createBoolType());
				ExprNode ntb = SimplifyExpressionByExpr(leftToBranch, PPT, extraPreconditions, 
						false, bUseProvedFormOnly, dependencies);
				leftToBranch = ExprNodeFactory.create(ret.getOperator(),left.copy(),eB.copy());
				leftToBranch.setType(TypeForExprNode.createBoolType());
				ExprNode neb = SimplifyExpressionByExpr(leftToBranch, PPT, extraPreconditions,
						false, bUseProvedFormOnly, dependencies);
				if(ntb.equals(neb))
					return ntb;
				return ret;
			}
		}
		return exp;
			
		
	}
	/**
	 * Compares two references. A conditional right side is split into a conditional of
	 * comparisons. For &a vs &b: different node kinds differ, different field names differ, equal
	 * field names compare the base objects, plain names compare by text, and array elements
	 * compare array and index. Unsupported kinds print a message and return the comparison unchanged.
	 */
	private static ExprNode SimplifyRefExpEQrightExp(ExprNode exp,
			int PPT, List<ExprNode> extraPreconditions, boolean bUseProvedFormOnly, Set<Object> dependencies){
		ExprNode ret = exp.copy();
		ExprNode leftExpr = exp.getOpndNoCopy(0);
		ExprNode rightExp = ret.getOpndNoCopy(1);
		// For a conditional right side, the comparison is pushed into the branches: l op (c ? t :
		// e) becomes c ? (l op t) : (l op e). The new conditional is then simplified so that
		// SimplifyConditionExprNode can fold it.
		if(rightExp instanceof ConditionExprNode) {
			ExprNode con = rightExp.getOpndNoCopy(0);
			ExprNode tB = rightExp.getOpndNoCopy(1);
			ExprNode eB = rightExp.getOpndNoCopy(2);
			ExprNode ntb = ExprNodeFactory.create(ret.getOperator(), leftExpr.copy(), tB.copy());
			ntb.setType(TypeForExprNode.createBoolType());
			ntb.setBlock();
			ExprNode neb = ExprNodeFactory.create(ret.getOperator(), leftExpr.copy(), eB.copy());
			neb.setBlock();
			neb.setType(TypeForExprNode.createBoolType());
			
			ExprNode nExp = ExprNodeFactory.create(con.copy(), ntb, neb);
			nExp.setType(ntb.getType().copy());
			nExp.setBlock();
			
			return SimplifyExpressionByExpr(nExp,PPT,extraPreconditions, false, bUseProvedFormOnly, dependencies) ;
		}
		else if(rightExp instanceof RefExprNode) {
			ExprNode lSub = leftExpr.getOpndNoCopy(0);
			ExprNode rSub = rightExp.getOpndNoCopy(0);
			if(!(lSub instanceof BasicExprNode ||
					lSub instanceof MemberFieldAccessExprNode ||
					lSub instanceof ArrayExprNode)) {
				System.err.println("Unsupported expresseion"+lSub);
				return ret;
			}
			if(!(rSub instanceof BasicExprNode ||
					rSub instanceof MemberFieldAccessExprNode ||
					rSub instanceof ArrayExprNode)) {
				System.err.println("Unsupported expresseion:"+rSub);
				return ret;
			}
			// Operands of different node classes are judged unequal: &x compared with &o.f is
			// false for == and true for !=.
			if(!lSub.getClass().getName().equals(rSub.getClass().getName()))
				if(ret.getOperator().equals("=="))
				return ExprNodeFactory.createConst("false");
				else
					return ExprNodeFactory.createConst("true");
			// With equal field names, &a.f == &b.f reduces to a == b, and != likewise to a != b.
			if(lSub instanceof MemberFieldAccessExprNode){
				if(!lSub.getFieldName().equals(rSub.getFieldName())){
					if(ret.getOperator().equals("=="))
						return ExprNodeFactory.createConst("false");
					else
						return ExprNodeFactory.createConst("true");
				}
				ExprNode lsubAdd = lSub.getOpndNoCopy(0).copy();
				ExprNode rsubAdd = rSub.getOpndNoCopy(0).copy();
				ExprNode r = ExprNodeFactory.create(ret.getOperator(), lsubAdd, rsubAdd);
				r.setType(TypeForExprNode.createBoolType());
				return	SimplifyExpressionByExpr(r, PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
			}
			else	if(lSub instanceof BasicExprNode){
				// Plain names compare by text. == with the same text and != with different text
				// give true; every other pairing gives false, so &x != &x is false and &x == &y is
				// false.
				if(lSub.getText2().equals(rSub.getText2()) && ret.getOperator().equals("=="))
					return ExprNodeFactory.createConst("true");
				else if(!lSub.getText2().equals(rSub.getText2())&& !ret.getOperator().equals("=="))
					return ExprNodeFactory.createConst("true");
				else
					return ExprNodeFactory.createConst("false");
			}
			else	if(lSub instanceof ArrayExprNode){
				// Array elements compare both parts: &a[i] == &b[j] becomes (a == b) && (i == j),
				// and != becomes (a != b) || (i != j), each part simplified first.
				ExprNode larr = lSub.getOpndNoCopy(0);
				ExprNode lind = lSub.getOpndNoCopy(1);
				ExprNode rarr = rSub.getOpndNoCopy(0);
				ExprNode rind = rSub.getOpndNoCopy(1);
				ExprNode arreq = SimplifyExpressionByExpr(ExprNodeFactory.create(ret.getOperator(),larr, rarr),
						PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);
				arreq.setBlock();
				arreq.setType(TypeForExprNode.createBoolType());
				ExprNode indeq = SimplifyExpressionByExpr(ExprNodeFactory.create(ret.getOperator(),lind, rind), PPT, extraPreconditions, 
						false, bUseProvedFormOnly, dependencies);
				indeq.setBlock();
				indeq.setType(TypeForExprNode.createBoolType());
				String logicalOp = ret.getOperator().equals("==")? "&&":"||";
				ExprNode r = ExprNodeFactory.create(logicalOp, arreq, indeq);
				r.setBlock();
				r.setType(TypeForExprNode.createBoolType());
				return	SimplifyExpressionByExpr(r, PPT, extraPreconditions, false, bUseProvedFormOnly, dependencies);			
			}
			else
				return ExprNodeFactory.createConst("true");
		}
		// A right side that is neither a conditional nor a reference leaves the comparison as the
		// unchanged copy.
		return ret;
}
	/**
	 * True when some identifier leaf has text exactly equal to var. Nodes other than BasicExprNode
	 * are searched through their operands only, not their signature arguments.
	 */
	private static boolean containsVar(ExprNode origExp, String var) {
		if (origExp instanceof BasicExprNode) {
			if (origExp.getText2().equals(var)) {
				return true;
			} else
				return false;
		} else {
			for (ExprNode tmp : origExp.getOperantsNoCopy()) {
				boolean res = containsVar(tmp, var);
				if (res)
					return true;
			}
			return false;
		}
	}
	/**
	 * Finds the first != node in depth-first, left-to-right order and returns the operand opposite
	 * the side whose text contains var. The test is a substring test on getText2 and checks the
	 * left side first. A != node where neither side matches yields null, and the search goes on
	 * with the next sibling.
	 */
	private static ExprNode getTheOtherOperandOfNeExp(ExprNode exp, String var) {
		if (exp.getOperator()!=null && exp.getOperator().equals("!=")) {
			ExprNode left = exp.getOpndNoCopy(0);
			ExprNode right = exp.getOpndNoCopy(1);
			if (left.getText2().contains(var))
				return right;
			else if (right.getText2().contains(var))
				return left;
			else 
				return null;
		} else {
			for (ExprNode tmp : exp.getOperantsNoCopy()) {
				ExprNode result = getTheOtherOperandOfNeExp(tmp,var);
				if (result!=null)
					return result;
			}
			return null;
		}
	}
	/**
	 * For a condition lhs != rhs and a set intv(low, high), the side of the condition that
	 * contains var becomes an interval by substituting each bound's text for var. With condition k
	 * + 1 != y, var k and set intv(0, n), the result is intv(0 + 1, n + 1). The left side is tried
	 * first; any other condition or set leaves set unchanged.
	 */
	private static ExprNode updateSet(ExprNode condition, String var, ExprNode set) {
		if (condition.getOperator()!=null && condition.getOperator().equals("!=") &&
				set.getOperator()!=null && set.getOperator().equals("intv")) {
			ExprNode left = condition.getOpndNoCopy(0);
			ExprNode right = condition.getOpndNoCopy(1);
			ExprNode low = set.getOpndNoCopy(0);
			ExprNode high = set.getOpndNoCopy(1);
			if (containsVar(left, var)) {
				// The bounds are inserted through their text with setText, not as subtrees, into
				// fresh copies of the condition side.
				ExprNode newLow = left.copy();
				replaceId(newLow,var,low.getText2());
				ExprNode newHigh = left.copy();
				replaceId(newHigh,var,high.getText2());
				return ExprNodeFactory.create("intv",newLow,newHigh);
			} else if(containsVar(right, var)) {
				ExprNode newLow = right.copy();
				replaceId(newLow,var,low.getText2());
				ExprNode newHigh = right.copy();
				replaceId(newHigh,var,high.getText2());
				return ExprNodeFactory.create("intv",newLow,newHigh);
			}
		}
		return set;
	}
	/**
	 * Rebuilds origExp with each != node that has theOtherExp as an operand replaced by newExp;
	 * the same newExp node is returned at every such place, not a copy. Other nodes are copied and
	 * their operands rebuilt recursively, each marked with setBlock.
	 */
	public static ExprNode substituteAllele(ExprNode origExp, ExprNode theOtherExp, ExprNode newExp) {
		if (origExp.getOperator()!=null && origExp.getOperator().equals("!=")) {
			ExprNode left = origExp.getOpndNoCopy(0);
			ExprNode right = origExp.getOpndNoCopy(1);
			if (left.equals(theOtherExp) || right.equals(theOtherExp))
				return newExp;
		}
		ExprNode ret = origExp.copy();
		ArrayList<ExprNode> list = new ArrayList<ExprNode>();
		for (ExprNode sub : origExp.getOperantsNoCopy()) {
			ExprNode tmp =  substituteAllele(sub,theOtherExp,newExp);
			tmp.setBlock();
			list.add(tmp);
		}
		ret.setOprnts(list);
		return ret;
	}
	
	/**
	 * Returns the first != node, in depth-first pre-order, that has theOtherExp as one operand, or
	 * null when there is none; the node found belongs to origExp and is not a copy.
	 */
	public static ExprNode getCondition(ExprNode origExp, ExprNode theOtherExp) {
		if (origExp.getOperator()!=null && origExp.getOperator().equals("!=")) {
			ExprNode left = origExp.getOpndNoCopy(0);
			ExprNode right = origExp.getOpndNoCopy(1);
			if (left.equals(theOtherExp) || right.equals(theOtherExp))
				return origExp;
		}
		for (ExprNode sub : origExp.getOperantsNoCopy()) {
			ExprNode tmp = getCondition(sub,theOtherExp);
			if (tmp!= null)
				return tmp;
		}
		return null;
	}
}
