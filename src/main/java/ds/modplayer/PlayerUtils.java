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

    public static String getSoundtrack(String STAGE) {
        try {
            URL url = new URL("http://multiplayer.needformadness.com/tracks/" + STAGE.replace(' ', '_') + ".radq?reqlo=" + (int) (Math.random() * 1000));
            byte[] zbuf = download(url);
            int length = zbuf.length;

            ZipInputStream bufzip_0 = null;

            if (zbuf[0] == 0x50 && zbuf[1] == 0x4b && zbuf[2] == 0x3) {
                bufzip_0 = new ZipInputStream(new ByteArrayInputStream(zbuf));
            } else {
                // the data is padded: skip 20 bytes at the start, 40 after the first 500 bytes
                byte[] zbufNEW = new byte[length - 40];

                int stid = 20;
                for (int szz = 0; szz < (length - 40); szz++) {

                    if (szz >= 500) {
                        stid = 40;
                    }
                    zbufNEW[szz] = zbuf[szz + stid];
                }

                bufzip_0 = new ZipInputStream(new ByteArrayInputStream(zbufNEW));
            }

            ZipEntry qll = bufzip_0.getNextEntry();
            if (qll != null) {
                String Cyor = "";
                // the entry name holds the size of the stage script
                int dic = Integer.valueOf(qll.getName());

                byte b[] = new byte[dic];
                int read = 0, nread;
                for (; dic > 0; dic -= nread) {
                    nread = bufzip_0.read(b, read, dic);
                    read += nread;
                }
                String stagescript = new String(b);
                stagescript += "\n";

                String md = "";

                int start = 0;
                int flin = stagescript.indexOf("\n", start);

                while (flin != -1 && start < stagescript.length()) {

                    md = stagescript.substring(start, flin);
                    md = md.trim();

                    start = flin + 1;
                    flin = stagescript.indexOf("\n", start);

                    if (md.startsWith("soundtrack")) {
                        Cyor = getSvalue("soundtrack", md, 0);
                    }
                }
                return Cyor;
            } else {
                System.out.println("Unable to import soundtrack from the stage " + STAGE + ". File may be damaged or the connection fell down.");
                return "";
            }
        } catch (Exception exception) {
            if (STAGE != null) {
                if (("" + exception).indexOf("FileNotFound") != -1) {
                    JOptionPane.showMessageDialog(null, "The stage " + STAGE + " was not found in the server.", "Oops!", JOptionPane.ERROR_MESSAGE);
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
        URLConnection con = url.openConnection();
        int length = con.getContentLength();
        try (DataInputStream in = new DataInputStream(con.getInputStream())) {
            byte[] data = length < 0 ? in.readAllBytes() : new byte[length];
            if (length > 0) in.readFully(data);
            return data;
        }
    }

    public static String getSvalue(String ID, String SID, int pos) {
        String wst = "";
        int ind = 0;

        for (int tt = ID.length() + 1; (tt < SID.length()) && (ind <= pos); tt++) {
            String tp = SID.charAt(tt) + "";

            if (tp.equals(",") || tp.equals(")")) {
                ind++;
            } else if (ind == pos) {
                wst += tp;
            }
        }
        return wst;
    }

    public static int getInt(String ID, String SID, int pos) {
        int wst = -1;
        try {
            wst = Integer.parseInt(getSvalue(ID, SID, pos));
        } catch (Exception exception) {
        }
        return wst;
    }

    public static String getSvalue(String SID, int pos) {
        String wst = "";
        try {
            int ind = 0;
            // 0: value not reached yet, 1: reading the value, 2: value finished
            int state = 0;
            String tp = "";
            String value = "";

            for (int tt = 0; (tt < SID.length()) && state != 2; tt++) {
                tp = SID.charAt(tt) + "";

                if (tp.equals("|")) {
                    ind++;

                    if (state == 1 || ind > pos) {
                        state = 2;
                    }
                } else if (ind == pos) {
                    value += tp;
                    state = 1;
                }

            }

            wst = value;
        } catch (Exception exception) {
        }

        return wst;
    }
}
