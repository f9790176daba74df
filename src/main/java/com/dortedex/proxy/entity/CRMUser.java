/*
 * Maps a user of neo_engagepro_user, keyed by user name, to a list of CRMRole entries through the
 * neo_engagepro_user_role join table. Users whose is_deleted value is not 'false' are filtered out
 * of queries by @Where.
 */
package com.dortedex.proxy.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Where;

@Entity
@Table(name = "neo_engagepro_user")
@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
@Builder
@Where(clause = "is_deleted='false'")
public class CRMUser {

    /**
     * The user name is the primary key and has no generator, so it must be set before persisting,
     * and two users cannot share a name.
     */
    @Id
    @Column(name = "user_name", columnDefinition = "nvarchar(255)")
    private String userName;

    @Column(name = "is_deleted", columnDefinition = "bit DEFAULT 0")
    private boolean isDeleted;

    /**
     * Each join-table row pairs this user's user_name with a CRMRole id. The lazy fetch loads the
     * roles only when the list is first read, which needs an open persistence session.
     */
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "neo_engagepro_user_role",
            joinColumns = @JoinColumn(name = "user_name", referencedColumnName = "user_name"),
            inverseJoinColumns = @JoinColumn(name = "role_id", referencedColumnName = "id")
    )
    private List<CRMRole> roles;

}
