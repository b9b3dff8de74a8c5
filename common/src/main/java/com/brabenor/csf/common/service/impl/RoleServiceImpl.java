/*
 * Manages roles and their links to permissions and users: paged listing, lookup by id, name or
 * status, and add, edit and delete. Edits and adds save the role first, then rebuild its
 * role-permission rows through dealRolePermissions from a comma-separated id string. Each
 * successful add, edit or delete ends with securityMetadataSource.loadResourceDefine, so the
 * security metadata reflects the new assignments. Deletion also clears user-role rows and never
 * removes the role whose id is "admin".
 */
package com.brabenor.csf.common.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.service.RoleService;
import com.brabenor.csf.core.CsfBaseServiceImpl;
import com.brabenor.csf.core.context.UserContext;
import com.brabenor.csf.core.security.SecurityMetadataSourceService;
import com.brabenor.csf.data.entity.BsCommonRole;
import com.brabenor.csf.data.entity.BsCommonRolePermission;
import com.brabenor.csf.data.repo.BsCommonRolePermissionRepository;
import com.brabenor.csf.data.repo.BsCommonRoleRepository;
import com.brabenor.csf.data.repo.BsCommonUserRoleRepository;
import com.brabenor.csf.data.support.ByRoleSpecification;
import com.brabenor.csf.data.support.RequestParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 *
 * 角色相关具体实现
 *
 */
@Service
public class RoleServiceImpl extends CsfBaseServiceImpl implements RoleService {

	@Autowired
	SecurityMetadataSourceService securityMetadataSource;

	@Autowired
	BsCommonRoleRepository roleRepository;


	@Autowired
	BsCommonUserRoleRepository userRoleRepository;

	@Autowired
	BsCommonRolePermissionRepository rolePermissionRepository;

	@Override
	public Iterable<BsCommonRole> findAll() {
		return roleRepository.findAll();
	}

	@Override
	public JSONObject getRoleList(RequestParam param) {
		final Specification<BsCommonRole> querySpec = new ByRoleSpecification(param);
        final Page<BsCommonRole> page = roleRepository.findAll(querySpec, getPagination(param));

		JSONObject res = new JSONObject();
		// total counts every matching role across all pages, while list holds only the rows of the
		// requested page.
		res.put("total", page.getTotalElements());
		res.put("list", page.getContent());
		return res;
	}

	@Override
	public BsCommonRole getRoleById(String id) {
		return roleRepository.findOne(id);
	}

	@Override
	@Transactional
	public HttpStatus editRole(BsCommonRole role) {

		// Role names must be unique: another role with this name and a different id returns
		// CREATED without saving.
		List<BsCommonRole> tempList=roleRepository.findByRoleName(role.getRoleName());
		if(null!=tempList&&tempList.size()>0){
			for(BsCommonRole temp:tempList){
				if(!temp.getId().equals(role.getId())){
					return HttpStatus.CREATED;
				}
			}
		}
		role.setModifyTime(new Date());
		role.setModifyUser(UserContext.getCurrentUserName());
		roleRepository.save(role);

		// Permission links are replaced wholesale. A null or empty permissionIds leaves the role
		// with none.
		rolePermissionRepository.deleteByRoleId(role.getId());
		// Runs after the delete above, so the new rows are not removed by it.
		dealRolePermissions(role.getPermissionIds(),role.getId());



		//重新加载授权信息
		securityMetadataSource.loadResourceDefine();

		return HttpStatus.OK;
	}

	/**
	 * rollbackFor covers checked exceptions as well as runtime ones, so a failure while writing
	 * links also undoes the role save.
	 */
	@Override
	@Transactional(rollbackFor=Exception.class)
	public void addRole(BsCommonRole newRole) {
		newRole.setCreateTime(new Date());
		newRole.setCreateUser(UserContext.getCurrentUserName());
		roleRepository.save(newRole);

		// No id is generated here. The links use whatever id the role holds after save.
		dealRolePermissions(newRole.getPermissionIds(),newRole.getId());
		//重新加载授权信息
		securityMetadataSource.loadResourceDefine();

	}


	@Override
	@Transactional
	public boolean deleteRoles(String roleIds) {
		String[]roleIdsArray=roleIds.split(",");
		boolean containAdminRole = false;
		// Copied into an ArrayList because the fixed-size Arrays.asList view throws on removeIf
		// when an element matches. Example: "r1,admin" leaves ["r1"] and sets the flag to true;
		// ids are not trimmed, so only an exact "admin" entry is spared.
		List<String> roleIdList= new ArrayList<>(Arrays.asList(roleIdsArray));
		//admin角色作为初始化角色不能删除
		containAdminRole = roleIdList.removeIf(id -> id.equals("admin"));
		// Links are removed before the roles themselves.
		rolePermissionRepository.deleteByRoleIdIn(roleIdList);
		userRoleRepository.deleteByRoleIdIn(roleIdList);
		roleRepository.deleteByIdIn(roleIdList);

		//重新加载授权信息
		securityMetadataSource.loadResourceDefine();

		// True means "admin" was requested and kept, while every other listed id was still
		// deleted.
		return containAdminRole;
	}

	@Override
	public List<BsCommonRole> getRoleByRoleName(String roleName) {
		return roleRepository.findByRoleName(roleName);
	}


	/**
	 * A null or empty string writes nothing. Otherwise each comma-separated entry becomes its own
	 * row with a fresh random id and no check for repeats, so "p1,p1" gives two rows for p1.
	 */
	private void dealRolePermissions(String permissionIds,String roleId){
		if(null!=permissionIds&&!"".equals(permissionIds)){
			String[]permissionIdsArray =permissionIds.split(",");
			for (String permissionId:permissionIdsArray) {
				BsCommonRolePermission bsCommonRolePermission=new BsCommonRolePermission();
				bsCommonRolePermission.setId(getRandomId());
				bsCommonRolePermission.setPermissionId(permissionId);
				bsCommonRolePermission.setRoleId(roleId);
				rolePermissionRepository.save(bsCommonRolePermission);
			}
		}
	}

	@Override
	public List<BsCommonRole> findByStatus(String status) {
		return roleRepository.findByStatus(status);
	}


}
