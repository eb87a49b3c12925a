/*
 * Loads every text of one numbered file into a 64-slot table, indexed by each line's number.
 * getText hands out the stored arrays, and gives null for numbers the file lacks.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The game's text table, read from /data/<id>.txt: one text a line, "number=body|item|item...".
 * A box shows the body and offers the items as a menu.
 */
public final class ResourceSet {
    private String[][] texts = new String[64][];

    public ResourceSet(GameCanvas canvas, int id) {
        StringBuffer line = new StringBuffer();
        try {
            // Characters are read one at a time as UTF-8. End of input also ends a line, so a last
            // line without a newline is kept, and trim drops a '\r' before '\n'. Any exception,
            // such as a number that is not an integer or is above 63, is printed and ends reading;
            // lines already stored are kept.
            InputStream in = this.getClass().getResourceAsStream("/data/" + id + ".txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int ch;
            do {
                ch = reader.read();
                if (ch == '\n' || ch == -1) {
                    this.addLine(line.toString().trim());
                    line.setLength(0);
                } else {
                    line.append((char) ch);
                }
            } while (ch != -1);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addLine(String line) {
        int equals = line.indexOf('=');
        // Lines without '=', or starting with it, are skipped, blank lines included.
        if (equals <= 0) {
            return;
        }
        int count = 1;
        // "7=Pick|Yes|No" has two '|' after '=', so it gives three parts: the body "Pick" and the
        // items "Yes" and "No".
        for (int i = equals; (i = line.indexOf('|', i + 1)) >= 0; ) {
            count++;
        }
        String[] parts = new String[count];
        int start = equals + 1;
        for (int i = 0; i < count; i++) {
            int end = line.indexOf('|', start);
            parts[i] = line.substring(start, end < 0 ? line.length() : end);
            start = end + 1;
        }
        this.texts[Integer.parseInt(line.substring(0, equals))] = parts;
    }

    public final String[] getText(int id) {
        return this.texts[id];
    }
}
