/*
 * JScrollPane base class with a display flag that setDisplay() can only turn on, and a per-day
 * button check for subclasses that returns true for any day and notes.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import javax.swing.JScrollPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PanelForGUITypeSuperClass extends JScrollPane {
    protected static final Logger LOGGER = LogManager.getLogger();
    
    private static final long serialVersionUID = -635199490441587920L;

    boolean display = false;

    public boolean isDisplay() {
        return display;
    }
    public void setDisplay() {
        this.display = true;
    }
    
    protected boolean checkToSeeIfButtonShouldBeShownForDayX(int dow, String notes) {
        boolean showButton = false;
        showButton = true;
        
        return showButton;
    }
}
