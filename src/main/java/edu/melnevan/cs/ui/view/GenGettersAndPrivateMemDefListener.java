package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.ClassInterfaceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Generates getters, then the private member definitions, then simple invariants for the class,
 * and finally reloads the view.
 */
class GenGettersAndPrivateMemDefListener implements ActionListener {
  private ClassView classView;

  public GenGettersAndPrivateMemDefListener(ClassView cview) {
    this.classView = cview;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String classId = classView.getClassId();
    
    // 生成对应的getter函数
    ClassInterfaceUtils.generateGettersForClass(classId);
    
    // 生成与私有字段相关的函数表达式
    ClassInterfaceUtils.generatePrivateMemDef(classId);
    
    // 生成私有字段简单不变式
    ClassInterfaceUtils.generateSimpleInvariant(classId);
    
    classView.loadModel();
  }
}
