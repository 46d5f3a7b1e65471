// Stands in for the utility library's ArrayUtils.toPrimitive(Byte[]): null gives null.
package convert;

public class ByteArrayConverter {
    public static byte[] toPrimitive(Byte[] array) {
        if (array == null)
            return null;
        byte[] bytes = new byte[array.length];
        for (int i = 0; i < array.length; i++)
            bytes[i] = array[i];
        return bytes;
    }
}
