/*
 * Keeps the ordered list of formulas attached to one program point, identified by pptId.
 * insertFormula merges a formula with an existing one that has an equal expression, or else gives
 * it a new id and records which point owns it. getEquivExprAtPrevPPTBasedOnFormulas rewrites an
 * expression using this point's equations that refer to an earlier point.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.antlr.ATExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.SubstitutionUtils;

import java.util.ArrayList;
import java.util.List;

public class ProgramPointModel {
	
	int pptId=-1; //-1 for invalid id;
	List<Formula> formulas;
	NameTable innerMostNameTable = null;
	
	/**
	 * Works on exp.copy(). For each == equation whose right operand is an ATExprNode with the
	 * at-number prevPPT, occurrences of the left operand are replaced by the right. Each
	 * substitution acts on the result of the previous one, so formula order can change the
	 * outcome.
	 */
	public ExprNode getEquivExprAtPrevPPTBasedOnFormulas(ExprNode exp, int prevPPT){
		ExprNode curExp = exp.copy();
		for(Formula f: formulas){
			ExprNode fExpr = f.getExpr();
			if(fExpr instanceof EQExprNode && fExpr.getOperator().equals("==")){//f is an equation like : xxx =$x 
				ExprNode leftExpr = fExpr.getOpndNoCopy(0);
				ExprNode rightExpr = fExpr.getOpndNoCopy(1);
				if(rightExpr instanceof ATExprNode){
					int atNumOfRight = rightExpr.getAtNum();
					if(atNumOfRight!=prevPPT) //only substitute according to the conditions at prevPPT 
						continue;
					curExp = SubstitutionUtils.substitute(curExp, leftExpr, rightExpr);					
				}
			}
		}
		return curExp;
	}
	
	public ProgramPointModel(int ppt) {
		super();
		this.pptId=ppt;
		this.formulas = new ArrayList<Formula>();
	}

	public List<Formula> getFormulas() {
		return formulas;
	}

	public void setFormulas(List<Formula> formulas) {
		this.formulas = formulas;
	}

	//if the same formula exists, update and return that formula,
	//else, insert the formula in to the list of formulas, return the inserted formula  
	public Formula insertFormula(Formula formula, int pos){
		List<Formula> pptForms = this.formulas;
		// The pid is stamped even when a matching formula is found and the argument is discarded.
		formula.setPid(this.pptId);
		ExprNode formula_expr = formula.getExpr();
		for(Formula ori_form : pptForms){
			ExprNode ori_expr = ori_form.getExpr();
			// Matching is by expression equality, not by id or formula text.
			if (formula_expr.equals(ori_expr)) {
				// formulas of type 2 and 3 are returned unchanged
				if (ori_form.getType() == 2 || ori_form.getType() == 3 )
					return ori_form;
				if(!ori_form.getFormula().equals(formula.getFormula()))
					ori_form.setFormula(formula.getFormula());
				// A proved incoming formula promotes an unproved match by taking its proof type,
				// group and type, with the old proved-by list cleared. An unproved incoming
				// formula never clears an existing proved status.
				if(formula.getStatus()){	
					if(!ori_form.getStatus()){
						ori_form.clearProvedbyList();
						ori_form.setProvedbyType(formula.getProvedbyType());
						ori_form.setGroupby(formula.getGroupby());
						ori_form.setType(formula.getType());
					}
					ori_form.setStatus(true);
				}				
				System.out.println("Formula " 
							+ formula_expr.toString() + " already exists.");
				return ori_form;
			}
		}
		// Only new formulas get an id, registered in formulaToPPT so the id maps back to this
		// point.
		int fid = FormulaUtils.generateFormId();
		formula.setIdWoUndo(fid);
		Demo.projectExt.formulaToPPT.put(fid, pptId);
		// A pos from 0 to size inclusive inserts there; anything else appends. For example, with 3
		// formulas pos 3 appends at the end and pos -1 also appends.
		if(pos>=0 && pos<=pptForms.size())
			pptForms.add(pos,formula);
		else
			pptForms.add(formula);
		return formula;		
	}
	
	public boolean deleteFormula(Integer formulaId){
		List<Formula> formulas = this.getFormulas();
		// The lookup goes through FormulaUtils by point and id; true is returned whether or not a
		// formula was found.
		Formula form= FormulaUtils.findFormula(this.pptId, formulaId);
		formulas.remove(form);
		return true;
	}
	
	/**
	 * Linear scan by id; returns null when none matches.
	 */
	public Formula findFormulaById(int formId){
		List<Formula> forms = this.getFormulas();
		for(Formula form:forms){
			if(form.getId()==formId){
				return form;
			}
		}
		return null;
	}
	
	
}
