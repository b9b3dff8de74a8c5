/*
 * Sends REST calls to an Elasticsearch cluster through one active base URL chosen from a list of
 * nodes. The constructor merges the comma-separated primary URLs with the backup URLs and makes
 * the first one active. It then queries every URL once to build an EsCluster, which checks that
 * all answering nodes share one cluster name and version. When more than one URL is given, a
 * daemon thread rechecks the URLs every five minutes and moves the active URL to the first one
 * that answers. Each request method appends its path to the active URL and hands the call to
 * RestfulUtil.
 */
package com.brabenor.csf.core.data.elastic;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ElasticsearchRestConnect {
    private static final Logger logger = LoggerFactory.getLogger(ElasticsearchRestConnect.class);

    /**
     * Volatile because the monitor thread changes it while request threads read it.
     */
    private volatile String esUrl;
    private String[] allEsUrls;

    /**
     * Stays null if no URL answered during construction.
     */
    private EsCluster esCluster;

    public EsCluster getEsCluster() {
        return esCluster;
    }

    /**
     * For example, "a,b" with backup "c" gives [a, b, c], and a becomes the active URL.
     */
    public ElasticsearchRestConnect(String esUrl, String... esUrlArrBak) {
        String[] esUrlArr = esUrl.split(",");
        String[] allUrlArr = new String[esUrlArr.length + esUrlArrBak.length];
        System.arraycopy(esUrlArr, 0, allUrlArr, 0, esUrlArr.length);
        System.arraycopy(esUrlArrBak, 0, allUrlArr, esUrlArr.length, esUrlArrBak.length);

        this.esUrl = allUrlArr[0];
        this.allEsUrls = allUrlArr;
        validateEsCluster();  //需要连接ES，判断版本、集群
    }

    /**
     * 检测版本,朝集群对象中添加检测通过的ES节点
     * 这些节点的版本和集群划分必须保持统一
     */
    private void validateEsCluster() {
        for (String url : allEsUrls) {
            try {
                // Only the "data" object of each response goes to the cluster. A URL that fails
                // with IOException is logged and skipped, while a node with a different cluster
                // name or version throws out of the constructor.
                JSONObject node = RestfulUtil.doGet(url).getJSONObject("data");

                if (esCluster == null) {
                    esCluster = new EsCluster();
                }
                esCluster.addNode(node);
            } catch (IOException e) {
                logger.error("ElastcSearch Cluster Connect Url: " + url + " failure!");
            }
        }

        // With a single URL there is nothing to switch to, so no monitor is started.
        if (allEsUrls.length > 1) {
            Thread monitor = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        // The first check runs at once, before the first five-minute sleep.
                        monitorEsUrl();
                        try {
                            // An interrupt is logged and ends the monitor.
                            Thread.sleep(5 * 60 * 1000);
                        } catch (InterruptedException e) {
                            logger.error(e.getMessage());
                            return;
                        }
                    }
                }
            });
            // A daemon thread, so it does not keep the JVM from shutting down.
            monitor.setDaemon(true);
            monitor.start();
        }
    }

    private void monitorEsUrl() {
        // Each check starts again from the first URL, so it is used again as soon as it answers. A
        // URL becomes the active one only after it answered, so requests never go to an unchecked node.
        String checkUrl = allEsUrls[0];
        if (isEsUrlAllowedAccess(checkUrl)) {
            esUrl = checkUrl;
        } else {
          logger.error("路径为" + checkUrl + "的节点宕机");
            // If no URL answers, esUrl keeps the URL it had.
            for (String url : allEsUrls) {
                // Skips the first URL, which was already checked, and any duplicate of it; the
                // others are tried in list order.
                if (!url.equals(checkUrl)) {
                    checkUrl = url;
                    if (isEsUrlAllowedAccess(checkUrl)) {
                        esUrl = checkUrl;
                      logger.info("将es访问路径切换到" + esUrl + "节点");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Any GET that completes counts as reachable, whatever its response; only an IOException
     * counts as down.
     */
    private boolean isEsUrlAllowedAccess(String url) {
        try {
            RestfulUtil.doGet(url);
            return true;
        } catch (IOException e) {
          logger.error("访问" + url + "错误：", e);
        }
        return false;
    }

    /**
     * Each request method joins the active URL and the given path with no separator added, so a
     * path like /_search needs its leading slash. The URL used is whichever one the monitor set
     * last.
     */
    public JSONObject doGetByJson(String url, String param) throws IOException {
        return RestfulUtil.doGetByJson(esUrl + url, param);
    }

    public JSONObject doGet(String url) throws IOException {
        return RestfulUtil.doGet(esUrl + url);
    }

    public JSONObject doGet(String url, String param) throws IOException {
        return RestfulUtil.doGet(esUrl + url, param);
    }

    public JSONObject doPost(String url) throws IOException {
        return RestfulUtil.doPost(esUrl + url);
    }

    public JSONObject doPostByJson(String url, String param) throws IOException {
        return RestfulUtil.doPostByJson(esUrl + url, param);
    }

    public JSONObject doDeleteByJson(String url, String param) throws IOException {
        return RestfulUtil.doDeleteByJson(esUrl + url, param);
    }

    public JSONObject doDelete(String url) throws IOException {
        return RestfulUtil.doDelete(esUrl + url);
    }

    public JSONObject doPutByJson(String url, String param) throws IOException {
        return RestfulUtil.doPutByJson(esUrl + url, param);
    }


    /**
     * An inner class, so each instance belongs to one connection; it records the shared cluster
     * name and version and the node info objects that passed the checks.
     */
    public class EsCluster {
        public static final String VERSION_2_X = "2.x";
        public static final String VERSION_5_X = "5.x";

        private String           name;
        private String           version;
        private String           formatVersion;
        private List<JSONObject> nodes = new ArrayList<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getFormatVersion() {
            return formatVersion;
        }

        public void setFormatVersion(String formatVersion) {
            this.formatVersion = formatVersion;
        }

        public List<JSONObject> getNodes() {
            return nodes;
        }

        public void setNodes(List<JSONObject> nodes) {
            this.nodes = nodes;
        }

        /**
         * The first node sets name, version and formatVersion, and later nodes must equal them
         * exactly. With a first node at 5.6.3, a node at 5.6.4 throws; a node is stored only after
         * both checks pass.
         */
        public void addNode(JSONObject node) {

            String clusterName = node.getString("cluster_name");
            String nodeName = node.getString("name");
            String nodeVersion = node.getJSONObject("version").getString("number");

            if (StringUtils.isEmpty(name)) {
                name = clusterName;
            } else if (!clusterName.equals(name)) {
                throw new RuntimeException(
                        "ElastcSearch Cluster[" + name + "] add Node: [" + nodeName + "] failure! The cluster name [" + clusterName + "] of node is not correct!");
            }

            if (StringUtils.isEmpty(version)) {
                version = nodeVersion;
                formatVersion = formatVersion(nodeVersion);
            } else if (!nodeVersion.equals(version)) {
                throw new RuntimeException(
                        "ElastcSearch Cluster -v" + version + " add Node: [" + nodeName + "] failure! The version [" + nodeVersion + "] of node is not correct!");
            }
            nodes.add(node);
        }

        /**
         * Maps a version to its major family: "2.4.6" matches the first pattern and gives 2.x,
         * "5.6.3" fails it and gives 5.x through the second, and "6.8.0" matches neither and
         * throws.
         */
        public String formatVersion(String nodeVersion) {
            String regex = "2.\\S{0,}";
            if (nodeVersion.matches(regex))
                return VERSION_2_X;
            else {
                regex = "5.\\S{0,}";
                if (nodeVersion.matches(regex))
                    return VERSION_5_X;
            }
            throw new RuntimeException("ElastcSearch Cluster -v" + nodeVersion + " do not support!");
        }
    }
}
