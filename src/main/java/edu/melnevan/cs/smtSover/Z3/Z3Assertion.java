package edu.melnevan.cs.smtSover.Z3;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.ui.Demo;

/**
 * Z3 assertion
 * 
 */
public class Z3Assertion {
	ExprNode formexpr;
	ExprNode exp =null;
	int expId=-1;
	Formula f = null;
	Constraint cstr = null;
	ConstraintTemplate cstrTemp = null;
	String predictName;
	/**
	 * Shared across all instances to give each one a distinct predictName; not thread-safe.
	 */
	static int Number = 0;
	
	/**
	 * When adding the Z3Expr to prover, return the String to add. For constraints
	 * and constraint templates the String is like this:
	 * (forall ((theClass CLASSES)) (=> (subType theClass <classname>) <expr>))
	 */
	public String getSMTString(){
		if(f!=null){
			return f.getExprWithType().expr2Z3();
		}
		else if(cstrTemp!=null){
			String exprStr = cstrTemp.getExprNode().expr2Z3();
			// Templates and constraints hold for every class that is a subtype of the named class,
			// so the body is guarded by subType under a forall over CLASSES.
			String ret = "(forall ((theClass CLASSES)) (=> (subType theClass "+
						cstrTemp.getTheClassNameOrInterfaceName() + ") " 
						+ exprStr + "))";
			return ret;
		}
		else if(cstr!=null){
			String exprStr = cstr.getExprNode().expr2Z3();
			String ret = "(forall ((theClass CLASSES)) (=> (subType theClass "+
							cstr.getTheClassNameOrInterfaceName() + ") " 
							+ exprStr + "))";
			return ret; 
		}else if(exp != null){
			String ret = exp.expr2Z3(); 
			return ret;
		}
		else
			return "Not a formula, constraint or constraint template!";
	}
	/**
	 * create a Z3 Expression from a constraint
	 * @param c
	 */
	public Z3Assertion(Constraint c){
		cstr = c;
		predictName = "predict"+Number;
		Number ++;
	}
	/**
	 * create a Z3 Expression from a Formula
	 * @param form
	 */
	public Z3Assertion(Formula form){
		f = form;
		predictName = "predict"+Number;
		Number ++;
	}
	/**
	 * Create a Z3 Expression from a constraint template
	 * @param ct
	 */
	public Z3Assertion(ConstraintTemplate ct){
		cstrTemp = ct;
		predictName = "predict"+Number;
		Number ++;
	}
	/**
	 * Create a Z3Expression from an ExprNode.
	 * @param exprnode
	 * @param exprId
	 */
	public Z3Assertion(ExprNode exprnode, int exprId){
		exp = exprnode;
		this.expId  = exprId; 
		predictName = "predict"+Number;
		Number ++;
	}
	@Override
	public String toString(){
		String ret = "";
		if(formexpr!=null){
			ret+="["+formexpr.toString()+"]";
		}
		if(exp!=null){
			ret+="["+exp.toString()+"]";
		}
		if(f!=null)
			ret+="["+f.toString()+"]";
		if(cstr !=null)
			ret+="["+cstr.toString() +"]";
		if(cstrTemp!=null)
			ret+="["+cstrTemp.toString()+"]";
		if(predictName!=null)
			ret=predictName+ret;
		// Prints the current global counter, not this instance's number.
		ret = Number+":"+ret;
		return ret;
	}
	public Formula getFormula(){
		return this.f;
	}
	public Constraint getConstraint(){
		return this.cstr;
	}
	public ExprNode getExprWithType(){
		if(f!=null)
			return f.getExprWithType();
		else if(cstr!=null)
			return cstr.getExprNode();
		else if(cstrTemp!=null)
			return cstrTemp.getExprNode();
		else if(exp!=null)
			return exp;
		else 
			System.err.println("This kind of type are not treated!");
		// Returns null when no source is set, after logging to stderr.
		return null;
	}
	public String getPredictName(){
		return predictName;
	}
	public String getClassId(){
		// Only formulas have a class id; every other source returns null.
		if(f!=null){
			return Demo.project.getClassIdByPpt(this.f.getPid());
		}
		return null;
	}
	public int getID() {
		if(f!=null){
			return f.getId();
		}
		else if(cstr!=null){
			return cstr.getId();
		}
		else if(cstrTemp!=null){
			return cstrTemp.getId();
		}
		else if(exp!=null){
			return expId;
		}
		// -1 is returned only when no source is set; the bare-expression case returns the id
		// passed in, which may itself be -1.
		return -1;
	}
	
	public Object getObject(){
		if(f!=null)
			return f;
		else if(cstr!=null)
			return cstr;
		else if(cstrTemp!=null)
			return cstrTemp;
		else return null;
	}
}
