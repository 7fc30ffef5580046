/*
 * Protocol constants; formatting HEADER_FORMAT with "X" and PROTOCOL_VERSION 1 gives
 * "ICLDATA-X;PVER:1;".
 */
package d.a.a.intercom;

public class IntercomConstants {
	public static final String PACKAGE_PREFIX = "net.example.libs.intercomlib";

	public static int PROTOCOL_VERSION = 1;

	private static String DATA_TAG = "ICLDATA";

	private static Character SEPARATOR = ';';

	public static String HEADER_FORMAT = DATA_TAG + "-%s" + SEPARATOR + "PVER:%s" + SEPARATOR;
}
