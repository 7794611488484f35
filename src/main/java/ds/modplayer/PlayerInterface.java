/*
 * Drives a fixed-size 500x320 player window on top of a shared ModPlayer engine. The window is one
 * null-layout panel whose paint callback, refresh, redraws the tab strip, timer, titles and
 * indicator icons on every repaint, then calls setComps to position or hide the real Swing
 * controls for the current tab held in fase. Painting reads engine fields such as songname,
 * filename, savpos, speed, bpm, vol and repeat directly, and button and menu handlers write engine
 * flags and call engine methods. Track loads run on a chain of "Mod loader" threads, each joining
 * the one before, so loads finish in request order. Network searches run on "Search service"
 * threads guarded by searchon, and hand every list or button change back to the event thread.
 * Clicks on painted tabs and the repeat icon are detected during painting, using the mouseDown
 * flag that a panel mouse listener sets and painting code clears.
 */
package ds.modplayer;

import ds.desktop.notify.DesktopNotify;
import ds.modplayer.comps.AboutDialog;
import ds.modplayer.comps.DialogFileFilter;
import ds.modplayer.comps.FileDownloader;
import ds.modplayer.comps.ImageFileFilter;
import ds.modplayer.comps.xtBoxyButton;
import ds.modplayer.comps.xtButton;
import ds.modplayer.comps.xtComboBox;
import ds.modplayer.comps.xtNextButton;
import ds.modplayer.comps.xtPlayButton;
import ds.modplayer.comps.xtPlaybackSlider;
import ds.modplayer.comps.xtPrevButton;
import ds.modplayer.comps.xtSideButton;
import ds.modplayer.comps.xtSlider;
import ds.modplayer.comps.xtSwitchButton;
import ds.modplayer.playlist.ArchiveMod;
import ds.modplayer.playlist.LocalMod;
import ds.modplayer.playlist.MadnessMod;
import ds.modplayer.playlist.PlayEntry;
import ds.modplayer.playlist.PlayList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * Visual Mod Player interface.
 * General interaction is controlled by methods inside this class.<br>
 * Module loading and playback are managed by a {@link ModPlayer} instance:
 * This way it is easy to interact between components.
 * 
 */
public class PlayerInterface extends javax.swing.JFrame {
    /** Fonts used in the player interface */
    static Font fontMichroma,fontDigital;
    /** Default background color for this player */
    public static Color defaultBg=new Color(40,40,40);
    /** <b>true</b> if the Need for Madness Multiplayer music folder was found */
    static boolean wereinMad=false;
    
    /**
     * Engine this window controls; it is assigned before initComponents runs because the play
     * button is built with it, and every handler and paint pass reads or writes its public fields.
     */
    private ModPlayer player;
    /** The last track loader started: each one waits for the one before it */
    private Thread loader;
    /**
     * Built lazily by getWindowIcons as four images of 16, 32, 48 and 64 pixels in that order;
     * loadTrack uses index 1, the 32-pixel image, for its desktop notification.
     */
    ArrayList<Image> winicons;
    //Fase 0:playback, fase 1:search, fase 2:settings
    int fase=0;
    /**
     * Search mode of the Search tab: 1 shows the top-list and stage-import controls, 2 shows the
     * archive query controls; only xtbtnSearchSwitch changes it, and only while no search runs.
     */
    int searchtyp=1;
    /**
     * Vertical offset of the painted "Online" indicator: 26 keeps it hidden below the strip, 0
     * shows it fully; drawOnlineTab moves it 2 pixels per repaint toward its target.
     */
    int onlinetab=26;
    /**
     * Set when the playlist was built from the Search tab, and cleared when the stage folder list
     * is loaded; while true, picking a game folder does not replace the current playlist.
     */
    boolean listonline=false;
    /**
     * True while a search or import thread is working; handlers that edit the result lists or
     * start another search check it first, and it also raises the Online indicator.
     */
    boolean searchon=false;
    /**
     * Set on mouse press and cleared on release; drawTab and drawRep also clear it when they act
     * on a press, so one press changes a tab or toggles repeat once even across many repaints.
     */
    boolean mouseDown=false;
    /**
     * All five choosers are built by setChoosers before any handler can open them; modchooser
     * opens modules, savechooser saves them, plchooser handles .mpl playlists, exchooser picks the
     * .wav target and dirchooser the game folder.
     */
    JFileChooser modchooser,plchooser,exchooser,dirchooser,savechooser;
    //Temporal stage list
    ArrayList stlist=new ArrayList(20);
    
    static{
        //Load the fonts the first time
        try{
            //Create Digital-7 and Michroma fonts
            fontDigital = Font.createFont(Font.TRUETYPE_FONT, PlayerInterface.class.getResourceAsStream("digital-7.ttf")).deriveFont(Font.PLAIN, 54f);            
            // Both fonts are later resized with deriveFont on each paint, so one base size is
            // enough here; only the second one is registered with the graphics environment.
            fontMichroma = Font.createFont(Font.TRUETYPE_FONT, PlayerInterface.class.getResourceAsStream("Michroma.ttf")).deriveFont(Font.PLAIN, 54f);
            //Register the font on the graphics environment
            GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(fontMichroma);
        }catch(Exception ex){
            // A font failure is only printed, and class setup continues to the folder check below.
            ex.printStackTrace();
        }
        //Now, check if the working directory has Multiplayer files, to use them as music source
        File ver=new File("mystages/mymusic/");
        // The path is relative, so it is looked up in the working directory; the result picks
        // whether the constructor loads the local stage playlist and where the folder chooser
        // opens.
        if(ver.exists()==true){
            wereinMad=true;
        }else{
            wereinMad=false;
        }
    }

    /** Creates new form for the player interface,
     * with the specified player engine controller */
    public PlayerInterface(ModPlayer theplayer) {
        // player must be set before initComponents, since the play button gets it as a constructor
        // argument there. When the stage music folder was found at class load, the constructor
        // ends by loading that folder as the playlist, after the choosers exist.
        player=theplayer;
        //Init components
        initComponents();
        // These five controls are created after initComponents, so they are added to jpanPanel
        // here by hand; with the panel's null layout none of them appears until setBounds is
        // called, which setComps does per tab.
        slideSpeed=new xtSlider(200,50,100);
        slideBPM=new xtSlider(250,32,125);
        slideDefVol=new xtSlider(450,100,300);
        slideVolume=new xtSlider(1,0,1);
        xtswtNormalize=new xtSwitchButton();
        //Add it on the panel
        jpanPanel.add(xtcbxTopLists);
        jpanPanel.add(xtbtnSearchList);
        jpanPanel.add(jtxtStage);
        jpanPanel.add(xtbtnStage);
        jpanPanel.add(xtbtnReset);
        jpanPanel.add(xtbtnPlayFound);
        jpanPanel.add(xtbtnSelect);
        jpanPanel.add(xtbtnDelete);
        jpanPanel.add(jscrResults);
        jpanPanel.add(jscrNewPlaylist);
        jpanPanel.add(slideSpeed);
        jpanPanel.add(slideBPM);
        jpanPanel.add(slideDefVol);
        jpanPanel.add(slideVolume);
        jpanPanel.add(xtbtnSearchSwitch);
        jpanPanel.add(xtbtnArchSearch);
        jpanPanel.add(xtcbxSearchBy);
        jpanPanel.add(jtxtArchSearch);
        jpanPanel.add(xtbtnReload);
        jpanPanel.add(xtswtNormalize);
        //Normalization is enabled by default
        xtswtNormalize.setValue(true);
        //Adjust slider volume bounds
        slideVolume.setBounds(390,133,100,23);
        // The volume slider is placed at once because the Playback tab is the one shown first,
        // before any setComps pass has run.
        slideVolume.setVisible(true);
        // Press and release are tracked here because the tabs and the repeat icon are painted, not
        // components; their hit tests run inside refresh and read mouseDown.
        jpanPanel.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent evt) { mouseDown=true; }
            public void mouseReleased(MouseEvent evt) { mouseDown=false; }
        });
        //Now manage listeners for some components
        slideSpeed.addChangeListener(new ChangeListener() {
            // The slider value becomes a speed factor rounded to 4 decimals: a value of 100 gives
            // round(10000)/10000 = 1.0, and 87.5 gives round(8750)/10000 = 0.875. The Settings tab
            // shows it with two decimals.
            public void stateChanged(ChangeEvent evt) { player.speed=Math.round(slideSpeed.getValue()*100f)/10000d; }
        });
        slideBPM.addChangeListener(new ChangeListener() {
            // The int cast truncates the slider value, so 124.9 becomes 124 BPM.
            public void stateChanged(ChangeEvent evt) { player.bpm=(int)slideBPM.getValue(); }
        });
        slideDefVol.addChangeListener(new ChangeListener() {
            // Gain on load is also truncated to an int; the slider is disabled while normalization
            // is on, so the value is then left unchanged.
            public void stateChanged(ChangeEvent evt) { player.vol=(int)(slideDefVol.getValue()); }
        });
        slideVolume.addChangeListener(new ChangeListener() {
            // Unlike the other sliders, the live volume passes the raw slider value to the engine
            // without rounding.
            public void stateChanged(ChangeEvent evt) { player.setVolume(slideVolume.getValue()); }
        });
        //Shutdown condition
        addWindowListener(new WindowAdapter() {
            // The frame is set to do nothing on close, so this listener is the only close action
            // and hands shutdown to the engine.
            public void windowClosing(WindowEvent evt) { player.shutDown(); }
        });
        //Setup file choosers
        setChoosers();
        //Center the window
        setLocationRelativeTo(null);
        //Load the Stage Maker playlist
        if(wereinMad==true){ loadStageMaker(); }
    }
    
    /** Setup file choosers for the player */
    private void setChoosers(){
        //File chooser for modules
        modchooser=new JFileChooser();
        // Every chooser uses FILES_ONLY, except dirchooser, which only picks folders.
        modchooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // With the all-files filter removed, the dialog offers only the filters added below.
        modchooser.setAcceptAllFileFilterUsed(false);
        //File chooser to save modules
        savechooser=new JFileChooser();
        // The save chooser offers two formats, raw module and zip, and saveAs picks the output
        // format from whichever filter is selected when the dialog closes.
        savechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        savechooser.setAcceptAllFileFilterUsed(false);
        //Add file filter for unzipped modules
        DialogFileFilter filter=new DialogFileFilter(new String[]{"mod","s3m","xm"},"Unzipped module");
        savechooser.setFileFilter(filter);
        //Add file filter for all files supported
        filter=new DialogFileFilter(new String[]{"mod","xm","s3m","zip"},"All supported files");
        // The combined filter is the default when opening, so zipped and raw modules both show up
        // until the user narrows it with one of the single-type filters added next.
        modchooser.setFileFilter(filter);
        //Add file filter mods
        filter=new DialogFileFilter("mod","ProTracker/FastTracker module");
        modchooser.addChoosableFileFilter(filter);
        //Add file filter xms
        filter=new DialogFileFilter("xm","MilkyTracker/FastTracker II module");
        modchooser.addChoosableFileFilter(filter);
        //Add file filter s3ms
        filter=new DialogFileFilter("s3m","Scream Tracker 3 module");
        modchooser.addChoosableFileFilter(filter);
        //Add file filter zip
        filter=new DialogFileFilter("zip","Zipped module");
        modchooser.addChoosableFileFilter(filter);
        // The same zip filter instance is shared by the open and save choosers.
        savechooser.addChoosableFileFilter(filter);
        //Playlist chooser
        plchooser=new JFileChooser();
        plchooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        plchooser.setAcceptAllFileFilterUsed(false);
        // Saved playlists use the .mpl extension; the save handler appends it when the typed name
        // lacks it.
        filter=new DialogFileFilter("mpl","MOD Player playlist");
        plchooser.setFileFilter(filter);
        //.wav chooser
        exchooser=new JFileChooser();
        exchooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        exchooser.setAcceptAllFileFilterUsed(false);
        // Export always writes a .wav file picked through this chooser.
        filter=new DialogFileFilter("wav","Wave plain sound file");
        exchooser.setFileFilter(filter);
        //Finally the directory chooser
        dirchooser=new JFileChooser();
        dirchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Only when the stage music folder was found does the folder chooser start one level above
        // the working directory instead of its default.
        if(wereinMad==true){ dirchooser.setCurrentDirectory(new File("").getAbsoluteFile().getParentFile()); }
    }
    
    /** Gets an array list with the window icons for this application */
    public ArrayList<Image> getWindowIcons(){
        // Built on first call only; initComponents calls this while setting the frame icons, so
        // the list exists before any track load needs it.
        if(winicons==null){
            winicons=new ArrayList<Image>();
            // i takes the values 16, 32, 48 and 64, loading img/16x16.png through img/64x64.png
            // from this class's package.
            for(int i=16;i<=64;i+=16){
                // getResource resolves the relative path against this class's package, so the
                // icons must sit beside the class.
                ImageIcon icon=new ImageIcon(getClass().getResource("img/"+i+"x"+i+".png"));
                winicons.add(icon.getImage());
            }
        }
        return winicons;
    }
    
    /** Draws all components for the interface */
    private void refresh(Graphics rd){
        //Change render for antialiasing
        ((Graphics2D)rd).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        //Draw background
        rd.setColor(defaultBg);
        // The whole panel is cleared on every paint; jpanPanel's paintComponent calls only
        // refresh, so nothing else fills the background.
        rd.fillRect(0, 0, 500, 320);
        //Draw tabs
        rd.setColor(new Color(120,120,120));
        // Grey strip behind the three 100-pixel tabs; the tabs cover x 5 to 305 and the Online
        // indicator sits at x 400 to 500.
        rd.fillRect(0, 0, 500, 26);
        // drawTab returns true when a press landed on that tab during this paint; fase is changed
        // right here, and returning to Playback also calls pack().
        if(drawTab(rd,"Playback",0)==true){
            fase=0;
            pack();
        }
        // Later tab checks run after earlier ones in the same paint, but mouseDown is cleared by
        // the first hit, so only one tab can win per press.
        if(drawTab(rd,"Search",1)==true){ fase=1; }
        if(drawTab(rd,"Settings",2)==true){ fase=2; }
        // Drawn on every tab, so the indicator also shows on Search and Settings while a search or
        // online playlist is active.
        drawOnlineTab(rd);
        //Draw timer
        if(fase==0){
            // Each paint derives a 54-point copy of the base font, so the timer size does not
            // depend on the size the font was loaded with.
            rd.setFont(fontDigital.deriveFont(Font.PLAIN,54f));
            rd.setColor(new Color(94,200,250));
            // savpos divided by skiprate is passed as whole seconds; integer division drops any
            // remainder, so the shown time only changes once a full second has passed.
            String str=getTimer(player.savpos/player.skiprate);
            // Right-aligned: the text ends at x=490 whatever its width, for example a 100-pixel
            // string starts at x=390.
            rd.drawString(str, 490-getStringWidth(rd,str), 100);
            //Draw mod name
            int size=30;
            // The song name starts at 30 points and shrinks below if it is too wide.
            rd.setFont(fontMichroma.deriveFont(Font.PLAIN, size));
            rd.setColor(new Color(200,200,200));
            // Shrinks one point at a time, re-measuring each step, until the name fits in 380
            // pixels or reaches 10 points; a name still too wide at 10 points is drawn at 10 and
            // may overflow.
            while(getStringWidth(rd,player.songname)>380 && size>10){
                size--;
                rd.setFont(fontMichroma.deriveFont(Font.PLAIN, size));
            }
            rd.drawString(player.songname, 6, 63);
            //Draw filename
            size=16;
            rd.setFont(fontMichroma.deriveFont(Font.PLAIN, size));
            rd.setColor(new Color(150,150,150));
            // Same fitting loop for the file name, starting at 16 points, with a 370-pixel limit
            // and a 10-point floor.
            while(getStringWidth(rd,player.filename)>370 && size>10){
                size--;
                rd.setFont(fontMichroma.deriveFont(Font.PLAIN, size));
            }
            rd.drawString(player.filename, 7, 88);
            //Draw info
            if(player.mod!=null){
                rd.setFont(fontMichroma.deriveFont(Font.PLAIN, 10f));
                // Both labels are centred on x=60 by subtracting half of their measured width, so
                // "8 CH" at 24 pixels wide starts at x=48.
                rd.drawString(player.mod.getNumtracks()+" CH", 60-getStringWidth(rd,player.mod.getNumtracks()+" CH")/2, 152);
                rd.setColor(new Color(200,200,200));
                rd.drawString(player.mod.getTracker(), 60-getStringWidth(rd,player.mod.getTracker())/2,138);
            }
            //Draw repeat button
            drawRep(rd);
        }
        //Search stuff begins here
        if(fase==1){
            //Draw the decoration for the archive search
            if(searchtyp==2){
                // Decorative stripes and bars are drawn only in archive mode (searchtyp 2); the
                // colours are given as packed RGB integers.
                rd.setColor(new Color(6581612));
                for(int i=0;i<9;i++){
                    rd.drawLine(12, 65+i*3, 488, 65+i*3);
                }
                rd.setColor(new Color(4934732));
                rd.drawRect(20, 68, 8, 25);
                rd.drawRect(30, 76, 8, 17);
                rd.drawRect(40, 71, 8, 22);
                rd.drawRect(50, 79, 8, 14);
                rd.setColor(new Color(6056297));
                rd.fillRoundRect(10, 91, 480, 6, 6, 6);
                rd.setColor(new Color(4934732));
                rd.drawRoundRect(10, 91, 480, 6, 6, 6);
                rd.setColor(new Color(6056297));
                rd.fillRect(21, 69, 6, 25);
                rd.fillRect(31, 77, 6, 17);
                rd.fillRect(41, 72, 6, 22);
                rd.fillRect(51, 80, 6, 14);
                rd.setColor(new Color(3950921));
                rd.drawLine(27, 69, 27, 91);
                rd.drawLine(37, 77, 37, 91);
                rd.drawLine(47, 72, 47, 91);
                rd.drawLine(57, 80, 57, 91);
            }
            //Draw wrapping stuff around the search results
            rd.setColor(new Color(54,160,200));
            // Two tab-shaped headers with a box under each frame the results list on the left and
            // the new playlist list on the right; the scroll panes placed by setComps sit one
            // pixel inside these boxes.
            Polygon pol=new Polygon();
            pol.addPoint(12,103);
            pol.addPoint(180,103);
            pol.addPoint(200,127);
            pol.addPoint(12,127);
            rd.fillPolygon(pol);
            rd.fillRect(12, 125, 212, 149);
            pol=new Polygon();
            pol.addPoint(275,103);
            pol.addPoint(415,103);
            pol.addPoint(435,127);
            pol.addPoint(275,127);
            rd.fillPolygon(pol);
            rd.fillRect(275, 125, 212, 149);
            // i runs from -1 to 9, drawing 11 slanted lines between the two boxes, from (224,160)
            // to (275,120) down to (224,260) to (275,220).
            for(int i=-1;i<=9;i++){ rd.drawLine(224,170+10*i,275,130+10*i); }
            //Draw the titles
            rd.setFont(fontMichroma.deriveFont(Font.PLAIN,15f));
            // Section titles follow searchtyp, matching the controls setComps shows for that mode.
            rd.setColor(new Color(250,250,250));
            if(searchtyp==1){
                rd.drawString("Online Top20:", 10, 55);
                rd.drawString("Import from stage:", 10, 85);
            }
            else{ 
                rd.drawString("Search:", 10, 55);
                rd.drawString("Powered  by  The  Mod  Archive", 100, 85);
            }
            // List captions are drawn in bold 14 points, above both list boxes in either search
            // mode.
            rd.setFont(fontMichroma.deriveFont(Font.BOLD,14f));
            rd.drawString("Search results:", 20, 120);
            rd.drawString("New playlist:", 283, 120);
        }
        //Settings!
        if(fase==2){
            //Draw the titles
            rd.setFont(fontMichroma.deriveFont(Font.PLAIN,15f));
            // Settings labels share one font and colour; the gain label below is dimmed when
            // normalization is on, because the gain slider is then disabled.
            rd.setColor(new Color(250,250,250));
            rd.drawString("Speed/pitch scale:", 10, 85);
            rd.drawString("Default BPM:", 10, 115);
            rd.drawString("Normalize audio stream:", 10, 145);
            // Only the "Gain on load" label is dimmed; the switch value also picks which help text
            // is drawn below.
            if(xtswtNormalize.getValue()==true){ rd.setColor(new Color(150,150,150)); }
            rd.drawString("Gain on load:", 10, 175);
            //... and the description
            rd.setColor(new Color(150,150,150));
            rd.drawString("ModSlayer settings:", 10, 55);
            if(xtswtNormalize.getValue()==true){
                rd.drawString("The player will try to measure the proper gain", 35, 210);
                rd.drawString("for each track. In this way, it's required some", 35, 235);
                rd.drawString("more time to load a track.", 35, 260);
            }else{
                rd.drawString("Pick the gain level to use by yourself.", 35, 210);
                rd.drawString("An elevated gain may produce oversampling,", 35, 235);
                rd.drawString("which causes some poblems in the playback.", 35, 260);
            }
            //Draw values for the sliders
            String str=new DecimalFormat("#0.00").format(player.speed);
            // Values are right-aligned so they end at x=250, just left of the sliders placed at
            // x=265.
            rd.drawString(str, 250-rd.getFontMetrics().stringWidth(str),85);
            str=String.valueOf(player.bpm);
            rd.drawString(str, 250-rd.getFontMetrics().stringWidth(str),115);
            str=String.valueOf(player.vol);
            rd.drawString(str, 250-rd.getFontMetrics().stringWidth(str),175);
        }
        // Component visibility is brought in line with fase on every paint, so a tab change made
        // above takes effect in this same repaint.
        setComps();
    }
    
    /** Forces the interface to refresh itself */
    public void updateInterface(){ jpanPanel.repaint(); }
    
    /** Sets components visible depending in the selected panel */
    private void setComps(){
        //Playback
        if(fase==0){
            // Each control is moved and shown only when it is not already showing, so repeated
            // paints do not keep calling setBounds and setVisible; isShowing is also false while
            // the frame itself is hidden.
            if(jpanPlaylist.isShowing()==false){ jpanPlaylist.setBounds(10, 165, 480, 144); jpanPlaylist.setVisible(true); }
            if(xtpslProgress.isShowing()==false){ xtpslProgress.setBounds(10, 100, 480, 23); xtpslProgress.setVisible(true); }
            if(xtbtnPlay.isShowing()==false){ xtbtnPlay.setBounds(229, 122, 42, 42); xtbtnPlay.setVisible(true); }
            if(xtbtnPrev.isShowing()==false){ xtbtnPrev.setBounds(149, 125, 80, 36); xtbtnPrev.setVisible(true); }
            if(xtbtnNext.isShowing()==false){ xtbtnNext.setBounds(270, 125, 80, 36); xtbtnNext.setVisible(true); }
            if(xtbtnStop.isShowing()==false){ xtbtnStop.setBounds(119, 131, 25, 25); xtbtnStop.setVisible(true); }
            if(xtbtnOpen.isShowing()==false){ xtbtnOpen.setBounds(355, 131, 25, 25); xtbtnOpen.setVisible(true); }
            if(slideVolume.isShowing()==false){ slideVolume.setBounds(390, 133, 100, 23); slideVolume.setVisible(true); }
        }else{
            // On the Search and Settings tabs all playback controls are hidden, including the
            // playlist panel.
            if(jpanPlaylist.isShowing()==true) jpanPlaylist.setVisible(false);
            if(xtpslProgress.isShowing()==true) xtpslProgress.setVisible(false);
            if(xtbtnPlay.isShowing()==true) xtbtnPlay.setVisible(false);
            if(xtbtnPrev.isShowing()==true) xtbtnPrev.setVisible(false);
            if(xtbtnNext.isShowing()==true) xtbtnNext.setVisible(false);
            if(xtbtnStop.isShowing()==true) xtbtnStop.setVisible(false);
            if(xtbtnOpen.isShowing()==true) xtbtnOpen.setVisible(false);
            if(slideVolume.isShowing()==true) slideVolume.setVisible(false);
        }
        //Search
        if(fase==1){
            // The top-list and stage-import controls appear only in mode 1; the archive controls
            // below appear only in mode 2, so the two groups never show together.
            if(searchtyp==1){
                if(xtcbxTopLists.isShowing()==false){ xtcbxTopLists.setBounds(198, 38, 194, 24); xtcbxTopLists.setVisible(true); }
                if(xtbtnSearchList.isShowing()==false){ xtbtnSearchList.setBounds(400, 38, 90, 24); xtbtnSearchList.setVisible(true); }
                if(jtxtStage.isShowing()==false){ jtxtStage.setBounds(200, 70, 190, 20); jtxtStage.setVisible(true); }
                if(xtbtnStage.isShowing()==false){ xtbtnStage.setBounds(400, 68, 90, 24); xtbtnStage.setVisible(true); }
            }else{
                if(xtcbxTopLists.isShowing()==true) xtcbxTopLists.setVisible(false);
                if(xtbtnSearchList.isShowing()==true) xtbtnSearchList.setVisible(false);
                if(jtxtStage.isShowing()==true) jtxtStage.setVisible(false);
                if(xtbtnStage.isShowing()==true) xtbtnStage.setVisible(false);
            }
            // Archive query controls share the same row as the top-list controls, so hiding the
            // other group first avoids overlap.
            if(searchtyp==2){
                if(xtcbxSearchBy.isShowing()==false){ xtcbxSearchBy.setBounds(270, 38, 122, 24); xtcbxSearchBy.setVisible(true); }
                if(xtbtnArchSearch.isShowing()==false){ xtbtnArchSearch.setBounds(400, 38, 90, 24); xtbtnArchSearch.setVisible(true); }
                if(jtxtArchSearch.isShowing()==false){ jtxtArchSearch.setBounds(95, 40, 165, 20); jtxtArchSearch.setVisible(true); }
            }else{
                if(xtcbxSearchBy.isShowing()==true) xtcbxSearchBy.setVisible(false);
                if(xtbtnArchSearch.isShowing()==true) xtbtnArchSearch.setVisible(false);
                if(jtxtArchSearch.isShowing()==true) jtxtArchSearch.setVisible(false);
            }
            // These controls appear in both search modes: clear, open playlist, add, remove, both
            // lists and the mode switch.
            if(xtbtnReset.isShowing()==false){ xtbtnReset.setBounds(10, 285, 90, 24); xtbtnReset.setVisible(true); }
            if(xtbtnPlayFound.isShowing()==false){ xtbtnPlayFound.setBounds(390, 285, 100, 24); xtbtnPlayFound.setVisible(true); }
            if(xtbtnSelect.isShowing()==false){ xtbtnSelect.setBounds(232, 154, 34, 34); xtbtnSelect.setVisible(true); }
            if(xtbtnDelete.isShowing()==false){ xtbtnDelete.setBounds(232, 206, 34, 34); xtbtnDelete.setVisible(true); }
            if(jscrResults.isShowing()==false){ jscrResults.setBounds(13, 126, 210, 147); jscrResults.setVisible(true); }
            if(jscrNewPlaylist.isShowing()==false){ jscrNewPlaylist.setBounds(276, 126, 210, 147); jscrNewPlaylist.setVisible(true); }
            if(xtbtnSearchSwitch.isShowing()==false){ xtbtnSearchSwitch.setBounds(170, 285, 160, 24); xtbtnSearchSwitch.setVisible(true); }
        }else{
            // Leaving the Search tab hides every search control from both modes, whichever mode
            // was active.
            if(xtcbxTopLists.isShowing()==true) xtcbxTopLists.setVisible(false);
            if(xtbtnSearchList.isShowing()==true) xtbtnSearchList.setVisible(false);
            if(jtxtStage.isShowing()==true) jtxtStage.setVisible(false);
            if(xtbtnStage.isShowing()==true) xtbtnStage.setVisible(false);
            if(xtbtnReset.isShowing()==true) xtbtnReset.setVisible(false);
            if(xtbtnPlayFound.isShowing()==true) xtbtnPlayFound.setVisible(false);
            if(xtbtnSelect.isShowing()==true) xtbtnSelect.setVisible(false);
            if(xtbtnDelete.isShowing()==true) xtbtnDelete.setVisible(false);
            if(jscrResults.isShowing()==true) jscrResults.setVisible(false);
            if(jscrNewPlaylist.isShowing()==true) jscrNewPlaylist.setVisible(false);
            if(xtbtnSearchSwitch.isShowing()==true) xtbtnSearchSwitch.setVisible(false);
            if(xtcbxSearchBy.isShowing()==true) xtcbxSearchBy.setVisible(false);
            if(xtbtnArchSearch.isShowing()==true) xtbtnArchSearch.setVisible(false);
            if(jtxtArchSearch.isShowing()==true) jtxtArchSearch.setVisible(false);
        }
        //Settings
        if(fase==2){
            // Settings sliders are placed in the same rows as the labels drawn in refresh, 30
            // pixels apart.
            if(slideSpeed.isShowing()==false){ slideSpeed.setBounds(265, 68, 225, 22); slideSpeed.setVisible(true); }
            if(slideBPM.isShowing()==false){ slideBPM.setBounds(265, 98, 225, 22); slideBPM.setVisible(true); }
            // The switch and reload button check isVisible instead of isShowing, so they are
            // placed once and then left alone until hidden again.
            if(xtswtNormalize.isVisible()==false){ xtswtNormalize.setBounds(364, 128, 126, 22); xtswtNormalize.setVisible(true); }
            //Apply changes of the normalize switch to the player and the gain slider
            if(slideDefVol.isEnabled()==true && xtswtNormalize.getValue()==true){
                // The enabled state of the gain slider records the last normalization sent to the
                // engine, so setNormalized runs only on a switch change: switch on with slider
                // enabled sends true and disables it, and the next paint finds both conditions
                // false and does nothing.
                player.setNormalized(true);
                slideDefVol.setEnabled(false);
            }else if(slideDefVol.isEnabled()==false && xtswtNormalize.getValue()==false){
                // The opposite change: switch off while the slider is disabled sends false and
                // enables the gain slider again.
                player.setNormalized(false);
                slideDefVol.setEnabled(true);
            }
            //Don't forget about the slider
            if(slideDefVol.isShowing()==false){ slideDefVol.setBounds(265, 158, 225, 22); slideDefVol.setVisible(true); }
            //Reload button
            if(xtbtnReload.isVisible()==false){ xtbtnReload.setBounds(380, 285, 110, 24); xtbtnReload.setVisible(true); }
        }else{
            // Leaving Settings hides its controls; the normalization state is kept in the switch
            // and applied again on the next visit.
            if(slideSpeed.isShowing()==true) slideSpeed.setVisible(false);
            if(slideBPM.isShowing()==true) slideBPM.setVisible(false);
            if(xtswtNormalize.isShowing()==true) xtswtNormalize.setVisible(false);
            if(slideDefVol.isShowing()==true) slideDefVol.setVisible(false);
            //Reload button
            if(xtbtnReload.isShowing()==true) xtbtnReload.setVisible(false);
        }
    }
    
    /** Gets the string width for the string provided, given the
     * graphics default font */
    int getStringWidth(Graphics rd, String str){
        return rd.getFontMetrics().stringWidth(str);
    }
    
    /** Gets the timer value from seconds
     @param secs A number of seconds
     @return [mins]:[seconds] String */
    String getTimer(int secs){
        // Splits whole seconds into minutes and seconds, zero-padding single-digit seconds: 125
        // gives 2 and 5, printed as "2:05", while 70 gives "1:10".
        int mins=secs/60;
        secs=secs%60;
        if(secs>=10){ return mins+":"+secs; }
        else{ return mins+":0"+secs; }
    }
    
    /** Draws data for the 'Online' non-button */
    private void drawOnlineTab(Graphics rd){
        //Tab motion
        if(player.online==false && searchon==false){
            // The indicator slides down while neither an online playlist nor a search is active,
            // and up otherwise, moving 2 pixels per repaint, so a full slide takes 13 repaints.
            if(onlinetab<26) onlinetab+=2;
        }
        else{
            if(onlinetab>0) onlinetab-=2;
        }
        //Draw stuff
        if(onlinetab<26){
            // Opacity follows the offset: 26 gives 0, 13 gives (1-0.5)*255 = 127, and 0 gives 255,
            // so it fades in as it rises.
            int alpha=(int)((1-((float)onlinetab/26f))*255f);
            rd.setColor(new Color(74,180,230,alpha));
            // The rectangle is drawn lower by onlinetab, and the background-coloured block at y 26
            // to 52 below covers whatever part has slid under the tab strip.
            rd.fillRect(400, 0+onlinetab, 100, 26);
            rd.setFont(new Font("Tahoma",Font.BOLD,14));
            rd.setColor(new Color(250,250,250,alpha));
            rd.drawString("Online", 450-rd.getFontMetrics().stringWidth("Online")/2,19+onlinetab);
            rd.setColor(defaultBg);
            rd.fillRect(400, 26, 100, 26);
        }
    }
    
    /** Draws the button for replay track */
    private void drawRep(Graphics rd){
        //Flash
        if(player.repeat==true) rd.setColor(new Color(94,200,250));
        else if(player.rollBack==true){ rd.setColor(new Color(200,200,200)); }
        else{ rd.setColor(new Color(100,100,100)); }
        //Loop arrow
        rd.drawLine(473, 48, 474, 48);
        // The loop icon is drawn with single-pixel lines in the colour picked above: bright when
        // repeat is on, light grey when rollBack is on, dark otherwise.
        rd.drawLine(474, 47, 484, 47);
        rd.drawLine(484, 47, 484, 54);
        rd.drawLine(485, 48, 485, 53);
        rd.drawLine(476, 54, 484, 54);
        rd.drawLine(477, 53, 479, 53);
        rd.drawLine(478, 52, 479, 52);
        rd.drawLine(479, 51, 479, 51);
        //Get mouse position to check click....
        Point mousePosition = jpanPanel.getMousePosition();
        // Hit box of the loop icon is x 473 to 485 and y 47 to 54; a press inside it toggles
        // player.repeat and clears mouseDown, so holding the button across repaints toggles only
        // once.
        if (mousePosition != null && mousePosition.x>472 && mousePosition.x<486 && mousePosition.y>46 && mousePosition.y<55 && mouseDown==true) 
        { player.repeat=!player.repeat; mouseDown=false; }
    }
    
    /** Draws the mode lights in the player */
    private void drawLights(Graphics rd){
        // Icons are drawn from pixel offsets relative to margin and marginy; each icon takes its
        // colour from one engine flag, bright when set and dark otherwise. The first row starts at
        // x=453 and steps 20 pixels left per icon.
        int margin=473-20;
        int marginy=47;
        
        if(player.effPatJump==true) rd.setColor(new Color(94,200,250));
        else{ rd.setColor(new Color(100,100,100)); }
        //E6: Pattern jump
        //Arrow
        rd.drawLine(margin+12, marginy, margin+12, marginy+7);
        rd.drawLine(margin, marginy+3, margin, marginy+3);
        rd.drawLine(margin, marginy+4, margin+1, marginy+4);
        rd.drawLine(margin+1, marginy+5, margin+10, marginy+5);
        rd.drawLine(margin+7, marginy+2, margin+7, marginy+2);
        rd.drawLine(margin+7, marginy+3, margin+8, marginy+3);
        rd.drawLine(margin+7, marginy+4, margin+9, marginy+4);
        margin-=20;
        
        if(player.espFineVol==true) rd.setColor(new Color(94,200,250));
        else{ rd.setColor(new Color(100,100,100)); }
        //E8: Fine vol. slide
        rd.fillRect(margin,marginy+6,2,2);
        rd.fillRect(margin+3,marginy+4,2,4);
        rd.fillRect(margin+6,marginy+2,2,2);
        rd.fillRect(margin+9,marginy,2,4);
        rd.drawLine(margin+12, marginy, margin+12, marginy+3);
        //Fine
        rd.drawLine(margin+6,marginy+6,margin+8,marginy+6);
        rd.drawLine(margin+7,marginy+5,margin+7,marginy+7);
        //Vol
        rd.drawLine(margin+10,marginy+6,margin+12,marginy+6);
        //Arrow
        rd.drawLine(margin,marginy,margin,marginy+2);
        rd.drawLine(margin+1,marginy+2,margin+1,marginy+3);
        rd.drawLine(margin+2,marginy,margin+2,marginy+2);
        margin-=20;
        // The second row restarts at x=473, y=34 and again steps 20 pixels left per icon.
        margin=473;
        marginy=34;
        
        if(player.espPatLoop==true) rd.setColor(new Color(94,200,250));
        else{ rd.setColor(new Color(100,100,100)); }
        //E61: Pattern loop
        rd.drawLine(margin,marginy+1,margin+1,marginy+1);
        rd.drawLine(margin+1,marginy,margin+11,marginy);
        rd.drawLine(margin+11,marginy+1,margin+12,marginy+1);
        rd.drawLine(margin+1,marginy+4,margin+1,marginy+7);
        rd.drawLine(margin+5,marginy+4,margin+5,marginy+7);
        //P
        rd.drawLine(margin+2,marginy+3,margin+4,marginy+3);
        rd.drawLine(margin+2,marginy+6,margin+4,marginy+6);
        rd.drawLine(margin+7,marginy+3,margin+7,marginy+7);
        rd.drawLine(margin+7,marginy+3,margin+10,marginy+3);
        rd.drawLine(margin+11,marginy+4,margin+11,marginy+4);
        rd.drawLine(margin+7,marginy+5,margin+10,marginy+5);
        rd.drawLine(margin+11,marginy+6,margin+11,marginy+6);
        rd.drawLine(margin+7,marginy+7,margin+10,marginy+7);
        margin-=20;
        
        if(player.espNoteCut==true) rd.setColor(new Color(94,200,250));
        else{ rd.setColor(new Color(100,100,100)); }
        //ECx: Note cut, 
        //Arrow
        rd.drawLine(margin,marginy+5,margin,marginy+5);
        rd.drawLine(margin+1,marginy+6,margin+2,marginy+6);
        rd.drawLine(margin+3,marginy+5,margin+3,marginy+5);
        rd.drawLine(margin+4,marginy+3,margin+4,marginy+4);
        rd.drawLine(margin+5,marginy+2,margin+5,marginy+2);
        rd.drawLine(margin+6,marginy+1,margin+7,marginy+1);
        rd.drawLine(margin+8,marginy+2,margin+8,marginy+2);
        rd.drawLine(margin+9,marginy,margin+9,marginy+7);
        rd.drawLine(margin+10,marginy+4,margin+12,marginy+4);
        margin-=20;
        
        if(player.espNoteRestart==true) rd.setColor(new Color(94,200,250));
        else{ rd.setColor(new Color(100,100,100)); }
        //ED: Note restart
        rd.drawLine(margin,marginy,margin+6,marginy);
        rd.drawLine(margin+6,marginy,margin+2,marginy+7);
        rd.drawLine(margin+2,marginy+7,margin+12,marginy+7);
        rd.drawLine(margin+9,marginy+4,margin+9,marginy+4);
        rd.drawLine(margin+9,marginy+5,margin+10,marginy+5);
        rd.drawLine(margin+9,marginy+6,margin+11,marginy+6);
    }
    
    /** Inner method to draw a tab on the player background.
     * Returns true if the tab was clicked */
    private boolean drawTab(Graphics rd, String text, int num){
        //Draw tab
        if(fase==num) rd.setColor(new Color(20,20,20));
        else rd.setColor(new Color(50,50,50));
        // Tab num covers x from 5+100*num for 100 pixels: Playback 5 to 105, Search 105 to 205,
        // Settings 205 to 305; the selected tab gets darker colours.
        rd.fillRect(5+100*num, 0, 100, 26);
        //Draw tab inner color
        if(fase==num) rd.setColor(new Color(40,40,40));
        else rd.setColor(new Color(70,70,70));
        rd.fillRect(6+100*num, 1, 98, 25);
        //Draw skinny selecter line
        if(fase==num){
            rd.setColor(new Color(64,170,220));
            // The highlight line of the selected tab runs from 6+100*num to 3+100*(num+1), that is
            // x 6 to 103 for Playback.
            rd.drawLine(6+100*num, 1, 3+100*(num+1), 1);
        }
        //Draw string
        rd.setFont(new Font("Tahoma",Font.BOLD,14));
        rd.setColor(new Color(250,250,250));
        // Text is centred on x = 55+100*num by subtracting half its measured width.
        rd.drawString(text, 5+100*num+50-rd.getFontMetrics().stringWidth(text)/2,19);
        //Detect click on the tab
        boolean clicked=false;
        // getMousePosition is null when the pointer is outside the panel, so no click is detected
        // then.
        Point mousePosition = jpanPanel.getMousePosition();
        // Strict bounds make the clickable area x 6 to 104 and y 1 to 25 for the first tab; a hit
        // clears mouseDown so the press is used once.
        if (mousePosition != null && mousePosition.x>5+100*num && mousePosition.x<5+100*(num+1) && mousePosition.y>0 && mousePosition.y<26 && mouseDown==true) 
        { clicked=true; mouseDown=false; }
        //Return value
        return clicked;
    }
    
    /** Inner method to load the software defined stage folder */
    void loadStageMaker(){
        // Builds a playlist from every .zip file in ModPlayer.root, which the folder chooser can
        // change.
        File list=new File(ModPlayer.root);
        File[] tracks=list.listFiles(new ImageFileFilter(".zip"));
        // A fresh list model replaces whatever playlist was shown before.
        jlstPlaylist.setModel(new DefaultListModel());
        PlayList plst=new PlayList();
        // Names go to the visible list and entries to the PlayList in the same order, so list
        // index i and playlist index i name the same track, which loadTrack relies on when it
        // syncs the selection.
        for(int i=0;i<tracks.length;i++){
            ((DefaultListModel)jlstPlaylist.getModel()).addElement(tracks[i].getName());
            plst.addSong(new LocalMod(tracks[i]));
        }
        jlabPlaylist.setText("Playlist");
        // Selects the first row before loading, and listonline is cleared so a later folder change
        // may replace this list.
        jlstPlaylist.setSelectedIndex(0);
        //List data
        listonline=false;
        // The engine gets the new playlist before loadTrack(0,...) is queued; play is not forced,
        // so playback resumes only if something was playing.
        player.openPlayList(plst);
        loadTrack(0,null);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Custom xt controls are created alongside plain Swing ones and are kept in JButton,
        // JComboBox and JProgressBar fields.
        xtcbxTopLists = new xtComboBox();
        xtbtnSearchList = new xtButton();
        jtxtStage = new JTextField();
        xtbtnStage = new xtButton();
        xtbtnReset = new xtButton();
        xtbtnPlayFound = new xtButton();
        jscrResults = new JScrollPane();
        jlstResults = new JList();
        jscrNewPlaylist = new JScrollPane();
        jlstNewPlaylist = new JList();
        // The add button paints a plus sign: a 22x6 horizontal bar and a 6x22 vertical bar
        // crossing inside the 34x34 button placed by setComps.
        xtbtnSelect = new xtBoxyButton(){
            @Override
            public void paintIcon(Graphics rd){
                rd.setColor(new Color(250,250,250));
                rd.fillRect(6, 14, 22, 6);
                rd.fillRect(14, 6, 6, 22);
            }
        };
        // The remove button paints only the horizontal bar, a minus sign.
        xtbtnDelete = new xtBoxyButton() {
            @Override
            public void paintIcon(Graphics rd){
                rd.setColor(new Color(250,250,250));
                rd.fillRect(6, 15, 22, 5);
            }
        };
        xtbtnSearchSwitch = new xtButton();
        xtbtnArchSearch = new xtButton();
        xtcbxSearchBy = new xtComboBox();
        jtxtArchSearch = new JTextField();
        xtbtnReload = new xtButton();
        // The main panel's paint skips the default painting and calls refresh, which does all
        // drawing and also updates tab state and component visibility.
        jpanPanel = new JPanel() {
            @Override
            public void paintComponent(Graphics g){
                refresh(g);
            }
        };
        // The playlist panel fills its own background with the window's dark grey instead of the
        // default look.
        jpanPlaylist = new JPanel() {
            @Override
            public void paintComponent(Graphics g){
                g.setColor(new Color(40,40,40));
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        jScrollPane2 = new JScrollPane();
        jlstPlaylist = new JList();
        jlabPlaylist = new JLabel();
        xtpslProgress = new xtPlaybackSlider();
        // The play button is the only control built with the engine, which is why player is set
        // before this method runs.
        xtbtnPlay = new xtPlayButton(player);
        xtbtnPrev = new xtPrevButton();
        xtbtnNext = new xtNextButton();
        // The stop button draws a white square inset 6 pixels from each edge after its base
        // painting.
        xtbtnStop = new xtSideButton() {
            @Override
            public void paintComponent(Graphics rd){
                super.paintComponent(rd);
                rd.setColor(new Color(250,250,250));
                rd.fillRect(6, 6, getWidth()-12, getHeight()-12);
            }
        };
        // The open button draws a white triangle pointing up with a bar below it, sized from the
        // button's current width and height.
        xtbtnOpen = new xtSideButton() {
            @Override
            public void paintComponent(Graphics rd){
                super.paintComponent(rd);
                rd.setColor(new Color(250,250,250));
                Polygon pol=new Polygon();
                pol.addPoint(6,getHeight()-10);
                pol.addPoint(getWidth()-7,getHeight()-10);
                pol.addPoint(getWidth()/2,5);
                rd.fillPolygon(pol);
                rd.fillRect(6, getHeight()-8, getWidth()-12, 2);
            }
        };
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jmitOpenFile = new JMenuItem();
        jmitOpenFolder = new JMenuItem();
        jmitDownload = new JMenuItem();
        jmitExport = new JMenuItem();
        jMenu2 = new JMenu();
        jmitSavePlaylist = new JMenuItem();
        jmitLoadPlaylist = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jmitLocalPlaylist = new JMenuItem();
        jMenu3 = new JMenu();
        jmitAbout = new JMenuItem();
        jmitUpdateCheck = new JMenuItem();

        // The combo index 0, 1 or 2 picks the top list letter used when the top-list search builds
        // its request.
        xtcbxTopLists.setModel(new DefaultComboBoxModel(new String[] { "Weekly Top20", "Monthly Top20", "Annual Top20" }));

        xtbtnSearchList.setText("Open");
        xtbtnSearchList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnSearchListActionPerformed(evt);
            }
        });

        xtbtnStage.setText("Import");
        xtbtnStage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnStageActionPerformed(evt);
            }
        });

        xtbtnReset.setText("Clear all");
        xtbtnReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnResetActionPerformed(evt);
            }
        });

        xtbtnPlayFound.setText("Open Playlist");
        xtbtnPlayFound.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnPlayFoundActionPerformed(evt);
            }
        });

        jlstResults.setModel(new DefaultListModel());
        jlstResults.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jlstResultsMouseClicked(evt);
            }
        });
        jscrResults.setViewportView(jlstResults);

        jlstNewPlaylist.setModel(new DefaultListModel());
        jlstNewPlaylist.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jlstNewPlaylistMouseClicked(evt);
            }
        });
        jscrNewPlaylist.setViewportView(jlstNewPlaylist);

        xtbtnSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnSelectActionPerformed(evt);
            }
        });

        xtbtnDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnDeleteActionPerformed(evt);
            }
        });

        xtbtnSearchSwitch.setText("Go search in ModArchive");
        xtbtnSearchSwitch.setToolTipText("");
        xtbtnSearchSwitch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnSearchSwitchActionPerformed(evt);
            }
        });

        xtbtnArchSearch.setText("Search");
        xtbtnArchSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnArchSearchActionPerformed(evt);
            }
        });

        // The selected index, 0 for track name or 1 for author name, is sent as the type parameter
        // of the archive query.
        xtcbxSearchBy.setModel(new DefaultComboBoxModel(new String[] { "Track name", "Author name" }));

        xtbtnReload.setText("Reload track");
        xtbtnReload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnReloadActionPerformed(evt);
            }
        });

        // Closing the window does nothing by itself; the window listener in the constructor passes
        // the close to the engine.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setTitle("NfmM Mod Player 2");
        setIconImages(getWindowIcons());
        setResizable(false);

        jpanPanel.setBackground(defaultBg);
        // Preferred size matches the 500x320 area refresh paints, and the frame is not resizable,
        // so everything is placed with absolute bounds.
        jpanPanel.setPreferredSize(new Dimension(500, 320));
        // Null layout: every child of this panel needs explicit bounds, which setComps and the
        // lines below give.
        jpanPanel.setLayout(null);

        jpanPlaylist.setPreferredSize(new Dimension(480, 144));

        jlstPlaylist.setModel(new DefaultListModel());
        jlstPlaylist.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jlstPlaylistMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(jlstPlaylist);

        jlabPlaylist.setFont(new Font("Tahoma", 1, 14));
        jlabPlaylist.setForeground(new Color(255, 255, 255));
        jlabPlaylist.setText("Playlist");

        // Label above, list below, with the list's scroll pane taking the remaining height of the
        // 144-pixel panel.
        GroupLayout jpanPlaylistLayout = new GroupLayout(jpanPlaylist);
        jpanPlaylist.setLayout(jpanPlaylistLayout);
        jpanPlaylistLayout.setHorizontalGroup(
            jpanPlaylistLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2)
            .addGroup(jpanPlaylistLayout.createSequentialGroup()
                .addComponent(jlabPlaylist)
                .addGap(0, 433, Short.MAX_VALUE))
        );
        jpanPlaylistLayout.setVerticalGroup(
            jpanPlaylistLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jpanPlaylistLayout.createSequentialGroup()
                .addComponent(jlabPlaylist)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE))
        );

        jpanPanel.add(jpanPlaylist);
        jpanPlaylist.setBounds(10, 165, 480, 144);

        // Clicking the progress bar seeks, but only with the left button and only while the engine
        // reports play state 1.
        xtpslProgress.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if(evt.getButton()==MouseEvent.BUTTON1){
                    //Play state 0: stopped, 1: playing
                    if(player.getPlayState()!=0){
                        // Seeks only while playing; a paused track (neither 0 nor 1) ignores
                        // clicks.
                        if(player.getPlayState()==1){
                            Point p=evt.getPoint();
                            double x=p.getX();
                            int width=xtpslProgress.getWidth();
                            // The click's fraction of the bar width scales the clip size: on a
                            // 480-pixel bar, a click at x=120 with clipsize 1000000 gives
                            // 0.25*1000000 = 250000.
                            int skip=(int)(((float)x/(float)width)*player.sClip.clipsize);
                            // The skip target is kept even by rounding an odd value up, so 250001
                            // becomes 250002.
                            if((skip%2)!=0) skip++;
                            player.skip(skip);
                            // The bar is set to the new position at once instead of waiting for
                            // the next progress update.
                            xtpslProgress.setValue(player.savpos);
                        }
                    }
                }
            }
        });
        jpanPanel.add(xtpslProgress);
        xtpslProgress.setBounds(10, 100, 480, 23);

        xtbtnPlay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnPlayActionPerformed(evt);
            }
        });
        jpanPanel.add(xtbtnPlay);
        xtbtnPlay.setBounds(229, 122, 42, 42);

        xtbtnPrev.setText("Prev");
        xtbtnPrev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnPrevActionPerformed(evt);
            }
        });
        jpanPanel.add(xtbtnPrev);
        xtbtnPrev.setBounds(149, 125, 80, 36);

        xtbtnNext.setText("Next");
        xtbtnNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnNextActionPerformed(evt);
            }
        });
        jpanPanel.add(xtbtnNext);
        xtbtnNext.setBounds(270, 125, 80, 36);

        xtbtnStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xtbtnStopActionPerformed(evt);
            }
        });
        jpanPanel.add(xtbtnStop);
        xtbtnStop.setBounds(119, 131, 25, 25);

        xtbtnOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OpenFileActionPerformed(evt);
            }
        });
        jpanPanel.add(xtbtnOpen);
        xtbtnOpen.setBounds(355, 131, 25, 25);

        jMenu1.setText("File");

        // Menu icons use absolute resource paths under /ds/modplayer/img; a missing image makes
        // getResource return null.
        jmitOpenFile.setIcon(new ImageIcon(getClass().getResource("/ds/modplayer/img/open_folder.png"))); // NOI18N
        jmitOpenFile.setText("Open file...");
        jmitOpenFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OpenFileActionPerformed(evt);
            }
        });
        jMenu1.add(jmitOpenFile);

        jmitOpenFolder.setIcon(new ImageIcon(getClass().getResource("/ds/modplayer/img/open_folder_full.png"))); // NOI18N
        jmitOpenFolder.setText("Select NfmM folder");
        jmitOpenFolder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmitOpenFolderActionPerformed(evt);
            }
        });
        jMenu1.add(jmitOpenFolder);

        jmitDownload.setIcon(new ImageIcon(getClass().getResource("/ds/modplayer/img/download_to_computer.png"))); // NOI18N
        jmitDownload.setText("Save module");
        jmitDownload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmitDownloadActionPerformed(evt);
            }
        });
        jMenu1.add(jmitDownload);

        jmitExport.setIcon(new ImageIcon(getClass().getResource("/ds/modplayer/img/next.png"))); // NOI18N
        jmitExport.setText("Export to .wav");
        jmitExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmitExportActionPerformed(evt);
            }
        });
        jMenu1.add(jmitExport);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("Playlist");

        jmitSavePlaylist.setIcon(new ImageIcon(getClass().getResource("/ds/modplayer/img/add_page.png"))); // NOI18N
        jmitSavePlaylist.setText("Save playlist...");
        jmitSavePlaylist.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmitSavePlaylistActionPerformed(evt);
            }
        });
        jMenu2.add(jmitSavePlaylist);

        jmitLoadPlaylist.setIcon(new ImageIcon(getClass().getResource("/ds/modplayer/img/accept_page.png"))); // NOI18N
        jmitLoadPlaylist.setText("Load playlist...");
        jmitLoadPlaylist.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmitLoadPlaylistActionPerformed(evt);
            }
        });
        jMenu2.add(jmitLoadPlaylist);
        jMenu2.add(jSeparator1);

        jmitLocalPlaylist.setIcon(new ImageIcon(getClass().getResource("/ds/modplayer/img/favorite_place.png"))); // NOI18N
        jmitLocalPlaylist.setText("Load Stage Maker playlist");
        jmitLocalPlaylist.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmitLocalPlaylistActionPerformed(evt);
            }
        });
        jMenu2.add(jmitLocalPlaylist);

        jMenuBar1.add(jMenu2);

        jMenu3.setText("Info");

        jmitAbout.setIcon(new ImageIcon(getClass().getResource("/ds/modplayer/img/info.png"))); // NOI18N
        jmitAbout.setText("About");
        jmitAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmitAboutActionPerformed(evt);
            }
        });
        jMenu3.add(jmitAbout);

        jmitUpdateCheck.setIcon(new ImageIcon(getClass().getResource("/ds/modplayer/img/rss.png"))); // NOI18N
        jmitUpdateCheck.setText("Check for Updates");
        jmitUpdateCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmitUpdateCheckActionPerformed(evt);
            }
        });
        jMenu3.add(jmitUpdateCheck);

        jMenuBar1.add(jMenu3);

        setJMenuBar(jMenuBar1);

        // The content pane holds only the main panel at its preferred size, so the frame size
        // comes from that panel plus the menu bar.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jpanPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jpanPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        // pack sizes the frame from the 500x320 panel and the menu bar.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void xtbtnPlayActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnPlayActionPerformed
        // State 1 means playing, so the button pauses; any other state, stopped or paused, calls
        // play.
        if(player.getPlayState()==1) player.pause();
        else player.play();
    }//GEN-LAST:event_xtbtnPlayActionPerformed

    private void xtbtnNextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnNextActionPerformed
        // Next and Prev do nothing on an empty playlist; otherwise jump wraps around the ends.
        if(player.getPlayList().getSize()!=0) jump(1);
    }//GEN-LAST:event_xtbtnNextActionPerformed

    private void xtbtnPrevActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnPrevActionPerformed
        // Same guard as Next, stepping back one track.
        if(player.getPlayList().getSize()!=0) jump(-1);
    }//GEN-LAST:event_xtbtnPrevActionPerformed

    private void jmitAboutActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmitAboutActionPerformed
        (new AboutDialog(this,true)).setVisible(true);
    }//GEN-LAST:event_jmitAboutActionPerformed

    private void xtbtnStopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnStopActionPerformed
        // Stop goes straight to the engine; the track stays loaded, so Play starts it again.
        player.stop();
    }//GEN-LAST:event_xtbtnStopActionPerformed

    private void OpenFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_OpenFileActionPerformed
        // Shared by the menu item and the round open button next to the transport controls.
        int result=modchooser.showOpenDialog(this);
        if(result==JFileChooser.APPROVE_OPTION){
            File file=modchooser.getSelectedFile();
            if(file.exists()==true){
                // Marking the file custom and not online turns off Prev and Next when loading ends
                // and hides the Online indicator.
                player.custom=true;
                player.online=false;
                loadFile(file.getAbsolutePath());
            }else{
                JOptionPane.showMessageDialog(null, "The file "+file.getName()+" was not found.", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }//GEN-LAST:event_OpenFileActionPerformed

    private void jmitExportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmitExportActionPerformed
        //Loaded state 2: a module is loaded
        if(player.loaded==2){
            //Choose file and create
            exchooser.setSelectedFile(new File(exchooser.getCurrentDirectory().getAbsolutePath()+"/"+player.songname+".wav"));
            // The save dialog is pre-filled with the song name plus .wav in the chooser's current
            // folder.
            int op=exchooser.showSaveDialog(rootPane);
            if(op==JFileChooser.APPROVE_OPTION){
                // Export runs inside this handler and the success dialog appears only after
                // exportWav returns; any exception shows an error dialog and is printed.
                try{
                    //Execute
                    player.exportWav(exchooser.getSelectedFile());
                    //Notify
                    JOptionPane.showMessageDialog(null, "Track exported as "+exchooser.getSelectedFile().getName()+" successfully", "Operation completed", JOptionPane.INFORMATION_MESSAGE);
                }catch(Exception exception){
                    JOptionPane.showMessageDialog(null, "Unable to export the ProTracker module\nas a .wav sound: "+exception, "Error creating Wave sound", JOptionPane.ERROR_MESSAGE);
                    System.out.println("Error making a Wave sound: "+exception);
                }
            }
        }
    }//GEN-LAST:event_jmitExportActionPerformed

    private void jmitUpdateCheckActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmitUpdateCheckActionPerformed
        // A manual check is not silent, so "up to date" and connection errors are both shown.
        updateCheck(false);
    }//GEN-LAST:event_jmitUpdateCheckActionPerformed

    private void jlstPlaylistMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jlstPlaylistMouseClicked
        // A double-click loads the chosen row and forces playback; the enabled check blocks it
        // while a load has the list disabled, and an empty list is ignored.
        if(evt.getClickCount()==2 && jlstPlaylist.getModel().getSize()>0 && jlstPlaylist.isEnabled()==true){
            loadTrack(jlstPlaylist.getSelectedIndex(),null,true);
        }
    }//GEN-LAST:event_jlstPlaylistMouseClicked

    private void jmitLoadPlaylistActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmitLoadPlaylistActionPerformed
        // Loading a playlist replaces the current one and starts playing its first track.
        int op=plchooser.showOpenDialog(rootPane);
        if(op==JFileChooser.APPROVE_OPTION){ loadPlayList(plchooser.getSelectedFile()); }
    }//GEN-LAST:event_jmitLoadPlaylistActionPerformed

    private void jmitSavePlaylistActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmitSavePlaylistActionPerformed
        //First check the list and saving condition
        if(jlstPlaylist.getModel().getSize()!=0 && player.getPlayList()!=null){
            // Saving is offered only when the visible list has rows and the engine holds a
            // playlist.
            int op=plchooser.showSaveDialog(rootPane);
            if(op==JFileChooser.APPROVE_OPTION){
                // Adds the extension when missing, so "mix" is saved as "mix.mpl", and "mix.mpl"
                // is left as is.
                if(plchooser.getSelectedFile().getName().endsWith(".mpl")==false) plchooser.setSelectedFile(new File(plchooser.getSelectedFile().getAbsolutePath()+".mpl"));
                //Save the playlist
                PlayList.savePlayList(player.getPlayList(), plchooser.getSelectedFile());
            }
        }else{ JOptionPane.showMessageDialog(rootPane, "There is nothing to save", "Unable to save", JOptionPane.INFORMATION_MESSAGE); }
    }//GEN-LAST:event_jmitSavePlaylistActionPerformed

    private void xtbtnSearchListActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnSearchListActionPerformed
        // The button text doubles as a state check: it reads "Opening..." while this search runs,
        // so only the idle "Open" starts a new one.
        if(xtbtnSearchList.getText().equals("Open") && searchon==false){
            new Thread(new Runnable(){
                public void run(){
                    System.out.println(Thread.currentThread().getName()+" started");
                    // All Swing changes from this thread go through invokeLater; searchon is set
                    // here on the worker thread.
                    searchon=true;
                    //Disable components
                    EventQueue.invokeLater(new Runnable(){
                        public void run(){
                            xtbtnStage.setEnabled(false);
                            jtxtStage.setEditable(false);
                            xtbtnReset.setEnabled(false);
                            xtbtnSearchList.setEnabled(false);
                            xtbtnSearchList.setText("Opening...");
                        }
                    });
                    //Try to connect
                    try{
                        //Pick the selected top list
                        String lists[]={"W","M","A"};
                        // The selected top list index picks the letter W, M or A for the request.
                        URL path=new URL("http://multiplayer.needformadness.com/tracks/top20/"+lists[xtcbxTopLists.getSelectedIndex()]+".txt");
                        BufferedReader in=new BufferedReader(new InputStreamReader(path.openStream()));
                        DefaultListModel model=((DefaultListModel)jlstResults.getModel());
                        String str;
                        int i=0;
                        //Load the order data to get the information about the stages on the list
                        while((str=in.readLine())!=null){
                            str=str.trim();
                            // Only lines starting with "stages" hold stage names; getSvalue reads
                            // the i-th value from such a line.
                            if(str.startsWith("stages")){
                                boolean more=true;
                                //Proceed to get all stages
                                while(more==true && i<20){
                                    // Up to 20 names are read; an empty value ends the loop, and i
                                    // counts only non-empty names.
                                    String stage=PlayerUtils.getSvalue("stages", str, i);
                                    if(stage.trim().equals("")==false){
                                        //Check against stage array
                                        if(stlist.contains(stage)==false){
                                            // stlist remembers every stage name fetched since the
                                            // last Clear all, so a name met again, in this list or
                                            // a later search, is not fetched twice.
                                            stlist.add(stage);
                                            //Load the stage soundtrack and add to the results list
                                            EventQueue.invokeLater(new Runnable(){
                                                public void run(){
                                                    // The stage field shows which stage is being fetched
                                                    // while the search runs; the finally block clears
                                                    // it.
                                                    jtxtStage.setText(stage);
                                                }
                                            });
                                            // An empty soundtrack string means no entry is added
                                            // for this stage.
                                            String soundtrack=PlayerUtils.getSoundtrack(stage);
                                            if(soundtrack.equals("")==false){
                                                final MadnessMod mod=new MadnessMod(soundtrack);
                                                EventQueue.invokeLater(new Runnable(){
                                                    public void run(){
                                                        // The duplicate check runs on the event thread,
                                                        // where the model is changed, and compares entries
                                                        // with their equals method.
                                                        if(model.contains(mod)==false){ model.addElement(mod); }
                                                    }
                                                });
                                            }
                                        }
                                        // i advances for every non-empty name, including ones
                                        // skipped as already known, so the 20-name limit counts
                                        // all of them.
                                        i++;
                                    }else{ more=false; }
                                }
                            }
                        }
                        //Close all
                        in.close();
                    }catch(Exception ex){
                        ex.printStackTrace();
                        // Any failure, including a malformed line, ends the whole search with this
                        // dialog; entries already queued stay in the results list.
                        JOptionPane.showMessageDialog(null, "Unable to connect to the server at this time.\nCheck your connection settings.", "Connection Error", JOptionPane.ERROR_MESSAGE);
                    }finally{
                        //Re-enable components
                        EventQueue.invokeLater(new Runnable(){
                            public void run(){
                                xtbtnSearchList.setEnabled(true);
                                xtbtnSearchList.setText("Open");
                                xtbtnStage.setEnabled(true);
                                xtbtnReset.setEnabled(true);
                                jtxtStage.setText("");
                                jtxtStage.setEditable(true);
                            }
                        });
                        // searchon is cleared after the re-enable task is queued, so the flag and
                        // the buttons return to idle together.
                        searchon=false;
                    }
                    System.gc();
                }
            },"Search service").start();
        }
    }//GEN-LAST:event_xtbtnSearchListActionPerformed

    private void jlstResultsMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jlstResultsMouseClicked
        // A double-click on a result copies the selected results to the new playlist, the same as
        // the add button.
        if(evt.getClickCount()==2) selectTrack();
    }//GEN-LAST:event_jlstResultsMouseClicked

    private void jlstNewPlaylistMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jlstNewPlaylistMouseClicked
        // A double-click on the new playlist removes its selected rows, the same as the remove
        // button.
        if(evt.getClickCount()==2) unselectTrack();
    }//GEN-LAST:event_jlstNewPlaylistMouseClicked

    private void xtbtnPlayFoundActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnPlayFoundActionPerformed
        // Turns the new playlist list into the active playlist: the playback list shows each
        // entry's toString while the engine gets the entries themselves, in the same order.
        if(((DefaultListModel)jlstNewPlaylist.getModel()).size()>0){
            player.custom=false;
            player.online=true;
            listonline=true;
            //Make a playlist
            DefaultListModel model=new DefaultListModel();
            PlayList plst=new PlayList();
            for(int i=0;i<(((DefaultListModel)jlstNewPlaylist.getModel()).size());i++){
                PlayEntry mod=(PlayEntry)((DefaultListModel)jlstNewPlaylist.getModel()).getElementAt(i);
                // Display text and playlist entry are added together, keeping row i and playlist
                // index i aligned.
                model.addElement(mod.toString());
                plst.addSong(mod);
            }
            jlstPlaylist.setModel(model);
            jlabPlaylist.setText("Custom Playlist");
            jlstPlaylist.setSelectedIndex(0);
            //Set fase
            fase=0;
            //Load all data
            player.openPlayList(plst);
            // Setting fase to 0 switches to the Playback tab on the next repaint; loading forces
            // playback of the first track.
            loadTrack(0,null,true);
        }
    }//GEN-LAST:event_xtbtnPlayFoundActionPerformed

    private void xtbtnResetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnResetActionPerformed
        // Clearing is blocked while a search thread still writes to the results model.
        if(searchon==false){
            jlstResults.setSelectedIndex(0);
            jlstResults.setModel(new DefaultListModel());
            // A fresh name list lets the top-list search fetch stages again that were skipped as
            // already seen.
            stlist=new ArrayList(20);
            System.gc();
        }
    }//GEN-LAST:event_xtbtnResetActionPerformed

    private void xtbtnStageActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnStageActionPerformed
        if(searchon==false){
            new Thread(new Runnable(){
                public void run(){
                    // The stage name is read on the worker thread; an empty or blank name starts
                    // nothing and leaves searchon unchanged.
                    if(jtxtStage.getText().trim().equals("")==false){
                        System.out.println(Thread.currentThread().getName()+" started");
                        //Get model for results list
                        DefaultListModel model=((DefaultListModel)jlstResults.getModel());
                        //Get stage name
                        final String target=jtxtStage.getText().trim();
                        searchon=true;
                        //Disable components
                        EventQueue.invokeLater(new Runnable(){
                            public void run(){
                                xtbtnStage.setEnabled(false);
                                xtbtnSearchList.setEnabled(false);
                                xtbtnReset.setEnabled(false);
                                jtxtStage.setEditable(false);
                                xtbtnStage.setText("Opening...");
                            }
                        });
                        //Try to connect
                        if(stlist.contains(target)==false){
                            // Fetched from the worker thread so the window keeps painting while
                            // the request runs.
                            String soundtrack=PlayerUtils.getSoundtrack(target);
                            if(soundtrack.equals("")==false){
                                final MadnessMod mod=new MadnessMod(soundtrack);
                                EventQueue.invokeLater(new Runnable(){
                                    public void run(){
                                        if(model.contains(mod)==false){ model.addElement(mod); }
                                    }
                                });
                            }
                        }
                        //Re-enable components
                        EventQueue.invokeLater(new Runnable(){
                            public void run(){
                                xtbtnStage.setEnabled(true);
                                xtbtnSearchList.setEnabled(true);
                                xtbtnReset.setEnabled(true);
                                jtxtStage.setEditable(true);
                                xtbtnStage.setText("Import");
                            }
                        });
                        // This path has no try block, so searchon is cleared only when the lookup
                        // returns normally.
                        searchon=false;
                    }
                }
            },"Search service").start();
        }
    }//GEN-LAST:event_xtbtnStageActionPerformed

    private void xtbtnSelectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnSelectActionPerformed
        selectTrack();
    }//GEN-LAST:event_xtbtnSelectActionPerformed

    private void xtbtnDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnDeleteActionPerformed
        unselectTrack();
    }//GEN-LAST:event_xtbtnDeleteActionPerformed

    private void jmitOpenFolderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmitOpenFolderActionPerformed
        // The chosen folder is accepted only if it contains mystages/mymusic; otherwise an error
        // dialog asks for another folder.
        if(dirchooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){
            if(new File(dirchooser.getSelectedFile().getAbsolutePath()+"/mystages/mymusic/").exists()==true){
                // ModPlayer.root ends with a slash, because other code appends file names directly
                // to it, for example root+name+".zip" when saving a download.
                ModPlayer.root=dirchooser.getSelectedFile().getAbsolutePath()+"/mystages/mymusic/";
                //Load playlist.
                wereinMad=true;
                // An online playlist already playing is kept; the folder only becomes the root for
                // later loads.
                if(listonline==false) loadStageMaker();
            }else{
                JOptionPane.showMessageDialog(null, "The Need for Madness Multiplayer folder was not found here.\nPlease select another folder.", "Error", JOptionPane.ERROR_MESSAGE);
                
            }
        }
    }//GEN-LAST:event_jmitOpenFolderActionPerformed

    private void jmitLocalPlaylistActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmitLocalPlaylistActionPerformed
        // Without a known game folder, the folder chooser is shown first, and it loads the stage
        // list once a valid folder is picked.
        if(wereinMad) loadStageMaker();
        else jmitOpenFolderActionPerformed(evt);
    }//GEN-LAST:event_jmitLocalPlaylistActionPerformed

    private void xtbtnSearchSwitchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnSearchSwitchActionPerformed
        // The mode switch is locked during a search; its label always names the other mode, the
        // one a click will switch to.
        if(searchon==false){
            if(searchtyp==1){
                xtbtnSearchSwitch.setText("Go search in NfmM");
                searchtyp=2;
            }else{
                xtbtnSearchSwitch.setText("Go search in ModArchive");
                searchtyp=1;
            }
        }
    }//GEN-LAST:event_xtbtnSearchSwitchActionPerformed

    private void xtbtnArchSearchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnArchSearchActionPerformed
        // Starts only from the idle "Search" label, with non-blank query text and no other search
        // running.
        if(xtbtnArchSearch.getText().equals("Search") && jtxtArchSearch.getText().trim().isEmpty()==false && searchon==false){
            new Thread(new Runnable(){
                public void run(){
                    System.out.println(Thread.currentThread().getName()+" started");
                    // searchon also raises the Online indicator for as long as this query runs.
                    searchon=true;
                    //Disable components
                    EventQueue.invokeLater(new Runnable(){
                        public void run(){
                            xtcbxSearchBy.setEnabled(false);
                            jtxtArchSearch.setEditable(false);
                            xtbtnArchSearch.setEnabled(false);
                            xtbtnArchSearch.setText("Searching...");
                        }
                    });
                    //Try to connect
                    try{
                        //Build the search query
                        URL path=new URL("https://modsearch.example/modplayer/search.jsp?ver=262&type="+xtcbxSearchBy.getSelectedIndex()+"&value="+URLEncoder.encode(jtxtArchSearch.getText().trim(),"ISO-8859-1"));
                        // The query sends the combo index as the search type and the trimmed text
                        // URL-encoded as ISO-8859-1, so "space debris" is sent as "space+debris".
                        BufferedReader in=new BufferedReader(new InputStreamReader(path.openStream()));
                        DefaultListModel model=((DefaultListModel)jlstResults.getModel());
                        String str;
                        //Read the search results
                        if((str=in.readLine())!=null){
                            // The first line is a status header: RESULTS is followed by one result
                            // per line, NO RESULTS and EXCEPTION show messages, and anything else
                            // shows a generic error.
                            str=str.trim();
                            if(str.startsWith("RESULTS")){
                                while((str=in.readLine())!=null){
                                    str=str.trim();
                                    System.out.println("line: "+str);
                                    if(str.isEmpty()==false){
                                        // Each result line is split into positional fields through
                                        // getSvalue: fields 0, 2 and 4 are strings, 1 is an int
                                        // and 3 a long; a field that fails to parse ends the
                                        // search in the catch block.
                                        final ArchiveMod mod=new ArchiveMod(PlayerUtils.getSvalue(str, 0),Integer.parseInt(PlayerUtils.getSvalue(str, 1)),PlayerUtils.getSvalue(str, 2),PlayerUtils.getSvalue(str, 4),Long.parseLong(PlayerUtils.getSvalue(str, 3)));
                                        EventQueue.invokeLater(new Runnable(){
                                            public void run(){
                                                if(model.contains(mod)==false) model.addElement(mod);
                                            }
                                        });
                                    }
                                }
                            }else if(str.startsWith("NO RESULTS")){
                                // This and the messages below are shown from the worker thread.
                                JOptionPane.showMessageDialog(rootPane, "No results found", "ModArchive Search", JOptionPane.INFORMATION_MESSAGE);
                            }else if(str.startsWith("EXCEPTION")){
                                // substring(10) drops the 9 letters of "EXCEPTION" plus one
                                // separator character before showing the server's message.
                                JOptionPane.showMessageDialog(rootPane, "There was an error in the search server:\n"+str.substring(10), "Unable to retrieve results", JOptionPane.ERROR_MESSAGE);
                            }else{
                                JOptionPane.showMessageDialog(rootPane, "Unkown error in the search server.", "Unable to retrieve results", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        //Close all
                        in.close();
                        //Load changes
                        EventQueue.invokeLater(new Runnable(){
                            public void run(){
                                // The same model instance is set again once reading ends.
                                jlstResults.setModel(model);
                            }
                        });
                    }catch(Exception ex){
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(null, "Unable to connect to the server at this time.\nCheck your connection settings.", "Connection Error", JOptionPane.ERROR_MESSAGE);
                    }finally{
                        //Re-enable components
                        EventQueue.invokeLater(new Runnable(){
                            public void run(){
                                xtcbxSearchBy.setEnabled(true);
                                // The query text is cleared whether the search worked or not.
                                jtxtArchSearch.setText("");
                                jtxtArchSearch.setEditable(true);
                                xtbtnArchSearch.setEnabled(true);
                                xtbtnArchSearch.setText("Search");
                            }
                        });
                        searchon=false;
                    }
                    System.gc();
                }
            },"Search service").start();
        }
    }//GEN-LAST:event_xtbtnArchSearchActionPerformed

    private void jmitDownloadActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmitDownloadActionPerformed
        // Saving needs a fully loaded module (state 2); the saved bytes come from player.mod.data,
        // the loaded module data.
        if(player.loaded==2){
            //Choose save mode and do it
            boolean saveLocal=false;
            // Playlist tracks are handled by entry type; a custom file, or a missing playlist,
            // falls back to the custom flag.
            if(player.custom==false && player.getPlayList()!=null){
                PlayEntry mod=player.getPlayList().getCurrentSong();
                if(mod instanceof ArchiveMod){
                    try{
                        // With a known game folder, archive tracks are saved straight into root as
                        // a zip, without a dialog; without one, the save dialog opens with the
                        // unzipped flag passed.
                        if (wereinMad){
                            // An existing zip of that name is never overwritten; the user is only
                            // told it is already there.
                            File file=new File(ModPlayer.root+mod.getFileName()+".zip");
                            if (file.exists()){
                                JOptionPane.showMessageDialog(this, "You already have this mod in your NFM repository.", "Unable to download file", JOptionPane.INFORMATION_MESSAGE);
                            }else{
                                byte[] data=player.mod.data;
                                file.createNewFile();
                                // One deflated zip entry named after the entry's file name holds
                                // the whole module data.
                                ZipOutputStream out=new ZipOutputStream(new FileOutputStream(file));
                                out.setMethod(ZipOutputStream.DEFLATED);
                                ZipEntry entry=new ZipEntry(mod.getFileName());
                                out.putNextEntry(entry);
                                out.write(data, 0, data.length);
                                out.closeEntry();
                                out.finish();
                                out.close();
                                JOptionPane.showMessageDialog(null, "The file "+file.getName()+" has been saved into your NFM repository.", "Save complete", JOptionPane.INFORMATION_MESSAGE);
                            }
                        }else{ saveAs(true); }
                    }catch(Exception ex){
                        JOptionPane.showMessageDialog(this, "There was an error while saving the file:\n"+ex.toString(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }else if(mod instanceof LocalMod){
                    // Local entries are saved through the dialog below, and other entry types get
                    // an error message.
                    saveLocal=true;
                }else{
                    JOptionPane.showMessageDialog(this, "You can download modules from ModArchive only.", "Unable to download file", JOptionPane.ERROR_MESSAGE);
                }
            }else{
                // Outside a playlist only a custom file can be saved, again through the dialog.
                saveLocal=player.custom;
            }
            if (saveLocal==true){
                try{ saveAs(false); }catch(Exception ex){ JOptionPane.showMessageDialog(this, "There was an error while saving the file:\n"+ex.toString(),"Error",JOptionPane.ERROR_MESSAGE); ex.printStackTrace(); }
            }
        }
    }//GEN-LAST:event_jmitDownloadActionPerformed

    private void xtbtnReloadActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xtbtnReloadActionPerformed
        // Command -4 reloads the current track, keeping its file name, so a changed gain or
        // normalization takes effect.
        if(player.loaded==2){ loadTrack(-4,null); }
    }//GEN-LAST:event_xtbtnReloadActionPerformed

    /** Saves the loaded module through a file chooser action
     * @param unzipped Save mode; replaced by the one picked with the file filter */
    private void saveAs(boolean unzipped) throws Exception{
        //Choose file and create
        File dir=savechooser.getCurrentDirectory();
        //Remove last .zip if is needed
        String filename=player.filename;
        // Strips a trailing .zip in any case, so "song.mod.zip" is offered as "song.mod".
        if(filename.toLowerCase().endsWith(".zip")) filename=filename.substring(0,filename.length()-4);
        savechooser.setSelectedFile(new File(dir.getAbsolutePath()+"/"+filename));
        if(savechooser.showSaveDialog(this)==JFileChooser.APPROVE_OPTION){
            //Set data
            File file=savechooser.getSelectedFile();
            // The format comes from the filter selected when the dialog closed, overriding the
            // unzipped argument: the raw module filter writes the bytes as they are, any other
            // adds .zip when missing, so "song.mod" becomes "song.mod.zip".
            byte[] data=player.mod.data;
            //Determine file type
            FileFilter fileFilter=savechooser.getFileFilter();
            //Unzipped module
            if (fileFilter.getDescription().equals("Unzipped module (.mod, .s3m, .xm)")) unzipped=true;
            else{
                //Check extension
                if(file.getName().toLowerCase().endsWith(".zip")==false){ file=new File(file.getAbsolutePath()+".zip"); }
                // Zip output always holds one entry named after the stripped file name, not the
                // name the user typed.
                unzipped=false;
            }
            //Begin save
            if(unzipped){
                // try-with-resources closes the stream even if the write fails; the exception then
                // reaches the caller's error dialog.
                try(FileOutputStream out=new FileOutputStream(file)){
                    out.write(data);
                }
            }else{
                file.createNewFile();
                try(ZipOutputStream out=new ZipOutputStream(new FileOutputStream(file))){
                    out.setMethod(ZipOutputStream.DEFLATED);
                    ZipEntry entry=new ZipEntry(filename);
                    out.putNextEntry(entry);
                    out.write(data, 0, data.length);
                    out.closeEntry();
                    out.finish();
                }
            }
            JOptionPane.showMessageDialog(null, "The file "+file.getName()+" has been saved.", "Save complete", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /** Loads a module file into the internal player, and stops and preserves the prev. loop state */
    void loadFile(String path){ loadTrack(-3,path,true); }
    
    /** Load a track from the playlist in the internal or loop mode
     * @param id The ID of the track to load in the playlist, or a specified command.<br>
     * <ul>
     *  <li>Use -1 for play Next track.</li>
     *  <li>Use -2 for play Prev track.</li>
     *  <li>Use -3 for loading a module and preserving the prev. loop (used only for opening a file).</li>
     *  <li>Use -4 for reloading the current track (to change its gain).</li>
     * </ul>
     @param path URL file to load */
    void loadTrack(int id,String path){ loadTrack(id,path,false); }
    
    /** Load a track from the playlist in the internal or loop mode
     * @param id The ID of the track to load in the playlist, or a specified command.<br>
     * <ul>
     *  <li>Use -1 for play Next track.</li>
     *  <li>Use -2 for play Prev track.</li>
     *  <li>Use -3 for loading a module and preserving the prev. loop (here, the song is not moved).</li>
     *  <li>Use -4 for reloading the current track (to change its gain).</li>
     * </ul>
     @param path URL file to load
     @param play true to force playing the track
     */
    synchronized void loadTrack(final int id,final String path,final boolean play){
        //Sync the loaded state and previous state
        int prevstate=player.getPlayState();
        //Stop state
        if(prevstate!=0) player.stop();
        // Loads are serialized: each call first reads the play state and stops playback, then
        // starts a new thread that joins the previous loader, so rapid requests run one after
        // another in call order. synchronized keeps two callers from reading and replacing loader
        // at once.
        final Thread previous=loader;
        //Start to begin loading on this new thread
        loader=new Thread(new Runnable(){
            public void run(){
                //One load at a time: wait for the previous one, and stop the track it started
                try{ if(previous!=null) previous.join(); }catch(InterruptedException ex){}
                // The state is read again after the wait because the previous load may have
                // started playback in the meantime; the track is stopped and unloaded before the
                // new one loads.
                int state=player.getPlayState();
                if(state!=0) player.stop();
                //Unload the track
                player.unloadMod();
                // Only IOException is caught below; the finally block re-enables the controls in
                // any case.
                try{
                    //Disable interface to avoid glitches on the loading
                    EventQueue.invokeLater(new Runnable(){
                        public void run(){
                            //Disable playlist to avoid noise when loading
                            jlstPlaylist.setEnabled(false);
                            xtbtnPrev.setEnabled(false);
                            xtbtnNext.setEnabled(false);
                            xtbtnReload.setEnabled(false);
                        }
                    });

                    //Load info
                    player.songname="Loading...";
                    //Reset filename excepting when track is reloaded
                    if (id!=-4) {
                        // The file name is cleared for every load except a reload, which keeps
                        // showing the same file.
                        player.filename="";
                    }
                    //Load next song or custom mod
                    //Next song
                    if(id==-1){
                        // Commands -1 and -2 move within the playlist, -3 loads the given path as
                        // a custom file, -4 reloads, and any other id is treated as a playlist
                        // index.
                        player.custom=false;
                        player.nextTrack();
                    }
                    //Prev song
                    else if(id==-2){
                        player.custom=false;
                        player.prevTrack();
                    }
                    //Custom file
                    else if(id==-3){
                        // A custom file also clears the online flag, which lowers the Online
                        // indicator.
                        player.custom=true;
                        player.online=false;
                        player.loadFile(path);
                    }
                    //Custom value for gain
                    else if(id==-4){
                        // Reload leaves the custom flag and the playlist position unchanged.
                        player.reload();
                    }
                    //Specific song in the list
                    else{
                        player.custom=false;
                        player.skipTo(id);
                    }
                    //Resume playback if it was playing before, or if forced
                    if(prevstate!=0 || state!=0 || play==true){
                        // Playback resumes if something played when this load was requested, if
                        // the previous load had started playback, or when play is forced, as
                        // double-clicks and opened files do.
                        player.play();
                        //Send notification only when needed
                        if(getExtendedState()==JFrame.ICONIFIED){
                            // The desktop notification appears only while the window is minimized,
                            // using the 32-pixel window icon.
                            DesktopNotify.showDesktopMessage("NfmM MOD Player", "Now playing: "+player.songname, 7, 
                                    winicons.get(1), null, 8000);
                        }
                    }
                }catch(IOException ex){
                    // On a read error the engine is marked unloaded and the idle texts are shown
                    // again.
                    JOptionPane.showMessageDialog(rootPane, ex.getMessage(), "Error loading file", JOptionPane.ERROR_MESSAGE);
                    player.loaded=0;
                    player.songname="MOD Player";
                    player.filename="Waiting for Mod File";
                }finally{
                    //Re-enable interface
                    EventQueue.invokeLater(new Runnable(){
                        public void run(){
                            //Re-enable playlist controls
                            xtbtnPrev.setEnabled(!player.custom);
                            // Prev and Next stay disabled after a custom file, since it is not
                            // part of the playlist.
                            xtbtnNext.setEnabled(!player.custom);
                            jlstPlaylist.setEnabled(true);
                            xtbtnReload.setEnabled(true);
                            // For a custom file the playlist selection is left alone, since the
                            // file has no row; otherwise the row follows the engine's current
                            // index.
                            if(id!=-3){
                                jlstPlaylist.setSelectedIndex(player.getPlayList().getCurrentIndex());
                                jlstPlaylist.ensureIndexIsVisible(player.getPlayList().getCurrentIndex());
                            }
                        }
                    });
                }
            }
        },"Mod loader");
        loader.start();
    }
    
    /** Loads a playlist into the internal engine, and plays it
     * @param target Playlist path */
    public void loadPlayList(File target){
        //Load data
        try{
            // Playlist entries are resolved against ModPlayer.root, so the game folder should be
            // chosen before loading a playlist that refers to stage tracks.
            PlayList playlist=PlayList.openPlaylist(ModPlayer.root, target);
            DefaultListModel model=new DefaultListModel();
            //Get all songs
            for(int i=0;i<playlist.getSize();i++){
                // skipTo moves the playlist's cursor while listing the entries; loadTrack(0, ...)
                // below moves it back to the first track.
                PlayEntry entry=playlist.skipTo(i);
                model.addElement(entry.toString());
            }
            jlstPlaylist.setModel(model);
            //Change status bar info
            jlstPlaylist.setSelectedIndex(0);
            jlstPlaylist.ensureIndexIsVisible(0);
            //Load into the player engine
            player.openPlayList(playlist);
            // Playback of the first track is forced, and the label shows the playlist's file name.
            loadTrack(0, null, true);
            //Set playlist status
            jlabPlaylist.setText("Playlist: "+target.getName());
        }catch(IOException ex){
            // A failed load leaves the old list, label and engine playlist unchanged.
            System.out.println("Failed to load playlist");
            JOptionPane.showMessageDialog(rootPane, "There was an error while the file was being loaded:\n"+ex.toString(), "Unable to load playlist", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }
    
    /** Moves one track forward or backward
     * @param step 1 to move forward and -1 to move backward */
    void jump(int step){
        // Wraps at both ends: with 5 tracks, Next from index 4 gives 5, which becomes 0, and Prev
        // from index 0 gives -1, which becomes 4.
        int i=player.getPlayList().getCurrentIndex()+step;
        if(step==-1){
            if(i==-1) i=player.getPlayList().getSize()-1;
        }else{
            if(i == player.getPlayList().getSize()) i = 0;
        }
        //Operate the jump
        jlstPlaylist.setSelectedIndex(i);
        // An absolute index is passed rather than the -1 or -2 commands, and playback is not
        // forced, so a stopped player stays stopped.
        jlstPlaylist.ensureIndexIsVisible(i);
        loadTrack(i,null);
    }
    
    /** Selects a track for the on-line playback playlist */
    private void selectTrack(){
        // Copies every selected result to the new playlist, skipping entries already in it as
        // judged by equals; blocked during searches.
        if(searchon==false){
            //Take the selected values from the table and paste them on the new playlist list
            List elems=jlstResults.getSelectedValuesList();
            for(int i=0;i<elems.size();i++){
                if(((DefaultListModel)jlstNewPlaylist.getModel()).contains(elems.get(i))==false) ((DefaultListModel)jlstNewPlaylist.getModel()).addElement(elems.get(i));
            }
        }
    }
    
    /** Unselects a track from the new on-line playback playlist */
    private void unselectTrack(){
        // removeElement removes the first equal entry per selected value; blocked during searches.
        if(searchon==false){
            List elems=jlstNewPlaylist.getSelectedValuesList();
            for(int i=0;i<elems.size();i++){ ((DefaultListModel)jlstNewPlaylist.getModel()).removeElement(elems.get(i)); }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Picks an installed look and feel by its name; if it is missing the loop ends and the
        // default stays, and setup errors are only logged.
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Windows".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(PlayerInterface.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(PlayerInterface.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(PlayerInterface.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(PlayerInterface.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Startup hands off to ModPlayer.getInstance on the event thread; this method does not
        // build a window itself.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                ModPlayer.getInstance();
            }
        });
    }
    
    /** Check for updates online
     * @param silent true to avoid displaying a message when the software is up to date */
    protected void updateCheck(final boolean silent){
        // The menu item is disabled and relabelled while the check runs, and re-enabled on the
        // event thread after updateCheckImpl returns, which catches every exception.
        jmitUpdateCheck.setEnabled(false);
        jmitUpdateCheck.setText("Checking...");
        new Thread(){
            public void run(){
                updateCheckImpl(silent);
                EventQueue.invokeLater(new Runnable(){
                    public void run(){
                        jmitUpdateCheck.setEnabled(true);
                        jmitUpdateCheck.setText("Check for Updates");
                    }
                });
            }
        }.start();
    }
    
    /** Method to check for updates online */
    private static void updateCheckImpl(boolean silent){
        // ver stays 0 and notice empty when the file lacks those lines, which makes the result "no
        // update".
        int ver=0;
        String notice="";
        try{
            URL url=new URL("https://updates.example/software/MODPlayer/update.txt");
            String str;
            DataInputStream in=new DataInputStream(url.openStream());
            while((str=in.readLine())!=null) {
                str=str.trim();
                //Get version
                if(str.startsWith("version")){ ver=PlayerUtils.getInt("version", str,0); }
                //Get notice
                if(str.startsWith("notice")){ notice=PlayerUtils.getSvalue("notice", str, 0).replace('@','\n'); }
            }
            // Versions are whole numbers compared against 262; the dialog shows ver/100, so 263
            // appears as 2.63, and '@' in the notice text becomes a line break.
            in.close();
            //No updates condition.
            if(ver>262){
                //Updates ask
                int get=JOptionPane.showConfirmDialog(null,"Update found!. Details for "+(ver/100d)+" version:\n"+
                        notice+"\n\nDo you want to download it now?\nNote: Updating process will cause the engine to restart.","Update detected!",JOptionPane.YES_NO_OPTION);
                //Yes: Begin update
                if(get==JOptionPane.YES_OPTION){
                    // Accepting starts a FileDownloader for the updater jar; declining does
                    // nothing more.
                    FileDownloader down=new FileDownloader("modpl_updater.jar","https://updates.example/software/MODPlayer/",true);
                    down.start();
                }
            }else{
                if(silent==false) JOptionPane.showMessageDialog(null, "You currently have the lastest version of this player.",
                            "No updates found", JOptionPane.INFORMATION_MESSAGE);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            if(silent==false) JOptionPane.showMessageDialog(null, "Unable to connect to the server. Check your connection settings.",
                            "Connection Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton xtbtnArchSearch;
    /**
     * Button fields use JButton as their declared type while holding xt subclasses, so only
     * JButton methods are called on them here.
     */
    private JButton xtbtnDelete;
    private JButton xtbtnNext;
    private JButton xtbtnOpen;
    private JButton xtbtnPlay;
    private JButton xtbtnPlayFound;
    private JButton xtbtnPrev;
    private JButton xtbtnReload;
    private JButton xtbtnReset;
    private JButton xtbtnSearchList;
    private JButton xtbtnSearchSwitch;
    private JButton xtbtnSelect;
    private JButton xtbtnStage;
    private JButton xtbtnStop;
    private JComboBox xtcbxSearchBy;
    private JComboBox xtcbxTopLists;
    private JLabel jlabPlaylist;
    private JList jlstNewPlaylist;
    /**
     * Holds display strings only; row i must match playlist index i in the engine, which every
     * playlist builder in this class keeps.
     */
    protected JList jlstPlaylist;
    private JList jlstResults;
    private JMenuItem jmitAbout;
    private JMenuItem jmitExport;
    private JMenuItem jmitLoadPlaylist;
    private JMenuItem jmitLocalPlaylist;
    private JMenuItem jmitOpenFile;
    private JMenuItem jmitOpenFolder;
    private JMenuItem jmitSavePlaylist;
    private JMenuItem jmitUpdateCheck;
    private JMenuItem jmitDownload;
    /**
     * All painting happens through this panel's paintComponent, which calls refresh;
     * updateInterface repaints it.
     */
    protected JPanel jpanPanel;
    private JPanel jpanPlaylist;
    private JScrollPane jScrollPane2;
    private JScrollPane jscrNewPlaylist;
    private JScrollPane jscrResults;
    private JTextField jtxtArchSearch;
    private JTextField jtxtStage;
    /**
     * Settings and volume sliders are created in the constructor, not in initComponents.
     */
    private xtSlider slideSpeed;
    private xtSlider slideBPM;
    private xtSlider slideVolume;
    private xtSlider slideDefVol;
    private xtSwitchButton xtswtNormalize;
    /**
     * Declared as JProgressBar but holds the xtPlaybackSlider; clicks on it seek through the
     * listener in initComponents.
     */
    protected JProgressBar xtpslProgress;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenuBar jMenuBar1;
    private JPopupMenu.Separator jSeparator1;
    // End of variables declaration//GEN-END:variables
}
