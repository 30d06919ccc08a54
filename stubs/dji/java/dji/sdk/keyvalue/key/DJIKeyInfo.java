// STAND-IN for the DJI Mobile SDK v5 (key descriptions), NOT the real SDK. The identifier is the
// simulated aircraft's property name (%d stands for the component index); the parser turns that
// property's text into the key's value type.
package dji.sdk.keyvalue.key;

public class DJIKeyInfo<T> {
    interface Parser<T> {
        T parse(String raw);
    }

    private final String identifier;
    private final Parser<T> parser;

    DJIKeyInfo(String identifier, Parser<T> parser) {
        this.identifier = identifier;
        this.parser = parser;
    }

    public String getIdentifier() {
        return identifier;
    }

    public T parse(String raw) {
        return parser.parse(raw);
    }
}
