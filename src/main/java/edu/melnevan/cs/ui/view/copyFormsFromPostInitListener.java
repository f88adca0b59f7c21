/*
 * Copies each formula that has an expression from the class's post-initialization program point to
 * the entrance point of the constructor shown in a method view. Each copy goes in through
 * FormulaUtils and records its source formula as proving it. A failed lookup (unknown method, not
 * a constructor, no post-init point or no entrance) stops before anything is inserted.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.FormulaUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import org.eclipse.jdt.core.dom.MethodDeclaration;

public class copyFormsFromPostInitListener implements ActionListener {
	
	MethodView theMethodView;
	public copyFormsFromPostInitListener(MethodView mtdV) {
		theMethodView = mtdV;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		String mtdId = theMethodView.getMethodId();
		MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(mtdId);
		if (mtdDec == null) {
			System.err.println(mtdId + " method not found");
			return;
		}
		// This resolves before the constructor check.
		String clsId = mtdDec.resolveBinding().getDeclaringClass().getQualifiedName();
		if (!mtdDec.isConstructor()) {
			System.err.println(mtdId + " is not a constructor");
			return;
		}
		// -1 means the class has no post-initialization program point.
		int pptPostInit = Demo.project.getClsPreConstructorPPT(clsId);
		if (pptPostInit == -1) {
			System.err.println("The class has not post-initialization ppt");
			return;
		}
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(pptPostInit);
		// A missing model returns silently, unlike the other checks.
		if (ppm == null) {
			return;
		}
		List<Formula> forms = ppm.getFormulas();
		int conEntrance = Demo.project.getMethodEntrance(mtdId);
		if (conEntrance == -1) {
			System.err.println("Entrance method id not found!");
			return;
		}
		for (Formula f : forms) {
			ExprNode fexpr = f.getExpr();
			if (fexpr == null)
				continue;
			// A copy is inserted so the source formula stays at the post-init point.
			Formula fNew = new Formula(f);
			Formula fInserted = FormulaUtils.InsertFormula(conEntrance, fNew);
			// The link goes on the formula InsertFormula returns, not on fNew.
			fInserted.addProvedByObj(f);
		}
	}

}
