package edu.melnevan.cs.DataFlowAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFV;
import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFVUtils;
import edu.melnevan.cs.DataFlowAnalysis.FrameWork.ForwardAnalysisAlgorithm;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.NewMemExprNode;
import edu.melnevan.cs.antlr.ResultExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.NameTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Forward data-flow value holding, per variable in the name table plus member variables, the
 * program point of the allocation it refers to; NEW_MEM_TOP means no information yet,
 * NEW_MEM_BOTTOM means no known fresh allocation, and -1 means the object may exist already.
 */
public class NewMemoryAnalysisDFV extends DFV {
	
	MethodDeclaration mtdDec;
	
	int[] DFValues;
	
	List<VariableInfo> variables;

	DFVUtils mtdDfvInfo;
	
	Hashtable<Integer, Integer> directDom;
	
	Hashtable<Integer, DFV> domDfvs;
	
	
	private TypeDeclaration clsDec;

	final static int NEW_MEM_TOP = 100000;
	final static int NEW_MEM_BOTTOM = 100001;
	
	
	/**
	 * Lattice meet per variable: BOTTOM absorbs everything and TOP is the identity, so meet(TOP,
	 * 7) is 7 and meet(BOTTOM, 7) is BOTTOM. Two program points meet at the nearest point on v2's
	 * direct-dominator chain that dominates v1, or -1 when the chain ends first.
	 */
	private int Latice_MEET(int v1, int v2) {
		
		// Logic: if both are valid PPT, find the nearest common dominator
		// remember: -1 MEANS the variable MAY exist already
		if (v1 == NEW_MEM_BOTTOM || v2 == NEW_MEM_BOTTOM) {
			return NEW_MEM_BOTTOM;
		}
		if (v1 == NEW_MEM_TOP) {
			return v2;
		}
		if (v2 == NEW_MEM_TOP) {
			return v1;
		}
		if (v1 == -1 || v2 == -1) {
			return -1;
		}
		
		// v1 and v2 are program points here; TOP, BOTTOM and -1 are handled above.
		Set<Integer> domsV1 = ((PPTDomainAnalysisDFV)(domDfvs.get(v1))).getDomSet();
		Integer cur = v2;
		// Walks up v2's chain of direct dominators, stopping at the first point that also
		// dominates v1.
		while (!domsV1.contains(cur)) {
			cur = directDom.get(cur);
			if (cur == null) {
				// no common dominator found
				break;
			}
		}
		if (cur == null) {
			return -1;
		}

		return cur;
	}
	
	public NewMemoryAnalysisDFV(NewMemoryAnalysisDFV dfv) {
		// The value array is copied element by element so that transfers on the clone never change
		// this value.
		DFValues = new int[dfv.DFValues.length];
		for (int i = 0; i < DFValues.length; i++) {
			DFValues[i] = dfv.DFValues[i];
		}
		
		// below items are readonly (but can't be enforced at compile time)
		this.directDom = dfv.directDom;
		this.domDfvs = dfv.domDfvs;
		this.mtdDec = dfv.mtdDec;
		this.mtdDfvInfo = dfv.mtdDfvInfo;
		
		this.variables = dfv.variables; // READONLY;
	}
	
	/**
	 * Class-level value covering every entry of the class name table, all starting at TOP; this
	 * form sets no dominator tables, so meeting two program-point values built from it cannot
	 * succeed.
	 */
	public NewMemoryAnalysisDFV(TypeDeclaration typeDec) {
		this.clsDec = typeDec;
		// if this is class dec, we need the name table and collect member variables
		// because new mem analysis needs all the variables, including member variables
		this.variables = new ArrayList<VariableInfo>();
		// The type declaration must carry a "nameTable" property, otherwise this loop throws.
		NameTable ntab = (NameTable)(typeDec.getProperty("nameTable")); 
		for (VariableInfo vi : ntab.getContent()) {
			variables.add(vi);
		}

		DFValues = new int[variables.size()];
		for (int i = 0; i < DFValues.length; i++) {
			DFValues[i] = NEW_MEM_TOP;
		}
	}
	
	public NewMemoryAnalysisDFV(MethodDeclaration mtdDec) {
		
		this.mtdDec = mtdDec; 

		// we have to use nametable and member variables as the variables!
		// otherwise we can not tell which is new mem update totally based on this DFV
		variables = DFVUtils.getAllNameAndMemberVariableTable(mtdDec);
		
		DFValues = new int[variables.size()];
		for (int i = 0; i < DFValues.length; i++) {
			DFValues[i] = NEW_MEM_TOP; 
		}

		// analyze domination in pre-states
		PPTDomainAnalysisDFV dfv = new PPTDomainAnalysisDFV();
		ForwardAnalysisAlgorithm faAlg = new ForwardAnalysisAlgorithm(Demo.project, mtdDec, dfv);
		faAlg.Execute(false);
		// structures to get the dominator relationship (we can use PPT id to get CFG structure)
		domDfvs = faAlg.getDFVs();
		Hashtable<Integer, Integer> domNumbers = new Hashtable<Integer, Integer>();
		for (Integer ppt : domDfvs.keySet()) {
			PPTDomainAnalysisDFV v = (PPTDomainAnalysisDFV)domDfvs.get(ppt);
			domNumbers.put(ppt, v.getDomSet().size());
		}
		
		directDom = new Hashtable<Integer, Integer>();
		for (Integer ppt : domNumbers.keySet()) {
			// now find who is directly dominating 'ppt'
			int domN = domNumbers.get(ppt);
			Set<Integer> domPPTs = ((PPTDomainAnalysisDFV)(domDfvs.get(ppt))).getDomSet();
			// Records as direct dominator the dominator whose own set is exactly one smaller than
			// this point's set.
			for (int domPPT : domPPTs) {
				if (Integer.valueOf(domN - 1).equals(domNumbers.get(domPPT))) {
					directDom.put(ppt, domPPT);
					break;
				}
			}
		}

		this.mtdDfvInfo = new DFVUtils(mtdDec);
	}
	
	@Override
	public boolean meet(DFV dfv) {
		NewMemoryAnalysisDFV nmDFV = (NewMemoryAnalysisDFV)dfv;
		boolean modified = false;
		// Both values must share the same variable list, since entries are paired by index.
		for (int i = 0; i < DFValues.length; i++) {
			int tmp = Latice_MEET(DFValues[i], nmDFV.DFValues[i]);
			if (tmp != DFValues[i]) {
				modified = true;
				DFValues[i] = tmp;
			}
		}
		
		return modified;
	}

	@Override
	public DFV transferAndGenerate(Expression exp) {
		// Transfers work on a clone so the incoming value stays unchanged.
		NewMemoryAnalysisDFV retDfv = (NewMemoryAnalysisDFV)(this.clone());
		
		// only handle a = new Obj() and a = b; a = null;
		if (exp instanceof Assignment) {
			Assignment ass = (Assignment) exp;
			Expression left = ass.getLeftHandSide();
			if (left instanceof Name) {
				VariableInfo viLeft = DFVUtils.GetVInfoOfName((Name)left);
				int idOfLeft = -1;
				for (int i = 0; i < variables.size(); i++) {
					if (variables.get(i) == viLeft) {
						idOfLeft = i;
						break;
					}
				}
				
				if (idOfLeft == -1) {
					System.err.println("Something is wrong, we can not find the variable in the table: " + left.toString());
					// Unknown targets leave the state unchanged instead of failing the analysis.
					return this.clone();
				} else {
					Expression right = ass.getRightHandSide();
					// A cast is stripped so that (T) b and (T) new X() are handled like b and new
					// X().
					if (right instanceof CastExpression) {
						right = ((CastExpression) right).getExpression();
					}
					
					if (right instanceof Name) {
						VariableInfo viRight = DFVUtils.GetVInfoOfName((Name)right);
						// Copying from a variable that is not in the table gives an index of -1
						// and is treated as not fresh.
						int idOfRight = getIdOfVI(variables, viRight);
						retDfv.DFValues[idOfLeft] = idOfRight == -1 ? NEW_MEM_BOTTOM : retDfv.DFValues[idOfRight];
					} else if (right instanceof NullLiteral) {
						retDfv.DFValues[idOfLeft] = NewMemoryAnalysisDFV.NEW_MEM_BOTTOM;
					} else {
						
						// Any other right-hand side is first treated as not fresh; it becomes an
						// allocation point only if a new_mem formula on the result is recorded
						// right after that expression.
						retDfv.DFValues[idOfLeft] = NEW_MEM_BOTTOM;
						
						//(we use this to get whether there is a new_mem modelexpr after this exp, if yes, then it must be ours!)
						int ppt = Demo.project.getPPTAfterExp(ass.getRightHandSide());
						ProgramPointModel pptModel = Demo.projectExt.pptModels.get(ppt);
						if (pptModel != null) {
							List<Formula> fs = pptModel.getFormulas();
							for (Formula f : fs) {
								ExprNode fexp = f.getExpr();
								if (fexp instanceof NewMemExprNode) {
									ExprNode ref = fexp.getOpndNoCopy(0);
									if (ref instanceof BasicExprNode || ref instanceof ResultExprNode) {
										// Only a formula whose reference operand is the expression
										// result belongs to this assignment.
										if (ref instanceof ResultExprNode) {
											// now found we are responsible for this new_mem, set left to be this newid
											int newPPT = ((NewMemExprNode)fexp).getPPTBeforeAlloc();
											retDfv.DFValues[idOfLeft] = newPPT;
											break;
										}
									}
								}
							}
						}
					}
					// all others, remain BOTTOM!
				}
			}
			
		}
		
		
		return retDfv;
	}

	@Override
	public DFV transferAndGenerate(VariableDeclarationFragment vdf) {
		NewMemoryAnalysisDFV retDfv = (NewMemoryAnalysisDFV)(this.clone());
		String vName = vdf.getName().getIdentifier();
		
		VariableInfo viLeft = DFVUtils.GetVInfoOfName(vdf.getName());
		int idOfLeft = getIdOfVI(variables, viLeft);
		
		if (idOfLeft == -1) {
			System.err.println("Something is wrong, we can not find the variable in the table: " + vName);
			return this.clone();
		} else {
			Expression right = (Expression)vdf.getInitializer();
			if (right == null) {
				// no initializer, nothing changes
				return this.clone();
			}
			if (right instanceof CastExpression) {
				right = ((CastExpression) right).getExpression();
			}
			
			if (right instanceof Name) {
				VariableInfo viRight = DFVUtils.GetVInfoOfName((Name)right);
				int idOfRight = getIdOfVI(variables, viRight);
				retDfv.DFValues[idOfLeft] = idOfRight == -1 ? NEW_MEM_BOTTOM : retDfv.DFValues[idOfRight];
				return retDfv;
			} else if (right instanceof NullLiteral) {
				// A null initializer stores the program point after the literal, while a null
				// assignment stores BOTTOM.
				retDfv.DFValues[idOfLeft] = Demo.project.getPPTAfterExp(right);
				return retDfv;
			} else {
				retDfv.DFValues[idOfLeft] = NEW_MEM_BOTTOM;
				//(we use this to get whether there is a new_mem modelexpr after this exp, if yes, then it must be ours!)
				int ppt = Demo.project.getPPTAfterExp(right);
				ProgramPointModel pptModel = Demo.projectExt.pptModels.get(ppt);
				if (pptModel != null) {
					List<Formula> fs = pptModel.getFormulas();
					for (Formula f : fs) {
						ExprNode fexp = f.getExpr();
						if (fexp instanceof NewMemExprNode) {
							ExprNode ref = fexp.getOpndNoCopy(0);
							if (ref instanceof BasicExprNode || ref instanceof ResultExprNode) {
								if (ref instanceof ResultExprNode) {
									// now found we are responsible for this new_mem, set left to be this newid
									int newPPT = ((NewMemExprNode)fexp).getPPTBeforeAlloc();
									retDfv.DFValues[idOfLeft] = newPPT;
									break;
								}
							}
						}
					}
				}
			}

			// all others, remain BOTTOM!
		}
	
		
		return retDfv;

	}

	@Override
	public DFV transferAndGenerate(Statement stat) {
		// do nothing for statements
		// (Block and Expression statements)

		return this.clone();
	}

	@Override
	public void lift(Integer ppt) {
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
		if (ppm == null) {
			// create the model on first access
			ppm = new ProgramPointModel(ppt);
			Demo.projectExt.pptModels.put(ppt, ppm);
		}
		
		List<Formula> forms = ppm.getFormulas();

		int vId = -1;
		for (Formula f : forms) {
			// skip formulas whose status is false
			if (!f.getStatus()) continue;
			
			ExprNode fexp = f.getExpr();
			if (fexp instanceof NewMemExprNode) {
				if (fexp.getOperantsNoCopy().get(0) instanceof BasicExprNode) {
					int startPPT = ((NewMemExprNode)fexp).getPPTBeforeAlloc();
					// The variable name is resolved in the innermost scope that has a name table
					// at this point.
					String vName = ((ExprNode) fexp.getOperantsNoCopy().get(0)).getText2();
					ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
					VariableInfo viV = DFVUtils.GetVInfoOfName(ast, vName);
					vId = getIdOfVI(variables, viV);
					if (vId == -1) {
						continue;
					}
					
					// we only lift BOTTOM values
					if (this.DFValues[vId] == NEW_MEM_BOTTOM){
						this.DFValues[vId] = startPPT;
						formulasUsedInLifting.add(f);
					}
				}
			}
		}
	}
	
	
	@Override
	public DFV clone() {
		return new NewMemoryAnalysisDFV(this);
	}
	
	@Override
	public String toString() {
		String ret = "";
		for (int i = 0; i < DFValues.length; i++) {
			if (DFValues[i] == -1) {
				ret += "(" + variables.get(i).getName() + " may exists already)";
			}
			if (DFValues[i] != NEW_MEM_TOP) {
				ret += "  NEW_MEM(" + variables.get(i).getName() + "," + DFValues[i] + ")"; 
			}
		}
		return ret;
	}
	
	@Override
	public List<Formula> toFormulas(int ppt) {
		List<Formula> flist = new ArrayList<Formula>();
		
		ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
		NameTable nTable = (NameTable) ast.getProperty("nameTable");
		
		
		for (int i = 0; i < DFValues.length; i++) {
			// not BOTTOM! But NOT TOP! Since TOP must be meet by BOTTOM!
			if (DFValues[i] == NEW_MEM_BOTTOM)
				continue;
			
			if (DFValues[i] == NEW_MEM_TOP) {
				// SHOULD NOT HAPPEN!!!
				System.err.println("Something is wrong: TOP value should not appear!");
			} else {
				// we do not produce forms for non-local-vars!
				String vName = variables.get(i).getName();
				// The name is checked against the local scope's name table, so shadowed or
				// out-of-scope variables get no formula.
				if (nTable.search(vName) != variables.get(i)) {
					continue;
				}
				
				ExprNode fexp = ExprNodeFactory.createNewMemExprNode(
						ExprNodeFactory.createID(variables.get(i).getName(), null), 
						ppt
					);
				Formula f = new Formula();
				f.setFormula(fexp);
				// Enlist as true (of course, will be proved by rankings later)
				f.setStatus(true);
				// Proof kind 2 marks facts produced by this analysis directly.
				f.setProvedbyType(2);
				
				flist.add(f);
			}
		}

		return flist;
	}

	@Override
	public List<Formula> toFormulasDiff(DFV origDfv, int ppt) {
		List<Formula> retFs = new ArrayList<Formula>();
		// only when at origDfv it is BOTTOM while at this, it is either normal or TOP, 
		// we will generate formula! Moreover, if TOP, it is wrong!
		
		ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
		NameTable nTable = (NameTable) ast.getProperty("nameTable");
		
		
		for (int i = 0; i < DFValues.length; i++) {
			// Produces facts only for variables that were BOTTOM in origDfv and are no longer
			// BOTTOM here, that is, those that lifting or propagation gained.
			if (((NewMemoryAnalysisDFV)origDfv).DFValues[i] == NewMemoryAnalysisDFV.NEW_MEM_BOTTOM
					&& DFValues[i] != NewMemoryAnalysisDFV.NEW_MEM_BOTTOM) {
				
				// only handle this case:

				if (DFValues[i] == NEW_MEM_TOP) {
					// SHOULD NOT HAPPEN!!!
					System.err.println("Something is wrong: TOP value should not appear!");
				} else {
					// we do not produce forms for non-local-vars!
					String vName = variables.get(i).getName();
					if (nTable.search(vName) != variables.get(i)) {
						continue;
					}

					
					ExprNode fexpr = ExprNodeFactory.createNewMemExprNode(
							ExprNodeFactory.createID(vName, null), 
							ppt
						);
					Formula f = new Formula();
					f.setFormula(fexpr);
					// Enlist as true (of course, will be proved by rankings later)
					f.setStatus(true);
					// we are for MEMORY analysis
					f.setProvedbyType(5);
					
					// have the lifting dependencies
					for (Formula depF : DFV.formulasUsedInLifting) {
						f.addProvedByObj(depF);
					}
					
					retFs.add(f);

				}
			}
		}

		return retFs;
	}
	
	@Override
	public boolean equals(Object dfv) {
		// Equality compares only the value arrays, which is what the fixpoint check needs.
		if (!(dfv instanceof NewMemoryAnalysisDFV)) return false;
		NewMemoryAnalysisDFV nmdfv = (NewMemoryAnalysisDFV)dfv;
		if (this.DFValues.length != nmdfv.DFValues.length) return false;
		for (int i = 0; i < DFValues.length; i++) {
			if (this.DFValues[i] != nmdfv.DFValues[i]) return false;
		}
		
		return true;
	}

	@Override
	public DFV getBoundary() {
		NewMemoryAnalysisDFV bnd = new NewMemoryAnalysisDFV(this);
		for (int i = 0; i < DFValues.length; i++) {
			bnd.DFValues[i] = NEW_MEM_BOTTOM;
		}
		return bnd;
	}
}
