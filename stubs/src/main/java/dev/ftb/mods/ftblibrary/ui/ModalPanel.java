// Stand-in for FTB Library's ModalPanel: a panel shown above a screen's widgets on the screen's modal stack.
package dev.ftb.mods.ftblibrary.ui;

public abstract class ModalPanel extends Panel {
    public ModalPanel(Panel panel) {
        super(panel);
    }
}
