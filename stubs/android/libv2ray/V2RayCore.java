// Stand-in for the libv2ray proxy engine: keeps the config and a running flag; measureDelay is a TCP connect time.
package libv2ray;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class V2RayCore {
    private String config;
    private boolean running;

    /**
     * Only stores the config and sets the running flag; unlike the real engine, this stub never
     * parses the config and starts no proxy.
     */
    public synchronized void start(String config) {
        this.config = config;
        running = true;
    }

    public synchronized void stop() {
        running = false;
        config = null;
    }

    public synchronized boolean isRunning() { return running; }

    public static long measureDelay(String address, int port) throws IOException {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), 3000);
        }
        return (System.nanoTime() - start) / 1_000_000;
    }
}
