/*
 * Looks up the current ClassView's class in the loaded project's AST and runs the pure-method
 * analysis that fits its node kind. TypeDeclaration and EnumDeclaration each have their own
 * PureMethodAnalysis entry point. Any other result only prints a message, and progress goes to
 * standard output.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.PureMethodAnalysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

class FindPureMethodListener implements ActionListener {
  ClassView classView;

  public FindPureMethodListener(ClassView cview) {
    this.classView = cview;
  }

  @Override
  public void actionPerformed(ActionEvent arg0) {
    String classId = classView.getClassId();
    System.out.println("Searching for pure methods in the class " + classId + "......");

    ASTNode clsAST = Demo.project.getClassByName(classId);
    if (clsAST instanceof TypeDeclaration) {
      PureMethodAnalysis.findPureMethodInClass((TypeDeclaration) clsAST);
    }
    else if (clsAST instanceof EnumDeclaration) {
      PureMethodAnalysis.findPureMethodInEnumDec((EnumDeclaration) clsAST);
    }
    else {
      // instanceof is false for null, so an id the project cannot resolve ends up here as well.
      System.out.println("Wrong type id:"+classId);
    }
    System.out.println("Done");
  }
  
}
