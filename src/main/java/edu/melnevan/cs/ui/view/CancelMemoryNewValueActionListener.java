/*
 * Cancel action for a memory-value window: it closes that window and makes no other change.
 */
package edu.melnevan.cs.ui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelMemoryNewValueActionListener implements ActionListener{

  WindowMemoryValue winMV = null;
  
  public CancelMemoryNewValueActionListener(WindowMemoryValue win){
    winMV = win;
  }
  public void actionPerformed(ActionEvent e){
      
    winMV.closeWindow();
  }
  
  
}
