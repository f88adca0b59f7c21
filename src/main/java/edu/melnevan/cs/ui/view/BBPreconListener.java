/*
 * Action listener bound to one program point view, which on each action reads that view's program
 * point id.
 */
package edu.melnevan.cs.ui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BBPreconListener implements ActionListener{

  ProgramPointView pptView;
  
  public BBPreconListener(ProgramPointView v){
    pptView = v;
  }
  
  public void actionPerformed(ActionEvent e){
     
    pptView.getProgramPointId();
  }
  
  
}
