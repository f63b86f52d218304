// Stand-in for an NTRIP caster (a correction server, not to be had here): TCP on 127.0.0.1.
// `GET /MOUNT` with Basic authorization for a known mount point gets `ICY 200 OK` and then one
// RTCM3 message 1005 (the reference station's position, CRC-24Q) a second; other mount points get
// 404 and a request without a login 401.
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class NtripCaster {
    public static final List<String> MOUNT_POINTS = Arrays.asList("JJBG-RTCM31", "CHJU-RTCM31", "SSAN-RTCM31");
    /** Reference station position (latitude, longitude, ellipsoid height). */
    static final double STATION_LAT = 33.5566, STATION_LNG = 126.7590, STATION_H = 30;

    private final ServerSocket mServer;
    private volatile boolean mRunning = true;
    /** What the last request asked for, as the caster received it. */
    public volatile String lastMountPoint = "", lastLogin = "";
    public volatile int framesSent;

    public NtripCaster() throws IOException {
        mServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (mRunning) {
                try {
                    Socket s = mServer.accept();
                    new Thread(() -> serve(s), "ntrip-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "ntrip-caster");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return mServer.getLocalPort();
    }

    public void stop() throws IOException {
        mRunning = false;
        mServer.close();
    }

    void serve(Socket s) {
        try (Socket sock = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine(), mount = "", login = null;
            if (request != null && request.startsWith("GET /")) mount = request.substring(5).split(" ")[0];
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("authorization: basic ")) {
                    login = new String(Base64.getDecoder().decode(line.substring(21).trim()), StandardCharsets.UTF_8);
                }
            }
            lastMountPoint = mount;
            lastLogin = login == null ? "" : login;
            OutputStream out = sock.getOutputStream();
            if (login == null || !login.contains(":")) {
                out.write("HTTP/1.0 401 Unauthorized\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            if (!MOUNT_POINTS.contains(mount)) {
                out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("ICY 200 OK\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            byte[] frame = frame(message1005(MOUNT_POINTS.indexOf(mount)));
            while (mRunning) {
                out.write(frame);
                out.flush();
                framesSent++;
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    /** RTCM3 message 1005: stationary reference station ARP in ECEF, 0.1 mm units. */
    static byte[] message1005(int stationId) {
        double a = 6378137, f = 1 / 298.257223563, e2 = f * (2 - f);
        double lat = Math.toRadians(STATION_LAT), lng = Math.toRadians(STATION_LNG);
        double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        double x = (n + STATION_H) * Math.cos(lat) * Math.cos(lng);
        double y = (n + STATION_H) * Math.cos(lat) * Math.sin(lng);
        double z = (n * (1 - e2) + STATION_H) * Math.sin(lat);
        Bits b = new Bits(19);
        b.put(1005, 12).put(stationId, 12).put(0, 6).put(1, 1).put(0, 1).put(0, 1).put(0, 1);
        b.put(Math.round(x * 10000), 38).put(0, 1).put(0, 1).put(Math.round(y * 10000), 38).put(0, 2).put(Math.round(z * 10000), 38);
        return b.bytes;
    }

    /** Preamble 0xD3, 10-bit length, payload, CRC-24Q of all that. */
    static byte[] frame(byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xD3;
        f[1] = (byte) ((payload.length >> 8) & 0x03);
        f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        int crc = crc24q(f, payload.length + 3);
        f[f.length - 3] = (byte) (crc >> 16);
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }

    static int crc24q(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xff) << 16;
            for (int k = 0; k < 8; k++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) crc ^= 0x1864CFB;
            }
        }
        return crc & 0xffffff;
    }

    /** Big-endian bit writer; negative values go in two's complement of the field's width. */
    static class Bits {
        final byte[] bytes;
        int pos;

        Bits(int size) {
            bytes = new byte[size];
        }

        Bits put(long v, int width) {
            for (int i = width - 1; i >= 0; i--, pos++) {
                if (((v >> i) & 1) != 0) bytes[pos / 8] |= (byte) (0x80 >> (pos % 8));
            }
            return this;
        }
    }
}
