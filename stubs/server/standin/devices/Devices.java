// Starts every device stand-in of the home network (Hue bridge, Sonos, Musaic, Fibaro, WeMo plug and bridge, LIFX bulb, iKettle) and the SSDP responder on their fixed default ports on 127.0.0.1.
package standin.devices;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Run: java -cp &lt;classes&gt;:&lt;gson&gt; standin.devices.Devices. The app is then pointed at this
 * machine with the system properties alfred.ssdp.host=127.0.0.1, alfred.ssdp.port=1900,
 * alfred.lan.broadcast=127.0.0.1, alfred.lifx.port=56700, alfred.kettle.setup.host=127.0.0.1,
 * alfred.kettle.setup.port=2323 and alfred.kettle.subnet=127.0.0.
 */
public class Devices {

    public final SsdpResponder ssdp;
    public final HueBridge hue;
    public final SonosPlayer sonos;
    public final MusaicSpeaker musaic;
    public final FibaroHomeCenter fibaro;
    public final BelkinWemo wemoPlug;
    public final BelkinWemo wemoBridge;
    public final LifxBulb lifx;
    public final SmarterKettle kettle;

    private Devices() {
        ssdp = SsdpResponder.start(SsdpResponder.DEFAULT_PORT);
        hue = HueBridge.start(HueBridge.DEFAULT_PORT);
        sonos = SonosPlayer.start(SonosPlayer.DEFAULT_PORT);
        musaic = MusaicSpeaker.start(MusaicSpeaker.DEFAULT_PORT);
        fibaro = FibaroHomeCenter.start(FibaroHomeCenter.DEFAULT_PORT);
        wemoPlug = BelkinWemo.start(BelkinWemo.DEFAULT_PLUG_PORT);
        wemoBridge = BelkinWemo.startBridge(BelkinWemo.DEFAULT_BRIDGE_PORT);
        lifx = LifxBulb.start(LifxBulb.DEFAULT_PORT);
        kettle = SmarterKettle.start(SmarterKettle.DEFAULT_PORT, SmarterKettle.DEFAULT_SETUP_PORT);
        ssdp.add(hue.ssdpAnswer()).add(sonos.ssdpAnswer()).add(musaic.ssdpAnswer()).add(wemoPlug.ssdpAnswer()).add(wemoBridge.ssdpAnswer());
    }

    public static Devices startAll() {
        return new Devices();
    }

    /** Each stand-in's name and port ("udp" or "tcp" where it is not HTTP). */
    public Map<String, String> ports() {
        Map<String, String> ports = new LinkedHashMap<String, String>();
        ports.put("ssdp", "udp " + ssdp.getPort());
        ports.put("hue", "http " + hue.getPort());
        ports.put("sonos", "http " + sonos.getPort());
        ports.put("musaic", "http " + musaic.getPort());
        ports.put("fibaro", "http " + fibaro.getPort());
        ports.put("wemo-plug", "http " + wemoPlug.getPort());
        ports.put("wemo-bridge", "http " + wemoBridge.getPort());
        ports.put("lifx", "udp " + lifx.getPort());
        ports.put("kettle", "tcp " + kettle.getPort());
        ports.put("kettle-setup", "tcp " + kettle.getSetupPort());
        return ports;
    }

    public void stopAll() {
        kettle.stop();
        lifx.stop();
        wemoBridge.stop();
        wemoPlug.stop();
        fibaro.stop();
        musaic.stop();
        sonos.stop();
        hue.stop();
        ssdp.stop();
    }

    public static void main(String[] args) throws InterruptedException {
        Devices devices = startAll();
        for (Map.Entry<String, String> port : devices.ports().entrySet()) {
            System.out.println("device stand-in " + port.getKey() + " on 127.0.0.1, " + port.getValue());
        }
        Thread.currentThread().join();
    }
}
