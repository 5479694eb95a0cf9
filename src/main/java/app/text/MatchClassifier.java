package app.text;

/**
 * Classifies a span of text for a FilterDelegate: 0 accepts, 1 rejects, anything else gives no
 * verdict.
 */
public interface MatchClassifier {
    int classify(CharSequence text, int start, int len);
}
