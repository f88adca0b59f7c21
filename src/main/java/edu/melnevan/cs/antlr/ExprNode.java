/*
 * Abstract base for every node of an expression tree: each node holds an operator, a list of
 * operands (operants), an optional argument list (signi) that marks function-style nodes, plus its
 * own symbol table and type. Recursive walks over these children implement structural equality and
 * hashing, searches for @ nodes, function calls and left-hand nodes, and name or subtree
 * substitution. Transforms such as removeAt, removerAllAt and replace start from copy() and
 * rebuild children through setOprnts, refresh or setSig. Name-sensitive methods call
 * getSyTab().lookupBetween, so syTab must be set first, for example by buildSymTabRecursively.
 */
package edu.melnevan.cs.antlr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class ExprNode {
	/**
	 * For a BasicExprNode this text seeds hashCode and is what isEquiv compares; for a call, the
	 * part before the first "(" is taken as the function name.
	 */
	public String text = "";
	public List<String> defsForAllEleExp;

	protected int formid = 0;
	protected boolean isAConst = false;
	
	protected List<String> property = new ArrayList<>();
	protected SymTab syTab = null;
	protected TypeForExprNode type = null;
	protected SymTab forQuan = null;
	protected String operator = "";//运算符
	protected boolean isBlock = false;
	/**
	 * Many walks (contains, containAt, hashCode, getAllLeft) iterate this list directly, so those
	 * calls throw if it is set to null.
	 */
	protected List<ExprNode> operants = new ArrayList<>();
	/**
	 * A non-null list on a BasicExprNode is what containFunc, isAllConst and getAllLeft treat as a
	 * function call.
	 */
	protected List<ExprNode> signi = null;//for functions
	/**
	 * Set by left() and cleared by deleft(); getAllLeft collects marked nodes and isAllConst
	 * treats them as non-constant.
	 */
	public boolean isLeft=false;
	
	/**
	 * Builds the indent prefix by repeated concatenation; 2 gives two tab characters and 0 or a
	 * negative count gives an empty string.
	 */
	protected  static String getTabString(int tabCnt){
		String ret = "";
		for(int cnt=0;cnt<tabCnt;cnt++){
			ret+="\t";
		}
		return ret;
	}
	
	public String getTextForFinePrint(int tabCnt){
		return getTabString(tabCnt)+getText2();
	}
	
	public abstract void setParathesis();
	
	public ExprNode getOpndNoCopy(int i){
		return operants.get(i);
	}
	
	public ExprNode getArgNoCopy(int i){
		return signi.get(i);
	}
	
	/**
	 * Default hook reuses the parent scope; a subclass that opens a scope can return a new table
	 * here.
	 */
	public SymTab buildSymTab(SymTab parentSymTab){
		return parentSymTab;
	}
	
	/**
	 * Stores this node's table before recursing, so every operand and argument is built against
	 * it; a child scope therefore never leaks to siblings.
	 */
	public SymTab buildSymTabRecursively(SymTab parentSymTab){
		syTab = buildSymTab(parentSymTab);
		
		List<ExprNode> opnds = getOperantsNoCopy();
		if(opnds!=null){
			for(ExprNode opnd:opnds){
				opnd.buildSymTabRecursively(syTab);
			}
		}
		
		List<ExprNode> args = getSigniNoCopy();
		if(args!=null){
			for(ExprNode arg:args){
				arg.buildSymTabRecursively(syTab);
			}
		}
		
		return syTab;
	}

	/**
	 * Copies scalar fields and clones property, the symbol tables and type, but leaves operants
	 * and signi untouched; defsForAllEleExp is only overwritten when the source's list is
	 * non-null.
	 */
	public void copyFields(ExprNode en){
		isAConst = en.isAConst;
		text = en.text;
		if(en.defsForAllEleExp!=null){
			defsForAllEleExp = new ArrayList<String>();
			for(String s:en.defsForAllEleExp){
				defsForAllEleExp.add(s);
			}
		}
		formid = en.formid;
		property = new ArrayList<String>();
		if(en.property!=null){
			for(String s:en.property){
				property.add(s);
			}
		}else{
			property = null;
		}
		
		if(en.syTab!=null){
			syTab = en.syTab.copy();
		}else{
			syTab = null;
		}
		if(en.type!=null){
			type = en.type.copy();
		}else{
			type = null;
		}
		if(en.forQuan!=null){
			forQuan = en.forQuan.copy();
		}else{
			forQuan = null;
		}
		operator = en.operator;
		isBlock = en.isBlock;
		
		isLeft = en.isLeft;
	}
	
	/**
	 * Like copyFields but also deep-copies children; copies of en's operands are appended to this
	 * node's existing list (created if null), while signi is replaced outright.
	 */
	public void copyFieldsAndOperants(ExprNode en){
		isAConst = en.isAConst;
		text = en.text;
		if(en.defsForAllEleExp!=null){
			defsForAllEleExp = new ArrayList<String>();
			for(String s:en.defsForAllEleExp){
				defsForAllEleExp.add(s);
			}
		}
		formid = en.formid;
		if(en.property!=null){
			property = new ArrayList<String>();
			for(String s:en.property){
				property.add(s);
			}
		}else{
			property = null;
		}
		if(en.syTab!=null){
			syTab = en.syTab.copy();
		}else{
			syTab = null;
		}
		if(en.type!=null){
			type = en.type.copy();
		}else{
			type = null;
		}
		if(en.forQuan!=null){
			forQuan = en.forQuan.copy();
		}else{
			forQuan = null;
		}
		operator = en.operator;
		isBlock = en.isBlock;
		if(en.operants!=null){
			if(operants==null)
				operants = new ArrayList<>();
			for(ExprNode e:en.operants){
				operants.add(e.copy());
			}
		}else{
			operants = null;
		}
		if(en.signi!=null){
			signi = new ArrayList<>();
			for(ExprNode e:en.signi){
				signi.add(e.copy());
			}
		}else{
			signi=null;
		}
		isLeft = en.isLeft;
	}
	
	public abstract String expr2Z3();
	
	public void setType(TypeForExprNode t){
		type = t;
	}
	
	@Override
	public String toString(){
		return getText2();
	}
	
	/**
	 * Match is structural via isEquiv; only operands are searched, never function arguments.
	 */
	public boolean contains(ExprNode sub){
		if(isEquiv(sub)){
			return true;
		}else{
			for(ExprNode en:operants){
				if(en.contains(sub)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Does not look inside @ nodes; for a RefExprNode it skips its first operand itself and
	 * searches only that operand's own operands.
	 */
	public boolean containsRValue(ExprNode sub){
		if(isEquiv(sub)){
			return true;
		}else if(this instanceof ATExprNode){
			return false;
		}else if(this instanceof RefExprNode){
			List<ExprNode> opndsOfSub = getOpndNoCopy(0).operants;
			if(opndsOfSub!=null){
				for(ExprNode en:opndsOfSub){
					if(en.containsRValue(sub)){
						return true;
					}
				}
			}
			return false;
		}else{
			for(ExprNode en:operants){
				if(en.containsRValue(sub)){
					return true;
				}
			}
		}
		return false;
	}
	public List<ExprNode> getOperantsNoCopy(){
		return operants;
	}
	/**
	 * Returns copies of each argument, keeping null slots, and null when there is no argument
	 * list.
	 */
	public List<ExprNode> getSigni(){
		List<ExprNode> ret = new ArrayList<>();
		if(signi!=null){
			for(ExprNode oprnt:signi){
				if(oprnt!=null)
					ret.add(oprnt.copy());
				else{
					ret.add(null);
				}
			}
		}else{
			ret=null;
		}
		return ret;
	}
	
	public List<ExprNode> getSigniNoCopy(){
		return signi;
	}
	public abstract  Set<ExprNode> getMemScopeExpr();
	
	public SymTab getSymTab(){return getSyTab();}
	public Symbol getSym(){return null;}
	
	public boolean isblock(){return isBlock;}
	public void setBlock(){isBlock = true;}
	
	public void setSymTab(SymTab st){setSyTab(st);}

	@Override
	public boolean equals(Object obj){
		if(obj==null)return false;
		if(obj instanceof ExprNode){
			return isEquiv((ExprNode)obj);
		}else return false;
	}
	
	
	@Override
	public int hashCode(){
		int ret = text.hashCode();
		if(!(this instanceof BasicExprNode)){
			ret = 0;
		}
		for(ExprNode en:operants){
			ret += en.hashCode();
		}
		if(signi!=null)
		for(ExprNode en:signi){
			ret -= en.hashCode();
		}
		return ret;
	}
	/**
	 * Searches operands only; @ nodes nested in function arguments are not seen.
	 */
	public boolean containAt(){
		if(this instanceof ATExprNode){
			return true;
		}
		for(ExprNode sub:operants){
			if(sub.containAt()){
				return true;
			}
		}
		return false;
	}
	/**
	 * Same search, but only an @ node whose getAtNum equals pos counts.
	 */
	public boolean containAt(int pos){
		if(this instanceof ATExprNode &&getAtNum()==pos){
			return true;
		}
		for(ExprNode sub:operants){
			if(sub.containAt(pos)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A BasicExprNode with an argument list is a call; operands are searched recursively but
	 * arguments are not.
	 */
	public boolean containFunc(){
		if(this instanceof BasicExprNode && signi!=null){
			return true;
		}
		for(ExprNode sub:operants){
			if(sub.containFunc()){
				return true;
			}
		}
		return false;
	}
	public boolean isConst(){
		return false;
	}
	public boolean isAddAt(){
		return true;
	}
	/**
	 * True when some BasicExprNode name is found by lookupBetween from its own table up to s; a
	 * node with arguments recurses into the arguments only, otherwise into its operands.
	 */
	public boolean isCaontainConstrainVar(SymTab s){
		if(this instanceof BasicExprNode){
			if(getSyTab().lookupBetween(text,s)!=null){
				return true;
			}
		}
		if(signi!=null){
			for(ExprNode ref:signi){
				if(ref.isCaontainConstrainVar(s)){
					return true;
				}
			}
		}else{
			for(ExprNode sub:operants){
				if(sub.isCaontainConstrainVar(s)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * False as soon as a reached BasicExprNode name is not bound between its table and s; walks
	 * arguments when present, else operands.
	 */
	public boolean isNotFreeVar(SymTab s){
		if(this instanceof BasicExprNode){
			if(getSyTab().lookupBetween(text,s)==null){
				return false;
			}
		}
		if(signi!=null){
			for(ExprNode ref:signi){
				if(!ref.isNotFreeVar(s)){
					return false;
				}
			}
		}else{
			for(ExprNode sub:operants){
				if(!sub.isNotFreeVar(s)){
					return false;
				}
			}
		}
		SymTab st = getSyTab();
		while(st!=null){
			if(this instanceof BasicExprNode){
				;
			}
			st =st.getNext();
		}
		
		return true;
	}
	
	/**
	 * Order matters: a plain non-left name returns true before the isLeft test, left nodes are
	 * false, @ nodes count as constant, and remaining children are checked with isConst, which is
	 * false unless a subclass overrides it.
	 */
	public boolean isAllConst(){
		if(this instanceof BasicExprNode && isLeft==false && signi==null){
			return true;
		}
		if(isLeft==true){
			return false;
		}
		if(this instanceof ATExprNode){
			return true;
		}
		for(ExprNode sub:operants){
			if(!sub.isConst()){
				return false;
			}
		}
		if(signi!=null){
			for(ExprNode ref:signi){
				if(!ref.isConst()){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * A null element type is a no-op; otherwise operands typed Set with no element type get it
	 * pushed down, and a node whose text is vset or vlist gets a fresh Set or List type; operands
	 * must already have a non-null type.
	 */
	public void SetElementTypeOfEmptyContainerType(TypeForExprNode eleType){
		if(eleType==null){
			return;
		}
		if(!(this instanceof BasicExprNode)){
			for(int i=0;i<operants.size();i++){
				ExprNode en = operants.get(i);
				if(en.getType().getname().equals("Set") && en.getType().getForSet()==null){
					en.SetElementTypeOfEmptyContainerType(eleType);
				}
			}
		}
		String keyName = getText2();
		if(keyName.equals("vset")){
			type = TypeForExprNode.createSetType(eleType.copy());
		}else if(keyName.equals("vlist")){
			type = TypeForExprNode.createListType(eleType.copy());
		}
	}
	
	/**
	 * The guard prunes subtrees with neither an @ nor a call; @ nodes are copied whole, and calls
	 * let the walk reach @ nodes inside arguments.
	 */
	public List<ExprNode> getAllAt(){
		List<ExprNode> ret = new ArrayList<>();
		if(containAt() || containFunc()){
			if(this instanceof ATExprNode){
				ret.add(copy());
			}else{
				for(ExprNode sub:operants){
					ret.addAll(sub.getAllAt());
				}
				if(signi!=null){
					for(ExprNode c:signi){
						ret.addAll(c.getAllAt());
					}
				}
			}
		}
		return ret;
	}
	
	public String getFieldName(){
		return null;
	}
	
	/**
	 * A left, non-call node whose names are not bound up to s is collected whole, as is any @
	 * node; otherwise both operands and arguments are searched, with duplicates merged by equals.
	 */
	public Set<ExprNode> getAllLeft(SymTab s){
		Set<ExprNode> ret = new HashSet<>();
		if(isLeft && signi==null && !isCaontainConstrainVar(s)){
			ret.add(copy());
		}else if(this instanceof ATExprNode){
			ret.add(copy());
		}else{
			for(ExprNode sub:operants){
				ret.addAll(sub.getAllLeft(s));
			}
			if(signi!=null){
				for(ExprNode refs:signi){
					ret.addAll(refs.getAllLeft(s));
				}
			}
		}
		return ret;
	}
	
	/**
	 * Same collection without the scope test, so every left non-call node is taken whole.
	 */
	public Set<ExprNode> getAllLeft(){
		Set<ExprNode> ret = new HashSet<>();
		if(isLeft && signi==null){
			ret.add(copy());
		}else if(this instanceof ATExprNode){
			ret.add(copy());
		}else{
			for(ExprNode sub:operants){
				ret.addAll(sub.getAllLeft());
			}
			if(signi!=null){
				for(ExprNode refs:signi){
					ret.addAll(refs.getAllLeft());
				}
			}
		}
		return ret;
	}
	
	/**
	 * Requires the exact same runtime class; then applies class-specific checks (name or call
	 * shape, PPT and sub number, @ position, member or field name) before comparing operator,
	 * operands and arguments pairwise in order.
	 */
	public boolean isEquiv(ExprNode arg){
		if(arg==null){
			return false;
		}
		if(!getClass().getName().equals(arg.getClass().getName())){
			return false;
		}
		if(this instanceof BasicExprNode){
			if((getSigni()==null || getSigni().size()==0)
					&& (arg.getSigni()==null || arg.getSigni().size()==0)){
				return text.equals(arg.text);
			}
			// function calls: compare the name before "(" and then the arguments
			String funName1 = text.split("\\(")[0];
			String funName2 = arg.text.split("\\(")[0];
			if(!funName1.equals(funName2)){
				return false;
			}
			if(getSigni()==null && arg.getSigni()!=null){
				return false;
			}
			if(arg.getSigni()==null && getSigni()!=null){
				return false;
			}
			// Reaching here means neither list is null; if both were null or empty the plain text
			// comparison already returned.
			if(signi.size()!=arg.signi.size()){
				return false;
			}
			for(int i=0;i<signi.size();i++){
				if(!signi.get(i).isEquiv(arg.signi.get(i))){
					return false;
				}
			}
		}
		if(this instanceof RhoAtPPTExprNode){
			RhoAtPPTExprNode argExpr = (RhoAtPPTExprNode)arg;
			if(((RhoAtPPTExprNode)this).getPPT()!=argExpr.getPPT()){
				return false;
			}
			if(((RhoAtPPTExprNode)this).getSubNo()!=argExpr.getSubNo()){
				return false;
			}
			// PPT nodes are decided by these two values alone; operands are not compared.
			return true;
		}
		if(this instanceof ATExprNode && getAtNum()!=arg.getAtNum()){
			return false;
		}
		if(this instanceof MemberFunctionCallExprNode && !((MemberFunctionCallExprNode)this).getFuncName()
				.equals(((MemberFunctionCallExprNode)arg).getFuncName())){
			return false;
		}
		if(this instanceof MemberFieldAccessExprNode && !getFieldName().equals(arg.getFieldName())){
			return false;
		}
		if(!getOperator().equals(arg.getOperator())){
			return false;
		}
		if(operants!=null){
			if(arg.operants==null){
				return false;
			}
			if(operants.size()!=arg.operants.size()){
				return false;
			}
			for(int i=0;i<operants.size();i++){
				if(operants.get(i)==null){
					return false;
				}
				if(!operants.get(i).isEquiv(arg.operants.get(i))){
					return false;
				}
			}
		}
		// Arguments are only checked when this node has some, so an empty list here accepts any
		// argument list on arg.
		if(signi!=null && signi.size()>0){
			if(arg.signi==null){
				return false;
			}
			if(arg.signi.size()!=signi.size()){
				return false;
			}
			for(int i=0;i<signi.size();i++){
				if(signi.get(i)==null){
					return false;
				}
				if(!signi.get(i).isEquiv(arg.signi.get(i))){
					return false;
				}
			}
		}
		return true;
	}
	
	public ExprNode removeAt(int pos){
		ExprNode ret = copy();
		// unwrap an @ node whose position matches
		if(this instanceof ATExprNode && ((ATExprNode)ret).atPos==pos){
			ret = ret.getOpndNoCopy(0);
			if(ret!=null){
				ret = ret.copy();
			}
		}
		List<ExprNode> neop = new ArrayList<>();
		for(ExprNode o:ret.operants){
			neop.add(o.removeAt(pos));
		}
		ret.setOprnts(neop);
		if(ret instanceof BasicExprNode && ret.signi!=null){
			List<ExprNode> neosi = new ArrayList<>();
			for(ExprNode si:ret.signi){
				neosi.add(si.removeAt(pos));
			}
			ret.signi = neosi;
		}
		return ret;
	}
	
	public int getAtNum(){
		return -1;
	}
	
	/**
	 * Same unwrapping as removeAt, but every @ node is removed whatever its position.
	 */
	public ExprNode removerAllAt(){
		ExprNode ret = copy();
		if(this instanceof ATExprNode){
			ret = operants.get(0);
			if(ret!=null){
				ret = ret.copy();
			}
		}
		List<ExprNode> neop = new ArrayList<>();
		for(ExprNode o:ret.operants){
			neop.add(o.removerAllAt());
		}
		ret.setOprnts(neop);
		if(ret instanceof BasicExprNode && ret.signi!=null){
			List<ExprNode> neosi = new ArrayList<>();
			for(ExprNode si:ret.signi){
				neosi.add(si.removerAllAt());
			}
			ret.signi = neosi;
		}
		return ret;
	}
	
	public TypeForExprNode getType(){
		return type;
	}
	public abstract TypeForExprNode synthesisTypeFromOpnds();
	
	public void setBlock(boolean isb){
		isBlock = isb;
	}
	
	public abstract ExprNode copy();
	
	public abstract ExprNode copyRootNodeOnly();
	
	public abstract void refresh(List<ExprNode> operands);
	
	public void setText(String t) {
		this.text = t;
	}
	public void left(){isLeft = true;}
	public void deleft(){isLeft = false;}
	public boolean isleft(){return isLeft;}

	/**
	 * If this node has a named type the subtree is not inspected; otherwise the first operand
	 * yielding an untyped node wins, else this node, giving the deepest leftmost untyped node
	 * along an untyped path.
	 */
	public ExprNode getTypeErrorSubExp(){// if no type error, return null;
		ExprNode ret = null;
		if((this.getType()!=null) && (this.getType().getname()!=null)){
			return ret;
		}else{
			for(ExprNode opnd:this.getOperantsNoCopy()){
				ExprNode erSub = opnd.getTypeErrorSubExp();
				if(erSub!=null){
					return erSub;
				}
			}			
			return this;
		}
	}
	
	public void setSyTab(SymTab syTab) {
		this.syTab = syTab;
	}

	public SymTab getSyTab() {
		return syTab;
	}

	public abstract String getText2();
	public abstract int getPriority();
	public abstract boolean isLeftAssociate();
	/**
	 * Names bound between an operand's table and this node's are dropped for that operand, so
	 * shadowed names are not substituted; i-- keeps the index valid after each removal, and
	 * operands must have a table whenever this node has one.
	 */
	public ExprNode replace(List<String> symName,List<ExprNode> en){
		ExprNode ret = copy();
		ret.setSyTab(getSyTab());
		if(this instanceof BasicExprNode){
			;
		}else{
			List<ExprNode> oprnts = new ArrayList<>();
			for(ExprNode enT:ret.operants){
				List<String> sn2 = new ArrayList();
				List<ExprNode> en2 = new ArrayList();
				sn2.addAll(symName); en2.addAll(en);
				for(int i=0;i<sn2.size();i++){
					if(enT!=null && getSyTab()!=null 
							&& enT.getSyTab().lookupBetween(sn2.get(i), getSyTab())!=null){
						sn2.remove(i);en2.remove(i);i--;
					}
				}
				oprnts.add(enT.replace(sn2, en2));
			}
			ret.refresh(oprnts);
			return ret;
		}
		
		// A call substitutes inside its arguments; a plain name whose getText2 matches is replaced
		// by a copy of the paired expression, the first match winning.
		List<ExprNode> sig = new ArrayList();
		if(signi!=null){
			for(ExprNode enT:signi){
				if(enT!=null && getSyTab()!=null && enT.getSyTab()!=null )
				sig.add(enT.replace(symName, en));
				else sig.add(enT);
			}
			ret.setSig(sig);
		}else{
			if(symName!=null && symName.contains(getText2())){
				ret = en.get(symName.indexOf(getText2())).copy();
			}
		}
		return ret;
	}
	public void setOprnts(List<ExprNode> enl){
		operants = enl;
	}
	/**
	 * Operands and arguments that bind symName between their scope and this node's are kept
	 * unchanged.
	 */
	public ExprNode replace(String symName,ExprNode en){
		ExprNode ret = copy();
		ret.setSyTab(getSyTab());
		if(this instanceof BasicExprNode){
			;
		}else{
			List<ExprNode> oprnts = new ArrayList<>();
			for(ExprNode enT:ret.operants){
				if(enT.getSyTab().lookupBetween(symName, getSyTab())==null){
					oprnts.add(enT.replace(symName, en));
				}else oprnts.add(enT);
			}
			ret.refresh(oprnts);
			return ret;
		}
		
		List<ExprNode> sig = new ArrayList();
		if(signi!=null){
			for(ExprNode enT:signi){
				if(enT!=null && getSyTab()!=null && enT.getSyTab()!=null && enT.getSyTab().lookupBetween(symName, getSyTab())==null)
					sig.add(enT.replace(symName, en));
				else sig.add(enT);
			}
			ret.setSig(sig);
		}else{
			if(((BasicExprNode)this).IDName!=null && ((BasicExprNode)this).IDName.equals(symName)){
				ret = en.copy();
				ret.setSyTab(en.getSyTab());
				
			}
		}
		return ret;
	}
	/**
	 * On a match en2 itself is returned, not a copy; the search descends through operands except
	 * under an @ operator and never into arguments.
	 */
	public ExprNode replace(ExprNode en1,ExprNode en2){
		ExprNode ret = copy();
		if(en1!=null){
			if(en1.equals(this)){
				return en2;
			}else{
				if(!operator.equals("@")){
					List<ExprNode> oprnts = new ArrayList<>();
					for(ExprNode enT:ret.operants){
						oprnts.add(enT.replace(en1, en2));
					}
					ret.refresh(oprnts);
					return ret;
				}
			}
		}

		return ret;
	}
	public String getOperator(){
		String ret = operator;
		return ret;
	}
	/**
	 * Copies into a new list; null is ignored and leaves the current arguments in place, unlike
	 * setSigni, which stores the given list itself.
	 */
	public void setSig(List<ExprNode> s){
		if(s!=null){
			signi = new ArrayList();
			signi.addAll(s);
		}
	}
	
	public void setSigni(List<ExprNode> argList) {
		signi = argList;
	}

	/**
	 * Default reports no constant value; subclasses that can fold themselves return a node.
	 */
	public ExprNode evaluateConst(){
		return null;
	};
	public boolean isThisKeyWord() {
		return this.getText2().equals("this");
	}

}
