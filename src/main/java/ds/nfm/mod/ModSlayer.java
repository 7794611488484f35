/*
 * Slayer for ProTracker modules: its mixer is a ProTrackerMixer whose initializeMixer forces the
 * tempo to the given BPM, and the constructor scans every pattern once to set the effect flags
 * inherited from ModuleSlayer.
 */
package ds.nfm.mod;

import ds.nfm.Module;
import ds.nfm.ModuleSlayer;

import de.quippy.javamod.multimedia.mod.loader.pattern.Pattern;
import de.quippy.javamod.multimedia.mod.loader.pattern.PatternElement;
import de.quippy.javamod.multimedia.mod.loader.pattern.PatternRow;
import de.quippy.javamod.multimedia.mod.mixer.BasicModMixer;
import de.quippy.javamod.multimedia.mod.mixer.ProTrackerMixer;

/**
 * Slayer for ProTracker modules: they have no tempo in their header,
 * so the song starts at the BPM given. It also reads which effects
 * the song's patterns use.
 */
public class ModSlayer extends ModuleSlayer {

    int bpm;

    public ModSlayer(Module mod, int samplingrate, int gain, int bpm) {
        super(mod, samplingrate, gain);
        this.bpm = bpm;
        readFlags();
    }

    @Override
    protected BasicModMixer getMixer() {
        BasicModMixer mixer = new ProTrackerMixer(song, samplingrate / 2, 0, 0) {
            @Override
            public void initializeMixer() {
                super.initializeMixer();
                // Must follow super.initializeMixer(), which sets its own tempo; samplePerTicks is
                // recomputed so the tick length follows the new BPM.
                currentBPM = bpm;
                samplePerTicks = calculateSamplesPerTick();
            }
        };
        mixer.initializeMixer();
        return mixer;
    }

    private void readFlags() {
        for (Pattern pattern : song.getPatternContainer().getPattern()) {
            for (PatternRow row : pattern.getPatternRow()) {
                for (PatternElement element : row.getPatternElement()) {
                    int effect = element.getEffekt();
                    // The high nibble of the operand picks the Exx sub-effect: operand 0xC3 gives
                    // 0xC, a note cut.
                    int op = element.getEffektOp() >> 4;
                    // Effect 0x0B is the pattern jump, also the one the base class looks for at
                    // the song's end.
                    if (effect == 0x0B) {
                        effPatJump = true;
                    } else if (effect == 0x0E) {
                        espNoteCut |= op == 0xC;
                        espFineVol |= op == 0xA || op == 0xB;
                        espNoteRestart |= op == 0xD;
                        espPatLoop |= op == 0x6;
                    }
                }
            }
        }
    }
}
