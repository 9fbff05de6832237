// Stand-in for JPush's cn.jpush.android.api.JPushMessage (not served): an alias operation's result.
package cn.jpush.android.api;

public class JPushMessage {
    private final int sequence, errorCode;
    private final String alias;

    public JPushMessage(int sequence, int errorCode, String alias) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.alias = alias;
    }

    public int getSequence() { return sequence; }
    public int getErrorCode() { return errorCode; }
    public String getAlias() { return alias; }

    @Override
    public String toString() { return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias=" + alias + "}"; }
}
