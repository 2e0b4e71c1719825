/*
 * Converts between byte arrays and lowercase hexadecimal text, two characters per byte, and passes
 * null through as null.
 */
package cn.dradaria.accountsdk.http.util;

/**
 * Encode or decode method between byte[] and string in hex format.
 */
abstract class HexCodec {
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static byte[] hexToBytes(String hexText) {
        if (hexText == null) {
            return null;
        }

        // An odd-length string loses its last character, so "abc" gives one byte, 0xab. A non-hex
        // character makes Character.digit return -1, which the mask turns into 15.
        byte[] bytes = new byte[hexText.length() / 2];
        int i = 0;
        int j = 0;
        for (; j < bytes.length; i += 2, j++) {
            bytes[j] = (byte) ((byte) (Character.digit(hexText.charAt(i), 16) & 15) << 4 | (byte) (Character
                    .digit(hexText.charAt(i + 1), 16) & 15));
        }

        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;

        }

        StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // The int promotion of b is masked before shifting, so 0xAB yields index 10 and then
            // 11, giving "ab".
            stringBuilder.append(HEX_DIGITS[(0xF0 & b) >> 4]);
            stringBuilder.append(HEX_DIGITS[0x0F & b]);
        }
        return stringBuilder.toString();
    }
}
