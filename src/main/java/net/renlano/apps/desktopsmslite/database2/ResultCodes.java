package net.renlano.apps.desktopsmslite.database2;

/**
 * Integer result codes. ERROR is the only negative value, so callers can test for it with "less
 * than zero".
 */
public class ResultCodes
{
	public static final int ERROR = -1;
	public static final int NONE = 0;
	public static final int ONE = 1;
}
