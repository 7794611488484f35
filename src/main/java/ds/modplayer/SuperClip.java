/*
 * Streams a rendered 16-bit mono PCM buffer to a sound output line on its own thread.
 * launchClipper starts run, which opens the line and then copies the stream in chunks while the
 * owning player's play state is 1. Along the way it reports progress back to the player, and at
 * the end of the buffer it decides whether to loop, stop or flag the next track. Volume changes
 * requested from other threads are applied between chunks through the line's master gain.
 */
package ds.modplayer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JOptionPane;

public class SuperClip implements Runnable {

    ModPlayer player;
    /**
     * Set in run after the line opens.
     */
    FloatControl volControl;

    int skiprate = 0;
    int clipsize = 0;
    Thread cliper;
    SourceDataLine source = null;
    InputStream stream;

    /**
     * Byte offset a loop restarts from; 0 means restart from the beginning.
     */
    int rollBackPos = 0;
    /**
     * Remaining-byte count below which a repeating track jumps back early; compared with
     * stream.available().
     */
    int rollBackTrig = 0;
    
    /**
     * volatile because requestGainChange runs on other threads while the audio thread reads the
     * flag.
     */
    volatile boolean changeGain = false;

    public SuperClip(byte[] in, int clipsize, int skiprate, ModPlayer player) {
        this.player = player;
        this.skiprate = skiprate;
        // The stream covers only the first clipsize bytes of the array.
        this.stream = new ByteArrayInputStream(in, 0, clipsize);
        this.clipsize = clipsize;
    }

    public SuperClip(InputStream linein, int clipsize, int skiprate, ModPlayer player) {
        this.player = player;
        this.skiprate = skiprate;
        this.stream = linein;
        this.clipsize = clipsize;
    }

    /**
     * Runs until the player's play state leaves 1. If the line cannot be opened, the state is set
     * to 0 and the loop is skipped; stopping the null line then shows a no-audio-output dialog and
     * exits with status 1.
     */
    public void run() {
        try {
            AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                    skiprate,
                    16, 1, 2, skiprate, false);
            DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class, format);

            source = (SourceDataLine) AudioSystem.getLine(dataLineInfo);
            source.open(format);
            source.start();

            volControl = (FloatControl) source.getControl(FloatControl.Type.MASTER_GAIN);
            // Forces the player's current volume onto the new line in the first iteration.
            changeGain = true;

            System.out.println("Opening audio line...");

        } catch (Exception exception) {
            player.setPlayState(0);
        }

        System.out.println("On playback...");

        byte[] buf;
        int n;

        boolean restart = false;

        while (player.getPlayState() == 1) {


            try {

                if (changeGain) {
                    changeGain = false;
                    adjustGain(player.volume);
                }

                // Bytes consumed so far, the unit used for savpos and the progress bar.
                player.savpos = clipsize - stream.available();
                player.updateState(player.savpos, clipsize);


                // At 44100 this is 44100*10000/44100*2 = 20000 bytes, that is 10000 samples or
                // about 0.23 s per chunk.
                int maxBytes = (skiprate * 10000 / 44100 * 2);

                int av = stream.available();

                // Rounds an odd count up so the buffer length stays even.
                if (av % 2 != 0) {
                    av++;
                }
                buf = new byte[av > maxBytes ? maxBytes : av];

                n = stream.read(buf, 0, buf.length);

                // At the end of the buffer, repeat loops, a normal track sets moveon and ends this
                // thread, and custom stops playback.
                if (n <= 0) {
                    if (player.repeat) {
                        restart = true;
                    } else if (!player.custom) {
                        player.moveon = true;
                        break;
                    } else {
                        player.setPlayState(0);
                    }
                } else if (rollBackPos != 0 && av < rollBackTrig) {
                    if (player.repeat) {
                        restart = true;
                    }
                }

                // Writes the chunk already read, rewinds, skips to rollBackPos when set, and reads
                // the first chunk of the loop, which the write below plays.
                if (restart) {
                    if (n != -1) {
                        source.write(buf, 0, n);
                    }
                    stream.reset();
                    if (rollBackPos != 0) {
                        stream.skip(rollBackPos);
                    }
                    av = stream.available();
                    if (av % 2 != 0) {
                        av++;
                    }
                    buf = new byte[av > maxBytes ? maxBytes : av];
                    n = stream.read(buf, 0, buf.length);


                    restart = false;
                }

                    source.write(buf, 0, n);

            } catch (Exception exception) {
                System.out.println("Play error: " + exception);

                player.setPlayState(0);
            }
        }

        try {
            System.out.println("Stopping audio line...");
            source.stop();
        } catch(NullPointerException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null,"There is no audio output available.\nPlease check your connections and drivers,\nrestart your PC and try again.","Unable to play mod files", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
        source.close();
        source = null;

        System.out.println("Audio line closed.");
    }

    /**
     * Each call starts a new thread; play stops the previous one first.
     */
    public void launchClipper() {
        cliper = new Thread(this, "Audio Stream");
        cliper.start();
    }

    /**
     * Closes only the stream; run closes the line when it exits.
     */
    public void close() {
        try {
            stream.close();
            stream = null;
        } catch (Exception exception) {
        }
    }

    /**
     * Maps volume 0..1 onto the top two fifths of the gain range. With a minimum of -80 dB,
     * minGain is 80, so volume 1 gives 0 dB, 0.5 gives -16 dB and 0 gives the minimum of -80 dB.
     */
    protected void adjustGain(float volume) {
        if (source != null) {
            float minGain = -volControl.getMinimum();
            float newGain = volume > 0 ?
                (-(minGain * 2f / 5f) + volume * (minGain * 2f / 5f)) :
                -minGain;

            volControl.setValue(newGain);
        }
    }

    /**
     * Only sets the flag; the audio thread applies the change before its next chunk.
     */
    void requestGainChange() {
        changeGain = true;
    }
}
