/*
 * Runs ping, traceroute and telnet probes through /bin/sh and makes their output available to
 * callers. Ping and traceroute are queued on ExplorationUtil's thread pool under a new id that is
 * returned at once. Their output lines are pushed into ExplorationUtil under that id, so callers
 * poll getExplorationInfo with it and may call stopExplorationInfo to set a stop tag that the
 * reading loop checks. Telnet runs in the calling thread and returns its output joined with
 * "<br>". All three probes throw AppException when LibFileUtil reports Windows.
 */
package com.brabenor.csf.common.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.exception.AppException;
import com.brabenor.csf.common.exception.CommonErrorCode;
import com.brabenor.csf.common.service.ExplorationToolService;
import com.brabenor.csf.common.util.ExplorationUtil;
import com.brabenor.csf.common.util.LibFileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ExplorationToolServiceImpl implements ExplorationToolService {

	private static final Logger log = LoggerFactory.getLogger(ExplorationToolServiceImpl.class);

	/**
	 * An empty id gives an empty object; otherwise the result carries the finish flag that
	 * AsynThread sets around exec, plus whatever lines ExplorationUtil holds for the id.
	 */
	@Override
	public JSONObject getExplorationInfo(String id) {
		JSONObject result = new JSONObject();
		if(StringUtils.isEmpty(id)) {
			log.error("get info failed , id is null");
			return result;
		}
		result.put("isFinish", ExplorationUtil.isFinish(id));
		String data = ExplorationUtil.getInfo(id);
		result.put("data", data);
		return result;
	}

	@Override
	public String executePing(String ip) {
		if (LibFileUtil.isWin()) {
			log.error("execute ping command failed , current os is windows , it can only be used in linux");
			throw new AppException(CommonErrorCode.EXPLORATION_NONSUPPORT_WINDOW.code());
		}
		if (StringUtils.isEmpty(ip)) {
			log.error("ping command ip cannot be null");
			return null;
		}
		String sh = "ping " + shellQuote(ip);
		// The UUID without hyphens is 32 hex characters; it is both the value handed back and the
		// key AsynThread uses for output, finish flag and stop tag.
		String uuid = UUID.randomUUID().toString().replace("-", "");
		ExplorationUtil.explorThreadPool.execute(new AsynThread(uuid, sh));
		return uuid;
	}

	@Override
	public String executeTraceroute(String ip) {
		if (LibFileUtil.isWin()) {
			log.error("execute traceroute command failed , current os is windows , it can only be used in linux");
			throw new AppException(CommonErrorCode.EXPLORATION_NONSUPPORT_WINDOW.code());
		}
		if (StringUtils.isEmpty(ip)) {
			log.error("traceroute command ip cannot be null");
			return null;
		}
		String sh = "traceroute " + shellQuote(ip);
		String uuid = UUID.randomUUID().toString().replace("-", "");
		ExplorationUtil.explorThreadPool.execute(new AsynThread(uuid, sh));
		return uuid;
	}

	@Override
	public String executeTelnet(String ip, String port) {
		if (LibFileUtil.isWin()) {
			log.error("execute telnet command failed , current os is windows , it can only be used in linux");
			throw new AppException(CommonErrorCode.EXPLORATION_NONSUPPORT_WINDOW.code());
		}
		if (StringUtils.isEmpty(ip) || StringUtils.isEmpty(port)) {
			log.error("telnet command ip and port cannot be null");
			return null;
		}
		try {
			int p = Integer.parseInt(port);
			// The port reaches the command unquoted only after it parses as an int in 0–65535;
			// text that does not parse goes to the catch, and both cases return null.
			if (p < 0 || p > 0xFFFF) {
				log.error("telnet command port is illegal");
				return null;
			}
		} catch (Exception e) {
			log.error("telnet command port is illegal");
			return null;
		}
		String sh = "telnet " + shellQuote(ip) + " " + port;
		return exec(sh);
	}
	
	@Override
	public void stopExplorationInfo(String id) {
		if (StringUtils.isEmpty(id)) {
			log.error("stop failed , id is null");
			return;
		}
		ExplorationUtil.addStopTag(id);
	}

	/**
	 * Wraps an argument in single quotes so the shell treats it as one literal word.
	 */
	private static String shellQuote(String arg) {
		// Each embedded quote closes the quoted word, adds an escaped quote and reopens it, so
		// O'Brien becomes 'O'\''Brien'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	private String exec(String sh) {
		return exec(sh, null, true);
	}
	
	/**
	 * Synchronous calls (uuid null) collect non-blank lines into the returned string; asynchronous
	 * calls push them to ExplorationUtil and return an empty string. Reading stops on the stop
	 * tag, on a line starting "Escape character", or once 60000 ms have passed since startTime.
	 */
	private String exec(String sh,String uuid,boolean isSyn) {
		long startTime = System.currentTimeMillis();
		if (StringUtils.isEmpty(sh)) {
			throw new RuntimeException("SHELL指令不存在。");
		}
		Process process = null;
		BufferedReader read = null;
		BufferedReader error = null;
		try {
			log.debug("exec sh:" + sh);
			String[] execSh = { "/bin/sh", "-c", sh };
			process = Runtime.getRuntime().exec(execSh);
			read = new BufferedReader(new InputStreamReader(process.getInputStream()));
			error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String line = null;
			StringBuilder result = new StringBuilder();
			boolean isFinish = false;
			// The time limit is only checked after a non-blank line arrives, so a process that
			// prints nothing keeps readLine blocked.
			while ((line = read.readLine()) != null) {
				if (line.trim().length() == 0) {
					continue;
				}
				if (isSyn) {
					result.append(line).append("<br>");
				}else {
					ExplorationUtil.add(uuid, line);
				}
				if(!isSyn && ExplorationUtil.hasStopTag(uuid)) {
					log.debug("stop exploration manual");
					isFinish = true;
					break;
				}
				long now = System.currentTimeMillis();
				if (line.startsWith("Escape character") || now - startTime > 60 * 1000) {
					isFinish = true;
					log.debug("stop exploration auto");
					break;
				}
			}
			// Standard error is read only when standard output reached its end without an early
			// break.
			if(!isFinish) {
				while((line = error.readLine()) != null){
					if (line.trim().length() == 0) {
						continue;
					}
					if (isSyn) {
						result.append(line).append("<br>");
					}else {
						ExplorationUtil.add(uuid, line);
					}
					if(!isSyn && ExplorationUtil.hasStopTag(uuid)) {
						break;
					}
					long now = System.currentTimeMillis();
					if (now - startTime > 60 * 1000) {
						break;
					}
				}
			}
			return result.toString();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			if (read != null) {
				try {
					read.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (error != null) {
				try {
					error.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Destroying the process in finally ends it on every exit path, including a ping that
			// would keep running after the loop breaks.
			if (process != null) {
				log.debug("exploration process destroy");
				process.destroy();
			}
		}
	}
	
	/**
	 * Marks the id unfinished, runs the command in asynchronous mode, then marks it finished,
	 * which getExplorationInfo reports as isFinish.
	 */
	private class AsynThread implements Runnable {
		
		private String uuid;
		private String sh;
		
		public AsynThread(String uuid,String sh) {
			this.uuid = uuid;
			this.sh = sh;
		}

		@Override
		public void run() {
			ExplorationUtil.updateTag(uuid, false);
			exec(sh, uuid, false);
			ExplorationUtil.updateTag(uuid, true);
		}
		
	}

}
