/*
 * Mouse listener on a program point view's formula table that sets up a deduction proof for the
 * selected unproven formula and opens a WindowDeduceProve on a derived goal. Two shapes are
 * handled. One is a bridge equation L == R@p, reduced against a proven formula with the same left
 * side and AT point. The other is an implication matching the rhoMemExprPat template, reduced
 * against a proven premise of the same template. Either way the goal is type-checked before the
 * window opens, and the formulas of the goal's program point are passed in as its dependencies.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.antlr.ATExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.RhoAtPPTExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.window.WindowDeduceProve;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.TypeUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.eclipse.jdt.core.dom.ASTNode;

class BridgeDeduceProveMouseListener extends MouseAdapter {
    
     private ProgramPointView pview;
     private JTable formulasTable;
    public BridgeDeduceProveMouseListener(ProgramPointView v, JTableWithPreferredColumnWidths formTable){
        pview = v; formulasTable = formTable;
    }
    
    /**
     * Shared rho-at-program-point template with point -1; the shown code uses it only through
     * copies, so the pattern trees never share this node.
     */
    static ExprNode rhoExpr = ExprNodeFactory.createRhoAtPPT(-1);
    /**
     * Template ((MSCV node over rho * P0 == vset)@-1 && P1@-1) => rho@-1 with pattern parameters 0
     * and 1; mouseClicked matches against it with two parameters, then reads the real program
     * points from the formula itself.
     */
    ExprNode rhoMemExprPat = ExprNodeFactory.create("=>", 
        ExprNodeFactory.create("&&", 
            ExprNodeFactory.createAT(
                    ExprNodeFactory.create("==", 
                        ExprNodeFactory.create("*", 
                            ExprNodeFactory.createMSCVExprNode(rhoExpr.copy()),
                            ExprNodeFactory.createParameter(0)
                        ),
                        ExprNodeFactory.createConst("vset")
                    ), -1),
            ExprNodeFactory.createAT(ExprNodeFactory.createParameter(1), -1)
        ),
        ExprNodeFactory.createRhoAtPPT(-1)
        
        );
    @Override
    public void mouseClicked(MouseEvent e){
        // Tries to prove the selected, not yet proven formula.
        int rowid = formulasTable.getSelectedRow();       
        if(rowid == -1){
            JOptionPane.showMessageDialog(null, "Please select a formula first.");
            return;
        }
        
        DefaultTableModel formulasModel = (DefaultTableModel)formulasTable.getModel();
        // Column 0 of the table model holds the formula id as an Integer; null and -1 are both
        // rejected before any lookup.
        Integer formulaId = (Integer)formulasModel.getValueAt(rowid, 0);
        if(formulaId == null||formulaId == -1){
            JOptionPane.showMessageDialog(null, "The formula not found. " +
                        "There must be some error in this tool.");
            return;
        }
        Formula formToDeduce = FormulaUtils.findFormulaByFormId(formulaId);
        if(formToDeduce == null){
            JOptionPane.showMessageDialog(null, "The formula not found. " +
                "There must be some error in this tool.");
            return;
        }
        // Formulas already proven are refused; only those with a false status go on to the two
        // shapes below.
        if (formToDeduce.getStatus()){
            JOptionPane.showMessageDialog(null, "The formul has already been proven");
            return;
        }
        
        ExprNode formExpr = formToDeduce.getExpr();
        // First, check whether it is a Bridge Type:
        if (formExpr instanceof EQExprNode 
                && formExpr.getOperator().equals("==")
                && formExpr.getOpndNoCopy(1) instanceof ATExprNode){
            // It is a new kind of == expression
            int theBridgePid = formExpr.getOpndNoCopy(1).getAtNum();
            // theBridgePid is the AT point of the right operand, e.g. 7 for x == A@7, while pid is
            // the point the formula belongs to; the bridge formula is searched for at pid.
            int pid = formToDeduce.getPid();
            
            ProgramPointModel pptmodel = Demo.projectExt.pptModels.get(pid);
            // A missing model is replaced by a new one that is not put in pptModels, so the search
            // sees only that new model's formulas.
            if(pptmodel == null){
                    
                pptmodel = new ProgramPointModel(pid);
            }
            List<Formula> formulas = pptmodel.getFormulas();


            // Second, find the one that has this expression.
            Formula theBridgeForm = null;
            // The first proven formula of the same shape with an equal left operand and the same
            // AT point is the bridge; e.g. for x == A@7 a proven x == B@7 qualifies.
            for(Formula f : formulas){
               if (!f.getStatus()) continue; // Consider all the confirmed formulas.
               ExprNode fExpr = f.getExpr();
               if (fExpr==null) continue;
              
               if (fExpr instanceof EQExprNode 
                    && fExpr.getOperator().equals("==")
                    && fExpr.getOpndNoCopy(1) instanceof ATExprNode
                    && fExpr.getOpndNoCopy(0).equals(formExpr.getOpndNoCopy(0))
                    && theBridgePid == fExpr.getOpndNoCopy(1).getAtNum()){
                   // Find the bridge formula, then we can stop.
                   theBridgeForm = f;
                   break;
               }
            }
            // Without a bridge the click ends with only a console message and no window.
            if (theBridgeForm==null){
                System.out.println("Can not find the bridge formula!");
                return;
            }
//            	提取桥谓词之间的依赖公式
     	   ProgramPointModel bridgepptmodel = Demo.projectExt.pptModels.get(theBridgePid);
     	   // The bridge point's formulas become the dependency list given to the prover window; a
     	   // missing model is replaced by an unregistered new one.
     	   if(bridgepptmodel == null){
     		  bridgepptmodel = new ProgramPointModel(theBridgePid);
     		   
     	   }
     	   List<Formula> depFormulas = bridgepptmodel.getFormulas();
            
           // The goal equates the two right operands after clearAT for the bridge point, built on
           // copies: for x == A@7 and x == B@7 it is clearAT(A,7) == clearAT(B,7).
           ExprNode bridgeEqExpr = ExprNodeFactory.create("==", 
                             ExprNodeUtils.clearAT(formExpr.getOpndNoCopy(1).copy(), theBridgePid), 
                             ExprNodeUtils.clearAT(theBridgeForm.getExpr().getOpndNoCopy(1).copy(), theBridgePid)
                               );

           // Types are assigned using the class of the formula's own point but the name table
           // stored on the innermost AST node of the bridge point.
           String clsId = Demo.project.getClassIdByPpt(pid);
           ASTNode ast = Demo.project.getInnerMostASTWithNameTable(theBridgePid);
           NameTable ntable = (NameTable) ast.getProperty("nameTable");
           TypeCheck.assignTypeToExpr(bridgeEqExpr, clsId, ntable, null, null);
           // A bad type ends the click with the type checker's error message on the console and no
           // window.
           if (TypeUtils.isBadType(bridgeEqExpr.getType())){
              System.out.println("Type error in the bridge expr " + bridgeEqExpr.toString());
              System.out.println(TypeCheck.getErrorMsg());
              return;
           }

           System.out.println("Now try to prove the equation " + bridgeEqExpr.toString());
            WindowDeduceProve window = new WindowDeduceProve(pview, depFormulas, formToDeduce, bridgeEqExpr, Demo.jf);
            window.show();
           

        }else{
            // Any other formula must match rhoMemExprPat with two parameters; a null result ends
            // the click silently.
            ExprNode[] result = ExprNodeUtils.MatchPattern(rhoMemExprPat, formExpr, 2);
            if (result==null) return;

            // Second, Check whether they are at the same ppt.
            int pid = formToDeduce.getPid();
            // The rho on the right and both AT conjuncts carry program points; the proof only goes
            // on when all three agree, so the goal lives at the single point ppt1.
            int ppt1 = ((RhoAtPPTExprNode)formExpr.getOpndNoCopy(1)).getPPT();
            int ppt00 = ((ATExprNode) formExpr.getOpndNoCopy(0).getOpndNoCopy(0)).getAtNum(); 
            int ppt01 = ((ATExprNode) formExpr.getOpndNoCopy(0).getOpndNoCopy(1)).getAtNum(); 
            if(ppt1==ppt00 && ppt1==ppt01){
                // Go ahead, let's prove it.
                ExprNode memExpr = result[0];
                ExprNode conExpr = result[1];
                
                
            // The premise template repeats the rhoMemExprPat shape at ppt1 with conExpr
            // (result[1]) fixed as the second conjunct, so only the P0 slot stays open.
            ExprNode rhoExprWithPPT = ExprNodeFactory.createRhoAtPPT(ppt1); 
            ExprNode rhoMemExprPat1 = ExprNodeFactory.create("=>", 
                ExprNodeFactory.create("&&", 
                    ExprNodeFactory.createAT(
                            ExprNodeFactory.create("==", 
                                ExprNodeFactory.create("*", 
                                    ExprNodeFactory.createMSCVExprNode(rhoExprWithPPT.copy()),
                                    ExprNodeFactory.createParameter(0)
                                ),
                                ExprNodeFactory.createConst("vset")
                            ), ppt1),
                    ExprNodeFactory.createAT(conExpr.copy(), ppt1)
                ),
                rhoExprWithPPT
                
                );

                // Find a premise expr
                
                ProgramPointModel pptmodel = Demo.projectExt.pptModels.get(pid);
                // As in the bridge branch, a missing model for pid is replaced by an unregistered
                // new one.
                if(pptmodel == null){
                        
                    pptmodel = new ProgramPointModel(pid);
                }
                List<Formula> formulas = pptmodel.getFormulas();
           
                ExprNode[] matchRes = null;
                // The first proven formula at pid matching the premise template with one parameter
                // wins; if none matches, matchRes stays null and the click ends silently.
                for(Formula f: formulas){
                    if (!f.getStatus()) continue; // Consider all the confirmed formulas.
                    ExprNode fExpr = f.getExpr();
                    if (fExpr==null) continue;
                    
                    matchRes = ExprNodeUtils.MatchPattern(rhoMemExprPat1, fExpr, 1);
                    if (matchRes!=null) break;
                }
                
                if (matchRes==null) return;
                
                // The goal says the premise's P0 binding is <= the target's memExpr (result[0]),
                // both after clearAT for ppt1, e.g. clearAT(S,ppt1) <= clearAT(T,ppt1).
                ExprNode bridgeEqExpr = ExprNodeFactory.create("<=", 
                        ExprNodeUtils.clearAT(matchRes[0].copy(), ppt1), 
                        ExprNodeUtils.clearAT(memExpr, ppt1)
                       );
                
                // Unlike the bridge branch, both the class and the name table here come from ppt1.
                String clsId = Demo.project.getClassIdByPpt(ppt1);
                ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt1);
                NameTable ntable = (NameTable) ast.getProperty("nameTable");
                TypeCheck.assignTypeToExpr(bridgeEqExpr, clsId, ntable, null, null);
                if (TypeUtils.isBadType(bridgeEqExpr.getType())){
                  System.out.println("Type error in the bridge expr " + bridgeEqExpr.toString());
                  System.out.println(TypeCheck.getErrorMsg());
                  return;
                }
                

               System.out.println("Now try to prove the equation " + bridgeEqExpr.toString());
               
               
//               提取桥谓词之间的依赖公式
               
              ProgramPointModel bridgepptmodel = Demo.projectExt.pptModels.get(ppt1);
              // A missing model for ppt1 is created and stored in pptModels, so later lookups get
              // the same object whose formulas the window receives.
              if(bridgepptmodel == null){
            	  
            	  bridgepptmodel = new ProgramPointModel(ppt1);
            	  Demo.projectExt.pptModels.put(ppt1, bridgepptmodel);
            	  
              }
          	  List<Formula> depFormulas = bridgepptmodel.getFormulas();
               
               WindowDeduceProve window = new WindowDeduceProve(pview, depFormulas, formToDeduce, bridgeEqExpr, Demo.jf);
               window.show();
               
                   
             
            }else{
                System.out.println("The formula is not in a suitable form");
                return;
            }
        }
        
       
    }
    
    
}
