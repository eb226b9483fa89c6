/*
 * Serves decrypted files from a root folder over HTTP on port 7777, handling one connection at a
 * time on a single background thread. start() binds a non-blocking channel and polls accept, and
 * each connection goes through processRequest2. That method calls getRequestHeaders to fill shared
 * per-request fields, checks the code query parameter against the value last made by
 * securityCode(), then loads and decrypts the file through getData. Finally it writes either a
 * full or a byte-range response. Because request state lives in instance fields, handling must
 * stay serial; stop() closes the channel and clears the singleton.
 */
package com.quavodor.modules.offline.services;

import android.util.Log;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.controller.CardController;
import com.quavodor.modules.offline.vendor.mnoffline.util.Aloha;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class WebServer {
    /**
     * Becomes null once the accept loop or stop() has closed it, which is why the loop copies it
     * into a local before use.
     */
    private ServerSocketChannel httpServer = null;
    private int PORT = 7777;
    private String ROOT_PATH = "";
    /**
     * Stays empty until securityCode() is called, and while it is empty every request is answered
     * with 404.
     */
    private String securityCode = "";
    private String previousUrl = "";
    /**
     * Set per request from the URL: ".pdf" anywhere in the path gives application/pdf, and
     * anything else gives video/mp4.
     */
    private String mime = "video/mp4";
    private boolean isRunning = false;
    public static WebServer webServer = null;
    private WebServer(){
       ROOT_PATH = Quavodor.ROOT_PATH;
    }

    /**
     * After stop() clears the static instance, the next call builds a fresh server whose root path
     * comes again from the shared default, dropping any earlier setRootPath value.
     */
    public static WebServer getInstance(){
        if(webServer==null){
            webServer = new WebServer();
        }
        return  webServer;
    }
    public void setRootPath(String path){
        this.ROOT_PATH = path;
    }

    public void start(){
        try {
            httpServer =  ServerSocketChannel.open();
            httpServer.socket().bind(new InetSocketAddress(PORT));
            // Non-blocking mode makes accept return null at once when no client is waiting, so the
            // loop keeps polling and can see isRunning turn false.
            httpServer.configureBlocking (false);
            System.out.println("=================================================================");
            System.out.println("=================================================================");
            System.out.println("Server ready");
            System.out.println("=================================================================");
            System.out.println("=================================================================");
            isRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!Thread.interrupted() && isRunning) {
                            try {
                                ServerSocketChannel server = httpServer;
                                if (server != null) {
                                    SocketChannel sockChannel = server.accept();
                                    if (sockChannel == null) continue;
                                    // Requests are handled inline on this thread, so a slow client
                                    // delays every later connection.
                                    processRequest2(sockChannel.socket());
                                }
                            } catch (IOException iOException) {
                                Log.d("kiran","Error in webserver");
                                iOException.printStackTrace();
                                // Any accept or socket error ends the loop, and the channel is
                                // closed below; start() must be called again to serve.
                                break;
                            }
                        }
                    } catch (Throwable throwable) {
                        // On an unexpected error the channel is closed and nulled before
                        // rethrowing, so the port is released.
                        Log.d("kiran","Terminated for accepting cluster connections");
                        ServerSocketChannel server = httpServer;
                        if (server != null) {
                            try {
                                server.close();
                            } catch (IOException iOException) {
                                iOException.printStackTrace();
                            }
                            httpServer = null;
                        }
                        throw throwable;
                    }
                    Log.d("kiran","Terminated for accepting cluster connections");
                    ServerSocketChannel server = httpServer;
                    if (server != null) {
                        try {
                            server.close();
                        } catch (IOException iOException) {
                            iOException.printStackTrace();
                        }
                        httpServer = null;
                    }
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into memory with one read call sized from file.length(), returning null
     * on any exception.
     */
    public byte[] readFile(File file) {
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream fs;
        try {
            fs = new FileInputStream(file);
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            inputStream.read(buffer, 0, buffer.length);
            inputStream.close();
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return buffer;
    }

    private byte[] getData(String url){
        // Drops the query part and appends the path to the root as is, so "/a/b?code=1" with root
        // "/sd" maps to "/sd/a/b".
        String filePath = ROOT_PATH + url.split("\\?")[0];
        Log.d("kiran","File Exists123: "+filePath+" => "+new File(filePath).exists());
        byte[] data = null;
        try {
            // Canonicalizing resolves ".." and symbolic links before the containment check, so
            // "/sd/../etc/x" becomes "/etc/x" and is rejected.
            File file = new File(filePath).getCanonicalFile();
            if (!isInsideRoot(file)) {
                throw new IOException("Path outside root: " + filePath);
            }
            QuavodorApplication quavodorApplication = QuavodorApplication.getInstance();
            OfflineService offlineService = new OfflineService(quavodorApplication);
            data = readFile(file);
            if (data == null) {
                throw new IOException("Cannot read file: " + filePath);
            }
            // The static KEY is switched to the current package's key for decryption, then
            // restored to the first key in the finally block even when decryption throws.
            Quavodor.KEY = offlineService.getPackageKey(new CardController(quavodorApplication).getPackageId());
            try {
                data = new Aloha(Quavodor.DATA_KEY).decrypt(data);
            } finally {
                Quavodor.KEY = offlineService.getFirstKey();
            }
        } catch (Exception e) {
            // Any failure, including a path outside the root, yields null, which the caller
            // answers with 404.
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * Accepts only a target equal to the canonical root or starting with the root plus a
     * separator. With root "/sd/x", "/sd/xy/f" fails while "/sd/x/f" passes; an empty or null root
     * falls back to the filesystem root and admits any path.
     */
    private boolean isInsideRoot(File file) throws IOException {
        String rootPath = (ROOT_PATH == null || ROOT_PATH.isEmpty()) ? File.separator : ROOT_PATH;
        String root = new File(rootPath).getCanonicalPath();
        String target = file.getPath();
        if (target.equals(root)) {
            return true;
        }
        String prefix = root.endsWith(File.separator) ? root : root + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Per-request fields written by getRequestHeaders and read by processRequest2; stop() also
     * clears bytes and out.
     */
    private String method;
    private String url;
    private String queryString;
    private String protocol;
    byte[] bytes;
    OutputStream out;

    private void processRequest2(Socket sck) {
        Log.d("kiran","request received");
        try {
            sck.setKeepAlive(false);
            Map<String, String> headers = getRequestHeaders(sck);
            // Assigned before any response is written, since pageNotFound writes to this field.
            out = sck.getOutputStream();
            if (queryString == null) {
                pageNotFound();
                return;
            }
            Map<String, String> queryParams = queryToMap(queryString);
            // A missing code parameter gives null, which never matches.
            if (securityCode.isEmpty() || !securityCode.equalsIgnoreCase(queryParams.get("code"))) {
                pageNotFound();
                return;
            }
            bytes = getData(url);
            // a file outside the root, missing or not decryptable is answered, not left hanging
            if (bytes == null) {
                pageNotFound();
                return;
            }
            int start = 0;
            int end = 0;
            String status = "200 OK";
            if (headers.containsKey("Range")) {
                String range = headers.get("Range");
                // Header values keep a leading space and a trailing carriage return from parsing,
                // hence the trims. On a 1000-byte body, "bytes=100-199" gives start 100 and end
                // 199, "bytes=500-" gives end 999, and any end past the data is clamped to 999.
                String[] strRange = range.replace("bytes=", "").split("-");
                start = Integer.parseInt(strRange[0].trim());
                if (strRange.length > 1 && strRange[1].trim().length() > 0) end = Integer.parseInt(strRange[1].trim());
                else end = bytes.length - 1;
                // A range starting at 0 is widened to the whole body, so "bytes=0-1" still returns
                // all 1000 bytes with Content-Range 0-999/1000.
                if (start == 0) {
                    end = bytes.length-1;
                }
                if (end >= bytes.length) end = bytes.length - 1;

                status = "206 Partial Content";
            } else {
                // Without a Range header, end is not used by the headers or the body;
                // Content-Length is the full data length.
                end = bytes.length;
                start = 0;
            }

            StringBuilder headerString = new StringBuilder();
            headerString.append("HTTP/1.1 " + status + "\r\n");
            headerString.append("Accept-Ranges: bytes\r\n");
            headerString.append("Connection: Keep-Alive\r\n");
            headerString.append("Content-Type: " + mime + "\r\n");
            if (headers.containsKey("Range")) {
                headerString.append("Content-Length: " + (end - start + 1) + "\r\n");
                headerString.append("Content-Range: bytes " + start + "-" + end + "/" + bytes.length + "\r\n");
            } else {
                headerString.append("Content-Length: " + bytes.length + "\r\n");
            }
            headerString.append("Last-Modified: Sun, 03 Jan 2021 13:20:51 GMT\r\n");
            headerString.append("Server: Java/10.0.2\r\n");
            headerString.append("\r\n");
            Log.d("kiran","writing headers");
            out.write(headerString.toString().getBytes());
            Log.d("kiran","headers written");
            // Any method other than GET, such as HEAD, receives only the headers.
            if (method.equalsIgnoreCase("get")) {
                Log.d("kiran","GET Request");
                if (headers.containsKey("Range")) {
                    // For start 100 and end 199 this writes 100 bytes from offset 100. The start-0
                    // branch writes the whole array, matching the widened range above.
                    int length = (end - start + 1);
                    if (start + length > bytes.length) {
                        length = bytes.length - start;
                    }
                    if (start == 0) length--;
                    Log.d("kiran", start + "-" + end + "of" + bytes.length + "====" + length);
                    if (start == 0) {
                        Log.d("kiran", "Writing all the bytes");
                        out.write(bytes);
                    } else {
                        out.write(bytes, start, length);
                    }
                    Log.d("kiran", "Data sent");
                } else {
                    Log.d("kiran", "Non range request");
                    out.write(bytes);
                    Log.d("kiran", "Data sent");
                }

            } else {
                Log.d("kiran","No output");
            }
            // Drops the reference to the decrypted data once it has been sent.
            bytes = new byte[0];
            Log.d("kiran","flushing output stream");
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The socket is closed on every path, including after pageNotFound or an
                // exception.
                sck.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
    }

    /**
     * Reads a single chunk of at most 4096 chars, so the request line and headers must arrive in
     * that first read. Parsing errors are only printed, leaving whichever fields were already set.
     */
    public Map<String, String> getRequestHeaders(Socket sck) {
        Map<String, String> headers = new HashMap<>();
        // A request without a query string must not reuse the previous request's code
        queryString = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(sck.getInputStream()));
            char[] clientData = new char[4096];
            StringBuffer clientRequestSb = new StringBuffer();
            int ch = reader.read(clientData);
            if (ch != 0) {
                clientRequestSb.append(clientData, 0, ch);
            } else {
                throw new Exception("Cannot read request!");
            }
            String clientRequest = clientRequestSb.toString();
            log(clientRequest);
            StringTokenizer st = new StringTokenizer(clientRequest, "\n");
            String firstLine = st.nextToken();
            String[] parts = firstLine.split(" ");
            method = parts[0];
            // ".mp4" and ".pdf" are removed from the whole URL, so "/v/a.mp4?code=5" becomes
            // "/v/a?code=5" and the file is looked up without its extension.
            mime = parts[1].contains(".pdf") ? "application/pdf" : "video/mp4";
            url = parts[1].replace(".mp4", "").replace(".pdf","");
            protocol = parts[2];
            // Without a "?" this index throws and is caught below, leaving queryString null so the
            // caller answers 404.
            queryString = url.split("\\?")[1];
            while (st.hasMoreTokens()) {
                String line = st.nextToken();
                if (line.contains(":")) {
                    // Only the text between the first and second colon is kept as the value. Names
                    // keep their exact case, so only a header spelled "Range" is recognised.
                    String[] headerParts = line.split(":");
                    headers.put(headerParts[0], headerParts[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headers;
    }

    /**
     * Flushes and closes the last request's output, closes the listening channel and clears the
     * singleton. The accept loop also exits because isRunning is false.
     */
    public void stop(){
        isRunning = false;
        if(httpServer!=null){
            try {
                bytes = new byte[0];
                if(out!=null) {
                    out.flush();
                    out.close();
                }
                httpServer.close();
                httpServer = null;
                Log.d("kiran","web server stopped");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        webServer = null;
        System.gc();
    }

    public String securityCode() {
        // Masking with Long.MAX_VALUE clears the sign bit, so the result is the decimal text of a
        // non-negative value, replacing any earlier code.
        securityCode = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
        return securityCode;
    }

     /**
      * Formats the current time in GMT in the pattern used by HTTP date headers.
      */
     public String getTime(){
         SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss zzz");
         dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
         LocalDateTime datetime = LocalDateTime.now();
         Date date = new Date();
         return dateFormat.format(date);
    }

    /**
     * Splits on "&" and then "=", so "code=42&x" gives code→42 and x→"". Values are not
     * URL-decoded, and only the part before a second "=" is kept.
     */
    public Map<String, String> queryToMap(String query) {
        Map<String, String> result = new HashMap<>();
        for (String param : query.split("&")) {
            String[] entry = param.split("=");
            if (entry.length > 1) {
                result.put(entry[0], entry[1]);
            }else{
                result.put(entry[0], "");
            }
        }
        return result;
    }

    private void log(String message){
    }

    /**
     * Sends a header-only 404 with no Content-Length and closes the output stream, so out must
     * already be set.
     */
    private void pageNotFound() throws IOException {
        StringBuilder headerString = new StringBuilder();
        headerString.append("HTTP/1.1 " + 404 + "\r\n");
        headerString.append("Content-Type: " + "text/html" + "\r\n");
        headerString.append("Connection: Keep-Alive\r\n");
        headerString.append("Server: Java/10.0.2\r\n");
        headerString.append("\r\n");
        Log.d("kiran","writing headers");
        out.write(headerString.toString().getBytes());
        out.flush();
        out.close();
    }
}
