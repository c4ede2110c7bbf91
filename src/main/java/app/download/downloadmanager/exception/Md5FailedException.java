/*
 * Checked exception declaring no members, so only the implicit default constructor exists.
 */
package app.download.downloadmanager.exception;

public class Md5FailedException extends Exception {
}
