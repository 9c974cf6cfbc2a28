package greyhound.xh.m.Events;

/**
 * Carries the message of a failed read.
 */
public class ErrorEvent {

    private String errorMsg;

    public ErrorEvent(String msg) {
        errorMsg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
