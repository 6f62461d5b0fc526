/*
 * Reports whether the bit with value 8 is set in the given flags, whatever the other bits hold.
 */
package com.garrevik.app.horse.wallpapers;

public final class BitFlags
{
    public static boolean isFlagSet(int bitFlags)
    {
        return (bitFlags & 8) != 0;
    }
}
