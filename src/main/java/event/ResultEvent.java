package event;

/** EventBus event carrying a result code (200: the password was changed, log in again). */
public class ResultEvent {
    private final int code;

    public ResultEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
