/*
 * On startup, this optionally wipes users, roles and permissions down to the default admin and
 * then rebuilds the admin's user, role, permission and permission-menu rows, as two flags from
 * CsfCommonProperties choose. checkReset runs once after injection. Outside the "mongo" profile it
 * runs all the work in one new JPA transaction, which is committed on success or rolled back as a
 * whole. doCheck runs the user reset before the admin reset. The admin steps must run permission,
 * then role, then user: resetAdminPermission sets the inherited systemPermissionId, which
 * resetAdminRole then links to defRoleId.
 */
package com.brabenor.csf.common.service.impl;

import com.brabenor.csf.common.api.CsfBaseDataInitImpl;
import com.brabenor.csf.common.autoconfigure.configure.CsfCommonProperties;
import com.brabenor.csf.core.context.SpringContext;
import com.brabenor.csf.data.entity.BsCommonMenu;
import com.brabenor.csf.data.entity.BsCommonMenuOperation;
import com.brabenor.csf.data.entity.BsCommonPermission;
import com.brabenor.csf.data.entity.BsCommonPermissionMenu;
import com.brabenor.csf.data.entity.BsCommonRole;
import com.brabenor.csf.data.entity.BsCommonRolePermission;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.entity.BsCommonUserRole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Service
public class CheckResetServiceImpl extends CsfBaseDataInitImpl {
    @Autowired
    CsfCommonProperties csfCommonProperties;
    /**
     * Null when spring.profiles.active is unset; the check below is written so null takes the
     * transactional branch.
     */
    @Value("${spring.profiles.active:#{null}}")
    private String profileActive;

    @PostConstruct
    public void checkReset() {
        if (!"mongo".equals(profileActive)) {
            // The bean is looked up by name and cast. REQUIRES_NEW suspends any transaction
            // already open, so the reset commits or rolls back on its own.
            JpaTransactionManager transactionManager = (JpaTransactionManager) SpringContext.getBean("transactionManager");

            DefaultTransactionDefinition def = new DefaultTransactionDefinition();
            def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            TransactionStatus status = transactionManager.getTransaction(def);
            try {
                doCheck();
                transactionManager.commit(status);
            } catch (Exception e) {
                // The exception is printed and not rethrown, so startup continues with none of the
                // reset applied.
                e.printStackTrace();
                //回滚事务
                transactionManager.rollback(status);
            }
        } else {
            // Without a transaction manager, each repository call stands alone. An exception here
            // propagates out of checkReset, and deletes already done stay done.
            doCheck();
        }
    }

    private void doCheck() {
        // Both flags may be true. The users reset then clears every non-default row first, and the
        // admin reset rebuilds the admin rows afterwards.
        boolean initAdmin = csfCommonProperties.isResetAdmin();
        boolean initUsers = csfCommonProperties.isResetUsers();
        if(initUsers) {
            resetRolePermission();
            resetRole();
            resetUsers();
        }
        if (initAdmin) {
            resetAdminPermission();
            resetAdminRole();
            resetAdmin();
        }
    }

    private void resetUsers() {
        List<BsCommonUser> userLst = (List<BsCommonUser>) userRepository.findAll();
        // Every user except the one named defUserName is deleted. For example, with three users of
        // which one has defUserName, the ids of the other two are passed.
        List<String> ids = userLst.stream().filter(u -> !u.getUserName().equals(defUserName)).map(BsCommonUser::getId).collect(Collectors.toList());
        userRepository.deleteByIdIn(ids);
    }
    private void resetAdmin() {
        //init admin
        BsCommonUser admin = userRepository.findByUserName(defUserName);
        // An existing admin row is reused, so its id stays stable; a new id is generated only when
        // no such user exists.
        if (admin == null) {
            admin = new BsCommonUser();
            String userId = generateId();
            admin.setId(userId);
        }
        // The create time is set to now on every run, even for an admin that already existed.
        admin.setCreateTime(new Date());
        admin.setCreateUser(defCreateUser);
        admin.setAuthMode("local");
        admin.setStatus("enable");
        admin.setGender("male");
        admin.setUserName(defUserName);
        // The password is re-encoded from defUserPwd on each run, so any changed admin password is
        // set back.
        admin.setPassword(passwordEncoder.encode(defUserPwd));
        userRepository.save(admin);
        // All role links of the admin are replaced by exactly one link to defRoleId.
        this.userRoleRepository.deleteByUserIdIn(Arrays.asList(admin.getId()));
        this.userRoleRepository.save(new BsCommonUserRole(generateId(), admin.getId(), defRoleId));
    }

    private void resetAdminRole() {
        //init admin role
        List<BsCommonRole> roleLst = roleRepository.findByRoleName(defRoleName);
        BsCommonRole adminRole;
        // If roles named defRoleName exist, the first is reused with its own id; otherwise a new
        // role gets defRoleId.
        if (roleLst == null || roleLst.size() == 0) {
            adminRole = new BsCommonRole();
            adminRole.setId(defRoleId);
        } else {
            adminRole = roleLst.get(0);
        }
        adminRole.setCreateTime(new Date());
        adminRole.setCreateUser(defCreateUser);
        adminRole.setNote(defRoleNote);
        adminRole.setRoleName(defRoleName);
        adminRole.setStatus("enable");
        roleRepository.save(adminRole);
        // The role-permission rows of defRoleId are replaced by one link to systemPermissionId,
        // which resetAdminPermission must already have set.
        rolePermissionRepository.deleteByRoleId(defRoleId);
        BsCommonRolePermission rp = new BsCommonRolePermission(generateId(), defRoleId, systemPermissionId);
        rolePermissionRepository.save(rp);
    }

    private void resetAdminPermission() {
        //init admin permission
        List<BsCommonPermission> apLst = permissionRepository.findByPermissionName(defPermissionName);
        BsCommonPermission adminPermission;
        if (apLst == null || apLst.size() == 0) {
            adminPermission = new BsCommonPermission();
            String permissionId = generateId();
            adminPermission.setId(permissionId);
        } else {
            adminPermission = apLst.get(0);
        }
        // Stored in the shared field so that resetAdminRole and the permission-menu rows below use
        // the same id.
        systemPermissionId = adminPermission.getId();
        adminPermission.setCreateTime(new Date());
        adminPermission.setCreateUser(defCreateUser);
        adminPermission.setPermissionName(defPermissionName);
        adminPermission.setStatus("enable");
        permissionRepository.save(adminPermission);

        //init admin permission-menu
        List<BsCommonPermissionMenu> pmLst = new ArrayList<>();
        List<BsCommonMenu> menuLst = (List<BsCommonMenu>) menuRepository.findAll();
        List<BsCommonMenuOperation> moLst = (List<BsCommonMenuOperation>) menuOperationRepository.findAll();
        menuLst.stream().forEach((m) -> {
            // A one-element array lets the inner lambda append to the string. For a menu with
            // operations "add" and "del", the result is "add,del" after the trailing comma is cut;
            // a menu with no operations gets "all".
            String[] operations = {""};
            moLst.stream().forEach((o) -> {
                if (o.getMenuId().equals(m.getId())) {
                    operations[0] = operations[0] + o.getOperationCode() + ",";
                }
            });
            pmLst.add(generatePermissionMenu("".equals(operations[0]) ? "all" : operations[0].substring(0, operations[0].length() - 1), m.getId(), systemPermissionId));
        });
        // The old rows are deleted before the new ones are saved, so running the reset again does
        // not duplicate them.
        permissionMenuRepository.deleteByPermissionId(systemPermissionId);
        permissionMenuRepository.save(pmLst);
    }

    private void resetRole() {
        // Every role except defRoleId, and every user-role link except the admin's (all of them
        // when there is no admin), is deleted. The links go first.
        List<BsCommonRole> roleLst = ((List<BsCommonRole>) roleRepository.findAll()).stream().filter(r -> !defRoleId.equals(r.getId())).collect(Collectors.toList());
        // The admin is looked up so that its user-role links survive the delete below.
        BsCommonUser admin = userRepository.findByUserName(defUserName);
        List<BsCommonUserRole> urLst = ((List<BsCommonUserRole>) userRoleRepository.findAll()).stream().filter(u -> admin == null || !admin.getId().equals(u.getUserId())).collect(Collectors.toList());
        userRoleRepository.delete(urLst);
        roleRepository.delete(roleLst);
    }

    private void resetRolePermission() {
        // Every permission except the one named defPermissionName is selected, along with every
        // role-permission row not owned by defRoleId.
        List<BsCommonPermission> permissionLst = ((List<BsCommonPermission>) permissionRepository.findAll()).stream().filter(p -> !defPermissionName.equals(p.getPermissionName())).collect(Collectors.toList());
        List<BsCommonRolePermission> rpLst = ((List<BsCommonRolePermission>) rolePermissionRepository.findAll()).stream().filter(r -> !defRoleId.equals(r.getRoleId())).collect(Collectors.toList());
        // The permission-menu rows of the doomed permissions are deleted before the permissions
        // themselves.
        permissionMenuRepository.deleteByPermissionIdIn(permissionLst.stream().map(BsCommonPermission::getId).collect(Collectors.toList()));
        permissionRepository.delete(permissionLst);
        rolePermissionRepository.delete(rpLst);
    }
}
