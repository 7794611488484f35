/*
 * Contract for a playlist entry: a download URL or local path, whether it is online or zipped, and
 * its filename.
 */
package ds.modplayer.playlist;

import java.net.MalformedURLException;
import java.net.URL;

public interface PlayEntry {
    public URL getModURL() throws MalformedURLException;
    public String getModPath();
    public boolean isOnline();
    public boolean isZipped();
    public String getFileName();
}
