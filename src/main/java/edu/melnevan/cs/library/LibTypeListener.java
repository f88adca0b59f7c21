/*
 * Action handler that opens a library type in the shared Demo operation window. A name accepted by
 * GlobalPropertyUtils.isGPName goes to the interface pane; otherwise the project's type binding
 * chooses between the class pane and the interface pane. Each branch that loads a pane clears the
 * tab pane, saves the current model, loads the chosen pane, makes it current and switches it to
 * library view. It then shows the window with nOperationPane as its content.
 */
package edu.melnevan.cs.library;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.EmptyOperationPanel;
import edu.melnevan.cs.util.GlobalPropertyUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.eclipse.jdt.core.dom.ITypeBinding;

public class LibTypeListener implements ActionListener
{

    private String typeName;

    public LibTypeListener(String tn)
    {
        this.typeName = tn;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        EmptyOperationPanel operationPane
            = (EmptyOperationPanel)Demo.operationPane;
        ((EmptyOperationPanel)Demo.nOperationPane).
            getTabbedPane().removeAll();
        // This branch never calls getLibraryType, so a global-property name needs no type binding.
        if(GlobalPropertyUtils.isGPName(typeName))
        {
            ((EmptyOperationPanel)Demo.nOperationPane).
                getTabbedPane().removeAll();
            // Saving happens before currentModel is reassigned, so the outgoing model is the one
            // saved.
            if(Demo.currentModel != null)
                Demo.currentModel.saveModel();
            ((EmptyOperationPanel)Demo.nOperationPane).getTabbedPane().add(
                    Demo.interfacePane,"Interface");
            Demo.interfacePane.loadInterface(typeName);
            Demo.currentModel = Demo.interfacePane;
            Demo.interfacePane.SwitchToLibraryView();
            Demo.interfacePane.setVisible(true);
            Demo.nOperationPane.setVisible(true);
            ((EmptyOperationPanel)Demo.nOperationPane).
                getTabbedPane().setVisible(true);
            Demo.InfoAndOperatoinWindow.setContentPane(Demo.nOperationPane);
            Demo.InfoAndOperatoinWindow.setVisible(true);
            Demo.InfoAndOperatoinWindow.repaint();
        }
        else
        {
            // itb is dereferenced without a null check, so typeName must resolve to a library type
            // on this path.
            ITypeBinding itb = Demo.project.getLibraryType(typeName);
            // A binding that is neither a class nor an interface loads no pane. The tab pane is
            // then left empty after the removeAll above, but the window is still shown.
            if(itb.isClass())
            {
                ((EmptyOperationPanel)Demo.nOperationPane).
                    getTabbedPane().removeAll();
                if(Demo.currentModel != null)
                    Demo.currentModel.saveModel();
                ((EmptyOperationPanel)Demo.nOperationPane).
                    getTabbedPane().add(Demo.classPane,"Class");
                Demo.classPane.loadClass(typeName);
                Demo.currentModel = Demo.classPane;
                Demo.classPane.SwitchToLibraryView();
            }else if(itb.isInterface())
            {
                ((EmptyOperationPanel)Demo.nOperationPane).
                    getTabbedPane().removeAll();
                if(Demo.currentModel != null)
                    Demo.currentModel.saveModel();
                ((EmptyOperationPanel)Demo.nOperationPane).
                    getTabbedPane().add(Demo.interfacePane,"Interface");
                Demo.interfacePane.loadInterface(typeName);
                Demo.currentModel = Demo.interfacePane;
                Demo.interfacePane.SwitchToLibraryView();
            }
            // The display steps run after either branch, so the window is refreshed whichever pane
            // was added.
            Demo.interfacePane.setVisible(true);
            Demo.nOperationPane.setVisible(true);
            ((EmptyOperationPanel)Demo.nOperationPane).
                getTabbedPane().setVisible(true);
            Demo.InfoAndOperatoinWindow.setContentPane(Demo.nOperationPane);
            Demo.InfoAndOperatoinWindow.setVisible(true);
            Demo.InfoAndOperatoinWindow.repaint();
        }
    }
}
