package app.text;

/**
 * Classifies a span by its first strongly directional character: right-to-left 0, left-to-right 1,
 * none 2.
 */
public class DefaultEngine implements MatchClassifier {
    public static final DefaultEngine INSTANCE = new DefaultEngine();

    @Override
    public int classify(CharSequence text, int start, int len) {
        for (int i = start; i < start + len; i++) {
            switch (Character.getDirectionality(text.charAt(i))) {
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    return 0;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    return 1;
            }
        }
        return 2;
    }
}
