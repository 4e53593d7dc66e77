package oracle.adfinternal.library.rc.util;

/** Ends a run; main exits with the code it carries */
public class ExitCodeException extends RuntimeException {
    /**
     * Unchecked, so it reaches main through any caller, and main exits with this code.
     */
    public final int code;

    public ExitCodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ExitCodeException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
