/*
 * Spring Data repository giving basic CRUD access to EngageUser entities, with the identifier
 * typed only as Object.
 */
package com.dortedex.proxy.repository;

import com.dortedex.proxy.entity.EngageUser;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserRepository extends CrudRepository<EngageUser, Object> {

}
