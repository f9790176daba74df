/*
 * Spring Data repository giving basic CRUD access to CRMUser entities keyed by a String
 * identifier.
 */
package com.dortedex.proxy.repository;

import com.dortedex.proxy.entity.CRMUser;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CRMUserRepository extends CrudRepository<CRMUser, String> {

}
