/*
 * Publishes account operations as a SOAP web service and hands each one, by reflection, to the
 * class named in classPath. Every operation follows the same steps: load that class by name, build
 * a new instance with its public no-argument constructor, look up a public method with the
 * operation's own name taking one AccountRequest, then invoke it and cast the result. The only
 * shared state is the classPath string, and no instance is kept between calls. Any exception
 * thrown during loading, construction, lookup or invocation is printed and the operation returns
 * null.
 */
package com.evletix.idm.appwebservice.impl;

import com.evletix.idm.appwebservice.entity.AccountRequest;
import com.evletix.idm.appwebservice.entity.AccountResponse;
import com.evletix.idm.appwebservice.entity.SearchAccountsResponse;

import java.lang.reflect.Method;

import javax.jws.WebService;

@WebService
public class AppWebServiceI {

	// Implementation class that every call is delegated to via reflection
	String classPath = "com.evletix.idm.appwebservice.impl.AppWebServiceImpl";

	/**
	 * Returns whatever the target's addAccount returns; if the target method itself throws, invoke
	 * wraps it in InvocationTargetException, which the catch prints, leaving null.
	 */
	public AccountResponse addAccount(AccountRequest accountRequest) {
		Object responseObj = null;
		Object appInstance = null;
		Class appClass = null;

		try {
			appClass = Class.forName(classPath);
			// A new instance is made on every call, so no instance is reused between requests.
			appInstance = appClass.newInstance();
			// getMethod finds only public methods whose single parameter type is exactly
			// AccountRequest; any other signature surfaces here as NoSuchMethodException.
			Method method = appClass.getMethod("addAccount",
					AccountRequest.class);
			responseObj = method.invoke(appInstance, accountRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The cast sits outside the try, so a target returning another type throws
		// ClassCastException to the caller instead of being printed.
		return (AccountResponse) responseObj;
	}
	
	public AccountResponse modifyAccount(AccountRequest accountRequest) {
		Object responseObj = null;
		Object appInstance = null;
		Class appClass = null;

		try {
			appClass = Class.forName(classPath);
			appInstance = appClass.newInstance();
			Method method = appClass.getMethod("modifyAccount",
					AccountRequest.class);
			responseObj = method.invoke(appInstance, accountRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (AccountResponse) responseObj;
	}
	
	public AccountResponse changePassword(AccountRequest accountRequest) {
		Object responseObj = null;
		Object appInstance = null;
		Class appClass = null;

		try {
			appClass = Class.forName(classPath);
			appInstance = appClass.newInstance();
			Method method = appClass.getMethod("changePassword",
					AccountRequest.class);
			responseObj = method.invoke(appInstance, accountRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (AccountResponse) responseObj;
	}
	
	public AccountResponse deleteAccount(AccountRequest accountRequest) {
		Object responseObj = null;
		Object appInstance = null;
		Class appClass = null;

		try {
			appClass = Class.forName(classPath);
			appInstance = appClass.newInstance();
			Method method = appClass.getMethod("deleteAccount",
					AccountRequest.class);
			responseObj = method.invoke(appInstance, accountRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (AccountResponse) responseObj;
	}
	
	public AccountResponse restoreAccount(AccountRequest accountRequest) {
		Object responseObj = null;
		Object appInstance = null;
		Class appClass = null;

		try {
			appClass = Class.forName(classPath);
			appInstance = appClass.newInstance();
			Method method = appClass.getMethod("restoreAccount",
					AccountRequest.class);
			responseObj = method.invoke(appInstance, accountRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (AccountResponse) responseObj;
	}
	
	public AccountResponse suspendAccount(AccountRequest accountRequest) {
		Object responseObj = null;
		Object appInstance = null;
		Class appClass = null;

		try {
			appClass = Class.forName(classPath);
			appInstance = appClass.newInstance();
			Method method = appClass.getMethod("suspendAccount",
					AccountRequest.class);
			responseObj = method.invoke(appInstance, accountRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (AccountResponse) responseObj;
	}
	
	public AccountResponse validatePassword(AccountRequest accountRequest) {
		Object responseObj = null;
		Object appInstance = null;
		Class appClass = null;

		try {
			appClass = Class.forName(classPath);
			appInstance = appClass.newInstance();
			Method method = appClass.getMethod("validatePassword",
					AccountRequest.class);
			responseObj = method.invoke(appInstance, accountRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (AccountResponse) responseObj;
	}
	
	/**
	 * Like the rest, this goes through a fresh target instance; a failure anywhere yields null
	 * rather than a response object.
	 */
	public AccountResponse testConnection(AccountRequest accountRequest) {
		Object responseObj = null;
		Object appInstance = null;
		Class appClass = null;

		try {
			appClass = Class.forName(classPath);
			appInstance = appClass.newInstance();
			Method method = appClass.getMethod("testConnection",
					AccountRequest.class);
			responseObj = method.invoke(appInstance, accountRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (AccountResponse) responseObj;
	}
	
	/**
	 * Unlike the other operations, this one expects the target's searchAccounts to return a
	 * SearchAccountsResponse.
	 */
	public SearchAccountsResponse searchAccounts(AccountRequest accountRequest) {
		Object responseObj = null;
		Object appInstance = null;
		Class appClass = null;

		try {
			appClass = Class.forName(classPath);
			appInstance = appClass.newInstance();
			Method method = appClass.getMethod("searchAccounts",
					AccountRequest.class);
			responseObj = method.invoke(appInstance, accountRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (SearchAccountsResponse) responseObj;
	}
}
