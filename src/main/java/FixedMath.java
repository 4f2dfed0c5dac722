/**
 * Signed 20.12 fixed-point arithmetic: values are ints scaled by one = 4096, so 1.5 is 6144 and pi
 * is held as 12868. mul and div drop low bits of both operands until they fit the 31-bit range,
 * then restore the scale. The root and inverse trig functions are built on them: sqrt iterates
 * div, arcSin combines mul with sqrt, and arcTan and arcTan2 go through arcSin. toInt relies on
 * roundToPlaces adding half before it truncates.
 */
public final class FixedMath {
    private static int shift = 12;
    private static int one = (1 << (shift));

    public static int pi = 12868;

    public static final int toInt(int in) {
        in = roundToPlaces(in, 0);

        // A negative value shifts as its magnitude, as a plain shift would floor it once more.
        return (in < 0) ? -((-in) >> (shift)) : (in >> (shift));
    }

    public static final int toFixed(int in) {
        return (in << (shift));
    }

    public static final int max(int i1, int i2) {
        if (i1 >= i2) {
            return i1;
        } else {
            return i2;
        }
    }

    /**
     * Only adds a bias of 5 at the digit after places, away from zero, leaving truncation to the
     * caller: places 0 adds div(5.0, 10.0) = 2048, half of one, so toInt turns 1.5 (6144) into
     * 8192 and then 2.
     */
    public static final int roundToPlaces(int value, int places) {
        int roundTo = 10;
        int half = toFixed(5);

        for (int i = 0; i < places; i++) {
            roundTo *= 10;
        }

        roundTo = toFixed(roundTo);

        int howMuch = div(half, roundTo);

        if (value < 0) {
            howMuch = -howMuch;
        }

        return value + howMuch;
    }

    private static int mask = (-1) >>> (32 - shift);
    private static int extraShift = 0;

    public static final int mul(int op1, int op2) {
        boolean oppositeSigns = false;
        int q = shift;
        int mask_ = mask;
        if ((op1 & mask_) == 0) { //optomisation if opp1 & 0.3.2.1 are zero (the fixed point portion)
            return ((op1 >> (q)) * op2);
        } else {
            if ((op2 & mask_) == 0) { //optomisation if opp2 & 0.3.2.1 are zero (the fixed point portion)
                return (op1 * (op2 >> (q)));
            }
        }

        if ((op1 < 0 && op2 > 0) || ((op1 > 0 && op2 < 0))) //detect wheter the final result is +ve or -ve 
        {
            oppositeSigns = true;
        }

        if (op1 < 0) {
            op1 = -(op1);
        }

        if (op2 < 0) {
            op2 = -(op2);
        }

        // Each halving loses one low bit and lowers q, so the products below stay within 31 bits;
        // the shift by shift - q afterwards restores the 12-bit scale.
        while (max(op1, op2) >= (1 << (31 - q))) {
            op1 = (op1 >> 1);
            op2 = (op2 >> 1);
            mask_ = (mask_ >> 1);
            q--;
        }

        // The product is integer times integer plus three terms holding fractions; e.g. 1.5 times
        // 2.5 (6144, 10240) gives 2 << 12 = 8192 plus 1024 + 2048 + 4096 = 7168, total 15360,
        // which is 3.75.
        int fullMul = ((op1 >> q) * (op2 >> q)) << (q);
        int fracMul = ((((op1 & mask_) * (op2 & mask_)) >> (q)) + (((op1 & (~mask_)) * (op2 & mask_)) >> (q)) + ((op1 & mask_) * (op2 & (~mask_)) >> (q)));
        fullMul = fullMul + fracMul;

        fullMul = fullMul << (shift - q);

        if (fullMul < 0) {
            fullMul = Integer.MAX_VALUE;
        }

        if (oppositeSigns) {
            return -fullMul;
        } else {
            return fullMul;
        }
    }

    public static final int div(int dividend, int divisor) {
        boolean oppositeSigns = false;
        int q = shift;

        // Dividing by 1.0 or by any whole number skips scaling; a zero divisor takes the second
        // path and throws ArithmeticException.
        if (divisor == one) {
            return dividend;
        }

        if ((divisor & mask) == 0) { //optomisation if opp2 & 0.3.2.1 are zero (the fixed point portion)
            return dividend / (divisor >> (q));
        }

        if ((dividend < 0 && divisor > 0) || ((dividend > 0 && divisor < 0))) {
            oppositeSigns = true;
        }

        if (dividend < 0) {
            dividend = -(dividend);
        }

        if (divisor < 0) {
            divisor = -(divisor);
        }

        while (max(dividend, divisor) >= (1 << (31 - q))) {
            dividend = (dividend >> 1);
            divisor = (divisor >> 1);
            q--;
        }

        // Shifting the dividend up by q before the integer division keeps q fraction bits in the
        // quotient: 1.0 / 0.5 is (4096 << 12) / 2048 = 8192, which is 2.0.
        dividend = (dividend << q);

        dividend = dividend / divisor;
        dividend = dividend << (shift - q);

        if (oppositeSigns) {
            dividend = -(dividend);
        }

        return dividend;
    }

    public static final int abs(int i) {
        if (i >= 0) {
            return i;
        } else {
            return -i;
        }
    }

    public static final int sqrtIterated(int in, int iterations) {
        if (in < 0) {
            in = Integer.MAX_VALUE;
        } else if (in == 0) {
            return 1;
        }

        int guess = (in + one) >> 1;

        for (int i = 0; i < iterations; i++) {
            // Newton step averaging the guess with in / guess; for 4.0 (16384) the start 10240
            // moves to (10240 + 6553) >> 1 = 8396, closing on 8192.
            guess = (guess + div(in, guess)) >> 1;
        }

        if (guess < 0) {
            guess = Integer.MAX_VALUE;
        }

        return guess;
    }

    public static final int sqrt(int x) {
        return sqrtIterated(x, 16);
    }

    // arcsine approximation, result in fixed point radians
    public static final int arcSin(int x) {
        if (x > one) {
            x = one;
        } else if (x < -one) { //clamp to the approximation's domain
            x = -one;
        }

        boolean neg = (x < 0);

        if (x < 0) {
            x = -x;
        }

        int s = mul(35 >> extraShift, x);
        s = s - (146 >> (extraShift));
        s = mul(s, x);
        s = s + (347 >> (extraShift));
        s = mul(s, x);
        s = s - (877 >> (extraShift));
        s = mul(s, x);
        s = s + (6434 >> (extraShift));

        // The polynomial times sqrt(1 - x) is subtracted from half pi; at x = 0 the polynomial is
        // 6434 and half pi is 6434, so the result is 0. extraShift is 0, so the coefficients are
        // used as written.
        s = (pi / 2) - mul(sqrt(one - x), s);

        if (neg) {
            s = -s;
        }

        return s;
    }

    public static final int arcTan(int val) {
        // Uses atan(v) = asin(v / sqrt(1 + v squared)), which keeps the arcSin argument inside
        // -1..1.
        return arcSin(div(val, sqrt(one + mul(val, val))));
    }

    public static final int arcTan2(int y, int x) {
        int result = 0;

        if (x > 0) {
            result = arcTan(div(y, x));
        } else if (x < 0) {
            // x is negative here, so the angle is a half turn from atan(y / x), towards y's side.
            result = ((y >= 0) ? pi : -pi) + arcTan(div(y, x));
        } else if (x == 0 && y == 0) {
            throw new ArithmeticException("Bad Input");
        } else {
            result = ((y >= 0) ? pi : -pi) / 2;
        }

        return result;
    }
}
