package ds.nfm;

import de.quippy.javamod.multimedia.mod.loader.pattern.PatternElement;
import de.quippy.javamod.multimedia.mod.loader.pattern.PatternRow;
import de.quippy.javamod.multimedia.mod.loader.tracker.ScreamTrackerMod;
import de.quippy.javamod.multimedia.mod.mixer.BasicModMixer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Renders a module into a stream of signed 16 bits little endian mono PCM.
 * The stream ends where the song ends or jumps back to an order position
 * already played; that position is its roll back point.
 */
public class ModuleSlayer {

    /** bytes written */
    public int oln = 0;
    /** largest absolute sample of the mix at this gain, before clipping */
    public int omax = 0;
    /** order position that the jump at the song's end goes back to, -1 if none */
    public int rollBack = -1;
    /** byte offset where the roll back position first began */
    public int rollBackPos = 0;
    /** byte offset of the jump back */
    public int rollBackTrig = 0;

    /* effects used by the song's patterns */
    public boolean espNoteCut = false;
    public boolean espFineVol = false;
    public boolean espNoteRestart = false;
    public boolean espPatLoop = false;
    public boolean effPatJump = false;

    /** the song, as read by the decoder */
    protected de.quippy.javamod.multimedia.mod.loader.Module song;
    /** bytes a second of the stream: the mix runs at half of it, in frames */
    protected int samplingrate;
    /** linear factor on the mix, 256 keeps its level */
    protected int gain;

    public ModuleSlayer(Module mod, int samplingrate, int gain) {
        this.song = mod.song;
        this.samplingrate = samplingrate;
        this.gain = gain;
    }

    /** makes the mixer, ready to play from the song's start */
    protected BasicModMixer getMixer() {
        BasicModMixer mixer = song.getModMixer(samplingrate / 2, 0, 0);
        mixer.initializeMixer();
        return mixer;
    }

    /**
     * renders the whole song once into a file
     *
     * @param normalize the gain is chosen by the caller, omax is measured
     * anyway
     */
    public void turnbytesNormFile(File file, boolean normalize) throws IOException {
        song.resetLoopRecognition();
        BasicModMixer mixer = getMixer();
        Field ticklength;
        try {
            ticklength = BasicModMixer.class.getDeclaredField("samplePerTicks");
            ticklength.setAccessible(true);
        } catch (NoSuchFieldException ex) {
            throw new IOException(ex);
        }
        int jump = song instanceof ScreamTrackerMod ? 2 : 0x0B;
        int length = song.getSongLength();
        int[] began = new int[256];
        int[] left = new int[samplingrate];
        int[] right = new int[samplingrate];
        byte[] buf = new byte[samplingrate * 2];
        boolean jumped = false;
        //the mixer shows the next row to play, the one before it has just begun
        int pos = 0, row = 0;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            while (true) {
                int n;
                try {
                    //one tick at a time: each row event falls between two calls
                    n = mixer.mixIntoBuffer(left, right, ticklength.getInt(mixer) + 17);
                } catch (IllegalAccessException ex) {
                    throw new IOException(ex);
                }
                if (n <= 0) {
                    break;
                }
                for (int i = 0; i < n; i++) {
                    int sample = (int) (((long) left[i] + right[i]) * gain >> 17);
                    omax = Math.max(omax, Math.abs(sample));
                    sample = Math.max(-32768, Math.min(32767, sample));
                    buf[i * 2] = (byte) sample;
                    buf[i * 2 + 1] = (byte) (sample >> 8);
                }
                out.write(buf, 0, n * 2);
                oln += n * 2;

                int at = mixer.getCurrentPatternPosition();
                int newpos = at >>> 24, newrow = (at >> 8) & 0xFF;
                if (newpos == pos && newrow == row) {
                    continue;
                }
                if (jumped) {
                    //the row with the jump has been played
                    rollBackTrig = oln;
                    break;
                }
                if (newpos != pos || newrow <= row) {
                    //the row just played left its pattern: back to a played position, the song ends
                    if (newpos < length && song.isArrangementPositionPlayed(newpos) && hasEffect(pos, row, jump)) {
                        rollBack = newpos;
                        rollBackPos = began[newpos];
                        jumped = true;
                    }
                } else if (newpos != 0 && began[newpos] == 0) {
                    //the first row event of a position: it begins here
                    began[newpos] = oln;
                }
                pos = newpos;
                row = newrow;
            }
        }
    }

    /** true if the row of that order position holds the effect */
    boolean hasEffect(int pos, int row, int effect) {
        int pattern = song.getArrangement()[pos];
        PatternRow patternRow = song.getPatternContainer().getPatternRow(pattern, row);
        for (PatternElement element : patternRow.getPatternElement()) {
            if (element.getEffekt() == effect) {
                return true;
            }
        }
        return false;
    }
}
