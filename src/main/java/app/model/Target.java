package app.model;

import com.parse.ParseClassName;

import java.util.ArrayList;
import java.util.List;

import app.latency.HostSetter;
import app.latency.LatencyMeasurement;
import app.latency.ProgressListener;
import app.latency.RatioProvider;
import app.latency.ResultsReport;
import app.net.protocol.DownloadHandler;
import app.net.protocol.PingHandler;
import app.net.protocol.UploadHandler;
import app.speedtest.tests.HttpDownloadTest;
import app.speedtest.tests.HttpUploadTest;
import app.speedtest.tests.TcpPingTest;
import app.parse.Bootstrap;

@ParseClassName("Target")
public class Target extends BaseModel {

    /**
     * Type of server a target runs, which decides the tests created for it.
     */
    public enum TargetType {
        TILETON(0) {
            @Override
            public RatioProvider createTargetPingTest(Target host) {
                LatencyMeasurement test = Bootstrap.instance.getUdpPingTest();
                test.setTarget(host.getAddress());
                test.setPort(host.getLatencyPort());
                test.setPingCount(10);
                test.setMinRtt(20000);
                test.setRepeatCount(3000000);
                test.setElapsedTime(10000000L);
                return test;
            }

            @Override
            public HostSetter createDownloadTest(Target host) {
                HttpDownloadTest test = Bootstrap.instance.getHttpDownloadTest();
                test.setTarget(host.getAddress());
                test.setPort(host.getDownloadPort());
                return test;
            }

            // The latency test is a UDP ping on the latency port.
            @Override
            public ResultsReport createLatencyTest(Target host) {
                LatencyMeasurement test = Bootstrap.instance.getUdpPingTest();
                test.setTarget(host.getAddress());
                test.setPort(host.getLatencyPort());
                return test;
            }


            // The upload test is the HTTP upload on the upload port.
            @Override
            public ProgressListener createUploadTest(Target host) {
                HttpUploadTest test = Bootstrap.instance.getHttpUploadTest();
                test.setTarget(host.getAddress());
                test.setPort(host.getUploadPort());
                return test;
            }
        },

        ALKOO(1) {
            @Override
            public RatioProvider createTargetPingTest(Target target) {
                PingHandler test = Bootstrap.instance.getPingHandler();
                test.setTarget(target.getAddress());
                test.setPort(target.getLatencyPort());
                test.setPingCount(10);
                test.setMinRtt(20000);
                test.setRepeatCount(3000000);
                test.setElapsedTime(10000000L);
                test.setAttemptsPerPing(1);
                return test;
            }

            @Override
            public HostSetter createDownloadTest(Target target) {
                DownloadHandler test = Bootstrap.instance.getDownloadHandler();
                test.setTarget(target.getAddress());
                test.setPort(target.getDownloadPort());
                return test;
            }

            @Override
            public ResultsReport createLatencyTest(Target target) {
                PingHandler test = Bootstrap.instance.getPingHandler();
                test.setTarget(target.getAddress());
                test.setPort(target.getLatencyPort());
                // The latency test uses PingHandler with 3 attempts per ping, where the target
                // ping test uses 1.
                test.setAttemptsPerPing(3);
                return test;
            }

            @Override
            public ProgressListener createUploadTest(Target target) {
                UploadHandler test = Bootstrap.instance.getUploadHandler();
                test.setTarget(target.getAddress());
                test.setPort(target.getUploadPort());
                return test;
            }
        },
        TILETON_TCP(2) {
            @Override
            public RatioProvider createTargetPingTest(Target host) {
                TcpPingTest test = Bootstrap.instance.getTcpPingTest();
                test.setTarget(host.getAddress());
                test.setPort(host.getLatencyPort());
                test.setPingCount(10);
                test.setMinRtt(20000);
                test.setRepeatCount(3000000);
                test.setElapsedTime(10000000L);
                test.setAttemptsPerPing(1);
                return test;
            }

            @Override
            public HostSetter createDownloadTest(Target host) {
                HttpDownloadTest test = Bootstrap.instance.getHttpDownloadTest();
                test.setTarget(host.getAddress());
                test.setPort(host.getDownloadPort());
                return test;
            }

            @Override
            public ResultsReport createLatencyTest(Target host) {
                TcpPingTest test = Bootstrap.instance.getTcpPingTest();
                test.setTarget(host.getAddress());
                test.setPort(host.getLatencyPort());
                test.setAttemptsPerPing(3);
                return test;
            }

            @Override
            public ProgressListener createUploadTest(Target host) {
                HttpUploadTest test = Bootstrap.instance.getHttpUploadTest();
                test.setTarget(host.getAddress());
                test.setPort(host.getUploadPort());
                return test;
            }
        };

        /**
         * Unknown codes fall back to TILETON.
         */
        public static TargetType fromCode(int code) {
            for(TargetType current : TargetType.values()) {
                if(current.code == code) {
                    return current;
                }
            }

            return TILETON;
        }

        public abstract RatioProvider createTargetPingTest(Target target);

        public abstract HostSetter createDownloadTest(Target target);

        public abstract ResultsReport createLatencyTest(Target target);
        
        public abstract ProgressListener createUploadTest(Target target);



        /**
         * The stored code is read from the model's "type" field and must stay stable.
         */
        private final int code;

        private TargetType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    // Milan server
    public static Target milanoTarget;

    public static Target tiletonTarget;
    
    public static Target tcpTarget;

    
    

    // Default target
    public static Target defaultTarget;

    public static List<List<Target>> targetGroups;

    /**
     * Setting "rendator.targetHost": the host every listed target is reached at; this machine
     * unless set, and the listed hosts themselves when set empty.
     */
    static final String LISTED_HOST = System.getProperty("rendator.targetHost", "127.0.0.1");

    /**
     * Must run before any TargetField is created, because that field captures defaultTarget as its
     * fallback.
     */
    public static void initTargets() {
        tiletonTarget = buildTarget("C65SQd7mNL", TargetType.TILETON, "(PL) Example Server", "203.0.113.10", 5005, 80, 80);
        
        milanoTarget = createTarget("SjTjWWlb0e", TargetType.ALKOO, "(IT) Milano", "speedtestmi1.telecomitalia.it", 8080);

        tcpTarget = createTarget("rWZKoNS0TL", TargetType.TILETON_TCP, "(PL) Example Server TCP", "203.0.113.11", 8888);
        
        // The TCP server is the default and is also listed first in the group.
        defaultTarget = tcpTarget;

        targetGroups = new ArrayList<List<Target>>();
        List<Target> group = new ArrayList<Target>();
        group.add(tcpTarget);
        group.add(milanoTarget);

        group.add(createTarget("QSKs3f3lS1", TargetType.ALKOO, "(IN) Kolkata", "speedtestkol.vodafone.ind.in", 8080));
        group.add(createTarget("N7Zm07E53s", TargetType.ALKOO, "(TR) Ankara", "speedtest.vodafone.com.tr", 8008));
        group.add(createTarget("OxNX6EJaSP", TargetType.ALKOO, "(RU) Moscow", "speedtest.moscow.megafon.ru", 8080));
        group.add(createTarget("U8lwFA72Qq", TargetType.ALKOO, "(US) Albuquerque, NM", "speedtest3.brownrice.com", 8080));
        group.add(createTarget("0g1D8euahr", TargetType.ALKOO, "(BR) Campo Bom", "speedtest1.cleannet.com.br", 8080));
        targetGroups.add(group);
    }

    /**
     * Uses one port for latency, upload and download.
     */
    private static Target createTarget(String id, TargetType type, String name, String host, int port) {
        return buildTarget(id, type, name, host, port, port, port);
    }

    /**
     * Values are stored with save set to false, so these static targets are never written to the
     * model or marked dirty.
     */
    private static Target buildTarget(String id, TargetType type, String name, String host, int latencyPort, int uploadPort, int downloadPort) {
        Target result = new Target();
        result.setObjectId(id);
        result.name.storeValue(name, false);
        result.address.storeValue(LISTED_HOST.isEmpty() ? host : LISTED_HOST, false);
        result.latencyPort.storeValue(latencyPort, false);
        result.uploadPort.storeValue(uploadPort, false);
        result.downloadPort.storeValue(downloadPort, false);
        result.type.storeValue(type.getCode(), false);
        return result;
    }

    private final CachedField.StringField name = new CachedField.StringField(this, "name");

    private final CachedField.StringField address = new CachedField.StringField(this, "address");

    private final CachedField.IntegerField latencyPort = new CachedField.IntegerField(this, "latencyPort");
    private final CachedField.IntegerField uploadPort = new CachedField.IntegerField(this, "uploadPort");
    private final CachedField.IntegerField downloadPort = new CachedField.IntegerField(this, "downloadPort");

    private final CachedField.IntegerField type = new CachedField.IntegerField(this, "type");

    public String getAddress() {
        return address.getValue();
    }

    public String getName() {
        return name.getValue();
    }

    public int getLatencyPort() {
        return latencyPort.getValue();
    }

    public int getUploadPort() {
        return uploadPort.getValue();
    }

    public int getDownloadPort() {
        return downloadPort.getValue();
    }

    public TargetType getTargetType() {
        return TargetType.fromCode(type.getValue());
    }

    /**
     * Targets compare by address only. The null check tests the field wrapper, not its value, and
     * hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Target))
            return false;

        if(address == null) return false;
        
        return address.equals(((Target) obj).getAddress());
    }

    public RatioProvider createTargetPingTest() {
        return getTargetType().createTargetPingTest(this);
    }

    public HostSetter createDownloadTest() {
        return getTargetType().createDownloadTest(this);
    }

    public ResultsReport createLatencyTest() {
        return getTargetType().createLatencyTest(this);

    }

    public ProgressListener createUploadTest() {
        return getTargetType().createUploadTest(this);
    }

    @Override
    public String toString() {
        return name.getValue();
    }
}
