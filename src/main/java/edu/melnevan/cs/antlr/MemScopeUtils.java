/*
 * Turns memory scopes into formulas that say a modified location or set lies outside them. Each
 * scope element in the given set gives one Formula, and an empty set gives an empty list.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.util.FormulaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MemScopeUtils {
	private static String getFuncMemScope(SymTab syTab, List<ExprNode> para,
			String name) {
		String ret = "";
		System.out.println("FUNCNAME is " + name);
		// A non-null parameter list gives "MST(name)"; otherwise the text is a singleton set
		// holding the address of name.
		if (para != null) {
			ret += "MST(" + name + ")";
		} else
			ret += "makeSet(&(" + name + "))";

		System.out.println("FUNCTION MEMSCOPE IS: " + ret);

		return ret;

	}

	public static List<Formula> generateDisjointMemCondForModiMemSet(
			Set<ExprNode> memScopeSet, ExprNode modiMemSet) {
		/*
		 * generate the formula such that the memory scope and modified memory
		 * are disjoint
		 */
		List<Formula> memFormulas = new ArrayList<Formula>();

		// When the modified set is the constant vset, no conditions are made; otherwise each scope
		// m gives the equation m * modiMemSet == vset.
		if (!modiMemSet.equals(ExprNodeFactory.createConst("vset"))) {
			for (ExprNode m : memScopeSet) {
				Formula preMemForm = new Formula();
				ExprNode fMem = ExprNodeFactory.create("==", ExprNodeFactory
						.create("*", m, modiMemSet.copy()), ExprNodeFactory
						.createConst("vset"));
				preMemForm.setFormula(fMem);
				preMemForm.setStatusWoUndo(false);
				// Each formula gets its own copy of modiMemSet, so the formulas share no nodes.
				preMemForm
						.setProvedbyType(4);
				preMemForm
						.setType(2);
				preMemForm
						.setGroupby(10);
				memFormulas.add(preMemForm);
			}
			return memFormulas;
		} else
			return memFormulas;

	}

	public static List<Formula> generateDisjointMemConditionFormulaList(
			Set<ExprNode> memScopeSet, ExprNode modiMem) {

		List<Formula> memScopeFormulas = new ArrayList<Formula>();

		for (ExprNode mem : memScopeSet) {
			ExprNode testExpr = null;
			// A singleton makeSet scope is tested by equality with its element, and any other
			// scope by isIn membership. Either test is then negated, so each formula says modiMem
			// is not in that scope.
			if (mem instanceof MakeSetExprNode) {
				testExpr = ExprNodeFactory.create("==", modiMem.copy(),
						mem.getOpndNoCopy(0).copy());
			} else {
				testExpr = ExprNodeFactory.create("isIn", modiMem.copy(), mem
						.copy());
			}
			ExprNode negExpr = ExprNodeFactory.create("not", testExpr);
			Integer id = FormulaUtils.generateFormId();
			Formula new_form = new Formula(id, negExpr, 0, 4, 0, false);
			new_form.setGroupby(4);
			memScopeFormulas.add(new_form);
		}

		return memScopeFormulas;

	}
}
