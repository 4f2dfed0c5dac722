/**
 * Integer-degree sine and cosine read from a quarter-wave table, plus a shared pseudo-random
 * generator. sin folds any angle into -90..90 with foldAngle, looks up the magnitude in sineTable
 * and restores the sign, and cos reuses the same path on angle + 90. Results are scaled so 1048576
 * stands for 1.0. nextRandom advances the public static seed, which callers may set directly and
 * which starts at 0.
 */
public final class TrigTable {
    /**
     * Maps any whole-degree angle to one in -90..90 with the same sine, so the table needs only
     * the first quarter turn.
     */
    private static int foldAngle(int angleTrans) {
		// Java's remainder keeps the dividend's sign, so -30 stays -30 here and the next step
		// lifts it to 330.
		int angle = angleTrans % 360;
		
		if( angle < 0 )
		{
			angle += 360;
		}

        if( angle <= 90 )
		{
			// First quarter passes through unchanged, 90 included, which reads the last table
			// entry.
			return angle; //phase 1
		}
		else if( angle <= 180 )
		{
			// Second quarter mirrors about 90: 135 gives 45, since sin 135 equals sin 45.
			return 180 - angle; //phase 2
		}
		else if( angle <= 270 )
		{
			// Third quarter is the negated sine of angle - 180: 200 gives -20.
			return -(angle-180); //phase 3
		}
		else
		{
			// Fourth quarter is the negated sine of 360 - angle: 300 gives -60 and 330 gives -30.
			return -(360-angle); //phase 4
		}
	}

    // sine values for 0..90 degrees, scaled by 2^20
    public static final int[] sineTable =   {
                                                     0,
                                                     18300,
                                                     36594,
                                                     54878,
                                                     73144,
                                                     91389,
                                                     109606,
                                                     127789,
                                                     145933,
                                                     164033,
                                                     182083,
                                                     200077,
                                                     218011,
                                                     235878,
                                                     253673,
                                                     271391,
                                                     289026,
                                                     306573,
                                                     324027,
                                                     341382,
                                                     358634,
                                                     375776,
                                                     392803,
                                                     409711,
                                                     426494,
                                                     443147,
                                                     459665,
                                                     476043,
                                                     492276,
                                                     508359,
                                                     524287,
                                                     540056,
                                                     555660,
                                                     571095,
                                                     586356,
                                                     601438,
                                                     616337,
                                                     631048,
                                                     645567,
                                                     659890,
                                                     674011,
                                                     687927,
                                                     701634,
                                                     715127,
                                                     728402,
                                                     741455,
                                                     754282,
                                                     766879,
                                                     779243,
                                                     791370,
                                                     803255,
                                                     814896,
                                                     826289,
                                                     837430,
                                                     848315,
                                                     858943,
                                                     869308,
                                                     879409,
                                                     889242,
                                                     898805,
                                                     908093,
                                                     917105,
                                                     925837,
                                                     934288,
                                                     942453,
                                                     950332,
                                                     957921,
                                                     965219,
                                                     972222,
                                                     978930,
                                                     985339,
                                                     991448,
                                                     997255,
                                                     1002758,
                                                     1007955,
                                                     1012846,
                                                     1017428,
                                                     1021701,
                                                     1025662,
                                                     1029310,
                                                     1032645,
                                                     1035666,
                                                     1038371,
                                                     1040760,
                                                     1042831,
                                                     1044585,
                                                     1046021,
                                                     1047138,
                                                     1047937,
                                                     1048416,
                                                     1048576
                                                   };

    public static final int sin(int angle)
    {
        // negated records that the folded angle was negative so the table value is negated after
        // lookup.
        int foldedAngle = foldAngle(angle), negated = 0;

        if( foldedAngle < 0 )
        { //correct if folded to a negative number
            foldedAngle = -foldedAngle;
            negated = 1;
        }

        // The flag is applied to the looked-up magnitude; e.g. sin 200 folds to -20, reads
        // sineTable[20] = 358634 and returns -358634, about -0.342.
        return (( negated>0 ) ? -sineTable[foldedAngle] : sineTable[foldedAngle]);
    }

    public static final int cos(int angle)
    {
        // Uses cos a = sin(a + 90): cos 0 folds 90 to table entry 90, 1048576, and cos 180 folds
        // 270 to -90, giving -1048576.
        int foldedAngle = foldAngle(angle+90), negated = 0;

        if( foldedAngle < 0 )
        { //correct if folded to a negative number
            foldedAngle = -foldedAngle;
            negated = 1;
        }

        return (( negated>0 ) ? -sineTable[foldedAngle] : sineTable[foldedAngle]);
    }

    /**
     * Only the low 48 bits matter; nextRandom keeps it below 2^48 after each step.
     */
    public static long seed;

    // 48-bit linear congruential generator
    public static final synchronized int nextRandom(final int bits) {
        // The method locks the class, so calls through it update seed one at a time. Multiply and
        // add wrap in 64 bits and the mask keeps the low 48; from seed 1 the new seed is
        // 0x5DEECE678.
        seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        // Returns the top bits of the 48-bit state, so bits 16 on that seed gives 5; with bits 32
        // the whole int range, negatives included, can come back.
        return (int) (seed >>> (48 - bits));
    }
}
