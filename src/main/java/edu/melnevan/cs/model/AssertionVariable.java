/*
 * Holds one assertion variable: a name and the texts of a member expression and a condition
 * expression, tied to a method id, plus a proof status and a list of encoded dependence strings.
 * getMemExpr and getCondExpr parse those texts into ExprNode trees only on first use. They
 * type-check each tree against the method's parameters and name table, found through the global
 * Demo project state, and cache it. ConstructExprNodeForAV joins both trees into one implication
 * at a program point. addProvedByObj records dependencies, and refreshStatus later drops a true
 * status when any recorded dependency no longer resolves.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.antlr.TypeNamePair;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.DependenceUtils;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.ProgramPointModifyUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

/**
 * An AssertionVariable from a statement
 * MethodInvocation(MI)jdtProjectStructure at [ExprAtReturn.. 在invoke点之后的表达式类型]
 * 形式为 k:PRE:k/\MSCP(k)*MS(MI)==vset
 *             	IMPLIES post:ExprAtReturn=>k
 *
 * 应该是方法局部的？
 */
public class AssertionVariable 
{

	/**
	 * Renders the formula in text form; for id 3, name k, expm "a", expc "b" it gives
	 * "3:PRE:k/\MSCP(k)*a==vset", a CRLF, then " IMPLIES post: b=> k".
	 */
	@Override
	public String toString() 
	{
		return id+":PRE:"+name+"/\\MSCP("+name+")*"+expm.toString()+"==vset" + "  \r\n" +" IMPLIES post: "+expc.toString()+"=> "+name;
	}
	//Mutiple Sum Of Conk Premises
	private int id;
	private String name;
	private String expm;/*the string of member expr before*** */
	private String expc;/*the string of cond expr after*** */
	private String methodId;
	//表达式之后设置
	private ExprNode mexpr;
	private ExprNode conExpr;
	
	
	boolean status;
	
	/**
	 * Counter shared by all instances and bumped by each constructor; it is never reset, so ids
	 * keep growing across project reloads.
	 */
	static int idNumber=0;
	
	/**
	 * The ExprNode fields stay null here; the getters build them from the texts on first call.
	 */
	public AssertionVariable(String name, String expm, String expc,String methodId) 
	{
		super();
		id = idNumber++;
		this.setName(name);
		this.expm = expm;
		this.expc = expc;
		this.methodId = methodId;
	}	
	/**
	 * Only the texts from getText2 are kept, not the given nodes, so the getters later re-parse
	 * and re-check them; both arguments must be non-null.
	 */
	public AssertionVariable(String name, ExprNode exprm,ExprNode exprc,String methodId) {
		super();
		id = idNumber++;
		this.setName(name);
		this.expm = exprm.getText2();
		this.expc = exprc.getText2();
		this.methodId = methodId;
	}	
	
	public String getMethodId() {
		return methodId;
	}
	public String getExpm() {
		return expm;
	}
	/**
	 * Parses expm and caches the tree in mexpr, then type-checks it in the scope of methodId's
	 * class or interface; later calls return the cached tree without checking again.
	 */
	public ExprNode getMemExpr() {
		//如果已经存在了直接返回
		if(mexpr!=null){
			return mexpr;
		}
		//如果不存在根据表达式的文本表达在重新生成
		Demo.project.getMethodDecFromIdString(methodId);		
		mexpr = ExprNodeUtils.GetExprNodeFromString(expm);
		//进行类型检查
		String ifOrCid = ProgramPointModifyUtils.findIfOrCidByMethodId(methodId);
		List<Object> additionalNameTable = new ArrayList<>();
		MethodDeclaration md = Demo.projectExt.methodName2Dec.get(methodId);
		IMethodBinding imb = Demo.project.getLibMethod(methodId);
		// A source declaration wins; its parameters go into the extra name table under their
		// declared names and resolved types.
		if(md != null) {
			List<SingleVariableDeclaration> params = md.parameters();//参数被设定为局部的
			for(SingleVariableDeclaration svd : params) {
				TypeForExprNode t = new TypeForExprNode();
				svd.getType().resolveBinding();
				t = TypeUtils.getTypeFromJDTType(svd.getType());
				TypeNamePair tnp = new TypeNamePair(svd.getName().getFullyQualifiedName(), t);
				additionalNameTable.add(tnp);
			}
		}
		else if(imb != null) {
			ITypeBinding[] paramitbs = imb.getParameterTypes();
			for(int i = 0; i < paramitbs.length; i ++) {
				String paramName = "param"+i;
				ITypeBinding itb = paramitbs[i];
				TypeForExprNode t = new TypeForExprNode();
				String typeName = null;
				t = TypeUtils.getTypeFromJDTType(itb);
				TypeNamePair tnp = new TypeNamePair(paramName, t);
				additionalNameTable.add(tnp);
			}
		}
		NameTable ntable = null;
		// Only a source method carries a name table, stored as an AST property; for library
		// methods checkType gets null here.
		if(md != null){
			ntable = (NameTable)md.getProperty("nameTable");
		}
		
		TypeCheck.checkType(mexpr, ifOrCid, ntable, additionalNameTable);
		return mexpr;
	}
	
	/**
	 * Same steps as getMemExpr, but parses expc and caches the tree in conExpr.
	 */
	public ExprNode getCondExpr() {
		//如果已经存在了直接返回
		if(conExpr!=null){
			return conExpr;
		}
		//如果不存在根据表达式的文本表达在重新生成
		Demo.project.getMethodDecFromIdString(methodId);
		conExpr = ExprNodeUtils.GetExprNodeFromString(expc);
		//进行类型检查
		String ifOrCid = ProgramPointModifyUtils.findIfOrCidByMethodId(methodId);
		List<Object> additionalNameTable = new ArrayList<>();
		MethodDeclaration md = Demo.projectExt.methodName2Dec.get(methodId);
		IMethodBinding imb = Demo.project.getLibMethod(methodId);
		if(md != null) {
			List<SingleVariableDeclaration> params = md.parameters();
			for(SingleVariableDeclaration svd : params) {
				TypeForExprNode t = new TypeForExprNode();
				svd.getType().resolveBinding();
				t = TypeUtils.getTypeFromJDTType(svd.getType());
				TypeNamePair tnp = new TypeNamePair(svd.getName().getFullyQualifiedName(), t);
				additionalNameTable.add(tnp);
			}
		}
		else if(imb != null) {
			ITypeBinding[] paramitbs = imb.getParameterTypes();
			for(int i = 0; i < paramitbs.length; i ++) {
				String paramName = "param"+i;
				ITypeBinding itb = paramitbs[i];
				TypeForExprNode t = new TypeForExprNode();
				String typeName = null;
				t = TypeUtils.getTypeFromJDTType(itb);
				TypeNamePair tnp = new TypeNamePair(paramName, t);
				additionalNameTable.add(tnp);
			}
		}
		NameTable ntable = null;
		if(md != null){
			ntable = (NameTable)md.getProperty("nameTable");
		}
		TypeCheck.checkType(conExpr, ifOrCid, ntable, additionalNameTable);
		return conExpr;
	}
	
	public void setExpm(String expm) {
		this.expm = expm;
	}
	public String getExpc() {
		return expc;
	}
	public void setExpc(String expc) {
		this.expc = expc;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Construct the formula
	 * ((MSCV(rho) * mem == vset) AT ppt && cond AT ppt) => rho AT ppt
	 **/
	public static ExprNode ConstructExprNodeForAV(AssertionVariable av,int pptEntrance){
		ExprNode rhoExpr = ExprNodeFactory.createRhoAtPPT(pptEntrance) ;
		//Formula for Member condition 

		ExprNode rhoMemExpr = ExprNodeFactory.create("=>", 
			    ExprNodeFactory.create("&&", 
			    ExprNodeFactory.createAT(
				   ExprNodeFactory.create("==", 
						   ExprNodeFactory.create("*", ExprNodeFactory.createMSCVExprNode(rhoExpr.copy()), av.getMemExpr().copy())
						   ,ExprNodeFactory.createConst("vset"))    ,pptEntrance),
				ExprNodeFactory.createAT(av.getCondExpr().copy(),pptEntrance)),
				ExprNodeFactory.createRhoAtPPT(pptEntrance));
		return rhoMemExpr;
	}
	public void setStatus(boolean b) {
	status = b;	
	}
	public boolean getStatus(){
		return status;
	}
	/**
	 * Encoded dependence strings that DependenceUtils.resolveDepString can turn back into objects;
	 * refreshStatus or setProvedby can set this to null.
	 */
	private List<String> provedByList = new ArrayList<String>();
	
	public void clearProvedByInfo(){
		provedByList = new ArrayList<String>();
	}
	
	/**
	 * Encodes obj with DependenceUtils.codeingDepStr; if that gives null, the dependency is only
	 * reported on stderr and not recorded.
	 */
	public void addProvedByObj(Object obj){
		//如果是const 的平凡推导需要 捕获provedBy 信息
		//如果是成员AV的传播推导需要捕获 provedBy 信息
		//如果是条件AV的传播推导需要捕获 
		String depStr = DependenceUtils.codeingDepStr(obj);
		if(depStr != null)
		{
			provedByList.add(depStr);
		}
		else
		{
			System.err.println("Faile to encoding the object "+obj.toString());
		}
	}
	
	/**
	 * 获取当前AssertionVariable 的平凡推导/传播推导依赖的条件
	 * 其result 内部元素可以用 {@link DependenceUtils }
	 * 解释
	 * @return  List<String>
	 */
	public List<String> getProvedby() {
		return provedByList;
	}
	/** 
	 * 设置当前AssertionVariable 的推导条件依赖
	 * @param provedbyNames
	 */
	public void setProvedby(List<String> provedbyNames ) {
		this.provedByList = provedbyNames;
	}
	//Trivial Premise Miss 与theid不同的依赖项
	public void refreshStatus() {
		if (!getStatus()){//对于已经无效的常量 对于已经ture 的常量不再判断是否有新的推导出现
			return;
		}
		//如果之前没有任何推导
		if (provedByList == null) {
			setStatus(false);
			return;
		}
		
		//对于有被推导出的情况 判断其推导依赖是否出现
		boolean premiseMissed = false;
		// Stops at the first unresolved string, since one missing premise is enough to invalidate
		// the proof.
		for (String s : provedByList) {
			Object o = DependenceUtils.resolveDepString(s);
			if(o==null)
			{
				premiseMissed = true;
				break;
			}
		}
		
		if (premiseMissed) {
			status = false;
			provedByList = null;
			return;//如果不需要清除所有的构建就在这里清除provedby信息
		}
		
	}
	}
