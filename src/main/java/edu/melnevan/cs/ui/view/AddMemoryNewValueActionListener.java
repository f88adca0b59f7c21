/*
 * Action listener for a memory-value window: each action opens a WindowInputModifiedMem built from
 * that window and its program point view, then calls forceConcentrate on it.
 */
package edu.melnevan.cs.ui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddMemoryNewValueActionListener implements ActionListener{

  WindowMemoryValue winMV = null;
  
  public AddMemoryNewValueActionListener(WindowMemoryValue win){
    winMV = win;
  }
  public void actionPerformed(ActionEvent e){
      
      WindowInputModifiedMem wimm = new WindowInputModifiedMem(winMV, winMV.getProgramPointView());
      
      wimm.forceConcentrate();
  }
  
  
}
