/*
 * Maps a user of neo_engagepro_engage_user, keyed by user name, to at most one EngageRole. The
 * link is held in the neo_engagepro_enagage_user_role join table rather than in a column of the
 * user table. Constructors and accessors are written by hand, and @Builder builds through the
 * three-argument constructor, so its parameter order must stay userName, isDeleted, engageRole.
 * Rows whose is_deleted value is not 'false' are filtered out.
 */
package com.dortedex.proxy.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Builder;

import org.hibernate.annotations.Where;

@Entity
@Where(clause = "is_deleted='false'")
@Table(name = "neo_engagepro_engage_user")
@Builder
public class EngageUser {

    /**
     * The user name is the primary key and has no generator, so callers must set it before
     * persisting.
     */
    @Id
    @Column(name = "user_name", columnDefinition = "nvarchar(255)")
    private String userName;

    @Column(name = "is_deleted", columnDefinition = "bit DEFAULT 0")
    private boolean isDeleted;

    /**
     * Many-to-one over a join table: several users may share one role, and each user links to one
     * role through a (user_name, role_name) row. With the lazy fetch, the role loads only on first
     * access.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinTable(name = "neo_engagepro_enagage_user_role",
            joinColumns = @JoinColumn(name = "user_name", referencedColumnName = "user_name"),
            inverseJoinColumns = @JoinColumn(name = "role_name", referencedColumnName = "role_name")
    )
    private EngageRole engageRole;

    public EngageUser(String userName, boolean isDeleted, EngageRole engageRole) {
        this.userName = userName;
        this.isDeleted = isDeleted;
        this.engageRole = engageRole;
    }

    /**
     * JPA needs a no-argument constructor to create the entity when it loads a row.
     */
    public EngageUser() {
    }

    public String getUserName() {
        return userName;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * Because the role is lazily fetched, this may return an uninitialized proxy, and reading its
     * fields needs an open persistence session.
     */
    public EngageRole getEngageRole() {
        return engageRole;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setEngageRole(EngageRole engageRole) {
        this.engageRole = engageRole;
    }
}
