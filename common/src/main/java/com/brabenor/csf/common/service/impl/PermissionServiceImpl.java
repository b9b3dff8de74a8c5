/*
 * Manages permission records and the permission-to-menu links that decide which menus and
 * operations each permission grants. Add and edit save the permission, then turn its menus string
 * into one link row per menu through dealPermissionMenu. Edit and delete remove the old link rows
 * first. Add, edit and delete then reload the security metadata, and edit and delete also reload
 * the public menus. queryAllMenuList builds the flat menu-and-operation tree whose ids
 * getSelectedMenu returns, and the role queries go from roles through role-permission rows to
 * permissions and menus.
 */
package com.brabenor.csf.common.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.service.MenuService;
import com.brabenor.csf.common.service.PermissionService;
import com.brabenor.csf.core.CsfBaseServiceImpl;
import com.brabenor.csf.core.context.UserContext;
import com.brabenor.csf.core.security.SecurityMetadataSourceService;
import com.brabenor.csf.data.entity.BsCommonMenu;
import com.brabenor.csf.data.entity.BsCommonMenuOperation;
import com.brabenor.csf.data.entity.BsCommonPermission;
import com.brabenor.csf.data.entity.BsCommonPermissionMenu;
import com.brabenor.csf.data.entity.BsCommonRolePermission;
import com.brabenor.csf.data.repo.BsCommonMenuOperationRepository;
import com.brabenor.csf.data.repo.BsCommonMenuRepository;
import com.brabenor.csf.data.repo.BsCommonPermissionMenuRepository;
import com.brabenor.csf.data.repo.BsCommonPermissionRepository;
import com.brabenor.csf.data.repo.BsCommonRolePermissionRepository;
import com.brabenor.csf.data.support.ByPermissionSpecification;
import com.brabenor.csf.data.support.RequestParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 权限相关具体处理类
 *
 */

@Service
public class PermissionServiceImpl extends CsfBaseServiceImpl implements PermissionService {


    /**
     * Rebuilt through loadResourceDefine after each add, edit and delete, so the access rules it
     * serves follow the stored permissions.
     */
    @Autowired
    SecurityMetadataSourceService securityMetadataSource;

    @Autowired
    MenuService menuService;

    @Autowired
    BsCommonPermissionRepository permissionRepository;

    @Autowired
    BsCommonMenuRepository menuRepository;

    @Autowired
    BsCommonMenuOperationRepository menuOperationRepository;

    @Autowired
    BsCommonPermissionMenuRepository permissionMenuRepository;

    @Autowired
    BsCommonRolePermissionRepository rolePermissionRepository;


    /**
     * Filters with a ByPermissionSpecification built from the request and pages with the inherited
     * getPagination; "total" counts all matching rows while "list" holds only the current page.
     */
    @Override
    public JSONObject getPermissionList(RequestParam param) {
        final Specification<BsCommonPermission> querySpec = new ByPermissionSpecification(param);
        final Page<BsCommonPermission> page = permissionRepository.findAll(querySpec, getPagination(param));

        JSONObject res = new JSONObject();
        res.put("total", page.getTotalElements());
        res.put("list", page.getContent());
        return res;
    }

    @Override
    public BsCommonPermission getPermissionById(String permissionId) {
        return permissionRepository.findOne(permissionId);
    }

    /**
     * Returns HttpStatus.CREATED without saving when another permission already has the same name,
     * and HttpStatus.OK after a full update; the save, link removal and link recreation share one
     * transaction.
     */
    @Override
    @Transactional
    public HttpStatus editPermisson(BsCommonPermission permission) {

        // A match is a conflict only when its id differs, so saving a permission under its own
        // current name passes; editing "p1" named "Admin" while "p2" is also "Admin" stops here.
        List<BsCommonPermission> tempList = permissionRepository.findByPermissionName(permission.getPermissionName());
        if (null != tempList && tempList.size() > 0) {
            for (BsCommonPermission temp : tempList) {
                if (!temp.getId().equals(permission.getId())) {
                    return HttpStatus.CREATED;
                }
            }
        }
        permission.setModifyTime(new Date());
        permission.setModifyUser(UserContext.getCurrentUserName());
        permissionRepository.save(permission);
        // Old links are deleted before the new ones are written, so a menu dropped from the menus
        // string stops granting access and repeated edits don't pile up duplicate rows.
        permissionMenuRepository.deleteByPermissionId(permission.getId());
        dealPermissionMenu(permission.getMenus(), permission.getId());
        //重新加载权限信息
        securityMetadataSource.loadResourceDefine();
        menuService.reloadPublicMenus();
        return HttpStatus.OK;
    }

    @Override
    @Transactional
    public void addPermisson(BsCommonPermission newPermission) {
        // The id is generated here and passed to dealPermissionMenu, so the new link rows point at
        // this record.
        String permissionId = getRandomId();
        newPermission.setId(permissionId);
        newPermission.setCreateTime(new Date());
        newPermission.setCreateUser(UserContext.getCurrentUserName());

        permissionRepository.save(newPermission);
        dealPermissionMenu(newPermission.getMenus(), permissionId);
        //重新加载权限信息
        securityMetadataSource.loadResourceDefine();
    }

    /**
     * Ids arrive as one comma-separated string, e.g. "p1,p2" becomes ["p1","p2"]; an empty string
     * yields a single empty id.
     */
    @Override
    @Transactional
    public void deletePermissions(String permissionIds) {
        String[] permissionIdsArray = permissionIds.split(",");
        List<String> permissionIdList = Arrays.asList(permissionIdsArray);
        // Menu and role links go before the permission rows so no link is left pointing at a
        // deleted permission.
        permissionMenuRepository.deleteByPermissionIdIn(permissionIdList);
        rolePermissionRepository.deleteByPermissionIdIn(permissionIdList);
        permissionRepository.deleteByIdIn(permissionIdList);
        //重新加载授权信息
        securityMetadataSource.loadResourceDefine();
        menuService.reloadPublicMenus();
    }

    /**
     * Returns {"menuTree": [...]} as a flat node list where "pId" names the parent; menus come
     * first in pid, sort, id order, then the operations of those menus.
     */
    @Override
    public Map<String, Object> queryAllMenuList() {
        //先按pid排序，相同的按sort排序，再相同按id排序
        List<Sort.Order> orders = new ArrayList<>();
        Sort.Order pidOrder = new Sort.Order("pid");
        Sort.Order sortOrder = new Sort.Order("sort");
        Sort.Order idOrder = new Sort.Order("id");
        orders.add(pidOrder);
        orders.add(sortOrder);
        orders.add(idOrder);
        Sort sort = new Sort(orders);
        // Only "enable" menus are read, and operations are fetched by their ids, so operations of
        // disabled menus never appear.
        List<BsCommonMenu> menuList = menuRepository.findByStatus("enable", sort);
        //查询出这些菜单的功能权限
        Iterable<BsCommonMenuOperation> opList = menuOperationRepository.findByMenuIdIn(menuList.parallelStream().map(BsCommonMenu::getId).collect(Collectors.toList()));
        List<Map<String, Object>> menuTree = new ArrayList<>();
        for (BsCommonMenu menu : menuList) {
            Map<String, Object> menuObj = new HashMap<>();
            menuObj.put("id", menu.getId());
            menuObj.put("pId", menu.getPid());
            menuObj.put("icon", menu.getIcon());
            menuObj.put("name", menu.getMenuName());
            menuObj.put("childOuter", false);
            String menuLevel = menu.getMenuLevel();
            //默认展开一二级菜单
            if ("1".equals(menuLevel) || "2".equals(menuLevel)) {
                menuObj.put("open", true);
            }
            menuObj.put("isMenu", true);
            menuTree.add(menuObj);
        }
        //功能权限也添加到集合里面
        for (BsCommonMenuOperation op : opList) {
            Map<String, Object> opObj = new HashMap<>();
            opObj.put("id", op.getOperationId());
            opObj.put("pId", op.getMenuId());
            opObj.put("icon", null);
            opObj.put("name", op.getOperationName());
            opObj.put("childOuter", false);
            opObj.put("open", false);
            opObj.put("isMenu", false);
            opObj.put("code", op.getOperationCode());
            menuTree.add(opObj);
        }
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("menuTree", menuTree);
        return resultMap;
    }

    @Override
    public List<BsCommonPermission> getPermissionByUserId(String userId) {

        return null;
    }


    @Override
    public List<Map<String, Object>> getSysPermissionByUserId(String userId) {


        return null;
    }

    /**
     * Returns the ids to pre-check in the queryAllMenuList tree: each linked menu id, plus the
     * operation ids named in that link's action.
     */
    @Override
    public List<String> getSelectedMenu(String permissionId) {
        List<String> result = new ArrayList<>();
        //查询所有权限下的菜单
        List<BsCommonPermissionMenu> menuList = permissionMenuRepository.findByPermissionId(permissionId);
        //查询所有的功能权限
        Iterable<BsCommonMenuOperation> menuOperations = menuOperationRepository.findAll();
        Map<String, String> menuIdOpCodeMap = new HashMap<>();
        // The key joins menu id and operation code with no separator, e.g. "m1" and "edit" give
        // "m1edit"; the loop below builds the same key for lookup.
        menuOperations.forEach(op -> {
            menuIdOpCodeMap.put(op.getMenuId() + op.getOperationCode(), op.getOperationId());
        });
        for (BsCommonPermissionMenu permissionMenu : menuList) {
            result.add(permissionMenu.getMenuId());
            String action = permissionMenu.getAction();
            // An "all" or empty action adds only the menu id; "view,edit" on "m1" also adds the
            // ids under "m1view" and "m1edit", and a code with no matching operation adds null.
            if (!StringUtils.isEmpty(action) && !"all".equals(action)) {
                String[] opArr = action.split(",");
                for (int i = 0; i < opArr.length; i++) {
                    result.add(menuIdOpCodeMap.get(permissionMenu.getMenuId() + opArr[i]));
                }
            }
        }
        return result;
    }


    @Override
    public List<String> getOperationPermissionByUserName(String userName) {

        return null;
    }

    @Override
    public List<BsCommonPermission> getPermissionByPermissionName(String permissionName) {
        return permissionRepository.findByPermissionName(permissionName);
    }

    /**
     * Fills a two-list picker: "leftList" holds enabled permissions still available, "rightList"
     * those already chosen; a missing or other type returns an empty object.
     */
    @Override
    public JSONObject queryRolePermissionList(RequestParam param) {
        JSONObject result = new JSONObject();
        String status = "enable";
        if (!StringUtils.isEmpty(param.getType())) {
            String type = param.getType();
            if ("add".equals(type)) {
                List<BsCommonPermission> permissionList = permissionRepository.findByStatus(status);
                List<BsCommonPermission> rightList = new ArrayList<>();
                result.put("leftList", permissionList);
                result.put("rightList", rightList);
            }
            //如果是修改就需要把右侧已经选择的权限反回来
            if ("edit".equals(type)) {
                String roleId = param.getRoleId();
                List<BsCommonRolePermission> rolePermissions = rolePermissionRepository.findByRoleId(roleId);
                Set<String> permissionIds = rolePermissions.parallelStream().map(BsCommonRolePermission::getPermissionId).collect(Collectors.toSet());
                List<BsCommonPermission> leftList;
                // A role with no permissions falls back to the plain status query instead of
                // passing an empty set to the NOT IN query, and gets an empty right list without
                // an IN query.
                if (permissionIds.size() == 0) {
                    leftList = permissionRepository.findByStatus(status);
                } else {
                    leftList = permissionRepository.findByStatusAndIdNotIn(status, permissionIds);
                }
                List<BsCommonPermission> rightList = permissionIds.size() == 0 ? new ArrayList<>() : permissionRepository.findByStatusAndIdIn(status, permissionIds);
                result.put("leftList", leftList);
                result.put("rightList", rightList);
            }
        }
        return result;
    }

    /**
     * Parses the menus string into link rows, e.g. "m1:view:edit,m2" saves m1 with action
     * "view,edit" and m2 with "all"; menus must be non-null since split is called on it directly.
     */
    private void dealPermissionMenu(String menus, String permissionId) {
        String[] menuArr = menus.split(",");
        for (String menu : menuArr) {
            BsCommonPermissionMenu bsCommonPermissionMenu = new BsCommonPermissionMenu();
            String[] menuOp = menu.split(":");
            String menuId = menuOp[0];
            bsCommonPermissionMenu.setMenuId(menuId);
            // "m1:" splits to ["m1"] because trailing empty strings are dropped, so it gets "all";
            // in "m1::edit" the empty segment adds no comma, giving "edit".
            if (menuOp.length > 1) {
                String action = "";
                for (int i = 1; i < menuOp.length; i++) {
                    if (!"".equals(action)) {
                        action = action + ",";
                    }
                    action = action + menuOp[i];
                }
                bsCommonPermissionMenu.setAction(action);
            } else {
                //全部权限
                bsCommonPermissionMenu.setAction("all");
            }
            bsCommonPermissionMenu.setPermissionId(permissionId);
            bsCommonPermissionMenu.setId(getRandomId());
            permissionMenuRepository.save(bsCommonPermissionMenu);
        }
    }

    /**
     * Goes from the role's role-permission rows to every menu link of those permissions; a menu
     * reached through two permissions appears twice.
     */
    @Override
    public List<BsCommonPermissionMenu> findPermissionMenuByRoleId(String roleId) {
        return permissionMenuRepository.findByPermissionIdIn(rolePermissionRepository.findByRoleId(roleId).stream().map(BsCommonRolePermission::getPermissionId).collect(Collectors.toList()));
    }

    /**
     * distinct drops those repeated menu ids, keeping first-seen order.
     */
    @Override
    public List<String> findMenuIdsByRoleId(String roleId) {
        return findPermissionMenuByRoleId(roleId).stream().map(BsCommonPermissionMenu::getMenuId).distinct().collect(Collectors.toList());
    }

}
