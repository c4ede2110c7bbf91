/*
 * Streams a file through an MD5 digest in chunks and formats the result as hex, logging and
 * returning null on failure while closing the stream in every case.
 */
package app.download.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import timber.log.Timber;

public class Algorithms {

    /**
     * The MD5 of the file's bytes as 32 lower-case hex digits, or null when it cannot be read.
     */
    public static String md5Calc(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Only the bytes actually read are fed, since the last chunk is usually short.
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            // Signum 1 keeps the number non-negative, and %032x restores leading zeros BigInteger
            // drops, e.g. a digest starting 0x0a still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            Timber.e(e, "Could not compute the md5 of %s", file);
            return null;
        } finally {
            // in stays null when the file could not be opened; a failed close is ignored because
            // the hash is already known.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
