/*
 * Static helpers that build, inspect and rewrite ExprNode formula trees. Trees come either from
 * text, through the generated SimpleLexer and SimpleParser, or from Eclipse JDT Expression nodes
 * tied to a program point number. Most methods recurse in the same way: the node itself first,
 * then its operand list (getOperantsNoCopy) and its signi list (getSigniNoCopy). MatchPattern
 * binds numbered parameter nodes to subtrees, and instantiateExprNode plugs such bindings back
 * into a pattern; getConstIntegerUpbndInDNF uses both on top of the mutually recursive DNF and CNF
 * builders. Program points, class models, subclasses and proved formulas are read from the global
 * Demo.project and Demo.projectExt, and several methods (renamePreStateOfATs,
 * resetPPTofNewObjExpr, clearTypeInfo) change nodes in place rather than returning copies.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ANewObjectAfterExprNode;
import edu.melnevan.cs.antlr.ATExprNode;
import edu.melnevan.cs.antlr.AllEleExprNode;
import edu.melnevan.cs.antlr.AndExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.ConditionExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.EQMinusNewMemExprNode;
import edu.melnevan.cs.antlr.ErrorExprNode;
import edu.melnevan.cs.antlr.ExistEleExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.FunctionCallExprNode;
import edu.melnevan.cs.antlr.LambdaExprNode;
import edu.melnevan.cs.antlr.LambdaFuncExprNode;
import edu.melnevan.cs.antlr.MemberFieldAccessExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.NewMemExprNode;
import edu.melnevan.cs.antlr.NotExprNode;
import edu.melnevan.cs.antlr.OrExprNode;
import edu.melnevan.cs.antlr.PIExprNode;
import edu.melnevan.cs.antlr.ParameterExprNode;
import edu.melnevan.cs.antlr.QuanExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.ResultExprNode;
import edu.melnevan.cs.antlr.RhoAtPPTExprNode;
import edu.melnevan.cs.antlr.SIGMAExprNode;
import edu.melnevan.cs.antlr.SimpleLexer;
import edu.melnevan.cs.antlr.SimpleParser;
import edu.melnevan.cs.antlr.SymTab;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.WeakestPrecondition.MyPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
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
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;

/**
 * Declares no fields, so the only state shared between calls is what Demo.project and
 * Demo.projectExt hold.
 */
public class ExprNodeUtils
{
	//find the functions called in the expr
	public static Set<FuncSymbol> getRefferredFunctionSymbol(ExprNode expr){
		// Only MemberFunctionCallExprNode nodes add symbols; FunctionCallExprNode calls are not
		// collected. The set merges a symbol that is reached through several branches.
		Set<FuncSymbol> refFuncs = new HashSet<FuncSymbol>();
		if (expr instanceof MemberFunctionCallExprNode){
			refFuncs.add(((MemberFunctionCallExprNode)expr).getFuncSym());
		}
		for (ExprNode sig: expr.getSigniNoCopy()){
			Set<FuncSymbol> refBySig = getRefferredFunctionSymbol(sig);
			refFuncs.addAll(refBySig);
		}
		for (ExprNode opnd: expr.getOperantsNoCopy()){
			Set<FuncSymbol> refByOpnd = getRefferredFunctionSymbol(opnd);
			refFuncs.addAll(refByOpnd);
		}		
		return refFuncs;
	}
	
	/**
	 * Collects copies of the equality tests used as conditions of ConditionExprNode nodes,
	 * anywhere in the tree, whose right-hand side has class type. For (p == q) ? a : b with q of a
	 * class type, the result holds a copy of p == q; for (i == 0) ? a : b with int i, nothing is
	 * added.
	 */
	public static Set<ExprNode> getPointAliasConditions(ExprNode expr) {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		if (expr instanceof ConditionExprNode) {
			// EQExprNode carries either == or !=, as CompareExprAtPPTBasedOnProvedFormulas shows,
			// so both kinds of comparison are collected. A condition of any other kind is not
			// added itself, but its subtrees are still searched by the operand loop below.
			ExprNode cond = expr.getOpndNoCopy(0);
			if (cond instanceof EQExprNode) {
				ExprNode opnd1 = cond.getOpndNoCopy(1) ;
				TypeForExprNode t = opnd1.getType();
				// Only the type of the second operand is checked; a null type skips the test
				// without failing.
				if (t != null && t.isClass()) {
					ret.add(cond.copy());
				}
				ret.addAll(getPointAliasConditions(cond.getOpndNoCopy(0)));
				ret.addAll(getPointAliasConditions(cond.getOpndNoCopy(1)));
			}
			ret.addAll(getPointAliasConditions(expr.getOpndNoCopy(1)));
			ret.addAll(getPointAliasConditions(expr.getOpndNoCopy(2)));
		}
		// The generic walk visits the operands of a ConditionExprNode again after the branch
		// above. Nodes without an operand or signi list return an empty set.
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		if (opnds != null) {
			for (ExprNode opnd: opnds) {
				ret.addAll(getPointAliasConditions(opnd));
			}
		}
		List<ExprNode> sigs = expr.getSigniNoCopy();
		if( sigs != null) {
			for (ExprNode sig: sigs) {
				ret.addAll(getPointAliasConditions(sig));
			}
		}
		return ret;
	}
	
	//convert a string describing an expression into an ExprNode
	public static ExprNode GetExprNodeFromString(String expStr) {
		// A null string yields null without running the parser.
		if(expStr == null)
			return null;
		
		// The caller passes the bare expression; the appended semicolon closes it so that the
		// parser's expression rule can end.
		String exprString = expStr + ";";

		ExprNode exprNode = null;
		SimpleLexer lexer = new SimpleLexer(InputUtils.String2InputStream(exprString));
		SimpleParser parser = new SimpleParser(lexer);
		// The parser instantiates its tree nodes by this class name, so the name must match a
		// class on the classpath.
		parser.setASTNodeClass("edu.melnevan.cs.antlr.MyAST");
		// Both lookahead values keep 0 when parsing throws, which sends the method to the
		// extra-characters branch unless the parser recorded messages.
		int nextToken = 0, nextnextToken = 0;
		// A dialog is shown only when the parser recorded no message of its own; recorded messages
		// are printed to stderr below instead.
		try {
			exprNode = parser.expression();
			nextToken = parser.LA(0);
			nextnextToken = parser.LA(1);
		} catch (Exception e) {
			e.printStackTrace();
			if (parser.getErmsg() == null || parser.getErmsg().size() == 0)
				JOptionPane.showMessageDialog(null, "Error:" + e.getMessage());
		}
		
		// Parser messages are joined with "<br />" separators. Any message at all makes the result
		// null, even if a node was built.
		List<String> errorMsg = parser.getErmsg();
		String result = new String();
		for (String string : errorMsg) {
			result += string + "<br />";
		}
		
		if (result.length() != 0) {
			System.err.println("Error:" + result);
			return null;
		}
		else if (nextToken == 47 && nextnextToken == 1) {
			// Success needs the two lookahead token types to be exactly 47 and 1; any other pair
			// is reported as extra characters after the formula. expression() can still return
			// null without throwing, which is caught here.
			if(exprNode == null) {
				System.err.println("Unknown syntax error in " + expStr);
				return null;
			}
			exprNode.setParathesis();		
			return exprNode;
		} else {
			System.err.println("Error:Extra charaters after the formula!");
			return null;
		}
	}
	
	//simplify an expression if it contain constants
	public static ExprNode SimplifyBySyntax(ExprNode expr) {
		// Folds constant conditions and constant disjuncts. Only ConditionExprNode and OrExprNode
		// are rebuilt; any other node, including one that contains such nodes deeper down, is
		// returned as a plain copy. Example: (true ? x : y) gives x, (c ? e : e) gives e, and
		// false || p gives p.
		if (expr instanceof ConditionExprNode) {
			List<ExprNode> oprands = expr.getOperantsNoCopy();
			ExprNode conExpr = SimplifyBySyntax(oprands.get(0));
			// The condition is simplified first and compared by equals with a fresh constant node,
			// so only a literal true or false folds.
			if (conExpr.equals(ExprNodeFactory.createConst("true")))
				return SimplifyBySyntax(oprands.get(1));
			if (conExpr.equals(ExprNodeFactory.createConst("false")))
				return SimplifyBySyntax(oprands.get(2));
			ExprNode expr1 = SimplifyBySyntax(oprands.get(1));
			ExprNode expr2 = SimplifyBySyntax(oprands.get(2));
			// Equal branches collapse whatever the condition is.
			if (expr1.equals(expr2))
				return expr1;
			return ExprNodeFactory.create(conExpr, expr1, expr2);
		}
		if (expr instanceof OrExprNode) {
			List<ExprNode> opnds = expr.getOperantsNoCopy();
			ExprNode expr1 = SimplifyBySyntax(opnds.get(0));
			ExprNode expr2 = SimplifyBySyntax(opnds.get(1));
			// Both sides are simplified before any test, so x || (false || true) first becomes x
			// || true and then true.
			if (expr1.equals(ExprNodeFactory.createConst("false")))
				return expr2;
			if (expr1.equals(ExprNodeFactory.createConst("true")))
				return expr1;
			if (expr2.equals(ExprNodeFactory.createConst("false")))
				return expr1;
			if (expr2.equals(ExprNodeFactory.createConst("true")))
				return expr2;
			return ExprNodeFactory.create("||", expr1, expr2);
		}
		return expr.copy();
	}
	
	//compute differences between two expressions
	public static ArrayList<MyPair<ExprNode, ExprNode>> match2(ExprNode exp1, ExprNode exp2) {
		// Lists the pairs of differing leaves when two trees share their operator structure. A
		// differing BasicExprNode in exp1 is recorded with its counterpart; otherwise, when the
		// operators are equal, operands are matched by index. Example: a + b against a + c gives
		// the single pair (b, c). Where operators differ, no pair is produced for that subtree.
		// exp2 needs at least as many operands as exp1.
		ArrayList<MyPair<ExprNode, ExprNode>> ret = new ArrayList<MyPair<ExprNode, ExprNode>>();
		if( exp1 instanceof BasicExprNode && !exp1.equals(exp2))
			ret.add(new MyPair<ExprNode, ExprNode>(exp1, exp2));
		else if (exp1.getOperator().equals(exp2.getOperator())) {
			for (int i=0; i< exp1.getOperantsNoCopy().size(); i ++) {
				ExprNode operand1 = exp1.getOpndNoCopy(i);
				ExprNode operand2 = exp2.getOpndNoCopy(i);
				ArrayList<MyPair<ExprNode, ExprNode>> tmp = match2(operand1, operand2);
				if(tmp.size() > 0) {
					for (MyPair<ExprNode, ExprNode> pair: tmp) {
						ret.add(pair);
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Removes every ATExprNode wrapper whose at-number equals number, keeping its inner operand,
	 * and rebuilds all other nodes. Example with number 5: (x@5) + (y@3) becomes x + (y@3). Nested
	 * wrappers with the same number are all removed by the recursive call on the operand.
	 */
	public static ExprNode clearAT(ExprNode exp, int number) {
		if(exp == null)
			return null;
		if (exp instanceof ATExprNode && exp.getAtNum() == number) {
			return clearAT(exp.getOpndNoCopy(0), number);
		}
		// The result is built from fresh root copies with converted children. A signi list is set
		// only when the original node had one.
		ExprNode ret = exp.copyRootNodeOnly();
		List<ExprNode> opts = new ArrayList<ExprNode>();
		for (ExprNode opt: exp.getOperantsNoCopy()) {
			opts.add(clearAT(opt, number));
		}
		ret.setOprnts(opts);
		List<ExprNode> orgSigs = exp.getSigni();
		if (orgSigs != null) {
			List<ExprNode> sigs = new ArrayList<ExprNode>();
			for (ExprNode sig : orgSigs) {
				sigs.add(clearAT(sig, number));
			}
			ret.setSig(sigs);
		}
		return ret;
	}
	
	/**
	 * The receiver of a call as a formula node. A call written without one (inc()) is the call on
	 * this, or for a static method on its class, as if written this.inc() or Counter.inc().
	 */
	public static ExprNode constructReceiverExprNode(MethodInvocation mi){
		// The explicit receiver expression is converted with the one-argument overload, which
		// looks up its own program point.
		if(mi.getExpression() != null)
			return constructAntlrExprNode(mi.getExpression());
		// The binding must resolve, since the declaring class supplies the type of the implicit
		// receiver.
		IMethodBinding m = mi.resolveMethodBinding();
		TypeForExprNode t = TypeUtils.getTypeFromJDTType(m.getDeclaringClass());
		if(!Modifier.isStatic(m.getModifiers()))
			return ExprNodeFactory.createID("this", t);
		// The static flag on the type is what marks an identifier as a class name rather than a
		// variable.
		t.setStatic(true);
		return ExprNodeFactory.createID(m.getDeclaringClass().getName(), t);
	}
	
	/**
	 * Picks a program point for exp: first the point after it, then the point before it. If both
	 * are negative, it climbs the parents, taking the point before each enclosing expression or
	 * the point after each enclosing statement. The climb stops at the first non-negative point or
	 * at the first ancestor that is neither, such as a method declaration. The point found,
	 * possibly still negative, is passed to the two-argument overload.
	 */
	public static ExprNode constructAntlrExprNode(Expression exp){
		int ppt = Demo.project.getPPTAfterExp(exp);
		if(ppt < 0)
			ppt =  Demo.project.getPPTBeforeExp(exp);
		ASTNode curAST = exp;
		while(ppt < 0 && curAST != null && (curAST instanceof Expression || curAST instanceof Statement)) {
			if(curAST instanceof Expression) {
				ppt = Demo.project.getPPTBeforeExp((Expression) curAST);
			} else if(curAST instanceof Statement) {
				ppt = Demo.project.getPPTAfterStatement((Statement) curAST);
			}
			curAST = curAST.getParent();
		}
		return constructAntlrExprNode(exp, ppt);
	}
	
	/**
	 * Maps each JDT expression kind to a formula node. Calls, object and array creation, and ++/--
	 * are not expanded: each becomes a result node for the program point after the expression, so
	 * the formula names the value it produced. Kinds that have no counterpart print a message and
	 * return null, so callers must check for null. ppt is used only when resolving simple names
	 * against the name table, and it is passed down to most sub-expressions.
	 */
	public static ExprNode constructAntlrExprNode(Expression exp, int ppt){
		if(exp == null)
			return null;
		if (exp instanceof Annotation) {
			System.err.println("Annotation expression is not supported in formula");
			return null;
		}
		// a[i] becomes a "[" node holding the array and the index, each converted at the same
		// point.
		if (exp instanceof ArrayAccess) {
			ExprNode arrExp = constructAntlrExprNode(((ArrayAccess) exp).getArray(), ppt);
			ExprNode indExp = constructAntlrExprNode(((ArrayAccess) exp).getIndex(), ppt);
			return ExprNodeFactory.create("[", arrExp, indExp);
		} else 
		if (exp instanceof ArrayCreation) {
			// exp is an ArrayCreation expression
			ITypeBinding type = exp.resolveTypeBinding();
			TypeForExprNode tForExpr = TypeUtils.getTypeFromJDTType(type);
			int pptAfterExp = Demo.project.getPPTAfterExp(exp);
			// An array creation becomes a bare result node; unlike a class instance creation, it
			// gets no AT wrapper.
			ExprNode ret = ExprNodeFactory.createResultExprNode(pptAfterExp, tForExpr);
			return ret;
		} else
		if(exp instanceof ArrayInitializer) {
			// An array initializer such as {1, 2} is treated like an array creation: its elements
			// are not converted.
			ITypeBinding type = exp.resolveTypeBinding();
			TypeForExprNode tForExpr = TypeUtils.getTypeFromJDTType(type);
			int pptAfterExp = Demo.project.getPPTAfterExp(exp);
			ExprNode ret = ExprNodeFactory.createResultExprNode(pptAfterExp, tForExpr);
			return ret;			
		}
		if(exp instanceof Assignment) {
			System.err.println("Assignment expression is not supported in formula");
			return null;
		}
		if (exp instanceof BooleanLiteral) {
			if (((BooleanLiteral)exp).booleanValue())
				return ExprNodeFactory.createConst("true");
			else 
				return ExprNodeFactory.createConst("false");
		} else
		if (exp instanceof CastExpression) {
			// A failed operand makes the whole cast fail; the cast type comes from the written
			// type, not from the binding.
			ExprNode opnd = constructAntlrExprNode(((CastExpression) exp).getExpression(), ppt);
			if(opnd == null)
				return null;
			TypeForExprNode castT = TypeUtils.getTypeFromJDTType(((CastExpression) exp).getType());
			return ExprNodeFactory.createCastExprNode(castT, opnd);
		}
		if (exp instanceof CharacterLiteral) {
			char ch = ((CharacterLiteral)exp).charValue();
			return ExprNodeFactory.createCharConst(ch);
		} else
		if (exp instanceof ClassInstanceCreation) {
			// new C(...) becomes a result node at the point after the creation, wrapped in an AT
			// node for that same point.
			int pptAfterExp = Demo.project.getPPTAfterExp(exp);
			ExprNode res = ExprNodeFactory.createResultExprNode(pptAfterExp, 
					                   TypeUtils.getTypeFromJDTType(exp.resolveTypeBinding()));
			return ExprNodeFactory.createAT(res, pptAfterExp);
		} else 
		if (exp instanceof ConditionalExpression) {
			// The three parts are converted independently; a null from any part is passed into the
			// factory unchecked here.
			ExprNode conNode = constructAntlrExprNode(((ConditionalExpression)exp).getExpression(), ppt);
			ExprNode thenNode = constructAntlrExprNode(((ConditionalExpression)exp).getThenExpression(), ppt);
			ExprNode elseNode = constructAntlrExprNode(((ConditionalExpression)exp).getElseExpression(), ppt);
			return ExprNodeFactory.create(conNode, thenNode, elseNode);
		} else
		if (exp instanceof FieldAccess) {
			ExprNode e = constructAntlrExprNode(((FieldAccess)exp).getExpression(), ppt);
			String fieldName = ((FieldAccess)exp).getName().getIdentifier();
			return ExprNodeFactory.createFieldAccessExpr(fieldName, e);
		} else 
		if (exp instanceof InfixExpression) {
			// The operator string is JDT's own spelling, such as "&&", "==" or "+". JDT stores a +
			// b + c as left a, right b and extended operand c; the loop below folds extended
			// operands to the left, giving ((a + b) + c).
			org.eclipse.jdt.core.dom.InfixExpression.Operator op =
				((InfixExpression)exp).getOperator();
			String opStr = op.toString();
			ExprNode leftExprNode = constructAntlrExprNode(((InfixExpression)exp).getLeftOperand(), ppt);
			ExprNode rightExprNode = constructAntlrExprNode(((InfixExpression)exp).getRightOperand(), ppt);
			ExprNode result =  ExprNodeFactory.create(opStr, leftExprNode, rightExprNode);
			if(((InfixExpression)exp).hasExtendedOperands()){	
				List<Expression> extOpnds = ((InfixExpression)exp).extendedOperands();
				for(Expression e : extOpnds){
					ExprNode extOpndsNode= constructAntlrExprNode(e, ppt);
					result = ExprNodeFactory.create(opStr, result, extOpndsNode);
				}
			}
			return result;
		} else 
		if (exp instanceof InstanceofExpression) {
			InstanceofExpression insOfExp = (InstanceofExpression) exp;
			// The left operand goes through the one-argument overload, so it takes a freshly
			// looked-up program point rather than ppt.
			ExprNode objExpr = constructAntlrExprNode(insOfExp.getLeftOperand());
			TypeForExprNode t = TypeUtils.getTypeFromJDTType(insOfExp.getRightOperand());
			// x instanceof T becomes an equality between a class-of node for x and the identifier
			// T carrying a static copy of T's type. Types that are neither classes nor interfaces
			// produce null.
			if(t != null && t.isClassOrInterface()){
				TypeForExprNode staticT = t.copy();
				staticT.setStatic(true);
				ExprNode clsOfExpr = ExprNodeFactory.createClassOfExpr(objExpr);
				ExprNode eqExpr = ExprNodeFactory.create("==", clsOfExpr, ExprNodeFactory.createID(t.getDefName(), staticT));
				return eqExpr; 
			}else{
				System.out.println(insOfExp.getRightOperand().toString() + " in " + 
									exp.toString() + " is not a class or interface");
				return null;
			}
		} else
		if (exp instanceof MethodInvocation) {
			// A method call is represented only by its result at the point after the call, wrapped
			// in an AT node for that point.
			int pptAfterExp = Demo.project.getPPTAfterExp(exp);
			ExprNode res = ExprNodeFactory.createResultExprNode(pptAfterExp, 
	                   TypeUtils.getTypeFromJDTType(exp.resolveTypeBinding()));
			return ExprNodeFactory.createAT(res, pptAfterExp);
		} else 
		if (exp instanceof Name) {
			ExprNode expr;
			// A simple name must have a resolvable type; otherwise the conversion fails with null.
			if (((Name)exp).isSimpleName()){
				String varString =  ((SimpleName)exp).getIdentifier();
				ITypeBinding itbExp = exp.resolveTypeBinding();
				if(itbExp == null){
					System.err.println("Can not resolve the type of " + exp.toString());
					return null;
				}
				TypeForExprNode t = TypeUtils.getTypeFromJDTType(itbExp);
				//check if t is static
				if (((Name)exp).resolveBinding() instanceof ITypeBinding) {
					// When the name itself resolves to a type, for example the qualifier Counter
					// in Counter.total, the type is flagged static so the identifier stands for
					// the class.
					t.setStatic(true);
				}
				String iden = ((SimpleName)exp).getIdentifier();
				//check if iden is a member variable
				NameTable nt = VariableNameUtils.getInnerMostNameTableFromPPT(ppt);
				// Without a name table at ppt, for example when ppt is negative, the name stays a
				// plain identifier.
				if(nt == null)
					return ExprNodeFactory.createID(varString, t);
				if(nt != null) {
					// A bare member variable is made explicit: count inside an instance method
					// becomes this.count, and a static one becomes an access on its declaring
					// type. The field-access node gets the variable's type t.
					VariableInfo vi = nt.search(iden);					
					if (vi!=null && vi.isMemberVariable()) {
						if(vi.isStaticVar()) {
							// Climbs from the variable's declaration to its enclosing
							// TypeDeclaration; the name used is the identifier written in that
							// declaration.
							ASTNode curAST = vi.getAst();
							while(curAST != null && !(curAST instanceof TypeDeclaration)) {
								curAST = curAST.getParent();
							}
							String typeID = ((TypeDeclaration) curAST).getName().getFullyQualifiedName();
							ExprNode thisIdExpr = ExprNodeFactory.createFieldAccessExpr(iden, ExprNodeFactory.createID(typeID, null));
							thisIdExpr.setType(t);
							return thisIdExpr;
						}
						// The this receiver gets the class type of the class that declares the
						// member variable, which may differ from the class being analysed.
						TypeForExprNode tOfThis = new TypeForExprNode();
						tOfThis.makeClass(vi.getClsOfMemberVar().getQualifiedName(), vi.getClsOfMemberVar());
						ExprNode thisIdExpr = ExprNodeFactory.createFieldAccessExpr(iden, ExprNodeFactory.createID("this", tOfThis));
						thisIdExpr.setType(t);
						return thisIdExpr;
					}
				}
				expr =  ExprNodeFactory.createID(varString, t);
			} else {
				// a.b becomes a field access of b on the converted qualifier a, which is converted
				// with the one-argument overload. The node takes the type resolved for the whole
				// name.
				QualifiedName qName = (QualifiedName)exp;
				SimpleName fld = qName.getName();
				ExprNode expr2 = constructAntlrExprNode(qName.getQualifier());
				ExprNode fldAcc = ExprNodeFactory.createFieldAccessExpr(fld.getIdentifier(),expr2);
				fldAcc.setType(TypeUtils.getTypeFromJDTType(exp.resolveTypeBinding()));
				expr = fldAcc;
			}	
			return expr;
		}else		
		if (exp instanceof NullLiteral) {
			return ExprNodeFactory.createConst("null");
		} else
		if (exp instanceof NumberLiteral) {
			// The number node is built from the literal exactly as written in the source.
			return ExprNodeFactory.createInt(((NumberLiteral)exp).getToken());
		} else 
		if (exp instanceof ParenthesizedExpression) {
			// Parentheses are dropped, since the tree shape already keeps the grouping.
			return constructAntlrExprNode(((ParenthesizedExpression)exp).getExpression(), ppt);
		} else
		if (exp instanceof PostfixExpression) {
			// x++ stands for its result at the point after the expression, not for x.
			int pptAfterExp = Demo.project.getPPTAfterExp(exp);
			ExprNode res = ExprNodeFactory.createResultExprNode(pptAfterExp, 
	                   TypeUtils.getTypeFromJDTType(exp.resolveTypeBinding()));
			return ExprNodeFactory.createAT(res, pptAfterExp);
		} else
		if (exp instanceof PrefixExpression) {
			// ++x and --x are handled like postfix expressions; the other prefix operators are
			// translated below.
			if(((PrefixExpression) exp).getOperator() == PrefixExpression.Operator.DECREMENT || 
					((PrefixExpression) exp).getOperator() == PrefixExpression.Operator.INCREMENT) {
				int pptAfterExp = Demo.project.getPPTAfterExp(exp);
				ExprNode res = ExprNodeFactory.createResultExprNode(pptAfterExp, 
		                   TypeUtils.getTypeFromJDTType(exp.resolveTypeBinding()));
				return ExprNodeFactory.createAT(res, pptAfterExp);
			}
			// Java's ! maps to the formula operator not, and unary minus and plus keep their
			// symbols; any other prefix operator keeps the empty string.
			String opstr = "";
			if (((PrefixExpression) exp).getOperator() == PrefixExpression.Operator.MINUS)
				opstr = "-";
			else if( ((PrefixExpression) exp).getOperator() == PrefixExpression.Operator.NOT)
				opstr = "not";
			else if (((PrefixExpression) exp).getOperator() == PrefixExpression.Operator.PLUS)
				opstr = "+";
			ExprNode oprandNode = constructAntlrExprNode(((PrefixExpression)exp).getOperand(), ppt);
			return ExprNodeFactory.create(opstr, oprandNode);
		} else
		if (exp instanceof StringLiteral) {
			// getLiteralValue gives the string's content without the quotes and with escapes
			// interpreted.
			return ExprNodeFactory.createStringConst(((StringLiteral)exp).getLiteralValue());
		} else 
		if (exp instanceof SuperFieldAccess) {
			System.err.println("SuperFieldAccess is not supported in formula yet");
			return null;
		} else 
		if(exp instanceof SuperMethodInvocation) {
			// A super call is treated like an ordinary call: a result node at the point after it,
			// wrapped in AT.
			int pptAfterExp = Demo.project.getPPTAfterExp(exp);
			ExprNode res = ExprNodeFactory.createResultExprNode(pptAfterExp, 
	                   TypeUtils.getTypeFromJDTType(exp.resolveTypeBinding()));
			return ExprNodeFactory.createAT(res, pptAfterExp);
		} else
		if (exp instanceof ThisExpression) {
			// this keeps the type JDT resolves for it, which is the enclosing class.
			ITypeBinding type = exp.resolveTypeBinding();
			TypeForExprNode tForExpr = TypeUtils.getTypeFromJDTType(type);
			return ExprNodeFactory.createID("this", tForExpr);
		}
		if(exp instanceof TypeLiteral) {
			System.err.println("Type Literal is not supported in formula" + exp.toString());
			return null;
		}
		if (exp instanceof VariableDeclarationExpression) {
			System.err.println("VariableDeclarationExpression is not supported in formula" + exp.toString());
			return null;
		} 
		// Any kind not listed above falls through to here and yields null.
		System.err.println("Unknown type of expression is not supported in formula " + exp.toString());
		return null;
		}
	
	/**
	 * Searches the node and its operands, depth first, for an operator equal to op; signi lists
	 * are not searched.
	 */
	public static boolean containOperator(ExprNode exp, ExprNode op) {
		if (exp.getOperator().equals(op))
			return true;
		for (ExprNode sub: exp.getOperantsNoCopy()) {
			if (containOperator(sub, op)) 
				return true;
		}
		return false;
	}
	
	/**
	 * The operator text is first turned into a node by strToExpr, and the node is then compared
	 * with the tree's operators.
	 */
	public static boolean containOperator(ExprNode exp, String opStr) {
		return containOperator(exp, ExprNodeFactory.strToExpr(opStr));
	}
	
	/*
	 * Function MatchPattern
	 * Input: a pattern
	 *        can contain parameters of the form ExprNodeFactory.createParameter(int paraNo)
	 *        paraNo = 0, 1, 2, 3, ...
	 *        an expression to match the parameter
	 * Output: all the matchings; if cannot match, return null.
	 *         return an array of ExprNode matchings, with paraNo as index, and null represents not appered parameter
	 */
	public static ExprNode[] MatchPattern(ExprNode pattern, ExprNode expr, int cnt){
		// cnt sets the size of the binding array, so every parameter number in the pattern must be
		// below cnt.
		ExprNode results[] = new ExprNode[cnt];
		for (int i=0; i<results.length; i++)
			results[i] = null;
		if (MatchPattern_Rec(pattern, expr, results))
			return results;
		else
			return null;
	}
	
	public static boolean MatchPattern_Rec(ExprNode pattern, ExprNode expr, ExprNode [] results){
		// A parameter binds on first sight and must then meet an equal expression each further
		// time. Pattern P0 + P0 matches x + x but not x + y. Bindings from a match that fails
		// later stay in the array; MatchPattern discards them by returning null.
		if (pattern instanceof ParameterExprNode) { //if it is a parameter
			if (results[((ParameterExprNode)pattern).getParaNo()] == null
				    || expr.equals(results[((ParameterExprNode)pattern).getParaNo()])) {
				ParameterExprNode para = (ParameterExprNode)pattern;
				// With no class constraint the parameter takes any expression, stored as a copy.
				String clsConstr = para.getClsConstraint();
				if(clsConstr == null){
					results[((ParameterExprNode)pattern).getParaNo()] = expr.copy();
					return true;
				}else{
					return checkExprClsAndMatch(para, expr, results);
				}
			}else
				return false;
		}
		
		if (expr == null)
			System.err.println("The expression is null!");
		
		// The runtime classes must be identical; a subclass node does not match its superclass
		// pattern.
		if (! pattern.getClass().equals(expr.getClass())) {
			return false;
		}
		
		//check text2
		if (pattern instanceof BasicExprNode)
		if (! pattern.getText2().equals(expr.getText2())) {
			return false;
		}
		
		// Member calls match only with the same function name; their receivers and arguments are
		// compared below.
		if (pattern instanceof MemberFunctionCallExprNode){
			String fn1 = ((MemberFunctionCallExprNode) pattern).getFuncName();
			String fn2 = ((MemberFunctionCallExprNode) expr).getFuncName();
			if (! fn1.equals(fn2)){
				return false;
			}
		}
		
		if (pattern instanceof MemberFieldAccessExprNode){
			String fn1 = ((MemberFieldAccessExprNode) pattern).getFieldName();
			String fn2 = ((MemberFieldAccessExprNode) expr).getFieldName();
			if (! fn1.equals(fn2)){
				return false;
			}
		}
		
		// An at-number of -1 in the pattern acts as a wildcard: pattern x@-1 matches x@7, while
		// x@3 matches only x@3.
		if (pattern instanceof ATExprNode){
			int patPpt = pattern.getAtNum();
			if(patPpt != -1 && pattern.getAtNum() != expr.getAtNum())
				return false;
		}
		
		// Operand lists match when both are null, or when both exist, are the same length and
		// match pairwise in order.
		List<ExprNode> PatternOperants = pattern.getOperantsNoCopy();
		List<ExprNode> ExprOperants    = expr.getOperantsNoCopy();
		if (PatternOperants != null  ||  ExprOperants != null) {
			if (PatternOperants == null)
				return false;
			else if (ExprOperants == null)
				return false;
			else if (PatternOperants.size() != ExprOperants.size())
				return false;
			else {
				for (int i=0; i<PatternOperants.size(); i++) {
					if (! MatchPattern_Rec(PatternOperants.get(i), ExprOperants.get(i), results))
						return false;
				}
			}
		}
		
		// For signi lists, null and empty count as the same, so a null list matches an empty one.
		List<ExprNode> PatternSignis = pattern.getSigni();
		List<ExprNode> ExprSignis    = expr.getSigni();
		
		if (PatternSignis != null  ||  ExprSignis != null) {
			boolean pattNoSig = false; //Is null or does not contain signi
			boolean exprNoSig = false;
			if (PatternSignis == null)
				pattNoSig = true;
			else if (PatternSignis.size() == 0)
				pattNoSig = true;
			if (ExprSignis == null)
				exprNoSig = true;
			else if (ExprSignis.size() == 0)
				exprNoSig = true;
			
			// When neither side has a signi entry the match succeeds here, and the final return is
			// reached only when both lists are null.
			if (pattNoSig && exprNoSig)
				return true;
			else if (pattNoSig != exprNoSig || PatternSignis.size() != ExprSignis.size())
				return false;
			else {
				for (int i=0; i<PatternSignis.size(); i++) {
					if (! MatchPattern_Rec(PatternSignis.get(i), ExprSignis.get(i), results))
						return false;
				}
				return true;
			}
		}
		
		return true;
	}
	
	/**
	 * The only recognised constraint is the class name "RhoAtPPTExprNode". A matching node is
	 * bound as a copy, replacing any earlier equal binding; any other constraint or node fails.
	 */
	private static boolean checkExprClsAndMatch(ParameterExprNode para,	ExprNode expr, ExprNode [] results) {
		int paraNo = para.getParaNo();
		String clsConstr = para.getClsConstraint();
		if(clsConstr.equals("RhoAtPPTExprNode") && expr instanceof RhoAtPPTExprNode){
			results[paraNo] = expr.copy();
			return true;
		}		
		return false;
	}

	/**
	 * True when expr uses an identifier declared in one of the name tables from innerNT up to, but
	 * not including, outterNT. Identifiers bound by the expression's own symbol table, such as
	 * quantifier variables, are ignored. Example: a loop body table declaring i, with outterNT the
	 * method table, makes i < n true. If outterNT is not an ancestor of innerNT, the climb
	 * continues to the root.
	 */
	public static boolean refersVarBetween(ExprNode expr, NameTable innerNT, NameTable outterNT){
		if(expr instanceof BasicExprNode){
			// A leaf without an identifier name, such as a constant, refers to no variable.
			String id = ((BasicExprNode)expr).getIDName();
			if(id == null)
				return false;
			// The symbol table must already be built on leaf nodes, because it is dereferenced
			// without a null check.
			SymTab st = expr.getSymTab();
			if(st.lookup(id) != null)
				return false;
			NameTable curNT = innerNT;
			while(curNT != null && curNT != outterNT){
				if(curNT.searchNameInCurTable(id) != null)
					return true;
				curNT = curNT.getParent();
			}
			return false;
		}
		 
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		if(opnds != null) {
			for(ExprNode opnd: opnds){
				if(refersVarBetween(opnd, innerNT, outterNT)){
					return true;
				}
			}
		}
		
		List<ExprNode> args = expr.getSigniNoCopy();
		if(args != null) {
			for(ExprNode arg: args){
				if(refersVarBetween(arg, innerNT, outterNT)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * True when every ATExprNode in the tree has at-number 0; a tree with no AT node at all also
	 * passes. The operands of AT nodes are checked as well, so a 0 wrapper around a non-zero one
	 * fails.
	 */
	public static boolean containsOnlyPreStateAT(ExprNode exprNode){
		if(exprNode instanceof ATExprNode){
			Integer atNum = exprNode.getAtNum();
			if(atNum != 0)
				return false;
		}		
		
		List<ExprNode> opnds = exprNode.getOperantsNoCopy();
		if(opnds != null){
			for(ExprNode opnd : opnds) {
				if(!containsOnlyPreStateAT(opnd))
					return false;
			}
		}
		
		List<ExprNode> args = exprNode.getSigniNoCopy();
		if(args != null) {
			for(ExprNode arg : args) {
				if(!containsOnlyPreStateAT(arg))
					return false;
			}	
		}
		
		return true;
	}
	
	/**
	 * True as soon as any AT node is found; operands come before signi entries.
	 */
	public static boolean containsATSubExpr(ExprNode exprNode){
		if(exprNode instanceof ATExprNode){
			return true;
		}		
		
		List<ExprNode> opnds = exprNode.getOperantsNoCopy();
		if(opnds != null){
			for(ExprNode opnd : opnds) {
				if(containsATSubExpr(opnd))
					return true;
			}
		}
		
		List<ExprNode> args = exprNode.getSigniNoCopy();
		if(args != null) {
			for(ExprNode arg : args) {
				if(containsATSubExpr(arg))
					return true;
			}	
		}
		
		return false;
	}
	
	/**
	 * Sets, in place, the program points of allocation nodes to 0, the value renamePreStateOfATs
	 * treats as not yet assigned.
	 */
	public static void resetPPTofNewObjExpr(ExprNode expr){		
		if (expr instanceof NewMemExprNode) {
			NewMemExprNode nmExpr = (NewMemExprNode)expr;
			nmExpr.setPPTBeforeAlloc(0);
		}else if (expr instanceof ANewObjectAfterExprNode) {
			((ANewObjectAfterExprNode)expr).setAfterPPT(0);
		}
		
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		if(opnds != null) {
			for(ExprNode opnd : opnds) {
				resetPPTofNewObjExpr(opnd);
			}
		}
		
		List<ExprNode> args = expr.getSigniNoCopy();
		if(args != null) {
			for(ExprNode arg : args) {
				resetPPTofNewObjExpr(arg);
			}	
		}		
	}
	
	/**
	 * Gives, in place, every at-number 0 and every allocation point 0 the value ppt. Example with
	 * ppt 12: x@0 + y becomes x@12 + y. A non-zero AT or NewMemExprNode point makes the result
	 * null, but nodes renamed before that stay renamed. ANewObjectAfterExprNode and
	 * EQMinusNewMemExprNode keep a non-zero point without failing.
	 */
	public static ExprNode renamePreStateOfATs(ExprNode expr, int ppt){
		if(expr instanceof ATExprNode){
			Integer atNum = expr.getAtNum();
			if(atNum != 0)
				return null;
			((ATExprNode)expr).setAtNum(ppt);
		}else if(expr instanceof NewMemExprNode){
			NewMemExprNode nmExpr = (NewMemExprNode)expr;
			int nmPPT = nmExpr.getPPTBeforeAlloc();
			if(nmPPT != 0)
				return null;
			nmExpr.setPPTBeforeAlloc(ppt);
		}else if(expr instanceof ANewObjectAfterExprNode) {
			int theAfterPPT = ((ANewObjectAfterExprNode)expr).getAfterPPT();
			if(theAfterPPT == 0)
				((ANewObjectAfterExprNode)expr).setAfterPPT(ppt);
		}else if(expr instanceof EQMinusNewMemExprNode) {
			int theAfterPPT = ((EQMinusNewMemExprNode)expr).getPPT();
			if(theAfterPPT == 0)
				((EQMinusNewMemExprNode)expr).setPPT(ppt);
		}
		
		// Operands are renamed before signi entries, and the first null from a child ends the
		// walk.
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		if(opnds != null) {
			for(ExprNode opnd : opnds) {
				ExprNode exp = renamePreStateOfATs(opnd, ppt);
				if(exp == null)
					return null;
			}
		}
		
		List<ExprNode> args = expr.getSigniNoCopy();
		if(args != null) {
			for(ExprNode arg : args) {
				ExprNode exp = renamePreStateOfATs(arg, ppt);
				if(exp == null)
					return null;
			}	
		}
		
		// The same node is returned, not a copy, so the caller's tree is the one that changed.
		return expr;
	}
	
	public static boolean hasExposedResult(ExprNode expr){
		// True when a ResultExprNode appears that is not below an AT node or a BasicExprNode.
		// Example: a bare result inside a comparison gives true, while result@5 gives false
		// because the AT node stops the search first.
		if(expr instanceof ATExprNode){
			return false;
		}
		
		if(expr instanceof BasicExprNode){
			return false;
		}
		
		if(expr instanceof ResultExprNode){
			return true;
		}
		
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		if(opnds != null) {
			for(ExprNode opnd: opnds){
				if(hasExposedResult(opnd)){
					return true;
				}
			}
		}
		
		List<ExprNode> signis = expr.getSigniNoCopy();
		if(signis != null) {
			for(ExprNode arg: signis){
				if(hasExposedResult(arg)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Prepares the lists that the general overload needs: the parameter names of mtdDec and the
	 * functions of its class model. Symbol tables are built on expr before the null check, so that
	 * change happens even when null is returned.
	 */
	public static ExprNode getEquivExprWithConstParaAndAttOnly(ExprNode expr, MethodDeclaration mtdDec, 
			                                                   boolean bSubByFunDef, Set<Object> dependencies){
		expr.buildSymTabRecursively(null);
		if(mtdDec == null)
			return null;
		List<String> mtdParas = new ArrayList<String>();
		List paras = mtdDec.parameters();
		for( java.lang.Object p: paras){
			SingleVariableDeclaration svd = (SingleVariableDeclaration)p;
			mtdParas.add(svd.getName().getIdentifier());
		}
		// Climbs to the enclosing TypeDeclaration, whose qualified binding name is the key into
		// Demo.projectExt.classModels.
		ASTNode curNode = mtdDec;
		while(!(curNode instanceof TypeDeclaration))
			curNode = curNode.getParent();
		TypeDeclaration cls = (TypeDeclaration)curNode;
		String clsId = cls.resolveBinding().getQualifiedName();
		ClassModel clsModel = Demo.projectExt.classModels.get(clsId);
		List<Function> funs = clsModel.getFunctions();
		return getEquivExprWithConstParaAndAttOnly(expr, mtdParas, funs, null, bSubByFunDef, dependencies);		 
	}

	/**
	 * Rewrites bare member variables as explicit accesses: count + 1 becomes this.count + 1, and a
	 * static member becomes clsIntID.count. The new receivers carry no type. Other leaves are
	 * copied, and inner nodes are rebuilt with their operand and signi lists kept null where the
	 * original had none.
	 */
	public static ExprNode replaceMemberVarByThis(ExprNode expr, String clsIntID){
		if(expr instanceof BasicExprNode){
			BasicExprNode bexpr = (BasicExprNode)expr;
			if(bexpr.isMemberVar()){
				if(bexpr.isStaticMemberVar()){
					return ExprNodeFactory.createFieldAccessExpr(bexpr.getText2(), ExprNodeFactory.createID(clsIntID, null));
				}
				return ExprNodeFactory.createFieldAccessExpr(bexpr.getText2(), ExprNodeFactory.createID("this", null));
			}
			
			return expr.copy();
		}
		List<ExprNode> opndsResult = null;
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		if(opnds != null) {
			opndsResult = new ArrayList<ExprNode>();
			for(ExprNode opnd : opnds) {
				opndsResult.add(replaceMemberVarByThis(opnd, clsIntID));
			}
		}
		
		List<ExprNode> signis = expr.getSigniNoCopy();
		List<ExprNode> signisResult = null;
		if(signis != null) {
			signisResult = new ArrayList<ExprNode>();
			for(ExprNode arg : signis) {
				signisResult.add(replaceMemberVarByThis(arg, clsIntID));
			}
		}		
		
		ExprNode ret = expr.copyRootNodeOnly();
		ret.setOprnts(opndsResult);
		ret.setSig(signisResult);
		
		return ret;
	}
	
	/*************************************************
	 * if return null, it means the exprNode can not be refered only by constant and attributes
	 * Note: we should check if the return value is only a constant
	 *************************************************/
	public static ExprNode getEquivExprWithConstParaAndAttOnly(ExprNode expr, List<String> mtdPara, 
			List<Function> funcs, SymTab localTab, boolean bSubByFunDef, Set<Object> dependencies){
		// Leaves survive only when they are constants, method parameters, or bound by localTab;
		// any other leaf, such as a local variable, leads to null unless it equals an attribute
		// definition.
		if(expr instanceof BasicExprNode){
			if(expr.isConst())
				return expr.copy();
			
			String id = expr.getText2();
			for(String s :mtdPara){
				if(s.equals(id))
					return expr.copy();
			}
			if(localTab!=null && localTab.lookup(id) != null)
				return expr.copy();
		}
		
		// A reference to a leaf is kept whole, whatever the leaf is.
		if(expr instanceof RefExprNode) {
			ExprNode opnd  = expr.getOpndNoCopy(0);
			if(opnd instanceof BasicExprNode){
				return expr.copy();
			}
		}
		
		// opndsResult stays null when an operand cannot be expressed; that null is what makes the
		// node fail at the check near the end. Binding nodes extend the scope for their body by
		// merging in their own symbol table, and their children are always allowed attribute
		// substitution.
		List<ExprNode> opndsResult = null;
		// For all-element and exist-element nodes, operand 0 is checked in the outer scope and
		// operand 1 in the merged scope.
		if((expr instanceof AllEleExprNode) || (expr instanceof ExistEleExprNode)){
			ExprNode opnd1 = getEquivExprWithConstParaAndAttOnly(expr.getOpndNoCopy(0), mtdPara, funcs, localTab, true, dependencies);
			ExprNode opnd2 = getEquivExprWithConstParaAndAttOnly(expr.getOpndNoCopy(1), 
			  		 mtdPara, funcs, MergeSymTab(localTab, expr.getSymTab()), true, dependencies);			
			if(opnd1 != null && opnd2 != null){						
				opndsResult = new ArrayList<ExprNode>();
				opndsResult.add(opnd1);
				opndsResult.add(opnd2);
			}
		}else if ((expr instanceof LambdaExprNode) || (expr instanceof SIGMAExprNode) || (expr instanceof PIExprNode)){
			// Lambda, SIGMA and PI nodes use the opposite order: operand 1 in the outer scope and
			// operand 0 in the merged scope.
			ExprNode opnd2 = getEquivExprWithConstParaAndAttOnly(expr.getOpndNoCopy(1), mtdPara, funcs, localTab, true, dependencies);			
			ExprNode opnd1 = getEquivExprWithConstParaAndAttOnly(expr.getOpndNoCopy(0), 
					                mtdPara, funcs, MergeSymTab(localTab, expr.getSymTab()), true, dependencies);	
			if(opnd1 != null && opnd2 != null){						
				opndsResult = new ArrayList<ExprNode>();
				opndsResult.add(opnd1);
				opndsResult.add(opnd2);
			}
		}else if(expr instanceof LambdaFuncExprNode){
			ExprNode opnd1 = getEquivExprWithConstParaAndAttOnly(expr.getOpndNoCopy(0),  mtdPara, funcs, 
					                                               MergeSymTab(localTab, expr.getSymTab()), true, dependencies);			                        
			if(opnd1 != null){						
				opndsResult = new ArrayList<ExprNode>();
				opndsResult.add(opnd1);
			}
		}else if(expr instanceof QuanExprNode){
			ExprNode opnd1 = getEquivExprWithConstParaAndAttOnly(expr.getOpndNoCopy(0), mtdPara, funcs, 
					MergeSymTab(localTab, expr.getSymTab()), true, dependencies);			                        
			if(opnd1 != null){						
				opndsResult = new ArrayList<ExprNode>();
				opndsResult.add(opnd1);
			}
		}else if(expr instanceof ANewObjectAfterExprNode){
			ExprNode opnd1 = getEquivExprWithConstParaAndAttOnly(expr.getOpndNoCopy(0), mtdPara, funcs, 
	                MergeSymTab(localTab, expr.getSymTab()), true, dependencies);			                        
			if(opnd1 != null){						
				opndsResult = new ArrayList<ExprNode>();
				opndsResult.add(opnd1);
			}
		}else if(expr instanceof MemberFieldAccessExprNode){
			// A field access survives only when the object's class declares the field as public.
			// getDeclaredFields lists only the class's own fields, so an inherited public field is
			// not found and the access fails.
			ExprNode objExpr = expr.getOpndNoCopy(0);
			String fldname = expr.getFieldName();
			TypeForExprNode objT = objExpr.getType();
			// A missing, bad or non-class object type leaves opndsResult null, so the access
			// fails.
			if(!TypeUtils.isBadType(objT) && objT.isClass()){		
				boolean isPublic = false;
				ITypeBinding itb = objT.getTypeBindingForClass();
				IVariableBinding[] ivbs = itb.getDeclaredFields();
				for(IVariableBinding iv : ivbs){
					if(iv.getName().equals(fldname)){
						if((iv.getModifiers() & Modifier.PUBLIC) != 0){
							isPublic = true;
							break;
						}						
					}
				}
				if(isPublic){
					ExprNode opnd1 = getEquivExprWithConstParaAndAttOnly(expr.getOpndNoCopy(0), mtdPara, funcs,
							MergeSymTab(localTab, expr.getSymTab()), true, dependencies);
					if(opnd1 != null){
						opndsResult = new ArrayList<ExprNode>();
						opndsResult.add(opnd1);
					}
				}
			}			
		} else {
			// The general case converts each operand in turn and stops at the first one that
			// fails.
			List<ExprNode> opnds = expr.getOperantsNoCopy();
			// Below a RefExprNode, operands are not replaced by attribute calls.
			boolean sub = !(expr instanceof RefExprNode);
			if(opnds != null) {		
				opndsResult = new ArrayList<ExprNode>();
				for(ExprNode opnd : opnds) {
					ExprNode opResult = getEquivExprWithConstParaAndAttOnly(opnd, mtdPara, funcs, localTab, sub, dependencies);
					if(opResult == null){
						opndsResult = null;
						break;
					}
					opndsResult.add(opResult);
				}
			}
		}
		
		// Signi entries are always converted with attribute substitution allowed; a single failure
		// makes the list null.
		List<ExprNode> signis = expr.getSigniNoCopy();
		List<ExprNode> signisResult = null;
		if(signis != null) {
			signisResult = new ArrayList<ExprNode>();
			for(ExprNode arg : signis) {
				ExprNode sigResult = getEquivExprWithConstParaAndAttOnly(arg, mtdPara, funcs, localTab, true, dependencies);
				if(sigResult == null){
					signisResult = null;
					break;
				}
				signisResult.add(sigResult);
			}
		}
		
		// When substitution is allowed, the original expr is compared with the definition of each
		// attribute function. A match returns this.f() and records f in dependencies, which must
		// then be non-null. Operand results computed above are dropped in that case.
		if(bSubByFunDef){
			for(Function f : funcs){
				if(!f.getSymbolType().equals(FuncSymbol.ATTRIB_SYMBOL))
					continue;
				ExprNode fexpr = f.getDefExprNode();
				if(fexpr == null)
					continue;
				if(fexpr.equals(expr)){
					ExprNode result = ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), ExprNodeFactory.createID("this", null), null);
					dependencies.add(f);
					return result;
				}
			}
		}
		
		// A leaf that reaches this point is neither constant, parameter, bound nor attribute, so
		// it cannot be expressed.
		if(expr instanceof BasicExprNode)
			return null;
		// A node that had operands but lost any of them fails, and so does one whose signi list
		// failed.
		if(expr.getOperantsNoCopy() != null && opndsResult == null)
			return null;
		if(signis != null && signisResult == null)
			return null;
		
		// The surviving node is a fresh root with the converted lists.
		ExprNode head = expr.copyRootNodeOnly();
		head.setOprnts(opndsResult);
		head.setSig(signisResult);
		
		return head;
	}	
	
	/**
	 * Builds a new table holding each id of localTab and then each of symTab, fetched with
	 * lookupInCurTableOnly. Either argument may be null, and the result has no parent link.
	 */
	private static SymTab MergeSymTab(SymTab localTab, SymTab symTab) {
		SymTab sb = new SymTab();
		if (localTab != null) {
			for (String id : localTab.getIdList()) {
				sb.insert(localTab.lookupInCurTableOnly(id));
			}
		}
		if (symTab != null) {
			for (String id : symTab.getIdList()) {
				sb.insert(symTab.lookupInCurTableOnly(id));
			}
		}
		return sb;
	}

	/**
	 * Same leaf rule as getEquivExprWithConstParaAndAttOnly, but it only answers yes or no and
	 * never substitutes attributes.
	 */
	public static boolean containsOnlyConstOrPara(ExprNode expr, List<String> mtdPara, SymTab localTab) {
		if(expr instanceof BasicExprNode){
			if(expr.isConst())
				return true;
			
			String id = expr.getText2();
			for(String s :mtdPara){
				if(s.equals(id))
					return true;
			}
			if(localTab != null && localTab.lookup(id) != null)
				return true;
			return false;
		}
		
		// The body operand of a binding node is checked against the node's own symbol table only,
		// not merged with localTab.
		if((expr instanceof AllEleExprNode) || (expr instanceof ExistEleExprNode)){
			if(!containsOnlyConstOrPara(expr.getOpndNoCopy(0), mtdPara, localTab))
				return false;
			
			if(!containsOnlyConstOrPara(expr.getOpndNoCopy(1), mtdPara, expr.getSymTab()))
				return false;
			return true;
		}else if (expr instanceof LambdaExprNode){
			// Lambda nodes check operand 1 outside and operand 0 inside; SIGMA and PI nodes take
			// the general path below.
			if(!containsOnlyConstOrPara(expr.getOpndNoCopy(1), mtdPara, localTab))
				return false;
			
			if(!containsOnlyConstOrPara(expr.getOpndNoCopy(0), mtdPara, expr.getSymTab()))
				return false;
			return true;
		}else if(expr instanceof QuanExprNode){
			// For a quantifier only operand 0 is checked, and the method returns right after it.
			if(!containsOnlyConstOrPara(expr.getOpndNoCopy(0), mtdPara, expr.getSymTab()))
				return false;
			return true;
		}
				
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		if(opnds != null) {		
			for(ExprNode opnd : opnds) {
				if(!containsOnlyConstOrPara(opnd, mtdPara, localTab))
					return false;
			}
		}
		
		List<ExprNode> signis = expr.getSigniNoCopy();
		if(signis != null) {
			for(ExprNode arg : signis) {
				if(!containsOnlyConstOrPara(arg, mtdPara, localTab))
					return false;
			}	
		}else{
			// A null signi list ends the check with success once the operands have passed.
			return true;
		}
		
		return true;		
	}	
	
	public static ExprNode instantiateExprNode(ExprNode pattern, ExprNode [] result){
		if (pattern instanceof ParameterExprNode) { //if it is a parameter
			// Every parameter in the pattern must have a binding in result; a null slot fails
			// here. Example: pattern P0 < P1 with bindings i and 10 gives i < 10. Bindings are
			// copied, so one binding used twice yields two separate subtrees.
			return result[((ParameterExprNode)pattern).getParaNo()].copy();
		}
		// Non-parameter nodes are rebuilt from root copies, keeping null lists null.
		ExprNode ret = pattern.copyRootNodeOnly();				
		List<ExprNode> PatternOperants = pattern.getOperantsNoCopy();
		List<ExprNode> resultOpnds = null;
		if (PatternOperants != null) {
			resultOpnds = new ArrayList<ExprNode>();
			for(ExprNode opnd :PatternOperants){
				resultOpnds.add(instantiateExprNode(opnd, result));
			}
		}
		List<ExprNode> PatternSignis = pattern.getSigni();
		List<ExprNode> resultSigs = null;
		if (PatternSignis != null) {
			resultSigs = new ArrayList<ExprNode>();
			for (ExprNode sig : PatternSignis) {
				resultSigs.add(instantiateExprNode(sig, result));
			}
		}	
		ret.setOprnts(resultOpnds);
		ret.setSig(resultSigs);
		return ret;
	}

	/**
	 * Sets the type of every node to null in place, operands before signi entries.
	 */
	public static void clearTypeInfo(ExprNode mmem) {
		mmem.setType(null);
		List<ExprNode> opnds = mmem.getOperantsNoCopy();
		if (opnds != null) {
			for (ExprNode opnd : opnds) {
				clearTypeInfo(opnd);
			}
		}
		List<ExprNode> args = mmem.getSigniNoCopy();
		if (args != null) {
			for (ExprNode arg : args) {
				clearTypeInfo(arg);
			}
		}
	}

	
	/**
	 * Looks only for ANewObjectAfterExprNode; a NewMemExprNode does not count, and leaves end the
	 * search.
	 */
	public static boolean containNewObjExpr(ExprNode expr){
		if(expr instanceof BasicExprNode){
			return false;
		}
		
		if(expr instanceof ANewObjectAfterExprNode){
			return true;
		}
		
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		if(opnds != null) {			
			for(ExprNode e : opnds){
				if(containNewObjExpr(e)){
					return true;
				}
			}
		}	
		
		List<ExprNode> args = expr.getSigniNoCopy();
		if(args != null) {			
			for(ExprNode e : args){
				if(containNewObjExpr(e)){
					return true;
				}
			}
		}	
		
		return false;
	}
	
	/**
	 * True only when the types prove that the two expressions cannot be equal; a missing type on
	 * either side gives false.
	 */
	public static boolean DistinctExprsByType(ExprNode expr1, ExprNode expr2){
		TypeForExprNode t1 = expr1.getType();
		TypeForExprNode t2 = expr2.getType();
		if(t1 == null || t2 == null)
			return false;
		
		// A class-typed value against a primitive or pointer-typed one differs unless that other
		// side is the literal null.
		if(t1.isClass() && (t2.isPrimitiveType() || t2.isPtrOrPointer()) && !expr2.getText2().equals("null")){
			return true;
		}
		
		if(t2.isClass() && (t1.isPrimitiveType() || t1.isPtrOrPointer()) && !expr1.getText2().equals("null")){
			return true;
		}
		
		// Two class types are compatible when the sets {A plus its subclasses} and {B plus its
		// subclasses} share a name. Example: if C extends both A and B, the sets share C and the
		// result is false.
		if(t1.isClass() && t2.isClass()){
			List<String> possibleCls1 = Demo.project.getSubClassNames(t1.getDefName());
			possibleCls1.add(t1.getDefName());
			List<String> possibleCls2 = Demo.project.getSubClassNames(t2.getDefName());
			possibleCls2.add(t2.getDefName());
			for(String cls : possibleCls1){
				if(possibleCls2.contains(cls))
					return false;
			}
			return true;
		}
		
		return false;
	}
	
	//returns 1 if a proved formula at ppt states expr1 == expr2,
	//-1 if it states expr1 != expr2, otherwise 0
	public static int CompareExprAtPPTBasedOnProvedFormulas(ExprNode expr1, ExprNode expr2, int ppt){
		// No model for ppt gives 0.
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
		if(ppm == null)
			return 0;
		List<Formula> forms = ppm.getFormulas();
		for(Formula f : forms){
			// Only formulas whose status is true take part, and only those whose expression is an
			// EQExprNode.
			if(!f.getStatus())
				continue;
			
			ExprNode fexpr = f.getExpr();
			if(!( fexpr instanceof EQExprNode)){
				continue;
			}
			
			// The pair may appear in either order, so both e1 == e2 and e2 == e1 count. The first
			// matching formula decides.
			if(!(fexpr.getOpndNoCopy(0).equals(expr1) && fexpr.getOpndNoCopy(1).equals(expr2)) &&
			   !(fexpr.getOpndNoCopy(0).equals(expr2) && fexpr.getOpndNoCopy(1).equals(expr1))){
				continue;
			}
					
			if(fexpr.getOperator().equals("=="))
				return 1;
			if(fexpr.getOperator().equals("!="))
				return -1;			
		}
		
		return 0;
	}
	
	/**
	 * Null, a node whose text is "unknown", or an ErrorExprNode all count as no usable value.
	 */
	public static boolean isNullOrErrorOrUnknownExpr(ExprNode value){
		if(value == null)
			return true;
		if(value.getText2().equals("unknown") || value instanceof ErrorExprNode){
			return true;
		}
		return false;
		
	}
	
	/**
	 * Same test without the null case, so value must be non-null.
	 */
	public static boolean isErrorOrUnknownExpr(ExprNode value){
		if(value.getText2().equals("unknown") || value instanceof ErrorExprNode){
			return true;
		}
		return false;
		
	}
	
	/**
	 * Flattens nested && into the set of its conjuncts: (a && b) && c gives {a, b, c}. A root that
	 * is not an AndExprNode gives itself alone. The elements are the original nodes, not copies.
	 */
	public static Set<ExprNode> getConjunctionElements(ExprNode constraint){
		Set<ExprNode> ret = new HashSet<ExprNode>();
		if(! (constraint instanceof AndExprNode)){
			ret.add(constraint);
			return ret;
		}
		Set<ExprNode> s1 = getConjunctionElements(constraint.getOpndNoCopy(0));
		if(s1 == null)
			return null;
		Set<ExprNode> s2 = getConjunctionElements(constraint.getOpndNoCopy(1));
		if(s2 == null)
			return null;
		s1.addAll(s2);
		return s1;		
	}
	
	/**
	 * Returns the disjuncts of a DNF as a set. Or takes the union of both sides; And builds every
	 * pairwise conjunction, so (a || b) && (c || d) yields the four terms a && c, a && d, b && c
	 * and b && d.
	 */
	public static Set<ExprNode> getDisjunctionNormalForm(ExprNode expr){
		if(expr instanceof OrExprNode){
			Set<ExprNode> DNF1 = getDisjunctionNormalForm(expr.getOpndNoCopy(0));
			Set<ExprNode> DNF2 = getDisjunctionNormalForm(expr.getOpndNoCopy(1));
			DNF1.addAll(DNF2);
			return DNF1;
		}else if(expr instanceof AndExprNode){
			Set<ExprNode> DNF1 = getDisjunctionNormalForm(expr.getOpndNoCopy(0));
			Set<ExprNode> DNF2 = getDisjunctionNormalForm(expr.getOpndNoCopy(1));
				
			Set<ExprNode> DNF = new HashSet<ExprNode>();
			for(ExprNode expr1 : DNF1){
				for( ExprNode expr2 : DNF2){
					DNF.add(ExprNodeFactory.create("&&", expr1, expr2));
				}
			}
			return DNF;
		}else if(expr instanceof NotExprNode){
			// A negation takes the CNF of its operand and negates each clause, removing a double
			// not. Example: not(x && not y) gives CNF {x, not y} and then DNF {not x, y}. not(a ||
			// b) stays the single term not(a || b).
			Set<ExprNode> CNFofOpnd = getConjunctionNormalForm(expr.getOpndNoCopy(0));
			Set<ExprNode> DNF = new HashSet<ExprNode>();
			for(ExprNode expr1 : CNFofOpnd){
				if(expr1 instanceof NotExprNode)
					DNF.add(expr1.getOpndNoCopy(0).copy());
				else
					DNF.add(ExprNodeFactory.create("not", expr1));
			}
			return DNF;
		}else{
			// Any other node becomes one copied disjunct.
			Set<ExprNode> DNF = new HashSet<ExprNode>();
			DNF.add(expr.copy());
			return DNF;			
		}		
	}

	/**
	 * Mirror of getDisjunctionNormalForm: And takes the union of clauses, Or builds every pairwise
	 * disjunction, and not negates each DNF term of its operand.
	 */
	public static Set<ExprNode> getConjunctionNormalForm(ExprNode expr){
		if(expr instanceof AndExprNode){
			Set<ExprNode> CNF1 = getConjunctionNormalForm(expr.getOpndNoCopy(0));
			Set<ExprNode> CNF2 = getConjunctionNormalForm(expr.getOpndNoCopy(1));
			CNF1.addAll(CNF2);
			return CNF1;
		}else if(expr instanceof OrExprNode){
			// (a && b) || c yields the clauses a || c and b || c.
			Set<ExprNode> CNF1 = getConjunctionNormalForm(expr.getOpndNoCopy(0));
			Set<ExprNode> CNF2 = getConjunctionNormalForm(expr.getOpndNoCopy(1));
				
			Set<ExprNode> CNF = new HashSet<ExprNode>();
			for(ExprNode expr1 : CNF1){
				for( ExprNode expr2 : CNF2){
					CNF.add(ExprNodeFactory.create("||", expr1, expr2));
				}
			}
			return CNF;
		}else if(expr instanceof NotExprNode){
			// not(x || y) becomes DNF {x, y} and then the clauses {not x, not y}.
			Set<ExprNode> DNFofOpnd = getDisjunctionNormalForm(expr.getOpndNoCopy(0));
			Set<ExprNode> CNF = new HashSet<ExprNode>();
			for(ExprNode expr1 : DNFofOpnd){
				if(expr1 instanceof NotExprNode)
					CNF.add(expr1.getOpndNoCopy(0).copy());
				else
					CNF.add(ExprNodeFactory.create("not", expr1));
			}
			return CNF;
		}else{
			Set<ExprNode> CNF = new HashSet<ExprNode>();
			CNF.add(expr.copy());
			return CNF;			
		}		
	}
	
	//Note: We should normalize the DNF in order to avoid unnecessary expressions 
	public static ExprNode getConstIntegerUpbndInDNF(ExprNode expr, ExprNode ctrlExpr){
		// Finds the largest constant K for which some disjunct states that ctrlExpr is at most K.
		Set<ExprNode> bnds = ExprNodeUtils.getDisjunctionNormalForm(expr);
		// The four accepted shapes, with ctrlExpr on the left: c < K, c <= K, not(c > K) and not(c
		// >= K). A disjunct such as 10 > c or (c < 10 && p) matches none of them.
		ExprNode[] pats = {ExprNodeFactory.create("<", ctrlExpr.copy(), ExprNodeFactory.createParameter(0)),
				ExprNodeFactory.create("<=", ctrlExpr.copy(), ExprNodeFactory.createParameter(0)),
				ExprNodeFactory.create("not", ExprNodeFactory.create(">", ctrlExpr.copy(), ExprNodeFactory.createParameter(0))),
				ExprNodeFactory.create("not", ExprNodeFactory.create(">=", ctrlExpr.copy(), ExprNodeFactory.createParameter(0)))
		};	
		boolean bndFound = false;
		int theUpBndInt = 0;
		for(ExprNode con : bnds){
			for(int i = 0; i < pats.length; i++){
				// Each disjunct is tried against every pattern with one parameter slot.
				ExprNode[] result = ExprNodeUtils.MatchPattern(pats[i], con, 1);
				if(result != null){
					ExprNode bnd = result[0];
					// Only constant bounds count; c < n with a variable n is skipped.
					if(bnd.isConst()){
						int bndInt = Integer.parseInt(bnd.getText2());
						// The strict forms give one less: c < 10 and not(c >= 10) give 9, while c
						// <= 10 and not(c > 10) give 10.
						if(i ==0 || i == 3)
							bndInt--;
						// The largest bound seen across all disjuncts and patterns wins. bndFound
						// makes the first match always replace the initial 0.
						if(!bndFound || theUpBndInt < bndInt)
							theUpBndInt = bndInt;
						bndFound = true;
					}					
				}
			}
		}
		// Without any match the result is null, not a default bound.
		if(bndFound){
			return ExprNodeFactory.createConst(""+theUpBndInt);
		}
		return null;
	}
	
	/**
	 * True when any member or plain function call in the tree has a symbol with function-typed
	 * arguments; operands are searched before signi entries.
	 */
	public static boolean referToHOFunctions(ExprNode e){
		if( e instanceof MemberFunctionCallExprNode){
			if(((MemberFunctionCallExprNode)e).getFuncSym().hasFuncTypeArgs())
				return true;
		}
		if( e instanceof FunctionCallExprNode){
			if(((FunctionCallExprNode)e).getFuncSym().hasFuncTypeArgs())
				return true;
		}
		
		List<ExprNode> opnds = e.getOperantsNoCopy();
		if(opnds != null) {		
			for(ExprNode opnd : opnds) {
				if(referToHOFunctions(opnd))
					return true;
			}
		}
		List<ExprNode> sigs = e.getSigniNoCopy();
		if(sigs != null) {		
			for(ExprNode sig : sigs) {
				if(referToHOFunctions(sig))
					return true;
			}
		}	
		
		return false;
	}

	/**
	 * Gives Java's default field value as a node: null for any non-primitive type, false for
	 * boolean, and integer 0 for the numeric types and char, including float and double. JDT
	 * counts void as primitive, and it matches no listed name, so null is returned.
	 */
	public static ExprNode getDefaultValueOfType(ITypeBinding fldType) {
		ExprNode defaultValue = null;
		if(!fldType.isPrimitive()){
			defaultValue = ExprNodeFactory.createConst("null");
		}else if(fldType.getName().equals("boolean")){
			defaultValue = ExprNodeFactory.createConst("false");
		}else if(fldType.getName().equals("int")
				|| fldType.getName().equals("float")
				|| fldType.getName().equals("byte")
				|| fldType.getName().equals("short") 
				|| fldType.getName().equals("long") 
				|| fldType.getName().equals("double")
				|| fldType.getName().equals("char")){
			defaultValue = ExprNodeFactory.createInt("0");
		}			
		return defaultValue;
	}	
}
