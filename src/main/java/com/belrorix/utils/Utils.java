/*
 * Static helpers for network addresses, naming and copying files in the receive folder, MIME types
 * and open intents, size and time text, URL encoding, the progress step size, and Base64
 * thumbnails. Several that can fail return null, false or empty text rather than throwing.
 */
package com.belrorix.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.torvoTia.EnvConfiguration;
import com.torvoTia.utils.FileSizeUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Locale;

public class Utils {

    /**
     * The peer serving the joined network hands out the addresses, so it is the DHCP server.
     */
    public static String getDeviceAddress(WifiManager wifiManager) {
        // DhcpInfo gives the address as an int, which formatIpAddress turns into dotted text.
        return Formatter.formatIpAddress(wifiManager.getDhcpInfo().serverAddress);
    }

    /**
     * This device's IPv4 address on a non-loopback interface, or null while there is none.
     */
    public static String getIpAddress() {
        try {
            // Returns the first match in the system's interface order, so when several networks
            // are up the result depends on that order.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return null;
    }

    /**
     * A file for name in the receive folder that does not exist yet: "a.txt" becomes "a(1).txt"
     * when taken. A folder (isOther) gets the number at the end of its whole name.
     */
    public static File getDestFile(String name, boolean isOther) {
        File dir = new File(EnvConfiguration.snapMessengerDir);
        dir.mkdirs();
        int dot = name.lastIndexOf('.');
        // A dot at index 0, as in ".nomedia", or no dot at all puts the number at the end, so
        // "notes" becomes "notes(1)".
        if (isOther || dot <= 0) {
            dot = name.length();
        }
        File file = new File(dir, name);
        // Counts up until a name is free: with a.txt and a(1).txt taken, the result is a(2).txt.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name.substring(0, dot) + "(" + i + ")" + name.substring(dot));
        }
        return file;
    }

    public static String getFileName(String path) {
        // Returns the text after the last slash, or the whole path when it has none, since
        // lastIndexOf then gives -1.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Copies the stream into the file and closes the stream.
     */
    public static boolean copyStream(InputStream in, File file) {
        try {
            FileUtils.copyInputStreamToFile(in, file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static File getFileByName(String name) {
        return new File(EnvConfiguration.snapMessengerDir, name);
    }

    public static boolean isFileAvailable(String name) {
        return getFileByName(name).exists();
    }

    /**
     * The MIME type that matches any type when the extension is unknown, so never null.
     */
    public static String getMimeType(String name) {
        String ext = getExtension(name);
        // Example: "Clip.MP4" gives ".mp4", whose dot is dropped before looking up "mp4"; a name
        // with no extension skips the lookup.
        String mime = ext.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1));
        return mime != null ? mime : "*/*";
    }

    /**
     * Lower case, with its dot (".apk"), or "" when the name has none.
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // Only the last dot counts, so "a.tar.gz" gives ".gz".
        return dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.US);
    }

    public static Intent getOpenFileIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
        return intent;
    }

    public static String formatFileSize(long size) {
        return FileSizeUtil.toHumanSize(size).toString();
    }

    /**
     * bytes in unit (KB, MB or GB) with two decimals: 1572864 in "MB" gives "1.50".
     */
    public static String formatSize(long bytes, String unit) {
        // Divides once per unit up to the requested one; an unknown unit falls through to GB. The
        // decimal separator follows the default locale.
        double value = bytes;
        for (String u : new String[]{"KB", "MB", "GB"}) {
            value /= 1024.0;
            if (u.equals(unit)) {
                break;
            }
        }
        return String.format("%.2f", value);
    }

    /**
     * Number and unit, the unit chosen by size as formatFileSize does.
     */
    public static Pair formatSize(long bytes) {
        // Splits formatFileSize's text at spaces, taking the number from the first part and the
        // unit from the second.
        String[] parts = formatFileSize(bytes).split(" ");
        return new Pair(parts[0], parts[1]);
    }

    /**
     * Elapsed time as mm:ss.
     */
    public static String formatTime(long ms) {
        // Example: 125000 ms is 125 s, shown as "02:05"; minutes are not wrapped into hours, so
        // one hour shows as "60:00".
        long seconds = ms / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String urlEncode(String text) {
        try {
            // URLEncoder turns spaces into "+" and a literal plus into "%2B", so replacing "+"
            // afterwards touches only former spaces.
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Bytes between two progress events: about a hundredth of the size.
     */
    public static long calcProgressStep(long size) {
        // Example: 1,000,000 bytes gives 10,000; sizes under 100 give 0, which makes
        // ProgressStream report on every read.
        return size / 100;
    }

    public static void closeQuietly(Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }

    /**
     * The cached icon as Base64 text, "" when it cannot be read.
     */
    public static String loadThumbnail(File file) {
        try {
            // NO_WRAP keeps the text on one line, without a line break every 76 characters.
            return Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The Bitmap that loadThumbnail's text holds, or null when it holds none.
     */
    public static Bitmap decodeBitmap(String text) {
        try {
            // Base64.decode throws IllegalArgumentException on bad text, and BitmapFactory returns
            // null when the bytes are not an image.
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
