/*
 * Toggles the verified flag in Demo.project for the item shown in a ClassView, InterfaceView or
 * MethodView, then updates that view's button label and redraws the project tree.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class MarkVerifiecationStatusListener implements ActionListener
{
	JPanel view;
	
	MarkVerifiecationStatusListener(JPanel v){view = v;}
	
	public void actionPerformed(ActionEvent event) {
		String id = null;
		
		// A panel of any other type ends the action without touching the project.
		if(view instanceof ClassView) id = ((ClassView)view).getClassId();
		else if(view instanceof InterfaceView) id = ((InterfaceView)view).getInterfaceId();
		else if (view instanceof MethodView) id = ((MethodView)view).getMethodId();
		else return;
		
		boolean ved;
		if(Demo.project.isVerified(id))
		{
			Demo.project.setVerified(id, false);
			ved = false;
		}else{
			ved = true;
			Demo.project.setVerified(id, true);			
		}
		
		// The label offers the opposite of the new state: after marking an item verified, it reads
		// Mark as UnVerified.
		if(view instanceof ClassView)
			((ClassView)view).setMarkBtnText(ved?"Mark as UnVerified":"Mark as Verified");
		else if(view instanceof InterfaceView)
			((InterfaceView)view).setMarkBtnText(ved?"Mark as UnVerified":"Mark as Verified");
		else if(view instanceof MethodView)
			((MethodView)view).setMarkBtnText(ved?"Mark as UnVerified":"Mark as Verified");
		
		Demo.projectTree.repaint();
	}
}
