/*
 * Column type codes stored per field in resource tables; ResContent labels columns with them.
 */
package com.fenmetro.net.rereader;

public interface FiledTypeID {

    final public static int XLSFIELDTYPEID_NULL = -1;

    final public static int XLSFIELDTYPEID_INT = 0;

    final public static int XLSFIELDTYPEID_FLOAT = 1;

    final public static int XLSFIELDTYPEID_STRING = 2;

}
