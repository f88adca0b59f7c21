/*
 * Extends ANTLR's CommonAST with source start and end offsets and private slots for an expression,
 * symbol table, statement and type.
 */
package edu.melnevan.cs.antlr;

import antlr.CommonAST;

public class MyAST extends CommonAST {
  //对应文件在原文件中的起点和终点
  public int startIndex;
  public int endIndex;


  private ExprNode exp = null;

  private SymTab st = null;

  //该属性用于保存每个结点的语句类型
  private Statement statement = null;
  private TypeForExprNode theTypeOfTypeAST = null;
 
}
