/*
 * Records one variable: name, declaring file, declaration AST node, expression type and JDT
 * modifier bits. Flags mark assertion variables, library types and member variables. A member
 * variable can also carry the binding of its declaring class.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.antlr.TypeForExprNode;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;

public class VariableInfo {	
	private String filePath;	
	private String name;	//the name of the variable
	/**
	 * Bit set of JDT Modifier constants, as returned by a declaration's getModifiers.
	 */
	int varDecModifier;
	private ASTNode ast;	//the ASTNode representing the declaration of the variable
	private TypeForExprNode type;	//the type of the variable
	private boolean assertVarFlag = false;
	private boolean libTypeFlag = false;
	private boolean memberVarFlag = false;
	/**
	 * Set through setClsOfMemberVar; stays null unless a caller sets it.
	 */
	ITypeBinding decClsOfThisMember;
	
	public void setModifier(int mod){
		this.varDecModifier = mod;
	}
	
	public int getModifier(){
		return this.varDecModifier;
	}
	
	/**
	 * Tests only the STATIC bit; for example a modifier of Modifier.PUBLIC | Modifier.STATIC gives
	 * true, and Modifier.PUBLIC alone gives false.
	 */
	public boolean isStaticVar(){
		if((this.varDecModifier&Modifier.STATIC)!=0){
			return true;
		}else
			return false;
	}
	
	@Override
	public String toString() {
		// Produces "(name:type)", printing "null" when no type has been set.
		return "(" + name + ":" +  (type==null? "null": type.toString()) + ")";
	}

	public VariableInfo(){
		super();
	}
	
	public void setType(TypeForExprNode t){
		this.type = t;
	}
	
	public TypeForExprNode getType(){
		return this.type;
	}
	
	public VariableInfo(String fp, String na, ASTNode a, 
			TypeForExprNode tp) {
		super();
		this.filePath=fp;
		this.name = na;
		this.ast = a;
		this.type = tp;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ASTNode getAst() {
		return ast;
	}
	public void setAst(ASTNode ast) {
		this.ast = ast;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public boolean isAssertVar() {
		return assertVarFlag;
	}
	public void setAssertVarFlag(boolean flg){
		this.assertVarFlag = flg;
	}
	
	public void setLibTypeFlag(boolean b){
		this.libTypeFlag = b;
	}
	
	public boolean isLibType(){
		return this.libTypeFlag;
	}
	
	public void setMemberVarFlag(boolean b){
		this.memberVarFlag = b;
	}
	
	public boolean isMemberVariable(){
		return this.memberVarFlag;
	}
	
	public void setClsOfMemberVar(ITypeBinding itb){
		this.decClsOfThisMember = itb;
	}
	
	public ITypeBinding getClsOfMemberVar(){
		return this.decClsOfThisMember;
	}
}
