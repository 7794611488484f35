/*
 * Checks `DialogFileFilter`: its description lists the extensions after the given text, and
 * `accept` takes files with those extensions in any letter case as well as directories.
 */
package ds.modplayer.comps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DialogFileFilterTest {

    @TempDir
    File dir;

    /** saveAs saves the raw module when the chosen filter has this description */
    @Test
    void describesItsExtensionsAndAcceptsThemInAnyCase() {
        DialogFileFilter unzipped = new DialogFileFilter(new String[]{"mod", "s3m", "xm"}, "Unzipped module");
        assertEquals("Unzipped module (.mod, .s3m, .xm)", unzipped.getDescription());
        assertEquals("Zipped module (.zip)", new DialogFileFilter("zip", "Zipped module").getDescription());
        assertTrue(unzipped.accept(new File(dir, "SONG.XM")));
        assertTrue(unzipped.accept(dir));
        assertFalse(unzipped.accept(new File(dir, "song.zip")));
        // "songmod" ends in "mod" but has no dot before it, so it is refused.
        assertFalse(unzipped.accept(new File(dir, "songmod")));
    }
}
