/*
 * Builds tiny ProTracker, FastTracker II and Scream Tracker 3 modules in memory, byte by byte,
 * through the private Out stream, and can save one to a file, zipped or not. Each builder writes
 * the header, the order list, then the patterns, asking find for each cell's effect, and finally
 * the one 64-byte square sample. The note sits on channel 0 of row 0, while find only ever hands
 * back effects for channel 1.
 */
package ds.nfm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes small tracker modules for the tests: one looping square wave sample,
 * one note on the first row of every pattern, and the effects asked for.
 * An effect is {pattern, row, effect, parameter}, in ProTracker numbering
 * (S3M letters are numbered from A=1).
 */
public class TestModules {

    /** a ProTracker M.K. module of 4 channels */
    public static byte[] mod(String name, int[] orders, int patterns, int[]... effects) {
        Out o = new Out();
        o.text(name, 20);
        // Each of the 31 sample headers is 30 bytes; only sample 0 is 32 words long, matching the
        // 64 bytes square writes at the end.
        for (int s = 0; s < 31; s++) {
            o.text(s == 0 ? "square" : "", 22);
            o.be16(s == 0 ? 32 : 0); //length in words
            o.b(0);
            o.b(s == 0 ? 64 : 0);
            o.be16(0);
            o.be16(s == 0 ? 32 : 1); //loop length in words
        }
        o.b(orders.length);
        o.b(127);
        for (int i = 0; i < 128; i++) {
            // Only the first 128 orders fit; the rest of the table is padded with zeros.
            o.b(i < orders.length ? orders[i] : 0);
        }
        o.text("M.K.", 4);
        for (int p = 0; p < patterns; p++) {
            for (int r = 0; r < 64; r++) {
                for (int c = 0; c < 4; c++) {
                    int[] e = find(effects, p, r, c);
                    int period = (r == 0 && c == 0) ? 428 : 0;
                    int sample = period > 0 ? 1 : 0;
                    // Period and sample share four bytes: with period 428 (0x1AC) and sample 1
                    // this writes 0x01, 0xAC, then 0x10 ORed with the effect number.
                    o.b((sample & 0xF0) | (period >> 8));
                    o.b(period & 0xFF);
                    o.b(((sample & 0x0F) << 4) | (e == null ? 0 : e[2]));
                    o.b(e == null ? 0 : e[3]);
                }
            }
        }
        square(o, 64, 64);
        return o.bytes();
    }

    /** a FastTracker II module of 2 channels, its tempo in the header */
    public static byte[] xm(String name, int[] orders, int patterns, int bpm, int[]... effects) {
        Out o = new Out();
        o.text("Extended Module: ", 17);
        o.text(name, 20);
        o.b(0x1A);
        o.text("FastTracker v2.00", 20);
        o.le16(0x0104);
        // The header size runs from this field up to the end of the 256-byte order table.
        o.le32(276);
        o.le16(orders.length);
        o.le16(0);
        o.le16(2);
        o.le16(patterns);
        o.le16(1);
        o.le16(1);
        o.le16(6);
        o.le16(bpm);
        for (int i = 0; i < 256; i++) {
            o.b(i < orders.length ? orders[i] : 0);
        }
        for (int p = 0; p < patterns; p++) {
            o.le32(9);
            o.b(0);
            o.le16(64);
            // Packed size is the unpacked grid, 64 rows by 2 channels by 5 bytes, so 640.
            o.le16(64 * 2 * 5);
            for (int r = 0; r < 64; r++) {
                for (int c = 0; c < 2; c++) {
                    int[] e = find(effects, p, r, c);
                    o.b(r == 0 && c == 0 ? 49 : 0);
                    o.b(r == 0 && c == 0 ? 1 : 0);
                    o.b(0);
                    o.b(e == null ? 0 : e[2]);
                    o.b(e == null ? 0 : e[3]);
                }
            }
        }
        o.le32(263);
        o.text("square", 22);
        o.b(0);
        o.le16(1);
        // 4+22+1+2+4 bytes above plus the 230 zeros below make the 263 declared, and the sample
        // header that follows adds up to 40.
        o.le32(40);
        o.zeros(96 + 48 + 48 + 2 + 6 + 2 + 4 + 2 + 22);
        o.le32(64);
        o.le32(0);
        o.le32(64);
        o.b(64);
        o.b(0);
        o.b(1); //forward loop, 8 bits
        o.b(128);
        o.b(0);
        o.b(0);
        o.text("square", 22);
        for (int i = 0; i < 64; i++) { //delta coded
            // Each byte is a difference from the one before, so the samples run 64 for the first
            // 32, then 64-128 = -64 for the rest.
            o.b(i == 0 ? 64 : i == 32 ? -128 : 0);
        }
        return o.bytes();
    }

    /** a Scream Tracker 3 module of 2 channels, its tempo in the header */
    public static byte[] s3m(String name, int[] orders, int patterns, int bpm, int[]... effects) {
        // The order count is kept even and larger than the list, so at least one 255 follows the
        // orders: 3 orders give 4, and 2 orders give 4 too.
        int ordnum = orders.length + (orders.length % 2 == 0 ? 2 : 1);
        int head = 0x60 + ordnum + 2 + 2 * patterns;
        // Offsets are stored divided by 16, so the instrument is aligned up: 3 orders and 2
        // patterns give head 106, insAt 112, sampleAt 192, patAt 256.
        int insAt = (head + 15) / 16 * 16;
        int sampleAt = insAt + 80;
        int patAt = sampleAt + 64;
        Out o = new Out();
        o.text(name, 28);
        o.b(0x1A);
        o.b(16);
        o.le16(0);
        o.le16(ordnum);
        o.le16(1);
        o.le16(patterns);
        o.le16(0);
        o.le16(0x1320);
        o.le16(2);
        o.text("SCRM", 4);
        o.b(64);
        o.b(6);
        o.b(bpm);
        o.b(0xB0);
        o.b(0);
        o.b(0);
        o.zeros(10);
        o.b(0);
        o.b(8);
        for (int i = 2; i < 32; i++) {
            o.b(255);
        }
        for (int i = 0; i < ordnum; i++) {
            o.b(i < orders.length ? orders[i] : 255);
        }
        o.le16(insAt / 16);
        Out pats = new Out();
        for (int p = 0; p < patterns; p++) {
            // A pattern's pointer comes from the packed bytes of the patterns before it, so it
            // must be taken before this pattern is added.
            o.le16((patAt + pats.size()) / 16);
            Out pat = new Out();
            for (int r = 0; r < 64; r++) {
                if (r == 0) {
                    // Row 0 opens with a channel-0 entry carrying a note and sample 1; an effect
                    // entry is 0x80 ORed with its channel, and a 0 ends each row.
                    pat.b(0x20);
                    pat.b(0x41);
                    pat.b(1);
                }
                for (int c = 0; c < 2; c++) {
                    int[] e = find(effects, p, r, c);
                    if (e != null) {
                        pat.b(0x80 | c);
                        pat.b(e[2]);
                        pat.b(e[3]);
                    }
                }
                pat.b(0);
            }
            // The stored length counts its own two bytes.
            pats.le16(pat.size() + 2);
            pats.add(pat.bytes());
            // Pads each pattern to 16 bytes: a total of 70 adds 10, and a total of 80 adds none.
            pats.zeros((16 - pats.size() % 16) % 16);
        }
        o.zeros(insAt - o.size());
        o.b(1);
        o.text("square.raw", 12);
        o.b(0);
        o.le16(sampleAt / 16);
        o.le32(64);
        o.le32(0);
        o.le32(64);
        o.b(64);
        o.b(0);
        o.b(0);
        o.b(1);
        o.le32(8363);
        o.zeros(12);
        o.text("square", 28);
        o.text("SCRS", 4);
        for (int i = 0; i < 64; i++) { //unsigned
            // Unsigned samples centre on 128, so the wave is 128+64 then 128-64.
            o.b(i < 32 ? 192 : 64);
        }
        o.add(pats.bytes());
        // If the module is already longer, the loop in zeros does not run and nothing is added.
        o.zeros(1100 - o.size()); //javamod reads a ProTracker id at 1080 first
        return o.bytes();
    }

    /** writes the module into the folder, zipped or not */
    public static File write(File dir, String fileName, byte[] module, boolean zipped) throws IOException {
        File f = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The zip entry is named after the file, with every ".zip" turned into ".mod",
            // whatever kind of module it holds.
            out.write(zipped ? zip(fileName.replace(".zip", ".mod"), module) : module);
        }
        return f;
    }

    public static byte[] zip(String entryName, byte[] module) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(module);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * The first match wins, so a later effect for the same pattern and row is ignored.
     */
    private static int[] find(int[][] effects, int p, int r, int c) {
        for (int[] e : effects) {
            if (e[0] == p && e[1] == r && c == 1) {
                return e;
            }
        }
        return null;
    }

    private static void square(Out o, int length, int volume) {
        for (int i = 0; i < length; i++) {
            // Out keeps only the low 8 bits, so -64 is stored as 0xC0, a signed sample value.
            o.b(i < length / 2 ? volume : -volume);
        }
    }

    private static class Out extends ByteArrayOutputStream {
        void b(int v) { write(v); }
        void be16(int v) { b(v >> 8); b(v); }
        void le16(int v) { b(v); b(v >> 8); }
        void le32(int v) { le16(v); le16(v >> 16); }
        void zeros(int n) { for (int i = 0; i < n; i++) b(0); }
        void add(byte[] a) { write(a, 0, a.length); }
        void text(String s, int n) {
            // Strings are cut or padded with zeros to n bytes; each char loses all but its low 8
            // bits.
            for (int i = 0; i < n; i++) b(i < s.length() ? s.charAt(i) : 0);
        }
        byte[] bytes() { return toByteArray(); }
    }
}
