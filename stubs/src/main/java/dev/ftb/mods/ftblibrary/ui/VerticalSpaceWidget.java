// Stand-in for FTB Library's VerticalSpaceWidget: an empty widget of a fixed height.
package dev.ftb.mods.ftblibrary.ui;

public class VerticalSpaceWidget extends Widget {
    public VerticalSpaceWidget(Panel panel, int height) {
        super(panel);
        setSize(1, height);
    }
}
