/*
 * Builds the byte packets sent over a socket, all in one layout: the ASCII header "+ia2c", a
 * length field, three 12-byte MAC fields each XORed with a 12-byte key, the key itself in clear, a
 * command string, a newline and a three-digit decimal checksum. The key is normally the current
 * time from getDate, and the local MAC field comes from getLocalMacAddressFromWifiInfo. The device
 * MAC, password and Context are instance state set by the three-argument constructor. The builders
 * differ only in command text, length base and which MAC fields are filled, and each call produces
 * a new packet; getCmdData alone uses a fixed key and fixed MACs.
 */
package com.elvavik.vcare.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Desc 类描述: 发 socket 消息时的相关命令包构造方法
 */

public class TcpPacket {
    /**
     * API level at which getLocalMacAddressFromWifiInfo switches from WifiInfo to scanning network
     * interfaces; it is compared with the running device's SDK_INT.
     */
    public static final int SDK_VERSION = Build.VERSION_CODES.M;
    /**
     * Device MAC as given by the caller, upper-cased when used; its first 12 characters are XORed
     * into each packet, so it must hold at least 12 characters with no separators or the builders
     * throw ArrayIndexOutOfBoundsException.
     */
    private String Mac;
    /**
     * Appended directly after the command text in the MAC, TCPIP, PW and DD packets; its length
     * also feeds their length field.
     */
    private String password;
    /**
     * Read only by the MAC lookup's branch below Android M, which calls getApplicationContext on
     * it.
     */
    private Context mContext = null;

    /**
     * Leaves Mac, password and mContext unset; only getDate and getCmdData work without them,
     * since every other builder reads Mac.
     */
    public TcpPacket() {
    }

    public TcpPacket(Context mContext, String mac, String password) {
        this.mContext = mContext;
        this.Mac = mac;
        this.password = password;

    }

    /**
     * 方法的描述: 高版本兼容获取本机 wlan0 的 MAC（小写、无分隔符）
     */
    public String getLocalMacAddressFromWifiInfo(Context context) {
        // Returned unchanged when no wlan0 interface exists, when it has no hardware address, or
        // when enumeration throws.
        String mac = "000000000000";
        // Below Android M the MAC comes from WifiInfo with colons stripped, keeping whatever case
        // the platform returns; this branch needs a non-null context.
        if (Build.VERSION.SDK_INT < SDK_VERSION) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info.getMacAddress().replace(":", "");
        } else {
            try {
                // From M on, every interface is scanned and only the one named wlan0
                // (case-insensitive) is used.
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return mac;
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits, so a six-byte address gives
                        // 12 characters; %02X prints a negative byte such as (byte)0xAB as AB.
                        res1.append(String.format("%02X", b));
                    }
                    mac = res1.toString();
                    // Lower-cases the hex letters by moving codes 65–90 (A–Z) up by 32, so "F0AB"
                    // becomes "f0ab"; digits pass through unchanged.
                    char[] data = new char[mac.length()];
                    for (int i = 0; i < mac.length(); i++) {
                        char a = mac.charAt(i);
                        if (a >= 65 && a <= 90) {
                            a = (char) (a + 32);
                        }
                        data[i] = a;
                    }
                    mac = new String(data);
                }
            } catch (Exception e) {
            }
            // Exceptions during the scan are swallowed, so the caller gets the last value of mac,
            // which is the default if nothing was built.
            return mac;
        }
    }


    /**
     * 方法的描述: 此处是获取与服务端统一的的时间 返回的格式： 191203181044（年月日时分秒） 这里保持一致的格式
     */
    public String getDate() {
        // Locale.US keeps the digits ASCII whatever the device locale, so the result is always 12
        // bytes, which the builders rely on as a 12-byte XOR key, one byte per MAC character.
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        return format.format(new Date());
    }

    /**
     * 方法的描述: 构造 000MAC 命令包
     */

    public ByteArrayOutputStream getHexMACBytes() {
        // Initial capacity only; the stream grows if a long password makes the packet bigger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(200);
        byte[] header = "+ia2c".getBytes();
        bos.write(header, 0, header.length);
        // Length field is "00" followed by the decimal count; with an 8-character password this is
        // 67 + 8 = 75, giving "0075".
        String type_len = "00" + (67 + password.length()); //01

        bos.write(type_len.getBytes(), 0, type_len.getBytes().length);

        // A fresh timestamp per call, so packets built in different seconds use different keys.
        byte[] key = getDate().getBytes();//02
        // Upper-cased, so the device MAC goes out in capitals, while the local MAC from the lookup
        // is lower-case on M and above.
        byte[] macData = Mac.toUpperCase().getBytes();//03
        // Local WLAN MAC as 12 characters; passes mContext, so below M this needs the
        // three-argument constructor.
        byte[] reMac = getLocalMacAddressFromWifiInfo(mContext).getBytes();//04
        // The third MAC field is twelve '0' characters in every builder.
        byte[] Mac4 = "000000000000".getBytes();//05

        // Each 12-byte MAC field is XORed byte by byte with the key; because the key follows in
        // clear, the receiver can undo the XOR with the same key.
        for (int i = 0; i < 12; i++) {
            bos.write(macData[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(reMac[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(Mac4[i] ^ key[i]);
        }

        // The key follows the masked fields unmasked.
        bos.write(key, 0, key.length);
        bos.write(("000MAC" + password).getBytes(), 0, ("000MAC" + password).getBytes().length);
        // Newline ends the body; the checksum below covers every byte up to and including it.
        bos.write(0x0a);
        byte[] b1 = bos.toByteArray();
        int sum = 0;
        // 校验和只保留低 8 位
        for (int i = 0; i < b1.length; i++) {
            // Bytes are signed, but masking with 0xFF after each add keeps the total equal to the
            // unsigned byte sum mod 256; e.g. adding (byte)0xF0 (-16) to 20 gives 4, the same as
            // (20 + 240) mod 256.
            sum = (sum + b1[i]) & 0xFF;
        }
        // Checksum is written as three ASCII decimal digits: 7 becomes "007", 42 becomes "042",
        // 200 stays "200".
        if (sum < 10) {
            String sumStrLeng = "00" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else if (sum >= 10 & sum < 100) {
            String sumStrLeng = "0" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else {
            String sumStrLeng = sum + "";
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        }

        // The stream itself is returned; callers take the bytes with toByteArray or writeTo.
        return bos;
    }

    /**
     * 方法的描述: 构造 000AT 命令包
     */
    public ByteArrayOutputStream getHexATBytes() {
        // Same layout as the 000MAC packet, with a fixed length of 66, no password and both the
        // second and third MAC fields left as zeros, so no Context is needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(200);
        byte[] header = "+ia2c".getBytes();//00
        bos.write(header, 0, header.length);
        String type_len = "00" + 66; //01
        bos.write(type_len.getBytes(), 0, type_len.getBytes().length);
        byte[] key = getDate().getBytes();//02
        byte[] macData = Mac.toUpperCase().getBytes();//03
        byte[] reMac = "000000000000".getBytes();//04
        byte[] Mac4 = "000000000000".getBytes();//05

        for (int i = 0; i < 12; i++) {
            bos.write(macData[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(reMac[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(Mac4[i] ^ key[i]);
        }

        bos.write(key, 0, key.length);
        bos.write(("000AT").getBytes(), 0, ("000AT").getBytes().length);
        bos.write(0x0a);
        byte[] b1 = bos.toByteArray();
        int sum = 0;
        for (int i = 0; i < b1.length; i++) {
            sum = (sum + b1[i]) & 0xFF;
        }
        if (sum < 10) {
            String sumStrLeng = "00" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else if (sum >= 10 & sum < 100) {
            String sumStrLeng = "0" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else {
            String sumStrLeng = sum + "";
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        }

        return bos;
    }

    /**
     * 方法的描述: 构造 000CKNEW 命令包
     */
    public ByteArrayOutputStream getHexIsNewBytes() {
        // Same layout with command 000CKNEW, a fixed length field of "0069" and only the device
        // MAC filled, so no Context is needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(200);
        byte[] header = "+ia2c".getBytes();//00
        bos.write(header, 0, header.length);
        String type_len = "00" + 69; //01
        bos.write(type_len.getBytes(), 0, type_len.getBytes().length);
        byte[] key = getDate().getBytes();//02
        byte[] macData = Mac.toUpperCase().getBytes();//03
        byte[] reMac = "000000000000".getBytes();//04
        byte[] Mac4 = "000000000000".getBytes();//05

        for (int i = 0; i < 12; i++) {
            bos.write(macData[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(reMac[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(Mac4[i] ^ key[i]);
        }

        bos.write(key, 0, key.length);
        bos.write(("000CKNEW").getBytes(), 0, ("000CKNEW").getBytes().length);
        bos.write(0x0a);
        byte[] b1 = bos.toByteArray();
        int sum = 0;
        for (int i = 0; i < b1.length; i++) {
            sum = (sum + b1[i]) & 0xFF;
        }
        if (sum < 10) {
            String sumStrLeng = "00" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else if (sum >= 10 & sum < 100) {
            String sumStrLeng = "0" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else {
            String sumStrLeng = sum + "";
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        }

        return bos;
    }

    /**
     * Same layout with command 000WSCAN and the same fixed "0069" length as the CKNEW packet, but
     * with the local WLAN MAC in the second field, so below M it needs mContext.
     */
    public ByteArrayOutputStream getHexScanBytes() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(200);
        byte[] header = "+ia2c".getBytes();//00
        bos.write(header, 0, header.length);
        String type_len = "00" + 69; //01
        bos.write(type_len.getBytes(), 0, type_len.getBytes().length);
        byte[] key = getDate().getBytes();//02
        byte[] macData = Mac.toUpperCase().getBytes();//03
        byte[] reMac = getLocalMacAddressFromWifiInfo(mContext).getBytes();//04
        byte[] Mac4 = "000000000000".getBytes();//05

        for (int i = 0; i < 12; i++) {
            bos.write(macData[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(reMac[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(Mac4[i] ^ key[i]);
        }

        bos.write(key, 0, key.length);
        bos.write(("000WSCAN").getBytes(), 0, ("000WSCAN").getBytes().length);
        bos.write(0x0a);
        byte[] b1 = bos.toByteArray();
        int sum = 0;
        for (int i = 0; i < b1.length; i++) {
            sum = (sum + b1[i]) & 0xFF;
        }
        if (sum < 10) {
            String sumStrLeng = "00" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else if (sum >= 10 & sum < 100) {
            String sumStrLeng = "0" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else {
            String sumStrLeng = sum + "";
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        }

        return bos;
    }

    /**
     * 方法的描述: 构造 000TCPIP 命令包
     */
    public ByteArrayOutputStream getHexIPBytes() {
        // TCPIP packet: the local MAC is filled and the password follows the command; the length
        // base is 69, so a 10-character password gives "0079".
        ByteArrayOutputStream bos = new ByteArrayOutputStream(200);
        byte[] header = "+ia2c".getBytes();//00
        bos.write(header, 0, header.length);
        String type_len = "00" + (69 + password.length()); //01
        bos.write(type_len.getBytes(), 0, type_len.getBytes().length);

        byte[] key = getDate().getBytes();//02
        byte[] macData = Mac.toUpperCase().getBytes();//03
        byte[] reMac = getLocalMacAddressFromWifiInfo(mContext).getBytes();//04
        byte[] Mac4 = "000000000000".getBytes();//05

        for (int i = 0; i < 12; i++) {
            bos.write(macData[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(reMac[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(Mac4[i] ^ key[i]);
        }

        bos.write(key, 0, key.length);
        bos.write(("000TCPIP" + password).getBytes(), 0, ("000TCPIP" + password).getBytes().length);
        bos.write(0x0a);

        int sum = 0;
        byte[] b1 = bos.toByteArray();
        for (byte b : b1) {
            sum = (sum + b) & 0xFF;
        }

        // %03d gives the same three-digit zero padding as the if-chains in the other builders;
        // Locale.US keeps the digits ASCII.
        String sumLeng = String.format(Locale.US, "%03d", sum);
        bos.write(sumLeng.getBytes(), 0, sumLeng.getBytes().length);

        return bos;
    }

    /**
     * 方法的描述: 用固定时间与 MAC 构造带任意命令的数据包
     *
     * @param cmd 命令内容
     */
    public byte[] getCmdData(String cmd) {
        // Uses a fixed key and fixed MAC strings instead of getDate and the instance fields, so it
        // works with the no-argument constructor; the length base is 61, so "000AT" gives 61 + 5 =
        // 66, matching the AT packet's "0066".
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] header = "+ia2c".getBytes();//00
        bos.write(header, 0, header.length);
        String type_len = "00" + (61 + cmd.length()); //01
        bos.write(type_len.getBytes(), 0, type_len.getBytes().length);
        byte[] key = "201123170411".getBytes();//02
        byte[] macData = "F0FE93476BC4".getBytes();//03
        byte[] reMac = "64bc0c2391f9".getBytes();//04
        byte[] Mac4 = "000000000000".getBytes();//05

        for (int i = 0; i < 12; i++) {
            bos.write(macData[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(reMac[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(Mac4[i] ^ key[i]);
        }

        bos.write(key, 0, key.length);
        bos.write(cmd.getBytes(), 0, cmd.getBytes().length);
        bos.write(0x0a);

        int sum = 0;
        byte[] b1 = bos.toByteArray();
        for (byte b : b1) {
            sum = (sum + b) & 0xFF;
        }

        String sumLeng = String.format(Locale.US, "%03d", sum);
        bos.write(sumLeng.getBytes(), 0, sumLeng.getBytes().length);

        // Unlike the other builders, this one returns the finished byte array rather than the
        // stream.
        return bos.toByteArray();
    }


    /**
     * @return 长度为 (password.length()+66) 的 000PW 密码命令包
     */
    public ByteArrayOutputStream getHexBytes() {
        // Length base is 66, so a 6-character password gives "0072"; the local MAC fills the
        // second field.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(200);
        byte[] header = "+ia2c".getBytes();//00
        bos.write(header, 0, header.length);
        String type_len = "00" + (66 + password.length()); //01
        bos.write(type_len.getBytes(), 0, type_len.getBytes().length);
        byte[] key = getDate().getBytes();//02
        byte[] macData = Mac.toUpperCase().getBytes();//03
        byte[] reMac = getLocalMacAddressFromWifiInfo(mContext).getBytes();//04
        byte[] Mac4 = "000000000000".getBytes();//05

        for (int i = 0; i < 12; i++) {
            bos.write(macData[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(reMac[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(Mac4[i] ^ key[i]);
        }
        bos.write(key, 0, key.length);
        // 指令（000PW）+密码
        bos.write(("000PW" + password).getBytes(), 0, ("000PW" + password).getBytes().length);
        bos.write(0x0a);
        byte[] b1 = bos.toByteArray();
        int sum = 0;
        for (int i = 0; i < b1.length; i++) {
            sum = (sum + b1[i]) & 0xFF;
        }
        if (sum < 10) {
            String sumStrLeng = "00" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else if (sum >= 10 & sum < 100) {
            String sumStrLeng = "0" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else {
            String sumStrLeng = sum + "";
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        }
        return bos;
    }


    /**
     * 方法的描述: 构造 000DD 命令包
     */
    public ByteArrayOutputStream getHexPhoneBytes() {

        // Same fields as the 000PW packet, with command 000DD before the password and the same
        // 66-plus-password length base.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(200);
        byte[] header = "+ia2c".getBytes();//00
        bos.write(header, 0, header.length);
        String type_len = "00" + (66 + password.length()); //01
        bos.write(type_len.getBytes(), 0, type_len.getBytes().length);
        byte[] key = getDate().getBytes();//02
        byte[] macData = Mac.toUpperCase().getBytes();//03
        byte[] reMac = getLocalMacAddressFromWifiInfo(mContext).getBytes();//04
        byte[] Mac4 = "000000000000".getBytes();//05

        for (int i = 0; i < 12; i++) {
            bos.write(macData[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(reMac[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(Mac4[i] ^ key[i]);
        }
        bos.write(key, 0, key.length);
        bos.write(("000DD" + password).getBytes(), 0, ("000DD" + password).getBytes().length);
        bos.write(0x0a);
        byte[] b1 = bos.toByteArray();
        int sum = 0;
        for (int i = 0; i < b1.length; i++) {
            sum = (sum + b1[i]) & 0xFF;
        }
        if (sum < 10) {
            String sumStrLeng = "00" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else if (sum >= 10 & sum < 100) {
            String sumStrLeng = "0" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else {
            String sumStrLeng = sum + "";
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        }
        return bos;
    }


    /**
     * 方法的描述: 构造 000SETOV 命令包
     */
    public ByteArrayOutputStream getHexExitBytes() {

        // Command 000SETOV with a fixed "0069" length field and no password; the local MAC is
        // filled, so below M it needs mContext.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(200);
        byte[] header = "+ia2c".getBytes();//00
        bos.write(header, 0, header.length);
        String type_len = "00" + 69; //01
        bos.write(type_len.getBytes(), 0, type_len.getBytes().length);
        byte[] key = getDate().getBytes();//02
        byte[] macData = Mac.toUpperCase().getBytes();//03
        byte[] reMac = getLocalMacAddressFromWifiInfo(mContext).getBytes();//04
        byte[] Mac4 = "000000000000".getBytes();//05

        for (int i = 0; i < 12; i++) {
            bos.write(macData[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(reMac[i] ^ key[i]);
        }
        for (int i = 0; i < 12; i++) {
            bos.write(Mac4[i] ^ key[i]);
        }
        bos.write(key, 0, key.length);
        bos.write(("000SETOV").getBytes(), 0, ("000SETOV").getBytes().length);
        bos.write(0x0a);
        byte[] b1 = bos.toByteArray();
        int sum = 0;
        for (int i = 0; i < b1.length; i++) {
            sum = (sum + b1[i]) & 0xFF;
        }
        if (sum < 10) {
            String sumStrLeng = "00" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else if (sum >= 10 & sum < 100) {
            String sumStrLeng = "0" + sum;
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        } else {
            String sumStrLeng = sum + "";
            bos.write(sumStrLeng.getBytes(), 0, sumStrLeng.getBytes().length);
        }
        return bos;
    }
}
