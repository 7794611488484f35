/*
 * Swing button painted by hand: paintComponent draws the whole look and paintBorder draws nothing,
 * so Swing's own border never shows.
 */
package ds.modplayer.comps;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JButton;

/**
 * class for the player's button
 *
 */
public class xtButton extends JButton {

    /**
     * constructs a xtButton
     */
    public xtButton() {
        //prepare button
        super(null, null);
    }

    @Override
    public void paintComponent(Graphics rd) {
        //clip area
        int clipX = 0;
        int clipY = 0;
        int clipW = getWidth();
        int clipH = getHeight();
        //set font
        rd.setFont(getFont());
        FontMetrics ftm = rd.getFontMetrics();
        //paint background
        rd.setColor(getParent().getBackground());
        // Filling with the parent's background first keeps the corners outside the rounded shape
        // the colour of what lies behind.
        rd.fillRect(clipX, clipY, clipW, clipH);
        //determine visual aspect
        if (isEnabled()) {
            // Hovered means the pointer is over the button: light blue, darker blue while pressed;
            // grey when idle, light grey when disabled.
            if (getMousePosition() != null) {
                if (getModel().isPressed()) {
                    rd.setColor(new Color(34, 150, 207));
                } else {
                    rd.setColor(new Color(74, 190, 247));
                }
            } else {
                rd.setColor(new Color(60, 60, 60));
            }
        } else {
            rd.setColor(new Color(150, 150, 150));
        }
        //paint button
        rd.fillRoundRect(clipX, clipY, clipW, clipH, 10, 10);
        //border
        rd.setColor(new Color(20, 20, 20));
        rd.drawRoundRect(clipX, clipY, clipW - 1, clipH - 1, 6, 6);
        //label
        rd.setColor(new Color(250, 250, 250));
        // Centres the text: with height 24 and an 11 point font the baseline is 12 + 5 - 1 = 16.
        rd.drawString(getText(), clipX + clipW / 2 - ftm.stringWidth(getText()) / 2, clipY + clipH / 2 + (int) getFont().getSize2D() / 2 - 1);
    }

    @Override
    public void paintBorder(Graphics rd) {
        return;
    }
}
