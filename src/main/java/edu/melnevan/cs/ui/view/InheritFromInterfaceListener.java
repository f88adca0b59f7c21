/*
 * Copies specifications from implemented interfaces into a class or an interface, whichever view
 * the listener was built with, then reloads that view. Each constructor sets one view and leaves
 * the other null. Because classView is tested first, a listener built with an InterfaceView uses
 * the interface id.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.ClassInterfaceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InheritFromInterfaceListener implements ActionListener {
	ClassView classView;
	InterfaceView interfaceView;

	public InheritFromInterfaceListener(ClassView cView) {
		this.classView = cView;
	}
	
	public InheritFromInterfaceListener(InterfaceView iView) {
		this.interfaceView = iView;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String typeId;
		if(classView!=null){
			typeId = classView.getClassId();
		}else{
			typeId = interfaceView.getInterfaceId();
		}
		
		
		// 从实现的接口中继承规范
		ClassInterfaceUtils.inheritSpecsFromInterface(typeId);
		
		if(classView!=null){
			classView.loadModel();
		}else{
			interfaceView.loadModel();
		}
	}
}
