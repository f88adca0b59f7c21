package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.ClassInterfaceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Generates only the private member definitions for the class, then reloads the class view.
 */
class GenPrivateMemDefListener implements ActionListener {
  private ClassView classView;

  public GenPrivateMemDefListener(ClassView cview) {
    this.classView = cview;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String classId = classView.getClassId();
    
    // 生成与私有字段相关的函数表达式
    ClassInterfaceUtils.generatePrivateMemDef(classId);
    
    classView.loadModel();
  }
}
