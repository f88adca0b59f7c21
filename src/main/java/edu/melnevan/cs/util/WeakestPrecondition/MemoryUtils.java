/*
 * Static helpers for memory-set expressions in the expression tree. They recognise which shapes
 * are supported: vset, addresses, makeSet of an address, lambda sets, privateMem calls, unions
 * over a privateMem lambda, and sums of these. They flatten a '+' sum into a duplicate-free list,
 * subtract one memory from another, and decide whether two memories differ or are disjoint.
 * Disjointness is tested by building a condition (inequality, not isIn, empty intersection or an
 * allEle quantification) and simplifying it at a program point; a check succeeds only when the
 * simplifier reduces it to the expected constant.
 */
package edu.melnevan.cs.util.WeakestPrecondition;

import edu.melnevan.cs.antlr.AddExprNode;
import edu.melnevan.cs.antlr.ArrayExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.CastExprNode;
import edu.melnevan.cs.antlr.ConditionExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.EUnionExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.LambdaExprNode;
import edu.melnevan.cs.antlr.MakeSetExprNode;
import edu.melnevan.cs.antlr.MemberFieldAccessExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.SymTab;
import edu.melnevan.cs.antlr.Symbol;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.EncapsulationAnalysis;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.ExprSimplificationUtils.ExprNodeSimplification;
import edu.melnevan.cs.util.ExprSimplificationUtils.SimplifyByExpr;
import edu.melnevan.cs.util.SubstitutionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class MemoryUtils {
	public static boolean isAllPlusMemoryExprNode(ExprNode memExpr){
		if(memExpr.getText2().equals("vset")){
			return true;
		}
		if(memExpr instanceof RefExprNode){
			return true;
		}
		if(memExpr instanceof MakeSetExprNode
				&&memExpr.getOpndNoCopy(0) instanceof RefExprNode){
				return true;
		}
		if(memExpr instanceof LambdaExprNode){
			return true;
		}
		if (memExpr instanceof MemberFunctionCallExprNode) {
			if(((MemberFunctionCallExprNode) memExpr).getFuncName().equals("privateMem")){
				  return true;
			}else {
				return false;
			}
		}
		// Only the lambda body (operand 0 of the lambda) is inspected; the set the lambda ranges
		// over is not checked.
		if (memExpr instanceof EUnionExprNode && memExpr.getOpndNoCopy(0) instanceof LambdaExprNode ) {
			ExprNode eleExpr = memExpr.getOpndNoCopy(0).getOpndNoCopy(0);
			if(eleExpr instanceof MemberFunctionCallExprNode
					&&((MemberFunctionCallExprNode) eleExpr).getFuncName().equals("privateMem")){  // expr is like (Union λs.isIn(s, g.privateMem(1)), g.privateMem(1))
				return true;
			}else {
				return false;
			}
		}
		if(memExpr instanceof AddExprNode){
			if(isAllPlusMemoryExprNode(memExpr.getOpndNoCopy(0))&&isAllPlusMemoryExprNode(memExpr.getOpndNoCopy(1))){
				return true;
			}else {
				return false;
			}
		}
		return false;
	}






	/**
	 * Appends each element of tmp to mems unless an equal element is already present, keeping
	 * first-seen order. Because mems grows inside the loop, repeats within tmp itself are also
	 * dropped.
	 */
	private static void CombineList(List<ExprNode> mems,List<ExprNode> tmp){
		for(ExprNode e:tmp){
			boolean found = false;
			for(ExprNode emem:mems){
				if(emem.equals(e)){
					found = true;
					break;  //boolean found is used to avoid UnionSet of duplicated elements.
				}
			}
			if(!found){
				mems.add(e);
			}
		}
	}



	public static List<ExprNode> FlatterMemExpr(ExprNode modifiedMemory){
		List<ExprNode> mems = new ArrayList();

		// Casts are peeled so that (T)m is flattened like m.
		while(modifiedMemory instanceof CastExprNode){
			modifiedMemory = modifiedMemory.getOpndNoCopy(0);
		}
		if(modifiedMemory.equals(ExprNodeFactory.vsetExprNode)){
			return mems;
		}
		if(modifiedMemory instanceof MakeSetExprNode){
			mems.add(modifiedMemory.copy());
		}else if (modifiedMemory instanceof MemberFunctionCallExprNode) {
			mems.add(modifiedMemory.copy());
		}else if(modifiedMemory instanceof LambdaExprNode){
			mems.add(modifiedMemory.copy());

		}else if(modifiedMemory instanceof EUnionExprNode&&modifiedMemory.getOpndNoCopy(0) instanceof LambdaExprNode){
			ExprNode eleExpr = modifiedMemory.getOpndNoCopy(0).getOpndNoCopy(0);
			if(eleExpr instanceof MemberFunctionCallExprNode
					&&((MemberFunctionCallExprNode) eleExpr).getFuncName().equals("privateMem")){ //expr is like (Union λs.isIn(s, g.privateMem(1)), g.privateMem(1))
				mems.add(modifiedMemory.copy());
			}else {
				return null;
			}
		} else if(modifiedMemory instanceof AddExprNode){
			List<ExprNode> tmp1 = FlatterMemExpr(modifiedMemory.getOpndNoCopy(0));
			if(tmp1==null) return null;
			List<ExprNode> tmp2 = FlatterMemExpr(modifiedMemory.getOpndNoCopy(1));
			if(tmp2==null) return null;
			CombineList(mems,tmp1);
			CombineList(mems,tmp2);
		}else if(modifiedMemory instanceof ConditionExprNode){
			List<ExprNode> tmp1 = FlatterMemExpr(modifiedMemory.getOpndNoCopy(1));
			if(tmp1==null) return null;
			List<ExprNode> tmp2 = FlatterMemExpr(modifiedMemory.getOpndNoCopy(2));
			if(tmp2==null) return null;
			CombineList(mems,tmp1);
			CombineList(mems,tmp2);
		}else{
			return null; // some un-predicted cases may occur
		}
		return mems;
	}

	/**
	 * Returns true as soon as one entry of list is proven to hold mem, meaning its check
	 * simplifies to the constant false. For a lambda entry that check is "not isIn"; for other
	 * entries it is "mem != entry". A null or undecided result counts as not found. Each entry
	 * gets a fresh dependency set, so dependencies from failed attempts are discarded.
	 */
	public static boolean isInMemorySet(ExprNode mem,ArrayList<ExprNode> list,int point,Set<Object> dependencies){
		/*check if mem is in the memory set list*/
		for(ExprNode exp:list){
			ExprNode result = null;
			Set<Object> deps = new HashSet();
			if(exp instanceof LambdaExprNode){
				result = checkNotInLambdaMemExpr(mem, (LambdaExprNode)exp,point,deps);
			}else{
				result = isDifferentMem(mem,exp,point);
			}
			if(result!=null&&result.equals(ExprNodeFactory.createConst("false"))){
				dependencies.addAll(deps);
				return true;
			}
		}

		return false;
	}




	/**
	 * Returns true on the first element of list1 found inside list2. Lambda entries of list1 are
	 * skipped, so lambda sets are examined only on the list2 side.
	 */
	public static boolean hasIntersection(ArrayList<ExprNode> list1, ArrayList<ExprNode> list2, int point, Set<Object> dependencies) {
		/*check if there are same memories in both lists*/
		boolean flag = false;
		for(ExprNode mem: list1){
			if(mem.getOperator()!=null&&mem.getOperator().equals("lambda")){
				continue;
			}
			Set<Object> deps = new HashSet();
			flag = MemoryUtils.isInMemorySet(mem, list2,point,deps);
			if(flag){
				dependencies.addAll(deps);
				return true;
			}
		}
		return false;
	}





	/**
	 * Returns a condition that is false when memExpr may lie inside the lambda set. If memExpr
	 * matches the lambda body with the bound id as parameter 0, the result is not isIn(match, set)
	 * simplified. Otherwise it builds "for all elements of the set, disjoint" and simplifies that.
	 * When the lambda body is neither a privateMem call nor an address, it returns null.
	 */
	public static ExprNode checkNotInLambdaMemExpr(ExprNode memExpr,LambdaExprNode lambdaMemExpr,int ppt,Set<Object> dependencies){
		// Operand 1 is the set the lambda ranges over; operand 0 is the body, written in terms of
		// the bound id.
		ExprNode theSetExpr = lambdaMemExpr.getOpndNoCopy(1);
		String lambdaId = lambdaMemExpr.getSym().getText();
		//TODO: replace with fresh id to avoid potential conflicts.

		ExprNode pattern = SubstitutionUtils.substituteOneVariable(lambdaMemExpr.getOpndNoCopy(0).copy(), lambdaId, ExprNodeFactory.createParameter(0));

		// The body with the bound id replaced by parameter 0 serves as a pattern, and result[0] is
		// the subterm bound to that parameter. Example: body g.privateMem(s) and memExpr
		// g.privateMem(3) give result[0] = 3, so the condition becomes not isIn(3, set).
		ExprNode[] result = ExprNodeUtils.MatchPattern(pattern, memExpr,2);
		if(result!=null){
			/*substitute the arguments!*/
			ExprNode inSetExpr =  ExprNodeFactory.create("not", ExprNodeFactory.create("isIn", result[0], theSetExpr));
			// The freshly built node has no types yet, so types are assigned at this point before
			// simplifying.
			TypeCheck.assignTypeToExprInPPT(inSetExpr,ppt,null);
			return ExprNodeSimplification.simplifyAtPPT(inSetExpr, ppt, new ArrayList<ExprNode>(), true, dependencies);
		}
		ExprNode theLambdaFuncExpr = lambdaMemExpr.getOpndNoCopy(0);
		ExprNode disjointExprNode = null;
		// makeSet is unwrapped only after pattern matching has failed, so the match above sees
		// memExpr as given.
		if(memExpr instanceof MakeSetExprNode) {
			memExpr = memExpr.getOpndNoCopy(0);
		}
		if(isPrivateMemExpr(theLambdaFuncExpr)){
			if(memExpr instanceof RefExprNode){//local variable address

				// Address against a privateMem body: the address must not be in that private
				// memory.
				disjointExprNode = ExprNodeFactory.create("not", ExprNodeFactory.create("isIn",memExpr,theLambdaFuncExpr));
			}else if(isPrivateMemExpr(memExpr)){
				// Two private memories are disjoint when their intersection ('*') equals the empty
				// set vset.
				disjointExprNode = ExprNodeFactory.create("==", ExprNodeFactory.create("*", theLambdaFuncExpr,memExpr), ExprNodeFactory.createConst("vset"));
			}

		}else if(theLambdaFuncExpr instanceof RefExprNode){//local variable address
			if(memExpr instanceof RefExprNode){
				// Two addresses are disjoint when they are not equal.
				disjointExprNode = ExprNodeFactory.create("not", ExprNodeFactory.create("==",memExpr,theLambdaFuncExpr) );
			}else if(isPrivateMemExpr(memExpr)){
				disjointExprNode = ExprNodeFactory.create("not",ExprNodeFactory.create("isIn",theLambdaFuncExpr,memExpr ));
			}
		}else{
			// Callers treat null like any result other than false, that is, as "not shown to be
			// inside".
			System.err.println("Unexpected type of memory expression");
			return null;
		}
		List<String> sb = new ArrayList<String>();
		sb.add(lambdaId);
		//how about construct the allEle expr node with simplification at the same time!
		ExprNode allEleExprNode = ExprNodeFactory.createAllEleSet(sb, theSetExpr, disjointExprNode);
		ExprNode simpAllEle = ExprNodeSimplification.simplifyAtPPT(allEleExprNode, ppt, new ArrayList<ExprNode>(), true,dependencies);
		return simpAllEle;
	}


	/**
	 * Copies both memories, strips at most one '@' and then one makeSet from each, and builds mem1
	 * != mem2. The '@' is removed at point and the condition is simplified. The result is true,
	 * false or a residual condition. When the residual is an equality-type node, enabled formulas
	 * of the program point are searched for the same operand pair.
	 */
	public static ExprNode isDifferentMem(ExprNode mem1,ExprNode mem2,int point){




		ExprNode memory1 = mem1.copy();
		// '@' is stripped before makeSet, so a makeSet inside '@' is unwrapped, but an '@' inside
		// makeSet stays.
		if (memory1.getOperator().equals("@")) {
			memory1 = memory1.getOpndNoCopy(0);

		}
		ExprNode memory2 = mem2.copy();
		if (memory2.getOperator().equals("@")) {
			memory2 = memory2.getOpndNoCopy(0);
		}


		if (memory1.getOperator().equals("makeSet")) {
			memory1 = memory1.getOpndNoCopy(0);
		}
		if (memory2.getOperator().equals("makeSet")) {
			memory2 = memory2.getOpndNoCopy(0);
		}
		memory1.setBlock();
		memory2.setBlock();
		ExprNode neExp = ExprNodeFactory.create("!=", memory1, memory2);
		neExp.setBlock();
		// The lowest of the two symbol tables is used so that names from both memories resolve in
		// the comparison.
		neExp.setSymTab(SymTab.lowestSymTab(mem1.getSymTab(),mem2.getSymTab()));
		ExprNode neExpWOAt = ExprNodeUtils.clearAT(neExp, point);
		ExprNode simpNeExpWOAt = SimplifyByExpr.SimplifyExpressionByExpr(
				neExpWOAt, point, null, true, true, new HashSet<Object>());
		if (simpNeExpWOAt instanceof EQExprNode) {

			ExprNodeFactory.create("==", simpNeExpWOAt.getOpndNoCopy(0),
					simpNeExpWOAt.getOpndNoCopy(1));
			// Reads the shared project model; with no model for this point, the simplified
			// condition is returned as is.
			ProgramPointModel ppm = Demo.projectExt.pptModels.get(point);
			if (ppm != null) {
				List<Formula> forms = ppm.getFormulas();
				for (Formula f : forms) {
					// Formulas whose status is false are not used as facts.
					if (!f.getStatus()) {
						continue;
					}
					ExprNode fexpr = f.getExpr();
					if (fexpr == null) {
						continue;
					}
					if (!(fexpr instanceof EQExprNode)) {
						continue;
					}
					// Operands match in either order. Example: residual a != b with formula b == a
					// returns false (not different); with formula a != b it returns true.
					if (fexpr.getOpndNoCopy(0).equals(
							simpNeExpWOAt.getOpndNoCopy(0))
							&& fexpr.getOpndNoCopy(1).equals(
									simpNeExpWOAt.getOpndNoCopy(1))
							|| (fexpr.getOpndNoCopy(0).equals(
									simpNeExpWOAt.getOpndNoCopy(1)) && fexpr
									.getOpndNoCopy(1).equals(
											simpNeExpWOAt.getOpndNoCopy(0)))) {
						if(fexpr.getOperator().equals("==")){
							System.err.println("Here the dependency must be added later");
							return ExprNodeFactory.createConst("false");
						}
						else if(fexpr.getOperator().equals("!=")){
							System.err.println("Here the dependency must be added later");
							return ExprNodeFactory.createConst("true");
						}
					}
				}
				return simpNeExpWOAt;
			} else {
				return simpNeExpWOAt;
			}
		} else {
			return simpNeExpWOAt;
		}

	}




	private static boolean containNoIntersection(Hashtable<ExprNode, ExprNode> table) {
		return false;
	}

	/**
	 * Rebuilds nested lambdas, keeping their symbol and set, and wraps an '&' body in '*'.
	 * Example: lambda s. &x over S becomes lambda s. *(&x) over S. Any other node is returned as
	 * the same instance. For a top-level '&' node, setBlock is applied to the argument itself, not
	 * to a copy.
	 */
	public static ExprNode replaceLambdaExp(ExprNode exp) {
		if (exp == null) {
			return null;
		}
		if (exp instanceof LambdaExprNode) {
			Symbol sb = exp.getSym();
			ExprNode lambdaSet = exp.getOpndNoCopy(1);
			ExprNode lambdaExp = replaceLambdaExp(exp.getOpndNoCopy(0).copy());
			return ExprNodeFactory.createLambdaSet(sb, lambdaExp, lambdaSet);
		} else if (exp.getOperator().equals("&")) {
			exp.setBlock();
			ExprNode newExp = ExprNodeFactory.create("*", exp);
			return newExp;
		}
		return exp;

	}

	/**
	 * Rebuilds nested lambdas with the same symbol and set; the innermost body is taken AT point
	 * and then dereferenced with '*'.
	 */
	private static ExprNode analyzeLambda(ExprNode lambda, int point) {
		if (lambda.getOperator().equals("lambda")) {
			Symbol sb = lambda.getSym();
			ExprNode lambdaExp = lambda.getOpndNoCopy(0);
			ExprNode lambdaSet = lambda.getOpndNoCopy(1);
			ExprNode lambdaExpAtPre = analyzeLambda(lambdaExp, point);

			return ExprNodeFactory
					.createLambdaSet(sb, lambdaExpAtPre, lambdaSet);
		} else {
			ExprNode lambdaExpAtPre = ExprNodeFactory.createAT(lambda, point);
			lambdaExpAtPre.setBlock();
			ExprNode pointerExp = ExprNodeFactory.create("*", lambdaExpAtPre);
			pointerExp.setBlock();

			return pointerExp;

		}
	}

	/**
	 * Walks both lambdas layer by layer. Each layer yields allEle over lambda1's bound name,
	 * ranging over lambda2's set taken AT point. At the innermost level it builds *(body1 AT
	 * point) == (body2 AT point). Whenever lambda1 is a lambda, lambda2 must have operands 0 and 1
	 * at the same depth.
	 */
	private static ExprNode constructAlleleExp(ExprNode lambda1,
			ExprNode lambda2, int point) {
		ExprNode exp1 = lambda1.copy();
		ExprNode exp2 = lambda2.copy();
		if (exp1.getOperator() != null && exp1.getOperator().equals("lambda")) {
			ExprNode lambdaExp1 = exp1.getOpndNoCopy(0).copy();
			ExprNode lambdaSet1 = exp2.getOpndNoCopy(1).copy();
			lambdaSet1 = ExprNodeFactory.createAT(lambdaSet1, point);
			ExprNode lambdaExp2 = exp2.getOpndNoCopy(0).copy();
			ExprNode newLambdaExp = constructAlleleExp(lambdaExp1, lambdaExp2,
					point);

			List<String> sb = new ArrayList<String>();
			sb.add(exp1.getSym().getText());
			ExprNode result = ExprNodeFactory.createAllEleSet(sb, lambdaSet1,
					newLambdaExp);
			return result;
		} else {
			ExprNode actualMem = exp1.copy();
			actualMem.setBlock();
			actualMem = ExprNodeFactory.createAT(actualMem, point);
			actualMem.setBlock();
			actualMem = ExprNodeFactory.create("*", actualMem);
			ExprNode exp = lambda2.copy();
			exp.setBlock();
			exp = ExprNodeFactory.createAT(exp, point);
			ExprNode assignExp = ExprNodeFactory.create("==", actualMem, exp);
			return assignExp;
		}
	}

	public static ExprNode MemoryExpreMinus(ExprNode origExpr, ExprNode mExpr){
		if(origExpr.equals(ExprNodeFactory.createConst("vset"))){
			return ExprNodeFactory.createConst("vset");
		}

		if (origExpr instanceof AddExprNode){
			ExprNode sub1 = MemoryExpreMinus(origExpr.getOpndNoCopy(0), mExpr);
			ExprNode sub2 = MemoryExpreMinus(origExpr.getOpndNoCopy(1), mExpr);
			// Empty sides are dropped so the result never carries "+ vset". Example: (A + B) minus
			// A gives vset + B, which becomes B.
			if(sub1.equals(ExprNodeFactory.createConst("vset"))){
				return sub2;
			}
			if(sub2.equals(ExprNodeFactory.createConst("vset"))){
				return sub1;
			}
			return ExprNodeFactory.create("+", sub1, sub2);
		}
		if(origExpr instanceof MakeSetExprNode||origExpr instanceof MemberFunctionCallExprNode){
			if(mExpr instanceof AddExprNode){
				// A sum is subtracted one part at a time: (orig minus m0) minus m1.
				return MemoryExpreMinus(MemoryExpreMinus(origExpr, mExpr.getOpndNoCopy(0)), mExpr.getOpndNoCopy(1));
			}else if(mExpr instanceof MakeSetExprNode&&origExpr instanceof MakeSetExprNode){
				if(mExpr.getOpndNoCopy(0) instanceof RefExprNode&&origExpr.getOpndNoCopy(0) instanceof RefExprNode){
					if(mExpr.getOpndNoCopy(0).equals(origExpr.getOpndNoCopy(0))){
						return ExprNodeFactory.createConst("vset");
					}
					// Operand 0 of each address is the expression it points to.
					ExprNode mExprOpnd = mExpr.getOpndNoCopy(0).getOpndNoCopy(0);

					ExprNode origExprOpnd = origExpr.getOpndNoCopy(0).getOpndNoCopy(0);
					String origFldName = null;
					String mFldName = null;
					if(mExprOpnd instanceof MemberFieldAccessExprNode){
						// Only fields accessed through "this" get a name; a field of another
						// object yields null and cannot match.
						if(mExprOpnd.getOpndNoCopy(0).getText2().equals("this")){
							mFldName = ((MemberFieldAccessExprNode)mExprOpnd).getFieldName();
						}
					}else	if(mExprOpnd instanceof BasicExprNode){
						mFldName = mExprOpnd.getText2();
					}

					if(origExprOpnd instanceof MemberFieldAccessExprNode){
						if(origExprOpnd.getOpndNoCopy(0).getText2().equals("this")){
							origFldName = ((MemberFieldAccessExprNode)origExprOpnd).getFieldName();
						}
					}else	if(origExprOpnd instanceof BasicExprNode){
						origFldName = origExprOpnd.getText2();
					}
					// Both names must be known; two different plain variables or fields remain
					// separate.
					if(mFldName!=null&&origFldName!=null&&mFldName.equals(origFldName)){
						return ExprNodeFactory.createConst("vset");
					}
				}

			}else if (mExpr instanceof MemberFunctionCallExprNode&&origExpr instanceof MemberFunctionCallExprNode) {
				if (mExpr.equals(origExpr)) {
					return ExprNodeFactory.createConst("vset");
				}else {
					return origExpr.copy();
				}
			}
			return origExpr.copy();
		}
		return origExpr.copy();
	}

	/**
	 * Returns true only when mmem1 and mmem2 are proven disjoint, after unwrapping makeSet.
	 * Address pairs are settled by simplifying a != b. Because field addresses are also addresses,
	 * two of them are handled here. The owner branch sees a field address only when it is paired
	 * with a privateMem call.
	 */
	public static boolean CheckDisjointMemExpr(ExprNode mmem1,ExprNode mmem2,List<ExprNode> extraConds,int curPPT, Set<Object> dependencies) {
		if(mmem1 instanceof MakeSetExprNode){
			mmem1 = mmem1.getOpndNoCopy(0);
		}
		if(mmem2 instanceof MakeSetExprNode){
			mmem2 = mmem2.getOpndNoCopy(0);
		}

		if(mmem1 instanceof RefExprNode&&mmem2 instanceof RefExprNode){
			//@mem1 != @mem2
			ExprNode eqMem = ExprNodeFactory.create("!=", mmem1.copy(),mmem2.copy());
			ExprNode simplifiedExpr = ExprNodeSimplification.simplifyAtPPT(eqMem, curPPT, extraConds,true,dependencies);
			if(simplifiedExpr.equals(ExprNodeFactory.trueExprNode)){
				return true;
			}
			return false;
		}else if((isPrivateMemExpr(mmem1)||isFieldAddressMemExpr(mmem1))&&(isPrivateMemExpr(mmem2)||isFieldAddressMemExpr(mmem2))){ // g.privateMem(1) or  adder.privateMem(1) adder->al.privateMem(1) [both fully encapsulated]
			// The owner is the call's object for privateMem, or the accessed field's object for a
			// field address.
			ExprNode obj1 = ((mmem1 instanceof MemberFunctionCallExprNode)?((MemberFunctionCallExprNode)mmem1).getObjectExp():
				((MemberFieldAccessExprNode)(mmem1.getOpndNoCopy(0))).getObjectExp()	);
			ExprNode obj2 = ((mmem2 instanceof MemberFunctionCallExprNode)?((MemberFunctionCallExprNode)mmem2).getObjectExp():
				((MemberFieldAccessExprNode)(mmem2.getOpndNoCopy(0))).getObjectExp());
			TypeForExprNode t1 = obj1.getType();
			TypeForExprNode t2 = obj2.getType();
			// The owner classes must be typed and fully encapsulated, and the owners must be
			// proven distinct; otherwise the answer is false.
			if(t1!=null&&t2!=null){
				if( ! EncapsulationAnalysis.isFullyEncapsulatedClass(t1.getDefName())){
					return false;
				}
				if( ! EncapsulationAnalysis.isFullyEncapsulatedClass(t2.getDefName())){
					return false;
				}
				ExprNode objEqExprNode = ExprNodeFactory.create("!=", obj1.copy(),obj2.copy());
				ExprNode simplifiedExpr = ExprNodeSimplification.simplifyAtPPT(objEqExprNode, curPPT, extraConds,true,dependencies);
				if(simplifiedExpr.equals(ExprNodeFactory.createConst("true"))){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else if(isPrivateMemExpr(mmem1)&&isVarAddressMemExpr(mmem2)||isPrivateMemExpr(mmem2)&&isVarAddressMemExpr(mmem1)) { // adder.privateMem(1)&&@tmp
			return true;
		}else if(isPrivateMemExpr(mmem1)&&isArrEleAddressMemExpr(mmem2)||isPrivateMemExpr(mmem2)&&isArrEleAddressMemExpr(mmem1)) { // adder.privateMem(1)&&@arr[i]
			return true;
		}else{
			return false;
		}
	}


	/**
	 * True only for a member call whose name is privateMem.
	 */
	public static boolean isPrivateMemExpr(ExprNode mem){
		if (mem instanceof MemberFunctionCallExprNode) {
			if(((MemberFunctionCallExprNode) mem).getFuncName().equals("privateMem")){
				  return true;
			}else {
				return false;
			}
		}
		return false;
	}

	/**
	 * The following predicates classify an address by what it points to: a field access, an array
	 * element, or a plain basic expression.
	 */
	static boolean isFieldAddressMemExpr(ExprNode mem){
		if(mem instanceof RefExprNode&&mem.getOpndNoCopy(0) instanceof MemberFieldAccessExprNode){
			return true;
		}
		return false;
	}
	static boolean isArrEleAddressMemExpr(ExprNode mem){
		if(mem instanceof RefExprNode&&mem.getOpndNoCopy(0) instanceof ArrayExprNode){
			return true;
		}
		return false;
	}
	static boolean isVarAddressMemExpr(ExprNode mem){
		if(mem instanceof RefExprNode&&mem.getOpndNoCopy(0) instanceof BasicExprNode){
			return true;
		}
		return false;
	}



	/**
	 * strips the lambda and union wrappers around a memory expression.
	 * @param mexp
	 * @return  ExprNode
	 */
	public static ExprNode getKenerlMemoryExpr(ExprNode mexp){
		ExprNode mem = mexp;
		// Peels nested lambdas and unions over lambdas until neither shape is left. It returns the
		// inner node itself, not a copy. Example: a union over lambda s. lambda t. g.privateMem(t)
		// returns g.privateMem(t).
		while(true){
			if (mem instanceof LambdaExprNode) {
				mem = mem.getOpndNoCopy(0);
			}else if(mem instanceof EUnionExprNode&&mem.getOpndNoCopy(0) instanceof LambdaExprNode){
				mem = mem.getOpndNoCopy(0).getOpndNoCopy(0);
			}else{
				break;
			}
		}
		return mem;

	}
}
