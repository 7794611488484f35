/*
 * Paints a flat button as a rounded rectangle that shows only under the pointer: a translucent
 * fill and solid outline, grey while pressed and near white while hovered.
 */
package ds.modplayer.comps;

import java.awt.Color;
import java.awt.Graphics;

/**
 * class for side button
 *
 */
public class xtSideButton extends xtButton {

    @Override
    public void paintComponent(Graphics co) {
        //clip area
        int clipX = 0;
        int clipY = 0;
        int clipW = getWidth();
        int clipH = getHeight();
        //paint background rectangle
        co.setColor(getParent().getBackground());
        co.fillRect(clipX, clipY, clipW, clipH);
        //draw
        if (isEnabled()) {
            // When enabled but not hovered, the outline color is fully transparent, so nothing
            // shows over the parent background.
            if (getMousePosition() != null) {
                if (getModel().isPressed()) {
                    //back
                    co.setColor(new Color(200, 200, 200, 100));
                    // Width and height minus 1 keep the right and bottom edges inside the
                    // component.
                    co.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 5, 5);
                    //border
                    co.setColor(new Color(200, 200, 200));
                } else {
                    //back
                    co.setColor(new Color(250, 250, 250, 100));
                    co.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 5, 5);
                    //border
                    co.setColor(new Color(250, 250, 250));
                }
            } else {
                //border
                co.setColor(new Color(0, 0, 0, 0));
            }
        } else {
            //border
            co.setColor(new Color(150, 150, 150, 40));
        }
        // One outline call serves every state, using whichever color the branches above set.
        co.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 5, 5);
    }

    @Override
    public void paintBorder(Graphics co) {
        // Empty, so the inherited border is not drawn.
        return;
    }
}// end class xtSideButton
