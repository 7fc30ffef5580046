/*
 * Action-name constants that share one package prefix. WIFI_STATE_CHANGED_ALIAS is the same
 * compile-time constant as WIFI_STATE_CHANGED, so a check against either name gives the same
 * result.
 */
package d.a.a.intercom;

public class IntercomActions {
	public static final String WIFI_STATE_CHANGED = "net.example.libs.intercomlib.COM_WIFI_STATE_CHANGED";

	public static final String WIFI_STATE_CHANGED_ALIAS = WIFI_STATE_CHANGED;

	public static final String DEVICE_LIST_CHANGED = "net.example.libs.intercomlib.COM_DEVICE_LIST_CHANGED";

	public static final String PAIR_REQUEST = "net.example.libs.intercomlib.COM_PAIR_REQUEST";

	public static final String PAIR_REQUEST_RESULT = "net.example.libs.intercomlib.COM_PAIR_REQUEST_RESULT";

	public static final String PAIR_REQUEST_DISMISS = "net.example.libs.intercomlib.COM_PAIR_REQUEST_DISMISS";

	public static final String DISCONNECT = "net.example.libs.intercomlib.COM_DISCONNECT";
}
