package ds.modplayer.comps;

import java.awt.Graphics;

/**
 * square button that paints an icon over its box
 *
 */
public class xtBoxyButton extends xtButton {

    @Override
    public void paintComponent(Graphics rd) {
        //box
        super.paintComponent(rd);
        //icon
        paintIcon(rd);
    }

    /**
     * paints the icon of the button
     *
     * @param rd graphics of the button
     */
    public void paintIcon(Graphics rd) {
    }
}
