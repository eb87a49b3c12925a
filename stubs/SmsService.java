/** Stand-in for the SMS billing service table of the second billing mode: plain values. */
public final class SmsService {
    public final String[] getEntry(int service, int game) {
        return new String[]{"DDZ" + game + " " + service, "10660000"};
    }
}
