/*
 * Rewrites set expressions in a typed expression tree into formulas built only from element
 * comparisons, boolean connectives and quantifiers. transformExpr is the entry point: it sends
 * membership tests, equalities between sets and all-element expressions to dedicated rewriters,
 * and otherwise recurses into the operands or, when there are none, into the signature list. The
 * rewriters build new nodes through ExprNodeFactory and call transformExpr again on the pieces
 * they create, so nested set operators keep expanding. Each quantifier gets a fresh SymTab chained
 * to the source expression's table, and set equality draws its bound name from a static counter
 * shared by all calls.
 */
package edu.melnevan.cs.smtSover.Z3;

import edu.melnevan.cs.antlr.AddExprNode;
import edu.melnevan.cs.antlr.AllEleExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.IntvExprNode;
import edu.melnevan.cs.antlr.IsInExprNode;
import edu.melnevan.cs.antlr.LambdaExprNode;
import edu.melnevan.cs.antlr.MakeSetExprNode;
import edu.melnevan.cs.antlr.MinusExprNode;
import edu.melnevan.cs.antlr.MultiExprNode;
import edu.melnevan.cs.antlr.SymTab;
import edu.melnevan.cs.antlr.Symbol;

import java.util.ArrayList;
import java.util.List;

public class TransformExprForZ3{
	/**
	 * Shared by every call and never reset, so successive getId calls give new names: the first
	 * two are TransformExprID0 and TransformExprID1.
	 */
	static int idCnt=0;
	private static String getId(){
		return "TransformExprID"+(idCnt++);
	}

	/**
	 * The checks run in order: membership first, then equality only when the first operand has a
	 * set type, then all-element nodes; an equality of non-set values falls through to the plain
	 * recursion.
	 */
	public static ExprNode transformExpr(ExprNode exp){
		ExprNode ret = exp;
		if(ret instanceof IsInExprNode){
			return transformIsInExpr(ret);
		}
		if(ret instanceof EQExprNode && 
				ret.getOpndNoCopy(0).getType().isSetType()){
			return transformEqSetExpr(ret);
		}
		if(ret instanceof AllEleExprNode){
			return transformAllEleExpr(ret);
		}
		// Unlike the rewriters, which work on copies, this branch replaces the children of exp
		// itself and returns that same node.
		if(ret.getOperantsNoCopy().size()>0){
			List<ExprNode> opnds = new ArrayList<ExprNode>();
			for(ExprNode subExp : ret.getOperantsNoCopy()){
				ExprNode s = transformExpr(subExp);
				s.setBlock();
				opnds.add(s);
			}
			ret.setOprnts(opnds);
			ret.refresh(opnds);
			ret.setBlock();
			return ret;
		}
		else if(ret.getSigni()!=null && ret.getSigni().size()>0){
			List<ExprNode> sigs = new ArrayList<ExprNode>();
			for(ExprNode subExp : ret.getSigni()){
				ExprNode s = transformExpr(subExp);
				s.setBlock();
				sigs.add(s);
			}
			ret.setSig(sigs);
			ret.refresh(sigs);
			ret.setBlock();
			return ret;
		}
		return ret;
	}
	
	//transform the func "allEleExp" into a "forall" quantifier.
	//A(x...)([x..] in eleSet) = B  => Q[x...](/\([x..] in eleSet)=>B)
	public static ExprNode transformAllEleExpr(ExprNode exp){
		ExprNode ret =exp.copy();
		ExprNode set= ret.getOpndNoCopy(0).copy();
		ExprNode bExp =ret.getOpndNoCopy(1).copy();
		set.setBlock();
		bExp.setBlock();
		List<String> ids = exp.defsForAllEleExp;
		// The new scope is chained to the expression's own table, so the body can still resolve
		// outer names while the bound ones are added on top.
		SymTab st = new SymTab();
		st.setNext(exp.getSymTab());
		boolean theFirst = true;
		ExprNode isInExpr= null;
		// Symbols go into st before any ID node points at it, so the bound names resolve in the
		// new scope.
		for(String id : ids){
			Symbol sym = new Symbol(id, set.getType().getForSet().copy());
			st.insert(sym);
		}
		for(String id : ids){
			ExprNode idExpr = ExprNodeFactory.createID(id, set.getType().getForSet().copy());
			idExpr.setSymTab(st);
			// The first name starts the chain and each later one is joined on with a left-nested
			// &&; isInExpr starts as null, so the name list is expected to hold at least one
			// entry.
			if(theFirst == true){
				isInExpr = ExprNodeFactory.create("isIn", idExpr, set.copy());
				isInExpr.setBlock();
				theFirst =false;
			}
			else{
				ExprNode tmp = ExprNodeFactory.create("isIn", idExpr, set.copy());
				tmp.setBlock();
				isInExpr = ExprNodeFactory.create("&&", isInExpr, tmp);
				isInExpr.setBlock();
			}
		}
		// Rewriting the membership conjunction expands compound sets such as S1+S2 into their
		// element tests.
		ExprNode sIsIn = transformExpr(isInExpr);
		ExprNode tbExp = transformExpr(bExp);
		//forallBody = =>(isInExpr, tbExp)

		ExprNode forallBody = ExprNodeFactory.create("=>", sIsIn, tbExp);
		forallBody.setBlock();
		ExprNode r = ExprNodeFactory.createQuan(forallBody, st, "forall");
		r.setBlock();
		return r;
	}
	
	//transform the function "existEleExp" into an "exist" quantifier.
	//E(x...)([x..] in eleSet) = B  => Q[x...](/\([x..] in eleSet)&&B)
		public static ExprNode transformExistEleExpr(ExprNode exp){
			ExprNode ret =exp.copy();
			ExprNode set= ret.getOpndNoCopy(0).copy();
			ExprNode bExp =ret.getOpndNoCopy(1).copy();
			set.setBlock();
			bExp.setBlock();
			List<String> ids = exp.defsForAllEleExp;
			SymTab st = new SymTab();
			st.setNext(exp.getSymTab());
			boolean theFirst = true;
			ExprNode isInExpr= null;
			for(String id : ids){
				Symbol sym = new Symbol(id, set.getType().getForSet().copy());
				st.insert(sym);
			}
			for(String id : ids){
				ExprNode idExpr = ExprNodeFactory.createID(id, set.getType().getForSet().copy());
				idExpr.setSymTab(st);
				if(theFirst == true){
					isInExpr = ExprNodeFactory.create("isIn", idExpr, set.copy());
				isInExpr.setBlock();
					theFirst =false;
				}
				else{
					ExprNode tmp = ExprNodeFactory.create("isIn", idExpr, set.copy());
				tmp.setBlock();
					isInExpr = ExprNodeFactory.create("&&", isInExpr, tmp);
				isInExpr.setBlock();
				}
			}
			ExprNode sIsIn = transformExpr(isInExpr);
			ExprNode tbExp = transformExpr(bExp);
			//body = &&(isInExpr, tbExp)
			ExprNode forallBody = ExprNodeFactory.create("&&", sIsIn, tbExp);
			forallBody.setBlock();
			ExprNode r = ExprNodeFactory.createQuan(forallBody, st, "exist");
			r.setBlock();
			return r;
	}	
		



	//"=="(set1,set2) => forall(id, (id in set1) == (id in set2))
	//"!="(set1,set2) => exists(id, (id in set1) != (id in set2))
	public static ExprNode transformEqSetExpr(ExprNode exp){
		ExprNode ret =exp.copy();
		ExprNode set1= ret.getOpndNoCopy(0).copy();
		ExprNode set2 =ret.getOpndNoCopy(1).copy();
		set1.setBlock();
		set2.setBlock();
		String id = getId();
		SymTab st = new SymTab();
		st.setNext(exp.getSymTab());
		Symbol s = new Symbol(id, set1.getType().getForSet().copy());
		st.insert(s);
		// Re-pointing both sets to st lets their subexpressions see the fresh name alongside the
		// outer names.
		set1.setSymTab(st);
		set2.setSymTab(st);
		ExprNode idExp = ExprNodeFactory.createID(id, set1.getType().getForSet());
		idExp.setSymTab(st);
		
		//isIn(id, set1)
		ExprNode isInSet1 = ExprNodeFactory.create("isIn", idExp, set1);
		idExp.copy();
		//isIn(id, set2)
		ExprNode isInSet2 = ExprNodeFactory.create("isIn", idExp, set2);
		isInSet1.setBlock();
		isInSet2.setBlock();

		// Each membership test is rewritten, so for example A+B in either operand turns into a
		// disjunction of element tests.
		ExprNode sInSet1 = transformExpr(isInSet1);
		
		ExprNode sInSet2 = transformExpr(isInSet2);
		
		// The original operator is reused, so == compares the two membership results and != asks
		// that they differ.
		ExprNode eqIsIn = ExprNodeFactory.create(ret.getOperator(), sInSet1, sInSet2);
		String op;
		if(exp.getOperator().equals("=="))
			op = "forall";
		else
			op = "exists";
		ExprNode r = ExprNodeFactory.createQuan(eqIsIn, st, op);
		r.setBlock();
		return r;
	}
	
	//Apply the operator axioms to transform the expression. Only considered while-set-operator/ 
	public static ExprNode transformIsInExpr(ExprNode exp){
		ExprNode ret = exp.copy();
		ExprNode ele = ret.getOpndNoCopy(0);
		ExprNode set = ret.getOpndNoCopy(1);
		

		//isIn(e, set1+set2) = isIn(e,set1)||isIn(e,set2)
		if(set instanceof AddExprNode){
			ExprNode exp1 = ExprNodeFactory.create("isIn", ele.copy(), set.getOpndNoCopy(0).copy());
			ExprNode exp2 = ExprNodeFactory.create("isIn", ele.copy(), set.getOpndNoCopy(1).copy());
			exp1.setBlock();
			exp2.setBlock();
			ExprNode sexp1 = transformExpr(exp1);
			ExprNode sexp2 = transformExpr(exp2);
			sexp1.setBlock();
			sexp2.setBlock();
			ExprNode r = ExprNodeFactory.create("||", sexp1, sexp2);
			r.setBlock();
			return r;
		}
		
		//isIn(e, set1*set2) = isIn(e,set1)&&isIn(e,set2)
		else if(set instanceof MultiExprNode){
			ExprNode exp1 = ExprNodeFactory.create("isIn", ele.copy(), set.getOpndNoCopy(0).copy());
			ExprNode exp2 = ExprNodeFactory.create("isIn", ele.copy(), set.getOpndNoCopy(1).copy());
			exp1.setBlock();
			exp2.setBlock();
			ExprNode sexp1 = transformExpr(exp1);
			ExprNode sexp2 = transformExpr(exp2);
			sexp1.setBlock();
			sexp2.setBlock();
			
			ExprNode r = ExprNodeFactory.create("&&", sexp1, sexp2);
			r.setBlock();
			return r;
		}
		//isIn(e1, {e2}) == (e1==e2)
		else if(set instanceof MakeSetExprNode){
			// Only operand 0 is read, so the set is handled as a singleton.
			ExprNode theEle = set.getOpndNoCopy(0);
			theEle.setBlock();
			ExprNode tEle = transformExpr(theEle);
			tEle.setBlock();
			ExprNode expEq = ExprNodeFactory.create("==", ele, tEle);
			return expEq;
		}
		
		//isIn(e1, set1-set2) =  isIn(e1, set1)&&!isIn(e1,set2) 
		else if(set instanceof MinusExprNode){
			ExprNode exp1 = ExprNodeFactory.create("isIn", ele.copy(), set.getOpndNoCopy(0).copy());
			ExprNode exp2 = ExprNodeFactory.create("isIn", ele.copy(), set.getOpndNoCopy(1).copy());
			exp1.setBlock();
			exp2.setBlock();
			ExprNode sexp1 = transformExpr(exp1);
			ExprNode sexp2 = transformExpr(exp2);
			sexp1.setBlock();
			sexp2.setBlock();
			
			ExprNode notsexp2 = ExprNodeFactory.create("not", sexp2);
			notsexp2.setBlock();
			ExprNode r = ExprNodeFactory.create("&&", sexp1, notsexp2);
			r.setBlock();
			return r;
		}
		
		//isIn(e, vset) = false
		else if(set instanceof BasicExprNode && 
				set.getText2().equals("vset")){
			return ExprNodeFactory.createConst("false");
		}
		
		//isIn(e, lambda(x))===!(\A x... (x!=e or x not in s1))
		else if(set instanceof LambdaExprNode){
			ExprNode eleCpy = ele.copy();
			eleCpy.setBlock();
			ExprNode lmbExp = set.getOpndNoCopy(0).copy();
			lmbExp.setBlock();
			Symbol sym = set.getSym();
			String id = sym.getText();
			
			ExprNode neqExp = ExprNodeFactory.create("!=", eleCpy, lmbExp);
			
			// The inequality takes the lambda body's scope so the bound name inside the body still
			// resolves.
			neqExp.setSymTab(lmbExp.getSymTab());
			List<String> idList = new ArrayList<String>();
			idList.add(id);
			//all elements x of the lambda's set satisfy e != lambda body
			ExprNode allexp =ExprNodeFactory.createAllEleSet(
					idList, set.getOpndNoCopy(1), neqExp);
			allexp.setBlock();
			allexp.setSymTab(set.getSymTab());
			ExprNode retExp = ExprNodeFactory.create("not", allexp);
			ExprNode ret1 = transformExpr(retExp);
			ret1.setBlock();
			return ret1;
		}
		
		//isIn(x, [i,j]) == i<=x&&x<=j 
		else if(set instanceof IntvExprNode){
			// Operand 0 is the lower and operand 1 the upper bound, both inclusive: isIn(5,[1,10])
			// becomes 1<=5 && 5<=10.
			ExprNode lbnd = set.getOpndNoCopy(0);
			ExprNode rbnd = set.getOpndNoCopy(1);
			
			ExprNode lbndleele = ExprNodeFactory.create("<=",lbnd,ele.copy());
			ExprNode elelerbnd = ExprNodeFactory.create("<=", ele.copy(), rbnd);
			
			lbndleele.setBlock();
			elelerbnd.setBlock();
			transformExpr(lbndleele);
			transformExpr(lbndleele);
			ExprNode r = ExprNodeFactory.create("&&", lbndleele, elelerbnd);
			r.setBlock();
			return r;
		}
		// No axiom matched, such as a plain set name other than vset, so the copied membership
		// test is returned unchanged.
		return ret;
	}
}
