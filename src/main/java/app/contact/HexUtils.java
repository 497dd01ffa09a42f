/*
 * Converts byte arrays to lowercase hexadecimal text, two digits per byte.
 */
package app.contact;

public abstract class HexUtils implements ResourceStore
{

  private static final String[] UNITS = { "kb", "mb", "gb" };

  public static String toHex(byte[] data)
  {
    return toHexWithSpacing(data, false);
  }

  public static String toHexWithSpacing(byte[] data, boolean spaces)
  {
    StringBuilder sb = new StringBuilder();
    for (byte b : data)
    {
      int val = b & 0xff;
      // Values below 0x10 get a leading zero, so byte 0x0a becomes "0a" and not "a"; with spaces
      // on, a space follows every byte, the last one included.
      if (val < 0x10) sb.append('0');
      sb.append(Integer.toHexString(val));
      if (spaces) sb.append(' ');
    }
    return sb.toString();
  }

}
