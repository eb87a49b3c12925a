/** Stand-in for the QQ score service SDK: the callback through which replies reach the game. */
public interface CanvasHost {
    void handleEvent(int event, NetResult result);
}
