/*
 * Navigates from a program point to the declaration of the method or constructor called in the
 * expression just before it. The call's binding is resolved through JDT. For a library type,
 * LibUtility displays the method's source. For a project type, the .java file is found under the
 * project path, the declaration's start offset is looked up, and FileOpenListener opens the file
 * at that offset after Demo.filePath is updated.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.library.LibUtility;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.FileOpenListener;
import edu.melnevan.cs.util.MethodUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class GoToMethodDecListener implements ActionListener {
  ProgramPointView pptV = null;
  public GoToMethodDecListener(ProgramPointView pv)
  {
    pptV = pv;
   }
  
  /* 跳转到PPT前面的函数调用的函数表达式 */
  @Override
  public void actionPerformed(ActionEvent arg0) {
    int ppt = pptV.getProgramPointId();
    if(ppt < 0) return;
    
    /* 找到前面的函数调用的函数表达式 */
    Expression st = Demo.project.getExpressionBeforePPT(ppt);
    if(st == null) return;
    
    IMethodBinding imb = null;
    if(st instanceof MethodInvocation || st instanceof ClassInstanceCreation){
      // 获得函数声明
      if(st instanceof MethodInvocation){
        MethodInvocation mi = (MethodInvocation) st;
        imb = mi.resolveMethodBinding();
      }else{
        ClassInstanceCreation cic = (ClassInstanceCreation) st;
        imb = cic.resolveConstructorBinding();
      }
      
      // 找到函数声明对应的类/接口
      ITypeBinding itb = imb.getDeclaringClass();
      if(itb == null){
        System.out.println("We can not find the class/interface declaring the function!");
        return;
      }
      
      // getTypeDeclaration drops type arguments, so a call on List<String> resolves to the name
      // java.util.List.
      String typeName = itb.getTypeDeclaration().getQualifiedName();
      
      // 判断类/接口是否属于Java标准库中的类
      if(LibUtility.isLibraryType(typeName)){
        // 若是Java库中的类，显示函数方法源代码
        String mtdId = MethodUtils.getMethodIdStr(imb);
        LibUtility.DisplayTypeInfo(typeName, mtdId);
      }else{
        // 若是经验证类，显示函数源文件
        // 并且源文件的光标置于函数声明处
        
        // 通过经验证项目路径和类名得到类所在的文件
        String projectPath = Demo.project.getProjectAbsPath();
        // Example: type a.b.C with the project root gives root/a/b/C.java when the separator is
        // "/".
        String filePath = typeName.replace(".", File.separator);
        String fileFullPath = projectPath + File.separator +filePath + ".java";
        
        File file = new File(fileFullPath);
        // Nothing opens if the computed path is a directory or does not exist.
        if(file.isDirectory() || !file.exists()) return;
        
        // 找到函数声明所在的行
        MethodDeclaration mDec = Demo.project.getMethodDecFromIdString(MethodUtils.getMethodIdStr(imb));
        int pos = -1;
        // If the declaration is not found, pos stays -1 and parseFile gets no known position in
        // the file.
        if(mDec != null)
          pos = mDec.getStartPosition();
        
        // 读入文件并显示在源代码窗口
        
       Demo.filePath=fileFullPath;       
        FileOpenListener.parseFile(file, pos);
      }
    }else if(st instanceof ClassInstanceCreation){
      ClassInstanceCreation cic = (ClassInstanceCreation) st;
      imb = cic.resolveConstructorBinding();
    }
  }

}
