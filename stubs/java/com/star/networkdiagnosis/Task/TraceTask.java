/*
 * Stand-in for the network diagnosis module's trace task, which ThirdDiagnose drives by reflection.
 * doTask works on its own thread, on this machine: it resolves the host given ("host" or
 * "host:port", port 443 when none is given), tries a TCP connection to its first address with a
 * short timeout, reports each step to the listener as an update line and then finishes.
 */
package com.star.networkdiagnosis.Task;

import android.content.Context;

import com.star.networkdiagnosis.LDNetDiagnoService.LDNetDiagnoListener;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TraceTask {
    private static final int TIMEOUT_MILLIS = 3000;
    private final String host;
    private final LDNetDiagnoListener listener;

    public TraceTask(Context context, String host, LDNetDiagnoListener listener) {
        this.host = host;
        this.listener = listener;
    }

    public void doTask() {
        new Thread(this::trace, "TraceTask").start();
    }

    private void trace() {
        try {
            int colon = host.lastIndexOf(':');
            boolean hasPort = colon > 0 && host.indexOf(':') == colon;
            String name = hasPort ? host.substring(0, colon) : host;
            int port = hasPort ? Integer.parseInt(host.substring(colon + 1)) : 443;
            InetAddress[] addresses = InetAddress.getAllByName(name);
            StringBuilder resolved = new StringBuilder("resolve " + name + ":");
            for (InetAddress address : addresses) {
                resolved.append(' ').append(address.getHostAddress());
            }
            listener.OnNetDiagnoUpdated(resolved.toString());
            String target = addresses[0].getHostAddress() + ":" + port;
            long start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(addresses[0], port), TIMEOUT_MILLIS);
                listener.OnNetDiagnoUpdated("connect " + target + ": ok in " + (System.currentTimeMillis() - start) + " ms");
            } catch (Exception e) {
                listener.OnNetDiagnoUpdated("connect " + target + ": failed, " + e.getMessage());
            }
        } catch (Exception e) {
            listener.OnNetDiagnoUpdated("resolve " + host + ": failed, " + e.getMessage());
        }
        listener.OnNetDiagnoFinished();
    }
}
