/*
 * Checked exception type that adds nothing to what Exception declares.
 */
package javax.microedition.io;

public class ConnectionNotFoundException extends java.lang.Exception {

}
