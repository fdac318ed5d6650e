/*
 * Produces a device identifier and caches it for the life of the process. getDeviceUuid first
 * looks for a file in the app's files directory. If the file is absent, writeFile stores either a
 * name-based UUID of ANDROID_ID or, for one fixed ANDROID_ID value, generateDeviceId's result; the
 * file is then read back. If this throws, a UUID of ANDROID_ID is used instead. If the value is
 * still empty, generateDeviceId derives one from the IMEI or a hash of build, ANDROID_ID and Wi-Fi
 * MAC data, with a random UUID as the last step.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvetra.molive.impb.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.UUID;

public class DeviceIdentifier {

    private static Logger logger = new Logger(DeviceIdentifier.class.getSimpleName());

    private static String cachedUuid;
    /**
     * Fixed file name: a constant prefix plus a name-based UUID of a constant string, so every run
     * finds the same file.
     */
    private final static String uuidSeed = "ANDROID-ID-" + UUID.nameUUIDFromBytes("com.talvetra.molive.kusomoliveuuid".getBytes());

    /**
     * synchronized, so concurrent first calls compute and write the identifier once; later calls
     * see cachedUuid already set.
     */
    public synchronized static String getDeviceUuid() {
        if ( null == cachedUuid ) {
            try {
                File filetest = new File(AppContextHolder.getInstance().getContext().getFilesDir(),uuidSeed);
                if (!filetest.exists()) {
                    writeFile(filetest);
                }
                // Read back even right after writing, so the value returned is what is stored on
                // disk.
                cachedUuid = readFile(filetest);
            } catch (Exception exception) {
                // Reached when creating or reading the file throws; a null ANDROID_ID leaves
                // cachedUuid null for the finally step.
                String androidId = Settings.Secure.getString(AppContextHolder.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null) {
                    cachedUuid = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
                }
            } finally {
                // Runs on every path, so an empty file, a failed fallback or a null ANDROID_ID all
                // end in generateDeviceId.
                if (StringUtils3.isEmpty(cachedUuid)) {
                    cachedUuid = generateDeviceId();
                }
            }
        }
        logger.d("UUID:" + cachedUuid);
        return cachedUuid;
    }

    private static String readFile(File file) throws IOException {
        logger.d("readFile: " + file.getAbsolutePath());
        RandomAccessFile testFile = new RandomAccessFile(file, "r");
        // Reads the whole file into one buffer sized by its length and decodes it with the
        // platform default charset.
        byte[] uuidBytes = new byte[(int) testFile.length()];
        testFile.readFully(uuidBytes);
        testFile.close();
        return new String(uuidBytes);
    }


    private static void writeFile(File file) throws IOException {
        logger.d("writeFile: " + file.getAbsolutePath());
        String uuid;
        // Uses a name-based UUID of ANDROID_ID unless it equals this fixed value; in that case
        // generateDeviceId supplies the id.
        if (!"9774d56d682e549c".equalsIgnoreCase(Settings.Secure.getString(AppContextHolder.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID))) {
            uuid = UUID.nameUUIDFromBytes(Settings.Secure.getString(AppContextHolder.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID).getBytes()).toString();
        } else {
            uuid = generateDeviceId();
        }
        logger.d(uuid);
        FileOutputStream output = new FileOutputStream(file);
        // An empty uuid is replaced by a fresh generateDeviceId result before writing.
        output.write((StringUtils3.isEmpty(uuid) ? generateDeviceId() : uuid).getBytes());
        output.close();
    }


    /**
     * Returns the trimmed IMEI when telephony gives a non-empty one. Otherwise it returns the MD5
     * of IMEI, a build digit string, ANDROID_ID and MAC, as 15 upper-case hex characters. Any
     * Throwable falls back to a random UUID, which differs on every call.
     */
    private static String generateDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContextHolder.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String IMEI = null;
            if (tm != null) {
                IMEI = tm.getDeviceId();
            }

            if (!TextUtils.isEmpty(IMEI))
                return IMEI.trim();

            // "35" plus the last decimal digit of the length of each of 13 build fields gives 15
            // digits; e.g. a MODEL of length 12 adds 2.
            String m_szDevIDShort = "35" +
                    (Build.BOARD.length() % 10) +
                    (Build.BRAND.length() % 10) +
                    (Build.CPU_ABI.length() % 10) +
                    (Build.DEVICE.length() % 10) +
                    (Build.DISPLAY.length() % 10) +
                    (Build.HOST.length() % 10) +
                    (Build.ID.length() % 10) +
                    (Build.MANUFACTURER.length() % 10) +
                    (Build.MODEL.length() % 10) +
                    (Build.PRODUCT.length() % 10) +
                    (Build.TAGS.length() % 10) +
                    (Build.TYPE.length() % 10) +
                    (Build.USER.length() % 10); //13 位

            String uuid = Settings.Secure.getString(AppContextHolder.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            String macAdr = null;
            WifiManager wm = (WifiManager) AppContextHolder.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                try {
                    WifiInfo wi = wm.getConnectionInfo();
                    macAdr = wi.getMacAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Null parts are joined as the text null, so a missing IMEI or MAC still yields a
            // string to hash.
            String serial = IMEI + m_szDevIDShort + uuid + macAdr;
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(serial.getBytes(), 0, serial.length());

            // get md5 bytes
            byte p_md5Data[] = m.digest();

            // create a hex string
            String m_szUniqueID = "";
            for (byte aP_md5Data : p_md5Data) {
                // Masking maps each byte into 0..255, e.g. byte -1 becomes 255 and prints as ff.
                int b = (0xFF & aP_md5Data);

                // if it is a single digit, make sure it have 0 in front (proper padding)
                if (b <= 0xF)
                    m_szUniqueID += "0";

                // add number to string
                m_szUniqueID += Integer.toHexString(b);
            }   // hex string to uppercase
            m_szUniqueID = m_szUniqueID.toUpperCase();
            // The 32 hex characters of the MD5 are cut to the first 15.
            if ( m_szUniqueID.length() > 15 ){
                m_szUniqueID = m_szUniqueID.substring(0,15);
            }
            return m_szUniqueID.trim();
        } catch (Throwable e) {
        }
        return UUID.randomUUID().toString();
    }
}
