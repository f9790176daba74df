/*
 * Maps a role of neo_engagepro_engage_role, keyed by role name. The constructors and accessors are
 * written by hand. Lombok's @Builder builds objects through the two-argument constructor, so its
 * parameter order must stay roleName, isDeleted. The @Where filter hides soft-deleted rows.
 */
package com.dortedex.proxy.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Builder;

import org.hibernate.annotations.Where;

@Entity
@Where(clause = "is_deleted='false'")
@Table(name = "neo_engagepro_engage_role")
@Builder
public class EngageRole {

    /**
     * The role name is the primary key, and EngageUser's join table refers to it by this column.
     */
    @Id
    @Column(name = "role_name", columnDefinition = "nvarchar(255)")
    private String roleName;

    @Column(name = "is_deleted", columnDefinition = "bit DEFAULT 0")
    private boolean isDeleted;

    public EngageRole(String roleName, boolean isDeleted) {
        this.roleName = roleName;
        this.isDeleted = isDeleted;
    }

    /**
     * JPA needs a no-argument constructor to create the entity when it loads a row.
     */
    public EngageRole() {
    }

    public String getRoleName() {
        return roleName;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }
}
