/*
 * Paints a previous-song button as a left-pointing arrow with a notched right edge, filled in a
 * translucent color and outlined in the matching opaque one. Pressed, hovered, idle and disabled
 * states each pick a color, and the fill and outline use the same six points so they line up.
 */
package ds.modplayer.comps;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * song to previous song button
 *
 */
public class xtPrevButton extends xtButton {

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
        //determine visual aspect
        if (isEnabled()) {
            if (getMousePosition() != null) {
                if (getModel().isPressed()) {
                    // Fill colors carry alpha 80 (40 when disabled), so the parent background
                    // shows through the arrow.
                    co.setColor(new Color(44, 150, 200, 80));
                } else {
                    co.setColor(new Color(94, 200, 250, 80));
                }
            } else {
                co.setColor(new Color(150, 150, 150, 80));
            }
        } else {
            co.setColor(new Color(150, 150, 150, 40));
        }
        //paint
        Polygon pol = new Polygon();
        // Six points: top right, top at x 21, tip at left middle, bottom at x 21, bottom right,
        // and a notch 8 pixels in from the right; a 60-by-30 button gives (59,1), (21,1), (1,15),
        // (21,29), (59,29), (52,15).
        pol.addPoint(clipW - 1, 1);
        pol.addPoint(21, 1);
        pol.addPoint(1, clipH / 2);
        pol.addPoint(21, clipH - 1);
        pol.addPoint(clipW - 1, clipH - 1);
        pol.addPoint(clipW - 8, clipH / 2);
        co.fillPolygon(pol);
    }

    @Override
    public void paintBorder(Graphics co) {
        //clip area
        int clipX = 0;
        int clipY = 0;
        int clipW = getWidth();
        int clipH = getHeight();
        //determine visual aspect
        if (isEnabled()) {
            // Outline colors are the fill hues at full opacity, with a darker grey when disabled.
            if (getMousePosition() != null) {
                if (getModel().isPressed()) {
                    co.setColor(new Color(44, 150, 200));
                } else {
                    co.setColor(new Color(94, 200, 250));
                }
            } else {
                co.setColor(new Color(150, 150, 150));
            }
        } else {
            co.setColor(new Color(100, 100, 100));
        }
        //paint
        Polygon pol = new Polygon();
        // The same points as the fill, so the outline traces it exactly; changing one shape needs
        // the same change in the other.
        pol.addPoint(clipW - 1, 1);
        pol.addPoint(21, 1);
        pol.addPoint(1, clipH / 2);
        pol.addPoint(21, clipH - 1);
        pol.addPoint(clipW - 1, clipH - 1);
        pol.addPoint(clipW - 8, clipH / 2);
        co.drawPolygon(pol);
    }
}
