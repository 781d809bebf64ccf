/*
 * Takes each TcpPacket command packet apart byte by byte. The layout is a 5-character header, a
 * length field, three 12-character fields XORed with a 12-byte key, the key itself, the command
 * text, a line feed and a three-digit checksum. decode asserts every field and returns the key.
 * assertNow then requires the key to read as the current time. The tests cover every builder, a
 * locale whose digits aren't ASCII, and checksums small enough to need zero padding.
 */
package com.elvavik.vcare.utils;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/** The device's command packets. */
@RunWith(RobolectricTestRunner.class)
public class TcpPacketTest {

    private static final String MAC = "a1b2c3d4e5f6";
    private static final String ZEROS = "000000000000";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyBuilderMakesAPacketWhoseFieldsDecodeBack() throws Exception {
        TcpPacket packet = new TcpPacket(context, MAC, "secret");
        String phone = packet.getLocalMacAddressFromWifiInfo(context);
        // The phone's MAC is compared as 12 characters, the width of each XORed field.
        assertEquals(12, phone.length());
        String device = MAC.toUpperCase();
        assertNow(decode(packet.getHexMACBytes().toByteArray(), device, phone, "000MACsecret"));
        // The AT and CKNEW packets carry zeros where the other packets carry the phone's MAC.
        assertNow(decode(packet.getHexATBytes().toByteArray(), device, ZEROS, "000AT"));
        assertNow(decode(packet.getHexIsNewBytes().toByteArray(), device, ZEROS, "000CKNEW"));
        assertNow(decode(packet.getHexScanBytes().toByteArray(), device, phone, "000WSCAN"));
        assertNow(decode(packet.getHexIPBytes().toByteArray(), device, phone, "000TCPIPsecret"));
        assertNow(decode(packet.getHexBytes().toByteArray(), device, phone, "000PWsecret"));
        assertNow(decode(packet.getHexPhoneBytes().toByteArray(), device, phone, "000DDsecret"));
        assertNow(decode(packet.getHexExitBytes().toByteArray(), device, phone, "000SETOV"));
        // getCmdData gives a packet with fixed MACs and a fixed key. That is why its key is
        // compared exactly, unlike the builders' time-based keys.
        assertEquals("201123170411", decode(packet.getCmdData("000XYZ"), "F0FE93476BC4", "64bc0c2391f9", "000XYZ"));
    }

    @Test
    public void keyAndChecksumKeepAsciiDigitsInAnyLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Java's Persian locale formats digits with non-ASCII characters. A key or checksum
        // formatted with the default locale would therefore fail decode's ASCII comparisons.
        Locale.setDefault(new Locale("fa"));
        try {
            TcpPacket packet = new TcpPacket(context, MAC, "secret");
            String phone = packet.getLocalMacAddressFromWifiInfo(context);
            assertNow(decode(packet.getHexIPBytes().toByteArray(), MAC.toUpperCase(), phone, "000TCPIPsecret"));
            // Not passed to assertNow, because this packet's key is fixed rather than the current
            // time.
            decode(packet.getCmdData("000XYZ"), "F0FE93476BC4", "64bc0c2391f9", "000XYZ");
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void checksumsBelow100KeepThreeDigits() {
        // The password moves the checksum to a one- and a two-digit value; both packets of a try
        // must share their key (the same second).
        for (int target : new int[] {7, 42}) {
            byte[] before;
            byte[] after;
            do {
                before = new TcpPacket(context, MAC, "!!!").getHexBytes().toByteArray();
                // Raising the password's characters by a total of `missing` raises the byte sum by
                // the same amount. For example, a checksum of 200 and a target of 7 give
                // floorMod(-193, 256) = 63, so the first character gets +63.
                int missing = Math.floorMod(target - checksum(before), 256);
                char[] password = {'!', '!', '!'};
                for (int i = 0; i < password.length; i++) {
                    // Each character rises by at most 90, from '!' (33) to at most '{' (123).
                    // Three characters cover any missing value up to 255.
                    int step = Math.min(missing, 90);
                    password[i] += step;
                    missing -= step;
                }
                after = new TcpPacket(context, MAC, new String(password)).getHexBytes().toByteArray();
            } while (!Arrays.equals(Arrays.copyOfRange(before, 45, 57), Arrays.copyOfRange(after, 45, 57)));
            // The checksum must be zero-padded, as in "007" and "042".
            assertEquals(String.format("%03d", target), new String(after, after.length - 3, 3, US_ASCII));
        }
    }

    /** Checks every field of a packet and returns its key. */
    private static String decode(byte[] packet, String device, String phone, String command) {
        String text = new String(packet, US_ASCII);
        assertEquals("+ia2c", text.substring(0, 5));
        // The length field is "00" followed by the total byte count, e.g. "0070" for a 70-byte
        // packet.
        assertEquals("00" + packet.length, text.substring(5, 9));
        // The key occupies bytes 45 to 56, after the three 12-byte XORed fields that start at 9,
        // 21 and 33.
        byte[] key = Arrays.copyOfRange(packet, 45, 57);
        assertEquals(device, xor(packet, 9, key));
        assertEquals(phone, xor(packet, 21, key));
        assertEquals(ZEROS, xor(packet, 33, key));
        // The command text lies between the key and the last four bytes, which are the line feed
        // and the checksum.
        assertEquals(command, text.substring(57, packet.length - 4));
        assertEquals(0x0a, packet[packet.length - 4]);
        // Locale.US keeps the expected checksum in ASCII digits, whatever the default locale is.
        assertEquals(String.format(Locale.US, "%03d", checksum(packet)), text.substring(packet.length - 3));
        return new String(key, US_ASCII);
    }

    private static int checksum(byte[] packet) {
        int sum = 0;
        for (int i = 0; i < packet.length - 3; i++) {
            // The sum covers every byte before the three checksum characters. Packet bytes here
            // are ASCII, so none is negative.
            sum += packet[i];
        }
        // Keeps the low 8 bits, so a sum of 1000 gives 232.
        return sum & 0xFF;
    }

    private static String xor(byte[] packet, int from, byte[] key) {
        byte[] mac = new byte[12];
        for (int i = 0; i < 12; i++) {
            // XORing with the key again undoes the packet's XOR and gives back the plain
            // characters.
            mac[i] = (byte) (packet[from + i] ^ key[i]);
        }
        return new String(mac, US_ASCII);
    }

    private static void assertNow(String key) throws Exception {
        // The key is read as a yyMMddHHmmss time and must fall within a minute of now, which
        // tolerates a test that runs across a second boundary.
        long at = new SimpleDateFormat("yyMMddHHmmss", Locale.US).parse(key).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - at) < 60 * 1000);
    }
}
