/*
 * Maps one row of neo_engagepro_role to a role. The @Where filter adds is_deleted='false' to this
 * entity's queries, so soft-deleted roles are not loaded.
 */
package com.dortedex.proxy.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Where;

@Entity
@Table(name = "neo_engagepro_role")
@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
@Builder
@Where(clause = "is_deleted='false'")
public class CRMRole {

    /**
     * The id has no generator, so callers must set it before the role is persisted.
     */
    @Id
    @Column(name = "id")
    private Long id;

    @Column(name = "name", nullable = false, columnDefinition = "nvarchar(255)")
    private String name;

    /**
     * The Java field starts as false, which is the value the filter keeps visible.
     */
    @Column(name = "is_deleted", columnDefinition = "bit DEFAULT 0")
    private boolean isDeleted;
}
