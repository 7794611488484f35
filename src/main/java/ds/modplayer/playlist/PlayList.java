/*
 * Holds an ordered list of PlayEntry objects with a cursor into it, and reads and writes playlist
 * files. openPlaylist accepts the "!MPL2" format, made of prefixed entry lines and BASE lines, as
 * well as an older key-based format. savePlayList always writes "!MPL2". The navigation methods
 * move the cursor and wrap around at both ends.
 */
package ds.modplayer.playlist;

import ds.modplayer.PlayerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class PlayList {

    ArrayList<PlayEntry> list = new ArrayList<>();
    /**
     * -1 means nothing is selected; getCurrentSong throws until the cursor has been moved.
     */
    int selectedIndex = -1;
    
    /**
     * stagemaker is the starting directory for local entries; each later BASE or stgmkr line
     * replaces it for the entries that follow, so line order matters.
     */
    public static PlayList openPlaylist(String stagemaker, File localFile) throws IOException {
        PlayList playlist = new PlayList();

        BufferedReader in = new BufferedReader(new FileReader(localFile));

        boolean listonline = false;
        String line;

        // read header
        if ((line = in.readLine()) != null){
            // The first line decides the format; an empty file yields an empty playlist.
            if (line.startsWith("!MPL2")){
                // New format (v.2).

                while ((line = in.readLine()) != null){
                    line = line.trim();

                    if  (line.startsWith("LOCALENTRY")){
                        // substring(11) skips "LOCALENTRY " including its space.
                        playlist.list.add(new LocalMod(line.substring(11), stagemaker));
                    }

                    if  (line.startsWith("MADENTRY")){
                        playlist.list.add(new MadnessMod(line.substring(9)));
                    }

                    if  (line.startsWith("ARCHENTRY")){
                        line = line.substring(10);

                        // The indices follow the order savePlayList writes,
                        // filename|id|name|date|author, so index 4 goes to author and index 3 to
                        // date. A non-numeric id or date throws out of openPlaylist.
                        playlist.list.add(new ArchiveMod(PlayerUtils.getSvalue(line,0),
                                Integer.parseInt(PlayerUtils.getSvalue(line,1)),
                                PlayerUtils.getSvalue(line,2),
                                PlayerUtils.getSvalue(line,4),
                                Long.parseLong(PlayerUtils.getSvalue(line,3))));
                    }

                    if  (line.startsWith("BASE")){
                        stagemaker = line.substring(5);
                    }
                }
             } else {

                // Old format
                 
                while ((line = in.readLine()) != null){
                    line = line.trim();

                    if  (line.startsWith("type")){
                        // A type value of 1 makes every later mod line a MadnessMod; any other
                        // value makes them LocalMod entries under the current stagemaker.
                        listonline = PlayerUtils.getInt("type",line,0)==1;
                    }

                    if  (line.startsWith("mod")){
                        playlist.list.add((listonline)?new MadnessMod(PlayerUtils.getSvalue("mod",line,0)):
                            new LocalMod(PlayerUtils.getSvalue("mod",line,0), stagemaker));
                    }

                    if  (line.startsWith("stgmkr")){
                        stagemaker = PlayerUtils.getSvalue("stgmkr",line,0);
                    }
                }
            }
        }
        in.close();

        return playlist;
    }

    public static void savePlayList(PlayList playlist, File localFile){
        if (playlist == null) return;
        if (localFile == null) return;
        
        // The list is read directly, not copied.
        ArrayList<PlayEntry> list = playlist.list;
        
        try {
            if (!localFile.exists()){
                localFile.createNewFile();
            }

            // base starts empty, so the first local entry writes a BASE line, and consecutive
            // entries in one directory share it. For example, /a/x.mod, /a/y.mod and /b/z.mod
            // write BASE /a, two LOCALENTRY lines, then BASE /b and one more LOCALENTRY.
            String base = "";
            PrintWriter out = new PrintWriter(localFile);
            
            out.println("!MPL2");
            
            // Entries of any type other than the three checked here are not written.
            for(PlayEntry entry : list){
                if (entry instanceof LocalMod){
                    if (!base.equals(((LocalMod)entry).path)){
                        base = ((LocalMod)entry).path;
                        out.println("BASE "+base);
                    }
                    out.println("LOCALENTRY "+entry.getFileName());
                    continue;
                }

                if (entry instanceof MadnessMod){
                    out.println("MADENTRY "+entry.getFileName());
                    continue;
                }

                if (entry instanceof ArchiveMod){
                    out.println("ARCHENTRY "+entry.getFileName()+"|"+((ArchiveMod)entry).getId()+"|"+((ArchiveMod)entry).getName()+"|"+((ArchiveMod)entry).getDate()+"|"+((ArchiveMod)entry).getAuthor());
                }
            }

            out.close();
            
        } catch (Exception ex){
            System.out.println("Unable to save");
            ex.printStackTrace();
        }
    }

    public PlayEntry skipTo(int index){
        selectedIndex = index;
        return list.get(index);
    }

    public int getCurrentIndex(){
        return selectedIndex;
    }

    public PlayEntry getCurrentSong(){
        return list.get(selectedIndex);
    }

    /**
     * Wraps from index 0 or -1 to the last entry, e.g. index 0 in a list of size 3 gives 2. On an
     * empty list the index becomes -1 and get throws.
     */
    public PlayEntry getPrevSong(){
        int index = selectedIndex-1;
        if (index < 0) index=list.size()-1;
        selectedIndex = index;

        return list.get(index);
    }

    /**
     * Wraps past the last entry to 0, and -1 moves to the first entry. On an empty list get(0)
     * throws.
     */
    public PlayEntry getNextSong(){
        int index = selectedIndex+1;
        if (index >= list.size()) index=0;
        selectedIndex = index;

        return list.get(index);
    }

    public void addSong(PlayEntry entry){
        list.add(entry);
    }

    public int getSize(){
        return list.size();
    }
}
