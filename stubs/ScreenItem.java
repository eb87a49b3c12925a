/** Stand-in for the QQ score service SDK: one row of the score board. */
public final class ScreenItem {
    public int score;
    public String nickname;

    public ScreenItem(int score, String nickname) {
        this.score = score;
        this.nickname = nickname;
    }
}
