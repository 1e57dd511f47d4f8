/*
 * Checked exception that carries a caller-supplied error message.
 */
package com.Ixmetia.i7_MVS.md5;

import java.io.IOException;

public class CEFormatException
        extends IOException
{
    public CEFormatException( String strErrMsg )
    {
        super( strErrMsg );
    }
}
