/*
 * Fetches stage data from a server and parses text fields. getSoundtrack downloads a stage archive
 * with download, unpacks the first zip entry as a text script and pulls the soundtrack name out of
 * its lines with getSvalue. getInt and the pipe-based getSvalue parse fields from other comma- or
 * pipe-separated lines in the same manner.
 */
package ds.modplayer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;

public class PlayerUtils {

    /**
     * Returns the soundtrack name, or an empty string when there is no such line, the archive has
     * no entry, or anything fails; a missing stage or unknown host also shows an error dialog. The
     * random 0–999 number in the query makes each request URL differ.
     */
    public static String getSoundtrack(String stage) {
        try {
            URL url = new URL("http://multiplayer.needformadness.com/tracks/" + stage.replace(' ', '_') + ".radq?reqlo=" + (int) (Math.random() * 1000));
            byte[] zbuf = download(url);
            int length = zbuf.length;

            ZipInputStream zip = null;

            // The first three bytes match a zip local file header, so the data is read as it is.
            if (zbuf[0] == 0x50 && zbuf[1] == 0x4b && zbuf[2] == 0x3) {
                zip = new ZipInputStream(new ByteArrayInputStream(zbuf));
            } else {
                // the data is padded: skip 20 bytes at the start, 40 after the first 500 bytes
                byte[] unpadded = new byte[length - 40];

                int skip = 20;
                // Example: output byte 0 comes from input byte 20 and byte 499 from 519, then byte
                // 500 from 540. Input bytes 0–19 and 520–539 are dropped, so the output is 40
                // bytes shorter.
                for (int i = 0; i < (length - 40); i++) {

                    if (i >= 500) {
                        skip = 40;
                    }
                    unpadded[i] = zbuf[i + skip];
                }

                zip = new ZipInputStream(new ByteArrayInputStream(unpadded));
            }

            ZipEntry entry = zip.getNextEntry();
            if (entry != null) {
                String soundtrack = "";
                // the entry name holds the size of the stage script
                int size = Integer.valueOf(entry.getName());

                byte b[] = new byte[size];
                int read = 0, nread;
                // Keeps reading until size bytes are collected, because one read call may return
                // fewer.
                for (; size > 0; size -= nread) {
                    nread = zip.read(b, read, size);
                    read += nread;
                }
                String stagescript = new String(b);
                // The trailing newline lets the loop see the last line too.
                stagescript += "\n";

                String line = "";

                int start = 0;
                int end = stagescript.indexOf("\n", start);

                while (end != -1 && start < stagescript.length()) {

                    line = stagescript.substring(start, end);
                    line = line.trim();

                    start = end + 1;
                    end = stagescript.indexOf("\n", start);

                    // If several lines start with soundtrack, the last one wins.
                    if (line.startsWith("soundtrack")) {
                        soundtrack = getSvalue("soundtrack", line, 0);
                    }
                }
                return soundtrack;
            } else {
                System.out.println("Unable to import soundtrack from the stage " + stage + ". File may be damaged or the connection fell down.");
                return "";
            }
        } catch (Exception exception) {
            if (stage != null) {
                if (("" + exception).indexOf("FileNotFound") != -1) {
                    JOptionPane.showMessageDialog(null, "The stage " + stage + " was not found in the server.", "Oops!", JOptionPane.ERROR_MESSAGE);
                }
                if (("" + exception).indexOf("UnknownHostException") != -1) {
                    JOptionPane.showMessageDialog(null, "Unable to get the requested stage. Connection lost!", "Connection Error", JOptionPane.ERROR_MESSAGE);
                }
            }
            return "";
        }
    }

    /** the whole file at the URL, over one connection; with no length given, it is read to its end */
    public static byte[] download(URL url) throws IOException {
        // A length of 0 gives an empty array without reading; otherwise readFully throws
        // EOFException if the stream ends early.
        URLConnection con = url.openConnection();
        int length = con.getContentLength();
        try (DataInputStream in = new DataInputStream(con.getInputStream())) {
            byte[] data = length < 0 ? in.readAllBytes() : new byte[length];
            if (length > 0) in.readFully(data);
            return data;
        }
    }

    /**
     * Scanning starts just past the name and the character after it, and each comma or closing
     * bracket ends a field. Example: for soundtrack(song,1), pos 0 gives song and pos 1 gives 1; a
     * missing field gives an empty string.
     */
    public static String getSvalue(String name, String line, int pos) {
        String value = "";
        int index = 0;

        for (int i = name.length() + 1; (i < line.length()) && (index <= pos); i++) {
            String c = line.charAt(i) + "";

            if (c.equals(",") || c.equals(")")) {
                index++;
            } else if (index == pos) {
                value += c;
            }
        }
        return value;
    }

    /**
     * Returns -1 when the field is missing or not a number, so this cannot be told apart from a
     * stored -1.
     */
    public static int getInt(String name, String line, int pos) {
        int value = -1;
        try {
            value = Integer.parseInt(getSvalue(name, line, pos));
        } catch (Exception exception) {
        }
        return value;
    }

    /**
     * Example: a|bc|d with pos 1 gives bc. An empty field, as in a||d, gives an empty string,
     * because the next pipe pushes index past pos.
     */
    public static String getSvalue(String line, int pos) {
        String value = "";
        try {
            int index = 0;
            // 0: value not reached yet, 1: reading the value, 2: value finished
            int state = 0;
            String c = "";

            for (int i = 0; (i < line.length()) && state != 2; i++) {
                c = line.charAt(i) + "";

                if (c.equals("|")) {
                    index++;

                    if (state == 1 || index > pos) {
                        state = 2;
                    }
                } else if (index == pos) {
                    value += c;
                    state = 1;
                }

            }
        } catch (Exception exception) {
        }

        return value;
    }
}
