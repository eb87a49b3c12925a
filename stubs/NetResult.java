/** Stand-in for the QQ score service SDK: one reply, a code (0 done, -1 failed) and its text. */
public final class NetResult {
    private int code;
    private String text;

    public NetResult(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getText() {
        return this.text;
    }
}
