/*
 * Checked exception with no message, built on IOException's default constructor.
 */
package com.Ixmetia.i7_MVS.md5;

import java.io.IOException;

public class CEStreamExhausted
        extends IOException
{
    public CEStreamExhausted()
    {
        super();
    }
}
