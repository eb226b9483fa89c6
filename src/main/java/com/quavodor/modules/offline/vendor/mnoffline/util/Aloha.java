/*
 * Encrypts and decrypts byte arrays, whole files and Base64 text with AES, using one javax.crypto
 * Cipher built in the constructor from a key string. The no-argument constructor takes its key
 * from Quavodor.KEY and stores it in the static key field, which every instance shares; the
 * one-argument constructor uses its argument directly. File decryption reads the whole input file
 * into memory, passes it through decrypt and writes the result to another path. Failures are
 * logged or printed and turned into null results rather than thrown, so callers have to check for
 * null.
 */
package com.quavodor.modules.offline.vendor.mnoffline.util;

import android.util.Base64;

import com.quavodor.modules.offline.vendor.mnoffline.Logger;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Aloha {
    private static String key = "";
    private static String vector = "encryptionIntVec";
    private IvParameterSpec iv = null;
    private SecretKeySpec skeySpec = null;
    private Cipher cipher = null;
    /**
     * PKCS5 padding lets encrypt take input of any length and makes decrypt strip the padding
     * again; decrypt fails unless its input length is a multiple of the 16-byte AES block.
     */
    private static final String algo = "AES/ECB/PKCS5PADDING";

    /**
     * The key bytes are the UTF-8 bytes of Quavodor.KEY; Cipher.init later rejects keys that are
     * not 16, 24 or 32 bytes long, and that shows up as a logged message plus a null result from
     * encrypt or decrypt. If getInstance fails, cipher stays null and every later call ends the
     * same way.
     */
    public Aloha() {
        key = Quavodor.KEY;
        try {
            this.iv = new IvParameterSpec(vector.getBytes("UTF-8"));
            this.skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            this.cipher = Cipher.getInstance(algo);
        } catch (Exception ex) {
            log(ex.getMessage());
        }
    }

    public Aloha(String key) {
        try {
            this.iv = new IvParameterSpec(vector.getBytes("UTF-8"));
            this.skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            this.cipher = Cipher.getInstance(algo);
        } catch (Exception ex) {
            log(ex.getMessage());
        }
    }

    /**
     * Sizes the buffer from File.length() and fills it with one read call; if the file cannot be
     * opened, the stack trace is printed and null is returned.
     */
    public byte[] readFile(String path) {
        File originalFile = new File(path);
        try {
            FileInputStream inStream = null;
            inStream = new FileInputStream(originalFile);
            byte[] inBuf = new byte[(int) originalFile.length()];
            inStream.read(inBuf);
            inStream.close();
            return inBuf;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void writeFile(String path, byte[] outputBytes) {
        File outputFile = new File(path);
        try {
            FileOutputStream outStream = new FileOutputStream(outputFile);
            outStream.write(outputBytes);
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the output path by replacing every ".enc" in the path with ".mp4", so /x/lesson.enc
     * becomes /x/lesson.mp4; a path without ".enc" is returned unchanged, and the decrypted bytes
     * are then written back over the input file.
     */
    public String decryptFile(String path) {
        String output = path.replace(".enc", ".mp4");
        writeFile(output, decrypt(readFile(path)));
        return output;
    }

    public void decryptFile(String inPath, String outPath) {
        writeFile(outPath, decrypt(readFile(inPath)));
    }

    private void log(String message) {
        Logger.info(message);
    }

    /**
     * Each call re-initialises the shared Cipher in decrypt mode before doFinal, so encrypt and
     * decrypt can take turns on one instance; a null input, a bad key or bad padding ends in a
     * logged message and null.
     */
    public byte[] decrypt(byte[] encrypted) {

        try {
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            return cipher.doFinal(encrypted);
        } catch (Exception ex) {
            log(ex.getMessage());

            return null;
        }

    }

    public byte[] encrypt(byte[] code) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            return cipher.doFinal(code);
        } catch (Exception ex) {
            log(ex.getMessage());

            return null;
        }
    }

    /**
     * Turns the text into bytes with the platform default charset and encodes without line breaks,
     * then swaps each "/" for "_"; because "_" is not in the standard Base64 alphabet,
     * decryptFromBase64 can undo the swap exactly.
     */
    public String encryptToBase64(String encryptString) {
        return Base64.encodeToString(encrypt(encryptString.getBytes()), Base64.NO_WRAP).replace("/", "_");
    }

    /**
     * If decrypt returns null, the String constructor throws a NullPointerException that is not
     * caught here; the bytes are read back with the default charset, matching encryptToBase64.
     */
    public String decryptFromBase64(String decryptString) {
        return new String(decrypt(Base64.decode(decryptString.replace("_", "/"), Base64.NO_WRAP)));
    }
}
