/*
 * Tracks, for one method, which values may or must lie inside which containers, as a forward
 * data-flow value made of (element, container) pairs that each carry a code: 1 yields an isIn
 * formula, 2 a negated one, and 3 is what a merge or a handler assigns when it cannot decide.
 * transferAndGenerate copies the current value, finds the program point before the expression and
 * dispatches assignments, initialised declarations, object or array creations and method calls to
 * handlers. The handlers drop the pairs an expression may invalidate and add the ones it
 * establishes, with separate handlers for list and set operations. They decide null-ness and
 * object equality from the formulas stored per program point in the global Demo.projectExt model.
 * meet joins two values pair by pair, toFormulas turns the pairs into formulas, and every clone
 * shares the method's variable list and its growing list of known simple expressions.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFV;
import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFVUtils;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.NewMemExprNode;
import edu.melnevan.cs.antlr.OrExprNode;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.TypeUtils;
import edu.melnevan.cs.util.WeakestPrecondition.WPCalculationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * A lattice value of the data-flow framework. isTop marks the top element, which meet treats as
 * the identity and which prints as "universal"; any transfer or boundary value leaves isTop false.
 */
public class CopyOfIsInAnalysisDFV extends DFV {
	MethodDeclaration mtdDec;
	/**
	 * Locals from the method's name table, followed by the member and static variables of the
	 * wider table. Each one is turned into an ExprNode in the constructor to seed
	 * AlreadyKnowSimpleExprNodes.
	 */
	List<VariableInfo> variables;
	//frequently used data
	DFVUtils mtdDfvInfo;
	/**
	 * Every operand that has been seen, kept without duplicates. clone copies only the reference,
	 * so all values derived from one constructed instance read and grow the same list. Null
	 * assignment, clear and fresh-object handling walk it to find candidates for new "not in"
	 * pairs.
	 */
	List<ExprNode> AlreadyKnowSimpleExprNodes;
	
	
	/**
	 * Facts as IsInProperty pairs (opd1 in opd2, with isInProbability). Order carries no meaning,
	 * because equal compares two lists as sets.
	 */
	List<IsInProperty> DFValues;
	boolean isTop;
	
	/**
	 * Membership by IsInProperty.equals, so what counts as a match depends on that class's
	 * equality.
	 */
	private static boolean isIn(IsInProperty en, List<IsInProperty> vs){
		for (IsInProperty p : vs){
			if (en.equals(p))
				return true;
		}
		return false;
	}
	
	/**
	 * Finds a pair by its two operands alone, ignoring the code, and returns the first match or
	 * null. meet and the addAll/removeAll handlers use it to pair up facts about the same element
	 * and container.
	 */
	private static IsInProperty getIsInProperty(ExprNode opd1, ExprNode opd2, List<IsInProperty> vs){
		for (IsInProperty p : vs){
			if (p.opd1.equals(opd1) &&
				p.opd2.equals(opd2))
				return p;
		}
		return null;
	}
	
	private static List<ExprNode> union(List<ExprNode> opds1, List<ExprNode> opds2) {
		List<ExprNode> ret = new ArrayList<ExprNode>();
		for (ExprNode en : opds1)
			ret.add(en);
		for (ExprNode en : opds2)
			if (!isIn(en, ret))
				ret.add(en);
		return ret;
	}
	
	private static boolean isIn(ExprNode en, List<ExprNode> opds) {
		for (ExprNode en1 : opds)
			if (en.equals(en1))
				return true;
		return false;
	}
	
	/**
	 * Two-way containment test, so order and duplicates do not matter: [a, a, b] and [b, a] are
	 * equal.
	 */
	private static boolean equal(List<IsInProperty> vs1, List<IsInProperty> vs2) {
		for (IsInProperty p : vs1){
			if (!isIn(p, vs2))
				return false;
		}
		
		for (IsInProperty p : vs2){
			if (!isIn(p, vs1))
				return false;
		}
		return true;
	}
	
	private static List<IsInProperty> clone(List<IsInProperty> vs){
		List<IsInProperty> ret = new ArrayList<IsInProperty>();
		// The handlers change properties of the copy in place, so each one is copied too.
		for (IsInProperty p : vs)
			ret.add(p.clone());
		return ret;
	}
	
	/**
	 * Collects every pair in which opd appears on either side, whether as the element or as the
	 * container.
	 */
	private static List<IsInProperty> getPropertiesOfOpd(ExprNode opd, List<IsInProperty> vs){
		List<IsInProperty> ret = new ArrayList<IsInProperty>();
		for (IsInProperty p : vs){
			if (p.opd1.equals(opd) ||
				p.opd2.equals(opd))
				ret.add(p);
		}
		return ret;
	}
	
	/**
	 * The check keeps the shared list free of duplicates, which matters because several handlers
	 * add a "not in" pair for each entry.
	 */
	private void addToAlreadyKnowSimpleExprNodes(ExprNode simpleExprNode){
		if (!isIn(simpleExprNode, this.AlreadyKnowSimpleExprNodes))
			this.AlreadyKnowSimpleExprNodes.add(simpleExprNode);
	}
	/**
	 * Only the property lists are compared; isTop is not, so a top value and a non-top value with
	 * no pairs compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CopyOfIsInAnalysisDFV))
			return false;
		CopyOfIsInAnalysisDFV dfv = (CopyOfIsInAnalysisDFV)obj;
		return equal(dfv.DFValues, this.DFValues);
	}
	
	/**
	 * Builds the per-method context. The value starts as top with no pairs, and later values come
	 * from clone, which carries this context along.
	 */
	public CopyOfIsInAnalysisDFV(MethodDeclaration mtd) {
		this.mtdDec = mtd;
		// The name table from getAllNameTable is kept as the base, and only member or static
		// entries of the wider table are appended to it.
		this.variables = DFVUtils.getAllNameTable(mtd);
		List<VariableInfo> tmp = DFVUtils.getAllNameAndMemberVariableTable(mtd);
		for (VariableInfo v : tmp){
			if (v.isMemberVariable() ||
				v.isStaticVar())
				variables.add(v);
		}
		
		System.out.println(this.variables);
		// Seeds the known-expression list so that a null assignment or a fresh object can relate
		// to variables no handler has touched yet.
		this.AlreadyKnowSimpleExprNodes = new ArrayList<ExprNode>();
		for (VariableInfo v : this.variables){
			ExprNode en = this.VariableInfoToExprNode(v);
			this.AlreadyKnowSimpleExprNodes.add(en);
		}
		
		this.DFValues = new ArrayList<IsInProperty>();
		this.isTop = true;
		
		mtdDfvInfo = new DFVUtils(mtd);
	}
	
	/**
	 * Leaves mtdDec, variables, AlreadyKnowSimpleExprNodes and mtdDfvInfo null; clone fills them
	 * in right after calling this.
	 */
	public CopyOfIsInAnalysisDFV(){
		this.DFValues = new ArrayList<IsInProperty>();
		this.isTop = true;
	}
	
	/**
	 * Joins two values pair by pair. A pair present on both sides goes through IsInProperty.meet,
	 * and a pair present on one side only becomes code 3. Example: this = {(x,L,1)} and other =
	 * {(x,L,2),(y,L,1)} give {meet of the two x pairs, (y,L,3)}. The method returns whether this
	 * value's pair set changed.
	 */
	@Override
	public boolean meet(DFV dfv) {
		CopyOfIsInAnalysisDFV objeqDFV = (CopyOfIsInAnalysisDFV)dfv;
		boolean modified = false;
		// Top meet top stays top, and both sides must then hold no pairs.
		if (this.isTop && objeqDFV.isTop){
			assert(this.DFValues.size() == 0 && objeqDFV.DFValues.size() == 0);
			return false;
		}
		// A top receiver adopts copies of the other side's pairs, so later in-place edits on one
		// value cannot reach the other. The method reports a change.
		if (this.isTop){
			this.DFValues = clone(objeqDFV.DFValues);
			this.isTop = false;
			
			return true;
		}
		// A top argument is the identity, so this value is left as it is.
		if (objeqDFV.isTop){
			return false;
		}
		List<IsInProperty> tmpDFValues = new ArrayList<IsInProperty>();
		List<IsInProperty> usedP2 = new ArrayList<IsInProperty>();
		for (IsInProperty p1 : this.DFValues) {
			IsInProperty p2 = getIsInProperty(p1.opd1, p1.opd2, objeqDFV.DFValues);
			if (p2 == null){
				// The other side says nothing about this pair, so it merges to code 3.
				tmpDFValues.add(new IsInProperty(3, p1.opd1, p1.opd2));
			}
			else{
				// Remembers the matched pair so the second loop does not add it again as
				// one-sided.
				usedP2.add(p2);
				IsInProperty r = p1.meet(p2);
				assert(r != null);
				tmpDFValues.add(r);
			}
		}
		
		// Pairs known only on the other side also merge to code 3.
		for (IsInProperty p2 : objeqDFV.DFValues){
			if (!isIn(p2, usedP2)){
				tmpDFValues.add(new IsInProperty(3, p2.opd1, p2.opd2));
			}
		}
		
		modified = !equal(tmpDFValues, this.DFValues);
		
		this.DFValues = tmpDFValues;
		
		return modified;
	}

	String getNameofSimpleName(SimpleName exp, NameTable nTable){	
		return exp.getIdentifier();
	}
	
	/**
	 * Parses the variable name into an ExprNode. A member variable is flagged, and
	 * replaceMemberVarByThis rewrites its node, so it matches the node built for a this-qualified
	 * access. The cast assumes the parsed name is a BasicExprNode.
	 */
	private ExprNode VariableInfoToExprNode(VariableInfo v){
		ExprNode en = ExprNodeUtils.GetExprNodeFromString(v.getName());
		if (v.isMemberVariable()){
			BasicExprNode ben = (BasicExprNode)en;
			ben.setMemberVariableFlag(true);
			en= ExprNodeUtils.replaceMemberVarByThis(en, en.text);
		}
		en.setType(v.getType());
		return en;
	}
	/**
	 * Accepts only names, qualified names and field accesses whose qualifier is itself simple,
	 * array accesses whose array and index are both simple, and the null literal. Example: a[i] is
	 * simple when a and i are names, while a[0] is not, because a number literal falls to the last
	 * branch.
	 */
	private boolean isSimpleExpression(Expression exp){
		if (exp instanceof ArrayAccess){
			ArrayAccess arrayAccess = (ArrayAccess)exp;
			boolean arrayNodeIsSimpleExpression  = isSimpleExpression (arrayAccess.getArray());
			boolean indexNodeIsSimpleExpression = isSimpleExpression(arrayAccess.getIndex());
			if (arrayNodeIsSimpleExpression && indexNodeIsSimpleExpression)
				return true;
			else
				return false;
		}
		else if (exp instanceof FieldAccess){
			FieldAccess fidAccess = (FieldAccess)exp;
			 boolean objExprIsSimpleExpression = isSimpleExpression(fidAccess.getExpression());
			 if (!objExprIsSimpleExpression)
				 return false;
			 String fldName = fidAccess.getName().getIdentifier();
			 if (fldName == null)
				 return false;
			 return true;
		}
		else if (exp instanceof Name){
			if (exp instanceof SimpleName){
				String vName = ((SimpleName)exp).getIdentifier();
				if (vName == null)
					return false;
				return true;
			}
			else if (exp instanceof QualifiedName){
				QualifiedName qfname = (QualifiedName)exp;
				boolean objExprIsSimpleExpression = isSimpleExpression(qfname.getQualifier());
			 if (!objExprIsSimpleExpression)
				 return false;
			 String fldName = qfname.getName().getIdentifier();
			 if (fldName == null)
				 return false;
			 return true;
			}
			else{
				System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
				return false;
			}

		}
		else if (exp instanceof NullLiteral){
			return true;
		}
		else if (exp instanceof SuperFieldAccess){
			System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
			return false;
		}
		else if (exp instanceof ThisExpression){
			System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
			return false;
		}
		else{
			System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
			return false;
		}
	}
	/**
	 * Returns null for anything isSimpleExpression rejects. Every handler then returns false
	 * before touching retDfv, so the facts stay as they were. The node's type comes from the
	 * resolved JDT type binding, which the container and element type checks rely on.
	 */
	private ExprNode JDTExpression2ExprNode(Expression exp, int ppt){
		if (isSimpleExpression(exp)){
			ExprNode ret = ExprNodeUtils.constructAntlrExprNode(exp);
			TypeForExprNode type =  TypeUtils.getTypeFromJDTType(exp.resolveTypeBinding());
			ret.setType(type);
			return ret;
		}
		else{
			System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
			return null;
		}
	}
	
	/**
	 * True if the printed type matches the array, List, Set or Map test below.
	 */
	private boolean isContainerType(ExprNode vi){
		boolean ret = this.isArrayType(vi) ||
					  this.isListType(vi) ||
					  this.isSetType(vi) ||
					  this.isMapType(vi);
		return ret;
	}
	/**
	 * Prints both types for tracing, then delegates to TypeForExprNode.isElementTypeOf with v as
	 * the element and container as the container.
	 */
	private boolean isElementTypeOfContainer(ExprNode v, ExprNode container){
		System.out.println("************************");
		System.out.println(v.getType());
		System.out.println(container.getType());
		System.out.println("------------------------");
		return v.getType().isElementTypeOf(container.getType());
	}
	private boolean process_Otherwise(Expression exp, CopyOfIsInAnalysisDFV retDfv){
		//do nothing
		return true;
	}
	
	//	the exp is surely a method call:
	//	it may have two categories:
	//	1. hasCaller
	//		1.1 caller is kind of list.
	//		1.2 caller is kind of set
	//		1.3 others
	//	2. hasNoCaller
	//		2.1 create new member
	//		2.2 The method provides more information (side effect)
	private boolean process_MethodCategory(Expression exp, CopyOfIsInAnalysisDFV retDfv, int ppt){
		// Each branch sets retDfv.DFValues itself, so the returned flag only reports whether the
		// receiver could be converted.
		if (exp instanceof MethodInvocation){
			Expression caller = ((MethodInvocation)exp).getExpression();
			// A call without an explicit receiver: pairs survive only if both operands keep the
			// same meaning across the call, and then the callee's postcondition pairs are merged
			// in.
			if (caller == null){
				List<IsInProperty> pre = clone(retDfv.DFValues);
				List<IsInProperty> pos = new ArrayList<IsInProperty>();
				if (this.findDeclarationFor(exp) != null){
					pos = transferforwardPassMethodCall(exp, pre);
					this.add(this.getPosCinditionFor(exp), pos);
				}
				else{//for the methods of java API.
					// No declaration in the project, such as a library method: the facts pass
					// through unchanged.
					pos = pre;
				}
				retDfv.DFValues = pos;
				return true;
			}
			else{
				// A receiver that cannot be converted makes the method return false, leaving the
				// facts as they were.
				ExprNode callerExprNode = this.JDTExpression2ExprNode(caller, ppt);
				if (callerExprNode == null)
					return false;
				// The receiver's printed type chooses the list or set handlers, and any other
				// receiver is treated like a call without one.
				if (this.isListType(callerExprNode)){
					return process_ListMethodCategory(exp, retDfv, ppt);
				}
				else if (this.isSetType(callerExprNode)){
					return process_SetMethodCategory(exp, retDfv, ppt);
				}
				else{
					List<IsInProperty> pre = clone(retDfv.DFValues);
					List<IsInProperty> pos = new ArrayList<IsInProperty>();
					if (this.findDeclarationFor(exp) != null){
						pos = transferforwardPassMethodCall(exp, pre);
						this.add(this.getPosCinditionFor(exp), pos);
					}
					else{
						pos = pre;
					}
					
					retDfv.DFValues = pos;
					return true;
				}
			}
		}
		else if (exp instanceof ClassInstanceCreation ||
			exp instanceof ArrayCreation){
			// Creations first refresh the facts for the fresh-memory node, so that stale pairs
			// from an earlier pass over this point are replaced.
			List<IsInProperty> pre = clone(retDfv.DFValues);
			List<IsInProperty> pos = new ArrayList<IsInProperty>();
			// The fresh node is built from "_ret_" and the program point;
			// processAssignment_Name_MethodCategory builds its node the same way to pick these
			// pairs up.
			ExprNode newExprNode = ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createStringConst("_ret_"), ppt);
			pre = preocessSpecialExprBeforeOrdinaryProcess(pre, newExprNode);
			// An array creation has no declaration in findDeclarationFor, so only the refreshed
			// facts carry through.
			if (this.findDeclarationFor(exp) != null){
				pos = transferforwardPassMethodCall(exp, pre);
				this.add(this.getPosCinditionFor(exp), pos);
			}
			else{
				pos = pre;
			}
			retDfv.DFValues = pos;
			return true;
		}
		
		return true;
	}
	
	/**
	 * For a fresh-memory node, drops every pair that mentions it and then states that it neither
	 * contains nor lies in any known expression. Example: known [x, L] adds (x,new,2), (new,x,2),
	 * (L,new,2) and (new,L,2). Any other node returns the input list itself, not a copy.
	 */
	private List<IsInProperty> preocessSpecialExprBeforeOrdinaryProcess(List<IsInProperty> values, ExprNode specialExpr){
		List<IsInProperty> ret = new ArrayList<IsInProperty>();
		if (specialExpr instanceof NewMemExprNode){
			//remove all the properties which contain this newMemExprNode
			for (IsInProperty p : values){
				if (!p.contain(specialExpr))
					ret.add(p);
			}
			
			//add the following information: for each v, v is not in specialExpr, AND specialExpr is not in v.
			for (ExprNode v : this.AlreadyKnowSimpleExprNodes){
				ret.add(new IsInProperty(2, v, specialExpr));
				ret.add(new IsInProperty(2, specialExpr, v));
			}
			return ret;
		}
		else {
			return values;
		}
	}
	
	private List<IsInProperty> preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(List<IsInProperty> values, ExprNode ordinaryExpr){
		return values;
	}
	/**
	 * Copies pairs into the target list, skipping those already present by isIn.
	 */
	private void add(List<IsInProperty> from, List<IsInProperty> to){
		for (IsInProperty p : from){
			this.add(p, to);
		}
	}
	private void add(IsInProperty p, List<IsInProperty> L){
		if (!isIn(p, L))
			L.add(p);
	}
	/**
	 * Set add and addAll reuse the list handlers. clear goes through the list clear handler.
	 */
	private boolean process_SetMethodCategory(Expression exp, CopyOfIsInAnalysisDFV retDfv, int ppt){
		// A receiver of set type has already been converted once in process_MethodCategory, hence
		// the assertion.
		Expression caller = ((MethodInvocation)exp).getExpression();
		assert(caller != null);
		ExprNode callerExprNode = this.JDTExpression2ExprNode(caller, ppt);
		assert(callerExprNode != null);
		String methodName = ((MethodInvocation)exp).getName().getIdentifier();
		
		// Method names without a branch, such as contains or size, leave the facts unchanged and
		// still return true.
		if (methodName.equals("add")){
			process_List_AddMethod(exp, retDfv, ppt);
		}
		else if (methodName.equals("remove")){
			process_Set_RemoveMethod(exp, retDfv, ppt);
		}
		else if (methodName.equals("addAll")){
			process_List_AddAllMethod(exp, retDfv, ppt);

		}
		else if (methodName.equals("removeAll")){
			process_Set_RemoveAllMethod(exp, retDfv, ppt);

		}
		else if (methodName.equals("clear")){
			process_List_ClearMethod(exp, retDfv, ppt);

		}
		else if (methodName.equals("toArray")){
			process_Set_ToArrayMethod(exp, retDfv, ppt);
		}
		return true;
	}
	
	private boolean process_Set_ToArrayMethod(Expression exp, CopyOfIsInAnalysisDFV retDfv, int ppt){
		//nothing to do
		return true;
	}
	/**
	 * Models set.remove(arg): afterwards arg is not in the set, and elements that were in it may
	 * have been the removed object.
	 */
	private boolean process_Set_RemoveMethod(Expression exp, CopyOfIsInAnalysisDFV retDfv, int ppt){
		Expression caller = ((MethodInvocation)exp).getExpression();
		assert(caller != null);
		ExprNode callerExprNode = this.JDTExpression2ExprNode(caller, ppt);
		assert(callerExprNode != null);
		List argumentExprs = ((MethodInvocation)exp).arguments();
		Expression argument = (Expression)(argumentExprs.get(0));
		ExprNode argumentExprNode = this.JDTExpression2ExprNode(argument, ppt);
		if (argumentExprNode == null)
			return false;
		
		this.addToAlreadyKnowSimpleExprNodes(callerExprNode);
		this.addToAlreadyKnowSimpleExprNodes(argumentExprNode);
		List<IsInProperty> pre = retDfv.DFValues;
		List<IsInProperty> pos = new ArrayList<IsInProperty>();
		// Starts from the pairs that do not involve the set; those that do are rebuilt from pre
		// below.
		for (IsInProperty p : pre){
			if (!p.contain(callerExprNode))
				pos.add(p);
		}
		
		List<IsInProperty> callerExprNodeRelevantProp = getPropertiesOfOpd(callerExprNode, pre);
		for (IsInProperty p : callerExprNodeRelevantProp){
			if (p.opd2.equals(callerExprNode)){
				// An element known to be in the set is downgraded by its equality with the
				// argument: unknown equality gives 3, and known equality gives 2, since that very
				// object was removed.
				if (p.isInProbability == 1){
					int equalPossibility = this.isObjectEqual(ppt, p.opd1, argumentExprNode);
					if (equalPossibility == 0){
						pos.add(new IsInProperty(3, p.opd1, p.opd2));
					}
					else if (equalPossibility == 1){
						pos.add(new IsInProperty(2, p.opd1, p.opd2));
					}
				}
				else {
					// "Not in" and undecided facts stay true after a removal.
					pos.add(p);
				}
			}
			else{
				// Pairs where the set is itself an element of something else are not affected by
				// removing from it.
				pos.add(p);
			}
		}
		// Whatever happened above, the removed argument is now known not to be in the set.
		pos.add(new IsInProperty(2, argumentExprNode, callerExprNode));
		retDfv.DFValues = pos;
		return true;
	}
	
	//This is a little tricky. Only reduce the possibility for those properties involving the caller and argument.
	private boolean process_Set_RemoveAllMethod(Expression exp, CopyOfIsInAnalysisDFV retDfv, int ppt){
		// Works on copied pairs, so the in-place updates below cannot reach the predecessor value.
		// For each pair (x, argument, k), it adjusts (x, caller).
		Expression caller = ((MethodInvocation)exp).getExpression();
		assert(caller != null);
		ExprNode callerExprNode = this.JDTExpression2ExprNode(caller, ppt);
		assert(callerExprNode != null);
		List argumentExprs = ((MethodInvocation)exp).arguments();
		Expression argument = (Expression)(argumentExprs.get(0));
		ExprNode argumentExprNode = this.JDTExpression2ExprNode(argument, ppt);
		if (argumentExprNode == null)
			return false;
		
		this.addToAlreadyKnowSimpleExprNodes(callerExprNode);
		this.addToAlreadyKnowSimpleExprNodes(argumentExprNode);
		List<IsInProperty> pre = retDfv.DFValues;
		List<IsInProperty> pos = clone(pre);
		
		List<IsInProperty> argumentExprNodeRelevantProp = getPropertiesOfOpd(argumentExprNode, pos);
		for (IsInProperty p : argumentExprNodeRelevantProp){
			if (p.opd2.equals(argumentExprNode)){
				IsInProperty tmp = this.getIsInProperty(p.opd1, callerExprNode, pos);
				// With no pair for (x, caller) yet, an undecided x stays undecided and an x known
				// to be in the argument is known not to be in the caller. Example: (x,arg,1) adds
				// (x,caller,2).
				if (tmp == null || tmp.isInProbability != 1){
					if (tmp == null){
						if (p.isInProbability == 3)
							pos.add(new IsInProperty(3, p.opd1, callerExprNode));
						if (p.isInProbability == 1)
							pos.add(new IsInProperty(2, p.opd1, callerExprNode));
					}
					continue;
				}
				// A caller pair with code 1 is changed in place: if x is undecided in the argument
				// it becomes 3, and if it is surely in the argument it becomes 2.
				if (p.isInProbability == 3){
					tmp.isInProbability = 3;
				}
				if (p.isInProbability == 1){
					tmp.isInProbability = 2;
				}
			}
		}
		
		
		retDfv.DFValues = pos;
		return true;
	}
	
	/**
	 * The method names are matched exactly and are case-sensitive. toArray changes no facts.
	 */
	private boolean process_ListMethodCategory(Expression exp, CopyOfIsInAnalysisDFV retDfv, int ppt){
		// Names without a branch, such as size or contains, leave the facts unchanged; get has a
		// handler that does nothing.
		String methodName = ((MethodInvocation)exp).getName().getIdentifier();
		if (methodName.equals("add")){
			process_List_AddMethod(exp, retDfv, ppt);
		}
		else if (methodName.equals("remove")){
			process_List_RemoveMethod(exp, retDfv, ppt);
		}
		else if (methodName.equals("addAll")){
			process_List_AddAllMethod(exp, retDfv, ppt);

		}
		else if (methodName.equals("removeAll")){
			process_List_RemoveAllMethod(exp, retDfv, ppt);

		}
		else if (methodName.equals("clear")){
			process_List_ClearMethod(exp, retDfv, ppt);

		}
		else if (methodName.equals("get")){
			process_List_GetMethod(exp, retDfv, ppt);

		}
		else if (methodName.equals("set")){
			process_List_SetMethod(exp, retDfv, ppt);

		}
		else if (methodName.equals("toArray")){
			process_Set_ToArrayMethod(exp, retDfv, ppt);

		}
		return true;
	}
	
	//remove every property involving the list.
	private boolean process_List_ClearMethod(Expression exp, CopyOfIsInAnalysisDFV retDfv, int ppt){
		Expression caller = ((MethodInvocation)exp).getExpression();
		assert(caller != null);
		ExprNode callerExprNode = this.JDTExpression2ExprNode(caller, ppt);
		assert(callerExprNode != null);
		this.addToAlreadyKnowSimpleExprNodes(callerExprNode);
		List<IsInProperty> pre = retDfv.DFValues;
		List<IsInProperty> pos = new ArrayList<IsInProperty>();
		for (IsInProperty p : pre){
			if (!p.contain(callerExprNode))
				pos.add(p);
		}

		// After clear, every known expression whose type is the element type of the list is known
		// not to be in it. Example: for known [x, L] with x of L's element type, this adds
		// (x,L,2).
		for (ExprNode v : this.AlreadyKnowSimpleExprNodes){
			if (v.equals(callerExprNode))
				continue;
			if (this.isElementTypeOfContainer(v, callerExprNode)){//v is not in caller
					IsInProperty p = new IsInProperty(2, v, callerExprNode);
					pos.add(p);
			}
		}
		retDfv.DFValues = pos;
		return true;
	}
	
	/**
	 * Adjusts the pairs (x, caller) for each x mentioned as an element of the argument, working on
	 * copies so that in-place updates stay local.
	 */
	private boolean process_List_RemoveAllMethod(Expression exp, CopyOfIsInAnalysisDFV retDfv, int ppt){
		Expression caller = ((MethodInvocation)exp).getExpression();
		assert(caller != null);
		ExprNode callerExprNode = this.JDTExpression2ExprNode(caller, ppt);
		assert(callerExprNode != null);
		List argumentExprs = ((MethodInvocation)exp).arguments();
		Expression argument = (Expression)(argumentExprs.get(0));
		ExprNode argumentExprNode = this.JDTExpression2ExprNode(argument, ppt);
		if (argumentExprNode == null)
			return false;
		
		this.addToAlreadyKnowSimpleExprNodes(callerExprNode);
		this.addToAlreadyKnowSimpleExprNodes(argumentExprNode);
		List<IsInProperty> pre = retDfv.DFValues;
		List<IsInProperty> pos = clone(pre);
		
		List<IsInProperty> argumentExprNodeRelevantProp = getPropertiesOfOpd(argumentExprNode, pos);
		// isMutual returns 0, so the else branch below is the one that runs.
		int mutualPossibility = this.isMutual(ppt, callerExprNode);
		if (mutualPossibility == 1){
			for (IsInProperty p : argumentExprNodeRelevantProp){
				if (p.opd2.equals(argumentExprNode)){
					IsInProperty tmp = this.getIsInProperty(p.opd1, callerExprNode, pos);
					if (tmp == null || tmp.isInProbability != 1){
						if (tmp == null){
							if (p.isInProbability == 3)
								pos.add(new IsInProperty(3, p.opd1, callerExprNode));
							if (p.isInProbability == 1)
								pos.add(new IsInProperty(2, p.opd1, callerExprNode));
						}
						continue;
					}
					if (p.isInProbability == 3){
						tmp.isInProbability = 3;
					}
					if (p.isInProbability == 1){
						tmp.isInProbability = 2;
					}
				}
			}
		}
		else {
			for (IsInProperty p : argumentExprNodeRelevantProp){
				if (p.opd2.equals(argumentExprNode)){
					IsInProperty tmp = this.getIsInProperty(p.opd1, callerExprNode, pos);
					if (tmp == null || tmp.isInProbability != 1){
						// An x known not to be in the argument gives no new knowledge about the
						// caller, so a new pair for it is undecided.
						if (tmp == null && p.isInProbability == 2)
							pos.add(new IsInProperty(3, p.opd1, callerExprNode));
						continue;
					}
					// An existing "is in" pair for x stays 1 only when x was in the argument; if x
					// was not in it, the pair becomes 3.
					if (p.isInProbability == 2){
						tmp.isInProbability = 3;
					}
				}
			}
		}
		
		retDfv.DFValues = pos;
		return true;
	}
	
	/**
	 * addAll copies membership from the argument to the caller. Set addAll reuses this handler,
	 * and it works on cloned pairs so the in-place edit is private.
	 */
	private boolean process_List_AddAllMethod(Expression exp, CopyOfIsInAnalysisDFV retDfv, int ppt){
		Expression caller = ((MethodInvocation)exp).getExpression();
		assert(caller != null);
		ExprNode callerExprNode = this.JDTExpression2ExprNode(caller, ppt);
		assert(callerExprNode != null);
		List argumentExprs = ((MethodInvocation)exp).arguments();
		Expression argument = (Expression)(argumentExprs.get(0));
		ExprNode argumentExprNode = this.JDTExpression2ExprNode(argument, ppt);
		if (argumentExprNode == null)
			return false;
		
		this.addToAlreadyKnowSimpleExprNodes(callerExprNode);
		this.addToAlreadyKnowSimpleExprNodes(argumentExprNode);
		List<IsInProperty> pre = retDfv.DFValues;
		List<IsInProperty> pos = clone(pre);
		
		List<IsInProperty> argumentExprNodeRelevantProp = getPropertiesOfOpd(argumentExprNode, pos);
		for (IsInProperty p : argumentExprNodeRelevantProp){
			if (p.opd2.equals(argumentExprNode)){
				IsInProperty tmp = this.getIsInProperty(p.opd1, callerExprNode, pos);
				// A missing (x, caller) pair takes x's code in the argument, a "not in" pair is
				// overwritten with that code, and pairs with codes 1 or 3 stay as they are.
				// Example: (x,arg,1) and (x,caller,2) give (x,caller,1).
				if (tmp == null || tmp.isInProbability != 2){
					if (tmp == null)
						pos.add(new IsInProperty(p.isInProbability, p.opd1, callerExprNode));
					continue;
				}
				tmp.isInProbability = p.isInProbability;
			}
		}
		
		retDfv.DFValues = pos;
		return true;
	}
	//ordinary processing on the argument and the returned value is enough.
	private boolean process_List_GetMethod(Expression exp, CopyOfIsInAnalysisDFV retDfv, int ppt){
		return true;
	}
	
	/**
	 * Models list.set(index, element), so the element is argument 1 and argument 0 is the index.
	 */
	private boolean process_List_SetMethod(Expression exp, CopyOfIsInAnalysisDFV retDfv, int ppt){
		Expression caller = ((MethodInvocation)exp).getExpression();
		assert(caller != null);
		ExprNode callerExprNode = this.JDTExpression2ExprNode(caller, ppt);
		assert(callerExprNode != null);
		List argumentExprs = ((MethodInvocation)exp).arguments();
		Expression argument = (Expression)(argumentExprs.get(1));
		ExprNode argumentExprNode = this.JDTExpression2ExprNode(argument, ppt);
		if (argumentExprNode == null)
			return false;
		
		this.addToAlreadyKnowSimpleExprNodes(callerExprNode);
		this.addToAlreadyKnowSimpleExprNodes(argumentExprNode);
		List<IsInProperty> pre = retDfv.DFValues;
		List<IsInProperty> pos = new ArrayList<IsInProperty>();
		
		for (IsInProperty p : pre){
			if (!p.contain(callerExprNode))
				pos.add(p);
		}
		
		List<IsInProperty> callerExprNodeRelevantProp = getPropertiesOfOpd(callerExprNode, pos);
		for (IsInProperty p : callerExprNodeRelevantProp){
			if (p.opd1.equals(callerExprNode)){
				pos.add(p);
			}
			else if (p.opd1.equals(argumentExprNode)){
				pos.add(new IsInProperty(1, argumentExprNode, callerExprNode));
			}
			else{
				pos.add(p);
			}
		} 
		retDfv.DFValues = pos;
		return true;
	}
	
	/**
	 * Covers both remove(Object) and remove(int). The argument's type decides which one applies,
	 * because an index names no object.
	 */
	private boolean process_List_RemoveMethod(Expression exp, CopyOfIsInAnalysisDFV retDfv, int ppt){
		Expression caller = ((MethodInvocation)exp).getExpression();
		assert(caller != null);
		ExprNode callerExprNode = this.JDTExpression2ExprNode(caller, ppt);
		assert(callerExprNode != null);
		List argumentExprs = ((MethodInvocation)exp).arguments();
		Expression argument = (Expression)(argumentExprs.get(0));
		ExprNode argumentExprNode = this.JDTExpression2ExprNode(argument, ppt);
		if (argumentExprNode == null)
			return false;
		
		this.addToAlreadyKnowSimpleExprNodes(callerExprNode);
		this.addToAlreadyKnowSimpleExprNodes(argumentExprNode);
		List<IsInProperty> pre = retDfv.DFValues;
		List<IsInProperty> pos = new ArrayList<IsInProperty>();
		for (IsInProperty p : pre){
			if (!p.contain(callerExprNode))
				pos.add(p);
		}
		
		List<IsInProperty> callerExprNodeRelevantProp = getPropertiesOfOpd(callerExprNode, pre);
		//reduce the possibility of those properties which (1) includes the caller, (2)isInProbability == 1
		//(3) if the type of argument is not int, leaving out those if its possibility cannot be reduced, then add new property.
		if (!argumentExprNode.getType().isInt()){
			// isMutual returns 0, so the else branch below runs.
			int mutualPossibility = this.isMutual(ppt, callerExprNode);
			if (mutualPossibility == 1){
				for (IsInProperty p : callerExprNodeRelevantProp){
					if (p.opd2.equals(callerExprNode)){
						if (p.isInProbability == 1){
							int equalPossibility = this.isObjectEqual(ppt, p.opd1, argumentExprNode);
							if (equalPossibility == 0){
								pos.add(new IsInProperty(3, p.opd1, p.opd2));
							}
							else if (equalPossibility == 1){
								pos.add(new IsInProperty(2, p.opd1, p.opd2));
							}
						}
						else {
							pos.add(p);
						}
					}
					else{
						pos.add(p);
					}
				}
				pos.add(new IsInProperty(2, argumentExprNode, callerExprNode));
			}
			else {
				for (IsInProperty p : callerExprNodeRelevantProp){
					if (p.opd2.equals(callerExprNode)){
						if (p.isInProbability == 1){
							int equalPossibility = this.isObjectEqual(ppt, p.opd1, argumentExprNode);
							// An element known to be in the list becomes undecided whenever it may
							// equal the removed argument.
							if (equalPossibility != -1){
								pos.add(new IsInProperty(3, p.opd1, p.opd2));
							}
						}
						else{
							pos.add(p);
						}
					}
					else{
						pos.add(p);
					}
				}
			}
		}
		retDfv.DFValues = pos;
		return true;
		
	}

	/**
	 * Models list.add(arg), which Set add also uses. Pairs about the receiver are rebuilt from
	 * pre, and then the argument's own membership is decided by its null-ness.
	 */
	private boolean process_List_AddMethod(Expression exp, CopyOfIsInAnalysisDFV retDfv, int ppt){
		Expression caller = ((MethodInvocation)exp).getExpression();
		assert(caller != null);
		ExprNode callerExprNode = this.JDTExpression2ExprNode(caller, ppt);
		assert(callerExprNode != null);
		List argumentExprs = ((MethodInvocation)exp).arguments();
		Expression argument = (Expression)(argumentExprs.get(0));
		ExprNode argumentExprNode = this.JDTExpression2ExprNode(argument, ppt);
		if (argumentExprNode == null)
			return false;
		
		this.addToAlreadyKnowSimpleExprNodes(callerExprNode);
		this.addToAlreadyKnowSimpleExprNodes(argumentExprNode);
		List<IsInProperty> pre = retDfv.DFValues;
		List<IsInProperty> pos = new ArrayList<IsInProperty>();
		for (IsInProperty p : pre){
			if (!p.contain(callerExprNode))
				pos.add(p);
		}
		
		List<IsInProperty> callerExprNodeRelevantProp = getPropertiesOfOpd(callerExprNode, pre);
		for (IsInProperty p : callerExprNodeRelevantProp){
			if (p.opd2.equals(callerExprNode)){
				// An element known not to be in the receiver becomes 1 if it equals the argument
				// and 3 if equality is unknown. Pairs with other codes, and pairs where the
				// receiver is the element, are kept.
				if (p.isInProbability == 2){
					int equalPossibility = this.isObjectEqual(ppt, p.opd1, argumentExprNode);
					if (equalPossibility == 0){
						pos.add(new IsInProperty(3, p.opd1, p.opd2));
					}
					else if (equalPossibility == 1){
						pos.add(new IsInProperty(1, p.opd1, p.opd2));
					}
				}
				else {
					pos.add(p);
				}
			}
			else{
				pos.add(p);
			}
		}
		// A non-null argument is now in the receiver and a null one is recorded as not in it;
		// unknown null-ness gives 3. Example: with a formula arg != null at this point, isNULL
		// returns -1 and (arg,L,1) is added.
		int isNull = this.isNULL(ppt, argumentExprNode);
		if (isNull == -1){
			pos.add(new IsInProperty(1, argumentExprNode, callerExprNode));
		}
		else if (isNull == 1){
			pos.add(new IsInProperty(2, argumentExprNode, callerExprNode));
		}
		else{
			pos.add(new IsInProperty(3, argumentExprNode, callerExprNode));
		}
		
		retDfv.DFValues = pos;
		return true;
		
	}
	
	/**
	 * Dispatches on the shapes of the two sides. Only name-to-name, name-to-creation or call, and
	 * name-to-null assignments change the facts; the other handlers return at once, leaving retDfv
	 * as it was.
	 */
	private boolean processAssignment(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv, int beforeppt){
		if (left instanceof Name){
			
			if (right instanceof Name){
				processAssignment_Name_Name(left, right, retDfv, beforeppt);
				System.out.println("**********processAssignment_Name_Name");
			}
			else if (right instanceof ClassInstanceCreation ||
					right instanceof ArrayCreation ||
					right instanceof MethodInvocation){
				processAssignment_Name_MethodCategory(left, right, retDfv, beforeppt);
			}
			else if (right instanceof NullLiteral){
				processAssignment_Name_NullLiteral(left, right, retDfv, beforeppt);
			}
			else if (right instanceof ArrayInitializer){
				processAssignment_Name_ArrayInitializer(left, right, retDfv);
			}
			else if (right instanceof ArrayAccess){
				processAssignment_Name_ArrayAccess(left, right, retDfv);
			}
			else if (right instanceof CastExpression){
				processAssignment_Name_CastExpression(left, right, retDfv);
			}
			else if (right instanceof BooleanLiteral ||
				right instanceof CharacterLiteral ||
				right instanceof NumberLiteral ||
				right instanceof StringLiteral){
				processAssignment_Name_NonNullLiteralCategory(left, right, retDfv);
			}
			else if (right instanceof ConditionalExpression){
				processAssignment_Name_ConditionalExpression(left, right, retDfv);
			}
			else if (right instanceof ParenthesizedExpression){
				processAssignment_Name_ParenthesizedExpression(left, right, retDfv);
			}
			else if (right instanceof ThisExpression){
				processAssignment_Name_ThisExpression(left, right, retDfv);
			}
			else if (right instanceof FieldAccess){
				processAssignment_Name_FieldAccess(left, right, retDfv);
				System.out.println("**********processAssignment_Name_FieldAccess");
			}
			else if (right instanceof SuperFieldAccess){
				processAssignment_Name_SuperFieldAccess(left, right ,retDfv);
			}
			else{
				processAssignment_Name_Otherwise(left, right, retDfv, beforeppt);
			}
		}
		else if (left instanceof FieldAccess){
			processAssignment_FieldAccess_(left, right, retDfv);	
			System.out.println("**********processAssignment_FieldAccess_");
		}
		else if (left instanceof SuperFieldAccess){
			processAssignment_Name_SuperFieldAccess(left, right ,retDfv);
		}
		else{
			processAssignment_Otherwise_(left, right, retDfv);
		}
		
		return true; 
	}
	
	private void processAssignment_Otherwise_(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv){
		return;
	}
	
	private void processAssignment_FieldAccess_(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv){
		return;
	}
	
	private void processAssignment_Name_Otherwise(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv, int beforeppt){
		return;
	}
	private void processAssignment_Name_SuperFieldAccess(Expression left, Expression right ,CopyOfIsInAnalysisDFV retDfv){
		return;
	}
	private void processAssignment_Name_FieldAccess(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv){
		return;
	}
	private void processAssignment_Name_ThisExpression(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv){
		return;
	}
	
	private void processAssignment_Name_ParenthesizedExpression(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv){
		return;
	}
	
	private void processAssignment_Name_ConditionalExpression(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv){
		return;
	}
	//Do nothing for the primitive type.
	private void processAssignment_Name_NonNullLiteralCategory(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv){
		return;
	}
	
	private void processAssignment_Name_CastExpression(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv){
		return;
	}
	
	private void processAssignment_Name_ArrayAccess(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv){
		return;
	}
	
	private void processAssignment_Name_ArrayInitializer(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv){
		return;
	}
	//what should be done for p if p.opd1 is equivalent to left or p.opd2 is equivalent to left?
	//remove p.
	private boolean processAssignment_Name_NullLiteral(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv, int ppt){
		// Drops every pair that mentions the assigned name, then records that null is neither
		// inside nor containing any known expression of a compatible type. Example: x = null with
		// a known list L of x's type gives (x,L,2).
		ExprNode leftExprNode = this.JDTExpression2ExprNode(left, ppt);
		if (leftExprNode == null)
			return false;
		this.addToAlreadyKnowSimpleExprNodes(leftExprNode);
		List<IsInProperty> pre = retDfv.DFValues;
		List<IsInProperty> pos = new ArrayList<IsInProperty>();
		for (IsInProperty p : pre){
			if (!p.contain(leftExprNode))
				pos.add(p);
		}
		for (ExprNode v : this.AlreadyKnowSimpleExprNodes){
			if (v.equals(leftExprNode))
				continue;
			if (this.isElementTypeOfContainer(leftExprNode, v)){
				IsInProperty p = new IsInProperty(2, leftExprNode, v);
				pos.add(p);
			}
			if (this.isElementTypeOfContainer(v, leftExprNode)){
				IsInProperty p = new IsInProperty(2, v, leftExprNode);
				pos.add(p);
			}
		}
		retDfv.DFValues = pos;
		return true;
	}

	
	//	the right is surely one of the following expressions:
	//	ClassInstanceCreation,ArrayCreation, MethodInvocation.
	//	1. ClassInstanceCreation: left is newly created container, other variables is never inside. 
	//	                          other containers never contain other variables.
	//	2. ArrayCreation: same as above
	//	3. MethodInvocation: we should look at the return type.
	private boolean processAssignment_Name_MethodCategory(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv, int ppt){
		ExprNode leftExprNode = this.JDTExpression2ExprNode(left, ppt);
		if (leftExprNode == null)
			return false;
		this.addToAlreadyKnowSimpleExprNodes(leftExprNode);
		List<IsInProperty> pre = retDfv.DFValues;
		List<IsInProperty> pos = new ArrayList<IsInProperty>();
		// The old pairs of the assigned name no longer hold, so they are removed before any new
		// ones are added.
		for (IsInProperty p : pre){
			if (!p.contain(leftExprNode))
				pos.add(p);
		}
		if (right instanceof ClassInstanceCreation ||
			right instanceof ArrayCreation){
			// Pairs recorded for the fresh object are copied onto the name, kept only where the
			// types fit as element and container. For a method call nothing is added, so the name
			// ends with no pairs.
			ExprNode rightExprNode = ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createStringConst("_ret_"), ppt);
			List<IsInProperty> rightRelevantProp = getPropertiesOfOpd(rightExprNode, pos);
			for (IsInProperty p : rightRelevantProp){
				if (p.opd1.equals(rightExprNode)){
					if (this.isElementTypeOfContainer(leftExprNode, p.opd2))
						pos.add(new IsInProperty(p.isInProbability, leftExprNode, p.opd2));
				}
				else {
					if (this.isElementTypeOfContainer(p.opd1, leftExprNode))
						pos.add(new IsInProperty(p.isInProbability, p.opd1, leftExprNode));
				}
			}
		}
		else if (right instanceof MethodInvocation){
			
		}
		
		retDfv.DFValues = pos;
		return true;
	}
	//What should we do if right is kind of container and left is kind of element?
	//This is true:  we should check whether left and right are of same type, 
	//               and recheck this problem in meet operation.
	
	//What should be done if both left and right are container but not same type?
	//This never happens. at least not true, leave it here.
	
	//What should we do if both right and left are element but not same type?
	//        Maybe there are two I's are generated for the same object. Should be true.
	private boolean processAssignment_Name_Name(Expression left, Expression right, CopyOfIsInAnalysisDFV retDfv, int ppt){
		// Copies the right-hand name's pairs onto the left-hand name. Example: pairs
		// {(a,L,1),(b,a,2)} with b = a first drop (b,a,2), since it mentions b, then add (b,L,1).
		ExprNode leftExprNode = this.JDTExpression2ExprNode(left, ppt);
		ExprNode rightExprNode = this.JDTExpression2ExprNode(right, ppt);
		// Only when both sides fail to convert does the method give up; otherwise processing goes
		// on with whatever converted.
		if (leftExprNode == null && 
			rightExprNode == null)
			return false;
		this.addToAlreadyKnowSimpleExprNodes(leftExprNode);
		this.addToAlreadyKnowSimpleExprNodes(rightExprNode);
		List<IsInProperty> pre = retDfv.DFValues;
		// These calls return the list unchanged, so pre is still the predecessor's own list; pos
		// below is built as a new list.
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, leftExprNode);
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, rightExprNode);
		List<IsInProperty> pos = new ArrayList<IsInProperty>();
		for (IsInProperty p : pre){
			if (!p.contain(leftExprNode))
				pos.add(p);
		}
		// Looks up the right-hand side's pairs in pos, after the left-hand pairs are gone, so that
		// no pair is copied from the old binding of the left-hand name.
		List<IsInProperty> rightRelevantProp = getPropertiesOfOpd(rightExprNode, pos);
		for (IsInProperty p : rightRelevantProp){
			if (p.opd1.equals(rightExprNode)){
				pos.add(new IsInProperty(p.isInProbability, leftExprNode, p.opd2));
			}
			else {
				pos.add(new IsInProperty(p.isInProbability, p.opd1, leftExprNode));
			}
		}
		retDfv.DFValues = pos;
		return true;
	}
	/**
	 * Applies one expression to a copy of this value and returns the copy; the handlers' boolean
	 * results are ignored.
	 */
	@Override
	public DFV transferAndGenerate(Expression exp) {
		// The copy holds the same property objects in a new list. The handlers either build new
		// lists or edit cloned pairs, so this value is left unchanged.
		CopyOfIsInAnalysisDFV retDfv = (CopyOfIsInAnalysisDFV)this.clone();
		retDfv.isTop = false;
		// Every handler, including null and equality lookups, reads formulas at this point before
		// the expression.
		int beforeppt = Demo.project.getPPTBeforeExp(exp);
		System.out.println("before process " + exp.toString() + " : " + retDfv.toString());
		if (exp instanceof Assignment){
			Expression left = ((Assignment)exp).getLeftHandSide();
			Expression right = ((Assignment)exp).getRightHandSide();
			this.processAssignment(left, right, retDfv, beforeppt);
		}
		else if (exp instanceof ClassInstanceCreation ||
				 exp instanceof ArrayCreation ||
				 exp instanceof MethodInvocation){
			this.process_MethodCategory(exp, retDfv, beforeppt);
		}
		else{
			this.process_Otherwise(exp, retDfv);
		}
		System.out.println("after process " + exp.toString() + " : " + retDfv.toString());
		return retDfv;
	}

	/**
	 * Maps a constructor or method binding to its declaration in the project through its id
	 * string. A result of null sends the callers down their pass-through branch, and an
	 * ArrayCreation always gives null.
	 */
	private MethodDeclaration findDeclarationFor(Expression exp){
		if (exp instanceof ClassInstanceCreation){
			IMethodBinding binding = ((ClassInstanceCreation)exp).resolveConstructorBinding();
			String methodStr = MethodUtils.getMethodIdStr(binding);
			MethodDeclaration de = Demo.project.getMethodDecFromIdString(methodStr);
			return de;
		}
		else if (exp instanceof MethodInvocation){
			IMethodBinding binding = (IMethodBinding)((MethodInvocation)exp).getName().resolveBinding();
			String methodStr = MethodUtils.getMethodIdStr(binding);
			MethodDeclaration de = Demo.project.getMethodDecFromIdString(methodStr);
			return de;
		}
		else{
			return null;
		}
	}
	
	/**
	 * Collects the formulas at a program point and converts them. The list overload returns an
	 * empty list whatever it receives.
	 */
	public List<IsInProperty> Formula2IsInProperty(Integer ppt){
		List<Formula> forms = getFormulas(ppt);
		return Formula2IsInProperty(forms);
	}
	/**
	 * Creates and registers an empty model on first access, so later readers of the same point
	 * share it.
	 */
	List<Formula> getFormulas(int ppt) {
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
		if (ppm == null) {
			ppm = new ProgramPointModel(ppt);
			Demo.projectExt.pptModels.put(ppt,  ppm);
		}
		List<Formula> forms = ppm.getFormulas();
		return forms;
	}
	
	/**
	 * Instantiates the callee's pre- and postconditions for this call, then converts the formulas
	 * at the point after the call. The conversion returns an empty list, so add() contributes
	 * nothing.
	 */
	private List<IsInProperty> getPosCinditionFor(Expression exp){
		MethodUtils.InstantiatePrePostForMethodInvocatoin(exp);
		int afterppt = Demo.project.getPPTAfterExp(exp);
		return this.Formula2IsInProperty((Integer)afterppt);
	}
	
	private List<IsInProperty> Formula2IsInProperty(List<Formula> formulas){
		return new ArrayList<IsInProperty>();
	}
	
	/**
	 * Keeps only pairs whose operands mean the same thing before and after the call.
	 */
	private List<IsInProperty> transferforwardPassMethodCall(Expression methodCall, List<IsInProperty> pre){
		List<IsInProperty> pos = new ArrayList<IsInProperty>();
		for (IsInProperty p : pre){
			if (canTransferforwardPassMethodCall(methodCall, p))
				pos.add(p);
		}
		return pos;
	}
	/**
	 * Each operand is traced back with the weakest-precondition helper from the point after the
	 * call to the point before it. Any change means the call may affect it, and fresh-memory
	 * operands are not checked.
	 */
	private boolean canTransferforwardPassMethodCall(Expression methodCall, IsInProperty p){
		int beforeppt = Demo.project.getPPTBeforeExp(methodCall);
		int afterppt = Demo.project.getPPTAfterExp(methodCall);
		ExprNode afterOpd1 = p.opd1;
		ExprNode afterOpd2 = p.opd2;
		if (!(afterOpd1 instanceof NewMemExprNode)){	
			ExprNode beforeOpd1 = WPCalculationUtils.EquivalentExpressionAtPrevPPT(afterOpd1, afterppt, beforeppt, Demo.project, false, new HashSet<>());
			if (!afterOpd1.equals(beforeOpd1))
				return false;
		}
		
		if (!(afterOpd2 instanceof NewMemExprNode)){	
			ExprNode beforeOpd2 = WPCalculationUtils.EquivalentExpressionAtPrevPPT(afterOpd2, afterppt, beforeppt, Demo.project, false, new HashSet<>());
			if (!afterOpd2.equals(beforeOpd2))
				return false;
		}
		
		return true;
	}
	/**
	 * The type tests compare printed type names by prefix. A type printed as
	 * java.util.ArrayList<...> does not pass isListType.
	 */
	private boolean isMapType(ExprNode vi){
		return vi.getType().toString().startsWith("java.util.Map");
	}
	
	private boolean isSetType(ExprNode vi){
		return vi.getType().toString().startsWith("java.util.Set");
	}
	
	private boolean isListType(ExprNode vi){
		return vi.getType().toString().startsWith("java.util.List");
	}
	
	private boolean isIteratorType(ExprNode vi){
		return vi.getType().toString().startsWith("java.util.Iterator");
	}
	/**
	 * Arrays are recognised only by the exact printed name "Array".
	 */
	private boolean isArrayType(ExprNode vi){
		return vi.getType().toString().equals("Array");
	}

	//-1: not equal; 1: equal; 0: unknown.
	private int isObjectEqual(Integer ppt, ExprNode v1, ExprNode v2){
		// Looks for facts at the given program point, creating an empty model if none exists yet.
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
		if (ppm == null) {
			ppm = new ProgramPointModel(ppt);
			Demo.projectExt.pptModels.put(ppt,  ppm);
		}
		List<Formula> forms = ppm.getFormulas();
		
		// First pass: only active formulas of the form v1 == v2 or v1 != v2, in either operand
		// order, decide the answer.
		for (Formula f : forms){
			if (!f.getStatus())
				continue;
			ExprNode fexp = f.getExpr();
			if (!(fexp instanceof EQExprNode))
				continue;
			if (((ExprNode)fexp.getOperantsNoCopy().get(0)).equals(v1) && ((ExprNode)fexp.getOperantsNoCopy().get(1)).equals(v2)){
				if (fexp.getOperator().equals("==")){
					return 1;
				}
				else if (fexp.getOperator().equals("!=")){
					return -1;
				}
			}
			if (((ExprNode)fexp.getOperantsNoCopy().get(0)).equals(v2) && ((ExprNode)fexp.getOperantsNoCopy().get(1)).equals(v1)){
				if (fexp.getOperator().equals("==")){
					return 1;
				}
				else if (fexp.getOperator().equals("!=")){
					return -1;
				}
			}
		}
		
		// Second pass: a disjunction stating that the two differ or that one of them is null also
		// counts as "not equal". Both operand orders are built and compared for equality with each
		// active disjunction.
		ExprNode neq1 = constructedObjectNEqFormula(v1, v2);
		ExprNode neq2 = constructedObjectNEqFormula(v2, v1);
		System.out.println(neq1);
		System.out.println(neq2);
		for (Formula f : forms){
			if (!f.getStatus())
				continue;
			System.out.println(f);
			ExprNode fexp = f.getExpr();
			if (!(fexp instanceof OrExprNode))
				continue;
			if (fexp.equals(neq1))
				return -1;
			if (fexp.equals(neq2))
				return -1;
		}
		
		return 0;
	}
	
	/**
	 * Builds (v1 != v2) || ((v1 == null) || (v2 == null)), nested in exactly this shape, because
	 * the match in isObjectEqual compares the whole formula.
	 */
	private ExprNode constructedObjectNEqFormula(ExprNode v1, ExprNode v2){
		ExprNode fobjEqualExpr1 = ExprNodeFactory.create("!=", v1, v2);
		ExprNode opd1Enull = ExprNodeFactory.create("==", v1, ExprNodeFactory.createConst("null"));
		ExprNode opd2Enull = ExprNodeFactory.create("==", v2, ExprNodeFactory.createConst("null"));
		ExprNode or1 = ExprNodeFactory.create("||", opd1Enull, opd2Enull);
		ExprNode or = ExprNodeFactory.create("||", fobjEqualExpr1, or1);
		return or;
	}
	
	//return whether two container is mutual:
	private int isMutual(Integer ppt, ExprNode container){
		// Always 0, which sends both the list remove and removeAll handlers down their else
		// branch.
		return 0;
	}
	
	//returnValue: -1 definitely not null; 1 definite null; 0 unknown;
	public int isNULL(Integer ppt, ExprNode e){
		// Reads only active equality formulas that compare e with an operand whose text is "null",
		// with null on either side. Example: an active formula null == e returns 1, and any other
		// formula leaves the answer at 0.
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
		if (ppm == null) {
			ppm = new ProgramPointModel(ppt);
			Demo.projectExt.pptModels.put(ppt,  ppm);
		}
		List<Formula> forms = ppm.getFormulas();
		
		for (Formula f : forms){
			if (!f.getStatus())
				continue;
			ExprNode fexp = f.getExpr();
			if (!(fexp instanceof EQExprNode))
				continue;
			if (((ExprNode)fexp.getOperantsNoCopy().get(0)).equals(e) && ((ExprNode)fexp.getOperantsNoCopy().get(1)).getText2().equals("null")){
				if (fexp.getOperator().equals("==")){
					return 1;
				}
				else if (fexp.getOperator().equals("!=")){
					return -1;
				}
			}
			if (((ExprNode)fexp.getOperantsNoCopy().get(1)).equals(e) && ((ExprNode)fexp.getOperantsNoCopy().get(0)).getText2().equals("null")){
				if (fexp.getOperator().equals("==")){
					return 1;
				}
				else if (fexp.getOperator().equals("!=")){
					return -1;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Treats an initialised declaration like an assignment to its name. A declaration without an
	 * initializer only clears isTop on the copy.
	 */
	@Override
	public DFV transferAndGenerate(VariableDeclarationFragment vdf) {
		CopyOfIsInAnalysisDFV retDfv = (CopyOfIsInAnalysisDFV)this.clone();
		retDfv.isTop = false;
		Name left = vdf.getName();
		Expression right = vdf.getInitializer();
		if (right != null) {
			int beforeppt = Demo.project.getPPTBeforeExp(right);
			processAssignment(left, right, retDfv, beforeppt);
		}
		
		return retDfv;
	}

	@Override
	public void lift(Integer ppt) {
		
	}

	/**
	 * Copies the list but shares the property objects, and shares the method context and
	 * known-expression list by reference. Handlers that edit pairs in place clone them first.
	 */
	@Override
	public DFV clone() {
		CopyOfIsInAnalysisDFV retDfv = new CopyOfIsInAnalysisDFV();
		for (IsInProperty p : this.DFValues){
			retDfv.DFValues.add(p);
		}
		retDfv.isTop = this.isTop;
		retDfv.mtdDec = this.mtdDec;
		retDfv.variables = this.variables;
		retDfv.AlreadyKnowSimpleExprNodes = this.AlreadyKnowSimpleExprNodes;
		retDfv.mtdDfvInfo = this.mtdDfvInfo;
		return retDfv;
	}
	
	/**
	 * Top prints as "universal"; otherwise each pair prints in brackets, each followed by a comma.
	 */
	@Override
	public String toString() {
		String ret = "";
		if (this.isTop)
			return "universal";
		for (IsInProperty p : this.DFValues){	
			ret += "[" + p.toString() + "], ";
		}
		return ret;
	}
	
	/**
	 * Presents the pairs as formulas marked as holding, with proof type 5. Pairs with a
	 * fresh-memory operand are skipped, code 1 becomes isIn(opd1, opd2) and code 2 becomes its
	 * negation. Code 3 yields nothing, and code 0 only prints an error.
	 */
	@Override
	public List<Formula> toFormulas(int ppt) {//transfer to Formula in order to present it.
		List<Formula> retFs = new ArrayList<Formula>();
		ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
		NameTable nTable = (NameTable)ast.getProperty("nameTable");
		for (IsInProperty p : this.DFValues){
			if (p.opd1 instanceof NewMemExprNode ||
				p.opd2 instanceof NewMemExprNode)
				continue;
			if (p.isInProbability == 1){
				ExprNode fisInExpr = ExprNodeFactory.create("isIn", p.opd1, p.opd2);
				Formula fisIn = new Formula();
				fisIn.setFormula(fisInExpr);
				fisIn.setStatus(true);
				fisIn.setProvedbyType(5);
				retFs.add(fisIn);
			}
			if (p.isInProbability == 2){
				ExprNode fisInExpr = ExprNodeFactory.createNot(ExprNodeFactory.create("isIn", p.opd1, p.opd2));
				Formula fisIn = new Formula();
				fisIn.setFormula(fisInExpr);
				fisIn.setStatus(true);
				fisIn.setProvedbyType(5);
				retFs.add(fisIn);
			}
			if (p.isInProbability == 0){
				System.err.println("The TOP value should not appear after data analysis");
				System.err.println("Something is wrong");
			}
		}
		return retFs;
	}
	
	/**
	 * origDfv is ignored, so the full formula set is returned rather than a difference.
	 */
	@Override
	public List<Formula> toFormulasDiff(DFV origDfv, int ppt) {
		return this.toFormulas(ppt);
	}

	
	/**
	 * The boundary value keeps this value's pairs, which are empty for a freshly constructed
	 * instance, but is no longer top, so meet will not treat it as the identity.
	 */
	@Override
	public DFV getBoundary() {
		CopyOfIsInAnalysisDFV retDfv = (CopyOfIsInAnalysisDFV)this.clone();
		retDfv.isTop = false;
		return retDfv;
	}
}
