/*
 * Keeps per-uuid state for running tool jobs in static maps: appended output lines, a finished
 * flag, stop requests and the time of the latest line. Producers call add, updateTag and
 * addStopTag, and readers poll getInfo, isFinish and hasStopTag with the same uuid. A task started
 * on the shared pool at class load runs clean every ten minutes. It drops all state for uuids
 * whose last line is at least ten minutes old.
 */
package com.brabenor.csf.common.util;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工具集的变量存储
 */
public class ExplorationUtil {

    static Logger logger = LoggerFactory.getLogger(ExplorationUtil.class);

    // 创建一个线程池
    public static ThreadPoolExecutor explorThreadPool = new ThreadPoolExecutor(3, 20, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), Executors.defaultThreadFactory());

    private static Map<String, List<String>> toolsCacheInfo = new ConcurrentHashMap<>();
    private static Map<String, Boolean> toolsTagCache = new ConcurrentHashMap<>();
    /**
     * Only add writes here, so clean can expire a uuid only after it has had at least one line;
     * tags set without any lines stay.
     */
    private static Map<String, Instant> timeOutCache = new ConcurrentHashMap<>();

    private static List<String> stopTagCache = new ArrayList<>();
    private static long OUT_TIME = 10 * 60 * 1000; // 默认10分钟

    static {
        // This loop never ends, so it holds one pool thread for good. The pool hands tasks
        // straight to threads with no queue, so once all 20 threads are busy a new task is
        // rejected.
        explorThreadPool.execute(() -> {
            while (true) {
                try {
                    Thread.sleep(OUT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 清理缓存
                clean();
            }
        });
    }

    /**
     * 定时清理缓存
     */
    public synchronized static void clean() {
        List<String> otList = new ArrayList<>();
        for (String key : timeOutCache.keySet()) {
            // For example, a line added at time t is removed by the first pass at t + 600,000 ms
            // or later. Because passes run ten minutes apart, an entry can live for nearly twenty
            // minutes.
            long d = Duration.between(timeOutCache.get(key), Instant.now()).toMillis();
            if (d >= OUT_TIME) {
                otList.add(key);
            }
        }
        int size = otList.size();
        if (size > 0) {
            otList.stream().forEach(o -> {
                toolsCacheInfo.remove(o);
                toolsTagCache.remove(o);
                // removeAll drops every copy of the uuid, since addStopTag can add the same uuid
                // more than once.
                stopTagCache.removeAll(Collections.singleton(o));
                timeOutCache.remove(o);
            });
        }
        logger.info("clean tools cache, size:" + size);
    }

    /**
     * 添加一行输出数据
     */
    public synchronized static void add(String uuid, String line) {
        List<String> list = toolsCacheInfo.get(uuid);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(line);
        toolsCacheInfo.put(uuid, list);
        // 更新时间
        timeOutCache.put(uuid, Instant.now());
    }

    public synchronized static String getInfo(String uuid) {
        List<String> list = toolsCacheInfo.get(uuid);
        if (list == null) {
            return "...";
        }
        StringBuilder sb = new StringBuilder();
        // Each line is followed by <br>, so ["a","b"] gives "a<br>b<br>"; an unknown uuid returns
        // "..." instead.
        list.stream().forEach(s -> {sb.append(s).append("<br>"); });
        return sb.toString();
    }

    public synchronized static void updateTag(String uuid, boolean tag) {
        toolsTagCache.put(uuid, tag);
    }

    /**
     * 是否完成
     */
    public static boolean isFinish(String uuid) {
        Boolean finished = toolsTagCache.get(uuid);
        if (finished == null) {
            return false;
        }
        return finished;
    }

    /**
     * 放入一个停止标志
     */
    public synchronized static void addStopTag(String uuid) {
        stopTagCache.add(uuid);
    }

    /**
     * 是否有停止标志
     */
    public synchronized static boolean hasStopTag(String uuid) {
        return stopTagCache.contains(uuid);
    }
}
