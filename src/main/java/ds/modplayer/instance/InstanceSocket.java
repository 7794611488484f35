/*
 * Keeps one player running per machine by using loopback TCP port 45055. A new process calls
 * instanceExists first; if it can connect, it speaks a line protocol (SAY PING!, VERSION, then one
 * job command, then EXIT) to hand its command-line job to the running instance. Otherwise
 * getInstanceSocket binds the port and starts a listener thread that accepts connections and
 * serves each one on its own thread, passing requests to ModPlayer. A synchronized session counter
 * lets shutDown wait for open sessions to end before it closes the server socket.
 */
package ds.modplayer.instance;

import ds.modplayer.ModPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class InstanceSocket {
    static InstanceSocket instance;

    /**
     * Returns true whenever the connection to the port opens, whatever the later replies are; it
     * is false only when the connect fails, meaning no listener is bound.
     */
    public static boolean instanceExists(String[] args){
        boolean exists = true;
        Socket socket = null;
        try {
            socket = new Socket("localhost", 45055);
        } catch (Exception ex) {
            exists = false;
        }

        if (exists){
            // Ping the socket
            try {
                // Both ends use ISO-8859-1 so each character maps to one byte. Autoflush on the
                // writer sends each println at once, which is needed because every request then
                // blocks in readLine for the reply.
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1"), true);
                String line;

                out.println("SAY PING!");
                line = in.readLine();

                // A reply other than PING! means something else holds the port, so the job is not
                // sent.
                if (!"PING!".equals(line)) {
                    socket.close();
                    return exists;
                }

                // Check version for compatibility
                out.println("VERSION");
                line = in.readLine();

                // A non-numeric or null reply throws here; the catch below only prints the stack
                // trace.
                int version = Integer.parseInt(line);
                // The local server answers 240, so only peers reporting that version or lower
                // receive the job; any other peer is just sent EXIT.
                if (version <= 240){
                    // Two arguments carry an option and a value, e.g. {"-file", "a.mod"} sends
                    // "FILE a.mod".
                    if (args.length > 1){ // large jobs
                        boolean sent = false;
                        if (args[0].equals("-file")){
                            out.println("FILE "+args[1]);
                            sent = true;
                        }

                        if (args[0].equals("-playlist")){
                            out.println("PLAYLIST "+args[1]);
                            sent = true;
                        }

                        // The reply is read only when a command went out; otherwise readLine would
                        // wait for a line the server never sends.
                        if (sent){
                            line = in.readLine();
                            if ("ACK".equals(line)){
                                exists = true;
                            }
                        }
                    } else if (args.length > 0){
                        // small jobs
                        if (args[0].equals("-cleanUp")){
                            // Cleanup system
                            out.println("CLEAN UPDATER");
                            line = in.readLine();
                            if ("ACK".equals(line)){
                                exists = true;
                            }                        
                        }

                    } else {
                        // Ordinary requests
                        out.println("SHOW UP");
                        line = in.readLine();
                        if ("ACK".equals(line)){
                            exists = true;
                        }
                    }

                    // EXIT ends the server's read loop, and its ACK is read before the socket is
                    // closed.
                    out.println("EXIT");
                    line = in.readLine();

                    socket.close();
                    
                } else {                    
                    out.println("EXIT");
                    line = in.readLine();

                    socket.close();
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }

        return exists;
    }

    /**
     * Lazily creates the single instance; the first call binds the port and starts the listener
     * thread.
     */
    public static InstanceSocket getInstanceSocket(){
        if (instance == null){
            instance = new InstanceSocket();
        }

        return instance;
    }

    private InstanceSocket(){
        deploySocket();
        startListenServer();
    }
    
    private ServerSocket server;
    /**
     * Volatile because shutDown writes it from one thread while the listener and session threads
     * read it.
     */
    private volatile boolean alive;

    private void deploySocket(){
        try {
            // Bound to loopback with a backlog of 50, so only local processes can connect. If the
            // port is already taken, alive stays false and the listener loop ends at once.
            server = new ServerSocket(45055, 50, InetAddress.getByName("localhost"));
            alive = true;
        } catch (Exception ex) {
            System.err.println("Unable to set up listen server!");
            ex.printStackTrace();
            alive = false;
        }
    }

    private void startListenServer(){
        new Thread(new Runnable(){
            public void run(){
                System.out.println("Listen server started");
                // After shutDown closes the server, accept throws a SocketException; it is
                // swallowed and the loop then sees alive false and stops.
                while(alive){
                    try {
                        socketOps();
                    } catch (SocketException ex){
                        // dont log
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, "Listen server service").start();
    }

    private void socketOps() throws IOException {
        final Socket socket = server.accept();
        // The session is counted before its thread starts and uncounted at the thread's end, so
        // shutDown never sees zero while a thread is still pending.
        checkIn();
        new Thread(new Runnable(){
            public void run(){

                boolean keepup = true;
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1"), true);

                    String line = "";
                    String response = "[empty]";

                    // Each request line gets exactly one reply line, until EXIT, end of stream or
                    // a broken connection.
                    while(keepup){
                        try {
                            line = in.readLine();
                            if (line != null){

                                // Commands match by prefix, so "VERSION2" is treated as VERSION.
                                if (line.startsWith("SAY PING!")) {
                                    response = "PING!";
                                } else if (line.startsWith("VERSION")){
                                    response = "240";
                                } else if (line.startsWith("SHOW UP")){
                                    // Once shutDown has cleared alive, requests are still
                                    // acknowledged but no longer passed to the player.
                                    if (alive){
                                        ModPlayer.getInstance().showUp();
                                    }
                                    response = "ACK";
                                } else if (line.startsWith("FILE")){
                                    if (alive){
                                        // substring(5) drops "FILE ", e.g. "FILE a.mod" gives
                                        // "a.mod"; a bare "FILE" throws, and the client receives
                                        // an EXCEPTION reply.
                                        ModPlayer.getInstance().loadCommandFile(line.substring(5));
                                    }
                                    response = "ACK";
                                } else if (line.startsWith("PLAYLIST")){
                                    if (alive){
                                        // substring(9) drops "PLAYLIST ".
                                        ModPlayer.getInstance().loadCommandPlayList(line.substring(9));
                                    }
                                    response = "ACK";
                                } else if (line.startsWith("EXIT")){
                                    response = "ACK";
                                    keepup = false;
                                } else {
                                    response = "INVALID";
                                }

                                System.out.println("Server IN:"+line);
                                System.out.println("Server OUT:"+response);
                            } else {
                                // client closed the connection
                                keepup = false;
                            }
                        } catch (SocketException ex){
                            // the connection is broken (reset or else)
                            keepup = false;
                        } catch (Exception ex){
                            // Any exception becomes the reply line and the loop goes on reading.
                            response = "EXCEPTION "+ex.getClass()+" "+ex.getMessage();
                            System.err.print("Exception during operation: ");
                            ex.printStackTrace();
                        } catch (Error err){
                            response = "SYSERROR "+err.getClass()+" "+err.getMessage();
                            System.err.print("Error during operation: ");
                            err.printStackTrace();
                        } finally {
                            // A reply is sent only for a line that was read; a null line means the
                            // client closed the connection.
                            if (line != null){
                                if (out == null){
                                    out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1"), true);
                                }
                                out.println(response);
                            }

                        }
                    }
                } catch (Exception ex){
                    System.err.print("Exception during connection: ");
                    ex.printStackTrace();
                } catch (Error err){
                    System.err.print("Error during connection: ");
                    err.printStackTrace();
                }

                try {
                    socket.close();
                } catch (IOException ex){
                    // ignore
                }
                // Runs after every session, whatever failed above, so the counter always drops
                // back.
                checkOut();

            }
        }, "Socket op: "+socket.getInetAddress()).start();

    }

    /**
     * Clears alive first so the listener stops and sessions stop acting, then polls every 100 ms
     * until all sessions end. A client that neither sends EXIT nor disconnects keeps this waiting.
     * Closing the server last unblocks accept.
     */
    public void shutDown(){
        if (alive){
            alive = false;
            while (openedSessions()>0){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // ignore
                }
            }

            try {
                server.close();
            } catch (Exception ex){
                // ignore
            }
            
            System.out.println("Listen server closed");
        }
    }

    public boolean isAlive(){
        return alive;
    }

    /**
     * Guarded by the instance's monitor through the three synchronized methods below.
     */
    private int sessions = 0;
    
    synchronized private void checkIn(){
        sessions++;
    }
    
    synchronized private void checkOut(){
        sessions--;
    }
    
    synchronized private int openedSessions(){
        return sessions;
    }

}
