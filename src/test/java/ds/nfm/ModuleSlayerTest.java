/*
 * Tests `ModuleLoader` and `ModuleSlayer`: rendered length against byte rate and tempo, roll-back
 * points from position jumps, effect flags, gain with clipping, and which inputs `loadMod`
 * accepts. Each case builds a tiny module with `TestModules`, loads and prepares it through
 * `render`, renders it to a temp file and checks the slayer's fields. Expected lengths are counted
 * in bytes as whole patterns from `pattern` plus one extra tick.
 */
package ds.nfm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.nfm.mod.ModSlayer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine's rules: what it renders, how long, where it rolls back, and what it loads.
 */
class ModuleSlayerTest {

    /**
     * Not static, so each test gets a fresh folder.
     */
    @TempDir
    File dir;

    /** bytes of a pattern of 64 rows at speed 6, by the bytes of a tick */
    static int pattern(int tick) {
        // At 1764 bytes a tick, a pattern is 64 × 6 × 1764 = 677376 bytes.
        return 64 * 6 * tick;
    }

    /**
     * Every call writes `buffer.bits` again, so the file holds the last render of the test; the
     * final check shows `oln` is the byte count actually written.
     */
    ModuleSlayer render(byte[] module, int samplingrate, int gain, int bpm) throws IOException {
        Module mod = ModuleLoader.loadMod("test", module, false);
        ModuleSlayer slayer = ModuleLoader.prepareSlayer(mod, samplingrate, gain, bpm);
        File buffer = new File(dir, "buffer.bits");
        slayer.turnbytesNormFile(buffer, true);
        assertEquals(slayer.oln, buffer.length());
        return slayer;
    }

    @Test
    void lengthFollowsTheByteRateAndTheModTempo() throws IOException {
        // At the first rate, two patterns plus the lead tick give 2 × 677376 + 1764 = 1356516
        // bytes.
        byte[] song = TestModules.mod("two", new int[]{0, 1}, 2);
        //88200 bytes a second: a tick of 125 BPM is 882 frames, 1764 bytes (one before the first row)
        assertEquals(2 * pattern(1764) + 1764, render(song, 88200, 270, 125).oln);
        //speed 2: half the bytes
        assertEquals(2 * pattern(882) + 882, render(song, 44100, 270, 125).oln);
        //Default BPM 250
        assertEquals(2 * pattern(882) + 882, render(song, 88200, 270, 250).oln);
    }

    @Test
    void xmAndS3mKeepTheTempoOfTheirHeader() throws IOException {
        // The `bpm` argument of 60 plays no part in these lengths, which follow the 150 of the
        // headers.
        ModuleSlayer xm = render(TestModules.xm("xm", new int[]{0}, 1, 150), 88200, 270, 60);
        ModuleSlayer s3m = render(TestModules.s3m("s3m", new int[]{0}, 1, 150), 88200, 270, 60);
        //150 BPM: 735 frames a tick
        assertEquals(pattern(1470) + 1470, xm.oln);
        assertEquals(pattern(1470) + 1470, s3m.oln);
        // Only the MOD gets the `ModSlayer` subclass; XM and S3M are rendered by the base class.
        assertSame(ModuleSlayer.class, xm.getClass());
        assertSame(ModuleSlayer.class, s3m.getClass());
        assertSame(ModSlayer.class, render(TestModules.mod("mod", new int[]{0}, 1), 88200, 270, 125).getClass());
    }

    @Test
    void rollBackPoints() throws IOException {
        //orders 0 1 2, the last one jumps back to 1: it ends at that jump
        ModuleSlayer jump = render(TestModules.mod("jump", new int[]{0, 1, 2}, 3, new int[]{2, 63, 0xB, 1}), 88200, 270, 125);
        // `rollBack` is the order jumped back to, `rollBackPos` the byte where that order starts
        // (one pattern plus the lead tick), and `rollBackTrig` the byte where the jump fires.
        assertEquals(1, jump.rollBack);
        assertEquals(pattern(1764) + 1764, jump.rollBackPos);
        assertEquals(3 * pattern(1764) + 1764, jump.rollBackTrig);
        assertEquals(jump.oln, jump.rollBackTrig);
        //the same in S3M, its jump effect being B too
        ModuleSlayer s3m = render(TestModules.s3m("jump", new int[]{0, 1}, 2, 125, new int[]{1, 63, 2, 1}), 88200, 270, 125);
        assertEquals(1, s3m.rollBack);
        assertEquals(pattern(1764) + 1764, s3m.rollBackPos);
        //a position that jumps to itself
        assertEquals(2, render(TestModules.mod("self", new int[]{0, 1, 2}, 3, new int[]{2, 63, 0xB, 2}), 88200, 270, 125).rollBack);
        //a song that ends by itself, and one whose pattern loop goes back in the same position
        assertEquals(-1, render(TestModules.mod("plain", new int[]{0, 1}, 2), 88200, 270, 125).rollBack);
        // E60 at row 1 and E62 at row 3 replay rows 1 to 3 twice, adding 2 × 3 rows × 6 ticks ×
        // 1764 bytes, and this is not a roll-back.
        ModuleSlayer loop = render(TestModules.mod("loop", new int[]{0}, 1, new int[]{0, 1, 0xE, 0x60}, new int[]{0, 3, 0xE, 0x62}), 88200, 270, 125);
        assertEquals(-1, loop.rollBack);
        assertEquals(pattern(1764) + 2 * 3 * 6 * 1764 + 1764, loop.oln);
    }

    @Test
    void flagsComeFromTheModPatterns() throws IOException {
        ModuleSlayer all = render(TestModules.mod("all", new int[]{0, 1}, 2, new int[]{0, 1, 0xE, 0xC3}, new int[]{0, 2, 0xE, 0xA1},
                new int[]{0, 3, 0xE, 0xD2}, new int[]{0, 4, 0xE, 0x60}, new int[]{1, 63, 0xB, 1}), 88200, 270, 125);
        assertTrue(all.espNoteCut && all.espFineVol && all.espNoteRestart && all.espPatLoop && all.effPatJump);
        // An EBx alone sets only `espFineVol`, so either fine volume direction counts.
        ModuleSlayer fine = render(TestModules.mod("fine", new int[]{0}, 1, new int[]{0, 2, 0xE, 0xB1}), 88200, 270, 125);
        assertTrue(fine.espFineVol);
        assertFalse(fine.espNoteCut || fine.espNoteRestart || fine.espPatLoop || fine.effPatJump);
    }

    @Test
    void gainScalesTheMixAndTheOutputIsClipped() throws IOException {
        byte[] song = TestModules.mod("gain", new int[]{0}, 1);
        int omax = render(song, 88200, 270, 125).omax;
        // `omax` is the peak before clipping; doubling the gain doubles it, within 2.
        assertEquals(2 * omax, render(song, 88200, 540, 125).omax, 2);
        ModuleSlayer loud = render(song, 88200, 270 * 4, 125);
        assertTrue(loud.omax > 32767);
        // Reads back the last render, the loud one, as little-endian 16-bit samples: they are held
        // to 32767 even though `omax` goes past it, and the delta allows for a clipped -32768.
        ShortBuffer pcm = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "buffer.bits").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int max = 0;
        while (pcm.hasRemaining()) {
            max = Math.max(max, Math.abs(pcm.get()));
        }
        assertEquals(32767, max, 1);
    }

    @Test
    void loadsRawAndZippedModules() throws IOException {
        byte[] song = TestModules.mod("Song Name", new int[]{0}, 1);
        // Three paths: a raw file, a zipped file, and zipped bytes with the flag true; `data`
        // holds the unzipped module in each case.
        Module raw = ModuleLoader.loadMod(TestModules.write(dir, "song.mod", song, false).getPath());
        Module zip = ModuleLoader.loadMod(TestModules.write(dir, "song.zip", song, true).getPath());
        Module online = ModuleLoader.loadMod("song", TestModules.zip("song.mod", song), true);
        for (Module m : new Module[]{raw, zip, online}) {
            assertEquals("Song Name", m.getName());
            assertEquals(4, m.getNumtracks());
            assertEquals("ProTracker", m.getTracker());
            assertArrayEquals(song, m.data);
        }
    }

    @Test
    void refusesWhatIsNoModule() throws IOException {
        String message = "The file is damaged or does not contain a supported module format.";
        File text = new File(dir, "text.mod");
        Files.write(text.toPath(), "no module here, only text".getBytes());
        assertEquals(message, assertThrows(IOException.class, () -> ModuleLoader.loadMod(text.getPath())).getMessage());
        // Ten zero bytes given as zipped data fail with the same message as the text file.
        assertEquals(message, assertThrows(IOException.class, () -> ModuleLoader.loadMod("x", new byte[10], true)).getMessage());
    }
}
