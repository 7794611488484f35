/*
 * Paints a progress bar as a thin horizontal track with a filled part, a round knob at the current
 * value, and a ring around the knob that grows while the pointer hovers or presses. Value and
 * maximum come from the progress-bar model; mouse input only changes the look and never sets the
 * value. Each mouse event triggers a repaint, and each repaint steps the ring counter toward its
 * limit, so the ring animates over successive events.
 */
package ds.modplayer.comps;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JProgressBar;

/**
 * playback progress bar
 *
 */
public class xtPlaybackSlider extends JProgressBar {

    /**
     * Top of the 5-pixel track, recomputed on each paint as half the height minus 2; a height of
     * 20 gives 8, so the track fills y 8 to 12.
     */
    int bary;
    /**
     * True between press and release, keeping the knob in its darker pressed look even if the
     * pointer leaves the bar while the button is held.
     */
    boolean mousePressed = false;
    /**
     * Ring size from 0 to 3, raised by one per repaint while hovered or pressed and lowered by one
     * per repaint otherwise.
     */
    int selec = 0;

    /**
     * constructs a xtPlaybackSlider
     */
    public xtPlaybackSlider() {
        setMouseEvent();
    }

    private void setMouseEvent() {
        // The listeners only track the press flag and repaint, because hover and press states are
        // read back inside paintComponent.
        addMouseListener(
                new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                mousePressed = true;
                repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                mousePressed = false;
                repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                repaint();
            }
        });
        addMouseMotionListener(
                new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                repaint();
            }
        });
    }

    @Override
    public void paintComponent(Graphics rd) {
        //clip area
        int clipX = 0;
        int clipY = 0;
        int clipW = getWidth();
        int clipH = getHeight();
        //determine laying
        bary = getHeight() / 2 - 2;
        // An odd height is rounded up to even; after this, only the background fill uses clipH.
        if (clipH % 2 == 1) {
            clipH++;
        }
        //antialiasing
        ((Graphics2D) rd).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        //paint background rectangle
        rd.setColor(getParent().getBackground());
        rd.fillRect(clipX, clipY, clipW, clipH);
        //back
        rd.setColor(new Color(50, 50, 50));
        rd.fillRect(clipX + 5, clipY + bary, clipW - 10, 5);
        //front
        if (!isEnabled()) {
            rd.setColor(new Color(150, 150, 160));
            // Fill length is the usable width times value over maximum; a 210-pixel bar at 50 of
            // 100 gives 200 times 0.5, so 100 pixels starting at x 5.
            rd.fillRect(clipX + 5, clipY + bary, (int) (
                    (clipW - 10) * ((float) getValue() / (float) getMaximum())), 5);
        } else {
            rd.setColor(new Color(74, 190, 247));
            rd.fillRect(clipX + 5, clipY + bary, (int) (
                    (clipW - 10) * ((float) getValue() / (float) getMaximum())), 5);
        }
        //border
        rd.setColor(new Color(20, 20, 20));
        rd.drawRect(clipX + 5, bary, clipW - 10, 5);
        //slider
        if (isEnabled()) {
            // Idle look when the pointer is outside and no press is active, since getMousePosition
            // returns null when the pointer is not over the component.
            if (getMousePosition() == null && !mousePressed) {
                //front
                rd.setColor(new Color(74, 190, 247));
                // The knob's left edge is the fill length without the 5-pixel inset, so a
                // 100-pixel fill puts the 9-pixel oval at x 100 to 109, around the fill's end at
                // 105.
                rd.fillOval((int) (
                        (clipW - 10) * ((float) getValue() / (float) getMaximum())), clipY + bary - 2, 9, 9);
                //border
                rd.setColor(new Color(50, 50, 50));
                if (selec > 0) {
                    selec--;
                }
            } else {
                //front
                if (mousePressed) {
                    rd.setColor(new Color(34, 150, 207));
                } else {
                    rd.setColor(new Color(74, 190, 247));
                }
                rd.fillOval((int) (
                        (clipW - 10) * ((float) getValue() / (float) getMaximum())), clipY + bary - 2, 9, 9);
                //border
                rd.setColor(new Color(4, 120, 177));
                if (selec < 3) {
                    selec++;
                }
            }
            // The outline uses the color chosen in the branch above: dark grey when idle, a deeper
            // blue when hovered or pressed.
            rd.drawOval((int) (
                    (clipW - 10) * ((float) getValue() / (float) getMaximum())), clipY + bary - 2, 9, 9);
            //animation
            if (selec > 0) {
                rd.setColor(new Color(74, 190, 247));
                // The ring grows by selec on every side; at 3 it is a 15-pixel circle starting 3
                // pixels up and to the left of the knob.
                rd.drawOval((int) (
                        (clipW - 10) * ((float) getValue() / (float) getMaximum())) - selec, clipY + bary - 2 - selec, 9 + 2 * selec, 9 + 2 * selec);
            }
        }
    }

    @Override
    public void paintBorder(Graphics rd) {
        // Empty, so no inherited border is drawn around the track.
        return;
    }
}
