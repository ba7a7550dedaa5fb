/*
 * Reads CPU and memory figures for the device or a given process, mostly from Linux /proc and /sys
 * pseudo-files, and returns them as strings or numbers. Every method is static and keeps no shared
 * state, so the methods can be called in any order. The frequency readers return the raw kernel
 * text. The CPU-time readers return sums of cumulative clock-tick counters, so a usage rate needs
 * two samples. getCPU_threads packs per-thread times into one delimited string. Most failures are
 * printed and turned into a fallback value such as "N/A", null, 0 or an empty string.
 */
package com.dw.btime.lib_monitor.monitor.cpu;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Scanner;

public class CpuDumper {
    /**
     * Runs cat on cpu0's cpuinfo_max_freq in a child process and collects its stdout in 128-byte
     * chunks until end of stream. The kernel reports this value in kHz, so "1800000" means 1.8
     * GHz. Only cpu0 is queried.
     */
    public static String getMaxCpuFreq() {
        String result = "";

        StringBuilder output = new StringBuilder();
        InputStream is = null;
        try {
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            };
            ProcessBuilder processBuilder = new ProcessBuilder(args);
            Process process = processBuilder.start();

            is = process.getInputStream();
            byte[] buffer = new byte[128];
            int readIndex = 0;
            while ((readIndex = is.read(buffer)) != -1) {
                // The bytes are decoded with the platform default charset, which is enough for the
                // ASCII digits and newline this file holds.
                output.append(new String(buffer, 0, readIndex));
            }

        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException any partial output is discarded, so the caller gets "N/A" instead
            // of a truncated number.
            output.delete(0, output.length());
            output.append("N/A");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                is = null;
            }
        }

        result = output.toString();
        // trim removes the trailing newline that cat copies from the file.
        return result.trim();
    }

    /**
     * 得到CPU最小频率
     */
    public static String getMinCpuFreq() {
        String result = "";

        StringBuilder output = new StringBuilder();
        InputStream is = null;
        try {
            // Same child-process read and "N/A" fallback as getMaxCpuFreq, but of cpu0's
            // cpuinfo_min_freq.
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"
            };
            ProcessBuilder processBuilder = new ProcessBuilder(args);
            Process process = processBuilder.start();

            is = process.getInputStream();
            byte[] buffer = new byte[128];
            int readIndex = 0;
            while ((readIndex = is.read(buffer)) != -1) {
                output.append(new String(buffer, 0, readIndex));
            }

        } catch (IOException e) {
            e.printStackTrace();
            output.delete(0, output.length());
            output.append("N/A");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                is = null;
            }
        }

        result = output.toString();
        return result.trim();
    }

    /**
     * 实时获取CPU当前频率
     */
    public static String getCurCpuFreq() {
        // Starts as "N/A" and stays that way if the file cannot be opened or read. Unlike the min
        // and max readers, this one reads scaling_cur_freq directly with no child process, and the
        // value follows cpu0's current frequency, so successive calls can differ.
        String result = "N/A";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
            result = br.readLine().trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取CPU名称
     */
    public static String getCpuName() {
        String result = null;
        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            // Takes the first "model name", "Processor" or "Hardware" line of /proc/cpuinfo and
            // keeps the text after the first colon, trimmed; stays null when none is present.
            String line;
            while ((line = localBufferedReader.readLine()) != null) {
                // Whichever matching line comes first in the file wins. The split limit of 2 keeps
                // any further colons in the value, so "Hardware : A:B" yields "A:B".
                if (line.startsWith("model name") || line.startsWith("Processor") || line.startsWith("Hardware")) {
                    String[] arrayOfString = line.split(":", 2);
                    if (arrayOfString.length > 1) {
                        result = arrayOfString[1].trim();
                        break;
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取系统总CPU使用时间
     *
     * @return 系统CPU总的使用时间
     */
    public static long getCPU_total() {
        // Skips the first token of /proc/stat, the aggregate "cpu" label, and sums the next seven
        // counters: user, nice, system, idle, iowait, irq and softirq. Later columns are ignored.
        // For example, "cpu 100 5 40 800 10 2 3" gives 960. The result is 0 if the file cannot be
        // opened.
        long time = 0;
        Scanner tracesScanner = null;
        try {
            tracesScanner = new Scanner(new File("/proc/stat"));
            tracesScanner.next();

            long user = tracesScanner.nextLong();
            long nice = tracesScanner.nextLong();
            long system = tracesScanner.nextLong();
            long idle = tracesScanner.nextLong();
            long iowait = tracesScanner.nextLong();
            long irq = tracesScanner.nextLong();
            long softirq = tracesScanner.nextLong();

            time = user
                    + nice
                    + system
                    + idle
                    + iowait
                    + irq
                    + softirq;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (tracesScanner != null) {
                tracesScanner.close();
            }
        }

        return time;
    }

    /**
     * 获取当前应用程序的CPU使用时间
     *
     * @param p 应用程序的进程ID
     * @return 当前应用程序的CPU使用时间
     */
    public static long getCPU_app(int p) {
        // In /proc/<pid>/stat, fields 14 to 17 are utime, stime, cutime and cstime, so the loop
        // discards 13 tokens and the next four are summed. For example, 120, 30, 0 and 0 give 150
        // ticks.
        long time = 0;
        Scanner tracesScanner = null;
        try {
            tracesScanner = new Scanner(new File("/proc/" + p + "/stat"));
            for (int i = 0; tracesScanner.hasNext() && i < 13; i++) {
                tracesScanner.next();
            }
            long utime = tracesScanner.nextLong();
            long stime = tracesScanner.nextLong();
            long cutime = tracesScanner.nextLong();
            long cstime = tracesScanner.nextLong();

            time = utime
                    + stime
                    + cutime
                    + cstime;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (tracesScanner != null) {
                tracesScanner.close();
            }
        }
        return time;
    }

    /**
     * 获得应用各线程的信息
     *
     * @param tid 进程号
     * @return 以","分隔的"线程ID:CPU时间:线程名"
     */
    public static String getCPU_threads(int tid) {
        // Walks /proc/<tid>/task, which holds one directory per thread, reads the first line of
        // each thread's stat file and appends "id:ticks:name," to the result. The try is per file,
        // so a thread that vanished or failed to parse is skipped without losing the others.
        // Returns "" if the directory is absent.
        String result = "";
        File dirs = new File("/proc/" + tid + "/task");


        if (!dirs.exists()) return result;

        File[] taskFiles = dirs.listFiles();
        for (File tidFile : taskFiles) {
            BufferedReader bufferedReader = null;
            try {
                File file = new File(tidFile, "stat");
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)), 128);
                String line = null;
                if ((line = bufferedReader.readLine()) != null) {
                    // The thread name lies between the first '(' and the last ')', so names that
                    // contain spaces or parentheses stay whole. For example, "123 (my (w) 1) S
                    // ..." yields id "123" and name "my (w) 1".
                    int startOne = 0, endOne = 0;//匹配线程名的"()"
                    for (int i = 0; i < line.length(); i++) {
                        char temp = line.charAt(i);
                        if (temp == '(' && startOne == 0) {
                            startOne = i;
                        }
                        if (temp == ')' && i > endOne) {
                            endOne = i;
                        }
                    }
                    // The id ends one character before '('. other starts two characters after ')',
                    // which skips the parenthesis and the following space, so its first token is
                    // the state (field 3).
                    String tidf = line.substring(0, startOne - 1);//得到线程ID
                    String threadName = line.substring(startOne + 1, endOne);//得到线程名
                    String other = line.substring(endOne + 2, line.length());//其他数据

                    // 字段不足时跳过该线程
                    String[] otherArray = other.split(" ");
                    if (otherArray.length < 17) {
                        continue;
                    }
                    // Because other begins at field 3, indexes 11 and 12 are fields 14 and 15,
                    // utime and stime, counted in clock ticks. The length check of at least 17
                    // keeps both indexes in range.
                    long utime = Long.parseLong(otherArray[11]);
                    long stime = Long.parseLong(otherArray[12]);
                    long timeCounter = utime + stime;

                    // Commas separate records and colons separate fields, so commas and colons in
                    // the name become "@@@" and "%%%" and newlines are dropped. For example,
                    // thread 456 with 70 ticks named "a,b" becomes "456:70:a@@@b,". The result
                    // keeps a trailing comma.
                    result += tidf + ":" + timeCounter + ":" + threadName.replace(",", "@@@").replace(":", "%%%").replace("\n", "") + ",";

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    // 进程状态 status
    public static String getProcessStatus(int pid) {
        // Concatenates every whitespace-separated token of /proc/<pid>/status with no separator,
        // so tabs and line breaks vanish and "Name:\tmain" becomes "Name:main". Returns "" if the
        // file cannot be opened.
        StringBuilder builder = new StringBuilder();
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/proc/" + pid + "/status"));
            while (scanner.hasNext()) {
                builder.append(scanner.next());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return builder.toString();
    }

    /**
     * 通过ActivityManager 获取内存信息
     * @param context context
     */
    public static int getMemory_app(int pid, Context context){
        // Asks ActivityManager for the memory info of the single given pid and returns its total
        // PSS in kilobytes. Nothing here catches exceptions, so any failure reaches the caller.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        int[] pids = new int[1];
        pids[0] = pid;
        assert activityManager != null;
        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
        return memoryInfos[0].getTotalPss();
    }
}
