/*
 * Paints the previous-song button flipped left to right, its face and its border both, through a
 * mirrored copy of the graphics.
 */
package ds.modplayer.comps;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * song to next song button: the previous song button, mirrored
 *
 */
public class xtNextButton extends xtPrevButton {

    @Override
    public void paintComponent(Graphics co) {
        Graphics rd = mirror(co);
        super.paintComponent(rd);
        rd.dispose();
    }

    @Override
    public void paintBorder(Graphics co) {
        Graphics rd = mirror(co);
        super.paintBorder(rd);
        rd.dispose();
    }

    /**
     * Translating by the width and then scaling x by -1 maps each x to width - x.
     */
    private Graphics mirror(Graphics co) {
        Graphics2D rd = (Graphics2D) co.create();
        rd.translate(getWidth(), 0);
        rd.scale(-1, 1);
        return rd;
    }
}
