/*
 * Tracks, for one method, which pairs of reference expressions are known to be equal (code 1),
 * known unequal (code 2) or unknown (code 3), as a forward data-flow value. Each transfer clones
 * the current value, dispatches on the shape of an assignment, initializer or call, removes facts
 * about the overwritten left side, and adds facts derived from the right side, from
 * allocation-site nodes or from a callee's summary. Meet merges two values pair by pair,
 * downgrading one-sided pairs to code 3. Clones share the pool of known simple expressions, the
 * variable list and the method info by reference. toFormulas turns codes 1 and 2 into == and !=
 * formulas, skipping pairs that involve an allocation-site node.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFV;
import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFVUtils;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.NewMemExprNode;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Values start as top, where meet acts as identity. The first transfer, or getBoundary, clears the
 * flag. From then on DFValues is compared as a set by equals and meet.
 */
public class ObjectEqual2AnalysisDFV extends DFV {
	MethodDeclaration mtdDec;
	DFVUtils mtdDfvInfo;
	List<VariableInfo> variables;
	/**
	 * Pool of simple expressions seen so far. The constructor seeds it with one node per variable
	 * plus the null constant, and assignment handlers add each left and right side. clone copies
	 * the reference, so every value derived from one constructor call adds to and reads the same
	 * list.
	 */
	List<ExprNode> AlreadyKnowSimpleExprNodes;
	/**
	 * Used as a set. isIn/add skip duplicates by equals, but the assignment handlers append with
	 * plain List.add.
	 */
	List<ObjectEqualProperty2> DFValues;
	boolean isTop;
	ObjectEqual2InterproceduralAnalysis interproceduralAnalysis;
	KillSetInterproceduralAnalysis killSetInterproceduralAnalysis;
	
	private static boolean isIn(ObjectEqualProperty2 en,List<ObjectEqualProperty2> vs){
		for(ObjectEqualProperty2 p:vs)
			if(en.equals(p))
				return true;
		return false;
	}
	/**
	 * Pairs are unordered: a query for (a,b) also matches a stored (b,a). The first match in list
	 * order is returned, or null if there is none.
	 */
	private static ObjectEqualProperty2 getObjectEqualProperty(ExprNode opd1,ExprNode opd2,List<ObjectEqualProperty2> vs){
		for(ObjectEqualProperty2 p:vs)
			if(p.opd1.equals(opd1)&&p.opd2.equals(opd2))
				return p;
			else if(p.opd1.equals(opd2)&&p.opd2.equals(opd1))
				return p;
		return null;
	}
	/**
	 * Keeps opds1 as given, including its order and duplicates, then appends only those opds2
	 * entries not already in the result.
	 */
	private static List<ExprNode> union(List<ExprNode> opds1,List<ExprNode> opds2){
		List<ExprNode> ret = new ArrayList<ExprNode>();
		for (ExprNode en : opds1) {
			ret.add(en);
		}
		for (ExprNode en : opds2) {
			if(!isIn(en, ret))
				ret.add(en);
		}
		return ret;
	}
	private static boolean isIn(ExprNode en,List<ExprNode> opds){
		for(ExprNode en1:opds)
			if(en.equals(en1))
				return true;
		return false;
	}
	
	/**
	 * Set equality by mutual containment, ignoring order and repeats. For example, [p,p,q] equals
	 * [q,p], while [p] against [p,q] fails in the second loop.
	 */
	private static boolean equal(List<ObjectEqualProperty2> vs1,List<ObjectEqualProperty2> vs2){
		for (ObjectEqualProperty2 p : vs1) {
			if (!isIn(p,vs2))
				return false;
		}
		for (ObjectEqualProperty2 p : vs2) {
			if (!isIn(p,vs1))
				return false;
		}
		return true;
	}
	
	private void add(ObjectEqualProperty2 p,List<ObjectEqualProperty2> list){
		if(isIn(p,list))
			return;
		list.add(p);
		return;
	}
	private void add(List<ObjectEqualProperty2> from,List<ObjectEqualProperty2> to){
		for(ObjectEqualProperty2 p:from){
			add(p,to);
		}
		return;
	}
	/**
	 * Shallow copy: the new list holds the same property objects, so only membership changes stay
	 * private to the copy.
	 */
	private static List<ObjectEqualProperty2> clone(List<ObjectEqualProperty2> vs){
		List<ObjectEqualProperty2> ret = new ArrayList<ObjectEqualProperty2>();
		for(ObjectEqualProperty2 p:vs)
			ret.add(p);
		return ret;
	}
	/**
	 * Matches an operand exactly by equals. getPropertiesOfContain below selects through the
	 * operands' contains test instead.
	 */
	private static List<ObjectEqualProperty2> getPropertiesOfOpd(ExprNode opd,List<ObjectEqualProperty2> vs){
		List<ObjectEqualProperty2> ret = new ArrayList<ObjectEqualProperty2>();
		for (ObjectEqualProperty2 p : vs) {
			if(p.opd1.equals(opd)||p.opd2.equals(opd))
				ret.add(p);
		}
		return ret;
	}
	private static List<ObjectEqualProperty2> getPropertiesOfContain(ExprNode e,List<ObjectEqualProperty2> vs){
		List<ObjectEqualProperty2> ret = new ArrayList<ObjectEqualProperty2>();
		for (ObjectEqualProperty2 p : vs) {
			if(p.opd1.contains(e)||p.opd2.contains(e))
				ret.add(p);
		}
		return ret;
	}

	/**
	 * Only the property sets are compared. isTop and the method are ignored, so a top value equals
	 * any non-top value whose list is empty.
	 */
	public boolean equals(Object obj){
		if(!(obj instanceof ObjectEqual2AnalysisDFV)){
			return false;
		}
		ObjectEqual2AnalysisDFV dfv = (ObjectEqual2AnalysisDFV) obj;
		return ObjectEqual2AnalysisDFV.equal(dfv.DFValues, DFValues);
	}
	
	/**
	 * A member variable's name node is flagged, then rewritten through replaceMemberVarByThis so
	 * it matches how field accesses are represented. The VariableInfo type is attached for the
	 * later isTypeCompatible checks.
	 */
	private ExprNode VariableInfoToExprNode(VariableInfo v){
		ExprNode en = ExprNodeUtils.GetExprNodeFromString(v.getName());
		if(v.isMemberVariable()){
			BasicExprNode ben = (BasicExprNode)en;
			ben.setMemberVariableFlag(true);
			en = ExprNodeUtils.replaceMemberVarByThis(en, en.text);
		}
		en.setType(v.getType());
		return en;
	}
	
	/**
	 * Accepts only names, qualified names, field accesses and array accesses built entirely from
	 * simple parts, plus the null literal. Anything else is logged and rejected. For example, a[i]
	 * is simple, but a[0] is not, because the NumberLiteral index falls through to the final
	 * false.
	 */
	private static boolean isSimpleExpression(Expression exp){
		if(exp instanceof ArrayAccess){
			ArrayAccess arrayAccess = (ArrayAccess)exp;
			boolean arrayNodeIsSimpleExpression = isSimpleExpression(arrayAccess.getArray());
			boolean indexNodeIsSimpleExpression = isSimpleExpression(arrayAccess.getIndex());
			if(arrayNodeIsSimpleExpression && indexNodeIsSimpleExpression)
				return true;
			else 
				return false;
		}else if(exp instanceof FieldAccess){
			FieldAccess fidAccess = (FieldAccess)exp;
			boolean objExprIsSimpleExpression = isSimpleExpression(fidAccess.getExpression());
			if(!objExprIsSimpleExpression)
				return false;
			String fldName = fidAccess.getName().getIdentifier();
			if(fldName == null)
				return false;
			else 
				return true;
		}else if(exp instanceof Name){
			if(exp instanceof SimpleName){
				String vName = ((SimpleName)exp).getIdentifier();
				if(vName==null)
					return false;
				else 
					return true;
			}else if(exp instanceof QualifiedName){
				QualifiedName qfname = (QualifiedName)exp;
				boolean objExprIsSimpleExpression = isSimpleExpression(qfname.getQualifier());
				if(!objExprIsSimpleExpression)
					return false;
				String fldName = qfname.getName().getIdentifier();
				if(fldName == null)
					return false;
				else 
					return true;
			}else{
				System.err.println("error in JDTExpression2ExprNode: we can not convert "+exp.toString());
				return false;
			}
		}else if(exp instanceof NullLiteral){
			return true;
		}else if(exp instanceof SuperFieldAccess){
			System.err.println("error in JDTExpression2ExprNode: we can not convert "+exp.toString());
			return false;
		}else if(exp instanceof ThisExpression){
			System.err.println("error in JDTExpression2ExprNode: we can not convert "+exp.toString());
			return false;
		}
		System.err.println("error in JDTExpression2ExprNode: we can not convert "+exp.toString());
		return false;
	}
	/**
	 * Returns null for every non-simple expression, so callers must check the result. The type
	 * comes from the JDT resolved binding, so unresolved bindings flow into TypeUtils.
	 */
	private static ExprNode JDTExpression2ExprNode(Expression exp){
		if(isSimpleExpression(exp)){
			ExprNode ret = ExprNodeUtils.constructAntlrExprNode(exp);
			TypeForExprNode type = TypeUtils.getTypeFromJDTType(exp.resolveTypeBinding());
			ret.setType(type);
			return ret;
		}
		System.err.println("error in JDTExpression2ExprNode: we can not convert "+exp.toString());
		return null;
	}
	
	/**
	 * The variable list is the method's name table, extended with the member and static entries
	 * from the wider table. Each becomes a pooled node alongside null. The value starts as top
	 * with an empty list, which meet requires (see its assert).
	 */
	public ObjectEqual2AnalysisDFV(MethodDeclaration mtd,ObjectEqual2InterproceduralAnalysis interproceduralAnalysis,KillSetInterproceduralAnalysis killSetInterproceduralAnalysis){
		this.mtdDec = mtd;
		variables = DFVUtils.getAllNameTable(mtd);
		List<VariableInfo> tmp = DFVUtils.getAllNameAndMemberVariableTable(mtd);
		for(VariableInfo v: tmp){
			if(v.isMemberVariable()||v.isStaticVar()){
				variables.add(v);
			}
		}
		System.out.println(variables);
		AlreadyKnowSimpleExprNodes=new ArrayList<ExprNode>();
		for(VariableInfo v:variables){
			ExprNode en = VariableInfoToExprNode(v);
			AlreadyKnowSimpleExprNodes.add(en);
		}
		ExprNode nullNode = ExprNodeFactory.createConst("null");
		addToAlreadyKnowSimpleExprNodes(nullNode);
		DFValues=new ArrayList<ObjectEqualProperty2>();
		isTop=true;
		mtdDfvInfo=new DFVUtils(mtd);
		this.interproceduralAnalysis = interproceduralAnalysis;
		this.killSetInterproceduralAnalysis = killSetInterproceduralAnalysis;
	}
	
	/**
	 * Leaves mtdDec, variables, the pool and mtdDfvInfo unset. clone fills them in from its source
	 * right after calling this.
	 */
	public ObjectEqual2AnalysisDFV(ObjectEqual2InterproceduralAnalysis interproceduralAnalysis,KillSetInterproceduralAnalysis killSetInterproceduralAnalysis){
		this.DFValues=new ArrayList<ObjectEqualProperty2>();
		this.isTop=true;
		this.interproceduralAnalysis = interproceduralAnalysis;
		this.killSetInterproceduralAnalysis = killSetInterproceduralAnalysis;
	}

	/**
	 * When neither side is top, each pair in this value is looked up unordered in the other. Found
	 * pairs are combined by ObjectEqualProperty2.meet, and pairs present on only one side become
	 * code 3. Example: this {(a,b,1)}, other {(b,a,2),(c,d,1)} gives [ (a,b,1).meet((b,a,2)),
	 * (c,d,3) ].
	 */
	public boolean meet(DFV dfv) {
		ObjectEqual2AnalysisDFV objeqDFV = (ObjectEqual2AnalysisDFV)dfv;
		boolean modified = false;
		if(isTop&&objeqDFV.isTop){
			assert DFValues.size()==0&&objeqDFV.DFValues.size()==0;
			return false;
		}
		else if(isTop){
			// Top is the identity: this value becomes a shallow copy of the other and reports a
			// change.
			DFValues = ObjectEqual2AnalysisDFV.clone(objeqDFV.DFValues);
			isTop=false;
			return true;
		}
		else if(objeqDFV.isTop)
			return false;
		else{
			List<ObjectEqualProperty2> tmpDFValues = new ArrayList<ObjectEqualProperty2>();
			List<ObjectEqualProperty2> usedP2 = new ArrayList<ObjectEqualProperty2>();
			for (ObjectEqualProperty2 p1 : DFValues) {
				ObjectEqualProperty2 p2 = getObjectEqualProperty(p1.opd1, p1.opd2, objeqDFV.DFValues);
				if(p2==null){
					tmpDFValues.add(new ObjectEqualProperty2(3,p1.opd1,p1.opd2));
					continue;
				}
				usedP2.add(p2);
				ObjectEqualProperty2 r = p1.meet(p2);
				assert r!=null;
				tmpDFValues.add(r);
			}
			for (ObjectEqualProperty2 p2 : objeqDFV.DFValues) {
				if(!ObjectEqual2AnalysisDFV.isIn(p2, usedP2)){
					tmpDFValues.add(new ObjectEqualProperty2(3,p2.opd1,p2.opd2));
				}
			}
			// The change flag compares as sets, so a reordered but identical result is reported as
			// unchanged. The framework's fixpoint loop can then stop.
			modified = !(ObjectEqual2AnalysisDFV.equal(tmpDFValues, DFValues));
			DFValues = tmpDFValues;
		}
		return modified;
	}

	String getNameofSimpleName(SimpleName exp,NameTable nTable){
		return exp.getIdentifier();
	}
	
	
	/**
	 * Deduplicated by equals, so repeated assignments to the same variable do not grow the shared
	 * pool.
	 */
	private void addToAlreadyKnowSimpleExprNodes(ExprNode simpleExprNode){
		if(!ObjectEqual2AnalysisDFV.isIn(simpleExprNode, AlreadyKnowSimpleExprNodes)){
			AlreadyKnowSimpleExprNodes.add(simpleExprNode);
		}
	}
	
	/**
	 * Order matters. Allocation-site facts are first projected onto both sides. Then every fact
	 * mentioning the left side is dropped. The right side's surviving facts are copied onto the
	 * left, and finally left == right is added. Example: pre {(y,z,2)}, x = y gives
	 * {(y,z,2),(x,z,2),(x,y,1)}.
	 */
	private boolean processAssignment_Name_Name(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv,int ppt){
		ExprNode leftExprNode = JDTExpression2ExprNode(left);
		ExprNode rightExprNode = JDTExpression2ExprNode(right);
		if(leftExprNode==null&&rightExprNode==null)
			return false;
		addToAlreadyKnowSimpleExprNodes(leftExprNode);
		addToAlreadyKnowSimpleExprNodes(rightExprNode);
		List<ObjectEqualProperty2> pre = retDfv.DFValues;
		// The helper works on a copy, so retDfv.DFValues is only replaced at the end.
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, leftExprNode);
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, rightExprNode);
		List<ObjectEqualProperty2> pos = new ArrayList<ObjectEqualProperty2>();
		// Killing before copying ensures no fact about the old value of the left side survives or
		// is copied back through the right side.
		for (ObjectEqualProperty2 p : pre) {
			if(!p.contain(leftExprNode)){
				pos.add(p);
			}
		}
		// leftExpr 与rightExpr及 rightExpr 相关的 equalProbability 都要变化
		List<ObjectEqualProperty2> rightRelevantProp = ObjectEqual2AnalysisDFV.getPropertiesOfOpd(rightExprNode, pos);
		for (ObjectEqualProperty2 p : rightRelevantProp) {
			if(p.opd1.equals(rightExprNode)){
				pos.add(new ObjectEqualProperty2(p.equalProbability,leftExprNode,p.opd2));
			}else{
				pos.add(new ObjectEqualProperty2(p.equalProbability,leftExprNode,p.opd1));
			}
		}
		pos.add(new ObjectEqualProperty2(1,leftExprNode,rightExprNode));
		retDfv.DFValues = pos;
		return true;
	}
	
	/**
	 * For each fact "operand == allocation node", code 2 is derived between that operand and
	 * ordinaryExpr, provided the types fit. This is skipped when ordinaryExpr is already recorded
	 * as code 1 or 3 against the same allocation node. Example: values {(new@5,a,1)}, with b of
	 * a's type and no (b,new@5) pair, gives an added (a,b,2). Lookups read the original list;
	 * additions go only to the copy.
	 */
	private List<ObjectEqualProperty2> preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(List<ObjectEqualProperty2> values,ExprNode ordinaryExpr){
		List<ObjectEqualProperty2> ret = clone(values);
		for(ObjectEqualProperty2 p:values){
			if(p.opd1 instanceof NewMemExprNode&&p.equalProbability==1){
				ObjectEqualProperty2 ordinaryExprRelevantProp = ObjectEqual2AnalysisDFV.getObjectEqualProperty(ordinaryExpr, p.opd1, values);
				if(ordinaryExprRelevantProp!=null){
					if(ordinaryExprRelevantProp.equalProbability!=3&&ordinaryExprRelevantProp.equalProbability!=1
							&&isTypeCompatible(p.opd2, ordinaryExpr)){
						ret.add(new ObjectEqualProperty2(2,p.opd2,ordinaryExpr));
					}
				}else{
					if(isTypeCompatible(p.opd2, ordinaryExpr)){
						ret.add(new ObjectEqualProperty2(2,p.opd2,ordinaryExpr));
					}
				}
			}
			if(p.opd2 instanceof NewMemExprNode&&p.equalProbability==1){
				ObjectEqualProperty2 ordinaryExprRelevantProp = ObjectEqual2AnalysisDFV.getObjectEqualProperty(ordinaryExpr, p.opd2, values);
				if(ordinaryExprRelevantProp!=null){
					if(ordinaryExprRelevantProp.equalProbability==3||ordinaryExprRelevantProp.equalProbability==1){
						continue;
					}else if(isTypeCompatible(p.opd1, ordinaryExpr)){
						ret.add(new ObjectEqualProperty2(2,p.opd1,ordinaryExpr));
					}
				}else{
					if(isTypeCompatible(p.opd1, ordinaryExpr)){
						ret.add(new ObjectEqualProperty2(2,p.opd1,ordinaryExpr));
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Models a fresh allocation. Old facts about the node are discarded, and each pooled
	 * expression is marked unequal (code 2) to it. Any other node, including the null constant
	 * passed by processAssignment_Name_NullLiteral, gets back the same list object unchanged.
	 */
	private List<ObjectEqualProperty2> preocessSpecialExprBeforeOrdinaryProcess(List<ObjectEqualProperty2> values,ExprNode specialExpr){
		List<ObjectEqualProperty2> ret = new ArrayList<ObjectEqualProperty2>();
		if(specialExpr instanceof NewMemExprNode){
			for(ObjectEqualProperty2 p:values){
				if(!p.contain(specialExpr)){
					ret.add(p);
				}
			}
			for(ExprNode v:AlreadyKnowSimpleExprNodes){
				ret.add(new ObjectEqualProperty2(2,v,specialExpr));
			}
			return ret;
		}
		return values;
	}
	/**
	 * Handles left = new ..., left = new T[...] and left = call(...). The left side is killed as
	 * in the other handlers. A creation links the left to the allocation node built from "_ret_"
	 * and ppt. A call brings in the result facts recorded at the program point before the call.
	 */
	private boolean processAssignment_Name_MethodCategory(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv,int ppt){
		ExprNode leftExprNode = JDTExpression2ExprNode(left);
		if(leftExprNode==null)
			return false;
		addToAlreadyKnowSimpleExprNodes(leftExprNode);
		List<ObjectEqualProperty2> pre = clone(retDfv.DFValues);
		List<ObjectEqualProperty2> pos = new ArrayList<ObjectEqualProperty2>();
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, leftExprNode);
		for (ObjectEqualProperty2 p : pre) {
			if(!p.contain(leftExprNode)){
				pos.add(p);
			}
		}
		if(right instanceof ClassInstanceCreation||right instanceof ArrayCreation){
			ExprNode rightExprNode = null;
			List<ObjectEqualProperty2> rightRelevantProp = new ArrayList<ObjectEqualProperty2>();
			// The node is built from the same "_ret_" constant and program point, so by equals it
			// matches the one process_MethodCategory creates when given the same point. The facts
			// gathered there are then found here.
			rightExprNode = ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createStringConst("_ret_"), ppt);
			rightRelevantProp = ObjectEqual2AnalysisDFV.getPropertiesOfOpd(rightExprNode, pos);
			// Each fact about the allocation node is copied with the left side in the node's
			// place, provided the types are compatible. Example: (new@7,null,2) becomes (null,x,2)
			// for a class-typed x.
			for (ObjectEqualProperty2 p : rightRelevantProp) {
				if(p.opd1.equals(rightExprNode)){
					if(isTypeCompatible(leftExprNode, p.opd2)){
						pos.add(new ObjectEqualProperty2(p.equalProbability,p.opd2,leftExprNode));
					}
				}else{
					if(isTypeCompatible(leftExprNode, p.opd1)){
						pos.add(new ObjectEqualProperty2(p.equalProbability,p.opd1,leftExprNode));
					}
				}
			}
			pos.add(new ObjectEqualProperty2(1,leftExprNode,rightExprNode));
			Demo.project.getPPTBeforeExp(right);
		}else if(right instanceof MethodInvocation){
			int beforMethodPpt = Demo.project.getPPTBeforeExp(right);
			List<ObjectEqualProperty2> instantiateResultRelevantProp = instantiate_MethodCategoryResultProperties(leftExprNode, beforMethodPpt, pos);
			add(instantiateResultRelevantProp, pos);
		}
		retDfv.DFValues=pos;
		return true;
	}
	/**
	 * 将返回值的的属性 经过条件及左值代入，使其适用于调用者。
	 * @param left	出现在调用者上下文中。
	 */
	private List<ObjectEqualProperty2> instantiate_MethodCategoryResultProperties(ExprNode left,int ppt,List<ObjectEqualProperty2> pre){
		System.out.println(pre);
		// Works on facts that contain the AT(result, ppt) node. The formal name "result"+ppt is
		// replaced by the caller's left expression in both operands. For ppt 12, "result12" inside
		// each operand becomes x. The code is kept as is.
		List<ObjectEqualProperty2> instantiateResultRelevantProp = new ArrayList<ObjectEqualProperty2>();
		ExprNode result = ExprNodeFactory.createResultExprNode(ppt,null);
		ExprNode resultAtExpr = ExprNodeFactory.createAT(result, ppt);
		List<ObjectEqualProperty2> resultRelevantProp = new ArrayList<ObjectEqualProperty2>();
		resultRelevantProp = ObjectEqual2AnalysisDFV.getPropertiesOfContain(resultAtExpr, pre);
		System.out.println(resultRelevantProp);
		System.out.println(resultAtExpr);
		for (ObjectEqualProperty2 p : resultRelevantProp) {
			System.out.println(p);
			List<ExprNode> realParas = new ArrayList<ExprNode>();
			realParas.add(left);
			List<String> formalParasNames = new ArrayList<String>();
			formalParasNames.add("result"+ppt);
			ExprNode instantiatedOpd1 = SubstitutionUtils.substituteExprsInOneStep(p.opd1, formalParasNames, realParas);
			ExprNode instantiatedOpd2 = SubstitutionUtils.substituteExprsInOneStep(p.opd2, formalParasNames, realParas);
			System.out.println(instantiatedOpd1);
			System.out.println(instantiatedOpd2);
			instantiateResultRelevantProp.add(new ObjectEqualProperty2(p.equalProbability,instantiatedOpd1,instantiatedOpd2));
		}
		return instantiateResultRelevantProp;
	}
	
	/**
	 * Only facts whose non-allocation operands are outside the callee's kill set survive the call.
	 * An operand that is an allocation-site node never causes a drop.
	 */
	private List<ObjectEqualProperty2> transferforwardPassMethodCall(Expression methodCall, List<ObjectEqualProperty2> pre) {
		List<ObjectEqualProperty2> pos = new ArrayList<ObjectEqualProperty2>();
		// killSet
		Set<ExprNode> killSet = KillSetAnalysisDFV.instantiateMethodInvocation(methodCall,killSetInterproceduralAnalysis,mtdDec);
		for (ObjectEqualProperty2 p : pre) {
			if(canTransferforwardPassMethodCall(methodCall,p,pre,killSet)){
				pos.add(p);
			}
		}
		return pos;
	}
	private boolean canTransferforwardPassMethodCall(Expression methodCall,ObjectEqualProperty2 p, List<ObjectEqualProperty2> pre,Set<ExprNode> killSet) {
		Demo.project.getPPTBeforeExp(methodCall);
		Demo.project.getPPTAfterExp(methodCall);
		// operand1
		if(p.opd1 instanceof NewMemExprNode){
			// 不做任何处理，以后可能有用
		}else if(killSet.contains(p.opd1)){
			return false;
		}
		// operand2
		if(p.opd2 instanceof NewMemExprNode){
			// 不做任何处理
		}else if(killSet.contains(p.opd2)){
			return false;
		}
		return true;
	}
	
	/**
	 * For left = null: the left side is killed and left == null (code 1) is added. Example: pre
	 * {(x,y,1)} with x = null gives {(x,null,1)}.
	 */
	private boolean processAssignment_Name_NullLiteral(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv,int ppt){
		ExprNode leftExprNode = JDTExpression2ExprNode(left);
		ExprNode nullExprNode = JDTExpression2ExprNode(right);
		if(leftExprNode==null)
			return false;
		addToAlreadyKnowSimpleExprNodes(leftExprNode);
		addToAlreadyKnowSimpleExprNodes(nullExprNode);
		List<ObjectEqualProperty2> pre = retDfv.DFValues;
		pre = preocessSpecialExprBeforeOrdinaryProcess(pre, ExprNodeFactory.createConst("null"));
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, leftExprNode);
		List<ObjectEqualProperty2> pos = new ArrayList<ObjectEqualProperty2>();
		for (ObjectEqualProperty2 p : pre) {
			if(!p.contain(leftExprNode)){
				pos.add(p);
			}
		}
		ObjectEqualProperty2 p = new ObjectEqualProperty2(1,leftExprNode,nullExprNode);
		pos.add(p);
		retDfv.DFValues = pos;
		return true;
	}
	
	/**
	 * For right sides the analysis cannot model, the left side loses all facts. It is then paired
	 * with code 3 against every pooled expression of a compatible type. The left node is pooled
	 * first, so it is among them.
	 */
	private boolean processAssignment_Name_Otherwise(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv,int ppt){
		System.out.println("*************************************"+ppt);
		ExprNode leftExprNode = JDTExpression2ExprNode(left);
		if(leftExprNode==null)
			return false;
		addToAlreadyKnowSimpleExprNodes(leftExprNode);
		List<ObjectEqualProperty2> pre = retDfv.DFValues;
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, leftExprNode);
		List<ObjectEqualProperty2> pos = new ArrayList<ObjectEqualProperty2>();
		for (ObjectEqualProperty2 p : pre) {
			if(!p.contain(leftExprNode)){
				pos.add(p);
			}
		}
		for(ExprNode v:AlreadyKnowSimpleExprNodes){
			if(isTypeCompatible(leftExprNode, v)){
				ObjectEqualProperty2 p = new ObjectEqualProperty2(3,leftExprNode,v);
				pos.add(p);
			}
		}
		retDfv.DFValues = pos;
		return true;
	}
	
	private boolean processAssignment_FieldAccess_(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv){
		return true;
	}
	
	private boolean processAssignment_Otherwise_(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv){
		// 暂不处理
		return true;
	}
	private boolean processAssignment_Name_SuperFieldAccess(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv){
		// 暂不处理
		return true;
	}
	private boolean processAssignment_Name_FieldAccess(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv){
		// 暂不处理
		return true;
	}
	private boolean processAssignment_Name_ThisExpression(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv){
		// 暂不处理
		return true;	
		}
	private boolean processAssignment_Name_ParenthesizedExpression(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv){
		// 暂不处理
		return true;	
		}
	private boolean processAssignment_Name_ConditionalExpression(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv){
		// 暂不处理
		return true;	
	}
	private boolean processAssignment_Name_NonNullLiteralCategory(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv){
		// 暂不处理
		return true;	
	}
	private boolean processAssignment_Name_CastExpression(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv){
		// 暂不处理
		return true;	
	}
	private boolean processAssignment_Name_ArrayAccess(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv){
		// 暂不处理
		return true;	
	}
	private boolean processAssignment_Name_ArrayInitializer(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv){
		// 暂不处理
		return true;	
	}
	/**
	 * The null constant is compatible with any class- or interface-typed node. Otherwise the two
	 * types must be equal. For example, null against an int-typed node gives false.
	 */
	private boolean isTypeCompatible(ExprNode v1,ExprNode v2){
		ExprNode nullNode = ExprNodeFactory.createConst("null");
		if(v1.equals(nullNode)||v2.equals(nullNode)){
			if(v1.equals(nullNode)&&v2.getType().isClassOrInterface())
				return true;
			if(v2.equals(nullNode)&&v1.getType().isClassOrInterface())
				return true;
			assert v2.equals(nullNode)||v1.equals(nullNode);
			return false;
		}else{
			return v1.getType().equals(v2.getType());
		}
	}
	
	/**
	 * Dispatches on the shapes of the left and right sides. Handlers write to retDfv but pool
	 * expressions through this, which shares its list with retDfv. Handler return values are
	 * ignored, and this method always reports true.
	 */
	private boolean processAssignment(Expression left,Expression right,ObjectEqual2AnalysisDFV retDfv,int beforeppt){
		if (left instanceof Name) {
			if (right instanceof Name) {
				this.processAssignment_Name_Name(left, right, retDfv, beforeppt);
				System.out.println("**********processAssignment_Name_Name");
			} else if (right instanceof ClassInstanceCreation
					|| right instanceof ArrayCreation
					|| right instanceof MethodInvocation) {
				this.processAssignment_Name_MethodCategory(left, right, retDfv, beforeppt);
			} else if (right instanceof NullLiteral) {
				this.processAssignment_Name_NullLiteral(left, right, retDfv, beforeppt);
			} else if (right instanceof ArrayInitializer) {
				this.processAssignment_Name_ArrayInitializer(left, right, retDfv);
			} else if (right instanceof ArrayAccess) {
				this.processAssignment_Name_ArrayAccess(left, right, retDfv);
			} else if (right instanceof CastExpression) {
				this.processAssignment_Name_CastExpression(left, right, retDfv);
			} else if (right instanceof BooleanLiteral
					|| right instanceof CharacterLiteral
					|| right instanceof NumberLiteral
					|| right instanceof StringLiteral) {
				this.processAssignment_Name_NonNullLiteralCategory(left, right, retDfv);
			} else if (right instanceof ConditionalExpression) {
				this.processAssignment_Name_ConditionalExpression(left, right, retDfv);
			} else if (right instanceof ParenthesizedExpression) {
				this.processAssignment_Name_ParenthesizedExpression(left, right, retDfv);
			} else if (right instanceof ThisExpression) {
				this.processAssignment_Name_ThisExpression(left, right, retDfv);
			} else if (right instanceof FieldAccess) {
				this.processAssignment_Name_FieldAccess(left, right, retDfv);
				System.out.println("**********processAssignment_Name_FieldAccess");
			} else if (right instanceof SuperFieldAccess) {
				this.processAssignment_Name_SuperFieldAccess(left, right, retDfv);
			} else {
				System.out.println("------------------------" + left + "=" + right);
				this.processAssignment_Name_Otherwise(left, right, retDfv, beforeppt);
			}
		} else if (left instanceof FieldAccess) {
			this.processAssignment_FieldAccess_(left, right, retDfv);
			System.out.println("**********processAssignment_FieldAccess_");
		} else if (left instanceof SuperFieldAccess) {
			this.processAssignment_Name_SuperFieldAccess(left, right, retDfv);
		} else {
			this.processAssignment_Otherwise_(left, right, retDfv);
		}
		return true; 
	}
	
	/**
	 * For a creation, the allocation node is refreshed first. If the callee's declaration is in
	 * the project, facts killed by the call are dropped. Then the callee's instantiated
	 * postcondition is added, and for creations, allocation != null. An ArrayCreation has no
	 * declaration (findDeclarationFor returns null), so only the refresh applies.
	 */
	private boolean process_MethodCategory(Expression exp,ObjectEqual2AnalysisDFV retDfv,int ppt){
		List<ObjectEqualProperty2> pre = ObjectEqual2AnalysisDFV.clone(retDfv.DFValues);
		List<ObjectEqualProperty2> pos = new ArrayList<ObjectEqualProperty2>();
		if(exp instanceof ClassInstanceCreation||exp instanceof ArrayCreation){
			ExprNode rightExprNode = ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createStringConst("_ret_"), ppt);
			pre = this.preocessSpecialExprBeforeOrdinaryProcess(pre, rightExprNode);
		}
		if(findDeclarationFor(exp)!=null){
			// transfer
			pos = this.transferforwardPassMethodCall(exp,pre);
			// method call pos
			add(this.getPosCinditionFor(exp), pos);
			// Expr!=null
			if(exp instanceof ClassInstanceCreation||exp instanceof ArrayCreation){
				ExprNode rightExprNode = ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createStringConst("_ret_"), ppt);
				ExprNode nullNode = ExprNodeFactory.createConst("null");
				add(new ObjectEqualProperty2(2,rightExprNode,nullNode), pos);
			}
		}else{
			pos = pre;
		}
		retDfv.DFValues = pos;
		return true;
	}
	
	private boolean process_Otherwise(Expression exp,ObjectEqual2AnalysisDFV retDfv){
		return true;
	}
	
	/**
	 * Returns a new value; this one changes only through the shared pool. Clearing isTop on the
	 * copy makes even an unhandled expression yield a non-top value.
	 */
	public DFV transferAndGenerate(Expression exp) {
		ObjectEqual2AnalysisDFV retDfv = (ObjectEqual2AnalysisDFV)this.clone();
		retDfv.isTop=false;
		int beforeppt = Demo.project.getPPTBeforeExp(exp);
		System.out.println("before process "+exp.toString()+" : "+retDfv.toString());
		if(exp instanceof Assignment){
			Expression left = ((Assignment)exp).getLeftHandSide();
			Expression right = ((Assignment)exp).getRightHandSide();
			this.processAssignment(left, right, retDfv, beforeppt);
		}else if(	exp instanceof ClassInstanceCreation||
					exp instanceof ArrayCreation||
					exp instanceof MethodInvocation){
			this.process_MethodCategory(exp, retDfv, beforeppt);
		}else{
			this.process_Otherwise(exp, retDfv);
		}
		System.out.println("after process "+exp.toString()+" : "+retDfv.toString());
		return retDfv;
	}
	
	/**
	 * Resolves the binding to an id string and looks it up in the project. Calls to methods
	 * without a project declaration, and every other expression kind, give null.
	 */
	private static MethodDeclaration findDeclarationFor(Expression exp){
		if(exp instanceof ClassInstanceCreation){
			IMethodBinding binding = ((ClassInstanceCreation) exp).resolveConstructorBinding();
			String methodStr = MethodUtils.getMethodIdStr(binding);
			MethodDeclaration de = Demo.project.getMethodDecFromIdString(methodStr);
			return de;
		}else if(exp instanceof MethodInvocation){
			IMethodBinding binding = (IMethodBinding)((MethodInvocation) exp).getName().resolveBinding();
			String methodStr = MethodUtils.getMethodIdStr(binding);
			MethodDeclaration de = Demo.project.getMethodDecFromIdString(methodStr);
			return de;
		}
		return null;
	}
	private List<ObjectEqualProperty2> getPosCinditionFor(Expression exp){
		return instantiateMethodInvocation(exp,interproceduralAnalysis,mtdDec);
	}
	
	/**
	 * Builds two parallel lists: names [this?, ret, params...] and real values [receiver?,
	 * result-after-call, args...]. The positions line up only when the argument count equals the
	 * parameter count. Example: o.m(a,b) with parameters p,q maps this to o, ret to the result
	 * node, p to a and q to b. A call without an explicit receiver leaves "this" unmapped.
	 */
	public static List<ObjectEqualProperty2> instantiateMethodInvocation(Expression callee,ObjectEqual2InterproceduralAnalysis interproceduralAnalysis,MethodDeclaration caller){
		List<ObjectEqualProperty2> result = new ArrayList<ObjectEqualProperty2>();
		MethodDeclaration md = findDeclarationFor(callee);
		if(md==null){
			System.err.println("we can not find MethodDeclaration of "+callee.toString());
			return result;
		}
		List<ObjectEqualProperty2> pos = interproceduralAnalysis.getMethodPos(md).DFValues; // 其中含有 result
		List<SingleVariableDeclaration> formalParas = md.parameters();
		List<ExprNode> realParas = new ArrayList<ExprNode>();
		List<String> formalParasNames = new ArrayList<String>();
		List<Expression> args;
		if(callee instanceof MethodInvocation){
			args = ((MethodInvocation) callee).arguments();
			Expression objExp = ((MethodInvocation) callee).getExpression();
			ExprNode objExprNode = null;
			if(objExp!=null){
				objExprNode = JDTExpression2ExprNode(objExp);
				realParas.add(objExprNode);
				formalParasNames.add("this");
			}
		}else if(callee instanceof ClassInstanceCreation){
			args = ((ClassInstanceCreation) callee).arguments();
		}else{
			System.err.println(callee.toString() + "is not MethodInvocation/ClassInstanceCreation!");
			return result;
		}
		int pptAfterInv = Demo.project.getPPTAfterExp(callee);
		realParas.add(ExprNodeFactory.createResultExprNode(pptAfterInv, null));
		formalParasNames.add("ret");
		for (SingleVariableDeclaration svd : formalParas) {
			formalParasNames.add(svd.getName().getIdentifier());
		}
		// 函数参数
		for (Expression arg : args) {
			ExprNode argNode = JDTExpression2ExprNode(arg);
			realParas.add(argNode);
		}
		// 将 formalParasNames 代入 realParas
		for (ObjectEqualProperty2 p : pos) {
			ExprNode instantiatedOpd1Expr = SubstitutionUtils.substituteExprsInOneStep(p.opd1,formalParasNames,realParas);
			ExprNode instantiatedOpd2Expr = SubstitutionUtils.substituteExprsInOneStep(p.opd2,formalParasNames,realParas);
			result.add(new ObjectEqualProperty2(p.equalProbability, instantiatedOpd1Expr, instantiatedOpd2Expr));
		}
		return result;
	}
	
	/**
	 * Only formulas whose status is true are consulted. The first EQExprNode comparing e with an
	 * operand whose text is "null" decides: == gives 1, != gives -1. If no formula matches, the
	 * result is 0. A program point without a model gets an empty one stored in projectExt as a
	 * side effect.
	 */
	public int isNULL(Integer ppt,ExprNode e){
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
		if(ppm==null){
			ppm = new ProgramPointModel(ppt);
			Demo.projectExt.pptModels.put(ppt, ppm);
		}
		List<Formula> forms = ppm.getFormulas();
		for(Formula f:forms){
			if(!f.getStatus())
				continue;
			ExprNode fexp = f.getExpr();
			if(fexp instanceof EQExprNode){
				if(fexp.getOperantsNoCopy().get(0).equals(e)&&fexp.getOperantsNoCopy().get(1).getText2().equals("null")){
					if(fexp.getOperator().equals("==")){
						return 1;
					}else if(fexp.getOperator().equals("!=")){
						return -1;
					}
				}
				if(fexp.getOperantsNoCopy().get(1).equals(e)&&fexp.getOperantsNoCopy().get(0).getText2().equals("null")){
					if(fexp.getOperator().equals("==")){
						return 1;
					}else if(fexp.getOperator().equals("!=")){
						return -1;
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * A declaration with an initializer is handled like the assignment name = initializer. Without
	 * one, the result is just a non-top copy with the same facts.
	 */
	public DFV transferAndGenerate(VariableDeclarationFragment vdf) {
		ObjectEqual2AnalysisDFV retDfv = (ObjectEqual2AnalysisDFV)this.clone();
		retDfv.isTop=false;
		Name left = vdf.getName();
		Expression right = vdf.getInitializer();
		if(right!=null){
			int beforeppt = Demo.project.getPPTBeforeExp(right);
			this.processAssignment(left, right, retDfv, beforeppt);
		}
		return retDfv;
	}
	public void lift(Integer ppt) {
		
	}

	/**
	 * New list, but the property objects, the pool, the variable list and the method info are
	 * shared with the source.
	 */
	public DFV clone() {
		ObjectEqual2AnalysisDFV retDfv = new ObjectEqual2AnalysisDFV(this.interproceduralAnalysis=this.interproceduralAnalysis,killSetInterproceduralAnalysis);
		for(ObjectEqualProperty2 p:this.DFValues)
			retDfv.DFValues.add(p);
		retDfv.isTop=this.isTop;
		retDfv.mtdDec=this.mtdDec;
		retDfv.variables=this.variables;
		retDfv.AlreadyKnowSimpleExprNodes=this.AlreadyKnowSimpleExprNodes;
		retDfv.mtdDfvInfo=this.mtdDfvInfo;
		retDfv.interproceduralAnalysis=this.interproceduralAnalysis;
		return retDfv;
	}

	/**
	 * Top prints as "universal". Otherwise each property is bracketed and followed by ", ",
	 * including the last one.
	 */
	public String toString() {
		String ret = "";
		if(isTop)
			return "universal";
		for(ObjectEqualProperty2 p:DFValues)
			ret+="["+p.toString()+"], ";
		return ret;
	}

	/**
	 * Code 1 becomes an == formula and code 2 a != formula, both with status true and proof type
	 * 5. Code 3 yields nothing. Pairs involving an allocation-site node are never exported.
	 */
	public List<Formula> toFormulas(int ppt) {
		List<Formula> retFs = new ArrayList<Formula>();
		ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
		NameTable nTable = (NameTable)ast.getProperty("nameTable");
		for (ObjectEqualProperty2 p : DFValues) {
			if(p.opd1 instanceof NewMemExprNode||p.opd2 instanceof NewMemExprNode)
				continue;
			if(p.equalProbability==1){
				ExprNode fobjEqualExpr = normalization2ExprNode(p);
				Formula fobjEqual = new Formula();
				fobjEqual.setFormula(fobjEqualExpr);
				fobjEqual.setStatus(true);
				fobjEqual.setProvedbyType(5);
				retFs.add(fobjEqual);
			}
			if(p.equalProbability==2){
				ExprNode fobjEqualExpr = normalization2ExprNode(p);
				Formula fobjEqual = new Formula();
				fobjEqual.setFormula(fobjEqualExpr);
				fobjEqual.setStatus(true);
				fobjEqual.setProvedbyType(5);
				retFs.add(fobjEqual);
			}			
			if(p.equalProbability==0){
				System.err.println("The TOP value should not appear after data analysis");
				System.err.println("Something is wrong");
			}
		}
		return retFs;
	}
	
	/**
	 * Same conversion as toFormulas, applied to an arbitrary property list without any
	 * program-point lookup.
	 */
	private List<Formula> ObjectEqualProperty2Formula(List<ObjectEqualProperty2> props){
		List<Formula> retFs = new ArrayList<Formula>();
		for (ObjectEqualProperty2 p : props) {
			if(p.opd1 instanceof NewMemExprNode||p.opd2 instanceof NewMemExprNode)
				continue;
			if(p.equalProbability==1){
				ExprNode fobjEqualExpr = normalization2ExprNode(p);
				Formula fobjEqual = new Formula();
				fobjEqual.setFormula(fobjEqualExpr);
				fobjEqual.setStatus(true);
				fobjEqual.setProvedbyType(5);
				retFs.add(fobjEqual);
			}
			if(p.equalProbability==2){
				ExprNode fobjEqualExpr = normalization2ExprNode(p);
				Formula fobjEqual = new Formula();
				fobjEqual.setFormula(fobjEqualExpr);
				fobjEqual.setStatus(true);
				fobjEqual.setProvedbyType(5);
				retFs.add(fobjEqual);
			}			
			if(p.equalProbability==0){
				System.err.println("The TOP value should not appear after data analysis");
				System.err.println("Something is wrong");
			}
		}
		return retFs;
	}
	/**
	 * A null operand is always placed second. For example, (null,x,1) becomes x == null and
	 * (y,null,2) becomes y != null. Codes other than 1 and 2 give null; both callers only pass 1
	 * or 2.
	 */
	ExprNode normalization2ExprNode(ObjectEqualProperty2 p){
		if(p.equalProbability==1){
			ExprNode fobjEqualExpr = null;
			if(p.opd1.getText2().equals("null")){
				fobjEqualExpr = ExprNodeFactory.create("==", p.opd2, p.opd1);
			}else if(p.opd2.getText2().equals("null")){
				fobjEqualExpr = ExprNodeFactory.create("==", p.opd1, p.opd2);
			}else{
				fobjEqualExpr = ExprNodeFactory.create("==", p.opd1, p.opd2);
			}
			return fobjEqualExpr;
		}
		if(p.equalProbability==2){
			ExprNode fobjEqualExpr = null;
			if(p.opd1.getText2().equals("null")){
				fobjEqualExpr = ExprNodeFactory.create("!=", p.opd2, p.opd1);
			}else if(p.opd2.getText2().equals("null")){
				fobjEqualExpr = ExprNodeFactory.create("!=", p.opd1, p.opd2);
			}else{
				fobjEqualExpr = ExprNodeFactory.create("!=", p.opd1, p.opd2);
			}
			return fobjEqualExpr;
		}
		return null;
	}
	
	/**
	 * origDfv is not consulted; the full formula set at ppt is returned.
	 */
	public List<Formula> toFormulasDiff(DFV origDfv, int ppt) {
		return toFormulas(ppt);
	}

	/**
	 * The boundary keeps this value's facts, usually the constructor's empty list, but is not top.
	 * At the method's boundary, meet therefore treats it as a real empty fact set rather than as
	 * identity.
	 */
	public DFV getBoundary() {
		ObjectEqual2AnalysisDFV retDfv = (ObjectEqual2AnalysisDFV)this.clone();
		retDfv.isTop=false;
		return retDfv;
	}

}
