/*
 * Builds a text pane with four named styles and a right-click menu that applies any of the
 * document's styles. The constructor calls test, which registers the styles and gathers and sorts
 * every style name in the document. It then creates one DoStyleAction per name in a Character and
 * a Paragraph submenu. DoStyleAction reads the style name back from the clicked item's action
 * command. It applies that style through one of three JTextPane methods chosen by its type.
 */
package edu.melnevan.cs.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

public class TextStyle {
	/**
	 * Selectors for DoStyleAction: character attributes, paragraph attributes or the paragraph's
	 * logical style; the menus built in test use only the first two.
	 */
	static final int CHARACTER = 1;
    static final int PARAGRAPH = 2;
    static final int LOGICAL = 3;
    /**
     * Styles and the popup menu are installed on this pane during construction; a pane passed to
     * setTextPane later gets neither.
     */
    private JTextPane textPane=new JTextPane();
    
    
    
	/**
	 * @return the textPane
	 */
	public JTextPane getTextPane() {
		return textPane;
	}



	/**
	 * @param textPane the textPane to set
	 */
	public void setTextPane(JTextPane textPane) {
		this.textPane = textPane;
	}



	public TextStyle(){
    	test();
    }
    
    /**
     * Applies a named style of the editor's document; the constructor's name becomes the action
     * name and so the menu item's text, which getActionCommand returns when the item is clicked.
     */
    public static class DoStyleAction extends StyledEditorKit.StyledTextAction {
    	        int type;
    	        public DoStyleAction(String styleName, int type) {
    	            super(styleName);
    	            this.type = type;
    	        }
    			
    	        public void actionPerformed(ActionEvent e) {
    	            // getEditor resolves the pane from the event source or the focused editor;
    	            // with none the action does nothing.
    	            JTextPane c = (JTextPane)getEditor(e);
    	            if (c == null)
    	                return;
    	            String styleName = e.getActionCommand();
    	            StyledDocument doc = (StyledDocument)c.getDocument();
    	            // A type matching none of the three cases falls out of the switch and changes
    	            // nothing.
    	            switch (type) {
    	            case CHARACTER:
    	                // Passing true replaces the selection's existing attributes rather than
    	                // merging the style into them.
    	                c.setCharacterAttributes(doc.getStyle(styleName), true);
    	                break;
    	            case PARAGRAPH:
    	                c.setParagraphAttributes(doc.getStyle(styleName), true);
    	                break;
    	            case LOGICAL:
    	                c.setLogicalStyle(doc.getStyle(styleName));
    	                break;
    	            }
    	        }
    	    }
    
    public void test(){
    	// Add some styles
    	// Style for underlined text
    	Style style = textPane.addStyle("Underline", null);
    	StyleConstants.setUnderline(style, true);

    	// Style for red text
    	style = textPane.addStyle("Red", null);
    	StyleConstants.setForeground(style, Color.red);

    	// Style for 12 point font
    	style = textPane.addStyle("12pts", null);
    	StyleConstants.setFontSize(style, 12);

    	// Style for bold font
    	style = textPane.addStyle("Bold", null);
    	StyleConstants.setBold(style, true);

    	JTextPane c = textPane;
    	DefaultStyledDocument doc = (DefaultStyledDocument)textPane.getDocument();

    	// Besides the four added above, the names include the document's built-in default style;
    	// in String order the sorted list is 12pts, Bold, Red, Underline, default, since digits
    	// sort before uppercase and uppercase before lowercase.
    	List l = new ArrayList();
    	for (Enumeration enumeration = doc.getStyleNames();
    	     enumeration.hasMoreElements(); ) {
    	    l.add(enumeration.nextElement());
    	}
    	Collections.sort(l);
               
    	// Create context menu
    	final JPopupMenu menu = new JPopupMenu();
    	JMenu submenu = new JMenu("Character");

    	for (int i = 0; i < l.size(); i++) {
    	    submenu.add(new JMenuItem(new DoStyleAction((String)l.get(i),CHARACTER)));
    	}
    	menu.add(submenu);
    	submenu = new JMenu("Paragraph");

    	for (int i = 0; i < l.size(); i++) {
    	    submenu.add(new JMenuItem(new DoStyleAction((String)l.get(i),PARAGRAPH)));
    	}
    	menu.add(submenu);
    	// The menu is shown on both press and release because platforms differ in which of the two
    	// events reports isPopupTrigger.
    	textPane.addMouseListener(new MouseAdapter() {
    			public void mousePressed(MouseEvent evt) {
    			    if (evt.isPopupTrigger()) {
    				menu.show(evt.getComponent(), evt.getX(), evt.getY());
    			    }
    			}
    			public void mouseReleased(MouseEvent evt) {
    			    if (evt.isPopupTrigger()) {
    				menu.show(evt.getComponent(), evt.getX(), evt.getY());
    			    }
    			}
    		    });
    }
}
