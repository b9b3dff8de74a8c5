/*
 * Reads and rewrites the IPv4 settings of the host's interfaces through their ifcfg files under
 * /etc/sysconfig/network-scripts. getAllNetworkInfo reports name, IPADDR, NETMASK and GATEWAY
 * taken from each matching interface's file, not from the live interface. editServerIp loads the
 * same file, replaces those three values, writes it back and applies them with ifconfig and then
 * route. Reading and writing both get the file path from networkConfigFile.
 */
package com.brabenor.csf.common.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.service.ServerIpService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ServerIpServiceImpl implements ServerIpService {
    private static final Logger log = LoggerFactory.getLogger(ServerIpServiceImpl.class);

    /**
     * A SocketException is printed and the entries collected so far are returned.
     */
    @Override
    public List<JSONObject> getAllNetworkInfo() {
        List<JSONObject> result = new ArrayList<>();
        Enumeration<NetworkInterface> netInterfaces = null;
        try {
            netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = netInterfaces.nextElement();
                List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                    //获取ipv4的信息
                    InetAddress inetAddress = interfaceAddress.getAddress();
                    if (inetAddress instanceof Inet4Address && !"127.0.0.1".equalsIgnoreCase(inetAddress.getHostAddress()) && !(System.getProperty("os.name").toUpperCase().contains("WIN"))) {
                        //将网卡配置文件的属性变成Properties
                        Properties properties = getNetworkInfoByName(networkInterface.getName());
                        // Interfaces whose file can't be read are left out.
                        if (properties != null) {
                            JSONObject networkInfo = new JSONObject();
                            networkInfo.put("name", networkInterface.getName());
                            networkInfo.put("ip", properties.getProperty("IPADDR"));
                            networkInfo.put("netmask", properties.getProperty("NETMASK"));
                            networkInfo.put("gateway", properties.getProperty("GATEWAY"));
                            result.add(networkInfo);
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * "eth0" maps to /etc/sysconfig/network-scripts/ifcfg-eth0; a FileNotFoundException is thrown
     * unless the normalized file sits directly in that directory, so "a/b", which lands under
     * ifcfg-a, is refused, as is a name the path API can't parse.
     */
    private File networkConfigFile(String networkName) throws FileNotFoundException {
        try {
            Path base = Paths.get("/etc/sysconfig/network-scripts").normalize();
            Path file = base.resolve("ifcfg-" + networkName).normalize();
            if (base.equals(file.getParent())) {
                return file.toFile();
            }
        } catch (InvalidPathException e) {
            log.error("invalid network name: " + networkName);
        }
        throw new FileNotFoundException("ifcfg-" + networkName);
    }

    /**
     * Returns null when the file is missing, refused or unreadable, which callers take to mean the
     * interface can't be handled.
     */
    private Properties getNetworkInfoByName(String networkName) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(networkConfigFile(networkName));
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public boolean editServerIp(Map<String, Object> params) {
        String networkName = (String) params.get("name");
        String ip = (String) params.get("ip");
        String netmask = (String) params.get("netmask");
        String gateway = (String) params.get("gateway");
        if (StringUtils.isEmpty(networkName) || StringUtils.isEmpty(ip) || StringUtils.isEmpty(netmask) || StringUtils.isEmpty(gateway)) {
            log.error("edit server ip action params error! The params is " + JSONObject.toJSONString(params));
            return false;
        }
        Properties properties = getNetworkInfoByName(networkName);
        if (properties != null) {
            try {
                properties.setProperty("IPADDR", ip);
                properties.setProperty("NETMASK", netmask);
                properties.setProperty("GATEWAY", gateway);
                updatePropertiesAndRestartNetwork(networkName, properties);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * The file is written before anything is applied, so the new values persist even when ifconfig
     * fails; store adds a comment line and a timestamp line.
     */
    private void updatePropertiesAndRestartNetwork(String networkName, Properties properties) throws Exception {
        FileOutputStream fos = new FileOutputStream(networkConfigFile(networkName));
        properties.store(fos, "update " + networkName + " info");
        fos.close();
        //参数逐个传入，不经过shell解析；ifconfig成功后再设置默认网关
        String[] ifconfigCommand = new String[]{"ifconfig", networkName, properties.getProperty("IPADDR"), "netmask", properties.getProperty("NETMASK")};
        Process ifconfigProcess = Runtime.getRuntime().exec(ifconfigCommand);
        // waitFor blocks until ifconfig exits; the default route is added only after exit code
        // zero and is not waited on.
        if (ifconfigProcess.waitFor() == 0) {
            String[] routeCommand = new String[]{"route", "add", "default", "gw", properties.getProperty("GATEWAY")};
            Runtime.getRuntime().exec(routeCommand);
        }
    }
}
