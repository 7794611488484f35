/*
 * Builds the player's about box: the constructor lays out a dark panel with name, version, a line
 * of text and a Close button, then centres the dialog on its parent. The layout code sets every
 * component before pack() sizes the dialog, and both the Close button and the window's close box
 * dispose it.
 */
package ds.modplayer.comps;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * About box of the player
 *
 */
public class AboutDialog extends JDialog {

    /** Creates new form AboutDialog */
    public AboutDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Comes after initComponents, since centring needs the size that pack() gave; with a null
        // parent the dialog is centred on the screen.
        setLocationRelativeTo(parent);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jpanBack = new JPanel();
        jlabName = new JLabel();
        jlabVersion = new JLabel();
        jlabAbout = new JLabel();
        // The Close button uses the player's own painted button; the field is typed JButton, which
        // xtButton extends.
        xtbtnClose = new xtButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("About");
        setResizable(false);

        jpanBack.setBackground(new Color(40, 40, 40));

        // Style 1 is Font.BOLD; style 0, used below, is Font.PLAIN.
        jlabName.setFont(new Font("Tahoma", 1, 18));
        jlabName.setForeground(new Color(250, 250, 250));
        jlabName.setText("NfmM Mod Player 2");

        jlabVersion.setFont(new Font("Tahoma", 0, 12));
        jlabVersion.setForeground(new Color(94, 200, 250));
        jlabVersion.setText("Version 2.62");

        jlabAbout.setFont(new Font("Tahoma", 0, 11));
        jlabAbout.setForeground(new Color(200, 200, 200));
        jlabAbout.setText("The music player of Need for Madness Multiplayer.");

        xtbtnClose.setText("Close");
        xtbtnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnCloseActionPerformed(evt);
            }
        });

        GroupLayout jpanBackLayout = new GroupLayout(jpanBack);
        jpanBack.setLayout(jpanBackLayout);
        // Horizontally all four components share one left-aligned column after the container gap;
        // the trailing gap may grow, and the button keeps a fixed width of 90.
        jpanBackLayout.setHorizontalGroup(
            jpanBackLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpanBackLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpanBackLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jlabName)
                    .addComponent(jlabVersion)
                    .addComponent(jlabAbout)
                    .addComponent(xtbtnClose, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically they stack with gaps of 6, 12 and 18 between them, the button fixed at 24
        // high.
        jpanBackLayout.setVerticalGroup(
            jpanBackLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpanBackLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlabName)
                .addGap(6)
                .addComponent(jlabVersion)
                .addGap(12)
                .addComponent(jlabAbout)
                .addGap(18)
                .addComponent(xtbtnClose, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // The panel fills the content pane in both directions, so its dark background covers the
        // whole dialog.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jpanBack, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jpanBack, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Since the dialog cannot be resized, the size pack() computes from the preferred sizes is
        // its final one.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void xtbtnCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnCloseActionPerformed
        dispose();
    }//GEN-LAST:event_xtbtnCloseActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel jpanBack;
    private JLabel jlabName;
    private JLabel jlabVersion;
    private JLabel jlabAbout;
    private JButton xtbtnClose;
    // End of variables declaration//GEN-END:variables
}
