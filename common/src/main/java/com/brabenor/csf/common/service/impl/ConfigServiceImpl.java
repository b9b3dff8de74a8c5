/*
 * Stores config rows in the database and keeps two static caches of them: a list, and a map keyed
 * by confCode. getAllConfigs, getAllConfigMap and checkIpIsAllowed read these caches without
 * touching the database. On the root context's refresh, the caches are loaded. initConfig then
 * inserts entries from two bundled JSON files whose codes are missing from the database, and
 * reloads. Every write through save or edit reloads the whole cache. The login IP white and black
 * lists are two config rows, each holding one range per line.
 */
package com.brabenor.csf.common.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.service.ConfigService;
import com.brabenor.csf.common.util.FileUtil;
import com.brabenor.csf.common.util.IpUtil;
import com.brabenor.csf.core.CsfBaseServiceImpl;
import com.brabenor.csf.core.security.filter.SecurityIpVerify;
import com.brabenor.csf.data.entity.BsCommonConfig;
import com.brabenor.csf.data.repo.BsCommonConfigRepository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 项目配置service实现类
 */
@Service
public class ConfigServiceImpl extends CsfBaseServiceImpl
		implements ConfigService, SecurityIpVerify, ApplicationListener<ApplicationEvent> {

	/**
	 * Codes of the two IP list rows. checkIpIsAllowed reads them from the cache; getLoginIpConf
	 * reads them from the database.
	 */
	private static final String LOGIN_IP_ALLOWED_CODE = "ip_includes", LOGIN_IP_DISABLED_CODE = "ip_excludes";

	/**
	 * 缓存的所有配置信息
	 */
	private static volatile List<BsCommonConfig> ALL_LIST_CONFIG_CACHE = new ArrayList<>();

	/**
	 * 缓存的所有Map信息
	 */
	private static volatile Map<String, BsCommonConfig> ALL_MAP_CONFIG_CACHE = new ConcurrentHashMap<>();

	/**
	 * 密码规则key
	 */
	private static final String PASSWORD_CHECK_RULE = "password_check_rule",PASSWORD_CHECK_LEVEL = "password_check_level",PASSWORD_CHECK_LIMIT = "password_check_limit";

	@Autowired
	private BsCommonConfigRepository configRepository;

	/**
	 * 根据ID查询配置信息
	 *
	 * @param id
	 * @return 对应的配置信息
	 */
	@Override
	public BsCommonConfig getByConfigId(String id) {
		// Reads the database directly, not the cache.
		return configRepository.findOne(id);
	}

	/**
	 * 根据配置code查询配置信息
	 *
	 * @param configCode 配置唯一键值
	 * @return 对应的配置信息
	 */
	@Override
	public BsCommonConfig getByConfigCode(String configCode) {
		// Reads the database directly, so it sees rows written outside this service before any
		// reload.
		return configRepository.findByConfCode(configCode);
	}

	/**
	 * 查询所有配置信息
	 *
	 * @return 查询结果
	 */
	@Override
	public Iterable<BsCommonConfig> getAllConfigs() {
		// Returns the cached list. A reload swaps in a new list, so a list already returned keeps
		// its contents.
		return ALL_LIST_CONFIG_CACHE;
	}

	/**
	 * 查询所有配置信息
	 *
	 * @return map结果
	 */
	@Override
	public Map<String, BsCommonConfig> getAllConfigMap() {
		// Returns the cache map itself, not a copy; a reload replaces the field rather than
		// changing this map.
		return ALL_MAP_CONFIG_CACHE;
	}

	@Override
	public void edit(String configValue, String configCode) {
		// Updates the database, then reloads the caches as save() does.
		configRepository.updateConfigByCode(configValue, configCode);
		reloadCache();
	}

	@Override
	public void save(BsCommonConfig config) {
		// reloadCache reads the whole table, so every save costs a full reload.
		configRepository.save(config);
		reloadCache();
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void saveLoginIpConf(Map<String, Object> params) {
		// 保存白名单设置
		String allowed = (String) params.get("allowed");
		// The current rows are read from the database, not the cache, so the stored rows are the
		// ones updated.
		Map<String, BsCommonConfig> configMap = getLoginIpConf();

		BsCommonConfig ipAllowedConf = configMap.get(LOGIN_IP_ALLOWED_CODE);
		if (ipAllowedConf == null) {
			ipAllowedConf = new BsCommonConfig();
			// A new id is a random UUID with its hyphens removed: 32 hex characters.
			ipAllowedConf.setId(UUID.randomUUID().toString().replace("-", ""));
			ipAllowedConf.setConfCode(LOGIN_IP_ALLOWED_CODE);
			ipAllowedConf.setVisible("0");
			ipAllowedConf.setConfName("IP白名单");
		}
		// A missing value stores an empty list, which checkIpIsAllowed treats as no restriction.
		ipAllowedConf.setConfValue(allowed != null ? allowed : "");
		// 保存黑名单设置
		String disabled = (String) params.get("disabled");
		BsCommonConfig ipDisabledConf = configMap.get(LOGIN_IP_DISABLED_CODE);
		if (ipDisabledConf == null) {
			ipDisabledConf = new BsCommonConfig();
			ipDisabledConf.setId(UUID.randomUUID().toString().replace("-", ""));
			ipDisabledConf.setConfCode(LOGIN_IP_DISABLED_CODE);
			ipDisabledConf.setVisible("0");
			ipDisabledConf.setConfName("IP黑名单");
		}
		ipDisabledConf.setConfValue(disabled != null ? disabled : "");

		// Both rows are written inside the one transaction opened by the annotation, and each save
		// reloads the cache.
		save(ipAllowedConf);
		save(ipDisabledConf);
	}

	@Override
	public Map<String, BsCommonConfig> getLoginIpConf() {
		// Keyed by confCode. A row not yet stored is absent, which tells saveLoginIpConf to create
		// it.
		Map<String, BsCommonConfig> result = new HashMap<>();
		List<BsCommonConfig> list = configRepository
				.findByConfCodeIn(Arrays.asList(LOGIN_IP_ALLOWED_CODE, LOGIN_IP_DISABLED_CODE));
		if (list != null) {
			for (BsCommonConfig config : list) {
				result.put(config.getConfCode(), config);
			}
		}

		return result;
	}

	@Override
	public boolean checkIpIsAllowed(String ip) {
		boolean isInDisabled = false;
		// Only the cache is read, so changes written around this service are seen only after the
		// next reload.
		BsCommonConfig ipDisabled = ALL_MAP_CONFIG_CACHE.get(LOGIN_IP_DISABLED_CODE);
		BsCommonConfig ipAllowed = ALL_MAP_CONFIG_CACHE.get(LOGIN_IP_ALLOWED_CODE);

		if (ipDisabled != null && !StringUtils.isEmpty(ipDisabled.getConfValue())) {
			// One range per line, split on "\n". Each line must be in a form that
			// IpUtil.ipExistsInRange accepts.
			String[] ipArr = ipDisabled.getConfValue().split("\n");
			for (String tempIpRange : ipArr) {
				if (IpUtil.ipExistsInRange(ip, tempIpRange)) {
					isInDisabled = true;
					break;
				}
			}
		}

		// The black list wins: an address listed in both lists is refused.
		if (isInDisabled) {
			return false;
		} else {
			if (ipAllowed != null && !StringUtils.isEmpty(ipAllowed.getConfValue())) {
				String[] ipArr = ipAllowed.getConfValue().split("\n");
				boolean isInAllowed = false;
				for (String tempIpRange : ipArr) {
					if (IpUtil.ipExistsInRange(ip, tempIpRange)) {
						isInAllowed = true;
						break;
					}
				}

				return isInAllowed;
			} else {
				// A missing or empty white list allows every address that is not on the black
				// list.
				return true;
			}
		}
	}

	@Override
	public JSONObject getPwdConfig() {
		BsCommonConfig rule = configRepository.findByConfCode(PASSWORD_CHECK_RULE);
		BsCommonConfig level = configRepository.findByConfCode(PASSWORD_CHECK_LEVEL);
		BsCommonConfig limit = configRepository.findByConfCode(PASSWORD_CHECK_LIMIT);
		JSONObject result = new JSONObject();
		// Both rule and level must exist, and both are parsed as JSON; limit is optional and
		// returned as its raw string. Otherwise the object stays empty.
		if(rule != null && level!= null){
			result.put("rule",JSONObject.parse(rule.getConfValue()));
			result.put("level",JSONObject.parse(level.getConfValue()));
			result.put("limit",limit != null ? limit.getConfValue() : null);
		}

		return result;
	}

	@Override
	public void uploadSslFile(MultipartFile file) throws IOException {
		// The path is derived from where FileUtil's jar lives, so the code must run from a jar.
		// For "/opt/app/app.jar!/BOOT-INF/lib/common.jar", cutting at the first ".jar" gives
		// "/opt/app/app". Cutting at the last slash then gives "/opt/app", and the file is written
		// to "/opt/app/thirdPart.keystore".
		URL url = FileUtil.class.getProtectionDomain().getCodeSource().getLocation();
		// Decodes URL escapes such as %20 back to spaces before the path is cut.
		String path = URLDecoder.decode(url.getPath(), "utf-8");
		path = path.replace("file:", "");
		path = path.substring(0, path.indexOf(".jar"));
		path = path.substring(0, path.lastIndexOf("/"));
		path = path + "/thirdPart.keystore";
		FileUtil.fileWrite(new File(path), file.getBytes());
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof ContextRefreshedEvent) {
			// 初始化加载缓存
			if (((ContextRefreshedEvent) event).getApplicationContext().getParent() == null) {
				// The cache must be loaded first, because initConfig compares the bundled entries
				// against the cached map.
				this.reloadCache();
				this.initConfig();
			}
		}
	}

	private void reloadCache() {
		// The new caches are filled aside and then swapped in, so readers never see them empty or
		// half filled.
		List<BsCommonConfig> listCache = new ArrayList<>();
		Map<String, BsCommonConfig> mapCache = new ConcurrentHashMap<>();

		List<BsCommonConfig> configs = configRepository.findAll();
		if (configs != null) {
			configs.forEach(config -> {
				listCache.add(config);
				// For duplicate confCodes, the map keeps the last row while the list keeps them
				// all.
				mapCache.put(config.getConfCode(), config);
			});
		}
		ALL_LIST_CONFIG_CACHE = listCache;
		ALL_MAP_CONFIG_CACHE = mapCache;
	}

	private void initConfig() {
		// Only codes absent from the table are inserted; existing rows are left as they are, even
		// when their values differ.
		Map<String, BsCommonConfig> dataBaseConfigs = getAllConfigMap();
		List<BsCommonConfig> toInsertConfigs = new ArrayList<>();

		try {
			// Each file is checked against the database, not against the other file, so a code
			// missing from the table that appears in both files is inserted twice. An IOException
			// from either file stops all inserts.
			toInsertConfigs.addAll(getLocalConfigsByPath("/resources/js/bs_public/config/system_config.json",
					dataBaseConfigs));
			toInsertConfigs.addAll(getLocalConfigsByPath("/resources/js/bs_public/config/customer_config.json",
					dataBaseConfigs));

			// 保存需要插入的数据
			if (toInsertConfigs.size() > 0) {
				// The inserted rows are saved together, and the cache is reloaded only when
				// something was inserted.
				configRepository.save(toInsertConfigs);
				reloadCache();
			}
		} catch (IOException e) {
			// Read failures are printed, and startup continues with the database rows alone.
			e.printStackTrace();
		}

	}

	private List<BsCommonConfig> getLocalConfigsByPath(String path, Map<String, BsCommonConfig> dataBaseConfigs)
			throws IOException {
		List<BsCommonConfig> result = new ArrayList<>();

		InputStream in = null;
		try {
			in = ConfigServiceImpl.class.getClassLoader().getResourceAsStream(path);
			if (in == null) {
				in = ConfigServiceImpl.class.getResourceAsStream(path);
			}
			byte[] buf = new byte[in.available()];
			IOUtils.readFully(in, buf);

			String data = new String(buf, "utf-8");
			if (!StringUtils.isEmpty(data)) {
				// The file must hold a JSON object whose "data" array lists objects with these
				// field names.
				JSONArray configs = JSONObject.parseObject(data).getJSONArray("data");
				if (configs != null && configs.size() > 0) {
					configs.forEach(item -> {
						JSONObject temp = (JSONObject) item;
						BsCommonConfig config = new BsCommonConfig();
						config.setId(temp.getString("id"));
						config.setConfName(temp.getString("confName"));
						config.setConfCode(temp.getString("confCode"));
						config.setConfValue(temp.getString("confValue"));
						config.setNote(temp.getString("note"));
						config.setVisible(temp.getString("visible"));
						// Entries whose confCode is already in the database are skipped.
						if (dataBaseConfigs.get(config.getConfCode()) == null) {
							result.add(config);
						}
					});
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}

		return result;
	}
}
