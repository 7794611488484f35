package ds.modplayer.comps;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * class for a switch yes/no button
 * 
 */
public class xtSwitchButton extends JButton {
  
  /*
   * variables
   */
  boolean value;
  
  /**
   * constructs a switchbutton
   */
  public xtSwitchButton() {
    //prepare button
    super(null,null);
    //action events
    prepareListeners();
  }
  
  //------------------------------------------------------------------
  //private
  //------------------------------------------------------------------
  private void prepareListeners() {
    addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // Only clicks change value through here; setValue stores silently, and the caller must
        // repaint.
        if (isEnabled())
          value = !value;
      }
    });
  }//end method 
  
  //------------------------------------------------------------------
  //public
  //------------------------------------------------------------------
  /**
   * returns the value of the switch button
   * @return value of switch button
   */
  public boolean getValue() {
    return value;
  }//end method
  
  /**
   * sets the value of the switch button
   * @param value value to set of switch button
   */
  public void setValue(boolean value) {
    this.value = value;
  }//end method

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
    rd.fillRect(clipX, clipY, clipW, clipH);
    //paint button
    rd.setColor(new Color(60,60,60));
    rd.fillRoundRect(clipX, clipY, clipW, clipH, 10, 10);
    rd.setColor(isEnabled() ? (value ? new Color(74, 190, 247) : new Color(100, 100, 100)) : new Color(150, 150, 150));
    // The highlight covers the right half when true and the left half when false. Width 80 and
    // true gives x 40 to 80.
    rd.fillRoundRect(clipX+(value ? clipW/2 : 0), clipY, clipW/2, clipH, 10, 10);
    //border
    rd.setColor(new Color(20, 20, 20));
    rd.drawRoundRect(clipX, clipY, clipW - 1, clipH - 1, 6, 6);
    rd.drawRoundRect(clipX+(value ? clipW/2 : 0), clipY, clipW/2 ,clipH-1, 8, 8);
    //labels
    rd.setColor(new Color(250,250,250));
    if (value) {
      // The label is centred in the highlighted half, at 3/4 width for YES and 1/4 for NO. The
      // baseline is at mid-height plus half the font size, so height 20 and size 12 give y 15.
      rd.drawString("YES", clipX+clipW*3/4-ftm.stringWidth("YES")/2+1, clipY+clipH/2+(int)getFont().getSize2D()/2-1);
    } else {
      rd.drawString("NO", clipX+clipW/4-ftm.stringWidth("NO")/2+1, clipY+clipH/2+(int)getFont().getSize2D()/2-1);
    }
  }//end method
  
  @Override
  public void paintBorder(Graphics rd) {
    // Nothing is drawn as a border; both outlines are drawn in paintComponent.
    return;
  }//end method
}//end class
