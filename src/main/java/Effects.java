/** A short on-screen effect that GameView draws: the name of its kind (text 45) blinking over the table. */
public final class Effects {
    public static byte kind = -1;
    public static int timer = 0;

    // The four bytes place an effect; the table's effects need none, so each is -1 (unused).
    public static void trigger(byte kind, byte a, byte b, byte c, byte d) {
        Effects.kind = kind;
        Effects.timer = 16;
    }
}
