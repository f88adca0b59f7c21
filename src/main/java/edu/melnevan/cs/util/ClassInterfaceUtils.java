/*
 * Builds specification artifacts for a class in the shared project model held in Demo.project and
 * Demo.projectExt. It generates getter functions, private-memory set definitions and a trivial
 * invariant, and copies functions, constraints and method conditions down from a superclass and
 * from interfaces. It also adds invariant checks to method conditions, runs a memory data-flow
 * analysis along the straight-line field initializer path and stores the results as formulas per
 * program point. It turns a method's pre- and postconditions into formulas at the method's
 * entrance and exit points and records which functions each one depends on. Several methods
 * dereference map lookups such as classToFields, classModels or methodModels without null checks,
 * so the class and method models must be registered before these helpers run.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFV;
import edu.melnevan.cs.DataFlowAnalysis.NewMemoryAnalysisDFV;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.Postcondition;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.ui.Demo;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Holds only static helpers; all state they read or change lives in Demo.project and
 * Demo.projectExt.
 */
public class ClassInterfaceUtils {
	
	/**
	 * For each fragment of each non-public field, builds a function get_<name> whose definition is
	 * this.<name>, typed with the field's type, marks it implemented and inserts it into the
	 * class. For example, "private int x, y;" yields get_x and get_y. Static fields also get
	 * getters, because only the public bit is tested. The collected log is printed at the end.
	 */
	public static void generateGettersForClass(String classId)
	{
		FieldDeclaration[]fields = Demo.projectExt.classToFields.get(classId);
		TypeDeclaration tDec = Demo.projectExt.getTypeDeclarationFromName(classId);
		// The resolved class type can be null; the "this" identifier below is then left untyped.
		TypeForExprNode thisType = TypeUtils.getTypeFromJDTType(tDec.resolveBinding());
		String result = "";
		for(FieldDeclaration field : fields)
		{
			Type type = field.getType();
			List<VariableDeclarationFragment> fragments = field.fragments();
			int modifier = field.getModifiers();
			// The test uses java.lang.reflect.Modifier on JDT modifier flags, so it depends on
			// JDT's public and static bits having the same values as the JVM access flags.
			if(Modifier.isPublic(modifier))
				continue;
			TypeForExprNode retType = TypeUtils.getTypeFromJDTType(type);
			for(VariableDeclarationFragment frag : fragments)
			{
				String name = frag.getName().getFullyQualifiedName();
				ExprNode fExpr = 
					ExprNodeFactory.createFieldAccessExpr(
							name, 
							ExprNodeFactory.createID("this", 
									thisType != null ? thisType.copy() : null));
				// The field-access node, the function's return type and the function each receive
				// the result of their own copy() call rather than retType itself.
				fExpr.setType(retType.copy());
				String funcName = "get_" + name;
				Function fs = new Function(Function.ATTRIB_SYMBOL, retType.copy(), 0, funcName, 
						null, fExpr, classId, new ArrayList(), 
						new ArrayList(), null);
				fs.setImplemented(true);
				
				//1.insert the function symbol
				int id = FunctionUtils.insertFunction(classId, fs);
				// insertFunction signals failure with -1; each outcome only adds a line to the
				// printed log and never stops the loop.
				if(id != -1)
					result += "成功插入" + funcName + "函数" + "\n";
				else
					result += "插入" + funcName + "失败" + "\n";
			}
		}
		if(result != null)
			System.out.println(result);
	}
	
	/**
	 * Defines two set-valued functions for the class: privateMem, the union of {&this.f} over
	 * non-public instance fields, and privateClsMem, the same union over non-public static fields.
	 * Both use "this" as the base of the access. For example, private a, private b and private
	 * static c give privateMem = {&this.a} + {&this.b} and privateClsMem = {&this.c}. An existing
	 * definition is replaced only when it is not yet implemented; otherwise a new function is
	 * inserted.
	 */
	public static void generatePrivateMemDef(String classId)
	{
		FieldDeclaration[] fields = Demo.projectExt.classToFields.get(classId);
		String result = "";
		ExprNode privateMemExpr = null;
		ExprNode clsPrivateMemExpr = null;
		for(FieldDeclaration field : fields)
		{
			Type type = field.getType();
			List<VariableDeclarationFragment> fragments = field.fragments();
			int modifier = field.getModifiers();
			TypeUtils.getTypeFromJDTType(type);
			if(Modifier.isPublic(modifier))
				continue;
			//process private field
			//1.instance field access
			if(!Modifier.isStatic(modifier))
			{
				for(VariableDeclarationFragment frag : fragments)
				{
					String name = frag.getName().getFullyQualifiedName();
					ExprNode fExpr = ExprNodeFactory.createFieldAccessExpr(name, 
									ExprNodeFactory.createID("this", null));
					// The first field starts the chain and later ones are appended with "+", so
					// three fields build ((s1 + s2) + s3).
					if(privateMemExpr == null)
						privateMemExpr = ExprNodeFactory.
							createMakeSetExprNode(ExprNodeFactory.create("&", fExpr.copy()));
					else
						privateMemExpr = ExprNodeFactory.
							create("+", privateMemExpr, 
									ExprNodeFactory.
									createMakeSetExprNode(ExprNodeFactory.create("&", fExpr.copy())));
				}				
			}
			//2.class field access
			else
			{
				for(VariableDeclarationFragment frag : fragments)
				{
					String name = frag.getName().getFullyQualifiedName();
					ExprNode fExpr = ExprNodeFactory.createFieldAccessExpr(name, 
							ExprNodeFactory.createID("this", null));
					if(clsPrivateMemExpr == null)
						clsPrivateMemExpr = ExprNodeFactory.
						createMakeSetExprNode(ExprNodeFactory.create("&", fExpr.copy()));
					else
						clsPrivateMemExpr = ExprNodeFactory.
						create("+", clsPrivateMemExpr, 
								ExprNodeFactory.
								createMakeSetExprNode(ExprNodeFactory.create("&", fExpr.copy())));
				}			
			}
		}
		//process private field
		TypeForExprNode ptr = new TypeForExprNode();
		// The return type of both functions is a set whose element type is a pointer.
		ptr.makePtr();
		TypeForExprNode retType = new TypeForExprNode();
		retType.makeset(ptr);		
		// With no qualifying instance fields, the definition falls back to the constant vset.
		ExprNode defOfPrvMem = privateMemExpr == null ? ExprNodeFactory.createConst("vset") : privateMemExpr;
		Function fs = new Function(Function.ATTRIB_SYMBOL, retType.copy(), 0, "privateMem", 
				null, defOfPrvMem, 
				classId, new ArrayList(), 
				new ArrayList(), null);
		
		ClassModel cm = Demo.projectExt.classModels.get(classId);
		List<Function> funs = cm.getFunctions();
		int id = -1;		
		// The first function named privateMem decides the outcome: if it is unimplemented it is
		// overwritten, if it is implemented it is kept, and if there is none, the loop leaves id
		// at -1 and a new one is inserted.
		for(Function f : funs)
		{
			if(f.getFuncName().equals("privateMem"))
			{
				id = f.getId();
				if(f.isImplemented() == false)
					FunctionUtils.modifyFunction(classId, id, fs);
				break;
			}
		}
		if(id < 0)
			FunctionUtils.insertFunction(classId, fs);
	
		//process class private field
		ExprNode prvMemDefExpr = clsPrivateMemExpr == null ? ExprNodeFactory.createConst("vset") : clsPrivateMemExpr;
		// The class-level set is registered as a CLASS_SYMBOL, while privateMem is an
		// ATTRIB_SYMBOL.
		fs = new Function(Function.CLASS_SYMBOL, retType,
				0, "privateClsMem", 
				null, prvMemDefExpr, classId, new ArrayList(), 
				new ArrayList(), null);
		id = -1;		
		for(Function f : funs)
		{
			if(f.getFuncName().equals("privateClsMem"))
			{
				id = f.getId();
				if(f.isImplemented() == false)
					FunctionUtils.modifyFunction(classId, id, fs);
				break;
			}
		}
		if(id < 0)
			FunctionUtils.insertFunction(classId, fs);
		
		System.out.println(result);
	}
	
	/**
	 *  把超类和实现的接口的下列条件拷贝到本类或本接口：
	 *  1.函数符号
	 *  2.行为描述属性
	 *  3.方法的前后条件
	 * @param typeId 类或接口id
	 */
	public static void inheritSpecsFromInterface(String typeId)
	{
		ClassModel cls = Demo.projectExt.classModels.get(typeId);
		
		//1.如果typeId对应一个类，则拷贝超类中的函数、赋条件
		ITypeBinding itb = Demo.project.getTypeBindingByName(typeId);
		// The superclass step runs only for a resolved class binding; interfaces and unresolved
		// names go straight to the interface step.
		if(itb != null && itb.isClass() )
		{
			//1.1得到超类
			ITypeBinding supTBnd = itb.getSuperclass();
			String supClsId = supTBnd.getQualifiedName();			
			// The superclass model is looked up by qualified name, so a superclass with no
			// registered model contributes nothing.
			ClassModel supModel = Demo.projectExt.classModels.get(supClsId);
			if(supModel != null)
			{
				//1.2函数拷贝
				List<Function> fs = supModel.getFunctions();
				for(Function f : fs)
				{
					// Each superclass function is cloned before insertion, so the subclass
					// receives its own Function objects.
					Function nf = FunctionUtils.cloneFunctionFromSymbol(f);
					FunctionUtils.insertFunction(typeId, nf);
				}
				//1.3公式拷贝
				List<Constraint> cons = supModel.getConstraints();
				for(Constraint con : cons)
				{
					String conStr = con.getPropertyStr();
					// Constraints are copied as their property text and parsed again for the
					// target type.
					ConstraintUtils.insertConstraint(-1, conStr, typeId);
				}
				//1.4前后条件拷贝
				IMethodBinding[] supMtds = supTBnd.getDeclaredMethods();
				IMethodBinding[] clsMtds = itb.getDeclaredMethods();
				// Compares every superclass method with every declared class method, so the cost
				// is the product of the two counts.
				for(IMethodBinding iSupMtd : supMtds)
				{
					String sMtdName = MethodUtils.getMethodIdStr(iSupMtd);
					for(IMethodBinding iClsMtd : clsMtds)
					{
						String cMtdName = MethodUtils.getMethodIdStr(iClsMtd);
						// Methods are matched by override, so only overriding methods inherit
						// conditions; cloned conditions are re-targeted to the subclass method.
						if(iClsMtd.overrides(iSupMtd))
						{
							// The superclass method's model is expected to exist once an override
							// is found.
							MethodModel sMtdMod = Demo.projectExt.methodModels.get(sMtdName);
							List<Precondition> pres = sMtdMod.getPreconditions();							
							for(Precondition pre : pres)
							{
								Precondition clone = pre.clone();
								clone.setMethodId(cMtdName);
								PrePostConditionUtils.addPrecondition(cMtdName, clone, -1);
							}
							List<Postcondition> posts = sMtdMod.getPostconditions();
							for(Postcondition post : posts)
							{								
								Postcondition clone = post.clone();
								clone.setMethodId(cMtdName);
								PrePostConditionUtils.addPostcondition(cMtdName, clone, -1);
							}
						}							
					}					
				}
			}		
		
		}

		//2.如果typeId对应类实现的接口或接口的父接口，则拷贝接口中的函数、方法条件
		List<String> interfaces = Demo.project.getSuperInterfaceNames(typeId);
		if(interfaces !=  null)
			for(String interfaceId : interfaces)
			{
				InterfaceModel iModel = Demo.projectExt.interfaceModels.get(interfaceId);
				// Interfaces without a registered model, such as those from outside the project,
				// are skipped.
				if(iModel == null)
					continue;
				//2.1函数拷贝
				List<FuncSymbol> fs = iModel.getFunctionSymbols();
				for(FuncSymbol f : fs)
				{
					Function nf = FunctionUtils.cloneFunctionFromSymbol(f);
					FunctionUtils.insertFunction(typeId, nf);
				}
				//2.2公式拷贝
				List<ConstraintTemplate> cons = iModel.getConstraints();
				for(ConstraintTemplate con : cons)
				{
					String conStr = con.getPropertyStr();
					ConstraintUtils.insertConstraint(-1, conStr, typeId);
				}
				//2.3前后条件拷贝
				MethodDeclaration[] clsMtds = null, mtds = null;
				ASTNode interfaceDec = Demo.project.getClassByName(interfaceId);
				// Condition copying needs both the interface and the target type to be plain type
				// declarations; an enum or other declaration only prints an error.
				if(interfaceDec instanceof TypeDeclaration)
				{
					mtds = ((TypeDeclaration)interfaceDec).getMethods();
					ASTNode classDec = Demo.project.getClassByName(typeId);
					if(classDec instanceof TypeDeclaration)
					{
						clsMtds = ((TypeDeclaration)classDec).getMethods();
						for(MethodDeclaration mtd : mtds)
						{
							String mtdName = mtd.getName().getIdentifier();			
							for(MethodDeclaration cmtd : clsMtds)
							{
								String cMtdName = cmtd.getName().getIdentifier();
								// Methods are paired by simple name only, so every overload in the
								// class with that name receives the interface method's conditions;
								// m(int) in the interface feeds both m(int) and m(String) in the
								// class.
								if(cMtdName.equals(mtdName))
								{
									String mtdId = MethodUtils.getMethodIdStr(mtd.resolveBinding());
									// The interface method's model is looked up by its full method
									// id and is expected to exist.
									MethodModel mtdMod = Demo.projectExt.methodModels.get(mtdId);
									String cMtdId = MethodUtils.getMethodIdStr(cmtd.resolveBinding());
									List<Precondition> pres = mtdMod.getPreconditions();
									for(Precondition pre : pres)
									{
										Precondition clone = pre.clone();
										clone.setMethodId(mtdId);
										PrePostConditionUtils.addPrecondition(cMtdId, clone, -1);
									}
									List<Postcondition> posts = mtdMod.getPostconditions();
									for(Postcondition post : posts)
										PrePostConditionUtils.addPostcondition(cMtdId, post.clone(), -1);
								}
							}
						}
					}
					else
						System.err.println("This can not be an enumDeclaration or anonymous class declaration!");
				}
				else
					System.err.println("This can not be an enumDeclaration or anonymous class declaration!");
			}
	}
	
	/**
	 * 为指定的类生成很简单的不变量。即this.invariant() = true
	 * @param classId
	 */
	public static void generateSimpleInvariant(String classId)
	{
		// Defines invariant as a boolean function whose body is the constant true. An existing
		// invariant is replaced only while unimplemented, and one is inserted when none exists.
		Function fs = new Function(Function.ATTRIB_SYMBOL, TypeForExprNode.createBoolType(), 
				 0, "invariant", null, 
				 ExprNodeFactory.createConst("true"), classId, 
				 new ArrayList(), new ArrayList(), null);
		ClassModel cm = Demo.projectExt.classModels.get(classId);
		List<Function> funs = cm.getFunctions();
		int id = -1;		
		for(Function f : funs)
		{
			if(f.getFuncName().equals("invariant"))
			{
				id = f.getId();
				if(f.isImplemented() == false)
					FunctionUtils.modifyFunction(classId, id, fs);
				break;
			}
		}
		if(id < 0)
			FunctionUtils.insertFunction(classId, fs);
	}
	
	/**
	 * <ul>
	 * 	<li>为指定的类的公有方法和构造函数的前后条件中添加this.invariant()及this.staticInvariant()</li>
	 *  <li>在该类的静态初始化结束处“安”静态不变量</li> 
	 * </ul>
	 * @param classId
	 */
	public static void distributeInvariantOfClass(String classId)
	{
		// Adds this.invariant() and this.staticInvariant() to method conditions and places the
		// static invariant formula at the program point after static initialization. Enums only
		// get an error message.
		ASTNode tDec = Demo.project.getClassByName(classId);
		if(tDec instanceof TypeDeclaration)
		{
			TypeDeclaration tpDec = (TypeDeclaration) tDec;
			MethodDeclaration[] mtdDecs = tpDec.getMethods();
			boolean hasStaticField = false;
			// Any static field, whatever its visibility, turns on the staticInvariant conditions
			// for every selected method.
			for(FieldDeclaration fld : tpDec.getFields())
			{
				if((fld.getModifiers() & Modifier.STATIC) != 0)
				{
					hasStaticField = true;
				}
					
			}
			for(MethodDeclaration mtd : mtdDecs)
			{
				//只有公有方法和构造函数的pre-post需要检查不变量
				String mtdId = MethodUtils.getMethodIdStr(mtd);
				// Constructors are included whatever their visibility, while other methods must be
				// public.
				if((mtd.getModifiers() & Modifier.PUBLIC) != 0 || mtd.isConstructor())
				{
					//非静态函数add this.invariant()，构造函数只加到post condition
					if((mtd.getModifiers() & Modifier.STATIC) == 0)
					{
						// A constructor's object does not exist before it runs, so it receives the
						// instance invariant only as a postcondition.
						if(!mtd.isConstructor())
							PrePostConditionUtils.insertPrecondition("this.invariant()", mtdId, false, 0);
						PrePostConditionUtils.insertPostcondition("this.invariant()", mtdId, false, 0);
					}
					// Static methods skip this.invariant() and, when static fields exist, get only
					// the static invariant in both pre- and postcondition; constructors still
					// receive it as a precondition.
					if(hasStaticField)
					{
						PrePostConditionUtils.insertPrecondition("this.staticInvariant()", mtdId, false, 0);
						PrePostConditionUtils.insertPostcondition("this.staticInvariant()", mtdId, false, 0);
					}
				}
			}//end for(MethodDeclaration mtd : mtdDecs)
			Integer pptAfterStaticInit = Demo.project.getClsStaticAfterInitPPT(tpDec.resolveBinding().getQualifiedName());
			if(pptAfterStaticInit != null)
			{
				ClassModel cm = Demo.projectExt.classModels.get(classId);
				if(cm != null)
				{
					List<Function> funs = cm.getFunctions();
					for(Function f : funs)
					{
						// If no function named staticInvariant exists, nothing is inserted and no
						// message is printed.
						if(f.getFuncName().equals("staticInvariant"))
						{
							ExprNode stInvExpr = f.getDefExprNode();
							if(stInvExpr == null )
							{
								System.out.println("The static invariant is not well-formed!");
								// Returning here ends the whole method, not just this loop
								// iteration.
								return;
							}

							// A static invariant equal to the shared true node is not inserted as
							// a formula.
							if(stInvExpr.equals(ExprNodeFactory.trueExprNode))
							{
								System.out.println("The static invariant is true");
								return;
							}
							
							Formula form = new Formula(-1, stInvExpr, 5, 1, 3, false);
							FormulaUtils.InsertFormula(pptAfterStaticInit, form);
							System.out.println("The definition of static invariant " +
									stInvExpr.getText2() + " inserted at " + pptAfterStaticInit);							
						}
					}
				}//end if(cm != null)
			}
			else
				System.out.println("The class " + classId + " has not ppt after static initialization");
		}
		else if(tDec instanceof EnumDeclaration)
		{
			System.err.println("这个功能还没有为enum类型实现!");
		}
		return;	
	}
	
	/**
	 * The analysis result will be stored to the database as formulas
	 * The tool will check the analysis result automatically
	 * @param clsId
	 */
	public static void fieldInitializerAnalysis(String clsId)
	{
		//1. get declaration node
		ASTNode node = Demo.project.getClassByName(clsId);
		// Runs only for type declarations; enums and unresolved names return without doing
		// anything.
		if(! (node instanceof TypeDeclaration))
			return;
		TypeDeclaration tDec = (TypeDeclaration)node;
		
		//2.get after initialization ppt & after prconstructor ppt
		int initPPT = Demo.project.getClsInitPPT(clsId);
		// A value of -1 marks a missing program point, and analysis stops silently.
		if(initPPT == -1)
			return;
		int preConstructorPPT = Demo.project.getClsPreConstructorPPT(clsId);
		if(preConstructorPPT == -1)
			return;
		
		//3.check if initPPT == preConstructor
		if(initPPT == preConstructorPPT)
			return;
		List<Integer> pptList = new ArrayList<Integer>();
		int curPPT = initPPT;

		//4.check if there is only one path beteween initPPT and preConstructorPPT
		while(curPPT != preConstructorPPT)
		{
			pptList.add(curPPT);
			List<Integer> succs = Demo.project.getSuccs(curPPT);
			if(succs.size() != 1)
			{
				System.err.println("Only straightline ppts in the fields initializations can be checked!");
				return;
			}
			curPPT = succs.get(0);
		}
		pptList.add(curPPT);
		
		//5.create initial DFV and flow the DFV
		DFV prevDfv = new NewMemoryAnalysisDFV(tDec);
		// The starting value is the analysis boundary at initPPT; no formulas are stored for that
		// first point because the loop starts at index 1.
		prevDfv = prevDfv.getBoundary();
		int prevPPT = pptList.get(0);
		DFV curDfv = null;
		for(int i = 1;i<pptList.size();++i)
		{
			int cPPT = pptList.get(i);
			// Each step applies the transfer for one edge and then lifts the value to the new
			// point before its formulas are stored.
			curDfv = getSucDFAValue(prevPPT, cPPT, prevDfv, true);
			//the path is straight-line, so the dfv can be translated to formulas and stored to database directly
			List<Formula> flist = curDfv.toFormulas(cPPT);
			for(Formula f : flist)
				FormulaUtils.InsertFormula(cPPT, f);
			prevDfv = curDfv;
			prevPPT = cPPT;
		}
		return;
	}
	
	/**
	 * Computes the data-flow value at curPPT from the value at prevPPT by choosing a transfer from
	 * the connection type code. Listed pass-through codes clone the value, expression codes and
	 * code 18 apply transferAndGenerate, and codes 10 to 12 and unknown codes return null. When
	 * bLift is set, the result is lifted to curPPT.
	 */
	private static DFV getSucDFAValue(int prevPPT, int curPPT,DFV prevDfv, boolean bLift)
	{
		int conType = Demo.project.getConnectionType(prevPPT, curPPT);
		switch(conType)
		{
		//connections that leave the value unchanged
		case 1:
		case 2:
		case 3:
		case 4:
		case 8:
		case 16:
		case 25:
			// Cloning keeps prevDfv unchanged, so the caller can still rely on it.
			DFV ndfv = prevDfv.clone();
			if(bLift)
				ndfv.lift(curPPT);
			return ndfv;
		//connections carrying an expression
		case 5:
		case 6:
		case 7:
		case 9:
		case 13:
		case 14:
		case 15:
		case 17:
		case 24:
			Expression exp;
			exp = Demo.project.getConnectionExp(prevPPT, curPPT);
			DFV newDFV = prevDfv.transferAndGenerate(exp);
			if(bLift)
				newDFV.lift(curPPT);
			return newDFV;
		//connection carrying a variable declaration
		case 18:
			VariableDeclarationFragment vdf;
			// For code 18, the connection's AST info is expected to be a variable declaration
			// fragment; the cast fails otherwise.
			vdf = (VariableDeclarationFragment)Demo.project.getConnectionInfoAst(prevPPT, curPPT);
			newDFV = prevDfv.transferAndGenerate(vdf);
			if(bLift)
				newDFV.lift(curPPT);
			return newDFV;
		case 10:
		case 11:
		case 12:
			System.err.println("Unexpected control flow!");
			return null;
		default:
			System.err.println("Unknown control flow type!");
			return null;
		}
	}	
	
	/** 
	 *  实例化类的方法的前置条件
	 * @param methodId
	 * @param entrancePPT
	 * @param precon
	 */
	public static void instantiatePreCondition(String methodId, Precondition precon, int entrancePPT)
	{
		//1.先把条件中的外部函数所有调用展开并求包裹类型和条件中的函数符号，完成实化。
		Set<Function> depFuncs = new HashSet<Function>();
		// A precondition without an expression is skipped, and nothing is inserted.
		ExprNode preExpr = precon.getExpr();
		if(preExpr == null)
			return;
		
		// Expands function calls using their definitions and collects every function used into
		// depFuncs for the proved-by list.
		ExprNode substitutedFormExpr = FormulaUtils.substituteWithFuncDefs(preExpr, methodId, depFuncs);
		
	
		//2.插入实体公式到方法入口点
		Formula formula = new Formula();
		formula.setFormula(substitutedFormExpr);
		formula.setProvedbyType(4);
		formula.setGroupby(10);
		// InsertFormula returns the stored formula, and the later status and proved-by changes are
		// applied to that object, not to the local one. A null result shows a dialog and stops the
		// method.
		Formula realForm = FormulaUtils.InsertFormula(entrancePPT, formula);
		if(realForm== null)
		{
			JOptionPane.showMessageDialog(null, "插入" + precon.toString() + "对应的公式失败");
			return;
		}
		
		realForm.setStatus(true);
		//3.插入该公式相关的函数和条件
		realForm.clearProvedbyList();
		for(Function fun : depFuncs)
		{
			FormulaUtils.addFormulaProvedBy(realForm, fun);
		}
		FormulaUtils.addFormulaProvedBy(realForm, precon);
		
	}

	/**
	 * Expands the postcondition like a precondition, then renames pre-state references against the
	 * method's entrance point and wraps the expression in parentheses. The formula is stored at
	 * the exit point with status false. The dependency runs the other way from the precondition
	 * case: the functions used and the stored formula are added to the postcondition's proved-by
	 * objects, and the postcondition is marked true.
	 */
	public static void instantiatePostCondition(String methodId, Postcondition postcon, int exit)
	{
		//1.先把条件中的外部函数所有调用展开并求包裹类型和条件中的函数符号，完成实化。
		Set<Function> depFuncs = new HashSet<Function>();
		ExprNode postExpr = postcon.getExprNode();
		if(postExpr == null)
			return;
		
		ExprNode substitutedFormExpr = FormulaUtils.substituteWithFuncDefs(postExpr, methodId, depFuncs);
		int mtdEntrance = Demo.project.getMethodEntrance(methodId);
		// Pre-state references must point at the method's entrance, because the formula itself is
		// placed at the exit.
		substitutedFormExpr = ExprNodeUtils.renamePreStateOfATs(substitutedFormExpr, mtdEntrance);
		substitutedFormExpr.setParathesis();
		
		//2.插入实体公式到方法出口点
		Formula formula = new Formula();
		formula.setFormula(substitutedFormExpr);
		formula.setProvedbyType(0);
		formula.setStatus(false);
		formula.setGroupby(10);
		formula.clearProvedbyList();
		Formula realForm = FormulaUtils.InsertFormula(exit, formula);
		if(realForm== null)
		{
			JOptionPane.showMessageDialog(null, "插入公式失败");
			return;
		}
		postcon.setStatus(true);
		
		for(Function f : depFuncs)
			postcon.addProvedByObj(f);
		
		postcon.addProvedByObj(realForm);
	}	
	
	/**
	 * Instantiates every precondition at the method's entrance point and every postcondition at
	 * its exit point.
	 */
	public static void instantiatePrePostCondition(String methodId)
	{
		MethodModel mmodel =  Demo.projectExt.methodModels.get(methodId);
		// When no model is registered, a new MethodModel is used instead of null.
		if(mmodel == null)
			mmodel = new MethodModel();
		List<Precondition> preconditions = mmodel.getPreconditions();
		List<Postcondition> postconditions = mmodel.getPostconditions();
		Integer entrance = Demo.project.getMethodEntrance(methodId);
		Integer exit = Demo.project.getMethodExit(methodId);
		// Both points must be found before any condition is processed; if either is missing, a
		// dialog is shown and nothing is inserted.
		if(entrance == null)
		{
			JOptionPane.showMessageDialog(null, "找不到入口程序点");
			return;
		}
		if(exit == null)
		{
			JOptionPane.showMessageDialog(null, "找不到出口程序点");
			return;
		}
		for(Precondition precon : preconditions)
			instantiatePreCondition(methodId, precon, entrance);
		for(Postcondition postcon : postconditions)
			instantiatePostCondition(methodId, postcon, exit);
	}
	
}
