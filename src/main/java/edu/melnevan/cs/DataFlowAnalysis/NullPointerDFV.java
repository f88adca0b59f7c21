package edu.melnevan.cs.DataFlowAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFV;
import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFVUtils;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.NameTable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

// 这个类的数据使用了全局信息（比如方法的参数，局部变量等等）

public class NullPointerDFV extends DFV {
	MethodDeclaration	mtdDec;
	/**
	 * One lattice value per entry of variables, in the same order, so index i always means
	 * variables.get(i).
	 */
	int[]				DFValues;
	List<VariableInfo>	variables;
	DFVUtils			mtdDfvInfo;			// 一些辅助工具方法

	// The lattice values are:
	static final int	NullPointerLaticeValue_TOP		= 0;
	static final int	NullPointerLaticeValue_IS_NULL	= 1;
	static final int	NullPointerLaticeValue_NOT_NULL	= 2;
	static final int	NullPointerLaticeValue_BOTH		= 3;

	// the data analysis is supposed: the mtd is fixed. variables are fixed
	// order.
	public NullPointerDFV() {

	}

	/**
	 * Builds the per-method variable table and starts every variable at TOP, the value that meet
	 * treats as having no information yet.
	 */
	public NullPointerDFV(MethodDeclaration mtd) {
		this.mtdDec = mtd;
		variables = DFVUtils.getAllNameTable(mtd);
		DFValues = new int[variables.size()];
		for (int i = 0; i < DFValues.length; i++)
			DFValues[i] = NullPointerLaticeValue_TOP;
		this.mtdDfvInfo = new DFVUtils(mtd);// initialize helper info
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NullPointerDFV))
			return false;
		NullPointerDFV dfv = (NullPointerDFV) obj;
		// Compares only the lattice values; both sides are assumed to come from the same method
		// and therefore share the same table length.
		for (int i = 0; i < variables.size(); i++)
			if (DFValues[i] != dfv.DFValues[i])
				return false;
		return true;
	}

	/**
	 * Merges another value into this one in place and returns true only if some entry changed,
	 * which is what lets a fixed-point loop stop.
	 */
	@Override
	public boolean meet(DFV dfv) {
		NullPointerDFV npDFV = (NullPointerDFV) dfv;
		boolean modified = false;
		for (int i = 0; i < DFValues.length; i++) {
			int tmp = Latice_MEET(DFValues[i], npDFV.DFValues[i]);
			if (tmp != DFValues[i]) {
				modified = true;
				this.DFValues[i] = tmp;
			}
		}
		return modified;
	}

	/**
	 * TOP is the identity, BOTH absorbs everything, and IS_NULL meeting NOT_NULL gives BOTH.
	 * Example: meet(0,2)=2, meet(1,2)=3, meet(3,1)=3.
	 */
	private int Latice_MEET(int v1, int v2) {
		if (v1 == v2)
			return v1;
		if (v1 == NullPointerLaticeValue_TOP)
			return v2;
		if (v2 == NullPointerLaticeValue_TOP)
			return v1;
		// v1 and v2 is different possitive values, so if no are BOTH, then one
		// is is_null, the other is not_null
		if (v1 == NullPointerLaticeValue_BOTH)
			return v1;
		if (v2 == NullPointerLaticeValue_BOTH)
			return v2;
		// if no is both, they are is_null and not_null
		return NullPointerLaticeValue_BOTH;
	}

	@Override
	public DFV transferAndGenerate(Expression exp) {
		// Works on a copy so the incoming value stays unchanged; anything that is not an
		// Assignment returns that copy unmodified.
		NullPointerDFV retDfv = (NullPointerDFV) this.clone();
		// Modifications to deal with NullPointer lattice begin here
		if (exp instanceof Assignment) {
			Expression left = ((Assignment) exp).getLeftHandSide();
			// Only a plain name on the left has a slot in the table; an array access or field
			// access leaves the state as it is.
			if (!(left instanceof Name)) // may be an arrayaccess, break now
				return this.clone();

			VariableInfo viLeft = DFVUtils.GetVInfoOfName((Name) left);
			int idOfLeft = DFV.getIdOfVI(this.variables, viLeft);
			if (idOfLeft == -1) {// not in the table?
				System.err
						.println("Something is wrong, we can not find the variable in the table: "
								+ left.toString());
				return this.clone();
			}
			Expression right = ((Assignment) exp).getRightHandSide();
			// Copies the right variable's value when it is in the table; a name outside the
			// table gets BOTH, and every other right-hand side falls to the cases below.
			if (right instanceof Name) {
				// right is a variable

				VariableInfo viRight = DFVUtils.GetVInfoOfName((Name) right);
				int idOfRight = DFV.getIdOfVI(this.variables, viRight);
				retDfv.DFValues[idOfLeft] = idOfRight == -1 ? NullPointerLaticeValue_BOTH
						: retDfv.DFValues[idOfRight];

			} else if (right instanceof ClassInstanceCreation
					|| right instanceof ArrayCreation)
				// right is a new allocation
				retDfv.DFValues[idOfLeft] = NullPointerLaticeValue_NOT_NULL;
			else if (right instanceof NullLiteral)
				// right is "null";
				retDfv.DFValues[idOfLeft] = NullPointerLaticeValue_IS_NULL;
			else {
				// e.g. a = Array.getNum。。。
				// too complicated right, give it a both
				retDfv.DFValues[idOfLeft] = NullPointerLaticeValue_BOTH;
			}
		}
		return retDfv;
	}

	/**
	 * Same rules as the Assignment case, plus a cast around a plain name, which passes on that
	 * name's value.
	 */
	@Override
	public DFV transferAndGenerate(VariableDeclarationFragment vdf) {
		NullPointerDFV retDfv = (NullPointerDFV) this.clone();

		String vName = vdf.getName().getIdentifier();

		VariableInfo viLeft = DFVUtils.GetVInfoOfName(vdf.getName());
		int idOfLeft = DFV.getIdOfVI(this.variables, viLeft);
		if (idOfLeft == -1) {// not in the table?
			System.err
					.println("Something is wrong, we can not find the variable in the table: "
							+ vName);
			return this.clone();
		}
		Expression right = vdf.getInitializer();
		// A declaration with no initializer gives null here, so it reaches the final branch and
		// gets BOTH.
		if (right instanceof Name) {

			// right is a variable

			VariableInfo viRight = DFVUtils.GetVInfoOfName((Name) right);
			int idOfRight = DFV.getIdOfVI(this.variables, viRight);
			retDfv.DFValues[idOfLeft] = idOfRight == -1 ? NullPointerLaticeValue_BOTH
					: retDfv.DFValues[idOfRight];
		} else if (right instanceof ClassInstanceCreation
				|| right instanceof ArrayCreation)
			// right is a new allocation
			retDfv.DFValues[idOfLeft] = NullPointerLaticeValue_NOT_NULL;
		else if (right instanceof NullLiteral)
			// right is "null";
			retDfv.DFValues[idOfLeft] = NullPointerLaticeValue_IS_NULL;
		else if (right instanceof CastExpression
				&& ((CastExpression) right).getExpression() instanceof Name) {
			CastExpression cright = (CastExpression) right;
			VariableInfo viRight = DFVUtils
					.GetVInfoOfName((Name) cright.getExpression());
			int idOfRight = DFV.getIdOfVI(this.variables, viRight);
			retDfv.DFValues[idOfLeft] = idOfRight == -1 ? NullPointerLaticeValue_BOTH
					: retDfv.DFValues[idOfRight];
		} else {
			// e.g. a = Array.getNum.
			// too complicated right, give it a both
			retDfv.DFValues[idOfLeft] = NullPointerLaticeValue_BOTH;
		}
		return retDfv;
	}

	/**
	 * Narrows BOTH to IS_NULL or NOT_NULL using active formulas of the form "v == null" or "v !=
	 * null" at this program point, and records each formula it used.
	 */
	@Override
	public void lift(Integer ppt) {
		// get the formulas at this program point, and lift its value according
		// to the formulas.

		ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
		if (ppm == null) {
			ppm = new ProgramPointModel(ppt);
			Demo.projectExt.pptModels.put(ppt, ppm);
		}

		List<Formula> forms = ppm.getFormulas();

		for (Formula f : forms) {
			if (!f.getStatus())
				continue;

			ExprNode fexp = f.getExpr();
			// check if f is of the form v == null or v != null

			if (!(fexp instanceof EQExprNode))
				continue;
			// Only a single variable compared against the text "null" counts; anything else is
			// skipped.
			if (!(fexp.getOperantsNoCopy().get(0) instanceof BasicExprNode)
					|| !fexp.getOperantsNoCopy().get(1).getText2()
							.equals("null"))
				continue;

			String vName = fexp.getOperantsNoCopy().get(0).getText2();// get the
																		// string
																		// of
																		// the
																		// variable.

			if (fexp.getOperator().equals("==")) {
				VariableInfo viV = null;
				ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
				viV = DFVUtils.GetVInfoOfName(ast, vName);

				int vId = DFV.getIdOfVI(this.variables, viV);
				// Only BOTH is narrowed, so an already precise value is never overwritten by a
				// formula.
				if (vId != -1 && DFValues[vId] == NullPointerLaticeValue_BOTH) {
					DFValues[vId] = NullPointerLaticeValue_IS_NULL;
					formulasUsedInLifting.add(f);
				}
			} else if (fexp.getOperator().equals("!=")) {
				ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
				int vId = mtdDfvInfo.GetIDOfName(ast, vName);
				if (vId != -1 && DFValues[vId] == NullPointerLaticeValue_BOTH) {
					DFValues[vId] = NullPointerLaticeValue_NOT_NULL;
					formulasUsedInLifting.add(f);
				}
			} else {
				continue; // No effect towards the states, discard.
			}
		}
	}

	/**
	 * Builds a new table through the constructor, then copies the values and shares variables and
	 * mtdDfvInfo with the original.
	 */
	@Override
	public DFV clone() {
		NullPointerDFV retDfv = new NullPointerDFV(mtdDec);
		for (int i = 0; i < DFValues.length; i++)
			retDfv.DFValues[i] = DFValues[i];
		retDfv.mtdDec = this.mtdDec;
		retDfv.variables = this.variables;
		retDfv.mtdDfvInfo = this.mtdDfvInfo;
		return retDfv;
	}

	@Override
	public String toString() {
		String ret = "";
		for (int i = 0; i < DFValues.length; i++) {
			if (DFValues[i] == NullPointerLaticeValue_IS_NULL)
				ret += "(" + variables.get(i).getName() + "== null)";
			if (DFValues[i] == NullPointerLaticeValue_NOT_NULL)
				ret += "(" + variables.get(i).getName() + "!= null)";
			if (DFValues[i] == NullPointerLaticeValue_BOTH)
				ret += "(" + variables.get(i).getName() + ", BOTH)";
		}
		return ret;
	}

	/**
	 * The boundary puts every variable at BOTH: at the boundary any variable may be null or not.
	 */
	@Override
	public DFV getBoundary() {
		NullPointerDFV retDfv = (NullPointerDFV) this.clone();
		for (int i = 0; i < retDfv.DFValues.length; i++) {
			retDfv.DFValues[i] = NullPointerLaticeValue_BOTH;
		}

		return retDfv;
	}

	/**
	 * Turns each precise value into a proved formula; BOTH gives nothing, and TOP is reported as
	 * an error.
	 */
	@Override
	public List<Formula> toFormulas(int ppt) {
		List<Formula> retFs = new ArrayList<>();

		ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
		NameTable nTable = (NameTable) ast
				.getProperty("nameTable");

		for (int i = 0; i < DFValues.length; i++) {
			if (DFValues[i] == NullPointerLaticeValue_IS_NULL) {
				String vName = variables.get(i).getName();

				// Skipped when the name resolves at this point to another variable, such as a
				// shadowing one, so the formula would not be about this variable.
				if (nTable.search(vName) != variables.get(i))// the name does
																// not point to
																// the current
																// variable.
					continue;
				// create "vName==null"
				ExprNode fnullExpr = ExprNodeFactory.create("==",
						ExprNodeFactory.createID(vName, null),
						ExprNodeFactory.createConst("null"));
				Formula fnull = new Formula();
				fnull.setFormula(fnullExpr);
				fnull.setStatus(true);
				// Every formula produced by this analysis carries proved-by type 5.
				fnull.setProvedbyType(5);
				retFs.add(fnull);
			}
			if (DFValues[i] == NullPointerLaticeValue_NOT_NULL) {
				String vName = variables.get(i).getName();
				if (nTable.search(vName) != variables.get(i))// the name does
																// not point to
																// the current
																// variable.
					continue;
				// create "vName!=null"
				ExprNode fnullExpr = ExprNodeFactory.create("!=",
						ExprNodeFactory.createID(vName, null),
						ExprNodeFactory.createConst("null"));
				Formula fnull = new Formula();
				fnull.setFormula(fnullExpr);
				fnull.setStatus(true);
				fnull.setProvedbyType(5);
				retFs.add(fnull);
			}
			if (DFValues[i] == NullPointerLaticeValue_TOP) {
				System.err
						.println("The TOP value should not appear after data analysis");
				System.err.println("Something is wrong");
			}
		}

		return retFs;
	}

	/**
	 * Like toFormulas, but only for variables that were BOTH in origDfv, so only facts gained by
	 * lifting are emitted, each depending on the lifting formulas.
	 */
	@Override
	public List<Formula> toFormulasDiff(DFV origDfv, int ppt) {
		List<Formula> retFs = new ArrayList<>();

		ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
		NameTable nTable = (NameTable) ast
				.getProperty("nameTable");

		for (int i = 0; i < DFValues.length; i++) {
			if (((NullPointerDFV) origDfv).DFValues[i] == this.NullPointerLaticeValue_BOTH) {// only
																								// add
																								// formulas
																								// when
																								// the
																								// variable
																								// corresponds
																								// to
																								// this
																								// value
																								// originally
																								// at
																								// the
																								// point
																								// of
																								// origDfv

				if (DFValues[i] == NullPointerLaticeValue_IS_NULL) {
					String vName = variables.get(i).getName();
					if (nTable.search(vName) != variables.get(i))// the name
																	// does not
																	// point to
																	// the
																	// current
																	// variable.
						continue;
					// create "vName==null"
					ExprNode fnullExpr = ExprNodeFactory.create("==",
							ExprNodeFactory.createID(vName, null),
							ExprNodeFactory.createConst("null"));
					Formula fnull = new Formula();
					fnull.setFormula(fnullExpr);
					fnull.setStatus(true);
					fnull.setProvedbyType(5);
					// set dependency
					for (Formula depF : DFV.formulasUsedInLifting)
						fnull.addProvedByObj(depF);
					retFs.add(fnull);
				}
				if (DFValues[i] == NullPointerLaticeValue_NOT_NULL) {
					String vName = variables.get(i).getName();
					if (nTable.search(vName) != variables.get(i))// the name
																	// does not
																	// point to
																	// the
																	// current
																	// variable.
						continue;
					// create "vName!=null"
					ExprNode fnotnullExpr = ExprNodeFactory.create("!=",
							ExprNodeFactory.createID(vName, null),
							ExprNodeFactory.createConst("null"));
					Formula fnotnull = new Formula();
					fnotnull.setFormula(fnotnullExpr);
					fnotnull.setStatus(true);
					fnotnull.setProvedbyType(5);
					// set dependency
					for (Formula depF : formulasUsedInLifting)
						fnotnull.addProvedByObj(depF);
					retFs.add(fnotnull);
				}
				if (DFValues[i] == NullPointerLaticeValue_TOP) {
					System.err
							.println("The TOP value should not appear after data analysis");
					System.err.println("Something is wrong");
				}
			}
		}

		return retFs;

	}

	@Override
	public DFV transferAndGenerate(Statement stat) {
		return this.clone();

	}

}
