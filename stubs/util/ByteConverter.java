// Stands in for the utility library's ArrayUtils.toPrimitive(Byte[]): null gives null.
package util;

public class ByteConverter {
    public static byte[] toPrimitiveBytes(Byte[] array) {
        return convert.ByteArrayConverter.toPrimitive(array);
    }
}
