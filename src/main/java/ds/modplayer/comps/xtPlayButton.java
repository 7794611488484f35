/*
 * Draws a round play/pause button from two shared images, or a faint outlined circle when
 * disabled, then overlays white pause bars or a play triangle depending on the player's play
 * state. The images load once per class: the first constructor blocks on a MediaTracker, and later
 * instances skip the wait.
 */
package ds.modplayer.comps;

import ds.modplayer.ModPlayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Toolkit;

/**
 * play button
 *
 */
public class xtPlayButton extends xtButton {

    /**
     * Shared by all instances and set only after both images finish loading, so an interrupted
     * wait leaves it false and the next constructor waits again.
     */
    static boolean imgloaded = false;
    /*
     * gfx
     */
    static final Image[] imgs = {
        Toolkit.getDefaultToolkit().getImage(ModPlayer.class.getResource("img/play.png")),
        Toolkit.getDefaultToolkit().getImage(ModPlayer.class.getResource("img/play_hover.png"))
    };
    /*
     * variables
     */
    ModPlayer player;

    /**
     * constructs a xtPlayButton
     */
    public xtPlayButton(ModPlayer pl) {
        if (!imgloaded) {
            // waitForAll blocks the constructing thread until both images are loaded, so the first
            // paint has complete images to draw.
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(imgs[0], 0);
            tracker.addImage(imgs[1], 1);
            try {
                tracker.waitForAll();
                imgloaded = true;
            } catch (InterruptedException ex) {
            }
        }
        // The player is queried on every paint, so the symbol follows play state changes whenever
        // the button repaints.
        player = pl;
    }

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
            // Hovering shows the second image; pressing while over the button falls back to the
            // first image, the same one shown when idle.
            if (getMousePosition() != null) {
                if (getModel().isPressed()) {
                    //image
                    co.drawImage(imgs[0], 1, 1, this);
                } else {
                    //image
                    co.drawImage(imgs[1], 1, 1, this);
                }
            } else {
                //image
                co.drawImage(imgs[0], 1, 1, this);
            }
        } else {
            //disabled circle
            co.setColor(new Color(250, 250, 250));
            // The disabled circle spans 1 to 41 on both axes, starting at the same offset the
            // images are drawn at.
            co.drawOval(1, 1, 40, 40);
            co.setColor(new Color(150, 150, 150, 40));
            co.fillOval(1, 1, 40, 40);
        }

        //draw symbol: pause bars while playing, play triangle otherwise
        co.setColor(new Color(250, 250, 250));
        // State 1 draws two 7-by-20 bars at x 12 and 23; any other state draws a right-pointing
        // triangle from x 14 to 32, centred at y 21.
        if (player.getPlayState() == 1) {
            co.fillRect(12, 11, 7, 20);
            co.fillRect(23, 11, 7, 20);
        } else {
            Polygon pol = new Polygon();
            pol.addPoint(14, 11);
            pol.addPoint(32, 21);
            pol.addPoint(14, 31);
            co.fillPolygon(pol);
        }
    }

    @Override
    public void paintBorder(Graphics co) {
        // Empty, so no inherited border is painted over the drawing.
        return;
    }
}
