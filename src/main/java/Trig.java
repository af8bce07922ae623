/**
 * Fixed point with 8 fraction bits.
 */
final class Trig {

    static int toFixed(int n) {
        return n << 8;
    }

    static int toPixels(int f) {
        return f >> 8;
    }

    // the square root of a fixed point value, in fixed point
    static int sqrt(int f) {
        // Example: toFixed(4) is 1024, giving 512, which is toFixed(2).
        return (int) Math.sqrt((double) f * 256);
    }

    // a * b / c without overflow
    static int mix(int a, int b, int c) {
        // c must not be 0.
        return (int) ((long) a * b / c);
    }
}
