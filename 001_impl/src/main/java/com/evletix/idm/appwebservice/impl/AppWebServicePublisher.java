package com.evletix.idm.appwebservice.impl;

import javax.xml.ws.Endpoint;

/**
 * Publishes AppWebServiceI over SOAP at the address given as first argument.
 */
public class AppWebServicePublisher {

	public static void main(String[] args) {
		// Without an argument it publishes on local port 8090.
		String address = args.length > 0 ? args[0] : "http://localhost:8090/appwebservice";
		// publish returns while the endpoint keeps serving, which the test relies on.
		Endpoint.publish(address, new AppWebServiceI());
		System.out.println("AppWebServiceI published at " + address + "?wsdl");
	}
}
