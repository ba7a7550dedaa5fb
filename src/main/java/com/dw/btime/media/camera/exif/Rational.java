package com.dw.btime.media.camera.exif;

/**
 * Immutable fraction of two longs. Values are never reduced, so 1/2 and 2/4 stay distinct.
 */
public class Rational {

    private final long numerator;
    private final long denominator;



    public Rational(long numerator, long denominator) {
        this.numerator  = numerator;
        this.denominator = denominator;
    }

    public Rational(Rational other) {
        this.numerator  = other.numerator;
        this.denominator = other.denominator;
    }




    /**
     * Gets the numerator.
     *
     * @return The numerator as a long.
     */
    public long getNumerator() {
        return numerator;

    }

    /**
     * Gets the denominator.
     *
     * @return The denominator as a long.
     */
    public long getDenominator() {
        return denominator;
    }

    /**
     * Convert the current Rational value to a Double.
     *
     * @return The double representation of the Rational.
     */
    public double toDouble() {
        // A zero denominator is not rejected; 1/0 gives Infinity and 0/0 gives NaN.
        return (double)this.numerator / (double)this.denominator;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        if (obj instanceof Rational) {
            Rational rat = (Rational)obj;
            // Compares raw fields only: 2/4 is not equal to 1/2. hashCode is not overridden to
            // match.
            return this.numerator == rat.numerator
                && this.denominator == rat.denominator;
        } else {
            return false;
        }
    }



    @Override
    public String toString() {
        return numerator + "/" + denominator;
    }
}
