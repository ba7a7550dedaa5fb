/*
 * Tests two monitors. FlowMonitor runs against a NetworkStatsManager whose querySummary is
 * shadowed: each query refills the shared buckets queue, and the shadowed NetworkStats hands those
 * buckets out one at a time. The monitor therefore sees fixed wifi and mobile traffic for the
 * app's uid, plus another uid that must not be counted. The callback's results come back through
 * an array and a latch, since they may arrive on another thread. CpuDumper is checked against the
 * host process: total ticks must be positive, and the process's own ticks must grow across a 300
 * ms busy loop.
 */
package com.dw.btime.lib_monitor.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;

import com.dw.btime.lib_monitor.monitor.cpu.CpuDumper;
import com.dw.btime.lib_monitor.monitor.flow.FlowCallback;
import com.dw.btime.lib_monitor.monitor.flow.FlowInfo;
import com.dw.btime.lib_monitor.monitor.flow.FlowMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.management.ManagementFactory;
import java.util.ArrayDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {

    /** The device's traffic records: per query, buckets of {uid, rxBytes, txBytes}. */
    static final ArrayDeque<long[]> buckets = new ArrayDeque<>();
    /**
     * Set by the test before the query, so the shadow's buckets carry the app's own uid; appUid +
     * 1 is some other uid.
     */
    static int appUid;

    @Implements(NetworkStatsManager.class)
    public static class ShadowStatsManager {
        @Implementation
        protected NetworkStats querySummary(int networkType, String subscriberId, long startTime, long endTime) {
            // Clearing first means each query sees only its own buckets, even if the previous
            // result was not read to the end.
            buckets.clear();
            if (networkType == 1) {         // wifi
                // Wifi for the app comes to 1000 + 500 + 24 + 0 = 1524 bytes, the figure the test
                // expects; the 140000 bytes of appUid + 1 must be left out.
                buckets.add(new long[]{appUid, 1000, 500});
                buckets.add(new long[]{appUid + 1, 70000, 70000});
                buckets.add(new long[]{appUid, 24, 0});
            } else {                        // mobile
                // Mobile is 300 + 200 = 500 bytes. Every non-wifi query returns this same bucket
                // whatever the time range, so daily and yesterday both come to 500.
                buckets.add(new long[]{appUid, 300, 200});
            }
            // A NetworkStats is built by reflection with null context, template and service.
            // ShadowStats replaces the constructor, so those nulls are never used.
            return ReflectionHelpers.callConstructor(NetworkStats.class,
                    ClassParameter.from(Context.class, null),
                    ClassParameter.from(classOf("android.net.NetworkTemplate"), null),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(long.class, startTime),
                    ClassParameter.from(long.class, endTime),
                    ClassParameter.from(classOf("android.net.INetworkStatsService"), null));
        }
    }

    @Implements(NetworkStats.class)
    public static class ShadowStats {
        /**
         * Does nothing, so the shadowed object keeps no state and reads only the static buckets.
         */
        @Implementation
        protected void __constructor__(Context context, @ClassName("android.net.NetworkTemplate") Object template,
                                       int flags, long startTimestamp, long endTimestamp,
                                       @ClassName("android.net.INetworkStatsService") Object service) {
        }

        @Implementation
        protected boolean hasNextBucket() {
            return !buckets.isEmpty();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            // poll gives null once the queue is empty, and that is reported as false.
            long[] b = buckets.poll();
            if (b == null) return false;
            // Bucket's fields are private, so they are set by reflection. mUid is an int, hence
            // the cast from the long array.
            ReflectionHelpers.setField(bucket, "mUid", (int) b[0]);
            ReflectionHelpers.setField(bucket, "mRxBytes", b[1]);
            ReflectionHelpers.setField(bucket, "mTxBytes", b[2]);
            return true;
        }

        @Implementation
        protected void close() {
        }
    }

    /**
     * Loads framework classes by name for the constructor parameter types. A missing class becomes
     * an unchecked exception so the call can sit inside an expression.
     */
    static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    @Config(shadows = {ShadowStatsManager.class, ShadowStats.class})
    public void flowMonitorCountsTheAppsWifiAndMobileBytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric publishes no netstats service: give the app a manager whose queries the shadow answers
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService(Context.NETWORK_STATS_SERVICE, ReflectionHelpers.callConstructor(NetworkStatsManager.class));
        appUid = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).applicationInfo.uid;
        final FlowInfo[] got = new FlowInfo[2];
        final CountDownLatch done = new CountDownLatch(1);
        FlowMonitor.dumpFlowInfo(app, new FlowCallback() {
            @Override
            public void callback(FlowInfo wifiFlowInfo, FlowInfo mobileFlowInfo) {
                got[0] = wifiFlowInfo;
                got[1] = mobileFlowInfo;
                done.countDown();
            }
        });
        // Waits up to 10 seconds; false means the callback never ran.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(got[0].isWifi);
        assertEquals(1524, got[0].dailyBytes);
        // Monthly equals daily because the shadow answers every wifi query with the same buckets.
        assertEquals(1524, got[0].monthlyBytes);
        assertEquals(500, got[1].dailyBytes);
        assertEquals(500, got[1].yesterdayBytes);
    }

    @Test
    public void cpuDumperReadsTheCpuUse() throws Exception {
        long total = CpuDumper.getCPU_total();
        assertTrue("ticks since boot: " + total, total > 0);

        // The runtime MXBean name has the form pid@host on common JVMs, so the part before @ is
        // this process's id.
        int pid = Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
        long before = CpuDumper.getCPU_app(pid);
        long end = System.currentTimeMillis() + 300;
        double x = 0;
        // Burns CPU for 300 ms so the process's tick count must rise. Summing into x and asserting
        // on it keeps the loop's result in use.
        while (System.currentTimeMillis() < end) {
            x += Math.sqrt(x + 1);
        }
        assertTrue(x > 0);
        long after = CpuDumper.getCPU_app(pid);
        // Requiring before > 0 makes a zero first read a failure rather than a starting point.
        assertTrue("process ticks " + before + " -> " + after, after > before && before > 0);
        assertNotNull(CpuDumper.getCPU_threads(pid));
    }
}
