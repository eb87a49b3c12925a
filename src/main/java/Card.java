/**
 * Builds one card from a value 0 to 53 and keeps its derived suit, rank, sort code and display
 * label. copyFrom copies all of these, plus the inherited base position, into an existing card.
 * Values 0 to 51 split into suit = value / 13 and rank = value % 13. Values 52 and 53 take suit 0
 * and ranks 13 and 14, above every suited rank.
 */
final class Card extends GameElement {
    private byte suit;
    public byte rank;
    public byte index;
    public int xPos;
    public int yPos;
    public byte cardCode;
    public String label = "";

    /**
     * Reads the private suit field directly, which works because both cards are of this class. The
     * label String is shared rather than copied, which is harmless because Strings are immutable.
     */
    public static void copyFrom(Card source, Card target) {
        target.suit = source.suit;
        target.rank = source.rank;
        target.index = source.index;
        target.xPos = source.xPos;
        target.yPos = source.yPos;
        target.cardCode = source.cardCode;
        target.label = source.label;
        target.baseX = source.baseX;
        target.baseY = source.baseY;
    }

    public Card(GameState state, GameCanvas canvas, int x, int y, int cardValue) {
        super(state, canvas, 51, 0);
        this.index = (byte)cardValue;
        // The two extra values keep their own number as cardCode. It cannot clash with a suited
        // code, because those stop at 51 (rank 12, suit 3: 48 + 3).
        if(cardValue == 52) {
            this.suit = 0;
            this.rank = 13;
            this.cardCode = (byte)cardValue;
        } else if(cardValue == 53) {
            this.suit = 0;
            this.rank = 14;
            this.cardCode = (byte)cardValue;
        } else {
            this.suit = (byte)(this.index / 13);
            this.rank = (byte)(this.index % 13);
            // Packs the rank into the upper bits and the suit into the low two bits, so codes sort
            // by rank first. For value 27, suit is 2, rank is 1 and cardCode is 4 + 2 = 6.
            this.cardCode = (byte)((this.rank << 2) + this.suit);
        }

        if(this.rank == 13) {
            this.label = new StringBuffer().append(this.label).append("小王").toString();
        } else if(this.rank == 14) {
            this.label = new StringBuffer().append(this.label).append("大王").toString();
        } else {
            // Rank 0 is labelled 3 and rank 12 is labelled 2, so rank order runs from 3 up through
            // A to 2.
            switch(this.rank) {
                case 0:
                    this.label = new StringBuffer().append(this.label).append("3").toString();
                    break;
                case 1:
                    this.label = new StringBuffer().append(this.label).append("4").toString();
                    break;
                case 2:
                    this.label = new StringBuffer().append(this.label).append("5").toString();
                    break;
                case 3:
                    this.label = new StringBuffer().append(this.label).append("6").toString();
                    break;
                case 4:
                    this.label = new StringBuffer().append(this.label).append("7").toString();
                    break;
                case 5:
                    this.label = new StringBuffer().append(this.label).append("8").toString();
                    break;
                case 6:
                    this.label = new StringBuffer().append(this.label).append("9").toString();
                    break;
                case 7:
                    this.label = new StringBuffer().append(this.label).append("10").toString();
                    break;
                case 8:
                    this.label = new StringBuffer().append(this.label).append("J").toString();
                    break;
                case 9:
                    this.label = new StringBuffer().append(this.label).append("Q").toString();
                    break;
                case 10:
                    this.label = new StringBuffer().append(this.label).append("K").toString();
                    break;
                case 11:
                    this.label = new StringBuffer().append(this.label).append("A").toString();
                    break;
                case 12:
                    this.label = new StringBuffer().append(this.label).append("2").toString();
            }

        }
    }
}
