package cz.syrerio.app.utils.gson;

/**
 * Raw JSON text of an element, kept unparsed.
 */
public class JsonString {

    private final String raw;

    public JsonString(String raw) {
        this.raw = raw;
    }

    @Override
    public String toString() {
        return raw;
    }
}
