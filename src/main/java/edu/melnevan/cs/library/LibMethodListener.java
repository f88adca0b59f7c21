/*
 * Swing action handler that saves the model the shared Demo UI currently shows, then loads the
 * stored method name into the shared method pane in library view. It makes that pane the only tab
 * of nOperationPane and shows that panel as the content of InfoAndOperatoinWindow.
 */
package edu.melnevan.cs.library;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.EmptyOperationPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LibMethodListener implements ActionListener
{

    /**
     * Method identifier handed to Demo.methodPane.loadMethod; it is set once, in the constructor.
     */
    private String methodName;

    public String getMethodName()
    {
        return methodName;
    }

    public LibMethodListener(String mn)
    {
        this.methodName = mn;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        EmptyOperationPanel operationPane
            = (EmptyOperationPanel)Demo.operationPane;
        ((EmptyOperationPanel)Demo.nOperationPane).
            getTabbedPane().removeAll();
        // The old model is saved while currentModel still refers to it, since the assignment below
        // replaces it.
        if(Demo.currentModel != null)
            Demo.currentModel.saveModel();
        ((EmptyOperationPanel)Demo.nOperationPane).getTabbedPane().add(
                Demo.methodPane,"Method");
        Demo.methodPane.loadMethod(methodName);
        Demo.currentModel = Demo.methodPane;
        Demo.methodPane.SwitchToLibraryView();
        Demo.methodPane.setVisible(true);
        ((EmptyOperationPanel)Demo.nOperationPane).
            getTabbedPane().setVisible(true);
        Demo.nOperationPane.setVisible(true);
        Demo.InfoAndOperatoinWindow.setContentPane(Demo.nOperationPane);
        Demo.InfoAndOperatoinWindow.setVisible(true);
        Demo.InfoAndOperatoinWindow.repaint();
    }
}
