/*
 * Holds one formula as text, with a lazily parsed expression tree, a cached one-line rendering and
 * a list of entries naming what proves it. getExpr parses the text on first use and, when a pid
 * has been set, type-checks the tree against the class id and innermost name table found for that
 * pid; getFormulaOneLine and getExprWithType build on that tree. Each proved-by entry ends in "->"
 * and a formula id, and provedBy follows those ids through a given formula list to decide whether
 * one formula is reached from another. Integer codes for proof kind, formula kind and group index
 * matching label arrays, and the static lookups map a label back to its code.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.DependenceUtils;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.TypeUtils;
import edu.melnevan.cs.util.VariableNameUtils;

import java.util.ArrayList;
import java.util.List;

public class Formula {

	/**
	 * Selects, through Demo.project and VariableNameUtils, the class id and name table used to
	 * type-check the parsed tree; any negative value, including the default -1, skips type
	 * checking.
	 */
	private int pid = -1;
	private String formula; // formula string, with \n in it
	/**
	 * Left null by the id/text/status constructor and filled on the first getFormulaOneLine call.
	 */
	private String formulaOneLine = null; // formula string, no \n in it
	/**
	 * Kept equal to provedby.size() by setProvedby and addProvedby, but set independently by
	 * setProvedbyCount and left unchanged by clearProvedbyList.
	 */
	private int provedbyCount;
	/**
	 * A FORMULATYPE_* code, which is also the index of its label in FORMULATYPE.
	 */
	private int type;
	private int id;
	private List<String> provedby; // entries end with "->" followed by the formula id
	private boolean status;
	/**
	 * A GROUPBY_* code, which is also the index of its label in GROUPBY.
	 */
	private int groupby;
	/**
	 * A PROVEDBYTYPE_* code, which is also the index of its label in PROVEDBYTYPE.
	 */
	private int provedbyType;
	/**
	 * Parsed tree of formula, built lazily by getExpr or supplied directly by a constructor or
	 * setFormula(ExprNode).
	 */
	private ExprNode expr;
	private ExprNode exprWithThis;
	/**
	 * True only while provedBy is walking this formula's provers, so a cycle in the proved-by
	 * chain is cut instead of recursing without end; the finally block resets it even when parsing
	 * an id throws.
	 */
	private boolean visiting = false;

	// formula proved by type
	public static final int PROVEDBYTYPE_NOPROVEDBYINFO = 0;
	/**
	 * Each PROVEDBYTYPE_* value is the index of its label in PROVEDBYTYPE, e.g.
	 * PROVEDBYTYPE_AT_DEDUCTED (5) is labelled "@.Deducted".
	 */
	public static final int PROVEDBYTYPE_TRANSFERRED = 1;
	public static final int PROVEDBYTYPE_DEDUCTED = 2;
	public static final int PROVEDBYTYPE_MANUAL = 3;
	public static final int PROVEDBYTYPE_SPONTANEOUS_DEDUCTED = 4;
	public static final int PROVEDBYTYPE_AT_DEDUCTED = 5;
	public static final int PROVEDBYTYPE_SIMPLIFIED = 6;
	public static final int PROVEDBYTYPE_SAME_EXP = 7;
	public static final int PROVEDBYTYPE_DIFF_FORM = 8;
	public static final int PROVEDBYTYPE_DIFF_DATA_TYPE = 9;
	public static final int PROVEDBYTYPE_DIFF_VAR = 10;
	public static final int PROVEDBYTYPE_DIFF_STRUCT_TYPE = 11;
	public static final int PROVEDBYTYPE_DIFF_STRUCT_FIELD = 12;
	public static final int PROVEDBYTYPE_DIFF_ARRAY_TYPE = 13;
	public static final int PROVEDBYTYPE_VSET = 14;

	/**
	 * Leaves formulaOneLine and expr null; both are derived from the text on first use.
	 */
	public Formula(Integer id, String formula, Boolean status) {
		this.formula = formula;
		this.id = id;
		this.provedby = new ArrayList<String>();
		this.type = FORMULATYPE_NOTYPE;
		this.status = status;
		this.groupby = GROUPBY_NOINFO;
		this.provedbyType = Formula.PROVEDBYTYPE_NOPROVEDBYINFO;

	}
	
	/**
	 * Builds the one-line text eagerly by turning each newline into a space, e.g. "a > 0\nb > 0"
	 * becomes "a > 0 b > 0"; the tree is still parsed lazily.
	 */
	public Formula(Integer id, String str, Integer proveType, int formulaType, int groupby, boolean active) {
		this.formula = str;
		this.id = id;
		this.formulaOneLine = str.replace('\n', ' ');
		this.provedby = new ArrayList<String>();
		this.type = formulaType;
		this.status = active;
		this.groupby = groupby;
		this.provedbyType = proveType;

	}

	/**
	 * Takes both the text and the one-line text from the tree's getText2 and keeps the tree as
	 * given, so no parse or type check runs for it.
	 */
	public Formula(Integer id, ExprNode formulaExpr, Integer proveType, int formulaType, int groupby, boolean active) {
		this.formula = formulaExpr.getText2();
		this.expr = formulaExpr;
		this.id = id;
		this.formulaOneLine = formulaExpr.getText2();
		this.provedby = new ArrayList<String>();
		this.type = formulaType;
		this.status = active;
		this.groupby = groupby;
		this.provedbyType = proveType;

	}
	
	/**
	 * Deep-copies the tree when present and gives the copy its own proved-by list; pid,
	 * formulaOneLine and provedbyCount are not copied, so the copy starts with pid -1 and count 0.
	 */
	public Formula(Formula source_formula) {
		this.formula = source_formula.formula;
		this.expr = source_formula.expr == null ? null : source_formula.expr.copy();
		this.id = source_formula.id;
		this.provedby = new ArrayList<String>();
		this.provedby.addAll(source_formula.getProvedby());
		this.type = source_formula.type;	
		this.status = source_formula.status;
		this.groupby = source_formula.groupby;
		this.provedbyType = source_formula.provedbyType;
	}
	
	/**
	 * Must be called before the first getExpr for the tree to be type-checked, since a cached tree
	 * is never checked again.
	 */
	public void setPid(int pid) {
		this.pid = pid;
	}
	
	public int getPid() {
		return pid;
	}
	public String getFormulaOneLine() {
		// Cached; only setFormula and setFormulaWoUndo reset it. If the text cannot be
		// parsed, this returns null and the cache stays null, so every call retries the parse.
		if (formulaOneLine==null) {
			if (formula==null)
				return null;

			else if (expr==null) {
				// Parsing fills expr as a side effect; the result is read from the field below.
				getExpr();
			}
			if (expr!=null) {
				// The cached one-line text is the tree's rendering, not the raw text with its
				// newlines removed.
				formulaOneLine = expr.getText2();
			}
		}
		return formulaOneLine;
	}
	
	/**
	 * Recomputes through getFormulaOneLine, which may parse the text; with a null formula it
	 * clears the cache.
	 */
	public void setFormulaOneLine() {
		if (formula!=null)
			formulaOneLine = this.getFormulaOneLine();
		else
			formulaOneLine = null;
	}
	
	public ExprNode getExpr() {
		if (expr == null) {
			
			// A parse failure yields null here; expr stays null, so the next call parses again.
			expr=ExprNodeUtils.GetExprNodeFromString(this.formula);
			
			if (expr==null) {
				System.err.println("Syntax error in formula "+this.formula);
				return null;
			}
			
			//perform type checking
			if (pid >= 0) {
				// Type checking runs only on the first successful parse and only when a
				// non-negative pid is set.
				String clsId = Demo.project.getClassIdByPpt(pid);
				NameTable nt = VariableNameUtils.getInnerMostNameTableFromPPT(pid);
				// Annotates expr in place; the outcome is read later through expr.getType(), as
				// getExprWithType does.
				TypeCheck.checkType(expr, clsId, nt, null);
			}
		}
		return expr;
	}
	
	/**
	 * Returns the same tree as getExpr; a bad type is only reported on standard error, and the
	 * tree is still returned.
	 */
	public ExprNode getExprWithType() {
		this.getExpr();
		if (this.expr==null)
			return null;
		if ( TypeUtils.isBadType(this.expr.getType()) ) {
			System.err.println("Type error in formula "+this.formula);
		}
		return this.expr;
	}

	/**
	 * Labels indexed by PROVEDBYTYPE_* codes; getProvedByTypeByStr maps a label back to its code.
	 */
	public static final String[] PROVEDBYTYPE = {"", "Transferred", "Deducted", "Manual", "Spont.Deducted", "@.Deducted", "Simplified", "SameExp", "DiffForm", "DiffExtDataType", "DiffVar", "DiffStructType", "DiffStructField", "DiffArrayType", "NotInVset" };

	/**
	 * Each FORMULATYPE_* value indexes its label in FORMULATYPE, e.g. FORMULATYPE_SPONTANEOUSE (3)
	 * is "Spontaneous".
	 */
	public static final int FORMULATYPE_NOTYPE = 0;
	public static final int FORMULATYPE_USERINPUT = 1;
	public static final int FORMULATYPE_MANDATORY = 2;
	public static final int FORMULATYPE_SPONTANEOUSE = 3;
	public static final int FORMULATYPE_MEMORYSCOPETERM = 4;
	public static final String[] FORMULATYPE = {"", "UserInput", "Mandatory", "Spontaneous", "MemoryScp"};

	/**
	 * GROUPBY_* values 0 to 10 index their labels in GROUPBY; getGroupType searches only these
	 * eleven entries.
	 */
	public static final int GROUPBY_NOINFO = 0;
	public static final int GROUPBY_USERDEFINE_1 = 1;
	public static final int GROUPBY_USERDEFINE_2 = 2;
	public static final int GROUPBY_INTERMEDIATE = 3;
	public static final int GROUPBY_INTERMEDIATE_BROADCAST = 4;
	public static final int GROUPBY_INTERMEDIATE_WHF = 5;
	public static final int GROUPBY_INTERMEDIATE_ZJ = 6;
	public static final int GROUPBY_INTERMEDIATE_XYC = 7;
	public static final int GROUPBY_INTERMEDIATE_TZH = 8;
	public static final int GROUPBY_INTERMEDIATE_ZJH = 9;
	public static final int GROUPBY_INTERMEDIATE_DYC = 10;
	public static final String[] GROUPBY = { "", "[永假]", "[类型不一致]", "Intermediate Expression", "Intermediate Expression(BroadCast)", "Intermediate Expression(Alice Reed)", "Intermediate Expression(Brian Cole)", "Intermediate Expression(Carla Diaz)","Intermediate Expression(Daniel Ross)","Intermediate Expression(Evan Price)","","" };

	/**
	 * Leaves formula, id and status at null, 0 and false; type, groupby and provedbyType default
	 * to 0, which are the NOTYPE, NOINFO and NOPROVEDBYINFO codes.
	 */
	public Formula() {
		provedbyCount = 0;
		provedby = new ArrayList<String>();
	}


	public String getFormula() {
		return formula;
	}

	/**
	 * Only the one-line cache is reset; expr is left as it is.
	 */
	public void setFormula(String formula) {
		this.formula = formula;
		formulaOneLine = null;
	}
	/**
	 * Same effect as setFormula(String).
	 */
	public void setFormulaWoUndo(String formula) {
		this.formula = formula;
		formulaOneLine = null;
	}

	public int getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	public void setIdWoUndo(Integer id) {
		this.id = id;
	}

	/**
	 * Returns the live list, so entries a caller adds to it are not counted in provedbyCount.
	 */
	public List<String> getProvedby() {
		return provedby;
	}

	/**
	 * Replaces the contents rather than the list; passing the list returned by getProvedby clears
	 * it before the copy, leaving it empty.
	 */
	public void setProvedby(List<String> impliedby) {
		if (provedby==null) {
			provedby=new ArrayList<String>();
		}
		provedby.clear();
		provedby.addAll(impliedby);
		this.provedbyCount = provedby.size();
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}
	public void setTypeWoUndo(int type) {
		this.type = type;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
	public void setStatusWoUndo(boolean status) {
		this.status = status;
	}
	

	/**
	 * Appends without checking for duplicates and resyncs provedbyCount.
	 */
	public void addProvedby(String provedby) {
		this.provedby.add(provedby);
		this.provedbyCount = this.provedby.size();
	}

	public int getProvedbyType() {
		return provedbyType;
	}

	public void setProvedbyType(Integer provedbyType) {
		this.provedbyType = provedbyType;
	}
	public void setProvedbyTypeWoUndo(Integer provedbyType) {
		this.provedbyType = provedbyType;
	}
	
	

	public int getGroupby() {
		return groupby;
	}

	public void setGroupby(int groupby) {
		this.groupby = groupby;
	}

	/**
	 * The first pass checks only direct provers: entry "p->7" yields "7", which is compared as
	 * text with currentFormula's id.
	 */
	public boolean provedBy(Formula currentFormula, List<Formula> formList) {
		boolean result = false;

		for (String str : this.getProvedby()) {
			str = str.substring(str.indexOf("->") + 2);
			if (str.equals(String.valueOf(currentFormula.getId()))) {
				result = true;
				break;
			}
		}
		if (result == true)
			return true;
		else {
			// Second pass recurses into each prover, so an id listed anywhere in the chain counts.
			// A formula already on the recursion path is skipped, and a tail that is not an
			// integer throws NumberFormatException.
			visiting = true;
			try {
			for (String str : this.getProvedby()) {
				str = str.substring(str.indexOf("->") + 2);
				// An id with no match in formList gives null and is skipped.
				Formula form = this.getFormulaById(Integer.parseInt(str), formList);
				
				if (form != null && !form.visiting) {
					// Each recursive call overwrites result, so the loop returns as soon as one
					// prover reaches currentFormula.
					result = form.provedBy(currentFormula, formList);			
				}
				if (result == true) {
					return true;
				}
			}
			} finally {
				visiting = false;
			}

		}
		return result;
	}

	/**
	 * Linear scan returning the first formula with the given id, or null; it does not use this
	 * formula's state.
	 */
	public Formula getFormulaById(Integer id, List<Formula> formList) {
		Formula result;
		for (Formula form : formList) {
			if (form.getId() == id) {
				result = form;
				return result;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// For id 5, text "x > 0" and entries "a->1" and "b->2", the result is "[5]   x > 0
		// Proved By:a->1, b->2".
		String provedbys = "";
		for (String str : provedby) {
			provedbys += str + ", ";
		}
		// Drops the ", " added after the last entry; an empty list stays empty.
		provedbys = provedbys.length() > 0 ? provedbys.substring(0,provedbys.length()-2) : provedbys;
		return ("[" + this.id + "]" + "   " + formula + "   " + "Proved By:" + provedbys+"");
	}

	/**
	 * provedbyCount is not reset here.
	 */
	public void clearProvedbyList() {
		if (this.provedby==null) {
			provedby = new ArrayList<String>();
		}
		else {
			provedby.clear();
		}
	}


	/**
	 * Returns the index of the first label equal to valueAt, or -1; "" matches index 0 and
	 * "Deducted" gives 2.
	 */
	public static Integer getProvedByTypeByStr(String valueAt) {
		int ret = -1;
		for (int ind=0; ind <= 14; ind++) {
			if (PROVEDBYTYPE[ind].equals(valueAt)) {
				ret=ind;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Scans indices 0 to 10, so "Intermediate Expression" gives 3, "" gives 0 and an unknown label
	 * gives -1.
	 */
	public static Integer getGroupType(String valueAt) {
		int ret = -1;
		for (int ind=0; ind <= 10; ind++) {
			if (GROUPBY[ind].equals(valueAt)) {
				ret=ind;
				break;
			}
		}
		return ret;
	}
	/**
	 * For example "Mandatory" gives 2 and an unknown label gives -1.
	 */
	public static Integer getFormulaType(String valueAt) {
		int ret = -1;
		for (int ind=0; ind <= 4; ind++) {
			if (FORMULATYPE[ind].equals(valueAt)) {
				ret=ind;
				break;
			}
		}
		return ret;
	}
	 
	public int getProvedbyCount() {
		return this.provedbyCount;		
	}
	
	/**
	 * Overrides the count without touching the list.
	 */
	public void setProvedbyCount(int count) {
		this.provedbyCount=count;		
	}


	/**
	 * Like setFormula(String), this resets formulaOneLine; it is rebuilt from the new tree.
	 */
	public void setFormula(ExprNode exprNode) {
		this.formula = exprNode.getText2();
		// The tree is stored as given, with no type check, and the text comes from its getText2.
		this.expr = exprNode;
		this.formulaOneLine = null;
	}


	/**
	 * The encoded string is only checked for null here; the object itself, not the string, is
	 * passed to FormulaUtils.addFormulaProvedBy, and an object that cannot be encoded only prints
	 * a blank line to standard error.
	 */
	public void addProvedByObj(Object obj) {
		String depStr = DependenceUtils.codeingDepStr(obj);
		if (depStr!=null) {
			//TODO: remove duplicated str in this.provedby
			FormulaUtils.addFormulaProvedBy(this, obj);
		}
		else {
			System.err.println();
		}		
	}
}
