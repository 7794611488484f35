/*
 * Holds the single player: it owns the window, renders a chosen module into a buffer file of
 * 16-bit mono PCM and hands that file to a SuperClip for playback. loadFile or load fetches the
 * source from disk or over HTTP and then calls loadMod. The loaded field goes from 0 (nothing) to
 * 1 (source chosen) to 2 (rendered and ready), and play, pause, stop, skip and exportWav act only
 * at 2. The playing field (0 stopped, 1 playing, 2 paused) is shared with the SuperClip audio
 * thread, which polls it and sets moveon when a track runs out; the playback service thread polls
 * moveon every 50 ms and moves the window to the next track.
 */
package ds.modplayer;

import com.jtattoo.plaf.hifi.HiFiLookAndFeel;

import ds.modplayer.instance.InstanceSocket;
import ds.modplayer.playlist.PlayEntry;
import ds.modplayer.playlist.PlayList;
import ds.nfm.Module;
import ds.nfm.ModuleLoader;
import ds.nfm.ModuleSlayer;
import ds.nfm.mod.ModSlayer;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ModPlayer implements Runnable {

    /**
     * The one instance, created lazily by getInstance; the constructor is private.
     */
    static ModPlayer ThePlayer = null;
    /* to handle static initialization */
    static int loadfase = 0;
    static String root = "mystages/mymusic/";

    /**
     * Sleeps in 100 ms steps while loadfase is 1, meaning construction is under way, so a second
     * caller waits instead of building another window. The first call builds the player, then
     * loadfase is set to 2 and every caller gets the same object.
     */
    public static ModPlayer getInstance() {
        while (loadfase == 1) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
        }
        if (ThePlayer == null) {
            loadfase = 1;
            ThePlayer = new ModPlayer();
        }
        loadfase = 2;
        return ThePlayer;
    }
    PlayerInterface frame;
    PlayList playlist;
    Thread playbackService;
    SuperClip sClip;
    Module mod;
    /**
     * Local path of the current module, used only when online is false.
     */
    String modf = "";
    /**
     * 0 means nothing loaded or the last load failed, 1 means a source is chosen but not rendered,
     * and 2 means it is rendered into sClip and playable.
     */
    int loaded = 0;
    /**
     * Peak sample of the last render, read from the slayer's omax.
     */
    int rvol = 0;
    /**
     * Raw downloaded bytes of an online module, passed to the loader with the zipped flag.
     */
    byte cmodf[] = null;
    /**
     * 0 stopped, 1 playing, 2 paused; the audio thread reads it on every chunk.
     */
    int playing = 0;
    String songname = "MOD Player";
    String filename = "Waiting for Mod File";
    /**
     * Byte offset into the rendered buffer, written by the audio thread and used to restore the
     * position after an export or skip.
     */
    int savpos = 0;
    /**
     * Set after each render to twice the clip's sample rate; the local variable of the same name
     * in loadMod shadows it.
     */
    int skiprate = 44100;
    boolean normalize = true;
    /**
     * When set, the audio thread loops the track instead of ending it.
     */
    boolean repeat = false;
    /**
     * Read by the audio thread when the buffer runs out: when true, playback just stops instead of
     * advancing.
     */
    boolean custom = false;
    boolean online = false;
    /**
     * Set by the audio thread when a track runs out; the playback service thread clears it after
     * jumping to the next track.
     */
    boolean moveon = false;
    boolean waszipped = false;
    /**
     * defspeed divided by speed gives the rate passed to loadMod, which rescales it against
     * defspeed; speed 2 halves the rendered rate.
     */
    int defspeed = 8000;
    double speed = 1;
    int bpm = 125;
    int vol = 300;
    float volume = 1;

    /* mod effects currently used as flags to present on the interface */
    boolean espNoteCut = false;
    boolean espFineVol = false;
    boolean espNoteRestart = false;

    boolean espPatLoop = false;
    boolean effPatJump = false;

    /* set when the loaded module has a rollback point */
    boolean rollBack = false;

    /**
     * Render target in the user's home folder, reused for every track and deleted when the JVM
     * exits.
     */
    File bufferFile = new File(System.getProperty("user.home") + "/buffer.bits");

    private ModPlayer() {
        bufferFile.deleteOnExit();

        frame = new PlayerInterface(this);

        playbackService = new Thread(this, "Playback service");
        frame.setVisible(true);

        // Starting the service thread is queued on the Swing event thread, so it runs after any
        // events already queued there for the new window.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                playbackService.start();
                System.out.println("MOD Player online");
            }
        });


        frame.updateCheck(true);
    }

    /**
     * Removes a leftover modpl_updater.jar from the working directory; main calls it for the
     * -cleanUp argument.
     */
    private static void cleanUp() {
        File updaterFile = new File("modpl_updater.jar");
        if (updaterFile.exists()) {
            updaterFile.delete();
        }
    }

    /**
     * Offline, the track is a file path. Online, it is a track name whose spaces become
     * underscores in the URL of a zip to download. The zipped flag passed is true, which matters
     * only in loadMod's online branch. A failed download resets loaded to 0 and rethrows as an
     * IOException with a message meant for display.
     */
    public void loadFile(String track) throws IOException {

        // Flags are reset first, so a failed load leaves none of the previous module's flags on
        // the interface.
        clearFlags();

        loaded = 1;
        if (!online) {
            modf = track;
            filename = new File(track).getName();
        } else {

            try {

                URL modurl = new URL("http://multiplayer.needformadness.com/tracks/music/" + track.replace(' ', '_') + ".zip");
                cmodf = PlayerUtils.download(modurl);
                filename = track;
            } catch (Exception exception) {
                System.out.println("Error loading Mod Zip File from URL: " + exception);
                loaded = 0;
                throw new IOException("File download failed. Connection Lost!");
            }
        }

        loadMod(vol, (int) (defspeed / speed), bpm, normalize, true);
    }

    /**
     * Works like loadFile but takes its source from a playlist entry; the assignment inside the if
     * also updates the online field, which loadMod and its error messages read.
     */
    public void load(PlayEntry entry) throws IOException {

        clearFlags();

        loaded = 1;
        if (online = entry.isOnline()) {
            try {
                URL modurl = entry.getModURL();


                cmodf = PlayerUtils.download(modurl);
                filename = entry.getFileName();

            } catch (Exception exception) {
                System.out.println("Error loading Mod Zip File from URL: " + exception);
                loaded = 0;
                throw new IOException("File download failed. Connection Lost!");
            }
        } else {
            filename = entry.getFileName();
            modf = entry.getModPath();
        }

        loadMod(vol, (int) (defspeed / speed), bpm, normalize, entry.isZipped());
    }

    /**
     * Renders the module to bufferFile and wraps the file in a new SuperClip. It acts only while
     * loaded is 1, so callers set that first. On success loaded becomes 2; on any failure it
     * becomes 0, and the cause is turned into an IOException whose message suits display.
     */
    public void loadMod(int gain, int samplingrate, int bpm, boolean normalize, boolean zipped) throws IOException {
        if (loaded == 1) {
            waszipped = zipped;

            int skiprate = 44100;
            // With speed 1 the caller passes 8000, giving 8000/8000*2*44100 = 88200; with speed 2
            // it passes 4000 and gets 44100.
            samplingrate = (int) ((samplingrate / (float) defspeed) * 2 * skiprate);

            // Normalising starts from a fixed gain of 270; otherwise the requested gain is cut by
            // 10%, so the default vol of 300 also gives 270.
            if (normalize) {
                gain = 270;
            } else {
                gain = (int) (gain * 0.9f);
            }

            if (!online) {
                mod = ModuleLoader.loadMod(modf);
            } else {
                mod = ModuleLoader.loadMod(filename, cmodf, zipped);
            }
            ModuleSlayer modslayer = ModuleLoader.prepareSlayer(mod, samplingrate, gain, bpm);
            try {
                // The previous clip's stream is closed before the shared buffer file is rewritten.
                if (sClip != null) {
                    sClip.close();
                }
                bufferFile.createNewFile();

                modslayer.turnbytesNormFile(bufferFile, normalize);

                // Second pass: the gain is scaled so the peak would reach 32767. Example: gain 270
                // with a peak of 16384 gives ceil(270*32767/16384) = 540, which is higher, so the
                // module is rendered again at 540. A lower gain is re-rendered only when the first
                // peak is above 26000.
                if (normalize && modslayer instanceof ModSlayer) {
                    rvol = modslayer.omax;

                    int newgain = (int) Math.ceil(gain * (32767f / rvol));
                    System.out.println("gain=" + gain + " rvol=" + rvol + " newgain=" + newgain);
                    if (newgain > gain || (newgain < gain && modslayer.omax > 26000)) {
                        modslayer = ModuleLoader.prepareSlayer(mod, samplingrate, newgain, bpm);

                        modslayer.turnbytesNormFile(bufferFile, true);
                    }
                }

                // Peak of whichever render was kept.
                rvol = modslayer.omax;

                // Playback runs at the local skiprate of 44100, whatever rate the module was
                // rendered at; oln is the buffer length in bytes.
                sClip = new SuperClip(new FileWrappedStream(bufferFile), modslayer.oln, skiprate, this);

                sClip.rollBackPos = modslayer.rollBackPos;
                // The slayer's trigger is turned into a count of bytes remaining, because the
                // audio thread compares it with stream.available().
                sClip.rollBackTrig = modslayer.oln - modslayer.rollBackTrig;

                songname = mod.getName().trim();
                // Stores twice the playback rate, 88200.
                this.skiprate = sClip.skiprate * 2;

                // sets the interface flags properly
                loadFlags(modslayer);


                // Reached only when every step above succeeded.
                loaded = 2;

            } catch (FileNotFoundException exception) {
                System.out.println("Error making a Mod: " + exception);
                loaded = 0;
                if (online) {
                    throw new IOException(exception.getMessage() + " in the server.");
                } else {
                    throw new IOException(exception.getMessage() + ".");
                }
            } catch (IOException ex) {
                System.out.println("Error making a Mod: " + ex);
                loaded = 0;
                if (online) {
                    throw new IOException("Unable to get this file. Check your connection setings");
                } else {
                    throw new IOException("The file is damaged or does not contain a supported module format.");
                }
            } catch (Exception ex) {
                System.out.println("Error making a Mod: " + ex);
                ex.printStackTrace();
                loaded = 0;
                throw new IOException("The file is damaged or does not contain a supported module format.");
            }


            // Runs only after success, because each failure path has already thrown.
            System.runFinalization();
            System.gc();
        }

    }

    /**
     * Re-renders with the current settings. loadMod acts only when loaded is 1, so this has an
     * effect only after unloadMod has set that state.
     */
    public void reload() throws IOException {
        loadMod(vol, (int) (defspeed / speed), bpm, normalize, waszipped);
    }

    /**
     * Closes the clip and drops back to loaded 1, keeping the source path or downloaded bytes so
     * reload can render again; errors while closing are ignored.
     */
    protected void unloadMod() {
        if (loaded == 2) {
            try {
                sClip.close();
                sClip = null;
            } catch (Exception exception) {
            }
            System.gc();
            loaded = 1;
        }
    }

    /**
     * Writes the whole rendered buffer as a 16-bit mono little-endian WAV at the clip's rate,
     * pausing first and resuming afterwards if the track was playing. The stream is rewound before
     * writing, then rewound again and skipped to savpos so playback continues from the same spot.
     */
    public void exportWav(File f) throws IOException {
        if (loaded == 2) {

            int prev = playing;
            if (prev == 1) {
                pause();
            }

            sClip.stream.reset();
            AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                    sClip.skiprate,
                    16, 1, 2, sClip.skiprate, false);
            InputStream bytein = sClip.stream;
            // Length in frames: two bytes per mono 16-bit frame.
            AudioInputStream audioInputStream =
                    new AudioInputStream(bytein, format,
                    bytein.available() / 2);

            AudioSystem.write(audioInputStream,
                    AudioFileFormat.Type.WAVE, f);

            sClip.stream.reset();
            sClip.stream.skip(savpos);

            if (prev == 1) {
                play();
            }
            System.runFinalization();
            System.gc();


        }
    }

    /**
     * Any existing audio thread is stopped before a new one starts, so only one thread reads the
     * stream. From stopped (0) the stream is rewound to the start; from paused (2) it keeps its
     * position, which is how a paused track resumes.
     */
    public void play() {
        if (loaded == 2) {

            if (sClip.cliper != null) {

                if (sClip.cliper.isAlive()) {
                    sClip.cliper.stop();
                }

            }

            if (playing == 0) {
                try {
                    sClip.stream.reset();
                } catch (Exception exception) {
                }
            }
            playing = 1;

            sClip.launchClipper();
        }
    }

    /**
     * Setting 2 makes the audio thread leave its loop after its current chunk, and flush drops
     * audio already queued in the line; the stream keeps its position.
     */
    public void pause() {

        if (loaded == 2) {
            playing = 2;
            if (sClip.source != null) {
                sClip.source.flush();
            }
        }
    }

    /**
     * Unlike pause, this clears savpos and the progress bar, and the next play rewinds the stream
     * because playing is 0.
     */
    public void stop() {
        if (loaded == 2) {
            playing = 0;
            if (sClip.source != null) {
                sClip.source.flush();
            }
            savpos = 0;
            frame.xtpslProgress.setValue(savpos);
        }
    }

    /**
     * sec is a byte offset into the buffer, the same unit as savpos. This acts only while playing:
     * it pauses, rewinds, skips and starts a fresh audio thread, and any failure is ignored.
     */
    void skip(int sec) {
        if (loaded == 2) {
            if (sClip.cliper != null && playing == 1) {
                try {
                    pause();
                    sClip.stream.reset();
                    sClip.source.flush();
                    savpos = sec;
                    sClip.stream.skip(sec);
                    play();
                } catch (Exception ex) {
                }
            }
        }
    }
    
    public int getPlayState() {
        return playing;
    }


    /**
     * The audio thread calls this too; going to 0 resets savpos and the progress bar.
     */
    public void setPlayState(int state) {
        this.playing = state;
        if(state==0) {
            savpos=0;
            frame.xtpslProgress.setValue(savpos);
        }
    }
    
    /**
     * The audio thread applies the new level before its next chunk; with no clip the value is only
     * stored, and the next clip reads it when its line opens.
     */
    public void setVolume(float p) {
        volume=p;
        if(sClip!=null) {
            sClip.requestGainChange();
        }
    }
    
    public boolean isNormalized() {
        return normalize;
    }

    /**
     * Takes effect on the next render, not on the current clip.
     */
    public void setNormalized(boolean normalize) {
        this.normalize = normalize;
    }
    
    /**
     * Does nothing when no playlist has been opened.
     */
    public void prevTrack() throws IOException {
        if(playlist!=null) load(playlist.getPrevSong());
    }
    
    public void nextTrack() throws IOException {
        if(playlist!=null) load(playlist.getNextSong());
    }
    
    public void skipTo(int index) throws IOException {  
        if(playlist!=null) load(playlist.skipTo(index));
    }

    public void openPlayList(PlayList pl) {
        this.playlist=pl;
    }
    
    public PlayList getPlayList() {
        return playlist;
    }
    
    public void showUp() {
        frame.setVisible(true);
        frame.requestFocus();
    }

    /**
     * The window's loadTrack is called directly on the calling thread, while loadCommandPlayList
     * queues its work on the Swing event thread.
     */
    public void loadCommandFile(final String path) {
        frame.loadTrack(-3, path, true);
    }

    public void loadCommandPlayList(final String path) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                frame.loadPlayList(new File(path));
            }
        });
    }


    
    /**
     * Stops playback, closes the window and the clip, shuts down the instance socket, then ends
     * the JVM.
     */
    public void shutDown() {
        if(playing!=0) stop();
        frame.dispose();
        if(sClip!=null) sClip.close();
        
        InstanceSocket.getInstanceSocket().shutDown();
        System.exit(0);
    }
    
    /**
     * Never returns: every 50 ms it refreshes the window and, when the audio thread has set
     * moveon, asks the window to jump one track ahead.
     */
    public void run() {
        System.out.println(Thread.currentThread().getName()+" started");
        while(true) {
            frame.updateInterface();

            if (moveon) {
                frame.jump(1);
                moveon=false;
            }

            try {Thread.sleep(50);}catch(InterruptedException ex) {}
        }
    }
    
    /**
     * Called from the audio thread. The update is queued on the Swing event thread and reads
     * playing only when it runs, so a stop that happens in between resets the bar to 0 instead.
     */
    protected void updateState(final int savpos, final int clipsize) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if(playing==1) {
                    frame.xtpslProgress.setMaximum(clipsize);
                    frame.xtpslProgress.setValue(savpos);
                } else if(playing==0) {
                    frame.xtpslProgress.setValue(0);
                }
            }
        });
    }




    /**
     * Starts java -jar modpl_updater.jar as a separate process and exits this JVM. new
     * File("").getParentFile() is null, so the child runs in this process's working directory.
     */
    public static void launchUpdater() throws Exception {
        File dir = new File("").getParentFile();
        ProcessBuilder builder = new ProcessBuilder("java", "-jar", "modpl_updater.jar");
        builder.directory(dir);
        builder.start();
        System.out.println("Exiting...");
        System.exit(0);
    }
    

    
    
    /**
     * Accepts -cleanUp anywhere in the arguments, and makes the single-instance check before any
     * window is built. -file or -playlist must be the first argument, with the path as the second.
     */
    public static void main(String args[]) {
        for(String arg : args) {
            if(arg.equals("-cleanUp")) {
                cleanUp();
                break;
            }
        }
        
        // Lets URL connections, such as track downloads, use the operating system's proxy
        // settings.
        System.setProperty("java.net.useSystemProxies", "true");

        InstanceSocket.getInstanceSocket(); //this will trigger a single instance verification.

        try {
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);
            Properties props = new Properties();
            props.put("logoString", "NMP2");
            props.put("centerWindowTitle", "on");
            props.put("menuOpaque", "off");
            props.put("menuSelectionBackgroundColor", "64 180 237");
            props.put("focusColor", "74 190 247");
            props.put("focusCellColor", "74 190 247");
            props.put("menuSelectionForegroundColor", "0 0 0");
            props.put("controlTextFont", "Tahoma PLAIN 11");
            props.put("windowTitleFont", "Michroma PLAIN 11");
            props.put("userTextFont", "Tahoma PLAIN 11");
            // If the look and feel is rejected, the error is only logged and the window opens with
            // the default one.
            HiFiLookAndFeel.setCurrentTheme(props);

            UIManager.setLookAndFeel(new HiFiLookAndFeel());
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(PlayerInterface.class.getName()).log(Level.SEVERE, null, ex);
        }

        try {
            ModPlayer player = ModPlayer.getInstance();
            if (args.length > 1) {
                if (args[0].equals("-file")) {
                    player.loadCommandFile(args[1]);
                }
                if (args[0].equals("-playlist")) {
                    player.loadCommandPlayList(args[1]);
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Copies from the slayer the effect flags the interface shows; rollBack is true when the
     * slayer reports a rollback value other than -1.
     */
    private void loadFlags(ModuleSlayer modslayer) {
        espNoteCut = modslayer.espNoteCut;
        espFineVol = modslayer.espFineVol;
        espNoteRestart = modslayer.espNoteRestart;

        espPatLoop = modslayer.espPatLoop;

        effPatJump = modslayer.effPatJump;

        rollBack = modslayer.rollBack != -1;
    }

    /**
     * rollBack is not touched here; loadFlags sets it again after a successful render.
     */
    private void clearFlags() {
        espNoteCut = false;
        espFineVol = false;
        espNoteRestart = false;
        espPatLoop = false;
        effPatJump = false;
    }
}
