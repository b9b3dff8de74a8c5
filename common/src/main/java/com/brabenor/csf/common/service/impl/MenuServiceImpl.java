/*
 * Manages menus stored in three repositories: menus, the operations of each menu, and
 * permission-to-menu rows with comma-separated action lists. It also keeps two static caches.
 * MENU_CODES maps menu code to menu name, and PUBLIC_MENUS holds the enabled menus that no
 * permission row references, each given action "all". Each of editMenu, addMenu and deleteMenus
 * ends by reloading the security metadata source and both caches, and the caches are also filled
 * once at startup. getAuthenticationMenuList merges the menus granted to a user, optionally adds
 * the public ones and drops developer URLs outside developer mode.
 */
package com.brabenor.csf.common.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.service.MenuService;
import com.brabenor.csf.common.support.ExtraMenuCodeEnum;
import com.brabenor.csf.common.util.I18nMessageUtil;
import com.brabenor.csf.core.CsfBaseServiceImpl;
import com.brabenor.csf.core.context.UserContext;
import com.brabenor.csf.core.context.config.CsfCoreProperties;
import com.brabenor.csf.core.security.SecurityMetadataSourceService;
import com.brabenor.csf.core.security.support.ResourceGrantedAuthority;
import com.brabenor.csf.core.security.support.ResourcePermissionMenu;
import com.brabenor.csf.core.support.RegexMutliMatcher;
import com.brabenor.csf.data.entity.BsCommonMenu;
import com.brabenor.csf.data.entity.BsCommonMenuOperation;
import com.brabenor.csf.data.entity.BsCommonPermissionMenu;
import com.brabenor.csf.data.repo.BsCommonMenuOperationRepository;
import com.brabenor.csf.data.repo.BsCommonMenuRepository;
import com.brabenor.csf.data.repo.BsCommonPermissionMenuRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.data.domain.Sort;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MenuServiceImpl extends CsfBaseServiceImpl implements MenuService {

    @Autowired
    private MessageSource messageSource;
    @Autowired
    private SecurityMetadataSourceService securityMetadataSource;
    @Autowired
    private BsCommonMenuRepository menuRepository;
    @Autowired
    private BsCommonMenuOperationRepository menuOperationRepository;
    @Autowired
    private BsCommonPermissionMenuRepository permissionMenuRepository;
    /**
     * Both caches are static, so they are shared by every instance. The concurrent collections let
     * readers keep working while a reload clears and refills them, and getPublicMenus hands out
     * this live list itself.
     */
    private static final List<ResourcePermissionMenu> PUBLIC_MENUS = new CopyOnWriteArrayList<>();
    private static final Map<String,String> MENU_CODES = new ConcurrentHashMap<>();
    
    @Override
    public JSONObject getMenuById(String id) {
        // An unknown id gives {"menu": null}; otherwise a null icon becomes "", and the parent
        // name is "" when no menu has the pid.
        BsCommonMenu menu = menuRepository.findOne(id);
        if(menu == null){
            JSONObject emptyInfo = new JSONObject();
            emptyInfo.put("menu", null);
            return emptyInfo;
        }
        if(menu.getIcon() == null){
            menu.setIcon("");
        }
        BsCommonMenu parentMenu = menuRepository.findOne(menu.getPid());
        menu.setParentMenuName(parentMenu == null ? "" : parentMenu.getMenuName());
        if(menu != null){
            menu.setOperation(menuOperationRepository.findByMenuId(id));
        }
        JSONObject menuInfo = new JSONObject();
        menuInfo.put("menu", menu);
        return menuInfo;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void editMenu(BsCommonMenu menu) {
        menu.setModifyTime(new Date());
        menu.setModifyUser(UserContext.getCurrentUserName());
        // Menus with a non-empty URL get type "1"; a null or empty URL gives "0".
        if(!"".equals(menu.getMenuUrl()) && menu.getMenuUrl() != null){
            menu.setMenuType("1");
        }else {
            menu.setMenuType("0");
        }
        menu.setMenuClass("1");
        menuRepository.save(menu);
        //更新数据库菜单操作
        menuOperationRepository.deleteByMenuId(menu.getId());
        // A menu sent without an operation list has no operations, as in addMenu.
        List<BsCommonMenuOperation> operationList = menu.getOperation() != null ? menu.getOperation() : new ArrayList<>();
        // The operations are replaced wholesale: old rows were deleted above, and the ones sent
        // are saved with fresh ids. When a code repeats, only its first occurrence is kept.
        List<BsCommonMenuOperation> operations = new ArrayList<>();
        // opActions ends as the set of remaining operation codes and is reused below to prune
        // permission actions.
        List<String> opActions = new ArrayList<>(operationList.size());
        for (BsCommonMenuOperation operation:operationList) {
        	if(opActions.contains(operation.getOperationCode())){
        		continue;
        	}
        	opActions.add(operation.getOperationCode());
            operation.setOperationId(getRandomId());
            operation.setMenuId(menu.getId());
            operations.add(operation);
        }
        menuOperationRepository.save(operations);
        /**
		 * 删除权限按钮
		 */
        List<BsCommonPermissionMenu> list = permissionMenuRepository.findByMenuId(menu.getId());
        // Each permission action list keeps only codes still defined on the menu; lists already
        // "all" are left untouched. For example, "add,del,export" with remaining codes add and
        // export becomes "add,export", and if no code survives the list becomes "all".
        for (BsCommonPermissionMenu permissionMenu : list) {
			String action = permissionMenu.getAction();
			if("all".equals(action)){
				continue;
			}
			StringBuilder newActions = new StringBuilder();
			String[] opActionArr = action.split(",");
			for (String oldAction : opActionArr) {
				if(opActions.contains(oldAction)){
					newActions.append(oldAction).append(",");
				}
			}
			if(newActions.length() > 0){
				newActions.deleteCharAt(newActions.length()-1);
				permissionMenu.setAction(newActions.toString());
			}else{
				permissionMenu.setAction("all");
			}
			permissionMenuRepository.save(permissionMenu);
		}
        securityMetadataSource.loadResourceDefine();
        loadMenuCache();
    }

    @Override
    @Transactional
    public String addMenu(BsCommonMenu newMenu) {
		String menuId = "";
		// A child id is the parent id followed by two digits: the highest existing sibling id plus
		// one, or pid + "01" for the first child. For example, pid "10" with max "1003" gives
		// "1004", and with no children gives "1001".
		String maxMenuIdStr = menuRepository.queryMaxMenuId(newMenu.getPid());
		long maxMenuId = maxMenuIdStr == null ? 0 : Long.valueOf(maxMenuIdStr);
		if(maxMenuId > 0){
			menuId = String.valueOf(maxMenuId + 1);
		}else{
			menuId = newMenu.getPid() + "01";
		}
		newMenu.setCreateUser(UserContext.getCurrentUserName());
		// A new menu always gets type "0" here, whatever its URL; editMenu derives the type from
		// the URL instead.
		newMenu.setMenuType("0");
        newMenu.setMenuClass("1");
        newMenu.setCreateTime(new Date());
        newMenu.setId(menuId);
        menuRepository.save(newMenu);
        if(newMenu.getOperation() != null){
            List<BsCommonMenuOperation> operationList = newMenu.getOperation();
            List<BsCommonMenuOperation> menuOperations = new ArrayList<>();
            for(int i = 0; i < operationList.size(); i ++){
                BsCommonMenuOperation menuOperation = operationList.get(i);
                menuOperation.setMenuId(menuId);
                menuOperation.setOperationId(getRandomId());
                menuOperations.add(menuOperation);
            }
            menuOperationRepository.save(menuOperations);
        }
        securityMetadataSource.loadResourceDefine();
        loadMenuCache();
        return menuId;
    }

    @Override
    @Transactional
    public void deleteMenus(String menuIds) {
        // The ids come as one comma-separated string, and only those exact ids are removed from
        // the three repositories.
        String[] ids = menuIds.split(",");
        List<String> menuIdList = Arrays.asList(ids);
        menuOperationRepository.deleteByMenuIdIn(menuIdList);
        menuRepository.deleteByIdIn(menuIdList);
        permissionMenuRepository.deleteByMenuIdIn(menuIdList);
        securityMetadataSource.loadResourceDefine();
        loadMenuCache();
    }

    @Override
    public List<Map<String, Object>> getMenuTreeList() {
    	// Ordering by pid, then sort, then id groups siblings in display order. Each node is
    	// emitted flat with its pId, top-level ("0") menus are marked open, and the client builds
    	// the tree from these nodes.
    	List<Sort.Order> orders = new ArrayList<>();
    	Sort.Order pidOrder = new Sort.Order("pid");
    	Sort.Order sortOrder = new Sort.Order("sort");
    	Sort.Order idOrder = new Sort.Order("id");
    	orders.add(pidOrder);
    	orders.add(sortOrder);
    	orders.add(idOrder);
    	Sort sort = new Sort(orders);
        Iterable<BsCommonMenu> menuList = menuRepository.findAll(sort);
        List<Map<String,Object>> menuTree = new ArrayList<>();
        for (BsCommonMenu bsCommonMenu : menuList) {
            JSONObject menuObj = new JSONObject();
            menuObj.put("id",bsCommonMenu.getId());
            menuObj.put("pId",bsCommonMenu.getPid());
            String icon = bsCommonMenu.getIcon();
            menuObj.put("icon",icon == null ? "" : icon);
            menuObj.put("name",bsCommonMenu.getMenuName());
            menuObj.put("code",bsCommonMenu.getMenuCode());
            menuObj.put("childOuter",false);
            String menuLevel = bsCommonMenu.getMenuLevel();
            if("0".equals(menuLevel)){
                menuObj.put("open",true);
            }
            menuTree.add(menuObj);
        }
        return menuTree;
    }
    
    @Override
    public Iterable<BsCommonMenu> findAll() {
        return menuRepository.findAll();
    }
    
    @PostConstruct
    private void loadMenuCache(){
    	reloadAllMenuCode();
        reloadPublicMenus();
    }

    @Override
    public void reloadAllMenuCode(){
        MENU_CODES.clear();
        menuRepository.findAll().forEach(menu -> {
        	// The menu with id "1" is left out of the code map; later menus with the same code
        	// overwrite earlier names.
        	if(!"1".equals(menu.getId())){
        		MENU_CODES.put(menu.getMenuCode(), menu.getMenuName());
        	}
        });
    }

    @Override
    public void reloadPublicMenus(){
        PUBLIC_MENUS.clear();
        Set<String> hasPermissionMenus = new HashSet<>();
        permissionMenuRepository.findAll().forEach(pMenu -> hasPermissionMenus.add(pMenu.getMenuId()));
        // Public menus are the enabled menus whose id appears in no permission row.
        List<BsCommonMenu> menus = menuRepository.findByStatusAndIdNotIn("enable", hasPermissionMenus);
        menus.forEach(item -> {
            ResourcePermissionMenu entity = new ResourcePermissionMenu();
            BeanUtils.copyProperties(item, entity);
            entity.setAction("all");
            PUBLIC_MENUS.add(entity);
        });
    }

    @Override
    public List<ResourcePermissionMenu> getPublicMenus(){
        return PUBLIC_MENUS;
    }

    @Override
    public JSONObject getAllMenuCode() {
    	JSONObject data = new JSONObject();
        data.putAll(MENU_CODES);
        Arrays.asList(ExtraMenuCodeEnum.values()).stream().forEach(item ->{
        	String message = I18nMessageUtil.getKey(item.getName());
        	// Extra codes from ExtraMenuCodeEnum are added after the menu codes and win on a
        	// clash. When I18nMessageUtil returns something other than the name, that key is
        	// resolved through messageSource in the current locale; otherwise the name itself is
        	// used.
        	if(!message.equals(item.getName())){
        		message = messageSource.getMessage(message, null, LocaleContextHolder.getLocale());
        	}
        	data.put(item.getCode(), message);
        });
        return data;
    }

    @Override
    public List<BsCommonMenu> findByStatus(String status) {
        return menuRepository.findByStatusAndMenuUrlNotNull(status);
    }

	@Override
	public List<ResourcePermissionMenu> getAuthenticationMenuList(Collection<? extends GrantedAuthority> authorities,boolean isRejectPublicInvocations,CsfCoreProperties csfCoreProperties) {
		 Set<ResourcePermissionMenu> menus = new HashSet<>();
		 // Requires the authorities to be a List of ResourceGrantedAuthority; any other collection
		 // fails this cast.
		 List<ResourceGrantedAuthority> userAuthorities = (List<ResourceGrantedAuthority>)authorities;
		 userAuthorities.forEach(item ->{
			 item.getResource().forEach(i ->{
				 // When the same menu is granted by several authorities, the stored element is
				 // found by equals and its actions are merged. For example, "add,edit" and
				 // "edit,del" become the three codes add, edit and del in HashSet order.
				 ResourcePermissionMenu menu = (ResourcePermissionMenu) getArrayElement(menus.toArray(), i);
				 if(menu != null){
					 menu.setAction(String.join(",", toMergeString(menu.getAction(), i.getAction())));
				 }else{
					 menus.add(i);
				 }
            });
        });
        if (!isRejectPublicInvocations) {
         	// Adding to the set skips public menus equal to one already granted, so the granted
         	// actions are kept.
         	menus.addAll(getPublicMenus());
        }
        List<ResourcePermissionMenu> menuList = new ArrayList<>();
        //如果不是在开发模式下，不添加开发模式菜单
        if(!csfCoreProperties.isDeveloperMode()){
        	menuList = menus.stream().filter(item -> !RegexMutliMatcher.regexMultiMatch(item.getMenuUrl(), csfCoreProperties.getDeveloperUrl())).collect(Collectors.toList());
        }else{
        	menuList.addAll(menus);
        }
		return menuList;
	}
	
	/**
	 * Splits both lists on commas and joins their union. Duplicates collapse, and the order
	 * follows the HashSet rather than the inputs.
	 */
	public static String toMergeString(String str1 ,String str2 ){
		String[] s1 = str1.split(",");
		String[] s2 = str2.split(",");
		Set<String> actions = new HashSet<>();
		actions.addAll(Arrays.asList(s1));
		actions.addAll(Arrays.asList(s2));
		return String.join(",", actions);
	}
	
	/**
	 * Returns the array's own element rather than the argument, so the caller can change the
	 * instance held in the set; a null array or no match gives null.
	 */
	public static Object getArrayElement(Object[] array,Object element){
		if(array == null){
			return null;
		}
		for (Object arrayEle : array) {
			if(arrayEle.equals(element)){
				return arrayEle;
			}
		}
		return null;
	}
}
