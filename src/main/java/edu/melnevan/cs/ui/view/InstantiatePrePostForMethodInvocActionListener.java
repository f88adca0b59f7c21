/*
 * Instantiates callee knowledge at the program point chosen in a ProgramPointView. If that point
 * maps to an array creation, it generates facts about the new array and inserts them at the point
 * after the creation. Otherwise it finds the method invocation or constructor call at the point
 * and substitutes actual arguments for formal parameters in the callee's MethodModel conditions.
 * Preconditions are inserted before the call as unproved obligations, and postconditions after it
 * as proved facts linked to what they rely on.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.MethodInvocInfo;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.Postcondition;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ArrayASTUtils;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.SubstitutionUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class InstantiatePrePostForMethodInvocActionListener implements ActionListener {

	JTableWithPreferredColumnWidths formulasTable;
	ProgramPointView pptv;
	public InstantiatePrePostForMethodInvocActionListener(ProgramPointView view, JTableWithPreferredColumnWidths table) {
		formulasTable=table;
		pptv=view;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		
		int pptId = pptv.getProgramPointId();
		if(Demo.projectExt.pptToArrayCreation.keySet().contains(pptId)){//处理创建array的语句
			Expression acexp = Demo.projectExt.pptToArrayCreation.get(pptId);
			// Array facts are built over the states before and after the creation expression, so
			// both points are passed to the generators.
			int postArrayCreationPPT = Demo.project.getPPTAfterExp(acexp);
			int preArrayCreationPPT = Demo.project.getPPTBeforeExp(acexp);
			if(!(acexp instanceof ArrayCreation)){
				System.err.println(acexp.toString()+"is not a array creation expression!");
				return;
			}
			ArrayInitializer arrInit = ((ArrayCreation) acexp).getInitializer();
			// With an initializer such as {1, 2} each element is listed; without one only the
			// dimension expressions are available.
			if(arrInit!=null){
				//如果有array initializer，explicit地穷举数组元素
				List<ExprNode> forms = ArrayASTUtils.genAssertionAfterArrayInitializer(arrInit,postArrayCreationPPT,preArrayCreationPPT);
				if(forms==null){
					System.err.println("Faild to generated assertsions after array creation!");
					return;
				}
				for(ExprNode f:forms){
					Formula form = new Formula();
					form.setFormula(f);
					form.setStatus(true);
					// Generated array facts are marked as holding (status true) with proved-by
					// type 2, the same settings used below for instantiated postconditions.
					form.setProvedbyType(2);
					FormulaUtils.InsertFormula(postArrayCreationPPT, form);
				}
				return;
			}else{// 没有array initializer
				List<ExprNode> flist = ArrayASTUtils.genAssertionAfterArrayCreationWithDims((ArrayCreation)acexp, postArrayCreationPPT,preArrayCreationPPT);
				if(flist==null){
					return;
				}
				for(ExprNode f:flist){
					Formula form = new Formula();
					form.setFormula(f);
					form.setStatus(true);
					form.setProvedbyType(2);
					FormulaUtils.InsertFormula(postArrayCreationPPT, form);
				}
			}
			pptv.loadModel();
			return;
		}
		
		MethodInvocInfo miinfo = Demo.projectExt.pptToMinvoc.get(pptId);
		if(miinfo==null){
			JOptionPane.showMessageDialog(null, "该程序点不存在method invocation");
			return;
		}
		//对现在选择的method invocation用抽象类的语句来替代。
		Expression mexp = miinfo.getMIExpression();
		
		int preInvocPPT = Demo.project.getPPTBeforeExp(mexp);
		// The selected point itself serves as the point after the invocation.
		int postInvocPPT = pptv.getProgramPointId();

		//构造真实参数列表
		ExprNode objExprNode = null;
		List<Expression> args;
		if(mexp instanceof  MethodInvocation){
			MethodInvocation miexp = (MethodInvocation)mexp;
			objExprNode = ExprNodeUtils.constructReceiverExprNode(miexp);
			miexp.resolveMethodBinding();
			args = miexp.arguments();
		}else if(mexp instanceof ClassInstanceCreation){
			ClassInstanceCreation ciexp = (ClassInstanceCreation)mexp;
			ciexp.resolveConstructorBinding();
			// A constructor has no receiver, so the object is the call's result at the
			// post-invocation point; this and ret then map to the same result node.
			objExprNode= ExprNodeFactory.createResultExprNode(postInvocPPT, null);
			args = ciexp.arguments();
		}else{
			return;
		}
		
		// realParas must stay aligned index by index with formalParasNames below: for a callee
		// with formals a and b the pairs are this to receiver, ret to result, a to the first
		// argument, b to the second.
		List<ExprNode> realParas = new ArrayList<ExprNode>();
		//首先把this加上去
		realParas.add(objExprNode);
		//然后把ret加上去
		realParas.add(ExprNodeFactory.createResultExprNode(postInvocPPT, null));
		//然后加剩下的参数
		for(Expression arg:args){
			Demo.project.getPPTAfterExp(arg);
			ExprNode argNode = ExprNodeUtils.constructAntlrExprNode(arg);

			realParas.add(argNode);
			
		}
		
		String methodInvocName = miinfo.getMethodInvocName();
		MethodModel mmodel = Demo.projectExt.methodModels.get(methodInvocName);
		// Only methods that already have a MethodModel can be instantiated; otherwise the user is
		// told and nothing is inserted.
		if(mmodel==null){
			JOptionPane.showMessageDialog(null, "The method "+methodInvocName+" has not been treated yet!");
			return;
		}
		//形参从method name中获得
		List<String> fParas = MethodUtils.getFormalParametersOfMethod(methodInvocName);
		
		List<String> formalParasNames = new ArrayList<String>();
		//this、ret用特殊的名字
		formalParasNames.add("this");
		formalParasNames.add("ret");
		for(String formalPara:fParas){
			formalParasNames.add(formalPara);
		}
		List<Precondition> precons = mmodel.getPreconditions();
		List<Postcondition> postcons = mmodel.getPostconditions();
		List<Formula> preconForms = new ArrayList<Formula>();
		for(Precondition precon: precons){
			ExprNode preconExpr = precon.getExpr();
			//用实参替换表达式中的形参
			ExprNode instantiatedExpr = SubstitutionUtils.substituteExprsInOneStep(preconExpr, formalParasNames, realParas);
	
			Formula instantiatedPrecon = new Formula();
			instantiatedPrecon.setFormula(instantiatedExpr);
			
			// Instantiated preconditions are inserted unproved (status false, proved-by type 0) in
			// group 10 at the point before the call; the Formula returned by InsertFormula is kept
			// so the postconditions can cite it.
			instantiatedPrecon.setStatus(false);
			instantiatedPrecon.setProvedbyType(0);
			instantiatedPrecon.setType(1);
			instantiatedPrecon.setGroupby(10);
			Formula f = FormulaUtils.InsertFormula(preInvocPPT, instantiatedPrecon);
			preconForms.add(f);
		}
		
		for(Postcondition postcon:postcons){
			//constructor的后条件比较特殊，经常用this==xx来标识this是新创建的，这时对应到调用处的话后条件要变成xx==ret
			
			ExprNode postExpr = postcon.getExprNode().copy();
			//把后条件中的_this对应的表达式换成this调用对应的表达式
			ExprNode pExpr;
			//如果是construct，要把this对应的AT*变成返回值对应的变量
			if (mexp instanceof ClassInstanceCreation) {
				// Replaces AT(this, 0) with a copy of the constructor's result node, so the
				// postcondition speaks about the object returned at the call site.
				pExpr = SubstitutionUtils.substitute(postExpr,
						ExprNodeFactory.createAT(ExprNodeFactory.createID(
								"this", null), 0), objExprNode.copy());
			} else {
				// The postExpr copy means the pre-state renaming that follows, whose result is not
				// used, changes this expression rather than the stored postcondition.
				pExpr = postExpr;
			}
			//重命名后条件中AT的前状态
			ExprNodeUtils.renamePreStateOfATs(pExpr, preInvocPPT);
			//构建后条件
			ExprNode instantiatedExpr = SubstitutionUtils.substituteExprsInOneStep(pExpr, formalParasNames, realParas);

			Formula instantiatedPostcon = new Formula();
			instantiatedPostcon.setFormula(instantiatedExpr);
			
			// Postconditions are recorded as holding, justified by the callee's preconditions,
			// their instantiated copies and the original postcondition, with proved-by type 2,
			// type 1 and group 10.
			instantiatedPostcon.setStatus(true);
			
			//为该后条件添加用到的前条件
			for(Precondition precon:precons){
				FormulaUtils.addFormulaProvedBy(instantiatedPostcon, precon);

			}
			//为该后条件添加用到的实例化的前条件
			for (Formula preconForm : preconForms) {
				FormulaUtils.addFormulaProvedBy(instantiatedPostcon, preconForm);
			}
			
			//为后条件添加用到的原生后条件
			FormulaUtils.addFormulaProvedBy(instantiatedPostcon, postcon);
			
			instantiatedPostcon.setProvedbyType(2);
			instantiatedPostcon.setType(1);
			instantiatedPostcon.setGroupby(10);
			FormulaUtils.InsertFormula(postInvocPPT, instantiatedPostcon);
		}
		// The view is reloaded once, after every postcondition has been inserted at the selected
		// point.
		pptv.loadModel();
	
	}
}
