// Stand-in for FTB Library's BlankPanel: a plain panel with an id and no layout of its own.
package dev.ftb.mods.ftblibrary.ui;

public class BlankPanel extends Panel {
    private final String id;

    public BlankPanel(Panel panel) {
        this(panel, "");
    }

    public BlankPanel(Panel panel, String id) {
        super(panel);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public void addWidgets() {
    }

    @Override
    public void alignWidgets() {
    }

    /** The id names the panel (callers look panels up by it). */
    @Override
    public String toString() {
        return id.isEmpty() ? super.toString() : id;
    }

    @Override
    public String describe() {
        return super.describe() + (id.isEmpty() ? "" : " #" + id);
    }
}
