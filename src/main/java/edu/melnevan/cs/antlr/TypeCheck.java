/*
 * Assigns a type to every node of an ExprNode tree, using the class id, NameTable and symbol
 * tables as context. The entry points checkType and assignTypeToExprInPPT gather that context from
 * the static Demo state and pass it to assignTypeToExpr, which dispatches on the node's class to
 * one handler per kind. A handler types the children first when bRecursively is set, then calls
 * synthesisTypeFromOpnds on the node, and reports false when TypeUtils.isBadType rejects the
 * result. Binder nodes such as lambdas, quantifiers, let and distinct build their own SymTab from
 * the parent, so the names they bind are visible only in their body operand. Error text collects
 * in one static errorMsg that every call shares; the entry points or clearErrorMsg reset it.
 * checkVisibility and assignTypeToVsetNullTopDown are separate passes that run over trees that are
 * already typed.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FunctionUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.TypeUtils;
import edu.melnevan.cs.util.VariableNameUtils;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * All members are static, so every caller shares one cu and one errorMsg; calls made on different
 * threads or nested calls see each other's values.
 */
public class TypeCheck {

	/**
	 * Set from Demo.project on each checkType call.
	 */
	private static Project project = null;
	/**
	 * Compilation unit of the file at Demo.filePath, used by the identifier searches in
	 * assignTypeToBasicExprNode. Only checkType refreshes it, so assignTypeToExprInPPT uses
	 * whatever value the last checkType call left here, which is null if checkType was never
	 * called.
	 */
	private static CompilationUnit cu = null;
	/**
	 * Error text collected during one typing run; handlers append a line ending in "\n" for each
	 * problem they report.
	 */
	private static String errorMsg = ""; 
	
	/**
	 * Types a whole expression inside the class named by ifcId, always recursively, and starts
	 * with no enclosing symbol table. Any names bound outside the expression must therefore come
	 * from additionalNt or from innerMostNTable.
	 */
	public static boolean checkType(ExprNode node, String ifcId,
			NameTable innerMostNTable, List additionalNt) {
	
		// Cleared first, so that getErrorMsg afterwards returns only the messages from this check.
		errorMsg = "";
		//Get the Project and CompilationUnit
		project = Demo.project;
		// This must happen before typing starts, because the name searches for identifiers read
		// cu.
		cu = Demo.projectExt.projectUnits.get(Demo.filePath);
		
		// Passing null as the SymTab skips the symbol-table step in assignTypeToBasicExprNode for
		// the top-level expression. Binder nodes further down still create their own tables.
		if(! assignTypeToExpr(node, ifcId, innerMostNTable, additionalNt, null,true))
			return false;
		
		return true;
		
	}

	/**
	 * Recursive shortcut for the overload below.
	 */
	public static boolean assignTypeToExprInPPT(ExprNode expr, int ppt, SymTab stab){
		return assignTypeToExprInPPT(expr,ppt,stab,true);
	}
	
	//给expr内的各个子表达式节点赋type值
	public static boolean assignTypeToExprInPPT(ExprNode expr, int ppt, SymTab stab, boolean bRecursively){
		
		// Resets the error text for this run, just as checkType does.
		errorMsg="";
		
		// Finds the innermost AST node at program point ppt that carries a name table, so
		// identifiers resolve in the scope that encloses that point.
		ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
		
		// The table is attached to the JDT node under the property key "nameTable"; this cast
		// assumes whoever built the tables stored a NameTable there.
		NameTable ntable = (NameTable) ast.getProperty("nameTable");
	
		//Get the class id, which is a string representing this class's full name
		ASTNode curAST = ast;
		
		// Walks up the parents to the nearest enclosing class or enum declaration. A point inside
		// a method of a member class Inner of Outer therefore stops at Inner, not at Outer.
		while(curAST!=null && !( (curAST instanceof TypeDeclaration) || (curAST instanceof EnumDeclaration)))
			curAST = curAST.getParent();
		
		// The class id is the binding's qualified name, for example "p.Outer.Inner" for a member
		// class. This is the same kind of string that checkType expects as ifcId.
		String clsId = null;
		if(curAST instanceof TypeDeclaration)
			clsId = ((TypeDeclaration) curAST).resolveBinding().getQualifiedName();
		else
			clsId = ((EnumDeclaration) curAST).resolveBinding().getQualifiedName();
		
		// This path supplies no extra bound names; identifiers are resolved through stab and the
		// NameTable instead.
		List<VariableInfo> addNames = null;
		return assignTypeToExpr(expr, clsId, ntable, addNames, stab, bRecursively);
		
	}

	/**
	 * Returns the text collected since the last reset; empty means no handler reported a message,
	 * although a handler may still have returned false without writing one.
	 */
	public static String getErrorMsg() {
		return errorMsg;
	}

	//Check the visibility of an expression, that is, whether the expression has private field access by other classes
	public static boolean checkVisibility(ExprNode exp, String classId) {
		
		// Looks up the declaration for classId in the project, then defers to the TypeDeclaration
		// overload.
		ASTNode cls = Demo.project.getClassByName(classId);
		
		if(cls==null)
		{
			// This assignment replaces any earlier text instead of appending to it.
			errorMsg="Can not find the type declaration.\n";
			return false;
		}
		
		// Only class or interface declarations are checked; any other kind of declaration, such as
		// an enum, gives false with no message.
		if(cls instanceof TypeDeclaration )
		{
			
			return checkVisibility(exp,(TypeDeclaration) cls);
		}
		
		return false;
	}
	
	//用TypeForExprNode t,给节点expr（这里基本为空值），或者其子孙节点赋值
	public static boolean assignTypeToVsetNullTopDown(ExprNode expr, TypeForExprNode t){
		
		// The constant "vset" becomes a set whose elements have the expected type t. For example,
		// with t = int the node gets the type set of int. t is copied, so the node never shares a
		// type object with the operand it came from.
		if(expr instanceof BasicExprNode && expr.isConst() && expr.getText2().equals("vset"))
		{
			// Without an expected type there is nothing to derive, so the pass reports failure and
			// prints to stderr.
			if(t==null){
				System.err.println("The exact type of vset can not be determined!");
				return false;
			}
			TypeForExprNode newType = TypeForExprNode.createSetType(t.copy());
			expr.setType(newType);
		}
		
		// The constant "null" takes on a pointer type or a class type that matches t. For any
		// other kind of t the node keeps its current type, and the method goes on without
		// reporting a failure.
		if(expr instanceof BasicExprNode && expr.isConst() && expr.getText2().equals("null"))
		{
			if(t==null){
				System.err.println("The exact type of null can not be determined!");
				return false;
			}
			// A pointer keeps the same pointee; a class keeps its definition name and JDT binding,
			// but the result is a fresh TypeForExprNode.
			if(t.isPointer())
			{
				TypeForExprNode newT = new TypeForExprNode();
				newT.makepointer( t.getForPointer());
				expr.setType(newT);
			}
			else if(t.isClass()){
				TypeForExprNode newT = new TypeForExprNode();
				newT.makeClass(t.getDefName(),t.getTypeBindingForClass());
				expr.setType(newT);
			}
		
		}
		
		// In binary nodes each operand's expected type comes from its sibling, and the t passed in
		// is ignored. If the sibling is a set, the element type is used instead: in IsIn(x, S)
		// with S of type set of Foo, x is expected to be Foo. Both operands must already carry
		// non-null types, so this pass has to run after assignTypeToExpr.
		if(expr instanceof EQExprNode || expr instanceof GrExprNode || expr instanceof IsInExprNode
				|| expr instanceof MultiExprNode || expr instanceof AddExprNode || expr instanceof MinusExprNode)
		{
			ExprNode opnd1 = (ExprNode) expr.getOperantsNoCopy().get(0);
			ExprNode opnd2 = (ExprNode) expr.getOperantsNoCopy().get(1);
		
			boolean ret1,ret2;
			
			if(opnd1.getType().isSetType())
				ret1 = assignTypeToVsetNullTopDown(opnd2, opnd1.getType().getForSet());
			else
				ret1 = assignTypeToVsetNullTopDown(opnd2, opnd1.getType());
			
			if(opnd2.getType().isSetType())
				ret2 = assignTypeToVsetNullTopDown(opnd1, opnd2.getType().getForSet());
			else
				ret2 = assignTypeToVsetNullTopDown(opnd1, opnd2.getType());
			
			// Both directions must succeed for this node to succeed.
			if(ret1 && ret2)
				return true;
			else
				return false;
		}
		else{
			
			// Every other node passes the same expected type t unchanged to all its operands and
			// arguments. The results of these recursive calls are not combined into this method's
			// result.
			List<ExprNode> opnds = expr.getOperantsNoCopy();
			
			if(opnds!=null)
				for(ExprNode opnd:opnds)
					assignTypeToVsetNullTopDown(opnd,t);
			
			// If the node has no argument list, the method returns true at this point.
			List<ExprNode> args = expr.getSigniNoCopy();
			
			if(args!=null)
				for(ExprNode arg:args)
					assignTypeToVsetNullTopDown(arg,t);
			else
				return true;
			
		}
		
		return true;
		
	}
	
	
	/**
	 * Walks the tree depth-first and rejects a field access obj.f when f is declared without
	 * public in obj's class and the code doing the access sits in a different class. For example,
	 * in class A the expression b.f with "private int f;" in B sets "b.f:visibility error!" and
	 * returns false. The types must already be assigned.
	 */
	public static boolean checkVisibility(ExprNode exp, TypeDeclaration cls) {
			
		if(exp instanceof MemberFieldAccessExprNode)
		{
			// The object expression is checked first, so in a.b.c a failure in a.b is reported
			// before c is looked at.
			if(checkVisibility( ((MemberFieldAccessExprNode) exp).getObjectExp(),cls)==false)
				return false;
					
			TypeForExprNode objType = ((MemberFieldAccessExprNode) exp).getObjectExp().getType();
			
			// The type name must be exactly "Class"; interface or pointer receivers are rejected
			// with a message.
			if(!objType.name.equals("Class"))
			{
				errorMsg = errorMsg + "The type of "+((MemberFieldAccessExprNode) exp).getObjectExp().toString()+ " is not a class!\n";
				return false;
			}
			
			// An access from inside the object's own class is allowed, and it returns here, before
			// the operand and argument walk at the end of the method.
			if(cls.resolveBinding().getQualifiedName().equals(objType.getFullyQualifiedNameForClass()))
				return true;

				
			String fname = exp.getFieldName();
			
			// If the class is not declared in this project, the field list is empty, so no field
			// can match and the access passes.
			TypeDeclaration objCls = Demo.projectExt.getTypeDeclarationFromName(objType.getFullyQualifiedNameForClass());
			
			FieldDeclaration[] flds = objCls != null ? objCls.getFields() : new FieldDeclaration[0];
			
			for(FieldDeclaration fld : flds )
			{
				// modifiers() can also hold annotations, which is why each entry is tested with
				// instanceof before isPublic is called.
				List<Modifier> mdfs = fld.modifiers();
					
				// Any field without the public keyword counts as hidden, so protected and
				// package-private fields are rejected just like private ones.
				boolean pub = false;

				for(Object md : mdfs)
				{
					// Get the public modifier
					if(md instanceof Modifier && ((Modifier) md).isPublic())
						pub = true;

				}
				//No public modifier
				if(!pub)
				{
						List<VariableDeclarationFragment> lst = fld.fragments();
						
						// One declaration can introduce several names, as in "private int a, b;",
						// so each fragment is compared with the accessed name.
						for(VariableDeclarationFragment vf : lst)// Get the variable names in one declaration statement
						{
							if(fname.equals(vf.getName().getIdentifier()))
							{
								// This assignment replaces the earlier message instead of
								// appending to it.
								errorMsg = exp.getText2()+":visibility error!\n";
								return false;
							}
						}
					
				}
					
			}

		}
		// Every node, a field access included, also has its operands and then its arguments
		// checked; the first failure stops the walk.
		List<ExprNode> opnds = exp.operants;
			
		if(opnds!=null)
		{
			for(ExprNode opnd: opnds)
				if(checkVisibility(opnd,cls)==false )
					return false;
		}
		
		List<ExprNode> sigs = exp.signi;
		
		if(sigs!=null)
		{
			for(ExprNode arg: sigs)
				if(checkVisibility(arg,cls)==false )
					return false;
		}
		
		return true;

	}

	/**
	 * Maps the three keyword identifiers to types and returns null for any other name or for a
	 * null key. "theClass" stands for the class ifcId itself and is marked static, while "this" is
	 * an instance of it and is marked non-static; static-aware code can use that flag to tell the
	 * two apart.
	 */
	private static TypeForExprNode TypeOfKeyword(String key, String ifcId) {
		
		TypeForExprNode type = null;
		
		if(key!=null && key.equals("null")){
			// null gets a class type whose name is the literal string "null".
			type = new TypeForExprNode();
			type.makeClass("null"); 
		}
		
		if(key!=null && key.equals("theClass")){
						
			type = new TypeForExprNode();
			type.makeClass(ifcId);  
			type.setStatic(true);
		}
		
		if(key!=null && key.equals("this")){
			type = new TypeForExprNode();
			type.makeClass(ifcId);  
			type.setStatic(false);
		}
		
		return type;
		
	}

	//#####################  以下为各种节点类型的处理
	//对BasicExprNode节点，赋type值
	private static boolean assignTypeToBasicExprNode(ExprNode exprAssignedType, 
			String ifcId, NameTable innerMostNameTable,List<VariableInfo> 
			additionalNameTable, SymTab parentSymTab,boolean bRecursively ) 
	{
		// Is a const value? 
		if(((BasicExprNode) exprAssignedType).isConst()){
			// A constant keeps any type it already has unless that type is bad; in that case the
			// type is derived from the literal text. A vset or null type set earlier by
			// assignTypeToVsetNullTopDown therefore survives a second typing pass.
			if(TypeUtils.isBadType(exprAssignedType.getType()))
				exprAssignedType.setType(TypeUtils.getTypeOfConst(exprAssignedType.text));
			
			return true;
		}
		
		//Is null string? It is normally the case when a type may be null
		// for ROOT movements
		if(ExprNodeUtils.isNullOrErrorOrUnknownExpr(exprAssignedType)){
			// Empty, error or unknown identifiers fail right away with the error type and add no
			// message.
			exprAssignedType.type = TypeForExprNode.createErrorType();
			return false;
		}
		
		// The identifier is resolved in order: static class name, keyword, enclosing SymTab,
		// additional names, and finally a NameTable search for global, member or function names.
		// The first source that gives a type wins, so a binder variable in the SymTab hides a
		// member field with the same name.
		String idName = ((BasicExprNode) exprAssignedType).IDName;
		
		//Search static field/function 搜索当前语法树节点所属的NameTable，以及其包含的所有子表
		TypeForExprNode typeOfidName = VariableNameUtils.searchType( cu, 	innerMostNameTable, idName, ifcId);
		
		// The else belongs to the inner if. A static class name such as a utility class is
		// accepted as a static class type, while a static name that is not a class returns false
		// with no type and no message. A name that is not static goes on to the next step.
		if(typeOfidName!=null && typeOfidName.isStatic)
			if(typeOfidName.isClass()){
				typeOfidName.setStatic(true);
				exprAssignedType.type = typeOfidName;
				return true;
			}else
				return false;
		
		//Handle some special names -- symbols -- keywords 
		exprAssignedType.type = TypeOfKeyword(idName,ifcId);

		// A keyword gives the type immediately; no later lookup can override it.
		if(exprAssignedType.type!=null)
			return true;
		else 
		{
			//Handle the formal parameters of function call. 
			
			SymTab st = parentSymTab;
			
			// The parent SymTab holds the variables bound by enclosing lambda, quantifier, let and
			// similar nodes.
			if(st!=null){
				
				Symbol sym = st.lookup(idName);
			
				if(sym !=null)
				{
					// "ToBeSearch" is a placeholder type whose class name holds the name still to
					// be resolved. It is resolved here through the NameTable and written back into
					// the symbol, so later lookups skip the search. If the search fails, the
					// placeholder itself is copied to the node.
					if(sym.type.name.equals("ToBeSearch"))
					{
						TypeForExprNode t = VariableNameUtils.searchType(Demo.projectExt.projectUnits.get(Demo.filePath), innerMostNameTable, sym.type.getFullyQualifiedNameForClass(), ifcId);
						
						if(t!=null)
							sym.type = t;
					}
						
					// A copy is used, so later changes to this node's type cannot change the
					// symbol shared with other uses of the same variable.
					exprAssignedType.type = sym.type.copy();
					return true;
				}
			}
		}
		
		//对pluse对象的spec和lemma说明部分节点，直接给BasicExprNode赋类型
		//for some expressions, they contains specific declaration of variables, like exists u : int
		// then the variables will be given new-type. 
		if(additionalNameTable!=null){
			// The list is iterated as plain Objects because it may hold VariableInfo or
			// TypeNamePair entries. A match with no type prints a warning and the scan goes on, so
			// a later entry with the same name can still supply a type.
			for(Object vi:additionalNameTable){
				
				if(vi instanceof VariableInfo)
				{
					if(idName.equals(( (VariableInfo) vi  ).getName())){
						exprAssignedType.type = ((VariableInfo) vi  ).getType() == null ? null : ((VariableInfo) vi  ).getType().copy();
						
						if(exprAssignedType.type==null)
							System.err.println("The variable "+idName+" is found, but no type information!");
						else 
							return true;
					}
					
					// A VariableInfo entry never needs the TypeNamePair test below.
					continue;
				}
				
				if(vi instanceof TypeNamePair){
					if(idName.equals(((TypeNamePair) vi).getName()))
					{
						exprAssignedType.type = ((TypeNamePair) vi).getType() == null ? null : ((TypeNamePair) vi).getType().copy();
						
						if(exprAssignedType.type==null)
							System.err.println("The variable "+idName+" is found, but no type information!");
						else 
							return true;
					}
				}
				
			}
		}
		
		//Search static field/function 标识符三种情况：全局变量、成员变量、函数名（如在本类别内，或外类别，需有前缀）
		VariableInfo vi =  VariableNameUtils.search( idName, cu, innerMostNameTable, ifcId);
		// The type is assigned without copying, and the assertion, member and static flags are
		// copied onto the node so that later stages can tell what kind of variable it is.
		if(vi!=null){
			exprAssignedType.type = vi.getType();
			
			//根据vi的类型\成员变量\静态变量\参数，对此BasicExprNode相关属性进行设置
			if(vi.isAssertVar())
				((BasicExprNode) exprAssignedType).setAssertVariable(true);
			if(vi.isMemberVariable())
				((BasicExprNode) exprAssignedType).setMemberVariableFlag(true);
			if(vi.isStaticVar())
				((BasicExprNode) exprAssignedType).setStaticVariableFlag(true);

			if(exprAssignedType.type==null)
				System.err.println("The variable "+idName+" is found, but no type information!");
			else 
				return true;
		}
		
		//在找不到此变量时，记录错误信息
		if(exprAssignedType.type==null)
		{
			// No source produced a type: the node gets the error type and the missing name is
			// added to errorMsg.
			exprAssignedType.type = TypeForExprNode.createErrorType();
			errorMsg = errorMsg + "The vairable "+idName+" cannot be found.\n";
			return false;
		}
		
		return true;
	}
	
	//对ClassOfExprNode节点，赋type值
	private static boolean assignTypeToClassOfExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively){
		
		// The only operand is typed first, so that synthesisTypeFromOpnds below can read its type.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode t = node.synthesisTypeFromOpnds(); //注意和nodeType的区别
				
		if(TypeUtils.isBadType(t)) 
			return false;
		else 
			return true;
	}
	//对ExprNode节点，据DistinctExprNode中包含的多个子表达式引用，构建对应的符号表SymTab
	private static boolean assignTypeToDistinctExprNode(DistinctExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively){
		
		// The order matters here. The leading operands are typed in the outer scope before
		// buildSymTab runs, and only the last operand is typed against the node's own table. With
		// 3 operands, indices 0 and 1 see parentSymTab and index 2 sees node.getSymTab(). When
		// bRecursively is false, no table is built.
		if(bRecursively){
			for(int i=0;i<node.getOperantsNoCopy().size()-1;i++){
				assignTypeToExpr(node.getOpndNoCopy(i), ifcId, innerMostNTable, 
						addNames, parentSymTab,bRecursively);
			}
			
			node.buildSymTab(parentSymTab);
			
			assignTypeToExpr(node.getOpndNoCopy(node.getOperantsNoCopy().size()-1), ifcId, innerMostNTable, 
					addNames, node.getSymTab(),bRecursively);
		}
	
		// The node's own type comes from its operands; this method only reports whether that type
		// is usable.
		TypeForExprNode t1 = node.synthesisTypeFromOpnds();
				
		if(TypeUtils.isBadType(t1) )
			return false;
		else
			return true;
	}
	
	private static boolean assignTypeToConditionExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively){
		
		// nameTable is built into the BasicExprNode level
		if(bRecursively)
			for(ExprNode child:node.operants){
				assignTypeToExpr(child, ifcId, innerMostNTable, addNames, 
											parentSymTab,bRecursively);
			}
	
		TypeForExprNode t1 = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(t1))
			return false;
		else
			return true;
	}

	/**
	 * Overload that always recurses.
	 */
	public static boolean assignTypeToExpr(ExprNode node, String ifcId, NameTable innerMostNameTable, List<VariableInfo> additionalNameTable,
			SymTab parentSymTab) {
		
		return assignTypeToExpr(node, ifcId, innerMostNameTable, additionalNameTable, parentSymTab,true);
		
	}

	//入口函数
	public static boolean assignTypeToExpr(ExprNode node, String ifcId, NameTable innerMostNameTable,List<VariableInfo> additionalNameTable, 
			SymTab parentSymTab,boolean bRecursively) {
		
		// A null node fails with no message. Dispatch uses instanceof tests in a fixed order, so
		// if one node class extends another, the first matching branch in the list wins;
		// reordering the tests can change which handler runs.
		if (node == null)
			return false;
		
		//运算符节点: +,-,*,/,and, or, belongTo(belongTo/subsetOf), All, Exists, Canonical,old, new
		//结构节点: quan, lambda, STR
		if (node instanceof BasicExprNode)
			//Return type of an id refers to the type of the IDName
			return assignTypeToBasicExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);//Basic类型止态变量, 函数名, 类名应有ROOT或自身类名来属定
		else
			if (node instanceof ClassOfExprNode) 
				return assignTypeToClassOfExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);		//Class a -- java
			else
				// Here we assume an Unary expr's one and only subTree is under the Root node
				
				//Primitive types BasicExprNode
				if (node instanceof  BitOrExprNode) 		//x : AXAMCell -- pluse
					return assignTypeToBitOrExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
				else
				
				// if c1 then c2 else c3
				if (node instanceof  ConditionExprNode) {
					return assignTypeToConditionExprNode(node, ifcId, innerMostNameTable, additionalNameTable, parentSymTab,bRecursively);

				}else

					if (node instanceof  DistinctExprNode ){
						return assignTypeToDistinctExprNode((DistinctExprNode) node, ifcId, innerMostNameTable, additionalNameTable, parentSymTab,bRecursively);

					}else

						if (node instanceof  EQExprNode)		//8===a
							return assignTypeToEQExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
						else
							if (node instanceof  AddExprNode)		//a+b -- java
								return assignTypeToAddExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
							else
								if (node instanceof  MinusExprNode) 
									return assignTypeToMinusExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
								else
									if (node instanceof  AndExprNode || node instanceof  OrExprNode)
										return assignTypeToAndOrExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
									else
										if (node instanceof  MultiExprNode)		//Class a SubtypeOf or belongTo CellClass -- pluse 
											return assignTypeToMultiExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
										else
											if (node instanceof  DivExprNode)
												return assignTypeToDivExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
											else 
												if (node instanceof  NotExprNode) 
													return assignTypeToNotExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
												else 
													if (node instanceof  GrExprNode) 
														return assignTypeToGrExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
													else 
														if (node instanceof  EUnionExprNode)
															return assignTypeToEUnionxprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
														else 
															if (node instanceof  ImplyExprNode)
																return assignTypeToImplyExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
															else 
																if (node instanceof  IsInExprNode) 
																	return assignTypeToIsInExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																else 
																	if (node instanceof  MakeSetExprNode)
																		return assignTypeToMakeSetExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																	else 
																		if (node instanceof  MakeListExprNode)
																			return assignTypeToMakeListExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																		else 
																			if (node instanceof  MiExprNode) 
																				return assignTypeToMiExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																			else 
																				if (node instanceof  PntrExprNode)
																					return assignTypeToPntrExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																				else 
																					if (node instanceof  RefExprNode) 
																						return assignTypeToRefExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																					else 
																						if (node instanceof  PIExprNode) 
																							return assignTypeToPIExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																						else 
																							if (node instanceof  SIGMAExprNode) 
																								return assignTypeToSIGMAExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																							else 
																								if (node instanceof  StructExprNode) {
																									// A structure node that is not supported gets a
																									// message and the error type, and no handler is
																									// called.
																									errorMsg = errorMsg + "当前ExprNode:"+node.text+" 的结构: "+node.getClass().getName()+ " 不被支持.\n";
																									node.type = TypeForExprNode.createErrorType();
																								}else 
																									if (node instanceof  ATExprNode) 
																										return assignTypeToATExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																									else 
																										if (node instanceof  AllEleExprNode) 
																											return assignTypeToAllEleExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																										else 
																											if (node instanceof  LetExprNode) 
																												return assignTypeToLetExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																											else 
																												if (node instanceof  ExistEleExprNode) 
																													return assignTypeToExistEleExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																												else 
																													if (node instanceof  IntvExprNode) 
																														return assignTypeToIntvExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																													else 
																														if (node instanceof  ArrayExprNode)
																															return assignTypeToArrayExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																														else 
																															if (node instanceof  MemberFunctionCallExprNode)
																																return assignTypeToMemberFunctionCallExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																															else 
																																if (node instanceof  MemberFieldAccessExprNode) 
																																	return assignTypeToMemberFieldAccessExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																																else 
																																	if (node instanceof  QuanExprNode)
																																		return assignTypeToQuanExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																																	else 
																																		if (node instanceof  LambdaExprNode)
																																			return assignTypeToLambdaExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																																		else 
																																			if (node instanceof  LambdaFuncExprNode)
																																				return assignTypeToLambdaFuncExprNode((LambdaFuncExprNode) node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																																			else
																																				if (node instanceof  MSCAssertVarExprNode) 
																																					return assignTypeToMSCAssertVarExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																																				else 
																																					if (node instanceof  ITEExprNode) {
																																						// ITE nodes are always rejected, both on stderr and
																																						// in errorMsg.
																																						System.err.println("Iteration expression node is not supported yet.");
																																						errorMsg = errorMsg + "Iteration expression node is not supported yet.\n" ;
																																						return false;
																																					}else 
																																						if (node instanceof  FunctionCallExprNode) 
																																							return assignTypeToFunctionCallExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																																						else 
																																							if (node instanceof  CastExprNode) 
																																								return assignTypeToCastExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																																							else 
																																								if (node instanceof  ANewObjectAfterExprNode) 
																																									return assignTypeToANewObjectAfterExprNode((ANewObjectAfterExprNode) node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																																								else 
																																									if (node instanceof  EQMinusNewMemExprNode) 
																																										return assignTypeToEQMinusNewMemExprNode((EQMinusNewMemExprNode) node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																																									else 
																																										if (node instanceof  MSMemberFunctionCallExprNode) 
																																											return assingTypeToMSMemberFunctionCallExprNode((MSMemberFunctionCallExprNode) node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																																										else 
																																											if (node instanceof  StringConstExprNode) {
																																												// String and char literals get their types directly,
																																												// with no lookup.
																																												node.type = TypeForExprNode.createStringType();
																																												return true;
																																											}
																																											else 
																																												if (node instanceof  CharConstExprNode) {
																																													node.type = TypeForExprNode.createCharType();
																																													return true;
																																												}
																																												else 
																																													if (node instanceof  ModExprNode) {
																																														return assignTypeToModExprNode(node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																																													}else 
																																														if (node instanceof  RhoAtPPTExprNode){
																																															// A RhoAtPPT node is always boolean, whatever its
																																															// operands are.
																																															node.type = TypeForExprNode.createBoolType();
																																															return true;
																																														}else 
																																															if (node instanceof  ResultExprNode){
																																																// The result of a program point is cached: once the
																																																// node has a type, later passes return true without
																																																// looking it up again.
																																																ResultExprNode exp = (ResultExprNode) node;
																																																
																																																if(node.type!=null)
																																																	return true;
																																																
																																																// The type comes from the JDT type binding of the
																																																// Java expression found just before program point
																																																// ppt.
																																																int ppt = exp.getPPT();
																																																
																																																//Retrieve the expression before this ppt and set the type of the impliciate expression result
																																																Expression e = Demo.project.getExpressionBeforePPT(ppt);
																																																if(e!=null)
																																																	node.type = TypeUtils.getTypeFromJDTType(e.resolveTypeBinding());
																																																else
																																																	errorMsg = errorMsg + "Can not find "
																																																			+ "the expression before the ppt "+ppt+"\n";
																																																
																																																// This branch succeeds only if some type was
																																																// obtained; a missing expression leaves the type
																																																// null and adds a message.
																																																if(node.type!=null)
																																																	return true;
																																																else
																																																	return false;
																																															}	
																																															else 
																																																if (node instanceof  FuncAppExprNode) {
																																																	return assignTypeToFuncAppExprNode((FuncAppExprNode) node, ifcId, innerMostNameTable,additionalNameTable,parentSymTab,bRecursively);
																																																}					
																																															else
																																															{
																																																// This fallback covers any node class not listed
																																																// above. The message goes both to errorMsg and to
																																																// standard output, and the node is marked with the
																																																// error type.
																																																errorMsg = errorMsg + "当前ExprNode:" + node.toString() + " 的结构: "+node.getClass().getName()+ " 不被支持\n";
																																																System.out.println("TypeCheck: 当前ExprNode:"+node.text + " 的结构: "+node.getClass().getName()+ " 不被支持\n");
																																																
																																																node.type = TypeForExprNode.createErrorType();
																																															}
		
		return true;
	}
	
	/**
	 * Both operands are typed in the same scope before the node's type is computed from them.
	 */
	private static boolean assignTypeToBitOrExprNode(ExprNode node,
			String ifcId, NameTable innerMostNameTable,
			List<VariableInfo> addNames, SymTab parentSymTab,boolean bRecursively) {
		
		if(bRecursively){	
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNameTable, addNames, parentSymTab,bRecursively);
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNameTable, addNames, parentSymTab,bRecursively);
		}
		
		TypeForExprNode t = node.synthesisTypeFromOpnds();
		if(TypeUtils.isBadType(t)) 
			return false;
		else 
			return true;

	}

	/**
	 * Same pattern as the other binary nodes: two operands, one scope, then synthesis.
	 */
	private static boolean assignTypeToModExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		if(bRecursively){
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		}
		
		TypeForExprNode t = node.synthesisTypeFromOpnds();
		if(TypeUtils.isBadType(t)) 
			return false;
		else 
			return true;
		
	}

	/**
	 * Types the receiver and the arguments, checks that the receiver is a class or interface, and
	 * then looks the function up in that class's NameTable. When bRecursively is false, all of
	 * these checks are skipped and the node's type is only computed from its operands.
	 */
	private static boolean assingTypeToMSMemberFunctionCallExprNode(
			MSMemberFunctionCallExprNode node, String ifcId,
			NameTable innerMostNTable, List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {

		if(bRecursively){
				
			assignTypeToExpr(node.getObjectExp(), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
			
			// Each argument is typed in the caller's scope before the function is resolved, so
			// that synthesis can compare the argument types with the parameters.
			for(ExprNode para:node.getSigniNoCopy())
				assignTypeToExpr(para,ifcId,innerMostNTable,addNames,parentSymTab,bRecursively);
			
			String funcName = node.getFuncName();
			
			TypeForExprNode objExpType = node.getObjectExp().getType();
			
			// A bad receiver type gives the error type with no message, because the receiver's own
			// handler has already reported its failure.
			if(TypeUtils.isBadType(objExpType))
			{
				node.type = TypeForExprNode.createErrorType();
				return false;
			}
			
			if(!objExpType.isClassOrInterface())
			{
				node.type = TypeForExprNode.createErrorType();
				errorMsg = errorMsg + "The type of the receiver of "+node.toString()+" is not a class!\n";
				return false;
			}
			
			//Get the class name
			String className = node.getObjectExp().getType().getFullyQualifiedNameForClass();
			
			// If the class is not declared in the project, nt stays null and the search relies on
			// the class name alone.
			TypeDeclaration classDec = Demo.projectExt.getTypeDeclarationFromName(className);
			
			NameTable nt = null;
			
			if(classDec!=null)
				nt = (NameTable) classDec.getProperty("nameTable");
			
			// The search also sets VariableNameUtils.fs when a matching function symbol is found
			VariableInfo vi = VariableNameUtils.singleSearch(className, nt, funcName);
			
			if(vi!=null)
				vi.getAst(); 
			
			//Function symbol is null, which can not guarantee the parameter list exists
			if(VariableNameUtils.fs==null)
			{
				// VariableNameUtils.fs is static and is read right after singleSearch, so no other
				// search may run between the two calls.
				node.type = TypeForExprNode.createErrorType();
				errorMsg = errorMsg + "The function symbol "+node.getFuncName()+ " not found in the class "+className+"\n";
				return false;
			}
	
		} 
		
		// This computes the call's type from the resolved symbol and the operand types.
		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(ret)) 
			return false;
		else 
			return true;		
	}

	private static boolean assignTypeToEQMinusNewMemExprNode(EQMinusNewMemExprNode node,
			String ifcId, NameTable innerMostNameTable,
			List<VariableInfo> addNames, SymTab parentSymTab,boolean bRecursively){
		
		// The left operand is typed in the enclosing scope.
		if(bRecursively)
			assignTypeToExpr(node.getOpndNoCopy(0), ifcId, innerMostNameTable, 
				addNames, parentSymTab,bRecursively);

		// The right operand is typed against the node's own table. No table is built here, so it
		// sees whatever table the node already holds.
		if(bRecursively)
			assignTypeToExpr(node.getOpndNoCopy(1), ifcId, innerMostNameTable, 
				addNames, node.getSymTab(),bRecursively);

		TypeForExprNode ret = node.synthesisTypeFromOpnds();
			
		if(TypeUtils.isBadType(ret) )
			return false;
		else
			return true;
		
	}

	private static boolean assignTypeToANewObjectAfterExprNode(ANewObjectAfterExprNode node,
			String ifcId, NameTable innerMostNameTable,
			List<VariableInfo> addNames, SymTab parentSymTab,boolean bRecursively){
		
		// The table is built even when bRecursively is false, unlike most binder handlers, so
		// getSymTab is always set after this call.
		node.buildSymTab(parentSymTab);

		// The single operand sees the names bound by this node.
		if(bRecursively)
			assignTypeToExpr(node.getOpndNoCopy(0), ifcId, innerMostNameTable, 
					addNames, node.getSymTab(),bRecursively);
		
		TypeForExprNode  t1 = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(t1) )
			return false;
		else
			return true;
	}

	private static boolean assignTypeToCastExprNode(ExprNode node,
			String ifcId, NameTable innerMostNameTable,
			List<VariableInfo> addNames, SymTab parentSymTab,boolean bRecursively){
				
		// The operand is typed against the node's own table, not parentSymTab; no table is built
		// here.
		if(bRecursively)
			assignTypeToExpr(node.getOpndNoCopy(0), ifcId, innerMostNameTable, 
					addNames, node.getSymTab(),bRecursively);
		
		TypeForExprNode  t1 = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(t1) )
			return false;
		else
			return true;
	}
	
	private static boolean assignTypeToMSCAssertVarExprNode(ExprNode node,
			String ifcId, NameTable innerMostNameTable,
			List<VariableInfo> addNames, SymTab parentSymTab,boolean bRecursively) {
		
		
		// There are two forms. A named assertion variable must exist in innerMostNameTable and be
		// marked as an assertion variable. An unnamed one must wrap a RhoAtPPT operand. Either
		// form then has the type set of pointers; bRecursively is not used.
		String avName = ((MSCAssertVarExprNode) node).getAssertVarName();
		
		if(avName!=null)
		{
			// Here innerMostNameTable must not be null.
			VariableInfo vi = innerMostNameTable.search(((MSCAssertVarExprNode) node).getAssertVarName());
			if(vi==null || vi.isAssertVar()== false){
				node.type = TypeForExprNode.createErrorType();
				return false;
			}
			
		}
		else
		{
			if(((MSCAssertVarExprNode) node).getOpndNoCopy(0)==null || ((MSCAssertVarExprNode) node).getOpndNoCopy(0) instanceof RhoAtPPTExprNode == false)
			{
				node.type = TypeForExprNode.createErrorType();
				return false;
			}
			
		}
		
		// The result type does not depend on any operand: it is always a set of pointers.
		TypeForExprNode t = TypeForExprNode.createPtr();
		TypeForExprNode setT = TypeForExprNode.createSetType(t);
			
		node.type = setT;
					
		return true;
	}

	private static boolean assignTypeToFunctionCallExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// The arguments are typed first, in the caller's scope.
		if(bRecursively){
			List<ExprNode> realParas = node.getSigniNoCopy();
			
			if(realParas !=null)
				for(ExprNode para:realParas) 
					assignTypeToExpr(para, ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
			
		}
		
		// Only functions of class ifcId are searched. The first name match wins, so overloads with
		// the same name all resolve to whichever is listed first.
		List<FuncSymbol> funcs = FunctionUtils.getFuncSymbols(ifcId);
		
		FuncSymbol theFun = null;
		
		for(FuncSymbol f:funcs)
		{
			if(f.getFuncName().equals(((FunctionCallExprNode) node).funName))
			{
				// theFun stays null when no name matches; it is still passed on, and synthesis
				// then decides the result.
				theFun = f;
				break;
			}
		}
		
		((FunctionCallExprNode) node).SetFunctionSymbol(theFun,ifcId);
		
		TypeForExprNode t1 = node.synthesisTypeFromOpnds();

		if(TypeUtils.isBadType(t1) )
			return false;
		else
			return true;
		
	}
	
	private static boolean assignTypeToLambdaFuncExprNode(LambdaFuncExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// The function literal's table is built from the parent, and its body, operand 0, is typed
		// inside that scope.
		if(bRecursively){
			
			//根据当前节点情况，确定自己的符号表scopTable，如为null，则引用父类符号表
			node.buildSymTab(parentSymTab);
						
			assignTypeToExpr(node.operants.get(0), 
					ifcId, innerMostNTable, addNames, node.getSymTab(),bRecursively);
		}
		
		TypeForExprNode t1 = node.synthesisTypeFromOpnds();

		if(TypeUtils.isBadType(t1) )
			return false;
		else
			return true;		
	}
	
	private static boolean assignTypeToLambdaExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNameTable,List<VariableInfo> 
			addNames, SymTab parentSymTab,boolean bRecursively) {
	
		
		//The lookup of the name in Lambdas is by checking every elements one by one
		//This pointer should be put into the variable list recursively
		if(bRecursively){
			
			// Operand 1 is typed in the outer scope before the table is built, and operand 0 is
			// typed inside the new scope. Names that the lambda binds are therefore not visible in
			// operand 1.
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNameTable, 
					addNames, parentSymTab,bRecursively);
	
			//根据当前节点情况，确定自己的符号表scopTable，如为null，则引用父类符号表
			node.buildSymTab(parentSymTab);
			
			//operants(0)中的attributes包含全部变量定义
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNameTable, 
					addNames, node.getSymTab(),bRecursively);
		}
		
		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(ret))
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToQuanExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNameTable,List<VariableInfo> 
			addNames, SymTab parentSymTab,boolean bRecursively) {
		
		// The quantifier builds its table from the parent and types its only operand against that
		// table.
		if(bRecursively){
			
			node.getSyTab();
			
			//根据当前节点情况，确定自己的符号表scopTable，如为null，则引用父类符号表
			node.buildSymTab(parentSymTab);
			
			assignTypeToExpr(node.operants.get(0), 
					ifcId, innerMostNameTable, addNames, node.getSymTab(),bRecursively);
			
				
		}
		
		TypeForExprNode t1 = node.synthesisTypeFromOpnds();

		if(TypeUtils.isBadType(t1))
			return false;
		else
			return true;		
	}
	
	
	private static boolean assignTypeToMemberFieldAccessExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {

		// Only the receiver is typed here; the accessed field is resolved during synthesis from
		// the receiver's type.
		if(bRecursively)
			assignTypeToExpr(((MemberFieldAccessExprNode) node).getObjectExp(), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(ret) )
			return false;
		else 
			return true;		
	}
	
	
	private static boolean assignTypeToFuncAppExprNode(FuncAppExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		if(bRecursively){
			// Operand 0 is the function expression and must be typed first, because its function
			// type tells how many arguments to type.
			assignTypeToExpr(node.getOpndNoCopy(0), ifcId, innerMostNTable, 
					addNames, parentSymTab,  bRecursively);
		
			TypeForExprNode fType = node.getOpndNoCopy(0).getType();
			
			// A callee that is bad or not a function fails with the error type and no message.
			if(TypeUtils.isBadType(fType ) || fType.isFuncType() == false)
			{
				node.type = TypeForExprNode.createErrorType();
				return false;		
			}
			
			List<TypeForExprNode> argTypes = fType.getFuncArgTypes();
			
			// The arguments start at index 1 and are limited both by the number of parameter types
			// and by the number of operands. With 2 parameter types and 4 operands only indices 1
			// and 2 are typed; with 2 parameter types and 2 operands only index 1 is typed.
			for(int i=1; i<=argTypes.size() && i<node.getOperantsNoCopy().size(); i++ )
				assignTypeToExpr(node.getOpndNoCopy(i), ifcId, innerMostNTable, addNames, parentSymTab, bRecursively);	
			
		}
		
		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(ret) )
			return false;
		else 
			return true;		
	}
	
	private static boolean assignTypeToMemberFunctionCallExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {

		if(bRecursively){
		
			// Types the receiver and the arguments, then resolves the method by name on the
			// receiver's class or interface model.
			assignTypeToExpr(((MemberFunctionCallExprNode) node).getObjectExp(), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
			
			for(ExprNode arg :node.getSigniNoCopy())
				assignTypeToExpr(arg,ifcId,innerMostNTable,addNames,parentSymTab,bRecursively);

			String fieldName = ((MemberFunctionCallExprNode) node).getFuncName();
			
			TypeForExprNode objExpType = ((MemberFunctionCallExprNode) node).getObjectExp().getType();
				
			// A bad receiver returns false without setting this node's type or adding a message.
			if(TypeUtils.isBadType(objExpType))
			{
				return false;
			}
				
			// array.length gets int without any class lookup.
			if(objExpType.isArray() && fieldName.equals("length"))
			{
				node.type = TypeForExprNode.createIntType();
				return true;
				
			}
				
			if(!objExpType.isClassOrInterface())
			{
				node.type = TypeForExprNode.createErrorType();
				errorMsg = errorMsg + "The type of the receiver of "+node.toString()+" is not a class!\n";
				return false;
			}
			
			
			//Get the class name
			String className = ((MemberFunctionCallExprNode) node).getObjectExp().getType().getFullyQualifiedNameForClass();
			
			// The class and interface models are looked up by fully qualified name; either or both
			// may be missing.
			ClassModel cm = Demo.projectExt.classModels.get(className);
		
			InterfaceModel im = Demo.projectExt.interfaceModels.get(className);
			
			FuncSymbol fsym = null;
			
			// Class functions are searched before interface symbols. In each list the first name
			// match wins, so overloads are told apart only by name.
			if(cm!=null)
			{
				List<Function> funs = cm.getFunctions();

				for(Function f: funs)
				{
					if(f.getFuncName().equals(fieldName))
					{
						fsym = f;
						break;
					}
				}
			}
			
			if(fsym==null && im!=null)
			{
				List<FuncSymbol> funs = im.getFunctionSymbols();
				
				for(FuncSymbol f: funs)
				{
					if(f.getFuncName().equals(fieldName))
					{
						fsym = f;
						((MemberFunctionCallExprNode) node).fs = f;
						break;
					}
				}
			}
		
			if(fsym==null)
			{
				// The message is added through addErrorMsg, so it works even if errorMsg is null.
				addErrorMsg("Can not find the function declaration in the "+className+"\n");
				return false;
					
			}
		
			((MemberFunctionCallExprNode) node).setFunctionSymbol(fsym,className);
			
		} 
		
		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(ret)) 
			return false;
		else 
			return true;	
		
	}
	
	private static boolean assignTypeToArrayExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// Both operands, the array and the index, are typed in the same scope.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		if(bRecursively)
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode t = node.synthesisTypeFromOpnds();
			
		if(TypeUtils.isBadType(t)) 
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToIntvExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// Both ends of the interval are typed in the same scope before the node's type is
		// computed.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		if(bRecursively)
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode t = node.synthesisTypeFromOpnds();
		if(TypeUtils.isBadType(t)) 
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToExistEleExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		if(bRecursively){
			// Operand 0 is typed in the outer scope, and only then is the table built. Operand 1
			// is typed inside the new scope, so the variable bound here is visible only in operand
			// 1.
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
			
			//根据当前节点情况，确定自己的符号表scopTable，如为null，则引用父类符号表
			node.buildSymTab(parentSymTab);
			
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, node.getSymTab(),bRecursively);
		}
			
		TypeForExprNode t = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(t)) 
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToAllEleExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		if(bRecursively){
			// Same scoping as ExistEleExprNode: operand 0 outside, operand 1 inside the node's own
			// table.
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
			
			//根据当前节点情况，确定自己的符号表scopTable，如为null，则引用父类符号表
			node.buildSymTab(parentSymTab);
		
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, node.getSymTab(),bRecursively);
		}
		
		TypeForExprNode t = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(t)) 
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToLetExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {

		// With n operands, the first n-1 are typed in the outer scope and the last inside the
		// let's table. With 3 operands, indices 0 and 1 are outside and index 2 inside.
		int opndCnt = node.getOperantsNoCopy().size();
		
		//前n-1个操作数为：类型错误、定义建构子树
		if(bRecursively){			
			for(int i=0;i<opndCnt-1;i++)
				assignTypeToExpr(node.getOpndNoCopy(i), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
			
			node.buildSymTab(parentSymTab);
			
			//第n个操作数为具体expr语句
			assignTypeToExpr(node.operants.get(opndCnt-1), ifcId, innerMostNTable, addNames, 
					node.getSymTab(),bRecursively);
		}
		
		//以第n个操作数的类型为类型
		TypeForExprNode t = node.synthesisTypeFromOpnds();

		if(TypeUtils.isBadType(t)) 
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToATExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {

		// One operand, typed in the enclosing scope.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(ret)) 
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToSIGMAExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {

		//The size of operantNodes is 2, where the first one contains function
		//definition returns a value with the same type as the second one.
		if(bRecursively){
			// Operand 1 is typed before the table is built, and operand 0 is typed inside it.
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, 
					addNames, parentSymTab,bRecursively);
	
			//根据当前节点情况，确定自己的符号表scopTable，如为null，则引用父类符号表
			node.buildSymTab( parentSymTab);
	
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, 
					addNames, node.getSymTab(),bRecursively);
			}
		
		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(ret)) 
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToPIExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {

		// Unlike SIGMAExprNode, both operands are typed in the enclosing scope and no table is
		// built.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab, bRecursively);
		
		if(bRecursively)
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, parentSymTab, bRecursively);
		
		TypeForExprNode t = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(t)) 
			return false;
		else 
			return true;

	}
	
	private static boolean assignTypeToRefExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// One operand, typed in the enclosing scope, then synthesis.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);

		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		if(TypeUtils.isBadType(ret))
			return false;
		else
			return true;
	}
	
	private static boolean assignTypeToPntrExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// One operand, typed in the enclosing scope, then synthesis.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		if(TypeUtils.isBadType(ret))
			return false;
		else
			return true;
	}

	private static boolean assignTypeToMiExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// One operand, typed in the enclosing scope, then synthesis.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);		

		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(ret))
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToMakeSetExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// One operand, typed in the enclosing scope; synthesis then gives the set type.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(ret))
			return false;
		else
			return true;
	}

	private static boolean assignTypeToMakeListExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// One operand, typed in the enclosing scope; synthesis then gives the list type.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(ret))
			return false;
		else
			return true;
	}
	
	private static boolean assignTypeToIsInExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// Both the element and the collection are typed, in the same scope, before the membership
		// test is typed.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);		
		if(bRecursively)
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode t = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(t))
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToImplyExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
	
		// Both the premise and the conclusion are typed in the same scope.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		if(bRecursively)
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode t = node.synthesisTypeFromOpnds();
		if(TypeUtils.isBadType(t))
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToEUnionxprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// Only operand 0 is typed, even if the node holds more operands.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);		

		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(ret)) 
			return false;
		else
			return true;
	}
	
	private static boolean assignTypeToGrExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
	
		// Both operands are typed in the same scope before the comparison is typed.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		if(bRecursively)
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
				
		TypeForExprNode t = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(t))
			return false;
		else 
			return true;		
	}

	private static boolean assignTypeToNotExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// One operand, typed in the enclosing scope, then synthesis.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode t = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(t))
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToDivExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
	
		// Both operands are typed in the same scope before the node's type is computed.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		if(bRecursively)
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
				
		TypeForExprNode t = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(t))
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToMultiExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {

		// Both operands are typed in the same scope before the node's type is computed.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		if(bRecursively)
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode t1 = node.synthesisTypeFromOpnds();

		if(TypeUtils.isBadType(t1))
			return false;
		else 
			return true;
	}
	
	private static boolean assignTypeToAndOrExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// The two operands are typed in order in the same scope, and AndExprNode and OrExprNode
		// share this handler.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		if(bRecursively)
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(ret)) 
			return false;
		else
			return true;
	}
	
	private static boolean assignTypeToMinusExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// Both operands are typed in the same scope before the node's type is computed.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		if(bRecursively)
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode ret = node.synthesisTypeFromOpnds();
		if(TypeUtils.isBadType(ret)) 
			return false;
		else
			return true;
	}
	
	private static boolean assignTypeToAddExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {

		// Both operands are typed in the same scope before the node's type is computed.
		if(bRecursively)
			assignTypeToExpr(node.getOpndNoCopy(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		if(bRecursively)
			assignTypeToExpr(node.getOpndNoCopy(1), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		TypeForExprNode t = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(t)) 
			return false;
		else 
			return true;
		
	}
	
	private static boolean assignTypeToEQExprNode(ExprNode node, 
			String ifcId, NameTable innerMostNTable,List<VariableInfo> addNames,
			SymTab parentSymTab, boolean bRecursively) {
		
		// Both sides are typed first; after that, assignTypeToVsetNullTopDown can use them to fill
		// in untyped vset or null constants.
		if(bRecursively)
			assignTypeToExpr(node.operants.get(0), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);
		
		if(bRecursively)
			assignTypeToExpr(node.operants.get(1), ifcId, innerMostNTable, addNames, parentSymTab,bRecursively);

		TypeForExprNode t = node.synthesisTypeFromOpnds();
		
		if(TypeUtils.isBadType(t)) 
			return false;
		else 
			return true;
	}
	
	/**
	 * Resets the shared error text without starting a check.
	 */
	public static void clearErrorMsg() {
		errorMsg = "";
	}

	/**
	 * Appends msg, or stores it as the first message if errorMsg is null.
	 */
	public static void addErrorMsg(String msg) {
		
		if(errorMsg == null)
			errorMsg = msg;
		else
			errorMsg = errorMsg+ msg;
	}
}
