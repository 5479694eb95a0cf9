/*
 * Holds five constant arrays of attribute resource ids. Where an array is passed to a
 * styled-attribute lookup, each id's position is its index in the result, so the entries must keep
 * their order.
 */
package styleables;

public abstract class StyleableIds {
    public static final int[] attrIdsA = new int[]{0x10101a5, 0x101031f, 0x7f04002a};
    public static final int[] attrIdsB = new int[]{0x7f04016a, 0x7f04016b, 0x7f04016c, 0x7f04016d, 0x7f04016e, 0x7f04016f, 0x7f040170};
    public static final int[] attrIdsC = new int[]{0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f040168,
            0x7f040171, 0x7f040172, 0x7f040173, 0x7f04036e};
    public static final int[] attrIdsD = new int[]{0x101019d, 0x101019e, 0x10101a1, 0x10101a2, 0x10101a3, 0x10101a4,
            0x1010201, 0x101020b, 0x1010510, 0x1010511, 0x1010512, 0x1010513};
    public static final int[] attrIdsE = new int[]{0x10101a5, 0x1010514};
}
