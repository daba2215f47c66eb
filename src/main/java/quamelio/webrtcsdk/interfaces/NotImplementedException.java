/*
 * Checked exception that changeAccount and unRegAccount in SoftphoneAdapter declare.
 */
package quamelio.webrtcsdk.interfaces;

public class NotImplementedException extends Exception {
}
