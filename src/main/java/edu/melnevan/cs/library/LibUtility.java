/*
 * Static helpers that list the library types the project uses but does not itself contain, and
 * that show one library type as a list of its public methods in a tab of Demo.tabPane.
 * DisplayTypeInfo reuses a tab already recorded in Demo.projectExt.file2tab, or else builds a
 * JListWithAdditionalInfo whose display strings map back to the type name or to method ids.
 * Clicking a row opens the type or method in the shared operation window, much as LibTypeListener
 * and LibMethodListener do. The file2tab and tab2file maps must stay in step with the tab indexes
 * of Demo.tabPane.
 */
package edu.melnevan.cs.library;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.JListWithAdditionalInfo;
import edu.melnevan.cs.ui.view.EmptyOperationPanel;
import edu.melnevan.cs.util.GlobalPropertyUtils;
import edu.melnevan.cs.util.MethodUtils;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JScrollPane;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;

public class LibUtility
{

    /**
     * Collects the keys of Demo.project.getLibraryTypes() for which projectContainType is false.
     * The order follows Hashtable key enumeration, which is unspecified, and an empty table gives
     * an empty list.
     */
    public static List<String> getUsedLibraryTypeNames()
    {
        List<String> libTypes = new ArrayList<String>();
        Hashtable<String,ITypeBinding> usedlibs
            = Demo.project.getLibraryTypes();
        Enumeration<String> keys = usedlibs.keys();
        while(keys.hasMoreElements())
        {
            String typeName = keys.nextElement();
            if(Demo.project.projectContainType(typeName) == false)
            {
                libTypes.add(typeName);
            }
        }
        return libTypes;
    }

    /**
     * Rebuilds the whole name list on every call and scans it linearly, so the cost grows with the
     * number of library types used.
     */
    public static boolean isLibraryType(String className)
    {
        List<String> libNames
            = getUsedLibraryTypeNames();
        for(String libName : libNames)
        {
            if(libName.equals(className))
            {
                return true;
            }
        }
        return false;
    }

    public static void DisplayTypeInfo(String typeName,String theMtdId)
    {
        // May be null. Later code guards only the method listing against that, while the tab title
        // and header row still use typeName.
        ITypeBinding itb = Demo.project.getLibraryType(typeName);

        // Tab for this type already open: select it and highlight the method
        for(String tabKey : Demo.projectExt.file2tab.keySet())
        {
            if(tabKey.trim().equals(typeName))
            {
                Demo.tabPane.setSelectedIndex(
                        Demo.projectExt.file2tab.get(
                            typeName));
                Demo.tabPane.setVisible(true);
                // imb stays null when no method id is given or the id is unknown, and then the tab
                // is only selected.
                IMethodBinding imb = null;
                if(theMtdId != null)
                {
                    imb = Demo.project.getLibMethod(theMtdId);
                }
                if(imb != null)
                {
                    String modString
                        = MethodUtils.getModifierString(imb);
                    // The row text must be built exactly as in the listing loop below (modifiers,
                    // tab, return type name, tabs, id), because rows are matched by string
                    // equality.
                    String methodString = modString + "\t";
                    methodString += imb.getReturnType().getName()+"\t\t ";
                    methodString += "\t\t"+theMtdId;
                    // Assumes the component at the recorded index is the JScrollPane created
                    // below, with the list as its viewport view.
                    JScrollPane jspforTypePane
                        = (JScrollPane)
                        Demo.tabPane.getComponent(
                                Demo.projectExt.file2tab
                                    .get(
                                        typeName));
                    JListWithAdditionalInfo jlst
                        = (JListWithAdditionalInfo)
                        jspforTypePane.getViewport().getView();
                    DefaultListModel model
                        = (DefaultListModel)jlst.getModel();
                    int size = model.getSize();
                    // The loop does not break, so if several rows match, the last one ends up
                    // selected.
                    for(int i=0;i<size;i++)
                    {
                        String mtdStr = (String)model.get(i);
                        if(mtdStr.equals(methodString))
                        {
                            jlst.setSelectedIndex(i);
                        }
                    }
                }
                // Returns after reusing the tab, so no second tab is made for the same type.
                return;
            }
        }

        JListWithAdditionalInfo list
                        = new JListWithAdditionalInfo();
        list.setName(typeName);
        list.setSelectionMode(javax.swing.
                ListSelectionModel.SINGLE_SELECTION);
        // The click handler turns the selected row's display string into an id through the
        // additional-info map. The header row maps to typeName, which is also the list's name, so
        // an id equal to that name means the type was clicked, and any other id is treated as a
        // method id.
        list.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                int index = list.locationToIndex(e.getPoint());
                String value = (String)list.getModel().getElementAt(index);
                JListWithAdditionalInfo lst = list;
                String key = (String)lst.getSelectedValue();
                
                Hashtable<String,String> map
                    = (Hashtable<String,String>)
                    lst.getAdditionInfo();
                key = map.get(key);
                if(key.equals(lst.getName()))
                {
                    EmptyOperationPanel operationPane
                        = (EmptyOperationPanel)Demo.operationPane;
                    ((EmptyOperationPanel)Demo.nOperationPane).getTabbedPane().removeAll();
                    // Three-way choice: global-property names open the interface pane, classes are
                    // delegated to LibTypeListener, and any other type opens the interface pane.
                    if(GlobalPropertyUtils.isGPName(key))
                    {
                        ((EmptyOperationPanel)Demo.nOperationPane).
                            getTabbedPane().removeAll();
                        if(Demo.currentModel != null)
                            Demo.currentModel.saveModel();
                        ((EmptyOperationPanel)Demo.nOperationPane).getTabbedPane().add(
                                Demo.interfacePane,"Interface");
                        Demo.interfacePane.loadInterface(key);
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
                    else if(Demo.project.getLibraryType(key).isClass())
                    {
                        // A null event is passed; LibTypeListener.actionPerformed never reads its
                        // event.
                        new LibTypeListener(key).actionPerformed(null);
                    }
                    else
                    {
                        ((EmptyOperationPanel)Demo.nOperationPane).
                            getTabbedPane().removeAll();
                        if(Demo.currentModel != null)
                            Demo.currentModel.saveModel();
                        ((EmptyOperationPanel)Demo.nOperationPane).getTabbedPane().add(
                                Demo.interfacePane,"Interface");
                        Demo.interfacePane.loadInterface(key);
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
                }
                else
                {
                    ((EmptyOperationPanel)Demo.nOperationPane).
                        getTabbedPane().removeAll();
                    if(Demo.currentModel != null)
                        Demo.currentModel.saveModel();
                    ((EmptyOperationPanel)Demo.nOperationPane).getTabbedPane().add(
                            Demo.methodPane,"Method");
                    // key here is a method id taken from listValueToID, the same form
                    // getMethodIdStr produced when the row was built.
                    Demo.methodPane.loadMethod(key);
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
        });
        
        // Row 0 is always the type header, and the method rows follow in declaration order.
        DefaultListModel model = new DefaultListModel();
        Hashtable<String,String> listValueToID
            = new Hashtable<String,String>();
        // Example: a generic type named Map with parameters K and V gets the header Map<K,V>, with
        // no space after the comma; a non-generic or unresolved type keeps its plain name.
        String typeString = typeName;
        if(itb != null && itb.isGenericType())
        {
            typeString += "<";
            boolean bFirst = true;
            for(ITypeBinding pType :
                    itb.getTypeParameters())
            {
                if(!bFirst)
                {
                    typeString += ",";
                }
                bFirst = false;
                typeString += pType.getName();
            }
            typeString += ">";
        }
        // Maps the header text to the plain typeName, which the click handler compares with
        // list.getName().
        listValueToID.put(typeString,typeName);
        model.addElement(typeString);

        // curNo starts at 1 because row 0 is the header. It advances only for public methods, so
        // it gives the row the next listed method will take.
        int theMtdNo = -1,curNo = 1;
        if(itb != null)
        {
            for(IMethodBinding imb : itb.getDeclaredMethods())
            {
                String methodName
                    = MethodUtils.getMethodIdStr(imb);
                // Example: with declared methods public a(), private b(), public c() and theMtdId
                // equal to c's id, a takes row 1, b adds no row, and c is matched with curNo 2 and
                // listed at row 2.
                if(methodName.equals(theMtdId))
                {
                    theMtdNo = curNo;
                }
                int modifiers = imb.getModifiers();
                // Bit test on the JDT modifier flags, so package-private, protected and private
                // methods get no row.
                if((modifiers&Modifier.PUBLIC) != 0)
                {
                    String modString
                        = MethodUtils.getModifierString(imb);
                    String methodString = modString + "\t";
                    methodString += imb.getReturnType().getName()
                            + "\t\t ";
                    methodString += "\t\t"+methodName;
                    // Two methods with the same display string share one map entry, and the later
                    // put wins.
                    listValueToID.put(methodString,methodName);
                    model.addElement(methodString);
                    ++curNo;
                }
            }
        }

        list.setModel(model);
        list.setAdditionInfo(listValueToID);
        // theMtdNo stays -1 when theMtdId is null or matches no declared method, and then nothing
        // is selected.
        if(theMtdNo >= 0)
        {
            list.setSelectedIndex(theMtdNo);
        }

        JScrollPane jspforTypePanel
                        = new JScrollPane(list);
        jspforTypePanel.setMinimumSize(
                new Dimension(300,600));
        // The new tab is appended, so its index is getTabCount()-1. That same index is recorded
        // both ways, in file2tab and tab2file.
        Demo.tabPane.add(typeName,jspforTypePanel);
        int cnt = Demo.tabPane.getTabCount()-1;
        Demo.tabPane.setSelectedIndex(cnt);
        Demo.tabPane.setVisible(true);
        Demo.projectExt.file2tab.put(
                typeName,Demo.tabPane.getTabCount()-1);
        Demo.projectExt.tab2file.put(
                Demo.tabPane.getTabCount()-1,typeName);
        // The divider reset and the right pane display happen only on this new-tab path, not when
        // an existing tab is reused.
        Demo.jSplitPane.setDividerLocation(
                Demo.divideLocation);
        Demo.rightSplitPane.setVisible(true);
    }
}
