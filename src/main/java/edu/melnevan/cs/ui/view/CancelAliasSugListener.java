/*
 * Cancel action for the alias suggestion window: it logs to the console that no alias decision was
 * made and closes the window.
 */
package edu.melnevan.cs.ui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelAliasSugListener implements ActionListener{

  WindowAliasSuggestion winAS = null;
  
  public CancelAliasSugListener(WindowAliasSuggestion win){
    winAS = win;
  }
  public void actionPerformed(ActionEvent e){
      
    System.out.println("No Alias Decisions made");
    
    winAS.closeWindow();
  }
  
  
}
