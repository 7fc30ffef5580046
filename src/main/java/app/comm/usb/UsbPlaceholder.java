/*
 * Declares an empty public class with no fields or methods.
 */
package app.comm.usb;

public class UsbPlaceholder {

}
