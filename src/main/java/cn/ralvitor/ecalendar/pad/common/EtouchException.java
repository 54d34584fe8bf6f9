/*
 * Declares three checked exceptions, for network, SD card and unknown failures, each only passing
 * a message and cause to Exception so callers can catch each kind separately.
 */
package cn.ralvitor.ecalendar.pad.common;

public class EtouchException {
    public static class NetworkException extends Exception {
        public NetworkException(String message, Throwable throwable) {
            super(message, throwable);
        }
    }

    public static class SdcardException extends Exception {
        public SdcardException(String message, Throwable throwable) {
            super(message, throwable);
        }
    }

    public static class UnknownException extends Exception {
        public UnknownException(String message, Throwable throwable) {
            super(message, throwable);
        }
    }
}
