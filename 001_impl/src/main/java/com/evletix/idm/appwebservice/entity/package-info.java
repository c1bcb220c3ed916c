/**
 * Own namespace, so that the entity SearchAccountsResponse and the service's response wrapper of
 * searchAccounts do not share one XML name.
 */
@XmlSchema(namespace = "http://entity.appwebservice.idm.evletix.com/")
package com.evletix.idm.appwebservice.entity;

import javax.xml.bind.annotation.XmlSchema;
